/*
 * Holds one sort key and its direction. A key containing "building" loses everything up to its
 * first dot, and all spaces are removed.
 */
package com.telvaria.tapresort.party.android.comparators;

public class BuildingSortDescriptor {
	
	public String key = null;
	public boolean ascending = true;
	
	
	public BuildingSortDescriptor(String key, boolean ascending) {
		if(key.contains("building"))  {
			key = key.substring( key.indexOf(".") + 1);
		}
		if(key.contains(" ")) {
			key = key.replaceAll(" ", "");
		}
		this.key = key;
		this.ascending = ascending;
	}

}
