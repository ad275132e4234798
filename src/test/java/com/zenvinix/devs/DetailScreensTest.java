package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.ChannelEpgListings;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.support.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The screens a list opens, against the stand-in portal: a movie in parts (Tide Line, three parts)
 * and the catch-up listing of a channel with a three-day archive (City News, 101).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailScreensTest {

    @Test
    public void aMovieInPartsTunesTheChosenPartAndHandsThePlayerTheParts() throws Exception {
        // Connects with the viewer's MAC, then uses the session's mac, host and auth for the
        // portal calls.
        StalkerProtocolTest.connect(StalkerProtocolTest.VIEWER_MAC, null, null);
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost(), auth = StalkerThread.getAuth();
        StalkerProtocol.getVodCategory(mac, host, auth);
        VodCategory drama = VodCategory.lookupCategory("Drama|MOVIES");
        // Only movies that come in parts are put into ChannelManager, because the screen reads its
        // movie from there.
        for (VodChannel ch : StalkerProtocol.getMoviesOfCat(mac, host, auth, drama, 0, 1))
            if (!ch.getSeries().isEmpty())
                ChannelManager.setVodChannel(ch);
        ChannelManager.setVodCat(drama);

        MoviesDramaDetailActivity screen = Robolectric.buildActivity(MoviesDramaDetailActivity.class).setup().get();
        GridView parts = screen.findViewById(R.id.episodes_gridview);
        assertEquals(3, parts.getAdapter().getCount());
        // Position 1 is the second part, so the URL gets ?series=2, the name gets _2 and epPos is
        // 1.
        parts.performItemClick(null, 1, 1);

        Intent player = started(screen);
        assertEquals(ExoVodPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(StandIn.url() + "/media/tone.wav?series=2", player.getStringExtra("url"));
        assertEquals(Arrays.asList("1", "2", "3"), player.getStringArrayListExtra("series"));
        assertEquals(1, player.getIntExtra("epPos", -1));
        assertEquals("Tide Line_2", player.getStringExtra("name"));
    }

    @Test
    public void catchUpListsTheEndedProgrammesOfTheArchiveAndPlaysARecording() throws Exception {
        StalkerProtocolTest.connect(StalkerProtocolTest.VIEWER_MAC, null, null);
        Constants.Username = "viewer";
        Constants.Password = "viewer-pass";
        // Every listing of channel 101, to compare against the smaller set the screen shows.
        int all = StalkerProtocol.getEpgListings(StalkerThread.getHost(), "viewer", "viewer-pass", "101").size();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EpgListingsActivity.class)
                .putExtra("chid", "101").putExtra("duration", 3 * 24);

        EpgListingsActivity screen = Robolectric.buildActivity(EpgListingsActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.epg_listings_list);
        // Up to 500 rounds of 20 ms, about 10 s, for the listings to load.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++)
            idle();
        int shown = list.getAdapter().getCount();
        // Some listings are left out, but not all of them.
        assertTrue(shown > 0 && shown < all);
        long now = System.currentTimeMillis();
        // Each programme shown starts within the last 72 h (72 × 3,600,000 ms = 259,200,000 ms)
        // and has already ended.
        for (ChannelEpgListings p : ChannelManager.epgListings)
            assertTrue(EpgListingsActivity.time(p.getStartTime()) >= now - 72 * 3600000L
                    && EpgListingsActivity.time(p.getEndTime()) <= now);

        ChannelEpgListings last = ChannelManager.epgListings.get(shown - 1);
        list.performItemClick(null, shown - 1, shown - 1);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(IjkVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(last.getTitle(), player.getStringExtra("orgName"));
        // The recording URL must answer with HTTP 200.
        HttpURLConnection recording = (HttpURLConnection) new URL(player.getStringExtra("url")).openConnection();
        assertEquals(200, recording.getResponseCode());
        recording.disconnect();
    }

    /** The activity the screen starts once its background work is done (up to 10 s). */
    static Intent started(Activity screen) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s.
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    static void idle() throws Exception {
        // The sleep lets background threads post their results; idle() then runs what they posted
        // on the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
