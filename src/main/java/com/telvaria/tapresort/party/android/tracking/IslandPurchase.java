/*
 * Records an island purchase and renders it as an IslandPurchase XML element whose Id is the
 * counter passed in, followed by the date interval and the unlocked island number.
 */
package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

/*
 * For a determination each time that a user purchases an island from the game's island selection screen 
 */
public class IslandPurchase extends TrackingEvents{
	Date date;
	int islandUnlocked;
	private final String TAG_ISLAND_PURCHASE_START="\t\t<IslandPurchase Id=\"";
	private final String ATTRIBUTE_DATE="\" Date=\"";
	private final String ATTRIBUTE_ISLAND_UNLOCK = "\" IslandUnlocked=\"";
	private final String TAG_ISLAND_PURCHASE_END="\"  />\n";
	
	@Override
	public StringBuilder toXML(int counter) {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_ISLAND_PURCHASE_START);
		sb.append(counter);
		sb.append(ATTRIBUTE_DATE);
		// Writes TapResortUtils.timeIntervalSinceNow(date) plus 0.5; date is set by the creator,
		// and islandUnlocked stays 0 if never set.
		sb.append(TapResortUtils.timeIntervalSinceNow(date)+.5f);
		sb.append(ATTRIBUTE_ISLAND_UNLOCK);
		sb.append(islandUnlocked);
		sb.append(TAG_ISLAND_PURCHASE_END);
		return sb;
	}

}
