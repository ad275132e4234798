package com.zenvinix.devs.support;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test support: an AudioTrack that plays at the pace of the device clock that the driver moves,
 * as a device's does. Robolectric's own counts every frame written as played at once, so ExoPlayer
 * writes far ahead of its clock, its buffer then looks full and it stops loading, and it waits in
 * buffering for good (or fails as stuck) at whatever point the decoding had reached. Here the
 * playback head moves on by the time played, and never past the frames written.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedMs, seenAt;

    @Implementation
    @Override
    protected void play() {
        super.play();
        // Start the clock at play, so time before it is not counted as played.
        seenAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedMs = 0;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        int written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // Grows by the time since the last call, capped at the frames written: 96000 frames at
            // 48000 Hz cap it at 2000 ms.
            playedMs = Math.min(playedMs + now - seenAt, written * 1000L / track.getSampleRate());
        }
        // Moved while paused too, so paused time is never counted later.
        seenAt = now;
        return (int) Math.min(written, playedMs * track.getSampleRate() / 1000);
    }
}
