/*
 * Lists channel names, each row showing a lock icon when the channel is marked in the shared
 * ChannelManager.censoredMap. The lookup uses the row's name as key: a missing entry or a value of
 * 0 hides the icon, and any other value shows it. Each getView call inflates a new text_item21
 * row.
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

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY CHANNELS ON LIST
 */
public class MobileChannelCustomArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "ChannelCustomArrayAdapt";
    private final Context context;
    private final Vector<String> values;

    public MobileChannelCustomArrayAdapter(Context context, Vector<String> values) {
        // The layout passed here must contain cat_name and movie_lock, which getView looks up.
        super(context, R.layout.text_item21, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is not used, so every row is inflated fresh.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.text_item21, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView lockImage = (ImageView) rowView.findViewById(R.id.movie_lock);


        textView.setText(values.get(position));

        // Any exception from the map lookup is printed and the icon keeps whatever visibility the
        // layout gives it.
        try{
            // The null check comes first so that a name missing from the map hides the icon
            // instead of reaching the comparison with 0.
            if(ChannelManager.censoredMap.get(values.get(position))==null){
                lockImage.setVisibility(View.GONE);
            }else if(ChannelManager.censoredMap.get(values.get(position))==0){
                lockImage.setVisibility(View.GONE);
            }else {
                lockImage.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rowView;
    }
}
