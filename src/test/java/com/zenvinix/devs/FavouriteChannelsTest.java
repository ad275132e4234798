package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourite channels in the tablet's live player that the settings choose (ExoPlayer) and the TV's. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteChannelsTest {

    @After
    public void tearDown() {
        App.reset();
    }

    /** The long-press dialog and the favourite key keep one list, which the portal holds and the Favourites category shows. */
    @Test
    public void addAndRemoveWithTheDialogAndTheFavouriteKey() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(R.id.layout_5);
        App.clickItem(R.id.setting_list, 9); // Live Player
        // Ticks the second player option, so the TV tile opens ExoGridTvPlayerActivity.
        App.click(R.id.p2_checkbox);
        App.click(R.id.boot_dialogue_cancel_button);
        App.key(KeyEvent.KEYCODE_BACK);
        App.click(R.id.layout_tv);
        assertTrue(App.until(() -> App.screen() instanceof ExoGridTvPlayerActivity && channels().size() == 7 && !channels().contains(""), 5000)); // every page in

        // The long-press dialog adds the first channel; movies_button is the dialog's add/remove
        // button.
        App.longClickItem(R.id.chan_list, 0);
        App.click(R.id.movies_button);
        assertEquals("Channel Added to Favourites.", App.toast());
        // The favourite key adds the fifth channel, so the list holds 1 and 5.
        App.select(R.id.chan_list, 4);
        App.key(Constants.favButton);
        assertEquals("Added To Favorites.", App.toast());

        // Category 1 is Favourites.
        App.select(R.id.cat_list, 1);
        assertTrue(String.valueOf(channels()), App.until(() -> channels().equals(Arrays.asList("1 City News", "5 Stadium One")), 3000));
        // The adapter on show is kept, to check after the removal that it was replaced and not
        // emptied.
        Adapter shown = ((AdapterView<?>) App.view(R.id.chan_list)).getAdapter();
        App.longClickItem(R.id.chan_list, 0);
        App.click(R.id.movies_button); // Remove From Favourites
        assertTrue(App.until(() -> channels().equals(Collections.singletonList("5 Stadium One")), 3000));
        assertEquals("the shown list is replaced, not emptied under the grid", 2, shown.getCount());
        App.select(R.id.chan_list, 0);
        App.key(Constants.favButton);
        assertEquals("Removed From Favorites.", App.toast());
        assertTrue(App.until(() -> channels().isEmpty(), 3000));
        // Waits a further second to show that no late load brings a removed channel back.
        App.run(1000);
        assertEquals(Collections.emptyList(), channels());
    }

    /** The TV's live player: a channel added with the key is already added for the dialog, and the Favourites category shows both. */
    @Test
    public void theTvLivePlayersKeyAndDialogKeepOneList() {
        App.start(App.TV);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(R.id.layout_tv);
        assertTrue(App.until(() -> App.screen() instanceof ExoGridAndTvPlayerActivity && channels().size() == 7, 10000));

        // The key adds the second channel; the dialog on that same channel then reports it as
        // already added.
        App.select(R.id.chan_list, 1);
        App.key(Constants.favButton);
        assertEquals("Added To Favorites.", App.toast());
        App.longClickItem(R.id.chan_list, 1);
        App.click(R.id.movies_button);
        assertEquals("Channel Already Added.", App.toast());
        // The dialog adds the first channel, so Favourites shows channels 1 and 2.
        App.longClickItem(R.id.chan_list, 0);
        App.click(R.id.movies_button);
        assertEquals("Channel Added to Favourites.", App.toast());

        App.select(R.id.cat_list, 1);
        assertTrue(String.valueOf(channels()), App.until(() -> channels().equals(Arrays.asList("1 City News", "2 World Report")), 3000));
    }

    private static List<String> channels() {
        return App.items(R.id.chan_list, R.id.chan_name);
    }
}
