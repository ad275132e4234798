package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.Config.Constants;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Movies and shows of vod / series get_ordered_list, their categories and registries. */
public class VodChannelTest {

    /**
     * Category 7, a relative screenshot path, three series entries and has_files 0.
     */
    static final String MOVIE = "{id:'31',name:'Big Film',description:'About it',cmd:'/media/31.mpg',category_id:'7',"
            + "time:'120',year:'2019',director:'D',actors:'A, B',rating_imdb:'7.1',rating_mpaa:'PG',age:'13',"
            + "censored:0,has_files:0,series:[1,2,3],added:'2020-03-15 10:00:00',screenshot_uri:'/stalker_portal/screenshots/31.jpg'}";

    @Before
    public void setUp() throws Exception {
        // All four VOD and series registries are static; only Action|MOVIES (id 7) is registered.
        VodCategory.clear();
        VodChannel.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();
        VodCategory.fromJSON(new JSONObject("{id:'7',title:'Action|MOVIES'}"));
    }

    @After
    public void tearDown() {
        // vodLogoDomainUrl is static; emptied so later tests use the portal host.
        Constants.vodLogoDomainUrl = "";
    }

    @Test
    public void movieKeepsItsDetailsEpisodesAndCategoryTitle() throws Exception {
        // The third argument is the port text with its leading colon.
        VodChannel ch = VodChannel.fromJSON(new JSONObject(MOVIE), "portal.test", ":88");

        assertEquals(31, ch.channelId());
        assertEquals("31", ch.channelNumber());
        assertEquals("Big Film", ch.channelName());
        assertEquals("/media/31.mpg", ch.streamUrl());
        // The category title keeps the "|MOVIES" part as sent.
        assertSame(VodCategory.lookupCategory("Action|MOVIES"), VodCategory.lookupCategory(ch.channelCategory()));
        assertEquals("120", ch.getTime());
        assertEquals("A, B", ch.getActors());
        assertEquals("13", ch.getAge());
        assertEquals(Arrays.asList("1", "2", "3"), ch.getSeries());
        assertEquals("2020-03-15 10:00:00", ch.getPubDate());
        assertEquals(0, ch.getHasFiles());
        assertFalse(ch.isCensored());
        // A relative cmd uses the custom protocol; an http URL does not, as the next test checks.
        assertTrue(ch.useCustomProtocol());
        assertTrue(ch.logoUrl().endsWith("://portal.test:88/stalker_portal/screenshots/31.jpg"));
        assertSame(ch, VodChannel.vodChannelMap.get("31"));
        // The movie is registered in vodChannelMap but not added to its category's list.
        assertTrue(VodCategory.lookupCategory("Action|MOVIES").getVodChannels().isEmpty());
    }

    @Test
    public void missingDetailsGiveEmptyTextAndNoDate() throws Exception {
        VodChannel ch = VodChannel.fromJSON(new JSONObject(
                "{id:'32',name:'Bare',cmd:'http://media.test/32.mp4',category_id:'99',censored:'1',has_files:2}"), "h", "");

        assertEquals("", ch.getTime());
        // A missing added date reads "null", not empty text.
        assertEquals("null", ch.getPubDate());
        // Unknown category 99 falls back to All.
        assertEquals("All", ch.channelCategory());
        assertTrue(ch.getSeries().isEmpty());
        assertEquals(2, ch.getHasFiles());
        assertTrue(ch.isCensored());
        assertFalse(ch.useCustomProtocol());
        // Without screenshot_uri there is no logo URL.
        assertEquals("", ch.logoUrl());
    }

    @Test
    public void vodLogoDomainServesRelativePosters() throws Exception {
        Constants.vodLogoDomainUrl = "http://img.test";
        VodChannel ch = VodChannel.fromJSON(new JSONObject(MOVIE), "portal.test", "");
        assertEquals("http://img.test/stalker_portal/screenshots/31.jpg", ch.logoUrl());
    }

    @Test
    public void clearingVodLeavesLiveRegistriesAlone() throws Exception {
        Channel live = Channel.fromData(1, "http://x", "All", "*", "Live", "1");
        VodChannel.fromJSON(new JSONObject(MOVIE), "h", "");
        VodChannel.clear();
        VodCategory.clear();
        assertTrue(VodChannel.vodChannelMap.isEmpty());
        assertNull(VodCategory.lookupCategory("Action|MOVIES"));
        assertSame(live, Channel.lookupChannelByNumber("1"));
        // setUp clears only VOD and series registries, so the live channel is cleared here.
        Channel.clear();
    }

    @Test
    public void showsUseTheSeriesCategories() throws Exception {
        SeriesCateogory drama = SeriesCateogory.fromJSON(new JSONObject("{id:'3',title:'Drama|SERIES',censored:1}"));
        SeriesCateogory.fromJSON(new JSONObject("{id:'*',title:'All'}"));
        // The same movie, with category id 3 in place of 7.
        SeriesChannel show = SeriesChannel.fromJSON(new JSONObject(MOVIE.replace("'7'", "'3'")), "h", "");

        assertSame(drama, SeriesCateogory.lookupCategory(show.channelCategory()));
        assertEquals(1, drama.getCensored());
        assertEquals("All", SeriesCateogory.lookupCategoryByNumber("*").getTitle());
        assertSame(show, SeriesChannel.seriesChannelMap.get("31"));
        // A show goes only into the series registries; id 3 is unknown to VodCategory.
        assertNull(VodChannel.vodChannelMap.get("31"));
        assertNull(VodCategory.lookupCategoryByNumber("3"));
    }
}
