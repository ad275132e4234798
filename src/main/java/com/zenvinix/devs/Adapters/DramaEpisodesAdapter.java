package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinix.devs.R;

import java.util.ArrayList;

/**
 * Lists episode names from an ArrayList<String> as grid cells, inflating episodes_grid_items anew
 * on every getView call.
 */
public class DramaEpisodesAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<String> EpNameList;
	/**
	 * Static, so each constructor call replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater=null;

	public DramaEpisodesAdapter(Context context, ArrayList<String> ArrayEpName) {
		
		EpNameList = ArrayEpName;
		this.context=context;
		inflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	 
	@Override
	public int getCount() {
		 
		// The count follows the list passed in, so entries added to that list appear once the view
		// refreshes.
		return EpNameList.size();
	}

	@Override
	public Object getItem(int position) {
		 
		// The item is the position itself, not the episode name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		 
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder=new Holder();
		View row ;
		row= inflater.inflate(R.layout.episodes_grid_items, null);
		holder.os_text=(TextView) row.findViewById(R.id.episode_tv);
		// Each entry gets a fixed prefix, so an entry of "3" is shown as "Episode No 3".
		holder.os_text.setText("Episode No "+EpNameList.get(position));
		return row;
	}

	public class Holder 
	{
		TextView os_text;
	} 

}
