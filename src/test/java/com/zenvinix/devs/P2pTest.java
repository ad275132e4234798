package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** J19: with the info URL's p2p flag "yes", the tablet's Ijk live player plays through P2pEngine. */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void liveChannelPlaysThroughTheP2pEngine() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        assertTrue(App.until(() -> Constants.isP2pEnabled.equals("yes"), 5000));
        App.click(R.id.layout_tv);
        assertTrue(App.screen() instanceof IjkGridTvPlayerActivity);
        assertTrue(App.until(() -> ((AdapterView<?>) App.view(R.id.chan_list)).getCount() > 0, 10000));
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> ((IjkVideoView) App.view(R.id.video_window)).isPlaying(), 10000));
        assertEquals("City News", App.text(R.id.viewing_channel_text));
    }
}
