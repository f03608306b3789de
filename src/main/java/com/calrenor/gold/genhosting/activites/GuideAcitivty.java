/*
 * Categories come from MyApp.countModel, keeping those whose count is above zero, and channels are
 * filtered out of the first entry of MyApp.fullModels by category id and archive flag. A channel
 * click starts a get_simple_data_table request with this activity as its listener. The answer
 * becomes a FullEpgModel, left in MyApp.fullEpgModel before the detail screen opens. categories,
 * channels and sel_channel carry state between the click and the answer.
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
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetAsyncTask;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.CoountModel;
import com.calrenor.gold.genhosting.models.EventModel;
import com.calrenor.gold.genhosting.models.FullEpgModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Catch-up guide: the live categories that hold channels with archive, then their archive
 * channels; a chosen channel's full EPG is loaded and handed to GuideDetailActivity.
 */
public class GuideAcitivty extends AppCompatActivity implements AdapterView.OnItemClickListener,
        GetAsyncTask.OnGetResultsListener {
    ListView category_list, channel_list;
    /**
     * Parallel to the category names shown, so a list position indexes straight into it.
     */
    List<CoountModel> categories = new ArrayList<>();
    List<ChannelModel> channels = new ArrayList<>();
    ChannelModel sel_channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        category_list = (ListView) findViewById(R.id.category_list);
        channel_list = (ListView) findViewById(R.id.channel_list);
        List<String> names = new ArrayList<>();
        for (CoountModel model : MyApp.countModel) {
            if (model.getCount() > 0) {
                categories.add(model);
                // Label example: a category "News" with count 3 shows as "News (3)".
                names.add(model.getCategory_name() + " (" + model.getCount() + ")");
            }
        }
        category_list.setAdapter(new ArrayAdapter<>(this, R.layout.item_guide_text, R.id.txt_name, names));
        category_list.setOnItemClickListener(this);
        channel_list.setOnItemClickListener(this);
        // With no category left after filtering, the channel list stays empty.
        if (categories.size() > 0) showChannels(0);
    }

    private void showChannels(int position) {
        channels = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ChannelModel model : MyApp.fullModels.get(0).getChannels()) {
            // A channel is kept only if its category id matches and tv_archive is exactly "1"; a
            // null category id on the channel simply fails to match.
            if (categories.get(position).getCategory_id().equals(model.getCategory_id())
                    && "1".equals(model.getTv_archive())) {
                channels.add(model);
                names.add(model.getNum() + " " + model.getName());
            }
        }
        channel_list.setAdapter(new ArrayAdapter<>(this, R.layout.item_guide_text, R.id.txt_name, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == category_list) {
            showChannels(position);
        } else {
            // Kept so that the answer, which carries no channel, can be labelled with this
            // channel's name and stream id.
            sel_channel = channels.get(position);
            GetAsyncTask task = new GetAsyncTask(this, 100);
            task.onGetResultsData(this);
            task.execute(Constants.GetBaseURL(this) + "username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass)
                    + "&action=get_simple_data_table&stream_id=" + sel_channel.getStream_id());
        }
    }

    @Override
    public void onGetResultsData(Map data, int requestCode) {
        List<EventModel> models = EventModel.fromEpg(data);
        // An empty guide keeps the user here with a short notice instead of opening an empty
        // detail screen.
        if (models.size() == 0) {
            Toast.makeText(this, "No Information", Toast.LENGTH_SHORT).show();
            return;
        }
        FullEpgModel fullEpgModel = new FullEpgModel();
        fullEpgModel.setName(sel_channel.getName());
        fullEpgModel.setStream_id(sel_channel.getStream_id());
        fullEpgModel.setModels(models);
        MyApp.fullEpgModel = fullEpgModel;
        startActivity(new Intent(this, GuideDetailActivity.class));
    }
}
