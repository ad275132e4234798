/*
 * Stand-in for the IndicatorSeekBar widget, which no registry serves: a SeekBar that reports its
 * changes to an OnSeekChangeListener with SeekParams, draws its indicator text above the thumb
 * (the format with "${PROGRESS}" replaced by the progress) while the indicator's content view is
 * visible, and can hide its thumb.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Unlike the library's widget, which extends View, this extends SeekBar, so SeekBar's own methods
 * and listener are reachable here.
 */
public class IndicatorSeekBar extends SeekBar {
    private final Indicator indicator;
    private String indicatorTextFormat = "${PROGRESS}";

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void hideThumb(boolean hide) {
        Drawable thumb = getThumb();
        if (thumb != null) thumb.setAlpha(hide ? 0 : 255);
        invalidate();
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextView text = (TextView) indicator.getContentView();
        if (text.getVisibility() != View.VISIBLE) return;
        text.setText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())));
        text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float thumbX = getPaddingLeft() + (getMax() > 0 ? trackWidth * getProgress() / (float) getMax() : 0);
        float left = Math.max(0, Math.min(getWidth() - text.getWidth(), thumbX - text.getWidth() / 2f));
        canvas.save();
        canvas.translate(left, 0);
        text.draw(canvas);
        canvas.restore();
    }
}
