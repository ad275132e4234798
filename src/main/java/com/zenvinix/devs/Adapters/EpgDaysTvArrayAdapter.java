package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.Models.DayOfWeek;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * <h1>EpgDaysTvArrayAdapter</h1> <br>
 * 
 * {@link EpgDaysTvArrayAdapter} class is used for to show list of EPG week days.
 * 
 */

public class EpgDaysTvArrayAdapter extends ArrayAdapter<DayOfWeek> {
	Context mContext;
	private Vector<DayOfWeek> dataSet;

	/**
	 * A Constructor to initialize {@link EpgDaysTvArrayAdapter} components.
	 * 
	 * @param data
	 *            Vector of week days from channel EPG
	 * @param context
	 *            context of calling activity
	 */

	public EpgDaysTvArrayAdapter(Vector<DayOfWeek> data, Context context) {
		// Data goes to the ArrayAdapter, so getItem and getCount read from the same vector kept in
		// dataSet.
		super(context, R.layout.epg_tv_days_row_item, data);
		this.dataSet = data;
		this.mContext = context;
	}

	private static class ViewHolder {
		TextView dayHumanDate;
		TextView daySqlDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		DayOfWeek day = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		final View result;

		// Inflate and cache the two text views only when there is no row to recycle.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.epg_tv_days_row_item,
					parent, false);
			// Each row shows a day twice: a readable form and the SQL-style date string from the
			// model.
			viewHolder.dayHumanDate = (TextView) convertView.findViewById(R.id.day_human_date);
			viewHolder.daySqlDate = (TextView) convertView.findViewById(R.id.day_sql_date);
			result = convertView;

			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps its holder in the tag, set when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
			result = convertView;
		}
		// set human-readable and SQL dates of the day
		viewHolder.dayHumanDate.setText(day.getF_human());
		viewHolder.daySqlDate.setText(day.getF_mysql());
		// return the completed view to render on screen
		return result;
	}
}
