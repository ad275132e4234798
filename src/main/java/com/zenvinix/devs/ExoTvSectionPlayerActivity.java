package com.zenvinix.devs;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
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
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ExoTvSectionPlayerActivity extends Activity {

    static final String CURRENT_CHANNEL = "currentChannelObj";

    final String TAG = "StalkerProtocol";

    static FavouriteDB fav;
    // Display width and height
    static int displayWidth;
    static int displayHeight;
    protected boolean isFullscreen;
    TextView channelFullText;
    /* Media Player component */
    SurfaceView surfaceView;

    ListView catsList;
    GridView chanList;

    String macId = "", serialNumber = "";

    int videoWidth, videoHeight;
    boolean sizeKnown;
    private Utilities utils;
    Category currentCategory;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    TextView currentChannelText, currentChannelProgram, currentChannelDesc;
    TextView channelFullProgram, channelNextFullProgram;
    TextView chanFullCategory, channelResolutionTv, curProgDateTime, nextProgDateTime, channelsCountTv;
    LinearLayout channelInfo;
    ImageView channelFullLogo, timeShiftLogo;
    String selectedChannelNumber;
    int selPos, selVal, selModResult;
    ImageView next, prev;
    LinearLayout transLayout;
    LinearLayout backArrowLayout;
    ImageView backArrowIV;
    Animation animationFadeOut, animationFadeIn;
    Handler handler;
    SimpleDateFormat timeDateFormatHour;

    String timeStart, timeEnd, videoResolutionIs;
    TextView curProgramDuration;
    long curProgramDurationIs;

    int listItemsPositionIs = 0;
    private SeekBar progressBar, progressBar2;

    private long lastClickTime;
    private int threshHoldDelay = 800;

    AlertDialog errorDialog = null;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    boolean gettingMovieList;
    MovieAdapter adapter;
    static ExoTvSectionPlayerActivity currentInstance;
    StringBuffer chNumber = new StringBuffer();
    boolean isShowingNumber;
    TextView numberView, numberViewSurface;
    boolean catsListEmpty = true;
    Button noButton;
    private boolean isInFront;
    boolean playInFullscreen;
    int playingChannelIndex = -1, clickedChannelIndex = 0;

    Handler reconnectHandler = new Handler();
    private static final int threashold = 800;
    private boolean mTracksReady;
    private int audioRenderIndex;
    private int videoRenderIndex;
    private int subtitleRenderIndex;
    private DefaultTrackSelector mTrackSelector;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    private boolean goTofullScreenByKeyPad = false;
    private SimpleExoPlayer mExoPlayer;
    Channel playingChannel, selectedChannel;
    boolean destroying;
    static boolean isConnecting;
    static boolean isConnectRead;
    static Object padLock = new Object();
    String selectedChannelName = "";
    Dialog infoDialog;
    boolean onLongClick = false;
    boolean favoriteClicked = false;
    int urlRetry = 1, channelsRetry = 1, channelsRetry1 = 1;
    int tuneSeq = 0;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    CustomGridFavoriteAdapter customeFavoriteAdapter;
    private Handler mHandler = new Handler();
    Vector<Channel> curFavChannels = new Vector<Channel>();
    int selChannelPos = 0, totalCategoryItems;
    int lastIdx;
    Category lastCat;
    long sleepTimeIs;
    boolean dismissChannelInfoLayout;
    boolean isErrorOccured;
    RelativeLayout mainBackLayout;
    String searchedMovie = null;
    String abcMovie = null;

    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    private static final String SERVERURLPREF = "apppreffile";
    private static final String HOLDTIME = "hold";
    private static final String BACKGROUND = "apppreftvback";


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_tv_section_player);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            SharedPreferences sharedPrefs = getSharedPreferences(SERVERURLPREF, Context.MODE_PRIVATE);
            String url = sharedPrefs.getString(BACKGROUND, "");
            if (url.isEmpty()) {
                Glide.with(ExoTvSectionPlayerActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoTvSectionPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoTvSectionPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                Glide.with(ExoTvSectionPlayerActivity.this).load(url).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoTvSectionPlayerActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoTvSectionPlayerActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoTvSectionPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        try {
            String[] macs = NetworkUtility.getMacAddresses(ExoTvSectionPlayerActivity.this);
            if (macs.length > 1) {
                // The MAC address's colons are URL-encoded as %3A before the serial is made. The
                // first address is used whether one or more are returned.
                serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":", "%3A"));
                macId = macs[0];
            } else {
                macId = macs[0];
                serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        isInFront = true;

        if (fav == null) {
            fav = new FavouriteDB(ExoTvSectionPlayerActivity.this);
        }
        favoriteClicked = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("StalkerProtocol", "metrics density: " + metrics.density);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        displayHeight = d.getHeight();

        Log.d("StalkerProtocol", "Height: " + displayHeight);

        // Heights just off 1080 or 720 are snapped to those values, and widths are snapped to 1920
        // or 1280. getScreenWidth and getScreenHeight return the snapped values.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = d.getWidth();
        Log.d("StalkerProtocol", "Width: " + displayWidth);

        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        new Handler().postDelayed(numericTimer, 2000);
        new Handler().postDelayed(timerNumber, 1000);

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
            if (isConnectingToInternet(ExoTvSectionPlayerActivity.this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        SharedPreferences sharedPreferences5 = getSharedPreferences("PrefTimePlayer", 0);
        // The idle timeout before the exit prompt, in ms. The default is 2 hours unless the
        // preference holds another value.
        sleepTimeIs = sharedPreferences5.getLong("PrefTimePlayerName", 7200000L);

        Log.d(TAG, "onCreate: " + sleepTimeIs);

        surfaceView = findViewById(R.id.surfaceView);

        Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.chan_list);
        shortEPG = findViewById(R.id.short_epg);

        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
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

        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item113);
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

        transLayout = findViewById(R.id.trans_back_layout);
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


        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else if (next.isShown()) {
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
                return true;
            }
        });
        // clear all categories
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + metrics.densityDpi);

        // Fixed sizes for three specific densities. For example, 136 dp at density 2.625 (420 dpi)
        // becomes 357 px. Other densities keep the XML layout.
        if (metrics.densityDpi == 420) {

            RelativeLayout.LayoutParams catsParm = (RelativeLayout.LayoutParams) catsList.getLayoutParams();
            catsParm.width = (int) (136 * metrics.density);
            catsParm.height = (int) (330 * metrics.density);
            catsParm.topMargin = (int) (40 * metrics.density);
            catsList.setLayoutParams(catsParm);

            RelativeLayout.LayoutParams chanListLayp = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            chanListLayp.width = (int) (358 * metrics.density);
            chanListLayp.height = (int) (330 * metrics.density);
            chanListLayp.leftMargin = (int) (141 * metrics.density);
            chanListLayp.topMargin = (int) (40 * metrics.density);
            chanList.setLayoutParams(chanListLayp);

            RelativeLayout.LayoutParams surfaceParm = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParm.width = (int) (165 * metrics.density);
            surfaceParm.height = (int) (93 * metrics.density);
            surfaceParm.leftMargin = (int) (510 * metrics.density);
            surfaceParm.topMargin = (int) (40 * metrics.density);
            surfaceView.setLayoutParams(surfaceParm);

            RelativeLayout.LayoutParams tranLayoutParams = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            tranLayoutParams.width = (int) (165 * metrics.density);
            tranLayoutParams.height = (int) (80 * metrics.density);
            tranLayoutParams.leftMargin = (int) (510 * metrics.density);
            tranLayoutParams.topMargin = (int) (133 * metrics.density);
            transLayout.setLayoutParams(tranLayoutParams);

            RelativeLayout.LayoutParams textParm = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            textParm.width = (int) (165 * metrics.density);
            textParm.leftMargin = (int) (510 * metrics.density);
            textParm.topMargin = (int) (135 * metrics.density);
            currentChannelText.setLayoutParams(textParm);

            RelativeLayout.LayoutParams programParam = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            programParam.width = (int) (165 * metrics.density);
            programParam.leftMargin = (int) (510 * metrics.density);
            programParam.topMargin = (int) (165 * metrics.density);
            currentChannelProgram.setLayoutParams(programParam);

            RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            descParam.width = (int) (165 * metrics.density);
            descParam.leftMargin = (int) (510 * metrics.density);
            descParam.topMargin = (int) (185 * metrics.density);
            currentChannelDesc.setLayoutParams(descParam);

            RelativeLayout.LayoutParams shortepgParam = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            shortepgParam.width = (int) (165 * metrics.density);
            shortepgParam.leftMargin = (int) (510 * metrics.density);
            shortepgParam.topMargin = (int) (240 * metrics.density);
            shortEPG.setLayoutParams(shortepgParam);

        }

        if (metrics.densityDpi == 560) {

            ViewGroup.LayoutParams catsParm = catsList.getLayoutParams();
            catsParm.width = (int) (170 * metrics.density);
            catsParm.height = (int) (343 * metrics.density);
            catsList.setLayoutParams(catsParm);

            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            parms.width = (int) (392 * metrics.density);
            parms.height = (int) (343 * metrics.density);
            parms.leftMargin = (int) (175 * metrics.density);
            chanList.setLayoutParams(parms);

            RelativeLayout.LayoutParams surfaceParm = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParm.width = (int) (210 * metrics.density);
            surfaceParm.height = (int) (118 * metrics.density);
            surfaceParm.leftMargin = (int) (580 * metrics.density);
            surfaceView.setLayoutParams(surfaceParm);

            RelativeLayout.LayoutParams tranLayoutParams1 = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            tranLayoutParams1.width = (int) (210 * metrics.density);
            tranLayoutParams1.height = (int) (80 * metrics.density);
            tranLayoutParams1.leftMargin = (int) (580 * metrics.density);
            tranLayoutParams1.topMargin = (int) (148 * metrics.density);
            transLayout.setLayoutParams(tranLayoutParams1);

            RelativeLayout.LayoutParams textParm = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            textParm.width = (int) (210 * metrics.density);
            textParm.leftMargin = (int) (580 * metrics.density);
            textParm.topMargin = (int) (150 * metrics.density);
            currentChannelText.setLayoutParams(textParm);

            RelativeLayout.LayoutParams programParam = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            programParam.width = (int) (210 * metrics.density);
            programParam.leftMargin = (int) (580 * metrics.density);
            programParam.topMargin = (int) (175 * metrics.density);
            currentChannelProgram.setLayoutParams(programParam);

            RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            descParam.width = (int) (210 * metrics.density);
            descParam.leftMargin = (int) (580 * metrics.density);
            descParam.topMargin = (int) (195 * metrics.density);
            currentChannelDesc.setLayoutParams(descParam);

            RelativeLayout.LayoutParams shortepgParam = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            shortepgParam.width = (int) (210 * metrics.density);
            shortepgParam.leftMargin = (int) (580 * metrics.density);
            shortepgParam.topMargin = (int) (250 * metrics.density);
            shortEPG.setLayoutParams(shortepgParam);

        }

        if (metrics.densityDpi == 640) {

            ViewGroup.LayoutParams catsParm = catsList.getLayoutParams();
            catsParm.width = (int) (140 * metrics.density);
            catsParm.height = (int) (310 * metrics.density);
            catsList.setLayoutParams(catsParm);

            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            parms.width = (int) (365 * metrics.density);
            parms.height = (int) (310 * metrics.density);
            parms.leftMargin = (int) (145 * metrics.density);
            chanList.setLayoutParams(parms);

            RelativeLayout.LayoutParams surfaceParm = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParm.width = (int) (165 * metrics.density);
            surfaceParm.height = (int) (93 * metrics.density);
            surfaceParm.leftMargin = (int) (520 * metrics.density);
            surfaceView.setLayoutParams(surfaceParm);

            RelativeLayout.LayoutParams tranLayoutParams1 = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
            tranLayoutParams1.width = (int) (165 * metrics.density);
            tranLayoutParams1.height = (int) (75 * metrics.density);
            tranLayoutParams1.leftMargin = (int) (520 * metrics.density);
            tranLayoutParams1.topMargin = (int) (123 * metrics.density);
            transLayout.setLayoutParams(tranLayoutParams1);

            RelativeLayout.LayoutParams textParm = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            textParm.width = (int) (165 * metrics.density);
            textParm.leftMargin = (int) (520 * metrics.density);
            textParm.topMargin = (int) (125 * metrics.density);
            currentChannelText.setLayoutParams(textParm);

            RelativeLayout.LayoutParams programParam = (RelativeLayout.LayoutParams) currentChannelProgram.getLayoutParams();
            programParam.width = (int) (165 * metrics.density);
            programParam.leftMargin = (int) (520 * metrics.density);
            programParam.topMargin = (int) (150 * metrics.density);
            currentChannelProgram.setLayoutParams(programParam);

            RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) currentChannelDesc.getLayoutParams();
            descParam.width = (int) (165 * metrics.density);
            descParam.leftMargin = (int) (520 * metrics.density);
            descParam.topMargin = (int) (170 * metrics.density);
            currentChannelDesc.setLayoutParams(descParam);

            RelativeLayout.LayoutParams shortepgParam = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            shortepgParam.width = (int) (165 * metrics.density);
            shortepgParam.leftMargin = (int) (520 * metrics.density);
            shortepgParam.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(shortepgParam);

        }

        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    listItemsPositionIs = position;
                    if (position == 0) {
                        favoriteClicked = false;

                        // Row 0 of the category list maps to category 0, row 1 is favourites, and
                        // row n above 1 maps to category n-1. So the category index lags the list
                        // position by one from row 2 on.
                        Category cat = ChannelManager.getCategories().get(0);

                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoTvSectionPlayerActivity.this);
                            }
                            adapter.setCategory(cat);
                            // A download is queued only when the category is empty or has less
                            // than one page loaded. Deeper pages load on demand from the grid.
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        } else {
                            // A censored category is opened only after the parent PIN is checked
                            // in showLockDialog.
                            showLockDialog(cat);
                        }
                    } else if (position == 1) {
                        try {
                            favoriteClicked = true;
                            // The grid is cleared while favourites load. getAllFavChannelsTask
                            // sets the favourites adapter in onPostExecute.
                            chanList.setAdapter(null);
                            getAllFavChannelsTask allFavChannelsTask = new getAllFavChannelsTask();
                            allFavChannelsTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        favoriteClicked = false;

                        Category cat = ChannelManager.getCategories().get(position - 1);

                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoTvSectionPlayerActivity.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        } else {
                            showLockDialog(cat);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView categoryName = view.findViewById(R.id.cat_name);
                    if (categoryName != null && chanFullCategory != null) {
                        chanFullCategory.setText("Group  |  " + categoryName.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (chanList != null) {
                                    // The grid is 5 columns wide. Only a left press in the first
                                    // column moves focus back to the category list. In other
                                    // columns the grid handles the key.
                                    int selectedItemPosition = chanList.getSelectedItemPosition() % 5;

                                    Log.d(TAG, "onKey: " + selectedItemPosition);

                                    if (selectedItemPosition == 0) {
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


        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    } else {
                        // While a long-click dialog is open, onLongClick is true and item clicks
                        // are ignored. Every dialog button resets it.
                        if (onLongClick) {

                        } else {
                            if (favoriteClicked) {
                                Channel fav = curFavChannels.get(position);
                                playingChannelIndex = position;
                                // check if the channel is already playing
                                if (fav != null && playingChannel != null && mExoPlayer != null
                                        && (playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(fav.channelNumber())
                                        && playingChannel.channelName().toLowerCase().contains(fav.channelName().toLowerCase())
                                        || playingChannel.channelName().equalsIgnoreCase(fav.channelName()))) {
                                    // just fullscreen
                                    if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                        enterFullscreen();
                                    }
                                } else {
                                    playChannel(fav);
                                }
                            } else {
                                Channel chan = adapter.getCategory().getChannels().get(position);
                                playingChannelIndex = position;
                                // check if the channel is already playing
                                if (chan != null && playingChannel != null && mExoPlayer != null
                                        && (playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(chan.channelNumber())
                                        && playingChannel.channelName().toLowerCase().contains(chan.channelName().toLowerCase())
                                        || playingChannel.channelName().equalsIgnoreCase(chan.channelName()))) {
                                    // just fullscreen
                                    if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                        enterFullscreen();
                                    }
                                } else {
                                    playChannel(chan);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                Channel cch = null;

                if (favoriteClicked) {
                    cch = curFavChannels.get(position);
                } else {
                    cch = adapter.getCategory().getChannels().get(position);
                }

                if (cch != null) {
                    showTVOptionDialog(cch);
                }

                // Returning false lets the normal click handler run too. The onLongClick flag is
                // what keeps it from starting playback.
                return false;
            }
        });

        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Channel cch = null;
                    if (favoriteClicked) {
                        cch = curFavChannels.get(position);
                    } else {
                        cch = adapter.getCategory().getChannels().get(position);
                    }
                    selectedChannel = cch;
                    selChannelPos = position;
                    // selChannelPos is 1-based for the "n / total" counter, while position stays
                    // 0-based.
                    selChannelPos++;
                    // The short EPG for the highlighted channel is fetched on a plain thread.
                    // updateShortEPG posts the result back to the UI thread.
                    FetchShortEpgRunnable worker = new FetchShortEpgRunnable(ExoTvSectionPlayerActivity.this, "" + cch.channelId(), cch);
                    if (worker != null) {
                        Thread thread = new Thread(worker);
                        thread.start();
                    }
                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        selPos = selChannelPos;
                        if (listItemsPositionIs == 1) {

                        } else {
                            Category cat = adapter.getCategory();

                            // selVal is one full block of rows: page size times 5. The 5 is the
                            // grid's column count, which the DPAD-left handler also uses.
                            selVal = cat.getMaxPageItems() * 5;

                            selModResult = selPos % selVal;

                            Log.d(TAG, "onItemSelected: " + selModResult);

                            // Paging is only checked while the category has fewer loaded channels
                            // than its total. The favourites list, at list position 1, is skipped
                            // above.
                            if (cat.getChannels().size() < currentCategory.getTotalItems()) {
                                // The next page is requested only when the selection reaches the
                                // last loaded item and that count is an exact multiple of selVal.
                                // For example, with 14 items per page, selVal is 70, so position
                                // 70 of 70 loaded asks for page 5, range 5 to 6.
                                if (selChannelPos == cat.getChannels().size() && selModResult == 0) {
                                    int begin = (selPos) / currentCategory.getMaxPageItems();
                                    int end = begin + 1;
                                    downloadMovieList(currentCategory, begin, end);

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

        // The bootstrap download: it loads the genres and the first page of the first category,
        // then fills both lists.
        downloadMovieList(null, 0, 1);

        destroying = false;
        startUserActivityHandler();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2 * 1000);
                }
            }
        });

    }

    private void showTVOptionDialog(final Channel curCh) {

        try {
            final Dialog seriesEpDialog = new Dialog(ExoTvSectionPlayerActivity.this);

            LayoutInflater inflate = getLayoutInflater();
            View chooserView = inflate.inflate(R.layout.custom_tv_dialog, null);

            Button movieButton = (Button) chooserView.findViewById(R.id.movies_button);
            Button seriesButton = (Button) chooserView.findViewById(R.id.series_button);
            Button cancelButton = (Button) chooserView.findViewById(R.id.cancel_button);

            if (favoriteClicked) {
                movieButton.setText("Remove From Favourites");
            } else {
                movieButton.setText("Add To Favourites");
            }

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(chooserView);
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
                    if (seriesEpDialog.isShowing()) {
                        if (seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });

            movieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do adding to favs
                    if (curCh.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ExoTvSectionPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    } else {
                        // add to favs, check if adding to fav or removing from fav
                        selectedChannelNumber = String.valueOf(curCh.channelId());
                        if (favoriteClicked) {
                            // removing from fav, remove channel from database
                            fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                            // send the remaining favourites list
                            String chanId = "";
                            // This server's favourites, keyed with its name, are sent without it as
                            // one comma-joined list after each change. The trailing comma is cut
                            // off. An empty set is sent as "".
                            for (String favChannel : fav.allChannels()) {
                                chanId += favChannel.startsWith(Constants.connectedServerName) ? favChannel.substring(Constants.connectedServerName.length()) + "," : "";
                            }

                            if (chanId.isEmpty()) {
                                sendFavChannelsInfoTask emptyFavChannels = new sendFavChannelsInfoTask();
                                emptyFavChannels.execute("");

                                getAllFavChannelsTask allFavChannels = new getAllFavChannelsTask();
                                allFavChannels.execute();
                            } else {
                                Log.d(TAG, "onClick: " + chanId.substring(0, chanId.length() - 1));

                                sendFavChannelsInfoTask emptyFavChannels = new sendFavChannelsInfoTask();
                                emptyFavChannels.execute(chanId.substring(0, chanId.length() - 1));

                                getAllFavChannelsTask allFavChannels = new getAllFavChannelsTask();
                                allFavChannels.execute();
                            }
                            onLongClick = false;
                        } else {
                            // check to see if channel not already added
                            if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                                Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                            } else {
                                // adding to favs and add channel to database
                                fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                                // send all channels after adding to fav
                                String chanId = "";
                                for (String favChannel : fav.allChannels()) {
                                    chanId += favChannel.startsWith(Constants.connectedServerName) ? favChannel.substring(Constants.connectedServerName.length()) + "," : "";
                                }

                                Log.d(TAG, "onClick: " + chanId.substring(0, chanId.length() - 1));

                                sendFavChannelsInfoTask emptyFavChannels = new sendFavChannelsInfoTask();
                                emptyFavChannels.execute(chanId.substring(0, chanId.length() - 1));

                                Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();
                            }
                            onLongClick = false;
                        }

                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    }
                }
            });


            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;

                        if (curCh != null) {

                            Toast.makeText(ExoTvSectionPlayerActivity.this, "" + curCh.channelName(), Toast.LENGTH_SHORT).show();

                            Intent tvGuideIntent = new Intent(ExoTvSectionPlayerActivity.this, TvGuideActivity.class);
                            tvGuideIntent.putExtra("currentChannelObj", curCh);
                            startActivityForResult(tvGuideIntent, 7);
                        }

                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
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

    private void startUserActivityHandler() {
        Handler checkUserHandler = new Handler();
        checkUserHandler.postDelayed(checkUserActivity, (sleepTimeIs));
    }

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

    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {

            try {

                infoDialog = new Dialog(ExoTvSectionPlayerActivity.this, android.R.style.Theme_Holo_Dialog);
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

                // The exit prompt counts down from 30 once per second. At 0 the activity finishes.
                // "Yes" restarts the sleep timer, which defaults to 7200000 ms, or 2 hours.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);

                infoDialog.setCancelable(false);
                infoDialog.show();

                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {


                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doNoExitTv = true;
                        startUserActivityHandler();
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
    int noCounter = 0;
    boolean doNoExitTv;

    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {

            try {
                Log.d(TAG, "run: userActivity Counter " + noCounter);
                if (noButton != null) {
                    noButton.setText("No" + " (" + noCounter + ")");
                }


                if (noCounter == 0) {
                    if (infoDialog != null) {
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                    doNoExitTv = true;
                    finish();
                }

                noCounter--;
                // The countdown stops after reaching 0, or once either button has been pressed, or
                // during destroy.
                if (noCounter == -1 || doNoExitTv || destroying)
                    return;
                Handler internalHandler = new Handler();

                internalHandler.postDelayed(userActivityCounter, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTimeInMillis = SystemClock.uptimeMillis();
                // The info panel hides 5 seconds after the last time it was shown. Until then the
                // check repeats every second. Once dismissed, it stops re-posting.
                if (currentTimeInMillis - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (dismissChannelInfoLayout) {

                    } else {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    public void showLockDialog(final Category cat) {
        try {
            final Dialog seriesEpDialog = new Dialog(ExoTvSectionPlayerActivity.this);

            LayoutInflater inflate = getLayoutInflater();
            View chooserView = inflate.inflate(R.layout.lock_dialog, null);

            final EditText reqET = (EditText) chooserView.findViewById(R.id.lock_et);
            Button okButton = (Button) chooserView.findViewById(R.id.lock_ok_button);
            Button cacelButton = (Button) chooserView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(chooserView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoTvSectionPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // Entering the matching parent password opens the locked category the same
                        // way an unlocked click does.
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoTvSectionPlayerActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null) {
                                if (cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText(1 + " / " + totalCategoryItems);
                                }
                            }

                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ExoTvSectionPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            cacelButton.setOnClickListener(new View.OnClickListener() {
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

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected())
            return true;
        return false;
    }

    long lastShowing, lastShowingNumber;

    void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        isFullscreen = true;

        long currentTimeInMillis = SystemClock.uptimeMillis();

        // If the info panel is already showing, only its timestamp is refreshed, so a second
        // channelInfoTimer is not posted.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = currentTimeInMillis;
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = currentTimeInMillis;
            channelInfo.setVisibility(View.VISIBLE);
        }

        try {

            // selPos is the 1-based index of the playing channel, used for the same block-boundary
            // page check as the grid selection handler.
            selPos = playingChannelIndex + 1;
            if (listItemsPositionIs == 1) {

            } else {
                Category cat = adapter.getCategory();

                selVal = cat.getMaxPageItems() * 5;

                selModResult = selPos % selVal;

                Log.d(TAG, "on full screen: " + selPos + " " + selVal + " " + selModResult);

                if (cat.getChannels().size() < currentCategory.getTotalItems()) {
                    // The next page is loaded only when the playing channel is the last one loaded
                    // and the loaded count ends a full block of page size times 5.
                    if (playingChannelIndex + 1 == cat.getChannels().size() && selModResult == 0) {
                        Log.d(TAG, "enterFullscreen: LOAD NEW CHUNK...");
                        int begin = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        int end = begin + 1;
                        downloadMovieList(currentCategory, begin, end);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void exitFullscreen() {

        // When fullscreen was not entered from the keypad, the grid selection is moved back to the
        // playing channel, but only if that index is inside the current list.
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

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The small preview sizes and margins must match the ones onCreate set for the same
        // densityDpi. The top margins here differ from onCreate for 560 and 640. Any other density
        // uses the last branch.
        if (metrics.densityDpi == 420) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (165 * metrics.density);
            params.height = (int) (93 * metrics.density);
            params.leftMargin = (int) (510 * metrics.density);
            params.topMargin = (int) (40 * metrics.density);
            surfaceView.setLayoutParams(params);
        } else if (metrics.densityDpi == 560) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (210 * metrics.density);
            params.height = (int) (118 * metrics.density);
            params.leftMargin = (int) (580 * metrics.density);
            params.topMargin = (int) (30 * metrics.density);
            surfaceView.setLayoutParams(params);
        } else if (metrics.densityDpi == 640) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (165 * metrics.density);
            params.height = (int) (93 * metrics.density);
            params.leftMargin = (int) (520 * metrics.density);
            params.topMargin = (int) (30 * metrics.density);
            surfaceView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (150 * metrics.density);
            params.height = (int) (85 * metrics.density);
            params.leftMargin = (int) (440 * metrics.density);
            params.topMargin = (int) (30 * metrics.density);
            surfaceView.setLayoutParams(params);
        }

        channelInfo.setVisibility(View.GONE);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;

        chanList.requestFocus();

        if (next != null && prev != null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
    }


    void playChannel(Channel channel) {
        if (channel != null) {

            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }

            if (timeShiftLogo == null) {

            } else {
                // The timeshift icon is shown for any archive value other than "0".
                if (!channel.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            reconnectHandler.removeCallbacks(replayRunnable);
            tuneSeq++;
            isErrorOccured = false;


            String channelURL = channel.streamUrl();
            // Stream commands may start with a prefix followed by a space. Only the text after the
            // first space is kept. A space at index 0 is not stripped.
            int first = channelURL.indexOf(" ");
            if (first > 0) {
                channelURL = channelURL.substring(first + 1);
            }

            // Channels that need a temporary link are resolved on a worker thread. asyncTune later
            // starts playback and sets playingChannel, so playingChannel still points to the
            // previous channel until then.
            if (channel.useTmpLink()) {
                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelNumber() + ". " + channel.channelName());

                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ExoTvSectionPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(ExoTvSectionPlayerActivity.this).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                String cmd = channelURL;
                AsyncTuneRunnable tunner = new AsyncTuneRunnable(this, cmd, channel);
                Thread t = new Thread(tunner);
                t.start();
                // playInFullscreen is consumed later by asyncTune
                return;
            } else {
                playStream(channelURL);
                // playingChannel is set only after playStream. The error handler's replay and the
                // EPG timers read it.
                playingChannel = channel;
                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelNumber() + ". " + channel.channelName());

                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ExoTvSectionPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(ExoTvSectionPlayerActivity.this).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (playInFullscreen) {
                    enterFullscreen();
                }


                // A cached EPG is reused only if it was created less than 5 minutes ago, which is
                // 300000 ms. Otherwise it is fetched again.
                if (channel.epg != null && System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 5 * 60 * 1000) {
                    updateShortEPG2(channel.epg);
                } else {
                    FetchShortEpgRunnable2 worker2 = new FetchShortEpgRunnable2(this, "" + channel.channelId(), channel);
                    if (worker2 != null) {
                        Thread thread = new Thread(worker2);
                        thread.start();
                    }
                }

                try {
                    new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Reached when the channel is null or played directly. This clears the fullscreen request
        // from the numeric keypad.
        playInFullscreen = false;
    }

    void playNextChannel() {
        try {
            if (favoriteClicked) {
                // At the end of the list, the current channel is played again instead of wrapping
                // around.
                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    playingChannelIndex++;
                    final Channel channel = curFavChannels.get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                int num = cat.getChannels().size();
                if (playingChannelIndex + 1 < num) {

                    playingChannelIndex++;
                    // Once the new index is the last loaded channel and more exist on the server,
                    // the page after it is queued. For example, with 14 per page and 28 loaded,
                    // index 27 gives begin 2.
                    if (num < currentCategory.getTotalItems() && playingChannelIndex + 1 == num) {

                        int begin = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        int end = begin + 1;
                        downloadMovieList(currentCategory, begin, end);
                    }
                    final Channel channel = cat.getChannels().get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            }
            long currentTimeInMillis = SystemClock.uptimeMillis();
            if (isFullscreen) {

                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = currentTimeInMillis;

                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = currentTimeInMillis;
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                // At index 0 the current channel is replayed. There is no wrap to the end.
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    final Channel channel = curFavChannels.get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    final Channel channel = cat.getChannels().get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            }
            long currentTimeInMillis = SystemClock.uptimeMillis();
            if (isFullscreen) {

                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = currentTimeInMillis;

                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = currentTimeInMillis;
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    String updateShortEPG(ChannelEPG epg) {
        String epgString = null;

        Vector<ChannelEPG.Program> progs = epg.getPrograms();
        // The adapter is cleared and refilled from the newest EPG. Only the first programme
        // becomes the returned summary line.
        epgAdapter.clear();
        int i = 0;
        for (ChannelEPG.Program p1 : progs) {
            String tmp[] = p1.time.split(" ");
            epgAdapter.add(p1.t_time_24 + " - " + p1.name);
            if (i == 0) {
                epgString = p1.t_time_24 + " - " + p1.t_time_to_24 + "     " + p1.name;
            }
            i++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        return epgString;
    }

    /**
     * The first programme fills the "now" fields and the second fills the "next" fields. With
     * fewer programmes, the matching fields are cleared and the progress bars are reset to 0.
     */
    String updateShortEPG2(ChannelEPG epg) {
        String epgString = null, descString = null;

        Vector<ChannelEPG.Program> progs = epg.getPrograms();
        epgAdapter.clear();
        int i = 0;

        String channelProgramNameText = null, channelNextProgramNameText = null, channelProgramTimeText = null, channelNextProgramTimeText = null;


        for (ChannelEPG.Program p1 : progs) {
            epgAdapter.add(p1.t_time_24 + " - " + p1.name);
            if (i == 0) {
                epgString = p1.t_time_24 + " - " + p1.t_time_to_24 + "     " + p1.name;
                descString = p1.descr;
                channelProgramNameText = p1.name;
                channelProgramTimeText = p1.t_time_24 + " - " + p1.t_time_to_24;
            }
            if (1 == i) {
                channelNextProgramNameText = p1.name;
                channelNextProgramTimeText = p1.t_time_24 + " - " + p1.t_time_to_24;
            }
            i++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();


        if (channelFullProgram != null && curProgDateTime != null && channelProgramNameText != null && channelProgramTimeText != null) {
            channelFullProgram.setText(channelProgramNameText);
            curProgDateTime.setText(channelProgramTimeText);
        } else {
            // This branch also runs when a view is null, and then setText throws. The callers
            // catch nothing here, so every view must be present.
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            if (progressBar != null) {
                progressBar.setProgress(0);
            }

            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
        }


        if (channelNextFullProgram != null && nextProgDateTime != null && channelNextProgramNameText != null && channelNextProgramTimeText != null) {
            channelNextFullProgram.setText(channelNextProgramNameText);
            nextProgDateTime.setText(channelNextProgramTimeText);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && epgString != null) {
            currentChannelProgram.setText(epgString);
        } else {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && descString != null) {
            currentChannelDesc.setText(descString);
        } else {
            currentChannelDesc.setText("");
        }

        setProgressBarPlease();

        return epgString;
    }

    /**
     * A 12-hour clock with AM/PM marker. Programme times are compared as text in this format, so
     * they must use the same format.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {

            try {
                if (playingChannel != null) {
                    if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        String optimisedTime = simpleDateFormat.format(calendar.getTime());

                        String temp = playingChannel.epg.programs.get(0).t_time_to;

                        // When the current programme's end time equals the current minute as text,
                        // the EPG is fetched again so the next programme moves into first place.
                        if (temp.equalsIgnoreCase(optimisedTime)) {
                            FetchShortEpgRunnable2 worker2 = new FetchShortEpgRunnable2(ExoTvSectionPlayerActivity.this, "" + playingChannel.channelId(), playingChannel);
                            if (worker2 != null) {
                                Thread thread = new Thread(worker2);
                                thread.start();
                            }
                        }
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(calendar.getTime());

                        Date datesFirst = simpleDateFormat.parse(timeStart);
                        Date datesEND = simpleDateFormat.parse(timeEnd);

                        // A start in PM and a current time in AM means the programme crossed
                        // midnight. The parsed difference is then negative of the real gap, so the
                        // elapsed time is taken as 86400 seconds minus that gap. For example, a
                        // start at 11:30 PM at 12:15 AM gives a gap of 23 h 15 m, so the elapsed
                        // time is 45 minutes.
                        if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                            long difference = datesFirst.getTime() - datesEND.getTime();
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            long sec = (int) ((difference / 1000) % 60);
                            long timeleft = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                            long elapsedMs = (86400 - timeleft) * 1000;
                            // The programme duration is in seconds and is turned into milliseconds
                            // to match the elapsed time.
                            curProgramDurationIs = (playingChannel.epg.programs.get(0).duration) * 1000;

                            int progress = utils.getProgressPercentage(elapsedMs, curProgramDurationIs);

                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);

                        } else {
                            long difference = datesEND.getTime() - datesFirst.getTime();
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            long sec = (int) ((difference / 1000) % 60);

                            long timeleft = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                            curProgramDurationIs = (playingChannel.epg.programs.get(0).duration) * 1000;

                            int progress = utils.getProgressPercentage(timeleft * 1000, curProgramDurationIs);
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);

                        }

                        if (curProgramDuration == null) {

                        } else {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The timer re-posts itself every 5 seconds until destroying is set. onCreate starts
            // it once after 1 second.
            if (!destroying) {
                Handler internalHandler = new Handler();
                internalHandler.postDelayed(timerNumber, 5000);
            }
        }
    };

    /**
     * Same progress calculation as timerNumber, run once right after a new EPG is shown, so the
     * bars do not wait for the next tick.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null) {
                if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();

                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(calendar.getTime());

                    Date datesFirst = simpleDateFormat.parse(timeStart);
                    Date datesEND = simpleDateFormat.parse(timeEnd);

                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        long difference = datesFirst.getTime() - datesEND.getTime();
                        int days = (int) (difference / (1000 * 60 * 60 * 24));
                        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                        long sec = (int) ((difference / 1000) % 60);
                        long timeleft = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                        long elapsedMs = (86400 - timeleft) * 1000;
                        curProgramDurationIs = (playingChannel.epg.programs.get(0).duration) * 1000;

                        int progress = utils.getProgressPercentage(elapsedMs, curProgramDurationIs);

                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    } else {
                        long difference = datesEND.getTime() - datesFirst.getTime();
                        int days = (int) (difference / (1000 * 60 * 60 * 24));
                        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                        long sec = (int) ((difference / 1000) % 60);

                        long timeleft = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                        curProgramDurationIs = (playingChannel.epg.programs.get(0).duration) * 1000;

                        int progress = utils.getProgressPercentage(timeleft * 1000, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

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
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + reqCode + ", res=" + resultCode);

        // Request 100 reloads the bootstrap download only when no categories are loaded. Request 7
        // comes back from the TV guide and plays the current channel again.
        if (reqCode == 100) {

            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            } else {
                return;
            }

        } else if (reqCode == 7) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }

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
            customeFavoriteAdapter = new CustomGridFavoriteAdapter(ExoTvSectionPlayerActivity.this, R.layout.text_item81, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
            if (channelsCountTv != null && curFavChannels != null) {
                totalCategoryItems = curFavChannels.size();
                channelsCountTv.setText(1 + " / " + totalCategoryItems);
            }
        }
    }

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

    public void setConnecting(boolean value) {
        isConnecting = value;
        isConnectRead = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isFullscreen) {
                // Channel-up presses in fullscreen are ignored while they come faster than
                // threshHoldDelay ms apart. The default is 800, and the server can replace it.
                // Channel-down has no such limit.
                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    return true;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isFullscreen) {
                playPrevChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isFullscreen) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // check for visibility, see if visible, hide that, if hidden then quit this screen
                    if (channelInfo.getVisibility() == View.VISIBLE) {
                        // hide
                        channelInfo.setVisibility(View.GONE);
                        dismissChannelInfoLayout = true;
                    } else {
                        exitFullscreen();
                    }
                    return true;
                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    Category movieSearchList = new Category();


    /**
     * Queues a page download unless an equal item is already waiting, then tries to start the head
     * of the queue. The range is in page units. For example, begin 2 and end 3 asks for the third
     * page.
     */
    public void downloadMovieList(Category cat, int begin, int end) {
        DownloadItem item = new DownloadItem(cat, begin, end);
        boolean sameItemFound = false;
        for (DownloadItem item0 : downloads) {
            if (item0.equals(item)) {
                sameItemFound = true;
                Log.d("downloads", "found same download item" + " " + begin + " " + end);
                break;
            }
        }
        if (!sameItemFound) {
            downloads.add(item);
        }
        dequeueDownload();

    }

    /**
     * Only one download runs at a time. gettingMovieList stays true from here until
     * onMovieListDownloaded removes the head item and calls this again.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty()) {
            if (!gettingMovieList) {

                DownloadItem item = downloads.get(0);
                gettingMovieList = true;
                // do download
                if (currentDownloadTask != null) {
                    // Cancel() only sets the old task's flag so its retry loop will not repeat. It
                    // does not interrupt a request already in flight.
                    currentDownloadTask.Cancel();
                }
                currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
                currentDownloadTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Setting destroying first stops the self-posting timers and makes late download callbacks
        // return early.
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread after every download task, including ones that returned early with
     * null. It refreshes the list, pops the finished item and starts the next one. Nothing is
     * updated once destroying is set.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying) {
            return;
        }

        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            if (adapter == null) {

                // A null category here comes from the bootstrap download. The first category
                // becomes the shown one.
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
                // Before KitKat the adapter is set again and the last position the list asked an
                // id for is restored. On newer versions an invalidate is enough after
                // notifyDataSetChanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int lastPosition = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPosition);
                } else
                    chanList.invalidate();
            }
            // The head of the queue is always the item that was just finished, because
            // dequeueDownload only ever starts downloads.get(0).
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
            StalkerProtocol.getLastError();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onMoviesListUpdate(Category cat) {

        // The first update only builds the category list and focuses its first row. Later updates
        // refresh the channel grid, and only while a download is in progress.
        if (catsListEmpty) {
            ChannelCustomArrayAdapter6 aa = new ChannelCustomArrayAdapter6(ExoTvSectionPlayerActivity.this, ChannelManager.getCategoriesString());
            catsList.setAdapter(aa);
            catsList.invalidate();
            catsListEmpty = false;

            catsList.requestFocus();
            catsList.setSelection(0);
        } else {

            if (cat == null) {
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null) {
                if (gettingMovieList) {
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        int lastPosition = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(lastPosition);
                    } else
                        chanList.invalidate();
                }
            }
        }
    }

    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category cat, int begin, int end) {
            this.cat = cat;
            this.start = begin;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items with null categories are always equal, whatever their ranges. So at most
            // one bootstrap download can wait in the queue at a time. Items with categories match
            // on id (ignoring case) and on the exact start and end.
            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) obj;
                if (item.cat == null && this.cat == null)
                    return true;
                if (item.cat != null && this.cat != null && item.cat.getId().equalsIgnoreCase(this.cat.getId())
                        && item.start == start && item.end == end)
                    return true;
            }
            return false;
        }
    }

    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start;
        int end;
        ExoTvSectionPlayerActivity context;
        Category cat;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoTvSectionPlayerActivity context, Category cat, int begin, int end) {
            this.context = context;
            this.start = begin;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... params) {
            context.gettingMovieList = true;
            int retry401 = 0;
            int retry = 0;
            do {
                // The login block runs when no token is held yet, or when the previous pass saw a
                // 403 from the genre request and set retry401. It fetches a fresh bearer token and
                // stores it in StalkerThread before anything else, so the later requests in this
                // pass use it.
                if (retry401 != 0 || StalkerThread.getAuth() == null) {

                    // do login
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int r = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    // A profile result of 2, on a server set up with credentials, triggers a
                    // username and password login followed by a second profile request. Any other
                    // non-zero result ends the task with null, and onPostExecute still reports
                    // back through onMovieListDownloaded.
                    if (r == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            return null;
                        }
                    } else if (r != 0) {
                        return null;
                    }
                }
                // A non-null category means one page range of that category is being fetched. A
                // null category means a full bootstrap: load the genres, then the first page of
                // the first category.
                if (cat != null) {
                    Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                    channelsRetry1 = 1;

                    // An empty page is fetched again up to four more times. The counter starts at
                    // 1 and the loop breaks once it passes 3. The last result is kept even if it
                    // is still empty.
                    while (channels.isEmpty()) {
                        channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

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

                    cat.getTitle().equalsIgnoreCase("ALL");
                } else {
                    Vector<Category> cats = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth());
                    int error = StalkerProtocol.getLastError();
                    // A 403 from the genre request sets retry401, so the do-while loops back
                    // through the login block. Because ++retry must stay below 3, at most two such
                    // re-logins happen. Any other error code ends the loop after this pass.
                    if (error == 403 && ++retry < 3) {
                        retry401 = 1;
                    } else {
                        retry401 = 0;
                    }
                    if (!cats.isEmpty()) {
                        ChannelManager.updateCategories(cats, context);
                        // publishProgress makes onMoviesListUpdate run on the UI thread while the
                        // first category's channels are still being fetched. On the first call it
                        // fills catsList from the categories just stored.
                        publishProgress(params);
                        Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(),
                                ChannelManager.getCategories().get(0), start, end);
                        channelsRetry = 1;
                        while (channels.isEmpty()) {
                            channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                    StalkerThread.getHost(), StalkerThread.getAuth(),
                                    ChannelManager.getCategories().get(0), start, end);

                            if (channelsRetry > 3) {
                                break;
                            } else {
                                channelsRetry++;
                            }
                        }
                        try {
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                            // Returning here skips the retry loop entirely once genres came back
                            // non-empty, even if the channel fetch stayed empty.
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            } while (retry401 != 0 && !canceled);

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... params) {
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat) {
            this.cat = cat;
            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        /**
         * The grid reports the server's total for the category, not the number loaded so far. This
         * lets positions past the loaded channels trigger page downloads from getView and getItem.
         */
        @Override
        public int getCount() {
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int location) {
            if (location < 0)
                return null;
            // For the category with id "*", a loaded position returns its Channel. An unloaded
            // position falls through to null after queueing its page.
            if (cat.getId().equalsIgnoreCase("*")) {
                if (location >= cat.getChannels().size() && location < cat.getTotalItems()) {
                    // A position maps to its page by integer division. For example, with 14 items
                    // per page, position 30 gives begin 2 and end 3.
                    int begin = location / cat.getMaxPageItems();
                    int end = begin + 1;
                    downloadMovieList(cat, begin, end);
                } else
                    return cat.getChannels().get(location);
            } else {
                if (location >= cat.getChannels().size() && location < cat.getTotalItems()) {
                    int begin = location / cat.getMaxPageItems();
                    int end = begin + 1;
                    downloadMovieList(cat, begin, end);
                    return null;
                } else
                    return cat.getChannels().get(location);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The last position the grid asked an id for is kept. The pre-KitKat refresh paths use
            // it to restore the selection.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Channel chan = (Channel) getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(
                        R.layout.text_item81, parent, false);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.chan_name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.chan_logo);
            ImageView timeShiftImageView = convertView.findViewById(R.id.timeshift_clock);

            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {

                    int begin = position / cat.getMaxPageItems();
                    int end = begin + 1;
                    downloadMovieList(cat, begin, end);

                    // Rows whose page has not arrived yet show an empty name. A later download
                    // refresh redraws them.
                    nameView.setText("");
                } else {
                    Channel chan = cat.getChannels().get(position);
                    nameView.setText(chan.channelNumber() + "  " + chan.channelName());

                    if (!chan.getArchive().equals("0")) {
                        timeShiftImageView.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftImageView.setVisibility(View.GONE);
                    }

                    try {
                        if (chan.logoUrl().isEmpty()) {
                            Picasso.with(ExoTvSectionPlayerActivity.this).load(R.drawable.placefinal2).into(imageView);
                        } else {
                            Picasso.with(ExoTvSectionPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2).into(imageView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {

                    int begin = position / cat.getMaxPageItems();
                    int end = begin + 1;
                    downloadMovieList(cat, begin, end);

                    nameView.setText("");
                } else {
                    Channel chan = cat.getChannels().get(position);
                    nameView.setText(chan.channelNumber() + "  " + chan.channelName());

                    if (!chan.getArchive().equals("0")) {
                        timeShiftImageView.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftImageView.setVisibility(View.GONE);
                    }

                    try {
                        if (chan.logoUrl().isEmpty()) {
                            Picasso.with(ExoTvSectionPlayerActivity.this).load(R.drawable.placefinal2).into(imageView);
                        } else {
                            Picasso.with(ExoTvSectionPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2).into(imageView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Rows are resized for three specific densityDpi values only. Other densities keep the
            // sizes from the layout. The parent of main_chan_rel must be a LinearLayout, or this
            // cast fails.
            if (metrics.densityDpi == 560) {

                RelativeLayout mainLayout = convertView.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = convertView.findViewById(R.id.logo_rel);
                ImageView backlogo = (ImageView) convertView.findViewById(R.id.logo_back);

                RelativeLayout.LayoutParams bachLayp = (RelativeLayout.LayoutParams) backlogo.getLayoutParams();
                bachLayp.width = (int) (60 * metrics.density);
                bachLayp.height = (int) (60 * metrics.density);
                backlogo.setLayoutParams(bachLayp);

                RelativeLayout.LayoutParams logoRelLayp = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                logoRelLayp.width = (int) (60 * metrics.density);
                logoLayout.setLayoutParams(logoRelLayp);

                LinearLayout.LayoutParams mainLayp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                mainLayp.width = (int) (60 * metrics.density);
                mainLayout.setLayoutParams(mainLayp);

                RelativeLayout.LayoutParams logoLayp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                logoLayp.width = (int) (45 * metrics.density);
                logoLayp.height = (int) (45 * metrics.density);
                imageView.setLayoutParams(logoLayp);

            }

            if (metrics.densityDpi == 420) {

                RelativeLayout mainLayout = convertView.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = convertView.findViewById(R.id.logo_rel);
                ImageView backlogo = (ImageView) convertView.findViewById(R.id.logo_back);

                RelativeLayout.LayoutParams bachLayp = (RelativeLayout.LayoutParams) backlogo.getLayoutParams();
                bachLayp.width = (int) (55 * metrics.density);
                bachLayp.height = (int) (55 * metrics.density);
                backlogo.setLayoutParams(bachLayp);

                RelativeLayout.LayoutParams logoRelLayp = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                logoRelLayp.width = (int) (55 * metrics.density);
                logoLayout.setLayoutParams(logoRelLayp);

                LinearLayout.LayoutParams mainLayp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                mainLayp.width = (int) (55 * metrics.density);
                mainLayout.setLayoutParams(mainLayp);

                RelativeLayout.LayoutParams logoLayp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                logoLayp.width = (int) (40 * metrics.density);
                logoLayp.height = (int) (40 * metrics.density);
                imageView.setLayoutParams(logoLayp);

            }

            if (metrics.densityDpi == 640) {

                RelativeLayout mainLayout = convertView.findViewById(R.id.main_chan_rel);
                RelativeLayout logoLayout = convertView.findViewById(R.id.logo_rel);
                ImageView backlogo = (ImageView) convertView.findViewById(R.id.logo_back);

                RelativeLayout.LayoutParams bachLayp = (RelativeLayout.LayoutParams) backlogo.getLayoutParams();
                bachLayp.width = (int) (50 * metrics.density);
                bachLayp.height = (int) (50 * metrics.density);
                backlogo.setLayoutParams(bachLayp);

                RelativeLayout.LayoutParams logoRelLayp = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
                logoRelLayp.width = (int) (50 * metrics.density);
                logoLayout.setLayoutParams(logoRelLayp);

                LinearLayout.LayoutParams mainLayp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                mainLayp.width = (int) (50 * metrics.density);
                mainLayout.setLayoutParams(mainLayp);

                RelativeLayout.LayoutParams logoLayp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                logoLayp.width = (int) (35 * metrics.density);
                logoLayp.height = (int) (35 * metrics.density);
                imageView.setLayoutParams(logoLayp);

            }


            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            releasePlayer();
            // Playback is released on every pause, and the server is told that viewing stopped.
            // onActivityResult for request 7 restarts the channel afterwards.
            setLogStopTask setLogStopTask = new setLogStopTask();
            setLogStopTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    class FetchShortEpgRunnable implements Runnable {

        ChannelEPG epg;
        ExoTvSectionPlayerActivity context;
        String channelId;
        Channel ch;

        public FetchShortEpgRunnable(ExoTvSectionPlayerActivity context, String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                    StalkerThread.getHost(), StalkerThread.getAuth(),
                    channelId);
            // A null EPG leaves the channel's cached EPG unchanged and updates nothing.
            if (epg != null) {
                ch.epg = epg;
            } else {
                return;
            }
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    context.updateShortEPG(epg);
                }
            });
        }
    }

    class FetchShortEpgRunnable2 implements Runnable {

        ChannelEPG epg;
        ExoTvSectionPlayerActivity context;
        String channelId;
        Channel ch;

        public FetchShortEpgRunnable2(ExoTvSectionPlayerActivity context, String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                    StalkerThread.getHost(), StalkerThread.getAuth(),
                    channelId);
            if (epg != null) {
                ch.epg = epg;
            } else {
                return;
            }
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.updateShortEPG2(epg);
                }
            });
        }
    }

    class AsyncTuneRunnable implements Runnable {

        ExoTvSectionPlayerActivity context;
        String cmd;
        Channel ch;
        String streamUrl;
        int seq = tuneSeq;

        public AsyncTuneRunnable(ExoTvSectionPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            int retry401 = 0;
            int retry = 0;

            do {
                if (retry401 != 0 || StalkerThread.getAuth() == null) {
                    // do login
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int r = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    if (r == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (r != 0) {
                        break;
                    }
                }

                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                // If the link is empty then retry
                urlRetry = 1;
                // An empty temporary URL is requested at most two more times. Then the loop in run
                // handles a 403 with at most one fresh login.
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                    if (urlRetry > 1) {
                        break;
                    } else {
                        urlRetry++;
                    }
                }

                int lastErr = StalkerProtocol.getLastError();
                // Only one re-login is tried for a 403 while building the link, since ++retry must
                // stay below 2.
                if (lastErr == 403 && ++retry < 2) {
                    retry401 = 1;
                } else {
                    retry401 = 0;
                }
            } while (retry401 != 0);

            Runnable uiRunnable = new Runnable() {
                public void run() {
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, streamUrl);
                    }
                }
            };
            // asyncTune touches the player and views, so it is posted to the UI thread.
            context.runOnUiThread(uiRunnable);
        }
    }

    public void asyncTune(Channel channel, String url) {
        // Any non-zero last protocol error cancels this tune and the pending fullscreen request.
        // The player keeps its previous state.
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
            return;
        }
        playStream(url);
        playingChannel = channel;
        if (playInFullscreen)
            enterFullscreen();

        FetchShortEpgRunnable2 worker2 = new FetchShortEpgRunnable2(this, "" + channel.channelId(), channel);
        if (worker2 != null) {
            Thread thread = new Thread(worker2);
            thread.start();
        }

        try {
            new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        playInFullscreen = false;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {

            // Up to 4 digits are collected. A leading zero is dropped. The digit is rebuilt from
            // keyCode minus KEYCODE_0, then '0' is added.
            if (chNumber.length() < 4) {
                int num = ((char) keyCode) - KeyEvent.KEYCODE_0;
                if (num == 0 && chNumber.length() == 0)
                    return true;
                num += '0';
                char nch = (char) num;
                chNumber.append(nch);

                numberView.setText(chNumber.toString());
                numberView.invalidate();

                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();

            }
            if (!isShowingNumber && numberView != null && numberView.getVisibility() != View.VISIBLE) {
                isShowingNumber = true;
                numberView.setText(chNumber.toString());
                numberView.setVisibility(View.VISIBLE);

                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.setVisibility(View.VISIBLE);
            }
            // Every digit or delete press restarts the 2-second window that numericTimer waits for
            // before tuning.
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
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (isShowingNumber) {
                long currentTimeInMillis = SystemClock.uptimeMillis();
                // After 2 seconds with no digit, the typed number is looked up in
                // Channel.chAllNumberMap. On a match, the channel plays in fullscreen. On no
                // match, the number is dropped.
                if (currentTimeInMillis - lastShowingNumber > 2000) {
                    Log.d("StalkerProtocol", "run: numeric called... " + getChannelNumber());
                    isShowingNumber = false;
                    numberView.setVisibility(View.GONE);
                    numberViewSurface.setVisibility(View.GONE);
                    if (chNumber.length() > 0) {

                        playInFullscreen = true;
                        try {
                            Channel channel = Channel.chAllNumberMap.get(getChannelNumber());

                            if (channel != null) {
                                clearChannelNumber();

                                ExoTvSectionPlayerActivity.this.playChannel(channel);

                            } else {
                                clearChannelNumber();
                                playInFullscreen = false;
                            }
                        } catch (Exception ex) {

                            clearChannelNumber();
                        }
                    }
                    if (playingChannel != null) {
                        ChannelEPG epg = playingChannel.epg;
                    }
                }
            }
            // Polls every second until destroying is set. onCreate starts it once after 2 seconds.
            if (!destroying) {
                Handler internalHandler = new Handler();
                internalHandler.postDelayed(numericTimer, 1000);
            }
        }
    };

    private void getPlayerThreshHoldVolley() {

        RequestQueue mQueue1 = Volley.newRequestQueue(ExoTvSectionPlayerActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.threshHoldUrl,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // The "hold" value sets the minimum gap in ms between channel-up
                            // presses. A missing key, a bad number or a request error falls back
                            // to 800.
                            String holdTime = jsonObject1.getString(HOLDTIME);

                            if (holdTime != null) {
                                threshHoldDelay = Integer.parseInt(holdTime);
                                Log.d(TAG, "onResponse: " + threshHoldDelay);
                            }
                        } catch (Exception e) {
                            threshHoldDelay = threashold;
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        threshHoldDelay = threashold;
                    }
                }
        );
        // A 10-second timeout with one retry and no backoff growth. The response is not cached, so
        // each launch reads the current value.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        stringRequest.setShouldCache(false);

        mQueue1.add(stringRequest);
    }

    public boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Any network in CONNECTED state counts as online, not only the active one.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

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
     * The player is built lazily on first playStream and rebuilt after releasePlayer. Listeners
     * are attached once per instance.
     */
    private void initExoPlayer() {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this,
                new DefaultRenderersFactory(this, 2),
                mTrackSelector, loadControl);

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
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {

            }


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == Player.STATE_BUFFERING) {

                } else if (playbackState == Player.STATE_READY) {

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

                }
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
                // After a playback error, the channel info flashes for 2 seconds and the same
                // channel is retried after 4 seconds. playChannel removes any pending retry before
                // tuning, so retries do not pile up.
                if (mExoPlayer != null) {
                    if (playingChannel != null) {
                        reconnectHandler.postDelayed(replayRunnable, 4000);
                    }
                }
            }

        });
        mExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e("StalkerProtocol", "play");
                // Tracks are indexed on the first rendered frame, when the selector's mapped info
                // reflects the current stream.
                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(trackInfo);
            }
        });
    }

    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mappedTrackInfo == null)
            return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                TrackGroup group = trackGroupArray.get(groupIndex);

                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getFormat(trackIndex);
                    int rendererType = mExoPlayer.getRendererType(rendererIndex);
                    switch (rendererType) {

                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are left out of the subtitle list.
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, format.language));
                            }
                            break;
                    }
                }
            }
        }

        // When subtitles exist, an entry with group -1 and renderer -1 goes at index 0, so index 0
        // never points at a real track.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0,
                    new ExoTrackClass(-1, null, -1, "dddddd"));
        }

        mTracksReady = true;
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
     * Stops the current stream, then picks the media source from the URL's last path segment:
     * m3u/m3u8 means HLS, mpd means DASH, and anything else is progressive. A URL with no path
     * segment makes pathSegment null and throws.
     */
    public final void playStream(String vodUrl) {
        if (mExoPlayer == null)
            initExoPlayer();
        mExoPlayer.stop();
        // The user agent sent to the stream host is the configured agent plus "-" and the device
        // MAC address.
        String strAgent = Constants.customNewUserAgent + "-" + macId;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultBandwidthMeter bandwidth = new DefaultBandwidthMeter();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, bandwidth,
                new OkHttpDataSourceFactory(new OkHttpClient(), strAgent));
        BaseMediaSource mMediaSource;
        extractorsFactory.setTsExtractorFlags(9);

        String pathSegment = Uri.parse(vodUrl).getLastPathSegment();
        if (pathSegment.contains("m3u8")
                || pathSegment.contains("m3u")
                || pathSegment.contains("M3U8")
                || pathSegment.contains("M3U")) {
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();

            mMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(vodUrl));
        } else if (pathSegment.contains("mpd") || pathSegment.contains("MPD")) {
            mMediaSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(vodUrl));
        } else {
            mMediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(vodUrl));
        }
        // A stream is only prepared while the activity is in front. In the background the source
        // is built but never started.
        if (isInFront) {
            mExoPlayer.prepare(mMediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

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

    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }
}
