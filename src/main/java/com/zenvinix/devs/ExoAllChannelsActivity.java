/*
 * Runs a live TV browser screen with a category list, a channel list, a short EPG list and a small
 * video preview that can grow to fill the screen, all played through one ExoPlayer instance.
 * Selecting a category fills the shared currentLiveChannels vector, either from the favourites
 * database (position 0) or from ChannelManager, after a short debounce. Clicking a channel calls
 * playChannel. That either streams the channel's URL at once, or resolves a temporary link on a
 * background thread and comes back through asyncTune on the UI thread. EPG fetch threads store
 * results on the Channel and refresh the lists, labels and progress bars, while Handler timers
 * keep re-posting themselves until onDestroy sets destroying. The player is created lazily by
 * playStream and released in both onPause and onDestroy.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.ChannelCustomArrayAdapter4;
import com.zenvinix.devs.Adapters.CustomChannelsAdapter;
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
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ExoAllChannelsActivity extends Activity {
    /**
     * Log tag used by every Log call in this activity.
     */
    final String TAG = "StalkerProtocol";
    /**
     * destroying is set in onDestroy and stops the self-reposting timers. isInFront follows
     * onResume and onPause, and asyncTune checks it before starting playback.
     */
    boolean destroying, isInFront;
    /**
     * Static, so it is shared by every instance. It is only written through setConnecting.
     */
    static boolean isConnecting;
    static boolean isConnectRead;
    ListView catsList, chanList;
    ImageView channelFullLogo;
    TextView currentChannelText, channelFullText, channelFullProgram;
    TextView channelFullNumber, currentChannelProgram, currentChannelDesc, channelsCountTv;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    CustomChannelsAdapter customChannelsAdapter;
    long lastShowing;
    int lastIdx;
    static Object padLock = new Object();
    /**
     * Favourites database, shared statically and created only on the first onCreate that finds it
     * null.
     */
    static FavouriteDB fav;
    int clickedChannelIndex = 0;
    TextView numberView, numberViewSurface;
    /**
     * Digits typed on the remote (at most four). onKeyUp fills it and numericTimer consumes it.
     */
    StringBuffer chNumber = new StringBuffer();
    Category lastCat;
    /**
     * The very Vector that CustomChannelsAdapter wraps, so the code clears and refills it in place
     * and then calls notifyDataSetChanged. getAllFavChannelsTask is the exception: it replaces the
     * object and therefore builds a new adapter.
     */
    Vector<Channel> currentLiveChannels = new Vector<Channel>();
    /**
     * Position of the playing channel inside currentLiveChannels, or -1 before anything has
     * played. playNextChannel, playPrevChannel and exitFullscreen read it.
     */
    int playingChannelIndex = -1;
    Category currentCategory;
    ImageView timeShiftLogo;
    /**
     * True while the favourites entry (category position 0) is shown. It decides whether a long
     * click or the favourite key removes or adds a channel.
     */
    boolean favoriteClicked = false;
    /**
     * Intent extra key under which the selected Channel is passed to TvGuideActivity.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    static ExoAllChannelsActivity currentInstance;
    /**
     * Display size after onCreate snaps it to common resolutions. Kept static so the getters below
     * can read it without an instance.
     */
    static int displayWidth, displayHeight;
    RelativeLayout mainBackLayout;

    /**
     * Returns the snapped width from the most recent onCreate, or 0 if none has run yet.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Builds the screen. It loads the background, sets the window flags, measures the display,
     * starts the two polling timers, binds every view and wires the key, click and selection
     * listeners that drive browsing and playback. The order matters: the views must be bound
     * before the listeners and timers touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_all_channels);

        // Background source: an empty "apppreftvback" preference, which is also the default when
        // the key is missing, loads the bundled drawable. Any other value is loaded as a URL.
        // While the image loads and when it fails, a solid settings color is shown instead.
        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            String back_url = getSharedPreferences("apppreffile", Context.MODE_PRIVATE).getString("apppreftvback", "");
            if (back_url.isEmpty()) {
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoAllChannelsActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoAllChannelsActivity.this, R.color.colorSettingBackground));
                    }
                });
            } else {
                Glide.with(this).load(back_url).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoAllChannelsActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoAllChannelsActivity.this, R.color.colorSettingBackground));
                    }
                });
            }
        } catch (Exception e) {
            // If anything above throws, the layout still gets the solid fallback color.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The isTablet resource chooses between two window setups. Only the non-tablet branch asks
        // to keep the screen on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // HomeActivity.hideActionBar is called here only on Lollipop or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(this);
            }
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Resets the per-screen flags in case the static or reused state carries older values.
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        if (fav == null)
            fav = new FavouriteDB(this);
        favoriteClicked = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Snaps near-standard heights. For example, a reported 1200 becomes 1080 and 768 becomes
        // 720, while 1400 or 800 stay as they are because the bounds are exclusive.
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // snap the height to the nearest common resolution
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Same snapping for width. For example, 1900 becomes 1920 and 1300 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        Log.d(TAG, "onCreate: " + (displayWidth * 9 / 16));
        // Starts the two polling loops. numericTimer first runs after 2 s and then every 1 s.
        // timerNumber first runs after 1 s and then every 5 s. Both stop re-posting once
        // destroying is true.
        new Handler().postDelayed(numericTimer, 2000);
        new Handler().postDelayed(timerNumber, 1000);
        // Both progress bars show the current program's elapsed share as a percentage from 0 to
        // 100.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        // init Utilities
        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        numberView = (TextView) findViewById(R.id.channel_numberview);
        numberViewSurface = (TextView) findViewById(R.id.numberviewsurface);
        // D-pad right on the category list jumps to the first channel. Returning false lets the
        // list's default key handling run as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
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
        // On the channel list, right opens the TV guide for the highlighted channel with request
        // code 7, which onActivityResult answers by replaying the channel. Left returns focus to
        // the categories.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (selectedChannel != null) {
                                Intent intent = new Intent(ExoAllChannelsActivity.this, TvGuideActivity.class);
                                intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                                startActivityForResult(intent, 7);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catsList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        // A single adapter for the short EPG list. updateShortEPG and updateShortEPG2 both clear
        // and refill it.
        epgAdapter = new ArrayAdapter<String>(ExoAllChannelsActivity.this,
                R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        // Kept unfocusable so D-pad navigation moves only between the category and channel lists.
        shortEPG.setFocusable(false);
        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);
        timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Category titles come from ChannelManager. Position 0 is treated as favourites by
        // catInfoTimer, so starting the selection at 1 opens the first ordinary category.
        catsList.setAdapter(new ChannelCustomArrayAdapter4(this, ChannelManager.getCategoriesString()));
        catsList.invalidate();
        catsList.requestFocus();
        catsList.setSelection(1);
        customChannelsAdapter = new CustomChannelsAdapter(this, R.layout.text_item5, currentLiveChannels);
        customChannelsAdapter.notifyDataSetChanged();
        chanList.setAdapter(customChannelsAdapter);
        // Debounces category browsing. Each selection stores the position and a timestamp. If the
        // indicator image is hidden, it is shown and catInfoTimer starts polling every 100 ms. The
        // channel list loads only after 500 ms pass without a new selection, so scrolling past
        // three categories 200 ms apart loads only the last one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long id) {
                try {
                    indexIs = pos;
                    if (sampleImg.getVisibility() == View.VISIBLE) {
                        lastCatShowing = SystemClock.uptimeMillis();
                    } else {
                        dismissCatInfoLayout = false;
                        new Handler().postDelayed(catInfoTimer, 100);
                        lastCatShowing = SystemClock.uptimeMillis();
                        sampleImg.setVisibility(View.VISIBLE);
                    }
                    execOncePlease = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // A click in fullscreen just leaves fullscreen, and a click while a long-click dialog is
        // pending is ignored. Otherwise, if the clicked channel matches the playing one and a
        // player exists, the click enters fullscreen once the player is READY. Any other channel
        // is played.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                try {
                    if (mExoPlayer != null) {
                        Log.d(TAG, "onItemClick: " + mExoPlayer.getPlaybackState());
                    }
                    if (isFullscreen) {
                        exitFullscreen();
                    } else if (onLongClick) {
                        return;
                    } else {
                        Channel channel;
                        // Both branches take the channel from currentLiveChannels, which holds
                        // either the favourites or the category list depending on favoriteClicked.
                        if (favoriteClicked) {
                            channel = currentLiveChannels.get(pos);
                            playingChannelIndex = pos;
                            // A channel counts as already playing when both numbers are equal
                            // ignoring case and the playing name contains the clicked name, or
                            // when the two names are equal ignoring case. For example, playing
                            // "News HD" number 5 matches a clicked "News" number 5.
                            if (channel != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(channel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(channel.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(channel.channelName()))) {
                                // If the player is still buffering, the click is absorbed and
                                // playback goes on without switching to fullscreen.
                                if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                                return;
                            }
                            playChannel(channel);
                        } else {
                            channel = currentLiveChannels.get(pos);
                            playingChannelIndex = pos;
                            if (channel != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(channel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(channel.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(channel.channelName()))) {
                                if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                                return;
                            }
                            playChannel(channel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // In preview mode the surface takes no focus, so the D-pad stays on the lists.
        // enterFullscreen makes it focusable.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        // A tap on the video toggles between preview and fullscreen.
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
        // A long press opens a confirmation dialog that removes the channel when favourites are
        // shown, or adds it otherwise. onLongClick is raised first so the click handler ignores
        // clicks while the dialog is open. Censored channels are refused straight away with a
        // toast.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
                onLongClick = true;
                Channel channel;
                if (favoriteClicked) {
                    channel = currentLiveChannels.get(position);
                } else
                    channel = currentLiveChannels.get(position);
                if (channel != null) {
                    if (channel.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ExoAllChannelsActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    selectedChannelName = channel.channelName();
                    // Despite its name, selectedChannelNumber holds the channel id here.
                    selectedChannelNumber = String.valueOf(channel.channelId());
                    AlertDialog ad = new AlertDialog.Builder(ExoAllChannelsActivity.this, R.style.AlertDialogTheme)
                            .create();
                    if (favoriteClicked) {
                        ad.setTitle("Remove Channel");
                        ad.setMessage("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        ad.setCancelable(false);
                        // In this dialog, Remove is the negative button and Cancel the positive
                        // one. The add dialog below uses the opposite assignment.
                        ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Favourite keys in this dialog are the connected server
                                        // name followed by the channel name. The list is then
                                        // rebuilt from every database entry carrying the same
                                        // prefix, with the prefix cut off and the rest looked up
                                        // in Channel.channelMap.
                                        fav.removeChannel(Constants.connectedServerName + selectedChannelName);
                                        currentLiveChannels.clear();
                                        for (String ch : fav.allChannels()) {
                                            if (ch.startsWith(Constants.connectedServerName)) {
                                                currentLiveChannels.add(Channel.channelMap
                                                        .get(ch
                                                                .substring(Constants.connectedServerName.length())));
                                            }
                                        }
                                        customChannelsAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();
                                        // Every way out of both dialogs resets onLongClick.
                                        // Otherwise ordinary item clicks would stay blocked.
                                        onLongClick = false;
                                        HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                                    }
                                });
                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        onLongClick = false;
                                        HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                                    }
                                });
                        ad.show();
                    } else {
                        ad.setTitle("Add Channel");
                        ad.setMessage("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        ad.setCancelable(false);
                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "Add",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The duplicate check compares the exact prefixed key, so
                                        // the same name under another server name counts as a
                                        // different entry.
                                        if (fav.allChannels()
                                                .contains(Constants.connectedServerName + selectedChannelName)) {
                                            Toast.makeText(getBaseContext(),
                                                    "Channel Already Added.", Toast.LENGTH_LONG).show();
                                            Log.d("Remy", "exists");
                                        } else {
                                            fav.addChannel(
                                                    Constants.connectedServerName + selectedChannelName);
                                        }
                                        onLongClick = false;
                                        HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                                    }
                                });
                        ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        onLongClick = false;
                                        HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                                    }
                                });
                        ad.show();
                    }
                }
                // Returning false leaves the long press unconsumed. The onLongClick flag is what
                // stops the item click handler from acting on it.
                return false;
            }

        });
        // Moving the highlight records selectedChannel and its 1-based position. It starts a
        // short-EPG fetch for that channel on a new thread and updates the counter to "position /
        // totalCategoryItems". For example, the third row of 40 shows "3 / 40".
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Channel channel;
                    if (favoriteClicked)
                        channel = currentLiveChannels.get(position);
                    else
                        channel = currentLiveChannels.get(position);
                    selectedChannel = channel;
                    selChannelPos = position + 1;
                    if (channel != null) {
                        new Thread(new FetchShortEpgRunnable(ExoAllChannelsActivity.this, "" + channel.channelId(), channel)).start();
                    }
                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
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
        destroying = false;
        // Arms the two-hour inactivity prompt handled by checkUserActivity.
        startUserActivityHandler();
        // Whenever the system bars come back, which shows up as either the fullscreen or the
        // hide-navigation flag being cleared, HomeActivity.hideActionBar is called again after 2
        // s.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    // asks the user after two hours whether playback should continue
    private void startUserActivityHandler() {
        // 7200000 ms is 2 × 60 × 60 × 1000. The prompt's yes button calls this method again, so
        // the question comes back every two hours.
        new Handler().postDelayed(checkUserActivity, 7200000L);
    }

    /**
     * replayRunnable replays the current channel. playChannel removes any pending copy from
     * reconnectHandler before it starts a new stream.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * Renderer indices recorded by analyzeTracks. When several renderers share a type, the last
     * one scanned wins.
     */
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    boolean doNoExitTv;
    /**
     * Set when numericTimer tunes by number. It tells exitFullscreen that currentLiveChannels was
     * rebuilt and the adapter needs refreshing.
     */
    private boolean goTofullScreenByKeyPad = false;
    /**
     * Attempt counter for AsyncTuneRunnable's inner createTmpUrl loop. It is reset before each
     * use.
     */
    int urlRetry = 1;
    int channelsRetry = 1;
    int channelsRetry1 = 1;

    /**
     * Reports playback stop through StalkerProtocol on a background thread, using the credentials
     * held by StalkerThread. Any exception is only printed. onPause starts it.
     */
    public class setLogStopTask extends AsyncTask<Integer,String,String> {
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
    /**
     * Reports playback start. params[0] must be the channel id and params[1] the channel link id,
     * which is the order both callers pass.
     */
    public class setLogPlayTask extends AsyncTask<Integer,String,String> {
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
     * Zaps forward within currentLiveChannels. At the last row the current channel is replayed
     * instead. For example, with 10 channels and index 9, the test 10 < 10 fails, so nothing
     * advances. With index -1 it plays row 0. In fullscreen the info banner is shown or kept up.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < currentLiveChannels.size()) {
                    playingChannelIndex++;
                    playChannel(currentLiveChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex + 1 < currentLiveChannels.size()) {
                    playingChannelIndex++;
                    playChannel(currentLiveChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }
            // If the banner is already visible, refreshing lastShowing extends its five-second
            // life. Otherwise a new channelInfoTimer is started.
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
     * Zaps backward. At row 0, or before any channel has played, it replays playingChannel, and
     * playChannel ignores null.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    playChannel(currentLiveChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    playChannel(currentLiveChannels.get(playingChannelIndex));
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
     * Writes the static isConnecting through an instance and marks the new value as not yet read.
     */
    public void setConnecting(boolean isConnecting) {
        this.isConnecting = isConnecting;
        isConnectRead = false;
    }

    /**
     * The channel whose stream was last started. The EPG callbacks compare against it by identity
     * to decide which labels to update.
     */
    Channel playingChannel;
    ImageView sampleImg;
    boolean gettingMovieList;
    /**
     * Each dismiss flag, once true, stops its timer from re-posting.
     */
    boolean dismissCatInfoLayout, dismissChannelInfoLayout = false;
    LinearLayout channelInfo;
    long lastCatShowing;
    /**
     * Loads the channel list once category browsing has been quiet for 500 ms, and otherwise polls
     * again in 100 ms. Position 0 rebuilds favourites from database entries that start with the
     * connected server name. Each entry's remainder is looked up in Channel.channelMap, and
     * missing channels are skipped. Any other position copies that category's channels, unless the
     * category is censored, in which case the PIN dialog is shown first.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // Cleared before either branch, so a censored category leaves the list
                        // empty until the PIN is accepted.
                        currentLiveChannels.clear();
                        if (indexIs == 0) {
                            try {
                                favoriteClicked = true;
                                for (String ch : fav.allChannels()) {
                                    try {
                                        if (ch.startsWith(Constants.connectedServerName)) {
                                            if (Channel.channelMap
                                                    .get(ch
                                                            .substring(Constants.connectedServerName.length())) != null) {
                                                currentLiveChannels.add(Channel.channelMap
                                                        .get(ch
                                                                .substring(Constants.connectedServerName.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                customChannelsAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            favoriteClicked = false;
                            Category cat;
                            // This relies on ChannelManager.getCategories() having the same order
                            // as the title list bound to catsList.
                            cat = ChannelManager.getCategories().get(indexIs);
                            Log.d(TAG, "run: " + cat.getTitle() + " " + cat.getCensored() + " " + cat.getChannels().size());
                            if (cat.getCensored() == 0) {
                                currentLiveChannels.addAll(cat.getChannels());
                                customChannelsAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            } else {
                                showLockDialog(cat);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Position of the most recently selected category, read by catInfoTimer.
     */
    int indexIs;
    /**
     * True while the typed channel-number overlay is shown.
     */
    boolean isShowingNumber;
    long lastShowingNumber;

    /**
     * Shows the inactivity prompt and starts a 30-second countdown in userActivityCounter. Yes
     * re-arms the two-hour timer and closes the dialog. No finishes the activity. The dialog
     * cannot be cancelled, so the back key cannot dismiss it.
     */
    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {
            try {
                infoDialog = new Dialog(ExoAllChannelsActivity.this, android.R.style.Theme_Holo_Dialog);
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
                // The counter and the doNoExitTv flag are reset before the first tick is posted,
                // so an earlier countdown's state does not leak in.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);
                infoDialog.setCancelable(false);
                infoDialog.show();
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            HomeActivity.hideActionBar(ExoAllChannelsActivity.this);
                        }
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
    Dialog infoDialog;
    int noCounter = 0;
    Button noButton;
    /**
     * Ticks once a second and labels the button "No (n)". At 0 it closes the dialog and finishes
     * the activity. It stops re-posting once the counter reaches -1, once the user has answered
     * (doNoExitTv), or after onDestroy. Starting at 30, it runs 31 ticks, from "No (30)" down to
     * "No (0)", which is about 30 s.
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
                if (noCounter != -1) {
                    if (!doNoExitTv) {
                        if (!destroying)
                            new Handler().postDelayed(userActivityCounter, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Hides the channel info banner once more than 5000 ms have passed since lastShowing, checking
     * once a second. Shown at t = 0, it is checked at about 1, 2, … 6 s and hidden at the first
     * check past 5 s. Refreshing lastShowing pushes the hide back.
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
    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();
    /**
     * A 12-hour "hh:mm aa" format. It formats the current time and parses the EPG's t_time, and it
     * also produces the string that timerNumber compares with t_time_to.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    private SeekBar progressBar;
    private SeekBar progressBar2;
    SimpleDateFormat timeDateFormatHour;
    String timeStart;
    String timeEnd;
    private Utilities utils;
    boolean tabletSize;

    /**
     * Every 5 s it updates the progress bars for the playing channel's first EPG program, and
     * starts an EPG refetch when the formatted current time equals that program's end time.
     * Elapsed time comes from parsing start and now with the same hh:mm format, so only the time
     * of day counts. The percentage comes from utils.getProgressPercentage with elapsed ms and
     * duration ms, where duration is stored in seconds.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar cal = Calendar.getInstance();
                    // refresh the EPG when the current program ends
                    if (playingChannel.epg.programs.get(0).t_time_to
                            .equalsIgnoreCase(simpleDateFormat.format(cal.getTime()))) {
                        new Thread(new FetchShortEpgRunnable2(ExoAllChannelsActivity.this,
                                "" + playingChannel.channelId(), playingChannel)).start();
                    }
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(cal.getTime());
                    Date time1 = simpleDateFormat.parse(timeStart);
                    Date time2 = simpleDateFormat.parse(timeEnd);
                    long startMillis, endMillis;
                    // Start in PM and now in AM means the program crossed midnight, so elapsed =
                    // one day minus (start − now). For example, start 11:30 PM and now 12:15 AM
                    // give 23:30 − 00:15 = 83700 s, and 86400 − 83700 = 2700 s, which is 45
                    // minutes.
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        long diff = time1.getTime() - time2.getTime();
                        int hoursInMilli = (int) (diff / (1000 * 60 * 60));
                        int minutesInMilli = (int) (diff / (1000 * 60)) % 60;
                        int secondsInMilli = (int) (diff / 1000) % 60;
                        // Splitting the difference into hours, minutes and seconds and adding them
                        // back yields the difference in whole seconds.
                        startMillis = (TimeUnit.HOURS.toSeconds(hoursInMilli) +
                                TimeUnit.MINUTES.toSeconds(minutesInMilli) +
                                secondsInMilli);
                        startMillis = TimeUnit.DAYS.toSeconds(1) - startMillis;
                    } else {
                        // Same day: elapsed = now − start. For example, 08:00 PM to 08:20 PM gives
                        // 1200 s.
                        long diff = time2.getTime() - time1.getTime();
                        int hoursInMilli = (int) (diff / (1000 * 60 * 60));
                        int minutesInMilli = (int) (diff / (1000 * 60)) % 60;
                        int secondsInMilli = (int) (diff / 1000) % 60;
                        startMillis = (TimeUnit.HOURS.toSeconds(hoursInMilli) +
                                TimeUnit.MINUTES.toSeconds(minutesInMilli) +
                                secondsInMilli);
                    }
                    endMillis = playingChannel.epg.programs.get(0).duration * 1000;
                    int progressPercentage = utils.getProgressPercentage(startMillis * 1000, endMillis);
                    progressBar.setProgress(progressPercentage);
                    progressBar2.setProgress(progressPercentage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posts itself even after an exception, and stops only once the activity is being
            // destroyed.
            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };
    /**
     * Size of the channel list as last set by getAllFavChannelsTask. It is the denominator of the
     * "n / total" counter.
     */
    int totalCategoryItems;
    boolean catsListEmpty = true;
    /**
     * 1-based position of the highlighted channel row.
     */
    int selChannelPos = 0;
    Channel selectedChannel;
    String videoResolutionIs;
    int videoWidth, videoHeight;
    SurfaceView surfaceView;
    boolean sizeKnown;
    /**
     * Set once analyzeTracks has finished scanning the player's track groups.
     */
    private boolean mTracksReady = false;
    private DefaultTrackSelector mTrackSelector;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Null until the first playStream, and null again after releasePlayer.
     */
    private SimpleExoPlayer mExoPlayer;
    String selectedChannelName = "";
    String selectedChannelNumber;
    /**
     * True from a long press until its dialog closes. While it is set, item clicks are ignored.
     */
    boolean onLongClick = false;
    AlertDialog errorDialog = null;
    boolean isErrorOccured;
    protected boolean isFullscreen;
    /**
     * One-shot request to go fullscreen after tuning. playChannel and asyncTune clear it at their
     * end, but the temporary-link path in playChannel returns early and leaves it set so that
     * asyncTune can still honour it.
     */
    boolean playInFullscreen;
    boolean execOncePlease;

    private Handler mHandler = new Handler();

    /**
     * Request 7 is the TV guide. onPause released the player while the guide was in front, so the
     * current channel is started again on return. Request 100 needs no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        switch (requestCode) {
            case 100:
                break;
            case 7:
                playChannel(playingChannel);
                break;
        }
    }

    /**
     * Remote key handling. Search is swallowed. In fullscreen, up zaps forward and down zaps back.
     * Left and right pass straight to the default handling. Back in fullscreen only leaves
     * fullscreen, while back or home otherwise finishes the activity. The EPG, favourite and info
     * keys come from Constants. Most paths still end in super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen == true) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen == true) {
            playPrevChannel();
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                if (isFullscreen == true && keyCode == KeyEvent.KEYCODE_BACK) {
                    exitFullscreen();
                    return true;
                }
                finish();
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // the menu key has no action here
            } else if (keyCode == Constants.epgButton) {
                try {
                    if (selectedChannel != null) {
                        Intent intent = new Intent(ExoAllChannelsActivity.this, TvGuideActivity.class);
                        intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                        startActivityForResult(intent, 7);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == Constants.favButton) {
                // The favourite key keys entries by server name plus channel id, unlike the
                // long-press dialog, which uses the channel name. After a change, the ids under
                // this server are sent to the server as a comma-separated list.
                if (selectedChannel != null) {
                    selectedChannelName = selectedChannel.channelName();
                    selectedChannelNumber = String.valueOf(selectedChannel.channelId());
                    if (favoriteClicked) {
                        fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                        String favString = "";
                        for (String ch : fav.allChannels()) {
                            // Skipping entries shorter than the prefix keeps the substring call
                            // within bounds.
                            if (ch.length() < Constants.connectedServerName.length()) continue;
                            if (Constants.connectedServerName.equals(ch.substring(0, Constants.connectedServerName.length()))) {
                                favString += ch.substring(Constants.connectedServerName.length()) + ",";
                            }
                        }
                        // With no favourites left, an empty string is sent. In either case the
                        // favourites are then downloaded again by getAllFavChannelsTask, which
                        // replaces the list and its adapter.
                        if (favString.isEmpty()) {

                            new sendFavChannelsInfoTask().execute("");
                            new getAllFavChannelsTask().execute();
                        } else {
                            // Drops the trailing comma. For example, "12,34," becomes "12,34".
                            favString = favString.substring(0, favString.length() - 1);
                            new sendFavChannelsInfoTask().execute(favString);
                            new getAllFavChannelsTask().execute();
                        }


                        HomeActivity.hideActionBar(this);
                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                    } else {
                        if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                            Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                        } else {
                            fav.addChannel(Constants.connectedServerName + selectedChannelNumber);


                            String favString = "";
                            for (String ch : fav.allChannels()) {
                                if (ch.length() < Constants.connectedServerName.length()) continue;
                                if (Constants.connectedServerName.equals(ch.substring(0, Constants.connectedServerName.length()))) {
                                    favString += ch.substring(Constants.connectedServerName.length()) + ",";
                                }
                            }
                            favString = favString.substring(0, favString.length() - 1);
                            new sendFavChannelsInfoTask().execute(favString);
                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                        HomeActivity.hideActionBar(this);
                    }
                }
            } else if (keyCode == Constants.playInfo) {
                // The info key shows the banner for five seconds, or extends it if it is already
                // showing.
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * destroying is set before the player is released so that the polling timers stop re-posting.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    /**
     * Each trip to the background releases the player and logs a stop. onResume does not restart
     * playback; only the guide's return path replays the channel.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        try {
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
     * Asks for the parental PIN before showing a censored category. An empty field and a wrong PIN
     * each only show a toast. A PIN equal to StalkerProtocol.getParentPassword() appends the
     * category's channels to the list that catInfoTimer left empty. Cancel closes the dialog.
     */
    public void showLockDialog(final Category cat) {
        try {
            final Dialog lockDialog = new Dialog(this);
            final View lockView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) lockView.findViewById(R.id.lock_et);
            final Button okButton = (Button) lockView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) lockView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(lockView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && (!reqET.getText().toString().isEmpty())) {
                        if (!StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            Toast.makeText(ExoAllChannelsActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            currentLiveChannels.addAll(cat.getChannels());
                            customChannelsAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ExoAllChannelsActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when there is an active network that reports being connected. No active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Sends the favourites on a background thread. params[0] is a comma-separated id list, which
     * may be empty.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Clears ChannelManager.favoriteChannels and downloads the favourites into
     * currentLiveChannels, replacing the Vector that the current adapter wraps. If the download
     * throws, the previous list stays.
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                ChannelManager.favoriteChannels.clear();
                currentLiveChannels = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                ChannelManager.updateFavoriteChannels(currentLiveChannels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // A new adapter is needed because the old one still points at the Vector that was just
            // replaced.
            customChannelsAdapter = new CustomChannelsAdapter(ExoAllChannelsActivity.this, R.layout.text_item5, currentLiveChannels);
            chanList.setAdapter(customChannelsAdapter);
            chanList.invalidate();
            chanList.setSelection(0);
            if (channelsCountTv != null && currentLiveChannels != null) {
                totalCategoryItems = currentLiveChannels.size();
                // The counter restarts at 1 because the selection has been moved to row 0.
                channelsCountTv.setText("1" + " / " + totalCategoryItems);
            }
        }
    }

    /**
     * Builds the player with adaptive track selection, the default load control and extension
     * renderers preferred where available, and draws onto the preview surface, scaled to fit. Of
     * all the listener callbacks, only two act: a playback error retries the channel, and the
     * first rendered frame triggers track analysis.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, mTrackSelector, loadControl);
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
                // On an error, a hidden info banner is shown for 2 s.
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // retry the current channel
                if (mExoPlayer != null && playingChannel != null) {
                    // The retry goes through playChannel, which builds a new media source for the
                    // same channel.
                    playChannel(playingChannel);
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
                // Track mapping is read after the first frame, when the selector has mapped the
                // stream's tracks.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    /*
     * Analyze the Tracks using the TrackSelections provided by the trackRenderers
     * */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        // The lists are recreated on every call, so the getters return empty lists when there is
        // no mapping info. Audio tracks are labelled by language, video tracks by bitrate, and
        // text tracks other than CEA-608 by language.
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format f = group.getFormat(trackIndex);
                    String trackName = f.language;
                    if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                        audioRenderIndex = rendererIndex;
                        exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, audioRenderIndex, trackName));
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                        videoRenderIndex = rendererIndex;
                        exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, String.valueOf(f.bitrate)));
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT && !f.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                        subtitleRenderIndex = rendererIndex;
                        exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, f.language));
                    }
                }
            }
        }
        if (exoSubtitleTrackClasses.size() > 0) {
            // A non-empty subtitle list gets a placeholder entry at index 0 with group and
            // renderer indices of -1 and null groups. For example, two subtitle tracks give a list
            // of three.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    /*
     * Builds the media source for the given link, creates the player if needed
     * and starts playback
     * */
    public final void playStream(String url) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        // Stops the current stream before the new source is prepared.
        mExoPlayer.stop();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Network reads go through OkHttp with the app's user agent, wrapped in
        // DefaultDataSourceFactory with a bandwidth meter.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "com.example.tvplayer")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Extractor flags for MPEG-TS streams, used by the progressive source.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);


        MediaSource mediaSource;
        // The source type is chosen from the URL's last path segment only, so the query string
        // does not count. For example, ".../index.m3u8" selects HLS, ".../manifest.mpd" selects
        // DASH, and anything else is played as a progressive stream. Only all-lowercase or
        // all-uppercase extensions are matched.
        String path = Uri.parse(url).getLastPathSegment();
        if (path.contains("m3u8") || path.contains("m3u") || path.contains("M3U8") || path.contains("M3U")) {
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(defaultHlsExtractorFactory).createMediaSource(Uri.parse(url));
        } else if (path.contains("mpd") || path.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        }

        // Playback starts as soon as the new source is ready.
        mExoPlayer.prepare(mediaSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /*
     * To Release the Player
     * */
    public void releasePlayer() {
        // Nulling the field makes the next playStream build a fresh player. A second call does
        // nothing.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Returns the result of the last analyzeTracks call, or null before any frame has been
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

    /**
     * Selector of the current player, which is replaced each time initExoPlayer runs.
     */
    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Collects up to four digits for direct tuning, ignoring a leading 0. For example, the keys 0,
     * 1, 2 give "12". A fifth digit is dropped but still refreshes the idle timestamp that
     * numericTimer waits on. DEL removes the last digit. Both overlays show the same text.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (chNumber.length() < 4) {
                // Subtracting KEYCODE_0 gives the digit's value, and adding '0' below turns it
                // into the character. For example, KEYCODE_7 gives 7 and then '7'.
                char ch = (char) ((char) keyCode - KeyEvent.KEYCODE_0);
                if (ch == 0 && chNumber.length() == 0) // Skip leading zeros
                {
                    return true;
                }
                ch += '0';
                chNumber.append(ch);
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
     * True only while the overlay is up and at least one digit has been typed.
     */
    public boolean isShowingChannelNumber() {

        if (!isShowingNumber)
            return false;
        return chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Hides both number overlays and empties the digit buffer.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        numberViewSurface.setVisibility(View.GONE);
        if (chNumber.length() > 0)
            chNumber.delete(0, chNumber.length());
    }

    /**
     * Fetches a channel's short EPG on a worker thread and stores it on the Channel. On the UI
     * thread it refreshes the EPG list only if the channel is still highlighted or playing, and
     * sets the fullscreen program line if it is playing. A null result changes nothing.
     */
    class FetchShortEpgRunnable implements Runnable {
        String channelId;
        Channel ch;
        ExoAllChannelsActivity context;
        ChannelEPG epg;

        public FetchShortEpgRunnable(ExoAllChannelsActivity context,
                                     String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The identity check drops results for channels the user has scrolled past.
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    String s1 = updateShortEPG(epg);
                    if (ch == playingChannel && s1 != null) {
                        channelFullProgram.setText(s1);
                    }
                }
            });
        }
    }
    int numericPlayingChannelCount = 0;
    boolean foundChannelCount = false;
    /**
     * Runs every second. When the playing channel already has an EPG, it refetches it on a new
     * thread. After 2 s without digit input, it tunes to the typed number: it looks the channel
     * up, rebuilds currentLiveChannels from that channel's category without censored entries, sets
     * playingChannelIndex to the number of entries before the match, and plays it in fullscreen.
     * An unknown number just clears the input.
     */
    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (playingChannel != null && playingChannel.epg != null) {
                new Thread(new FetchShortEpgRunnable(ExoAllChannelsActivity.this, "" + playingChannel.channelId(), playingChannel)).start();
            }
            // tune to the typed channel number once input has stopped for two seconds
            if (isShowingNumber && SystemClock.uptimeMillis() - lastShowingNumber > 2000) {
                numericPlayingChannelCount = 0;
                foundChannelCount = false;
                isShowingNumber = false;
                numberView.setVisibility(View.GONE);
                numberViewSurface.setVisibility(View.GONE);
                // The body always ends in clearChannelNumber or a break, so this loop runs at most
                // once.
                while (chNumber.length() > 0) {
                    // Set so that playChannel, or asyncTune on the temporary-link path, switches
                    // to fullscreen after tuning.
                    playInFullscreen = true;
                    try {
                        Channel ch = Channel
                                .lookupChannelByNumber(getChannelNumber());
                        if (ch == null) {
                            clearChannelNumber();
                            playInFullscreen = false;
                            break;
                        }
                        goTofullScreenByKeyPad = true;
                        currentLiveChannels.clear();
                        Log.d(TAG, "run: Channel Category Is: " + ch.channelCategory());
                        // For example, a category holding A, B (censored), C and D with D typed
                        // gives the list A, C, D and an index of 2, which is D's row.
                        for (Channel c : ChannelManager.getNamedCategory(ch.channelCategory()).getChannels()) {
                            if (!c.isCensored()) {
                                currentLiveChannels.add(c);
                                if (c.channelName() == ch.channelName()) {

                                    foundChannelCount = true;
                                }
                                if (!foundChannelCount) {

                                    numericPlayingChannelCount++;
                                }
                            }
                        }
                        playingChannelIndex = numericPlayingChannelCount;
                        playChannel(ch);
                        clearChannelNumber();
                    } catch (Exception we) {
                        Log.d("Remy", "Runnable TimerIsException is: " + we.getLocalizedMessage());
                        clearChannelNumber();
                        break;
                    }
                }
            }
            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }
        }
    };

    /**
     * Resolves a temporary stream link on a worker thread and then hands it to asyncTune on the UI
     * thread. A break out of the authentication steps skips link creation, and asyncTune is still
     * called with an empty URL.
     */
    class AsyncTuneRunnable implements Runnable {
        Channel ch;
        String cmd;
        ExoAllChannelsActivity context;
        String streamUrl;

        public AsyncTuneRunnable(ExoAllChannelsActivity context, String cmd,
                                 Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void run() {
            int p, nCount = 0;
            streamUrl = "";
            boolean again = false;
            do {
                // re-authenticate on retry or when no token is known yet
                if (again || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    p = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (p == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())
                                || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0) {
                            break;
                        }
                    } else if (p != 0) {
                        break;
                    }
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                urlRetry = 1;
                // Retries an empty link at most twice more, so createTmpUrl runs at most three
                // times per pass. urlRetry goes 1 → 2 after the first retry, and the second retry
                // breaks because 2 > 1.
                while (streamUrl.isEmpty()) {

                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1)
                        break;
                    urlRetry++;

                }
                // A 403 gets exactly one fresh authentication pass. nCount goes 0 → 1, which is
                // below 2, so the loop retries. A second 403 makes it 2 and the loop ends.
                if (StalkerProtocol.getLastError() == 403 && ++nCount < 2) {
                    again = true;
                } else {
                    again = false;
                }
            } while (again);
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Finishes a temporary-link tune on the UI thread. Any StalkerProtocol error drops the
     * fullscreen request and plays nothing. Otherwise playingChannel is set even when the screen
     * is no longer in front, and the EPG fetch and play log start.
     */
    public void asyncTune(Channel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
        } else {
            // A link resolved after the screen left the foreground is not played.
            if (isInFront)
                playStream(streamUrl);
            playingChannel = ch;
            if (playInFullscreen)
                enterFullscreen();
            new Thread(new FetchShortEpgRunnable2(this,
                    "" + ch.channelId(), ch)).start();
            try {
                new setLogPlayTask().execute(new Integer[]{Integer.valueOf(ch.channelId()), Integer.valueOf(ch.getChannelLinkId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playInFullscreen = false;
    }

    /**
     * Plays a channel. It resets the progress bars, shows the timeshift icon, cancels a pending
     * replay and strips any leading prefix up to the first space. Channels that use temporary
     * links update the banner now and tune asynchronously. All others stream at once and then
     * refresh or reuse the EPG. A null channel only clears the fullscreen request.
     */
    void playChannel(Channel ch) {
        if (ch != null) {
            if (progressBar != null)
                progressBar.setProgress(0);
            if (progressBar2 != null)
                progressBar2.setProgress(0);
            if (timeShiftLogo != null) {
                // Any archive value other than "0" shows the timeshift icon.
                if (!ch.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            reconnectHandler.removeCallbacks(replayRunnable);
            isErrorOccured = false;
            String urlIs = ch.streamUrl();
            int spacePos = urlIs.indexOf(" ");
            if (spacePos > 0) {

                urlIs = urlIs.substring(spacePos + 1);
            }
            if (ch.useTmpLink()) {
                currentChannelText.setText("Now Playing: " + ch.channelName());
                channelFullText.setText(ch.channelName());
                try {
                    if (ch.logoUrl().isEmpty())
                        Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                    else
                        Picasso.with(this)
                                .load(ch.logoUrl())
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelFullNumber.setText("" + ch.channelNumber());
                /* Asynchronous tune start */
                new Thread(new AsyncTuneRunnable(this, urlIs, ch)).start();

                // Returns before playingChannel is set and before playInFullscreen is cleared.
                // asyncTune does both once the link is known.
                return;
            }
            // The stream starts before playingChannel is updated, so EPG callbacks keep treating
            // the previous channel as playing until the next line runs.
            playStream(urlIs);
            playingChannel = ch;
            currentChannelText.setText("Now Playing: " + ch.channelName());
            channelFullText.setText(ch.channelName());
            try {
                if (ch.logoUrl().isEmpty())
                    Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                else {
                    Picasso.with(this)
                            .load(ch.logoUrl())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullNumber.setText("" + ch.channelNumber());
            if (playInFullscreen)
                enterFullscreen();
            // reuse an EPG fetched within the last five minutes
            if (ch.epg == null
                    || (System.currentTimeMillis() - ch.epg.getCreated()
                    .getTime() > 300000L))
                new Thread(new FetchShortEpgRunnable2(this,
                        "" + ch.channelId(), ch)).start();
            else {
                updateShortEPG2(ch.epg);
            }
            try {
                new setLogPlayTask().execute(new Integer[]{Integer.valueOf(ch.channelId()), Integer.valueOf(ch.getChannelLinkId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playInFullscreen = false;
    }

    /**
     * Like FetchShortEpgRunnable, but on the UI thread it always refreshes the EPG list through
     * updateShortEPG2, which also updates the preview labels and progress. The program labels are
     * set only if the channel is still the one playing.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        String channelId;
        Channel ch;
        ExoAllChannelsActivity context;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(ExoAllChannelsActivity context,
                                      String channelId, Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    String s1 = updateShortEPG2(epg);
                    if (ch == playingChannel && s1 != null) {
                        currentChannelProgram.setText(s1);
                        channelFullProgram.setText(s1);
                    }
                }
            });
        }
    }

    /**
     * Fills the short EPG list with "start - name" rows in 24-hour time. It returns the first
     * program as "start - end     name" and also puts that on the fullscreen program label, or
     * returns null with an empty label when there are no programs.
     */
    String updateShortEPG(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int i = 0;
        String s1 = null;
        ChannelEPG.Program p;
        for (Iterator<ChannelEPG.Program> it = programs.iterator(); it.hasNext(); i++) {
            p = it.next();
            p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);

            // Only the first program, the current one, builds the summary line. For example,
            // "20:00 - 21:00     News".
            if (i == 0) {
                s1 = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;

            }
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && s1 != null) {
            channelFullProgram.setText(s1);
        } else {
            channelFullProgram.setText("");
        }
        return s1;
    }

    /**
     * Does the same as updateShortEPG and additionally fills the preview's program and description
     * labels from the first program, then redraws the progress bars at once instead of waiting for
     * timerNumber's next 5 s tick.
     */
    String updateShortEPG2(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int i = 0;
        String s1 = null, desc = null;
        ChannelEPG.Program p;
        for (Iterator<ChannelEPG.Program> it = programs.iterator(); it
                .hasNext(); i++) {
            p = it.next();
            p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (i == 0) {
                s1 = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                desc = p.descr;
            }
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && s1 != null) {
            channelFullProgram.setText(s1);
        } else {
            channelFullProgram.setText("");
        }

        if (currentChannelProgram != null && s1 != null) {
            currentChannelProgram.setText(s1);
        } else {
            currentChannelProgram.setText("");
        }
        if (currentChannelDesc != null && desc != null) {
            currentChannelDesc.setText(desc);
        } else {
            currentChannelDesc.setText("");
        }
        setProgressBarPlease();
        return s1;
    }

    /**
     * Uses the same elapsed-time calculation as timerNumber, without the end-of-program refetch.
     * The result is clamped by nothing but getProgressPercentage and goes to both bars.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                Calendar cal = Calendar.getInstance();
                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(cal.getTime());
                Date time1 = simpleDateFormat.parse(timeStart);
                Date time2 = simpleDateFormat.parse(timeEnd);
                long startMillis, endMillis;
                // a program that started before midnight and is still running after it
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long diff = time1.getTime() - time2.getTime();
                    int hoursInMilli = (int) (diff / (1000 * 60 * 60));
                    int minutesInMilli = (int) (diff / (1000 * 60)) % 60;
                    int secondsInMilli = (int) (diff / 1000) % 60;
                    startMillis = (TimeUnit.HOURS.toSeconds(hoursInMilli) +
                            TimeUnit.MINUTES.toSeconds(minutesInMilli) +
                            secondsInMilli);
                    startMillis = TimeUnit.DAYS.toSeconds(1) - startMillis;
                } else {
                    long diff = time2.getTime() - time1.getTime();
                    int hoursInMilli = (int) (diff / (1000 * 60 * 60));
                    int minutesInMilli = (int) (diff / (1000 * 60)) % 60;
                    int secondsInMilli = (int) (diff / 1000) % 60;
                    startMillis = (TimeUnit.HOURS.toSeconds(hoursInMilli) +
                            TimeUnit.MINUTES.toSeconds(minutesInMilli) +
                            secondsInMilli);
                }
                endMillis = playingChannel.epg.programs.get(0).duration * 1000;
                int progressPercentage = utils.getProgressPercentage(startMillis * 1000, endMillis);
                progressBar.setProgress(progressPercentage);
                progressBar2.setProgress(progressPercentage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches the surface over the whole layout with zero margins and gives it focus, so the
     * D-pad keys reach onKeyDown for zapping. Then it shows or extends the info banner.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        llps.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        llps.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        llps.alignWithParent = true;
        llps.leftMargin = 0;
        llps.topMargin = 0;
        llps.rightMargin = 0;
        surfaceView.setLayoutParams(llps);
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
     * Returns to the preview. It first restores the channel-list highlight to the playing row:
     * after keypad tuning the adapter is refreshed because numericTimer rebuilt the list, and
     * otherwise the row is used only if it is still inside the list.
     */
    void exitFullscreen() {
        if (goTofullScreenByKeyPad) {
            customChannelsAdapter.notifyDataSetChanged();
            chanList.invalidate();
            chanList.setSelection(playingChannelIndex);
        } else if (favoriteClicked) {
            if (playingChannelIndex < currentLiveChannels.size()) {
                chanList.setSelection(playingChannelIndex);
            }
        } else if (playingChannelIndex < currentLiveChannels.size()) {
            chanList.setSelection(playingChannelIndex);
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        // The preview box is 500 × 281 dp, about 16:9, placed 730 dp from the left and 80 dp from
        // the top. At a density of 1.5 that becomes 750 × 421 px at (1095, 120).
        llps.width = (int) (500 * metrics.density);
        llps.height = (int) (281 * metrics.density);
        llps.leftMargin = (int) (730 * metrics.density);
        llps.topMargin = (int) (80 * metrics.density);
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(llps);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;
        // Focus goes back to the channel list, because the surface has just been made unfocusable.
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }
}
