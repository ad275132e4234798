package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.Models.ChannelEpgListings;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * Lists a channel's EPG entries with title and a start-to-end time range.
 */
public class EpgListingAdapter extends ArrayAdapter<ChannelEpgListings> {

	Context mContext;
	private Vector<ChannelEpgListings> dataSet;
	String programsTimeStr;

	/**
	 * Starts with no items and leaves dataSet null; items must be added through the ArrayAdapter
	 * methods.
	 */
	public EpgListingAdapter(Context context) {
		super(context, R.layout.epg_listing_row_item);
		mContext = context;
	}

	public EpgListingAdapter(Vector<ChannelEpgListings> data, Context context) {
		super(context, R.layout.epg_listing_row_item, data);
		this.dataSet = data;
		this.mContext = context;
	}

	private static class ViewHolder {
		TextView programName;
		TextView programDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ChannelEpgListings epgListItem = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		final View result;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.epg_listing_row_item,
					parent, false);
			viewHolder.programName = (TextView) convertView
					.findViewById(R.id.program_name);
			viewHolder.programDate = (TextView) convertView
					.findViewById(R.id.program_date);

			result = convertView;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			result = convertView;
		}

		// Reset on each call because the field keeps the previous row's text.
		programsTimeStr = "";
		// keep only the time part after the first space of start and end times
		int timeStartIndx = epgListItem.getStartTime().indexOf(
				" ");
		// Requires a space after index 0; a time with none, or one starting with a space,
		// contributes nothing, leaving only " - ".
		if (timeStartIndx > 0) {
			programsTimeStr = epgListItem.getStartTime()
					.substring(timeStartIndx + 1);
		}
		// Example: "2020-01-01 10:00" and "2020-01-01 11:30" give "10:00 - 11:30".
		programsTimeStr = programsTimeStr + " - ";
		int timeEndIndx = epgListItem.getEndTime().indexOf(" ");
		if (timeEndIndx > 0) {
			programsTimeStr = programsTimeStr
					+ epgListItem.getEndTime().substring(timeEndIndx + 1);
		}
		// set program name and time range
		viewHolder.programName.setText(epgListItem.getTitle());
		viewHolder.programDate.setText(programsTimeStr);

		// return the completed view to render on screen
		return result;
	}
}
