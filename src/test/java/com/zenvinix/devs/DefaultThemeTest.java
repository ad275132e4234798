/*
 * Robolectric tests of the tablet home screen with the default theme: each test builds or starts
 * HomeActivity, reaches a screen through the tile whose view tag is that screen's Class, and
 * follows one job to the intent or player it ends in. The open helper starts a new user's first
 * run, connects through App and waits for the static Constants.checkServerAddedOrNot before
 * tapping, so every test but the first runs connected. Waits go through App.until with a limit in
 * milliseconds. Lists are read through count, which gives -1 until a list has an adapter. State
 * kept in App between tests is left to App.reset after each one.
 */
package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The tablet's default theme: HomeActivity's own tiles, and the jobs that only they open (radio,
 * catch-up, the portal's series module, the app list), each run by a new user from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.TABLET)
public class DefaultThemeTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed; tests here write static state such as
        // Constants.checkServerAddedOrNot, which open later waits on.
        App.reset();
    }

    /** Before the portal is connected only the app list opens; then each tile opens its screen. */
    @Test
    public void tilesOpenTheirScreensTheAppListEvenBeforeTheConnection() {
        // setup() takes the activity through create, start and resume, so its tiles exist and can
        // be clicked without App.start.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops the intents started while the activity was set up, so each tap below reads only
        // the intent its own click started.
        shadowOf(App.app()).clearNextStartedActivities();
        // Unconnected, tapping any tile gives null (nothing started), except the app list tile,
        // which gives its class name.
        for (Class<?> screen : HomeActivity.SCREENS)
            assertEquals(screen == AppListActivity.class ? screen.getName() : null, tap(home, screen));
        // Marks the portal as connected by setting the static flag directly, with no server call,
        // so the same taps must now each start their screen.
        Constants.checkServerAddedOrNot = true;
        for (Class<?> screen : HomeActivity.SCREENS)
            assertEquals(screen.getName(), tap(home, screen));
        // This tile is found by id rather than by a class tag, so it is checked apart from
        // SCREENS.
        home.findViewById(R.id.layout_1).performClick(); // the tiles home's own tiles stay
        // getNextStartedActivity returns and removes the oldest intent not yet read; each tap read
        // its own, so this one is the layout_1 click's.
        assertEquals(MoviesBoxGridActivity.class.getName(), shadowOf(App.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radioListsItsStationsAndPlaysOne() {
        // Opens the radio tile as a connected new user; open asserts the screen shown is
        // RadioPlayerActivity.
        open(RadioPlayerActivity.class);
        // three stations a page: the fourth row loads the next page as it shows
        assertTrue(App.until(() -> count(R.id.chan_list) == 4 && !App.items(R.id.chan_list, R.id.chan_name).contains("Loading..."), 10000));
        // Stations come in list order, and the clicks below use these zero-based positions: 1 is
        // Radio Hills, 3 is Talk City.
        assertEquals(Arrays.asList("Radio Harbour", "Radio Hills", "Classic Wave", "Talk City"), App.items(R.id.chan_list, R.id.chan_name));
        App.clickItem(R.id.chan_list, 1);
        assertEquals("Radio Hills", App.text(R.id.current_radio_channel));
        RadioPlayerActivity radio = (RadioPlayerActivity) App.screen();
        // Reads the player's private uri field by reflection; the station's link must be
        // StandIn.url() followed by /media/tone.wav.
        assertEquals(StandIn.url() + "/media/tone.wav", ReflectionHelpers.getField(radio.ijkMediaPlayer, "uri").toString());

        // Talk City plays through a link made on demand: one that arrives while the screen is away plays nothing
        App.clickItem(R.id.chan_list, 3);
        // Leaves and comes back before the on-demand link is handled, so the link arrives while
        // the screen is away.
        App.leaveAndReturn();
        // No player exists after the return: the late link started nothing.
        assertNull(radio.ijkMediaPlayer);
        // The same click made while the screen is shown does play: within 3 s the current-channel
        // label reads Talk City.
        App.clickItem(R.id.chan_list, 3);
        assertTrue(App.until(() -> "Talk City".equals(App.text(R.id.current_radio_channel)), 3000));

        // left and opened again: the closed screen's clock stops
        App.key(KeyEvent.KEYCODE_BACK);
        // Back on the home screen, taps the radio tile again by its class tag.
        App.screen().getWindow().getDecorView().findViewWithTag(RadioPlayerActivity.class).performClick();
        // Waits for a new RadioPlayerActivity rather than the instance kept in radio, which proves
        // the old one was left.
        assertTrue(App.until(() -> App.screen() instanceof RadioPlayerActivity && App.screen() != radio, 5000));
        // Runs 2 s of main-thread work, so a clock the old screen left posted would still show as
        // a pending callback.
        App.run(2000);
        Handler clock = ReflectionHelpers.getField(radio, "mHandler");
        // hasCallbacks looks in the old instance's private mHandler for a pending
        // RadioDurationRunnable; none may remain.
        assertFalse(clock.hasCallbacks(radio.RadioDurationRunnable));
    }

    @Test
    public void catchUpListsTheArchivedChannelsAndPlaysAProgrammeOfOne() {
        open(CatchUpTvActivity.class);
        // count is -1 until the list has an adapter, so > 0 waits for the first channels to
        // arrive.
        assertTrue(App.until(() -> count(R.id.chan_list) > 0, 10000));
        assertEquals(Arrays.asList("City News", "Business Desk", "Stadium One"), App.items(R.id.chan_list, R.id.chan_name));
        assertEquals(Arrays.asList("All", "News", "Sports"), App.items(R.id.cat_list, R.id.cat_name));
        // Position 2 of the categories is Sports; choosing it leaves only the one sports channel.
        App.clickItem(R.id.cat_list, 2);
        assertEquals(Arrays.asList("Stadium One"), App.items(R.id.chan_list, R.id.chan_name));
        // Opening the channel leads to its programme listings; the wait also needs at least one
        // programme.
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> App.screen() instanceof EpgListingsActivity && count(R.id.epg_listings_list) > 0, 10000));
        // The first programme's name is kept to check against the player's orgName extra.
        String programme = App.items(R.id.epg_listings_list, R.id.program_name).get(0);
        App.clickItem(R.id.epg_listings_list, 0);
        assertTrue(App.until(() -> App.screen() instanceof IjkVideoPlayerActivity, 5000));
        Intent played = App.screen().getIntent();
        assertEquals(programme, played.getStringExtra("orgName"));
        // The url itself is the failure message, so a wrong link shows in the report; a catch-up
        // play must go through the timeshift path.
        assertTrue(played.getStringExtra("url"), played.getStringExtra("url").startsWith(StandIn.url() + "/timeshift/"));
    }

    @Test
    public void seriesModuleFindsASeriesAndPlaysAnEpisodeOfItsSeason() {
        open(TvSeriesActivity.class);
        // Both the categories and the series list must reach three entries before searching, so
        // the search result is not mistaken for the first load.
        assertTrue(App.until(() -> count(R.id.cat_list) == 3 && count(R.id.vod_chan_list) == 3, 10000));
        assertEquals(Arrays.asList("All", "Crime", "Comedy"), App.items(R.id.cat_list, R.id.label));
        ((EditText) App.view(R.id.search_et)).setText("Cold");
        // Searching for Cold must narrow the list to one series.
        App.click(R.id.movie_drama_search_button);
        assertTrue(App.until(() -> count(R.id.vod_chan_list) == 1, 10000));
        assertEquals(Arrays.asList("Cold Case Bay"), App.items(R.id.vod_chan_list, R.id.label));
        App.clickItem(R.id.vod_chan_list, 0);
        // The detail screen lists that series' one season in episodes_gridview.
        assertTrue(App.until(() -> App.screen() instanceof TvSeriesDetailActivity && count(R.id.episodes_gridview) == 1, 10000));
        assertEquals("Cold Case Bay", App.text(R.id.movie_name_is));
        App.clickItem(R.id.episodes_gridview, 0);
        // Choosing the season fills its episode list at once, with no wait: four episodes.
        assertEquals(4, count(R.id.series_ep_listview));
        // Position 2 is the third episode; the player gets it back as epPos 2, along with every
        // episode number of the season.
        App.clickItem(R.id.series_ep_listview, 2);
        assertTrue(App.until(() -> App.screen() instanceof ExoVodPlayerActivity, 10000));
        Intent played = App.screen().getIntent();
        assertEquals(StandIn.url() + "/media/tone.wav", played.getStringExtra("url"));
        assertEquals(2, played.getIntExtra("epPos", -1));
        assertEquals(Arrays.asList("1", "2", "3", "4"), played.getStringArrayListExtra("series"));
    }

    @Test
    public void appListDownloadsAnAppOfTheProviderAndHandsItToTheInstaller() throws Exception {
        open(AppListActivity.class);
        // The app list starts on the system apps header.
        assertEquals("SYSTEM APPS", App.text(R.id.myapps1));
        appsGrid().performItemClick(appRow(0), 0, 0); // User Apps
        // Waits for both the header change and the fragment grid's adapter, since appRow needs an
        // adapter to build rows.
        assertTrue(App.until(() -> "USER APPS".equals(App.text(R.id.myapps1)) && appsGrid().getAdapter() != null, 10000));
        assertEquals(2, appsGrid().getAdapter().getCount());
        assertEquals("Kodi", ((TextView) appRow(0).findViewById(R.id.app_name)).getText());
        // Clicking Kodi, which the device does not have, starts a download.
        appsGrid().performItemClick(appRow(0), 0, 0);
        // Polls up to 100 times, 100 ms apart (about 10 s), until App.outside gives an intent sent
        // out of the app.
        Intent install = null;
        for (int t = 0; t < 100 && install == null; t++) {
            App.run(100);
            install = App.outside();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // read() gives -1 for an empty stream, so >= 0 proves the content URI yields at least one
        // byte.
        assertTrue(App.app().getContentResolver().openInputStream(install.getData()).read() >= 0);
    }

    /**
     * Without a network User Apps only asks for one; an app of the list that the device already has
     * (its label matched without case or spaces) opens instead of downloading.
     */
    @Test
    public void appListAsksForANetworkAndOpensAnAppTheDeviceHas() {
        open(AppListActivity.class);
        // Keeps the mobile network info so it can be restored later, then reports mobile as
        // disconnected.
        ConnectivityManager connectivity = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        PackageInfo kodi = new PackageInfo();
        kodi.packageName = "org.example.kodi";
        kodi.applicationInfo = new ApplicationInfo();
        kodi.applicationInfo.packageName = kodi.packageName;
        // The lower-case label kodi must still match the list's Kodi.
        kodi.applicationInfo.nonLocalizedLabel = "kodi";
        ShadowPackageManager packages = shadowOf(App.app().getPackageManager());
        packages.installPackage(kodi);
        ComponentName main = new ComponentName(kodi.packageName, kodi.packageName + ".Main");
        // An activity with a MAIN/LAUNCHER filter makes the package launchable, so the app list
        // can open it.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        // Tapping User Apps with no network must leave the header on system apps and only show the
        // toast.
        appsGrid().performItemClick(appRow(0), 0, 0);
        App.run(500);
        assertEquals("SYSTEM APPS", App.text(R.id.myapps1));
        assertTrue(App.toast().startsWith("Please make sure that your device is connected with internet."));

        // Restores the saved network info, after which User Apps loads.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        appsGrid().performItemClick(appRow(0), 0, 0);
        assertTrue(App.until(() -> "USER APPS".equals(App.text(R.id.myapps1)) && appsGrid().getAdapter() != null, 10000));
        // Clicking Kodi now opens the installed package's Main activity instead of downloading.
        appsGrid().performItemClick(appRow(0), 0, 0);
        App.run(500);
        assertEquals(main, App.outside().getComponent());
        // Nothing else left the app after the launch: no download or install intent follows.
        assertNull(App.outside());
    }

    /** The grid of the app list fragment on show (the host's own grid stays empty). */
    private static GridView appsGrid() {
        return App.view(R.id.apps_fragment).findViewById(R.id.apps_grid_id);
    }

    private static View appRow(int position) {
        // Builds a fresh row view from the adapter, with no view to reuse, and passes it as the
        // clicked view; the grid must already have an adapter.
        return appsGrid().getAdapter().getView(position, null, appsGrid());
    }

    /** A new user's first start with the default theme, connected, then the tile of that screen. */
    private static void open(Class<? extends Activity> screen) {
        // A new user's start on a tablet with the default theme must land on HomeActivity.
        assertTrue(App.start(App.TABLET, App.DEFAULT_THEME) instanceof HomeActivity);
        App.connect("2468", "viewer", "viewer-pass");
        // Waits for the connection flag before tapping, since unconnected tiles other than the app
        // list start nothing.
        assertTrue(App.until(() -> Constants.checkServerAddedOrNot, 10000));
        // findViewWithTag matches by equals, so the tile is the view whose tag is the screen's
        // Class object.
        App.screen().getWindow().getDecorView().findViewWithTag(screen).performClick();
        assertTrue(App.until(() -> screen.isInstance(App.screen()), 5000));
    }

    private static String tap(Activity home, Class<?> screen) {
        home.getWindow().getDecorView().findViewWithTag(screen).performClick();
        // Reading the intent also removes it from the queue; the result is null when the click
        // started nothing.
        Intent next = shadowOf(App.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int count(int listId) {
        AdapterView<?> list = (AdapterView<?>) App.view(listId);
        // -1 tells a list with no adapter yet from an empty one, which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
