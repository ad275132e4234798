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
 * Shows each VodCategory as a row with its title and a lock icon for censored categories. It uses
 * the fixed category_text_item233 layout, and every getView call inflates a new row without
 * reusing convertView.
 */
public class CustomTvArrayAdapter4 extends ArrayAdapter<VodCategory> {
    private final Context context;
     private final Vector<VodCategory> values;

    public CustomTvArrayAdapter4(Context context,Vector<VodCategory> vector) {
         // The Vector given to super is kept as values, so getCount and values.get(position) refer
         // to the same items.
         super(context, R.layout.category_text_item233, vector);
        this.context = context;
        this.values = vector;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the context's system service, so any Context works here, not
        // only an Activity.
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_text_item233, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(values.get(position).getTitle());

        // A censored value of 0 hides the lock with GONE, and any other number, such as 1, shows
        // it.
        if(values.get(position).getCensored()==0){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
        }


        return rowView;
    }
   
    
    

    
}
