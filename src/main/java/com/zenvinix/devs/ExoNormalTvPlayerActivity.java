/*
 * Plays live TV channels from a portal reached through StalkerProtocol, showing an ExoPlayer
 * surface beside a category list, a channel list and a short programme guide, with a full-screen
 * mode. onCreate sets up the views and listeners and queues a first download, which loads the
 * categories and then the first page of channels. MovieAdapter and the channel-zapping code add
 * more page requests to the downloads queue, and dequeueDownload runs that queue one
 * DownloadMovieList at a time. A chosen channel goes through playChannel, which either plays its
 * URL directly or resolves a temporary link on a worker thread and hands it to asyncTune, with
 * tuneSeq making sure only the newest tune plays. Self-reposting Handler runnables drive the
 * overlay timeout, category debounce, typed channel numbers, programme progress and an inactivity
 * prompt.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.google.android.exoplayer2.ExoPlayer;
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
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.ChannelCustomArrayAdapter4;
import com.zenvinix.devs.Adapters.CustomeFavoriteAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavouriteDB;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.ChannelEPG.Program;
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

/**
 * Player, list and overlay state lives in fields shared by the UI callbacks, the worker threads
 * and the Handler runnables. Worker threads and AsyncTasks hand their results back through
 * runOnUiThread, onProgressUpdate or onPostExecute.
 */
@SuppressWarnings("ALL")
public class ExoNormalTvPlayerActivity extends Activity {
	/**
	 * Log tag. Some log calls further down pass the same literal directly.
	 */
	final String TAG = "StalkerProtocol";
	/**
	 * Intent extra key under which the channel is passed to TvGuideActivity. Every launch of that
	 * screen uses request code 7, which onActivityResult handles.
	 */
	static final String CURRENT_CHANNEL = "currentChannelObj";
	static ExoNormalTvPlayerActivity currentInstance;
	String macId = "";
	MovieAdapter adapter;
	Category currentCategory;
	static Object padLock = new Object();
	/**
	 * The DownloadMovieList started for the head of the downloads queue. It is replaced on each
	 * dequeue, and onDestroy cancels it.
	 */
	DownloadMovieList currentDownloadTask;
	Thread currentDownloadThread;
	/**
	 * True while a download task runs. While it is set, dequeueDownload starts nothing, and
	 * onMovieListDownloaded clears it before starting the next item.
	 */
	boolean gettingMovieList;
	/**
	 * Starts false so that the category selection listener skips its first call and only sets this
	 * flag, leaving the startup category as loaded by the first download.
	 */
	boolean execOncePlease;

	//For showing channel list and showing full screen video
	LinearLayout channelInfo;
	/**
	 * Switched only by enterFullscreen and exitFullscreen. It decides whether D-pad up/down zap
	 * channels, what back does, and whether a list click only leaves full screen.
	 */
	protected boolean isFullscreen;
	Channel selectedChannel;
	SurfaceView surfaceView;
	ListView catsList, chanList;
	/**
	 * Static so that getScreenWidth and getScreenHeight can serve them. onCreate snaps near values
	 * to 1920/1280 and 1080/720.
	 */
	static int displayWidth, displayHeight;
	String serialNumber = "", timeStart, timeEnd;
	Dialog infoDialog;
	ImageView sampleImg, channelFullLogo, timeShiftLogo;
	Button noButton;
	TextView channelFullText, numberView, numberViewSurface, channelsCountTv, curProgDateTime,
			nextProgDateTime;
	SimpleDateFormat timeDateFormatHour;
	/**
	 * playInFullscreen is set by typed channel numbers so the next tune opens full screen.
	 * doNoExitTv stops the inactivity countdown. destroying stops the self-reposting timers.
	 */
	boolean playInFullscreen, dismissCatInfoLayout, doNoExitTv, destroying;
	/**
	 * indexIs is the category-list position read by catInfoTimer: 0 is the first category, 1 is
	 * favourites, and higher positions map to category index minus one.
	 */
	int indexIs, clickedChannelIndex=0;
	int lastIdx;
	/**
	 * SystemClock.uptimeMillis stamps of the last typed digit and of the last category-list move.
	 * The timers measure idle time against them.
	 */
	long lastShowingNumber, lastCatShowing;
	/**
	 * dismissChannelInfoLayout set to true stops channelInfoTimer from reposting, so the overlay
	 * stays until something else hides it.
	 */
	boolean isShowingNumber, tabletSize, dismissChannelInfoLayout;
	private boolean isInFront = true;
	static boolean isConnectRead, isConnecting;
	Category lastCat;
	private Handler mHandler = new Handler();
	private DefaultTrackSelector mTrackSelector;
	private SimpleExoPlayer mExoPlayer;
	/**
	 * Renderer indices of the last video, audio and text renderer seen by analyzeTracks.
	 */
	private int audioRenderIndex;
	private int subtitleRenderIndex;
	private int videoRenderIndex;
	private SeekBar progressBar, progressBar2;
	private Utilities utils;
	/**
	 * Rebuilt by analyzeTracks on each first rendered frame. They are null until the first frame
	 * has been drawn.
	 */
	private ArrayList<ExoTrackClass> exoAudioTrackClasses, exoSubtitleTrackClasses, exoVideoTrackClasses;
	boolean sizeKnown;
	int videoWidth;
	int videoHeight;
	String videoResolutionIs;

	/**
	 * Set once analyzeTracks has filled the track lists.
	 */
	private boolean mTracksReady;

	/**
	 * True until onMoviesListUpdate first fills the category list. After that, updates only
	 * refresh the channel list.
	 */
	boolean catsListEmpty = true;
	AlertDialog errorDialog = null;
	RelativeLayout mainBackLayout;

	/**
	 * Favourites fetched from the server. getAllFavChannelsTask replaces the whole vector, and the
	 * list listeners index into it while favoriteClicked is true.
	 */
	Vector<Channel> curFavChannels = new Vector<>();
	/**
	 * One-based position of the highlighted channel, shown as the left side of the "n / total"
	 * counter.
	 */
	int selChannelPos = 0;
	/**
	 * Right side of the counter. It is also written from the DownloadMovieList worker thread.
	 */
	int totalCategoryItems;

	public ExoNormalTvPlayerActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exo_normal_tv_player);
		try {
			mainBackLayout = findViewById(R.id.top_relative_layout);
			// The background comes from the "apppreftvback" preference, loaded with Glide. An
			// empty value falls back to the bundled drawable. While the image loads, or if it
			// fails, the layout shows the plain settings colour.
			SharedPreferences sprefs5 = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
			String background5 = sprefs5.getString("apppreftvback", "");
			if (background5.isEmpty()) {
				Glide.with(this)
						.load(R.drawable.test1)
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable resource,
							                            @Nullable Transition<? super Drawable> transition) {
								mainBackLayout.setBackground(resource);
							}

							@Override
							public void onLoadStarted(@Nullable Drawable placeholder) {
								mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {

							}
						});
			} else {

				Glide.with(this)
						.load(background5)
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable resource,
							                            @Nullable Transition<? super Drawable> transition) {
								mainBackLayout.setBackground(resource);
							}

							@Override
							public void onLoadStarted(@Nullable Drawable placeholder) {
								mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {

							}
						});
			}
		} catch (Exception e) {
			// Any exception while setting up the background leaves the plain colour in place.
			mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
			e.printStackTrace();
		}
		// Both branches keep the screen on and set the full-screen flag. Tablets also hide the
		// action bar.
		tabletSize = getResources().getBoolean(R.bool.isTablet);


		if (tabletSize) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			if (Build.VERSION.SDK_INT >= 21) {
				HomeActivity.hideActionBar(this);
			}
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		try {
			// Both branches use the first MAC address. The serial is generated from it with colons
			// percent-encoded as %3A. An empty array throws, and macId then stays empty, which
			// still ends up in the user agent built by playStream.
			String macAddresses[] = NetworkUtility.getMacAddresses(ExoNormalTvPlayerActivity.this);
			if (macAddresses.length > 1) {
				serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
				macId = macAddresses[0];
			} else {
				macId = macAddresses[0];
				serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		execOncePlease = false;
		clickedChannelIndex = 0;
		isInFront = true;
		// fav is static, so one FavouriteDB is kept across instances of this activity.
		if (fav == null) {
			fav = new FavouriteDB(this);
		}
		favoriteClicked = false;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Log.d(TAG, "metrics density: " + displayMetrics.density);

		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Heights strictly between 1000 and 1400 snap to 1080, and those between 650 and 800 snap
		// to 720. For example, 1032 becomes 1080, while 900 stays 900. Widths follow the same idea
		// with 1920 and 1280.
		displayHeight = window.getDefaultDisplay().getHeight();
		Log.d(TAG, "Height: " + displayHeight);
		if (displayHeight > 1000 && displayHeight < 1400) {
			displayHeight = 1080;
		} else if (displayHeight > 650 && displayHeight < 800) {
			displayHeight = 720;
		}
		displayWidth = window.getDefaultDisplay().getWidth();
		Log.d(TAG, "Width: " + displayWidth);
		if (displayWidth > 1850 && displayWidth < 2000) {
			displayWidth = 1920;
		} else if (displayWidth > 1200 && displayWidth < 1350) {
			displayWidth = 1280;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("PrefTimePlayer", Context.MODE_PRIVATE);
		// Idle time before the "still watching" prompt, defaulting to 7200000 ms (two hours).
		sleepTimeIs = sharedPreferences.getLong("PrefTimePlayerName", 7200000L);

		Log.d(TAG, "onCreate: " + sleepTimeIs);
		surfaceView = findViewById(R.id.surfaceView);
		Log.d(TAG, "onCreate: " + (9 * displayWidth) / 16);
		numberView = findViewById(R.id.channel_numberview);
		numberViewSurface = findViewById(R.id.numberviewsurface);
		try {
			// The zapping throttle is fetched only when some network reports connected. Otherwise
			// threshHoldDelay keeps its 800 ms default.
			if (isConnectingToInternet(this)) {
				getPlayerThreshHoldVolley();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// numericTimer first runs after 2 s and timerNumber after 1 s. Both repost themselves
		// until destroying is set.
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
		sampleImg = findViewById(R.id.sample_img);
		catsList = findViewById(R.id.cat_list);
		chanList = findViewById(R.id.chan_list);
		shortEPG = findViewById(R.id.short_epg);
		// D-pad right on the category list moves focus to the first channel. Returning false lets
		// the list still handle the key.
		catsList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						chanList.setSelection(0);
						chanList.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		// D-pad right on a channel opens the guide for the highlighted channel with request code
		// 7. Left sends focus back to the categories.
		chanList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						if (selectedChannel != null) {
							Intent intent = new Intent(ExoNormalTvPlayerActivity.this, TvGuideActivity.class);
							intent.putExtra(CURRENT_CHANNEL, selectedChannel);
							startActivityForResult(intent, 7);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						catsList.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		// One adapter serves the short EPG list for both updateShortEPG and updateShortEPG2.
		epgAdapter = new ArrayAdapter<>(ExoNormalTvPlayerActivity.this, R.layout.text_item1);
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
		channelsCountTv = findViewById(R.id.channels_count);
		curProgDateTime = findViewById(R.id.current_program_date_time);
		channelNextFullProgram = findViewById(R.id.channel_next_full_program);
		nextProgDateTime = findViewById(R.id.next_program_date_time);
		chanFullCategory = findViewById(R.id.channels_full_category);
		curProgramDuration = findViewById(R.id.cur_prog_duration);
		// Clears the static channel and category stores so that rows from an earlier session are
		// not mixed into this download.
		ChannelManager.channelList.clear();
		ChannelManager.categories.clear();
		Category.clear();
		Channel.clear();
		ChannelManager.censoredMap.clear();
		// Debounces category browsing. Each move restamps lastCatShowing, and catInfoTimer is
		// started only when sampleImg is hidden, so the visible sampleImg marks a pending timer.
		// The category loads 500 ms after the last move.
		catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView category = view.findViewById(R.id.cat_name);
					if (category != null && chanFullCategory != null) {
						chanFullCategory.setText("Group  |  " + category.getText().toString());
					}

					if (execOncePlease) {
						indexIs = position;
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
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// A click plays the channel at that position, unless it is already the playing one.
		chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (mExoPlayer != null) {
						Log.d(TAG, "onItemClick: " + mExoPlayer.getPlaybackState());
					}
					// While in full screen, a click only brings back the windowed view.
					if (isFullscreen) {
						exitFullscreen();
						return;
					}

					// A long press also delivers a click. onLongClick stays set until an
					// option-dialog button clears it, so that click is ignored.
					if (onLongClick) {
						return;
					}

					if (favoriteClicked) {
						Channel ch = curFavChannels.get(position);
						playingChannelIndex = position;
						// Clicking the channel that is already playing goes to full screen, but
						// only once playback is ready. It restarts the stream only when onPause has
						// released the player. The match is on number plus name containment, or on
						// the name alone.
						if (ch != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
							if (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY){
								enterFullscreen();
							}
							return;
						}

						playChannel(ch);

					} else {
						// The "ALL" category reads from the global channel list, because
						// DownloadMovieList stores that category's pages there.
						Category category = adapter.getCategory();
						Channel ch = null;
						if (category.getTitle().equalsIgnoreCase("ALL"))
							ch = (ChannelManager.getChannelList().get(position));
						else
							ch = (category.getChannels().get(position));
						// The position is stored before tuning so that next/previous zapping steps
						// from the clicked row.
						playingChannelIndex = position;
						if (ch != null && playingChannel != null && mExoPlayer != null && ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
							if (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY){
								enterFullscreen();
							}

							return;
						}

						playChannel(ch);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// While the view is windowed, the surface is not focusable, so the D-pad stays in the
		// lists. enterFullscreen makes it focusable.
		surfaceView.clearFocus();
		surfaceView.setFocusable(false);
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFullscreen){
					enterFullscreen();
				}else {
					exitFullscreen();
				}
			}
		});
		// Returning false does not consume the press, so the click listener also fires and relies
		// on onLongClick to do nothing.
		chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onLongClick = true;
				Channel ch;
				if (favoriteClicked) {
					ch = curFavChannels.get(position);
				} else {
					Category category = adapter.getCategory();
					if (category.getTitle().equalsIgnoreCase("ALL"))
						ch = (ChannelManager.getChannelList().get(position));
					else
						ch = (category.getChannels().get(position));
				}
				if (ch != null) {
					showTVOptionDialog(ch);
				}
				return false;
			}
		});
		// Highlighting records selectedChannel for the guide and favourite keys, updates the
		// counter, and fetches that channel's short EPG on a worker thread.
		chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					Channel ch = null;
					if (favoriteClicked) {
						ch = curFavChannels.get(position);
					} else {
						Category category = adapter.getCategory();
						if (category.getTitle().equalsIgnoreCase("ALL"))
							ch = (ChannelManager.getChannelList().get(position));
						else
							ch = (category.getChannels().get(position));
					}
					selectedChannel = ch;
					selChannelPos = position + 1;
					if (ch != null) {
						new Thread(new FetchShortEpgRunnable(ExoNormalTvPlayerActivity.this, "" + ch.channelId(), ch))
								.start();
					}
					try {
						if (channelsCountTv != null) {
							channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A null category tells the download to fetch the genres first and then the first page of
		// the first category.
		downloadMovieList(null, 0, 1);
		destroying = false;
		// Arms the first inactivity check.
		startUserActivityHandler();

		// Whenever the navigation or status bar comes back, it is hidden again 2 s later.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
						|| (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							HomeActivity.hideActionBar(ExoNormalTvPlayerActivity.this);
						}
					}, 2000);

				}
			}
		});
	}

	/**
	 * Runs sleepTimeIs after startUserActivityHandler. It shows a dialog that cannot be cancelled:
	 * Yes restarts the idle timer, and No, or a countdown reaching zero, finishes the activity.
	 */
	Runnable checkUserActivity = new Runnable() {
		@Override
		public void run() {
			try {
				infoDialog = new Dialog(ExoNormalTvPlayerActivity.this, android.R.style.Theme_Holo_Dialog);

				infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				infoDialog.setContentView(R.layout.user_activity_dialog);
				infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				try {
					infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Button yesButton = infoDialog.findViewById(R.id.yes_button);
				noButton = infoDialog.findViewById(R.id.no_button);
				// The counter is reset to 30 and the stop flag is cleared before the countdown
				// starts, so a previous dialog's Yes does not stop this one.
				noCounter = 30;
				doNoExitTv = false;
				new Handler().postDelayed(userActivityCounter, 1000);
				infoDialog.setCancelable(false);
				infoDialog.show();
				infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (Build.VERSION.SDK_INT >= 21) {
							HomeActivity.hideActionBar(ExoNormalTvPlayerActivity.this);
						}
					}
				});
				yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting doNoExitTv stops userActivityCounter from reposting, ending this
						// countdown.
						doNoExitTv = true;
						startUserActivityHandler();
						if (infoDialog.isShowing()) {
							infoDialog.dismiss();
						}
						//dismiss dialog and continue playing
					}
				});
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doNoExitTv = true;
						//exit activity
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

	/**
	 * Each call posts another independent check. The dialog's Yes button calls it again to wait a
	 * further sleepTimeIs.
	 */
	private void startUserActivityHandler() {
		new Handler().postDelayed(checkUserActivity, sleepTimeIs);
	}

	int noCounter = 0;

	/**
	 * Ticks once a second while the dialog shows. From 30, the label reads 30, 29 and so on down
	 * to 0. At 0 it finishes the activity and the counter drops to -1, which stops the reposting.
	 * It also stops early when doNoExitTv or destroying is set.
	 */
	Runnable userActivityCounter = new Runnable() {
		@Override
		public void run() {
			try {
				Log.d(TAG, "run: userActivity Counter " + noCounter);
				if (noButton != null) {
					noButton.setText("No " + "(" + noCounter + ")");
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
				if (noCounter != -1) {
					if (!doNoExitTv) {
						if (!destroying) {
							new Handler().postDelayed(userActivityCounter, 1000);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	boolean onLongClick = false;

	/**
	 * Long-press menu for a channel. The first button removes the channel from favourites when the
	 * favourites list is shown and adds it otherwise. The second opens the guide, and cancel
	 * clears onLongClick.
	 */
	private void showTVOptionDialog(Channel curCh) {

		try {
			Dialog seriesEpDialog;
			seriesEpDialog = new Dialog(ExoNormalTvPlayerActivity.this);
			View layout = getLayoutInflater().inflate(R.layout.custom_box_tv_dialog, null);

			Button moviesButton = layout.findViewById(R.id.movies_button);
			Button seriesButton = layout.findViewById(R.id.series_button);
			Button cancel = layout.findViewById(R.id.cancel_button);
			if (favoriteClicked) {
				moviesButton.setText("Remove From Favourites");
			} else {
				moviesButton.setText("Add To Favourites");
			}
			seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			seriesEpDialog.setContentView(layout);
			seriesEpDialog.setCancelable(false);
			try {
				seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cancel.setOnClickListener(new View.OnClickListener() {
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
			moviesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Censored channels are refused before any change to the database.
					if (curCh.isCensored()) {
						onLongClick = false;
						Toast.makeText(ExoNormalTvPlayerActivity.this, "Cannot add lock channel to favorites." , Toast.LENGTH_SHORT).show();

						if (seriesEpDialog.isShowing()) {
							if (seriesEpDialog != null) {
								seriesEpDialog.dismiss();
							}
						}
						return;
					}
					// Despite the field name, the channel id is stored. Database keys are
					// Constants.connectedServerName followed by that id.
					selectedChannelNumber = String.valueOf(curCh.channelId());

					if (favoriteClicked) {
						fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
						String favChannelsFinal = "";
						for (String channels : fav.allChannels()) {
							// Builds the comma list of this server's ids. With server name "srv"
							// and keys "srv12", "srv15" and "x9", the result is "12,15," before
							// the last comma is cut.
							favChannelsFinal += channels.startsWith(Constants.connectedServerName) ? channels.substring(Constants.connectedServerName.length()) + "," : "";
						}
						if (favChannelsFinal.isEmpty()) {
							// When the last favourite is removed, an empty string is sent. In both
							// cases the favourites list is then reloaded from the server.
							new sendFavChannelsInfoTask().execute("");
							new getAllFavChannelsTask().execute();
						} else {
							Log.d(TAG, "onClick: " + favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
							new sendFavChannelsInfoTask().execute(favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
							new getAllFavChannelsTask().execute();
						}
						onLongClick = false;
					} else {
						if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
							Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
						} else {
							fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
							String favChannelsFinal = "";
							for (String channels : fav.allChannels()) {
								favChannelsFinal += channels.startsWith(Constants.connectedServerName) ? channels.substring(Constants.connectedServerName.length()) + "," : "";
							}
							// In the add branch the just-added key is in the database, so the
							// string is non-empty and the trailing comma can be cut.
							Log.d(TAG, "onClick: " + favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
							new sendFavChannelsInfoTask().execute(favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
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
			});
			seriesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onLongClick = false;
						if (curCh != null) {
							Intent intent = new Intent(ExoNormalTvPlayerActivity.this, TvGuideActivity.class);
							intent.putExtra(CURRENT_CHANNEL, curCh);
							startActivityForResult(intent, 7);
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

	String selectedChannelNumber;
	String selectedChannelName = "";
	/**
	 * Sends the comma-separated channel ids to the portal on a worker thread. Failures are only
	 * printed.
	 */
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

	/**
	 * Reports whether the active network is connected. isConnectingToInternet instead checks every
	 * network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Stretches the surface to the parent and gives it focus, so D-pad keys reach onKeyDown with
	 * isFullscreen set. If the info overlay is hidden, it shows it and starts channelInfoTimer. If
	 * the overlay is already showing, it only restamps lastShowing to extend it.
	 */
	void enterFullscreen() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		lp.alignWithParent = true;
		lp.leftMargin = 0;
		lp.topMargin = 0;
		lp.rightMargin = 0;
		surfaceView.setLayoutParams(lp);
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
	 * Highlights the playing channel in the list when its index is in range, then shrinks the
	 * surface back to 500×281 dp, about 16:9, at 730/80 dp. At density 2 that is 1000×562 px at
	 * 1460/160 px.
	 */
	void exitFullscreen() {
		if (favoriteClicked) {
			if ((playingChannelIndex) < curFavChannels.size()) {
				chanList.setSelection(playingChannelIndex);
			}
		} else {
			Category category = adapter.getCategory();
			if (category.getTitle().equalsIgnoreCase("ALL")) {
				if ((playingChannelIndex) < ChannelManager.getChannelList().size()) {
					chanList.setSelection(playingChannelIndex);
				}
			} else {
				if ((playingChannelIndex) < category.getChannels().size()) {
					chanList.setSelection(playingChannelIndex);
				}
			}
		}

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
		float density = outMetrics.density;
		lp.width = (int) (density * 500);
		lp.height = (int) (density * 281);
		lp.leftMargin = (int) (730 * density);
		lp.topMargin = (int) (80 * density);
		channelInfo.setVisibility(View.GONE);
		surfaceView.setLayoutParams(lp);
		surfaceView.clearFocus();
		surfaceView.setFocusable(false);
		isFullscreen = false;
		chanList.requestFocus();
		HomeActivity.hideActionBar(this);
	}

	/**
	 * Tunes a channel. Temporary-link channels are resolved on a worker thread and finished in
	 * asyncTune. Other channels play at once, reuse a fresh cached EPG or fetch one, and log the
	 * play to the portal.
	 */
	void playChannel(final Channel ch) {
		if (ch != null) {
			if (curProgramDuration != null) {
				curProgramDuration.setVisibility(View.INVISIBLE);
			}
			if (timeShiftLogo != null) {
				// An archive value of "0" hides the timeshift icon. Any other value shows it.
				if (!ch.getArchive().equals("0")) {
					timeShiftLogo.setVisibility(View.VISIBLE);
				} else {
					timeShiftLogo.setVisibility(View.GONE);
				}
			}
			// Drops any pending auto-replay, and bumps tuneSeq so that a slower AsyncTuneRunnable
			// from an earlier tune is ignored when it reports back.
			reconnectHandler.removeCallbacks(replayRunnable);
			tuneSeq++;
			isErrorOccured = false;
			final String stream = ch.streamUrl();
			int ind = stream.indexOf(" ");
			String strm = stream;
			if (ind > 0)
				strm = strm.substring(ind + 1);
			if (ch.useTmpLink()) {
				currentChannelText.setText("Now Playing: " + ch.channelNumber() + ". " + ch.channelName());
				channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
				try {
					if (ch.logoUrl().isEmpty()) {
						Picasso.with(ExoNormalTvPlayerActivity.this)
								.load(R.drawable.placefinal2)
								.into(channelFullLogo);
					} else {
						Picasso.with(ExoNormalTvPlayerActivity.this)
								.load(ch.logoUrl())
								.placeholder(R.drawable.placefinal2)
								.error(R.drawable.placefinal2)
								.into(channelFullLogo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Thread t = new Thread(new AsyncTuneRunnable(this, strm, ch));
				t.start();
				// asyncTune resets playInFullscreen once the stream is resolved
				return;
			} else {
				playStream(strm);
				// playingChannel is set after playStream, so replays and zapping refer to this
				// channel from now on.
				playingChannel = ch;
				currentChannelText.setText("Now Playing: " + ch.channelNumber() + ". " + ch.channelName());
				channelFullText.setText(ch.channelNumber() + ". " + ch.channelName());
				try {
					if (ch.logoUrl().isEmpty()) {
						Picasso.with(ExoNormalTvPlayerActivity.this)
								.load(R.drawable.placefinal2)
								.into(channelFullLogo);
					} else {
						Picasso.with(ExoNormalTvPlayerActivity.this)
								.load(ch.logoUrl())
								.placeholder(R.drawable.placefinal2)
								.error(R.drawable.placefinal2)
								.into(channelFullLogo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (playInFullscreen) {
					enterFullscreen();
				}
				// A cached EPG younger than 300000 ms (five minutes) is shown directly. Otherwise
				// it is fetched again.
				if (ch.epg != null && System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000) {
					updateShortEPG2(ch.epg);
				} else {
					new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch)).start();
				}
				try {
					// Passes the channel id and link id, the two Integers that setLogPlayTask
					// reads.
					new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The direct path and a null channel clear the full-screen request here, while the
		// temporary-link path returned earlier.
		playInFullscreen = false;
	}


	/**
	 * Steps to the next channel in the list on show. At the last entry it replays the current
	 * channel. When the new index is the last loaded row and the category holds more, the next
	 * page is queued. For example, with 14 per page, 14 loaded of 50 and the index moving to 13,
	 * the page is 14/14 = 1, so pages 1 to 2 are requested.
	 */
	void playNextChannel() {
		try {

			if (favoriteClicked) {
				if ((playingChannelIndex + 1) < curFavChannels.size()) {
					playingChannelIndex++;
					playChannel(curFavChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			} else {
				Category category = adapter.getCategory();
				int size = 0;
				if (category.getTitle().equalsIgnoreCase("ALL")) {
					size = ChannelManager.getChannelList().size();
				} else {
					size = category.getChannels().size();
				}
				int pg = playingChannelIndex;
				if ((playingChannelIndex + 1) < size) {
					playingChannelIndex++;
					// currentCategory is the category last handed to MovieAdapter.setCategory,
					// which is the one whose rows are shown.
					if (size < currentCategory.getTotalItems()) {
						if (playingChannelIndex + 1 == size) {
							int ps = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
							downloadMovieList(currentCategory, ps, ps + 1);
						}
					}
					if (category.getTitle().equalsIgnoreCase("ALL")) {
						playChannel(ChannelManager.getChannelList().get(playingChannelIndex));

					} else {
						playChannel(category.getChannels().get(playingChannelIndex));

					}
				} else {
					playChannel(playingChannel);
				}
			}

			// Zapping in full screen shows the info overlay for about five seconds, or extends it
			// if it is already up.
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
	 * Steps back one entry. At index 0 it replays the current channel instead.
	 */
	void playPrevChannel() {
		try {
			if (favoriteClicked) {
				if ((playingChannelIndex - 1) >= 0) {
					playingChannelIndex--;
					playChannel(curFavChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			} else {


				Category category = adapter.getCategory();
				if ((playingChannelIndex - 1) >= 0) {
					playingChannelIndex--;
					if (category.getTitle().equalsIgnoreCase("ALL")) {
						playChannel(ChannelManager.getChannelList().get(playingChannelIndex));

					} else {
						playChannel(category.getChannels().get(playingChannelIndex));

					}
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
	 * Polls once a second. Once more than 5000 ms have passed since lastShowing, it hides the
	 * overlay and sets the stop flag. Otherwise it reposts unless the flag is already set.
	 */
	Runnable channelInfoTimer = new Runnable() {
		@Override
		public void run() {
			try {
				if (SystemClock.uptimeMillis() - lastShowing > 5000) {
					dismissChannelInfoLayout = true;
					if (channelInfo != null) {
						channelInfo.setVisibility(View.GONE);
					}
				} else {
					if (!dismissChannelInfoLayout)
						new Handler().postDelayed(channelInfoTimer, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Polls every 100 ms and acts 500 ms after the last category move. Position 0 loads the first
	 * category, 1 loads favourites, and n loads category n-1, so position 3 gives
	 * categories.get(2). Censored categories go through showLockDialog first.
	 */
	Runnable catInfoTimer = new Runnable() {
		@Override
		public void run() {
			try {
				if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
					dismissCatInfoLayout = true;
					sampleImg.setVisibility(View.GONE);
					try {
						if (indexIs == 0) {
							favoriteClicked = false;
							final Category category = ChannelManager.getCategories().get(0);
							if (category.getCensored() == 0) {
								if (adapter == null) {
									adapter = new MovieAdapter(ExoNormalTvPlayerActivity.this);
								}
								adapter.setCategory(category);
								if (category.getId().equalsIgnoreCase("*")) {
									if (ChannelManager.getChannelList().size() < category.getMaxPageItems()) {

										downloadMovieList(category, 0, 1);

									}
								} else {
									// A total of 0 means the category was never fetched. Fewer
									// loaded channels than a page means the first page is
									// incomplete.
									if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems()) {
										downloadMovieList(category, 0, 1);
									}
								}
								adapter.notifyDataSetChanged();
								chanList.setAdapter(adapter);
								if (channelsCountTv != null) {
									if (category != null) {
										totalCategoryItems = category.getTotalItems();
										channelsCountTv.setText("1" + " / " + totalCategoryItems);
									}
								}
							} else {
								showLockDialog(category);
							}
						} else if (indexIs == 1) {

							try {
								favoriteClicked = true;
								// The list is emptied while the favourites load, so the old
								// category's rows are not shown.
								chanList.setAdapter(null);
								new getAllFavChannelsTask().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							favoriteClicked = false;
							final Category category = ChannelManager.getCategories().get(indexIs - 1);
							if (category.getCensored() == 0) {
								if (adapter == null) {
									adapter = new MovieAdapter(ExoNormalTvPlayerActivity.this);
								}
								adapter.setCategory(category);
								if (category.getId().equalsIgnoreCase("*")) {
									if (ChannelManager.getChannelList().size() < category.getMaxPageItems()) {

										downloadMovieList(category, 0, 1);

									}
								} else {
									if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems()) {
										downloadMovieList(category, 0, 1);
									}
								}
								adapter.notifyDataSetChanged();
								chanList.setAdapter(adapter);
								if (channelsCountTv != null) {
									if (category != null) {
										totalCategoryItems = category.getTotalItems();
										channelsCountTv.setText("1" + " / " + totalCategoryItems);
									}
								}

							} else {
								showLockDialog(category);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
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
	 * Resolves a temporary stream link off the UI thread. seq is copied from tuneSeq when the
	 * runnable is built, after playChannel has already bumped it.
	 */
	class AsyncTuneRunnable implements Runnable {
		ExoNormalTvPlayerActivity context;
		String cmd = "";
		String streamUrl = "";
		Channel ch;
		int seq = tuneSeq;

		public AsyncTuneRunnable(ExoNormalTvPlayerActivity context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		/**
		 * Reuses the stored token on the first pass. Otherwise it fetches a bearer token and the
		 * profile, and for profile error 2 with credentials it logs in and reads the profile
		 * again. Any remaining error breaks out with an empty URL. A 403 after link creation
		 * allows exactly one more pass with fresh authentication.
		 */
		@Override
		public void run() {
			streamUrl = "";
			int authCount = 0;
			int authCount2 = 0;
			boolean bearerDone;
			do {
				bearerDone = false;
				if (authCount == 0 && StalkerThread.getAuth() != null) {
					;
				} else {
					String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(bearer);
					int profError = StalkerProtocol.getProfiles(StalkerThread.getMac(),
							StalkerThread.getHost(), bearer, context);
					if ((profError == 2) && StalkerThread.getActiveServer().isCredetialUsed()) {
						boolean authDone = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
								StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
						if (authDone) {
							profError = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
							if (profError != 0)
								break;
						} else {
							break;
						}
					} else {
						if (profError != 0)
							break;
					}
				}
				streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
						StalkerThread.getAuth(), cmd);
				// The link is asked for at most three times: the first call, a retry while
				// urlRetry is 1, and a last one when it is 2, after which the break fires.
				urlRetry = 1;
				while (streamUrl.isEmpty()) {
					streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cmd);
					if (urlRetry > 1)
						break;
					urlRetry++;
				}
				// ++authCount2 < 2 holds only on the first 403 (1 < 2), so there is one
				// re-authentication at most.
				if (StalkerProtocol.getLastError() == 403 && ++authCount2 < 2) {
					authCount = 1;
					bearerDone = true;
				}
			} while (bearerDone);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Plays only if no newer tune has started since this runnable was built.
					if (seq == context.tuneSeq) {
						context.asyncTune(ch, streamUrl);
					}
				}
			});
		}
	}

	int urlRetry = 1;
	/**
	 * Incremented on each playChannel and compared by AsyncTuneRunnable to drop stale results.
	 */
	int tuneSeq = 0;
	/**
	 * Retry counters for the channel-page loops in DownloadMovieList, reset before each loop.
	 */
	int channelsRetry = 1;
	int channelsRetry1 = 1;

	/**
	 * Fetches the short EPG of the highlighted channel and caches it on the channel for
	 * playChannel. It refreshes the list only if that channel is still highlighted or playing. A
	 * null result changes nothing.
	 */
	class FetchShortEpgRunnable implements Runnable {

		ChannelEPG epg;
		ExoNormalTvPlayerActivity context;
		String channelId = "";
		Channel ch;

		public FetchShortEpgRunnable(ExoNormalTvPlayerActivity context, String channelId, Channel ch) {
			this.context = context;
			this.channelId = channelId;
			this.ch = ch;
		}

		@Override
		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(),
					StalkerThread.getAuth(), channelId);
			if (epg == null)
				return;
			ch.epg = epg;

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ch != selectedChannel && ch != playingChannel)
						return;
					updateShortEPG(epg);
				}
			});
		}
	}

	/**
	 * Fetches the short EPG for the playing channel and always passes it to updateShortEPG2, which
	 * also fills the full-screen overlay and the progress bars.
	 */
	class FetchShortEpgRunnable2 implements Runnable {

		ChannelEPG epg;
		ExoNormalTvPlayerActivity context;
		String channelId = "";
		Channel ch;

		public FetchShortEpgRunnable2(ExoNormalTvPlayerActivity context, String channelId, Channel ch) {
			this.context = context;
			this.channelId = channelId;
			this.ch = ch;
		}

		@Override
		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(),
					StalkerThread.getAuth(), channelId);
			if (epg == null)
				return;
			ch.epg = epg;

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateShortEPG2(epg);
				}
			});
		}
	}


	ListView shortEPG;

	String searchedMovie = null;
	String abcMovie = null;
	Category movieSearchList = new Category();
	/**
	 * 12-hour clock with an AM/PM marker. It parses programme start times and formats the current
	 * time for comparison.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
	/**
	 * Every five seconds it recomputes how far the current programme has run. When the first
	 * programme's end time equals the current time at minute precision, it refetches the EPG so
	 * the next programme moves to the front.
	 */
	Runnable timerNumber = new Runnable() {
		@Override
		public void run() {
			try {
				if (playingChannel != null) {
					if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
						Calendar c = Calendar.getInstance();
						timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
						timeEnd = simpleDateFormat.format(c.getTime());
						if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(c.getTime()))) {
							new Thread(new FetchShortEpgRunnable2(ExoNormalTvPlayerActivity.this, "" + playingChannel.channelId(), playingChannel))
									.start();
						}
						Date date1 = simpleDateFormat.parse(timeStart);
						Date date2 = simpleDateFormat.parse(timeEnd);

						// A PM start with an AM time now means midnight was crossed. For a start
						// at 11:30 PM and a time of 12:15 AM, start minus now is 23 h 15 min
						// (83700 s), and 86400 − 83700 = 2700 s, or 45 minutes elapsed.
						if ((timeStart.contains("PM") || timeStart.contains("pm")) &&
								(timeEnd.contains("AM") || timeEnd.contains("am"))) {
							long differnceSecond = date1.getTime() - date2.getTime();

							int hours = (int) (differnceSecond / (1000 * 60 * 60));
							int min = (int) (differnceSecond / (1000 * 60)) % 60;
							int sec = (int) (differnceSecond / 1000) % 60;


							long after = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
							long total = SECONDS_IN_DAY - after;
							// The EPG duration is in seconds, so 3600 becomes 3600000 ms and is
							// shown as "60 Min".
							curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
							int progress = utils.getProgressPercentage(total * 1000L, curProgramDurationIs);
							progressBar.setProgress(progress);
							progressBar2.setProgress(progress);
						} else {
							// Same-day case. For a start at 8:00 PM and a time of 8:20 PM, the
							// elapsed time is 1200 s, passed as 1200000 ms.
							long differnceSecond = date2.getTime() - date1.getTime();

							int hours = (int) (differnceSecond / (1000 * 60 * 60));
							int min = (int) (differnceSecond / (1000 * 60)) % 60;
							int sec = (int) (differnceSecond / 1000) % 60;

							long after = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
							curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
							int progress = utils.getProgressPercentage(after * 1000L, curProgramDurationIs);
							progressBar.setProgress(progress);
							progressBar2.setProgress(progress);
						}

						if (curProgramDuration != null) {
							curProgramDuration.setVisibility(View.VISIBLE);
							curProgramDuration.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs)) + " Min");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!destroying)
				new Handler().postDelayed(timerNumber, 5000);
		}
	};
	long curProgramDurationIs;
	TextView currentChannelText, currentChannelProgram, currentChannelDesc, curProgramDuration, chanFullCategory, channelFullProgram, channelNextFullProgram;

	ArrayAdapter<String> epgAdapter;

	private static final int SECONDS_IN_DAY = 60 * 60 * 24;

	/**
	 * Refills the short EPG list with start time and name per programme. It returns the first
	 * programme as "start - end     name", or null when there are no programmes.
	 */
	String updateShortEPG(ChannelEPG epg) {
		Vector<Program> programs = epg.getPrograms();
		epgAdapter.clear();
		int count = 0;
		String nowText = null;
		for (Program prog : programs) {
			String date[] = prog.time.split(" ");

			epgAdapter.add(prog.t_time_24 + " - " + prog.name);
			count++;
			if (count == 1) {
				nowText = prog.t_time_24 + " - " + prog.t_time_to_24 + "     " + prog.name;
			}
		}
		epgAdapter.notifyDataSetChanged();
		shortEPG.invalidate();
		return nowText;
	}

	/**
	 * Refills the short EPG list and the overlay: the first programme is "now" and the second is
	 * "next". A missing now or next clears the matching texts, and a missing now also resets both
	 * progress bars. It finishes with setProgressBarPlease, which reads playingChannel.epg rather
	 * than this argument.
	 */
	String updateShortEPG2(ChannelEPG epg) {
		Vector<Program> programs = epg.getPrograms();
		epgAdapter.clear();
		int count = 0;
		String nowText = null, nowDescription = null;
		String nowText2 = null, name = null;
		String nextText2 = null, nextText = null;
		for (Program prog : programs) {
			epgAdapter.add(prog.t_time_24 + " - " + prog.name);
			if (count == 0) {
				nowText = prog.t_time_24 + " - " + prog.t_time_to_24 + "     " + prog.name;
				nowDescription = prog.descr;
				nowText2 = prog.name;
				name = prog.t_time_24 + " - " + prog.t_time_to_24;
			}
			if ((1 == count)) {
				nextText = prog.name;
				nextText2 = prog.t_time_24 + " - " + prog.t_time_to_24;
			}
			count++;

		}
		epgAdapter.notifyDataSetChanged();
		shortEPG.invalidate();
		if (channelFullProgram != null && curProgDateTime != null && nowText2 != null && name != null) {
			channelFullProgram.setText(nowText2);
			curProgDateTime.setText(name);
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


		if (channelNextFullProgram != null && nextProgDateTime != null && nextText != null && nextText2 != null) {
			channelNextFullProgram.setText(nextText);
			nextProgDateTime.setText(nextText2);
		} else {
			channelNextFullProgram.setText("");
			nextProgDateTime.setText("");
		}

		if (currentChannelProgram != null && nowText != null) {
			currentChannelProgram.setText(nowText);

		} else {
			currentChannelProgram.setText("");
		}
		if (currentChannelDesc != null && nowDescription != null) {
			currentChannelDesc.setText(nowDescription);
		} else {
			currentChannelDesc.setText("");
		}

		setProgressBarPlease();
		return nowText;
	}

	/**
	 * Performs the same progress computation as timerNumber, without the EPG refetch, so the bars
	 * update as soon as the EPG arrives instead of on the next five-second tick.
	 */
	private void setProgressBarPlease() {

		try {
			if (playingChannel != null) {
				if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
					Calendar c = Calendar.getInstance();
					timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
					timeEnd = simpleDateFormat.format(c.getTime());

					Date date1 = simpleDateFormat.parse(timeStart);
					Date date2 = simpleDateFormat.parse(timeEnd);

					if ((timeStart.contains("PM") || timeStart.contains("pm")) &&
							(timeEnd.contains("AM") || timeEnd.contains("am"))) {
						long differnceSecond = date1.getTime() - date2.getTime();

						int hours = (int) (differnceSecond / (1000 * 60 * 60));
						int min = (int) (differnceSecond / (1000 * 60)) % 60;
						int sec = (int) (differnceSecond / 1000) % 60;


						long after = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
						long total = SECONDS_IN_DAY - after;
						curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
						int progress = utils.getProgressPercentage(total * 1000L, curProgramDurationIs);
						progressBar.setProgress(progress);
						progressBar2.setProgress(progress);
					} else {
						long differnceSecond = date2.getTime() - date1.getTime();

						int hours = (int) (differnceSecond / (1000 * 60 * 60));
						int min = (int) (differnceSecond / (1000 * 60)) % 60;
						int sec = (int) (differnceSecond / 1000) % 60;

						long after = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
						curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
						int progress = utils.getProgressPercentage(after * 1000L, curProgramDurationIs);
						progressBar.setProgress(progress);
						progressBar2.setProgress(progress);
					}

					if (curProgramDuration != null) {
						curProgramDuration.setVisibility(View.VISIBLE);
						curProgramDuration.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs)) + " Min");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Snapped screen width from the last onCreate. It is 0 before any instance has been created.
	 */
	public static int getScreenWidth() {
		return displayWidth;
	}

	public static int getScreenHeight() {
		return displayHeight;
	}

	/**
	 * Code 100 reloads the categories when none exist. Code 7 returns from the guide: onPause
	 * released the player when the guide opened, so the playing channel is tuned again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("StalkerProtocol", "onActivityResult req=" + requestCode + ", res=" + resultCode);
		if (requestCode == 100) {
			if (ChannelManager.getCategories().isEmpty()) {
				downloadMovieList(null, 0, 1);
			}
		} else if (requestCode == 7) {
			isInFront = true;
			playChannel(playingChannel);
		}
	}

	/**
	 * Sets the static connection flag and marks it as not yet read.
	 */
	public void setConnecting(boolean isConnecting2) {
		isConnecting = isConnecting2;
		isConnectRead = false;
	}

	/**
	 * Idle time in ms before the inactivity prompt, read from preferences in onCreate.
	 */
	long sleepTimeIs;
	/**
	 * elapsedRealtime of the last accepted channel-up press.
	 */
	private long lastClickTime = 0;

	/**
	 * Search is swallowed. In full screen, up zaps to the next channel and down to the previous
	 * one. Back in full screen first hides the overlay, then leaves full screen. Back elsewhere,
	 * or home, finishes the activity. The configured guide, favourite and info keys are handled
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
			// Only channel-up is throttled. A press within threshHoldDelay ms (800 by default) of
			// the last accepted one is consumed and does nothing.
			if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
				return true;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			playNextChannel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
			playPrevChannel();
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
				if (channelInfo.getVisibility() == View.VISIBLE) {
					channelInfo.setVisibility(View.GONE);
					dismissChannelInfoLayout = true;
				} else {
					exitFullscreen();
				}
				return true;
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == Constants.epgButton) {
			try {
				if (selectedChannel != null) {
					Intent intent = new Intent(ExoNormalTvPlayerActivity.this, TvGuideActivity.class);
					intent.putExtra(CURRENT_CHANNEL, selectedChannel);
					startActivityForResult(intent, 7);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (keyCode == Constants.favButton) {
			// Favourite toggle for the highlighted channel, matching the long-press dialog. The
			// prefix check compares a leading substring rather than using startsWith.
			if (selectedChannel != null) {
				selectedChannelName = selectedChannel.channelName();
				selectedChannelNumber = String.valueOf(selectedChannel.channelId());
				if (favoriteClicked) {

					fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
					String favChannelsFinal = "";
					for (String channels : fav.allChannels()) {

						if (channels.length() >= Constants.connectedServerName.length() &&
								Constants.connectedServerName.equals(channels.substring(0, Constants.connectedServerName.length()))) {
							favChannelsFinal += channels.substring(Constants.connectedServerName.length()) + ",";
						}
					}
					if (favChannelsFinal.isEmpty()) {
						new sendFavChannelsInfoTask().execute("");
						new getAllFavChannelsTask().execute();
					} else {
						new sendFavChannelsInfoTask().execute(favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
						new getAllFavChannelsTask().execute();
					}

					HomeActivity.hideActionBar(ExoNormalTvPlayerActivity.this);

					Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

				} else if (selectedChannel.isCensored()) {
					Toast.makeText(ExoNormalTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
					HomeActivity.hideActionBar(ExoNormalTvPlayerActivity.this);
				} else {
					if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
						Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
					} else {
						fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
						String favChannelsFinal = "";
						for (String channels : fav.allChannels()) {
							if (channels.length() >= Constants.connectedServerName.length() &&
									Constants.connectedServerName.equals(channels.substring(0, Constants.connectedServerName.length()))) {
								favChannelsFinal += channels.substring(Constants.connectedServerName.length()) + ",";
							}
						}
						new sendFavChannelsInfoTask().execute(favChannelsFinal.substring(0, favChannelsFinal.length() - 1));
						Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
					}
					HomeActivity.hideActionBar(ExoNormalTvPlayerActivity.this);

				}
			}
		} else if (keyCode == Constants.playInfo) {
			if (isFullscreen) {
				// Shown this way, the overlay has its stop flag set with no timer posted, so it
				// stays until the key is pressed again.
				if (channelInfo.getVisibility() == View.GONE) {
					channelInfo.setVisibility(View.VISIBLE);
					dismissChannelInfoLayout = true;
				} else {
					channelInfo.setVisibility(View.GONE);
				}
			}
		}
		// Keys not returned above also go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Entry in the downloads queue. Two entries without a category are equal whatever their range.
	 * Otherwise they must share a category id, ignoring case, and the same start and end. It is
	 * only compared through equals in list scans.
	 */
	class DownloadItem {
		public Category cat;
		public int start, end;

		public DownloadItem(Category cat, int start, int end) {
			this.cat = cat;
			this.start = start;
			this.end = end;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DownloadItem) {
				DownloadItem di = (DownloadItem) obj;
				if ((di.cat == null) && (cat == null))
					return true;
				if ((di.cat != null) && (cat != null) && (di.cat.getId().equalsIgnoreCase(cat.getId()))
						&& (di.start == start) && di.end == end)
					return true;
			}
			return false;
		}

	}

	List<DownloadItem> downloads = new ArrayList<>();

	/**
	 * Appends a page request unless an equal one is still waiting in the queue, then tries to
	 * start the head. Repeated getView calls for the same missing page therefore add one entry
	 * only.
	 */
	public void downloadMovieList(Category cat, int start, int end) {
		DownloadItem item = new DownloadItem(cat, start, end);
		boolean exists = false;
		for (DownloadItem dit : downloads) {
			if (dit.equals(item)) {
				exists = true;
				Log.d("downloads", "found same download item " + start + " " + end);
				break;
			}
		}
		if (!exists) {
			downloads.add(item);
		}
		dequeueDownload();
	}

	/**
	 * Starts the head only when nothing is running. The item stays at index 0 until
	 * onMovieListDownloaded removes it, so items are appended at the end while the running one
	 * stays first.
	 */
	void dequeueDownload() {
		if (!downloads.isEmpty() && !gettingMovieList) {
			DownloadItem item = downloads.get(0);
			gettingMovieList = true;
			if (currentDownloadTask != null) {
				currentDownloadTask.Cancel();
			}
			currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
			currentDownloadTask.execute();
		}
	}

	/**
	 * Background loader for categories and channel pages. It authenticates like AsyncTuneRunnable
	 * when no token exists or on a retry pass. onPostExecute also runs after an early null return,
	 * so the queue keeps moving after an authentication failure.
	 */
	class DownloadMovieList extends AsyncTask<String, String, String> {

		Category cat;
		int start, end;
		ExoNormalTvPlayerActivity context;
		boolean canceled;

		public void Cancel() {
			canceled = true;
		}

		public DownloadMovieList(ExoNormalTvPlayerActivity context, Category cat, int start, int end) {
			this.context = context;
			this.start = start;
			this.end = end;
			this.cat = cat;
		}

		@Override
		protected String doInBackground(String... params) {
			context.gettingMovieList = true;
			int authCount = 0;
			boolean bearerDone, authDone;
			do {
				bearerDone = false;
				if ((authCount != 0) || (StalkerThread.getAuth() == null)) {
					String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(bearer);
					int profError = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
							bearer, context);
					if ((profError == 2) && StalkerThread.getActiveServer().isCredetialUsed()) {
						authDone = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
								bearer, StalkerThread.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword());
						if (authDone) {
							profError = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
									bearer, context);
							if (profError != 0)
								return null;
						} else {
							return null;
						}
					} else {
						if (profError != 0)
							return null;
					}
				}
				// Fetches pages start to end of the category, retrying while the result is empty:
				// one call plus up to four retries before channelsRetry1 passes 3. Only the "ALL"
				// category stores its result in the global channel list here.
				if (cat != null) {
					Log.d("StalkerProtocol", "doInBackground: in else");
					Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
							StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
					channelsRetry1 = 1;
					while (channels.isEmpty()) {
						channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
								StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
						if (channelsRetry1 > 3)
							break;
						channelsRetry1++;
					}
					try {
						totalCategoryItems = cat.getTotalItems();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (cat.getTitle().equalsIgnoreCase("ALL")) {
						ChannelManager.updateChannelList(channels);
					}
				} else {
					// Without a category, it loads the genres. A 403 allows up to two more passes
					// (authCount 1 and 2 pass the < 3 test).
					Log.d("StalkerProtocol", "doInBackground: in null");
					Vector<Category> genres = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth());
					if ((StalkerProtocol.getLastError() == 403) && (++authCount < 3)) {
						bearerDone = true;
					}
					if (!genres.isEmpty()) {
						ChannelManager.updateCategories(genres, ExoNormalTvPlayerActivity.this);
						// publishProgress lets onMoviesListUpdate build the category list on the
						// UI thread before the first category's channels arrive.
						publishProgress(params);

						Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
								StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0),
								start, end);
						channelsRetry = 1;
						while (channels.isEmpty()) {
							channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
									StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0),
									start, end);
							if (channelsRetry > 3)
								break;
							channelsRetry++;
						}
						ChannelManager.updateChannelList(channels);
						try {
							totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
							return null;
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				}
			} while (bearerDone && !canceled);
			return null;
		}

		@Override
		final protected void onProgressUpdate(String... progress) {
			Log.d(TAG, "onProgressUpdate: called");
			context.onMoviesListUpdate(cat);
		}

		@Override
		protected final void onPostExecute(final String token) {
			Log.d(TAG, "onPostExecute: called");
			context.onMovieListDownloaded(cat);
		}

	}

	/**
	 * Runs on the UI thread after each download. It creates the channel adapter the first time and
	 * otherwise refreshes it. Before KitKat, the adapter is re-set and the selection restored from
	 * getLastPosition. It then pops the finished item and starts the next. When destroying, it
	 * returns before touching the queue.
	 */
	public void onMovieListDownloaded(Category category) {
		if (destroying)
			return;

		Log.d(TAG, "onMovieListDownloaded: called");
		try {
			if (channelsCountTv != null) {
				channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
			}
			if (adapter == null) {
				if (category == null && ChannelManager.getCategories().size() > 0)
					category = ChannelManager.getCategories().get(0);
				if (category != null) {
					adapter = new MovieAdapter(this);
					adapter.setCategory(category);
					chanList.setAdapter(adapter);
				}
			} else {
				adapter.notifyDataSetChanged();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					int pos = adapter.getLastPosition();
					chanList.setAdapter(adapter);
					chanList.setSelection(pos);
				} else {
					chanList.invalidate();
				}
			}
			// The finished task always belongs to index 0, since dequeueDownload only starts the
			// head and new items go to the end.
			downloads.remove(0);
			gettingMovieList = false;
			dequeueDownload();
			StalkerProtocol.getLastError();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On its first call it builds the category list from ChannelManager's category names and
	 * focuses the first row. Later calls only create or refresh the channel adapter, and the
	 * refresh happens only while a download is running.
	 */
	public void onMoviesListUpdate(Category category) {
		if (catsListEmpty) {
			ChannelCustomArrayAdapter4 categoryAdapter = new ChannelCustomArrayAdapter4(this,
					ChannelManager.getCategoriesString());

			catsList.setAdapter(categoryAdapter);

			catsList.invalidate();

			catsListEmpty = false;
			catsList.requestFocus();
			catsList.setSelection(0);
		} else {
			if (category == null)
				category = ChannelManager.getCategories().get(0);
			if ((adapter == null) && (category != null)) {
				adapter = new MovieAdapter(this);
				adapter.setCategory(category);
				chanList.setAdapter(adapter);
				chanList.invalidate();
			} else if (adapter != null) {
				if (gettingMovieList) {
					adapter.notifyDataSetChanged();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						int pos = adapter.getLastPosition();
						chanList.setAdapter(adapter);
						chanList.setSelection(pos);
					} else {
						chanList.invalidate();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInFront = true;
	}

	/**
	 * Releasing here means a playStream arriving later, for example from asyncTune, builds a new
	 * player but does not prepare it while isInFront is false. onActivityResult with code 7
	 * retunes on return from the guide.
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

	/**
	 * Channel-list adapter for one category. getCount reports the category's total rather than the
	 * loaded rows, so unloaded rows appear blank and queue their page. The page is the position
	 * divided by the page size: with 14 per page, row 37 asks for pages 2 to 3.
	 */
	@SuppressWarnings("deprecation")
	class MovieAdapter extends BaseAdapter {

		Category cat;
		private LayoutInflater inflater;
		private Context context;
		int lastPosition = -1;
		/**
		 * Also updates currentCategory, which playNextChannel uses for totals and page size.
		 */
		public void setCategory(Category category) {
			cat = category;
			currentCategory = category;
		}
		public Category getCategory() {
			return cat;
		}
		public int getLastPosition() {
			return lastPosition;
		}
		public MovieAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cat.getTotalItems();
		}

		/**
		 * Returns null both for negative positions and for rows whose page is not loaded yet. In
		 * the second case it queues that page.
		 */
		@Override
		public Object getItem(int pos) {
			if (pos < 0)
				return null;
			if (cat.getId().equalsIgnoreCase("*")) {
				if ((pos >= ChannelManager.getChannelList().size()) && (pos < cat.getTotalItems())) {
					int ps = pos / cat.getMaxPageItems();
					downloadMovieList(cat, ps, ps + 1);
					return null;
				} else
					return ChannelManager.getChannelList().get(pos);
			} else {
				if ((pos >= cat.getChannels().size()) && (pos < cat.getTotalItems())) {
					int ps = pos / cat.getMaxPageItems();
					downloadMovieList(cat, ps, ps + 1);
					return null;
				} else
					return cat.getChannels().get(pos);
			}
		}

		/**
		 * Remembers the last position the list asked for, so the pre-KitKat refresh can restore the
		 * selection.
		 */
		@Override
		public long getItemId(int id) {
			lastPosition = id;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Channel ch = (Channel) getItem(lastPosition);
			}
			return id;
		}

		/**
		 * Rows are recycled. An unloaded row gets an empty name and queues its page. A loaded row
		 * shows the number when present, the timeshift icon for archived channels, the logo
		 * through Picasso and a lock icon for censored channels.
		 */
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.text_item5, parent, false);
			}
			TextView txt = view.findViewById(R.id.chan_name);
			TextView txtNum = view.findViewById(R.id.chan_number);
			ImageView img = view.findViewById(R.id.chan_logo);
			ImageView timeShiftLogo = view.findViewById(R.id.timeshift_clock);
			ImageView img1 = view.findViewById(R.id.movie_lock);
			if (cat.getId().equalsIgnoreCase("*")) {
				if ((pos >= ChannelManager.getChannelList().size()) && (pos < cat.getTotalItems())) {
					int ps = pos / cat.getMaxPageItems();
					downloadMovieList(cat, ps, ps + 1);
					txt.setText("");
				} else {
					Channel ch = ChannelManager.getChannelList().get(pos);
					txt.setText(ch.channelName());
					if (ch.channelNumber() != null && !ch.channelNumber().isEmpty()) {
						txtNum.setVisibility(View.VISIBLE);
						txtNum.setText(ch.channelNumber() + "");
					}
					if (!ch.getArchive().equals("0")) {
						timeShiftLogo.setVisibility(View.VISIBLE);
					} else {
						timeShiftLogo.setVisibility(View.GONE);
					}
					try {
						if (ch.logoUrl().isEmpty()) {
							Picasso.with(ExoNormalTvPlayerActivity.this)
									.load(R.drawable.placefinal2)
									.into(img);
						} else {
							Picasso.with(ExoNormalTvPlayerActivity.this)
									.load(ch.logoUrl())
									.placeholder(R.drawable.placefinal2)
									.into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ch.isCensored()) {
						img1.setVisibility(View.VISIBLE);
					} else {
						img1.setVisibility(View.GONE);
					}
				}
			} else {
				if ((pos >= cat.getChannels().size()) && (pos < cat.getTotalItems())) {
					int ps = pos / cat.getMaxPageItems();
					downloadMovieList(cat, ps, ps + 1);
					txt.setText("");
				} else {
					Channel ch = cat.getChannels().get(pos);
					txt.setText(ch.channelName());
					if (ch.channelNumber() != null && !ch.channelNumber().isEmpty()) {
						txtNum.setVisibility(View.VISIBLE);
						txtNum.setText(ch.channelNumber() + "");
					}
					if (!ch.getArchive().equals("0")) {
						timeShiftLogo.setVisibility(View.VISIBLE);
					} else {
						timeShiftLogo.setVisibility(View.GONE);
					}
					try {
						if (ch.logoUrl().isEmpty()) {
							Picasso.with(ExoNormalTvPlayerActivity.this)
									.load(R.drawable.placefinal2)
									.into(img);
						} else {
							Picasso.with(ExoNormalTvPlayerActivity.this)
									.load(ch.logoUrl())
									.placeholder(R.drawable.placefinal2)
									.into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ch.isCensored()) {
						img1.setVisibility(View.VISIBLE);
					} else {
						img1.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}
	}

	/**
	 * Channel last handed to the player, used by replays, zapping at the list ends and the
	 * "already playing" checks.
	 */
	Channel playingChannel;
	/**
	 * Row of the playing channel in the list shown when it was tuned. It is -1 until the first
	 * click.
	 */
	int playingChannelIndex = -1;

	public boolean isGettingMovieList() {
		return (gettingMovieList);
	}

	boolean isErrorOccured;
	/**
	 * Separate handler, so playChannel can remove a pending auto-replay.
	 */
	Handler reconnectHandler = new Handler();

	/**
	 * Posted 4 s after a player error to retune the same channel.
	 */
	Runnable replayRunnable = new Runnable() {
		@Override
		public void run() {
			playChannel(playingChannel);
		}
	};

	/**
	 * uptimeMillis of the last time the info overlay was shown or extended.
	 */
	long lastShowing = 0;

	/**
	 * Finishes a temporary-link tune on the UI thread. A non-zero last protocol error aborts
	 * without playing and drops the full-screen request. Unlike the direct path, it always fetches
	 * a fresh EPG.
	 */
	public void asyncTune(Channel ch, String stream) {
		if (StalkerProtocol.getLastError() != 0) {
			playInFullscreen = false;
			return;
		}
		playStream(stream);
		playingChannel = ch;

		if (playInFullscreen) {
			enterFullscreen();
		}
		new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch)).start();
		try {
			new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		playInFullscreen = false;
	}

	public Channel getSelectedChannel() {
		return selectedChannel;
	}


	/**
	 * Builds the player with adaptive track selection, the default load control and extension
	 * renderers preferred, drawing into surfaceView scaled to fit. A playback error shows the
	 * overlay for 2 s and schedules a retune after 4 s. The first rendered frame triggers
	 * analyzeTracks.
	 */
	private void initExoPlayer() {
		ExoTrackSelection.Factory videoTrackSelectionFactory =
				new AdaptiveTrackSelection.Factory();
		mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		LoadControl loadControl = new DefaultLoadControl();

		mExoPlayer = ExoPlayerFactory.newSimpleInstance(this,
				new DefaultRenderersFactory(ExoNormalTvPlayerActivity.this,
						DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);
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
				if (channelInfo.getVisibility() == View.GONE) {
					channelInfo.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							channelInfo.setVisibility(View.GONE);
						}
					}, 2000);
				}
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
				MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
				analyzeTracks(mappedTrackInfo);
			}
		});

	}

	/**
	 * Rebuilds the three track lists from the current mapping. Video entries are labelled by
	 * bitrate, audio and text entries by language, and CEA-608 caption tracks are skipped. Empty
	 * lists remain when there is no mapping.
	 */
	private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
		exoSubtitleTrackClasses = new ArrayList<>();
		exoAudioTrackClasses = new ArrayList<>();
		exoVideoTrackClasses = new ArrayList<>();
		if (mappedTrackInfo == null)
			return;
		for (int renderIndex = 0; renderIndex < mappedTrackInfo.getRendererCount(); renderIndex++) {
			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderIndex);
			for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
				TrackGroup group = trackGroups.get(groupIndex);
				for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
					Format format = group.getFormat(trackIndex);
					// The type comes from the renderer, so every track in that renderer's groups
					// gets the same type.
					int trackType = mExoPlayer.getRendererType(renderIndex);
					switch (trackType) {
						case C.TRACK_TYPE_VIDEO:
							videoRenderIndex = renderIndex;
							exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, renderIndex, String.valueOf(format.bitrate)));
							break;
						case C.TRACK_TYPE_AUDIO:
							audioRenderIndex = renderIndex;
							exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, renderIndex, format.language));
							break;
						case C.TRACK_TYPE_TEXT:
							if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
								subtitleRenderIndex = renderIndex;
								exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, renderIndex, format.language));
							}
							break;
					}
				}
			}
		}
		if (exoSubtitleTrackClasses.size() > 0) {
			exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));//dummy subtitle track
		}
		mTracksReady = true;
	}

	/**
	 * Creates the player on first use and stops the previous stream. The source type is picked
	 * from the last path segment, which excludes the query: ".../index.m3u8?t=1" gives
	 * "index.m3u8" and so HLS, "mpd" gives DASH, and anything else plays as a progressive stream.
	 * Requests use OkHttp with the custom user agent plus "-" and the MAC.
	 */
	public final void playStream(String stream) {
		if (mExoPlayer == null) {
			initExoPlayer();
		}
		mExoPlayer.stop();

		String muserAgent = Constants.customNewUserAgent + "-" + macId;
		DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
		DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(ExoNormalTvPlayerActivity.this, defaultBandwidthMeter,
				new OkHttpDataSourceFactory(new OkHttpClient(), muserAgent));
		@SuppressWarnings("deprecation")
		ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().
				setTsExtractorFlags(9);
		MediaSource videoSourcePlay = null;

		java.lang.String lastPathSegment = Uri.parse(stream).getLastPathSegment();

		if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
			HlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
			videoSourcePlay = new HlsMediaSource.Factory(mediaDataSourceFactory)
					.setExtractorFactory(hlsExtractorFactory)
					.createMediaSource(Uri.parse(stream));
		} else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
			videoSourcePlay = new DashMediaSource.Factory(mediaDataSourceFactory)
					.createMediaSource(Uri.parse(stream));
		} else {
			videoSourcePlay = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
					.createMediaSource(Uri.parse(stream));
		}
		// While the activity is in the background, the source is built but not prepared.
		if (isInFront) {
			mExoPlayer.prepare(videoSourcePlay);
			mExoPlayer.setPlayWhenReady(true);
		}
	}


	/**
	 * Setting the field to null makes the next playStream build a new player and makes
	 * onPlayerError skip the replay.
	 */
	public void releasePlayer() {
		if (mExoPlayer != null) {
			mExoPlayer.stop();
			mExoPlayer.release();
			mExoPlayer = null;
		}
	}

	/**
	 * These getters return the lists from the latest analyzeTracks call, which are null before the
	 * first frame.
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
	 * Tells the portal that playback stopped, called from onPause. Failures are only printed.
	 */
	public class setLogStopTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... integer) {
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
	 * Expects two Integers, the channel id and then the link id, as passed by playChannel and
	 * asyncTune.
	 */
	public class setLogPlayTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... channelId) {
			try {
				StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId[0], channelId[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Replaces curFavChannels with the server's favourites on a worker thread and mirrors them
	 * into ChannelManager. onPostExecute then shows them with a new adapter and resets the counter
	 * to "1 / count".
	 */
	public class getAllFavChannelsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			try {
				ChannelManager.favoriteChannels.clear();
				curFavChannels = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(),
						StalkerThread.getHost(), StalkerThread.getAuth());
				ChannelManager.updateFavoriteChannels(curFavChannels);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {

			customeFavoriteAdapter = new CustomeFavoriteAdapter(ExoNormalTvPlayerActivity.this,
					R.layout.text_item5, curFavChannels);
			customeFavoriteAdapter.notifyDataSetChanged();
			chanList.setAdapter(customeFavoriteAdapter);
			if (channelsCountTv != null) {
				if (curFavChannels != null) {
					totalCategoryItems = curFavChannels.size();
					channelsCountTv.setText("1" + " / " + totalCategoryItems);
				}
			}
		}
	}

	CustomeFavoriteAdapter customeFavoriteAdapter;
	/**
	 * True while the channel list shows favourites. It switches the index source in the list
	 * listeners and zapping, and turns the favourite actions into removals.
	 */
	boolean favoriteClicked = false;
	/**
	 * Asks for the parental PIN, compared with StalkerProtocol.getParentPassword. A match loads
	 * the category the same way catInfoTimer does and closes the dialog. A mismatch shows a toast
	 * and keeps the dialog open.
	 */
	public void showLockDialog(final Category cat) {
		try {
			final Dialog seriesEpDialog;
			seriesEpDialog = new Dialog(ExoNormalTvPlayerActivity.this);
			LayoutInflater li = getLayoutInflater();
			View layout = li.inflate(R.layout.lock_dialog, null);

			final EditText reqET = layout.findViewById(R.id.lock_et);
			Button okButton = layout.findViewById(R.id.lock_ok_button);
			Button cancel = layout.findViewById(R.id.lock_cancel_button);
			seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			seriesEpDialog.setContentView(layout);
			try {
				seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
						Toast.makeText(ExoNormalTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
					} else {
						if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
							if (adapter == null) {
								adapter = new MovieAdapter(ExoNormalTvPlayerActivity.this);
							}
							adapter.setCategory(cat);
							if (cat.getId().equalsIgnoreCase("*")) {
								if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {

									downloadMovieList(cat, 0, 1);

								}
							} else {
								if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
									downloadMovieList(cat, 0, 1);
								}
							}
							adapter.notifyDataSetChanged();
							chanList.setAdapter(adapter);
							if (channelsCountTv != null) {
								if (cat != null) {
									totalCategoryItems = cat.getTotalItems();
									channelsCountTv.setText("1" + " / " + totalCategoryItems);
								}
							}
							if (seriesEpDialog.isShowing()) {
								seriesEpDialog.dismiss();
							}
						} else {
							Toast.makeText(ExoNormalTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Shared across instances and created only when still null.
	 */
	static FavouriteDB fav;

	@Override
	public void onDestroy() {
		// Set first so that the self-reposting timers stop and late download results are ignored.
		destroying = true;
		if (currentDownloadTask != null) {
			currentDownloadTask.cancel(true);
		}
		currentDownloadTask = null;
		if ((currentDownloadThread != null) && (currentDownloadThread.isAlive())) {

			currentDownloadThread.stop();
		}
		currentDownloadThread = null;
		releasePlayer();
		super.onDestroy();
	}


	/**
	 * Checks every second. Once more than 2 s have passed since the last digit, it hides the
	 * number views and looks up the typed string in Channel.chAllNumberMap. A match plays in full
	 * screen, while an unknown number just clears the entry. For example, typing 1 and 2 and then
	 * waiting tunes channel "12".
	 */
	Runnable numericTimer = new Runnable() {
		@Override
		public void run() {
			if (isShowingNumber) {
				if (((SystemClock.uptimeMillis() - lastShowingNumber) > 2000)) {
					Log.d(TAG, "run: numeric called... " + getChannelNumber());
					isShowingNumber = false;
					numberView.setVisibility(View.GONE);
					numberViewSurface.setVisibility(View.GONE);
					if (chNumber.length() > 0) {
						playInFullscreen = true;
						try {
							Channel ch = Channel.chAllNumberMap.get(getChannelNumber());
							if (ch != null) {
								clearChannelNumber();
								playChannel(ch);
							} else {
								clearChannelNumber();
								playInFullscreen = false;
							}
						} catch (Exception e) {
							clearChannelNumber();
						}
					}
				}
			}
			if (!destroying)
				new Handler().postDelayed(numericTimer, 1000);
		}
	};


	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Digit keys build a number of up to four digits, and a leading zero is ignored. KEYCODE_5
		// minus KEYCODE_0 is 5, and adding '0' gives '5'. Each key restamps lastShowingNumber, so
		// numericTimer waits another 2 s.
		if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
			if (chNumber.length() < 4) {
				char ch = (char) (((char) keyCode) - KeyEvent.KEYCODE_0);
				if (ch == 0 && chNumber.length() == 0)
					return true;
				ch += '0';

				chNumber.append(ch);

				numberView.setText(chNumber.toString());
				numberView.invalidate();
				numberViewSurface.setText(chNumber.toString());
				numberViewSurface.invalidate();
			}
			if (!isShowingNumber) {
				if (numberView != null) {
					if (numberView.getVisibility() != View.VISIBLE) {
						isShowingNumber = true;
						numberView.setText(chNumber.toString());
						numberView.setVisibility(View.VISIBLE);
						numberViewSurface.setText(chNumber.toString());
						numberViewSurface.setVisibility(View.VISIBLE);
					}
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

	public boolean isShowingChannelNumber() {
		return (isShowingNumber && chNumber.length() > 0);
	}

	/**
	 * Digits typed so far, cleared once numericTimer acts on them.
	 */
	StringBuffer chNumber = new StringBuffer();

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
	 * Minimum gap in ms between accepted channel-up presses. It is replaced by the server's "hold"
	 * value when that parses.
	 */
	private int threshHoldDelay = 800;

	/**
	 * GETs Constants.threshHoldUrl and reads the "hold" field as an integer, so "600" sets 600. A
	 * parse failure or request error falls back to 800. Each attempt times out after 10000 ms with
	 * the default retries, and the response is not cached.
	 */
	private void getPlayerThreshHoldVolley() {
		RequestQueue queue = Volley.newRequestQueue(this);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.threshHoldUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String playerThreshHold = jsonObject.getString("hold");
							if (playerThreshHold != null) {
								threshHoldDelay = Integer.parseInt(playerThreshHold);
								Log.d(TAG, "onResponse: " + threshHoldDelay);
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		queue.add(stringRequest);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or the
	 * info array is missing.
	 */
	public boolean isConnectingToInternet(Context _context) {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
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
