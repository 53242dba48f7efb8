/*
 * Orders UserLevel objects by their int id, lowest first; equal ids return 0.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.beans.UserLevel;

import java.util.Comparator;

public class UserLevelIdComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		int id1 = ((UserLevel)object1).id;
		int id2 = ((UserLevel)object2).id;
		return ((id1 > id2) ? 1 : ((id1 < id2) ? -1 :0));
	}

}
