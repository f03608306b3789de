/*
 * Draws a dimmed, upside-down copy of the first child under it. The constructor reserves
 * mirror_ref_height of bottom padding so the band has room. dispatchDraw first draws the children
 * normally, then draws the first child again, flipped and clipped into that band.
 */
package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calrenor.gold.genhosting.R;

/**
 * Frame that draws a faded, upside-down copy of its content below it, mirror_ref_height high.
 */
public class MirrorItemView extends FrameLayout {
    private final int mRefHeight;

    public MirrorItemView(Context context) {
        this(context, null);
    }

    public MirrorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefHeight = getResources().getDimensionPixelSize(R.dimen.mirror_ref_height);
        setClipChildren(false);
        setPadding(0, 0, 0, mRefHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) return;
        View child = getChildAt(0);
        int bottom = child.getBottom();
        // The alpha of 80 of 255 draws the copy at about a third of full strength, limited to the
        // band under the child.
        int save = canvas.saveLayerAlpha(0, bottom, getWidth(), bottom + mRefHeight, 80);
        canvas.clipRect(0, bottom, getWidth(), bottom + mRefHeight);
        // The flip is around the child's bottom edge: with bottom 300 and band height 60, rows 240
        // to 300 of the child appear flipped in 300 to 360.
        canvas.scale(1, -1, 0, bottom);
        drawChild(canvas, child, getDrawingTime());
        canvas.restoreToCount(save);
    }
}
