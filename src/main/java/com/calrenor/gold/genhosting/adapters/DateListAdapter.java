package com.calrenor.gold.genhosting.adapters;

import android.content.Context;

import java.util.List;

/** The days of a channel's guide, drawn like the live category list; the chosen day is marked. */
public class DateListAdapter extends MainListAdapter {
    public DateListAdapter(Context context, List<String> datas) {
        super(context, datas);
    }
}
