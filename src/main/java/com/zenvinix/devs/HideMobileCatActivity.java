/*
 * Gives the mobile layout a screen for blocking and unblocking the server's live TV and movie
 * categories. onCreate loads the background, applies fullscreen settings, wires focus between the
 * two ListViews, and starts getCategoriesInfoTask only when StalkerThread has an auth value. The
 * task downloads the category name lists in the background, then binds them through
 * HideMobileCatAdapter and adds tap handlers. Each row's ImageView holds its state in its content
 * description, "allowit" or "lockit". A tap swaps the lock and allow icons and adds or removes a
 * key in CatDatabase built from Constants.connectedServerName and the category name.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.HideMobileCatAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;

import java.util.HashMap;
import java.util.Vector;

public class HideMobileCatActivity extends AppCompatActivity {


    private static final String TAG="HideMobileCatActivity";
    /**
     * These fields hold the fetched category names. The task assigns new Vector objects to them,
     * so any list whose fetch throws keeps the empty vector cleared in onCreate.
     */
    Vector<String> tvList = new Vector<String>();
    Vector<String> movieList = new Vector<String>();
    Vector<String> seriesList = new Vector<String>();
    HashMap<String, String> paramHash;
    ListView tvListIs, moviesListIs;
    LinearLayout mainBackLayout;
    boolean tabletSize;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_mobile_cat);

        try {

            mainBackLayout= (LinearLayout) findViewById(R.id.top_relative_layout);
            // Glide delivers the drawable to a CustomTarget, whose callbacks set the LinearLayout
            // background directly, because a layout is not an ImageView Glide can load into.
            Glide.with(HideMobileCatActivity.this)
                    .load(R.drawable.test1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        // Nothing happens on clear, so the last background stays in place.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        catch (Exception e){
            // This catch applies the fallback colour when the lookup or the Glide setup throws.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The isTablet resource splits the setup: tablets hide the system UI and the action bars,
        // and other devices get fullscreen plus keep-screen-on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize)
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            // On an AppCompatActivity this platform action bar can be null, which is why hide() is
            // guarded.
            ActionBar actionBar = HideMobileCatActivity.this.getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                HomeActivity.hideActionBar(HideMobileCatActivity.this);
            }

        }
        else
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        tvListIs = (ListView) findViewById(R.id.tv_list_is);
        moviesListIs = (ListView) findViewById(R.id.movies_list_is);
        // Right from the TV list moves focus to the movies list, and left moves back, so a D-pad
        // can reach both.
        tvListIs.setNextFocusRightId(R.id.movies_list_is);
        moviesListIs.setNextFocusLeftId(R.id.tv_list_is);

        // The lists start empty on each create. Without auth they stay empty, because no task runs
        // and no adapter is attached.
        tvList.clear();
        movieList.clear();
        seriesList.clear();

        // With no auth value there is no session to query, so the user is told to connect and
        // nothing is fetched.
        if(StalkerThread.getAuth() == null) {
            Toast.makeText(HideMobileCatActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
        }
        else {
                new getCategoriesInfoTask().execute();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when either the fullscreen or the hide-navigation flag is missing from the
                // new visibility, meaning the bars have come back.
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                {
                    // Re-hides the UI after a 2000 ms delay through a Handler on the calling
                    // thread's looper. The call has no API-level check, unlike the one in
                    // onCreate.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    HomeActivity.hideActionBar(HideMobileCatActivity.this);
                                }
                            },
                            2000);
                }
            }
        });
    }



    /**
     * Fetches on a worker thread in doInBackground and builds the list UI in onPostExecute on the
     * main thread, so the views are only touched there.
     */
    public class getCategoriesInfoTask extends AsyncTask<Integer,String,String>
    {
        @Override
        protected String doInBackground(Integer... integers)
        {

            try
            {
                // The three fetches run in sequence under one catch. An exception in one skips the
                // rest, and those lists keep their earlier values.
                tvList = StalkerProtocol.getGenresString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());

                movieList = StalkerProtocol.getVodCategoryString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());


                // seriesList is filled here but has no ListView in this screen.
                seriesList = StalkerProtocol.getTvSeriesCategoryString(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            // onPostExecute ignores this string; it only marks completion.
            return "";
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                // Both listeners below capture this single database instance, so it must be final.
                final CatDatabase catDatabase = new CatDatabase(HideMobileCatActivity.this);
                // Uses the text_item241 row layout, which must contain cat_img and cat_name for
                // the click handlers to work.
                tvListIs.setAdapter(new HideMobileCatAdapter(HideMobileCatActivity.this, R.layout.text_item241, tvList, "live"));
                tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try
                        {
                            // Both views come from the tapped row; the TextView's text is the
                            // category name.
                            ImageView catImage = (ImageView) view.findViewById(R.id.cat_img);
                            TextView catName = (TextView) view.findViewById(R.id.cat_name);

                            // Only the exact description "allowit" counts as allowed; any other
                            // value, "lockit" included, takes the unblock branch. A null
                            // description throws here, and the catch below logs it with no change.
                            if(catImage.getContentDescription().equals("allowit"))
                            {
                                // The toast appears before the database call, so it shows even if
                                // the insert then throws.
                                Toast.makeText(HideMobileCatActivity.this, catName.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();

                                // The key is the server name followed directly by the category
                                // name. For example, "S1" and "Sports" give "S1Sports", so blocks
                                // are kept per server.
                                catDatabase.insertCatData(Constants.connectedServerName + catName.getText().toString(), "cattable");
                                // The icon and its description change only after the database call
                                // returns. If that call throws, the row keeps its old state and
                                // the next tap tries the same action again.
                                catImage.setBackgroundResource(R.drawable.lock_pic);
                                catImage.setContentDescription("lockit");

                            }
                            else {

                                Toast.makeText(HideMobileCatActivity.this, catName.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();


                                // Deleting the key under "cattable" lifts the block for this
                                // server's category.
                                catDatabase.deleteCategory(Constants.connectedServerName + catName.getText().toString(), "cattable");
                                catImage.setBackgroundResource(R.drawable.allow_pic);
                                // Resetting the description to "allowit" makes the next tap take
                                // the block branch again.
                                catImage.setContentDescription("allowit");
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                // Movie categories use the same row layout and handler logic but pass "vod" to the
                // adapter.
                moviesListIs.setAdapter(new HideMobileCatAdapter(HideMobileCatActivity.this, R.layout.text_item241, movieList, "vod"));
                moviesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l)
                    {
                        try
                        {
                            ImageView catImage = (ImageView) view.findViewById(R.id.cat_img);
                            TextView catName = (TextView) view.findViewById(R.id.cat_name);

                            if(catImage.getContentDescription().equals("allowit"))
                            {
                                Toast.makeText(HideMobileCatActivity.this, catName.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();

                                // Movie blocks are stored under "movietable", separate from live
                                // blocks in "cattable", so equal names do not clash.
                                catDatabase.insertCatData(Constants.connectedServerName + catName.getText().toString(), "movietable");
                                catImage.setBackgroundResource(R.drawable.lock_pic);
                                catImage.setContentDescription("lockit");

                            }
                            else {

                                Toast.makeText(HideMobileCatActivity.this, catName.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();

                                catDatabase.deleteCategory(Constants.connectedServerName + catName.getText().toString(), "movietable");
                                catImage.setBackgroundResource(R.drawable.allow_pic);
                                // Restores the allowed marker so the next tap blocks the movie
                                // category again.
                                catImage.setContentDescription("allowit");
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
