/*
 * Shows one movie or series tile: bindData sets the name and poster and returns this for chaining.
 * A click stores the item in MyApp.sel_model and starts the next screen with the item's fields as
 * extras. MyApp.is_vod is checked first, so it wins if both flags are set; with neither set, the
 * click only stores the model.
 */
package com.calrenor.gold.genhosting.compoments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.activites.SeriesCatActivity;
import com.calrenor.gold.genhosting.activites.VodDetailActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.squareup.picasso.Picasso;

/**
 * Tile of the movie and series grids: the poster and the name. A click opens the movie's detail
 * while MyApp.is_vod, or the series' seasons while MyApp.is_series.
 */
public class RecommendCardView extends RelativeLayout implements View.OnClickListener {
    ImageView poster_img;
    TextView name_txt;
    ChannelModel mItem;
    int position;

    public RecommendCardView(Context context) {
        super(context);
        View.inflate(context, R.layout.recommend_card, this);
        poster_img = (ImageView) findViewById(R.id.card_poster);
        name_txt = (TextView) findViewById(R.id.card_name);
        setOnClickListener(this);
    }

    public RecommendCardView bindData(ChannelModel item, int pos) {
        mItem = item;
        position = pos;
        name_txt.setText(item.getName());
        // If Picasso's load call throws, the default icon is set directly; otherwise Picasso shows
        // it while loading and on failure.
        try {
            Picasso.with(getContext()).load(item.getStream_icon()).placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default).into(poster_img);
        } catch (Exception e) {
            poster_img.setImageResource(R.drawable.icon_default);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Set before either screen starts, so the next activity can read the picked item from
        // MyApp.
        MyApp.sel_model = mItem;
        if (MyApp.is_vod) {
            // This path also finishes the host activity, which needs the view's context to be an
            // Activity.
            Intent intent = new Intent(getContext(), VodDetailActivity.class);
            intent.putExtra("img_url", mItem.getStream_icon());
            intent.putExtra("stream_id", mItem.getStream_id());
            intent.putExtra("title", mItem.getName());
            intent.putExtra("type", mItem.getStream_type());
            intent.putExtra("cat_id", mItem.getCategory_id());
            getContext().startActivity(intent);
            ((Activity) getContext()).finish();
        } else if (MyApp.is_series) {
            // The receiving screen reads these keys: star, cast, genre and plot come from
            // getCustom_sid, getTv_archive, getDirect_source and getAdded.
            Intent intent = new Intent(getContext(), SeriesCatActivity.class);
            intent.putExtra("img_url", mItem.getStream_icon());
            intent.putExtra("series_id", mItem.getStream_id());
            intent.putExtra("title", mItem.getName());
            intent.putExtra("star", mItem.getCustom_sid());
            intent.putExtra("cast", mItem.getTv_archive());
            intent.putExtra("genre", mItem.getDirect_source());
            intent.putExtra("plot", mItem.getAdded());
            intent.putExtra("cat_id", mItem.getCategory_id());
            getContext().startActivity(intent);
        }
    }
}
