package com.zenvinix.devs.Config;

import android.view.KeyEvent;

/**
 * App-wide settings and shared state. Every outside address derives from one base URL, the system
 * property zenvinix.server (default http://localhost:8089), read once when this class loads.
 */
public class Constants {

    /**
     * Read once when the class loads. Setting the property afterwards changes none of the URLs
     * below.
     */
    private static final String BASE_URL = System.getProperty("zenvinix.server", "http://localhost:8089");

    // Provider list and home-screen art
    public static String providerListUrl = BASE_URL + "/app/portals.xml";
    public static String providerListFallbackUrl = BASE_URL + "/app/portals2.xml";
    public static String background1Url = BASE_URL + "/app/bg1.png";
    public static String background2Url = BASE_URL + "/app/bg2.png";
    public static String background4Url = BASE_URL + "/app/bg4.png";

    // Downloadable apps
    public static String youtubeApkUrl = BASE_URL + "/apk/youtube.apk";
    public static String smartYoutubeApkUrl = BASE_URL + "/apk/smartyoutube.apk";
    public static String fastApkUrl = BASE_URL + "/apk/fast.apk";
    public static String aptoideTvApkUrl = BASE_URL + "/apk/aptoidetv.apk";
    public static String kodiApkUrl = BASE_URL + "/apk/kodi.apk";
    public static String videoPrimeApkUrl = BASE_URL + "/apk/videoprime.apk";
    public static String appListUrl = BASE_URL + "/apps";

    // Location and weather; weatherURL is followed by "lat=..&lon=..&APPID=.."
    public static String fetchPublicIpFromFirstSource = BASE_URL + "/ip";
    public static String fetchPublicIpFromSecondSource = BASE_URL + "/ip2";
    public static String fetchLogLatUrl = BASE_URL + "/geo/";
    public static String weatherURL = BASE_URL + "/weather?";
    public static String APPID = "";

    // Updates (the version is appended), registration and user info
    public static String updateURL = BASE_URL + "/update?version=";
    public static String singleUserUpdateUrl = BASE_URL + "/update/single?version=";
    public static String sendUserInfo = BASE_URL + "/userinfo";
    public static String registrationUrl = BASE_URL + "/register";

    // Player start-up delays
    public static String threshHoldUrl = BASE_URL + "/hold/live";
    public static String vodThreshHoldUrl = BASE_URL + "/hold/vod";

    /** Live players send this plus "-" and the device MAC as their User-Agent. */
    public static String customNewUserAgent = "ZenvinixPlayer";

    public static String databaseFile = "favourite.db";
    public static String playerDatabaseFile = "player.db";

    // Remote-control keys
    public static int favButton = KeyEvent.KEYCODE_PROG_RED;
    public static int epgButton = KeyEvent.KEYCODE_GUIDE;
    public static int appsButton = KeyEvent.KEYCODE_ALL_APPS;
    public static int playInfo = KeyEvent.KEYCODE_INFO;
    public static int fastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int fastRewind = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static int playPause = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    public static int playStop = KeyEvent.KEYCODE_MEDIA_STOP;
    public static int playSubs = KeyEvent.KEYCODE_CAPTIONS;
    public static int playAud = KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK;
    public static int playNext = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int playPrev = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

    // Connection state; the portal URL is also the prefix of the per-server database keys
    public static String connectedServerName = "";
    /**
     * Only true once a portal is connected. While it is false, the home screens refuse the
     * portal's screens with a toast.
     */
    public static boolean checkServerAddedOrNot = false;
    /** Profile status of the portal (1 blocked, 2 needs a login), set by StalkerProtocol. */
    public static int stalkerProtocolStatus = -1;
    public static String softwareVersion = "";
    public static String parentPassword = "";
    public static String logoDomainUrl = "";
    public static String vodLogoDomainUrl = "";
    /**
     * A text flag, "no" unless set. Compare it as a string, not as a boolean.
     */
    public static String isP2pEnabled = "no";
    public static String latitude = "";
    public static String longitude = "";
    public static String weatherObj = "";
    public static String Username = "";
    public static String Password = "";

    // Account and device messages, filled by StalkerProtocol
    public static String deviceExpiryDate = "";
    public static String subExpiryDate = "";
    public static String deviceEventId = "";
    public static String deviceMessage = "";
    /**
     * Also text, "0" by default.
     */
    public static String deviceMessageStatus = "0";

    // Screen state
    public static boolean isFavoriteCategorySelected = false;
    /**
     * Indexes of the chosen subtitle and audio tracks. Being static, they are shared by every
     * player screen.
     */
    public static int selectedSubtitleTrackIs = 0;
    public static int selectedAudioTrackIs = 0;
}
