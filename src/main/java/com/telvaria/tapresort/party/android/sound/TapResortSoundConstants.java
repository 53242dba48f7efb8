/*
 * Names the sound asset files for the splash tune, the ambience track and the effects, plus the
 * default background volume; SoundManager turns BACKGROUND_MUSIC_FILE_NAME into a resource id
 * through TapResortUtils.getSoundRID.
 */
package com.telvaria.tapresort.party.android.sound;

public interface TapResortSoundConstants
{
	public static final String BACKGROUND_MUSIC_FILE_NAME = "ambience.mp3";
	public static final String SPLASH_MUSIC_FILE_NAME = "title_tune.mp3";
	
	public static final String TRASH_CLEAN = "tap_trash.mp3";
	public static final String CONSTRUCTION = "push_construction.mp3";
	public static final String BOAT_ARRIVAL = "boat_arrival.mp3";
	public static final String CHEER = "cheer.mp3";
	public static final String HAPPY_LEI = "lei.mp3";
	public static final String COLLECT_COINS = "collect_coins.mp3";	
	public static final String COLLECT_SINGLE_COIN = "coin.mp3";
	
	/**
	 * Passed to MediaPlayer.setVolume as both the left and the right gain, where 1.0 means full
	 * scale.
	 */
	public static final float NORMAL_BACKGROUND_VOLUME = 1.0f;
}
