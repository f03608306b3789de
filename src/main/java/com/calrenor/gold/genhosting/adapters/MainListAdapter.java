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
 * Category names of the live player; the selected category is marked.
 */
public class MainListAdapter extends BaseAdapter {
    Context context;
    List<String> datas;
    int selected_pos = -1;

    public MainListAdapter(Context context, List<String> datas) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        txt_name.setText(datas.get(position));
        convertView.setBackgroundResource(position == selected_pos ? R.color.live_selected : R.color.trans_parent);
        return convertView;
    }
}
