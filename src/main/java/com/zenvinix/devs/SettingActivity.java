package com.zenvinix.devs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvinix.devs.Adapters.DataAdapter;

/**
 * Tablet settings (SplashActivity's SETTING item and the home's settings tile open it): the TV
 * settings screen with DataAdapter's grid, which adds "Change App Theme" at position 1; the
 * items after it are the TV screen's items, one place further on.
 */
public class SettingActivity extends SettingsTvActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TV listener has to be read before it is replaced; afterwards getOnItemClickListener
        // returns the new one.
        final AdapterView.OnItemClickListener tvItems = grid.getOnItemClickListener();
        grid.setAdapter(new DataAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 1) {
                    changeApplicationTheme();
                } else {
                    // Shifts back over the inserted item: grid 2 becomes TV 1, grid 3 becomes TV
                    // 2, and 0 passes unchanged.
                    tvItems.onItemClick(parent, v, position > 1 ? position - 1 : position, id);
                }
            }
        });
    }
}
