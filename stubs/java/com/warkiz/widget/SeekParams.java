/*
 * Stand-in for IndicatorSeekBar's SeekParams, which no registry serves: what a seek bar change
 * tells OnSeekChangeListener.onSeeking.
 */
package com.warkiz.widget;

public class SeekParams {
    public final int progress;
    public final boolean fromUser;

    public SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
