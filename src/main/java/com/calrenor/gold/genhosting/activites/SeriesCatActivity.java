/*
 * Header fields are filled straight from the intent extras, then loadInfo asks the server for the
 * series and this activity receives the answer. A failed request (a null map) opens ConnectionDlg,
 * whose retry calls loadInfo again. The "episodes" object is read as a map from season key to a
 * list of episode maps. season_keys and episodes mirror the rows of the two adapters, so list
 * positions index them directly.
 */
package com.calrenor.gold.genhosting.activites;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetAsyncTask;
import com.calrenor.gold.genhosting.dialogs.ConnectionDlg;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * One series: its poster and info from the extras, then its seasons and their episodes from
 * get_series_info (request code 100). An episode plays in VideoPlayActivity.
 */
public class SeriesCatActivity extends AppCompatActivity implements GetAsyncTask.OnGetResultsListener, AdapterView.OnItemClickListener {
    /**
     * Read once from the extras and reused by every retry of loadInfo.
     */
    String series_id;
    ListView season_list, episode_list;
    ArrayAdapter<String> season_adapter, episode_adapter;
    List<String> season_keys = new ArrayList<>();
    List<Map> episodes = new ArrayList<>();
    /**
     * The whole season map from the last answer; showSeason reads each season's episodes from it.
     */
    Map episode_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_cat);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        series_id = intent.getStringExtra("series_id");
        ((TextView) findViewById(R.id.series_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.series_rating)).setText(intent.getStringExtra("star"));
        ((TextView) findViewById(R.id.series_genre)).setText(intent.getStringExtra("genre"));
        ((TextView) findViewById(R.id.series_cast)).setText(intent.getStringExtra("cast"));
        ((TextView) findViewById(R.id.series_plot)).setText(intent.getStringExtra("plot"));
        try {
            // Picasso shows the default icon while loading or on failure, and the catch applies
            // the same icon if building the request throws.
            Picasso.with(this).load(intent.getStringExtra("img_url")).placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default).into((ImageView) findViewById(R.id.series_image));
        } catch (Exception e) {
            ((ImageView) findViewById(R.id.series_image)).setImageResource(R.drawable.icon_default);
        }
        season_list = (ListView) findViewById(R.id.series_season_list);
        episode_list = (ListView) findViewById(R.id.series_episode_list);
        // Both adapters start empty and are filled when the answer arrives.
        season_adapter = new ArrayAdapter<>(this, R.layout.item_search, R.id.search_item_name);
        episode_adapter = new ArrayAdapter<>(this, R.layout.item_search, R.id.search_item_name);
        season_list.setAdapter(season_adapter);
        episode_list.setAdapter(episode_adapter);
        season_list.setOnItemClickListener(this);
        episode_list.setOnItemClickListener(this);
        loadInfo();
    }

    private void loadInfo() {
        GetAsyncTask getter = new GetAsyncTask(this, 100);
        getter.execute(Constants.GetBaseURL(this) + "username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_series_info&series_id=" + series_id);
        getter.onGetResultsData(this);
    }

    @Override
    public void onGetResultsData(Map map, int requestCode) {
        if (map == null) {
            new ConnectionDlg(this, new ConnectionDlg.DialogConnectionListener() {
                public void OnRetryClick(Dialog dialog) {
                    dialog.dismiss();
                    loadInfo();
                }

                public void OnHelpClick(Dialog dialog) {
                    startActivity(new Intent(SeriesCatActivity.this, ConnectionErrorActivity.class));
                }
            }).show();
            return;
        }
        // Other request codes, or an answer without an episodes object, are ignored and leave the
        // lists as they were.
        if (requestCode != 100 || !(map.get("episodes") instanceof Map)) return;
        episode_map = (Map) map.get("episodes");
        // Cleared first so that a repeated load does not list the seasons twice.
        season_keys.clear();
        season_keys.addAll(episode_map.keySet());
        // Seasons are listed by number, whatever order the keys arrive in.
        Collections.sort(season_keys, new Comparator<String>() {
            // Keys "10", "2", "1" sort to 1, 2, 10 here, where text order would give 1, 10, 2; if
            // either key is not a number, the pair falls back to text order.
            public int compare(String a, String b) {
                try {
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
        season_adapter.clear();
        for (String key : season_keys) season_adapter.add("Season " + key);
        // The first season is opened at once, without a click.
        if (season_keys.size() > 0) showSeason(0);
    }

    private void showSeason(int pos) {
        // Marks the season row, which matters when the call comes from the load rather than a
        // click.
        season_list.setItemChecked(pos, true);
        episodes.clear();
        episode_adapter.clear();
        // Each season value must be a list of maps, and every row reads "episode_num. title".
        for (Object item : (List) episode_map.get(season_keys.get(pos))) {
            Map episode = (Map) item;
            episodes.add(episode);
            episode_adapter.add(episode.get("episode_num") + ". " + episode.get("title"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == season_list) {
            showSeason(position);
        } else {
            Map episode = episodes.get(position);
            // The chosen position is stored in MyApp.episode_pos before the player starts.
            MyApp.episode_pos = position;
            Intent play_intent = new Intent(this, VideoPlayActivity.class);
            // Example: id 123 with container_extension mkv gives
            // <domain>series/<user>/<pass>/123.mkv, with user and password URL-encoded.
            play_intent.putExtra("url", Constants.GetAppDomain(this) + "series/" + Uri.encode(MyApp.user) + "/" + Uri.encode(MyApp.pass) + "/"
                    + episode.get("id") + "." + episode.get("container_extension"));
            // String.valueOf turns a missing title into the text "null".
            play_intent.putExtra("title", String.valueOf(episode.get("title")));
            startActivity(play_intent);
        }
    }
}
