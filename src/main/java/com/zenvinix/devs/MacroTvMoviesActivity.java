/*
 * Shows video-on-demand categories in a list and the movies of the chosen category in a paged
 * grid, with a detail pane for the highlighted movie. StalkerProtocol calls run in
 * DownloadMovieList tasks fed by a queue: downloadMovieList adds a request, dequeueDownload starts
 * one task at a time, and onMovieListDownloaded pops the finished request and starts the next.
 * MovieAdapter counts every item the server reports and asks for the missing page when the grid
 * reaches an unloaded position. Category switches wait for scrolling to settle through
 * catInfoTimer, locked content asks for the parental PIN, and favourites are kept per connected
 * server in FavMoviesDB.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomTvArrayAdapter4;
import com.zenvinix.devs.Adapters.MovieFavouriteAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavMoviesDB;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class MacroTvMoviesActivity extends AppCompatActivity implements SeriesListener {

    /**
     * Pattern with no leading zeros on day or month; getPublishDay uses it both to format today
     * and to parse the stored publish date, so both strings must follow it.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode;

    final String TAG = "MacroTvMoviesActivity";

    ListView catsList;
    GridView chanList;
    MovieAdapter adapter;
    HorizontalScrollView horizontalScrollView;
    TextView channelsCountTv;
    boolean isFocusOnVOD;
    ImageView sampleImg;
    private int lastExpandedPosition = -1;
    TextView chanCategory;
    LinearLayout groupInfoLayout;
    boolean execOncePlease;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Written in onCreate after snapping to common panel sizes; static, so every instance of this
     * class sees the last value measured.
     */
    static int displayHeight;
    static int displayWidth;
    FavMoviesDB favMoviesDB;
    boolean onLongClick;

    TextView movieName, genre, age, year, length, rating, director, actors, description;
    ImageView poster;
    RelativeLayout mainBack;
    RelativeLayout mainBackLayout;
    MovieFavouriteAdapter customeFavoriteAdapter;

    /**
     * curFavChannels backs the favourites adapter and is refilled from FavMoviesDB after each add
     * or remove. While favoriteClicked is true, grid positions index this vector instead of
     * MovieAdapter.
     */
    List<String> seriesListIs = new ArrayList<>();
    Vector<VodChannel> curFavChannels = new Vector<>();
    boolean favoriteClicked = false;
    /**
     * selChannelPos is one-based for display; totalCategoryItems is the denominator of the "x / y"
     * counter and is also written by the download task.
     */
    int selChannelPos = 0;
    int totalCategoryItems;
    /**
     * Last movie reported by the grid selection listener; the favourite key in onKeyDown acts on
     * it.
     */
    VodChannel vodChannel = null;

    //For Channel/Category edittext
    EditText searchET;
    ImageButton searchButton;
    LinearLayout searchDialog;

    Utils checkUtils;

    //////////////Channels and Category Parent Lock Variables////////////
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;

    boolean destroying;

    /**
     * currentDownloadTask is the task for the head of downloads; gettingMovieList stays true from
     * dequeueDownload until onMovieListDownloaded, and it is what keeps two downloads from running
     * at once.
     */
    Thread currentDownloadThread;
    DownloadMovieList currentDownloadTask;
    boolean gettingMovieList;

    /**
     * indexIs is the category position waiting to be applied, lastCatShowing the uptime of the
     * latest category move, and dismissCatInfoLayout stops catInfoTimer from posting itself again
     * once it has fired.
     */
    VodCategory lastCat;
    int lastIdx;
    int indexIs;
    long lastCatShowing;
    boolean dismissCatInfoLayout;
    /**
     * Debounces category scrolling: it polls every 100 ms and only acts once more than 500 ms have
     * passed since the last selection. Example: moves at 0, 200 and 400 ms keep pushing
     * lastCatShowing forward, so the grid switches on the first poll after 900 ms, loading only
     * the last category rather than all three.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastCatShowing) > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    // Position 0 loads like any other category but never goes through the censor
                    // check; position 1 is the favourites list; every other position checks the
                    // censored flag.
                    if (indexIs == 0) {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllVodCategories().get(indexIs);

                        Log.d(TAG, "run: " + cat.getTotalItems() +" "+cat.getId());
                        Log.d(TAG, "run: " +cat.isSearch()+" "+ ChannelManager.getMovieList().size()+" "+cat.getMaxPageItems());

                        if (adapter == null) {
                            adapter = new MovieAdapter(MacroTvMoviesActivity.this);
                        }
                        adapter.setCategory(cat);

                        // The "*" category that is not a search reads the shared ChannelManager
                        // movie list, so that list decides whether the first page is still needed.
                        // Example: with 14 items per page and 10 movies held, page 0 is queued.
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat,  0,  1);
                            }
                        } else {
                            // Other categories fetch page 0 when the total is still unknown (0) or
                            // less than one page is held; the request is dropped if an equal one
                            // is already queued.
                            if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat,  0,  1);
                            }
                        }

                        // The adapter is attached before the download ends; onMovieListDownloaded
                        // refreshes it and the counter when the page arrives.
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if (channelsCountTv != null && cat != null) {
                            totalCategoryItems = cat.getTotalItems();
                            channelsCountTv.setText("1" + " / " + totalCategoryItems);
                        }


                    } else if (indexIs == 1) {
                        // Favourites come only from the local database for the connected server,
                        // with no network call, and the counter shows their count.
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;
                        chanList.setAdapter(null);
                        curFavChannels.clear();

                        if (favMoviesDB != null) {
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter = new MovieFavouriteAdapter(MacroTvMoviesActivity.this, R.layout.category_tv_text_item30, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                        }
                    } else {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        final VodCategory cat = ChannelManager.getAllVodCategories().get(indexIs);
                        // A censored category leaves the grid as it was and asks for the PIN;
                        // showLockDialog performs the same loading on success.
                        if (cat.censored == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvMoviesActivity.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat,  0,  1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat,  0,  1);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }

                        } else {
                            showLockDialog(cat);
                        }
                    }
                } else {
                    // Still inside the 500 ms window, so check again in 100 ms.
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
     * True until the first category set has been published; onMoviesListUpdate uses it to build
     * the category list only once.
     */
    boolean catsListEmpty = true;
    /**
     * Kept so that a second failed download does not open another dialog while one is on screen.
     */
    AlertDialog errorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_tv_movies);

        /////For movie_series activity background
        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // An empty stored value selects the bundled drawable; any other value is passed as-is
            // to Glide as the load source.
            SharedPreferences settings = getSharedPreferences("apppreffile", MODE_PRIVATE);
            String setBack = settings.getString("apppreftvback", "");
            if (setBack.isEmpty()) {
                Glide.with(MacroTvMoviesActivity.this)
                    .load(R.drawable.test1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            } else {
                Glide.with(MacroTvMoviesActivity.this)
                    .load(setBack)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            }

        } catch (Exception e) {
            // Any exception while setting up the load leaves the plain setting colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvMoviesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // init must run before the grid selection listener fires, because that listener writes
        // into the detail views it binds.
        init();
        checkUtils = new Utils();
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = findViewById(R.id.sample_img);
        chanCategory = findViewById(R.id.channels_category);
        execOncePlease = false;
        groupInfoLayout = findViewById(R.id.group_info_layout);

        //Hiding notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
        }
        //////////////////////////////////////////////////////////////////
        favMoviesDB = new FavMoviesDB(MacroTvMoviesActivity.this);
        // Empties the shared movie and category caches and the static registries, so every opening
        // starts from nothing and the download at the end of onCreate fills them again.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        /////////////For Cat/Channel edittext///////////
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchET = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.INVISIBLE);
        // Searches with the inline field; an empty field only shows a toast, and onMainSearch does
        // nothing until a category adapter exists.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchET != null && searchET.getText().toString().isEmpty()) {
                    Toast.makeText(MacroTvMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();

                } else {
                    onMainSearch(searchET.getText().toString(), null);
                }

            }
        });

        try {
            new Handler().postDelayed(setDateTime, 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The DPAD-down delay is only requested when some network reports CONNECTED; otherwise it
        // stays at 800 ms.
        try {
            if (isConnectingToInternet(this))
                getPlayerThreshHoldVolley();
        } catch (Exception e) {
            e.printStackTrace();
        }

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        // Back on the grid sets isFocusOnVOD and scrolls to the categories; returning false leaves
        // the key unconsumed, so onKeyDown sees it with the flag set and consumes it instead of
        // finishing. DPAD-down presses closer together than threshHoldDelay are swallowed. Example
        // with 800 ms: presses at 0, 500 and 900 ms give accepted, dropped, accepted.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (elapsedRealtime - lastClickTime < threshHoldDelay) {
                        return true;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                return false;

            }
        });

        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Moving right from the categories puts focus on the first movie and shows the
                // group info at once, and the search bar 700 ms later; returning false still lets
                // normal focus movement happen.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            horizontalScrollView.setSmoothScrollingEnabled(true);
                            horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null)
                                groupInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchDialog != null)
                                    searchDialog.setVisibility(View.VISIBLE);
                            }
                        }, 700);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                return false;
            }
        });

        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Coming back to the categories hides the group info and the search bar that
                // moving right made visible.
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchDialog.setVisibility(View.INVISIBLE);

                }
            }
        });

        //////////////Right left settings for search and channel list//////////
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        // Left from the grid goes to the categories, and any up, down or left move from the search
        // field or button returns to the grid.
        chanList.setNextFocusLeftId(R.id.cat_list);
        searchET.setNextFocusLeftId(R.id.vod_chan_list);
        searchET.setNextFocusDownId(R.id.vod_chan_list);
        searchET.setNextFocusUpId(R.id.vod_chan_list);
        searchButton.setNextFocusDownId(R.id.vod_chan_list);
        searchButton.setNextFocusUpId(R.id.vod_chan_list);

        //////////////Display metrics Height and Width/////////////
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        //Height
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        //Width
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Example: a width of 1900 becomes 1920, 1300 becomes 1280, and 1600 is kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Screens reporting exactly 560 dpi get five grid columns; every other density keeps the
        // layout's column count.
        if (densityDpi == 560) {
            chanList.setNumColumns(5);
        }


        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The group label is updated on every move, even while the grid is not yet
                    // switched.
                    TextView label = view.findViewById(R.id.label);
                    if (label != null && chanCategory != null)
                        chanCategory.setText("Group  :  " + label.getText().toString());
                    // The first selection event only sets the label and arms later events; the
                    // first category is loaded by the initial download, not by catInfoTimer.
                    if (execOncePlease) {
                        indexIs = position;
                        // A visible sample image means catInfoTimer is already polling, so only
                        // the deadline moves; otherwise the timer is started and the image shown.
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
                    searchDialog.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //////////////////////Channels Click Listeners///////////////////////////
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set by the long-press handler so the click that may follow a long press does not
                // also open the movie.
                if (onLongClick) {
                    return;
                }

                try {
                    // Checks the active network before opening anything; detail screens load their
                    // own data.
                    if (isNetworkAvailable()) {
                        VodCategory cat = adapter.getCategory();

                        VodChannel vodChannel;
                        // In favourites the position indexes curFavChannels; otherwise getItem may
                        // return null for an unloaded position after queueing its page, and then
                        // nothing opens.
                        if (favoriteClicked) {
                            vodChannel = curFavChannels.get(position);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }

                        if (vodChannel != null) {
                            if (vodChannel.isCensored()) {
                                showVodLockDialog(cat, vodChannel);
                            } else {
                                ChannelManager.setVodChannel(vodChannel);
                                // A favourite may come from any category, so its category is
                                // looked up by the stored category name; when none is registered,
                                // a "*" category titled "All" with 0 items is used.
                                if (favoriteClicked)
                                {
                                    Log.d(TAG, "onItemClick: "+vodChannel.channelCategory());
                                    VodCategory category = VodCategory.lookupCategory(vodChannel.channelCategory());
                                    if (category != null){
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(category);
                                    }else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*",  "All",  "All",  0));
                                    }
                                }
                                else
                                {
                                    ChannelManager.setVodCat(cat);
                                }


                                // Routing order matters: an item with files goes to the files
                                // detail screen even if it also has series, then items with series
                                // go to the series screen, and the rest to the single-movie
                                // screen.
                                if (vodChannel.getHasFiles() > 0) {

                                    Log.d(TAG, "onItemClick: drama viva "+vodChannel.getHasFiles());
                                    Intent intent = new Intent(MacroTvMoviesActivity.this, MoviesTvVivaDetailActivity.class);
                                    startActivity(intent);
                                } else if (vodChannel.getSeries() != null && vodChannel.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent intent = new Intent(MacroTvMoviesActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MacroTvMoviesActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(MacroTvMoviesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure is reported to the user as a toast with the exception message.
                    e.printStackTrace();
                    Toast.makeText(MacroTvMoviesActivity.this, "e: " +
                            e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });


        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                VodChannel vodChannel;
                if (favoriteClicked) {
                    vodChannel = curFavChannels.get(position);
                } else {
                    vodChannel = (VodChannel) adapter.getItem(position);
                }
                // onLongClick stays true while a dialog is pending and is cleared only by its
                // buttons, or at once for a censored item, so clicks are ignored until the dialog
                // closes.
                onLongClick = vodChannel != null;
                if (vodChannel != null) {
                    if (vodChannel.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(MacroTvMoviesActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MacroTvMoviesActivity.this, R.style.AlertDialogTheme).create();

                        // The favourites view offers removal, every other view offers adding; the
                        // same dialog instance gets the matching title and buttons.
                        if (favoriteClicked) {
                            alertDialog.setTitle("Remove");
                            alertDialog.setMessage("Do you want to remove " + vodChannel.channelName() + " from Favorite?");
                            alertDialog.setCancelable(false);
                            final VodChannel curCh = vodChannel;

                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (favMoviesDB != null) {
                                            // After deleting, the list is reloaded from the
                                            // database so curFavChannels matches what is stored,
                                            // and the counter is reset to the new count.
                                            favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                            curFavChannels.clear();
                                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            if (channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
                                }
                            });

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
                                }
                            });
                            alertDialog.show();

                        } else {
                            alertDialog.setTitle("Add Movie");
                            alertDialog.setMessage("Do you want to add " + vodChannel.channelName() + " to Favourite?");
                            alertDialog.setCancelable(false);
                            final VodChannel curCh = vodChannel;

                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (favMoviesDB != null) {
                                        // Duplicates are found by channel id and connected server
                                        // name, so the same movie may be a favourite once per
                                        // server.
                                        if (favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(curCh, Constants.connectedServerName);
                                        }
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
                                }
                            });

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
                                }
                            });
                            alertDialog.show();
                        }
                    }

                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        //////////Selecting channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only on KitKat and later does moving through the grid update the detail pane,
            // vodChannel and the counter.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        if (favoriteClicked) {
                            vodChannel = curFavChannels.get(position);
                        } else {
                            // For an unloaded position getItem queues the page and returns null;
                            // the pane then keeps the previous movie while the counter still
                            // moves.
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        if (vodChannel != null) {
                            try {
                                Picasso.with(MacroTvMoviesActivity.this)
                                        .load(vodChannel.logoUrl())
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(poster);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            movieName.setText(vodChannel.channelName());
                            rating.setText("Rating: " + vodChannel.getRatingImdb());
                            age.setText("PG - " + vodChannel.getAge());
                            genre.setText("" + vodChannel.channelCategory());
                            year.setText("" + vodChannel.getYear());
                            director.setText("Director: " + vodChannel.getDirector());
                            actors.setText("Actors: " + vodChannel.getActors());
                            description.setText(vodChannel.channelDescription());

                            // A movie with no running time shows a blank length instead of " min".
                            if (!vodChannel.getTime().isEmpty()) {
                                length.setText(vodChannel.getTime() + " min");
                            } else {
                                length.setText(" ");
                            }
                        }

                        // The counter is one-based: the first grid position shows "1 / total".
                        selChannelPos = position + 1;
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
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
        // A null category asks the task for the category list first; it then fetches the first
        // page of the category at position 2.
        downloadMovieList(null,  0,  1);
        destroying = false;
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Detect when the navigation or status bar becomes visible and request to hide it once again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ){

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
                                }
                            }, 2000);
                        }
                    }
                });

    }



    private void init() {
        // Binds the detail pane views that the grid selection listener fills.
        movieName = (TextView) findViewById(R.id.movie_name_is);
        genre = (TextView) findViewById(R.id.genre);
        age = (TextView) findViewById(R.id.age);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        rating = (TextView) findViewById(R.id.rating);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        poster = (ImageView) findViewById(R.id.poster);
    }


    public void showLockDialog(final VodCategory cat) {
        // Opens the PIN dialog for a censored category. A matching PIN loads the category the same
        // way catInfoTimer does and closes the dialog; a wrong PIN shows a toast and keeps the
        // dialog open; Cancel closes it without touching the grid.
        try {
            final Dialog seriesEpDialog = new Dialog(MacroTvMoviesActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            //Get the view from lock_dialog.xml
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);

            //Get the edittext from lock_dialog.xml
            final EditText reqET = dialogLayout.findViewById(R.id.lock_et);

            //Get the ok and cancel buttons from lock_dialog.xml
            Button okButton = dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogLayout.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is rejected before the PIN comparison.
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvMoviesActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    MacroTvMoviesActivity.this.downloadMovieList(cat,  0,  1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat,  0,  1);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }

                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MacroTvMoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MacroTvMoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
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



    public boolean isNetworkAvailable() {
        // Looks only at the active network; isConnectingToInternet instead accepts any network in
        // the CONNECTED state.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    void showProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }


    public void showSearchDialog() {
        // Search dialog opened from the Menu key; its local EditText hides the inline field of the
        // same name, and the dialog is closed before the search starts.
        try {
            final Dialog seriesEpDialog = new Dialog(MacroTvMoviesActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            //Get the view from vod_search_dialog.xml
            View dialogLayout = inflater.inflate(R.layout.vod_search_dialog, null);

            //Get the edittext from vod_search_dialog.xml
            final EditText searchET = dialogLayout.findViewById(R.id.search_et);

            //Get the search and cancel buttons from vod_search_dialog.xml
            Button searchButton = dialogLayout.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogLayout.findViewById(R.id.search_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (seriesEpDialog.isShowing())
                            seriesEpDialog.dismiss();

                        onMainSearch(searchET.getText().toString(), null);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key is consumed so the system search does not start.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first Back after leaving the grid is consumed here, having already scrolled to
            // the categories; a later Back flags the running tasks to stop and finishes the
            // activity.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            }
            hideProgress();
            // Cancel only sets a flag; the tasks stop at their next check.
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }
            finish();
        }
        ///////////Favourite Button
        else if (keyCode == Constants.favButton) {
            if (vodChannel != null) {
                if (favoriteClicked) {
                    try {
                        if (favMoviesDB != null) {
                            favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                            curFavChannels.clear();
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                            Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (favMoviesDB != null) {
                        if (favMoviesDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                            favMoviesDB.insertCatData(vodChannel, Constants.connectedServerName);
                        }
                    }
                }
            }
        }
        // Menu, favourite and all other keys still reach the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One search category object is reused for every search; the download task fills it on a
     * background thread while the adapter reads it on the UI thread, so every access below locks
     * on it.
     */
    VodCategory movieSearchList = new VodCategory();

    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result is ignored and censored items never enter the search results.
     */
    private void updateMovieSearchList(Vector<VodChannel> items) {
        if (items == null)
            return;

        synchronized (movieSearchList) {
            for (VodChannel item : items) {
                if (!item.isCensored()) {
                    movieSearchList.addVodChannel(item);
                }
            }
        }
    }

    /**
     * Vector.get throws for an index outside the current size.
     */
    private VodChannel getMovieSearchList(int index) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(index);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data)
    {
        super.onActivityResult(req,  res,  data);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        hideProgress();
        // On returning with request code 100, the category list is fetched again only if it is
        // empty.
        if (req == 100) {
            if (ChannelManager.getAllVodCategories().isEmpty()) {
                downloadMovieList(null,  0,  1);
            }
        }
        HomeActivity.hideActionBar(MacroTvMoviesActivity.this);
    }


    /**
     * Queue entry: a category (null means the category list) and the page range to fetch.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start, end;

        public DownloadItem(VodCategory cat,  int start,  int end) {
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Two entries with null categories are always equal whatever their pages. Otherwise both
         * must have the same search flag, the same id ignoring case, and the same start and end.
         * Example: ("*", 1, 2) equals ("*", 1, 2) but not ("*", 2, 3). Because the search category
         * object is reused, a new search with the same id and pages matches an earlier one still
         * queued.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem arg = (DownloadItem) o;
                if (arg.cat == null && cat == null)
                    return true;
                if (arg.cat != null && cat != null) {
                    if (arg.cat.isSearch() != cat.isSearch())
                        return false;
                    if (arg.cat.getId().equalsIgnoreCase(cat.getId())) {
                        if (arg.start == start && arg.end == end) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Pending requests; while gettingMovieList is true, the head is the one being downloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Adds the request unless an equal one is queued or running, then tries to start the next
     * download; repeated requests for the same page from getView therefore cost nothing.
     */
    public void downloadMovieList(VodCategory cat,  int start,  int end) {
        DownloadItem item = new DownloadItem(cat,  start,  end);

        boolean found = false;
        for (DownloadItem dit : downloads) {
            if (dit.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (found == false) {
            downloads.add(item);
        }

        dequeueDownload();
    }

    /**
     * Starts the head request only when nothing is running. The head stays in the list until
     * onMovieListDownloaded removes it, so equal requests made meanwhile are dropped.
     */
    void dequeueDownload() {
        if (downloads.isEmpty()) {
            return;
        }

        if (gettingMovieList) {
            return;
        }

        DownloadItem item = downloads.get(0);

        gettingMovieList = true;

        // The previous task only gets its cancel flag set.
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this,  item.cat,  item.start,  item.end);

        currentDownloadTask.execute();

        showProgress();
    }

    @Override
    public void onDestroy() {
        // destroying makes onMovieListDownloaded return early, so a task finishing after this does
        // no UI work.
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        super.onDestroy();
    }


    /**
     * Runs one queued request off the UI thread; it reports the category list through
     * onProgressUpdate and completion through onPostExecute.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        MacroTvMoviesActivity context;
        int start;
        int end;
        VodCategory cat;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(MacroTvMoviesActivity context,  VodCategory cat,  int start,  int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... args) {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            // Set when the last request got a 403 and should be retried with fresh auth
            boolean movies = false;
            int retries = 0;
            for (;;) {
                // A fresh bearer is stored before use. Profile status 0 means ready; status 2 with
                // stored credentials triggers a login and a second profile check that must return
                // 0; anything else ends the task.
                if (movies || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(),  StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(),  StalkerThread.getHost(),  bearer,  context);
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean authOk = StalkerProtocol.doAuth(StalkerThread.getMac(),  StalkerThread.getHost(),  bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (authOk) {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(),  StalkerThread.getHost(),  bearer,  context) != 0) {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else if (status != 0) {
                        return null;
                    }
                }

                // Search categories make a single request and leave the loop with no 403 retry;
                // text search takes precedence over the abcMovie pick when both are set.
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    Vector<VodChannel> vch = StalkerProtocol.searchVod(StalkerThread.getMac(),  StalkerThread.getHost(),  StalkerThread.getAuth(),  cat,  end,  context.searchedMovie );
                    context.updateMovieSearchList(vch);
                    try {
                        totalCategoryItems = cat.getTotalItems();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    Vector<VodChannel> vch = StalkerProtocol.pickVod(StalkerThread.getMac(),  StalkerThread.getHost(),  StalkerThread.getAuth(),  cat,  end,  context.abcMovie );
                    context.updateMovieSearchList(vch);

                    break;
                }

                try {
                    // A null category means the category list is wanted, followed by the first
                    // page of the category at position 2.
                    if (cat == null) {

                        Vector<VodCategory> vodCategory = StalkerProtocol.getVodCategory(StalkerThread.getMac(),  StalkerThread.getHost(),  StalkerThread.getAuth());
                        int error = StalkerProtocol.getLastError();
                        // Each 403 counts as a retry. Example: a first and second 403 give retries
                        // 1 and 2 and loop again with a fresh bearer; a third gives 3 and the loop
                        // ends.
                        if (error == 403 && ++retries < 3) {
                            movies = true;
                        } else {
                            movies = false;
                        }
                        if (!vodCategory.isEmpty()) {
                            //put all Vod Category in Channel Manager
                            ChannelManager.updateVodCategories(vodCategory, context);
                            // publishProgress runs onMoviesListUpdate on the UI thread so the
                            // category list appears before the movies are fetched.
                            publishProgress(args);

                            Vector<VodChannel> vodChannels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(),  StalkerThread.getHost(),  StalkerThread.getAuth(), ChannelManager.getAllVodCategories().get(2),   start,  end);
                            if (cat != null && cat.getTitle().equalsIgnoreCase("ALL")) {
                                ChannelManager.updateMovieList(vodChannels);
                            }
                            try {
                                VodCategory category = ChannelManager.getAllVodCategories().get(2);
                                totalCategoryItems = category.getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A named category fetches the requested page range; only a category
                        // titled ALL also feeds the shared movie list.
                        Vector<VodChannel> vodChannels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(),  StalkerThread.getHost(),  StalkerThread.getAuth(), cat,   start,  end);
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateMovieList(vodChannels);
                        }
                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Leaves after one pass unless a 403 asked for a retry; cancellation is only
                // checked before retrying.
                if (movies == false) {
                    break;
                }
                if (canceled) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args) {

            // Builds or refreshes the category list on the UI thread as soon as categories are
            // stored.
            MacroTvMoviesActivity.this.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            // Runs after every pass, including the early returns after failed authentication, so
            // the queue always advances.
            context.onMovieListDownloaded(cat);
        }
    }

    public void onMovieListDownloaded(VodCategory cat) {
        // Returning here also leaves the queue unadvanced, since the activity is going away.
        if (destroying)
            return;
        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                // The first download has no category, so the category at position 2 is used,
                // resolved by title through the registry so the adapter reads the registered
                // instance.
                if (cat == null && ChannelManager.getAllVodCategories().size() > 2) {
                    cat = ChannelManager.getAllVodCategories().get(2);
                    cat = VodCategory.lookupCategory(cat.getTitle());
                }

                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(MacroTvMoviesActivity.this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }

            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");

                // When search results arrive, the adapter switches to the search category unless
                // it already shows one.
                if (cat != null && cat.isSearch()) {
                    if (!adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                }
                adapter.notifyDataSetChanged();
                // Before KitKat the adapter is set again and the selection restored from the last
                // position getItemId saw; later versions only redraw.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }

            // The finished head is removed and the flag cleared before the next request starts, so
            // a queued page begins even when this one failed.
            downloads.remove(0);
            gettingMovieList = false;

            hideProgress();

            dequeueDownload();

            // Only a nonzero last error opens a dialog, and only when none is already showing;
            // closing it finishes the activity.
            if (StalkerProtocol.getLastError() == 0) {
                return;
            }

            if (errorDialog != null && errorDialog.isShowing())
                return;

            // Status 1 is shown as an expired account, every other error as a connection problem.
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }


            // A failure to show the dialog is ignored.
            try {
                errorDialog.show();
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMoviesListUpdate(VodCategory cat) {
        // On the first publish, the category list is built, focused and set to position 2; later
        // publishes only refresh the movie grid.
        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomTvArrayAdapter4(this, ChannelManager.getAllVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // With no category given, the category at position 2 resolved through the registry by
            // title is used.
            if (cat == null) {
                cat = ChannelManager.getAllVodCategories().get(2);
                cat = VodCategory.lookupCategory(cat.getTitle());
            }

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {

                if (cat.isSearch()) {
                    if (!adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                }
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

    // Describes how long ago a "d/M/yyyy" date was, relative to today
    private String getPublishDay(String publishDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String today = dateFormat.format(calendar.getTime());
        // Days apart come from Utils. Example: 0 gives "Today", 1 "Yesterday", 2 to 7 "Last Week".
        long days = checkUtils.getDaysBetweenDates(publishDate, today);
        if (days == 0) {
            return "Today";
        } else if (days == 1) {
            return "Yesterday";
        } else if (days >= 2 && days <= 7) {
            return "Last Week";
        }
        // Any other count shows the full month name and four-digit year of the publish date; a
        // date that does not parse gives "month".
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
            Date date = dateFormat.parse(publishDate);
            Calendar publishCalendar = Calendar.getInstance();
            publishCalendar.setTime(date);
            return monthFormat.format(publishCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }


    /**
     * Grid adapter for one category; the category object is the only data it holds, and positions
     * past the loaded items start page downloads.
     */
    class MovieAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        int lastPosition = -1;

        VodCategory cat;

        public MovieAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory cat) {
            this.cat = cat;
        }

        public VodCategory getCategory() {
            return this.cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        /**
         * Returns the server total rather than the number loaded, so the grid shows blank cells
         * for unfetched pages and scrolling into them triggers downloads.
         */
        @Override
        public int getCount() {
            int count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + count);
            return count;
        }

        /**
         * Page of a missing item = position / items per page. Example: with 14 per page, position
         * 30 held nowhere queues (2, 3) and returns null until that page arrives. A position at or
         * past the total is read directly from the list.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int pageIndex = position / cat.getMaxPageItems();
                    downloadMovieList(cat,  pageIndex,  pageIndex + 1);
                    return null;
                } else {
                    return ChannelManager.getMovieList().get(position);
                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int pageIndex = position / cat.getMaxPageItems();
                    downloadMovieList(cat, pageIndex, pageIndex + 1);
                    return null;
                } else {
                    return cat.getVodChannels().get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The last id requested is kept so the pre-KitKat refresh can restore the selection
            // after the adapter is set again.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                VodChannel item = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.category_tv_text_item30, parent, false);
            }

            ImageView poster = convertView.findViewById(R.id.movie_logo);
            TextView label = convertView.findViewById(R.id.label);
            TextView rating = convertView.findViewById(R.id.movie_rating);
            ImageView lock = convertView.findViewById(R.id.movie_lock);

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch())
            {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems())
                {
                    int pageIndex = position / cat.getMaxPageItems();
                    downloadMovieList(cat,  pageIndex, pageIndex + 1);
                    label.setText("");
                }
                else
                {
                    VodChannel vodChannel = ChannelManager.getMovieList().get(position);
                    label.setText(vodChannel.channelName());
                    rating.setText(vodChannel.getRatingImdb());
                    try {
                        Picasso.with(MacroTvMoviesActivity.this)
                                .load(vodChannel.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(poster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The lock icon is shown or hidden on every bind so that recycled cells do not
                    // keep the previous item's state.
                    if (vodChannel.isCensored()) {
                        lock.setVisibility(View.VISIBLE);
                    } else {
                        lock.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems())
                {
                    int pageIndex = position / cat.getMaxPageItems();
                    downloadMovieList(cat,  pageIndex, pageIndex + 1);
                    label.setText("");
                }
                else
                {
                    VodChannel vodChannel = cat.getVodChannels().get(position);
                    label.setText(vodChannel.channelName());
                    rating.setText(vodChannel.getRatingImdb());
                    try {
                        Picasso.with(MacroTvMoviesActivity.this)
                                .load(vodChannel.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(poster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (vodChannel.isCensored()){
                        lock.setVisibility(View.VISIBLE);
                    } else {
                        lock.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Minimum milliseconds between accepted DPAD-down presses on the grid; 800 unless the server
     * provides another value.
     */
    private int  threshHoldDelay = 800;
    private long lastClickTime   = 0;
    /**
     * Fetches the "hold" value as JSON. A parse failure, a missing key or a request error all set
     * the delay back to 800 ms.
     */
    private void getPlayerThreshHoldVolley() {

        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest sr = new StringRequest(Request.Method.GET, Constants.vodThreshHoldUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String hold = jsonObject.getString("hold");

                    if (hold != null){
                        threshHoldDelay = Integer.parseInt(hold);
                        Log.d(TAG, "onResponse: "+threshHoldDelay);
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

        // 10-second timeout with Volley's default retry count and backoff; the response is not
        // cached, so each opening asks again.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Returns true if any network reports CONNECTED, not only the active one.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Spaces become %20 before the text reaches the request. Example: "the big film" becomes
     * "the%20big%20film". The search list copies the current adapter category's id, title and
     * alias. Nothing is searched until adapter exists.
     */
    public void onMainSearch(String name, String abc) {
        if (adapter == null) {
            return;
        }
        // A search from the favourites view first returns the grid to the category adapter, so the
        // results appear in it.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        // Only spaces are encoded; other characters are passed as typed.
        searchedMovie = name.replaceAll(" ", "%20");
        abcMovie = abc;
        boolean search = true;
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();
        // The search copies the current category's ids, so it is scoped to that category; a search
        // made while results are shown copies the search category onto itself.
        movieSearchList.setIds(cat.getId(),  cat.getTitle(),  cat.getAlias());
        movieSearchList.setSearch(search);
        // Searches are queued as page range (0, 0); the search branch passes the end value to the
        // request.
        downloadMovieList(movieSearchList,  0,  0);
    }
    /**
     * The download task checks searchedMovie first and abcMovie second to choose between the text
     * search and the pick request.
     */
    String searchedMovie = null;
    String abcMovie = null;

    @Override
    public void onOpenSerie(String serieName) {

    }

    @Override
    public void onCancelSerie() {

    }

    Runnable setDateTime = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            }
            catch (Exception e)
            {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    public boolean isGettingMovieList() { return gettingMovieList; }

    /**
     * Builds a temporary play URL for one item on a background thread, then hands it to asyncTune
     * on the UI thread unless cancelled.
     */
    class AsyncTuneRunnable implements Runnable
    {
        MacroTvMoviesActivity context;
        String cmd;
        VodChannel ch;
        String streamUrl;
        boolean canceled;

        public AsyncTuneRunnable(MacroTvMoviesActivity context, String cmd, VodChannel ch)
        {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() { canceled = true; }

        @Override
        public void run() {
            streamUrl = "";
            int retries = 0;
            for(;;) {
                // The bearer is refreshed on a retry or when none is held, with the same profile
                // and login rules as the download task; an authentication failure ends the loop
                // with an empty URL.
                if (retries > 0 || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean authOk = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (authOk) {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0)
                                break;
                        } else {
                            break;
                        }
                    } else if (status != 0)
                        break;
                }

                // The media path defaults to "/media/<number>.mpg"; when the item's stream URL has
                // no http, https, rtmp or rtsp prefix, that URL is sent instead.
                String url = "/media/" + ch.channelNumber() + ".mpg";
                String series = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    url = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, series, "");

                // A 403 allows one retry with a fresh bearer: the first gives retries 1 and loops,
                // the second gives 2 and stops. Any other result ends the loop.
                int lastErr = StalkerProtocol.getLastError();
                if (lastErr == 403) {
                    retries++;
                    if (retries >= 2)
                        break;
                } else {
                    break;
                }
                if (canceled)
                    break;
            }
            // A cancelled run never calls back, so nothing opens after the user has left.
            if (canceled) {
                return;
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    public void asyncTune(VodChannel ch, String streamUrl)
    {
        // Any last protocol error shows the same "Cannot Play" dialog, whatever the status.
        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
        } else {
            // When no temporary URL came back, the item's own stream URL is played.
            if (streamUrl == null || streamUrl.isEmpty()) {
                streamUrl = ch.streamUrl();
            }
            Log.d("Bala","go to player...");
            // The actors string is what the player receives as its description.
            openPlayer(streamUrl,ch.getActors(),ch.logoUrl(),ch.channelName(),0);

        }
    }


    protected void openPlayer(String streamURL, String description, String logoUrl,String channelTitle, int index) {
        // Start the VOD player activity for the stream.
        Intent playerIntent = new Intent(this, ExoVodPlayerActivity.class);
        playerIntent.putExtra("url", streamURL);
        playerIntent.putExtra("description", description);
        playerIntent.putExtra("logo", logoUrl);
        playerIntent.putExtra("name", channelTitle);

        startActivityForResult(playerIntent, index);
    }



    /////////////Channels and Category Parent Lock Code
    private void showVodLockDialog(final VodCategory cat, final VodChannel vodChannel) {
        // PIN dialog for a censored movie: a matching PIN opens it with the same category and
        // routing rules as a normal click, a wrong PIN shows a toast and keeps the dialog open.
        try {
            final Dialog seriesEpDialog = new Dialog(MacroTvMoviesActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            //Get the view from lock_dialog.xml
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);

            //Get the edittext from lock_dialog.xml
            final EditText reqET = dialogLayout.findViewById(R.id.lock_et);

            //Get the ok and cancel buttons from lock_dialog.xml
            Button okButton = dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogLayout.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {

                        // Empty input is caught above; only an exact match of the parental
                        // password passes.
                        if (!StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            Toast.makeText(MacroTvMoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent;

                        // The chosen movie and its category are stored in ChannelManager before
                        // the detail screen starts, since that is where it reads them.
                        ChannelManager.setVodChannel(vodChannel);
                        if (favoriteClicked)
                        {
                            Log.d(TAG, "onItemClick: "+vodChannel.channelCategory());
                            VodCategory category = VodCategory.lookupCategory(vodChannel.channelCategory());
                            if (category != null){
                                Log.d(TAG, "onItemClick: in if");
                                ChannelManager.setVodCat(category);
                            }else {
                                Log.d(TAG, "onItemClick: in else");
                                ChannelManager.setVodCat(new VodCategory("*",  "All",  "All",  0));
                            }
                        }
                        else
                        {
                            ChannelManager.setVodCat(cat);
                        }


                        // The files detail screen comes first, then the series screen, then the
                        // single-movie screen, matching the order in the grid click handler.
                        if (vodChannel.getHasFiles() > 0) {

                            Log.d(TAG, "onItemClick: drama viva "+vodChannel.getHasFiles());
                            intent = new Intent(MacroTvMoviesActivity.this, MoviesTvVivaDetailActivity.class);
                            startActivity(intent);
                            if (seriesEpDialog != null && seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else if (vodChannel.getSeries() != null && vodChannel.getSeries().size() > 0) {
                            Log.d(TAG, "onItemClick: drama detail");
                            intent = new Intent(MacroTvMoviesActivity.this, MoviesDramaDetailActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(MacroTvMoviesActivity.this, MoviesSingleActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(MacroTvMoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

}
