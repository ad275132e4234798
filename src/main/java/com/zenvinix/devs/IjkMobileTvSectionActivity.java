/*
 * Runs a live TV screen made of a category list, a paged channel grid, a short programme guide and
 * an IjkVideoView preview that can grow to fullscreen. At startup it queues
 * downloadMovieList(null, 0, 1), which fetches genres through StalkerProtocol, fills the category
 * list through onProgressUpdate and loads the first page of channels. Later pages are queued as
 * the grid reaches unloaded positions, and only one download runs at a time. Tuning goes through
 * playChannel, which either plays a URL directly or resolves a temporary link on a worker thread;
 * that result is dropped if tuneSeq has moved on. Handler-posted runnables poll for typed channel
 * numbers, programme progress, idle users and overlay timeouts, and they stop rescheduling once
 * destroying is set.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.ChannelCustomArrayAdapter6;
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

/**
 * Almost all state lives in package-private fields that the inner runnables, tasks and adapter
 * read and write directly. Worker threads and AsyncTask bodies write curFavChannels,
 * totalCategoryItems, gettingMovieList and each Channel's epg. View updates are posted back with
 * runOnUiThread or done in onPostExecute and onProgressUpdate.
 */
public class IjkMobileTvSectionActivity extends Activity {


    /**
     * Log tag for most Log.d calls in this class; the player listeners and the fullscreen control
     * handlers log under other tags.
     */
    final String TAG = "StalkerProtocol";
    /**
     * Intent extra key for the channel handed to TvGuideActivity. putExtra accepts the channel
     * only because Channel is Serializable or Parcelable.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    static IjkMobileTvSectionActivity currentInstance;
    /**
     * Screen size in pixels, written in onCreate after near-standard values are snapped and read
     * through getScreenWidth and getScreenHeight. Because the fields are static, the most recently
     * created instance decides their values.
     */
    static int displayHeight, displayWidth;
    String macId = "", serialNumber = "";
    /**
     * Only setConnecting writes these; it sets isConnecting and clears isConnectRead.
     */
    static boolean isConnecting, isConnectRead;

    /**
     * Row index of the last clicked category entry. Row 1 is the Favourites entry. While the value
     * is 1, the page prefetch checks in the grid selection listener and in enterFullscreen are
     * skipped, because favourites come from curFavChannels rather than from the adapter's
     * category.
     */
    int listItemsPositionIs = 0;
    /**
     * One-shot request to go fullscreen once tuning starts. numericTimer sets it before calling
     * playChannel. The direct path in playChannel and asyncTune use it and clear it; the
     * temporary-link path leaves it set until asyncTune runs.
     */
    boolean playInFullscreen;
    IjkVideoView videoView;
    TextView channelsCountTv;
    TextView nextProgDateTime;
    TextView curProgDateTime, channelResolutionTv;
    TextView curProgramDuration;
    TextView channelNextFullProgram;
    TextView channelFullText;
    TextView channelFullProgram, chanFullCategory;
    TextView currentChannelText;
    TextView currentChannelProgram;
    TextView currentChannelDesc;
    LinearLayout channelInfo, transLayout;
    LinearLayout backArrowLayout;
    /**
     * Two views that echo the digits typed for direct channel entry; they are shown, updated and
     * hidden together.
     */
    TextView numberView, numberViewSurface;
    /**
     * isShowingNumber is true while the digit overlay is up. lastShowingNumber is the uptime of
     * the last digit or delete key, which numericTimer compares against a 2 second timeout.
     */
    boolean isShowingNumber;
    long lastShowingNumber;
    ImageView channelFullLogo, timeShiftLogo;
    Channel playingChannel;
    protected boolean isFullscreen;
    /**
     * Favourites store shared by every instance because it is static; onCreate creates it only
     * when it is still null. Each entry is the connected server name followed by the channel id.
     */
    static FavouriteDB fav;
    /**
     * Stops the No-button countdown. It is set by either dialog button and when the countdown
     * reaches zero, and cleared each time the idle prompt opens.
     */
    boolean doNoExitTv;
    /**
     * playingChannelIndex is the grid position of the channel last clicked or zapped to, used by
     * next, previous, exitFullscreen and the prefetch check. It indexes curFavChannels in
     * favourites mode and the adapter's category otherwise, and stays -1 until the first click.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;
    Category lastCat;
    int lastIdx;
    ListView catsList;
    GridView chanList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    RelativeLayout mainBackLayout;
    AlertDialog errorDialog = null;
    boolean sizeKnown;
    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();

    private Utilities utils;

    private SeekBar progressBar, progressBar2;
    private Handler mHandler = new Handler();
    SimpleDateFormat timeDateFormatHour;
    ImageView next, prev, backArrowIV;
    /**
     * String form of the channel id whose favourite state is being changed; the FavouriteDB key is
     * the server name followed by this value.
     */
    String selectedChannelNumber;
    /**
     * Last reported stream size as "width * height", set in onPrepared.
     */
    String videoResolutionIs;
    static Object padLock = new Object();

    private boolean goTofullScreenByKeyPad;
    int videoWidth, videoHeight;
    String selectedChannelName = "";

    String timeStart, timeEnd; /* start time of the current program and the current time, used for the progress bar */
    /**
     * curProgramDurationIs is the current programme length in milliseconds, taken from the EPG
     * duration times 1000. sleepTimeIs is the delay before the idle prompt, read from preferences
     * with a default of 7200000 ms, which is two hours.
     */
    long curProgramDurationIs, sleepTimeIs;
    /**
     * onLongClick is raised by a long press so that the click the grid delivers afterwards does
     * not tune; every button of the option dialog lowers it again. favoriteClicked is true while
     * the grid shows favourites rather than a category.
     */
    boolean onLongClick = false, favoriteClicked = false;
    /**
     * Attempt counters for the retry loops: urlRetry for temporary link creation, channelsRetry
     * for the first category after the genres load, and channelsRetry1 for a page of a named
     * category.
     */
    int urlRetry = 1, channelsRetry = 1, channelsRetry1 = 1;
    /**
     * Tune generation counter. playChannel increments it, each AsyncTuneRunnable copies it when it
     * is built, and a resolved link is played only if the count is unchanged. This stops a slow
     * lookup for an earlier channel from overriding a later choice.
     */
    int tuneSeq = 0;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    /**
     * Favourite channels shown in the grid in favourites mode; getAllFavChannelsTask replaces the
     * whole vector with the server's list.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    CustomGridFavoriteAdapter customeFavoriteAdapter;
    /**
     * One-based position of the highlighted grid item, shown as the left number of the count
     * label.
     */
    int selChannelPos = 0;
    /**
     * Channel under the grid highlight. FetchShortEpgRunnable compares against it to decide
     * whether a late EPG result is still wanted.
     */
    Channel selectedChannel;
    /**
     * Fade animations for the fullscreen next, previous and back controls. handler runs
     * hideButtons; because one Handler is shared, each tap can cancel the pending hide before
     * posting a new one.
     */
    Animation animationFadeOut = null;
    Animation animationFadeIn = null;
    Handler handler = null;

    /**
     * Opens the long-press menu for curCh. The first button toggles the channel's favourite state,
     * the second stops playback and opens the programme guide for the channel, and the third
     * closes the dialog. Each button resets onLongClick so that grid clicks tune again.
     */
    private void showTVOptionDialog(final Channel curCh) {
        try {
            final Dialog seriesEpDialog = new Dialog(IjkMobileTvSectionActivity.this);
            View seriesEpisodeView = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);
            final Button moviesButton = (Button) seriesEpisodeView.findViewById(R.id.movies_button);
            final Button seriesButton = (Button) seriesEpisodeView.findViewById(R.id.series_button);
            final Button cancelButton = (Button) seriesEpisodeView.findViewById(R.id.cancel_button);
            // The label follows the grid mode: in favourites the button removes the channel,
            // anywhere else it adds it.
            if (favoriteClicked) {
                moviesButton.setText("Remove From Favourites");
            } else {
                moviesButton.setText("Add To Favourites");
            }
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(seriesEpisodeView);
            // The dialog is not cancelable, so it closes only through its buttons. Each button
            // clears onLongClick, which would otherwise keep blocking grid clicks.
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            moviesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked channels cannot become favourites; the dialog closes without touching
                    // the store.
                    if (curCh.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(IjkMobileTvSectionActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                        return;
                    }
                    selectedChannelNumber = String.valueOf(curCh.channelId());
                    // When the grid shows Favourites, the option acts as remove; otherwise it acts
                    // as add. This server's whole id list is sent each time, not just the change.
                    if (favoriteClicked) {
                        fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);

                        // Rebuilds the id list from the store, keeping only entries that start
                        // with this server's name and stripping that prefix. With server name S
                        // and entries S12, T5 and S40, the result is "12,40,".
                        Iterator iterator = fav.allChannels().iterator();
                        String myFavoriteIds = "";
                        while (iterator.hasNext()) {
                            String perItem = (String) iterator.next();
                            myFavoriteIds = perItem.startsWith(Constants.connectedServerName) ? myFavoriteIds + perItem.substring(Constants.connectedServerName.length()) + "," : myFavoriteIds;

                        }
                        // An empty list would make substring(0, -1) throw, so an empty string is
                        // sent instead to clear the server list. In both branches the grid is then
                        // refetched from the server so the removed channel disappears.
                        if (myFavoriteIds.isEmpty()) {
                            IjkMobileTvSectionActivity.sendFavChannelsInfoTask addFavChannelTask = new IjkMobileTvSectionActivity.sendFavChannelsInfoTask();
                            addFavChannelTask.execute(new String[]{""});
                            IjkMobileTvSectionActivity.getAllFavChannelsTask getFavChannelTask = new IjkMobileTvSectionActivity.getAllFavChannelsTask();
                            getFavChannelTask.execute();
                        } else {
                            Log.d(TAG, "onClick: " + myFavoriteIds.substring(0, myFavoriteIds.length() - 1));
                            IjkMobileTvSectionActivity.sendFavChannelsInfoTask addFavChannelTask = new IjkMobileTvSectionActivity.sendFavChannelsInfoTask();
                            // ids are sent comma separated, without the trailing comma
                            addFavChannelTask.execute(new String[]{myFavoriteIds.substring(0, myFavoriteIds.length() - 1)});
                            IjkMobileTvSectionActivity.getAllFavChannelsTask getFavChannelTask = new IjkMobileTvSectionActivity.getAllFavChannelsTask();
                            getFavChannelTask.execute();
                        }
                        onLongClick = false;

                    } else {
                        // Only a new id is stored and sent. Right after addChannel the list holds
                        // at least this server's new entry, so the trailing-comma trim always has
                        // a character to remove.
                        if (!fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                            fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                            Iterator iterator = fav.allChannels().iterator();
                            String myFavoriteIds = "";
                            while (iterator.hasNext()) {
                                String perItem = (String) iterator.next();
                                myFavoriteIds = perItem.startsWith(Constants.connectedServerName) ? myFavoriteIds + perItem.substring(Constants.connectedServerName.length()) + "," : myFavoriteIds;

                            }
                            Log.d(TAG, "onClick: " + myFavoriteIds.substring(0, myFavoriteIds.length() - 1));
                            IjkMobileTvSectionActivity.sendFavChannelsInfoTask addFavChannelTask = new IjkMobileTvSectionActivity.sendFavChannelsInfoTask();
                            // ids are sent comma separated, without the trailing comma
                            addFavChannelTask.execute(new String[]{myFavoriteIds.substring(0, myFavoriteIds.length() - 1)});
                            Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                        }
                        onLongClick = false;
                    }

                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;
                        // Playback stops before the guide opens. Request code 7 makes
                        // onActivityResult replay playingChannel when the guide returns.
                        if (curCh != null) {
                            Toast.makeText(IjkMobileTvSectionActivity.this, curCh.channelName() + "", Toast.LENGTH_SHORT).show();
                            videoView.stopPlayback();
                            Intent i = new Intent(IjkMobileTvSectionActivity.this, TvGuideActivity.class);
                            i.putExtra(CURRENT_CHANNEL, curCh);
                            startActivityForResult(i, 7);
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

    //check if the user is still active...
    private void startUserActivityHandler() {
        // Schedules one idle prompt sleepTimeIs milliseconds later. The Yes button schedules the
        // next one after the prompt is answered.
        new Handler().postDelayed(checkUserActivity, sleepTimeIs);

    }

    Dialog infoDialog;
    Button noButton;
    /**
     * Shows the prompt asking whether the user is still watching. It arms userActivityCounter one
     * second later; that counter counts the No button down from 30 and closes the activity at zero
     * unless a button is pressed first.
     */
    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {
            //showing alert dialog here...
            try {
                infoDialog = new Dialog(IjkMobileTvSectionActivity.this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.user_activity_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                try {
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button yesButton = (Button) infoDialog.findViewById(R.id.yes_button);
                noButton = (Button) infoDialog.findViewById(R.id.no_button);
                // Resets the countdown for this prompt. Clearing doNoExitTv lets the counter keep
                // rescheduling itself.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);
                infoDialog.setCancelable(false);
                infoDialog.show();
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int sdkInt = Build.VERSION.SDK_INT;
                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes stops the countdown, schedules the next idle check and closes the
                        // prompt.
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
                        // No stops the countdown and closes the activity at once.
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
    /**
     * Seconds left on the No button; the prompt sets it to 30 and the counter decrements it each
     * second.
     */
    int noCounter = 0;
    /**
     * Ticks once per second while the prompt is open. Starting from 30 it shows No (30), No (29)
     * and so on. On the tick that shows No (0) it dismisses the prompt and finishes the activity;
     * the value then drops to -1 and the chain stops.
     */
    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: userActivity Counter " + noCounter);
                if (noButton != null)
                    noButton.setText("No (" + noCounter + ")");
                if (noCounter == 0) {
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                    doNoExitTv = true;
                    finish();
                }
                noCounter--;
                // The chain stops at -1 after the finish above, when a button has set doNoExitTv,
                // or once the activity is being destroyed.
                if (noCounter != -1 && !doNoExitTv && !destroying) {
                    new Handler().postDelayed(userActivityCounter, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set when the info overlay is hidden by channelInfoTimer or by Back, which ends the polling
     * chain. Code that shows the overlay and starts a new chain clears it.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Hides the fullscreen info overlay 5 seconds after lastShowing, checking once a second.
     * Zapping while the overlay is up moves lastShowing forward, so it stays for 5 seconds after
     * the latest change; a zap at 3 s keeps it until 8 s.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null)
                        channelInfo.setVisibility(View.GONE);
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
    /**
     * Uptime in milliseconds when the info overlay was last shown or refreshed.
     */
    long lastShowing;

    /**
     * Loads the server's favourites. The background step clears ChannelManager.favoriteChannels,
     * fetches the list with the current session and passes it to ChannelManager. onPostExecute
     * then puts a fresh favourites adapter on the grid and resets the count label to 1 of the list
     * size.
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
        protected void onPostExecute(String str) {
            customeFavoriteAdapter = new CustomGridFavoriteAdapter(IjkMobileTvSectionActivity.this, R.layout.text_item81, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
            if (channelsCountTv != null && curFavChannels != null) {
                totalCategoryItems = curFavChannels.size();
                channelsCountTv.setText("1 / " + totalCategoryItems);
            }
        }
    }

    /**
     * Sends the comma-separated id list in strings[0] to the server as this server's favourites.
     * Failures are only logged and no result is reported back.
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

    /**
     * Sets up the screen in a fixed order: background image, device MAC and serial, display size,
     * periodic timers, view lookups and density layouts, player and list listeners, and finally
     * the first download and the idle timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ijk_mobile_tv_section);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // An optional background image URL is kept in preferences. When it is empty, the
            // bundled drawable is loaded instead. Both loads show the settings background color
            // while loading and on failure.
            SharedPreferences prefTime = getSharedPreferences("apppreffile", MODE_PRIVATE);
            final String backTVUrls = prefTime.getString("apppreftvback", "");

            if (backTVUrls.isEmpty()) {
                Glide.with(IjkMobileTvSectionActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else
                Glide.with(IjkMobileTvSectionActivity.this).load(backTVUrls).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        } catch (Exception e) {
            // This catch only covers errors thrown while setting up the load, not failures
            // reported later to onLoadFailed.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // Both branches use the first MAC address. The serial is generated from it with each
            // colon percent-encoded, so AA:BB:CC becomes AA%3ABB%3ACC before generateSerial sees
            // it. If no address comes back, fetchMacs[0] throws, the catch logs it and macId stays
            // empty.
            String[] fetchMacs = NetworkUtility.getMacAddresses(IjkMobileTvSectionActivity.this);
            String MAC="";
            if (fetchMacs.length > 1) {
                MAC = fetchMacs[0];
                serialNumber = StalkerProtocol.generateSerial(MAC.replace(":", "%3A"));
                macId = MAC;
            } else {
                MAC = fetchMacs[0];
                macId = MAC;

                serialNumber = StalkerProtocol.generateSerial(MAC.replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        if (fav == null) {
            fav = new FavouriteDB(IjkMobileTvSectionActivity.this);
        }
        favoriteClicked = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Heights from 1001 to 1399 are snapped to 1080 and from 651 to 799 to 720, so a 1200 px
        // panel reports 1080; other heights pass through. Widths are snapped the same way, to 1920
        // from 1851 to 1999 and to 1280 from 1201 to 1349.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        // Both timers keep reposting themselves until destroying is set. numericTimer runs every
        // second after a 2 second start, and timerNumber runs every 5 seconds after a 1 second
        // start.
        new Handler().postDelayed(numericTimer, 2000);

        new Handler().postDelayed(timerNumber, 1000);
        // The two seek bars show the same programme progress as a percentage from 0 to 100, and
        // every progress update writes both.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        numberView = findViewById(R.id.channel_numberview);
        numberViewSurface = findViewById(R.id.numberviewsurface);
        try {
            // The threshold is requested only when some network is connected; otherwise the 800 ms
            // default stays.
            if (isConnectingToInternet(IjkMobileTvSectionActivity.this))
                getPlayerThreshHoldVolley();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //user Activity Timer setup
        SharedPreferences prefTime = getSharedPreferences("PrefTimePlayer", MODE_PRIVATE);
        sleepTimeIs = prefTime.getLong("PrefTimePlayerName", 7200000);
        Log.d(TAG, "onCreate: " + sleepTimeIs);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);

        //Onkey listener for catlist
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCcode, KeyEvent event) {
                if (keyCcode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        // The short EPG list is filled by updateShortEPG and updateShortEPG2. It is not focusable,
        // so DPAD moves skip it.
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item113);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        timeShiftLogo = findViewById(R.id.timeshift_logo);
        channelResolutionTv = findViewById(R.id.channel_resolution);

        curProgDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgDateTime = findViewById(R.id.next_program_date_time);
        chanFullCategory = findViewById(R.id.channels_full_category);
        curProgramDuration = findViewById(R.id.cur_prog_duration);
        channelsCountTv = findViewById(R.id.channels_count);
        transLayout = (LinearLayout) findViewById(R.id.trans_back_layout);
        videoView = (IjkVideoView) findViewById(R.id.video_window);

        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowIV = findViewById(R.id.back_arrow_iv);

        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        handler = new Handler();

        backArrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each tap restarts the 5 second auto-hide of the on-screen controls before zapping.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
                playNextChannel();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
                playPrevChannel();

            }
        });
        System.currentTimeMillis();
        // Touches are consumed here. Outside fullscreen a touch enlarges the preview. In
        // fullscreen it fades the next, previous and back controls in, or only restarts their 5
        // second auto-hide if they are already visible.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {

                    if (next.isShown()) {
                        Log.d("LEE", "it is visible");
                        handler.removeCallbacks(hideButtons);
                        handler.postDelayed(hideButtons, 5000);
                    } else {
                        next.startAnimation(animationFadeIn);
                        prev.startAnimation(animationFadeIn);
                        backArrowLayout.startAnimation(animationFadeIn);
                        next.setVisibility(View.VISIBLE);
                        prev.setVisibility(View.VISIBLE);
                        backArrowLayout.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideButtons, 5000);
                    }
                }
                return true;
            }
        });

        // Static channel and category caches from earlier visits are emptied so the lists are
        // rebuilt from the server.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + metrics.densityDpi);
        // Fixed positions for three densities, each given in dp and multiplied by metrics.density.
        // At 420 dpi the density is 2.625, so the 136 dp category list becomes 357 px wide. Other
        // densities keep the XML layout.
        if (metrics.densityDpi == 420) {
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) catsList.getLayoutParams();
            relParams.width = (int) (136 * metrics.density);
            relParams.height = (int) (330 * metrics.density);
            relParams.topMargin = (int) (40 * metrics.density);
            catsList.setLayoutParams(relParams);

            RelativeLayout.LayoutParams relParams1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            relParams1.width = (int) (358 * metrics.density);
            relParams1.height = (int) (330 * metrics.density);
            relParams1.leftMargin = (int) (141 * metrics.density);
            relParams1.topMargin = (int) (40 * metrics.density);
            chanList.setLayoutParams(relParams1);

            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (165 * metrics.density);
            relParams2.height = (int) (93 * metrics.density);
            relParams2.leftMargin = (int) (510 * metrics.density);
            relParams2.topMargin = (int) (40 * metrics.density);
            videoView.setLayoutParams(relParams2);

            RelativeLayout.LayoutParams relParams7 = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            relParams7.width = (int) (165 * metrics.density);
            relParams7.height = (int) (80 * metrics.density);
            relParams7.leftMargin = (int) (510 * metrics.density);
            relParams7.topMargin = (int) (133 * metrics.density);
            transLayout.setLayoutParams(relParams7);

            RelativeLayout.LayoutParams relParams3 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            relParams3.width = (int) (165 * metrics.density);
            relParams3.leftMargin = (int) (510 * metrics.density);
            relParams3.topMargin = (int) (135 * metrics.density);
            currentChannelText.setLayoutParams(relParams3);

            RelativeLayout.LayoutParams relParams4 = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            relParams4.width = (int) (165 * metrics.density);
            relParams4.leftMargin = (int) (510 * metrics.density);
            relParams4.topMargin = (int) (165 * metrics.density);
            currentChannelProgram.setLayoutParams(relParams4);

            RelativeLayout.LayoutParams relParams5 = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            relParams5.width = (int) (165 * metrics.density);
            relParams5.leftMargin = (int) (510 * metrics.density);
            relParams5.topMargin = (int) (185 * metrics.density);
            currentChannelDesc.setLayoutParams(relParams5);

            RelativeLayout.LayoutParams relParams6 = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            relParams6.width = (int) (165 * metrics.density);
            relParams6.leftMargin = (int) (510 * metrics.density);
            relParams6.topMargin = (int) (240 * metrics.density);
            shortEPG.setLayoutParams(relParams6);
        }
        // At 560 dpi the density is 3.5, so the 170 dp category list becomes 595 px wide. Only the
        // width and height of the category list are set here, not its margins.
        if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams relParams = catsList.getLayoutParams();
            relParams.width = (int) (170 * metrics.density);
            relParams.height = (int) (343 * metrics.density);
            catsList.setLayoutParams(relParams);

            RelativeLayout.LayoutParams relParams1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            relParams1.width = (int) (392 * metrics.density);
            relParams1.height = (int) (343 * metrics.density);
            relParams1.leftMargin = (int) (175 * metrics.density);
            chanList.setLayoutParams(relParams1);

            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (210 * metrics.density);
            relParams2.height = (int) (118 * metrics.density);
            relParams2.leftMargin = (int) (580 * metrics.density);
            videoView.setLayoutParams(relParams2);
            RelativeLayout.LayoutParams relParams7 = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            relParams7.width = (int) (210 * metrics.density);
            relParams7.height = (int) (80 * metrics.density);
            relParams7.leftMargin = (int) (580 * metrics.density);
            relParams7.topMargin = (int) (148 * metrics.density);
            transLayout.setLayoutParams(relParams7);
            RelativeLayout.LayoutParams relParams3 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            relParams3.width = (int) (210 * metrics.density);
            relParams3.leftMargin = (int) (580 * metrics.density);
            relParams3.topMargin = (int) (150 * metrics.density);
            currentChannelText.setLayoutParams(relParams3);

            RelativeLayout.LayoutParams relParams4 = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            relParams4.width = (int) (210 * metrics.density);
            relParams4.leftMargin = (int) (580 * metrics.density);
            relParams4.topMargin = (int) (175 * metrics.density);
            currentChannelProgram.setLayoutParams(relParams4);

            RelativeLayout.LayoutParams relParams5 = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            relParams5.width = (int) (210 * metrics.density);
            relParams5.leftMargin = (int) (580 * metrics.density);
            relParams5.topMargin = (int) (195 * metrics.density);
            currentChannelDesc.setLayoutParams(relParams5);

            RelativeLayout.LayoutParams relParams6 = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            relParams6.width = (int) (210 * metrics.density);
            relParams6.leftMargin = (int) (580 * metrics.density);
            relParams6.topMargin = (int) (250 * metrics.density);
            shortEPG.setLayoutParams(relParams6);
        }
        // At 640 dpi the density is 4.0, so the 140 dp category list becomes 560 px wide.
        if (metrics.densityDpi == 640) {
            ViewGroup.LayoutParams relParams = catsList.getLayoutParams();
            relParams.width = (int) (140 * metrics.density);
            relParams.height = (int) (310 * metrics.density);
            catsList.setLayoutParams(relParams);

            RelativeLayout.LayoutParams relParams1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            relParams1.width = (int) (365 * metrics.density);
            relParams1.height = (int) (310 * metrics.density);
            relParams1.leftMargin = (int) (145 * metrics.density);
            chanList.setLayoutParams(relParams1);

            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (165 * metrics.density);
            relParams2.height = (int) (93 * metrics.density);
            relParams2.leftMargin = (int) (520 * metrics.density);
            videoView.setLayoutParams(relParams2);

            RelativeLayout.LayoutParams relParams7 = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            relParams7.width = (int) (165 * metrics.density);
            relParams7.height = (int) (75 * metrics.density);
            relParams7.leftMargin = (int) (520 * metrics.density);
            relParams7.topMargin = (int) (123 * metrics.density);
            transLayout.setLayoutParams(relParams7);

            RelativeLayout.LayoutParams relParams3 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            relParams3.width = (int) (165 * metrics.density);
            relParams3.leftMargin = (int) (520 * metrics.density);
            relParams3.topMargin = (int) (125 * metrics.density);
            currentChannelText.setLayoutParams(relParams3);

            RelativeLayout.LayoutParams relParams4 = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            relParams4.width = (int) (165 * metrics.density);
            relParams4.leftMargin = (int) (520 * metrics.density);
            relParams4.topMargin = (int) (150 * metrics.density);
            currentChannelProgram.setLayoutParams(relParams4);

            RelativeLayout.LayoutParams relParams5 = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            relParams5.width = (int) (165 * metrics.density);
            relParams5.leftMargin = (int) (520 * metrics.density);
            relParams5.topMargin = (int) (170 * metrics.density);
            currentChannelDesc.setLayoutParams(relParams5);

            RelativeLayout.LayoutParams relParams6 = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            relParams6.width = (int) (165 * metrics.density);
            relParams6.leftMargin = (int) (520 * metrics.density);
            relParams6.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(relParams6);
        }

        // The preview stays unfocusable until enterFullscreen, so DPAD navigation moves between
        // the lists and not onto the video.
        videoView.clearFocus();

        videoView.setFocusable(false);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });


        // Shows the stream size once it is known and installs the stall watchdog. Buffering start
        // schedules a replay in 20 seconds, while rendering start or buffering end cancels it, so
        // only a stall longer than 20 seconds retunes.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                try {
                    if (channelResolutionTv != null) {
                        videoResolutionIs = mp.getVideoWidth() + " * " + mp.getVideoHeight();
                        channelResolutionTv.setText(videoResolutionIs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                // runOnUiThread keeps every reconnectHandler post and removal on
                                // the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectHandler.removeCallbacks(replayRunnable);
                                    }
                                });
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectHandler.postDelayed(replayRunnable, 20000);
                                    }
                                });
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectHandler.removeCallbacks(replayRunnable);
                                    }
                                });
                                break;
                        }
                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                        return false;
                    }
                });
            }
        });

        // A player error sets isErrorOccured, schedules a replay of the same channel in 4 seconds,
        // and flashes the info overlay for 2 seconds if it was hidden. The flag stops onCompletion
        // from scheduling a second replay for the same failure.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4000);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 3000);
                    }
                });
                return false;
            }
        });

        // When the stream ends without an error, the channel is replayed after 200 ms, so a live
        // stream that closes is reopened.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("CHANNEL", "\n\n========= onCompletion " + isErrorOccured);
                if (!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });

        //onclickListeners for catlist & chanelList...
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    listItemsPositionIs = position;
                    // Row 0 is category 0 and row 1 is Favourites, so any later row n shows
                    // category n - 1; row 3, for example, opens category 2.
                    if (position == 0) {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(0);
                        // Categories flagged as censored need the parental PIN first;
                        // showLockDialog loads them once the PIN matches.
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(IjkMobileTvSectionActivity.this);
                            }
                            adapter.setCategory(cat);
                            // The first page is fetched when nothing is known yet or less than a
                            // full page is loaded; otherwise the category is shown from memory.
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
                        return;
                    } else if (position == 1) {
                        try {
                            // Favourites mode: the grid is emptied at once and refilled by
                            // getAllFavChannelsTask when the server answers.
                            favoriteClicked = true;
                            chanList.setAdapter(null);
                            getAllFavChannelsTask getfavChannelTask1 = new getAllFavChannelsTask();
                            getfavChannelTask1.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(position - 1);
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(IjkMobileTvSectionActivity.this);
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
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Copies the highlighted row's name into the fullscreen category label, prefixed with
        // Group.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView curChanCatText = view.findViewById(R.id.cat_name);
                    if (curChanCatText != null && chanFullCategory != null)
                        chanFullCategory.setText("Group  |  " + curChanCatText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Left from the first column returns focus to the category list. The column is taken as
        // the position modulo 5, which assumes a five-column grid: position 10 gives 0 and moves
        // focus, while position 7 gives 2 and stays.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final int action = event.getAction();
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        try {
                            if (chanList != null) {
                                int chanModResult = chanList.getSelectedItemPosition() % 5;
                                Log.d(TAG, "onKey: " + chanModResult);
                                if (chanModResult == 0) {
                                    catsList.requestFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        // In fullscreen a grid click only leaves fullscreen, and the click that follows a long
        // press is ignored. Otherwise the channel at the clicked position of the current list is
        // handled below.
        chanList.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    } else if (onLongClick)
                        return;
                    else {
                        if (favoriteClicked) {
                            Channel ch = curFavChannels.get(position);
                            playingChannelIndex = position;
                            if (ch != null && playingChannel != null) {
                                // The clicked entry counts as the playing channel when the numbers
                                // match and the playing name contains the clicked name, or when
                                // the names match ignoring case. In that case a running stream
                                // goes fullscreen and a stopped one is restarted; any other
                                // channel is tuned anew.
                                if ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || (playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                                    if (videoView.isPlaying()) {
                                        enterFullscreen();
                                    } else
                                        videoView.start();
                                } else
                                    playChannel(ch);
                            } else {
                                playChannel(ch);
                            }

                        } else {
                            Category c = adapter.getCategory();
                            Channel ch = c.getChannels().get(position);
                            playingChannelIndex = position;
                            if (ch != null && playingChannel != null) {
                                if ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || (playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                                    if (videoView.isPlaying()) {
                                        enterFullscreen();
                                    } else
                                        videoView.start();
                                } else
                                    playChannel(ch);
                            } else {
                                playChannel(ch);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Marks the long press so that the following click does not tune, then opens the option
        // menu for that channel. Returning false leaves the event unconsumed.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                Channel ch;
                if (favoriteClicked) {
                    ch = curFavChannels.get(position);
                } else {
                    Category c = adapter.getCategory();
                    ch = c.getChannels().get(position);
                }
                if (ch != null) {
                    showTVOptionDialog(ch);
                }
                return false;
            }
        });


        // Each highlight change starts a background short EPG fetch for that channel and updates
        // the count label. FetchShortEpgRunnable drops the result if the highlight has moved on
        // and the channel is not playing.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Channel selectedChannel1;
                    if (favoriteClicked)
                        selectedChannel1 = curFavChannels.get(position);
                    else {
                        selectedChannel1 = adapter.getCategory().getChannels().get(position);
                    }
                    selectedChannel = selectedChannel1;
                    selChannelPos = position + 1;
                    FetchShortEpgRunnable ep = new FetchShortEpgRunnable(IjkMobileTvSectionActivity.this, "" + selectedChannel1.channelId(), selectedChannel1);
                    Thread t = new Thread(ep);
                    t.start();
                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Page prefetch for category grids. A page is requested when the highlight
                        // is on the last loaded item, more items exist, and the one-based position
                        // is a multiple of maxPageItems times 5. With 14 items per page and 70
                        // loaded, highlighting position 69 gives 70 % 70 = 0, so page 70 / 14 = 5
                        // is requested as downloadMovieList(cat, 5, 6).
                        selPos = position + 1;
                        if (listItemsPositionIs != 1) {
                            Category category1 = adapter.getCategory();
                            selVal = category1.getMaxPageItems() * 5;
                            selModResult = selPos % selVal;
                            Log.d(TAG, "onItemSelected: " + selModResult);
                            if (category1.getChannels().size() < currentCategory.getTotalItems() && (position + 1) == category1.getChannels().size() && selModResult == 0) {
                                int pageNumber = selPos / currentCategory.getMaxPageItems();
                                downloadMovieList(currentCategory, pageNumber, pageNumber + 1);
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

        // A null category downloads the genre list and then the first page of the first category.
        downloadMovieList(null, 0, 1);

        destroying = false;

        startUserActivityHandler();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                                || ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Asks for the parental PIN before opening a locked category. An empty field or a wrong PIN
     * shows a toast and keeps the dialog open. A matching PIN loads the category the same way an
     * unlocked click would and closes the dialog.
     */
    public void showLockDialog(final Category cat1) {
        try {
            final Dialog seriesEpDialog = new Dialog(IjkMobileTvSectionActivity.this);
            View seriesEpisodeView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) seriesEpisodeView.findViewById(R.id.lock_et);
            final Button okButton = (Button) seriesEpisodeView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) seriesEpisodeView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(seriesEpisodeView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // The typed PIN is compared as plain text with the password held by
                        // StalkerProtocol.
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(IjkMobileTvSectionActivity.this);
                            }
                            adapter.setCategory(cat1);
                            if (cat1.getTotalItems() == 0 || cat1.getChannels().size() < cat1.getMaxPageItems()) {
                                downloadMovieList(cat1, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null && cat1 != null) {
                                totalCategoryItems = cat1.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                            if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(IjkMobileTvSectionActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //is network available method
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stretches the video over the whole parent with zero margins, makes it focusable and focused,
     * and marks fullscreen. If the info overlay is already visible, only lastShowing is refreshed,
     * so a second channelInfoTimer chain is not started.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        relParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        relParams2.alignWithParent = true;
        relParams2.leftMargin = 0;
        relParams2.topMargin = 0;
        relParams2.rightMargin = 0;
        videoView.setLayoutParams(relParams2);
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

        try {
            // This is the same page prefetch as in the grid selection listener, using the playing
            // index. With 14 per page and 28 of 50 loaded, playing position 27 gives 28 % 70 = 28,
            // not 0, so nothing is fetched; only a one-based index that is a multiple of 70
            // triggers a load.
            selPos = playingChannelIndex + 1;
            if (listItemsPositionIs != 1) {
                Category category1 = adapter.getCategory();
                selVal = category1.getMaxPageItems() * 5;
                selModResult = selPos % selVal;
                Log.d(TAG, "on full screen: " + selPos + " " + selVal + " " + selModResult);
                if (category1.getChannels().size() < currentCategory.getTotalItems() && (playingChannelIndex + 1) == category1.getChannels().size() && selModResult == 0) {
                    Log.d(TAG, "enterFullscreen: LOAD NEW CHUNK...");
                    int pageNumber = selPos / currentCategory.getMaxPageItems();
                    downloadMovieList(currentCategory, pageNumber, pageNumber + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns to the preview layout. Unless goTofullScreenByKeyPad is set, the grid selection
     * moves to the playing channel if that index exists in the current list; the flag is then
     * cleared. The preview is resized per density, with a 150 by 85 dp fallback for densities not
     * listed.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            if (favoriteClicked) {
                if (playingChannelIndex < curFavChannels.size())
                    chanList.setSelection(playingChannelIndex);
            } else {
                Category cat = adapter.getCategory();
                if (playingChannelIndex < cat.getChannels().size())
                    chanList.setSelection(playingChannelIndex);
            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == 420) {
            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (165 * metrics.density);
            relParams2.height = (int) (93 * metrics.density);
            relParams2.leftMargin = (int) (510 * metrics.density);
            relParams2.topMargin = (int) (40 * metrics.density);
            videoView.setLayoutParams(relParams2);
        } else if (metrics.densityDpi == 560) {
            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (210 * metrics.density);
            relParams2.height = (int) (118 * metrics.density);
            relParams2.leftMargin = (int) (580 * metrics.density);
            relParams2.topMargin = (int) (30 * metrics.density);
            videoView.setLayoutParams(relParams2);
        } else if (metrics.densityDpi == 640) {
            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (165 * metrics.density);
            relParams2.height = (int) (93 * metrics.density);
            relParams2.leftMargin = (int) (520 * metrics.density);
            relParams2.topMargin = (int) (30 * metrics.density);
            videoView.setLayoutParams(relParams2);
        } else {
            RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relParams2.width = (int) (150 * metrics.density);
            relParams2.height = (int) (85 * metrics.density);
            relParams2.leftMargin = (int) (440 * metrics.density);
            relParams2.topMargin = (int) (30 * metrics.density);
            videoView.setLayoutParams(relParams2);
        }

        // The info overlay and the fullscreen controls are hidden, and focus goes back to the
        // grid.
        channelInfo.setVisibility(View.GONE);

        videoView.clearFocus();
        videoView.setFocusable(false);
        isFullscreen = false;
        chanList.requestFocus();
        if (next != null && prev != null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Retunes the current channel. Every automatic reconnect posts this same instance to
     * reconnectHandler, so removeCallbacks in playChannel and in the info listener cancels any
     * pending retry.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    Handler reconnectHandler = new Handler();
    /**
     * Set by the error listener and cleared on every tune. It keeps onCompletion from adding a
     * second retry after an error.
     */
    boolean isErrorOccured;

    /**
     * Tunes ch; a null channel does nothing except clear playInFullscreen. Any pending reconnect
     * is cancelled and tuneSeq is bumped first, so retries and late link lookups for the previous
     * channel are discarded.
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
            reconnectHandler.removeCallbacks(replayRunnable);
            tuneSeq++;
            isErrorOccured = false;
            String url = ch.streamUrl();
            // When the stream command contains a space after its first character, only the part
            // after the first space is used, so "prefix value" becomes "value". A command without
            // a space is used whole.
            int pos = url.indexOf(" ");
            if (pos > 0) {
                url = url.substring(pos + 1);
            }
            // Channels flagged useTmpLink need a per-play link from the server. The labels and
            // logo are updated now, while playingChannel, the EPG fetch and the play log wait for
            // asyncTune. Returning here skips the direct-play steps below.
            if (ch.useTmpLink()) {
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(IjkMobileTvSectionActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(IjkMobileTvSectionActivity.this)
                                .load(ch.logoUrl()).placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the temporary link is resolved in the background and played by asyncTune
                AsyncTuneRunnable tune = new AsyncTuneRunnable(IjkMobileTvSectionActivity.this, url, ch);
                Thread t = new Thread(tune);
                t.start();
                return;
            } else {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                // Every stream request carries a User-Agent made of Constants.customNewUserAgent,
                // a dash and this device's MAC.
                String user_agent = Constants.customNewUserAgent + "-" + macId;
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", user_agent);
                videoView.setVideoURI(Uri.parse(url), headers);
                videoView.start();
                playingChannel = ch;
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());

                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(IjkMobileTvSectionActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(IjkMobileTvSectionActivity.this)
                                .load(ch.logoUrl()).placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (playInFullscreen) {
                    enterFullscreen();
                }

                // update epg, cached data is reused for up to five minutes
                if (ch.epg == null || (System.currentTimeMillis() - ch.epg.getCreated().getTime()) > 5 * 60 * 1000) {
                    FetchShortEpgRunnable2 ep = new FetchShortEpgRunnable2(IjkMobileTvSectionActivity.this, "" + ch.channelId(), ch);
                    Thread t = new Thread(ep);
                    t.start();
                } else
                    updateShortEPG2(ch.epg);
            }
            try {
                // Reports the play to the server with the channel id and its link id; asyncTune
                // sends the same report for the temporary-link path.
                IjkMobileTvSectionActivity.setLogPlayTask log = new IjkMobileTvSectionActivity.setLogPlayTask();
                log.execute(new Integer[]{ch.channelId(), ch.getChannelLinkId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after direct play or a null channel. The temporary-link path returned earlier
        // and leaves the flag for asyncTune.
        playInFullscreen = false;
    }

    /**
     * Zaps forward in the current list; at the last loaded entry it replays the current channel
     * instead of wrapping. When the new index is the last loaded item of a partly loaded category,
     * the next page is queued first. With 14 per page, 28 loaded and 50 in total, moving from 26
     * to 27 gives 28 / 14 = 2, so downloadMovieList(cat, 2, 3) runs and then channel 27 plays.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    ++playingChannelIndex;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category category2 = adapter.getCategory();
                int size1 = category2.getChannels().size();
                if (playingChannelIndex + 1 < size1) {
                    ++playingChannelIndex;
                    if (size1 < currentCategory.getTotalItems() && (playingChannelIndex + 1) == size1) {
                        int pageNumber = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, pageNumber, pageNumber + 1);
                    }
                    Channel ch = category2.getChannels().get(playingChannelIndex);
                    playChannel(ch);
                } else {
                    playChannel(playingChannel);
                }
            }
            // In fullscreen the info overlay is shown, or kept for 5 more seconds if it is already
            // visible, so the new channel's details appear.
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
     * Zaps backward in the current list; at index 0 it replays the current channel.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    --playingChannelIndex;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category category2 = adapter.getCategory();
                if (playingChannelIndex - 1 >= 0) {

                    playingChannelIndex--;
                    Channel ch = category2.getChannels().get(playingChannelIndex);
                    playChannel(ch);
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
     * Fills the short EPG list with one line per programme, giving its start time and name. It
     * returns the first programme's time range and name, or null for an empty guide. Only the list
     * changes here; labels and progress bars are left to updateShortEPG2.
     */
    String updateShortEPG(ChannelEPG epg2) {
        Vector<ChannelEPG.Program> programs = epg2.getPrograms();
        epgAdapter.clear();
        int counter = 0;
        String curProgramInfo = null;
        for (ChannelEPG.Program p : programs) {
            p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            counter++;
            if (counter == 1) {
                curProgramInfo = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
            }
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        return curProgramInfo;
    }

    /**
     * Recomputes the playing programme's progress every 5 seconds. Start and current time are both
     * parsed from hh:mm aa text, so only the time of day counts. If the programme started PM and
     * it is now AM, midnight has passed and elapsed time is a full day minus the gap: start 11:30
     * PM and now 12:15 AM give a gap of 83700 s, so 86400 - 83700 = 2700 s have elapsed. Otherwise
     * elapsed time is now minus start.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null && playingChannel.epg != null) {
                    if (!playingChannel.epg.programs.isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        // When the first programme's end time, as hh:mm aa text, equals the
                        // current minute, a fresh short EPG is fetched. This match holds on each 5
                        // second tick within that minute.
                        if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(calendar.getTime()))) {
                            FetchShortEpgRunnable2 ep = new FetchShortEpgRunnable2(IjkMobileTvSectionActivity.this, "" + playingChannel.channelId(), playingChannel);
                            Thread t = new Thread(ep);
                            t.start();
                        }
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(calendar.getTime());
                        Date startTime1 = simpleDateFormat.parse(timeStart);
                        Date endTime2 = simpleDateFormat.parse(timeEnd);
                        if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                            long difference = startTime1.getTime() - endTime2.getTime();
                            // Splits the gap into days, hours, minutes and seconds, then sums them
                            // back to seconds; for gaps under a day this equals the gap in
                            // seconds.
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            int sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                            long timeProgramDiff = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                            long timeDuration = 24 * 60 * 60;
                            // Elapsed time and programme length are both passed in milliseconds to
                            // Utilities.getProgressPercentage, and the result goes to bars whose
                            // maximum is 100.
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress = utils.getProgressPercentage((timeDuration - timeProgramDiff) * 1000, curProgramDurationIs);
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);
                        } else {
                            long difference = endTime2.getTime() - startTime1.getTime();
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            int sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                            long timeProgramDiff = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress = utils.getProgressPercentage(((timeProgramDiff) * 1000), curProgramDurationIs);
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);
                        }

                        // The length label shows the programme duration in whole minutes, so
                        // 5400000 ms appears as 90 Min.
                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };

    /**
     * Shows a fetched short EPG. Every programme goes into the list. The first fills the
     * current-programme name, time, summary line and description, and the second fills the
     * next-programme labels. Missing entries blank their labels, and a missing current programme
     * also zeroes both bars; setProgressBarPlease then recomputes progress at once.
     */
    String updateShortEPG2(ChannelEPG epg2) {
        Vector<ChannelEPG.Program> programs = epg2.getPrograms();
        epgAdapter.clear();
        int counter = 0;
        String curProgramName = null, curProgramTimeIs = null, nextProgramName = null, nextProgramTimeIs = null, curProgramInfo = null, descriptionIs = null;
        for (ChannelEPG.Program p : programs) {
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (counter == 0) {
                curProgramInfo = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                descriptionIs = p.descr;
                curProgramName = p.name;
                curProgramTimeIs = p.t_time_24 + " - " + p.t_time_to_24;
            }
            if (1 == counter) {
                nextProgramName = p.name;
                nextProgramTimeIs = p.t_time_24 + " - " + p.t_time_to_24;
            }
            counter++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (channelFullProgram != null && curProgDateTime != null && (curProgramName != null && curProgramTimeIs != null)) {
            channelFullProgram.setText(curProgramName);
            curProgDateTime.setText(curProgramTimeIs);
        } else {
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            if (progressBar != null)
                progressBar.setProgress(0);
            if (progressBar2 != null)
                progressBar2.setProgress(0);
        }
        if (channelNextFullProgram != null && nextProgDateTime != null && (nextProgramName != null && nextProgramTimeIs != null)) {
            channelNextFullProgram.setText(nextProgramName);
            nextProgDateTime.setText(nextProgramTimeIs);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && curProgramInfo != null) {
            currentChannelProgram.setText(curProgramInfo);
        } else {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && descriptionIs != null) {
            currentChannelDesc.setText(descriptionIs);
        } else {
            currentChannelDesc.setText("");
        }
        setProgressBarPlease();
        return curProgramInfo;
    }


    /**
     * 12-hour time with an AM or PM marker, used both to format the current time and to parse EPG
     * start times, so t_time values must use the same form. Parsed values carry no date, which is
     * why the progress code handles midnight by hand.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * These return the snapped display size from the last onCreate.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Resolves a temporary stream link on a worker thread. seq copies tuneSeq when the runnable is
     * built, right after playChannel has incremented it.
     */
    class AsyncTuneRunnable implements Runnable {
        IjkMobileTvSectionActivity context;
        String cmd;
        String streamUrl;
        Channel ch;
        int seq = tuneSeq;

        public AsyncTuneRunnable(IjkMobileTvSectionActivity c, String command, Channel channel) {
            context = c;
            cmd = command;
            ch = channel;
        }

        @Override
        public void run() {
            // Re-authenticates when a retry was requested or no session exists: first a new bearer
            // token, then profiles. A result of 2 with stored credentials triggers a login and a
            // second profile check, which must return 0. Any other non-zero result stops the loop
            // and leaves streamUrl empty. After a 403 the whole sequence runs once more.
            streamUrl = "";
            int retry = 0, retryTime = 0;
            do {
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())
                                || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (result != 0) {
                        break;
                    }
                }
                // Link creation is tried up to three times: once here, then in the loop on the
                // passes where urlRetry is 1 and 2, which breaks once urlRetry exceeds 1.
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                urlRetry = 1;
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }
                // re-authenticate and retry once after a 403
                if (StalkerProtocol.getLastError() == 403 && ++retryTime < 2)
                    retry = 1;
                else
                    retry = 0;
            } while (retry != 0);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the latest tune wins. If playChannel ran again while this lookup was in
                    // progress, tuneSeq differs and the result is dropped.
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, streamUrl);
                    }
                }

            });
        }
    }

    /**
     * Plays a resolved temporary link on the UI thread. If the last StalkerProtocol call reported
     * an error, the old stream stays stopped and nothing plays. Past that check, and unlike the
     * direct path, it starts a fresh short EPG fetch rather than reusing a cached one.
     */
    public void asyncTune(Channel ch, String url) {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
            return;
        }
        String user_agent = Constants.customNewUserAgent + "-" + macId;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", user_agent);
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
        playingChannel = ch;
        if (playInFullscreen) {
            enterFullscreen();
        }

        FetchShortEpgRunnable2 ep = new FetchShortEpgRunnable2(IjkMobileTvSectionActivity.this, "" + ch.channelId(), ch);
        Thread t = new Thread(ep);
        t.start();
        try {
            setLogPlayTask log = new setLogPlayTask();
            log.execute(new Integer[]{ch.channelId(), ch.getChannelLinkId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        playInFullscreen = false;
    }

    /**
     * Fetches a channel's short EPG on its own thread, stores it in ch.epg for the five minute
     * cache in playChannel, and posts it to updateShortEPG2. A null result leaves the cache and
     * the screen untouched. Unlike FetchShortEpgRunnable, it makes no check against the currently
     * playing channel.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        IjkMobileTvSectionActivity context;
        String channelId;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(
                IjkMobileTvSectionActivity c, String id, Channel channel) {
            context = c;
            channelId = id;
            ch = channel;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null)
                return;
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.updateShortEPG2(epg);
                }

            });
        }
    }

    /**
     * Fetches the short EPG for the highlighted channel and caches it in ch.epg. The list update
     * is skipped when, by the time the result arrives, the channel object is neither the
     * highlighted one nor the playing one.
     */
    class FetchShortEpgRunnable implements Runnable {
        IjkMobileTvSectionActivity context;
        String channelId;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable(
                IjkMobileTvSectionActivity c, String id, Channel channel) {
            context = c;
            channelId = id;
            ch = channel;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null)
                return;
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    context.updateShortEPG(epg);
                }

            });
        }
    }

    /**
     * Tells the server that playback stopped; it is sent from onPause.
     */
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
     * Tells the server that a channel started; integers[0] is the channel id and integers[1] the
     * link id.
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

    /**
     * Fades out the next, previous and back controls, but only while in fullscreen; exitFullscreen
     * hides them itself.
     */
    private Runnable hideButtons = new Runnable() {

        @Override
        public void run() {
            Log.d("LEE", "here");
            if (isFullscreen) {
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);
                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Request 100 reloads the genre list if no categories are loaded. Request 7, the programme
     * guide, replays the channel that was stopped before the guide opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            playChannel(playingChannel);
        }
    }

    public void setConnecting(boolean b) {
        isConnecting = b;
        isConnectRead = false;
    }

    /**
     * Fullscreen key handling. DOWN zaps back without the delay check, and LEFT and RIGHT go
     * straight to the default handling. In fullscreen, Back first hides a visible info overlay and
     * leaves fullscreen on the next press, consuming the key. Back outside fullscreen, or Home,
     * finishes the activity. Other keys fall through to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD_UP zaps to the next channel. Presses closer together than
        // threshHoldDelay (800 ms unless the server sends another value) are swallowed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) { //top key
            if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay){
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && isFullscreen)//down key
        {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                || keyCode == android.view.KeyEvent.KEYCODE_HOME//exit key
        ) {
            if (isFullscreen && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    dismissChannelInfoLayout = true;
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pending list pages in request order. The head entry is the one being downloaded;
     * onMovieListDownloaded removes it and starts the next.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * Category of the grid adapter, set by MovieAdapter.setCategory and read by the page prefetch
     * checks.
     */
    Category currentCategory;

    /**
     * Queues a page range unless an equal item is already waiting, then starts it if nothing is
     * running. getView and getItem call this for every unloaded cell they meet, so the duplicate
     * check keeps one request per page.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem i : downloads) {
            if (i.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found)
            downloads.add(item);
        dequeueDownload();
    }

    /**
     * True from the moment a download starts until onMovieListDownloaded handles its result; while
     * it is set, dequeueDownload starts nothing.
     */
    boolean gettingMovieList;
    DownloadMovieList currentDownloadTask;

    /**
     * Starts the head item when no download is running. Cancel on a previous task only raises its
     * canceled flag, which that task checks between retry passes.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList)
            return;
        DownloadItem item = downloads.get(0);
        gettingMovieList = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        currentDownloadTask = new DownloadMovieList(IjkMobileTvSectionActivity.this,
                item.cat, item.start, item.end);
        currentDownloadTask.execute();
    }

    /**
     * One queued page range for a category, or for the genre list when cat is null.
     */
    class DownloadItem {
        public int start, end;
        public Category cat;

        public DownloadItem(Category cat, int s, int e) {
            this.cat = cat;
            start = s;
            end = e;
        }

        /**
         * Two genre requests with a null cat are equal whatever their range. A null and a non-null
         * category do not match. Two categories match when their ids are equal ignoring case and
         * start and end agree.
         */
        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) o;
                if (item.cat == null && cat == null) {
                    equals = true;
                } else if (item.cat != null && cat != null &&
                        item.cat.getId().equalsIgnoreCase(cat.getId()) &&
                        item.start == start && item.end == end) {
                    equals = true;
                }
            }
            return equals;
        }
    }

    boolean catsListEmpty = true;
    Thread currentDownloadThread;

    /**
     * Downloads the genre list or one page range of a category in the background. It runs at most
     * one authentication round per pass, loops again only when the genre request gets a 403 (up to
     * two extra times), and stops early once canceled. Both callbacks run on the UI thread:
     * onProgressUpdate fills the category list and onPostExecute advances the queue.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start, end;
        Category cat;
        IjkMobileTvSectionActivity context;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(IjkMobileTvSectionActivity c, Category category, int s, int e) {
            context = c;
            start = s;
            end = e;
            cat = category;
        }

        @Override
        protected String doInBackground(String... strings) {
            context.gettingMovieList = true;
            int retry = 0, retryTime = 0;
            do {
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                StalkerThread.getHost(), auth, context) != 0) {
                            return null;
                        }
                    } else if (result != 0) {
                        return null;
                    }
                }
                // A category page is requested up to five times while the answer is empty: once
                // here, then on the retry passes where channelsRetry1 is 1 to 4, breaking after
                // the fourth. Here the fetched vector is only checked for being empty.
                if (cat != null) {
                    Vector<Channel> newChannels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    while (newChannels.isEmpty()) {
                        newChannels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }
                    try {
                        // Refreshes the denominator of the count label from this category's total;
                        // this runs on the background thread.
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cat.getTitle().equalsIgnoreCase("ALL");
                } else {
                    Vector<Category> catList = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // re-authenticate and retry up to two more times after a 403
                    if (StalkerProtocol.getLastError() == 403 && ++retryTime < 3)
                        retry = 1;
                    else
                        retry = 0;
                    // Once genres are loaded, the category list is filled through publishProgress
                    // before the first category's first page is fetched with the same five-try
                    // loop. The list therefore appears without waiting for the channels.
                    if (!catList.isEmpty()) {
                        ChannelManager.updateCategories(catList, IjkMobileTvSectionActivity.this);
                        publishProgress(strings);
                        Category firstCat = ChannelManager.getCategories().get(0);
                        Vector<Channel> newChannels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), firstCat, start, end);
                        channelsRetry = 1;
                        while (newChannels.isEmpty()) {
                            newChannels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), firstCat, start, end);
                            if (channelsRetry > 3) {
                                break;
                            }
                            channelsRetry++;
                        }

                        try {
                            Category first = ChannelManager.getCategories().get(0);
                            totalCategoryItems = first.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
            } while (retry != 0 && !canceled);

            // Reached after a category page, on an empty genre list without a 403, or when the
            // task is canceled during a 403 retry.
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... result) {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs for every result, including failures returned as null, so the queue moves on. An
         * AsyncTask cancelled through cancel(true) gets onCancelled instead and does not reach
         * this.
         */
        @Override
        protected final void onPostExecute(String r) {
            context.onMovieListDownloaded(cat);
        }
    }

    // we got the movie list
    public void onMovieListDownloaded(Category cat) {
        if (destroying)
            return;
        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            if (adapter == null) {
                Category category;

                if (cat == null) {
                    category = ChannelManager.getCategories().isEmpty() ? null : ChannelManager.getCategories().get(0);
                } else {
                    category = cat;
                }
                if (category != null) {
                    adapter = new MovieAdapter(IjkMobileTvSectionActivity.this);
                    adapter.setCategory(category);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                // below API 19 the adapter is set again and the last selection restored
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    int i = adapter.getLastPosition();

                    chanList.setAdapter(adapter);
                    chanList.setSelection(i);
                } else {
                    chanList.invalidate();
                }
            }
            // Removing the head here is what lets the next page start; the head is the item this
            // task was built from.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
            int errcode = StalkerProtocol.getLastError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for category grids; favourites use customeFavoriteAdapter instead. It is created
     * lazily and reused for every category, which is swapped in with setCategory.
     */
    MovieAdapter adapter;

    /**
     * Called after the genre list arrives. The first call fills the category list, focuses it and
     * selects row 0. Later calls create the grid adapter for cat, or for the first category when
     * cat is null, if none exists; otherwise they refresh it while a download is in progress.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter6(IjkMobileTvSectionActivity.this,
                    ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            Category category;
            if (cat == null) {
                category = ChannelManager.getCategories().get(0);
            } else {
                category = cat;
            }
            if (adapter == null && category != null) {
                adapter = new MovieAdapter(IjkMobileTvSectionActivity.this);
                adapter.setCategory(category);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null) {
                if (gettingMovieList) {
                    adapter.notifyDataSetChanged();
                    // below API 19 the adapter is set again and the last selection restored
                    if (android.os.Build.VERSION.SDK_INT < 19) {
                        int i = adapter.getLastPosition();

                        chanList.setAdapter(adapter);
                        chanList.setSelection(i);
                    } else {
                        chanList.invalidate();
                    }
                }
            }
        }
    }

    /**
     * selVal, selPos and selModResult are scratch values for the page prefetch checks.
     * totalCategoryItems is the right-hand number of the count label and is written both on the UI
     * thread and from download tasks.
     */
    int selVal, totalCategoryItems;
    int selPos, selModResult;
    /**
     * Raised in onDestroy. Once it is set, the repeating runnables stop posting themselves and
     * download callbacks return early.
     */
    boolean destroying;
    /**
     * Minimum gap in milliseconds between UP-key zaps, 800 unless the server supplies another
     * value. lastClickTime is the elapsedRealtime of the last accepted zap.
     */
    private int threshHoldDelay = 800;
    private long lastClickTime = 0L;
    /**
     * Fetches the zap threshold from Constants.threshHoldUrl. The hold field of the JSON reply is
     * parsed as milliseconds, so {"hold":"1200"} sets 1200; a parse failure or network error
     * restores 800. The request times out after 10 seconds, retries once with the same timeout and
     * bypasses the cache.
     */
    private void getPlayerThreshHoldVolley() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.threshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String holdTime = jsonObject.getString("hold");
                            if (holdTime != null) {
                                threshHoldDelay = Integer.parseInt(holdTime);
                                Log.d(TAG, "onResponse: " + threshHoldDelay);
                            }
                        } catch (Exception e) {
                            threshHoldDelay = 800;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                threshHoldDelay = 800;
            }
        });
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * destroying is set first so that the repeating runnables and any download callback stop. The
     * running task is then cancelled, a pending reconnect removed and playback stopped before the
     * superclass call.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);

        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        reconnectHandler.removeCallbacks(replayRunnable);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Leaving the screen stops the stream and reports the stop; returning from the programme guide
     * retunes through onActivityResult.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            setLogStopTask log = new setLogStopTask();
            log.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over one category. getCount returns the category's total rather than the loaded
     * count, so cells past the loaded channels exist. getItem and getView request the page
     * covering such a cell and leave it blank until the download refreshes the grid. setCategory
     * also updates currentCategory for the prefetch checks.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastPosition = -1;

        public MovieAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category c) {
            cat = c;
            currentCategory = c;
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

        /**
         * Negative positions give null. For an unloaded position inside the total, the page is
         * position / maxPageItems: with 14 per page, position 30 queues downloadMovieList(cat, 2,
         * 3) and returns null. An id of "*" and any other id take identical paths.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0)
                return null;
            if (cat.getId().equalsIgnoreCase("*")) {
                if ((position >= cat.getChannels().size()) &&
                        (position < cat.getTotalItems())) {
                    int pageNumber = position / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNumber, pageNumber + 1);
                    return null;
                } else {
                    return cat.getChannels().get(position);
                }
            } else {
                if ((position >= cat.getChannels().size()) &&
                        (position < cat.getTotalItems())) {
                    int pageNumber = position / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNumber, pageNumber + 1);
                    return null;
                } else {
                    return cat.getChannels().get(position);
                }
            }
        }

        /**
         * Records the last position asked about; below API 19 it is restored as the selection
         * after a refresh. On those versions the getItem call also queues the page for an unloaded
         * position.
         */
        @Override
        public long getItemId(int position) {
            lastPosition = position;
            if (android.os.Build.VERSION.SDK_INT < 19) {
                Channel ch = (Channel) getItem(lastPosition);
            }
            return position;
        }

        /**
         * Binds one grid cell, reusing a recycled view when one is given. A loaded channel shows
         * its number and name, a clock icon when its archive value is not "0", and its logo or the
         * placeholder. An unloaded cell queues its page and shows an empty name.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.text_item81, viewGroup, false);
            }
            TextView text = (TextView) view.findViewById(R.id.chan_name);
            ImageView im = (ImageView) view.findViewById(R.id.chan_logo);
            ImageView clock_iv = view.findViewById(R.id.timeshift_clock);
            if (cat.getId().equalsIgnoreCase("*")) {
                if ((i >= cat.getChannels().size()) &&
                        (i < cat.getTotalItems())) {
                    int pageNumber = i / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNumber, pageNumber + 1);
                    text.setText("");
                } else {
                    Channel ch = cat.getChannels().get(i);
                    text.setText(ch.channelNumber() + "  " + ch.channelName());
                    if (!ch.getArchive().equals("0")) {
                        clock_iv.setVisibility(View.VISIBLE);
                    } else {
                        clock_iv.setVisibility(View.GONE);
                    }
                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(IjkMobileTvSectionActivity.this).load(R.drawable.placefinal2).into(im);
                        } else {
                            Picasso.with(IjkMobileTvSectionActivity.this)
                                    .load(ch.logoUrl())
                                    .placeholder(R.drawable.placefinal2)
                                    .into(im);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if ((i >= cat.getChannels().size()) &&
                        (i < cat.getTotalItems())) {
                    int pageNumber = i / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNumber, pageNumber + 1);
                    text.setText("");
                } else {
                    Channel ch = cat.getChannels().get(i);
                    text.setText(ch.channelNumber() + "  " + ch.channelName());
                    if (!ch.getArchive().equals("0")) {
                        clock_iv.setVisibility(View.VISIBLE);
                    } else {
                        clock_iv.setVisibility(View.GONE);
                    }
                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(IjkMobileTvSectionActivity.this).load(R.drawable.placefinal2).into(im);
                        } else {
                            Picasso.with(IjkMobileTvSectionActivity.this)
                                    .load(ch.logoUrl())
                                    .placeholder(R.drawable.placefinal2)
                                    .into(im);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cell sizes are adjusted per density on every bind, in dp times density: at 560 dpi
            // the 60 dp frame is 210 px and the 45 dp logo 157 px.
            DisplayMetrics metrics1 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics1);
            if (metrics1.densityDpi == 560) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.logo_rel);
                ImageView logo_back = (ImageView) view.findViewById(R.id.logo_back);
                RelativeLayout.LayoutParams relLbackParams = (RelativeLayout.LayoutParams) logo_back.getLayoutParams();
                relLbackParams.width = (int) (60 * metrics1.density);
                relLbackParams.height = (int) (60 * metrics1.density);
                logo_back.setLayoutParams(relLbackParams);

                RelativeLayout.LayoutParams relLogoLayParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                relLogoLayParams.width = (int) (60 * metrics1.density);
                logoLayout.setLayoutParams(relLogoLayParams);
                LinearLayout.LayoutParams relParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                relParams.width = (int) (60 * metrics1.density);
                relativeLayout.setLayoutParams(relParams);
                RelativeLayout.LayoutParams logoParams1 = (RelativeLayout.LayoutParams) im.getLayoutParams();
                logoParams1.width = (int) (45 * metrics1.density);
                logoParams1.height = (int) (45 * metrics1.density);
                im.setLayoutParams(logoParams1);
            }
            if (metrics1.densityDpi == 420) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.logo_rel);
                ImageView logo_back = (ImageView) view.findViewById(R.id.logo_back);
                RelativeLayout.LayoutParams relLbackParams = (RelativeLayout.LayoutParams) logo_back.getLayoutParams();
                relLbackParams.width = (int) (55 * metrics1.density);
                relLbackParams.height = (int) (55 * metrics1.density);
                logo_back.setLayoutParams(relLbackParams);

                RelativeLayout.LayoutParams relLogoLayParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                relLogoLayParams.width = (int) (55 * metrics1.density);
                logoLayout.setLayoutParams(relLogoLayParams);
                LinearLayout.LayoutParams relParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                relParams.width = (int) (55 * metrics1.density);
                relativeLayout.setLayoutParams(relParams);

                RelativeLayout.LayoutParams logoParams1 = (RelativeLayout.LayoutParams) im.getLayoutParams();
                logoParams1.width = (int) (40 * metrics1.density);
                logoParams1.height = (int) (40 * metrics1.density);
                im.setLayoutParams(logoParams1);
            }
            if (metrics1.densityDpi == 640) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = (RelativeLayout) view.findViewById(R.id.logo_rel);
                ImageView logo_back = (ImageView) view.findViewById(R.id.logo_back);
                RelativeLayout.LayoutParams relLbackParams = (RelativeLayout.LayoutParams) logo_back.getLayoutParams();
                relLbackParams.width = (int) (50 * metrics1.density);
                relLbackParams.height = (int) (50 * metrics1.density);
                logo_back.setLayoutParams(relLbackParams);

                RelativeLayout.LayoutParams relLogoLayParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                relLogoLayParams.width = (int) (50 * metrics1.density);
                logoLayout.setLayoutParams(relLogoLayParams);
                LinearLayout.LayoutParams relParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                relParams.width = (int) (50 * metrics1.density);
                relativeLayout.setLayoutParams(relParams);
                RelativeLayout.LayoutParams logoParams1 = (RelativeLayout.LayoutParams) im.getLayoutParams();
                logoParams1.width = (int) (35 * metrics1.density);
                logoParams1.height = (int) (35 * metrics1.density);
                im.setLayoutParams(logoParams1);
            }
            return view;
        }
    }

    //timer for number layout
    StringBuffer chNumber = new StringBuffer();

    /**
     * Checks once a second whether digit entry has been idle for more than 2 seconds. If so, the
     * overlay is hidden and the typed number is looked up in Channel.chAllNumberMap. Typing 1, 2,
     * 5 and waiting plays channel 125 in fullscreen; an unknown number only clears the entry.
     */
    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (isShowingNumber && SystemClock.uptimeMillis() - lastShowingNumber > 2000) {
                Log.d(TAG, "run: numeric called... " + getChannelNumber());
                isShowingNumber = false;
                numberView.setVisibility(View.GONE);
                numberViewSurface.setVisibility(View.GONE);
                if (chNumber.length() > 0) {
                    playInFullscreen = true;
                    try {
                        Channel selCh = Channel.chAllNumberMap.get(getChannelNumber());
                        if (selCh != null) {
                            clearChannelNumber();
                            playChannel(selCh);
                        } else {
                            clearChannelNumber();
                            playInFullscreen = false;
                        }
                    } catch (Exception e) {
                        clearChannelNumber();
                    }
                }
                if (playingChannel != null) {
                    ChannelEPG epg = playingChannel.epg;
                }
            }
            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }
        }
    };

    /**
     * Digits are taken on key release. The digit key codes are consecutive, so keyCode - KEYCODE_0
     * is the digit: KEYCODE_5 gives 5 and appends '5'. A fifth digit is ignored but, like every
     * digit and DEL, restarts the 2 second commit timer. A leading 0 is rejected without
     * restarting it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 &&
                keyCode <= KeyEvent.KEYCODE_9) {

            if (chNumber.length() < 4) {
                char i = (char) ((char) keyCode - (char) KeyEvent.KEYCODE_0);
                if (i == 0 && chNumber.length() == 0) {
                    //first number cannot be zero
                    return true;
                } else {
                    char c = (char) ((int) '0' + (int) i);
                    chNumber.append(c);
                    numberView.setText(chNumber.toString());
                    numberView.invalidate();
                    numberViewSurface.setText(chNumber.toString());
                    numberViewSurface.invalidate();
                }
            }
            // The first accepted key shows both number views; later keys only update their text.
            if (!isShowingNumber && numberView != null && numberView.getVisibility() != View.VISIBLE) {
                //first show number View layout
                isShowingNumber = true;
                numberView.setText(chNumber.toString());
                numberView.setVisibility(View.VISIBLE);
                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.setVisibility(View.VISIBLE);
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

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * True only while the overlay is up and at least one digit has been typed.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Ends digit entry by hiding both views and emptying the buffer; the caller decides whether to
     * tune.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        numberViewSurface.setVisibility(View.GONE);
        if (chNumber.length() > 0) {
            chNumber.delete(0, chNumber.length());
        }
    }

    /**
     * Computes programme progress right after an EPG update, with the same midnight handling as
     * timerNumber but without its refetch check, so the bars do not wait up to 5 seconds for the
     * next tick.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null && playingChannel.epg != null) {
                if (!playingChannel.epg.programs.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(calendar.getTime());
                    Date startTime1 = simpleDateFormat.parse(timeStart);
                    Date endTime2 = simpleDateFormat.parse(timeEnd);
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        long difference = startTime1.getTime() - endTime2.getTime();
                        int days = (int) (difference / (1000 * 60 * 60 * 24));
                        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                        int sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                        long timeProgramDiff = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                        long timeDuration = 24 * 60 * 60;
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progress = utils.getProgressPercentage((timeDuration - timeProgramDiff) * 1000, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    } else {
                        long difference = endTime2.getTime() - startTime1.getTime();
                        int days = (int) (difference / (1000 * 60 * 60 * 24));
                        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                        int sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                        long timeProgramDiff = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progress = utils.getProgressPercentage(((timeProgramDiff) * 1000), curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);
                    }

                    if (curProgramDuration != null) {
                        curProgramDuration.setVisibility(View.VISIBLE);
                        long curProDurationMinutesIs = TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs);
                        curProgramDuration.setText(curProDurationMinutesIs + " Min");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any network reported by ConnectivityManager is in the CONNECTED state; false when
     * the service or its network list is unavailable.
     */
    public boolean isConnectingToInternet(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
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
