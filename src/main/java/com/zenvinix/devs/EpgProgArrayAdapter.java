package com.zenvinix.devs;

import android.content.Context;

import com.zenvinix.devs.Adapters.EpgTvProgArrayAdapter;
import com.zenvinix.devs.Models.ChannelEPG;

import java.util.Vector;

/**
 * The programme rows of TvGuideActivity; they are the TV guide's rows.
 */
public class EpgProgArrayAdapter extends EpgTvProgArrayAdapter {

    /**
     * Only passes data and liveChannelPosition on to EpgTvProgArrayAdapter.
     */
    public EpgProgArrayAdapter(Vector<ChannelEPG.Program> data, Context context, int liveChannelPosition) {
        super(data, context, liveChannelPosition);
    }
}
