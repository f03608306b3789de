// Stand-in for LibVLC (a video player is a renderer, not rebuilt here): lets the app's player code
// run; nothing is decoded or drawn.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    private boolean released;

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
        released = true;
    }

    boolean isReleased() {
        return released;
    }
}
