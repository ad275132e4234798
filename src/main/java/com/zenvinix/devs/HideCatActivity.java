/*
 * Shows the connected server's live TV and movie categories in two lists and lets the user block
 * or unblock each one with a tap. onCreate sets the background, the fullscreen mode and the two
 * ListViews. Only when StalkerThread already holds an auth value does it start
 * getCategoriesInfoTask. That task fetches the category names off the main thread into the Vector
 * fields, then binds them to adapters and installs click handlers on the UI thread. Each tap flips
 * the row's checkbox and adds or removes a CatDatabase key made of Constants.connectedServerName
 * plus the category name, under "cattable" for live rows and "movietable" for movie rows.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.HideCatAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;

import java.util.HashMap;
import java.util.Vector;

public class HideCatActivity extends AppCompatActivity {


    private static final String TAG="HideCatActivity";
    /**
     * The background task replaces these lists as whole objects rather than filling them. If a
     * fetch throws before its assignment, that list stays the empty vector cleared in onCreate.
     */
    Vector<String> tvList = new Vector<String>();
    Vector<String> movieList = new Vector<String>();
    Vector<String> seriesList = new Vector<String>();
    HashMap<String, String> paramHash;
    ListView tvListIs, moviesListIs;
    LinearLayout mainBackLayout;
    boolean tabletSize;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_cat);

        try {

            mainBackLayout= (LinearLayout) findViewById(R.id.top_relative_layout);
            // Loads the drawable resource into a CustomTarget instead of an ImageView, so the
            // image becomes the layout's background rather than the content of a view.
            Glide.with(HideCatActivity.this)
                    .load(R.drawable.test1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // Uses a solid colour while the image loads, so the screen has a
                            // background from the first frame.
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }

                        // Left empty, so a cleared request keeps whatever background was last set.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        catch (Exception e){
            // If finding the layout or starting Glide throws, the same fallback colour is applied
            // here.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The boolean resource picks the window setup. The tablet branch hides the action bars;
        // the other branch adds the keep-screen-on flag, which the tablet branch does not.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize)
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            // getActionBar returns the platform action bar, not the AppCompat one, so it may be
            // null here; the null check covers that.
            ActionBar actionBar = HideCatActivity.this.getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }

            // HomeActivity.hideActionBar is called only on API 21 and above in this branch, while
            // the visibility listener below calls it with no version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                HomeActivity.hideActionBar(HideCatActivity.this);
            }

        }
        else
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        tvListIs = (ListView) findViewById(R.id.tv_list_is);
        moviesListIs = (ListView) findViewById(R.id.movies_list_is);
        // Links D-pad focus between the two lists: moving right from the TV list goes to the
        // movies list, and moving left comes back.
        tvListIs.setNextFocusRightId(R.id.movies_list_is);
        moviesListIs.setNextFocusLeftId(R.id.tv_list_is);

        // Clears any earlier contents before a possible fetch. If auth is missing, the lists stay
        // empty and no adapter is ever set.
        tvList.clear();
        movieList.clear();
        seriesList.clear();

        // A null auth value means no session exists, so the fetch is skipped and only a toast is
        // shown.
        if(StalkerThread.getAuth() == null) {
            Toast.makeText(HideCatActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
        }
        else {
                new getCategoriesInfoTask().execute();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Runs when either the fullscreen flag or the hide-navigation flag is no longer
                // set, for example when the system bars are revealed.
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    // The no-argument Handler posts to the looper of the thread running this
                    // listener. The UI is hidden again 2000 ms later rather than at once.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    HomeActivity.hideActionBar(HideCatActivity.this);
                                }
                            },
                            2000);
                }
            }
        });
    }



    /**
     * Each instance runs once. doInBackground does the network calls off the main thread, and
     * onPostExecute then touches the views on the UI thread.
     */
    public class getCategoriesInfoTask extends AsyncTask<Integer,String,String>
    {
        @Override
        protected String doInBackground(Integer... integers)
        {

            try
            {
                // All three calls share one try block and run in order. If the first call throws,
                // the later two never run, and every list not yet assigned keeps its previous
                // value.
                tvList = StalkerProtocol.getGenresString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());

                movieList = StalkerProtocol.getVodCategoryString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());


                // The series list is fetched and stored, but onPostExecute shows only the TV and
                // movie lists.
                seriesList = StalkerProtocol.getTvSeriesCategoryString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The return value is only a signal that the task is done; onPostExecute does not read
            // it.
            return "";
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                // One database instance is shared by both click handlers. It is final so the
                // anonymous listeners can capture it.
                final CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                tvListIs.setAdapter(new HideCatAdapter(HideCatActivity.this, R.layout.text_item24, tvList, "live"));
                tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try
                        {
                            // The checkbox is looked up inside the tapped row, and its text is
                            // used as the category name.
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);

                            // A checked box stands for an allowed category. Tapping it unchecks
                            // the box and stores the block key; tapping an unchecked box checks it
                            // and deletes the key.
                            if(checkBox.isChecked())
                            {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                // The key is the server name and category name joined with no
                                // separator. For example, server "S1" and category "News" give
                                // "S1News". The same category on another server therefore gets a
                                // different key.
                                catDatabase.insertCatData(Constants.connectedServerName+checkBox.getText().toString(), "cattable");
                            }
                            else {

                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true);
                                catDatabase.deleteCategory(Constants.connectedServerName+checkBox.getText().toString(), "cattable");

                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                // Bound the same way as the TV list, but with the "vod" tag passed to the adapter.
                moviesListIs.setAdapter(new HideCatAdapter(HideCatActivity.this, R.layout.text_item24, movieList, "vod"));
                moviesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l)
                    {
                        try
                        {
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);

                            if(checkBox.isChecked())
                            {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                // Movie blocks go under "movietable", so a live and a movie
                                // category with the same name are stored separately.
                                catDatabase.insertCatData(Constants.connectedServerName+checkBox.getText().toString(), "movietable");
                            }
                            else {

                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true);
                                catDatabase.deleteCategory(Constants.connectedServerName+checkBox.getText().toString(), "movietable");

                            }

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }


}
