package com.zenvinix.devs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvinix.devs.Adapters.EpgListingAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.ChannelEpgListings;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The recorded programmes of one catch-up stream, the extra "chid": the player API's listing,
 * logged in with Constants.Username/Password, kept to the programmes that ended within the
 * archive's last "duration" hours and stored in ChannelManager. Choosing one plays its recording
 * in the tablet's catch-up player, IjkVideoPlayerActivity.
 */
public class EpgListingsActivity extends AppCompatActivity {

    String chid;
    int duration;
    ListView listingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_listings);
        MoviesSingleActivity.fullScreen(this);
        chid = getIntent().getStringExtra("chid");
        // Defaults to 0 when the extra is absent. With 0 hours no programme can pass archived(),
        // so the list is empty.
        duration = getIntent().getIntExtra("duration", 0);

        listingsList = findViewById(R.id.epg_listings_list);
        listingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes ChannelManager.epgListings, the same list the adapter was
                // given, so the two must stay one list.
                play(ChannelManager.epgListings.get(position));
            }
        });
        new getListingsTask().execute();
    }

    public class getListingsTask extends AsyncTask<Integer, String, Vector<ChannelEpgListings>> {
        @Override
        protected Vector<ChannelEpgListings> doInBackground(Integer... integers) {
            // The network call runs here, off the main thread.
            return archived(StalkerProtocol.getEpgListings(StalkerThread.getHost(), Constants.Username, Constants.Password, chid),
                    duration, System.currentTimeMillis());
        }

        @Override
        protected void onPostExecute(Vector<ChannelEpgListings> listings) {
            ChannelManager.updateChannelEpgList(listings);
            listingsList.setAdapter(new EpgListingAdapter(ChannelManager.epgListings, EpgListingsActivity.this));
        }
    }

    /** The programmes that started at most hours hours before now and have ended by now. */
    static Vector<ChannelEpgListings> archived(Vector<ChannelEpgListings> listings, int hours, long now) {
        Vector<ChannelEpgListings> out = new Vector<ChannelEpgListings>();
        for (ChannelEpgListings p : listings) {
            long start = time(p.getStartTime()), end = time(p.getEndTime());
            // Example: with hours 3 and now 12:00, a 09:30–10:30 show is kept, but not one at
            // 08:00–09:30 or one airing until 12:30. Times that do not read give 0 and fail these
            // tests. The L keeps hours * 3600000 in long arithmetic.
            if (start >= now - hours * 3600000L && end > start && end <= now)
                out.add(p);
        }
        return out;
    }

    void play(ChannelEpgListings p) {
        // Whole minutes, rounded down: 10:00:00 to 11:29:30 gives 89.
        int minutes = (int) ((time(p.getEndTime()) - time(p.getStartTime())) / 60000);
        Intent intent = new Intent(this, IjkVideoPlayerActivity.class);
        intent.putExtra("url", StalkerProtocol.getTimeshiftUrl(StalkerThread.getHost(), Constants.Username, Constants.Password,
                chid, p.getStartTime(), minutes));
        // name is the title plus its start time, so it differs per airing. orgName is the bare
        // title.
        intent.putExtra("name", p.getTitle() + p.getStartTime());
        intent.putExtra("orgName", p.getTitle());
        intent.putExtra("isTv", "yes");
        startActivity(intent);
    }

    /** "yyyy-MM-dd HH:mm:ss" in milliseconds, or 0 when it does not read. */
    static long time(String dateTime) {
        try {
            // A new SimpleDateFormat each call, because that class is not thread-safe and this
            // also runs in the background task. Parsed in the device time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
