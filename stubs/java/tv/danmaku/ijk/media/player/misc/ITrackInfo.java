/*
 * Stand-in for IjkPlayer's ITrackInfo, which no registry serves: what the players read of a track.
 */
package tv.danmaku.ijk.media.player.misc;

/**
 * Unlike IjkPlayer's ITrackInfo, there is no getFormat() and only the audio type constant.
 */
public interface ITrackInfo {
    // The players also compare getTrackType() with the literal 2 for audio.
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
