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

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The tablet hub's Live TV tile, with the first-run live player (Ijk). */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Either show may be current or next at a given moment, so the info bar checks test
     * membership, not a fixed title.
     */
    static final List<String> SPORTS_SHOWS = Arrays.asList("Match Day", "Highlights", "Studio Talk");

    @After
    public void tearDown() {
        // App state is shared across tests; resetting it lets the next App.start begin from a
        // fresh install.
        App.reset();
    }

    @Test
    public void browsePlayZapAndTuneByNumber() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(R.id.layout_tv);
        // The channel list fills after the portal replies, so wait for all seven channels of All
        // before checking the genres.
        assertTrue(App.until(() -> App.screen() instanceof IjkGridTvPlayerActivity && App.items(R.id.chan_list, R.id.chan_name).size() == 7, 5000));
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "Sports", "For adults"), App.items(R.id.cat_list, R.id.cat_name));

        // Index 3 is Sports in the genre list checked above.
        App.select(R.id.cat_list, 3);
        assertTrue(App.until(() -> App.items(R.id.chan_list, R.id.chan_name).equals(Arrays.asList("5  Stadium One", "6  Track and Field")), 3000));
        App.clickItem(R.id.chan_list, 0);
        IjkVideoView video = (IjkVideoView) App.view(R.id.video_window);
        assertTrue(App.until(video::isPlaying, 10000));
        // The player is given the portal's media URL, not the channel's own command.
        assertEquals(StandIn.url() + "/media/tone.wav", App.field(video, "player.uri").toString());
        assertEquals("Stadium One", App.text(R.id.viewing_channel_text));

        App.clickItem(R.id.chan_list, 0); // the playing channel again: fullscreen, with the info bar
        assertEquals("5. Stadium One", App.text(R.id.channel_full_name));
        assertTrue(App.until(() -> SPORTS_SHOWS.contains(App.text(R.id.channel_full_program)), 2000));
        assertTrue(SPORTS_SHOWS.contains(App.text(R.id.channel_next_full_program)));

        App.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("6. Track and Field", App.text(R.id.channel_full_name));
        // Lets a second of app time pass between the two zaps.
        App.run(1000);
        App.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("5. Stadium One", App.text(R.id.channel_full_name));
        // A digit key first shows the number typed; the channel changes only later, hence the wait
        // of up to 4000 ms.
        App.key(KeyEvent.KEYCODE_2);
        assertEquals("2", App.text(R.id.channel_numberview));
        assertTrue(App.until(() -> App.text(R.id.channel_full_name).equals("2. World Report"), 4000));
        // The player field can be null while the new channel is being set up, so it is checked
        // before isPlaying.
        assertTrue(App.until(() -> App.field(video, "player") != null && video.isPlaying(), 10000));
    }
}
