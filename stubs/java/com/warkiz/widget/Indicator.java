/*
 * Stand-in for IndicatorSeekBar's Indicator, which no registry serves: the text that
 * IndicatorSeekBar shows above its thumb, shown while its content view is visible.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class Indicator {
    private final TextView contentView;

    Indicator(Context context) {
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(12);
    }

    public View getContentView() {
        return contentView;
    }
}
