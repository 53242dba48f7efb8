/*
 * Orders Buildings by getYForZOrder, smallest first. Any object that is not a Building counts as
 * 0, so a Building at -2 sorts before it.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.building.Building;

import java.util.Comparator;

public class BuildingZOrderComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		float object1Y = 0.0f;
		float object2Y = 0.0f;
		
		if(object1 instanceof Building) {
			object1Y = ((Building)object1).getYForZOrder();
		}
		
		if(object2 instanceof Building) {
			object2Y = ((Building)object2).getYForZOrder();
		}
		
		return (object1Y < object2Y) ? -1 : ((object1Y > object2Y) ? 1 : 0);
	}

}
