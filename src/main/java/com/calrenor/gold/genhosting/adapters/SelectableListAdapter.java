package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The common part of the list adapters: their rows' data and the one item that selectItem marks.
 */
public abstract class SelectableListAdapter<T> extends BaseAdapter {
    Context context;
    List<T> datas;
    int selected_pos = -1;

    SelectableListAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void selectItem(int position) {
        selected_pos = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
