/*
 * Runs the app's settings screen: a grid whose positions 0 to 12 open system settings, an update
 * check, a contact message, cache clearing, parental controls, account details, playback and
 * episode-order choices, a login dialog and a live time option. Most choices are stored in
 * SharedPreferences files named by the public constants here, so other screens can read the same
 * files and keys. Portal calls go through StalkerProtocol, using the mac, host and auth that
 * StalkerThread holds, inside AsyncTask subclasses whose onPostExecute shows the resulting dialog
 * or toast on the UI thread. An update is first looked up with a Volley request and then
 * downloaded by frontInstallApplication. The download needs the storage permission, so it may
 * start again from onRequestPermissionsResult, and it ends by handing the APK to the package
 * installer.
 */
package com.zenvinix.devs;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Adapters.CatCustomArrayAdapter;
import com.zenvinix.devs.Adapters.SettingsMobileAdapter;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;
import com.zenvinix.devs.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Also serves as a listener for server connection, StalkerThread and PIN callbacks; the ones
 * overridden here are onConnecting, setConnecting, onApplyPin and onCancelPin.
 */
public class SettingsMobileActivity extends AppCompatActivity implements ServerConnectListener, StalkerThreadListener, PinListener {
    /**
     * Preferences file that holds the username and password saved by getStalkerAuthTask after a
     * successful login; clearAllData empties it.
     */
    public static final String USER_SHARED_PREF_FILE = "PrefUserFile";
    /**
     * Value stored by changeApplicationTheme for the first option; it is also the default when
     * nothing has been stored yet.
     */
    public static final String LIVE_THEME_PREF_MACRO_TILES = "macrotilestheme";
    public static final String LIVE_THEME_PREF_DEFAULT = "defaulttheme";
    public static final String MY_PREFS_NAME = "AppUrlFile";
    private static final String TAG = "SettingsMobileActivity";
    //updating app
    private static final int UPDATE_REQUEST_CODE = 4123;
    /**
     * Binary size thresholds for bytes2String: each step multiplies by 1024, so SPACE_MB is
     * 1048576 and SPACE_GB is 1073741824; they are doubles so the divisions there keep a
     * fractional part.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = SPACE_KB * 1024;
    private static double SPACE_GB = SPACE_MB * 1024;
    private static double SPACE_TB = SPACE_GB * 1024;
    /**
     * Used by requestAppsPerms for the cache-clear entry; onRequestPermissionsResult has no branch
     * for this code, so granting the prompt does not start the clear; a later tap finds the
     * permission and proceeds.
     */
    private static final int APPS_REQUEST_CODE = 1122;
    /**
     * Leads onRequestPermissionsResult to download fireBaseAppUrl once the storage permission is
     * granted.
     */
    private static final int FIREBASE_UPDATE_REQUEST_CODE = 1212;
    /**
     * Keeps the contact dialog from getDealerInfoVolley so that its Ok button can dismiss it
     * through this reference.
     */
    AlertDialog alertDialogIp;
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String LIVE_THEME_PREF_FILE = "PrefLiveTheme";
    public static final String LIVE_THEME_PREF_KEY = "PrefLiveThemeName";
    /**
     * The three choices offered by changeLiveTime, stored as a long under Time_SHARED_PREF_KEY;
     * they differ in steps of 3600000, and a stored value must equal one of them exactly for its
     * box to start checked.
     */
    public static final long Time_SHARED_PREF_2 = 7200000;
    public static final long Time_SHARED_PREF_3 = 10800000;
    public static final long Time_SHARED_PREF_4 = 14400000;
    public static final String Time_SHARED_PREF_FILE = "PrefTimePlayer";
    public static final String Time_SHARED_PREF_KEY = "PrefTimePlayerName";
    /**
     * Keys inside USER_SHARED_PREF_FILE for the login entered in showApplicationAuth.
     */
    public static final String USER_SHARED_PREF_KEY = "PrefUserKey";
    public static final String USER_SHARED_PREF_USERNAME = "PrefUsername";
    public static final String USER_SHARED_PREF_PASSWORD = "prefPassword";
    /**
     * File and values for the episode order chosen in changeEpisodesOrder; the first box maps to
     * ascending and the second to descending.
     */
    public static final String VOD_SHARED_PREF_FILE = "PrefTvShowOrder";
    public static final String VOD_SHARED_PREF_KEY = "PrefTvShowOrderAorD";
    public static final String VOD_SHARED_PREF_ASCENDING = "Ascendingorder";
    public static final String VOD_SHARED_PREF_DESCENDING = "Descendingorder";
    /**
     * Auto-start choice used by autoStartOnBootUp; with nothing stored it reads as
     * BOOT_SHARED_PREF_NO.
     */
    public static final String BOOT_SHARED_PREF_FILE = "setautobootoption";
    public static final String BOOT_SHARED_PREF_KEY = "currentbootornot";
    public static final String BOOT_SHARED_PREF_YES = "setyes";
    public static final String BOOT_SHARED_PREF_NO = "setno";
    /**
     * Live player choice written by changeLivePlayer; the first checkbox maps to
     * Live_Player_android and the second to Live_Player_exo.
     */
    public static final String Live_Player_Pref = "TvPreferences";
    public static final String Live_Player_Pref_name = "livetvplayeris";
    public static final String Live_Player_exo = "liveexoplayer";
    public static final String Live_Player_android = "androidlievplayer";
    /**
     * VOD player choice written by changeVodPlayer. The file name "Preferences" is the same file
     * that ChangeUserMac writes and clearAllData clears, so clearing the cache also drops this
     * choice.
     */
    public static final String Vod_Player_Pref = "Preferences";
    public static final String Vod_Player_Pref_name = "vodplayeris";
    public static final String Vod_Player_exo = "exoplayer";
    public static final String Vod_Player_android = "androidplayer";
    AlertDialog dialog;
    /**
     * Hidden in onCreate; nothing on this screen makes it visible again.
     */
    Button fireBaseUpdateButton;
    /**
     * These counters and flags are reset in onCreate, so a recreated activity starts them from
     * zero and false.
     */
    int clickcount = 0;
    String macId = "";
    String serialNumber = "";
    Dialog passChangeDialog;
    boolean retryAgain = false;
    int retryCount = 0;
    Server newServerIs;
    /**
     * Set by setConnecting; isConnectRead starts true and becomes false on any setConnecting call,
     * whatever the argument.
     */
    boolean isConnecting;
    boolean isConnectRead = true;
    /**
     * False from onCreate, then true once onDestroy has run.
     */
    boolean destroying = false;
    String apkPathIs = "";
    /**
     * Filled from the "file" field of the update response in fetchUpdateInfo and read when the
     * download starts, either straight from the Update button or later from
     * onRequestPermissionsResult.
     */
    String updateApkUrl = "";
    String fireBaseAppUrl = "";
    /**
     * The update prompt built in fetchUpdateInfo; both of its buttons and the UPDATE_REQUEST_CODE
     * permission branch dismiss it through this field.
     */
    AlertDialog alertDialog;
    /**
     * All three fields are given the same input method service in onCreate.
     */
    InputMethodManager imm;
    InputMethodManager immanger;
    InputMethodManager inmanager;
    Utils utils;
    GridView grid;
    /**
     * Written by the download thread in frontInstallApplication and read on the UI thread in
     * onProgressUpdate to show "downloaded/total" sizes.
     */
    long downloadedsize;
    long filesize;
    /**
     * Read from R.bool.isTablet; it selects the window setup in onCreate, whether hideActionBar
     * does anything, and which hide-category activity opens.
     */
    boolean tabletSize;
    /**
     * Shared by every option dialog; each one replaces this reference, and their button and click
     * handlers dismiss through the field, so they act on the dialog created most recently.
     */
    Dialog infoDialog;
    RelativeLayout mainBackLayout;
    /**
     * Both lists are replaced in getCategoriesInfoTask's background step and then handed to the
     * category adapters in its onPostExecute.
     */
    Vector<String> tvList = new Vector<>();
    Vector<String> movieList = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_mobile);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // The background image location comes from "apppreffile" under "apppreftvback";
            // clearAllData empties that file, so after a clear the bundled drawable is shown
            // instead.
            SharedPreferences mAppPref = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
            String backTv = mAppPref.getString("apppreftvback", "");
            if (backTv.isEmpty()) {
                // Glide.with(this) ties the load to this activity's lifecycle; onLoadStarted
                // paints the fallback colour until onResourceReady replaces it, and on failure
                // that colour stays.
                Glide
                        .with(SettingsMobileActivity.this)
                        .load(R.drawable.test1)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);

                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsMobileActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsMobileActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            } else {
                // The stored string is passed to Glide as the load model, so it can be a URL or a
                // file path that Glide can resolve.
                Glide
                        .with(SettingsMobileActivity.this)
                        .load(backTv)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mainBackLayout.setBackground(resource);

                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsMobileActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsMobileActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }

        } catch (Exception e) {
            // Reached only if setting up the image load throws; the plain setting colour is used
            // instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView headerText = (TextView) findViewById(R.id.settings_text);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "santor.otf");
        headerText.setTypeface(typeface);

        // Resets the retry state so a recreated activity does not inherit counts from before.
        clickcount = 0;
        retryCount = 0;
        retryAgain = false;

        fireBaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        fireBaseUpdateButton.setVisibility(View.GONE);


        // Tablets get a fullscreen window with the bars hidden; phones get fullscreen plus
        // keep-screen-on instead.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Reset to -1 each time this screen is created, before any portal work starts here.
        Constants.stalkerProtocolStatus = -1;

        destroying = false;
        utils = new Utils();
        try {
            // The installed versionName is copied into Constants.softwareVersion, which grid
            // position 1 appends to Constants.updateURL so that the update check sends the
            // installed version. If the package lookup fails or versionName is null, the earlier
            // value is kept.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            if (version != null) {
                Constants.softwareVersion = version;
            }

        } catch (PackageManager.NameNotFoundException e) {

        }

        // Loads the portal settings as soon as the screen opens. AsyncTask.execute runs tasks one
        // at a time on a shared serial executor, so tasks started later from this screen wait
        // until this one finishes.
        new getParentPassInfoTask().execute();

        try {
            // Both branches use the first address. Colons are encoded as %3A before
            // generateSerial, so "AA:BB" becomes "AA%3ABB". An empty array throws at index 0, and
            // the catch then leaves macId and serialNumber as "".
            String[] macAddressses = NetworkUtility.getMacAddresses(SettingsMobileActivity.this);
            if (macAddressses.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddressses[0].replace(":", "%3A"));
                macId = macAddressses[0];
            } else {
                macId = macAddressses[0];
                serialNumber = StalkerProtocol.generateSerial(macAddressses[0].replace(":", "%3A"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Grid clicks dispatch on position; each action is wrapped in its own try so a failure
        // only prints a trace and the screen stays open. Positions without a case do nothing.
        grid = (GridView) findViewById(R.id.setting_list);
        grid.setAdapter(new SettingsMobileAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                switch (pos) {

                    // Opens the system Wi-Fi settings; on return onActivityResult hides the bars
                    // again.
                    case 0:
                        try {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Asks the update endpoint whether a newer build exists for the installed
                        // version; see fetchUpdateInfo.
                        fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
                        break;
                    case 2:
                        try {
                            // Shows the stored contact message, if there is one.
                            getDealerInfoVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // Cache clearing writes to external storage, so the permission is checked
                        // first; without it the prompt is shown and nothing is cleared on this
                        // tap.
                        try {
                            if (hasPermissions()) {
                                refreshEveryThing();
                            } else {
                                requestAppsPerms();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            // Parental password change needs a portal session; without an auth
                            // token only a toast appears.
                            if (StalkerThread.getAuth() == null) {
                                Toast.makeText(SettingsMobileActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                            } else {
                                parentalControl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            // Category hiding also needs a portal session before the password is
                            // asked.
                            if (StalkerThread.getAuth() == null) {
                                Toast.makeText(SettingsMobileActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                            } else {
                                categoriesParentalControl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            // Positions 6 to 11 open account info, episode order, live player, VOD
                            // player, login and live time dialogs in that order.
                            showUserAccountInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            changeEpisodesOrder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            changeLivePlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            changeVodPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            showApplicationAuth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            changeLiveTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            // Opens the general system settings; on return the bars are hidden
                            // again like in case 0.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Starts the account lookup; the dialog itself is built in getAccountInfoTask.onPostExecute
     * after the portal call returns.
     */
    public void showUserAccountInfo() {
        try {
            new getAccountInfoTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick one of two live players and saves the choice only when the dialog's
     * button is pressed; simply dismissing the dialog stores nothing.
     */
    private void changeLivePlayer() {
        try {
            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.tv_player_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two boxes act like radio buttons: clicking one unchecks the other, but clicking
            // a checked box unchecks it too, which is why the button checks for "none selected".
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);


            SharedPreferences mPreferences = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE);

            // With nothing stored, the empty default matches neither value, so both boxes start
            // unchecked.
            String youtubePref = mPreferences.getString(Live_Player_Pref_name, "");

            if (youtubePref.equals(Live_Player_android)) {
                p1Box.setChecked(true);
            }
            if (youtubePref.equals(Live_Player_exo)) {
                p2Box.setChecked(true);
            }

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


            infoDialog.setCancelable(true);
            infoDialog.show();

            // The listener is set after show, which is still before any dismiss can be handled on
            // the UI thread, so the bars are hidden again when the dialog closes.
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            // The button saves rather than cancels: with at least one box checked, the first box
            // stores the android player and anything else stores exo, then the dialog closes.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!p1Box.isChecked() && !p2Box.isChecked()) {
                            Toast.makeText(SettingsMobileActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {


                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE).edit();
                                mSelectionPref.putString(Live_Player_Pref_name, Live_Player_android);
                                mSelectionPref.commit();

                            } else {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE).edit();
                                mSelectionPref.putString(Live_Player_Pref_name, Live_Player_exo);
                                mSelectionPref.commit();
                            }

                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-box pattern as changeLivePlayer, but stored in Vod_Player_Pref, the "Preferences"
     * file that clearAllData also clears.
     */
    private void changeVodPlayer() {
        try {
            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.vod_player_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);


            SharedPreferences mPreferences = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE);

            String youtubePref = mPreferences.getString(Vod_Player_Pref_name, "");

            if (youtubePref.equals(Vod_Player_android)) {
                p1Box.setChecked(true);
            }
            if (youtubePref.equals(Vod_Player_exo)) {
                p2Box.setChecked(true);
            }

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


            infoDialog.setCancelable(true);
            infoDialog.show();

            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!p1Box.isChecked() && !p2Box.isChecked()) {
                            Toast.makeText(SettingsMobileActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {


                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
                                mSelectionPref.putString(Vod_Player_Pref_name, Vod_Player_android);
                                mSelectionPref.commit();

                            } else {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
                                mSelectionPref.putString(Vod_Player_Pref_name, Vod_Player_exo);
                                mSelectionPref.commit();
                            }

                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches live and VOD category names, then shows the block and unblock dialog in
     * getCategoriesInfoTask.onPostExecute; it is called from onApplyPin after the PIN matches.
     */
    private void changeCategorySetting() {
        try {
            new getCategoriesInfoTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the current parental password and a new one; the change itself is sent by
     * sendParentPassInfoTask, which updates the stored password only on a good reply.
     */
    private void parentalControl() {
        try {
            // This local dialog hides the passChangeDialog field, so the field keeps pointing to
            // the login dialog from showApplicationAuth.
            final Dialog passChangeDialog = new Dialog(SettingsMobileActivity.this);


            LayoutInflater mInflater = getLayoutInflater();
            View mView = mInflater.inflate(R.layout.custom_change_pass, null);

            final EditText parentPassET = (EditText) mView.findViewById(R.id.parent_pass_et);
            final EditText newPassET = (EditText) mView.findViewById(R.id.new_pass_et);

            Button reqSendButton = (Button) mView.findViewById(R.id.req_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(mView);

            try {
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (parentPassET.getText().toString().equals("") || parentPassET.getText().toString().isEmpty() || newPassET.getText().toString().equals("") || newPassET.getText().toString().isEmpty()) {
                        Toast.makeText(SettingsMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // The current password is compared untrimmed against
                        // Constants.parentPassword, while the values sent are trimmed; the new
                        // password is passed twice, as both new and confirmation.
                        if (parentPassET.getText().toString().equals(Constants.parentPassword)) {
                            new sendParentPassInfoTask().execute(parentPassET.getText().toString().trim(), newPassET.getText().toString().trim(), newPassET.getText().toString().trim());

                            // The dialog closes as soon as the request is queued; success or
                            // failure is reported later by the task.
                            if (passChangeDialog.isShowing()) {
                                passChangeDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(SettingsMobileActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            passChangeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the parental password and, on a match, opens the category-hiding screen for tablets
     * or for phones.
     */
    private void categoriesParentalControl() {
        try {
            final Dialog passChangeDialog = new Dialog(SettingsMobileActivity.this);


            LayoutInflater mInflater = getLayoutInflater();
            View mView = mInflater.inflate(R.layout.custom_verify_pass, null);

            final EditText parentPassET = (EditText) mView.findViewById(R.id.parent_pass_et);
            Button reqSendButton = (Button) mView.findViewById(R.id.req_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(mView);

            try {
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (parentPassET.getText().toString().equals("") || parentPassET.getText().toString().isEmpty()) {
                        Toast.makeText(SettingsMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (parentPassET.getText().toString().equals(Constants.parentPassword)) {

                            if (tabletSize) {
                                startActivity(new Intent(SettingsMobileActivity.this, HideCatActivity.class));
                            } else {
                                startActivity(new Intent(SettingsMobileActivity.this, HideMobileCatActivity.class));
                            }

                            if (passChangeDialog.isShowing()) {
                                passChangeDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(SettingsMobileActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            passChangeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a single auto-start checkbox; unlike the other option dialogs, each click is saved at
     * once and the button only closes the dialog.
     */
    private void autoStartOnBootUp() {
        try {

            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_boot_option_dialog);

            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


            final CheckBox autoBoot = (CheckBox) infoDialog.findViewById(R.id.autostart_checkbox);

            SharedPreferences mPreferences = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
            // With no stored value the default is BOOT_SHARED_PREF_NO, so the box starts
            // unchecked.
            String masterOrCategory = mPreferences.getString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
            if (masterOrCategory.equals(BOOT_SHARED_PREF_YES)) {
                autoBoot.setChecked(true);
            } else {
                autoBoot.setChecked(false);
            }
            // The click has already toggled the box, so isChecked gives the new state that is
            // stored.
            autoBoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoBoot.isChecked()) {
                        SharedPreferences.Editor mSelectionPref = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                        mSelectionPref.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_YES);
                        mSelectionPref.commit();
                        Toast.makeText(SettingsMobileActivity.this, "checked...", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences.Editor mSelectionPref = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                        mSelectionPref.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
                        mSelectionPref.commit();
                        Toast.makeText(SettingsMobileActivity.this, "not checked...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            infoDialog.setCancelable(true);
            infoDialog.show();

            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Marks the activity as gone so that code checking destroying can tell.
        super.onDestroy();
        destroying = true;
    }

    @Override
    public void onConnecting(Server server) {

        StalkerThread.setServer(server);
        ChannelManager.clearAll();

        setConnecting(true);

        View loadllHeader = findViewById(R.id.linearlayout_load);
        loadllHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void setConnecting(boolean arg) {
        this.isConnecting = arg;
        isConnectRead = false;
    }

    /**
     * Runtime permission requests exist from API 23 on; on older versions nothing is requested,
     * since the permission is granted at install.
     */
    private void requestFireBaseUpdatePerms() {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, FIREBASE_UPDATE_REQUEST_CODE);

        }
    }

    /**
     * Starts the permission prompt for the update download; the answer arrives in
     * onRequestPermissionsResult with UPDATE_REQUEST_CODE.
     */
    private void requestUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);

        }
    }

    /**
     * Starts the permission prompt for the cache clear; see APPS_REQUEST_CODE for how the answer
     * is handled.
     */
    private void requestAppsPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, APPS_REQUEST_CODE);

        }
    }

    /**
     * Returns true only if every listed permission is granted; the list currently holds only
     * external storage write.
     */
    private boolean hasPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perms : permissions) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (alertDialog.isShowing()) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }

                new frontInstallApplication(SettingsMobileActivity.this).execute(updateApkUrl);

            } else {
                // shouldShowRequestPermissionRationale is true after an ordinary denial but false
                // after "don't ask again", so the toast appears only in the first case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(SettingsMobileActivity.this, "you denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        if (requestCode == FIREBASE_UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Downloads from fireBaseAppUrl, which nothing in this class assigns beyond its
                // initial "".
                new frontInstallApplication(SettingsMobileActivity.this).execute(fireBaseAppUrl);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(SettingsMobileActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the contact text stored under "appprefcontact" in "apppreffile"; no request is made,
     * and when the stored text is empty no dialog appears.
     */
    private void getDealerInfoVolley() {
        try {

            SharedPreferences mAppPref = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
            String msg = mAppPref.getString("appprefcontact", "");

            if (!msg.isEmpty()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingsMobileActivity.this);
                builder.setMessage(msg)
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The Ok button closes the dialog through alertDialogIp, which
                                    // is assigned just below before show.
                                    if (alertDialogIp != null) {
                                        if (alertDialogIp.isShowing()) {
                                            alertDialogIp.dismiss();
                                        }
                                    }
                                } catch (Exception e1) {

                                }
                            }
                        });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            hideActionBar();
                        }
                    }
                });
                alertDialogIp = builder.create();
                alertDialogIp.show();


            }
        } catch (Exception e) {
            Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
        }

    }


    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
     * null network list gives false.
     */
    public static boolean isConnectingToInternet(Context context) {
        boolean found = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int index = 0; index < info.length; index++) {
                    if (info[index].getState() == NetworkInfo.State.CONNECTED) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= 21) {
            hideActionBar();
        }
    }

    /**
     * Only tablets hide the bars, through HomeActivity.hideActionBar; on phones this does nothing.
     */
    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    /**
     * Asks for confirmation before clearAllData; both answers dismiss the dialog and the dismiss
     * listener hides the bars again.
     */
    private void refreshEveryThing() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsMobileActivity.this);
            builder.setTitle("Delete Cache");
            builder.setMessage("Are you sure you want to delete all cache data?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            clearAllData();
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            AlertDialog confirmDialog = builder.create();
            confirmDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears four preference files, the cache directory, downloaded APKs and the top level of the
     * internal files directory, then shows a short "Deleting..." dialog. The live player, live
     * time, theme and boot files are not among those cleared.
     */
    public void clearAllData() {
        try {

            // "Preferences" holds the VOD player choice and the mac set by ChangeUserMac; apply
            // writes in the background, unlike the commit calls elsewhere.
            SharedPreferences.Editor mPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            mPreferences.clear();
            mPreferences.apply();

            SharedPreferences.Editor mAppPreferences = getSharedPreferences("apppreffile", Context.MODE_PRIVATE).edit();
            mAppPreferences.clear();
            mAppPreferences.apply();

            SharedPreferences.Editor mShowPreferences = getSharedPreferences(VOD_SHARED_PREF_FILE, Context.MODE_PRIVATE).edit();
            mShowPreferences.clear();
            mShowPreferences.apply();

            SharedPreferences.Editor mUserPreferences = getSharedPreferences(USER_SHARED_PREF_FILE, Context.MODE_PRIVATE).edit();
            mUserPreferences.clear();
            mUserPreferences.apply();

            // delete Cache
            deleteCache(this);

            try {
                // Removes APK files named "vodstudio.apk" or "app.apk" from the shared download
                // folder, where frontInstallApplication saves on versions before API 24; newer
                // versions save under the cache directory, which deleteCache already handled.
                String path = Environment.getExternalStorageDirectory() + "/download/";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                } else {
                    // to clear the apk files this app downloaded in download
                    File appFile[] = folder.listFiles();
                    if (appFile != null) {
                        for (int i = 0; i < appFile.length; i++) {
                            String fileName = appFile[i].getName();
                            if (fileName.equals("vodstudio.apk") || fileName.equals("app.apk")) {
                                appFile[i].delete();
                            }

                        }
                    }
                }
            } catch (Exception e) {

            }


            // to clear internal files

            File dir = new File(getFilesDir().getAbsolutePath());
            // Deletes only the direct children of the files directory; File.delete removes a
            // directory only when it is empty, so subdirectories that still hold files stay.
            if (dir.exists()) {
                File dirFiles[] = dir.listFiles();
                if (dirFiles != null) {
                    for (int i = 0; i < dirFiles.length; i++) {
                        dirFiles[i].delete();
                    }
                }
            }


            // All deletion has already finished by the time this dialog appears; it is closed
            // after 3000 ms and the toast is then shown.
            final ProgressDialog progressDialog = new ProgressDialog(SettingsMobileActivity.this);
            progressDialog.setMessage("Deleting...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (progressDialog.isShowing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(SettingsMobileActivity.this, "Cache Cleared...", Toast.LENGTH_LONG).show();
                }
            }, 3000);


        } catch (Exception e) {
        }

    }

    /**
     * Removes the app's cache directory recursively; any exception, including a null listing
     * inside deleteDir, is swallowed here.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {

        }
    }

    /**
     * Depth-first delete: children go first so each directory is empty when it is deleted, and the
     * first child that fails stops the walk with false. A path that is neither file nor directory,
     * or null, gives false.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            // File.list returns null on an I/O error, in which case the length access below throws
            // to the caller.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Sends a GET to the given URL. The reply "[]" (after trimming) means no update; anything else
     * must be a JSON object whose "file" field is the APK address, otherwise the parse throws and
     * is only printed.
     */
    private void fetchUpdateInfo(String updateContent) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, updateContent,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // For example, a body of "[]\n" trims to "[]" and gives the "no update
                        // found." toast.
                        if (response.trim().equals("[]")) {
                            Toast.makeText(SettingsMobileActivity.this, "no update found.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                updateApkUrl = jsonObject.getString("file");

                                AlertDialog.Builder builder;

                                // From API 23 the prompt uses the app's own dialog style; older
                                // versions use the default builder theme.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    builder = new AlertDialog.Builder(SettingsMobileActivity.this, R.style.MyAlertDialogStyle);
                                } else {
                                    builder = new AlertDialog.Builder(SettingsMobileActivity.this);
                                }
                                builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                        .setCancelable(true)
                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // With storage permission the download starts at
                                                // once; otherwise the permission prompt is shown and
                                                // onRequestPermissionsResult resumes with
                                                // updateApkUrl after a grant.
                                                if (hasPermissions()) {
                                                    if (alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    new frontInstallApplication(SettingsMobileActivity.this).execute(updateApkUrl);
                                                } else {
                                                    requestUpdatePerms();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        });
                                alertDialog = builder.create();
                                try {
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });
        // A new Volley queue is created on every check rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(SettingsMobileActivity.this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the user type a mac address, stored whole after trimming under "uniquemacidis" in
     * "Preferences"; the toasts ask for a restart, and clearAllData removes the value again.
     */
    public void ChangeUserMac() {
        try {

            Dialog seriesEpDialog = new Dialog(SettingsMobileActivity.this);

            LayoutInflater mInflater = getLayoutInflater();
            View mView = mInflater.inflate(R.layout.custom_change_mac, null);

            final EditText reqET = (EditText) mView.findViewById(R.id.mac_et);

            Button reqSendButton = (Button) mView.findViewById(R.id.req_send_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(mView);


            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The field starts with a fixed prefix so that only the remaining part needs typing;
            // the whole text is saved.
            reqET.setText("00:1A:79:");

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(SettingsMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {

                        SharedPreferences.Editor mPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                        mPreferences.putString("uniquemacidis", reqET.getText().toString().trim());
                        mPreferences.commit();

                        Toast.makeText(SettingsMobileActivity.this, "Mac Successfully changed", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SettingsMobileActivity.this, "Restart your application", Toast.LENGTH_SHORT).show();
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest unit whose threshold the size reaches and prints at most two decimals: 500
     * gives "500 Byte(s)", 1536 gives 1536/1024 = "1.5 KB", and 5242880 gives "5 MB".
     */
    public static String bytes2String(long sizeInBytes) {

        // The default DecimalFormat follows the device locale, so grouping and decimal separators
        // vary; in English 1048575 bytes shows as "1,024 KB" because 1023.999 rounds to two
        // places.
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            if (sizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (sizeInBytes < SPACE_MB) {
                return nf.format(sizeInBytes / SPACE_KB) + " KB";
            } else if (sizeInBytes < SPACE_GB) {
                return nf.format(sizeInBytes / SPACE_MB) + " MB";
            } else if (sizeInBytes < SPACE_TB) {
                return nf.format(sizeInBytes / SPACE_GB) + " GB";
            } else {
                return nf.format(sizeInBytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {

            return sizeInBytes + " Byte(s)";
        }

    }

    @Override
    public void onApplyPin(String pin) {
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            changeCategorySetting();
        }
    }

    @Override
    public void onCancelPin() {

    }

    /**
     * Same two-box pattern as the player dialogs, storing ascending or descending episode order
     * under VOD_SHARED_PREF_KEY only when the button is pressed.
     */
    private void changeEpisodesOrder() {
        try {

            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.epiode_order_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);


            SharedPreferences mPreferences = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE);

            String youtubePref = mPreferences.getString(VOD_SHARED_PREF_KEY, "");

            if (youtubePref.equals(VOD_SHARED_PREF_ASCENDING)) {
                p1Box.setChecked(true);
            }
            if (youtubePref.equals(VOD_SHARED_PREF_DESCENDING)) {
                p2Box.setChecked(true);
            }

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


            infoDialog.setCancelable(true);
            infoDialog.show();

            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!p1Box.isChecked() && !p2Box.isChecked()) {
                            Toast.makeText(SettingsMobileActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {


                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putString(VOD_SHARED_PREF_KEY, VOD_SHARED_PREF_ASCENDING);
                                mSelectionPref.commit();

                            } else {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putString(VOD_SHARED_PREF_KEY, VOD_SHARED_PREF_DESCENDING);
                                mSelectionPref.commit();
                            }

                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme picker with the same two-box pattern; since the chosen theme is read elsewhere, the
     * closing toast asks for a restart for it to take effect.
     */
    private void changeApplicationTheme() {
        try {
            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_theme_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);


            SharedPreferences mPreferences = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE);

            // The default here is MACRO_TILES, so with nothing stored the first box starts
            // checked.
            String theme = mPreferences.getString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_MACRO_TILES);

            if (theme.equals(LIVE_THEME_PREF_MACRO_TILES)) {
                p1Box.setChecked(true);
            }
            if (theme.equals(LIVE_THEME_PREF_DEFAULT)) {
                p2Box.setChecked(true);
            }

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


            infoDialog.setCancelable(true);
            infoDialog.show();

            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!p1Box.isChecked() && !p2Box.isChecked()) {
                            Toast.makeText(SettingsMobileActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {


                            // The else-if means that with neither box checked nothing is written,
                            // although the guard above already stops that case with a toast.
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_MACRO_TILES);
                                mSelectionPref.commit();

                            } else if (p2Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_DEFAULT);
                                mSelectionPref.commit();
                            }

                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                            Toast.makeText(SettingsMobileActivity.this, "Please Restart Your Application To Apply Changes.", Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects a portal username and password and hands them to getStalkerAuthTask; the dialog
     * stays open until that task reports success and closes it.
     */
    private void showApplicationAuth() {
        try {
            // Stored in the field rather than a local because getStalkerAuthTask dismisses it from
            // onPostExecute.
            passChangeDialog = new Dialog(SettingsMobileActivity.this);


            LayoutInflater mInflater = getLayoutInflater();
            View mView = mInflater.inflate(R.layout.chnage_account_dialog, null);

            final EditText newUsernameET = (EditText) mView.findViewById(R.id.new_username_et);
            final EditText newPassET = (EditText) mView.findViewById(R.id.new_pass_et);

            Button reqSendButton = (Button) mView.findViewById(R.id.req_send_button);
            Button reqCancelButton = (Button) mView.findViewById(R.id.cancel_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(mView);
            passChangeDialog.setCancelable(true);

            try {
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (newUsernameET.getText().toString().equals("") || newUsernameET.getText().toString().isEmpty() || newPassET.getText().toString().equals("") || newPassET.getText().toString().isEmpty()) {
                        Toast.makeText(SettingsMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // The credentials are sent untrimmed, so leading or trailing spaces are
                        // part of the login.
                        new getStalkerAuthTask().execute(newUsernameET.getText().toString(), newPassET.getText().toString());
                    }
                }
            });

            reqCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (passChangeDialog.isShowing()) {
                            if (passChangeDialog != null) {
                                passChangeDialog.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            passChangeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Three-box version of the option pattern; each box clears the other two, and the button
     * stores the matching long constant.
     */
    private void changeLiveTime() {
        try {

            infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.live_mobile_time_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3Box = (CheckBox) infoDialog.findViewById(R.id.p3_checkbox);

            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);


            SharedPreferences mPreferences = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE);

            // With no stored value the first constant is the default, so the first box starts
            // checked.
            long time = mPreferences.getLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_2);

            if (time == Time_SHARED_PREF_2) {
                p1Box.setChecked(true);
            }
            if (time == Time_SHARED_PREF_3) {
                p2Box.setChecked(true);
            }
            if (time == Time_SHARED_PREF_4) {
                p3Box.setChecked(true);
            }

            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                    if (p3Box.isChecked()) {
                        p3Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                    if (p3Box.isChecked()) {
                        p3Box.setChecked(false);
                    }
                }
            });
            p3Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            infoDialog.setCancelable(true);
            infoDialog.show();

            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!p1Box.isChecked() && !p2Box.isChecked() && !p3Box.isChecked()) {
                            Toast.makeText(SettingsMobileActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        } else {


                            // The checks run in order, so the first checked box wins; the final
                            // else covers the third box.
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_2);
                                mSelectionPref.commit();

                            } else if (p2Box.isChecked()) {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_3);
                                mSelectionPref.commit();
                            } else {
                                SharedPreferences.Editor mSelectionPref = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                mSelectionPref.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_4);
                                mSelectionPref.commit();
                            }

                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an APK to "vodstudio.apk" with a horizontal progress dialog, then opens the
     * installer. doInBackground returns the folder path on success or cancel, "shut" when the size
     * is unknown, and null on any exception; onPostExecute turns the last two into a toast.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        ProgressDialog dialog = null;
        Context context = null;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Built here on the UI thread; it cannot be cancelled by the user, so it closes only
            // from onPostExecute or onCancelled.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog.dismiss();
                    Log.d(TAG, "onDismiss: called.");
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String apkPathIs;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength returns -1 when the server does not send a length, and in that
                // case the download stops before any file is touched.
                long fileLength = c.getContentLength();
                filesize = fileLength;

                if (fileLength == -1) {

                    return "shut";
                }


                // the app's own cache, where no other app can change it; before N the installer reads only shared files
                String path = (Build.VERSION.SDK_INT >= 24 ? getCacheDir() : Environment.getExternalStorageDirectory()) + "/download/";

                Log.d("app Path", path);

                File dir = new File(path);
                dir.mkdirs();
                // The same name is reused on every run, so an earlier file is deleted first and
                // the download always starts from an empty file.
                File outputFile = new File(dir, "vodstudio.apk");

                if (outputFile.exists()) {
                    outputFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                // Reads 1024 bytes at a time and checks isCancelled on each pass, so a cancel
                // stops after the current chunk and leaves a partial file.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                downloadedsize = 0;
                while ((len1 = is.read(buffer)) != -1) {

                    if (isCancelled()) break;

                    total += len1;

                    downloadedsize += len1;
                    // Long arithmetic keeps total * 100 from overflowing: 512000 bytes read out of
                    // 2048000 gives 51200000 / 2048000 = 25.
                    int rpercentage = (int) (total * 100 / fileLength);

                    publishProgress("" + rpercentage);

                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();

                // After a cancel AsyncTask calls onCancelled instead of onPostExecute, so the
                // returned path is not used.
                if (isCancelled()) {

                    apkPathIs = path;

                } else {
                    if (Build.VERSION.SDK_INT >= 24) {
                        apkPathIs = path;
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // The authority must match the provider declared for this app, and the
                        // file must lie inside that provider's configured paths, or getUriForFile
                        // throws into the catch below.
                        Uri apkUri = FileProvider.getUriForFile(SettingsMobileActivity.this, "com.zenvinix.devs.provider", new File(apkPathIs + "vodstudio.apk"));

                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        // Before API 24 a plain file Uri on shared storage is enough; this path is
                        // the same folder the download was written to on these versions.
                        String PATH = Environment.getExternalStorageDirectory() + "/download/";
                        Uri fileUri = Uri.fromFile(new File(PATH, "vodstudio.apk"));

                        apkPathIs = PATH;
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(fileUri, "application/vnd.android.package-archive");
                        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(promptInstall);
                    }

                }

            } catch (Exception e) {
                // Any failure, including a connection error or a missing provider path, ends with
                // null, which onPostExecute reports as a download failure.
                apkPathIs = null;
            }

            return apkPathIs;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(values[0]));
        }


        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            if (s != null && !s.equalsIgnoreCase("null") && !s.isEmpty()) {

            } else {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();

            }


            if (s != null && s.equals("shut")) {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls StalkerProtocol.getSettingsInfo with the current session; the result is not read here
     * and failures are only printed.
     */
    public class getParentPassInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.getSettingsInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

                Log.d(TAG, "doInBackground: settings info loaded");

            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Sends the old password, new password and confirmation to the portal; a reply that is
     * non-empty and not "error" makes the new password current both in Constants and in
     * StalkerProtocol.
     */
    public class sendParentPassInfoTask extends AsyncTask<String, String, String> {
        String newPass = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                // Kept in a field because onPostExecute needs the new password after the
                // background call returns.
                newPass = params[1];

                return StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An exception yields "", which onPostExecute treats as failure, so the password stays
            // unchanged and no message appears.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null && !s.isEmpty() && !s.equals("error")) {
                Constants.parentPassword = newPass;

                StalkerProtocol.setParentPassword(Constants.parentPassword);
                Toast.makeText(SettingsMobileActivity.this, "Password Successfully changed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in with the given username and password; any non-null result other than "false" is
     * taken as success.
     */
    public class getStalkerAuthTask extends AsyncTask<String, String, String> {

        String username;
        String password;

        @Override
        protected String doInBackground(String... params) {
            try {
                username = params[0];
                password = params[1];

                return StalkerProtocol.getUserAuthPlease(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), username, password, SettingsMobileActivity.this);


            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            if (s != null) {
                // The comparison ignores case, so "False" also counts as a failed login.
                if (s.equalsIgnoreCase("false")) {
                    Toast.makeText(SettingsMobileActivity.this, "Authentication Failed.", Toast.LENGTH_LONG).show();

                } else {
                    Constants.checkServerAddedOrNot = true;
                    Toast.makeText(SettingsMobileActivity.this, "User Successfully Added.", Toast.LENGTH_LONG).show();

                    // The credentials are stored only after the portal accepts them, in
                    // USER_SHARED_PREF_FILE, which clearAllData empties.
                    SharedPreferences.Editor mPreferences = getSharedPreferences(USER_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                    mPreferences.putString(USER_SHARED_PREF_USERNAME, username);
                    mPreferences.putString(USER_SHARED_PREF_PASSWORD, password);
                    mPreferences.commit();

                    // Both follow-up tasks go to the same serial executor, so the profile lookup
                    // finishes before the account info lookup starts.
                    new getUserProfileInfoTask().execute();
                    new getAccountInfoOnlyTask().execute();

                    if (passChangeDialog.isShowing()) {
                        if (passChangeDialog != null) {
                            passChangeDialog.dismiss();
                        }
                    }

                }
            }
        }
    }

    /**
     * Refreshes account info from the portal after a login without showing any dialog; the result
     * is not used here.
     */
    public class getAccountInfoOnlyTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Loads the portal profiles for the current session; the returned number is only logged.
     */
    public class getUserProfileInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                int userName = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), SettingsMobileActivity.this);
                Log.d(TAG, "doInBackground: " + userName);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }
    }

    /**
     * Fetches live genres and VOD categories in the background, then shows two lists where each
     * tap blocks or unblocks a category by name in CatDatabase.
     */
    public class getCategoriesInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {

                // If a fetch throws, any list not yet replaced stays empty, and onPostExecute
                // still opens the dialog with what it has.
                tvList.clear();
                movieList.clear();

                tvList = StalkerProtocol.getGenresString(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                movieList = StalkerProtocol.getVodCategoryString(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

            } catch (Exception e) {
                e.printStackTrace();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {


                // Blocked categories are kept in two tables, "cattable" for live and "movietable"
                // for VOD; the adapters get the stored rows so they can show each category's
                // state.
                final CatDatabase catDatabase = new CatDatabase(SettingsMobileActivity.this);

                infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.cat_set_option_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                try {
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ListView tvListE = (ListView) infoDialog.findViewById(R.id.tv_list_is);
                final ListView movieListE = (ListView) infoDialog.findViewById(R.id.movies_list_is);


                Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

                // Pressing right and left moves focus between the two lists, which matters for
                // remote or D-pad navigation.
                tvListE.setNextFocusRightId(R.id.movies_list_is);
                movieListE.setNextFocusLeftId(R.id.tv_list_is);

                tvListE.setAdapter(new CatCustomArrayAdapter(SettingsMobileActivity.this, tvList, catDatabase.getCategoryData("cattable")));
                tvListE.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cat_checkbox);


                            // A checked box means the category is visible: tapping it unchecks it
                            // and inserts the name into the table, and tapping an unchecked one
                            // checks it and deletes the name again.
                            if (mCheckBox.isChecked()) {
                                Toast.makeText(SettingsMobileActivity.this, mCheckBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                mCheckBox.setChecked(false);
                                catDatabase.insertCatData(mCheckBox.getText().toString(), "cattable");
                            } else {
                                Toast.makeText(SettingsMobileActivity.this, mCheckBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                mCheckBox.setChecked(true);
                                catDatabase.deleteCategory(mCheckBox.getText().toString(), "cattable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Same toggle rule as the live list, using the "movietable" table for VOD
                // categories.
                movieListE.setAdapter(new CatCustomArrayAdapter(SettingsMobileActivity.this, movieList, catDatabase.getCategoryData("movietable")));
                movieListE.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cat_checkbox);


                            if (mCheckBox.isChecked()) {
                                Toast.makeText(SettingsMobileActivity.this, mCheckBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                mCheckBox.setChecked(false);
                                catDatabase.insertCatData(mCheckBox.getText().toString(), "movietable");
                            } else {
                                Toast.makeText(SettingsMobileActivity.this, mCheckBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                mCheckBox.setChecked(true);
                                catDatabase.deleteCategory(mCheckBox.getText().toString(), "movietable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                infoDialog.setCancelable(true);
                infoDialog.show();

                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            hideActionBar();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Refreshes account data and then shows expiry and registration dates read from
     * Constants.deviceExpiryDate and Constants.subExpiryDate.
     */
    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {

            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());


            } catch (Exception e){
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // doInBackground always returns "", so the dialog is built even when the refresh
                // failed, and then shows whatever Constants already held.
                if (s != null) {
                    infoDialog = new Dialog(SettingsMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.setContentView(R.layout.account_info_dialog);
                    infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    try {
                        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final TextView reg_tv = (TextView) infoDialog.findViewById(R.id.reg_date);
                    final TextView mainTv = (TextView) infoDialog.findViewById(R.id.expiry_date);

                    Log.d(TAG, "onPostExecute: " + Constants.deviceExpiryDate + " " + Constants.subExpiryDate);

                    // The expiry text comes from utils, which onCreate creates before any task can
                    // run.
                    mainTv.setText("Expiry Date:              " + utils.getFormattedExpiryDate(Constants.deviceExpiryDate));

                    // A null or empty value, or the literal "No Info Available!", shows that
                    // phrase; any other value is formatted as the registration date.
                    if (Constants.subExpiryDate == null || Constants.subExpiryDate.isEmpty() || Constants.subExpiryDate == "") {
                        reg_tv.setText("No Info Available!");
                    } else {
                        try {
                            if (Constants.subExpiryDate.equals("No Info Available!")) {
                                reg_tv.setText("No Info Available!");
                            } else {
                                reg_tv.setText("Registration Date:              " + utils.getFormattedRegistrationDate(Constants.subExpiryDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Button cancelButton = (Button) infoDialog.findViewById(R.id.version_dialogue_cancel_button);

                    infoDialog.setCancelable(true);
                    infoDialog.show();

                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                hideActionBar();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        }
                    });


                }
            } catch (Exception e) {

                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


}
