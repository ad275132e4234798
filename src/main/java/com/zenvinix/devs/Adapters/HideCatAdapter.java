package com.zenvinix.devs.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * Shows category names as checkboxes, checking each category unless it appears in a hidden list
 * read from CatDatabase. On every getView call the list is reloaded from the table chosen by
 * catIs. That table is cattable for "live", movietable for "vod" and seriestable for "series",
 * matched ignoring case. Row views are reused through a holder kept in the row's tag.
 */
public class HideCatAdapter extends ArrayAdapter<String> {
    private static final String TAG = "CatCustomArrayAdapter";
    private final Context context;
     private final Vector<String> values;
     int layoutResourceId;
     /**
      * Starts as an empty Vector, so an unmatched catIs leaves nothing hidden.
      */
     private Vector<String> hideCats = null;

    String catIs;
     CatDatabase catDatabase;
    public HideCatAdapter(Context context, int layoutResourceId, Vector<String> values, String catIs) {
         super(context, layoutResourceId, values);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
         this.catIs=catIs;
         this.catDatabase = new CatDatabase(context);
         this.hideCats = new Vector<>();
         this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


         // Clearing first means that a catIs matching none of the three types gives an empty list,
         // so every box is checked.
         hideCats.clear();

        if(catIs.equalsIgnoreCase("live")) {
            hideCats = catDatabase.getCategoryData("cattable");
        }

        if(catIs.equalsIgnoreCase("vod")){
            hideCats = catDatabase.getCategoryData("movietable");
        }

        if(catIs.equalsIgnoreCase("series")){
            hideCats = catDatabase.getCategoryData("seriestable");
        }

        channelListDialogHolder holder = null;
        View row = convertView;
        if (row == null) {
            // context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new HideCatAdapter.channelListDialogHolder();
            holder.checkBox = (CheckBox) row.findViewById(R.id.cat_checkbox);
            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }
        holder.checkBox.setText(values.get(position));
        // The database entries carry the connected server name as a prefix. With server name "S1",
        // the category "Sports" is looked up as "S1Sports".
        String catName = Constants.connectedServerName+values.get(position);
        // A listed name is unchecked and any other is checked. Both cases are set so a recycled
        // row does not keep an earlier state.
        if (hideCats.contains(catName)) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
        return row;}
    static class channelListDialogHolder {
        CheckBox checkBox;
    }


  }
