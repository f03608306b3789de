/*
 * Each row is rebuilt from the EventModel at its position, with both times printed as HH:mm in the
 * device's time zone.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.models.EventModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Programmes as "start - stop  title" rows; the chosen one is drawn highlighted. */
public class EpgListAdapter extends SelectableListAdapter<EventModel> {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    public EpgListAdapter(Context context, List<EventModel> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_guide_event, parent, false);
        EventModel model = datas.get(position);
        TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        // Start and stop go to Date as epoch milliseconds: 3600000 prints as 01:00 in a UTC zone.
        txt_time.setText(sdf.format(new Date(model.getStart_time())) + " - " + sdf.format(new Date(model.getStop_time())));
        txt_name.setText(model.getTitle());
        // Both branches set the background, so a recycled row never keeps the highlight of the row
        // it showed before.
        convertView.setBackgroundResource(position == selected_pos ? R.color.guide_selected : R.color.trans_parent);
        return convertView;
    }
}
