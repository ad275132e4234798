package com.zenvinix.devs.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavMoviesDBTest {

    /**
     * Builds a movie in category 7, censored, with the parts 4 and 5. The extra text is pasted
     * into the JSON as it is, so it has to start with a comma.
     */
    static VodChannel movie(String id, String extra) throws Exception {
        return VodChannel.fromJSON(new JSONObject("{id:'" + id + "',name:'Film " + id + "',cmd:'/media/" + id
                + ".mpg',category_id:'7',censored:'1',series:[4,5]" + extra + "}"), "h", "");
    }

    @Test
    public void favouritesArePerServerAndComeBackWhole() throws Exception {
        // Registers category 7, so the stored movie comes back with the category title
        // "Action|MOVIES".
        VodCategory.fromJSON(new JSONObject("{id:'7',title:'Action|MOVIES'}"));
        FavMoviesDB db = new FavMoviesDB(RuntimeEnvironment.getApplication());
        db.insertCatData(movie("31", ",has_files:1"), "http://a/c");
        db.insertCatData(movie("32", ""), "http://a/c");
        db.insertCatData(movie("31", ""), "http://b/c");

        assertTrue(db.checkAlreadyExist(31, "http://b/c"));
        assertFalse(db.checkAlreadyExist(32, "http://b/c"));

        // A new FavMoviesDB reads what the first one wrote, so favourites outlast the helper
        // object.
        Vector<VodChannel> favs = new FavMoviesDB(RuntimeEnvironment.getApplication()).getFavChannelsData("http://a/c");
        assertEquals(2, favs.size());
        // Index 0 is 31, the first one inserted; the checks below rely on that order.
        VodChannel back = favs.get(0);
        assertEquals(31, back.channelId());
        assertEquals("Film 31", back.channelName());
        assertEquals("/media/31.mpg", back.streamUrl());
        assertEquals("Action|MOVIES", back.channelCategory());
        assertEquals(Arrays.asList("4", "5"), back.getSeries());
        assertEquals(1, back.getHasFiles());
        assertTrue(back.isCensored());
        assertTrue(back.useCustomProtocol());

        db.deleteFavChannel(back, "http://a/c");
        assertFalse(db.checkAlreadyExist(31, "http://a/c"));
        assertTrue(db.checkAlreadyExist(31, "http://b/c"));
        assertEquals(1, db.getFavChannelsData("http://a/c").size());
    }

    @Test
    public void seriesFavouritesAreKeptApartFromMovies() throws Exception {
        // A movie favourite under "s" is not seen by FavSeriesDB, so the two lists are kept apart.
        new FavMoviesDB(RuntimeEnvironment.getApplication()).insertCatData(movie("40", ""), "s");
        FavSeriesDB series = new FavSeriesDB(RuntimeEnvironment.getApplication());
        assertFalse(series.checkAlreadyExist(40, "s"));
        series.insertCatData(movie("41", ""), "s");
        assertEquals(41, series.getFavChannelsData("s").get(0).channelId());
    }
}
