package com.zenvinix.devs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvinix.devs.Config.Constants;

/**
 * Tablet home of the "default theme" (SplashActivity opens it when PrefLiveTheme is
 * "defaulttheme"). It is the tiles home with all its screens, plus a row of its own tiles
 * (activity_home) for the screens that only this home opens. It carries the static helpers
 * (hideActionBar, isItSmartTv, getScreenWidth, getScreenHeight, changeNetworkImage) that the
 * other screens call through this name.
 */
public class HomeActivity extends MainMacroTilesActivity {

    /** The screens of activity_home's tiles, in their order; each tile carries its screen as its tag. */
    static final Class<?>[] SCREENS = {RadioPlayerActivity.class, CatchUpTvActivity.class, TvSeriesActivity.class,
            TvSeriesBoxActivity.class, AppListActivity.class, ExoNormalTvPlayerActivity.class, ExoTvSectionPlayerActivity.class,
            MoviesGridActivity.class, MoviesActivity.class, TvSeriesDubActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the row goes between the tiles home's tiles and its message line
        View messages = findViewById(R.id.textLayout);
        ViewGroup column = (ViewGroup) messages.getParent();
        ViewGroup tiles = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_home, column, false);
        // Inserted at the message line's index, which pushes that line down so the row sits above
        // it.
        column.addView(tiles, column.indexOfChild(messages));
        // activity_home needs at least SCREENS.length children, or getChildAt returns null and
        // setTag throws.
        for (int i = 0; i < SCREENS.length; i++) {
            tiles.getChildAt(i).setTag(SCREENS[i]);
            tiles.getChildAt(i).setOnClickListener(this);
        }
    }

    /** Like the tiles home's own tiles, the portal's screens wait for the connection; the app list doesn't. */
    @Override
    public void onClick(View view) {
        Class<?> screen = (Class<?>) view.getTag();
        // The parent's own tiles carry no tag, so they keep the parent's handling.
        if (screen == null) {
            super.onClick(view);
        } else if (screen == RadioPlayerActivity.class) {
            // Radio is handed to loadRadio before the connection check below.
            loadRadio();
        } else if (screen != AppListActivity.class && !Constants.checkServerAddedOrNot) {
            // Every tagged screen but the app list waits here until a portal is connected.
            Toast.makeText(this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, screen), 0);
        }
    }
}
