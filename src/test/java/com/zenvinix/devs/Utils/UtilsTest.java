package com.zenvinix.devs.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    Utils utils = new Utils();

    @Test
    public void daysLeftCountFromThePortalsExpiryDate() {
        // getExpiryDate keeps the date part of the portal's text. From 03/10 to 03/15 is 5 days;
        // from 04/15 back to 03/15 is -31, as March has 31 days.
        String expiry = utils.getExpiryDate("03.15.2021 (in 5 days)");
        assertEquals(5, utils.getDaysBetweenDates("03/10/2021", expiry));
        assertEquals(-31, utils.getDaysBetweenDates("04/15/2021", expiry));
    }

    @Test
    public void portalDatesAreShownAsDayMonthYear() {
        assertEquals("15, March 2021", utils.getFormattedExpiryDate("03.15.2021 (in 5 days)"));
        assertEquals("01, February 2020", utils.getFormattedRegistrationDate("2020-02-01 10:20:30"));
        // A portal value with no date gives an empty string, not an exception.
        assertEquals("", utils.getFormattedExpiryDate("unlimited"));
        assertEquals("15/03/2020", utils.getPublishDate("2020-03-15 10:00:00"));
    }
}
