/*
 * Three linked lists drive the guide: a category picks the channel list from MyApp.fullModels at
 * the same index, a channel starts a short-EPG request, and an event shows its description.
 * sel_channel and events track what the right-hand side shows, and each showEpg call replaces
 * events with a fresh list that doubles as a token for its request. Focus changes and clicks call
 * the same helpers, so moving focus already loads a channel's guide and a click on that channel
 * then plays it.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.EpgListAdapter;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetAsyncTask;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.EventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Programme guide of the live channels: categories, their channels and the short EPG of the
 * channel in focus. Choosing the channel whose programmes are shown plays it in VlcPlayerActivity;
 * with MyApp.is_epg set, the player's Back comes back here.
 */
public class EPGActivityUpdated extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    ListView category_list, channel_list, epg_list;
    TextView txt_channel, txt_dec;
    List<ChannelModel> channels = new ArrayList<>();
    List<EventModel> events = new ArrayList<>();
    EpgListAdapter epgListAdapter;
    ChannelModel sel_channel;
    /**
     * Index of the category shown; onItemSelected uses it to skip a reload when focus lands on the
     * same category again.
     */
    int cat_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_updated);
        category_list = (ListView) findViewById(R.id.category_list);
        channel_list = (ListView) findViewById(R.id.channel_list);
        epg_list = (ListView) findViewById(R.id.epg_list);
        txt_channel = (TextView) findViewById(R.id.txt_channel);
        txt_dec = (TextView) findViewById(R.id.txt_dec);
        category_list.setAdapter(new ArrayAdapter<>(this, R.layout.item_guide_text, R.id.txt_name, MyApp.maindatas));
        category_list.setOnItemClickListener(this);
        category_list.setOnItemSelectedListener(this);
        channel_list.setOnItemClickListener(this);
        channel_list.setOnItemSelectedListener(this);
        epg_list.setOnItemClickListener(this);
        // Expects MyApp.fullModels to hold at least one category, since index 0 is read at once.
        showChannels(0);
    }

    private void showChannels(int position) {
        cat_pos = position;
        // Positions in MyApp.maindatas are used as indices here, so both lists must be in the same
        // order.
        channels = MyApp.fullModels.get(position).getChannels();
        List<String> names = new ArrayList<>();
        for (ChannelModel model : channels) names.add(model.getNum() + " " + model.getName());
        channel_list.setAdapter(new ArrayAdapter<>(this, R.layout.item_guide_text, R.id.txt_name, names));
        // The first channel's guide is loaded at once, which also makes it sel_channel.
        if (channels.size() > 0) showEpg(channels.get(0));
        else {
            // no channel: nothing of the one shown before stays, and its late answer is dropped
            sel_channel = null;
            events = new ArrayList<>();
            txt_channel.setText("");
            txt_dec.setText("");
            epg_list.setAdapter(null);
        }
    }

    private void showEpg(ChannelModel channel) {
        sel_channel = channel;
        txt_channel.setText(channel.getNum() + " " + channel.getName());
        txt_dec.setText("");
        final List<EventModel> list = new ArrayList<>();
        // A new list object on each call; the callback below compares it with events to tell
        // whether it is still current.
        events = list;
        epgListAdapter = new EpgListAdapter(this, list);
        epg_list.setAdapter(epgListAdapter);
        GetAsyncTask task = new GetAsyncTask(this, 1100);
        // Example: focus moves from channel A to B before A's answer arrives; A's list is no
        // longer events, so A's programmes never reach B's screen.
        task.onGetResultsData(new GetAsyncTask.OnGetResultsListener() {
            @Override
            public void onGetResultsData(Map data, int requestCode) {
                // an answer for a channel that is no longer shown is dropped
                if (list != events) return;
                list.addAll(EventModel.fromEpg(data));
                epgListAdapter.notifyDataSetChanged();
                // The first programme is highlighted and described by default; an empty answer
                // leaves the list blank with a notice.
                if (list.size() > 0) showEvent(0);
                else txt_dec.setText("No Information");
            }
        });
        task.execute(Constants.GetBaseURL(this) + "username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass)
                + "&action=get_short_epg&stream_id=" + channel.getStream_id());
    }

    private void showEvent(int position) {
        epgListAdapter.selectItem(position);
        txt_dec.setText(events.get(position).getDec());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == category_list) {
            showChannels(position);
        } else if (parent == epg_list) {
            showEvent(position);
        } else if (channels.get(position) != sel_channel) {
            showEpg(channels.get(position));
        } else {
            // The player reads the stream through this static field and MyApp.is_epg, so both are
            // set before it starts.
            VlcPlayerActivity.stream_id_from_epg = sel_channel.getStream_id();
            MyApp.is_epg = true;
            startActivity(new Intent(this, VlcPlayerActivity.class));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == category_list) {
            if (position != cat_pos) showChannels(position);
        } else if (channels.get(position) != sel_channel) showEpg(channels.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
