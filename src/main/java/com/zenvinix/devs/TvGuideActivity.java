/*
 * Shows a paged program guide for one channel, taken from the intent extra "currentChannelObj",
 * with a list of days beside a page of programs for the chosen day. On creation a background task
 * loads the days and marks the entry flagged as today, then chains a program-list task for that
 * day. Every later page or day change clears the program list and starts a new program-list task
 * with a page number and a direction tag. The tasks and the key, click and selection listeners all
 * read and write shared fields such as currentPageIs, totalPages, currentDayDate and epg. Clicking
 * an archived program resolves a stream URL on a worker thread and opens a player activity chosen
 * by screen class.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.DayOfWeek;

import java.util.Vector;

public class TvGuideActivity extends AppCompatActivity {

    private static final String TAG = "TvGuideActivity";
    /**
     * Stays true until the first program page arrives, so onPostExecute copies the server's
     * current page and selected item into the note fields exactly once per activity instance.
     */
    boolean executeOnce = true;
    /**
     * The 1-based page now shown; static, so it survives from an earlier instance until onCreate
     * resets it.
     */
    public static int currentPageIs = 0;
    /**
     * Computed in onPostExecute as totalItems divided by maxPageItems, rounded up. It is zero
     * until a page has arrived, and a day click also sets it back to zero.
     */
    int totalPages = 0;
    String currentDayDate = "";
    int currentDayPos = 0;
    /**
     * Direction tags passed as the second task argument. With "up" the new page selects its last
     * row; any other value selects the server's selected item.
     */
    String upFlow = "up";
    String downFlow = "down";
    LinearLayout tvGuideLayout;
    TextView tvGuideText;
    Button next, prev;
    TextView progPages;
    boolean tabletSize;
    ListView dayList;
    ListView progList;
    Vector<DayOfWeek> days;
    EpgDaysArrayAdapter dayAdapter;
    ChannelEPG epg;
    EpgProgArrayAdapter progAdapter;
    /**
     * Snapshot of the first loaded page, its selected item and its day. Later pages are compared
     * with it to decide whether to mark the current program.
     */
    public static int noteCurrentPage = 0;
    public static int noteSelectedItem = 0;
    public static String noteCurrentDayDate;
    Channel selectedChannelIs;
    /**
     * Zero-based row handed to the program adapter, or -1 when the shown day and page differ from
     * the snapshot.
     */
    int liveChannelPositionIs = 0;
    /**
     * Created while the activity is built on the main thread, so the description timer it runs
     * executes on the UI thread.
     */
    Handler epgDescHandler = new Handler();
    TextView progDesTv;
    /**
     * Set by a day click so the next page result adopts the page number the server returns.
     */
    boolean daysCategoryClicked;
    RelativeLayout mainBackLayout;
    /**
     * Holds the chosen day's f_mysql and f_human joined by "_"; openPlayer appends it to the
     * program name.
     */
    String daysStr = "";
    String selProgStartTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);
        mainBackLayout = findViewById(R.id.top_relative_layout);

        // Glide loads the background asynchronously. While it loads and when it fails, the layout
        // shows the plain setting colour; the catch covers a throw while the request is being set
        // up.
        try {
            Glide.with(this)
                    .load(R.drawable.test2)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tvGuideLayout = (LinearLayout) findViewById(R.id.tv_guide_layout);
        tvGuideText = (TextView) findViewById(R.id.tv_guide_text);
        next = (Button) findViewById(R.id.next_button);
        prev = (Button) findViewById(R.id.prev_button);

        // The isTablet resource picks the layout mode. Tablets hide the paging buttons and action
        // bars and page only with D-pad keys on the program list; other devices get fullscreen
        // with the screen kept on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        dayList = (ListView) findViewById(R.id.day_list);
        progList = (ListView) findViewById(R.id.catchup_program_list);
        progPages = (TextView) findViewById(R.id.pages);

        // D-pad left on the day list closes the guide. Returning false still lets the list process
        // the key.
        dayList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        TvGuideActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });


        // Several of these fields are static and keep values from an earlier instance, so all
        // paging and snapshot state is reset before any task runs.
        days = new Vector<DayOfWeek>();
        days.clear();
        executeOnce = true;
        currentPageIs = 0;
        totalPages = 0;
        daysCategoryClicked = false;
        noteCurrentPage = 0;
        noteSelectedItem = 0;
        noteCurrentDayDate = "";
        liveChannelPositionIs = 0;
        daysStr = "";
        selProgStartTime = "";

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Next wraps around after the last page. For example, with totalPages 3 and currentPageIs
        // 3 it loads page 1. The adapter is cleared first, so the list stays empty until the task
        // posts its result.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (currentPageIs == totalPages) {
                        currentPageIs = 1;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute("" + currentPageIs, downFlow);
                    } else {
                        currentPageIs++;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute("" + currentPageIs, downFlow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Previous wraps from page 1 to totalPages. It passes upFlow so the new page lands on its
        // last row, continuing the upward movement.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages + " " + progList.getCount() + " " + progList.getSelectedItemPosition());
                    if (currentPageIs != 1) {
                        currentPageIs--;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute("" + currentPageIs, upFlow);
                    } else {
                        currentPageIs = totalPages;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute("" + currentPageIs, upFlow);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Requires extras holding a Channel under "currentChannelObj". The days task finishes on
        // the UI thread after onCreate returns, so the listeners registered below exist before any
        // page is shown.
        selectedChannelIs = (Channel) getIntent().getExtras().getSerializable("currentChannelObj");
        new getEpgDaysOfWeekTask().execute();

        // Each selection queues channelInfoTimer for one second later and stamps lastShowing. It
        // also remembers the row's description view so the timer and the focus and key handlers
        // can show or hide it.
        progList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (epg != null) {
                        Log.d(TAG, "onItemSelected: called " + lastShowing);
                        epgDescHandler.postDelayed(channelInfoTimer, 1000);
                        lastShowing = SystemClock.uptimeMillis();

                        progDesTv = view.findViewById(R.id.prog_desc);
                        ChannelEPG.Program item = epg.programs.get(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the row's start time for the player title, then tunes only items whose
        // mark_archive is 1. The StalkerProtocol calls run on a new thread, and the result returns
        // through openPlayer on the UI thread.
        progList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView startTime = view.findViewById(R.id.prog_start_time);
                if (startTime != null) {
                    selProgStartTime = startTime.getText().toString();
                }

                ChannelEPG.Program item = progAdapter.getItem(position);
                if (item != null && item.mark_archive == 1) {
                    {
                        Channel obj = selectedChannelIs;
                        String cmd = item.cmd;
                        String urlJson = item.descr;
                        String logoUrl = obj.logoUrl();
                        String iname = item.name;

                        AsyncTuneRunnable t = new AsyncTuneRunnable(TvGuideActivity.this, cmd, urlJson, logoUrl, iname);
                        new Thread(t).start();
                    }
                }

            }
        });

        // Losing focus hides the last remembered description so it does not stay visible over the
        // list.
        progList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                } else {
                    if (progDesTv != null) {
                        progDesTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A day click restarts paging at page 1 with totalPages cleared. It requests page "0", and
        // the daysCategoryClicked flag makes onPostExecute adopt the page number the server
        // reports.
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DayOfWeek day = days.get(position);
                    currentPageIs = 1;
                    totalPages = 0;
                    currentDayDate = day.f_mysql;
                    daysCategoryClicked = true;
                    daysStr = day.f_mysql + "_" + day.f_human;
                    Log.d(TAG, "onItemClick: " + daysStr);

                    progList.setAdapter(null);
                    new getEpgProgramListTask().execute("0", downFlow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // D-pad down on the last row moves to the next page, and up on the first row moves to the
        // previous page; both wrap like the buttons. Left moves focus to the day list, and back
        // closes the guide.
        if (progList != null) {
            progList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (progDesTv != null) {
                            progDesTv.setVisibility(View.GONE);
                        }
                        lastShowing = SystemClock.uptimeMillis();
                        // For a page of 10 rows this is 9, so paging triggers only when the
                        // selection is already on the bottom row.
                        int positionIs = progList.getCount() - 1;
                        Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages);
                        Log.d(TAG, "onKey: " + positionIs + " " + progList.getSelectedItemPosition());
                        if (progList.getSelectedItemPosition() == positionIs) {
                            if (currentPageIs == totalPages) {
                                currentPageIs = 1;
                                // The day list is made unfocusable while the program list is empty
                                // so focus does not jump to it; onPostExecute makes it focusable
                                // again.
                                dayList.setFocusable(false);
                                progList.setAdapter(null);
                                new getEpgProgramListTask().execute("" + currentPageIs, downFlow);
                            } else {
                                currentPageIs++;
                                dayList.setFocusable(false);
                                progList.setAdapter(null);
                                new getEpgProgramListTask().execute("" + currentPageIs, downFlow);
                            }
                        }
                    } else if (i == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        if (progDesTv != null) {
                            progDesTv.setVisibility(View.GONE);
                        }
                        lastShowing = SystemClock.uptimeMillis();

                        Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages + " " + progList.getCount() + " " + progList.getSelectedItemPosition());
                        if (progList.getSelectedItemPosition() == 0) {
                            if (currentPageIs != 1) {
                                currentPageIs--;
                                dayList.setFocusable(false);
                                progList.setAdapter(null);
                                new getEpgProgramListTask().execute("" + currentPageIs, upFlow);
                            } else {
                                currentPageIs = totalPages;
                                dayList.setFocusable(false);
                                progList.setAdapter(null);
                                new getEpgProgramListTask().execute("" + currentPageIs, upFlow);
                            }
                        }
                    } else if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        TvGuideActivity.this.finish();
                    } else if (i == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {

                            dayList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns the activity's default onKeyDown result, so the list handles the key
                    // itself only when that result is false.
                    return TvGuideActivity.super.onKeyDown(i, keyEvent);
                }
            });
        }
    }

    /**
     * Starts the slide-up animation resource on the view. A null view throws inside the try and is
     * only logged.
     */
    public void slideUpAnim(TextView v) {
        try {
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.slideup);
            v.startAnimation(bottomUp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as slideUpAnim with the slide-down resource; channelInfoTimer calls it even when
     * progDesTv is null, and that case is only logged.
     */
    public void slideDownAnim(TextView v) {
        Animation bottomDown = null;
        try {
            bottomDown = AnimationUtils.loadAnimation(this,
                    R.anim.slidedown);
            v.startAnimation(bottomDown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves a temporary archive stream URL for one program off the UI thread. Only a non-empty
     * URL with no cancel leads to context.openPlayer.
     */
    class AsyncTuneRunnable implements Runnable {
        TvGuideActivity context;
        String cmd;
        String description;
        String logo;
        String name;
        String streamUrl;
        /**
         * Read by the retry loop and the final check; Cancel sets it.
         */
        boolean canceled;

        public AsyncTuneRunnable(TvGuideActivity context, String cmd, String description, String logo, String name) {
            this.context = context;
            this.cmd = cmd;
            this.description = description;
            this.logo = logo;
            this.name = name;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Starts empty so any path that breaks out before createTmpUrl skips opening the
            // player.
            streamUrl = "";
            int num_retries = 0;
            boolean needRetry = false;

            // Re-authenticates when there is no token or a retry is pending. Profile status 0
            // continues. Status 2 with stored credentials tries doAuth and must then re-check as
            // 0. Any other outcome breaks out with an empty URL.
            do {
                if (needRetry
                        || (StalkerThread.getAuth() == null)
                        ) {
                    String auth1 = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth1);

                    // get my profile info for check account active
                    int profile_status = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), auth1, context);
                    // check if we need login/password check
                    if ((profile_status == 2) &&
                            (StalkerThread.getActiveServer().isCredetialUsed())) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth1,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword()))
                            break;
                        // re-check account status after login
                        if (0 != StalkerProtocol.getProfiles(
                                StalkerThread.getMac(), StalkerThread.getHost(), auth1, context))
                            break;
                    } // check account for active
                    else if (profile_status != 0)
                        break;
                }
                // Requests a temporary URL of type "tv_archive" for the program's cmd, using the
                // token stored on StalkerThread.
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(),
                        "tv_archive",
                        cmd,
                        "", "",
                        "0", "0");

                // retry if 403 error
                needRetry = false;
                // A 403 allows exactly one retry with a fresh token. The first 403 raises
                // num_retries to 1 and loops; a second 403 raises it to 2 and ends the loop.
                if (StalkerProtocol.getLastError() == 403)
                    if (++num_retries < 2)
                        needRetry = true;
            } while (needRetry && !canceled);

            // After Cancel the player is not opened, though a URL may already have been fetched.
            // Without a stream URL the player is not opened either.
            if (canceled || "".equals(streamUrl))
                return;

            // Hands the URL to openPlayer on the UI thread, because it builds an intent and starts
            // an activity.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.openPlayer(streamUrl, description, logo, name);
                }
            });
        }
    }


    /**
     * The title joins the name, daysStr and the clicked start time with no separators, so "News",
     * "A_B" and "10:00" give "NewsA_B10:00". Tablets use IjkVideoPlayerActivity and other devices
     * the mobile player. The logo comes from the channel field, not the logo argument, and orgName
     * carries the bare name.
     */
    protected void openPlayer(String streamUrl, String description, String logo, String name) {
        String corName = name + "" + daysStr + "" + selProgStartTime;
        Log.d(TAG, "openPlayer: " + corName);
        if (tabletSize) {
            Intent intent = new Intent(TvGuideActivity.this, IjkVideoPlayerActivity.class);
            intent.putExtra("url", streamUrl);
            intent.putExtra("description", description);
            intent.putExtra("logo", selectedChannelIs.logoUrl);
            intent.putExtra("name", corName);
            intent.putExtra("isTv", "yes");
            intent.putExtra("orgName", name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(TvGuideActivity.this, IjkMoviesMobilePlayerActivity.class);
            intent.putExtra("url", streamUrl);
            intent.putExtra("description", description);
            intent.putExtra("logo", selectedChannelIs.logoUrl);
            intent.putExtra("name", corName);
            intent.putExtra("isTv", "yes");
            intent.putExtra("orgName", name);
            startActivity(intent);
        }
    }

    /**
     * Loads the list of days once, then chains the first program-page load from onPostExecute.
     */
    public class getEpgDaysOfWeekTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // If this throws, days keeps the empty vector created in onCreate and the day list
                // shows nothing.
                days = StalkerProtocol.getEpgOfWeek(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                findViewById(R.id.progress_main_bar).setVisibility(View.GONE);

                dayAdapter = new EpgDaysArrayAdapter(days, TvGuideActivity.this);
                dayList.setAdapter(dayAdapter);

                // The loop does not stop at the first match, so the last day with today == 1 wins.
                // With no match, position 0 is selected and currentDayDate stays empty.
                for (int i = 0; i < days.size(); i++) {
                    DayOfWeek day = days.get(i);
                    if (day.today == 1) {
                        currentDayPos = i;
                        currentDayDate = day.getF_mysql();
                        daysStr = day.f_mysql + "_" + day.f_human;
                    }
                }
                dayList.setSelection(currentDayPos);
                // Page "0" is requested here, and executeOnce then takes the page the server
                // reports as the current one.
                new getEpgProgramListTask().execute("0", downFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one program page. The first argument is the page number as a string and the second
     * is the direction tag deciding which row gets selected afterwards.
     */
    public class getEpgProgramListTask extends AsyncTask<String, String, String> {

        /**
         * Defaults to down, so a task run without a direction argument selects the server's item.
         */
        String checkIsUp = downFlow;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                checkIsUp = strings[1];
                // Writes the shared epg field from the worker thread. If the call throws, epg
                // keeps its previous value, which is null on the first load.
                epg = StalkerProtocol.getEpgTable(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), "" + selectedChannelIs.channelId(), currentDayDate, strings[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {


                findViewById(R.id.progress_main_bar).setVisibility(View.GONE);


                try {
                    // Runs only on the first result: it takes the server's current page and
                    // snapshots page, selected item and day for marking the current program later.
                    if (executeOnce) {
                        currentPageIs = epg.currentPage;
                        noteCurrentPage = epg.currentPage;
                        noteSelectedItem = epg.selectedItem;
                        noteCurrentDayDate = currentDayDate;
                        executeOnce = false;
                    }

                    // The flag is cleared only when a non-zero page comes back, so a zero reply
                    // leaves it set for the next result.
                    if (daysCategoryClicked) {
                        if (epg.currentPage != 0) {
                            currentPageIs = epg.currentPage;
                            daysCategoryClicked = false;
                        }
                    }


                    if (progPages != null) {
                        // Rounds up: 25 items at 10 per page give 2 with remainder 5, so 3 pages.
                        // A maxPageItems of 0 throws here and only skips the page label.
                        totalPages = epg.totalItems / epg.maxPageItems;
                        if (epg.totalItems % epg.maxPageItems != 0) {
                            totalPages++;
                        }
                        progPages.setText("PAGE " + currentPageIs + " OF " + totalPages + ".");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "onPostExecute2: " + noteCurrentDayDate + " " + currentDayDate);
                Log.d(TAG, "onPostExecute2: " + noteCurrentPage + " " + currentPageIs);
                // The server's selected item is treated as 1-based. If the snapshot holds item 4
                // and the same day and page are shown, row 3 is marked; any other page passes -1.
                if (noteCurrentDayDate.equals(currentDayDate) && noteCurrentPage == currentPageIs) {
                    liveChannelPositionIs = noteSelectedItem - 1;
                } else {
                    liveChannelPositionIs = -1;
                }

                // If epg is null, this line throws into the outer catch and the list stays empty.
                progAdapter = new EpgProgArrayAdapter(epg.programs, TvGuideActivity.this, liveChannelPositionIs);
                progList.setAdapter(progAdapter);
                dayList.setFocusable(true);
                try {
                    // Moving up lands on the last row so scrolling continues upward smoothly;
                    // otherwise the server's selected item, converted to zero-based, gets the
                    // focus.
                    if (checkIsUp.equals(upFlow)) {
                        int positionIs = progList.getCount() - 1;
                        Log.d(TAG, "onPostExecute1: " + positionIs);
                        progList.setSelection(positionIs);
                        progList.requestFocus();
                    } else {
                        int positionIs = epg.selectedItem - 1;
                        progList.setSelection(positionIs);
                        progList.requestFocus();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Uptime in milliseconds of the last selection or D-pad move, read by channelInfoTimer.
     */
    long lastShowing;
    // Shows the program description once the selection has rested for more than 1.5 s
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: called");
                // Rapid moves keep refreshing lastShowing, so the description stays hidden while
                // the user is still scrolling.
                if ((SystemClock.uptimeMillis() - lastShowing) > 1500) {
                    if (progDesTv != null) {
                        progDesTv.setVisibility(View.VISIBLE);
                    }
                    slideDownAnim(progDesTv);

                    // Removes every pending post of this runnable, so the several timers queued by
                    // quick selections end with a single display.
                    epgDescHandler.removeCallbacks(channelInfoTimer);
                } else {
                    // Not yet quiet long enough: checks again one second later.
                    epgDescHandler.postDelayed(this, 1000);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
}
