/*
 * Shared constants and static helpers. They hold preference key names, server settings read from
 * the "serveripdetails" SharedPreferences file, and time formatting and comparison helpers built
 * on SimpleDateFormat.
 */
package com.calrenor.gold.genhosting.apps;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Constants {
    /*
     * Common Keys
     * */
    public final static int SOUND_ERROR_KEY = 0;
    public final static int SOUND_KEYSTONE_KEY = 1;
    /**
     * 8*60*60 = 28800, which is eight hours if counted in seconds.
     */
    public final static int MAX_TIMESHIFT = 8*60*60;
    /*
     * Preference Key
     * */
    public final static String MAC_ADDRESS = "mac_addr";
    public final static String MEDIA_POSITION = "media_position";
	public final static String SERIES_POSITION = "seris_position";
    public static final String FAV_INFO = "user_info";
    public static final String IS_GRID = "is_grid";
    public static final String IS_PHONE = "is_phone";
    public static final String LOCKED_APP = "locked_app";
    public static final String LOGIN_INFO = "login_info";
    public static final String POS_CHANNEL = "channel_pos";
    public static final String POS_SUB_CHANNEL = "sub_channel";
    public static final String APP_INFO = "app_info";
    public static final String APP_VERSION_URL ="https://updates.example/super_start.json";
    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * The suffix is appended straight onto the stored "ip" value with nothing in between, so that
     * value must already end with any separator the URL needs.
     */
    public static String GetBaseURL(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("serveripdetails", Context.MODE_PRIVATE);
        return pref.getString("ip","") + "player_api.php?";
    }

    /**
     * Returns the same "ip" value as GetBaseURL, but without the suffix.
     */
    public static String GetAppDomain(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("serveripdetails", Context.MODE_PRIVATE);
        return pref.getString("ip","");
    }

    public static String GetIcon(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("serveripdetails", Context.MODE_PRIVATE);
        return pref.getString("icon_image","");
    }

    public static String GetLoginImage(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("serveripdetails", Context.MODE_PRIVATE);
        return pref.getString("login_image","");
    }

    public static String GetMainImage(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("serveripdetails", Context.MODE_PRIVATE);
        return pref.getString("main_bg","");
    }

    public static String GetDecodedString(String value)
    {
        return value;
    }
    /**
     * An unknown zone id makes TimeZone.getTimeZone fall back to GMT. Example: pattern "HH:mm"
     * with zone "UTC" gives the current UTC hour and minute.
     */
    public static String GetCurrentTimeByTimeZone(String pattern, String timeZone)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(cal.getTime());
    }

    public static String GetCurrentDateByTimeZone(String pattern, String timeZone)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(cal.getTime());
    }

    /**
     * Uses the device's default time zone, unlike the ByTimeZone variants.
     */
    public static String GetCurrentTime(String pattern)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(cal.getTime());
    }

    public static String GetCurrentDate(String pattern)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(cal.getTime());
    }

    /**
     * Example: "10:00" to "11:30" with "HH:mm" gives 90. Division truncates toward zero, so 90
     * seconds gives 1, and an end before the start gives a negative result.
     */
    public static long getTimeDiffMinutes(String startTime, String endTime, String pattern)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        try
        {
            Date startDate = simpleDateFormat.parse(startTime);
            Date endDate = simpleDateFormat.parse(endTime);

            // Calculate time difference
            // in milliseconds
            long difference = endDate.getTime() - startDate.getTime();
            difference /= 60*1000;
            return difference;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so a failure returns 0, the same as two equal times.
        return 0;
    }

    /**
     * True only when the start is strictly before the end. Equal times and unparseable input both
     * give false.
     */
    public static boolean checktimings(String startTime, String endTime, String pattern)
    {
        boolean function_status = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        try
        {
            Date startDate = simpleDateFormat.parse(startTime);
            Date endDate = simpleDateFormat.parse(endTime);

            function_status = startDate.before(endDate);
            if(function_status)
                return true;
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return function_status;
    }

}
