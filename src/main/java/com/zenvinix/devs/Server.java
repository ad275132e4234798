package com.zenvinix.devs;

import java.util.Vector;

/**
 * One portal: its url (host), name, the device mac sent to it and the optional login used when
 * the portal asks for one. Loaded servers are kept in a static list for the server list.
 */
public class Server {

	/**
	 * One list shared by the whole process, in the order of addServer. getServer throws for a
	 * position outside 0..count()-1.
	 */
	static Vector<Server> servers = new Vector<Server>();

	int id;
	public String host;
	String servername;
	String mac;
	String username = "", password = "";
	/**
	 * Separate from the login fields. setCredential alone does not make the login used;
	 * useCredential(true) does, and clearCredential resets both.
	 */
	boolean credentialUsed;
	boolean active;

	public Server(int id, String host, String servername, String mac) {
		this.id = id;
		this.host = host;
		this.servername = servername;
		this.mac = mac;
	}

	public int getId() { return id; }
	public String getHost() { return host; }
	public String getServername() { return servername; }
	public String getMac() { return mac; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public boolean isCredetialUsed() { return credentialUsed; }

	public void setCredential(String user, String pass) {
		username = user;
		password = pass;
	}

	public void useCredential(boolean use) {
		credentialUsed = use;
	}

	/** Forgets the login; the portal is then used without one. */
	public void clearCredential() {
		username = "";
		password = "";
		credentialUsed = false;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public static void clear() {
		servers.clear();
	}

	public static void addServer(Server s) {
		servers.add(s);
	}

	public static int count() {
		return servers.size();
	}

	public static Server getServer(int position) {
		return servers.get(position);
	}
}
