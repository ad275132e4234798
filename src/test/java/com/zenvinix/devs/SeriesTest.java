package com.zenvinix.devs;

import static com.zenvinix.devs.MoviesTest.posters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The Series tile of the tablet hub, over the stand-in's "…|TVSHOWS" category: Ocean Lives,
 * with Season 1 (Reefs, Deep Sea) and Season 2 (Ice), each episode one file.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * Shared App state is reset after each test, so the next test starts from its own App.start.
     */
    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void seriesListTheShowsAndTheChosenEpisodePlays() {
        MoviesTest.start();
        openSeries();
        assertEquals(Arrays.asList("All", "Favourite", "Docs|TVSHOWS"), App.items(R.id.cat_list, R.id.label));
        assertEquals(Arrays.asList("Ocean Lives"), posters());

        // The first click on the show opens its detail screen, which lists seasons before any
        // episode.
        App.clickItem(R.id.vod_chan_list, 0);
        assertTrue(App.screen() instanceof MoviesVivaDramaDetailActivity);
        assertTrue(App.until(() -> episodes().equals(Arrays.asList("Season 1", "Season 2")), 5000));
        // Clicking a season swaps the same grid's contents for that season's episodes, so the grid
        // is polled again.
        App.clickItem(R.id.episodes_gridview, 0);
        assertTrue(App.until(() -> episodes().equals(Arrays.asList("Reefs", "Deep Sea")), 5000));
        App.clickItem(R.id.episodes_gridview, 1);
        assertTrue(App.until(() -> App.screen() instanceof IjkVideoPlayerActivity, 5000));
        Intent player = App.screen().getIntent();
        assertEquals(StandIn.url() + "/media/tone.wav", player.getStringExtra("url"));
        // epPos is the episode's place in the season list: Deep Sea, the second, is 1.
        assertEquals(1, player.getIntExtra("epPos", -1));
        assertEquals("Ocean Lives", App.text(R.id.player_vod_name));
    }

    /**
     * The episodes order chosen in the settings puts the latest episode first, in the list and when
     * the player goes on at an episode's end; a show added to the favourites is listed under Favourite.
     */
    @Test
    public void theChosenOrderListsAndPlaysTheLatestEpisodeFirstAndAFavouriteShowIsListed() {
        MoviesTest.start();
        MoviesTest.setting(8); // episodes order: descending
        // The order is set before the series screen opens, so its lists are built with it.
        openSeries();
        App.longClickItem(R.id.vod_chan_list, 0);
        App.click(android.R.id.button2); // Add
        App.select(R.id.cat_list, 1); // Favourite
        // The posters are read only once the app has switched to the Favourite category.
        assertTrue(App.until(() -> Constants.isFavoriteCategorySelected, 3000));
        assertEquals(Arrays.asList("Ocean Lives"), posters());
        App.longClickItem(R.id.vod_chan_list, 0);
        assertEquals("Do you want to remove Ocean Lives from Favorite?", App.text(android.R.id.message));
        App.click(android.R.id.button1); // Cancel
        // Lets the cancelled dialog close before the next click goes to the list.
        App.run(100);

        App.clickItem(R.id.vod_chan_list, 0);
        // Descending order puts Deep Sea first, so place 1 is Reefs.
        IjkVideoPlayerActivity player = (IjkVideoPlayerActivity) playSeasonOne(1, Arrays.asList("Deep Sea", "Reefs"));
        assertEquals(1, player.getIntent().getIntExtra("epPos", -1));
        // After Reefs ends, Deep Sea plays and then the player closes; 15 s covers both.
        assertTrue(App.until(() -> App.screen() instanceof MoviesVivaDramaDetailActivity, 15000));
        assertEquals(-1, player.episodePos); // Deep Sea (0) played after Reefs (1)
        assertEquals("Ocean Lives", player.channelName); // the title under which a next episode plays
    }

    static void openSeries() {
        App.click(R.id.layout_2);
        // The screen appears before its posters arrive, so both are waited for.
        assertTrue(App.until(() -> App.screen() instanceof MacroTvSeriesActivity && !posters().isEmpty(), 10000));
    }

    /** On the show's detail screen: Season 1, whose episodes are listed as given, and the episode at that place. */
    static Activity playSeasonOne(int episode, List<String> listed) {
        // Two entries are the two seasons, before any season is opened.
        assertTrue(App.until(() -> episodes().size() == 2, 5000));
        App.clickItem(R.id.episodes_gridview, 0);
        assertTrue(App.until(() -> episodes().equals(listed), 5000));
        App.clickItem(R.id.episodes_gridview, episode);
        // Waits only for the detail screen to leave, so callers check which player they got.
        assertTrue(App.until(() -> !(App.screen() instanceof MoviesVivaDramaDetailActivity), 5000));
        return App.screen();
    }

    /**
     * Names shown in the detail grid: seasons at first, a season's episodes after a click.
     */
    static List<String> episodes() {
        return App.items(R.id.episodes_gridview, R.id.episode_tv);
    }
}
