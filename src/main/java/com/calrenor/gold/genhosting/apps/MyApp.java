/*
 * Application subclass that stores itself in a static field and creates the app-wide MyPreference
 * store under the APP_INFO name. At startup it derives landscape screen and layout sizes. Most app
 * state lives in public static fields that screens read and write directly. Helpers load the
 * version name, relax the StrictMode thread policy, and report whether Wi-Fi or Ethernet is
 * connected.
 */
package com.calrenor.gold.genhosting.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calrenor.gold.genhosting.models.CategoryModels;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.CoountModel;
import com.calrenor.gold.genhosting.models.FullEpgModel;
import com.calrenor.gold.genhosting.models.FullModel;
import com.calrenor.gold.genhosting.models.KidsModel_Up;
import com.calrenor.gold.genhosting.models.LoginModel;
import com.calrenor.gold.genhosting.models.MovieModel;

import java.util.List;
import java.util.Map;

public class MyApp extends MultiDexApplication {
    /**
     * Set in onCreate; null before the application is created.
     */
    public static MyApp instance;
    private MyPreference preference;
    public static List<MovieModel> movieModels;
    public static List<FullModel> fullModels;
    public static List<FullModel> seriFullModels;
    public static List<FullModel> vodFullModels;
    public static List<CoountModel> countModel;
    public static List<CategoryModels> vod_categories;
    public static List<CategoryModels> live_categories;
    public static List<CategoryModels> series_categories;
    public static LoginModel loginModel;
    public static int vod_size, channel_size, series_size, count;
    public static FullEpgModel fullEpgModel;
    public static int position, pos, sChannel_pos, vChannel_pos;
    public static int SCREEN_WIDTH,SCREEN_HEIGHT;
    public static int SURFACE_WIDTH,SURFACE_HEIGHT;
    public static int top_margin;
    public static int right_margin;
    public static String mac_address, user, pass;
    public static String status, active_cons, max_cons, created_at, is_trail;
    public static String time_now, contentUri = "ok", catch_Time, next_title , version_str;
    public static String mStream_id;
    public static boolean is_series, is_vod, is_Device, is_epg, is_folder, key, is_first;
    public static boolean is_release;
    public static int ITEM_V_WIDTH,ITEM_V_HEIGHT,ITEM_V_WIDTH1, episode_pos;
    public static String title;
    public static List<String> maindatas;
    public static List<String> seriMaindatas;
    public static List<String> vodMaindatas;
    public static ChannelModel sel_model;
    public static KidsModel_Up sel_model_up;
    public static long server_time=0, start_time, duration, channel_start;
    public static Map backup_vMap, backup_sMap,backup_map;
     /**
      * Set only through setPackageInfo; loadVersion writes version_name, not this field.
      */
     PackageInfo packageInfo;
    public static List<String> category_datas;
    public static List<ChannelModel> cur_models;
    public static String version_name;

    public MyPreference getPreference() {
        return preference;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Constructing the store reads or writes its file right away, on the thread running
        // onCreate.
        preference = new MyPreference(getApplicationContext(), Constants.APP_INFO);
        getScreenSize();
    }

    private void getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_WIDTH = displaymetrics.widthPixels;
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        // Swaps width and height without a temporary so width is always the longer side. Example:
        // 1080x1920 gives W=3000, then H=3000-1920=1080, then W=3000-1080=1920.
        if (SCREEN_WIDTH < SCREEN_HEIGHT) {
            SCREEN_WIDTH += SCREEN_HEIGHT;
            SCREEN_HEIGHT = SCREEN_WIDTH - SCREEN_HEIGHT;
            SCREEN_WIDTH = SCREEN_WIDTH - SCREEN_HEIGHT;
        }
        // For a 1920x1080 screen: surface 480x312, top_margin 135, right_margin 96, ITEM_V_WIDTH
        // 240, ITEM_V_HEIGHT 384, ITEM_V_WIDTH1 320.
        SURFACE_WIDTH = SCREEN_WIDTH / 4;
        SURFACE_HEIGHT = (int)(SURFACE_WIDTH * 0.65);
        top_margin = SCREEN_HEIGHT / 8;
        right_margin = SCREEN_WIDTH / 20;
        ITEM_V_WIDTH = SCREEN_WIDTH / 8;
        ITEM_V_HEIGHT = (int)(ITEM_V_WIDTH * 1.6);
        ITEM_V_WIDTH1 = SCREEN_WIDTH / 6;
    }
    /**
     * Reads the versionName of this app's own package into the static version_name.
     */
    public void loadVersion(){
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_name = pInfo.versionName;
    }
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
    /**
     * On API levels above HONEYCOMB, permits everything for the calling thread only, so disk and
     * network work on that thread triggers no StrictMode penalty.
     */
    public void versionCheck() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    /**
     * True only when the Wi-Fi NetworkInfo reports both available and connected. A missing
     * ConnectivityManager, or any exception such as a null NetworkInfo on a device without Wi-Fi,
     * gives false.
     */
    public static boolean IsWifiAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        try {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo.isAvailable() && networkInfo.isConnected();
        }
        catch(Exception e)
        {
            return false;
        }
    }
    /**
     * Same checks as IsWifiAvailable, applied to the Ethernet network type.
     */
    public static boolean IsEthernetAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        try {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            return networkInfo.isAvailable() && networkInfo.isConnected();
        }
        catch(Exception e)
        {
            return false;
        }
    }

}
