/*
 * Plays a live stream through LibVLC on a full-screen surface and lets the user browse categories
 * and channels in a list or a grid, change channel by key, swipe, menu search or typed number, and
 * mark favourites. Two shared indices drive everything: channel_pos picks a category in full_datas
 * and sub_pos picks a channel inside it. A channel change stores both in preferences, rebuilds
 * contentUri from the stream id, tears down the old player, calls playVideo and then getEpg.
 * getEpg starts an async request whose answer arrives in onGetArrayResultsData, which fills
 * epgList and starts mUpdateTimeTask to redraw the info bar every minute. Four Handlers run
 * one-second countdowns: listTimer hides the lists, bottomTimer hides the info bar, moveTimer
 * turns typed digits into a jump, and updateStreamTimer counts down four hours to a prompt.
 */
package com.calrenor.gold.genhosting.activites;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.MainListAdapter;
import com.calrenor.gold.genhosting.adapters.SubGridAdapter;
import com.calrenor.gold.genhosting.adapters.SubListAdapter;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetArrayAsyncTask;
import com.calrenor.gold.genhosting.dialogs.KeyDlg;
import com.calrenor.gold.genhosting.dialogs.PackageDlg;
import com.calrenor.gold.genhosting.dialogs.SearchDlg;
import com.calrenor.gold.genhosting.listner.DoubleClickListener;
import com.calrenor.gold.genhosting.listner.SimpleGestureFilter;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.ChannelModels;
import com.calrenor.gold.genhosting.models.FullModel;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * The activity is its own listener for list and grid clicks, button clicks, swipes, long clicks,
 * the EPG request result, seek bar changes and LibVLC video-output events, so every callback reads
 * and writes the same channel_pos, sub_pos and view fields.
 */
@SuppressWarnings("ALL")
public class VlcPlayerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SimpleGestureFilter.SimpleGestureListener, View.OnLongClickListener, GetArrayAsyncTask.OnGetArrayResultsListener, SeekBar.OnSeekBarChangeListener, IVLCVout.Callback {

    /**
     * When a caller sets this before launch, onCreate scans every category for this stream id and
     * opens it. The scan does not stop at the first hit, so the last match wins. It is then reset
     * to "" so only one launch uses it.
     */
    public static String stream_id_from_epg = "";
    /**
     * The stream URL that playVideo is given. It is rebuilt on each channel change and kept, so
     * onResume and the end-of-stream handler can reconnect to the same channel.
     */
    String contentUri;
    /**
     * Set by onNewLayout from the decoder's frame size and reset to 0 by releaseMediaPlayer.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    // display surface
    private SurfaceView surfaceView;
    /**
     * releaseMediaPlayer sets this to null, so each channel switch must fetch it again from
     * surfaceView before setFixedSize is called on it.
     */
    private SurfaceHolder holder;

    // media player
    LibVLC libvlc;
    /**
     * A new player is built by each playVideo call. releaseMediaPlayer does not set this to null;
     * libvlc being null is what marks "no player".
     */
    private MediaPlayer mMediaPlayer = null;
    private final static String TAG = "PlayerActivity";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to tell this request
     * apart from others.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 1;


    ProgressBar progressBar;
    /**
     * Runs both the list-hiding countdown (listTicker) and the once-a-minute info bar refresh
     * (mUpdateTimeTask), so code cancelling one by Runnable leaves the other queued.
     */
    Handler mHandler = new Handler();
    /**
     * Runs only bTicker, the countdown that hides the bottom info bar.
     */
    Handler bHandler = new Handler();
    /**
     * Runs only moveTicker, the four-second wait after a typed digit.
     */
    Handler moveHandler = new Handler();
    /**
     * Runs only streamTicker, the four-hour countdown to the prompt dialog.
     */
    Handler streamHandler = new Handler();
    /**
     * Channels of the category at channel_pos. Both the sub list and grid adapters are built on
     * this list, so it is reassigned and the adapters rebuilt whenever the category changes.
     */
    List<ChannelModel> channels;
    TextView txt_title;

    /**
     * Digits typed so far for a numeric jump. It is cleared when the number passes channel_size or
     * when the jump is done.
     */
    String key = "";

    /**
     * Stream id of the playing channel. It is used both in contentUri and in the EPG request, and
     * is copied to MyApp.instance.mStream_id for other screens.
     */
    String mStream_id;
    String img_url;

    /**
     * ch1 steps forward through the category, ch2 steps back, epg opens the guide screen and info
     * toggles ly_info.
     */
    Button btn_ch1, btn_ch2, btn_epg, btn_info;

    /**
     * Shown by the player listener when LibVLC reports an error, and hidden again by playVideo
     * before the next attempt.
     */
    LinearLayout def_lay;
    /**
     * bottom_lay is the info bar that bottomTimer hides. ly_info is a part of it that the MENU key
     * and btn_info toggle between VISIBLE and INVISIBLE.
     */
    LinearLayout bottom_lay,ly_info;
    /**
     * Index into full_datas. Index 0 is searched as the full numbered list by search and digit
     * entry, and index 1 receives favourites. It is restored from the "channel_pos" preference.
     */
    int channel_pos;
    /**
     * Index into channels. It is restored from the "sub_channel" preference and kept in step with
     * both adapters' selection.
     */
    int sub_pos;

    /**
     * Category last opened from main_list. A second click on it after the first pick closes the
     * lists instead of rebuilding them.
     */
    int previous_ch_pos = 0;

    //back pos
    int back_channel_pos;
    /**
     * back_channel_pos gets the previous category on each category click. back_sub_pos is only set
     * in onCreate.
     */
    int back_sub_pos;
    /**
     * First visible row of sub_list, saved before its adapter is rebuilt so the scroll place can
     * be restored by a posted setSelection.
     */
    int list_first_pos;
    int grid_first_pos;

    //move pos
    int move_pos = 0;

    private SimpleGestureFilter detector;


    SubListAdapter sub_adapter;
    MainListAdapter main_adapter;
    ListView sub_list,main_list;

    /**
     * EPG entries from the last response. Index 0 is read as the current programme and index 1 as
     * the next. The list is replaced on each response and is empty when the response had no
     * listings.
     */
    List<ChannelModels> epgList;

    ChannelModels epgEntry;

    SubGridAdapter gridAdapter;
    GridView gridView;

    /**
     * True until the first pick after the lists open. While true, a category click keeps sub_pos
     * instead of resetting it to 0, a click on the same category does not close the lists, and a
     * click on the playing channel still restarts it.
     */
    boolean is_start = true;
    boolean is_center = false;
    boolean item_sel = false;
    /**
     * True only until the first onResume. onCreate already starts playback, so that first onResume
     * must not start it again.
     */
    boolean is_create = true;
    /**
     * Set by the first BACK with nothing open and cleared by a delayed task two seconds later. A
     * second BACK inside that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Mirrors the "is_grid" preference: a null preference means the list view and any value means
     * the grid view.
     */
    boolean is_grid;

    Context context = null;
    boolean is_multi = true;
    /**
     * True while the long-press menu is open. It stops the center key's release from also acting
     * on the lists.
     */
    boolean is_long = false;
    /**
     * Starts true and is cleared by a center key press. Until then a center key release alone does
     * nothing.
     */
    boolean is_first = true;

    /**
     * The app-wide category models held in MyApp. Favourite changes here edit those shared lists
     * in place.
     */
    List<FullModel> full_datas;
    List<String> main_datas;
    /**
     * Seconds left on each countdown. Each ticker decrements its own counter and re-posts itself
     * one second later.
     */
    int listTime, bTime, moveTime, streamTime;
    /**
     * Built once per activity and set on each new MediaPlayer in playVideo.
     */
    private MediaPlayer.EventListener mPlayerListener = new MediaPlayerListener(this);

    ImageView channel_image;
    ImageView image_star;
    SeekBar seekBar;

    TextView channel_title, txt_date, txt_dec, txt_time_passed, txt_last_time, num_txt, txt_remain_time,txt_current_dec,txt_next_dec;


    private void requestReadExternalStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * A refusal is only logged. Playback does not depend on the answer, because the stream is read
     * over the network.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE_PERMISSION) {
            if (permissions.length != 1 || grantResults.length != 1 || grantResults[0] != PERMISSION_GRANTED) {
                Log.e(TAG, "external storage read permission not granted.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both policies detect every check and only log violations, so StrictMode reports problems
        // without crashing the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().penaltyLog().detectAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().detectAll().build());

        setContentView(R.layout.activity_vlc);


        // Asks only on a fresh start. After the activity is restored, savedInstanceState is
        // non-null and no request is made.
        if (savedInstanceState == null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
            requestReadExternalStoragePermission();
        }

        MyApp.instance.is_first = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        detector = new SimpleGestureFilter(this, this);

        context = this;
        RelativeLayout main_lay = findViewById(R.id.main_lay);
        pkg_datas = new ArrayList<>();

        // Copies the package_list resource into a mutable list, because entries 0 and 1 are
        // relabelled at run time. Menu positions 0 to 6 match the cases handled in the long-press
        // listeners.
        for (int i = 0; i < getResources().getStringArray(R.array.package_list).length; i++) {
            pkg_datas.add(getResources().getStringArray(R.array.package_list)[i]);
        }

        // Preference values come back as Object. Null means nothing was ever saved and gives
        // category 0; otherwise the stored Integer is unboxed.
        if (MyApp.instance.getPreference().get("channel_pos") == null)
            channel_pos = 0;
        else
            channel_pos = (int) MyApp.instance.getPreference().get("channel_pos");

        if (MyApp.instance.getPreference().get("sub_channel") == null)
            sub_pos = 0;
        else
            sub_pos = (int) MyApp.instance.getPreference().get("sub_channel");

        progressBar = findViewById(R.id.progressBar);

        surfaceView =  findViewById(R.id.surface_view);
        surfaceView.setOnLongClickListener(this);

        // A single tap closes the category and channel lists when they are open. Otherwise it
        // toggles the info bar, and when the bar is shown it first requests fresh EPG data and
        // starts the bar's countdown.
        surfaceView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {


                if (main_list.getVisibility() == View.VISIBLE) {
                    sub_list.setVisibility(View.GONE);
                    main_list.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                } else {

                    if (bottom_lay.getVisibility() == View.GONE) {
                        getEpg();
                        bottom_lay.setVisibility(View.VISIBLE);
                        bottomTimer();
                    } else {
                        bottom_lay.setVisibility(View.GONE);
                    }
                    is_multi = true;
                }
            }

            @Override
            public void onDoubleClick(View v) {

            }
        });

        holder = surfaceView.getHolder();
        // Sets a 32-bit RGBX pixel format on the surface. The channel-switch paths set it again
        // each time they fetch the holder.
        holder.setFormat(PixelFormat.RGBX_8888);

        //layout
        def_lay = findViewById(R.id.def_lay);
        num_txt = findViewById(R.id.number_txt);
        bottom_lay = findViewById(R.id.ly_bottom);
        ly_info = findViewById(R.id.ly_info);

        channel_title = findViewById(R.id.channel_title);
        txt_dec = findViewById(R.id.txt_dec);
        txt_date = findViewById(R.id.txt_date);
        txt_time_passed = findViewById(R.id.txt_time_passed);
        txt_remain_time = findViewById(R.id.txt_remain_time);
        txt_last_time = findViewById(R.id.txt_last_time);
        txt_current_dec = findViewById(R.id.txt_current_dec);
        txt_next_dec = findViewById(R.id.txt_next_dec);
        txt_title = findViewById(R.id.txt_title);

        image_star = findViewById(R.id.image_star);
        channel_image = findViewById(R.id.channel_image);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setMax(100);


        btn_ch1 = findViewById(R.id.btn_ch1);
        btn_ch2 = findViewById(R.id.btn_ch2);
        btn_epg = findViewById(R.id.btn_epg);
        btn_info = findViewById(R.id.btn_info);
        btn_ch1.setOnClickListener(this);
        btn_ch2.setOnClickListener(this);
        btn_epg.setOnClickListener(this);
        btn_info.setOnClickListener(this);
        full_datas = MyApp.instance.fullModels;

        // Jumping from the guide screen overrides the saved positions, and the new positions are
        // written back to preferences so later launches start there too.
        if (!stream_id_from_epg.equalsIgnoreCase("")) {
            for (int i = 0; i < full_datas.size(); i++) {
                for (int j = 0; j < full_datas.get(i).getChannels().size(); j++) {
                    if (stream_id_from_epg.equalsIgnoreCase(full_datas.get(i).getChannels().get(j).getStream_id())) {
                        bottom_lay.setVisibility(View.GONE);
                        channel_pos = i;
                        sub_pos = j;
                        MyApp.instance.getPreference().put("channel_pos", channel_pos);
                        MyApp.instance.getPreference().put("sub_channel", sub_pos);
                    }
                }
            }
            stream_id_from_epg = "";
        }

        // The restored category's channels feed both adapters built just below.
        channels = full_datas.get(channel_pos).getChannels();
        main_datas = MyApp.instance.maindatas;

        main_list = findViewById(R.id.home_main_list);
        main_adapter = new MainListAdapter(this, main_datas);
        main_list.setAdapter(main_adapter);
        main_list.setOnItemClickListener(this);

        sub_list = findViewById(R.id.home_sub_list);
        sub_adapter = new SubListAdapter(this, channels);
        sub_list.setAdapter(sub_adapter);
        sub_list.setOnItemClickListener(this);

        main_adapter.selectItem(channel_pos);
        main_list.setSelection(channel_pos);

        // The selection is posted so that it runs after the list has handled its new adapter. A
        // direct call could act before any rows exist.
        sub_list.post(new Runnable() {
            @Override
            public void run() {
                sub_list.smoothScrollToPosition(sub_pos);
                sub_list.setSelection(sub_pos);
            }
        });
        sub_adapter.selectItem(sub_pos);

        gridView = findViewById(R.id.home_sub_grid);
        gridAdapter = new SubGridAdapter(this, channels);
        gridView.setAdapter(gridAdapter);
        gridAdapter.selectItem(sub_pos);
        gridView.setOnItemClickListener(this);

        // Item 0 of the menu always offers the view that is not shown: "Grid View" while in list
        // mode and "List View" while in grid mode.
        if (MyApp.instance.getPreference().get("is_grid") == null) {
            is_grid = false;
            pkg_datas.set(0, "Grid View");
        } else {
            is_grid = true;
            pkg_datas.set(0, "List View");
        }

        // A saved channel index past the end of the category, for example 12 in a category that
        // now has 10 channels, falls back to the first channel.
        if (sub_pos > full_datas.get(channel_pos).getChannels().size() - 1)
            sub_pos = 0;


        previous_ch_pos = channel_pos;

        // nothing to play when the favorites category is empty
        if (full_datas.get(1).getChannels().size() == 0 && channel_pos == 1) {

        }else {
            channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

            img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
            mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();

            try {
                Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
            } catch (Exception e) {
                Picasso.with(this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
            }

            MyApp.instance.mStream_id = mStream_id;

            // The stream URL is the app domain, then "live/", then the URL-encoded user and pass
            // values separated by "/", then the stream id with ".ts" appended.
            contentUri = Constants.GetAppDomain(this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

            // Item 1 of the menu and the star icon follow the channel's favourite flag.
            if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                pkg_datas.set(1, "Remove from Fav");
                image_star.setVisibility(View.VISIBLE);
            } else {
                pkg_datas.set(1, "Add to Fav");
                image_star.setVisibility(View.GONE);
            }

            // The surface buffer is fixed to the full display size, so the video covers the screen
            // whatever the layout gives the view.
            WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            systemService.getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int widthPixels = metrics.widthPixels;

            holder.setFixedSize(widthPixels, heightPixels);

            // The back and first-position fields start at the restored channel.
            back_sub_pos = sub_pos;
            back_channel_pos = channel_pos;

            grid_first_pos = sub_pos;
            list_first_pos = sub_pos;

            // Playback starts first. Then getEpg loads programme data, and listTimer starts the
            // ten-second countdown.
            playVideo(contentUri);
            getEpg();
            listTimer();
        }

    }


    /**
     * Always tears down any existing player first, then builds a new LibVLC and MediaPlayer,
     * connects the output to surfaceView, and starts the given URL. Any exception shows a toast.
     * In that case libvlc may already be set, so a later releaseMediaPlayer still frees it.
     */
    private void playVideo(String media) {

        if (def_lay.getVisibility() == View.VISIBLE)
            def_lay.setVisibility(View.GONE);
        // Releasing first keeps at most one LibVLC instance and one player per activity.
        releaseMediaPlayer();
        toggleFullscreen(true);
        try {
            // Create LibVLC
            ArrayList<String> options = new ArrayList<>();
            // Options: OpenSL ES audio output, audio time stretching, and the most detailed log
            // level.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity

            // A fresh LibVLC instance is created on each call and freed in releaseMediaPlayer.
            libvlc = new LibVLC(this,options);
            holder.setKeepScreenOn(true);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            // Registering this activity as the vout callback routes frame-size changes to
            // onNewLayout. releaseMediaPlayer removes the callback again before the player is
            // released.
            vout.addCallback(this);
            vout.attachViews();



            Media m = new Media(libvlc, Uri.parse(media));
            mMediaPlayer.setMedia(m);
            // The player holds the media itself.
            m.release();
            // play() returns at once. End-of-stream and error events arrive later through
            // mPlayerListener.
            mMediaPlayer.play();
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * When the user leaves with the home key, playback and the four-hour countdown are stopped.
     * onResume restarts playback when the user returns.
     */
    @Override
    protected void onUserLeaveHint() {
        releaseMediaPlayer();
        streamHandler.removeCallbacks(streamTicker);
        super.onUserLeaveHint();
    }

    /**
     * Skips the first call after onCreate, because onCreate already started playback. Later calls,
     * including the one from the player listener at end of stream, replay contentUri on a freshly
     * fetched surface holder.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!is_create) {

            // Only a live instance is torn down. The holder is fetched again below because
            // releaseMediaPlayer sets it to null.
            if (libvlc != null) {
                releaseMediaPlayer();
                surfaceView = null;
            }

            surfaceView = findViewById(R.id.surface_view);
            holder = surfaceView.getHolder();
            holder.setFormat(PixelFormat.RGBX_8888);

            playVideo(contentUri);



            WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            systemService.getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int widthPixels = metrics.widthPixels;
            holder.setFixedSize(widthPixels, heightPixels);


        } else {
            is_create = false;
        }

    }

    /**
     * Stopping here on every pause pairs with onResume, which restarts the same URL because
     * is_create is false by then.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseMediaPlayer();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Toggle fullscreen
     */
    private void toggleFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        getWindow().setAttributes(attrs);
    }

    /**
     * A zero dimension means no frame size yet, for example 0 by 720, so the stored size is kept
     * until a real one arrives.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0) {
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {

    }
    /**
     * Holds the activity through a WeakReference, so the player's listener does not keep a
     * finished activity in memory.
     */
    private static class MediaPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VlcPlayerActivity> mOwner;

        public MediaPlayerListener(VlcPlayerActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcPlayerActivity player = mOwner.get();

            switch (event.type) {
                // When the stream ends, the player is released and onResume is called with
                // is_create cleared. This reconnects to the same contentUri.
                case MediaPlayer.Event.EndReached:
                    player.releaseMediaPlayer();
                    player.is_create = false;
                    player.onResume();
                    break;
                // On an error the placeholder layout is shown and the info bar hidden. playVideo
                // hides the placeholder on the next attempt.
                case MediaPlayer.Event.EncounteredError:
                    player.def_lay.setVisibility(View.VISIBLE);
                    player.bottom_lay.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Buffering:
                default:
                    break;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdowns and the info bar refresh end with the activity.
        mHandler.removeCallbacksAndMessages(null);
        bHandler.removeCallbacksAndMessages(null);
        moveHandler.removeCallbacksAndMessages(null);
        streamHandler.removeCallbacksAndMessages(null);
        // The player is released after the handlers are cleared, so no queued tick can touch it
        // during teardown.
        releaseMediaPlayer();
    }
    /**
     * libvlc acts as the "player exists" marker. A second call returns at once, so callers may
     * call this more than once. The player is stopped and its views detached before the player and
     * then LibVLC are freed.
     */
    private void releaseMediaPlayer() {
        if (libvlc == null)
            return;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
        }
        // Setting holder to null forces every caller to fetch the holder again from surfaceView
        // before using it.
        holder = null;
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Cancels any pending info bar refresh, then requests the short EPG for mStream_id with
     * request code 100. onGetArrayResultsData accepts only that code, fills epgList and restarts
     * the refresh.
     */
    private void getEpg() {
        mHandler.removeCallbacks(mUpdateTimeTask);

        GetArrayAsyncTask asyncTask = new GetArrayAsyncTask(this, 100);
        // The query carries the URL-encoded user and pass values, the get_short_epg action and the
        // current stream id.
        String url = Constants.GetBaseURL(this) + "username=" + Uri.encode(MyApp.instance.user) + "&password=" + Uri.encode(MyApp.instance.pass) + "&action=get_short_epg&stream_id=" + mStream_id;
        asyncTask.execute(url);
        asyncTask.onGetArrayResultsData(VlcPlayerActivity.this);
    }

    /**
     * Removing first keeps at most one refresh pending. The redraw runs 100 ms later.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
    /**
     * Redraws the info bar from epgList and then re-posts itself every 60 seconds. It stops
     * re-posting once libvlc is null, so after playback is torn down the next getEpg or
     * updateProgressBar call must restart it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (libvlc != null) {

                SimpleDateFormat endTimeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat format = new SimpleDateFormat("HH.mm a EEE MM/dd");
                // The zone's raw offset plus its DST amount. For a zone one hour ahead of UTC with
                // a one-hour DST amount this is 7,200,000 ms. The same offset is added to now and
                // to both timestamps.
                long localOffset = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                long localNow = (System.currentTimeMillis()) + (localOffset);

                // With no EPG entries the bar shows "No Information" placeholders, an empty
                // progress and the channel number and name.
                if (epgList == null || epgList.size() <= 0){
                    txt_title.setText("No Information");
                    txt_dec.setText("No Information");
                    channel_title.setText(channels.get(sub_pos).getNum() + " " + channels.get(sub_pos).getName());
                    txt_date.setText(format.format(new Date()));
                    txt_time_passed.setText("");
                    txt_remain_time.setText("");
                    txt_last_time.setText("");
                    seekBar.setProgress(0);
                    txt_current_dec.setText("No Information");
                    txt_next_dec.setText("No Information");
                }else{
                    // Any parse failure, missing field or missing second entry is caught and
                    // printed. The labels then keep whatever they showed before.
                    try {
                        // Timestamps are in seconds. Each is turned into ms and shifted by the
                        // local offset. For start "1000" with offset 0 the result is 1,000,000.
                        long start_time = (Long.parseLong(epgList.get(0).getStart_timestamp())*1000) + (localOffset);
                        long end_time = (Long.parseLong(epgList.get(0).getEnd_timestamp())*1000) + (localOffset);


                        // Nothing is redrawn until the current entry has started, so a programme
                        // that lies in the future leaves the previous text in place.
                        if (localNow>start_time){


                            // Titles and descriptions arrive Base64-encoded. They are decoded to
                            // bytes and turned into text with the platform's default charset.
                            byte[] titleBytes = Base64.decode(epgList.get(0).getTitle(), Base64.DEFAULT);

                            String title = new String(titleBytes);

                            txt_title.setText(title);
                            byte[] descBytes = Base64.decode(epgList.get(0).getDesc(), Base64.DEFAULT);
                            String description = new String(descBytes);
                            txt_dec.setText(description);

                            channel_title.setText(channels.get(sub_pos).getNum() + " " + channels.get(sub_pos).getName());
                            txt_date.setText(format.format(new Date()));
                            // The local offset cancels out. With now 90 minutes after the start,
                            // minutesPassed = 90.
                            int minutesPassed = (int) ((localNow - start_time) / 60 / 1000);
                            // With the end 30 minutes after now this gives 30.
                            int minutesLeft = (int) (end_time - localNow) / 60 / 1000;

                            // The length comes from the raw second timestamps. A start of 0 and an
                            // end of 7200 give 120 minutes, and with 90 minutes passed the percent
                            // is 90 * 100 / 120 = 75, which fits the seek bar's maximum of 100.
                            long total_minutes = (Long.parseLong(epgList.get(0).getEnd_timestamp()) - Long.parseLong(epgList.get(0).getStart_timestamp())) / 60;
                            long percent = minutesPassed * 100L / total_minutes;

                            seekBar.setProgress(Integer.parseInt(String.valueOf(percent)));
                            txt_time_passed.setText("Started" + minutesPassed + "mins ago");
                            txt_remain_time.setText("+" + minutesLeft + "min");
                            // The shown end time is the raw end, formatted in the default zone.
                            txt_last_time.setText(endTimeFormat.format(new Date(end_time - (localOffset))));

                            txt_current_dec.setText(title);
                            // Entry 1 is taken as the following programme.
                            byte[] nextTitleBytes = Base64.decode(epgList.get(1).getTitle(), Base64.DEFAULT);

                            String nextTitle = new String(nextTitleBytes);
                            txt_next_dec.setText(nextTitle);



                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mHandler.postDelayed(this, 1000*60);

            }
        }
    };

    /**
     * A long press on the video opens the menu. Items 0 and 1 are relabelled first from the grid
     * preference and from the current channel's favourite flag. The bounds check keeps an empty
     * category from failing. Returning true consumes the long click, so no single click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        is_multi = false;
        if (sub_pos < full_datas.get(channel_pos).getChannels().size() && full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite())
            pkg_datas.set(1, "Remove from Fav");
        else
            pkg_datas.set(1, "Add to Fav");
        if (MyApp.instance.getPreference().get("is_grid") == null) {
            is_grid = false;
            pkg_datas.set(0, "Grid View");
        } else {
            is_grid = true;
            pkg_datas.set(0, "List View");
        }
        is_long = true;
        // The menu positions are: 0 switches between list and grid, 1 toggles favourite, 2
        // searches, 3 opens movies, 4 opens series, 5 opens the guide, and 6 opens the EPG screen.
        new PackageDlg(this, pkg_datas, new PackageDlg.DialogPackageListener() {
            @Override
            public void OnItemClick(Dialog dialog, int position) {
                dialog.dismiss();
                is_long = false;
                switch (position) {
                    case 0:
                        main_list.setVisibility(View.VISIBLE);

                        if (is_grid) {
                            is_grid = false;
                            sub_list.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            sub_list.requestFocus();
                            pkg_datas.set(0, "Grid View");
                            // Storing null in the preference is how list mode is remembered.
                            // onCreate and the menu treat a null value as "not grid".
                            MyApp.instance.getPreference().put("is_grid", null);
                        } else {
                            is_grid = true;
                            sub_list.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.requestFocus();
                            pkg_datas.set(0, "List View");
                            MyApp.instance.getPreference().put("is_grid", "is_grid");
                        }


                        // updateTimer cancels both countdowns and restarts the list one, so the
                        // newly shown view stays open for another ten seconds.
                        updateTimer();
                        listTimer();

                        break;
                    case 1:
                        // Favourites live in category 1. An empty category has no channel to add.
                        if (sub_pos >= full_datas.get(channel_pos).getChannels().size())
                            break;
                        if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                            pkg_datas.set(1, "Add to Fav");
                            image_star.setVisibility(View.GONE);

                            full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(false);
                            // Favourites are matched by name. If several share a name, the last
                            // match is removed, and only one entry is removed per toggle.
                            int pos = 0;
                            boolean is_remove = false;
                            for (int i = 0; i < full_datas.get(1).getChannels().size(); i++) {
                                if (full_datas.get(1).getChannels().get(i).getName().equals(full_datas.get(channel_pos).getChannels().get(sub_pos).getName())) {
                                    pos = i;
                                    is_remove = true;
                                }
                            }

                            if (is_remove) {
                                full_datas.get(1).getChannels().remove(pos);
                            }
                            // The whole favourites list is stored under "user_info" after each
                            // change.
                            MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());
                        } else {
                            image_star.setVisibility(View.VISIBLE);

                            full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(true);
                            // The same ChannelModel object is added, so its favourite flag reads
                            // the same from the source category and from favourites.
                            full_datas.get(1).getChannels().add(full_datas.get(channel_pos).getChannels().get(sub_pos));
                            MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());

                            pkg_datas.set(1, "Remove from Fav");
                        }

                        // The adapter is rebuilt so the rows redraw their favourite marks. The
                        // saved first visible row is restored after the new adapter is in place.
                        list_first_pos = sub_list.getFirstVisiblePosition();
                        sub_adapter = new SubListAdapter(VlcPlayerActivity.this, channels);
                        sub_list.setAdapter(sub_adapter);
                        sub_list.post(new Runnable() {
                            @Override
                            public void run() {
                                sub_list.setSelection(list_first_pos);
                            }
                        });
                        sub_adapter.selectItem(sub_pos);
                        listTimer();


                        break;
                    case 2:
                        // The search dialog returns a ChannelModel. The handler below looks for it
                        // by number in category 0 and then plays it like any other channel change.
                        new SearchDlg(VlcPlayerActivity.this, is_grid, new SearchDlg.DialogSearchListener() {
                            @Override
                            public void OnSearchClick(Dialog dialog, ChannelModel channelModel, boolean is_grid) {
                                dialog.dismiss();

                                if (channelModel.getNum() == null)
                                    channel_title.setText(channelModel.getName());
                                else
                                    channel_title.setText(channelModel.getNum() + ". " + channelModel.getName());

                                item_sel = true;
                                bottomTimer();
                                // Search results are always shown in category 0. If no channel
                                // there has the same number, sub_pos keeps its old value.
                                channel_pos = 0;
                                channels = full_datas.get(channel_pos).getChannels();
                                for (int i = 0; i < channels.size(); i++) {
                                    if (channels.get(i).getNum().equals(channelModel.getNum())) {
                                        sub_pos = i;
                                        break;
                                    }
                                }
                                postSelection(main_list, channel_pos);
                                postSelection(sub_list, sub_pos);

                                gridView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gridView.setSelection(sub_pos);
                                    }
                                });

                                // The adapters are rebuilt for category 0 with sub_pos selected,
                                // and previous_ch_pos is set to match.
                                resetLists();

                                MyApp.instance.getPreference().put("channel_pos", channel_pos);
                                MyApp.instance.getPreference().put("sub_channel", sub_pos);

                                channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());
                                try {
                                    Picasso.with(VlcPlayerActivity.this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                                } catch (Exception e) {
                                    Picasso.with(VlcPlayerActivity.this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                                }

                                img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                                mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                                MyApp.instance.mStream_id = mStream_id;
                                contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                                // The holder is fetched again after the release because
                                // releaseMediaPlayer sets it to null, and setFixedSize below needs
                                // it.
                                if (libvlc != null) {
                                    releaseMediaPlayer();
                                    surfaceView = null;
                                }


                                surfaceView = findViewById(R.id.surface_view);
                                holder = surfaceView.getHolder();
                                holder.setFormat(PixelFormat.RGBX_8888);

                                item_sel = true;
                                playVideo(contentUri);
                                getEpg();
                                if (bottom_lay.getVisibility() == View.GONE)
                                    bottom_lay.setVisibility(View.VISIBLE);

                                WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                                DisplayMetrics metrics = new DisplayMetrics();
                                systemService.getDefaultDisplay().getMetrics(metrics);
                                int heightPixels = metrics.heightPixels;
                                int widthPixels = metrics.widthPixels;
                                holder.setFixedSize(widthPixels, heightPixels);
                            }
                        }).show();

                        break;
                    case 3:
                        // The positions are saved first so that returning to live TV restores this
                        // channel. The player is released and the activity finished only when
                        // movies exist.
                        MyApp.instance.getPreference().put("channel_pos", channel_pos);
                        MyApp.instance.getPreference().put("sub_channel", sub_pos);
                        if (MyApp.instance.vod_size > 0) {
                            releaseMediaPlayer();
                            startActivity(new Intent(VlcPlayerActivity.this, VodViewActivity.class));
                            finish();
                        } else {
                            Toast.makeText(VlcPlayerActivity.this, "No Movies", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        MyApp.instance.getPreference().put("channel_pos", channel_pos);
                        MyApp.instance.getPreference().put("sub_channel", sub_pos);
                        // The series screen opens only when the series list exists and is
                        // non-empty; otherwise a toast is shown and playback goes on.
                        if (MyApp.instance.seriFullModels != null && MyApp.instance.seriFullModels.size() > 0) {
                            releaseMediaPlayer();
                            startActivity(new Intent(VlcPlayerActivity.this, SeriesViewActivity.class));
                            finish();
                        } else {
                            Toast.makeText(VlcPlayerActivity.this, "No Series", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 5:
                        startActivity(new Intent(VlcPlayerActivity.this, GuideAcitivty.class));
                        break;
                    // The player is released but the activity is not finished. Returning from the
                    // EPG screen runs onResume, which replays contentUri.
                    case 6:
                        releaseMediaPlayer();
                        MyApp.instance.getPreference().put("channel_pos", channel_pos);
                        MyApp.instance.getPreference().put("sub_channel", sub_pos);
                        startActivity(new Intent(VlcPlayerActivity.this, EPGActivityUpdated.class));

                        break;
                }
            }
        }).show();


        return true;
    }



    /**
     * Counts down one second, then posts listTicker for one second later on the uptime clock. That
     * clock does not move while the device sleeps.
     */
    private void listNextTicker() {
        listTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        mHandler.postAtTime(listTicker, next);
    }

    /**
     * Each timer start replaces its Runnable. removeCallbacks can cancel only the instance held
     * here, so these fields must always point at the one that was last posted.
     */
    Runnable listTicker;
    Runnable bTicker;
    Runnable streamTicker;
    Runnable moveTicker;
    /**
     * Menu labels for the long-press dialogs. Index 0 is the view toggle and index 1 the favourite
     * toggle.
     */
    List<String> pkg_datas;

    /**
     * Handles clicks from three views. A category click only rebuilds the channel views and does
     * not change playback. A list or grid click plays the chosen channel. Every click ends by
     * restarting the list countdown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == main_list) {
            // A second click on the category that is already open, after the first pick, closes
            // every list and starts the info bar countdown.
            if (previous_ch_pos == position && !is_start) {
                is_start = true;
                main_list.setVisibility(View.GONE);

                if (sub_list.getVisibility() == View.VISIBLE)
                    sub_list.setVisibility(View.GONE);

                if (gridView.getVisibility() == View.VISIBLE)
                    gridView.setVisibility(View.GONE);
                bottomTimer();
            } else {
                // A different category, or the first pick after opening, loads that category's
                // channels into fresh list and grid adapters and shows whichever view is_grid
                // selects.
                back_channel_pos = previous_ch_pos;
                previous_ch_pos = position;
                channel_pos = position;
                // Only later category clicks start at the top. The first click after opening keeps
                // sub_pos, so the playing channel stays marked.
                if (!is_start)
                    sub_pos = 0;
                is_start = false;
                channels = full_datas.get(position).getChannels();

                if (is_grid)
                    gridView.setVisibility(View.VISIBLE);
                else
                    sub_list.setVisibility(View.VISIBLE);

                sub_adapter = new SubListAdapter(this, channels);

                sub_list.setAdapter(sub_adapter);
                sub_list.post(new Runnable() {
                    @Override
                    public void run() {
                        sub_list.smoothScrollToPosition(sub_pos);
                        sub_list.setSelection(sub_pos);
                    }
                });

                sub_adapter.selectItem(sub_pos);

                gridAdapter.selectItem(sub_pos);

                main_adapter.selectItem(position);
                gridAdapter = new SubGridAdapter(this, channels);
                gridView.setAdapter(gridAdapter);
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.smoothScrollToPosition(sub_pos);
                        gridView.setSelection(sub_pos);
                    }
                });

                if (is_grid)
                    gridView.requestFocus();
                else
                    sub_list.requestFocus();

            }
        } else if (parent == sub_list) {
            // A click on the current row while its channel plays is ignored, unless this is the
            // first pick after the lists opened.
            if (position != sub_pos || !full_datas.get(channel_pos).getChannels().get(position).getStream_id().equals(mStream_id) || is_start) {
                is_start = false;
                sub_pos = position;
                // The scroll place is saved for the favourite paths, which rebuild the adapter.
                list_first_pos = sub_list.getFirstVisiblePosition();
                sub_adapter.selectItem(sub_pos);
                gridAdapter.selectItem(sub_pos);

                // Both indices are stored, so the next launch reopens this channel.
                MyApp.instance.getPreference().put("channel_pos", channel_pos);
                MyApp.instance.getPreference().put("sub_channel", sub_pos);
                channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

                img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                MyApp.instance.mStream_id = mStream_id;
                contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                    image_star.setVisibility(View.VISIBLE);
                } else {
                    image_star.setVisibility(View.GONE);
                }

                try {
                    Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                } catch (Exception e) {
                    Picasso.with(this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                }

                // Only an existing player is released. The holder must then be fetched again,
                // because the release set it to null.
                if (libvlc != null) {
                    releaseMediaPlayer();
                    surfaceView = null;
                }


                surfaceView = findViewById(R.id.surface_view);
                holder = surfaceView.getHolder();
                holder.setFormat(PixelFormat.RGBX_8888);

                item_sel = true;
                playVideo(contentUri);


                WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                systemService.getDefaultDisplay().getMetrics(metrics);
                int heightPixels = metrics.heightPixels;
                int widthPixels = metrics.widthPixels;
                holder.setFixedSize(widthPixels, heightPixels);


                // The EPG is reloaded for the new stream id, and the ten-second list countdown
                // restarts.
                getEpg();
                listTimer();
            }
        } else if (parent == gridView) {
            // Same rules as the list branch, but the grid's first visible cell is saved instead of
            // the list's.
            if (position != sub_pos || !full_datas.get(channel_pos).getChannels().get(position).getStream_id().equals(mStream_id) || is_start) {
                is_start = false;
                sub_pos = position;
                grid_first_pos = gridView.getFirstVisiblePosition();
                sub_adapter.selectItem(sub_pos);
                gridAdapter.selectItem(sub_pos);

                MyApp.instance.getPreference().put("channel_pos", channel_pos);

                MyApp.instance.getPreference().put("sub_channel", sub_pos);

                channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

                img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                MyApp.instance.mStream_id = mStream_id;
                try {
                    Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                } catch (Exception e) {
                    Picasso.with(this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                }

                contentUri = Constants.GetAppDomain(this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                    image_star.setVisibility(View.VISIBLE);
                } else {
                    image_star.setVisibility(View.GONE);
                }


                if (libvlc != null) {
                    releaseMediaPlayer();
                    surfaceView = null;
                }


                surfaceView = findViewById(R.id.surface_view);

                holder = surfaceView.getHolder();
                holder.setFormat(PixelFormat.RGBX_8888);

                item_sel = true;
                playVideo(contentUri);

                WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                systemService.getDefaultDisplay().getMetrics(metrics);
                int heightPixels = metrics.heightPixels;
                int widthPixels = metrics.widthPixels;
                holder.setFixedSize(widthPixels, heightPixels);
                getEpg();
                listTimer();
            }
        }
        // Any click, including one that changes nothing, keeps the lists open for another ten
        // seconds.
        updateTimer();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Steps to the next channel of the current category and wraps at the end: with 5 channels,
     * sub_pos 4 becomes 0. It then stores the positions, rebuilds the URL, restarts the player,
     * reloads the EPG and shows the info bar.
     */
    private void nextChannelPlay() {
        // The bar countdown starts even when the category is empty and nothing changes.
        bottomTimer();
        // An empty category, such as no favourites yet, has no channel to step to.
        if (full_datas.get(channel_pos).getChannels().isEmpty())
            return;

        if (sub_pos == full_datas.get(channel_pos).getChannels().size() - 1) {
            sub_pos = 0;
        } else {
            sub_pos++;
        }
        // Only the list view is scrolled to the new channel; the grid is left where it is.
        sub_list.post(new Runnable() {
            @Override
            public void run() {
                sub_list.smoothScrollToPosition(sub_pos);
                sub_list.setSelection(sub_pos);
            }
        });

        MyApp.instance.getPreference().put("channel_pos", channel_pos);
        MyApp.instance.getPreference().put("sub_channel", sub_pos);
        channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

        img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
        mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
        MyApp.instance.mStream_id = mStream_id;
        try {
            Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
        } catch (Exception e) {
            Picasso.with(this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
        }

        contentUri = Constants.GetAppDomain(this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

        if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
            pkg_datas.set(1, "Remove from Fav");
            image_star.setVisibility(View.VISIBLE);
        } else {
            pkg_datas.set(1, "Add to Fav");
            image_star.setVisibility(View.GONE);
        }


        // The player is released only if it is running. The holder is then fetched again before
        // playVideo and setFixedSize.
        if (libvlc != null) {
            releaseMediaPlayer();
            surfaceView = null;
        }


        surfaceView = findViewById(R.id.surface_view);

        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);

        item_sel = true;
        playVideo(contentUri);

        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        holder.setFixedSize(widthPixels, heightPixels);

        getEpg();

        if (bottom_lay.getVisibility() == View.GONE)
            bottom_lay.setVisibility(View.VISIBLE);
        listTimer();
    }

    /**
     * Mirror of nextChannelPlay that wraps the other way: sub_pos 0 in a 5-channel category
     * becomes 4.
     */
    private void previousChannelPlay() {
        bottomTimer();
        if (full_datas.get(channel_pos).getChannels().isEmpty())
            return;

        if (sub_pos == 0) {
            sub_pos = full_datas.get(channel_pos).getChannels().size() - 1;
        } else {
            sub_pos--;

        }
        sub_list.post(new Runnable() {
            @Override
            public void run() {
                sub_list.smoothScrollToPosition(sub_pos);
                sub_list.setSelection(sub_pos);
            }
        });

        MyApp.instance.getPreference().put("channel_pos", channel_pos);

        MyApp.instance.getPreference().put("sub_channel", sub_pos);
        channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

        img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
        mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
        MyApp.instance.mStream_id = mStream_id;
        try {
            Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
        } catch (Exception e) {
            Picasso.with(this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
        }

        contentUri = Constants.GetAppDomain(this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

        if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
            pkg_datas.set(1, "Remove from Fav");
            image_star.setVisibility(View.VISIBLE);
        } else {
            pkg_datas.set(1, "Add to Fav");
            image_star.setVisibility(View.GONE);
        }


        if (libvlc != null) {
            releaseMediaPlayer();
            surfaceView = null;
        }


        surfaceView = findViewById(R.id.surface_view);

        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);

        item_sel = true;
        playVideo(contentUri);

        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        holder.setFixedSize(widthPixels, heightPixels);

        getEpg();

        if (bottom_lay.getVisibility() == View.GONE)
            bottom_lay.setVisibility(View.VISIBLE);
        listTimer();
    }

    /**
     * Acts only while the info bar is showing. It flips the current channel's favourite flag,
     * removes it from or adds it to category 1, stores the favourites under "user_info", and
     * rebuilds the list adapter at the saved scroll place.
     */
    private void toggleFavourite() {

        if (bottom_lay.getVisibility() == View.VISIBLE) {
            if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                pkg_datas.set(1, "Add to Fav");
                image_star.setVisibility(View.GONE);
                full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(false);

                int pos = 0;
                boolean is_remove = false;
                for (int i = 0; i < full_datas.get(1).getChannels().size(); i++) {
                    if (full_datas.get(1).getChannels().get(i).getName().equals(full_datas.get(channel_pos).getChannels().get(sub_pos).getName())) {
                        pos = i;
                        is_remove = true;
                    }
                }

                if (is_remove) {
                    full_datas.get(1).getChannels().remove(pos);
                }
                MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());

            } else {
                full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(true);
                full_datas.get(1).getChannels().add(full_datas.get(channel_pos).getChannels().get(sub_pos));
                MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());

                pkg_datas.set(1, "Add to Fav");
                image_star.setVisibility(View.VISIBLE);
            }

            list_first_pos = sub_list.getFirstVisiblePosition();
            sub_adapter = new SubListAdapter(this, channels);
            sub_list.setAdapter(sub_adapter);
            sub_list.post(new Runnable() {
                @Override
                public void run() {
                    sub_list.setSelection(list_first_pos);
                }
            });

            sub_adapter.selectItem(sub_pos);
            listTimer();
        }
    }

    /**
     * While the info bar is showing, this switches between list and grid, opens the category list,
     * stores the choice in the "is_grid" preference and restarts the countdowns.
     */
    private void selectGrid() {
        if (bottom_lay.getVisibility() == View.VISIBLE) {

            main_list.setVisibility(View.VISIBLE);

            if (is_grid) {
                is_grid = false;
                sub_list.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                sub_list.requestFocus();
                pkg_datas.set(0, "Grid View");

                MyApp.instance.getPreference().put("is_grid", null);
            } else {
                is_grid = true;

                sub_list.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.requestFocus();
                pkg_datas.set(0, "List View");

                MyApp.instance.getPreference().put("is_grid", "is_grid");
            }

            updateTimer();
            listTimer();

        }

    }

    /**
     * Opens the search dialog only while the info bar is showing. The chosen channel is looked up
     * by number in category 0, the lists are rebuilt there, and playback restarts on the URL built
     * from its stream id.
     */
    private void searchFunc() {

        if (bottom_lay.getVisibility() == View.VISIBLE) {
            new SearchDlg(this, is_grid, new SearchDlg.DialogSearchListener() {
                @Override
                public void OnSearchClick(Dialog dialog, ChannelModel channelModel, boolean is_grid) {

                    dialog.dismiss();

                    // This direct source is replaced further down by the URL built from the
                    // matched channel's stream id, so the built URL is the one that plays.
                    contentUri = channelModel.getDirect_source();

                    if (channelModel.getNum() == null)
                        channel_title.setText(channelModel.getName());
                    else
                        channel_title.setText(channelModel.getNum() + ". " + channelModel.getName());
                    img_url = channelModel.getStream_icon();

                    item_sel = true;

                    bottomTimer();
                    channel_pos = 0;
                    channels = full_datas.get(channel_pos).getChannels();
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getNum().equals(channelModel.getNum())) {
                            sub_pos = i;
                            break;
                        }
                    }
                    postSelection(main_list, channel_pos);
                    postSelection(sub_list, sub_pos);

                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(sub_pos);
                        }
                    });

                    resetLists();

                    MyApp.instance.getPreference().put("channel_pos", channel_pos);

                    MyApp.instance.getPreference().put("sub_channel", sub_pos);
                    channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

                    img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                    mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                    MyApp.instance.mStream_id = mStream_id;
                    contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                    if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                        image_star.setVisibility(View.VISIBLE);
                    } else {
                        image_star.setVisibility(View.GONE);
                    }


                    if (libvlc != null) {
                        releaseMediaPlayer();
                        surfaceView = null;
                    }


                    surfaceView = findViewById(R.id.surface_view);
                    holder = surfaceView.getHolder();
                    holder.setFormat(PixelFormat.RGBX_8888);

                    item_sel = true;
                    playVideo(contentUri);

                    WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    systemService.getDefaultDisplay().getMetrics(metrics);
                    int heightPixels = metrics.heightPixels;
                    int widthPixels = metrics.widthPixels;
                    holder.setFixedSize(widthPixels, heightPixels);

                }
            }).show();

        }
    }

    /**
     * Most keys act on ACTION_DOWN, while the center key acts on ACTION_UP so that a long press
     * can open the menu first. Unless a branch returns true, the event then still goes to super,
     * so focused lists also apply their own default key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View focused;
        focused = getCurrentFocus();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                // With the bar hidden, MENU shows it, requests new EPG data, refreshes the
                // favourite label and star, and restarts the list countdown. With the bar visible,
                // MENU toggles only the ly_info section.
                case KeyEvent.KEYCODE_MENU:
                    if (bottom_lay.getVisibility() == View.GONE) {
                        getEpg();
                        bottom_lay.setVisibility(View.VISIBLE);
                        bottom_lay.requestFocus();

                        if (sub_pos < full_datas.get(channel_pos).getChannels().size() && full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                            pkg_datas.set(1, "Remove from Fav");
                            image_star.setVisibility(View.VISIBLE);
                        } else {
                            pkg_datas.set(1, "Add to Fav");
                            image_star.setVisibility(View.GONE);
                        }
                        listTimer();
                    } else {

                        if (ly_info.getVisibility()==View.INVISIBLE){
                            ly_info.setVisibility(View.VISIBLE);
                            listTimer();
                        }else {
                            ly_info.setVisibility(View.INVISIBLE);
                        }
                    }

                    break;
                // BACK closes things in layers: first the lists, then the info bar, then it leaves
                // the screen. When the screen was opened from the EPG it finishes at once;
                // otherwise a second press within two seconds opens the welcome screen.
                case KeyEvent.KEYCODE_BACK:

                    if (main_list.getVisibility() == View.VISIBLE) {
                        is_long = false;
                        main_list.setVisibility(View.GONE);
                        sub_list.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        updateStream();
                        return true;
                    } else if (bottom_lay.getVisibility() == View.VISIBLE) {
                        is_long = false;
                        bottom_lay.setVisibility(View.GONE);
                        updateStream();
                        return true;
                    } else {
                        if (MyApp.instance.is_epg) {
                            finish();
                            return true;
                        } else {
                            if (doubleBackToExitPressedOnce) {
                                releaseMediaPlayer();
                                streamHandler.removeCallbacks(streamTicker);
                                startActivity(new Intent(this, WelcomeActivity.class));
                                finish();
                            } else {
                                is_long = false;
                                this.doubleBackToExitPressedOnce = true;
                                Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        doubleBackToExitPressedOnce = false;
                                    }
                                }, 2000);
                                return true;
                            }
                        }
                    }
                    break;

                // Volume and mute keys fall through to super for their normal effect, and they
                // also restart the four-hour countdown.
                case KeyEvent.KEYCODE_MUTE:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    updateStream();
                    break;

                // digit keys build a channel number to jump to
                case KeyEvent.KEYCODE_0:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);

                    // A leading 0 is ignored; 0 only extends a number already started.
                    if (!key.isEmpty()) {
                        key = key + "0";
                        move_pos = Integer.parseInt(key);
                        if (move_pos > MyApp.instance.channel_size) {
                            key = "";
                            num_txt.setText("");
                            move_pos = 0;
                            moveHandler.removeCallbacks(moveTicker);
                        } else {
                            num_txt.setText(key);
                            moveTimer();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_1:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "1";
                    move_pos = Integer.parseInt(key);
                    // A number above channel_size clears the entry. With channel_size 120,
                    // typing 1, 2, 5 gives 125, which resets to empty. Otherwise the four-second
                    // jump countdown restarts.
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "2";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_3:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "3";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_4:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "4";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_5:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "5";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_6:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "6";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_7:

                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "7";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_8:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "8";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_9:
                    MyApp.instance.key = true;
                    if (num_txt.getVisibility() == View.GONE)
                        num_txt.setVisibility(View.VISIBLE);
                    key = key + "9";
                    move_pos = Integer.parseInt(key);
                    if (move_pos > MyApp.instance.channel_size) {
                        key = "";
                        num_txt.setText("");
                        move_pos = 0;
                        moveHandler.removeCallbacks(moveTicker);
                    } else {
                        num_txt.setText(key);
                        moveTimer();
                    }
                    break;
                // Because && binds tighter than ||, the browsing branch runs when something is
                // focused while the bar is hidden, or when the grid or the list has focus. In
                // every other case UP plays the next channel.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focused != null && bottom_lay.getVisibility() != View.VISIBLE || focused == gridView || focused == sub_list) {
                        if (focused == main_list) {
                            updateTimer();
                        } else if (focused == gridView || focused == sub_list || focused == null) {
                            // In the list UP moves one row and stops at 0. The list's own default
                            // handling also runs, since super still receives the key.
                            if (focused == sub_list) {
                                if (sub_pos > 0)
                                    sub_pos--;
                            } else if (focused == gridView) {
                                // The grid moves a row as 6 positions and needs sub_pos >= 6. From
                                // 6 it goes to 0; from 10 it goes to 4.
                                if (sub_pos >= 6)
                                    sub_pos -= 6;
                            }

                            updateTimer();
                        }
                    } else {
                        nextChannelPlay();
                    }

                    break;
                // Same focus test as UP. Outside browsing, DOWN plays the previous channel.
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    if (focused != null && bottom_lay.getVisibility() != View.VISIBLE || focused == gridView || focused == sub_list) {
                        if (focused == main_list) {
                            updateTimer();
                        } else if (focused == gridView || focused == sub_list || focused == null) {

                            // In the list DOWN moves one row and stops at the last index.
                            if (focused == sub_list) {
                                if (sub_pos < full_datas.get(channel_pos).getChannels().size() - 1)
                                    sub_pos++;
                            } else if (focused == gridView) {
                                // A step of 6 needs sub_pos < size - 6. With 20 channels, 13 goes
                                // to 19 and 14 stays.
                                if (sub_pos < full_datas.get(channel_pos).getChannels().size() - 6)
                                    sub_pos += 6;
                            }

                            updateTimer();
                        }
                    } else {
                        previousChannelPlay();
                    }
                    break;

                // LEFT and RIGHT move one cell, and only in the grid, staying inside 0 to size -
                // 1. They also restart the four-hour countdown.
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    if (focused == gridView) {
                        if (sub_pos > 0)
                            sub_pos--;

                        updateStream();
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if (focused == gridView) {
                        if (sub_pos < full_datas.get(channel_pos).getChannels().size() - 1)
                            sub_pos++;

                        updateStream();
                    }
                    break;
                // Pressing the center key arms the release handling below and clears any menu flag
                // left over from a long press.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    is_long = false;
                    is_first = false;
                    break;


            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            // Acts only on release, when no long-press menu was opened during this press and a
            // press has been seen at all.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && !is_long && !is_first) {

                // With a list or grid focused and the bar hidden, the release plays the channel at
                // sub_pos. In every other case it opens the category list and the list or grid
                // view instead.
                if (focused != null && bottom_lay.getVisibility() != View.VISIBLE) {
                    if (focused == gridView || focused == sub_list) {
                        MyApp.instance.getPreference().put("channel_pos", channel_pos);
                        MyApp.instance.getPreference().put("sub_channel", sub_pos);
                        sub_adapter.selectItem(sub_pos);
                        gridAdapter.selectItem(sub_pos);

                        // Any failure while switching is swallowed, leaving the UI as far as it
                        // got.
                        try {
                            channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());
                            img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                            mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                            MyApp.instance.mStream_id = mStream_id;

                            contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                            if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                                image_star.setVisibility(View.VISIBLE);
                            } else {
                                image_star.setVisibility(View.GONE);
                            }

                            try {
                                Picasso.with(this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                            } catch (Exception e) {
                                Picasso.with(VlcPlayerActivity.this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                            }
                            // No libvlc check is needed here, because releaseMediaPlayer returns
                            // at once when no player exists.
                            releaseMediaPlayer();
                            surfaceView = findViewById(R.id.surface_view);

                            holder = surfaceView.getHolder();
                            holder.setFormat(PixelFormat.RGBX_8888);

                            item_sel = true;
                            playVideo(contentUri);
                            WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                            DisplayMetrics metrics = new DisplayMetrics();
                            systemService.getDefaultDisplay().getMetrics(metrics);
                            int heightPixels = metrics.heightPixels;
                            int widthPixels = metrics.widthPixels;
                            holder.setFixedSize(widthPixels, heightPixels);

                            getEpg();

                            if (bottom_lay.getVisibility() == View.GONE)
                                bottom_lay.setVisibility(View.VISIBLE);
                            listTimer();
                        } catch (Exception e) {

                        }
                    }
                } else {

                    // Opens the browser exactly as a double tap does: the category list, the list
                    // or grid marked at sub_pos, the info bar hidden and the countdown restarted.
                    is_start = false;
                    is_center = true;
                    main_list.setVisibility(View.VISIBLE);

                    if (is_grid) {
                        gridView.setVisibility(View.VISIBLE);
                        gridView.requestFocus();
                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                gridView.setSelection(sub_pos);
                                gridAdapter.selectItem(sub_pos);
                            }
                        });
                        gridAdapter.selectItem(sub_pos);
                    } else {
                        sub_list.setVisibility(View.VISIBLE);
                        sub_list.requestFocus();
                        sub_list.post(new Runnable() {
                            @Override
                            public void run() {
                                sub_list.setSelection(sub_pos);
                                sub_adapter.selectItem(sub_pos);
                            }
                        });
                        sub_adapter.selectItem(sub_pos);
                    }


                    bottom_lay.setVisibility(View.GONE);
                    updateTimer();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Consuming the center press after startTracking is what lets onKeyLongPress fire when the key
     * is held.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // track the press so a long press can be detected
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The center release is consumed here. Its action is carried out earlier, in dispatchKeyEvent.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holding the center key opens the same menu as a long press on the video, with the same
     * positions. The only difference is that search first sets contentUri to the result's direct
     * source, and that value is then replaced by the built URL.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {


            if (sub_pos < full_datas.get(channel_pos).getChannels().size() && full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite())
                pkg_datas.set(1, "Remove from Fav");
            else
                pkg_datas.set(1, "Add to Fav");
            if (MyApp.instance.getPreference().get("is_grid") == null) {
                is_grid = false;
                pkg_datas.set(0, "Grid View");
            } else {
                is_grid = true;
                pkg_datas.set(0, "List View");
            }
            is_long = true;
            new PackageDlg(this, pkg_datas, new PackageDlg.DialogPackageListener() {
                @Override
                public void OnItemClick(Dialog dialog, int position) {
                    dialog.dismiss();
                    is_long = false;
                    switch (position) {
                        case 0:
                            main_list.setVisibility(View.VISIBLE);

                            if (is_grid) {
                                is_grid = false;
                                sub_list.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                                sub_list.requestFocus();
                                pkg_datas.set(0, "Grid View");
                                MyApp.instance.getPreference().put("is_grid", null);
                            } else {
                                is_grid = true;
                                sub_list.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                gridView.requestFocus();
                                pkg_datas.set(0, "List View");
                                MyApp.instance.getPreference().put("is_grid", "is_grid");
                            }


                            updateTimer();
                            listTimer();

                            break;
                        case 1:
                            // An empty category, such as favourites with nothing added, has no
                            // channel at sub_pos to toggle.
                            if (sub_pos >= full_datas.get(channel_pos).getChannels().size())
                                break;
                            if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                                pkg_datas.set(1, "Add to Fav");
                                image_star.setVisibility(View.GONE);

                                full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(false);
                                int pos = 0;
                                boolean is_remove = false;
                                // Favourites are matched by name, and only the last matching entry
                                // is removed.
                                for (int i = 0; i < full_datas.get(1).getChannels().size(); i++) {
                                    if (full_datas.get(1).getChannels().get(i).getName().equals(full_datas.get(channel_pos).getChannels().get(sub_pos).getName())) {
                                        pos = i;
                                        is_remove = true;
                                    }
                                }

                                if (is_remove) {
                                    full_datas.get(1).getChannels().remove(pos);
                                }
                                MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());
                            } else {
                                image_star.setVisibility(View.VISIBLE);

                                full_datas.get(channel_pos).getChannels().get(sub_pos).setIs_favorite(true);
                                full_datas.get(1).getChannels().add(full_datas.get(channel_pos).getChannels().get(sub_pos));
                                MyApp.instance.getPreference().put("user_info", full_datas.get(1).getChannels());

                                pkg_datas.set(1, "Remove from Fav");
                            }

                            // The adapter is rebuilt so the favourite marks redraw, and the saved
                            // first visible row is restored after the rebuild.
                            list_first_pos = sub_list.getFirstVisiblePosition();
                            sub_adapter = new SubListAdapter(VlcPlayerActivity.this, channels);
                            sub_list.setAdapter(sub_adapter);
                            sub_list.post(new Runnable() {
                                @Override
                                public void run() {
                                    sub_list.setSelection(list_first_pos);

                                }
                            });
                            sub_adapter.selectItem(sub_pos);
                            listTimer();


                            break;
                        case 2:
                            new SearchDlg(VlcPlayerActivity.this, is_grid, new SearchDlg.DialogSearchListener() {
                                @Override
                                public void OnSearchClick(Dialog dialog, ChannelModel channelModel, boolean is_grid) {

                                    dialog.dismiss();

                                    contentUri = channelModel.getDirect_source();

                                    if (channelModel.getNum() == null)
                                        channel_title.setText(channelModel.getName());
                                    else
                                        channel_title.setText(channelModel.getNum() + ". " + channelModel.getName());
                                    img_url = channelModel.getStream_icon();

                                    item_sel = true;

                                    bottomTimer();
                                    channel_pos = 0;
                                    channels = full_datas.get(channel_pos).getChannels();
                                    for (int i = 0; i < channels.size(); i++) {
                                        if (channels.get(i).getNum().equals(channelModel.getNum())) {
                                            sub_pos = i;
                                            break;
                                        }
                                    }
                                    postSelection(main_list, channel_pos);
                                    postSelection(sub_list, sub_pos);

                                    gridView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gridView.setSelection(sub_pos);
                                        }
                                    });

                                    resetLists();

                                    MyApp.instance.getPreference().put("channel_pos", channel_pos);
                                    MyApp.instance.getPreference().put("sub_channel", sub_pos);

                                    channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());

                                    img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                                    mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                                    MyApp.instance.mStream_id = mStream_id;

                                    try {
                                        Picasso.with(VlcPlayerActivity.this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                                    } catch (Exception e) {
                                        Picasso.with(VlcPlayerActivity.this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                                    }

                                    contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";


                                    if (libvlc != null) {
                                        releaseMediaPlayer();
                                        surfaceView = null;
                                    }


                                    surfaceView = findViewById(R.id.surface_view);
                                    holder = surfaceView.getHolder();
                                    holder.setFormat(PixelFormat.RGBX_8888);

                                    item_sel = true;
                                    playVideo(contentUri);
                                    getEpg();
                                    if (bottom_lay.getVisibility() == View.GONE)
                                        bottom_lay.setVisibility(View.VISIBLE);

                                    WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    systemService.getDefaultDisplay().getMetrics(metrics);
                                    int heightPixels = metrics.heightPixels;
                                    int widthPixels = metrics.widthPixels;
                                    holder.setFixedSize(widthPixels, heightPixels);

                                }
                            }).show();

                            break;
                        case 3:
                            MyApp.instance.getPreference().put("channel_pos", channel_pos);
                            MyApp.instance.getPreference().put("sub_channel", sub_pos);
                            if (MyApp.instance.vod_size > 0) {
                                releaseMediaPlayer();
                                startActivity(new Intent(VlcPlayerActivity.this, VodViewActivity.class));
                                finish();
                            } else {
                                Toast.makeText(VlcPlayerActivity.this, "No Movies", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4:
                            MyApp.instance.getPreference().put("channel_pos", channel_pos);
                            MyApp.instance.getPreference().put("sub_channel", sub_pos);
                            if (MyApp.instance.seriFullModels != null && MyApp.instance.seriFullModels.size() > 0) {
                                releaseMediaPlayer();
                                startActivity(new Intent(VlcPlayerActivity.this, SeriesViewActivity.class));
                                finish();
                            } else {
                                Toast.makeText(VlcPlayerActivity.this, "No Series", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 5:
                            // The guide screen opens on top, and playback is not released here.
                            startActivity(new Intent(VlcPlayerActivity.this, GuideAcitivty.class));

                            break;
                        case 6:
                            releaseMediaPlayer();
                            MyApp.instance.getPreference().put("channel_pos", channel_pos);
                            MyApp.instance.getPreference().put("sub_channel", sub_pos);
                            startActivity(new Intent(VlcPlayerActivity.this, EPGActivityUpdated.class));
                            break;

                    }
                }
            }).show();
            return true;

        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Cancels both the list and the bar countdowns and restarts only the list one. The bar
     * countdown starts again when the lists hide, through updateBottom.
     */
    private void updateTimer() {
        mHandler.removeCallbacks(listTicker);
        bHandler.removeCallbacks(bTicker);
        listTimer();
    }

    /**
     * Replaces any running bar countdown with a fresh ten-second one.
     */
    private void updateBottom() {
        bHandler.removeCallbacks(bTicker);
        bottomTimer();
    }

    /**
     * Cancels the pending four-hour tick before starting a new countdown, so only one streamTicker
     * is queued.
     */
    private void updateStream() {
        streamHandler.removeCallbacks(streamTicker);
        updateStreamTimer();
    }

    /**
     * Runs ten one-second ticks. Starting at 10, the first run happens at once and re-posts, and
     * the run at about 10 s finds 0, hides every list and grid, and hands over to the bar
     * countdown.
     */
    private void listTimer() {
        mHandler.removeCallbacks(listTicker);
        listTime = 10;
        listTicker = new Runnable() {
            public void run() {
                if (listTime < 1) {
                    if (sub_list.getVisibility() == View.VISIBLE) {
                        sub_list.setVisibility(View.GONE);
                    }
                    if (main_list.getVisibility() == View.VISIBLE) {
                        main_list.setVisibility(View.GONE);

                    }
                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridView.setVisibility(View.GONE);

                    }
                    // Chaining the timers means the lists disappear first and the info bar about
                    // ten seconds later.
                    updateBottom();
                } else {
                    listNextTicker();
                }
            }
        };
        // Run once now; later ticks come from listNextTicker.
        listTicker.run();
    }

    /**
     * Same scheme as listTimer: after about ten seconds it hides the info bar and restarts the
     * four-hour countdown.
     */
    private void bottomTimer() {
        bHandler.removeCallbacks(bTicker);
        bTime = 10;
        bTicker = new Runnable() {
            public void run() {
                if (bTime < 1) {
                    if (bottom_lay.getVisibility() == View.VISIBLE)
                        bottom_lay.setVisibility(View.GONE);
                    updateStream();
                } else {
                    bottomNextTicker();
                }
            }
        };
        bTicker.run();
    }

    /**
     * Counts down from 14,400 seconds. Each run that does not see 1 decrements and re-posts, so
     * the prompt comes 14,399 seconds after the start. This method does not cancel an earlier
     * ticker itself; updateStream does that before calling it.
     */
    private void updateStreamTimer() {
        streamTime = 60 * 60 * 4;
        streamTicker = new Runnable() {
            public void run() {
                // At the end, if a player exists, the LibVLC instance is freed and the dialog
                // shown. Its Yes button recreates the activity and starts a new countdown. No
                // further tick is posted from here.
                if (streamTime == 1) {
                    if (libvlc != null) {
                        libvlc.release();

                        new KeyDlg(VlcPlayerActivity.this, new KeyDlg.DialogMacListener() {
                            @Override
                            public void OnYesClick(Dialog dialog) {
                                dialog.dismiss();
                                recreate();
                                updateStream();
                            }
                        }).show();
                    }
                } else {
                    streamNextTicker();
                }
            }
        };
        streamTicker.run();
    }

    /**
     * One-second step for the bar countdown, on the uptime clock.
     */
    private void bottomNextTicker() {
        bTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        bHandler.postAtTime(bTicker, next);
    }

    /**
     * One-second step for the four-hour countdown. Each step posts a new message, so the countdown
     * lasts as long as the activity keeps running it.
     */
    private void streamNextTicker() {
        streamTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        streamHandler.postAtTime(streamTicker, next);
    }


    /**
     * After a jump to another category, the lists show channel_pos's channels with sub_pos marked,
     * as a category click builds them.
     */
    private void resetLists() {
        // Recording the category here makes a later click on it in main_list count as a repeat
        // click.
        previous_ch_pos = channel_pos;
        main_adapter.selectItem(channel_pos);
        sub_adapter = new SubListAdapter(this, channels);
        sub_list.setAdapter(sub_adapter);
        sub_adapter.selectItem(sub_pos);
        gridAdapter = new SubGridAdapter(this, channels);
        gridView.setAdapter(gridAdapter);
        gridAdapter.selectItem(sub_pos);
    }

    /**
     * Posts the selection so that it runs after the list has taken its new adapter and laid out
     * rows.
     */
    private void postSelection(final ListView listView, final int position) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    /**
     * Any change to the seek bar's progress restarts the info bar refresh after 100 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateProgressBar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgressBar();
    }

    /**
     * Waits four seconds after the last digit, then looks up move_pos among category 0's channel
     * numbers. Each new digit calls this again, which cancels the pending check and starts the
     * wait over.
     */
    private void moveTimer() {
        moveHandler.removeCallbacks(moveTicker);
        moveTime = 4;
        moveTicker = new Runnable() {
            public void run() {
                if (moveTime < 1) {


                    // Category 0 is the list searched by number. Channels with no number are
                    // skipped.
                    List<ChannelModel> categoryList = full_datas.get(0).getChannels();

                    ChannelModel channelModel = null;
                    int pos = 0;
                    for (int i = 0; i < categoryList.size(); i++) {

                        // The first channel whose number parses to move_pos wins, and pos keeps
                        // its index in category 0.
                        if (categoryList.get(i).getNum() != null && Integer.parseInt(categoryList.get(i).getNum()) == move_pos) {
                            pos = i;
                            channelModel = categoryList.get(i);
                            break;
                        }
                    }

                    if (channelModel != null) {

                        boolean is_available = false;
                        // In favourites (category 1), the typed channel is picked by name when it
                        // is among them.
                        if (channel_pos == 1) {
                            for (int i = 0; i < channels.size(); i++) {
                                if (channels.get(i).getName().equals(channelModel.getName())) {
                                    is_available = true;
                                    sub_pos = i;
                                    break;
                                }
                            }
                        } else {
                            // Outside favourites, the current category is kept when the channel
                            // belongs to it, matched by category id and then found by name.
                            // Otherwise the view moves to category 0 at the found index.
                            is_available = full_datas.get(channel_pos).getCategory().equals(channelModel.getCategory_id());
                            if (is_available) {
                                for (int i = 0; i < channels.size(); i++) {
                                    if (channels.get(i).getName().equals(channelModel.getName())) {
                                        sub_pos = i;
                                        break;
                                    }
                                }
                            } else {
                                // fall back to the full channel list
                                channel_pos = 0;
                                sub_pos = pos;
                                channels = full_datas.get(0).getChannels();
                                resetLists();
                                is_available = true;
                            }
                        }
                        // Only a number not in the favourites list while favourites are open ends
                        // here. The typed digits are cleared and playback does not change.
                        if (!is_available) {
                            key = "";
                            num_txt.setText("");
                            num_txt.setVisibility(View.GONE);
                        } else {
                            key = "";
                            num_txt.setText("");
                            num_txt.setVisibility(View.GONE);
                            // The jump then follows the same steps as any channel change: store
                            // the positions, rebuild the URL, restart the player, reload the EPG
                            // and show the bar.
                            bottomTimer();

                            MyApp.instance.getPreference().put("channel_pos", channel_pos);
                            MyApp.instance.getPreference().put("sub_channel", sub_pos);
                            channel_title.setText(full_datas.get(channel_pos).getChannels().get(sub_pos).getName());
                            img_url = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon();
                            mStream_id = full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_id();
                            MyApp.instance.mStream_id = mStream_id;
                            try {
                                Picasso.with(VlcPlayerActivity.this).load(full_datas.get(channel_pos).getChannels().get(sub_pos).getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                            } catch (Exception e) {
                                Picasso.with(VlcPlayerActivity.this).load(R.drawable.icon).placeholder(R.drawable.icon).error(R.drawable.icon).into(channel_image);
                            }

                            contentUri = Constants.GetAppDomain(VlcPlayerActivity.this) + "live/" + Uri.encode(MyApp.instance.user) + "/" + Uri.encode(MyApp.instance.pass) + "/" + mStream_id + ".ts";

                            if (full_datas.get(channel_pos).getChannels().get(sub_pos).is_favorite()) {
                                image_star.setVisibility(View.VISIBLE);
                            } else {
                                image_star.setVisibility(View.GONE);
                            }


                            if (libvlc != null) {
                                releaseMediaPlayer();
                                surfaceView = null;
                            }


                            surfaceView = findViewById(R.id.surface_view);
                            holder = surfaceView.getHolder();
                            holder.setFormat(PixelFormat.RGBX_8888);

                            item_sel = true;
                            playVideo(contentUri);

                            WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
                            DisplayMetrics metrics = new DisplayMetrics();
                            systemService.getDefaultDisplay().getMetrics(metrics);
                            int heightPixels = metrics.heightPixels;
                            int widthPixels = metrics.widthPixels;
                            holder.setFixedSize(widthPixels, heightPixels);

                            getEpg();

                            if (bottom_lay.getVisibility() == View.GONE)
                                bottom_lay.setVisibility(View.VISIBLE);
                            listTimer();
                        }


                    } else {
                        key = "";
                        num_txt.setText("");
                        num_txt.setVisibility(View.GONE);
                    }

                } else {
                    moveNextTicker();
                }
            }
        };
        moveTicker.run();
    }

    /**
     * One-second step for the digit wait, on the uptime clock.
     */
    private void moveNextTicker() {
        moveTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        moveHandler.postAtTime(moveTicker, next);
    }
    /**
     * A null map is only logged. For request code 100, epgList is rebuilt from each map under
     * "epg_listings", copying its fields, including the second timestamps read as strings.
     * Whatever arrived, the refresh restarts, the bar is shown and the list countdown restarts.
     */
    @Override
    public void onGetArrayResultsData(Map obj, int responseCode) {
        if (obj == null) {
            Log.e("map", "null");
        } else if (responseCode == 100) {

            List epg_listings = (List) obj.get("epg_listings");
            // A new empty list replaces the old one even when there are no listings, so the
            // refresh then shows the placeholders instead of the previous channel's programme.
            epgList = new ArrayList<>();

            if (epg_listings != null && epg_listings.size() > 0) {
                for (int j = 0; j < epg_listings.size(); j++) {

                    Map listings = (Map) epg_listings.get(j);

                    epgEntry = new ChannelModels();

                    epgEntry.setId((String) listings.get("id"));
                    epgEntry.setEpg_id((String) listings.get("epg_id"));
                    epgEntry.setEpg_start((String) listings.get("start"));
                    epgEntry.setEpg_end((String) listings.get("end"));
                    epgEntry.setDesc((String) listings.get("description"));
                    epgEntry.setChannel_id((String) listings.get("channel_id"));
                    epgEntry.setEnd_timestamp((String) listings.get("stop_timestamp"));
                    epgEntry.setStart_timestamp((String) listings.get("start_timestamp"));
                    epgEntry.setTitle((String) listings.get("title"));


                    epgList.add(epgEntry);
                }
            }
        }

        updateProgressBar();
        bottom_lay.setVisibility(View.VISIBLE);
        listTimer();
    }

    /**
     * Every touch keeps the lists open another ten seconds. Swipes and taps reach the gesture
     * filter only while both the list and the grid are hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mHandler.removeCallbacks(listTicker);
        listTimer();

        if (sub_list.getVisibility() == View.GONE && gridView.getVisibility() == View.GONE)
            detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A swipe up plays the next channel and a swipe down the previous one, and only while no
     * channel list or grid is open.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case SimpleGestureFilter.SWIPE_UP:
                if (sub_list.getVisibility() == View.GONE && gridView.getVisibility() == View.GONE)
                    nextChannelPlay();
                break;
            case SimpleGestureFilter.SWIPE_DOWN:
                if (sub_list.getVisibility() == View.GONE && gridView.getVisibility() == View.GONE)
                    previousChannelPlay();
                break;

        }
    }

    /**
     * Opens the category list and the list or grid view on the current channel. The selection is
     * set both at once and again after layout through a posted task, the bar is hidden and the
     * countdowns are restarted.
     */
    @Override
    public void onDoubleTap() {
        is_start = false;
        is_center = true;
        main_list.setVisibility(View.VISIBLE);

        if (is_grid) {
            gridView.setVisibility(View.VISIBLE);
            gridView.requestFocus();
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(sub_pos);
                    gridAdapter.selectItem(sub_pos);
                }
            });
            gridAdapter.selectItem(sub_pos);
        } else {
            sub_list.setVisibility(View.VISIBLE);
            sub_list.requestFocus();
            sub_list.post(new Runnable() {
                @Override
                public void run() {
                    sub_list.setSelection(sub_pos);
                    sub_adapter.selectItem(sub_pos);
                }
            });
            sub_adapter.selectItem(sub_pos);
        }


        bottom_lay.setVisibility(View.GONE);
        updateTimer();
    }

    /**
     * The channel buttons release the player first. The step method then sees no player, skips its
     * own release and fetches the holder again before playing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ch1:
                releaseMediaPlayer();
                nextChannelPlay();
                break;
            case R.id.btn_ch2:
                releaseMediaPlayer();
                previousChannelPlay();
                break;
            // The player is released but the activity stays. onResume replays the channel when the
            // user returns.
            case R.id.btn_epg:
                releaseMediaPlayer();
                startActivity(new Intent(this,EPGActivityUpdated.class));
                break;
            // Toggles only the ly_info section; the rest of the bar stays as it is.
            case R.id.btn_info:
                if (ly_info.getVisibility()==View.VISIBLE)
                    ly_info.setVisibility(View.INVISIBLE);
                else
                    ly_info.setVisibility(View.VISIBLE);
                break;
        }
    }
}
