/*
 * Stand-in for IjkPlayer's IjkMediaPlayer, which no registry serves: a small working player that
 * hands the playing on to ExoPlayer 2.14.2. It opens the given URI with the given HTTP headers
 * (through OkHttp), reports prepared, info, error and completion through the IMediaPlayer
 * listeners, and gives position, duration, seek, pause, stop and release. Its track info is
 * ExoPlayer's tracks; selecting a track sets an override on ExoPlayer's track selector.
 * ExoPlayer is driven on the main looper: calls from other threads are posted there.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Uri uri;
    private Map<String, String> headers = Collections.emptyMap();
    private SurfaceHolder display;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean buffering;
    private boolean firstFramePending;
    private boolean audioStartReported;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    public void setDisplay(final SurfaceHolder holder) {
        onMain(new Runnable() {
            public void run() {
                display = holder;
                if (player != null) player.setVideoSurfaceHolder(holder);
            }
        });
    }

    public void prepareAsync() {
        onMain(new Runnable() {
            public void run() {
                if (player != null || uri == null) return;
                OkHttpDataSourceFactory http = new OkHttpDataSourceFactory(new OkHttpClient(), null);
                http.setDefaultRequestProperties(headers);
                trackSelector = new DefaultTrackSelector(context);
                player = new SimpleExoPlayer.Builder(context)
                        .setTrackSelector(trackSelector)
                        .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(context, http)))
                        .setLooper(Looper.getMainLooper())
                        .build();
                player.addListener(new Events());
                if (display != null) player.setVideoSurfaceHolder(display);
                player.setMediaItem(MediaItem.fromUri(uri));
                player.setPlayWhenReady(playWhenReady);
                player.prepare();
            }
        });
    }

    public void start() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    private void setPlayWhenReady(final boolean play) {
        onMain(new Runnable() {
            public void run() {
                playWhenReady = play;
                if (player != null) player.setPlayWhenReady(play);
            }
        });
    }

    public void stop() {
        onMain(new Runnable() {
            public void run() {
                playWhenReady = false;
                if (player != null) player.stop();
            }
        });
    }

    public void release() {
        onMain(new Runnable() {
            public void run() {
                if (player != null) player.release();
                player = null;
                onPreparedListener = null;
                onCompletionListener = null;
                onErrorListener = null;
                onInfoListener = null;
            }
        });
    }

    public void seekTo(final long msec) {
        onMain(new Runnable() {
            public void run() {
                if (player != null) player.seekTo(msec);
            }
        });
    }

    /** Read on the main thread, as ExoPlayer requires. */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** 0 while the duration is unknown (before prepared, or a live stream). */
    public long getDuration() {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        Format format = player == null ? null : player.getVideoFormat();
        return format == null ? 0 : format.width;
    }

    @Override
    public int getVideoHeight() {
        Format format = player == null ? null : player.getVideoFormat();
        return format == null ? 0 : format.height;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Every track of every renderer, in the order that the track indexes below refer to. */
    public IjkTrackInfo[] getTrackInfo() {
        List<int[]> tracks = tracks();
        IjkTrackInfo[] infos = new IjkTrackInfo[tracks.size()];
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < infos.length; i++) {
            int[] t = tracks.get(i);
            Format format = mapped.getTrackGroups(t[0]).get(t[1]).getFormat(t[2]);
            infos[i] = new IjkTrackInfo(trackType(mapped.getRendererType(t[0])), format);
        }
        return infos;
    }

    /** The index of the playing track of that type, or -1. */
    public int getSelectedTrack(int trackType) {
        List<int[]> tracks = tracks();
        if (tracks.isEmpty()) return -1;
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < tracks.size(); i++) {
            int[] t = tracks.get(i);
            TrackSelection selection = player.getCurrentTrackSelections().get(t[0]);
            if (trackType(mapped.getRendererType(t[0])) != trackType || selection == null
                    || selection.getTrackGroup() != mapped.getTrackGroups(t[0]).get(t[1])) continue;
            int playing = selection instanceof ExoTrackSelection
                    ? ((ExoTrackSelection) selection).getSelectedIndexInTrackGroup() : selection.getIndexInTrackGroup(0);
            if (playing == t[2]) return i;
        }
        return -1;
    }

    public void selectTrack(int track) {
        List<int[]> tracks = tracks();
        if (track < 0 || track >= tracks.size()) return;
        int[] t = tracks.get(track);
        TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(t[0]);
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setRendererDisabled(t[0], false)
                .setSelectionOverride(t[0], groups, new DefaultTrackSelector.SelectionOverride(t[1], t[2])));
    }

    /** Turns off the renderer that plays the track, until a track of it is selected again. */
    public void deselectTrack(int track) {
        List<int[]> tracks = tracks();
        if (track < 0 || track >= tracks.size()) return;
        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(tracks.get(track)[0], true));
    }

    /** {renderer, group, track} for each track that a renderer can take. */
    private List<int[]> tracks() {
        List<int[]> tracks = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mapped = player == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mapped == null) return tracks;
        for (int r = 0; r < mapped.getRendererCount(); r++) {
            TrackGroupArray groups = mapped.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) tracks.add(new int[]{r, g, t});
            }
        }
        return tracks;
    }

    /** ExoPlayer's track type as IMediaPlayer's callers number it: 1 video, 2 audio, 3 text. */
    private static int trackType(int exoTrackType) {
        switch (exoTrackType) {
            case C.TRACK_TYPE_VIDEO: return 1;
            case C.TRACK_TYPE_AUDIO: return 2;
            case C.TRACK_TYPE_TEXT: return 3;
            default: return 0;
        }
    }

    private void onMain(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) command.run();
        else mainHandler.post(command);
    }

    private void info(int what) {
        if (onInfoListener != null) onInfoListener.onInfo(this, what, 0);
    }

    /** ExoPlayer's events, told as IMediaPlayer's. */
    private final class Events implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !prepared) {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                if (firstFramePending) onRenderedFirstFrame();
            } else if (state == Player.STATE_READY && buffering) {
                buffering = false;
                info(MEDIA_INFO_BUFFERING_END);
            } else if (state == Player.STATE_BUFFERING && prepared && !buffering) {
                buffering = true;
                info(MEDIA_INFO_BUFFERING_START);
            } else if (state == Player.STATE_ENDED && onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying && !audioStartReported && getSelectedTrack(2) != -1) {
                audioStartReported = true;
                info(MEDIA_INFO_AUDIO_RENDERING_START);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // A first frame can come before the player is ready; the listeners hear of it after onPrepared.
            firstFramePending = !prepared;
            if (prepared) info(MEDIA_INFO_VIDEO_RENDERING_START);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // IjkPlayer reports its native player's codes here and goes on to onCompletion when
            // onError returns false; this stub always sends MEDIA_ERROR_UNKNOWN with ExoPlayer's
            // error type as the extra, and ignores the return value.
            if (onErrorListener != null) onErrorListener.onError(IjkMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, error.type);
        }
    }
}
