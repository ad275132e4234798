/*
 * Shows a list of category names, each with an image that marks whether that category is stored as
 * hidden. On every row draw, getView reloads the hidden set from CatDatabase, choosing the table
 * from the iscat string given at construction ("live", "vod" or "series", case ignored). It then
 * builds a key from the connected server name plus the row's name and checks it against that set.
 * A match shows the lock drawable with content description "lockit"; any other row shows the allow
 * drawable with "allowit".
 */
package com.zenvinix.devs.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;
import com.zenvinix.devs.R;

import java.util.Vector;

public class HideMobileCatAdapter extends ArrayAdapter<String> {

    private static final String TAG = "CatCustomArrayAdapter";
    private final Context context;
    private final Vector<String> values;
    /**
     * Replaced on each getView call by the vector read from the database, so it holds no state
     * between rows.
     */
    private Vector<String> hideCats;
    int layoutResourceId;
    String catIs;

    /**
     * Database helper built from the same context; getView queries it once per row drawn.
     */
    CatDatabase catDatabase;

    /**
     * resource must be a layout holding cat_img and cat_name, and context must be an Activity,
     * because getView casts it to get the inflater.
     */
    public HideMobileCatAdapter(Context context, int resource, Vector<String> values, String iscat) {
        super(context, resource, values);
        this.layoutResourceId = resource;
        this.context = context;
        catIs = iscat;
        catDatabase = new CatDatabase(context);
        hideCats = new Vector<>();
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        channelListDialogHolder holder = null;
        // If catIs matches none of the three values, the set stays empty after this clear, so
        // every row shows as allowed.
        hideCats.clear();
        if (catIs.equalsIgnoreCase("live")) {
            hideCats = catDatabase.getCategoryData("cattable");
        }
        if (catIs.equalsIgnoreCase("vod")) {
            hideCats = catDatabase.getCategoryData("movietable");
        }
        if (catIs.equalsIgnoreCase("series")) {
            hideCats = catDatabase.getCategoryData("seriestable");
        }

        // A recycled row already carries its holder in the tag, so only new rows are inflated and
        // searched for child views.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.catImage = (ImageView) row.findViewById(R.id.cat_img);
            holder.catName = (TextView) row.findViewById(R.id.cat_name);
            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }
        holder.catName.setText(values.get(position));

        // Example: server name "S1" and category "Sports" give the key "S1Sports". The same
        // category name hidden under one server therefore does not lock it under another.
        String nameToBeHidden = Constants.connectedServerName + values.get(position);
        if(hideCats.contains(nameToBeHidden)){
            holder.catImage.setBackgroundResource(R.drawable.lock_pic);
            holder.catImage.setContentDescription("lockit");
        }else {
            holder.catImage.setBackgroundResource(R.drawable.allow_pic);
            holder.catImage.setContentDescription("allowit");
        }
        return row;
    }

    /**
     * Caches the row's two child views so a recycled row can skip findViewById.
     */
    static class channelListDialogHolder {
        ImageView catImage;
        TextView catName;
    }
}
