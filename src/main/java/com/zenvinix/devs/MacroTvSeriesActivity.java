/*
 * Shows a TV-style browser for series and video-on-demand items: a category list on the left, a
 * grid of items on the right, and a detail panel for the focused item. On create it clears the
 * shared ChannelManager, VodCategory and VodChannel lists and queues a download with a null
 * category. That download fetches the categories, fills the left list through onMoviesListUpdate
 * and loads the first page of the category at index 2. Selecting a category starts catInfoTimer,
 * which waits until the selection has been still for 500 ms and then binds the grid to
 * MovieAdapter, to the favourites adapter or to a PIN dialog. Every page request goes through
 * downloadMovieList, which skips duplicates and adds to the downloads queue; dequeueDownload runs
 * one DownloadMovieList task at a time, guarded by gettingMovieList, and onMovieListDownloaded
 * releases the queue. Search reuses the same queue, with movieSearchList marked as a search
 * category.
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

public class MacroTvSeriesActivity extends AppCompatActivity implements SeriesListener {
    final String TAG  = "MacroTvSeriesActivity";
    /**
     * Pattern used by getPublishDay both to format today's date and to parse the event string, so
     * event dates must be day/month/year with no padding required.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    public static boolean ifChildEpisode = false;
    public static String childEpisodeNum = "";
    TextView age;
    TextView year;
    TextView length;
    TextView rating;
    TextView director;
    TextView actors;
    TextView description;
    ImageView poster;
    /**
     * False until the category list fires its first selection. That first selection comes from
     * onMoviesListUpdate selecting index 2, which the initial download has already filled, so it
     * only updates the group label and does not start catInfoTimer.
     */
    boolean execOncePlease;


    GridView chanList;

    TextView channelsCountTv;
    Utils checkUtils;
    TextView vodDateTv;
    TextView chanCategory;
    LinearLayout groupInfoLayout;

    HorizontalScrollView horizontalScrollView;
    private int lastExpandedPosition = -1;
    List<String> seriesListIs = new ArrayList<>();
    /**
     * Favourites read from favMoviesDB for the connected server. While favoriteClicked is true,
     * grid positions index into this vector instead of MovieAdapter, and it is refilled in place
     * after each removal.
     */
    Vector<VodChannel> curFavChannels = new Vector<>();
    /**
     * True while the favourites entry (category index 1) is on the grid. It switches click,
     * long-click, selection and the favourite key between curFavChannels and MovieAdapter;
     * onMainSearch and every other category clear it, and Constants.isFavoriteCategorySelected
     * mirrors it.
     */
    boolean favoriteClicked = false;
    /**
     * One-based position of the focused grid item, shown as the left number of the "x / total"
     * counter.
     */
    int selChannelPos = 0;
    /**
     * Item most recently focused in the grid; the favourite key in onKeyDown adds or removes this
     * item, not the clicked one.
     */
    VodChannel vodChannel = null;
    /**
     * Set while a long-press dialog is open, so a click that follows the long press does not open
     * the item. Each dialog button clears it, as do the censored and null-item branches.
     */
    boolean onLongClick;
    FavSeriesDB favMoviesDB;
    MovieFavouriteAdapter customeFavoriteAdapter;
    RelativeLayout mainBackLayout;
    ImageView sampleImg;
    /**
     * Set when Back is pressed inside the grid. onKeyDown receives that same Back afterwards and
     * only clears this flag instead of finishing the activity.
     */
    boolean isFocusOnVOD;
    /**
     * uptimeMillis of the latest category selection; catInfoTimer acts only once more than 500 ms
     * have passed since this value.
     */
    long lastCatShowing;
    /**
     * Set once catInfoTimer has loaded a category, which stops its 100 ms re-posting; a new
     * selection clears it when it starts a fresh timer chain.
     */
    boolean dismissCatInfoLayout;
    /**
     * Position in ChannelManager.getAllSeriesCategories() that catInfoTimer will load; index 1 is
     * treated as the favourites entry.
     */
    int indexIs;
    VodCategory lastCat;

    /* Loads the selected category once the category list has stopped moving for a moment */
    Runnable catInfoTimer = new Runnable() {

        @Override
        public void run() {
            try {
                // Each selection moves lastCatShowing forward, so while the user keeps scrolling
                // this test fails and the timer re-posts itself every 100 ms. For example,
                // selections at 0 and 300 ms give ticks near 100, 200 … 800 that all fail, and the
                // load happens on the tick near 900 ms.
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    // Hiding sampleImg ends the debounce cycle, because onItemSelected uses its
                    // visibility to tell whether a timer chain is already pending.
                    sampleImg.setVisibility(View.GONE);
                    // A censored category at index 0 falls through to the else branch below,
                    // which asks for the PIN.
                    if (indexIs == 0 && ChannelManager.getAllSeriesCategories().get(indexIs).censored == 0) {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);
                        Log.d(TAG, "run: " + cat.getTotalItems() + " " + cat.getId());
                        Log.d(TAG, "run: " + cat.isSearch() + " " + ChannelManager.getMovieList().size() + " " + cat.getMaxPageItems());
                        // The adapter is created lazily and then reused for every category; only
                        // its category reference changes.
                        if (adapter == null) {
                            adapter = new MovieAdapter(MacroTvSeriesActivity.this);
                        }
                        adapter.setCategory(cat);

                        // For the "*" category, items live in ChannelManager.getMovieList() rather
                        // than in the category, so the loaded count is checked there. A first page
                        // (0, 1) is queued only when less than one page is cached, for example 10
                        // items with 20 per page.
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        } else if (cat.getTotalItems() == 0 ||
                                (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                            downloadMovieList(cat, 0, 1);
                        }
                        adapter.notifyDataSetChanged();

                        // Setting the adapter again makes the grid start over from the new
                        // category's first item.
                        chanList.setAdapter(adapter);
                        if (channelsCountTv != null && cat != null) {
                            // The counter restarts at 1 because the grid now shows its first item;
                            // the total can read 0 until the download reports it and
                            // onMovieListDownloaded redraws the counter.
                            totalCategoryItems = cat.getTotalItems();
                            channelsCountTv.setText("1 / " + totalCategoryItems);
                        }
                    }
                    else if (indexIs == 1) {
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        if (favMoviesDB != null) {
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter = new MovieFavouriteAdapter(MacroTvSeriesActivity.this,
                                    R.layout.category_text_item31, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        }
                    } else {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);
                        // Censored categories are not loaded here; showLockDialog loads them only
                        // after the parent PIN matches.
                        if (cat.censored == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvSeriesActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            } else if (cat.getTotalItems() == 0 ||
                                    (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        } else {
                            showLockDialog(cat);
                        }
                    }
                } else if (!dismissCatInfoLayout) {
                    // Polling continues every 100 ms until the selection settles; once
                    // dismissCatInfoLayout is set, the chain stops without posting again.
                    new Handler().postDelayed(catInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Redraws the date and time label and re-posts itself every 20 seconds until onDestroy sets
     * destroying, so at most one chain is alive per activity.
     */
    Runnable setDateTime = new Runnable() {

        @Override
        public void run() {
            try {
                Calendar date = Calendar.getInstance();
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(sdfDate.format(date.getTime()) + " | " + sdfTime.format(date.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Mirel", "Exception in setTime");
            }
        }


    };


    /**
     * Grid adapter shared by all non-favourite categories. It stays null until a category load or
     * the first download result creates it, and several paths check for that.
     */
    MovieAdapter adapter;
    ListView catsList;
    /**
     * True from the moment dequeueDownload starts a task until onMovieListDownloaded finishes it;
     * while it is set, new requests wait in downloads.
     */
    boolean gettingMovieList;
    int lastIdx;
    /**
     * True until the first progress update binds the category list; later updates refresh the grid
     * instead.
     */
    boolean catsListEmpty = true;
    /**
     * Kept so that a later failed download does not open a second error dialog while one is still
     * showing.
     */
    AlertDialog errorDialog = null;
    /**
     * Task most recently started by dequeueDownload. Back sets its cancel flag, which ends its
     * retry loop, and onDestroy cancels the AsyncTask itself.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    /**
     * Set in onDestroy; it stops the clock loop and makes onMovieListDownloaded ignore results
     * that arrive later.
     */
    boolean destroying;
    /**
     * When set, Back cancels it so that a stream URL resolved afterwards is not handed to
     * asyncTune.
     */
    AsyncTuneRunnable asyncTuneThread;

    TextView movieName;
    TextView genre;
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;
    /**
     * Inline search bar. It appears 700 ms after Right moves focus into the grid and is hidden
     * whenever the category list gains focus or changes selection.
     */
    LinearLayout searchDialog;


    /**
     * elapsedRealtime of the last accepted Down key in the grid; Down presses are limited to one
     * per threshHoldDelay milliseconds.
     */
    private long lastClickTime = 0;

    EditText searchET;
    ImageButton searchButton;
    /**
     * Right-hand number of the "x / total" counter. It is set from the active category, from the
     * favourites size, or by the download task on its worker thread.
     */
    int totalCategoryItems;

    /**
     * Builds the screen in a fixed order: background, detail views, window flags, reset of shared
     * state, search bar, clock, fetch of the key-throttle delay, list listeners, display size, and
     * finally the first download with a null category. The shared lists are cleared before that
     * download, so the categories and items start empty and are filled only by this screen's
     * requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_tv_series);

        //Background image saved in preferences, or the default one
        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);


            // The background is the image URI stored under this preference key; an empty value
            // falls back to the bundled drawable. Both Glide targets paint a plain colour while
            // loading and on failure.
            SharedPreferences sharedPref = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
            String imgUri = sharedPref.getString("apppreftvback", "");
            if (imgUri.isEmpty()) {
                Glide.with(MacroTvSeriesActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesActivity.this, R.color.colorSettingBackground));


                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {


                    }
                });


            } else {
                Glide.with(MacroTvSeriesActivity.this).load(imgUri).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesActivity.this, R.color.colorSettingBackground));


                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {


                    }
                });


            }

        } catch (Exception e) {
            // If setting up the background throws, the plain background colour is used instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }



        // Binds the detail panel views that the grid's selection listener fills later.
        init();
        checkUtils = new Utils();


        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        sampleImg = (ImageView) findViewById(R.id.sample_img);
        chanCategory = (TextView) findViewById(R.id.channels_category);
        execOncePlease = false;
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);

        // Full-screen window with the action bar hidden; the visibility listener at the end of
        // onCreate hides the system bars again after they reappear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(MacroTvSeriesActivity.this);
        }


        favMoviesDB = new FavSeriesDB(this);
        // Clearing these process-wide static lists before the first category fetch makes
        // MovieAdapter positions refer only to items loaded here.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchET = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        searchDialog = (LinearLayout) findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text starts a search, and onMainSearch does nothing until the
                // grid adapter exists.
                if (searchET != null && searchET.getText().toString().isEmpty()) {
                    Toast.makeText(MacroTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
        });


        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar date = Calendar.getInstance();
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
            // The clock is drawn once now, then setDateTime redraws it every 20 seconds.
            vodDateTv.setText(sdfDate.format(date.getTime()) + " | " + sdfTime.format(date.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {


            // The throttle delay is fetched only when some network reports CONNECTED; otherwise
            // the default of 800 ms stays.
            if (isConnectingToInternet(this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back inside the grid scrolls the pane back to the category list and sets
                // isFocusOnVOD, so onKeyDown does not finish the activity for this same press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(ListView.FOCUS_LEFT);

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Down presses within threshHoldDelay of the last accepted one are consumed
                    // without moving lastClickTime. With 800 ms, a press 500 ms after the previous
                    // is dropped, and the next press is accepted from 800 ms onward.
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastClickTime < threshHoldDelay) {
                        //Throttle
                        return true;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                // Returning false lets the grid handle every other key normally.
                return false;
            }
        });
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right from the category list jumps to the first grid item, scrolls the pane
                // right and shows the group info; the search bar follows 700 ms later.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(ListView.FOCUS_RIGHT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchDialog != null) {
                                    searchDialog.setVisibility(View.VISIBLE);
                                }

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
                // When focus returns to the categories, the group info is removed from layout and
                // the search bar only becomes invisible, so its space is kept.
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);

                    }
                    searchDialog.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Explicit focus links keep D-pad navigation between the category list, the grid and the
        // search controls; up, down and left from the search field all lead back into the grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        searchET.setNextFocusLeftId(R.id.vod_chan_list);
        searchET.setNextFocusDownId(R.id.vod_chan_list);
        searchET.setNextFocusUpId(R.id.vod_chan_list);


        searchButton.setNextFocusDownId(R.id.vod_chan_list);
        searchButton.setNextFocusUpId(R.id.vod_chan_list);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "metrics density: " + displayMetrics.density);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height is snapped to a standard value: above 1000 and below 1400 becomes 1080, above 650
        // and below 800 becomes 720. Other values are kept, and the result goes into the static
        // displayHeight.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Width is snapped the same way: above 1850 and below 2000 becomes 1920, above 1200 and
        // below 1350 becomes 1280. For example, a reported width of 1848 is kept as is.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only screens reporting 560 dpi get five grid columns; others keep the column count from
        // the layout.
        if (metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView cateTxtTv = (TextView) view.findViewById(R.id.label);
                    if (cateTxtTv != null && chanCategory != null) {
                        chanCategory.setText("Group  :  " + cateTxtTv.getText().toString());
                    }
                    // The first selection only sets execOncePlease. Later selections store the
                    // position, then either move lastCatShowing forward when a timer chain is
                    // already pending (sampleImg visible) or start a new chain 100 ms ahead and
                    // show sampleImg.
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
                    searchDialog.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click that follows a long press is ignored while that press's dialog is open.
                if (onLongClick) {
                    return;
                }
                try {
                    if (isNetworkAvailable()) {
                        // The item comes from curFavChannels in favourites mode and from the
                        // adapter otherwise. The adapter returns null for a position whose page is
                        // not loaded yet, and queues that page, so such a click does nothing.
                        VodCategory cat = adapter.getCategory();
                        VodChannel ch = null;
                        if (favoriteClicked) {

                            ch = curFavChannels.get(position);
                        } else {
                            ch = (VodChannel) adapter.getItem(position);
                        }
                        if (ch != null) {
                            if (ch.isCensored()) {
                                showVodLockDialog(cat, ch);

                            } else {
                                // The chosen item and its category are passed to the next screen
                                // through ChannelManager statics rather than Intent extras.
                                ChannelManager.setVodChannel(ch);


                                // Favourites carry no current category, so it is looked up by the
                                // item's category name, falling back to a new "*" All category
                                // with 0 items.
                                if (favoriteClicked) {
                                    Log.d(TAG, "onItemClick: " + ch.channelCategory());
                                    VodCategory category = VodCategory.lookupCategory(ch.channelCategory());
                                    if (category != null) {

                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(category);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                    }
                                } else {
                                    ChannelManager.setVodCat(cat);
                                }


                                // The detail screen is chosen by content: first a positive
                                // getHasFiles count, then a non-empty series list, otherwise the
                                // single-item screen.
                                if (ch.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva");
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesVivaDramaDetailActivity.class);
                                    startActivity(intent);

                                } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);

                                } else {
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);

                                }
                            }


                        }
                    } else {
                        Toast.makeText(MacroTvSeriesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    Toast.makeText(MacroTvSeriesActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }

        });
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set first so that the click listener stays blocked until a dialog
                // button or an early branch clears it. Censored items cannot be added; in
                // favourites mode the dialog offers removal, otherwise it offers adding.
                onLongClick = true;

                VodChannel ch = null;
                if (favoriteClicked) {

                    ch = curFavChannels.get(position);
                } else {
                    ch = (VodChannel) adapter.getItem(position);
                }
                if (ch != null) {
                    if (ch.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(MacroTvSeriesActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(MacroTvSeriesActivity.this, R.style.AlertDialogTheme).create();
                        if (favoriteClicked) {
                            alert.setTitle("Remove");
                            alert.setMessage("Do you want to remove " + ch.channelName() + " from Favorite?");
                            alert.setCancelable(false);
                            final VodChannel curCh = ch;
                            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        if (favMoviesDB != null) {

                                            // After deletion, curFavChannels is refilled in place
                                            // from the database, the favourites adapter is
                                            // notified, and the counter restarts at 1 over the new
                                            // size.
                                            favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                            curFavChannels.clear();
                                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            if (channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("1 / " + totalCategoryItems);
                                            }


                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvSeriesActivity.this);

                                }
                            });
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvSeriesActivity.this);


                                }
                            });
                            alert.show();
                        } else {
                            alert.setTitle("Add Movie");
                            alert.setMessage("Do you want to add " + ch.channelName() + " to Favourite?");
                            alert.setCancelable(false);
                            final VodChannel curCh = ch;
                            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (favMoviesDB != null) {
                                        // The id and server check keeps the same item from being
                                        // stored twice for one server.
                                        if (favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(curCh, Constants.connectedServerName);
                                        }
                                    }

                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvSeriesActivity.this);

                                }
                            });
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MacroTvSeriesActivity.this);


                                }
                            });
                            alert.show();
                        }
                    }
                } else {
                    onLongClick = false;
                }


                // Returning false leaves the long press unconsumed, so a click can still follow on
                // release; the onLongClick flag is what blocks it.
                return false;
            }
        });
        // The selection listener is installed only on API 19 and later; it fills the detail panel
        // and the counter for the focused item.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View rowView, int position, long id) {
                    try {

                        if (favoriteClicked) {

                            vodChannel = curFavChannels.get(position);
                        } else {
                            // getItem can return null for an unloaded position after queuing its
                            // page; in that case the panel keeps its old content and only the
                            // counter moves.
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        if (vodChannel != null) {
                            try {
                                Picasso.with(MacroTvSeriesActivity.this)
                                        .load(vodChannel.logoUrl()) // URL of the image
                                        .placeholder(R.drawable.placeholderblue1) // Placeholder image
                                        .into(poster);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            movieName.setText(vodChannel.channelName());
                            rating.setText("Rating: " + vodChannel.getRatingImdb());
                            age.setText("PG - " + vodChannel.getAge());
                            genre.setText("" + vodChannel.channelCategory());
                            year.setText("" + vodChannel.getYear());
                            director.setText("Director: " + vodChannel.getDirector());
                            actors.setText("Actors: " + vodChannel.getActors());
                            description.setText(vodChannel.channelDescription());
                            // An empty running time shows a blank instead of " min".
                            if (!vodChannel.getTime().isEmpty()) {
                                length.setText(vodChannel.getTime() + " min");

                            } else {
                                length.setText(" ");
                            }
                        }
                        // Positions are zero-based and the counter is one-based: position 4 shows
                        // "5 / total".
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
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

        }

        // A null category makes the task fetch the category list before any items; this is the
        // screen's first request.
        downloadMovieList(null, 0, 1);
        destroying = false;
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If either the hide-navigation or the fullscreen flag is cleared, the system bars
                // are hidden again after 2 seconds.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(MacroTvSeriesActivity.this);
                        }
                    }, 2000);

                }
            }
        });
    }

    /**
     * Binds the detail panel views (title, genre, age, year, length, rating, director, actors,
     * description, poster).
     */
    private void init() {

        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        rating = findViewById(R.id.rating);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
    }

    /**
     * Asks for the parent PIN before a censored category is loaded. On an exact match it binds the
     * category and queues its first page, with the same rules as catInfoTimer, then closes. An
     * empty or wrong entry only shows a toast and keeps the dialog open.
     */
    public void showLockDialog(VodCategory cat) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = view.findViewById(R.id.lock_et);
            Button okButton = view.findViewById(R.id.lock_ok_button);
            Button cancelButton = view.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();

                    } else {
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {

                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvSeriesActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            } else if (cat.getTotalItems() == 0 ||
                                    (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                                downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MacroTvSeriesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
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
     * True only when there is an active network and it reports connected; checked before opening
     * an item.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    void showProgress() {
        if (Build.VERSION.SDK_INT >= 19) {


        } else {

        }
    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= 19) {


        } else {

        }
    }

    /**
     * Popup search opened by the Menu key. Empty text shows a toast and keeps the popup open;
     * otherwise it closes and runs onMainSearch with a null second argument. Its local searchET
     * shadows the inline search field.
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            final EditText searchET = view.findViewById(R.id.search_et);

            Button okButton = view.findViewById(R.id.search_ok_button);
            Button cancelButton = view.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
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

    /**
     * Search is consumed. Menu opens the search popup. Back first only clears isFocusOnVOD when
     * the grid set it; otherwise it cancels pending tune and download work and finishes. The
     * favourite key toggles vodChannel in or out of storage. Every key except Search and that
     * first Back is also passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFocusOnVOD){
                isFocusOnVOD = false;
                return true;
            }
            hideProgress();
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }

            // Cancel only sets the task's flag, which ends its retry loop; the request in flight
            // still runs to completion.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }
            finish();
        } else if (keyCode == Constants.favButton) {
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
                                channelsCountTv.setText("1 / " + totalCategoryItems);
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
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The download task adds search results on its worker thread through updateMovieSearchList, so
     * these helpers lock movieSearchList around each access.
     */
    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    private void updateMovieSearchList(Vector<VodChannel> chans) {

        // A null result from the search call is ignored; otherwise the results are added to
        // movieSearchList, so the list keeps growing until clearMovieSearchList.
        if (chans == null) return;

        synchronized (movieSearchList) {
            for (VodChannel chan : chans) {
                /* Don't put censored channels into search list */
                if (!chan.isCensored()) {
                    movieSearchList.addVodChannel(chan);
                }
            }
        }

    }

    /**
     * Reads one search result under the same lock that the worker thread uses.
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









    /**
     * On return with request code 100, the categories are fetched again if the shared list is
     * empty; any return hides the system bars again.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);

        hideProgress();
        if (req == 100) {
            if (ChannelManager.getAllSeriesCategories().isEmpty()) {

                downloadMovieList(null, 0, 1);
            }
        }
        HomeActivity.hideActionBar(this);

    }


    /**
     * Background fetch for one queued request. It logs in again when there is no session, or after
     * a 403 on the category fetch, then does one of four things: a text search, a pick by
     * abcMovie, the category list plus a page of the category at index 2, or a page range of the
     * given category. Results go into shared ChannelManager and VodCategory state, and
     * onPostExecute hands control back to onMovieListDownloaded, which releases the queue.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        MacroTvSeriesActivity context;
        boolean canceled;
        /**
         * start and end are page numbers passed to the server calls; MovieAdapter queues (page,
         * page + 1), and search queues (0, 0).
         */
        int start, end;
        VodCategory cat;

        public DownloadMovieList(MacroTvSeriesActivity context, VodCategory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Sets a flag that is checked only at the end of each retry pass; the current request is
         * not interrupted.
         */
        public void Cancel() {
            canceled = true;
        }

        @Override
        protected String doInBackground(String... args) {

            // Marks the queue busy from the worker thread as well; dequeueDownload has already set
            // this flag before execute.
            context.gettingMovieList = true;

            Log.d(TAG, "doInBackground: called movies");

            // retry drives the loop and becomes 1 only after a 403 on the category fetch;
            // authErrors limits this. Three 403s in a row give authErrors 1 and 2, which both
            // retry, and then 3, which stops, so three passes in all.
            int retry = 0;
            int authErrors = 0;
            do {
                /* Log in again when there is no session yet or the last request was refused */
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Status 2 with stored credentials leads to a username and password login,
                    // followed by a second profile check. Any other non-zero status, or a failed
                    // login, ends the task with no data, and onPostExecute still runs.
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) return null;
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (status != 0) return null;
                    } else if (status != 0) return null;
                }
                // A search category with searchedMovie set runs the text search for page end and
                // returns without retrying; the total is read from the category after the call.
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    Vector<VodChannel> vodChannels = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(vodChannels);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                // Reached only when searchedMovie is null, in which case abcMovie selects pickVod
                // instead.
                if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    Vector<VodChannel> vodChannels = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(vodChannels);
                    return null;
                }
                try {
                    // With no category, the category list is fetched. A non-empty result updates
                    // ChannelManager and publishes progress, which binds the category list on the
                    // UI thread. It then loads pages start to end of the category at index 2 and
                    // takes the counter total from that category.
                    if (cat == null) {

                        Vector<VodCategory> vodCats = StalkerProtocol.getVodCategory(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth());
                        // Only this branch sets retry after a 403; fetches of item pages never
                        // retry.
                        if (StalkerProtocol.getLastError() == 403 && ++authErrors < 3) {
                            retry = 1;
                        } else {
                            retry = 0;
                        }
                        if (!vodCats.isEmpty()) {
                            ChannelManager.updateVodCategories(vodCats, MacroTvSeriesActivity.this);
                            publishProgress(args);

                            Vector<VodChannel> channels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(),
                                    StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getAllSeriesCategories().get(2), start, end);
                            if (cat != null && cat.getTitle().equalsIgnoreCase("ALL")) {
                                ChannelManager.updateMovieList(channels);
                            }
                            try {
                                totalCategoryItems = ChannelManager.getAllSeriesCategories().get(2).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Vector<VodChannel> channels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                        // Pages of a category titled ALL are also passed to
                        // ChannelManager.updateMovieList; MovieAdapter reads getMovieList() for
                        // the category with id "*".
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateMovieList(channels);
                        }
                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    // Exceptions are logged. The loop then repeats only if an earlier pass left
                    // retry at 1 and the task has not been cancelled.
                    e.printStackTrace();
                }
            } while ((retry != 0) && !canceled);

            return null;
        }

        /**
         * Runs on the UI thread once the category list has arrived, before the first item page is
         * fetched.
         */
        @Override
        protected final void onProgressUpdate(String... args) {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs after every completed task, including early returns, so the queue head is released
         * in every case that is not cancelled.
         */
        @Override
        protected final void onPostExecute(final String args) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * UI-thread end of every download. It redraws the counter, then either creates the adapter on
     * the first result (using the index 2 category when the task had none) or refreshes the
     * existing one. It then removes the queue head, clears gettingMovieList and starts the next
     * request. If StalkerProtocol reports an error and no error dialog is showing, it opens one
     * that finishes the activity when dismissed.
     */
    public void onMovieListDownloaded(final VodCategory cat) {
        // Results that arrive after onDestroy are ignored, so no views or dialogs are touched.
        if (destroying) return;
        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                VodCategory cat1 = cat;
                // When the task had no category, the category at index 2, resolved by title
                // through VodCategory.lookupCategory, is shown first.
                if (cat1 == null && ChannelManager.getAllSeriesCategories().size() > 2) {
                    cat1 = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());
                }
                if (cat1 != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat1.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat1);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A search result replaces the adapter's category only when the adapter is not
                // already on a search category.
                if (cat != null && cat.isSearch() &&
                        !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();

                // Below API 19 the adapter is reattached and the last position whose id was
                // requested is selected again; newer versions only redraw the grid.
                if (Build.VERSION.SDK_INT < 19) {
                    int pos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }
            // The head of downloads is the request this task came from, because dequeueDownload
            // starts only the head and only while no task is marked running.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();
            if (StalkerProtocol.getLastError() != 0 &&
                    (errorDialog == null || !errorDialog.isShowing())) {
                // Constants.stalkerProtocolStatus 1 selects the account-expired message; both
                // dialogs finish the activity when dismissed.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
                try {
                    errorDialog.show();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call binds the category list and selects index 2; that selection does not start
     * catInfoTimer because execOncePlease is still false. Later calls create the grid adapter,
     * defaulting to the index 2 category, or refresh it while a download is running.
     */
    public void onMoviesListUpdate(VodCategory cat) {
        if (catsListEmpty) {

            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter4(this,
                    ChannelManager.getAllSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null) {
                cat = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {
                if (cat.isSearch() &&
                        !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int pos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }



    /**
     * SeriesListener callback that takes no action on this screen.
     */
    @Override
    public void onCancelSerie() {
    }

    /**
     * Turns a day/month/year string into a label from the day difference to today returned by
     * Utils.getDaysBetweenDates. A difference of 0 gives Today, 1 gives Yesterday, and 2 to 7 give
     * Last Week. Any other value, negatives included, gives the event's month name and year, and
     * an unparsable event date gives "month".
     */
    private String getPublishDay(String eventTime) {
        String day = "";

        Calendar now = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String formattedDate = sdf.format(now.getTime());

        long  diff = checkUtils.getDaysBetweenDates(eventTime,formattedDate);

        if (diff == 0) {
            day = "Today";
        } else if (diff == 1) {
            day = "Yesterday";
        } else if (diff == 2 || diff == 3 || diff == 4 || diff == 5 || diff == 6 || diff == 7) {
            day = "Last Week";
        } else {
            String dateFormat = "MMMM yyyy";
            String date = null;
            try {
                SimpleDateFormat dt = new SimpleDateFormat( dateFormat);
                Date oldDate = sdf.parse(eventTime);
                Calendar epgActualDate = Calendar.getInstance();
                epgActualDate.setTime(oldDate);
                date = dt.format(epgActualDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                date = "month";
            }
            day = date;

        }

        return day;
    }


    /**
     * Starts the player with the URL, text, logo and name as extras; from is the request code that
     * onActivityResult later receives.
     */
    protected void openPlayer(String url, String txt, String logoUrl, String name, int from) {
        final Intent intent = new Intent(this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", txt);

        intent.putExtra("logo", logoUrl);
        intent.putExtra("name", name);
        startActivityForResult(intent, from);
    }

    /**
     * Called on the UI thread with the URL resolved by AsyncTuneRunnable. Any recorded protocol
     * error shows an error dialog and stops. Otherwise a null or empty playURL falls back to the
     * item's own streamUrl, and the item's actors text goes to the player as its description.
     */
    public void asyncTune(final VodChannel ch, String playURL) {
        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Error");
                alert.setMessage("Cannot Play at this time. please try later.");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    alert.show();
                } catch (Exception e) {
                }
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Error");
                alert.setMessage("Cannot Play at this time. please try later.");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    alert.show();
                } catch (Exception e) {
                }
            }
            return;
        }
        String url;
        if (playURL == null || playURL.isEmpty()) {

            url = ch.streamUrl();
        } else {
            url = playURL;
        }
        Log.d("Mirel", "go to player...");
        openPlayer(url, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);


    }


    /**
     * Display size snapped to standard values in onCreate; shared statically.
     */
    static int displayHeight;
    static int displayWidth;

    /**********************************************
     **                ADAPTER                   **
     **********************************************/
    class MovieAdapter extends BaseAdapter {
        /**
         * MovieAdapter reports the server's full item count, so the grid can scroll over items
         * that have not been fetched yet. getItem and getView return placeholders for such
         * positions and queue the page that holds them.
         */
        private Context context;
        private LayoutInflater inflater;
        VodCategory cat;
        /**
         * Last position passed to getItemId; below API 19, onMovieListDownloaded and
         * onMoviesListUpdate select it again after reattaching the adapter.
         */
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory cat) {
            this.cat = cat;
        }

        public VodCategory getCategory() {

            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        @Override
        public int getCount() {
            // The count is the server total, not the loaded count, so positions past the cached
            // items are valid and have to be handled by getItem and getView.
            int items = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + items);
            return items;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0) return null;
            // For the "*" category, items come from the shared movie list; otherwise they come
            // from the category. A position within the total but past the cached items queues its
            // page and returns null. For example, position 45 with 20 per page queues pages (2,
            // 3).
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNo, pageNo + 1);
                    return null;
                } else {
                    return ChannelManager.getMovieList().get(position);
                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    downloadMovieList(cat, pageNo, pageNo + 1);
                    return null;
                } else {
                    return cat.getVodChannels().get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Records the position; below API 19 it also calls getItem, which queues the page when
            // the item is missing.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19) {
                VodChannel item = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.category_text_item31, parent, false);
            }
            ImageView logo = (ImageView) view.findViewById(R.id.movie_logo);
            TextView lbl = (TextView) view.findViewById(R.id.label);
            TextView movieRating = view.findViewById(R.id.movie_rating);
            ImageView lockImg = view.findViewById(R.id.movie_lock);
            // Unloaded positions get an empty label and queue their page; loaded ones show the
            // name, the rating, the logo through Picasso with a placeholder, and a lock icon for
            // censored items.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    lbl.setText("");
                    downloadMovieList(cat, pageNo, pageNo + 1);

                } else {
                    VodChannel chan = ChannelManager.getMovieList().get(position);
                    lbl.setText(chan.channelName());
                    movieRating.setText(chan.getRatingImdb());
                    try {
                        Picasso.with(MacroTvSeriesActivity.this)
                                .load(chan.logoUrl()) // URL of the image
                                .fit()
                                .placeholder(R.drawable.placeholderblue1) // Placeholder image
                                .error(R.drawable.placeholderblue1) // Error image (if loading fails)
                                .into(logo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (chan.isCensored()) {
                        lockImg.setVisibility(ImageView.VISIBLE);
                    } else {
                        lockImg.setVisibility(ImageView.GONE);
                    }

                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    lbl.setText("");
                    downloadMovieList(cat, pageNo, pageNo + 1);
                } else {
                    VodChannel chan = cat.getVodChannels().get(position);
                    lbl.setText(chan.channelName());
                    movieRating.setText(chan.getRatingImdb());
                    try {
                        Picasso.with(MacroTvSeriesActivity.this)
                                .load(chan.logoUrl()) // URL of the image
                                .fit()
                                .placeholder(R.drawable.placeholderblue1) // Placeholder image
                                .error(R.drawable.placeholderblue1) // Error image (if loading fails)
                                .into(logo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (chan.isCensored()) {
                        lockImg.setVisibility(ImageView.VISIBLE);
                    } else {
                        lockImg.setVisibility(ImageView.GONE);
                    }
                }

            }

            return view;
        }
    }

    /**
     * Queue entry that downloadMovieList compares to skip duplicates. Two entries are equal when
     * both have no category, or when both are search or both non-search with the same category id
     * (ignoring case) and the same start and end.
     */
    class DownloadItem {
        public int start, end;
        public VodCategory cat;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) object;
                if (item.cat == null && this.cat == null) {
                    return true;
                } else {
                    if (item.cat != null && this.cat != null) {
                        if (item.cat.isSearch() != this.cat.isSearch()) return false;
                        else {
                            if (item.cat.getId().equalsIgnoreCase(this.cat.getId()) &&
                                    item.start == this.start && item.end == this.end) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Pending requests in order. Index 0 is the running one once dequeueDownload has started it,
     * and onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Adds the request unless an equal one is already queued, then tries to start the head.
     * Repeated getView calls for one missing page therefore produce one download: rows 40 to 59 at
     * 20 per page all map to (2, 3).
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem i : downloads) {
            if (i.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found) downloads.add(item);
        dequeueDownload();
    }

    /**
     * Starts the head request only when no task is marked running. gettingMovieList is set before
     * execute, so a second call before the task finishes does nothing.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem item = downloads.get(0);
            gettingMovieList = true;

            // The previous task, if any, has its flag set so its retry loop stops.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d(TAG, "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
            showProgress();
        }
    }


    @Override
    public void onDestroy() {
        // destroying is set first, so callbacks that arrive afterwards return early.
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


    @Override
    public void onOpenSerie(String serie) {
    }

    /**
     * Spaces in the text become %20 before it is stored. A search needs an existing adapter,
     * because the id, title and alias of the current category are copied into movieSearchList,
     * which is then marked as a search and queued as pages (0, 0). Leaving favourites mode first
     * puts the normal adapter back on the grid.
     */
    public void onMainSearch(String str, String abc) {
        searchedMovie = str.replaceAll(" ", "%20");
        abcMovie = abc;
        if (adapter == null) return;
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Search parameters read by DownloadMovieList; searchedMovie takes precedence when both are
     * set.
     */
    String searchedMovie = null, abcMovie = null;
    /**
     * Single reusable category that holds search results; the background task shares it under its
     * own lock.
     */
    VodCategory movieSearchList = new VodCategory();


    /**
     * GET request (method 0) for the Down-key throttle delay; the JSON field "hold" is parsed as
     * an integer number of milliseconds. A parse failure or network error resets the delay to 800.
     * The request times out after 10 seconds, retries once and bypasses the cache.
     */
    private void getPlayerThreshHoldVolley() {
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest sr = new StringRequest(0, Constants.vodThreshHoldUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseVolley) {
                try {
                    JSONObject obj = new JSONObject(responseVolley);
                    String threshHold = obj.getString("hold");
                    if (threshHold != null) {
                        threshHoldDelay = Integer.parseInt(threshHold);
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
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Milliseconds between accepted Down presses in the grid; replaced by the fetched value when
     * one parses.
     */
    private int threshHoldDelay = 800;

    /**
     * True when any network known to the system reports CONNECTED, whereas isNetworkAvailable
     * checks only the active one.
     */
    public boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * PIN check for a single censored item. After an exact match it stores the item and its
     * category in ChannelManager and opens the same detail screen a normal click would; empty and
     * wrong entries only show a toast.
     */
    private void showVodLockDialog( VodCategory cat, VodChannel ch) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = view.findViewById(R.id.lock_et);
            Button okButton = view.findViewById(R.id.lock_ok_button);
            Button cancelButton = view.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();

                    } else if (!reqET.getText().toString().equals(StalkerProtocol.getParentPassword())) {
                        Toast.makeText(MacroTvSeriesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                    } else {
                        ChannelManager.setVodChannel(ch);


                        if (favoriteClicked) {
                            Log.d(TAG, "onItemClick: " + ch.channelCategory());
                            VodCategory category = VodCategory.lookupCategory(ch.channelCategory());
                            if (category != null) {

                                Log.d(TAG, "onItemClick: in if");
                                ChannelManager.setVodCat(category);
                            } else {
                                Log.d(TAG, "onItemClick: in else");
                                ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                            }
                        } else {
                            ChannelManager.setVodCat(cat);
                        }


                                if (ch.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva "  + ch.getHasFiles());
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesVivaDramaDetailActivity.class);
                                    startActivity(intent);
                                    if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                                        seriesEpDialog.dismiss();
                                    }

                                } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);

                                } else {
                                    final Intent intent = new Intent(MacroTvSeriesActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);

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
     * Resolves a temporary stream URL off the UI thread, then calls asyncTune on the UI thread
     * unless Cancel was called.
     */
    class AsyncTuneRunnable implements Runnable {
        MacroTvSeriesActivity context;
        String streamUrl;
        String cmd;
        boolean canceled;
        VodChannel ch;

        public AsyncTuneRunnable(MacroTvSeriesActivity context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }


        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            int retry = 0;
            int authErrors = 0;


            do {
                /* Log in again when there is no session yet or the last request was refused */
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (status == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) break;
                        status = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (status != 0) break;
                    } else if (status != 0) break;
                }
                // The command defaults to a /media/<number>.mpg path; a streamUrl without an http,
                // https, rtmp or rtsp scheme is used as the command instead.
                String cmd = "/media/" + ch.channelNumber() + ".mpg";
                String series = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    cmd = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(),
                        cmd, series, "");

                // A 403 triggers one fresh login and a second attempt: authErrors becomes 1 (below
                // 2) on the first 403 and 2 on the second, which ends the loop.
                if (StalkerProtocol.getLastError() == 403 && ++authErrors < 2) {
                    retry = 1;
                } else {
                    retry = 0;
                }
            }
            while (retry != 0 && !canceled);

            // A cancelled run delivers nothing. A failed login breaks out with an empty streamUrl,
            // which asyncTune replaces with the item's streamUrl unless a protocol error is
            // recorded.
            if (canceled) return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

}
