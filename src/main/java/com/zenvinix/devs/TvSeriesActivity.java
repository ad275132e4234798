/*
 * Shows a two-pane browser of TV series, with categories in a list, series in a grid and a search
 * box, and fetches all data through StalkerProtocol on background work. Every fetch goes through
 * one queue: enqueueDownload adds a page request, dequeueDownload starts one DownloadMovieList
 * task at a time while gettingMovieList is true, and onMovieListDownloaded removes the finished
 * head, clears the flag and starts the next. Results land in the shared ChannelManager lists and
 * in per-category channel lists, which MovieAdapter reads; rows that are not loaded yet queue
 * their page as they are drawn. A grid click opens TvSeriesDetailActivity, and the PIN and tune
 * callbacks resolve a stream URL before opening ExoVodPlayerActivity.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomArrayAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.SeriesCateogory;
import com.zenvinix.devs.Models.SeriesChannel;
import com.zenvinix.devs.Utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The PIN, series and search callbacks near the end of the class meet the three listener
 * interfaces. The UI-thread methods share the download queue fields with DownloadMovieList, which
 * runs on a background thread.
 */
public class TvSeriesActivity extends Activity implements PinListener, SeriesListener, SearchMovieListener
{
    final String TAG = "TvSeriesActivity";
    /**
     * getPublishDay uses the same pattern to format today's date and to parse the string that
     * Utils.getPublishDate returns, so both must use this layout for the day count to be computed.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    GridView chanList;
    ListView catsList;
    boolean tabletSize;
    /**
     * onApplyPin reads this channel. onCancelPin clears it, and onApplyPin clears it on every path
     * except the custom-protocol one, which returns early.
     */
    SeriesChannel waitPinChannel;
    /**
     * The back key cancels this runnable and drops it. Cancelling only sets a flag that the
     * runnable checks after its retry loop.
     */
    AsyncTuneRunnable asyncTuneThread;

    EditText searchET;
    ImageButton searchButton;
    LinearLayout searchDialog;

    MovieAdapter adapter;
    /**
     * onDestroy stops this thread if it is still alive.
     */
    Thread currentDownloadThread;
    /**
     * The task running the head of the download queue. dequeueDownload flags the previous task as
     * cancelled before replacing it, and the back key and onDestroy cancel it too.
     */
    DownloadMovieList currentDownloadTask;
    /**
     * These are static, so every instance shares them. onCreate snaps them to common panel sizes,
     * so a height of 1200 is stored as 1080 and a width of 1300 as 1280.
     */
    static int displayWidth, displayHeight;
    /**
     * Acts as the queue's busy flag: dequeueDownload and doInBackground set it, and only
     * onMovieListDownloaded clears it. While it is true, dequeueDownload starts nothing and
     * onMoviesListUpdate refreshes the grid.
     */
    boolean gettingMovieList;
    SeriesCateogory lastCat;
    int lastIdx;
    /**
     * Kept per instance. onCreate sets it to false and onDestroy sets it
     * to true, which makes onMovieListDownloaded ignore results that arrive after the screen is
     * gone.
     */
    boolean destroying;
    /**
     * The current search text. doInBackground reads it before and after the network call, so a
     * newer search replaces the pending one and its results are dropped.
     */
    String searchedMovie = null;
    /**
     * doInBackground only checks this when searchedMovie is null.
     */
    String abcMovie = null;
    RelativeLayout mainBack;

    Utils checkUtils;
    /**
     * One reusable search category that every search clears and refills. The background task adds
     * to it while the UI thread clears it, so all access goes through synchronized blocks on this
     * object.
     */
    SeriesCateogory movieSearchList=new SeriesCateogory();
    /**
     * A FIFO queue in which index 0 is the request now running, or the next one to run. Only
     * onMovieListDownloaded removes entries, always from the head.
     */
    List<DownloadItem> downloads = new ArrayList<>();

    public TvSeriesActivity()
    {
    }

    /**
     * One page request. A null category means fetch the category list and then the first page of
     * the first category. start and end are page numbers, as MovieAdapter's index-to-page math
     * shows.
     */
    class DownloadItem
    {
        public SeriesCateogory cat;
        public int start;
        public int end;

        public DownloadItem(SeriesCateogory cat, int start, int end)
        {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two null categories count as equal whatever their ranges, so (null,0,1) equals
         * (null,5,6). Otherwise the search flags must match, the ids must match ignoring case, and
         * start and end must both match. The search flag check keeps a search copy apart from the
         * category whose id it took.
         */
        public boolean equals(Object other)
        {
            if(other instanceof DownloadItem)
            {
                DownloadItem other1 = (DownloadItem)other;
                if(other1.cat == null && cat == null)
                    return true;
                if(other1.cat == null || cat == null)
                    return false;

                if(other1.cat.isSearch() != cat.isSearch())
                    return false;
                if(other1.cat.getId().equalsIgnoreCase(cat.getId()) && other1.start == start && other1.end == end)
                    return true;
            }
            return false;
        }
    }

    /**
     * Adds a page request unless an equal one is already queued, or a new search whose equal
     * request is already running. This matters because getView and
     * getItem call it for every row that is not loaded yet, so scrolling over one missing page
     * would otherwise queue it many times.
     */
    void enqueueDownload(SeriesCateogory cat, int start, int end)
    {
        DownloadItem tmp = new DownloadItem(cat,start,end);
        boolean found = false;

        // The scan compares only against requests that are already queued. That includes the
        // running head, so a page already being fetched is not queued a second time.
        for (DownloadItem item : downloads)
        {
            // a running search has already read its text, so a new search (one page, start == end)
            // is queued again
            if(gettingMovieList && item == downloads.get(0) && tmp.cat != null && tmp.cat.isSearch() && start == end)
                continue;
            if(item.equals(tmp))
            {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        // A duplicate is dropped quietly, but the dequeue attempt below still runs.
        if(!found)
            downloads.add(tmp);

        // This returns at once while a task is running, so the new request waits until
        // onMovieListDownloaded starts it.
        dequeueDownload();
    }

    /**
     * Starts the head request if nothing is running. It does not remove the head; the head stays
     * in place as the running item until onMovieListDownloaded pops it, and enqueueDownload relies
     * on that when it treats downloads.get(0) as the running request.
     */
    void dequeueDownload()
    {
        if(downloads.isEmpty())
            return;
        if(gettingMovieList)
            return;

        DownloadItem item = downloads.get(0);
        
        // The flag is set before execute, so calls made while the UI thread draws rows see the
        // queue as busy and do not start a second task.
        gettingMovieList = true;
        
        // Cancel only sets the old task's flag, which ends its retry loop. It does not stop an
        // AsyncTask that is already running.
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();

        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(TvSeriesActivity.this, item.cat, item.start, item.end);
        currentDownloadTask.execute();
        showProgress();
    }

    boolean catsListEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series);


        // The background drawable loads asynchronously into the root layout. The plain setting
        // color is shown while it loads and if it fails.
        try {
            mainBack = findViewById(R.id.top_relative_layout);

            Glide.with(this)
                    .load(R.drawable.test2)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
        }catch (Exception e){
            // If the Glide call throws, the same fallback color is applied here.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }


        checkUtils = new Utils();
        Resources resources = getResources();
        // The tablet flag comes from a resource boolean. It decides the window flags, the grid
        // column count, whether ratings are shown and whether system bars are re-hidden.
        tabletSize = resources.getBoolean(R.bool.isTablet);

        if (tabletSize)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();

            if (actionBar != null)
                actionBar.hide();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                hideActionBar();
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The shared series lists and the category and channel registries are emptied before any
        // download is queued, so data from an earlier visit to this screen is not reused.
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();

        searchET = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);

        // The search bar starts invisible. The delayed runnable below makes it visible 1500 ms
        // later.
        searchDialog.setVisibility(View.INVISIBLE);

        // When the search field loses focus, the system bars hidden for fullscreen are hidden
        // again, but only on Lollipop and later.
        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        hideActionBar();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // An empty query only shows a toast. Any other text is searched in the category
                // now shown, with no letter filter.
                if( searchET!=null && searchET.getText().toString().isEmpty()){
                    Toast.makeText(TvSeriesActivity.this,"no text found to search",Toast.LENGTH_SHORT).show();
                }else{
                    onMainSearch(searchET.getText().toString(),null);
                }
            }
        });

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        // Pressing right in the category list moves focus into the grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);

        // Uses 5 columns on tablets and 4 otherwise. A display with densityDpi 560 is forced to 5
        // columns further down.
        if(tabletSize)
            chanList.setNumColumns(5);
        else
            chanList.setNumColumns(4);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // A height between 1000 and 1400 becomes 1080, and one between 650 and 800 becomes 720;
        // other heights, such as 900, are kept as reported.
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if(displayHeight > 1000 && displayHeight < 1400)
            displayHeight = 1080;
        else if(displayHeight > 650 && displayHeight < 800)
            displayHeight = 720;

        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // A width between 1850 and 2000 becomes 1920, and one between 1200 and 1350 becomes 1280.
        if(displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if(displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(metrics.densityDpi == 560)
            chanList.setNumColumns(5);

        // The click position indexes getSeriesCategories directly, so the category list must be
        // built from getSeriesCategoriesString in the same order. The grid then switches to the
        // clicked category, and page 0 to 1 is queued when fewer items are loaded than one page
        // holds. With 14 items per page and 10 loaded, for example, the page is fetched.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (catsListEmpty)
                    return;

                SeriesCateogory cat = ChannelManager.getSeriesCategories().get(position);

                if (adapter == null)
                    adapter = new MovieAdapter(TvSeriesActivity.this);

                adapter.setCategory(cat);

                // The "*" category, when it is not a search, reads the shared ChannelManager
                // series list. Every other category reads its own channel list. MovieAdapter uses
                // the same split.
                if (cat.getId().equalsIgnoreCase("*") && ! cat.isSearch())
                {
                    if (ChannelManager.getSeriesList().size() < cat.getMaxPageItems())
                        downloadMovieList(cat, 0, 1);
                }
                else if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                    downloadMovieList(cat, 0, 1);

                adapter.notifyDataSetChanged();
                chanList.setAdapter(adapter);
            }
        });

        // The position is mapped to a channel through the same two lists the adapter uses. A row
        // that is still loading has no channel, so clicking it does nothing. The chosen channel
        // and category reach TvSeriesDetailActivity through ChannelManager's static setters, not
        // through the intent, and only a series with files opens it.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    if(isNetworkAvailable())
                    {
                        SeriesCateogory cat = adapter.getCategory();
                        SeriesChannel ch = null;

                        if (cat.getId().equalsIgnoreCase("*") && ! cat.isSearch())
                        {
                            if (ChannelManager.getSeriesList().size() > position)
                                ch = ChannelManager.getSeriesList().get(position);
                        }
                        else if (cat.getVodChannels().size() > position)
                            ch = cat.getVodChannels().get(position);

                        if (ch != null)
                        {
                            ChannelManager.setSeriesChannel(ch);

                            if (ch.getHasFiles()>0) {
                                ChannelManager.setSeriesCat(cat);
                                Log.d(TAG, "onItemClick: drama viva");
                                Intent intent = new Intent(TvSeriesActivity.this, TvSeriesDetailActivity.class);
                                startActivity(intent);
                            }
                        }
                    }else{
                        Toast.makeText(TvSeriesActivity.this,"Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // Any exception thrown while opening a series is shown to the user as a toast
                    // with its message.
                    Toast.makeText(TvSeriesActivity.this, "e: "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The fetched item is discarded. Calling getItem still queues the page for a selected
            // row that is not loaded yet, so moving the selection with a remote loads pages ahead.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        SeriesChannel ch = (SeriesChannel) adapter.getItem(position);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        // With no categories, one null-category request fetches the category list and the first
        // page. Otherwise the list is filled from the existing data and the grid shows the "*"
        // category if it exists.
        if (ChannelManager.getSeriesCategories().isEmpty())
            downloadMovieList(null, 0, 1);
        else
        {
            catsList.setAdapter(new CustomArrayAdapter(this, ChannelManager.getSeriesCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;

            SeriesCateogory cat = SeriesCateogory.lookupCategoryByNumber("*");

            if (cat != null)
            {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }

            // This reuses the download-finished path to build or refresh the grid adapter and to
            // run the queue step.
            onMovieListDownloaded(null);
        }

        // Marks the screen live, so download callbacks are handled from here on.
        destroying = false;
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(searchDialog!=null){
                    searchDialog.setVisibility(View.VISIBLE);
                }
            }
        },1500);

        // When the system reports that the fullscreen or hide-navigation flag was cleared, the
        // bars are hidden again. hideActionBar does this only on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {

            public void onSystemUiVisibilityChange(int visibility)
            {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                    hideActionBar();
            }
        });
    }

    /**
     * Does nothing on phones. On tablets it calls HomeActivity's static helper for this activity.
     */
    public void hideActionBar()
    {
        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }

    /**
     * Returns false when there is no active network, and also when one exists but is not
     * connected.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Resolves a playable URL on a background thread, retrying once after a 403, then posts
     * asyncTune to the UI thread with that URL. streamUrl starts empty on each run, so an early
     * exit hands asyncTune an empty URL.
     */
    class AsyncTuneRunnable implements Runnable
    {
        String streamUrl;
        TvSeriesActivity context;
        String cmd;
        SeriesChannel ch;
        boolean canceled;

        public AsyncTuneRunnable(TvSeriesActivity context, String cmd, SeriesChannel ch)
        {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel()
        {
            canceled = true;
        }

        public void run()
        {
            streamUrl = "";

            boolean retry = false;
            int attempts = 0;

            do
            {
                String auth;

                // re-authenticate on retry or when no token is present
                if (retry || StalkerThread.getAuth() == null)
                {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    // A result of 2 on a server that uses credentials triggers a login with the
                    // stored username and password, followed by a second profile request. Any
                    // other nonzero result, a failed login or a nonzero second result leaves the
                    // loop with streamUrl still empty.
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                                break;
                        }
                        else
                            break;
                    }
                    else if (ret != 0)
                        break;
                }

                // The fallback command path is built from the channel number, so channel 42 gives
                // 42.mpg.
                String serieName = ch.channelNumber()+".mpg";

                String number = ch.getSelectedSerie();

                String cmd1 = ch.streamUrl();

                // A full http, https, rtmp or rtsp address is replaced by "/media/<number>.mpg"
                // before the temporary link is requested. Any other command is sent as it is.
                if (cmd1.startsWith("http://") || cmd1.startsWith("https://") || cmd1.startsWith("rtmp://") || cmd1.startsWith("rtsp://"))
                    cmd1 = "/media/"+serieName;

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd1, number, "");

                retry = false;
                // Allows at most two passes: the first 403 moves attempts from 0 to 1 and retries,
                // and a second 403 fails the check 1+1<2 and ends the loop.
                if (StalkerProtocol.getLastError() == 403)
                {
                    if (attempts + 1 < 2)
                    {
                        attempts++;
                        retry = true;
                    }
                }
            }
            while (retry && !canceled);

            // A cancelled tune never reaches the UI, so no player opens and no error dialog
            // appears.
            if (canceled)
                return;

            context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    void showProgress()
    {
    }

    void hideProgress()
    {
    }

    /**
     * The search key is consumed. The back key cancels the tune and flags the download task, then
     * falls through to the default handling; the queued requests themselves stay in the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            hideProgress();

            if (asyncTuneThread != null)
            {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (currentDownloadTask != null)
            {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * These helpers all lock movieSearchList, because updateMovieSearchList runs on the background
     * task while clearing and reading run on the UI thread.
     */
    private void clearMovieSearchList()
    {
        synchronized(movieSearchList)
        {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result is ignored, and censored channels are skipped, so the search list can hold
     * fewer items than the server returned.
     */
    private void updateMovieSearchList(java.util.Vector<SeriesChannel> channels)
    {
        if (channels == null)
            return;
        synchronized(movieSearchList)
        {
            for (SeriesChannel item : channels)
            {
                if (!item.isCensored())
                    movieSearchList.addVodChannel(item);
            }
        }
    }

    private SeriesChannel getMovieSearchList(int idx)
    {
        synchronized(movieSearchList)
        {
            return movieSearchList.getVodChannels().get(idx);
        }
    }

    private int sizeMovieSearchList()
    {
        synchronized(movieSearchList)
        {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * For request code 100, the category download is queued again if no categories are loaded yet.
     * Every result re-hides the system bars on tablets.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data)
    {
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        hideProgress();

        if (req == 100)
        {
            if (ChannelManager.getSeriesCategories().isEmpty())
                downloadMovieList(null, 0, 1);
        }
        hideActionBar();
    }

    /**
     * This is the single entry point for fetching. Every caller goes through the de-duplicating
     * queue.
     */
    public void downloadMovieList(SeriesCateogory cat, int from, int to)
    {
        enqueueDownload(cat,from,to);
    }

    /**
     * destroying is set first, so a download that finishes late is ignored. cancel(true) on an
     * AsyncTask makes it skip onPostExecute, so no callback reaches this screen after this point.
     */
    public void onDestroy()
    {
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
     * Runs on the UI thread after each queued download, and also once from onCreate. It builds the
     * grid adapter if none exists, or refreshes the existing one. It then pops the queue head,
     * clears the busy flag and starts the next request, and finally shows an error dialog if
     * StalkerProtocol reports an error.
     */
    public void onMovieListDownloaded(SeriesCateogory cat)
    {
        if (destroying)
            return;

        try
        {
            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null)
            {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                // Without a category, the first category by name is shown. This is how the grid
                // first appears after the category fetch.
                if (cat == null && !ChannelManager.getSeriesCategoriesString().isEmpty())
                    cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));

                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(TvSeriesActivity.this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            }
            else
            {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A search result takes over the grid only when the grid does not already show a
                // search, so later page results for a normal category do not replace it.
                if (cat != null && cat.isSearch() && ! adapter.getCategory().isSearch())
                    adapter.setCategory(cat);

                adapter.notifyDataSetChanged();

                // From KitKat on, invalidating the grid is enough. Older versions set the adapter
                // again and restore the selection from lastPosition, which getItemId records.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    chanList.invalidate();
                else
                {
                    int idx = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(idx);
                }
            }

            // The head is popped only after the grid refresh. The flag is cleared before
            // dequeueDownload, because otherwise dequeueDownload would return without starting the
            // next request.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();

            // The error code is global StalkerProtocol state, so it reflects the most recent call,
            // which may belong to the request that dequeueDownload just started.
            if (StalkerProtocol.getLastError() != 0)
            {
                // Keeping the dialog in a field means at most one is shown at a time. Dismissing
                // either dialog finishes the activity.
                if (errorDialog == null || ! errorDialog.isShowing())
                {
                    // With stalkerProtocolStatus 1, the dialog reports an expired account; with
                    // any other value, it reports a connection problem.
                    if (Constants.stalkerProtocolStatus == 1)
                    {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Account Expired");
                        errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                TvSeriesActivity.this.finish();
                            }
                        });

                        try
                        {
                            errorDialog.show();
                        }
                        catch (Exception ex)
                        {

                        }
                    } else
                    {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Error");
                        errorDialog.setMessage("Please make sure that your device is properly connected to Internet." + "\nOR \nExit dialog and go to servers option. and connect to your server again.");
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                TvSeriesActivity.this.finish();
                            }
                        });
                        try    {errorDialog.show(); }  catch (Exception ex2)  { }
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread when the background task publishes progress after storing the
     * categories. The first call only fills the category list. Later calls create the grid adapter
     * for the given category, or for the first one by name, or refresh the grid while a download
     * is running.
     */
    public void onMoviesListUpdate(SeriesCateogory cat)
    {
        if (catsListEmpty)
        {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter(TvSeriesActivity.this, ChannelManager.getSeriesCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
        }
        else
        {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null)
                cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));

            if (adapter == null && cat != null)
            {
                adapter = new MovieAdapter(TvSeriesActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            else if (adapter != null && gettingMovieList)
            {
                // Like the finished-download path, this switches to a search category only when
                // the grid is not already showing a search.
                if (cat.isSearch() && ! adapter.getCategory().isSearch())
                    adapter.setCategory(cat);

                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    chanList.invalidate();
                else
                {
                    int idx = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(idx);
                }
            }
        }
    }

    /**
     * Serves one category to the grid. The count is the category's total item count, not the
     * number loaded, so rows past the loaded items show "Loading..." and queue their page as they
     * are drawn or fetched.
     */
    class MovieAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private Context context;
        SeriesCateogory cat;
        /**
         * Holds the position last passed to getItemId, and stays -1 until the first call.
         * Pre-KitKat refreshes use it to restore the selection.
         */
        int lastPosition = -1;

        public MovieAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(SeriesCateogory cat)
        {
            this.cat = cat;
        }

        public SeriesCateogory getCategory()
        {
            return cat;
        }

        public int getLastPosition()
        {
            return lastPosition;
        }

        @Override
        public int getCount()
        {
            // Returns the total the category reports, so a category with 100 items and one loaded
            // page of 14 still shows 100 cells.
            int size = cat.getTotalItems();

            Log.d(TAG, "getCount() movies " + size);

            return size;
        }

        @Override
        public Object getItem(int index)
        {
            // A negative index returns null without queueing anything.
            if (index < 0)
                return null;

            if (cat.getId().equalsIgnoreCase("*") && ! cat.isSearch())
            {
                // Converts the row index to a page number. With 14 items per page, index 30 gives
                // page 2 and queues the range (2,3). The method returns null until that page
                // arrives.
                if (index >= ChannelManager.getSeriesList().size() && index < cat.getTotalItems())
                {
                    int from = index / cat.getMaxPageItems();
                    downloadMovieList(cat, from, from + 1);
                    return null;
                }
                return ChannelManager.getSeriesList().get(index);
            }

            if (index >= cat.getVodChannels().size() && index < cat.getTotalItems())
            {
                int from = index / cat.getMaxPageItems();
                downloadMovieList(cat, from, from + 1);
                return null;
            }
            return cat.getVodChannels().get(index);
        }

        /**
         * Records the position for the pre-KitKat refresh. On those versions it also calls
         * getItem, for its side effect of queueing a missing page.
         */
        @Override
        public long getItemId(int position)
        {
            lastPosition = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                SeriesChannel ch = ((SeriesChannel) getItem(lastPosition));
            }
            return position;
        }

        /**
         * Inflates a cell only when there is no view to reuse, then fills it from the same two
         * lists the click handler uses. A row that is not loaded yet queues its page and shows
         * "Loading..." with an empty date.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final int index = position;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.category_text_item3, parent, false);

            }
            TextView tv = convertView.findViewById(R.id.label);
            TextView ratingTxt = convertView.findViewById(R.id.movie_rating);
            ImageView ratingStar = convertView.findViewById(R.id.rating_start);
            TextView pubDate = convertView.findViewById(R.id.pub_date);
            ImageView logoImg = convertView.findViewById(R.id.movie_logo);

            if (cat.getId().equalsIgnoreCase("*") && ! cat.isSearch())
            {
                if (index >= ChannelManager.getSeriesList().size() && index < cat.getTotalItems())
                {
                    int from = index / cat.getMaxPageItems();
                    downloadMovieList(cat, from, from + 1);
                    tv.setText("Loading...");
                    pubDate.setText("");

                }
                else
                {
                    SeriesChannel chan = ChannelManager.getSeriesList().get(index);

                    tv.setText(chan.channelName());

                    ratingTxt.setText(chan.getRatingImdb());

                    // The rating text and star are visible only on tablets and hidden on phones.
                    // This is set on every bind, because a reused cell keeps its old visibility.
                    if (tabletSize)
                    {
                        ratingTxt.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);
                    }

                    else {
                        ratingTxt.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }

                    // A literal "null" date string is shown as a fixed label. Any other value goes
                    // through Utils.getPublishDate and then the relative label from getPublishDay.
                    if (chan.getPubDate().equals("null"))
                        pubDate.setText("January 1970");
                    else
                        pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));

                    try
                    {
                        // Picasso fits the logo to the ImageView, showing the same placeholder
                        // drawable while loading and on error.
                        Picasso.with(TvSeriesActivity.this).load(chan.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logoImg);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                if (index >= cat.getVodChannels().size() && index < cat.getTotalItems())
                {
                    int from = index / cat.getMaxPageItems();
                    downloadMovieList(cat, from, from + 1);
                    tv.setText("Loading...");
                    pubDate.setText("");
                }
                else
                {
                    SeriesChannel chan = cat.getVodChannels().get(index);
                    tv.setText(chan.channelName());

                    ratingTxt.setText(chan.getRatingImdb());

                    if (tabletSize)
                    {
                        ratingTxt.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);
                    }

                    else {
                        ratingTxt.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }
                    // Dates here follow the same rule as in the "*" branch.
                    if (chan.getPubDate().equals("null"))
                        pubDate.setText("January 1970");
                    else
                        pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));
                    try
                    {
                        // The logo loads the same way as in the "*" branch.
                        Picasso.with(TvSeriesActivity.this).load(chan.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logoImg);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Expects the date in DATE_FORMAT and counts the days from it to today using Utils. A count of
     * 0 gives "Today", 1 gives "Yesterday" and 2 to 7 give "Last Week". Any other count, including
     * a negative one, gives the month and year, and a date that fails to parse gives the word
     * "month".
     */
    private String getPublishDay(String date){
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String currentDate =dateFormat.format(cal.getTime());
        long days=checkUtils.getDaysBetweenDates(date,currentDate);

        if(days==0) {
            return "Today";
        }else if(days==1){
            return "Yesterday";
        }else if(days==2||days==3||days==4||days==5||days==6||days==7){
            return "Last Week";
        }else{
            final String FORMAT = "MMMM yyyy";
            DateFormat formatter = new SimpleDateFormat(FORMAT);
            String month;
            try {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
                Date dateAfterFormat =dateFormat.parse(date);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateAfterFormat);

                month = formatter.format(calendar.getTime());
            } catch (ParseException e) {
                month = "month";
                e.printStackTrace();
            }
            return  month;

        }
    }

    /**
     * Opens the player with the URL, a description, the logo and the name as extras. Both callers
     * here pass the actors as the description and 0 as the request code.
     */
    protected void openPlayer(String url, String movieMetaData, String logo, String channelName, int request)
    {
        Intent myIntent;
        myIntent = new Intent(TvSeriesActivity.this, ExoVodPlayerActivity.class);
        myIntent.putExtra("url", url);
        myIntent.putExtra("description", movieMetaData);
        myIntent.putExtra("logo", logo);
        myIntent.putExtra("name", channelName);

        startActivityForResult(myIntent, request);
    }

    /**
     * The PIN is compared with the parental password ignoring case. A wrong PIN only clears the
     * waiting channel. A channel using the custom protocol is tuned on a new thread, and any other
     * channel opens the player with its stream URL directly.
     */
    @Override
    public void onApplyPin(String pin)
    {
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword()))
        {
            if (waitPinChannel.useCustomProtocol())
            {
                showProgress();
                String cmd = waitPinChannel.streamUrl();
                String tmp[] = cmd.split(" ");
                // Only the last space-separated token of the command is handed to the runnable, so
                // "a b c" gives "c". The runnable keeps its own reference to the channel.
                new Thread(new AsyncTuneRunnable(TvSeriesActivity.this, tmp[tmp.length-1], waitPinChannel)).start();
                return;
            }
            else
            {
                openPlayer(waitPinChannel.streamUrl(),waitPinChannel.getActors(),waitPinChannel.logoUrl(), waitPinChannel.channelName(),0);
            }
        }
        waitPinChannel = null;
    }

    @Override
    public void onCancelPin()
    {
        waitPinChannel = null;
    }

    /**
     * Runs on the UI thread after a tune attempt. If StalkerProtocol reports an error, it shows a
     * dialog whose OK button finishes the activity; either status value produces the same dialog.
     * Otherwise an empty URL falls back to the channel's own stream URL.
     */
    public void asyncTune(SeriesChannel ch, String cmd)
    {
        if(StalkerProtocol.getLastError() != 0)
        {
            AlertDialog customDialog = null;
            if (Constants.stalkerProtocolStatus == 1)
            {
                AlertDialog errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        TvSeriesActivity.this.finish();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                });
                customDialog = errorDialog;
            } else
            {
                AlertDialog errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        TvSeriesActivity.this.finish();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                });
                customDialog = errorDialog;
            }
            try
            {customDialog.show(); }
            catch (Exception ex)
            {
            }
            return;
        }
        if (cmd == null || cmd.isEmpty())
            cmd = ch.streamUrl();

        Log.d("Alex", "go to player...");

        openPlayer(cmd,ch.getActors(),ch.logoUrl(), ch.channelName(),0);
    }

    /**
     * Lets other code see whether the download queue is busy.
     */
    public boolean isGettingMovieList()
    {
        return gettingMovieList;
    }

    /**
     * onMovieListDownloaded checks this field so that a new error dialog is not stacked over one
     * that is still showing.
     */
    AlertDialog errorDialog = null;

    /**
     * Searches within the category currently shown. The shared search list is cleared and takes
     * that category's id, title and alias, then one request with start and end both 0 is queued.
     * Because start equals end, enqueueDownload queues it even while an equal search is running.
     */
    public void onMainSearch(String search,String abc){
        // replaceAll treats the space as a regex that matches every space, so "star trek" becomes
        // "star%20trek" before it reaches the server call.
        searchedMovie = search.replaceAll(" ", "%20");
        abcMovie = abc;

        // The search is scoped to the category currently shown. Nothing is searched if no
        // adapter exists yet.
        if (adapter == null)
            return;
        SeriesCateogory cat = adapter.getCategory();
        clearMovieSearchList();

        movieSearchList.setIds(cat.getId(), cat.getTitle(),cat.getAlias());
        movieSearchList.setSearch(true);

        downloadMovieList(movieSearchList, 0, 0);
    }

    /**
     * Works like onMainSearch but keeps the text unencoded, stores the given letter filter and
     * queues the range (1,1), whose end value is what doInBackground passes to searchTvSeries.
     */
    @Override
    public void onSearch(String search, String abc)
    {
        searchedMovie = search;
        abcMovie = abc;

        SeriesCateogory cat = adapter.getCategory();
        clearMovieSearchList();

        movieSearchList.setIds(cat.getId(), cat.getTitle(),cat.getAlias());
        movieSearchList.setSearch(true);

        downloadMovieList(movieSearchList, 1, 1);
    }

    @Override
    public void onSearchDone()
    {

    }

    private void searchChannel(String letter)
    {

    }

    @Override
    public void onCancelSerie() {

    }

    @Override
    public void onOpenSerie(String serie) {

    }

    // Loads series categories and series lists in the background
    class DownloadMovieList extends AsyncTask<String, String, String>
    {
        /**
         * Stops only the retry loop. The AsyncTask still finishes and onPostExecute still runs.
         */
        boolean canceled;
        SeriesCateogory cat;
        TvSeriesActivity context;
        int start;
        int end;

        public void Cancel()
        {
            canceled = true;
        }

        public DownloadMovieList(TvSeriesActivity context, SeriesCateogory cat, int start, int end)
        {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Runs on a background thread. It authenticates when needed, then makes a search call, or
         * fetches categories and the first page of the first category, or fetches the requested
         * pages of one category. Returning early on an auth failure still triggers onPostExecute,
         * which pops the queue and can show the error dialog.
         */
        protected String doInBackground(String... args)
        {
            boolean retry = false;
            int attempts = 0;
            // The flag is set here too, although dequeueDownload already set it on the UI thread
            // before execute.
            context.gettingMovieList = true;

            Log.d(TAG, "doInBackground: called movies");

            do
            {
                String auth;

                // re-authenticate on retry or when no token is present
                if (retry || StalkerThread.getAuth() == null)
                {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                                return null;
                        }
                        else
                            return null;
                    }
                    else if (ret != 0)
                        return null;
                }
                retry = false;
                // The query is captured before the network call and compared afterwards. If the
                // user searched again meanwhile, these results are not added to the search list.
                if (cat != null && cat.isSearch() && context.searchedMovie != null)
                {
                    String query = context.searchedMovie;
                    java.util.Vector<SeriesChannel> chans = StalkerProtocol.searchTvSeries(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), this.cat, end, query);
                    // the results of a search that a newer one replaced are dropped
                    if (query.equals(context.searchedMovie))
                        context.updateMovieSearchList(chans);
                }
                else if (cat != null && cat.isSearch() && context.abcMovie != null)
                {
                    // not implemented
                }
                else
                {
                    // A null category means the first load: all categories are fetched, with up to
                    // three passes on 403. attempts 0 and 1 allow a retry, and at 2 the check
                    // 2+1<3 fails.
                    if(cat == null)
                    {
                        Vector<SeriesCateogory> categories = StalkerProtocol.getTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

                        if (StalkerProtocol.getLastError() == 403)
                        {
                            if (attempts + 1 < 3)
                            {
                                attempts++;
                                retry = true;
                            }
                        }

                        // When categories arrive, they are stored first and then published, so
                        // onMoviesListUpdate fills the category list on the UI thread while the
                        // first category's page is still being fetched.
                        if (!categories.isEmpty())
                        {
                            ChannelManager.updateSeriesCategories(categories, context);
                            publishProgress(args);

                            // The break means only the first category is fetched here. Other
                            // categories load when they are clicked.
                            for (SeriesCateogory cate : categories)
                            {
                                Log.d(TAG, "doInBackground: "+cate.getId());
                                ChannelManager.updateSeriesList(StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cate, start, end));
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Fetches pages start to end of the given category and passes the result
                        // to ChannelManager.updateSeriesList.
                        ChannelManager.updateSeriesList(StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
                    }
                }
            }
            while (retry && !canceled);
            return null;
        }

        /**
         * Runs on the UI thread with this task's category, which is null during the first load.
         */
        protected final void onProgressUpdate(String... args)
        {
            onMoviesListUpdate(cat);
        }


        /**
         * Runs on the UI thread when the background work ends. A task stopped with cancel(true)
         * skips this call, so its category is never reported.
         */
        protected final void onPostExecute(String result)
        {
            context.onMovieListDownloaded(cat);
        }
    }
}
