/*
 * Records a shell-priced transaction and renders it as one PremiumTransaction XML element. The
 * counter passed to toXML becomes the Id, followed by the building, coin, cost, date, island and
 * speed fields in a fixed order.
 */
package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

public class PremiumTransaction extends TrackingEvents {
	String buildingLevelType;
	String buildingType;
	int coins;
	int cost;
	Date date;
	int islandNumber;
	/**
	 * A code set by the creator; TrackingData uses 0, 1, 2 and -1 for its different kinds of
	 * transaction.
	 */
	int speed;
	
	private final String TAG_PREMIUM_TRANSACTION_START="\t\t<PremiumTransaction Id=\"";
	private final String ATTRIBUTE_BUILDING_LEVEL_TYPE="\" BuildingLevelType=\"";
	private final String ATTRIBUTE_BUILDING_TYPE="\" BuildingType=\"";
	private final String ATTRIBUTE_COINS="\" Coins=\"";
	private final String ATTRIBUTE_COST="\" Cost=\"";
	private final String ATTRIBUTE_DATE="\" Date=\"";
	private final String ATTRIBUTE_ISLAND_NUMBER="\" IslandNumber=\"";
	private final String ATTRIBUTE_SPEED="\" Speed=\"";
	private final String TAG_PREMIUM_TRANSACTION_END="\"  />\n";
	

	@Override
	public StringBuilder toXML(int counter) {
		StringBuilder sb=new StringBuilder();
		// String fields are appended as they are, so a null building type is written as the text
		// null.
		sb.append(TAG_PREMIUM_TRANSACTION_START);
		sb.append(counter);
		sb.append(ATTRIBUTE_BUILDING_LEVEL_TYPE);
		sb.append(buildingLevelType);
		sb.append(ATTRIBUTE_BUILDING_TYPE);
		sb.append(buildingType);
		sb.append(ATTRIBUTE_COINS);
		sb.append(coins);
		sb.append(ATTRIBUTE_COST);
		sb.append(cost);
		sb.append(ATTRIBUTE_DATE);
		sb.append(TapResortUtils.timeIntervalSinceNow(date)+.5f);
		sb.append(ATTRIBUTE_ISLAND_NUMBER);
		sb.append(islandNumber);
		sb.append(ATTRIBUTE_SPEED);
		sb.append(speed);
		sb.append(TAG_PREMIUM_TRANSACTION_END);
		return sb;
	}

}
