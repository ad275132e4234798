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

/**
 * Turns a Vector of Channel objects into rows with a logo, the number and name, and a clock icon.
 * When the list passes a recycled row, its holder comes from the tag. Otherwise the row is
 * inflated from the constructor's layout id and a holder caching its three views is attached. The
 * channel at the position is then written into the holder's views.
 */
public class CustomeFavoriteAdapter extends ArrayAdapter<Channel> {
    Vector<Channel> data=new Vector<Channel>();
    /**
     * context is cast to Activity in getView for its inflater, so building this adapter with a
     * non-Activity context fails on the first new row.
     */
    Context  context;int layoutResourceId;
    
    public CustomeFavoriteAdapter(Context context, int layoutResourceId,
            Vector<Channel> channels) {
         // data and the ArrayAdapter share one Vector, so the adapter's count bounds the position
         // used in data.get.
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
        // Number and name are joined with two spaces, so channel 12 named Sports reads "12
        // Sports".
        holder.chName.setText(channel.channelNumber()+"  "+channel.channelName());
        // The clock shows for any archive string except "0". It is set in both cases so a recycled
        // row does not keep the earlier visibility.
        if(!(channel.getArchive().equals("0"))) {
            holder.timeShiftClock.setVisibility(View.VISIBLE);
        } else {
            holder.timeShiftClock.setVisibility(View.GONE);
        }
        // With an empty URL the placeholder is loaded on its own. Otherwise Picasso shows it while
        // the logo downloads. Thrown exceptions are printed and the row is returned anyway.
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
