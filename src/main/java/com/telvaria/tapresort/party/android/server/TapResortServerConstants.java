/*
 * Process-wide mutable settings held in public static fields with defaults; any code can overwrite
 * them, and all readers see the current value.
 */
package com.telvaria.tapresort.party.android.server;

public class TapResortServerConstants {
	public static boolean newSuppressIAP = false;
	public static boolean newStrictIAPChecking = false;
	public static int premiumCurrency = 0;
	public static float forceVersion = 2.0f;
	public static String howToUrl = "";
	public static String islandInfoHelpUrl = "";
	public static String reportUrl = "";
	public static String getShellsUrl = "";
	public static String appURL = "";
	public static long timeSlept = 0;
	public static String promotedOfferURL = "";
	public static String message = "";
    public static String messageTitle = "Tap Resort";
	
	/**
	 * Integer intervals whose unit is not stated here; the defaults are 60 and 5.
	 */
	public static int saveInterval = 60;
	public static int disconnectedRetryInterval = 5;
	
}
