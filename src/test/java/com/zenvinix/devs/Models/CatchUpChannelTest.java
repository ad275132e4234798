package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvinix.devs.ChannelManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class CatchUpChannelTest {

    @Test
    public void streamsFillTheCatchUpCategoriesOnce() throws Exception {
        // catchUpCategories is static, so entries from an earlier test would change the list.
        ChannelManager.catchUpCategories.clear();
        CatchUpChannel ch = CatchUpChannel.fromJSON(new JSONObject(
                "{name:'News 24',stream_id:501,stream_icon:null,tv_archive:1,tv_archive_duration:'3'}"), "News");
        // A second News stream must not add News again; the list stays All, News, Kids.
        CatchUpChannel.fromJSON(new JSONObject("{name:'Sky',stream_id:'502',stream_icon:'http://i/s.png',tv_archive_duration:'7'}"), "News");
        CatchUpChannel.fromJSON(new JSONObject("{name:'Kids',stream_id:'503',tv_archive_duration:'1'}"), "Kids");

        assertEquals("501", ch.getStreamId());
        assertEquals("", ch.getStreamIcon());
        // The archive duration is in days, as text: "3" days times 24 gives 72 hours.
        assertEquals(72, Integer.parseInt(ch.getArchiveDuration()) * 24);
        assertEquals(Arrays.asList("All", "News", "Kids"), ChannelManager.getCatchUpCategoriesString());
        // An entry with no stream_id gives null.
        assertNull(CatchUpChannel.fromJSON(new JSONObject("{name:'No id',tv_archive_duration:'1'}"), "Kids"));
    }
}
