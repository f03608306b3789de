/*
 * Drives the movie and series list screens end to end under Robolectric, checking what each screen
 * shows and which activity each action starts. Helpers read the grid tiles from the fragment
 * tagged "fragment", the category bar, list rows and dialog fields, and send key presses as
 * down/up pairs. Each test first logs in through loggedIn(), which fills MyApp's catalogue, and
 * sets a channel position in MyApp before launching a list screen. Robolectric only records the
 * activities the app starts, so each test creates the next one itself with launchNext. State held
 * in MyApp statics, such as the chosen category and each channel's cell, carries over between
 * screens within a test.
 */
package com.calrenor.gold.genhosting;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrenor.gold.genhosting.activites.SeriesCatActivity;
import com.calrenor.gold.genhosting.activites.SeriesViewActivity;
import com.calrenor.gold.genhosting.activites.VideoPlayActivity;
import com.calrenor.gold.genhosting.activites.VodDetailActivity;
import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.activites.WelcomeActivity;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.compoments.MetroVerticalFragment;
import com.calrenor.gold.genhosting.compoments.RecommendCardView;
import com.calrenor.gold.genhosting.models.ChannelModel;

import org.junit.Test;
import it.sephiroth.android.library.widget.HListView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoviesSeriesTest extends PanelTest {

    /** Names on the tiles of the grid that the screen shows. */
    private static List<String> tiles(AppCompatActivity activity) {
        List<String> names = new ArrayList<>();
        MetroVerticalFragment fragment = (MetroVerticalFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // Returns an empty list while the fragment or its layout is not built yet, so waitUntil
        // can poll this before the grid exists instead of failing on null.
        if (fragment == null || fragment.mMetroLayout == null) return names;
        for (int i = 0; i < fragment.mMetroLayout.getChildCount(); i++) {
            View card = fragment.mMetroLayout.getChildAt(i);
            // Only RecommendCardView children count as tiles; any other child of the layout is
            // skipped.
            if (card instanceof RecommendCardView)
                names.add(((TextView) card.findViewById(R.id.card_name)).getText().toString());
        }
        return names;
    }

    private static void clickTile(AppCompatActivity activity, String name) {
        MetroVerticalFragment fragment = (MetroVerticalFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        for (int i = 0; i < fragment.mMetroLayout.getChildCount(); i++) {
            View card = fragment.mMetroLayout.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.card_name)).getText().toString())) {
                card.performClick();
                return;
            }
        }
        // Reached only when no child's name matches, so a missing tile fails the test with its
        // name.
        throw new AssertionError("no tile " + name);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Rows are compared through String.valueOf of each adapter item, so the assertions depend
        // on the items' toString.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    private static void key(Activity activity, int code) {
        // A down then an up, as one remote press gives, so handlers that act on either action see
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Opens the search dialog of a list screen, types the key and returns the dialog. */
    private static Dialog search(Activity activity, String text) {
        activity.findViewById(R.id.search_btn).performClick();
        // The dialog is created after the click, so this waits until the latest dialog exists and
        // is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_key)).setText(text);
        return dialog;
    }

    private static VodViewActivity movies() {
        loggedIn();
        // Position 0 selects the first movie category before the screen opens.
        MyApp.vChannel_pos = 0;
        VodViewActivity movies = launch(new Intent(MyApp.instance, VodViewActivity.class));
        // The grid is filled after setup returns, so tiles are awaited rather than read at once.
        waitUntil(() -> !tiles(movies).isEmpty());
        return movies;
    }

    private static List<String> categories(Activity activity) {
        HListView bar = (HListView) activity.findViewById(R.id.movie_cat_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) out.add(String.valueOf(bar.getAdapter().getItem(i)));
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movieFromGridToDetailToPlayer() {
        VodViewActivity movies = movies();
        // Two categories in the bar; the grid shows the first one's three movies.
        assertEquals("[Action, Comedy]", categories(movies).toString());
        assertEquals("[Harbour Chase, Mountain Signal, Night Convoy]", tiles(movies).toString());

        clickTile(movies, "Mountain Signal");
        // Opening a tile finishes the list screen; the detail is started, not stacked on top.
        assertTrue(movies.isFinishing());
        VodDetailActivity detail = launchNext(VodDetailActivity.class);
        // A non-empty views field is taken as the sign that the detail has loaded.
        waitUntil(() -> text(detail, R.id.vod_detail_views).length() > 0);
        assertEquals("Mountain Signal", text(detail, R.id.vod_detail_title));
        assertEquals("Action", text(detail, R.id.vod_detail_category));
        assertEquals("2020-11-20", text(detail, R.id.vod_detail_views));
        assertEquals("6.8", text(detail, R.id.vod_detail_rating_val));
        // The bar is checked with a tolerance of 0.1, while its text label must match exactly.
        assertEquals(6.8f, ((RatingBar) detail.findViewById(R.id.vod_detail_ratingbar)).getRating(), 0.1f);
        assertEquals("A rescue team follows a signal in the snow.", text(detail, R.id.vod_detail_desc));
        assertEquals("Dora Test, Eli Mock", text(detail, R.id.vod_detail_actors));

        detail.findViewById(R.id.vod_detail_play_btn).performClick();
        assertTrue(detail.isFinishing());
        VideoPlayActivity player = launchNext(VideoPlayActivity.class);
        String url = "https://tv-service.example/movie/demo/demo/202.mkv";
        // The player writes "play <url>" under the LibVLC tag; the URL carries the account name
        // and password and the movie's id.
        assertTrue(logged("play " + url));
        assertEquals("Mountain Signal", text(player, R.id.video_title));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // Centre toggles to pause, logged with the same URL, and shows the state overlay.
        assertTrue(logged("pause " + url));
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_state).getVisibility());

        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        // Back from the player reopens the movie list rather than the detail.
        launchNext(VodViewActivity.class);
    }

    @Test
    public void backFromMovieScreens() {
        VodViewActivity movies = movies();
        key(movies, KeyEvent.KEYCODE_BACK);
        // Back on the movie list starts the home screen.
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A fresh list instance, since the first one handled Back and left the flow.
        VodViewActivity again = launch(new Intent(MyApp.instance, VodViewActivity.class));
        waitUntil(() -> !tiles(again).isEmpty());
        clickTile(again, "Harbour Chase");
        VodDetailActivity detail = launchNext(VodDetailActivity.class);
        key(detail, KeyEvent.KEYCODE_BACK);
        assertTrue(detail.isFinishing());
        // Back from the detail also reopens the list, as the player's Back does.
        launchNext(VodViewActivity.class);
    }

    @Test
    public void switchingCategoryShowsItsMoviesAndIsKept() {
        VodViewActivity movies = movies();
        View bar = movies.findViewById(R.id.movie_cat_list);
        bar.requestFocus();
        // With the bar focused, right moves to the second category and centre picks it.
        key(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(movies, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> tiles(movies).contains("Office Plants"));
        assertEquals("[The Wrong Wedding, Office Plants]", tiles(movies).toString());
        // The bar's first child holds the category items; the second item stays selected to mark
        // the chosen category.
        assertTrue(((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(1).isSelected());

        // The list screen that the detail's Back reopens comes back on the chosen category.
        VodViewActivity reopened = launch(new Intent(MyApp.instance, VodViewActivity.class));
        waitUntil(() -> !tiles(reopened).isEmpty());
        // The new instance opens on the second category, so the choice is held outside the
        // activity.
        assertEquals("[The Wrong Wedding, Office Plants]", tiles(reopened).toString());
    }

    @Test
    public void movieSearchFindsAnyCategoryAndMovieWithoutRatingShowsZero() {
        VodViewActivity movies = movies();
        // Upper-case key while the first category is shown: the search ignores case and looks
        // across all categories.
        Dialog dialog = search(movies, "PLANTS");
        ListView results = (ListView) dialog.findViewById(R.id.search_list);
        assertEquals("[Office Plants]", rows(results).toString());
        // Clicking the only row finishes the list screen and opens that movie's detail.
        results.performItemClick(null, 0, 0);
        assertTrue(movies.isFinishing());
        VodDetailActivity detail = launchNext(VodDetailActivity.class);
        waitUntil(() -> text(detail, R.id.vod_detail_views).length() > 0);
        assertEquals("Comedy", text(detail, R.id.vod_detail_category));
        // A movie with no rating shows "0" and an empty bar, compared with zero tolerance.
        assertEquals("0", text(detail, R.id.vod_detail_rating_val));
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.vod_detail_ratingbar)).getRating(), 0f);
    }

    @Test
    public void searchFieldsNarrowTheTilesAndClearingBringsThemBack() {
        VodViewActivity movies = movies();
        EditText field = movies.findViewById(R.id.search_txt);
        field.setText("plants");   // any category, any case
        // Filtering runs through the looper, so each expected grid is awaited.
        waitUntil(() -> tiles(movies).toString().equals("[Office Plants]"));
        field.setText("");
        waitUntil(() -> tiles(movies).toString().equals("[Harbour Chase, Mountain Signal, Night Convoy]"));
        // a match moves to the first cell; clearing lays the category out again
        field.setText("Convoy");
        waitUntil(() -> tiles(movies).toString().equals("[Night Convoy]"));
        field.setText("");
        waitUntil(() -> tiles(movies).size() == 3);
        // After clearing, the first category's channels have cells 0, 1, 2 again in catalogue
        // order, so the cell a match was moved to is restored.
        assertEquals("[0, 1, 2]", cells(MyApp.vodFullModels.get(0).getChannels()));

        MyApp.sChannel_pos = 0;
        SeriesViewActivity series = launch(new Intent(MyApp.instance, SeriesViewActivity.class));
        waitUntil(() -> !tiles(series).isEmpty());
        EditText seriesField = series.findViewById(R.id.search_txt);
        seriesField.setText("Quiet");
        waitUntil(() -> tiles(series).toString().equals("[Quiet Street]"));
        // a search left typed takes no series out of the catalogue
        SeriesViewActivity reopened = launch(new Intent(MyApp.instance, SeriesViewActivity.class));
        // The second instance shows both series although the first still has "Quiet" typed, so the
        // filter does not remove series from the shared catalogue.
        waitUntil(() -> tiles(reopened).toString().equals("[Harbour Lights, Quiet Street]"));
        seriesField.setText("");
        waitUntil(() -> tiles(series).toString().equals("[Harbour Lights, Quiet Street]"));
        // As with movies, clearing puts the series back on cells 0 and 1.
        assertEquals("[0, 1]", cells(MyApp.seriFullModels.get(0).getChannels()));
    }

    /**
     * Lists each channel's cell in catalogue order; three channels laid out in order give "[0, 1,
     * 2]".
     */
    private static String cells(List<ChannelModel> channels) {
        List<Integer> out = new ArrayList<>();
        for (ChannelModel channel : channels) out.add(channel.getCell());
        return out.toString();
    }

    @Test
    public void searchWithNoMatchListsNothing() {
        VodViewActivity movies = movies();
        Dialog dialog = search(movies, "zzz");
        assertEquals(0, ((ListView) dialog.findViewById(R.id.search_list)).getAdapter().getCount());
        // With no match the adapter is empty, the empty-state view shows, the dialog stays open
        // and the list screen keeps running.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.search_empty).getVisibility());
        assertTrue(dialog.isShowing());
        assertTrue(!movies.isFinishing());
    }

    @Test
    public void seriesFromGridToEpisodePlayback() {
        loggedIn();
        MyApp.sChannel_pos = 0;
        SeriesViewActivity series = launch(new Intent(MyApp.instance, SeriesViewActivity.class));
        waitUntil(() -> !tiles(series).isEmpty());
        assertEquals("[Drama, Documentary]", categories(series).toString());
        // Two series categories; the grid shows the first one's two series.
        assertEquals("[Harbour Lights, Quiet Street]", tiles(series).toString());

        clickTile(series, "Harbour Lights");
        // A series tile opens the seasons screen; no finish of the list is asserted here.
        SeriesCatActivity seasons = launchNext(SeriesCatActivity.class);
        assertEquals("Life in a small harbour town.", text(seasons, R.id.series_plot));
        assertEquals("Ann Example, Gus Dummy", text(seasons, R.id.series_cast));
        ListView seasonList = (ListView) seasons.findViewById(R.id.series_season_list);
        ListView episodeList = (ListView) seasons.findViewById(R.id.series_episode_list);
        waitUntil(() -> seasonList.getAdapter().getCount() > 0);
        assertEquals("[Season 1, Season 2]", rows(seasonList).toString());
        // The first season's episodes are listed without any click.
        assertEquals("[1. Arrival, 2. The Storm]", rows(episodeList).toString());
        // Position 1 selects the second season, and its episodes replace the list at once, with no
        // wait.
        seasonList.performItemClick(null, 1, 1);
        assertEquals("[1. New Tides, 2. Lighthouse]", rows(episodeList).toString());

        episodeList.performItemClick(null, 1, 1);
        VideoPlayActivity player = launchNext(VideoPlayActivity.class);
        assertTrue(logged("play https://tv-service.example/series/demo/demo/3014.mkv"));
        // The title shows the episode's name without its number prefix.
        assertEquals("Lighthouse", text(player, R.id.video_title));
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        // Back from a series episode starts no activity, unlike the movie player, which reopens
        // the list.
        assertEquals(null, org.robolectric.Shadows.shadowOf(MyApp.instance).getNextStartedActivity());
    }

    @Test
    public void seriesSearchOpensTheSeries() {
        loggedIn();
        MyApp.sChannel_pos = 0;
        SeriesViewActivity series = launch(new Intent(MyApp.instance, SeriesViewActivity.class));
        waitUntil(() -> !tiles(series).isEmpty());
        // The key matches a series outside the shown first category.
        Dialog dialog = search(series, "rivers");
        ListView results = (ListView) dialog.findViewById(R.id.search_list);
        assertEquals("[Wild Rivers]", rows(results).toString());
        results.performItemClick(null, 0, 0);
        SeriesCatActivity seasons = launchNext(SeriesCatActivity.class);
        ListView episodeList = (ListView) seasons.findViewById(R.id.series_episode_list);
        waitUntil(() -> episodeList.getAdapter().getCount() > 0);
        assertEquals("[1. Source, 2. Delta]", rows(episodeList).toString());
        // The seasons screen shows the found series' own genre, the second category.
        assertEquals("Documentary", text(seasons, R.id.series_genre));
    }

    private static boolean logged(String message) {
        // Matches whole messages only, and only under the LibVLC tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LibVLC")) if (item.msg.equals(message)) return true;
        return false;
    }
}
