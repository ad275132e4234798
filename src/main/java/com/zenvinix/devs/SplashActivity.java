/*
 * Shows a startup screen whose layout, grid adapter, settings screen and main screen are each
 * chosen for TV, tablet or phone. It seeds default preferences on first launch, and a connectivity
 * receiver keeps the MAC, network status and network icon views current. Once the storage
 * permission is held, changeMainScreen is posted, either directly or after the tablet's one-time
 * theme dialog. It polls until the activity is in front, a network is connected and the clock has
 * been set. It then starts userActivityCounter, which counts down in the first grid cell and opens
 * the main screen at zero.
 */
package com.zenvinix.devs;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.IntroAdapter;
import com.zenvinix.devs.Adapters.IntroMobileAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashActivity extends AppCompatActivity{
    private static final String TAG = "SplashActivity";
    String macId = "",serialNumber = "";
    TextView startText;
    /**
     * Set true when the countdown starts, and cleared by START, SETTING or the zero tick. Each
     * tick checks it before reposting, so clearing it ends the countdown after at most one more
     * tick.
     */
    boolean runTimer;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int FIRST_TIME_REQUEST_CODE = 199;
    /**
     * Polling step, first posted by startApplicationHandler with a 1 s delay. It reposts itself
     * every 1.2 s until all three start conditions hold. After that it hands off to the countdown
     * and stops reposting.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            boolean isConnected = isConnectingToInternet(getApplication());
            Calendar c = Calendar.getInstance();
            // Formatted in the default time zone, so a clock still at epoch zero reads 1970, or
            // 1969 in zones west of UTC. Both values count as a clock that has not been set.
            SimpleDateFormat df = new SimpleDateFormat("yyyy");
            String todayYearStr = df.format(c.getTime());
            String defaultYearStr = "1969";
            String defaultYearStr1 = "1970";
            Log.d(TAG, "run: "+todayYearStr);
            // Wait until the device clock has been set (epoch year means not yet synced)
            if ((isInFront) && isConnected && !todayYearStr.equals(defaultYearStr) && !todayYearStr.equals(defaultYearStr1)) {
                try {
                    Log.d(TAG, "onCreate: " + grid.getChildCount());
                    // Position 0 is the START item, as the click handler below shows, and its
                    // label is cached so the countdown can write into it. If the cell has not been
                    // laid out yet, v is null, startText stays null and the countdown runs without
                    // showing numbers.
                    View v = grid.getChildAt(0);
                    if (v != null) {
                        startText = (TextView) v.findViewById(R.id.textViewsetting);
                    }

                    // Trace: the first tick at 100 ms shows START (5), and later ticks 1 s apart
                    // show 4, 3, 2, 1 and 0. The zero tick lands at about 5.1 s and opens the main
                    // screen.
                    noCounter = 5;
                    runTimer = true;
                    new Handler().postDelayed(userActivityCounter, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // While paused or offline it keeps polling every 1.2 s. The destroying flag is
                // what ends the chain after onDestroy.
                if (!destroying) {

                    new Handler().postDelayed(changeMainScreen, 1200);
                }
            }
        }
    };
    boolean tabletSize;
    boolean isInFront;
    DisplayMetrics metrics;
    RelativeLayout mainBack;
    String networkType = "";
    String networkStatusIs = "";
    int noCounter = 0;
    /**
     * One countdown tick, run on the main thread. It shows the current number, opens the main
     * screen at zero, then decrements and reposts itself 1 s later. isInFront is not checked here,
     * so the countdown keeps running while the activity is paused.
     */
    Runnable userActivityCounter = new Runnable() {
        @Override
        public void run() {
            try {
                boolean isConnected = isConnectingToInternet(SplashActivity.this);
                // An offline tick neither decrements nor reposts, so the countdown stops at its
                // current value. From then on only the START item can open the main screen.
                if (isConnected) {
                    Log.d(TAG, "run: userActivity Counter " + noCounter);
                    if (startText != null) {
                        startText.setText("START (" + noCounter + ")");
                    }
                    if (noCounter == 0) {
                        try {
                            // Cleared before navigating, so the repost check below fails even
                            // though noCounter is not yet -1.
                            runTimer = false;
                            loadThemeMainScreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    noCounter--;
                    // noCounter reaches -1 only right after the zero tick. Together with runTimer
                    // and destroying, this ends the chain.
                    if (noCounter != -1) {
                        if ((runTimer) && !destroying) {
                            new Handler().postDelayed(userActivityCounter, 1000);
                        }
                    }
                } else {
                    Log.d(TAG, "run: network not available...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    GridView grid;
    TextView netStatus, netType;
    /**
     * Static, so it holds the icon view of the most recently created instance. The receiver
     * null-checks it before use.
     */
    static ImageView connectionIcon;
    Dialog infoDialog;
    /**
     * The preferences file and key record that the tablet theme dialog has been shown; the value
     * "good" marks it as done.
     */
    private static final String PREF_THEME_SELECTION = "ThemePreferences";
    private static final String PREF_THEME_SELECTION_NAME = "ThemeSelection";
    /**
     * Registered in onCreate for Wi-Fi state, Wi-Fi network and connectivity changes, and
     * unregistered in onDestroy. Its callbacks run on the main thread, so it can update views
     * directly.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: called...");

            try {
                // Update the network icon according to the current network
                String netStatusNew = NetworkUtil.getConnectivityStatusString(SplashActivity.this);
                // Any value other than wifi or eth, compared ignoring case, shows the no-network
                // icon.
                if (netStatusNew != null) {
                    if (connectionIcon != null) {
                        if (netStatusNew.equalsIgnoreCase("wifi")) {
                            connectionIcon.setImageResource(R.drawable.wifi_net);
                        } else if (netStatusNew.equalsIgnoreCase("eth")) {
                            connectionIcon.setImageResource(R.drawable.ethernet_net);
                        } else {
                            connectionIcon.setImageResource(R.drawable.nonetwork);
                        }
                    }
                }
                // Also refreshes the status and type texts and the icon background.
                setNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isConnectingToInternet(SplashActivity.this);

        }

    };
    private static final String PREF_BOOT = "bootPreferences";
    /**
     * The content view must be set before any findViewById call. Grid, click listener and receiver
     * are set up before the permission gate at the end. Only that gate leads on to theme selection
     * and polling.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes from a resource boolean, so the value depends on the configuration qualifiers that
        // supply it.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV check always comes first, then tablet, then phone. This same order is repeated
        // for the grid adapter, the settings screen and the main screen.
        if (HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_tv_splash);
        } else if (tabletSize) {
            setContentView(R.layout.activity_splash);
        } else {
            setContentView(R.layout.activity_mobile_splash);
        }
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
             // Glide loads the background asynchronously. Until it is ready, and also if loading
             // fails, the layout shows the plain settings background color.
             Glide.with(this)
                    .load(R.drawable.tv_back1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                           Drawable d = resource;
                            mainBack.setBackground(d);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.colorSettingBackground));

                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        isInFront = true;
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets also hide the action bar through two routes; phones instead keep the screen on.
        // A TV takes whichever branch its tabletSize value selects.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            this.hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both branches show only the first entry, so the returned array needs at least one
        // element.
        String macId[] = NetworkUtility.getMacAddresses(SplashActivity.this);
        TextView macText = (TextView) findViewById(R.id.mac_text);
        if (macId.length > 1) {
            macText.setText("MAC: " + macId[0]);
        } else {
            macText.setText("MAC: " + macId[0]);
        }
        // Runs before theme selection, so on a first launch PrefLiveTheme already holds
        // macrotilestheme when the dialog or loadThemeMainScreen reads it.
        loadAppPrefrences();
        if(HomeActivity.isItSmartTv(uiManager, metrics.densityDpi))
        {
            // TV and tablet share IntroAdapter and phones use IntroMobileAdapter. The click
            // handler expects START at position 0 and SETTING at position 1 in both adapters.
            grid = (GridView) findViewById(R.id.setting_list);
            grid.setAdapter(new IntroAdapter(this));
        }else if (tabletSize) {
            grid = (GridView) findViewById(R.id.setting_list);
            grid.setAdapter(new IntroAdapter(this));
        } else {
            grid = (GridView) findViewById(R.id.setting_list);
            grid.setAdapter(new IntroMobileAdapter(this));
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                switch (position) {
                    case 0: //START
                        try{
                            if(isConnectingToInternet(SplashActivity.this)){
                                    // Starts the next activity and finishes this one. Clearing
                                    // runTimer stops a running countdown from reposting after its
                                    // next tick.
                                    loadThemeMainScreen();
                                runTimer = false;
                            } else {
                                Toast.makeText(SplashActivity.this,"To Start, Please Connect Your Device To Internet.",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:  //SETTING
                        try {
                            UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if(HomeActivity.isItSmartTv(uiManager, metrics.densityDpi))
                            {
                                // Request code 99 is matched in onActivityResult, which resets the
                                // START label.
                                startActivityForResult(new Intent(SplashActivity.this, SettingsTvActivity.class), 99);
                            }else if (tabletSize) {
                                startActivityForResult(new Intent(SplashActivity.this, SettingActivity.class), 99);
                            } else {
                                startActivityForResult(new Intent(SplashActivity.this, SettingsMobileActivity.class), 99);
                            }
                            // Stops the countdown so the main screen does not open while settings
                            // is showing. The countdown is not restarted on return, so START must
                            // be tapped.
                            runTimer = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        });

        // onReceive is dispatched on the main thread only after onCreate returns, so the network
        // views found below are in place by the time it runs.
        registerWifiReceiver();
        // Display current network status and network type
        netStatus = (TextView) findViewById(R.id.net_status);
        netType = (TextView) findViewById(R.id.net_type);
        connectionIcon = (ImageView) findViewById(R.id.net_iv);
        setNetwork();
        // This local String shadows the netStatus TextView field and, unlike in the receiver, is
        // used without a null check.
        String netStatus = NetworkUtil.getConnectivityStatusString(SplashActivity.this);
        if (netStatus.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (netStatus.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }
        try {
                // With the permission already granted, theme selection runs now. Otherwise it runs
                // from onRequestPermissionsResult, and only after a grant.
                if (hasPermissions()) {
                    askForThemeSelection();
                } else {
                    requestFirstTimePerms();
                }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description : Asking for theme selection
     */
    private void askForThemeSelection() {
        // A failure anywhere below is only logged, and in that case polling is never started.
        try {
            // TV devices skip theme selection and go straight to the main screen
            UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
                startApplicationHandler();
            } else if (tabletSize) {
                // Get the value of Theme Selection
                String themeSelection = getSharedPreferences(PREF_THEME_SELECTION, Context.MODE_PRIVATE).getString(PREF_THEME_SELECTION_NAME, "");
                // On a first tablet launch the dialog is shown and the flag is committed at once,
                // not when a theme is chosen. The dialog therefore appears only once even if the
                // app is closed before choosing. The dialog's button then starts polling.
                if (!themeSelection.equals("good")) {
                    changeApplicationTheme();
                    SharedPreferences.Editor editor = getSharedPreferences(PREF_THEME_SELECTION, Context.MODE_PRIVATE).edit();
                    editor.putString(PREF_THEME_SELECTION_NAME, "good");
                    editor.commit();
                } else {
                    startApplicationHandler();
                }

            } else {

                startApplicationHandler();

            }  }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * @description : to Start Handler for main screen loading
     */
    private void startApplicationHandler() {
        // The single entry point to polling. Each call starts its own changeMainScreen chain, and
        // the chains run independently of each other.
        new Handler().postDelayed(changeMainScreen, 1000);
    }
    /**
     * @description : to request first time permissions
     */
    private void requestFirstTimePerms() {

        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission requests exist only from API 23, and the result arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, FIRST_TIME_REQUEST_CODE);
        }
    }
    /**
     * @description : to check permissions
     */
    private boolean hasPermissions() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : PERMISSIONS) {
            // Returns false at the first permission that is not granted. With one entry, the
            // result depends only on the storage permission.
            int res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @description : to request permission result for different codes
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case FIRST_TIME_REQUEST_CODE:
                // Only a grant leads on to theme selection. On a denial a toast appears only when
                // the system says a rationale should be shown. In neither denial case is polling
                // started, so the START item is the only way forward.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                askForThemeSelection();
                }
                else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
        }
    }


    /**
     * Fills the status and type texts from the active network. networkType is set only for Wi-Fi
     * or Ethernet, so otherwise the previous label stays, starting from an empty string. The
     * status text comes from isConnectingToInternet, not from the active network.
     */
    private void setNetwork() {
        try {
            ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = con.getActiveNetworkInfo();
            if (activeNetwork != null)
            {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "W-LAN";
                    connectionIcon.setBackgroundResource(R.drawable.wifi_net);

                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = "LAN";
                    connectionIcon.setBackgroundResource(R.drawable.ethernet_net);
                }
            }
            if (isConnectingToInternet(this)) {
                networkStatusIs = "Connected";
            } else {
                networkStatusIs = "Not Connected";
            }

            netStatus.setText(networkStatusIs);
            netType.setText(networkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 marks a settings launch; the countdown was stopped then, so the label drops its
        // number.
        if (requestCode == 99) {
            if (startText != null) {
                startText.setText("START");
            }
        }
        if (tabletSize) {
            hideActionBar();
        }

    }
    // Set the default preferences on first launch
    private void loadAppPrefrences() {
        // Everything inside runs only while the boot flag in the Preferences file is not "good".
        // Each write uses commit, which is synchronous. The flag is written last, so if the
        // process dies midway, all defaults are written again on the next launch.
        String appBoot = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("bootPreferences", "");
        if (!appBoot.equals("good")) {
            SharedPreferences themePref = getSharedPreferences("PrefLiveTheme", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = themePref.edit();
            editor.putString("PrefLiveThemeName", "macrotilestheme");
            editor.commit();

            SharedPreferences preferences1 = getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            SharedPreferences.Editor boottedit = preferences1.edit();
            boottedit.putString("currentbootornot", "setyes");
            boottedit.commit();
            SharedPreferences preferences = getSharedPreferences("TvPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor tveditor = preferences.edit();
            tveditor.putString("livetvplayeris", "androidlievplayer");
            tveditor.commit();
            // This is the same Preferences file that holds the boot flag read above.
            SharedPreferences preferencevod = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor vodeditor = preferencevod.edit();
            vodeditor.putString("vodplayeris", "androidplayer");
            vodeditor.commit();
            // Tv show ordering: ascending by default
            SharedPreferences preferenceTvShowOrdering = getSharedPreferences("PrefTvShowOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor ediTvShowOrdering = preferenceTvShowOrdering.edit();
            ediTvShowOrdering.putString("PrefTvShowOrderAorD", "Ascendingorder");
            ediTvShowOrdering.commit();
            // Default player time
            SharedPreferences preferenceTimeSave = getSharedPreferences("PrefTimePlayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTimeSave = preferenceTimeSave.edit();
            editorTimeSave.putLong("PrefTimePlayerName", 7200000);
            editorTimeSave.commit();
            SharedPreferences prefBoot = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorBoot = prefBoot.edit();
            editorBoot.putString("bootPreferences", "good");
            editorBoot.commit();
        }
    }

    /**
     * Has no effect on phones, because tabletSize is false there.
     */
    public void hideActionBar()
    {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }
    // Redirect to the main screen of the selected theme
    private void loadThemeMainScreen() {
        // Each branch finishes this activity after starting the next one, so Back does not return
        // to the splash screen. Tablets choose by the stored theme, and any value other than
        // macrotilestheme opens HomeActivity.
        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if(HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
            Intent intent = new Intent(SplashActivity.this, MainMacroTilesTvActivity.class);
            startActivity(intent);
            finish();
        } else if (tabletSize) {
            try {
            SharedPreferences liveTvTheme = getSharedPreferences("PrefLiveTheme", Context.MODE_PRIVATE);
            String themeType = liveTvTheme.getString("PrefLiveThemeName", "macrotilestheme");
            if (themeType.equals("defaulttheme")) {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else if (themeType.equals("macrotilestheme")) {
                Intent intent = new Intent(SplashActivity.this, MainMacroTilesActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish(); }
            } catch (Exception e) {
                e.printStackTrace();
            } }
            else {
            Intent intent = new Intent(SplashActivity.this, MainMacroMobileActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void registerWifiReceiver() {

        final IntentFilter filter = new IntentFilter();

        // Listening to both Wi-Fi actions and the general connectivity action means changes on
        // Ethernet also reach the receiver.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mWifiReceiver, filter);
    }

    /**
     * Returns true at the first network in the CONNECTED state. It returns false if the service is
     * missing, the array is null, or no network is connected. It reads state only and does not
     * test reachability.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isInFront only gates the start check in changeMainScreen; polling pauses its progress
        // while this is false.
        isInFront = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
    }

    /**
     * Set in onDestroy. Runnables already posted still run once, but after that none of them
     * reposts.
     */
    boolean destroying = false; // stops the pending handler callbacks once the activity is gone

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
        if (mWifiReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(mWifiReceiver);
        }
    }

    /**
     * @description : to change the selection of Application theme
     */
    private void changeApplicationTheme() {
        try {
            // The dialog is not cancelable, so it can only be closed through its button once a box
            // is checked.
            infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_theme_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e)  {
                        e.printStackTrace();
            }
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
            final Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
            // Get previous theme for the app and set checkBoxes
            SharedPreferences liveTvTheme = getSharedPreferences("PrefLiveTheme", Context.MODE_PRIVATE);
            String themeType = liveTvTheme.getString("PrefLiveThemeName", "macrotilestheme");
            // If the stored value is neither known theme, both boxes start unchecked.
            if (themeType.equals("macrotilestheme")) {
                p1Box.setChecked(true);
            }
            if (themeType.equals("defaulttheme")) {
                p2Box.setChecked(true);
            }
            // CheckBox Click Listeners
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }

                }
            });
            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }

                }
            });
            infoDialog.setCancelable(false);
            infoDialog.show();
            // Saves the checked theme, closes the dialog and starts polling. With neither box
            // checked it only shows a toast and the dialog stays open.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!(p1Box.isChecked()) && !(p2Box.isChecked())) {
                            Toast.makeText(SplashActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {
                            // p1 is tested first, but the listeners above keep both boxes from
                            // being checked at once.
                            if (p1Box.isChecked()) {
                                SharedPreferences prefTheme = getSharedPreferences("PrefLiveTheme", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorTheme = prefTheme.edit();
                                editorTheme.putString("PrefLiveThemeName", "macrotilestheme");
                                editorTheme.commit();
                            } else if (p2Box.isChecked()) {
                                SharedPreferences prefTheme = getSharedPreferences("PrefLiveTheme", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edioitorTheme = prefTheme.edit();
                                edioitorTheme.putString("PrefLiveThemeName", "defaulttheme");
                                edioitorTheme.commit();
                            }
                            // Dismiss Dialog
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                            // Start the app
                            startApplicationHandler();
                        }
                        } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
