/*
 * Supplies a settings grid with thirteen fixed entries, each a label from result shown with the
 * drawable at the same index in imageId. The count is taken from result alone, so every change
 * must be made in both arrays at the same index; a shorter imageId makes getView throw for the
 * missing positions. Each getView call inflates a new setting_mobile_grid view, and getItem and
 * getItemId return the position, so entries are identified by index only.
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
import com.zenvinix.devs.SettingsMobileActivity;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY SETTING ITEMS ON GRID
 */
public class SettingsMobileAdapter extends BaseAdapter {
    Context context;
    /**
     * Display order of the grid; label i is shown with imageId[i].
     */
    public static String[] result = {
            "Wifi",
            "Check Updates",
            "Contact Us",
            "Delete All Cache",
            "Parental Control",
            "Manage Categories",
            "Account Info",
            "Episodes Order",
            "Live Player",
            "Vod Player",
            "Change Your Account",
            "Manage Live Time",
            "More Settings",

    };
    /**
     * Drawables for the labels above, in matching order.
     */
    public static int[] imageId = {
            R.drawable.wifiicon,
            R.drawable.checkforupdate,
            R.drawable.contactdealer,
            R.drawable.deletecache,
            R.drawable.pass,
            R.drawable.man_cat,
            R.drawable.account_info,
            R.drawable.order11,
            R.drawable.liveplayicon,
            R.drawable.playicon,
            R.drawable.updateinfo,
            R.drawable.sleeptime,
            R.drawable.allsettings,

    };
    /**
     * Static, so each constructor call replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;

    public SettingsMobileAdapter(SettingsMobileActivity SettingsMobileActivity) {
        this.context = SettingsMobileActivity;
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
        // The recycled view argument is ignored and no parent is given, so root layout parameters
        // of the item layout are not applied.
        View rowView = inflater.inflate(R.layout.setting_mobile_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textViewsetting);
        holder.img = (ImageView) rowView.findViewById(R.id.imageViewsetting);
        holder.tv.setText(result[position]);
        holder.img.setImageResource(imageId[position]);
        return rowView;
    }
}
