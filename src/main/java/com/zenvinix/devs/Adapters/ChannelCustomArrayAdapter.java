/*
 * Shows each string of values as a single text row from text_item2. It inflates a new row on every
 * getView call rather than reusing convertView.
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

public class ChannelCustomArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;
    private Vector<String> numbers;

    public ChannelCustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.text_item2, values);
        this.context = context;
        this.values = values;
    }

    /**
     * This form also stores numbers, but getView still builds every row from values alone.
     */
    public ChannelCustomArrayAdapter(Context context, Vector<String> values,Vector<String> numbers) {
        super(context, R.layout.text_item2, values);
        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.text_item2, parent, false);
        // values is also the list handed to ArrayAdapter, so the adapter's row count and this
        // position lookup stay in step.
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);

        textView.setText(values.get(position));
        return rowView;
    }

}
