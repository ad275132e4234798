package com.zenvinix.devs;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The single-movie screen: MoviesSingleFragment, for the movie held by ChannelManager, full
 * screen.
 */
public class MoviesSingleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(this);
        // Adds the fragment on first creation only. After a recreation it is restored already, and
        // adding it again would show two.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoviesSingleFragment()).commit();
    }

    /** The full-screen window of the detail screens, as their siblings set it: no bars on a tablet, kept awake elsewhere. */
    static void fullScreen(AppCompatActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            // getActionBar is the framework bar, which an AppCompat activity may not have, hence
            // the null check.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // HomeActivity.hideActionBar is called only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(activity);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
