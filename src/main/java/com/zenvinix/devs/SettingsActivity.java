package com.zenvinix.devs;

/** The tablet settings screen under the name the home's showSettings opens. */
public class SettingsActivity extends SettingActivity {
}
