// Stand-in for LibVLC's Media: holds the address that the player would open.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri");
        this.uri = uri;
    }

    /** Drops the caller's hold; a player that was given this media keeps it. */
    public void release() {
    }

    public Uri getUri() {
        return uri;
    }
}
