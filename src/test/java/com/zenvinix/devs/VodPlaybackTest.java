package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J11: the VOD player chosen in the settings plays an episode of Ocean Lives from the stand-in
 * and, at its end, the next one (Season 1: Reefs, Deep Sea).
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlaybackTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void thePlayerChosenInTheSettingsPlaysTheEpisodeThenTheNextAndClosesAfterTheLast() {
        MoviesTest.start();
        MoviesTest.setting(10); // VOD player: ExoPlayer
        SeriesTest.openSeries();
        App.clickItem(R.id.vod_chan_list, 0);
        ExoMoviesPlayerActivity player = (ExoMoviesPlayerActivity) SeriesTest.playSeasonOne(0, Arrays.asList("Reefs", "Deep Sea"));
        assertEquals(StandIn.url() + "/media/tone.wav", player.getIntent().getStringExtra("url"));
        assertEquals(0, player.getIntent().getIntExtra("epPos", -1));

        assertTrue(App.until(() -> App.screen() instanceof MoviesVivaDramaDetailActivity, 15000));
        assertEquals(2, player.episodePos); // Deep Sea (1) played after Reefs (0)
        assertEquals("Ocean Lives", player.channelName);
    }
}
