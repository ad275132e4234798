/*
 * Shows a TV guide for one channel: a list of days and a paged list of programs for the chosen
 * day, loaded over the Stalker protocol and driven by D-pad keys. On start, a days task loads the
 * week, picks the day marked as today and starts a program task for page "0". Each program task
 * stores the result in `epg`, works out the page count and hands the programs to the adapter. Page
 * moves change `currentPageIs` before a new task runs. Clicking an archive-marked program builds a
 * stream URL on a background thread and then opens the player on the UI thread.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.EpgDaysTvArrayAdapter;
import com.zenvinix.devs.Adapters.EpgTvProgArrayAdapter;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.DayOfWeek;

import java.util.Vector;

public class TvGuideTvActivity extends AppCompatActivity {
    private static final String TAG = "TvGuideTvActivity";
    ChannelEPG epg;
    Vector<DayOfWeek> days;
    /**
     * Page number used by the key handlers and the next/prev buttons. It is static, so it is
     * shared by every instance and reset in onCreate.
     */
    public static int currentPageIs;
    /**
     * Set to false after the first program load. Only that load records the note* values that mark
     * the live position.
     */
    boolean executeOnce = true;
    /**
     * Page count from the last program load, rounded up. Until the first load finishes it is 0.
     */
    int totalPages = 0;
    /**
     * Date of the chosen day in the server's f_mysql form. It is read by the program task on its
     * background thread.
     */
    String currentDayDate = "";
    int currentDayPos = 0;
    EpgDaysTvArrayAdapter dayAdapter;
    /**
     * Tell the program task which row to select after a load. "up" selects the last row and "down"
     * selects the server's selected item.
     */
    String upFlow = "up", downFlow = "down";
    /**
     * Zero-based row passed to the program adapter as the live position, or -1 when the loaded day
     * or page differs from the first load.
     */
    int liveChannelPositionIs = 0;
    EpgTvProgArrayAdapter progAdapter;
    TextView progDesTv, tvGuideText, progPages;
    Button next, prev;
    LinearLayout tvGuideLayout;
    /**
     * Set by a day click so the next load takes its page number from the server's reply instead of
     * the "0" it asked for.
     */
    boolean tabletSize, daysCategoryClicked;
    Handler epgDescHandler = new Handler();
    ListView dayList, progList;
    Channel selectedChannelIs;
    /**
     * Day, page and 1-based selected item from the first program load. Later loads compare against
     * these to decide `liveChannelPositionIs`.
     */
    public static String noteCurrentDayDate;
    public static int noteCurrentPage;
    public static int noteSelectedItem;
    /**
     * Both values are appended to the program name in openPlayer to build the title passed to the
     * player.
     */
    String daysStr = "", selProgStartTime = "";
    RelativeLayout mainBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide_tv);
        mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
        try {
            // Loads the background drawable through Glide. While loading, or if it fails, the
            // layout uses a plain colour, and the catch block does the same if the request itself
            // throws.
            Glide.with(this)
                    .load(R.drawable.test2)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBackLayout.setBackground(resource);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideTvActivity.this,R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideTvActivity.this,R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(TvGuideTvActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tvGuideLayout = (LinearLayout) findViewById(R.id.tv_guide_layout);
        tvGuideText = (TextView) findViewById(R.id.tv_guide_text);
        next = (Button) findViewById(R.id.next_button);
        prev = (Button) findViewById(R.id.prev_button);


        // The isTablet resource decides the window setup. Both branches go fullscreen, but only
        // the tablet branch also hides the action bar and only the other branch keeps the screen
        // on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //This hides the Black Top Bar
            getWindow().getDecorView().setSystemUiVisibility(8);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(TvGuideTvActivity.this);


        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        // The buttons are hidden, so paging is normally done with D-pad keys at the list edges.
        // The click listeners below use the same wrap-around rules.
        next.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);


        dayList = (ListView) this.findViewById(R.id.day_list);
        progList = (ListView) this.findViewById(R.id.catchup_program_list);
        progPages = (TextView) this.findViewById(R.id.pages);

        // Pressing D-pad left on the day list closes the guide. That list is the left-most column,
        // so there is nowhere further to move.
        dayList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        TvGuideTvActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Returning false lets the list still handle the key itself, including left.
                return false;
            }
        });


        //Settings for first entrance for Clean Varibales
        days = new Vector<>();
        // Clears the static state left over from any earlier instance so that the first load is
        // treated as the initial one again.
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

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Moves to the next page and wraps from the last page to 1. For example, with totalPages
        // 3, page 3 goes to 1 and page 2 goes to 3. The adapter is cleared before the reload.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (currentPageIs == totalPages) {
                        currentPageIs = 1;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute(String.valueOf(currentPageIs), downFlow);

                    } else {
                        currentPageIs = currentPageIs + 1;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute(String.valueOf(currentPageIs), downFlow);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Moves to the previous page and wraps from page 1 to totalPages. For example, with
        // totalPages 3, page 1 goes to 3.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages + " " + progList.getCount() + " " + progList.getSelectedItemPosition());
                    if (currentPageIs != 1) {
                        currentPageIs = currentPageIs - 1;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute(String.valueOf(currentPageIs), upFlow);
                    } else {
                        currentPageIs = totalPages;
                        progList.setAdapter(null);
                        new getEpgProgramListTask().execute(String.valueOf(currentPageIs), upFlow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The channel object passed in by the caller. It supplies the channel id for EPG requests
        // and the logo for the player.
        Bundle bundle = getIntent().getExtras();
        selectedChannelIs = (Channel) bundle.getSerializable("currentChannelObj");

        // Starts the load chain: the days task, when done, selects today and starts the first
        // program task.
        new getEpgDaysOfWeekTask().execute();


        progList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {


                    if (epg != null) {

                        Log.d(TAG, "onItemSelected: called " + lastShowing);
                        // Each new selection posts another check and resets `lastShowing`. The
                        // description appears only after the selection has stayed put for more
                        // than 1.5 seconds.
                        epgDescHandler.postDelayed(channelInfoTimer, 1000);

                        lastShowing = SystemClock.uptimeMillis();
                        // Keeps the description view of the selected row so the timer and key
                        // handlers can show or hide it.
                        progDesTv = (TextView) view.findViewById(R.id.prog_desc);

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


        progList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The start time shown on the clicked row is saved before tuning so openPlayer can
                // add it to the title.
                TextView progStartTime = (TextView) view.findViewById(R.id.prog_start_time);
                if (progStartTime != null) {
                    selProgStartTime = progStartTime.getText().toString();
                }

                ChannelEPG.Program item = progAdapter.getItem(position);
                // Only programs with mark_archive 1 can be played. The stream URL needs network
                // calls, so it is built on a new thread rather than the UI thread.
                if (item != null && item.mark_archive == 1) {
                    AsyncTuneRunnable obj = new AsyncTuneRunnable(TvGuideTvActivity.this, item.cmd, item.descr, selectedChannelIs.logoUrl(), item.name);
                    Thread th = new Thread(obj);
                    th.start();
                }
            }
        });

        progList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the open description when focus leaves the program list, for example when
                // moving to the day list.
                if (!hasFocus && progDesTv != null)
                    progDesTv.setVisibility(View.GONE);
            }
        });


        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                               try {

                                                   // A day click resets paging and sets
                                                   // `currentDayDate` for the coming load. `totalPages`
                                                   // is zeroed until the reply arrives.
                                                   DayOfWeek item = days.get(position);
                                                   TvGuideTvActivity.currentPageIs = 1;
                                                   totalPages = 0;
                                                   currentDayDate = item.f_mysql;
                                                   daysCategoryClicked = true;

                                                   daysStr = item.f_mysql + "_" + item.f_human;

                                                   Log.d(TAG, "onItemClick: " + daysStr);
                                                   progList.setAdapter(null);
                                                   // Page "0" is requested, as on the first load, and
                                                   // `daysCategoryClicked` makes onPostExecute adopt
                                                   // the page the server returns.
                                                   new getEpgProgramListTask().execute("0", downFlow);


                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                           }
                                       }

        );

        if (progList != null) {
            progList.setOnKeyListener(new View.OnKeyListener() {
                                          @Override
                                          public boolean onKey(View v, int keyCode, KeyEvent event) {
                                              // Down hides the description and resets the delay
                                              // timer. Only on the last row does it page forward.
                                              if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                  if (progDesTv != null) {
                                                      progDesTv.setVisibility(View.GONE);
                                                  }
                                                  lastShowing = SystemClock.uptimeMillis();
                                                  // The last index is taken from the adapter count.
                                                  // For example, 10 rows give 9, so pressing down on
                                                  // row 9 loads the next page.
                                                  int lastIndex = progList.getCount() - 1;
                                                  Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages);
                                                  Log.d(TAG, "onKey: " + lastIndex + " " + progList.getSelectedItemPosition());
                                                  if (progList.getSelectedItemPosition() == lastIndex) {
                                                      // Past the last item: load the next page, wrapping to the first
                                                      if (currentPageIs == totalPages) {
                                                          currentPageIs = 1;
                                                          // Keeps the day list unfocusable while the program
                                                          // list is cleared and reloading. onPostExecute makes
                                                          // it focusable again.
                                                          dayList.setFocusable(false);
                                                          progList.setAdapter(null);
                                                          new getEpgProgramListTask().execute(String.valueOf(currentPageIs), downFlow);
                                                      } else {
                                                          currentPageIs = currentPageIs + 1;
                                                          dayList.setFocusable(false);
                                                          progList.setAdapter(null);
                                                          new getEpgProgramListTask().execute(String.valueOf(currentPageIs), downFlow);
                                                      }
                                                  }

                                              } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                  if (progDesTv != null) {
                                                      progDesTv.setVisibility(View.GONE);
                                                  }
                                                  lastShowing = SystemClock.uptimeMillis();
                                                  Log.d(TAG, "onKey: " + currentPageIs + " " + totalPages + " " + progList.getCount() + " " + progList.getSelectedItemPosition());
                                                  // Up pages backward only from row 0. The reload uses
                                                  // upFlow so the last row of the earlier page gets
                                                  // selected.
                                                  if (progList.getSelectedItemPosition() == 0) {
                                                      // Before the first item: load the previous page, wrapping to the last
                                                      if (currentPageIs != 1) {
                                                          currentPageIs = currentPageIs - 1;
                                                          dayList.setFocusable(false);
                                                          progList.setAdapter(null);
                                                          new getEpgProgramListTask().execute(String.valueOf(currentPageIs), upFlow);
                                                      } else {
                                                          currentPageIs = totalPages;
                                                          dayList.setFocusable(false);
                                                          progList.setAdapter(null);
                                                          new getEpgProgramListTask().execute(String.valueOf(currentPageIs), upFlow);
                                                      }
                                                  }
                                              } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                  // Back closes the guide straight away.
                                                  finish();

                                              } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                  try {
                                                      // Left moves focus to the day list, which then
                                                      // triggers the focus listener that hides the
                                                      // description.
                                                      dayList.requestFocus();
                                                  } catch (Exception e) {
                                                      e.printStackTrace();
                                                  }

                                              }

                                              // Every key, including the ones handled above, is
                                              // also passed to the activity's onKeyDown. Its
                                              // result decides whether the list sees the event.
                                              return TvGuideTvActivity.super.onKeyDown(keyCode, event);

                                          }
                                      }
            );
        }


    }

    /**
     * Uptime in milliseconds of the last selection or up/down key. The description timer measures
     * from here.
     */
    long lastShowing;

    public void slideUpAnim(TextView txtHide) {
        try {
            txtHide.startAnimation(AnimationUtils.loadAnimation(TvGuideTvActivity.this, R.anim.slideup));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the program description once the selection has stayed put for a while

    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: called");


                // The check runs every second until 1.5 seconds have passed since `lastShowing`.
                // For example, a selection at 0 ms is checked at 1000 ms (too soon, so it reposts)
                // and shows at 2000 ms.
                if (SystemClock.uptimeMillis() - lastShowing > 1500) {
                    if (progDesTv != null) {
                        progDesTv.setVisibility(View.VISIBLE);
                    }
                    slideDownAnim(progDesTv);
                    // Removes all pending posts of this runnable, including extra ones queued by
                    // further selections.
                    epgDescHandler.removeCallbacks(channelInfoTimer);

                } else {
                    epgDescHandler.postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void slideDownAnim(TextView descTv) {
        try {
            descTv.startAnimation(AnimationUtils.loadAnimation(TvGuideTvActivity.this, R.anim.slidedown));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //***************************Playing Catch Up**********************************//

    class AsyncTuneRunnable implements Runnable {
        /**
         * Values captured on the UI thread when a program is clicked. They are used after the URL
         * is built to fill in the player's extras.
         */
        String cmd, name, description, logo;

        /**
         * Read by the loop condition on the worker thread. Cancel sets it.
         */
        boolean canceled;
        TvGuideTvActivity context;
        String streamUrl;

        public AsyncTuneRunnable(TvGuideTvActivity context, String cmd, String description, String logo, String name) {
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
            streamUrl = "";
            boolean retry = false;
            int retryCount = 0;
            do {
                // A token is fetched when none is stored or after a 403. The profile request
                // follows with that token.
                if (retry || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int numProfiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    int prof = numProfiles;
                    // When the profile result is 2 and the active server uses credentials, the
                    // code logs in with the username and password. If the login fails, the loop
                    // ends with an empty URL.
                    if (prof == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        numProfiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                        prof = numProfiles;
                    }
                    // Any non-zero profile result ends the loop before a URL is built. `streamUrl`
                    // stays "", so the player is not opened.
                    if (prof != 0) {
                        break;
                    }
                }

                // Asks the server for a temporary "tv_archive" link for the program's cmd, using
                // the stored token.
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), "tv_archive", cmd, "", "", "0", "0");
                // On 403 re-authenticate and try once more
                retry = StalkerProtocol.getLastError() == 403 && ++retryCount < 2;
            } while (retry && !canceled);

            // Cancel() only stops the loop between passes; a request already in flight still
            // completes, but the player is not opened. Without a stream URL the player is not
            // opened either.
            if (canceled || "".equals(streamUrl))
                return;

            // The player Activity must be started from the UI thread, so the result is posted
            // there.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.openPlayer(streamUrl, description, logo, name);
                }
            });


        }
    }


    protected void openPlayer(String streamUrl, String description, String logo, String name) {


        // The title joins the program name, the day string (f_mysql + "_" + f_human) and the saved
        // start time with no separators. The plain name is sent separately as orgName.
        String changeName = (name + daysStr + selProgStartTime);

        Log.d(TAG, "openPlayer: " + changeName);

        Intent i = new Intent(TvGuideTvActivity.this, IjkTvVideoPlayerActivity.class);
        i.putExtra("url", streamUrl);
        i.putExtra("description", description);
        // The logo extra comes from the selected channel's logoUrl field.
        i.putExtra("logo", selectedChannelIs.logoUrl);
        i.putExtra("name", changeName);
        i.putExtra("isTv", "yes");
        i.putExtra("orgName", name);

        startActivity(i);


    }

    //***************************End of Playing Catch UP**********************************//

    public class getEpgDaysOfWeekTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The shared progress bar is shown during the load and hidden in onPostExecute.
            TvGuideTvActivity.this.findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... arg) {
            try {


                // Replaces `days` with the server's week. If the call throws, the previous empty
                // Vector stays and the adapter below gets no days.
                days = StalkerProtocol.getEpgOfWeek(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());


            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                TvGuideTvActivity.this.findViewById(R.id.progress_main_bar).setVisibility(View.GONE);
                dayAdapter = new EpgDaysTvArrayAdapter(days, TvGuideTvActivity.this);
                dayList.setAdapter(dayAdapter);

                // The loop does not stop at the first match, so the last day with today == 1 wins.
                // With no match, position 0 and an empty date are kept.
                for (int i = 0; i < days.size(); i++) {
                    DayOfWeek obj = days.get(i);
                    if (obj.today == 1) {
                        currentDayPos = i;
                        currentDayDate = obj.getF_mysql();
                        daysStr = obj.f_mysql + "_" + obj.f_human;
                    }
                }
                dayList.setSelection(currentDayPos);
                // Program loading starts only after `currentDayDate` is known. Page "0" leaves the
                // server to choose the page.
                new getEpgProgramListTask().execute("0", downFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    //***************************End Get DayList**********************************//

    public class getEpgProgramListTask extends AsyncTask<String, String, String> {
        /**
         * Stays "down" unless the caller passes another flow as the second argument.
         */
        String checkIsUp = downFlow;

        @Override
        protected void onPreExecute() {
            TvGuideTvActivity.this.findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... arg) {
            try {
                // arg[0] is the page number as text and arg[1] is the flow. A missing second
                // argument throws here and is caught, so no EPG request is made.
                checkIsUp = arg[1];
                // Stores the result in the shared `epg` field. If the request throws, the previous
                // `epg` stays in place for onPostExecute.
                epg = StalkerProtocol.getEpgTable(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), selectedChannelIs.channelId() + "", currentDayDate, arg[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                TvGuideTvActivity.this.findViewById(R.id.progress_main_bar).setVisibility(View.GONE);

                try {

                    // On the first load the server's page and selected item become both the
                    // current page and the noted live position.
                    if (executeOnce) {
                        currentPageIs = epg.currentPage;
                        noteCurrentPage = epg.currentPage;
                        noteSelectedItem = epg.selectedItem;
                        noteCurrentDayDate = currentDayDate;
                        executeOnce = false;
                    }

                    // After a day click the page is taken from the reply only when it is non-zero.
                    // Otherwise the flag stays set for the next load.
                    if (daysCategoryClicked) {
                        if (epg.currentPage != 0) {
                            currentPageIs = epg.currentPage;
                            daysCategoryClicked = false;
                        }

                    }
                    if (progPages != null) {
                        // Ceiling division: 25 items with 10 per page gives 2 plus 1 for the
                        // remainder of 5, so 3 pages. If maxPageItems is 0, an exception is caught
                        // and the previous count is kept.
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

                // The row is marked only when the same day and page as the first load are shown.
                // selectedItem is 1-based, so 4 becomes row 3.
                if (noteCurrentDayDate.equals(currentDayDate) && noteCurrentPage == currentPageIs) {
                    liveChannelPositionIs = noteSelectedItem - 1;
                } else {
                    liveChannelPositionIs = -1;
                }
                progAdapter = new EpgTvProgArrayAdapter(epg.programs, TvGuideTvActivity.this, liveChannelPositionIs);
                progList.setAdapter(progAdapter);
                // Focus is allowed back to the day list now that the program list has rows again.
                dayList.setFocusable(true);

                try {
                    // An upward page change selects the last row so that pressing up continues
                    // from the bottom. Otherwise the server's 1-based selected item is converted
                    // to a row index.
                    if (checkIsUp.equals(upFlow)) {

                        int lastIndex = progList.getCount() - 1;
                        Log.d(TAG, "onPostExecute1: " + lastIndex);
                        progList.setSelection(lastIndex);
                        progList.requestFocus();
                    } else {
                        int selctItem = epg.selectedItem - 1;
                        progList.setSelection(selctItem);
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

    //***************************End get Epg List**********************************//

}
