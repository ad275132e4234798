/*
 * Plays one movie or series episode stream full-screen in an IjkVideoView and drives its controls,
 * resume prompt and episode chaining. onCreate reads the intent extras, lays out the views, starts
 * the clock, progress and control-hide timers on the main thread, and calls playChannel, which
 * hands the URL with fixed request headers to the video view. When the player reports prepared,
 * onPrepared starts playback, gathers the audio tracks once rendering begins and, on the first
 * preparation only, offers to resume from a position saved in PlayerDB under channelName. Seek
 * keys build up offsets that channelInfoTimer applies after a second with no further presses, and
 * the back key stores or clears the saved position. On completion, or on the next and previous
 * keys, TVSerialDownloader and AsyncTuneRunnable fetch the neighbouring episode's stream off the
 * main thread and return its URL to asyncTune on the UI thread.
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
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Registers itself as the player's error, completion and prepared listener in onCreate, so the
 * three callbacks near the end of the class run for every stream set on videoView, including
 * reloads made for an audio track change.
 */
public class IjkMoviesMobilePlayerActivity extends Activity implements
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    private static final String TAG = "IjkMoviesMobilePlayerA";
    IjkVideoView videoView;

    /**
     * Language labels shown in the audio dialog, kept in step with audioTrackIndexList: entry i
     * here names the player track whose index is entry i of that list. All three track collections
     * are cleared and rebuilt each time rendering starts.
     */
    ArrayList<String> audioTrackArrayList = new ArrayList<String>();
    /**
     * Maps a track language to its player track index; a second audio track with the same language
     * overwrites the first one's entry, while the two parallel lists keep both.
     */
    HashMap<String, Integer> audiotrackMap = new HashMap<String, Integer>();
    ArrayList<Integer> audioTrackIndexList = new ArrayList<Integer>();
    /**
     * Set from the info callback when rendering starts, and used there to read the track table and
     * switch the selected audio track.
     */
    IjkMediaPlayer iijkmediaPlayer;
    /**
     * Player track index picked in the audio dialog; it is applied by the info callback after the
     * reloaded stream starts rendering.
     */
    int selectedTrackIs;
    /**
     * Playback position in milliseconds captured just before an audio switch reloads the stream,
     * so onPrepared can seek back to it.
     */
    int seekTimeIs;

    /**
     * Posts both the 500 ms progress loop and the five-second control-hide callback, so
     * stopHandler can cancel a pending hide on this same handler.
     */
    private Handler mHandler = new Handler();
    private IndicatorSeekBar progressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private ImageView btnPause;
    private LinearLayout playerControlsLayout;
    /**
     * Converts between milliseconds, timer text and seek bar values; it is created in onCreate
     * before playback or the progress loop can use it.
     */
    private Utilities utils;
    /**
     * Title taken from the orgName extra; asyncTune and the series link task both build
     * channelName from it.
     */
    String orgVodNameIs;
    /**
     * Key under which PlayerDB keeps the resume position of the current stream; it comes from the
     * name extra and is replaced when another episode is tuned.
     */
    String channelName;

    ImageView playPauseIv;
    RelativeLayout playerUpperLayout;

    /**
     * vodDateTv shows the clock, forwardTimeTV previews the seek target as "target / total", and
     * channelResolutionTv shows the stream's pixel size.
     */
    TextView vodDateTv, forwardTimeTV, channelResolutionTv;
    /**
     * Pending seek offsets in seconds; each seek key adds 10 to forwardTime or subtracts 10 from
     * backwardTime, and channelInfoTimer scales them to milliseconds, seeks, and sets both back to
     * zero.
     */
    int forwardTime, backwardTime;
    /**
     * isForward and isBackward mark which offset is pending; changeDualAudio is true while a
     * reload for an audio track change is under way; isAscendingOrder decides whether next moves
     * to a higher or a lower episode index.
     */
    boolean isForward, isBackward, changeDualAudio, isAscendingOrder;
    /**
     * While For_Back_Layout is visible the progress loop leaves the labels and seek bar alone, so
     * the previewed seek target stays on screen.
     */
    LinearLayout For_Back_Layout, vodLaytout;
    ImageView livePoster, vodPoster;
    TextView vodNameTv;

    /**
     * Comes from the vodOrSeries extra or defaults to vod; only the value series, together with
     * grid focus, makes the seek keys do nothing.
     */
    String vodOrTvSeries;
    String movieStreamUrl;
    String videoResolutionIs;
    /**
     * Created once by playChannel with show overridden to call hide, so asking it to show hides it
     * instead.
     */
    MediaController mc;

    GridView seriesEpGridView;
    /**
     * Set to false in onCreate; when true for a series, the left, right, rewind and fast-forward
     * keys are swallowed.
     */
    boolean gridFocusOrNot;

    /**
     * True until the first onPrepared runs, which is the only point where the resume prompt can be
     * offered.
     */
    boolean executeOnlyOncePlease;
    String seasonNameNumberIs;
    /**
     * destroying stops the clock and progress loops from rescheduling; isErrorOccured, set by
     * onError and cleared by playChannel, makes onCompletion skip its end-of-playback work.
     */
    boolean destroying, isErrorOccured, paused;

    /**
     * Video id from the vId extra, defaulting to 0, sent together with the stream URL in the play
     * log request.
     */
    int vId = 0;

    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";

    /**
     * Static, so one PlayerDB is shared by every instance of this activity; it is created by the
     * first onCreate that finds it null.
     */
    static PlayerDB playerDB;

    List<String> series = new ArrayList<String>();
    String cmd = "";
    AlertDialog downDialog;
    /**
     * Index into the current series' vodFileList of the episode being played; completion and the
     * next and previous keys move it by one in play order.
     */
    int episodePos;

    /**
     * Category id from the vivaCatId extra; while it is null no following episode is ever
     * downloaded.
     */
    String catIdIs;
    /**
     * catIdIs, channelIdIs and seasonNumberIs are read from the launching intent, and the first
     * two are passed to TVSerialDownloader for each episode lookup.
     */
    int channelIdIs;
    int seasonNumberIs;

    /**
     * Uptime in milliseconds of the latest seek key press; channelInfoTimer waits until this is
     * more than one second old before seeking.
     */
    long lastShowing;
    static int displayHeight, displayWidth;
    /**
     * hideActionBar asks HomeActivity to hide the system bars only when this is true.
     */
    boolean tabletSize;

    // This is where the Activity is first created:
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_movies_mobile_player);

        // Keeps the screen awake for the whole session and removes the status bar so the video
        // fills the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }

        HomeActivity.hideActionBar(IjkMoviesMobilePlayerActivity.this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        // Only the exact stored text Ascendingorder, which is also the default, selects ascending
        // order; any other stored value reverses what the next and previous keys mean.
        isAscendingOrder = true;
        SharedPreferences pos = getSharedPreferences("PrefTvShowOrder", Context.MODE_PRIVATE);
        String orderIs;
        orderIs = pos.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (orderIs.equals("Ascendingorder")) {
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

        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        // Resets the shared subtitle and audio track selections held in Constants to 0 for this
        // session.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        videoView = (IjkVideoView) findViewById(R.id.movie);

        // Sizes the video view from HomeActivity's screen dimensions multiplied by display
        // density, which treats those dimensions as density-independent units; for example 640 by
        // 360 at density 2.0 gives a 1280 by 720 pixel view anchored at the top left.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        layoutParams.width = (int) ((HomeActivity.getScreenWidth()) * displayMetrics.density);
        layoutParams.height = (int) ((HomeActivity.getScreenHeight()) * displayMetrics.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);

        // Set the media player listeners
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // The key, touch and UI-visibility listeners only re-hide the system bars and never
        // consume the event, so key handling in onKeyDown and onTouchEvent still runs.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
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
            public void onSystemUiVisibilityChange(int i) {
                hideActionBar();
            }
        });

        // Shows the clock once now, then hands over to setDateTime, which refreshes it every 20
        // seconds; a failure here is only logged and playback setup continues.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(simpleDateFormat.format(calendar.getTime()) + " | " + simpleDateFormat2.format(calendar.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playerDB == null) {
            playerDB = new PlayerDB(this);
        }
        seriesEpGridView = (GridView) findViewById(R.id.series_episodes_gridview);
        // Each extra is read only when present, so absent keys keep their field defaults; the
        // catch covers an intent with no extras bundle at all.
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
            if (getIntent().getExtras().containsKey("series")) {
            }
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                boolean isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodPoster = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameTv = (TextView) findViewById(R.id.player_vod_name);
        // The url extra is the stream played below and also the URL reported in the play log.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");
        // Without a name extra channelName is empty, and that empty string is then the key used
        // for the resume lookup.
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
        // Without vodOrSeries the stream counts as a movie, so the grid-focus check never blocks
        // the seek keys.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }
        Log.d(TAG, "onCreate: " + episodePos);

        // An isTv extra, whatever its value, switches to the live layout with a single poster;
        // otherwise the movie layout shows the logo resized to 150 by 200, or a local placeholder
        // when there is no logo extra.
        try {
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);

                String logo = getIntent().getExtras().getString("logo");
                Picasso.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    Picasso.with(this)
                            .load(logoUrl)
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

        // checkPlease first runs after 100 ms and then every 50 ms, six runs in all, because the
        // counter is tested before it is incremented: runs at counts 0 to 4 reschedule and the run
        // at 5 does not.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        // Hides the sample100 image one second after start; the back key also hides it when it
        // closes the controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        utils = new Utilities();
        // Starts loading the stream as a fresh play, which clears changeDualAudio so the first
        // onPrepared neither seeks to seekTimeIs nor forces an audio track.
        playChannel(movieStreamUrl, true);

        // By default set the progress to 0
        progressBar.setProgress(0);
        // The bar is kept in the 0 to 100 range, the same range the progress loop writes and the
        // seek listener converts back to a time.
        progressBar.setMax(100);

        // Starts the 500 ms progress loop and arms the first five-second control hide.
        updateProgressBar();
        startHandler();

        // Listeners
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            // The fromUser check limits seeking to changes the user makes on the bar.
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long totalDuration = videoView.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // forwarding or backwording track
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    videoView.seekTo(currentPosition);

                    // Displaying Total Duration time
                    totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                    // Shows the total instead of the current time when the reported position runs
                    // past the duration, so the label never reads beyond the end.
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                    } else {
                        // Displaying current time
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
        // Whenever the status bar or the navigation bar becomes visible, hideActionBar is asked to
        // hide them again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });
        progressBar.setFocusable(false);

        // Reports this video id and URL as played, off the main thread; a failure is only logged
        // and does not affect playback.
        try {
            setVodLogPlayTask setVodLogPlayTask = new setVodLogPlayTask();
            setVodLogPlayTask.execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a temporary series stream URL in the background from the command and episode number
     * passed as its first and second parameters, then, on the UI thread, sets channelName to
     * original name plus season text plus episode number and plays the URL as a fresh stream.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo;

        public getTvSeriesTempLinkTask() {
            seriesEpNo = "";
        }

        @Override
        protected String doInBackground(String... streamParams) {
            seriesEpNo = "";
            try {
                // movieStreamUrl is written on the worker thread and read in onPostExecute, which
                // the framework runs on the UI thread after this method has returned.
                String tmpUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), streamParams[0], streamParams[1], "");

                movieStreamUrl = tmpUrl;
                // seriesEpNo stays empty when the request throws, so the title is then built
                // without the episode number and the previous URL is played again.
                seriesEpNo = streamParams[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playChannel(movieStreamUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stop log off the main thread; onPause starts it each time the activity leaves the
     * foreground, and failures are only logged.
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
     * Expects the video id and then the stream URL as its two parameters, as onCreate passes them.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... streamParams) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), streamParams[0], streamParams[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Function to update progress
     * */
    public void updateProgressBar() {
        // Schedules the first tick of mUpdateTimeTask; each tick reposts itself, so a second call
        // would run a second loop alongside the first.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    int execute5Times = 0;
    /**
     * Keeps the seek bar's floating indicator hidden during the first few hundred milliseconds
     * after start; the seek keys make it visible and channelInfoTimer hides it again.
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

    /**
     * Refreshes the clock text, in HH:mm plus long date form using the default locale, every 20
     * seconds until destroying is set; an exception logs once and ends the refresh loop.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                final Calendar calendar = Calendar.getInstance();
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(simpleDateFormat.format(calendar.getTime()) + " | " + simpleDateFormat2.format(calendar.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Nemo", "Exception in setTime");
            }
        }
    };

    String currentDurationTime = "";
    String totalDurationTime = "";
    /**
     * Every 500 ms copies the player's position and duration into the labels and seek bar and puts
     * the current time into the indicator text; a negative duration from the player is shown as 0.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // Skipped while the seek overlay is visible, so the target previewed by onKeyDown
                // is not overwritten before channelInfoTimer seeks.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();

                    // Displaying total duration time
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                    totalDurationTime = utils.milliSecondsToTimer(totalDuration);

                    songTotalDurationLabel.setText("" + totalDurationTime);
                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {
                        songCurrentDurationLabel.setText("" + totalDurationTime);
                    } else {
                        songCurrentDurationLabel.setText("" + currentDurationTime);
                    }

                    // Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);

                    // Appends the current time after the progress placeholder in the indicator's
                    // text template.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                }
                // Stops rescheduling once destroying is set; because the repost sits inside the
                // try, an exception earlier in a tick also ends the loop.
                if (!destroying) {
                    // Running this thread again after 500 milliseconds
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every listener and player callback in this class routes through here; the system bars are
     * re-hidden only when tabletSize is true.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(IjkMoviesMobilePlayerActivity.this);
        }
    }

    /**
     * A touch down shows the controls and arms a five-second hide; the event is still passed on to
     * the default handler.
     */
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
     * Set when channelInfoTimer has applied a seek, which stops its 100 ms polling; the first
     * press of each new seek sequence clears it.
     */
    boolean dismissChannelInfoLayout = false;

    /**
     * Polls every 100 ms after the first seek key; once more than a second has passed since the
     * latest press it seeks by the pending offset, clears the offsets and flags, hides the overlay
     * and indicator, and shows the controls with a fresh hide timer.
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
                                int currentPosIs = videoView.getCurrentPosition();
                                if (currentPosIs + forwardTime <= videoView.getDuration()) {
                                    // The offset stays in seconds until here and is scaled to
                                    // milliseconds just before the seek; three right presses give
                                    // 30, so the target becomes the current position plus 30,000
                                    // ms.
                                    forwardTime *= 1000;
                                    videoView.seekTo(currentPosIs + forwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            if (videoView != null) {
                                int currentPosIs = videoView.getCurrentPosition();
                                if (currentPosIs + backwardTime <= videoView.getDuration()) {
                                    // backwardTime is negative by now, so the seek goes back; for
                                    // example -20 becomes -20,000 ms subtracted from the current
                                    // position.
                                    backwardTime *= 1000;
                                    videoView.seekTo(currentPosIs + backwardTime);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        // Resets both offsets and both flags so the next key press starts a new
                        // sequence counting from zero.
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
                    // Keeps polling while presses keep coming less than a second apart, since each
                    // press moves lastShowing forward.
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
     * Handles remote and D-pad keys; the branches that do not return true still pass the key to
     * the default handler afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // The first back press only hides the controls and consumes the key; a press with the
        // controls hidden saves or clears the resume position and falls through to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    destroying = true;
                    String Channel = channelName;
                    long currentPosition = videoView.getCurrentPosition();
                    Log.d(TAG, "back: " + Channel + " " + currentPosition + " " + videoView.getDuration());
                    // Resume rules when the duration is known: within the last minute the saved
                    // entry is removed, otherwise the position is added or updated only after the
                    // first minute. At 30 minutes of a 90-minute film 1,800,000 is stored, at 89.5
                    // minutes the entry is deleted, and at 45 seconds nothing changes.
                    if (videoView.getDuration() >= 0) {
                        if (currentPosition >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                            if (playerDB.checkExist().contains(Channel)) {
                                playerDB.removeChannel(Channel);
                            }
                            Log.d(TAG, "onKeyDown: last minute...");
                        } else {
                            if (playerDB.checkExist().contains(Channel)) {
                                Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                                if (currentPosition > 60000) {
                                    playerDB.updateChannel(Channel, String.valueOf(currentPosition));
                                }
                            } else {
                                Log.d(TAG, "onKeyDown: add timing " + currentPosition);
                                if (currentPosition > 60000) {
                                    playerDB.addChannel(Channel, String.valueOf(currentPosition));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Opens the audio track picker and consumes the key so the default menu handling does
            // not run.
            showAudioDialog();
            hideActionBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "up/down button is pressed");
            // Up and down keys show the controls and arm the hide timer, then pass on to the
            // default handler.
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center toggles play and pause here; its key release is consumed in onKeyUp.
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Each left press moves the pending target 10 seconds further back and previews it on
            // the overlay, seek bar, indicator and current-time label; the seek itself happens
            // later in channelInfoTimer.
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
                // backwardTime is negative, so the target is the current position minus 10 seconds
                // per press; at 95,000 ms two presses preview 75,000 ms.
                backwardTime -= 10;
                long timeIs = (long) videoView.getCurrentPosition() + (backwardTime * 1000);
                // A target at or before zero is previewed as 0:00 with an empty bar.
                if (timeIs > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));

                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }

            } else {
                // First press of a sequence: clears the dismiss flag so channelInfoTimer keeps
                // polling, and shows the overlay, which also pauses the progress loop's label
                // updates.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 100);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime -= 10;
                long timeIs = (long) videoView.getCurrentPosition() + (backwardTime * 1000);
                if (timeIs > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirrors the left key: each press adds 10 seconds to forwardTime, and a target past
            // the duration is previewed as the end with a full bar.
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
                forwardTime += 10;
                // At 60,000 ms three presses preview 90,000 ms, provided that does not exceed the
                // duration.
                long timeIs = (long) videoView.getCurrentPosition() + (forwardTime * 1000);
                if (timeIs <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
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
                forwardTime += 10;
                long timeIs = (long) videoView.getCurrentPosition() + (forwardTime * 1000);
                if (timeIs <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastForward) {
            // Same handling as the right key, for the remote fast-forward code defined in
            // Constants.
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
                forwardTime += 10;
                long timeIs = (long) videoView.getCurrentPosition() + (forwardTime * 1000);
                if (timeIs <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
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
                forwardTime += 10;
                long timeIs = (long) videoView.getCurrentPosition() + (forwardTime * 1000);
                if (timeIs <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            }
        } else if (keyCode == Constants.fastRewind) {
            // Same handling as the left key, for the remote rewind code defined in Constants.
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
                backwardTime -= 10;
                long timeIs = (long) videoView.getCurrentPosition() + (backwardTime * 1000);
                if (timeIs > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));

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
                backwardTime -= 10;
                long timeIs = (long) videoView.getCurrentPosition() + (backwardTime * 1000);
                if (timeIs > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(timeIs) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    int progress = utils.getProgressPercentage(timeIs, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(timeIs));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(timeIs));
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
            // Stops the stream and closes the player; the resume position is neither saved nor
            // cleared, since that work belongs only to the back key.
            if (videoView != null) {
                videoView.stopPlayback();
            }
            finish();
        } else if (keyCode == Constants.playSubs) {

        } else if (keyCode == Constants.playAud) {
            try {
                showAudioDialog();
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
        } else if (keyCode == Constants.playNext) {
            try {
                // Only for launches carrying the vivaVod extra with a loaded series: moves
                // episodePos one step in play order and, when it is still inside the list and a
                // category id exists, looks up that episode in the background. episodePos keeps
                // the moved value even when it has left the list.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");

                    if (ChannelManager.getVivaSeriesFile() != null) {
                        // In ascending order next means the following list entry; in descending
                        // order it means the preceding one.
                        if (isAscendingOrder) {
                            List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFilesIs != null) {
                                if (!vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos++;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos < vodFilesIs.size()) {
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFilesIs != null) {
                                if (!vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos--;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos >= 0) {
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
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
            try {
                // Reverse of the next key: ascending order steps back one entry and descending
                // order steps forward one, with the same range and category checks.
                if (getIntent().getExtras().containsKey("vivaVod")) {
                    Log.d(TAG, "onPlayerStateChanged: yes inside.");

                    if (ChannelManager.getVivaSeriesFile() != null) {
                        if (isAscendingOrder) {
                            List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFilesIs != null) {
                                if (!vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos--;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos >= 0) {
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
                                    }
                                }
                            }
                        } else {
                            List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                            if (vodFilesIs != null) {
                                if (!vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos++;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos < vodFilesIs.size()) {
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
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

        // Keys that did not return true above still reach the default handler, which for back
        // closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the audio track languages gathered once rendering started, so the list is empty before
     * that. Picking one records the position and track index, sets changeDualAudio and reloads the
     * same URL, after which onPrepared seeks back and the info callback selects the track.
     */
    private void showAudioDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            final ListView seriesEpListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MyAdapter adapter = new MyAdapter(IjkMoviesMobilePlayerActivity.this, R.layout.series_episode_listitems, audioTrackArrayList);
            seriesEpListView.setAdapter(adapter);

            seriesEpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        seekTimeIs = videoView.getCurrentPosition();
                        changeDualAudio = true;
                        // Position i in the dialog list maps to the player track index stored at
                        // position i of audioTrackIndexList.
                        selectedTrackIs = audioTrackIndexList.get(i);
                        // The stream is stopped and reloaded rather than switched in place;
                        // changeDualAudio stays set because setVideoURI is called directly instead
                        // of through a fresh playChannel.
                        videoView.stopPlayback();
                        // Sends the same request headers that playChannel uses, so the reload is
                        // requested like the first load.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setVideoURI(Uri.parse(movieStreamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    seriesEpDialog.cancel();
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each string of the given list as one row, caching the row's text view in its tag so
     * recycled rows skip the lookup.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        List<String> newList;

        public MyAdapter(Context context, int resourceId, List<String> listitemsIs) {
            super(context, resourceId, listitemsIs);
            this.context = context;
            this.newList = listitemsIs;
            inflater = LayoutInflater.from(context);

        }

        /*private view holder class*/
        private class ViewHolder {
            TextView tvSname;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View row;
            // A new row is inflated and its text view cached in the tag; a recycled row reuses the
            // cached holder as it is.
            if (convertView == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.series_episode_listitems, null);

                holder.tvSname = (TextView) row.findViewById(R.id.tvtext_item);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }

            holder.tvSname.setText(newList.get(position).toString());

            return row;
        }
    }

    @Override
    protected void onPause() {
        // Stops playback whenever the activity leaves the foreground and sends the stop log;
        // nothing in this class restarts playback when it returns.
        super.onPause();
        try {
            Log.d(TAG, "onPause: called");
            if (videoView != null) {
                videoView.stopPlayback();
            }
            setVodLogStopTask setVodLogStopTask = new setVodLogStopTask();
            setVodLogStopTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Consumes the center key's release so only the toggle in onKeyDown acts on that key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Setting destroying before stopping playback ends the clock and progress loops at their
        // next tick.
        destroying = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Toggles playback: pausing shows the top bar and controls with the play icon, and resuming
     * hides both with the pause icon.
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

    /**
     * Acts only when the controls are hidden: shows them and moves focus to the seek bar.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Hides the controls five seconds later; onUserInteraction removes the pending hide before
     * arming a new one, so its five seconds restart on each interaction.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Runs for each key, touch or trackball event the activity receives, restarting the
     * five-second countdown before the controls hide.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Receives an episode URL from AsyncTuneRunnable on the UI thread; it does nothing when the
     * protocol reports a non-zero last error or the URL is empty. Otherwise it plays the URL as a
     * fresh stream under the original name, so successive episodes share one resume key.
     */
    public void asyncTune(String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            return;
        }
        if (streamUrl != null && !streamUrl.isEmpty()) {
            channelName = orgVodNameIs;
            movieStreamUrl = streamUrl;
            playChannel(streamUrl, true);
        }
    }

    /**
     * Replays the current URL without clearing changeDualAudio, so an audio selection in progress
     * is kept.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(movieStreamUrl, false);
        }
    };

    /**
     * Loads streamAddress into the video view with fixed User-Agent and X-User-Agent headers;
     * playback itself starts in onPrepared. Each call clears the error flag so the next completion
     * is handled, and any exception is only logged.
     */
    void playChannel(String streamAddress, boolean fromFreshPlay) {
        try {

            Log.d(TAG, "playChannel: " + fromFreshPlay);
            if (fromFreshPlay) {
                // A fresh stream starts with its own default audio track and position.
                changeDualAudio = false;
            }
            isErrorOccured = false;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // The controller is made once per activity and reused on later calls.
            if (mc == null) {
                mc = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }
            videoView.setVideoURI(Uri.parse(streamAddress), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called to indicate the video is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideActionBar();
        try {
            // Shows the stream's pixel size as width * height, for example 1920 * 1080.
            if (channelResolutionTv != null) {
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();
                videoResolutionIs = width + " * " + height;
                channelResolutionTv.setText(videoResolutionIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The info listener is replaced on each preparation; when rendering starts it rebuilds the
        // audio track lists from the player's track table, so the dialog offers only the current
        // stream's tracks.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    iijkmediaPlayer = ((IjkMediaPlayer) mp);
                    IjkTrackInfo[] tracksIs = iijkmediaPlayer.getTrackInfo();
                    audioTrackArrayList.clear();
                    audiotrackMap.clear();
                    audioTrackIndexList.clear();
                    Log.d(TAG, "onInfoooo: " + tracksIs.length);
                    for (int i = 0; i < tracksIs.length; i++) {
                        Log.d(TAG, "onInfo inside: " + tracksIs[i].getLanguage() + " " + tracksIs[i].getTrackType() + " " + tracksIs[i].getInfoInline());
                        // track type 2 is audio
                        if (tracksIs[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            audioTrackArrayList.add(tracksIs[i].getLanguage());
                            audiotrackMap.put(tracksIs[i].getLanguage(), i);
                            audioTrackIndexList.add(i);
                        }
                    }
                    // After an audio switch reload, deselects the audio track now selected and
                    // selects the one picked in the dialog; the 2 passed to getSelectedTrack is
                    // the audio type value tested in the loop.
                    if (changeDualAudio) {

                        Log.d(TAG, "onPrepared: on info" + selectedTrackIs + " " + iijkmediaPlayer.getSelectedTrack(2));
                        iijkmediaPlayer.deselectTrack(iijkmediaPlayer.getSelectedTrack(2));
                        iijkmediaPlayer.selectTrack(selectedTrackIs);
                    }
                }
                return true;
            }
        });

        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());
        // After an audio switch the saved position is restored when it lies within the duration;
        // otherwise playback starts where the player is. Either way the hide timer is armed.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
            startHandler();

        } else {

            videoView.start();
            startHandler();
        }
        // Runs only for the first preparation in this activity, so audio reloads and later
        // episodes never show the resume prompt.
        if (executeOnlyOncePlease) {
            final String updatechannelName = channelName;
            if (playerDB.checkExist().contains(updatechannelName)) {
                // The stored time is the millisecond string written by the back key; the prompt
                // appears only when it does not exceed the duration, as 1,800,000 against a
                // 5,400,000 ms film does.
                final int channelTime = Integer.parseInt(playerDB.getChannelTime(updatechannelName));
                Log.d("Nemo", "channelTime: " + channelTime + " " + videoView.getDuration());
                if (channelTime <= videoView.getDuration()) {
                    showControls();
                    // Playback pauses behind the dialog until a button is pressed; cancelling the
                    // dialog leaves it paused with the controls shown.
                    videoView.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);

                    final Dialog playerDialogue = new Dialog(this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(dialogView);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button dialog_resume = (Button) dialogView.findViewById(R.id.dialog_resume);
                    Button dialog_start = (Button) dialogView.findViewById(R.id.dialog_start);
                    playerDialogue.setCancelable(true);
                    // Resume starts playback and seeks to the saved milliseconds, keeping the
                    // saved entry in PlayerDB.
                    dialog_resume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                videoView.start();
                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();
                                videoView.seekTo(channelTime);
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Start over deletes the saved entry and continues playing from where
                    // preparation left it.
                    dialog_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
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
            executeOnlyOncePlease = false;
        }
    }

    /**
     * Click handler named in the layout; toggles playback the same way the center key does.
     */
    public void playPause(View view) {

        try {

            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler named in the layout; opens the audio track dialog.
     */
    public void languageOptions(View view) {
        try {
            showAudioDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler named in the layout for the large play button; toggles playback.
     */
    public void bigPlayButton(View view) {
        try {
            playControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called to indicate an error.
     *
     * @param mp
     * @param what
     * @param extra
     * @return false, the error is not handled here
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Marks the error so a completion callback that may follow does not clear the resume
        // entry, move to another episode or close the player.
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;
        hideActionBar();
        return false;
    }

    /**
     * Called to indicate the end of a media file playback.
     *
     * @param mp
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        // On a clean end, stops playback, deletes the resume entry and, for series launched with
        // vivaVod, tunes the next episode in play order; when no further episode exists or the
        // launch was not a series, the activity finishes.
        hideActionBar();
        try {
            // Nothing happens after an error; the flag is cleared again by the next call to
            // playChannel.
            if (!isErrorOccured) {
                isErrorOccured = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                Log.d(TAG, "onPlayerStateChanged: State end called...");
                String Channel = channelName;
                if (playerDB.checkExist().contains(Channel)) {
                    playerDB.removeChannel(Channel);
                }
                try {
                    if (getIntent().getExtras().containsKey("vivaVod")) {
                        Log.d(TAG, "onPlayerStateChanged: yes inside.");

                        if (ChannelManager.getVivaSeriesFile() != null) {
                            if (isAscendingOrder) {
                                List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vodFilesIs != null && !vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos++;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos < vodFilesIs.size()) {
                                        // Without a category id nothing is tuned and the activity
                                        // stays open on the finished stream.
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
                                    } else {
                                        Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                        IjkMoviesMobilePlayerActivity.this.finish();
                                    }
                                } else {
                                    Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                    IjkMoviesMobilePlayerActivity.this.finish();
                                }
                            } else {
                                List<VodFile> vodFilesIs = ChannelManager.getVivaSeriesFile().vodFileList;
                                if (vodFilesIs != null && !vodFilesIs.isEmpty()) {
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    episodePos--;
                                    Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFilesIs.size());
                                    if (episodePos >= 0) {
                                        if (catIdIs != null) {
                                            TVSerialDownloader TvSerialDownloader = new TVSerialDownloader(IjkMoviesMobilePlayerActivity.this, catIdIs, channelIdIs, vodFilesIs.get(episodePos).season_id, vodFilesIs.get(episodePos).id, vodFilesIs.get(episodePos).series_number);
                                            TvSerialDownloader.execute();
                                        }
                                    } else {
                                        Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                        IjkMoviesMobilePlayerActivity.this.finish();
                                    }
                                } else {
                                    Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                    IjkMoviesMobilePlayerActivity.this.finish();
                                }
                            }
                        } else {
                            Log.d(TAG, "onPlayerStateChanged: End Reached....");
                            IjkMoviesMobilePlayerActivity.this.finish();
                        }
                    } else {
                        Log.d(TAG, "onPlayerStateChanged: Outer End Reached....");
                        IjkMoviesMobilePlayerActivity.this.finish();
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
     * Looks up one episode's file id off the main thread, refreshing the token when there is none
     * or the server answers 403, then hands the id to AsyncTuneRunnable on a new thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        /**
         * Result of the file lookup; it is emptied before each request, so a pass ending in a
         * thrown error or no answer leaves nothing to tune.
         */
        String Id = "";

        String catId;
        int chId;
        String seasonId;
        String episodeId;
        String epNoIs;
        Context context;

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId, String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }

        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        @Override
        protected String doInBackground(String... aurl) {
            // At most two passes for 403 answers: the first 403 sets repeat, the second stops
            // retrying; a 403 followed by a success tunes on the second pass.
            boolean repeat = false;
            int tryCount = 0;
            do {
                // re-authenticate when there is no token or the last request was refused
                if (repeat || StalkerThread.getAuth() == null) {
                    String tokenIs = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(tokenIs);
                    int profVal = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, context);
                    if (profVal == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean auth = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (!auth || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, context) != 0) {
                            break;
                        }
                    } else if (profVal != 0) {
                        break;
                    }
                }
                Id = "";
                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);
                // Only a 403 reported by getLastError after the lookup leads to a retry; any other
                // result ends the loop.
                if (StalkerProtocol.getLastError() == 403) {
                    tryCount++;
                    if (tryCount < 2) {
                        repeat = true;
                    } else {
                        repeat = false;
                    }
                } else {
                    repeat = false;
                }
            } while (repeat && !canceled);
            // Cancel is checked only between passes; a cancelled task returns without tuning
            // anything.
            if (canceled) {
                return null;
            }
            // A null or empty id tunes nothing, so after completion the player stays on the
            // stopped stream.
            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                // Building the stream URL runs on a new plain thread rather than on this task's
                // worker.
                new Thread(new AsyncTuneRunnable(IjkMoviesMobilePlayerActivity.this, Id, epNoIs)).start();
            }
            return null;
        }
    }

    /**
     * Builds a temporary stream URL for an episode file with the same token refresh and 403 retry
     * as TVSerialDownloader, then passes it to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {

        Context context;
        String episodeId;
        String seriesNumber;
        String streamUrl;
        boolean canceled;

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

            boolean repeat = false;
            this.streamUrl = "";
            int tryCount = 0;
            do {
                // re-authenticate when there is no token or the last request was refused
                if (repeat || StalkerThread.getAuth() == null) {
                    String tokenIs = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(tokenIs);
                    int profVal = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, context);
                    if (profVal == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean auth = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (!auth || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tokenIs, context) != 0) {
                            break;
                        }
                    } else if (profVal != 0) {
                        break;
                    }
                }
                // The file path is built from the episode id, so id 42 gives /media/file_42.mpg,
                // and the series number is sent along with it.
                String tmpUrl = "/media/file_" + episodeId + ".mpg";
                String seasonNumber = seriesNumber;
                Log.d(TAG, "run: " + tmpUrl + " " + seasonNumber);
                this.streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), tmpUrl, seasonNumber, "");
                if (StalkerProtocol.getLastError() == 403) {
                    tryCount++;
                    if (tryCount < 2) {
                        repeat = true;
                    } else {
                        repeat = false;
                    }
                } else {
                    repeat = false;
                }
            } while (repeat && !canceled);
            // A cancelled run returns without touching the UI.
            if (canceled) {
                return;
            }
            // streamUrl is read on the UI thread by a runnable posted after this thread has
            // finished writing it.
            final AsyncTuneRunnable asyncTuneInfo = this;
            IjkMoviesMobilePlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(asyncTuneInfo.streamUrl);
                }
            });
        }
    }

}
