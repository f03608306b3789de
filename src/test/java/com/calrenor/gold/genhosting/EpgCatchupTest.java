/*
 * Drives the programme guide and catch-up screens under Robolectric. The path runs from the home
 * carousel through the channel and date lists to timeshift playback. The tests check what the
 * screens show and which player commands are logged under the LibVLC tag. Before each test the
 * JVM's default zone is set to UTC, and it is put back afterwards, so the hour slots and day
 * boundaries worked out here from the system clock line up with the screens. The helpers press
 * keys, click rows, read list entries as text and fetch the latest player log line. openCatchup is
 * the shared way into the catch-up detail screen for three of the tests.
 */
package com.calrenor.gold.genhosting;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.EPGActivityUpdated;
import com.calrenor.gold.genhosting.activites.GuideAcitivty;
import com.calrenor.gold.genhosting.activites.GuideDetailActivity;
import com.calrenor.gold.genhosting.activites.VlcPlayerActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.EventModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EpgCatchupTest extends PanelTest {
    /**
     * Milliseconds per hour and per day. Dividing the epoch time by HOUR gives the index of the
     * current hour, and dividing then multiplying by DAY truncates a time to midnight UTC.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
    private TimeZone zone;

    @Before
    public void utc() {
        // The previous default is kept so restoreZone can put it back, because TimeZone.setDefault
        // changes the whole JVM for every later test.
        zone = TimeZone.getDefault();
        // SimpleDateFormat picks up the default zone when it is built, so the formatters made in
        // the tests also format in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void press(WelcomeActivity home, int... keys) {
        // Only ACTION_DOWN is sent for each key, and the keys go in the order given. For example,
        // LEFT then CENTER turns the carousel one step and opens the icon that is then in the
        // centre.
        for (int key : keys) home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static void click(ListView list, int position) {
        // A real row view is built from the adapter for the click, so listeners that read the
        // clicked view get one, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The condition is already true, so this only runs the helper's wait once before the
        // caller asserts.
        waitUntil(() -> true);
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Programme rows are compared by title, and categories, channels and dates by their
            // toString text.
            out.add(item instanceof EventModel ? ((EventModel) item).getTitle() : String.valueOf(item));
        }
        return out;
    }

    private static String lastPlayer() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        // Returns an empty string rather than null when nothing has been logged, so assertEquals
        // against "" works before any playback.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void guideShowsDecodedProgrammesAndPlaysChosenChannel() {
        // One step left from the live icon brings the EPG icon to the centre.
        press(loggedIn(), KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        EPGActivityUpdated guide = launchNext(EPGActivityUpdated.class);
        ListView channels = guide.findViewById(R.id.channel_list);
        ListView programmes = guide.findViewById(R.id.epg_list);
        // Morning Desk (101), hourly slots aligned to UTC, cycling through its three titles
        waitUntil(() -> programmes.getAdapter().getCount() > 0);
        String[] titles = {"Headlines", "World Today", "Business Hour"};
        // The index of the current UTC hour since the epoch; the channel's titles repeat every
        // three hours. For example, slot 480000 gives 480000 % 3 = 0, so the first two rows are
        // expected to be Headlines, then World Today.
        long slot = System.currentTimeMillis() / HOUR;
        assertEquals(Arrays.asList(titles[(int) (slot % 3)], titles[(int) ((slot + 1) % 3)]),
                items(programmes).subList(0, 2));
        assertTrue(((TextView) guide.findViewById(R.id.txt_channel)).getText().toString().endsWith(" Morning Desk"));

        // The first click on row 1 only selects the second channel and loads its programmes; the
        // second click on the same row opens the player.
        click(channels, 1);
        waitUntil(() -> programmes.getAdapter().getCount() > 0
                && items(programmes).get(0).matches("News Bulletin|Weather Watch"));
        click(channels, 1);
        launchNext(VlcPlayerActivity.class);
        assertEquals("play https://tv-service.example/live/demo/demo/102.ts", lastPlayer());
        // The flag tells that the player was opened from the guide; the live carousel path leaves
        // it false.
        assertTrue(MyApp.is_epg);

        // an empty category (no favourites yet) leaves no channel and no programmes on screen
        click(guide.findViewById(R.id.category_list), 1);
        // Category row 1 holds no channels, so the channel list, its title and the programme
        // adapter are all emptied.
        assertEquals(0, channels.getAdapter().getCount());
        assertEquals("", ((TextView) guide.findViewById(R.id.txt_channel)).getText().toString());
        assertEquals(null, programmes.getAdapter());
    }

    /** Catch-up from the carousel: archive categories, their archive channels, the full guide. */
    private GuideDetailActivity openCatchup() {
        // Two steps left from the live icon reach the catch-up guide icon.
        press(loggedIn(), KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        GuideAcitivty catchup = launchNext(GuideAcitivty.class);
        ListView categories = catchup.findViewById(R.id.category_list);
        ListView channels = catchup.findViewById(R.id.channel_list);
        // Each category label carries its channel count, and the channel list starts on the first
        // category, so it holds 2 rows.
        assertEquals(Arrays.asList("News (2)", "Sports (1)"), items(categories));
        assertEquals(2, channels.getAdapter().getCount());
        click(categories, 1);
        assertEquals(1, channels.getAdapter().getCount());
        assertTrue(items(channels).get(0).endsWith(" Field Sports One"));
        click(channels, 0);
        return launchNext(GuideDetailActivity.class);
    }

    @Test
    public void catchupShowsTheDaysAndTodaysProgrammes() {
        GuideDetailActivity detail = openCatchup();
        // Opening the detail screen stores the chosen channel's guide in MyApp.fullEpgModel, which
        // the assertions below read directly.
        assertEquals("104", MyApp.fullEpgModel.getStream_id());
        // Midnight UTC of today, as a millisecond time.
        long today = System.currentTimeMillis() / DAY * DAY;
        // The guide starts three days back.
        assertEquals(today - 3 * DAY, MyApp.fullEpgModel.getModels().get(0).getStart_time());
        ListView dates = detail.findViewById(R.id.date_list);
        ListView programmes = detail.findViewById(R.id.epg_list);
        // The pattern has two spaces between the day number and the month, as the date rows are
        // written.
        SimpleDateFormat day = new SimpleDateFormat("EEE, dd  MMM");
        List<String> expected = new ArrayList<>();
        // Five rows, from three days back to tomorrow, so row 4 is tomorrow.
        for (int i = -3; i <= 1; i++) expected.add(day.format(new Date(today + i * DAY)));
        assertEquals(expected, items(dates));
        // today's twelve two-hour slots, titles decoded as UTF-8
        assertEquals(12, programmes.getAdapter().getCount());
        assertEquals(today, ((EventModel) programmes.getAdapter().getItem(0)).getStart_time());
        assertTrue(items(programmes).contains("Café Talk: Season Preview"));

        // Row 4 of the dates is tomorrow, so its programmes start at today + DAY.
        click(dates, 4);
        assertEquals(12, programmes.getAdapter().getCount());
        assertEquals(today + DAY, ((EventModel) programmes.getAdapter().getItem(0)).getStart_time());
        click(programmes, 1);
        assertEquals(items(programmes).get(1), ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void playsTimeshiftWithPauseAndMinuteSteps() throws InterruptedException {
        GuideDetailActivity detail = openCatchup();
        ListView programmes = detail.findViewById(R.id.epg_list);
        click(programmes, 2);
        // With two-hour slots, row 2 starts at midnight + 4 hours.
        long start = ((EventModel) programmes.getAdapter().getItem(2)).getStart_time();
        SimpleDateFormat catchup = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
        String base = "https://tv-service.example/streaming/timeshift.php?username=demo&password=demo&stream=104&start=";
        // the panel's clock runs one hour ahead of UTC
        String url = base + catchup.format(new Date(start + HOUR)) + "&duration=120";
        detail.findViewById(R.id.play_btn).performClick();
        assertEquals("play " + url, lastPlayer());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.surface_view).getVisibility());
        // While the video plays, the programme list is hidden.
        assertEquals(View.GONE, programmes.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame lays the video out

        // no step back before the programme's start
        detail.findViewById(R.id.play_left).performClick();
        assertEquals("play " + url, lastPlayer());

        detail.findViewById(R.id.play).performClick();
        assertEquals("pause " + url, lastPlayer());
        assertEquals("PLAY", ((TextView) detail.findViewById(R.id.play)).getText().toString());
        detail.findViewById(R.id.play).performClick();
        assertEquals("play " + url, lastPlayer());

        detail.findViewById(R.id.play_right).performClick();
        // One step right moves the start by 60000 ms (one minute) and the duration from 120 to
        // 121.
        assertEquals("play " + base + catchup.format(new Date(start + HOUR + 60000)) + "&duration=121", lastPlayer());
        Thread.sleep(5);
        detail.findViewById(R.id.play_left).performClick();
        // The step back returns to the programme's start, which is the lower bound that an earlier
        // step left could not pass.
        assertEquals("play " + url, lastPlayer());

        // Back hides the bar, then stops playback and shows the lists again
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("stop " + url, lastPlayer());
        assertEquals(View.VISIBLE, programmes.getVisibility());

        // one OK of the remote (not in touch mode) on the programme plays it with its info bar shown
        programmes.requestFocusFromTouch();
        // The shadow's current focus is set by hand so the key dispatch finds the list as the
        // focused view.
        shadowOf(detail).setCurrentFocus(programmes);
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // A DOWN and UP pair is one press of OK; the assertion checks that it starts exactly this
        // programme again.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("play " + url, lastPlayer());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_bottom).getVisibility());

        // OK on PAUSE pauses once and keeps the bar, the next OK resumes
        View pause = detail.findViewById(R.id.play);
        pause.requestFocusFromTouch();
        shadowOf(detail).setCurrentFocus(pause);
        // Two OK presses: the first pauses and the second resumes, and the info bar stays on
        // screen after each.
        for (String expected : new String[]{"pause ", "play "}) {
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            assertEquals(expected + url, lastPlayer());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_bottom).getVisibility());
        }
    }

    private static void leaveAndReturn(GuideDetailActivity detail) {
        // A pause followed by a resume stands for leaving the app and coming back. The idle runs
        // whatever the screen posted on resuming before the caller checks.
        getInstrumentation().callActivityOnPause(detail);
        getInstrumentation().callActivityOnResume(detail);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void catchupOutsideDaylightSavingAndLeavingPlayOnlyWhatWasShown() throws InterruptedException {
        // one hour ahead of UTC, with daylight saving half a year away
        int month = (Calendar.getInstance().get(Calendar.MONTH) + 6) % 12;
        // With one hour of raw offset and daylight saving off, the default zone here differs from
        // UTC by exactly one hour.
        TimeZone.setDefault(new SimpleTimeZone((int) HOUR, "Summer", month, 1, 0, 0, month, 28, 0, 0));
        GuideDetailActivity detail = openCatchup();
        leaveAndReturn(detail);   // nothing played yet: nothing to play again
        // No toast and no player log line show that resuming with nothing played starts nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", lastPlayer());

        ListView programmes = detail.findViewById(R.id.epg_list);
        click(programmes, 2);
        long start = ((EventModel) programmes.getAdapter().getItem(2)).getStart_time();
        SimpleDateFormat catchup = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
        // Here the expected start is formatted in UTC, so it stays the UTC time + 1 hour whatever
        // the device's default zone is.
        catchup.setTimeZone(TimeZone.getTimeZone("UTC"));
        detail.findViewById(R.id.play_btn).performClick();
        assertTrue(lastPlayer().contains("&start=" + catchup.format(new Date(start + HOUR)) + "&"));
        leaveAndReturn(detail);   // playing: it plays again
        // The resume after playback logs a fresh play command.
        assertTrue(lastPlayer().startsWith("play "));

        // stopped with Back, it stays stopped
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        leaveAndReturn(detail);
        // After Back stopped playback, the resume leaves the last log line a stop command.
        assertTrue(lastPlayer().startsWith("stop "));

        // closed, its clock and progress stop
        getInstrumentation().callActivityOnDestroy(detail);
        TextView clock = detail.findViewById(R.id.txt_time), date = detail.findViewById(R.id.txt_date);
        // The clock fields are cleared by hand. If any ticking were still scheduled after destroy,
        // it would write text back.
        clock.setText("");
        date.setText("");
        // The real sleep and the two seconds of looper time both cover more than a second, so any
        // tick still pending would have run.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", clock.getText().toString() + date.getText());
    }
}
