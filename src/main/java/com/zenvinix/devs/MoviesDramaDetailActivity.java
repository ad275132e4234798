package com.zenvinix.devs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvinix.devs.Adapters.DramaEpisodesAdapter;
import com.zenvinix.devs.Models.VodChannel;

import java.util.ArrayList;

/**
 * The screen of a movie that comes in parts (getSeries() not empty), held by ChannelManager: the
 * single-movie header with its PIN, tune and player, and a grid of the parts. Choosing a part
 * makes it the movie's selected serie and plays it as the header's Play button does; Play alone
 * plays the part chosen last, the first at the start.
 */
public class MoviesDramaDetailActivity extends AppCompatActivity {

    VodChannel vodChannel;
    ArrayList<String> series;
    EpisodeFragment detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_drama_detail);
        MoviesSingleActivity.fullScreen(this);
        vodChannel = ChannelManager.getVodChannel();
        // The copy fixes the grid positions at creation. series.get(0) throws when getSeries() is
        // empty.
        series = new ArrayList<String>(vodChannel.getSeries());
        // Every creation, a recreated one included, resets the selection to the first part.
        vodChannel.setSelectedSerie(series.get(0));

        // On recreation the fragment manager has already restored the fragment. Adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            detail = new EpisodeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.drama_detail_container, detail).commit();
        } else {
            detail = (EpisodeFragment) getSupportFragmentManager().findFragmentById(R.id.drama_detail_container);
        }

        GridView grid = findViewById(R.id.episodes_gridview);
        grid.setAdapter(new DramaEpisodesAdapter(this, series));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same copied list that the adapter shows.
                vodChannel.setSelectedSerie(series.get(position));
                // Goes through the header's Play path, so a part plays exactly as Play does, with
                // the extras added in startActivityForResult.
                detail.playMovieButton.performClick();
            }
        });
    }

    /**
     * MoviesSingleFragment, whose player also gets the parts: the list as "series", the played
     * one's position as "epPos" and the movie's command as "cmd", as the VOD players read them, and
     * a name per part ("<movie>_<part>"), under which the player keeps where it stopped.
     */
    public static class EpisodeFragment extends MoviesSingleFragment {

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // The list is read afresh at each start. indexOf gives -1 when the selected part is
            // not among the parts.
            ArrayList<String> parts = new ArrayList<String>(vodChannel.getSeries());
            intent.putExtra("cmd", vodChannel.streamUrl());
            intent.putExtra("epPos", parts.indexOf(vodChannel.getSelectedSerie()));
            intent.putStringArrayListExtra("series", parts);
            // Example: movie "Film" with part "3" is saved under "Film_3", so each part keeps its
            // own stop position.
            intent.putExtra("name", vodChannel.channelName() + "_" + vodChannel.getSelectedSerie());
            super.startActivityForResult(intent, requestCode);
        }
    }
}
