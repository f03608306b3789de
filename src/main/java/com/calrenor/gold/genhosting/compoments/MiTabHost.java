/*
 * A TabHost that gets a transparent background only when built with attributes; the context-only
 * constructor keeps the default background, and key events pass unchanged to TabHost.
 */
package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TabHost;

public class MiTabHost extends TabHost {

    public MiTabHost(Context context) {
        super(context, null);
    }

    public MiTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

}
