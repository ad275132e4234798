package com.zenvinix.devs;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One entry of a player's video, audio or subtitle track list: where the track sits in the
 * renderer's track groups and the label the list shows. The "disable" entry has no groups (-1,
 * null, -1). selectedItemIs is the row the list ticks, -1 while none is.
 */
public class ExoTrackClass {

    /**
     * With rendererIndex this locates the track. For the disable entry trackGroups is null, so
     * check for it before use.
     */
    private final int trackGroupIndex;
    private final TrackGroupArray trackGroups;
    private final int rendererIndex;
    private final String label;
    /**
     * Starts at -1, so a fresh list ticks no row until setSelectedItemIs is called.
     */
    private int selectedItemIs = -1;

    public ExoTrackClass(int trackGroupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }

    public int getTrackGroupIndex() { return trackGroupIndex; }
    public TrackGroupArray getTrackGroups() { return trackGroups; }
    public int getRendererIndex() { return rendererIndex; }
    public String getLabel() { return label; }
    public int getSelectedItemIs() { return selectedItemIs; }
    public void setSelectedItemIs(int selectedItemIs) { this.selectedItemIs = selectedItemIs; }
}
