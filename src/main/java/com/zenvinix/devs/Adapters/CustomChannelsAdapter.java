/*
 * Fills list rows from a Vector of Channel objects, each showing a logo, the channel number and
 * name, and a clock icon. getView reuses the row the list passes in and reads its views from the
 * holder stored in the tag. Otherwise it inflates the layout given to the constructor and stores a
 * new holder. Each call then binds the channel at that position, and Picasso loads the logo.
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

import com.squareup.picasso.Picasso;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.R;

import java.util.Vector;

public class CustomChannelsAdapter extends ArrayAdapter<Channel> {
    Vector<Channel> data=new Vector<Channel>();
    /**
     * getView casts context to Activity to get its inflater, so it must be an Activity or the
     * first inflate throws ClassCastException.
     */
    Context  context;int layoutResourceId;
    
    public CustomChannelsAdapter(Context context, int layoutResourceId,
            Vector<Channel> channels) {
         // The same Vector goes to ArrayAdapter, so getCount and data.get(position) index the same
         // items.
         super(context, layoutResourceId,  channels);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = channels;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         

        View row = convertView;
        channelListDialogHolder holder = null;

        if (row == null) {
           LayoutInflater inflater = ((Activity) this.context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new channelListDialogHolder();

            holder.chLogo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.chName=(TextView) row.findViewById(R.id.chan_name);
            holder.timeShiftClock = (ImageView) row.findViewById(R.id.timeshift_clock);
            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        Channel channel = data.get(position);

        // Two spaces separate number and name, so channel 5 named News shows as "5  News".
        holder.chName.setText(channel.channelNumber()+"  "+channel.channelName());
        // Any archive value other than the string "0" shows the clock, and "0" hides it with GONE.
        // Both branches set visibility because a recycled row keeps the previous channel's state.
        if(!(channel.getArchive().equals("0"))) {
            holder.timeShiftClock.setVisibility(View.VISIBLE);
        } else {
            holder.timeShiftClock.setVisibility(View.GONE);
        }
        // An empty URL loads the placeholder drawable directly. An exception here, such as from a
        // null URL, is printed and the row is still returned.
        try{
            if (channel.logoUrl().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                Picasso.with(context).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (channel.getArchive().equals("0")) {

        }else{

        }
        
        return row;
    }

    static class channelListDialogHolder {
         ImageView chLogo;
         TextView chName;
         ImageView timeShiftClock;
    }


  }
