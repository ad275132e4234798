package com.zenvinix.devs.Adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Vector;

/** The TV guide's programme rows: their times and the archive marks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgRowsTest {

    /**
     * duration is in seconds: 5400 / 60 = 90, the minutes the row shows.
     */
    private static ChannelEPG.Program program(int markArchive, int openArchive) {
        ChannelEPG.Program p = new ChannelEPG.Program();
        p.name = "News";
        p.descr = "Daily";
        p.t_time = "10:00 AM";
        p.t_time_to = "11:30 AM";
        p.duration = 5400;
        p.mark_archive = markArchive;
        p.open_archive = openArchive;
        return p;
    }

    /** The record icon's drawable, or "none" when hidden, and whether the second icon shows. */
    private static String marks(View row) {
        ImageView rec = row.findViewById(R.id.rec_pic);
        // A hidden icon reads as "none"; a shown one gives the name of the drawable resource it
        // came from.
        String icon = rec.getVisibility() != View.VISIBLE ? "none"
                : row.getResources().getResourceEntryName(shadowOf(rec.getDrawable()).getCreatedFromResId());
        return icon + (row.findViewById(R.id.rec_pic_dub).getVisibility() == View.VISIBLE ? "+dub" : "");
    }

    @Test
    public void rowsShowTheTimeSpanMinutesAndArchiveMarks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<ChannelEPG.Program> programs = new Vector<>();
        // Expected marks: (1,1) gives greenrec+dub, (0,1) redrec, (0,0) none.
        programs.add(program(1, 1));
        programs.add(program(0, 1));
        programs.add(program(0, 0));
        programs.add(program(0, 0));
        // The third argument is 3, and row 3 shows live_prog+dub while row 2, with the same marks,
        // shows none.
        EpgTvProgArrayAdapter adapter = new EpgTvProgArrayAdapter(programs, activity, 3);

        View first = adapter.getView(0, null, null);
        assertEquals("10:00 AM to 11:30 AM", ((TextView) first.findViewById(R.id.prog_start_time)).getText().toString());
        assertEquals("90", ((TextView) first.findViewById(R.id.prog_duration)).getText().toString());
        assertEquals("greenrec+dub", marks(first));
        assertEquals("redrec", marks(adapter.getView(1, null, null)));
        assertEquals("none", marks(adapter.getView(2, null, null)));
        assertEquals("live_prog+dub", marks(adapter.getView(3, null, null)));
        // A recycled row starts again from hidden marks.
        assertEquals("none", marks(adapter.getView(2, adapter.getView(0, null, null), null)));
    }
}
