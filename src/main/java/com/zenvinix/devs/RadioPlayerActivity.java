/*
 * Plays internet radio channels listed page by page from a portal, shown as a full-screen list
 * over a background image. onCreate clears the shared channel and category stores and queues a
 * first download with a null category. DownloadMovieList then authenticates through StalkerThread
 * and StalkerProtocol when no token is held, builds an "All" category and fetches its channels;
 * onMovieListDownloaded attaches a MovieAdapter and starts the next queued page. The adapter
 * queues further pages as unloaded rows are drawn, and dequeueDownload runs one queued request at
 * a time. A tapped row goes to playRadio, which plays the stream with IjkMediaPlayer, or first
 * resolves a temporary link on a worker thread and passes it to asyncTune on the UI thread.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@SuppressWarnings("ALL")
public class RadioPlayerActivity extends Activity {
    final String TAG = "RadioPlayerActivity";
    /**
     * Static, so every instance of this activity shares these. onCreate sets them from the default
     * display after snapping them to standard sizes; this class only logs them.
     */
    static int displayWidth;
    static int displayHeight;
    boolean tabletSize;

    /**
     * Written together by setConnecting; each call stores the new connecting state and clears
     * isConnectRead.
     */
    static boolean isConnecting = false;
    static boolean isConnectRead = false;
    /**
     * Pages of channels are appended here by the background download task, and Vector synchronizes
     * those appends. The click listener looks up rows by position in this list, so row i plays the
     * i-th channel appended.
     */
    Vector<Channel> currentChannels = new Vector<Channel>();

    /**
     * Holds at most one player at a time. Every play path stops and releases the previous player
     * before it creates a new one, and the lifecycle callbacks set this back to null.
     */
    IjkMediaPlayer ijkMediaPlayer;

    int clickedChannelIndex = 0;
    MovieAdapter adapter;
    TextView currentRadioChannelTv;
    RelativeLayout mainBackLayout;
    TextView durationTv;
    /**
     * Created with no looper argument while the activity is constructed, so its posted runnables
     * run on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Updates the elapsed-time label once per second. It keeps rescheduling itself until the
     * destroying flag is set in onDestroy.
     */
    Runnable RadioDurationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Playback is released on pause and stop, which leaves this null; the label then
                // keeps its last value until a new player exists.
                if (ijkMediaPlayer != null) {
                    long currentPosition = ijkMediaPlayer.getCurrentPosition();
                    //Displaying time completed playing
                    durationTv.setText(utils.milliSecondsToTimer(currentPosition));
                }
                if (!destroying)
                    mHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Utilities utils;

    Category currentCategory;

    /**
     * A queued request for a page range of one category. A null category stands for the first
     * bootstrapping download. Two items are equal when their category ids match ignoring case and
     * their start and end match; two items with null categories count as equal whatever their
     * ranges.
     */
    class DownloadItem {
        public DownloadItem(Category c, int st, int ed) {
            cat = c;
            start = st;
            end = ed;
        }

        @Override
        public boolean equals(Object o) {
            DownloadItem opd;
            if (o instanceof DownloadItem) {
                opd = (DownloadItem) o;
            } else
                return false;
            // Both null falls through to true with no range check; only one side null is unequal.
            if (opd.cat == null && cat == null) {

            } else if (opd.cat != null && cat != null) {

                if (opd.cat.getId().equalsIgnoreCase(cat.getId())
                        && opd.start == start
                        && opd.end == end) {

                } else
                    return false;
            } else {
                return false;
            }
            return true;
        }

        public Category cat;
        public int start;
        public int end;
    }

    /**
     * FIFO queue of page requests. The head stays in the list while its task runs and is removed
     * only in onMovieListDownloaded, so a repeat request for the page in flight is dropped as a
     * duplicate.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    Category lastCat;
    int lastIdx;

    /**
     * Sets up the background, window flags and list listeners, clears the shared stores, then
     * starts the duration ticker and the first download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_radio_player);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            String backUrl;

            // Mode 0 is Context.MODE_PRIVATE. An empty stored background URL selects the bundled
            // drawable; otherwise Glide loads the URL.
            SharedPreferences sprefs = getSharedPreferences("apppreffile", 0);

            backUrl = sprefs.getString("apppreftvback", "");
            if (backUrl.isEmpty()) {
                Glide.with(this)
                        .load(R.drawable.test1)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                // A solid colour fills the layout while the image loads and again
                                // if it fails, so the background is never left blank.
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

            } else {
                Glide.with(this)
                        .load(backUrl)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } catch (Exception ex) {
            // Any exception while setting up Glide falls back to the same solid colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();

        }

        // A resource boolean picks the tablet path, which also hides the action bar; only the
        // phone path keeps the screen on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();

            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        clickedChannelIndex = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Snap near-standard heights to 1080 / 720
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Width snapping works the same way: 1900 becomes 1920, 1336 becomes 1280, and 1400 stays
        // 1400 because it is in neither range.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        chanList = (ListView) findViewById(R.id.chan_list);
        durationTv = (TextView) findViewById(R.id.duration);
        currentRadioChannelTv = (TextView) findViewById(R.id.current_radio_channel);
        utils = new Utilities();
        // The stores are static and shared. Clearing them before the first download stops channels
        // from an earlier screen mixing with the new pages, because the download task adds to
        // these same stores.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();

        // Starts the elapsed-time ticker half a second after creation; it then reschedules itself
        // every second.
        mHandler.postDelayed(RadioDurationRunnable, 500);

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The position indexes currentChannels, not the adapter, so it relies on the
                    // two holding channels in the same order. The catch swallows an out-of-range
                    // position for a row that is still loading.
                    Channel ch = currentChannels.get(i);

                    playRadio(ch);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

        });
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A null category with range 0 to 1 takes the bootstrapping path in DownloadMovieList,
        // which creates the "All" category and its first page.
        downloadMovieList(null, 0, 1);
        destroying = false;
        // When the system bars come back, the action bar is hidden again two seconds later; on
        // phones hideActionBar does nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // When the navigation or status bar shows up again, hide the action bar after a delay.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    (new Handler()).postDelayed(new Runnable() {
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
     * Only tablets hide the action bar, through HomeActivity's static helper.
     */
    private void hideActionBar() {

        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }

    /**
     * Plays one channel. A null channel is ignored. Channels marked as using a temporary link are
     * resolved on a worker thread; all others are played straight from their stream URL.
     */
    private void playRadio(Channel ch) {

        Map<String, String> headers;
        if (ch == null)

            return;
        try {
            // Concatenating with an empty string turns a null name into the text "null" rather
            // than passing null to the toast.
            Toast.makeText(RadioPlayerActivity.this, ""+ch.channelName(), Toast.LENGTH_SHORT).show();
            String cmd = ch.streamUrl();
            String tmpCmd;
            int end;
            // Drop everything up to the first space
            end = cmd.indexOf(" ");
            if (end > 0) {
                tmpCmd = cmd.substring(end + 1);
            } else
                tmpCmd = cmd;
            final String cmd1 = tmpCmd;
            // The temporary link needs network calls, which Android does not allow on the main
            // thread, so AsyncTuneRunnable does them and posts the result back through
            // runOnUiThread.
            if (ch.useTmpLink()) {
                Log.d("Arlo", "Use temp link ");
                (new Thread(new AsyncTuneRunnable(RadioPlayerActivity.this, cmd1, ch))).start();
            } else {
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.stop();
                    ijkMediaPlayer.release();
                    ijkMediaPlayer = null;
                }
                headers = new HashMap<String, String>();
                String useragent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) " +
                         "MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
                headers.put("User-Agent", useragent);
                headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
                ijkMediaPlayer = new IjkMediaPlayer();

                ijkMediaPlayer.setDataSource(RadioPlayerActivity.this, Uri.parse(tmpCmd));
                ijkMediaPlayer.prepareAsync();
                ijkMediaPlayer.start();
                currentRadioChannelTv.setText(ch.channelName());

                // Once the stream is prepared, an info listener is installed that logs when audio
                // rendering starts. Returning true reports each info event as handled.
                ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mediaPlayer) {
                        Log.d(TAG, "onPrepared: called");
                        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                                if (what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START) {
                                    Log.d(TAG, "onInfo: called  ");
                                }
                                return true;
                            }
                        });
                    }
                });
                ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mediaPlayer) {
                    }
                });

                // Playback errors show a short toast. Returning false reports the error as not
                // handled by this listener.
                ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                        final Toast toast = Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Playback is torn down whenever the activity leaves the foreground. onStop repeats this, and
     * the null check makes the second call a no-op. A temporary link resolved after this plays
     * nothing (see asyncTune).
     */
    @Override
    protected void onPause() {
        super.onPause();
        // asyncTune reads this flag, so a link that resolves after the screen leaves the
        // foreground is dropped.
        isInFront = false;
        try {

            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Marks the screen as in front again, so temporary links resolved from now on are played.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {

            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }
        } catch (Exception ex) {

        }
    }



    /**
     * Runs on the UI thread, posted by AsyncTuneRunnable. It plays the resolved temporary URL. If
     * the protocol reports any error, it shows a dialog and plays nothing; once the screen has
     * left the foreground it does nothing.
     */
    public void asyncTune(Channel channel, String cmd) {
        if (!isInFront)
            return;

        // The error code is static and shared, and here it holds the result of the last protocol
        // call the worker thread made. Any non-zero value shows a dialog and plays nothing.
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog errorDialog;
            errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setTitle("Error");
            errorDialog.setMessage("Please try later");
            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Dismissing the dialog re-hides the action bar on API 21 and above.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        hideActionBar();
                }
            });
            try {
                errorDialog.show();
            } catch (Exception ex) {

            }
            return;

        }
        Map<String, String> headers;
        // Releases any player still running, so a new temporary link never plays over an old
        // stream.
        if (ijkMediaPlayer !=null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }

        try {
            headers = new HashMap<String, String>();
            String useragent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) " +
                    "MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            headers.put("User-Agent", useragent);
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
            ijkMediaPlayer = new IjkMediaPlayer();

            ijkMediaPlayer.setDataSource(this, Uri.parse(cmd));

            ijkMediaPlayer.prepareAsync();
            ijkMediaPlayer.start();
            Log.d(TAG, "asyncTune: " + cmd);
            currentRadioChannelTv.setText(channel.channelName());

            ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                            return true;
                        }
                    });
                }
            });
            ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                }
            });

            ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    final Toast toast = Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        return super.onKeyDown(keyCode, e);
    }

    /**
     * Each change of the connecting state also clears isConnectRead.
     */
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    ListView chanList;

    /**
     * Resolves a channel's temporary stream URL off the main thread, then hands the channel and
     * URL to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        RadioPlayerActivity context;
        String cmd, streamUrl = "";
        Channel ch;

        public AsyncTuneRunnable(RadioPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            // Trace: on the first pass retry is 0, so authentication runs only when no token is
            // held. If createTmpUrl then reports 403, retry goes from 0 to 1 and the loop repeats
            // with a forced re-authentication; a second 403 makes retry 2, which resets it to 0
            // and ends the loop. So there are at most two link requests.
            int err = 0, retry = 0;
            streamUrl = "";
            String auth;
            do {

                if (retry != 0 || StalkerThread.getAuth() == null) {

                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    // A profile result of 2 is retried after doAuth, but only when the active
                    // server has credentials. Any other failure breaks out of the loop.
                    if ((err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context)) == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                    auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                                break;
                            }
                            err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                            if (err != 0) {

                                break;
                            }
                        } else
                            break;

                    } else if (err != 0) {

                        break;
                    }
                }
                String toplay = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                streamUrl = toplay;
                // On 403 re-authenticate and try once more
                if (StalkerProtocol.getLastError() == 403) {
                    if (++retry >= 2)
                        retry = 0;
                    else {
                        retry = 1;
                    }
                } else {
                    retry = 0;

                }
            } while (retry != 0);
            // asyncTune is posted even after a break. streamUrl then keeps "" or the URL from the
            // previous pass, and asyncTune decides from the last error whether to play.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }

    }

    /**
     * Set in onDestroy; it stops the duration ticker from rescheduling and makes
     * onMovieListDownloaded return at once.
     */
    boolean destroying = false;
    boolean isInFront;
    /**
     * onMoviesListUpdate ignores its first call and only clears this flag.
     */
    boolean catsListEmpty = true;

    /**
     * List adapter over one category. The row count is the category's total item count, which can
     * exceed the channels loaded so far. Rows not yet loaded show "Loading..." and queue the page
     * that holds them.
     */
    class MovieAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        Category cat;
        private Context context1;
        /**
         * The last position passed to getItemId; below API 19 it is used to restore the selection
         * after the adapter is reset.
         */
        int ids = -1;

        public MovieAdapter(Context context) {
            context1 = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also updates the activity's currentCategory, so the two always refer to the same
         * category.
         */
        public void setCategory(Category c) {
            cat = c;
            currentCategory = c;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return ids;
        }

        @Override
        public int getCount() {
            // Assumes cat is set; the activity creates adapters only with a non-null category.
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0)
                return null;
            // The "*" category reads from ChannelManager's global list; any other category reads
            // from its own channel list.
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    // Not loaded yet: request the page holding this position
                    int pageidx = (position) / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: if " + pageidx);
                    downloadMovieList(cat, pageidx, pageidx + 1);
                } else
                    return ChannelManager.getChannelList().get(position);
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageidx = (position) / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: another if " + pageidx);
                    downloadMovieList(cat, pageidx, pageidx + 1);
                } else
                    return cat.getChannels().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            ids = position;

            // Below API 19 getItem is called only so that it queues the page for an unloaded row.
            if (Build.VERSION.SDK_INT < 19) {
                Channel ch = (Channel) getItem(ids);

            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = null;
            TextView chname;
            // Reuses the recycled row view when there is one and inflates a new row otherwise.
            if (convertView == null)
                vi = inflater.inflate(R.layout.text_item3, parent, false);
            else
                vi = convertView;

            chname = (TextView) vi.findViewById(R.id.chan_name);

            if (cat.getId().equalsIgnoreCase("*")) {

                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    int pageidx = (position) / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    // getView runs again for the same unloaded row while it waits, but each repeat
                    // builds an equal DownloadItem, which the queue drops.
                    downloadMovieList(cat, pageidx, pageidx + 1);
                    chname.setText("Loading...");
                } else
                    chname.setText(ChannelManager.getChannelList().get(position).channelName());
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageidx = (position) / cat.getMaxPageItems();
                    Log.d(TAG, "getView: else " + pageidx);
                    downloadMovieList(cat, pageidx, pageidx + 1);
                    chname.setText("Loading...");
                } else
                    chname.setText(cat.getChannels().get(position).channelName());
            }

            return vi;
        }
    }


    boolean gettingMovieList = false;

    /**
     * Adds a page request to the queue unless an equal one is already there (found by a linear
     * scan), then tries to start the head request.
     */
    public void downloadMovieList(final Category cat, int start, int end) {

        DownloadItem opd = new DownloadItem(cat, start, end);
        boolean found = false;
        Iterator it = downloads.iterator();
        while (it.hasNext()) {
            DownloadItem pd = (DownloadItem) it.next();
            if (opd.equals(pd)) {
                Log.d("downloads", "found same download item " + start + " " + end);
                found = true;
                break;
            }
        }
        if (!found)
            downloads.add(opd);
        Log.d(TAG, "downloadMovieList: called");
        dequeueDownload();
    }

    /**
     * Starts the head of the queue only when no download is running; gettingMovieList is cleared
     * again in onMovieListDownloaded. Cancel on the previous task only sets a flag that stops its
     * retry loop.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && gettingMovieList == false) {
            DownloadItem pd = downloads.get(0);
            gettingMovieList = true;
            if (currentDownloadTask != null)
                currentDownloadTask.Cancel();
            Log.d(TAG, "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(RadioPlayerActivity.this, pd.cat, pd.start, pd.end);
            currentDownloadTask.execute();
        }
    }


    /**
     * Fetches one page range of radio channels in the background and reports back through
     * onMovieListDownloaded.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        RadioPlayerActivity context;
        int start, end;
        Category cat;

        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(RadioPlayerActivity context, final Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                int err = 0, retry = 0;
                // Marks a download as running from the worker thread too; dequeueDownload has
                // already set this flag.
                context.gettingMovieList = true;
                String auth;
                Log.d(TAG, "doInBackground: called");
                int retrialcnt = 0;
                do {

                    // Same authentication sequence as AsyncTuneRunnable. Each failure returns
                    // null, and onPostExecute still runs, so the queue keeps moving.
                    if (retry != 0 || StalkerThread.getAuth() == null) {
                        Log.d(TAG, "doInBackground: inside ");
                        auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                        StalkerThread.setAuth(auth);
                        if ((err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context)) == 2) {
                            if (StalkerThread.getActiveServer().isCredetialUsed()) {
                                if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(),
                                        auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                                    return null;
                                }
                                err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                                if (err != 0) {
                                    return null;
                                }
                            } else
                                return null;

                        } else if (err != 0) {
                            return null;
                        }

                    }
                    // The bootstrapping request: builds the "All" category with id "*", registers
                    // it in Category's title and id maps, and publishes it through ChannelManager
                    // before fetching its first channels.
                    if (cat == null) {


                        // Build the "All" category used for the first page
                        Vector<Category> vec = new Vector<Category>();
                        Category cat1 = new Category();
                        cat1.id = "*";
                        cat1.alias = "All";
                        cat1.title = "All";
                        Category.categoryMap.put(cat1.title, cat1);
                        Category.numberMap.put(cat1.id, cat1);
                        vec.add(cat1);
                        if (StalkerProtocol.getLastError() == 403) {
                            retrialcnt++;
                            if (retrialcnt >= 3) {
                                retry = 0;
                            } else {
                                retry = 1;
                            }
                        } else {

                            retry = 0;
                        }

                        if (!vec.isEmpty()) {

                            ChannelManager.updateCategories(vec, RadioPlayerActivity.this);
                            publishProgress(params);
                            Vector<Channel> vecc = StalkerProtocol.getRadioOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vec.get(0), start, end);
                            // currentChannels is what item clicks read. ChannelManager's list is
                            // what the adapter shows for the "*" category.
                            currentChannels.addAll(vecc);
                            Log.d(TAG, "doInBackground: if " + currentChannels.size());
                            ChannelManager.updateChannelList(vecc);
                            return null;
                        }

                    } else {
                        Vector<Channel> vecc = StalkerProtocol.getRadioOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        currentChannels.addAll(vecc);
                        Log.d(TAG, "doInBackground: else " + currentChannels.size() + " " + cat.getTitle());
                        // Matching the title ignoring case means later pages of the built "All"
                        // category also go to ChannelManager's global list, which the adapter
                        // reads for id "*".
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateChannelList(vecc);
                        }
                    }
                } while (retry != 0 && !canceled);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after every completed doInBackground, including early null
         * returns. It does not run for a task cancelled with cancel(true).
         */
        @Override
        protected final void onPostExecute(final String result) {

            context.onMovieListDownloaded(cat);

        }

        @Override
        protected final void onProgressUpdate(String... values) {
        }
    }

    /**
     * destroying must be set before anything else, because the ticker and onMovieListDownloaded
     * check it. Cancelling the task means its onPostExecute will not run.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive())
            currentDownloadThread.stop();
        currentDownloadThread = null;
        super.onDestroy();

    }

    AlertDialog errorDialog = null;

    /**
     * UI-thread handler for each finished page. The first call creates the adapter, using the
     * first stored category when none is given; later calls refresh the list. It then removes the
     * finished head request, clears the running flag and starts the next request, and finally
     * reports any protocol error.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying)
            return;
        try {
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if");
                if (cat == null && !ChannelManager.getCategories().isEmpty())
                    cat = ChannelManager.getCategories().get(0);
                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else " + cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else");
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is set again and the last position from getItemId is
                // re-selected; newer levels only invalidate the list.
                if (Build.VERSION.SDK_INT < 19) {

                    int lastPosition = adapter.getLastPosition();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPosition);
                } else {
                    chanList.invalidate();
                }
            }

            // The queue advances before any error dialog is shown, so a failed page does not stop
            // the requests behind it.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();

            if (StalkerProtocol.getLastError() == 0)
                return;
            // Only one error dialog is shown at a time; later errors are ignored while it is
            // visible.
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            {
                // A protocol status of 1 shows the account message; any other value shows the
                // connectivity message. Dismissing either dialog finishes the activity.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(this).create();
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
                            finish();
                        }
                    });
                } else {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Error ");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Ignores its first call. After that it creates the adapter if there is none, falling back to
     * the first stored category, or refreshes the list, but only while a download is running.
     */
    public void onMoviesListUpdate(Category cat) {

        if (catsListEmpty)
            catsListEmpty = false;
        else {

            if (cat == null) {
                Log.d(TAG, ": cat is null");
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else {
                if (adapter != null && gettingMovieList) {
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < 19) {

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
