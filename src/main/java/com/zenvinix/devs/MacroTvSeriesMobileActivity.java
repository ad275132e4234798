/*
 * Shows series categories in a list beside a grid of titles, with both loaded page by page from a
 * Stalker-protocol portal through a single download queue. downloadMovieList queues a DownloadItem
 * unless an equal one is already waiting, and dequeueDownload runs one DownloadMovieList task at a
 * time, guarded by gettingMovieList. onMovieListDownloaded then pops the head item, clears the
 * flag and starts the next one. MovieAdapter reports each category's server-side total, and when a
 * position beyond the loaded items is asked for, it queues the page holding it, so scrolling
 * drives paging. Searches go through the same queue with a search-flagged copy of the current
 * category. Picking a title stores it and its category in ChannelManager and opens one of three
 * detail screens; censored categories and titles ask for the parental PIN first.
 */
package com.zenvinix.devs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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
import com.zenvinix.devs.Adapters.MovieFavouriteAdapter;
import com.zenvinix.devs.Adapters.MovieSeriesCatAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavSeriesDB;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Utils.Utils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Both SeriesListener callbacks are empty here; the SearchView query listener feeds onMainSearch,
 * so each keystroke starts a search.
 */
public class MacroTvSeriesMobileActivity extends AppCompatActivity  implements SeriesListener,
        SearchView.OnQueryTextListener {
    final String TAG = "MacroTvSeriesMobileAct";
    LinearLayout groupInfoLayout;
    /**
     * Static and written in onCreate, after snapping near-standard sizes to 1920 or 1280 wide and
     * 1080 or 720 high.
     */
    static int displayWidth, displayHeight;
    HorizontalScrollView horizontalScrollView;
    /**
     * Favourites loaded from FavSeriesDB for Constants.connectedServerName; while favoriteClicked
     * is true, grid positions index into this vector instead of the adapter.
     */
    Vector<VodChannel> curFavChannels = new Vector<VodChannel>();
    MovieFavouriteAdapter customeFavoriteAdapter;
    /**
     * Decides whether grid clicks, long clicks and selections read from curFavChannels or from
     * MovieAdapter, and mirrors Constants.isFavoriteCategorySelected.
     */
    boolean favoriteClicked = false;
    TextView chanCategory;
    /**
     * Set while a long-click dialog is pending so that the item click which can follow a long
     * press is ignored; every dialog button and the null-channel path reset it.
     */
    boolean onLongClick;
    RelativeLayout mainBackLayout;
    TextView movieName,
            genre,
            age,
            year,
            length,
            rating,
            director,
            actors,
            description;
    ImageView poster;
    Utils checkUtils;
    ListView catsList;
    GridView chanList;
    MovieAdapter adapter;
    TextView channelsCountTv;
    /**
     * Denominator of the "position / total" counter. It is set from the category's total, the
     * favourites count, or from inside doInBackground.
     */
    int totalCategoryItems;
    int lastIdx;
    /**
     * One-based index of the selected grid item, so position 0 shows as "1 / total".
     */
    int selChannelPos = 0;
    TextView vodDateTv;
    VodChannel vodChannel = null;

    FavSeriesDB favMoviesDB;
    VodCategory lastCat;
    public static boolean ifChildEpisode;
    public static String childEpisodeNum = "";
    /**
     * True from dequeueDownload until onMovieListDownloaded, which keeps the queue to a single
     * running download; downloadMovieList also reads it when deciding whether to skip the head
     * item.
     */
    boolean gettingMovieList;
    /**
     * The task started by dequeueDownload; BACK sets its cancel flag and onDestroy cancels it
     * through AsyncTask.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    boolean destroying;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Refreshes the date and time label and reposts itself every 20 seconds; onCreate starts the
     * loop after setting the first value.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


                if (vodDateTv != null) {
                    vodDateTv.setText(dateFormat.format(c.getTime()) + " | " + timeFormat.format(c.getTime()));
                }
                // Once onDestroy sets destroying, the next run does not repost, which ends the
                // loop.
                if(!destroying){
                    new Handler().postDelayed(setDateTime, 20000);
                }
            }catch (Exception e){Log.d("Bala","Exception in setTime");}

        }
    };
    private SearchView searchView;
    String searchedMovie = null;
    String abcMovie = null;
    /**
     * A single category object reused by every search. Its ids are copied from the current
     * category and its search flag is set, and the background task adds results to it under a lock
     * on this object.
     */
    VodCategory movieSearchList = new VodCategory();
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * FIFO of page requests. While a download runs, the head item is the one in flight, and it
     * stays in the list until onMovieListDownloaded removes index 0.
     */
    List<DownloadItem> downloads = new ArrayList<>();
    /**
     * Cleared the first time onMoviesListUpdate fills the category list; later updates only
     * refresh the grid.
     */
    boolean catsListEmpty = true;
    /**
     * Kept so that a later failed download returns early while an error dialog is still showing,
     * instead of stacking a second one.
     */
    AlertDialog errorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_macro_tv_series_mobile);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // The stored background is loaded when present; with no stored value, getString
            // returns the empty default and the bundled drawable is used instead.
            SharedPreferences pref = getSharedPreferences("apppreffile", MODE_PRIVATE);
            String temp = pref.getString("apppreftvback", "");
            if (temp.isEmpty()) {
                // A CustomTarget is needed because the image becomes a layout background rather
                // than an ImageView content; the settings colour shows while loading and on
                // failure.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesMobileActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesMobileActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                Glide.with(this).load(temp).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesMobileActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesMobileActivity.this,R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            // Any exception while reading preferences or starting Glide leaves the plain settings
            // colour as the background.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvSeriesMobileActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Binds the detail-panel views first, because the grid selection listener registered below
        // writes into them.
        init();

        checkUtils = new Utils();
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        chanCategory = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        favMoviesDB = new FavSeriesDB(this);

        // Empties the shared static category and movie lists, so the download at the end of
        // onCreate rebuilds them from nothing and stale entries cannot be indexed.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchView = findViewById(R.id.searchView1);
        setupSearchView();
        // The search view is made visible 1.5 seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setVisibility(View.VISIBLE);
            }
        }, 1500);


        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            vodDateTv.setText(dateFormat.format(c.getTime()) + " | " + timeFormat.format(c.getTime()));
            // Starts the 20-second refresh loop after the label has been filled once here.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The threshold is fetched only when some network reports CONNECTED; otherwise
            // threshHoldDelay keeps its 800 ms default.
            if(isConnectingToInternet(this))
                getPlayerThreshHoldVolley();
        } catch (Exception e) {e.printStackTrace();}

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // BACK on the grid scrolls the container back left towards the category list and
                // hides the group info; returning false lets the activity handle BACK as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Debounces DPAD_DOWN. With an 800 ms threshold, presses at 1000, 1500 and
                    // 1900 ms behave as follows: 1500 is swallowed (500 < 800), 1900 passes (900 ≥
                    // 800) and becomes the new lastClickTime, because the timestamp is only
                    // updated when a press gets through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        long clickTime = SystemClock.elapsedRealtime();
                        if (clickTime - lastClickTime < threshHoldDelay) {
                            return true;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }


                return false;
            }
        });
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DPAD_RIGHT moves focus to the first grid cell, scrolls right and shows the group
                // info. Returning false still lets the list process the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            horizontalScrollView.setSmoothScrollingEnabled(true);
                            horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null) {
                                groupInfoLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        // Whenever focus returns to the category list, the group info is hidden again, matching
        // what BACK does from the grid.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Explicit focus links let DPAD left and right move between the two panes regardless of
        // layout geometry.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Snaps the height into fixed buckets. For example, 1200 becomes 1080, 700 becomes 720,
        // and 900 falls in neither range so it stays 900.
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // The width uses the same snapping: 1900 becomes 1920, 1300 becomes 1280, and anything
        // else is kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only these two exact densities change the column count (560 gives 5 and 480 gives 4);
        // every other density keeps the layout's value.
        if (metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }

        if (metrics.densityDpi == 480) {
            chanList.setNumColumns(4);
        }
        // Opening a category reuses one MovieAdapter, points it at the category and queues page 0
        // (start 0, end 1) only when fewer items are loaded than one page holds. For example, with
        // a page size of 14 and 10 items loaded, page 0 is fetched again.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    final int position,
                                    long id) {
                // Position 1 is the favourites entry. A censored category at position 0 falls
                // through to the else branch below, which asks for the PIN.
                if (position == 0 && ChannelManager.getAllSeriesCategories().get(position).censored == 0) {

                    favoriteClicked = false;
                    Constants.isFavoriteCategorySelected = false;
                    final VodCategory cat = ChannelManager.getAllSeriesCategories().get(position);
                    Log.d(TAG, "run: " + cat.getTotalItems() + " " + cat.getId());
                    Log.d(TAG, "run: " + cat.isSearch() + " " + ChannelManager.getMovieList().size() + " " + cat.getMaxPageItems());
                    if (adapter == null) {
                        adapter = new MovieAdapter(MacroTvSeriesMobileActivity.this);

                    }
                    adapter.setCategory(cat);
                    // The "*" category that is not a search reads ChannelManager's shared movie
                    // list; every other category is measured by its own channel list, and a total
                    // of 0 also forces a fetch.
                    if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                        if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                            downloadMovieList(cat, 0, 1);
                        }
                    } else {
                        if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                            downloadMovieList(cat, 0, 1);
                        }
                    }
                    // The counter restarts at "1 / total" for the new category, with the total
                    // taken from the server-side count.
                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);

                    if (channelsCountTv != null && cat != null) {
                        totalCategoryItems = cat.getTotalItems();
                        channelsCountTv.setText("1 / " + totalCategoryItems);
                    }
                }

                else if (position == 1) {

                    // Favourites swap the grid to a MovieFavouriteAdapter. Setting the adapter to
                    // null first drops the old one before the list is reloaded from the database.
                    favoriteClicked = true;
                    Constants.isFavoriteCategorySelected = true;
                    chanList.setAdapter(null);
                    curFavChannels.clear();
                    if (favMoviesDB != null) {
                        // Favourites are stored per server name, so switching servers shows a
                        // different list.
                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));

                        customeFavoriteAdapter = new MovieFavouriteAdapter(MacroTvSeriesMobileActivity.this,
                                R.layout.category_text_item39,
                                curFavChannels);
                        customeFavoriteAdapter.notifyDataSetChanged();
                        chanList.setAdapter(customeFavoriteAdapter);

                        if(channelsCountTv != null && curFavChannels != null) {
                            totalCategoryItems = curFavChannels.size();
                            channelsCountTv.setText("1 / " + totalCategoryItems);
                        }
                    }
                } else {
                    // Other positions behave like the first branch when the category is
                    // uncensored. A censored category goes to showLockDialog, which performs the
                    // same load after a correct PIN.
                    favoriteClicked = false;
                    Constants.isFavoriteCategorySelected = false;
                    final VodCategory cat = ChannelManager.getAllSeriesCategories().get(position);

                    if (cat.censored == 0) {
                        if (adapter == null) {
                            adapter = new MovieAdapter(MacroTvSeriesMobileActivity.this);
                        }
                        adapter.setCategory(cat);
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        } else {
                            if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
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
            }
        });


        // Copies the highlighted row's label text into the "Group" header; a row without a label
        // view leaves the header unchanged.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    TextView channelTextView = view.findViewById(R.id.label);
                    if (channelTextView != null && chanCategory != null) {
                        chanCategory.setText("Group  :  " + channelTextView.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the clicked title. In favourites mode the channel comes from curFavChannels,
        // otherwise from the adapter; censored titles go through the PIN dialog first.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Skips the click that follows a long press while its favourites dialog is still
                // open.
                if (onLongClick == true) {
                    return;
                }

                try {
                    if (isNetworkAvailable()) {
                        // Also taken in favourites mode, but there it is replaced below by a
                        // lookup on the channel's category name.
                        final VodCategory cat = adapter.getCategory();

                        VodChannel channel;
                        if (favoriteClicked) {
                            channel = curFavChannels.get(position);
                        } else {
                            // For a cell whose page is not loaded yet, getItem queues that page
                            // and returns null, so the click does nothing.
                            channel = (VodChannel) adapter.getItem(position);
                        }
                        if (channel != null) {
                            if (channel.isCensored()) {
                                showVodLockDialog(cat, channel);
                            } else {

                                ChannelManager.setVodChannel(channel);

                                // Favourites carry no category object, so one is looked up by the
                                // channel's category name; when none matches, a synthetic "*" All
                                // category is used.
                                if (favoriteClicked) {
                                    Log.d(TAG, "onItemClick: " + channel.channelCategory());
                                    VodCategory cat1 = VodCategory.lookupCategory(channel.channelCategory());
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


                                // The routing order matters: titles with files open
                                // MoviesMobileVivaActivity, then titles with a non-empty series
                                // list open MoviesDramaDetailActivity, and all others open
                                // MoviesSingleActivity. Each target reads the channel and category
                                // stored in ChannelManager above.
                                if (channel.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva");
                                    Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesMobileVivaActivity.class);
                                    startActivity(intent);
                                }
                                else if (channel.getSeries() != null && channel.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);
                                } else {

                                    Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MacroTvSeriesMobileActivity.this,"e: "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
        // A long press toggles favourites: in favourites mode it offers removal, otherwise it
        // offers adding. Returning false does not consume the event, so the onLongClick flag is
        // what blocks the item click.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                VodChannel channel;
                if (favoriteClicked) {
                    channel = curFavChannels.get(position);
                } else {
                    channel = (VodChannel) adapter.getItem(position);
                }

                // A null channel (page not yet loaded) only resets the flag, because no dialog
                // will be shown to reset it later.
                if (channel != null) {
                    if (channel.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The confirm action sits on the NEGATIVE button and Cancel on the
                        // POSITIVE one; both reset onLongClick. The dialog is not cancelable, so
                        // one of them must be pressed.
                        AlertDialog alertDialog = new AlertDialog.Builder(MacroTvSeriesMobileActivity.this, R.style.AlertDialogTheme).create();

                        if (favoriteClicked) {

                            alertDialog.setTitle("Remove");
                            alertDialog.setMessage("Do you want to remove " + channel.channelName() + " from Favorite?");
                            alertDialog.setCancelable(false);
                            final VodChannel pressedChannel = channel;
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (favMoviesDB != null) {
                                            // After deleting, the vector is rebuilt from the
                                            // database and the adapter notified, so the grid and
                                            // the "1 / count" counter reflect the new count.
                                            favMoviesDB.deleteFavChannel(pressedChannel, Constants.connectedServerName);

                                            curFavChannels.clear();
                                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                            if(channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("1 / " + totalCategoryItems);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLongClick = false;
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Canceled.
                                    onLongClick = false;
                                }
                            });
                            alertDialog.show();
                        } else {
                            alertDialog.setTitle("Add Movie");
                            alertDialog.setMessage("Do you want to add " + channel.channelName() + " to Favourite?");
                            alertDialog.setCancelable(false);
                            final VodChannel pressedChannel = channel;
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (favMoviesDB != null) {
                                        // Duplicates are detected by channel id within the
                                        // connected server; a repeat shows "Already Added." and
                                        // nothing is inserted.
                                        if (favMoviesDB.checkAlreadyExist(pressedChannel.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(pressedChannel, Constants.connectedServerName);
                                        }

                                    }
                                    onLongClick = false;
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Canceled.
                                    onLongClick = false;
                                }
                            });
                            alertDialog.show();
                        }
                    }
                } else {
                    onLongClick = false;
                }
                return false;
            }
        });

        // The detail panel is driven by grid selection, and this listener is only registered on
        // API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    try {
                        if (favoriteClicked) {
                            vodChannel = curFavChannels.get(pos);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(pos);
                        }
                        if (vodChannel != null) {
                            try {
                                Picasso.with(MacroTvSeriesMobileActivity.this)
                                        .load(vodChannel.logoUrl())
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(poster);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Fills the detail panel from the selected channel. Text is prefixed
                            // with labels such as "Rating: " and "PG - ", and the poster falls
                            // back to the placeholder while loading.
                            movieName.setText(vodChannel.channelName());
                            rating.setText("Rating: " + vodChannel.getRatingImdb());
                            age.setText("PG - " + vodChannel.getAge());
                            genre.setText(vodChannel.channelCategory() + "");
                            year.setText(vodChannel.getYear() + "");
                            director.setText("Director: "+vodChannel.getDirector());
                            actors.setText("Actors: " + vodChannel.getActors());
                            description.setText(vodChannel.channelDescription());
                            // A non-empty duration is shown with a " min" suffix; an empty one
                            // blanks the field so the previous title's length does not linger.
                            if (!vodChannel.getTime().isEmpty()) {
                                length.setText(vodChannel.getTime() + " min");
                            } else {
                                length.setText(" ");
                            }
                        }
                        // Converts the zero-based position for display; selecting cell 0 shows "1
                        // / total".
                        selChannelPos = pos + 1;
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
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
        }

        // A null category makes the task fetch the category list first and then the first page of
        // the category at index 2.
        downloadMovieList(null, 0, 1);

        destroying = false;

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The system bars are visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Styles the SearchView through framework view ids looked up by name. getIdentifier returns 0
     * when an id is absent, and the resulting null view lands in the catch blocks.
     */
    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search ....");
        try {
            // The magnifier icon is replaced, and the close button is hidden and shrunk to zero
            // size so it takes no space.
            int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView searchViewIcon = searchView.findViewById(id);
            searchViewIcon.setImageResource(R.drawable.searchicon);

            int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
            closeButtonImage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, 0));
            closeButtonImage.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The search plate's background is made transparent, and its text is set to white, 13sp,
        // with a grey hint.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchTextView = (EditText) searchPlate.findViewById(searchTextId);
            if (searchTextView != null) {
                searchTextView.setTextColor(Color.WHITE);
                searchTextView.setHintTextColor(Color.parseColor("#BDBDBD"));
                searchTextView.setTextSize(13);
            }

            try {
                // Swap the cursor drawable through reflection
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.searchview_cursor_color);
            } catch (Exception e) {
            }
        }
        searchView.setOnQueryTextListener(this);
        // Gaining focus selects the whole query and asks for the soft keyboard; losing focus hands
        // focus to the grid so DPAD navigation continues there.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchPlate != null) {
                        int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        EditText searchTextView = (EditText) searchPlate.findViewById(searchTextId);
                        if (searchTextView != null) {
                            searchTextView.selectAll();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(v.findFocus(), 0);
                    }
                    if (searchView.getQuery().toString().isEmpty()) {

                    }
                } else {
                    try {
                        chanList.requestFocus();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Every text change starts a search, including the empty string; onMainSearch returns early
     * until the grid has an adapter.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        try {
            onMainSearch(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty submit returns false. Otherwise the keyboard is hidden and true is returned, which
     * tells SearchView the submit was handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.isEmpty())
            return false;

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchChannel(query);
            searchView.clearFocus();
        } catch (Exception e) {

        }

        return true;

    }

    private void searchChannel(String s) {

    }
    /**
     * Binds the detail-panel views that the grid selection listener fills.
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
     * Shows a custom PIN dialog for a censored category. The entered text is compared with
     * StalkerProtocol.getParentPassword(); a match loads the category exactly as an uncensored
     * click does and dismisses the dialog, while a wrong PIN keeps it open with a toast.
     */
    public void showLockDialog(final VodCategory cat) {

        try {
            final Dialog dialog = new Dialog(this);

            View contentView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText lockEditTx = contentView.findViewById(R.id.lock_et);
            Button okButton = contentView.findViewById(R.id.lock_ok_button);
            Button cancelButton = contentView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(contentView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both tests catch the same empty input, which is rejected before any PIN
                    // comparison.
                    if (lockEditTx.getText().toString().equals("") || lockEditTx.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (StalkerProtocol.getParentPassword().equals(lockEditTx.getText().toString())) {

                        // Repeats the category-load rules of the click handler so an unlocked
                        // category pages in the same way.
                        if (adapter == null) {
                            adapter = new MovieAdapter(MacroTvSeriesMobileActivity.this);
                        }
                        adapter.setCategory(cat);
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        } else {
                            if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if (channelsCountTv != null && cat != null) {
                            totalCategoryItems = cat.getTotalItems();
                            channelsCountTv.setText("1 / " + totalCategoryItems);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onCancelSerie() {

    }

    @Override
    public void onOpenSerie(String serie) {
    }

    /**
     * Checks only the active network, while isConnectingToInternet scans every network for a
     * CONNECTED state.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    void showProgress() {

        if (android.os.Build.VERSION.SDK_INT < 11) {
        }

    }

    void hideProgress() {

        if (android.os.Build.VERSION.SDK_INT < 11) {
        }

    }
    /**
     * A MENU-key search dialog: empty text is refused with a toast; otherwise the dialog closes
     * and the text goes through the same onMainSearch path as the SearchView.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);

            View contentView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);

            final EditText searchEditTx = contentView.findViewById(R.id.search_et);

            Button okButton = contentView.findViewById(R.id.search_ok_button);
            Button cancelButton = contentView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(contentView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditTx != null && searchEditTx.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        onMainSearch(searchEditTx.getText().toString(), null);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * SEARCH is consumed. MENU opens the search dialog and still falls through to the superclass.
     * BACK sets the cancel flags on any pending tune and download before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideProgress();

            // Cancel only sets a flag that the runnable checks between attempts, which stops its
            // UI callback.
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }

            // Setting this flag ends the retry loop, but a request already in progress still
            // completes and onPostExecute still runs.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * These helpers lock movieSearchList because doInBackground adds results to it from the worker
     * thread.
     */
    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result list is ignored, and censored titles are never added to search results.
     */
    private void updateMovieSearchList(Vector<VodChannel> list) {
        if (list == null)
            return;

        synchronized (movieSearchList) {
            for (VodChannel channel : list) {
                if (!channel.isCensored()) {
                    movieSearchList.addVodChannel(channel);
                }
            }
        }
    }

    /**
     * Reads by index under the same lock; pos must be below sizeMovieSearchList().
     */
    private VodChannel getMovieSearchList(int pos) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(pos);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * A return with request code 100 while no series categories are loaded restarts the initial
     * category download.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        hideProgress();

        if (requestCode == 100 && ChannelManager.getAllSeriesCategories().isEmpty()) {
            downloadMovieList(null, 0, 1);
            return;
        }
    }

    /**
     * Grid adapter over one category. Its count is the server-side total, so unloaded cells exist,
     * and asking for any of them queues the page that holds it.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        VodCategory cat;
        /**
         * Records the last id requested, so that on API below 19 the selection can be restored
         * after the adapter is reattached.
         */
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        /**
         * Needs setCategory before the adapter is attached, since the count comes from cat; it
         * returns the total rather than the loaded size.
         */
        @Override
        public int getCount() {
            Log.d(TAG, "getCount() movies " + cat.getTotalItems());
            return cat.getTotalItems();
        }

        /**
         * Returns null for negative positions. An unloaded position at or beyond the loaded size
         * but below the total queues its page and returns null. For example, with a page size of
         * 14, position 30 gives n = 2 and downloadMovieList(cat, 2, 3).
         */
        @Override
        public Object getItem(int i) {
            if (i < 0)
                return null;
            // The same split as elsewhere: the "*" non-search category reads ChannelManager's
            // movie list, and all others read their own channel list.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (i >= ChannelManager.getMovieList().size() && i < cat.getTotalItems()) {
                    // Integer division turns the position into a page index, so positions 28 to 41
                    // with a page size of 14 all map to page 2, and their requests collapse into
                    // one queued item.
                    int n = i / cat.getMaxPageItems();
                    downloadMovieList(cat, n, n + 1);
                    return null;
                } else {
                    return ChannelManager.getMovieList().get(i);
                }
            } else {
                if (i >= cat.getVodChannels().size() && i < cat.getTotalItems()) {
                    int n = i / cat.getMaxPageItems();
                    downloadMovieList(cat, n, n + 1);
                    return null;
                } else {
                    return cat.getVodChannels().get(i);
                }

            }
        }

        @Override
        public long getItemId(int i) {
            // Remembers the position for the API-below-19 selection restore in
            // onMovieListDownloaded and onMoviesListUpdate.
            lastPosition = i;

            if (Build.VERSION.SDK_INT < 19) {
                VodChannel item = (VodChannel) getItem(lastPosition);
            }

            return i;
        }

        /**
         * Reuses convertView when given. Cells for unloaded positions get an empty label and queue
         * their page, and loaded cells show name, logo and a lock icon for censored titles.
         */
        @Override
        public View getView(final int i, View convertView, final ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                view = this.inflater.inflate(R.layout.category_text_item39, viewGroup, false);
            }
            ImageView movieLogo = view.findViewById(R.id.movie_logo);
            TextView label = view.findViewById(R.id.label);
            final ImageView movieLock = view.findViewById(R.id.movie_lock);

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (i >= ChannelManager.getMovieList().size() && i < cat.getTotalItems()) {
                    int n = i / cat.getMaxPageItems();
                    downloadMovieList(cat, n, n + 1);
                    // Only the label is cleared here, so a recycled view can still show the
                    // previous logo until its page arrives.
                    label.setText("");
                } else {
                    final VodChannel channel = ChannelManager.getMovieList().get(i);
                    label.setText(channel.channelName());


                    try {
                        Picasso.with(MacroTvSeriesMobileActivity.this)
                                .load(channel.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(movieLogo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The lock visibility is set on both branches, because a recycled view may
                    // carry the previous title's state.
                    if (channel.isCensored()) {
                        movieLock.setVisibility(View.VISIBLE);
                    } else {
                        movieLock.setVisibility(View.GONE);
                    }
                }
            } else {
                if (i >= cat.getVodChannels().size() && i < cat.getTotalItems()) {
                    int n = i / cat.getMaxPageItems();
                    downloadMovieList(cat, n, n + 1);
                    label.setText("");
                } else {
                    final VodChannel channel = cat.getVodChannels().get(i);
                    label.setText(channel.channelName());


                    try {
                        Picasso.with(MacroTvSeriesMobileActivity.this)
                                .load(channel.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(movieLogo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (channel.isCensored()) {
                        movieLock.setVisibility(View.VISIBLE);
                    } else {
                        movieLock.setVisibility(View.GONE);
                    }

                }
            }
            return view;
        }
    }

    /**
     * Background loader for one queued item. onProgressUpdate fills the category list, and
     * onPostExecute always reports back to the activity so the queue advances, unless the task was
     * cancelled through AsyncTask.cancel.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        VodCategory cat;
        int start, end;
        MacroTvSeriesMobileActivity context;
        /**
         * Only checked in the loop condition, so a cancel stops further retries but not the
         * current request.
         */
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(MacroTvSeriesMobileActivity context, VodCategory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Handles one queued item: authenticate if needed, then either run a search, run a pick,
         * load the categories when cat is null, or load pages start to end of cat. Only the
         * categories branch sets retry, so every other path makes a single pass.
         */
        @Override
        protected String doInBackground(String... params) {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            int error_count = 0;
            boolean retry = false;
            do {
                // Auth state is shared through StalkerThread's static accessors, so a token
                // renewed here is also used by AsyncTuneRunnable.
                String auth = StalkerThread.getAuth();
                // A retry after a 403 always re-authenticates
                if (retry || auth == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    // getProfiles returning 2 with credentials configured triggers a
                    // username/password login and one more profile call. Any other non-zero
                    // result, or a failed login, returns null, and onPostExecute still runs to
                    // release the queue.
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }

                        ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                        if (ret != 0) {
                            return null;
                        }

                    } else if (ret != 0) {
                        return null;
                    }

                    auth = StalkerThread.getAuth();
                }

                // The query is captured before the request. Results are kept only if searchedMovie
                // is unchanged when they arrive, so a slow reply for an older query is discarded.
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    String query = context.searchedMovie;
                    Vector<VodChannel> searchList = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), auth, cat, end, query);
                    // Results are added to movieSearchList, the category the adapter shows once
                    // onMovieListDownloaded switches it to the search.
                    if (query.equals(context.searchedMovie))
                        context.updateMovieSearchList(searchList);
                   try{
                       totalCategoryItems = cat.getTotalItems();
                   }catch(Exception e){
                       e.printStackTrace();
                   }
                    return null;
                }else if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    // A pick request uses abcMovie instead of the text query and has no staleness
                    // check.
                    Vector<VodChannel> pickList = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), auth, cat, end, context.abcMovie);
                    context.updateMovieSearchList(pickList);
                    return null;
                }

                try {
                    // A null category means the initial load: fetch all categories, then the first
                    // page of the category at index 2.
                    if (cat == null) {
                        final Vector<VodCategory> cats = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), auth);
                        int ret = StalkerProtocol.getLastError();
                        // Retries only on HTTP 403, at most three requests: the first 403 gives
                        // count 1 and a retry, the second gives count 2 and a retry, and the third
                        // gives count 3, which stops the loop.
                        if (ret == 403 && ++error_count < 3)
                            retry = true;
                        else
                            retry = false;
                        // An empty category reply skips publishing, so the category list stays
                        // empty until a later load succeeds.
                        if (!cats.isEmpty()) {
                            ChannelManager.updateVodCategories(cats, MacroTvSeriesMobileActivity.this);
                            // Runs onProgressUpdate on the UI thread while this thread goes on to
                            // fetch the first page.
                            publishProgress(params);
                            // Index 2 is the same default category that onMoviesListUpdate selects
                            // and onMovieListDownloaded binds, so the counter total comes from it
                            // too.
                            final Vector<VodChannel> channels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), auth, ChannelManager.getAllSeriesCategories().get(2), start, end);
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
                        final Vector<VodChannel> channels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), auth, cat, start, end);
                        // Only a category titled ALL copies its page into ChannelManager's shared
                        // movie list.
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
                    e.printStackTrace();
                }
            } while (retry && !canceled);
            return null;
        }

        /**
         * Runs on the UI thread after publishProgress, passing this task's category, which is null
         * for the initial load.
         */
        @Override
        protected final void onProgressUpdate(String... params) {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs on the UI thread after every non-cancelled return, including the early null returns
         * after failed authentication.
         */
        @Override
        protected final void onPostExecute(String response) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Queues pages start to end of cat unless an equal DownloadItem is already queued. Many grid
     * cells asking for the same page therefore produce one request. It then tries to start the
     * head item.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        Iterator<DownloadItem> iterator = downloads.iterator();
        // A new search (page 0 to 0) is not merged into the running head item, which may still
        // be fetching the previous query.
        if (gettingMovieList && end == 0 && iterator.hasNext())
            iterator.next();
        while (iterator.hasNext()) {
            // Equality is DownloadItem.equals: the same category id and search flag with the same
            // range, or both categories null.
            if (iterator.next().equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found)
            downloads.add(item);

        // Does nothing while another download runs; the new item starts when onMovieListDownloaded
        // frees the queue.
        dequeueDownload();
    }

    /**
     * Starts the head item in a new task. The item stays at index 0 so that onMovieListDownloaded
     * can remove exactly the one that ran.
     */
    void dequeueDownload(){

        // Returns while a download is running, which keeps at most one task active.
        if (downloads.isEmpty() || gettingMovieList == true)
            return;

        DownloadItem item = downloads.get(0);

        gettingMovieList = true;
        // Flags any earlier task as cancelled so it stops retrying.
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();
        Log.d(TAG, "dequeueDownload: ");
        // Each AsyncTask instance can be executed only once, so a fresh task is built for every
        // queued item.
        currentDownloadTask = new DownloadMovieList(MacroTvSeriesMobileActivity.this, item.cat, item.start, item.end);
        currentDownloadTask.execute();

        showProgress();
    }
    /**
     * Sets destroying so that onMovieListDownloaded and the clock loop stop touching views, then
     * cancels the running task through AsyncTask.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive())
            currentDownloadThread.stop();
        currentDownloadThread = null;
        super.onDestroy();
    }

    /**
     * A queued page request, compared by value so that repeated requests for the same page
     * collapse into one.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start;
        public int end;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {
            // Two null categories (initial loads) are equal. Otherwise the search flag, the id
            // compared case-insensitively, and both range ends must all match.
            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) obj;
                if (item.cat == null && cat == null)
                    return true;
                if (item.cat == null || cat == null)
                    return false;
                if (item.cat.isSearch() != cat.isSearch())
                    return false;
                if (!item.cat.getId().equalsIgnoreCase(cat.getId()))
                    return false;
                if (item.start != start || item.end != end)
                    return false;
                return true;
            }
            return false;
        }
    }


    /**
     * UI-thread completion of a download. It refreshes the counter and binds or refreshes the
     * grid, pops the finished queue head, starts the next item, and finally shows an error dialog
     * if the protocol reported an error.
     */
    public void onMovieListDownloaded(VodCategory cat) {

        // Once the activity is being destroyed the queue is not advanced, so no new task starts.
        if (destroying) {
            return;
        }

        try {
            // Shows the current selection against the total that the download may have just
            // updated.
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {

                Log.d(TAG, "onMovieListDownloaded: if movies");

                // With no category given, the one at index 2 is looked up by title; the size check
                // keeps that index in range.
                if (cat == null && ChannelManager.getAllSeriesCategories().size() > 2) {
                    cat = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());
                }

                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());
                    adapter = new MovieAdapter(MacroTvSeriesMobileActivity.this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // When search results arrive while a normal category is showing, the adapter
                // switches to the search category.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is reattached and the position remembered by getItemId
                // is reselected.
                if (Build.VERSION.SDK_INT < 19) {
                    int lastPos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPos);
                } else {
                    chanList.invalidate();
                }

            }
            // The head must be removed before the flag is cleared and the next item dequeued;
            // otherwise dequeueDownload would run the same item again.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();

            // Any protocol error shows one dialog, and dismissing it finishes the activity. A
            // dialog that is already showing suppresses a new one.
            if (StalkerProtocol.getLastError() != 0) {
                if (errorDialog != null && errorDialog.isShowing())
                    return;
                // Status 1 is reported as an expired account; every other error is reported as a
                // connectivity problem.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(MacroTvSeriesMobileActivity.this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            MacroTvSeriesMobileActivity.this.finish();
                        }
                    });

                } else {
                    errorDialog = new AlertDialog.Builder(MacroTvSeriesMobileActivity.this).create();
                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            MacroTvSeriesMobileActivity.this.finish();
                        }
                    });

                }
                try {
                    errorDialog.show();
                } catch (Exception ex) {

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * UI-thread step for publishProgress. The first call installs the category list and selects
     * index 2; later calls create or refresh the grid adapter.
     */
    public void onMoviesListUpdate(VodCategory cat) {

        // The category adapter is built only once. Focus and selection at index 2 put the default
        // category under DPAD control.
        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new MovieSeriesCatAdapter(
                    MacroTvSeriesMobileActivity.this,
                    ChannelManager.getAllSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;

            catsList.requestFocus();
            catsList.setSelection(2);

        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // A null category resolves to the one at index 2, the same default used by the initial
            // page load.
            if (cat == null) {
                cat = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());
            }

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(MacroTvSeriesMobileActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else {
                // The grid is refreshed only while a download is still marked running.
                if (adapter != null && gettingMovieList) {

                    if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < 19) {
                        int lastPos = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(lastPos);
                    } else {
                        chanList.invalidate();
                    }
                }

            }

        }
    }

    /**
     * Labels a d/M/yyyy date relative to today: 0 days gives "Today", 1 gives "Yesterday", and 2
     * to 7 give "Last Week". Anything else, including a negative difference, is shown as the full
     * month name and year, or "month" if the date cannot be parsed.
     */
    private String getPublishDay(String dateDuration) {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String currentDate = dateFormat.format(c.getTime());
        // Both dates are passed in d/M/yyyy form to Utils.getDaysBetweenDates.
        long days = checkUtils.getDaysBetweenDates(dateDuration, currentDate);
        if (days == 0) {
            return "Today";
        } else if (days == 1) {
            return "Yesterday";
        } else if (days == 2 || days == 3 || days == 4 || days == 5 || days == 6 || days == 7) {
            return "Last Week";
        } else {
            try {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMMM yyyy");
                Date newDate = dateFormat.parse(dateDuration);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(newDate);
                return dateFormat1.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                return "month";
            }
        }
    }

    /**
     * Starts ExoVodPlayerActivity with the stream and display extras; the result returns to
     * onActivityResult with the given request code.
     */
    protected void openPlayer(String url, String description, String logo, String channerName, int from) {
        Intent intent = new Intent(MacroTvSeriesMobileActivity.this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", channerName);
        // The request code is the from argument; asyncTune passes 0, which the onActivityResult
        // reload check does not react to.
        startActivityForResult(intent, from);
    }
    /**
     * Final step of a tune, called on the UI thread. A non-zero protocol error shows a "Cannot
     * Play" dialog and stops. Otherwise it plays the resolved URL, falling back to the channel's
     * own stream URL when none was resolved.
     */
    public void asyncTune(VodChannel channel, String url) {

        // Both status branches build the same message, and dismissing that dialog keeps the
        // activity open.
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog alertDialog = null;
            if (Constants.stalkerProtocolStatus == 1) {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            } else {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
            }
            try {
                alertDialog.show();
            } catch (Exception ex) {

            }
            return;
        }

        // AsyncTuneRunnable leaves an empty string when authentication breaks its loop, which
        // lands here as the fallback.
        if (url == null || url.isEmpty())
            url = channel.streamUrl();

        Log.d("Bala", "go to player...");

        // The player's description extra receives the actors text.
        openPlayer(url, channel.getActors(), channel.logoUrl(), channel.channelName(), 0);

    }
    /**
     * Starts a search over the current category: favourites mode is left, spaces become %20 (so
     * "big show" becomes "big%20show"), and the shared search category is reset and queued with
     * the range 0 to 0.
     */
    public void onMainSearch(String query, String abc) {
        if (adapter == null) {
            return;
        }
        // Search results are shown through MovieAdapter, so leaving favourites mode reattaches it
        // before searching.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        searchedMovie = query.replaceAll(" ", "%20");
        abcMovie = abc;

        // The search copies the current adapter category's ids, so nothing is searched until
        // adapter is set.
        VodCategory orgCat = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(orgCat.getId(), orgCat.getTitle(), orgCat.getAlias());
        movieSearchList.setSearch(true);
        // An end of 0 marks this as a new search, so downloadMovieList does not merge it with the
        // running head item.
        downloadMovieList(movieSearchList, 0, 0);
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }
    /**
     * Minimum gap in milliseconds between DPAD_DOWN presses on the grid; it can be replaced by the
     * server value.
     */
    private int threshHoldDelay = 800;
    private long lastClickTime = 0;
    /**
     * Fetches the debounce threshold from the "hold" field of the JSON at
     * Constants.vodThreshHoldUrl. The request has a 10-second timeout, one retry and no caching; a
     * network failure or unparsable value restores 800.
     */
    private void getPlayerThreshHoldVolley() {

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.vodThreshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            String devices = data.getString("hold");

                            // getString throws on a missing key, so a missing field reaches the
                            // catch and resets the delay to 800.
                            if (devices != null) {
                                threshHoldDelay = Integer.parseInt(devices);
                                Log.d(TAG, "onResponse: " + threshHoldDelay);
                            }
                        } catch (Exception e) {
                            threshHoldDelay = 800;
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        threshHoldDelay = 800;
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1, 1.0f));

        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }
    /**
     * True when any reported network is CONNECTED; onCreate uses it before fetching the threshold.
     */
    public boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
            if (netInfo != null)
                for (int i = 0; i < netInfo.length; i++)
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * PIN gate for a censored title. A match stores the channel and category and opens the same
     * screen the grid click would choose; a wrong or empty PIN keeps the dialog open with a toast.
     */
    private void showVodLockDialog(final VodCategory cat,final VodChannel channel) {

        try {
            final Dialog dialog = new Dialog(this);

            View contentView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText lockEditTx = contentView.findViewById(R.id.lock_et);
            Button okButton = contentView.findViewById(R.id.lock_ok_button);
            Button cancelButton = contentView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(contentView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (lockEditTx.getText().toString().equals("") || lockEditTx.getText().toString().isEmpty()) {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (StalkerProtocol.getParentPassword().equals(lockEditTx.getText().toString())) {
                        ChannelManager.setVodChannel(channel);

                        if (favoriteClicked) {
                            Log.d(TAG, "onItemClick: " + channel.channelCategory());
                            VodCategory cat = VodCategory.lookupCategory(channel.channelCategory());
                            if (cat != null) {
                                Log.d(TAG, "onItemClick: in if");
                                ChannelManager.setVodCat(cat);
                            } else {
                                Log.d(TAG, "onItemClick: in else");
                                ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                            }
                        } else {
                            ChannelManager.setVodCat(cat);
                        }
                        // The routing order is the same as the grid click; only the
                        // MoviesMobileVivaActivity route dismisses the dialog here.
                        if (channel.getHasFiles() > 0) {
                            Log.d(TAG, "onItemClick: drama viva " +channel.getHasFiles());
                            Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesMobileVivaActivity.class);
                            startActivity(intent);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (channel.getSeries() != null && channel.getSeries().size() > 0) {
                            Log.d(TAG, "onItemClick: drama detail");
                            Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesDramaDetailActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MacroTvSeriesMobileActivity.this, MoviesSingleActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(MacroTvSeriesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    /**
     * Resolves a temporary stream URL on a worker thread, then hands it to asyncTune on the UI
     * thread unless it has been cancelled.
     */
    class AsyncTuneRunnable implements Runnable {
        VodChannel channel;
        String cmd;
        String streamUrl;
        /**
         * Checked between attempts and before posting the result; a cancelled tune never reaches
         * asyncTune.
         */
        boolean canceled;
        MacroTvSeriesMobileActivity context;

        public AsyncTuneRunnable(MacroTvSeriesMobileActivity context, String cmd, VodChannel channel) {
            this.context = context;
            this.cmd = cmd;
            this.channel = channel;
        }

        public void Cancel() {
            canceled = true;
        }

        /**
         * Authenticates if needed, then asks the portal for a temporary VOD URL. It retries once
         * after a 403 (the first 403 gives count 1 < 2 and a retry, the second stops), so there
         * are at most two requests.
         */
        @Override
        public void run() {
            boolean retry = false;
            streamUrl = "";
            int error_count = 0;
            do {
                String auth = StalkerThread.getAuth();
                // A retry after a 403 always re-authenticates
                if (retry || auth == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    final int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // A profile result of 0 continues. A result of 2 needs a credential login and
                    // a second profile check. Anything else breaks out with streamUrl still empty.
                    if (res != 2) {
                        if (res != 0)
                            break;
                    } else {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                                break;
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                                break;
                        } else
                            break;
                    }
                }

                // The default path is built from the channel number; a stream URL that is not an
                // absolute http, https, rtmp or rtsp address is passed as the path instead.
                String url = "/media/" + channel.channelNumber() + ".mpg";

                String series = channel.getSelectedSerie();
                if (!channel.streamUrl().startsWith("http://") && !channel.streamUrl().startsWith("https://") && !channel.streamUrl().startsWith("rtmp://") && !channel.streamUrl().startsWith("rtsp://")) {
                    url = channel.streamUrl();
                }

                // The selected episode from getSelectedSerie goes along with the path, and the
                // last protocol error decides whether a 403 retry follows.
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), auth, url, series, "");
                int ret = StalkerProtocol.getLastError();
                if (ret == 403 && ++error_count < 2) {
                    retry = true;
                } else {
                    retry = false;
                }

            } while (retry && !canceled);

            // A cancel during the request drops the result, so BACK does not open the player.
            if (canceled)
                return;

            // asyncTune touches dialogs and starts an activity, so it is posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(channel, streamUrl);
                }
            });
        }
    }

}
