/*
 * Drives a TV-style browser for series, with a category list on the left, a grid of titles on the
 * right and a detail pane filled from the selected title. All server loading goes through one
 * queue: downloadMovieList adds a DownloadItem, dequeueDownload starts a DownloadMovieList task
 * when none is running, onProgressUpdate fills the category list, and onPostExecute calls
 * onMovieListDownloaded, which refreshes the grid, pops the queue head and starts the next item.
 * catInfoTimer debounces category changes, favourites come from FavSeriesDB for the connected
 * server, and locked categories and titles ask for the parental PIN. MovieAdapter reports a
 * category's full item count and queues missing pages as positions are read.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zenvinix.devs.Database.FavSeriesDB;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Utils.Utils;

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
 * The two SeriesListener callbacks are implemented further down with empty bodies. The activity
 * also acts as the context passed to DownloadMovieList and AsyncTuneRunnable, which call back into
 * its methods and write its fields from their own threads.
 */
public class MacroTvTvSeriesActivity extends AppCompatActivity implements SeriesListener{

    final String TAG = "MacroTvTvSeriesActivity";

    MovieAdapter adapter;
    GridView chanList;
    ListView catsList;
    TextView channelsCountTv;
    private int lastExpandedPosition = -1;

    RelativeLayout mainBackLayout;

    List<String> seriesListIs = new ArrayList<>();

    TextView movieName,genre,age,year,length,rating,director,actors,description;
    ImageView poster;

    /**
     * Screen size in pixels, read in onCreate and snapped to 1920/1280 and 1080/720 when the
     * reported value is close to one of them. Because the fields are static, the values are shared
     * by every instance of this class and outlive a single activity.
     */
    static int displayWidth;
    static int displayHeight;

    TextView chanCategory;

    EditText searchET;
    ImageButton searchButton;
    LinearLayout searchDialog;

    /**
     * Favourite titles for Constants.connectedServerName, reloaded from the database each time the
     * favourites category is opened or a favourite is removed. While favoriteClicked is true, grid
     * positions index straight into this vector instead of the adapter.
     */
    Vector<VodChannel> curFavChannels = new Vector<VodChannel>();
    /**
     * True while the favourites category (list index 1) fills the grid. Click, long-click,
     * selection and the favourite key all use it to decide whether a position refers to
     * curFavChannels or to MovieAdapter, and to choose between adding and removing.
     */
    boolean favoriteClicked = false;

    /**
     * One-based position of the selected grid item, so position 0 shows as "1 / total" in
     * channelsCountTv.
     */
    int selChannelPos = 0;
    /**
     * Denominator of the "n / total" counter. It is written on the UI thread when a category or
     * favourites list is shown, and also from DownloadMovieList.doInBackground once a page or
     * search result arrives.
     */
    int totalCategoryItems;
    /**
     * Last title selected in the grid, kept so the favourite key in onKeyDown knows which title to
     * add or remove. It stays null until the selection listener (API 19 and above) has run.
     */
    VodChannel vodChannel = null;
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;

    /**
     * Uptime in milliseconds of the most recent category selection. catInfoTimer waits until more
     * than 500 ms have passed since this moment.
     */
    long lastCatShowing;
    int lastIdx;
    VodCategory lastCat;

    // object of Fav Movie data base
    FavSeriesDB favMoviesDB;
    MovieFavouriteAdapter customeFavoriteAdapter;

    ImageView sampleImg;

    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode = false;
    /**
     * Set when BACK is pressed inside the grid. That key listener returns false, so the same press
     * reaches onKeyDown, which sees this flag, clears it and consumes the press instead of
     * finishing the activity.
     */
    boolean isFocusOnVOD;
    /**
     * False until the first category-list selection event, which comes from setSelection(2) in
     * onMoviesListUpdate. That first event only flips the flag, so it does not start catInfoTimer;
     * the initial grid is built by onMovieListDownloaded instead.
     */
    boolean execOncePlease;

    /**
     * Category-list position chosen most recently. catInfoTimer reads it when it finally fires, so
     * only the last of a quick series of selections is loaded.
     */
    int indexIs;
    LinearLayout groupInfoLayout;

    /**
     * Used by getPublishDay to count the days between two dates in DATE_FORMAT.
     */
    Utils checkUtils;
    /**
     * Day and month without leading zeros, followed by a four-digit year. The same pattern is used
     * both to format today and to parse a publish date in getPublishDay.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    HorizontalScrollView horizontalScrollView;

    // AsyncTask object to download json form
    Thread currentDownloadThread;
    /**
     * Task currently loading from the server. It is replaced in dequeueDownload, given the Cancel
     * flag on BACK, and cancelled through AsyncTask.cancel(true) in onDestroy.
     */
    DownloadMovieList currentDownloadTask;
    AsyncTuneRunnable asyncTuneThread;

    /**
     * Set once catInfoTimer has acted, so a pending check stops posting itself again.
     * onItemSelected clears it before it starts a new timer chain.
     */
    boolean dismissCatInfoLayout;
    /**
     * Debounces category changes: onItemSelected posts this runnable every 100 ms and pushes
     * lastCatShowing forward on each new selection. Example: selections at 0 ms and 300 ms make
     * the checks at 400, 500 … 800 ms fail, and the first check more than 500 ms after the 300 ms
     * selection loads the category.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try{
                if( (SystemClock.uptimeMillis() - lastCatShowing) > 500) {
                    dismissCatInfoLayout = true;
                    // Hiding sampleImg also tells onItemSelected that no timer is pending, so the
                    // next selection starts a fresh chain.
                    sampleImg.setVisibility(View.GONE);
                    // do selected category and show contents of that category accordingly
                    // A censored category at index 0 falls through to the PIN check below.
                    if (indexIs == 0 && ChannelManager.getAllSeriesCategories().get(indexIs).censored == 0) {
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);
                        Log.d(TAG, "run: " + cat.getTotalItems() + " " + cat.getId());
                        Log.d(TAG, "run: " + cat.isSearch() + " " + ChannelManager.getMovieList().size() + " " +
                                cat.getMaxPageItems());
                        // The adapter is created lazily and reused. Only its category changes
                        // between categories.
                        if (adapter == null) {
                            adapter = new MovieAdapter(MacroTvTvSeriesActivity.this);
                        }
                        adapter.setCategory(cat);
                        // The non-search "*" category reads its titles from ChannelManager's
                        // shared movie list, while every other category keeps its own channel
                        // vector. In both cases page 0 is requested only when less than one page
                        // is loaded. Example: with 14 items per page and 10 loaded,
                        // downloadMovieList(cat, 0, 1) is queued.
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        } else if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                            downloadMovieList(cat, 0, 1);
                        }

                        // getCount reports the category's total rather than the loaded size, so
                        // the grid shows every slot at once and each unloaded slot queues its page
                        // when it is drawn.
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if (channelsCountTv != null) {
                            if (cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                // The counter restarts at 1 because the grid is re-bound and its
                                // selection starts at the top.
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                        }
                    }

                    else if (indexIs == 1) {
                        // Favourites branch. The grid is cleared first and the list is rebuilt
                        // from the database for the current server. If favMoviesDB is null, the
                        // grid stays empty and the counter is left unchanged.
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        if (favMoviesDB != null) {
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter = new MovieFavouriteAdapter(MacroTvTvSeriesActivity.this, R.layout.category_tv_text_item31, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);

                            if (channelsCountTv != null) {
                                if (curFavChannels != null) {
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                }
                            }
                        }

                    } else {
                        // Every index other than 0 and 1 lands here, including a censored index 0.
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        VodCategory cat = ChannelManager.getAllSeriesCategories().get(indexIs);
                        if (cat.censored == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvTvSeriesActivity.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv != null) {
                                if (cat != null) {
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                }
                            }
                        } else {
                            // Nothing is loaded for a censored category until showLockDialog
                            // accepts the PIN.
                            showLockDialog(cat);
                        }
                    }
                }
                else {
                    // Still within 500 ms of the last selection, so the check runs again in 100 ms
                    // unless the timer has already acted.
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * PIN prompt for a censored category. A correct PIN loads the category into the grid exactly
     * as catInfoTimer does for open categories and then closes the dialog. A wrong PIN shows a
     * toast and leaves the dialog open, and Cancel closes it without changing the grid.
     */
    public void showLockDialog(final VodCategory vodCategory){
        try{
            final Dialog seriesEpDialog = new Dialog(this);

            LayoutInflater inflater2 = getLayoutInflater();
            View lockDialogView = inflater2.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText)lockDialogView.findViewById(R.id.lock_et);
            Button okButton = (Button)lockDialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button)lockDialogView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(lockDialogView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()){
                        Toast.makeText(MacroTvTvSeriesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The typed text must match StalkerProtocol's parental password exactly,
                        // case included.
                        if(StalkerProtocol.getParentPassword().equals(reqET.getText().toString())){
                            if (adapter == null) {
                                adapter = new MovieAdapter(MacroTvTvSeriesActivity.this);
                            }
                            adapter.setCategory(vodCategory);
                            if (vodCategory.getId().equalsIgnoreCase("*") && !vodCategory.isSearch()) {
                                if (ChannelManager.getMovieList().size() < vodCategory.getMaxPageItems()) {
                                    downloadMovieList(vodCategory, 0, 1);
                                }
                            } else if (vodCategory.getTotalItems() ==0 || vodCategory.getVodChannels().size() < vodCategory.getMaxPageItems()) {
                                downloadMovieList(vodCategory, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if(channelsCountTv!=null) {
                                if (vodCategory != null) {
                                    totalCategoryItems = vodCategory.getTotalItems();
                                    channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                }
                            }

                            if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                                seriesEpDialog.dismiss();
                            }

                        }
                        else {
                            Toast.makeText(MacroTvTvSeriesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesEpDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    boolean destroying;
    /**
     * Posts itself every 20 seconds. The chain ends once onDestroy has set destroying, because the
     * next run no longer reposts.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                if(!destroying) {
                    new Handler().postDelayed(setDateTime,  20000);
                }
            }catch (Exception e)
            {
                Log.d("Bala","Exception in setTime");
            }
        }
    };



    /**
     * Reports whether the active network is connected. Item clicks use it to refuse opening a
     * title while offline. isConnectingToInternet, which is used in onCreate, instead accepts any
     * connected network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_tv_tv_series);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // An image URL stored under "apppreftvback" replaces the bundled test1 drawable. Both
            // Glide targets show the setting background colour while loading and when loading
            // fails.
            String backgroundImageUrl = getSharedPreferences("apppreffile", 0).getString("apppreftvback", "");
            if (backgroundImageUrl.isEmpty()){
                Glide.with(this)
                        .load(R.drawable.test1)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvTvSeriesActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvTvSeriesActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            } else {
                Glide.with(this)
                        .load(backgroundImageUrl)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvTvSeriesActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvTvSeriesActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        } catch (Exception error){
            // If anything above throws, the layout falls back to the plain setting colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroTvTvSeriesActivity.this, R.color.colorSettingBackground));
            error.printStackTrace();
        }

        // init binds the detail-pane views that the grid's selection listener writes to.
        init();


        checkUtils =new Utils();

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);

        sampleImg = (ImageView)findViewById(R.id.sample_img);

        chanCategory = (TextView) findViewById(R.id.channels_category);

        execOncePlease = false;

        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);

        // Hiding tool Bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(this);
        }

        // Fav DB initialization
        favMoviesDB = new FavSeriesDB(MacroTvTvSeriesActivity.this);
        // The shared movie list and category caches are emptied so this screen starts from fresh
        // server data. The null-category download at the end of onCreate refills them.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchET = (EditText) findViewById(R.id.search_et);

        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);

        searchDialog =  (LinearLayout) findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.INVISIBLE);

        // An empty search box gives a toast. Otherwise the typed text goes to onMainSearch with no
        // letter filter.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchET !=null && searchET.getText().toString().isEmpty()){
                    Toast.makeText(MacroTvTvSeriesActivity.this, "no text found to search",
                            Toast.LENGTH_SHORT).show();
                } else {
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
        });

        try {
            // Starts the 20-second setDateTime chain, which runs until destroying is set.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scroll threshold is fetched only when some network is connected. Otherwise
        // threshHoldDelay keeps its default of 800 ms.
        try {
            boolean connStatus = isConnectingToInternet(this);
            if (connStatus){
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        catsList = (ListView)findViewById(R.id.cat_list);
        chanList = (GridView)findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // BACK moves focus to the category pane and returns false, so onKeyDown also sees the
        // press and consumes it through isFocusOnVOD. DPAD_DOWN presses are swallowed when they
        // arrive within threshHoldDelay ms of the last accepted one. Example with 800 ms: presses
        // at 0, 300 and 900 ms give accept, swallow, accept.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT );
                    if(groupInfoLayout!=null){
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // throttle fast scrolling down the grid
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < threshHoldDelay){
                        return true;
                    }else {
                        // Only accepted presses move the reference time, so holding the key down
                        // gives at most one move per threshold interval.
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }

                return false;
            }
        });

        // DPAD_RIGHT jumps to the first grid item, scrolls the pane right and shows the group
        // info. The search bar appears 700 ms later, after the scroll. Returning false keeps the
        // list's own key handling.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();

                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT );
                        if(groupInfoLayout!=null){
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(searchDialog!=null){
                                    searchDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                return false;
            }
        });
        // When focus returns to the category list, the group info is hidden and the search bar
        // becomes invisible, reversing what DPAD_RIGHT showed.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    if(groupInfoLayout!=null){
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchDialog.setVisibility(View.INVISIBLE);
                }
            }
        });

        // These ids tie keypad focus between the two panes and keep the search controls' up, down
        // and left moves pointing at the grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        searchET.setNextFocusLeftId(R.id.vod_chan_list);
        searchET.setNextFocusDownId(R.id.vod_chan_list);
        searchET.setNextFocusUpId(R.id.vod_chan_list);
        searchButton.setNextFocusDownId(R.id.vod_chan_list);
        searchButton.setNextFocusUpId(R.id.vod_chan_list);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d(TAG, "metrics density: " + displaymetrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Values near common panel heights are snapped to them. For example 1200 becomes 1080 and
        // 700 becomes 720, while other heights are kept as reported.
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800){
            displayHeight = 720;
        }

        // Get the width of the device in pixels
        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350){
            displayWidth = 1280;
        }


        DisplayMetrics displaymetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics1);
        // At DENSITY_560 the grid is forced to five columns. Other densities keep the column count
        // from the layout.
        if(displaymetrics1.densityDpi == DisplayMetrics.DENSITY_560)
        {
            chanList.setNumColumns(5);
        }
        // The group label updates at once, but loading is left to catInfoTimer. If sampleImg is
        // visible, a timer chain is already running and only lastCatShowing moves forward.
        // Otherwise a new chain starts. The first event after the list is filled is skipped
        // through execOncePlease.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if (label != null && chanCategory!=null) {
                        chanCategory.setText("Group  :  " + label.getText().toString());
                    }

                    if (execOncePlease == true) {
                        indexIs = position;

                        // delay loading the category until the selection settles
                        if (sampleImg.getVisibility()==View.VISIBLE){
                            lastCatShowing = SystemClock.uptimeMillis();
                        }
                        else {
                            dismissCatInfoLayout=false;
                            new Handler().postDelayed(catInfoTimer,  100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }

                    }

                    execOncePlease = true;

                    searchDialog.setVisibility(View.INVISIBLE);

                } catch (final Exception e) {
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

                // onLongClick stays true while a favourites dialog opened by a long press is
                // waiting. Clicks are ignored until one of its buttons clears the flag.
                if (onLongClick==true){
                    return;
                }

                try {
                    if(isNetworkAvailable()) {
                        VodCategory vodCategory = adapter.getCategory();
                        VodChannel vodChannel = null;
                        if (favoriteClicked){
                            vodChannel =  curFavChannels.get(position);
                        } else {
                            // For an unloaded position, getItem queues that page and returns null,
                            // so clicking a slot that is still empty does nothing.
                            vodChannel =  (VodChannel) adapter.getItem(position);
                        }

                        if (vodChannel != null){


                            // A censored title asks for the PIN first, and showVodLockDialog then
                            // does the same routing as below.
                            if ( vodChannel.isCensored()){
                                showVodLockDialog(vodCategory, vodChannel);
                            } else {
                                // The chosen title and its category are handed over through
                                // ChannelManager for the detail activity to read. In favourites
                                // the category is looked up by the title's category name, and a
                                // synthetic "*"/All category is used when no category by that name
                                // exists.
                                ChannelManager.setVodChannel(vodChannel);
                                if (favoriteClicked){
                                    Log.d(TAG, "onItemClick: " + vodChannel.channelCategory());
                                    VodCategory category =  VodCategory.lookupCategory(vodChannel.channelCategory());
                                    if (category != null) {
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(category);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                    }
                                } else {
                                    ChannelManager.setVodCat(vodCategory);
                                }

                                // Routing: a title with files opens the viva detail screen, one
                                // with a non-empty series list opens the drama detail screen, and
                                // anything else opens the single-movie screen.
                                if(vodChannel.getHasFiles()>0) {
                                    Log.d(TAG, "onItemClick: drama viva");
                                    Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesTvVivaDetailActivity.class);
                                    startActivity(intent);
                                } else {
                                    if(vodChannel.getSeries()!=null && vodChannel.getSeries().size()>0){
                                        Log.d(TAG, "onItemClick: drama detail");
                                        Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesDramaDetailActivity.class);
                                        startActivity(intent);
                                    }
                                    else {
                                        Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesSingleActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }else {
                        Toast.makeText(MacroTvTvSeriesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ecx){
                    ecx.printStackTrace();
                    // Any failure while opening a title is printed and shown as a long toast with
                    // the exception's message.
                    Toast.makeText(MacroTvTvSeriesActivity.this, "e: " + ecx.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

        // A long press opens an add or remove dialog for the pressed title, depending on whether
        // favourites are shown. A null item, which is a slot still loading, opens nothing and
        // leaves onLongClick false.
        this.chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                VodChannel vodChannel = null;
                if (favoriteClicked){
                    vodChannel = curFavChannels.get(position);
                } else {
                    vodChannel = (VodChannel) adapter.getItem(position);
                }
                onLongClick = vodChannel != null;

                if (vodChannel != null){

                    // To reject favorite of locked channel
                    if (vodChannel.isCensored()) {
                        onLongClick=false;
                        Toast.makeText(MacroTvTvSeriesActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    final AlertDialog alertDialog = new AlertDialog.Builder(MacroTvTvSeriesActivity.this, R.style.AlertDialogTheme).create();

                    if (favoriteClicked){
                        alertDialog.setTitle("Remove");
                        alertDialog.setMessage("Do you want to remove " + vodChannel.channelName() + " from Favorite?");
                        // The dialog cannot be dismissed with BACK, so one of its two buttons
                        // always runs and resets onLongClick. Otherwise grid clicks would stay
                        // blocked.
                        alertDialog.setCancelable(false);

                        final VodChannel curCh = vodChannel;
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    if (favMoviesDB != null){
                                        // After the delete, the whole favourites list is re-read
                                        // rather than edited in place, and the counter restarts at
                                        // 1 with the new size.
                                        favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        if (channelsCountTv!=null){
                                            if (curFavChannels != null){
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                                            }
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                onLongClick=false;
                                HomeActivity.hideActionBar(MacroTvTvSeriesActivity.this);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick=false;
                                HomeActivity.hideActionBar(MacroTvTvSeriesActivity.this);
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

                                if (favMoviesDB != null){
                                    // checking already added to fav
                                    Boolean isRowExist =  favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName);

                                    if(isRowExist)
                                    {
                                        Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        favMoviesDB.insertCatData(curCh,Constants.connectedServerName);
                                    }
                                }

                                onLongClick=false;
                                HomeActivity.hideActionBar(MacroTvTvSeriesActivity.this);

                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick=false;
                                HomeActivity.hideActionBar(MacroTvTvSeriesActivity.this);
                            }
                        });
                        alertDialog.show();
                    }
                }
                return false;
            }
        });

        // This listener is only registered from API 19 up. Below that, moving through the grid
        // does not update the detail pane or vodChannel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            this.chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        if (favoriteClicked){
                            vodChannel = curFavChannels.get(position);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        if (vodChannel != null){
                            try {
                                // The poster loads asynchronously, with a placeholder shown until
                                // it arrives.
                                Picasso.with(MacroTvTvSeriesActivity.this).load(vodChannel.logoUrl()).placeholder(R.drawable.placeholderblue1).into(poster);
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
                            // A running time such as "95" is shown as "95 min". An empty time
                            // blanks the field so the previous title's value does not remain.
                            if (!vodChannel.getTime().isEmpty()){
                                length.setText(vodChannel.getTime() + " min");
                            } else {
                                length.setText(" ");
                            }
                        }
                        // Converts the zero-based position to the counter's one-based form.
                        // Position 4 of a 120-item category shows "5 / 120".
                        selChannelPos = position + 1;
                        try {
                            if (channelsCountTv!=null){
                                channelsCountTv.setText(selChannelPos+" / " + totalCategoryItems);
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        destroying = false;
        // A null category makes the first task fetch the category list and then the first page of
        // the category at index 2.
        downloadMovieList(null, 0,1);

        // Whenever the navigation or status bar becomes visible, it is hidden again two seconds
        // later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)==0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(MacroTvTvSeriesActivity.this);
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Binds the detail-pane views filled by the grid's selection listener. It must run before that
     * listener can fire.
     */
    private void init() {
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

    void showProgress()
    {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    void hideProgress()
    {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Search dialog opened by the MENU key. Its local searchET shadows the field, so the dialog's
     * own box is read. The dialog closes before onMainSearch starts, and empty text only gives a
     * toast.
     */
    public void showSearchDialog(){
        try{
            final Dialog seriesEpDialog = new Dialog(this);

            LayoutInflater inflater2 = getLayoutInflater();
            View lockDialogView = inflater2.inflate(R.layout.vod_search_dialog, null);
            final EditText searchET = (EditText)lockDialogView.findViewById(R.id.search_et);
            Button okButton = (Button)lockDialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button)lockDialogView.findViewById(R.id.search_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(lockDialogView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchET !=null && searchET.getText().toString().isEmpty()){
                        Toast.makeText(MacroTvTvSeriesActivity.this, "no text found to search",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                            seriesEpDialog.dismiss();
                        }
                        onMainSearch(searchET.getText().toString(), null);
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesEpDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * SEARCH is consumed. MENU opens the search dialog and still falls through to super. BACK
     * either consumes the press left over from the grid or ends the background work and finishes.
     * The favourite key toggles vodChannel in or out of favourites.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFocusOnVOD){
                isFocusOnVOD = false;
                return true;
            }

            hideProgress();
            // Cancel only sets a flag that the tune and download retry loops check, so a request
            // already sent still completes.
            if (asyncTuneThread != null){
                asyncTuneThread.Cancel();
                asyncTuneThread=null;
            }

            if (currentDownloadTask != null){
                currentDownloadTask.Cancel();
                currentDownloadTask=null;
            }
            finish();
        }
        else if (keyCode == Constants.favButton && vodChannel != null){

            if (favoriteClicked){

                try {
                    if (favMoviesDB != null){
                        favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                        curFavChannels.clear();
                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                        customeFavoriteAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        if (channelsCountTv!=null){
                            if (curFavChannels != null){
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                        }
                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            } else {

                // Outside favourites the key adds the selected title unless the same channel id is
                // already stored for this server.
                if (favMoviesDB != null){
                    // checking already added to fav
                    Boolean isRowExist =  favMoviesDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName);

                    if(isRowExist)
                    {
                        Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                        favMoviesDB.insertCatData(vodChannel, Constants.connectedServerName);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Search results are written by DownloadMovieList on a background thread, so every access to
     * movieSearchList locks on that object.
     */
    private void clearMovieSearchList(){
        synchronized(movieSearchList)
        {
            movieSearchList.clearVodChannels();
            return;
        }
    }

    private void updateMovieSearchList(Vector<VodChannel> vodChannels)
    {

        // A null result from the search call leaves the list unchanged.
        if (vodChannels==null){
            return;
        }

        // locked channels are left out of search results
        synchronized (movieSearchList){
            for (VodChannel channel: vodChannels){
                if (!channel.isCensored()){
                    movieSearchList.addVodChannel(channel);
                }
            }
        }

        return;
    }


    /**
     * Indexed read and size, taken under the same lock as the background writer.
     */
    private VodChannel getMovieSearchList(int idx)
    {

        synchronized (movieSearchList)
        {
            return movieSearchList.getVodChannels().get(idx);
        }
    }
    private int sizeMovieSearchList()
    {
        synchronized (movieSearchList){
            return movieSearchList.getVodChannels().size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        hideProgress();
        // On return with request code 100, the categories are reloaded if the shared category list
        // is empty.
        if (requestCode == 100){
            if (ChannelManager.getAllSeriesCategories().isEmpty()){
                downloadMovieList(null, 0,1);
            }
        }
        HomeActivity.hideActionBar(this);
    }

    /**
     * Elapsed realtime of the last DPAD_DOWN that the grid accepted. Because it starts at 0, the
     * first press always passes.
     */
    private long lastClickTime = 0;
    boolean onLongClick;

    /**
     * Grid adapter over one VodCategory. It reports the category's total item count, serves loaded
     * titles from the category or from ChannelManager's movie list, and queues the page for any
     * position that is not loaded yet. setCategory must run before the grid asks for a count,
     * because every method reads cat.
     */
    class MovieAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        VodCategory cat;
        int lastPosition=-1;

        public MovieAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory cat)
        {
            this.cat=cat;
        }
        public VodCategory getCategory() { return cat; }
        public int getLastPosition() { return lastPosition; }
        @Override
        public int getCount()
        {
            int count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies "+count);
            return count;
        }

        @Override
        public Object getItem(int pos)
        {
            // Negative positions return null without queuing anything.
            if( pos < 0 )
            {
                return null;
            }
            else if( cat.getId().equalsIgnoreCase("*") && !cat.isSearch() ) {
                // item not loaded yet: request the page that holds it
                if (pos >= ChannelManager.getMovieList().size() && pos < cat.getTotalItems()) {
                    // The page index is the position divided by the page size. Example: with 14
                    // items per page, position 30 queues page range (2, 3). Several slots on the
                    // same page produce equal DownloadItems, so the page is queued only once.
                    int idx = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx + 1);
                    return null;
                }
                return ChannelManager.getMovieList().get(pos);

            } else {
                if (pos >= cat.getVodChannels().size() && pos < cat.getTotalItems()) {
                    int idx = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx + 1);
                    return null;
                }
                return cat.getVodChannels().get(pos);
            }
        }
        @Override
        public long getItemId(int pos)
        {
            // lastPosition lets onMovieListDownloaded and onMoviesListUpdate restore the selection
            // after re-binding below API 19. On those versions this also calls getItem, which
            // queues the page for an unloaded position.
            lastPosition = pos;
            if( Build.VERSION.SDK_INT < 19 ) {
                VodChannel vodChannel = (VodChannel) getItem(lastPosition);
            }
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            if( convertView == null )
            {
                convertView = inflater.inflate(R.layout.category_tv_text_item31, parent, false);
            }

            ImageView moviePoster = (ImageView)convertView.findViewById(R.id.movie_logo);
            TextView name = (TextView)convertView.findViewById(R.id.label);
            TextView rating = (TextView)convertView.findViewById(R.id.movie_rating);
            ImageView movieLock = (ImageView) convertView.findViewById(R.id.movie_lock);

            // Same split as getItem: an unloaded slot queues its page and shows an empty name,
            // while a loaded one gets its name, rating, poster and lock icon.
            if(cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (pos >= ChannelManager.getMovieList().size() && pos < cat.getTotalItems()) {
                    int idx = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx + 1);
                    name.setText("");
                } else {
                    VodChannel vodChannel = ChannelManager.getMovieList().get(pos);
                    name.setText(vodChannel.channelName());
                    rating.setText(vodChannel.getRatingImdb());

                    try {
                        Picasso.with(MacroTvTvSeriesActivity.this).load(vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(moviePoster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The lock icon marks censored titles, which ask for the PIN when clicked.
                    if (vodChannel.isCensored()) {
                        movieLock.setVisibility(View.VISIBLE);
                    } else {
                        movieLock.setVisibility(View.GONE);
                    }
                }
            }
            else {
                if (pos >= cat.getVodChannels().size() && pos < cat.getTotalItems()) {
                    int idx = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx + 1);
                    name.setText("");
                } else {
                    VodChannel vodChannel = cat.getVodChannels().get(pos);
                    name.setText(vodChannel.channelName());
                    rating.setText(vodChannel.getRatingImdb());
                    try {
                        Picasso.with(MacroTvTvSeriesActivity.this).load(vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(moviePoster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (vodChannel.isCensored()) {
                        movieLock.setVisibility(View.VISIBLE);
                    } else {
                        movieLock.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * One reusable category that holds the current search results. onMainSearch copies the current
     * category's ids into it and marks it as a search, and DownloadMovieList fills it from a
     * background thread.
     */
    VodCategory movieSearchList = new VodCategory();
    /**
     * FIFO queue of pending loads. The head stays in the list while its task runs and is removed
     * only in onMovieListDownloaded, so re-queuing the page in flight is also treated as a
     * duplicate.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * True until the first onMoviesListUpdate has put the categories into catsList.
     */
    boolean catsListEmpty = true;
    /**
     * Query with spaces turned into %20. The background task reads it when it reaches the search
     * call, not when the request is queued.
     */
    String searchedMovie = null;
    String abcMovie = null;

    /**
     * Adds a load request unless an equal one is already queued or running, then tries to start
     * the queue head. Example: getView for positions 30 and 31 with 14 per page both build (cat,
     * 2, 3), and the second is dropped.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        Iterator<DownloadItem> iterator = downloads.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found) {
            downloads.add(item);
        }
        dequeueDownload();
    }

    void dequeueDownload() {
        if( !downloads.isEmpty() )
        {
            // Only one task runs at a time. gettingMovieList is set here and cleared in
            // onMovieListDownloaded, which then calls this method again for the next item.
            if( !gettingMovieList )
            {
                DownloadItem item = downloads.get(0);
                gettingMovieList = true;
                // A previous task only gets its cancel flag, which ends its retry loop but not a
                // request it is already making.
                if( currentDownloadTask != null) currentDownloadTask.Cancel();
                Log.d(TAG, "dequeueDownload: " );
                currentDownloadTask = new DownloadMovieList(MacroTvTvSeriesActivity.this, item.cat, item.start, item.end);
                currentDownloadTask.execute();
                showProgress();
            }
        }
    }

    /**
     * Key for the download queue. Two items with null categories are always equal, whatever their
     * range, so a second category-list request is dropped. Otherwise the search flag must match,
     * the ids must match ignoring case, and start and end must be identical. The class is only
     * compared through equals in the queue scan.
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
        public boolean equals( Object object ) {
            if( object instanceof DownloadItem ) {
                DownloadItem item = (DownloadItem)object;
                if( item.cat == null && cat == null ) {
                    return true;
                } else if( item.cat == null || cat == null ) {
                    return false;
                } else {
                    if( item.cat.isSearch() != cat.isSearch() )
                        return false;
                    else {
                        if (item.cat.getId().equalsIgnoreCase(cat.getId()) && item.start == start && item.end == end) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * destroying stops the setDateTime chain and makes onMovieListDownloaded return at once.
     * AsyncTask.cancel(true) means a cancelled task's onPostExecute is not delivered.
     */
    @Override
    public void onDestroy() {
        destroying = true;

        if( currentDownloadTask != null ) currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if( currentDownloadThread != null && currentDownloadThread.isAlive() )
            currentDownloadThread.stop();
        currentDownloadThread = null;

        super.onDestroy();
    }

    /**
     * Runs on the UI thread after every task. It updates the counter, builds or refreshes the
     * grid, advances the download queue, and then reports any protocol error in a dialog whose
     * dismissal finishes the activity.
     */
    public void onMovieListDownloaded(VodCategory cat1)
    {
        if( destroying) return;

        try {
            if (channelsCountTv!=null){
                channelsCountTv.setText(selChannelPos+" / " + totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: " + "movies");

            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: " + "if " + "movies");

                // When the grid does not exist yet and the task loaded categories, the category at
                // index 2 is shown. This is the same index that onMoviesListUpdate selects and the
                // null-category task fetches.
                if( cat1 == null && ChannelManager.getAllSeriesCategories().size() > 2 ) cat1 = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());

                if (cat1 != null) {

                    Log.d(TAG, "onMovieListDownloaded: " + "comes in else " + "movies"+ " " + cat1.getChannels().size());

                    adapter = new MovieAdapter(MacroTvTvSeriesActivity.this);

                    adapter.setCategory(cat1);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: " + "else " + "movies");
                // A search result replaces the category shown only when the grid is not already
                // showing search results.
                if( cat1 != null && cat1.isSearch() && !adapter.getCategory().isSearch() )
                    adapter.setCategory(cat1);
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is set again and the selection restored. lastPosition is the
                // last position passed to getItemId, so focus stays on the item the user was on.
                if( Build.VERSION.SDK_INT < 19 ) {
                    int lastPosition = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPosition);
                } else {
                    chanList.invalidate();
                }
            }

            // Popping the head must happen before dequeueDownload, so that the next queued item
            // becomes the head that the next task runs.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();

            // A last error of 0 means success, and nothing more is done.
            if (StalkerProtocol.getLastError()==0){
                return;
            }
            // At most one error dialog is shown, however many queued tasks fail.
            if( errorDialog != null && errorDialog.isShowing() )
                return;
            // When the protocol status is 1 the message reports an expired account. Any other
            // status reports a connection problem. Both dialogs finish the activity when
            // dismissed.
            if(Constants.stalkerProtocolStatus==1){
                errorDialog = (new AlertDialog.Builder(MacroTvTvSeriesActivity.this)).create();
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
                        MacroTvTvSeriesActivity.this.finish();
                    }
                });
            }
            else {
                errorDialog = (new AlertDialog.Builder(MacroTvTvSeriesActivity.this)).create();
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
                        MacroTvTvSeriesActivity.this.finish();
                    }
                });
            }
            try {
                // show can throw once the activity window is gone, and that failure is ignored.
                errorDialog.show();
            } catch (Exception e) {
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called through onProgressUpdate when the category list arrives. The first call fills
     * catsList, focuses it and selects index 2. Later calls create the grid if needed, or refresh
     * it while a download is running.
     */
    public void onMoviesListUpdate(VodCategory cat)
    {
        if(catsListEmpty){
            Log.d(TAG, "onMoviesListUpdate: " + "called if");

            catsList.setAdapter(new CustomTvArrayAdapter4(MacroTvTvSeriesActivity.this,ChannelManager.getAllSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;

            catsList.requestFocus();
            // This setSelection fires onItemSelected, which only sets execOncePlease, so the
            // category at index 2 is not loaded a second time through catInfoTimer.
            catsList.setSelection(2);

        } else {
            Log.d(TAG, "onMoviesListUpdate: " + "called else");

            if( cat == null ) cat = VodCategory.lookupCategory(ChannelManager.getAllSeriesCategories().get(2).getTitle());

            if (adapter == null && cat != null) {

                adapter = new MovieAdapter(MacroTvTvSeriesActivity.this);

                adapter.setCategory(cat);
                chanList.setAdapter(adapter);

                chanList.invalidate();
            } else {
                if( adapter != null )
                {
                    // The grid is refreshed here only while a task is in progress. Otherwise
                    // onMovieListDownloaded handles the refresh.
                    if (gettingMovieList) {
                        if( cat.isSearch() && !adapter.getCategory().isSearch() )
                            adapter.setCategory(cat);
                        adapter.notifyDataSetChanged();
                        if( Build.VERSION.SDK_INT < 19 ) {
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

    }

    /**
     * Turns a DATE_FORMAT string into a label. 0 days ago gives "Today", 1 gives "Yesterday", 2 to
     * 7 give "Last Week", and older dates give the month name and year. Example: nine days back
     * gives that month and year. A date that cannot be parsed gives "month".
     */
    private String getPublishDay(String date) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        String today = df.format(c.getTime());
        long days = checkUtils.getDaysBetweenDates(date, today);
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
            Date publishDate = df.parse(date);
            Calendar publishCalendar = Calendar.getInstance();
            publishCalendar.setTime(publishDate);
            return monthFormat.format(publishCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }

    /**
     * Starts the player for a result with the given request code, passing the stream and display
     * data as the extras "url", "description", "logo" and "name".
     */
    protected void openPlayer(String url, String description, String logo, String name, int requestCode) {
        Intent intent = new Intent(this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onOpenSerie(String serie) {

    }

    @Override
    public void onCancelSerie() {

    }

    /**
     * Called on the UI thread with the URL built by AsyncTuneRunnable. Any non-zero protocol error
     * shows a "Cannot Play" dialog and stops. Otherwise the player opens with request code 0.
     */
    public void asyncTune(VodChannel vodChannel, String url) {
        if (StalkerProtocol.getLastError()!=0){
            if(Constants.stalkerProtocolStatus==1){
                AlertDialog alertD = (new AlertDialog.Builder(MacroTvTvSeriesActivity.this)).create();
                alertD.setTitle("Error");
                alertD.setMessage("Cannot Play at this time. please try later.");
                alertD.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try{
                    alertD.show();
                }catch (Exception e){
                }
            } else {
                AlertDialog alertD = (new AlertDialog.Builder(MacroTvTvSeriesActivity.this)).create();
                alertD.setTitle("Error");
                alertD.setMessage("Cannot Play at this time. please try later.");
                alertD.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try{
                    alertD.show();
                }catch (Exception e){
                }
            }
            return;
        }

        String streamUrl = url;
        // An empty or null URL, for example after the tune loop stopped on an authentication
        // failure, falls back to the channel's own stream URL.
        if( streamUrl == null || streamUrl.isEmpty() )
            streamUrl = vodChannel.streamUrl();

        Log.d("Bala", "go to player...");

        openPlayer(streamUrl,vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(),0);
    }

    /**
     * Spaces are sent as %20, for example "star wars" becomes "star%20wars". The search reuses the
     * current category's ids and always starts from page 0. Nothing is searched until a category
     * has been loaded.
     */
    public void onMainSearch(String search, String abc) {
        if (adapter == null) {
            return;
        }
        // Leaving the favourites view puts MovieAdapter back on the grid, so search results can be
        // shown there.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        this.searchedMovie = search.replaceAll(" ", "%20");
        this.abcMovie = abc;
        VodCategory cat = adapter.getCategory();
        // The shared search category is emptied and re-labelled under the lock before the new task
        // can add to it.
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        // The range (0, 0) makes the task pass 0 as the page argument to the search call.
        // Repeating the same search while one is queued or running is dropped as a duplicate.
        downloadMovieList(movieSearchList, 0, 0);
    }

    public boolean isGettingMovieList() { return gettingMovieList; }
    /**
     * True from dequeueDownload until onMovieListDownloaded. doInBackground also sets it from the
     * worker thread.
     */
    boolean gettingMovieList = false;

    /**
     * The single error dialog created by onMovieListDownloaded. It is kept so that a second
     * failure does not open another one.
     */
    AlertDialog errorDialog = null;
    /**
     * Background load for one queue item. It authenticates when needed, then runs a text search, a
     * letter pick, the category list plus the first page of index 2 (null category), or one page
     * of a category. onPostExecute always hands the result back to onMovieListDownloaded, even
     * when doInBackground returned early, so the queue keeps moving.
     */
    class DownloadMovieList extends AsyncTask<String, String, String>
    {
        boolean canceled;
        public void Cancel() { canceled = true; }

        int start,end;
        VodCategory cat;
        MacroTvTvSeriesActivity context;

        public DownloadMovieList(MacroTvTvSeriesActivity context, VodCategory cat, int start, int end)
        {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... vals)
        {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called " + "movies");
            int errorCount = 0;
            boolean error = false;
            do {
                // authenticate again when there is no token yet or the last request was refused
                if(error || StalkerThread.getAuth() == null) {

                    String auth = null;
                    int res = 0;
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if(res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if(!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) ) {
                            return null;
                        }
                        res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if( res != 0 )
                            return null;
                    } else if (res != 0){
                        return null;
                    }
                }

                // A text search wins over a letter pick, and both return after a single request
                // without retrying.
                if( cat != null && cat.isSearch() && context.searchedMovie != null )
                {
                    Vector<VodChannel> vc = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);

                    context.updateMovieSearchList(vc);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
                if( cat != null && cat.isSearch() && context.abcMovie != null )
                {
                    Vector<VodChannel> vc = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(vc);
                    return null;
                }
                else {
                    try {
                        int err = 0;

                        if (cat == null) {
                            Vector<VodCategory> vc = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                            err = StalkerProtocol.getLastError();
                            error = false;
                            // A 403 sets error for up to two retries. The first and second 403
                            // each retry with a fresh token, and the third ends the loop, so there
                            // are at most three attempts.
                            if (err == 403) {
                                if (++errorCount < 3)
                                    error = true;    // retry
                            }
                            if (vc.isEmpty()) {
                                // In a do-while, continue jumps to the loop condition, so an empty
                                // list is retried only when a 403 has set error. Otherwise the
                                // task ends with no categories.
                                continue;
                            }

                            ChannelManager.updateVodCategories(vc, MacroTvTvSeriesActivity.this);
                            // The category list is shown through onProgressUpdate before the first
                            // page is fetched, so the left pane can appear while the grid is still
                            // loading.
                            publishProgress(vals);
                            Vector<VodChannel> vcr = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getAllSeriesCategories().get(2), start, end);
                            if (cat != null) {
                                if (cat.getTitle().equalsIgnoreCase("ALL")) {
                                    ChannelManager.updateMovieList(vcr);
                                }
                            }
                            try {
                                totalCategoryItems = ChannelManager.getAllSeriesCategories().get(2).getTotalItems();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else {
                            Vector<VodChannel> vcr = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                            // Pages of a category titled ALL (any case) are also merged into
                            // ChannelManager's movie list, which MovieAdapter reads for the "*"
                            // category.
                            if (cat.getTitle().equalsIgnoreCase("ALL")) {
                                ChannelManager.updateMovieList(vcr);
                            }

                            try {
                                totalCategoryItems = cat.getTotalItems();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (error && canceled==false);

            return null;
        }

        /**
         * Runs on the UI thread and fills or refreshes the category list.
         */
        @Override
        protected final void onProgressUpdate(final String... values)
        {

            onMoviesListUpdate(cat);

        }

        @Override
        protected final void onPostExecute(final String result)
        {
            context.onMovieListDownloaded(cat);
        }

    }

    /**
     * Returns true as soon as any known network is in CONNECTED state. Unlike isNetworkAvailable,
     * it does not look only at the active network.
     */
    public boolean isConnectingToInternet(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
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
     * Builds a temporary playback URL for channel ch on a background thread and posts it to
     * asyncTune on the UI thread. Cancel stops both the retry loop and the final post.
     */
    class AsyncTuneRunnable implements Runnable
    {
        MacroTvTvSeriesActivity context;
        VodChannel ch;
        String cmd;
        String streamUrl;
        boolean canceled;
        public void Cancel() { canceled = true; }

        public AsyncTuneRunnable(MacroTvTvSeriesActivity context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }


        public void run() {
            streamUrl = "";
            int errorCountGauth = 0;
            boolean error = false;

            do {
                // authenticate again when there is no token yet or the last request was refused
                if(error || StalkerThread.getAuth() == null) {
                    // Same authentication sequence as DownloadMovieList. A failure here leaves the
                    // loop with streamUrl empty, so asyncTune later falls back to the channel's
                    // own URL.
                    String auth = null;
                    int res = 0;
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed() ) {
                        if( !StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) ) {
                            break;
                        }
                        res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if( res != 0 )
                            break;
                    } else if (res != 0) {
                        break;
                    }
                }

                // The default path comes from the channel number, e.g. channel 57 gives
                // "/media/57.mpg". It is replaced by the channel's stream URL when that URL does
                // not start with http, https, rtmp or rtsp.
                String cmdurl = "/media/" + ch.channelNumber() + ".mpg";

                String cmdseas = ch.getSelectedSerie();

                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    cmdurl = ch.streamUrl();
                }

                String dstUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmdurl, cmdseas, "");
                error = false;
                // Only the first 403 retries, because errorCountGauth becomes 1, which is below 2.
                // A second 403 keeps the URL from that attempt.
                if( StalkerProtocol.getLastError() == 403 ) {
                    if( ++errorCountGauth < 2 )
                        error = true;    // retry
                }
                streamUrl = dstUrl;
            } while( error && canceled==false );

            if( canceled )
                return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });

        }
    }

    /**
     * Fetches the grid scroll threshold. The response must be JSON whose "hold" value parses as an
     * integer number of milliseconds. A missing key, a non-number or a network error sets the
     * threshold to 800.
     */
    private void getPlayerThreshHoldVolley() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.vodThreshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String hold = json.getString("hold");
                            if (hold != null){
                                threshHoldDelay = Integer.parseInt(hold);
                                Log.d(TAG, "onResponse: " + threshHoldDelay);
                            }
                        }
                        catch (Exception e) {
                            threshHoldDelay = 800;
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                threshHoldDelay = 800;
            }
        });


        // Ten-second timeout, one retry and a backoff multiplier of 1.0. Caching is turned off so
        // each launch reads the current value.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1 , 1.0f));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Minimum gap in milliseconds between accepted DPAD_DOWN presses in the grid. It is replaced
     * by the server value when one is received.
     */
    private int threshHoldDelay = 800;

    /**
     * PIN prompt for a censored title. A correct PIN stores the title and category in
     * ChannelManager and opens the detail screen the same way a grid click does, while a wrong PIN
     * only shows a toast.
     */
    private void showVodLockDialog(final VodCategory vodCategory, final VodChannel vodChannel){
        try{
            final Dialog seriesEpDialog = new Dialog(this);

            LayoutInflater inflater2 = getLayoutInflater();
            View lockDialogView = inflater2.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText)lockDialogView.findViewById(R.id.lock_et);
            Button okButton = (Button)lockDialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button)lockDialogView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(lockDialogView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()){
                        Toast.makeText(MacroTvTvSeriesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The typed text must equal the parental password exactly, case included.
                        if(reqET.getText().toString().equals(StalkerProtocol.getParentPassword())){
                            ChannelManager.setVodChannel(vodChannel);
                            // As in the click handler, favourites look up the category by the
                            // title's category name and fall back to a synthetic "*"/All category.
                            if (favoriteClicked){
                                Log.d(TAG, "onItemClick: " + vodChannel.channelCategory());
                                VodCategory category = VodCategory.lookupCategory(vodChannel.channelCategory());
                                if (category != null) {
                                    Log.d(TAG, "onItemClick: in if");
                                    ChannelManager.setVodCat(category);
                                } else {
                                    Log.d(TAG, "onItemClick: in else");
                                    ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                }
                            } else {
                                ChannelManager.setVodCat(vodCategory);
                            }

                            if(vodChannel.getHasFiles()>0) {
                                Log.d(TAG, "onItemClick: drama viva " + vodChannel.getHasFiles());
                                Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesTvVivaDetailActivity.class);
                                startActivity(intent);
                                if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                                    seriesEpDialog.dismiss();
                                }
                            } else {
                                if(vodChannel.getSeries()!=null && vodChannel.getSeries().size()>0){
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(MacroTvTvSeriesActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                        else {
                            Toast.makeText(MacroTvTvSeriesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(seriesEpDialog!=null && seriesEpDialog.isShowing()){
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesEpDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
