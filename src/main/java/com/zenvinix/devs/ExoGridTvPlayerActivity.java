/*
 * Runs a TV screen that shows a list of categories, a grid of channels and a small video preview
 * that can be enlarged to full screen, with program guide details drawn over the video. Category
 * and channel pages come from the portal through StalkerProtocol. Requests are queued by
 * downloadMovieList and dequeueDownload, run one at a time in DownloadMovieList, and land back on
 * the UI thread in onMoviesListUpdate and onMovieListDownloaded. Picking a channel goes through
 * playChannel, which either hands the URL straight to playStream or first resolves a temporary
 * link on a worker thread (AsyncTuneRunnable, then asyncTune); tuneSeq makes a late result from an
 * older tune get dropped. Several Runnables repost themselves on Handlers to drive timers for
 * number entry, program progress, overlay hiding, category switching and the inactivity prompt.
 * Favourites are kept in FavouriteDB under a server-name prefix, and each change pushes this
 * server's full id list to the portal.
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
import android.view.SurfaceView;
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomGridFavoriteAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavouriteDB;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.ChannelEPG.Program;
import com.zenvinix.devs.Utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ExoGridTvPlayerActivity extends Activity{


    final String TAG = "StalkerProtocol";
    /**
     * Static, so every instance of this screen shares these flags; setConnecting writes
     * isConnecting and always resets isConnectRead to false at the same time.
     */
    static boolean isConnecting = false, isConnectRead = false;
    /**
     * Screen size in pixels, read in onCreate and rounded to 1080/720 or 1920/1280 when close to
     * those values; getScreenHeight and getScreenWidth return them without needing an instance.
     */
    static int displayHeight;
    static int displayWidth;
    CustomGridFavoriteAdapter customeFavoriteAdapter;
    static ExoGridTvPlayerActivity currentInstance = null;
    /**
     * Starts false so that the first selection event on the category list, which fires when the
     * list is first filled, is skipped; only later selections start a category switch.
     */
    boolean execOncePlease;
    /**
     * Static and created only when still null, so one FavouriteDB object is reused by every later
     * instance of this screen.
     */
    static FavouriteDB fav = null;
    /**
     * Category-list position chosen by the user: 0 loads category 0, 1 loads the favourites, and
     * any higher value n loads category n - 1, so the favourites entry sits between the first and
     * second category.
     */
    int indexIs;

    String selectedChannelNumber;
    TextView nextProgDateTime;
    TextView curProgDateTime;
    TextView channelResolutionTv;
    String videoResolutionIs;
    ImageView timeShiftLogo;

    /**
     * playingChannelIndex is the index of the playing channel within the list shown now (category
     * channels or curFavChannels); playNextChannel and playPrevChannel step it, and exitFullscreen
     * selects it again in the grid.
     */
    int listItemsPosition, playingChannelIndex, clickedChannelIndex;
    static Object padLock = new Object();
    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    protected boolean isFullscreen;
    TextView numberView;
    TextView numberViewSurface;
    SurfaceView surfaceView;
    int videoWidth, videoHeight;
    boolean sizeKnown;
    String timeStart;
    String timeEnd;
    SimpleDateFormat timeDateFormatHour;
    TextView curProgramDuration;
    long curProgramDurationIs;
    /**
     * Posted with a 4000 ms delay by onPlayerError to tune playingChannel again; playChannel
     * removes any pending post first, so a tune the user starts by hand cancels an automatic retry
     * that is still waiting.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * When true, exitFullscreen keeps the current grid selection instead of jumping back to the
     * playing channel; it is reset to false on every exit from full screen.
     */
    private boolean goTofullScreenByKeyPad = false;
    String selectedChannelName = "";
    Dialog infoDialog;
    /**
     * Set while the long-press option dialog is open so that the item click which can follow a
     * long press does not also tune the channel; each dialog button resets it.
     */
    boolean onLongClick = false;
    String abcMovie;
    /**
     * True while the grid shows favourites; it decides whether positions index curFavChannels or
     * the adapter's category channels in the click, selection, next and previous handlers.
     */
    boolean favoriteClicked = false;
    /**
     * Retry counters for the temporary-link and channel-page loops in AsyncTuneRunnable and
     * DownloadMovieList; those loops reset them to 1 before each use.
     */
    int urlRetry = 1;
    int tuneSeq = 0;
    int channelsRetry = 1;
    int channelsRetry1 = 1;
    /**
     * Set to true once analyzeTracks has rebuilt the three track lists after the first rendered
     * frame.
     */
    private boolean mTracksReady;
    private SimpleExoPlayer mExoPlayer;
    private DefaultTrackSelector mTrackSelector;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Renderer index of the last audio, video and text track found by analyzeTracks; a type with
     * no tracks keeps its earlier value.
     */
    private int subtitleRenderIndex, audioRenderIndex, videoRenderIndex;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    private Handler mHandler = new Handler();
    /**
     * Favourite channels fetched from the portal; getAllFavChannelsTask swaps in a new vector, and
     * the grid adapter is rebuilt from it in onPostExecute.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    /**
     * One-based position of the selected grid item, shown in the "n / total" counter.
     */
    int selChannelPos = 0;
    boolean dismissCatInfoLayout;
    int totalCategoryItems;
    /**
     * Debounces category switching: onItemSelected keeps moving lastCatShowing forward, and this
     * timer polls every 100 ms until 500 ms have passed with no new selection, then loads the
     * category. Example: moving through three categories 200 ms apart resets the timestamp each
     * time, so only the last one loads, about 500 ms after the final move.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing <= 500) {
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                    return;
                }
                // Stops any further polling and hides the loading image that was shown when the
                // switch began.
                dismissCatInfoLayout = true;
                sampleImg.setVisibility(View.GONE);

                try {
                    if (indexIs == 0) {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(0);
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoGridTvPlayerActivity.this);
                            }
                            adapter.setCategory(cat);

                            // Fetches page 0 only when the total is not known yet or fewer than
                            // one page of channels is cached; a category already filled from
                            // earlier visits is shown from memory.
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            // Setting the adapter again on the grid redraws it from the start for
                            // the new category, and the counter restarts at "1 / total".
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        } else {
                            // A category whose censored value is not 0 is shown only after the
                            // parental PIN is entered in showLockDialog.
                            showLockDialog(cat);
                        }
                    } else if (indexIs == 1) {
                        try {
                            favoriteClicked = true;
                            // Clears the grid at once so that stale category items are not clicked
                            // while the favourites download runs; getAllFavChannelsTask sets the
                            // favourites adapter when it finishes.
                            chanList.setAdapter(null);
                            new getAllFavChannelsTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(indexIs - 1);
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoGridTvPlayerActivity.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        } else {
                            showLockDialog(cat);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Inactivity prompt, posted sleepTimeIs after startUserActivityHandler; it shows a dialog that
     * cannot be cancelled with the back key and starts userActivityCounter, which closes the
     * screen unless the user answers.
     */
    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {
            try {
                infoDialog = new Dialog(ExoGridTvPlayerActivity.this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.user_activity_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                try {
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button yesBut = infoDialog.findViewById(R.id.yes_button);
                noButton = infoDialog.findViewById(R.id.no_button);
                // Starts the countdown shown on the No button at 30 seconds and clears doNoExitTv
                // so that userActivityCounter keeps reposting itself.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);
                infoDialog.setCancelable(false);
                infoDialog.show();
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the system bars again after the dialog closes; on API levels below
                        // 21 this step is skipped.
                        if(Build.VERSION.SDK_INT >= 21){
                            HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);
                        }
                    }
                });
                yesBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the countdown and arms the inactivity timer again for another
                        // sleepTimeIs period.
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
                        // Setting doNoExitTv before finish stops the countdown from reposting
                        // after the screen is already closing.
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
    long lastCatShowing, sleepTimeIs;
    int selPos, selVal, selModResult;
    Button noButton;
    boolean isShowingNumber, doNoExitTv;
    long lastShowingNumber;
    private boolean isInFront;
    boolean isErrorOccured;
    int noCounter = 0;
    /**
     * Ticks once a second, writing the remaining seconds on the No button; at 0 it dismisses the
     * dialog and finishes the screen. Trace: 30 shows "No (30)", each tick lowers the count, at 0
     * finish is called, the count becomes -1, and the noCounter != -1 test ends the chain.
     */
    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: userActivity Counter " + noCounter);
                if (noButton != null) {
                    noButton.setText("No" + " (" + noCounter + ")");
                }
                if (noCounter == 0) {
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                    doNoExitTv = true;
                    finish();
                }
                noCounter--;
                // Reposts only while the count is not spent, no button has been pressed and the
                // screen is not being destroyed.
                if (noCounter != -1 && !doNoExitTv && !destroying) {
                    new Handler().postDelayed(userActivityCounter, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    boolean dismissChannelInfoLayout = false;
    long lastShowing;
    LinearLayout channelInfo;

    /**
     * Hides the channel info overlay 5000 ms after lastShowing, checking once a second; moving
     * lastShowing forward keeps the overlay up, and setting dismissChannelInfoLayout ends the
     * polling.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: the overlay is shown at t = 0 and the first check runs at t = 1000;
                // checks at 1000 through 5000 find no more than 5000 ms elapsed and repost, and
                // the check at about 6000 hides it.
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
    String searchedMovie = null;
    MovieAdapter adapter;
    Category movieSearchList = new Category();
    ImageView sampleImg;
    ListView catsList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    TextView currentChannelText;
    TextView currentChannelProgram;
    TextView currentChannelDesc;
    ImageView channelFullLogo;
    TextView channelFullText;
    TextView channelFullProgram, channelNextFullProgram;
    TextView chanFullCategory;
    GridView chanList;
    Channel playingChannel, selectedChannel;
    /**
     * 12-hour "hh:mm aa" format used both to format the current time and to parse EPG start times;
     * both parsed dates carry only hours and minutes, so they fall on the same base day and a
     * program that runs past midnight needs the separate case in the progress code.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    /**
     * Every 5000 ms it refreshes the playing program's progress bars and duration label, and
     * starts an EPG refetch once the clock reaches the first program's end time.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null) {
                    if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                        Calendar c = Calendar.getInstance();
                        // The end time is compared as a formatted "hh:mm aa" string, so the test
                        // holds for that whole minute and each 5000 ms tick inside it starts
                        // another fetch.
                        if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(c.getTime()))) {
                            new Thread(new FetchShortEpgRunnable2(ExoGridTvPlayerActivity.this, playingChannel.channelId() + "", playingChannel)).start();
                        }
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(c.getTime());
                        Date startDate = simpleDateFormat.parse(timeStart);
                        Date endDate = simpleDateFormat.parse(timeEnd);

                        // Start in PM and now in AM means the program began before midnight: start
                        // minus now is then the time still left until the same clock time, so
                        // elapsed is 86400 s minus that. Example: start 11:30 PM, now 12:15 AM
                        // gives 23 h 15 m = 83700 s, and 86400 - 83700 = 2700 s, so 45 minutes
                        // have passed.
                        if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                            long difference = startDate.getTime() - endDate.getTime();
                            int hour = (int) (difference / (1000 * 60 * 60));
                            int min = (int) (difference / (1000 * 60)) % 60;
                            long sec = (int) (difference / 1000) % 60;
                            long totlaDif = 86400 - (TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(min) + sec);
                            // EPG duration is in seconds; times 1000 gives milliseconds so it
                            // matches the elapsed value handed to getProgressPercentage.
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progressPercentage = utils.getProgressPercentage(totlaDif * 1000, curProgramDurationIs);
                            progressBar.setProgress(progressPercentage);
                            progressBar2.setProgress(progressPercentage);
                        } else {
                            // Same-day case: now minus start, split into hours, minutes and
                            // seconds and joined back into seconds. Example: start 08:00 PM, now
                            // 08:45 PM gives 45 min = 2700 s, or 2700000 ms passed to the
                            // percentage helper.
                            long difference = endDate.getTime() - startDate.getTime();
                            int hour = (int) (difference / (1000 * 60 * 60));
                            int min = (int) (difference / (1000 * 60)) % 60;
                            long sec = (int) (difference / 1000) % 60;
                            long totlaDif = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(min) + sec;
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progressPercentage = utils.getProgressPercentage(totlaDif * 1000, curProgramDurationIs);
                            progressBar.setProgress(progressPercentage);
                            progressBar2.setProgress(progressPercentage);
                        }

                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            // Example: a duration of 3600000 ms shows as "60 Min".
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timer keeps itself alive only until onDestroy sets destroying.
            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };

    int lastIdx;
    Category currentCategory, lastCat;
    /**
     * Time of the last accepted up-key channel change in full screen, compared with
     * threshHoldDelay in onKeyDown.
     */
    private long lastClickTime = 0;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    boolean gettingMovieList;
    /**
     * FIFO of pending page downloads; the head stays in the list while its task runs and
     * onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new java.util.ArrayList<DownloadItem>();
    boolean destroying;
    RelativeLayout mainBackLayout;
    /**
     * True until the first genre list arrives; onMoviesListUpdate fills the category list once and
     * flips it.
     */
    boolean catsListEmpty = true;
    TextView channelsCountTv;
    /**
     * One-shot request to open full screen after the next successful tune; set by the numeric
     * channel entry and cleared by playChannel or asyncTune.
     */
    boolean playInFullscreen;
    String macId = "";
    String serialNumber = "";
    AlertDialog errorDialog = null;

    static final String CURRENT_CHANNEL = "currentChannelObj";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_grid_tv_player);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            SharedPreferences prefs = getSharedPreferences("apppreffile", MODE_PRIVATE);
            // No saved background value means the bundled image is used; otherwise the saved
            // string is loaded by Glide. Both targets paint the default colour while loading and
            // when the load fails.
            String color = prefs.getString("apppreftvback", "");
            if (color.isEmpty()) {
                Glide.with(ExoGridTvPlayerActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                Glide.with(ExoGridTvPlayerActivity.this).load(color).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            // If setting up the background throws, the layout falls back to the plain background
            // colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HomeActivity.hideActionBar(this);
        try {
            // The first MAC address is used in both branches; for the serial its colons are
            // URL-encoded as %3A before StalkerProtocol.generateSerial. If the lookup throws,
            // macId and serialNumber keep their initial values.
            String[] adrr = NetworkUtility.getMacAddresses(this);
            if (adrr.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(adrr[0].replace(":", "%3A"));
                macId = adrr[0];
            } else {

                macId = adrr[0];
                serialNumber = StalkerProtocol.generateSerial(adrr[0].replace(":", "%3A"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        isInFront = true;
        if (fav == null) {
            fav = new FavouriteDB(ExoGridTvPlayerActivity.this);
        }
        favoriteClicked = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getHeight and getWidth report the current window size in pixels.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Rounds near-standard heights: 1074 becomes 1080 and 736 becomes 720; values outside both
        // ranges are kept as read.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Likewise 1900 becomes 1920 and 1280 to 1349 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        // Starts the number-entry timer and the program-progress timer; both then repost
        // themselves until destroying is set.
        new Handler().postDelayed(numericTimer, 2000);
        new Handler().postDelayed(timerNumber, 1000);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // A maximum of 100 lets both bars take the percentage from getProgressPercentage directly.
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        utils = new Utilities();

        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        numberView = (TextView) findViewById(R.id.channel_numberview);
        numberViewSurface = findViewById(R.id.numberviewsurface);
        SharedPreferences prefs = getSharedPreferences("PrefTimePlayer", MODE_PRIVATE);
        // Inactivity period in milliseconds, with 2 hours = 7200000 ms when no value has been
        // saved.
        long prefsIn = prefs.getLong("PrefTimePlayerName", 2 * 60 * 60 * 1000);
        sleepTimeIs = prefsIn;
        Log.d(TAG, "onCreate: " + sleepTimeIs);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);


        // The key-repeat threshold is requested only when some network is connected; otherwise
        // threshHoldDelay keeps its 800 ms default.
        try {
            if (isConnectingToInternet(this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        // Right key on the category list moves focus to the first channel in the grid; returning
        // false lets the list also handle the key as usual.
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
        // Short EPG list of "time - name" lines; it is not focusable so key navigation skips it.
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item111);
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

        // Clears the static category, channel and censored maps so that data from an earlier
        // session or server is not mixed with the lists about to be downloaded.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();


        // Category selection: updates the group label at once, and from the second event on either
        // extends the running debounce by moving lastCatShowing or, if none is running, starts
        // catInfoTimer and shows the loading image.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    listItemsPosition = position;
                    TextView catName = (TextView) view.findViewById(R.id.cat_name);
                    if (catName != null && chanFullCategory != null) {
                        chanFullCategory.setText("Group  |  " + catName.getText().toString());
                    }

                    if (execOncePlease) {
                        indexIs = position;
                        // A visible loading image means catInfoTimer is already polling, so only
                        // the timestamp moves; starting a second timer would load the category
                        // twice.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Left key moves focus back to the category list only from the leftmost column; the code
        // treats positions that are multiples of 5 as that column, so it assumes five items per
        // row.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                try {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (chanList != null) {

                                int position = chanList.getSelectedItemPosition() % 5;
                                Log.d(TAG, "onKey: " + position);
                                if (position == 0) {
                                    catsList.requestFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Click on a channel: in full screen it returns to the grid; while the long-press dialog
        // is open it does nothing; otherwise it tunes the channel, or goes full screen if that
        // channel is already playing and ready.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    } else if (onLongClick) {

                    } else {
                        if (favoriteClicked) {
                            Channel newChannel = curFavChannels.get(position);
                            playingChannelIndex = position;
                            // The same channel is detected either by equal numbers with the
                            // playing name containing the new name, or by names equal ignoring
                            // case; that avoids restarting a stream that is already on screen.
                            if (newChannel != null && playingChannel != null && mExoPlayer != null
                                    && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(newChannel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(newChannel.channelName().toLowerCase()))
                                    || playingChannel.channelName().equalsIgnoreCase(newChannel.channelName()))) {
                                if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                            } else {
                                playChannel(newChannel);
                            }

                        } else {
                            Channel newChannel = adapter.getCategory().getChannels().get(position);
                            playingChannelIndex = position;
                            if (newChannel != null && playingChannel != null && mExoPlayer != null
                                    && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(newChannel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(newChannel.channelName().toLowerCase()))
                                    || playingChannel.channelName().equalsIgnoreCase(newChannel.channelName()))) {
                                if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                            } else {
                                playChannel(newChannel);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        // Clicking the video toggles between the small preview and full screen.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        // Long press opens the option dialog for that item; returning false leaves the event
        // unconsumed, which is why onLongClick guards the click listener.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                Channel newChannel;
                if (favoriteClicked) {
                    newChannel = curFavChannels.get(position);
                } else {
                    newChannel = adapter.getCategory().getChannels().get(position);
                }

                if (newChannel != null) {
                    showTVOptionDialog(newChannel);
                }
                return false;
            }
        });

        // Selection in the grid: stores the selected channel, fetches its short EPG on a worker
        // thread, updates the "n / total" counter and, at the end of the loaded items, asks for
        // the next page.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Channel channel;
                    if (favoriteClicked) {
                        channel = curFavChannels.get(position);
                    } else {
                        channel = adapter.getCategory().getChannels().get(position);
                    }

                    selectedChannel = channel;
                    // One-based so the counter reads "1 / total" for the first item.
                    selChannelPos = position + 1;

                    new Thread(new FetchShortEpgRunnable(ExoGridTvPlayerActivity.this, channel.channelId() + "", channel)).start();

                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        selPos = position + 1;
                        // Paging is skipped when the favourites entry (list position 1) is chosen,
                        // since favourites come in one request.
                        if (listItemsPosition != 1) {
                            Category cat = adapter.getCategory();
                            selVal = cat.getMaxPageItems() * 5;
                            selModResult = selPos % selVal;
                            Log.d(TAG, "onItemSelected: " + selModResult);
                            if (cat.getChannels().size() < currentCategory.getTotalItems()) {
                                // The next page is requested only when the selection is on the
                                // last loaded channel and its one-based position is a multiple of
                                // five pages. Example: maxPageItems 14 gives selVal 70; selecting
                                // index 69 with 70 loaded and a total of 200 gives i = 70 / 14 =
                                // 5, so page 5 to 6 is queued.
                                if (position + 1 == cat.getChannels().size() && selModResult == 0) {

                                    int i = selPos / currentCategory.getMaxPageItems();

                                    downloadMovieList(currentCategory, i, i + 1);


                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A null category makes DownloadMovieList fetch the genres first, fill the category list
        // and then load the first category's first page.
        downloadMovieList(null, 0, 1);

        destroying = false;
        // Arms the inactivity prompt for the first time.
        startUserActivityHandler();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // hide the system bars again shortly after they become visible
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);
                        }
                    }, 2000);

                }
            }
        });

    }


    /**
     * Long-press dialog with three buttons: add to or remove from favourites (label chosen by
     * favoriteClicked), open the TV guide, and cancel; every path resets onLongClick.
     */
    private void showTVOptionDialog(final Channel curCh) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.custom_box_tv_dialog, null);
            Button movies_button = (Button) view.findViewById(R.id.movies_button);
            Button series_button = (Button) view.findViewById(R.id.series_button);
            Button cancel_button = (Button) view.findViewById(R.id.cancel_button);
            if (favoriteClicked) {
                movies_button.setText("Remove From Favourites");
            } else {
                movies_button.setText("Add To Favourites");
            }

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();

                    }
                }
            });

            movies_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Channels marked censored cannot be added to favourites; the dialog just
                    // closes with a message.
                    if (curCh.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ExoGridTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();

                        }
                    } else {
                        // Favourites are stored as connectedServerName + channelId so entries from
                        // several servers share one database; the loop below keeps only this
                        // server's entries and strips the prefix. Example: prefix "A" and entries
                        // "A12", "B7", "A30" give "12,30,".
                        selectedChannelNumber = curCh.channelId() + "";
                        if (favoriteClicked) {
                            fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                            Iterator it = fav.allChannels().iterator();
                            String myIds = "";
                            while (it.hasNext()) {
                                String perItem = (String) it.next();
                                myIds = perItem.startsWith(Constants.connectedServerName) ? myIds + perItem.substring(Constants.connectedServerName.length()) + "," : myIds;
                            }

                            // Removing the last favourite sends an empty string; otherwise the
                            // trailing comma is cut, e.g. "12,30," becomes "12,30". Either way the
                            // favourites are fetched again so the grid shows the new list.
                            if (myIds.isEmpty()) {
                                new sendFavChannelsInfoTask().execute("");
                                new getAllFavChannelsTask().execute();
                            } else {
                                Log.d(TAG, "onClick: " + myIds.substring(0, myIds.length() - 1));
                                new sendFavChannelsInfoTask().execute(myIds.substring(0, myIds.length() - 1));
                                new getAllFavChannelsTask().execute();
                            }
                            onLongClick = false;


                        } else {
                            // An id already present for this server is not added twice.
                            if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {


                                Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                            } else {
                                fav.addChannel(Constants.connectedServerName + selectedChannelNumber);

                                Iterator it = fav.allChannels().iterator();
                                String myIds = "";
                                while (it.hasNext()) {
                                    String perItem = (String) it.next();
                                    myIds = perItem.startsWith(Constants.connectedServerName) ? myIds + perItem.substring(Constants.connectedServerName.length()) + "," : myIds;
                                }
                                // After an add, the joined id list is sent without its trailing
                                // comma; the grid is not reloaded since the category view stays on
                                // screen.
                                Log.d(TAG, "onClick: " + myIds.substring(0, myIds.length() - 1));
                                new sendFavChannelsInfoTask().execute(myIds.substring(0, myIds.length() - 1));

                                Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();

                            }
                            onLongClick = false;
                        }


                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();

                        }
                    }
                }
            });

            series_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;

                        if (curCh != null) {
                            // Guide opens with request code 7; when it returns, onActivityResult
                            // tunes playingChannel again because onPause released the player.
                            Intent intent = new Intent(ExoGridTvPlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, curCh);
                            startActivityForResult(intent, 7);

                        }

                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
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
     * Posts the inactivity prompt sleepTimeIs from now; earlier posts are not removed, so each
     * call adds another pending prompt.
     */
    private void startUserActivityHandler() {
        new Handler().postDelayed(checkUserActivity, sleepTimeIs);
    }


    /**
     * PIN dialog for a censored category: an entry equal to StalkerProtocol.getParentPassword
     * loads the category the same way catInfoTimer does; a wrong or empty entry leaves the dialog
     * open with a message.
     */
    public void showLockDialog(Category displayingCategory) {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoGridTvPlayerActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) view.findViewById(R.id.lock_et);
            Button movies_button = (Button) view.findViewById(R.id.lock_ok_button);
            Button series_button = (Button) view.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            movies_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        String catPin = StalkerProtocol.getParentPassword();

                        if (catPin.equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoGridTvPlayerActivity.this);
                            }
                            adapter.setCategory(displayingCategory);

                            if (displayingCategory.getTotalItems() == 0 || displayingCategory.getChannels().size() < displayingCategory.getMaxPageItems()) {
                                downloadMovieList(displayingCategory, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && displayingCategory != null) {
                                totalCategoryItems = displayingCategory.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                            if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();

                            }
                        } else {
                            Toast.makeText(ExoGridTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(ExoGridTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            series_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });


            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * True only when there is an active network and it reports connected.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Makes the video fill its parent, gives it focus so the key handlers act on full-screen mode,
     * and shows the channel info overlay for about 5 seconds.
     */
    void enterFullscreen() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        isFullscreen = true;

        // If the overlay is already up, only its timer is extended; otherwise it is shown and
        // channelInfoTimer started, so two polling timers are not stacked.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();

        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);
    }

    /**
     * Returns to the grid: reselects the playing channel when its index is still within the list,
     * then shrinks the video back to its preview box and hides the overlay.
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
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // Preview size and position are given in dp and converted with the screen density.
        // Example: density 1.5 gives 420 x 237 px at left 1425 px and top 150 px.
        layoutParams.width = (int) (280 * outMetrics.density);
        layoutParams.height = (int) (158 * outMetrics.density);
        layoutParams.leftMargin = (int) (950 * outMetrics.density);
        layoutParams.topMargin = (int) (100 * outMetrics.density);
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }


    /**
     * Tunes a channel: updates the timeshift icon and channel labels, then either plays the URL
     * now or resolves a temporary link on a worker thread. A null channel does nothing except
     * clear playInFullscreen.
     */
    void playChannel(Channel ch) {
        if (ch != null) {
            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }
            if (timeShiftLogo != null) {
                // Any archive value other than "0" shows the timeshift icon.
                if (!ch.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            reconnectHandler.removeCallbacks(replayRunnable);
            // Each tune increments tuneSeq; an AsyncTuneRunnable started before this one sees a
            // different number and its result is dropped.
            tuneSeq++;

            isErrorOccured = false;
            String url = ch.streamUrl();
            int pos = url.indexOf(" ");
            if (pos > 0) {
                url = url.substring(pos + 1);
            }
            // Temporary-link channels only get their labels here; playingChannel and playback are
            // set later in asyncTune. The early return keeps playInFullscreen set for asyncTune to
            // use.
            if (ch.useTmpLink()) {
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // playInFullscreen is kept for asyncTune
                new Thread(new AsyncTuneRunnable(ExoGridTvPlayerActivity.this, url, ch)).start();
                return;
            } else {
                playStream(url);

                // playingChannel is set after playStream has started the new stream, and the
                // player-error retry uses it.
                playingChannel = ch;
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(ch.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (playInFullscreen) {
                    enterFullscreen();
                }

                // A cached EPG less than 5 minutes old (300000 ms) is shown at once; an older or
                // missing one is fetched in the background.
                if (ch.epg != null && (System.currentTimeMillis() - ch.epg.getCreated().getTime()) <= (5 * 60 * 1000)) {
                    updateShortEPG2(ch.epg);
                } else {
                    new Thread(new FetchShortEpgRunnable2(ExoGridTvPlayerActivity.this, ch.channelId() + "", ch)).start();
                }

                try {
                    // Reports the channel id and link id to the portal on a background task.
                    new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        playInFullscreen = false;

    }


    /**
     * Moves to the next channel in the current list; at the end it tunes the current channel
     * again. When the step lands on the last loaded channel and more exist, the next page is
     * queued. Example: 28 loaded, 14 per page, 50 in total: stepping to index 27 gives i = 28 / 14
     * = 2, so page 2 to 3 is requested.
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
                int origIdx = cat.getChannels().size();
                if (playingChannelIndex + 1 < origIdx) {
                    playingChannelIndex++;
                    if (origIdx < currentCategory.getTotalItems()) {
                        if (playingChannelIndex + 1 == origIdx) {
                            int i = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, i, i + 1);
                        }
                    }

                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }

            // In full screen the info overlay is shown or kept up so the new channel name is
            // visible.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as playNextChannel in the other direction; at index 0 it tunes the current channel
     * again and no page is fetched.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the short EPG list with "24-hour start - name" lines and returns "start - end
     * name" for the first program, or null when the EPG has no programs.
     */
    String updateShortEPG(ChannelEPG epg) {
        Vector<Program> programs = epg.getPrograms();
        int prgmIdx = 0;
        epgAdapter.clear();
        String firstTime = null;
        for (Program prg : programs) {
            String[] rds = prg.time.split(" ");
            epgAdapter.add(prg.t_time_24 + " - " + prg.name );
            if (prgmIdx++ == 0) {
                firstTime = prg.t_time_24 + " - " + prg.t_time_to_24 + "     " + prg.name;
            }


        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        return firstTime;
    }

    /**
     * Like updateShortEPG, and also writes the current (first) and next (second) program names and
     * times, the summary line and the first program's description into the overlay. With no
     * programs these fields are blanked and both progress bars reset to 0.
     */
    String updateShortEPG2(ChannelEPG epg) {
        Vector<Program> programs = epg.getPrograms();
        int prgmIdx = 0;
        epgAdapter.clear();
        String firstTime = null;
        String tvdesc = null;
        String curEpName = null, curEpTime = null, nextEpTime = null, nextEpName = null;
        for (Program prg : programs) {
            epgAdapter.add(prg.t_time_24 + " - " + prg.name );
            if (prgmIdx == 0) {
                firstTime = prg.t_time_24 + " - " + prg.t_time_to_24 + "     " + prg.name;
                tvdesc = prg.descr;
                curEpTime = prg.t_time_24 + " - " + prg.t_time_to_24;
                curEpName = prg.name;
            }

            if (1 == prgmIdx) {
                nextEpName = prg.name;
                nextEpTime = prg.t_time_24 + " - " + prg.t_time_to_24;
            }
            prgmIdx++;

        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && curProgDateTime != null && curEpName != null && curEpTime != null) {
            channelFullProgram.setText(curEpName);
            curProgDateTime.setText(curEpTime);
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
        if (channelNextFullProgram != null && nextProgDateTime != null && nextEpName != null && nextEpTime != null) {
            channelNextFullProgram.setText(nextEpName);
            nextProgDateTime.setText(nextEpTime);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && firstTime != null) {
            currentChannelProgram.setText(firstTime);
        } else {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && tvdesc != null) {
            currentChannelDesc.setText(tvdesc);
        } else {
            currentChannelDesc.setText("");
        }


        // Recomputes the progress bars at once instead of waiting for the next timerNumber tick.
        setProgressBarPlease();
        return firstTime;
    }

    /**
     * Same progress calculation as timerNumber, using the playing channel's first EPG program, but
     * without the refetch check or reposting.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null) {
                if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar c = Calendar.getInstance();
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(c.getTime());
                    Date startDate = simpleDateFormat.parse(timeStart);
                    Date endDate = simpleDateFormat.parse(timeEnd);
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {


                        long difference = startDate.getTime() - endDate.getTime();
                        int hour = (int) (difference / (1000 * 60 * 60));
                        int min = (int) (difference / (1000 * 60)) % 60;
                        long sec = (int) (difference / 1000) % 60;
                        long totlaDif = 86400 - (TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(min) + sec);
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progressPercentage = utils.getProgressPercentage(totlaDif * 1000, curProgramDurationIs);
                        progressBar.setProgress(progressPercentage);
                        progressBar2.setProgress(progressPercentage);
                    } else {
                        long difference = endDate.getTime() - startDate.getTime();
                        int hour = (int) (difference / (1000 * 60 * 60));
                        int min = (int) (difference / (1000 * 60)) % 60;
                        long sec = (int) (difference / 1000) % 60;
                        long totlaDif = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(min) + sec;
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progressPercentage = utils.getProgressPercentage(totlaDif * 1000, curProgramDurationIs);
                        progressBar.setProgress(progressPercentage);
                        progressBar2.setProgress(progressPercentage);
                    }


                    if (curProgramDuration != null) {
                        curProgramDuration.setVisibility(View.VISIBLE);
                        curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Request 100 downloads the categories again only if none are loaded; request 7 is the TV
        // guide, after which the player, released in onPause, is started again on playingChannel.
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }


    /**
     * Sets the shared connecting flag and clears isConnectRead.
     */
    public void setConnecting(boolean con) {
        isConnecting = con;
        isConnectRead = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up in full screen plays the next channel, but a press within threshHoldDelay ms of the
        // last accepted one is swallowed. Example: with 800 ms, presses at 1000 and 1500 ms play
        // only once; a third at 1900 ms is accepted. Down is not throttled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

            // ignore presses that come faster than threshHoldDelay
            if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // left and right are left to the lists
        } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in full screen first hides the overlay; a second press leaves full screen.
            // Outside full screen, Back and Home close the screen.
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    dismissChannelInfoLayout = true;
                } else {
                    exitFullscreen();
                }
                return true;
            }

            finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu and the EPG key open the guide for the selected grid channel, not for the
            // playing one.
            if (selectedChannel != null) {
                Intent intent = new Intent(this, TvGuideActivity.class);
                intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                startActivityForResult(intent, 7);
            }

        } else if(keyCode == Constants.epgButton){
            try {
                if (selectedChannel != null) {
                    Intent intent = new Intent(this, TvGuideActivity.class);
                    intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                    startActivityForResult(intent, 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(keyCode == Constants.favButton){

            // The favourites key acts on the selected channel: it removes it while favourites are
            // shown, refuses channels marked censored, and adds it otherwise; each change sends
            // this server's full id list to the portal.
            if (selectedChannel != null) {
                selectedChannelName = selectedChannel.channelName();
                selectedChannelNumber = selectedChannel.channelId() + "";

                if (favoriteClicked) {
                    fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                    Iterator it = fav.allChannels().iterator();
                    String myIds = "";
                    while (it.hasNext()) {
                        String perItem = (String) it.next();
                        // Keeps entries whose start equals connectedServerName and strips that
                        // prefix, the same filter as startsWith in showTVOptionDialog.
                        if(perItem.length() >= Constants.connectedServerName.length()){
                            if(Constants.connectedServerName.equals(perItem.substring(0,Constants.connectedServerName.length()))){
                                myIds = myIds + perItem.substring(Constants.connectedServerName.length()) + ",";
                            }
                        }
                    }

                    if (myIds.isEmpty()) {
                        new sendFavChannelsInfoTask().execute("");
                        new getAllFavChannelsTask().execute();
                    } else {
                        new sendFavChannelsInfoTask().execute(myIds.substring(0, myIds.length() - 1));
                        new getAllFavChannelsTask().execute();
                    }
                    HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);

                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                } else if (selectedChannel.isCensored()) {
                    Toast.makeText(ExoGridTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                    HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);
                } else {
                    if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {

                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                    } else {
                        fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                        Iterator it = fav.allChannels().iterator();
                        String myIds = "";
                        while (it.hasNext()) {
                            String perItem = (String) it.next();
                            if(perItem.length() >= Constants.connectedServerName.length()){
                                if(Constants.connectedServerName.equals(perItem.substring(0,Constants.connectedServerName.length()))){
                                    myIds = myIds + perItem.substring(Constants.connectedServerName.length()) + ",";
                                }
                            }
                        }
                        new sendFavChannelsInfoTask().execute(myIds.substring(0, myIds.length() - 1));
                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                    HomeActivity.hideActionBar(ExoGridTvPlayerActivity.this);
                }
            }


        }else if(keyCode == Constants.playInfo){
            // The info key toggles the overlay; showing it this way sets dismissChannelInfoLayout
            // so no timer hides it until it is toggled off or closed.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                } else {
                    channelInfo.setVisibility(View.GONE);
                }
            }
        }
        // Keys handled above are passed on to the default handler as well, except where a branch
        // returned early.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queues a page request unless an equal one (DownloadItem.equals) is already waiting or
     * running, then tries to start the head of the queue.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem xi = new DownloadItem(cat, start, end);
        boolean dwnload = false;
        for (DownloadItem i : downloads) {
            if (i.equals(xi)) {
                dwnload = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!dwnload) {
            downloads.add(xi);
        }
        dequeueDownload();
    }


    /**
     * Starts a task for the head of the queue only when none is running; gettingMovieList is
     * cleared in onMovieListDownloaded, which then calls this again for the next item.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty()) {
            if (!gettingMovieList) {
                DownloadItem i = downloads.get(0);
                gettingMovieList = true;
                if (currentDownloadTask != null) {
                    currentDownloadTask.Cancel();
                }
                currentDownloadTask = new DownloadMovieList(this, i.cat, i.start, i.end);
                currentDownloadTask.execute();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Setting destroying first stops timerNumber, numericTimer and the countdown from
        // reposting and makes onMovieListDownloaded ignore late results.
        destroying = true;

        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive()) {
                currentDownloadThread.stop();
            }
        }
        currentDownloadThread = null;
        releasePlayer();
        super.onDestroy();
    }


    /**
     * Called on the UI thread when a download finishes: it creates the grid adapter if needed or
     * refreshes it, then removes the finished item from the queue and starts the next one. Below
     * API 19 the adapter is set again and the last position that getItemId reported is reselected.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying) return;
        try {

            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            if (adapter == null) {
                // With no adapter yet and no category given, the first downloaded category is
                // shown.
                if (cat == null && ChannelManager.getCategories().size() > 0) {
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }

            } else {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int pos = adapter.getLastPosition();

                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
            StalkerProtocol.getLastError();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over one category. getCount returns the category's total, not the loaded count,
     * so the grid has cells for channels not yet fetched; asking for such a cell queues its page
     * and returns null or a blank view.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        Category cat;
        private LayoutInflater inflater = null;
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Also sets currentCategory, which the selection and next-channel paging use.
         */
        public void setCategory(Category cat) {
            this.cat = cat;
            ExoGridTvPlayerActivity.this.currentCategory = cat;
        }


        public Category getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        @Override
        public int getCount() {
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int arg0) {
            if (arg0 < 0) {
                return null;
            }
            // The "*" category and all others follow the same rule: a position past the loaded
            // channels but below the total queues page position / maxPageItems. Example: 14 per
            // page, 14 loaded, position 20 gives page 1 to 2.
            if (cat.getId().equalsIgnoreCase("*")) {
                if (arg0 >= cat.getChannels().size() && arg0 < cat.getTotalItems()) {
                    // request the next page of items
                    int i = arg0 / cat.getMaxPageItems();
                    downloadMovieList(cat, i, i + 1);
                    return null;
                }
                return cat.getChannels().get(arg0);
            }
            if (arg0 >= cat.getChannels().size() && arg0 < cat.getTotalItems()) {
                // request the next page of items
                int i = arg0 / cat.getMaxPageItems();
                downloadMovieList(cat, i, i + 1);
                return null;
            }
            return cat.getChannels().get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Records the position the grid last asked about; onMovieListDownloaded reselects it
            // on API levels below 19.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19) {
                Channel chan = (Channel) getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View cView, ViewGroup gp) {
            // Reuses the recycled cell when the grid supplies one and inflates a new one only when
            // cView is null.
            int resId = R.layout.text_item8;
            if (cView == null) {
                cView = inflater.inflate(resId, gp, false);
            }
            TextView tv = (TextView) cView.findViewById(R.id.chan_name);
            ImageView iv = (ImageView) cView.findViewById(R.id.chan_logo);
            ImageView timeShiftLog = (ImageView) cView.findViewById(R.id.timeshift_clock);
            if (cat.getId().equalsIgnoreCase("*")) {
                // Example: total 100, 14 loaded, 14 per page; getView(20) queues page 20 / 14 = 1,
                // and the cell shows empty text until onMovieListDownloaded refreshes the grid.
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    // request the next page of items
                    int i = position / cat.getMaxPageItems();
                    downloadMovieList(cat, i, i + 1);
                    tv.setText("");
                    return cView;
                }
                Channel ps = cat.getChannels().get(position);
                tv.setText(ps.channelNumber() + "  " + ps.channelName());
                if (!ps.getArchive().equals("0")) {
                    timeShiftLog.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLog.setVisibility(View.GONE);
                }
                try {
                    if (ps.logoUrl().isEmpty()) {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(iv);
                    } else {
                        Picasso.with(ExoGridTvPlayerActivity.this).load(ps.logoUrl()).placeholder(R.drawable.placefinal2).into(iv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return cView;
            }
            if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                // request the next page of items
                int i = position / cat.getMaxPageItems();
                downloadMovieList(cat, i, i + 1);
                tv.setText("");
                return cView;
            }
            Channel ps = cat.getChannels().get(position);
            tv.setText(ps.channelNumber() + "  " + ps.channelName());


            if (!ps.getArchive().equals("0")) {
                timeShiftLog.setVisibility(View.VISIBLE);
            } else {
                timeShiftLog.setVisibility(View.GONE);
            }
            try {
                if (ps.logoUrl().isEmpty()) {
                    Picasso.with(ExoGridTvPlayerActivity.this).load(R.drawable.placefinal2).into(iv);
                } else {
                    Picasso.with(ExoGridTvPlayerActivity.this).load(ps.logoUrl()).placeholder(R.drawable.placefinal2).into(iv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return cView;
        }
    }

    public void onMoviesListUpdate(Category filterCat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter4(this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;

            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            Category cat = filterCat;

            if (cat == null) {
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null) {
                if (this.gettingMovieList) {
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < 19) {
                        int pos = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(pos);
                    } else {
                        chanList.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Background page loader: ensures the portal session, then loads either one channel page of a
     * category or, for a null category, the genre list and the first category's first page.
     * onProgressUpdate fills the category list and onPostExecute hands the result to
     * onMovieListDownloaded.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        Category cat;
        int start, end;
        boolean canceled;
        ExoGridTvPlayerActivity context;

        /**
         * Sets a flag that is read only by the genre retry loop; the running network calls are not
         * interrupted.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoGridTvPlayerActivity aThis, Category cat, int start, int end) {
            this.context = aThis;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... params) {
            boolean retry = false;
            int retries = 0;
            context.gettingMovieList = true;
            do {
                // A new token is fetched when none exists or a genre request got 403. Profile
                // result 2 leads to a login with the stored username and password when the server
                // uses credentials; any other non-zero result ends the task with no data.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int err1 = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (err1 == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            boolean dlg = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                    StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                            if (dlg) {
                                if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else if (err1 != 0) {
                        return null;
                    }
                }
                if (cat != null) {
                    // Up to five calls in all while the page comes back empty: the first call and
                    // four retries, since the loop breaks once channelsRetry1 has passed 3.
                    Vector<Channel> chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    while (chans.isEmpty()) {
                        chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }

                    try {
                        // The total is read after the fetch so the grid counter can use the figure
                        // the portal reported.
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cat.getTitle().equalsIgnoreCase("ALL");
                } else {
                    Vector<Category> genres = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // on 403 authorize again, at most three tries in all
                    retry = StalkerProtocol.getLastError() == 403 && ++retries < 3;
                    // On success the category list is filled on the UI thread through
                    // publishProgress before the first category's page is loaded.
                    if (!genres.isEmpty()) {
                        ChannelManager.updateCategories(genres, ExoGridTvPlayerActivity.this);
                        publishProgress(params);

                        // The first page of category 0 gets the same five-call retry limit as a
                        // chosen category.
                        Vector<Channel> chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                ChannelManager.getCategories().get(0), start, end);

                        channelsRetry = 1;
                        while (chans.isEmpty()) {
                            chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                    ChannelManager.getCategories().get(0), start, end);
                            if (channelsRetry > 3) {
                                break;
                            }
                            channelsRetry++;
                        }
                        try {
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns after the first non-empty genre list; an empty one falls through
                        // to the loop test.
                        return null;
                    }
                }
            } while (retry && !this.canceled);
            return null;
        }

        @Override
        protected final void onProgressUpdate(final String... progr) {
            context.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String params) {
            context.onMovieListDownloaded(cat);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    /**
     * Releasing the player here and setting isInFront false means playStream will not prepare a
     * stream while the screen is hidden; the portal is told playback stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            isInFront = false;
            releasePlayer();
            new setLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queue entry for one page range of one category; the null category stands for the initial
     * genre download.
     */
    class DownloadItem {
        public Category cat;
        public int start, end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }


        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem i = (DownloadItem) o;
                // Two null-category entries are equal whatever their range; others must match
                // category id ignoring case, start and end.
                if (i.cat == null && cat == null) {
                    return true;
                }
                if (i.cat != null && cat != null && i.cat.getId().equalsIgnoreCase(cat.getId()) && i.start == start && i.end == end) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }


    /**
     * Resolves a temporary stream URL on a worker thread and hands it back on the UI thread. seq
     * is captured when the object is built, just after playChannel incremented tuneSeq, so a newer
     * tune makes this result stale.
     */
    class AsyncTuneRunnable implements Runnable {

        ExoGridTvPlayerActivity context;

        String cmd;
        Channel ch;
        String streamUrl;
        int seq = tuneSeq;

        public AsyncTuneRunnable(ExoGridTvPlayerActivity context, String c, Channel ch) {
            this.context = context;
            cmd = c;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            int err = 0;
            int retries = 0;

            do {
                // Runs the same token, profile and login steps as DownloadMovieList; any failure
                // leaves the loop with an empty URL.
                if (err == 403 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int err1 = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (err1 == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            boolean dlg = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                    StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                            if (dlg) {
                                if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (err1 != 0) {
                        break;
                    }
                }

                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                urlRetry = 1;
                // Up to three createTmpUrl calls in all: the first and two retries, since the loop
                // breaks once urlRetry has passed 1.
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }

                err = StalkerProtocol.getLastError();
                if (err == 403) {
                    // retry tune
                    retries++;
                    // A 403 fetches a new token and tries again, with at most two rounds in all;
                    // any other result ends the loop.
                    if (retries >= 2) {
                        break;
                    }
                } else {
                    break;
                }
            } while (true);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result whose tune number is no longer current is dropped, so quick channel
                    // changes play only the last channel chosen.
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, streamUrl);
                    }
                }
            });
        }
    }

    /**
     * Finishes a temporary-link tune: any last portal error cancels playback and the full-screen
     * request; otherwise it plays the URL, records playingChannel, always fetches a fresh EPG and
     * logs the play.
     */
    public void asyncTune(Channel ch, String url) {
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
            return;
        }

        playStream(url);

        playingChannel = ch;

        if (playInFullscreen) {
            enterFullscreen();
        }
        new Thread(new FetchShortEpgRunnable2(ExoGridTvPlayerActivity.this, ch.channelId() + "", ch)).start();
        try {
            new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        playInFullscreen = false;

    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }


    /**
     * Fetches a short EPG for the selected grid channel and stores it on the channel; a null
     * result is dropped.
     */
    class FetchShortEpgRunnable implements Runnable {
        ExoGridTvPlayerActivity context;
        String channelId;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable(ExoGridTvPlayerActivity context, String id, Channel ch) {
            this.context = context;
            channelId = id;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is updated only if the channel is still the selected or the playing
                    // one, so a slow reply for a channel the user has moved past does not
                    // overwrite the list.
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    updateShortEPG(epg);
                }
            });
        }
    }

    /**
     * Like FetchShortEpgRunnable but for the playing channel: it always updates the list and the
     * overlay fields through updateShortEPG2.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        ExoGridTvPlayerActivity context;
        String channelId;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(ExoGridTvPlayerActivity context, String id, Channel ch) {
            this.context = context;
            channelId = id;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateShortEPG2(epg);
                }
            });
        }
    }

    /**
     * Builds the player once per session: adaptive track selection, default load control,
     * renderers that prefer extension decoders, and video scaled to fit and drawn on surfaceView.
     * Listeners show the resolution when ready, retry after errors and list tracks after the first
     * frame.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);


        DefaultLoadControl loadControl = new DefaultLoadControl();
        int extensionMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;
        DefaultRenderersFactory rendersFactory = new DefaultRenderersFactory(this, extensionMode);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, rendersFactory, mTrackSelector, loadControl);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        break;

                    case Player.STATE_IDLE:
                        break;

                    case Player.STATE_READY:
                        // The video format is null when no video track is selected, so the size
                        // read is wrapped in try.
                        if (mExoPlayer != null && channelResolutionTv != null) {
                            try {
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }


            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called");

                // Shows the overlay for 2 seconds on an error so the user sees which channel
                // failed.
                if (channelInfo.getVisibility() == View.GONE){
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // Tunes playingChannel again after 4000 ms; playChannel removes this post if the
                // user tunes first.
                if(mExoPlayer!=null && playingChannel != null)
                    reconnectHandler.postDelayed(replayRunnable, 4000);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        mExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int i2, float pixelAspectRatio) {
            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
                // Tracks are listed only after the first frame, when the track selector has mapped
                // them.
                analyzeTracks(info);
            }
        });


    }

    /**
     * Rebuilds the audio, video and text track lists from every renderer's track groups, keyed by
     * renderer type; video entries carry the bitrate as text and the others the language. A null
     * track info leaves all three lists empty.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (trackInfo == null) {
            return;
        }

        // Collect the audio, video and text tracks of every renderer
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {

            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);

            for (int j = 0; j < trackGroups.length; j++) {

                TrackGroup tg = trackGroups.get(j);

                // Loop through whole group
                for (int k = 0; k < tg.length; k++) {
                    Format format = tg.getFormat(k);
                    switch (mExoPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroups, i, (String.valueOf(format.bitrate))));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are left out of the subtitle list.
                            if (format.sampleMimeType.equals(com.google.android.exoplayer2.util.MimeTypes.APPLICATION_CEA608))
                                continue;// CEA-608 tracks are skipped
                            subtitleRenderIndex = i;
                            exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            break;
                    }
                }
            }
        }
        if (exoSubtitleTrackClasses.size() > 0) {
            // When any subtitle exists, an extra entry with indexes -1 and no groups is put first
            // in the list.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    /**
     * Plays a URL: builds the player if it was released, stops the old stream, and picks HLS, DASH
     * or progressive loading from the last path segment. Example: ".../index.m3u8" uses HLS,
     * ".../manifest.mpd" uses DASH and ".../stream.ts" uses progressive.
     */
    public final void playStream(String url) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();

        // Requests go through OkHttp with a user agent made from Constants.customNewUserAgent, a
        // dash and the device MAC.
        String users_agent = Constants.customNewUserAgent + "-" + macId;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


        DefaultDataSourceFactory bandwidthMeter1 =
                new DefaultDataSourceFactory(this, bandwidthMeter,
                        new OkHttpDataSourceFactory(new OkHttpClient(), users_agent));

        DefaultExtractorsFactory extractorsFactory =
                new DefaultExtractorsFactory().setTsExtractorFlags(9);
        String uri = Uri.parse(url).getLastPathSegment();
        BaseMediaSource videoSource = null;
        if (uri.contains("m3u8") || uri.contains("m3u") || uri.contains("M3U8") || uri.contains("M3U")) {
            DefaultHlsExtractorFactory en = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(bandwidthMeter1).setExtractorFactory(en).createMediaSource(Uri.parse(url));
        } else if (uri.contains("mpd") || uri.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(bandwidthMeter1).createMediaSource(Uri.parse(url));
        } else {
            videoSource = new ProgressiveMediaSource.Factory(bandwidthMeter1).createMediaSource(Uri.parse(url));
        }


        // Prepares and starts only while the screen is in front; in the background the old stream
        // stays stopped.
        if (isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }


    /**
     * Setting the field to null makes the next playStream build a new player.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }


    /**
     * Reports a play to the portal; expects the channel id at index 0 and the link id at index 1.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), integers[0], integers[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    public class setLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }


    /**
     * Fetches the favourite channels in the background, then on the UI thread puts them in a new
     * grid adapter and resets the counter to "1 / count".
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                ChannelManager.favoriteChannels.clear();
                curFavChannels = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                ChannelManager.updateFavoriteChannels(curFavChannels);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            customeFavoriteAdapter = new CustomGridFavoriteAdapter(ExoGridTvPlayerActivity.this, R.layout.text_item8, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
            if (channelsCountTv != null) {
                if (curFavChannels != null) {
                    totalCategoryItems = curFavChannels.size();
                    channelsCountTv.setText("1 / " + totalCategoryItems);
                }
            }

        }

    }

    /**
     * Sends the comma-joined favourite id list, or an empty string, to the portal.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Digit keys build a channel number of up to 4 digits shown on both number views; DEL
        // removes the last digit. Each key moves lastShowingNumber forward, and numericTimer tunes
        // 2 seconds after the last one.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (chNumber.length() < 4) {
                // add to chNumber
                char c = (char) keyCode;
                // Key code minus KEYCODE_0 gives the digit and adding '0' gives its character.
                // Example: KEYCODE_5 gives 5, then '5'.
                c = (char) (c - KeyEvent.KEYCODE_0);
                // A 0 typed as the first digit is ignored, so numbers never start with 0.
                if (c == 0 && chNumber.length() == 0) {
                    // 0 is not allowed at start
                    return true;
                }
                c = (char) (c + '0');
                chNumber.append(c);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }
            if (!isShowingNumber) {
                if (numberView != null && numberView.getVisibility() != View.VISIBLE) {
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
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * True only while the number views are up and at least one digit is typed.
     */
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
     * Checks every second; 2000 ms after the last digit it hides the number, looks it up in
     * Channel.chAllNumberMap and tunes that channel in full screen. An unknown number is cleared
     * with no tune. Example: typing 1 then 2 and waiting about 2 seconds tunes channel "12".
     */
    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (isShowingNumber && SystemClock.uptimeMillis() - lastShowingNumber > 2000) {
                Log.d(TAG, "run: numeric called... " + getChannelNumber());
                isShowingNumber = false;
                numberView.setVisibility(View.GONE);
                numberViewSurface.setVisibility(View.GONE);
                // playInFullscreen is set before the lookup and cleared again when no channel
                // matches, so only a real tune opens full screen.
                if (chNumber.length() > 0) {
                    playInFullscreen = true;
                    try {
                        Channel ch = Channel.chAllNumberMap.get(getChannelNumber().toString());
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
                    ChannelEPG er = playingChannel.epg;

                }

            }

            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }

        }
    };
    StringBuffer chNumber = new StringBuffer();

    /**
     * Reads the up-key threshold in ms from the "hold" field of the JSON at
     * Constants.threshHoldUrl, with a 10000 ms timeout and no cache. A failed request, a missing
     * field or text that is not a number sets 800 ms.
     */
    private void getPlayerThreshHoldVolley(){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest catRequest = new StringRequest(Request.Method.GET, Constants.threshHoldUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject obj = new JSONObject(response);
                    String th = obj.getString("hold");
                    if(th!=null){
                        threshHoldDelay = Integer.parseInt(th);
                        Log.d(TAG, "onResponse: " + threshHoldDelay);
                    }
                }catch (Exception e){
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
        catRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        catRequest.setShouldCache(false);
        requestQueue.add(catRequest);
    }
    /**
     * Default gap in ms between accepted up-key channel changes, used until the threshold request
     * answers.
     */
    private int threshHoldDelay = 800;

    /**
     * True when any network the system reports is in the CONNECTED state; false when there is no
     * connectivity service or no network info.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

}
