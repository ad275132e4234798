/*
 * Shows the details of the VOD channel held by ChannelManager and starts its playback.
 * onCreateView reads that channel, paints a background from its logo, fills the text views and
 * wires the play button. A censored channel is parked in waitPinChannel while a PinDialog asks for
 * the PIN, and onApplyPin or onCancelPin settles it. A custom-protocol channel gets its stream URL
 * from AsyncTuneRunnable on a worker thread, which hands the result to asyncTune on the UI thread.
 * All routes end in openPlayer, which picks the player activity from a saved preference.
 */
package com.zenvinix.devs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Models.VodChannel;

public class MoviesSingleFragment extends Fragment implements PinListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Channel shown by this fragment, taken from ChannelManager each time the view is created, so
     * ChannelManager must hold it before the fragment is shown.
     */
    VodChannel vodChannel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoviesSingleFragment.
     */
    public static MoviesSingleFragment newInstance(String param1, String param2) {
        MoviesSingleFragment fragment = new MoviesSingleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MoviesSingleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    View movieGridView;
    TextView movieName, rating, age, ratingMpaa, genre, year, length, director, actors, description;
    ImageView poster;
    Button playMovieButton;
    /**
     * Latest tune request started from the play button, kept so that a new press can cancel the
     * one still running.
     */
    AsyncTuneRunnable asyncTuneThread;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        movieGridView = inflater.inflate(R.layout.fragment_movies_detail, container, false);
        // The channel is read from shared static state, not from the fragment arguments.
        vodChannel = ChannelManager.getVodChannel();
        try{
            mainBack = movieGridView.findViewById(R.id.top_relative_layout);
            // A null logo leaves the layout's own background in place, while an empty logo gets
            // the solid setting colour.
            if(vodChannel.logoUrl() != null){
                if(vodChannel.logoUrl().isEmpty()){
                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                }else {
                    // Glide loads into a CustomTarget because the image becomes the background of
                    // a RelativeLayout, not the content of an ImageView; it is decoded at only 3
                    // by 5 pixels, center-cropped, and then scaled to fill the layout.
                    Glide.with(getActivity()).load(vodChannel.logoUrl()).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            mainBack.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            // The fallback colour is set while loading starts, so the layout is
                            // never left blank during the fetch.
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
                }
            }
        } catch (Exception e){
            // Any exception in the block above, for example a failed lookup of the logo, also
            // leaves the fallback colour.
            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            e.printStackTrace();
        }

        Button exitSeries = movieGridView.findViewById(R.id.finish_movie_button);
        exitSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        playMovieButton = movieGridView.findViewById(R.id.play_movie_button);

        try {
            // init binds the text views and the poster that the lines below fill, so it must run
            // before them.
            init(movieGridView);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // The full logo is loaded again as the poster, with the placeholder shown while it
            // loads.
            Picasso.with(movieGridView.getContext()).load(vodChannel.logoUrl()).placeholder(R.drawable.placefinal).into(poster);
        }catch (Exception e){
            e.printStackTrace();
        }
        movieName.setText(vodChannel.channelName());
        rating.setText(vodChannel.getRatingImdb());
        // The age gets a fixed prefix, so an age of 13 is shown as "PG - 13".
        age.setText("PG - " + vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Censored channels never play directly; the fragment itself is the PinListener
                // that the dialog calls back.
                if(vodChannel.isCensored()) {
                    // Remembered so that onApplyPin knows which channel to play once the dialog
                    // returns.
                    waitPinChannel = vodChannel;
                    PinDialog pinDialog = new PinDialog(getActivity(), MoviesSingleFragment.this);
                    pinDialog.show();
                }
                else {
                    // Custom-protocol channels need a temporary URL from StalkerProtocol, fetched
                    // off the UI thread; other channels play their stored URL at once with request
                    // code 200.
                    if (vodChannel.useCustomProtocol()) {
                        // Cancelling the earlier request stops its retry loop and keeps its result
                        // from reaching the player, so only the latest press opens a player.
                        if (asyncTuneThread != null)
                            asyncTuneThread.Cancel();

                        asyncTuneThread = new AsyncTuneRunnable(getActivity(), vodChannel.streamUrl(), vodChannel);
                        new Thread(asyncTuneThread).start();
                    } else
                        openPlayer(vodChannel.streamUrl(), vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 200);
                }
            }
        });

        return movieGridView;
    }

    /**
     * Callers pass the channel's actors as the description extra, and the request code says which
     * path started playback: 200 for a direct play and 0 after a tune or a PIN.
     */
    protected void openPlayer(String url, String description, String logo, String name, int req){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Any stored value other than "androidplayer" opens the VLC player; with nothing stored,
        // ExoVodPlayerActivity is used.
        String whichPlayer = sharedPreferences.getString("vodplayeris","androidplayer");
        if (whichPlayer.equals("androidplayer")){
            Intent mPlaintent = new Intent(getActivity(), ExoVodPlayerActivity.class);
            mPlaintent.putExtra("url", url);
            mPlaintent.putExtra("description", description);
            mPlaintent.putExtra("logo", logo);
            mPlaintent.putExtra("name", name);
            startActivityForResult(mPlaintent, req);
        }else {
            Intent mPlaintent = new Intent(getActivity(), VlcPlayerActivity.class);
            mPlaintent.putExtra("url", url);
            mPlaintent.putExtra("description", description);
            mPlaintent.putExtra("logo", logo);
            mPlaintent.putExtra("name", name);
            startActivityForResult(mPlaintent, req);
        }

    }

    /**
     * Runs on the UI thread after AsyncTuneRunnable finishes, with r being the URL it built. Any
     * non-zero last error from StalkerProtocol shows an error dialog and stops here, without
     * opening a player.
     */
    public void asyncTune(VodChannel ch, String r) {
        if (StalkerProtocol.getLastError() != 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog alert = builder.create();
            alert.setTitle("Error");
            alert.setMessage("Cannot Play at this time. please try later.");

            // The OK button only closes the dialog, and dismissing it only logs.
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss: ");
                }
            });

            // Any exception thrown while showing the dialog is swallowed, and the method still
            // returns without playing.
            try {
                alert.show();
            } catch (Exception e) {

            }

            return;
        }
        String streamUri;
        // When no URL was built, for example because the handshake stopped the loop on its first
        // pass, the channel's stored URL is played instead.
        if (r == null || r.isEmpty())
            streamUri = ch.streamUrl();
        else
            streamUri = r;
        Log.d("Tuner", "go to player...");

        openPlayer(streamUri, ch.getActors(), ch.logoUrl(), ch.channelName(),0);
    }


    /**
     * Builds a stream URL for a custom-protocol channel on a worker thread and hands it to
     * asyncTune on the UI thread. It renews the session if needed and retries once after a 403.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String cmd, streamUrl;
        VodChannel ch;
        boolean canceled;

        public AsyncTuneRunnable(Context context, String command, VodChannel ch) {
            super();
            this.context = context;
            this.cmd = command;
            this.ch = ch;
        }

        /**
         * Sets the flag that ends the retry loop after its current pass and keeps run from posting
         * to the UI.
         */
        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Starts empty, so a handshake failure on the first pass hands asyncTune an empty URL.
            streamUrl = "";
            // retry set to 1 forces a new bearer token and handshake on the next pass even when a
            // token is stored.
            int retry = 0;
            int retry403counter = 0;
            boolean checkforbidden;
            do {
                checkforbidden = false;
                String token = StalkerThread.getAuth();
                // A new session is set up when no token is stored or a 403 asked for one. The new
                // token is stored before the handshake, so createVodTmpUrl below reads it through
                // getAuth.
                if(retry == 1 || token == null){
                    token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int handshakeState = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    // A handshake state of 2 with saved credentials on the active server is
                    // followed by doAuth and a second profile query, which must then return 0. Any
                    // other non-zero state, a failed doAuth or a failed second query ends the
                    // loop.
                    if ((handshakeState == 2 && StalkerThread.getActiveServer().isCredetialUsed())){
                        boolean auth = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if(auth){
                            handshakeState = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                            if(handshakeState != 0){
                                break;
                            }
                        }else{
                            break;
                        }
                    }else if(handshakeState != 0){
                        break;
                    }
                }
                // The media path is built from the channel number, but a stored URL that does not
                // start with http, https, rtmp or rtsp is sent as the command itself.
                String cmd = "/media/" + ch.channelNumber() + ".mpg";
                String serie = ch.getSelectedSerie();

                if ((ch.streamUrl().startsWith("http://") || ch.streamUrl().startsWith("https://")
                        || ch.streamUrl().startsWith("rtmp://") || ch.streamUrl().startsWith("rtsp://")) == false) {
                    cmd = ch.streamUrl();
                }

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd, serie, "");
                // The first 403 starts one more pass with a renewed session. A second 403 ends the
                // loop, so createVodTmpUrl is called at most twice.
                if (StalkerProtocol.getLastError() == 403){
                    retry403counter++;
                    if(retry403counter < 2){
                        checkforbidden = true;
                        retry = 1;
                    }else{
                        retry = 0;
                    }

                }else{
                    retry = 0;
                }
            } while (checkforbidden && !canceled);
            // A cancelled request, or one whose fragment has detached meanwhile, never reaches
            // the UI.
            FragmentActivity activity = getActivity();
            if (canceled || activity == null)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

    private static final String TAG = "MoviesSingleFragment";
    VodChannel waitPinChannel;
    @Override
    public void onApplyPin(String value) {
        // The PIN is compared with the parent password without regard to case.
        if(value.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            if (waitPinChannel != null) {
                if (waitPinChannel .useCustomProtocol()) {
                    // Only the last space-separated token of the stored URL is passed as the
                    // command. For example, "a b c" gives "c".
                    String[] parts = waitPinChannel.streamUrl().split(" ");
                    // This thread is not stored in asyncTuneThread, so a later press of the play
                    // button does not cancel it.
                    new Thread(new AsyncTuneRunnable(getActivity(), parts[parts.length - 1], waitPinChannel)).start();
                } else
                    openPlayer(waitPinChannel.streamUrl(), waitPinChannel.getActors(), waitPinChannel.logoUrl(), waitPinChannel.channelName(), 0);
            }
        }
        // Cleared after every answer, right or wrong, so a wrong PIN means pressing play again.
        waitPinChannel = null;
    }

    @Override
    public void onCancelPin() {
        // Cancelling drops the pending channel without playing it.
        waitPinChannel = null;
    }

    /**
     * Layout whose background shows the logo; it is set in onCreateView before init runs.
     */
    RelativeLayout mainBack;
    /**
     * Binds every detail view of the inflated layout to its field; the button views are bound in
     * onCreateView instead.
     */
    private void init(View view){
        movieName = view.findViewById(R.id.movie_name_is);
        poster = view.findViewById(R.id.poster);
        rating = view.findViewById(R.id.rating);
        age = view.findViewById(R.id.age);
        ratingMpaa = view.findViewById(R.id.mpaa);
        genre = view.findViewById(R.id.genre);
        year = view.findViewById(R.id.year);
        length = view.findViewById(R.id.length);
        director = view.findViewById(R.id.director);
        actors = view.findViewById(R.id.actors);
        description = view.findViewById(R.id.description);
    }
}
