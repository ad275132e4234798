package com.zenvinix.devs;

/**
 * One app of the download catalog: its name, the APK's URL and its logo's URL.
 */
public class AppListItem {

    /**
     * Plain holder with no constructor. Every field stays null until its setter is called.
     */
    private String appName, appUrl, logoUrl;

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getAppUrl() { return appUrl; }
    public void setAppUrl(String appUrl) { this.appUrl = appUrl; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
}
