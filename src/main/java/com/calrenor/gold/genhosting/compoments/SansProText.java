package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always uses SourceSansPro Light from assets. All constructors call init, so XML
 * and code instances match.
 */
public class SansProText extends TextView {
    public SansProText(Context context) {
        super(context);
        init();
    }

    public SansProText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SansProText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SansProText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Each instance loads its own Typeface from assets. An IME action id set on the view becomes
     * the IME options; without one, the IME options set on the view stay.
     */
    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Light.otf");
        setTypeface(tf);
        if (getImeActionId() != 0) setImeOptions(getImeActionId());
    }
}
