package com.zenvinix.devs;

/** Told when a portal is chosen and the connection to it starts. */
public interface ServerConnectListener {

	void onConnecting(Server server);
}
