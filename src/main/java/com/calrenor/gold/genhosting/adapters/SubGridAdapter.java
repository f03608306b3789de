/*
 * Shows the live player's channel tiles by inflating item_sub_grid and filling it through
 * SubListAdapter's shared bindChannel, so the grid and the list differ only in layout and in the
 * colour of unmarked items.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.models.ChannelModel;

import java.util.List;

/**
 * Channel tiles of the live player's six-column grid; the playing channel is marked.
 */
public class SubGridAdapter extends SubListAdapter {
    public SubGridAdapter(Context context, List<ChannelModel> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_grid, parent, false);
        bindChannel(context, convertView, datas.get(position));
        // The background is set on every bind, not only on inflate, because a recycled tile may
        // still carry live_selected from the channel it showed before; selected_pos starts at -1,
        // so no tile is marked until selectItem is called.
        convertView.setBackgroundResource(position == selected_pos ? R.color.live_selected : R.color.live_tile);
        return convertView;
    }
}
