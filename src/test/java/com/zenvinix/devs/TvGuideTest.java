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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The TV guide of a live channel, and a recording of yesterday from its archive, played to its end. */
@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {

    /**
     * Any programme in City News' guide is one of these.
     */
    static final List<String> NEWS_SHOWS = Arrays.asList("Morning Bulletin", "Newsroom", "Interview", "Evening News");

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void menuOpensTheGuideWhoseArchivedProgrammePlays() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(R.id.layout_tv);
        // Seven channels in the All list.
        assertTrue(App.until(() -> App.items(R.id.chan_list, R.id.chan_name).size() == 7, 5000));
        // City News is the channel whose archive the guide can play.
        App.select(R.id.chan_list, 0); // City News keeps 3 days
        App.key(KeyEvent.KEYCODE_MENU);
        assertTrue(App.until(() -> App.screen() instanceof TvGuideActivity && !programmes().isEmpty(), 5000));
        List<String> days = App.items(R.id.day_list, R.id.day_sql_date);
        // Fifteen days, today at place 7: seven before it and seven after.
        assertEquals(15, days.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), days.get(7));
        assertTrue(NEWS_SHOWS.containsAll(programmes()));

        // Place 6 is yesterday, which is in the archive.
        App.clickItem(R.id.day_list, 6);
        assertTrue(App.until(() -> !programmes().isEmpty(), 3000));
        assertTrue(NEWS_SHOWS.containsAll(programmes()));
        App.clickItem(R.id.catchup_program_list, 0);
        assertTrue(App.until(() -> App.screen() instanceof IjkVideoPlayerActivity, 3000));
        String url = App.screen().getIntent().getStringExtra("url");
        // An archive link is the stream URL with a start parameter.
        assertTrue(url, url.startsWith(StandIn.url() + "/media/tone.wav?start="));
        // The player closes when the recording ends, which takes under ten seconds.
        assertTrue(App.until(() -> App.screen() instanceof TvGuideActivity, 10000)); // played to its end
    }

    private static List<String> programmes() {
        return App.items(R.id.catchup_program_list, R.id.prog_name);
    }
}
