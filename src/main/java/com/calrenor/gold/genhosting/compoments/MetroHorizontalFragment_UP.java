/*
 * A support-library Fragment that lays out one RecommendCardView_UP card per KidsModel_Up item
 * inside a MetroLayout held in a horizontal scroll view, and gives its host focus and scroll
 * helpers. newInstance stores the items in the arguments and sets position; onCreate reads the
 * items back and restores position from saved state. onCreateView inflates the layout, joins the
 * cursor view to the MetroLayout, sets up the scroll view and then calls initViews to add the
 * cards. The focus and scroll methods use mMetroLayout and mHorizontalScrollView, which are only
 * set in onCreateView, so they need the fragment's view to exist first.
 */
package com.calrenor.gold.genhosting.compoments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.models.KidsModel_Up;
import com.calrenor.gold.genhosting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MetroHorizontalFragment_UP extends Fragment{
    private final String TAG = "MetroFragment_UP";

    private static final String KEY_CONTENT = "Fragment:Content";
    private static final String POSITION_CONTENT = "Fragment:Position";
    private int position = 0;
    private String tab_id_UP;

    private List<KidsModel_Up> tab_item_UP;

    /**
     * The item list is kept in the arguments, so a fragment that the system makes again after a
     * restart has it too. The position is written to saved state.
     */
    public static MetroHorizontalFragment_UP newInstance(List<KidsModel_Up> items, int position) {
        MetroHorizontalFragment_UP fragment = new MetroHorizontalFragment_UP();
        Bundle args = new Bundle();
        // Copied into an ArrayList because a Bundle needs a Serializable; each KidsModel_Up must
        // itself be serializable for the arguments to be saved.
        args.putSerializable(KEY_CONTENT, new ArrayList<>(items));
        fragment.setArguments(args);
        // Set on the field, not in the arguments, so after recreation the value comes only from
        // onSaveInstanceState.
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments from newInstance; a fragment built any other way has none here.
        tab_item_UP = (List<KidsModel_Up>) getArguments().getSerializable(KEY_CONTENT);
        if (savedInstanceState != null && savedInstanceState.containsKey(POSITION_CONTENT)) {
            position = savedInstanceState.getInt(POSITION_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION_CONTENT, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView =" + this);

        View layoutView = inflater.inflate(R.layout.fragment_horizontal_up, container, false);

        mMetroLayout = (MetroLayout)layoutView.findViewById(R.id.metrolayout_up);

        // 50 dp padding on left, top and right and 20 dp at the bottom, converted to pixels for
        // the current screen.
        mMetroLayout.setPadding(Utils.dp2px(getActivity(), 50),
                Utils.dp2px(getActivity(), 50),
                Utils.dp2px(getActivity(), 50),
                Utils.dp2px(getActivity(), 20));
        MetroCursorView metroCursorView = (MetroCursorView)layoutView.findViewById(R.id.metrocursor_up);
        mMetroLayout.setMetroCursorView(metroCursorView);

        mHorizontalScrollView = (SmoothHorizontalScrollView)layoutView.findViewById(R.id.horizontalScrollView_up);
        mHorizontalScrollView.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.fading_edge));
        mHorizontalScrollView.setSmoothScrollingEnabled(true);
        // Stretches the content to at least the width of the scroll view when there are few cards.
        mHorizontalScrollView.setFillViewport(true);

        // initViews uses mMetroLayout, so it must run after the lookups above.
        initViews();
        return layoutView;
    }

    public View addView(View view, int cell, int gap, int index) {
        return mMetroLayout.addVerticalItemView(view, cell, gap, index);
    }
    SmoothHorizontalScrollView mHorizontalScrollView;
    public MetroLayout mMetroLayout;
    private View lastPositionView;



    public void initViews() {

        // The list index is bound into each card and also used as the layout index, so cards are
        // added in list order with a 20 dp gap and the item's own cell size.
        for (int i=0; i < tab_item_UP.size() ; i++) {

            addView(new RecommendCardView_UP(getActivity()).bindData(tab_item_UP.get(i), i), tab_item_UP.get(i).getCell(), Utils.dp2px(getActivity(), 20), i);
            Log.d("onCreate",tab_item_UP.get(i).getImage());
        }

        // Gives the layout focus once all cards are in, so key navigation starts inside it.
        mMetroLayout.requestFocus();
    }

    public View getLastPositionView() {
        return lastPositionView;
    }

    public void focusMoveToLeft() {
        mMetroLayout.focusMoveToLeft();
    }

    public void focusMoveToRight() {
        mMetroLayout.focusMoveToRight();
    }

    public void focusMoveToPreFocused() {
        mMetroLayout.horizMoveToPreFocused();
    }

    public void scrollToLeft(boolean isResume) {
        if(isResume) {
            // On resume, jumps to the far end at once and, 200 ms later, slides smoothly back to
            // the start, so the row visibly scrolls into place.
            mHorizontalScrollView.scrollTo(mMetroLayout.getRight(), 0);
            mHorizontalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHorizontalScrollView.smoothScrollTo(0, 0);
                }
            }, 200);
        } else {
            mHorizontalScrollView.smoothScrollTo(0, 0);
        }
    }

    public void scrollToRight(boolean isResume) {
        if(isResume) {
            // The mirror of scrollToLeft: jumps to the start, then after 200 ms slides to the
            // layout's right edge.
            mHorizontalScrollView.scrollTo(0, 0);
            mHorizontalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHorizontalScrollView.smoothScrollTo(mMetroLayout.getRight(), 0);
                }
            }, 200);
        } else {
            mHorizontalScrollView.smoothScrollTo(mMetroLayout.getRight(), 0);
        }
    }
}
