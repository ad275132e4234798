/*
 * Runs a launcher-style home screen whose six tiles open live TV, movies, series, a speed-test
 * app, an app list and settings. The same screen connects to a portal and shows weather, account
 * expiry, promo images and update prompts. Posted runnables drive startup: changeMainScreen waits
 * for a network and then calls addAppsAndAdds, whose provider-list download can lead to
 * loadMainScreenAgain setting neverConnected. The one-second timer runnable then calls
 * onConnecting and later reads the outcome through the isConnecting and isConnectRead flags set by
 * setConnecting. Results flow into static Constants fields and views, and the destroying flag
 * stops the runnables that check it.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.ServerDatabase;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ProviderSetup;
import com.zenvinix.devs.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is also the callback target for its helpers. onConnecting and setConnecting receive
 * connection events, onPreExecuteConcluded and onPostExecuteConcluded receive weather results, and
 * the keyboard overrides drive the two input dialogs. The plain onNext, onPrev, onConnect and
 * onSymbols handlers act on the provider setup fields built in showAppProviderSetup. The onAuth
 * handlers act on the username and password fields from showApplicationAuth. Both keyboards write
 * text through InputConnection objects taken from those fields, so a dialog must be built before
 * its handlers run; until then the field references they use are null.
 */
public class MainMacroTilesActivity extends Activity implements StalkerThreadListener, ServerConnectListener, WeatherTask.WeatherTaskListener, View.OnClickListener,
        FullKeyboard.nextButtonClickListener, FullKeyboard.prevButtonClickListener, FullKeyboard.connectButtonClickListener,
        FullKeyboard.symbolsButtonClickListener, UserFullKeyBoard.nextButtonClickListener, UserFullKeyBoard.prevButtonClickListener,
        UserFullKeyBoard.connectButtonClickListener, UserFullKeyBoard.symbolsButtonClickListener {

    /**
     * Keys of the "apppreffile" preferences that hold the chosen provider's settings. Both setup
     * tasks and onConnectButtonClick write the whole group at once from a single ProviderSetup
     * entry, and onCreate and loadMainScreenAgain read it back. APP_PREF_ID is the value compared
     * with each entry's trimmed id whenever the provider list is downloaded again.
     */
    public static final String APP_PREF_FILE = "apppreffile";
    public static final String APP_PREF_MAIN_BACK = "appprefmainback";
    public static final String APP_PREF_TV_BACK = "apppreftvback";
    public static final String APP_PREF_APP_LOGO = "appprefapplogo";
    public static final String APP_PREF_LOGO_DOMAIN = "apppreflogodomain";
    public static final String APP_PREF_VOD_LOGO_DOMAIN = "appprefvodlogodomain";
    public static final String APP_PREF_INFO_URL = "appprefinfourl";
    public static final String APP_PREF_LOADER = "appprefloader";
    public static final String APP_PREF_CLIENT = "appprefclient";
    public static final String APP_PREF_CONTACT = "appprefcontact";
    public static final String APP_PREF_ID = "appprefid";
    public static final String APP_PREF_URL = "appprefurl";
    /**
     * These are focus tags, not preference keys. They are handed to
     * UserFullKeyBoard.setCurrentFocusItem and compared with getCurrentFocusItem to decide where
     * the next and previous buttons of the login dialog move.
     */
    public static final String AUTH_PASSWORD = "authpassword";
    public static final String AUTH_USERNAME = "authusername";
    /**
     * Its value is the same literal key the timer uses in the "Preferences" file as a one-time
     * marker for sending favourites.
     */
    public static final String CLEAR_ALL_FAVOURITE = "clearallfavpref";
    /**
     * Pattern for today's date in getAccountInfoTask, where the formatted string goes with
     * Utils.getExpiryDate's result into Utils.getDaysBetweenDates.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Focus tags for the FullKeyboard of the provider setup dialog. onNextButtonClick walks them
     * in the order name, email, phone, then PIN, and onPrevButtonClick walks them back.
     */
    public static final String USER_EMAIL = "EmailIs";
    public static final String USER_NAME = "NameIs";
    public static final String USER_PHONE = "PhoneIs";
    public static final String USER_PIN = "PinIs";

    /**
     * Codes passed to requestPermissions and matched again in onRequestPermissionsResult. There, a
     * grant for the update code or for one of the app codes that has a branch starts
     * frontInstallApplication on the matching URL. APPS_REQUEST_CODE only reports a denial. The
     * values must stay distinct, because every branch is a separate if and two equal codes would
     * both fire for one result.
     */
    private static final int NETFLIX_REQUEST_CODE = 4174;
    private static final int YOUTUBE_REQUEST_CODE = 4331;
    private static final int FAST_REQUEST_CODE = 4335;
    private static final int KODI_REQUEST_CODE = 4333;
    private static final int PRIME_REQUEST_CODE = 4334;
    private static final int SMART_YOUTUBE_REQUEST_CODE = 4332;
    private static final int APTOIDE_REQUEST_CODE = 4336;
    private static final int APPS_REQUEST_CODE=1122;
    private static final int IND_MAC_FORCE_UPDATE = 9813;
    private static final int UPDATE_REQUEST_CODE = 4123;

    static final String TAG = "MainMacroTilesActivity";
    /**
     * Static so that changeNetworkImage, a static method, can reach it. onCreate assigns it, so it
     * holds the icon view of the most recently created instance.
     */
    static ImageView connectionIcon;
    /**
     * Screen size in pixels, returned by the static getScreenWidth and getScreenHeight. onCreate
     * first snaps near-standard values, then reads the raw size again. After onCreate these fields
     * therefore hold the unsnapped display size, which is also where the ticker animations start.
     */
    static int displayHeight;
    static int displayWidth;
    Thread myThread;
    /**
     * Keeps the watchdog countdown alive. It is cleared when the count reaches zero or when OK is
     * pressed, and userActivityCounter stops rescheduling once it is false.
     */
    boolean runTimer;
    /**
     * Watchdog message dialog. getWatchDogInfoTask checks whether it is still showing, so only one
     * is opened at a time.
     */
    Dialog watchdogInfoDialog;
    Button watchDogButton;

    /**
     * Connection kind sent as the conn parameter of the main-screen info request. It becomes
     * "WIFI" or "LAN" when NetworkUtil reports wifi or eth. Any other type changes only the icon
     * and leaves the previous value, so the field starts empty.
     */
    String connectionIs = "";
    /**
     * Set in onCreate and returned by getInstance, so it points at the most recently created
     * instance; onDestroy does not clear it.
     */
    static MainMacroTilesActivity currentInstance;
    ImageView bg1, bg2, bg4;
    ViewFlipper viewFlipper;
    RelativeLayout mainBack;
    ImageView mainLogoIV, viewFlipperImg1, viewFlipperImg2, viewFlipperImg3, vpImg1, vpImg2, vpImg3, vpImg4, weathericonIV;
    TextView expiryDaysTv, macIdTv, weatherMinTempTV, weatherMaxTempTV, showDateDay, showDate, showTime, tvScrollMsg, connectingPercentage, countryCodeTv;
    /**
     * isInFront is true from onCreate and onResume until onPause, and changeMainScreen and
     * getWatchDog do their work only while it is true. tabletSize comes from the R.bool.isTablet
     * resource. It selects the fullscreen handling, the on-screen clock and the re-hiding of the
     * system bars.
     */
    boolean isInFront, tabletSize;
    /**
     * Time and date captured once in onCreate with the "HH : mm" and "dd - MM - yyyy" patterns.
     * They are sent as the time and date fields of the user data post.
     */
    String marketDate = "";
    String marketTime = "";
    /**
     * macId is the first address from NetworkUtility.getMacAddresses and serialNumber is derived
     * from it; both stay empty if that call throws. macId feeds the server entry, the info URL,
     * the user data post and registration.
     */
    String macId = "";
    String serialNumber = "";
    RelativeLayout relLayout1, relLayout2, relLayout3, relLayout4, relLayout5, rlayoutTv;
    RelativeLayout rLayout1, rLayout2, rLayout3, rLayout4, rLayout5;
    RelativeLayout rellayout6;
    TextView information;
    /**
     * Provider list parsed from the XML feed. The setup tasks replace the whole list in the
     * background, and onPostExecute and onConnectButtonClick search it by trimmed id. A PIN typed
     * into the setup form can therefore only match entries from the most recent download.
     */
    ArrayList<ProviderSetup> portalsInfo = new ArrayList<>();
    JSONParser jParser = new JSONParser();
    /**
     * Form fields for sendUserDataVolley and sendRegDataVolley. Their getParams overrides copy
     * this map when Volley builds the request body, so changes made before sending are included. A
     * null map sends no fields.
     */
    HashMap<String, String> paramHash;
    LinearLayout textLayout;
    String externalIpUrl1;
    String externalIpUrl2;
    AppLocationService appLocationService;
    private frontInstallApplication frontinstall;
    /**
     * Host of the server last passed to onConnecting. The timer copies it into
     * Constants.connectedServerName after every connection result.
     */
    String connectedServerIs="";
    private List<ResolveInfo> allApps;
    String phoneInfo = "";
    int playingChannelIndex = -1;
    AlertDialog alertDialog, dialog;
    /**
     * isConnecting mirrors what the connection client last reported through setConnecting.
     * retryCount and retryAgain count silent reconnects after a failure; three are allowed before
     * the timer shows the error dialog instead.
     */
    boolean isConnecting;
    int retryCount = 0;
    boolean retryAgain = false;
    View viewTv, view1, view2, view3, view4, view5;
    /**
     * File URL of an available update. fetchUpdateInfo sets it, and onRequestPermissionsResult
     * reuses it once storage permission is granted.
     */
    String updateApkUrl = "";
    /**
     * Built in onCreate from version, SDK level, a fixed tag and model joined by underscores. For
     * version 1.2, SDK 28 and model M1 it reads "1.2_28_myiptv_macro_M1".
     */
    String deviceInfo="";
    /**
     * Posted once, 15 seconds after onCreate. It checks the single-user update URL only while a
     * network is connected and never reschedules itself.
     */
    Runnable forceUpdateHandler = new Runnable() {
        @Override
        public void run() {
            try{
                boolean tempConnection = isConnectingToInternet(getApplication());

                if (tempConnection) {
                    // The installed versionName is appended to the base URL, so with versionName
                    // 3.0 the request ends in "3.0". fetchUpdateInfo treats a "[]" reply as no
                    // update.
                    fetchUpdateInfo(Constants.singleUserUpdateUrl + Constants.softwareVersion);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Watchdog poll. Each run reposts itself 60 seconds later whatever the state, so every post
     * from outside starts a separate chain. The timer posts it after a successful connection, and
     * getStalkerAuthTask posts it after a successful login.
     */
    Runnable getWatchDog=new Runnable() {
        @Override
        public void run() {
            try {
                // The fetch is skipped while another screen is on top, but the chain keeps
                // running, so polling resumes when the user returns.
                if(isInFront){
                    new getWatchDogInfoTask().execute();
                }
                Handler handler=new Handler();
                handler.postDelayed(getWatchDog,60000);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in onCreate for ACTION_SCREEN_ON only and unregistered in onDestroy. Each time
     * the screen turns on, it restarts the app from SplashActivity.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "onReceive: screen off ho gai...");
                try {
                    Intent intent1=new Intent(MainMacroTilesActivity.this,SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the current task, this activity
                    // included, so the splash screen becomes the only activity and startup runs
                    // again from the beginning.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Startup gate, first posted 1.2 seconds after onCreate. It re-posts itself every 1.2 seconds
     * until the activity is in front, a network is connected and the clock's year is neither 1969
     * nor 1970. It then runs addAppsAndAdds and the icon update once and stops, so each chain
     * calls addAppsAndAdds only once.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {

            boolean tempConnection = isConnectingToInternet(getApplication());
            Calendar c = Calendar.getInstance();
            SimpleDateFormat date = new SimpleDateFormat("yyyy");
            String formattedDate = date.format(c.getTime());
            Log.d(TAG, "run: " + formattedDate);

            // Only the formatted four-digit year is compared, so any moment within those two years
            // keeps the gate closed.
            if (isInFront && tempConnection && !formattedDate.equals("1969") && !formattedDate.equals("1970")) {
                addAppsAndAdds();
                try {
                    // NetworkUtil's answer is turned into an icon in the same way in
                    // mWifiReceiver, in onCreate and, case-sensitively, in changeNetworkImage.
                    // Keep the copies in step when adding a type.
                    final String netTypeString = NetworkUtil.getConnectivityStatusString(MainMacroTilesActivity.this);
                    if(netTypeString!=null&&connectionIcon!=null){
                        if(netTypeString.equalsIgnoreCase("wifi")){
                            connectionIcon.setImageResource(R.drawable.wifi_net);
                            connectionIs="WIFI";
                        }
                        else if(netTypeString.equalsIgnoreCase("eth")){
                            connectionIcon.setImageResource(R.drawable.ethernet_net);
                            connectionIs="LAN";
                        }
                        else {
                            connectionIcon.setImageResource(R.drawable.nonetwork);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Handler handler = new Handler();
                handler.postDelayed(changeMainScreen, 1200);
            }
        }
    };
    boolean checkDone = false;
    private List<ResolveInfo> homeApps = new LinkedList<ResolveInfo>();
    /**
     * Clock refresh, posted only on tablets, that reschedules every 20 seconds until destroying is
     * set. "HH" is the 24-hour hour, so with the "a" marker a quarter past two in the afternoon
     * shows as "14:15 PM".
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat seconds = new SimpleDateFormat("HH:mm a");
                SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat day = new SimpleDateFormat("EEE");
                String formattedDate = seconds.format(c.getTime());
                showTime.setText(formattedDate);
                String formattedDate2 = dtf.format(c.getTime());
                showDate.setText(formattedDate2);
                String formattedDay = day.format(c.getTime());
                showDateDay.setText(formattedDay);

                // The repost sits inside the try, so an exception while formatting or setting the
                // labels ends the refresh chain.
                if (!destroying) {
                    Handler handler = new Handler();
                    handler.postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Rowan", "Exception in setTime");
            }
        }
    };
    /**
     * Calling code from the main-screen info reply. It is shown in the setup form and put in front
     * of the typed phone number in onConnectButtonClick, so code 12 with phone 3456 is sent as
     * 123456.
     */
    String countryCode;
    /**
     * The first four fields belong to the provider setup form and the last two to the login
     * dialog. Each set is reassigned every time its dialog is rebuilt.
     */
    EditText newNameET, newEmailET, newPhoneET, newPinET, newPasswordET, newUsernameET;
    View nameLine, emailLine, phoneLine, pinLine, userNameLine, passwordLine;
    FullKeyboard full_keyboard;
    UserFullKeyBoard userAuthKeyboard;
    /**
     * One InputConnection per field, taken once when its dialog is built. The focus listeners and
     * the next and previous handlers point the keyboard at one of these, and everything typed goes
     * into that field.
     */
    InputConnection icName, icEmail, icPhone, icPin, icPassword, icUserName;
    /**
     * Holds whichever of the setup form or the login dialog was built last, because both builders
     * assign it.
     */
    Dialog passChangeDialog;
    int ajaxRetry = 0;
    Server currentServer;
    /**
     * One-shot latch for connection results. It starts true and setConnecting sets it false; the
     * timer handles one result and sets it true again, so each attempt is acted on exactly once.
     */
    boolean isConnectRead = true;
    /**
     * Request to start a connection. loadMainScreenAgain sets it when a server URL is stored, and
     * the retry paths set it too. The timer clears it and calls onConnecting on its next tick that
     * finds a network.
     */
    boolean neverConnected = false;
    /**
     * Main one-second loop, first posted in onCreate and rescheduled after every run until
     * destroying is set. It starts pending connections. Once the connection client reports it is
     * no longer connecting, the loop acts on the outcome using StalkerProtocol.getLastError and
     * Constants.stalkerProtocolStatus.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                // The network check comes first, so a pending connection waits here tick after
                // tick while the device is offline.
                Boolean temp = isConnectingToInternet(getApplication());
                if (temp && neverConnected) {
                    neverConnected = false;
                    // The entry is built from Constants.connectedServerName, which
                    // loadMainScreenAgain set from the stored provider URL, together with this
                    // device's macId. Its credentials are cleared and it is marked active before
                    // onConnecting receives it.
                    currentServer = new Server(1, Constants.connectedServerName, Constants.connectedServerName, macId);
                    currentServer.clearCredential();
                    currentServer.setActive(true);
                    onConnecting(currentServer);
                }

                // Nothing happens while the client is still connecting. isConnectRead being false
                // marks a fresh result that has not yet been handled.
                if (!isConnecting) {
                    if (!isConnectRead) {
                        isConnectRead = true;

                        // A nonzero last error means the attempt failed. If the status is 1 at
                        // that point, the login dialog opens instead of a retry.
                        if (StalkerProtocol.getLastError() != 0) {
                            if (Constants.stalkerProtocolStatus == 1) {
                                dismissLoadingDialog();
                                Handler handler2 = new Handler();
                                handler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showApplicationAuth();
                                    }
                                }, 1200);

                            } else {

                                // Silent retry. After one second the flags are reset so the next
                                // tick reconnects. retryCount climbs to 1, 2 and 3 over three
                                // failures; at 3 retryAgain turns true, so the fourth failure
                                // shows the error dialog.
                                if (retryAgain == false) {

                                    findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                    Handler handler2 = new Handler();
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            retryCount = retryCount + 1;
                                            if (retryCount == 3) {
                                                retryAgain = true;
                                            }
                                            // Clearing isConnecting, setting isConnectRead and
                                            // raising neverConnected put the loop back into the
                                            // state that triggers onConnecting.
                                            isConnecting = false;
                                            isConnectRead = true;
                                            neverConnected = true;
                                        }
                                    }, 1000);
                                    Toast.makeText(MainMacroTilesActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();

                                } else {
                                    dismissLoadingDialog();

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainMacroTilesActivity.this);
                                    AlertDialog portalDialog = dialog.create();
                                    portalDialog.setTitle("Error");
                                    portalDialog.setMessage("Please make sure that your device is properly connected to Internet.");
                                    // Connect Again re-arms an attempt but leaves retryAgain true,
                                    // so another failure brings this dialog back at once, with no
                                    // silent retries.
                                    portalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Connect Again", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            isConnecting = false;
                                            isConnectRead = true;
                                            neverConnected = true;
                                        }
                                    });
                                    // Exit only cancels the dialog; the activity and the timer
                                    // keep running.
                                    portalDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.cancel();
                                        }
                                    });
                                    portalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {

                                        }
                                    });

                                    try {
                                        portalDialog.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            // The attempt had no error here. Status 2 still routes to the login
                            // dialog, and any other status counts as connected.
                            if (Constants.stalkerProtocolStatus == 2) {
                                dismissLoadingDialog();
                                Handler handler2 = new Handler();
                                handler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showApplicationAuth();
                                    }
                                }, 1200);
                            } else {
                                // Runs once per installation. sendFavChannelsInfoTask is sent with
                                // an empty string, and the "good" marker then stops it from
                                // repeating on later connections.
                                SharedPreferences removeFav = getSharedPreferences("Preferences", 0);
                                String removefav = removeFav.getString("clearallfavpref", "");
                                if (!removefav.equals("good")) {
                                    new sendFavChannelsInfoTask().execute("");
                                    SharedPreferences.Editor hideFav2 = getSharedPreferences("Preferences", 0).edit();
                                    hideFav2.putString("clearallfavpref", "good");
                                    hideFav2.commit();
                                }

                                // The account and channel fetches run side by side, and
                                // getAllChannelsTask hides the indicator when it finishes.
                                // checkServerAddedOrNot unlocks the tiles guarded by loadChannels,
                                // loadMovies, loadSeries, loadRadio and openConnected.
                                new getAccountInfoTask().execute();
                                new getAllChannelsTask().execute();
                                if (connectingPercentage != null) {
                                    connectingPercentage.setText("50%");
                                }
                                Constants.checkServerAddedOrNot = true;
                                Handler handler=new Handler();
                                // First watchdog poll two seconds after connecting; getWatchDog
                                // then keeps polling every minute.
                                handler.postDelayed(getWatchDog,2000);
                            }
                        }
                        // Runs after both failure and success, so Constants.connectedServerName
                        // always follows the host of the last attempt.
                        Constants.connectedServerName = connectedServerIs;
                        Log.d("Rowan", "Connected Server in home is " + Constants.connectedServerName);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept outside the try, so an exception above cannot break the one-second loop.
            if (!destroying) {
                Handler handler = new Handler();
                handler.postDelayed(timer, 1000);
            }
        }
    };
    /**
     * Set by the first Back press and cleared three seconds later by the runnable that
     * onBackPressed posts.
     */
    private Boolean exit = false;
    /**
     * Posted 1.5 seconds after a confirmed Back exit. It kills the app's own process, so any
     * runnables still posted end with it.
     */
    Runnable killAll = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Download folder ending in "/download/". frontInstallApplication sets it before writing
     * app.apk, and installApkProgramatically reads it, so that method must only run after a
     * download has set the folder.
     */
    String PATH = "";
    /**
     * Registered by registerWifiReceiver in onCreate and unregistered in onDestroy. It refreshes
     * the connection icon and connectionIs on wifi and connectivity broadcasts.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive: called...");
            try {
                final String netTypeString = NetworkUtil.getConnectivityStatusString(MainMacroTilesActivity.this);


                if(netTypeString!=null&&connectionIcon!=null){
                    if(netTypeString.equalsIgnoreCase("wifi")){
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                        connectionIs="WIFI";
                    }
                    else if(netTypeString.equalsIgnoreCase("eth")){
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                        connectionIs="LAN";
                    }
                    else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean temp = isConnectingToInternet(MainMacroTilesActivity.this);

        }
    };
    /**
     * Set in onDestroy. The timer, setDateTime and userActivityCounter loops stop rescheduling
     * once it is true.
     */
    boolean destroying = false;
    /**
     * Network-settings dialog from networkDialog. It is checked before building another one, so
     * two never stack.
     */
    Dialog playerDialogue;
    /**
     * Seconds left in the watchdog countdown. showWatchDogDialog sets it to 10.
     */
    int noCounter = 0;
    /**
     * Watchdog countdown tick. With noCounter at 10, the first run shows "Exit In (10)", and each
     * later run, one second apart, shows one less. The run that sees 0 shows OK and enables the
     * button, then drops the count to -1 and stops. That happens about ten seconds after the
     * dialog opens.
     */
    Runnable userActivityCounter=new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: userActivity Counter "+noCounter);
                if(watchDogButton!=null){
                    watchDogButton.setText("Exit In (" + noCounter + ")");
                }

                if (noCounter == 0) {
                    runTimer=false;
                    watchDogButton.setText("OK");
                    watchDogButton.setEnabled(true);
                }
                noCounter--;
                // The chain ends on -1, when OK has already been pressed and runTimer is false, or
                // while the activity is being destroyed.
                if(noCounter!=-1&&runTimer&&!destroying){
                    Handler handler=new Handler();
                    handler.postDelayed(userActivityCounter,1000);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the portal's watchdog message in a dialog that cannot be cancelled. Its OK button
     * stays disabled until userActivityCounter finishes counting down, so the user has to wait
     * before confirming.
     */
    private void showWatchDogDialog(String message) {
        try{
            watchdogInfoDialog = new Dialog(MainMacroTilesActivity.this, android.R.style.Theme_Holo_Dialog);
            watchdogInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchdogInfoDialog.setContentView(R.layout.watchdog_info_dialog);
            watchdogInfoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try{
                watchdogInfoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            TextView informationLabel=(TextView)watchdogInfoDialog.findViewById(R.id.info_message);

            // A null message leaves the layout's own text in the label.
            if(message!=null){
                informationLabel.setText(message);
            }

            watchDogButton=(Button)watchdogInfoDialog.findViewById(R.id.ok_button);
            watchDogButton.setEnabled(false);

            watchdogInfoDialog.setCancelable(false);
            watchdogInfoDialog.show();

            watchDogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runTimer=false;
                    // Confirmation is sent before the dialog closes. The task then clears the
                    // stored message, event id and status in Constants.
                    new sendConfirmationInfoTask().execute();
                    if(watchdogInfoDialog!=null&&watchdogInfoDialog.isShowing()){
                        watchdogInfoDialog.dismiss();
                    }
                }
            });

            // runTimer must be true before the first tick, 100 ms from now, or the countdown would
            // stop after its first run.
            noCounter=10;
            runTimer=true;
            Handler handler=new Handler();
            handler.postDelayed(userActivityCounter,100);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the navigation and status bars and the action bar of any activity. It is used on
     * tablets at startup, after every activity result and two seconds after the system bars
     * reappear.
     */
    public static void hideActionBar(Activity c){
        c.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = c.getActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }

        c.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Builds the tile screen and starts the startup chain. Views are bound before the receiver and
     * the icon update touch connectionIcon. The state resets come before the timer,
     * changeMainScreen and forceUpdateHandler runnables are posted near the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_main_macro_tiles);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        Log.d(TAG, "metrics density: " + density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Near-standard heights are snapped: any value from 1001 to 1399 becomes 1080 and any from
        // 651 to 799 becomes 720, so a 1200-pixel display counts as 1080.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths from 1851 to 1999 become 1920 and those from 1201 to 1349 become 1280. Other
        // values pass through unchanged.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        Log.d(TAG, "onCreate: " + displayWidth + " " + displayHeight);

        bg1 = (ImageView) findViewById(R.id.bg_1);
        bg2 = (ImageView) findViewById(R.id.bg_2);
        bg4 = (ImageView) findViewById(R.id.bg_4);
        mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
        mainLogoIV = (ImageView) findViewById(R.id.app_logo);
        expiryDaysTv = (TextView) findViewById(R.id.expiry_days);
        macIdTv = (TextView) findViewById(R.id.fmacid);

        viewFlipperImg1 = (ImageView) findViewById(R.id.view_flipper_img1);
        viewFlipperImg2 = (ImageView) findViewById(R.id.view_flipper_img2);
        viewFlipperImg3 = (ImageView) findViewById(R.id.view_flipper_img3);

        viewFlipper = (ViewFlipper) findViewById(R.id.img_viewflipper);
        // Images change every four seconds once onResume starts flipping. The flip animations are
        // set later, from the main-screen info reply.
        viewFlipper.setFlipInterval(4000);

        vpImg1 = (ImageView) findViewById(R.id.vp_img1);
        vpImg2 = (ImageView) findViewById(R.id.vp_img2);
        vpImg3 = (ImageView) findViewById(R.id.vp_img3);
        vpImg4 = (ImageView) findViewById(R.id.vp_img4);

        rLayout1 = (RelativeLayout) findViewById(R.id.layout_1);
        rLayout2 = (RelativeLayout) findViewById(R.id.layout_2);
        rLayout3 = (RelativeLayout) findViewById(R.id.layout_3);
        rLayout4 = (RelativeLayout) findViewById(R.id.layout_4);
        rLayout5 = (RelativeLayout) findViewById(R.id.layout_5);
        rlayoutTv = (RelativeLayout) findViewById(R.id.layout_tv);

        relLayout1 = (RelativeLayout) findViewById(R.id.tv_rLayout);
        relLayout2 = (RelativeLayout) findViewById(R.id.vod_rLayout);
        relLayout3 = (RelativeLayout) findViewById(R.id.tvseries_rLayout);
        relLayout4 = (RelativeLayout) findViewById(R.id.youtube_rLayout);
        relLayout5 = (RelativeLayout) findViewById(R.id.apps_rLayout);
        rellayout6 = (RelativeLayout) findViewById(R.id.settings_rLayout);

        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        view3 = findViewById(R.id.view_3);
        view4 = findViewById(R.id.view_4);
        view5 = findViewById(R.id.view_5);
        viewTv = findViewById(R.id.view_tv);

        // Left from the TV tile jumps to the settings tile and right from settings wraps to TV, so
        // the D-pad cycles along the row.
        rlayoutTv.setNextFocusLeftId(R.id.layout_5);
        rLayout5.setNextFocusRightId(R.id.layout_tv);

        rlayoutTv.setOnClickListener(this);
        rLayout1.setOnClickListener(this);
        rLayout2.setOnClickListener(this);
        rLayout3.setOnClickListener(this);
        rLayout4.setOnClickListener(this);
        rLayout5.setOnClickListener(this);

        // Each tile's up target is itself, so pressing up on the remote keeps focus on the tile
        // row.
        rlayoutTv.setNextFocusUpId(R.id.layout_tv);
        rLayout1.setNextFocusUpId(R.id.layout_1);
        rLayout2.setNextFocusUpId(R.id.layout_2);
        rLayout3.setNextFocusUpId(R.id.layout_3);
        rLayout4.setNextFocusUpId(R.id.layout_4);
        rLayout5.setNextFocusUpId(R.id.layout_5);

        // Each tile animates the label panel next to it in line when it gains or loses focus. The
        // TV tile moves relLayout1, layout_1 moves relLayout2, and so on up to layout_5 moving
        // rellayout6. Its underline view takes a section colour while focused and white otherwise.
        rlayoutTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    relLayout1.startAnimation(animation);
                    viewTv.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorTv));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    relLayout1.startAnimation(animation);
                    viewTv.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        rLayout1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    relLayout2.startAnimation(animation);
                    view1.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorVod));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    relLayout2.startAnimation(animation);
                    view1.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        rLayout2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    relLayout3.startAnimation(animation);
                    view2.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorRadio));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    relLayout3.startAnimation(animation);
                    view2.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        rLayout3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    relLayout4.startAnimation(animation);
                    view3.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorYoutube));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    relLayout4.startAnimation(animation);
                    view3.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        rLayout4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    relLayout5.startAnimation(animation);
                    view4.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorApps));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    relLayout5.startAnimation(animation);
                    view4.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        rLayout5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_up);
                    rellayout6.startAnimation(animation);
                    view5.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSetting));
                }

                if (!hasFocus) {
                    Animation animation = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.main_slide_down);
                    rellayout6.startAnimation(animation);
                    view5.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.white));
                }
            }
        });

        weathericonIV = (ImageView) findViewById(R.id.weather_icon);
        weatherMaxTempTV = (TextView) findViewById(R.id.temp_max);
        weatherMinTempTV = (TextView) findViewById(R.id.temp_min);

        showDateDay = (TextView) findViewById(R.id.showdate_day);
        showTime = (TextView) findViewById(R.id.showtime);
        showDate = (TextView) findViewById(R.id.showdate);
        connectionIcon =(ImageView) findViewById(R.id.connection_icon);

        // Registered before the first icon update so later broadcasts keep the icon current;
        // onDestroy unregisters it.
        registerWifiReceiver();

        try {
            final String netTypeString = NetworkUtil.getConnectivityStatusString(MainMacroTilesActivity.this);

            if(netTypeString!=null&&connectionIcon!=null){
                if(netTypeString.equalsIgnoreCase("wifi")){
                    connectionIcon.setImageResource(R.drawable.wifi_net);
                    connectionIs="WIFI";
                }
                else if(netTypeString.equalsIgnoreCase("eth")){
                    connectionIcon.setImageResource(R.drawable.ethernet_net);
                    connectionIs="LAN";
                }
                else {
                    connectionIcon.setImageResource(R.drawable.nonetwork);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty stored background loads the bundled sp_back drawable; otherwise the
            // provider's image URL is loaded. The theme colour shows while loading and when
            // loading fails. loadMainScreenAgain repeats this with a different bundled default.
            SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
            String backImgPref = pref.getString(APP_PREF_MAIN_BACK, "");

            if (backImgPref.isEmpty()) {
                Glide.with(this).load(R.drawable.sp_back).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBack.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }
                });
            } else {
                Glide.with(this).load(backImgPref).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBack.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }
                });
            }
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        try {
            // versionName feeds both update URLs and deviceInfo. If the package lookup fails,
            // Constants.softwareVersion keeps whatever it held before.
            Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            // android.os.Build.VERSION.SDK_INT is an int, so string concatenation puts its decimal
            // form between the underscores.
            deviceInfo=Constants.softwareVersion+"_"+android.os.Build.VERSION.SDK_INT+"_myiptv_macro_"+ android.os.Build.MODEL;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            Calendar c = Calendar.getInstance();
            // These spaced patterns differ from the on-screen clock's; they produce only the
            // values sent in the user data post.
            SimpleDateFormat seconds = new SimpleDateFormat("HH : mm");
            SimpleDateFormat dtf = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = seconds.format(c.getTime());
            marketDate = dtf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tablets go fullscreen and also hide the action bar and system bars. Other devices go
        // fullscreen and keep the screen on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if(actionBar!=null){
                actionBar.hide();
            }

            hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // First-run defaults, written once and guarded by the "good" marker under loadnewonce.
        // They cover the auto-boot option, the player choices, the show order and a player time
        // value. Any live player value other than "liveexoplayer", including the default stored
        // here, makes loadChannels open IjkGridTvPlayerActivity.
        SharedPreferences sharedPrefAutoBoot = getSharedPreferences("Preferences", 0);
        String loadNewOnce = sharedPrefAutoBoot.getString("loadnewonce", "");
        if (!loadNewOnce.equals("good")) {
            SharedPreferences.Editor writeAutoBoot = getSharedPreferences("setautobootoption", 0).edit();
            writeAutoBoot.putString("currentbootornot", "setyes");
            writeAutoBoot.commit();
            SharedPreferences.Editor editor1 = getSharedPreferences("TvPreferences", 0).edit();
            editor1.putString("livetvplayeris", "androidlievplayer");
            editor1.commit();
            SharedPreferences.Editor editor2 = getSharedPreferences("Preferences", 0).edit();
            editor2.putString("vodplayeris", "androidplayer");
            editor2.commit();
            SharedPreferences.Editor editor3 = getSharedPreferences("PrefTvShowOrder", 0).edit();
            editor3.putString("PrefTvShowOrderAorD", "Ascendingorder");
            editor3.commit();
            SharedPreferences.Editor editor4 = getSharedPreferences("PrefTimePlayer", 0).edit();
            editor4.putLong("PrefTimePlayerName", 7200000);
            editor4.commit();
            SharedPreferences.Editor editor5 = getSharedPreferences("Preferences", 0).edit();
            editor5.putString("loadnewonce", "good");
            editor5.commit();
        }


        // Per-creation reset of connection state: the retry counters, status -1, the tile lock and
        // the foreground flag. The runnables posted below all read these.
        retryCount = 0;
        retryAgain = false;
        Constants.stalkerProtocolStatus = -1;
        destroying = false;
        Constants.checkServerAddedOrNot = false;
        isInFront = true;

        connectingPercentage = (TextView) findViewById(R.id.connecting_percentage);
        connectingPercentage.setText("0%");

        // Reads the raw display size again, which replaces the snapped values from above.
        WindowManager wm2 = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm2.getDefaultDisplay().getHeight();
        displayWidth = wm2.getDefaultDisplay().getWidth();

        try {
            // The first address is used in both branches. Colons are percent-encoded as %3A before
            // the serial is generated, so AA:BB becomes AA%3ABB. An empty array throws here, is
            // caught, and leaves macId empty.
            String[] macArray = NetworkUtility.getMacAddresses(this);
            if (macArray.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macArray[0].replace(":", "%3A"));
                macId = macArray[0];
            } else {
                macId = macArray[0];
                serialNumber = StalkerProtocol.generateSerial(macArray[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        macIdTv.setText(macId + "");

        try {
            SharedPreferences prefLogin = getSharedPreferences("PrefUserFile", 0);
            prefLogin.getString("PrefUsername", "").isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(networkReceiver, filter2);
        // Three independent chains start here: changeMainScreen at 1.2 seconds, the one-second
        // timer loop, and a single update check at 15 seconds. All of them run only after onCreate
        // returns.
        Handler handler = new Handler();
        handler.postDelayed(changeMainScreen, 1200);

        Handler handler2 = new Handler();
        handler2.postDelayed(timer, 1000);

        Handler handler3 = new Handler();
        handler3.postDelayed(forceUpdateHandler, 15000);

        // The clock is shown only on tablets. It is filled at once and then refreshed by
        // setDateTime every 20 seconds; other devices hide the three labels.
        if (tabletSize) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat date = new SimpleDateFormat("HH:mm a");
            SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat day = new SimpleDateFormat("EEE");

            String formattedDate = date.format(c.getTime());
            showTime.setText(formattedDate);
            String formattedDate2 = dtf.format(c.getTime());
            showDate.setText(formattedDate2);
            String formattedDay = day.format(c.getTime());
            showDateDay.setText(formattedDay);

            Handler handler4 = new Handler();
            handler4.postDelayed(setDateTime, 20000);
        } else {
            showTime.setVisibility(View.GONE);
            showDate.setVisibility(View.GONE);
            showDateDay.setVisibility(View.GONE);
        }

        // The server database exists before the timer's first tick, which may already start a
        // connection.
        ServerDatabase.createInstance(MainMacroTilesActivity.this);

        try {
            textLayout = (LinearLayout) findViewById(R.id.textLayout);
            tvScrollMsg = (TextView) findViewById(R.id.tvMssg);
            tvScrollMsg.setSelected(true);
            // Ticker for the expiry warning in tvScrollMsg. It slides from x = displayWidth to x =
            // -displayWidth over 22 seconds and repeats forever; getAccountInfoTask supplies its
            // text.
            Animation mAnimation = new TranslateAnimation(displayWidth, displayWidth * -1, 0, 0);
            mAnimation.setDuration(22000);
            mAnimation.setRepeatMode(Animation.RESTART);
            mAnimation.setRepeatCount(Animation.INFINITE);
            tvScrollMsg.setAnimation(mAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When either of the two tested visibility bits is clear, the bars are hidden again two
        // seconds later, on tablets only.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & 4) == 0 || (visibility & 2) == 0) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (tabletSize) {
                                        hideActionBar(MainMacroTilesActivity.this);

                                    }
                                }
                            }, 2000);
                        }
                    }
                });


    }

    /**
     * Builds the login dialog, which cannot be cancelled and opens when the portal asks for
     * credentials. Saved credentials from PrefUserFile are prefilled. The on-screen
     * UserFullKeyBoard types into whichever field's InputConnection it holds, starting with the
     * username.
     */
    private void showApplicationAuth() {
        try {
            passChangeDialog = new Dialog(MainMacroTilesActivity.this);
            View promptView = getLayoutInflater().inflate(R.layout.custom_new_auth_dialog, null);

            newUsernameET = (EditText) promptView.findViewById(R.id.new_username_et);
            newPasswordET = (EditText) promptView.findViewById(R.id.new_pass_et);

            userNameLine = promptView.findViewById(R.id.new_username_line);
            passwordLine = promptView.findViewById(R.id.new_pass_line);

            userAuthKeyboard = (UserFullKeyBoard) promptView.findViewById(R.id.full_keyboard);

            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(promptView);

            passChangeDialog.setCancelable(false);

            try {
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SharedPreferences prefLogin = getSharedPreferences("PrefUserFile", 0);
                String userNamePref = prefLogin.getString("PrefUsername", "");
                String passwordPref = prefLogin.getString("prefPassword", "");

                if (!userNamePref.isEmpty()) {
                    newUsernameET.setText(userNamePref);
                }

                if (!passwordPref.isEmpty()) {
                    newPasswordET.setText(passwordPref);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            focusAuthUsername();

            newUsernameET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newUsernameET.setTextIsSelectable(true);
            newPasswordET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newPasswordET.setTextIsSelectable(true);

            // The connections are taken once here. The focus listeners below only swap which one
            // the keyboard writes to, together with the focus tag that the next and previous
            // handlers read.
            icUserName = newUsernameET.onCreateInputConnection(new EditorInfo());
            icPassword = newPasswordET.onCreateInputConnection(new EditorInfo());

            userAuthKeyboard.setInputConnection(icUserName);
            userAuthKeyboard.setCurrentFocusItem(AUTH_USERNAME);

            newUsernameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: called");
                    if (hasFocus) {
                        focusAuthUsername();
                        userAuthKeyboard.setInputConnection(icUserName);
                        userAuthKeyboard.setCurrentFocusItem(AUTH_USERNAME);
                    }
                }
            });

            newPasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusAuthPassword();
                        userAuthKeyboard.setInputConnection(icPassword);
                        userAuthKeyboard.setCurrentFocusItem(AUTH_PASSWORD);
                    }
                }
            });

            passChangeDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first-run form for name, email, phone and PIN, which cannot be cancelled.
     * onConnectButtonClick treats the PIN as a provider id, and the FullKeyboard starts on the
     * name field.
     */
    private void showAppProviderSetup() {
        try {
            passChangeDialog = new Dialog(MainMacroTilesActivity.this);
            View promptView = getLayoutInflater().inflate(R.layout.new_custom_setup_dialog, null);

            newNameET = (EditText) promptView.findViewById(R.id.new_name_et);
            newEmailET = (EditText) promptView.findViewById(R.id.new_email_et);
            newPhoneET = (EditText) promptView.findViewById(R.id.new_phone_et);
            newPinET = (EditText) promptView.findViewById(R.id.new_pin_et);
            countryCodeTv = (TextView) promptView.findViewById(R.id.country_code_tv);
            full_keyboard = (FullKeyboard) promptView.findViewById(R.id.full_keyboard);

            nameLine = promptView.findViewById(R.id.name_focus);
            emailLine = promptView.findViewById(R.id.email_focus);
            phoneLine = promptView.findViewById(R.id.phone_focus);
            pinLine = promptView.findViewById(R.id.pin_focus);

            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(promptView);

            passChangeDialog.setCancelable(false);

            try {
                passChangeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            focusUserName();

            newNameET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newNameET.setTextIsSelectable(true);
            newEmailET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newEmailET.setTextIsSelectable(true);
            newPhoneET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newPhoneET.setTextIsSelectable(true);
            newPinET.setRawInputType(InputType.TYPE_CLASS_TEXT);
            newPinET.setTextIsSelectable(true);

            icName = newNameET.onCreateInputConnection(new EditorInfo());
            icEmail = newEmailET.onCreateInputConnection(new EditorInfo());
            icPhone = newPhoneET.onCreateInputConnection(new EditorInfo());
            icPin = newPinET.onCreateInputConnection(new EditorInfo());

            full_keyboard.setInputConnection(icName);
            full_keyboard.setCurrentFocusItem(USER_NAME);

            newNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: called");
                    if (hasFocus) {
                        focusUserName();
                        full_keyboard.setInputConnection(icName);
                        full_keyboard.setCurrentFocusItem(USER_NAME);
                    }
                }
            });

            newEmailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusEmailAddress();
                        full_keyboard.setInputConnection(icEmail);
                        full_keyboard.setCurrentFocusItem(USER_EMAIL);
                    }
                }
            });

            newPhoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusPhone();
                        full_keyboard.setInputConnection(icPhone);
                        full_keyboard.setCurrentFocusItem(USER_PHONE);
                    }
                }
            });

            newPinET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusPin();
                        full_keyboard.setInputConnection(icPin);
                        full_keyboard.setCurrentFocusItem(USER_PIN);
                    }
                }
            });

            passChangeDialog.show();

            // The calling code may arrive from the info request before or after this dialog
            // exists, so it is written here and again in getMainScreenInfoVolley.
            if (countryCode != null && !countryCode.isEmpty() && countryCodeTv != null) {
                countryCodeTv.setText(countryCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored provider settings: background, logo, logo domains, then the portal URL,
     * loader and client handed to Constants and StalkerProtocol. Setting neverConnected lets the
     * timer start a connection on its next tick. The info request then refreshes the promo area.
     */
    private void loadMainScreenAgain() {
        try {
            SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
            String backImgPref = pref.getString(APP_PREF_MAIN_BACK, "");

            if (backImgPref.isEmpty()) {
                // The bundled default here is moltenpic1, not the sp_back used in onCreate.
                Glide.with(this).load(R.drawable.moltenpic1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBack.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }
                });
            } else {
                Glide.with(this).load(backImgPref).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBack.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                    }
                });
            }
        } catch (Exception e) {
            try {
                mainBack.setBackgroundColor(ContextCompat.getColor(MainMacroTilesActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                // If even the colour fallback throws, the rest of the setup is skipped, including
                // the connection request.
                return;
            }
        }

        try {
            try {
                SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
                String logoPref = pref.getString(APP_PREF_APP_LOGO, "");
                Log.d(TAG, "onCreate: app logo: " + logoPref);
                if (!logoPref.isEmpty()) {
                    // An empty logo setting keeps the image already in the layout.
                    Glide.with(this).load(logoPref).into(mainLogoIV);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
                String logoPref = pref.getString(APP_PREF_LOGO_DOMAIN, "");
                Log.d(TAG, "onCreate: logo domain url: " + logoPref);
                if (!logoPref.isEmpty()) {
                    Constants.logoDomainUrl = logoPref;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
                String logoPref = pref.getString(APP_PREF_VOD_LOGO_DOMAIN, "");
                Log.d(TAG, "onCreate: app logo: " + logoPref);
                if (!logoPref.isEmpty()) {
                    Constants.vodLogoDomainUrl = logoPref;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences pref = getSharedPreferences(APP_PREF_FILE, 0);
            String serverUrl = pref.getString(APP_PREF_URL, "");

            // Without a stored URL nothing is connected and only a toast appears; neverConnected
            // keeps its previous value.
            if (serverUrl.isEmpty()) {
                Toast.makeText(MainMacroTilesActivity.this, "Please clear application cache and restart the application.", Toast.LENGTH_SHORT).show();
            } else {
                Constants.connectedServerName=serverUrl;
                StalkerProtocol.setAjaxLoader(pref.getString(APP_PREF_LOADER, ""));
                StalkerProtocol.setPortalClient(pref.getString(APP_PREF_CLIENT, ""));
                neverConnected = true;
                Log.d(TAG, "addAppsAndAdds: " + Constants.connectedServerName);
            }

            try {
                SharedPreferences pref2 = getSharedPreferences(APP_PREF_FILE, 0);
                String infoUrl = pref2.getString(APP_PREF_INFO_URL, "");
                String providerId = pref2.getString(APP_PREF_ID, "");
                // Values are appended without encoding. With mac AA, conn WIFI and provider 7, the
                // query is "?mac=AA&conn=WIFI&provider=7"; an empty infoUrl still sends a request
                // made of the query alone.
                getMainScreenInfoVolley(infoUrl + "?mac=" + macId + "&conn=" + connectionIs + "&provider=" + providerId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once the startup gate opens. It starts the provider list download, the public-IP lookup
     * that leads to location and weather, and the regular update check. It then sends the user
     * data post and loads the three background images from Constants URLs.
     */
    public void addAppsAndAdds() {

        try {

            Log.d(TAG, "addAppsAndAdds: called...");

            new ApplicationSetupTask1(Constants.providerListUrl).execute();

            fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);
            fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);

            try {
                paramHash = new HashMap<String, String>();
                paramHash.put("macid", macId);
                paramHash.put("date", marketDate);
                paramHash.put("time", marketTime);
                paramHash.put("deviceinfo", deviceInfo);
                // paramHash is filled just before sending, and getParams reads it at send time.
                sendUserDataVolley();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The images have their own try, so a failure in the post above does not stop them.
            try {
                Glide.with(this).load(Constants.background1Url).into(bg1);
                Glide.with(this).load(Constants.background2Url).into(bg2);
                Glide.with(this).load(Constants.background4Url).into(bg4);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs macid, date, time and deviceinfo from paramHash to Constants.sendUserInfo. The reply
     * is only logged.
     */
    private void sendUserDataVolley() {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.sendUserInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("mylog", "Final Response: ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // A null map means the request carries no form fields.
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(sr);
    }

    /**
     * Checks for an update at the given URL. A reply of "[]" means none. Anything else must be
     * JSON with a "file" entry, which is kept in updateApkUrl before a prompt that cannot be
     * cancelled, with a single Update button, is shown. addAppsAndAdds and forceUpdateHandler call
     * it with different base URLs.
     */
    private void fetchUpdateInfo(String url) {
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Surrounding whitespace is ignored, so " [] " also counts as no update.
                if (!response.trim().equals("[]")) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        updateApkUrl = jObj.getString("file");

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 23) {
                            builder = new AlertDialog.Builder(MainMacroTilesActivity.this, R.style.MyAlertDialogStyle);
                        } else {
                            builder = new AlertDialog.Builder(MainMacroTilesActivity.this);
                        }
                        builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                .setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With storage permission the prompt is dismissed and the
                                        // download starts. Without it the prompt stays up, and a
                                        // grant in onRequestPermissionsResult starts the same
                                        // download from updateApkUrl.
                                        if (hasPermissions()) {
                                            if (alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                                            frontinstall.execute(updateApkUrl);
                                        } else {
                                            requestUpdatePerms();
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
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(sr);
    }

    /**
     * First of two public-IP sources. Its trimmed reply is appended to the location URL, and an
     * error moves on to the second source.
     */
    private void fetchPublicIpFromSourceOneVolley(String url) {

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                } catch (Exception e) {
                    Log.d("Rowan", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The second source ignores its own errors, so when both sources fail the location
                // lookup and the weather are skipped.
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
            }
        });
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(sr);
    }

    private void fetchPublicIpFromSourceTwoVolley(String url) {

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                } catch (Exception e) {
                    Log.d("Rowan", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(sr);
    }

    /**
     * Reads "lat" and "lon" into Constants as strings, then starts a thread running
     * CountDownRunner. That thread hands displayWeather back to the UI thread through doWork.
     */
    private void fetchLogLatVolley(String url) {

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Constants.latitude = response.getString("lat");
                            Constants.longitude = response.getString("lon");
                            // A fresh thread is started for each location reply; myThread only
                            // keeps the latest one.
                            CountDownRunner runner = new CountDownRunner();
                            myThread = null;
                            myThread = new Thread(runner);
                            myThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d(TAG, "onErrorResponse: fetchLogLatVolley");
                    }
                }
        );
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(getRequest);
    }

    /**
     * Moves displayWeather onto the UI thread; it is called from the CountDownRunner thread.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    displayWeather(MainMacroTilesActivity.this);
                } catch (Exception e) {
                    Log.d("Rowan", "Exception in dowork" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Builds the weather URL as base plus lat, lon and APPID and runs a WeatherTask that reports
     * back to this activity. From SDK 23 on it always uses the IP-derived Constants coordinates.
     * Below that, a location from AppLocationService is preferred when GPS is on, falling back to
     * the same Constants values.
     */
    public void displayWeather(Context context) {

        if (Build.VERSION.SDK_INT >= 23) {

            try {
                String newlatitude = Constants.latitude;
                String newlongitude = Constants.longitude;
                String weather_url = Constants.weatherURL + "lat="
                        + newlatitude + "&lon=" + newlongitude + "&APPID="
                        + Constants.APPID;
                Log.d(TAG, "displayWeather: ");
                WeatherTask asyncTask = new WeatherTask();
                asyncTask.setListener(this);

                asyncTask.execute(weather_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (displayGpsStatus()) {
            // This path needs GPS to be enabled; if AppLocationService gives no location, the
            // Constants coordinates are used instead.
            Log.d("Rowan", "in if of display weather");
            try {
                appLocationService = new AppLocationService(context);
                Location location = appLocationService.getLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String weather_url = Constants.weatherURL + "lat="
                            + latitude + "&lon=" + longitude + "&APPID="
                            + Constants.APPID;

                    WeatherTask asyncTask = new WeatherTask();
                    asyncTask.setListener(this);
                    asyncTask.execute(weather_url);
                } else {
                    Log.d("Rowan", "in inner else of display weather");
                    try {
                        String newlatitude = Constants.latitude;
                        String newlongitude = Constants.longitude;
                        String weather_url = Constants.weatherURL + "lat="
                                + newlatitude + "&lon=" + newlongitude + "&APPID="
                                + Constants.APPID;

                        WeatherTask asyncTask = new WeatherTask();
                        asyncTask.setListener(this);
                        asyncTask.execute(weather_url);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Rowan", "Exception in display weather in if");
            }
        } else {
            Log.d("Rowan", "in else of display weather");
            try {
                String newlatitude = Constants.latitude;
                String newlongitude = Constants.longitude;
                String weather_url = Constants.weatherURL + "lat="
                        + newlatitude + "&lon=" + newlongitude + "&APPID="
                        + Constants.APPID;

                WeatherTask asyncTask = new WeatherTask();
                asyncTask.setListener(this);
                asyncTask.execute(weather_url);
            } catch (Exception e) {
                Log.d("Rowan", "Exception in display weather in else");
            }
        }

    }

    /**
     * Null results are dropped. Otherwise the raw JSON is kept in Constants.weatherObj and the
     * labels are updated through runOnUiThread.
     */
    @Override
    public void onPostExecuteConcluded(String result) {
        if (result != null) {
            Constants.weatherObj = result;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    updateWeatherResult(result);
                }
            });
        }
    }

    /**
     * Expects a JSON object with a non-null "weather" entry and string max_temp, min_temp and
     * imageCode values. A non-string value throws and is caught, which can leave only some labels
     * updated.
     */
    public void updateWeatherResult(String jsonResult) {
        try {
            JSONObject jObj = new JSONObject(jsonResult);
            if (jObj.isNull("weather")) {
                return;
            }
            weatherMaxTempTV.setText((String) jObj.get("max_temp"));
            weatherMinTempTV.setText((String) jObj.get("min_temp"));
            Resources resources = getBaseContext().getResources();

            // The icon is looked up by name as "a" plus the code, so code 01d needs a drawable
            // named a01d. An id of 0 means no such drawable, and the icon stays unchanged.
            final int resourceId = getResources().getIdentifier("a" + (String) jObj.get("imageCode"), "drawable", "com.zenvinix.devs");
            if (resourceId != 0) {
                // the resource exists...
                Drawable drawable = resources.getDrawable(resourceId);
                weathericonIV.setImageDrawable(drawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Rowan", "exception in update weather " + e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the provider's main-screen info and fills the promo area. isflip "yes" fills the
     * three flipper images from vpimg1 to vpimg3; otherwise image1 goes to vpImg1. isgif1 to
     * isgif3 choose an animated gif or a still image for vpImg2 to vpImg4. getString throws on a
     * missing key, so one absent required key skips everything after it in the outer try.
     */
    private void getMainScreenInfoVolley(String url) {

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getString("isflip").equalsIgnoreCase("yes")) {
                                // Caching is skipped in memory and on disk so that changed promo
                                // images appear. Success sets the image as the view's background.
                                // On failure the same URL is loaded straight into the ImageView as
                                // a second try.
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg1"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                viewFlipperImg1.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg1"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(viewFlipperImg1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg2"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                viewFlipperImg2.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg2"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(viewFlipperImg2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg3"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                viewFlipperImg3.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("vpimg3"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(viewFlipperImg3);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });

                                // Flip animations are set only when flipping; the flipper itself
                                // is started and stopped in onResume and onPause.
                                Animation in = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.in_from_left);
                                Animation out = AnimationUtils.loadAnimation(MainMacroTilesActivity.this, R.anim.out_from_right);
                                viewFlipper.setInAnimation(in);
                                viewFlipper.setOutAnimation(out);
                            } else {
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("image1"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                vpImg1.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("image1"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(vpImg1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }

                            // A gif is loaded straight into the ImageView, while stills below go
                            // into its background through a CustomTarget.
                            if (response.getString("isgif1").equalsIgnoreCase("yes")) {
                                Glide.with(MainMacroTilesActivity.this)
                                        .asGif()
                                        .load(response.getString("gif1"))
                                        .into(vpImg2);
                            } else {
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("image2"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                vpImg2.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("image2"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(vpImg2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }
                            if (response.getString("isgif2").equalsIgnoreCase("yes")) {
                                Glide.with(MainMacroTilesActivity.this)
                                        .asGif()
                                        .load(response.getString("gif2"))
                                        .into(vpImg3);
                            } else {
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("image3"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                vpImg3.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("image3"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(vpImg3);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }
                            if (response.getString("isgif3").equalsIgnoreCase("yes")) {
                                Glide.with(MainMacroTilesActivity.this)
                                        .asGif()
                                        .load(response.getString("gif3"))
                                        .into(vpImg4);
                            } else {
                                Glide.with(MainMacroTilesActivity.this).load(response.getString("image4"))
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(new CustomTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                vpImg4.setBackground(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Log.d(TAG, "onLoadFailed: called");
                                                try {
                                                    Glide.with(MainMacroTilesActivity.this).load(response.getString("image4"))
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .skipMemoryCache(true)
                                                            .into(vpImg4);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }

                            try {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                                // The ticker view is sized to the text width and slides from the
                                // right screen edge to fully off the left. A message 800 pixels
                                // wide on a 1920-pixel display moves from x 1920 to x -800 over 22
                                // seconds, then starts again.
                                String message = response.getString("info");
                                information = (TextView) findViewById(R.id.scrollInfoTxt);
                                information.setSelected(true);
                                int messageLength = Math.round(information.getPaint().measureText(message));
                                ViewGroup.LayoutParams params = information.getLayoutParams();
                                params.width = messageLength;
                                information.setLayoutParams(params);
                                Animation mAnimation = new TranslateAnimation(displayWidth, -messageLength, 0, 0);
                                mAnimation.setDuration(22000);
                                mAnimation.setRepeatMode(Animation.RESTART);
                                mAnimation.setRepeatCount(Animation.INFINITE);
                                information.setAnimation(mAnimation);
                                information.setText(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // p2p is optional; when it is absent, Constants.isP2pEnabled keeps
                                // its previous value.
                                if(response.has("p2p")){
                                    Constants.isP2pEnabled=response.getString("p2p");
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                            // email and phone are outside the inner tries, so if either is missing
                            // the calling code below is not read.
                            TextView email = (TextView) findViewById(R.id.email_con);
                            TextView phone = (TextView) findViewById(R.id.phone_con);

                            email.setText(response.getString("email"));
                            phone.setText(response.getString("phone"));

                            try {
                                countryCode = response.getString("calling_code");
                                if (countryCode != null && !countryCode.isEmpty() && countryCodeTv != null) {
                                    countryCodeTv.setText(countryCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
        queue.add(getRequest);
    }

    /**
     * Launches an installed app whose package name starts with app_name, or otherwise downloads
     * the APK at url. Without storage permission it asks under APPS_REQUEST_CODE, whose result
     * only reports a denial, so after a grant the user has to choose the app again.
     */
    public void installExternalApp(String app_name, String url) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findMyApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivity(i);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestAppsPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each tile to its action. The TV tile, layout_1 and layout_2 open channels, movies and
     * series once connected. layout_3 opens the speed-test app if installed, layout_4 the app
     * list, and layout_5 the settings screen for a result.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        try {
            switch (id) {
                case R.id.layout_tv:
                    try {
                        loadChannels();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.layout_1:
                    try {
                        loadMovies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.layout_2:
                    try {
                        loadSeries();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.layout_3:
                    try {
                        // The speed-test app is only opened by package prefix; when it is missing
                        // a toast appears and nothing is downloaded.
                        installFastApp("com.netflix.Speedtest", Constants.fastApkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.layout_4:
                    try {
                        Intent intent = new Intent(MainMacroTilesActivity.this, AppInstallListNewActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.layout_5:
                    try {
                        Intent intent = new Intent(MainMacroTilesActivity.this, SettingActivity.class);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens an installed app by package prefix and never downloads; a miss only shows a toast.
     */
    public void installPlayStoreApp(String app_name) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 0);
        } else {
            Toast.makeText(this, "Application not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as installExternalApp, but it opens the app for a result and asks for permission
     * under its own code. That code's grant downloads a fixed Constants URL rather than the url
     * argument.
     */
    public void installKodiApp(String app_name, String url) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestKodiPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as installExternalApp, opening for a result. Its permission code's grant downloads
     * a fixed Constants URL, not the url argument.
     */
    public void installVideoPrimeApp(String app_name, String url) {
        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestPrimePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as installExternalApp, opening for a result. Its permission code's grant downloads
     * a fixed Constants URL, not the url argument.
     */
    public void installAptoideApp(String app_name, String url) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestAptoideTvPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same connection gate as the tiles. Until the timer or a login sets checkServerAddedOrNot,
     * only a toast appears.
     */
    void loadRadio() {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(MainMacroTilesActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            Intent radio = new Intent(MainMacroTilesActivity.this, RadioPlayerActivity.class);
            startActivityForResult(radio, 0);
        }
    }

    /**
     * Same flow as installExternalApp with startActivity. Its permission code's grant downloads a
     * fixed Constants URL instead of the url argument.
     */
    public void installSmartYoutubeApp(String app_name, String url) {
        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findMyApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivity(i);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestSmartYoutubePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as installExternalApp with startActivity. Its permission code's grant downloads a
     * fixed Constants URL instead of the url argument.
     */
    public void installYoutubeExternalApp(String app_name, String url) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findMyApp(pkgAppsList, app_name);
        if (res != null) {
            Log.d("Rowan", "app package name is: " + res.toString());
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivity(i);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                    frontinstall.execute(url);
                } else {
                    requestYoutubePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for the app by prefix and opens it for a result; unlike the other install methods, it
     * never downloads.
     */
    public void installFastApp(String app_name, String url) {

        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findApp(pkgAppsList, app_name);
        if (res != null) {
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 0);
        } else {
            try {
                Toast.makeText(this, "Not Found...", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 9808 has no branch of its own in onActivityResult; on return only the tablet
     * bar re-hiding runs.
     */
    public void openFileExolorerApp(String app_name) {
        Intent temp = new Intent(Intent.ACTION_MAIN, null);
        temp.addCategory(Intent.CATEGORY_LAUNCHER);
        final List pkgAppsList = getPackageManager().queryIntentActivities(temp, 0);
        ResolveInfo res = new ResolveInfo();
        res = findMyApp(pkgAppsList, app_name);
        if (res != null) {
            Intent i = getPackageManager().getLaunchIntentForPackage(res.activityInfo.packageName);
            startActivityForResult(i, 9808);
        } else {
            Toast.makeText(this, "Application Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each request method asks for WRITE_EXTERNAL_STORAGE under its own code. The runtime check
     * makes it a no-op below SDK 23, where that permission is granted at install time.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestAptoideTvPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, APTOIDE_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestSmartYoutubePerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, SMART_YOUTUBE_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestYoutubePerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, YOUTUBE_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestNetflixPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, NETFLIX_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestFastPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, FAST_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestIndForceUpdatePerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, IND_MAC_FORCE_UPDATE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestUpdatePerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, UPDATE_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestAppsPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, APPS_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestKodiPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, KODI_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPrimePerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS, PRIME_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission that is not granted. With a single entry it is simply
     * the storage write check, and checkCallingOrSelfPermission counts this app's own grant.
     */
    private boolean hasPermissions() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int res;
        for (String perms : PERMISSIONS) {
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches on request code. An empty grantResults array counts as denied. A denial shows a
     * toast only when shouldShowRequestPermissionRationale is true, so a permanent denial passes
     * silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == APPS_REQUEST_CODE) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(updateApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == YOUTUBE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.youtubeApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == SMART_YOUTUBE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.smartYoutubeApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == FAST_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.fastApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == APTOIDE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.aptoideTvApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == KODI_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.kodiApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == PRIME_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(MainMacroTilesActivity.this);
                frontinstall.execute(Constants.videoPrimeApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the first launcher entry whose package name starts with app_name, in the order
     * queryIntentActivities gave, or null when none matches. The prefix com.example matches
     * com.example.tv.
     */
    private ResolveInfo findMyApp(List pkgAppsTempList, String app_name) {
        for (int i = 0; i < pkgAppsTempList.size(); i++) {
            ResolveInfo temp = (ResolveInfo) pkgAppsTempList.get(i);
            if (temp.activityInfo.packageName.startsWith(app_name)) {
                return temp;
            }
        }
        return null;
    }

    public List<ResolveInfo> getAllApps() {
        return this.allApps;
    }

    /**
     * Same prefix search as findMyApp; the install methods use one or the other.
     */
    private ResolveInfo findApp(List pkgAppsList, String app_name) {
        for (int i = 0; i < pkgAppsList.size(); i++) {
            ResolveInfo temp = (ResolveInfo) pkgAppsList.get(i);
            if (temp.activityInfo.packageName.startsWith(app_name)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Shows the tickers again and restarts flipping; isInFront true re-enables the startup gate
     * and the watchdog fetches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;

        if (textLayout != null) {
            textLayout.setVisibility(View.VISIBLE);
        }

        if (information != null) {
            information.setVisibility(View.VISIBLE);
        }

        if (viewFlipper != null) {
            viewFlipper.startFlipping();
        }
    }

    /**
     * Hides the tickers and stops flipping while another screen is on top. isInFront false also
     * pauses the startup gate and the watchdog fetches.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;

        if (textLayout != null) {
            textLayout.setVisibility(View.GONE);
        }

        if (information != null) {
            information.setVisibility(View.GONE);
        }

        if (viewFlipper != null) {
            viewFlipper.stopFlipping();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Rowan", "in onstop of home");
    }

    /**
     * Reports whether the GPS provider is enabled in secure settings. displayWeather calls it only
     * below SDK 23.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                contentResolver, LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request 79 returns from the unknown-sources settings screen opened by
     * installApkProgramatically, which is then run again. If the permission is still missing, that
     * screen opens once more. Every result re-hides the system bars on tablets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 79) {
            Log.d(TAG, "onActivityResult: called ");
            installApkProgramatically();
        } else if (requestCode == 111) {
            Log.d(TAG, "onActivityResult: DONE " + requestCode + " " + resultCode);
        }

        if (tabletSize) {
            hideActionBar(this);
        }
    }

    /**
     * Opens SettingsActivity for a result; the settings tile in onClick opens SettingActivity
     * instead.
     */
    private void showSettings() {
        Intent intent = new Intent(MainMacroTilesActivity.this, SettingsActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onPreExecuteConcluded() {

    }

    /**
     * Called with true from onConnecting and afterwards by the connection client. Setting
     * isConnectRead false marks a result for the timer to handle once isConnecting is false.
     */
    @Override
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    /**
     * Returns the raw width stored in onCreate; it is 0 before any instance has been created.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    void loadChannels() {

        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(MainMacroTilesActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sharedPref = getSharedPreferences("TvPreferences", 0);
            // The stored live player choice picks ExoGridTvPlayerActivity only for
            // "liveexoplayer". The tablet and non-tablet branches start the same activity with an
            // empty lastPlay extra.
            String playerPref = sharedPref.getString("livetvplayeris", "liveexoplayer");

            if (playerPref.equals("liveexoplayer")) {
                if(tabletSize){
                    Intent intent=new Intent(MainMacroTilesActivity.this,ExoGridTvPlayerActivity.class);
                    intent.putExtra("lastPlay","");
                    startActivityForResult(intent,0);
                }
                else {
                    Intent intent=new Intent(MainMacroTilesActivity.this,ExoGridTvPlayerActivity.class);
                    intent.putExtra("lastPlay","");
                    startActivityForResult(intent,0);
                }
            } else {
                if(tabletSize){
                    Intent intent=new Intent(MainMacroTilesActivity.this,IjkGridTvPlayerActivity.class);
                    intent.putExtra("lastPlay","");
                    startActivityForResult(intent,0);
                }
                else {
                    Intent intent=new Intent(MainMacroTilesActivity.this,IjkGridTvPlayerActivity.class);
                    intent.putExtra("lastPlay","");
                    startActivityForResult(intent,0);
                }
            }
        }

    }

    /**
     * Connection-gated like loadChannels. Both branches open MoviesBoxGridActivity for a result.
     */
    void loadMovies() {
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(MainMacroTilesActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            if(tabletSize){
                Intent intent=new Intent(MainMacroTilesActivity.this,MoviesBoxGridActivity.class);
                startActivityForResult(intent,0);
            }
            else {
                Intent intent=new Intent(MainMacroTilesActivity.this,MoviesBoxGridActivity.class);
                startActivityForResult(intent,0);
            }
        }
    }

    /**
     * Connection-gated like loadChannels. Both branches open MacroTvSeriesActivity for a result.
     */
    void loadSeries() {

        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(MainMacroTilesActivity.this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            if(tabletSize){
                Intent intent=new Intent(MainMacroTilesActivity.this,MacroTvSeriesActivity.class);
                startActivityForResult(intent,0);
            }
            else {
                Intent intent=new Intent(MainMacroTilesActivity.this,MacroTvSeriesActivity.class);
                startActivityForResult(intent,0);
            }
        }
    }

    /** Opens a screen of a device's hub once the application has connected, as the tiles above do. */
    void openConnected(Class<?> screen) {
        // Same gate as the tiles. The screen opens for a result, so its return also passes through
        // onActivityResult.
        if (!Constants.checkServerAddedOrNot) {
            Toast.makeText(this, "Please let application to connect first...", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, screen), 0);
        }
    }

    /**
     * Shows 100% and hides the connecting indicator one second later. It is called on connection
     * failures, before the login dialog and after getAllChannelsTask.
     */
    private void dismissLoadingDialog() {
        try {
            if (connectingPercentage != null) {
                connectingPercentage.setText("100%");
            }
            Handler h2 = new Handler();
            h2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first press arms exit for three seconds; a second press within that time finishes the
     * activity and kills the process 1.5 seconds later.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            Handler h = new Handler();
            // killAll runs after finish, and destroying is set by then, so the repeating loops
            // have already stopped rescheduling.
            h.postDelayed(killAll, 1500);
            finish();
        } else {

            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    /**
     * Listens for wifi network and state changes and for general connectivity changes, so both
     * wireless and wired switches update the icon.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);
    }

    /**
     * Shows a dialog offering the wifi settings. Nothing new is built while the previous one is
     * still showing.
     */
    public void networkDialog() {
        try {
            if (playerDialogue == null || !playerDialogue.isShowing()) {
                playerDialogue = new Dialog(MainMacroTilesActivity.this);

                View promptView = getLayoutInflater().inflate(R.layout.channel_network_dialog, null);

                playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                playerDialogue.setContentView(promptView);

                try {
                    playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Button networkBtn = (Button) promptView.findViewById(R.id.dialog_network);
                Button cancelBtn = (Button) promptView.findViewById(R.id.dialog_ok);

                playerDialogue.setCancelable(true);

                networkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                            if (playerDialogue.isShowing()) {
                                playerDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (playerDialogue.isShowing()) {
                                playerDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    if (playerDialogue != null) {
                        playerDialogue.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Setting destroying stops the loops that check it, and both receivers are unregistered here,
     * matching their registration in onCreate.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        destroying = true;
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        Log.d("Rowan", "in ondestory of home");
    }

    /**
     * Prepares and starts a connection. The server goes to StalkerThread, the channel caches are
     * cleared, the connecting flags are set and the indicator shows 20%. Only then is a
     * StalkerClient started with this activity as listener.
     */
    @Override
    public void onConnecting(Server server) {
        StalkerThread.setServer(server);
        ChannelManager.clearAll();
        Channel.clear();
        // setConnecting(true) also clears isConnectRead, but the timer waits for isConnecting to
        // drop. The result is handled only after a later setConnecting(false).
        setConnecting(true);
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        connectedServerIs=server.host;

        if (connectingPercentage != null) {
            connectingPercentage.setText("20%");
        }

        (new StalkerClient(MainMacroTilesActivity.this, this)).start();
    }

    /**
     * Returns the instance stored by the latest onCreate, which may be null before any instance
     * exists.
     */
    public static MainMacroTilesActivity getInstance() {
        return currentInstance;
    }

    /**
     * True when any network from getAllNetworkInfo is in the CONNECTED state. It is false when the
     * service or the list is missing.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Handles the apps key from Constants.appsButton and Menu, which downloads the provider list
     * again when online. Every key is still passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        if (keyCode == Constants.appsButton) {
            try {
                Intent intent = new Intent(MainMacroTilesActivity.this, AppInstallListNewActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(keyCode==KeyEvent.KEYCODE_MENU){
            // Menu re-runs ApplicationSetupTask1, so with setup done it refreshes the stored
            // provider settings, and without it the setup form opens.
            boolean temp = isConnectingToInternet(getApplication());

            if (temp==true) {

                new ApplicationSetupTask1(Constants.providerListUrl).execute();
            }
            else {
                Toast.makeText(MainMacroTilesActivity.this, "Please make sure that your device is properly connected to Internet.", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the package installer for PATH + app.apk. From SDK 26, if the app may not yet install
     * packages, it opens the unknown-sources settings for this package under request 79, and
     * onActivityResult calls this method again on return. Exceptions are only logged.
     */
    private void installApkProgramatically() {
        try {
            Intent intent;

            Log.d(TAG, "installApkProgramatically: " + PATH);

            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "installApkProgramatically: called0");
                // The grant is checked each time, so after the user allows it in settings the next
                // call takes the install branch.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d(TAG, "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                } else {
                    Log.d(TAG, "installApkProgramatically: called2");
                    // From SDK 26 the FileProvider authority is the package name plus
                    // ".fileprovider". The SDK 24 and 25 branch uses a literal authority that
                    // matches only while the package name is com.zenvinix.devs.
                    Uri apkURI1 = FileProvider.getUriForFile(MainMacroTilesActivity.this, getPackageName() + ".fileprovider", new File(PATH + "app.apk"));
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, apkURI1);
                    intent2.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent2.setDataAndType(apkURI1, "application/vnd.android.package-archive");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent2);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkURI = FileProvider.getUriForFile(MainMacroTilesActivity.this, "com.zenvinix.devs.fileprovider", new File(PATH + "app.apk"));
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(apkURI, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent2);
            } else {
                Uri apkURI1 = null;
                File mainAPK = new File(PATH, "app.apk");
                apkURI1 = Uri.fromFile(mainAPK);
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(apkURI1, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }


        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * True only in television UI mode and for key code 213 or 320. Any exception from the mode
     * lookup gives false.
     */
    public static boolean isItSmartTv(UiModeManager uiManager, int keyCode) {
        try {
            return (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && keyCode == 213) || (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && keyCode == 320);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads one APK from the first argument into PATH/app.apk behind a horizontal percentage
     * dialog, then calls installApkProgramatically from doInBackground. It returns PATH when done,
     * "shut" when the server sends no length, and null on any exception.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context icont;

        public frontInstallApplication(Context icont) {
            this.icont = icont;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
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
        protected String doInBackground(String... url) {

            try {

                URL u = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // needed to show a 0-100% progress bar
                int fileLength = urlConnection.getContentLength();
                // A server that sends no length gets "shut", which onPostExecute turns into the
                // failure toast; nothing is written to disk.
                if (fileLength == -1) {
                    return "shut";
                }

                // the app's own cache, where no other app can change it; before N the installer reads only shared files
                PATH = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getCacheDir() : Environment.getExternalStorageDirectory()) + "/download/";
                Log.d("app Path", PATH);
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "app.apk");
                // An older app.apk is removed first, so the installer never sees a mix of old and
                // new bytes.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = urlConnection.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += len1;
                    // 51,200 of 102,400 bytes gives (51,200 × 100) / 102,400 = 50. total is a
                    // long, so the product stays exact even for files over 21 MB, where an int
                    // would overflow.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    fos.write(buffer, 0, len1);
                }

                fos.close();
                is.close();

                // A cancelled download keeps the partial file but skips installing; PATH is still
                // returned.
                if (!isCancelled()) {
                    installApkProgramatically();
                }

                return PATH;

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Dismisses the progress dialog, then shows the failure toast for "shut" or for null after
         * any exception. A real path shows nothing, because installing has already started.
         */
        @Override
        protected void onPostExecute(String filePath) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Rowan", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            if (filePath != null && !filePath.equalsIgnoreCase("null") && !filePath.isEmpty()) {
                if (filePath.equals("shut")) {
                    Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls doWork, which posts displayWeather to the UI thread.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the provider list as XML with five-second connect and read timeouts. onPostExecute
     * then decides whether to reload the stored provider, open the setup form or try the fallback
     * source.
     */
    public class ApplicationSetupTask1 extends AsyncTask<String, Void, String> {
        private String url;
        private XmlPullParserFactory xmlFactoryObject;

        public ApplicationSetupTask1(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection urlConnection = null;
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 5000 ms, so an unreachable host ends the task within seconds
                // and sends it to the fallback.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser parser = xmlFactoryObject.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);

                // Clearing first means a failed download or parse leaves the list empty rather
                // than stale, and onPostExecute then falls back to the second source.
                portalsInfo.clear();
                portalsInfo = parseXML(parser);

                in.close();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Turns the feed into ProviderSetup entries. Each <portals> start tag begins a new entry,
         * and known child tags such as id, url, loader or tvapp fill one field each through
         * nextText. The </portals> end tag appends the entry. Unknown tags are ignored, and tags
         * before the first <portals> are skipped because currentProvider is still null.
         */
        private ArrayList<ProviderSetup> parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException {
            ArrayList<ProviderSetup> tempProvidersInfo = null;
            int event;
            ProviderSetup currentProvider = null;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        tempProvidersInfo = new ArrayList<ProviderSetup>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = myParser.getName();
                        // For example, <portals><id>7</id><region>x</region></portals> yields one
                        // entry with id 7 and region x; tvapp is stored as the info URL.
                        if (name.equals("portals")) {
                            currentProvider = new ProviderSetup();
                        } else if (currentProvider != null) {
                            if (name.equals("id")) {
                                currentProvider.setId(myParser.nextText());
                            } else if (name.equals("region")) {
                                currentProvider.setRegion(myParser.nextText());
                            } else if (name.equals("url")) {
                                currentProvider.setUrl(myParser.nextText());
                            } else if (name.equals("contact")) {
                                currentProvider.setContact(myParser.nextText());
                            } else if (name.equals("speedtest")) {
                                currentProvider.setSpeedTest(myParser.nextText());
                            } else if (name.equals("live-bg")) {
                                currentProvider.setLiveImage(myParser.nextText());
                            } else if (name.equals("app-bg")) {
                                currentProvider.setAppImage(myParser.nextText());
                            } else if (name.equals("app-logo")) {
                                currentProvider.setAppLogo(myParser.nextText());
                            } else if (name.equals("logo-domain")) {
                                currentProvider.setLogoDomain(myParser.nextText());
                            } else if (name.equals("loader")) {
                                currentProvider.setLoader(myParser.nextText());
                            } else if (name.equals("client")) {
                                currentProvider.setClient(myParser.nextText());
                            } else if (name.equals("vod-logo-domain")) {
                                currentProvider.setVodLogoDomain(myParser.nextText());
                            } else if (name.equals("tvapp")) {
                                currentProvider.setInfoUrl(myParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Entries are appended only at the closing tag, so a feed cut off inside a
                        // block does not add that last entry.
                        if (name.equalsIgnoreCase("portals") && currentProvider != null) {
                            tempProvidersInfo.add(currentProvider);
                        }
                }
                event = myParser.next();
            }

            return tempProvidersInfo;
        }

        /**
         * With entries and a finished setup, the entry whose trimmed id equals the saved
         * APP_PREF_ID rewrites every stored provider field and reloads the main screen. With
         * entries but no finished setup, the setup form opens. An empty or null list starts
         * ApplicationSetupTask2 on the fallback URL.
         */
        @Override
        protected void onPostExecute(String result) {
            if (portalsInfo != null) {
                if (!portalsInfo.isEmpty()) {
                    SharedPreferences sharedPref = getSharedPreferences("Preferences", 0);
                    String setupDone = sharedPref.getString("providersetup", "");

                    // "done" is written only after a provider has been chosen, here or in
                    // onConnectButtonClick.
                    if (setupDone.equals("done")) {
                        SharedPreferences sharedPref1 = getSharedPreferences(APP_PREF_FILE, 0);
                        String id = sharedPref1.getString(APP_PREF_ID, "");
                        Log.d(TAG, "onPostExecute: " + id);

                        boolean portalFound = false;

                        for (ProviderSetup portal : portalsInfo) {
                            String availableID = portal.getId().trim();
                            if (availableID.equals(id)) {
                                portalFound = true;
                                SharedPreferences.Editor editor = getSharedPreferences(APP_PREF_FILE, 0).edit();
                                editor.putString(APP_PREF_ID, portal.getId().trim());
                                editor.putString(APP_PREF_URL, portal.getUrl().trim());
                                editor.putString(APP_PREF_CONTACT, portal.getContact().trim());
                                editor.putString(APP_PREF_TV_BACK, portal.getLiveImage().trim());
                                editor.putString(APP_PREF_MAIN_BACK, portal.getAppImage().trim());
                                editor.putString(APP_PREF_APP_LOGO, portal.getAppLogo().trim());
                                editor.putString(APP_PREF_LOGO_DOMAIN, portal.getLogoDomain().trim());
                                editor.putString(APP_PREF_LOADER, portal.getLoader().trim());
                                editor.putString(APP_PREF_CLIENT, portal.getClient().trim());
                                editor.putString(APP_PREF_VOD_LOGO_DOMAIN, portal.getVodLogoDomain().trim());
                                editor.putString(APP_PREF_INFO_URL, portal.getInfoUrl());
                                editor.commit();
                                SharedPreferences.Editor editor2 = getSharedPreferences("Preferences", 0).edit();
                                editor2.putString("providersetup", "done");
                                editor2.commit();
                                break;
                            }
                        }

                        // If the saved id is no longer in the list, nothing is reloaded and no
                        // message appears; the screen keeps its previous state.
                        if (portalFound) {
                            loadMainScreenAgain();
                        }

                    } else {
                        showAppProviderSetup();
                    }

                } else {
                    new ApplicationSetupTask2(Constants.providerListFallbackUrl).execute();
                    Toast.makeText(MainMacroTilesActivity.this, "Trying other source.", Toast.LENGTH_SHORT).show();
                }
            } else {
                new ApplicationSetupTask2(Constants.providerListFallbackUrl).execute();
                Toast.makeText(MainMacroTilesActivity.this, "Trying other source.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fallback twin of ApplicationSetupTask1, with the same fetch, parser and choice of provider.
     */
    public class ApplicationSetupTask2 extends AsyncTask<String, Void, String> {
        private String url;
        private XmlPullParserFactory xmlFactoryObject;

        public ApplicationSetupTask2(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection urlConnection = null;
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser parser = xmlFactoryObject.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);

                portalsInfo.clear();
                portalsInfo = parseXML(parser);

                in.close();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private ArrayList<ProviderSetup> parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException {
            ArrayList<ProviderSetup> tempProvidersInfo = null;
            int event;
            ProviderSetup currentProvider = null;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        tempProvidersInfo = new ArrayList<ProviderSetup>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = myParser.getName();
                        if (name.equals("portals")) {
                            currentProvider = new ProviderSetup();
                        } else if (currentProvider != null) {
                            if (name.equals("id")) {
                                currentProvider.setId(myParser.nextText());
                            } else if (name.equals("region")) {
                                currentProvider.setRegion(myParser.nextText());
                            } else if (name.equals("url")) {
                                currentProvider.setUrl(myParser.nextText());
                            } else if (name.equals("contact")) {
                                currentProvider.setContact(myParser.nextText());
                            } else if (name.equals("speedtest")) {
                                currentProvider.setSpeedTest(myParser.nextText());
                            } else if (name.equals("live-bg")) {
                                currentProvider.setLiveImage(myParser.nextText());
                            } else if (name.equals("app-bg")) {
                                currentProvider.setAppImage(myParser.nextText());
                            } else if (name.equals("app-logo")) {
                                currentProvider.setAppLogo(myParser.nextText());
                            } else if (name.equals("logo-domain")) {
                                currentProvider.setLogoDomain(myParser.nextText());
                            } else if (name.equals("loader")) {
                                currentProvider.setLoader(myParser.nextText());
                            } else if (name.equals("client")) {
                                currentProvider.setClient(myParser.nextText());
                            } else if (name.equals("vod-logo-domain")) {
                                currentProvider.setVodLogoDomain(myParser.nextText());
                            } else if (name.equals("tvapp")) {
                                currentProvider.setInfoUrl(myParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("portals") && currentProvider != null) {
                            tempProvidersInfo.add(currentProvider);
                        }
                }
                event = myParser.next();
            }

            return tempProvidersInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or failed fallback ends here with no message and no further source.
            if (portalsInfo != null && !portalsInfo.isEmpty()) {
                SharedPreferences sharedPref = getSharedPreferences("Preferences", 0);
                String setupDone = sharedPref.getString("providersetup", "");

                if (setupDone.equals("done")) {
                    SharedPreferences sharedPref1 = getSharedPreferences(APP_PREF_FILE, 0);
                    String id = sharedPref1.getString(APP_PREF_ID, "");
                    Log.d(TAG, "onPostExecute: " + id);

                    boolean portalFound = false;

                    for (ProviderSetup portal : portalsInfo) {
                        String availableID = portal.getId().trim();
                        if (availableID.equals(id)) {
                            portalFound = true;
                            SharedPreferences.Editor editor = getSharedPreferences(APP_PREF_FILE, 0).edit();
                            editor.putString(APP_PREF_ID, portal.getId().trim());
                            editor.putString(APP_PREF_URL, portal.getUrl().trim());
                            editor.putString(APP_PREF_CONTACT, portal.getContact().trim());
                            editor.putString(APP_PREF_TV_BACK, portal.getLiveImage().trim());
                            editor.putString(APP_PREF_MAIN_BACK, portal.getAppImage().trim());
                            editor.putString(APP_PREF_APP_LOGO, portal.getAppLogo().trim());
                            editor.putString(APP_PREF_LOGO_DOMAIN, portal.getLogoDomain().trim());
                            editor.putString(APP_PREF_LOADER, portal.getLoader().trim());
                            editor.putString(APP_PREF_CLIENT, portal.getClient().trim());
                            editor.putString(APP_PREF_VOD_LOGO_DOMAIN, portal.getVodLogoDomain().trim());
                            editor.putString(APP_PREF_INFO_URL, portal.getInfoUrl());
                            editor.commit();
                            SharedPreferences.Editor editor2 = getSharedPreferences("Preferences", 0).edit();
                            editor2.putString("providersetup", "done");
                            editor2.commit();
                            break;
                        }
                    }

                    if (portalFound) {
                        loadMainScreenAgain();
                    }

                } else {
                    showAppProviderSetup();
                }

            }
        }
    }

    /**
     * Sends paramHash to the registration URL as a Volley GET; the reply is only logged.
     */
    private void sendRegDataVolley() {
        try {
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.registrationUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Final Response: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    if (paramHash == null)
                        return null;

                    Map<String, String> params = new HashMap<String, String>();

                    for (String key : paramHash.keySet()) {
                        params.put(key, paramHash.get(key));
                    }

                    return params;
                }
            };
            RequestQueue queue = Volley.newRequestQueue(MainMacroTilesActivity.this);
            queue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends registration data in the background through jParser. It reads six strings in the order
     * name, email, phone, provider, mac, serial, and the result is ignored.
     */
    class sendAppRegDataTask extends AsyncTask<String, String, String> {
        Map<String, String> params = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            // Every argument has all its spaces removed, so "a b c" is sent as "abc".
            String name = strings[0].toString().replace(" ", "");
            String email = strings[1].toString().replace(" ", "");
            String phone = strings[2].toString().replace(" ", "");
            String provider = strings[3].toString().replace(" ", "");
            String mac = strings[4].toString().replace(" ", "");
            String dev_id = strings[5].toString().replace(" ", "");

            params.put("name", name);
            params.put("email", email);
            params.put("phone", phone);
            params.put("provider", provider);
            params.put("mac", mac);
            params.put("serial", dev_id);

            try {
                jParser.makeHttpRequest(Constants.registrationUrl, "GET", params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public boolean isEmailValid(String email) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Each of the four focus methods gives the theme colour to one underline and makes the other
     * three transparent.
     */
    private void focusUserName() {
        nameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        emailLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        phoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        pinLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusEmailAddress() {
        nameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        emailLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        phoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        pinLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusPhone() {
        nameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        emailLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        phoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        pinLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusPin() {
        nameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        emailLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        phoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        pinLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
    }

    /**
     * Toggles whether the four setup fields can take focus, as the keyboard's symbols button
     * requests.
     */
    @Override
    public void onSymbolsButtonClick(boolean symbolsOnOff) {
        if (symbolsOnOff) {
            newNameET.setFocusable(true);
            newEmailET.setFocusable(true);
            newPhoneET.setFocusable(true);
            newPinET.setFocusable(true);
        } else {
            newNameET.setFocusable(false);
            newEmailET.setFocusable(false);
            newPhoneET.setFocusable(false);
            newPinET.setFocusable(false);
        }
    }

    /**
     * Moves the setup form forward one field after checking the current one. The name must be
     * non-empty, the email non-empty and valid, and the phone non-empty. On the PIN field next
     * does nothing, leaving onConnectButtonClick to finish.
     */
    @Override
    public void onNextButtonClick() {
        try {
            if (full_keyboard != null) {
                Log.d(TAG, "onNextButtonClick: ");
                if (full_keyboard.getCurrentFocusItem().equals(USER_NAME)) {
                    if (newNameET.getText().toString().equals("")) {
                        Toast.makeText(MainMacroTilesActivity.this, "Name cannot be empty.", Toast.LENGTH_SHORT).show();
                    } else {
                        focusEmailAddress();
                        full_keyboard.setInputConnection(icEmail);
                        full_keyboard.setCurrentFocusItem(USER_EMAIL);
                        full_keyboard.setEmailFieldOrNot(true);
                    }
                } else if (full_keyboard.getCurrentFocusItem().equals(USER_EMAIL)) {
                    // The email is checked twice, for emptiness and then with isEmailValid, and
                    // the keyboard is told the next field is a phone field.
                    if (newEmailET.getText().toString().equals("")) {
                        Toast.makeText(MainMacroTilesActivity.this, "Email cannot be empty.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isEmailValid(newEmailET.getText().toString())) {
                            Toast.makeText(MainMacroTilesActivity.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                        } else {
                            focusPhone();
                            full_keyboard.setInputConnection(icPhone);
                            full_keyboard.setCurrentFocusItem(USER_PHONE);
                            full_keyboard.setPhoneFieldOrNot(true);
                        }
                    }
                } else if (full_keyboard.getCurrentFocusItem().equals(USER_PHONE)) {
                    // Only emptiness is checked for the phone number, and the keyboard is switched
                    // to PIN mode.
                    if (newPhoneET.getText().toString().equals("")) {
                        Toast.makeText(MainMacroTilesActivity.this, "Phone number cannot be empty.", Toast.LENGTH_SHORT).show();
                    } else {
                        focusPin();
                        full_keyboard.setInputConnection(icPin);
                        full_keyboard.setCurrentFocusItem(USER_PIN);
                        full_keyboard.setPinFieldOrNo(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one field. It keeps the keyboard's focus tag and InputConnection in step with the
     * highlighted underline; on the name field nothing happens.
     */
    @Override
    public void onPrevButtonClick() {
        try {
            if (full_keyboard != null) {
                if (full_keyboard.getCurrentFocusItem().equals(USER_EMAIL)) {
                    focusUserName();
                    full_keyboard.setInputConnection(icName);
                    full_keyboard.setCurrentFocusItem(USER_NAME);
                } else if (full_keyboard.getCurrentFocusItem().equals(USER_PHONE)) {
                    focusEmailAddress();
                    full_keyboard.setInputConnection(icEmail);
                    full_keyboard.setCurrentFocusItem(USER_EMAIL);
                } else if (full_keyboard.getCurrentFocusItem().equals(USER_PIN)) {
                    focusPhone();
                    full_keyboard.setInputConnection(icPhone);
                    full_keyboard.setCurrentFocusItem(USER_PHONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes setup. All four fields must be filled and the email valid, and the PIN is then
     * looked up as a provider id in portalsInfo. A match stores that provider's settings, marks
     * setup done, closes the form, sends registration data and calls loadMainScreenAgain; no match
     * shows a toast.
     */
    @Override
    public void onConnectButtonClick() {
        try {
            if (!newNameET.getText().toString().equals("") && !newEmailET.getText().toString().equals("") && !newPhoneET.getText().toString().equals("")
                    && !newPinET.getText().toString().equals("") && isEmailValid(newEmailET.getText().toString())) {
                String pinForm = newPinET.getText().toString().trim();
                boolean portalFound = false;

                // The lookup uses the list from the latest download; an empty list means every PIN
                // is rejected.
                for (ProviderSetup portal : portalsInfo) {
                    String availableID = portal.getId().trim();
                    if (availableID.equals(pinForm)) {
                        portalFound = true;
                        SharedPreferences.Editor editor = getSharedPreferences(APP_PREF_FILE, 0).edit();
                        editor.putString(APP_PREF_ID, portal.getId().trim());
                        editor.putString(APP_PREF_URL, portal.getUrl().trim());
                        editor.putString(APP_PREF_CONTACT, portal.getContact().trim());
                        editor.putString(APP_PREF_TV_BACK, portal.getLiveImage().trim());
                        editor.putString(APP_PREF_MAIN_BACK, portal.getAppImage().trim());
                        editor.putString(APP_PREF_APP_LOGO, portal.getAppLogo().trim());
                        editor.putString(APP_PREF_LOGO_DOMAIN, portal.getLogoDomain().trim());
                        editor.putString(APP_PREF_LOADER, portal.getLoader().trim());
                        editor.putString(APP_PREF_CLIENT, portal.getClient().trim());
                        editor.putString(APP_PREF_VOD_LOGO_DOMAIN, portal.getVodLogoDomain().trim());
                        editor.putString(APP_PREF_INFO_URL, portal.getInfoUrl());
                        editor.commit();
                        SharedPreferences.Editor editor2 = getSharedPreferences("Preferences", 0).edit();
                        editor2.putString("providersetup", "done");
                        editor2.commit();
                        break;
                    }
                }

                if (portalFound) {

                    if (passChangeDialog.isShowing() && passChangeDialog != null) {
                        passChangeDialog.dismiss();
                    }

                    Toast.makeText(MainMacroTilesActivity.this, "Setup Successfully Done.", Toast.LENGTH_SHORT).show();

                    try {
                        String phoneNo = newPhoneET.getText().toString();
                        // The calling code comes from the info reply; without one, the number is
                        // sent as typed.
                        if (countryCode != null && !countryCode.isEmpty()) {
                            phoneNo = countryCode + phoneNo;
                        }
                        Log.d(TAG, "onConnectButtonClick: " + phoneNo);
                        // The arguments keep the order sendAppRegDataTask reads: name, email,
                        // phone, the PIN as provider, mac and serial.
                        new sendAppRegDataTask().execute(newNameET.getText().toString(), newEmailET.getText().toString(), phoneNo, newPinET.getText().toString(), macId, serialNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loadMainScreenAgain();
                } else {
                    Toast.makeText(MainMacroTilesActivity.this, "Provider ID Not Found.", Toast.LENGTH_SHORT).show();
                }
            } else if (!isEmailValid(newEmailET.getText().toString())) {
                // Reached when a field is empty or the email is invalid. An empty email also fails
                // isEmailValid, so it gets the email message rather than the empty-field one.
                Toast.makeText(MainMacroTilesActivity.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainMacroTilesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two auth focus methods highlight one underline and clear the other.
     */
    private void focusAuthUsername() {
        userNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
        passwordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    private void focusAuthPassword() {
        userNameLine.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        passwordLine.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme));
    }

    /**
     * Toggles whether the login fields can take focus, as the auth keyboard's symbols button
     * requests.
     */
    @Override
    public void onAuthSymbolsButtonClick(boolean symbolsOnOff) {
        if (symbolsOnOff) {
            newUsernameET.setFocusable(true);
            newPasswordET.setFocusable(true);
        } else {
            newUsernameET.setFocusable(false);
            newPasswordET.setFocusable(false);
        }
    }

    /**
     * Moves from username to password once a username is typed, and switches the keyboard's next
     * button into its continue form.
     */
    @Override
    public void onAuthNextButtonClick() {
        try {
            if (userAuthKeyboard != null) {
                Log.d(TAG, "onAuthNextButtonClick: ");
                if (userAuthKeyboard.getCurrentFocusItem().equals(AUTH_USERNAME)) {
                    if (newUsernameET.getText().toString().equals("")) {
                        Toast.makeText(MainMacroTilesActivity.this, "UserName cannot be empty.", Toast.LENGTH_SHORT).show();
                    } else {
                        focusAuthPassword();
                        userAuthKeyboard.setInputConnection(icPassword);
                        userAuthKeyboard.setCurrentFocusItem(AUTH_PASSWORD);
                        userAuthKeyboard.setPasswordFieldOrNot(true);
                        userAuthKeyboard.setNextToContinue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns from password to username and switches the keyboard's button back from continue to
     * next.
     */
    @Override
    public void onAuthPrevButtonClick() {
        try {
            if (userAuthKeyboard != null) {
                if (userAuthKeyboard.getCurrentFocusItem().equals(AUTH_PASSWORD)) {
                    focusAuthUsername();
                    userAuthKeyboard.setInputConnection(icUserName);
                    userAuthKeyboard.setCurrentFocusItem(AUTH_USERNAME);
                    userAuthKeyboard.setContinueToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields must be non-empty before the login task runs; otherwise only a toast appears.
     */
    @Override
    public void onAuthConnectButtonClick() {
        try {
            if (!newUsernameET.getText().toString().equals("") && !newUsernameET.getText().toString().isEmpty()
                    && !newPasswordET.getText().toString().equals("") && !newPasswordET.getText().toString().isEmpty()) {
                new getStalkerAuthTask().execute(newUsernameET.getText().toString(), newPasswordET.getText().toString());
            } else {
                Toast.makeText(MainMacroTilesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the username and password using the StalkerThread connection values. A null
     * reply does nothing, and "false" in any letter case reports failure. Any other reply is taken
     * as success, which saves the credentials, unlocks the tiles, starts the profile, account and
     * channel fetches, schedules the first watchdog poll and closes the dialog.
     */
    public class getStalkerAuthTask extends AsyncTask<String, String, String> {
        String username;
        String password;

        @Override
        protected String doInBackground(String... strings) {
            try {
                username = strings[0];
                password = strings[1];

                String response = StalkerProtocol.getUserAuthPlease(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), username, password, MainMacroTilesActivity.this);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String value) {

            // Checking for null first keeps a null reply from reaching equalsIgnoreCase.
            if (value != null) {
                if(value.equalsIgnoreCase("false")){
                    Toast.makeText(MainMacroTilesActivity.this, "Authentication Failed.", Toast.LENGTH_LONG).show();
                }
                else {
                    Constants.checkServerAddedOrNot = true;
                    Toast.makeText(MainMacroTilesActivity.this, "User Successfully Added.", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor userNameSet = getSharedPreferences("PrefUserFile", 0).edit();
                    userNameSet.putString("PrefUsername", username);
                    userNameSet.putString("prefPassword", password);
                    userNameSet.commit();
                    new getUserProfileInfoTask().execute();
                    new getAccountInfoTask().execute();
                    new getAllChannelsTask().execute();
                    new Handler().postDelayed(getWatchDog, 2000);

                    if (passChangeDialog.isShowing() && passChangeDialog != null) {
                        passChangeDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Fetches the portal's profile count and only logs it.
     */
    public class getUserProfileInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                int profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), MainMacroTilesActivity.this);
                Log.d(TAG, "doInBackground: " + profiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Fetches account details, after which Constants.deviceExpiryDate is read. Unless that is
     * "unlimited" or empty, the days until expiry are computed from today in DATE_FORMAT.
     */
    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {
        public getAccountInfoTask() {

        }

        @Override
        protected String doInBackground(Integer... contents) {
            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.d(TAG, "doInBackground: " + Constants.deviceExpiryDate);
                    // With 3 days left, the banner and "Days Left: 3" both appear; with 10 days
                    // only the label is set.
                    if (!Constants.deviceExpiryDate.equalsIgnoreCase("unlimited") && !Constants.deviceExpiryDate.isEmpty()) {
                        Utils utils = new Utils();
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat dtf = new SimpleDateFormat(DATE_FORMAT);
                        String currentDateStr = dtf.format(c.getTime());
                        String expiryDateStr = utils.getExpiryDate(Constants.deviceExpiryDate);
                        Log.d(TAG, "onPostExecute: " + currentDateStr + " " + expiryDateStr);
                        long days = utils.getDaysBetweenDates(currentDateStr, expiryDateStr);
                        Log.d(TAG, "doInBackground: " + days);
                        if (days <= 5) {
                            if (tvScrollMsg != null) {
                                textLayout.setVisibility(View.VISIBLE);
                                tvScrollMsg.setText("Your subscripton is going to expire in " + days + " days.");
                            }
                        }
                        if (days >= 0) {
                            if (expiryDaysTv != null) {
                                expiryDaysTv.setText("Days Left: " + days);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Loads the full channel list, then hides the connecting indicator whatever the outcome, since
     * doInBackground always returns "".
     */
    public class getAllChannelsTask extends AsyncTask<Integer, String, String> {

        public getAllChannelsTask() {

        }

        @Override
        protected String doInBackground(Integer... contents) {

            try {
                StalkerProtocol.getAllChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            MainMacroTilesActivity.this.dismissLoadingDialog();
        }
    }

    /**
     * Polls the portal for a watchdog message and shows it after the fetch.
     */
    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String> {

        public getWatchDogInfoTask() {

        }

        @Override
        protected String doInBackground(Integer... contents) {

            try {
                StalkerProtocol.getWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A dialog opens only when the status is not "0", the message is non-empty and no
                // watchdog dialog is already showing.
                if (!Constants.deviceMessageStatus.equals("0") && !Constants.deviceMessage.isEmpty()) {
                    if (watchdogInfoDialog != null && watchdogInfoDialog.isShowing()) {

                        Log.d(TAG, "onPostExecute: watch dog if...");
                    } else {
                        Log.d(TAG, "onPostExecute: watch dog else...");
                        showWatchDogDialog(Constants.deviceMessage);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms the watchdog event by its id, then clears the message, id and status in Constants.
     * If sending throws, these fields are kept.
     */
    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String> {

        public sendConfirmationInfoTask() {

        }

        @Override
        protected String doInBackground(Integer... contents) {

            try {
                StalkerProtocol.sendWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), Constants.deviceEventId);
                Constants.deviceMessage = "";
                Constants.deviceEventId = "";
                Constants.deviceMessageStatus = "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Sends the favourites string from the first argument. The timer sends it once with an empty
     * string.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        public sendFavChannelsInfoTask() {

        }

        @Override
        protected String doInBackground(String... contents) {

            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), contents[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

    }

    /**
     * Static icon switch for callers without an instance. It compares case-sensitively and leaves
     * connectionIs alone, so only the exact strings wifi and eth select their icons.
     */
    public static void changeNetworkImage(String information) {
        if (connectionIcon != null) {
            connectionIcon.setImageResource(information.equals("wifi") ? R.drawable.wifi_net : information.equals("eth") ? R.drawable.ethernet_net : R.drawable.nonetwork);
        }
    }

    private void showViewFlipperImage(int num) {
    }

}
