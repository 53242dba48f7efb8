/*
 * Orders BuildingLevel objects by their id parsed as an int, lowest first, so "9" precedes "10"; a
 * non-numeric id makes parseInt throw NumberFormatException.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.beans.BuildingLevel;

import java.util.Comparator;

public class BuildingComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		int id1 = Integer.parseInt(((BuildingLevel)object1).id);
		int id2 = Integer.parseInt(((BuildingLevel)object2).id);
		return ((id1 > id2) ? 1 : ((id1 < id2) ? -1 :0));
	}

}
