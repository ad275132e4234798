/*
 * Runs a TV-style movie browser: a category list on the left, a paged grid of movies on the right,
 * and a detail panel that follows the grid selection. Movie and category data come from
 * StalkerProtocol calls made in the DownloadMovieList AsyncTask. Requests go through the downloads
 * queue, and dequeueDownload runs them one at a time, guarded by gettingMovieList. Each task
 * reports back through onMoviesListUpdate (progress) and onMovieListDownloaded (completion), which
 * refresh the adapters, pop the queue and start the next job. Category changes are debounced by
 * catInfoTimer, favourites are read from and written to FavMoviesDB, and censored categories and
 * movies pass through a PIN dialog first.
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

public class MoviesGridActivity extends AppCompatActivity implements SeriesListener
{
    /**
     * Screen size in pixels, read in onCreate and snapped to 1920/1280 wide or 1080/720 high when
     * the reported value falls near those sizes; static, so the last created instance wins.
     */
    static int displayWidth;
    static int displayHeight;
    RelativeLayout mainBackLayout, mainBack;
    TextView vodDateTv;
    LinearLayout groupInfoLayout;
    /**
     * Pattern used by getPublishDay both to format today's date and to parse the publish date, so
     * the two strings must share this day/month/year layout.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    final String TAG = "MoviesGridActivity";

    private int lastExpandedPosition = -1;
    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode = false;

    List<String> seriesListIs = new ArrayList<>();
    /**
     * Backing vector for MovieFavouriteAdapter while the favourites category is shown. It is
     * refilled in place (clear plus addAll from FavMoviesDB), so the adapter that holds the same
     * vector only needs notifyDataSetChanged.
     */
    Vector<VodChannel> curFavChannels = new Vector<VodChannel>();
    /**
     * True while category position 1 (favourites) fills the grid; click, long-click, selection and
     * the fav key all read positions from curFavChannels instead of the movie adapter while it is
     * set.
     */
    boolean favoriteClicked = false;
    FavMoviesDB favMoviesDB;
    /**
     * Category position from the latest category-list selection; catInfoTimer reads it once the
     * debounce delay has passed.
     */
    int indexIs;

    ListView catsList;
    GridView chanList;
    Utils checkUtils;
    TextView channelsCountTv;

    MovieFavouriteAdapter customeFavoriteAdapter;
    /**
     * Denominator of the "n / total" counter under the grid, taken from the category's server
     * total or the favourites count.
     */
    int totalCategoryItems;
    TextView chanCategory;
    HorizontalScrollView horizontalScrollView;
    /**
     * False until the first category-list selection callback has run; that first callback only
     * sets it, so it never starts a category load.
     */
    boolean execOncePlease;
    /**
     * Its visibility doubles as the "debounce timer is pending" flag: shown when catInfoTimer is
     * first posted and hidden when the timer acts.
     */
    ImageView sampleImg;
    /**
     * Uptime in milliseconds of the most recent category selection; catInfoTimer waits until more
     * than 500 ms have passed since this value.
     */
    long lastCatShowing;
    /**
     * Set when catInfoTimer has acted; while it is true the timer stops rescheduling itself.
     */
    boolean dismissCatInfoLayout;
    /**
     * True while a long-press dialog is open, so that onItemClick ignores clicks until a dialog
     * button resets it.
     */
    boolean onLongClick;

    VodCategory lastCat;
    int lastIdx;
    VodChannel waitPinChannel;
    VodChannel waitSeriesChannel;

    /**
     * Movie currently highlighted in the grid, written by the selection listener; the favourites
     * key in onKeyDown acts on it.
     */
    VodChannel vodChannel = null;
    TextView movieName, genre, age, year, length, director, actors, description;
    RatingBar ratingBar;
    ImageView poster;


    /**
     * One-based position shown on the left of the counter; grid position 0 is shown as "1 /
     * total".
     */
    int selChannelPos = 0;
    /**
     * Activity life cycle
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before any findViewById below, including the background layout used
        // by the Glide targets.
        setContentView(R.layout.activity_movies_grid);
        try {

            mainBackLayout = findViewById(R.id.top_relative_layout);
            SharedPreferences apppref = getSharedPreferences("apppreffile", MODE_PRIVATE);

            // An empty stored value means no custom background, so the bundled drawable is loaded;
            // otherwise the stored string is handed to Glide as the image source.
            String uriString = apppref.getString("apppreftvback", "");
            if (uriString.isEmpty()) {
                // A CustomTarget is used because the image goes onto a layout background rather
                // than into an ImageView; while loading or on failure the layout shows a solid
                // colour instead.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

            } else {
                Glide.with(this).load(uriString).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        } catch (Exception e) {
            // Fallback when reading preferences or starting Glide throws: the layout gets the
            // plain colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(MoviesGridActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Binds the detail-panel views; this must happen before the grid selection listener can
        // run, since that listener writes straight into them.
        init();
        checkUtils = new Utils();
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = findViewById(R.id.sample_img);
        chanCategory = findViewById(R.id.channels_category);
        execOncePlease = false;
        groupInfoLayout=findViewById(R.id.group_info_layout);
        // Window goes fullscreen and the action bar, if any, is hidden; the visibility listener at
        // the end of onCreate re-hides the bars whenever they reappear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            HomeActivity.hideActionBar(this);
        favMoviesDB = new FavMoviesDB(this);
        // The shared movie list, category list and VodCategory/VodChannel registries are emptied
        // so this screen starts from nothing; the downloadMovieList(null, 0, 1) call near the end
        // of onCreate refills them, so the clearing must come before it.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            // Clock label shows "dd-MM-yyyy | HH:mm" at once, then setDateTime refreshes it every
            // 20000 ms.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String dateis = dateFormat.format(c.getTime());
            String formattedDate = tf.format(c.getTime());
            vodDateTv.setText(dateis + " | " + formattedDate);
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The threshold request is sent only if some network reports CONNECTED; otherwise
            // threshHoldDelay keeps its default of 800.
            if (isConnectingToInternet(this)) {
                getPlayerThreshHoldVolley();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);
        // BACK in the grid scrolls the screen back to the category pane and sets isFocusOnVOD,
        // which makes onKeyDown swallow this same back press instead of finishing. DPAD_DOWN is
        // throttled to one press per threshHoldDelay milliseconds.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(v.FOCUS_LEFT);
                    if(groupInfoLayout!=null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN && event.getAction()==KeyEvent.ACTION_DOWN)
                {
                    // Returning true consumes the press. With the default 800 ms, presses at 0 and
                    // 500 ms leave the second one ignored, while one at 900 ms is accepted and
                    // resets lastClickTime.
                    if((SystemClock.elapsedRealtime() - lastClickTime)<threshHoldDelay)
                        return true;
                    lastClickTime=SystemClock.elapsedRealtime();
                }
                // False lets the grid handle the key normally after the side effects above.
                return false;
            }
        });
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // DPAD_RIGHT from the category list moves focus to the first grid cell, scrolls
                // the view right and shows the group info panel.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(v.FOCUS_RIGHT);
                        if(groupInfoLayout!=null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Not consumed, so the normal focus move also takes place.
                return false;
            }
        });
        // Whenever focus returns to the category list, the group info panel is hidden again.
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
        // Left/right focus is paired explicitly between the two lists.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "metrics density: " + displayMetrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Height snapping: a value strictly between 1000 and 1400 becomes 1080, and one strictly
        // between 650 and 800 becomes 720. For example, 1200 becomes 1080, while 900 is kept as
        // is.
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);
        // Width snapping works the same way: strictly between 1850 and 2000 becomes 1920, and
        // strictly between 1200 and 1350 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Only a density of exactly 560 dpi forces five grid columns; every other density keeps
        // the column count from the layout.
        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi == 560)
            chanList.setNumColumns(5);

        // Selecting a category updates the "Group" label at once, but loading its movies is
        // deferred to catInfoTimer so that scrolling quickly through categories does not start a
        // download for each one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView tv = (TextView) view.findViewById(R.id.label);
                    if (tv != null && chanCategory != null) {
                        chanCategory.setText("Group  :  " + tv.getText().toString());
                    }
                    // The first callback only arms execOncePlease. Later callbacks record the
                    // position and time, and start the 100 ms poll if it is not already pending.
                    if (execOncePlease) {
                        indexIs = position;
                        // A visible sampleImg means catInfoTimer is already queued, so only the
                        // timestamp is pushed forward and the pending timer keeps waiting.
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            Handler handler = new Handler();
                            handler.postDelayed(catInfoTimer, 100);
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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping a movie routes it to a detail activity after ChannelManager has stored the movie
        // and its category; censored movies go through showVodLockDialog instead.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click that arrives while a long-press dialog is open is dropped.
                if (onLongClick)
                    return;
                try {
                    if(isNetworkAvailable()) {
                        VodCategory vodCategory = adapter.getCategory();
                        VodChannel vodChan=null;
                        // In favourites mode, positions refer to curFavChannels; otherwise they
                        // refer to the paged movie adapter.
                        if (favoriteClicked) {
                            vodChan = curFavChannels.get(position);
                        } else {
                            vodChan = (VodChannel) adapter.getItem(position);
                        }
                        // The adapter returns null for a position whose page is not loaded yet; in
                        // that case it has already queued the page download and the click does
                        // nothing.
                        if (vodChan != null) {
                            if(vodChan.isCensored())
                            {
                                showVodLockDialog(vodCategory,vodChan);
                            }
                            else {
                                ChannelManager.setVodChannel(vodChan);
                                // For a favourite, the category is looked up by the movie's
                                // category name; if no category has that name, a synthetic "*" /
                                // "All" category is stored instead.
                                if (favoriteClicked) {
                                    Log.d(TAG, "onItemClick: " + vodChan.channelCategory());
                                    VodCategory vodCat = VodCategory.lookupCategory(vodChan.channelCategory());
                                    if (vodCat != null) {
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setVodCat(vodCat);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                    }
                                } else {
                                    ChannelManager.setVodCat(vodCategory);
                                }
                                // Routing: getHasFiles above zero opens
                                // MoviesVivaDramaDetailActivity; otherwise a non-empty series list
                                // opens MoviesDramaDetailActivity; anything else opens
                                // MoviesSingleActivity. showVodLockDialog repeats this routing
                                // after a correct PIN.
                                if (vodChan.getHasFiles() > 0) {
                                    Log.d(TAG, "onItemClick: drama viva " + vodChan.getHasFiles());
                                    Intent i = new Intent(MoviesGridActivity.this, MoviesVivaDramaDetailActivity.class);
                                    startActivity(i);
                                } else {
                                    if (vodChan.getSeries() != null && vodChan.getSeries().size() > 0) {
                                        Log.d(TAG, "onItemClick: drama detail");
                                        Intent i = new Intent(MoviesGridActivity.this, MoviesDramaDetailActivity.class);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(MoviesGridActivity.this, MoviesSingleActivity.class);
                                        startActivity(i);
                                    }

                                }
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(MoviesGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();

                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Any exception while routing is shown to the user as a toast with its
                    // message.
                    Toast.makeText(MoviesGridActivity.this,"e: "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
        // Long press offers to add the movie to favourites, or to remove it when the favourites
        // category is shown.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                VodChannel vodChan;
                if (favoriteClicked) {
                    vodChan = curFavChannels.get(position);
                } else {
                    vodChan = (VodChannel) adapter.getItem(position);
                }
                // The flag is set only when there is a movie; every dialog button clears it again,
                // which lets clicks through once more.
                onLongClick = vodChan != null;
                final VodChannel vodChannel3 = vodChan;

                if (vodChan != null) {
                    // Censored movies cannot be favourited. No dialog opens, so the flag is
                    // cleared here right away.
                    if(vodChan.isCensored())
                    {onLongClick=false;
                        Toast.makeText(MoviesGridActivity.this,"Cannot add locked Movie to favorites.",Toast.LENGTH_SHORT).show();

                    }
                    else {
                        // In both dialogs the NEGATIVE button performs the action and the POSITIVE
                        // button is Cancel; neither dialog can be dismissed without pressing one.
                        AlertDialog dialog = new AlertDialog.Builder(MoviesGridActivity.this, R.style.AlertDialogTheme).create();
                        if (favoriteClicked) {
                            dialog.setTitle("Remove");
                            dialog.setMessage("Do you want to remove " + vodChan.channelName() + " from Favorite?");
                            dialog.setCancelable(false);
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (favMoviesDB != null) {
                                            // After the delete, the list is reloaded from the
                                            // database into the same vector, and the counter
                                            // restarts at "1 / new size".
                                            favMoviesDB.deleteFavChannel(vodChannel3, Constants.connectedServerName);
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
                                    HomeActivity.hideActionBar(MoviesGridActivity.this);
                                }
                            });
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MoviesGridActivity.this);
                                }
                            });
                            dialog.show();
                        } else {
                            dialog.setTitle("Add Movie");
                            dialog.setMessage("Do you want to add " + vodChan.channelName() + " to Favourite?");
                            dialog.setCancelable(false);
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (favMoviesDB != null) {
                                        // Duplicates are detected by channel id together with the
                                        // connected server name, so the same movie can be a
                                        // favourite once per server.
                                        if (favMoviesDB.checkAlreadyExist(vodChannel3.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already Added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(vodChannel3, Constants.connectedServerName);
                                        }
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MoviesGridActivity.this);
                                }
                            });
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(MoviesGridActivity.this);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                // The onLongClick flag, not this return value, is what keeps onItemClick from
                // acting while the dialog is open.
                return false;
            }
        });
        // The detail-panel selection listener is registered only on KITKAT and above; on older
        // versions the panel and counter are not updated on selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected movie is stored in vodChannel, the panel is filled from it, and
                    // the counter is moved to the new position.
                    try {
                        if (favoriteClicked) {
                            vodChannel = curFavChannels.get(position);
                        } else {
                            vodChannel = (VodChannel) adapter.getItem(position);
                        }
                        if (vodChannel != null) {
                            try {
                                // The poster shows a placeholder until Picasso finishes loading,
                                // or if the load fails.
                                Picasso.with(MoviesGridActivity.this)
                                        .load(vodChannel.logoUrl())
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

                                // A null, literal "null", empty or "N/A" rating gives zero stars.
                                // Any other value is parsed and halved onto the five-star bar, so
                                // "7.4" becomes 3.7. A value that cannot be parsed throws, is
                                // caught, and leaves the bar as it was.
                                if (vodChannel.getRatingImdb() == null || "null".equals(vodChannel.getRatingImdb()) || vodChannel.getRatingImdb().isEmpty()) {
                                    ratingBar.setRating(0);
                                } else {
                                    if (vodChannel.getRatingImdb().equalsIgnoreCase("N/A")) {
                                        ratingBar.setRating(0);
                                    } else {
                                        float vodRate = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                                        Log.d(TAG, "onCreateView: " + vodRate);
                                        ratingBar.setRating(vodRate);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Converts to a one-based position for display; for example, grid position
                        // 9 with a total of 120 shows "10 / 120".
                        selChannelPos = position + 1;
                        try {
                            if (channelsCountTv != null) {
                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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

        // Initial load with a null category: the task first fetches the category list, then the
        // first page of the category at index 2. Clearing destroying keeps the clock refresh
        // rescheduling itself.
        downloadMovieList(null, 0, 1);
        destroying = false;



        // Whenever the navigation bar or status bar becomes visible, they are hidden again after
        // 2000 ms.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    new Handler().postDelayed
                                            (
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            HomeActivity.hideActionBar(MoviesGridActivity.this);
                                                        }
                                                    }, 2000
                                            );
                                }
                            }
                        }
                );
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
        ratingBar = findViewById(R.id.rating_bar);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
    }

    /**
     * Refreshes the clock label and reposts itself every 20000 ms; the chain stops once onDestroy
     * sets destroying.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String dateis = dateFormat.format(c.getTime());
                String formattedDate = tf.format(c.getTime());
                if (vodDateTv != null) {
                    vodDateTv.setText("" + dateis + " | " + formattedDate);
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }

            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Category debounce: polls every 100 ms and acts only once more than 500 ms have passed since
     * the last category selection. For example, selections at 0 and 300 ms lead to a load shortly
     * after 800 ms, for the second category only. Position 0 loads a category without any censor
     * check, position 1 shows favourites, and higher positions check the censored flag first.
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
                        List<VodCategory> vodCategories = ChannelManager.getAllVodCategories();
                        VodCategory vodCategory = vodCategories.get(indexIs);
                        Log.d(TAG, "run: " + vodCategory.getTotalItems() + " " + vodCategory.getId());
                        Log.d(TAG, "run: " + vodCategory.isSearch() + " " + ChannelManager.getMovieList().size() + " " + vodCategory.getMaxPageItems());
                        if (adapter == null) {
                            adapter = new MovieAdapter(MoviesGridActivity.this);
                        }
                        adapter.setCategory(vodCategory);
                        // The "*" non-search category is served from the shared ChannelManager
                        // movie list; other categories are served from their own channel lists. In
                        // each case the first page (0 to 1) is queued when fewer than one page of
                        // items is present, or, outside "*", when the category's total is still
                        // zero.
                        if (vodCategory.getId().equalsIgnoreCase("*") && !vodCategory.isSearch()) {
                            if (ChannelManager.getMovieList().size() < vodCategory.getMaxPageItems()) {
                                downloadMovieList(vodCategory, 0, 1);
                            }
                        } else if (vodCategory.getTotalItems() == 0 || vodCategory.getVodChannels().size() < vodCategory.getMaxPageItems()) {
                            downloadMovieList(vodCategory, 0, 1);
                        }
                        adapter.notifyDataSetChanged();
                        // Attaching the adapter to the grid also resets the counter to "1 / total"
                        // for the new category.
                        chanList.setAdapter(adapter);
                        if (channelsCountTv != null && vodCategory != null) {
                            totalCategoryItems = vodCategory.getTotalItems();
                            channelsCountTv.setText("1" + " / " + totalCategoryItems);
                        }
                    } else if (indexIs == 1) {
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;
                        // The grid is emptied before the favourites are reloaded from the database
                        // for the connected server.
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        if (favMoviesDB != null) {
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            // The new adapter holds curFavChannels itself, so later in-place
                            // reloads of that vector appear after notifyDataSetChanged.
                            customeFavoriteAdapter = new MovieFavouriteAdapter(MoviesGridActivity.this, R.layout.category_text_item93, curFavChannels);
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
                        List<VodCategory> vodCategories = ChannelManager.getAllVodCategories();
                        VodCategory vodCategory = vodCategories.get(indexIs);
                        // A category whose censored field is 0 is loaded as for position 0. Any
                        // other value opens the PIN dialog, and the grid keeps its previous
                        // contents until the correct PIN is entered.
                        if(vodCategory.censored==0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MoviesGridActivity.this);
                            }
                            adapter.setCategory(vodCategory);
                            if (vodCategory.getId().equalsIgnoreCase("*") && !vodCategory.isSearch()) {
                                if (ChannelManager.getMovieList().size() < vodCategory.getMaxPageItems()) {
                                    downloadMovieList(vodCategory, 0, 1);
                                }
                            } else if (vodCategory.getTotalItems() == 0 || vodCategory.getVodChannels().size() < vodCategory.getMaxPageItems()) {
                                downloadMovieList(vodCategory, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && vodCategory != null) {
                                totalCategoryItems = vodCategory.getTotalItems();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                        }
                        else
                        {
                            showLockDialog(vodCategory);
                        }
                    }
                } else {
                    // Selection happened too recently, so the poll runs again in 100 ms unless the
                    // timer has already acted.
                    if(!dismissCatInfoLayout) {
                        Handler handler = new Handler();
                        handler.postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * PIN dialog for a censored category. Empty input only shows a toast. A PIN equal to
     * StalkerProtocol.getParentPassword loads the category exactly as catInfoTimer does and closes
     * the dialog. A wrong PIN shows a toast and leaves the dialog open.
     */
    public void showLockDialog(VodCategory cat)
    {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.lock_dialog, null);
            EditText lockEt = (EditText) v.findViewById(R.id.lock_et);
            Button okBtn = (Button) v.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) v.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(v);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockEt.getText().toString().equals("") || lockEt.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        if(StalkerProtocol.getParentPassword().equals(lockEt.getText().toString()))
                        {
                            if (adapter == null) {
                                adapter = new MovieAdapter(MoviesGridActivity.this);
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
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1" + " / " + totalCategoryItems);
                            }
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        }
                        else
                        {
                            Toast.makeText(MoviesGridActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesEpDialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entry in the downloads queue: a category, or null for the category-list fetch, together with
     * a page range.
     */
    class DownloadItem
    {
        public VodCategory cat;
        public int start;
        public int end;

        public DownloadItem(VodCategory cat, int start, int end)
        {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object _o)
        {
            if (!(_o instanceof DownloadItem)) return false;

            DownloadItem o = (DownloadItem) _o;
            // Equality rules: two null categories are equal, a null and a non-null are not, and
            // otherwise the search flag must match, the ids must match ignoring case, and start
            // and end must both match. So ("abc", 0, 1) equals ("ABC", 0, 1), but not ("abc", 1,
            // 2).
            if (o.cat == null && cat == null) return true;
            if (o.cat == null || cat == null) return false;
            if (o.cat.isSearch() != cat.isSearch()) return false;
            if (o.cat.getId().equalsIgnoreCase(cat.getId()) && o.start == start && o.end == end) return true;
            return false;
        }
    }

    /**
     * Grid adapter for one category. It reports the server's total item count, so cells exist for
     * movies that are not loaded yet; asking for such a position queues its page and yields an
     * empty cell until the download completes and the adapter is refreshed.
     */
    class MovieAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        VodCategory cat;
        int lastPosition = -1;
        private Context context;

        public MovieAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory cat)
        {
            this.cat = cat;
        }

        public VodCategory getCategory()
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
            // Uses the category's total rather than the number loaded, so the grid can scroll to
            // positions whose pages have not been fetched.
            int size = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + size);
            return size;
        }

        @Override
        public Object getItem(int position)
        {
            // Negative positions return null without starting a download.
            if (position < 0) return null;
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                // Positions inside the loaded part of the list are returned directly. For a
                // position beyond it, the page index is the position divided by getMaxPageItems,
                // and the range (page, page + 1) is queued.
                if (position < ChannelManager.getMovieList().size() || position >= cat.getTotalItems()) {
                    return ChannelManager.getMovieList().get(position);
                } else {
                    // For example, with 20 items per page, position 45 gives page 2, so (2, 3) is
                    // queued. The duplicate check in downloadMovieList means repeated calls queue
                    // that page only once while it is still pending.
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
            } else {
                if (position < cat.getVodChannels().size() || position >= cat.getTotalItems()) {
                    return cat.getVodChannels().get(position);
                } else {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
            }
        }

        @Override
        public long getItemId(int position)
        {
            // Records the last position asked for; on API levels below 19, onMovieListDownloaded
            // and onMoviesListUpdate use it to restore the selection after reattaching the
            // adapter.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19)
            {
                // On API levels below 19, this getItem call also starts the page download when the
                // position is not loaded yet.
                VodChannel chan = (VodChannel) getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled cells are reused; only missing ones are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_text_item93, parent, false);
            }

            ImageView logoView = (ImageView) convertView.findViewById(R.id.movie_logo);
            TextView gridEntertainmentText = (TextView) convertView.findViewById(R.id.label);
            ImageView lock=convertView.findViewById(R.id.movie_lock);
            // Uses the same split as getItem: the shared movie list serves the "*" non-search
            // category, and the category's own list serves all others.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position < ChannelManager.getMovieList().size() || position >= cat.getTotalItems()) {
                    VodChannel vodChannel = ChannelManager.getMovieList().get(position);

                    gridEntertainmentText.setText(vodChannel.channelName());
                    try {
                        Picasso.with(MoviesGridActivity.this)
                                .load(vodChannel.logoUrl())
                                .fit()

                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The lock icon follows each movie's censored flag, and is reset on every bind
                    // because cells are recycled.
                    if(vodChannel.isCensored())
                    {
                        lock.setVisibility(View.VISIBLE);
                    }
                    else
                    {lock.setVisibility(View.GONE);}
                } else {
                    // Unloaded cell: its page is queued and its label is cleared.
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    gridEntertainmentText.setText("");

                }
            } else {
                if (position < cat.getVodChannels().size() || position >= cat.getTotalItems()) {
                    VodChannel vodChannel = cat.getVodChannels().get(position);
                    gridEntertainmentText.setText(vodChannel.channelName());
                    try {
                        Picasso.with(MoviesGridActivity.this)
                                .load(vodChannel.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(vodChannel.isCensored())
                    {
                        lock.setVisibility(View.VISIBLE);
                    }
                    else
                    {lock.setVisibility(View.GONE);}
                } else {
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    gridEntertainmentText.setText("");
                }
            }

            return convertView;
        }
    }

    /**
     * Runnable that obtains a temporary stream URL off the UI thread. It refreshes authentication
     * when needed, builds the URL, retries once after a 403, and then hands the result to
     * asyncTune on the UI thread unless Cancel was called.
     */
    class AsyncTuneRunnable implements Runnable
    {
        String cmd;
        VodChannel ch;
        MoviesGridActivity context;
        boolean canceled;
        String streamUrl;

        public AsyncTuneRunnable(MoviesGridActivity context, String cmd, VodChannel ch)
        {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel()
        {
            canceled = true;
        }

        @Override
        public void run()
        {
            streamUrl = "";
            boolean retry = true;
            int retries = 0;
            do
            {
                retry = false;
                // Re-authenticates when there is no token yet, or on any retry: a new bearer, then
                // profiles. A result of 2 on a server that uses credentials triggers doAuth and a
                // second profile call. Any other failure leaves the loop with streamUrl still
                // empty.
                if (StalkerThread.getAuth() == null || retries > 0)
                {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        {
                            break;
                        }
                        res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (res != 0) break;
                    } else if (res != 0) break;
                }
                // The path defaults to "/media/<channel number>.mpg". When the channel's stream
                // URL does not begin with http, https, rtmp or rtsp, that stream URL itself is
                // passed instead.
                String pseudo = "/media/" + ch.channelNumber() + ".mpg";
                String params = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://"))
                {
                    pseudo = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), pseudo, params, "");
                // A 403 raises retries; a retry happens only while retries stays below 2. So the
                // first 403 leads to one more attempt with fresh authentication, and a second 403
                // ends the loop.
                if (StalkerProtocol.getLastError() == 403)
                {
                    if (++retries < 2)
                    {
                        retry = true;
                    }
                }
            } while (retry && !canceled);
            // After Cancel, the result is dropped and asyncTune is never called.
            if (canceled) return;
            context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // asyncTune decides from StalkerProtocol.getLastError whether to show an error
                    // or open the player.
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;

    /**
     * AsyncTask that runs one queued DownloadItem. A null category fetches the category list and
     * the first movies; a search category runs a text or letter search; any other category fetches
     * movies in the range start to end. onPostExecute always calls onMovieListDownloaded, which
     * pops the queue, unless the task was stopped with AsyncTask.cancel, in which case AsyncTask
     * calls onCancelled instead.
     */
    class DownloadMovieList extends AsyncTask<String, String, String>
    {
        int start, end;
        VodCategory cat;
        MoviesGridActivity context;
        boolean canceled;

        /**
         * Only sets a flag that ends the retry loop. It does not stop the current network call,
         * and onPostExecute still runs afterwards.
         */
        public void Cancel()
        {
            canceled = true;
        }

        public DownloadMovieList(MoviesGridActivity context, VodCategory cat, int start, int end)
        {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... args)
        {
            // Already set by dequeueDownload; the task keeps it true until onMovieListDownloaded
            // clears it.
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            boolean retry = true;
            int retries = 0;

            do
            {
                retry = false;
                // Same authentication sequence as AsyncTuneRunnable. A failure returns null, and
                // onMovieListDownloaded then sees the non-zero last error and shows the error
                // dialog.
                if (StalkerThread.getAuth() == null || retries > 0)
                {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed())
                    {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        {
                            return null;
                        }
                        res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (res != 0) return null;
                    } else if (res != 0) return null;
                }
                // Text search: results for searchedMovie in this category are appended to
                // movieSearchList (non-censored only), and the counter total is taken from the
                // category.
                if (cat != null && cat.isSearch() && searchedMovie != null)
                {
                    Vector<VodChannel> vodChannels = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, searchedMovie);
                    updateMovieSearchList(vodChannels);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }
                // Letter search is checked only when searchedMovie is null; its results go into
                // the same search list.
                if (cat != null && cat.isSearch() && abcMovie != null)
                {
                    Vector<VodChannel> vodChannels = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, abcMovie);
                    updateMovieSearchList(vodChannels);
                    return null;
                }
                try {
                    // With no category, the category list is fetched first. A 403 is retried while
                    // retries stays below 3, so at most three attempts, each after
                    // re-authenticating.
                    if (cat == null) {
                        Vector<VodCategory> cats = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                        if (StalkerProtocol.getLastError() == 403) {
                            if (++retries < 3) {
                                retry = true;
                            }
                        }
                        if (!cats.isEmpty()) {
                            // The categories are stored first and publishProgress is called, so
                            // onMoviesListUpdate can fill the category list on the UI thread while
                            // the movies are still being fetched.
                            ChannelManager.updateVodCategories(cats, MoviesGridActivity.this);
                            publishProgress(args);
                            // The category at index 2 is the initial movies category;
                            // onMoviesListUpdate and onMovieListDownloaded fall back to the same
                            // index.
                            VodCategory allMoviesCat = ChannelManager.getAllVodCategories().get(2);
                            Vector<VodChannel> vodChannelsList = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), allMoviesCat, start, end);
                            if (cat != null && cat.getTitle().equalsIgnoreCase("ALL")) {
                                ChannelManager.updateMovieList(vodChannelsList);
                            }
                            try {
                                totalCategoryItems = ChannelManager.getAllVodCategories().get(2).getTotalItems();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Movies of the given category are fetched for the range start to end. A
                        // category titled "ALL" also has its results pushed into the shared
                        // ChannelManager movie list that the adapter reads for "*".
                        Vector<VodChannel> vodChannels = StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateMovieList(vodChannels);
                        }
                        try
                        {
                            totalCategoryItems = cat.getTotalItems();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } while (retry && !canceled);
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args)
        {
            // Runs on the UI thread after the category list has been stored.
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result)
        {
            // Runs on the UI thread after every return from doInBackground, including the early
            // null returns.
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * The search list is changed by the background task and read on the UI thread, so all access
     * is synchronized on the list object itself.
     */
    private void clearMovieSearchList()
    {
        synchronized (movieSearchList)
        {
            movieSearchList.clearVodChannels();
        }
    }

    private void updateMovieSearchList(Vector<VodChannel> newMovies) {
        // A null result from the search call adds nothing; censored movies are filtered out before
        // being added.
        if (newMovies == null) return;
        synchronized (movieSearchList) {
            for (VodChannel m : newMovies) {
                if(m.isCensored()==false) {
                    movieSearchList.addVodChannel(m);
                }
            }
        }
    }

    /**
     * Reads go through the same lock as the background appends.
     */
    private VodChannel getMovieSearchList(int position)
    {
        synchronized (movieSearchList)
        {
            return movieSearchList.getVodChannels().get(position);
        }
    }

    private int sizeMovieSearchList()
    {
        synchronized (movieSearchList)
        {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * Turns a publish date in DATE_FORMAT into a label. Zero days before today gives "Today", one
     * gives "Yesterday", and two to seven give "Last Week". Anything else, including dates in the
     * future, gives the month name and year, and a date that cannot be parsed gives "month".
     */
    private String getPublishDay(String publishDate)
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String today = dateFormat.format(c.getTime());
        long days = checkUtils.getDaysBetweenDates(publishDate, today);
        if (days == 0) return "Today";
        if (days == 1) return "Yesterday";
        if (days >= 2 && days <= 7) return "Last Week";
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
            Date date = dateFormat.parse(publishDate);
            Calendar published = Calendar.getInstance();
            published.setTime(date);
            return monthFormat.format(published.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }

    /**
     * Opens ExoVodPlayerActivity with the URL, description, logo and title as extras;
     * posiInPlayList becomes the request code that comes back in onActivityResult.
     */
    protected void openPlayer(String url, String desc, String logo, String title, int posiInPlayList)
    {
        Intent intent = null;
        intent = new Intent(this, ExoVodPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", desc);
        intent.putExtra("logo", logo);
        intent.putExtra("name", title);
        startActivityForResult(intent, posiInPlayList);
    }

    MovieAdapter adapter;

    /**
     * Pending downloads; the item at the head is the one running. It stays in the list until
     * onMovieListDownloaded removes it, so it also counts for the duplicate check.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    boolean destroying;

    /**
     * Search text with spaces already replaced by "%20"; DownloadMovieList reads it when a search
     * category runs.
     */
    String searchedMovie = null;
    String abcMovie = null;
    /**
     * Single search category reused by every search: onMainSearch empties it and copies in the ids
     * of the current category.
     */
    VodCategory movieSearchList = new VodCategory();

    /**
     * True until the first progress update has installed the category list adapter.
     */
    boolean catsListEmpty = true;
    /**
     * True from the start of a download until onMovieListDownloaded; while it is set,
     * dequeueDownload starts nothing new.
     */
    boolean gettingMovieList;
    AlertDialog errorDialog = null;

    public boolean isGettingMovieList()
    {
        return gettingMovieList;
    }

    /**
     * Queues a download unless an equal item is already waiting or running, then tries to start
     * the head of the queue.
     */
    public void downloadMovieList(VodCategory cat, int start, int end)
    {
        DownloadItem t = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem i : downloads) {
            if (i.equals(t)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found) downloads.add(t);
        dequeueDownload();
    }

    /**
     * Starts the head of the queue only when nothing is running. The head is not removed here;
     * onMovieListDownloaded removes it after the task finishes.
     */
    void dequeueDownload()
    {
        if (downloads.isEmpty()) return;
        if (gettingMovieList) {
            return;
        }
        DownloadItem t = downloads.get(0);
        gettingMovieList = true;
        // Calling Cancel on the previous task only sets its flag; the previous task has normally
        // finished already, since gettingMovieList was false.
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, t.cat, t.start, t.end);
        currentDownloadTask.execute();
        showProgress();
    }

    /**
     * Setting destroying stops the clock loop and makes onMovieListDownloaded return early.
     * AsyncTask.cancel(true) also keeps onPostExecute from running for the active task.
     */
    @Override
    public void onDestroy()
    {
        destroying = true;
        if (currentDownloadTask != null)
        {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive())
        {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
        // KEYCODE_SEARCH is consumed so that the system search does not open. The
        // menu key opens this screen's search dialog instead.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            showSearchDialog();
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The grid's key listener sees BACK first and sets isFocusOnVOD, so a back press in
            // the grid only returns focus to the categories; a back press from the category list
            // closes the screen.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            }
            // Before finishing, a pending tune and the current download are flagged as cancelled.
            hideProgress();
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
        // Keys not returned above still go to the default handling, including the search-dialog
        // MENU key and the favourites key.
        return super.onKeyDown(keyCode, evt);
    }

    AsyncTuneRunnable asyncTuneThread;

    /**
     * On return from a launched activity, the request code 100 reloads from scratch only when the
     * category list is empty.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        hideProgress();
        if (req == 100) {
            if (ChannelManager.getAllVodCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }
        HomeActivity.hideActionBar(this);
    }

    /**
     * Completion handler for every download task. It refreshes the counter, creates the movie
     * adapter on first use or refreshes it afterwards, pops the finished queue head, starts the
     * next download, and finally shows one error dialog when StalkerProtocol reports an error.
     */
    public void onMovieListDownloaded(final VodCategory _cat)
    {
        try
        {
            if(destroying) return;
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null)
            {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                VodCategory cat = _cat;
                // With no category given and more than two categories known, the category at index
                // 2 is looked up by its title, matching the first movies fetched for a null
                // category.
                if (cat == null && ChannelManager.getAllVodCategories().size() > 2) {
                    cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());
                }

                if(cat!=null)
                {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }

            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A finished search swaps the grid over to the search category, but only when the
                // grid is not already showing a search.
                if (_cat!=null && _cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(_cat);
                }
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is reattached and the last requested position is
                // selected again; later versions only invalidate the grid.
                if (Build.VERSION.SDK_INT < 19) {
                    int start = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(start);
                } else {
                    chanList.invalidate();
                }

            }

            // Removing the head before clearing gettingMovieList and dequeuing is what lets the
            // next queued page start; if this step were skipped, the flag would stay set and no
            // later download would ever run.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();
            if (StalkerProtocol.getLastError() == 0) return;

            // Only one error dialog is shown at a time. Dismissing it, whether through OK or back,
            // finishes the activity.
            if (errorDialog != null && errorDialog.isShowing()) return;
            // A protocol status of 1 is shown as an expired account; any other error is shown as a
            // connection problem.
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
            }
            try {
                errorDialog.show();
            } catch (Exception e) {
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Progress handler. The first call installs the category list, focuses it and selects index 2.
     * Later calls create the movie adapter if it is still missing, or refresh it while a download
     * is in progress, switching to a search category in the same way as onMovieListDownloaded.
     */
    public void onMoviesListUpdate(VodCategory _cat)
    {

        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter4(MoviesGridActivity.this, ChannelManager.getAllVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(2);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            VodCategory cat = _cat;
            if (cat == null) {
                // With no category given, the category at index 2 is used, looked up by its title.
                cat = VodCategory.lookupCategory(ChannelManager.getAllVodCategories().get(2).getTitle());
            }

            if (adapter == null && cat != null)
            {
                adapter = new MovieAdapter(MoviesGridActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            else
            {
                // The refresh happens only while a download is running; otherwise the call leaves
                // the grid untouched.
                if (adapter != null && gettingMovieList) {
                    if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < 19) {
                        int start = adapter.getLastPosition();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(start);
                    } else {
                        chanList.invalidate();
                    }
                }
            }
        }
    }

    /**
     * SeriesListener callbacks; this screen takes no action on them.
     */
    @Override
    public void onOpenSerie(String name) {
    }

    @Override
    public void onCancelSerie() {

    }

    /**
     * Checks only the active network, unlike isConnectingToInternet, which accepts any network
     * reported as CONNECTED.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Set by BACK in the grid and cleared by onKeyDown, so that one back press is consumed as a
     * focus move.
     */
    boolean isFocusOnVOD;

    /**
     * Search dialog opened by the MENU key. Empty text only shows a toast; otherwise the dialog
     * closes and the text is searched inside the current category.
     */
    public void showSearchDialog()
    {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.vod_search_dialog, null);
            EditText searchET = (EditText) v.findViewById(R.id.search_et);
            Button okBtn = (Button) v.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) v.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(v);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && (searchET.getText().toString().isEmpty())) {
                        Toast.makeText(MoviesGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        onMainSearch(searchET.getText().toString(), null);
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesEpDialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The search is scoped to the category currently in the grid. Its id, title and alias are
     * copied into movieSearchList, which is first emptied. Nothing is searched before the adapter
     * exists.
     */
    public void onMainSearch(String pattern, String abcSearch)
    {
        // Only spaces are encoded, so "star wars" becomes "star%20wars"; the pattern must not be
        // null.
        searchedMovie = pattern.replaceAll(" ", "%20");
        abcMovie = abcSearch;
        if (adapter == null) return;
        // Leaving favourites restores the movie adapter before the search starts, so the category
        // searched is the one that adapter held.
        if (favoriteClicked) {
            favoriteClicked = false;
            Constants.isFavoriteCategorySelected = false;
            chanList.setAdapter(adapter);
        }
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        // The range (0, 0) is passed as is to the search call. A new search in the same category
        // while the previous one is still queued compares equal and is not queued again; the
        // running task uses whichever searchedMovie is current when it reaches the search call.
        downloadMovieList(movieSearchList, 0, 0);
    }

    void showProgress()
    {
        if (Build.VERSION.SDK_INT >= 11)
        {
        }
    }

    void hideProgress()
    {
        if (Build.VERSION.SDK_INT >= 11)
        {
        }
    }

    /**
     * Called on the UI thread by AsyncTuneRunnable. A non-zero last error shows a "Cannot Play"
     * dialog, with the same text in both status branches, and stops. Otherwise the player is
     * opened with the temporary URL, or with the channel's own stream URL when none was obtained.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {

        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                final AlertDialog errorBox = new AlertDialog.Builder(this).create();
                errorBox.setTitle("Error");
                errorBox.setMessage("Cannot Play at this time. please try later.");
                errorBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                errorBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                try {
                    errorBox.show();
                } catch (Exception e) {
                }
            } else {
                final AlertDialog errorBox = new AlertDialog.Builder(this).create();
                errorBox.setTitle("Error");
                errorBox.setMessage("Cannot Play at this time. please try later.");
                errorBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                try {
                    errorBox.show();
                } catch (Exception e) {
                }
            }
            return;
        }
        if (streamUrl == null || streamUrl.isEmpty()) streamUrl = ch.streamUrl();
        Log.d("Bala", "go to player...");

        // The actors string is passed as the player's description; request code 0.
        openPlayer(streamUrl, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);

        return;
    }

    /**
     * Uptime of the last DPAD_DOWN that the grid accepted.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted DPAD_DOWN presses; 800 unless the server sends
     * another value.
     */
    private int threshHoldDelay = 800;

    /**
     * Fetches the DPAD_DOWN threshold from Constants.vodThreshHoldUrl. The JSON field "hold" is
     * parsed as an integer number of milliseconds, so {"hold":"500"} sets 500. A missing field, a
     * parse failure or a network error sets 800. The request uses a 10000 ms timeout with Volley's
     * default retry count and skips the cache.
     */
    private void getPlayerThreshHoldVolley() {
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(StringRequest.Method.GET, Constants.vodThreshHoldUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String hold = jsonObject.getString("hold");
                            if (hold != null) {
                                threshHoldDelay = Integer.parseInt(hold);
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
                }
        );
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setShouldCache(false);
        queue.add(getRequest);

    }

    /**
     * Returns true as soon as any network reports the CONNECTED state; returns false when there is
     * no ConnectivityManager or no network info.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * PIN dialog for a single censored movie. Empty input only shows a toast. A PIN equal to
     * StalkerProtocol.getParentPassword stores the movie and its category, then opens the same
     * detail activity that onItemClick would pick for an uncensored movie. A wrong PIN shows a
     * toast and leaves the dialog open.
     */
    private void showVodLockDialog(VodCategory cat, VodChannel vodChannel1) {
        try {
            Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.lock_dialog, null);
            EditText lockEt = (EditText) v.findViewById(R.id.lock_et);
            Button okBtn = (Button) v.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) v.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(v);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockEt.getText().toString().equals("") || lockEt.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        VodChannel vodChannel = vodChannel1;
                                if (lockEt.getText().toString().equals(StalkerProtocol.getParentPassword()))
                                {
                                    ChannelManager.setVodChannel(vodChannel);
                                    // Category resolution matches onItemClick: favourites are
                                    // looked up by category name with a "*" / "All" fallback,
                                    // while other movies use the category the grid was showing.
                                    if (favoriteClicked) {
                                        Log.d(TAG, "onItemClick: " + vodChannel.channelCategory());
                                        VodCategory vodCat = VodCategory.lookupCategory(vodChannel.channelCategory());
                                        if (vodCat != null) {
                                            Log.d(TAG, "onItemClick: in if");
                                            ChannelManager.setVodCat(vodCat);
                                        } else {
                                            Log.d(TAG, "onItemClick: in else");
                                            ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                        }
                                    } else {
                                        ChannelManager.setVodCat(cat);
                                    }
                                    if (vodChannel.getHasFiles() > 0) {
                                        Log.d(TAG, "onItemClick: drama viva " + vodChannel.getHasFiles());
                                        Intent i = new Intent(MoviesGridActivity.this, MoviesVivaDramaDetailActivity.class);
                                        startActivity(i);
                                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                                            seriesEpDialog.dismiss();
                                        }
                                    } else {
                                        if (vodChannel.getSeries() != null && vodChannel.getSeries().size() > 0) {
                                            Log.d(TAG, "onItemClick: drama detail");
                                            Intent i = new Intent(MoviesGridActivity.this, MoviesDramaDetailActivity.class);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(MoviesGridActivity.this, MoviesSingleActivity.class);
                                            startActivity(i);
                                        }

                                    }

                                }
                                else
                                {
                                    Toast.makeText(MoviesGridActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                                }

                }
            }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesEpDialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
