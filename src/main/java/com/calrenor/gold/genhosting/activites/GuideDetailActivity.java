/*
 * Shows one channel's program guide day by day and plays a chosen past program through LibVLC as a
 * timeshift stream. onCreate reads the shared guide model from MyApp, builds one label per
 * calendar day and fills the date list; picking a day rebuilds the event list, and picking an
 * event fills the detail pane. Starting playback (play button, or DPAD center on the event list)
 * builds a timeshift URL from the event's start and length, creates a fresh LibVLC player on the
 * surface and hides the lists. It also starts a 500 ms progress updater and a roughly ten-second
 * auto-hide for the control bar. Left and right steps move the requested start by one minute and
 * restart the player; back first hides the bar, then stops the video, then closes the screen.
 */
package com.calrenor.gold.genhosting.activites;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.DateListAdapter;
import com.calrenor.gold.genhosting.adapters.EpgListAdapter;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.EventModel;
import com.calrenor.gold.genhosting.models.FullEpgModel;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as the click listener for both lists and for every playback button, and as the VLC
 * video-output callback; the four IVLCVout callbacks are empty, so decoder layout changes never
 * resize the surface.
 */
public class GuideDetailActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        IVLCVout.Callback, View.OnClickListener {
    /**
     * Last timeshift URL that was built; onResume replays it when the activity comes back with the
     * video surface showing.
     */
    String contentUri;
    /**
     * Holder of surfaceView; releaseMediaPlayer sets it to null, so every play path fetches it
     * again before calling playVideo, which uses it for setKeepScreenOn.
     */
    private SurfaceHolder holder;
    private static final String TAG = "PlayerActivity";
    /**
     * Request code sent by requestReadExternalStoragePermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Null until the first playVideo; the PLAY button and DPAD center toggle call into it
     * directly.
     */
    private MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }
    ListView date_list, epg_list;
    TextView txt_channel, txt_time, txt_epg_data, txt_title, txt_dec, channel_title;
    /**
     * Indexes into dateLabels and dateEvents; event_pos goes back to 0 whenever a day is picked,
     * so it stays within the new day's event list.
     */
    int date_pos = 0, event_pos = 0;
    DateListAdapter dateListAdapter;
    EpgListAdapter epgListAdapter;
    /**
     * One label per day spanned by the guide, made by formatDayLabel so a day is matched by plain
     * string comparison.
     */
    List<String> dateLabels;
    /**
     * Copies of the guide events whose start falls on the selected day's label, kept in guide
     * order.
     */
    List<EventModel> dateEvents;
    int dayCount;
    /**
     * 24-hour clock format shared by formatClockTime and the once-a-second clock update in doWork,
     * both of which run on the UI thread.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    FullEpgModel fullEpgModel;
    LibVLC libvlc;
    Button play_btn, play, play_right, play_left;
    SeekBar seekbar;
    TextView txt_date, txt_time_passed, txt_remain_time, txt_last_time, txt_current_dec, txt_next_dec;
    LinearLayout def_lay, bottom_lay;

    /**
     * Created on the main thread, so the progress updater and the bar-hide ticker posted here run
     * on the UI thread; onDestroy removes everything still pending.
     */
    Handler mHandler = new Handler();
    /**
     * Background thread running CountDownRunner; interrupted in onDestroy.
     */
    Thread clock;
    ProgressBar progressBar;
    /**
     * is_create is true only until the first onResume, which clears it instead of replaying; later
     * resumes may replay contentUri.
     */
    boolean is_start = false, is_create = true;
    private SurfaceView surfaceView;

    private void requestReadExternalStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the storage request code is handled here: a grant needs no further step, a denial
        // is logged, and other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
                if (permissions.length == 1 &&
                        grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Log.e(TAG, "external storage read permission not granted.");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Timeshift request state: startMill is the requested start in ms, start_time its
     * catchup-formatted text, duration whole minutes; left and right steps adjust these in place
     * rather than recomputing them from the event.
     */
    String stream_id = "";
    String start_time;
    long timeZoneOffset = 0, startMill = 0;
    int duration = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Asks for the storage permission on a fresh start (not after a restore) when it is
        // missing; nothing below waits for the answer.
        if (savedInstanceState == null && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestReadExternalStoragePermission();
        }

        // The guide comes from a static field on MyApp; the first event's start and the last
        // event's stop bound the date range, so the models list needs at least one event.
        fullEpgModel = MyApp.fullEpgModel;

        long lastStopTime = fullEpgModel.getModels().get(fullEpgModel.getModels().size() - 1).getStop_time();
        // Whole days in the span plus one for any partial day; e.g. a span of 180,000,000 ms (50
        // h) gives 180,000,000 / 86,400,000 = 2 with remainder 7,200,000, so dayCount becomes 3.
        dayCount = (int) (lastStopTime - fullEpgModel.getModels().get(0).getStart_time()) / (24 * 3600 * 1000);
        int remainder = (int) (fullEpgModel.getModels().get(fullEpgModel.getModels().size() - 1).getStop_time() - fullEpgModel.getModels().get(0).getStart_time()) % (24 * 3600 * 1000);
        if (remainder > 0) {
            dayCount++;
        }

        dateLabels = new ArrayList<>();
        String dateLabel;
        // Label i is the day containing the first event's start plus i times 24 h; e.g. i = 2 adds
        // 172,800,000 ms.
        for (int i = 0; i < dayCount; i++) {
            long long_date = fullEpgModel.getModels().get(0).getStart_time() + i * 24 * 3600 * 1000;
            dateLabel = formatDayLabel(long_date);
            dateLabels.add(dateLabel);
        }

        date_list = (ListView) findViewById(R.id.date_list);
        epg_list = (ListView) findViewById(R.id.epg_list);
        txt_channel = (TextView) findViewById(R.id.txt_channel);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_epg_data = (TextView) findViewById(R.id.txt_epg_data);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_dec = (TextView) findViewById(R.id.txt_dec);
        channel_title = (TextView) findViewById(R.id.channel_title);

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_time_passed = (TextView) findViewById(R.id.txt_time_passed);
        txt_remain_time = (TextView) findViewById(R.id.txt_remain_time);
        txt_last_time = (TextView) findViewById(R.id.txt_last_time);
        txt_current_dec = (TextView) findViewById(R.id.txt_current_dec);
        txt_next_dec = (TextView) findViewById(R.id.txt_next_dec);

        seekbar = (SeekBar) findViewById(R.id.home_seekbar);
        // Max of 100 because mUpdateTimeTask sets the progress as a percentage of the current
        // event.
        seekbar.setMax(100);

        play_btn = (Button) findViewById(R.id.play_btn);
        play_left = (Button) findViewById(R.id.play_left);
        play_right = (Button) findViewById(R.id.play_right);
        play = (Button) findViewById(R.id.play);
        play_btn.setOnClickListener(this);
        play_left.setOnClickListener(this);
        play.setOnClickListener(this);
        play_right.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.setOnClickListener(this);
        // The holder is kept so playVideo can keep the screen on through it; RGBX_8888 is set
        // again every time the holder is fetched anew.
        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);
        def_lay = (LinearLayout) findViewById(R.id.def_lay);

        bottom_lay = (LinearLayout) findViewById(R.id.ly_bottom);
        txt_channel.setText(fullEpgModel.getName());
        channel_title.setText(fullEpgModel.getName());
        // The clock thread updates txt_time once a second from onCreate until onDestroy interrupts
        // it.
        CountDownRunner runner = new CountDownRunner();
        clock = new Thread(runner);
        clock.start();

        dateListAdapter = new DateListAdapter(this, dateLabels);
        date_list.setAdapter(dateListAdapter);
        date_list.setOnItemClickListener(this);

        // Preselects the day whose label equals today's; if none matches, date_pos stays 0 (the
        // first guide day), and if labels repeat, the last match wins.
        for (int k = 0; k < dateLabels.size(); k++) {
            dateLabel = formatDayLabel(System.currentTimeMillis());
            if (dateLabel.equalsIgnoreCase(dateLabels.get(k)))
                date_pos = k;
        }
        dateListAdapter.selectItem(date_pos);
        // Fills the event list for date_pos and shows details for event_pos, which is still 0
        // here.
        getDateEvents();

    }

    /**
     * Day label of the pattern "EEE, dd  MMM" (two spaces before the month) in the default zone;
     * both the date list and the event filter use it, so changing the pattern changes both in
     * step.
     */
    private String formatDayLabel(long time_stamp) {
        Date date = new Date();
        date.setTime(time_stamp);
        return new SimpleDateFormat("EEE, dd  MMM").format(date);
    }

    /**
     * Formats a timestamp as 24-hour hours and minutes, e.g. 19:30, using the shared sdf.
     */
    private String formatClockTime(long time_stamp) {
        Date date = new Date();
        date.setTime(time_stamp);
        return sdf.format(date);
    }

    /**
     * Date-and-time text with a 12-hour clock, weekday and month/day, shown in txt_date by the
     * progress updater.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("hh.mm a EEE MM/dd");

    /**
     * Format of the timeshift start parameter, applied in the device's default zone.
     */
    SimpleDateFormat catchupFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm");

    /**
     * Formats a millisecond instant with catchupFormat for the start parameter of the timeshift
     * URL.
     */
    private String getFromCatchDate(long time_stamp) {
        Date date = new Date();
        date.setTime(time_stamp);
        return catchupFormat.format(date);
    }


    /**
     * Rebuilds dateEvents by scanning every guide event and keeping those whose start's day label
     * equals the selected label, copying id, times, title and description into new EventModel
     * objects. A new adapter is set each time, then printEpgDataInDetail reads
     * dateEvents.get(event_pos), so callers keep event_pos within the new list.
     */
    private void getDateEvents() {
        dateEvents = new ArrayList<>();
        for (int i = 0; i < fullEpgModel.getModels().size(); i++) {
            long startTime = fullEpgModel.getModels().get(i).getStart_time();
            // Matching is by label text rather than by time range, so an event belongs to the day
            // on which it starts even if it runs past midnight.
            if (dateLabels.get(date_pos).equalsIgnoreCase(formatDayLabel(startTime))) {
                EventModel model = new EventModel();
                model.setEpg_id(fullEpgModel.getModels().get(i).getEpg_id());
                model.setStart_time(fullEpgModel.getModels().get(i).getStart_time());
                model.setStop_time(fullEpgModel.getModels().get(i).getStop_time());
                model.setTitle(fullEpgModel.getModels().get(i).getTitle());
                model.setDec(fullEpgModel.getModels().get(i).getDec());
                dateEvents.add(model);
            }
        }

        epgListAdapter = new EpgListAdapter(this, dateEvents);
        epg_list.setAdapter(epgListAdapter);
        epg_list.setOnItemClickListener(this);
        printEpgDataInDetail();
    }

    /**
     * Fills the detail views from dateEvents[event_pos]: "HH:mm-HH:mm - description" with the time
     * range in yellow, plus title and description. The next title comes from event_pos + 1; for
     * the day's last event that index is out of range and the catch shows "No Information".
     */
    private void printEpgDataInDetail() {
        String timeRange = formatClockTime(dateEvents.get(event_pos).getStart_time()) + "-" + formatClockTime(dateEvents.get(event_pos).getStop_time());
        String description = dateEvents.get(event_pos).getDec();
        String str = timeRange + " - " + description;
        Spannable spannable = new SpannableString(str);
        // The span covers only the time range; e.g. "19:30-20:15" is 11 characters, so characters
        // 0 to 10 turn yellow and the " - " plus description keep the default color.
        spannable.setSpan(
                new ForegroundColorSpan(Color.YELLOW),
                0, // start
                timeRange.length(), // end
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        txt_epg_data.setText(spannable, TextView.BufferType.SPANNABLE);

        txt_dec.setText(description);
        txt_current_dec.setText(dateEvents.get(event_pos).getTitle());
        try {
            txt_next_dec.setText(dateEvents.get(event_pos + 1).getTitle());
        } catch (Exception ex) {
            txt_next_dec.setText("No Information");
        }
        txt_title.setText(dateEvents.get(event_pos).getTitle());
    }

    /**
     * Refreshes the control bar from playStartTime: whole minutes passed, minutes left of the
     * current event's length, and a percentage for the seekbar. E.g. a 60-minute event started 15
     * minutes ago gives time_passed 15, time_remain 45, rate 15 * 100 / 60 = 25, and the end time
     * shown is playStartTime plus 60 minutes.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            txt_date.setText(dateFormat.format(new Date()));
            int time_passed = (int) ((new Date().getTime() - playStartTime) / (1000 * 60));
            int time_remain = (int) (dateEvents.get(event_pos).getStop_time() - dateEvents.get(event_pos).getStart_time()) / (1000 * 60) - time_passed;
            int rate = time_passed * 100 / (time_passed + time_remain);
            seekbar.setProgress(rate);
            txt_time_passed.setText("Started" + time_passed + "mins ago");
            txt_remain_time.setText("+" + time_remain + "min");
            txt_last_time.setText(formatClockTime(playStartTime + dateEvents.get(event_pos).getStop_time() - dateEvents.get(event_pos).getStart_time()));

            // Reschedules itself, so it runs every 500 ms until updateProgressBar or onDestroy
            // removes it.
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Created once per activity and attached to every new player in playVideo.
     */
    private MediaPlayer.EventListener mPlayerListener = new MediaPlayerListener(this);

    /**
     * Wall-clock ms taken as the moment the event's start began playing; set on each fresh play
     * and moved by one minute per left or right step.
     */
    long playStartTime;
/**
 * Removes any pending updater first so only one 500 ms loop runs, then starts it after 100 ms.
 */
private void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    Runnable mTicker;
    int maxTime;

    /**
     * Hides the control bar after about ten seconds: the ticker counts maxTime down once per
     * second through runNextTicker and hides bottom_lay when it reaches 0. Each call removes the
     * pending tick and restarts from 10, so every playback action keeps the bar up for another ten
     * seconds.
     */
    private void listTimer() {
        // The old ticker is removed before being replaced; otherwise two countdowns would run and
        // the bar would hide early.
        mHandler.removeCallbacks(mTicker);
        maxTime = 10;
        mTicker = new Runnable() {
            public void run() {

                if (maxTime < 1) {
                    if (bottom_lay.getVisibility() == View.VISIBLE) {
                        bottom_lay.setVisibility(View.GONE);
                    }
                } else {
                    runNextTicker();
                }
            }
        };
        // The first tick runs at once, moving maxTime from 10 to 9; the tenth posted tick sees 0
        // and hides the bar.
        mTicker.run();
    }

    private void runNextTicker() {
        maxTime--;
        // postAtTime uses uptime, so the next tick lands one second later whatever the wall clock
        // does.
        mHandler.postAtTime(mTicker, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A day click resets event_pos before rebuilding, since the old index may be beyond the
        // new day's list.
        if (parent == date_list) {
            event_pos = 0;
            date_pos = position;
            getDateEvents();
            dateListAdapter.selectItem(date_pos);
        } else if (parent == epg_list) {
            epgListAdapter.selectItem(position);
            event_pos = position;
            printEpgDataInDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays contentUri only on resumes after the first and only while the video surface is
        // visible; the first resume just clears is_create. The player's EndReached handler also
        // calls this with is_create false, restarting the same URL.
        if (is_create == false && surfaceView.getVisibility() == View.VISIBLE) {
            if (libvlc != null) {
                releaseMediaPlayer();
                surfaceView = null;
            }


            surfaceView = (SurfaceView) findViewById(R.id.surface_view);

            holder = surfaceView.getHolder();
            holder.setFormat(PixelFormat.RGBX_8888);

            playVideo(contentUri);

            // Sets the surface buffer to the display's full pixel size after playback starts
            // again.
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            holder.setFixedSize(width, height);
        } else {
            is_create = false;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Plays the selected event from its start: tears down any player, recomputes stream
            // id, start and duration from dateEvents[event_pos], builds the timeshift URL and
            // switches the screen to video with the bar shown.
            case R.id.play_btn:
                   releaseMediaPlayer();
                is_start = false;

                if (surfaceView != null) {
                    surfaceView = null;
                }

                surfaceView = (SurfaceView) findViewById(R.id.surface_view);

                holder = surfaceView.getHolder();
                holder.setFormat(PixelFormat.RGBX_8888);

                stream_id = fullEpgModel.getStream_id();
                // The zone offset in effect at the event's start is subtracted and a fixed
                // 3,600,000 ms added; e.g. with an offset of 7,200,000 the net change is minus
                // 3,600,000 ms before getFromCatchDate formats it.
                timeZoneOffset = TimeZone.getDefault().getOffset(dateEvents.get(event_pos).getStart_time());
                startMill = dateEvents.get(event_pos).getStart_time() - timeZoneOffset+3600000;
                start_time = getFromCatchDate(startMill);
                // Length in whole minutes, truncated; e.g. 90 minutes 30 seconds gives 90.
                duration = (int) ((dateEvents.get(event_pos).getStop_time() - dateEvents.get(event_pos).getStart_time()) / (60 * 1000));
                // User and password are encoded with Uri.encode; stream id, start text and
                // duration are appended as they are.
                contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+ Uri.encode(MyApp.user) +"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;

                playVideo(contentUri);

                surfaceView.setVisibility(View.VISIBLE);
                bottom_lay.setVisibility(View.VISIBLE);
                date_list.setVisibility(View.GONE);
                epg_list.setVisibility(View.GONE);
                // Set after playVideo so the progress updater measures elapsed time from this
                // moment.
                playStartTime = new Date().getTime();
                updateProgressBar();
                listTimer();
                break;
            // Moves the requested start one minute earlier, lowers duration by one and moves
            // playStartTime one minute later; allowed only once more than a minute has passed, so
            // the elapsed time the bar shows stays positive.
            case R.id.play_left:
                if (new Date().getTime() > (playStartTime + 60 * 1000)) {
                    playStartTime += 60 * 1000;
                    releaseMediaPlayer();
                    is_start = false;

                    if (surfaceView != null) {
                        surfaceView = null;
                    }

                    surfaceView = (SurfaceView) findViewById(R.id.surface_view);

                    holder = surfaceView.getHolder();
                    holder.setFormat(PixelFormat.RGBX_8888);

                    startMill = startMill - 60 * 1000;
                    start_time = getFromCatchDate(startMill);
                    duration = duration - 1;
                    contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+ Uri.encode(MyApp.user) +"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;

                    playVideo(contentUri);
                    surfaceView.setVisibility(View.VISIBLE);
                    bottom_lay.setVisibility(View.VISIBLE);
                    date_list.setVisibility(View.GONE);
                    epg_list.setVisibility(View.GONE);
                    updateProgressBar();
                    listTimer();
                }

                break;
            // Moves the requested start one minute later, raises duration by one and moves
            // playStartTime one minute earlier; unlike the left step it has no time guard.
            case R.id.play_right:
                playStartTime = playStartTime - 60 * 1000;
                releaseMediaPlayer();
                is_start = false;

                if (surfaceView != null) {
                    surfaceView = null;
                }

                surfaceView = (SurfaceView) findViewById(R.id.surface_view);
                holder = surfaceView.getHolder();
                holder.setFormat(PixelFormat.RGBX_8888);

                startMill = startMill + 60 * 1000;
                start_time = getFromCatchDate(startMill);
                duration = duration + 1;

                contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+Uri.encode(MyApp.user)+"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;
                playVideo(contentUri);
                surfaceView.setVisibility(View.VISIBLE);
                bottom_lay.setVisibility(View.VISIBLE);
                date_list.setVisibility(View.GONE);
                epg_list.setVisibility(View.GONE);
                updateProgressBar();
                listTimer();
                break;
            // The button text shows the action the next press will take.
            case R.id.play:
                if (mMediaPlayer.isPlaying()) {
                    play.setText("PLAY");
                    mMediaPlayer.pause();
                } else {
                    play.setText("PAUSE");
                    mMediaPlayer.play();
                }
                break;

            // A tap on the video toggles the bar without calling listTimer, so a bar shown this
            // way stays until it is tapped again or dismissed with back, unless a countdown is
            // still running.
            case R.id.surface_view:

                if (bottom_lay.getVisibility() == View.VISIBLE)
                    bottom_lay.setVisibility(View.GONE);
                else
                    bottom_lay.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Called from the clock thread; the view update is posted to the UI thread, and any exception
     * there is swallowed.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    txt_time.setText(sdf.format(new Date()));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Loops until the thread is interrupted, updating the clock about once a second.
     */
    class CountDownRunner implements Runnable {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the flag, so it is set again here to
                    // end the while loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    static final int VideoSizeChanged = -1;



    /**
     * Builds a new LibVLC instance and player for each URL: releases the old pair, forces
     * fullscreen, passes OpenSL ES audio output, audio time stretching and verbose logging
     * options, then attaches the video output to surfaceView with this activity as callback and
     * plays. Any exception during setup shows a toast instead of propagating.
     */
    private void playVideo(final String url) {
        releaseMediaPlayer();
        toggleFullscreen(true);
        try {
            final ArrayList<String> args = new ArrayList<>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch"); // time stretching
            args.add("-vvv"); // verbosity
            libvlc = new LibVLC(this, args);

            holder.setKeepScreenOn(true);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews();

            Media m = new Media(libvlc, Uri.parse(url));
            mMediaPlayer.setMedia(m);
            // The player keeps the media after setMedia, so the local reference is released right
            // away.
            m.release();
            mMediaPlayer.play();
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Static, holding only a weak reference, so the player's listener does not keep the activity
     * alive.
     */
    private static class MediaPlayerListener implements MediaPlayer.EventListener {

        private WeakReference<GuideDetailActivity> mOwner;

        public MediaPlayerListener(GuideDetailActivity owner) {
            mOwner = new WeakReference<GuideDetailActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            GuideDetailActivity activity = mOwner.get();

            switch (event.type) {
                // At the end of the stream the player is released and onResume is called with
                // is_create false, which restarts contentUri while the video surface is visible.
                case MediaPlayer.Event.EndReached:
                    activity.releaseMediaPlayer();
                    activity.is_create = false;
                    activity.onResume();
                    break;
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                default:
                    break;
                // On a playback error the player is released and def_lay is shown over the screen.
                case MediaPlayer.Event.EncounteredError:

                    activity.releaseMediaPlayer();
                    activity.def_lay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Stops playback when the user leaves the screen, e.g. with the home key; onResume starts
     * contentUri again on return if the video surface is still visible.
     */
    @Override
    protected void onUserLeaveHint() {
        releaseMediaPlayer();
        super.onUserLeaveHint();
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes; playVideo always passes true.
     */
    private void toggleFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen)
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        else
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Stops the clock thread, removes every pending updater and ticker, then frees the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clock.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    /**
     * Tears down in order: stop, remove callback and detach views, release the player, then
     * release LibVLC. The libvlc check makes a second call do nothing; holder is nulled, so every
     * play path fetches it again.
     */
    private void releaseMediaPlayer() {
        if (libvlc == null)
            return;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
        }
        holder = null;

        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }


    /**
     * Handles key-down events for back, the D-pad and center; anything not consumed goes on to
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View v = getCurrentFocus();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Back works in stages: hide the bar if shown, else stop video and bring the lists
                // back, else finish.
                case KeyEvent.KEYCODE_BACK:
                    if (bottom_lay.getVisibility() == View.VISIBLE) {
                        bottom_lay.setVisibility(View.GONE);
                        return true;
                    } else {
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            releaseMediaPlayer();
                            def_lay.setVisibility(View.GONE);
                            surfaceView.setVisibility(View.GONE);
                            epg_list.setVisibility(View.VISIBLE);
                            date_list.setVisibility(View.VISIBLE);
                            return true;
                        }
                        finish();
                    }
                    break;
                // Up and down on the event list move event_pos within 0 to size - 1 and refresh
                // the details; the event still goes on to the list so its focus moves too.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (v == epg_list) {
                        if (event_pos > 0) event_pos--;
                        epgListAdapter.selectItem(event_pos);
                        printEpgDataInDetail();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (v == epg_list) {
                        if (event_pos < dateEvents.size() - 1) event_pos++;
                        epgListAdapter.selectItem(event_pos);
                        printEpgDataInDetail();
                    }
                    break;
                // Same one-minute step back as the play_left button, applied only while the video
                // surface is visible.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (surfaceView.getVisibility() == View.VISIBLE) {
                        if (new Date().getTime() > (playStartTime + 60 * 1000)) {
                            playStartTime += 60 * 1000;
                            releaseMediaPlayer();
                            is_start = false;

                            if (surfaceView != null) {
                                surfaceView = null;
                            }

                            surfaceView = (SurfaceView) findViewById(R.id.surface_view);

                            holder = surfaceView.getHolder();
                            holder.setFormat(PixelFormat.RGBX_8888);
                            startMill = startMill - 60 * 1000;
                            start_time = getFromCatchDate(startMill);
                            duration = duration - 1;
                            contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+Uri.encode(MyApp.user)+"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;

                            playVideo(contentUri);
                            surfaceView.setVisibility(View.VISIBLE);
                            bottom_lay.setVisibility(View.VISIBLE);
                            date_list.setVisibility(View.GONE);
                            epg_list.setVisibility(View.GONE);
                            updateProgressBar();
                            listTimer();
                        }

                    }
                    break;
                // Same one-minute step forward as the play_right button, applied only while the
                // video surface is visible.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (surfaceView.getVisibility() == View.VISIBLE) {
                        playStartTime = playStartTime - 60 * 1000;
                        releaseMediaPlayer();
                        is_start = false;

                        if (surfaceView != null) {
                            surfaceView = null;
                        }

                        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

                        holder = surfaceView.getHolder();
                        holder.setFormat(PixelFormat.RGBX_8888);
                        startMill = startMill + 60 * 1000;
                        start_time = getFromCatchDate(startMill);
                        duration = duration + 1;
                        contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+Uri.encode(MyApp.user)+"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;

                        playVideo(contentUri);
                        surfaceView.setVisibility(View.VISIBLE);
                        bottom_lay.setVisibility(View.VISIBLE);
                        date_list.setVisibility(View.GONE);
                        epg_list.setVisibility(View.GONE);
                        updateProgressBar();
                        listTimer();
                    }
                    break;
                // Center on the event list starts that event, as the play button does; elsewhere,
                // while video is showing, it toggles pause and brings the bar back for another ten
                // seconds.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (v == epg_list) {
                        is_start = false;
                        releaseMediaPlayer();
                        is_start = false;

                        if (surfaceView != null) {
                            surfaceView = null;
                        }

                        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

                        holder = surfaceView.getHolder();
                        holder.setFormat(PixelFormat.RGBX_8888);

                        stream_id = fullEpgModel.getStream_id();
                        timeZoneOffset = TimeZone.getDefault().getOffset(dateEvents.get(event_pos).getStart_time());
                        startMill = dateEvents.get(event_pos).getStart_time() - timeZoneOffset+3600000;
                        start_time = getFromCatchDate(startMill);
                        duration = (int) ((dateEvents.get(event_pos).getStop_time() - dateEvents.get(event_pos).getStart_time()) / (60 * 1000));
                        contentUri = Constants.GetAppDomain(this) + "streaming/timeshift.php?username="+Uri.encode(MyApp.user)+"&password="+Uri.encode(MyApp.pass)+"&stream=" + stream_id + "&start=" + start_time + "&duration=" + duration;

                        playVideo(contentUri);

                        surfaceView.setVisibility(View.VISIBLE);
                        bottom_lay.setVisibility(View.VISIBLE);
                        date_list.setVisibility(View.GONE);
                        epg_list.setVisibility(View.GONE);
                        playStartTime = new Date().getTime();
                        updateProgressBar();
                        listTimer();
                        // Consumed: passed on, it would reach the surface that now has focus and
                        // hide the bar again.
                        return true;
                    } else {
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            if (mMediaPlayer.isPlaying()) {
                                play.setText("PLAY");
                                mMediaPlayer.pause();
                            } else {
                                play.setText("PAUSE");
                                mMediaPlayer.play();
                            }
                            bottom_lay.setVisibility(View.VISIBLE);
                            listTimer();
                            // Consumed, so the focused PAUSE button or video does not act again.
                            return true;
                        }

                    }
                    break;


            }
        }
        // Unhandled keys, key-up events and back after finish go to the default dispatch.
        return super.dispatchKeyEvent(event);
    }


}
