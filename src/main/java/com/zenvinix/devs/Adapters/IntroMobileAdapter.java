/*
 * Feeds a grid with two fixed entries, pairing each label in result with the drawable at the same
 * index in imageId and inflating intro_mobile_grid for each. getCount uses the label count, so
 * both arrays must keep the same length and order. Every getView call builds a new view rather
 * than reusing the recycled one. getItem and getItemId both return the position itself.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.R;
import com.zenvinix.devs.SplashActivity;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY INTRO ITEMS ON GRID
 */
public class IntroMobileAdapter extends BaseAdapter {
    Context context;
    /**
     * Grid labels; entry i is shown with imageId[i].
     */
    public static String[] result = {
            "START",
            "SETTINGS",

    };
    public static int[] imageId = {
            R.drawable.start1,
            R.drawable.allsettings,

    };
    /**
     * Static, so the latest constructor call sets the inflater for all instances.
     */
    private static LayoutInflater inflater = null;

    public IntroMobileAdapter(SplashActivity SplashActivity) {
        this.context = SplashActivity;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return result.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        // No parent is given, so layout parameters on the root of intro_mobile_grid are ignored.
        View rowView = inflater.inflate(R.layout.intro_mobile_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textViewsetting);
        holder.img = (ImageView) rowView.findViewById(R.id.imageViewsetting);
        holder.tv.setText(result[position]);
        holder.img.setImageResource(imageId[position]);
        return rowView;
    }
}
