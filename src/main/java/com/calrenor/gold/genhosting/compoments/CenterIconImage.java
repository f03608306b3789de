/*
 * Reports each new drawable by overriding setImageDrawable: the image is set first, then the
 * single registered ImageChangedListener gets this view.
 */
package com.calrenor.gold.genhosting.compoments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that tells its ImageChangedListener each time it gets a new image.
 */
public class CenterIconImage extends ImageView {
    private ImageChangedListener mListener;

    public CenterIconImage(Context context) {
        super(context);
    }

    public CenterIconImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageChangedListener(ImageChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called after super so the listener sees the new drawable through getDrawable; with no
        // listener set, nothing more happens.
        if (mListener != null) mListener.onImageChanged(this);
    }
}
