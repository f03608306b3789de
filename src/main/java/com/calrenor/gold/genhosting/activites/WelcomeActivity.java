/*
 * Runs a full-screen home screen whose five tiles form a rotating carousel of icons, where the
 * middle tile opens the section it currently shows. Swipes and left/right D-pad keys shift a list
 * of icon numbers by one step with wrap-around, then repaint all five tiles from the icon_images
 * array. center() uses the centre tile's number to choose the activity to start, and most choices
 * first check the shared account status. Background threads load the backdrop picture and tick the
 * on-screen clock once a second, and each hands its result to the UI thread. onDestroy stops the
 * clock thread.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.compoments.RoundedTransformation;
import com.calrenor.gold.genhosting.listner.SimpleGestureFilter;
import com.calrenor.gold.genhosting.models.IconModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener,
        SimpleGestureFilter.SimpleGestureListener {
    /**
     * btn1 to btn5 are the carousel tiles from left to right. The centre tile, btn3, is an
     * ImageView, so its icon is set as the image, while the other tiles get their icon as a
     * background.
     */
    Button btn1, btn2, btn4, btn5;
    ImageView btn3;
    /**
     * Scratch reference reused by the loops in onCreate, row_left and row_right; it carries
     * nothing between calls.
     */
    IconModel iconModel;
    /**
     * Holds five entries, and entry i drives tile btn(i+1). Each entry's number indexes the icons
     * array and stays in 0..4 because row_left and row_right wrap it around.
     */
    List<IconModel> iconModels;
    TypedArray icons;
    ImageView logo, image_ad;
    TextView txt_expire, txt_date;
    private SimpleGestureFilter detector;
    private SimpleDateFormat expireDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat clockFormat = new SimpleDateFormat("dd/MM/yyyy - hh:mm a");
    /**
     * Account expiry in milliseconds, derived from the stored seconds value.
     */
    long milli_second;
    ImageButton image_setting;
    /**
     * The first BACK press sets this flag and it clears 2 seconds later; a BACK pressed while it
     * is set exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    Context context = null;
    RelativeLayout main_lay;
    /**
     * Clock thread running CountDownRunner; onDestroy interrupts it to end the loop.
     */
    Thread ticker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Log-only policies: a violation is logged instead of being refused.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().penaltyLog().detectAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().detectAll().build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        main_lay = (RelativeLayout) findViewById(R.id.main_lay);

        // The picture is downloaded on a background thread and set once it arrives. On an
        // IOException or undecodable data the bitmap is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmapFromURL(Constants.GetMainImage(WelcomeActivity.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be changed on the UI thread, so the downloaded bitmap is
                        // applied through runOnUiThread.
                        main_lay.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                });
            }
        }).start();

        detector = new SimpleGestureFilter(this, this);
        context = this;


        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (ImageView) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        image_setting = (ImageButton) findViewById(R.id.image_setting);

        image_setting.setOnClickListener(this);

        image_ad = (ImageView) findViewById(R.id.image_ad);
        // Caching is off in both memory and network, so the ad is fetched again each time the
        // screen is created. The transparent placeholder shows while it loads, and R.drawable.ad
        // replaces it on failure.
        Picasso.with(this).load("https://media.example/ad/ad.jpg")
                .transform(new RoundedTransformation(5, 3))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.color.trans_parent)
                .error(R.drawable.ad).into(image_ad);
        logo = (ImageView) findViewById(R.id.logo);
        // The logo follows the same no-cache rules, with its address taken from Constants and
        // R.drawable.icon as the fallback; no placeholder is set here.
        Picasso.with(this).load(Constants.GetIcon(this))
                .transform(new RoundedTransformation(5, 3))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(R.drawable.icon).into(logo);
        btn3.setOnClickListener(this);
        // Focus starts on the centre tile so the D-pad centre key acts on it. The gear stays
        // unfocusable until DPAD_UP makes it focusable.
        btn3.requestFocus();
        image_setting.setFocusable(false);
        txt_expire = (TextView) findViewById(R.id.txt_expire);
        txt_date = (TextView) findViewById(R.id.txt_date);

        icons = getResources().obtainTypedArray(R.array.icon_images);
        iconModels = new ArrayList<>();
        // Seeds the carousel with numbers 0,1,2,3,4 at positions 0..4. The centre therefore starts
        // on number 2, which center() maps to the live player.
        for (int i = 0; i < 5; i++) {
            iconModel = new IconModel();
            iconModel.setNumber(i);
            iconModel.setPos(i);
            iconModels.add(iconModel);
        }
        btn3.requestFocus();
        // this fixed timestamp marks an account without expiry
        if (MyApp.loginModel.getExp_date().equals("1515847586")) {
            txt_expire.setText("ACCOUNT EXPIRES: unlimited");
        } else {
            // The stored expiry is in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects; for example, 1700000000 becomes 1700000000000. A non-numeric value makes
            // parseLong throw.
            milli_second = Long.parseLong(MyApp.loginModel.getExp_date()) * 1000;
            // Shown as day/month/year in the device's default time zone.
            txt_expire.setText(expireDateFormat.format(new Date(milli_second)));
        }
        // Updates txt_date once a second from a background thread until onDestroy stops it.
        CountDownRunner runner = new CountDownRunner();
        ticker = new Thread(runner);
        ticker.start();
    }

    @Override
    protected void onDestroy() {
        // Sets the clock thread's interrupt flag. CountDownRunner checks this flag, and a sleep in
        // progress ends with InterruptedException, so the loop stops either way.
        ticker.interrupt();
        super.onDestroy();
    }

    /**
     * Blocks the caller while it connects to src and decodes the response with BitmapFactory. It
     * returns null on any IOException (including a malformed URL or a read failure); otherwise it
     * returns whatever decodeStream yields, which is null for undecodable data. onCreate calls it
     * from a background thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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
     * Shifts the carousel one step back: every number drops by 1 and 0 wraps to 4, so [0,1,2,3,4]
     * becomes [4,0,1,2,3] and the centre moves from 2 to 1. Each entry is replaced in place by a
     * new IconModel at the same index, so the list keeps five entries and the loop visits each one
     * once.
     */
    private void row_left() {
        for (int i = 0; i < iconModels.size(); i++) {
            iconModel = iconModels.get(i);
            if (iconModel.getNumber() > 0) {
                int num = iconModel.getNumber();
                iconModels.remove(i);
                iconModel = new IconModel();
                iconModel.setNumber(num - 1);
                iconModels.add(i, iconModel);
            } else {
                iconModels.remove(i);
                iconModel = new IconModel();
                iconModel.setNumber(4);
                iconModels.add(i, iconModel);
            }
        }
        // Repaints all five tiles from the shifted numbers. getResourceId returns -1 when an array
        // slot holds no resource.
        btn1.setBackgroundResource(icons.getResourceId(iconModels.get(0).getNumber(), -1));
        btn2.setBackgroundResource(icons.getResourceId(iconModels.get(1).getNumber(), -1));
        btn3.setImageResource(icons.getResourceId(iconModels.get(2).getNumber(), -1));
        btn4.setBackgroundResource(icons.getResourceId(iconModels.get(3).getNumber(), -1));
        btn5.setBackgroundResource(icons.getResourceId(iconModels.get(4).getNumber(), -1));
        // The zoom_in animation on the centre tile marks the newly selected icon.
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        btn3.startAnimation(myAnim);


    }

    /**
     * Mirror of row_left: every number rises by 1 and 4 wraps to 0. For example, [0,1,2,3,4]
     * becomes [1,2,3,4,0], moving the centre from 2 to 3.
     */
    private void row_right() {
        for (int i = 0; i < iconModels.size(); i++) {
            iconModel = iconModels.get(i);
            if (iconModel.getNumber() < 4) {
                int num = iconModel.getNumber();
                iconModels.remove(i);
                iconModel = new IconModel();
                iconModel.setNumber(num + 1);
                iconModels.add(i, iconModel);
            } else {
                iconModels.remove(i);
                iconModel = new IconModel();
                iconModel.setNumber(0);
                iconModels.add(i, iconModel);
            }
        }
        btn1.setBackgroundResource(icons.getResourceId(iconModels.get(0).getNumber(), -1));
        btn2.setBackgroundResource(icons.getResourceId(iconModels.get(1).getNumber(), -1));
        btn3.setImageResource(icons.getResourceId(iconModels.get(2).getNumber(), -1));
        btn4.setBackgroundResource(icons.getResourceId(iconModels.get(3).getNumber(), -1));
        btn5.setBackgroundResource(icons.getResourceId(iconModels.get(4).getNumber(), -1));

        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        btn3.startAnimation(myAnim);
    }

    /**
     * Opens the section numbered at the centre position: 0 guide, 1 EPG, 2 live player, 3 account,
     * 4 settings. Cases 1 to 4 require MyApp.status to equal "Active"; any other status opens
     * EmptyActivity with an expiry message and finishes this screen.
     */
    private void center() {
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        btn3.startAnimation(myAnim);
        // After success, the guide, EPG and account screens leave this activity on the back stack,
        // while the player and settings finish it.
        switch (iconModels.get(2).getNumber()) {
            case 0:
                startActivity(new Intent(WelcomeActivity.this, GuideAcitivty.class));
                break;
            case 1:
                // Shared flag that is set true here and set false in case 2 before the next screen
                // starts.
                MyApp.is_epg = true;
                if (MyApp.status.equals("Active"))
                    startActivity(new Intent(WelcomeActivity.this, EPGActivityUpdated.class));
                else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
            case 2:
                MyApp.is_epg = false;
                if (MyApp.status.equals("Active")) {
                    // The player opens only when MyApp.channel_size is positive. With zero
                    // channels, a toast appears and this screen stays.
                    if (MyApp.channel_size > 0) {
                        startActivity(new Intent(WelcomeActivity.this, VlcPlayerActivity.class));
                        finish();
                    } else
                        Toast.makeText(WelcomeActivity.this, "No Chanels", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
            case 3:
                if (MyApp.status.equals("Active"))
                    startActivity(new Intent(WelcomeActivity.this, AccountActivity.class));
                else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
            case 4:
                if (MyApp.status.equals("Active")) {
                    startActivity(new Intent(WelcomeActivity.this, SettingActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    intent.putExtra("msg", "Your account is Expired");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The centre tile runs center(). The gear opens SettingActivity and finishes this screen
        // without the status check that center() applies to case 4.
        switch (view.getId()) {
            case R.id.btn3:
                center();
                break;
            case R.id.image_setting:
                startActivity(new Intent(this, SettingActivity.class));
                this.finish();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Every touch reaches the gesture filter first, so swipes register even over child views.
        // The event is then still dispatched normally.
        this.detector.onTouchEvent(me);

        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Other directions are ignored.
        switch (direction) {
            // A left swipe moves the numbers forward through row_right, and a right swipe moves
            // them back through row_left.
            case SimpleGestureFilter.SWIPE_LEFT:
                row_right();
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                row_left();
                break;
        }
    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Read before the switch so that DPAD_CENTER can tell whether the gear holds focus.
        View currentFocus = getCurrentFocus();
        // Only key-down events are handled here; other actions go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Making the gear unfocusable returns focus to the centre tile before the
                    // carousel shifts. The event then still continues to super.
                    image_setting.setFocusable(false);
                    btn3.requestFocus();
                    row_left();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    image_setting.setFocusable(false);
                    btn3.requestFocus();
                    row_right();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The gear's own click opens SettingActivity; elsewhere the centre acts and
                    // the key goes no further, so no click follows it.
                    if (currentFocus != image_setting) {
                        center();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    btn3.requestFocus();
                    image_setting.setFocusable(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP is the only key that makes the gear focusable, which lets the D-pad reach
                    // it.
                    image_setting.setFocusable(true);
                    image_setting.requestFocus();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // A second BACK within 2 seconds finishes the activity and ends the process.
                    // The first press only shows a toast and is consumed.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(WelcomeActivity.this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                        // This Handler is created on the UI thread, so the flag is reset on that
                        // thread after 2000 ms.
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

    /**
     * Runs on the ticker thread: it posts a clock update and sleeps one second, repeating until
     * interrupted. Catching InterruptedException clears the interrupt flag, so the flag is set
     * again to end the loop; other exceptions are swallowed and the loop continues.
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

    /**
     * Can be called from any thread, because it posts the work to the UI thread. The text shows
     * day/month/year, then 12-hour hours:minutes with an AM/PM marker.
     */
    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    txt_date.setText( clockFormat.format(new Date()));
                } catch (Exception e) {
                }
            }
        });
    }
}
