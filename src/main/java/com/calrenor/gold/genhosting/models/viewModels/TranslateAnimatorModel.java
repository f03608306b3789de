/*
 * Produces a translationX and a translationY animator, each running from 0 to its delta with the
 * timing that the base class's setUp applies.
 */
package com.calrenor.gold.genhosting.models.viewModels;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a view from its place by the given x and y deltas.
 */
public class TranslateAnimatorModel extends AnimatorModel {
    private float mXDelta, mYDelta;

    public TranslateAnimatorModel(View view) {
        super(view);
    }

    public void setXDelta(float xDelta) {
        mXDelta = xDelta;
    }

    public void setYDelta(float yDelta) {
        mYDelta = yDelta;
    }

    @Override
    public List<ValueAnimator> toAnimators() {
        List<ValueAnimator> res = new ArrayList<>();
        // Because each animation starts at 0 rather than the current translation, a view that is
        // already shifted jumps back before it moves.
        res.add(setUp(ObjectAnimator.ofFloat(mView, "translationX", 0f, mXDelta)));
        res.add(setUp(ObjectAnimator.ofFloat(mView, "translationY", 0f, mYDelta)));
        return res;
    }
}
