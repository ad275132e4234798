package com.zenvinix.devs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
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

import androidx.annotation.NonNull;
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
import com.zenvinix.devs.Adapters.DataTvAdapter;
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

public class SettingsTvActivity extends AppCompatActivity implements
        ServerConnectListener, StalkerThreadListener, PinListener {

    public static final String BOOT_SHARED_PREF_FILE = "setautobootoption";
    public static final String BOOT_SHARED_PREF_KEY = "currentbootornot";
    public static final String BOOT_SHARED_PREF_YES = "setyes";
    public static final String BOOT_SHARED_PREF_NO = "setno";

    public static final String LIVE_THEME_PREF_FILE = "PrefLiveTheme";
    public static final String LIVE_THEME_PREF_KEY = "PrefLiveThemeName";
    public static final String LIVE_THEME_PREF_MACRO_TILES = "macrotilestheme";
    public static final String LIVE_THEME_PREF_DEFAULT = "defaulttheme";

    public static final String VOD_SHARED_PREF_KEY = "PrefTvShowOrderAorD";
    public static final String VOD_SHARED_PREF_FILE = "PrefTvShowOrder";
    public static final String VOD_SHARED_PREF_ASCENDING = "Ascendingorder";
    public static final String VOD_SHARED_PREF_DESCENDING = "Descendingorder";

    public static final String Time_SHARED_PREF_FILE = "PrefTimePlayer";
    public static final String Time_SHARED_PREF_KEY = "PrefTimePlayerName";
    public static final long Time_SHARED_PREF_2 = 7200000L;
    public static final long Time_SHARED_PREF_3 = 10800000L;
    public static final long Time_SHARED_PREF_4 = 14400000L;

    public static final String USER_SHARED_PREF_FILE = "PrefUserFile";
    public static final String USER_SHARED_PREF_KEY = "PrefUserKey";
    public static final String USER_SHARED_PREF_USERNAME = "PrefUsername";
    public static final String USER_SHARED_PREF_PASSWORD = "prefPassword";

    public static final String Live_Player_Pref = "TvPreferences";
    public static final String Live_Player_Pref_name = "livetvplayeris";
    public static final String Live_Player_android = "androidlievplayer";
    public static final String Live_Player_exo = "liveexoplayer";

    public static final String Vod_Player_Pref = "Preferences";
    public static final String Vod_Player_Pref_name = "vodplayeris";
    public static final String Vod_Player_android = "androidplayer";
    public static final String Vod_Player_exo = "exoplayer";

    public static final String MY_PREFS_NAME = "AppUrlFile";
    private static final String TAG = "SettingsTvActivity";
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int APPS_REQUEST_CODE = 1122;

    private static final int FIREBASE_UPDATE_REQUEST_CODE = 1212;
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = SPACE_KB * 1024;
    private static double SPACE_GB = SPACE_MB * 1024;
    private static double SPACE_TB = SPACE_GB * 1024;
    AlertDialog alertDialog;
    AlertDialog alertDialogIp;
    boolean isConnecting;
    Dialog passChangeDialog;
    GridView grid;
    long filesize;
    long downloadedsize;
    Button fireBaseUpdateButton;
    RelativeLayout mainBackLayout;
    int clickcount = 0;
    InputMethodManager imm;
    InputMethodManager immanger;
    InputMethodManager inmanager;
    String macId = "";
    String serialNumber = "";
    Utils utils;
    boolean tabletSize;
    //instance reference of server to get server informations
    Server newServerIs;
    boolean retryAgain = false;
    int retryCount = 0;
    Dialog infoDialog;
    boolean isConnectRead = true;
    boolean destroying = false;
    AlertDialog dialog;
    String apkPathIs = "";
    String updateApkUrl = "";
    String fireBaseAppUrl = "";

    Vector<String> tvList = new Vector<>();
    Vector<String> movieList = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tv);

        try {
            //Settings top background layout
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            //get background url link to set from shared pref file
            SharedPreferences sharedPreferencesIs = getSharedPreferences("apppreffile", MODE_PRIVATE);
            String appTvBackUrl = sharedPreferencesIs.getString("apppreftvback", "");
            //check if link of background is blank or not
            if (appTvBackUrl.isEmpty()) {
                //if blank apply the default background
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        //apply the loaded default image to the background
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        //show the plain setting background color while loading
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsTvActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        //if not able to load change color of main background to colorBackGround
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsTvActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                //set the url to background if the link is not empty
                Glide.with(this).load(appTvBackUrl).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        //apply url link obtained from the shared pref file to the background
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        //show the plain setting background color while loading
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsTvActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        //if not able to load change color of main background to colorBackGround
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsTvActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            //if not able to load change color of main background to colorBackGround
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(SettingsTvActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        //set type face to the top text view
        TextView textView = (TextView) findViewById(R.id.settings_text);
        Typeface font = Typeface.createFromAsset(getAssets(), "santor.otf");
        textView.setTypeface(font);

        clickcount = 0;
        retryCount = 0;
        retryAgain = false;
        fireBaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        fireBaseUpdateButton.setVisibility(View.GONE);

        //check if device is tablet or not
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        //based on param take necessary actions for the activity
        if (tabletSize) {
            //if activity runs on tablet hide the action bar and status bar if available
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();
        } else {
            //if activity runs on mobile hide the status bar and keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //set the stalked_protocol_status flag to -1
        Constants.stalkerProtocolStatus = -1;
        //initialize the destroying boolean flag to false
        destroying = false;
        //initialize instance of utils
        utils = new Utils();

        //set the version name by using package manager in constants
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo.versionName != null) {
                Constants.softwareVersion = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        //start get parent password async task to get the parent password from the Server
        new getParentPassInfoTask().execute();

        //get mac address from Network utility and them generate serial number from it
        try {
            String[] macAddresses = NetworkUtility.getMacAddresses(SettingsTvActivity.this);
            if (macAddresses.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
                macId = macAddresses[0];
            } else {
                macId = macAddresses[0];
                serialNumber = StalkerProtocol.generateSerial(macId.replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //initialize input method managers
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //find the grid view by id and if from xml layout
        grid = (GridView) findViewById(R.id.setting_list);
        //set the data tv adapter to the grid view
        grid.setAdapter(new DataTvAdapter(this));
        //set the on item click listener
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                switch (position) {
                    case 0:
                        try {
                            //if position==0 call intent to open Wifi settings
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        //if position==1 check for application update
                        fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
                        break;
                    case 2:
                        try {
                            //if position==2 call getDealerInfoVolley
                            getDealerInfoVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            //if position==3 clear stored preferences, cache and downloaded files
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
                            if (StalkerThread.getAuth() == null) {
                                Toast.makeText(SettingsTvActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                            } else {
                                //show the parent password change dialog
                                parentalControl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            if (StalkerThread.getAuth() == null) {
                                Toast.makeText(SettingsTvActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                            } else {
                                categoriesParentalControl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            //if position == 6 show users account information
                            showUserAccountInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            //if position == 7 change movie episodes order
                            changeEpisodesOrder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            //if position = 8 change live tv player
                            changeLivePlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            //if postion = 9 change Vod Player
                            changeVodPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            //if position == 10 call showApplicationAuth
                            showApplicationAuth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            //if position == 11 call changeLiveTime()
                            changeLiveTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            //if position == 12 call intent to open Android Settings
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 0);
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

    public void showUserAccountInfo() {
        try {
            //call getAccountInfoTask() to show user account information in dialog
            new getAccountInfoTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeLivePlayer() {
        try {
            //initialize infoDialog for changing the live tv player
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.android_tv_player_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                //set the background of the window to transparent
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //initialize the check boxes in the layout to change settings
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            //initialize the save button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            //get the stored live player from the Shared Pref file, none is checked if not set
            SharedPreferences sharedPreferencesIs = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE);
            String themeIs = sharedPreferencesIs.getString(Live_Player_Pref_name, "");
            //based on the comparison check the appropriate case
            if (themeIs.equals(Live_Player_android)) {
                p1Box.setChecked(true);
            }
            if (themeIs.equals(Live_Player_exo)) {
                p2Box.setChecked(true);
            }

            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 1 is slected change check box 2 to not checked
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 2 is slected change check box 1 to not checked
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });

            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when save button is clicked store the chosen player
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //if any player is checked
                        if (p1Box.isChecked() || p2Box.isChecked()) {
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE).edit();
                                editor.putString(Live_Player_Pref_name, Live_Player_android);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(Live_Player_Pref, MODE_PRIVATE).edit();
                                editor.putString(Live_Player_Pref_name, Live_Player_exo);
                                editor.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        } else {
                            //if no options is selected
                            Toast.makeText(SettingsTvActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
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

    private void changeVodPlayer() {
        try {
            //initialize infoDialog for changing the vod player
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.vod_tv_player_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                //set the background of the window to transparent
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //initialize the check boxes in the layout to change settings
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            //initialize the save button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            //get the stored vod player from the Shared Pref file, none is checked if not set
            SharedPreferences sharedPreferencesIs = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE);
            String themeIs = sharedPreferencesIs.getString(Vod_Player_Pref_name, "");
            //based on the comparison check the appropriate case
            if (themeIs.equals(Vod_Player_android)) {
                p1Box.setChecked(true);
            }
            if (themeIs.equals(Vod_Player_exo)) {
                p2Box.setChecked(true);
            }
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 1 is slected change check box 2 to not checked
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 2 is slected change check box 1 to not checked
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });
            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when save button is clicked store the chosen player
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //if any player is checked
                        if (p1Box.isChecked() || p2Box.isChecked()) {
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
                                editor.putString(Vod_Player_Pref_name, Vod_Player_android);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
                                editor.putString(Vod_Player_Pref_name, Vod_Player_exo);
                                editor.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        } else {
                            //if no options is selected
                            Toast.makeText(SettingsTvActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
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

    private void changeCategorySetting() {
        try {
            //start the getCategoriesInfoTask to display settings for channel section
            new getCategoriesInfoTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parentalControl() {
        try {
            //initialize dialog for changing the parent password
            final Dialog passChangeDialog = new Dialog(SettingsTvActivity.this);
            LayoutInflater factory = getLayoutInflater();
            @SuppressLint("InflateParams") final View promptView = factory.inflate(R.layout.custom_tv_change_pass, null);
            final EditText parentPassET = (EditText) promptView.findViewById(R.id.parent_pass_et);
            final EditText newPassET = (EditText) promptView.findViewById(R.id.new_pass_et);
            Button reqButton = (Button) promptView.findViewById(R.id.req_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(promptView);

            try {
                //set the background of the window to transparent
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //when send button is clicked
            reqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //checking all fields are filled or not
                    if (!parentPassET.getText().toString().equals("") && !parentPassET.getText().toString().isEmpty()) {
                        if (!newPassET.getText().toString().equals("") && !newPassET.getText().toString().isEmpty()) {
                            if (parentPassET.getText().toString().equals(Constants.parentPassword)) {
                                new sendParentPassInfoTask().execute(parentPassET.getText().toString().trim(),
                                        newPassET.getText().toString().trim(),
                                        newPassET.getText().toString().trim());
                                //make the passChangeDialog Dismiss
                                if (passChangeDialog.isShowing()) {
                                    passChangeDialog.dismiss();
                                }
                            } else {
                                //if the old password is wrong
                                Toast.makeText(SettingsTvActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //if the new password field is empty
                            Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //if the old password field is empty
                        Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            passChangeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void categoriesParentalControl() {
        try {
            //initialize dialog for verifying the parent password
            final Dialog passChangeDialog = new Dialog(SettingsTvActivity.this);
            LayoutInflater factory = getLayoutInflater();
            @SuppressLint("InflateParams") final View promptView = factory.inflate(R.layout.custom_tv_verify_pass, null);
            final EditText parentPassET = (EditText) promptView.findViewById(R.id.parent_pass_et);
            Button reqButton = (Button) promptView.findViewById(R.id.req_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(promptView);

            try {
                //set the background of the window to transparent
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //when send button is clicked
            reqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //checking all fields are filled or not
                    if (!parentPassET.getText().toString().equals("") && !parentPassET.getText().toString().isEmpty()) {
                        if (parentPassET.getText().toString().equals(Constants.parentPassword)) {
                            startActivity(new Intent(SettingsTvActivity.this, HideCatActivity.class));
                            //make the passChangeDialog Dismiss
                            if (passChangeDialog.isShowing()) {
                                passChangeDialog.dismiss();
                            }
                        } else {
                            //if the password is wrong
                            Toast.makeText(SettingsTvActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //if the password field is empty
                        Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            passChangeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void autoStartOnBootUp() {
        try {
            //initialize infoDialog for changing the auto boot option
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_boot_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            //initialize check box for checking whether auto boot option set
            final CheckBox autoBoot = (CheckBox) infoDialog.findViewById(R.id.autostart_checkbox);
            SharedPreferences sharedPreferencesIs = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
            String themeIs = sharedPreferencesIs.getString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
            if (themeIs.equals(BOOT_SHARED_PREF_YES)) {
                autoBoot.setChecked(true);
            } else {
                autoBoot.setChecked(false);
            }
            autoBoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if auto boot checkbox is checked
                    if (autoBoot.isChecked()) {
                        SharedPreferences.Editor editor = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                        editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_YES);
                        editor.commit();
                        Toast.makeText(SettingsTvActivity.this, "checked...", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                        editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
                        editor.commit();
                        Toast.makeText(SettingsTvActivity.this, "not checked...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //initialize the cancel button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when cancel button is clicked
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //dismiss the infoDialog when cancel button is clicked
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
        super.onDestroy();
        destroying = true;
    }

    //called when connecting to a server starts
    @Override
    public void onConnecting(Server server) {
        //get the instance of server on connected
        StalkerThread.setServer(server);
        //clear the channel manager
        ChannelManager.clearAll();
        //set connecting status
        setConnecting(true);
        //show progress bar to show the user that connection starting
        findViewById(R.id.linearlayout_load).setVisibility(View.VISIBLE);
    }

    //method to set the connecting status for server added
    @Override
    public void setConnecting(boolean connecting) {
        //set the connecting flag
        isConnecting = connecting;
        isConnectRead = false;
    }

    private void requestFireBaseUpdatePerms() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //request permissions if above MARSHMALLOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, FIREBASE_UPDATE_REQUEST_CODE);
        }
    }

    //request storage permission for downloading the update
    private void requestUpdatePerms() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //request permissions if above MARSHMALLOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    //request storage permission for clearing data
    private void requestAppsPerms() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //request permissions if above MARSHMALLOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, APPS_REQUEST_CODE);
        }
    }

    //checking if storage permission is granted or not
    private boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //handle the result of the storage permission requests
        if (requestCode == UPDATE_REQUEST_CODE) {
            //check if permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //check if alert dialog is null or not
                if (alertDialog.isShowing()) {
                    if (alertDialog != null) {
                        //dismiss the dialog
                        alertDialog.dismiss();
                    }
                }
                new frontInstallApplication(SettingsTvActivity.this).execute(updateApkUrl);
            } else {
                //show the denial message on MARSHMALLOW and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //show toast message if permission denied
                        Toast.makeText(SettingsTvActivity.this, "you denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == FIREBASE_UPDATE_REQUEST_CODE) {
            //check if permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new frontInstallApplication(SettingsTvActivity.this).execute(fireBaseAppUrl);
            } else {
                //show the denial message on MARSHMALLOW and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //show toast message if permission denied
                        Toast.makeText(SettingsTvActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void getDealerInfoVolley() {
        try {
            SharedPreferences sharedPreferencesIs = getSharedPreferences("apppreffile", MODE_PRIVATE);
            String dealerInfo = sharedPreferencesIs.getString("appprefcontact", "");
            //if stored contact info is not blank
            if (!dealerInfo.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTvActivity.this);
                builder.setMessage(dealerInfo)
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    //dismiss the dealer info dialog when clicked on Ok button
                                    if (alertDialogIp != null) {
                                        if (alertDialogIp.isShowing()) {
                                            alertDialogIp.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //for android versions lollipop and above hide the system actions bar and status bar
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //call HideActionBar
                            hideActionBar();
                        }
                    }
                });
                alertDialogIp = builder.create();
                alertDialogIp.show();
            }
        } catch (Exception e) {
            Log.d("Rowan", "exception in check if any " + e.getLocalizedMessage());
        }
    }

    //check whether internet connection available or not
    public static boolean isConnectingToInternet(Context _context) {
        //get instance of ConnectivityManager
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            //get all network info if available
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            //check if info from above is not null
            if (info != null)
                //loop through info to check if available
                for (int i = 0; i < info.length; i++)
                    //check if status is available
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        //return true if available
                        return true;
                    }
        }
        //return false if no network is connected
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar();
        }
    }

    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(SettingsTvActivity.this);
        }
    }

    private void refreshEveryThing() {
        try {
            //showing alert dialog asking to confirm deleting data
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTvActivity.this);

            // Set the alert dialog title
            builder.setTitle("Delete Cache");

            // Display a message on alert dialog
            builder.setMessage("Are you sure you want to delete all cache data?");

            builder.setCancelable(true);

            // Set a positive button and its click listener on alert dialog
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    //clear all data calling method
                    clearAllData();

                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            // Finally, make the alert dialog using builder
            AlertDialog dialog = builder.create();

            // Display the alert dialog on app interface
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllData() {
        try {
            //creating SharedPrefs to clear all the data
            SharedPreferences.Editor preferences = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
            preferences.clear();  //clear all stored data
            preferences.apply();  //commit changes

            SharedPreferences.Editor preferencesIs = getSharedPreferences("apppreffile", MODE_PRIVATE).edit();
            preferencesIs.clear();  //clear all stored data
            preferencesIs.apply();  //commit changes

            SharedPreferences.Editor preferencesIsNew = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE).edit();
            preferencesIsNew.clear();  //clear all stored data
            preferencesIsNew.apply();  //commit changes

            SharedPreferences.Editor preferencesIsLast = getSharedPreferences(USER_SHARED_PREF_FILE, MODE_PRIVATE).edit();
            preferencesIsLast.clear();  //clear all stored data
            preferencesIsLast.apply();  //commit changes

            deleteCache(SettingsTvActivity.this);
            try {
                //folder Path to check contents
                String filePathIs = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(filePathIs);
                //if directory doesn't exists
                if (!file.exists()) {
                    //make the file directory
                    file.mkdirs();
                }else{
                    File[] filesIs = file.listFiles();
                    //check if the array is not empty
                    if (filesIs != null) {
                        //loop through the array content
                        for (int i = 0; i < filesIs.length; i++) {
                            //check if file is an apk this app downloaded
                            if (filesIs[i].getName().equals("vodstudio.apk") || filesIs[i].getName().equals("app.apk")) {
                                //delete the apk
                                filesIs[i].delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            File dir = new File(getFilesDir().getAbsolutePath());
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Deleting...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
            Handler handler = new Handler();
            Runnable showToastLater = new Runnable() {
                public void run() {
                    if (dialog.isShowing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    Toast.makeText(SettingsTvActivity.this, "Cache Cleared...", Toast.LENGTH_LONG).show();
                }
            };
            handler.postDelayed(showToastLater, 3000);
        } catch (Exception e) {

        }
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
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

    private void fetchUpdateInfo(String versionIs) {
        //initialize StringRequest by using volley to fetch user updates
        StringRequest stringRequest = new StringRequest(Request.Method.GET, versionIs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //check for empty response
                if (response.trim().equals("[]")) {
                    //show short toast message when response is empty
                    Toast.makeText(SettingsTvActivity.this, "no update found.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        //read the apk download url
                        updateApkUrl = json.getString("file");
                        //show the update dialog
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder = new AlertDialog.Builder(SettingsTvActivity.this, R.style.MyAlertDialogStyle);
                        } else {
                            builder = new AlertDialog.Builder(SettingsTvActivity.this);
                        }
                        final String message = "Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n";
                        builder.setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (hasPermissions()) {
                                            if (alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            new frontInstallApplication(SettingsTvActivity.this).execute(updateApkUrl);
                                        } else {
                                            requestUpdatePerms();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //dismiss the update dialog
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

        RequestQueue requestQueue = Volley.newRequestQueue(SettingsTvActivity.this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void ChangeUserMac() {
        try {

            //get instance of the dialog to change the mac address
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater factory = getLayoutInflater();
            @SuppressLint("InflateParams") final View promptView = factory.inflate(R.layout.custom_change_mac, null);
            final EditText reqET = (EditText) promptView.findViewById(R.id.mac_et);
            Button reqButton = (Button) promptView.findViewById(R.id.req_send_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(promptView);

            try {
                //set the background of the window to transparent
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //prefill the mac prefix
            reqET.setText("00:1A:79:");

            //when send button is clicked store the new mac
            reqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        SharedPreferences.Editor editor = getSharedPreferences(Vod_Player_Pref, MODE_PRIVATE).edit();
                        editor.putString("uniquemacidis", reqET.getText().toString().trim());
                        editor.commit();
                        Toast.makeText(SettingsTvActivity.this, "Mac Successfully changed", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SettingsTvActivity.this, "Restart your application", Toast.LENGTH_SHORT).show();

                        //make the dialog Dismiss
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class frontInstallApplication extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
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
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                filesize = urlConnection.getContentLength();

                if (filesize == -1) {
                    return "shut";
                } else {
                    // the app's own cache, where no other app can change it; before N the installer reads only shared files
                    String filePathIs = (Build.VERSION.SDK_INT >= 24 ? getCacheDir() : Environment.getExternalStorageDirectory()) + "/download/";
                    Log.d("app Path", filePathIs);
                    File file = new File(filePathIs);
                    file.mkdirs();
                    File outputFile = new File(file, "vodstudio.apk");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = urlConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1;
                    long total = 0;
                    downloadedsize = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        }
                        total += len1;
                        downloadedsize += len1;
                        publishProgress("" + (int) ((total * 100) / filesize));
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();
                    if (!isCancelled()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File fileIs = new File(filePathIs + "vodstudio.apk");
                            Uri apkUri = FileProvider.getUriForFile(SettingsTvActivity.this, "com.zenvinix.devs.provider", fileIs);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        } else {
                            Uri uri = Uri.fromFile(new File(filePathIs, "vodstudio.apk"));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    return filePathIs;
                }

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Rowan", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String filePathIs) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Rowan", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            if (filePathIs != null && !filePathIs.equalsIgnoreCase("null") && !filePathIs.isEmpty()) {
                if (filePathIs != null && filePathIs.equals("shut")) {
                    Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String bytes2String(long bytes) {
        NumberFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        try {
            double kbIs = bytes / (SPACE_KB);
            double mbIs = bytes / (SPACE_MB);
            double gbIs = bytes / (SPACE_GB);
            double tbIs = bytes / (SPACE_TB);
            if (bytes < SPACE_KB) {
                return format.format(bytes) + " Byte(s)";
            } else if (bytes < SPACE_MB) {
                return format.format(kbIs) + " KB";
            } else if (bytes < SPACE_GB) {
                return format.format(mbIs) + " MB";
            } else if (bytes < SPACE_TB) {
                return format.format(gbIs) + " GB";
            } else {
                return format.format(tbIs) + " TB";
            }
        } catch (Exception e) {
            return bytes + " Byte(s)";
        }
    }

    //open the category settings when the entered pin matches the parent password
    @Override
    public void onApplyPin(String pin) {
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            changeCategorySetting();
        }
    }

    @Override
    public void onCancelPin() {
    }

    public class getCategoriesInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                tvList.clear();
                movieList.clear();

                tvList = StalkerProtocol.getGenresString(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
                movieList = StalkerProtocol.getVodCategoryString(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                //get the instance if CatDatabase and their informations
                final CatDatabase catDatabase = new CatDatabase(SettingsTvActivity.this);
                infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.cat_set_option_dialog);
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                try {
                    //set the background of the window to transparent
                    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //initialize the ListViews in the layout to show tv and movie categories
                ListView tvListIs = (ListView) infoDialog.findViewById(R.id.tv_list_is);
                ListView moviesListIs = (ListView) infoDialog.findViewById(R.id.movies_list_is);

                //initialize the cancel button
                Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

                tvListIs.setNextFocusRightId(R.id.movies_list_is);
                moviesListIs.setNextFocusLeftId(R.id.tv_list_is);

                //show the tv categories with their stored blocked state
                tvListIs.setAdapter(new CatCustomArrayAdapter(SettingsTvActivity.this, tvList, catDatabase.getCategoryData("cattable")));
                tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                            //check if check box is already checked
                            if (checkBox.isChecked()) {
                                Toast.makeText(SettingsTvActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false); //change the check state to false
                                catDatabase.insertCatData(checkBox.getText().toString(), "cattable");
                            } else {
                                //check if check box is not is checked
                                Toast.makeText(SettingsTvActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true); //change the check state to true
                                catDatabase.deleteCategory(checkBox.getText().toString(), "cattable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                moviesListIs.setAdapter(new CatCustomArrayAdapter(SettingsTvActivity.this, movieList, catDatabase.getCategoryData("movietable")));
                moviesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                            //check if check box is already checked
                            if (checkBox.isChecked()) {
                                Toast.makeText(SettingsTvActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false); //change the check state to false
                                catDatabase.insertCatData(checkBox.getText().toString(), "movietable");
                            } else {
                                //check if check box is not is checked
                                Toast.makeText(SettingsTvActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true); //change the check state to true
                                catDatabase.deleteCategory(checkBox.getText().toString(), "movietable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                infoDialog.setCancelable(true);
                //show the dialog
                infoDialog.show();
                //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //for android versions lollipop and above hide the system actions bar and status bar
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //call hide action bar
                            hideActionBar();
                        }
                    }
                });

                //when cancel button is clicked
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //dismiss the infoDialog when cancel button is clicked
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

    private void changeEpisodesOrder() {
        try {
            //initialize infoDialog for changing the episodes order
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.epiode_tv_order_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                //set the background of the window to transparent
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //initialize the check boxes in the layout to change settings
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            //initialize the save button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            //get the stored episodes order from the Shared Pref file, none is checked if not set
            SharedPreferences sharedPreferencesIs = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE);
            String themeIs = sharedPreferencesIs.getString(VOD_SHARED_PREF_KEY, "");
            //based on the comparison check the appropriate case
            if (themeIs.equals(VOD_SHARED_PREF_ASCENDING)) {
                p1Box.setChecked(true);
            }
            if (themeIs.equals(VOD_SHARED_PREF_DESCENDING)) {
                p2Box.setChecked(true);
            }
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 1 is slected change check box 2 to not checked
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 2 is slected change check box 1 to not checked
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });

            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when save button is clicked store the chosen order
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //if any order is checked
                        if (p1Box.isChecked() || p2Box.isChecked()) {
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putString(VOD_SHARED_PREF_KEY, VOD_SHARED_PREF_ASCENDING);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(VOD_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putString(VOD_SHARED_PREF_KEY, VOD_SHARED_PREF_DESCENDING);
                                editor.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        } else {
                            //if no options is selected
                            Toast.makeText(SettingsTvActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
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

    void changeApplicationTheme() {
        try {
            //initialize infoDialog for changing app theme
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_theme_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                //set the background of the window to transparent
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //initialize the check boxes in the layout to change settings
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            //initialize the save button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            //get theme from the Shared Pref file, default is the macro tiles theme
            SharedPreferences sharedPreferencesIs = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE);
            String themeIs = sharedPreferencesIs.getString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_MACRO_TILES);
            //based on the comparison check the appropriate case
            if (themeIs.equals(LIVE_THEME_PREF_MACRO_TILES)) {
                p1Box.setChecked(true);
            }
            if (themeIs.equals(LIVE_THEME_PREF_DEFAULT)) {
                p2Box.setChecked(true);
            }
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 1 is slected change check box 2 to not checked
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 2 is slected change check box 1 to not checked
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });

            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when save button is clicked store the chosen theme
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //if any theme is checked
                        if (p1Box.isChecked() || p2Box.isChecked()) {
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_MACRO_TILES);
                                editor.commit();
                            } else if (p2Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(LIVE_THEME_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putString(LIVE_THEME_PREF_KEY, LIVE_THEME_PREF_DEFAULT);
                                editor.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                            Toast.makeText(SettingsTvActivity.this, "Please Restart Your Application To Apply Changes.", Toast.LENGTH_LONG).show();

                        } else {
                            //if no options is selected
                            Toast.makeText(SettingsTvActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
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

    private void changeLiveTime() {
        try {
            //initialize infoDialog for changing the live time option
            infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.live_tv_time_option_dialog);
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                //set the background of the window to transparent
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //initialize the check boxes in the layout to change settings
            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3Box = (CheckBox) infoDialog.findViewById(R.id.p3_checkbox);

            //initialize the save button
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            //get the stored time from the Shared Pref file, default is two hours
            SharedPreferences sharedPreferencesIs = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE);
            long themeIs = sharedPreferencesIs.getLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_2);
            //based on the comparison check the appropriate case
            if (themeIs == Time_SHARED_PREF_2) {
                p1Box.setChecked(true);
            }
            if (themeIs == Time_SHARED_PREF_3) {
                p2Box.setChecked(true);
            }
            if (themeIs == Time_SHARED_PREF_4) {
                p3Box.setChecked(true);
            }
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if check box 1 is slected change check boxes 2 and 3 to not checked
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
                    //if check box 2 is slected change check boxes 1 and 3 to not checked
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
                    //if check box 3 is slected change check boxes 1 and 2 to not checked
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            infoDialog.setCancelable(true);
            //show the dialog
            infoDialog.show();

            //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //for android versions lollipop and above hide the system actions bar and status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //call hide action bar
                        hideActionBar();
                    }
                }
            });

            //when save button is clicked store the chosen time
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //if any time is checked
                        if (p1Box.isChecked() || p2Box.isChecked() || p3Box.isChecked()) {
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_2);
                                editor.commit();
                            } else if (p2Box.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_3);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(Time_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                                editor.putLong(Time_SHARED_PREF_KEY, Time_SHARED_PREF_4);
                                editor.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }

                        } else {
                            //if no options is selected
                            Toast.makeText(SettingsTvActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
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

    private void showApplicationAuth() {
        try {
            //get instance of the dialog to ask the user for username and password
            passChangeDialog = new Dialog(this);
            LayoutInflater factory = getLayoutInflater();
            @SuppressLint("InflateParams") final View promptView = factory.inflate(R.layout.change_tv_account_dialog, null);
            final EditText newUsernameET = (EditText) promptView.findViewById(R.id.new_username_et);
            final EditText newPassET = (EditText) promptView.findViewById(R.id.new_pass_et);
            Button reqButton = (Button) promptView.findViewById(R.id.req_send_button);
            Button cancelButton = (Button) promptView.findViewById(R.id.cancel_send_button);
            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(promptView);
            passChangeDialog.setCancelable(true);

            try {
                //set the background of the window to transparent
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //when send button is clicked
            reqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //checking all fields are filled or not
                    if (!newUsernameET.getText().toString().equals("") && !newUsernameET.getText().toString().isEmpty()) {
                        if (!newPassET.getText().toString().equals("") && !newPassET.getText().toString().isEmpty()) {

                            new getStalkerAuthTask().execute(newUsernameET.getText().toString(), newPassET.getText().toString());
                        } else {
                            //if the password field is empty
                            Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //if the username field is empty
                        Toast.makeText(SettingsTvActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //if cancel button is clicked
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //dismiss the pass change dialog if open
                        if (passChangeDialog.isShowing() && passChangeDialog != null) {
                            passChangeDialog.dismiss();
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

    public class getUserProfileInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                int profile = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), SettingsTvActivity.this);
                Log.d(TAG, "doInBackground: " + profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public class getAccountInfoOnlyTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public class getStalkerAuthTask extends AsyncTask<String, String, String> {

        String username;
        String password;

        @Override
        protected String doInBackground(String... params) {
            try {
                username = params[0];
                password = params[1];
                String auth = StalkerProtocol.getUserAuthPlease(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), username, password, SettingsTvActivity.this);
                return auth;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.equalsIgnoreCase("false")) {
                    Toast.makeText(SettingsTvActivity.this, "Authentication Failed.", Toast.LENGTH_LONG).show();
                } else {
                    Constants.checkServerAddedOrNot = true;
                    Toast.makeText(SettingsTvActivity.this, "User Successfully Added.", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = getSharedPreferences(USER_SHARED_PREF_FILE, MODE_PRIVATE).edit();
                    editor.putString(USER_SHARED_PREF_USERNAME, username);
                    editor.putString(USER_SHARED_PREF_PASSWORD, password);
                    editor.commit();
                    new getUserProfileInfoTask().execute();
                    new getAccountInfoOnlyTask().execute();
                    if (passChangeDialog.isShowing() && passChangeDialog != null) {
                        passChangeDialog.dismiss();
                    }
                }
            }
        }
    }

    public class getParentPassInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.getSettingsInfo(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
                Log.d(TAG, "doInBackground: settings info loaded");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    //initialize the dialog showing the account dates
                    infoDialog = new Dialog(SettingsTvActivity.this, android.R.style.Theme_Holo_Dialog);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.setContentView(R.layout.account_tv_info_dialog);
                    infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        //set the background of the window to transparent
                        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView regDate = (TextView) infoDialog.findViewById(R.id.reg_date);
                    TextView macDate = (TextView) infoDialog.findViewById(R.id.expiry_date);

                    Log.d(TAG, "onPostExecute: " + Constants.deviceExpiryDate + " " + Constants.subExpiryDate);

                    macDate.setText("Expiry Date:              " + utils.getFormattedExpiryDate(Constants.deviceExpiryDate));

                    if(Constants.subExpiryDate!=null && !Constants.subExpiryDate.isEmpty() && Constants.subExpiryDate!="") {
                        try {
                            if (Constants.subExpiryDate.equals("No Info Available!")) {
                                regDate.setText("No Info Available!");
                            } else {
                                regDate.setText("Registration Date:              " + utils.getFormattedRegistrationDate(Constants.subExpiryDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        regDate.setText("No Info Available!");
                    }

                    //initialize the cancel button
                    Button cancelButton = (Button) infoDialog.findViewById(R.id.version_dialogue_cancel_button);
                    infoDialog.setCancelable(true);
                    //show the dialog
                    infoDialog.show();
                    //if this dialog is dismiss callHideActionBar if sdk version is greater than lollipop
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //for android versions lollipop and above hide the system actions bar and status bar
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //call hide action bar
                                HomeActivity.hideActionBar(SettingsTvActivity.this);
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //dismiss the infoDialog when cancel button is clicked
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public class sendParentPassInfoTask extends AsyncTask<String, String, String> {

        String newPass = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                newPass = params[1];
                String response = StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], params[2]);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.isEmpty() && !result.equals("error")) {
                Constants.parentPassword = newPass;
                StalkerProtocol.setParentPassword(newPass);
                Toast.makeText(SettingsTvActivity.this, "Password Successfully changed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
