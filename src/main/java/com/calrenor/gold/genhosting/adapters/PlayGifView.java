/*
 * setImageResource decodes the resource once, and onDraw picks the frame to show from elapsed
 * uptime, redrawing itself while the GIF has a duration.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF from res/raw, stretched over the view, looping; shows its first frame where the GIF player is missing. */
public class PlayGifView extends View {
    private Movie movie;
    private Bitmap frame;
    private long start;

    public PlayGifView(Context context) {
        super(context);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResource(int resId) {
        // Movie is drawn through a software layer, which Movie drawing needs on
        // hardware-accelerated windows.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        frame = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        // Zero makes the next onDraw take its own time as frame zero, so a new GIF starts from the
        // beginning.
        start = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        long now = SystemClock.uptimeMillis();
        if (start == 0) start = now;
        int duration = movie.duration();
        // Example: a duration of 1000 ms with 2500 ms elapsed gives time 500; a zero duration
        // keeps frame 0.
        movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
        canvas.save();
        // Scales the GIF's own size to the view's size, stretching it without keeping the aspect
        // ratio; the zero checks above avoid dividing by zero.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Only animated GIFs keep invalidating; a still one is drawn once.
        if (duration > 0) invalidate();
    }
}
