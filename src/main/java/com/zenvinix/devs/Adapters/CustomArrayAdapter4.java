/*
 * Lists VodCategory entries by title in category_text_item23, with a lock icon for censored
 * categories. Every getView call inflates a new row instead of reusing convertView.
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

public class CustomArrayAdapter4 extends ArrayAdapter<VodCategory> {
    private Context context;
    private Vector<VodCategory> values;

    public CustomArrayAdapter4(Context context, Vector<VodCategory> values) {
        super(context, R.layout.category_text_item23, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.category_text_item23, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        final ImageView movieLock = (ImageView) rowView.findViewById(R.id.movie_lock);

        textView.setText(values.get(position).getTitle());

        // A getCensored value of 0 hides the lock with GONE, so it takes no room. Any other value,
        // such as 1, shows it. The entry at position must be non-null, because its getters are
        // called directly.
        if (values.get(position).getCensored()==0){
            movieLock.setVisibility(View.GONE);
        } else {
            movieLock.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    }
