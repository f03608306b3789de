/*
 * Builds one vertically scrolling page of recommendation cards. onCreateView inflates the layout,
 * links its MetroCursorView to its MetroLayout and calls initViews, which adds a RecommendCardView
 * for each ChannelModel at that model's cell. Whether the "is_phone" preference has any value
 * picks the padding and the column gap. position survives through the saved state and decides
 * whether scrollToUp does anything.
 */
package com.calrenor.gold.genhosting.compoments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.utils.Utils;

import java.util.List;

public class MetroVerticalFragment extends Fragment implements ScrollViewListener {

    private final String TAG = "MetroVerticalFragment";

    public MetroLayout mMetroLayout;

    private static final String KEY_CONTENT = "Fragment:Content";
    private static final String POSITION_CONTENT = "Fragment:Position";

    private SmoothVertivalScrollView mVerticalScrollView;
    private List<ChannelModel> tab_item;
    private int position=0;

    public MetroVerticalFragment() {

    }

    /**
     * Also writes pos to MyApp.pos, which every new instance overwrites. tab_item is kept as a
     * field, not in the arguments bundle, and the instance is retained, so the field is still
     * there when the activity is made again after a configuration change.
     */
    public static MetroVerticalFragment newInstance(List<ChannelModel> tab_item, String other, int pos) {
        MetroVerticalFragment fragment = new MetroVerticalFragment();

        MyApp.pos =pos;
        fragment.tab_item = tab_item;
        fragment.position = pos;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved position replaces the one newInstance set.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(POSITION_CONTENT)) {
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
        View layout = inflater.inflate(R.layout.fragment_vertical, container, false);

        mMetroLayout = (MetroLayout) layout.findViewById(R.id.vert_metrolayout);

        // Only the presence of the key is tested: with no value the larger padding (50, 40, 40, 20
        // dp) is used, and with any value the smaller one.
        if(null == MyApp.instance.getPreference().get("is_phone")) {
            mMetroLayout.setPadding(Utils.dp2px(getActivity(), 50), Utils.dp2px(getActivity(), 40), Utils.dp2px(getActivity(), 40), Utils.dp2px(getActivity(), 20));
        }else{
            mMetroLayout.setPadding(Utils.dp2px(getActivity(), 30), Utils.dp2px(getActivity(), 10), Utils.dp2px(getActivity(), 20), Utils.dp2px(getActivity(), 10));
        }

        MetroCursorView metroCursorView = (MetroCursorView) layout.findViewById(R.id.vert_metrocursor);

        mMetroLayout.setMetroCursorView(metroCursorView);

        mVerticalScrollView = (SmoothVertivalScrollView) layout.findViewById(R.id.verticalScrollView);
        mVerticalScrollView.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.fading_edge));
        mVerticalScrollView.setSmoothScrollingEnabled(true);
        mVerticalScrollView.setFillViewport(true);
        mVerticalScrollView.setScrollViewListener(this);

        // Each fragment that creates its view overwrites this shared field, so it holds the list
        // of the latest page built.
        MyApp.cur_models=tab_item;
        initViews();

        return layout;
    }

    public View addView(View view, int start, int gap, int index) {

        return mMetroLayout.addVerticalItemView(view, start, gap, index);
    }

    /**
     * Needs tab_item, which only newInstance sets in this code. The list position i is passed as
     * the index, so the first-row rule in addVerticalItemView holds when the model at position n
     * has cell n.
     */
    public void initViews() {
        for(int i = 0; i < tab_item.size(); i++) {
            if(null == MyApp.instance.getPreference().get("is_phone")) {
                addView(new RecommendCardView(getActivity()).bindData(tab_item.get(i),i), tab_item.get(i).getCell(), Utils.dp2px(getActivity(), 40), i);
            }else {
                addView(new RecommendCardView(getActivity()).bindData(tab_item.get(i), i), tab_item.get(i).getCell(), Utils.dp2px(getActivity(), 20), i);

            }
        }

        // requestFocus() passes FOCUS_DOWN; if focus goes to the children, MetroLayout scans them
        // from the first, since no item has had focus yet.
        mMetroLayout.requestFocus();
    }

    public void focusMoveToTop() {
        mMetroLayout.focusMoveToTop();
    }

    public void focusMoveToBottom() {
        mMetroLayout.focusMoveToBottom();
    }

    /**
     * Does nothing for position 0. With isResume it first jumps to the layout's bottom edge and
     * 200 ms later animates back to the top, so the scroll is visible; otherwise it only animates.
     */
    public void scrollToUp(boolean isResume) {
        if(position!=0) {
            if (isResume) {
                mVerticalScrollView.scrollTo(0, mMetroLayout.getBottom());
                mVerticalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVerticalScrollView.smoothScrollTo(0, 0);
                    }
                }, 200);
            } else {
                mVerticalScrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Unlike scrollToUp there is no position check. With isResume it jumps to the top, then
     * animates to the layout's bottom edge after 200 ms.
     */
    public void scrollToDown(boolean isResume) {
        if (isResume) {
            mVerticalScrollView.scrollTo(0, 0);
            mVerticalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVerticalScrollView.smoothScrollTo(0, mMetroLayout.getBottom());
                }
            }, 200);
        } else {
            mVerticalScrollView.smoothScrollTo(0, mMetroLayout.getBottom());
        }
    }

    @Override
    public void onScrollChanged(SmoothVertivalScrollView scrollView, int x, int y, int oldx, int oldy) {
        
    }
}
