/*
 * Supplies the settings grid with 14 cells, each pairing a label from result with the drawable at
 * the same index in imageId. The count comes from result.length, so both arrays must stay the same
 * length and in the same order. Every getView call inflates a new setting_grid cell.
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

public class DataAdapter extends BaseAdapter {
    Context context;
    /**
     * Static, so each new DataAdapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    /**
     * Positions are fixed by this order: position 0 is Wifi and position 1 is Change App Theme.
     */
    public static String[] result = { "Wifi", "Change App Theme", "Check Updates", "Contact Us",
            "Delete All Cache", "Parental Control", "Manage Categories",
            "Account Info", "Episodes Order", "Live Player", "Vod Player", "Change Your Account",
            "Manage Live Time", "More Settings"};

    /**
     * Must stay parallel to result. Removing or reordering one entry without the other mislabels
     * the icons or throws ArrayIndexOutOfBoundsException.
     */
    public static int[] imageId = {R.drawable.wifiicon, R.drawable.displayicon, R.drawable.checkforupdate,
            R.drawable.contactdealer, R.drawable.deletecache, R.drawable.pass, R.drawable.man_cat,
            R.drawable.account_info, R.drawable.order11, R.drawable.liveplayicon, R.drawable.playicon,
            R.drawable.updateinfo,R.drawable.sleeptime,R.drawable.allsettings};

    public DataAdapter(SettingActivity settingActivity) {
        context = settingActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return result.length;
    }

    @Override
    public Object getItem(int position) {

        // The item is the position itself, boxed as an Integer, not the label.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is only local here. It is never stored in a tag, and convertView is not
        // reused.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.setting_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textViewsetting);
        holder.img = (ImageView) rowView.findViewById(R.id.imageViewsetting);
        holder.tv.setText(result[position]);
        //set icons here
        holder.img.setImageResource(imageId[position]);
        return rowView;
    }

}
