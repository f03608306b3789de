/*
 * Shows the details of one on-demand title and starts its playback. onCreate reads the title's
 * fields from the launching intent, builds the playback URL, loads the poster, and sends an info
 * request tagged with code 100. When the reply reaches onGetResultsData, its "info" map fills a
 * MovieModel and initData copies that model into the views. A null reply opens a connection dialog
 * whose retry sends the same request again. The play button passes URL, title and image to
 * VideoPlayActivity, and Back reopens VodViewActivity; both close this screen.
 */
package com.calrenor.gold.genhosting.activites;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetAsyncTask;
import com.calrenor.gold.genhosting.dialogs.ConnectionDlg;
import com.calrenor.gold.genhosting.models.MovieModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VodDetailActivity extends AppCompatActivity implements View.OnClickListener, GetAsyncTask.OnGetResultsListener {
    String img_url,vod_title,cat_id,stream_id,vod_url;
    int pos;
    TextView title_txt,cat_txt,release_date_txt,desc_txt,actor_txt,rating_txt;
    ImageView imageView;
    LinearLayout epg_lay,rel_lay;
    RatingBar ratingBar;
    int position;
    String Url;
    MovieModel movieModel;
    List<String> pkg_datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout main_lay = (LinearLayout) findViewById(R.id.main_lay);
        pkg_datas = new ArrayList<String>();
        // Copies every entry of package_list1 into pkg_datas, fetching the string array again on
        // each pass.
        for (int i=0 ; i< getResources().getStringArray(R.array.package_list1).length ; i++){
            pkg_datas.add(getResources().getStringArray(R.array.package_list1)[i]);
        }
        Intent intent = getIntent();
        img_url = intent.getStringExtra("img_url");
        vod_title = intent.getStringExtra("title");
        cat_id = intent.getStringExtra("cat_id");
        stream_id = intent.getStringExtra("stream_id");
        String type = intent.getStringExtra("type");
        // The URL takes the form domain + "movie/" + user + "/" + password + "/" + stream_id + "."
        // + type, with user and password URL-encoded; for example, stream 42 of type "mp4" for
        // user "a b" ends in "movie/a%20b/<password>/42.mp4".
        vod_url = Constants.GetAppDomain(this)+"movie/"+Uri.encode(MyApp.instance.user)+"/"+Uri.encode(MyApp.instance.pass)+"/"+stream_id+"."+type;
        epg_lay = (LinearLayout) findViewById(R.id.vod_detail_epg_lay);
        imageView = (ImageView) findViewById(R.id.vod_detail_image);
        rel_lay = (LinearLayout) findViewById(R.id.rel_img_layout);
        title_txt = (TextView) findViewById(R.id.vod_detail_title);
        rating_txt = (TextView) findViewById(R.id.vod_detail_rating_val);
        cat_txt = (TextView) findViewById(R.id.vod_detail_category);
        release_date_txt = (TextView) findViewById(R.id.vod_detail_views);
        desc_txt = (TextView) findViewById(R.id.vod_detail_desc);
        ratingBar = (RatingBar) findViewById(R.id.vod_detail_ratingbar);
        actor_txt = (TextView) findViewById(R.id.vod_detail_actors);
        // If building the Picasso request throws, the catch loads the default icon directly, so
        // the image view is never left without a picture.
        try {
            Picasso.with(this)
                    .load(img_url)
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .into(imageView);
        }catch (Exception e){
            Picasso.with(this)
                    .load(R.drawable.icon_default)
                    .into(imageView);
        }
        findViewById(R.id.vod_detail_play_btn).setOnClickListener(this);
        // The code 100 is what onGetResultsData checks before it parses a reply. The listener is
        // attached after execute has been called.
        GetAsyncTask vod_getter = new GetAsyncTask(VodDetailActivity.this, 100);
        vod_getter.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.instance.user) + "&password=" + Uri.encode(MyApp.instance.pass) + "&action=get_vod_info&vod_id=" +stream_id);
        vod_getter.onGetResultsData(VodDetailActivity.this);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vod_detail_play_btn){
            Intent vod_play_intent = new Intent(this,VideoPlayActivity.class);
            vod_play_intent.putExtra("url",vod_url);
            vod_play_intent.putExtra("title",vod_title);
            vod_play_intent.putExtra("img",img_url);
            startActivity(vod_play_intent);
            // Finishing here keeps the detail screen off the back stack behind the player.
            finish();
        }
    }
    /**
     * Needs movieModel already filled by onGetResultsData and a non-null cat_id. The loop sets the
     * category text for each matching id, so if ids repeat, the last match wins.
     */
    private  void initData(){
        title_txt.setText(vod_title);
        for (int i = 0; i < MyApp.instance.vod_categories.size() ; i++){
            if (cat_id.equalsIgnoreCase(MyApp.instance.vod_categories.get(i).getId())){
                cat_txt.setText(MyApp.instance.vod_categories.get(i).getName());
            }
        }
        release_date_txt.setText(movieModel.getReleasedate());
        float rating_f = 0;
        // A missing rating arrives as the text "null", so Float.valueOf throws and the rating
        // falls back to 0. For example, "7.5" shows as 7.5 in both the text and the bar, while "0"
        // or "null" shows "0".
        try {
            rating_f = Float.valueOf(movieModel.getRating());
        }catch (Exception e){
            rating_f = 0;
        }
        if (rating_f > 0.0){
            rating_txt.setText(movieModel.getRating());
            ratingBar.setRating(rating_f);
        }else {
            rating_txt.setText("0");
            ratingBar.setRating(0);
        }
        desc_txt.setText(movieModel.getPlot());
        actor_txt.setText(movieModel.getCast());
    }
    @Override
    public void onGetResultsData(Map map, int returnCode) {
        // A null map is treated as a failed connection rather than an empty result.
        if (map == null) {
            new ConnectionDlg(VodDetailActivity.this, new ConnectionDlg.DialogConnectionListener() {
                public void OnRetryClick(final Dialog dialog) {
                    dialog.dismiss();
                    // Retry sends the same URL that onCreate builds and registers this activity as
                    // the listener again.
                    GetAsyncTask vod_getter = new GetAsyncTask(VodDetailActivity.this, 100);
                    vod_getter.execute(Constants.GetBaseURL(VodDetailActivity.this)+"username=" + Uri.encode(MyApp.instance.user) + "&password=" + Uri.encode(MyApp.instance.pass) + "&action=get_vod_info&vod_id=" +stream_id);
                    vod_getter.onGetResultsData(VodDetailActivity.this);
                }
                public void OnHelpClick(final Dialog dialog) {
                    Intent subIntent = new Intent(VodDetailActivity.this, ConnectionErrorActivity.class);
                    startActivity(subIntent);
                }
            }).show();
        }
        else {
            if (returnCode == 100) {
                try {
                    // If "info" is absent, the first info.get throws NullPointerException; the
                    // catch below swallows it and the views keep their layout defaults.
                    Map info = (Map) map.get("info");
                    movieModel = new MovieModel();
                    movieModel.setDirector((String) info.get("director"));
                    movieModel.setReleasedate((String) info.get("releasedate"));
                    movieModel.setCast((String) info.get("cast"));
                    movieModel.setPlot((String) info.get("plot"));
                    // String.valueOf accepts a rating that arrives either as a number or as a
                    // string.
                    movieModel.setRating((String.valueOf(info.get("rating"))));
                    initData();
                } catch (NullPointerException e) {
                }

            }
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back always opens a fresh VodViewActivity and finishes this one. The event
                    // is still passed to super afterwards.
                    Intent back_intent = new Intent(this,VodViewActivity.class);
                    startActivity(back_intent);
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
