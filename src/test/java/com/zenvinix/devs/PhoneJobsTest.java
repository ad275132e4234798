package com.zenvinix.devs;

import static com.zenvinix.devs.TvJobsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;

import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

/**
 * The jobs on a phone, from the start: the phone home opens the phone family of screens, against
 * the same stand-in data as TvJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    @After
    public void tearDown() {
        App.reset();
    }

    /** The first start's live player is IjkPlayer's; the guide is the one the tablet uses. */
    @Test
    public void liveTvPlaysAChannelAndItsGuidePlaysARecording() {
        open(R.id.layout_tv, IjkMobileTvSectionActivity.class);
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "Sports", "For adults"), App.items(R.id.cat_list, R.id.cat_name));
        assertEquals("1  City News", App.items(R.id.chan_list, R.id.chan_name).get(0));
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> (StandIn.url() + "/media/tone.wav").equals(TvJobsTest.playing()), 5000));

        App.longClickItem(R.id.chan_list, 0);
        App.click(R.id.series_button);
        assertTrue(App.until(() -> App.screen() instanceof TvGuideActivity, 5000));
        TvJobsTest.playsYesterdaysFirstProgramme(IjkMoviesMobilePlayerActivity.class);
    }

    @Test
    public void aMovieWithFilesPlaysAFileInThePhonePlayer() {
        open(R.id.layout_1, MacroMovieMobileActivity.class);
        App.clickItem(R.id.cat_list, 0);
        assertTrue(App.until(() -> list(R.id.vod_chan_list) == 6, 5000));
        assertEquals("Ocean Lives", App.items(R.id.vod_chan_list, R.id.label).get(0));
        App.clickItem(R.id.vod_chan_list, 0);
        TvJobsTest.playsTheFirstEpisode(MoviesMobileVivaActivity.class, IjkMoviesMobilePlayerActivity.class);
    }

    /** The settings' VOD player is ExoPlayer for this one. */
    @Test
    public void aSeriesEpisodePlaysInTheVodPlayerChosenInSettings() {
        open(R.id.layout_5, SettingsMobileActivity.class);
        TvJobsTest.playsAShowsEpisodeWithTheExoPlayerChosen(MacroTvSeriesMobileActivity.class, MoviesMobileVivaActivity.class, ExoMoviesMobilePlayerActivity.class);
    }

    /** The phone's own apps screen lists the launchable apps and opens one. */
    @Test
    public void appsListTheInstalledAppsAndOpenOne() {
        ShadowPackageManager pm = shadowOf(App.app().getPackageManager());
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        pm.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, launcher);
        pm.getInternalMutablePackageInfo(notes.getPackageName()).applicationInfo.nonLocalizedLabel = "Notes";
        pm.setApplicationIcon(notes.getPackageName(), new ColorDrawable());

        open(R.id.layout_4, AppsMobileActivity.class);
        int notesAt = App.items(R.id.apps_grid_id, R.id.app_name).indexOf("Notes");
        App.clickItem(R.id.apps_grid_id, notesAt);
        assertEquals("org.example.notes", App.outside().getPackage());
    }

    /** The live player and, behind the parent password, the live genres shown are settings. */
    @Test
    public void settingsChooseTheLivePlayerAndHideALiveGenre() {
        open(R.id.layout_5, SettingsMobileActivity.class);
        App.clickItem(R.id.setting_list, 8);
        App.click(R.id.p2_checkbox);
        App.click(R.id.boot_dialogue_cancel_button);
        TvJobsTest.blocksSportsInManageCategories(HideMobileCatActivity.class, R.id.cat_name);

        App.click(R.id.layout_tv);
        assertTrue(App.until(() -> App.screen() instanceof ExoMobilePlayerActivity && list(R.id.chan_list) > 0, 10000));
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "For adults"), App.items(R.id.cat_list, R.id.cat_name));
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> (StandIn.url() + "/media/tone.wav").equals(TvJobsTest.playing()), 5000));
        // a channel's link that arrives while the player is away is not played
        App.clickItem(R.id.chan_list, 1);
        App.leaveAndReturn();
        assertNull(TvJobsTest.playing());
    }

    /** On a phone, connected as viewer: the tile's screen, once its list has arrived. */
    private static void open(int tile, Class<? extends Activity> screen) {
        assertTrue(App.start(App.PHONE) instanceof MainMacroMobileActivity);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(tile);
        assertTrue(App.until(() -> screen.isInstance(App.screen()), 10000));
        App.run(2000);
    }
}
