/*
 * Runs a two-pane movie browser for remote control navigation: a category list on the left, a grid
 * of movie posters on the right, and a detail panel for the grid item that has focus. Catalogue
 * data arrives through a first-in, first-out queue of DownloadItem requests. dequeueDownload runs
 * the queue one request at a time as a DownloadMovieList task, which signs in when needed, fills
 * ChannelManager and the VodCategory objects in the background, and then calls back
 * onMoviesListUpdate and onMovieListDownloaded on the UI thread. The gettingMovieList flag, the
 * downloads list, the shared adapter and favoriteClicked tie these steps together. Picking a
 * category waits until selection has been still for half a second, then shows either a server
 * category, optionally behind a PIN, or the favourites stored in FavMoviesDB. Clicking a movie
 * hands it to one of three detail screens through ChannelManager.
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
import com.zenvinix.devs.Adapters.CustomArrayAdapter4;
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

/**
 * The SeriesListener callbacks at the end of the class have empty bodies, so this screen reacts to
 * none of them.
 */
public class MoviesBoxGridActivity extends AppCompatActivity implements SeriesListener {

    final String TAG = "MoviesBoxGridActivity";

    /**
     * A single grid adapter that is created lazily in several places (the category timer, the PIN
     * dialog and both download callbacks) and then reused; a later category only swaps its
     * VodCategory through setCategory.
     */
    MovieAdapter adapter;
    TextView channelsCountTv;
    /**
     * Denominator of the "position / total" counter. It is set from a category total, from the
     * favourites count, or from inside doInBackground on the background thread.
     */
    int totalCategoryItems;
    public static final String DATE_FORMAT = "d/M/yyyy";
    HorizontalScrollView horizontalScrollView;
    ImageView sampleImg;
    Utils checkUtils;
    /**
     * Starts false so that the first category selection event only updates the group label. That
     * event fires when onMoviesListUpdate calls setSelection(2), and that category's first page is
     * already being fetched by the initial null-category download.
     */
    boolean execOncePlease;
    TextView chanCategory;
    LinearLayout groupInfoLayout;
    public static boolean ifChildEpisode ;
    public static String childEpisodeNum = "";
    ListView catsList;
    GridView chanList;
    private int lastExpandedPosition = -1;
    List<String>  seriesListIs = new ArrayList<>();
    /**
     * True while a DownloadMovieList task is in flight. dequeueDownload refuses to start another
     * while it is set, and onMovieListDownloaded clears it, so queued downloads run strictly one
     * after another.
     */
    boolean gettingMovieList;
    DownloadMovieList               currentDownloadTask;
    Thread  currentDownloadThread;
    int lastIdx;
    AsyncTuneRunnable                   asyncTuneThread;
    boolean                             destroying;
    /**
     * Screen size in pixels, snapped to 1920x1080 or 1280x720 when the reported value falls near
     * those sizes; see onCreate.
     */
    static int displayWidth ;
    static int displayHeight;
    /**
     * Set while a long-press favourites dialog is pending, so the click that can follow a long
     * press is ignored. Only the dialog buttons, or an early return in the long-press handler,
     * reset it.
     */
    boolean                             onLongClick;
    /**
     * Favourites read from FavMoviesDB for the connected server. In favourites mode, grid
     * positions index straight into this vector, so it must be refilled and the favourites adapter
     * notified together.
     */
    Vector<VodChannel> curFavChannels = new Vector<>();
    /**
     * Mirrored into Constants.isFavoriteCategorySelected. It decides whether click, long-press and
     * selection handlers read items from curFavChannels or from the movie adapter.
     */
    boolean favoriteClicked = false;    // button state

    /**
     * One-based position of the focused grid item, shown before the slash in the counter.
     */
    int selChannelPos = 0;

    MovieFavouriteAdapter customeFavoriteAdapter;
    VodChannel vodChannel = null;
    FavMoviesDB favMoviesDB;
    /**
     * Category list position from the last selection, read by catInfoTimer once the selection
     * stops moving.
     */
    int                                 indexIs;
    RelativeLayout mainBack;
    /**
     * Uptime of the latest category selection change; catInfoTimer waits until more than 500 ms
     * have passed since this value.
     */
    long lastCatShowing;
    /**
     * Settles category changes. It runs every 100 ms and loads the category only after the list
     * has been still for more than 500 ms. For example, presses at 0, 300 and 600 ms each push
     * lastCatShowing forward, so the first run that acts is at about 1200 ms. While it is pending,
     * sampleImg stays visible, and onItemSelected uses that visibility to tell that a timer is
     * already running.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try{
                // Only the chosen category is loaded, not every category passed over while
                // scrolling.
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                        // Stops further rescheduling, and hiding sampleImg lets the next selection
                        // start a fresh timer.
                        dismissCatInfoLayout = true;
                        sampleImg.setVisibility(View.GONE);

                        // Position 0 is loaded like a normal server category but without the
                        // censorship check that the last branch applies.
                        if (indexIs == 0) {
                            favoriteClicked = false;
                            Constants.isFavoriteCategorySelected = false;

                            VodCategory cat = ChannelManager.getAllVodCategories().get(indexIs);

                            Log.d(TAG, "run: "+cat.getTotalItems()+" "+cat.getId());
                            Log.d(TAG, "run: "+cat.isSearch() +" "+ChannelManager.getMovieList().size() +" "+cat.getMaxPageItems());

                            if(adapter == null) {
                                adapter = new MovieAdapter(MoviesBoxGridActivity.this);
                            }
                            adapter.setCategory(cat);

                            // The "*" category, when it is not a search, reads from the global
                            // ChannelManager movie list rather than its own vector. For example,
                            // with 14 items per page and only 5 movies held, page range 0..1 is
                            // queued. Other categories fetch when their total is still 0 or fewer
                            // than a page is held.
                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                            }
                            } else if (cat.getTotalItems() == 0 ||
                                    cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }

                            // The adapter is notified and then set again, so the grid rebuilds
                            // from the new category even when the same adapter object was already
                            // attached.
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            // Resets the counter to the first item, using the category's
                            // server-reported total rather than the number of movies loaded.
                            if (channelsCountTv!=null && cat!=null){
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                            }

                        } else if (indexIs == 1) { // Favorite Movies
                            // Position 1 is the local favourites list rather than a server
                            // category.
                            favoriteClicked = true;
                            Constants.isFavoriteCategorySelected = true;

                            // Detaches the movie adapter before the vector behind the favourites
                            // adapter is cleared and refilled.
                            chanList.setAdapter(null);
                            curFavChannels.clear();
                            if (favMoviesDB != null) {
                                curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                // A new favourites adapter is built over the shared vector each
                                // time; later removals refresh through notifyDataSetChanged on
                                // this instance.
                                customeFavoriteAdapter = new MovieFavouriteAdapter(MoviesBoxGridActivity.this, R.layout.category_text_item30, curFavChannels);

                                customeFavoriteAdapter.notifyDataSetChanged();
                                chanList.setAdapter(customeFavoriteAdapter);

                                if (channelsCountTv!=null && curFavChannels!=null){
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                                }

                            }
                        } else {
                            favoriteClicked = false;
                            Constants.isFavoriteCategorySelected = false;

                            VodCategory cat = ChannelManager.getAllVodCategories().get(indexIs);

                            // A censored value of 0 opens the category directly; any other value
                            // routes through showLockDialog, which performs the same load after a
                            // correct PIN.
                            if(cat.censored==0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(MoviesBoxGridActivity.this);
                                }
                                adapter.setCategory(cat);

                                if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                    if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                        downloadMovieList(cat, 0, 1);
                                    }
                                } else if (cat.getTotalItems() == 0 ||
                                        cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);

                                if (channelsCountTv!=null && cat!=null){
                                    totalCategoryItems = cat.getTotalItems();
                                    channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                                }
                            } else {
                                // Censored category: ask for the parental PIN first
                                showLockDialog(cat);
                            }
                        }
                    }
                else {
                        // Selection is still moving, so the timer polls again in 100 ms unless a
                        // finished run has already set the dismiss flag.
                        if (dismissCatInfoLayout==false){
                            new Handler().postDelayed(catInfoTimer, 100);
                        }
                    }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * True once catInfoTimer has loaded a category; it stops the timer from rescheduling itself.
     */
    boolean dismissCatInfoLayout;
    /**
     * Detail panel views, bound in init() and filled by the grid selection listener.
     */
    TextView movieName, genre,age, year, rating,length,director,actors,description;
    ImageView poster;
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;
    /**
     * Redraws the date and time label every 20 seconds and stops rescheduling once destroying is
     * set. The clock uses the device's default locale and time zone.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                if (vodDateTv != null)
                    vodDateTv.setText(simpleDateFormat1.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));

                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };
    TextView vodDateTv;
    /**
     * Set when Back is pressed inside the grid. The key listener returns false, so the same press
     * reaches onKeyDown, which sees this flag, clears it and consumes the key instead of closing
     * the screen.
     */
    boolean isFocusOnVOD;

    /**
     * Search text with spaces replaced by %20, read by DownloadMovieList from the background
     * thread.
     */
    String searchedMovie = null;
    /**
     * Second search value, sent through pickVod; both search entry points shown here pass null.
     */
    String abcMovie = null;
    /**
     * One VodCategory reused for every text search. Access is synchronized because doInBackground
     * appends to it while the UI thread may read it.
     */
    VodCategory  movieSearchList = new VodCategory();
    /**
     * True until the first onMoviesListUpdate installs the category list adapter.
     */
    boolean catsListEmpty = true;
    /**
     * Kept so that a second failed download does not stack another error dialog over one still
     * showing.
     */
    AlertDialog errorDialog = null;

    RelativeLayout mainBackLayout;

    EditText searchET;
    ImageButton searchButton;
    LinearLayout searchDialog;
    /**
     * Pending download requests in arrival order. The head stays in the list while it runs and is
     * removed in onMovieListDownloaded, so duplicate checks also cover the running request.
     */
    List<DownloadItem> downloads = new ArrayList<>();
    /**
     * Setup order: background image, detail views, then the shared ChannelManager, VodCategory and
     * VodChannel caches are cleared, listeners and focus links are wired, sizes are read, and last
     * a download with a null category fetches categories and the first movies.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_box_grid);
        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // A background URL saved in preferences replaces the bundled drawable; an empty value
            // means none is set.
            String tvbackurl = getSharedPreferences("apppreffile", 0)
                    .getString("apppreftvback", "");
            if(tvbackurl.isEmpty()) {
                // A CustomTarget lets the image become the layout background. A solid theme color
                // shows while loading and stays if loading fails.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesBoxGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesBoxGridActivity.this, R.color.colorSettingBackground));
                    }
                });
            } else {
                Glide.with(this).load(tvbackurl).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesBoxGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesBoxGridActivity.this, R.color.colorSettingBackground));
                    }
                });
            }
        } catch (Exception e) {
            // If the background setup throws, the solid color is applied directly.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesBoxGridActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Must run before the grid selection listener below can fill the detail panel.
        init();
        checkUtils = new Utils();
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        sampleImg = (ImageView) findViewById(R.id.sample_img);
        chanCategory = (TextView) findViewById(R.id.channels_category);
        execOncePlease = false;
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar m = getActionBar();
        if (m != null)
            m.hide();

        if (Build.VERSION.SDK_INT >= 21)
            HomeActivity.hideActionBar(this);

        favMoviesDB = new FavMoviesDB(this);
        // Empties the shared catalogue caches so this screen always rebuilds categories and movies
        // from a fresh download.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchET = (EditText)findViewById(R.id.search_et);
        searchButton = (ImageButton)findViewById(R.id.movie_drama_search_button);
        searchDialog = (LinearLayout)findViewById(R.id.search_dialog);
        // The inline search bar appears only after focus moves into the grid; see the category key
        // listener.
        searchDialog.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast; otherwise the text search starts with no second
                // search value.
                if (searchET!=null && searchET.getText().toString().isEmpty()){
                    Toast.makeText(MoviesBoxGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                }else {
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
        });

        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
            // The clock is drawn once right away, and setDateTime takes over after 20 seconds.
            vodDateTv.setText(simpleDateFormat1.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));

            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The scroll threshold is fetched only when at least one network reports as connected;
            // otherwise it stays at 800 ms.
            if (isConnectingToInternet(this)) {
                getPlayerThreshHoldVolley();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // In the grid, Back scrolls the view back to the category pane and hides the info panel.
        // Key-down on the D-pad down button is throttled.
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
                    // Throttle fast scrolling down the grid
                    if(SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay){
                        return true;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                return false;
            }
        });
        // Moving right from the categories focuses the first grid item, scrolls the grid pane into
        // view, shows the info panel, and shows the search bar 700 ms later. Returning false still
        // lets the list's own key handling run.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                                if (searchDialog!=null){
                                    searchDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        },700);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    return false;
            }
        });
        // Whenever focus returns to the category list, the info panel and search bar are hidden
        // again.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchDialog.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Explicit focus links: the list and the grid point at each other, and the search field
        // and button send up and down moves back to the grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        searchET.setNextFocusLeftId(R.id.vod_chan_list);
        searchET.setNextFocusDownId(R.id.vod_chan_list);
        searchET.setNextFocusUpId(R.id.vod_chan_list);

        searchButton.setNextFocusDownId(R.id.vod_chan_list);
        searchButton.setNextFocusUpId(R.id.vod_chan_list);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display;
        display = wm.getDefaultDisplay();
        // Snaps the height: anything from 1001 to 1399 becomes 1080, and 651 to 799 becomes 720.
        // For example, 1200 becomes 1080, while 900 stays 900.
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800){
            displayHeight = 720;
        }

        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Snaps the width the same way: 1851 to 1999 becomes 1920, and 1201 to 1349 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350){
            displayWidth = 1280;
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDPI = metrics.densityDpi;

        // A density of exactly 560 dpi gets five grid columns; other densities keep the column
        // count from the layout.
        if (densityDPI == 560){
            chanList.setNumColumns(5);
        }
        // Category selection only records the position and starts or extends catInfoTimer; the
        // actual load happens in that runnable.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView catName = view.findViewById(R.id.label);
                    if (catName != null && chanCategory != null)
                        chanCategory.setText("Group" + "  :  " + catName.getText().toString());

                    if (execOncePlease) {
                        indexIs = position;
                        // A visible sampleImg means a timer is already pending, so only its
                        // quiet-period start moves forward.
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            // No timer is pending, so the flag is reset and a new 100 ms poll is
                            // posted.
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

        // Opens a movie: it checks the network, resolves the item for the current mode, asks for a
        // PIN if the movie is censored, and otherwise stores the choice in ChannelManager and
        // starts a detail screen.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onLongClick)
                    return;
                try {
                    if (isNetworkAvailable()) {
                        // The adapter's category is what gets stored as the current category
                        // outside favourites mode, and it is passed to the PIN dialog.
                        VodCategory cat = adapter.getCategory();
                        VodChannel ch;
                        if (favoriteClicked) {
                            ch = curFavChannels.get(position);
                        } else {
                            // getItem returns null for a position whose page has not arrived yet,
                            // after queuing that page, so such a click does nothing.
                            ch = (VodChannel) adapter.getItem(position);
                        }
                        if (ch != null) {
                            if (ch.isCensored()) {
                                showVodLockDialog(cat, ch);
                            } else {
                                ChannelManager.setVodChannel(ch);

                                // A favourite can come from any category, so its category is
                                // looked up by name. If none matches, a synthetic "*" category
                                // titled All is used.
                                if (favoriteClicked) { // If Favorite Category is Selected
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

                                // Picks the next screen: items with files go to
                                // MoviesVivaDramaDetailActivity, items with a non-empty series
                                // list go to MoviesDramaDetailActivity, and all others go to
                                // MoviesSingleActivity. The intents carry no extras, so
                                // ChannelManager is the only handover.
                                if (ch.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva " + ch.getHasFiles());
                                    Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesVivaDramaDetailActivity.class);
                                    startActivity(intent);
                                } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesSingleActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(MoviesBoxGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MoviesBoxGridActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A long press offers to add the item to favourites, or to remove it when the favourites
        // list is showing.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                VodChannel ch;
                if (favoriteClicked) {
                    ch = curFavChannels.get(position);
                } else {
                    ch = (VodChannel) adapter.getItem(position);
                }
                if (ch != null) {
                    // Censored movies cannot become favourites; the flag is reset here because no
                    // dialog will reset it.
                    if (ch.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(MoviesBoxGridActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // The dialog is not cancelable, so one of its two buttons is always what
                    // clears onLongClick.
                    AlertDialog alertDialog = new AlertDialog.Builder(MoviesBoxGridActivity.this, R.style.AlertDialogTheme).create();
                    final VodChannel curCh = ch;
                    if (favoriteClicked) { // If Favorites is selected
                        alertDialog.setTitle("Remove");
                        alertDialog.setMessage("Do you want to remove " + ch.channelName() + " from Favorite?");
                        alertDialog.setCancelable(false);
                        // The negative slot holds the Remove action and the positive slot holds
                        // Cancel, so these labels, not the slot names, describe what the buttons
                        // do.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (favMoviesDB != null) {
                                        // After the database delete, the vector is reloaded and
                                        // the shared favourites adapter is notified, so the grid
                                        // and the counter match the stored rows.
                                        favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();

                                        if (channelsCountTv!=null && curFavChannels!=null){
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                onLongClick = false;
                                HomeActivity.hideActionBar(MoviesBoxGridActivity.this);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick = false;
                                HomeActivity.hideActionBar(MoviesBoxGridActivity.this);
                            }
                        });
                        alertDialog.show();
                    } else { // Favorite is not selected
                        alertDialog.setTitle("Add Movie");
                        alertDialog.setMessage("Do you want to add " + ch.channelName() + " to Favourite?");
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (favMoviesDB != null) {
                                    // Duplicates are detected by channel id and server name; an
                                    // existing entry only shows a toast.
                                    if (favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                        Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favMoviesDB.insertCatData(curCh, Constants.connectedServerName);
                                    }
                                }
                                onLongClick = false;
                                HomeActivity.hideActionBar(MoviesBoxGridActivity.this);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick = false;
                                HomeActivity.hideActionBar(MoviesBoxGridActivity.this);
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    onLongClick = false;
                }
                // Returning false leaves the long press unconsumed, so a click may follow;
                // onItemClick ignores it because onLongClick is still set.
                return false;
            }
        });

        // On API 19 and above, moving focus in the grid fills the detail panel and the counter.
        if (Build.VERSION.SDK_INT >= 19) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (favoriteClicked) {
                            // The focused item is also kept in vodChannel, which the favourites
                            // key in onKeyDown acts on.
                            vodChannel = curFavChannels.get(position);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        if (vodChannel != null) {
                            try {
                                Picasso.with(MoviesBoxGridActivity.this)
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
                            // Length is shown in minutes only when the channel has a time value;
                            // otherwise the field is blanked.
                            if (!vodChannel.getTime().isEmpty()) {
                                length.setText(vodChannel.getTime() + " min");
                            } else {
                                length.setText(" ");
                            }
                        }
                        // Converts the zero-based position to the counter: position 4 with 120
                        // items reads "5 / 120".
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

        // A null category makes DownloadMovieList fetch the category list, publish it, and load
        // the first page of the category at index 2.
        downloadMovieList(null, 0, 1);
        destroying = false;
        // Whenever the status bar or navigation bar comes back, it is hidden again two seconds
        // later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Either flag being cleared is enough to trigger the re-hide.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(MoviesBoxGridActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Asks for the parental PIN before opening a locked movie. The entry is compared with
     * StalkerProtocol.getParentPassword(), and a match takes the same category and routing steps
     * as a normal grid click.
     */
    private void showVodLockDialog(final VodCategory cat, final VodChannel ch) {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText reqET = (EditText) view.findViewById(R.id.lock_et);
            Button button = (Button) view.findViewById(R.id.lock_ok_button);
            Button button1 = (Button) view.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank entry and a wrong PIN each only show a toast, and the dialog stays
                    // open for another try.
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesBoxGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (!StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                        Toast.makeText(MoviesBoxGridActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        ChannelManager.setVodChannel(ch);

                        if (favoriteClicked) { // If Favorite Category is Selected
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
                            Log.d(TAG, "onItemClick: drama viva " + ch.getHasFiles());
                            Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesVivaDramaDetailActivity.class);
                            startActivity(intent);
                            if (seriesEpDialog != null && seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();

                        } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                            Log.d(TAG, "onItemClick: drama detail");
                            Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesDramaDetailActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MoviesBoxGridActivity.this, MoviesSingleActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

            // Cancel only closes the dialog; nothing in ChannelManager has changed.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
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
     * Binds the detail panel views, so it must be called after setContentView and before the grid
     * can report a selection.
     */
    private void init() {
        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length= findViewById(R.id.length);
        rating = findViewById(R.id.rating);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
    }

    /**
     * Uptime of the last accepted D-pad down press in the grid, used by the throttle in onCreate.
     */
    private long lastClickTime=0;
    /**
     * Minimum gap between accepted down presses, in milliseconds. It is replaced by the server
     * value when getPlayerThreshHoldVolley succeeds and set back to 800 on any failure.
     */
    private int threshHoldDelay=800;
    /**
     * Asks for the parental PIN before opening a censored category. On a match it performs the
     * same adapter, page-fetch and counter steps as catInfoTimer's general branch, then closes the
     * dialog.
     */
    public void showLockDialog(final VodCategory cat) {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText reqET = (EditText) view.findViewById(R.id.lock_et);
            Button button = (Button) view.findViewById(R.id.lock_ok_button);
            Button button1 = (Button) view.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field or a wrong PIN keeps the dialog open with a toast.
                    if(reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()){
                        Toast.makeText(MoviesBoxGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if(StalkerProtocol.getParentPassword().equals(reqET.getText().toString())){

                            if (adapter == null) {
                                adapter = new MovieAdapter(MoviesBoxGridActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                        }
                            } else if (cat.getTotalItems() == 0 ||
                                    cat.getVodChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if (channelsCountTv!=null && cat!=null){
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                            }

                            if (seriesEpDialog!= null && seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();

                        } else {
                            Toast.makeText(MoviesBoxGridActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog!= null && seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Checks only the active network, while isConnectingToInternet accepts any network in the
      * CONNECTED state.
      */
     public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // No progress indicator is shown on this screen.
    void showProgress() {
    }

    void hideProgress() {
    }

    /**
     * Pop-up search opened by the menu key. It uses its own local EditText, separate from the
     * inline search bar field of the same name.
     */
    public void showSearchDialog() {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            final EditText searchET = (EditText) view.findViewById(R.id.search_et);
            Button button = (Button) view.findViewById(R.id.search_ok_button);
            Button button1 = (Button) view.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET!=null && searchET.getText().toString().isEmpty()){
                        Toast.makeText(MoviesBoxGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }else {
                        // The dialog closes before onMainSearch queues the search download.
                        if (seriesEpDialog!=null && seriesEpDialog.isShowing())
                            seriesEpDialog.dismiss();
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog!=null && seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Search is swallowed and Menu opens the search dialog. Back is consumed once after leaving
     * the grid, otherwise it cancels work and finishes. The favourites key toggles the focused
     * movie's favourite state. Apart from the two consumed cases, the key is also passed to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        }
        else
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // This Back press already moved focus out of the grid in the grid key
                    // listener, so it is consumed here instead of closing the screen.
                    if (isFocusOnVOD){
                isFocusOnVOD = false;
                return true;
            }
            hideProgress();
            // Cancel() only sets a flag that the worker loops check between retries; it does not
            // stop a request already under way.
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
        else if(keyCode==Constants.favButton){
            if (vodChannel !=null) {
                if (favoriteClicked) { // If Favorites is selected
                    try {
                        if (favMoviesDB != null) {
                            // In favourites mode the key removes the item, reloads the vector and
                            // refreshes the counter, as the long-press Remove button does.
                            favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                            curFavChannels.clear();
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            if (channelsCountTv!=null && curFavChannels!=null){
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1 / "+ String.valueOf(totalCategoryItems));
                            }

                            Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // Favorite is not selected
                    if (favMoviesDB != null) {
                        // Outside favourites mode the key adds the item unless the same channel id
                        // is already stored for this server.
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
        return super.onKeyDown(keyCode,msg);
    }

    /**
     * Pages the grid over a category whose movies arrive in pages. The count is the server total,
     * and any position past the loaded movies queues its page and shows an empty cell until
     * onMovieListDownloaded notifies the adapter.
     */
    class MovieAdapter extends BaseAdapter {
        /**
         * Last position passed to getItemId. On API levels below 19 it restores the selection
         * after the adapter is set again.
         */
        int lastPosition = -1;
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
            // Uses the reported total rather than the loaded count, so the grid reserves cells for
            // pages that have not arrived yet.
            int count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies "+count);
            return count;
        }

        @Override
        public Object getItem(int position) {
            VodChannel chan;
            if (position < 0)
                return null;
            // The "*" category, when it is not a search, is backed by the global ChannelManager
            // movie list; any other category, including a search, uses its own vector.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                // Page is position divided by page size. With 14 items per page, position 30 gives
                // page 2, and the request is for pages 2..3. Repeated requests for the same range
                // are merged in downloadMovieList.
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page+1);
                    return null;
                }
                chan = ChannelManager.getMovieList().get(position);
            }
            else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page+1);
                    return null;
                }
                chan = cat.getVodChannels().get(position);
            }
            return chan;
        }
        @Override
        public long getItemId(int position) {
            // Below API 19, getItem is called only for its side effect of queuing a missing page;
            // its return value is not used.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19) {
                VodChannel chan = (VodChannel) getItem(lastPosition);
            }
            return position;
        }
        VodCategory cat;
        private LayoutInflater inflater;
        private Context context;
        /**
         * The inflater comes from the given context; the adapter is always built with this
         * activity.
         */
        public MovieAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and inflates the layout only when none is offered.
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.category_text_item30,
                        parent, false);
            ImageView movie = (ImageView) convertView.findViewById(R.id.movie_logo);
            TextView movieTxt = (TextView) convertView.findViewById(R.id.label);
            TextView movieRatingTV = (TextView) convertView.findViewById(R.id.movie_rating);
            ImageView movieLockIV = (ImageView) convertView.findViewById(R.id.movie_lock);

            // The same backing-list split as in getItem decides where a cell's movie comes from.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page+1);
                    // A cell whose page is missing queues that page and clears its title until the
                    // data arrives.
                    movieTxt.setText("");
                }
                else {
                    VodChannel chanl = ChannelManager.getMovieList().get(position);
                    movieTxt.setText(chanl.channelName());
                    movieRatingTV.setText(chanl.getRatingImdb());
                    try {
                        Picasso.with(MoviesBoxGridActivity.this)
                                .load(chanl.logoUrl()).fit()
                                .placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1)
                                .into(movie);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // The lock icon follows the movie's censored flag, and both states are set
                    // because cells are recycled.
                    if (chanl.isCensored()){
                        movieLockIV.setVisibility(View.VISIBLE);
                    }else{
                        movieLockIV.setVisibility(View.GONE);
                    }
                }
            }

            else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page+1);
                    movieTxt.setText("");
                }
                else {
                    VodChannel chanl = cat.getVodChannels().get(position);
                    movieTxt.setText(chanl.channelName());
                    movieRatingTV.setText(chanl.getRatingImdb());

                    try {
                        Picasso.with(MoviesBoxGridActivity.this)
                                .load(chanl.logoUrl()).fit()
                                .placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1)
                                .into(movie);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (chanl.isCensored()){
                        movieLockIV.setVisibility(View.VISIBLE);
                    }else{
                        movieLockIV.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }
    /**
     * Empties the shared search category under its lock before a new search fills it.
     */
    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }
    /**
     * Appends one page of search results and skips censored movies; a null page is ignored.
     */
    private void updateMovieSearchList(Vector<VodChannel> newMovieList) {
        if (newMovieList == null)
            return;
        synchronized (movieSearchList) {
            for (VodChannel movie : newMovieList) {
                if (movie.isCensored())
                    continue;
                movieSearchList.addVodChannel(movie);
            }
        }
    }

    /**
     * Reads a single search result under the same lock that the background appends use.
     */
    private VodChannel getMovieSearchList(int position) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(position);
        }
    }
    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * For request code 100 the category download is queued again if the shared category list is
     * still empty.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d(TAG,"onActivityResult req="+req+", res="+res);
        hideProgress();

        if (req == 100) {
            if (ChannelManager.getAllVodCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }
        HomeActivity.hideActionBar(this);
    }

    /**
     * Adds a request unless an equal one is already pending, then tries to start the queue. For
     * example, several cells of the same missing page all compute the same range, and only one
     * item is queued.
     */
    public void downloadMovieList(final VodCategory cat, final int start, final int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean same = false;
        for (DownloadItem dl : downloads) {
            if (dl.equals(item)) {
                same = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!same) {
            downloads.add(item);
        }
        dequeueDownload();
    }
    /**
     * Starts the head request unless the queue is empty or a task is already running.
     */
    void dequeueDownload() {
        if (downloads.isEmpty())
            return;
        if (gettingMovieList)
            return;
        DownloadItem item = downloads.get(0);
        // The flag is set on the UI thread before execute(), so any downloadMovieList call made
        // meanwhile only adds to the queue.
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
     * destroying stops the clock from rescheduling and makes onMovieListDownloaded return at once;
     * cancel(true) requests the task's interruption through AsyncTask.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive())
                currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        super.onDestroy();
    }
    /**
     * Runs on the UI thread after each task finishes. It refreshes the grid for the finished
     * category, pops the queue head, starts the next request, then reports any error left by
     * StalkerProtocol.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying)
            return;
        try {
            if (channelsCountTv!=null){
                // The counter is redrawn because totalCategoryItems may have been updated in the
                // background.
                channelsCountTv.setText(selChannelPos+" / "+String.valueOf(totalCategoryItems));
            }

        Log.d(TAG, "onMovieListDownloaded: movies");
        if (adapter == null) {
            Log.d(TAG, "onMovieListDownloaded: if movies");
            // With no adapter and no category, the grid defaults to the category at index 2, found
            // again by its title.
            if (cat == null && ChannelManager.getAllVodCategories().size() > 2) {
                cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());
            }

            if (cat!=null) {
                Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
            }
        }
        else {
            Log.d(TAG, "onMovieListDownloaded: else movies");
            if (cat != null) {
                // A finished search switches the grid into the search category, while plain page
                // loads only refresh whatever category is shown.
                if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
            }
            adapter.notifyDataSetChanged();

            // Below API 19 the adapter is set again and the last selection restored; newer
            // versions only invalidate the grid.
            if (Build.VERSION.SDK_INT < 19) {
                int pos = adapter.getLastPosition();
                chanList.setAdapter(adapter);
                chanList.setSelection(pos);
            }
            else {
                chanList.invalidate();
            }
        }
        // Removing the head here is what frees the duplicate check for that range and lets
        // dequeueDownload start the next item.
        downloads.remove(0);
        this.gettingMovieList = false;
        hideProgress();
        dequeueDownload();

        // A non-zero last error shows one dialog, and closing it finishes the activity. Status 1
        // shows the expired-account text; any other status shows the connection message.
        if (StalkerProtocol.getLastError() != 0) {
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public  void onDismiss(DialogInterface exteralDialog) {
                        finish();
                    }
                });
            }
            else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public  void onDismiss(DialogInterface exteralDialog) {
                        finish();
                    }
                });
            }
            try {
                // A failure to show the dialog is ignored.
                errorDialog.show();
            } catch(Exception e) {

            }
            return;
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called through publishProgress once categories arrive. The first call installs the category
     * list, focuses it and selects position 2. Later calls only create or refresh the movie
     * adapter.
     */
    public void onMoviesListUpdate(VodCategory cat) {
        if(catsListEmpty){
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter4(this,ChannelManager.getAllVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            // The selection event this causes only sets the group label, because execOncePlease is
            // still false.
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null) {
                // A null category falls back to index 2, as in onMovieListDownloaded.
                cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());
            }
            if (adapter == null  && cat!=null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            else if (adapter != null && gettingMovieList) {
                // The refresh runs only while a download is still marked as running.
                if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT < 19) {
                    int pos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                }
                else {
                    chanList.invalidate();
                }
            }
        }
    }
    /**
     * Labels a publish date in d/M/yyyy form by its distance in days from today, computed by
     * Utils.getDaysBetweenDates. A distance of 0 gives Today, 1 gives Yesterday, and 2 to 7 give
     * Last Week. Anything else, such as 10, gives the month and year of the date itself, and a
     * parse failure returns "month".
     */
    private String getPublishDay(String publishTime) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT);
        String today = dateformat.format(cal.getTime());

        long changedtimeAgo = checkUtils.getDaysBetweenDates(publishTime, today);

        if (changedtimeAgo == 0){
            return "Today";
        } else if (changedtimeAgo == 1) {
            return "Yesterday";
        } else if (changedtimeAgo == 2 || changedtimeAgo == 3 || changedtimeAgo == 4 || changedtimeAgo == 5 || changedtimeAgo == 6 || changedtimeAgo == 7) {
            return "Last Week";
        } else {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
                Date date1 = dateformat.parse(publishTime);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date1);
                return simpleDateFormat.format(cal2.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "month";
    }

    /**
     * Starts the video player with the stream URL, description, logo and title as extras.
     * resumePos is used as the request code that onActivityResult receives.
     */
    protected void openPlayer(String url, String rest, String logoUrl, String name, int resumePos) {
        Intent intent = new Intent(this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description",rest);
        intent.putExtra("logo",logoUrl);
        intent.putExtra("name",name);
        startActivityForResult(intent, resumePos);
    }
    /**
     * Shows an error dialog instead of playing when StalkerProtocol holds an error; both status
     * branches show the same message. Otherwise an empty resolved URL falls back to the channel's
     * own stream URL.
     */
    public void asyncTune(VodChannel channel, String url) {
        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                AlertDialog builder = new AlertDialog.Builder(this).create();
                builder.setTitle("Error");
                builder.setMessage("Cannot Play at this time. please try later.");
                builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public  void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    builder.show();
                } catch(Exception e) {

                }
            }
            else {
                AlertDialog builder = new AlertDialog.Builder(this).create();
                builder.setTitle("Error");
                builder.setMessage("Cannot Play at this time. please try later.");
                builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public  void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    builder.show();
                } catch(Exception e) {

                }
            }
            return;
        }
        if (url == null || url.isEmpty())
            url = channel.streamUrl();
        Log.d("Bala", "go to player...");
        // The channel's actors string is passed as the player's description extra.
        openPlayer(url, channel.getActors(),channel.logoUrl(), channel.channelName(), 0);
    }
    /**
     * Runs a text search inside the category currently in the grid. For example, "star wars"
     * becomes "star%20wars". Without an adapter no category is known, so nothing is queued,
     * although the search text is still stored.
     */
    public void onMainSearch(String movieName, String abcSearch) {
        searchedMovie = movieName.replaceAll(" ","%20");
        abcMovie = abcSearch;
        if (adapter == null)
            return;
        // A search leaves favourites mode and puts the movie adapter back on the grid.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();

        // The reused search category takes the current category's id, title and alias, and the
        // search flag sets it apart from that category both in DownloadItem equality and in
        // onMovieListDownloaded.
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Resolves a temporary stream URL off the UI thread, signing in again when needed. It then
     * hands the result to asyncTune on the UI thread unless it was cancelled.
     */
    class AsyncTuneRunnable implements Runnable {
        public AsyncTuneRunnable(MoviesBoxGridActivity context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }
        public void Cancel() {
            canceled = true;
        }
        MoviesBoxGridActivity context;
        String cmd;
        VodChannel ch;
        String streamUrl;
        boolean canceled;
        @Override
        public void run() {
            String auth;
            streamUrl = "";
            boolean retry = false;
            int retries = 0;

            do {
                // Authenticate again on a retry or when no token is present
                if (retry || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int v = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if ((v==2) && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context)!=0) {
                            break;
                        }
                    } else if (v!=0) {
                        break;
                    }
                }
                String url1 = "/media/" + ch.channelNumber() + ".mpg";
                String sSerie = ch.getSelectedSerie();
                // A stream URL without one of these four schemes is used as the media path as it
                // is; otherwise the path is built from the channel number.
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://")
                        && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")
                        )
                    url1 = ch.streamUrl();
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                        url1, sSerie, "");
                retry = false;
                // A 403 error allows one retry with a fresh sign-in: the first 403 makes retries
                // 1, which is less than 2, and a second 403 ends the loop.
                if (StalkerProtocol.getLastError() == 403) {
                    retries++;
                    if (retries < 2)
                        retry = true;
                }
            } while (retry && !canceled);
            if (canceled)
                return;
            // Even when the URL is empty, asyncTune runs and either shows the stored error or
            // falls back to the channel's URL.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Downloads one queued request in the background: a search page, the category list together
     * with the first movies, or a page of one category. The UI thread is told through
     * onProgressUpdate and onPostExecute.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        MoviesBoxGridActivity context;
        VodCategory cat;
        int start;
        int end;
        boolean canceled;
        public void Cancel() {
            canceled = true;
        }
        public DownloadMovieList(MoviesBoxGridActivity context, VodCategory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }
        protected String doInBackground(String...params) {
            // Set from the background thread as well; dequeueDownload has already set it on the UI
            // thread.
            context.gettingMovieList = true;
            String auth;
            boolean retry = false;
            int retries = 0;
            Log.d(TAG, "doInBackground: called movies");
            do {
                // Authenticate again on a retry or when no token is present
                if (retry || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int v = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if ((v==2) && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context)!=0) {
                            break;
                        }
                    } else if (v!=0) {
                        break;
                    }
                }
                // Text search fetches the page given by end and returns at once, so search
                // requests are not retried.
                if ((cat!=null) && cat.isSearch() && ((context.searchedMovie!=null))) {
                    Vector<VodChannel> newMovieList = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(newMovieList);
                    try{
                        totalCategoryItems = cat.getTotalItems();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
                else if ((cat!=null) && cat.isSearch() && (context.abcMovie != null)){
                    Vector<VodChannel> newMovieList = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(newMovieList);
                    return null;
                }
                try{
                // A null category fetches the category list. A 403 allows up to two retries:
                // retries 1 and 2 are below 3 and retry, and the third 403 stops.
                if (cat == null) {
                    Vector<VodCategory> catsList = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    retry = false;
                    if (StalkerProtocol.getLastError() == 403) {
                        retries++;
                        if (retries < 3)
                            retry = true;
                    }
                    // Categories are stored before publishProgress, so onMoviesListUpdate can
                    // build the list. The first movies are then taken from the category at index
                    // 2.
                    if (!catsList.isEmpty()) {
                        ChannelManager.updateVodCategories(catsList, MoviesBoxGridActivity.this);
                        publishProgress(params);
                        Vector<VodChannel> newMovieList = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getAllVodCategories().get(2), start, end);
                        if ((cat!=null) && cat.getTitle().equalsIgnoreCase("ALL"))
                            ChannelManager.updateMovieList(newMovieList);
                        try{
                            // The counter total comes from that index 2 category.
                            totalCategoryItems = ChannelManager.getAllVodCategories().get(2).getTotalItems();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // A category titled ALL also copies its page into the global movie list that
                    // backs the "*" category.
                    Vector<VodChannel> newMovieList = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    if (cat.getTitle().equalsIgnoreCase("ALL"))
                        ChannelManager.updateMovieList(newMovieList);
                    try{
                        totalCategoryItems = cat.getTotalItems();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } while (retry && !canceled);
            return null;
        }
        /**
         * Runs on the UI thread once the category list is stored.
         */
        @Override
        protected final void onProgressUpdate(String... progress) {
            MoviesBoxGridActivity.this.onMoviesListUpdate(cat);
        }

        /**
         * The Cancel() flag does not skip this, so every finished task still advances the queue.
         */
        @Override
        protected final void onPostExecute(String file_url) {
            context.onMovieListDownloaded(cat);
        }
    }
    /**
     * True as soon as any network reported by the ConnectivityManager is in the CONNECTED state.
     */
    public boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }
    /**
     * Fetches the D-pad scroll threshold from Constants.vodThreshHoldUrl. A body such as
     * {"hold":"500"} sets 500 ms; bad JSON, a non-numeric value or a network error keep 800. The
     * request uses a 10-second timeout, the default retry count and a backoff multiplier of 1.0,
     * and bypasses the cache.
     */
    private void getPlayerThreshHoldVolley() {
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Constants.vodThreshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String res = jObject.getString("hold");
                            if (res != null) {
                                threshHoldDelay = Integer.parseInt(res);
                                Log.d(TAG, "onResponse: "+threshHoldDelay);
                            }
                        } catch (Exception e) {
                            threshHoldDelay=800;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                threshHoldDelay=800;
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * A queued download request. equals is used only by the linear scan in downloadMovieList.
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
        /**
         * Two requests with null categories always match, whatever their ranges. Otherwise the
         * search flag must agree, the ids must match ignoring case, and start and end must be
         * equal, so ("12", 2, 3) matches ("12", 2, 3) but not ("12", 3, 4).
         */
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem)obj;
                if (item.cat == null && cat == null)
                    return true;
                else if (item.cat == null || cat == null)
                    return false;
                else {
                    if (item.cat.isSearch() != cat.isSearch())
                        return false;
                    if (item.cat.getId().equalsIgnoreCase(cat.getId()) && item.start == start && item.end == end)
                        return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onOpenSerie(String serie) {

    }

    @Override
    public void onCancelSerie() {

    }
}
