/*
 * Robolectric tests for the card pages, the app list and the two network tasks. CardsHost builds a
 * TabHost over a ViewPager and fills two tabs of cards through TabsHorizontalAdapter_Up. The
 * helpers walk the view tree to find the cards, wait until all five exist, then click one and
 * check the Intent that started next. Later tests run a post task and a download task, checking
 * what reaches each listener and the state of the dialog afterwards. waitUntil, nextStarted,
 * launch and loggedIn are inherited through PanelTest.
 */
package com.calrenor.gold.genhosting;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.AccountActivity;
import com.calrenor.gold.genhosting.activites.ApplistActivity;
import com.calrenor.gold.genhosting.activites.SeriesViewActivity;
import com.calrenor.gold.genhosting.activites.SettingActivity;
import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.adapters.TabsHorizontalAdapter_Up;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.asyncs.DownloadAsyncTask;
import com.calrenor.gold.genhosting.asyncs.PostAsyncTask;
import com.calrenor.gold.genhosting.compoments.MetroHorizontalFragment_UP;
import com.calrenor.gold.genhosting.compoments.MetroLayout;
import com.calrenor.gold.genhosting.compoments.MetroVerticalFragment;
import com.calrenor.gold.genhosting.compoments.MiTabHost;
import com.calrenor.gold.genhosting.compoments.RecommendCardView_UP;
import com.calrenor.gold.genhosting.models.CategoryModel_Up;
import com.calrenor.gold.genhosting.models.KidsModel_Up;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsAppsTest extends PanelTest {

    /** A caller of the card pages: a TabHost over a ViewPager, two tabs of cards. */
    public static class CardsHost extends FragmentActivity {
        /**
         * Kept as fields so the tests can drive tabs and pages directly.
         */
        TabHost tabHost;
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // Built in code; the tabs and tabcontent ids given below are the ones TabHost.setup
            // looks up.
            tabHost = new MiTabHost(this, null);
            tabHost.setId(android.R.id.tabhost);
            LinearLayout inner = new LinearLayout(this);
            TabWidget tabs = new TabWidget(this);
            tabs.setId(android.R.id.tabs);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.tabcontent);
            inner.addView(tabs);
            inner.addView(content);
            tabHost.addView(inner);
            pager = new ViewPager(this);
            // With an id, the pager's saved state, including its current page, can be restored
            // when the activity is recreated.
            pager.setId(View.generateViewId());
            root.addView(tabHost);
            // A height of 0 with weight 1 lets the pager fill the space the tab row leaves.
            root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            // setup finds its children by android.R.id.tabs and android.R.id.tabcontent and throws
            // if either is missing, so it runs only after the tree is attached.
            tabHost.setup();

            TabsHorizontalAdapter_Up adapter = new TabsHorizontalAdapter_Up(this, tabHost, pager);
            // Codes 1 and 2 go in the first tab and 4, 5 and 6 in the second: five cards in all,
            // which is the count host() waits for.
            adapter.addTab(tab("Watch"), MetroHorizontalFragment_UP.class, category(1, 2));
            adapter.addTab(tab("More"), MetroHorizontalFragment_UP.class, category(4, 5, 6));
            // Sets the tab back before the pager has laid out any page; the recreation test
            // expects the pager to follow it to page 1.
            if (savedInstanceState != null) tabHost.setCurrentTab(savedInstanceState.getInt("tab"));
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved under "tab" and read back in onCreate when the activity is recreated.
            outState.putInt("tab", tabHost.getCurrentTab());
        }

        /** Image codes as a caller reading them from data has them: equal strings, not the literals. */
        private static CategoryModel_Up category(int... codes) {
            List<KidsModel_Up> kids = new ArrayList<>();
            // Cells are numbered from 0 within each tab, so codes 4, 5 and 6 get cells 0, 1 and 2.
            for (int code : codes) kids.add(new KidsModel_Up(String.valueOf(code), kids.size()));
            return new CategoryModel_Up(kids);
        }

        private TabHost.TabSpec tab(String name) {
            View indicator = getLayoutInflater().inflate(R.layout.tab_indicator_up, null);
            ((TextView) indicator.findViewById(R.id.tv_tab_indicator)).setText(name);
            // The name serves as the tab's tag, which the test looks up as "More", and as its
            // label.
            return tabHost.newTabSpec(name).setIndicator(indicator);
        }
    }

    /**
     * Depth-first walk in child order, without looking inside a card. clickCard's indices depend
     * on this order: pages in the pager's child order, then the cards within each page.
     */
    private static List<RecommendCardView_UP> cards(View v, List<RecommendCardView_UP> out) {
        if (v instanceof RecommendCardView_UP) out.add((RecommendCardView_UP) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cards(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static CardsHost host() {
        // setup drives the activity through create, start, resume and visible.
        CardsHost host = Robolectric.buildActivity(CardsHost.class).setup().get();
        // Five cards means both pages exist at once, since a pager keeps the neighbouring page
        // alive next to the shown one.
        waitUntil(() -> cards(host.pager, new ArrayList<>()).size() == 5);
        return host;
    }

    private static Intent clickCard(CardsHost host, int index) {
        // performClick runs the card's own click listener; the Intent that nextStarted returns is
        // the one the callers check.
        cards(host.pager, new ArrayList<>()).get(index).performClick();
        return nextStarted();
    }

    @Test
    public void cardPagesShowTwoTabsAndCardsOpenTheirScreens() {
        CardsHost host = host();
        // Two pages, one per tab.
        assertEquals(2, host.pager.getAdapter().getCount());
        assertNotNull(shadowOf(host.tabHost).getSpecByTag("More"));
        assertEquals(0, host.pager.getCurrentItem());

        // A tab press (what the tab widget's click does) moves the pager, a swipe moves the tab.
        host.tabHost.setCurrentTab(1);
        // The test polls rather than asserting at once, so the pager may follow the tab on a later
        // pass of the main looper.
        waitUntil(() -> host.pager.getCurrentItem() == 1);
        host.pager.setCurrentItem(0);
        waitUntil(() -> host.tabHost.getCurrentTab() == 0);

        Class<?>[] screens = {VodViewActivity.class, SeriesViewActivity.class, ApplistActivity.class,
                AccountActivity.class, SettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Every click is expected to finish its host, so each card after the first gets a
            // fresh host. Index i maps to screens[i]: codes 1, 2, 4, 5 and 6 in order.
            CardsHost h = i == 0 ? host : host();
            Intent started = clickCard(h, i);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(h.isFinishing());
        }
        // The last card clicked carries code "6", and the test expects clicking to record the
        // chosen card in MyApp.sel_model_up.
        assertEquals("6", MyApp.sel_model_up.getImage());
    }

    @Test
    public void cardPagesAndMovieGridComeBackWhenTheirScreenIsRecreated() {
        // The caller brings its saved tab back before the pager has laid out its pages.
        ActivityController<CardsHost> cards = Robolectric.buildActivity(CardsHost.class).setup();
        cards.get().tabHost.setCurrentTab(1);
        waitUntil(() -> cards(cards.get().pager, new ArrayList<>()).size() == 5);
        // recreate goes through onSaveInstanceState and a new onCreate, which sets the saved index
        // 1 back.
        CardsHost again = cards.recreate().get();
        waitUntil(() -> cards(again.pager, new ArrayList<>()).size() == 5);
        assertEquals(1, again.pager.getCurrentItem());
        assertEquals(1, again.tabHost.getCurrentTab());

        loggedIn();
        ActivityController<VodViewActivity> movies = Robolectric.buildActivity(VodViewActivity.class).setup();
        waitUntil(() -> grid(movies.get()) != null && grid(movies.get()).getChildCount() > 0);
        // The tile count read before recreation is what the recreated grid must reach again.
        int tiles = grid(movies.get()).getChildCount();
        VodViewActivity moviesAgain = movies.recreate().get();
        waitUntil(() -> grid(moviesAgain) != null && grid(moviesAgain).getChildCount() == tiles);
    }

    private static MetroLayout grid(FragmentActivity activity) {
        // The grid is found through the fragment tagged "fragment"; until that fragment is added
        // the result is null, which the waits allow for.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // Whatever holds that tag must be a MetroVerticalFragment, or the cast throws
        // ClassCastException; its mMetroLayout field is read directly.
        return shown == null ? null : ((MetroVerticalFragment) shown).mMetroLayout;
    }

    @Test
    public void appListStartsTheLaunchableAppClicked() {
        // Registers an activity together with a MAIN/LAUNCHER filter with the shadow package
        // manager, so it resolves as a launchable app.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);

        // Index 2 is the apps card, code 4.
        ApplistActivity list = launch(clickCard(host(), 2));
        GridView grid = (GridView) list.findViewById(R.id.grid_apps);
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.content.pm.ResolveInfo app = (android.content.pm.ResolveInfo) grid.getAdapter().getItem(i);
            if (app.activityInfo.packageName.equals("org.example.notes")) at = i;
        }
        assertEquals(2, grid.getAdapter().getCount()); // this app's launcher and the added one
        assertTrue(at >= 0);
        // performItemClick with the row's view, position and id runs the grid's item-click
        // listener, which must start the chosen app's component.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        assertEquals(notes, nextStarted().getComponent());
    }

    @Test
    public void postHandsTheParsedAnswerOrAnErrorToItsListener() {
        CardsHost host = host();
        final Map[] got = new Map[2];
        PostAsyncTask post = new PostAsyncTask(host, 1);
        // The listener is set before execute, so the result has somewhere to go.
        post.onPostResultsData((map, code) -> got[0] = map);
        // .example names do not resolve on the public network, so the answer checked below comes
        // from the test environment.
        post.execute("https://tv-service.example/player_api.php?username=demo&password=demo");
        waitUntil(() -> got[0] != null);
        // The answer arrives parsed into nested maps, with user_info being a Map of its own.
        assertEquals("demo", ((Map) got[0].get("user_info")).get("username"));
        assertEquals("Active", ((Map) got[0].get("user_info")).get("status"));
        // The progress dialog must be closed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PostAsyncTask down = new PostAsyncTask(host, 1001);
        down.onPostResultsData((map, code) -> got[1] = map);
        down.execute("https://nowhere.example/player_api.php");
        waitUntil(() -> got[1] != null);
        // An unreachable host still reaches the listener, with a map holding error.message instead
        // of null.
        assertEquals("Server connection error !", ((Map) got[1].get("error")).get("message"));
    }

    @Test
    public void downloadSavesTheFileShowsProgressAndHandsItOn() throws Exception {
        CardsHost host = host();
        final File[] got = new File[1];
        // done is kept apart from got because a failed download delivers null, and a null check on
        // got alone can't tell that from no callback yet.
        final boolean[] done = new boolean[1];
        DownloadAsyncTask task = new DownloadAsyncTask(host, 1);
        task.onDownResultsData(file -> { got[0] = file; done[0] = true; });
        task.execute("https://tv-service.example/app/update.apk");
        waitUntil(() -> done[0]);
        assertEquals("update.apk", got[0].getName());
        // The saved body is expected to begin with the text "APK ".
        assertTrue(new String(Files.readAllBytes(got[0].toPath()), "UTF-8").startsWith("APK "));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // After delivery, progress must stand at 100 and the dialog must be closed.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());

        got[0] = null;
        done[0] = false;
        DownloadAsyncTask missing = new DownloadAsyncTask(host, 1001);
        missing.onDownResultsData(file -> { got[0] = file; done[0] = true; });
        missing.execute("https://nowhere.example/app/update.apk");
        waitUntil(() -> done[0]);
        // A failed download hands null to the listener rather than skipping the callback.
        assertNull(got[0]);

        // a server that stops sending partway: the task gives up after its timeout, with no file
        got[0] = null;
        done[0] = false;
        // Port 0 picks a free loopback port. The thread sends headers promising 1000 bytes, then
        // only 3.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nAPK".getBytes());
                    // Sleeping keeps the connection open but silent, so the task's read blocks
                    // instead of seeing end of stream.
                    Thread.sleep(9000);
                } catch (Exception e) {
                }
            }).start();
            DownloadAsyncTask cut = new DownloadAsyncTask(host, 1001);
            cut.onDownResultsData(file -> { got[0] = file; done[0] = true; });
            cut.execute("http://127.0.0.1:" + server.getLocalPort() + "/cut.apk");
            waitUntil(() -> done[0]);
            // The cut download yields null, not a truncated file.
            assertNull(got[0]);
        }
    }
}
