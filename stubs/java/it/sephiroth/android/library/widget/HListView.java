// Replacement of the horizontal list view library's HListView (the library isn't served): a small
// horizontal list that shows every item of a ListAdapter in a row, scrolls to the selected item,
// and clicks an item on touch or, while the list has focus, on the centre/enter key.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private int mSelected;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    private void fill() {
        mRow.removeAllViews();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Builds a view for every item at once and never passes a view to reuse; the library's
            // HListView, like ListView, only creates views for the visible items and recycles them
            // while scrolling.
            final View child = mAdapter.getView(i, null, mRow);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(child);
        }
    }

    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= mRow.getChildCount()) return;
        mSelected = position;
        scrollTo(mRow.getChildAt(position).getLeft(), 0);
    }

    public void smoothScrollToPosition(int position) {
        if (position < 0 || position >= mRow.getChildCount()) return;
        smoothScrollTo(mRow.getChildAt(position).getLeft(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mSelected > 0) setSelection(mSelected - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mSelected < mRow.getChildCount() - 1) setSelection(mSelected + 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mSelected < mRow.getChildCount()) {
                    return performItemClick(mRow.getChildAt(mSelected), mSelected, mAdapter.getItemId(mSelected));
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
