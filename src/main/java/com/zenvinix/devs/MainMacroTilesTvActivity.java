package com.zenvinix.devs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zenvinix.devs.Config.Constants;

/**
 * TV home (SplashActivity opens it on a smart TV): the tiles home, whose tiles open the TV
 * screens: live TV, movies, series and the TV settings.
 */
public class MainMacroTilesTvActivity extends MainMacroTilesActivity {

    @Override
    void loadChannels() {
        open(ExoGridAndTvPlayerActivity.class);
    }

    @Override
    void loadMovies() {
        open(MacroTvMoviesActivity.class);
    }

    @Override
    void loadSeries() {
        open(MacroTvTvSeriesActivity.class);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_5) {
            startActivityForResult(new Intent(this, SettingsTvActivity.class), 0);
        } else {
            super.onClick(view);
        }
    }

    private void open(Class<?> screen) {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, screen), 0);
        }
    }
}
