package com.zenvinix.devs;

import android.content.Intent;
import android.view.View;

/**
 * TV home (SplashActivity opens it on a smart TV): the tiles home, whose tiles open the TV
 * screens: live TV, movies, series and the TV settings.
 */
public class MainMacroTilesTvActivity extends MainMacroTilesActivity {

    @Override
    void loadChannels() {
        openConnected(ExoGridAndTvPlayerActivity.class);
    }

    @Override
    void loadMovies() {
        openConnected(MacroTvMoviesActivity.class);
    }

    @Override
    void loadSeries() {
        openConnected(MacroTvTvSeriesActivity.class);
    }

    @Override
    public void onClick(View view) {
        // Only the settings tile differs from the parent. It opens the TV settings for a result.
        if (view.getId() == R.id.layout_5) {
            startActivityForResult(new Intent(this, SettingsTvActivity.class), 0);
        } else {
            super.onClick(view);
        }
    }
}
