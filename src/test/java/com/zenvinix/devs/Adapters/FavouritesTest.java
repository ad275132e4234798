package com.zenvinix.devs.Adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Vector;

/** The favourite channels' grid of the tablet players. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavouritesTest {

    /**
     * Only archive decides the timeshift clock. The label shown is the number, a space, then the
     * name.
     */
    private static Channel favourite(String number, String name, String archive) throws Exception {
        return Channel.fromJSON(new JSONObject("{id:'" + number + "',cmd:'ffmpeg http://x/" + number + "',tv_genre_id:'1',"
                + "name:'" + name + "',use_http_tmp_link:'0',censored:'0',logo:'',number:'" + number + "',archive:'"
                + archive + "',tv_archive_duration:'24',cur_playing:'-'}"), "127.0.0.1", ":8089", "FAV");
    }

    @Test
    public void favouritesShowNumberAndNameAndTheClockOfArchivedChannels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<Channel> channels = new Vector<>();
        channels.add(favourite("5", "News", "1"));
        channels.add(favourite("12", "Music", "0"));
        CustomGridFavoriteAdapter adapter = new CustomGridFavoriteAdapter(activity, R.layout.text_item8, channels);

        View archived = adapter.getView(0, null, null);
        assertEquals("5 News", ((TextView) archived.findViewById(R.id.chan_name)).getText().toString());
        assertEquals(View.VISIBLE, archived.findViewById(R.id.timeshift_clock).getVisibility());
        // Reuses the archived row, so the clock must be set back to GONE, not just left as it was.
        View live = adapter.getView(1, archived, null);
        assertEquals("12 Music", ((TextView) live.findViewById(R.id.chan_name)).getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.timeshift_clock).getVisibility());
    }
}
