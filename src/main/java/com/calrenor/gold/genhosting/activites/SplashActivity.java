/*
 * Runs the app's start-up sequence. It fetches a start-up config, stores the server details,
 * checks whether a newer app version exists, logs in with the saved credentials, and then loads
 * the VOD, live and series categories and streams into static fields of MyApp before opening
 * WelcomeActivity. Each network task carries a request code (1100, 1000, then 300 to 800), and its
 * result returns to onGetResultsData or onGetArrayResultsData, which parses it and starts the next
 * task, so the steps run strictly one after another. The stream steps 600, 700 and 800 group
 * streams by the category lists stored earlier by steps 300, 400 and 500. A null result at any
 * step shows a ConnectionDlg whose retry restarts from the config request. A higher server version
 * diverts to versionUpdate, which downloads an APK and hands it to the package installer.
 */
package com.calrenor.gold.genhosting.activites;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.PlayGifView;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetArrayAsyncTask;
import com.calrenor.gold.genhosting.asyncs.GetAsyncTask;
import com.calrenor.gold.genhosting.dialogs.ConnectionDlg;
import com.calrenor.gold.genhosting.models.CategoryModels;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.CoountModel;
import com.calrenor.gold.genhosting.models.FullModel;
import com.calrenor.gold.genhosting.models.LoginModel;
import com.calrenor.gold.genhosting.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces because the config and login replies arrive as single maps
 * through GetAsyncTask, while the catalogue lists arrive through GetArrayAsyncTask; the request
 * code passed to each task's constructor is what routes the result to the right branch.
 */
public class SplashActivity extends AppCompatActivity implements GetAsyncTask.OnGetResultsListener, GetArrayAsyncTask.OnGetArrayResultsListener {

    /**
     * Scratch list for the category steps; it is replaced with a new ArrayList in each of steps
     * 300, 400 and 500, so the lists stored in MyApp.vod_categories, live_categories and
     * series_categories are separate objects.
     */
    List<CategoryModels> categories;
    /**
     * Set by the first Back press and cleared by a delayed Handler two seconds later; a second
     * Back while it is still true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    TextView version_txt;
    /**
     * user and password are copied from the saved LoginModel in step 1100; exp_date comes from the
     * login reply in step 1000.
     */
    String user, password, exp_date;
    /**
     * Archive counts per non-empty live category, rebuilt in step 700 and published as
     * MyApp.countModel.
     */
    List<CoountModel> countModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Hides the status bar so the splash GIF can cover the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout main_lay = (RelativeLayout) findViewById(R.id.main_lay);
        PlayGifView pGif = (PlayGifView) findViewById(R.id.splash_gif);
        pGif.setImageResource(R.raw.start);
        version_txt = (TextView)findViewById(R.id.app_version_code);
        // The MAC address is computed only when the preference has no "mac_addr" entry; after that
        // first launch the cached value is reused.
        if (MyApp.instance.getPreference().get("mac_addr") == null){

            MyApp.mac_address = Utils.getPhoneMac(this);
            MyApp.instance.getPreference().put("mac_addr", MyApp.mac_address);
        }else {
            MyApp.mac_address = (String) MyApp.instance.getPreference().get("mac_addr");
        }
        // Above LOLLIPOP_MR1 (API 23 and later) the config request is deferred until the runtime
        // permission check, which starts it either directly or from onRequestPermissionsResult. On
        // older versions permissions are granted at install, so the request starts at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckSDK23Permission();
        } else {
            // Request code 1100 marks the start-up config request, handled in the first branch of
            // onGetResultsData.
            GetAsyncTask getAsyncTask = new GetAsyncTask(this, 1100);
            getAsyncTask.execute("https://tv-service.example/super_start.json");
            getAsyncTask.onGetResultsData(this);
        }

        // Sizes the GIF view to the full display in pixels, with no left margin, so the animation
        // fills the screen whatever the layout file says.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) pGif.getLayoutParams();
        lp.width = metrics.widthPixels;
        lp.height = metrics.heightPixels;
        lp.leftMargin = 0;
        pGif.setLayoutParams(lp);


    }

    /**
     * Handles the two single-object replies. 1100 is the config: it saves server details, checks
     * the version and either opens the login screen or starts the login request. 1000 is the
     * login: it validates the account, saves it and starts the catalogue chain at 300.
     */
    @Override
    public void onGetResultsData(Map data, int requestCode) {
        // A null map is how a failed request is reported here; the user gets a dialog instead of
        // the chain moving on.
        if (data == null){
            ConnectionDlg.DialogConnectionListener dialog_listener = new ConnectionDlg.DialogConnectionListener() {
                @Override
                public void OnRetryClick(Dialog dialog) {
                    dialog.dismiss();
                    // Retry restarts at the config request (1100), not at the step that failed, so
                    // the whole start-up runs again.
                    GetAsyncTask getAsyncTask = new GetAsyncTask(SplashActivity.this, 1100);
                    getAsyncTask.execute("https://tv-service.example/super_start.json");
                    getAsyncTask.onGetResultsData(SplashActivity.this);
                }

                @Override
                public void OnHelpClick(Dialog dialog) {
                    startActivity(new Intent(SplashActivity.this, ConnectionErrorActivity.class));

                }
            };
            ConnectionDlg dlg = new ConnectionDlg(SplashActivity.this, dialog_listener);
            dlg.show();
        }
        else{
            if (requestCode == 1100){
                // Persists the config fields ip, icon_image, login_image and main_bg under the
                // private shared-preferences file "serveripdetails"; missing keys are stored as
                // null strings.
                getSharedPreferences("serveripdetails", MODE_PRIVATE).edit().putString("ip", (String) data.get("ip"))
                        .putString("icon_image", (String) data.get("icon_image")).putString("login_image", (String) data.get("login_image"))
                        .putString("main_bg", (String) data.get("main_bg")).apply();

                // Runs before MyApp.version_name is read below for the label and the version
                // comparison.
                MyApp.instance.versionCheck();
                MyApp.instance.loadVersion();

                MyApp.version_str = "v " + MyApp.version_name;
                version_txt.setText(MyApp.version_str);
                // Both versions are compared as doubles; String.valueOf lets the server send the
                // version as a JSON number or a string. For example, server "1.3" against local
                // "1.2" gives 1.3 > 1.2, so the update starts, and the return skips login because
                // the download takes over the flow.
                if (Double.parseDouble(String.valueOf(data.get("version"))) > Double.parseDouble(MyApp.version_name)) {
                    new versionUpdate().execute((String) data.get("apk_url"));
                    return;
                }


                // With no saved "login_info" there are no credentials to try, so the user is sent
                // to LoginActivity and this screen closes.
                if (MyApp.instance.getPreference().get("login_info") == null){
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }else {


                    LoginModel model = (LoginModel) MyApp.instance.getPreference().get("login_info");
                    user = model.getUser_name();
                    password = model.getPassword();

                    // MyApp.user and MyApp.pass feed every catalogue URL built in the later steps.
                    MyApp.user = user;
                    MyApp.pass = password;

                    GetAsyncTask getAsyncTask = new GetAsyncTask(this, 1000);
                    // Uri.encode percent-escapes the credentials so characters such as & or =
                    // cannot split the query; for example, the password "a&b" is sent as "a%26b".
                    getAsyncTask.execute(Constants.GetBaseURL(this)+ "username="+Uri.encode(user) + "&password=" + Uri.encode(password));
                    getAsyncTask.onGetResultsData(this);
                }

            }else if (requestCode == 1000){
                // A reply whose user_info has no username counts as a failed login. The saved
                // credentials are removed so the next start goes straight to the login screen
                // instead of retrying them.
                Map userinfo = (Map) data.get("user_info");
                String username = (String) userinfo.get("username");
                if (username == null){
                    Toast.makeText(getApplicationContext(), "Please Enter correct username and password", Toast.LENGTH_LONG).show();
                    MyApp.instance.getPreference().remove("login_info");
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }else {
                    MyApp.created_at = userinfo.get("created_at").toString();
                    MyApp.status = userinfo.get("status").toString();
                    // Any status other than "Active" (case ignored) ends start-up on EmptyActivity
                    // with the expiry message; the return keeps the catalogue chain from starting.
                    if (!MyApp.status.equalsIgnoreCase("Active")){
                        Intent intent = new Intent(this, EmptyActivity.class);
                        intent.putExtra("msg", "Your account is Expired");
                        startActivity(intent);
                        finish();
                        return;
                    }
                    MyApp.is_trail = userinfo.get("is_trial").toString();
                    MyApp.active_cons = userinfo.get("active_cons").toString();
                    MyApp.max_cons = userinfo.get("max_connections").toString();
                    // If exp_date is missing, get returns null and toString throws, so the catch
                    // falls back to the fixed value.
                    try{
                        exp_date= userinfo.get("exp_date").toString();
                    }catch (Exception e){
                        exp_date = "1515847586";
                    }


                    // The constructor's third argument is overwritten by setExp_date just below,
                    // so the stored expiry is exp_date. The model is saved back under "login_info"
                    // so the next launch logs in with the same credentials.
                    LoginModel model = new LoginModel(MyApp.user, MyApp.pass, "1515847586");
                    model.setUser_name(MyApp.user);
                    model.setPassword(MyApp.pass);
                    model.setExp_date(exp_date);

                    MyApp.loginModel = model;

                    MyApp.instance.getPreference().put("login_info", model);


                    // Starts the catalogue chain: 300 VOD categories, 400 live categories, 500
                    // series categories, 600 VOD streams, 700 live streams, 800 series; each
                    // branch below starts the next one.
                    GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 300);
                    getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_vod_categories");
                    getAsyncTask.onGetArrayResultsData(this);
                }
            }
        }

    }

    /**
     * Handles the catalogue chain. Each branch parses the "data" list of its reply, stores the
     * result in MyApp and starts the next request. The branch for 800 ends the chain by opening
     * WelcomeActivity.
     */
    @Override
    public void onGetArrayResultsData(Map data, int requestCode) {
        if (data == null){
            ConnectionDlg.DialogConnectionListener dialog_listener = new ConnectionDlg.DialogConnectionListener() {
                @Override
                public void OnRetryClick(Dialog dialog) {
                    dialog.dismiss();
                    // As with the login-stage dialog, retry goes back to the config request, so a
                    // failure midway through the catalogue reloads everything from the start.
                    GetAsyncTask getAsyncTask = new GetAsyncTask(SplashActivity.this, 1100);
                    getAsyncTask.execute("https://tv-service.example/super_start.json");
                    getAsyncTask.onGetResultsData(SplashActivity.this);
                }

                @Override
                public void OnHelpClick(Dialog dialog) {
                    startActivity(new Intent(SplashActivity.this, ConnectionErrorActivity.class));

                }
            };
            ConnectionDlg dlg = new ConnectionDlg(SplashActivity.this, dialog_listener);
            dlg.show();
        }
        else{

            if (requestCode == 300) {

                // Each entry becomes a CategoryModels of id, name and parent id. The id goes
                // through toString, so numeric and string ids both end up as strings; parent_id
                // goes through String.valueOf, so a missing one becomes the text "null".
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                categories = new ArrayList<>();
                if (list != null && list.size() > 0){
                    for (int i=0;i< list.size();i++){
                        Map<String, Object> item = list.get(i);
                        categories.add(new CategoryModels(item.get("category_id").toString(), (String)item.get("category_name"), String.valueOf(item.get("parent_id"))));
                    }
                }
                // Step 600 reads this list to group the VOD streams.
                MyApp.vod_categories = categories;

                GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 400);
                getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_live_categories");
                getAsyncTask.onGetArrayResultsData(this);
            }else if (requestCode == 400) {

                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                categories = new ArrayList<>();
                if (list != null && list.size() > 0){
                    for (int i=0;i< list.size();i++){
                        Map<String, Object> item = list.get(i);
                        categories.add(new CategoryModels(item.get("category_id").toString(), (String)item.get("category_name"), String.valueOf(item.get("parent_id"))));
                    }
                }
                // Step 700 reads this list to group the live streams.
                MyApp.live_categories = categories;


                GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 500);
                getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_series_categories");
                getAsyncTask.onGetArrayResultsData(this);

            }else if (requestCode == 500){
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                categories = new ArrayList<>();
                if (list != null && list.size() > 0){
                    for (int i=0;i< list.size();i++){
                        Map<String, Object> item = list.get(i);
                        categories.add(new CategoryModels(item.get("category_id").toString(), (String)item.get("category_name"), String.valueOf(item.get("parent_id"))));
                    }
                }
                // Step 800 reads this list to group the series.
                MyApp.series_categories = categories;

                GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 600);
                getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_vod_streams");
                getAsyncTask.onGetArrayResultsData(this);

            } else if (requestCode == 600){

                // VOD streams: each entry becomes a ChannelModel, and the flat list is then
                // grouped by the VOD categories from step 300.
                List<Map<String, Object>> list_channel = (List<Map<String, Object>>) data.get("data");
                List<ChannelModel> channelModels = new ArrayList<>();
                int i = 0;
                // counts only the items that were read without error
                int cell = 0;
                if (list_channel != null && list_channel.size() > 0){
                    for ( i=0;i< list_channel.size();i++){
                        Map<String, Object> item = list_channel.get(i);
                        // Cast rather than converted, so the stream's category id is kept exactly
                        // as the server sent it for the equals test in the grouping loop.
                        String category_id = (String)item.get("category_id");

                        ChannelModel model = new ChannelModel();
                        try{
                            model.setNum(String.valueOf(item.get("num")));
                            model.setName(item.get("name").toString());
                            model.setStream_type(item.get("container_extension").toString());
                            model.setStream_id(String.valueOf(item.get("stream_id")));
                            model.setCategory_id(category_id);

                            // cell cycles through 0 to 5 and only advances when an entry parses
                            // completely. If entry 2 fails at stream_icon, it still got cell 2,
                            // and entry 3 gets 2 as well.
                            model.setCell(cell%6);
                            model.setStream_icon(item.get("stream_icon").toString());
                            cell++;
                        }catch (Exception e){
                            // keep the item with the fields set so far
                        }
                        channelModels.add(model);
                    }

                }

                // Counts every entry, including ones only partly filled by the try block.
                MyApp.vod_size = channelModels.size();

                Map<String,Object> vMap = new HashMap<>();
                vMap.put("channels", channelModels);
                // The flat, ungrouped list is kept under the key "channels" alongside the grouped
                // models.
                MyApp.backup_vMap = vMap;


                List<FullModel> vodModels;

                vodModels = new ArrayList<>();

                List<String> maindatas = new ArrayList<>();
                // Builds one FullModel per VOD category, in category order, holding the streams
                // whose category id matches; a category with no streams still gets an empty group.
                // maindatas holds the names in the same order, so index j in both lists refers to
                // the same category.
                for (int j = 0; j < MyApp.vod_categories.size(); j++) {
                    String category_id = MyApp.vod_categories.get(j).getId();
                    String category_name = MyApp.vod_categories.get(j).getName();

                    List<ChannelModel> catwisechannelModels = new ArrayList<>();
                    for (int i1 = 0; i1 < channelModels.size(); i1++) {
                        if (category_id.equals(channelModels.get(i1).getCategory_id())) {
                            catwisechannelModels.add(channelModels.get(i1));
                        }
                    }

                    maindatas.add(MyApp.vod_categories.get(j).getName());
                    vodModels.add(new FullModel(category_id, catwisechannelModels, category_name));
                }

                MyApp.vodFullModels = vodModels;
                MyApp.vodMaindatas = maindatas;


                GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 700);
                getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_live_streams");
                getAsyncTask.onGetArrayResultsData(this);


            }else if (requestCode == 700){


                // Live streams: each fully parsed entry becomes a ChannelModel with EPG id,
                // archive flag and icon. The list becomes the "All Channel" group, a favourites
                // group and one group per non-empty live category.
                List<Map<String, Object>> list_channel = (List<Map<String, Object>>) data.get("data");
                List<ChannelModel> channelModels = new ArrayList<>();
                if (list_channel != null && list_channel.size() > 0){
                    for (int i=0;i< list_channel.size();i++){
                        Map<String, Object> item = list_channel.get(i);
                        String category_id = (String)item.get("category_id");

                        ChannelModel model = new ChannelModel();
                        String epgid;
                        // Without an EPG id the entry's position in the reply is used instead; for
                        // example, the entry at index 5 gets "5".
                        if (item.get("epg_channel_id") == null || item.get("epg_channel_id").toString().isEmpty()){
                            epgid =String.valueOf(i);
                        }else {
                            epgid = item.get("epg_channel_id").toString();
                        }
                        String stream_icon;

                        // A missing or empty icon is replaced by the placeholder "a", so
                        // setStream_icon gets a non-empty string.
                        if (item.get("stream_icon") == null || item.get("stream_icon").toString().isEmpty()){
                            stream_icon = "a";
                        }else {
                            stream_icon = item.get("stream_icon").toString();
                        }
                        try{
                            model.setNum(String.valueOf(item.get("num")));
                            model.setName(item.get("name").toString());
                            model.setStream_id(String.valueOf(item.get("stream_id")));
                            model.setCategory_id(category_id);

                            // Unlike step 600, cell comes straight from the list index, so it
                            // follows position in the reply even when earlier entries were
                            // dropped.
                            model.setCell(i%6);
                            model.setTv_archive(String.valueOf(item.get("tv_archive")));
                            model.setStream_icon(stream_icon);
                            model.setEpg_channel_id(epgid);
                            channelModels.add(model);


                        }catch (Exception e){
                            // an entry without a name is left out
                        }
                    }

                }

                // Counts only the channels that were added, so entries dropped by the catch are
                // not included.
                MyApp.channel_size = channelModels.size();
                Map<String,Object> epgMap = new HashMap<>();
                epgMap.put("channels", channelModels);

                MyApp.backup_map = epgMap;

                List<FullModel> epgModels;

                epgModels = new ArrayList<>();

                // Group 0 is "All Channel" with every live channel; the favourite-marking loop
                // below depends on it being at index 0.
                FullModel fullModel = new FullModel("All Channel", channelModels, "All Channel");
                epgModels.add(fullModel);

                // Favourites are stored in the preference under "user_info" as a list of
                // ChannelModel. With none saved, the "My Favorites" group starts empty and no
                // channel's favourite flag is touched.
                if (MyApp.instance.getPreference().get("user_info") == null){
                    List<ChannelModel> fav_channelModels = new ArrayList<>();

                    FullModel fullModel_f = new FullModel("My Favorites", fav_channelModels, "My Favorites");
                    epgModels.add(fullModel_f);
                }else {

                    List<ChannelModel> fav_channelModels = (List<ChannelModel>) MyApp.instance.getPreference().get("user_info");

                    fullModel = new FullModel("My Favorites", fav_channelModels, "My Favorites");
                    epgModels.add(fullModel);


                    // Marks each channel whose name matches a saved favourite. For each channel
                    // the favourites are scanned; a non-matching entry sets false, and a match
                    // sets true and stops the scan. For example, with favourites [A, B], channel B
                    // is set false at A, then true at B. The category groups built below reuse
                    // these same ChannelModel objects, so the flag shows in every group.
                    for (int fm = 0; fm <epgModels.get(0).getChannels().size();fm++) {
                        List<ChannelModel> favoriteChannels = (List<ChannelModel>) MyApp.instance.getPreference().get("user_info");
                        for (int mm = 0; mm < favoriteChannels.size(); mm++) {
                            if (epgModels.get(0).getChannels().get(fm).getName().equals(favoriteChannels.get(mm).getName())){
                                epgModels.get(0).getChannels().get(fm).setIs_favorite(true);
                                break;
                            }else {
                                epgModels.get(0).getChannels().get(fm).setIs_favorite(false);
                            }
                        }
                    }

                }


                // maindatas starts with the two fixed group names so its indexes line up with
                // epgModels (0 All Channel, 1 My Favorites, then categories). category_datas holds
                // only category names, so it is offset by two from both.
                List<String> maindatas = new ArrayList<>();
                List<String> category_datas = new ArrayList<>();
                countModelList = new ArrayList<>();

                maindatas.add("All Channel");
                maindatas.add("My Favorites");


                for (int j = 0; j < MyApp.live_categories.size(); j++) {
                    String category_id = MyApp.live_categories.get(j).getId();
                    String category_name = MyApp.live_categories.get(j).getName();

                    List<ChannelModel> catwisechannelModels = new ArrayList<>();
                    int count = 0;
                    for (int i1 = 0; i1 < channelModels.size(); i1++) {
                        if (category_id.equals(channelModels.get(i1).getCategory_id())) {
                            catwisechannelModels.add(channelModels.get(i1));
                            // Counts the category's channels whose tv_archive is "1". A missing
                            // value was stored as the text "null" and is not counted.
                            if (channelModels.get(i1).getTv_archive().equalsIgnoreCase("1"))
                                count++;
                        }
                    }

                    // Only categories with at least one channel are added, which keeps
                    // countModelList, category_datas and epgModels (from index 2) in the same
                    // order.
                    if (catwisechannelModels.size() >= 1){
                        CoountModel countModel = new CoountModel();
                        countModel.setCount(count);
                        countModel.setCategory_name(MyApp.live_categories.get(j).getName());
                        countModel.setCategory_id(category_id);
                        countModelList.add(countModel);

                        maindatas.add(MyApp.live_categories.get(j).getName());
                        category_datas.add(MyApp.live_categories.get(j).getName());

                        epgModels.add(new FullModel(category_name, catwisechannelModels, category_name));
                    }
                }

                MyApp.fullModels = epgModels;
                MyApp.maindatas = maindatas;
                MyApp.category_datas = category_datas;
                MyApp.countModel = countModelList;

                GetArrayAsyncTask getAsyncTask = new GetArrayAsyncTask(this, 800);
                getAsyncTask.execute(Constants.GetBaseURL(this)+"username=" + Uri.encode(MyApp.user) + "&password=" + Uri.encode(MyApp.pass) + "&action=get_series");
                getAsyncTask.onGetArrayResultsData(this);
            }else if (requestCode == 800){
                // Series entries reuse ChannelModel: series_id goes in stream_id, cover in
                // stream_icon, plot in added, cast in tv_archive, genre in direct_source and
                // rating in custom_sid.
                List<Map<String, Object>> list_channel = (List<Map<String, Object>>) data.get("data");
                List<ChannelModel> channelModels = new ArrayList<>();
                if (list_channel != null && list_channel.size() > 0) {
                    for (int i = 0; i < list_channel.size(); i++) {
                        Map<String, Object> item = list_channel.get(i);

                        ChannelModel model = new ChannelModel();
                        try {
                            model.setNum(String.valueOf(item.get("num")));
                            model.setCategory_id((String) item.get("category_id"));
                            model.setName( (String) item.get("name"));
                            model.setStream_id(String.valueOf(item.get("series_id")));
                            model.setStream_icon( (String) item.get("cover"));
                            model.setCell(i % 6);
                            model.setAdded( (String) item.get("plot"));
                            model.setTv_archive((String) item.get("cast"));
                            model.setDirect_source((String) item.get("genre"));
                            model.setCustom_sid((String) item.get("rating"));
                        } catch (Exception e) {
                            // keep the item with the fields set so far
                        }
                            channelModels.add(model);

                    }

                    // These fields are set only when the reply has at least one series; with an
                    // empty or missing list they keep whatever values they held before.
                    MyApp.series_size = channelModels.size();
                    Map<String, Object> sMap = new HashMap<>();
                    sMap.put("channels", channelModels);
                    MyApp.backup_sMap = sMap;

                    List<FullModel> seriesModels;

                    seriesModels = new ArrayList<>();

                    List<String> maindatas = new ArrayList<>();
                    for (int j = 0; j < MyApp.series_categories.size(); j++) {
                        String category_id = MyApp.series_categories.get(j).getId();
                        String category_name = MyApp.series_categories.get(j).getName();

                        List<ChannelModel> catwisechannelModels = new ArrayList<>();
                        for (int i1 = 0; i1 < channelModels.size(); i1++) {
                            if (category_id.equals(channelModels.get(i1).getCategory_id())) {
                                catwisechannelModels.add(channelModels.get(i1));

                            }
                        }

                        maindatas.add(MyApp.series_categories.get(j).getName());
                        seriesModels.add(new FullModel(category_id, catwisechannelModels, category_name));
                    }

                    MyApp.seriFullModels = seriesModels;
                    MyApp.seriMaindatas = maindatas;

                }

                // Last step of the chain: WelcomeActivity opens whether or not any series were
                // loaded.
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();

            }

        }

    }

    /**
     * Downloads the APK named by the first execute argument to DCIM/mytv.apk while showing a
     * progress dialog. doInBackground returns null on success and the exception text on failure,
     * and onPostExecute uses that to choose between installing and showing the failure screen.
     */
    class versionUpdate extends AsyncTask<String, Integer, String>{

        File file;
        ProgressDialog mProgressDialog;

        public versionUpdate(){

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays indeterminate until the first progress
            // value arrives, which only happens when the server reports a content length.
            mProgressDialog = new ProgressDialog(SplashActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.request_download));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // Progress values are percentages, so the maximum is fixed at 100.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // getContentLength returns -1 when the server sends no length; progress is then
                // not published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // The APK is written to the public DCIM directory, which needs
                // WRITE_EXTERNAL_STORAGE on the API levels that ask for it in
                // CheckSDK23Permission.
                String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

                file = new File(downloadDir, "mytv.apk");
                // Any earlier download is deleted first; the stream below is also opened without
                // append, so old bytes never precede the new file.
                if (file.exists()) {
                    file.delete();
                }
                output = new FileOutputStream(file, false);

                // Reads in 4096-byte chunks. total is a long, so total * 100 is computed in long
                // arithmetic; for example, 2,048,000 of 4,096,000 bytes gives 204,800,000 /
                // 4,096,000 = 50 percent.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A non-null result marks failure, so onPostExecute shows the "Update failed."
                // screen.
                return e.toString();
            } finally {
                // Both streams are closed even after an exception, and errors while closing are
                // ignored so they cannot replace the real result.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result means the whole body was written, so onPostExecute goes on to install
            // it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Download failure ends start-up on EmptyActivity; success hands the file to
            // startInstall, and this activity stays open behind the installer.
            if (result != null){//Download failed
                Intent intent = new Intent(SplashActivity.this, EmptyActivity.class);
                intent.putExtra("msg", "Update failed.");
                startActivity(intent);
                finish();
            }else {//Success
                startInstall(file);
            }
        }
    }

    private void startInstall(File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Collects the permissions that are not granted. If any are missing, it requests them with
     * code 124 and returns, leaving onRequestPermissionsResult to start the config request;
     * otherwise it starts the config request itself.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckSDK23Permission()
    {
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded  = new ArrayList<String>();
        // addPermission adds the permission to permissionsList whenever it is not granted, so a
        // non-empty list is what triggers the request, whatever it returns.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ / WRITE SD CARD");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("READPHONE");
        if (permissionsList.size() > 0) {

            {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        124);
            }
            return;
        }
        GetAsyncTask getAsyncTask = new GetAsyncTask(SplashActivity.this, 1100);
        getAsyncTask.execute("https://tv-service.example/super_start.json");
        getAsyncTask.onGetResultsData(SplashActivity.this);
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and no rationale should be shown, and true when it is granted or a
     * rationale applies.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission)
    {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Starts the config request whatever the user chose, so a denied permission does not stop
     * start-up; grantResults is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
        Log.e("PermissionsResult","onRequestPermissionsResult");
        GetAsyncTask getAsyncTask = new GetAsyncTask(SplashActivity.this, 1100);
        getAsyncTask.execute("https://tv-service.example/super_start.json");
        getAsyncTask.onGetResultsData(SplashActivity.this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Intercepts Back for a double-press exit. The first press sets the flag, shows a toast and
     * consumes the event. A second press within 2000 ms finishes the activity and ends the
     * process. Other keys, and key-up events, go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        getCurrentFocus();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        System.exit(0);
                        Process.killProcess(Process.myPid());
                    }else {
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                        // Clears the flag after two seconds, so two Back presses further apart
                        // than that each count as a first press.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce=false;

                            }
                        }, 2000);
                        return true;
                    }

                    break;



            }
        }
        return super.dispatchKeyEvent(event);
    }
}
