/*
 * Shows TV series categories in a list on the left and a paged grid of series on the right,
 * loading both in the background through StalkerProtocol. onCreate resets the shared
 * ChannelManager state, wires the views and queues a download through downloadMovieList. That
 * queue holds DownloadItem requests; dequeueDownload runs one DownloadMovieList task at a time,
 * guarded by gettingMovieList. Each task reports through onMoviesListUpdate, which fills the
 * category list, and then onMovieListDownloaded, which refreshes the grid, drops the finished
 * request and starts the next one. MovieAdapter reads loaded items and queues page downloads for
 * rows that are not loaded yet, while catInfoTimer delays switching the grid until category
 * selection settles.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomBoxArrayAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.SeriesCateogory;
import com.zenvinix.devs.Models.SeriesChannel;
import com.zenvinix.devs.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Besides browsing, it answers search callbacks from SearchMovieListener by filling
 * movieSearchList, a reusable category flagged as a search, which the grid shows in place of the
 * current category once results arrive.
 */
public class TvSeriesBoxActivity extends Activity implements SeriesListener,SearchMovieListener {

    final String TAG = "TvSeriesBoxActivity";
    /**
     * Day and month are not zero-padded, so the fifth day of the third month prints as 5/3
     * followed by the four-digit year; getPublishDay formats today with this pattern and parses
     * the publish date with it.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    AlertDialog errorDialog = null;
    ListView catsList;
    GridView chanList;
    ImageView sampleImg;
    HorizontalScrollView horizontalScrollView;
    TextView movieName;
    TextView genre;
    TextView age;
    TextView year;
    TextView length;
    TextView rating;
    TextView director;
    TextView actors;
    TextView description;
    ImageView poster;
    /**
     * catInfoTimer sets this to true once it has applied a category, which stops it from posting
     * itself again; a new category selection while the preview image is hidden sets it back to
     * false.
     */
    boolean dismissCatInfoLayout = false;
    boolean tabletSize;
    int lastIdx;
    ImageButton searchButton;
    EditText searchET;
    LinearLayout searchDialog;
    RelativeLayout mainBack;
    /**
     * One-based position of the focused grid item, shown as the left side of the "n / total"
     * counter.
     */
    int selChannelPos = 0;
    TextView channelsCountTv;
    /**
     * Right side of the counter; DownloadMovieList also assigns it from its worker thread after
     * each page fetch.
     */
    int totalCategoryItems;
    SeriesCateogory lastCat;

    //Utils
    Utils checkUtils;

    /**
     * Starts false so that the first onItemSelected from the category list only arms this flag and
     * does not start catInfoTimer; every later selection goes through the timer.
     */
    boolean execOncePlease;


    /**
     * Debounces category changes: it runs every 100 ms and only acts once 500 ms have passed since
     * the last selection, so scrolling quickly through categories swaps the grid only once, for
     * the category at indexIs.
     */
    Runnable catInfoTimer = new Runnable () {
        @Override
        public void run() {
            try
            {
                // Example: a selection at t=0 posts the timer and sets lastCatShowing to 0;
                // another at t=300 only moves lastCatShowing to 300; runs at 800 see exactly 500
                // and repost, and the run at about 900 sees 600 and applies the category.
                if (( SystemClock.uptimeMillis() - lastCatShowing) > 500) {

                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    // Uses the list position as an index into getSeriesCategories, so the category
                    // names given to catsList must be in the same order as that list.
                    SeriesCateogory cat = ChannelManager.getSeriesCategories().get(indexIs);


                    if (adapter == null) {
                        adapter = new MovieAdapter(TvSeriesBoxActivity.this);
                    }

                    adapter.setCategory(cat);

                    // The "*" category, when not a search, reads its items from the shared series
                    // list, while other categories keep their own vod channels; in both cases the
                    // first page range (0,1) is queued when less than one page is loaded, or, for
                    // other categories, when no total is known yet.
                    if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                        if (ChannelManager.getSeriesList().size() < cat.getMaxPageItems()) {
                            downloadMovieList(cat, 0, 1);
                        }
                    }
                    else {
                        if((cat.getTotalItems() == 0) || (cat.getVodChannels().size() < cat.getMaxPageItems())) {
                            downloadMovieList(cat, 0, 1);
                        }

                    }

                    // Setting the adapter again returns the grid to its top, which is why the
                    // counter is reset to "1 / total" just below.
                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);

                    if(channelsCountTv!=null && cat != null) {
                        totalCategoryItems = cat.getTotalItems();
                        channelsCountTv.setText("1 / " + totalCategoryItems);
                    }

                } else {
                    // While the 500 ms have not passed, it posts itself again only if no run has
                    // applied a category since the last selection.
                    if(!dismissCatInfoLayout)
                        new Handler().postDelayed(catInfoTimer, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    long lastCatShowing;
    int indexIs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_box);


        try {

            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Loads the screen background with Glide; while loading and on failure the layout gets
            // a plain color instead.
            Glide.with(this).load(R.drawable.test2).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesBoxActivity.this,R.color.colorSettingBackground));

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesBoxActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
        catch (Exception e)
        {
            // Covers a failure thrown while the Glide request is built, using the same plain
            // color.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesBoxActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Reset here so that the first selection event after the category list fills is only used
        // to arm the flag.
        execOncePlease=false;

        // Must run before the grid selection listener below, which writes into the detail views
        // that init looks up.
        init();
        //Utils
        checkUtils = new Utils();

        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = (ImageView) findViewById(R.id.sample_img);

        tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            // Remove notification bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                hideActionBar();
            }

        } else {
            // Remove notification bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Starts from empty shared state, so the categories and series lists are filled again by
        // this screen's own downloads.
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();

        searchET = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);

        searchDialog = (LinearLayout) findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // An empty field only shows a toast; otherwise onMainSearch gets the text, and
                    // it also needs an adapter to copy the current category from.
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesBoxActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        onMainSearch(searchET.getText().toString(),null);
                    }

            }
        });

        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);

        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Back on the grid sets isFocusOnVOD and scrolls to the category column; returning false
        // lets the key reach onKeyDown, which then consumes that press instead of closing the
        // screen.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {

                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        isFocusOnVOD = true;
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                    }

                }
                return false;
            }
        });


        // Right on the category list moves focus to the first grid item and scrolls right; the
        // search bar is shown 700 ms later, and catsList's focus listener hides it again when
        // focus returns.
        catsList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    if(event.getAction() == KeyEvent.ACTION_DOWN) {

                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();

                            horizontalScrollView.setSmoothScrollingEnabled(true);
                            horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if(searchDialog!=null)
                                        searchDialog.setVisibility(View.VISIBLE);
                                }
                            },700);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                return false;
            }
        });

        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    searchDialog.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Moves away from the search field and search button in these directions land on the grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        searchET.setNextFocusLeftId(R.id.vod_chan_list);
        searchET.setNextFocusDownId(R.id.vod_chan_list);
        searchET.setNextFocusUpId(R.id.vod_chan_list);
        searchButton.setNextFocusDownId(R.id.vod_chan_list);
        searchButton.setNextFocusUpId(R.id.vod_chan_list);

        // Five columns on tablets and four otherwise; a 560 dpi screen is set to five below,
        // whatever the device class.
        if(tabletSize) {
            chanList.setNumColumns(5);
        }
        else {
            chanList.setNumColumns(4);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: "+metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);


        // Snaps near-standard heights to round values, e.g. 1200 becomes 1080 and 700 becomes 720;
        // any other height is kept as reported.
        if(displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        }
        else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width, e.g. 1900 becomes 1920 and 1300 becomes 1280.
        if(displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        }
        else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }



        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // When the preview image is already visible a timer is running, so only its
                    // start time moves; otherwise a new timer run is posted and the image shown.
                    if(execOncePlease) {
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
                    execOncePlease=true;
                    searchDialog.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent){}

        });

        // Opening an item needs a connected network; the item is taken from the same source the
        // adapter reads for this category.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    if(!isNetworkAvailable())
                    {
                        Toast.makeText(TvSeriesBoxActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }


                    else {

                        SeriesCateogory cat = adapter.getCategory();
                        SeriesChannel ch = null;

                        int index = position;

                        if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                            if (ChannelManager.getSeriesList().size() > index) {
                                ch = ChannelManager.getSeriesList().get(index);
                            }
                        } else {
                            if (cat.getVodChannels().size() > index) {
                                ch = cat.getVodChannels().get(index);
                            }
                        }

                        // The chosen channel is stored in ChannelManager even when it has no
                        // files, but the detail screen opens only when getHasFiles() is above
                        // zero, with its category stored too.
                        if (ch != null) {

                            ChannelManager.setSeriesChannel(ch);

                            if (ch.getHasFiles() > 0) {

                                ChannelManager.setSeriesCat(cat);
                                Log.d(TAG, "onItemClick: drama viva");
                                Intent intent = new Intent(TvSeriesBoxActivity.this, TvSeriesDetailActivity.class);
                                startActivity(intent);

                            }
                        }
                    }

                } catch(Exception e) {

                    e.printStackTrace();
                    Toast.makeText(TvSeriesBoxActivity.this, "e: " + ""+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Moving focus in the grid fills the detail pane; getItem returns null for a row whose
        // page is not loaded yet and queues it, so the pane keeps its last content while the
        // counter still moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SeriesChannel channel = (SeriesChannel) adapter.getItem(position);
                        if (channel != null) {
                            try {
                                Picasso.with(TvSeriesBoxActivity.this)
                                        .load(channel.logoUrl())
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(poster);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            movieName.setText(channel.channelName());
                            rating.setText("Rating: " + channel.getRatingImdb());
                            age.setText("PG - " + channel.getAge());
                            genre.setText(channel.channelCategory());
                            year.setText(channel.getYear());
                            length.setText(channel.getTime());
                            director.setText("Director: " + channel.getDirector());
                            actors.setText("Actors: " + channel.getActors());
                            description.setText(channel.channelDescription());
                        }
                        // Position 0 shows "1 / total".
                        selChannelPos = position + 1; // zerobasedcount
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
        // With no categories yet the category list itself is queued (a null category); otherwise
        // the stored categories fill the list and the grid starts on the "*" category.
        if(ChannelManager.getSeriesCategories().isEmpty()) {
            downloadMovieList(null, 0, 1);
        }
        else {

            catsList.setAdapter(new CustomBoxArrayAdapter(this, ChannelManager.getSeriesCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;

            SeriesCateogory cat = SeriesCateogory.lookupCategoryByNumber("*");

            if(cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }

            onMovieListDownloaded(null);
        }
        destroying = false;

        // Whenever the fullscreen or hide-navigation flag is cleared, the bars are hidden again;
        // hideActionBar acts only on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {

            @Override
            public void onSystemUiVisibilityChange(int flags)
            {
                if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                        (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    hideActionBar();
                }
            }
        });

    }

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

    public void hideActionBar() {
        if(tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }


    /**
     * Returns false when there is no active network or it is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager m = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = m.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()) {

            return true;
        }

        return false;
    }



    /**
     * The one running task; a newer task is created only in dequeueDownload, which first flags the
     * previous one as canceled.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    /**
     * True from dequeueDownload until onMovieListDownloaded; while set, dequeueDownload starts
     * nothing and onMoviesListUpdate refreshes the grid.
     */
    boolean gettingMovieList;

    TvSeriesBoxActivity.MovieAdapter adapter;
    AsyncTuneRunnable asyncTuneThread;

    void showProgress() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (tabletSize)
            {
            }
            else
            {
            }
        }
    }

    void hideProgress() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (tabletSize)
            {
            }
            else
            {
            }
        }
    }


    /**
     * The search key is consumed here. Back is consumed once after the grid's key listener set
     * isFocusOnVOD; otherwise pending tune and download tasks are flagged as canceled and the
     * screen finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isFocusOnVOD)
            {
                isFocusOnVOD = false;
                return  true;
            }



            hideProgress();

            if(asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }

            if(currentDownloadTask != null) {

                currentDownloadTask.Cancel();
                currentDownloadTask = null;

            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void clearMovieSearchList() {
        synchronized(movieSearchList) {
            movieSearchList.clearVodChannels();

        }
    }

    /**
     * Runs on DownloadMovieList's worker thread, hence the lock shared with the UI-thread readers;
     * null input adds nothing and censored channels are skipped.
     */
    private void updateMovieSearchList(Vector<SeriesChannel> channels) {

        if(channels == null) return;

        synchronized(movieSearchList) {

            for( SeriesChannel ch : channels) {
                if(!ch.isCensored()) {
                    movieSearchList.addVodChannel(ch);
                }
            }
        }
    }

    /**
     * One object reused for every search: each search clears it and copies the current category's
     * ids into it, so a queued search request always refers to this same category.
     */
    SeriesCateogory movieSearchList = new SeriesCateogory();

    private SeriesChannel getMovieSearchList(int index) {
        synchronized(movieSearchList) {
            return movieSearchList.getVodChannels().get(index);
        }
    }

    private int sizeMovieSearchList() {
        synchronized(movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * Static, so the snapped sizes from the latest onCreate are visible to any code reading these
     * fields through the class.
     */
    static int displayWidth;
    static int displayHeight;

    boolean isFocusOnVOD;
    boolean destroying;

    /**
     * Only request code 100 triggers a reload, and only when the category list is still empty; the
     * bars are hidden again for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        hideProgress();

        if(requestCode == 100) {
            if(ChannelManager.getSeriesCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }

        hideActionBar();
    }

    /**
     * FIFO of pending requests; the head is the request being run while gettingMovieList is true,
     * and it is removed only when that run finishes.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Queues a download of pages begin..end for cat, or of the category list when cat is null. An
     * equal request that is already pending is not added a second time, unless it is a search whose
     * equal request is already running. It then tries to start the
     * head of the queue.
     */
    public void downloadMovieList(SeriesCateogory cat, int begin, int end) {

        // Example: a grid row at index 45 with 20 items per page gives page 2, so the request is
        // (cat, 2, 3); rows 40 to 59 all build an equal item, and it is queued once.
        DownloadItem item = new DownloadItem(cat, begin, end);

        // queue each request only once
        boolean found = false;
        Iterator<DownloadItem> iter = downloads.iterator();
        while(iter.hasNext()) {
            DownloadItem x = iter.next();
            // a running search has already read its text, so a new search (one page, begin == end)
            // is queued again
            if(gettingMovieList && x == downloads.get(0) && item.cat != null && item.cat.isSearch() && begin == end) {
                continue;
            }
            if(x.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + begin + " " + end);
                break;
            }
        }

        if(found == false) {
            downloads.add(item);
        }

        // Starts the head only when nothing is running; otherwise the new item waits for
        // onMovieListDownloaded to call this again.
        dequeueDownload();
    }

    boolean catsListEmpty = true;

    /**
     * Reads the head without removing it, so the running request still counts as pending when
     * later requests are compared against the queue.
     */
    void dequeueDownload() {

        if(downloads.isEmpty() == false) {
            if(gettingMovieList == false) {
                DownloadItem item = downloads.get(0);
                gettingMovieList = true;

                if(currentDownloadTask != null) {
                    currentDownloadTask.Cancel();
                }

                Log.d(TAG, "dequeueDownload: ");
                currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
                currentDownloadTask.execute();

                showProgress();

            }
        }
    }

    @Override
    public void onCancelSerie() {

    }

    @Override
    public void onOpenSerie(String serie) {

    }



    @Override
    public void onSearchDone() {

    }

    /**
     * Setting destroying first makes a result that still arrives return early; cancel(true) on the
     * AsyncTask means onPostExecute is not called for it.
     */
    @Override
    public void onDestroy() {

        destroying = true;
        if(currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }

        currentDownloadTask = null;

        if(currentDownloadThread != null) {

            if(currentDownloadThread.isAlive()) {
                currentDownloadThread.stop();
            }
        }

        currentDownloadThread = null;

        super.onDestroy();

    }

    public void onMovieListDownloaded(SeriesCateogory cat) {

        // Tasks that finish after onDestroy must not touch views; destroying is kept per instance
        // and set true there.
        if(destroying) return;

        try {

            if(channelsCountTv!=null) {
                channelsCountTv.setText(selChannelPos+" / "+totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: movies");

            // First result: the grid adapter is created for the given category or, when none is
            // given, for the category named first in the list.
            if(adapter == null) {

                Log.d(TAG, "onMovieListDownloaded: if movies");

                if(cat == null && !ChannelManager.getSeriesCategoriesString().isEmpty()) {
                    cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));
                }

                if(cat != null) {

                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());

                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }

            }
            else {

                Log.d(TAG, "onMovieListDownloaded: else movies");

                // A search result switches the grid to the search category only when the grid is
                // not already showing a search.
                if(cat != null) {
                    if(cat.isSearch() && adapter.getCategory().isSearch()==false) {
                        adapter.setCategory(cat);
                    }
                }

                adapter.notifyDataSetChanged();

                // Below KitKat the adapter is set again and the selection restored to the last
                // position the grid asked for; newer versions only invalidate the grid.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                        ) {

                    int last = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(last);
                } else {
                    chanList.invalidate();
                }

            }

            // The finished head is removed and the flag cleared before dequeueDownload, which
            // would start nothing while gettingMovieList is true; the next request therefore
            // starts even when the error branch below returns early.
            downloads.remove(0);
            gettingMovieList = false;

            hideProgress();

            dequeueDownload();


            // A non-zero last protocol error shows one dialog at a time, and dismissing it
            // finishes the screen; stalkerProtocolStatus 1 picks the account-expired text, any
            // other value the connection text.
            if(StalkerProtocol.getLastError() != 0 ) {



                if(errorDialog != null) {
                    if(errorDialog.isShowing()) return;
                }


                if(Constants.stalkerProtocolStatus == 1) {

                    errorDialog = new AlertDialog.Builder(TvSeriesBoxActivity.this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });



                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finish();
                        }
                    });
                } else {

                    errorDialog = new AlertDialog.Builder(TvSeriesBoxActivity.this).create();
                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finish();
                        }
                    });
                }
                try {
                    errorDialog.show();
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread from publishProgress once categories are stored. The first call only
     * fills the category list; later calls build the grid adapter or, while a download is running,
     * refresh it.
     */
    public void onMoviesListUpdate(SeriesCateogory cat) {

        if(catsListEmpty)
        {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomBoxArrayAdapter(this, ChannelManager.getSeriesCategoriesString()));
            catsList.invalidate();

            catsListEmpty = false;
        }
        else
        {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // A null category falls back to the category named first in the list.
            if(cat == null) {

                cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));
            }

            if(adapter == null && cat != null) {

                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            }
            else {
                if(adapter != null) {
                    if(gettingMovieList == true)
                    {
                        if(cat.isSearch() && adapter.getCategory().isSearch() == false) {
                            adapter.setCategory(cat);
                        }

                        adapter.notifyDataSetChanged();

                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                                ) {

                            int last = adapter.getLastPosition();
                            chanList.setAdapter(adapter);
                            chanList.setSelection(last);
                        }
                        else {
                            chanList.invalidate();
                        }

                    }
                }
            }
        }
    }

    /**
     * Background download of either the category list (null cat), one page range of a category, or
     * a search; results go into ChannelManager or movieSearchList, and onPostExecute hands the
     * category back to onMovieListDownloaded.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        TvSeriesBoxActivity context;
        SeriesCateogory cat;
        int start;
        int end;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(TvSeriesBoxActivity context, SeriesCateogory cat, int begin, int end) {
            this.context = context;
            this.start = begin;
            this.end = end;
            this.cat = cat;
        }

        protected String doInBackground(String... args) {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            String auth = null;
            int go = 0;

            int credentialErrorCounter = 0;

            // Each pass logs in again when forced or when there is no token. Only a 403 on the
            // category-list request sets go, so that request is tried at most three times: 403
            // counts 1 and 2 retry, count 3 stops.
            do {

                if(go != 0 || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Profile code 2 with stored credentials means a username and password login
                    // followed by a second profile request that must return 0; any other non-zero
                    // code ends the task with no data.
                    if(profiles == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {

                        if(!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }

                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            return null;
                        }
                    }
                    else if (profiles != 0) {
                        return null;
                    }
                }

                // Searches read searchedMovie when the task runs, so the newest text is used; the
                // page sent is the request's end value, 0 from onMainSearch and 1 from onSearch.
                if(cat != null && cat.isSearch() && context.searchedMovie != null) {

                   String query = context.searchedMovie;
                   Vector<SeriesChannel> movies = StalkerProtocol.searchTvSeries(
                            StalkerThread.getMac(),
                            StalkerThread.getHost(),
                            StalkerThread.getAuth(),
                            cat,
                            this.end,
                            query
                    );

                    // the results of a search that a newer one replaced are dropped
                    if(query.equals(context.searchedMovie))
                        context.updateMovieSearchList(movies);
                    return null;
                }

                else if(cat != null && cat.isSearch() && context.abcMovie != null) {
                    return null;
                }

                try {

                    if( cat == null) {

                        Vector<SeriesCateogory> cats = StalkerProtocol.getTvSeriesCategory(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                StalkerThread.getAuth()
                        );

                        // retry with a fresh token on 403
                        int err = StalkerProtocol.getLastError();
                        if(err == 403 && ++credentialErrorCounter < 3) {
                            go = 1;
                        } else {
                            go = 0;
                        }

                        // An empty category result stores nothing. Otherwise categories are stored
                        // and publishProgress lets the UI fill the list, and then the first
                        // category's page range is fetched into the shared series list.
                        if(!cats.isEmpty()) {

                            ChannelManager.updateSeriesCategories(cats, TvSeriesBoxActivity.this);
                            publishProgress(args);

                            ChannelManager.updateSeriesList( StalkerProtocol.getSeriesOfCat(
                                    StalkerThread.getMac(),
                                    StalkerThread.getHost(),
                                    StalkerThread.getAuth(),
                                    ChannelManager.getSeriesCategories().get(0),
                                    this.start,
                                    this.end)
                            );

                            try {
                                totalCategoryItems = ChannelManager.getSeriesCategories().get(0).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {

                        ChannelManager.updateSeriesList( StalkerProtocol.getSeriesOfCat(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                StalkerThread.getAuth(),
                                cat,
                                this.start,
                                this.end)
                        );

                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while(go != 0 && canceled == false);

            return null;
        }

        /**
         * Runs on the UI thread after publishProgress.
         */
        protected final void onProgressUpdate(String... progress) {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs on the UI thread for every completion path, since doInBackground returns null on
         * each of them.
         */
        protected final void onPostExecute(final String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Turns a publish date in DATE_FORMAT into a label from its day difference to today, computed
     * by Utils.getDaysBetweenDates: 0 gives "Today", 1 "Yesterday", 2 to 7 "Last Week".
     */
    private String getPublishDay(String publishDate) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

        String currentDate = simpleDateFormat.format(calendar.getTime());

        long dateBetween = checkUtils.getDaysBetweenDates(publishDate, currentDate);

        if(dateBetween == 0) {
            return "Today";
        }
        else if (dateBetween == 1) {
            return "Yesterday";
        }
        else {
            if(dateBetween == 2 || dateBetween == 3 || dateBetween == 4 || dateBetween == 5 || dateBetween == 6 || dateBetween == 7) {
                return "Last Week";
            }
            else
            {
                // Any other difference shows the month name and four-digit year of the publish
                // date; a date that does not parse gives "month".
                try {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
                    Date newDate = simpleDateFormat.parse(publishDate);

                    Calendar finalCalendar = Calendar.getInstance();
                    finalCalendar.setTime(newDate);
                    return  dateFormat.format(finalCalendar.getTime());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "month";
            }
        }
    }

    private void searchChannel(String query) {
    }

    /**
     * Grid adapter for one category. Its count is the category's total on the server, not what is
     * loaded, so rows past the loaded items show "Loading..." and queue their page until it
     * arrives.
     */
    class MovieAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        SeriesCateogory cat;
        /**
         * -1 until the grid first calls getItemId.
         */
        int lastPosition = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(SeriesCateogory cat) {
            this.cat = cat;
        }

        public SeriesCateogory getCategory() {
            return this.cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        /**
         * Example: a category with 120 items on the server and 20 loaded still reports 120 rows.
         */
        public int getCount() {


            int count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies "+count);

            return count;
        }

        public Object getItem(int index) {

            if(index < 0) {
                return null;
            }

            // For the "*" category the loaded items live in the shared series list. Example: index
            // 30 with 14 items per page not loaded yet queues pages 2 to 3 and returns null.
            if(cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                if( index >= ChannelManager.getSeriesList().size() && index < cat.getTotalItems()) {

                    int idx = index/cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx+1);

                    return null;
                }
                else {
                    return ChannelManager.getSeriesList().get(index);
                }
            }
            else {
                if( index >= cat.getVodChannels().size() && index < cat.getTotalItems()) {
                    int idx = index/cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx+1);
                    return null;
                }
                else {
                    return cat.getVodChannels().get(index);
                }
            }

        }

        public long getItemId(int index) {
            // Records the last position the grid asked for, so the pre-KitKat refresh can restore
            // selection. On those versions getItem is also called to start fetching that row's
            // page.
            lastPosition = index;

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                    ) {
                SeriesChannel channel = (SeriesChannel) getItem(lastPosition);
            }

            return index;
        }



        /**
         * Views are reused from convertView; rows not loaded yet queue their page and show
         * "Loading..." with an empty date.
         */
        public View getView(int index, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_text_item3, parent, false);
            }

            TextView seasonName = (TextView) convertView.findViewById(R.id.label);
            TextView seasonRating = (TextView)convertView.findViewById(R.id.movie_rating);
            ImageView ratingStar = (ImageView)convertView.findViewById(R.id.rating_start);
            TextView pubDateTV = (TextView)convertView.findViewById(R.id.pub_date);
            ImageView posterIV = (ImageView)convertView.findViewById(R.id.movie_logo);

            if(cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false)
            {
                if(index >= ChannelManager.getSeriesList().size() && index < cat.getTotalItems())
                {

                    int idx = index/cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx+1);
                    seasonName.setText("Loading...");
                    pubDateTV.setText("");


                }
                else
                {
                    SeriesChannel ch = ChannelManager.getSeriesList().get(index);
                    seasonName.setText(ch.channelName());
                    seasonRating.setText(ch.getRatingImdb());

                    // Rating and its star are shown only on tablets.
                    if(tabletSize){

                        seasonRating.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);

                    }else{
                        seasonRating.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }

                    //published day
                    if(ch.getPubDate().equals("null")) {
                        pubDateTV.setText("January 1970");
                    }else {
                        pubDateTV.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }

                    try {
                        Picasso.with(TvSeriesBoxActivity.this)
                                .load(ch.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(posterIV);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if(index >= cat.getVodChannels().size() && index < cat.getTotalItems())
                {
                    int idx = index/cat.getMaxPageItems();
                    downloadMovieList(cat, idx, idx+1);
                    seasonName.setText("Loading...");
                    pubDateTV.setText("");
                }
                else
                {
                    SeriesChannel ch = cat.getVodChannels().get(index);
                    seasonName.setText(ch.channelName());
                    seasonRating.setText(ch.getRatingImdb());
                    if(tabletSize){

                        seasonRating.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);

                    }else{
                        seasonRating.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }

                    //published day
                    if(ch.getPubDate().equals("null")) {
                        pubDateTV.setText("January 1970");
                    }else {
                        pubDateTV.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }

                    try {
                        Picasso.with(TvSeriesBoxActivity.this)
                                .load(ch.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(posterIV);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return convertView;
        }

    }


    /**
     * Spaces are sent encoded, e.g. "big bang" becomes "big%20bang". Without a grid adapter there
     * is no category to search in, so nothing is queued; otherwise old results are cleared and
     * page 0 of the search is queued.
     */
    public void onMainSearch(String search, String ABC) {

        this.searchedMovie = search.replaceAll(" ", "%20");
        this.abcMovie = ABC;

        if(adapter == null) return;
        SeriesCateogory cat = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);

        downloadMovieList(movieSearchList, 0, 0);
    }

    /**
     * Same as onMainSearch except that the text is kept unencoded, the adapter is not checked
     * first and page 1 is queued.
     */
    @Override
    public void onSearch(String str, String ABC) {

        this.searchedMovie = str;
        this.abcMovie = ABC;

        SeriesCateogory cat = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);

        downloadMovieList(movieSearchList, 1, 1);
    }

    /**
     * Read by DownloadMovieList on its worker thread when the search runs.
     */
    String searchedMovie = null;
    String abcMovie = null;
    SeriesChannel waitPinChannel;

    /**
     * flags becomes the request code, which onActivityResult receives; asyncTune passes 0.
     */
    protected void openPlayer(String url, String desc, String logo, String name, int flags) {

        Intent intent = new Intent(this, ExoVodPlayerActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("description",desc);
        intent.putExtra("logo",logo);
        intent.putExtra("name",name);

        startActivityForResult(intent, flags);
    }

    /**
     * Runs on the UI thread from AsyncTuneRunnable. A non-zero last protocol error shows a dialog
     * whose OK finishes the screen; otherwise the player opens with the resolved URL or, when that
     * is empty, the channel's own stream URL.
     */
    public void asyncTune(SeriesChannel ch, String streamUrl) {

        if(StalkerProtocol.getLastError() != 0) {


            if(Constants.stalkerProtocolStatus == 1) {

                AlertDialog dialog1 = new AlertDialog.Builder(TvSeriesBoxActivity.this).create();
                dialog1.setTitle("Error");
                dialog1.setMessage("Cannot Play at this time. please try later.");
                dialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();


                                TvSeriesBoxActivity.this.finish();

                            }
                        });

                dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                    }
                });

                try {
                    dialog1.show();
                } catch (Exception e) {
                }

            } else {

                AlertDialog dialog1 = new AlertDialog.Builder(TvSeriesBoxActivity.this).create();
                dialog1.setTitle("Error");
                dialog1.setMessage("Cannot Play at this time. please try later.");
                dialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();


                                TvSeriesBoxActivity.this.finish();


                            }
                        });

                dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });

                try {
                    dialog1.show();
                } catch (Exception e) {
                }
            }

            return;
        }

        String url = streamUrl;

        if(url == null || url.isEmpty()) {
            url = ch.streamUrl();
        }

        Log.d("Orin", "go to player...");
        // The player gets the channel's actors as its description extra, with its logo and name.
        openPlayer(url, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Resolves a play URL off the UI thread and hands it to asyncTune; Cancel only stops the retry
     * loop and the final hand-off.
     */
    class AsyncTuneRunnable implements Runnable {

        TvSeriesBoxActivity context = null;
        String cmd = null;
        SeriesChannel ch = null;
        String streamUrl;
        boolean canceled;


        public AsyncTuneRunnable(TvSeriesBoxActivity context, String cmd, SeriesChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            canceled = true;
        }

        public void run() {

            streamUrl = "";

            String auth = null;
            int go = 0;

            int credentialErrorCounter = 0;

            // Same login steps as DownloadMovieList, but a failure breaks out with streamUrl still
            // empty, so asyncTune then uses ch.streamUrl() unless the error check shows its
            // dialog. A 403 is retried once: count 1 retries, count 2 stops.
            do {

                if(go != 0 || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if(profiles == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {

                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }

                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    }
                    else if (profiles != 0) {
                        break;
                    }
                }

                // The default path is built from the channel number; a stream URL without an http,
                // https, rtmp or rtsp prefix is sent instead.
                String url = "/media/" + ch.channelNumber() + ".mpg";
                String selectedSerie = ch.getSelectedSerie();

                if (!ch.streamUrl().startsWith("http://") &&
                        !ch.streamUrl().startsWith("https://") &&
                        !ch.streamUrl().startsWith("rtmp://") &&
                        !ch.streamUrl().startsWith("rtsp://")) {
                    url = ch.streamUrl();
                }

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, selectedSerie, "");

                // retry with a fresh token on 403
                int err = StalkerProtocol.getLastError();
                if(err == 403 && ++credentialErrorCounter < 2) {
                    go = 1;
                } else {
                    go = 0;
                }

            } while(go != 0 && canceled == false);

            if(canceled) return;

            context.runOnUiThread(new Runnable() {
                public void run() {

                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * One queued request: a category, or null for the category list, and a page range from start
     * to end.
     */
    class DownloadItem {

        public DownloadItem(SeriesCateogory cat, int start, int end) {

            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        public SeriesCateogory cat;
        public int start;
        public int end;

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DownloadItem == false) {
                return false;
            }

            DownloadItem o = (DownloadItem)obj;

            // Two category-list requests are equal whatever their ranges, so only one is queued at
            // a time; a null and a non-null category are never equal.
            if(o.cat == null && this.cat == null) {
                return true;
            }

            // Non-null categories match when both or neither are searches, their ids are equal
            // ignoring case, and their start and end match.
            if(o.cat != null && this.cat != null) {
                if (o.cat.isSearch() != this.cat.isSearch()) {
                    return false;
                }

                if (o.cat.getId().equalsIgnoreCase(this.cat.getId())) {
                    if (o.start == start && o.end == end) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

}
