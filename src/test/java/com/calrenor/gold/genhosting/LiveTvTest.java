/*
 * Tests the live player under Robolectric through the player commands it logs under the LibVLC
 * tag. It covers starting a channel, the category and channel lists, channel changes by keys and
 * digits, favourites and grid mode kept in the preferences, search, the four-hour inactivity
 * prompt, and the long-press menu that leads to the other screens. The channel order is All
 * Channel, Favourites, News, Sports, Kids. The player starts on the category and row held in the
 * channel_pos and sub_channel preferences, and the tests either set these through saved() or let
 * the player write them. Only play commands are counted, so counts before and after an action show
 * whether it started a stream.
 */
package com.calrenor.gold.genhosting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.EPGActivityUpdated;
import com.calrenor.gold.genhosting.activites.GuideAcitivty;
import com.calrenor.gold.genhosting.activites.SeriesViewActivity;
import com.calrenor.gold.genhosting.activites.VlcPlayerActivity;
import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.ChannelModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTvTest extends PanelTest {
    /**
     * Each live play log line is this prefix followed by the stream id and .ts.
     */
    private static final String LIVE = "play https://tv-service.example/live/demo/demo/";

    private static List<String> plays() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LibVLC"))
            if (item.msg.startsWith("play ")) out.add(item.msg);
        return out;
    }

    private static String lastPlay() {
        List<String> p = plays();
        // Null instead of an empty string when nothing has played.
        return p.isEmpty() ? null : p.get(p.size() - 1);
    }

    private static VlcPlayerActivity player(WelcomeActivity home) {
        // Opens the player straight from the home screen, skipping the carousel.
        return launch(new Intent(home, VlcPlayerActivity.class));
    }

    private static void saved(int channel_pos, int sub_channel) {
        // Category row, such as 1 for Favourites or 2 for News, and the channel row within it. The
        // player reads these when it starts.
        MyApp.instance.getPreference().put("channel_pos", channel_pos);
        MyApp.instance.getPreference().put("sub_channel", sub_channel);
    }

    private static void key(VlcPlayerActivity p, int code) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View list, int position) {
        ((AbsListView) list).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Long press on the video, then the menu entry at the position. */
    private static void menu(VlcPlayerActivity p, int position) {
        p.findViewById(R.id.surface_view).performLongClick();
        shadowOf(getMainLooper()).idle();
        // Menu rows: 0 switches grid/list, 1 adds or removes the favourite, 2 opens search, 3
        // movies, 4 series, 5 the catch-up guide and 6 the EPG.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.package_list), position);
    }

    /** Lets the short EPG answers on their way come in: the app's tasks run one after another. */
    private static void epgAnswered() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.execute uses the serial executor, so this marker runs only after every task
        // queued before it has finished.
        AsyncTask.execute(() -> done.set(true));
        waitUntil(done::get);
    }

    private static String text(VlcPlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static boolean shown(VlcPlayerActivity p, int id) {
        return p.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row of the channel list that is marked. */
    private static int marked(VlcPlayerActivity p) {
        AbsListView list = p.findViewById(R.id.home_sub_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor()
                    == p.getResources().getColor(R.color.live_selected)) return i;
        // -1 when no row carries that colour.
        return -1;
    }

    @Test
    public void liveIconPlaysFirstChannelAndListsPickTheNextStart() {
        WelcomeActivity home = loggedIn();
        home.findViewById(R.id.btn3).performClick();
        VlcPlayerActivity p = launchNext(VlcPlayerActivity.class);
        assertEquals(LIVE + "101.ts", lastPlay());

        // the info bar fills from the short EPG: channel, running and next programme
        waitUntil(() -> {
            // Each poll advances the looper by 200 ms, so delayed updates to the info bar run
            // between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return !text(p, R.id.txt_current_dec).isEmpty();
        });
        assertEquals("1 Morning Desk", text(p, R.id.channel_title));
        assertNotEquals("No Information", text(p, R.id.txt_current_dec));
        assertFalse(text(p, R.id.txt_next_dec).isEmpty());
        // The elapsed minutes come straight after "Started" with no space.
        assertTrue(text(p, R.id.txt_time_passed).matches("Started\\d+mins ago"));
        assertTrue(shown(p, R.id.ly_bottom));

        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(p, R.id.home_main_list));
        assertTrue(shown(p, R.id.home_sub_list));
        // List mode is the default while no "is_grid" preference is stored.
        assertFalse(shown(p, R.id.home_sub_grid));
        // one OK of the remote (not in touch mode) on a row plays it once
        p.findViewById(R.id.home_sub_list).requestFocusFromTouch();
        shadowOf(p).setCurrentFocus(p.findViewById(R.id.home_sub_list));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame lays the rows out
        // Down moves the row selection to row 1 without playing it.
        key(p, KeyEvent.KEYCODE_DPAD_DOWN);
        int before = plays().size();
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(LIVE + "102.ts", lastPlay());
        // Exactly one more play shows that the OK was handled once, not by both the list and the
        // activity.
        assertEquals(before + 1, plays().size());
        assertEquals(1, marked(p));
        // Focus is cleared so the later clicks and keys do not go to the list.
        shadowOf(p).setCurrentFocus(null);
        click(p.findViewById(R.id.home_main_list), 3);   // Sports
        click(p.findViewById(R.id.home_sub_list), 1);
        // Row 1 of Sports is channel 105: rows play by their category's own order.
        assertEquals(LIVE + "105.ts", lastPlay());
        // the same row of another category plays its own channel
        click(p.findViewById(R.id.home_main_list), 4);   // Kids
        click(p.findViewById(R.id.home_sub_list), 1);
        assertEquals(LIVE + "107.ts", lastPlay());
        epgAnswered();   // an answer shows the info bar

        // Back closes the lists, then the info bar; two more leave for the home screen
        key(p, KeyEvent.KEYCODE_BACK);
        assertFalse(shown(p, R.id.home_main_list));
        key(p, KeyEvent.KEYCODE_BACK);
        key(p, KeyEvent.KEYCODE_BACK);
        // After the third Back the player is still open; it is the fourth Back that opens home.
        assertFalse(p.isFinishing());
        key(p, KeyEvent.KEYCODE_BACK);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(p.isFinishing());

        player(home);
        // A new player resumes on the last channel played, row 1 of Kids.
        assertEquals(LIVE + "107.ts", lastPlay());
    }

    @Test
    public void upAndDownChangeChannelWrapping() {
        VlcPlayerActivity p = player(loggedIn());
        // Down from the first of seven channels wraps to the last.
        key(p, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(LIVE + "107.ts", lastPlay());
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        // Up moves to the next row: from 107 it wraps to 101, then goes to 102.
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(LIVE + "102.ts", lastPlay());
        // The row that plays is stored as it changes.
        assertEquals(1, MyApp.instance.getPreference().get("sub_channel"));

        // in News, a click on the row of the channel that plays makes it current: Up plays the next
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        click(p.findViewById(R.id.home_main_list), 2);
        click(p.findViewById(R.id.home_sub_list), 1);
        key(p, KeyEvent.KEYCODE_BACK);
        shadowOf(p).setCurrentFocus(null);
        // Once the playing row is picked inside News, Up walks News's own rows, so after 102 comes
        // 103.
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(LIVE + "103.ts", lastPlay());
        assertEquals("Town Bulletin", text(p, R.id.channel_title));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreKeptAcrossARestart() {
        VlcPlayerActivity p = player(loggedIn());
        // Menu entry 1 adds the channel that plays to the favourites.
        menu(p, 1);
        assertTrue(shown(p, R.id.image_star));
        List<ChannelModel> fav = (List<ChannelModel>) MyApp.instance.getPreference().get("user_info");
        assertEquals("Morning Desk", fav.get(0).getName());

        // a new process reads the saved file, logs in again and opens the favourites
        MyApp.instance.getPreference().load();
        WelcomeActivity home = loggedIn();
        saved(1, 0);
        p = player(home);
        assertEquals(LIVE + "101.ts", lastPlay());
        assertTrue(shown(p, R.id.image_star));
        // The channel in the model is flagged as a favourite again from the stored list.
        assertTrue(MyApp.fullModels.get(0).getChannels().get(0).is_favorite());

        menu(p, 1);
        assertFalse(shown(p, R.id.image_star));
        // Removing the last favourite leaves an empty stored list, not a missing key.
        assertTrue(((List<ChannelModel>) MyApp.instance.getPreference().get("user_info")).isEmpty());
    }

    @Test
    public void gridOrListModeIsKept() {
        WelcomeActivity home = loggedIn();
        menu(player(home), 0);
        // Grid mode is stored as the "is_grid" key holding its own name.
        assertEquals("is_grid", MyApp.instance.getPreference().get("is_grid"));

        VlcPlayerActivity p = player(home);
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(p, R.id.home_sub_grid));
        assertFalse(shown(p, R.id.home_sub_list));
        click(p.findViewById(R.id.home_sub_grid), 5);
        // Grid cell 5 of All Channel is 106.
        assertEquals(LIVE + "106.ts", lastPlay());

        menu(p, 0);
        assertNull(MyApp.instance.getPreference().get("is_grid"));
        p = player(home);
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(p, R.id.home_sub_list));
        assertFalse(shown(p, R.id.home_sub_grid));
    }

    @Test
    public void searchPicksAChannelOfAllChannels() {
        WelcomeActivity home = loggedIn();
        saved(2, 0);   // News
        VlcPlayerActivity p = player(home);
        // Row 0 of News is 101.
        assertEquals(LIVE + "101.ts", lastPlay());
        menu(p, 2);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_txt)).setText("LAB");
        View results = search.findViewById(R.id.search_channel_list);
        assertEquals(1, ((AbsListView) results).getAdapter().getCount());
        click(results, 0);
        assertFalse(search.isShowing());
        assertEquals(LIVE + "107.ts", lastPlay());
        assertEquals(0, MyApp.instance.getPreference().get("channel_pos"));
        // The pick is stored as All Channel (0), row 6, because the search covers every channel.
        assertEquals(6, MyApp.instance.getPreference().get("sub_channel"));
        listsShowAllChannel(p);
    }

    /** After a jump out of a category, OK shows All Channel, and a click on another category opens it. */
    private static void listsShowAllChannel(VlcPlayerActivity p) {
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        AbsListView channels = p.findViewById(R.id.home_sub_list);
        // All Channel holds seven channels, 101 to 107.
        assertEquals(7, channels.getAdapter().getCount());
        assertEquals("Little Lab", ((ChannelModel) channels.getAdapter().getItem(6)).getName());
        click(p.findViewById(R.id.home_main_list), 2);   // News
        assertTrue(shown(p, R.id.home_sub_list));
        // News holds three channels.
        assertEquals(3, channels.getAdapter().getCount());
    }

    @Test
    public void digitsJumpToAChannelNumber() {
        WelcomeActivity home = loggedIn();
        saved(2, 0);   // News
        VlcPlayerActivity p = player(home);
        key(p, KeyEvent.KEYCODE_5);
        // Typed digits show until a pause.
        assertEquals("5", text(p, R.id.number_txt));
        // After five seconds without a digit, the number is played as a channel number across all
        // channels, not as a row of News.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LIVE + "105.ts", lastPlay());
        assertFalse(shown(p, R.id.number_txt));
        key(p, KeyEvent.KEYCODE_7);   // the last channel
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LIVE + "107.ts", lastPlay());

        // a number past the channel count is dropped at once
        int before = plays().size();
        key(p, KeyEvent.KEYCODE_9);
        // With seven channels, 9 is out of range, so the number is cleared at once and nothing
        // plays.
        assertEquals("", text(p, R.id.number_txt));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before, plays().size());
        listsShowAllChannel(p);
    }

    @Test
    public void aNumberTypedInFavouritesPlaysThatFavouriteOnly() {
        WelcomeActivity home = loggedIn();
        VlcPlayerActivity p = player(home);
        menu(p, 1);   // Morning Desk
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        // Up moved playback to Evening Report, so this menu call adds that channel as the second
        // favourite.
        menu(p, 1);   // Evening Report, of the same category
        saved(1, 0);
        p = player(home);
        assertEquals(LIVE + "101.ts", lastPlay());
        key(p, KeyEvent.KEYCODE_2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Within Favourites, 2 picks channel 102, which is a favourite, so it plays.
        assertEquals(LIVE + "102.ts", lastPlay());

        int before = plays().size();
        key(p, KeyEvent.KEYCODE_3);   // Town Bulletin is no favourite
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before, plays().size());
        // A number with no matching favourite plays nothing, and its display is hidden.
        assertFalse(shown(p, R.id.number_txt));
    }

    @Test
    public void emptyFavouritesPlayNothingUntilAChannelIsPicked() {
        WelcomeActivity home = loggedIn();
        saved(1, 0);
        VlcPlayerActivity p = player(home);
        // With no favourites stored, the player starts nothing.
        assertTrue(plays().isEmpty());
        // the long-press menu opens and its "Add to Fav" adds nothing; Menu, Up and Down play nothing
        menu(p, 1);
        // Index 1 of MyApp.fullModels is Favourites, still empty after "Add to Fav".
        assertTrue(MyApp.fullModels.get(1).getChannels().isEmpty());
        key(p, KeyEvent.KEYCODE_BACK);   // hides the info bar, which Menu then shows
        key(p, KeyEvent.KEYCODE_MENU);
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        key(p, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays().isEmpty());
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(p, R.id.home_main_list));
        // Only picking a channel from another category starts playback.
        click(p.findViewById(R.id.home_main_list), 0);   // All Channel
        assertTrue(shown(p, R.id.home_sub_list));
        click(p.findViewById(R.id.home_sub_list), 0);
        assertEquals(LIVE + "101.ts", lastPlay());
    }

    @Test
    public void fourHoursWithoutAKeyAskWhetherToGoOnWatching() {
        VlcPlayerActivity p = player(loggedIn());
        // The countdown starts from the last restart, so it is waited on before the four hours are
        // timed.
        epgAnswered();   // the short EPG's answer restarts the countdown
        int before = plays().size();
        // Four hours and one minute of looper time with no key passes the limit.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(4).plusMinutes(1));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ask.isShowing());
        // Answering yes plays the same channel again, exactly once.
        assertEquals(before + 1, plays().size());
        assertEquals(LIVE + "101.ts", lastPlay());
    }

    @Test
    public void menuOpensMoviesSeriesGuideAndEpg() {
        WelcomeActivity home = loggedIn();
        VlcPlayerActivity p = player(home);
        menu(p, 5);
        assertEquals(GuideAcitivty.class.getName(), nextStarted().getComponent().getClassName());
        menu(p, 6);
        assertEquals(EPGActivityUpdated.class.getName(), nextStarted().getComponent().getClassName());
        menu(p, 3);
        assertEquals(VodViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening movies finishes the player, so a new one is opened for the series entry.
        assertTrue(p.isFinishing());
        p = player(home);
        menu(p, 4);
        assertEquals(SeriesViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
