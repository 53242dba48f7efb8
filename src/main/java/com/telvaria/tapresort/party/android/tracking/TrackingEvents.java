/*
 * Base class for tracked events: toString() renders toXML using the static counter as Id.
 */
package com.telvaria.tapresort.party.android.tracking;

public abstract class TrackingEvents {
	
	public static int counter = 0;
	public abstract StringBuilder toXML(int counter);
	
	public String toString(){
		return toString(counter);
	}
	public String toString(int counter){
		return toXML(counter).toString();
	}

}
