/*
 * A RelativeLayout card that inflates film_base_item_up and sizes its background image from
 * MyApp's item dimensions. bindData stores an item whose getImage() string acts as a code. That
 * code picks the background drawable and, on click, the activity to open before the host activity
 * is finished. The click listener comes from RecommendCardViewClickListenerFactory when that
 * returns one. setSelected plays an AnimatorSet forward on selection and reverses its children on
 * deselection. Static card dimensions are computed once, by the first instance built.
 */
package com.calrenor.gold.genhosting.compoments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.activites.AccountActivity;
import com.calrenor.gold.genhosting.activites.ApplistActivity;
import com.calrenor.gold.genhosting.activites.SeriesViewActivity;
import com.calrenor.gold.genhosting.activites.SettingActivity;
import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.KidsModel_Up;
import com.calrenor.gold.genhosting.models.viewModels.AnimatorModel;
import com.calrenor.gold.genhosting.models.viewModels.Image;
import com.calrenor.gold.genhosting.models.viewModels.ScaleAnimatorModel;
import com.calrenor.gold.genhosting.models.viewModels.TranslateAnimatorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecommendCardView_UP extends RelativeLayout {

    /**
     * Set by initDimens on the first instance to MyApp.ITEM_V_WIDTH times 1.3; -1 marks them as
     * not yet computed, and the height copies the width.
     */
    public static int ITEM_V_WIDTH = -1;
    public static int ITEM_V_HEIGHT = -1;

    private static String TAG = "RecommendCardView_Up";
    private AnimatorSet mAnimatorSet;

    protected CenterIconImage mBackView_UP;
    /**
     * Registered on the background image in the constructor; it returns without further action
     * whether or not the view is null.
     */
    protected ImageChangedListener mImageChangedListener = new ImageChangedListener() {
        @Override
        public void onImageChanged(ImageView iv) {
            if (iv == null) return;
        }
    };

    //-------------------------------------Click and show details---------------------------------------------
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Publishes the clicked item through the static MyApp.sel_model_up before any
            // navigation, and does so for every code, including those that open nothing.
            MyApp.sel_model_up = mItem_up;
            Log.e("position", "position === " + position);
            // The image string works as a navigation code: 1 opens VodViewActivity, 2
            // SeriesViewActivity, 4 ApplistActivity, 5 AccountActivity, 6 SettingActivity. Codes 0
            // and 3 and unknown values start nothing. A null image reaches no branch, since equals
            // is called on the literals.
            if (!"0".equals(mItem_up.getImage())) {
                if ("1".equals(mItem_up.getImage())){
                    Intent intent = new Intent(getContext(), VodViewActivity.class);
                    // Requires the view's context to be an Activity, because the host is cast and
                    // finished right after the new activity starts.
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
                else if ("2".equals(mItem_up.getImage())){
                    Intent intent = new Intent(getContext(), SeriesViewActivity.class);
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
                else if ("3".equals(mItem_up.getImage()));
                else if ("4".equals(mItem_up.getImage()))
                {
                    Intent intent = new Intent(getContext(), ApplistActivity.class);
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
                else if("5".equals(mItem_up.getImage()))//Account
                {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
                else if ("6".equals(mItem_up.getImage())) //Setting
                {
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
            }
        }

    };
    private KidsModel_Up mItem_up;
    private int position;
    private int base_res_id_up = R.layout.film_base_item_up;
    public TextView mtitleView_UP;

    /**
     * Stores the item and its list position, then reloads the background, and returns this so
     * calls can be chained. The item must not be null, since useBgImage calls getImage on it.
     */
    public RecommendCardView_UP bindData(KidsModel_Up item_up, int pos) {
        mItem_up = item_up;
        position = pos;
        bindBackground();
        return this;
    }

    /**
     * init inflates the layout and assigns mBackView_UP, so the image listener can only be
     * attached after it; the null check covers a layout without that view.
     */
    public RecommendCardView_UP(Context context) {
        super(context);
        init(context);

        if (mBackView_UP != null)
            mBackView_UP.setOnImageChangedListener(mImageChangedListener);
    }

    private void bindAnimations() {
        mAnimatorSet = new AnimatorSet();
    }

    /**
     * Hides the view when there is no image or URL. Otherwise it shows the view and, if a position
     * is given, measures pos.y up from the bottom: height 300, y 100 and offset 20 give topMargin
     * 180. The layout params must be MarginLayoutParams.
     */
    private void bindImageLayer(Image img, ImageView iv) {
        if (img == null || TextUtils.isEmpty(img.url)) {
            if (iv == null) {
                Log.d(TAG, "why here");
            }
            iv.setVisibility(GONE);
        } else {
            iv.setVisibility(VISIBLE);
            if (img.pos != null) {
                ViewGroup.MarginLayoutParams mp = (MarginLayoutParams) iv.getLayoutParams();
                mp.leftMargin = img.pos.x;
                mp.topMargin = getHeight() - img.pos.y - ANIMATION_OFFSET_Y;
                iv.setLayoutParams(mp);
            }
        }
    }

    /**
     * Pixel offset read in initDimens and subtracted when bindImageLayer computes a top margin.
     */
    public static int ANIMATION_OFFSET_Y;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection drives the animation: selecting plays the set forward, and deselecting plays
        // its children back.
        if (selected)
            startAnimation();
        else
            reverseAnimation();
    }

    private void startAnimation() {
        // The first call builds the set; later calls cancel any run in progress so that start
        // begins again.
        if (mAnimatorSet == null)
            bindAnimations();
        else
            mAnimatorSet.cancel();
        mAnimatorSet.start();

    }

    private void reverseAnimation() {
        // Nothing to reverse if the view has never been selected.
        if (mAnimatorSet == null) {
            return;
        }
        mAnimatorSet.cancel();
        // Each child must be a ValueAnimator, since each is cast before being reversed on its own.
        List<Animator> childAnimators = mAnimatorSet.getChildAnimations();
        for (Animator an : childAnimators) {
            ValueAnimator va = (ValueAnimator) an;
            va.reverse();
        }
    }

    /**
     * Maps a numeric code to a new interpolator. Code 4, and any value other than 0, 1, 2, 3 or 5,
     * keeps AnimatorModel.DEFAULT_INTERPOLATOR.
     */
    private Interpolator getInterpolator(int val) {
        Interpolator r = AnimatorModel.DEFAULT_INTERPOLATOR;
        switch (val) {
            case 0:
                r = new AccelerateDecelerateInterpolator();
                break;
            case 1:
                r = new AccelerateInterpolator();
                break;
            case 2:
                r = new DecelerateInterpolator();
                break;
            case 3:
                r = new LinearInterpolator();
                break;
            case 5:
                r = new BounceInterpolator();
                break;
        }
        return r;
    }

    /**
     * Scale wins when a spec sets both scale and translate, and an empty list comes back when it
     * sets neither. The model's toAnimators builds the returned list from the duration, delay,
     * interpolator and scale or delta values copied from the spec.
     */
    private List<ValueAnimator> getAnimators(Image.Ani ani, View v) {
        List<ValueAnimator> res = new ArrayList<ValueAnimator>();
        if (ani.scale != null) {
            ScaleAnimatorModel sm = new ScaleAnimatorModel(v);
            sm.setInterpolator(getInterpolator(ani.scale.interpolator));
            sm.setDuration(ani.scale.duration);
            sm.setStartDelay(ani.scale.startDelay);
            sm.setPivotX(ani.scale.pivotX);
            sm.setPivotY(ani.scale.pivotY);
            sm.setScale(ani.scale.scale_size);
            res = sm.toAnimators();
        } else if (ani.translate != null) {
            TranslateAnimatorModel tm = new TranslateAnimatorModel(v);
            tm.setInterpolator(getInterpolator(ani.translate.interpolator));
            tm.setDuration(ani.translate.duration);
            tm.setStartDelay(ani.translate.startDelay);
            tm.setXDelta(ani.translate.x_delta);
            tm.setYDelta(ani.translate.y_delta);
            res = tm.toAnimators();
        }
        return res;
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    private void bindBackground() {
        useBgImage();
    }

    private boolean useBgImage() {
        // A null or empty image loads icon_default, and codes 0 to 6 all load the live drawable.
        // Any other non-empty value leaves the image view untouched, and the method returns true
        // in every case.
        if (mItem_up.getImage() != null && !mItem_up.getImage().isEmpty()) {

            if ("0".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("1".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("2".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("3".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("4".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("5".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            } else if ("6".equals(mItem_up.getImage())) {
                Picasso.with(getContext()).load(R.drawable.live).into(mBackView_UP);
            }
        } else {
            Picasso.with(getContext()).load(R.drawable.icon_default).into(mBackView_UP);
        }
        return true;
    }

    protected void init(Context context) {
        initDimens();
        setClipChildren(true);
        // Inflates film_base_item_up into this view, so the findViewById calls below resolve
        // inside it.
        View.inflate(context, base_res_id_up, this);
        mBackView_UP = (CenterIconImage) findViewById(R.id.back_ground_imageview_up);
        mtitleView_UP = (TextView) findViewById(R.id.film_base_title_up);

        // Scales MyApp's item size: width times 1.6 and height times 1.3/1.6, truncated, so 200 by
        // 300 gives 320 by 243. The background view must exist in the layout or setLayoutParams
        // throws.
        RelativeLayout.LayoutParams lp = new LayoutParams((int) (MyApp.ITEM_V_WIDTH * 1.6), (int) (MyApp.ITEM_V_HEIGHT * 1.3/1.6));

        mBackView_UP.setLayoutParams(lp);

        // A listener from the shared factory takes precedence. When the factory returns null, as
        // the default one does, the built-in navigation listener is used. The choice is made once
        // per view, at construction.
        View.OnClickListener cardClickListener = RecommendCardViewClickListenerFactory.getInstance().getRecommendCardViewClickListener();
        if (cardClickListener == null) cardClickListener = clickListener;

        setOnClickListener(cardClickListener);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    private void initDimens() {
        // The body runs only while the -1 sentinel is in place, that is for the first instance. It
        // derives from MyApp.ITEM_V_WIDTH at that moment, so 200 gives 260 for both width and
        // height. Later changes to MyApp are not picked up.
        if (ITEM_V_WIDTH == -1) {
            ITEM_V_WIDTH = (int) (MyApp.ITEM_V_WIDTH*1.3);
            ITEM_V_HEIGHT = ITEM_V_WIDTH;
            ANIMATION_OFFSET_Y = getResources().getDimensionPixelSize(R.dimen.animation_offset_y);
        }
    }

}
