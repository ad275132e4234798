/*
 * Shows favourite movies as rows with the movie name and a poster loaded by Picasso, using one
 * placeholder drawable both while loading and on error. Rows are recycled through a holder stored
 * in the view tag, so only new rows are inflated. getPublishDay turns an upload date in d/M/yyyy
 * form into a display label: a day count to today, from Utils, picks "Today", "Yesterday" or "Last
 * Week", and older dates give the month name and year.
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
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.R;
import com.zenvinix.devs.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * CUSTOM ADAPTER CLASS TO DISPLAY FAVOURITE MOVIES
 */
public class MovieFavouriteAdapter extends ArrayAdapter<VodChannel> {
    /**
     * Set to the caller's vector in the constructor, so rows follow that vector's contents by
     * position.
     */
    Vector<VodChannel> data = new Vector<>();
    Context context;
    int layoutResourceId;
    /**
     * Pattern used both to format today and to parse the upload date in getPublishDay.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    Utils checkUtils;


    /**
     * context2 must be an Activity, since getView casts it to get the layout inflater; resource
     * must contain movie_logo and label.
     */
    public MovieFavouriteAdapter(Context context2, int resource, Vector<VodChannel> channelList) {
        super(context2, resource, channelList);
        layoutResourceId = resource;
        context = context2;
        data = channelList;
        checkUtils = new Utils();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        channelListDialogHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.movieLogo = (ImageView) row.findViewById(R.id.movie_logo);
            holder.name = (TextView) row.findViewById(R.id.label);
            row.setTag(holder);
        }
        else
        {
            holder = (channelListDialogHolder) row.getTag();
        }
        VodChannel vodMovie = data.get(position);
        holder.name.setText(vodMovie.channelName());
        vodMovie.getPubDate().equals("null");
        // A failure from Picasso is printed and the row is still returned with its name set.
        try {
            // fit() scales the image to the ImageView's measured size, waiting for layout if it is
            // not yet measured.
            Picasso.with(context).load(vodMovie.logoUrl()).fit().placeholder(R.drawable.placeholderblue1)
                    .error(R.drawable.placeholderblue1).into(holder.movieLogo);
        }catch (Exception e){
            e.printStackTrace();
        }

        return row;
    }

    /**
     * method to generate date according to movie upload date
     * @param curDate String date of movie upload date
     * @return String date to display in textViews
     */
    private String getPublishDay(String curDate) {
        String DateToStr ;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        DateToStr = format.format(cal.getTime());
        // Today is formatted with the same pattern as curDate so both strings reach the day-count
        // helper in one form.
        long day = checkUtils.getDaysBetweenDates(curDate, DateToStr);
        String monthname = "month";
        if(day==0){
            monthname = "Today";
        }else if(day == 1){
            monthname = "Yesterday";
        }else if(day==2||day==3||day==4||day==5||day==6||day==7){
            monthname = "Last Week";
        }else{
            // Full month name then four-digit year, built from the parsed upload date.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM yyyy");
            try {
                Date dt = format.parse(curDate);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(dt);
                monthname = simpleDateFormat2.format(cal1.getTime());
            } catch (ParseException e) {
                // If curDate does not parse, the label stays "month".
                e.printStackTrace();
            }
        }
        return monthname;
    }

    /**
     * Caches the poster and name views of a row for reuse.
     */
    static class channelListDialogHolder {
        ImageView movieLogo;
        TextView name;
    }
}
