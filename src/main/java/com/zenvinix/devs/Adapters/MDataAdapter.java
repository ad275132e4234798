/*
 * Supplies a settings grid with twelve fixed entries, each a label from result shown with the
 * drawable at the same index in imageId. The count comes from result alone, so an entry must be
 * added or removed in both arrays at the same index; if imageId runs shorter, getView throws for
 * the missing positions. Each call inflates a new setting_grid view, and getItem and getItemId
 * return the position, so callers tell entries apart by index.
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
import com.zenvinix.devs.SettingActivity;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY SETTING ITEMS ON GRID
 */
public class MDataAdapter extends BaseAdapter {
    Context context;
    /**
     * Position order here is the grid's display order; index i pairs with imageId[i].
     */
    public static String[] result = {
            "Wifi",
            "Change App Theme",
            "Check Updates",
            "Contact Us",
            "Delete All Cache",
            "Control",
            "Manage Categories",
            "Account Info",
            "Episodes Order",
            "Live Player",
            "Vod Player",
            "More Settings",

    };
    /**
     * Drawables for the labels above, in the same order.
     */
    public static int[] imageId = {
            R.drawable.wifiicon,
            R.drawable.displayicon,
            R.drawable.checkforupdate,
            R.drawable.contactdealer,
            R.drawable.deletecache,
            R.drawable.pass,
            R.drawable.man_cat,
            R.drawable.account_info,
            R.drawable.order11,
            R.drawable.liveplayicon,
            R.drawable.playicon,
            R.drawable.allsettings,

    };
    /**
     * Static field, reassigned by every constructor call and shared across instances.
     */
    private static LayoutInflater inflater = null;

    public MDataAdapter(SettingActivity SettingActivity) {
        this.context = SettingActivity;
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
        View rowView;
        // Inflated with no parent each time, so the recycled view argument is never reused and
        // root layout parameters are dropped.
        rowView = inflater.inflate(R.layout.setting_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textViewsetting);
        holder.img = (ImageView) rowView.findViewById(R.id.imageViewsetting);
        holder.tv.setText(result[position]);
        holder.img.setImageResource(imageId[position]);
        return rowView;
    }
}
