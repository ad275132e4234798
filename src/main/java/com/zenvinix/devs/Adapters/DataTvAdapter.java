/*
 * Feeds the TV settings grid from two parallel arrays of 13 labels and 13 drawables, one cell per
 * index. It drops the theme entry that DataAdapter has, so the same position names a different
 * setting in the two adapters. Each getView inflates a new setting_grid cell.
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
import com.zenvinix.devs.SettingsTvActivity;

public class DataTvAdapter extends BaseAdapter {
    Context context;
    /**
     * Static, so the last constructed DataTvAdapter supplies the inflater for every instance.
     */
    private static LayoutInflater inflater = null;
    /**
     * Index 1 here is Check Updates, while DataAdapter has Change App Theme at 1, and later
     * entries shift by one.
     */
    public static String[] result = { "Wifi", "Check Updates", "Contact Us",
            "Delete All Cache", "Parental Control", "Manage Categories",
            "Account Info", "Episodes Order", "Live Player", "Vod Player", "Change Your Account",
            "Manage Live Time", "More Settings"};

    /**
     * Kept in the same order and length as result, because getView reads both arrays with the same
     * position.
     */
    public static int[] imageId = {R.drawable.wifiicon,  R.drawable.checkforupdate,
            R.drawable.contactdealer, R.drawable.deletecache, R.drawable.pass, R.drawable.man_cat,
            R.drawable.account_info, R.drawable.order11, R.drawable.liveplayicon, R.drawable.playicon,
            R.drawable.updateinfo,R.drawable.sleeptime,R.drawable.allsettings};

    public DataTvAdapter(SettingsTvActivity settingActivity) {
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

        // getItem returns the position number, not the label at that position.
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
