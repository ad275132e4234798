/*
 * Lists VOD categories by title, with a lock icon shown for any category whose getCensored value
 * is not 0. Each getView call inflates a new category_text_item25 row, and the recycled view
 * passed in is not used.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * CUSTOM ADAPTER CLASS FOR DISPLAYING VOD CATEGORIES ON LISTS
 */
public class MovieSeriesCatAdapter extends ArrayAdapter<VodCategory> {

    private final Context context;
    private final Vector<VodCategory> values;

    public MovieSeriesCatAdapter(Context context, Vector<VodCategory> values) {
        // This layout must hold label and movie_lock, which getView looks up by id.
        super(context, R.layout.category_text_item25, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.category_text_item25, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView textImage = (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(values.get(position).getTitle());
        // A value of 0 hides the icon; every other value, negative ones included, shows it.
        if(values.get(position).getCensored()==0){
            textImage.setVisibility(View.GONE);
        }else {
            textImage.setVisibility(View.VISIBLE);}
        return rowView;
    }
}
