package com.zenvinix.devs.Models;

/** An audio track offered by a player: its track index and name. */
public class AudioTrack {

	/**
	 * Set only by the constructor; there are no setters.
	 */
	private int audioId;
	private String audioName;

	public AudioTrack(int audioId, String audioName) {
		this.audioId = audioId;
		this.audioName = audioName;
	}

	public int getAudioId() { return audioId; }
	public String getAudioName() { return audioName; }
}
