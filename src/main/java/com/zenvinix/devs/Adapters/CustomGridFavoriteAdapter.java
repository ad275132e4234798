/*
 * Binds a Vector of Channel objects to grid cells that show a logo, the number and name, and a
 * clock icon for channels with an archive value. A cell the grid hands back is reused through the
 * holder kept in its tag. Otherwise the constructor's layout is inflated and its views are cached.
 * The cell is then filled from the channel at that position.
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

public class CustomGridFavoriteAdapter extends ArrayAdapter<Channel> {
    Vector<Channel> data=new Vector<Channel>();
    /**
     * context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    Context  context;int layoutResourceId;
    
    public CustomGridFavoriteAdapter(Context context, int layoutResourceId,
            Vector<Channel> channels) {
         // The Vector passed to super is the one kept in data, so positions from the adapter match
         // data.get.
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
           LayoutInflater inflater = ((Activity) context).getLayoutInflater();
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
        // Unlike the list adapters, this one uses a single space, so channel 5 named News reads "5
        // News".
        holder.chName.setText(channel.channelNumber()+" "+channel.channelName());
        // The clock is visible unless getArchive() equals "0". Both cases are set because a reused
        // cell may still show the last channel's icon.
        if(!(channel.getArchive().equals("0"))) {
            holder.timeShiftClock.setVisibility(View.VISIBLE);
        } else {
            holder.timeShiftClock.setVisibility(View.GONE);
        }
        // An empty logo URL shows only the placeholder, and a URL loads with the placeholder until
        // it arrives. Exceptions are printed and the cell is still returned.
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
