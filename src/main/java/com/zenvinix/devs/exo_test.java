/*
 * Wraps an ExoPlayer bound to a given SurfaceView and plays a stream URL as HLS or DASH.
 * playStream creates the player on its first use, stops any current playback and prepares the new
 * source to start automatically. When the player reports a rendered first frame, analyzeTracks
 * sorts every offered format into audio, video and subtitle lists by renderer type, and the
 * getters expose these lists. Until that first frame the lists are null, so callers must wait for
 * playback before asking for tracks. releasePlayer frees the player, and a later playStream builds
 * a fresh one.
 */
package com.zenvinix.devs;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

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
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class exo_test {
    private Context mContext;
    private SurfaceView mSurfaceView;
    private SimpleExoPlayer mExoPlayer;
    private boolean mTracksReady = false;
    private DefaultTrackSelector mTrackSelector;
    private String TAG = "hmaPlayer";
    /**
     * These lists are replaced as a whole by each analyzeTracks run, so a reference obtained
     * earlier keeps pointing at the old list.
     */
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Each index holds the last renderer of its type that offered a track, and stays 0 when none
     * did.
     */
    private int subtitleRenderIndex;
    private int audioRenderIndex;
    private int videoRenderIndex;

    public exo_test(android.content.Context context, android.view.SurfaceView surface)
    {
      this.mContext = context;
        this.mSurfaceView = surface;
    }

    private void initExoPlayer(){
        // Adaptive selection lets the player switch between tracks of one group as measured
        // bandwidth changes.
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        RenderersFactory renderersFactory =
                new DefaultRenderersFactory(mContext, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext
                ,renderersFactory
                ,mTrackSelector
                ,loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(mSurfaceView);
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

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors are only logged; recovering needs another playStream call.
                Log.e(TAG,error.getMessage());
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
                Log.e(TAG,"play");
                // Tracks are catalogued each time the player reports a first frame, using the
                // selector's mapping for the stream then loaded.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });


    }

    /**
     * Walks renderer, then track group, then format. Each format becomes one entry, so a video
     * group with three bitrates yields three entries that share the same group index j. The lists
     * are created before the null check, so missing info leaves them empty rather than null.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo)
    {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if(mappedTrackInfo == null)
        {
            return;
        }

        for(int i = 0;i<mappedTrackInfo.getRendererCount();i++)
        {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);

            for(int j = 0;j<trackGroupArray.length;j++)
            {
                TrackGroup trackGroup = trackGroupArray.get(j);
                for(int l = 0;l<trackGroup.length;l++)
                {
                    Format format = trackGroup.getFormat(l);

                     // Renderers that are not audio, video or text are skipped.
                     switch (mExoPlayer.getRendererType(i)){
                         case C.TRACK_TYPE_AUDIO:{
                             audioRenderIndex = i;
                             // Audio entries are labelled by language, video entries by bitrate as
                             // text, and subtitle entries by language.
                             exoAudioTrackClasses.add(new ExoTrackClass(j,trackGroupArray,i,format.language));
                             break;
                         }
                         case C.TRACK_TYPE_VIDEO:{
                             videoRenderIndex = i;
                             exoVideoTrackClasses.add(new ExoTrackClass(j,trackGroupArray,i,String.valueOf(format.bitrate)));
                             break;
                         }
                         case C.TRACK_TYPE_TEXT:{
                            // CEA-608 caption formats are left out of the subtitle list.
                            if(!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)){
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j,trackGroupArray,i,format.language));
                            }
                             break;
                         }
                    }
                }
            }
        }

        // Leading entry that stands for "no subtitle"
        if(exoSubtitleTrackClasses.size() > 0) {
            // The placeholder uses -1 for both indexes and a null group. It is added only when a
            // real subtitle exists, so an empty list means the stream has none.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }

        mTracksReady=true;
    }

    public final void playStream(String url){
        // The player is built lazily, on the first call and after releasePlayer.
        if(mExoPlayer == null){
            initExoPlayer();
        }
        // Stopping first drops the previous stream before the new source is prepared.
        mExoPlayer.stop();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

// Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(mContext, bandwidthMeter,
                        new OkHttpDataSourceFactory(
                                new OkHttpClient(),
                                Util.getUserAgent(mContext,
                                        "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        defaultExtractorsFactory.setTsExtractorFlags(9);
// This is the MediaSource representing the media to be played.
        BaseMediaSource videoSource;
        // Any URL containing ".m3u" (including ".m3u8") is treated as HLS. Everything else goes to
        // DASH, for example "…/live.mpd".
        if(url.contains(".m3u")){
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(defaultHlsExtractorFactory)
                    .createMediaSource(Uri.parse(url));
        } else {
            videoSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(url));
        }


        mExoPlayer.prepare(videoSource);

        // Playback begins on its own as soon as enough data is buffered.
        mExoPlayer.setPlayWhenReady(true);



    }

    public void  releasePlayer(){
        // Nulling the field makes the next playStream build a new player. The track lists and the
        // track selector keep their earlier values.
        if(mExoPlayer!=null){
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Returns null before the first frame. Once subtitles have been found, index 0 is the
     * placeholder entry.
     */
    public  ArrayList<ExoTrackClass> getSubtitleTracks(){
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks(){
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks(){
        return exoVideoTrackClasses;
    }

    /**
     * Returns null until the first playStream call. After releasePlayer it still refers to the
     * released player's selector.
     */
    public DefaultTrackSelector getTrackSelector(){
        return mTrackSelector;
    }
}
