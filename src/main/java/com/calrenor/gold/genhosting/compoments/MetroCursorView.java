/*
 * Draws focus feedback for tiles that are separate views. The caller passes the tile gaining focus
 * to setFocusView and the one losing it to setUnFocusView. These scale the tile and redraw, and
 * onDraw then frames the one tile held in mFocusView. showIndicator raises a flag that onDraw
 * turns into a yellow bottom line for half a second.
 */
package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Layer over a MetroLayout: grows the focused tile, draws a frame around it, and flashes a bar at
 * the bottom edge when focus cannot move further up or down.
 */
public class MetroCursorView extends View {
    private static final float FOCUS_SCALE = 1.1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mFocusView;
    private boolean mIndicator;

    public MetroCursorView(Context context) {
        this(context, null);
    }

    public MetroCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        // The overlay never takes D-pad focus, so focus moves only between the tiles it draws
        // over.
        setFocusable(false);
    }

    public void setFocusView(View v) {
        if (v == null) return;
        mFocusView = v;
        // Grows the tile to 110% over 200 ms; the update listener redraws on each frame so the
        // frame follows the growing tile.
        v.animate().scaleX(FOCUS_SCALE).scaleY(FOCUS_SCALE).setDuration(200)
                .setUpdateListener(a -> invalidate()).start();
        invalidate();
    }

    public void setUnFocusView(View v) {
        if (v == null) return;
        // The update listener is cleared so the shrinking tile no longer redraws the overlay;
        // mFocusView is cleared only when this tile is the framed one.
        v.animate().scaleX(1f).scaleY(1f).setDuration(200).setUpdateListener(null).start();
        if (mFocusView == v) mFocusView = null;
        invalidate();
    }

    public void showIndicator() {
        mIndicator = true;
        invalidate();
        // Each call posts its own timer, so a second call within 500 ms is cleared by the first
        // call's timer.
        postDelayed(() -> {
            mIndicator = false;
            invalidate();
        }, 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusView != null && mFocusView.isShown()) {
            int[] me = new int[2], it = new int[2];
            getLocationInWindow(me);
            mFocusView.getLocationInWindow(it);
            // The scaled size is used: a 200 by 100 tile at scale 1.1 is framed as 220 by 110.
            float w = mFocusView.getWidth() * mFocusView.getScaleX(), h = mFocusView.getHeight() * mFocusView.getScaleY();
            // getLocationInWindow already includes the scale around the view's pivot.
            float l = it[0] - me[0], t = it[1] - me[1];
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(new RectF(l, t, l + w, t + h), mPaint);
        }
        if (mIndicator) {
            mPaint.setColor(Color.YELLOW);
            // Drawn 2 px above the bottom so the 4 px stroke, centred on the line, stays inside
            // the view.
            canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, mPaint);
        }
    }
}
