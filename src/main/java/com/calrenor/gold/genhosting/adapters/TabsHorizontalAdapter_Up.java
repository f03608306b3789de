/*
 * Keeps a TabHost and a ViewPager in step by acting as the pager's adapter and as the listener for
 * both widgets. It registers all three roles in the constructor. Each added tab appends a category
 * model and gets a placeholder content view. Pages are fragments built lazily per position and
 * kept in a map that the shown code only adds to, and the adapter attaches them to the fragment
 * manager and pager itself. A tab click drives the pager while a flag is set, so onPageSelected
 * can tell tab-driven changes from swipes and pick scroll or focus moves.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.compoments.MetroHorizontalFragment_UP;
import com.calrenor.gold.genhosting.compoments.TextViewWithTTF;
import com.calrenor.gold.genhosting.models.CategoryModel_Up;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabsHorizontalAdapter_Up extends FragmentStatePagerAdapter implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    /**
     * One model per tab, so list index, tab index and pager position line up; getCount and getItem
     * read it.
     */
    private final List<CategoryModel_Up> datas_up = new ArrayList<>();
    private final Context mContext_UP;
    private final TabHost mTabHost_Up;
    private final ViewPager mViewPagerUp;
    /**
     * True only while onTabChanged is inside setCurrentItem, so onPageSelected takes the scroll
     * branch instead of the focus branch.
     */
    private boolean mTabChanging;
    /**
     * Position selected before the current one; onPageSelected compares against it to find the
     * direction of travel.
     */
    private int mPrePagerPosition = 0;
    /**
     * Fragment per position, filled only by getItem; onPageSelected acts only when both old and
     * new positions are present.
     */
    HashMap<Integer, Fragment> fragments = new HashMap<>();

    private final FragmentManager fm;

    public TabsHorizontalAdapter_Up(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        fm = activity.getSupportFragmentManager();
        mContext_UP = activity;
        mTabHost_Up = tabHost;
        mViewPagerUp = pager;
        mTabHost_Up.setOnTabChangedListener(this);
        // The adapter is set while it has no tabs, so getCount is 0 until addTab calls
        // notifyDataSetChanged.
        mViewPagerUp.setAdapter(this);
        mViewPagerUp.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, CategoryModel_Up categoryModelUp) {
        // TabHost needs content for each tab, but pages are shown by the pager, so each tab gets
        // an empty view.
        tabSpec.setContent(new DummyTabFactory(mContext_UP));
        datas_up.add(categoryModelUp);
        mTabHost_Up.addTab(tabSpec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas_up.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the fragment without a container id under its simple class name, so every page
        // shares one tag. Pending transactions run at once so the fragment's view can exist before
        // it is put into the pager container.
        Fragment f = getItem(position);

        if (!f.isAdded()) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(f, f.getClass().getSimpleName());
            trans.commit();
            fm.executePendingTransactions();
        }

        // A view that already has a parent is skipped, because adding it again would throw.
        if (f.getView() != null && f.getView().getParent() == null) {
            container.addView(f.getView());
        }

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Fragment getItem(int position)
    {
        // Example: on the first request for position 2, a page is built from datas_up.get(2)'s
        // kids models and cached, and later calls return the same instance.
        Fragment frag = fragments.get(position);
        if (frag == null)
        {
            frag = MetroHorizontalFragment_UP.newInstance(datas_up.get(position).getKidsModels_Up(), position);
            fragments.put(position, frag);
        }
        return frag;
    }

    @Override
    public void onTabChanged(String tabId)
    {
        // Reads the index from TabHost instead of using tabId.
        int position = mTabHost_Up.getCurrentTab();
        mTabChanging = true;
        mViewPagerUp.setCurrentItem(position);
        mTabChanging = false;
        // Restyles the tab titles for the new index.
        switchTabView(position);
    }

    private void switchTabView(int position) {
        switchTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Block focus on the tab widget while switching the current tab,
        // so TabHost does not move focus onto it
        TabWidget widget = mTabHost_Up.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost_Up.setCurrentTab(position);
        // Restores the widget's own focus setting once the current tab is set.
        widget.setDescendantFocusability(oldFocusability);

        // Selected before the pager's first layout, the pages are not made yet: the pager makes
        // them at their start when it lays out, so there is nothing to focus or scroll.
        if (!fragments.containsKey(position) || !fragments.containsKey(mPrePagerPosition))
        {
        }
        else if (!mTabChanging)
        {
            // Swipe path: going from 2 to 1 calls focusMoveToRight on page 1, and going from 1 to
            // 2 calls focusMoveToLeft on page 2. The same position does nothing.
            if (position < mPrePagerPosition)
            {
                ((MetroHorizontalFragment_UP) fragments.get(position)).focusMoveToRight();
            } else if (position > mPrePagerPosition)
            {
                ((MetroHorizontalFragment_UP) fragments.get(position)).focusMoveToLeft();
            }
        }
        else
        {
            // Tab path: both the new and the old page are scrolled, with the direction chosen by
            // whether the new position is lower or higher.
            if (position < mPrePagerPosition)
            {
                ((MetroHorizontalFragment_UP) fragments.get(position)).scrollToLeft(true);
                ((MetroHorizontalFragment_UP) fragments.get(mPrePagerPosition)).scrollToLeft(false);
            }
            else if (position > mPrePagerPosition)
            {
                ((MetroHorizontalFragment_UP) fragments.get(position)).scrollToLeft(false);
                ((MetroHorizontalFragment_UP) fragments.get(mPrePagerPosition)).scrollToRight(false);
            }
        }
        // Updated in every branch, including the one with nothing to do, so the next selection
        // compares against this one.
        mPrePagerPosition = position;
    }

    /**
     * Each tab indicator must hold a TextViewWithTTF with id tv_tab_indicator, or the cast or
     * lookup fails. The chosen tab gets Color.WHITE and the others get the R.color.white resource,
     * both at size 15.
     */
    public void switchTab(int tabIndex) {
        TabWidget widget = mTabHost_Up.getTabWidget();
        for (int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildTabViewAt(i);

            if (i == tabIndex) {
                TextViewWithTTF tabTitle = (TextViewWithTTF) v.findViewById(R.id.tv_tab_indicator);
                tabTitle.setTextColor(Color.WHITE);
                tabTitle.setTextSize(15f);
            } else {
                TextViewWithTTF tabTitle = (TextViewWithTTF) v.findViewById(R.id.tv_tab_indicator);
                tabTitle.setTextColor(tabTitle.getResources().getColor(R.color.white));
                tabTitle.setTextSize(15f);
            }
        }
    }

    /**
     * Produces the zero-size placeholder view that addTab gives each tab as its content.
     */
    class DummyTabFactory implements TabHost.TabContentFactory
    {
        private final Context mContext_UP;

        public DummyTabFactory(Context context)
        {
            mContext_UP = context;
        }

        @Override
        public View createTabContent(String tag)
        {
            View v = new View(mContext_UP);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }
}
