/*
 * Holds one in-app shell purchase for tracking and renders it as an InAppShellPurchase XML
 * element. Setters fill the fields. toXML(int) writes a doubly indented element with the given
 * counter as Id and a date interval. toXML() writes a singly indented element with the raw date
 * value and no Id.
 */
package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

public class InAppPurchaseForTrack extends TrackingEvents {
	
	/**
	 * Raw date as passed to setDate; getDate exposes it so that TrackingData can spot a repeated
	 * purchase by an equal date.
	 */
	private long date = 0;
	private int shells;
	private String identifier = null;
	private String GCOResponseJSON = "";

	
	private final String TAG_INAPP_SHELL_PURCHASE_START="\t\t<InAppShellPurchase Id=\"";
	private final String ATTRIBUTE_DATE="\" Date=\"";
	private final String ATTRIBUTE_IDENTIFIER = "\" Identifier=\"";
	private final String ATTRIBUTE_SHELLS = "\" Shells=\"";
	private final String ATTRIBUTE_GCO_RESPONSE_JSON = "\" GCOResponseJSON=\"";
	private final String TAG_INAPP_SHELL_PURCHASE_END="\"  />\n";
	
	
	private final String TAG_INAPP_SHELL_PURCHASE_START_2="\t<InAppShellPurchase ";
	private final String ATTRIBUTE_DATE_2="Date=\"";
	
	public void setDate(long date){
		this.date = date;
	}
	public void setIdentifier(String identifier){
		this.identifier = identifier;
	}
	public void setShells(int shells){
		this.shells = shells;
	}
	
	public void setGCOResponseJSON(String GCOResponseJSON){
		this.GCOResponseJSON =GCOResponseJSON;
	}
	
	public long getDate(){
		return date;
	}
	

	public StringBuilder toXML(int counter) {
		StringBuilder sb=new StringBuilder();
		sb.append(TAG_INAPP_SHELL_PURCHASE_START);
		sb.append(counter);
		sb.append(ATTRIBUTE_DATE);
		// Passes the long date to TapResortUtils.timeIntervalSinceNow and adds 0.5, while toXML()
		// writes the date unchanged.
		sb.append(TapResortUtils.timeIntervalSinceNow(date)+.5f);
		sb.append(ATTRIBUTE_IDENTIFIER);
		sb.append(identifier);
		sb.append(ATTRIBUTE_SHELLS);
		sb.append(shells);
		sb.append(ATTRIBUTE_GCO_RESPONSE_JSON);
		sb.append(GCOResponseJSON);
		sb.append(TAG_INAPP_SHELL_PURCHASE_END);
		return sb;
	}
	/**
	 * The Date attribute's closing quote comes from ATTRIBUTE_IDENTIFIER, which starts with a
	 * quote; a null identifier or GCOResponseJSON is appended as the text null.
	 */
	public StringBuilder toXML() {
		StringBuilder sb=new StringBuilder();
		sb.append(TAG_INAPP_SHELL_PURCHASE_START_2);
		sb.append(ATTRIBUTE_DATE_2);
		sb.append(date);
		sb.append(ATTRIBUTE_IDENTIFIER);
		sb.append(identifier);
		sb.append(ATTRIBUTE_SHELLS);
		sb.append(shells);
		sb.append(ATTRIBUTE_GCO_RESPONSE_JSON);
		sb.append(GCOResponseJSON);
		sb.append(TAG_INAPP_SHELL_PURCHASE_END);
		return sb;
	}
}
