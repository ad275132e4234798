/*
 * Plays one video stream full-screen in an IjkVideoView and drives it from remote-control keys. It
 * shows a controls bar that hides itself, a seek preview that moves in ten-second steps, an
 * audio-track picker and a prompt to resume from a saved position. onCreate reads the intent
 * extras, starts playChannel with the "url" extra and starts the Handler loops for the clock, the
 * progress bar and the indicator. The player callbacks onPrepared, onCompletion and onError
 * coordinate through the flags changeDualAudio, isErrorOccured and executeOnlyOncePlease. At the
 * end of an episode, TVSerialDownloader looks up the next one in ChannelManager's list and chains
 * into AsyncTuneRunnable, which calls asyncTune back on the UI thread. Saved positions are keyed
 * by channelName in a static PlayerDB: they are written or removed on Back, removed on completion
 * and read once after the first prepare.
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
import android.util.DisplayMetrics;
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

/**
 * The activity is its own error, completion and prepared listener for the video view, so the three
 * overrides near the end of the class receive every player event.
 */
public class IjkTvVideoPlayerActivity extends Activity implements
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener {

    private static final String TAG = "IjkTvVideoPlayerAct";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    /**
     * executeOnlyOncePlease limits the resume prompt to the first onPrepared. destroying stops the
     * clock and progress loops from posting themselves again. isAscendingOrder decides whether the
     * next episode is at the index above or below episodePos.
     */
    boolean executeOnlyOncePlease, tabletSize, isErrorOccured, paused, destroying, isAscendingOrder;
    /**
     * episodePos indexes ChannelManager's series episode list and moves by one each time an
     * episode completes or a next or previous key is pressed. vId is passed to the play-log task.
     */
    int channelIdIs, seasonNumberIs, episodePos, vId = 0;
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    /**
     * Keyed by language, so when two audio tracks share a language only the last track index is
     * kept. The dialog uses audioTrackIndexList, not this map.
     */
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    ArrayList<Integer> audioTrackIndexList = new ArrayList<>();
    private IndicatorSeekBar progressBar;
    private Utilities utils;
    /**
     * Set only when onInfo reports that rendering has started, so it is null until the first frame
     * of the first stream.
     */
    IjkMediaPlayer iijkmediaPlayer;
    /**
     * changeDualAudio is true from the moment a track is picked in the audio dialog until the next
     * playChannel. While it is true, onPrepared seeks back to seekTimeIs and onInfo switches to
     * the player track index held in selectedTrackIs.
     */
    boolean changeDualAudio;
    int seekTimeIs, selectedTrackIs;
    /**
     * Main-thread handler shared by the progress loop and the auto-hide of the controls.
     * stopHandler removes only mHideControls from it.
     */
    private Handler mHandler = new Handler();
    private TextView songTitleLabel;
    TextView channelResolutionTv;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private ImageView btnPause;
    MediaController mc;
    IjkVideoView videoView;
    /**
     * Visible while a seek preview is pending. The progress loop skips its updates while this
     * layout is visible, so the previewed time on the bar is not overwritten.
     */
    LinearLayout For_Back_Layout;
    TextView forwardTimeTV, vodDateTv;
    /**
     * Seek offsets in seconds, built up in steps of 10 per key press. forwardTime grows upward and
     * backwardTime grows downward into negative numbers. channelInfoTimer multiplies them by 1000
     * when it applies the jump.
     */
    int forwardTime, backwardTime;
    /**
     * When gridFocusOrNot is true and the content is a series, the seek keys in onKeyDown return
     * true at once and nothing else happens.
     */
    boolean isForward, isBackward, gridFocusOrNot;
    ImageView playPauseIv, livePoster, vodPoster;
    RelativeLayout playerUpperLayout;
    private LinearLayout playerControlsLayout;
    ImageView upDownIv;
    LinearLayout vodLaytout;
    TextView vodNameTv;
    static int displayWidth, displayHeight;
    /**
     * Static, so every instance of this activity reads and writes the same saved-position store.
     * onCreate creates it only if it is still null.
     */
    static PlayerDB playerDB;
    String catIdIs;
    String cmd = "";
    String channelName;
    /**
     * URL of the stream now playing. asyncTune and getTvSeriesTempLinkTask replace it, and the
     * audio-track reload and replayRunnable play it again.
     */
    String movieStreamUrl;
    /**
     * Base title of the item. asyncTune copies it into channelName, and getTvSeriesTempLinkTask
     * builds channelName from it plus the season and episode text.
     */
    String orgVodNameIs;
    String seasonNameNumberIs;
    /**
     * Either the intent's "vodOrSeries" value or "vod". Only an exact "series" lets gridFocusOrNot
     * block the seek keys.
     */
    String vodOrTvSeries;
    GridView seriesEpGridView;
    AlertDialog downDialog;
    List<String> series = new ArrayList<>();

    String videoResolutionIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_tv_video_player);
        // Keeps the display awake and hides the status bar for the whole time the activity is in
        // the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView()
                .setSystemUiVisibility(8);
        // The action bar is hidden twice: once through the platform ActionBar if there is one, and
        // once through HomeActivity's helper.
        ActionBar actionBarSupport = getActionBar();
        if (actionBarSupport != null)
            actionBarSupport.hide();
        HomeActivity.hideActionBar(IjkTvVideoPlayerActivity.this);
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        upDownIv = (ImageView) findViewById(R.id.ud_iv);
        upDownIv.setVisibility(View.GONE);

        // The stored order preference overrides the default. When the key is missing, the fallback
        // "Ascendingorder" keeps ascending order, and any other stored value means descending.
        isAscendingOrder = true;
        //get shared key
        SharedPreferences sharedPreferences = getSharedPreferences("PrefTvShowOrder", MODE_PRIVATE);
        String getAorD = sharedPreferences.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (getAorD.equals("Ascendingorder")) {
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
        // Resets the seek-preview state and the one-time resume flag. The static selected subtitle
        // and audio track indices in Constants are cleared to 0 at each launch.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        videoView = (IjkVideoView) findViewById(R.id.movie);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes the view from HomeActivity's screen dimensions multiplied by the display density.
        // For example, a width of 960 at density 2.0 gives 1920 pixels. Margins are zeroed so the
        // video starts at the top-left corner.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = (int) (HomeActivity.getScreenWidth() * metrics.density);
        layoutParams.height = (int) (HomeActivity.getScreenHeight() * metrics.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        // Gives the view no controller, so the only on-screen controls are this activity's own
        // layouts.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(IjkTvVideoPlayerActivity.this);
        videoView.setOnCompletionListener(IjkTvVideoPlayerActivity.this);
        videoView.setOnPreparedListener(IjkTvVideoPlayerActivity.this);
        videoView.requestFocus();
        // Returning false leaves the key unhandled, so it still reaches the activity's onKeyDown
        // after the action bar is hidden.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // any key press hides the action bar
                hideActionBar();
                return false;
            }
        });

        // Returning false lets the touch go on to onTouchEvent, which shows the controls.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideActionBar();
                return false;
            }
        });

        videoView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideActionBar();
                    }
                });
        // Writes the clock label once at start in the form "HH:mm | full day name, day. month name
        // year". setDateTime then rewrites it every 20 seconds.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedDate = dateFormat.format(c.getTime());
            vodDateTv.setText(df.format(c.getTime()) + " | " + formattedDate);
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first launch creates the store. Later launches reuse the static instance and
        // its data.
        if (playerDB == null) {
            playerDB = new PlayerDB(IjkTvVideoPlayerActivity.this);
        }
        //series related intents
        seriesEpGridView = (GridView) findViewById(R.id.series_episodes_gridview);
        // Each extra is read only when its key is present, so any missing key leaves its field at
        // the default: 0, null or "". If the intent has no extras at all, the exception is caught
        // here.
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
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);

        // The "url" extra is the first stream played. vId falls back to 0 when it is absent.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // channelName is the key used for saved positions in PlayerDB. It is "" when there is no
        // "name" extra, so all unnamed items share one entry.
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
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePos);
        try {
            // Only the presence of the "isTv" key matters, not its value. If it is present, the
            // live poster is shown and the VOD block is hidden. Otherwise the VOD poster is
            // resized to 150 by 200 or filled with the placeholder drawable.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                String posterUrl = getIntent().getExtras().getString("logo");
                Picasso.with(this).load(posterUrl).placeholder(R.drawable.placefinal).into(livePoster);

            } else {
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String posterUrl = getIntent().getExtras().getString("logo");
                    Picasso.with(this).load(posterUrl).resize(150, 200).placeholder(R.drawable.placeholderblue1).into(vodPoster);
                } else {
                    Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(vodPoster);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter must be zero before checkPlease first runs, or the indicator would be hidden
        // fewer times.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        // Hides the sample100_img overlay one second after launch. The Back key also hides it when
        // it closes the controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000);

        // utils must exist before playChannel and before the first progress tick 500 ms later,
        // which uses it to format times. The bar's 0 to 100 range matches the percentage the
        // progress loop writes into it.
        utils = new Utilities();
        playChannel(movieStreamUrl, true);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        updateProgressBar();
        startHandler();
        // Only drags by the user seek. One is added to the bar value before Utilities turns it
        // into milliseconds of the current duration. The labels are then refreshed at once rather
        // than waiting up to 500 ms for the progress loop.
        progressBar
                .setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(
                            SeekParams seekParams) {
                        if (seekParams.fromUser) {
                            long totalDuration = videoView.getDuration();
                            Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                            int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                            videoView.seekTo(currentPosition);
                            long totalDuration1 = videoView.getDuration();
                            long currentDuration = videoView.getCurrentPosition();
                            // Displaying Total Duration time
                            songTotalDurationLabel.setText(""
                                    + utils.milliSecondsToTimer(totalDuration1));
                            // Displaying time completed playing
                            if (currentDuration > totalDuration1) {
                                songCurrentDurationLabel.setText(""
                                        + utils.milliSecondsToTimer(totalDuration1));
                            } else {
                                songCurrentDurationLabel.setText(""
                                        + utils.milliSecondsToTimer(currentDuration));
                            }

                        }
                    }

                    @Override
                    public void onStartTrackingTouch(
                            IndicatorSeekBar indicatorSeekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(
                            IndicatorSeekBar indicatorSeekBar) {

                    }
                });
        // Whenever the system bars come back, that is when either the full-screen bit or the
        // hide-navigation bit is cleared, the listener asks hideActionBar to hide them again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideActionBar();
                        }
                    }
                });
        // Keeps the seek bar from taking key focus, so directional keys go to onKeyDown and its
        // own seek-preview logic.
        progressBar.setFocusable(false);
        //start vod log
        try {
            // Sends the play log in the background with the item id and stream URL as strings. A
            // failure is only printed.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //refreshes the clock label every 20 seconds
    Runnable setDateTime = new Runnable() {
        // Posts itself again only while destroying is false. Each post uses a new Handler created
        // on the thread this runs on.
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String formattedDate = dateFormat.format(c.getTime());
                if (vodDateTv != null) {
                    vodDateTv.setText(df.format(c.getTime()) + " | " + formattedDate);
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Latest formatted position and duration, written on every progress tick and reused in the
     * indicator text.
     */
    String currentDurationTime = "", totalDurationTime = "";
    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Starts the progress loop. The first tick runs after 500 ms, and mUpdateTimeTask then
        // posts itself again every 500 ms.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // While the seek preview is showing, the bar and labels are left as the key
                // handlers set them. Only the self-repost below still happens.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    // A negative duration, as the player reports before the length is known, is
                    // shown as 0:00. The percentage is then computed against 0.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);
                    songTotalDurationLabel.setText(""
                            + totalDurationTime);
                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText(""
                                + totalDurationTime);
                    } else {
                        songCurrentDurationLabel.setText(""
                                + currentDurationTime);
                    }


                    // Updating progress bar
                    int progress = utils.getProgressPercentage(
                            currentDuration, totalDuration);

                    progressBar.setProgress(progress);
                    // ${PROGRESS} is IndicatorSeekBar's placeholder for the current value. The
                    // formatted playing time is appended after it in the bubble.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);

                }
                // The repost is inside the try, so an exception thrown earlier in this run ends
                // the loop for good.
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    };

    /**
     * Counts runs of checkPlease. A repost happens while the count is below 5, so the runnable
     * runs six times: at 100 ms and then every 50 ms.
     */
    int execute5Times = 0;
    //hides the seek indicator a few times right after start
    Runnable checkPlease = new Runnable() {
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

    boolean dismissChannelInfoLayout = false;

    /**
     * Polls every 100 ms after a seek key press. Once more than 1000 ms have passed since the last
     * press in lastShowing, it applies the accumulated offset. The offset in seconds is multiplied
     * by 1000 and added to the current position. For example, two right presses give 20, which
     * becomes 20000 ms, so a position of 30000 seeks to 50000. Otherwise it seeks to the duration.
     * It then clears the counters, hides the preview and indicator, and shows the controls with a
     * fresh 5-second hide timer.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 1000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (videoView != null) {
                                int videoCurrentPosition = videoView.getCurrentPosition();
                                if ((forwardTime + videoCurrentPosition) <= videoView.getDuration()) {
                                    forwardTime = forwardTime * 1000;
                                    videoView.seekTo(videoCurrentPosition + forwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        // backwardTime is negative, so the same addition moves back. For example,
                        // -30 becomes -30000 ms, and a position of 95000 seeks to 65000.
                        if (isBackward) {
                            if (videoView != null) {
                                int videoCurrentPosition = videoView.getCurrentPosition();
                                if ((backwardTime + videoCurrentPosition) <= videoView.getDuration()) {
                                    backwardTime = backwardTime * 1000;
                                    videoView.seekTo(videoCurrentPosition + backwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }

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
                    // After the jump is applied, dismissChannelInfoLayout stops the polling. Only
                    // the first press of the next preview sets it back to false and posts the
                    // timer again.
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uptime in milliseconds of the most recent seek key press. channelInfoTimer measures its
     * one-second quiet period from this value.
     */
    long lastShowing;

    /**
     * Does nothing unless tabletSize is true. Every caller in this class relies on that check.
     */
    void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(IjkTvVideoPlayerActivity.this);
    }

    /**
     * A finger going down shows the controls and schedules them to hide 5 seconds later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    showControls();
                    startHandler();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back only closes a visible controls bar and consumes the key. A Back with the
        // controls hidden saves the position and then falls through to super.onKeyDown, which
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                //save video progress
                try {
                    // Setting destroying here stops the clock and progress loops before the
                    // activity goes away.
                    destroying = true;
                    String updatechannelName = channelName;
                    long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                    Log.d(TAG, "back: " + updatechannelName + " " + videoCurrentPlayingTime + " " + videoView.getDuration());
                    // A negative duration skips saving entirely. For a duration of 3,600,000 ms, a
                    // position at or after 3,540,000 deletes the saved entry. At 45,000 nothing is
                    // written, because both writes need more than 60,000. At 600,000 the string
                    // "600000" is added, or the existing entry is updated.
                    if (videoView.getDuration() >= 0) {
                        if (videoCurrentPlayingTime >= (videoView.getDuration() - 60000) && videoView.getDuration() != -1) {
                            //last minute removed
                            if (playerDB.checkExist().contains(updatechannelName))
                                playerDB.removeChannel(updatechannelName);
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else {
                            if (playerDB.checkExist().contains(updatechannelName)) {
                                Log.d(TAG, "onKeyDown: update timing " + videoCurrentPlayingTime);
                                if (videoCurrentPlayingTime > 60000)
                                    playerDB.updateChannel(updatechannelName, String.valueOf(videoCurrentPlayingTime));
                            } else {
                                Log.d(TAG, "onKeyDown: add timing " + videoCurrentPlayingTime);
                                if (videoCurrentPlayingTime > 60000)
                                    playerDB.addChannel(updatechannelName, String.valueOf(videoCurrentPlayingTime));
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) { //Change audio track menu key
            showAudioDialog();
            hideActionBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            //show and start handler
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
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
            // With the preview already visible, only the quiet-period clock restarts. For example,
            // at position 95000 a second press makes backwardTime -20, so the preview shows 75000.
            // At 0 or below, the preview shows 0:00 and an empty bar.
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();

                backwardTime = backwardTime - 10;
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (backwardTime * 1000);
                if (videoCurrentPlayingTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");

                }
            } else {
                // The first press of a preview resets the dismiss flag and starts the polling
                // timer before the layout appears. channelInfoTimer therefore applies whatever
                // offset has built up one second after the last press.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (backwardTime * 1000);
                if (videoCurrentPlayingTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");

                }
            }

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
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
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (forwardTime * 1000);
                if (videoCurrentPlayingTime <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));

                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));

                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();

                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (forwardTime * 1000);
                if (videoCurrentPlayingTime <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));

                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));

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
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();

                forwardTime = forwardTime + 10;
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (forwardTime * 1000);
                if (videoCurrentPlayingTime <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));

                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));

                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();

                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (forwardTime * 1000);
                if (videoCurrentPlayingTime <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));

                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));

                }
            }
        } else if ((keyCode == Constants.fastRewind)) {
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
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (backwardTime * 1000);
                if (videoCurrentPlayingTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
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
                long videoCurrentPlayingTime = (long) videoView.getCurrentPosition();
                videoCurrentPlayingTime = videoCurrentPlayingTime + (backwardTime * 1000);
                if (videoCurrentPlayingTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoCurrentPlayingTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(videoCurrentPlayingTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoCurrentPlayingTime));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");

                }
            }

        } else if (keyCode == Constants.playPause) {
            playControl();
        } else if (keyCode == Constants.playStop) {
            //finish Vod player
            if (videoView != null) {
                videoView.stopPlayback();
            }
            finish();
        } else if (keyCode == Constants.playSubs) {
            //subtitle key is ignored
        } else if (keyCode == Constants.playAud) {
            //change audio track
            try {
                showAudioDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playInfo) {
            //show the controls
            try {
                showControls();
                startHandler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.playNext) {
            //next episode
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                if (episodePos < vivaSeriesClicledEpisodes.size()) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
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
            //previous episode
            try {
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");
                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                episodePos = episodePos - 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                if (episodePos >= 0) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                episodePos = episodePos + 1;
                                Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                if (episodePos < vivaSeriesClicledEpisodes.size()) {
                                    if (catIdIs != null) {
                                        new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every branch that did not return already ends here. For Back, the superclass call is
        // what finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a list dialog of the audio track languages collected in onInfo. Before the first frame
     * has rendered that list is empty. Picking a row restarts the same URL. onPrepared then seeks
     * back to the saved position, and onInfo switches to the chosen track.
     */
    private void showAudioDialog() {
        try {
            final Dialog playerDialogue = new Dialog(this);
            final LayoutInflater inflater1 = getLayoutInflater();
            final View dialogView = inflater1.inflate(
                    R.layout.series_tv_episode_listview, null);
            final ListView channelItemsListViewIs = (ListView) dialogView
                    .findViewById(R.id.series_ep_listview);
            playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playerDialogue.setContentView(dialogView);
            try {
                playerDialogue.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            MyTvAdapter myAdapter = new MyTvAdapter(
                    IjkTvVideoPlayerActivity.this,
                    R.layout.series_tv_episode_listitems, audioTrackArrayList);
            channelItemsListViewIs.setAdapter(myAdapter);
            channelItemsListViewIs
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View myView, int myItemInt, long mylng) {
                            try {
                                seekTimeIs = videoView.getCurrentPosition();
                                changeDualAudio = true;
                                // The list and the index list are built together in onInfo, in
                                // row order, so each row selects its own track even when two
                                // tracks share a language.
                                selectedTrackIs = audioTrackIndexList.get(myItemInt);
                                // The stream is reloaded with setVideoURI directly rather than
                                // through playChannel, because playChannel clears changeDualAudio
                                // and the track switch depends on it. The two request headers are
                                // the same ones playChannel sends.
                                videoView.stopPlayback();
                                Map<String, String> dataSource = new HashMap<String, String>();
                                dataSource.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                                dataSource.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                                videoView.setVideoURI(Uri.parse(movieStreamUrl), dataSource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            playerDialogue.cancel();

                        }
                    });
            playerDialogue.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Row adapter for the audio dialog. It holds the same list object that was passed in, so any
     * later change to audioTrackArrayList shows up in the adapter's rows.
     */
    class MyTvAdapter extends ArrayAdapter<String> {

        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyTvAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Otherwise the TextView is
            // fetched from the holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater
                        .inflate(R.layout.series_tv_episode_listitems, null);
                holder.tvSname = (TextView) convertView
                        .findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvSname.setText(newList.get(position).toString());

            return convertView;
        }

    }

    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Resolves an episode id to a temporary stream URL on a worker thread, then hands the URL to
     * asyncTune on the UI thread. If authentication fails, streamUrl stays "" and asyncTune
     * ignores it.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String episodeId, seriesNumber;
        String streamUrl;

        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public AsyncTuneRunnable
                (Context _context, String programEpisodeId, String epNumber) {
            episodeId = programEpisodeId;
            context = _context;
            seriesNumber = epNumber;
        }

        public void run() {
            int retry = 0, retryCount = 0;
            streamUrl = "";

            do {
                // A new token is fetched when there is none or when a retry was requested. A
                // profile status of 2 counts as success only if stored credentials are in use, the
                // login succeeds and a second profile request returns 0. Any other non-zero status
                // ends the loop.
                if (StalkerThread.getAuth() == null || retry != 0) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    if (status == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed() && StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) &&
                                StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) == 0) {
                            status = 0;
                        } else {
                            status = 1;
                        }
                    }
                    if (status != 0) {   //still failing
                        break;
                    }
                }

                String cmd = "/media/file_" + episodeId + ".mpg";
                Log.d(TAG, "run: " + cmd + " " + seriesNumber);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd
                        , seriesNumber, "");
                // a 403 is retried once with a fresh token
                if (StalkerProtocol.getLastError() == 403 && ++retryCount < 2) {
                    retry = 1;
                } else {
                    retry = 0;
                }
            } while (retry != 0 && !canceled);

            if (canceled) return;
            //set url in main thread
            runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Looks up the playable file id for a season and episode in the background, using the same
     * token refresh and single 403 retry as AsyncTuneRunnable. A non-empty id starts an
     * AsyncTuneRunnable thread. This task itself returns null and does nothing on the UI thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        String Id = "";
        String catId;
        int chId;
        String epNoIs;

        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        String seasonId, episodeId;

        public TVSerialDownloader(Context _context, String _catId, int _chId, String _seasonId, String epId, String epNo) {
            context = _context;
            catId = _catId;
            chId = _chId;
            seasonId = _seasonId;
            episodeId = epId;
            epNoIs = epNo;
        }

        @Override
        protected String doInBackground(String... params) {
            int retry = 0, retryCount = 0;
            do {
                if (StalkerThread.getAuth() == null || retry != 0) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    if (status == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed() && StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) &&
                                StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) == 0) {
                            status = 0;
                        } else {
                            status = 1;
                        }
                    }
                    if (status != 0) {   //still failing
                        break;
                    }
                }

                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);
                // a 403 is retried once with a fresh token
                if (StalkerProtocol.getLastError() == 403 && ++retryCount < 2) {
                    retry = 1;
                } else {
                    retry = 0;
                }
            } while (retry != 0 && !canceled);

            // A cancelled lookup returns before any tune thread is started.
            if (canceled) return null;

            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                AsyncTuneRunnable downloader = new AsyncTuneRunnable(IjkTvVideoPlayerActivity.this, Id, epNoIs);
                Thread myThread = new Thread(downloader);
                myThread.start();
            }

            return null;
        }

    }

    /**
     * ids[0] and ids[1] are passed to StalkerProtocol.createSeriesTmpUrl, and ids[1] is also kept
     * as the episode text. movieStreamUrl is assigned on the background thread. onPostExecute then
     * rebuilds channelName from the base title, season text and episode text, and plays the URL.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        String seriesEpNo = "";

        protected String doInBackground(String... ids) {
            seriesEpNo = "";
            try {
                String movieStreamUrlIs = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ids[0], ids[1], "");
                movieStreamUrl = movieStreamUrlIs;
                seriesEpNo = ids[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String id) {
            try {
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playChannel(movieStreamUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the stop log in the background when the activity pauses. A failure is only printed.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
        protected String doInBackground(Integer... ids) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * ids[0] is the item id and ids[1] the stream URL, as passed from onCreate.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... ids) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ids[0], ids[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

    }

    private Runnable mHideControls = new Runnable() {
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Acts only when the bar is GONE, so a bar that is already showing keeps its focus and state.
     */
    public void showControls() {
        if ((playerControlsLayout.getVisibility() == View.GONE)) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Each call posts a new hide 5 seconds later without removing earlier posts. Only stopHandler
     * clears the pending ones.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Every key or touch cancels any pending hides and posts a fresh 5-second one, so the controls
     * stay up while the user keeps interacting.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Consumes the center key release so that only onKeyDown's playControl reacts to the press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Restarts the current movieStreamUrl through playChannel, which also clears the audio-switch
     * and error flags.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(movieStreamUrl, false);
        }
    };

    /**
     * Ignores the URL if StalkerProtocol's last request reported an error, or if the URL is null
     * or empty. channelName becomes the base title, so later episodes share one saved-position
     * key. By the time this runs, executeOnlyOncePlease is already false, so no resume prompt
     * appears for them.
     */
    public void asyncTune(String url) {
        if (StalkerProtocol.getLastError() != 0) return;
        if (url != null && !url.isEmpty()) {
            channelName = orgVodNameIs;
            movieStreamUrl = url;
            playChannel(url, true);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before playback stops, so the clock and progress loops do not post
        // again.
        destroying = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops playback whenever the activity leaves the foreground, and sends the stop log in
        // the background.
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            if (videoView != null) {
                videoView.stopPlayback();
            }
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the error and audio-switch flags so that the next onPrepared and onCompletion treat
     * the stream as a fresh start. It then sets the URI with two request headers, and the player
     * prepares in the background until onPrepared is called.
     */
    void playChannel(String url, boolean is1stChannel) {
        try {
            Log.d(TAG, "playChannel: " + is1stChannel);
            isErrorOccured = false;
            changeDualAudio = false;
            Map<String, String> dataSource = new HashMap<String, String>();
            dataSource.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            dataSource.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            // Built once and reused. Its show is overridden to hide, so it never appears even if
            // show is called.
            if (mc == null) {
                mc = new MediaController(IjkTvVideoPlayerActivity.this, true) {
                    @Override
                    public void show() {
                        //keep the media controller hidden
                        super.hide();
                    }
                };
                mc.hide();
            }
            videoView.setVideoURI(Uri.parse(url), dataSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideActionBar();

        try{
            // Shows the decoded frame size in the form width * height, for example "1920 * 1080".
            if(channelResolutionTv!=null){
                videoResolutionIs =  mp.getVideoWidth()+" * "+ mp.getVideoHeight();
                channelResolutionTv.setText(videoResolutionIs);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A new info listener is installed on every prepare. When rendering starts, it rebuilds
        // the three audio lists from the track table, keeping the original track index. If a track
        // was picked, it deselects the current audio track and selects that index.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    iijkmediaPlayer = (IjkMediaPlayer) mp;
                    IjkTrackInfo[] ijkTrackInfos = iijkmediaPlayer.getTrackInfo();
                    audioTrackArrayList.clear();
                    audiotrackMap.clear();
                    audioTrackIndexList.clear();
                    Log.d(TAG, "onInfoooo: " + ijkTrackInfos.length);
                    for (int i = 0; i < ijkTrackInfos.length; i++) {
                        Log.d(TAG, "onInfo inside: " + ijkTrackInfos[i].getLanguage() + " " + ijkTrackInfos[i].getTrackType() + " " + ijkTrackInfos[i].getInfoInline());
                        // Only audio tracks fill the list, the language-to-index map and the
                        // row-ordered index list.
                        if (ijkTrackInfos[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            audioTrackArrayList.add(ijkTrackInfos[i].getLanguage());
                            audiotrackMap.put(ijkTrackInfos[i].getLanguage(), i);
                            audioTrackIndexList.add(i);
                        }
                    }
                    if (changeDualAudio) {
                        Log.d(TAG, "onPrepared: on info" + selectedTrackIs + " " + iijkmediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        iijkmediaPlayer.deselectTrack(iijkmediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        iijkmediaPlayer.selectTrack(selectedTrackIs);
                    }
                }
                // Returns true for every info code, including ones it does not act on.
                return true;
            }
        });

        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());
        // After an audio-track reload, playback starts and then seeks back to the position
        // captured in the dialog, provided that position is within the duration. Any other prepare
        // just starts playing. Both paths schedule the controls to hide.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
            startHandler();
        } else {
            videoView.start();
            startHandler();
        }

        // Runs only for the first prepare after launch. If channelName has a saved time no later
        // than the duration, the video is paused and a dialog offers Resume or Start. For example,
        // "600000" parses to 600000, and Resume seeks 10 minutes in.
        if (executeOnlyOncePlease) {


//resume or start from starting module
            final String updatechannelName = channelName;
            if (playerDB.checkExist().contains(updatechannelName)) {
                final int channelTime = Integer.parseInt(playerDB.getChannelTime(updatechannelName));
                Log.d("Bala", "channelTime: " + channelTime + " " + videoView.getDuration());
                if (channelTime <= videoView.getDuration()) {

                    showControls();
                    videoView.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);
                    final Dialog playerDialogue = new Dialog(this);
                    final LayoutInflater inflater1 = getLayoutInflater();
                    final View dialogView = inflater1.inflate(
                            R.layout.app_tv_player_dialog, null);
                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(dialogView);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Button dialogResume = (Button) dialogView
                            .findViewById(R.id.dialog_resume);
                    Button dialogStart = (Button) dialogView
                            .findViewById(R.id.dialog_start);

                    // The dialog can be cancelled with Back. That leaves the video paused with the
                    // play icon showing, and the saved entry is kept.
                    playerDialogue.setCancelable(true);

                    dialogResume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                videoView.start();

                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();
                                final int f = channelTime;
                                videoView.seekTo(f);
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Start deletes the saved entry first, so the next launch with this name plays
                    // from the beginning without a prompt.
                    dialogStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                //remove the channel from history
                                playerDB.removeChannel(updatechannelName);
                                videoView.start();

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
            // Cleared whether or not a prompt was shown, so later prepares never prompt again.
            executeOnlyOncePlease = false;
        }
    }

    /**
     * Ignored after onError. Otherwise it stops the player and deletes the saved position, then
     * either fetches the next episode in the chosen order or finishes. For example, in ascending
     * order with 6 episodes, position 4 moves to 5 and a fetch starts, while position 5 moves to
     * 6, which is not below 6, so the activity finishes.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        hideActionBar();
        try {
            if (!isErrorOccured) {
                isErrorOccured = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                Log.d(TAG, "onPlayerStateChanged: State end called...");
                String updatechannelName = channelName;
                if (playerDB.checkExist().contains(updatechannelName))
                    playerDB.removeChannel(updatechannelName);

                try {

                    if (getIntent().getExtras().containsKey("vivaVod")) {
                        Log.d(TAG, "onPlayerStateChanged: yes inside.");
                        if (ChannelManager.getVivaSeriesFile() != null) {
                            if (isAscendingOrder) {
                                List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                    episodePos = episodePos + 1;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                    if (episodePos < vivaSeriesClicledEpisodes.size()) {
                                        if (catIdIs != null) {
                                            new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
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
                                List<VodFile> vivaSeriesClicledEpisodes = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vivaSeriesClicledEpisodes != null && !vivaSeriesClicledEpisodes.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                    episodePos = episodePos - 1;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vivaSeriesClicledEpisodes.size());
                                    if (episodePos >= 0) {
                                        if (catIdIs != null) {
                                            new TVSerialDownloader(IjkTvVideoPlayerActivity.this, catIdIs, channelIdIs, vivaSeriesClicledEpisodes.get(episodePos).season_id, vivaSeriesClicledEpisodes.get(episodePos).id, vivaSeriesClicledEpisodes.get(episodePos).series_number).execute();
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
     * Flags the error so that onCompletion skips its save-clearing and next-episode steps if the
     * player also reports completion. Returning false leaves further handling of the error to the
     * player.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;
        hideActionBar();
        return false;
    }

    /**
     * Pausing shows the upper layout and the controls with the play icon. Resuming hides both and
     * shows the pause icon. The icon on btnPause changes together with playPauseIv.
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
}
