package com.zenvinix.devs;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenvinix.devs.Config.Constants;

/**
 * Phone home (SplashActivity opens it on a phone): the tiles home, whose tiles open the phone
 * screens: live TV (ExoPlayer or IjkPlayer, as the live player setting says), movies, series,
 * apps and the phone settings.
 */
public class MainMacroMobileActivity extends MainMacroTilesActivity {

    @Override
    void loadChannels() {
        // A missing setting means ExoPlayer. Any value other than "liveexoplayer" picks the
        // IjkPlayer screen.
        String playerPref = getSharedPreferences("TvPreferences", 0).getString("livetvplayeris", "liveexoplayer");
        openConnected(playerPref.equals("liveexoplayer") ? ExoMobilePlayerActivity.class : IjkMobileTvSectionActivity.class);
    }

    @Override
    void loadMovies() {
        openConnected(MacroMovieMobileActivity.class);
    }

    @Override
    void loadSeries() {
        openConnected(MacroTvSeriesMobileActivity.class);
    }

    @Override
    public void onClick(View view) {
        // Only layout_4 and layout_5 are handled here; every other tile goes to the parent.
        if (view.getId() == R.id.layout_4) {
            startActivity(new Intent(this, AppsMobileActivity.class));
        } else if (view.getId() == R.id.layout_5) {
            startActivityForResult(new Intent(this, SettingsMobileActivity.class), 0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The remote's apps key opens the same screen as the apps tile. Returning true keeps the
        // parent from handling it too.
        if (keyCode == Constants.appsButton) {
            startActivity(new Intent(this, AppsMobileActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
