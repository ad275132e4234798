/*
 * Plays live TV channels from a portal in a grid browser: a category list, a paged channel grid, a
 * small preview video window that can grow to fullscreen, and a short programme guide with current
 * and next programme details. onCreate wires the views and listeners, clears shared channel state
 * and queues the first download, which fetches the categories and the first page of channels
 * through DownloadMovieList. Further pages go through downloadMovieList and dequeueDownload one at
 * a time as the grid scrolls or playback advances. playChannel either plays a stream URL directly
 * or resolves a temporary link on a worker thread (AsyncTuneRunnable), hands it to asyncTune on
 * the UI thread, and uses tuneSeq to drop stale results. Self-rescheduling Runnables on Handlers
 * drive the overlays, the programme progress bars, typed channel numbers, automatic replay and an
 * inactivity prompt.
 */
package com.zenvinix.devs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.cdnbye.sdk.P2pEngine;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomGridFavoriteAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavouriteDB;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkGridTvPlayerActivity extends Activity {
    final String TAG = "StalkerProtocol";
    /**
     * MAC address of the device and a serial generated from it in onCreate; macId is later
     * appended to the user agent in asyncTune. Both stay empty if reading the MAC addresses
     * throws.
     */
    String macId = "", serialNumber = "";

    static IjkGridTvPlayerActivity currentInstance;
    static Object padLock = new Object();

    /**
     * False until the category list's first selection event has passed. That first event, fired
     * when onMoviesListUpdate selects row 0, only sets this flag, so filling the list does not
     * start catInfoTimer.
     */
    boolean execOncePlease;

    /**
     * Category-list row waiting to be loaded by catInfoTimer: 0 is the first category, 1 is
     * favourites, and any row n above 1 maps to category n - 1.
     */
    int indexIs;
    static boolean isConnectRead;

    TextView curProgramDuration, channelsCountTv;
    /**
     * Length of the playing programme in milliseconds, set by the progress calculations and shown
     * in whole minutes.
     */
    long curProgramDurationIs;

    /**
     * True while a DownloadMovieList task runs; dequeueDownload starts nothing while it is set,
     * and onMovieListDownloaded clears it before starting the next queued item.
     */
    boolean gettingMovieList;

    TextView chanFullCategory;

    protected boolean isFullscreen;
    ListView catsList;
    GridView chanList;

    boolean sizeKnown;
    int videoWidth, videoHeight;
    /**
     * Static, so the first instance creates the favourites database and later instances reuse it.
     */
    static FavouriteDB fav;

    RelativeLayout mainBackLayout;
    TextView currentChannelText, currentChannelProgram, currentChannelDesc;
    LinearLayout channelInfo;
    ImageView channelFullLogo, sampleImg, timeShiftLogo;
    TextView channelFullText, channelFullProgram, channelResolutionTv, curProgDateTime, channelNextFullProgram, nextProgDateTime;
    TextView numberView, numberViewSurface;
    Button noButton;
    /**
     * Last row selected in the category list; row 1 is favourites, for which the grid's page
     * prefetch is skipped.
     */
    int listItemsPosition;

    Channel selectedChannel;
    IjkVideoView videoView;
    MovieAdapter adapter;
    /**
     * playingChannelIndex is the position of the playing channel in whichever list the grid shows,
     * favourites or a category, and is -1 until a channel is clicked. playNextChannel,
     * playPrevChannel and the selection restored by exitFullscreen all read it.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;
    /**
     * isErrorOccured tells the completion listener that the error listener has already scheduled a
     * replay. playInFullscreen asks the next playChannel or asyncTune to enter fullscreen and is
     * reset once it is used.
     */
    boolean isErrorOccured, playInFullscreen;

    ArrayAdapter<String> epgAdapter;
    ListView shortEPG;

    /**
     * Kept in step with the grid adapter by MovieAdapter.setCategory; the page prefetch in the
     * grid selection listener and in playNextChannel compare against it.
     */
    Category currentCategory, lastCat;
    /**
     * Total shown as the denominator of the 'position / total' counter: the category's reported
     * total, or the favourites count.
     */
    int totalCategoryItems;
    int lastIdx;

    Channel playingChannel;
    private Utilities utils;

    static int displayWidth;
    static int displayHeight;

    /**
     * Holds the pending automatic replay; the player listeners post replayRunnable on it, while
     * playChannel, onDestroy and the rendering and buffering-end events remove it.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Restarts whichever channel is recorded as playing; the buffering, error and completion
     * listeners post it with delays of 20 s, 4 s and 200 ms.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * Intent extra key under which a channel is handed to TvGuideActivity.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";

    /**
     * When true, exitFullscreen leaves the grid selection where it is; exitFullscreen resets it to
     * false on every call.
     */
    private boolean goTofullScreenByKeyPad = false;
    String timeStart;
    String timeEnd;
    String videoResolutionIs;

    boolean dismissCatInfoLayout;

    /**
     * Uptime stamps of the last time the channel info panel and the category preview were shown or
     * refreshed; channelInfoTimer and catInfoTimer measure their timeouts from these.
     */
    long lastShowing, lastCatShowing;

    String selectedChannelName = "", selectedChannelNumber;

    static boolean isConnecting;
    /**
     * Scratch values of the grid selection listener's page prefetch test, described there.
     */
    int selVal, selPos, selModResult;

    /**
     * onLongClick makes item clicks ignored while the options dialog is open; favoriteClicked says
     * the grid shows curFavChannels rather than the adapter's category; destroying stops several
     * self-rescheduling timers and late download callbacks.
     */
    boolean onLongClick = false, favoriteClicked = false, destroying;

    Thread currentDownloadThread;

    /**
     * Retry counter of the temporary link resolve loop, reset before each loop.
     */
    int urlRetry = 1;
    /**
     * Counts calls to playChannel. An AsyncTuneRunnable remembers the value when it is built, and
     * its result is applied only if no newer tune has started since.
     */
    int tuneSeq = 0;
    /**
     * Retry counters of the two channel-page fetch loops in DownloadMovieList, one for a named
     * category and one for the first category.
     */
    int channelsRetry = 1, channelsRetry1 = 1;
    /**
     * Sent as User-Agent with the direct stream request in playChannel; asyncTune builds its own
     * agent from Constants instead.
     */
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    private Handler mHandler = new Handler();

    /**
     * Favourite channels shown in the grid when favoriteClicked is set; getAllFavChannelsTask
     * replaces the whole vector from its background thread.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    /**
     * One-based position of the highlighted grid item, shown as the numerator of the counter.
     */
    int selChannelPos = 0;
    CustomGridFavoriteAdapter customeFavoriteAdapter;

    /**
     * Debounces category changes: it polls every 100 ms and loads the grid only once 500 ms have
     * passed since lastCatShowing, so scrolling through several categories loads just the last
     * one. For example, rows picked at 0, 200 and 400 ms load only the third row, at the first
     * poll after 900 ms.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    // Hiding the preview image marks the wait as over, so the next category change
                    // in onItemSelected starts a fresh timer instead of only pushing the stamp.
                    sampleImg.setVisibility(View.GONE);

                    try{
                        // Row 0 is the first category, row 1 is favourites, and row n above 1 is
                        // category n - 1, so row 2 opens the second category.
                        if(indexIs == 0){
                            favoriteClicked = false;
                            Category cat = ChannelManager.getCategories().get(0);
                            // A category whose censored flag is not 0 opens only through
                            // showLockDialog after the parent PIN matches.
                            if(cat.getCensored() == 0){
                                if (adapter == null) {
                                    adapter = new MovieAdapter(IjkGridTvPlayerActivity.this);
                                }

                                adapter.setCategory(cat);
                                // Queues page 0 when the category's total is not known yet or less
                                // than a full page of channels is loaded; the queue drops the
                                // request if an equal one is already waiting.
                                if(cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()){
                                    downloadMovieList(cat, 0, 1);
                                }

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if(channelsCountTv != null){
                                    if(cat != null){
                                        totalCategoryItems = cat.getTotalItems();
                                        // The counter restarts at 1 because a freshly set adapter
                                        // begins at its first item.
                                        channelsCountTv.setText("1 / "+totalCategoryItems);
                                    }
                                }
                            }else{
                                showLockDialog(cat);
                            }


                        }else if(indexIs == 1){
                            try{
                                favoriteClicked = true;
                                // The grid is emptied first; getAllFavChannelsTask sets the
                                // favourites adapter when its fetch finishes.
                                chanList.setAdapter(null);
                                new getAllFavChannelsTask().execute();

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            favoriteClicked = false;
                            Category cat = ChannelManager.getCategories().get(indexIs - 1);

                            if(cat.getCensored() == 0){
                                if (adapter == null) {
                                    adapter = new MovieAdapter(IjkGridTvPlayerActivity.this);
                                }

                                adapter.setCategory(cat);
                                if(cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()){
                                    downloadMovieList(cat, 0, 1);
                                }
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);

                                if(channelsCountTv != null){
                                    if(cat != null){
                                        totalCategoryItems = cat.getTotalItems();
                                        channelsCountTv.setText("1 / "+totalCategoryItems);
                                    }

                                }
                            }else{
                                showLockDialog(cat);
                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    // Keeps polling every 100 ms until the quiet period has passed, unless the
                    // wait was already marked as over.
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    Runnable checkUserActivity = new Runnable() {
        // asks whether the user is still watching; the activity exits unless confirmed
        @Override
        public void run() {
            try {

                // Built anew each time the check fires, so the fields infoDialog and noButton
                // always refer to the latest prompt that userActivityCounter updates.
                infoDialog = new Dialog(IjkGridTvPlayerActivity.this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.user_activity_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                try{
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Button yesButton = (Button) infoDialog.findViewById(R.id.yes_button);
                noButton = (Button) infoDialog.findViewById(R.id.no_button);
                // The countdown runs for 30 ticks; clearing doNoExitTv lets userActivityCounter
                // keep re-posting itself once a second.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);
                // Not cancelable, so only the two buttons or the countdown can close it.
                infoDialog.setCancelable(false);
                infoDialog.show();
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the system bars again after the prompt closes, on API 21 and
                        // above.
                        if (Build.VERSION.SDK_INT >= 21) {
                            HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                        }
                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stops the countdown and schedules the next prompt another sleepTimeIs
                        // later.
                        doNoExitTv = true;
                        startUserActivityHandler();

                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }

                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doNoExitTv = true;
                        finish();

                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    long sleepTimeIs;

    /**
     * Schedules the inactivity prompt; called from onCreate and after each Yes, so the prompt
     * returns every sleepTimeIs while the user keeps confirming.
     */
    private void startUserActivityHandler() {
        new Handler().postDelayed(checkUserActivity, sleepTimeIs);
    }

    Dialog infoDialog;

    int noCounter = 0;
    boolean doNoExitTv;
    /**
     * Ticks once a second: shows the remaining count on No, finishes the activity at 0, then
     * decrements. From 30 the label goes 30, 29 and so on down to 0, and the tick that shows 0
     * finishes; the count is then -1 and re-posting stops. doNoExitTv or destroying also stop it.
     */
    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: userActivity Counter " + noCounter);
                if (noButton != null) {
                    noButton.setText("No (" + noCounter + ")");
                }

                if (noCounter == 0) {
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                    doNoExitTv = true;
                    finish();
                }

                // Decrementing after the zero test is what turns 0 into -1, the value at which the
                // re-post below stops.
                noCounter--;

                if (noCounter != -1 && !doNoExitTv && !destroying) {
                    new Handler().postDelayed(userActivityCounter, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    boolean dismissChannelInfoLayout = false;
    /**
     * Hides the channel info panel once 5 seconds pass without lastShowing being refreshed,
     * checking once a second; setting dismissChannelInfoLayout ends the polling early. Callers
     * start it only when the panel was hidden and otherwise just refresh lastShowing.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    String searchedMovie = null, abcMovie = null;
    Category movieSearchList = new Category();

    private SeekBar progressBar,progressBar2;
    /**
     * The twelve-hour 'hh:mm aa' pattern is used both to format the current time and to parse
     * programme start times, so both sides of each comparison share one format.
     */
    SimpleDateFormat timeDateFormatHour, simpleDateFormat = new SimpleDateFormat("hh:mm aa");

    //current program seek bar
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs every 5 seconds: works only when the playing channel has at least one guide
                // entry, and entry 0 is taken as the current programme.
                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();

                    // The end time is compared as text in 'hh:mm aa' form, so the match holds for
                    // that whole minute and each tick within it starts a guide fetch.
                    if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(calendar.getTime()))) {
                        new Thread(new FetchShortEpgRunnable2(IjkGridTvPlayerActivity.this, playingChannel.channelId() + "", playingChannel)).start();
                    }

                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(calendar.getTime());

                    // Both strings hold only a time of day, so they parse to the same base day and
                    // only the time of day is compared.
                    Date d1 = null, d2 = null;
                    d1 = simpleDateFormat.parse(timeStart);
                    d2 = simpleDateFormat.parse(timeEnd);

                    // A PM start with an AM current time means the programme began before
                    // midnight. Example: start 11:30 PM and now 12:15 AM parse to 23:30 and 00:15,
                    // so d1 - d2 is 23 h 15 min, 83700 s, and 86400 - 83700 leaves 2700 s, 45
                    // minutes elapsed.
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        long diff = d1.getTime() - d2.getTime();

                        // Splitting into hours, minutes and seconds and adding them back gives the
                        // same value as diff / 1000 truncated to whole seconds.
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);


                        long secondsIs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                        long progDuration = (60 * 60 * 24); //total seconds in day

                        // program started before midnight: elapsed time wraps around the day
                        secondsIs = progDuration - secondsIs;
                        long durationofProgram = playingChannel.epg.programs.get(0).duration * 1000; // in milliseconds
                        curProgramDurationIs = durationofProgram;

                        int completionPercentage = utils.getProgressPercentage((secondsIs * 1000), durationofProgram);
                        progressBar.setProgress(completionPercentage);
                        progressBar2.setProgress(completionPercentage);

                    } else {
                        // Same-day case: elapsed time is now minus start, so start 08:00 PM and
                        // now 08:40 PM give 2400 s.
                        long diff = d2.getTime() - d1.getTime();

                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);


                        long secondsIs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                        long durationofProgram = playingChannel.epg.programs.get(0).duration * 1000; // in milliseconds
                        curProgramDurationIs = durationofProgram;

                        // Elapsed and total milliseconds go to Utilities.getProgressPercentage;
                        // both seek bars have a maximum of 100, set in onCreate.
                        int completionPercentage = utils.getProgressPercentage((secondsIs * 1000), durationofProgram);
                        progressBar.setProgress(completionPercentage);
                        progressBar2.setProgress(completionPercentage);
                    }

                    if(curProgramDuration != null){
                        curProgramDuration.setVisibility(View.VISIBLE);
                        // Shown in whole minutes: a programme whose duration is 3600 becomes
                        // 3600000 ms and reads '60 Min'.
                        curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Re-posts itself until onDestroy sets destroying, also when the guard above fails or
            // an exception was caught.
            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };

    /**
     * Background fetch for one queue item: with a category it loads a page of that category's
     * channels, with none it loads the category list and the first page of the first category. It
     * authenticates when there is no token or the portal answered 403, and unless cancelled it
     * reports back through onMovieListDownloaded, which advances the queue.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        IjkGridTvPlayerActivity context;
        int start;
        int end;
        boolean canceled;
        Category cat;

        /**
         * Only ends the retry loop in doInBackground; it is separate from AsyncTask.cancel, which
         * onDestroy uses.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(IjkGridTvPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Runs on the UI thread after publishProgress, once the categories are stored, so the
         * category list can appear before the first page of channels arrives.
         */
        @Override
        protected final void onProgressUpdate(String... v) {
            onMoviesListUpdate(cat);
        }

        @Override
        protected String doInBackground(String... args) {
            // dequeueDownload has already set this before execute; it is set again here on the
            // worker thread.
            context.gettingMovieList = true;
            boolean repeat = false;
            int autherr = 0;
            do {
                // authenticate when there is no token yet or the portal refused the last one
                if (repeat || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int statusProfile = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, IjkGridTvPlayerActivity.this);
                    // A profile status of 2 leads to a username and password login when the active
                    // server is set up with credentials, followed by a second profile check that
                    // must return 0. A status of 0 goes on to the fetch, and any other result ends
                    // the task with no data.
                    if (statusProfile == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                    StalkerThread.getActiveServer().getUsername(),
                                    StalkerThread.getActiveServer().getPassword())) {
                                if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, IjkGridTvPlayerActivity.this) != 0) {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else if (statusProfile == 0) {

                    } else {
                        return null;
                    }
                }
                // Cleared on each pass; only a 403 on the category fetch sets it again, and the
                // loop also stops once Cancel has been called.
                repeat = false;

                if (cat != null) {
                    // Only whether the returned vector is empty is checked here; the adapter reads
                    // the category's own channel list once onPostExecute rebinds it.
                    Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                    channelsRetry1 = 1;
                    // Up to five calls in all: the first call plus four retries, because the
                    // counter is tested after each retry and counts up from 1 until it exceeds 3.
                    while (channels.isEmpty()) {
                        channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }
                    try{
                        totalCategoryItems = cat.getTotalItems();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    boolean needToExpand = cat.getTitle().equalsIgnoreCase("ALL");
                } else {
                    // A 403 here re-authenticates and loops at most twice, because autherr must
                    // stay below 3: it goes to 1 and 2 with a repeat, then 3 without.
                    Vector<Category> cats = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

                    if (StalkerProtocol.getLastError() == 403) {
                        if (++autherr < 3) {
                            repeat = true;
                        }
                    }

                    if (!cats.isEmpty()) {
                        // Categories are stored globally before publishing, so onMoviesListUpdate
                        // can build the category list from ChannelManager.
                        ChannelManager.updateCategories(cats, IjkGridTvPlayerActivity.this);
                        publishProgress(args);

                        // The first page of the first category is fetched at once, with the same
                        // retry limit, so the grid has data when onPostExecute builds the adapter.
                        Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);

                        channelsRetry = 1;
                        while (channels.isEmpty()) {
                            channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                            if (channelsRetry > 3) {
                                break;
                            }
                            channelsRetry++;
                        }
                        try{
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                }

            } while (repeat && !canceled);

            return null;
        }

        @Override
        protected final void onPostExecute(final String sz) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * One queued page request. equals treats any two items without a category as equal, whatever
     * their range, so only one category-list fetch can be queued; items with a category match on
     * case-insensitive id plus equal start and end.
     */
    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) obj;
                if (item.cat == null && this.cat == null) {
                    return true;
                } else if (item.cat != null && this.cat != null &&
                        item.cat.getId().equalsIgnoreCase(this.cat.getId()) &&
                        item.start == this.start &&
                        item.end == this.end) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Queue of pending page requests in arrival order; the head is the request being run, and
     * onMovieListDownloaded removes it before the next starts.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Grid adapter over one Category whose count is the portal's reported total rather than the
     * loaded size. Positions past the loaded channels show an empty label and queue the page
     * holding them, so scrolling pulls pages in as they are needed.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat) {
            this.cat = cat;
            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        /**
         * Reports every item the portal says exists, so the grid can scroll into pages not
         * downloaded yet.
         */
        public int getCount() {
            return cat.getTotalItems();
        }

        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }
            // The '*' id branch and the other branch take the same steps.
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    // Page holding the position: with 14 items per page, position 30 is on page 30
                    // / 14 = 2, so downloadMovieList(cat, 2, 3) is queued and null returned for
                    // now.
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                } else {
                    return (Object) (cat.getChannels().get(position));
                }
            } else {

                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                } else {
                    return (Object) (cat.getChannels().get(position));
                }
            }
        }


        /**
         * Records the position asked for; onMovieListDownloaded and onMoviesListUpdate restore it
         * as the selection when they rebind the adapter below API 19.
         */
        public long getItemId(int position) {
            lastPosition = position;
            Channel o = null;
            if (Build.VERSION.SDK_INT < 19) {
                o = (Channel) getItem(lastPosition);
            }
            return position;
        }

        /**
         * Reuses a recycled row view when one is passed in, and fills it from the category's
         * loaded channels or leaves the label empty while the page is queued.
         */
        public View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.text_item8, parent, false);
            }

            TextView tvItem = (TextView) view.findViewById(R.id.chan_name);
            ImageView logo = (ImageView) view.findViewById(R.id.chan_logo);
            ImageView timeShiftIcon = (ImageView) view.findViewById(R.id.timeshift_clock);

            if (cat.getId().equalsIgnoreCase("*")) {
                if (pos >= cat.getChannels().size() && pos < cat.getTotalItems()) {
                    int start = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    tvItem.setText("");
                } else {
                    Channel chan = cat.getChannels().get(pos);
                    tvItem.setText(chan.channelNumber() + "  " + chan.channelName());

                    // The clock icon shows for any archive value other than '0'; it is set both
                    // ways because rows are recycled.
                    if (!chan.getArchive().equals("0")) {
                        timeShiftIcon.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftIcon.setVisibility(View.GONE);
                    }

                    try {
                        if (chan.logoUrl().isEmpty()) {
                            Picasso.with(IjkGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(logo);
                        } else {
                            Picasso.with(IjkGridTvPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2).into(logo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (pos >= cat.getChannels().size() && pos < cat.getTotalItems()) {
                    int start = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    tvItem.setText("");
                } else {
                    Channel chan = cat.getChannels().get(pos);
                    tvItem.setText(chan.channelNumber() + "  " + chan.channelName());

                    if (!chan.getArchive().equals("0")) {
                        timeShiftIcon.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftIcon.setVisibility(View.GONE);
                    }

                    try {
                        if (chan.logoUrl().isEmpty()) {
                            Picasso.with(IjkGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(logo);
                        } else {
                            Picasso.with(IjkGridTvPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2).into(logo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            return view;
        }
    }

    /**
     * Asks for the parent PIN before opening a censored category. A match loads the category the
     * same way catInfoTimer does and closes the dialog; a wrong or empty entry only shows a toast
     * and leaves the dialog open.
     */
    public void showLockDialog(final Category cat){
        try{


        final Dialog seriesEpDialog = new Dialog(IjkGridTvPlayerActivity.this);
        LayoutInflater inflateIs = getLayoutInflater();
        View customGridView = inflateIs.inflate(R.layout.lock_dialog, null);
        final EditText reqET = (EditText) customGridView.findViewById(R.id.lock_et);

        Button okButton = (Button) customGridView.findViewById(R.id.lock_ok_button);
        Button cancelButton = (Button) customGridView.findViewById(R.id.lock_cancel_button);


        seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seriesEpDialog.setContentView(customGridView);
            try{
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch(Exception e){
                e.printStackTrace();
            }



        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()){
                    final String ReqString = reqET.getText().toString();

                    if(StalkerProtocol.getParentPassword().equals(ReqString)){
                        if (adapter == null) {
                            adapter = new MovieAdapter(IjkGridTvPlayerActivity.this);
                        }
                        adapter.setCategory(cat);
                        if(cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()){
                            downloadMovieList(cat, 0, 1);
                        }

                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);
                        if(channelsCountTv != null){
                            if(cat != null){
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / "+totalCategoryItems);
                            }

                        }

                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }

                    }else{
                        Toast.makeText(IjkGridTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                    }

                }else{
                    Toast.makeText(IjkGridTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();

                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (seriesEpDialog.isShowing()) {
                    seriesEpDialog.dismiss();
                }

            }
        });

        seriesEpDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Checks only the active network, unlike isConnectingToInternet, which accepts any connected
     * network.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ijk_grid_tv_player);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // A background image URL saved under 'apppreftvback' wins over the bundled drawable;
            // either way the setting colour fills the layout while loading or after a failure.
            SharedPreferences apppreferences = getSharedPreferences("apppreffile", 0);
            String url = apppreferences.getString("apppreftvback", "");

            if (url.isEmpty()) {
                Glide.with(IjkGridTvPlayerActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }
                });
            } else {
                Glide.with(IjkGridTvPlayerActivity.this).load(url).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkGridTvPlayerActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }
                });
            }
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkGridTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Keeps the screen on and the window fullscreen while this player is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);

        try {
            // Both branches take the first MAC address; colons are replaced by %3A before the
            // serial is generated from it.
            String macs[] = NetworkUtility.getMacAddresses(this);
            if (macs.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":", "%3A"));
                macId = macs[0];
            } else {
                macId = macs[0];
                serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":", "%3A"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        if (fav == null) {
            fav = new FavouriteDB(IjkGridTvPlayerActivity.this);
        }
        favoriteClicked = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Heights are snapped to common panel sizes: 1001 to 1399 become 1080 and 651 to 799
        // become 720, so a reported 1104 becomes 1080; other values stay as measured.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else {
            if (displayHeight > 650 && displayHeight < 800) {
                displayHeight = 720;
            }
        }

        // Widths 1851 to 1999 become 1920 and 1201 to 1349 become 1280; others stay as measured.
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else {
            if (displayWidth > 1200 && displayWidth < 1350) {
                displayWidth = 1280;
            }
        }

        // Starts the typed-number and programme-progress loops; both re-post themselves until
        // destroying is set.
        new Handler().postDelayed(numericTimer, 2000);
        new Handler().postDelayed(timerNumber, 1000);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        numberView = (TextView) findViewById(R.id.channel_numberview);
        numberViewSurface = (TextView) findViewById(R.id.numberviewsurface);

        // The channel-up delay stays at 800 ms unless this request succeeds with a usable value.
        try {
            if (isConnectingToInternet(IjkGridTvPlayerActivity.this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences apppreference = getSharedPreferences("PrefTimePlayer", 0);
        // Inactivity interval in milliseconds, defaulting to two hours, 7200000 ms, when no
        // preference is saved.
        sleepTimeIs = apppreference.getLong("PrefTimePlayerName", 0 + (2 * 60 * 60 * 1000));
        Log.d(TAG, "onCreate: " + sleepTimeIs);

        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);

        // Right on the category list moves focus to the grid's first item; returning false keeps
        // the default key handling.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        chanList.setSelection(0);
                        chanList.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        // Rows of the short guide list; the list is not focusable so D-pad focus moves only
        // between the category list, the grid and the video.
        epgAdapter = new ArrayAdapter<String>(IjkGridTvPlayerActivity.this, R.layout.text_item111);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);

        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);


        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        curProgDateTime = (TextView) findViewById(R.id.current_program_date_time);
        channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgDateTime = (TextView) findViewById(R.id.next_program_date_time);
        chanFullCategory = (TextView) findViewById(R.id.channels_full_category);
        curProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);



        // Clears shared channel and category state left by an earlier session before the first
        // download fills it again.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();


        // Not focusable in windowed mode so D-pad focus stays on the lists; enterFullscreen makes
        // it focusable and exitFullscreen undoes that.
        videoView = (IjkVideoView) findViewById(R.id.video_window);
        videoView.clearFocus();
        videoView.setFocusable(false);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }

            }
        });


        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {

                try {
                    if (channelResolutionTv != null) {
                        // Shown as 'width * height' of the prepared stream.
                        videoResolutionIs = mediaPlayer.getVideoWidth() + " * " + mediaPlayer.getVideoHeight();
                        channelResolutionTv.setText(videoResolutionIs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Buffering start arms a replay in 20 seconds; rendering start, audio start or
                // buffering end cancel it, so only a stall longer than that restarts the channel.
                mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {

                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        reconnectHandler.postDelayed(replayRunnable, 20000);
                                    }
                                });
                                break;
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        reconnectHandler.removeCallbacks(replayRunnable);
                                    }
                                });
                                break;
                        }

                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + i1);
                        return false;
                    }
                });
            }
        });

        // Marks the error so onCompletion does not add a second replay, and replays after 4
        // seconds. A hidden info panel is shown for 2 seconds, and the system bars are hidden
        // again after 3.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {

                isErrorOccured = true;

                reconnectHandler.postDelayed(replayRunnable, 4000);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                            }

                        }, 3000);

                    }
                });

                return false;
            }
        });

        // A stream that ends without an error is replayed almost at once, after 200 ms.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d("CHANNEL", "\n\n========= onCompletion " + isErrorOccured);
                if (!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });

        // Shows the group name and debounces loading through catInfoTimer: if the preview image is
        // already visible only the stamp moves, otherwise the timer is started and the image
        // shown.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

              try{
                  listItemsPosition = position;
                  TextView tv = (TextView) view.findViewById(R.id.cat_name);
                  if (tv != null && chanFullCategory != null) {
                      chanFullCategory.setText("Group  |  " + tv.getText().toString());
                  }

                  // Skips the very first selection event, which comes from filling the list rather
                  // than from the user.
                  if (execOncePlease) {
                      indexIs = position;
                      if (sampleImg.getVisibility() == View.VISIBLE) {
                          lastCatShowing = SystemClock.uptimeMillis();
                      } else {
                          dismissCatInfoLayout = false;
                          new Handler().postDelayed(catInfoTimer, 100);
                          lastCatShowing = SystemClock.uptimeMillis();
                          sampleImg.setVisibility(View.VISIBLE);
                      }
                  }
                  execOncePlease = true;
              }catch (Exception e){
                  e.printStackTrace();
              }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                    try{
                        if(chanList != null) {
                            int pos = chanList.getSelectedItemPosition();
                            // Treats the grid as five columns: positions 0, 5, 10 and so on are in
                            // the left column, so Left from there hands focus back to the category
                            // list.
                            pos = pos % 5;
                            Log.d(TAG, "onKey: "+pos);

                            if(pos == 0){
                                catsList.requestFocus();
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // In fullscreen a click only leaves fullscreen. Otherwise the clicked channel is played
        // unless it is the one already playing, in which case a playing stream goes fullscreen and
        // a stopped one resumes.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    if (isFullscreen) {
                        exitFullscreen();
                    } else {
                        if (onLongClick) {
                            return;
                        }

                        if(favoriteClicked){
                            Channel currentChannel = curFavChannels.get(position);
                            playingChannelIndex = position;
                            if(currentChannel != null){
                                if(playingChannel != null){
                                    // Java groups this as (numbers equal and the playing name
                                    // contains the clicked name) or names equal ignoring case.
                                    if(playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(currentChannel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(currentChannel.channelName().toLowerCase()) || playingChannel.channelName().equalsIgnoreCase(currentChannel.channelName())){
                                        if(videoView.isPlaying()){
                                            enterFullscreen();
                                        }else{
                                            videoView.start();
                                        }
                                        return;
                                    }
                                }
                            }
                            playChannel(currentChannel);
                        }else{

                            Channel currentChannel = adapter.getCategory().getChannels().get(position);
                            playingChannelIndex = position;
                            if(currentChannel != null){
                                if(playingChannel != null){
                                    if(playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(currentChannel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(currentChannel.channelName().toLowerCase()) || playingChannel.channelName().equalsIgnoreCase(currentChannel.channelName())){
                                        if(videoView.isPlaying()){
                                            enterFullscreen();
                                        }else{
                                            videoView.start();
                                        }
                                        return;
                                    }
                                }
                            }
                            playChannel(currentChannel);
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Sets onLongClick so item clicks are ignored until a button of the options dialog clears
        // it.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                Channel currentChannel  = null;
                if(favoriteClicked){
                    currentChannel = curFavChannels.get(position);
                }else{
                    currentChannel = adapter.getCategory().getChannels().get(position);
                }

                if (currentChannel != null) {
                    showTVOptionDialog(currentChannel);
                }
                return false;
            }
        });


        // Fetches the short guide for the highlighted channel on a worker thread, updates the
        // 'position / total' counter, and prefetches the next page when the highlight reaches the
        // last loaded item at a multiple of five pages.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    Channel currentChannel  = null;
                    if(favoriteClicked){
                        currentChannel = curFavChannels.get(position);
                    }else{
                        currentChannel = adapter.getCategory().getChannels().get(position);
                    }



                    selectedChannel = currentChannel;
                    selChannelPos = position+1;
                    // Uses FetchShortEpgRunnable, which updates only the guide list, so browsing
                    // does not overwrite the playing channel's programme labels.
                    new Thread(new FetchShortEpgRunnable(IjkGridTvPlayerActivity.this, currentChannel.channelId() + "", currentChannel)).start();

                    try{
                        if(channelsCountTv != null){
                            channelsCountTv.setText(""+selChannelPos+" / "+totalCategoryItems);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try{

                        selPos =  position+1;

                        // Row 1 of the category list is favourites, which has no pages to
                        // prefetch; the guide fetch and counter above still run.
                        if(listItemsPosition == 1){
                            return;
                        }
                        Category cat = adapter.getCategory();
                        // Example: with 14 items per page selVal is 70; highlighting item 70 while
                        // exactly 70 channels are loaded gives 70 % 70 == 0 and queues page 70 /
                        // 14 = 5.
                        selVal = cat.getMaxPageItems()*5;
                        selModResult = selPos % selVal;
                        Log.d(TAG, "onItemSelected: "+selModResult);


                        if(cat.getChannels().size() < currentCategory.getTotalItems()){
                            if(selPos == cat.getChannels().size() && selModResult == 0){

                                int start = selPos / currentCategory.getMaxPageItems();
                                downloadMovieList(currentCategory, start , start + 1);
                                return;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Queues the first download with no category, which loads the category list and the first
        // page.
        downloadMovieList(null, 0, 1);

        destroying = false;
        // Arms the first inactivity prompt sleepTimeIs from now.
        startUserActivityHandler();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // Hide the system bars again shortly after either of them becomes visible.

                boolean isNavigationVisible =
                        (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                boolean isStatusBarVisible =
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;

                if (isNavigationVisible || isStatusBarVisible) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Options for a long-pressed channel: add it to or remove it from favourites, depending on
     * whether the grid shows favourites, or open TvGuideActivity for it. Censored channels are
     * refused, and every button clears onLongClick.
     */
    private void showTVOptionDialog(final Channel curCh) {
        try {
            final Dialog seriesEpDialog = new Dialog(IjkGridTvPlayerActivity.this);
            LayoutInflater inflateIs = getLayoutInflater();
            View customGridView = inflateIs.inflate(R.layout.custom_box_tv_dialog, null);

            Button addFavorites = (Button) customGridView.findViewById(R.id.movies_button);
            Button programGuide = (Button) customGridView.findViewById(R.id.series_button);
            Button cancel = (Button) customGridView.findViewById(R.id.cancel_button);

            if (favoriteClicked) {
                addFavorites.setText("Remove From Favourites");
            } else {
                addFavorites.setText("Add To Favourites");
            }
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(customGridView);
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            addFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (curCh.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(IjkGridTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                        return;
                    }

                    // Favourites are stored as server name plus channel id, so each server keeps
                    // its own entries in the same database.
                    selectedChannelNumber = String.valueOf(curCh.channelId());
                    String tempData = "";

                    if (favoriteClicked) {
                        fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                        List<String> addedlist = fav.allChannels();
                        Iterator iterator_sm = addedlist.iterator();
                        while (iterator_sm.hasNext()) {
                            String perItem = (String) iterator_sm.next();
                            // Builds a comma list of this server's ids with the prefix stripped:
                            // entries 'srvA12', 'srvA40' and 'srvB7' with server 'srvA' give
                            // '12,40,', and the trailing comma is cut before sending.
                            tempData += perItem.startsWith(Constants.connectedServerName) ? perItem.substring(Constants.connectedServerName.length()) + "," : "";
                        }
                        // With no entries left an empty string is sent; in both cases the grid
                        // then reloads favourites.
                        if (tempData.isEmpty()){
                            new sendFavChannelsInfoTask().execute("");
                            new getAllFavChannelsTask().execute();
                        }else{
                            Log.d(TAG, "onClick: "+tempData.substring(0, tempData.length() - 1));
                            new sendFavChannelsInfoTask().execute(tempData.substring(0, tempData.length() - 1));
                            new getAllFavChannelsTask().execute();

                        }

                        onLongClick = false;

                    } else {


                        // Duplicate check on the stored key; an existing entry only shows a toast
                        // and nothing is sent.
                        if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                            Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();

                        } else {
                            fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                            List<String> addedlist = fav.allChannels();
                            Iterator iterator_sm = addedlist.iterator();
                            while (iterator_sm.hasNext()) {
                                String perItem = (String) iterator_sm.next();
                                tempData += perItem.startsWith(Constants.connectedServerName) ? perItem.substring(Constants.connectedServerName.length()) + "," : "";
                            }
                            Log.d(TAG, "onClick: "+tempData.substring(0, tempData.length() - 1));
                            new sendFavChannelsInfoTask().execute(tempData.substring(0, tempData.length() - 1));

                            Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();

                        }
                        onLongClick = false;
                    }

                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            programGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;
                        if (curCh != null) {
                            Intent toLaunchTvGuideActivity = new Intent(IjkGridTvPlayerActivity.this, TvGuideActivity.class);
                            toLaunchTvGuideActivity.putExtra(CURRENT_CHANNEL, curCh);
                            // Request code 7 makes onActivityResult replay playingChannel when the
                            // guide closes.
                            startActivityForResult(toLaunchTvGuideActivity, 7);
                        }

                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the video to fill its parent and gives it focus for key handling, then shows the
     * info panel with a fresh 5-second hide timer, or only refreshes the stamp if the panel is
     * already showing.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();

        isFullscreen = true;
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }

        HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
    }

    /**
     * Restores the preview window and puts the grid selection back on the playing channel when
     * that index is still inside the shown list.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            if (favoriteClicked) {
                if (playingChannelIndex < curFavChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            } else {
                Category cat = adapter.getCategory();
                if (playingChannelIndex < cat.getChannels().size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Sizes are in dp scaled by density: at density 1.5 the window is 420 x 237 px, placed
        // 1425 px from the left and 150 px from the top.
        params.width = (int) (280.0f * metrics.density);
        params.height = (int) (158.0f * metrics.density);
        params.leftMargin = (int) (950.0f * metrics.density);
        params.topMargin = (int) (100.0f * metrics.density);
        channelInfo.setVisibility(View.GONE);

        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);

        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);

    }

    /**
     * Starts a channel. Temporary-link channels show their name and logo and hand off to
     * AsyncTuneRunnable, which calls asyncTune later; other channels play the stream URL at once,
     * become playingChannel and get their guide reused or fetched. A null channel only resets
     * playInFullscreen.
     */
    void playChannel(Channel ch) {
        if (ch != null) {

            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }
            if (timeShiftLogo != null) {
                if (!ch.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            // Cancels any pending replay and bumps tuneSeq so a resolve still running for an
            // earlier channel is ignored when it returns.
            reconnectHandler.removeCallbacks(replayRunnable);
            tuneSeq++;
            isErrorOccured = false;
            String cmd = ch.streamUrl();
            // Keeps only the text after the first space, so 'a b' becomes 'b'; a command with no
            // space, or one starting with a space, is used whole.
            int spIndex = cmd.indexOf(" ");
            if (spIndex > 0) {
                cmd = cmd.substring(spIndex + 1);
            }
            if (ch.useTmpLink()) {
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());

                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(IjkGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(IjkGridTvPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Thread(new AsyncTuneRunnable(IjkGridTvPlayerActivity.this, cmd, ch)).start();
                // On this path playingChannel and playInFullscreen are left for asyncTune to set
                // and reset.
                return;
            } else {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            }

            Map<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("User-Agent", userAgent);
            httpHeaders.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

            // The direct stream is requested with the fixed userAgent and an X-User-Agent header.
            videoView.setVideoURI(Uri.parse(cmd), httpHeaders);
            videoView.start();

            playingChannel = ch;
            currentChannelText.setText(ch.channelName());
            channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());

            try {
                if (ch.logoUrl().isEmpty()) {
                    Picasso.with(IjkGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(IjkGridTvPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (playInFullscreen) {
                enterFullscreen();
            }

            if (ch.epg != null) {

                //fetch If Time Elapsed
                long epgTimeElapsed = System.currentTimeMillis() - ch.epg.getCreated().getTime();
                // A guide older than 300000 ms, five minutes, is fetched again; a newer one is
                // shown straight away.
                if (epgTimeElapsed > 300000) {
                    new Thread(new FetchShortEpgRunnable2(IjkGridTvPlayerActivity.this, ch.channelId() + "", ch)).start();
                } else {
                    updateShortEPG2(ch.epg);
                }


            } else {
                new Thread(new FetchShortEpgRunnable2(IjkGridTvPlayerActivity.this, ch.channelId() + "", ch)).start();
            }


            try {

                // Reports playback to the portal with the channel id and link id on a background
                // task.
                new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset even when ch is null, so a fullscreen request never carries over to a later call.
        playInFullscreen = false;
    }

    /**
     * Steps to the next item of whichever list the grid shows; past the last loaded item it
     * replays the current channel. When the step lands on the last loaded item of a partly loaded
     * category, the next page is queued first: with 28 of 50 loaded and 14 per page, index 27
     * queues page 28 / 14 = 2.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {

                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    playingChannelIndex++;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }

            } else {
                Category cat = adapter.getCategory();
                int sz = cat.getChannels().size();
                if (playingChannelIndex + 1 < sz) {
                    playingChannelIndex++;

                    if(sz < currentCategory.getTotalItems()){
                        if(playingChannelIndex+1 == sz){

                            int start = (playingChannelIndex+1) / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, start, start + 1);
                        }
                    }
                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }

            }

            // In fullscreen the info panel is shown, or its hide stamp refreshed, so the new
            // channel name appears.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Steps back one item in the shown list; at the first item it replays the current channel.
     * Like playNextChannel it refreshes the info panel in fullscreen.
     */
    void playPrevChannel() {
       try{
           if (favoriteClicked) {
               if (playingChannelIndex -1 >= 0) {
                   playingChannelIndex--;
                   playChannel(curFavChannels.get(playingChannelIndex));
               }else{
                   playChannel(playingChannel);
               }
           } else {
               Category cat = adapter.getCategory();
               if (playingChannelIndex - 1 >= 0) {
                   playingChannelIndex--;
                   playChannel(cat.getChannels().get(playingChannelIndex));
               } else {
                   playChannel(playingChannel);
               }
           }

           if (isFullscreen) {
               if (channelInfo.getVisibility() == View.VISIBLE) {
                   lastShowing = SystemClock.uptimeMillis();
               } else {
                   dismissChannelInfoLayout = false;
                   new Handler().postDelayed(channelInfoTimer, 1000);
                   lastShowing = SystemClock.uptimeMillis();
                   channelInfo.setVisibility(View.VISIBLE);
               }
           }

       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Fills the short guide list for a browsed channel with 'start - name' rows and returns the
     * first programme as 'start - end     name', or null when the guide has no programmes.
     */
    String updateShortEPG(ChannelEPG epg) {

        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String topid_ln = null;
        for (ChannelEPG.Program pg : programs) {
            String local_time_pieces[] = pg.time.split(" ");
            epgAdapter.add(pg.t_time_24+" - "+pg.name);
            if (count == 0) {
                topid_ln = pg.t_time_24+" - "+pg.t_time_to_24+"     " + pg.name;
            }
            count++;
        }

        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        return topid_ln;

    }

    /**
     * Like updateShortEPG, but also fills the current and next programme labels from entries 0 and
     * 1, clears labels that have no entry, and recomputes the progress bars; used for the playing
     * channel.
     */
    String updateShortEPG2(ChannelEPG epg) {

        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String topid_ln = null, curProgDesc = null, currentProgName = null, curProgName = null, nextProgName = null, nextProgTime = null, curProgTime = null;
        for (ChannelEPG.Program pg : programs) {
            epgAdapter.add(pg.t_time_24+" - "+pg.name);
            if (count == 0) {
                topid_ln = pg.t_time_24+" - "+pg.t_time_to_24+"     " + pg.name;
                curProgDesc = pg.descr;
                currentProgName = pg.name;
                curProgTime = pg.t_time_24+" - "+pg.t_time_to_24;
            }
            if (1 == count) {
                nextProgName = pg.name;
                nextProgTime = pg.t_time_24+" - "+pg.t_time_to_24;

            }
            count++;
        }

        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        // Without a current programme both labels are cleared and both progress bars go back to
        // zero.
        if (channelFullProgram != null && curProgDateTime != null && currentProgName != null && curProgTime != null) {
            channelFullProgram.setText(currentProgName);
            curProgDateTime.setText(curProgTime);
        } else {
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
        }

        if (channelNextFullProgram != null && nextProgDateTime != null && nextProgName != null && nextProgTime != null) {
            channelNextFullProgram.setText(nextProgName);
            nextProgDateTime.setText(nextProgTime);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && topid_ln != null) {
            currentChannelProgram.setText(topid_ln);
        } else {
            currentChannelProgram.setText("");

        }

        if (currentChannelDesc != null && curProgDesc != null) {
            currentChannelDesc.setText(curProgDesc);
        } else {
            currentChannelDesc.setText("");
        }

        setProgressBarPlease();
        return topid_ln;

    }

    /**
     * Computes progress at once with the same arithmetic as timerNumber, so the bars are right as
     * soon as a guide arrives rather than on the next 5-second tick. For example, start 10:00 PM
     * and now 10:15 PM give 900 s elapsed.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                Calendar calendar = Calendar.getInstance();

                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(calendar.getTime());

                Date d1 = null, d2 = null;
                d1 = simpleDateFormat.parse(timeStart);
                d2 = simpleDateFormat.parse(timeEnd);

                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long diff = d1.getTime() - d2.getTime();

                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000);


                    long secondsIs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                    long progDuration = (60 * 60 * 24); //total seconds in day

                    // program started before midnight: elapsed time wraps around the day
                    secondsIs = progDuration - secondsIs;
                    long durationofProgram = playingChannel.epg.programs.get(0).duration * 1000; // in milliseconds
                    curProgramDurationIs = durationofProgram;

                    int completionPercentage = utils.getProgressPercentage((secondsIs * 1000), durationofProgram);
                    progressBar.setProgress(completionPercentage);
                    progressBar2.setProgress(completionPercentage);

                } else {
                    long diff = d2.getTime() - d1.getTime();

                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000);


                    long secondsIs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                    long durationofProgram = playingChannel.epg.programs.get(0).duration * 1000; // in milliseconds
                    curProgramDurationIs = durationofProgram;

                    int completionPercentage = utils.getProgressPercentage((secondsIs * 1000), durationofProgram);
                    progressBar.setProgress(completionPercentage);
                    progressBar2.setProgress(completionPercentage);
                }

                if (curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);
                    curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a temporary stream link on a worker thread, authenticating when needed, then posts
     * the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        IjkGridTvPlayerActivity context;
        String cmd;
        String sz;
        Channel ch;
        /**
         * Captured when the runnable is built, right after playChannel has incremented tuneSeq.
         */
        int seq = tuneSeq;

        public AsyncTuneRunnable(IjkGridTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void run() {
            sz = "";
            boolean repeat = false;
            int autherr = 0;
            do {
                // authenticate when there is no token yet or the portal refused the last one
                if (repeat || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int statusProfile = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, IjkGridTvPlayerActivity.this);
                    // Same profile and login rules as DownloadMovieList; any failure breaks out
                    // with sz still empty, and the result is posted anyway.
                    if (statusProfile == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                    StalkerThread.getActiveServer().getUsername(),
                                    StalkerThread.getActiveServer().getPassword())) {
                                if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, IjkGridTvPlayerActivity.this) != 0) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (statusProfile == 0) {

                    } else {
                        break;
                    }
                }
                repeat = false;
                sz = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                // Up to three createTmpUrl calls in all: the counter starts at 1, and the loop
                // stops on the second empty retry.
                urlRetry = 1;
                while (sz.isEmpty()) {
                    sz = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1) {
                        break; // give up after a single retry
                    }
                    urlRetry++;
                }

                // The first 403 triggers one more authentication and resolve; a second 403 ends
                // the loop.
                if (StalkerProtocol.getLastError() == 403) {
                    if (++autherr < 2) {
                        repeat = true;
                    }
                }
            } while (repeat);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the result if playChannel ran again meanwhile: a tune started with seq
                    // 5 is ignored once tuneSeq is 6.
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, sz);
                    }

                }
            });
        }
    }

    /**
     * Fetches the short guide on a worker thread, stores it on the channel, and shows it through
     * updateShortEPG2 on the UI thread; a null result leaves everything unchanged.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        IjkGridTvPlayerActivity context;
        String channelId;
        ChannelEPG re;
        Channel ch;

        public FetchShortEpgRunnable2(IjkGridTvPlayerActivity context, String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            re = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (re == null) {
                return;
            }

            // Stored on the channel so playChannel can reuse it for five minutes after its
            // creation time.
            ch.epg = re;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateShortEPG2(re);
                    if (ch != playingChannel) {

                    }

                }
            });


        }
    }

    /**
     * Guide fetch for the highlighted grid item; the list is updated only if that channel is still
     * selected or playing when the result arrives.
     */
    class FetchShortEpgRunnable implements Runnable {
        IjkGridTvPlayerActivity context;
        String channelId;
        ChannelEPG re;
        Channel ch;

        public FetchShortEpgRunnable(IjkGridTvPlayerActivity context, String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            re = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (re == null) {
                return;
            }

            ch.epg = re;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fast scrolling can start several fetches; this test keeps a late result for
                    // an item no longer highlighted off the list.
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    updateShortEPG(re);
                    if (ch != playingChannel) {

                    }
                }
            });
        }
    }

    /**
     * Returns the width measured and snapped in onCreate; 0 before any instance has been created.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    /**
     * Gets the screen height.
     */
    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Code 7 comes back from TvGuideActivity and replays playingChannel; code 100 reloads the
     * categories only if none are loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            playChannel(playingChannel);
        }

    }

    /**
     * Sets the static connecting flag and clears isConnectRead.
     */
    public void setConnecting(boolean connecting) {
        IjkGridTvPlayerActivity.isConnecting = connecting;
        isConnectRead = false;
    }

    private long lastClickTime = 0;

    //threshhold delay
    private int threshHoldDelay = 800;

    /**
     * In fullscreen Up plays the next channel and Down the previous one. Back first hides the info
     * panel, then leaves fullscreen, and outside fullscreen Back or Home finishes. Menu and the
     * EPG key open the guide for the highlighted channel, the favourite key toggles it in
     * favourites, and the info key toggles the panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

            // Ignores Up presses closer together than threshHoldDelay, 800 ms by default: presses
            // at 0, 500 and 900 ms change channel at 0 and 900.
            if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {

            playPrevChannel();
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    dismissChannelInfoLayout = true;
                } else {
                    exitFullscreen();
                }
                // Returning true consumes Back so the activity stays open.
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (selectedChannel != null) {
                Intent toLaunchTvGuideActivity = new Intent(IjkGridTvPlayerActivity.this, TvGuideActivity.class);
                toLaunchTvGuideActivity.putExtra(CURRENT_CHANNEL, selectedChannel);
                startActivityForResult(toLaunchTvGuideActivity, 7);
            }
        } else if (keyCode == Constants.epgButton) {
            try {
                if (selectedChannel != null) {
                    Intent toLaunchTvGuideActivity = new Intent(IjkGridTvPlayerActivity.this, TvGuideActivity.class);
                    toLaunchTvGuideActivity.putExtra(CURRENT_CHANNEL, selectedChannel);
                    startActivityForResult(toLaunchTvGuideActivity, 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.favButton) {
            if (selectedChannel != null) {
                selectedChannelName = selectedChannel.channelName();
                selectedChannelNumber = String.valueOf(selectedChannel.channelId());
                String tempData = "";

                // Inside favourites the key removes the highlighted channel; elsewhere it adds it
                // unless it is censored or already stored.
                if (favoriteClicked) {
                    fav.removeChannel(Constants.connectedServerName + "" + selectedChannelNumber);
                    List<String> addedlist = fav.allChannels();
                    Iterator iterator_sm = addedlist.iterator();
                    while (iterator_sm.hasNext()) {
                        String getChannelString = (String) iterator_sm.next();
                        // Same prefix filter as the options dialog, with a length check before the
                        // prefix comparison.
                        if (getChannelString.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(getChannelString.substring(0, Constants.connectedServerName.length()))) {
                            tempData += getChannelString.substring(Constants.connectedServerName.length()) + ",";
                        }

                    }
                    if (tempData.isEmpty()) {
                        new sendFavChannelsInfoTask().execute("");
                        new getAllFavChannelsTask().execute();
                    } else {
                        new sendFavChannelsInfoTask().execute(tempData.substring(0, tempData.length() - 1));
                        new getAllFavChannelsTask().execute();
                    }
                    HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                } else if (selectedChannel.isCensored()) {
                    Toast.makeText(IjkGridTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                    HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                } else {

                    if (fav.allChannels().contains(Constants.connectedServerName + "" + selectedChannelNumber)) {
                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();

                    } else {
                        fav.addChannel(Constants.connectedServerName + "" + selectedChannelNumber);
                        List<String> addedlist = fav.allChannels();
                        Iterator iterator_sm = addedlist.iterator();
                        while (iterator_sm.hasNext()) {
                            String getChannelString = (String) iterator_sm.next();
                            if (getChannelString.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(getChannelString.substring(0, Constants.connectedServerName.length()))) {
                                tempData += getChannelString.substring(Constants.connectedServerName.length()) + ",";
                            }

                        }
                        new sendFavChannelsInfoTask().execute(tempData.substring(0, tempData.length() - 1));

                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();

                    }
                    HomeActivity.hideActionBar(IjkGridTvPlayerActivity.this);
                }
            }


        } else if (keyCode == Constants.playInfo) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                } else {
                    channelInfo.setVisibility(View.GONE);
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queues a page request unless an equal one is already waiting or running, then tries to start
     * the queue head; calls from getView for every row of an unloaded page collapse into one
     * request.
     */
    public void downloadMovieList(Category cat, int start, int end) {

        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        Iterator<DownloadItem> it = downloads.iterator();
        while (it.hasNext()) {
            DownloadItem scannedItem = it.next();
            if (scannedItem.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        if (!found) {
            downloads.add(item);
        }
        dequeueDownload();
    }

    /**
     * Starts the head item only when no task runs; the previous task object, if any, gets Cancel()
     * so its retry loop ends.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty()) {
            if (!gettingMovieList) {
                DownloadItem item = downloads.get(0);
                gettingMovieList = true;
                if (currentDownloadTask != null) {
                    currentDownloadTask.Cancel();
                }
                currentDownloadTask =
                        new DownloadMovieList(this, item.cat, item.start, item.end);
                currentDownloadTask.execute();
            }
        }
    }

    DownloadMovieList currentDownloadTask;

    @Override
    public void onDestroy() {
        // Stops the self-rescheduling loops that check this flag and makes a late
        // onMovieListDownloaded return at once.
        destroying = true;
        if (currentDownloadTask != null) {
            // AsyncTask.cancel(true) interrupts the worker and skips onPostExecute, so the queue
            // does not advance after this.
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;


        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive()) {
                currentDownloadThread.stop();
            }
        }

        currentDownloadThread = null;

        reconnectHandler.removeCallbacks(replayRunnable);
        if (videoView != null){
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * Runs on the UI thread after each download: refreshes the counter, builds the grid adapter
     * for the first category on the first load or refreshes the existing one, then in finally pops
     * the finished head and starts the next item, so an exception here still advances the queue.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying) {
            return;
        }
        try{
            if(channelsCountTv != null){
                channelsCountTv.setText(""+selChannelPos+" / "+totalCategoryItems);
            }

            if (adapter == null) {
                if (cat == null) {
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is set again and the last requested position restored.
                if (Build.VERSION.SDK_INT < 19) {
                    int lastIdx = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastIdx);
                } else {
                    chanList.invalidate();
                }
            }
            StalkerProtocol.getLastError();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Removing index 0 relies on the head of the queue being the request that just
            // finished.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
        }

    }

    /**
     * The first call fills the category list from ChannelManager and selects row 0; later calls
     * create the grid adapter if missing, or refresh it while a download is running.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter4(IjkGridTvPlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            if (cat == null) {
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int lastIdx = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastIdx);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * True until onMoviesListUpdate has set the category list adapter once.
     */
    boolean catsListEmpty = true;
    AlertDialog errorDialog = null;

    /**
     * Stops the stream whenever the activity leaves the foreground and reports the stop to the
     * portal.
     */
    @Override
    protected void onPause() {
        super.onPause();
       try{
           if (videoView != null){
               videoView.stopPlayback();
           }

            new setLogStopTask().execute();
       }catch(Exception e){
           e.printStackTrace();
       }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Applies a resolved link on the UI thread. A non-zero error from the last portal call aborts
     * playback; otherwise the URL is played with a user agent of Constants.customNewUserAgent, '-'
     * and the MAC, through the P2P engine when Constants.isP2pEnabled is 'yes'.
     */
    public void asyncTune(Channel ch, String cmd) {
        try{
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            if (StalkerProtocol.getLastError() != 0) {
                playInFullscreen = false;
                return;
            }

            Map<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("User-Agent", Constants.customNewUserAgent+"-"+macId);

            if(Constants.isP2pEnabled.equalsIgnoreCase("yes")){
                Log.d(TAG, "asyncTune: yes...");
                P2pEngine engine = P2pEngine.getInstance();
                if (engine != null){
                    engine.addP2pStatisticsListener(new P2pStatisticsListener() {
                        @Override
                        public void onHttpDownloaded(long value) {

                        }

                        @Override
                        public void onP2pDownloaded(long value, int speed) {
                            Log.d(TAG, "onP2pDownloaded value: " + value + " Speed: " + speed);
                        }

                        @Override
                        public void onP2pUploaded(long value) {
                            Log.d(TAG, "onP2pUploaded: value:" + value);
                        }

                        @Override
                        public void onServerConnected(boolean isConnected) {
                            Log.d(TAG, "onServerConnected connected: " + isConnected);
                        }

                        @Override
                        public void onPeers(List<String> peers) {
                            Log.d(TAG, "onPeers: peers: " + peers);
                        }
                    });


                    // pass the http headers to p2p engine
                    engine.setHttpHeadersForHls(httpHeaders);
                    String oldUrl = cmd;
                    // The P2P engine rewrites the URL and playback uses the rewritten one; it
                    // received the same headers just before.
                    cmd = engine.parseStreamUrl(oldUrl);
                    videoView.setVideoURI(Uri.parse(cmd), httpHeaders);
                    videoView.start();
                }
            }else{
                Log.d(TAG, "asyncTune: no...");
                videoView.setVideoURI(Uri.parse(cmd), httpHeaders);
                videoView.start();
            }

            playingChannel = ch;

            if (playInFullscreen) {
                enterFullscreen();
            }

            // Unlike playChannel, this path always fetches the guide instead of reusing a stored
            // one.
            new Thread(new FetchShortEpgRunnable2(IjkGridTvPlayerActivity.this, ch.channelId() + "", ch)).start();


            try {
                new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            playInFullscreen = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Collects typed channel numbers: digit keys append to chNumber up to four digits and show it
     * in both number views, Delete removes the last digit, and each press refreshes the stamp
     * numericTimer waits on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (chNumber.length() < 4) {
                // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit value:
                // KEYCODE_5 yields 5, and adding '0' then gives the character '5'.
                char c = (char) keyCode;
                c -= KeyEvent.KEYCODE_0;
                if (c == 0 && chNumber.length() == 0) // as no channel 0 is available
                    return true;
                c += '0';
                chNumber.append(c);
                numberView.setText(chNumber.toString());
                numberView.invalidate();

                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }
            if (!isShowingNumber && numberView != null) {
                if (numberView.getVisibility() != View.VISIBLE) {
                    isShowingNumber = true;
                    numberView.setText(chNumber.toString());
                    numberView.setVisibility(View.VISIBLE);

                    numberViewSurface.setText(chNumber.toString());
                    numberViewSurface.setVisibility(View.VISIBLE);
                }

            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (chNumber.length() > 0) {
                chNumber.deleteCharAt(chNumber.length() - 1);
                numberView.setText(chNumber.toString());
                numberView.invalidate();

                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Digits typed so far; emptied by clearChannelNumber.
     */
    StringBuffer chNumber = new StringBuffer();

    long lastShowingNumber;
    boolean isShowingNumber;

    /**
     * Checks once a second; two seconds after the last digit it hides the number views and plays,
     * in fullscreen, the channel whose number matches the typed text. Typing 1 and 2 and then
     * pausing tunes channel '12'; an unknown number only clears the entry.
     */
    Runnable numericTimer = new Runnable() {
        public void run() {

            if (isShowingNumber) {
                if (SystemClock.uptimeMillis() - lastShowingNumber > 2000) {
                    Log.d(TAG, "run: numeric called... " + getChannelNumber());
                    isShowingNumber = false;
                    numberView.setVisibility(View.GONE);

                    numberViewSurface.setVisibility(View.GONE);


                    if (chNumber.length() > 0) {
                        playInFullscreen = true;
                        try {
                            // Looked up by the exact typed text, so the key is the digit string
                            // without any padding.
                            Channel ch = Channel.chAllNumberMap.get(getChannelNumber());
                            if (ch != null) {
                                clearChannelNumber();
                                playChannel(ch);
                            } else {
                                clearChannelNumber();
                                playInFullscreen = false;
                            }
                        } catch (Exception e) {
                            clearChannelNumber();
                        }
                    }
                    if (playingChannel != null) {
                        final ChannelEPG epg = playingChannel.epg;
                    }
                }
            }

            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }
        }
    };

    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);

        numberViewSurface.setVisibility(View.GONE);

        if (chNumber.length() > 0) {
            chNumber.delete(0, chNumber.length());
        }
    }

    /**
     * Fetches the Up-key delay from Constants.threshHoldUrl: the 'hold' field is parsed as an int
     * in milliseconds, and any parse or network failure keeps 800. The request has a ten-second
     * timeout, one retry, a backoff multiplier of 1 and no cache.
     */
    private void getPlayerThreshHoldVolley() {
        RequestQueue queue = Volley.newRequestQueue(IjkGridTvPlayerActivity.this);
        final StringRequest request = new StringRequest(Request.Method.GET, Constants.threshHoldUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String hold = object.getString("hold");

                    if (hold != null) {
                        threshHoldDelay = Integer.parseInt(hold);
                        Log.d(TAG, "onResponse: " + threshHoldDelay);

                    }

                } catch (Exception e) {
                    threshHoldDelay = 800;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                threshHoldDelay = 800;
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * True when any network reported by ConnectivityManager is connected.
     */
    public boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Reloads favourites from the portal in the background and stores them in ChannelManager, then
     * on the UI thread shows them in the grid with a favourites adapter and resets the counter to
     * '1 / count'.
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try{
                ChannelManager.favoriteChannels.clear();
                curFavChannels = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

                ChannelManager.updateFavoriteChannels(curFavChannels);
            }catch(Exception e){
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            customeFavoriteAdapter = new CustomGridFavoriteAdapter(IjkGridTvPlayerActivity.this, R.layout.text_item8, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);

            if(channelsCountTv != null){
                if(curFavChannels != null){
                    totalCategoryItems = curFavChannels.size();
                    channelsCountTv.setText("1 / "+totalCategoryItems);
                }

            }
        }
    }

    /* reports that playback has stopped */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try{
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            }catch(Exception e){
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Expects two Integer arguments, channel id then link id, as passed by playChannel and
     * asyncTune.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try{
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);
            }catch(Exception e){
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Sends a comma-separated list of channel ids for the connected server; an empty string is
     * sent when none remain.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try{
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0]);

            }catch(Exception e){
                e.printStackTrace();
            }

            return "";
        }
    }

}
