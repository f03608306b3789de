/*
 * Callback that receives the ImageView whose image has changed.
 */
package com.calrenor.gold.genhosting.compoments;

import android.widget.ImageView;

public interface ImageChangedListener {
    public void onImageChanged(ImageView v);
}
