/*
 * Robolectric tests that start the app through its splash and login screens against the local
 * HTTPS panel of PanelServer. Each test checks which screen opens next, what is kept in
 * preferences, which toasts show, and what catalogue ends up in MyApp's static fields. The MyApp
 * catalogue and the preference store outlive a single start, so tests that judge the catalogue
 * first empty it with forgetCatalogue. PanelServer re-reads its data file and version property on
 * every request, so a test can point panel.data or panel.version elsewhere and put them back in a
 * finally block. Several checks idle or wait on the main looper, because panel answers arrive
 * after the screen is created.
 */
package com.calrenor.gold.genhosting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.ConnectionErrorActivity;
import com.calrenor.gold.genhosting.activites.EmptyActivity;
import com.calrenor.gold.genhosting.activites.LoginActivity;
import com.calrenor.gold.genhosting.activites.SplashActivity;
import com.calrenor.gold.genhosting.activites.VlcPlayerActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.apps.Constants;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.dialogs.ConnectionDlg;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.LoginModel;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import converter.JsonUtils;
import panel.PanelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginTest extends PanelTest {

    /**
     * Sets all six catalogue fields to null, so a later assertCatalogueLoaded can pass only on
     * lists loaded during this test; if no load happens it fails with a NullPointerException
     * instead of passing on old data.
     */
    private static void forgetCatalogue() {
        MyApp.vod_categories = MyApp.live_categories = MyApp.series_categories = null;
        MyApp.vodFullModels = MyApp.fullModels = MyApp.seriFullModels = null;
    }

    /**
     * Only the first VOD and live groups are checked for channels, and the live group at index 0
     * must be the one named "All Channel"; the series models only need to be non-empty.
     */
    private static void assertCatalogueLoaded() {
        assertFalse(MyApp.vod_categories.isEmpty());
        assertFalse(MyApp.live_categories.isEmpty());
        assertFalse(MyApp.series_categories.isEmpty());
        assertFalse(MyApp.vodFullModels.get(0).getChannels().isEmpty());
        assertEquals("All Channel", MyApp.fullModels.get(0).getName());
        assertFalse(MyApp.fullModels.get(0).getChannels().isEmpty());
        assertFalse(MyApp.seriFullModels.isEmpty());
    }

    private static void assertStarted(Class<? extends Activity> expected) {
        // Compares only the component's class name, so the intent's extras and flags are not
        // checked; nextStarted is expected to return the start that comes next in order.
        assertEquals(expected.getName(), nextStarted().getComponent().getClassName());
    }

    /** Starts the app without a saved login and returns the login screen it opens. */
    private static LoginActivity loginScreen() {
        Robolectric.setupActivity(SplashActivity.class);
        return launchNext(LoginActivity.class);
    }

    private static void typeAndLogin(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.login_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_pass)).setText(pass);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void waitForToast(String text) {
        // The latest toast only has to carry this text, so an older toast with the same text would
        // also satisfy the wait; the two messages checked in blankFieldsAreRefused differ, so each
        // wait there needs its own new toast.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the app run a while and checks that it opened no further screen. */
    private static void assertNothingMoreStarted() throws InterruptedException {
        // 25 rounds of idling plus a 20 ms sleep give about half a second for late panel answers
        // to start a screen before the check below.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // getNextStartedActivity gives null only when no start is left in the queue, so an earlier
        // start that was not consumed would also fail this check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedLoginStartsIntoHomeWithCatalogue() {
        forgetCatalogue();
        // The saved login uses the account demo/demo with an empty third value; the splash is
        // expected to sign in with it without showing the login screen.
        MyApp.instance.getPreference().put("login_info", new LoginModel("demo", "demo", ""));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertStarted(WelcomeActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("https://tv-service.example/player_api.php?", Constants.GetBaseURL(splash));
        assertEquals("https://tv-service.example/images/login.png", Constants.GetLoginImage(splash));
        assertEquals("https://tv-service.example/images/main_bg.png", Constants.GetMainImage(splash));
        assertEquals("v 1.0", ((TextView) splash.findViewById(R.id.app_version_code)).getText().toString());
        // PanelServer sends exp_date as the account's number turned into a string, so it is
        // compared here as text.
        assertEquals("1893456000", MyApp.loginModel.getExp_date());
        assertCatalogueLoaded();
    }

    /** Creates the screen while the server of its picture (a key of serveripdetails) stays silent; returns the ms it took. */
    static long createWithSilentPicture(String picture, Class<? extends Activity> screen) throws Exception {
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // commit() writes synchronously, so the silent URL is stored under the picture key before
        // the screen is created below.
        RuntimeEnvironment.getApplication().getSharedPreferences("serveripdetails", 0).edit()
                .putString(picture, "http://127.0.0.1:" + silent.getLocalPort() + "/picture.png").commit();
        // Closes the socket after 5000 ms, so a screen that blocks on the picture still finishes,
        // taking about 5 s instead of hanging the test.
        new Thread(() -> { try { Thread.sleep(5000); silent.close(); } catch (Exception e) { } }).start();
        long start = System.currentTimeMillis();
        Robolectric.setupActivity(screen);
        long took = System.currentTimeMillis() - start;
        // Closing an already closed ServerSocket does nothing, so this is harmless when the timer
        // thread has closed it already.
        silent.close();
        return took;
    }

    @Test
    public void loginScreenOpensWhileItsPictureServerIsSilent() throws Exception {
        // The normal start runs first and the silent URL is written after it, so that URL is the
        // one present when LoginActivity is created.
        loginScreen();
        // 3000 ms is below the 5000 ms after which the silent socket closes, so passing shows that
        // creating the screen did not wait for the picture.
        assertTrue(createWithSilentPicture("login_image", LoginActivity.class) < 3000);
    }

    @Test
    public void savedLoginWithUrlSignsInThePasswordStartsIntoHomeAndLiveTv() throws Exception {
        String given = System.getProperty("panel.data");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(given)), StandardCharsets.UTF_8));
        // Appends a copy of the first account whose password is "p&ss+1#"; '&' would split a
        // query, '+' decodes to a space, and '#' starts a fragment, so this account can only match
        // if the app encodes the password.
        data.getJSONArray("accounts").put(new JSONObject(data.getJSONArray("accounts").getJSONObject(0).toString()).put("password", "p&ss+1#"));
        File file = File.createTempFile("panel-data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The copy goes into a temporary file, leaving the shared data file untouched; PanelServer
        // reads the new path on its next request.
        System.setProperty("panel.data", file.getPath());
        try {
            forgetCatalogue();
            MyApp.instance.getPreference().put("login_info", new LoginModel("demo", "p&ss+1#", ""));
            Robolectric.setupActivity(SplashActivity.class);
            assertStarted(WelcomeActivity.class);
            assertCatalogueLoaded();
            // live TV plays and asks for its short EPG with the same account
            VlcPlayerActivity live = launch(new Intent(RuntimeEnvironment.getApplication(), VlcPlayerActivity.class));
            TextView running = live.findViewById(R.id.txt_current_dec);
            // Each check runs 200 ms of main-looper time, until the current-programme text is
            // filled in from the EPG answer.
            waitUntil(() -> {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
                return running.getText().length() > 0;
            });
            // With a password it cannot match, PanelServer answers the EPG request with user_info
            // auth 0 and no listings, so a real description here shows the request carried the
            // same account.
            assertNotEquals("No Information", running.getText().toString());
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("LibVLC");
            // The last LibVLC log line is the last play call; it must carry the password
            // percent-encoded (& as %26, + as %2B, # as %23) inside the live URL path.
            assertEquals("play https://tv-service.example/live/demo/p%26ss%2B1%23/101.ts", log.get(log.size() - 1).msg);
        } finally {
            // Restored in finally, so a failed assertion still leaves the other tests on the
            // original data file.
            System.setProperty("panel.data", given);
            file.delete();
        }
    }

    @Test
    public void liveChannelWithoutNameIsLeftOutBesideSavedFavourites() throws Exception {
        ChannelModel favourite = new ChannelModel();
        favourite.setName("Morning Desk");
        ArrayList<ChannelModel> favourites = new ArrayList<>();
        favourites.add(favourite);
        // The favourites list is stored under user_info; its only entry is matched to channels by
        // name.
        MyApp.instance.getPreference().put("user_info", favourites);
        MyApp.instance.getPreference().put("login_info", new LoginModel("demo", "demo", ""));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertStarted(WelcomeActivity.class);
        // A live-stream answer with two channels, the second having no name; it is fed straight
        // into the splash's result handler instead of coming from the panel.
        splash.onGetArrayResultsData(JsonUtils.stringObject("{\"data\":[{\"num\":1,\"name\":\"Morning Desk\",\"stream_id\":101,"
                + "\"category_id\":\"1\",\"tv_archive\":1},{\"num\":2,\"stream_id\":102,\"category_id\":\"1\"}]}", Map.class), 700);
        // Only the named channel is counted, so the nameless one was left out.
        assertEquals(1, MyApp.channel_size);
        // The remaining channel is flagged as a favourite because its name equals the saved
        // favourite's name.
        assertTrue(MyApp.fullModels.get(0).getChannels().get(0).is_favorite());
        // Handing over the data leads to another WelcomeActivity start, separate from the one
        // consumed above.
        assertStarted(WelcomeActivity.class);
    }

    @Test
    public void typedLoginIsRememberedAndNextStartLogsInByItself() {
        forgetCatalogue();
        LoginActivity login = loginScreen();
        assertEquals(MyApp.mac_address, ((TextView) login.findViewById(R.id.login_mac_address)).getText().toString());
        assertEquals("v 1.0", ((TextView) login.findViewById(R.id.app_version_code)).getText().toString());
        // Ticking the checkbox before signing in is what makes the login be saved under
        // login_info.
        login.findViewById(R.id.checkbox).performClick();
        typeAndLogin(login, "demo", "demo");
        assertStarted(WelcomeActivity.class);
        assertCatalogueLoaded();
        assertEquals("demo", ((LoginModel) MyApp.instance.getPreference().get("login_info")).getUser_name());

        // A second start with nothing typed reaches WelcomeActivity only through the login saved
        // above.
        Robolectric.setupActivity(SplashActivity.class);
        assertStarted(WelcomeActivity.class);
    }

    @Test
    public void loginWithoutRememberMeSavesNothing() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "unlimited", "unlimited");
        assertStarted(WelcomeActivity.class);
        assertNull(MyApp.instance.getPreference().get("login_info"));
    }

    @Test
    public void blankFieldsAreRefused() throws InterruptedException {
        LoginActivity login = loginScreen();
        // A blank name is refused even with a password, and then a blank password with a name, so
        // each field is checked on its own.
        typeAndLogin(login, "", "demo");
        waitForToast("User name cannot be blank.");
        typeAndLogin(login, "demo", "");
        waitForToast("Password cannot be blank.");
        assertNothingMoreStarted();
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        LoginActivity login = loginScreen();
        // The box is ticked, so the null login_info below shows that a refused login is not saved
        // even when remember-me is on.
        login.findViewById(R.id.checkbox).performClick();
        typeAndLogin(login, "demo", "wrong");
        waitForToast("Username is incorrect");
        assertNothingMoreStarted();
        assertNull(MyApp.instance.getPreference().get("login_info"));

        // a saved login that the panel no longer accepts is dropped and the login screen opens
        MyApp.instance.getPreference().put("login_info", new LoginModel("demo", "changed", ""));
        Robolectric.setupActivity(SplashActivity.class);
        assertStarted(LoginActivity.class);
        assertEquals("Please Enter correct username and password", ShadowToast.getTextOfLatestToast());
        assertNull(MyApp.instance.getPreference().get("login_info"));
    }

    @Test
    public void expiredAccountEndsOnMessage() throws InterruptedException {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "expired", "expired");
        // The expired account leads to EmptyActivity; the panel reports status Expired when
        // exp_date is at or before the current time.
        Intent empty = nextStarted();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNothingMoreStarted();
        EmptyActivity screen = launch(empty);
        assertEquals("Your account is Expired", ((TextView) screen.findViewById(R.id.empty_msg)).getText().toString());

        MyApp.instance.getPreference().put("login_info", new LoginModel("expired", "expired", ""));
        Robolectric.setupActivity(SplashActivity.class);
        assertStarted(EmptyActivity.class);
        assertNothingMoreStarted();
    }

    @Test
    public void unreachablePanelOffersHelpAndRetry() {
        // While stopped, connections are refused, so the splash's first request fails and the
        // connection dialog appears.
        PanelServer.stop();
        Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConnectionDlg);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.btn_help).performClick();
        launchNext(ConnectionErrorActivity.class);

        // Restarted before retry, so the retried request reaches the panel.
        PanelServer.start();
        dlg.findViewById(R.id.btn_retry).performClick();
        assertFalse(dlg.isShowing());
        assertStarted(LoginActivity.class);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        // Overrides the configured version for both super_start.json and update.apk, so the app
        // sees 9.0, a newer version than its own "v 1.0".
        System.setProperty("panel.version", "9.0");
        try {
            Robolectric.setupActivity(SplashActivity.class);
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // ISO-8859-1 turns each byte into one char, so the binary tail after the "APK 9.0"
            // line cannot break decoding.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).startsWith("APK 9.0"));
        } finally {
            // Cleared in finally, so later starts fall back to the version in the data file.
            System.clearProperty("panel.version");
        }
    }
}
