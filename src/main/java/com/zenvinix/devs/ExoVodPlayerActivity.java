/*
 * Plays one video-on-demand stream in a full-screen ExoPlayer and keeps a per-title resume
 * position in PlayerDB, keyed by the "name" extra. onCreate reads the intent, builds the views and
 * calls playStream, which picks an HLS, DASH or progressive source from the URL. A 500 ms progress
 * loop, D-pad and media keys, and a touch-driven auto-hide timer drive the controls overlay. Track
 * lists are rebuilt from the player's mapped tracks after each first rendered frame and feed the
 * audio and subtitle dialogs. Pausing releases the player and resuming rebuilds it at the last
 * recorded position.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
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
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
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
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.zenvinix.devs.Adapters.AvAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.PlayerDB;
import com.zenvinix.devs.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class ExoVodPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ExoVodPlayerActivity";
    /**
     * Null between releasePlayer and the next initExoPlayer, so callers that may run after onPause
     * must tolerate a missing player.
     */
    private SimpleExoPlayer mExoPlayer;
    private SubtitleView subtitles;
    /**
     * Created afresh by each initExoPlayer call; the track dialogs and trackClicked work on
     * whichever selector belongs to the current player.
     */
    private DefaultTrackSelector mTrackSelector;
    /**
     * Bound to the main thread's looper because it is created during construction on the UI
     * thread, so both the progress loop and the auto-hide runnable run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private SeekBar progressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTitleLabel;
    private TextView songTotalDurationLabel;
    AvAdapter subAdapter;
    AvAdapter audioAdapter;
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    private LinearLayout more_option_layout;
    private LinearLayout playerControlsLayout;
    private ImageView btnPly;

    private Utilities utils;
    /**
     * Set by analyzeTracks to the index of the last renderer of this type that exposed a track.
     */
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    private int videoRenderIndex;


    String movieStreamUrl;

    boolean tabletSize;
    int seekTimeIs;

    static int displayWidth, displayHeight;


    String updatechannelName;
    String channelName;

    LinearLayout For_Back_Layout;
    TextView forwardTimeTV;
    ImageView For_Back_IV;
    int forwardTime, backwardTime;

    String cmd ="";

    boolean isForward, isBackward;

    private String currentFormatId;


    boolean changeDualAudio;
    ArrayList<String> audioTrackArrayList = new ArrayList<>();

    int selectedTrackIs;

    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    /**
     * Last non-zero playback position in milliseconds, captured by the progress loop; onResume
     * seeks the rebuilt player here.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;
    /**
     * Passed as a string to setVodLogPlayTask; 0 when the intent has no "vId" extra.
     */
    int vId = 0;

    int episodePos;
    boolean paused;
    Dialog dialogIntro;
    AlertDialog downDialog;
    MediaController mc;


    List<String> series = new ArrayList<>();

    static String PLAYER_PREF_NAME = "playerintro";
    static String PLAYER_PREF_KEY = "playerinfois";
    /**
     * Static so every instance of this activity shares one PlayerDB, created on the first
     * onCreate.
     */
    static PlayerDB playerDB;

    /**
     * Refreshes the time labels and seek bar every 500 ms and records currentSeekTime for
     * onResume. After releasePlayer the first getDuration call throws, the outer catch swallows it
     * and the task is not reposted, so the loop ends until onResume restarts it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mExoPlayer.getDuration();
                long currentDuration = mExoPlayer.getCurrentPosition();

                // ExoPlayer reports a negative value while the duration is unknown; clamping to 0
                // keeps the total label and the percentage sane.
                if (mExoPlayer.getDuration() < 0) {
                    totalDuration = 0;
                }
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

                try {
                    // A zero position is skipped so a freshly rebuilt player still at the start
                    // does not overwrite the position that onResume needs.
                    if (mExoPlayer.getCurrentPosition() != 0) {
                        currentSeekTime = mExoPlayer.getCurrentPosition();
                    }
                }catch (Exception e) {e.printStackTrace();}
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                progressBar.setProgress(progress);

                // Once the activity is going away the loop stops rescheduling itself.
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            }catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * Starts the progress loop after a first 500 ms delay; calling it again without removing the
     * pending callback makes two loops run.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * SystemClock.uptimeMillis of the last seek key press; channelInfoTimer compares against it.
     */
    long lastShowing;
    /**
     * False while a seek gesture is being collected; while it is false channelInfoTimer keeps
     * reposting itself every second.
     */
    boolean dismissChannelInfoLayout = true;
    // Applies the accumulated skip once no seek key has been pressed for two seconds
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                // If a key was pressed within the last two seconds, the else branch reposts the
                // check one second later, so the skip lands between two and three seconds after
                // the last press.
                if (SystemClock.uptimeMillis() - lastShowing > 2000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward && mExoPlayer!=null) {
                            long currentDuration = mExoPlayer.getCurrentPosition();
                            if (currentDuration + (forwardTime) <= mExoPlayer.getDuration()) {
                                // forwardTime holds seconds until here; e.g. three right presses
                                // give 30, which becomes 30000 ms added to the current position.
                                forwardTime = forwardTime * 1000;
                                mExoPlayer.seekTo(currentDuration + (forwardTime));
                            }else {
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }
                        if (isBackward && mExoPlayer!=null) {
                            long currentDuration = mExoPlayer.getCurrentPosition();
                            if (currentDuration + (backwardTime) <= mExoPlayer.getDuration()) {
                                // backwardTime is negative, e.g. two left presses give -20, so the
                                // seek adds -20000 ms to the current position.
                                backwardTime = backwardTime * 1000;
                                mExoPlayer.seekTo(currentDuration + (backwardTime));
                            }else {
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }
                        // Counters and direction flags are cleared so the next key press starts a
                        // new gesture from zero.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        // After the overlay closes, the regular controls are shown again and their
                        // 7 s auto-hide is scheduled.
                        showControls();
                        startHandler();
                    }
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            }catch (Exception e) {e.printStackTrace();}
        }
    };




    /**
     * Sets up the window, views and state, then starts playback. playStream must run before
     * updateProgressBar, because the progress loop reads mExoPlayer and stops for good on its
     * first failure.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_vod_player);

        // Taken from a boolean resource, so its value depends on the device's resource qualifiers;
        // it selects the tablet layout rules used throughout.
        tabletSize = getResources().getBoolean(R.bool.isTablet);



        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Passing View.GONE as a flags value sets whatever UI-visibility bits share its
            // numeric value; the tablet path also hides the action bar through HomeActivity.
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            ActionBar actionBar;
            actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(ExoVodPlayerActivity.this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_IV = (ImageView) findViewById(R.id.for_back_iv);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        // Resets the seek gesture state and the retry and first-frame flags for this launch.
        forwardTime = backwardTime = 0;
        isForward = isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        executeOnlyOncePlease = true;
        // Both selections are global and are reset so a new title starts with the first list
        // entry.
        Constants.selectedSubtitleTrackIs =0;
        Constants.selectedAudioTrackIs =0;




        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: "+metrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: "+displayHeight);
        // Snaps a near-standard height to the standard value, e.g. a reported 1200 becomes 1080
        // and 700 becomes 720; anything outside the two bands is kept as reported.
        if ((displayHeight > 1000) && (displayHeight < 1400)) {
            displayHeight = 1080;
        } else if ((displayHeight > 650) && (displayHeight < 800)){
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: "+displayWidth);
        // Same snapping for width: 1851 to 1999 becomes 1920, 1201 to 1349 becomes 1280.
        if ((displayWidth > 1850) && (displayWidth < 2000)) {
            displayWidth = 1920;
        } else if ((displayWidth > 1200) && (displayWidth < 1350)){
            displayWidth = 1280;
        }

        surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        subtitles = (SubtitleView) findViewById(R.id.subtitle);
        //Setting subtitle background color
        subtitles.setVisibility(View.GONE);
        // White text on transparent background and window, with no edge effect.
        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));



        Log.d(TAG, "onCreate: "+(displayWidth * 9/16));

        if (playerDB == null) {
            playerDB = new PlayerDB(ExoVodPlayerActivity.this);
        }

        // getExtras() returns null when the intent carries no extras, and the catch then leaves
        // cmd, series and episodePos at their defaults.
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("series")) {
                series = getIntent().getExtras().getStringArrayList("series");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos= getIntent().getExtras().getInt("epPos");
            }
        }catch (Exception e) {e.printStackTrace();}

        movieStreamUrl= getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId",0);
        getIntent().getStringExtra("description");
        // The name is the key for the saved resume position in PlayerDB, both when saving on back
        // and when offering resume on the first frame.
        channelName = getIntent().getStringExtra("name");

        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);

        more_option_layout = (LinearLayout) findViewById(R.id.more_option_layout);
        if (tabletSize) {
            // On tablets the more-options row starts hidden and showControls never shows it again.
            more_option_layout.setVisibility(View.GONE);
        }

        ImageView moreOption = (ImageView) findViewById(R.id.more_option_iv);
        moreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    playerMenuDialog();
                }catch (Exception e) {e.printStackTrace();}
            }
        });

        btnPly = (ImageView) findViewById(R.id.btnPly);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        progressBar.setOnSeekBarChangeListener(this);

        utils = new Utilities();

        // The player starts with playWhenReady true, which is why the button is set to the pause
        // image just below.
        playStream(movieStreamUrl);
        // Schedules the first auto-hide of the controls 7 s after launch.
        startHandler();


        btnPly.setImageResource(R.drawable.pauseplay);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        updateProgressBar();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // Whenever the status or navigation bar comes back, the bars are hidden again;
                // hideActionBar acts only on tablets.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });

        /** On Play Button click event
         * toggles playback and changes the button image
         * */
        btnPly.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                playControl();
            }
        });
        // Keeps D-pad focus off the seek bar so left and right keys reach onKeyDown as skip
        // gestures.
        progressBar.setFocusable(false);

        try {
            // Reports the play to the server on a background thread with the vId and the stream
            // URL; the result is ignored.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        }catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Only tablets re-hide system bars here; phones rely on the fullscreen window flag set in
     * onCreate.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(ExoVodPlayerActivity.this);
        }
    }

    // Hides the player controls
    private Runnable mHideControls = new Runnable() {
        // Runs on mHandler; startHandler schedules it and stopHandler cancels it.
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
            more_option_layout.setVisibility(View.GONE);
        }
    };

    /**
     * A finger down shows the controls and restarts the hide timer; the event still goes to the
     * default handling.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                startHandler();
            }catch (Exception e) {e.printStackTrace();}
        }
        return super.onTouchEvent(event);
    }



    /**
     * Lists the subtitle tracks found by analyzeTracks. Before the first frame has been rendered
     * the list is null, so the adapter gets null and a click does nothing.
     */
    public void showSubtitleDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoVodPlayerActivity.this);
            View promptsView;
            promptsView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            ListView optionList = (ListView) promptsView.findViewById(R.id.series_ep_listview);


            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(promptsView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subAdapter = new AvAdapter(ExoVodPlayerActivity.this, getTrackSelector(), getSubtitleTracks());
            optionList.setAdapter(subAdapter);

            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The track list is read again on each click, so it reflects the latest
                        // analyzeTracks run, which may have replaced the list since the dialog
                        // opened.
                        if (getSubtitleTracks() != null && !getSubtitleTracks().isEmpty()) {

                            // Stores the position globally, e.g. picking the second entry stores
                            // 1.
                            Constants.selectedSubtitleTrackIs = position;
                            final ExoTrackClass e = getSubtitleTracks().get(position);
                            TrackGroup trackGroup;
                            // The "disable" entry that analyzeTracks puts at position 0 carries
                            // null groups and takes the trackClicked(-1, null, -1) branch.
                            if (e.getTrackGroups() == null) {
                                trackGroup = null;
                            } else {
                                trackGroup = e.getTrackGroups().get(e.getTrackGroupIndex());
                            }

                            if (trackGroup != null) {
                                Log.d(TAG, "onItemClick: else called..." + e.getTrackGroupIndex() +" "+e.getTrackGroups()+" "+ e.getRendererIndex());
                                trackClicked(e.getTrackGroupIndex(), e.getTrackGroups(), e.getRendererIndex());
                                // Records the id of the first format in the chosen group.
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            } else {
                                trackClicked(-1, null, -1);
                                setCurrentTrackId("-1");
                                Log.d(TAG, "onItemClick: if called...");
                            }
                            // Marks the clicked entry and clears the mark on every other entry, so
                            // the adapter shows one selected row.
                            e.setSelectedItemIs(position);

                            for (int i =0; i <getSubtitleTracks().size(); i++) {
                                ExoTrackClass m = getSubtitleTracks().get(i);
                                if(!(i==position)) {
                                    m.setSelectedItemIs(-1);
                                }
                            }

                            // Position 0 is the "disable" entry, so the subtitle view is hidden
                            // there and shown for any real track.
                            if (position == 0) {
                                subtitles.setVisibility(View.GONE);
                            } else {
                                subtitles.setVisibility(View.VISIBLE);
                            }

                            if (subAdapter!= null) {
                                subAdapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception e) {e.printStackTrace();}
                }
            });

            seriesEpDialog.show();

        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Same flow as the subtitle dialog but over the audio list, which has no "disable" entry, so
     * position 0 is a real audio track.
     */
    public void showAudioTrackDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoVodPlayerActivity.this);
            View promptsView;
            promptsView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            ListView optionList = (ListView) promptsView.findViewById(R.id.series_ep_listview);


            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(promptsView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioAdapter = new AvAdapter(ExoVodPlayerActivity.this, getTrackSelector(), getAudioTracks());
            optionList.setAdapter(audioAdapter);

            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {

                        if (getAudioTracks() != null && !getAudioTracks().isEmpty()) {

                            // The position is stored globally before the selector change, so it is
                            // recorded even if trackClicked throws.
                            Constants.selectedAudioTrackIs = position;
                            final ExoTrackClass e = getAudioTracks().get(position);
                            TrackGroup trackGroup;
                            if (e.getTrackGroups() == null) {
                                trackGroup = null;
                            } else {
                                trackGroup = e.getTrackGroups().get(e.getTrackGroupIndex());
                            }
                            if (trackGroup != null) {
                                trackClicked(e.getTrackGroupIndex(), e.getTrackGroups(), e.getRendererIndex());
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            } else {
                                trackClicked(-1, null, -1);
                                setCurrentTrackId("-1");

                            }
                            e.setSelectedItemIs(position);

                            for (int i =0; i <getAudioTracks().size(); i++) {
                                ExoTrackClass m = getAudioTracks().get(i);
                                if(!(i==position)) {
                                    m.setSelectedItemIs(-1);
                                }
                            }

                            if (audioAdapter!= null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }

                    }catch (Exception e) {e.printStackTrace();}
                }
            });

            seriesEpDialog.show();

        }catch (Exception e) {e.printStackTrace();}
    }

    public void setCurrentTrackId(String currentFormatId) {
        this.currentFormatId = currentFormatId;
    }

    /**
     * A group index of -1 turns the renderer off; otherwise an override selects track 0 of the
     * given group. For example group 2 on renderer 1 plays the first format of group 2 on renderer
     * 1. buildUponParameters keeps every other selector setting.
     */
    private void trackClicked(int trackGroupIndex, TrackGroupArray trackGroups, int rendererIndex) {
        if (trackGroupIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(rendererIndex, true));
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(trackGroupIndex, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(rendererIndex, trackGroups, selectionOverride));
        }
    }

    /**
     * Shows the menu with audio, subtitle and exit buttons. The audio and subtitle buttons open
     * their dialogs on top without closing this menu, and exit only dismisses the menu.
     */
    public void playerMenuDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoVodPlayerActivity.this);
            View promptsView;
            promptsView = getLayoutInflater().inflate(R.layout.player_menu, null);
            Button audioOptionButton = (Button) promptsView.findViewById(R.id.audio_track_bt);
            Button subtitleOptionButton = (Button) promptsView.findViewById(R.id.subtitle_track_bt);
            Button exitButton = (Button) promptsView.findViewById(R.id.exit_bt);


            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(promptsView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }





            audioOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    }catch (Exception e) {e.printStackTrace();}
                }
            });


            subtitleOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    }catch (Exception e) {e.printStackTrace();}
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    }catch (Exception e) {e.printStackTrace();}
                }
            });

            seriesEpDialog.show();

        }catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Handles remote and D-pad keys. Every branch except MENU also falls through to the default
     * handling at the end.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                // Set before saving so onResume will not rebuild the player and the progress loop
                // stops rescheduling.
                destroying = true;
                String chwuen = channelName;
                long tw = mExoPlayer.getCurrentPosition();
                Log.d(TAG, "back: "+channelName+" "+tw +" "+mExoPlayer.getDuration());
                // An unknown duration is negative, so no resume position is saved or removed for
                // it.
                if (mExoPlayer.getDuration() >=0) {
                    // Within the last minute the title counts as finished and its saved position
                    // is removed. For example, with a 5,400,000 ms duration any position from
                    // 5,340,000 ms on removes the entry.
                    if (tw >= mExoPlayer.getDuration() - (60000) && mExoPlayer.getDuration() != -1) {

                        if (playerDB.checkExist().contains(chwuen)) {
                            playerDB.removeChannel(chwuen);
                        }
                        Log.d(TAG, "onKeyDown: last minute...");
                    } else {
                        if (playerDB.checkExist().contains(chwuen)) {
                            Log.d(TAG, "onKeyDown: update timing "+tw);
                            // Positions of one minute or less are never stored, e.g. 45,000 ms
                            // leaves the entry as it was, while 600,000 ms stores "600000".
                            if (tw > 60000) {
                                playerDB.updateChannel(chwuen, String.valueOf(tw));
                            }
                        } else {
                            Log.d(TAG, "onKeyDown: add timing "+tw);
                            if (tw > 60000) {
                                playerDB.addChannel(chwuen, String.valueOf(tw));
                            }
                        }
                    }
                }
            }catch (Exception e) {e.printStackTrace();}
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                playerMenuDialog();
            }catch (Exception e) {e.printStackTrace();}
            // Consumed here so the default handling does not also act on the menu key.
            return true;
        }else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            Log.d("DebugLog", "up/down button is pressed");
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Play and pause toggle on key down; onKeyUp for the same key then shows the controls.
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // A left press switches the gesture to backward and drops any forward amount collected
            // so far.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            // While the overlay is already showing, each press only adds another 10 s and
            // refreshes the preview; lastShowing restarts the two-second wait.
            if (For_Back_Layout.getVisibility()== View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;
                // The preview target is computed in milliseconds. For example, at 95,000 ms two
                // presses give backwardTime -20 and a preview of 75,000 ms, and anything at or
                // below zero shows 0:00.
                long currentTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                if (currentTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                } else {
                    forwardTimeTV.setText("0:00 / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }

                if (For_Back_IV!= null) {
                    For_Back_IV.setBackgroundResource(R.drawable.fast_backward_arrows);
                }
            } else {
                // The first press of a gesture starts the one-second polling of channelInfoTimer
                // and opens the overlay.
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                long currentTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                if (currentTime > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                } else {
                    forwardTimeTV.setText("0:00 / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }


                if (For_Back_IV!= null) {
                    For_Back_IV.setBackgroundResource(R.drawable.fast_backward_arrows);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // A right press mirrors the left branch, adding 10 s per press.
            backwardTime = 0;
            isForward = true;
            isBackward = false;

            if (For_Back_Layout.getVisibility()== View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = forwardTime + 10;
                long currentTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                // The preview is limited to the duration, e.g. at 50 s left on the clock, six
                // presses show the total duration on both sides.
                if (currentTime <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
                if (For_Back_IV != null) {
                    For_Back_IV.setBackgroundResource(R.drawable.fast_forward_arrows);
                }
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                long currentTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                if (currentTime <= mExoPlayer.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                }
                if (For_Back_IV != null) {
                    For_Back_IV.setBackgroundResource(R.drawable.fast_forward_arrows);
                }
            }
        } else if (keyCode == Constants.fastRewind) {
                forwardTime = 0;
                isForward = false;
                isBackward = true;
                // The gesture counts as already running only when dismissChannelInfoLayout is
                // false and the label is visible; otherwise a new poll of channelInfoTimer is
                // started.
                if (!dismissChannelInfoLayout && forwardTimeTV.getVisibility()== View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                    backwardTime = backwardTime - 10;
                    forwardTimeTV.setText(backwardTime+" seconds backward");
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    forwardTimeTV.setVisibility(View.VISIBLE);
                    backwardTime = backwardTime - 10;
                    forwardTimeTV.setText(backwardTime+" seconds backward");
                }
            } else if (keyCode == Constants.fastForward) {
                backwardTime = 0;
                isForward = true;
                isBackward = false;

                if (!dismissChannelInfoLayout && forwardTimeTV.getVisibility()== View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + 10;
                    forwardTimeTV.setText(forwardTime+" seconds forward");
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    forwardTimeTV.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + 10;
                    forwardTimeTV.setText(forwardTime+" seconds forward");
                }
            }else if (keyCode == Constants.playPause) {
                playControl();
                showControls();
                startHandler();
            }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The player is released whenever the activity pauses. onResume recreates it at the last
     * recorded position.
     */
    protected void onPause() {
        super.onPause();
        try {
            // Releasing here means the progress loop ends on its next tick; the stop report then
            // goes to the server on a background thread.
            releasePlayer();
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            Log.d("DebugLog", "Exception of ExoVodPlayerActivity sampletv");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on first launch because onCreate already built the player, and skipped while
        // finishing because destroying is set.
        if (mExoPlayer == null && !destroying) {
            playStream(movieStreamUrl);
            if (currentSeekTime > 0) {
                // Seeks only when the progress loop saw a non-zero position before the release.
                mExoPlayer.seekTo(currentSeekTime);
            }
            btnPly.setImageResource(R.drawable.pauseplay);
            // Any pending tick is removed before restarting, so only one progress loop runs.
            mHandler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Back finishes the activity on key up, after onKeyDown has saved the position on key down.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("DebugLog", "center button is pressed");
            showControls();
            startHandler();
            return true;
        }else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        hideActionBar();
        if (fromTouch) {
            long totalDuration = mExoPlayer.getDuration();
            Log.d(TAG, "onProgressChanged: "+progress);
            // utils turns the percentage into a position from the current duration; progress + 1
            // is what is passed in.
            int currentPosition = utils.progressToTimer(progress+1, totalDuration);
            mExoPlayer.seekTo(currentPosition);
            long totalDuration1 = mExoPlayer.getDuration();
            long currentDuration = mExoPlayer.getCurrentPosition();
            // The labels are updated at once instead of waiting up to 500 ms for the next loop
            // tick.
            songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hideActionBar();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideActionBar();
    }

    @Override
    protected void onDestroy() {
        // Set before the release so a late onResume or loop tick does not rebuild or reschedule.
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * True once back is pressed or the activity is destroyed; read by the progress loop and
     * onResume.
     */
    boolean destroying;

    /**
     * Flips playWhenReady and swaps the button image to match; without a player it does nothing.
     */
    public void playControl() {
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(false);
                btnPly.setImageResource(R.drawable.startplay);
            }
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(true);
                btnPly.setImageResource(R.drawable.pauseplay);
            }
        }
    }

    /**
     * Only acts when the controls are hidden; the more-options row is shown on non-tablets only.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            if (!tabletSize) {
                more_option_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Schedules mHideControls in 7 s without cancelling an earlier one; onUserInteraction cancels
     * first so the timer restarts.
     */
    public void startHandler() {
            mHandler.postDelayed(mHideControls, 7000);
    }

    public void stopHandler() {
        Log.d(TAG, "stopHandler: remove call backs...");
        mHandler.removeCallbacks(mHideControls);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * True until the first rendered frame after onCreate has been handled. onResume does not reset
     * it, so a rebuilt player does not ask about resuming again.
     */
    boolean executeOnlyOncePlease;

    SurfaceView surfaceView;

    /**
     * Builds a fresh player and its track selector, wires video to the surface view and text to
     * the subtitle view, and installs the listeners. Callers release the old player first.
     */
    private void initExoPlayer() {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();

        // Extension renderers are preferred over the platform decoders when both can play a
        // format.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);

        //Setting the resize mode
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addTextOutput(subtitles);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(@Nullable Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // At the natural end the saved position is removed so the title starts from
                    // the beginning next time, and the activity closes.
                    case Player.STATE_ENDED:
                        String chwuen = channelName;
                        if (playerDB.checkExist().contains(chwuen)) {
                            playerDB.removeChannel(chwuen);
                        }
                        finish();

                        Log.d(TAG, "onPlayerStateChanged: state end called...");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // A playback error swaps once between the progressive and HLS source. A DASH
            // failure only shows a toast. A stream that fails in both then only shows the
            // toast.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // VIDEO_EXTRACTOR was set by whichever play method prepared the failing source.
                Log.d(TAG, "onPlayerError: called "+VIDEO_EXTRACTOR);

                // Retry with the other source type before giving up
                if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                    retryCount++;
                    playHlsStream(movieStreamUrl);
                }else if (retryCount == 0 && VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                    retryCount++;
                    playMpegStream(movieStreamUrl);
                }else {
                    Toast.makeText(ExoVodPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        mExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                // On the first frame, offer to resume from a saved position
                if (executeOnlyOncePlease ) {
                    updatechannelName = channelName;
                    if (playerDB.checkExist().contains(updatechannelName)) {
                        // The saved time is stored as a string of milliseconds and parsed back
                        // here.
                        long channelTime = Long.parseLong(playerDB.getChannelTime(updatechannelName));
                        Log.d("DebugLog", "channelTime: "+channelTime+" "+mExoPlayer.getDuration());
                        // A saved time past the current duration is ignored and playback just
                        // continues.
                        if (channelTime <= mExoPlayer.getDuration()) {
                            showControls();
                            // Playback is held while the dialog asks whether to resume or start
                            // over.
                            mExoPlayer.setPlayWhenReady(false);
                            btnPly.setImageResource(R.drawable.startplay);
                            final Dialog playerDialogue = new Dialog(ExoVodPlayerActivity.this);
                            View promptsView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            playerDialogue.setContentView(promptsView);
                            try {
                                playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }catch (Exception e) {e.printStackTrace();}
                            Button resume = (Button) promptsView.findViewById(R.id.dialog_resume);
                            Button start = (Button) promptsView.findViewById(R.id.dialog_start);
                            playerDialogue.setCancelable(true);
                            resume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        mExoPlayer.setPlayWhenReady(true);
                                        btnPly.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        // Resume seeks to the saved millisecond position after
                                        // setting playWhenReady.
                                        mExoPlayer.seekTo(channelTime);
                                        if (playerDialogue.isShowing()) {
                                            playerDialogue.dismiss();
                                        }
                                    }catch (Exception e) {e.printStackTrace();}
                                }
                            });

                            start.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Starting over deletes the saved entry, so it is not
                                        // offered again unless a new position is saved later.
                                        playerDB.removeChannel(updatechannelName);
                                        mExoPlayer.setPlayWhenReady(true);
                                        btnPly.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        startHandler();
                                        if (playerDialogue.isShowing()) {
                                            playerDialogue.dismiss();
                                        }

                                    }catch (Exception e) {e.printStackTrace();}
                                }
                            });
                            playerDialogue.show();
                        }
                    }
                    executeOnlyOncePlease = false;
                }

                // The mapped track info belongs to the current selector, so the dialogs always
                // list this player's tracks.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private  ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private  ArrayList<ExoTrackClass> exoVideoTrackClasses;

    /**
     * Rebuilds the audio, video and subtitle lists from scratch on each call; with null info they
     * stay empty rather than null. One entry is added for each format, holding the group index,
     * the group array and the renderer index, so a group with three formats gives three entries
     * that all select track 0 of that group.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);

            for (int j = 0; j < trackGroups.length; j++) {

                TrackGroup trackGroup = trackGroups.get(j);

                for (int k = 0; k < trackGroup.length; k++) {
                    Format format = trackGroup.getFormat(k);
                    int rendererType = mExoPlayer.getRendererType(i);
                    switch (rendererType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;

                            // Audio entries are labelled with the format language and video
                            // entries with the bitrate as text.
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroups, i, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 closed-caption formats are left out of the subtitle list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroups, i, format.language));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // The "disable" entry goes first only when real subtitles exist, e.g. one English track
        // gives the list disable, en, so position 0 always means off.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));
        }
        mTracksReady = true;
    }

    private boolean mTracksReady = false;
    /**
     * Tags stored in VIDEO_EXTRACTOR and compared with equals in onPlayerError.
     */
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_DASH = "dashvideo";

    /**
     * Static, so the value is shared by every instance of this activity and changes with the most
     * recent play call.
     */
    public static String VIDEO_EXTRACTOR = "videoextractor";

    /**
     * Replays the URL as HLS, whatever its extension. The old player is released first, so
     * initExoPlayer always builds a fresh one.
     */
    public final void playHlsStream(String url) {
        releasePlayer();
        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okClient = builder.build();
        TransferListener bandwidthMeter = new DefaultBandwidthMeter();
        // Network reads go through an OkHttp client, wrapped so DefaultDataSourceFactory can also
        // report transfers to the bandwidth meter.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okClient, Util.getUserAgent(this, "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        // Set before prepare so an error raised by this source is matched to the HLS branch in
        // onPlayerError.
        VIDEO_EXTRACTOR = VIDEO_HLS;
        DefaultHlsExtractorFactory ht = new DefaultHlsExtractorFactory();
        MediaSource source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(ht).createMediaSource(Uri.parse(url));

        mExoPlayer.prepare(source);
        mExoPlayer.setPlayWhenReady(true);
    }
    /**
     * Replays the URL as a progressive source through the same OkHttp data source setup as
     * playHlsStream.
     */
    public final void playMpegStream(String url) {
        releasePlayer();
        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okClient = builder.build();
        TransferListener bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okClient, Util.getUserAgent(this, "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        VIDEO_EXTRACTOR = VIDEO_MPEG;
        ProgressiveMediaSource ht = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

        mExoPlayer.prepare(ht);
        mExoPlayer.setPlayWhenReady(true);
    }



    /**
     * Main entry for playback: it resets the retry count, replaces the player and chooses the
     * source type from the URL.
     */
    public final void playStream(String url) {
        retryCount = 0;
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okClient = builder.build();
        TransferListener bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okClient, Util.getUserAgent(this, "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);



        Uri uri = Uri.parse(url);
        String uriString = uri.getLastPathSegment();

        Log.d(TAG, "playStream: "+url);
        Log.d(TAG, "playStream: "+uriString);

        BaseMediaSource source = null;

        // Pick the source type from the file extension in the last path segment
        if ((uriString.contains("m3u8")) || (uriString.contains("m3u")) || (uriString.contains("M3U8")) || (uriString.contains("M3U"))) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory ht = new DefaultHlsExtractorFactory();
            source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(ht).createMediaSource(Uri.parse(url));

        }
        else if((uriString.contains("mpd")) || (uriString.contains("MPD"))) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

        }
        else {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        }

        // Prepares the chosen source and starts playback as soon as it is ready.
        mExoPlayer.prepare(source);
        mExoPlayer.setPlayWhenReady(true);
    }


    /**
     * Stops and releases the player and clears the reference, so a second call does nothing and
     * the next play call builds a new player.
     */
    public void releasePlayer() {
        if (mExoPlayer!=null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Fetches a URL on a background thread from the two parameters, then plays it on the UI
     * thread. If the call throws, movieStreamUrl keeps its old value and that URL is played again.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String tempLink = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(),StalkerThread.getHost(),StalkerThread.getAuth(),params[0],params[1],"");
                movieStreamUrl = tempLink;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These getters return the lists from the latest analyzeTracks run: null before any first
     * frame, possibly empty afterwards.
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

    private class ViewHolder {
        TextView tvSname;
    }


    /**
     * Sends a play report on a background thread; params[0] is the vId as text and params[1] the
     * stream URL.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(),StalkerThread.getHost(),StalkerThread.getAuth(),params[0],params[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends a stop report on a background thread; it takes no arguments and its result is ignored.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(),StalkerThread.getHost(),StalkerThread.getAuth());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
