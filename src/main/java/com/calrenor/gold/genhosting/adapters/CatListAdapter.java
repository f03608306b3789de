/*
 * Reuses MainListAdapter's data and selected_pos but draws its own layout, marking the chosen item
 * through the view's selected state rather than a background colour.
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
 * Category names for the horizontal category bar; the item given to selectItem is highlighted.
 */
public class CatListAdapter extends MainListAdapter {
    public CatListAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cat_list, parent, false);
        }
        TextView name_txt = (TextView) convertView.findViewById(R.id.cat_name);
        name_txt.setText(datas.get(position));
        // Set on every bind, since a recycled view would otherwise keep the mark of its last
        // position.
        convertView.setSelected(position == selected_pos);
        return convertView;
    }
}
