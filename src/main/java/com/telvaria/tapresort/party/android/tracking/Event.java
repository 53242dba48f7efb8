package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

/**
 * One tracked occurrence of a named event type, serialised as a single self-closing Event element.
 */
public class Event extends TrackingEvents{
	String eventType=null;
	Date date = null;
	
	//<Event EventType="99" Date="2000.1223573"  />

	private final String TAG_EVENT_START="\t\t<Event EventType=\"";
	private final String ATTRIBUTE_DATE="\" Date=\"";
	private final String TAG_EVENT_END="\"  />\n";
	

	/**
	 * The EventType attribute receives the eventType field; the position counter is not written.
	 */
	public StringBuilder toXML(int counter) {
		StringBuilder sb=new StringBuilder();
		sb.append(TAG_EVENT_START);
		sb.append(eventType);
		sb.append(ATTRIBUTE_DATE);
		// The date is written as an offset from now plus 0.5, so the stored Date is needed and
		// must not be null.
		sb.append(TapResortUtils.timeIntervalSinceNow(date)+.5f);
		sb.append(TAG_EVENT_END);
		return sb;
	}
}
