package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.Config.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Live genres and channels of itv get_genres / get_ordered_list, and their registries. */
public class ChannelTest {

    /**
     * The id also serves as number, name "Ch <id>" and logo "<id>.png"; extra is appended as is,
     * so it must begin with a comma.
     */
    static JSONObject channel(String id, String genre, String extra) throws Exception {
        return new JSONObject("{id:'" + id + "',cmd:'ffmpeg http://localhost/ch/" + id + "',tv_genre_id:'" + genre
                + "',name:'Ch " + id + "',use_http_tmp_link:'0',censored:'0',logo:'" + id + ".png',number:'" + id
                + "',archive:'1',tv_archive_duration:'3',cur_playing:'No channel info'" + extra + "}");
    }

    @Before
    public void setUp() throws Exception {
        // The registries are static; each test starts with only All (*), News (4) and For adults
        // (9, censored).
        Category.clear();
        Channel.clear();
        Category.fromJSON(new JSONObject("{id:'*',title:'All'}"));
        Category.fromJSON(new JSONObject("{id:'4',title:'News',alias:'news',censored:0}"));
        Category.fromJSON(new JSONObject("{id:'9',title:'For adults',censored:1}"));
    }

    @After
    public void tearDown() {
        // logoDomainUrl is static; emptied so later tests build logos from the portal host.
        Constants.logoDomainUrl = "";
    }

    @Test
    public void genresAreRegisteredByTitleAndIdWithDefaults() throws Exception {
        Category all = Category.lookupCategoryByNumber("*");
        assertSame(all, Category.lookupCategory("All"));
        // With no alias the title is used, and censored defaults to 0.
        assertEquals("All", all.getAlias());
        assertEquals(0, all.getCensored());
        assertEquals(1, Category.lookupCategory("For adults").getCensored());
        // A genre with no title gives null and is not registered under its id.
        assertNull(Category.fromJSON(new JSONObject("{id:'5'}")));
        assertNull(Category.lookupCategoryByNumber("5"));
    }

    @Test
    public void channelJoinsItsGenreAndIsRegistered() throws Exception {
        // The fourth argument is the type; here a genre id.
        Channel ch = Channel.fromJSON(channel("12", "4", ",cmds:[{id:120}]"), "portal.test", ":8080", "4");

        assertEquals("News", ch.channelCategory());
        assertTrue(Category.lookupCategory("News").getChannels().contains(ch));
        assertSame(ch, Channel.lookupChannelByNumber("12"));
        assertSame(ch, Channel.lookupChannel("Ch 12"));
        assertTrue(ch.useTmpLink());
        assertEquals(120, ch.getChannelLinkId());
        assertEquals(3, ch.getArchiveDuration());
        // The "No channel info" placeholder becomes empty text.
        assertEquals("", ch.getCurPlaying());
        // The logo is the portal host, the port text as given, then /misc/logos/320/ and the logo
        // name; the scheme is not checked.
        assertTrue(ch.logoUrl().endsWith("://portal.test:8080/misc/logos/320/12.png"));
    }

    @Test
    public void typeDecidesTheCategoryAndFavouritesStayOutOfIt() throws Exception {
        // Type ALL files the channel under All; FAV keeps its genre's name but leaves the genre's
        // list alone; an unknown genre id falls back to All.
        Channel inAll = Channel.fromJSON(channel("1", "4", ""), "portal.test", "", "ALL");
        Channel fav = Channel.fromJSON(channel("2", "4", ""), "portal.test", "", "FAV");
        Channel unknown = Channel.fromJSON(channel("3", "77", ""), "portal.test", "", "77");

        assertEquals("All", inAll.channelCategory());
        assertTrue(Category.lookupCategory("All").getChannels().contains(inAll));
        assertEquals("News", fav.channelCategory());
        assertFalse(Category.lookupCategory("News").getChannels().contains(fav));
        assertEquals("All", unknown.channelCategory());
    }

    @Test
    public void adultGenreOrLockCensorsAChannel() throws Exception {
        // Genre 9 is censored; lock '1' censors a channel of any genre.
        assertTrue(Channel.fromJSON(channel("5", "9", ""), "h", "", "9").isCensored());
        assertTrue(Channel.fromJSON(channel("6", "4", ",lock:'1'"), "h", "", "4").isCensored());
        assertFalse(Channel.fromJSON(channel("7", "4", ",lock:'0'"), "h", "", "4").isCensored());
    }

    @Test
    public void logoDomainReplacesThePortalForRelativeLogos() throws Exception {
        Constants.logoDomainUrl = "http://logos.test";
        Channel ch = Channel.fromJSON(channel("8", "4", ""), "portal.test", "", "4");
        // The logo domain takes the place of scheme, host and port: 320 for the logo, 240 for the
        // poster.
        assertEquals("http://logos.test/misc/logos/320/8.png", ch.logoUrl());
        assertEquals("http://logos.test/misc/logos/240/8.png", ch.posterUrl());
    }

    @Test
    public void allChannelsGoOnlyIntoTheNumberIndex() throws Exception {
        // Channels from the full list go only into chAllNumberMap, not the number lookup or a
        // genre.
        Channel ch = Channel.fromAllJSON(channel("15", "4", ""), "portal.test", "");
        assertSame(ch, Channel.chAllNumberMap.get("15"));
        assertNull(Channel.lookupChannelByNumber("15"));
        assertFalse(Category.lookupCategory("News").getChannels().contains(ch));
    }
}
