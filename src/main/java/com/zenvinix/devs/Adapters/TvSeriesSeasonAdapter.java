/*
 * Shows series episodes in a grid, one cell per SeriesFile holding that file's name. The count
 * follows the size of the vector given to the constructor. Each getView call inflates a new
 * episodes_grid_items view, and getItem and getItemId return the position itself.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinix.devs.Models.SeriesFile;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY SERIES EPISODES ON GRID VIEW
 */
public class TvSeriesSeasonAdapter extends BaseAdapter {
    Context context;
    Vector<SeriesFile> seriesFileList;
    /**
     * Static, so each constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public TvSeriesSeasonAdapter(Context context, Vector<SeriesFile> seriesFileList) {
        this.seriesFileList = seriesFileList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Taken from the caller's vector each time, so it reflects later changes made to that
        // vector.
        return seriesFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView os_text;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // The recycled view is not reused, and no parent is passed, so root layout parameters are
        // dropped.
        rowView = inflater.inflate(R.layout.episodes_grid_items, null);
        holder.os_text = (TextView) rowView.findViewById(R.id.episode_tv);
        holder.os_text.setText(seriesFileList.get(position).getName());
        return rowView;
    }
}
