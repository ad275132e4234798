package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The Movies tile of the tablet hub. The stand-in's movie categories are Action (Night Train,
 * Harbour Chase, Desert Run, which is locked) and Drama (Quiet Harbour, Tide Line in three parts);
 * Ocean Lives, a documentary with seasons of files, is only under All. Pages hold two movies.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void moviesShowTheMovieCategoriesAndPostersAndAMoviePlays() {
        openMovies();
        // Opening Movies lands on Action, index 2, whose three posters follow.
        assertEquals(Arrays.asList("All", "Favourite", "Action|MOVIES", "Drama|MOVIES"), App.items(R.id.cat_list, R.id.label));
        assertTrue(App.until(() -> posters().equals(Arrays.asList("Night Train", "Harbour Chase", "Desert Run")), 5000));

        // Harbour Chase has no files and no parts, so it opens the single-movie screen.
        App.clickItem(R.id.vod_chan_list, 1);
        assertTrue(App.screen() instanceof MoviesSingleActivity);
        assertEquals("Harbour Chase", App.text(R.id.movie_name_is));
        App.click(R.id.play_movie_button);
        assertTrue(App.until(() -> App.screen() instanceof ExoVodPlayerActivity, 5000));
        // The portal gives every movie the same media URL.
        assertEquals(StandIn.url() + "/media/tone.wav", App.screen().getIntent().getStringExtra("url"));
    }

    /** Files, a list of parts or neither pick the detail screen; a locked movie opens only with the parent PIN. */
    @Test
    public void eachMovieOpensTheScreenItsContentCallsForAndALockedOneTheRightPin() {
        openMovies();
        // Two steps up move from Action to All.
        App.key(KeyEvent.KEYCODE_DPAD_UP);
        App.key(KeyEvent.KEYCODE_DPAD_UP);
        List<String> all = Arrays.asList("Ocean Lives", "Quiet Harbour", "Night Train", "Harbour Chase", "Tide Line", "Desert Run");
        assertTrue(App.until(() -> posters().equals(all), 5000));

        // Ocean Lives has files, Tide Line has parts and Harbour Chase has neither; each opens a
        // different detail screen.
        App.clickItem(R.id.vod_chan_list, 0);
        assertTrue(App.screen() instanceof MoviesVivaDramaDetailActivity);
        App.key(KeyEvent.KEYCODE_BACK);
        App.clickItem(R.id.vod_chan_list, 4);
        assertTrue(App.screen() instanceof MoviesDramaDetailActivity);
        App.key(KeyEvent.KEYCODE_BACK);
        App.clickItem(R.id.vod_chan_list, 3);
        assertTrue(App.screen() instanceof MoviesSingleActivity);
        App.key(KeyEvent.KEYCODE_BACK);

        // Desert Run is locked: a wrong PIN shows a toast and stays on the grid; 0000 is the
        // parent PIN here.
        App.clickItem(R.id.vod_chan_list, 5);
        App.enter(R.id.lock_et, "1234");
        App.click(R.id.lock_ok_button);
        assertEquals("Incorrect Pin", App.toast());
        assertTrue(App.screen() instanceof MoviesBoxGridActivity);
        App.enter(R.id.lock_et, "0000");
        App.click(R.id.lock_ok_button);
        assertTrue(App.screen() instanceof MoviesSingleActivity);
        assertEquals("Desert Run", App.text(R.id.movie_name_is));
    }

    /**
     * A favourite added from a category is listed under Favourite; a search looks in the category
     * shown; with the other VOD player chosen in the settings, the movie found plays in it.
     */
    @Test
    public void aFavouriteIsListedUnderFavouriteASearchLooksInTheCategoryShownAndTheOtherPlayerPlays() {
        start();
        setting(10); // VOD player: ExoPlayer
        movies();
        // Night Train is added to Favourite through the long-press dialogue.
        App.longClickItem(R.id.vod_chan_list, 0);
        App.click(android.R.id.button2); // Add
        App.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        App.run(1000);
        // The search is made from Action, so only Harbour Chase matches "har", not Quiet Harbour
        // of Drama.
        App.enter(R.id.search_et, "har");
        App.click(R.id.movie_drama_search_button);
        assertTrue(App.until(() -> posters().equals(Arrays.asList("Harbour Chase")), 5000));

        // Left, then up, reaches Favourite, which now holds Night Train alone.
        App.key(KeyEvent.KEYCODE_DPAD_LEFT);
        App.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(App.until(() -> posters().equals(Arrays.asList("Night Train")), 5000));
        App.clickItem(R.id.vod_chan_list, 0);
        assertTrue(App.screen() instanceof MoviesSingleActivity);
        assertEquals("Night Train", App.text(R.id.movie_name_is));
        App.click(R.id.play_movie_button);
        assertTrue(App.until(() -> App.screen() instanceof VlcPlayerActivity, 5000));
        // playing() reports the URL the VOD player was started with.
        assertTrue(App.until(() -> (StandIn.url() + "/media/tone.wav").equals(TvJobsTest.playing()), 5000));
    }

    private static void openMovies() {
        start();
        movies();
    }

    /** From the hub: the Movies tile, once its posters are in. */
    private static void movies() {
        // layout_1 is the Movies tile; the grid is ready only once posters are listed.
        App.click(R.id.layout_1);
        assertTrue(App.until(() -> App.screen() instanceof MoviesBoxGridActivity && !posters().isEmpty(), 10000));
    }

    /** A new user's start on a tablet, logged in to the stand-in portal: the hub. */
    static void start() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
    }

    /** From the hub: ticks the second choice of the tablet settings' item and goes back. */
    static void setting(int item) {
        // layout_5 is the Settings tile; the choice stays ticked after the dialogue is cancelled.
        App.click(R.id.layout_5);
        App.clickItem(R.id.setting_list, item);
        App.click(R.id.p2_checkbox);
        App.click(R.id.boot_dialogue_cancel_button);
        App.key(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Poster labels in grid order.
     */
    static List<String> posters() {
        return App.items(R.id.vod_chan_list, R.id.label);
    }
}
