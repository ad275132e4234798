package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChannelEPGTest {

    /**
     * Returns hour * 100 + minute of a formatted time, e.g. "02:30 PM" with "hh:mm aa" gives 1430.
     */
    static int hourMinute(String time, String format) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat(format).parse(time));
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void tablePageKeepsPagingAndTheTimesTheScreensCompare() throws Exception {
        // The paging fields come straight from total_items, max_page_items, selected_item and
        // cur_page.
        JSONObject js = new JSONObject("{total_items:45,max_page_items:10,selected_item:3,cur_page:2,data:["
                + "{id:'77',name:'News',descr:'Daily',time:'2024-05-01 14:30:00',time_to:'2024-05-01 15:15:00',mark_archive:1},"
                + "{id:'78',name:'Late',time:'2024-05-01 23:50:00',time_to:'2024-05-02 00:20:00',duration:1800,open:1}]}");
        ChannelEPG epg = ChannelEPG.fromJSON(js);

        assertEquals(45, epg.totalItems);
        assertEquals(10, epg.maxPageItems);
        assertEquals(3, epg.selectedItem);
        assertEquals(2, epg.currentPage);
        assertEquals(2, epg.getPrograms().size());

        ChannelEPG.Program p = epg.programs.get(0);
        assertEquals(1430, hourMinute(p.t_time, "hh:mm aa"));
        assertEquals(1515, hourMinute(p.t_time_to, "hh:mm aa"));
        assertEquals("14:30", p.t_time_24);
        assertEquals("15:15", p.t_time_to_24);
        // The duration comes from time and time_to: 14:30 to 15:15 is 45 minutes, so 2700 seconds.
        assertEquals(2700, p.duration);
        assertEquals(1, p.mark_archive);
        // The command is built from the programme id: 77 gives "auto /media/77.mpg".
        assertEquals("auto /media/77.mpg", p.cmd);
        assertEquals("2024-05-01", p.time.split(" ")[0]);

        ChannelEPG.Program late = epg.programs.get(1);
        // This programme crosses midnight, so its end time reads 00:20 while its start is 23:50.
        assertEquals(2350, hourMinute(late.t_time, "hh:mm aa"));
        assertEquals("00:20", late.t_time_to_24);
        assertEquals(1, late.open_archive);
    }

    @Test
    public void shortEpgUsesTimestampsAndSkipsBrokenEntries() throws Exception {
        // Seconds since the epoch in the default time zone, so the 24-hour text comes back as
        // 08:05.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 08:05").getTime() / 1000;
        // The first entry has neither times nor timestamps and is dropped; the second has an
        // unreadable time but usable timestamps.
        JSONArray js = new JSONArray("[{id:'1',name:'Broken'},"
                + "{id:'2',name:'Morning',time:'x',start_timestamp:" + start + ",stop_timestamp:" + (start + 600) + "}]");
        ChannelEPG epg = ChannelEPG.fromJSON(js);

        assertEquals(1, epg.programs.size());
        assertEquals("08:05", epg.programs.get(0).t_time_24);
        assertEquals("08:15", epg.programs.get(0).t_time_to_24);
        // 600 seconds is stop_timestamp minus start_timestamp.
        assertEquals(600, epg.programs.get(0).duration);
    }
}
