/*
 * Lists ExoTrackClass entries as numbered rows, with a tick image on each row whose entry reports
 * that row's position as selected. It also holds a DefaultTrackSelector for changing the player's
 * track choice. getView reads entries straight from the list given to the constructor and caches
 * the two child views in a holder on each row's tag. trackClicked turns a chosen index into
 * selector parameters: -1 switches the renderer off, and any other index forces that track group.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.zenvinix.devs.ExoTrackClass;
import com.zenvinix.devs.R;

import java.util.ArrayList;

public class AvTvAdapter extends ArrayAdapter<ExoTrackClass> {

    private static final String TAG = "AvTvAdapter";
    private ArrayList<ExoTrackClass> tracks;
    private String currentFormatId;
    private DefaultTrackSelector mTrackSelector;
    private Context mContext;
    public AvTvAdapter(Context context, DefaultTrackSelector trackSelector, ArrayList<ExoTrackClass> trackArray) {
        super(context, R.layout.item_track, trackArray);
        this.tracks=trackArray;
        this.mTrackSelector=trackSelector;
        this.mContext = context;
    }

    private static class ViewHolder {
        TextView txtTitle;
        ImageView selTrackIV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ExoTrackClass exo = tracks.get(position);
        // Check if an existing view is being reused, otherwise inflate the view

        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.selTrackIV = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }
        Log.d(TAG, "getView: " + position);
        // Positions are shown one-based, so position 0 with the label "English" reads "1-
        // English".
        viewHolder.txtTitle.setText((position+1) + "- " + exo.getLabel());
        // The tick shows only where the entry's getSelectedItemIs equals this row's position.
        // INVISIBLE rather than GONE keeps the image's space, so titles stay aligned. The else
        // branch is needed because a recycled row may still carry a tick from its earlier
        // position.
        if(exo.getSelectedItemIs() == position){
            viewHolder.selTrackIV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selTrackIV.setVisibility(View.INVISIBLE);
        }
        return result;
    }

    public void setCurrentTrackId(String currentFormatId) {
        this.currentFormatId = currentFormatId;
    }

    /**
     * buildUponParameters starts from the selector's current parameters, so only the renderer at
     * rendererIndex changes and all other settings carry over.
     */
    private void trackClicked(int selectedIndex, TrackGroupArray trackGroupArrayL, int rendererIndex) {
        if (selectedIndex == -1) {
            // Disable the renderer.
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(rendererIndex, true));
        } else {
            // The override picks group selectedIndex of trackGroupArrayL and track 0 inside it.
            // For example, selectedIndex 2 plays the first track of the third group.
            DefaultTrackSelector.SelectionOverride selectionOverride =
                    new DefaultTrackSelector.SelectionOverride(selectedIndex, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(rendererIndex, trackGroupArrayL, selectionOverride));

        }

    }
}
