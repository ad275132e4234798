/*
 * Starts the peer-to-peer streaming engine in set-top-box mode when the application process is
 * created, and only logs a startup failure so the app still launches.
 */
package com.zenvinix.devs;

import android.app.Application;

import com.cdnbye.core.p2p.P2pConfig;
import com.cdnbye.sdk.P2pEngine;

public class AppFile extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            P2pEngine.init(AppFile.this,"YOUR_CDNBYE_TOKEN",new P2pConfig.Builder().isSetTopBox(true).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
