package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.R;

import java.util.Vector;

/**
 * <h1>EpgTvProgArrayAdapter</h1> <br>
 * 
 * {@link EpgTvProgArrayAdapter} class is used for to show list of EPG
 * programs.
 * 
 */

public class EpgTvProgArrayAdapter extends ArrayAdapter<ChannelEPG.Program> {

	/**
	 * Shows EPG programs with name, description, time span, minutes and a record or live icon.
	 */
	Context mContext;
	private Vector<ChannelEPG.Program> dataSet;
	/**
	 * Kept as a field, so if the division ever fails the previous row's minutes are shown.
	 */
	int durationIs = 0;
	/**
	 * Index of the live program, or -1 when none is live.
	 */
	int liveChannelPosition;

	/**
	 * Constructor to initialize EpgTvProgArrayAdapter components.
	 * 
	 * @param data
	 *            | programs of the channel EPG.
	 * @param context
	 *            | context of calling activity
	 * @param liveChannelPosition
	 *            | position of the live program, or -1
	 */

	public EpgTvProgArrayAdapter(Vector<ChannelEPG.Program> data,
			Context context, int liveChannelPosition) {
		super(context, R.layout.epg_tv_prog_row_item, data);
		this.dataSet = data;
		this.mContext = context;
		this.liveChannelPosition = liveChannelPosition;
	}

	private static class ViewHolder {
		TextView progName;
		TextView progDesc;
		TextView progStartTime;
		TextView progDuration;
		ImageView recordPic;
		ImageView recordPicDub;
		LinearLayout timerLayout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while binding is logged and convertView is still returned, which can be null
		// if inflation failed.
		try {
			// Get the data item for this position
			ChannelEPG.Program item = getItem(position);

			// Check if an existing view is being reused, otherwise inflate the
			// view
			ViewHolder vh; // view lookup cache stored in tag

			final View result;

			if (convertView == null) {

				vh = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.epg_tv_prog_row_item,
						parent, false);
				vh.progName = (TextView) convertView
						.findViewById(R.id.prog_name);
				vh.progDesc = (TextView) convertView
						.findViewById(R.id.prog_desc);
				vh.progStartTime = (TextView) convertView
						.findViewById(R.id.prog_start_time);
				vh.progDuration = (TextView) convertView
						.findViewById(R.id.prog_duration);
				vh.recordPic = (ImageView) convertView
						.findViewById(R.id.rec_pic);
				vh.recordPicDub = (ImageView) convertView
						.findViewById(R.id.rec_pic_dub);
				vh.timerLayout = (LinearLayout) convertView
						.findViewById(R.id.timer_layout);
				result = convertView;

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				result = convertView;
			}

			try {
				// create durationIs variable for progDuration value
				// duration is in seconds so convert it into minutes
				durationIs = item.duration / 60;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// show program name
			vh.progName.setText(item.name);
			// show program description
			vh.progDesc.setText(item.descr);
			// show program start time
			vh.progStartTime.setText(item.t_time + " to " + item.t_time_to);
			// show program duration
			vh.progDuration.setText("" + durationIs);

			try {
				// show record icon based on mark_archive values
				vh.recordPic.setVisibility(View.GONE);
				vh.recordPicDub.setVisibility(View.GONE);
				// mark_archive 1 shows the green icon plus the second icon; 0 shows only the red
				// one; other values show neither.
				if (item.mark_archive == 1) {
					// if timeshift timer is active
					vh.recordPic
							.setImageResource(R.drawable.greenrec);
					vh.recordPic.setVisibility(View.VISIBLE);
					vh.recordPicDub.setVisibility(View.VISIBLE);
				} else if(item.mark_archive == 0){
					// if timeshift timer is not active(red)
					vh.recordPic
							.setImageResource(R.drawable.redrec);
					vh.recordPic.setVisibility(View.VISIBLE);
				}
				// With neither flag set, no record icon is shown, overriding the red icon above.
				if (item.mark_archive == 0 && item.open_archive == 0) {
					vh.recordPic.setVisibility(View.GONE);
					vh.recordPicDub.setVisibility(View.GONE);
				}
				// The live icon applies only to the live position and only when mark_archive is 0;
				// it overrides the hiding just done.
				if (liveChannelPosition != -1) {
					if (item.mark_archive == 0
							&& liveChannelPosition == position) {
						vh.recordPic
								.setImageResource(R.drawable.live_prog);
						vh.recordPic.setVisibility(View.VISIBLE);
						vh.recordPicDub.setVisibility(View.VISIBLE);
					}
				}

				// The UI mode and display metrics are read but not used for this row.
				@SuppressWarnings("static-access")
				android.app.UiModeManager uiModeManager = (android.app.UiModeManager) mContext
						.getSystemService(mContext.UI_MODE_SERVICE);

				// read the screen metrics
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager mainDisplay = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				mainDisplay.getDefaultDisplay().getMetrics(displayMetrics);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// return the completed view to render on screen
		return convertView;
	}
}
