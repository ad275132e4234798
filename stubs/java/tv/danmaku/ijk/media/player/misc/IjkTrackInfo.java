/*
 * Stand-in for IjkPlayer's IjkTrackInfo, which no registry serves: one track of the stream that
 * IjkMediaPlayer plays, read from ExoPlayer's track format.
 */
package tv.danmaku.ijk.media.player.misc;

import com.google.android.exoplayer2.Format;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final Format format;

    public IjkTrackInfo(int trackType, Format format) {
        this.trackType = trackType;
        this.format = format;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return format.language == null ? "und" : format.language;
    }

    /** The codec, the picture size for video, the bit rate and the language, comma separated. */
    @Override
    public String getInfoInline() {
        // IjkPlayer's starts with the track type and codec; this starts with the MIME type.
        StringBuilder info = new StringBuilder(String.valueOf(format.sampleMimeType));
        if (format.width > 0 && format.height > 0) {
            info.append(", ").append(format.width).append('x').append(format.height);
        }
        if (format.bitrate > 0) {
            info.append(", ").append(format.bitrate / 1000).append(" kb/s");
        }
        return info.append(", ").append(getLanguage()).toString();
    }
}
