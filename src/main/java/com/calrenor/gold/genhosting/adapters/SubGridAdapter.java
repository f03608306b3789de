package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.models.ChannelModel;

import java.util.List;

/**
 * Channel tiles of the live player's six-column grid; the playing channel is marked.
 */
public class SubGridAdapter extends BaseAdapter {
    Context context;
    List<ChannelModel> datas;
    int selected_pos = -1;

    public SubGridAdapter(Context context, List<ChannelModel> datas) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_grid, parent, false);
        SubListAdapter.bindChannel(context, convertView, datas.get(position));
        convertView.setBackgroundResource(position == selected_pos ? R.color.live_selected : R.color.live_tile);
        return convertView;
    }
}
