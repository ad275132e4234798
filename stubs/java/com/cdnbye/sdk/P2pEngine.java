/*
 * Plain stand-in for the CDNBye SDK's P2pEngine, which no registry serves. A peer-to-peer
 * delivery network is not rebuilt: the engine exists once init has run, parseStreamUrl gives the
 * URL back unchanged (so the player fetches the stream straight from its server, with its own
 * headers), and no statistics are reported to the listeners.
 */
package com.cdnbye.sdk;

import android.content.Context;

import com.cdnbye.core.p2p.P2pConfig;
import com.cdnbye.core.p2p.P2pStatisticsListener;

import java.util.Map;

public class P2pEngine {
    private static P2pEngine instance;

    private P2pEngine() {
    }

    public static P2pEngine init(Context context, String token, P2pConfig config) {
        instance = new P2pEngine();
        return instance;
    }

    /** The engine made by init, or null before it. */
    public static P2pEngine getInstance() {
        return instance;
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
    }

    public void setHttpHeadersForHls(Map<String, String> headers) {
    }

    public String parseStreamUrl(String url) {
        return url;
    }
}
