/*
 * Holds a threshold with its icon and image; threshold starts at -1.
 */
package com.telvaria.tapresort.party.android.beans;

public class HappinessLevels {
	public int threshold = -1;
	public String icon = null;
	public String image = null;
}
