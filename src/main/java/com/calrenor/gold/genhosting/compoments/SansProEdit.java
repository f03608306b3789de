package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that always uses SourceSansPro Light from assets. Every constructor calls init, so
 * inflated and code-created instances look the same.
 */
public class SansProEdit extends EditText {
    public SansProEdit(Context context) {
        super(context);
        init();
    }

    public SansProEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SansProEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SansProEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Loads a new Typeface from assets for each instance. An IME action id set on the view is
     * applied as the IME options; without one, the IME options set on the view stay.
     */
    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/SourceSansPro-Light.otf");
        setTypeface(tf);
        if (getImeActionId() != 0) setImeOptions(getImeActionId());
    }
}
