/*
 * Signs a user in against a streaming server and loads that user's whole catalogue into static
 * fields on MyApp before opening WelcomeActivity. The login button sends the username and password
 * as query parameters and gets back a map with request code 1000. A valid, active account then
 * starts a chain of array requests with codes 300 to 800: VOD categories, live categories, series
 * categories, VOD streams, live streams and series. Each request is started only after the one
 * before it has been handled. The order matters because the three stream steps group their items
 * by the category lists that MyApp holds from the earlier steps.
 */
package com.calrenor.gold.genhosting.activites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the receiver for both kinds of async task, so the request
 * code decides which step of the login chain a response belongs to.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GetAsyncTask.OnGetResultsListener, GetArrayAsyncTask.OnGetArrayResultsListener {
    TextView phone;
    CheckBox checkBox;
    /**
     * Holds the credentials from the last login attempt; the retry button in the connection dialog
     * sends them again.
     */
    String user;
    String password;
    EditText name_txt, pass_txt;
    ImageView logo;
    ProgressBar progressBar;
    String Url;
    /**
     * Replaced with a fresh list at steps 300, 400 and 500, so each MyApp category field ends up
     * with its own list and no list is shared.
     */
    List<CategoryModels> categories;
    /**
     * Built at step 700 with one entry for each live category that has at least one channel.
     */
    List<CoountModel> countModelList;

    /**
     * Comes from user_info at step 1000, or from the constant fallback there when the server omits
     * it.
     */
    String exp_date;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Set by the first BACK press and cleared by a delayed task 2000 ms later; a second press
     * while it is still set ends the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Only onClick changes this value, when the checkbox is clicked; it decides whether a
     * successful login is saved to preferences.
     */
    boolean is_remember = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both policies detect every kind of violation but only log it, so network or disk work on
        // the main thread shows up in the log without crashing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .penaltyLog()
                .detectAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.penaltyLog().detectAll().build());
        setContentView(R.layout.activity_login);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The MAC address is read from the device once and cached in preferences, upper-cased when
        // stored; later launches reuse the stored value.
        if (MyApp.instance.getPreference().get("mac_addr") == null) {
            MyApp.mac_address = Utils.getPhoneMac(this);
            MyApp.instance.getPreference().put("mac_addr", MyApp.mac_address.toUpperCase());
        } else {
            MyApp.mac_address = (String) MyApp.instance.getPreference().get("mac_addr");
        }
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_lay);
        // The picture is downloaded on a background thread and set once it arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getBitmapFromURL does blocking network I/O, so it runs on this worker thread;
                // the view is only touched inside runOnUiThread, because Android views must be
                // changed on the UI thread.
                final Bitmap bitmap = getBitmapFromURL(Constants.GetLoginImage(LoginActivity.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Drawable backimage = new BitmapDrawable(bitmap);
                        relativeLayout.setBackgroundDrawable(backimage);
                    }
                });
            }
        }).start();


        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        name_txt = (EditText) findViewById(R.id.login_name);
        pass_txt = (EditText) findViewById(R.id.login_pass);
        phone = (TextView) findViewById(R.id.phone);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);


        // A phone view hidden in the inflated layout is recorded as the "is_phone" flag in
        // preferences.
        if (phone.getVisibility() == View.GONE) {
            MyApp.instance.getPreference().put("is_phone", "is_phone");
        }
        // A LoginModel saved by an earlier remembered login fills both fields and ticks the
        // checkbox.
        if (MyApp.instance.getPreference().get("login_info") != null) {
            LoginModel loginModel = (LoginModel) MyApp.instance.getPreference().get("login_info");
            user = loginModel.getUser_name();
            password = loginModel.getPassword();
            name_txt.setText(user);
            pass_txt.setText(password);
            checkBox.setChecked(true);
        }

        TextView mac_txt = (TextView) findViewById(R.id.login_mac_address);
        mac_txt.setText(MyApp.mac_address);
        TextView appv_txt = (TextView) findViewById(R.id.app_version_code);
        appv_txt.setText(MyApp.version_str);
        findViewById(R.id.login_btn).setOnClickListener(this);
        logo = (ImageView) findViewById(R.id.logo);
        // Picasso loads the icon from the URL that Constants gives, off the main thread, and shows
        // the bundled R.drawable.icon if the load fails.
        Picasso.with(this).load(Constants.GetIcon(this)).error(R.drawable.icon)
                .into(logo);

    }

    /**
     * Returns the decoded image, or null when the connection throws IOException;
     * BitmapFactory.decodeStream also returns null when the bytes are not an image. It blocks
     * until the download ends, so callers must stay off the UI thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URL-encodes a query parameter as UTF-8 and treats null as an empty string, so "a&b c"
     * becomes "a%26b+c" and cannot break the query string. Every Java platform must support UTF-8,
     * so the catch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are told apart by view id, because one listener serves both the checkbox and
        // the login button.
        switch (v.getId()) {
            case R.id.checkbox:
                if (checkBox.isChecked()) {
                    is_remember = true;
                } else
                    is_remember = false;
                break;
            case R.id.login_btn:
                // A blank field stops the attempt before any request is made; hiding the progress
                // bar clears it if an earlier attempt left it showing.
                if (name_txt.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "User name cannot be blank.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (pass_txt.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Password cannot be blank.", Toast.LENGTH_LONG).show();
                    return;
                }
                user = name_txt.getText().toString();
                password = pass_txt.getText().toString();
                GetAsyncTask getAsyncTask = new GetAsyncTask(this, 1000);
                // The query string is appended directly to the base URL from Constants; code 1000
                // routes the reply to the login branch of onGetResultsData.
                getAsyncTask.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(user) + "&password=" + encodeParam(password));
                // Hands this activity to the task as the receiver for the login result.
                getAsyncTask.onGetResultsData(this);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onGetResultsData(Map result, int requestCode) {
        // A null result means the request produced no data; the user stays on this screen and can
        // try again.
        if (result == null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Can not load any data", Toast.LENGTH_LONG).show();
        } else if (requestCode == 1000) {
            // The credentials are copied to MyApp before the reply is checked, because every later
            // request in the chain builds its URL from MyApp.user and MyApp.pass.
            MyApp.user = user;
            MyApp.pass = password;

            Map user_info = (Map) result.get("user_info");
            // A user_info with no username counts as a rejected login.
            if ((String) user_info.get("username") == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Username is incorrect", Toast.LENGTH_LONG).show();
                return;
            }
            MyApp.created_at = user_info.get("created_at").toString();
            MyApp.status = user_info.get("status").toString();
            // Any status other than "Active" (case-insensitive) goes to EmptyActivity with a
            // message. finish() removes this screen, so BACK does not return to it.
            if (!MyApp.status.equalsIgnoreCase("Active")) {
                Intent intent = new Intent(this, EmptyActivity.class);
                intent.putExtra("msg", "Your account is Expired");
                startActivity(intent);
                finish();
                return;
            }
            MyApp.is_trail = user_info.get("is_trial").toString();
            MyApp.active_cons = user_info.get("active_cons").toString();
            MyApp.max_cons = user_info.get("max_connections").toString();
            // A missing exp_date makes toString throw, and the fixed fallback string is used
            // instead.
            try {
                exp_date = user_info.get("exp_date").toString();
            } catch (Exception err) {
                exp_date = "1515847586";
            }

            // The constructor receives the same fallback value; the setters then overwrite all
            // three fields, and if setExp_date throws, the constructor value stays.
            LoginModel loginModel = new LoginModel(MyApp.user, MyApp.pass, "1515847586");
            loginModel.setUser_name(MyApp.user);
            loginModel.setPassword(MyApp.pass);
            try {
                loginModel.setExp_date(exp_date);
            } catch (Exception err) {
            }
            MyApp.loginModel = loginModel;

            Log.e("remember", String.valueOf(is_remember));
            // The model is saved only when the checkbox was clicked on; onCreate reads it back to
            // fill in the form on the next launch.
            if (is_remember) {
                MyApp.instance.getPreference().put("login_info", loginModel);
            }
            // Starts the catalogue chain; each branch of onGetArrayResultsData starts the next
            // code, 300 through 800.
            GetArrayAsyncTask getVodCategories = new GetArrayAsyncTask(this, 300);
            getVodCategories.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_vod_categories");
            getVodCategories.onGetArrayResultsData(this);
        }
    }

    // Each response stores one part of the catalogue and requests the next part.
    @Override
    public void onGetArrayResultsData(Map results, int requestCode) {
        // A failure at any step shows the connection dialog. Retry sends the login request (code
        // 1000) again, so the whole chain starts over rather than just the failed step.
        if (results == null) {
            ConnectionDlg.DialogConnectionListener dialogConnectionListener = new ConnectionDlg.DialogConnectionListener() {
                @Override
                public void OnRetryClick(Dialog dialog) {
                    dialog.dismiss();
                    GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 1000);
                    getAsyncTask.execute(Constants.GetBaseURL(LoginActivity.this) + "username=" + encodeParam(user) + "&password=" + encodeParam(password));
                    getAsyncTask.onGetResultsData(LoginActivity.this);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnHelpClick(Dialog dialog) {
                    startActivity(new Intent(LoginActivity.this, ConnectionErrorActivity.class));
                }
            };
            ConnectionDlg connectionDlg = new ConnectionDlg(this, dialogConnectionListener);
            connectionDlg.show();
        } else if (requestCode == 300) {
            // Each entry becomes CategoryModels(id, name, parent). category_id goes through
            // toString, so a numeric or a string id both work. parent_id goes through
            // String.valueOf, so a missing parent becomes the string "null". A missing or empty
            // data list gives an empty category list.
            List<Map> categoriesList = (List<Map>) results.get("data");
            categories = new ArrayList<>();
            if (categoriesList != null && categoriesList.size() > 0) {
                for (int i = 0; i < categoriesList.size(); i++) {
                    Map cate_map = categoriesList.get(i);
                    categories.add(new CategoryModels(
                            cate_map.get("category_id").toString(),
                            (String) cate_map.get("category_name"),
                            String.valueOf(cate_map.get("parent_id"))));
                }
            }
            MyApp.vod_categories = categories;

            // Code 400 routes the next response to the live-category branch.
            GetArrayAsyncTask getLiveCategories = new GetArrayAsyncTask(this, 400);
            getLiveCategories.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_live_categories");
            getLiveCategories.onGetArrayResultsData(this);

        } else if (requestCode == 400) {
            // Parsed the same way as the VOD categories at step 300.
            List<Map> categoriesList = (List<Map>) results.get("data");
            categories = new ArrayList<>();
            if (categoriesList != null && categoriesList.size() > 0) {
                for (int i = 0; i < categoriesList.size(); i++) {
                    Map cate_map = categoriesList.get(i);
                    categories.add(new CategoryModels(
                            cate_map.get("category_id").toString(),
                            (String) cate_map.get("category_name"),
                            String.valueOf(cate_map.get("parent_id"))));
                }
            }
            MyApp.live_categories = categories; // add all categories
            // Code 500 routes the next response to the series-category branch.
            GetArrayAsyncTask getSeriesCategories = new GetArrayAsyncTask(this, 500);
            getSeriesCategories.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_series_categories");
            getSeriesCategories.onGetArrayResultsData(this);

        } else if (requestCode == 500) {
            // Parsed the same way as the VOD categories at step 300.
            List<Map> categoriesList = (List<Map>) results.get("data");
            categories = new ArrayList<>();
            if (categoriesList != null && categoriesList.size() > 0) {
                for (int i = 0; i < categoriesList.size(); i++) {
                    Map cate_map = categoriesList.get(i);

                    categories.add(new CategoryModels(
                            cate_map.get("category_id").toString(),
                            (String) cate_map.get("category_name"),
                            String.valueOf(cate_map.get("parent_id"))));
                }
            }
            MyApp.series_categories = categories; // add all categories
            // Code 600 routes the next response to the VOD stream branch.
            GetArrayAsyncTask getVodStreams = new GetArrayAsyncTask(this, 600);
            getVodStreams.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_vod_streams");
            getVodStreams.onGetArrayResultsData(this);
        } else if (requestCode == 600) {
            List<Map> streamList = (List<Map>) results.get("data");
            List<ChannelModel> channelModels = new ArrayList<>();
            if (streamList != null && streamList.size() > 0) {
                // cell cycles 0 to 5 across VOD items and advances only after every field of an
                // item has parsed. With eight items that all parse, the cells are 0,1,2,3,4,5,0,1;
                // an item that throws partway leaves cell unchanged for the next item.
                int cell = 0;
                for (int i = 0; i < streamList.size(); i++) {
                    Map streamItem = streamList.get(i);
                    String categoryid = (String) streamItem.get("category_id");
                    ChannelModel channelModel = new ChannelModel();
                    try {
                        String num = String.valueOf(streamItem.get("num"));
                        channelModel.setNum(num);
                        String name = streamItem.get("name").toString();
                        channelModel.setName(name);
                        channelModel.setStream_type(streamItem.get("container_extension").toString());

                        String stream_id = String.valueOf(streamItem.get("stream_id"));
                        channelModel.setStream_id(stream_id);
                        channelModel.setCategory_id(categoryid);
                        cell = cell % 6;
                        channelModel.setCell(cell);
                        String stream_icon = streamItem.get("stream_icon").toString();
                        channelModel.setStream_icon(stream_icon);
                        cell += 1;
                    } catch (Exception err) {
                    }
                    // Added even when parsing threw, so an item keeps whatever fields were set
                    // before the failure; vod_size counts these partial items too.
                    channelModels.add(channelModel);
                }
            }
            MyApp.vod_size = channelModels.size();
            // The full flat list is also kept under the key "channels" in MyApp.backup_vMap.
            Map<String, List<ChannelModel>> vod_map = new HashMap<>();
            vod_map.put("channels", channelModels);
            MyApp.backup_vMap = vod_map;

            List<FullModel> vodModels = new ArrayList<>();
            List<String> maindatas = new ArrayList<>();
            // Each VOD category scans the whole channel list, so the work grows with categories
            // times channels. Categories with no channels still get an empty FullModel and a name
            // in vodMaindatas, so both lists keep the same order as vod_categories.
            for (int idx = 0; idx < MyApp.vod_categories.size(); idx++) {

                String category_id = MyApp.vod_categories.get(idx).getId();
                String cate_name = MyApp.vod_categories.get(idx).getName();
                List<ChannelModel> listChannel = new ArrayList<>();
                for (int k = 0; k < channelModels.size(); k++) {
                    if (category_id.equals(channelModels.get(k).getCategory_id())) {
                        listChannel.add(channelModels.get(k));
                    }
                }
                maindatas.add(MyApp.vod_categories.get(idx).getName());
                vodModels.add(new FullModel(category_id, listChannel, cate_name));
            }
            MyApp.vodFullModels = vodModels;
            MyApp.vodMaindatas = maindatas;

            // Code 700 routes the next response to the live stream branch.
            GetArrayAsyncTask getLiveStreams = new GetArrayAsyncTask(this, 700);
            getLiveStreams.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_live_streams");
            getLiveStreams.onGetArrayResultsData(this);
        } else if (requestCode == 700) {
            List<Map> streamList = (List<Map>) results.get("data");
            List<ChannelModel> channelModels = new ArrayList<>();
            if (streamList != null && streamList.size() > 0) {
                for (int i = 0; i < streamList.size(); i++) {
                    Map streamItem = streamList.get(i);
                    ChannelModel channelModel = new ChannelModel();
                    String epg_id;
                    String stream_icon;
                    // A missing or empty EPG id falls back to the item's index in the server list,
                    // so the item at index 12 gets "12".
                    if (streamItem.get("epg_channel_id") != null && !streamItem.get("epg_channel_id").toString().isEmpty()) {
                        epg_id = streamItem.get("epg_channel_id").toString();
                    } else {
                        epg_id = String.valueOf(i);
                    }
                    // A missing or empty icon gets a non-empty placeholder string.
                    if (streamItem.get("stream_icon") != null && !streamItem.get("stream_icon").toString().isEmpty()) {
                        stream_icon = streamItem.get("stream_icon").toString();
                    } else stream_icon = "a";
                    try {

                        String num = String.valueOf(streamItem.get("num"));
                        channelModel.setNum(num);
                        String name = streamItem.get("name").toString();
                        channelModel.setName(name);

                        String stream_id = String.valueOf(streamItem.get("stream_id"));
                        channelModel.setStream_id(stream_id);

                        channelModel.setCategory_id(streamItem.get("category_id").toString());
                        channelModel.setEpg_channel_id(epg_id);
                        channelModel.setStream_icon(stream_icon);
                        channelModel.setTv_archive(String.valueOf(streamItem.get("tv_archive")));
                        // Here cell is taken from the item's position in the server list, not from
                        // a counter, so an item that fails to parse leaves a gap in the 0 to 5
                        // cycle.
                        channelModel.setCell(i % 6);
                        // Unlike VOD items, live items are added inside the try, so any item
                        // missing a required field is dropped; channel_size counts only the items
                        // kept.
                        channelModels.add(channelModel);
                    } catch (Exception err) {
                    }
                }
            }
            MyApp.channel_size = channelModels.size();
            Map<String, List<ChannelModel>> map = new HashMap<>();
            map.put("channels", channelModels);
            MyApp.backup_map = map;

            List<FullModel> fullModels = new ArrayList<>();
            // Index 0 is always "All Channel" with every parsed channel. Index 1 is "My
            // Favorites", taken from the list stored under the "user_info" preference, or empty
            // when nothing is stored.
            fullModels.add(new FullModel("All Channel", channelModels, "All Channel"));
            if (MyApp.instance.getPreference().get("user_info") == null) {
                List<ChannelModel> favourite = new ArrayList<>();
                fullModels.add(new FullModel("My Favorites", favourite, "My Favorites"));

            } else {
                List<ChannelModel> favourite = (List<ChannelModel>) MyApp.instance.getPreference().get("user_info");
                fullModels.add(new FullModel("My Favorites", favourite, "My Favorites"));

                // For each channel, the inner loop clears the flag on each favorite that does not
                // match and sets it and stops on the first name match. The flag therefore ends
                // true only if some favorite has the same name. With favorites [A, B] and channel
                // B, j=0 sets false and j=1 sets true.
                for (int i = 0; i < fullModels.get(0).getChannels().size(); i++) {
                    List<ChannelModel> favorite_list = (List<ChannelModel>) MyApp.instance.getPreference().get("user_info");
                    for (int j = 0; j < favorite_list.size(); j++) {
                        if (fullModels.get(0).getChannels().get(i).getName().equals(
                                favorite_list.get(j).getName())) {

                            fullModels.get(0).getChannels().get(i).setIs_favorite(true);
                            break;
                        } else {

                            fullModels.get(0).getChannels().get(i).setIs_favorite(false);

                        }
                    }
                }
            }
            // maindatas holds the labels for fullModels in the same order, so maindatas.get(i)
            // names fullModels.get(i). countModelList has no entries for the first two groups, so
            // its index is two less.
            List<String> maindatas = new ArrayList<>();
            countModelList = new ArrayList<>();
            maindatas.add("All Channel");
            maindatas.add("My Favorites");
            for (int idx = 0; idx < MyApp.live_categories.size(); idx++) {

                String category_id = MyApp.live_categories.get(idx).getId();
                String cate_name = MyApp.live_categories.get(idx).getName();
                List<ChannelModel> listChannel = new ArrayList<>();
                int count_catchup = 0;
                for (int k = 0; k < channelModels.size(); k++) {
                    if (category_id.equals(channelModels.get(k).getCategory_id())) {
                        listChannel.add(channelModels.get(k));
                        // tv_archive was set through String.valueOf, so a missing value is "null"
                        // and is not counted as a catch-up channel.
                        if (channelModels.get(k).getTv_archive().equalsIgnoreCase("1")) {
                            count_catchup = count_catchup + 1;
                        }
                    }
                }
                // Live categories with no channels are left out of fullModels, maindatas and
                // countModelList. Here FullModel gets the category name as its first argument,
                // where the VOD and series groupings use the id.
                if (listChannel.size() >= 1) {
                    CoountModel countModel = new CoountModel();
                    countModel.setCount(count_catchup);
                    countModel.setCategory_name(MyApp.live_categories.get(idx).getName());
                    countModel.setCategory_id(category_id);
                    countModelList.add(countModel);

                    maindatas.add(MyApp.live_categories.get(idx).getName());
                    fullModels.add(new FullModel(cate_name, listChannel, cate_name));
                }

            }
            MyApp.fullModels = fullModels;
            MyApp.maindatas = maindatas;
            MyApp.countModel = countModelList;
            // Code 800 routes the next response to the series branch, the last step of the chain.
            GetArrayAsyncTask getSeries = new GetArrayAsyncTask(this, 800);
            getSeries.execute(Constants.GetBaseURL(this) + "username=" + encodeParam(MyApp.user) + "&password=" + encodeParam(MyApp.pass) + "&action=get_series");
            getSeries.onGetArrayResultsData(this);
        } else if (requestCode == 800) {
            List<Map> seriesList = (List<Map>) results.get("data");
            List<ChannelModel> channelModels = new ArrayList<>();
            if (seriesList != null && seriesList.size() > 0) {
                for (int i = 0; i < seriesList.size(); i++) {
                    Map seriesItem = seriesList.get(i);
                    ChannelModel channelModel = new ChannelModel();

                    try {

                        String num = String.valueOf(seriesItem.get("num"));
                        channelModel.setNum(num);
                        // Series items reuse ChannelModel fields: plot goes in added, cast in
                        // tv_archive, genre in direct_source and rating in custom_sid. Readers of
                        // series data must look in those fields.
                        channelModel.setCategory_id((String) seriesItem.get("category_id"));
                        channelModel.setName((String) seriesItem.get("name"));
                        channelModel.setStream_id(String.valueOf(seriesItem.get("series_id")));
                        channelModel.setStream_icon((String) seriesItem.get("cover"));
                        channelModel.setCell(i % 6);

                        channelModel.setAdded((String) seriesItem.get("plot"));
                        channelModel.setTv_archive((String) seriesItem.get("cast"));
                        channelModel.setDirect_source((String) seriesItem.get("genre"));
                        channelModel.setCustom_sid((String) seriesItem.get("rating"));
                    } catch (Exception err) {

                    }
                    // Added whether or not parsing finished, as with VOD items.
                    channelModels.add(channelModel);
                }
                // All series results are stored only when the server returned at least one series;
                // with none, the MyApp series fields are not touched here.
                MyApp.series_size = channelModels.size();
                Map<String, List<ChannelModel>> series_map = new HashMap<>();
                series_map.put("channels", channelModels);
                MyApp.backup_sMap = series_map;

                List<FullModel> seriModels = new ArrayList<>();

                List<String> maindatas = new ArrayList<>();
                // Grouped the same way as VOD: every series category gets an entry, even an empty
                // one, in series_categories order.
                for (int idx = 0; idx < MyApp.series_categories.size(); idx++) {

                    String category_id = MyApp.series_categories.get(idx).getId();
                    String cate_name = MyApp.series_categories.get(idx).getName();
                    List<ChannelModel> listChannel = new ArrayList<>();
                    for (int k = 0; k < channelModels.size(); k++) {
                        if (category_id.equals(channelModels.get(k).getCategory_id())) {
                            listChannel.add(channelModels.get(k));
                        }
                    }
                    maindatas.add(MyApp.series_categories.get(idx).getName());
                    seriModels.add(new FullModel(category_id, listChannel, cate_name));
                }
                MyApp.seriFullModels = seriModels;
                MyApp.seriMaindatas = maindatas;

            }

            // Reached after step 800 whether or not any series arrived; finish() keeps BACK from
            // returning to the login screen.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        getCurrentFocus();

        // Only key-down events are handled here, so the matching key-up of a press is not counted
        // a second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    // A second BACK press while the flag is set closes the activity and ends the
                    // process.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return super.dispatchKeyEvent(event);
                    }

                    // The first press only arms the flag and shows a hint.
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();

                    // The Handler is created on the UI thread, so the flag is cleared there 2000
                    // ms later and needs no locking.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);

                    // Returning true consumes the first press, so the default BACK handling, which
                    // would finish the activity, does not run.
                    return true;
                }
            }
        }
        // Every other key and event is passed to the default dispatch.
        return super.dispatchKeyEvent(event);
    }
}
