package com.calrenor.gold.genhosting.models.viewModels;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Describes an animation of one view; toAnimators builds the ValueAnimators that play it.
 */
public abstract class AnimatorModel {
    public static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    protected final View mView;
    protected Interpolator mInterpolator = DEFAULT_INTERPOLATOR;
    protected long mDuration;
    protected long mStartDelay;

    public AnimatorModel(View view) {
        mView = view;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    /** Gives the interpolator, duration and start delay to an animator built by a subclass. */
    protected ValueAnimator setUp(ValueAnimator animator) {
        animator.setInterpolator(mInterpolator);
        animator.setDuration(mDuration);
        animator.setStartDelay(mStartDelay);
        return animator;
    }

    public abstract List<ValueAnimator> toAnimators();
}
