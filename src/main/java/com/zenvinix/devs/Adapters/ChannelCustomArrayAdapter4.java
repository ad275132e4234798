/*
 * Shows each channel name from values in text_item22, with a lock icon whose visibility comes from
 * the static ChannelManager.censoredMap, keyed by that name. Rows are inflated fresh on every
 * call, so the icon state is worked out again for each row.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.ChannelManager;
import com.zenvinix.devs.R;

import java.util.Vector;

public class ChannelCustomArrayAdapter4 extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;
    private static final String TAG = "ChannelCustomArrayAdapt";

    public ChannelCustomArrayAdapter4(Context context, Vector<String> values) {
        super(context, R.layout.text_item22, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.text_item22, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        final ImageView movieLock = (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(values.get(position));

        // A name with no map entry, or with the value 0, hides the lock with GONE, so it takes no
        // space. Any other value shows it. For example, a name mapped to 1 gets the lock, and a
        // name missing from the map does not.
        try {
            if (ChannelManager.censoredMap.get(values.get(position))==null){
                movieLock.setVisibility(View.GONE);
            } else {
                if(ChannelManager.censoredMap.get(values.get(position))==0){
                    movieLock.setVisibility(View.GONE);
                } else {
                    movieLock.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // An exception from the lookup is only printed, and the icon keeps whatever visibility
            // the layout inflated it with.
            e.printStackTrace();
        }
        return rowView;
    }

}
