/*
 * Runs a two-pane movie browser: a category list (catsList) on the left and a paged grid of movies
 * (chanList) on the right, both filled from a remote portal through StalkerProtocol. Every fetch
 * goes through downloadMovieList, which queues a DownloadItem. dequeueDownload runs one
 * DownloadMovieList task at a time, guarded by gettingMovieList, and the task writes categories
 * and movie pages into the shared static state of ChannelManager and VodCategory. The task's
 * progress callback fills the category list, and its completion (onMovieListDownloaded) refreshes
 * the grid, pops the queue head and starts the next item. MovieAdapter reports a category's full
 * total, so the grid shows unloaded positions and asks for their page on demand. Favourites come
 * from a local FavMoviesDB keyed by server name, locked categories and movies need the parent PIN,
 * and search text reuses the same queue through a shared search category.
 */
package com.zenvinix.devs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.zenvinix.devs.Database.FavMoviesDB;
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
 * Acts as its own SearchView query listener, registered in setupSearchView, so each keystroke and
 * each submit arrive in onQueryTextChange and onQueryTextSubmit below.
 */
public class MacroMovieMobileActivity extends AppCompatActivity implements SeriesListener, SearchView.OnQueryTextListener {
    final String TAG="MacroMovieMobileAct";


    /**
     * Grid of movies for the current category; its adapter is either the shared MovieAdapter or,
     * while favourites are shown, a MovieFavouriteAdapter over curFavChannels.
     */
    GridView chanList;
    /**
     * Category list; position 0 and position 1 (favourites) get special handling in its click
     * listener, and index 2 is the category loaded and selected on start.
     */
    ListView catsList;
    Utils checkUtils;
    TextView chanCategory;
    LinearLayout groupInfoLayout;
    RelativeLayout mainBackLayout,mainBack;
    boolean tabletSize;
    int totalCategoryItems;

    /**
     * True while a long-press favourite dialog is pending; the item click listener checks it so
     * the tap that ends a long press does not also open the movie.
     */
    boolean onLongClick;
    FavMoviesDB favMoviesDB;

    MovieFavouriteAdapter customeFavoriteAdapter;
    private int lastExpandedPosition = -1;
    List<String> seriesListIs=new ArrayList<>();;
    public static boolean ifChildEpisode;
    public static String childEpisodeNum="";

    /**
     * Rows shown while favourites are active; grid positions index straight into this vector, and
     * it is refilled from favMoviesDB after each change.
     */
    Vector<VodChannel> curFavChannels=new Vector<VodChannel>();
    boolean favoriteClicked=false;
    int lastIdx;
    AsyncTuneRunnable asyncTuneThread;
    TextView channelsCountTv, vodDateTv;
    /**
     * One-based position of the selected grid item, used as the left half of the "n / total"
     * counter.
     */
    int selChannelPos=0;
    /**
     * Screen size in pixels, snapped to 1920x1080 or 1280x720 when close to them; static, so the
     * last activity to run onCreate sets it.
     */
    static int displayWidth, displayHeight;
    VodChannel vodChannel=null;
    /**
     * Clock refresher: writes "dd-MM-yyyy | HH:mm" into vodDateTv and reposts itself every 20
     * seconds. It is first posted from onCreate on the main thread, so the Handler it creates
     * binds to the main looper.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
                if(vodDateTv!=null)
                    vodDateTv.setText(dateFormat.format(c.getTime())+" | "+timeFormat.format(c.getTime()));

                // Stops the 20-second loop once onDestroy has set destroying; without this check
                // the runnable would keep rescheduling itself after the screen is gone.
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch(Exception e) {
                Log.d("Arlo", "Exception in setTime");
            }
        }
    };


    /**
     * One adapter shared by every non-favourite category; it is created lazily and switched with
     * setCategory instead of being rebuilt.
     */
    MovieAdapter adapter;
    /**
     * Set at the start of onDestroy; it stops the clock loop and makes onMovieListDownloaded
     * ignore results that arrive late.
     */
    boolean destroying;

    /**
     * Current search text with spaces already encoded; the background task reads it when it runs,
     * not when it is queued, so a queued search uses the latest text.
     */
    String searchedMovie=null;
    /**
     * Alternate search key passed to pickVod; the task consults it only when searchedMovie is
     * null.
     */
    String abcMovie=null;
    /**
     * One VodCategory reused for every search. Background tasks add to it while the UI thread
     * clears and reads it, so every access goes through synchronized blocks on this object.
     */
    VodCategory movieSearchList=new VodCategory();
    /**
     * FIFO of pending fetches. The head item is the one running; it stays in the list until
     * onMovieListDownloaded removes it, which lets downloadMovieList see it as a duplicate.
     */
    List<DownloadItem> downloads=new ArrayList<DownloadItem>();
    /**
     * True from dequeueDownload until onMovieListDownloaded, so at most one DownloadMovieList runs
     * at a time from this queue.
     */
    boolean gettingMovieList;
    /**
     * The running download task; only its cooperative cancel flag is set when a new task starts or
     * Back is pressed.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    VodCategory lastCat;
    /**
     * Stays true until the first category list is published, and category clicks are ignored until
     * then because the list positions do not yet map to categories.
     */
    boolean catsListEmpty=true;
    /**
     * Kept as a field so a failure while an error dialog is still showing does not stack a second
     * dialog on top.
     */
    AlertDialog errorDialog=null;
    VodChannel waitPinChannel, waitSeriesChannel;

    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted DPAD_DOWN presses on the grid; it starts at 800
     * and is replaced by the server value from getPlayerThreshHoldVolley.
     */
    private int threshHoldDelay = 800;

    public static final String DATE_FORMAT = "d/M/yyyy";

    private SearchView searchView;
    /**
     * Builds the screen, wires every listener, clears the shared catalogue state and then queues
     * the first download (category list plus the first page of category index 2). The clearing
     * must come before that download so categories or movies left by another screen are not shown
     * or merged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_movie_mobile);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // An empty stored background URL selects the bundled drawable instead of a remote
            // image.
            SharedPreferences sharedPreferences = getSharedPreferences("apppreffile",MODE_PRIVATE);
            String backUrl = sharedPreferences.getString("apppreftvback","");
            if(backUrl.isEmpty())
            {
                // A CustomTarget is used because the image becomes a layout background rather than
                // going into an ImageView; the setting colour is shown while loading and on
                // failure.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroMovieMobileActivity.this,R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroMovieMobileActivity.this,R.color.colorSettingBackground));

                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            } else {
                Glide.with(this).load(backUrl).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroMovieMobileActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroMovieMobileActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        }catch (Exception e){
            // If anything above throws, such as a bad preference value, the plain setting colour
            // is used as the background.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MacroMovieMobileActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        checkUtils = new Utils();
        chanCategory = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        // Tablet layouts hide the system bars and action bar here, and hideActionBar repeats this
        // later because dialogs and system UI changes can bring the bars back.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if(actionBar!=null)
                actionBar.hide();

            hideActionBar();
        } else {

            // On phones the window is only made fullscreen and kept awake; the later hideActionBar
            // calls do nothing there.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        favMoviesDB = new FavMoviesDB(this);
        // Shared static catalogue state is emptied so the first download starts from scratch.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        searchView = findViewById(R.id.searchView1);
        setupSearchView();


        // The search view becomes visible 1500 ms after creation rather than immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                searchView.setVisibility(View.VISIBLE);

            }
        }, 1500);


        try {
            vodDateTv=(TextView)findViewById(R.id.vod_date_time);
            Calendar c=Calendar.getInstance();
            SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
            vodDateTv.setText(dateFormat.format(c.getTime())+" | "+timeFormat.format(c.getTime()));
            // The clock is drawn once immediately and then refreshed by setDateTime every 20
            // seconds.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The throttle value is fetched only when some network reports connected; otherwise
            // threshHoldDelay stays at 800 ms.
            if(isConnectingToInternet(MacroMovieMobileActivity.this)) {
                getPlayerThreshHoldVolley();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv=(TextView)findViewById(R.id.channels_count);
        // Grid key handling: Back hides the group info panel, and fast DPAD_DOWN repeats are
        // dropped.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This branch returns false, so Back still reaches onKeyDown, which cancels work
                // and finishes the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if(groupInfoLayout!=null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Swallow DPAD_DOWN presses that come faster than the server-provided threshold
                        if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay){
                            return true;
                        }
                        // Only accepted presses restart the window. With an 800 ms threshold and
                        // presses at 0, 500 and 900 ms, the one at 500 is swallowed and the one at
                        // 900 is accepted, because 900 - 0 is at least 800.
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }

                return false;
            }
        });

        // DPAD_RIGHT from the category list jumps to the first movie and shows the group panel;
        // returning false lets the normal focus move still happen.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        if(groupInfoLayout!=null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }



                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Moving focus back to the categories hides the group panel that DPAD_RIGHT had shown.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(groupInfoLayout!=null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Explicit focus links make left and right keys move between the two panes regardless of
        // layout geometry.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: "+ metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Heights between 1000 and 1400 become 1080, and heights between 650 and 800 become 720.
        // For example, 1200 becomes 1080 and 700 becomes 720, while 900 stays as measured.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: "+ displayHeight);

        if(displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if(displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        // Widths between 1850 and 2000 become 1920, and widths between 1200 and 1350 become 1280.
        // For example, 1900 becomes 1920 and 1300 becomes 1280, while 1600 stays as measured.
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: "+ displayWidth);
        if(displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if(displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The column count changes only at exactly 560 dpi (five columns) or 480 dpi (four); other
        // densities keep the count from the layout.
        if(metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }

        if(metrics.densityDpi == 480) {
            chanList.setNumColumns(4);
        }

        // Shows the label of the highlighted category in the header as "Group  :  name" while the
        // user moves through the list.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                try {
                    TextView label = selectedItemView
                            .findViewById(R.id.label);
                    if(label!=null&&chanCategory!=null)
                        chanCategory.setText("Group  :  "+label.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Category click: position 1 switches to favourites, and every other position binds that
        // category to the shared adapter. Position 0 skips the lock check; other positions open
        // the PIN dialog when the category is censored.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until onMoviesListUpdate has published the categories, list positions do not
                // correspond to ChannelManager entries, so clicks are dropped.
                if (catsListEmpty)
                    return;

                try {
                    // Position 0 is loaded without checking censored, unlike the positions handled
                    // in the final branch.
                    if (position == 0) {

                        favoriteClicked=false;
                        Constants.isFavoriteCategorySelected=false;

                        VodCategory cat = ChannelManager.getAllVodCategories().get(position);
                        Log.d(TAG, "run: "+cat.getTotalItems()+" "+cat.getId());
                        Log.d(TAG, "run: "+cat.isSearch()+" "+ChannelManager.getMovieList().size()+" "+cat.getMaxPageItems());
                        if (adapter == null)
                            adapter = new MovieAdapter(MacroMovieMobileActivity.this);
                        adapter.setCategory(cat);
                        // The non-search "*" category keeps its movies in ChannelManager's movie
                        // list, not in its own vector, so that list is measured. With a page size
                        // of 14 and 10 movies held, page 0 to 1 is queued; with 14 or more held,
                        // nothing is fetched.
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()){
                            if(ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        }else {
                            // Other categories fetch their first page when the total is still
                            // unknown (0) or fewer than one page of movies is cached.
                            if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        }
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if(channelsCountTv!=null&&cat!=null) {
                            // The counter restarts at "1 / total" for the new category; selection
                            // changes update the left number afterwards.
                            totalCategoryItems=cat.getTotalItems();
                            channelsCountTv.setText("1 / " + totalCategoryItems);
                        }
                    }

                    else if(position==1){
                        // Favourites replace the grid adapter entirely, and the global flag tells
                        // other screens that the favourites category is active.
                        favoriteClicked=true;
                        Constants.isFavoriteCategorySelected=true;
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        if(favMoviesDB!=null) {
                            // Favourites are stored per connected server name, so switching
                            // servers shows a different list.
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            customeFavoriteAdapter = new MovieFavouriteAdapter(MacroMovieMobileActivity.this, R.layout.category_text_item39, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);
                            if(channelsCountTv!=null&&curFavChannels!=null) {
                                totalCategoryItems=curFavChannels.size();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        }
                    }

                    else {

                        favoriteClicked=false;
                        Constants.isFavoriteCategorySelected=false;
                        VodCategory cat = ChannelManager.getAllVodCategories().get(position);
                        // A censored value of 0 means the category opens at once; any other value
                        // asks for the parent PIN first, and loading happens only after a correct
                        // PIN.
                        if (cat.censored == 0 ){
                            if (adapter == null)
                                adapter = new MovieAdapter(MacroMovieMobileActivity.this);
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()){
                                if(ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }else {
                                if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if(channelsCountTv!=null&&cat!=null) {
                                totalCategoryItems=cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }

                        } else {
                            showLockDialog(cat);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // Movie click: picks the channel from favourites or the adapter, asks for the PIN if it is
        // locked, and otherwise opens a detail screen. Nothing happens without an active connected
        // network except a toast.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set by the long-press handler so the click that follows a long press does not
                // also open the movie.
                if (onLongClick)
                    return;
                try {
                    if (isNetworkAvailable()) {

                        VodCategory cat = adapter.getCategory();
                        VodChannel ch;
                        // In favourites mode the position indexes curFavChannels directly, because
                        // the grid then uses MovieFavouriteAdapter rather than the shared adapter.
                        if(favoriteClicked==true) {
                            ch = curFavChannels.get(position);
                        } else {
                            // getItem returns null for a position whose page is not loaded yet and
                            // queues that page, so a tap on an empty slot does nothing.
                            ch = (VodChannel) adapter.getItem(position);
                        }
                        if (ch != null) {
                            if (ch.isCensored()) {
                                showVodLockDialog(cat, ch);
                            } else {
                                // The chosen movie and its category go into ChannelManager's
                                // static slots before the detail activity starts.
                                ChannelManager.setVodChannel(ch);
                                if(favoriteClicked==true){
                                    Log.d(TAG, "onItemClick: "+ch.channelCategory());
                                    // A favourite has no current category, so one is looked up by
                                    // the channel's category value; if none exists, a synthetic
                                    // "*" / All category with 0 items is used.
                                    VodCategory cat1=VodCategory.lookupCategory(ch.channelCategory());
                                    if(cat1 !=null) {
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(cat1);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*","All","All",0));
                                    }

                                } else {
                                    ChannelManager.setVodCat(cat);
                                }

                                // Routing rule: a positive getHasFiles opens
                                // MoviesMobileVivaActivity, a non-empty series list opens
                                // MoviesDramaDetailActivity, and anything else opens
                                // MoviesSingleActivity.
                                if(ch.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva "+ch.getHasFiles() );
                                    Intent mvaIntent = new Intent(MacroMovieMobileActivity.this, MoviesMobileVivaActivity.class);
                                    startActivity(mvaIntent);
                                } else if(ch.getSeries()!=null && ch.getSeries().size()>0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent mviIntent = new Intent(MacroMovieMobileActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(mviIntent);
                                }
                                else {
                                    Intent mviIntent = new Intent(MacroMovieMobileActivity.this, MoviesSingleActivity.class);
                                    startActivity(mviIntent);
                                }

                            }
                        }
                    } else {
                        Toast.makeText(MacroMovieMobileActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MacroMovieMobileActivity.this, "e: "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Long press offers to add the movie to favourites, or to remove it when favourites are
        // shown. Locked movies are refused with a toast and are never stored.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                VodChannel tvChannel;
                if(favoriteClicked==true) {
                    tvChannel = curFavChannels.get(position);
                } else {
                    tvChannel = (VodChannel) adapter.getItem(position);
                }
                // The flag stays true until one of the dialog buttons resets it; the dialog is not
                // cancelable, so one of those buttons must be pressed.
                onLongClick = tvChannel != null;
                if(tvChannel!=null) {
                    if(tvChannel.isCensored()) {
                        onLongClick=false;
                        Toast.makeText(MacroMovieMobileActivity.this, "Cannot add locked Movie to favorites.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    AlertDialog.Builder adb = new AlertDialog.Builder(MacroMovieMobileActivity.this, R.style.AlertDialogTheme);
                    AlertDialog diag = adb.create();
                    // The action sits on the negative button slot and Cancel on the positive slot,
                    // in both the remove and add dialogs.
                    if(favoriteClicked==true) {
                        diag.setTitle("Remove");
                        diag.setMessage("Do you want to remove "+
                                tvChannel.channelName() + " from Favorite?");

                        diag.setCancelable(false);
                        final VodChannel curCh = tvChannel;
                        diag.setButton(DialogInterface.BUTTON_NEGATIVE,"Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    if(favMoviesDB!=null) {
                                        // After deleting, the list is reloaded from the database
                                        // rather than edited in place, so grid positions match
                                        // stored rows again before the adapter is notified.
                                        favMoviesDB.deleteFavChannel(curCh, Constants.connectedServerName);
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        if(channelsCountTv!=null&&curFavChannels!=null) {
                                            totalCategoryItems=curFavChannels.size();
                                            channelsCountTv.setText("1 / " + totalCategoryItems);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                onLongClick=false;
                                hideActionBar();
                            }
                        });
                        diag.setButton(DialogInterface.BUTTON_POSITIVE,"Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick=false;
                                hideActionBar();
                            }
                        });
                        diag.show();

                    } else {
                        diag.setTitle("Add Movie");
                        diag.setMessage("Do you want to add "+
                                tvChannel.channelName() + " to Favourite?");

                        diag.setCancelable(false);
                        final VodChannel curCh = tvChannel;
                        diag.setButton(DialogInterface.BUTTON_NEGATIVE,"Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(favMoviesDB!=null) {
                                    // Duplicates are detected by channel id plus server name; a
                                    // movie already stored only produces the "Already Added."
                                    // toast.
                                    if(favMoviesDB.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)){
                                        Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favMoviesDB.insertCatData(curCh, Constants.connectedServerName);
                                    }
                                }
                                onLongClick=false;
                                hideActionBar();
                            }
                        });
                        diag.setButton(DialogInterface.BUTTON_POSITIVE,"Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLongClick=false;
                                hideActionBar();
                            }
                        });
                        diag.show();
                    }
                }

                // Returning false leaves the event unconsumed, which is why onLongClick is needed
                // to block the click listener.
                return false;
            }
        });

        // Selection tracking is registered only on API 19 and above; it keeps vodChannel and the
        // "n / total" counter in step with the highlighted item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parentView,
                                           View selectedItemView, int position, long id) {
                    try{
                        if(favoriteClicked == true) {
                            vodChannel =  curFavChannels.get(position);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        // The counter is one-based: selecting position 4 in a category of 120
                        // shows "5 / 120".
                        selChannelPos=position+1;
                        try {

                            if (channelsCountTv != null)
                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        // A null category asks the task for the category list; it then also fetches the first page
        // of category index 2.
        downloadMovieList(null, 0, 1);

        destroying = false;

        // Whenever the system shows the navigation or status bar, hideActionBar runs two seconds
        // later, which on tablets hides the bars again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the bars again shortly after either the navigation bar or the status bar shows up
                        boolean navBarVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                        if(navBarVisible || ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideActionBar();
                                }
                            }, 2000);
                        }
                    }
                });

    }

    /**
     * Styles the search box by reaching into the platform SearchView children by resource name,
     * then installs the query and focus listeners.
     */
    private void setupSearchView()
    {

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search ....");
        try {
            // The platform ids are resolved by name at run time; a missing child makes
            // findViewById return null, and the resulting exception is caught so styling is only
            // partly applied.
            int searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView searchIcon = searchView.findViewById(searchIconId);
            searchIcon.setImageResource(R.drawable.searchicon);

            int id2 = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton2 = (ImageView) searchView.findViewById(id2);
            // Zero-size layout params together with GONE keep the close button from taking any
            // space in the row.
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, 0);
            closeButton2.setLayoutParams(closeParams);
            closeButton2.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The search plate is looked up again outside the try block, so the transparent background
        // and text styling still apply if the icon steps above failed.
        final int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        final View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        if (searchPlate!=null){
            int searchTextViewId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchTextView = (EditText) searchPlate.findViewById(searchTextViewId);
            if (searchTextView != null) {
                searchTextView.setTextColor(Color.WHITE);
                searchTextView.setHintTextColor(Color.parseColor("#BDBDBD"));
                // Query text is 18 units on tablets and 13 units on phones, matching the
                // tabletSize resource flag.
                if (tabletSize) {
                    searchTextView.setTextSize(18);
                } else{
                    searchTextView.setTextSize(13);
                }
            }
            try {
                // Replace the cursor drawable through reflection
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                // setAccessible is required because this field is private inside TextView; any
                // failure, such as the field not existing, falls into the empty catch and the
                // default cursor remains.
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.searchview_cursor_color);
            } catch (Exception e2) {
            }

        }

        searchView.setOnQueryTextListener(this);
        // On focus the current query is selected so typing replaces it, and the keyboard is
        // requested. On focus loss the grid takes focus so directional keys keep working.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchPlate != null) {
                        int searchTextViewId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        EditText searchTextView = (EditText) searchPlate.findViewById(searchTextViewId);
                        if (searchTextView != null)
                            searchTextView.selectAll();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null)
                        imm.showSoftInput(v.findFocus(), 0);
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
     * Every text change, including clearing to an empty string, starts a search through
     * onMainSearch. Returning false leaves the default SearchView behaviour in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            onMainSearch(newText, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty submit returns false and is left to SearchView. Otherwise the keyboard is hidden
     * and focus cleared, and returning true marks the submit as handled; the search itself has
     * already been queued by onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.isEmpty()) {
            return false;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null)
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchChannel(query);
            searchView.clearFocus();
        } catch (Exception e) {
        }
        return true;
    }

    private void searchChannel(String query) {

    }

    /**
     * Only tablets hide the bars; on phones the call does nothing. The work is delegated to
     * HomeActivity.
     */
    private void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(MacroMovieMobileActivity.this);
        }
    }
    /**
     * Shows the PIN dialog for a locked category. A correct PIN runs the same bind-and-fetch
     * sequence as an unlocked category click and closes the dialog; a wrong or empty PIN shows a
     * toast and keeps the dialog open.
     */
    @SuppressLint("SetTextI18n")
    public void showLockDialog(final VodCategory cat) {
        try {
            final Dialog seriesEpDialog=new Dialog(MacroMovieMobileActivity.this);
            LayoutInflater lf = getLayoutInflater();
            View vodSearchView = lf.inflate(R.layout.lock_dialog, null);
            final EditText reqET=(EditText)vodSearchView.findViewById(R.id.lock_et);
            final Button okButton= (Button)vodSearchView.findViewById(R.id.lock_ok_button);
            final Button cancelButton= (Button)vodSearchView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView (vodSearchView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()){
                        // The typed PIN must equal StalkerProtocol's parent password exactly, with
                        // case and whitespace significant.
                        if(StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {

                            if (adapter == null)
                                adapter = new MovieAdapter(MacroMovieMobileActivity.this);
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()){
                                if(ChannelManager.getMovieList().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }else {
                                if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            if(channelsCountTv!=null&&cat!=null) {
                                totalCategoryItems=cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }

                            if (seriesEpDialog.isShowing()){
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MacroMovieMobileActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MacroMovieMobileActivity.this,"Field cannot be empty",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()){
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
     * True only when the currently active network reports connected; a null active network counts
     * as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    void showProgress()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {

        } else
        {

        }
    }

    void hideProgress()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {

        } else
        {

        }
    }

    @Override
    public void onOpenSerie(String serieName) {
    }

    @Override
    public void onCancelSerie() {
    }

    /**
     * Search dialog opened with the Menu key. Empty text shows a toast and keeps the dialog open;
     * otherwise the dialog closes and the text goes through onMainSearch like typed search.
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog=new Dialog(MacroMovieMobileActivity.this);
            LayoutInflater lf = getLayoutInflater();
            View vodSearchView = lf.inflate(com.zenvinix.devs.R.layout.vod_search_dialog, null);
            final EditText searchET=(EditText)vodSearchView.findViewById(com.zenvinix.devs.R.id.search_et);
            final Button okButton= (Button)vodSearchView.findViewById(com.zenvinix.devs.R.id.search_ok_button);
            final Button cancelButton= (Button)vodSearchView.findViewById(com.zenvinix.devs.R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView (vodSearchView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The null check guards only the empty test; the else branch reads searchET
                    // directly.
                    if (searchET!=null&& searchET.getText().toString().isEmpty()){
                        Toast.makeText(MacroMovieMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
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
                    if (seriesEpDialog.isShowing()){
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
     * Menu opens the search dialog; Back cancels pending tune and download work and finishes.
     * super.onKeyDown still runs for every key, including those two.
     */
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showSearchDialog();
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            hideProgress();
            // Cancel only sets cooperative flags; a download already past its loop still delivers
            // onPostExecute, where the destroying flag is checked.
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

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Grid adapter for one VodCategory. The count comes from the server total, not from the loaded
     * items, so the grid sizes itself for the whole category, and getItem and getView fetch
     * missing pages as positions come into view.
     */
    class MovieAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;
        private int lastPosition = -1;

        VodCategory cat;
        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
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
         * For example, a category whose total is 120 reports 120 rows even when only the first
         * page of 14 is loaded; rows 14 to 119 show as empty until their pages arrive.
         */
        @Override
        public int getCount() {
            int count = 0;
            count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + count);
            return count;
        }

        /**
         * Returns null for negative positions and for loaded-later positions. The "*" non-search
         * category reads from ChannelManager's movie list; every other category reads its own
         * vector.
         */
        @Override
        public Object getItem(int position) {
            VodChannel channel;
            if (position < 0) return null;
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()){
                if(position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems() ){
                    // Item not loaded yet: request the page that contains it
                    int start, end;
                    // Page index is position divided by page size: with 14 per page, position 37
                    // gives start 2 and end 3, so page 2 is queued, and repeated calls for
                    // positions 28 to 41 merge into that one queued item.
                    start = position/cat.getMaxPageItems();
                    end = start+1;
                    downloadMovieList(cat, start, end);
                    return null;
                } else {
                    channel = ChannelManager.getMovieList().get(position);
                }
            } else {
                if(position >= cat.getVodChannels().size() && position < cat.getTotalItems() ){
                    int start, end;
                    start = position/cat.getMaxPageItems();
                    end = start+1;

                    downloadMovieList(cat, start, end);
                    return null;
                } else {
                    channel = cat.getVodChannels().get(position);
                }
            }
            return channel;
        }

        /**
         * Records the last queried position, which onMovieListDownloaded and onMoviesListUpdate
         * use to restore the selection on API levels below 19 after re-setting the adapter.
         */
        @Override
        public long getItemId(int position) {
            lastPosition = position;
            // On API levels below 19 getItem is called only for its side effect of queuing the
            // page that holds this position; the returned channel is not used.
            if (android.os.Build.VERSION.SDK_INT < 19) {
                VodChannel ch = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        /**
         * Reuses the recycled row when one is given. Unloaded positions get an empty label and
         * queue their page; loaded positions show name, logo and lock icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.category_text_item39, parent, false);
            }

            ImageView itemImageView = (ImageView)convertView.findViewById(R.id.movie_logo);
            TextView itemNameText = (TextView)convertView.findViewById(R.id.label);
            ImageView movieLock = (ImageView) convertView.findViewById(R.id.movie_lock);

            VodChannel channel;
            // Same data-source split as getItem: the non-search "*" category uses ChannelManager's
            // movie list, and other categories use their own vector.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()){
                if(position >= ChannelManager.getMovieList().size() && position < cat.getTotalItems() ){
                    int start, end;
                    start = position/cat.getMaxPageItems();
                    end = start+1;
                    downloadMovieList(cat, start, end);
                    itemNameText.setText("");
                } else {
                    channel = ChannelManager.getMovieList().get(position);
                    itemNameText.setText(channel.channelName());
                    try {
                        // Picasso fits the logo to the view and shows the blue placeholder both
                        // while loading and when the load fails.
                        Picasso.with(MacroMovieMobileActivity.this).load(channel.logoUrl()).fit()
                                .placeholder(com.zenvinix.devs.R.drawable.placeholderblue1)
                                .error(com.zenvinix.devs.R.drawable.placeholderblue1)
                                .into(itemImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The lock icon marks censored movies, which need the parent PIN on click and
                    // cannot be added to favourites.
                    if(channel.isCensored()){
                        movieLock.setVisibility(View.VISIBLE);
                    } else {
                        movieLock.setVisibility(View.GONE);
                    }
                }
            } else {
                if(position >= cat.getVodChannels().size() && position < cat.getTotalItems() ){
                    int start, end;
                    start = position/cat.getMaxPageItems();
                    end = start+1;
                    downloadMovieList(cat, start, end);
                    itemNameText.setText("");
                } else {
                    channel = cat.getVodChannels().get(position);
                    itemNameText.setText(channel.channelName());
                    try {
                        Picasso.with(MacroMovieMobileActivity.this).load(channel.logoUrl()).fit()
                                .placeholder(com.zenvinix.devs.R.drawable.placeholderblue1)
                                .error(com.zenvinix.devs.R.drawable.placeholderblue1)
                                .into(itemImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(channel.isCensored()){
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
     * Locks on movieSearchList because DownloadMovieList adds results from its background thread
     * while the UI thread clears the list for a new query.
     */
    private void clearMovieSearchList() {
        synchronized(movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result list is ignored, and censored movies are left out of search results entirely.
     */
    private void updateMovieSearchList(Vector<VodChannel> list) {
        if (list == null)
            return;
        synchronized(movieSearchList) {
            for (VodChannel ch: list) {
                if (!ch.isCensored())
                    movieSearchList.addVodChannel(ch);
            }
        }
    }
    private VodChannel getMovieSearchList(int idx) {
        synchronized(movieSearchList) {
            return movieSearchList.getVodChannels().get(idx);
        }
    }
    private int sizeMovieSearchList() {
        int cnt;
        synchronized(movieSearchList) {
            cnt = movieSearchList.getVodChannels().size();
        }
        return cnt;
    }

    /**
     * Returning from an activity started with request code 100 retries the category download if no
     * categories are loaded; the bars are hidden again on any return.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        hideProgress();

        if (requestCode == 100)
        {
            if (ChannelManager.getAllVodCategories().isEmpty())
            {
                downloadMovieList(null, 0, 1);
            }
        }
        hideActionBar();

    }


    /**
     * Background fetch of one queued range: either the category list (null category), a search, or
     * one page range of a category. Results go into shared static state, and the UI is refreshed
     * from the progress and post-execute callbacks.
     */
    class DownloadMovieList extends AsyncTask<String, String, String>
    {
        /**
         * Checked only in the loop condition, so cancelling stops retries but not a request
         * already in flight.
         */
        boolean canceled;
        MacroMovieMobileActivity context;
        int start, end;
        VodCategory cat;

        public void Cancel()
        {
            canceled = true;
        }

        public DownloadMovieList(MacroMovieMobileActivity context, VodCategory cat, int start, int end)
        {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Loops only while a 403 calls for another try. Every return path, including auth failures
         * returning null, still leads to onPostExecute, which advances the queue.
         */
        @Override
        protected String doInBackground(String... args)
        {
            // Already set by dequeueDownload; set again here from the worker thread, and cleared
            // only in onMovieListDownloaded.
            context.gettingMovieList = true;

            Log.d(TAG, "doInBackground: called movies");
            int is_nxt_page = 0;
            int retryCount = 0;
            do
            {
                // Re-authenticate on a retry or when no token is held yet
                if (is_nxt_page != 0 || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    // Profile error 2 with stored credentials triggers a login followed by one
                    // more profile check. A failed login or any other nonzero error ends the task
                    // without fetching.
                    if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean ok = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (!ok) {
                            return null;
                        }
                        error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                        if (error != 0) {
                            return null;
                        }
                    } else if (error != 0) {
                        return null;
                    }
                }

                // Text search uses the end value as the page; the search category's total is
                // copied into the counter.
                if (cat != null && cat.isSearch() && context.searchedMovie != null)
                {
                    String query = context.searchedMovie;
                    Vector<VodChannel> vodChannels = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end,
                            query);
                    // Results are kept only if the query did not change while the request ran. If
                    // "ab" is typed and then "abc", a finished "ab" request is dropped because
                    // searchedMovie now holds "abc".
                    if (query.equals(context.searchedMovie))
                        context.updateMovieSearchList(vodChannels);
                    try{
                        totalCategoryItems=cat.getTotalItems();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
                else if (cat != null && cat.isSearch() && context.abcMovie != null)
                {
                    // The alternate key search adds results without the stale-query check used
                    // above.
                    Vector<VodChannel> vodChannels = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(vodChannels);
                    return null;
                }
                try {
                    // Category list request: a 403 sets is_nxt_page, which forces a fresh token at
                    // the top of the loop. retryCount goes 1 and 2 (retry) and then 3 (stop), so
                    // at most three passes.
                    if (cat == null) {
                        Vector<VodCategory> categories = StalkerProtocol.getVodCategory(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth());
                        if (StalkerProtocol.getLastError() == 403) {
                            retryCount++;
                            if (retryCount < 3) {
                                is_nxt_page = 1;
                            } else
                                is_nxt_page = 0;
                        } else
                            is_nxt_page = 0;
                        // An empty category list skips publishing, so the category pane stays
                        // empty and clicks remain ignored.
                        if (!categories.isEmpty())
                        {
                            ChannelManager.updateVodCategories(categories, context);
                            // publishProgress runs onMoviesListUpdate on the UI thread while this
                            // thread goes on to fetch the first movie page of category index 2.
                            publishProgress(args);
                            Vector<VodChannel> vodChannels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                    ChannelManager.getAllVodCategories().get(2), start, end);
                            if (cat != null && cat.getTitle().equalsIgnoreCase("ALL"))
                                ChannelManager.updateMovieList(vodChannels);
                            try {
                                totalCategoryItems=ChannelManager.getAllVodCategories().get(2).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Fetches pages start to end of the given category; categories titled
                        // "ALL" in any case also pass their result to
                        // ChannelManager.updateMovieList.
                        Vector<VodChannel> vodChannels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (cat.getTitle().equalsIgnoreCase("ALL"))
                            ChannelManager.updateMovieList(vodChannels);
                        try {
                            totalCategoryItems=cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } while (is_nxt_page != 0 && !canceled);
            return null;

        }

        /**
         * Runs on the UI thread; it builds the category list the first time and refreshes the grid
         * afterwards.
         */
        @Override
        protected final void onProgressUpdate(String... args)  {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs on the UI thread after doInBackground returns by any path, so the queue head is
         * always popped and the next item started.
         */
        @Override
        protected final void onPostExecute(String args)  {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Completion handler for each queued item: updates the counter, creates or refreshes the grid
     * adapter, pops the finished item, starts the next one and shows an error dialog when the
     * portal reported an error.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        // After onDestroy this returns before touching views, leaving the queue untouched.
        if (destroying)
            return;
        try {
            if(channelsCountTv!=null){
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            Log.d(TAG, "onMovieListDownloaded: movies");
            // On first completion the adapter is created for category index 2, looked up by its
            // title, which is the category whose first page the null-category task fetched.
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                if (cat == null && ChannelManager.getAllVodCategories().size() > 2)
                    cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());

                if (cat != null)
                {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(MacroMovieMobileActivity.this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);

                }
            }
            else
            {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A finished search switches the grid to the search category only when it is not
                // already showing one, so the shared adapter does not flip between search and
                // browse on every page.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch())
                    adapter.setCategory(cat);
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is set again to force a full rebind, and the last
                // position seen by getItemId is restored as the selection.
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    int selId = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(selId);
                } else
                    chanList.invalidate();
            }
            // The head is removed only now, after the task finished; gettingMovieList is cleared
            // next so dequeueDownload can start the following item.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();

            // Starting the next item before the error check means queued pages keep loading even
            // when an error dialog is about to open.
            dequeueDownload();
            // Any nonzero last error opens a dialog unless one is already showing; dismissing it
            // by any means finishes the activity.
            if(StalkerProtocol.getLastError() != 0) {
                if(errorDialog != null && errorDialog.isShowing()){

                } else {
                    // A protocol status of 1 is reported as an expired account; every other error
                    // is shown as a connectivity problem.
                    if (Constants.stalkerProtocolStatus == 1) {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Account Expired");
                        errorDialog.setMessage("Please contact your provider.");
                        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new
                                DialogInterface.OnClickListener() {
                                    @Override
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
                        try {
                            errorDialog.show();
                        } catch (Exception e) {
                        }
                    } else {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Error");
                        errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new
                                DialogInterface.OnClickListener() {
                                    @Override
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
                        try {
                            errorDialog.show();
                        } catch (Exception e) {
                        }

                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First call puts the category list in place, focuses it and selects index 2 to match the
     * category whose movies are loading. Later calls create or refresh the grid adapter while a
     * download is running.
     */
    public void onMoviesListUpdate(VodCategory cat2) {
        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new MovieSeriesCatAdapter(MacroMovieMobileActivity.this, ChannelManager.getAllVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            // Selecting index 2 fires the selected listener, so the header shows that category's
            // name.
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat2 == null)
                cat2 = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());
            if (adapter == null && cat2 != null)
            {
                adapter = new MovieAdapter(MacroMovieMobileActivity.this);
                adapter.setCategory(cat2);
                chanList.setAdapter(adapter);

                chanList.invalidate();
            }
            else if (adapter != null && gettingMovieList == true)
            {
                // Mirrors onMovieListDownloaded: a search result takes over the adapter only if
                // the adapter is not already on a search category.
                if (cat2.isSearch() && !adapter.getCategory().isSearch())
                    adapter.setCategory(cat2);
                adapter.notifyDataSetChanged();
                if (android.os.Build.VERSION.SDK_INT < 19)
                {
                    int selId = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(selId);
                }
                else
                    chanList.invalidate();
            }
        }
    }
    /**
     * One queued fetch request: a category (null for the category list) and a page range from
     * start to end.
     */
    class DownloadItem
    {
        public VodCategory cat;
        public int start, end;

        public DownloadItem(VodCategory cat, int start, int end)
        {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two null-category items are always equal whatever their ranges, so category-list
         * requests merge. Otherwise both must share the search flag, have the same id ignoring
         * case, and the same start and end.
         */
        @Override
        public boolean equals(Object other)
        {
            if ((other instanceof DownloadItem))
            {
                DownloadItem other2 = (DownloadItem)other;
                if (other2.cat == null && this.cat == null)
                    return true;
                if (other2.cat != null && this.cat != null)
                {
                    if (other2.cat.isSearch() != this.cat.isSearch())
                        return false;
                    if (other2.cat.getId().equalsIgnoreCase(this.cat.getId()))
                    {
                        if (other2.start == this.start && other2.end == this.end)
                            return true;
                    }
                }
            }

            return false;
        }
    }
    /**
     * Adds a request unless an equal one is already queued, then tries to start the queue.
     * Scrolling over positions 14 to 27 with 14 per page makes many calls for start 1 and end 2,
     * but only the first is queued.
     */
    public void downloadMovieList(VodCategory cat, int start, int end)
    {
        boolean matched;
        DownloadItem down = new DownloadItem(cat, start, end);
        matched = false;
        Iterator<DownloadItem> it = downloads.iterator();
        // A new search (page 0 to 0) is not merged into the running head item, which may still
        // be fetching the previous query.
        if (gettingMovieList && end == 0 && it.hasNext())
            it.next();
        while (it.hasNext())
        {
            DownloadItem item = it.next();
            // Every search enqueues movieSearchList with range 0 to 0, so repeated keystrokes
            // collapse into one pending search; because the task reads searchedMovie when it runs,
            // that search uses the latest text.
            if (item.equals(down))
            {
                matched = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        // An item that matches is dropped silently; the one already queued will satisfy it.
        if (!matched)
            downloads.add(down);
        dequeueDownload();
    }

    /**
     * Starts the head item if the queue is not empty and nothing is running; the head stays in the
     * list until onMovieListDownloaded removes it.
     */
    void dequeueDownload()
    {
        if (downloads.isEmpty() || gettingMovieList)
            return;
        DownloadItem down = downloads.get(0);
        gettingMovieList = true;
        // Only the previous task's cancel flag is set, which stops its 403 retries.
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, down.cat, down.start, down.end);
        currentDownloadTask.execute();
        showProgress();
    }
    /**
     * destroying is set first so any completion that still reaches onMovieListDownloaded returns
     * at once; the running task is then cancelled through AsyncTask.cancel(true).
     */
    @Override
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
    private String getPublishDay(String lastModifiedDate) {
        Calendar c=Calendar.getInstance();
        SimpleDateFormat dateFormat=new SimpleDateFormat("d/M/yyyy");
        String date=dateFormat.format(c.getTime());

        long diffDays=checkUtils.getDaysBetweenDates(lastModifiedDate,date);

        if(diffDays==0) {
            return "Today";
        }

        else if(diffDays==1) {
            return "Yesterday";
        }

        else if(diffDays==2||diffDays==3||diffDays==4||diffDays==5||diffDays==6||diffDays==7) {
            return "Last Week";
        }

        else {
            try {
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
                Date dateObj = dateFormat.parse(lastModifiedDate);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(dateObj);
                String datemonth = monthFormat.format(c1.getTime());
                return datemonth;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "month";
        }
    }

    /**
     * Starts ExoVodPlayerActivity with url, description, logo and name extras; the type argument
     * becomes the request code seen later in onActivityResult.
     */
    protected void openPlayer(String url, String description, String logo, String name, int type)
    {
        Intent intent = new Intent(this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        startActivityForResult(intent, type);
    }
    /**
     * UI-thread end of a tune: with a pending protocol error it only shows a "Cannot Play" dialog
     * and returns; otherwise it opens the player.
     */
    public void asyncTune(VodChannel ch, String string)
    {
        if(StalkerProtocol.getLastError() != 0){
            AlertDialog errorDialog = null;
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    errorDialog.show();
                } catch (Exception e) {
                }

            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                try {
                    errorDialog.show();
                } catch (Exception e) {
                }

            }
            return;
        }
        // A null or empty resolved URL falls back to the channel's own stream URL; the actors
        // string is passed as the description and request code 0 is used.
        if (string== null || string.isEmpty())
            string = ch.streamUrl();
        Log.d("Arlo", "go to player...");
        openPlayer(string, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);
    }
    /**
     * Resolves a playable VOD URL for one channel off the UI thread using the same token and
     * profile steps as DownloadMovieList, then hands the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable
    {
        String cmd;
        String streamUrl;
        boolean canceled;
        MacroMovieMobileActivity context;
        VodChannel ch;

        public AsyncTuneRunnable(MacroMovieMobileActivity context, String cmd, VodChannel ch)
        {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel()
        {
            this.canceled = true;
        }

        /**
         * An auth failure breaks out with streamUrl still empty, so asyncTune then either shows
         * the error dialog or falls back to the channel's stream URL.
         */
        public void run()
        {
            this.streamUrl = "";
            int is_nxt_page = 0;
            int retryCount = 0;
            do
            {
                if (is_nxt_page != 0 || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, this.context);
                    if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean ok = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (!ok) {

                            break;
                        }
                        error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, this.context);
                        if (error != 0) {

                            break;
                        }
                    } else if (error != 0) {

                        break;
                    }
                }
                // Channels whose stream URL begins with http, https, rtmp or rtsp get the
                // "/media/<number>.mpg" command; for example, channel number 12 gives
                // "/media/12.mpg". Any other stream URL is sent as the command itself.
                String cmd2 = "/media/" + this.ch.channelNumber() + ".mpg";
                String serieName = this.ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://"))
                    cmd2 = this.ch.streamUrl();
                this.streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd2, serieName, "");
                // A 403 forces one more pass with a fresh token: retryCount 1 retries and 2 stops,
                // so at most two passes.
                if (StalkerProtocol.getLastError() == 403) {
                    retryCount++;
                    if (retryCount < 2) {
                        is_nxt_page = 1;

                    } else {
                        is_nxt_page = 0;
                    }
                } else {
                    is_nxt_page = 0;
                }
            } while (is_nxt_page != 0 && !this.canceled);
            // A cancelled runnable returns here, so neither asyncTune nor the player is reached.
            if (this.canceled)
                return;
            // asyncTune shows dialogs and starts an activity, so it must run on the UI thread.
            this.context.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }
    /**
     * Spaces are encoded as %20 before the query goes to the server; nothing is searched until
     * adapter exists.
     */
    public void onMainSearch(String search, String abc) {
        if (adapter == null) {
            return;
        }
        // Search results come through the shared MovieAdapter, so leaving favourites restores it
        // on the grid first.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        searchedMovie = search.replaceAll(" ", "%20");
        abcMovie = abc;
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();
        // The shared search category copies the current category's id, title and alias, which
        // scopes the server search to the category being browsed.
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        // The 0 to 0 range marks the request as a search in downloadMovieList, which then skips
        // the running head when checking for duplicates.
        downloadMovieList(movieSearchList, 0, 0);
    }

    public boolean isGettingMovieList()
    {
        return gettingMovieList;
    }

    /**
     * Fetches the DPAD_DOWN throttle from Constants.vodThreshHoldUrl. A "hold" value such as "500"
     * sets 500 ms; a missing key, an unparsable value or a request error resets it to 800.
     */
    private void getPlayerThreshHoldVolley() {
        RequestQueue queue = Volley.newRequestQueue(MacroMovieMobileActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                Constants.vodThreshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("hold");
                            if (status != null) {
                                threshHoldDelay = Integer.parseInt(status);
                                Log.d(TAG, "onResponse: "+threshHoldDelay);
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

        // Ten-second timeout with one retry, and caching off so each start reads the current
        // server value.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * True if any network the system reports is CONNECTED, which is wider than isNetworkAvailable,
     * which looks only at the active network.
     */
    public boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null)
        {
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if(networkInfoArray != null){
                for (int count = 0; count < networkInfoArray.length; count++)
                {
                    if (networkInfoArray[count].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * PIN dialog for a single locked movie. A correct PIN stores the movie and its category and
     * opens the same detail screens as an unlocked click; a wrong or empty PIN shows a toast and
     * keeps the dialog open.
     */
    private void showVodLockDialog(final VodCategory cat, final VodChannel ch) {
        try {
            final Dialog seriesEpDialog=new Dialog(MacroMovieMobileActivity.this);
            LayoutInflater lf = getLayoutInflater();
            View vodSearchView = lf.inflate(R.layout.lock_dialog, null);
            final EditText reqET=(EditText)vodSearchView.findViewById(R.id.lock_et);
            final Button okButton= (Button)vodSearchView.findViewById(R.id.lock_ok_button);
            final Button cancelButton= (Button)vodSearchView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView (vodSearchView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()){
                        // The PIN must match the parent password exactly; a mismatch returns
                        // before the movie is stored in ChannelManager.
                        if(!StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            Toast.makeText(MacroMovieMobileActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ChannelManager.setVodChannel(ch);
                        if(favoriteClicked==true){
                            Log.d(TAG, "onItemClick: "+ch.channelCategory());
                            // This local cat exists only inside the favourites branch and hides
                            // the method parameter there; the else branch uses the category passed
                            // in.
                            VodCategory cat=VodCategory.lookupCategory(ch.channelCategory());
                            if(cat !=null) {
                                Log.d(TAG, "onItemClick: in if");
                                ChannelManager.setVodCat(cat);
                            } else {
                                Log.d(TAG, "onItemClick: in else");
                                ChannelManager.setVodCat(new VodCategory("*","All","All",0));
                            }

                        } else {
                            ChannelManager.setVodCat(cat);
                        }

                        // Same routing as the grid click: positive getHasFiles, then a non-empty
                        // series list, then the single-movie screen.
                        if(ch.getHasFiles() > 0) {
                            Log.d(TAG, "onItemClick: drama viva "+ch.getHasFiles() );
                            Intent mvaIntent = new Intent(MacroMovieMobileActivity.this, MoviesMobileVivaActivity.class);
                            startActivity(mvaIntent);
                            if (seriesEpDialog!=null&&seriesEpDialog.isShowing()){
                                seriesEpDialog.dismiss();
                            }
                        } else if(ch.getSeries()!=null && ch.getSeries().size()>0) {
                            Log.d(TAG, "onItemClick: drama detail");
                            Intent mviIntent = new Intent(MacroMovieMobileActivity.this, MoviesDramaDetailActivity.class);
                            startActivity(mviIntent);
                        }
                        else {
                            Intent mviIntent = new Intent(MacroMovieMobileActivity.this, MoviesSingleActivity.class);
                            startActivity(mviIntent);
                        }
                    } else {
                        Toast.makeText(MacroMovieMobileActivity.this,"Field cannot be empty",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()){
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
