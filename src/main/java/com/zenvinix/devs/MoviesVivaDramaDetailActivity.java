/*
 * Shows one VOD series taken from ChannelManager's current channel and category: a background and
 * a poster from the channel logo, the channel's metadata, and a grid of entry names fetched from
 * the Stalker portal. A TVSerialDownloader started with no parent file loads the top level into
 * vivaVodFiles. Clicks then walk down through seasons, episodes and files by moving
 * selectedVodFile and refilling seriesListIs, and children that are not loaded yet are fetched
 * through TVSerialDownloader or CustomTvSerialDownloader. A playable entry goes straight to
 * openPlayer with its cmd, or, for the custom protocol, through AsyncTuneRunnable, which builds a
 * temporary stream URL off the UI thread and hands it to asyncTune. seasonChainList, seasonIndexIs
 * and episodeIndexIs record the path taken and feed the player's title and episode position; Back
 * and the player's return climb the same tree through each file's parent link.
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
import com.zenvinix.devs.Adapters.VivaDramaEpisodesAdapter;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Models.VodFile;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Navigation state lives in the activity's fields. A null selectedVodFile means the top level is
 * listed. Otherwise the grid lists the children of selectedVodFile, or, once a file has been
 * chosen, that file and its siblings.
 */
public class MoviesVivaDramaDetailActivity extends AppCompatActivity {

    /**
     * The grid shows only names. Each click is mapped back to a VodFile by its position, so
     * seriesListIs must be filled in the same order as the list that the position later indexes.
     */
    GridView grid;
    VodChannel vodChannel;
    VodCategory vodCategory;
    /**
     * Null means the top level is showing. Each click moves it one level down the tree; Back and
     * onActivityResult move it up through parent.
     */
    VodFile selectedVodFile;
    VivaDramaEpisodesAdapter vivaDramaEpisodesAdapter;
    /**
     * Top-level entries, assigned from the background thread by a fetch with no parent file.
     * Unlike child lists, they are never reordered by isAscendingOrder.
     */
    Vector<VodFile> vivaVodFiles;
    /**
     * isSonyTvServer becomes true once a top-level file is played directly; from then on Back
     * leaves the activity instead of climbing a level. isAscendingOrder comes from preferences and
     * decides whether fetched children keep the portal's order or are reversed.
     */
    boolean tabletSize, isSonyTvServer, isAscendingOrder;
    RelativeLayout mainBack;
    /**
     * Labels of the clicked rows, pushed on each click and popped on Back or on return from the
     * player; openPlayer joins them into the title sent to the player.
     */
    ArrayList<String> seasonChainList;
    /**
     * Only the latest tune job is kept. Starting a new one cancels the previous job, so a
     * superseded job never opens the player.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * 1-based positions of the chosen top-level entry and of the chosen entry inside a season,
     * with 0 meaning none chosen yet. openPlayer turns them back into 0-based indexes.
     */
    int seasonIndexIs, episodeIndexIs;
    private static final String TAG = "MoviesVivaDramaDetailAc";

    TextView movieName, rating, age, ratingMpaa, genre, year, length, director, actors, description;
    ImageView poster;
    /**
     * Reset to -1 when Back clears the top-level list.
     */
    int expandedVodPos = -1;
    /**
     * Names currently listed in the grid. The adapter is built over this list, and it is refilled
     * in place before each notifyDataSetChanged.
     */
    ArrayList<String> seriesListIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_viva_drama_detail);
        seriesListIs = new ArrayList<>();
        seasonChainList = new ArrayList<>();
        seasonIndexIs = 0;
        episodeIndexIs = 0;
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        // Tablets get fullscreen with the system UI and both action bars hidden. Other devices get
        // fullscreen and keep the screen on while the page is open.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(MoviesVivaDramaDetailActivity.this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Start with no selection and no top-level list, so the first grid content comes from the
        // initial fetch at the end of onCreate.
        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;
        // The series to show is not read from the Intent but from ChannelManager, so the caller
        // must set the channel and category there before starting this activity.
        vodChannel = ChannelManager.getVodChannel();
        vodCategory = ChannelManager.getVodCat();
        isAscendingOrder = true;

        // Any stored value other than "Ascendingorder" selects descending order. With no stored
        // value the order is ascending.
        SharedPreferences tvshowOrder = getSharedPreferences("PrefTvShowOrder", 0);
        String orderType = tvshowOrder.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (orderType.equals("Ascendingorder")) {
            isAscendingOrder = true;
        } else {
            isAscendingOrder = false;
        }

        seasonChainList.clear();

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // With a null logo URL the background is left as the layout sets it. An empty URL gets
            // the plain setting colour, and any other URL is loaded through Glide.
            if (vodChannel.logoUrl() != null) {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
                } else {
                    // The plain colour shows while loading and after a failure, and the loaded
                    // drawable replaces it on success.
                    CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
                        }

                        // Nothing is released here; the background keeps whatever it was last
                        // given.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    };

                    // The logo is decoded at only 3 by 5 pixels and centre-cropped, so the
                    // background becomes a tiny rendition of the logo stretched over the whole
                    // layout.
                    Glide.with(MoviesVivaDramaDetailActivity.this).load(vodChannel.logoUrl()).override(3, 5).centerCrop().into(target);
                }
            }
        } catch (Exception e) {
            // Any failure in the block, such as vodChannel being null, falls back to the plain
            // colour.
            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // init binds the detail views used below. If it throws, the setText calls that follow fail
        // on a null view.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The poster shows a placeholder until Picasso has fitted the logo into the view.
            Picasso.with(MoviesVivaDramaDetailActivity.this).load(vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        movieName.setText(vodChannel.channelName());
        rating.setText((vodChannel.getRatingImdb()));
        // The age is shown with a fixed prefix, so an age of "13" reads "PG - 13".
        age.setText("PG - " + vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        // The grid is bound here rather than in init, before its adapter exists. onVodFiles sets
        // the adapter once the first fetch returns.
        grid = findViewById(R.id.episodes_gridview);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Clicks are ignored while the children of the opened entry are still loading.
                if (selectedVodFile != null && tvSerialDownloaderTask != null && tvSerialDownloaderTask.vodFile == selectedVodFile
                        && tvSerialDownloaderTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                // Every path below either shows a new list, starts a fetch or starts playback, and
                // each path first records where the user is.
                try {
                    // The clicked row's label is pushed before the branches run. Every click
                    // therefore adds one chain entry, even one that only opens a folder, and Back
                    // or the player's return pops it again.
                    TextView SeasonNameTv = (TextView) view.findViewById(R.id.episode_tv);
                    if (SeasonNameTv != null) {
                        String name = SeasonNameTv.getText().toString();
                        seasonChainList.add(name);
                    }
                    // Top level: position indexes vivaVodFiles. For example, clicking the first
                    // row gives seasonIndexIs 1.
                    if (selectedVodFile == null) {
                        seasonIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: selected vod file null" + " " + seasonIndexIs);
                        selectedVodFile = vivaVodFiles.get(position);
                        // Children already loaded by an earlier visit are shown without a new
                        // fetch.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            seriesListIs.clear();
                            for (VodFile file1 : selectedVodFile.vodFileList) {
                                seriesListIs.add(file1.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            grid.setSelection(0);
                        } else {
                            // Any earlier fetch is cancelled so that it cannot post a listing
                            // after this click.
                            if (tvSerialDownloaderTask != null)
                                tvSerialDownloaderTask.Cancel();
                            // A top-level entry that is itself a file plays at once.
                            // isSonyTvServer then makes Back leave the page rather than climb.
                            if (selectedVodFile.is_file) {
                                isSonyTvServer = true;
                                try {
                                    // The two indexes are joined as text, so season 2 with episode
                                    // 3 gives "23", and season 1 with episode 12 gives "112".
                                    MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                    MoviesActivity.ifChildEpisode = true;
                                    Log.d(TAG, "onItemClick: is file sony " + MoviesActivity.childEpisodeNum);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // For the custom protocol the last space-separated token of the
                                // file URL is passed on, so a URL of "a b c" passes "c". Here the
                                // channel decides the protocol, whereas the nested branches ask
                                // the file itself.
                                if (vodChannel.useCustomProtocol()) {
                                    String[] sp = selectedVodFile.url.split(" ");
                                    if (asyncTuneThread != null)
                                        asyncTuneThread.Cancel();
                                    asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, sp[sp.length - 1], vodChannel);
                                    new Thread(asyncTuneThread).start();
                                } else {
                                    // Every other protocol plays the file's cmd directly, with no
                                    // portal round trip.
                                    openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                                }
                            } else { // it's a folder
                                // A folder's children are fetched. When the fetch finishes,
                                // onVodFiles lists them, and the click guard above blocks further
                                // clicks until then.
                                tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1);
                                tvSerialDownloaderTask.execute();
                            }
                        }
                    } else {
                        // Inside a season, position picks an episode and is kept 1-based in
                        // episodeIndexIs. For example, the third row gives 3.
                        if (selectedVodFile.is_season) {
                            episodeIndexIs = position + 1;
                            Log.d(TAG, "onItemClick: is season " + episodeIndexIs);
                            selectedVodFile = selectedVodFile.vodFileList.get(position);
                            // An episode with two or more loaded children lists them. With zero or
                            // one, CustomTvSerialDownloader refetches them and plays at once if
                            // exactly one comes back.
                            if (selectedVodFile.vodFileList.size() > 1) {
                                seriesListIs.clear();
                                for (VodFile file1 : selectedVodFile.vodFileList) {
                                    seriesListIs.add(file1.name);
                                }
                                vivaDramaEpisodesAdapter.notifyDataSetChanged();
                                grid.invalidate();
                            } else {
                                Log.d(TAG, "onItemClick 2: " + selectedVodFile.vodFileList.size());
                                new CustomTvSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1).execute();
                            }
                        } else if (selectedVodFile.is_episode) {
                            // The episode's own children are listed, so position picks a file to
                            // play. The file's own protocol decides how it is tuned.
                            selectedVodFile = selectedVodFile.vodFileList.get(position);
                            try {
                                MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                MoviesActivity.ifChildEpisode = true;
                                Log.d(TAG, "onItemClick: is episode " + MoviesActivity.childEpisodeNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (selectedVodFile.protocol.equals("custom")) {
                                String[] sp = selectedVodFile.url.split(" ");
                                if (asyncTuneThread != null)
                                    asyncTuneThread.Cancel();
                                asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, sp[sp.length - 1], vodChannel);
                                new Thread(asyncTuneThread).start();
                            } else {
                                openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                            }
                        } else if (selectedVodFile.is_file) {
                            // A file was already chosen and played, so the grid is still listing
                            // it among its siblings, and this click picks another file at the same
                            // level.
                            try {
                                MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                MoviesActivity.ifChildEpisode = true;
                                Log.d(TAG, "onItemClick: is file " + MoviesActivity.childEpisodeNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // For a file, position indexes its parent's list. The clicked sibling
                            // is taken from there; a top-level file has no parent, so position
                            // indexes vivaVodFiles. If the parent list is null or empty the current
                            // file is kept.
                            if (selectedVodFile.parent != null) {
                                if (selectedVodFile.parent.vodFileList != null && !selectedVodFile.parent.vodFileList.isEmpty()) {
                                    selectedVodFile = selectedVodFile.parent.vodFileList.get(position);
                                    Log.d(TAG, "onItemClick: " + selectedVodFile.id);
                                }
                            } else {
                                Log.d(TAG, "onItemClick: parent is null in file");
                                // With no parent the file sits at the top level, so the season
                                // index is recomputed from the click.
                                seasonIndexIs = position + 1;
                                selectedVodFile = vivaVodFiles.get(position);
                            }

                            // Playback then takes the same route as in the episode branch.
                            if (selectedVodFile.protocol.equals("custom")) {
                                String[] sp = selectedVodFile.url.split(" ");
                                if (asyncTuneThread != null)
                                    asyncTuneThread.Cancel();
                                asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, sp[sp.length - 1], vodChannel);
                                new Thread(asyncTuneThread).start();
                            } else {
                                openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and swallowed. State changed before it, such as the
                    // pushed label or a moved selectedVodFile, stays as it is.
                    e.printStackTrace();
                }

            }
        });

        // The initial fetch has no parent file, so it loads the top level from page 1. Its result
        // is stored in vivaVodFiles and listed by onVodFiles.
        if (tvSerialDownloaderTask != null)
            tvSerialDownloaderTask.Cancel();
        tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, null, 1);
        tvSerialDownloaderTask.execute();
    }

    /**
     * Binds the metadata views. It must run before any of them is written.
     */
    private void init() {
        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        rating = findViewById(R.id.rating);
        age = findViewById(R.id.age);
        ratingMpaa = findViewById(R.id.mpaa);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
    }

    /**
     * Rebuilds the grid from scratch. A new adapter over seriesListIs replaces the old one, and
     * the grid takes focus so that the remote can move through it.
     */
    void onVodFiles(VodChannel ch, VodFile file) {

        seriesListIs.clear();

        if (file != null) {
            // Throws if file's child list is null. With file null, vivaVodFiles is listed once the
            // top-level fetch has set it.
            for (VodFile file1 : file.vodFileList) {
                // The rows come from the fetched file's children, in the order the downloader
                // stored them.
                seriesListIs.add(file1.name);
            }
        } else if (vivaVodFiles != null) {
            for (VodFile f : vivaVodFiles) {
                seriesListIs.add(f.name);
            }
        }
        // An empty listing keeps an empty grid and tells the user how to leave it.
        if (seriesListIs.isEmpty()) {
            Toast.makeText(MoviesVivaDramaDetailActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        }

        vivaDramaEpisodesAdapter = new VivaDramaEpisodesAdapter(this, seriesListIs);
        grid.setAdapter(vivaDramaEpisodesAdapter);
        grid.requestFocus();
    }

    /**
     * Runs only when a CustomTvSerialDownloader result has exactly one entry and selectedVodFile
     * is still the file that was fetched, so the only child is played without showing a one-row
     * list.
     */
    void customOnVodFiles(VodChannel ch, VodFile file) {

        seriesListIs.clear();
        // Ends as the name of the last child listed, which with one entry is that entry's name. It
        // is pushed onto seasonChainList so that the player title includes it.
        String SeasonName = "";

        if (file != null) {
            for (VodFile file1 : file.vodFileList) {
                seriesListIs.add(file1.name);
                SeasonName = file1.name;
            }
        } else {
            for (VodFile f : vivaVodFiles) {
                seriesListIs.add(f.name);
                SeasonName = f.name;
            }
        }
        if (seriesListIs.isEmpty()) {
            Toast.makeText(MoviesVivaDramaDetailActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        }

        if (SeasonName != null) {
            seasonChainList.add(SeasonName);
        }

        // Moves the selection to the single child so that Back and onActivityResult later climb
        // from it.
        selectedVodFile = selectedVodFile.vodFileList.get(0);
        // The tune or direct play choice matches the click handler: the custom protocol uses the
        // URL's last space-separated token.
        if (selectedVodFile.protocol.equals("custom")) {
            String[] sp = selectedVodFile.url.split(" ");
            if (asyncTuneThread != null)
                asyncTuneThread.Cancel();
            asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, sp[sp.length - 1], vodChannel);
            new Thread(asyncTuneThread).start();
        } else {
            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
        }
    }

    /**
     * Builds a temporary stream URL on a plain worker thread, because the portal calls block. The
     * result is handed to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {

        Context context;
        String cmd;
        VodChannel ch;
        String streamUrl;
        /**
         * Set from the UI thread and read by the worker. It is checked only between attempts and
         * before the hand-off, so it does not stop a request already in progress.
         */
        boolean canceled;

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

            // Up to two attempts: a fresh token is taken when none exists yet or when the previous
            // attempt was rejected.
            streamUrl = "";
            int errorCount = 0;
            boolean retry = false;
            do {
                boolean authFailed = false;

                // The token is shared through StalkerThread, so a refresh here also serves the
                // downloaders and any later job.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Code 0 accepts the token. Code 2 with stored credentials tries a login and
                    // then the profile call again. Any other result ends the loop.
                    if (error == 0) {
                    } else if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            authFailed = true;
                        else {
                            error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                            if (error != 0)
                                authFailed = true;
                        }
                    } else authFailed = true;
                }
                // An auth failure leaves streamUrl empty and still reaches asyncTune unless the
                // job was cancelled.
                if (authFailed) break;

                // The default path comes from the channel number, so channel 42 gives
                // "/media/42.mpg". A channel stream URL that does not start with one of the four
                // schemes is used as the path itself.
                String url = "/media/" + ch.channelNumber() + ".mpg";
                String series_number = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    url = ch.streamUrl();
                }

                // A channel with files uses the selected file's id instead, so id 7 gives
                // "/media/file_7.mpg". selectedVodFile is read from the worker thread at this
                // point, not copied when the job was created.
                if (ch.getHasFiles() > 0 && selectedVodFile != null) {
                    // The series number is taken from the file's parent only when all four values
                    // are present. Otherwise the channel's selected series is kept.
                    if (selectedVodFile.series_id != null && selectedVodFile.parent != null && selectedVodFile.parent.series_number != null && selectedVodFile.id != null) {
                        url = "/media/file_" + selectedVodFile.id + ".mpg";
                        series_number = selectedVodFile.parent.series_number;
                    } else {
                        url = "/media/file_" + selectedVodFile.id + ".mpg";
                    }
                }
                Log.d(TAG, "run: " + url);
                Log.d(TAG, "run: " + series_number);

                // The portal's answer becomes the stream URL. Its error code, read just below and
                // again in asyncTune, decides the retry and the error dialog.
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, series_number, "");

                // a 403 gets one more attempt with a fresh token
                retry = StalkerProtocol.getLastError() == 403 && ++errorCount < 2;

            } while (retry && !canceled);

            // A cancelled job never reaches asyncTune, so a superseded click cannot open the
            // player.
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
     * Follows the same token, retry and hand-off steps as AsyncTuneRunnable. The path is built
     * only from the given episode id, so "15" gives "/media/file_15.mpg", and the series number is
     * passed in rather than read from selectedVodFile.
     */
    class SingleAsyncTuneRunnable implements Runnable {

        String series_number;
        String episodeIdIs;
        Context context;
        VodChannel ch;
        String streamUrl;
        boolean canceled;

        public SingleAsyncTuneRunnable(Context context, String series_number, VodChannel ch, String episodeIdIs) {
            this.context = context;
            this.series_number = series_number;
            this.ch = ch;
            this.episodeIdIs = episodeIdIs;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {

            // The auth handling below is the same as in AsyncTuneRunnable: code 0 accepts, code 2
            // with credentials logs in, and anything else stops with streamUrl empty.
            streamUrl = "";
            int errorCount = 0;
            boolean retry = false;
            do {
                boolean authFailed = false;

                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (error == 0) {
                    } else if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            authFailed = true;
                        else {
                            error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                            if (error != 0)
                                authFailed = true;
                        }
                    } else authFailed = true;
                }
                if (authFailed) break;

                String url = "/media/file_" + episodeIdIs + ".mpg";
                Log.d(TAG, "run: " + url);
                Log.d(TAG, "run: " + series_number);

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, series_number, "");

                // a 403 gets one more attempt with a fresh token
                retry = StalkerProtocol.getLastError() == 403 && ++errorCount < 2;

            } while (retry && !canceled);

            // As in AsyncTuneRunnable, cancellation suppresses only the hand-off to asyncTune.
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
     * The outcome is judged by StalkerProtocol's last error, not by the URL. Any non-zero code
     * shows an error dialog and plays nothing.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {

        if (StalkerProtocol.getLastError() != 0) {
            final AlertDialog alertDialog = new AlertDialog.Builder(MoviesVivaDramaDetailActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");

            // The button only closes the dialog; the dismiss listener below does the follow-up.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Hides the action bar again when the dialog closes, so the fullscreen look returns.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeActivity.hideActionBar(MoviesVivaDramaDetailActivity.this);
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // A failure to show the dialog is swallowed silently.
            try {
                alertDialog.show();
            } catch (Exception e) {
            }

            return;
        }

        // An empty or null URL from the portal falls back to the channel's own stream URL.
        if (streamUrl == null || streamUrl.isEmpty())
            streamUrl = ch.streamUrl();

        Log.d("Bala", "go to player...");

        openPlayer(ch.channelId(), streamUrl, ch.getActors(), ch.logoUrl(), ch.channelName(), 0, ch.isCensored());
    }

    /**
     * The two branches differ only in the player activity they start. Callers here pass the
     * channel's actors as descrption and 0 as PosterSource.
     */
    protected void openPlayer(int id, String url, String descrption, String logo, String name, int PosterSource, boolean isCensored) {
        SharedPreferences Prefs = getSharedPreferences("Preferences", 0);
        // Only "exoplayer" selects ExoMoviesPlayerActivity. Any other value, including the
        // default, selects IjkVideoPlayerActivity.
        String playeris = Prefs.getString("vodplayeris", "androidplayer");

        if (playeris.equals("exoplayer")) {
            // The title is the name, an underscore and the chain labels joined with no separator.
            // For example, "Show" with ["Season 1", "Episode 3"] gives "Show_Season 1Episode 3".
            String vodName = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String s : seasonChainList)
                    vodName += s;
            }
            // The chosen top-level entry is published through ChannelManager for the player. With
            // seasonIndexIs at 0 nothing is set.
            if (vivaVodFiles != null && !vivaVodFiles.isEmpty()) {
                int i = seasonIndexIs - 1;
                if (i >= 0) {
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(i));
                }
            }
            // The episode position is 0-based and never negative: episodeIndexIs 3 gives 2, and 0
            // gives 0.
            int epposition = episodeIndexIs - 1;
            if (epposition < 0) epposition = 0;
            Intent ExoPlayer = new Intent(this, ExoMoviesPlayerActivity.class);
            ExoPlayer.putExtra("url", url);
            ExoPlayer.putExtra("description", descrption);
            ExoPlayer.putExtra("vId", id);
            ExoPlayer.putExtra("logo", logo);
            ExoPlayer.putExtra("name", vodName);
            ExoPlayer.putExtra("orgName", name);
            ExoPlayer.putExtra("vodOrSeries", "vod");
            ExoPlayer.putExtra("vivaVod", "yes");
            ExoPlayer.putExtra("vivaCatId", vodCategory.getId());
            ExoPlayer.putExtra("vivaChId", vodChannel.channelId());
            ExoPlayer.putExtra("epPos", epposition);
            // Request code 1005 is the one onActivityResult waits for to unwind the chain.
            startActivityForResult(ExoPlayer, 1005);
        } else {
            // Same title, series file and episode position as the ExoPlayer branch.
            String vodName = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String s : seasonChainList)
                    vodName += s;
            }
            if (vivaVodFiles != null && !vivaVodFiles.isEmpty()) {
                int i = seasonIndexIs - 1;
                if (i >= 0) {
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(i));
                }
            }
            int epposition = episodeIndexIs - 1;
            if (epposition < 0) epposition = 0;
            Intent IjkPlayer = new Intent(this, IjkVideoPlayerActivity.class);
            IjkPlayer.putExtra("url", url);
            IjkPlayer.putExtra("description", descrption);
            IjkPlayer.putExtra("vId", id);
            IjkPlayer.putExtra("logo", logo);
            IjkPlayer.putExtra("name", vodName);
            IjkPlayer.putExtra("orgName", name);
            IjkPlayer.putExtra("vodOrSeries", "vod");
            IjkPlayer.putExtra("vivaVod", "yes");
            IjkPlayer.putExtra("vivaCatId", vodCategory.getId());
            IjkPlayer.putExtra("vivaChId", vodChannel.channelId());
            IjkPlayer.putExtra("epPos", epposition);
            // The same request code as above, so both players are handled the same way on return.
            startActivityForResult(IjkPlayer, 1005);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from one of the players counts, and only when the chain holds at least the
        // label pushed by the click that started playback.
        if (requestCode == 1005) {
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                // Pops the label of the entry that was just played.
                seasonChainList.remove(seasonChainList.size() - 1);
                if (selectedVodFile.parent != null) {
                    Log.d(TAG, "onActivityResult: " + selectedVodFile.parent.vodFileList.size());
                    // When the played entry was the only one in its list, the view steps up a
                    // level instead of staying on a one-row list. A file first steps to its parent
                    // and then one more level up, matching Back.
                    if (selectedVodFile.parent.vodFileList.size() <= 1) {
                        int selectedIndex = 0;
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }
                        if (selectedVodFile.parent != null)
                            selectedIndex = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        // The grid now lists the children of the new selection through the
                        // existing adapter.
                        for (VodFile file1 : selectedVodFile.vodFileList) {
                            seriesListIs.add(file1.name);
                        }
                        vivaDramaEpisodesAdapter.notifyDataSetChanged();

                        try {
                            // A second label is popped for the level that was left.
                            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                                seasonChainList.remove(seasonChainList.size() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "onActivityResult: " + seasonChainList.size());

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first stops any running tune or fetch, so that neither can change the grid or open
        // the player after the user has moved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedVodFile != null) {
                Log.d(TAG, "onKeyDown: selectedVodfile not null");
            } else if (vivaVodFiles != null) {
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
            int position = 0;
            // After a top-level file has been played, Back clears the listing and falls through,
            // so the default Back handling runs.
            if (isSonyTvServer) {
                Log.d(TAG, "onKeyDown: is sony tv server");
                vivaVodFiles = null;
                vivaDramaEpisodesAdapter.notifyDataSetChanged();
            } else {
                // One level up: the label is popped and the grid is refilled from the level above.
                if (selectedVodFile != null) {
                    if (seasonChainList != null && !seasonChainList.isEmpty()) {
                        seasonChainList.remove(seasonChainList.size() - 1);
                    }
                    Log.d(TAG, "onKeyDown below: " + seasonChainList.size() + " " + selectedVodFile.parent);
                    // From a file the climb starts at its parent. Position becomes the index of
                    // the level being left inside the list now shown, so the grid highlights where
                    // the user came from.
                    if (selectedVodFile.parent != null) {
                        Log.d(TAG, "onKeyDown: parent not null");
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }
                        if (selectedVodFile.parent != null)
                            position = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        for (VodFile file1 : selectedVodFile.vodFileList) {
                            seriesListIs.add(file1.name);
                        }
                    } else {
                        // From a top-level entry the whole chain is cleared, the top-level names
                        // are listed again, and the selection returns to null.
                        if (seasonChainList != null) {
                            seasonChainList.clear();
                        }
                        Log.d(TAG, "onKeyDown: parent null " + seasonChainList.size());
                        seriesListIs.clear();
                        // Highlights the top-level entry the user is backing out of.
                        position = vivaVodFiles.indexOf(selectedVodFile);
                        for (VodFile f : vivaVodFiles) {
                            seriesListIs.add(f.name);
                        }
                        selectedVodFile = null;
                    }
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    grid.invalidate();
                    grid.setSelection(position);
                    // The key is consumed, so the activity stays open while the user is inside the
                    // tree.
                    return true;
                } else if (vivaVodFiles != null) {
                    // At the top level with nothing selected, the list is dropped and Back falls
                    // through to the default handling.
                    if (seasonChainList != null) {
                        seasonChainList.clear();
                    }
                    Log.d(TAG, "onKeyDown: viva vod not null." + seasonChainList.size());
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    expandedVodPos = -1;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores both indexes and only refreshes the grid.
     */
    void expandVodFiles(int p, int sub_p) {
        vivaDramaEpisodesAdapter.notifyDataSetChanged();
    }

    /**
     * The current directory fetch. The click handler checks it to ignore clicks while the selected
     * entry's children are loading, and Back cancels it.
     */
    TVSerialDownloader tvSerialDownloaderTask;

    /**
     * Fetches the children of vodFile from the portal with the same token and 403 retry handling
     * as the tune tasks. Existing children are replaced. The result decides what happens next:
     * exactly one entry plays at once through customOnVodFiles, none or more than one is shown
     * through onVodFiles, and a failed fetch changes nothing.
     */
    class CustomTvSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        boolean canceled;
        /**
         * Result of the last attempt. The UI runnable reads it after the background loop finishes.
         */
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

        /**
         * The auth steps match the tune jobs: code 0 accepts, code 2 with credentials logs in, and
         * anything else ends the loop without touching any list.
         */
        @Override
        protected String doInBackground(String... params) {
            int errorCount = 0;
            boolean retry = false;
            do {
                boolean authFailed = false;

                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (error == 0) {
                    } else if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            authFailed = true;
                        else {
                            error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                            if (error != 0)
                                authFailed = true;
                        }
                    } else authFailed = true;
                }
                if (authFailed) break;

                // With no file both ids stay "0". An episode sends its own id as series and its
                // season_id. Any other file sends its id as season_id, so a season with id "9" is
                // fetched with season_id "9" and series "0".
                String season_id = "0", series = "0";
                if (vodFile != null)
                    if (vodFile.is_episode) {
                        series = vodFile.id;
                        season_id = vodFile.season_id;
                    } else
                        season_id = vodFile.id;

                // start is passed through as the page value; the click handler passes 1.
                customVodFiles = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, season_id, series, "");
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    // The top-level result replaces vivaVodFiles directly from the background
                    // thread.
                    vivaVodFiles = customVodFiles;
                } else {
                    if (customVodFiles != null) {
                        Log.d(TAG, "doInBackground: vod file not null ");
                        // The old children are cleared first, so a retry or a repeat fetch does
                        // not duplicate entries.
                        vodFile.vodFileList.clear();

                        // Descending order reverses the portal's order: [E1, E2, E3] is stored as
                        // [E3, E2, E1].
                        if (isAscendingOrder) {
                            for (int i = 0; i < customVodFiles.size(); i++)
                                vodFile.vodFileList.add(customVodFiles.get(i));
                        } else {
                            for (int i = customVodFiles.size() - 1; i >= 0; i--)
                                vodFile.vodFileList.add(customVodFiles.get(i));
                        }
                    }
                }
                // a 403 gets one more attempt with a fresh token
                retry = StalkerProtocol.getLastError() == 403 && ++errorCount < 2;
            } while (retry && !canceled);

            if (canceled)
                return null;
            // Runs only when not cancelled. A null result leaves the grid unchanged, with no toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is applied only if the user has not moved to another entry in the
                    // meantime. Exactly one child is played at once; otherwise the children are
                    // listed.
                    if (customVodFiles != null && selectedVodFile == vodFile) {
                        Log.d(TAG, "run size is: " + customVodFiles.size());
                        if (customVodFiles.size() == 1) {
                            customOnVodFiles(ch, vodFile);
                        } else {
                            onVodFiles(ch, vodFile);
                        }
                    }
                }
            });

            return null;
        }
    }

    /**
     * Fetches the top level, when vodFile is null, or the children of vodFile, with the same token
     * and 403 retry steps as the other portal jobs. Unlike CustomTvSerialDownloader, it appends
     * children without clearing them, and it always lists the result unless cancelled.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        boolean canceled;
        /**
         * Result of the last attempt, used only to fill the lists below.
         */
        Vector<VodFile> vodFiles;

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
        protected String doInBackground(String... params) {
            // Up to two attempts; a 403 answer refreshes the token before the second one.
            int errorCount = 0;
            boolean retry = false;
            do {
                boolean authFailed = false;

                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (error == 0) {
                    } else if (error == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            authFailed = true;
                        else {
                            error = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                            if (error != 0)
                                authFailed = true;
                        }
                    } else authFailed = true;
                }
                if (authFailed) break;

                // Ids are chosen as in CustomTvSerialDownloader: "0" for the top level, series and
                // season ids for an episode, and the file's id as season_id otherwise.
                String season_id = "0", series = "0";
                if (vodFile != null)
                    if (vodFile.is_episode) {
                        series = vodFile.id;
                        season_id = vodFile.season_id;
                    } else
                        season_id = vodFile.id;

                vodFiles = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, season_id, series, "");
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    // A top-level fetch replaces vivaVodFiles from the background thread and is
                    // listed in portal order.
                    vivaVodFiles = vodFiles;
                } else {
                    // Children are appended in the preferred order to whatever vodFileList already
                    // holds, on each attempt whose result is non-null.
                    if (vodFiles != null) {
                        Log.d(TAG, "doInBackground: vod file not null");
                        if (isAscendingOrder) {
                            for (int i = 0; i < vodFiles.size(); i++)
                                vodFile.vodFileList.add(vodFiles.get(i));
                        } else {
                            for (int i = vodFiles.size() - 1; i >= 0; i--)
                                vodFile.vodFileList.add(vodFiles.get(i));
                        }
                    }
                }
                // a 403 gets one more attempt with a fresh token
                retry = StalkerProtocol.getLastError() == 403 && ++errorCount < 2;

            } while (retry && !canceled);

            // A cancelled fetch posts nothing, so a fetch superseded by a click or by Back never
            // relists the grid.
            if (canceled)
                return null;

            // The listing runs on the UI thread because onVodFiles replaces the grid's adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Called even when the fetch failed or was empty. onVodFiles then shows the
                    // "No Result Found" toast.
                    onVodFiles(ch, vodFile);
                }
            });

            return null;
        }
    }

}
