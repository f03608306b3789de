/*
 * Sorts clicks by timing: each click is timed against the last single click, so the first click of
 * a pair still reaches onSingleClick before the second reaches onDoubleClick.
 */
package com.calrenor.gold.genhosting.listner;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that tells a single click from a second click within DOUBLE_CLICK_TIME ms.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME = 300;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && clickTime - lastClickTime < DOUBLE_CLICK_TIME) {
            // Clearing to 0 makes a third quick click single again, not another double.
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = clickTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
