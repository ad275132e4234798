package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class VodFileTest {

    @Test
    public void entryKeepsItsIdsFlagsAndParent() throws Exception {
        // The first argument is prefixed to the name: "S1 " and "Episode 2" give "S1 Episode 2".
        VodFile season = VodFile.fromJSON("", new JSONObject("{id:'5',name:'Season 1',is_season:true}"), null);
        // is_episode as the text 'true' still reads as true.
        VodFile ep = VodFile.fromJSON("S1 ", new JSONObject(
                "{id:'9',name:'Episode 2',season_id:'5',series_number:'2',is_episode:'true',cmd:'/media/file_9.mpg'}"), season);

        assertTrue(season.is_season);
        assertTrue(ep.is_episode);
        assertEquals("S1 Episode 2", ep.name);
        assertEquals("5", ep.season_id);
        assertEquals("2", ep.series_number);
        // The parent passed in is kept as is.
        assertSame(season, ep.parent);
    }

    @Test
    public void entryWithAnUnreadableFlagIsDropped() throws Exception {
        // One flag that is not a boolean drops the whole entry, not just the flag.
        assertNull(VodFile.fromJSON("", new JSONObject("{id:'9',is_file:'yes'}"), null));
    }
}
