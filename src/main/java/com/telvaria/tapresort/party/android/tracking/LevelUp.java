/*
 * Records a user level gain and renders it as a LevelUp XML element with the given counter as Id,
 * the date interval, island points and level.
 */
package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

/*
 * Each time the user gains a user level in the game
 */
public class LevelUp extends TrackingEvents {
	Date date;
	int islandPoints;
	/**
	 * Level as stored by the creator; TrackingData.addLevelUp fills it with the user's level id
	 * minus one.
	 */
	int level;
	private final String TAG_LEVEL_UP_START = "\t\t<LevelUp Id=\"";
	private final String ATTRIBUTE_DATE = "\" Date=\"";
	private final String ATTRIBUTE_ISLAND_POINTS = "\" IslandPoints=\"";
	private final String ATTRIBUTE_LEVEL = "\" Level=\"";
	private final String TAG_LEVEL_UP_END = "\"  />\n";
	
	@Override
	public StringBuilder toXML(int counter) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(TAG_LEVEL_UP_START);
		sb.append(counter);

		sb.append(ATTRIBUTE_DATE);
		sb.append(TapResortUtils.timeIntervalSinceNow(date)+.5f);

		sb.append(ATTRIBUTE_ISLAND_POINTS);
		sb.append(islandPoints);
		
		sb.append(ATTRIBUTE_LEVEL);
		sb.append(level);
		
		sb.append(TAG_LEVEL_UP_END);
		
	
		return sb;
	}
	
	

}
