// Stand-in for LibVLC (a video player is a renderer, not rebuilt here): keeps the options it was
// given so that the app's player code runs; nothing is decoded or drawn.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }

    boolean isReleased() {
        return released;
    }
}
