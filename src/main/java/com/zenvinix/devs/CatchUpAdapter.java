/*
 * Binds catch-up channels to rows that show a name and a logo, keeping each row's views in a
 * holder in its tag so recycled rows skip findViewById. The vector passed in is the caller's own
 * list, which the caller edits before calling notifyDataSetChanged to refresh the rows.
 */
package com.zenvinix.devs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Models.CatchUpChannel;

import java.util.Vector;

public class CatchUpAdapter extends ArrayAdapter<CatchUpChannel> {

    private static final String TAG = "CatchUpAdapter";

    Context context;
    int layoutResourceId;
    Vector<CatchUpChannel> data = new Vector<CatchUpChannel>();

    public CatchUpAdapter(Context context, int layoutResourceId, Vector<CatchUpChannel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        channelListDialogHolder holder = null;

        if (row == null) {
            // The context must be an Activity because the inflater is taken from it; any other
            // Context throws a ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.chLogo = row.findViewById(R.id.chan_logo);
            holder.chName = row.findViewById(R.id.chan_name);

            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        CatchUpChannel channel = data.get(position);
        holder.chName.setText(channel.getName());

        try {

            // An empty icon string loads the bundled placeholder directly; otherwise the icon URL
            // loads with that placeholder shown meanwhile. A null icon string throws here and is
            // caught, so a recycled row keeps its previous logo.
            if (channel.getStreamIcon().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                Picasso.with(context).load(channel.getStreamIcon())
                        .placeholder(R.drawable.placefinal2).into(holder.chLogo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    static class channelListDialogHolder {
        ImageView chLogo;
        TextView chName;
    }

}
