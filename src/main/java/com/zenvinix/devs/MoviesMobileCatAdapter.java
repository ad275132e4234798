package com.zenvinix.devs;

import android.content.Context;

import com.zenvinix.devs.Adapters.MovieSeriesCatAdapter;
import com.zenvinix.devs.Models.VodCategory;

import java.util.Vector;

/**
 * The category rows of MoviesActivity; they are the mobile movie screen's rows.
 */
public class MoviesMobileCatAdapter extends MovieSeriesCatAdapter {

    /**
     * Behaves exactly as MovieSeriesCatAdapter. Only the type differs.
     */
    public MoviesMobileCatAdapter(Context context, Vector<VodCategory> values) {
        super(context, values);
    }
}
