package com.zenvinix.devs.Models;

/** A subtitle track offered by a player: its track index and name. */
public class Subtitle {

	private int subId;
	private String subName;

	/**
	 * subId is stored as given, with no range check.
	 */
	public Subtitle(int subId, String subName) {
		this.subId = subId;
		this.subName = subName;
	}

	public int getSubId() { return subId; }
	public String getSubName() { return subName; }
}
