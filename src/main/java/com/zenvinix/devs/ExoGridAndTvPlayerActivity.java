/*
 * Shows a TV screen with a category list, a paged channel grid and a small video preview, plays
 * the chosen channel with ExoPlayer, and can switch the preview to fullscreen. Categories and
 * channel pages come from the portal through StalkerProtocol: downloadMovieList queues a
 * DownloadItem, dequeueDownload runs one DownloadMovieList at a time, and onMovieListDownloaded
 * refreshes the grid and starts the next queued page. catInfoTimer debounces category selection
 * before a category or the favorites list is bound. playChannel either plays the stream URL
 * directly or resolves a temporary link on a worker thread, and tuneSeq discards results from
 * superseded tunes. Several Handler runnables repost themselves and share timestamp fields such as
 * lastShowing and lastCatShowing; they stop rescheduling once destroying is set.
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
import com.google.android.exoplayer2.LoadControl;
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
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.ChannelCustomArrayAdapter5;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ExoGridAndTvPlayerActivity extends Activity {

    /**
     * Intent extra key under which the Channel is passed to TvGuideTvActivity from the option
     * dialog and from the MENU and EPG keys, each time with request code 7.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    static Object padLock = new Object();
    /**
     * Favorites database shared by all instances; onCreate creates it only while it is still null,
     * so it outlives a single activity.
     */
    static FavouriteDB fav;
    /**
     * Screen size in pixels. onCreate snaps values close to 720/1080 and 1280/1920 to those sizes,
     * and getScreenHeight and getScreenWidth expose them.
     */
    static int displayHeight;
    static int displayWidth;
    final String TAG = "StalkerProtocol";
    /**
     * Written through setConnecting, which also resets isConnectRead to false on every call.
     */
    static boolean isConnecting;
    static boolean isConnectRead;
    static ExoGridAndTvPlayerActivity currentInstance;
    protected boolean isFullscreen;
    ListView shortEPG;
    TextView currentChannelText, currentChannelProgram, currentChannelDesc, chanFullCategory;
    TextView channelFullText, channelFullProgram, channelResolutionTv;
    TextView channelsCountTv, channelNextFullProgram, nextProgDateTime;
    TextView curProgramDuration;
    ImageView sampleImg, channelFullLogo, timeShiftLogo;
    LinearLayout channelInfo;
    GridView chanList;
    ListView catsList;
    ArrayAdapter<String> epgAdapter;
    MovieAdapter adapter;
    Thread currentDownloadThread;
    SurfaceView surfaceView;
    /**
     * Row position of the last selected category list entry. The grid's paging check skips
     * prefetching while it is 1, the row that catInfoTimer treats as favorites.
     */
    int listItemsPosition = 0;
    RelativeLayout mainBackLayout;
    /**
     * Index of the playing channel inside whichever list the grid shows, favorites or the bound
     * category. It is -1 until the first click, then playNextChannel and playPrevChannel move it,
     * and exitFullscreen uses it to put the grid selection back.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    String macId = "", serialNumber = "";
    /**
     * onPlayerError posts replayRunnable here after 4000 ms to retune playingChannel. playChannel
     * removes any pending post first, so a manual tune cancels a scheduled retry.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    int videoWidth, videoHeight;
    /**
     * When false, exitFullscreen moves the grid selection back to the playing channel. Every
     * exitFullscreen call and onCreate reset it to false.
     */
    private boolean goTofullScreenByKeyPad = false;
    String videoResolutionIs;
    Channel selectedChannel;
    String selectedChannelNumber, selectedChannelName = "";
    /**
     * Set by the grid long-click so that a click delivered after the long press is ignored. Each
     * button of the option dialog clears it, and the dialog is not cancelable, so dismissing with
     * back cannot leave it set.
     */
    boolean onLongClick = false;
    /**
     * True while the grid shows curFavChannels instead of the MovieAdapter's category. Every
     * click, selection and next/previous handler checks it to decide which list a position
     * indexes.
     */
    boolean favoriteClicked = false;
    /**
     * Retry counters, each reset before its loop: urlRetry for temporary link creation,
     * channelsRetry1 for a requested category page, and channelsRetry for the first category after
     * the genre list loads.
     */
    int urlRetry = 1, channelsRetry = 1, channelsRetry1 = 1;
    /**
     * Incremented by each playChannel call on a non-null channel. AsyncTuneRunnable copies it when
     * constructed and hands its URL to asyncTune only if the value still matches, so a slow link
     * lookup for an earlier channel cannot replace a later one.
     */
    int tuneSeq = 0;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    boolean execOncePlease;
    /**
     * playStream prepares and starts the player only while this is true. onPause clears it;
     * onResume and the return from the guide set it again.
     */
    private boolean isInFront;
    private Handler mHandler = new Handler();
    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    SimpleDateFormat timeDateFormatHour;
    /**
     * Length of the current program in milliseconds, taken from the first EPG program's duration
     * and shown as minutes in curProgramDuration.
     */
    long curProgramDurationIs;

    /**
     * Favorites shown in the grid when favoriteClicked is set; getAllFavChannelsTask replaces the
     * whole Vector with the portal's list.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    CustomGridFavoriteAdapter customeFavoriteAdapter;

    TextView numberView, numberViewSurface;

    Category lastCat;
    int lastIdx;
    boolean sizeKnown;

    /**
     * Asks for the parental PIN before a censored category is shown. If the PIN matches
     * StalkerProtocol.getParentPassword, the category is bound exactly as catInfoTimer binds open
     * ones: page 0 is fetched when needed and the counter is reset. A wrong PIN keeps the dialog
     * open with a toast; Cancel just dismisses it.
     */
    public void showLockDialog(Category cat) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();
            View view = layoutInflaterAndroid.inflate(R.layout.lock_dialog, null);

            final EditText reqET = view.findViewById(R.id.lock_et);
            Button b1 = view.findViewById(R.id.lock_ok_button);
            Button b2 = view.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input only shows a toast; the dialog stays open for another try.
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoGridAndTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoGridAndTvPlayerActivity.this);
                            }
                            adapter.setCategory(cat);

                            // Page 0 (start 0, end 1) is requested when the total is still unknown
                            // (0) or when fewer channels are cached than one page holds. Otherwise
                            // the cached channels are shown as they are.
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                // The counter restarts at "1 / total" because a freshly bound
                                // category starts at its first item.
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }

                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else {
                            Toast.makeText(ExoGridAndTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });


            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected. A missing active
     * network gives false rather than an exception.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Builds the screen in one pass: background, device MAC and serial, screen size snapping,
     * repeating timers, view lookups and list listeners. It then starts the first category
     * download, the idle timer and the fixed TV layout. Global channel caches are cleared before
     * the download so the lists start empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_grid_and_tv_player);


        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // A background image URL saved in preferences takes priority; an empty value falls
            // back to the bundled drawable. Both Glide targets paint a plain color while loading
            // and on failure, so the layout has a solid background until the image arrives.
            SharedPreferences prefs = getSharedPreferences("apppreffile", MODE_PRIVATE);
            String backLogo = prefs.getString("apppreftvback", "");
            if (backLogo.isEmpty()) {
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridAndTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridAndTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

            } else {
                Glide.with(this).load(backLogo).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridAndTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridAndTvPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

            }
        } catch (Exception e) {
            // If anything in the background setup throws, the plain background color is used
            // instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoGridAndTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        /*windows settings*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        HomeActivity.hideActionBar(this);
        try {
            // The first MAC address is used in both branches. Its colons are replaced with %3A,
            // the URL-encoded colon, before StalkerProtocol.generateSerial derives the serial. An
            // empty array throws inside the try, leaving macId and serialNumber as empty strings;
            // macId later becomes part of the player user agent.
            String[] macArray = NetworkUtility.getMacAddresses(this);
            if (macArray.length > 1) {
                String generatedSerial = macArray[0].replace(":", "%3A");
                serialNumber = StalkerProtocol.generateSerial(generatedSerial);
                macId =macArray[0];
            } else {
                macId = macArray[0];
                String generatedSerial = macArray[0].replace(":", "%3A");
                serialNumber = StalkerProtocol.generateSerial(generatedSerial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        isInFront = true;
        if (fav == null)
            fav = new FavouriteDB(this);
        favoriteClicked = false;

        /*for dynamic resolution*/
        metrics = new DisplayMetrics();
        // The density from these metrics scales every dp size in setAccordingToAndroidTvPlease.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Heights near standard sizes are snapped: 1050 becomes 1080 and 700 becomes 720, while
        // 900 is kept as it is. Widths below follow the same idea: 1900 becomes 1920 and 1260
        // becomes 1280.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        // Both timers repost themselves. numericTimer first runs after 2 s and then every second;
        // timerNumber first runs after 1 s and then every 5 s. Each stops rescheduling once
        // destroying is true.
        new Handler().postDelayed(numericTimer, 2000);
        new Handler().postDelayed(timerNumber, 1000);

        // Both bars use a 0 to 100 scale, and the EPG progress code always sets them together.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();

        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        /*channel number initialization*/
        numberView = findViewById(R.id.channel_numberview);
        numberViewSurface = findViewById(R.id.numberviewsurface);


        /*checkActivity time preferences*/
        SharedPreferences sharedPreferences = getSharedPreferences("PrefTimePlayer", MODE_PRIVATE);
        // Idle timeout in milliseconds, defaulting to 7200000 (two hours) when unset.
        // startUserActivityHandler waits this long before asking whether the user is still
        // watching.
        sleepTimeIs = sharedPreferences.getLong("PrefTimePlayerName", 7200000L);
        Log.d(TAG, "onCreate: " + sleepTimeIs);

        surfaceView = findViewById(R.id.surfaceView);
        Log.d(TAG, "onCreate: " + (displayWidth * 9) / 16);

        // The key-repeat threshold is fetched only when some network is connected; otherwise
        // threshHoldDelay keeps its 800 ms default.
        try {
            if (isConnectingToInternet(ExoGridAndTvPlayerActivity.this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sampleImg = findViewById(R.id.sample_img);
        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.chan_list);
        shortEPG = findViewById(R.id.short_epg);
        // Pressing right on the category list moves focus to the first grid cell. Returning false
        // lets the list process the key as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        {
                            try {
                                chanList.setSelection(0);
                                chanList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Rows of the short EPG list. The list is made non-focusable so D-pad navigation skips it.
        epgAdapter = new ArrayAdapter<>(this, R.layout.text_item112);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        currentChannelText = findViewById(R.id.viewing_channel_text);
        currentChannelProgram = findViewById(R.id.viewing_channel_program);
        currentChannelDesc = findViewById(R.id.viewing_channel_desc);

        channelInfo = findViewById(R.id.channel_info_layout);

        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);

        timeShiftLogo = findViewById(R.id.timeshift_logo);
        channelResolutionTv = findViewById(R.id.channel_resolution);
        curProgDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgDateTime = findViewById(R.id.next_program_date_time);
        chanFullCategory = findViewById(R.id.channels_full_category);

        curProgramDuration = findViewById(R.id.cur_prog_duration);
        channelsCountTv = findViewById(R.id.channels_count);

        // Global category, channel and censorship caches are emptied so that this screen's first
        // download fills them from scratch.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();

        ChannelManager.censoredMap.clear();

        // Selecting a category row does not bind it at once. The first callback, fired when the
        // list first gets its adapter, only arms execOncePlease. Later callbacks store the row in
        // indexIs and refresh lastCatShowing, and catInfoTimer binds the row once 500 ms pass
        // without further movement. A visible sampleImg means a timer chain is already polling, so
        // only the timestamp is refreshed.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                try {
                    listItemsPosition = pos;
                    TextView textName = (TextView) view.findViewById(R.id.cat_name);
                    if (textName != null && chanFullCategory != null) {
                        // The fullscreen banner shows the category name as "Group  |  name".
                        chanFullCategory.setText("Group  |  " + textName.getText().toString());
                    }

                    if (execOncePlease) {
                        indexIs = pos;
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Pressing left in the grid returns focus to the category list only from the left column.
        // The grid is treated as five columns wide, so position 10 (10 % 5 == 0) leaves the grid
        // while position 12 stays in it.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyChannelCode, KeyEvent event) {
                if (keyChannelCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (chanList != null) {
                                int selectedGridPosition = chanList.getSelectedItemPosition() % 5;
                                Log.d(TAG, "onKey: " + selectedGridPosition);
                                if (selectedGridPosition == 0) {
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
        // A click while fullscreen only leaves fullscreen, and a click that follows a long press
        // is ignored because the option dialog is open. Otherwise the clicked channel plays; if it
        // is already the playing channel and the player is ready, the preview goes fullscreen
        // instead.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    } else if (onLongClick) {
                        return;
                    }


                    if (favoriteClicked) {
                        Channel ch = curFavChannels.get(pos);
                        playingChannelIndex = pos;
                        // Counts as the playing channel when the numbers match and the playing
                        // name contains the clicked name, or when the names match ignoring case.
                        // In that case the stream is not restarted while the player is active; the
                        // view goes fullscreen once playback is ready.
                        if (ch != null && playingChannel != null &&
                                ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber())
                                        && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                            // check for playing
                            if (mExoPlayer == null || mExoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                                playChannel(ch);
                            } else if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        } else {
                            playChannel(ch);
                        }
                    } else {
                        // In category mode the position indexes the channels loaded so far; a
                        // position past that list throws inside the try, and nothing plays.
                        Category cat = adapter.getCategory();
                        Channel ch = cat.getChannels().get(pos);
                        // The index is stored before the same-channel check, so next and previous
                        // step from the clicked position even when the stream is not restarted.
                        playingChannelIndex = pos;
                        if (ch != null && playingChannel != null &&
                                ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber())
                                        && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                            // check for playing
                            if (mExoPlayer == null || mExoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                                playChannel(ch);
                            } else if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        } else {
                            playChannel(ch);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The preview stays out of focus while the grid is shown so that D-pad keys remain in the
        // lists. enterFullscreen makes it focusable, and exitFullscreen reverses that.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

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

        // A long press opens the channel option dialog. It returns false, so a click can still be
        // delivered afterwards; the onLongClick flag makes the click handler ignore it.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                onLongClick = true;
                Channel channel;
                if (favoriteClicked) {
                    channel = ExoGridAndTvPlayerActivity.this.curFavChannels.get(pos);
                } else {
                    channel = adapter.getCategory().getChannels().get(pos);
                }
                if (channel != null)
                    showTVOptionDialog(channel);
                return false;
            }
        });

        // Moving the grid selection does four things. It records selectedChannel for the MENU, EPG
        // and favorite keys, fetches that channel's short EPG on a new thread, updates the
        // "position / total" counter, and may prefetch the next page.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    Channel channel;
                    if (favoriteClicked) {
                        channel = ExoGridAndTvPlayerActivity.this.curFavChannels.get(pos);
                    } else {
                        channel = adapter.getCategory().getChannels().get(pos);
                    }
                    selectedChannel = channel;
                    // 1-based for display, so grid position 0 shows as 1.
                    selChannelPos = pos + 1;
                    new Thread(new FetchShortEpgRunnable(ExoGridAndTvPlayerActivity.this, "" + channel.channelId(), channel)).start();
                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        selPos = pos + 1;
                        // Prefetching applies only outside the favorites row. selVal equals five
                        // pages. A download starts when the 1-based position equals the number of
                        // loaded channels, more channels exist, and the position is a multiple of
                        // selVal. With 14 items per page, selVal is 70; selecting item 70 with 70
                        // of 200 loaded gives start 70 / 14 = 5, so page 5 is requested.
                        if (listItemsPosition != 1) {
                            Category cat = adapter.getCategory();
                            selVal = (cat.getMaxPageItems() * 5);
                            selModResult = selPos % selVal;
                            Log.d(TAG, "onItemSelected: " + selModResult);
                            if (cat.getChannels().size() < currentCategory.getTotalItems()
                                    && selPos == cat.getChannels().size() && selModResult == 0) {
                                int start = selPos / currentCategory.getMaxPageItems();
                                downloadMovieList(currentCategory, start, start + 1);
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A null category means fetching the genre list first, then page 0 of the first category.
        downloadMovieList(null, 0, 1);
        destroying = false;
        startUserActivityHandler();
        setAccordingToAndroidTvPlease();
        // Whenever the navigation or status bar becomes visible, it is hidden again 2 s later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                                (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            Handler handler = new Handler();
                            // Wait a bit and then hide the nav controls
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(ExoGridAndTvPlayerActivity.this);
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Long-press menu for one channel. The first button adds the channel to favorites, or removes
     * it when favorites are showing. The second opens TvGuideTvActivity with request code 7, and
     * the third closes the dialog. The dialog cannot be cancelled, so one of the buttons must be
     * pressed.
     */
    private void showTVOptionDialog(Channel curCh) {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoGridAndTvPlayerActivity.this);
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();
            View view = layoutInflaterAndroid.inflate(R.layout.custom_android_tv_dialog, null);

            final Button b1 = (Button) view.findViewById(R.id.movies_button);
            Button b3 = (Button) view.findViewById(R.id.series_button);
            Button b2 = (Button) view.findViewById(R.id.cancel_button);


            if (favoriteClicked) {
                b1.setText("Remove From Favourites");
            } else {
                b1.setText("Add To Favourites");
            }
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLongClick = false;
                    if (seriesEpDialog.isShowing()) {
                        if (seriesEpDialog != null)
                            seriesEpDialog.dismiss();
                    }
                }
            });
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Censored channels are refused before any favorite change is made.
                    if (curCh.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ExoGridAndTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null)
                                seriesEpDialog.dismiss();
                        }
                        return;
                    }
                    // A favorite key is the connected server name followed by the channel id.
                    // Entries for several servers share one database, and each server's list is
                    // the set of keys carrying its prefix.
                    selectedChannelNumber = String.valueOf(curCh.channelId());
                    // After removal, this server's remaining ids are joined with commas and sent
                    // to the portal, then favorites are reloaded into the grid. Keys "A12", "A34"
                    // and "B5" with server name "A" give "12,34,", and "12,34" is sent. When
                    // nothing remains, an empty string is sent, because cutting the last character
                    // of "" would throw.
                    if (favoriteClicked) {
                        fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                        List<String> allChans = fav.allChannels();
                        String fulString = "";

                        Iterator it = allChans.iterator();
                        while (it.hasNext()) {
                            String perItem = it.next().toString();
                            fulString += perItem.startsWith(Constants.connectedServerName) ? perItem.substring(Constants.connectedServerName.length()) + "," : "";
                        }


                        if (fulString.isEmpty()) {
                            new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute("");
                            new ExoGridAndTvPlayerActivity.getAllFavChannelsTask().execute();
                        } else {
                            Log.d(TAG, "onClick: " + fulString.substring(0, fulString.length() - 1));
                            new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute(fulString.substring(0, fulString.length() - 1));
                            new ExoGridAndTvPlayerActivity.getAllFavChannelsTask().execute();
                        }

                        onLongClick = false;
                    } else if (!(fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber))) {
                        String fulString = "";
                        fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                        List<String> allChans = fav.allChannels();
                        Iterator it = allChans.iterator();
                        while (it.hasNext()) {
                            String perItem = it.next().toString();
                            fulString += perItem.startsWith(Constants.connectedServerName) ? perItem.substring(Constants.connectedServerName.length()) + "," : "";
                        }
                        Log.d(TAG, "onClick: " + fulString.substring(0, fulString.length() - 1));
                        new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute(fulString.substring(0, fulString.length() - 1));

                        Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();
                        onLongClick = false;
                    } else {
                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                        onLongClick = false;

                    }
                    if (seriesEpDialog.isShowing()) {
                        if (seriesEpDialog != null)
                            seriesEpDialog.dismiss();
                    }
                }
            });

            // Opens the guide for this channel; when it returns with code 7, onActivityResult
            // replays playingChannel.
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onLongClick = false;
                        if (curCh != null) {
                            Intent intent = new Intent(ExoGridAndTvPlayerActivity.this, TvGuideTvActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, curCh);
                            startActivityForResult(intent, 7);
                        }
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null)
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
     * Places the category list, channel grid, preview and info texts at fixed dp positions
     * multiplied by the screen density. At density 2 the preview becomes 436 by 246 pixels at x
     * 1434, y 140. The preview values match the ones exitFullscreen restores, so the two must
     * change together. Any cast or lookup failure is caught, and the XML layout is kept.
     */
    private void setAccordingToAndroidTvPlease() {
        try {
            RelativeLayout.LayoutParams catParams = (RelativeLayout.LayoutParams) catsList.getLayoutParams();
            catParams.width = (int) (metrics.density * 170);
            catParams.height = (int) (metrics.density * 437);
            catParams.leftMargin = (int) (metrics.density * 20);
            catParams.topMargin = (int) (metrics.density * 70);
            catsList.setLayoutParams(catParams);

            RelativeLayout.LayoutParams chanParams = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            chanParams.width = (int) (metrics.density * 512);
            chanParams.height = (int) (metrics.density * 439);
            chanParams.leftMargin = (int) (metrics.density * 192);
            chanParams.topMargin = (int) (metrics.density * 70);
            chanList.setLayoutParams(chanParams);

            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParams.width = (int) (metrics.density * 218);
            surfaceParams.height = (int) (metrics.density * 123);
            surfaceParams.leftMargin = (int) (metrics.density * 717);
            surfaceParams.topMargin = (int) (metrics.density * 70);
            surfaceView.setLayoutParams(surfaceParams);

            RelativeLayout.LayoutParams chanNameTxtParams = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            chanNameTxtParams.width = (int) (metrics.density * 218);
            chanNameTxtParams.height = (int) (metrics.density * 40);
            chanNameTxtParams.leftMargin = (int) (metrics.density * 717);
            chanNameTxtParams.topMargin = (int) (metrics.density * 194);
            currentChannelText.setLayoutParams(chanNameTxtParams);

            RelativeLayout.LayoutParams chanEpgTxtProParams = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            chanEpgTxtProParams.width = (int) (metrics.density * 218);
            chanEpgTxtProParams.height = (int) (metrics.density * 40);
            chanEpgTxtProParams.leftMargin = (int) (metrics.density * 717);
            chanEpgTxtProParams.topMargin = (int) (metrics.density * 223);
            currentChannelProgram.setLayoutParams(chanEpgTxtProParams);

            RelativeLayout.LayoutParams chanDescTxtParams = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            chanDescTxtParams.width = (int) (metrics.density * 218);
            chanDescTxtParams.height = (int) (metrics.density * 40);
            chanDescTxtParams.leftMargin = (int) (metrics.density * 717);
            chanDescTxtParams.topMargin = (int) (metrics.density * 260);
            currentChannelDesc.setLayoutParams(chanDescTxtParams);

            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            listParams.width = (int) (metrics.density * 218);
            listParams.height = (int) (metrics.density * 100);
            listParams.leftMargin = (int) (metrics.density * 717);
            listParams.topMargin = (int) (metrics.density * 344);
            shortEPG.setLayoutParams(listParams);

            LinearLayout transLayout = (LinearLayout) findViewById(R.id.trans_back_layout);
            RelativeLayout.LayoutParams transLayoutParams = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            transLayoutParams.width = (int) (metrics.density * 218);
            transLayoutParams.height = (int) (metrics.density * 109);
            transLayoutParams.leftMargin = (int) (metrics.density * 717);
            transLayoutParams.topMargin = (int) (metrics.density * 189);
            transLayout.setLayoutParams(transLayoutParams);

            currentChannelText.setTextSize(14f);
            currentChannelProgram.setTextSize(12f);
            currentChannelDesc.setTextSize(12f);

            chanList.setSelector(R.drawable.white_border_selector21);
            chanList.setPadding(0, 0, 0, 7);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* User Activity Section*/
    /* checkActivity variables*/
    long sleepTimeIs;
    boolean dismissCatInfoLayout;
    /**
     * Idle prompt that runs sleepTimeIs ms after startUserActivityHandler. It shows a
     * non-cancelable dialog and starts a 30-step countdown through userActivityCounter. Yes
     * restarts the idle wait and No finishes the activity; both set doNoExitTv so the countdown
     * stops rescheduling.
     */
    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {
            try {
                infoDialog = new Dialog(ExoGridAndTvPlayerActivity.this, android.R.style.Theme_Holo_Dialog);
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
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1 * 1000);

                infoDialog.setCancelable(false);
                infoDialog.show();

                // On dismissal the system bars are hidden again on Lollipop and later.
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >=
                                Build.VERSION_CODES.LOLLIPOP)
                            HomeActivity.hideActionBar(ExoGridAndTvPlayerActivity.this);
                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    Dialog infoDialog;
    int noCounter = 0;
    /**
     * One-second countdown tick. It labels the No button with the remaining count, finishes the
     * activity at 0, then decrements and reposts while the counter has not passed 0, no button was
     * pressed and the activity is not being destroyed. The first tick comes 1 s after the dialog
     * appears and shows 30, so the tick showing 0 finishes the activity about 31 s after the
     * dialog appears.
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
                noCounter--;
                if (noCounter != -1 && !doNoExitTv && !destroying) {
                    new Handler().postDelayed(userActivityCounter, 1 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Schedules one idle check sleepTimeIs ms from now. It is called from onCreate and each time
     * the user answers Yes.
     */
    private void startUserActivityHandler() {
        new Handler().postDelayed(checkUserActivity, sleepTimeIs);
    }

    /**
     * Debounce for category selection, polled every 100 ms. Once more than 500 ms have passed
     * since lastCatShowing, it hides sampleImg and binds the selected row. Row 0 is category 0,
     * row 1 is the favorites list, and any later row n is category n - 1, so row 3 shows category
     * 2. Censored categories go through showLockDialog instead.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - lastCatShowing;
                if (diff > 500) {
                    // hide
                    dismissCatInfoLayout = true;

                    sampleImg.setVisibility(View.GONE);

                    try {
                        if (indexIs == 0) {
                            favoriteClicked = false;
                            Category cat = ChannelManager.getCategories().get(0);
                            // A getCensored value of 0 means the category is open; anything else
                            // requires the PIN.
                            if (cat.getCensored() == 0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(ExoGridAndTvPlayerActivity.this);
                                }
                                adapter.setCategory(cat);


                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);

                                if (channelsCountTv != null && cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                }
                            } else
                                showLockDialog(cat);

                        } else if (indexIs == 1) {
                            try {
                                favoriteClicked = true;
                                // The grid is emptied while favorites load; getAllFavChannelsTask
                                // sets the favorites adapter when the portal answers.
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
                                    adapter = new MovieAdapter(ExoGridAndTvPlayerActivity.this);
                                }

                                adapter.setCategory(cat);

                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                }
                            } else
                                showLockDialog(cat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Polling continues until the selection settles; dismissCatInfoLayout stops
                    // the chain once it has fired.
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    DisplayMetrics metrics;
    TextView curProgDateTime;
    long lastCatShowing;
    long lastShowing;
    boolean dismissChannelInfoLayout = false;
    /**
     * Hides the fullscreen info banner once 5 s have passed since lastShowing, checking every
     * second. Anything that refreshes lastShowing extends the display, and setting
     * dismissChannelInfoLayout makes a still-polling chain stop reposting.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - lastShowing;
                if (diff > 5000) {
                    // hide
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

    /**
     * Grows the preview to fill the parent with zero margins and gives it focus, so keys reach
     * onKeyDown while fullscreen. If the banner is hidden, it is shown with a new hide timer; if
     * it is already visible, only its timestamp is refreshed, so a second timer chain is not
     * started.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        fullParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        fullParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        fullParams.alignWithParent = true;
        fullParams.leftMargin = 0;
        fullParams.topMargin = 0;
        fullParams.rightMargin = 0;
        surfaceView.setLayoutParams(fullParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        isFullscreen = true;

        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(this);


    }

    /**
     * Undoes enterFullscreen. Unless goTofullScreenByKeyPad is set, the grid selection moves back
     * to the playing channel when that index lies inside the current list. The preview returns to
     * 218 by 123 dp at 717, 70, the same values setAccordingToAndroidTvPlease uses. The banner is
     * then hidden and focus returns to the grid.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            if (favoriteClicked) {
                if (playingChannelIndex < ExoGridAndTvPlayerActivity.this.curFavChannels.size()) {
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
        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        fullParams.width = (int) (metrics.density * 218);
        fullParams.height = (int) (metrics.density * 123);
        fullParams.leftMargin = (int) (metrics.density * 717);
        fullParams.topMargin = (int) (metrics.density * 70);
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(fullParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }

    /* Short Epg and Date and Time, Channel number*/
    String timeStart, timeEnd;
    /**
     * Runs every 5 s. If the first program's end time equals the current time formatted as hh:mm
     * aa, the EPG is fetched again so the next program moves to the front. It then recomputes the
     * first program's progress and the minutes label.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    /*For refreshing Shortepg*/
                    Calendar c = Calendar.getInstance();
                    if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(c.getTime()))) {
                        new Thread(new FetchShortEpgRunnable2(ExoGridAndTvPlayerActivity.this, "" + playingChannel.channelId(), playingChannel)).start();
                    }

                    /*For Program Duration*/
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(c.getTime());

                    Date d1 = null;
                    Date d2 = null;

                    // Start time and current time are both parsed with hh:mm aa, so they fall on
                    // the same day and their difference is a time-of-day difference.
                    d1 = simpleDateFormat.parse(timeStart);
                    d2 = simpleDateFormat.parse(timeEnd);

                    // Normal case: elapsed time is now minus start. Only a start marked PM
                    // together with a current time marked AM counts as crossing midnight.
                    if ((!timeStart.contains("PM") && !timeStart.contains("pm")) || (!timeEnd.contains("AM") && !timeEnd.contains("am"))) {
                        //in milliseconds
                        long diff = d2.getTime() - d1.getTime();

                        // Splitting into hours, minutes and seconds and recombining them gives the
                        // whole seconds elapsed; for example, 08:00 PM to 08:40 PM gives 2400 s.
                        long diffHours = diff / (60 * 60 * 1000);
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffSeconds = diff / 1000 % 60;


                        long long_total_secs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                        // The program duration is treated as seconds and converted to milliseconds
                        // for getProgressPercentage, and the result goes to both bars.
                        long totalDuration = (playingChannel.epg.programs.get(0).duration) * 1000;
                        curProgramDurationIs = totalDuration;
                        int progress = (utils.getProgressPercentage(long_total_secs * 1000, totalDuration));
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    } else
                    //in milliseconds
                    {
                        // Across midnight, the reverse difference is taken and subtracted from one
                        // day. A start of 11:30 PM and a current time of 12:15 AM give 23 h 15
                        // min, or 83700 s, and 86400 - 83700 = 2700 s, so 45 minutes have elapsed.
                        long diff = d1.getTime() - d2.getTime();
                        long diffHours = diff / (60 * 60 * 1000);
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffSeconds = diff / 1000 % 60;

                        long long_total_secs = TimeUnit.DAYS.toSeconds(1) - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                        long totalDuration = (playingChannel.epg.programs.get(0).duration) * 1000;
                        curProgramDurationIs = totalDuration;
                        int progress = (utils.getProgressPercentage(long_total_secs * 1000, totalDuration));
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    }
                    if (curProgramDuration != null) {
                        curProgramDuration.setVisibility(View.VISIBLE);
                        // For example, 3600000 ms shows as "60 Min".
                        curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted even after an exception above, until the activity is destroyed.
            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }

        }
    };


    /**
     * Tunes to a channel, first cancelling any pending reconnect and bumping tuneSeq. For channels
     * that need a temporary link, only the name and logo are updated here, and AsyncTuneRunnable
     * later calls asyncTune to play the stream and set playingChannel. Other channels play at
     * once, become playingChannel, optionally go fullscreen, show cached or freshly fetched EPG,
     * and send the play log. A null channel only clears playInFullscreen.
     */
    void playChannel(Channel ch) {

        if (ch != null) {

            // The duration label stays hidden until progress is computed from the new channel's
            // EPG.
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
            tuneSeq++;
            isErrorOccured = false;

            String url = ch.streamUrl();
            // keep only the part after the first space
            int i = url.indexOf(" ");
            // Only a space after the first character splits the URL: "a b" becomes "b". A URL with
            // no space, or with a space only at index 0, is used unchanged.
            if (i > 0) {
                url = url.substring(i + 1);
            }
            // The early return skips the playInFullscreen reset at the end of the method, leaving
            // the flag for asyncTune to consume.
            if (ch.useTmpLink()) {
                currentChannelText.setText(ch.channelName());
                channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
                try {
                    if (ch.logoUrl().isEmpty()) {
                        Picasso.with(ExoGridAndTvPlayerActivity.this).
                                load(R.drawable.placefinal2).
                                into(channelFullLogo);
                    } else {
                        Picasso.with(ExoGridAndTvPlayerActivity.this).
                                load(ch.logoUrl()).placeholder(R.drawable.placefinal2).
                                error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Thread(new ExoGridAndTvPlayerActivity.AsyncTuneRunnable(this, url, ch)).start();
                return;
            }
            playStream(url);
            playingChannel = ch;
            currentChannelText.setText(ch.channelName());
            channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
            try {
                if (ch.logoUrl().isEmpty()) {
                    Picasso.with(ExoGridAndTvPlayerActivity.this).
                            load(R.drawable.placefinal2).
                            into(channelFullLogo);
                } else {
                    Picasso.with(ExoGridAndTvPlayerActivity.this).
                            load(ch.logoUrl()).placeholder(R.drawable.placefinal2).
                            error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set by numeric channel entry; it is used once and cleared at the end of this method.
            if (playInFullscreen) {
                enterFullscreen();
            }

            // EPG fetched within the last 300000 ms (5 minutes) is reused; otherwise a new fetch
            // fills the banner when it returns.
            if (ch.epg != null && System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000)
                updateShortEPG2(ch.epg);
            else
                new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch)).start();
            try {
                // The play log carries the channel id and the link id. A non-numeric id throws
                // NumberFormatException, which is caught and only skips the log.
                new setLogPlayTask().execute(Integer.valueOf(ch.channelId()), Integer.valueOf(ch.getChannelLinkId()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        playInFullscreen = false;
    }

    /**
     * Plays the next entry of the current list, or replays the current channel when already at the
     * end. In category mode, stepping onto the last loaded item while more exist requests the next
     * page: with 14 per page and 28 loaded, moving to index 27 gives start 28 / 14 = 2. In
     * fullscreen the banner is shown or its timer refreshed.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < ExoGridAndTvPlayerActivity.this.curFavChannels.size()) {
                    playingChannelIndex++;
                    playChannel(ExoGridAndTvPlayerActivity.this.curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                int size = cat.getChannels().size();
                if (playingChannelIndex + 1 < size) {
                    playingChannelIndex++;

                    if (size < currentCategory.getTotalItems() && (playingChannelIndex + 1) == size) {
                        int start = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, start, start + 1);
                    }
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
     * Mirror of playNextChannel towards index 0. At index 0 it replays the current channel, and it
     * never requests a page.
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
     * Fills the short EPG list with "start - name" rows for the selected channel. It returns the
     * first program as "start - end     name", or null when there are no programs, and leaves the
     * fullscreen banner untouched.
     */
    String updateShortEPG(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String epgCurrentProgram = null;
        for (ChannelEPG.Program p : programs) {
            String[] arr = p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (count++ == 0) {
                epgCurrentProgram = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
            }
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        return epgCurrentProgram;
    }

    /**
     * Does what updateShortEPG does and also fills the banner, using the first program as the
     * current one and the second as the next one. Fields whose program is missing are blanked, and
     * the bars are zeroed when there is no current program. Progress is then recomputed from
     * playingChannel.epg rather than from the epg passed in.
     */
    String updateShortEPG2(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String curProg = null;
        String dateTime = null;
        String nextProg = null;
        String nextDateTime = null;
        String desc = null;
        String lineUpdate =null;
        for (ChannelEPG.Program p : programs) {
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (count == 0) {
                lineUpdate = p.t_time_24 + " - "+p.t_time_to_24+"     " +p.name;
                desc = p.descr;
                curProg = p.name;
                dateTime = p.t_time_24+" - " + p.t_time_to_24;
            }
            if (1 == count) {
                nextProg = p.name;
                nextDateTime = p.t_time_24 + " - " + p.t_time_to_24;
            }
            count++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && curProgDateTime != null && (curProg != null && dateTime != null)) {
            channelFullProgram.setText(curProg);
            curProgDateTime.setText(dateTime);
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
        if (channelNextFullProgram != null && nextProgDateTime != null && (nextProg != null && nextDateTime != null)) {
            channelNextFullProgram.setText(nextProg);
            nextProgDateTime.setText(nextDateTime);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }
        if (currentChannelProgram != null && lineUpdate != null) {
            currentChannelProgram.setText(lineUpdate);
        } else {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && desc != null) {
            currentChannelDesc.setText(desc);
        } else {
            currentChannelDesc.setText("");
        }
        setProgressBarPlease();
        return lineUpdate;
    }

    /**
     * Runs the same progress calculation as timerNumber immediately, so the bars are right without
     * waiting for the next 5-second tick. The midnight rule and worked examples are there.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                /*For Program Duration*/
                Calendar c = Calendar.getInstance();
                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(c.getTime());

                Date d1 = null;
                Date d2 = null;

                d1 = simpleDateFormat.parse(timeStart);
                d2 = simpleDateFormat.parse(timeEnd);

                if ((!timeStart.contains("PM") && !timeStart.contains("pm")) || (!timeEnd.contains("AM") && !timeEnd.contains("am"))) {
                    //in milliseconds
                    long diff = d2.getTime() - d1.getTime();
                    long diffHours = diff / (60 * 60 * 1000);
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffSeconds = diff / 1000 % 60;
                    long long_total_secs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                    long totalDuration = (playingChannel.epg.programs.get(0).duration) * 1000;
                    curProgramDurationIs = totalDuration;
                    int progress = (utils.getProgressPercentage(long_total_secs * 1000, totalDuration));
                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);
                } else //in milliseconds
                {
                    long diff = d1.getTime() - d2.getTime();
                    long diffHours = diff / (60 * 60 * 1000);
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffSeconds = diff / 1000 % 60;

                    long long_total_secs = TimeUnit.DAYS.toSeconds(1) - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                    long totalDuration = (playingChannel.epg.programs.get(0).duration) * 1000;
                    curProgramDurationIs = totalDuration;
                    int progress = (utils.getProgressPercentage(long_total_secs * 1000, totalDuration));
                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);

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

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Request 100 reloads categories if none are cached. Request 7 is the TV guide; onPause
     * released the player when the guide opened, so playingChannel is tuned again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 100) {
            {
                if (ChannelManager.getCategories().size() == 0)
                    downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    public void setConnecting(boolean b) {
        isConnecting = b;
        isConnectRead = false;
    }


    /**
     * Resolves a temporary stream link off the UI thread. seq holds tuneSeq as it was when the
     * runnable was built, right after playChannel bumped it.
     */
    class AsyncTuneRunnable implements Runnable {
        Channel ch;
        String cmd;
        String streamUrl;
        ExoGridAndTvPlayerActivity context;
        int seq = tuneSeq;

        public AsyncTuneRunnable(ExoGridAndTvPlayerActivity c, String cmd, Channel ch) {
            context = c;
            this.cmd = cmd;
            this.ch = ch;
        }

        /**
         * A handshake runs when there is no token or after a 403 forced reauthorization. It gets a
         * new bearer token and then the profile status: 0 is usable, 2 with stored credentials
         * means log in and re-check, and any other value stops. createTmpUrl is called up to three
         * times while it returns empty. A 403 repeats the whole pass at most once, because
         * ++retries < 2 holds only the first time. A failed handshake still posts an empty URL,
         * which asyncTune rejects by the last protocol error.
         */
        @Override
        public void run() {

            streamUrl = "";
            boolean reauth = false;
            int retries = 0;
            do {
                if (reauth || StalkerThread.getAuth() == null) {
                    //if necessary do handshake
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());

                    StalkerThread.setAuth(token);

                    //get profile status
                    int get = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);

                    //should auth
                    if (get == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())
                                || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context) != 0) {
                            break;
                        }
                    } else if (get != 0) {
                        break;
                    }
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                urlRetry = 1;
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                    if (urlRetry > 1) {
                        break;
                    } else {
                        urlRetry++;
                    }

                }
                reauth = StalkerProtocol.getLastError() == 403 && ++retries < 2;
            }
            while (reauth);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the latest tune reaches asyncTune; a result with an older seq is
                    // dropped.
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, streamUrl);
                    }
                }
            });
        }
    }

    /**
     * Fetches the short EPG for a tuned channel and stores it on the Channel for the 5-minute
     * reuse in playChannel. It then updates the list and banner through updateShortEPG2. A null
     * response leaves everything unchanged.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        Channel ch;
        String channelId;
        ChannelEPG epg;
        ExoGridAndTvPlayerActivity context;

        public FetchShortEpgRunnable2(ExoGridAndTvPlayerActivity c, String channelId, Channel ch) {
            context = c;
            this.channelId = channelId;
            this.ch = ch;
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
                    updateShortEPG2(epg);
                    if (ch == playingChannel) {
                    }
                }
            });
        }
    }

    /**
     * Fetches the short EPG for the channel selected in the grid and caches it on the Channel. The
     * list is updated only if that channel is still selected or playing, so fast scrolling does
     * not show an earlier channel's guide.
     */
    class FetchShortEpgRunnable implements Runnable {
        Channel ch;
        String channelId;
        ChannelEPG epg;
        ExoGridAndTvPlayerActivity context;

        public FetchShortEpgRunnable(ExoGridAndTvPlayerActivity c, String channelId, Channel ch) {
            context = c;
            this.channelId = channelId;
            this.ch = ch;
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
                    updateShortEPG(epg);
                    if (ch == playingChannel) {
                    }
                }
            });
        }
    }

    /**
     * Grid adapter over one Category whose channels load in pages. getCount reports the category's
     * total, so positions past the loaded channels render blank and request their page.
     * setCategory also sets currentCategory, which the activity's paging code reads.
     */
    class MovieAdapter extends BaseAdapter {
        Category cat;
        private Context context;
        private LayoutInflater inflater;
        int lastPosition = -1;

        public MovieAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) c.getSystemService(LAYOUT_INFLATER_SERVICE);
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

        @Override
        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position < cat.getChannels().size() || cat.getTotalItems() <= position) {
                    return cat.getChannels().get(position);
                }

                //need download
                int start = position / cat.getMaxPageItems();
                downloadMovieList(cat, start, start + 1);
                return null;

            }
            // A loaded position returns its channel. Otherwise the page is position /
            // maxPageItems: position 30 with 14 per page requests page 2 (start 2, end 3) and
            // returns null. downloadMovieList ignores a page that is already queued, so repeated
            // calls while it loads add nothing.
            if (position < cat.getChannels().size() || cat.getTotalItems() <= position) {
                return cat.getChannels().get(position);
            }

            //need download
            int start = position / cat.getMaxPageItems();
            downloadMovieList(cat, start, start + 1);
            return null;
        }

        /**
         * Records the position so that, below API 19, the selection can be restored after the
         * adapter is set again.
         */
        @Override
        public long getItemId(int position) {
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19) {
                Channel movie = (Channel) getItem(lastPosition);
            }

            return position;
        }

        /**
         * Reuses convertView when given. A loaded row shows "number  name", the clock icon when
         * archive is not "0", and the logo or a placeholder. A row not yet loaded gets blank text
         * and requests its page.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_item88, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.chan_name);
            ImageView imDP = (ImageView) convertView.findViewById(R.id.chan_logo);
            ImageView timeShiftClock = (ImageView) convertView.findViewById(R.id.timeshift_clock);
            if (cat.getId().equalsIgnoreCase("*")) {
                if ((position < cat.getChannels().size()) || (cat.getTotalItems() <= position)) {
                    Channel ch = cat.getChannels().get(position);
                    tv.setText(ch.channelNumber() + "  " + ch.channelName());

                    if (!ch.getArchive().equals("0")) {

                        timeShiftClock.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftClock.setVisibility(View.GONE);
                    }

                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(ExoGridAndTvPlayerActivity.this)
                                    .load(R.drawable.placefinal2)
                                    .into(imDP);
                        } else {
                            Picasso.with(ExoGridAndTvPlayerActivity.this)
                                    .load(ch.logoUrl())
                                    .placeholder(R.drawable.placefinal2)
                                    .into(imDP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //need download
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);

                    tv.setText("");
                }
            } else {
                if ((position < cat.getChannels().size()) || (cat.getTotalItems() <= position)) {
                    Channel ch = cat.getChannels().get(position);
                    tv.setText(ch.channelNumber() + "  " + ch.channelName());
                    if (!ch.getArchive().equals("0")) {
                        timeShiftClock.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftClock.setVisibility(View.GONE);
                    }
                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(ExoGridAndTvPlayerActivity.this)
                                    .load(R.drawable.placefinal2)
                                    .into(imDP);
                        } else {
                            Picasso.with(ExoGridAndTvPlayerActivity.this)
                                    .load(ch.logoUrl()).
                                            placeholder(R.drawable.placefinal2).into(imDP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //need download
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);

                    tv.setText("");
                }
            }
            return convertView;
        }

    }

    /**
     * True while a DownloadMovieList runs. dequeueDownload starts nothing while it is set, so
     * pages download one at a time.
     */
    boolean gettingMovieList;

    /**
     * Background fetch of either one page of a category or, for a null category, the genre list
     * plus page 0 of the first category. Unless the task was cancelled, onPostExecute calls
     * onMovieListDownloaded even after an early null return, and that call removes the queue head
     * and starts the next download.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start;
        int end;
        ExoGridAndTvPlayerActivity context;
        boolean canceled;
        Category cat;

        /**
         * Only sets a flag, which the reauthorization loop checks at its end.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoGridAndTvPlayerActivity c, Category cat, int s, int e) {
            context = c;
            start = s;
            end = e;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... v) {
            context.gettingMovieList = true;

            boolean reauth = false;
            int retries = 0;
            do {
                if (reauth || StalkerThread.getAuth() == null) {
                    //if necessary do handshake
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());

                    StalkerThread.setAuth(token);

                    //get profile status
                    int get = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);

                    //should auth
                    if (get == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context) != 0) {
                            return null;
                        }
                    } else if (get != 0) {
                        return null;
                    }
                }

                if (cat != null) {
                    // The page is requested until the result is non-empty, up to five calls. The
                    // returned Vector is only tested for emptiness here; the total shown comes
                    // from cat.getTotalItems afterwards. Because reauth stays false in this
                    // branch, the loop runs once.
                    Vector<Channel> m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    while (m.isEmpty()) {
                        m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        } else {
                            channelsRetry1++;
                        }
                    }
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (cat.getTitle().equalsIgnoreCase("ALL")) {

                    }
                } else {
                    Vector<Category> cat_send;
                    cat_send = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // Only the genre path sets reauth: a 403 retries the pass while ++retries < 3,
                    // so there are at most three passes.
                    reauth = StalkerProtocol.getLastError() == 403 && ++retries < 3;

                    if (!cat_send.isEmpty()) {
                        // publishProgress builds the category list on the UI thread before page 0
                        // of the first category is fetched.
                        ChannelManager.updateCategories(cat_send, ExoGridAndTvPlayerActivity.this);
                        publishProgress(v);
                        Vector<Channel> m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                        channelsRetry = 1;
                        while (m.isEmpty()) {
                            m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                            if (channelsRetry > 3) {
                                break;
                            } else {
                                channelsRetry++;
                            }

                        }
                        try {
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            } while (reauth && !canceled);
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... v) {
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String v) {
            context.onMovieListDownloaded(cat);
        }
    }

    long lastShowingNumber;
    String searchedMovie = null;
    String abcMovie;
    Category movieSearchList = new Category();
    Category currentCategory;
    int selPos, selVal, selModResult, indexIs;
    int selChannelPos;
    int totalCategoryItems;
    boolean doNoExitTv;
    Button noButton;
    /**
     * 12-hour "hh:mm aa" format, used both to compare EPG end times with the clock and to parse
     * times in the progress code.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * True until the first onMoviesListUpdate builds the category list adapter.
     */
    boolean catsListEmpty = true;

    /**
     * Queues a page request unless an equal DownloadItem is already in the list, then tries to
     * start it. Two items with null categories are equal whatever their range; otherwise category
     * id (ignoring case), start and end must all match.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem download = new DownloadItem(cat, start, end);
        boolean found = false;

        for (DownloadItem item : downloads)
            if (item.equals(download)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }

        if (found == false) {
            downloads.add(download);
        }

        dequeueDownload();
    }

    /**
     * Runs from publishProgress. The first call creates the category list adapter and selects row
     * 0, and that selection is the one the category listener ignores. Later calls create the grid
     * adapter for the given or first category, or refresh it while a download is running.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter5(this,
                    ChannelManager.getCategoriesString()));
            catsList.invalidate();

            catsListEmpty = false;

            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            if (cat == null)
                cat = ChannelManager.getCategories().get(0);
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int i = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(i);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * Starts the head of the queue when no download is running. The head is removed only in
     * onMovieListDownloaded, so it stays in the list while in flight and duplicate requests for it
     * are still skipped.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && gettingMovieList == false) {
            DownloadItem item = downloads.get(0);
            gettingMovieList = true;

            if (currentDownloadTask != null)
                currentDownloadTask.Cancel();

            currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
        }
    }

    /**
     * Finishes one download on the UI thread. It updates the counter and either creates the grid
     * adapter on the first result or refreshes it. It then pops the queue head, clears
     * gettingMovieList and starts the next item. Once destroying is set, it returns early and
     * leaves the queue as it is.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying)
            return;
        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            if (adapter == null) {
                if (cat == null && ChannelManager.getCategories().size() > 0)
                    cat = ChannelManager.getCategories().get(0);
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int i = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(i);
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

    boolean destroying;

    /**
     * Setting destroying stops every self-reposting timer from rescheduling. The running download
     * task and thread are stopped and the player is released before the superclass call.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;

        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive())
                currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        releasePlayer();
        super.onDestroy();
    }

    DownloadMovieList currentDownloadTask;
    List<DownloadItem> downloads = new ArrayList<>();

    /**
     * One queued page request; equals decides when two requests are the same, as described at
     * downloadMovieList.
     */
    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category c, int s, int e) {
            cat = c;
            start = s;
            end = e;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem downloadItem = (DownloadItem) obj;
                if (downloadItem.cat == null && cat == null)
                    return true;
                if (downloadItem.cat != null && cat != null && downloadItem.cat.getId().equalsIgnoreCase(cat.getId())
                        && downloadItem.start == start && downloadItem.end == end) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    /**
     * The player is released on every pause and a stop log is sent. Playback restarts only when
     * code replays playingChannel, as onActivityResult does after the guide.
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

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Completes a temporary-link tune on the UI thread. A nonzero last protocol error abandons it
     * and clears playInFullscreen. Otherwise it plays the URL, makes the channel current,
     * optionally goes fullscreen, fetches fresh EPG without the cache check, and sends the play
     * log.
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
        new Thread(new ExoGridAndTvPlayerActivity.FetchShortEpgRunnable2(this, "" + ch.channelId(), ch)).start();
        try {
            new setLogPlayTask().execute(Integer.valueOf(ch.channelId()), Integer.valueOf(ch.getChannelLinkId()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        playInFullscreen = false;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    boolean playInFullscreen;

    Channel playingChannel;
    boolean isErrorOccured;

    AlertDialog errorDialog = null;

    private SimpleExoPlayer mExoPlayer;

    private DefaultTrackSelector mTrackSelector;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    private int videoRenderIndex;
    private boolean mTracksReady = false;


    /**
     * Builds the player with adaptive track selection, extension renderers preferred, and video
     * scaled to fit into surfaceView. Its listener shows the resolution when playback is ready. On
     * an error it flashes the banner for 2 s and schedules replayRunnable after 4 s. The first
     * rendered frame triggers analyzeTracks.
     */
    private void initExoPlayer() {
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {

                } else if (playbackState == Player.STATE_READY) {
                    // A stream without video has no video format; the resulting exception is
                    // caught, and the label keeps its previous text.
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
                } else if (playbackState == Player.STATE_ENDED) {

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
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }

                // Retuning goes through replayRunnable, which playChannel cancels on a manual
                // tune.
                if (mExoPlayer != null && playingChannel != null) {
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }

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
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                MappingTrackSelector.MappedTrackInfo mti = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mti);
            }
        });
    }

    // Store available tracks
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mti) {
        // The three lists are rebuilt on each call and stay empty when mti is null. Audio and
        // subtitle entries are labelled by language and video entries by bitrate, and CEA-608
        // caption tracks are left out. The render index fields keep the last renderer of each
        // type. When there are subtitles, an entry with group and renderer -1 is put first, so
        // index 0 of the subtitle list is not a real track.
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mti == null) return;

        for (int i = 0; i < mti.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mti.getTrackGroups(i);

            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup group = trackGroups.get(j);

                for (int h = 0; h < group.length; h++) {
                    Format format = group.getFormat(h);

                    switch (mExoPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            }
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroups, i, String.valueOf(format.bitrate)));
                            break;
                    }
                }
            }
        }

        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    /**
     * Stops the current stream and loads a new one through OkHttp, with user agent
     * customNewUserAgent + "-" + macId. The source type comes from the URL's last path segment:
     * ".../index.m3u8" selects HLS, ".../live.mpd" selects DASH, and ".../stream.ts" is played as
     * progressive. The stream is prepared and started only while the activity is in front;
     * otherwise the player stays stopped.
     */
    public final void playStream(String url) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();

        String userAgent = Constants.customNewUserAgent+"-"+macId;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(), userAgent));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(9);

        BaseMediaSource videoSource;

        String urlBuffer = url;
        Uri uri = Uri.parse(urlBuffer);
        String lastSegment = uri.getLastPathSegment();
        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u")
                || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(urlBuffer));
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlBuffer));
        } else {
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlBuffer));
        }

        if (isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Stops and frees the player and clears the field, so the next playStream builds a new one
     * through initExoPlayer.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Filled by analyzeTracks; these lists stay null until the first frame is rendered.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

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
     * Time of the last accepted channel-up press, on the elapsedRealtime clock.
     */
    private long lastClickTime = 0;

    /**
     * In fullscreen, UP and DOWN change channel; UP is throttled by threshHoldDelay and DOWN is
     * not. In fullscreen, BACK first hides a visible banner and otherwise leaves fullscreen, and
     * the key is consumed. Outside fullscreen, BACK or HOME finishes the activity. MENU and the
     * EPG key open the guide for the selected channel. The favorite key toggles the selected
     * channel as the option dialog does, and the info key toggles the banner.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            // With the default 800 ms, presses at 0 ms and 500 ms change channel only once,
            // because the second press is consumed and ignored. A press at 900 ms changes channel
            // again.
            if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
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
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (selectedChannel != null) {
                Intent intent = new Intent(ExoGridAndTvPlayerActivity.this, TvGuideTvActivity.class);
                intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                startActivityForResult(intent, 7);
            }
        } else if (keyCode == Constants.epgButton) {
            try {
                if (selectedChannel != null) {
                    Intent intent = new Intent(ExoGridAndTvPlayerActivity.this, TvGuideTvActivity.class);
                    intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                    startActivityForResult(intent, 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.favButton) {
            if (selectedChannel != null) {
                selectedChannelName = selectedChannel.channelName();
                selectedChannelNumber = String.valueOf(selectedChannel.channelId());
                if (favoriteClicked) {
                    fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                    List<String> allCha = fav.allChannels();
                    String favoriteList = "";
                    Iterator it = allCha.iterator();
                    while (it.hasNext()) {
                        String listChannel = (String) it.next();
                        // The length check keeps substring from throwing on keys shorter than the
                        // server name, so only keys carrying this server's prefix are collected.
                        if (listChannel.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(listChannel.substring(0, Constants.connectedServerName.length()))) {
                            favoriteList += listChannel.substring(Constants.connectedServerName.length()) + ",";
                        }
                    }

                    if (favoriteList.isEmpty()) {
                        new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute("");
                        new ExoGridAndTvPlayerActivity.getAllFavChannelsTask().execute();
                    } else {
                        new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute(favoriteList.substring(0, favoriteList.length() - 1));
                        new ExoGridAndTvPlayerActivity.getAllFavChannelsTask().execute();
                    }
                    HomeActivity.hideActionBar(this);
                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                } else if (selectedChannel.isCensored()) {
                    Toast.makeText(ExoGridAndTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                    HomeActivity.hideActionBar(this);
                } else if (!(fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber))) {
                    String favoriteList = "";
                    fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                    List<String> allCha = fav.allChannels();

                    Iterator it = allCha.iterator();
                    while (it.hasNext()) {
                        String listChannel = (String) it.next();
                        if (listChannel.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(listChannel.substring(0, Constants.connectedServerName.length()))) {
                            favoriteList += listChannel.substring(Constants.connectedServerName.length()) + ",";
                        }
                    }

                    new ExoGridAndTvPlayerActivity.sendFavChannelsInfoTask().execute(favoriteList.substring(0, favoriteList.length() - 1));
                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                    HomeActivity.hideActionBar(this);
                } else {
                    Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                    HomeActivity.hideActionBar(this);
                }
            }

        } else if (keyCode == Constants.playInfo) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    // This key shows the banner without starting channelInfoTimer. It also sets
                    // dismissChannelInfoLayout, so a chain that is still polling stops reposting.
                    dismissChannelInfoLayout = true;

                } else {
                    channelInfo.setVisibility(View.GONE);
                }
            }

        }


        // Keys not consumed above still go through the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Commits typed channel numbers. Every second it checks whether more than 2 s have passed
     * since the last digit. If so, it hides both number overlays, looks the number up in
     * Channel.chAllNumberMap, and plays the match in fullscreen. An unknown number is cleared and
     * the fullscreen request withdrawn.
     */
    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (isShowingNumber) {
                long now = SystemClock.uptimeMillis();
                long diff = now - lastShowingNumber;
                if (diff > 2000) {
                    Log.d(TAG, "run: numeric called... " + getChannelNumber());
                    isShowingNumber = false;
                    numberView.setVisibility(View.GONE);
                    numberViewSurface.setVisibility(View.GONE);

                    if (chNumber.length() > 0) {
                        playInFullscreen = true;
                        try {
                            Channel selChannel = Channel.chAllNumberMap.get(getChannelNumber());
                            if (selChannel != null) {
                                clearChannelNumber();
                                playChannel(selChannel);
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
            }
            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }
        }
    };

    /*===getfav=*/

    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {
        /**
         * Sends the comma-separated favorite id list in vals[0] to the portal; callers pass an
         * empty string when this server has no favorites left.
         */
        @Override
        protected String doInBackground(String... vals) {

            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vals[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Reloads favorites from the portal into ChannelManager and curFavChannels on a background
     * thread. It then binds them to the grid on the UI thread, with the counter at "1 / count".
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... vals) {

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
        protected void onPostExecute(String result) {
            customeFavoriteAdapter = new CustomGridFavoriteAdapter(ExoGridAndTvPlayerActivity.this, R.layout.text_item88, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);

            if (channelsCountTv != null && curFavChannels != null) {
                totalCategoryItems = curFavChannels.size();
                channelsCountTv.setText("1" + " / " + totalCategoryItems);
            }
        }
    }

    /*Log Stop*/
    public class setLogStopTask extends AsyncTask<Integer, String, String> {
        /**
         * Tells the portal that playback stopped; onPause sends it.
         */
        @Override
        protected String doInBackground(Integer... params) {

            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /*setLogPlayTask*/
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {
        /**
         * params[0] is the channel id and params[1] its link id, as passed by playChannel and
         * asyncTune.
         */
        @Override
        protected String doInBackground(Integer... params) {

            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * True only while number entry is active and at least one digit has been typed.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Ends number entry by hiding both overlays and emptying the buffer.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        numberViewSurface.setVisibility(View.GONE);
        if (chNumber.length() > 0)
            chNumber.delete(0, chNumber.length());
    }

    /**
     * Digits typed on the remote, at most four.
     */
    StringBuffer chNumber = new StringBuffer();
    boolean isShowingNumber;

    /**
     * Digit keys build the channel number shown in two overlays, up to four digits, and a leading
     * 0 is ignored: keys 0, 1, 2 give "12". Every digit or DEL refreshes lastShowingNumber, so
     * numericTimer waits 2 s after the last key. A fifth digit is dropped but still extends the
     * wait.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {
            if (chNumber.length() < 4) {
                char c = (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));

                // Skipping the leading zero
                if (c == '0' && chNumber.length() == 0)
                    return true;

                chNumber.append(c);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }

            // The overlays are made visible only on the first digit of an entry.
            if (isShowingNumber == false) {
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
     * Minimum gap in milliseconds between channel-up presses; 800 unless the remote value loads.
     */
    private int threshHoldDelay = 800;

    /**
     * Reads the channel-up threshold from Constants.threshHoldUrl, using the JSON field "hold"
     * parsed as an integer. A bad body, a missing field or a network error leaves 800 ms. The
     * request times out after 10000 ms, retries once with backoff multiplier 1, and skips the
     * cache.
     */
    private void getPlayerThreshHoldVolley() {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.threshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String holdIs = jsonObject.getString("hold");
                            if(holdIs!=null){
                                threshHoldDelay = Integer.parseInt(holdIs);
                                Log.d(TAG, "onResponse: "+threshHoldDelay);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * True when any network reports CONNECTED, whereas isNetworkAvailable looks only at the active
     * network.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
}
