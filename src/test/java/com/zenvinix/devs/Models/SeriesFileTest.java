package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class SeriesFileTest {

    @Test
    public void seasonGivesItsCommandAndEpisodes() throws Exception {
        // cmd is kept verbatim, and numeric series entries come back as strings.
        SeriesFile season = SeriesFile.fromJSON(new JSONObject("{id:'3:1',name:'Season 1',cmd:'eyJ0eXBlIjoic2VyaWVzIn0=',series:[1,2]}"));
        assertEquals("Season 1", season.getName());
        assertEquals("eyJ0eXBlIjoic2VyaWVzIn0=", season.cmd);
        assertEquals(Arrays.asList("1", "2"), season.series);
        // A season without cmd gives null.
        assertNull(SeriesFile.fromJSON(new JSONObject("{name:'No cmd'}")));
    }
}
