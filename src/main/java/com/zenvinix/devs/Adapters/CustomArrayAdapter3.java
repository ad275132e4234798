/*
 * Lists VodCategory titles in category_text_item24, with a lock icon for censored entries. On
 * devices that HomeActivity.isItSmartTv accepts, it also shortens each row and shrinks its text.
 * Each getView inflates a new row, reads the UI mode service and the default display's metrics,
 * and applies the size change only in that TV case.
 */
package com.zenvinix.devs.Adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinix.devs.HomeActivity;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.R;

import java.util.Vector;

public class CustomArrayAdapter3 extends ArrayAdapter<VodCategory> {
    private Context context;
    private Vector<VodCategory> values;

    private static final String TAG = "CustomArrayAdapter1";
    public CustomArrayAdapter3(Context context, Vector<VodCategory> values) {
        super(context, R.layout.category_text_item24, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = inflater.inflate(R.layout.category_text_item24, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        final ImageView movieLock = (ImageView) rowView.findViewById(R.id.movie_lock);

        textView.setText(values.get(position).getTitle());

        // A getCensored value of 0 hides the lock with GONE. Any other value shows it.
        if (values.get(position).getCensored()==0){
            movieLock.setVisibility(View.GONE);
        } else {
            movieLock.setVisibility(View.VISIBLE);
        }
        // The services and metrics are fetched again for every row. Their densityDpi is the value
        // handed to the TV check.
        UiModeManager manager = (UiModeManager) context.getSystemService(context.UI_MODE_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // get density to scale design
        if (HomeActivity.isItSmartTv(manager, metrics.densityDpi)) {
            Log.d(TAG, "getView: " + metrics.densityDpi);

            LinearLayout mainLayout = rowView.findViewById(R.id.movie_cat_layout);

            // The cast requires movie_cat_layout to sit inside a LinearLayout. The height is 35 dp
            // turned into pixels and truncated: a density of 1.5 gives 52.5, which is stored as
            // 52.
            LinearLayout.LayoutParams lay3 = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            lay3.height = (int) (35 * metrics.density);
            mainLayout.setLayoutParams(lay3);
            // setTextSize with one argument takes scaled pixels, so the label becomes 14 sp.
            // Because each row is freshly inflated, nothing set here carries into a row that skips
            // this branch.
            textView.setTextSize(14);

        }
        return rowView;
    }

    }
