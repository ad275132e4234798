/*
 * Shows each string as a category row whose lock icon appears only when ChannelManager.censoredMap
 * holds a non-zero value for that name. Every call inflates a new row from text_item25 and does
 * not reuse the recycled view.
 */
package com.zenvinix.devs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class ChannelCustomArrayAdapter4 extends ArrayAdapter<String> {

    private static final String TAG = "ChannelCustomArrayAdapt";

    private final Context context;
    private final Vector<String> values;

    public ChannelCustomArrayAdapter4(Context context, Vector<String> values) {
        super(context, R.layout.text_item25, values);
        this.context = context;
        this.values = values;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item25, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView lockImage = (ImageView) rowView.findViewById(R.id.movie_lock);

        textView.setText(values.get(position));

        try {
            // A name absent from the map, or mapped to zero, hides the lock icon, and any other
            // value shows it; a value of 1, for example, makes the icon visible.
            if(ChannelManager.censoredMap.get(values.get(position)) == null){
                lockImage.setVisibility(View.GONE);
            }else if(ChannelManager.censoredMap.get(values.get(position)) == 0){
                lockImage.setVisibility(View.GONE);
            }else{
                lockImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
