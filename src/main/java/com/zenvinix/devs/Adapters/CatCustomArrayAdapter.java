/*
 * Shows each category name as a checkbox row, checked unless the name appears in hideCats. Every
 * getView call inflates a new row and ignores convertView, so no checkbox state from an earlier
 * row can carry into another.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zenvinix.devs.R;

import java.util.Vector;

public class CatCustomArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values, hideCats;

    private static final String TAG = "CatCustomArrayAdapter";

    public CatCustomArrayAdapter(Context context, Vector<String> values, Vector<String> hideCats) {
        super(context, R.layout.text_item23, values);
        this.context = context;
        this.values = values;
        this.hideCats = hideCats;
        Log.d(TAG, "CatCustomArrayAdapter: constructor");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.text_item23, parent, false);
        CheckBox textView = rowView.findViewById(R.id.cat_checkbox);
        textView.setText(values.get(position));
        // contains compares with equals, so a name is unchecked only when it exactly matches an
        // entry in hideCats. Setting the state here never writes anything back to hideCats.
        if (hideCats.contains(values.get(position))){
            textView.setChecked(false);
        } else {
            textView.setChecked(true);
        }

        return rowView;
    }

    public interface onAddClickListener {
        void onAddItemClick(int position);
    }

}
