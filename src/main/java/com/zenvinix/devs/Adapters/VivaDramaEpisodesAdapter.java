/*
 * Shows episode names in a grid, one cell per string in the list given to the constructor, in list
 * order. Each getView call inflates a new episodes_grid_items view and sets its text. getItem and
 * getItemId return the position, so callers map a clicked cell back to the list by index.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinix.devs.R;

import java.util.ArrayList;

public class VivaDramaEpisodesAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> EpNameList;
    /**
     * Static, so the latest constructor call sets the inflater for every instance.
     */
    private static LayoutInflater inflater = null;

    public VivaDramaEpisodesAdapter(Context tvSeriesSeasonActivity, ArrayList<String> EpNameList) {


        this.EpNameList = EpNameList;
        this.context = tvSeriesSeasonActivity;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Read from the caller's list on each call, so it follows that list's later changes.
        return EpNameList.size();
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
        // The recycled view argument is not used, and with no parent the item layout's root
        // parameters are ignored.
        rowView = inflater.inflate(R.layout.episodes_grid_items, null);
        holder.os_text = (TextView) rowView.findViewById(R.id.episode_tv);
        holder.os_text.setText(EpNameList.get(position));
        return rowView;
    }
}
