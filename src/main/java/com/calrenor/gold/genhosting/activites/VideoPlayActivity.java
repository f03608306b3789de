/*
 * The player is built in onCreate from the url extra and is driven by the is_paused flag, which
 * records only pauses the user asked for. Lifecycle callbacks pause and resume around it without
 * touching that flag, and onDestroy tears the LibVLC objects down. Key presses are handled in
 * dispatchKeyEvent before any view sees them.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * Full-screen player for one movie or episode: plays the "url" extra and shows the "title" extra.
 * Centre/enter, play-pause or a tap pauses and resumes. Back from a movie reopens the movie list,
 * since the screens before it finished themselves.
 */
public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener {
    LibVLC libvlc;
    MediaPlayer mMediaPlayer;
    SurfaceView surfaceView;
    TextView title_txt, state_txt;
    String url;
    /**
     * True only while the user has paused; onPause and onResume read it so that a user pause is
     * not undone on return.
     */
    boolean is_paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        title_txt = (TextView) findViewById(R.id.video_title);
        state_txt = (TextView) findViewById(R.id.video_state);
        url = getIntent().getStringExtra("url");
        title_txt.setText(getIntent().getStringExtra("title"));
        surfaceView.setOnClickListener(this);
        playVideo();
    }

    private void playVideo() {
        try {
            ArrayList<String> options = new ArrayList<>();
            // Selects OpenSL ES audio output, and time stretching keeps audio in pitch when
            // playback speed changes.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            libvlc = new LibVLC(this, options);
            mMediaPlayer = new MediaPlayer(libvlc);
            IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            // The surface is attached before the media is set and played, so video has a place to
            // render from its first frame.
            vout.attachViews();
            mMediaPlayer.setMedia(new Media(libvlc, Uri.parse(url)));
            mMediaPlayer.play();
        } catch (Exception e) {
            // On failure only a notice is shown; mMediaPlayer may be left null, which the null
            // checks elsewhere allow for.
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    private void togglePause() {
        if (mMediaPlayer == null) return;
        // Example: the first press pauses and shows state_txt, and the second plays and hides it
        // again.
        is_paused = !is_paused;
        if (is_paused) mMediaPlayer.pause();
        else mMediaPlayer.play();
        state_txt.setVisibility(is_paused ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        togglePause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null && !is_paused) mMediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPlaying is checked so that a player that is already running is not told to play again.
        if (mMediaPlayer != null && !is_paused && !mMediaPlayer.isPlaying()) mMediaPlayer.play();
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            // Stopping, detaching and then releasing LibVLC frees the native player, and the null
            // field makes later checks skip it.
            libvlc.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are acted on; key-up events and other keys go on to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePause();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Outside VOD, Back just finishes and returns to whatever screen lies beneath.
                    if (MyApp.is_vod) startActivity(new Intent(this, VodViewActivity.class));
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
