package com.calrenor.gold.genhosting;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.gold.genhosting.activites.SplashActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.LoginModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import panel.PanelServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the panel stand-in of stubs/panel answers, the permissions that
 * the app asks for are granted, and the helpers below run the main looper as Android would
 * while the app's background tasks finish. Conscrypt is off: with Robolectric's Conscrypt
 * provider first, the stand-in's HTTPS fails.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class PanelTest {
    @Before
    public void startPanel() {
        PanelServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity, checks its class and launches it. */
    protected static <T extends Activity> T launchNext(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /**
     * Logs the demo account in through the app's own start (SplashActivity with a saved login),
     * which loads the catalogue into MyApp, and returns the home screen that it opens.
     */
    protected static WelcomeActivity loggedIn() {
        MyApp.instance.getPreference().put("login_info", new LoginModel("demo", "demo", ""));
        Robolectric.setupActivity(SplashActivity.class);
        return launchNext(WelcomeActivity.class);
    }
}
