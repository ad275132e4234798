package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.support.App;
import com.zenvinix.devs.support.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The jobs on a TV, from the start: the TV home opens the TV family of screens. The stand-in's
 * live genres are News, Sports and For adults; City News keeps a three-day archive; Ocean Lives
 * (Docs|TVSHOWS, also listed under the movies' All) has seasons of episodes of files.
 */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void liveTvPlaysAChannelAndItsGuidePlaysARecording() {
        open(R.id.layout_tv, ExoGridAndTvPlayerActivity.class);
        // The live favourites category is spelled "FAVORITE" here; the series screen uses
        // "Favourite".
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "Sports", "For adults"), App.items(R.id.cat_list, R.id.cat_name));
        // The channel number and name are joined by two spaces.
        assertEquals("1  City News", App.items(R.id.chan_list, R.id.chan_name).get(0));
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> (StandIn.url() + "/media/tone.wav").equals(playing()), 5000));
        // left for a moment, the player is let go; a click on the channel plays it again
        App.leaveAndReturn();
        App.clickItem(R.id.chan_list, 0);
        assertTrue(App.until(() -> (StandIn.url() + "/media/tone.wav").equals(playing()), 5000));

        App.key(KeyEvent.KEYCODE_MENU);
        assertTrue(App.until(() -> App.screen() instanceof TvGuideTvActivity, 5000));
        playsYesterdaysFirstProgramme(IjkTvVideoPlayerActivity.class);
    }

    @Test
    public void aMovieWithFilesPlaysAFileInTheTvPlayer() {
        open(R.id.layout_1, MacroTvMoviesActivity.class);
        // Two presses up reach the category with six entries, Ocean Lives first.
        App.key(KeyEvent.KEYCODE_DPAD_UP);
        App.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(App.until(() -> list(R.id.vod_chan_list) == 6, 5000));
        assertEquals("Ocean Lives", App.items(R.id.vod_chan_list, R.id.label).get(0));
        App.clickItem(R.id.vod_chan_list, 0);
        playsTheFirstEpisode(MoviesTvVivaDetailActivity.class, IjkTvVideoPlayerActivity.class);
    }

    /** The settings' VOD player is ExoPlayer for this one. */
    @Test
    public void aSeriesEpisodePlaysInTheVodPlayerChosenInSettings() {
        open(R.id.layout_5, SettingsTvActivity.class);
        playsAShowsEpisodeWithTheExoPlayerChosen(MacroTvTvSeriesActivity.class, MoviesTvVivaDetailActivity.class, ExoTvMoviesPlayerActivity.class);
    }

    /** In the open settings, Manage Categories behind the parent password blocks Sports; back on the hub. */
    static void blocksSportsInManageCategories(Class<? extends Activity> hideScreen, int genreText) {
        // Item 5 is Manage Categories in the TV settings list.
        App.clickItem(R.id.setting_list, 5);
        ((EditText) App.view(R.id.parent_pass_et)).setText("0000");
        App.click(R.id.req_send_button);
        assertTrue(App.until(() -> hideScreen.isInstance(App.screen()) && list(R.id.tv_list_is) > 0, 5000));
        assertEquals(Arrays.asList("All", "News", "Sports", "For adults"), App.items(R.id.tv_list_is, genreText));
        // Place 2 in this list is Sports.
        App.clickItem(R.id.tv_list_is, 2);
        assertEquals("Sports category is blocked.", App.toast());
        // The first back leaves the category screen, the second the settings, back to the hub.
        App.key(KeyEvent.KEYCODE_BACK);
        App.key(KeyEvent.KEYCODE_BACK);
    }

    /** In the open settings, the VOD player set to ExoPlayer; then the series tile's show plays its first episode there. */
    static void playsAShowsEpisodeWithTheExoPlayerChosen(Class<? extends Activity> shows, Class<? extends Activity> detail, Class<? extends Activity> player) {
        // Item 9 is the VOD player choice; p2 is ExoPlayer.
        App.clickItem(R.id.setting_list, 9);
        App.click(R.id.p2_checkbox);
        App.click(R.id.boot_dialogue_cancel_button);
        App.key(KeyEvent.KEYCODE_BACK);

        App.click(R.id.layout_2);
        assertTrue(App.until(() -> shows.isInstance(App.screen()) && list(R.id.vod_chan_list) > 0, 10000));
        assertEquals(Arrays.asList("All", "Favourite", "Docs|TVSHOWS"), App.items(R.id.cat_list, R.id.label));
        assertEquals(Arrays.asList("Ocean Lives"), App.items(R.id.vod_chan_list, R.id.label));
        App.clickItem(R.id.vod_chan_list, 0);
        playsTheFirstEpisode(detail, player);
    }

    /** Manage Categories, behind the parent password, hides a live genre from live TV. */
    @Test
    public void settingsHideALiveGenre() {
        open(R.id.layout_5, SettingsTvActivity.class);
        blocksSportsInManageCategories(HideCatActivity.class, R.id.cat_checkbox);
        App.click(R.id.layout_tv);
        assertTrue(App.until(() -> App.screen() instanceof ExoGridAndTvPlayerActivity && list(R.id.cat_list) > 0, 10000));
        assertEquals(Arrays.asList("All", "FAVORITE", "News", "For adults"), App.items(R.id.cat_list, R.id.cat_name));
    }

    /** On a TV, connected as viewer: the tile's screen, once its list has arrived. */
    private static void open(int tile, Class<? extends Activity> screen) {
        assertTrue(App.start(App.TV) instanceof MainMacroTilesTvActivity);
        App.connect("2468", "viewer", "viewer-pass");
        App.click(tile);
        assertTrue(App.until(() -> screen.isInstance(App.screen()), 10000));
        // Two more seconds for the tile's list to arrive after the screen shows.
        App.run(2000);
    }

    /** In the guide, yesterday's first programme, which City News' archive has recorded. */
    static void playsYesterdaysFirstProgramme(Class<? extends Activity> player) {
        Calendar yesterday = Calendar.getInstance();
        // The time is cleared to midnight before a day is taken off, so the expected start is
        // yesterday's midnight.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Locale.US keeps the digits ASCII, as the programme times are compared with startsWith.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime());
        assertTrue(App.until(() -> list(R.id.day_list) == 15, 5000));
        // Place 6 of the 15 days is yesterday.
        App.clickItem(R.id.day_list, 6);
        // today's page may still arrive before yesterday's, which replaces it, and in half the day's hours it opens on a Morning Bulletin too
        assertTrue(App.until(() -> list(R.id.catchup_program_list) > 0
                && ((ChannelEPG.Program) ((AdapterView<?>) App.view(R.id.catchup_program_list)).getAdapter().getItem(0)).time.startsWith(day), 5000));
        assertEquals("Morning Bulletin", App.items(R.id.catchup_program_list, R.id.prog_name).get(0));
        App.clickItem(R.id.catchup_program_list, 0);
        assertTrue(App.until(() -> player.isInstance(App.screen()), 5000));
        assertEquals("Morning Bulletin", App.screen().getIntent().getStringExtra("orgName"));
        // The start parameter is in seconds, so the milliseconds are divided by 1000.
        assertEquals(StandIn.url() + "/media/tone.wav?start=" + yesterday.getTimeInMillis() / 1000, App.screen().getIntent().getStringExtra("url"));
    }

    /** Ocean Lives' detail: Season 1, then Reefs, whose one file is linked and handed to the player. */
    static void playsTheFirstEpisode(Class<? extends Activity> detail, Class<? extends Activity> player) {
        assertTrue(App.until(() -> detail.isInstance(App.screen()) && list(R.id.episodes_gridview) == 2, 5000));
        assertEquals(Arrays.asList("Season 1", "Season 2"), App.items(R.id.episodes_gridview, R.id.episode_tv));
        App.clickItem(R.id.episodes_gridview, 0);
        // Both the seasons and Season 1's episodes number two, so the first name tells which list
        // is shown.
        assertTrue(App.until(() -> list(R.id.episodes_gridview) == 2 && App.items(R.id.episodes_gridview, R.id.episode_tv).get(0).equals("Reefs"), 5000));
        App.clickItem(R.id.episodes_gridview, 0);
        assertTrue(App.until(() -> player.isInstance(App.screen()), 5000));
        assertEquals(StandIn.url() + "/media/tone.wav", App.screen().getIntent().getStringExtra("url"));
        // The name joins show, "_", season, episode and the file's name.
        assertEquals("Ocean Lives_Season 1ReefsReefs (SD)", App.screen().getIntent().getStringExtra("name"));
        // the season's episodes play on, each fetched when the one before ends, and the player closes after the last
        assertTrue(App.until(() -> detail.isInstance(App.screen()), 15000));
    }

    static int list(int id) {
        AdapterView<?> list = (AdapterView<?>) App.screen().findViewById(id);
        // A missing list or adapter counts as 0, so until() keeps polling.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The URL the current screen's ExoPlayer or IjkVideoView was given to play, or null. */
    static String playing() {
        try {
            // getDeclaredFields leaves out inherited fields, so each class up to Activity is
            // searched.
            for (Class<?> c = App.screen().getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    Object v = f.get(App.screen());
                    // An ExoPlayer with no media item set is passed over.
                    if (v instanceof SimpleExoPlayer && ((SimpleExoPlayer) v).getCurrentMediaItem() != null) {
                        return ((SimpleExoPlayer) v).getCurrentMediaItem().playbackProperties.uri.toString();
                    }
                    if (v instanceof IjkVideoView) {
                        // IjkVideoView's "player" and its "uri" are read by name; no player yet
                        // gives null.
                        Object player = field(v, "player");
                        return player == null ? null : String.valueOf(field(player, "uri"));
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of reading as nothing playing.
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
