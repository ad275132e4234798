/*
 * Shows the details of one VOD channel taken from ChannelManager, lets the user browse its tree of
 * entries (top level, seasons, episodes, files) in a grid, and starts a player for the chosen
 * entry. Lists are fetched off the UI thread by TVSerialDownloader or CustomTvSerialDownloader.
 * These store results in vivaVodFiles or in the parent node's vodFileList, then call onVodFiles or
 * customOnVodFiles on the UI thread to refill seriesListIs, the list the grid adapter shows.
 * selectedVodFile marks the node whose children are on screen, with null meaning the top level.
 * Grid taps move it down the tree, while the back key and onActivityResult move it up, and
 * seasonChainList keeps the names tapped along the way. A playable entry either opens the player
 * at once with its cmd or, for the custom protocol, goes through AsyncTuneRunnable, which resolves
 * a stream URL and hands it to asyncTune and then openPlayer.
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
 * Screen state lives in the fields below and is read and written both on the UI thread and from
 * the background tasks and runnables declared as inner classes, which reach it through the
 * enclosing instance.
 */
public class MoviesTvVivaDetailActivity extends AppCompatActivity {
    private static final String TAG = "MoviesVivaDramaDetailAc";
    VodChannel vodChannel;
    /**
     * Top-level entries of the channel; null until the first TVSerialDownloader run (started with
     * a null vodFile) assigns the fetched vector, and set back to null by the back key before the
     * default back handling runs.
     */
    Vector<VodFile> vivaVodFiles;
    /**
     * Node whose children are currently listed in the grid, or the entry about to be played; null
     * means the grid shows vivaVodFiles.
     */
    VodFile selectedVodFile;
    /**
     * Set true once a top-level entry that is itself a file is played; the back key then skips
     * tree navigation and leaves the screen.
     */
    boolean isSonyTvServer;
    VivaDramaEpisodesAdapter vivaDramaEpisodesAdapter;
    VodCategory vodCategory;
    /**
     * Read from preferences in onCreate; when false, both downloaders add fetched children in
     * reverse order.
     */
    boolean isAscendingOrder;
    boolean tabletSize;

    TextView movieName;
    ImageView poster;
    TextView rating;
    TextView ratingMpaa;
    TextView age;
    TextView genre;
    TextView year;
    TextView length;
    TextView director;
    TextView actors;
    TextView description;
    GridView grid;

    RelativeLayout mainBack;
    /**
     * Backing list handed to the grid adapter; navigation refills it in place and then calls
     * notifyDataSetChanged, and onVodFiles passes this same list to each new adapter it creates.
     */
    ArrayList<String> seriesListIs = new ArrayList<>();
    /**
     * Names of the entries tapped on the way down, one per level; openPlayer concatenates them
     * into the player title, and the back key and onActivityResult pop the last one as they climb.
     */
    ArrayList<String> seasonChainList = new ArrayList<>();

    TVSerialDownloader tvSerialDownloaderTask;
    CustomTvSerialDownloader customTvSerialDownloaderTask;
    /**
     * One-based position of the chosen top-level entry, 0 before any choice; openPlayer subtracts
     * one to find it in vivaVodFiles.
     */
    int seasonIndexIs = 0;
    /**
     * One-based position chosen inside a season, 0 before any choice; openPlayer turns it into the
     * zero-based epPos extra.
     */
    int episodeIndexIs = 0;
    int expandedVodPos = -1;

    /**
     * Latest stream-URL resolver; starting a new one cancels the previous, which then stops before
     * posting to asyncTune if it has not posted yet.
     */
    AsyncTuneRunnable asyncTuneThread;

    /**
     * Sets up the window, reads the channel and category from ChannelManager, fills the detail
     * views, installs the grid click handler and only then starts the top-level fetch. The fetch
     * must come last because its result callback, onVodFiles, uses grid, which is assigned just
     * before the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_tv_viva_detail);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");

        // Tablets also hide the action bar, while other devices keep the screen on; both go full
        // screen.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(MoviesTvVivaDetailActivity.this);
            }
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Start from the top level, with no selection and no list until the fetch returns.
        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;

        vodChannel = ChannelManager.getVodChannel();
        vodCategory = ChannelManager.getVodCat();

        isAscendingOrder = true;
        // Only the exact stored string Ascendingorder, or a missing key, keeps ascending order;
        // any other stored value selects descending.
        SharedPreferences pref = getSharedPreferences("PrefTvShowOrder", Context.MODE_PRIVATE);
        String vivaTvShowOrder = pref.getString("PrefTvShowOrderAorD", "Ascendingorder");
        if (vivaTvShowOrder.equals("Ascendingorder"))
            isAscendingOrder = true;
        else
            isAscendingOrder = false;

        // The chain is built from taps only, so it starts empty on each creation.
        seasonChainList.clear();

        try {
            mainBack = findViewById(R.id.top_relative_layout);

            // A null logo leaves the layout background untouched, an empty one uses the settings
            // background color, and any other value is loaded as the background image.
            if (vodChannel.logoUrl() != null)
            {
                if (vodChannel.logoUrl().isEmpty())
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                else
                    Glide.with(this).load(vodChannel.logoUrl()).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesTvVivaDetailActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesTvVivaDetailActivity.this, R.color.colorSettingBackground));
                        }
                    });
            }
        }
        catch (Exception e) {
            // Any exception while setting up the background falls back to the plain settings
            // color.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        try {
            // init must run before the setText calls below, which use the views it looks up.
            init();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The poster gets the same logo, fitted to the view, with a placeholder drawable while
            // it loads.
            Picasso.with(this).load(vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Detail fields come straight from the channel; the age is shown with a prefix, e.g. age
        // 13 reads PG - 13.
        movieName.setText(vodChannel.channelName());
        rating.setText(vodChannel.getRatingImdb());
        age.setText("PG - "+vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());


        grid = findViewById(R.id.episodes_gridview);
        // Each tap moves one level down the tree or plays an entry. A null selectedVodFile means a
        // top-level tap; otherwise the selection's is_season, is_episode or is_file flag decides
        // how position is interpreted.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks are ignored while the children of the opened entry are still loading.
                if (selectedVodFile != null && tvSerialDownloaderTask != null && tvSerialDownloaderTask.vodFile == selectedVodFile
                        && tvSerialDownloaderTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;

                try
                {
                    TextView textView;
                    textView = view.findViewById(R.id.episode_tv);

                    if (textView != null)
                    {
                        // The tapped label is pushed before any branch runs, so a played entry's
                        // own name becomes the last part of the player title.
                        seasonChainList.add(textView.getText().toString());
                    }


                    // Top level: the 1-based season index is remembered, e.g. the third item
                    // (position 2) gives 3.
                    if (selectedVodFile == null) {
                        seasonIndexIs = position+1;
                        Log.d(TAG, "onItemClick: selected vod file null "+seasonIndexIs);
                        selectedVodFile = vivaVodFiles.get(position);
                        // Children already loaded on an earlier visit are shown again without
                        // fetching.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            seriesListIs.clear();
                            for (VodFile f2 : selectedVodFile.vodFileList) {
                                seriesListIs.add(f2.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            grid.setSelection(0);
                            return;
                        }
                        // Only one TVSerialDownloader is kept; the old one is flagged so it does
                        // not post its result over the new one.
                        if (tvSerialDownloaderTask != null)
                            tvSerialDownloaderTask.Cancel(); // canceling thread
                        // A top-level entry that is itself a file plays directly, with no child
                        // fetch.
                        if (selectedVodFile.is_file) {
                            isSonyTvServer = true;
                            try
                            {
                                // childEpisodeNum joins the two indexes as text, e.g. season 3 and
                                // episode 2 give 32, and with episodeIndexIs still 0 it gives 30.
                                MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs)+String.valueOf(episodeIndexIs);
                                MoviesActivity.ifChildEpisode = true;
                                Log.d(TAG, "onItemClick: is file sony "+MoviesActivity.childEpisodeNum);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Custom-protocol channels resolve the URL on a background thread; the
                            // last space-separated token of the file's url is passed to the
                            // runnable's constructor, e.g. a b c yields c.
                            if (vodChannel.useCustomProtocol())
                            {
                                String [] customUrl = selectedVodFile.url.split(" ");

                                if (asyncTuneThread != null)
                                    asyncTuneThread.Cancel();

                                asyncTuneThread = new AsyncTuneRunnable(MoviesTvVivaDetailActivity.this, customUrl[customUrl.length-1], vodChannel);
                                new Thread(asyncTuneThread).start();
                            }
                            else
                            {
                                // Other channels play the file's cmd directly, with the actors
                                // string passed as the description.
                                openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                            }
                        }
                        else {
                            // An entry with no loaded children is fetched with start 1; onVodFiles
                            // then lists the children appended to selectedVodFile.
                            tvSerialDownloaderTask = new TVSerialDownloader(MoviesTvVivaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1);
                            tvSerialDownloaderTask.execute();
                        }
                        return;
                    }

                    // Inside a season the 1-based episode index is stored, and the tapped child
                    // becomes the selection.
                    if (selectedVodFile.is_season) {
                        episodeIndexIs = position+1;
                        Log.d(TAG, "onItemClick: is season "+episodeIndexIs);
                        selectedVodFile = selectedVodFile.vodFileList.get(position);

                        // More than one child is listed for another tap. With zero or one, the
                        // child list is fetched again by CustomTvSerialDownloader, which plays at
                        // once when exactly one entry comes back.
                        if (selectedVodFile.vodFileList.size() > 1) {
                            seriesListIs.clear();
                            for (VodFile f2 : selectedVodFile.vodFileList) {
                                seriesListIs.add(f2.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            return;
                        }
                        Log.d(TAG, "onItemClick 2: "+selectedVodFile.vodFileList.size());
                        if (customTvSerialDownloaderTask != null)
                            customTvSerialDownloaderTask.Cancel();
                        customTvSerialDownloaderTask = new CustomTvSerialDownloader(MoviesTvVivaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1);
                        customTvSerialDownloaderTask.execute();
                        return;
                    }

                    // Episode level: the grid shows this node's children, so position indexes its
                    // vodFileList, and the chosen child is played.
                    if (selectedVodFile.is_episode) {
                        selectedVodFile = selectedVodFile.vodFileList.get(position);

                        try
                        {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs)+String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is episode "+MoviesActivity.childEpisodeNum);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Only the protocol string custom goes through AsyncTuneRunnable; every
                        // other protocol opens the player with cmd.
                        if (selectedVodFile.protocol.equals("custom"))
                        {
                            String[] customUrl = selectedVodFile.url.split(" ");

                            if (asyncTuneThread != null)
                                asyncTuneThread.Cancel();

                            asyncTuneThread = new AsyncTuneRunnable(MoviesTvVivaDetailActivity.this, customUrl[customUrl.length-1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        }
                        else
                        {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                        }
                    }
                    else
                    if (selectedVodFile.is_file) {
                        try
                        {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs)+String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is file "+MoviesActivity.childEpisodeNum);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // At file level the grid lists the parent's children, so position is
                        // looked up in the parent's list rather than in the file itself. A
                        // top-level file has no parent, so position indexes vivaVodFiles.
                        if (selectedVodFile.parent != null)
                        {
                            if (selectedVodFile.parent.vodFileList != null && !selectedVodFile.parent.vodFileList.isEmpty())
                            {
                                selectedVodFile = selectedVodFile.parent.vodFileList.get(position);
                                Log.d(TAG, "onItemClick: "+selectedVodFile.id);
                            }

                        }
                        else {
                            Log.d(TAG, "onItemClick: parent is null in file");
                            seasonIndexIs = position+1;
                            selectedVodFile = vivaVodFiles.get(position);
                        }

                        if (selectedVodFile.protocol.equals("custom"))
                        {
                            String[] customUrl = selectedVodFile.url.split(" ");

                            if (asyncTuneThread != null)
                                asyncTuneThread.Cancel();

                            asyncTuneThread = new AsyncTuneRunnable(MoviesTvVivaDetailActivity.this, customUrl[customUrl.length-1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        }
                        else
                        {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


        // Top-level fetch: a null vodFile makes the task store its result in vivaVodFiles and then
        // call onVodFiles with null, which lists the entries and creates the adapter the click
        // handler relies on.
        if (tvSerialDownloaderTask != null)
            tvSerialDownloaderTask.Cancel(); // canceling thread
        tvSerialDownloaderTask = new TVSerialDownloader(this, vodChannel, vodCategory, null, 1);
        tvSerialDownloaderTask.execute();
    }

    /**
     * Looks up the detail views; the poster image is loaded separately in onCreate.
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
     * Runs on the UI thread after a fetch. With s set it lists s's children, otherwise the
     * top-level entries, and an empty result shows a toast telling the user to go back. A new
     * adapter is created over seriesListIs each time, and the grid takes focus for remote
     * navigation.
     */
    void onVodFiles(VodChannel ch, VodFile s) {
        seriesListIs.clear();
        if (s != null) {
            for (VodFile f1 : s.vodFileList) {
                seriesListIs.add(f1.name);
            }
        }
        else if (vivaVodFiles != null) {
            // With s null this lists vivaVodFiles once the top-level fetch has set it.
            for (VodFile f1 : vivaVodFiles) {
                seriesListIs.add(f1.name);
            }
        }

        if (seriesListIs.isEmpty()) {
            Toast.makeText(this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        }

        vivaDramaEpisodesAdapter = new VivaDramaEpisodesAdapter(this, seriesListIs);
        grid.setAdapter(vivaDramaEpisodesAdapter);
        grid.requestFocus();
    }


    /**
     * Handles a season fetch that returned exactly one entry by listing it, recording its name in
     * the chain and playing it without waiting for a tap. It expects selectedVodFile to be the
     * fetched node with at least one child, since the selection is replaced by vodFileList.get(0).
     */
    void customOnVodFiles(VodChannel ch, VodFile s) {
        String lastItemText = "";
        seriesListIs.clear();

        if (s != null) {
            for (VodFile f1 : s.vodFileList) {
                seriesListIs.add(f1.name);
                lastItemText = f1.name;
            }
        }
        else {
            for (VodFile f1 : vivaVodFiles) {
                seriesListIs.add(f1.name);
                lastItemText = f1.name;
            }
        }

        if (seriesListIs.isEmpty()) {
            Toast.makeText(this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        }

        // The last listed name is pushed in place of a tap, so the player title still ends with
        // the entry being played.
        if (lastItemText != null)
        {
            seasonChainList.add(lastItemText);
        }

        // After the single-result fetch cleared and refilled the list, index 0 is the only child,
        // the entry just listed.
        selectedVodFile = selectedVodFile.vodFileList.get(0);
        if (selectedVodFile.protocol.equals("custom"))
        {
            String[] customUrl = selectedVodFile.url.split(" ");

            if (asyncTuneThread != null)
                asyncTuneThread.Cancel();

            asyncTuneThread = new AsyncTuneRunnable(MoviesTvVivaDetailActivity.this, customUrl[customUrl.length-1], vodChannel);
            new Thread(asyncTuneThread).start();
        }
        else {
            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0, vodChannel.isCensored());
        }
        return;
    }


    /**
     * Fetches one level of the tree on a background thread: the top-level entries when vodFile is
     * null, otherwise the children of vodFile, which are appended to its vodFileList. The result
     * is handed to onVodFiles on the UI thread unless Cancel was called first.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        /**
         * Set by Cancel from the UI thread and checked only between loop passes and before
         * posting, so a request already in progress still completes.
         */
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
        protected String doInBackground(String... f_url) {
            // The loop makes at most two fetch attempts; only a last error of 403 triggers the
            // second, and that pass renews authorization first.
            boolean retry = false;
            int retry_count = 0;
            for(;;) {
                // Authorization is renewed when none is stored or a retry is due: a bearer value
                // is obtained and stored, then profiles are requested with it. A profile result of
                // 2 with credentials configured triggers a login with the stored username and
                // password and a second profile request, and a failed login or any nonzero result
                // ends the loop without fetching.
                if (retry || StalkerThread.getAuth() == null) {
                    retry = false;

                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profileResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }

                        profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    }
                    if (profileResult != 0) {
                        break;
                    }
                }

                // Request ids: with no vodFile both are 0; an episode node sends its season_id as
                // series and its own id as file; any other node sends its id as series and 0 as
                // file.
                String files_id = "0";
                String series_id = "0";
                if (vodFile != null) {
                    if (vodFile.is_episode) {
                        series_id = vodFile.season_id;
                        files_id = vodFile.id;
                    }
                    else {
                        series_id = vodFile.id;
                        files_id = "0";
                    }
                }

                Vector<VodFile> files = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, series_id, files_id, "");
                // The top-level result is stored as is, even when null; onVodFiles then finds
                // nothing to list and shows the toast.
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    vivaVodFiles = files;
                }
                else {
                    if (files != null) {
                        Log.d(TAG, "doInBackground: vod file not null");
                        // Children are appended after any already in the list; descending order
                        // walks the fetched vector backwards, e.g. a, b, c is added as c, b, a.
                        if (isAscendingOrder)
                        {
                            for (int i = 0; i < files.size(); i++)
                                vodFile.vodFileList.add(files.get(i));
                        }
                        else
                        {
                            for (int i = files.size()-1; i >= 0; i--)
                                vodFile.vodFileList.add(files.get(i));
                        }
                    }
                }

                // retry once with fresh authorization on 403
                retry = StalkerProtocol.getLastError() == 403 && ++retry_count < 2;
                // Example: a first 403 raises retry_count to 1 and loops, and a second 403 raises
                // it to 2, which stops the loop; a cancel also stops it after the current pass.
                if (!retry || canceled) {
                    break;
                }
            }

            // A canceled task posts nothing, leaving the screen to the newer task or the back key.
            if (canceled) {
                return null;
            }

            // onVodFiles touches views, so it is posted to the UI thread; it also runs after a
            // failed login or profile error and lists whatever is present.
            MoviesTvVivaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVodFiles(ch, vodFile);
                }
            });

            return null;
        }
    }


    /**
     * Like TVSerialDownloader, but it clears the child list before refilling it. It hands off to
     * customOnVodFiles for a single result and to onVodFiles for none or several. A failed result
     * leaves the screen unchanged.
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
        protected String doInBackground(String... f_url) {
            boolean retry = false;
            int retry_count = 0;
            for(;;) {
                if (retry || StalkerThread.getAuth() == null) {
                    retry = false;

                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profileResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }

                        profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    }
                    if (profileResult != 0) {
                        break;
                    }
                }

                String files_id = "0";
                String series_id = "0";
                if (vodFile != null) {
                    if (vodFile.is_episode) {
                        series_id = vodFile.season_id;
                        files_id = vodFile.id;
                    }
                    else {
                        series_id = vodFile.id;
                        files_id = "0";
                    }
                }

                // The result is kept in a field so the UI-thread callback below can read its size.
                customVodFiles = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, series_id, files_id, "");
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    vivaVodFiles = customVodFiles;
                }
                else {
                    if (customVodFiles != null) {
                        Log.d(TAG, "doInBackground: vod file not null ");

                        // Unlike TVSerialDownloader, the child list is emptied first, so fetching
                        // the same node again does not duplicate its children.
                        vodFile.vodFileList.clear();

                        if (isAscendingOrder)
                        {
                            for (int i = 0; i < customVodFiles.size(); i++)
                                vodFile.vodFileList.add(customVodFiles.get(i));
                        }
                        else
                        {
                            for (int i = customVodFiles.size()-1; i >= 0; i--)
                                vodFile.vodFileList.add(customVodFiles.get(i));
                        }
                    }
                }

                // retry once with fresh authorization on 403
                retry = StalkerProtocol.getLastError() == 403 && ++retry_count < 2;
                if (!retry || canceled) {
                    break;
                }
            }

            if (canceled) {
                return null;
            }

            MoviesTvVivaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // canceled is checked again here because Cancel can arrive after the runnable
                    // was posted but before it runs.
                    if (!canceled && customVodFiles != null)
                    {
                        Log.d(TAG, "run size is: "+customVodFiles.size());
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


    /**
     * Refreshes the grid from seriesListIs as it currently stands.
     */
    void expandVodFiles(int lastPos, int nextPos) {
        vivaDramaEpisodesAdapter.notifyDataSetChanged();
    }


    /**
     * The back key first stops every pending fetch and URL resolver, then climbs one level and
     * consumes the key if something is selected; otherwise it clears the lists and lets the
     * superclass handle the key, which closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (selectedVodFile != null)
                {
                    Log.d(TAG, "onKeyDown: selectedVodfile not null");
                }
                else if (vivaVodFiles != null) {
                    Log.d(TAG, "onKeyDown: vodFiles not null");
                }

                // Cancelled work is also dropped from its field, so a later tap starts fresh.
                if (asyncTuneThread != null)
                {
                    asyncTuneThread.Cancel();
                    asyncTuneThread = null;
                }

                if (tvSerialDownloaderTask != null)
                {
                    tvSerialDownloaderTask.Cancel();
                    tvSerialDownloaderTask = null;
                }

                if (customTvSerialDownloaderTask != null)
                {
                    customTvSerialDownloaderTask.Cancel();
                    customTvSerialDownloaderTask = null;
                }


                // After a top-level file was played there is no level to climb, so back leaves the
                // screen.
                if (isSonyTvServer) {
                    Log.d(TAG, "onKeyDown: is sony tv server");
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    break;
                }

                if (selectedVodFile != null) {

                    // Pops the name pushed by the tap that opened the current level.
                    if (seasonChainList != null && !seasonChainList.isEmpty())
                        seasonChainList.remove(seasonChainList.size()-1);

                    int position = 0;
                    Log.d(TAG, "onKeyDown below: "+seasonChainList.size()+" "+selectedVodFile.parent);
                    if (selectedVodFile.parent != null)
                    {
                        Log.d(TAG, "onKeyDown: parent not null");
                        // A file's grid shows its parent's children, so the climb starts from the
                        // parent. For example, with season S selected under show T, position
                        // becomes T's index of S, T becomes the selection, and its children are
                        // listed with S highlighted.
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }
                        if (selectedVodFile.parent != null)
                            position = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        for (VodFile f2 : selectedVodFile.vodFileList) {
                            seriesListIs.add(f2.name);
                        }
                    } else {
                        // No parent means the selection is a top-level entry: the top-level list
                        // comes back, the grid points at that entry's index, and the selection is
                        // cleared.
                        seasonChainList.clear();
                        Log.d(TAG, "onKeyDown: parent null "+seasonChainList.size());
                        seriesListIs.clear();
                        for (VodFile f2 : vivaVodFiles) {
                            seriesListIs.add(f2.name);
                        }
                        position = vivaVodFiles.indexOf(selectedVodFile);
                        selectedVodFile = null;
                    }

                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    grid.invalidate();
                    grid.setSelection(position);

                    // Returning true keeps the activity open after climbing a level.
                    return true;

                }
                else if (vivaVodFiles != null)
                {
                    // At the top level the lists are cleared and the event falls through to the
                    // default back handling.
                    seasonChainList.clear();
                    Log.d(TAG, "onKeyDown: viva vod not null."+seasonChainList.size());
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    expandedVodPos = -1;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Resolves a stream URL for a given episode id and series number, with the same authorization
     * and 403 retry rules as the downloaders, and hands it to asyncTune on the UI thread unless
     * canceled.
     */
    class SingleAsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        boolean canceled;
        String streamUrl;
        String episodeIdIs;

        String series_number;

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
            streamUrl = "";
            boolean retry = false;
            int retry_count = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    retry = false;

                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profileResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }

                        profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    }
                    if (profileResult != 0) {
                        break;
                    }
                }

                String episodeId = episodeIdIs;
                // The command has the form /media/file_<id>.mpg, e.g. id 42 gives
                // /media/file_42.mpg.
                String cmd = "/media/file_" + episodeId + ".mpg";

                Log.d(TAG, "run: "+cmd);
                Log.d(TAG, "run: "+series_number);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd, series_number, "");
                retry = StalkerProtocol.getLastError() == 403 && ++retry_count < 2;
            } while (retry && !canceled);

            if (canceled) {
                return;
            }


            MoviesTvVivaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }


    /**
     * Resolves a playable URL for the current selection on a background thread. It reads the
     * enclosing selectedVodFile when it runs, so the file id used is the selection at that moment;
     * the result, empty if no request was made, goes to asyncTune unless Cancel came before
     * posting.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String cmd;
        VodChannel ch;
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
            streamUrl = "";
            boolean retry = false;
            int retry_count = 0;
            do {
                // Same authorization steps as the downloaders; a failed login leaves streamUrl
                // empty and still posts to asyncTune, which decides from the last error whether to
                // report it or fall back to the channel URL.
                if (retry || StalkerThread.getAuth() == null) {
                    retry = false;

                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profileResult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }

                        profileResult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    }
                    if (profileResult != 0) {
                        break;
                    }
                }

                // The default command is built from the channel number, e.g. channel 7 gives
                // /media/7.mpg, with the channel's selected serie as series number.
                String cmd = "/media/" + ch.channelNumber() + ".mpg";
                String series_number = ch.getSelectedSerie();

                // A stream URL that does not start with http, https, rtmp or rtsp is used as the
                // command itself.
                if (!ch.streamUrl().startsWith("http://") &&
                        !ch.streamUrl().startsWith("https://") &&
                        !ch.streamUrl().startsWith("rtmp://") &&
                        !ch.streamUrl().startsWith("rtsp://"))
                    cmd = ch.streamUrl();

                // For a channel with files, the selected file takes over: the command becomes
                // /media/file_<id>.mpg, and the parent's series_number replaces the series number
                // only when series_id, parent, the parent's series_number and id are all non-null.
                if (ch.getHasFiles() > 0 && selectedVodFile != null) {
                    if (selectedVodFile.series_id != null && selectedVodFile.parent != null && selectedVodFile.parent.series_number != null && selectedVodFile.id != null) {
                        cmd = "/media/file_" + selectedVodFile.id + ".mpg";
                        series_number = selectedVodFile.parent.series_number;
                    }
                    else {
                        cmd = "/media/file_" + selectedVodFile.id + ".mpg";
                    }
                }
                Log.d(TAG, "run: "+cmd);
                Log.d(TAG, "run: "+series_number);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd, series_number, "");


                retry = StalkerProtocol.getLastError() == 403 && ++retry_count < 2;
            } while (retry && !canceled);

            if (canceled) {
                return;
            }


            MoviesTvVivaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }


    /**
     * Runs on the UI thread with the resolved URL. A nonzero last error shows an error dialog and
     * plays nothing, and closing the dialog hides the action bar again. A null or empty URL falls
     * back to the channel's own stream URL before the player opens.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            final AlertDialog alertDialog = new AlertDialog.Builder(MoviesTvVivaDetailActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeActivity.hideActionBar(MoviesTvVivaDetailActivity.this);
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // Any exception from show is swallowed, and the method still returns without playing.
            try {
                alertDialog.show();
            } catch (Exception e) {

            }
            return;
        }

        if (streamUrl == null || streamUrl.isEmpty())
            streamUrl = ch.streamUrl();
        Log.d("Tuner", "go to player...");

        openPlayer(ch.channelId(), streamUrl, ch.getActors(), ch.logoUrl(), ch.channelName(), 0, ch.isCensored());
    }


    /**
     * Starts the VOD player chosen in preferences with request code 1005, which onActivityResult
     * checks before climbing back out of a single-entry level. Both branches send the same extras;
     * only the target activity differs.
     */
    protected void openPlayer(int id, String url, String desc, String logo, String name, int FixFormat, boolean isCensored) {

        SharedPreferences playerpref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Only the exact value exoplayer selects the Exo player; anything else, including the
        // default, uses the Ijk player.
        String selected_player = playerpref.getString("vodplayeris", "androidplayer");

        if (selected_player.equals("exoplayer")) {

            // The title is the name, an underscore and the chain names joined with no separator,
            // e.g. Show with chain Season 1, Episode 4 gives Show_Season 1Episode 4, while orgName
            // keeps the plain name.
            String naming = name;
            naming = naming + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty())
            {
                for (String n : seasonChainList)
                {
                    naming = naming + n;
                }
            }

            // The top-level entry at seasonIndexIs - 1 is published to ChannelManager, e.g.
            // seasonIndexIs 3 stores vivaVodFiles.get(2); a seasonIndexIs of 0 means no choice and
            // publishes nothing.
            if (vivaVodFiles != null && !vivaVodFiles.isEmpty())
            {
                int position = seasonIndexIs - 1;
                if (position >= 0)
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(position));
            }


            // epPos is the zero-based episode index, clamped so that no choice (0) still sends 0.
            int pos = episodeIndexIs - 1;
            if (pos < 0)
                pos = 0;



            android.content.Intent intentIs;
            intentIs = new android.content.Intent(this, ExoTvMoviesPlayerActivity.class);
            intentIs.putExtra("url", url);
            intentIs.putExtra("description", desc);
            intentIs.putExtra("vId", id);
            intentIs.putExtra("logo", logo);
            intentIs.putExtra("name", naming);
            intentIs.putExtra("orgName", name);
            intentIs.putExtra("vodOrSeries","vod");
            intentIs.putExtra("vivaVod", "yes");
            intentIs.putExtra("vivaCatId", vodCategory.getId());
            intentIs.putExtra("vivaChId", vodChannel.channelId());
            intentIs.putExtra("epPos", pos);
            startActivityForResult(intentIs, 1005);
        } else {

            String naming = name;
            naming = naming + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty())
            {
                for (String n : seasonChainList)
                {
                    naming = naming + n;
                }
            }

            if (vivaVodFiles != null && !vivaVodFiles.isEmpty())
            {
                int position = seasonIndexIs - 1;
                if (position >= 0)
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(position));
            }


            int pos = episodeIndexIs - 1;
            if (pos < 0)
                pos = 0;




            android.content.Intent intentIs;
            intentIs = new android.content.Intent(this, IjkTvVideoPlayerActivity.class);
            intentIs.putExtra("url", url);
            intentIs.putExtra("description", desc);
            intentIs.putExtra("vId", id);
            intentIs.putExtra("logo", logo);
            intentIs.putExtra("name", naming);
            intentIs.putExtra("orgName", name);
            intentIs.putExtra("vodOrSeries","vod");
            intentIs.putExtra("vivaVod", "yes");
            intentIs.putExtra("vivaCatId", vodCategory.getId());
            intentIs.putExtra("vivaChId", vodChannel.channelId());
            intentIs.putExtra("epPos", pos);
            startActivityForResult(intentIs, 1005);
        }
    }


    /**
     * Called when a started activity returns. For request 1005 it pops the played entry's name
     * from the chain. If the played entry's parent holds at most one child, that level was entered
     * only to play it, so the selection climbs out of it as the back key would and one more name
     * is popped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1005)
        {
            if (seasonChainList != null && !seasonChainList.isEmpty())
            {
                seasonChainList.remove(seasonChainList.size()-1);

                if (selectedVodFile.parent != null)
                {
                    Log.d(TAG, "onActivityResult: "+selectedVodFile.parent.vodFileList.size());
                    // E.g. the only file of season S under show T played: the selection moves from
                    // the file to S, then to T, and T's children are listed.
                    if (selectedVodFile.parent.vodFileList.size() <= 1)
                    {
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }
                        int position = 0;
                        if (selectedVodFile.parent != null)
                            position = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        for (VodFile f2 : selectedVodFile.vodFileList) {
                            seriesListIs.add(f2.name);
                        }
                        vivaDramaEpisodesAdapter.notifyDataSetChanged();

                        try
                        {
                            if (seasonChainList != null && !seasonChainList.isEmpty())
                                seasonChainList.remove(seasonChainList.size()-1);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "onActivityResult: "+seasonChainList.size());
            }

        }
    }
}
