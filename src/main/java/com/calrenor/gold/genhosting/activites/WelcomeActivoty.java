/*
 * Runs a full-screen menu of buttons, each opening one section, along with the account expiry, a
 * weather panel and a clock. onClick maps each button id to an activity, and for most sections it
 * first checks the shared account status and content counts in MyApp, sending expired accounts to
 * an EmptyActivity message. The weather is requested through GetArrayAsyncTask with result flag
 * 100 and drawn in onGetArrayResultsData. A background thread refreshes the clock label once a
 * second until onDestroy interrupts it, logout clears saved keys and returns to LoginActivity, and
 * BACK pressed twice within 2 seconds exits.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.GetArrayAsyncTask;
import com.calrenor.gold.genhosting.compoments.RoundedTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WelcomeActivoty extends AppCompatActivity implements View.OnClickListener, GetArrayAsyncTask.OnGetArrayResultsListener {
    /**
     * image_setting is bound to the image_catch view and opens SettingActivity; image_live_catch
     * opens the guide.
     */
    Button image_live, image_epg, image_vod, image_series, image_account, image_setting, image_live_catch;
    ImageView weather_image, image_ad;
    TextView temp_txt, weather_desc_txt, txt_exp_date;

    long milli_second;
    Thread ticker;

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These policies are installed before super.onCreate, so they also cover the work done
        // there.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().penaltyLog().detectAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().detectAll().build());
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activoty_welcome);

        temp_txt = (TextView) findViewById(R.id.weather_text);
        weather_desc_txt = (TextView) findViewById(R.id.weather_dec);
        weather_image = (ImageView) findViewById(R.id.weather_image);
        image_ad = (ImageView) findViewById(R.id.image_ad);
        txt_exp_date = (TextView) findViewById(R.id.txt_expiration);

        image_live = (Button) findViewById(R.id.image_live);
        image_vod = (Button) findViewById(R.id.image_vod);
        image_series = (Button) findViewById(R.id.image_series);
        image_epg = (Button) findViewById(R.id.image_epg);
        image_account = (Button) findViewById(R.id.image_account);
        image_setting = (Button) findViewById(R.id.image_catch);
        image_live_catch = (Button) findViewById(R.id.image_live_catch);
        image_live.setOnClickListener(this);
        image_vod.setOnClickListener(this);
        image_series.setOnClickListener(this);
        image_epg.setOnClickListener(this);
        image_account.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        image_live_catch.setOnClickListener(this);

        findViewById(R.id.image_logout).setOnClickListener(this);

        // The ad is not cached, so it is fetched again each time; R.drawable.ad shows on failure.
        Picasso.with(this).load("https://media.example/ad/ad.jpg")
                .transform(new RoundedTransformation(5, 3))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.color.trans_parent)
                .error(R.drawable.ad).into(image_ad);
        // Flag 100 tags this request, and onGetArrayResultsData acts only on results carrying that
        // flag.
        GetArrayAsyncTask weatherTask = new GetArrayAsyncTask(this, 100);
        weatherTask.execute("https://weather.example/weather.json");
        weatherTask.onGetArrayResultsData(this);

        Calendar calendar = Calendar.getInstance();
        String str_date = "", str_time = "";
        // this fixed timestamp marks an account without expiry
        if (MyApp.loginModel.getExp_date().equals("1515847586")) {
            txt_exp_date.setText("Expiration: unlimited");
        } else {
            // Converts the stored seconds to milliseconds for Calendar, which uses the default
            // time zone.
            milli_second = Long.parseLong(MyApp.loginModel.getExp_date()) * 1000;
            calendar.setTimeInMillis(milli_second);
            // Calendar.MONTH counts from 0, hence the +1. The fields are joined with colons and
            // not zero-padded, so month field 2 and day 7 give year:3:7.
            str_date = calendar.get(Calendar.YEAR) + ":" + String.valueOf(Integer.parseInt(String.valueOf(calendar.get(Calendar.MONTH)))+1) + ":" + calendar.get(Calendar.DAY_OF_MONTH);
            str_time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

            txt_exp_date.setText("Expiration: " + str_date);
        }
        // The clock ticks until onDestroy stops it.
        CountDownRunner runner = new CountDownRunner();
        ticker = new Thread(runner);
        ticker.start();


    }

    @Override
    protected void onDestroy() {
        // Interrupting the ticker ends the loop in CountDownRunner.
        ticker.interrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The EPG and the guide start without finishing this screen, so BACK returns here. The
        // other sections and logout finish it once their screen starts.
        switch (view.getId()) {
            case R.id.image_account:
                startActivity(new Intent(WelcomeActivoty.this, AccountActivity.class));
                finish();
                break;
            case R.id.image_catch:
                startActivity(new Intent(WelcomeActivoty.this, SettingActivity.class));
                finish();

                break;
            case R.id.image_epg:
                // Shared flag: set true before the EPG and false before the live player.
                MyApp.is_epg = true;
                if (MyApp.status.equals("Active"))
                    startActivity(new Intent(WelcomeActivoty.this, EPGActivityUpdated.class));
                else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.image_live:
                MyApp.is_epg = false;
                if (MyApp.status.equals("Active")) {
                    // The player needs at least one channel; with none, only a toast shows.
                    if (MyApp.channel_size > 0) {
                        startActivity(new Intent(WelcomeActivoty.this, VlcPlayerActivity.class));
                        finish();
                    } else
                        Toast.makeText(WelcomeActivoty.this, "No Chanels", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.image_live_catch:
                startActivity(new Intent(WelcomeActivoty.this, GuideAcitivty.class));
                break;

            // The first else pairs with the inner if and the second else with the outer one. An
            // Active account with series opens the list, an Active account without series shows a
            // toast, and any other status shows the expiry message.
            case R.id.image_series:
                if (MyApp.status.equals("Active"))
                    if (MyApp.series_size > 0)
                    {
                        startActivity(new Intent(WelcomeActivoty.this, SeriesViewActivity.class));
                        finish();
                    }


                else
                        Toast.makeText(WelcomeActivoty.this, "No Series", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.image_vod:

                // The else pairs with the inner if, so the No Movies toast applies to an Active
                // account whose vod_size is 0.
                if (MyApp.status.equals("Active"))
                    if (MyApp.vod_size > 0)
                    {
                        startActivity(new Intent(WelcomeActivoty.this, VodViewActivity.class));
                        finish();
                    }

                   else
                       Toast.makeText(WelcomeActivoty.this, "No Movies", Toast.LENGTH_SHORT).show();

                break;
            case R.id.image_logout:
                MyApp.instance.getPreference().remove("login_info");
                MyApp.instance.getPreference().remove("channel_pos");
                MyApp.instance.getPreference().remove("sub_channel");

                startActivity(new Intent(WelcomeActivoty.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onGetArrayResultsData(Map map, int result_flag) {
        if (map != null) {
            if (map.get("error") == null) {
                switch (result_flag) {
                    case 100:
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        if (data.size() > 0) {
                            try {
                                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("current_condition");
                                Map<String, Object> condition = list.get(0);
                                String temp = condition.get("temp_C").toString();
                                String icon = ((Map<String, Object>) (((List) condition.get("weatherIconUrl")).get(0))).get("value").toString();
                                String desc = ((Map<String, Object>) (((List) condition.get("weatherDesc")).get(0))).get("value").toString();
                                temp_txt.setText(temp + " \u2103");
                                weather_desc_txt.setText(desc);
                                Picasso.with(this).load(icon).into(weather_image);
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Repeats update then one-second sleep until interrupted. Setting the flag again after
     * InterruptedException ends the loop, and other exceptions are swallowed.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    updateClock();
                    Thread.sleep(1000); // Pause of 1 Second

                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The label is looked up on every tick because no field holds it.
                    TextView txtCurrentTime = (TextView) findViewById(R.id.lbltime);
                    Date dt = new Date();
                    int hours = dt.getHours();
                    int minutes = dt.getMinutes();
                    int seconds = dt.getSeconds();
                    String curTime = hours + " : " + minutes;
                    // Pads 24-hour hours and minutes to two digits: 9:05 gives "09 : 05" and 14:07
                    // gives "14 : 07", while 14:30 keeps the unpadded default "14 : 30".
                    if (hours <10)
                    {
                        if (minutes<10)
                            curTime="0"+hours+" : "+"0"+minutes;
                        else
                            curTime="0"+hours+" : "+minutes;

                    }
                    else
                    if(minutes<10)
                        curTime= hours+" : "+"0"+minutes;

                    txtCurrentTime.setText(curTime);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only BACK on key-down is handled here; every other event goes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // A second BACK within 2 seconds finishes the activity and kills the process.
                    // The first press shows a toast, sets the flag and is consumed.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(WelcomeActivoty.this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                        // Clears the flag 2000 ms later on the UI thread, where this Handler was
                        // created.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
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
