package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.PacedAudioTrack;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The VOD player chosen in the settings plays an episode of Ocean Lives from the stand-in
 * and, at its end, the next one (Season 1: Reefs, Deep Sea); an episode left past its first
 * minute is offered again from there (Season 2: Ice, three minutes long).
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlaybackTest {

    @After
    public void tearDown() {
        // reset also drops what the players posted, so a late next episode does not open in the
        // next test.
        App.reset();
    }

    @Test
    public void thePlayerChosenInTheSettingsPlaysTheEpisodeThenTheNextAndClosesAfterTheLast() {
        MoviesTest.start();
        MoviesTest.setting(10); // VOD player: ExoPlayer
        SeriesTest.openSeries();
        App.clickItem(R.id.vod_chan_list, 0);
        // Position 0 of Season 1 is Reefs, so Deep Sea is the only episode to follow.
        ExoMoviesPlayerActivity player = (ExoMoviesPlayerActivity) SeriesTest.playSeasonOne(0, Arrays.asList("Reefs", "Deep Sea"));
        assertEquals(StandIn.url() + "/media/tone.wav", player.getIntent().getStringExtra("url"));
        assertEquals(0, player.getIntent().getIntExtra("epPos", -1));

        // The player closes after the last episode, and the detail screen below is current again;
        // 15 s of device time covers both episodes.
        assertTrue(App.until(() -> App.screen() instanceof MoviesVivaDramaDetailActivity, 15000));
        // The position ends one past the last index played.
        assertEquals(2, player.episodePos); // Deep Sea (1) played after Reefs (0)
        assertEquals("Ocean Lives", player.channelName);
    }

    /**
     * The audio plays at the pace of the device clock (PacedAudioTrack); seven fast-forward keys
     * take the episode 70 s on, past its first minute, and it is left there. Opened again, the
     * episode is offered from that point.
     */
    @Test
    @Config(shadows = PacedAudioTrack.class)
    public void anEpisodeLeftPastTheFirstMinuteIsOfferedToResumeThereWhenOpenedAgain() {
        MoviesTest.start();
        SeriesTest.openSeries();
        App.clickItem(R.id.vod_chan_list, 0);
        // Both seasons must be listed before Season 2 is picked, or the click lands on a list
        // still being filled.
        assertTrue(App.until(() -> SeriesTest.episodes().size() == 2, 5000));
        App.clickItem(R.id.episodes_gridview, 1); // Season 2
        IjkVideoPlayerActivity first = playIce();
        assertTrue(App.until(() -> first.videoView.isPlaying(), 5000));
        // Seven keys of 10 s each give 70 s, past the first minute after which the position is
        // kept.
        for (int i = 0; i < 7; i++) {
            App.key(Constants.fastForward);
        }
        // PacedAudioTrack keeps playback at the device clock's pace, so the 70 s position is
        // reached only through the seeks and within 3 s of device time.
        assertTrue(App.until(() -> first.videoView.getCurrentPosition() >= 70000, 3000));
        int left = first.videoView.getCurrentPosition(); // the looper does not run again before the player is left
        App.key(KeyEvent.KEYCODE_BACK); // hides the controls where they show, else leaves
        // A second back only where the first one only hid the controls.
        if (App.screen() == first) {
            App.key(KeyEvent.KEYCODE_BACK);
        }

        IjkVideoPlayerActivity again = playIce();
        assertTrue(App.until(() -> App.showing(R.id.dialog_resume) != null, 5000));
        App.click(R.id.dialog_resume);
        // App.click runs follow() but never the looper, so no playback time passes between the
        // resume and this read.
        assertEquals(left, again.videoView.getCurrentPosition());
    }

    /** Left for a moment, the ExoPlayer chosen in the settings plays the episode on, and its play key pauses it. */
    @Test
    public void anEpisodeLeftForAMomentPlaysOnWhenReturnedTo() {
        MoviesTest.start();
        MoviesTest.setting(10); // VOD player: ExoPlayer
        SeriesTest.openSeries();
        App.clickItem(R.id.vod_chan_list, 0);
        assertTrue(App.until(() -> SeriesTest.episodes().size() == 2, 5000));
        App.clickItem(R.id.episodes_gridview, 1); // Season 2
        // Season 2 holds Ice alone. Waiting for that list makes the click below hit Ice and not a
        // Season 1 row still showing.
        assertTrue(App.until(() -> SeriesTest.episodes().equals(Arrays.asList("Ice")), 5000));
        App.clickItem(R.id.episodes_gridview, 0);
        assertTrue(App.until(() -> App.screen() instanceof ExoMoviesPlayerActivity, 5000));
        ExoMoviesPlayerActivity player = (ExoMoviesPlayerActivity) App.screen();

        App.leaveAndReturn();
        // The player field is read again on each check, as it can be null until the player is set
        // up again after the return.
        assertTrue(App.until(() -> App.field(player, "mExoPlayer") != null && ((SimpleExoPlayer) App.field(player, "mExoPlayer")).getPlayWhenReady(), 5000));
        App.key(Constants.playPause);
        // App.key runs follow() only and not the looper, so the pause is seen at once.
        assertFalse(((SimpleExoPlayer) App.field(player, "mExoPlayer")).getPlayWhenReady());
    }

    /**
     * Waits for Season 2 to list only Ice, opens it, and returns its player; either wait failing
     * fails the test.
     */
    private static IjkVideoPlayerActivity playIce() {
        assertTrue(App.until(() -> SeriesTest.episodes().equals(Arrays.asList("Ice")), 5000));
        App.clickItem(R.id.episodes_gridview, 0);
        assertTrue(App.until(() -> App.screen() instanceof IjkVideoPlayerActivity, 5000));
        return (IjkVideoPlayerActivity) App.screen();
    }
}
