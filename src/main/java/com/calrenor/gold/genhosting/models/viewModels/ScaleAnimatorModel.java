/*
 * Produces one animator for scaleX and one for scaleY, both from 1 to the set scale and sharing
 * the timing that setUp copies from the base class.
 */
package com.calrenor.gold.genhosting.models.viewModels;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scales a view from its normal size to the given size around the given pivot.
 */
public class ScaleAnimatorModel extends AnimatorModel {
    private float mPivotX, mPivotY;
    /**
     * Starts at 1, so without setScale the animators keep the view at its normal size.
     */
    private float mScale = 1f;

    public ScaleAnimatorModel(View view) {
        super(view);
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    public List<ValueAnimator> toAnimators() {
        // Pivots are set on the view when the animators are built; both default to 0, the view's
        // top-left corner.
        mView.setPivotX(mPivotX);
        mView.setPivotY(mPivotY);
        List<ValueAnimator> res = new ArrayList<>();
        res.add(setUp(ObjectAnimator.ofFloat(mView, "scaleX", 1f, mScale)));
        res.add(setUp(ObjectAnimator.ofFloat(mView, "scaleY", 1f, mScale)));
        return res;
    }
}
