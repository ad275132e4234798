/*
 * Binds AudioTrack items to list rows, showing each track's id and name in the audio_track_layout
 * views. Rows are recycled. The first inflation of a row stores its looked-up text views in a
 * ViewHolder on the view's tag, and later calls for a reused row read that holder back instead of
 * searching the layout again.
 */
package com.zenvinix.devs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvinix.devs.Models.AudioTrack;
import com.zenvinix.devs.R;

import java.util.Vector;

public class AudioTrackAdapter extends ArrayAdapter<AudioTrack> {
    private Vector<AudioTrack> dataSet;
    Context mContext;

    /**
     * Starts with an empty item list, leaving dataSet null. Rows appear only for items added to
     * the adapter later, because getView reads through getItem and not through dataSet.
     */
    public AudioTrackAdapter(Context context) {
        super(context, R.layout.audio_track_layout);
        this.mContext = context;
    }

    public AudioTrackAdapter(Vector<AudioTrack> data, Context context) {
        super(context, R.layout.audio_track_layout, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private static class ViewHolder {
        TextView audioId;
        TextView audioName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioTrack audioTrack = getItem(position);
        ViewHolder viewHolder;
        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.audio_track_layout, parent, false);
            viewHolder.audioId = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.audioName = (TextView) convertView.findViewById(R.id.audio_name);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // If the id is an int, passing it bare would pick setText(int), which treats the number as
        // a string resource id. Concatenating turns it into its text form.
        viewHolder.audioId.setText(audioTrack.getAudioId() + "");
        viewHolder.audioName.setText(audioTrack.getAudioName());

        return result;
    }
}
