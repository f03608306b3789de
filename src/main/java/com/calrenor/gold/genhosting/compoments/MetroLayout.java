/*
 * Places item views in a grid of fixed-size cells inside a FrameLayout, positioning each by its
 * left and top margins rather than by measuring. addVerticalItemView sizes each item from static
 * dimensions that init sets, and uses rowdata to carry each row's top from its cell-0 item to the
 * later cells of that row. Items report focus changes back here. With a MetroCursorView set, the
 * cursor is pointed at the item or at its mapped mirror; without one, the item is brought to the
 * front and scaled up. lastFocusedView and the edge views recorded while adding serve the
 * focus-restoring and focusMoveTo methods.
 */
package com.calrenor.gold.genhosting.compoments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetroLayout extends FrameLayout implements View.OnFocusChangeListener {

    static int DIVIDE_SIZE = 30;

    /**
     * Static, so each constructor call resets the item size for every instance; the value is -1
     * until init first runs.
     */
    private static int ITEM_V_WIDTH = -1;
    private static int ITEM_V_HEIGHT = -1;

    private static int mirror_ref_height = -1;

    public class Item {
        public int mType;
        public int mRow;

        public Item(int type, int row) {
            mType = type;
            mRow = row;
        }
    }

    // Top margin of the row that follows each row started by a cell-0 item
    List<Integer> rowdata = new ArrayList<>();

    Context mContext;

    public MetroLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MetroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * On the is_Device branch the width is MyApp's width scaled by 1.3 and is reused as the
     * height, so 200 gives a 260 by 260 square; otherwise MyApp's width and height are used
     * unchanged.
     */
    private void init() {
        if((MyApp.is_Device)) {
            DIVIDE_SIZE = getResources().getDimensionPixelSize(R.dimen.ITEM_DIVIDE_SIZE);
            ITEM_V_WIDTH = (int) (MyApp.ITEM_V_WIDTH* 1.3);
            ITEM_V_HEIGHT =  ITEM_V_WIDTH;
            mirror_ref_height = getResources().getDimensionPixelSize(R.dimen.mirror_ref_height);
        }else if(!(MyApp.is_Device)) {
            DIVIDE_SIZE = getResources().getDimensionPixelSize(R.dimen.ITEM_DIVIDE_SIZE);
            ITEM_V_WIDTH = MyApp.ITEM_V_WIDTH;
            ITEM_V_HEIGHT = MyApp.ITEM_V_HEIGHT;
            mirror_ref_height = getResources().getDimensionPixelSize(R.dimen.mirror_ref_height);
        }
        mDensityScale = 1.0f;

        // Clipping is off so that an item scaled to 1.1 in onFocusChange can draw past its own
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    List<WeakReference<View>> mViewList = new ArrayList<>();

    /**
     * Read by onFocusChange: when a view has an entry, the cursor is pointed at its mirror instead
     * of at the view itself.
     */
    HashMap<View, WeakReference<MirrorItemView>> mViewMirrorMap = new HashMap<>();

    /**
     * Top, left and bottom hold the first view added, and right holds the latest cell-0 view. They
     * are null until addVerticalItemView sets them, and the focusMoveTo methods call requestFocus
     * on them without a check.
     */
    View mTopView;
    View mLeftView;
    View mBottomView;
    View mRightView;

    /**
     * Returns the view placed at column cell 0 to 6, or null for any other cell, without adding
     * it. Cell 0 starts a row at the last rowdata entry and pushes the next row's top, which is
     * that entry plus the scaled height plus 40. Cells 1 to 6 take the second-to-last entry, which
     * is the top of the row the latest cell-0 item opened. With height 200: the first cell-0 item
     * gets -10 and rowdata becomes [240]; the next gets 240 and rowdata becomes [240, 480]; a
     * cell-2 item after it gets 240.
     */
    public View addVerticalItemView(View view, int cell, int gap, int index) {

        if (mTopView == null) {
            mTopView = view;
        }

        if (mLeftView == null) {
            mLeftView = view;
        }

        if (mBottomView == null) {
            mBottomView = view;
        }

        if (cell == 0) {
            mRightView = view;
        }

        // This runs before the cell is checked, so a view the default case rejects is still
        // focusable, listened to and kept in mViewList, and it may become an edge view.
        view.setFocusable(true);

        view.setOnFocusChangeListener(this);
        mViewList.add(new WeakReference<View>(view));

        LayoutParams params = new LayoutParams((int) (ITEM_V_WIDTH * mDensityScale),
                (int) (ITEM_V_HEIGHT * mDensityScale));

        switch (cell) {
            case 0:
                // No cell-0 item has been added yet, so -10 lifts the first row 10 pixels above
                // the top padding.
                if(rowdata.size()==0) {
                    params.topMargin = -10;

                }else{
                    params.topMargin = rowdata.get(rowdata.size()-1);
                }
                view.setTag(R.integer.tag_view_postion,0);
                addView(view, params);
                if(rowdata.size()>0){
                    rowdata.add(rowdata.get(rowdata.size()-1)+(int) ((ITEM_V_HEIGHT)*mDensityScale+40));
                }else if(rowdata.size()==0){
                    rowdata.add((int) ((ITEM_V_HEIGHT)*mDensityScale+40));
                }else {
                    rowdata.add((int) ((ITEM_V_HEIGHT)*mDensityScale+40));
                }
                break;
            case 1:
                    view.setTag(R.integer.tag_view_postion,1);
                    // gap is added between columns. With width 260 and gap 40, cell 1 sits
                    // at 300, cell 2 at 600 and cell 3 at 900.
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale+ gap);
                // With one row recorded, the first-row margin applies only when index equals cell;
                // any other index reads rowdata.get(-1), which throws IndexOutOfBoundsException.
                if((rowdata.size()==0) ||((rowdata.size()==1)&&(index==1))){
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            case 2:
                    view.setTag(R.integer.tag_view_postion,2);
                    // The cast truncates the column step before it is multiplied by the column
                    // number.
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale + gap ) *2 ;
                if((rowdata.size()==0)||((rowdata.size()==1)&&(index==2))) {
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            case 3:
                view.setTag(R.integer.tag_view_postion,3);
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale +  gap ) *3;
                if((rowdata.size()==0)||((rowdata.size()==1)&&(index==3))) {
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            case 4:
                view.setTag(R.integer.tag_view_postion,4);
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale +  gap )*4;
                if((rowdata.size()==0)||((rowdata.size()==1)&&(index==4))) {
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            case 5:
                view.setTag(R.integer.tag_view_postion,5);
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale + gap)* 5;
                if((rowdata.size()==0)||((rowdata.size()==1)&&(index==5))) {
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            case 6:
                view.setTag(R.integer.tag_view_postion,6);
                    params.leftMargin = (int) (ITEM_V_WIDTH * mDensityScale + gap) * 6 ;
                if((rowdata.size()==0)||((rowdata.size()==1)&&(index==6))) {
                    params.topMargin = -10;
                }else {
                    params.topMargin = rowdata.get(rowdata.size() - 2);
                }
                    addView(view, params);
                break;
            default:
                view = null;
                break;
        }

        return view;
    }

    /**
     * Restores focus to the last focused item first. Failing that, it scans the children.
     * Directions that carry the FOCUS_FORWARD bit, such as FOCUS_DOWN (130) and FOCUS_RIGHT (66),
     * go from the first child to the last; FOCUS_UP, FOCUS_LEFT and FOCUS_BACKWARD go from the
     * last to the first. Child order changes whenever onFocusChange calls bringChildToFront.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

        if (lastFocusedView != null) {
            if (lastFocusedView.requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }

        int index, increment, end, count = getChildCount();
        if ((direction & FOCUS_FORWARD) != 0) {
            index = 0;
            increment = 1;
            end = count;
        } else {
            index = count - 1;
            increment = -1;
            end = -1;
        }
        for (int i = index; i != end; i += increment) {
            View child = getChildAt(i);
            if (child.requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set each time an item gains focus and never cleared, so it still names that item after focus
     * leaves the layout.
     */
    private View lastFocusedView;

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    float mDensityScale = 1.0f;

    /**
     * Ending the running animator first snaps it to its final values, so it cannot keep writing
     * scale onto a view after the reset below.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (mScaleAnimator != null) {
            mScaleAnimator.end();
        }

        if (mMetroCursorView != null) {

            if (hasFocus) {
                if (mViewMirrorMap.get(v) != null) {
                    mMetroCursorView.setFocusView(mViewMirrorMap.get(v).get());
                } else {
                    mMetroCursorView.setFocusView(v);
                    v.invalidate();
                }

                v.setTag(R.integer.tag_view_focused_host_view, mMetroCursorView);

                lastFocusedView = v;
            } else {

                if (mViewMirrorMap.get(v) != null) {
                    mMetroCursorView.setUnFocusView(mViewMirrorMap.get(v).get());
                } else {
                    mMetroCursorView.setUnFocusView(v);
                }

            }

        } else {
            if (hasFocus) {

                lastFocusedView = v;

                // Moved to the end of the child list, the item draws over its neighbours while
                // enlarged.
                bringChildToFront(v);
                invalidate();

                // Both axes go from 1 to 1.1 over 200 ms in one set, which is kept so the next
                // focus change can end it.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v, "ScaleX", new float[] { 1, 1.1f }).setDuration(200);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v, "ScaleY", new float[] { 1, 1.1f }).setDuration(200);

                mScaleAnimator = new AnimatorSet();
                mScaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
                mScaleAnimator.start();

            } else {
                v.setScaleX(1f);
                v.setScaleY(1f);
            }
        }
    }

    AnimatorSet mScaleAnimator;

    MetroCursorView mMetroCursorView;

    public void setMetroCursorView(MetroCursorView cursor) {
        mMetroCursorView = cursor;
    }

    /**
     * Only unmodified D-pad keys, and Tab with no modifier or with Shift, set a direction; other
     * keys leave it at 0. Super dispatch runs in every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int direction = 0;
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (event.hasNoModifiers()) {
                        direction = View.FOCUS_DOWN;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.hasNoModifiers()) {
                        direction = View.FOCUS_LEFT;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.hasNoModifiers()) {
                        direction = View.FOCUS_RIGHT;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (event.hasNoModifiers()) {
                        direction = View.FOCUS_UP;
                    }
                    break;
                case KeyEvent.KEYCODE_TAB:
                    if (event.hasNoModifiers()) {
                        direction = View.FOCUS_FORWARD;
                    } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                        direction = View.FOCUS_BACKWARD;
                    }
                    break;
                default:
                    break;
            }

            // Show the indicator when vertical focus movement reaches an edge
            if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
                View v = findFocus();
                if (v != null) {
                    // The search runs before super moves focus, so null means the focused item has
                    // no neighbour in that direction.
                    View nextFocus = v.focusSearch(direction);

                    if (nextFocus == null && mMetroCursorView != null) {
                        // Only a layout with a cursor view shows the indicator. The key event is
                        // still passed to super below.
                        mMetroCursorView.showIndicator();
                    }
                }

            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Before any view is added, and for focusMoveToRight before any cell-0 view, the target is
     * null and this throws NullPointerException.
     */
    public void focusMoveToLeft() {
        mLeftView.requestFocus();
    }

    public void focusMoveToRight() {
        mRightView.requestFocus();
    }

    public void focusMoveToTop() {
        mTopView.requestFocus();
    }

    public void focusMoveToBottom() {
        mBottomView.requestFocus();
    }

    /**
     * Both fallbacks, mLeftView here and mTopView below, hold the first view added.
     */
    public void horizMoveToPreFocused() {
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
        } else {
            mLeftView.requestFocus();
        }
    }

    public void vertMoveToPreFocused() {
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
        } else {
            mTopView.requestFocus();
        }
    }
}
