/*
 * Shows available subtitles as rows with each subtitle's id and name. Items come from
 * ArrayAdapter's own list through getItem, and rows are recycled with a ViewHolder stored in the
 * view tag so child views are looked up once per inflated row.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.Models.Subtitle;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY VARIOUS AVAILABLE SUBTITLES ON A LIST
 */
public class SubtitleAdapter extends ArrayAdapter<Subtitle> {

    /**
     * Set only by the two-argument constructor; getView reads items through getItem instead.
     */
    private Vector<Subtitle> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView subId;
        TextView subName;
    }

    /**
     * Starts the adapter with no items, and dataSet stays null.
     */
    public SubtitleAdapter(Context context2) {
        super(context2, R.layout.subtitle_layout);
        mContext = context2;
    }


    public SubtitleAdapter(Vector<Subtitle> data, Context context) {
        super(context, R.layout.subtitle_layout, data);
        this.dataSet = data;
        this.mContext = context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Subtitle dataModel = getItem(position);
        ViewHolder viewHolder;

        View result;
        // Only a missing view is inflated; a recycled one already carries its holder.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.subtitle_layout, parent, false);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.subName = (TextView) convertView.findViewById(R.id.sub_name);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }


        // Concatenating with "" hands setText a string; an int passed straight to setText would be
        // read as a string resource id.
        viewHolder.subId.setText(""+dataModel.getSubId());
        viewHolder.subName.setText(dataModel.getSubName());
        return result;
    }
}
