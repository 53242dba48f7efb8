/*
 * Plain holder for a game-play entry's id, icon, sound and icon timing values.
 */
package com.telvaria.tapresort.party.android.beans;

public class GamePlayBean {
	public String id = null;
	public String icon = null;
	public String sound = null;
	/**
	 * Numeric fields start at -1 until assigned.
	 */
	public int iconMinDuration = -1;
	public int iconMaxDuration = -1;
	public int iconTouristPercentage = -1;
	public int happinessBonus = -1;
}
