/*
 * Names are the list items themselves, and selected_pos comes from SelectableListAdapter;
 * DateListAdapter inherits this view unchanged, while CatListAdapter overrides it.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;

import java.util.List;

/**
 * Category names of the live player; the selected category is marked.
 */
public class MainListAdapter extends SelectableListAdapter<String> {
    public MainListAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        txt_name.setText(datas.get(position));
        // The background is reset on every bind, so recycled rows drop an old highlight.
        convertView.setBackgroundResource(position == selected_pos ? R.color.live_selected : R.color.trans_parent);
        return convertView;
    }
}
