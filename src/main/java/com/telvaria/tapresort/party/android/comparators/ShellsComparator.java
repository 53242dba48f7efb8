/*
 * Orders Shells objects by noOfShells, fewest first; passing any other type throws
 * ClassCastException at the cast.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.store.Shells;

import java.util.Comparator;

public class ShellsComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		int id1 = ((Shells)object1).noOfShells;
		int id2 = ((Shells)object2).noOfShells;
		return ((id1 > id2) ? 1 : ((id1 < id2) ? -1 :0));
	}

}
