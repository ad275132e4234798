package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.SeriesCateogory;
import com.zenvinix.devs.Models.SeriesChannel;
import com.zenvinix.devs.Models.SeriesFile;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.support.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * The portal client against the stand-in portal, behind its account rules: the data file knows
 * the MAC of a current account (viewer) and of an ended one (lapsed), and the login of both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StalkerProtocolTest {

    static final String VIEWER_MAC = "00:1A:79:5E:11:01";
    static final String LAPSED_MAC = "00:1A:79:5E:11:02";
    static final String UNKNOWN_MAC = "00:1A:79:5E:11:99";

    Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Categories, channels, the last error and the status are static, so they would otherwise
        // carry over from the previous test.
        Category.clear();
        Channel.clear();
        StalkerProtocol.setLastError(0);
        // -1 is no status, so a value read later was set by this test's connect.
        Constants.stalkerProtocolStatus = -1;
    }

    /** Connects as MainMacroTilesActivity does: a Server for the portal URL and the device MAC, run by StalkerThread. */
    static Server connect(String mac, String login, String password) {
        Server server = new Server(1, StandIn.portalUrl(), StandIn.portalUrl(), mac);
        // Drops any login kept on the server, so only the given credentials are used.
        server.clearCredential();
        if (login != null) {
            server.setCredential(login, password);
            server.useCredential(true);
        }
        server.setActive(true);
        StalkerThread.setServer(server);
        // No token, so the thread has to get a fresh one.
        StalkerThread.setAuth(null);
        final boolean[] ended = {false};
        // run() is called directly rather than start(), so the connect finishes on the test thread
        // before the asserts.
        new StalkerThread(RuntimeEnvironment.getApplication(), new StalkerThreadListener() {
            public void setConnecting(boolean on) {
                // The last call, setConnecting(false), marks the connect as ended.
                ended[0] = !on;
            }
        }).run();
        assertTrue(ended[0]);
        return server;
    }

    static String mac() {
        return StalkerThread.getMac();
    }

    static String host() {
        return StalkerThread.getHost();
    }

    static String auth() {
        return StalkerThread.getAuth();
    }

    @Test
    public void connectGivesAKnownMacItsProfileAndParentPassword() {
        connect(VIEWER_MAC, null, null);

        assertEquals("/stalker_portal/", StalkerProtocol.getPortalDir(host()));
        assertNotNull(auth());
        assertEquals(0, StalkerProtocol.getLastError());
        // Status 0 is a logged-in profile; 2 below means a login is needed, and 1 means the
        // account is blocked.
        assertEquals(0, Constants.stalkerProtocolStatus);
        assertEquals("0000", StalkerProtocol.getParentPassword());
    }

    @Test
    public void connectAsksAnUnknownMacToLogIn() {
        connect(UNKNOWN_MAC, null, null);

        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(2, Constants.stalkerProtocolStatus);
        // With no login the portal refuses data: an empty list and error 403.
        assertTrue(StalkerProtocol.getGenres(mac(), host(), auth()).isEmpty());
        assertEquals(403, StalkerProtocol.getLastError());
    }

    @Test
    public void connectFindsAnEndedAccountBlocked() {
        connect(LAPSED_MAC, null, null);

        assertEquals(1, Constants.stalkerProtocolStatus);
        assertEquals(1, StalkerProtocol.getLastError());
        // Its login does not get past the end date either.
        connect(UNKNOWN_MAC, "lapsed", "lapsed-pass");
        assertEquals(1, Constants.stalkerProtocolStatus);
    }

    @Test
    public void doAuthTakesOnlyTheRightPassword() {
        connect(UNKNOWN_MAC, null, null);

        assertFalse(StalkerProtocol.doAuth(mac(), host(), auth(), "viewer", "wrong"));
        // A wrong password leaves the profile asking for a login (2) and is not kept on the
        // server.
        assertEquals(2, StalkerProtocol.getProfiles(mac(), host(), auth(), context));
        assertEquals("false", StalkerProtocol.getUserAuthPlease(mac(), host(), auth(), "viewer", "wrong", context));
        assertFalse(StalkerThread.getActiveServer().isCredetialUsed());

        // The right password is kept on the server and the profile becomes usable (0).
        assertEquals("true", StalkerProtocol.getUserAuthPlease(mac(), host(), auth(), "viewer", "viewer-pass", context));
        assertEquals(0, StalkerProtocol.getProfiles(mac(), host(), auth(), context));
        assertEquals(0, Constants.stalkerProtocolStatus);
        // The server keeps the login, so a reconnect (a new token) logs in again by itself.
        assertTrue(StalkerThread.getActiveServer().isCredetialUsed());
        String first = auth();
        StalkerThread.setAuth(null);
        // A null listener is accepted here.
        new StalkerThread(context, null).run();
        // The reconnect got a new token and still ended logged in.
        assertFalse(first.equals(auth()));
        assertEquals(0, Constants.stalkerProtocolStatus);
    }

    @Test
    public void genresAndTheChannelsOfACategoryPageByPage() {
        connect(VIEWER_MAC, null, null);

        Vector<Category> genres = StalkerProtocol.getGenres(mac(), host(), auth());
        // "*" is the All genre, always first.
        assertEquals("*", genres.get(0).getId());
        Category news = Category.lookupCategory("News");
        assertNotNull(news);

        // News has four channels at three a page: three on the first page and one on the second.
        Vector<Channel> first = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), news, 0, 1);
        assertEquals(3, first.size());
        assertEquals(4, news.getTotalItems());
        assertEquals(3, news.getMaxPageItems());
        assertEquals("City News", first.get(0).channelName());
        assertTrue(first.get(0).useTmpLink());

        Vector<Channel> second = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), news, 1, 2);
        assertEquals(1, second.size());
        assertEquals("Business Desk", second.get(0).channelName());
        // The category keeps the channels of every page fetched so far: 3 + 1 = 4.
        assertEquals(4, news.getChannels().size());
        assertEquals("1", Channel.lookupChannel("City News").channelNumber());

        // All has seven channels, three a page, so the third page holds only the seventh.
        Vector<Channel> all = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(), genres.get(0), 2, 3);
        assertEquals(1, all.size());
        assertEquals("All", all.get(0).channelCategory());
        // Channels of the adult genre come censored.
        assertTrue(all.get(0).isCensored());
    }

    @Test
    public void createLinkGivesAPlayableStreamAndAStaleTokenGets403() throws Exception {
        connect(VIEWER_MAC, null, null);
        Channel ch = StalkerProtocol.getChannelsOfCat(mac(), host(), auth(),
                StalkerProtocol.getGenres(mac(), host(), auth()).get(0), 0, 1).get(0);

        // The command is the stream URL after its first space; with no space, indexOf gives -1 and
        // the whole URL is kept.
        String cmd = ch.streamUrl().substring(ch.streamUrl().indexOf(' ') + 1);
        String url = StalkerProtocol.createTmpUrl(mac(), host(), auth(), cmd);
        assertEquals(StandIn.url() + "/media/tone.wav", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        // A WAV file starts with the four ASCII bytes "RIFF", which shows the link serves the tone
        // file itself.
        byte[] riff = new byte[4];
        assertEquals(4, in.read(riff));
        in.close();
        assertEquals("RIFF", new String(riff, "US-ASCII"));

        // A token the portal never issued gets an empty link and error 403.
        assertEquals("", StalkerProtocol.createTmpUrl(mac(), host(), "0123456789ABCDEF", cmd));
        assertEquals(403, StalkerProtocol.getLastError());
    }

    @Test
    public void shortEpgStartsWithWhatIsOnNow() {
        connect(VIEWER_MAC, null, null);

        ChannelEPG epg = StalkerProtocol.getShortEpg(mac(), host(), auth(), "101");
        assertNotNull(epg);
        assertFalse(epg.getPrograms().isEmpty());
        ChannelEPG.Program now = epg.programs.get(0);
        // Times come in 24-hour HH:MM form.
        assertTrue(now.t_time_24.matches("\\d\\d:\\d\\d"));
        assertTrue(now.duration > 0);
        assertEquals(0, now.mark_archive);

        // An unknown channel gives an empty guide; a stale token gives null.
        assertTrue(StalkerProtocol.getShortEpg(mac(), host(), auth(), "999").getPrograms().isEmpty());
        assertNull(StalkerProtocol.getShortEpg(mac(), host(), "stale", "101"));
    }

    @Test
    public void vodCategoriesMoviesAndSearch() {
        connect(VIEWER_MAC, null, null);

        Vector<VodCategory> cats = StalkerProtocol.getVodCategory(mac(), host(), auth());
        // Four categories, All ("*") first.
        assertEquals(4, cats.size());
        assertEquals("*", cats.get(0).getId());
        VodCategory action = VodCategory.lookupCategory("Action|MOVIES");

        Vector<VodChannel> movies = StalkerProtocol.getMoviesOfCat(mac(), host(), auth(), action, 0, 1);
        assertEquals(2, movies.size());
        // Three movies in the category, two on the first page, and only that page is kept in the
        // category.
        assertEquals(3, action.getTotalItems());
        assertEquals(2, action.getVodChannels().size());
        assertEquals("Night Train", movies.get(0).channelName());
        assertEquals("Action|MOVIES", movies.get(0).channelCategory());
        assertEquals(StandIn.url() + "/media/tone.wav", StalkerProtocol.createVodTmpUrl(mac(), host(), auth(),
                "/media/" + movies.get(0).channelNumber() + ".mpg", movies.get(0).getSelectedSerie(), ""));

        // A search category carries All's ids with the search flag set.
        VodCategory search = new VodCategory();
        search.setIds(cats.get(0).getId(), cats.get(0).getTitle(), cats.get(0).getAlias());
        search.setSearch(true);
        // The query is passed already URL-encoded, with %20 for the space.
        Vector<VodChannel> found = StalkerProtocol.searchVod(mac(), host(), auth(), search, 1, "quiet%20harbour");
        assertEquals(1, found.size());
        assertEquals("Quiet Harbour", found.get(0).channelName());
        assertEquals(1, search.getTotalItems());
        // Search results are returned but not added to the category's list.
        assertTrue(search.getVodChannels().isEmpty());
    }

    @Test
    public void seriesFilesGiveEachSeasonItsEpisodes() {
        connect(VIEWER_MAC, null, null);

        StalkerProtocol.getTvSeriesCategory(mac(), host(), auth());
        SeriesCateogory crime = SeriesCateogory.lookupCategory("Crime");
        Vector<SeriesChannel> shows = StalkerProtocol.getSeriesOfCat(mac(), host(), auth(), crime, 0, 1);
        assertEquals(2, shows.size());
        // getSeriesOfCat has filled the map, keyed by the show's id.
        SeriesChannel dock = SeriesChannel.seriesChannelMap.get("701");

        Vector<SeriesFile> seasons = StalkerProtocol.getSeriesFiles(mac(), host(), auth(), crime, dock, 1, "0", "0");
        assertEquals(2, seasons.size());
        assertEquals("Season 1", seasons.get(0).getName());
        assertEquals(3, seasons.get(0).series.size());
        assertEquals(StandIn.url() + "/media/tone.wav",
                StalkerProtocol.createSeriesTmpUrl(mac(), host(), auth(), seasons.get(0).cmd, seasons.get(0).series.get(2), ""));
        // Season 2 has no episode "3", so no link comes back.
        assertEquals("", StalkerProtocol.createSeriesTmpUrl(mac(), host(), auth(), seasons.get(1).cmd, "3", ""));
    }
}
