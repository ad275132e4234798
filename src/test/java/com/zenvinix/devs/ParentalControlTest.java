package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The locked genre asks for the parent PIN; Manage Categories hides a genre of the server. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void pinOpensTheLockedGenreAndManageCategoriesHidesAGenre() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(R.id.layout_tv);
        // Wait for all seven channels of All before reading the genre rows.
        assertTrue(App.until(() -> channels().size() == 7, 5000));
        ListView genres = (ListView) App.view(R.id.cat_list);
        // Rows are built fresh with a null convertView: the lock shows on For adults (4), not on
        // Sports (3).
        assertEquals(View.VISIBLE, genres.getAdapter().getView(4, null, genres).findViewById(R.id.movie_lock).getVisibility());
        assertEquals(View.GONE, genres.getAdapter().getView(3, null, genres).findViewById(R.id.movie_lock).getVisibility());

        App.select(R.id.cat_list, 4); // For adults
        assertTrue(App.until(() -> App.showing(R.id.lock_et) != null, 2000));
        App.enter(R.id.lock_et, "1234");
        App.click(R.id.lock_ok_button);
        // A wrong PIN leaves the channel list unchanged.
        assertEquals("Incorrect Pin", App.toast());
        assertEquals(7, channels().size());
        App.enter(R.id.lock_et, "0000");
        App.click(R.id.lock_ok_button);
        assertTrue(App.until(() -> channels().equals(Collections.singletonList("7  Late Night")), 3000));
        // movies_button in the long-press dialogue adds to favourites, which a locked channel may
        // not join.
        App.longClickItem(R.id.chan_list, 0);
        App.click(R.id.movies_button);
        assertEquals("Cannot add lock channel to favorites.", App.toast());

        App.key(KeyEvent.KEYCODE_BACK);
        App.click(R.id.layout_5);
        App.clickItem(R.id.setting_list, 6); // Manage Categories
        // Manage Categories also needs the parent password 0000.
        App.enter(R.id.parent_pass_et, "0000");
        App.click(R.id.req_send_button);
        assertTrue(App.until(() -> App.screen() instanceof HideCatActivity && App.items(R.id.tv_list_is, R.id.cat_checkbox).contains("Sports"), 3000));
        // Sports is found by label since its position in the list is not fixed.
        App.clickItem(R.id.tv_list_is, App.items(R.id.tv_list_is, R.id.cat_checkbox).indexOf("Sports"));
        assertEquals("Sports category is blocked.", App.toast());
        // Two steps back return to the hub.
        App.key(KeyEvent.KEYCODE_BACK);
        App.key(KeyEvent.KEYCODE_BACK);
        App.click(R.id.layout_tv);
        assertTrue(App.until(() -> App.screen() instanceof IjkGridTvPlayerActivity && channels().size() == 7, 5000));
        // Only the genre list loses Sports; All still lists seven channels.
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "For adults"), App.items(R.id.cat_list, R.id.cat_name));
    }

    private static List<String> channels() {
        return App.items(R.id.chan_list, R.id.chan_name);
    }
}
