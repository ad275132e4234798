/*
 * Displays each string in values as a text row from category_text_item_list. It inflates a new row
 * on every getView call instead of reusing convertView.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.R;

import java.util.Vector;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;
    private Vector<String> numbers;
    public CustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.category_text_item_list, values);
        this.context = context;
        this.values = values;
    }

    /**
     * This form also stores numbers, but getView still fills every row from values only.
     */
    public CustomArrayAdapter(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.category_text_item_list, values);
        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.category_text_item_list, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        // position indexes values, the same list given to ArrayAdapter, so the row count and this
        // lookup stay in step.
        textView.setText(values.get(position));

            return rowView;
    }

    }
