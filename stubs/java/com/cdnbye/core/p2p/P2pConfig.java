/*
 * Plain stand-in for the CDNBye SDK's P2pConfig, which no registry serves: a peer-to-peer
 * delivery network is not rebuilt (see P2pEngine), so there is nothing to configure.
 */
package com.cdnbye.core.p2p;

public class P2pConfig {
    public static class Builder {
        public Builder isSetTopBox(boolean setTopBox) {
            return this;
        }

        public P2pConfig build() {
            return new P2pConfig();
        }
    }
}
