/*
 * Stand-in for the IjkVideoView widget of IjkPlayer's sample code, which no registry serves: a
 * layout view that plays a URI with IjkMediaPlayer (and so with ExoPlayer 2.14.2) on a
 * SurfaceView that fills it, and hands the player's prepared, error and completion events to the
 * listeners set here. Like any view it is used from the main thread.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Drops the stream playing now, if any, and opens this one with these HTTP headers. */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(onPreparedListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setDataSource(getContext(), uri, headers);
        player.setDisplay(surfaceView.getHolder());
        player.prepareAsync();
    }

    /** The view draws no controller of its own; the players pass null here. */
    public void setMediaController(MediaController controller) {
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void seekTo(int msec) {
        if (player != null) player.seekTo(msec);
    }

    public int getDuration() {
        // This gives 0 until the duration is known, where IjkPlayer's sample view gives -1 outside
        // a playback state.
        return player == null ? 0 : (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
        if (player != null) player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
        if (player != null) player.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (player != null) player.setOnCompletionListener(listener);
    }
}
