/*
 * Shows the details of one VOD channel taken from ChannelManager, lets the user walk its tree of
 * VodFile nodes in a grid, and plays a chosen file in one of two player activities. The first
 * TVSerialDownloader fills vivaVodFiles with the top level. Each tap then either lists a node's
 * children already loaded, fetches them with TVSerialDownloader or CustomTvSerialDownloader, or
 * plays a leaf. selectedVodFile marks the node whose children are listed (null for the top level),
 * seriesListIs holds the names the adapter shows, and seasonChainList collects tapped labels that
 * become the player title. Custom-protocol playback goes through AsyncTuneRunnable, which gets a
 * temporary URL on a worker thread and returns through asyncTune. The back key and the player's
 * result climb the tree again.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.VivaMobileEpisodesAdapter;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Models.VodFile;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Navigation state lives in fields rather than on the back stack, so one activity instance serves
 * every level of the tree.
 */
public class MoviesMobileVivaActivity extends AppCompatActivity {

    private static final String TAG = "MoviesVivaDramaDetailAc";
    /**
     * Channel and category are read once from ChannelManager in onCreate, and each request and
     * player launch uses these two, so the screen serves a single channel for its whole life.
     */
    VodChannel vodChannel;
    VodCategory vodCategory;

    /**
     * Node whose children the grid currently lists, or null while the top-level list is shown.
     * Taps move it down the tree; the back key and the player result move it up through parent
     * links.
     */
    VodFile selectedVodFile;
    /**
     * Top-level entries, written from the background thread by the first TVSerialDownloader (the
     * one given a null node). Null until that reply arrives, and set to null again when back is
     * pressed at the top level.
     */
    Vector<VodFile> vivaVodFiles;

    GridView grid;
    boolean tabletSize;
    /**
     * Latest list download. It is kept so the click guard can see whether the shown node is still
     * loading and so back can cancel it. Each new top-level or deeper fetch replaces it.
     */
    TVSerialDownloader tvSerialDownloaderTask;
    /**
     * One tune request is tracked at a time: each new play request cancels the previous one before
     * starting its own thread, so an older one that has not yet posted its result drops it.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Set only when a top-level entry is itself a file and is played from the first branch of the
     * click handler. While it is set, back skips the tree walk and falls through to the default
     * key handling.
     */
    boolean isSonyTvServer;
    /**
     * Recreated by onVodFiles on each list reply; the other paths call notifyDataSetChanged after
     * changing seriesListIs in place.
     */
    VivaMobileEpisodesAdapter vivaDramaEpisodesAdapter;
    RelativeLayout mainBack;
    /**
     * Order in which downloaded children are added: true keeps the server's order, false reverses
     * it.
     */
    boolean isAscendingOrder;

    TextView movieName;
    ImageView poster;
    TextView rating;
    TextView age;
    TextView ratingMpaa;
    TextView genre;
    TextView year;
    TextView length;
    TextView director;
    TextView actors;
    TextView description;

    /**
     * Sets up the window and the detail views from the channel held by ChannelManager, wires the
     * grid's tap handler and then starts the top-level download. The download is started after
     * grid is assigned, because its reply calls grid.setAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_mobile_viva);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");


        // Both branches request fullscreen. Only phones also keep the screen on, and only tablets
        // hide the action bar and change system UI visibility.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            if (Build.VERSION.SDK_INT >= 21) {
                HomeActivity.hideActionBar(this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Navigation starts at the top level with no list yet; the first download fills
        // vivaVodFiles.
        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;
        // ChannelManager must already hold the chosen channel and category, since the detail
        // fields below and each request use vodChannel without a null check.
        vodChannel = ChannelManager.getVodChannel();
        vodCategory = ChannelManager.getVodCat();
        this.isAscendingOrder = true;
        SharedPreferences sharedPreferencesORder = this.getSharedPreferences("PrefTvShowOrder", Context.MODE_PRIVATE);
        String defValAorD = "Ascendingorder";
        String ascendORDescendingOrder = sharedPreferencesORder.getString("PrefTvShowOrderAorD", defValAorD);

        // Only the exact stored value "Ascendingorder", which is also the default when nothing is
        // stored, gives ascending order; any other string gives descending.
        if (ascendORDescendingOrder.equals(defValAorD))
            this.isAscendingOrder = true;
        else
            this.isAscendingOrder = false;
        // The label chain starts empty, so the player title holds only the path tapped during this
        // visit.
        seasonChainList.clear();
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // A null logo URL keeps the layout's own background, an empty one sets the settings
            // colour, and any other value is loaded by Glide.
            if (vodChannel.logoUrl() != null) {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // override(3, 5) asks Glide for a center-cropped 3 by 5 pixel image, which is
                    // then set as the layout's background and drawn at the layout's size.
                    Glide.with(this)
                            .load(vodChannel.logoUrl())
                            .override(3, 5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }

                                // A load that is starting or has failed shows the plain settings
                                // colour instead of an image.
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileVivaActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileVivaActivity.this, R.color.colorSettingBackground));
                                }

                                // Nothing happens on clear; the drawable set last stays as the
                                // background.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
        } catch (Exception e) {
            // Any exception while setting up the background falls back to the plain colour.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        try {
            // init binds the detail views, and the setText calls below rely on the fields it
            // fills.
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Picasso loads the same logo URL into the poster, fitted to the view, with a
            // placeholder while it loads. A failure here only skips the poster.
            Picasso.with(this).load(vodChannel.logoUrl()).fit()
                    .placeholder(R.drawable.placeholderblue1)
                    .into(poster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        movieName.setText(vodChannel.channelName());
        rating.setText(vodChannel.getRatingImdb());
        // The age is shown after a fixed "PG - " prefix, so a value of 13 reads "PG - 13".
        age.setText("PG - " + vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        // Each tap is read by the kind of node currently selected. No selection means a top-level
        // entry, a season node means one of its children, an episode node means one of its files,
        // and a file node means a sibling of that file.
        grid = (GridView) findViewById(R.id.episodes_gridview);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Clicks are ignored while the children of the opened entry are still loading.
                if (selectedVodFile != null && tvSerialDownloaderTask != null && tvSerialDownloaderTask.vodFile == selectedVodFile
                        && tvSerialDownloaderTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                try {
                    // The tapped cell's label is pushed onto seasonChainList before any branch
                    // runs. openPlayer joins these labels into the player title, and back or the
                    // player result pops them again.
                    TextView seasonNumTextView = v.findViewById(R.id.episode_tv);
                    if(seasonNumTextView != null)
                        seasonChainList.add(seasonNumTextView.getText().toString());
                    if (selectedVodFile == null) {
                        // Top-level positions are stored 1-based, so tapping the third entry gives
                        // seasonIndexIs 3. openPlayer subtracts one to find that entry again.
                        seasonIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: selected vod file null " + seasonIndexIs);
                        selectedVodFile = vivaVodFiles.get(position);
                        // Children fetched earlier are shown again without a request, and the grid
                        // jumps back to its first cell.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            seriesListIs.clear();
                            for (VodFile file : selectedVodFile.vodFileList) {
                                seriesListIs.add(file.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            grid.setSelection(0);
                        } else {
                            // Any list download still running is cancelled first, so its reply
                            // does not reach onVodFiles if it has not been posted yet.
                            if (tvSerialDownloaderTask != null) {
                                tvSerialDownloaderTask.Cancel();
                            }
                            // A top-level node marked as a file is played at once instead of being
                            // opened.
                            if (selectedVodFile.is_file) {
                                isSonyTvServer = true;
                                try {
                                    // childEpisodeNum joins the two 1-based indices as text, not
                                    // as a sum. Season 3 with episode 12 gives "312"; with
                                    // episodeIndexIs still 0 it gives "30".
                                    MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                    MoviesActivity.ifChildEpisode = true;
                                    Log.d(TAG, "onItemClick: is file sony " + MoviesActivity.childEpisodeNum);
                                }catch (Exception e){e.printStackTrace();}
                                // At this level the channel's useCustomProtocol flag decides. The
                                // deeper branches compare the file's own protocol field with
                                // "custom".
                                if (vodChannel.useCustomProtocol()) {
                                    // Only the last space-separated token of the URL is handed on.
                                    // For "a b c" that is "c"; a URL with no space is handed on
                                    // whole.
                                    String[] result = selectedVodFile.url.split(" ");
                                    if (asyncTuneThread != null) {
                                        asyncTuneThread.Cancel();
                                    }
                                    asyncTuneThread = new AsyncTuneRunnable(MoviesMobileVivaActivity.this, result[result.length - 1], vodChannel);
                                    new Thread(asyncTuneThread).start();
                                } else {
                                    openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(),
                                            vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                                }
                            } else {
                                // Otherwise the node's children are downloaded. The reply appends
                                // them to the node's vodFileList and lists them through
                                // onVodFiles. The start argument is 1 in every download in this
                                // class.
                                tvSerialDownloaderTask = new TVSerialDownloader(MoviesMobileVivaActivity.this,
                                        vodChannel, vodCategory, selectedVodFile, 1);
                                tvSerialDownloaderTask.execute();
                            }
                        }
                    } else if (selectedVodFile.is_season) {
                        // A season's child position is stored 1-based as the episode index, so
                        // tapping the first cell gives 1.
                        episodeIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: is season " + episodeIndexIs);
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        // More than one known child means there is a list to show. With zero or
                        // one child the node is fetched again by CustomTvSerialDownloader, whose
                        // reply replaces the children and plays a lone result directly.
                        if (selectedVodFile.vodFileList.size() > 1) {
                            seriesListIs.clear();
                            for (VodFile file : selectedVodFile.vodFileList) {
                                seriesListIs.add(file.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                        } else {
                            Log.d(TAG, "onItemClick 2: " + selectedVodFile.vodFileList.size());
                            new CustomTvSerialDownloader(MoviesMobileVivaActivity.this,
                                    vodChannel, vodCategory, selectedVodFile, 1).execute();
                        }
                    } else if (selectedVodFile.is_episode) {
                        // Inside an episode node the tap selects one of its files, which is played
                        // at once.
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is episode " + MoviesActivity.childEpisodeNum);
                        }catch (Exception e){e.printStackTrace();}
                        // A file marked "custom" is resolved to a stream URL by the tune thread;
                        // any other protocol passes its cmd straight to the player.
                        if (selectedVodFile.protocol.equals("custom")) {
                            String[] result = selectedVodFile.url.split(" ");
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(MoviesMobileVivaActivity.this, result[result.length - 1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        } else {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(),
                                    vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                        }
                    } else if (selectedVodFile.is_file) {
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is file " + MoviesActivity.childEpisodeNum);
                        }catch (Exception e){e.printStackTrace();}
                        // For a file node the tapped position indexes the parent's list, since
                        // that is the list the grid shows. A top-level file has no parent, so the
                        // position indexes vivaVodFiles. With an empty parent list the current
                        // selection is played as is.
                        if (selectedVodFile.parent != null) {
                            if (selectedVodFile.parent.vodFileList != null) {
                                if (!selectedVodFile.parent.vodFileList.isEmpty()) {
                                    selectedVodFile = selectedVodFile.parent.vodFileList.get(position);
                                    Log.d(TAG, "onItemClick: " + selectedVodFile.id);
                                }
                            }
                        } else {
                            Log.d(TAG, "onItemClick: parent is null in file");
                            seasonIndexIs = position + 1;
                            selectedVodFile = vivaVodFiles.get(position);
                        }
                        if (selectedVodFile.protocol.equals("custom")) {
                            String[] result = selectedVodFile.url.split(" ");
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(MoviesMobileVivaActivity.this, result[result.length - 1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        } else {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(),
                                    vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        if (tvSerialDownloaderTask != null) {
            tvSerialDownloaderTask.Cancel();
        }
        // The first download passes a null node, so its reply fills vivaVodFiles and onVodFiles
        // lists the top level.
        tvSerialDownloaderTask = new TVSerialDownloader(MoviesMobileVivaActivity.this,
                vodChannel, vodCategory, null, 1);
        tvSerialDownloaderTask.execute();
    }

    /**
     * Binds the detail views by id. A field stays null if the layout has no view with that id.
     */
    private void init() {
        movieName = (TextView) findViewById(R.id.movie_name_is);
        poster = (ImageView) findViewById(R.id.poster);
        rating = (TextView) findViewById(R.id.rating);
        age = (TextView) findViewById(R.id.age);
        ratingMpaa = (TextView) findViewById(R.id.mpaa);
        genre = (TextView) findViewById(R.id.genre);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
    }

    /**
     * Set back to -1 when back is pressed at the top level.
     */
    int expandedVodPos = -1;

    /**
     * Rebuilds seriesListIs from the given node's children, or from the top-level list when the
     * node is null, then binds a fresh adapter to it. It runs on the UI thread for every
     * TVSerialDownloader reply, and for CustomTvSerialDownloader replies that do not hold exactly
     * one entry.
     */
    void onVodFiles(VodChannel ch, VodFile file) {
        seriesListIs.clear();
        if (file != null) {
            for (VodFile f : file.vodFileList) {
                seriesListIs.add(f.name);
            }
        } else if (vivaVodFiles != null) {
            for (VodFile f : vivaVodFiles) {
                seriesListIs.add(f.name);
            }
        }
        if (seriesListIs.isEmpty()) {
            Toast toast = Toast.makeText(MoviesMobileVivaActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG);
            toast.show();
        }
        // A new adapter is built on every reply rather than notifying the old one, and focus goes
        // back to the grid.
        vivaDramaEpisodesAdapter = new VivaMobileEpisodesAdapter(MoviesMobileVivaActivity.this, seriesListIs);
        grid.setAdapter(vivaDramaEpisodesAdapter);
        (grid).requestFocus();
    }

    /**
     * Handles a reply with exactly one child. The names are refreshed, the child's name is pushed
     * onto seasonChainList so the player title includes it, and the child is played without
     * another tap. The caller has already checked that selectedVodFile is still the fetched node,
     * which the get(0) below depends on.
     */
    void customOnVodFiles(VodChannel ch, VodFile file) {

        seriesListIs.clear();
        // seriesNum ends as the last name added, which for a single-entry reply is the only one.
        // It stays "" if nothing was added.
        String seriesNum = "";
        if (file != null) {
            for (VodFile f : file.vodFileList) {
                seriesListIs.add(f.name);
                seriesNum = f.name;
            }
        } else {
            for (VodFile f : vivaVodFiles) {
                seriesListIs.add(f.name);
                seriesNum = f.name;
            }
        }

        if (seriesListIs.isEmpty()) {
            Toast toast = Toast.makeText(MoviesMobileVivaActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG);
            toast.show();
        }
        if(seriesNum != null)
            seasonChainList.add(seriesNum);

        // From here selectedVodFile is a file node, so the next tap takes the is_file branch of
        // the click handler, and back climbs from this file.
        selectedVodFile = selectedVodFile.vodFileList.get(0);
        if (selectedVodFile.protocol.equals("custom")) {
            String[] result = selectedVodFile.url.split(" ");
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
            }
            asyncTuneThread = new AsyncTuneRunnable(MoviesMobileVivaActivity.this, result[result.length - 1], vodChannel);
            new Thread(asyncTuneThread).start();
        } else {
            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(),
                    vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
        }
    }

    /**
     * Runs on the UI thread after a tune runnable finishes. A nonzero last error from
     * StalkerProtocol shows an error dialog and plays nothing. Because the runnables set streamUrl
     * to "" before their loop, a loop that ends before any request still reaches the fallback
     * below when the last error is 0.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
            // Dismissing the dialog hides the action bar again through HomeActivity.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeActivity.hideActionBar(MoviesMobileVivaActivity.this);
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // An exception from show is swallowed, and the method still returns without playing.
            try {
                alertDialog.show();
            } catch (Exception e) {

            }
            return;
        }
        // fall back to the channel's own stream when no temporary url was created
        String url = streamUrl;
        if (url == null || url.isEmpty())
            url = ch.streamUrl();
        Log.d("Rowan", "go to player...");
        openPlayer(ch.channelId(), url, ch.getActors(), ch.logoUrl(), ch.channelName(), 0, ch.isCensored());
    }

    /**
     * Names of the entries the grid shows, in order. It is cleared and refilled in place whenever
     * the level changes, so a grid position is also an index into the current level's VodFile
     * list.
     */
    ArrayList<String> seriesListIs = new ArrayList<String>();


    /**
     * Works like AsyncTuneRunnable, but the media command comes from the given episode id and the
     * series number is sent as the category, without reading selectedVodFile.
     */
    class SingleAsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        boolean canceled;
        String streamUrl;
        String series_number;
        String episodeIdIs;

        public SingleAsyncTuneRunnable(Context context, String series_number, VodChannel ch, String episodeIdIs) {
            this.context = context;
            this.series_number = series_number;
            this.ch = ch;
            this.episodeIdIs = episodeIdIs;
        }

        /**
         * Only sets a flag. A request already in progress still completes, but its result is not
         * posted to the UI.
         */
        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Makes at most two URL requests. The first pass reuses the stored auth token if there
            // is one. A 403 reply makes retries 1, and the next pass fetches a new bearer token
            // and profile first; a second 403 makes retries 2 and ends the loop. Profile status 2
            // with stored credentials tries doAuth and a second profile fetch. A failed doAuth, or
            // any status other than 0 at that point, ends the loop with no request.
            int retries = 0;

            streamUrl = "";
            do {
                boolean requestSent = false;
                if (retries == 0 && StalkerThread.getAuth() != null) {
                    requestSent = true;
                } else {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                    if (profileStat == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                            if (profileStat == 0)
                                requestSent = true;
                        } else {
                            break;
                        }
                    } else if (profileStat == 0) {
                        requestSent = true;
                    }
                }
                if (requestSent) {
                    // An episode id of 55, for example, gives "/media/file_55.mpg".
                    String cmdIs = "/media/file_" + episodeIdIs + ".mpg";
                    Log.d(TAG, "run: " +cmdIs);
                    Log.d(TAG, "run: " +series_number);
                    streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmdIs, series_number , "");
                    if (StalkerProtocol.getLastError() == 403) {
                        if (++retries >= 2)
                            break;
                    } else
                        break;
                } else
                    break;
            } while (!canceled);

            // A cancel seen after the loop drops the result, so asyncTune is not called for it.
            if (canceled)
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Resolves the current selection to a temporary stream URL on a worker thread and hands it to
     * asyncTune on the UI thread. Only the command and category it sends differ from
     * SingleAsyncTuneRunnable.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        String cmd;
        boolean canceled;
        String streamUrl;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Same loop as SingleAsyncTuneRunnable.run: at most two URL requests, the second only
            // after a 403 and with a fresh token.
            int retries = 0;

            streamUrl = "";
            do {
                boolean requestSent = false;
                if (retries == 0 && StalkerThread.getAuth() != null) {
                    requestSent = true;
                } else {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                    if (profileStat == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                            if (profileStat == 0)
                                requestSent = true;
                        } else {
                            break;
                        }
                    } else if (profileStat == 0) {
                        requestSent = true;
                    }
                }
                if (requestSent) {
                    // The default command uses the channel number, so channel 7 gives
                    // "/media/7.mpg". A channel stream URL that is not http, https, rtmp or rtsp
                    // is sent as the command itself.
                    String cmdIs = "/media/" + ch.channelNumber() + ".mpg";
                    String category = ch.getSelectedSerie();
                    if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://")
                            && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://"))
                        cmdIs = ch.streamUrl();
                    // When the channel has files and something is selected, the command names the
                    // selected file by id instead. selectedVodFile is read from the activity at
                    // this moment on the worker thread, not captured when the runnable was built.
                    // The category becomes the parent's series_number only when series_id, parent,
                    // the parent's series_number and id are all set; otherwise getSelectedSerie
                    // stays.
                    if (ch.getHasFiles() > 0 && selectedVodFile != null) {
                        if (selectedVodFile.series_id != null && selectedVodFile.parent != null &&
                                selectedVodFile.parent.series_number != null && selectedVodFile.id != null) {
                            cmdIs = "/media/file_" + selectedVodFile.id + ".mpg";
                            category = selectedVodFile.parent.series_number;
                        } else {
                            cmdIs = "/media/file_" + selectedVodFile.id + ".mpg";
                        }
                    }
                    Log.d(TAG, "run: " +cmdIs);
                    Log.d(TAG, "run: " +category);
                    streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmdIs, category , "");
                    if (StalkerProtocol.getLastError() == 403) {
                        if (++retries >= 2)
                            break;
                    } else
                        break;
                } else
                    break;
            } while (!canceled);

            if (canceled)
                return;

            // The result goes back to the UI thread because asyncTune shows a dialog or starts an
            // activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * 1-based index of the top-level entry last tapped, with 0 meaning none yet. openPlayer uses
     * it to pass that entry to ChannelManager.
     */
    int seasonIndexIs = 0;
    /**
     * 1-based index of the season child last tapped, with 0 meaning none. openPlayer turns this
     * into the 0-based episode position.
     */
    int episodeIndexIs = 0;
    /**
     * Labels of the cells tapped on the way down, oldest first. They are popped as the user climbs
     * back.
     */
    ArrayList<String> seasonChainList = new ArrayList<String>();

    /**
     * Starts one of two player activities with request code 1005, which onActivityResult matches.
     * The "vodplayeris" preference picks the exo player only for the exact value "exoplayer"; any
     * other value, including the default, picks the Ijk player. Both branches send the same
     * extras.
     */
    protected void openPlayer(int vodChannel, String streamURL, String description, String logoUrl, String name, int startPos, boolean isCensored) {

        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String defVal = "androidplayer";
        String selectedPlayer = sharedPreferences.getString("vodplayeris", defVal);
        if (selectedPlayer.equals("exoplayer")) {
            // The title is the channel name, an underscore and all chain labels joined without
            // separators. For example, "Show" with labels "2" and "5" gives "Show_25".
            String name_is = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String seriesName : seasonChainList) {
                    name_is += seriesName;
                }
            }
            // The top-level entry the user came through is handed to ChannelManager, looked up at
            // seasonIndexIs minus one. With seasonIndexIs 0 nothing is set.
            if (vivaVodFiles != null) {
                if (!vivaVodFiles.isEmpty()) {
                    int seasonIndexIsAdj = seasonIndexIs - 1;
                    if (seasonIndexIsAdj >= 0)
                        ChannelManager.setVivaSeriesFile(vivaVodFiles.get(seasonIndexIsAdj));
                }
            }
            // epPos is the 0-based episode position, clamped at 0: episodeIndexIs 3 sends 2, and 0
            // sends 0.
            int episodeIndexIsAdj = episodeIndexIs - 1;
            if (episodeIndexIsAdj < 0)
                episodeIndexIsAdj = 0;
            Intent viewMediaIntent = new Intent(MoviesMobileVivaActivity.this, ExoMoviesMobilePlayerActivity.class);
            viewMediaIntent.putExtra("url", streamURL);
            viewMediaIntent.putExtra("description", description);
            viewMediaIntent.putExtra("vId", vodChannel);
            viewMediaIntent.putExtra("logo", logoUrl);
            viewMediaIntent.putExtra("name", name_is);
            viewMediaIntent.putExtra("orgName", name);
            viewMediaIntent.putExtra("vodOrSeries", "vod");
            viewMediaIntent.putExtra("vivaVod", "yes");
            viewMediaIntent.putExtra("vivaCatId", vodCategory.getId());
            // The int parameter named vodChannel hides the field, so vivaChId reads the channel
            // through this.
            viewMediaIntent.putExtra("vivaChId", this.vodChannel.channelId());

            viewMediaIntent.putExtra("epPos", episodeIndexIsAdj);
            startActivityForResult(viewMediaIntent, 1005);
        }
        else
        {
            String name_is = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String seriesName : seasonChainList) {
                    name_is += seriesName;
                }
            }
            if (vivaVodFiles != null) {
                if (!vivaVodFiles.isEmpty()) {
                    int seasonIndexIsAdj = seasonIndexIs - 1;
                    if (seasonIndexIsAdj >= 0)
                        ChannelManager.setVivaSeriesFile(vivaVodFiles.get(seasonIndexIsAdj));
                }
            }
            int episodeIndexIsAdj = episodeIndexIs - 1;
            if (episodeIndexIsAdj < 0)
                episodeIndexIsAdj = 0;
            Intent viewMediaIntent = new Intent(MoviesMobileVivaActivity.this, IjkMoviesMobilePlayerActivity.class);
            viewMediaIntent.putExtra("url", streamURL);
            viewMediaIntent.putExtra("description", description);
            viewMediaIntent.putExtra("vId", vodChannel);
            viewMediaIntent.putExtra("logo", logoUrl);
            viewMediaIntent.putExtra("name", name_is);
            viewMediaIntent.putExtra("orgName", name);
            viewMediaIntent.putExtra("vodOrSeries", "vod");
            viewMediaIntent.putExtra("vivaVod", "yes");
            viewMediaIntent.putExtra("vivaCatId", vodCategory.getId());
            viewMediaIntent.putExtra("vivaChId", this.vodChannel.channelId());

            viewMediaIntent.putExtra("epPos", episodeIndexIsAdj);
            startActivityForResult(viewMediaIntent, 1005);

        }
    }


    /**
     * Returns from the player started by openPlayer, and pops the label of the played item. If
     * that item was its parent's only child, customOnVodFiles skipped a level on the way down.
     * That level is skipped on the way back too: the selection climbs two levels, the grid lists
     * the higher node's children, and a second label is popped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1005: {
                if (seasonChainList != null && !seasonChainList.isEmpty()) {
                    seasonChainList.remove(seasonChainList.size() - 1);
                    if (selectedVodFile.parent != null) {
                        Log.d(TAG, "onActivityResult: " + selectedVodFile.parent.vodFileList.size());
                        // For example, in season S the user taps episode E, whose only file F is
                        // played. The chain gains E's label and F's name, and the selection is F.
                        // On return both labels are popped, the selection climbs through E to S,
                        // and the grid lists S's children again.
                        if (selectedVodFile.parent.vodFileList.size() <= 1) {
                            if (selectedVodFile.is_file) {
                                selectedVodFile = selectedVodFile.parent;
                            }
                            if (selectedVodFile.parent != null) {
                                selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                            }
                            selectedVodFile = selectedVodFile.parent;
                            seriesListIs.clear();
                            for (VodFile f : selectedVodFile.vodFileList) {
                                seriesListIs.add(f.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            try {
                                if (seasonChainList != null && !seasonChainList.isEmpty()) {
                                    seasonChainList.remove(seasonChainList.size() - 1);
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }
                    Log.d(TAG, "onActivityResult: " + seasonChainList.size());
                }
            }
        }
    }

    /**
     * Back first cancels any tune thread and list download, then climbs one level and consumes the
     * key. It falls through to the default handling only at the top level or after a top-level
     * file was played.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if(selectedVodFile != null){
                    Log.d(TAG, "onKeyDown: selectedVodfile not null");
                }else if(vivaVodFiles != null){
                    Log.d(TAG, "onKeyDown: vodFiles not null");
                }
                if (asyncTuneThread != null) {
                    asyncTuneThread.Cancel();
                    asyncTuneThread = null;
                }
                if (tvSerialDownloaderTask != null) {
                    tvSerialDownloaderTask.Cancel();
                    tvSerialDownloaderTask = null;
                }
                // After a top-level file was played, back drops the list instead of climbing.
                if (isSonyTvServer) {
                    Log.d(TAG, "onKeyDown: is sony tv server");
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                } else if (selectedVodFile != null) {
                    // Pops the label of the level being left.
                    if (seasonChainList != null && !seasonChainList.isEmpty()) {
                        seasonChainList.remove(seasonChainList.size() - 1);
                    }
                    Log.d(TAG, "onKeyDown below: " + seasonChainList.size() + " " + selectedVodFile.parent);
                    int fileIdx;
                    if (selectedVodFile.parent != null) {
                        Log.d(TAG, "onKeyDown: parent not null");
                        // A file is shown among its siblings, which are its parent's children, so
                        // the climb starts from that parent. The grid then lists the level above
                        // the one that showed the file.
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }
                        // fileIdx is where the node just left sits in the list about to be shown,
                        // so focus returns to it. It is 0 when that node has no parent.
                        fileIdx = 0;
                        if (selectedVodFile.parent != null) {
                            fileIdx = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        }
                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        for (VodFile f : selectedVodFile.vodFileList) {
                            seriesListIs.add(f.name);
                        }
                    } else {
                        // Leaving a top-level node empties the chain, shows the top-level list
                        // again and puts focus on the entry just left.
                        seasonChainList.clear();
                        Log.d(TAG, "onKeyDown: parent null "+seasonChainList.size());
                        seriesListIs.clear();
                        for (VodFile f : vivaVodFiles) {
                            seriesListIs.add(f.name);
                        }
                        int i = vivaVodFiles.indexOf(selectedVodFile);
                        selectedVodFile = null;
                        vivaDramaEpisodesAdapter.notifyDataSetChanged();
                        grid.invalidate();
                        grid.setSelection(i);
                        // Consuming the key keeps the activity open after climbing.
                        return true;
                    }
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    grid.invalidate();
                    grid.setSelection(fileIdx);
                    return true;
                } else if (vivaVodFiles != null) {
                    // Back on the top-level list clears the navigation state and falls through to
                    // the default handling.
                    seasonChainList.clear();
                    Log.d(TAG, "onKeyDown: viva vod not null."+seasonChainList.size());
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    expandedVodPos = -1;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only asks the adapter to redraw from seriesListIs; the arguments change nothing.
     */
    void expandVodFiles(int pos, int vodId) {
        vivaDramaEpisodesAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches one level of the tree on a background thread. A null vodFile fetches the top level
     * into vivaVodFiles; otherwise the children of vodFile are appended to its vodFileList.
     * onVodFiles then shows the result on the UI thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public TVSerialDownloader(Context context, VodChannel ch, VodCategory cat, VodFile vodFile, int start) {
            this.context = context;
            this.ch = ch;
            this.cat = cat;
            this.vodFile = vodFile;
            this.start = start;
        }

        @Override
        protected String doInBackground(String... args) {
            // Same authentication and retry loop as the tune runnables.
            int retries = 0;

            do {
                boolean requestSent = false;
                if (retries == 0 && StalkerThread.getAuth() != null) {
                    requestSent = true;
                } else {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                    if (profileStat == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                            if (profileStat == 0)
                                requestSent = true;
                        } else {
                            break;
                        }
                    } else if (profileStat == 0) {
                        requestSent = true;
                    }
                }
                if (requestSent) {
                    // A null node asks for category "0" and season "0". An episode node sends its
                    // season_id as the category and its own id as the season. Any other node sends
                    // its own id as the category and "0" as the season.
                    String category = "0";
                    String seasonId = "0";
                    if (vodFile != null) {
                        if (vodFile.is_episode) {
                            category = vodFile.season_id;
                            seasonId = vodFile.id;
                        } else {
                            category = vodFile.id;
                        }
                    }
                    Vector<VodFile> vod_files = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, category, seasonId, "");
                    // The top-level reply replaces vivaVodFiles outright, even when it is null. A
                    // child reply is added to the node's existing list instead.
                    if (vodFile == null) {
                        Log.d(TAG, "doInBackground: vod file null");
                        vivaVodFiles = vod_files;
                    } else {
                        if (vod_files != null) {
                            Log.d(TAG, "doInBackground: vod file not null");
                            // In descending order the reply is appended back to front, so files 1,
                            // 2, 3 are added as 3, 2, 1.
                            if(isAscendingOrder) {
                                for (int i = 0; i < vod_files.size(); i++) {
                                    vodFile.vodFileList.add(vod_files.get(i));
                                }
                            }else {
                                for (int i = vod_files.size() - 1; i >= 0; i--) {
                                    vodFile.vodFileList.add(vod_files.get(i));
                                }
                            }
                        }
                    }
                    if (StalkerProtocol.getLastError() == 403) {
                        if (++retries >= 2)
                            break;
                    } else
                        break;
                } else
                    break;
            } while (!canceled);

            // A task cancelled by now does not call onVodFiles, though the data written above
            // stays in place.
            if (canceled)
                return null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVodFiles(ch, vodFile);
                }
            });
            return null;
        }
    }


    /**
     * Used for nodes with at most one known child. It replaces rather than appends the node's
     * children, and keeps the reply in customVodFiles so the UI callback can choose between
     * playing and listing. The instance is not stored in any field, so back cannot cancel it and
     * the click guard does not wait for it. The selectedVodFile check in the callback handles
     * replies that arrive after navigation.
     */
    class CustomTvSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        boolean canceled;
        Vector<VodFile> customVodFiles;
        public void Cancel() {
            canceled = true;
        }

        public CustomTvSerialDownloader(Context context, VodChannel ch, VodCategory cat, VodFile vodFile, int start) {
            this.context = context;
            this.ch = ch;
            this.cat = cat;
            this.vodFile = vodFile;
            this.start = start;
        }

        @Override
        protected String doInBackground(String... args) {
            int retries = 0;

            do {
                boolean requestSent = false;
                if (retries == 0 && StalkerThread.getAuth() != null) {
                    requestSent = true;
                } else {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                    if (profileStat == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            profileStat = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), context);
                            if (profileStat == 0)
                                requestSent = true;
                        } else {
                            break;
                        }
                    } else if (profileStat == 0) {
                        requestSent = true;
                    }
                }
                if (requestSent) {
                    String category = "0";
                    String seasonId = "0";
                    if (vodFile != null) {
                        if (vodFile.is_episode) {
                            category = vodFile.season_id;
                            seasonId = vodFile.id;
                        } else {
                            category = vodFile.id;
                        }
                    }
                     customVodFiles = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, category, seasonId, "");
                    if (vodFile == null) {
                        Log.d(TAG, "doInBackground: vod file null");
                        vivaVodFiles = customVodFiles;
                    } else {
                        if (customVodFiles != null) {
                            Log.d(TAG, "doInBackground: vod file not null ");
                            // Clearing first means a refetch of the same node replaces its old
                            // child rather than adding a second copy.
                            vodFile.vodFileList.clear();
                            if(isAscendingOrder) {
                                for (int i = 0; i < customVodFiles.size(); i++) {
                                    vodFile.vodFileList.add(customVodFiles.get(i));
                                }
                            }else {
                                for (int i = customVodFiles.size() - 1; i >= 0; i--) {
                                    vodFile.vodFileList.add(customVodFiles.get(i));
                                }
                            }
                        }
                    }
                    if (StalkerProtocol.getLastError() == 403) {
                        if (++retries >= 2)
                            break;
                    } else
                        break;
                } else
                    break;
            } while (!canceled);

            if (canceled)
                return null;

            // A failed reply leaves the screen as it was. No toast is shown here, unlike onVodFiles.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reference check drops the reply if selectedVodFile has moved to another
                    // node while the request ran.
                    if(customVodFiles != null && selectedVodFile == vodFile) {
                        Log.d(TAG, "run size is: " + customVodFiles.size());
                        // a single result is played directly instead of being listed
                        if (customVodFiles.size() == 1)
                            customOnVodFiles(ch, vodFile);
                        else
                            onVodFiles(ch, vodFile);
                    }
                }
            });
            return null;
        }
    }
    }
