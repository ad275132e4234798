package com.zenvinix.devs;

/**
 * Tablet home of the "default theme" (SplashActivity opens it when PrefLiveTheme is
 * "defaulttheme"). It is the tiles home with all its screens, and it carries the static helpers
 * (hideActionBar, isItSmartTv, getScreenWidth, getScreenHeight, changeNetworkImage) that the
 * other screens call through this name.
 */
public class HomeActivity extends MainMacroTilesActivity {
}
