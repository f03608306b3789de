package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the tab indicators, in a bold sans-serif face.
 */
public class TextViewWithTTF extends TextView {

    public TextViewWithTTF(Context context) {
        super(context);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public TextViewWithTTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
