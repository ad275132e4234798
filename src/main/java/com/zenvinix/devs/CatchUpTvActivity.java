/*
 * Shows catch-up TV channels as a category list beside a channel grid and opens a channel's
 * programme listing when it is tapped. onCreate sets up the window and background, clears the
 * shared ChannelManager catch-up data and shows a loading card, then starts two background tasks
 * in sequence. The first task stores account credentials in Constants, and the second uses them to
 * fetch the channels, hand them to ChannelManager and build both adapters. catchupVector is the
 * list the grid adapter wraps, so category clicks refill it in place and then notify the adapter.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.ChannelCustomArrayAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.CatchUpChannel;

import java.util.Vector;

public class CatchUpTvActivity extends AppCompatActivity {

    private static final String TAG = "CatchUpTvActivity";

    RelativeLayout mainBack;

    GridView chanList;
    ListView catList;

    CatchUpAdapter catchUpAdapter;

    /**
     * Backing list for catchUpAdapter. The fetch task replaces it before the adapter is built, and
     * after that it is only cleared and refilled, so the adapter keeps showing this same vector.
     */
    Vector<CatchUpChannel> catchupVector = new Vector<>();

    boolean tabletSize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_tv);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }

            // On tablets, HomeActivity also hides the action bar, but only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.hideActionBar(this);
            }

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set Backgrounds
        try {
            mainBack = findViewById(R.id.main_relative_layout);

            // Shows the solid settings colour while the image loads and if it fails.
            Glide.with(this).load(R.drawable.test2).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Reset catch up data
        ChannelManager.catchUpCategories.clear();
        ChannelManager.catchUpChannels.clear();
        // Together with the two ChannelManager collections cleared above, this drops data from any
        // earlier visit before the new fetch refills them.
        catchupVector.clear();

        // Initialize catch up Layout
        catList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.chan_list);

        // Tablets fit six channel columns, phones five.
        if(tabletSize){
            chanList.setNumColumns(6);
        }else{
            chanList.setNumColumns(5);
        }

        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    catchupVector.clear();
                    // Row 0 shows every channel. Any other row keeps the channels whose category
                    // name equals the string at that index of getCatchUpCategoriesString, the same
                    // list the category adapter displays.
                    if(i==0){
                        catchupVector.addAll(ChannelManager.getCatchUpChannels());
                        catchUpAdapter.notifyDataSetChanged();
                        chanList.setAdapter(catchUpAdapter);
                    }else{
                        String filter = ChannelManager.getCatchUpCategoriesString().get(i);
                        for(CatchUpChannel ch:ChannelManager.getCatchUpChannels()){
                            if(ch.getCatName().equals(filter)){
                                catchupVector.add(ch);
                            }
                        }
                        catchUpAdapter.notifyDataSetChanged();
                        chanList.setAdapter(catchUpAdapter);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    CatchUpChannel ch = catchupVector.get(i);
                    // The archive duration string is multiplied by 24, so "3" becomes 72; a
                    // non-numeric value throws, is caught, and no listing opens.
                    int dur = Integer.parseInt(ch.getArchiveDuration())*24;
                    Intent epgIntent = new Intent(CatchUpTvActivity.this, EpgListingsActivity.class);
                    epgIntent.putExtra("chid", ch.getStreamId());
                    epgIntent.putExtra("duration", dur);
                    startActivityForResult(epgIntent, 12219);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Set Loading View
        findViewById(R.id.card_view_load).setVisibility(View.VISIBLE);

        // Fetch user info
        new getUserInfoTask().execute();
    }

    // Fetch the username and password from the first channel chunk
    public class getUserInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            try {
                String info = StalkerProtocol.getChannelsFirstChunk(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), "All");
                Log.d(TAG, "doInBackground: first chunk received");
                String user = info.split("/")[3];
                String pass = info.split("/")[4];
                Constants.Username = user;
                Constants.Password = pass;
            } catch (Exception e) {
                e.printStackTrace();
                // A null result tells onPostExecute to hide the loader and stop without starting
                // the second task.
                return null;
            }

            // An empty string marks success, which lets onPostExecute start the catch-up fetch.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                if (s == null) {
                    // Hide Loading View
                    findViewById(R.id.card_view_load).setVisibility(View.GONE);
                    return;
                }
                // Started only after this task succeeds, so Username and Password are set by
                // then.
                new getCatchUpInfoTask().execute();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    // Fetch the catchup information with the username and Password
    public class getCatchUpInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            try {
                // Replaces catchupVector on the background thread before onPostExecute wraps it in
                // the adapter; if the fetch throws, the field keeps the vector emptied in onCreate
                // and the grid shows nothing.
                catchupVector = StalkerProtocol.getCatchUpData(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), Constants.Username,
                        Constants.Password);

                ChannelManager.updateAllCatchUpChannels(catchupVector);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns an empty string whether or not the fetch succeeded, so onPostExecute always
            // builds the adapters.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // Hide Loading View
                findViewById(R.id.card_view_load).setVisibility(View.GONE);

                // The category list shows the same strings that the category click handler indexes
                // by position.
                catList.setAdapter(new ChannelCustomArrayAdapter(CatchUpTvActivity.this,
                        ChannelManager.getCatchUpCategoriesString()));

                // The adapter wraps catchupVector itself, so the clear and addAll calls in the
                // category handler change what it shows.
                catchUpAdapter = new CatchUpAdapter(CatchUpTvActivity.this, R.layout.text_catchup_item, catchupVector);
                chanList.setAdapter(catchUpAdapter);
            }catch(Exception e){
                findViewById(R.id.card_view_load).setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }
}
