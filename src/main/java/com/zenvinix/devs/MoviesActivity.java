/*
 * Shows a movie-browsing screen: a list of VOD categories beside a grid of movies, with a search
 * bar above them. Every server fetch goes through one queue of DownloadItem entries, and only one
 * DownloadMovieList task runs at a time. The task reports back on the UI thread through
 * onMoviesListUpdate, once the categories arrive, and through onMovieListDownloaded, which drops
 * the finished head of the queue and starts the next entry. MovieAdapter reports the server's full
 * item count and asks for missing pages as unloaded positions are drawn or selected. A tapped
 * movie opens one of three detail screens, and a channel waiting for a PIN is tuned by
 * AsyncTuneRunnable before the player opens.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenvinix.devs.Config.Constants;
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

/**
 * Acts as the PIN and series listener, so the callbacks onApplyPin, onCancelPin, onOpenSerie and
 * onCancelSerie are defined further down in this class.
 */
public class MoviesActivity extends Activity implements PinListener, SeriesListener {

    /**
     * Pattern for both formatting today's date and parsing publish dates in getPublishDay: day,
     * month and four-digit year separated by slashes, with day and month not zero-padded.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Set first thing in onDestroy, so a download that finishes during teardown returns from
     * onMovieListDownloaded before touching any view.
     */
    boolean destroying;
    private int lastExpandedPosition = -1;

    /**
     * Static, so every instance shares them; onCreate fills them from the display and snaps them
     * to standard sizes.
     */
    static int displayHeight;
    static int displayWidth;

    public MoviesActivity() {
        super();
    }

    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode;
    boolean tabletSize;
    ImageButton searchButton;

    LinearLayout searchDialog;
    List<String> seriesListIs = new ArrayList<>();
    EditText searchET;
    /**
     * Set by onMainSearch. DownloadMovieList checks searchedMovie before abcMovie, so while both
     * are non-null the text search is the one sent.
     */
    String searchedMovie = null;
    String abcMovie = null;
    /**
     * One VodCategory object reused for every search. The background task appends to it while the
     * UI thread reads it, which is why the helpers below synchronize on this object.
     */
    VodCategory movieSearchList = new VodCategory();
    MovieAdapter adapter;
    /**
     * True from the moment dequeueDownload starts a task until onMovieListDownloaded handles its
     * result; while it is true, queued downloads wait.
     */
    boolean gettingMovieList;
    /**
     * Stays true until the first onMoviesListUpdate installs the category adapter; category taps
     * are ignored until then.
     */
    boolean catsListEmpty = true;
    GridView chanList;

    RelativeLayout mainBack;
    AlertDialog errorDialog = null;
    ListView catsList;
    AsyncTuneRunnable asyncTuneThread;
    Thread currentDownloadThread;
    int lastIdx;
    VodCategory lastCat;

    /**
     * Pending downloads in request order. The head entry is the one running; it stays in the list
     * until onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new ArrayList<>();
    DownloadMovieList currentDownloadTask;
    Utils checkUtils;

    /**
     * The channel waiting for a parental PIN; onApplyPin reads it, so it must be set before the
     * PIN callback arrives.
     */
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;

    final String TAG = "MoviesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);

        try {
            // The background image loads asynchronously. While it loads, and if it fails, the
            // layout shows the solid setting-background colour instead.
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
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // mainBack is assigned before the Glide call, so this fallback can still colour it if
            // the load throws straight away.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        checkUtils = new Utils();

        // The tablet flag from resources controls the column count, how the system bars are
        // hidden, and whether ratings show in the grid.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // Tablets hide the action bar and system UI; phones only go fullscreen and keep the screen
        // on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Shared movie and category state is emptied on entry. This is what lets the emptiness
        // check near the end of onCreate start a fresh category download.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchET = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);
        // The search bar starts invisible and is shown by the delayed handler posted later in
        // onCreate.
        searchDialog.setVisibility(View.INVISIBLE);
        // When the search field loses focus, the bars that the keyboard may have brought back are
        // hidden again on Lollipop and later.
        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        HomeActivity.hideActionBar(MoviesActivity.this);
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchET != null && searchET.getText().toString().isEmpty()) {
                    Toast.makeText(MoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    // Passing null for the letter pick makes DownloadMovieList take the
                    // text-search branch.
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
        });

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);

        // D-pad focus wiring: right from the categories goes to the grid, left from the grid
        // returns, and up from the categories reaches the search field.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        catsList.setNextFocusUpId(R.id.search_et);

        // Tablets get five columns and phones four; a display reporting 560 dpi is forced to five
        // further down.
        if (tabletSize) chanList.setNumColumns(5);
        else chanList.setNumColumns(4);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        // device resolution
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights between 1000 and 1400 snap to 1080, and heights between 650 and 800 snap to 720;
        // any other height is kept as measured. For example, 1200 becomes 1080.
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400)
            displayHeight = 1080;
        else if (displayHeight > 650 && displayHeight < 800)
            displayHeight = 720;

        // Widths between 1850 and 2000 snap to 1920, and widths between 1200 and 1350 snap to
        // 1280. For example, 1300 becomes 1280.
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if (displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceAvdStandardDensity = displayMetrics.densityDpi;

        if (deviceAvdStandardDensity == 560) {
            chanList.setNumColumns(5);
        }

        // The position indexes ChannelManager.getAllVodCategories(), which is the list the
        // category adapter was built from. A tapped category only triggers a first-page request
        // when less than one page is loaded. For example, with getMaxPageItems() at 14 and 10
        // channels loaded, page range 0 to 1 is requested again.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (catsListEmpty) return;
                VodCategory cat = ChannelManager.getAllVodCategories().get(position);
                if (adapter == null)
                    adapter = new MovieAdapter(MoviesActivity.this);
                adapter.setCategory(cat);
                // The all-items category "*" keeps its movies in ChannelManager.getMovieList();
                // any other category, or a search, keeps them in its own channel list.
                if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                    if (ChannelManager.getMovieList().size() < cat.getMaxPageItems()) {
                        downloadMovieList(cat, 0, 1);
                    }
                } else {
                    if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                        downloadMovieList(cat, 0, 1);
                    }
                }
                // The adapter is reattached so the grid redraws with the new category even before
                // its download finishes.
                adapter.notifyDataSetChanged();
                chanList.setAdapter(adapter);
            }
        });
        // Chooses the screen from the channel's data. Any files go to the viva-drama screen
        // together with the category; a non-empty series list goes to the drama detail screen;
        // anything else goes to the single-movie screen. The chosen channel is handed over through
        // ChannelManager.setVodChannel.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (isNetworkAvailable()) {
                        VodCategory cat = adapter.getCategory();
                        VodChannel ch = null;
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getMovieList().size() > position)
                                ch = ChannelManager.getMovieList().get(position);
                        } else {
                            // A position past the loaded items leaves ch null, so tapping an
                            // unloaded placeholder does nothing.
                            if (cat.getVodChannels().size() > position)
                                ch = cat.getVodChannels().get(position);
                        }
                        if (ch != null) {
                            ChannelManager.setVodChannel(ch);
                            if (ch.getHasFiles() > 0) {
                                ChannelManager.setVodCat(cat);
                                Log.d(TAG, "onItemClick: drama viva");
                                Intent intent = new Intent(MoviesActivity.this, MoviesVivaDramaDetailActivity.class);
                                startActivity(intent);
                            } else if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                                Log.d(TAG, "onItemClick: drama detail");
                                Intent intent = new Intent(MoviesActivity.this, MoviesDramaDetailActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MoviesActivity.this, MoviesSingleActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else
                        Toast.makeText(MoviesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while routing is shown to the user as a toast with the exception
                    // message.
                    Toast.makeText(MoviesActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Calling getItem on an unloaded position enqueues that page, so moving
                        // the selection with the D-pad also pulls in data.
                        VodChannel ch = (VodChannel) adapter.getItem(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // A null category asks DownloadMovieList for the category list together with the first
        // category's first page.
        if (ChannelManager.getAllVodCategories().isEmpty())
            downloadMovieList(null, 0, 1);

        destroying = false;
        // Reveals the search bar 1500 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchDialog != null)
                    searchDialog.setVisibility(View.VISIBLE);
            }
        }, 1500);

        // When either the fullscreen flag or the hide-navigation flag is cleared, tablets hide the
        // bars again after 2000 ms.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) || ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tabletSize)
                            HomeActivity.hideActionBar(MoviesActivity.this);
                    }
                }, 2000);
            }
        });
    }

    /**
     * True only when there is an active network and it reports itself as connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    void showProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    /**
     * The search key is consumed without doing anything. The back key cancels a pending tune and
     * the current download, then falls through to the default back handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                result = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                hideProgress();
                if (asyncTuneThread != null) {
                    asyncTuneThread.Cancel();
                    asyncTuneThread = null;
                }
                if (currentDownloadTask != null) {
                    // Cancel only sets the task's canceled flag, which its retry loop checks; a
                    // request already in progress still completes.
                    currentDownloadTask.Cancel();
                    currentDownloadTask = null;
                }
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result from the server call is ignored, and censored channels are never added to the
     * search results.
     */
    private void updateMovieSearchList(Vector<VodChannel> cl) {
        if (cl == null) return;
        synchronized (movieSearchList) {
            for (VodChannel ch : cl) {
                if (!ch.isCensored())
                    movieSearchList.addVodChannel(ch);
            }
        }
    }

    /**
     * Delegates to List.get, so an index outside the results throws.
     */
    private VodChannel getMovieSearchList(int idx) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(idx);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * Request code 100 reloads the categories if they are empty. Every result code re-hides the
     * bars on tablets, including 0, the code openPlayer uses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        hideProgress();
        switch (requestCode) {
            case 100:
            default:
                if (requestCode == 100) {
                    if (ChannelManager.getAllVodCategories().isEmpty())
                        downloadMovieList(null, 0, 1);
                }
                if (tabletSize)
                    HomeActivity.hideActionBar(this);
                break;
        }
    }

    /**
     * Queues a download unless an equal DownloadItem is already queued, then tries to start the
     * queue. For example, with 14 items per page, getView for positions 20 and 25 both compute
     * start 1 and add a single entry for the range 1 to 2.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem thisDownload = new DownloadItem(cat, start, end);
        boolean foundDownloading = false;
        for (DownloadItem di : downloads) {
            if (di.equals(thisDownload)) {
                foundDownloading = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!foundDownloading)
            downloads.add(thisDownload);
        dequeueDownload();
    }

    /**
     * Starts the head of the queue only when no download is running. The head is read, not
     * removed, because onMovieListDownloaded removes it once the result is handled.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList)
            return;
        DownloadItem thisDownload = downloads.get(0);
        gettingMovieList = true;
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();
        Log.d(TAG, "dequeueDownload: ");
        // The task receives the queued category and range; its callbacks later call
        // onMoviesListUpdate and onMovieListDownloaded on the UI thread.
        currentDownloadTask = new DownloadMovieList(MoviesActivity.this, thisDownload.cat, thisDownload.start, thisDownload.end);
        currentDownloadTask.execute();
        showProgress();
    }

    /**
     * destroying is set before anything else so that callbacks arriving during teardown return
     * early. cancel(true) also asks the AsyncTask to interrupt its background work.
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

    /**
     * Runs on the UI thread after each DownloadMovieList finishes. The first result creates the
     * grid adapter; later results refresh it. It then advances the queue and, if the protocol
     * reported an error, shows a dialog whose dismissal closes the activity.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying) return;
        try {
            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                // A null category means the first load, which fetched the category list. The grid
                // then starts on the first category; if that list came back empty, no grid is set
                // up here.
                if (cat == null && !ChannelManager.getAllVodCategories().isEmpty()) cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(0).getTitle());
                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // Search results live in movieSearchList, so the adapter is pointed at it only
                // when it is showing a normal category; after that, a refresh is enough.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch())
                    adapter.setCategory(cat);

                adapter.notifyDataSetChanged();
                // Before KitKat the adapter is set again and the last position reported through
                // getItemId is restored; later versions only invalidate the grid.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else chanList.invalidate();
            }

            // Removing index 0 matches dequeueDownload, which always starts the head. The flag is
            // cleared before dequeueDownload so the next entry can start.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();
            // The error check runs after the queue has advanced. While an error dialog is already
            // showing, no second one is created.
            if (StalkerProtocol.getLastError() != 0) {
                if (errorDialog != null && errorDialog.isShowing())
                    return;

                // Status 1 selects the account-expired wording; any other status gets the
                // connection wording. Both dialogs finish the activity when dismissed.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
     * Called through onProgressUpdate, which this file only publishes after a non-empty category
     * download. The first call builds the category list adapter; later calls make sure the grid
     * has an adapter and refresh it while a download is running.
     */
    public void onMoviesListUpdate(VodCategory cat) {

        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new MoviesMobileCatAdapter(this, ChannelManager.getAllVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // A null category falls back to the first category by title, so the category list must
            // not be empty at this point.
            if (cat == null) cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(0).getTitle());
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null) {
                if (gettingMovieList) {
                    if (cat.isSearch() && !adapter.getCategory().isSearch())
                        adapter.setCategory(cat);

                    adapter.notifyDataSetChanged();
                    // 19 is the KitKat API level, matching the version check in
                    // onMovieListDownloaded.
                    if (Build.VERSION.SDK_INT < 19) {
                        int pos = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(pos);
                    } else chanList.invalidate();
                }
            }
        }
    }

    /**
     * Labels a publish date by the day difference between it and today, both written in
     * DATE_FORMAT. A difference of 0 gives Today, 1 gives Yesterday, and 2 to 7 give Last Week.
     * Any other value, including a negative one, is shown as the month name and year of the parsed
     * date.
     */
    private String getPublishDay(String publishDate) {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String today = simpleDateFormat.format(calender.getTime());
        long daysBetweenDates = checkUtils.getDaysBetweenDates(publishDate, today);
        if (daysBetweenDates == 0) {
            return "Today";
        } else if (daysBetweenDates == 1) {
            return "Yesterday";
        } else if (daysBetweenDates == 2 || daysBetweenDates == 3 || daysBetweenDates == 4 || daysBetweenDates == 5 || daysBetweenDates == 6 || daysBetweenDates == 7) {
            return "Last Week";
        } else {
            try {
                // The full month name comes from the default locale.
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

                Date date = simpleDateFormat.parse(publishDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return monthFormat.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Returned only when the publish date cannot be parsed with DATE_FORMAT.
            return "month";
        }
    }

    /**
     * Grid adapter for one category at a time. It reports the server's total so unloaded rows
     * exist as placeholders, and drawing or fetching those rows enqueues their page. lastPosition
     * records the last id request so the selection can be restored after a re-set on older Android
     * versions.
     */
    class MovieAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        VodCategory cat;
        int lastPosition = -1;

        public MovieAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory c) {
            cat = c;
        }

        public VodCategory getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        @Override
        public int getCount() {
            // The count is the server-side total, not the number loaded, so the grid can scroll
            // into positions whose data has not arrived yet.
            int ret = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + ret);

            return ret;
        }

        /**
         * Returns null for negative positions. Positions from the loaded count up to the total
         * enqueue their page and return null; for example, with 14 items per page, position 30
         * requests the range 2 to 3. Positions at or past the total go straight to the list.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0) return null;
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return ChannelManager.getMovieList().get(position);
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return cat.getVodChannels().get(position);
            }
        }

        /**
         * Records the position for later selection restore. Before KitKat it also calls getItem,
         * so asking for an id can enqueue a missing page; the returned item is not used.
         */
        @Override
        public long getItemId(int position) {
            lastPosition = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                VodChannel ch = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        /**
         * Reuses convertView when given. An unloaded position gets an empty label and enqueues its
         * page. A loaded one fills in the name, rating, publish label and poster, with the rating
         * and its star shown only on tablets.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_text_item3, parent, false);
            }
            TextView label = (TextView) convertView.findViewById(R.id.label);
            TextView publishDate = (TextView) convertView.findViewById(R.id.pub_date);
            TextView rating = (TextView) convertView.findViewById(R.id.movie_rating);
            ImageView ratingStar = convertView.findViewById(R.id.rating_start);

            ImageView logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    label.setText("");
                } else {
                    VodChannel ch = ChannelManager.getMovieList().get(position);
                    label.setText(ch.channelName());
                    rating.setText(ch.getRatingImdb());
                    if (tabletSize) {
                        rating.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);
                    }else {
                        rating.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }
                    // A publish date given as the text "null" is shown as the fixed label January
                    // 1970 instead of being parsed.
                    if (ch.getPubDate().equals("null")) {
                        publishDate.setText("January 1970");
                    } else {
                        // The raw value goes through checkUtils.getPublishDate before
                        // getPublishDay parses it with DATE_FORMAT.
                        publishDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }
                    try {
                        // fit() sizes the image to the view, and the same placeholder drawable is
                        // shown both while loading and on error.
                        Picasso.with(MoviesActivity.this).load(ch.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    label.setText("");
                } else {
                    VodChannel ch = cat.getVodChannels().get(position);
                    label.setText(ch.channelName());
                    rating.setText(ch.getRatingImdb());
                    if (tabletSize) {
                        rating.setVisibility(View.VISIBLE);
                        ratingStar.setVisibility(View.VISIBLE);
                    }else {
                        rating.setVisibility(View.GONE);
                        ratingStar.setVisibility(View.GONE);
                    }
                    if (ch.getPubDate().equals("null")) {
                        publishDate.setText("January 1970");
                    } else {
                        publishDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }
                    try {
                            Picasso.with(MoviesActivity.this).load(ch.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return convertView;
        }
    }


    /**
     * The PIN is compared without regard to case. For a custom-protocol channel, the last
     * space-separated token of its stream URL is passed to a background tune, so "a b c" passes
     * "c". That path returns early and keeps waitPinChannel; every other outcome, including a
     * wrong PIN, clears it.
     */
    @Override
    public void onApplyPin(String pin) {
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            if (waitPinChannel.useCustomProtocol()) {
                showProgress();
                String ext[] = waitPinChannel.streamUrl().split(" ");
                new Thread(new AsyncTuneRunnable(this, ext[ext.length - 1], waitPinChannel)).start();
                return;
            } else {
                openPlayer(waitPinChannel.streamUrl(), waitPinChannel.getActors(), waitPinChannel.logoUrl(), waitPinChannel.channelName(), 0);
            }
        }
        waitPinChannel = null;
    }

    @Override
    public void onCancelPin() {
        waitPinChannel = null;
    }


    /**
     * Background fetch with four modes chosen by cat and the search fields: text search, letter
     * pick, category list (cat null), or one page of a category. Each pass first renews
     * authorization when none exists or a retry is under way. A failed profile or credential step
     * returns null, and onPostExecute still runs.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        MoviesActivity context;
        VodCategory cat;
        int start, end;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(MoviesActivity c, VodCategory ca, int s, int e) {
            context = c;
            start = s;
            end = e;
            cat = ca;
        }

        @Override
        protected String doInBackground(String... f_url) {
            // dequeueDownload has already set this; it is set again from the background thread.
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            boolean retry = false;
            int retryTime = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int doPr = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // A profile result of 2 with stored credentials triggers a login followed by a
                    // second profile request. Any other non-zero result ends the task.
                    if (doPr == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                                return null;
                        } else {
                            return null;
                        }
                    } else if (doPr != 0) return null;
                }
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    // onMainSearch queues searches with start and end of 0, so end is 0 here.
                    Vector<VodChannel> vcList = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(vcList);
                } else if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    Vector<VodChannel> vcList = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(vcList);
                } else if (cat == null) {
                    Vector<VodCategory> vodCat = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // A 403 repeats the pass. retryTime reaches 1 and 2 on the first two 403s, so
                    // at most three category requests are made.
                    if (StalkerProtocol.getLastError() == 403 && ++retryTime < 3) {
                        retry = true;
                    } else retry = false;
                    if (!vodCat.isEmpty()) {

                        ChannelManager.updateVodCategories(vodCat, MoviesActivity.this);
                        // Publishing here lets onMoviesListUpdate fill the category list on the UI
                        // thread before the first category's movies finish downloading.
                        publishProgress(f_url);

                        // only the first category's movies are loaded up front
                        for (VodCategory vod : vodCat) {
                            Log.d(TAG, "doInBackground: "+vod.getId());
                            ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vod, start, end));
                            break;
                        }
                    }
                } else {
                    // The requested start and end are passed through unchanged with cat to
                    // getMoviesOfCat.
                    ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
                }

            } while (retry == true && canceled == false);
            return null;
        }

        /**
         * Passes the task's own category, which is null for the category-list load.
         */
        protected final void onProgressUpdate(String... progress) {
            onMoviesListUpdate(cat);
        }

        /**
         * Also runs after the early null returns, so the queue advances even when authorization
         * fails.
         */
        protected final void onPostExecute(String xmltv) {
            context.onMovieListDownloaded(cat);
        }
    }

    @Override
    public void onOpenSerie(String serie) {
    }

    @Override
    public void onCancelSerie() {
    }


    /**
     * Builds a playable URL on a worker thread, then hands it to asyncTune on the UI thread.
     * gettingMac marks an authorization failure, which skips URL creation and leaves streamUrl
     * empty. A 403 from URL creation repeats the pass once, giving at most two attempts.
     */
    class AsyncTuneRunnable implements Runnable {

        MoviesActivity context;
        String cmd, streamUrl;
        boolean canceled;
        VodChannel ch;

        public AsyncTuneRunnable(MoviesActivity c, String s, VodChannel cha) {
            context = c;
            cmd = s;
            ch = cha;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            boolean retry = false;
            int retryTime = 0;
            do {
                boolean gettingMac = false;
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int doPr = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (doPr == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                                gettingMac = true;
                        } else {
                            gettingMac = true;
                        }
                    } else if (doPr != 0) gettingMac = true;
                }
                if (!gettingMac) {
                    // The default command is /media/ plus the channel number plus .mpg; for
                    // example, channel 42 gives /media/42.mpg. A stream URL that does not start
                    // with http, https, rtmp or rtsp is used as the command instead.
                    String vodcmd = "/media/" + ch.channelNumber() + ".mpg";
                    String episode = ch.getSelectedSerie();
                    if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://"))
                        vodcmd = ch.streamUrl();
                    streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vodcmd, episode, "");
                    if (StalkerProtocol.getLastError() == 403 && ++retryTime < 2) {
                        retry = true;
                    } else retry = false;
                } else retry = false;
            } while (retry == true && canceled == false);
            // A cancelled tune never calls back. The callback goes through runOnUiThread because
            // asyncTune shows dialogs and starts an activity.
            if (canceled) return;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    AsyncTuneRunnable.this.context.asyncTune(ch, streamUrl);
                }
            });
        }
    }


    /**
     * Sends the stream URL, actors, logo and name as the extras url, description, logo and name.
     * idx becomes the request code that onActivityResult receives.
     */
    protected void openPlayer(String src, String actors, String cover, String label, int idx) {

        Intent intent = new Intent(MoviesActivity.this, ExoVodPlayerActivity.class);
        intent.putExtra("url", src);
        intent.putExtra("description", actors);
        intent.putExtra("logo", cover);
        intent.putExtra("name", label);
        startActivityForResult(intent, idx);
    }

    /**
     * A non-zero protocol error shows a cannot-play dialog and does not open the player. Otherwise
     * the generated URL is used, falling back to the channel's own stream URL when the generated
     * one is null or empty.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
            return;

        }

        String url = streamUrl;
        if (url == null || url.isEmpty()) {
            url = ch.streamUrl();
        }

        Log.d("Devon", "go to player...");
        openPlayer(url, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Reuses movieSearchList as the search category, copying the ids of the category being shown.
     * Spaces become %20 for the request. This does nothing if no category has been opened yet,
     * since adapter is then null.
     */
    public void onMainSearch(String searchItem, String abc) {
        // replaceAll treats the space as a regex, and only spaces are encoded; every other
        // character is sent unchanged.
        searchedMovie = searchItem.replaceAll(" ", "%20");
        abcMovie = abc;
        if (adapter == null) return;
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();

        // The search keeps the id, title and alias of the category on screen; DownloadItem.equals
        // tells them apart by the search flag.
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }

    /**
     * Exposes whether a download is currently running.
     */
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * A queue entry whose equals decides duplicates in downloadMovieList. Two entries with null
     * categories are equal whatever their ranges. Two non-null entries are equal only when their
     * search flags match, their ids match ignoring case, and their start and end are the same. A
     * null and a non-null category are never equal.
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
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem other = (DownloadItem) o;
                if (other.cat == null && this.cat == null) {
                    return true;
                }
                if (other.cat != null && this.cat != null) {
                    if (other.cat.isSearch() != this.cat.isSearch()) {
                        return false;
                    }
                    if (other.cat.getId().equalsIgnoreCase(this.cat.getId()) && other.start == start && other.end == end) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
