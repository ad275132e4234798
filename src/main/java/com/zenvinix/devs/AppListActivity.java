/*
 * Adds AppListFragment into the apps_fragment container only on first creation; the fragment can
 * then swap itself for DownloadAppListFragment on the back stack. Hiding the system bars is
 * delegated to HomeActivity in two cases: two seconds after the bars reappear, and whenever any
 * started activity returns a result.
 */
package com.zenvinix.devs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Uses the same apps_grid layout, hosts the app list fragments and keeps the system bars hidden.
 */
public class AppListActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apps_grid);
        // On recreation the fragment manager restores the existing fragment itself, and adding
        // another here would stack two copies.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.apps_fragment, new AppListFragment()).commit();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {

                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            HomeActivity.hideActionBar(AppListActivity.this);
                        }
                    }, 2000);
                }

            }
        });

    }

    /**
     * Every result, whatever its request or result code, only re-hides the system bars.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        HomeActivity.hideActionBar(AppListActivity.this);
    }


}
