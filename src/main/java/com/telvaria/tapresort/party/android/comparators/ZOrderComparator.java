/*
 * Orders drawable items by z-order, lowest first. An Object2D supplies its own getZOrder, a
 * Building supplies its sprite's, and anything else counts as 0.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.graphics.Object2D;

import java.util.Comparator;

public class ZOrderComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		float obj1Zorder = 0.0f;
		float obj2Zorder = 0.0f;
		
		// Object2D is checked before Building, so an object that matches both uses its own
		// z-order.
		if(object1 instanceof Object2D) {
			obj1Zorder = ((Object2D)object1).getZOrder();
		}else if(object1 instanceof Building) {
			obj1Zorder = ((Building)object1).getSprite().getZOrder();
		}
		
		if(object2 instanceof Object2D) {
			obj2Zorder = ((Object2D)object2).getZOrder();
		}else if(object2 instanceof Building) {
			obj2Zorder = ((Building)object2).getSprite().getZOrder();
		}
		
		// Because only < and > are used, a NaN z-order compares equal to every value.
		return (obj1Zorder > obj2Zorder ? 1 : ((obj1Zorder < obj2Zorder) ? -1 :0));
	}

}
