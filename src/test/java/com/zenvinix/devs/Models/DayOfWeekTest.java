package com.zenvinix.devs.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class DayOfWeekTest {

    @Test
    public void weekEntryGivesLabelDateAndTodayMark() throws Exception {
        // today defaults to 0 when missing; an entry without f_mysql gives null.
        DayOfWeek day = DayOfWeek.fromJSON(new JSONObject("{f_human:'Wed 1 May',f_mysql:'2024-05-01',today:1}"));
        assertEquals("Wed 1 May", day.getF_human());
        assertEquals("2024-05-01", day.f_mysql);
        assertEquals(1, day.today);
        assertEquals(0, DayOfWeek.fromJSON(new JSONObject("{f_human:'Thu',f_mysql:'2024-05-02'}")).today);
        assertNull(DayOfWeek.fromJSON(new JSONObject("{f_human:'Thu'}")));
    }
}
