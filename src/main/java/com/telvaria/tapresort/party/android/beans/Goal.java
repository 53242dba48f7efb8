/*
 * Plain record of a goal's name, number, points needed and shell reward.
 */
package com.telvaria.tapresort.party.android.beans;

public class Goal {
	public String name;
	public int number;
	public int pointsNeeded;
	public int rewardShells;
}
