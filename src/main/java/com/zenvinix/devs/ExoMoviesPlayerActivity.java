/*
 * Plays one movie or series episode full screen with ExoPlayer and lets a remote or touch control
 * it. playStream picks an HLS, DASH or progressive source from the URL's last path segment, and
 * onPlayerError swaps once between progressive and HLS. The player is released in onPause and
 * rebuilt in onResume at the last sampled position. D-pad and fast-forward/rewind keys add
 * 10-second steps to a preview overlay, which channelInfoTimer turns into one seek after a second
 * without presses, while mUpdateTimeTask refreshes the labels and seek bar every 500 ms. Resume
 * positions live in the static PlayerDB keyed by channelName: back saves them, the first rendered
 * frame offers them, and reaching the end removes them. Further episodes come from
 * getTvSeriesTempLinkTask, or from TVSerialDownloader feeding AsyncTuneRunnable, which call
 * StalkerProtocol off the UI thread and end in playStream.
 */
package com.zenvinix.devs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.zenvinix.devs.Adapters.AvAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.PlayerDB;
import com.zenvinix.devs.Models.VodFile;
import com.zenvinix.devs.Utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class ExoMoviesPlayerActivity extends Activity {

    private static final String TAG = "ExoMoviesPlayerActivity";
    /**
     * Filled in onCreate from the default display and snapped to a nearby common size; static, so
     * the last activity instance created sets them for all.
     */
    static int displayHeight;
    static int displayWidth;
    /**
     * The four VIDEO_* strings are public, static and mutable; VIDEO_EXTRACTOR is overwritten by
     * each play method with the kind of source it built, and onPlayerError compares it against
     * VIDEO_MPEG and VIDEO_HLS to choose the fallback.
     */
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    /**
     * URL of the stream now playing; getTvSeriesTempLinkTask and asyncTune replace it, and
     * onResume replays whatever it holds.
     */
    String movieStreamUrl;
    /**
     * Null between releasePlayer and the next initExoPlayer; every play method builds a new
     * instance, so listeners are attached again each time rather than kept across streams.
     */
    private SimpleExoPlayer mExoPlayer;
    SurfaceView surfaceView;
    private SubtitleView subtitles;
    /**
     * Created on the thread that builds the activity and shared by the progress ticker and the
     * hide-controls timer, so removeCallbacks on it reaches only runnables posted through it, not
     * the ones posted through throwaway Handlers elsewhere.
     */
    private Handler mHandler = new Handler();
    private IndicatorSeekBar progressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private LinearLayout playerControlsLayout;
    RelativeLayout playerUpperLayout;
    Dialog dialogIntro;
    MediaController mc;
    private ImageView btnPause;
    ImageView livePoster;
    private Utilities utils;
    /**
     * Its visibility doubles as state: while the seek overlay is visible the ticker leaves the
     * labels alone and further seek keys add to the pending step instead of starting a new one.
     */
    LinearLayout For_Back_Layout, vodLaytout;
    TextView forwardTimeTV, channelResolutionTv, vodNameTv, vodDateTv;
    ImageView upDownIv, playPauseIv, vodPoster;
    private DefaultTrackSelector mTrackSelector;
    String channelName;
    // Adapters for track
    AvAdapter subAdapter, audioAdapter;
    int selectedTrackIs;
    // Renderer indices found in the current tracks
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    // Track lists per type
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    // Player shared reference name and key
    static String PLAYER_PREF_NAME = "playerintro";
    static String PLAYER_PREF_KEY = "playerinfois";
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    // Gridview
    GridView seriesEpGridView;
    List<String> series = new ArrayList<>();
    String cmd = "";
    /**
     * episodePos indexes either the series string list or the server's episode list, depending on
     * which path started playback; next/prev keys and the end of playback move it.
     */
    int vId = 0, episodePos;
    String vodOrTvSeries, orgVodNameIs = "", seasonNameNumberIs, catIdIs;
    int seasonNumberIs, channelIdIs;
    int seekTimeIs;
    /**
     * Reset to 0 only by playStream, so one progressive/HLS fallback is allowed per stream started
     * through it.
     */
    private int retryCount = 0;
    private boolean checkChannelPlays = false, isFrameError = false;
    /**
     * Last non-zero player position sampled by the ticker; it survives releasePlayer, which lets
     * onResume seek the rebuilt player back to it.
     */
    private long currentSeekTime = 0L;
    private int recordedSeekTime = 0;
    AlertDialog downDialog;
    private boolean checkIfStart = false;
    boolean tabletSize, isAscendingOrder, gridFocusOrNot;
    /**
     * Static, so one database helper is created by the first instance and reused by every later
     * one.
     */
    static PlayerDB playerDB;
    /**
     * Uptime in milliseconds of the latest seek key press; channelInfoTimer applies the pending
     * seek once more than 1000 ms have passed since it.
     */
    long lastShowing;
    // Playback state flags
    boolean paused, destroying, executeOnlyOncePlease, changeDualAudio;
    // Video resolution
    String videoResolutionIs, updatechannelName;
    /**
     * Refreshes the on-screen clock and reposts itself every 20 s through a new Handler until
     * destroying is set; exceptions are only logged, which also ends the chain.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar;
                SimpleDateFormat simpleDateFormat, sdf;
                calendar = Calendar.getInstance();
                // SimpleDateFormat with only a pattern uses the device's default locale, so day
                // and month names follow the system language; "HH:mm" gives a 24-hour time such as
                // 14:05.
                simpleDateFormat = new SimpleDateFormat("HH:mm");
                sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null)
                    vodDateTv.setText(simpleDateFormat.format(calendar.getTime()) + " | " + sdf.format(calendar.getTime()));
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };
    /**
     * Last formatted position and duration strings, written by the ticker and used again for the
     * seek bar's indicator text.
     */
    String currentDurationTime = "", totalDurationTime = "";
    // Implements seek-bar to the progress and updating it accordingly
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // While the seek overlay is showing, the key handlers own the labels and bar, so
                // this tick only reposts itself.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    long totalDuration = mExoPlayer.getDuration();
                    long currentDuration = mExoPlayer.getCurrentPosition();
                    // ExoPlayer reports an unknown duration as a negative value; clamping it to 0
                    // keeps the total label and percentage from showing a negative time.
                    if (mExoPlayer.getDuration() < 0)
                        totalDuration = 0;
                    // Get Current Time
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);
                    songTotalDurationLabel.setText("" + totalDurationTime);
                    // A position beyond the known total shows the total instead, so a stream of
                    // unknown (clamped zero) length shows the same text in both labels.
                    if (currentDuration > totalDuration)
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    else if (currentDuration <= totalDuration) {
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    }
                    // Remember the last non-zero position
                    try {
                        // A freshly prepared player reports 0, and skipping zero keeps that from
                        // wiping the resume point that onResume seeks back to.
                        if (mExoPlayer.getCurrentPosition() != 0)
                            currentSeekTime = mExoPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    // The text after the library's ${PROGRESS} placeholder is the formatted
                    // current time, so the floating indicator shows the position under the thumb.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                }
                // Running this thread after 500 milliseconds
                if (!destroying)
                    mHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    int execute5Times = 0;
    /**
     * Hides the seek bar's floating indicator six times, 50 ms apart (counts 0 through 4 repost,
     * the run at 5 stops); onCreate resets the counter and starts the chain after 100 ms.
     */
    Runnable checkPlease = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            if (execute5Times < 5)
                new Handler().postDelayed(checkPlease, 50);
            execute5Times++;
        }
    };
    int forwardTime, backwardTime;
    boolean isForward, isBackward;
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every 100 ms while a seek preview is open; once 1000 ms pass without a seek key it
     * converts the accumulated seconds to milliseconds and seeks once. Example: three right
     * presses give forwardTime 30, so the player seeks to the current position plus 30000 ms; two
     * left presses give backwardTime -20 and a seek 20000 ms back.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 1000) {
                    // Setting this flag is what ends the 100 ms polling; the key handlers clear it
                    // again when they open a new preview.
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        // While fast forward
                        if (isForward && mExoPlayer != null) {
                            long currentPos = mExoPlayer.getCurrentPosition();
                            if (((forwardTime + currentPos) <= (mExoPlayer.getDuration()))) {
                                forwardTime = forwardTime * 1000;
                                mExoPlayer.seekTo(currentPos + forwardTime);
                            } else
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                        }
                        // While going back
                        if (isBackward && mExoPlayer != null) {
                            long currentPos = mExoPlayer.getCurrentPosition();
                            if (((backwardTime + currentPos) <= (mExoPlayer.getDuration()))) {
                                backwardTime = backwardTime * 1000;
                                mExoPlayer.seekTo(currentPos + backwardTime);
                            } else
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                        }
                        // Clearing both accumulators and direction flags makes the next key press
                        // start a fresh preview from zero.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        // Hiding the overlay hands the labels and bar back to the ticker, and
                        // startHandler schedules the controls to hide in 5 s.
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControls();
                        startHandler();
                    }
                } else {
                    if (!dismissChannelInfoLayout)
                        new Handler().postDelayed(channelInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted by startHandler with a 5 s delay and cancelled by stopHandler; it only hides the
     * lower controls, never the upper layout.
     */
    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Set to true at the end of analyzeTracks.
     */
    private boolean mTracksReady = false;

    /**
     * Sets up the window and views, resets per-session state, reads the intent extras, then starts
     * playback and the ticker; playStream must run after surfaceView and subtitles are found
     * because initExoPlayer attaches both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_movies_player);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideActionBar(this);
        progressBar = findViewById(R.id.progressBar);
        upDownIv = findViewById(R.id.ud_iv);
        upDownIv.setVisibility(View.GONE);
        isAscendingOrder = true;
        // Stored episode order; ascending makes next/prev and end-of-episode move forward through
        // the server's episode list, anything else moves backward.
        SharedPreferences prefs = getSharedPreferences("PrefTvShowOrder", MODE_PRIVATE);
        String restoredText = prefs.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (restoredText.equals("Ascendingorder"))
            isAscendingOrder = true;
        else
            isAscendingOrder = false;

        playPauseIv = findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);

        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);

        // Progressbar
        btnPause = findViewById(R.id.btnply);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = findViewById(R.id.sec_forward);
        channelResolutionTv = findViewById(R.id.channel_resolution);
        vodLaytout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);

        // Reset here because a new activity must not inherit a pending seek or a used fallback.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;

        // The static selected indices are shared app-wide, so each new player starts with the
        // first subtitle and audio entries marked.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;
        // Snap display height and width to common resolutions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights strictly between 1000 and 1400 become 1080 and between 650 and 800 become 720,
        // so 1200 becomes 1080 and 768 becomes 720; other heights are kept as measured.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths strictly between 1850 and 2000 become 1920 and between 1200 and 1350 become 1280,
        // so 1232 becomes 1280; other widths are kept as measured.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        surfaceView = findViewById(R.id.surfaceView);
        subtitles = findViewById(R.id.subtitle);
        subtitles.setVisibility(View.GONE);
        // White text with transparent background and window colour and no edge; the view stays
        // hidden until a subtitle track other than the first entry is picked.
        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));
        Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);

        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar;
            SimpleDateFormat simpleDateFormat;
            SimpleDateFormat sdf;
            calendar = Calendar.getInstance();
            simpleDateFormat = new SimpleDateFormat("HH:mm");
            sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(simpleDateFormat.format(calendar.getTime()) + " | " + sdf.format(calendar.getTime()));
            // The first refresh comes 20 s after the clock is drawn here; setDateTime keeps it
            // going afterwards.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playerDB == null) {
            playerDB = new PlayerDB(this);
        }
        seriesEpGridView = findViewById(R.id.series_episodes_gridview);
        //series list
        try {
            // If the intent has no extras, the first call throws and the catch skips all series
            // setup, leaving the episode grid without an adapter.
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = getIntent().getExtras().getInt("vivaChId");
            }
            // Series command and episode position
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("series")) {
                series = getIntent().getExtras().getStringArrayList("series");
                // More than 14 episodes shows the up/down hint icon.
                if (series.size() > 14) {
                    upDownIv.setVisibility(View.VISIBLE);
                }
                MyStalkerAdapter myPlayerAdapter = new MyStalkerAdapter(ExoMoviesPlayerActivity.this,
                        R.layout.series_player_listitems, series);
                seriesEpGridView.setAdapter(myPlayerAdapter);
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(position));
                            // episodePos is updated before the task starts, so an end-of-episode
                            // advance continues from the clicked episode.
                            if (cmd != null && !cmd.isEmpty()) {
                                episodePos = position;
                                new getTvSeriesTempLinkTask().execute(cmd, series.get(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // While the grid holds focus, gridFocusOrNot makes the left, right, fast-forward
                // and rewind keys return early without seeking for series content, and the seek
                // bar thumb is hidden.
                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            gridFocusOrNot = true;
                            Log.d(TAG, "onFocusChange: " + b);
                            seriesEpGridView.requestFocus();
                            seriesEpGridView.setSelection(0);
                            progressBar.hideThumb(true);
                        } else {
                            gridFocusOrNot = false;
                            progressBar.hideThumb(false);
                        }
                    }
                });
            }
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Poster image and name
        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);

        // url, vId and name are read outside the try block, so these lines run even if the series
        // block above failed.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // channelName is the key used for resume positions in PlayerDB, and an empty name is used
        // when the extra is absent.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
        }

        // Only the exact value "series" enables the series-specific key and end-of-playback
        // handling; a missing extra means "vod".
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else
            vodOrTvSeries = "vod";
        Log.d(TAG, "onCreate: " + episodePos);
        try {
            // Any value of the isTv extra, even false, switches to the live poster layout, because
            // only the key's presence is tested.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String image = getIntent().getExtras().getString("logo");
                Picasso.with(ExoMoviesPlayerActivity.this).load(image).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String image = getIntent().getExtras().getString("logo");
                    Picasso.with(ExoMoviesPlayerActivity.this)
                            .load(image).resize(150, 200)
                            .placeholder(R.drawable.placeholderblue1).into(vodPoster);
                } else
                    Picasso.with(ExoMoviesPlayerActivity.this)
                            .load(R.drawable.placeholderblue1).fit().into(vodPoster);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarts the indicator-hiding chain from zero for this activity.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        // The placeholder image is hidden after one second regardless of playback state.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ImageView sample100 = findViewById(R.id.sample100_img);
                sample100.setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();
        // Starts playback before the seek bar and ticker are configured; the first tick is 500 ms
        // later, by which time utils already exists.
        playStream(movieStreamUrl);

        progressBar.setProgress(0);
        progressBar.setMax(100);

        updateProgressBar();
        startHandler();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user drags seek; programmatic setProgress calls from the ticker and key
                // handlers also reach this listener and are ignored here.
                if (seekParams.fromUser) {
                    long totalDuration = mExoPlayer.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // The library progress (plus one) and the total duration are turned into a
                    // millisecond position by the helper, and the labels are refreshed at once
                    // instead of waiting for the next tick.
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    // forward or backward to certain seconds
                    mExoPlayer.seekTo(currentPosition);

                    long totalDuration1 = mExoPlayer.getDuration();
                    long currentDuration1 = mExoPlayer.getCurrentPosition();
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                    if (currentDuration1 > totalDuration1)
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                    else
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration1));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        // Whenever the status or navigation bar becomes visible again, hideActionBar is asked to
        // hide it; that call only acts when tabletSize is true.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });
        progressBar.setFocusable(false);
        try {
            // Reports the start of playback with the vId (0 when the extra is missing) and the
            // stream URL on a background thread.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(ExoMoviesPlayerActivity.this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Subtitle menu dialog
     */
    public void showSubtitleDialog() {
        try {
            final Dialog dialog1 = new Dialog(ExoMoviesPlayerActivity.this);

            LayoutInflater li = getLayoutInflater();
            //Inflating the Layout
            @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.subtitle_listview, null);
            ListView videoTrackLV = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            //1. hiding the dialog title
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //2. setting the dialog's view
            dialog1.setContentView(dialogView);
            //3. setting the transparent color to the dialog's background
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subAdapter = new AvAdapter(ExoMoviesPlayerActivity.this, getTrackSelector(), getSubtitleTracks());
            videoTrackLV.setAdapter(subAdapter);
            videoTrackLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // The list is null before the first frame and empty when the stream has no
                        // usable text tracks; in both cases a click does nothing.
                        if (getSubtitleTracks() != null && !getSubtitleTracks().isEmpty()) {
                            Constants.selectedSubtitleTrackIs = position;
                            ExoTrackClass exoTrackClass = getSubtitleTracks().get(position);
                            // A null group only comes from the leading disable entry, so position
                            // 0 takes the disable branch and every other position applies an
                            // override for its group.
                            TrackGroup trackGroup = exoTrackClass.getTrackGroups() == null ? null : exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex());
                            if (trackGroup == null) {
                                trackClicked(-1, null, -1);
                                setCurrentTrackId("-1");
                                Log.d(TAG, "onItemClick: if called...");
                            } else {
                                Log.d(TAG, "onItemClick: else called..." + exoTrackClass.getTrackGroupIndex()
                                        + " " + exoTrackClass.getTrackGroups() + " " + exoTrackClass.getRendererIndex());
                                trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            }

                            // Only the clicked entry keeps its position as the selection and every
                            // other entry is set to -1, after which the adapter is redrawn.
                            exoTrackClass.setSelectedItemIs(position);
                            for (int i = 0; i < getSubtitleTracks().size(); i++) {
                                ExoTrackClass exoTrackClass1 = getSubtitleTracks().get(i);
                                if (i == position) {
                                } else {
                                    exoTrackClass1.setSelectedItemIs(-1);
                                }
                            }
                            // Position 0 is the disable entry, so the subtitle view is hidden for
                            // it and shown for any real track.
                            if (position == 0)
                                subtitles.setVisibility(View.GONE);
                            else
                                subtitles.setVisibility(View.VISIBLE);
                            if (subAdapter != null)
                                subAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio menu dialog
     */
    public void showAudioTrackDialog() {
        try {
            final Dialog dialog1 = new Dialog(ExoMoviesPlayerActivity.this);

            LayoutInflater li = getLayoutInflater();
            //Inflating the Layout
            @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.audio_track_listview, null);
            ListView videoTrackLV = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            //1. hiding the dialog title
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //2. setting the dialog's view
            dialog1.setContentView(dialogView);
            //3. setting the transparent color to the dialog's background
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioAdapter = new AvAdapter(ExoMoviesPlayerActivity.this, getTrackSelector(), getAudioTracks());
            videoTrackLV.setAdapter(audioAdapter);
            videoTrackLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        if (getAudioTracks() != null && !getAudioTracks().isEmpty()) {
                            Constants.selectedAudioTrackIs = position;
                            ExoTrackClass exoTrackClass = getAudioTracks().get(position);
                            TrackGroup trackGroup = exoTrackClass.getTrackGroups() == null ? null : exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex());
                            if (trackGroup == null) {
                                trackClicked(-1, null, -1);
                                setCurrentTrackId("-1");
                            } else {
                                trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            }
                            exoTrackClass.setSelectedItemIs(position);
                            for (int i = 0; i < getAudioTracks().size(); i++) {
                                ExoTrackClass exoTrackClass1 = getAudioTracks().get(i);
                                if (i == position) {
                                } else {
                                    exoTrackClass1.setSelectedItemIs(-1);
                                }
                            }
                            if (audioAdapter != null)
                                audioAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the id of the first format in the chosen group, or "-1" when the disable entry was
     * picked; written only by setCurrentTrackId.
     */
    private String currentFormatId;

    public void setCurrentTrackId(String currentTrackId) {
        currentFormatId = currentTrackId;
    }

    /**
     * Callers pass the track-group index first and the renderer index last: the first argument
     * goes into the SelectionOverride as the group, the third is the renderer the parameters apply
     * to. A first argument of -1 takes the disable branch with the third argument as renderer.
     * Parameters are built from the current ones, so choices for other renderers stay in place
     * until initExoPlayer replaces the selector.
     */
    private void trackClicked(int rendererIndex, @Nullable TrackGroupArray trackGroups, int optionIndex) {
        if (rendererIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(optionIndex, true));
        } else {
            // The override always picks track 0 of the group, so when one group has several
            // formats only its first can be chosen here.
            DefaultTrackSelector.SelectionOverride selection = new DefaultTrackSelector.SelectionOverride(rendererIndex, new int[]{0});
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setSelectionOverride(optionIndex, trackGroups, selection));
        }
    }

    /**
     * Player options menu
     */
    public void playerMenuDialog() {
        try {
            final Dialog dialog1 = new Dialog(ExoMoviesPlayerActivity.this);

            LayoutInflater li = getLayoutInflater();
            //Inflating the Layout
            @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.player_menu, null);
            Button audioButton = (Button) dialogView.findViewById(R.id.audio_track_bt);
            Button subtitlesButton = (Button) dialogView.findViewById(R.id.subtitle_track_bt);
            Button exitButton = (Button) dialogView.findViewById(R.id.exit_bt);
            //1. hiding the dialog title
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //2. setting the dialog's view
            dialog1.setContentView(dialogView);
            //3. setting the transparent color to the dialog's background
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitlesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// back: hide the controls, or save the resume position
            // With controls visible, back only hides them and is consumed; a second back saves the
            // resume position and reaches the superclass, which handles the back navigation.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sample100 = findViewById(R.id.sample100_img);
                sample100.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    destroying = true;
                    String mChannelName = channelName;
                    long resumeTime = mExoPlayer.getCurrentPosition();
                    Log.d(TAG, "back: " + mChannelName + " " + resumeTime + " " + mExoPlayer.getDuration());
                    // A negative duration means it is unknown, and then nothing is saved or
                    // removed.
                    if (mExoPlayer.getDuration() >= 0) {
                        // Inside the last 60 s the entry is dropped so the title starts fresh next
                        // time; with a 5,400,000 ms duration, any position from 5,340,000 ms on
                        // removes it.
                        if (resumeTime >= (mExoPlayer.getDuration() - 60000) && mExoPlayer.getDuration() != -1) {
                            if (playerDB.checkExist().contains(mChannelName)) {
                                playerDB.removeChannel(mChannelName);
                            }
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else {
                            if (playerDB.checkExist().contains(mChannelName)) {
                                Log.d(TAG, "onKeyDown: update timing " + resumeTime);
                                // Positions of one minute or less are not stored, so stopping at
                                // 45,000 ms keeps any older entry unchanged or leaves none.
                                if (resumeTime > 60000)// store greater than 1 minute
                                    playerDB.updateChannel(mChannelName, String.valueOf(resumeTime));
                            } else {
                                Log.d(TAG, "onKeyDown: add timing " + resumeTime);
                                if (resumeTime > 60000)// store greater than 1 minute
                                    playerDB.addChannel(mChannelName, String.valueOf(resumeTime));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {//menu action to open the dialog
            try {
                playerMenuDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While a series grid holds focus, left and right move within the grid and are
            // consumed without touching the seek preview.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            // Pressing left cancels any pending forward step, so switching direction starts the
            // preview again from the current position.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                // Each press subtracts 10 s. Example: at 120,000 ms, two presses give -20 and a
                // preview of 100,000 ms; if the sum reaches 0 or below, the labels show 0:00 and
                // the bar is set to 0.
                backwardTime = (backwardTime - 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (backwardTime * 1000)) > 0)) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (backwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (backwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                // First press of a run: the polling flag is cleared and channelInfoTimer starts,
                // lastShowing is stamped, and the overlay appears before the first 10 s step is
                // added.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = (backwardTime - 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (backwardTime * 1000)) > 0)) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (backwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage(currentPos + (backwardTime * 1000), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                // Each press adds 10 s. Example: at 3,590,000 ms of a 3,600,000 ms stream one
                // press previews exactly the end, and a second press (3,610,000) shows the total
                // duration with the bar at 100.
                forwardTime = (forwardTime + 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (forwardTime * 1000)) <= mExoPlayer.getDuration())) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (forwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (forwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = (forwardTime + 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (forwardTime * 1000)) <= mExoPlayer.getDuration())) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (forwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (forwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastForward) {
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = (forwardTime + 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (forwardTime * 1000)) <= mExoPlayer.getDuration())) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (forwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (forwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = (forwardTime + 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (forwardTime * 1000)) <= mExoPlayer.getDuration())) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (forwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (forwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (forwardTime * 1000)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastRewind) {
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = (backwardTime - 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (backwardTime * 1000)) > 0)) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (backwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((currentPos + (backwardTime * 1000)), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = (backwardTime - 10);
                long currentPos = mExoPlayer.getCurrentPosition();
                if (((currentPos + (backwardTime * 1000)) > 0)) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPos + (backwardTime * 1000))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage(currentPos + (backwardTime * 1000), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPos + (backwardTime * 1000)));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == Constants.playPause) {
            playControl();
        } else if (keyCode == Constants.playStop) {
            releasePlayer();
            finish();
        } else if (keyCode == Constants.playSubs) {
            try {
                showSubtitleDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playAud) {
            try {
                showAudioTrackDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playNext) {
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodList != null && !vodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                if ((episodePos) < vodList.size()) {
                                    if (catIdIs != null)
                                        new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                channelIdIs, vodList.get(episodePos).season_id,
                                                vodList.get(episodePos).id,
                                                vodList.get(episodePos).series_number).execute();
                                }
                            }
                        } else {
                            List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodList != null && !vodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                if ((episodePos) >= 0) {
                                    if (catIdIs != null)
                                        new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                channelIdIs, vodList.get(episodePos).season_id,
                                                vodList.get(episodePos).id,
                                                vodList.get(episodePos).series_number).execute();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playPrev) {
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodList != null && !vodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                if ((episodePos) >= 0) {
                                    if (catIdIs != null)
                                        new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                channelIdIs, vodList.get(episodePos).season_id,
                                                vodList.get(episodePos).id,
                                                vodList.get(episodePos).series_number).execute();
                                }
                            }
                        } else {
                            List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodList != null && !vodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                if ((episodePos) < vodList.size()) {
                                    if (catIdIs != null)
                                        new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                channelIdIs, vodList.get(episodePos).season_id,
                                                vodList.get(episodePos).id,
                                                vodList.get(episodePos).series_number).execute();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playInfo) {
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            releasePlayer();
            // The player is released on every pause and rebuilt in onResume, and the server is
            // told playback stopped.
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mExoPlayer == null && movieStreamUrl != null) {
                playStream(movieStreamUrl);
                if (currentSeekTime > 0)
                    mExoPlayer.seekTo(currentSeekTime);
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Toggles on playWhenReady, not on the actual playback state, so a buffering player counts as
     * playing; pausing shows both control layouts and resuming hides them.
     */
    public void playControl() {
        // The null check comes before getPlayWhenReady, so a released player is not touched.
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady() == true) {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(false);
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(true);
                playPauseIv.setImageResource(R.drawable.pauseplay);
                btnPause.setBackgroundResource(R.drawable.pauseplay);
                playerUpperLayout.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only acts when the controls are gone, so repeated calls do not steal focus back to the seek
     * bar.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Earlier posts are not removed, so several hide runnables may be pending; onUserInteraction
     * clears them all through stopHandler before posting one.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Creates a fresh track selector and player for each stream, so audio and subtitle overrides
     * from the previous player are not carried over; callers release the old player first so
     * mExoPlayer is null here.
     */
    private void initExoPlayer() {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                mTrackSelector, loadControl);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        mExoPlayer.setVideoSurfaceView(surfaceView);
        // The subtitle view receives cues directly as the player's text output; its visibility is
        // switched by the subtitle dialog.
        mExoPlayer.addTextOutput(subtitles);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING: // enum value : 2
                        break;
                    // End of playback drops the resume entry for channelName, then either loads
                    // the neighbouring server episode or finishes the activity; the series-grid
                    // advance below runs as well.
                    case Player.STATE_ENDED: // enum value : 4
                        Log.d(TAG, "onPlayerStateChanged: State end called...");
                        String mChannelName = channelName;
                        if (playerDB.checkExist().contains(mChannelName)) {
                            playerDB.removeChannel(mChannelName);
                        }
                        try {
                            // Without the vivaVod extra, or with no series file, an empty list or
                            // no further episode in the chosen direction, the activity finishes.
                            if (getIntent().getExtras().containsKey("vivaVod")) {
                                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                                if (ChannelManager.getVivaSeriesFile() != null) {
                                    if (isAscendingOrder) {
                                        List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodList != null && !vodList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                            episodePos = episodePos + 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                            if ((episodePos) < vodList.size()) {
                                                if (catIdIs != null)
                                                    new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                            channelIdIs, vodList.get(episodePos).season_id,
                                                            vodList.get(episodePos).id,
                                                            vodList.get(episodePos).series_number).execute();
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                finish();
                                            }
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            finish();
                                        }
                                    } else {
                                        List<VodFile> vodList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodList != null && !vodList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                            episodePos = episodePos - 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodList.size());
                                            if ((episodePos) >= 0) {
                                                if (catIdIs != null)
                                                    new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs,
                                                            channelIdIs, vodList.get(episodePos).season_id,
                                                            vodList.get(episodePos).id,
                                                            vodList.get(episodePos).series_number).execute();
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                finish();
                                            }
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            finish();
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "onPlayerStateChanged: End Reached....");
                                    finish();
                                }
                            } else {
                                Log.d(TAG, "onPlayerStateChanged: Outer End Reached....");
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // For series started from the episode grid with a non-empty cmd and
                            // list, the next string in the grid is fetched; past the last one
                            // nothing is started.
                            if (vodOrTvSeries.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    getIntent().getExtras().getBoolean("isM3uSeries");
                                }
                                if (getIntent().getExtras().containsKey("series")) {
                                    if ((!cmd.isEmpty() && cmd != null) || !series.isEmpty()) {
                                        if (cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                            episodePos = episodePos + 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                            if (episodePos < series.size()) {
                                                new getTvSeriesTempLinkTask().execute(cmd, series.get(episodePos));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Player.STATE_IDLE: // enum value : 1
                        Log.d(TAG, "onPlayerStateChanged: State idle called " + currentSeekTime + " " + mExoPlayer.getDuration());
                        break;
                    // getVideoFormat returns null when no video track is selected; the catch then
                    // absorbs the exception and the resolution label keeps its old text. Otherwise
                    // the label reads width x height, for example 1920 x 1080.
                    case Player.STATE_READY: // enum value : 3
                        if (mExoPlayer != null) {
                            if (channelResolutionTv != null) {
                                try {
                                    Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                    Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                    videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                    channelResolutionTv.setText(videoResolutionIs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Fallback tries the other of progressive and HLS once per stream for the same
                // URL. The retry rebuilds the player, and any further failure only shows a toast.
                Log.d(TAG, "onPlayerError: called " + VIDEO_EXTRACTOR);
                // A DASH stream matches neither case and goes straight to the toast. The fallback
                // methods do not reset retryCount, so a failure of the fallback stream also ends
                // at the toast.
                if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                    retryCount++;
                    playHlsStream(movieStreamUrl);
                } else if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                    retryCount++;
                    playMpegStream(movieStreamUrl);
                } else {
                    Toast.makeText(ExoMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mExoPlayer.addVideoListener(new VideoListener() {
            // Runs on the first frame of each new player: the resume dialog is considered only
            // once per activity, while tracks are re-scanned for every player, so the dialogs see
            // the current stream's tracks.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                if (executeOnlyOncePlease) {
                    updatechannelName = channelName;
                    if (playerDB.checkExist().contains(updatechannelName)) {
                        long channelTime = Long.parseLong(playerDB.getChannelTime(updatechannelName));
                        Log.d("PlayerDebug", "channelTime: " + channelTime + " " + mExoPlayer.getDuration());
                        // The stored time is offered only when it fits inside the stream; for
                        // example a stored 1,800,000 with a 5,400,000 ms duration opens the dialog
                        // paused.
                        if (channelTime <= mExoPlayer.getDuration()) {
                            showControls();
                            // Pause until the user chooses resume or restart
                            mExoPlayer.setPlayWhenReady(false);
                            playPauseIv.setImageResource(R.drawable.startplay);
                            Dialog dialogIntro;
                            LayoutInflater li = getLayoutInflater();
                            //Inflating the Layout
                            @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.app_player_dialog, null);
                            Button resumeButton, startButton;
                            //1. creating the dialog without title
                            dialogIntro = new Dialog(ExoMoviesPlayerActivity.this);
                            dialogIntro.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            //2. setting the dialog's view
                            dialogIntro.setContentView(dialogView);
                            //3. setting the transparent color to the dialog's background
                            try {
                                dialogIntro.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            resumeButton = dialogView.findViewById(R.id.dialog_resume);
                            startButton = dialogView.findViewById(R.id.dialog_start);
                            // Cancelling the dialog with back leaves playback paused until
                            // play/pause is pressed.
                            dialogIntro.setCancelable(true);

                            resumeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        mExoPlayer.setPlayWhenReady(true);
                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        // Resume plays and seeks to the stored time; start deletes
                                        // the stored entry and keeps the current position.
                                        mExoPlayer.seekTo(channelTime);
                                        if (dialogIntro.isShowing())
                                            dialogIntro.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            startButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        playerDB.removeChannel(updatechannelName);
                                        mExoPlayer.setPlayWhenReady(true);
                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        if (dialogIntro.isShowing())
                                            dialogIntro.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialogIntro.show();
                        }
                    }
                    executeOnlyOncePlease = false;
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
    }

    /**
     * Every format of every group on every renderer becomes one entry, so a group with three
     * formats adds three entries that share its group index. Text formats of type
     * application/cea-608 are skipped, and video entries are labelled with their bitrate. The
     * lists are replaced rather than cleared, so an adapter already showing the old list keeps it.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        // Example: an audio renderer at index 1 with two single-format groups yields entries for
        // groups 0 and 1, both carrying renderer 1 and their language, and audioRenderIndex
        // becomes 1.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup trackGroup = trackGroups.get(j);
                for (int k = 0; k < trackGroup.length; k++) {
                    Format trackFormat = trackGroup.getFormat(k);
                    int rendererType = mExoPlayer.getRendererType(i);
                    switch (rendererType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroups, i,
                                    trackFormat.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!trackFormat.sampleMimeType.equals("application/cea-608")) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroups, i,
                                        trackFormat.language));
                            }
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroups, i,
                                    String.valueOf(trackFormat.bitrate)));
                            break;
                    }
                }
            }
        }
        // The disable entry goes first only when at least one subtitle exists, which is why
        // position 0 means "off" in the subtitle dialog.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));
        }
        mTracksReady = true;
    }

    /**
     * Resets the fallback allowance, rebuilds the player and starts the stream at once; each call
     * creates a new OkHttp client, and DefaultDataSourceFactory routes http(s) URLs through it and
     * handles local schemes itself.
     */
    public final void playStream(final String playUrl) {
        retryCount = 0;
        releasePlayer();
        if (mExoPlayer == null)
            initExoPlayer();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter, new OkHttpDataSourceFactory(client, Util.getUserAgent(this,
                "com.google.android.exoplayer2.core")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(9);
        MediaSource videoSource;
        Uri mp4VideoUri = Uri.parse(playUrl);
        String lastPathSegmentIs = mp4VideoUri.getLastPathSegment();
        // The last path segment is searched for a substring in exactly these casings: "video.m3u8"
        // is HLS, "manifest.mpd" is DASH, and "movie.mp4" or "playlist.M3u8" fall through to
        // progressive.
        if (lastPathSegmentIs.contains("m3u8") || lastPathSegmentIs.contains("m3u") || lastPathSegmentIs.contains("M3U8") || lastPathSegmentIs.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(playUrl));
        } else if (lastPathSegmentIs.contains("mpd") || lastPathSegmentIs.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            videoSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(playUrl));
        } else {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(playUrl));
        }

        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Forces a progressive source for a URL and leaves retryCount as it is, so onPlayerError does
     * not fall back again from here.
     */
    public final void playMpegStream(final String mpegUrl) {
        releasePlayer();
        if (mExoPlayer == null)
            initExoPlayer();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter, new OkHttpDataSourceFactory(client, Util.getUserAgent(this,
                "com.google.android.exoplayer2.core")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(9);
        MediaSource videoSource;
        VIDEO_EXTRACTOR = VIDEO_MPEG;
        videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(mpegUrl));
        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Forces an HLS source for a URL and, like the progressive variant, leaves retryCount
     * untouched.
     */
    public final void playHlsStream(final String hlsUrl) {
        releasePlayer();
        if (mExoPlayer == null)
            initExoPlayer();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter, new OkHttpDataSourceFactory(client, Util.getUserAgent(this,
                "com.google.android.exoplayer2.core")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(9);
        MediaSource videoSource;
        VIDEO_EXTRACTOR = VIDEO_HLS;
        DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
        videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(hlsUrl));

        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stops and releases, then nulls the field; a second call finds null and does nothing, and the
     * play methods rely on the null to build a new player.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return the lists themselves, not copies, and may return null before the first
     * frame has been analysed.
     */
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
     * Runs on the UI thread; a non-zero last protocol error or an empty URL skips playback.
     * channelName is reset to the plain title, so resume entries for these episodes use that name
     * as their key.
     */
    public void asyncTune(final String streamUrl) {
        if (StalkerProtocol.getLastError() != 0)
            return;

        if (streamUrl != null && !streamUrl.isEmpty()) {
            channelName = orgVodNameIs;
            movieStreamUrl = streamUrl;
            playStream(streamUrl);
        }
    }

    /**
     * Runs on a plain thread started by TVSerialDownloader, requests a temporary stream URL for an
     * episode id and hands it to asyncTune on the UI thread unless canceled is set.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String episodeId, seriesNumber, streamUrl;
        boolean canceled;

        public AsyncTuneRunnable(Context ctx, String episodeId, String seriesNumber) {
            context = ctx;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            int forbiddenRetries = 0;
            boolean retry = false;

            do {
                // Re-authenticate on a retry or when no token is present
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);

                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (status == 2
                            && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    }
                    if (status != 0)
                        break;
                }
                // The episode id is placed into a path, so id "123" yields /media/file_123.mpg,
                // and the series number is passed as the command.
                String tempUrl = "/media/file_" + episodeId + ".mpg";
                String cmdIs = seriesNumber;
                Log.d(TAG, "run: " + tempUrl + " " + cmdIs);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), tempUrl, cmdIs, "");
                retry = false;
                // A 403 allows one retry with a fresh login: the first gives a count of 1 and
                // retries, the second gives 2 and stops. Failing to log in on the first pass
                // leaves streamUrl empty, which asyncTune ignores.
                if (StalkerProtocol.getLastError() == 403) {
                    ++forbiddenRetries;
                    if (forbiddenRetries < 2)
                        retry = true;
                }
            } while (retry && !canceled);

            if (canceled)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Takes the series command and an episode string; the URL is fetched in the background and
     * played on the UI thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        public getTvSeriesTempLinkTask() {
        }

        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... aUrl) {
            seriesEpNo = "";
            try {
                String streamUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), aUrl[0], aUrl[1], "");
                // movieStreamUrl is written from the background thread; if the call throws, it
                // keeps the previous URL and onPostExecute plays that one again.
                movieStreamUrl = streamUrl;
                seriesEpNo = aUrl[1];

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The resume key becomes title, season text and episode text joined without
                // separators, for example "Title" + "2" + "5" gives "Title25";
                // executeOnlyOncePlease is already false by then, so no resume dialog appears for
                // these episodes.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * New list adapter
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;

        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(myContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A recycled row already carries its holder in the tag, so only new rows are inflated
            // and searched for their text view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);

                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Runs from onPause and reports the stop to the server through setTvStopLog, with no arguments
     * passed to execute.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {

        public setVodLogStopTask() {

        }

        @Override
        protected String doInBackground(Integer... volumeID) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Called with the vId as a string first and the stream URL second, and passes both to
     * setVodPlayLog.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        public setVodLogPlayTask() {

        }

        @Override
        protected String doInBackground(String... aUrl) {

            try {

                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), aUrl[0], aUrl[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Looks up the playable file id for a server episode by category, channel, season and episode,
     * then starts AsyncTuneRunnable on a new thread, so playback starts through asyncTune on the
     * UI thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        String catId, Id = "", seasonId, episodeId, epNoIs;
        int chId;
        boolean canceled;

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId, String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;

        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        protected String doInBackground(String... f_url) {
            int forbiddenRetries = 0;
            boolean retry = false;

            do {
                // Re-authenticate on a retry or when no token is present
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);

                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (status == 2
                            && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    }
                    if (status != 0)
                        break;
                }
                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = "";
                // The fourth argument is always 1 here, and Id is cleared first so a failed call
                // cannot leave an earlier id behind.
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);

                retry = false;
                if (StalkerProtocol.getLastError() == 403) {
                    ++forbiddenRetries;
                    if (forbiddenRetries < 2)
                        retry = true;
                }
            } while (retry && !canceled);

            if (canceled)
                return null;
            // Only a non-empty id starts the tune thread, with the episode's series number as the
            // command for the temporary URL.
            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                AsyncTuneRunnable asyncTune = new AsyncTuneRunnable(ExoMoviesPlayerActivity.this, Id, epNoIs);
                new Thread(asyncTune).start();
            }
            return null;
        }
    }

}
