package com.zenvinix.devs;

import android.content.Context;

import com.zenvinix.devs.Adapters.EpgDaysTvArrayAdapter;
import com.zenvinix.devs.Models.DayOfWeek;

import java.util.Vector;

/**
 * The day rows of TvGuideActivity; they are the TV guide's rows.
 */
public class EpgDaysArrayAdapter extends EpgDaysTvArrayAdapter {

    /**
     * Only passes its arguments on; everything else is EpgDaysTvArrayAdapter's.
     */
    public EpgDaysArrayAdapter(Vector<DayOfWeek> data, Context context) {
        super(data, context);
    }
}
