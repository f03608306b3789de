package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;

import java.util.List;

/**
 * Category names for the horizontal category bar; the item given to selectItem is highlighted.
 */
public class CatListAdapter extends BaseAdapter {
    Context context;
    List<String> datas;
    int selected_pos = -1;

    public CatListAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cat_list, parent, false);
        }
        TextView name_txt = (TextView) convertView.findViewById(R.id.cat_name);
        name_txt.setText(datas.get(position));
        convertView.setSelected(position == selected_pos);
        return convertView;
    }
}
