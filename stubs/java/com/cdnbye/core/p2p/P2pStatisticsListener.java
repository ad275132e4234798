/*
 * Plain stand-in for the CDNBye SDK's P2pStatisticsListener, which no registry serves: the
 * stand-in P2pEngine reports no statistics, so nothing calls these.
 */
package com.cdnbye.core.p2p;

import java.util.List;

public interface P2pStatisticsListener {
    void onHttpDownloaded(long value);

    void onP2pDownloaded(long value, int speed);

    void onP2pUploaded(long value);

    void onServerConnected(boolean isConnected);

    void onPeers(List<String> peers);
}
