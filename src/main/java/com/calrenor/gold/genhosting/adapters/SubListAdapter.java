/*
 * Turns a list of channels into rows and reuses recycled row views when the list hands them back.
 * getView inflates item_sub_list only when no view is recycled, then fills it with bindChannel,
 * which SubGridAdapter also uses for its tiles. selectItem in the base class stores selected_pos
 * and redraws, and getView paints that one row live_selected.
 */
package com.calrenor.gold.genhosting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Channel rows (number, logo, name, favourite star) of the live player; the playing channel is
 * marked.
 */
public class SubListAdapter extends SelectableListAdapter<ChannelModel> {
    public SubListAdapter(Context context, List<ChannelModel> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_list, parent, false);
        bindChannel(context, convertView, datas.get(position));
        // Reset on every bind so a recycled row that was marked before goes back to trans_parent
        // when it shows another channel.
        convertView.setBackgroundResource(position == selected_pos ? R.color.live_selected : R.color.trans_parent);
        return convertView;
    }

    /**
     * Fills a channel row or tile: txt_num, txt_name, image_logo and image_star.
     */
    static void bindChannel(Context context, View view, ChannelModel model) {
        ((TextView) view.findViewById(R.id.txt_num)).setText(model.getNum());
        ((TextView) view.findViewById(R.id.txt_name)).setText(model.getName());
        ImageView image_logo = (ImageView) view.findViewById(R.id.image_logo);
        // Picasso shows icon while the logo loads and again if the load fails; the catch covers a
        // load call that throws, setting the same icon directly.
        try {
            Picasso.with(context).load(model.getStream_icon()).placeholder(R.drawable.icon).error(R.drawable.icon).into(image_logo);
        } catch (Exception e) {
            image_logo.setImageResource(R.drawable.icon);
        }
        // GONE rather than INVISIBLE, so a channel that is not a favourite gives up the star's
        // space in the row.
        view.findViewById(R.id.image_star).setVisibility(model.is_favorite() ? View.VISIBLE : View.GONE);
    }
}
