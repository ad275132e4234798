package com.zenvinix.devs.Database;

import static org.junit.Assert.assertEquals;

import com.zenvinix.devs.ChannelManager;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.Category;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CatDatabaseTest {

    static Vector<String> shownGenres(String server) throws Exception {
        Constants.connectedServerName = server;
        ChannelManager.clearAll();
        Vector<Category> genres = new Vector<Category>();
        for (String title : new String[] {"All", "News", "Sport"})
            genres.add(Category.fromJSON(new JSONObject("{id:'" + title + "',title:'" + title + "'}")));
        ChannelManager.updateCategories(genres, RuntimeEnvironment.getApplication());
        Vector<String> titles = new Vector<String>();
        for (Category c : ChannelManager.getCategories())
            titles.add(c.getTitle());
        return titles;
    }

    @After
    public void tearDown() {
        // Constants and ChannelManager are static, so they are reset here; otherwise the next test
        // in the same run would start with this server and these genres.
        Constants.connectedServerName = "";
        ChannelManager.clearAll();
    }

    @Test
    public void hiddenGenresAreLeftOutForTheirServerOnly() throws Exception {
        CatDatabase db = new CatDatabase(RuntimeEnvironment.getApplication());
        db.insertCatData("http://a/cNews", "cattable");
        // The same row inserted twice still comes back once from getCategoryData.
        db.insertCatData("http://a/cNews", "cattable");
        db.insertCatData("http://a/cSport", "movietable");

        assertEquals(Arrays.asList("All", "Sport"), shownGenres("http://a/c"));
        assertEquals(Arrays.asList("All", "News", "Sport"), shownGenres("http://b/c"));
        assertEquals(Arrays.asList("http://a/cNews"), db.getCategoryData("cattable"));

        // Deleting the one "cattable" row brings News back for that server.
        db.deleteCategory("http://a/cNews", "cattable");
        assertEquals(Arrays.asList("All", "News", "Sport"), shownGenres("http://a/c"));
    }
}
