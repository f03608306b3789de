/*
 * Passes each scroll change of this ScrollView, with the new and old offsets, to one
 * ScrollViewListener set through setScrollViewListener.
 */
package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view that reports its scroll position to a ScrollViewListener.
 */
public class SmoothVertivalScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public SmoothVertivalScrollView(Context context) {
        super(context);
    }

    public SmoothVertivalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Called after super, so the view's scroll offset already matches x and y; with no
        // listener, the change is not reported.
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
