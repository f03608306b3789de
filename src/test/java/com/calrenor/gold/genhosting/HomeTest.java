/*
 * Checks the home screens under Robolectric: the five-icon carousel turned by keys and swipes, and
 * which screen the centre icon or the gear opens. It also covers the expiry redirect for an
 * inactive account, the expiry and clock lines, the tile-style home reached through an intent
 * action, the account screen, and the settings screen's list/grid switch and logout. Key presses
 * send a DOWN and UP pair; touch strokes send a down, a midpoint move and an up 40 ms apart.
 * Started screens are checked through the class name of each next started intent. Each test begins
 * from loggedIn() and reads DEMO_EXPIRY in seconds, multiplying it by 1000 before formatting it as
 * a date.
 */
package com.calrenor.gold.genhosting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.AccountActivity;
import com.calrenor.gold.genhosting.activites.EPGActivityUpdated;
import com.calrenor.gold.genhosting.activites.EmptyActivity;
import com.calrenor.gold.genhosting.activites.GuideAcitivty;
import com.calrenor.gold.genhosting.activites.LoginActivity;
import com.calrenor.gold.genhosting.activites.SeriesViewActivity;
import com.calrenor.gold.genhosting.activites.SettingActivity;
import com.calrenor.gold.genhosting.activites.SplashActivity;
import com.calrenor.gold.genhosting.activites.VlcPlayerActivity;
import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivoty;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends PanelTest {
    /**
     * In seconds since the epoch; the tests multiply it by 1000 to get a Date.
     */
    private static final long DEMO_EXPIRY = 1893456000L;

    private static void key(Activity activity, int code) {
        // A DOWN and UP pair makes one full press, so screens that act on key up also respond.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // The condition is already true, so this only gives the helper one pass before the caller
        // asserts.
        waitUntil(() -> true);
    }

    /** A quick finger stroke from one point to another, as a user's swipe or tap. */
    private static void stroke(Activity activity, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // The three events share one down time and end 40 ms after the start, which makes a fast
        // swipe, or a tap when both points are the same.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        // 100 ms of looper time lets whatever the gesture posted run before the icon is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int centerIcon(WelcomeActivity home) {
        // Reads the resource id that the centre image was inflated from, so the check goes by the
        // drawable's source rather than its pixels.
        return shadowOf(((ImageView) home.findViewById(R.id.btn3)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void expectStarted(Class<?> type) {
        // Takes the next started intent, so each call uses up one start in order.
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void carouselTurnsWithDpadAndSwipes() {
        WelcomeActivity home = loggedIn();
        // The carousel is a ring of five: live, account, settings, catch-up guide and EPG. Right
        // moves one step along it, and left moves one step back, so two lefts from account reach
        // the EPG.
        assertEquals(R.drawable.home_live, centerIcon(home));
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.drawable.home_account, centerIcon(home));
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.drawable.home_epg, centerIcon(home));
        // Moving from x=600 to x=100 is a leftward swipe, and it turns the ring like a right key.
        stroke(home, 600, 300, 100, 300); // swipe left brings the right-hand icon to the center
        assertEquals(R.drawable.home_live, centerIcon(home));
        stroke(home, 100, 300, 600, 300);
        stroke(home, 100, 300, 600, 300);
        // Two rightward swipes from live go back through EPG to the catch-up guide.
        assertEquals(R.drawable.home_guide, centerIcon(home));
        stroke(home, 300, 500, 300, 50); // an upward swipe leaves the carousel alone
        assertEquals(R.drawable.home_guide, centerIcon(home));
    }

    @Test
    public void centerOpensEachOfItsScreens() {
        WelcomeActivity home = loggedIn();
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(VlcPlayerActivity.class);
        // Opening live also finishes the home screen, yet the test keeps turning the same
        // instance.
        assertTrue(home.isFinishing());
        assertFalse(MyApp.is_epg);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // A tap on the centre image opens the same screen as OK.
        home.findViewById(R.id.btn3).performClick();
        expectStarted(AccountActivity.class);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(SettingActivity.class);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(GuideAcitivty.class);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(EPGActivityUpdated.class);
        assertTrue(MyApp.is_epg);
        // The gear opens settings whatever icon is in the centre.
        home.findViewById(R.id.image_setting).performClick();
        expectStarted(SettingActivity.class);
    }

    @Test
    public void oneOkOpensOneScreenForTheCarouselOrTheGear() {
        // Robolectric's getCurrentFocus answers only what the test sets, so it follows the focus
        WelcomeActivity home = loggedIn();
        View center = home.findViewById(R.id.btn3);
        // requestFocus moves the real focus; setCurrentFocus makes the activity report it, and the
        // key handling depends on both.
        center.requestFocus();
        shadowOf(home).setCurrentFocus(center);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(VlcPlayerActivity.class);
        // No second start proves that one OK opens one screen, not both a carousel and a view
        // action.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        home = loggedIn();
        // Up moves the focus from the carousel to the gear.
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        View gear = home.findViewById(R.id.image_setting);
        assertTrue(gear.isFocused());
        shadowOf(home).setCurrentFocus(gear);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        expectStarted(SettingActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void centerSendsAnInactiveAccountToTheExpiryScreenButKeepsTheGuide() {
        WelcomeActivity home = loggedIn();
        // The status is set after login, so only the screens opened from here on see it.
        MyApp.status = "Expired";
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // The catch-up guide still opens, and the home screen stays, for an inactive account.
        expectStarted(GuideAcitivty.class);
        assertFalse(home.isFinishing());
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = nextStarted();
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        // The message is built from the status text, so "Expired" appears in it word for word.
        assertEquals("Your account is Expired", intent.getStringExtra("msg"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiryLineShowsTheDateOrUnlimitedAndTheClockTicks() {
        WelcomeActivity home = loggedIn();
        // The expiry shows as day/month/year in the default zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(DEMO_EXPIRY * 1000)), text(home, R.id.txt_expire));
        waitUntil(() -> text(home, R.id.txt_date).length() > 0);

        // Replacing the saved login and starting the splash screen again gives a home screen built
        // from the new login.
        MyApp.instance.getPreference().put("login_info", new LoginModel("unlimited", "unlimited", ""));
        Robolectric.setupActivity(SplashActivity.class);
        WelcomeActivity unlimited = launchNext(WelcomeActivity.class);
        assertEquals("ACCOUNT EXPIRES: unlimited", text(unlimited, R.id.txt_expire));
    }

    /** Destroys the screen once its clock shows, and checks that the clock is no longer set. */
    private static void assertClockStopsAtDestroy(Class<? extends Activity> type, int clock) throws Exception {
        // setup() runs the screen through create, start and resume.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        waitUntil(() -> text(screen.get(), clock).length() > 0);
        // The screen is destroyed only after its clock has written once, so a ticking clock was
        // surely running.
        screen.pause().stop().destroy();
        Thread.sleep(100);
        waitUntil(() -> true);
        ((TextView) screen.get().findViewById(clock)).setText("");
        // 1500 ms of real time covers more than one second-long tick, and the following wait gives
        // any posted update a turn.
        Thread.sleep(1500);
        waitUntil(() -> true);
        assertEquals("", text(screen.get(), clock));
    }

    @Test
    public void homeOpensWhileItsPictureServerIsSilent() throws Exception {
        loggedIn();
        // Passes only if the value returned for opening the home screen while its main_bg picture
        // gets no answer is under 3000.
        assertTrue(StartLoginTest.createWithSilentPicture("main_bg", WelcomeActivity.class) < 3000);
    }

    @Test
    public void homeScreensStopTheirClocksAtDestroy() throws Exception {
        loggedIn();
        assertClockStopsAtDestroy(WelcomeActivity.class, R.id.txt_date);
        // Both home layouts are checked, each with its own clock field.
        assertClockStopsAtDestroy(WelcomeActivoty.class, R.id.lbltime);
    }

    @Test
    public void tileHomeStartedByIntentShowsWeatherClockAndOpensEachTile() {
        loggedIn();
        Intent intent = new Intent("com.calrenor.gold.genhosting.WELCOME");
        // Resolving the action shows that the manifest declares a screen for it; the explicit
        // class name is then used to launch that screen.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        Activity tiles = launch(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        waitUntil(() -> text(tiles, R.id.weather_text).equals("21 \u2103"));
        assertEquals("Partly cloudy", text(tiles, R.id.weather_dec));
        assertEquals("Expiration: " + new SimpleDateFormat("yyyy:M:d").format(new Date(DEMO_EXPIRY * 1000)), text(tiles, R.id.txt_expiration));
        // The clock shows hours and minutes as two digits each, with " : " between them.
        waitUntil(() -> text(tiles, R.id.lbltime).matches("\\d\\d : \\d\\d"));

        // The two arrays are paired by index: each tile's click must start the screen at the same
        // position. For example, image_catch starts SettingActivity.
        int[] ids = {R.id.image_live, R.id.image_vod, R.id.image_series, R.id.image_epg,
                R.id.image_live_catch, R.id.image_account, R.id.image_catch};
        Class<?>[] screens = {VlcPlayerActivity.class, VodViewActivity.class, SeriesViewActivity.class,
                EPGActivityUpdated.class, GuideAcitivty.class, AccountActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tiles.findViewById(ids[i]).performClick();
            expectStarted(screens[i]);
        }
        tiles.findViewById(R.id.image_logout).performClick();
        expectStarted(LoginActivity.class);
        // Logging out removes the saved login, so a later launch would ask for it again.
        assertNull(MyApp.instance.getPreference().get("login_info"));
    }

    @Test
    public void accountScreenShowsTheLoggedInAccount() {
        WelcomeActivity home = loggedIn();
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        AccountActivity account = launchNext(AccountActivity.class);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals("User: demo", text(account, R.id.txt_user));
        assertEquals("Status: Active", text(account, R.id.txt_status));
        assertEquals("Expires: " + day.format(new Date(DEMO_EXPIRY * 1000)), text(account, R.id.txt_exp_date));
        assertEquals("Trial: No", text(account, R.id.txt_trial));
        assertEquals("Active connections: 0", text(account, R.id.txt_active_cons));
        assertEquals("Max connections: 1", text(account, R.id.txt_max_cons));
        // The creation time is a fixed millisecond value, formatted like the expiry.
        assertEquals("Created: " + day.format(new Date(1704067200000L)), text(account, R.id.txt_created_at));
    }

    @Test
    public void settingsSwitchTheLiveListModeAndLogOut() {
        WelcomeActivity home = loggedIn();
        home.findViewById(R.id.image_setting).performClick();
        SettingActivity settings = launchNext(SettingActivity.class);
        settings.findViewById(R.id.btn_grid).performClick();
        // The chosen mode shows as the selected button.
        assertTrue(settings.findViewById(R.id.btn_grid).isSelected());
        key(settings, KeyEvent.KEYCODE_BACK);
        home = launchNext(WelcomeActivity.class);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        VlcPlayerActivity player = launchNext(VlcPlayerActivity.class);
        // Two taps at one point bring up the channel lists, which the test then finds in grid
        // form.
        stroke(player, 300, 300, 300, 300);
        stroke(player, 300, 300, 300, 300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.home_sub_grid).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.home_sub_list).getVisibility());

        settings = Robolectric.setupActivity(SettingActivity.class);
        // A new settings screen reads the stored mode, so the grid button is already selected.
        assertTrue(settings.findViewById(R.id.btn_grid).isSelected());
        settings.findViewById(R.id.btn_list).performClick();
        // List mode is stored by removing the key, not by writing a second value.
        assertNull(MyApp.instance.getPreference().get("is_grid"));
        settings.findViewById(R.id.btn_logout).performClick();
        expectStarted(LoginActivity.class);
        assertNull(MyApp.instance.getPreference().get("login_info"));
    }
}
