package com.zenvinix.devs.Adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.ChannelManager;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** The category lists of the players and VOD screens: what they list, and which rows carry the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CategoryLockTest {
    /**
     * Built fresh in every test, so each test gets its own activity.
     */
    private Activity activity;
    /**
     * Holds the hidden categories, each keyed by server address plus category name in a named
     * table.
     */
    private CatDatabase hidden;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hidden = new CatDatabase(activity);
        Constants.connectedServerName = "http://a/c/";
        // ChannelManager keeps static state, so a test would otherwise see the categories and
        // censored marks left by the one before it.
        ChannelManager.clearAll();
        ChannelManager.censoredMap.clear();
    }

    @After
    public void tearDown() {
        // Reset after each test so the server address does not reach other test classes.
        Constants.connectedServerName = "";
        ChannelManager.clearAll();
        ChannelManager.censoredMap.clear();
    }

    /** Each row's text, and "+lock" where its lock icon shows. */
    private static List<String> rows(ArrayAdapter<?> adapter, int textId, int lockId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView each row is inflated anew, so no row carries state from
            // another.
            View row = adapter.getView(i, null, null);
            String text = ((TextView) row.findViewById(textId)).getText().toString();
            // A row counts as locked only when the icon is VISIBLE; both hidden states read as
            // unlocked.
            rows.add(row.findViewById(lockId).getVisibility() == View.VISIBLE ? text + "+lock" : text);
        }
        return rows;
    }

    @Test
    public void liveCategoriesAddFavouriteAndLockCensoredOnes() throws Exception {
        // "*" is the All entry. Only censored:1 locks a row; censored:0 and a missing flag do not.
        Vector<Category> cats = new Vector<>();
        for (String json : new String[]{"{id:'*',title:'All'}", "{id:'2',title:'Adult',censored:1}",
                "{id:'3',title:'News',censored:0}"}) {
            cats.add(Category.fromJSON(new JSONObject(json)));
        }
        ChannelManager.updateCategories(cats, activity);

        com.zenvinix.devs.ChannelCustomArrayAdapter4 adapter =
                new com.zenvinix.devs.ChannelCustomArrayAdapter4(activity, ChannelManager.getCategoriesString());
        // FAVORITE is put straight after All, ahead of the server's own categories.
        assertEquals(Arrays.asList("All", "FAVORITE", "Adult+lock", "News"), rows(adapter, R.id.cat_name, R.id.movie_lock));
    }

    @Test
    public void vodListsKeepTheirKindAfterAllAndFavouriteAndLockCensoredOnes() throws Exception {
        // Kids is hidden for the connected server in the movie table, so it drops out of the movie
        // list.
        hidden.insertCatData("http://a/c/Kids|MOVIES", "movietable");
        Vector<VodCategory> cats = new Vector<>();
        // The text after "|" picks the list. MOVIES goes to movies; "series" in any case and with
        // spaces goes to series, as does TVSHOWS. A title with no kind, like Music, shows in
        // neither list.
        for (String json : new String[]{"{id:'*',title:'All'}", "{id:'1',title:'Action|MOVIES',censored:1}",
                "{id:'2',title:'Drama | series'}", "{id:'3',title:'Kids|MOVIES'}", "{id:'4',title:'Docs|TVSHOWS'}",
                "{id:'5',title:'Music'}", "{id:'6',title:'Comedy|MOVIES'}"}) {
            cats.add(VodCategory.fromJSON(new JSONObject(json)));
        }
        ChannelManager.updateVodCategories(cats, activity);

        // The VOD lists spell it "Favourite", unlike the live list's "FAVORITE".
        assertEquals(Arrays.asList("All", "Favourite", "Action|MOVIES+lock", "Comedy|MOVIES"),
                rows(new CustomArrayAdapter4(activity, ChannelManager.getAllVodCategories()), R.id.label, R.id.movie_lock));
        assertEquals(Arrays.asList("All", "Favourite", "Drama | series", "Docs|TVSHOWS"),
                rows(new CustomArrayAdapter4(activity, ChannelManager.getAllSeriesCategories()), R.id.label, R.id.movie_lock));
    }

    @Test
    public void manageCategoriesLocksWhatIsHiddenOnTheConnectedServerOnly() {
        // Only this entry matches both the connected server and the "live" table.
        hidden.insertCatData("http://a/c/News", "cattable");
        // Same name on another server: does not lock here.
        hidden.insertCatData("http://b/c/Sports", "cattable");
        // Right server but the movie table: does not lock a live list.
        hidden.insertCatData("http://a/c/Sports", "movietable");
        HideMobileCatAdapter adapter = new HideMobileCatAdapter(activity, R.layout.text_item241,
                new Vector<>(Arrays.asList("News", "Sports")), "live");

        // The lock state shows only as the icon's content description, "lockit" or "allowit".
        assertEquals("lockit", adapter.getView(0, null, null).findViewById(R.id.cat_img).getContentDescription());
        assertEquals("allowit", adapter.getView(1, null, null).findViewById(R.id.cat_img).getContentDescription());
    }
}
