/*
 * Plays one VOD movie or series episode full screen with ExoPlayer, driven by TV remote keys and
 * touch, and remembers where the viewer stopped. onCreate reads the stream URL and metadata from
 * the intent, sets up the overlay views and calls playStream, which releases any previous player,
 * builds a fresh one through initExoPlayer and picks an HLS, DASH or progressive source from the
 * URL's last path segment. A 500 ms handler loop copies the player position into the seek bar and
 * labels and records the last non-zero position, so onResume can rebuild the player that onPause
 * released. Seek keys add up 10-second steps that channelInfoTimer applies once a second passes
 * without a press. Resume positions live in the shared PlayerDB under channelName: saved on Back,
 * offered on the first rendered frame and dropped at or near the end. Following episodes are
 * resolved through StalkerProtocol on background tasks and threads, which hand the resulting URL
 * back to playStream on the UI thread.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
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
import com.zenvinix.devs.Adapters.AvTvAdapter;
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

public class ExoTvMoviesPlayerActivity extends Activity {

    /**
     * Null whenever releasePlayer has run. Each play method replaces it with a brand-new instance,
     * so most callers outside those methods either null-check it or sit inside a catch block that
     * absorbs the failure.
     */
    private SimpleExoPlayer mExoPlayer;

    private static final String TAG = "ExoTvMoviesPlayerAct";
    /**
     * Main-thread handler that carries the 500 ms position loop and the 5 s hide-controls timer.
     * The clock, seek and indicator timers each post through a throwaway Handler instead, so
     * removing callbacks from this one cannot cancel them.
     */
    private Handler mHandler = new Handler();
    SurfaceView surfaceView;
    /**
     * gridFocusOrNot mirrors the focus state of the episode grid. While it is true on a series,
     * Left, Right, fast-forward and rewind are consumed without seeking, so the D-pad moves
     * through the episodes.
     */
    boolean tabletSize, gridFocusOrNot;
    /**
     * Screen size, snapped to 1920 or 1080 and 1280 or 720 when close. Both are static, so each
     * new instance of this activity overwrites the values that every other user of the class sees.
     */
    static int displayWidth, displayHeight;
    /**
     * episodePos is the index of the playing episode in whichever list started it, either the grid
     * labels or the viva file list. Next, previous and end-of-media handling move it by one step.
     */
    int seasonNumberIs, episodePos, channelIdIs, seekTimeIs, selectedTrackIs;
    /**
     * cmd starts empty rather than null, so grid episode switching stays off unless the intent
     * supplies one. vodOrTvSeries falls back to "vod" when the intent has no value for it.
     */
    String videoResolutionIs, catIdIs, cmd = "", vodOrTvSeries, channelName;
    /**
     * orgVodNameIs is the plain title. Resume keys for later episodes are built from it.
     */
    String updatechannelName, orgVodNameIs;
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    List<String> series = new ArrayList<>();
    AvTvAdapter subAdapter, audioAdapter;
    /**
     * isAscendingOrder decides which way "next" moves through the viva file list: up the index
     * when true, down it when false. Previous always goes the other way.
     */
    boolean paused, changeDualAudio, isAscendingOrder;
    AlertDialog downDialog;
    GridView seriesEpGridView;
    /**
     * Pending seek offsets in seconds while the preview is visible. forwardTime grows by 10 per
     * press and backwardTime shrinks by 10, and switching direction zeroes the other one.
     * channelInfoTimer turns them into milliseconds only when it applies them.
     */
    int forwardTime, backwardTime;
    String seasonNameNumberIs;
    /**
     * Tell channelInfoTimer which offset to apply. Each seek key sets one of them and clears the
     * other, so at most one is true at a time.
     */
    boolean isForward, isBackward;
    /**
     * Set by analyzeTracks to the last renderer index it met for each track type.
     */
    private int videoRenderIndex, subtitleRenderIndex, audioRenderIndex;
    /**
     * Refreshed on every seek press. channelInfoTimer waits until 1000 ms have passed since this
     * time before it seeks.
     */
    long lastShowing; //pressing time(last time) of fast forward and rewind.
    TextView forwardTimeTV, channelResolutionTv;//Displays forward and backward currentPosition/duration.
    Dialog dialogIntro;
    /**
     * True only until the first frame of the first stream in this activity. Nothing in this class
     * sets it back, so later episodes played here start without the resume prompt.
     */
    boolean executeOnlyOncePlease;
    /**
     * The three lists are rebuilt by analyzeTracks on each first rendered frame and stay null
     * before that.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    LinearLayout For_Back_Layout; // Holds Forward_Rewind_TV TextView.
    private ImageView btnPause; // Pause button.
    private LinearLayout playerControlsLayout; //whole player layout
    RelativeLayout playerUpperLayout;
    private TextView songCurrentDurationLabel; //current Position
    private TextView songTotalDurationLabel; //total duration.
    private TextView songTitleLabel;
    private IndicatorSeekBar progressBar;
    private Utilities utils;
    boolean destroying;

    static String PLAYER_PREF_NAME = "playerintro", PLAYER_PREF_KEY = "playerinfois";
    /**
     * Static, and created by the first activity instance that finds it null, so every instance
     * shares it. Entries map a channelName key to a position in milliseconds stored as text.
     */
    static PlayerDB playerDB;
    String totalDurationTime = "";

    ImageView upDownIv, playPauseIv;

    private String currentFormatId;

    //Live view
    ImageView livePoster, vodPoster;
    TextView vodNameTv;
    LinearLayout vodLaytout;
    TextView vodDateTv;

    /**
     * Tags for the source type that was prepared last. VIDEO_EXTRACTOR is public, static and
     * reassigned by every play method, so it holds the most recent choice across all instances.
     * onPlayerError reads it to pick the fallback loader.
     */
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    /**
     * The URL being played. Episode switches replace it, so onResume rebuilds the latest stream
     * rather than the one the intent carried.
     */
    String movieStreamUrl;

    /**
     * Setup order matters here. The surface and subtitle views must be found before playStream,
     * because initExoPlayer attaches the new player to surfaceView and subtitles. The seek
     * listener and the position loop are wired only after the player exists.
     */
    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_tv_movies_player);
        /** Keep the screen on and switch to full screen */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.GONE);


        ActionBar actionBar = getActionBar();
        /** Hide the ActionBar */
        if (actionBar != null)
            actionBar.hide();

        HomeActivity.hideActionBar(this);

        progressBar = findViewById(R.id.progressBar);

        upDownIv = findViewById(R.id.ud_iv);
        // The scroll hint arrow stays hidden unless the series list is long enough to need it.
        upDownIv.setVisibility(View.GONE);
        isAscendingOrder = true;
        // Any stored value other than exactly "Ascendingorder" selects descending order. With
        // nothing stored, the default gives ascending.
        SharedPreferences shared = getSharedPreferences("PrefTvShowOrder", Context.MODE_PRIVATE);
        String orderIs = (shared.getString("PrefTvShowOrderAorD", "Ascendingorder"));

        if (orderIs.equals("Ascendingorder")) {
            isAscendingOrder = true;
        } else {
            isAscendingOrder = false;
        }

        playPauseIv = findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        btnPause = findViewById(R.id.btnply);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = findViewById(R.id.sec_forward); //Displays forward and backward currentPosition/duration.
        channelResolutionTv = findViewById(R.id.channel_resolution);
        vodLaytout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);

        // Seek state, retry counters and the resume-prompt gate start clean for each new activity
        // instance. retryCount is also reset by playStream itself.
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

        // Shared statics that the track dialogs overwrite with the last tapped row. They start at
        // row 0 for every new activity instance.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        /** Get the size of the device's screen */
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400)
            displayHeight = 1080;
        else if (displayHeight > 650 && displayHeight < 800)
            displayHeight = 720;

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths from 1851 to 1999 snap to 1920 and from 1201 to 1349 to 1280. For example, 1900
        // becomes 1920, 1300 becomes 1280 and 2000 stays as it is.
        if (displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if (displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;

        surfaceView = findViewById(R.id.surfaceView);



        // Hidden until the viewer picks a real subtitle track. The style draws white text with a
        // transparent background and window and no edge effect.
        subtitles = findViewById(R.id.subtitle);
        subtitles.setVisibility(View.GONE);

        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT,
                Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));
        Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);

        // Shows the time and the long-form date at once, then setDateTime refreshes the label
        // every 20 s. A failure here is only logged and leaves the label as laid out.
        try {
            vodDateTv = findViewById(R.id.vod_date_time);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            vodDateTv.setText("" + sdf.format(cal.getTime()) + " | " + date.format(cal.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }




        // Creates the shared database only once, on first use by any instance.
        if (playerDB == null)
            playerDB = new PlayerDB(this);

        seriesEpGridView = findViewById(R.id.series_episodes_gridview);
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = (getIntent().getExtras().getString("vivaCatId"));
            }

            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = (getIntent().getExtras().getInt("vivaChId"));
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = (getIntent().getExtras().getString("cmd"));
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = (getIntent().getExtras().getInt("epPos"));
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs = (getIntent().getExtras().getInt("seasonNo"));
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = (getIntent().getExtras().getString("seasonNameNumberIs"));
            }

            // The episode grid is built only when the intent carries a label list. The labels are
            // shown as they are, and more than 14 of them reveal the scroll hint arrow.
            if (getIntent().getExtras().containsKey("series")) {
                series = (getIntent().getExtras().getStringArrayList("series"));

                if (series.size() > 14)
                    upDownIv.setVisibility(View.VISIBLE);

                MyStalkerAdapter adp = new MyStalkerAdapter(ExoTvMoviesPlayerActivity.this, R.layout.series_player_listitems, series);
                seriesEpGridView.setAdapter(adp);
                // Picking an episode records its index in episodePos and fetches a temporary link
                // from cmd plus the label. Without a cmd, the click does nothing.
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(position));
                            if (cmd != null && !cmd.isEmpty()) {
                                episodePos = position;
                                new getTvSeriesTempLinkTask().execute(cmd, series.get(position));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Focusing the grid moves the selection to the first episode and hides the seek
                // thumb; leaving the grid brings the thumb back. gridFocusOrNot mirrors this for
                // onKeyDown.
                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            gridFocusOrNot = true;
                            Log.d(TAG, "onFocusChange: " + hasFocus);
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

        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);

        // vId falls back to 0 when absent and is sent together with the URL in the play log at the
        // end of onCreate.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");

        // channelName is the key under which the resume position is saved and looked up. It falls
        // back to empty when the intent has no name.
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

        // vodOrTvSeries is compared against "series" in the seek keys and in the end-of-media
        // handling.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePos);


        try {
            // The mere presence of "isTv", whatever its value, switches to the live layout with
            // the channel logo. Otherwise the VOD block shows the logo as a 150x200 poster, or a
            // placeholder when there is no logo.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String logoUrl = (getIntent().getExtras().getString("logo"));
                Picasso.with(this).load(logoUrl).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = (getIntent().getExtras().getString("logo"));
                    Picasso.with(this).load(logoUrl).resize(150, 200).placeholder(R.drawable.placeholderblue1).into(vodPoster);
                } else {
                    Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(vodPoster);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // checkPlease hides the seek indicator bubble several times over the first few hundred ms.
        // The splash image is removed after 1 s.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView iv = findViewById(R.id.sample100_img);
                iv.setVisibility(View.GONE);
            }
        }, 1000);
        utils = new Utilities();
        // Starts playback before the seek bar is configured. The position loop posted below first
        // reads the player 500 ms later.
        playStream(movieStreamUrl);

        progressBar.setProgress(0);   // default is 0.

        // The bar runs from 0 to 100. The position loop and the seek keys fill it with values from
        // utils.getProgressPercentage.
        progressBar.setMax(100);

        // Starts the position loop and the first 5 s auto-hide of the controls.
        updateProgressBar();
        startHandler();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only changes the user makes cause a seek; changes made in code are ignored here.
                if (seekParams.fromUser) {
                    int currentPosition;
                    long totalDuration = mExoPlayer.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // The bar value, shifted up by one, is turned back into a position in ms
                    // against the current duration, and the player seeks to it at once.
                    currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);

                    // forwarding or backward to specified seconds
                    mExoPlayer.seekTo(currentPosition);

                    long totalDur = mExoPlayer.getDuration();
                    long currentDur = mExoPlayer.getCurrentPosition();

                    //Displaying Total Duration time
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDur));
                    //Displaying time completed playing
                    if (currentDur > totalDur)
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDur));
                    else
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDur));

                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

        });

        // When the fullscreen or hide-navigation flag is cleared, hideActionBar runs again. That
        // call acts only when tabletSize is set.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new
                                                View.OnSystemUiVisibilityChangeListener() {
                                                    @Override
                                                    public void onSystemUiVisibilityChange(int visibility) {
                                                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                                            hideActionBar();
                                                        }
                                                    }
                                                });


        // The bar cannot take focus, so the requestFocus in showControls does not give it focus
        // and arrow keys are left to onKeyDown.
        progressBar.setFocusable(false);

        //set vod play count logs
        try {
            // Reports the start of this play to the portal, in the background, with the video id
            // and URL.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the first run of mUpdateTimeTask, which then reposts itself. Calling this twice
     * without removing the old callback would start two loops, which is why onResume removes it
     * first.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Acts only when tabletSize is true.
     */
    void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(ExoTvMoviesPlayerActivity.this);
    }

    /**
     * A tap shows the controls and queues another 5 s hide. The event still passes on to the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(
            MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {/** Use only the Touch event to show the controller */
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
     * Lists the subtitle entries from analyzeTracks in an AvTvAdapter bound to the current track
     * selector. A new dialog and adapter are built on every call, so the list reflects the tracks
     * of the current player.
     */
    public void showSubtitleDialog() {
        try {
            final Dialog audioTvTrackDialog = new Dialog(this);
            View seriesEpDialogLayout = getLayoutInflater().inflate(R.layout.subtitle_tv_listview, null);
            ListView seriesEpLv = seriesEpDialogLayout.findViewById(R.id.series_ep_listview);

            audioTvTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            audioTvTrackDialog.setContentView(seriesEpDialogLayout);
            try {
                audioTvTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subAdapter = new AvTvAdapter(this,
                    getTrackSelector(), getSubtitleTracks());

            seriesEpLv.setAdapter(subAdapter);
            seriesEpLv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The list is null before the first frame and empty when the stream has no
                        // subtitles; in both cases a tap does nothing.
                        if (getSubtitleTracks() != null &&
                                !getSubtitleTracks().isEmpty()) {

                            // Row 0 is the "disable" entry that analyzeTracks inserts. Its null
                            // groups send it down the branch that disables the renderer and
                            // records "-1" as the track id.
                            Constants.selectedSubtitleTrackIs = position;

                            ExoTrackClass trackClass = ExoTvMoviesPlayerActivity.this.getSubtitleTracks().get(position);
                            TrackGroup trackGroup = trackClass.getTrackGroups() == null ? null :
                                    trackClass.getTrackGroups().get(trackClass.getTrackGroupIndex());
                            if (trackGroup == null) {
                                trackClicked(-1, null, -1);

                                ExoTvMoviesPlayerActivity.this.setCurrentTrackId(-1 + "");
                                Log.d(TAG, "onItemClick: if called...");

                            } else {
                                Log.d(TAG, "onItemClick: else called..." + trackClass.getTrackGroupIndex() + " "
                                        + trackClass.getTrackGroups() + " " + trackClass.getRendererIndex());
                                trackClicked(trackClass.getTrackGroupIndex(), trackClass.getTrackGroups(), trackClass.getRendererIndex());
                                ExoTvMoviesPlayerActivity.this.setCurrentTrackId(trackGroup.getFormat(0).id);
                            }

                            // Only the tapped entry keeps a selected index; every other entry is
                            // set to -1, leaving one marked row.
                            trackClass.setSelectedItemIs(position);
                            for (int i = 0; i < ExoTvMoviesPlayerActivity.this.getSubtitleTracks().size(); i++) {
                                ExoTrackClass trackClass1 = ExoTvMoviesPlayerActivity.this.getSubtitleTracks().get(i);
                                if (i != position)
                                    trackClass1.setSelectedItemIs(-1);
                            }

                            // Row 0 hides the subtitle view and any other row shows it. This
                            // relies on the disable entry always being first.
                            if (position == 0) {
                                subtitles.setVisibility(View.GONE);
                            } else {
                                subtitles.setVisibility(View.VISIBLE);
                            }

                            // Redraws the list so the new selection marker appears while the
                            // dialog stays open.
                            if (subAdapter != null)
                                subAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            audioTvTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like showSubtitleDialog but over the audio list. That list has no "disable" row, and
     * picking audio leaves subtitle visibility alone.
     */
    public void showAudioTrackDialog() {
        try {
            Dialog audioTvTrackDialog = new Dialog(this);
            View seriesEpDialogLayout = getLayoutInflater().inflate(R.layout.audio_tv_track_listview, null);
            ListView seriesEpLv = seriesEpDialogLayout.findViewById(R.id.series_ep_listview);

            audioTvTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            audioTvTrackDialog.setContentView(seriesEpDialogLayout);
            try {
                audioTvTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioAdapter = new AvTvAdapter(this,
                    getTrackSelector(), getAudioTracks());

            seriesEpLv.setAdapter(audioAdapter);
            seriesEpLv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (getAudioTracks() != null &&
                                !getAudioTracks().isEmpty()) {

                            // The tapped row index is kept in the shared static and then applied
                            // to the player through trackClicked.
                            Constants.selectedAudioTrackIs = position;
                            ExoTrackClass trackClass = ExoTvMoviesPlayerActivity.this.getAudioTracks().get(position);
                            TrackGroup trackGroup = trackClass.getTrackGroups() == null ? null :
                                    trackClass.getTrackGroups().get(trackClass.getTrackGroupIndex());
                            if (trackGroup == null) {
                                trackClicked(-1, null, -1);

                                ExoTvMoviesPlayerActivity.this.setCurrentTrackId(-1 + "");

                            } else {
                                trackClicked(trackClass.getTrackGroupIndex(), trackClass.getTrackGroups(), trackClass.getRendererIndex());
                                ExoTvMoviesPlayerActivity.this.setCurrentTrackId(trackGroup.getFormat(0).id);
                            }

                            trackClass.setSelectedItemIs(position);
                            for (int i = 0; i < ExoTvMoviesPlayerActivity.this.getAudioTracks().size(); i++) {
                                ExoTrackClass trackClass1 = ExoTvMoviesPlayerActivity.this.getAudioTracks().get(i);
                                if (i != position) {
                                    trackClass1.setSelectedItemIs(-1);
                                }
                            }

                            if (ExoTvMoviesPlayerActivity.this.audioAdapter != null) {
                                ExoTvMoviesPlayerActivity.this.audioAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            audioTvTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the format id of the chosen track, or "-1" when a disable row was picked.
     */
    public void setCurrentTrackId(String formatId) {
        currentFormatId = formatId;
    }

    /**
     * A group index of -1 disables the given renderer; otherwise an override selects track 0 of
     * that group on that renderer. For example, an entry for group 2 on renderer 1 becomes
     * override (2, [0]) on renderer 1, whichever track of group 2 the entry came from. Each call
     * builds on the current parameters, but playStream makes a new selector, so choices do not
     * carry over to the next stream.
     */
    private void trackClicked(int groupIndexToSet, TrackGroupArray trackGroups, int renderIndex) {
        if (groupIndexToSet == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(renderIndex, true));
        } else {
            DefaultTrackSelector.SelectionOverride override =
                    new DefaultTrackSelector.SelectionOverride(groupIndexToSet, 0);

            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(renderIndex, trackGroups, override));
        }


    }

    /**
     * Opened by the Menu key. The audio and subtitle buttons open their dialogs on top without
     * closing this one, and only Exit dismisses it.
     */
    public void playerMenuDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View seriesEpDialogLayout = getLayoutInflater().inflate(R.layout.player_tv_menu, null);
            Button audioTrackBt = seriesEpDialogLayout.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = seriesEpDialogLayout.findViewById(R.id.subtitle_track_bt);
            Button exitBt = seriesEpDialogLayout.findViewById(R.id.exit_bt);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(seriesEpDialogLayout);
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
                        if (seriesEpDialog != null)
                            if (seriesEpDialog.isShowing()) {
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


    //Handles the remote control keys.
    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {

        // Back first just hides a visible control bar and consumes the key. Only a Back with the
        // controls hidden saves the resume position and then falls through to the default Back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//Exit player
            boolean playerControlsLayoutVisible = playerControlsLayout.getVisibility() == View.VISIBLE;
            if (playerControlsLayoutVisible) {
                ImageView iv = findViewById(R.id.sample100_img);
                iv.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    // Set before leaving, so the clock and position loops stop reposting.
                    destroying = true;
                    String channelName = this.channelName;
                    long currentPosition = mExoPlayer.getCurrentPosition();
                    Log.d(TAG, "back: " + channelName + " " + currentPosition + " " + mExoPlayer.getDuration());
                    // With a known duration, a position in the last 60 s drops the saved entry.
                    // Otherwise an existing entry is updated or a new one added, but only past the
                    // first 60 s. Example: with a duration of 3,600,000 ms, a position of
                    // 3,560,000 is at least 3,540,000, so the entry is removed; a position of
                    // 45,000 writes nothing.
                    if (mExoPlayer.getDuration() >= 0) {
                        if (currentPosition >= mExoPlayer.getDuration() - 60000 && mExoPlayer.getDuration() != -1) {
                            if (playerDB.checkExist().contains(channelName)) {
                                playerDB.removeChannel(channelName);
                            }
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else if (playerDB.checkExist().contains(channelName)) {
                            Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                            if (currentPosition > 60000)
                                playerDB.updateChannel(channelName, String.valueOf(currentPosition));
                        } else {
                            Log.d(TAG, "onKeyDown: add timing " + currentPosition);
                            if (currentPosition > 60000)
                                playerDB.addChannel(channelName, String.valueOf(currentPosition));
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
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While the episode grid has focus on a series, the key is consumed so the grid can
            // handle the D-pad itself.
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series"))
                    return true;
            }
            // Each press moves the pending target back by 10 s. The first press also starts
            // channelInfoTimer, which seeks once presses stop for 1 s. Example: at 95,000 ms,
            // three presses give a backwardTime of -30 and a target of 65,000 ms; from 20,000 ms,
            // the same presses give -10,000, shown as 0:00 with the bar at 0.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            // Later press in a burst: only the timestamp and the preview move, and the timer
            // already running picks up the new total.
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;
                long a = (mExoPlayer.getCurrentPosition() + (backwardTime * 1000));
                if (a > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText("0:00" + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 0;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                // First press of a burst: the dismiss flag is cleared so the timer keeps polling,
                // and the preview is shown so later presses take the branch above.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long a = (mExoPlayer.getCurrentPosition() + (backwardTime * 1000));
                if (a > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText("0:00" + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 0;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirrors Left in the forward direction, with the displayed target capped at the
            // duration. Example: at 60,000 ms of a 3,600,000 ms video, two presses give a
            // forwardTime of 20 and a target of 80,000 ms; within 10 s of the end, one press shows
            // the full duration and a bar at 100.
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series"))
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
                forwardTime = forwardTime + 10;
                long a = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                if (a <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 100;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            } else {
                // First forward press of a burst, which starts the delayed seek as on the Left
                // key.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long a = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                if (a <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 100;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            }

        } else if (keyCode == Constants.fastForward) {
            // Fast-forward runs the same steps as D-pad Right.
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series"))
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
                forwardTime = forwardTime + 10;
                long a = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                if (a <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 100;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long a = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                if (a <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 100;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastRewind) {
            // Rewind runs the same steps as D-pad Left.
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series"))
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
                backwardTime = backwardTime - 10;
                long a = (mExoPlayer.getCurrentPosition() + (backwardTime * 1000));
                if (a > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText("0:00" + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 0;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("0:00");
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long a = (mExoPlayer.getCurrentPosition() + (backwardTime * 1000));
                if (a > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(a) + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    int progress = (utils.getProgressPercentage(a, mExoPlayer.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(a));
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(a));
                } else {
                    forwardTimeTV.setText("0:00" + " / " +
                            utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    float progress = 0;
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    //Displaying time completed playing
                    songCurrentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == Constants.playPause) {
            playControl();
        } else if (keyCode == Constants.playStop) {
            // Releases the player before finishing, so playback stops at once. This path saves no
            // resume position.
            releasePlayer();
            finish();
        } else if (keyCode == Constants.playSubs) {
            // The dedicated subtitle and audio keys open their dialogs directly, without the menu.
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
                // Only applies on the viva VOD path. episodePos moves one step in list order, and
                // a TVSerialDownloader resolves and plays that episode if the new index is inside
                // the list and a category id exists. Example: ascending, with 10 files and
                // episodePos 4, Next loads index 5; descending, it loads index 3. episodePos
                // changes even when the new index is out of range, in which case nothing is
                // loaded.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {

                        if (isAscendingOrder) {
                            List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (tempVodList != null && !tempVodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                if (episodePos < tempVodList.size())
                                    if (catIdIs != null)
                                        new TVSerialDownloader(this, catIdIs, channelIdIs,
                                                tempVodList.get(episodePos).season_id, tempVodList.get(episodePos).id,
                                                tempVodList.get(episodePos).series_number).execute();

                            }
                        } else {
                            List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (tempVodList != null && !tempVodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                if (episodePos >= 0)
                                    if (catIdIs != null)
                                        new TVSerialDownloader(this, catIdIs, channelIdIs,
                                                tempVodList.get(episodePos).season_id, tempVodList.get(episodePos).id,
                                                tempVodList.get(episodePos).series_number).execute();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playPrev) {
            try {
                // Previous mirrors Next: index down when ascending and up when descending, with
                // the same range and category checks.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {

                        if (isAscendingOrder) {
                            List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (tempVodList != null && !tempVodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                if (episodePos >= 0)
                                    if (catIdIs != null)
                                        new TVSerialDownloader(this, catIdIs, channelIdIs,
                                                tempVodList.get(episodePos).season_id, tempVodList.get(episodePos).id,
                                                tempVodList.get(episodePos).series_number).execute();
                            }
                        } else {
                            List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (tempVodList != null && !tempVodList.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                if (episodePos < tempVodList.size())
                                    if (catIdIs != null)
                                        new TVSerialDownloader(this, catIdIs, channelIdIs,
                                                tempVodList.get(episodePos).season_id, tempVodList.get(episodePos).id,
                                                tempVodList.get(episodePos).series_number).execute();

                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playInfo) {
            // The info key only reveals the controls and queues the auto-hide.
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Keys not consumed above go on to the default handling, including Back after its save
        // step.
        return super.onKeyDown(
                keyCode,
                event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            // The player is released on every pause. Coming back to the activity recreates it in
            // onResume.
            releasePlayer();
            // The stop log is sent on every pause, not only when the viewer leaves the player.
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Right after onCreate the player already exists, so this only acts after onPause has released
     * it. It rebuilds the stream from movieStreamUrl and seeks to the last non-zero position the
     * loop recorded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mExoPlayer == null && movieStreamUrl != null) {
                playStream(movieStreamUrl);
                mExoPlayer.seekTo(currentSeekTime);
                // Removes the old loop before posting a new one, so only one runs. The old loop
                // may already have stopped on an exception while the player was null.
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the center release that matches the toggle done in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the clock and position loops from reposting, then frees the player before the
        // activity goes away.
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Toggles on getPlayWhenReady, not on the playback state, so a stream that is buffering counts
     * as playing. Pausing shows both overlay layouts and the start icon; resuming hides them
     * again.
     */
    public void playControl() {
        // With no player, both branches below do nothing.
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
            //Display paused icon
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
                //Display playing icon
                playPauseIv.setImageResource(R.drawable.pauseplay);
                btnPause.setBackgroundResource(R.drawable.pauseplay);
                playerUpperLayout.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the bottom controls only if they are GONE, so an INVISIBLE layout stays as it is. The
     * upper layout is not touched.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

    }


    /**
     * Posts another hide 5 s later without removing earlier posts, so the oldest one still pending
     * hides the controls first. onUserInteraction clears them all before reposting.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * The framework calls this before dispatching each key, touch or trackball event, so any
     * interaction pushes the auto-hide back to 5 s after it.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Rewrites the clock label every 20 s through a new Handler each time, until destroying is
     * set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null)
                    vodDateTv.setText("" + sdf.format(cal.getTime()) + " | " + date.format(cal.getTime()));
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };


    String currentDurationTime = "";
    /**
     * Runs every 500 ms on mHandler, keeping the labels, the bar and currentSeekTime in step with
     * the player.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped while the seek preview is visible, so the preview's target time and bar
                // position are not overwritten by the real position.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    long totalDuration = mExoPlayer.getDuration();
                    long currentDuration = mExoPlayer.getCurrentPosition();

                    // An unknown duration comes back negative from the player and is shown as 0.
                    if (mExoPlayer.getDuration() < 0)
                        totalDuration = 0;

                    // Displaying Total Duration time
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);
                    songTotalDurationLabel.setText("" + totalDurationTime);
                    // Displaying time completed playing
                    if (currentDuration > totalDuration)
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    else
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    try {
                        // Zero is not recorded, so a freshly prepared player does not wipe the
                        // position onResume will seek back to.
                        if (mExoPlayer.getCurrentPosition() != 0) {
                            currentSeekTime = mExoPlayer.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Updating progress bar
                    int progress = (utils.getProgressPercentage(currentDuration, totalDuration));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);

                }
                // Running this thread again after 500 milliseconds
                if (!destroying)
                    mHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Counts the runs of checkPlease.
     */
    int execute5Times = 0;
    /**
     * Hides the seek indicator bubble, then reposts itself every 50 ms while the counter is below
     * 5. Trace: the run at count 0 reposts, and so on up to count 4, and the run at count 5 stops.
     * That makes six runs between 100 ms and 350 ms.
     */
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times = execute5Times + 1;
        }
    };


    /**
     * Cleared by the first seek press of a burst and set once the pending seek is applied, which
     * also ends the polling.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every 100 ms and waits while a press came in the last 1000 ms. It then applies the
     * accumulated offset once, clears both offsets and flags, hides the preview and shows the
     * controls with a new hide timer. Example: presses at 0, 400 and 900 ms delay the seek until
     * about 1900 ms.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (!(SystemClock.uptimeMillis() - lastShowing > 1000)) {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 100);
                    }
                } else {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (mExoPlayer != null) {
                                long i = mExoPlayer.getCurrentPosition();
                                if ((i + (forwardTime)) <= mExoPlayer.getDuration()) {
                                    // forwardTime is still in seconds here and becomes
                                    // milliseconds only for this seek.
                                    forwardTime = forwardTime * 1000;
                                    mExoPlayer.seekTo(i + forwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            if (mExoPlayer != null) {
                                long i = mExoPlayer.getCurrentPosition();
                                if ((i + (backwardTime)) <= mExoPlayer.getDuration()) {
                                    // backwardTime is negative, so adding it after conversion
                                    // moves the position back.
                                    backwardTime = backwardTime * 1000;
                                    mExoPlayer.seekTo(i + backwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }
                        // Resets the burst so the next press starts a new preview.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControls();
                        startHandler();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Hides only the bottom control layout; the upper layout keeps its current visibility.
     */
    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };
    MediaController mc;

    private boolean mTracksReady = false;

    private SubtitleView subtitles;

    /**
     * Builds a new adaptive track selector and player on each call, sends video to surfaceView and
     * text to subtitles, and registers the state, error and first-frame listeners. All of these
     * belong to the new player only, so releasing it discards them.
     */
    private void initExoPlayer() {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        RenderersFactory renderersFactory = new DefaultRenderersFactory(this, 2);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, mTrackSelector, loadControl);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addTextOutput(subtitles);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE: //The player does not have any media to play
                        Log.d(TAG, "onPlayerStateChanged: State idle called " + currentSeekTime +
                                " " + mExoPlayer.getDuration());
                        break;
                    case Player.STATE_BUFFERING: // The player is buffering (loading the content)
                        break;

                    // Shows the current video size, for example "1920 x 1080". With no video
                    // format, the call fails and is only logged.
                    case Player.STATE_READY: // The player is able to immediately play
                        try {
                            if (mExoPlayer != null && channelResolutionTv != null) {
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                videoResolutionIs = (mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height);
                                channelResolutionTv.setText(videoResolutionIs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Playing to the end drops the saved resume entry, then decides what plays
                    // next.
                    case Player.STATE_ENDED: // The player has finished playing the media
                        Log.d(TAG, "onPlayerStateChanged: State end called...");
                        String updatechannelName = channelName;
                        if (playerDB.checkExist().contains(updatechannelName)) {
                            playerDB.removeChannel(updatechannelName);
                        }

                        //play next episode
                        try {
                            // Viva VOD episodes advance in list order, as with the Next key.
                            // Running off either end of the list, an empty list, no series file,
                            // or a play outside the viva path closes the activity. A null catIdIs
                            // within range leaves the activity open with nothing new loading.
                            if (getIntent().getExtras().containsKey("vivaVod")) {
                                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                                if (ChannelManager.getVivaSeriesFile() != null) {
                                    if (isAscendingOrder) {
                                        List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (tempVodList != null && !tempVodList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                            episodePos = episodePos + 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                            if (episodePos < tempVodList.size()) {
                                                if (catIdIs != null) {
                                                    new TVSerialDownloader(ExoTvMoviesPlayerActivity.this, catIdIs, channelIdIs,
                                                            tempVodList.get(episodePos).season_id,
                                                            tempVodList.get(episodePos).id,
                                                            tempVodList.get(episodePos).series_number).execute();
                                                }
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                finish();
                                            }
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            finish();
                                        }
                                    } else {
                                        List<VodFile> tempVodList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (tempVodList != null && !tempVodList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                            episodePos = episodePos - 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + tempVodList.size());
                                            if (episodePos >= 0) {
                                                if (catIdIs != null) {
                                                    new TVSerialDownloader(ExoTvMoviesPlayerActivity.this, catIdIs, channelIdIs,
                                                            tempVodList.get(episodePos).season_id,
                                                            tempVodList.get(episodePos).id,
                                                            tempVodList.get(episodePos).series_number).execute();
                                                }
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

                        // finish only asks for the close, so this block still runs. For grid
                        // series with a cmd and labels, it moves episodePos forward and fetches
                        // the link for the next label while one remains.
                        try {
                            if (vodOrTvSeries.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    getIntent().getExtras().getBoolean("isM3uSeries");
                                }

                                if (getIntent().getExtras().containsKey("series") && (!cmd.isEmpty() && cmd != null || !series.isEmpty())) {
                                    if (cmd != null && !cmd.isEmpty() && cmd != null && series != null && !series.isEmpty()) {
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        episodePos = episodePos + 1;
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        if (episodePos < series.size()) {
                                            new getTvSeriesTempLinkTask().execute(cmd, series.get(episodePos));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called " + VIDEO_EXTRACTOR);
                // On an error, playback switches between the progressive and HLS loaders once in
                // each direction. The fallback changes VIDEO_EXTRACTOR, so a second failure
                // switches back again. A further failure, or a DASH failure, only shows a toast.
                if (retryCount < 2 && VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                    retryCount++;
                    playHlsStream(movieStreamUrl);
                } else if (retryCount < 2 && VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                    retryCount++;
                    playMpegStream(movieStreamUrl);
                } else {
                    Toast.makeText(ExoTvMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }
            }

        });

        mExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }


            // Fires for each new player, since each one has its own listener. The resume prompt is
            // gated by executeOnlyOncePlease, but the track analysis below runs every time.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                if (executeOnlyOncePlease) {
                    updatechannelName = channelName;

                    if (playerDB.checkExist().contains(updatechannelName)) {
                        String play = playerDB.getChannelTime(updatechannelName);

                        // The saved value is read as milliseconds. A saved time beyond the
                        // duration, or an unknown negative duration, skips the prompt and playback
                        // just continues.
                        long channelTime = Long.parseLong(play);
                        Log.d(TAG, "channelTime: " + channelTime + " " + mExoPlayer.getDuration());
                        if (channelTime <= mExoPlayer.getDuration()) {
                            showControls();

                            // Offer to resume from the saved position or start over
                            mExoPlayer.setPlayWhenReady(false);
                            playPauseIv.setImageResource(R.drawable.startplay);
                            final Dialog playerDialogue;
                            playerDialogue = new Dialog(ExoTvMoviesPlayerActivity.this);
                            View playerDialogLayout = getLayoutInflater().inflate(R.layout.app_tv_player_dialog, null);

                            playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            playerDialogue.setContentView(playerDialogLayout);
                            try {
                                playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Button resumeBtn = playerDialogLayout.findViewById(R.id.dialog_resume);
                            Button startBtn = playerDialogLayout.findViewById(R.id.dialog_start);
                            // Cancelling the dialog leaves the player paused with the start icon
                            // until the viewer presses play.
                            playerDialogue.setCancelable(true);

                            // Resume restarts playback, seeks to the saved time and rearms the
                            // auto-hide. The entry stays in the database until Back replaces it or
                            // the end removes it.
                            resumeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mExoPlayer.setPlayWhenReady(true);

                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        mExoPlayer.seekTo(channelTime);
                                        if (playerDialogue.isShowing()) {
                                            playerDialogue.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Start over deletes the entry and lets the paused player continue
                            // from where it is, which at the first frame is the beginning.
                            startBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        playerDB.removeChannel(updatechannelName);
                                        mExoPlayer.setPlayWhenReady(true);
                                        playerUpperLayout.setVisibility(View.GONE);
                                        playerControlsLayout.setVisibility(View.GONE);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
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

                    executeOnlyOncePlease = false;
                }

                // The track lists are rebuilt from the mapping of the selector that belongs to the
                // current player.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();

                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    /**
     * Walks renderer, group and track, adding one entry per track format with its group index and
     * renderer index. Video entries are labelled with their bitrate, audio and text entries with
     * their language, and CEA-608 captions are left out. Example: an audio renderer with two
     * groups of one format each yields two entries, pointing at groups 0 and 1.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        // A null mapping leaves all three lists empty rather than null, so the dialogs show
        // nothing.
        if (trackInfo == null) {
            return;
        }

        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    // The renderer type comes from the player, so the lists depend on the
                    // renderers of the current player instance.
                    int rendererType = mExoPlayer.getRendererType(i);
                    switch (rendererType) {
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex,
                                    trackGroups,
                                    i,
                                    String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex,
                                    trackGroups,
                                    i,
                                    format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex,
                                        trackGroups,
                                        i,
                                        format.language));
                            }
                            break;
                    }
                }
            }
        }

        // The "disable" row is added only when at least one subtitle exists, so row 0 is that row
        // whenever the list is not empty.
        if (exoSubtitleTrackClasses.size() > 0)
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));

        mTracksReady = true;
    }


    /**
     * Counts loader fallbacks for the current stream; playStream resets it.
     */
    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    /**
     * Last non-zero position in ms, written by the position loop and used by onResume.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;

    private boolean checkIfStart = false;
    /**
     * Replaced with each new player. The dialogs fetch it through getTrackSelector when they open.
     */
    private DefaultTrackSelector mTrackSelector;

    /**
     * Entry point for any new URL. It resets the fallback counter, rebuilds the player, wraps
     * OkHttp in a DefaultDataSourceFactory, chooses the source type and starts playback as soon as
     * the player is ready.
     */
    public final void playStream(String url) {

        releasePlayer();
        retryCount = 0;

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();

        OkHttpClient client = okhttpBuilder.build();

        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory ok = new OkHttpDataSourceFactory(
                client, Util.getUserAgent(
                this, "com.google.android.exoplayer2.core"));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory
                (this, bandwidthMeterA, ok);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        defaultExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        Uri movieUri = Uri.parse(url);
        String uriPath = movieUri.getLastPathSegment();

        MediaSource movieMediaSource;
        // Matching is by substring in the last path segment. "index.m3u8" and "list.m3u" are HLS
        // and "manifest.mpd" is DASH, while mixed case such as "index.M3u8" falls through to
        // progressive.
        if (uriPath.contains("m3u8") || uriPath.contains("m3u") ||
                uriPath.contains("M3U8") || uriPath.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            HlsExtractorFactory hlsExtractorFactory =
                    new DefaultHlsExtractorFactory();

            movieMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(movieUri);
        } else if (uriPath.contains("mpd") || uriPath.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            movieMediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(movieUri);
        } else {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            movieMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(movieUri);

        }

        // Prepares the source and plays as soon as enough is buffered; errors arrive later through
        // onPlayerError.
        mExoPlayer.prepare(movieMediaSource);
        mExoPlayer.setPlayWhenReady(true);
    }


    /**
     * Fallback loader used by onPlayerError. It is set up like playStream but is always
     * progressive, and it leaves retryCount as it is.
     */
    public final void playMpegStream(String url) {

        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();

        OkHttpClient client = okhttpBuilder.build();

        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory ok = new OkHttpDataSourceFactory(
                client, Util.getUserAgent(
                this, "com.google.android.exoplayer2.core"));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory
                (this, bandwidthMeterA, ok);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        defaultExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        Uri movieUri = Uri.parse(url);

        VIDEO_EXTRACTOR = VIDEO_MPEG;
        ProgressiveMediaSource movieMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(movieUri);

        mExoPlayer.prepare(movieMediaSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Fallback loader used by onPlayerError. It is always HLS and leaves retryCount as it is.
     */
    public final void playHlsStream(String url) {

        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();

        OkHttpClient client = okhttpBuilder.build();

        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory ok = new OkHttpDataSourceFactory(
                client, Util.getUserAgent(
                this, "com.google.android.exoplayer2.core"));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory
                (this, bandwidthMeterA, ok);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        defaultExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        Uri movieUri = Uri.parse(url);

        VIDEO_EXTRACTOR = VIDEO_HLS;
        HlsExtractorFactory hlsExtractorFactory =
                new DefaultHlsExtractorFactory();

        HlsMediaSource movieMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setExtractorFactory(hlsExtractorFactory)
                .createMediaSource(movieUri);

        mExoPlayer.prepare(movieMediaSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Does nothing when no player exists; otherwise it stops, releases and clears the player, so
     * the next play call builds a new one.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Returns the live list from the latest analyzeTracks, or null before the first frame is
     * rendered.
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
     * Runs on the UI thread once AsyncTuneRunnable has a URL. It gives up if the last portal call
     * reported an error or no URL came back. Otherwise the resume key becomes the plain title, so
     * episodes started this way share one saved position.
     */
    public void asyncTune(String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            return;
        }
        if (streamUrl == null || streamUrl.isEmpty()) {
            return;
        }
        channelName = orgVodNameIs;
        movieStreamUrl = streamUrl;
        playStream(streamUrl);
    }

    /**
     * Resolves one viva episode in the background. It makes sure a portal session exists, asks
     * getPlayerVodFiles for the file id of the given category, channel, season and episode, and
     * hands the id to AsyncTuneRunnable on a new thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {

        Context context;
        /**
         * Set by Cancel. It is checked between attempts and after the loop, and a cancelled task
         * starts no tuning.
         */
        boolean canceled;
        /**
         * Result of the last request. It starts empty, so a session failure on the first pass ends
         * with nothing to tune.
         */
        String Id = "";
        String catId, seasonId, episodeId, epNoIs;
        int chId;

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
        protected String doInBackground(String... strings) {
            boolean retry = false;
            int retryCount = 0;
            do {

                // Re-authenticate on retry or when no token is present yet
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int branch = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (branch == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            branch = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (branch != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (branch != 0) {
                        break;
                    }
                }

                Id = "";
                String mac = StalkerThread.getMac();
                String host = StalkerThread.getHost();
                String bearer = StalkerThread.getAuth();
                String category = this.catId;
                int channel = this.chId;
                int page = 1;
                String season = this.seasonId;
                String episode = this.episodeId;
                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = StalkerProtocol.getPlayerVodFiles(mac, host, bearer, category, channel, page, season, episode);
                // A 403 retries once with a fresh session: the first 403 sets retryCount to 1 and
                // retries, the second sets it to 2 and stops. At most two requests are made.
                if (StalkerProtocol.getLastError() == 403) {
                    ++retryCount;
                    retry = retryCount < 2;
                } else {
                    retry = false;
                }
            } while (retry && !canceled);

            if (canceled)
                return null;

            // Only a non-empty id goes on to tuning. The new thread posts its own result back to
            // the UI thread.
            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                Thread thr = new Thread(new AsyncTuneRunnable(ExoTvMoviesPlayerActivity.this, Id, epNoIs));
                thr.start();
            }

            return null;
        }
    }

    /**
     * A plain Runnable run on its own thread, so blocking network calls are fine here, but the
     * result has to go through runOnUiThread.
     */
    class AsyncTuneRunnable implements Runnable {

        Context context;
        boolean canceled;
        String episodeId, seriesNumber, streamUrl;

        public AsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            boolean retry = false;
            int retryCount = 0;
            // Starts empty, so leaving the loop early hands asyncTune an empty URL, which it
            // ignores.
            streamUrl = "";

            do {

                // Re-authenticate on retry or when no token is present yet
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int branch = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (branch == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            branch = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (branch != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (branch != 0) {
                        break;
                    }
                }

                // The file id becomes a media command; for example, id 1234 gives
                // "/media/file_1234.mpg". It is sent with the episode number to request a
                // temporary URL.
                String cmd = "/media/file_" + episodeId + ".mpg";
                String seriesId = this.seriesNumber;
                Log.d(TAG, "run: " + cmd + " " + seriesId);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd, seriesId, "");
                if (StalkerProtocol.getLastError() == 403) {
                    ++retryCount;
                    retry = retryCount < 2;
                } else {
                    retry = false;
                }
            } while (retry && !canceled);

            if (canceled)
                return;

            // Switches to the UI thread, because asyncTune builds and prepares the player.
            ExoTvMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /* Fetches a temporary link for a series episode and plays it */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        /**
         * Episode label of the last request. It is reset at the start of each run and stays empty
         * if the link request throws.
         */
        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... params) {
            seriesEpNo = "";
            try {
                // params[0] is the series cmd and params[1] the episode label, as passed by the
                // grid click and the end-of-media handler.
                String streamLink = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], "");
                // Written on the background thread; onPostExecute reads it afterwards on the main
                // thread. If the request throws, the previous URL stays in place.
                movieStreamUrl = streamLink;
                seriesEpNo = params[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String resultLoadedStations) {
            try {
                // Each grid episode gets its own resume key made of title, season name and label
                // joined without separators.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //adapter to the list.
    class MyStalkerAdapter extends ArrayAdapter<String> {
        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        /**
         * Keeps the same list it hands to the superclass, so getView reads labels straight from
         * it.
         */
        public MyStalkerAdapter(Context context, int resource, List<String> listIs) {
            super(context, resource, listIs);
            myContext = context;
            this.newList = listIs;


            inflater = LayoutInflater.from(myContext);
        }

        /**
         * Recycles rows through a ViewHolder stored in the row's tag, so the episode TextView is
         * looked up once per inflated row. It always inflates series_player_listitems rather than
         * the resource given to the constructor.
         */
        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);
                viewHolder.tvSname = convertView.findViewById(R.id.episode_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvSname.setText("" + newList.get(position).toString());

            return convertView;
        }
    }

    /**
     * Holds the label view of one recycled grid row.
     */
    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Video id sent with the play log; it falls back to 0 when the intent has none.
     */
    int vId = 0;

    /**
     * Run from onPause, so the portal gets a stop log each time the activity pauses, including
     * pauses followed by a resume.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... strings) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * strings[0] is the video id as text and strings[1] the stream URL. It is sent only once, from
     * onCreate, and not for episodes loaded later.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

}
