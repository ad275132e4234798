/*
 * Shows a two-pane TV screen for browsing series: a category list on the left and a paged grid of
 * titles on the right, with a detail panel that follows the grid selection. Category changes are
 * debounced by catInfoTimer. After that the grid is bound to a MovieAdapter for the category, to
 * the favourites stored in FavSeriesDB (list position 1), or to a PIN dialog when the category is
 * censored. MovieAdapter reports the category's full item count and calls downloadMovieList for
 * each missing page. Requests wait in the downloads list and run one at a time as
 * DownloadMovieList tasks; each completion removes the head and starts the next. The
 * gettingMovieList flag marks a running task, and the static data in ChannelManager, VodCategory
 * and VodChannel is cleared at creation and filled by those tasks.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.zenvinix.devs.Adapters.CustomArrayAdapter4;
import com.zenvinix.devs.Adapters.MovieFavouriteAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavSeriesDB;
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

/**
 * Implements SeriesListener with empty onOpenSerie and onCancelSerie bodies; the screen is driven
 * by the list listeners set up in onCreate and by the download queue.
 */
public class TvSeriesDubActivity extends AppCompatActivity implements SeriesListener {

    /**
     * Day/month/year pattern without zero padding. getPublishDay uses it both to format today and
     * to parse the publish date, so a publish date must be written in the same pattern.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    final String TAG = "TvSeriesDubActivity";

    ListView catsList;
    GridView chanList;
    TextView channelsCountTv;
    /**
     * Cancelled and dropped when back closes the screen; AsyncTuneRunnable checks its canceled
     * flag and then does not post a result to the UI thread.
     */
    AsyncTuneRunnable asyncTuneThread;

    LinearLayout groupInfoLayout;

    /**
     * Category position chosen most recently in catsList; catInfoTimer reads it once the selection
     * has settled, and position 1 means favourites.
     */
    int indexIs;
    TextView chanCategory;
    /**
     * False until the first category selection event has passed; that first event only updates the
     * group label and does not load a category.
     */
    boolean execOncePlease;
    /**
     * Its visibility also marks the debounce as running: it is visible while catInfoTimer is still
     * waiting and hidden once the timer has loaded the category.
     */
    ImageView sampleImg;
    HorizontalScrollView horizontalScrollView;
    /**
     * uptimeMillis of the latest category selection; catInfoTimer waits until 500 ms have passed
     * since this value.
     */
    long lastCatShowing;
    /**
     * Set once catInfoTimer has acted; while it is false, a timer whose 500 ms have not yet passed
     * posts itself again after 100 ms.
     */
    boolean dismissCatInfoLayout;

    Thread currentDownloadThread;
    /**
     * The task currently working on the head of downloads; dequeueDownload replaces it, and back
     * and onDestroy cancel it.
     */
    DownloadMovieList currentDownloadTask;

    /**
     * Grid adapter for normal and search categories; it is created lazily in several places, so
     * each user checks it for null first.
     */
    MovieAdapter adapter;

    VodCategory lastCat;
    int lastIdx;

    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;

    /**
     * True while the task at the head of downloads runs. dequeueDownload starts nothing while it
     * is set, and onMovieListDownloaded clears it after removing that head.
     */
    boolean gettingMovieList;

    private int lastExpandedPosition = -1;

    List<String> seriesListIs = new ArrayList<>();
    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode = false;

    /**
     * Screen size from onCreate, snapped to 1920, 1280, 1080 or 720 when close to those values; it
     * is static, so the value from the latest creation is shared.
     */
    static int displayWidth;
    static int displayHeight;

    /**
     * Wraps curFavChannels while the favourites category is shown; it is created each time
     * position 1 is loaded.
     */
    MovieFavouriteAdapter customeFavoriteAdapter;
    FavSeriesDB favMoviesDB;

    /**
     * Backing list of customeFavoriteAdapter. It is cleared and refilled from favMoviesDB rather
     * than replaced, so the adapter keeps using the same Vector and notifyDataSetChanged is
     * enough.
     */
    Vector<VodChannel> curFavChannels = new Vector<>();
    /**
     * True while the grid shows favourites, so grid positions index curFavChannels instead of
     * adapter.
     */
    boolean favoriteClicked = false;
    /**
     * Set during a long press so that the item click is ignored while the favourite dialog is
     * open; the dialog buttons reset it.
     */
    boolean onLongClick;

    /**
     * One-based position of the grid selection, so the first item shows as "1 / total";
     * onMovieListDownloaded reuses it when it refreshes the counter.
     */
    int selChannelPos = 0;

    /**
     * Last item selected in the grid; the favourite key adds or removes this item.
     */
    VodChannel vodChannel = null;


    /**
     * Denominator of the "n / total" counter. It is the server-reported size of the category, or
     * the favourites count, not the number of items loaded so far.
     */
    int totalCategoryItems;
    RelativeLayout mainBackLayout;

    /**
     * Set in onDestroy. It stops the clock from re-posting and makes onMovieListDownloaded return
     * without touching views.
     */
    boolean destroying;

    /**
     * Set by the grid's back-key listener so that onKeyDown consumes that back press instead of
     * closing the screen.
     */
    boolean isFocusOnVOD;
    /**
     * Polls every 100 ms and acts only when 500 ms have passed since the last category selection.
     * For example, selections at 0 and 300 ms keep it waiting until uptime passes 800 ms. It then
     * loads only the category at indexIs, so moving through the list does not start a download for
     * each row.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    if (indexIs == 0) {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);
                        Log.d(TAG, "run: " + cat.getTotalItems() + " " + cat.getId());
                        Log.d(TAG, "run: " + cat.isSearch() + " " + ChannelManager.getMovieList().size() + " " + cat.getMaxPageItems());
                        if (adapter == null)
                            adapter = new MovieAdapter(TvSeriesDubActivity.this);
                        adapter.setCategory(cat);

                        // The catch-all "*" category reads from ChannelManager's global movie
                        // list, so its first page is fetched only while that list holds less than
                        // one page. Other categories fetch when their total is still 0 or when
                        // fewer than one page of items is loaded.
                        if (cat.getId().equalsIgnoreCase("*") && (!cat.isSearch())) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        } else if (cat.getTotalItems() == 0 || (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                            downloadMovieList(cat, 0, 1);
                        }

                        adapter.notifyDataSetChanged();
                        // Setting the adapter again after notifying rebinds the grid to the new
                        // category from its first row.
                        chanList.setAdapter(adapter);


                        if (channelsCountTv != null) {
                            if (cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                // The counter restarts at "1 / total" because the rebound grid
                                // starts at its first row.
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        }

                    }

                    // Position 1 shows the favourites saved for Constants.connectedServerName. The
                    // grid is unbound, the list is reloaded from the database, and a new
                    // MovieFavouriteAdapter is bound.
                    if (indexIs == 1) {

                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;

                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        if (favMoviesDB != null) {

                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter = new MovieFavouriteAdapter(TvSeriesDubActivity.this, R.layout.category_text_item93, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();

                            chanList.setAdapter(customeFavoriteAdapter);

                            if (channelsCountTv != null) {

                                if (curFavChannels != null) {
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            }
                        }

                    } else {

                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;

                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);

                        // censored equal to 0 means the category is open. Any other value asks for
                        // the parental PIN through showLockDialog, which repeats this loading once
                        // the PIN matches.
                        if (cat.censored == 0) {
                            if (adapter == null)
                                adapter = new MovieAdapter(TvSeriesDubActivity.this);
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*") && (!cat.isSearch())) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else if (cat.getTotalItems() == 0 || (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                                downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);


                            if (channelsCountTv != null) {
                                if (cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            }
                        } else {
                            showLockDialog(cat);
                        }

                    }


                } else {
                    // While selections keep arriving, the timer posts itself again. Once
                    // dismissCatInfoLayout is set, polling stops until a new selection starts
                    // another timer.
                    if (!dismissCatInfoLayout)
                        new Handler().postDelayed(catInfoTimer, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Refreshes the clock label every 20 s. It stops posting itself once onDestroy sets
     * destroying, so at most one pending call remains after the screen closes.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                if (vodDateTv != null) {
                    vodDateTv.setText(dateFormat.format(cal.getTime()) + " | " + timeFormat.format(cal.getTime()));
                }
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                Log.d("DebugLog", "Exception in setTime");
            }
        }
    };
    /**
     * elapsedRealtime of the last down press accepted in the grid.
     */
    private long lastClickTime;
    /**
     * Minimum gap in ms between accepted down presses in the grid. It is 800 until
     * getPlayerThreshHoldVolley replaces it with the server's "hold" value.
     */
    private int threshHoldDelay = 800;
    /**
     * Encoded query of the latest search. DownloadMovieList compares it after its request, so the
     * results of an outdated search are discarded.
     */
    String searchedMovie = null;
    String abcMovie = null;
    /**
     * One category object reused by every search. Keeping the same object means that
     * DownloadItem.equals sees repeated searches as the same category id.
     */
    VodCategory movieSearchList = new VodCategory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_dub);
        try {

            mainBackLayout = findViewById(R.id.top_relative_layout);
            // An empty "apppreftvback" value selects the bundled background; any other value is
            // loaded by Glide as a URL. Both paths show colorSettingBackground while loading and
            // when loading fails.
            SharedPreferences preferences = getSharedPreferences("apppreffile", Activity.MODE_PRIVATE);
            String imageUrl = preferences.getString("apppreftvback", "");

            if (imageUrl.isEmpty()) {
                Glide.with(TvSeriesDubActivity.this)
                        .load(R.drawable.test1)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesDubActivity.this,R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesDubActivity.this,R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeHolder) {
                            }
                        });
            } else {
                Glide.with(TvSeriesDubActivity.this).load(imageUrl).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesDubActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesDubActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeHolder) {
                    }
                });
            }

        } catch (Exception e) {
            // Reached only when setting up the background throws; a plain colour is used instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesDubActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Must follow setContentView, because init looks up the detail-panel views that the grid
        // selection listener fills.
        init();

        // Used by getPublishDay to count days between dates.
        checkUtils = new Utils();

        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = findViewById(R.id.sample_img);
        chanCategory = findViewById(R.id.channels_category);
        execOncePlease = false;
        groupInfoLayout = findViewById(R.id.group_info_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            HomeActivity.hideActionBar(TvSeriesDubActivity.this);
        }

        // Favourites are stored per server name, passed as Constants.connectedServerName on every
        // read and write below.
        favMoviesDB = new FavSeriesDB(this);

        // The static lists and caches are emptied so that the category fetch started at the end of
        // onCreate fills them from scratch.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            // Shows the clock immediately; setDateTime then refreshes it every 20 s.
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

            vodDateTv.setText(dateFormat.format(cal.getTime()) + " | " + timeFormat.format(cal.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The down-key threshold is requested only when some network reports CONNECTED;
            // otherwise the 800 ms default stays.
            if (isConnectingToInternet(TvSeriesDubActivity.this)) {
                getPlayerThreshHoldVolley();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);


        // Back moves the scroll view left to the category pane and hides the group panel. The
        // listener returns false, so the same press still reaches onKeyDown, which sees
        // isFocusOnVOD and consumes it instead of finishing.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    isFocusOnVOD = true;

                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);


                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // ignore repeated down presses that come faster than the server-provided threshold
                        if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                            // Returning true consumes the press, so the grid selection does not
                            // move and no page request is triggered by it.
                            return true;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }

                return false;
            }
        });

        // Right in the category list jumps to the grid's first item and scrolls the pane right.
        // The group panel is shown only while the grid has focus.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        // Focus returning to the categories hides the group panel, matching the back-key path
        // above.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
            }
        });



        // Explicit focus links let left and right move between the two panes even though they sit
        // in a horizontal scroll view.
        catsList.setNextFocusRightId(R.id.vod_chan_list);

        chanList.setNextFocusLeftId(R.id.cat_list);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("TvSeriesDubActivity", "metrics density: " + dm.density);
        // Reported heights near common TV sizes are snapped: 1001 to 1399 becomes 1080 and 651 to
        // 799 becomes 720. For example, a 1032-pixel height is stored as 1080.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        TvSeriesDubActivity.displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("TvSeriesDubActivity", "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            TvSeriesDubActivity.displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            TvSeriesDubActivity.displayHeight = 720;
        }
        TvSeriesDubActivity.displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d("TvSeriesDubActivity", "Width: " + displayWidth);
        // Widths from 1851 to 1999 become 1920 and from 1201 to 1349 become 1280; other values are
        // kept as reported.
        if (displayWidth > 1850 && displayWidth < 2000) {
            TvSeriesDubActivity.displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            TvSeriesDubActivity.displayWidth = 1280;
        }

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only a density of 560 dpi changes the grid to 5 columns; other densities keep the column
        // count from the layout.
        switch (dm.densityDpi) {
            case 560:
                chanList.setNumColumns(5);
                break;
        }


        // Updates the group label at once but delays loading through catInfoTimer, so moving
        // quickly through categories loads only the last one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    TextView textView = view.findViewById(R.id.label);

                    if (textView != null) {
                        if (chanCategory != null) {
                            chanCategory.setText("Group  :  " + textView.getText().toString());
                        }
                    }


                    // From the second event on, the position is stored and the debounce is started
                    // or extended. If sampleImg is already visible, the timer is running and only
                    // the timestamp moves; otherwise a new timer is posted and the image is shown.
                    if (execOncePlease) {

                        indexIs = i;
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press sets onLongClick, so clicks are ignored until a dialog button
                // resets the flag.
                if (onLongClick) {
                    return;
                }
                try {
                    if (isNetworkAvailable()) {

                        // cat is taken from adapter even for favourites; the favourites branch
                        // below uses a category found by the item's category name instead.
                        VodCategory cat = adapter.getCategory();
                        VodChannel ch = null;
                        if (favoriteClicked) {
                            ch = curFavChannels.get(i);
                        } else {
                            // Can be null for a position whose page is not loaded yet; getItem
                            // then queues that page and the click does nothing.
                            ch = (VodChannel) adapter.getItem(i);
                        }
                        if (ch != null) {

                            // A censored item goes through showVodLockDialog, which routes the
                            // item the same way after a correct PIN.
                            if (ch.isCensored()) {

                                showVodLockDialog(cat, ch);
                            } else {

                                // ChannelManager receives the item and its category before the
                                // next screen is started. For favourites, the category is looked
                                // up by name and falls back to a new "*" category titled "All".
                                ChannelManager.setVodChannel(ch);
                                if (favoriteClicked) {

                                    Log.d(TAG, "onItemClick: " + ch.channelCategory());
                                    VodCategory cat1 = VodCategory.lookupCategory(ch.channelCategory());
                                    if (cat1 != null) {
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(cat1);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                    }

                                } else {
                                    ChannelManager.setVodCat(cat);
                                }

                                // The checks run in this order: items with files go to
                                // MoviesVivaDramaDetailActivity, items with a non-empty series
                                // list go to MoviesDramaDetailActivity, and all others go to
                                // MoviesSingleActivity. An item with both files and series takes
                                // the first route.
                                if (ch.getHasFiles() > 0){
                                    Log.d(TAG, "onItemClick: drama viva");
                                    Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesVivaDramaDetailActivity.class);
                                    startActivity(vIntent);
                                }
                                else if (ch.getSeries() != null && ch.getSeries().size() > 0){
                                    Log.d(TAG, "onItemClick: drama detail");

                                    Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(vIntent);
                                }else {
                                    Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesSingleActivity.class);
                                    startActivity(vIntent);
                                }
                            }
                        }

                    } else {
                        Toast.makeText(TvSeriesDubActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in routing is shown to the user as a toast with the exception
                    // message.
                    Toast.makeText(TvSeriesDubActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TvSeriesDubActivity.this.onLongClick = true;
                VodChannel ch = null;
                if (favoriteClicked) {
                    ch = curFavChannels.get(position);
                } else {
                    ch = (VodChannel) adapter.getItem(position);
                }
                // A null item, whose page is still loading, leaves onLongClick false, so the next
                // click is handled normally.
                onLongClick = ch != null;


                if (ch != null) {

                    // Censored items cannot be saved; the flag is cleared at once because no
                    // dialog will reset it.
                    if (ch.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(TvSeriesDubActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                    } else {

                        final AlertDialog alertDialog = new AlertDialog.Builder(TvSeriesDubActivity.this, R.style.AlertDialogTheme).create();
                        // In the favourites view the dialog removes the item; elsewhere it adds
                        // it. The negative button carries the action and the positive button
                        // cancels.
                        if (favoriteClicked) {

                            alertDialog.setTitle("Remove");
                            alertDialog.setMessage("Do you want to remove " + ch.channelName() + " from Favorite?");
                            alertDialog.setCancelable(false);
                            final VodChannel curCh = ch;
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (favMoviesDB != null) {
                                            // After deleting, the list is reloaded from the
                                            // database into the same Vector and the adapter is
                                            // notified. The counter then restarts at "1 / n" with
                                            // the new count.
                                            favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                            curFavChannels.clear();
                                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                            if (channelsCountTv != null) {

                                                if (curFavChannels != null) {
                                                    totalCategoryItems = curFavChannels.size();
                                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(TvSeriesDubActivity.this);
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(TvSeriesDubActivity.this);
                                }
                            });
                            alertDialog.show();
                        } else {
                            alertDialog.setTitle("Add Movie");
                            alertDialog.setMessage("Do you want to add " + ch.channelName() + " to Favourite?");
                            alertDialog.setCancelable(false);
                            final VodChannel curCh = ch;
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (favMoviesDB != null) {

                                        // The duplicate check uses the item id and the server
                                        // name, matching how insertCatData stores the item.
                                        if (favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(curCh, Constants.connectedServerName);
                                        }
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(TvSeriesDubActivity.this);
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(TvSeriesDubActivity.this);
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }


                return false;
            }
        });

        // The detail panel and counter follow the grid selection only from API 19. On older
        // versions only getItemId touches the item.
        if (Build.VERSION.SDK_INT >= 19) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (favoriteClicked) {
                            vodChannel = curFavChannels.get(i);
                        } else {
                            // Null while the page for this position is loading; the panel then
                            // keeps the previous item, but the counter still moves.
                            vodChannel = (VodChannel) adapter.getItem(i);
                        }
                        if (vodChannel != null) {

                            try {
                                Picasso.with(TvSeriesDubActivity.this).load(vodChannel.logoUrl())
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(poster);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            movieName.setText(vodChannel.channelName());
                            age.setText("" + vodChannel.getAge());
                            genre.setText("" + vodChannel.channelCategory());
                            year.setText("" + vodChannel.getYear());

                            length.setText(vodChannel.getTime());
                            director.setText("" + vodChannel.getDirector());
                            actors.setText("" + vodChannel.getActors());
                            description.setText(vodChannel.channelDescription());

                            try {

                                Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());

                                // Null, the text "null", empty text and "N/A" all give zero stars.
                                // Other text is parsed and halved, so "7.4" gives 3.7. Text that
                                // is not a number throws, is caught, and leaves the bar unchanged.
                                if (vodChannel.getRatingImdb() == null || "null".equals(vodChannel.getRatingImdb()) || vodChannel.getRatingImdb().isEmpty()) {
                                    ratingBar.setRating(0);
                                } else {
                                    if (vodChannel.getRatingImdb().equalsIgnoreCase("N/A")) {
                                        ratingBar.setRating(0);

                                    } else {
                                        float ratingImdb = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                                        Log.d(TAG, "onCreateView: " + ratingImdb);

                                        ratingBar.setRating(ratingImdb);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Stored one-based so that position 0 shows "1 / total".
                        selChannelPos = i + 1;

                        try {
                            if (channelsCountTv != null) {
                                channelsCountTv.setText(selChannelPos + " / " +totalCategoryItems);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // A null category asks DownloadMovieList for the category list first. Its progress update
        // fills catsList and selects position 2.
        downloadMovieList(null, 0, 1);



        destroying = false;



        // Whenever the navigation-bar or full-screen flag is cleared, the bars are hidden again 2
        // s later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(TvSeriesDubActivity.this);
                                }
                            }, 2000);
                        }
                    }
                });

    }

    /**
     * Detail-panel views looked up by init and filled by the grid selection listener.
     */
    TextView movieName, genre, age, year, length, director, actors, description;
    RatingBar ratingBar;
    ImageView poster;
    TextView vodDateTv;
    Utils checkUtils;

    private void init() {

        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);


    }

    /**
     * Asks for the parental PIN before opening a censored category. On a match it binds and loads
     * the category the same way catInfoTimer does and closes the dialog; on a mismatch it stays
     * open with a toast. Cancel closes it without changing the grid.
     */
    public void showLockDialog(final VodCategory cat) {
        try {

            Dialog seriesEpDialog = new Dialog(TvSeriesDubActivity.this);
            View convertView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = convertView.findViewById(R.id.lock_et);
            Button okButton = convertView.findViewById(R.id.lock_ok_button);
            Button cancelButton = convertView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(convertView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesDubActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {

                        // The entered text must equal the parent password exactly; no trimming is
                        // done.
                        String pswd = StalkerProtocol.getParentPassword();
                        if (pswd.equals(reqET.getText().toString())) {


                            if (adapter == null)
                                adapter = new MovieAdapter(TvSeriesDubActivity.this);
                            adapter.setCategory(cat);


                            // Same first-page rule as in catInfoTimer: the "*" category checks the
                            // global movie list, other categories check their own loaded items and
                            // total.
                            if (cat.getId().equalsIgnoreCase("*") && (!cat.isSearch())) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else if (cat.getTotalItems() == 0 || (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                                downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);


                            if (channelsCountTv != null) {
                                if (cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            }

                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }

                        } else {
                            Toast.makeText(TvSeriesDubActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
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

    /**
     * Checks only the active network; isConnectingToInternet instead accepts any connected
     * network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    void showProgress() {
        if (Build.VERSION.SDK_INT >= 11) {
        }
    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= 11) {
        }
    }


    /**
     * Opened by the menu key. Empty text keeps the dialog open with a toast; otherwise the dialog
     * closes and onMainSearch runs with no letter filter.
     */
    public void showSearchDialog() {

        try {
            Dialog seriesEpDialog = new Dialog(TvSeriesDubActivity.this);
            View convertView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            final EditText searchET = (EditText) convertView.findViewById(R.id.search_et);
            Button okButton = (Button) convertView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) convertView.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesDubActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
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
        // Search is consumed with no action on this screen.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

           return  true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Menu opens the search dialog and then still falls through to the default handling.
            showSearchDialog();

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Set by the grid's key listener for this same press, so a back press in the grid only
            // returns focus to the categories.
            if (isFocusOnVOD){
                isFocusOnVOD = false;
                return true;
            }

            hideProgress();
            // Before finishing, the tune runnable and the current download are flagged as
            // cancelled; those flags stop their retry loops and the tune result. Queued downloads
            // are left in the list.
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }
            finish();

        } else if (keyCode == Constants.favButton) {


            // The favourite key acts on the last selected item. In the favourites view it removes
            // the item and reloads the list; elsewhere it adds the item unless the database
            // already holds it for this server.
            if (vodChannel != null) {

                if (favoriteClicked) {

                    try {
                        if (favMoviesDB != null) {

                            favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                            curFavChannels.clear();
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            if (channelsCountTv != null) {

                                if (curFavChannels != null) {
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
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

        // Only search and the consumed back press return early; every other path, including menu,
        // the finishing back press and the favourite key, also reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * These helpers lock movieSearchList because DownloadMovieList appends to it on its background
     * thread while the UI thread clears it for a new search.
     */
    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result adds nothing, and censored items are dropped, so search results never include
     * locked titles.
     */
    private void updateMovieSearchList(Vector<VodChannel> vector) {
        if (vector == null) {
            return;
        }
        synchronized (movieSearchList) {
            for (VodChannel ch : vector) {
                if (!ch.isCensored()) {
                    movieSearchList.addVodChannel(ch);
                }
            }
        }
    }

    /**
     * Reads under the same lock as the background appends; i must be below sizeMovieSearchList().
     */
    private VodChannel getMovieSearchList(int i) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(i);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        hideProgress();
        // Request code 100 reloads the categories if none are present; asyncTune opens the player
        // with code 0.
        if (requestCode == 100) {
            if (ChannelManager.getAllSeriesCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }

        HomeActivity.hideActionBar(TvSeriesDubActivity.this);
    }


    /**
     * Resolves a playable URL for one item off the UI thread and hands it to asyncTune on the UI
     * thread. It re-authenticates when there is no token or the previous attempt got 403. It makes
     * at most two URL requests: the first 403 sets attempts to 1, which is below 2, so it retries
     * once, and a second 403 ends the loop.
     */
    class AsyncTuneRunnable implements Runnable {
        boolean canceled;
        TvSeriesDubActivity context;
        String streamUrl;
        String cmd;
        VodChannel ch;

        public AsyncTuneRunnable(TvSeriesDubActivity context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        /**
         * Only sets the flag; the loop sees it after the current pass, and run then returns before
         * posting to the UI thread.
         */
        public void Cancel() {
            this.canceled = true;
        }

        @Override
        public void run() {
            boolean retry = false;
            streamUrl = "";
            int attempts = 0;
            do {

                // re-authenticate when there is no token yet or the last request was refused
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Status 2 with stored credentials triggers a login and a second profile
                    // check. Any other non-zero status, a failed login, or a failed second check
                    // ends the loop with streamUrl still empty.
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (status != 0) {
                            break;
                        }
                    } else if (status != 0) {
                        break;
                    }
                }

                // By default the path is built from the channel number, so 42 gives
                // "/media/42.mpg". A stream URL without an http, https, rtmp or rtsp prefix is
                // sent as it stands instead.
                String url = ("/media/" + ch.channelNumber() + ".mpg");
                String series = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    url = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, series, "");
                if (StalkerProtocol.getLastError() == 403 && ++attempts < 2) {
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry && !canceled);

            // A cancelled run reports nothing, so no player or error dialog opens after the screen
            // was left.
            if (canceled)
                return;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    ;

    /**
     * True until the first progress update binds the category list; later updates only refresh the
     * grid.
     */
    boolean catsListEmpty = true;

    /**
     * Runs one queued DownloadItem: a search, a category-list fetch, or one page range of a
     * category. Results go into the shared static lists, the category itself or movieSearchList,
     * and every path returns null. onPostExecute reports completion so the queue can advance.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        TvSeriesDubActivity context;
        /**
         * Set by Cancel; it only stops the retry loop after the current pass, unlike
         * AsyncTask.cancel used in onDestroy.
         */
        boolean canceled;

        public void Cancel() {
            this.canceled = true;
        }

        int start;
        int end;
        VodCategory cat;

        /**
         * start and end come from the callers: 0 and 1 for first pages and the category list, page
         * and page + 1 from MovieAdapter, and 0 and 0 for a search.
         */
        public DownloadMovieList(TvSeriesDubActivity context, VodCategory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... params) {
            // Set here as well as in dequeueDownload, so the flag holds for the whole run.
            gettingMovieList = true;
            boolean retry = false;
            Log.d(TAG, "doInBackground: called movies");
            int attempts = 0;
            do {

                // A failed login returns null at once; onPostExecute still runs, advances the
                // queue, and shows an error dialog if the protocol recorded an error.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (status != 0) {
                            return null;
                        }
                    } else if (status != 0) {
                        return null;
                    }
                }


                // A search makes one request with no 403 retry and passes end, which is 0 for a
                // new search from onMainSearch.
                if (cat != null && cat.isSearch() && searchedMovie != null) {
                    String query = searchedMovie;
                    Vector<VodChannel> vector = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, query);
                    // the results of a search that a newer one replaced are dropped
                    if (query.equals(searchedMovie))
                        updateMovieSearchList(vector);

                    try {
                        totalCategoryItems = cat.getTotalItems();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;

                } else if (cat != null && cat.isSearch() && abcMovie != null) {
                    // Letter-filtered pick, used only when no text query is set.
                    Vector<VodChannel> vector = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, abcMovie);
                    updateMovieSearchList(vector);
                    return null;
                }

                try {
                    if (cat == null) {
                        // Up to three passes: each 403 raises attempts, and since 1 and 2 are
                        // below 3 the loop runs again, while a third 403 stops it.
                        Vector<VodCategory> newCats = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());


                        if (StalkerProtocol.getLastError() == 403 && ++attempts < 3) {
                            retry = true;
                        } else {
                            retry = false;
                        }

                        // An empty result leaves the categories unchanged and sends no progress
                        // update, so catsList stays unbound on the first load.
                        if (!newCats.isEmpty()) {
                            ChannelManager.updateVodCategories(newCats, TvSeriesDubActivity.this);

                            // publishProgress runs onMoviesListUpdate on the UI thread, which
                            // binds catsList the first time while this thread goes on to fetch the
                            // first page.
                            publishProgress();

                            // Position 2 is the category that onMoviesListUpdate selects first, so
                            // its first page is fetched straight away.
                            VodCategory cat = ChannelManager.getAllSeriesCategories().get(2);

                            Vector<VodChannel> vector = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                            if (this.cat != null && this.cat.getTitle().equalsIgnoreCase("ALL")) {
                                ChannelManager.updateMovieList(vector);
                            }

                            try {
                                // The counter total is taken from the same position-2 category
                                // whose page was just fetched.
                                totalCategoryItems = ChannelManager.getAllSeriesCategories().get(2).getTotalItems();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Fetches the requested page range of the category. Only a category titled
                        // "ALL" in any case also copies the page into ChannelManager's global
                        // movie list.
                        Vector<VodChannel> vector = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (this.cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateMovieList(vector);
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
            } while (retry && !canceled);
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... values) {
            // Runs on the UI thread after publishProgress, with this task's category, which is
            // null for the category-list fetch.
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            // Runs on the UI thread unless the task was cancelled through AsyncTask.cancel, which
            // onDestroy uses.
            context.onMovieListDownloaded(cat);
        }
    }


    /**
     * Finishes one queue step on the UI thread. It refreshes the counter and grid, removes the
     * finished head from downloads, clears gettingMovieList, and starts the next queued request.
     * After a destroy it returns at once and leaves the queue as it is.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying) {
            return;
        }
        try {


            if (channelsCountTv != null) {

                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                // With no adapter yet, the category-list fetch reports a null category, so the
                // category at position 2 is looked up by title and bound to a new adapter.
                if (cat == null && ChannelManager.getAllSeriesCategories().size() > 2) {
                    VodCategory cat2 = ChannelManager.getAllSeriesCategories().get(2);
                    cat = VodCategory.lookupCategory(cat2.getTitle());
                }

                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);

                }

            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A finished search switches the adapter from a normal category to the search
                // category; otherwise the adapter keeps its category and only redraws.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();

                // Below API 19 the grid is rebound and the last position recorded by getItemId is
                // selected again; from API 19 on the grid is only invalidated.
                if (Build.VERSION.SDK_INT < 19) {

                    int lastPosition = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPosition);
                } else {
                    chanList.invalidate();
                }
            }

            // The head of downloads is the request that just finished, since dequeueDownload
            // starts downloads.get(0) and removes nothing itself.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();
            // A non-zero last protocol error shows one dialog at a time, and dismissing either
            // dialog closes the screen. Constants.stalkerProtocolStatus 1 selects the
            // account-expired text.
            if (StalkerProtocol.getLastError() != 0) {
                if (errorDialog != null && errorDialog.isShowing()) {
                    return;
                }
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(TvSeriesDubActivity.this).create();

                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            TvSeriesDubActivity.this.finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                    }
                } else {
                    errorDialog = new AlertDialog.Builder(TvSeriesDubActivity.this).create();

                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            TvSeriesDubActivity.this.finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call binds the category list, focuses it and selects position 2. Later calls make
     * sure the grid has an adapter, falling back to the category at position 2, and redraw it only
     * while a download is running.
     */
    public void onMoviesListUpdate(VodCategory cat) {
        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            CustomArrayAdapter4 catsAdapter = new CustomArrayAdapter4(this, ChannelManager.getAllSeriesCategories());
            catsList.setAdapter(catsAdapter);
            catsList.invalidate();

            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null) {
                VodCategory cat2 = ChannelManager.getAllSeriesCategories().get(2);
                cat = VodCategory.lookupCategory(cat2.getTitle());
            }

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else {
                if (adapter != null && gettingMovieList) {
                    // Like onMovieListDownloaded, a search result replaces a normal category in
                    // the adapter, but not the other way round.
                    if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                    adapter.notifyDataSetChanged();

                    if (Build.VERSION.SDK_INT < 19) {

                        int lastPosition = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(lastPosition);
                    } else {
                        chanList.invalidate();
                    }
                }
            }
        }
    }

    // Describes a publish date relative to today, e.g. "Today", "Last Week" or its month
    private String getPublishDay(String publishDate) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String today = dateFormat.format(cal.getTime());
        // days counts from publishDate to today through Utils. The values 0, 1, and 2 to 7 map to
        // fixed words. Any other count, including a negative one, falls through to the full month
        // name and year of publishDate. A date that does not parse with DATE_FORMAT returns the
        // word "month".
        long days = checkUtils.getDaysBetweenDates(publishDate, today);
        if (days == 0) {
            return "Today";
        }
        if (days == 1) {
            return "Yesterday";
        }
        if (days >= 2 && days <= 7) {
            return "Last Week";
        }
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
            Date date = dateFormat.parse(publishDate);
            Calendar publishCal = Calendar.getInstance();
            publishCal.setTime(date);
            return monthFormat.format(publishCal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }


    /**
     * One queued request: the category, which is null for the category list, and the start and end
     * values passed to the download task.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start;
        public int end;

        public DownloadItem(VodCategory c, int s, int e) {
            super();
            cat = c;
            start = s;
            end = e;
        }

        /**
         * Two null categories match whatever their ranges, so only one category-list request is
         * queued at a time. Otherwise the search flags must agree, the ids must match ignoring
         * case, and start and end must be equal. Any other object type never matches.
         */
        @Override
        public boolean equals(Object o) {

            if (o instanceof DownloadItem) {

                DownloadItem cmp = (DownloadItem) o;

                if (cmp.cat == null && cat == null) {
                    return true;
                }

                if (cmp.cat != null && cat != null) {

                    if (cmp.cat.isSearch() != cat.isSearch()) {
                        return false;
                    }

                    if (cmp.cat.getId().equalsIgnoreCase(cat.getId())) {
                        if (cmp.start == start && cmp.end == end) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * FIFO queue of pending requests; index 0 is the one running while gettingMovieList is true.
     */
    List<DownloadItem> downloads = new ArrayList();

    /**
     * Adds a page request unless an equal one is already queued (a new search whose equal request
     * is already running is queued again), then tries to start it. getView
     * and getItem call this for every unloaded position they see, so this deduplication is what
     * limits the network requests to about one per missing page.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem d : downloads) {
            // a running search has already read its text, so a new search (one page, start == end)
            // is queued again
            if (gettingMovieList && d == downloads.get(0) && item.cat != null && item.cat.isSearch() && start == end) {
                continue;
            }
            if (d.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        if (!found) {
            downloads.add(item);
        }

        // Runs even when the item was a duplicate; it does nothing while a task is running.
        dequeueDownload();
    }

    /**
     * Starts the head of downloads if nothing is running. An earlier task object is only flagged
     * as cancelled, which ends its retry loop after its current pass.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList) {
            return;
        }

        DownloadItem item = downloads.get(0);

        gettingMovieList = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
        currentDownloadTask.execute();
        showProgress();
    }


    /**
     * Grid adapter over one category. It reports the category's total size, so positions past the
     * loaded items show empty cells and request the missing page. The id "*" without the search
     * flag reads the global ChannelManager movie list; every other category reads its own
     * vodChannels.
     */
    class MovieAdapter extends BaseAdapter {

        /**
         * Position from the latest getItemId call; onMovieListDownloaded restores it below API 19.
         * It stays -1 until the first call.
         */
        int lastPosition = -1;

        private LayoutInflater inflater;
        private Context context;
        VodCategory cat;


        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        @Override
        public int getCount() {
            // The server-reported total, not the number loaded. A null category throws here, so
            // setCategory must be called before the adapter is set on the grid.
            int i = this.cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + i);
            return i;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }
            if (cat.getId().equalsIgnoreCase("*") && (!cat.isSearch())) {
                if (position >= ChannelManager.getMovieList().size() && position < this.cat.getTotalItems()) {
                    // Page index of the position. For example, with 14 items per page, position 30
                    // gives page 2, so pages 2 to 3 are requested. The null return tells callers
                    // that the item is still loading.
                    int start = position / this.cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                } else {
                    return ChannelManager.getMovieList().get(position);
                }
            } else {
                if (position >= this.cat.getVodChannels().size() && position < this.cat.getTotalItems()) {
                    int start = position / this.cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                } else
                    return this.cat.getVodChannels().get(position);
            }
        }

        /**
         * Records the position the grid last asked about. Below API 19 it also calls getItem, so a
         * missing page is queued from here too.
         */
        public long getItemId(int position) {
            lastPosition = position;

            if (Build.VERSION.SDK_INT < 19) {

                VodChannel vChannel = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        /**
         * Unloaded positions get an empty label and queue their page. Repeated calls for the same
         * page are merged by the duplicate check in downloadMovieList, so scrolling over one
         * missing page costs about one request.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.category_text_item93, parent, false);

            }

            ImageView logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            TextView name = (TextView) convertView.findViewById(R.id.label);
            ImageView lock = (ImageView) convertView.findViewById(R.id.movie_lock);

            if (cat.getId().equalsIgnoreCase("*") && (!cat.isSearch())) {
                if (position >= ChannelManager.getMovieList().size() && position < this.cat.getTotalItems()) {

                    int start = position / this.cat.getMaxPageItems();

                    downloadMovieList(cat, start, start + 1);

                    name.setText("");
                } else {


                    VodChannel vChannel = ChannelManager.getMovieList().get(position);
                    name.setText(vChannel.channelName());
                    try {
                        Picasso.with(TvSeriesDubActivity.this).load(vChannel.logoUrl()).fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both branches set the lock icon, because a recycled row may still show the
                    // icon from a censored item.
                    if (vChannel.isCensored()) {
                        lock.setVisibility(View.VISIBLE);
                    } else {
                        lock.setVisibility(View.GONE);
                    }

                }
            } else {
                if (position >= this.cat.getVodChannels().size() && position < this.cat.getTotalItems()) {

                    int start = position / this.cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);

                    name.setText("");
                } else {
                    VodChannel vChannel = cat.getVodChannels().get(position);
                    name.setText(vChannel.channelName());
                    try {
                        Picasso.with(TvSeriesDubActivity.this).load(vChannel.logoUrl()).fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (vChannel.isCensored()) {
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
     * Starts ExoVodPlayerActivity with the URL and display extras; code becomes the request code
     * seen later in onActivityResult.
     */
    protected void openPlayer(String streamUrl, String description, String logoUrl, String channelName, int code) {
        Intent data = new Intent(this, ExoVodPlayerActivity.class);
        data.putExtra("url", streamUrl);
        data.putExtra("description", description);
        data.putExtra("logo", logoUrl);
        data.putExtra("name", channelName);

        startActivityForResult(data, code);
    }

    /**
     * Runs on the UI thread after AsyncTuneRunnable. A non-zero last protocol error shows a
     * try-later dialog instead of playing; otherwise an empty resolved URL falls back to the
     * item's own stream URL.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {


        if (StalkerProtocol.getLastError() != 0) {

            if (Constants.stalkerProtocolStatus == 1) {

                AlertDialog alertDialog = new AlertDialog.Builder(TvSeriesDubActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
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

                AlertDialog alertDialog = new AlertDialog.Builder(TvSeriesDubActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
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

            if (streamUrl == null || streamUrl.isEmpty()) {
                streamUrl = ch.streamUrl();
            }
            Log.d("DebugLog", "go to player...");
            openPlayer(streamUrl, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);
        }
    }

    /**
     * Kept so that a later failure does not stack a second dialog while one is showing.
     */
    AlertDialog errorDialog = null;

    @Override
    public void onOpenSerie(String serie) {
    }


    /**
     * Starts a search inside the category currently bound to the grid. Spaces are encoded for the
     * query, so "star wars" becomes "star%20wars". Nothing is searched until adapter exists,
     * because its category supplies the ids copied into movieSearchList.
     */
    public void onMainSearch(String movieIs, String alphaCh) {

        if (adapter == null) {
            return;
        }
        searchedMovie = movieIs.replaceAll(" ", "%20");
        abcMovie = alphaCh;
        VodCategory cat = adapter.getCategory();
        // The list is emptied before the new request is queued so earlier results do not mix in. A
        // running search that finishes late is filtered out by the query check in
        // DownloadMovieList.
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        // The range 0 to 0 makes this request differ from any normal page request, which always
        // spans at least one page. The same search category object is reused, so a repeated
        // identical search that is still waiting in the queue is dropped as a duplicate.
        downloadMovieList(movieSearchList, 0, 0);

    }

    /**
     * destroying stops the clock runnable and makes onMovieListDownloaded return at once.
     * cancel(true) also keeps onPostExecute from running for the current task.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {

            currentDownloadTask.cancel(true);
        }

        currentDownloadTask = null;

        if (currentDownloadThread != null && currentDownloadThread.isAlive())
            currentDownloadThread.stop();
        currentDownloadThread = null;

        super.onDestroy();

    }

    @Override
    public void onCancelSerie() {

    }

    /**
     * Exposes whether a download task is running, the same flag that blocks dequeueDownload.
     */
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }


    /**
     * Fetches the down-key threshold once at start. The response must be JSON whose "hold" value
     * parses as an integer number of ms. A missing key, a bad number or any network error sets 800
     * ms. The request allows 10 s per try with Volley's default retry count and is not cached.
     */
    private void getPlayerThreshHoldVolley() {

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, Constants.vodThreshHoldUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("hold");
                    if (status != null) {

                        threshHoldDelay = Integer.parseInt(status);
                        Log.d(TAG, "onResponse: " + threshHoldDelay);
                    }
                } catch (Exception e) {
                    threshHoldDelay = 800;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                threshHoldDelay = 800;
            }
        });
        int callTimeOut = 10000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                callTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or its
     * list is unavailable.
     */
    public boolean isConnectingToInternet(Context con) {
        ConnectivityManager connectivity = (ConnectivityManager) con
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


    /**
     * PIN gate for a censored item. After an exact match it routes the item the same way as an
     * ordinary click, storing the item and its category in ChannelManager first. A wrong or empty
     * entry keeps the dialog open with a toast.
     */
    private void showVodLockDialog(VodCategory cat, VodChannel ch) {

        try {
            Dialog seriesEpDialog = new Dialog(TvSeriesDubActivity.this);
            View convertView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText reqET = convertView.findViewById(R.id.lock_et);
            Button okButton = convertView.findViewById(R.id.lock_ok_button);
            Button cancelButton = convertView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(convertView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesDubActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (!StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                        Toast.makeText(TvSeriesDubActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    } else {

                        ChannelManager.setVodChannel(ch);
                        if (favoriteClicked) {

                            Log.d(TAG, "onItemClick: " + ch.channelCategory());
                            VodCategory cat1 = VodCategory.lookupCategory(ch.channelCategory());
                            if (cat1 != null) {
                                Log.d(TAG, "onItemClick: in if");
                                ChannelManager.setVodCat(cat1);
                            } else {
                                Log.d(TAG, "onItemClick: in else");
                                ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                            }

                        } else {
                            ChannelManager.setVodCat(cat);
                        }

                        if (ch.getHasFiles() > 0) {
                            Log.d(TAG, "onItemClick: drama viva " + ch.getHasFiles());
                            Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesVivaDramaDetailActivity.class);
                            startActivity(vIntent);
                            if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                            Log.d(TAG, "onItemClick: drama detail");

                            Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesDramaDetailActivity.class);
                            startActivity(vIntent);
                        } else {
                            Intent vIntent = new Intent(TvSeriesDubActivity.this, MoviesSingleActivity.class);
                            startActivity(vIntent);
                        }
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


}
