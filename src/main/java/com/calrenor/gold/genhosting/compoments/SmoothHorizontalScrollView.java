package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that keeps the focused card in the middle of the screen while focus moves.
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {

    public SmoothHorizontalScrollView(Context context) {
        super(context);
    }

    public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;
        int max = Math.max(0, getChildAt(0).getWidth() - getWidth());
        int target = Math.min(max, Math.max(0, rect.centerX() - getWidth() / 2));
        return target - getScrollX();
    }
}
