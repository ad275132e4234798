/*
 * Plays one video stream full-screen through an IjkVideoView, restores or clears a saved position
 * in PlayerDB, and lets remote keys seek, pause, pick an audio track and step between series
 * episodes. Seek key presses build up a pending offset that channelInfoTimer applies one second
 * after the last press, while mUpdateTimeTask refreshes the time labels and progress bar every
 * half second. An episode change runs TVSerialDownloader, which resolves a file id and starts
 * AsyncTuneRunnable on its own thread; that thread builds a stream URL and hands it to asyncTune
 * on the UI thread, which plays it through playChannel. The timed loops stop re-posting once
 * destroying is set.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.PlayerDB;
import com.zenvinix.devs.Models.VodFile;
import com.zenvinix.devs.Utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkVideoPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Public mutable stream-type tags; none of the code in this class reads them.
     */
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";
    private static final String TAG = "IjkVideoPlayerActivity";
    /**
     * Set from the prepared player when rendering starts, so track listing and switching can call
     * IjkMediaPlayer methods directly.
     */
    IjkMediaPlayer iijkmediaPlayer;
    /**
     * Languages of the audio tracks in track order; this is the list the audio dialog shows, one
     * row per audio track.
     */
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    /**
     * Language to track index. A later track with the same language overwrites the earlier entry,
     * so this map alone cannot tell duplicate languages apart.
     */
    HashMap<String,Integer> audiotrackMap = new HashMap<>();
    /**
     * Cleared and refilled together with audioTrackArrayList and audiotrackMap each time rendering
     * starts, so all three always describe the same stream.
     */
    ArrayList<Integer> audioTrackIndexList = new ArrayList<>();
    /**
     * Track index picked in the audio dialog, applied by the info listener once the reloaded
     * stream starts rendering.
     */
    int  selectedTrackIs;
    /**
     * Playback position in milliseconds taken just before an audio switch reloads the stream;
     * onPrepared seeks back to it.
     */
    int  seekTimeIs;
    /**
     * True from an audio dialog choice until the next playChannel call; while true, onPrepared
     * selects selectedTrackIs and seeks to seekTimeIs.
     */
    boolean  changeDualAudio;
    /**
     * Direction for next, previous and auto-advance: true walks up the episode list, false walks
     * down. Read from preferences in onCreate.
     */
    boolean  isAscendingOrder;
    GridView seriesEpGridView;
    /**
     * When true for series content, the seek keys return early without seeking; onCreate sets it
     * false.
     */
    boolean  gridFocusOrNot;
    /**
     * Index of the playing episode in the series file list, moved by the next and previous keys
     * and by onCompletion.
     */
    int  episodePos;
    String  seasonNameNumberIs;
    int  vId = 0;
    String  cmd = "";
    static int displayWidth;
    static int displayHeight;
    RelativeLayout  playerUpperLayout;
    String  catIdIs;
    int  channelIdIs;
    int  seasonNumberIs;
    private Handler mHandler = new Handler();
    String  vodOrTvSeries;
    String  totalDurationTime="";
    String  currentDurationTime="";
    /**
     * Lets the resume prompt in onPrepared run for the first preparation only; later preparations
     * after an audio switch or episode change skip it.
     */
    boolean  executeOnlyOncePlease;
    boolean  paused;
    private LinearLayout  playerControlsLayout;
    private ImageView  btnPause;
    private Utilities  utils;
    private IndicatorSeekBar  progressBar;
    private TextView  songCurrentDurationLabel;
    private TextView  songTitleLabel;
    private TextView  songTotalDurationLabel;
    /**
     * Static, so the first instance creates one PlayerDB and later instances reuse it; saved
     * positions are keyed by channelName.
     */
    static   PlayerDB playerDB;
    /**
     * Set when leaving or being destroyed; the date and progress loops check it before re-posting
     * themselves.
     */
    boolean destroying;
    ImageView livePoster;
    TextView vodDateTv;
    LinearLayout  vodLaytout;
    ImageView  vodPoster;
    TextView  vodNameTv;
    IjkVideoView videoView;
    String  channelName;
    /**
     * Pending forward seek in seconds, grown by 10 per forward press and reset to 0 after
     * channelInfoTimer applies it.
     */
    int  forwardTime;
    /**
     * Pending backward seek in seconds, kept negative: each rewind press subtracts 10.
     */
    int  backwardTime;
    /**
     * Tells channelInfoTimer which direction to apply; each seek key handler sets one of the pair
     * true and the other false.
     */
    boolean  isForward;
    boolean  isBackward;
    /**
     * SystemClock uptime of the latest seek key press; channelInfoTimer waits until more than one
     * second has passed since it.
     */
    long  lastShowing;
    /**
     * Preview overlay for a pending seek. While it is visible mUpdateTimeTask leaves the labels
     * alone, so the previewed time is not overwritten.
     */
    LinearLayout  For_Back_Layout;
    TextView  forwardTimeTV;
    TextView  channelResolutionTv;
    String  videoResolutionIs;
    /**
     * hideActionBar acts only when this is true.
     */
    boolean  tabletSize;
    String  orgVodNameIs;
    /**
     * URL currently loaded; reused when an audio switch reloads the stream and by replayRunnable.
     */
    String  movieStreamUrl;
    List<String>  series = new ArrayList<>();
    ImageView  upDownIv;
    AlertDialog downDialog;

    /**
     * Redraws the clock label with time and long date, then re-posts itself 20 seconds later on a
     * new main-thread Handler until destroying is set. onCreate draws the first value and posts
     * this runnable once.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar  c = Calendar.getInstance();
                SimpleDateFormat  df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat  df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String  formattedDate = df.format(c.getTime());
                String  formattedDate1 = df1.format(c.getTime());
                // The label is looked up in onCreate inside a try block, so it may still be null
                // here.
                if (vodDateTv != null) {
                    vodDateTv.setText("" + formattedDate + " | " + formattedDate1);
                }
                if(!destroying){
                    Handler h = new Handler();
                    h.postDelayed(this, 20*1000);
                }
            } catch (Exception ee) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    ImageView playPauseIv;
    /**
     * Every 500 ms copies the player's position and duration into the labels and the 0 to 100
     * progress bar, then re-posts itself on mHandler until destroying is set. updateProgressBar
     * starts it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // While a seek preview is on screen the labels show the previewed target, so this
                // refresh is skipped but the loop keeps running.
                if(For_Back_Layout.getVisibility()!=View.VISIBLE)
                {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    int progress;

                    // A negative duration, as the player gives when the length is unknown, is
                    // shown as zero.
                    if(videoView.getDuration() < 0)
                        totalDuration = 0;

                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);

                    songTotalDurationLabel.setText("" +totalDurationTime);

                    // Clamps the shown current time to the total: position 61000 with duration
                    // 60000 shows the total.
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    } else {
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    }

                    // The bar's max is set to 100 in onCreate, so the percentage from utils maps
                    // straight onto it.
                    progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    // The formatted current time is appended after the progress placeholder in the
                    // indicator text.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                }
                if(!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception ee) {
                // The re-post sits inside the try, so any exception here ends the loop for good.
                ee.printStackTrace();
            }
        }
    };
    MediaController mc;
    boolean isErrorOccured;

    /**
     * Sets up a full-screen, screen-on window, binds the views, reads the series and stream
     * extras, shows the poster, starts playback of the url extra, and starts the progress, date
     * and control-hiding timers. utils must exist before updateProgressBar and the seek listener
     * run, since both call it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_video_player);
        // Keeps the display on during playback and removes the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        HomeActivity.hideActionBar(IjkVideoPlayerActivity.this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        upDownIv = (ImageView) findViewById(R.id.ud_iv);
        upDownIv.setVisibility(View.GONE);

        isAscendingOrder = true;
        // A missing preference counts as ascending; any stored value other than Ascendingorder
        // makes the order descending.
        SharedPreferences pref = getSharedPreferences("PrefTvShowOrder", MODE_PRIVATE);
        String order = pref.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (order.equals("Ascendingorder")) {
            isAscendingOrder = true;
        } else {
            isAscendingOrder = false;
        }

        playPauseIv = (ImageView) findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        btnPause = (ImageView) findViewById(R.id.btnply);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        vodLaytout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);

        // Clears any pending seek and re-arms the one-time resume prompt for this screen.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        executeOnlyOncePlease = true;
        orgVodNameIs="";
        gridFocusOrNot=false;
        // Shared track selections in Constants are reset so each new player starts from track 0.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        videoView = (IjkVideoView) findViewById(R.id.movie);
        // No media controller is attached; the screen draws its own controls.
        videoView.setMediaController(null);
        // This activity receives the error, completion and prepared callbacks for the view.
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();
        // Key, touch and UI-visibility events on the video view only re-hide the action bar and
        // return false, so the events still reach the usual handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                hideActionBar();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideActionBar();
                return false;
            }
        });
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideActionBar();
            }
        });

        // Draws the clock once now; setDateTime redraws it every 20 seconds after that.
        try{
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedDate = df.format(c.getTime());
            String formattedDate1 = df1.format(c.getTime());
            vodDateTv.setText(""+formattedDate+" | "+formattedDate1);
            Handler h = new Handler();
            h.postDelayed(setDateTime, 20*1000);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The database is created only when no earlier instance has made it.
        if (playerDB == null) {
            playerDB = new PlayerDB(IjkVideoPlayerActivity.this);
        }

        seriesEpGridView = (GridView) findViewById(R.id.series_episodes_gridview);

        // Series context for episode stepping. Each key is optional, and a missing bundle is
        // caught and printed, leaving the fields at their defaults.
        try {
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
            // These two lookups change no field.
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);
        // The url extra is the stream to play; vId goes into the play log sent at the end of
        // onCreate.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId",0);
        getIntent().getStringExtra("description");
        // channelName is the key for saved positions and defaults to an empty string.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        }else{
            channelName = "";
        }
        // orgName is shown as the title and kept so asyncTune can reset channelName to it for
        // later episodes.
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs=getIntent().getStringExtra("orgName");
        }else{
            vodNameTv.setText("");
            orgVodNameIs="";
        }
        // Content kind, defaulting to vod; anything but series lets the seek keys work even when
        // gridFocusOrNot is true.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }
        Log.d(TAG, "onCreate: "+episodePos);
        try{
            // With isTv only the channel logo is shown; otherwise the VOD panel shows a 150 by 200
            // poster, or a placeholder when no logo is given.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String logo=getIntent().getExtras().getString("logo");
                Picasso.with(IjkVideoPlayerActivity.this).load(logo).placeholder(R.drawable.placefinal).into(livePoster);
            }else{
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logo=getIntent().getExtras().getString("logo");
                    Picasso.with(IjkVideoPlayerActivity.this).load(logo).resize(150,200).placeholder(R.drawable.placeholderblue1).into(vodPoster);
                }else{
                    Picasso.with(IjkVideoPlayerActivity.this).load(R.drawable.placeholderblue1).fit().into(vodPoster);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // checkPlease runs six times in all, first after 100 ms and then every 50 ms, hiding the
        // seek bar's indicator bubble each time.
        execute5Times=0;
        Handler pleaseHandler = new Handler();
        pleaseHandler.postDelayed(checkPlease, 100);
        // The sample image is hidden one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sample100Iv = (ImageView) findViewById(R.id.sample100_img);
                sample100Iv.setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();
        // Starts loading; onPrepared fires when the stream is ready and starts playback.
        playChannel(movieStreamUrl, true);
        // Range 0 to 100 matches the percentages that utils produces.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Starts the half-second label loop and the five-second control hide.
        updateProgressBar();
        startHandler();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // Only drags by the user seek, so setProgress calls from the refresh loop and key
                // handlers never move playback.
                if (seekParams.fromUser) {
                    long totalDuration = videoView.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // The bar's progress plus one is converted by utils into a position against
                    // the current duration.
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);

                    // forward or backward to certain seconds
                    videoView.seekTo(currentPosition);
                    // Labels are refreshed at once from the player instead of waiting for the next
                    // loop tick.
                    long totalDuration1 = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();

                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));

                    if (currentDuration > totalDuration1) {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                    } else {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the bars again as soon as the status bar or the navigation bar shows up
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideActionBar();
                        }
                    }
                });
        // The bar does not take D-pad focus, so the arrow keys go to the seek logic in onKeyDown.
        progressBar.setFocusable(false);
        try{
            // Reports the start of playback in the background with the video id and stream URL;
            // failures are only printed.
            new setVodLogPlayTask().execute(String.valueOf(vId),movieStreamUrl);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the first tick of mUpdateTimeTask half a second from now; calling it again would start
     * a second chain of ticks.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Re-hides the bars through HomeActivity, only when tabletSize is true.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(IjkVideoPlayerActivity.this);
        }
    }

    /**
     * Counts checkPlease runs; onCreate resets it to 0.
     */
    int execute5Times;
    /**
     * Re-posts itself while the count is below 5 and counts after the check: runs at counts 0 to 4
     * each re-post, the run at count 5 does not, so it runs six times.
     */
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (execute5Times < 5) {
                Handler pleaseHandler = new Handler();
                pleaseHandler.postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    /**
     * A touch press shows the controls and schedules them to hide in five seconds; the event still
     * goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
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
     * Set once channelInfoTimer has applied a seek; a key press that opens the preview clears it
     * so the timer polls again.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every 100 ms while seek keys are pressed. Once more than 1000 ms has passed since
     * lastShowing, it seeks by the pending amount, clears the pending state, hides the preview and
     * shows the controls. Each press moves lastShowing, so the seek lands one second after the
     * last press.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastShowing) > 1000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if(videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();
                                if (currentPosition + forwardTime <= videoView.getDuration()) {
                                    // The pending count is in seconds and is scaled to
                                    // milliseconds just before seeking; when the bound test fails
                                    // the seek goes to the end instead.
                                    forwardTime = forwardTime * 1000;
                                    videoView.seekTo(currentPosition + forwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            if(videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();
                                if (currentPosition + backwardTime <= videoView.getDuration()) {
                                    // backwardTime is negative, so adding it moves back: position
                                    // 90000 with -20 seconds seeks to 70000.
                                    backwardTime = backwardTime * 1000;
                                    videoView.seekTo(currentPosition + backwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        // Pending state is cleared so the next press starts a fresh preview.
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
                } else {
                    // Keeps polling while the last press is under one second old.
                    if (!dismissChannelInfoLayout) {
                        Handler h = new Handler();
                        h.postDelayed(channelInfoTimer, 100);
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    };

    /**
     * Maps remote and D-pad keys to player actions. Branches that return true consume the key;
     * every other branch ends in the default handling, which for back gives the usual back
     * behaviour after the position has been saved.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press with controls showing only hides them and is consumed; a press
            // with controls hidden saves the position and leaves.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sample100Iv = (ImageView) findViewById(R.id.sample100_img);
                sample100Iv.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    // Stops the date and progress loops from re-posting.
                    destroying = true;
                    String channelName1 = channelName;
                    long lastTiming = videoView.getCurrentPosition();
                    Log.d(TAG, "back: " + channelName1 + " " + lastTiming + " " + videoView.getDuration());
                    // Within the last minute the saved entry is removed: duration 3600000 and
                    // position 3550000 passes 3540000. Otherwise a position above 60000 is added
                    // or updated, shorter ones are not saved. A negative duration skips all of
                    // this.
                    if (videoView.getDuration() >= 0) {
                        if (lastTiming >= (videoView.getDuration() - 60000) && videoView.getDuration() != -1) {
                            if (playerDB.checkExist().contains(channelName1)) {
                                playerDB.removeChannel(channelName1);
                            }
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else {
                            if (playerDB.checkExist().contains(channelName1)) {
                                Log.d(TAG, "onKeyDown: update timing " + lastTiming);
                                if (lastTiming > 60000) {
                                    playerDB.updateChannel(channelName1, String.valueOf(lastTiming));
                                }
                            } else {
                                Log.d(TAG, "onKeyDown: add timing " + lastTiming);
                                if (lastTiming > 60000) {
                                    playerDB.addChannel(channelName1, String.valueOf(lastTiming));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu opens the audio track picker and is consumed.
            showAudioDialog();
            hideActionBar();
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
            // Up and down only show the controls and schedule them to hide.
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center toggles play and pause; its key-up is consumed in onKeyUp.
            playControl();
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // In a series with the episode grid focused, seek keys are consumed without seeking.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return true;
            }
            // Switching to a backward seek drops any pending forward amount.
            forwardTime = 0;
            isForward = false;
            isBackward = true;

            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Preview already open: only lastShowing and the pending amount change, while the
            // timer posted by the first press keeps polling.
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                // Each press takes 10 more seconds off the target; with position 125000 and two
                // presses the preview is 125000 - 20000 = 105000.
                backwardTime = (backwardTime - 10);
                long backwardingTime=(videoView.getCurrentPosition() + backwardTime*1000);
                if((backwardingTime)>0){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(backwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( backwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(backwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(backwardingTime));
                }else{
                    // A target at or before zero previews as 0:00 with progress 0.
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }

            } else {
                // First press opens the preview and starts the polling timer that applies the
                // seek.
                dismissChannelInfoLayout = false;
                Handler h = new Handler();
                h.postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = (backwardTime - 10);
                long backwardingTime=(videoView.getCurrentPosition() + backwardTime*1000);
                if((backwardingTime)>0){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(backwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( backwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(backwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(backwardingTime));
                }else{
                    forwardTimeTV.setText("0:00"+" / " +utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"+ "0:00");
                    songCurrentDurationLabel.setText("" +"0:00");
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
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                // Each press adds 10 seconds; with position 30000 and three presses the preview is
                // 60000, shown against the duration.
                forwardTime = (forwardTime + 10);
                long forwardingTime=(videoView.getCurrentPosition() + forwardTime*1000);
                if(forwardingTime <= videoView.getDuration()){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(forwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( forwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(forwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(forwardingTime));
                }else{
                    // A target past the end previews as the full duration at 100 percent.
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            } else {
                // First forward press opens the preview and starts channelInfoTimer.
                dismissChannelInfoLayout = false;
                Handler h = new Handler();
                h.postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = (forwardTime + 10);
                long forwardingTime=(videoView.getCurrentPosition() + forwardTime*1000);
                if(forwardingTime<=videoView.getDuration()){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(forwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( forwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(forwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(forwardingTime));
                }else{
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastForward) {
            // The fast-forward key repeats the D-pad right logic step for step.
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
                forwardTime = (forwardTime + 10);
                long forwardingTime=(videoView.getCurrentPosition() + forwardTime*1000);
                if(forwardingTime <= videoView.getDuration()){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(forwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( forwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(forwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(forwardingTime));
                }else{
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            } else {
                dismissChannelInfoLayout = false;
                Handler h = new Handler();
                h.postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = (forwardTime + 10);
                long forwardingTime=(videoView.getCurrentPosition() + forwardTime*1000);
                if(forwardingTime<=videoView.getDuration()){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(forwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( forwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(forwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(forwardingTime));
                }else{
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastRewind) {
            // The rewind key repeats the D-pad left logic step for step.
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
                backwardTime = (backwardTime - 10);
                long backwardingTime=(videoView.getCurrentPosition() + backwardTime*1000);
                if((backwardingTime)>0){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(backwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( backwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(backwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(backwardingTime));
                }else{
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }
            } else {
                dismissChannelInfoLayout = false;
                Handler h = new Handler();
                h.postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = (backwardTime - 10);
                long backwardingTime=(videoView.getCurrentPosition() + backwardTime*1000);
                if((backwardingTime)>0){
                    forwardTimeTV.setText(utils.milliSecondsToTimer(backwardingTime) + " / " +
                            utils.milliSecondsToTimer(videoView.getDuration()));
                    // Calculating progress percentage
                    int progress = utils.getProgressPercentage( backwardingTime,videoView.getDuration());
                    //Set progress
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(backwardingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(backwardingTime));
                }else{
                    forwardTimeTV.setText("0:00"+" / " +utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"+ "0:00");
                    songCurrentDurationLabel.setText("" +"0:00");
                }
            }
        } else if (keyCode == Constants.playPause) {
            // The play/pause key toggles the same way as center.
            playControl();
        } else if (keyCode == Constants.playStop) {
            // The stop key stops the stream and closes the screen.
            if (videoView != null) {
                videoView.stopPlayback();
            }
            finish();
        } else if (keyCode == Constants.playSubs) {
            // The subtitle key is consumed here without an action
        } else if (keyCode == Constants.playAud) {
            // The audio key opens the track picker; unlike menu, the key is not consumed.
            try {
                showAudioDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playInfo) {
            // The info key shows the controls for five seconds.
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if (keyCode == Constants.playNext) {
            try {
                // Only playback started with vivaVod steps episodes. Ascending order moves to
                // episodePos + 1, descending to episodePos - 1; episodePos keeps the new value
                // even when it falls outside the list and nothing loads.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFile != null && !vodFile.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                if (episodePos < vodFile.size()) {
                                    // The episode is resolved in the background by
                                    // TVSerialDownloader, which ends by retuning the player;
                                    // without a category id nothing happens.
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                channelIdIs,
                                                vodFile.get(episodePos).season_id,
                                                vodFile.get(episodePos).id,
                                                vodFile.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFile != null && !vodFile.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                channelIdIs,
                                                vodFile.get(episodePos).season_id,
                                                vodFile.get(episodePos).id,
                                                vodFile.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (keyCode == Constants.playPrev) {
            try {
                // Previous mirrors next with the direction reversed: ascending order steps down
                // the list, descending order steps up.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFile != null && !vodFile.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                channelIdIs,
                                                vodFile.get(episodePos).season_id,
                                                vodFile.get(episodePos).id,
                                                vodFile.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFile != null && !vodFile.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                if (episodePos < vodFile.size()) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                channelIdIs,
                                                vodFile.get(episodePos).season_id,
                                                vodFile.get(episodePos).id,
                                                vodFile.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the audio languages gathered at render start in a dialog. Choosing a row saves the
     * current position and the row's track index, then reloads the same URL directly so
     * changeDualAudio stays set; onPrepared and its info listener then select the track and seek
     * back. Before rendering starts the list is empty.
     */
    private void showAudioDialog() {
        try {
            final Dialog seriesEpDialog =  new Dialog(IjkVideoPlayerActivity.this);
            LayoutInflater inflater =  getLayoutInflater();
            View convertView = inflater.inflate(R.layout.series_episode_listview, null);
            ListView listView = (ListView) convertView.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }
            // MyAdapter renders each language string as one row.
            final ListAdapter adapter = new MyAdapter(IjkVideoPlayerActivity.this, R.layout.series_episode_listitems, audioTrackArrayList);
            listView.setAdapter(adapter);

            // Set up item click listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position is read before the stream is stopped.
                        seekTimeIs = videoView.getCurrentPosition();
                        changeDualAudio = true;
                        // The index comes from the row-ordered index list, so each row selects
                        // its own track.
                        selectedTrackIs = audioTrackIndexList.get(position);
                        // The reload uses the same headers as playChannel but bypasses it, so the
                        // switch flags are not cleared.
                        videoView.stopPlayback();

                        Map<String, String> headers = new HashMap<>();
                        headers.put(
                                "User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setVideoURI(Uri.parse(movieStreamUrl), headers);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The dialog closes even when the reload throws.
                    seriesEpDialog.cancel();
                }
            });
            seriesEpDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holder-pattern adapter that shows each string in a series_episode_listitems row; that layout
     * is inflated directly, whatever resource id the constructor got.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        List<String> newList;
        LayoutInflater inflater;
        public MyAdapter(Context context, int textViewResourceId,
                         List<String> objects) {
            super(context, textViewResourceId, objects);
            myContext= context;
            newList= objects;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row finds its text view once and stores it in the tag; recycled rows reuse it.
            if (convertView == null) {
                holder= new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText((newList.get(position).toString()));
            return convertView;
        }
    }
    /**
     * Caches a row's text view so getView need not search for it again.
     */
    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Shows the control bar only when it is fully gone and then asks for focus on the seek bar;
     * hiding is left to the timers.
     */
    public void showControls(){
        if(playerControlsLayout.getVisibility()==View.GONE)
        {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Leaving the screen stops playback and reports the stop in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            if(videoView != null){
                videoView.stopPlayback();
            }new setVodLogStopTask().execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the center key-up so the default key-up handling does not also act on a press
     * already handled in onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Marks destroying so the timed loops stop, and stops the stream before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        destroying = true;
        if(videoView != null){
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Pausing shows both the upper panel and the control bar with the play icon; resuming hides
     * them with the pause icon. videoView must be non-null, since isPlaying is called before the
     * null checks.
     */
    public void playControl() {
        if (videoView.isPlaying()) {
            if (videoView != null) {
                videoView.pause();
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoView != null) {
                videoView.start();
                playPauseIv.setImageResource(R.drawable.pauseplay);
                btnPause.setBackgroundResource(R.drawable.pauseplay);
                playerUpperLayout.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
            }
        }
    }

    //Controls Visibilty Handling Done Here---------------------------------------------
    private Runnable mHideControls = new Runnable() {
        // Hides only the control bar; the upper panel keeps its state.
        public void run() {
            playerControlsLayout.setVisibility(LinearLayout.GONE);
        }
    };

    /**
     * Schedules the bar to hide in five seconds. Earlier posts are not cancelled, so the earliest
     * pending post decides when it hides; onUserInteraction cancels first.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Any key or touch restarts the countdown by removing every pending hide post and adding one.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();//stop first and then start
        startHandler();
    }
    //------------------------------------------------------------------------------

    public void asyncTune(String streamUrl) {
        // Runs on the UI thread from AsyncTuneRunnable. Nothing happens if the last protocol call
        // reported an error or the URL is empty; otherwise the title becomes the resume key again
        // and the URL is played.
        int lastError = StalkerProtocol.getLastError();
        if (lastError != 0) {
            return;
        }
        if (streamUrl == null || streamUrl.isEmpty()) {
            return;
        }
        // Saved positions for this episode are keyed by the original title.
        channelName = orgVodNameIs;
        movieStreamUrl = streamUrl;
        playChannel(streamUrl, true);
    }

    /**
     * Resolves a playable episode URL on a worker thread. The loop fetches a new token when none
     * exists or after a 403. A profile result of 2 with stored credentials triggers a login and a
     * second profile fetch; any other failure leaves the loop.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String streamUrl;
        String episodeId;
        String seriesNumber;
        boolean canceled;
        public AsyncTuneRunnable(Context context,String episodeId,String seriesNumber) {
            this.context = context;
            this.episodeId=episodeId;
            this.seriesNumber=seriesNumber;
        }
        /**
         * Sets a flag checked only between attempts and before the URL is handed back.
         */
        public void Cancel() {
            canceled = true;
        }
        @Override
        public void run() {
            // A break before the first URL request leaves this empty, so asyncTune ignores it.
            streamUrl = "";
            boolean retry = false;
            int errInvalidCredentialRetries = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int getProfilesResult = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), auth, context);
                    if (getProfilesResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        getProfilesResult = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                StalkerThread.getHost(), auth, context);
                        if (getProfilesResult != 0) {
                            break;
                        }
                    } else if (getProfilesResult != 0) {
                        break;
                    }
                }
                // The episode id goes into a file path, e.g. id 42 gives /media/file_42.mpg, which
                // is passed with the series number to build a temporary link.
                String episodeIdIs= "/media/file_"+episodeId+".mpg";
                String episodeNumberIs= seriesNumber;
                Log.d(TAG, "run: "+episodeIdIs+" "+episodeNumberIs);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), episodeIdIs,episodeNumberIs, "");

                // First 403 makes the counter 1, below 2, so one retry; a second 403 makes it 2
                // and the loop ends.
                if (StalkerProtocol.getLastError() == 403 && ++errInvalidCredentialRetries < 2) {
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry && !canceled);
            if (canceled) {
                return;
            }
            // The video view is only touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Runs each time a stream is ready: shows the resolution, installs the track listener, starts
     * playback, seeks back after an audio switch, and on the first preparation offers to resume a
     * saved position.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideActionBar();
        try {
            if (channelResolutionTv != null) {
                // Shown as width * height, e.g. 1920 * 1080.
                videoResolutionIs = mp.getVideoWidth() + " * " + mp.getVideoHeight();
                channelResolutionTv.setText(videoResolutionIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The track lists are rebuilt when rendering starts.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        IMediaPlayer iMediaPlayer = mp;
                        // Requires an IjkMediaPlayer underneath; the cast throws for any other
                        // player type.
                        iijkmediaPlayer = (IjkMediaPlayer)iMediaPlayer;
                        IjkTrackInfo[] trackInfo = iijkmediaPlayer.getTrackInfo();
                        audioTrackArrayList.clear();
                        audiotrackMap.clear();
                        audioTrackIndexList.clear();
                        Log.d(TAG, "onInfoooo: " + trackInfo.length);
                        for (int index = 0; index < trackInfo.length; index++) {
                            Log.d(TAG, "onInfo inside: " + trackInfo[index].getLanguage() + " " + trackInfo[index].getTrackType() + " " + trackInfo[index].getInfoInline());
                            // Only audio tracks are listed. Each row's track index is kept in
                            // row order, so rows that share a language still point at their own
                            // track.
                            if (trackInfo[index].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                audioTrackArrayList.add(trackInfo[index].getLanguage());
                                audiotrackMap.put(trackInfo[index].getLanguage(), index);
                                audioTrackIndexList.add(index);

                            }
                        }
                        // After an audio switch the current audio track is dropped and the chosen
                        // index selected.
                        if (changeDualAudio) {
                            Log.d(TAG, "onPrepared: on info" + selectedTrackIs + " " + iijkmediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                            iijkmediaPlayer.deselectTrack(iijkmediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                            iijkmediaPlayer.selectTrack(selectedTrackIs);
                        }
                        break;
                }
                return true;
            }
        });

        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());
        // A resume seek runs only after an audio-track switch, and only when the saved position
        // still fits inside the new duration. The player is started first and seeks second.
        // playChannel clears changeDualAudio for every new stream.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
            startHandler();

        } else {
            videoView.start();
            startHandler();
        }

        // If channelName has a saved time that fits in the duration, playback is paused and a
        // dialog offers resume or restart; a saved 754000 with duration 2700000 shows it. The
        // stored value is read with Integer.parseInt.
        if (executeOnlyOncePlease) {
            final String channelName1 = channelName;
            if (playerDB.checkExist().contains(channelName1)) {
                final int channelTime = Integer.parseInt(playerDB.getChannelTime(channelName1));
                Log.d("Robin", "channelTime: "+channelTime+" "+videoView.getDuration());

                if (channelTime <= videoView.getDuration()) {
                    //Show a Popup to Resume
                    showControls();
                    videoView.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);
                    final Dialog playerDialogue = new Dialog(IjkVideoPlayerActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View convertView = inflater.inflate(R.layout.app_player_dialog, null);
                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(convertView);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button resumeBtn = (Button) convertView.findViewById(R.id.dialog_resume);
                    Button startBtn = (Button) convertView.findViewById(R.id.dialog_start);
                    // Cancelling the dialog with back leaves playback paused.
                    playerDialogue.setCancelable(true);

                    resumeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                videoView.start();
                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();
                                // The seek comes after start, the same order used after an audio
                                // switch.
                                videoView.seekTo(channelTime);
                                if (playerDialogue.isShowing())
                                    playerDialogue.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    startBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Starting over deletes the saved time so the prompt does not
                                // return for this title.
                                playerDB.removeChannel(channelName1);
                                videoView.start();
                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();
                                if (playerDialogue.isShowing())
                                    playerDialogue.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    playerDialogue.show();
                }
            }
            // Cleared whether or not a prompt was shown, so later preparations never prompt.
            executeOnlyOncePlease = false;
        }
    }

    /**
     * At the end of a stream with no earlier error, stops playback, removes the saved position,
     * and for vivaVod series loads the next episode in list order. An empty list, running past
     * either end, or other content closes the screen.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {

        hideActionBar();
        try {

            // onError sets this flag, so a completion after an error does nothing here;
            // playChannel clears it for the next stream.
            if (!isErrorOccured) {
                isErrorOccured = false;

                if (videoView != null) {
                    videoView.stopPlayback();
                }

                Log.d(TAG, "onPlayerStateChanged: State end called...");
                final String channelName1 = channelName;
                if (playerDB.checkExist().contains(channelName1)) {
                    playerDB.removeChannel(channelName1);
                }
                try {
                    if (getIntent().getExtras().containsKey("vivaVod")) {
                        Log.d(TAG, "onPlayerStateChanged: yes inside.");
                        if (ChannelManager.getVivaSeriesFile() != null) {
                            if (isAscendingOrder) {
                                List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vodFile != null && !vodFile.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                    // Ascending example: episodePos 3 in a list of 5 loads index
                                    // 4; from index 4 it becomes 5 and the screen closes.
                                    episodePos = episodePos + 1;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                    if (episodePos < vodFile.size()) {
                                        if (catIdIs != null) {
                                            new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                    channelIdIs,
                                                    vodFile.get(episodePos).season_id,
                                                    vodFile.get(episodePos).id,
                                                    vodFile.get(episodePos).series_number).execute();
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
                                List<VodFile> vodFile = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vodFile != null && !vodFile.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                    // Descending order walks toward index 0 and closes once it
                                    // goes below.
                                    episodePos = episodePos - 1;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFile.size());
                                    if (episodePos >= 0) {
                                        if (catIdIs != null) {
                                            new TVSerialDownloader(IjkVideoPlayerActivity.this, catIdIs,
                                                    channelIdIs,
                                                    vodFile.get(episodePos).season_id,
                                                    vodFile.get(episodePos).id,
                                                    vodFile.get(episodePos).series_number).execute();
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
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the error for onCompletion and returns false, leaving the error otherwise unhandled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;
        hideActionBar();
        return false;
    }

    /**
     * Sends a stop log in the background; any exception is printed and an empty string returned.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... values) {
            try {
                // some actions that take times to complete
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();

            }
            return "";
        }
    }

    /**
     * Sends a play log in the background with values[0] as the video id and values[1] as the
     * stream URL.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... values) {
            try {
                // some actions that take times to complete
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(),values[0],values[1]);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return "";
        }
    }

    /**
     * Finds the file id for one episode in the background, with the same token refresh and single
     * 403 retry as AsyncTuneRunnable, then starts an AsyncTuneRunnable thread to turn that id into
     * a URL. A cancel, a failed login or an empty id ends the chain with nothing played.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        String catId;
        int chId;
        String seasonId;
        String episodeId;
        boolean canceled;
        String Id = "";
        String epNoIs;

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId,String epNoIs) {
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
        protected String doInBackground(String... values) {
            boolean retry = false;
            int errInvalidCredentialRetries = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int getProfilesResult = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), auth, context);
                    if (getProfilesResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        getProfilesResult = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                StalkerThread.getHost(), auth, context);
                        if (getProfilesResult != 0) {
                            break;
                        }
                    } else if (getProfilesResult != 0) {
                        break;
                    }
                }
                Log.d(TAG, "doInBackground: "+catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId,1,seasonId, episodeId);
                if (StalkerProtocol.getLastError() == 403 && ++errInvalidCredentialRetries < 2) {
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry && !canceled);
            if (canceled) {
                return null;
            }
            if (Id == null || Id.isEmpty()) {
                return null;
            }
            Log.d(TAG, "doInBackground: "+Id+" "+epNoIs);
            // The URL step runs on a new thread started from this background thread; the task's
            // own result is always null.
            AsyncTuneRunnable runnable = new AsyncTuneRunnable(IjkVideoPlayerActivity.this,Id,epNoIs);
            Thread t = new Thread(runnable);
            t.start();
            return null;
        }


    }

    /**
     * Builds a series link from values[0] and values[1] in the background, storing it in
     * movieStreamUrl along with the episode number; onPostExecute then names the resume key and
     * plays the link.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... values) {
            try {
                seriesEpNo = "";


                String ch =  StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), values[0], values[1], "");

                movieStreamUrl = ch;
                seriesEpNo = values[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The resume key joins title, season text and episode number with no separators.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playChannel(movieStreamUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a URL into the video view with fixed User-Agent and X-User-Agent headers. Clearing
     * both flags first means a new stream neither seeks to an old audio-switch position nor
     * ignores its own completion. initial is only logged.
     */
    void playChannel(String url, boolean initial) {
        try {
            Log.d(TAG, "playChannel: " + initial);
            isErrorOccured = false;
            changeDualAudio = false;
            Map<String, String> headers = new HashMap<>();
            headers.put(
                    "User-Agent",
                    "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // A media controller is created once, with show overridden to hide; it is not attached
            // to the view here.
            if(mc==null) {
                mc = new MediaController(this,true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }
            // Setting the URI starts preparation; onPrepared follows when ready, onError if
            // loading fails.
            videoView.setVideoURI(Uri.parse(url), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the current URL as a non-initial play.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(movieStreamUrl, false);
        }
    };

}
