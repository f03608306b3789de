package com.calrenor.gold.genhosting.compoments;

/**
 * Told of every scroll of a SmoothVertivalScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(SmoothVertivalScrollView scrollView, int x, int y, int oldx, int oldy);
}
