// Stand-in for LibVLC's MediaPlayer (a renderer, not rebuilt here): keeps the media address and the
// play/pause state, tells its listener, and logs under the tag "LibVLC" what would play, so a run
// can see it. No video is decoded.
package org.videolan.libvlc;

import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private Media media;
    private boolean playing;
    private EventListener listener;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * The listener hears Playing or EncounteredError synchronously, inside play(), pause() and
     * stop(). LibVLC's MediaPlayer reports these events later, through its event handler, after
     * the native player has changed state.
     */
    public void play() {
        if (media == null || libVLC.isReleased()) {
            send(Event.EncounteredError);
            return;
        }
        playing = true;
        Log.i("LibVLC", "play " + media.getUri());
        send(Event.Playing);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        Log.i("LibVLC", "pause " + media.getUri());
        send(Event.Paused);
    }

    public void stop() {
        if (media == null) return;
        playing = false;
        Log.i("LibVLC", "stop " + media.getUri());
        send(Event.Stopped);
    }

    /** Frees the player; here it only stops playing, without telling the listener. */
    public void release() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void send(int type) {
        if (listener != null) listener.onEvent(new Event(type));
    }

    private static class Vout implements IVLCVout {
        private SurfaceView view;
        private final List<Callback> callbacks = new ArrayList<>();

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            if (view == null) throw new IllegalStateException("no video view");
        }

        @Override
        public void detachViews() {
            view = null;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
