/*
 * Plays one movie, live item or series episode full-screen with ExoPlayer, driven by
 * remote-control keys and touch. onCreate reads the launch extras, builds the player through
 * playStream, which picks HLS, DASH or progressive from the URL's last path segment, and starts
 * repeating main-thread tasks such as the clock refresh, a 500 ms progress ticker and a 5 s
 * auto-hide of the controls. Left/right keys build up a seek offset that channelInfoTimer applies
 * once the keys stop for a second. Playback positions are stored in playerDB under channelName
 * when back is pressed, and the first rendered frame offers to resume from them. Next episodes are
 * resolved off the main thread through StalkerProtocol calls, and playStream is then called again
 * on the UI thread.
 */
package com.zenvinix.devs;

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
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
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

/**
 * Holds the player state in instance fields shared by the UI thread, the Handler callbacks and the
 * AsyncTask and Thread helpers below. playerDB, the display sizes and the VIDEO_* strings are
 * static, so they are shared by every instance of this activity and outlive any one of them.
 */
public class ExoMoviesMobilePlayerActivity extends Activity {
    private static final String TAG = "ExoMoviesMobilePlayerA";
    /**
     * Main-thread handler that carries mUpdateTimeTask and mHideControls. Keeping both on one
     * handler lets stopHandler and onResume cancel pending copies with removeCallbacks. The
     * one-shot delays elsewhere use fresh Handler objects, and removeCallbacks on this handler
     * cannot cancel those.
     */
    private Handler mHandler = new Handler();
    private ImageView btnPause;

    /**
     * Index of the current episode. It points into series on the grid path and into vodFileList on
     * the vivaVod path, and starts at the epPos extra or 0.
     */
    int episodePos = 0;
    List<String> series = new ArrayList<>();

    LinearLayout vodLaytout;
    ImageView vodPoster;
    TextView vodNameTv;

    ImageView playPauseIv, livePoster;
    RelativeLayout playerUpperLayout;
    private LinearLayout playerControlsLayout;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private TextView songTitleLabel;
    /**
     * Seek offsets in seconds, built up by the seek keys. forwardTime grows by 10 per press and
     * backwardTime shrinks by 10 per press, so backwardTime is zero or negative. channelInfoTimer
     * multiplies the active one by 1000 to get milliseconds, seeks, and then zeroes both.
     */
    int backwardTime, forwardTime;
    /**
     * isForward and isBackward tell channelInfoTimer which offset to apply. Each direction key
     * sets its own flag and clears the other.
     */
    boolean isForward, isBackward, changeDualAudio;
    LinearLayout For_Back_Layout;
    TextView forwardTimeTV, channelResolutionTv;
    boolean tabletSize;
    private DefaultTrackSelector mTrackSelector;
    private int videoRenderIndex, audioRenderIndex, subtitleRenderIndex;
    private SimpleExoPlayer mExoPlayer;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    AvAdapter subAdapter, audioAdapter;
    private SubtitleView subtitles;
    /**
     * gridFocusOrNot is true while the episode grid holds focus, and in series mode it makes the
     * seek keys return early. executeOnlyOncePlease limits the resume prompt to the first rendered
     * frame of this activity. destroying stops the clock and progress tasks from posting
     * themselves again.
     */
    boolean gridFocusOrNot, executeOnlyOncePlease, destroying;
    boolean paused;
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    private String currentFormatId;
    GridView seriesEpGridView;
    String movieStreamUrl, channelName;
    /**
     * Screen size in pixels, snapped to 720/1080 and 1280/1920 when close. These are static, so
     * the activity created last sets them for all instances.
     */
    static int displayHeight;
    static int displayWidth;
    Dialog dialogIntro;
    MediaController mc;
    static String PLAYER_PREF_NAME = "playerintro", PLAYER_PREF_KEY = "playerinfois";
    static PlayerDB playerDB;
    private IndicatorSeekBar progressBar;

    String orgVodNameIs, seasonNameNumberIs;
    String vodOrTvSeries, cmd = "";

    String updatechannelName;
    AlertDialog downDialog;
    /**
     * Labels for the source type. VIDEO_EXTRACTOR is static and is set by each play* method, so
     * onPlayerError knows which container was tried last.
     */
    public static String VIDEO_MPEG = "mpegvideo", VIDEO_DASH = "dashvideo", VIDEO_HLS = "hlsvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    /**
     * Counts fallback attempts after a playback error. playStream resets it to 0, so each new URL
     * gets at most one retry with the other container type.
     */
    private int retryCount = 0, recordedSeekTime = 0;
    int seekTimeIs, seasonNumberIs;
    /**
     * The SystemClock.uptimeMillis() value of the latest seek-key press. channelInfoTimer waits
     * until more than 1000 ms have passed since it.
     */
    long lastShowing;
    /**
     * The last non-zero playback position in ms, recorded by mUpdateTimeTask. onResume seeks the
     * rebuilt player to this position.
     */
    private long currentSeekTime = 0;
    private boolean checkIfStart = false, checkChannelPlays = false, isFrameError = false;
    int channelIdIs;
    /**
     * catIdIs and channelIdIs come from the vivaCatId and vivaChId extras and are passed to
     * TVSerialDownloader; a null catIdIs stops next or previous episode loading. videoResolutionIs
     * holds the last "width x height" text shown.
     */
    String catIdIs, videoResolutionIs;
    int vId = 0;

    /**
     * Refreshes the date/time label every 20 s. The text is hour and minute, a bar, then weekday,
     * day, month name and year, formatted in the default locale. The task posts itself again on a
     * new Handler until destroying is set; onCreate formats the first value itself and schedules
     * the first run.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat colonFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String formattedDate = df.format(c.getTime());
                if (vodDateTv != null) {
                    vodDateTv.setText(formattedDate + " | " + colonFormat.format(c.getTime()));
                }
                // Checking destroying before posting again is what ends this loop; without the
                // check the task would keep posting itself after the activity is gone.
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    };
    TextView vodDateTv;
    String currentDurationTime = "", totalDurationTime = "";
    /**
     * Progress ticker that runs every 500 ms on mHandler. While For_Back_Layout is visible it
     * skips the update, so the seek preview drawn by onKeyDown is not overwritten, but it still
     * posts itself again. An exception in the outer block, such as a null player after
     * releasePlayer, jumps past the re-post and ends the loop until updateProgressBar posts it
     * again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    long totalDuration = mExoPlayer.getDuration();
                    long currentDuration = mExoPlayer.getCurrentPosition();

                    // A negative duration means the player does not yet know the length. It is
                    // shown as 0, so the timer text and the percentage do not use a negative
                    // value.
                    if (mExoPlayer.getDuration() < 0)
                        totalDuration = 0;

                    // Displaying Total Duration time
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);

                    songTotalDurationLabel.setText("" + totalDurationTime);
                    // The position can exceed the clamped total. For example, 12000 ms into a
                    // stream whose duration read negative and was set to 0, the label shows the
                    // total instead of a time past the end.
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    } else {
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    }

                    try {
                        // Zero is skipped, so a freshly prepared player does not overwrite the
                        // remembered position that onResume restores.
                        if (mExoPlayer.getCurrentPosition() != 0) {
                            currentSeekTime = mExoPlayer.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                }

                if (!destroying)
                    mHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    int execute5Times = 0;
    /**
     * Hides the seek bar's indicator bubble several times shortly after start. execute5Times is
     * reset to 0 in onCreate and the first post comes at 100 ms. The task posts itself again while
     * the counter is below 5, so it runs six times in all, at about 100, 150, 200, 250, 300 and
     * 350 ms.
     */
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    private Utilities utils;
    boolean dismissChannelInfoLayout = false;
    /**
     * Applies the built-up seek once the left/right presses stop. The task polls every 100 ms.
     * When more than 1000 ms have passed since lastShowing, it converts the offset to milliseconds
     * and seeks, with forward jumps clamped to the duration. It then clears the offsets and flags,
     * hides the preview and shows the controls with a fresh auto-hide. Setting
     * dismissChannelInfoLayout ends the polling until a key press clears it and posts the task
     * again.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastShowing) > 1000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (mExoPlayer != null) {
                                long currentPos = mExoPlayer.getCurrentPosition();
                                // Example: at 60000 ms with forwardTime 30 (three presses) the
                                // target is 90000 ms. If the duration is 80000 ms, the else branch
                                // seeks to 80000 instead.
                                if ((currentPos + (forwardTime * 1000)) <= mExoPlayer.getDuration()) {
                                    forwardTime *= 1000;
                                    mExoPlayer.seekTo(currentPos + forwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }

                        if (isBackward) {
                            if (mExoPlayer != null) {
                                long currentPos = mExoPlayer.getCurrentPosition();
                                // backwardTime is zero or negative here, so the same sum moves
                                // backwards. With currentPos 95000 and backwardTime -20, the
                                // player seeks to 75000.
                                if ((currentPos + (backwardTime * 1000)) <= mExoPlayer.getDuration()) {
                                    backwardTime *= 1000;
                                    mExoPlayer.seekTo(currentPos + backwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }

                        // Both offsets and flags must be reset here. The next series of presses
                        // then starts counting from zero, and a stale flag cannot repeat this seek
                        // on a later run.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        startHandler();
                    }

                } else if (!dismissChannelInfoLayout) {
                    // While presses keep arriving, lastShowing is refreshed and the task keeps
                    // polling through this branch. Once the seek has been applied,
                    // dismissChannelInfoLayout stops the polling.
                    new Handler().postDelayed(channelInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    int selectedTrackIs;

    /**
     * Sets up the window, views and shared flags, reads the launch extras, starts playback with
     * playStream, and then starts the progress ticker and the auto-hide timer. The launching
     * intent is expected to carry an extras bundle, because several reads call getExtras() without
     * a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_movies_mobile_player);
        // Keeps the screen on during playback and hides the status bar. The action bar is hidden
        // both directly and through HomeActivity.hideActionBar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideActionBar(this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        // The episode order for next/previous comes from the PrefTvShowOrder preferences. Any
        // stored value other than "Ascendingorder" makes the order descending, which reverses the
        // direction of the episodePos steps in onKeyDown and at STATE_ENDED.
        isAscendingOrder = true;
        SharedPreferences preferences = getSharedPreferences("PrefTvShowOrder", 0);
        String oderName = preferences.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (oderName.equals("Ascendingorder")) {
            isAscendingOrder = true;
        } else {
            isAscendingOrder = false;
        }

        playPauseIv = (ImageView) findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);

        btnPause = (ImageView) findViewById(R.id.btnply);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);

        vodLaytout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        // Resets the per-session state. Constants.selectedSubtitleTrackIs and selectedAudioTrackIs
        // are static, so a previous session's choice would otherwise remain.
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
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        // getting attached DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Snaps near-standard heights: anything from 1001 to 1399 becomes 1080, and 651 to 799
        // becomes 720. For example, a reported 1200 is stored as 1080. Heights outside both ranges
        // are kept as reported.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Width is snapped the same way: 1851 to 1999 becomes 1920, and 1201 to 1349 becomes 1280.
        // A reported 1280 falls in the second range and stays 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        subtitles = (SubtitleView) findViewById(R.id.subtitle);
        // Subtitles start hidden and are shown only after a non-zero entry is picked in
        // showSubtitleDialog. The caption style draws white text with no background, window or
        // edge effect, in the default typeface.
        subtitles.setVisibility(View.GONE);
        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE,
                0x00000000,
                0x00000000,
                CaptionStyleCompat.EDGE_TYPE_NONE,
                Color.WHITE,
                null));

        // Logs the 16:9 height for the width; for example, 1920 * 9 / 16 = 1080.
        Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);

        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat colonFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedDate = df.format(c.getTime());
            vodDateTv.setText(formattedDate + " | " + colonFormat.format(c.getTime()));
            // The first refresh is done inline, so the label is filled at once; setDateTime then
            // takes over every 20 s.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // playerDB is static and created once per process, so every instance of this player shares
        // the same resume-position store.
        if (playerDB == null) {
            playerDB = new PlayerDB(this);
        }


        seriesEpGridView = (GridView) findViewById(R.id.series_episodes_gridview);
        try {
            // Each extra here is optional, and a missing key keeps the field default (episodePos
            // 0, cmd empty). The whole block is in one try, so if an earlier read throws, the
            // later extras in it are skipped.
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = getIntent().getExtras().getInt("vivaChId");
            }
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
                // The series extra fills the episode grid. Tapping an entry sets episodePos and
                // fetches that episode's temporary link with cmd, but only when cmd is non-empty.
                series = getIntent().getExtras().getStringArrayList("series");
                int size = series.size();
                MyStalkerAdapter adapter = new MyStalkerAdapter(this, R.layout.series_player_listitems, series);
                seriesEpGridView.setAdapter(adapter);

                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(i));
                            if (!(cmd == null) && !cmd.isEmpty()) {
                                episodePos = i;
                                new getTvSeriesTempLinkTask().execute(cmd, series.get(i));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // While the grid holds focus, the seek bar thumb is hidden. gridFocusOrNot
                        // then makes the left, right and seek keys return early in series mode
                        // instead of starting a seek preview.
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

        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);

        // url is the stream to play, and vId (default 0) is sent with it to the play log. name
        // becomes channelName, the key for saved resume positions; if name is absent the key is
        // empty.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }
        // orgName is kept in orgVodNameIs because asyncTune and getTvSeriesTempLinkTask build the
        // channelName of later episodes from it.
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
        }

        // vodOrSeries defaults to "vod". The value "series" enables the grid-focus guard on the
        // seek keys and the cmd/series auto-advance at STATE_ENDED.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            String catType = getIntent().getStringExtra("vodOrSeries");
            vodOrTvSeries = catType;
        } else {
            vodOrTvSeries = "vod";
        }


        Log.d(TAG, "onCreate: " + episodePos);
        try {
            // Live items (isTv present) show a full poster and hide the movie info block.
            // Otherwise the logo is loaded into a 150x200 poster, or the placeholder is shown when
            // there is no logo extra. Picasso loads asynchronously and shows its placeholder until
            // the image arrives.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String imageIds = getIntent().getExtras().getString("logo");
                Picasso.with(this)
                        .load(imageIds)
                        .placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String imageIds = getIntent().getExtras().getString("logo");
                    Picasso.with(this)
                            .load(imageIds)
                            .resize(150, 200)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodPoster);
                } else {
                    Picasso.with(this)
                            .load(R.drawable.placeholderblue1)
                            .fit()
                            .into(vodPoster);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // execute5Times must be reset before checkPlease is posted, because the counter decides
        // how many times that task posts itself again.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        // Hides the splash image one second after creation; the back key also hides it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ImageView splash = (ImageView) findViewById(R.id.sample100_img);
                splash.setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();

        // playStream has to run before updateProgressBar and before the seek listener is set,
        // because both use mExoPlayer once they fire.
        playStream(movieStreamUrl);

        progressBar.setProgress(0);   // Main Progress
        progressBar.setMax(100); // Maximum Progress

        // Updating progress bar
        updateProgressBar();
        startHandler();

        // Only changes made by the user seek, so the ticker's own setProgress calls do not trigger
        // seeks.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long totalDuration = mExoPlayer.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // Utilities.progressToTimer turns the bar value plus one into milliseconds.
                    // The labels are then refreshed at once instead of waiting for the next 500 ms
                    // tick.
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    // forward or backward to certain seconds
                    mExoPlayer.seekTo(currentPosition);

                    // Displaying Total Duration time
                    totalDuration = mExoPlayer.getDuration();
                    long currentDuration = mExoPlayer.getCurrentPosition();

                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                    } else {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new
                                                                                 View.OnSystemUiVisibilityChangeListener() {
                                                                                     @Override
                                                                                     public void onSystemUiVisibilityChange(int visibility) {
                                                                                         // If either the fullscreen flag or the
                                                                                         // hide-navigation flag is cleared, hideActionBar is
                                                                                         // called; that method acts only when tabletSize is
                                                                                         // true.
                                                                                         if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                                                                                                 (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                                                                             hideActionBar();
                                                                                         }
                                                                                     }
                                                                                 });

        // The bar is made non-focusable, so D-pad navigation does not land on it.
        progressBar.setFocusable(false);

        try {
            // Reports the start of playback with vId and the URL on a background thread; failures
            // are only logged.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Schedules the first tick, and each tick posts itself again. Calling this while a chain
        // is already running starts a second chain, which is why onResume removes pending
        // callbacks before calling it.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }

    /**
     * Any touch-down shows the controls and schedules the 5 s auto-hide; the event is then passed
     * on to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    showControls();
                    startHandler();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onTouchEvent(event);

    }

    /**
     * Lists the subtitle tracks found by analyzeTracks in a transparent dialog with no title,
     * built anew on each call. Before the first rendered frame the track list is still null, and
     * the click guard ignores taps.
     */
    public void showSubtitleDialog() {
        try {
            final Dialog seriesEpDialog;
            seriesEpDialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);

            ListView seriesEpListview = (ListView) mView.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(mView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subAdapter = new AvAdapter(ExoMoviesMobilePlayerActivity.this, getTrackSelector(), getSubtitleTracks());

            seriesEpListview.setAdapter(subAdapter);

            seriesEpListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Entry 0 is the "disable" item that analyzeTracks inserts with null
                        // groups, so it takes the first branch; any other entry sets an override
                        // for its group. Example: with English and French subtitles the list is
                        // [disable, en, fr], and tapping position 2 selects the French group.
                        if (getSubtitleTracks() != null && !getSubtitleTracks().isEmpty()) {
                            Constants.selectedSubtitleTrackIs = position;
                            ExoTrackClass save = getSubtitleTracks().get(position);
                            TrackGroup trackGroups_temp = save.getTrackGroups() == null ?
                                    null :
                                    save.getTrackGroups().get(save.getTrackGroupIndex());
                            if (trackGroups_temp == null) {
                                trackClicked(-1, null,
                                        -1
                                );
                                setCurrentTrackId("-1");
                                Log.d(TAG, "onItemClick: if called...");
                            } else {
                                Log.d(TAG, "onItemClick: else called..." + save.getTrackGroupIndex() + " " + save.getTrackGroups() + " " + save.getRendererIndex());
                                trackClicked(save.getTrackGroupIndex(), save.getTrackGroups(), save.getRendererIndex());
                                setCurrentTrackId(trackGroups_temp.getFormat(
                                        0).id);
                            }

                            // The tapped entry stores its position as selectedItemIs and every
                            // other entry gets -1. The adapter is then refreshed so the list
                            // redraws its selection state.
                            save.setSelectedItemIs(position);

                            for (int i = 0; i < getSubtitleTracks().size(); i++) {
                                ExoTrackClass previousSave = getSubtitleTracks().get(i);
                                if (i != position) {
                                    previousSave.setSelectedItemIs(-1);
                                }
                            }

                            // The SubtitleView is hidden for the disable entry and shown for any
                            // real track.
                            if (position == 0) {
                                subtitles.setVisibility(View.GONE);
                            } else {
                                subtitles.setVisibility(View.VISIBLE);
                            }

                            if (subAdapter != null)
                                subAdapter.notifyDataSetChanged();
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
     * Same dialog flow as showSubtitleDialog, but for audio. analyzeTracks adds no disable entry
     * to the audio list, so every entry it creates carries a track group and goes through the
     * override branch. The chosen position is also stored in Constants.selectedAudioTrackIs.
     */
    public void showAudioTrackDialog() {
        try {
            final Dialog seriesEpDialog;
            seriesEpDialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);

            ListView seriesEpListview = (ListView) mView.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(mView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioAdapter = new AvAdapter(ExoMoviesMobilePlayerActivity.this, getTrackSelector(), getAudioTracks());
            seriesEpListview.setAdapter(audioAdapter);

            seriesEpListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (getAudioTracks() != null && !getAudioTracks().isEmpty()) {

                            Constants.selectedAudioTrackIs = position;
                            ExoTrackClass save = getAudioTracks().get(position);
                            TrackGroup trackGroups_temp = save.getTrackGroups() == null ?
                                    null :
                                    save.getTrackGroups().get(save.getTrackGroupIndex());
                            if (trackGroups_temp == null) {
                                trackClicked(-1, null,
                                        -1
                                );
                                setCurrentTrackId("-1");
                            } else {
                                trackClicked(save.getTrackGroupIndex(), save.getTrackGroups(), save.getRendererIndex());
                                setCurrentTrackId(trackGroups_temp.getFormat(
                                        0).id);
                            }

                            save.setSelectedItemIs(position);

                            for (int i = 0; i < getAudioTracks().size(); i++) {
                                ExoTrackClass previousSave = getAudioTracks().get(i);
                                if (i != position) {
                                    previousSave.setSelectedItemIs(-1);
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
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the format id of the last chosen track, or "-1" for the disable entry.
     */
    public void setCurrentTrackId(String currentTrackId) {
        currentFormatId = currentTrackId;
    }

    /**
     * Changes track selection through the selector's parameters. Callers pass a track group index
     * in rendererIndex and a renderer index in rendererItemIndex. A value of -1 in the first
     * argument takes the disable branch; otherwise a SelectionOverride picks track 0 of that
     * group. The selector is replaced in initExoPlayer, so these settings last only until the next
     * player is built.
     */
    private void trackClicked(
            int rendererIndex,
            TrackGroupArray trackGroups,
            int rendererItemIndex) {
        if (rendererIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(rendererItemIndex, true));
        } else {
            // Example: choosing the second group of renderer 1 passes 1 as the group and 1 as the
            // renderer. That gives an override of group 1, track 0, applied to renderer 1 for its
            // current TrackGroupArray.
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(
                    rendererIndex, /*groupIndex*/
                    0             /*tracks*/
            );
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(rendererItemIndex, trackGroups, selectionOverride));
        }
    }


    /**
     * Shows the menu with audio, subtitle and exit buttons. The audio and subtitle buttons open
     * their dialogs on top while this menu stays open; exit closes only the menu, not the
     * activity.
     */
    public void playerMenuDialog() {
        try {
            final Dialog seriesEpDialog;
            seriesEpDialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.player_menu, null);

            Button audioTrackBt = (Button) mView.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = (Button) mView.findViewById(R.id.subtitle_track_bt);
            Button exitBt = (Button) mView.findViewById(R.id.exit_bt);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(mView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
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
     * Maps remote keys to player actions. Unless a branch returns early, the key is also passed to
     * super.onKeyDown at the end, so back still goes on to its normal handling after the resume
     * position is saved.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press while the controls are visible only hides them and the splash, and the
            // key is consumed. A later back press saves the position and goes on to the default
            // handling.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView splash = (ImageView) findViewById(R.id.sample100_img);
                splash.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    // destroying is set first, so the clock and progress tasks stop posting
                    // themselves as the activity goes away.
                    destroying = true;
                    String channelNamePlayer = channelName;
                    long channelTime = mExoPlayer.getCurrentPosition();
                    Log.d(TAG, "back: " + channelNamePlayer + " " + channelTime + " " + mExoPlayer.getDuration());
                    // Resume bookkeeping keyed by channelName, done only when the duration is
                    // known. Within the last 60 s of the item the entry is removed; otherwise it
                    // is updated or added only once past the first 60 s. Example: with a duration
                    // of 5400000 ms, a position of 5350000 ms is past 5340000, so the entry is
                    // dropped. A position of 45000 ms saves nothing, and 600000 ms stores
                    // "600000".
                    if ((mExoPlayer.getDuration()) >= 0) {
                        if (channelTime >= (mExoPlayer.getDuration() - 60000) && mExoPlayer.getDuration() != -1) {
                            if (playerDB.checkExist().contains(channelNamePlayer)) {
                                playerDB.removeChannel(channelNamePlayer);
                            }
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else if (playerDB.checkExist().contains(channelNamePlayer)) {
                            Log.d(TAG, "onKeyDown: update timing " + channelTime);
                            if (channelTime > 60000) {
                                playerDB.updateChannel(channelNamePlayer, String.valueOf(channelTime));
                            }
                        } else {
                            Log.d(TAG, "onKeyDown: add timing " + channelTime);
                            if (channelTime > 60000) {
                                playerDB.addChannel(channelNamePlayer, String.valueOf(channelTime));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                playerMenuDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Up and down only reveal the controls and restart the auto-hide; the key is not
            // consumed.
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { //center button
            // Center toggles play/pause, and onKeyUp consumes the matching key release.
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // In series mode, with the episode grid focused, this key is consumed without starting
            // a seek preview.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            // Left starts or extends a backward seek preview by 10 s per press, and clears the
            // forward offset so a change of direction starts fresh. The first press shows the
            // preview and starts channelInfoTimer; later presses within a second only refresh
            // lastShowing and the preview. Example: at 95000 ms, two presses give backwardTime -20
            // and a preview at 75000 ms. At 15000 ms, the same two presses show 0:00 and progress
            // 0.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Both halves compute the same preview. The else half also arms channelInfoTimer and
            // shows the preview layout, which only the first press of a series needs.
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;
                long backwardTimeIs = backwardTime * 1000;
                // A target at or below zero is previewed as 0:00 with progress 0. channelInfoTimer
                // still makes the real seek from the raw offset.
                if ((mExoPlayer.getCurrentPosition() + backwardTimeIs) > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + backwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                } else {
                    forwardTimeTV.setText("0:00" + " / "
                            + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long backwardTimeIs = backwardTime * 1000;

                if ((mExoPlayer.getCurrentPosition() + backwardTimeIs) > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + backwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                } else {
                    forwardTimeTV.setText("0:00" + " / "
                            + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Same grid-focus guard as on the left key.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            // Right mirrors left with a positive offset: each press adds 10 s, and a target beyond
            // the duration previews the duration with progress 100. Example: at 60000 ms of an
            // 80000 ms item, two presses target 80000 ms, which is in range. A third press targets
            // 90000 ms, and the preview stays at 80000 ms.
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = forwardTime + 10;
                long forwardTimeIs = forwardTime * 1000;
                if ((mExoPlayer.getCurrentPosition() + forwardTimeIs) <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + forwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            } else {

                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);

                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long forwardTimeIs = forwardTime * 1000;
                if ((mExoPlayer.getCurrentPosition() + forwardTimeIs) <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + forwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }

            }

        } else if (keyCode == Constants.fastForward) {
            // The fast-forward key code from Constants behaves like the right key, including the
            // grid guard and the 10 s steps.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = forwardTime + 10;
                long forwardTimeIs = forwardTime * 1000;
                if ((mExoPlayer.getCurrentPosition() + forwardTimeIs) <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + forwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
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
                forwardTime = forwardTime + 10;
                long forwardTimeIs = forwardTime * 1000;
                if ((mExoPlayer.getCurrentPosition() + forwardTimeIs) <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + forwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + forwardTimeIs)));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())
                            + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastRewind) {

            // The rewind key code from Constants behaves like the left key, including the grid
            // guard and the 0:00 floor on the preview.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;
                long backwardTimeIs = backwardTime * 1000;
                if ((mExoPlayer.getCurrentPosition() + backwardTimeIs) > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + backwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                } else {
                    forwardTimeTV.setText("0:00" + " / "
                            + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long backwardTimeIs = backwardTime * 1000;

                if ((mExoPlayer.getCurrentPosition() + backwardTimeIs) > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs))
                            + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = utils.getProgressPercentage((mExoPlayer.getCurrentPosition() + backwardTimeIs), mExoPlayer.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getCurrentPosition() + backwardTimeIs)));
                } else {
                    forwardTimeTV.setText("0:00" + " / "
                            + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            }

        } else if (keyCode == Constants.playPause) {
            // The play/pause key code from Constants toggles playback the same way as center.
            playControl();

        } else if (keyCode == Constants.playStop) {
            // Stop releases the player and finishes the activity without saving a resume position.
            releasePlayer();
            finish();

        } else if (keyCode == Constants.playNext) {
            // Next episode on the vivaVod path. The step follows isAscendingOrder: +1 when
            // ascending, -1 when descending. The new index is bounds-checked against vodFileList,
            // and TVSerialDownloader then resolves and plays that episode from its season_id, id
            // and series_number. Nothing is loaded when catIdIs is null or ChannelManager has no
            // series file.
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFileList != null && !vodFileList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                if (episodePos < vodFileList.size()) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFileList != null && !vodFileList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playPrev) {
            // Previous episode, the mirror of the next-key branch: -1 when ascending and +1 when
            // descending, with the same bounds and null checks.
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFileList != null && !vodFileList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFileList != null && !vodFileList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                if (episodePos < vodFileList.size()) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playSubs) {
            // The subtitle, audio and info keys open the matching dialog or reveal the controls,
            // without consuming the key.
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
        // Leaving the screen releases the player outright and the stop log is sent. Returning
        // rebuilds the player at the last known position.
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            releasePlayer();
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds playback only if onPause released the player, so on the first resume after onCreate
     * nothing happens here. The ticker is restarted after any pending copy is removed, because its
     * chain stops once it meets the released player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mExoPlayer == null) {
                playStream(movieStreamUrl);
                mExoPlayer.seekTo(currentSeekTime);
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Swallows the release of the center key, whose press is handled in onKeyDown; other key
     * releases keep their default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { //center button
            Log.d(TAG, "center button is pressed");
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }



    /**
     * Sets destroying before releasing the player, so the tasks that post themselves stop at their
     * next run.
     */
    @Override
    protected void onDestroy() {
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * playControl does nothing once the player has been released.
     */
    public void playControl() {
        // Pausing shows the upper layout and the controls so the paused state is visible, and
        // resuming hides both. playPauseIv and btnPause are switched together so the two icons
        // match.
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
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
     * Reveals the controls only when they are GONE and gives the progress bar focus. Hiding is
     * left to mHideControls, the back key or playControl.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }


    /**
     * Queues a hide 5 s from now without removing earlier ones. onUserInteraction removes all
     * pending hides first, so the controls close about 5 s after the last key or touch.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5 * 1000);
    }


    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Hides only the controls layout; the upper layout shown on pause stays as it is.
     */
    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * The platform calls this for each key, touch or trackball event sent to the activity, so
     * every interaction postpones the auto-hide.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();//stop first and then start
        startHandler();
    }

    //    exoplayer
    SurfaceView surfaceView;

    /**
     * Creates a new player with its own adaptive track selector, kept in mTrackSelector for the
     * track dialogs, and attaches it to surfaceView and the SubtitleView. Extension renderers are
     * preferred over the platform ones when both are available. playStream and the fallback
     * methods call this after releasePlayer, so every source starts on a fresh player and
     * selector.
     */
    private void initExoPlayer() {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addTextOutput(subtitles);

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
                // Buffering does nothing and idle only logs. Ended handles resume cleanup and
                // auto-advance, and ready shows the resolution.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        Log.d(TAG, "onPlayerStateChanged: State end called...");
                        // A finished item needs no resume position, so its stored entry is
                        // removed.
                        if (playerDB.checkExist().contains(channelName)) {
                            playerDB.removeChannel(channelName);
                        }
                        try {
                            // For vivaVod launches, the next episode is chosen in list order, or
                            // in reverse when descending, and fetched through TVSerialDownloader.
                            // When there is no next index, no list or no series file, the activity
                            // finishes. Launches without vivaVod finish here as well.
                            if (getIntent().getExtras().containsKey("vivaVod")) {
                                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                                if (ChannelManager.getVivaSeriesFile() != null) {
                                    if (isAscendingOrder) {
                                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodFileList != null && !vodFileList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            episodePos = episodePos + 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            if (episodePos < vodFileList.size()) {
                                                if (catIdIs != null) {
                                                    new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                                }
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                ExoMoviesMobilePlayerActivity.this.finish();
                                            }
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            ExoMoviesMobilePlayerActivity.this.finish();
                                        }
                                    } else {
                                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodFileList != null && !vodFileList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            episodePos = episodePos - 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            if (episodePos >= 0) {
                                                if (catIdIs != null) {
                                                    new TVSerialDownloader(ExoMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number).execute();
                                                }
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                ExoMoviesMobilePlayerActivity.this.finish();
                                            }
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            ExoMoviesMobilePlayerActivity.this.finish();
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "onPlayerStateChanged: End Reached....");
                                    ExoMoviesMobilePlayerActivity.this.finish();
                                }
                            } else {
                                Log.d(TAG, "onPlayerStateChanged: Outer End Reached....");
                                ExoMoviesMobilePlayerActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This series auto-advance runs after the block above. When vodOrSeries is
                        // "series" and the series extra, cmd and the series list are all present,
                        // episodePos moves on by one, and the next entry's temporary link is
                        // fetched if that entry exists.
                        try {
                            if (vodOrTvSeries.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    boolean isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                }
                                if (getIntent().getExtras().containsKey("series") && (!cmd.isEmpty() && cmd != null || !series.isEmpty()) && cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                    episodePos = episodePos + 1;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                    if (episodePos < series.size()) {
                                        new getTvSeriesTempLinkTask().execute(cmd, series.get(episodePos));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Player.STATE_IDLE:

                        Log.d(TAG, "onPlayerStateChanged: State idle called " + currentSeekTime + " " + mExoPlayer.getDuration());
                        break;
                    case Player.STATE_READY:
                        // Shows the decoded size as "width x height", for example "1920 x 1080".
                        // An item without video has no video format, and the resulting exception
                        // is caught.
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
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // On any playback error the stream is retried once as the other container type: a
            // progressive source is retried as HLS and an HLS source as progressive. A stream
            // that fails both ways stops after that one retry with a toast. DASH streams get only
            // a toast.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called " + VIDEO_EXTRACTOR);
                // Retry the stream with the other source type
                if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                    retryCount++;
                    playHlsStream(movieStreamUrl);
                } else if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                    retryCount++;
                    playMpegStream(movieStreamUrl);
                } else {
                    Toast.makeText(ExoMoviesMobilePlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();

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

            // Runs for each new player, but executeOnlyOncePlease gates the resume prompt, so it
            // appears at most once per activity. If playerDB holds a time for channelName that
            // does not exceed the duration, playback is paused and a dialog offers to resume or
            // start over. The track lists are rebuilt on every call.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                if (executeOnlyOncePlease) {
                    updatechannelName = channelName;
                    if (playerDB.checkExist().contains(updatechannelName)) {

                        final long channelTime = Long.parseLong(playerDB.getChannelTime(updatechannelName));
                        Log.d("PlayerLog", "channelTime: " + channelTime + " " + mExoPlayer.getDuration());
                        // Example: a stored 600000 with a duration of 5400000 shows the dialog. A
                        // stored value above the duration, or a duration that is still negative,
                        // skips it.
                        if (channelTime <= (mExoPlayer.getDuration())) {
                            showControls();
                            mExoPlayer.setPlayWhenReady(false);
                            playPauseIv.setImageResource(R.drawable.startplay);
                            final Dialog playerDialogue;
                            playerDialogue = new Dialog(ExoMoviesMobilePlayerActivity.this);
                            View mView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                            playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            playerDialogue.setContentView(mView);

                            try {
                                playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button resumeButton = (Button) mView.findViewById(R.id.dialog_resume);
                            Button startButton = (Button) mView.findViewById(R.id.dialog_start);
                            // Cancelling the dialog leaves playback paused with the controls
                            // shown; only the two buttons restart it.
                            playerDialogue.setCancelable(true);

                            resumeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        mExoPlayer.setPlayWhenReady(true);
                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        // Resume restarts playback and seeks to the stored time.
                                        // The stored entry is kept, and the next back press
                                        // updates it again.
                                        mExoPlayer.seekTo(channelTime);

                                        if (playerDialogue != null)
                                            if (playerDialogue.isShowing()) {
                                                playerDialogue.dismiss();
                                            }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            startButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Start over deletes the stored entry before playback
                                        // restarts, so the prompt has nothing to offer for this
                                        // name afterwards.
                                        playerDB.removeChannel(updatechannelName);
                                        mExoPlayer.setPlayWhenReady(true);
                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();

                                        if (playerDialogue != null)
                                            if (playerDialogue.isShowing()) {
                                                playerDialogue.dismiss();
                                            }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            playerDialogue.show();
                        }
                    }
                    // Cleared even when no entry exists, so later first frames, such as the next
                    // episode or an onResume rebuild, do not prompt again in this activity.
                    executeOnlyOncePlease = false;
                }
                // The lists used by the track dialogs are refreshed from the selector's current
                // mapping at each first frame.
                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(trackInfo);
            }
        });
    }


    private boolean mTracksReady = false;


    /**
     * Flattens the selector's mapped tracks into three lists of ExoTrackClass with one entry per
     * format. Each entry holds the group index j, the renderer's TrackGroupArray, the renderer
     * index i and a label: bitrate for video, language for audio and text. A group with three
     * formats therefore yields three entries that share the same j. The last renderer seen of each
     * type is kept in the *RenderIndex fields.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        // The lists are replaced before the null check, so a null mapping leaves empty lists
        // instead of the previous item's tracks.
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (trackInfo == null)
            return;

        for (int i = 0; i < trackInfo.getRendererCount(); i++) {

            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);

            for (int j = 0; j < trackGroupArray.length; j++) {
                TrackGroup trackGroup = trackGroupArray.get(j);

                for (int k = 0; k < trackGroup.length; k++) {
                    Format format = trackGroup.getFormat(k);
                    // The type comes from the player's renderer at index i, so renderers of other
                    // types add no entries.
                    int trackType = mExoPlayer.getRendererType(i);
                    switch (trackType) {
                        case C.TRACK_TYPE_VIDEO: {
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, String.valueOf(format.bitrate)));
                            break;

                        }

                        case C.TRACK_TYPE_AUDIO: {
                            audioRenderIndex = i;
                            // Audio and text entries are labelled with the format's language,
                            // which is null when the stream declares none.
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, format.language));
                            break;
                        }

                        case C.TRACK_TYPE_TEXT: {
                            // CEA-608 closed captions are not offered as subtitle tracks
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                // When several text renderers produce entries, subtitleRenderIndex
                                // ends up holding the last of them.
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, format.language));

                            }
                            break;
                        }
                    }
                }
            }
        }

        // A "disable" entry with null groups is put at index 0 only when at least one subtitle
        // exists, so position 0 in the subtitle dialog means off; with no subtitles the list stays
        // empty.
        if (exoSubtitleTrackClasses.size() > 0)
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));

        mTracksReady = true;

    }


    /**
     * Starts a URL on a fresh player. The previous player is released, retryCount is reset so
     * onPlayerError may try the other container once, and OkHttp fetches the data. The container
     * is chosen by substrings of the last path segment: index.m3u8 or list.M3U gives HLS,
     * manifest.mpd gives DASH, and anything else, such as movie.mkv, plays as progressive.
     * VIDEO_EXTRACTOR records the choice for the error handler.
     */
    public final void playStream(String url) {
        releasePlayer();
        retryCount = 0;
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        DefaultBandwidthMeter  bandwidthMeter= new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client.build(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
        BaseMediaSource videoSource;
        String filename = Uri.parse(url).getLastPathSegment();
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        // Only the last path segment is checked, so query parameters do not affect the choice. The
        // matches are case-sensitive against the four listed spellings.
        if (filename.contains("m3u8") || filename.contains("m3u") || filename.contains("M3U8") || filename.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(url));
        } else if (filename.contains("mpd") || filename.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
            videoSource = factory.createMediaSource(Uri.parse(url));
        } else {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        }
        // Preparing and then setting play-when-ready starts playback as soon as enough data is
        // buffered.
        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Forces a progressive source for the URL; onPlayerError uses it as the fallback for HLS.
     * retryCount is left unchanged, so a second error ends with the toast.
     */
    public final void playMpegStream(String url) {
        releasePlayer();
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        DefaultBandwidthMeter  bandwidthMeter= new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client.build(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
        ProgressiveMediaSource videoSource;
        DefaultExtractorsFactory extractorsMpegFactory = new DefaultExtractorsFactory();
        extractorsMpegFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        VIDEO_EXTRACTOR = VIDEO_MPEG;
        videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }


    /**
     * Forces an HLS source; onPlayerError uses it as the fallback for a failed progressive URL,
     * and retryCount is left unchanged for the same reason.
     */
    public final void playHlsStream(String url) {
        releasePlayer();
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        DefaultBandwidthMeter  bandwidthMeter= new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client.build(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
        HlsMediaSource videoSource;
        DefaultExtractorsFactory extractorsHlsFactory = new DefaultExtractorsFactory();
        extractorsHlsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        VIDEO_EXTRACTOR = VIDEO_HLS;
        DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(url));
        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }


    /**
     * Setting mExoPlayer to null is the signal that onResume and playControl test, and a second
     * call does nothing.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return the lists that analyzeTracks last built, or null before its first run.
     * Callers receive the lists themselves, not copies.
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

    /**
     * The selector of the current player, replaced by every initExoPlayer call.
     */
    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Final step of an episode change, run on the UI thread by AsyncTuneRunnable. It does nothing
     * if the last StalkerProtocol call reported an error or the URL is empty. Otherwise it makes
     * orgVodNameIs the resume key and plays the URL.
     */
    public void asyncTune(String streamUrl) {
        int lastError = StalkerProtocol.getLastError();
        if (lastError != 0) {
            return;
        }

        if (streamUrl != null && !streamUrl.isEmpty()) {
            channelName = orgVodNameIs;
            movieStreamUrl = streamUrl;
            playStream(streamUrl);
        }
    }
    /**
     * Background step that turns an episode file id into a temporary stream URL and hands it to
     * asyncTune. The loop makes at most two attempts. Authentication is refreshed first if no
     * token exists, and again on the retry; a 403 from the URL request triggers the second
     * attempt. Example: a first 403 sets retried to 1 and retries with new auth, and a second 403
     * sets it to 2 and the loop ends.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        boolean   canceled;
        String streamUrl;
        String seriesNumber;
        String episodeId;

        public AsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            this.canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            int retried = 0;
            boolean doRetry;
            do {
                doRetry = false;
                // When getProfiles returns 2 and stored credentials are in use, a login is tried
                // and profiles are fetched again. A failure there, or any other non-zero result,
                // leaves the loop; on the first attempt streamUrl is then still empty, and
                // asyncTune ignores it.
                if (retried != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),auth,context);
                    if ( ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) ||
                                (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),auth,context) != 0))
                            break;
                    } else if (ret != 0) {
                        break;
                    }
                }

                // The file id becomes a path of the form /media/file_<id>.mpg, and the series
                // number is sent as cmd.
                String url = "/media/file_"+episodeId+".mpg";

                String cmd = seriesNumber;
                Log.d(TAG, "run: "+url +" "+cmd);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, cmd,"");
                int err = StalkerProtocol.getLastError();
                //http error 403
                if(err == 403) {
                    retried++;
                    if(retried < 2)
                        doRetry = true;
                }
            } while (doRetry && !canceled);

            if (canceled)
                return;

            // The result is delivered on the UI thread because asyncTune changes the player and
            // fields that the UI thread reads.
            ExoMoviesMobilePlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * First step of an episode change. On an AsyncTask background thread it looks up the file id
     * for the given category, channel, season and episode, using the same two-attempt auth and 403
     * loop. It then starts AsyncTuneRunnable on a new thread with that id and the episode's series
     * number. No onPostExecute is defined, so nothing comes back to the UI thread from this task.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        String Id = "";
        Context context;
        boolean   canceled;
        String catId, seasonId, episodeId,epNoIs;
        int chId;
        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId,String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }
        public void Cancel() {
            this.canceled = true;
        }
        @Override
        protected String doInBackground(String... params) {

            int retried = 0;
            boolean doRetry;
            do {
                doRetry = false;
                if (retried != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),auth,context);
                    if ( ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) ||
                                (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),auth,context) != 0))
                            break;
                    } else if (ret != 0) {
                        break;
                    }

                }
                Log.d(TAG, "doInBackground: " +catId+" "+chId+" "+seasonId+" "+episodeId);
                Id = "";
                Id =StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1,seasonId,episodeId);
                int err = StalkerProtocol.getLastError();
                //http error 403
                if(err == 403) {
                    retried++;
                    if(retried < 2)
                        doRetry = true;
                }
            } while (doRetry && !canceled);

            if (canceled)
                return null;

            // A null or empty id means no playable file was returned, and the chain stops here
            // without a message.
            if(Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: "+Id+" "+epNoIs);
                AsyncTuneRunnable asyncTuneRunnable =
                        new AsyncTuneRunnable(ExoMoviesMobilePlayerActivity.this,Id,epNoIs);
                Thread thrThread = new Thread(asyncTuneRunnable);
                thrThread.start();
            }

            return null;
        }

    }

    /**
     * Has the public void(View) shape that the platform requires for android:onClick handlers; it
     * toggles playback and only logs exceptions.
     */
    public void playPause(View view) {
        try {
            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View-click entry point that opens the audio/subtitle menu; exceptions are only logged.
     */
    public void languageOptions(View view) {
        try {
            playerMenuDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second View-click entry point for the same play/pause toggle.
     */
    public void bigPlayButton(View view) {
        try {
            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when episodes step forward through vodFileList; onCreate reads it from preferences.
     */
    boolean isAscendingOrder;

    /**
     * Sends the play log off the UI thread. strings[0] is the vId and strings[1] the URL, both as
     * passed from onCreate.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                String vId = strings[0];
                String url = strings[1];
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vId, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Sends the stop log through StalkerProtocol.setTvStopLog each time onPause runs; the task
     * takes no parameters.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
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
     * Fetches a temporary URL for one series entry on a background thread, where strings[0] is cmd
     * and strings[1] is the episode string from the series list. The URL is written straight to
     * movieStreamUrl, so onPostExecute and later onResume calls use it. If the call throws,
     * movieStreamUrl keeps its old value and seriesEpNo stays empty.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... strings) {
            String tmpStalkerUrl = "";
            seriesEpNo = "";
            try {
                tmpStalkerUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1], "");
                movieStreamUrl = tmpStalkerUrl;
                seriesEpNo = strings[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Each episode gets its own resume key from orgVodNameIs, seasonNameNumberIs and
                // the episode string joined without separators; for example, "Show", "S1" and "3"
                // give "ShowS13".
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows each series entry's string in the episode grid. Cell views are reused through
     * ViewHolder tags, so findViewById runs once per created view.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {
        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.myContext = context;
            this.newList = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }
    }

    /**
     * Caches the episode TextView of a reused grid cell.
     */
    private class ViewHolder {
        TextView tvSname;
    }


}
