package com.zenvinix.devs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Adapters.CustomeFavoriteAdapter;
import com.zenvinix.devs.Adapters.MobileChannelCustomArrayAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.FavouriteDB;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.OkHttpClient;

public class ExoMobilePlayerActivity extends Activity {

    static ExoMobilePlayerActivity currentInstance;
    final String TAG = "MobileChannelListAct";
    /**
     * Filled in onCreate from the first MAC address the device reports; macId is also appended to
     * the HTTP user agent in playStream. Both stay empty if reading the addresses throws.
     */
    String macId = "", serialNumber = "";
    /**
     * Channel id as text, set when the options dialog adds or removes a favourite; the stored key
     * is Constants.connectedServerName followed by this value.
     */
    String selectedChannelNumber;
    /**
     * Created lazily by whichever path first needs it; its setCategory also sets currentCategory,
     * which decides where background downloads append channels.
     */
    MovieAdapter adapter;
    /**
     * Backing list for chanList positions: the click, long-click and selection handlers read the
     * row at the given position from here. A category tap clears and refills it, DownloadMovieList
     * appends pages to it from a worker thread, and getAllFavChannelsTask replaces it with a new
     * Vector. Vector's synchronized methods cover the cross-thread appends.
     */
    Vector<Channel> currentChannels = new Vector<Channel>();
    ListView catsList;
    ListView chanList;
    ListView shortEPG;
    TextClock textClock;
    TextView currentChannelText;
    ImageView next, prev;
    LinearLayout backArrowLayout;
    ImageView backArrowIV;
    LinearLayout channelInfo;
    TextView channelFullText;
    TextView channelFullProgram;
    ImageView channelFullLogo;
    TextView channelFullNumber;
    boolean sizeKnown;
    ArrayAdapter<String> epgAdapter;
    /**
     * Stays -1 until the first channel tap; playNextChannel and playPrevChannel step from it, and
     * exitFullscreen selects it in chanList.
     */
    int playingChannelIndex = -1; // index of current playing channel in the
    // channels list
    int clickedChannelIndex = 0;
    /**
     * Set only once a stream has been handed to playStream, directly in playChannel or later in
     * asyncTune; during a temporary-link lookup it still holds the previous channel. Error
     * retries, activity results and the next/prev fallbacks all replay it.
     */
    Channel playingChannel;
    /**
     * playChannel removes any pending replayRunnable from this handler before tuning, so a queued
     * replay cannot override a newer choice.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {

        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * ExoPlayer draws onto this view; enterFullscreen and exitFullscreen switch its layout params
     * between the full window and a small preview box.
     */
    SurfaceView surfaceView;
    int videoWidth;
    int videoHeight;
    /**
     * Set by enterFullscreen and cleared by exitFullscreen. While true, channel taps leave
     * fullscreen instead of playing, category taps are ignored, D-pad up/down change channel and
     * hideButtons may hide the overlays.
     */
    protected boolean isFullscreen;
    /**
     * While false, exitFullscreen moves the channel list selection back to the playing row;
     * exitFullscreen resets it to false each time.
     */
    private boolean goTofullScreenByKeyPad = false;
    /**
     * destroying is set in onDestroy and ends the timer, counter and download callbacks; isInFront
     * follows onResume and onPause, and asyncTune starts the stream only while it is true.
     */
    boolean destroying, isInFront;
    /**
     * Row last highlighted in chanList; a fetched short EPG updates the screen only if its channel
     * is this one or playingChannel.
     */
    Channel selectedChannel;
    /**
     * Static, so it is created by the first onCreate and reused by later instances of the
     * activity.
     */
    static FavouriteDB fav;
    /**
     * Set by a long press so the tap that may follow on release does not play the channel; each
     * button of the options dialog resets it when it finishes.
     */
    boolean onLongClick = false;
    /**
     * True while the favourites row is the one shown. It changes the options dialog label, makes
     * next/prev step plainly without downloads or lock skipping, and keeps DownloadMovieList from
     * appending category pages to currentChannels.
     */
    boolean favoriteClicked = false;
    /**
     * Counts temporary-link retries inside AsyncTuneRunnable; reset to 1 before each lookup.
     */
    int urlRetry = 1;
    /**
     * Bumped by every playChannel call; AsyncTuneRunnable copies it at construction and asyncTune
     * runs only if no later tune has bumped it since.
     */
    int tuneSeq = 0;
    /**
     * Retry counters for the empty-page loops in DownloadMovieList: channelsRetry for the initial
     * category-list load, channelsRetry1 for a given category.
     */
    int channelsRetry = 1;
    int channelsRetry1 = 1;
    Animation animationFadeOut = null;
    Animation animationFadeIn = null;
    /**
     * Main-thread handler created in onCreate; it carries hideButtons and the one-second
     * timerNumber loop, which onDestroy removes.
     */
    Handler handler = null;

    /**
     * Fades out and hides the next, previous and back overlays, but only while fullscreen, so a
     * run that fires after exitFullscreen does nothing. Next and previous clicks and a touch on
     * already-visible overlays remove the pending copy and post it again, restarting the
     * five-second countdown.
     */
    private Runnable hideButtons = new Runnable() {
        public void run() {
            Log.d("Morgan", "here");

            if(isFullscreen){
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);
                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Adapter shown for the favourites list, rebuilt over currentChannels each time
     * getAllFavChannelsTask finishes.
     */
    CustomeFavoriteAdapter customeFavoriteAdapter;
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";

    Thread currentDownloadThread;
    /**
     * Posted two hours after start, and again after each Yes, to ask whether the viewer is still
     * watching. It builds the prompt, starts a one-second countdown from 30 on the No button and
     * finishes the activity on No or when the countdown reaches zero; Yes arms the next two-hour
     * check. The whole body is guarded, so a failure to show the dialog is only logged.
     */
    Runnable checkUserActivity = new Runnable() {
        @Override
        public void run() {
            try {
                infoDialog = new Dialog(ExoMobilePlayerActivity.this,
                        android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.user_activity_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                try
                {
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception e) {e.printStackTrace();}

                Button yesButton = (Button) infoDialog.findViewById(R.id.yes_button);
                // Kept in a field so userActivityCounter can rewrite its label every second.
                noButton = (Button) infoDialog.findViewById(R.id.no_button);
                // The counter starts at 30 and doNoExitTv is cleared so the first tick, one second
                // from now, keeps the chain going.
                noCounter = 30;
                doNoExitTv = false;
                new Handler().postDelayed(userActivityCounter, 1000);
                // Not cancelable: only the two buttons or the countdown close it, so Back does not
                // dismiss it.
                infoDialog.setCancelable(false);
                infoDialog.show();
                // After dismissal the action bar is hidden again on API 21 and above through
                // HomeActivity.hideActionBar.
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            HomeActivity.hideActionBar(ExoMobilePlayerActivity.this);

                        }
                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting doNoExitTv stops the countdown at its next tick; the next
                        // two-hour check is then armed.
                        doNoExitTv = true;
                        startUserActivityHandler();
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops the countdown and ends the activity right away.
                        doNoExitTv = true;
                        finish();
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Dialog infoDialog;
    Button noButton;
    int noCounter = 0;
    boolean doNoExitTv;
    /**
     * One tick of the inactivity countdown: shows the remaining seconds on the No button and, when
     * the count is 0, dismisses the prompt and finishes. Trace: the first tick shows 30 and leaves
     * 29; the tick showing 0 finishes, drops the count to -1 and stops reposting, so the prompt
     * closes itself about 31 seconds after it appeared.
     */
    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: userActivity Counter " + noCounter);
                if (noButton != null)
                    noButton.setText("No (" + noCounter + ")");
                if(noCounter ==0){
                    if(infoDialog!=null){
                        if(infoDialog.isShowing()){
                            infoDialog.dismiss();
                        }
                    }

                    // Marks the prompt as answered so no further tick is posted.
                    doNoExitTv =true;
                    finish();

                }
                noCounter--;
                // Reposts only while the count has not passed zero, no button was pressed and the
                // activity is not being destroyed.
                if (noCounter != -1 && !doNoExitTv && !destroying)
                    new Handler().postDelayed(userActivityCounter, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posts checkUserActivity after 1000 * 60 * 120 ms, that is 7,200,000 ms or two hours, on a
     * new main-thread Handler; called from onCreate and again from the Yes button.
     */
    private void startUserActivityHandler() {
        new Handler().postDelayed(checkUserActivity, 1000 * 60 * 120);
    }

    /**
     * Long-press menu for one channel. The movies_button slot acts as the favourites toggle,
     * labelled Remove while the favourites list is showing and Add otherwise; series_button opens
     * the guide and cancel closes. Failures while building the dialog are only logged.
     */
    private void showTVOptionDialog(Channel curCh) {
        try {
            final Channel curCh1 = curCh;
            final Dialog seriesEpDialog = new Dialog(this);

            View vi = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);

            Button movieButton = (Button) vi.findViewById(R.id.movies_button);
            Button seriesButton = (Button) vi.findViewById(R.id.series_button);
            Button cancelButton = (Button) vi.findViewById(R.id.cancel_button);
            if (favoriteClicked) {
                movieButton.setText("Remove From Favourites");
            } else {
                movieButton.setText("Add To Favourites");
            }

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(vi);
            seriesEpDialog.setCancelable(false);
            try
            {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {e.printStackTrace();}

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag lets the next tap on a row play again.
                    onLongClick = false;
                    if (seriesEpDialog.isShowing()) {
                        if (seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });
            movieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Censored channels cannot become favourites; the dialog closes with a message
                    // and nothing is stored.
                    if(curCh1.isCensored()){
                        onLongClick =false;
                        Toast.makeText(ExoMobilePlayerActivity.this,"Cannot add lock channel to favorites.",Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    }else {
                        // Favourite keys are the connected server name with the channel id
                        // appended, e.g. server name srvA and id 42 give srvA42, so one database
                        // can hold favourites for several servers.
                        selectedChannelNumber = String.valueOf(curCh1.channelId());
                        String info = "";
                        // Removing: drop the key, rebuild this server's id list from the remaining
                        // keys, send it to the server, then reload the favourites list from the
                        // server.
                        if (favoriteClicked) {
                            fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                            String abc = "";
                            for (String item : fav.allChannels()) {
                                // The length check keeps substring from throwing on keys shorter
                                // than the prefix. Keys srvA42, srvB7 and srvA9 with prefix srvA
                                // give abc = 42,9, with a trailing comma.
                                if (item.length() >= Constants.connectedServerName.length()) {
                                    if (Constants.connectedServerName.equals(
                                            item.substring(0, Constants.connectedServerName.length()))) {
                                        Log.d(TAG, "onClick: " + item.substring(0, Constants.connectedServerName.length()));
                                        abc = abc + item.substring(Constants.connectedServerName.length()) + ",";
                                    }
                                }
                            }
                            // If no favourite of this server is left, an empty string is sent
                            // instead of a trimmed list; the list is reloaded either way.
                            if (abc.isEmpty()) {
                                new sendFavChannelsInfoTask().execute("");
                                new getAllFavChannelsTask().execute();
                            } else {
                                Log.d(TAG, "onClick: " + abc.substring(0, abc.length() - 1));
                                // substring drops the trailing comma before the list is sent.
                                new sendFavChannelsInfoTask().execute(abc.substring(0, abc.length() - 1));
                                new getAllFavChannelsTask().execute();
                            }
                            onLongClick = false;
                        } else {

                            // A key already present is reported and not added again.
                            if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                                Toast.makeText(ExoMobilePlayerActivity.this.getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                            } else {
                                // Adding: store the key, then send the whole id list for this
                                // server, built the same way as on removal. Unlike removal, the
                                // favourites list on screen is not reloaded.
                                fav.addChannel(Constants.connectedServerName + selectedChannelNumber);
                                for (String item : fav.allChannels()) {
                                    if (item.length() >= Constants.connectedServerName.length()) {
                                        if (Constants.connectedServerName.equals(
                                                item.substring(0, Constants.connectedServerName.length()))) {
                                            Log.d(TAG, "onClick: " + item.substring(0, Constants.connectedServerName.length()));
                                            info = info + item.substring(Constants.connectedServerName.length()) + ",";
                                        }
                                    }
                                }
                                Log.d(TAG, "onClick: " + info.substring(0, info.length() - 1));
                                new sendFavChannelsInfoTask().execute(info.substring(0, info.length() - 1));
                                Toast.makeText(ExoMobilePlayerActivity.this.getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();

                            }
                            onLongClick = false;
                        }

                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    }
                }
            });
            // Opens TvGuideActivity for the channel with request code 7; onActivityResult then
            // replays playingChannel two seconds after the guide returns.
            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onLongClick = false;
                        if (curCh1 != null) {
                            Toast.makeText(ExoMobilePlayerActivity.this, "" + curCh1.channelName(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ExoMobilePlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra("currentChannelObj", curCh1);
                            startActivityForResult(intent, 7);
                        }

                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the comma-separated favourite id list in params[0] to the server on a background
     * thread; a call without an argument fails inside the try and is only logged. The result is
     * unused.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.sendFavChannels(
                        StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth(),
                        params[0]
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Reloads favourites from the server: the worker thread clears
     * ChannelManager.favoriteChannels, replaces currentChannels with the server's list and pushes
     * it into ChannelManager, then onPostExecute shows it on the UI thread. Because
     * currentChannels is replaced rather than refilled, chanList positions line up with the new
     * Vector.
     */
    public class getAllFavChannelsTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                ChannelManager.favoriteChannels.clear();
                currentChannels = StalkerProtocol.getAllFavChannels(
                        StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth());
                ChannelManager.updateFavoriteChannels(currentChannels);
                Log.d(TAG, "doInBackground: " + currentChannels.size() + " " + ChannelManager.getfavoriteChannels().size());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // The adapter is built over whatever currentChannels holds now; if the fetch threw
            // before assigning it, the earlier contents are shown.
            customeFavoriteAdapter = new CustomeFavoriteAdapter(ExoMobilePlayerActivity.this, R.layout.text_item49,currentChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
        }
    }
    /**
     * Reports to the server that playback stopped; executed from onPause. Errors are only logged.
     */
    public class setLogStopTask extends
            AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(
                        StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Reports playback of a channel: params[0] is the channel id and params[1] the link id, as
     * passed by playChannel and asyncTune.
     */
    public class setLogPlayTask extends
            AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvPlayLog(
                        StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * PIN prompt for a censored category. On a matching PIN it does what an unlocked category tap
     * does: points the adapter at the category, copies the channels already loaded into
     * currentChannels, which the tap cleared, and asks for the first page when fewer than a page
     * are loaded. An empty field or a wrong PIN leaves the dialog open with a message.
     */
    public void showLockDialog(Category cat) {
        try {
            final EditText reqET;
            final Category cat1 = cat;
            final Dialog seriesEpDialog = new Dialog(this);

            View vi = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            reqET = (EditText) vi.findViewById(R.id.lock_et);
            Button playButton = (Button) vi.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) vi.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(vi);
            try
            {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {e.printStackTrace();}

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobilePlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // The entered text must equal StalkerProtocol.getParentPassword() exactly.
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoMobilePlayerActivity.this);
                            }
                            adapter.setCategory(cat1);

                            // The category with id * is the all-channels view, whose rows come
                            // from ChannelManager's global list rather than the category's own
                            // list.
                            if (cat1.getId().equalsIgnoreCase("*")) {
                                if (cat1 != null && ChannelManager.getChannelList().size() > 0) {
                                    currentChannels.addAll(ChannelManager.getChannelList());
                                }
                            } else {
                                if (cat1 != null && cat1.getChannels().size() > 0) {
                                    currentChannels.addAll(cat1.getChannels());
                                }
                            }
                            // Page 0 (start 0, end 1) is requested when the loaded count is below
                            // one page, and for ordinary categories also when the total is still
                            // 0. Repeated requests are dropped by downloadMovieList.
                            if (cat1.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat1.getMaxPageItems()) {
                                    downloadMovieList(cat1, 0, 1);
                                }
                            } else {
                                if (cat1.getTotalItems() == 0 || cat1.getChannels().size() < cat1.getMaxPageItems())
                                    downloadMovieList(cat1, 0, 1);
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ExoMobilePlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing()) {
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
     * PIN prompt for a censored channel. On a matching PIN it plays the row stored in
     * clickedChannelIndex; an empty field or a wrong PIN shows a message and keeps the dialog.
     */
    public void showChannelLockDialog() {


        try {
            final EditText reqET;
            final Dialog seriesEpDialog = new Dialog(this);

            View vi = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            reqET = (EditText) vi.findViewById(R.id.lock_et);
            Button playButton = (Button) vi.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) vi.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(vi);
            try
            {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {e.printStackTrace();}

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobilePlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {


                            Channel channel = currentChannels.get(clickedChannelIndex);
                            playChannel(channel);

                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ExoMobilePlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing()) {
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
     * displayWidth and displayHeight are static, filled in onCreate after snapping, and read
     * through getScreenWidth and getScreenHeight.
     */
    RelativeLayout mainBackLayout;
    static int displayWidth;
    static int displayHeight;
    /**
     * Setup order: background image, window flags, MAC and serial, view lookups and overlay
     * listeners, screen size, density-specific preview layout, clearing the shared channel state,
     * list listeners, then the first download and the two-hour inactivity check. The shared lists
     * are cleared before the first download is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_player);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.main_rel);
            // A non-empty string saved under apppreftvback replaces the bundled drawable. Both
            // branches use the settings colour while loading and when loading fails, and the catch
            // sets that colour if anything here throws.
            String mainImg = this.getSharedPreferences("apppreffile", Context.MODE_PRIVATE).getString("apppreftvback","");
            if(mainImg.isEmpty()) {
                Glide.with(ExoMobilePlayerActivity.this)
                        .load(R.drawable.test1)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoMobilePlayerActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoMobilePlayerActivity.this, R.color.colorSettingBackground));
                            }
                        });
            }else {


                Glide.with(ExoMobilePlayerActivity.this)
                        .load(mainImg)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoMobilePlayerActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoMobilePlayerActivity.this, R.color.colorSettingBackground));
                            }
                        });

            }
        }catch (Exception e){
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoMobilePlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Hides the status bar and keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // Either branch uses the first address. Colons are replaced with %3A, their URL
            // encoding, before the serial is generated; an empty array throws inside the try,
            // leaving macId and serialNumber empty.
            String macids[] = NetworkUtility.getMacAddresses(this);
            if(macids.length >1) {
                serialNumber = StalkerProtocol.generateSerial(macids[0].replace(":", "%3A"));
                macId = macids[0];
            }else {
                macId = macids[0];
                serialNumber = StalkerProtocol.generateSerial(macids[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        Log.d(TAG, "onCreate: " + ((displayWidth * 9) / 16));
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        // fav is static, so the database helper is created only on the first onCreate in the
        // process.
        if(fav == null){
            fav = new FavouriteDB(this);

        }
        favoriteClicked = false;

        next = (ImageView) findViewById(R.id.next);
        prev = (ImageView) findViewById(R.id.prev);

        backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
        backArrowIV = (ImageView) findViewById(R.id.back_arrow_iv);

        textClock = (TextClock) findViewById(R.id.text_clock);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        handler = new Handler();
        // The back arrow is shown only in fullscreen and acts only there.
        backArrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Next and previous restart the five-second hide countdown before switching, so the
        // overlays stay up while the viewer keeps pressing.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
                playNextChannel();

            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons,5000);
                playPrevChannel();

            }
        });

        System.currentTimeMillis();
        // Touching the video in preview enters fullscreen. In fullscreen, a touch while the
        // overlays are visible restarts their hide countdown; otherwise it fades them in and
        // schedules hiding in five seconds. Returning true consumes every touch event on the
        // surface.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    if ((next.isShown())) {
                        Log.d("Morgan", "it is visible");
                        handler.removeCallbacks(hideButtons);
                        handler.postDelayed(hideButtons, 5000);
                    } else {
                        next.startAnimation(animationFadeIn);
                        prev.startAnimation(animationFadeIn);
                        backArrowLayout.startAnimation(animationFadeIn);
                        next.setVisibility(View.VISIBLE);
                        prev.setVisibility(View.VISIBLE);
                        backArrowLayout.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideButtons, 5000);
                    }

                }
                return true;
            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpiDensity = metrics.density;
        Log.d(TAG, "metrics density: " + dpiDensity);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Heights and widths near common values are snapped: a reported height of 1200 becomes
        // 1080 and 700 becomes 720; a width of 1900 becomes 1920 and 1300 becomes 1280. Values
        // outside these bands are kept as reported.
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // snap near-standard heights and widths to 1080p / 720p values
        if ((displayHeight > 1000) && (displayHeight < 1400)) {
            displayHeight = 1080;
        } else if ((displayHeight > 650) && (displayHeight < 800)) {
            displayHeight = 720;
        }
        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if ((displayWidth > 1850) && (displayWidth < 2000)) {
            displayWidth = 1920;
        } else if ((displayWidth > 1200) && (displayWidth < 1350)) {
            displayWidth = 1280;
        }
        // Starts the one-second loop that refreshes the playing channel's short EPG.
        handler.postDelayed(timerNumber, 1000);

        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        // Rows are written by updateShortEPG and updateShortEPG2 as the second space-separated
        // part of each program time, a dash and the program name.
        epgAdapter = new ArrayAdapter<String>(ExoMobilePlayerActivity.this,
                R.layout.text_item1);

        shortEPG.setAdapter(epgAdapter);
        // The EPG list cannot take focus, so D-pad navigation stays on the category and channel
        // lists.
        shortEPG.setFocusable(false);
        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Preview layout for 480 dpi screens. Sizes are in dp, converted to pixels by density: at
        // density 3.0 the 200 dp width becomes 600 px and the 395 dp margin 1185 px.
        // exitFullscreen applies the same values when leaving fullscreen.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams params = chanList.getLayoutParams();
            params.width = (int) (200 * metrics.density);
            chanList.setLayoutParams(params);

            RelativeLayout.LayoutParams lp = null;
            lp = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            textClock.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.height = (int) (106 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            surfaceView.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            currentChannelText.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            shortEPG.setLayoutParams(lp);
        }


        // Preview layout for 560 dpi screens; at density 3.5 the 270 dp width becomes 945 px and
        // the 500 dp left margin 1750 px. Other densities keep the XML layout until exitFullscreen
        // sets its default box.
        if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams cat_params = catsList.getLayoutParams();
            cat_params.width = (int) (190 * metrics.density);
            catsList.setLayoutParams(cat_params);
            RelativeLayout.LayoutParams lp = null;
            lp = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            textClock.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            lp.width = (int) (275 * metrics.density);
            lp.leftMargin = (int) (215 * metrics.density);
            chanList.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.height = (int) (136 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            surfaceView.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            lp.topMargin = (int) (190 * metrics.density);
            currentChannelText.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            lp.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(lp);
        }


        // Static lists in ChannelManager and static state in Category and Channel are cleared so
        // this instance starts from an empty channel set before its first download.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);

        // Category rows: row 0 is the first category, row 1 the favourites entry, and any later
        // row maps to category position - 1, so row 3 opens category 2. Taps are ignored until
        // categories have been published and while fullscreen.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (catsListEmpty) {
                    return;
                }
                if (isFullscreen) {
                    return;
                }

                try {
                    // Clearing first and copying only loaded channels keeps currentChannels
                    // aligned with the adapter rows; later pages are appended by DownloadMovieList
                    // as they arrive.
                    currentChannels.clear();
                    if (position == 0) {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(position);
                        if (adapter == null) {
                            adapter = new MovieAdapter(ExoMobilePlayerActivity.this);
                        }
                        adapter.setCategory(cat);

                        if (cat.getId().equalsIgnoreCase("*")) {
                            if (cat != null && ChannelManager.getChannelList().size() > 0) {
                                currentChannels.addAll(ChannelManager.getChannelList());
                            }
                        } else {
                            if (cat != null && cat.getChannels().size() > 0) {
                                currentChannels.addAll(cat.getChannels());
                            }
                        }
                        // Requests page 0 when fewer channels than a page are loaded; for an
                        // ordinary category also when its total is 0.
                        if (cat.getId().equalsIgnoreCase("*")) {
                            if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {

                                downloadMovieList(cat, 0, 1);
                            }
                        } else {
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        }

                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);
                        return;
                    } else if (position == 1) {
                        // second row is the favourites list
                        favoriteClicked = true;
                        // The list stays blank until getAllFavChannelsTask delivers the server's
                        // favourites.
                        chanList.setAdapter(null);
                        new getAllFavChannelsTask().execute();
                        return;
                    } else {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(position - 1);
                        // A censored value of 0 opens directly; any other value asks for the PIN
                        // first.
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ExoMobilePlayerActivity.this);
                            }
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null && ChannelManager.getChannelList().size() > 0) {
                                    currentChannels.addAll(ChannelManager.getChannelList());
                                }
                            } else {
                                if (cat != null && cat.getChannels().size() > 0) {
                                    currentChannels.addAll(cat.getChannels());
                                }

                            }

                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {

                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                        } else {
                            showLockDialog(cat);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Channel taps: in fullscreen a tap only leaves fullscreen, and a tap that follows a long
        // press is ignored. Otherwise the row is played, unless it is the channel already playing
        // or it is censored.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    }

                    if (onLongClick) {
                        return;
                    }
                    Channel channel = (currentChannels.get(position));
                    // The index moves to the tapped row before the same-channel test, so next/prev
                    // start from it either way. Two channels count as the same when their numbers
                    // match ignoring case and the playing name contains the tapped name, or when
                    // their names are equal ignoring case.
                    playingChannelIndex = position;

                    // A tap on the channel that is already playing does not restart the stream unless
                    // onPause released the player. It only goes fullscreen, once the player is ready.
                    if (channel != null && playingChannel != null && (playingChannel.channelNumber() != null && (playingChannel.channelNumber().equalsIgnoreCase(channel.channelNumber()) && playingChannel.channelName().toLowerCase().contains(channel.channelName().toLowerCase())) || playingChannel.channelName().equalsIgnoreCase(channel.channelName()))) {
                        // mExoPlayer is null here if the activity was paused, since onPause
                        // releases it; the stream then starts again in fullscreen.
                        if (mExoPlayer == null) {
                            playInFullscreen = true;
                            playChannel(channel);
                        } else if (mExoPlayer.getPlaybackState() ==  Player.STATE_READY) {
                            enterFullscreen();
                        }
                        return;
                    }

                    Log.d("Jordan", "ijkVideoView Starts ");
                    // A censored row keeps its position for the PIN dialog instead of playing.
                    Channel selcedChannel = currentChannels.get(position);
                    if(selcedChannel.isCensored()){
                        clickedChannelIndex = position;
                        showChannelLockDialog();
                    }else {
                        playChannel(selcedChannel);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        // Returning false leaves the long press unconsumed, so a click may follow on release;
        // onLongClick makes the click handler ignore it.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onLongClick = true;
                    Channel curCh = (currentChannels.get(position));
                    showTVOptionDialog(curCh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Highlighting a row shows its short EPG. A cached EPG is used if it was created at most
        // 300000 ms (five minutes) ago: one four minutes old (240000 ms) is shown as is, one six
        // minutes old is fetched again on a new thread.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    Channel channel = (currentChannels.get(position));
                    selectedChannel = channel;
                    if (channel.epg != null) {
                        if (System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000) {
                            // valid
                            updateShortEPG(channel.epg);
                        } else {
                            Thread thread = new Thread(new FetchShortEpgRunnable(ExoMobilePlayerActivity.this, "" + channel.channelId(), channel));
                            thread.start();
                        }
                    } else {
                        Thread thread = new Thread(new FetchShortEpgRunnable(ExoMobilePlayerActivity.this, "" + channel.channelId(), channel));
                        thread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A null category means: fetch the category list, then the first page of the first
        // category.
        downloadMovieList(null , 0,1);
        destroying = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Arms the two-hour inactivity prompt.
        startUserActivityHandler();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },2000);
                }

            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Expands the surface to fill its parent, gives it focus and shows the channel-info bar. If
     * the bar is already visible only lastShowing is refreshed, which extends the running timer;
     * otherwise a new channelInfoTimer chain starts and hides the bar about five seconds later.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = null;
        lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;

        surfaceView.setLayoutParams(lp);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        isFullscreen = true;
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the preview box: the 480 and 560 dpi cases repeat the onCreate sizes with a 50 dp
     * top margin, and any other density gets a 230 by 116 dp box 430 dp from the left and hides
     * the channel-info bar. Focus returns to the channel list and the overlays are hidden at once.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            chanList.setSelection(playingChannelIndex);
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams lp = null;
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams params = chanList.getLayoutParams();
            params.width = (int) (200 * metrics.density);
            chanList.setLayoutParams(params);

            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.height = (int) (106 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            lp.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            currentChannelText.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            lp.width = (int) (200 * metrics.density);
            lp.leftMargin = (int) (395 * metrics.density);
            shortEPG.setLayoutParams(lp);

        } else if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams cat_params = catsList.getLayoutParams();
            cat_params.width = (int) (190 * metrics.density);
            catsList.setLayoutParams(cat_params);
            lp = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            lp.width = (int) (275 * metrics.density);
            lp.leftMargin = (int) (215 * metrics.density);
            chanList.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.height = (int) (136 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            lp.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            lp.topMargin = (int) (190 * metrics.density);
            currentChannelText.setLayoutParams(lp);
            lp = null;
            lp = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            lp.width = (int) (270 * metrics.density);
            lp.leftMargin = (int) (500 * metrics.density);
            lp.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(lp);
        } else {
            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (230 * metrics.density);
            lp.height = (int) (116 * metrics.density);
            lp.leftMargin = (int) (430 * metrics.density);
            lp.topMargin = (int) (50 * metrics.density);
            channelInfo.setVisibility(View.GONE);

            surfaceView.setLayoutParams(lp);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;

        chanList.requestFocus();
        if(next !=null && prev !=null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
    }

    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs every second on handler. When the playing channel has an EPG older than
                // 300000 ms a background fetch is started; a channel with no EPG yet is left to
                // playChannel and asyncTune.
                if(playingChannel !=null) {
                    if (playingChannel.epg != null) {
                        // refresh the short EPG once it is older than five minutes
                        if ((System.currentTimeMillis() - playingChannel.epg.getCreated().getTime()) > 300000) {
                            new Thread(new FetchShortEpgRunnable(ExoMobilePlayerActivity.this, "" + playingChannel.channelId(), playingChannel)).start();

                        }
                    }
                }

                // The one-second loop ends through the destroying flag or when onDestroy
                // removes it from this instance's handler.
                if (destroying) {
                    return;
                }
                handler.postDelayed(timerNumber, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches the short EPG for one channel on a worker thread and stores it on the channel, then
     * updates the screen on the UI thread only if that channel is still the highlighted or the
     * playing one. A null result leaves the old EPG and the screen unchanged.
     */
    class FetchShortEpgRunnable implements Runnable {
        ExoMobilePlayerActivity context;
        Channel ch;
        String channelId;
        ChannelEPG epg;

        public FetchShortEpgRunnable(ExoMobilePlayerActivity context, String channelId,
                                     Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                    StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            // Written from the worker thread; UI code later reads this EPG's creation time to
            // decide whether to fetch again.
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ch != selectedChannel && ch != playingChannel)
                        return;
                    String playing = updateShortEPG(epg);
                    if (ch == playingChannel && playing != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                        channelFullProgram.setText(playing);
                    }
                }
            });
        }
    }

    /**
     * Variant used when a channel starts playing: the same fetch and store, but the UI update
     * through updateShortEPG2 runs without checking that the channel is still selected or playing.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        ExoMobilePlayerActivity context;
        Channel ch;
        String channelId;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(ExoMobilePlayerActivity context, String channelId,
                                      Channel ch) {
            this.context = context;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                    StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null) {
                return;
            }
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String playing = updateShortEPG2(epg);
                    if (ch == playingChannel && playing != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                        channelFullProgram.setText(playing);
                    }
                }
            });
        }
    }

    /**
     * Starts a channel. Every call cancels a pending replay and bumps tuneSeq so that any
     * temporary-link lookup still running is discarded. Channels with useTmpLink update the labels
     * and resolve the URL on a worker thread, finishing in asyncTune; others play the command
     * directly, then set playingChannel, the labels, fullscreen if requested, the EPG and the play
     * log. A null channel only clears the fullscreen request.
     */
    void playChannel(Channel channel) {
        if (channel == null) {
            playInFullscreen = false;
            return;
        }
        Log.d("Jordan", "inside play channel ");
        reconnectHandler.removeCallbacks(replayRunnable);
        tuneSeq++;

        isErrorOccured = false;


        String cmd = channel.streamUrl();
        // Drops any prefix up to the first space, so a command abc xyz becomes xyz. A string
        // without a space, or starting with one, is kept whole.
        int pos = cmd.indexOf(" ");
        if (pos > 0) {
            cmd = cmd.substring(pos + 1);
        }

        // Temporary-link channels show their name, logo and number now while the worker thread
        // asks the server for a playable URL; playingChannel changes only once that answer reaches
        // asyncTune.
        if (channel.useTmpLink()) {

            currentChannelText.setText(channel.channelName());
            channelFullText.setText(channel.channelName());

            try {

                if (channel.logoUrl().isEmpty()) {
                    Picasso.with(ExoMobilePlayerActivity.this)
                            .load(R.drawable.placefinal2).resize(60, 60).into(channelFullLogo);
                } else {
                    Picasso.with(ExoMobilePlayerActivity.this)
                            .load(channel.logoUrl())
                            .resize(60, 60)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullNumber.setText(channel.channelNumber());
            Log.d("Jordan", "Use temp link ");
            Thread thread = new Thread(new AsyncTuneRunnable(this, cmd, channel));
            thread.start();
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent",
                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp "
                        + "ver: 4 rev: 874 Mobile Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        playStream(cmd);
        Log.d("Jordan", "ijkVideoView Actually Starts ");
        // From here on, error retries and replays target this channel.
        playingChannel = channel;
        currentChannelText.setText(channel.channelName());
        channelFullText.setText(channel.channelName());
        try {
            if (channel.logoUrl().isEmpty()) {
                Picasso.with(ExoMobilePlayerActivity.this)
                        .load(R.drawable.placefinal2).into(channelFullLogo);
            } else {
                Picasso.with(ExoMobilePlayerActivity.this)
                        .load(channel.logoUrl())
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2).into(channelFullLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelFullNumber.setText(channel.channelNumber());
        // playInFullscreen is a one-shot request, set by a tap on the already-playing channel
        // after the player was released; it is cleared at the end of this method.
        if (playInFullscreen) {
            enterFullscreen();
        }
        Log.d("Jordan", "at the end of play channel ");

        // The short EPG is reused when at most five minutes old, otherwise fetched with
        // FetchShortEpgRunnable2.
        if (channel.epg != null) {
            if (System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000) {
                // valid
                updateShortEPG2(channel.epg);

            } else {
                Thread thread = new Thread(new FetchShortEpgRunnable2(ExoMobilePlayerActivity.this, "" + channel.channelId(), channel));
                thread.start();
            }
        } else {
            Thread thread = new Thread(new FetchShortEpgRunnable2(ExoMobilePlayerActivity.this, "" + channel.channelId(), channel));
            thread.start();
        }
        try {
            new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        playInFullscreen = false;
    }

    /**
     * dismissChannelInfoLayout records that a channelInfoTimer chain has hidden the bar;
     * lastShowing, in uptime milliseconds, is when the bar was last shown or refreshed.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls once a second and hides channelInfo when more than 5000 ms have passed since
     * lastShowing. Shown at 0 ms, the checks at about 1000 to 5000 ms find no more than 5000
     * elapsed and repost; the check near 6000 ms hides it. Refreshing lastShowing pushes the hide
     * back by the same amount.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastShowing) > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (dismissChannelInfoLayout) {
                        return;
                    }
                    new Handler().postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    long lastShowing;

    /**
     * Moves to the next row. In favourites it just steps, replaying the current channel at the
     * end. In a category it also queues more pages and skips censored rows; reaching the
     * category's last item while skipping restores the starting index. At the end of the loaded
     * list the current channel is replayed.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    Channel channel = currentChannels.get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            } else {
                int tempidx = playingChannelIndex;

                if (playingChannelIndex + 1 < currentChannels.size()) {
                    int tempDownloadIndex = 1;
                    playingChannelIndex++;
                    Log.d(TAG, "playNextChannel: " + playingChannelIndex + " " + currentCategory.getMaxPageItems());
                    Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentChannels.size() + " " + currentCategory.getTotalItems());
                    // When not all channels are loaded and the new index is the last loaded row,
                    // the page holding the following row is queued. With 14 per page, 28 of 100
                    // loaded and the index now 27, tempDownloadIndex is 28 and 28 / 14 gives page
                    // 2, so downloadMovieList(cat, 2, 3) runs and the download appends to
                    // currentChannels later.
                    if (currentChannels.size() < currentCategory.getTotalItems()) {
                        if (playingChannelIndex + 1 == currentChannels.size()) {
                            tempDownloadIndex = (playingChannelIndex + 1);
                            Log.d(TAG, "playNextChannel: load data....." + " " + tempDownloadIndex + " " + currentCategory.getMaxPageItems());
                            int startIndex = tempDownloadIndex / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, startIndex, startIndex + 1);
                        }
                    }
                    // skip locked channels
                    while ((playingChannelIndex < currentChannels.size()) && (currentChannels.get(playingChannelIndex).isCensored())) {

                        // Stopping at the category's last item ends the skip; the start index is
                        // restored and the row there is played again.
                        if (playingChannelIndex == (currentCategory.getTotalItems() - 1)) {
                            playingChannelIndex = tempidx;
                            break;
                        }
                        playingChannelIndex++;


                        // While skipping, the same page request is made each time the index
                        // reaches the last loaded row.
                        if (currentChannels.size() < currentCategory.getTotalItems()) {
                            if (playingChannelIndex + 1 == currentChannels.size()) {
                                tempDownloadIndex = (playingChannelIndex + 1);
                                Log.d(TAG, "playNextChannel: load data....." + " " + tempDownloadIndex + " " + currentCategory.getMaxPageItems());
                                int startIndex = tempDownloadIndex / currentCategory.getMaxPageItems();
                                downloadMovieList(currentCategory, startIndex, startIndex + 1);
                            }
                        }

                    }
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }
            // In fullscreen a channel change shows the info bar or extends its display time, as
            // enterFullscreen does.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the previous row. Favourites step plainly; in a category censored rows are skipped
     * backwards, and if every row down to 0 is censored the start index is restored and that row
     * replayed. From index 5 with rows 4 and 3 censored, row 2 plays. At row 0 the current channel
     * is replayed.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    Channel channel = currentChannels.get(playingChannelIndex);
                    playChannel(channel);
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex - 1 >= 0) {
                    int tempidx = playingChannelIndex;
                    playingChannelIndex--;
                    // skip locked channels
                    while ((playingChannelIndex >= 0) && (currentChannels.get(playingChannelIndex).isCensored())) {
                        if (playingChannelIndex == 0) {
                            playingChannelIndex = tempidx;
                            break;
                        }
                        playingChannelIndex--;
                    }
                    playChannel(currentChannels.get(playingChannelIndex));

                } else {
                    playChannel(playingChannel);
                }
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the short EPG list from the channel's programs and returns the first program's name,
     * which is also shown in channelFullProgram as the current one. Each row uses the part of the
     * program time after its first space, so a time of x 20:00 gives 20:00 - name. An empty
     * program list clears channelFullProgram and returns null; any exception, such as a time with
     * no space, returns an empty string.
     */
    String updateShortEPG(ChannelEPG epg) {
        try {
            String playing = null;
            Vector<ChannelEPG.Program> programs = epg.getPrograms();

            epgAdapter.clear();
            int i = 0;
            for (ChannelEPG.Program p : programs) {
                String[] splitTime = p.time.split(" ");
                epgAdapter.add(splitTime[1] + " - " + p.name);
                if (i == 0) {
                    playing = p.name;
                }
                i++;
            }
            epgAdapter.notifyDataSetChanged();
            shortEPG.invalidate();
            if (channelFullProgram != null && playing != null) {
                channelFullProgram.setText(playing);
            } else {
                channelFullProgram.setText("");
            }
            return playing;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same steps as updateShortEPG; the playing-channel paths use this one.
     */
    String updateShortEPG2(ChannelEPG epg) {
        try {
            String playing = null;
            Vector<ChannelEPG.Program> programs = epg.getPrograms();

            epgAdapter.clear();
            int i = 0;
            for (ChannelEPG.Program p : programs) {
                String[] splitTime = p.time.split(" ");
                epgAdapter.add(splitTime[1] + " - " + p.name);
                if (i == 0) {
                    playing = p.name;
                }
                i++;
            }
            epgAdapter.notifyDataSetChanged();
            shortEPG.invalidate();
            if (channelFullProgram != null && playing != null) {
                channelFullProgram.setText(playing);
            } else {
                channelFullProgram.setText("");
            }
            return playing;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the snapped size from the most recent onCreate, or 0 before any.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Request 100 reloads the lists when no categories are present. Request 7 is the guide opened
     * from the options dialog; the current channel is replayed two seconds after it returns, since
     * onPause released the player when the guide came up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res="
                + resultCode);
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            final Runnable r = new Runnable() {
                public void run() {
                    playChannel(playingChannel);
                }
            };
            new Handler().postDelayed(r, 2000);
        }
    }

    /**
     * Sets the static connecting flag and clears isConnectRead.
     */
    public void setConnecting(boolean b) {
        ExoMobilePlayerActivity.isConnecting = b;
        isConnectRead = false;
    }

    /**
     * Search is swallowed. In fullscreen Up plays the next channel and Down the previous, both
     * still passing on to the default handling, and Back leaves fullscreen and is consumed. Menu
     * is consumed with no further action; every other case, including Back outside fullscreen,
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isFullscreen) {
                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isFullscreen) {
                playPrevChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isFullscreen) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitFullscreen();
                    return true;
                }
            } else {

            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Channel channel = isFullscreen ? playingChannel : selectedChannel;
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Category the adapter shows, set through MovieAdapter.setCategory; a finished page is
     * appended to currentChannels only when its category is this one.
     */
    Category currentCategory;
    static boolean isConnectRead = false;
    /**
     * True from the moment a download task starts until onMovieListDownloaded handles its result;
     * dequeueDownload starts nothing while it is set.
     */
    boolean gettingMovieList;
    DownloadMovieList currentDownloadTask;
    int lastIdx;
    Category lastCat;
    /**
     * FIFO of pending downloads. The head is the one running; onMovieListDownloaded removes it and
     * starts the next.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * True until the first category list is published; category taps are ignored meanwhile.
     */
    boolean catsListEmpty = true;
    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();
    AlertDialog errorDialog = null;

    /**
     * Queues one page download unless an equal item is already waiting, then tries to start the
     * head. Scrolling over rows 14 to 27 with 14 per page asks for page 1 fourteen times but
     * queues it once.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem i : downloads) {
            if (i.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " "
                        + end);
                break;
            }
        }
        if (!found) {
            downloads.add(item);
        }
        dequeueDownload();
    }

    /**
     * Starts the head item only when nothing is running, so the queue is processed one item at a
     * time. A previous task object, if any, is flagged canceled before being replaced.
     */
    void dequeueDownload() {
        if (downloads.isEmpty()) {
            return;
        }
        if (gettingMovieList) {
            return;
        }
        DownloadItem item = downloads.get(0);
        gettingMovieList = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        currentDownloadTask = new DownloadMovieList(this, item.cat, item.start,
                item.end);
        currentDownloadTask.execute();
    }


    /**
     * Background page loader. If no token exists, or a 403 asked for one, it obtains a bearer
     * token and checks profiles: result 2 with stored credentials triggers a login and a second
     * profile check that must return 0, and any other non-zero result ends the task. With a
     * category it fetches one page for it; without one it fetches the category list and then the
     * first page of the first category.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start, end;
        Category cat;
        ExoMobilePlayerActivity context;

        boolean canceled;

        /**
         * Only sets a flag that the auth retry loop checks; a request in progress is not
         * interrupted.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoMobilePlayerActivity context, Category cat,
                                 int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... arg0) {

            context.gettingMovieList = true;
            int failedAuths = 0;
            boolean authRequired = false;
            do {
                if (authRequired || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(
                            StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profiles = StalkerProtocol.getProfiles(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            auth, context);
                    if (profiles == 2 && StalkerThread.getActiveServer()
                            .isCredetialUsed()) {
                        boolean accStatus = StalkerProtocol.doAuth(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword());
                        if (!accStatus) {
                            return null;
                        }
                        int res = StalkerProtocol.getProfiles(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(), auth, context);
                        if (res != 0) {
                            return null;
                        }
                    } else if (profiles != 0) {
                        return null;
                    }
                }
                authRequired = false;
                Vector<Category> cats;
                if (cat != null) {
                    Log.d(TAG, "doInBackground: " + start + " " + end);
                    Vector<Channel> res = StalkerProtocol.getChannelsOfCat(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    // An empty page is fetched again: the first call plus up to four retries, five
                    // requests at most, before the empty result is used.
                    while (res.isEmpty()) {
                        Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry1);
                        res = StalkerProtocol.getChannelsOfCat(
                                StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }
                    // Pages are appended to currentChannels only while their category is the one
                    // on screen and favourites are not shown, which keeps the list aligned with
                    // the rows.
                    if (cat == currentCategory && !favoriteClicked) {
                        currentChannels.addAll(res);
                    }
                    // A category titled ALL, in any case, also feeds ChannelManager's global
                    // channel list, which the * category reads.
                    if (cat.getTitle().equalsIgnoreCase("ALL")) {

                        ChannelManager.updateChannelList(res);
                    }
                } else {
                    cats = StalkerProtocol.getGenres(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth());
                    // A 403 from the category request marks the token for renewal; at most two
                    // such re-logins are attempted.
                    int l = StalkerProtocol.getLastError();
                    if (l == 403) {
                        if (failedAuths < 2) {
                            failedAuths++;
                            authRequired = true;
                        }
                    }
                    // continue jumps to the loop condition, so an empty category list is retried
                    // only after a 403 that asked for a new token; otherwise the task ends.
                    if (cats.isEmpty()) {
                        continue;
                    }

                    // publishProgress makes onProgressUpdate fill the category list on the UI
                    // thread while the first page is still loading.
                    ChannelManager.updateCategories(cats, context);
                    publishProgress("");
                    Log.d(TAG, "doInBackground: " + start + " " + end);
                    Vector<Channel> res = StalkerProtocol.getChannelsOfCat(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cats.get(0), start, end);
                    channelsRetry = 1;
                    while (res.isEmpty()) {
                        Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry);
                        res = StalkerProtocol.getChannelsOfCat(
                                StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), cats.get(0), start, end);
                        if (channelsRetry > 3) {
                            break;
                        }
                        channelsRetry++;
                    }

                    // Appended only while no category has been chosen yet, so an early tap on
                    // another category keeps its own list.
                    if (currentCategory == null && !favoriteClicked) {
                        currentChannels.addAll(res);
                    }
                    ChannelManager.updateChannelList(res);
                    return null;
                }
            } while (authRequired && !canceled);
            return null;
        }

        /**
         * Runs on the UI thread after publishProgress.
         */
        @Override
        protected final void onProgressUpdate(String... progress) {
            onMoviesListUpdate(cat);
        }

        /**
         * Runs on the UI thread when doInBackground returns, including the early null returns
         * after a failed login, so the queue advances; a task cancelled with cancel(true) skips
         * it.
         */
        @Override
        protected final void onPostExecute(String res) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Adapter whose row count is the category's server-side total, not the number loaded. Rows not
     * loaded yet show Loading... and queue the page containing them, so scrolling drives paging;
     * the * category reads ChannelManager's global list, others the category's own list.
     */
    class MovieAdapter extends BaseAdapter {
        Category cat;
        int lastPosition = -1;
        private Context context;
        private LayoutInflater inflater;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat) {
            this.cat = cat;
            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastPosition() {
            return lastPosition;
        }

        @Override
        public int getCount() {
            // Counts every channel the server reports, loaded or not.
            return cat.getTotalItems();
        }

        /**
         * Returns null for negative positions and for rows not loaded yet, after queueing their
         * page: position 30 with 14 per page is page 30 / 14 = 2.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }
            if (cat.getId().equalsIgnoreCase("*")) {
                // not loaded yet: request the page that holds this position
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: if " + page);
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return ChannelManager.getChannelList().get(position);
            }
            if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                int page = position / cat.getMaxPageItems();
                Log.d(TAG, "getItem: another if " + page);
                downloadMovieList(cat, page, page + 1);
                return null;
            }
            return cat.getChannels().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Records the last position asked for; on API levels below 19 it also calls getItem so
            // the page for that row is requested.
            lastPosition = position;
            if (Build.VERSION.SDK_INT < 19) {
                getItem(lastPosition);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when one is given; the fields below are rewritten for loaded
            // rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_item49, parent, false);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.chan_name);
            TextView numberText = (TextView) convertView.findViewById(R.id.chan_number);
            ImageView logoImage = (ImageView) convertView.findViewById(R.id.chan_logo);
            ImageView timeshiftImage = (ImageView) convertView.findViewById(R.id.timeshift_clock);
            ImageView lockImage = (ImageView) convertView.findViewById(R.id.movie_lock);
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    downloadMovieList(cat, page, page + 1);
                    nameText.setText("Loading...");
                } else {
                    Channel channel = ChannelManager.getChannelList().get(position);
                    nameText.setText(channel.channelName());
                    if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                        numberText.setVisibility(View.VISIBLE);
                        numberText.setText(channel.number());
                    }
                    // Any archive value other than "0" shows the timeshift clock icon.
                    if (!channel.getArchive().equals("0")) {
                        timeshiftImage.setVisibility(View.VISIBLE);
                    } else {
                        timeshiftImage.setVisibility(View.GONE);
                    }
                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ExoMobilePlayerActivity.this).load(R.drawable.placefinal2)
                                    .resize(60, 60).into(logoImage);
                        } else {
                            Picasso.with(ExoMobilePlayerActivity.this).load(channel.logoUrl()).resize(60, 60)
                                    .placeholder(R.drawable.placefinal2).into(logoImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (channel.isCensored()) {
                        lockImage.setVisibility(View.VISIBLE);
                    } else {
                        lockImage.setVisibility(View.GONE);
                    }
                }
            } else if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                int page = position / cat.getMaxPageItems();
                Log.d(TAG, "getView: else " + page);
                downloadMovieList(cat, page, page + 1);
                nameText.setText("Loading...");
            } else {
                Channel channel = cat.getChannels().get(position);
                nameText.setText(channel.channelName());
                if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                    numberText.setVisibility(View.VISIBLE);
                    numberText.setText(channel.number());
                }
                if (!channel.getArchive().equals("0")) {
                    timeshiftImage.setVisibility(View.VISIBLE);
                } else {
                    timeshiftImage.setVisibility(View.GONE);
                }
                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ExoMobilePlayerActivity.this).load(R.drawable.placefinal2)
                                .resize(60, 60).into(logoImage);
                    } else {
                        Picasso.with(ExoMobilePlayerActivity.this).load(channel.logoUrl()).resize(60, 60)
                                .placeholder(R.drawable.placefinal2).into(logoImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (channel.isCensored()) {
                    lockImage.setVisibility(View.VISIBLE);
                } else {
                    lockImage.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Key for the download queue: a category, null for the category-list download, and a start/end
     * page pair.
     */
    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Items with a category match on id ignoring case and identical start and end; a null
         * category never matches a non-null one.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem other = (DownloadItem) o;
                // two category-list requests are always the same download
                if (other.cat == null && this.cat == null) {
                    return true;
                }
                if (other.cat != null && this.cat != null && other.cat.getId().equalsIgnoreCase(this.cat.getId())
                        && other.start == start && other.end == end) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Handles a finished download on the UI thread. The first time, it creates the adapter on the
     * finished category or, for the category-list download, on the first category; afterwards it
     * refreshes the rows, on API levels below 19 by resetting the adapter and restoring the last
     * requested position. Then it pops the head of the queue, clears gettingMovieList and starts
     * the next download, in that order, since dequeueDownload does nothing while the flag is set.
     * Calls after onDestroy are ignored.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying) {
            return;
        }

        try {
            if (adapter == null) {
                if (cat == null && !ChannelManager.getCategories().isEmpty()) {
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT < 19) {
                    int lastPosition = adapter.getLastPosition();

                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastPosition);
                } else {
                    chanList.invalidate();
                }
            }
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
            int err = StalkerProtocol.getLastError();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The first call, from publishProgress, fills catsList with the category names, focuses it,
     * selects the first row and ends catsListEmpty. Later calls create the channel adapter if none
     * exists, or refresh it while a download runs.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsList.setAdapter(new MobileChannelCustomArrayAdapter(ExoMobilePlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {

            if (cat == null) {
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            } else if (adapter != null && gettingMovieList) {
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

    @Override
    public void onDestroy() {
        // Setting the destroying flag ends the timer and counter loops and makes download
        // callbacks return early.
        destroying = true;
        handler.removeCallbacks(timerNumber);
        // cancel(true) on an AsyncTask keeps onPostExecute from running; a request already under
        // way may still finish in the background.
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is not restarted here; the next channel tap or replay does that.
        isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        try {
            // Playback is released on pause and a stop log is sent, so the stream does not play
            // while the activity is hidden; a link resolved after that is not played.
            releasePlayer();
            new setLogStopTask().execute();
        } catch (Exception e) {
            Log.d("Jordan", "Exception of ChannelList streamo");
        }
        Log.d("Jordan", "onPause of ChannelList streamo");
    }

    boolean isErrorOccured = false;
    /**
     * One-shot request to enter fullscreen after starting a stream; playChannel and asyncTune
     * clear it.
     */
    boolean playInFullscreen;
    static boolean isConnecting;

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Second half of a temporary-link tune, run on the UI thread. Any non-zero last protocol error
     * aborts it. The stream starts only while the activity is in front, but playingChannel, the
     * EPG and the play log are updated either way.
     */
    public void asyncTune(Channel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent",
                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp "
                        + "ver: 4 rev: 874 Mobile Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        if (isInFront)
            playStream(streamUrl);
        playingChannel = ch;
        if (playInFullscreen) {
            enterFullscreen();
        }
        if (ch.epg != null) {
            if (System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000) {
                // valid
                updateShortEPG2(ch.epg);
            } else {
                Thread thread = new Thread(new FetchShortEpgRunnable2(ExoMobilePlayerActivity.this, "" + ch.channelId(), ch));
                thread.start();
            }
        } else {
            Thread thread = new Thread(new FetchShortEpgRunnable2(ExoMobilePlayerActivity.this, "" + ch.channelId(), ch));
            thread.start();
        }
        try {
            new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        playInFullscreen = false;
    }

    /**
     * Resolves a temporary stream URL on a worker thread. seq is copied from tuneSeq when the
     * runnable is built, right after playChannel bumped it: a tap on A gives seq 5, a tap on B
     * before A resolves makes tuneSeq 6, and A's answer is then dropped.
     */
    class AsyncTuneRunnable implements Runnable {
        ExoMobilePlayerActivity context;
        String cmd;
        String streamUrl;
        Channel ch;
        int seq = tuneSeq;

        public AsyncTuneRunnable(ExoMobilePlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            boolean authRequired = false;
            int failedAuths = 0;
            do {
                // Token handling matches DownloadMovieList, except that a failed login breaks out
                // of the loop and the empty URL still goes to the UI thread, where asyncTune
                // checks the last error.
                if (authRequired || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(
                            StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profiles = StalkerProtocol.getProfiles(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            auth, context);
                    if (profiles == 2 && StalkerThread.getActiveServer()
                            .isCredetialUsed()) {
                        boolean accStatus = StalkerProtocol.doAuth(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(),
                                auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword());
                        if (!accStatus) {
                            break;
                        }
                        int res = StalkerProtocol.getProfiles(
                                StalkerThread.getMac(),
                                StalkerThread.getHost(), auth, context);
                        if (res != 0) {
                            break;
                        }
                    } else if (profiles != 0) {
                        break;
                    }
                }
                authRequired = false;
                streamUrl = StalkerProtocol.createTmpUrl(
                        StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), cmd);
                urlRetry = 1;
                // An empty URL is requested again: one first call and up to two retries, three
                // requests at most.
                while (streamUrl.isEmpty()) {
                    Log.d(TAG, "run: send request again. " + urlRetry);
                    streamUrl = StalkerProtocol.createTmpUrl(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cmd);

                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }
                int err = StalkerProtocol.getLastError();
                // A 403 allows one new login and lookup; a second 403 ends the loop.
                if (err == 403) {
                    if (failedAuths < 1) {
                        failedAuths++;
                        authRequired = true;
                    }
                }
            } while (authRequired);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the newest tune may start playback.
                    if (seq == context.tuneSeq) {
                        context.asyncTune(ch, streamUrl);
                    }
                }
            });
        }
    }

    /**
     * Created lazily by playStream and set back to null by releasePlayer, called from onPause and
     * onDestroy.
     */
    private SimpleExoPlayer mExoPlayer;
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    /**
     * These lists are null until a first frame is rendered, and analyzeTracks rebuilds them each
     * time one is.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private DefaultTrackSelector mTrackSelector;
    private boolean mTracksReady = false;

    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }
    /**
     * Builds the player with adaptive track selection, the default load control and renderers that
     * prefer extension decoders, scales video to fit and attaches surfaceView. The event listener
     * acts only on errors; the video listener analyses tracks once a first frame is shown.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        RenderersFactory renderersFactory = new DefaultRenderersFactory(this,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory,
                    mTrackSelector, loadControl);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // On any playback error the info bar flashes for two seconds if it was hidden, then
            // the current channel is tuned again, which stops and re-prepares the player.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called");
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);

                    final Runnable r = new Runnable() {
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    };
                    new Handler().postDelayed(r, 2000);
                }
                // retry the current channel
                if (mExoPlayer != null && playingChannel != null) {
                    playChannel(playingChannel);
                }

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        mExoPlayer.addVideoListener(new VideoListener() {

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);

            }
        });
    }

    /**
     * Sorts every track of every renderer into audio, text and video lists by renderer type,
     * labelled by language for audio and text and by bitrate for video. CEA-608 text tracks are
     * left out. Each stored renderer index ends up as the last renderer of its type seen. When any
     * subtitle exists, an extra entry with index -1 and no group array is put first. A null
     * trackInfo leaves all three lists empty.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (trackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int i = 0; i < group.length; i++) {
                    Format format = group.getFormat(i);
                    int trackRenType = mExoPlayer.getRendererType(rendererIndex);
                    switch (trackRenType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, format.language));
                            }

                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));

                            break;
                    }
                }

            }

        }
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    /**
     * Stops any current playback and prepares the new URL. Requests go through OkHttp with a user
     * agent of Constants.customNewUserAgent, a dash and macId. The media source is picked from the
     * last path segment: one containing m3u8 or m3u, all lower or all upper case, becomes HLS, one
     * containing mpd or MPD becomes DASH, and anything else, such as a .ts name, is played
     * progressively.
     */
    public final void playStream(String urlStr) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();
        String userAgent = Constants.customNewUserAgent + "-" + macId;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        BaseMediaSource videoSource = null;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(new OkHttpClient(), userAgent));

        new DefaultExtractorsFactory().setTsExtractorFlags(9);
        Uri uris = Uri.parse(urlStr);
        String lastPathSegment = uris.getLastPathSegment();
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            DefaultHlsExtractorFactory defaultHLSExtractor = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(defaultHLSExtractor).createMediaSource(Uri.parse(urlStr));
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlStr));
        } else {
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlStr));
        }

        // setPlayWhenReady(true) starts playback as soon as enough is buffered.
        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);

    }

    /**
     * Does nothing when there is no player; after release the field is null, so the next
     * playStream builds a fresh one.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

}
