package com.telvaria.tapresort.party.android.building;

//Contains information for a category that a Building is related to
public class BuildingCategory {

	 /**
	  * All fields are public and start as null or zero until something assigns them; nothing here
	  * checks or fills them.
	  */
	 public String id;
	 public String human;
	 public int start;
	 public String icon;
	 public String statusBarIcon;
	 public int penalty;
	 public String  hudIcon;
	 public String menuTab;
	 public String shopTab;
	 public String islandStatusToolTip;
	 public String toolTip;
	 public long toolTipDuration;
	 public String emoticon;
	 public String[] sound;		// Array of Sound files
	 public long iconDuration;
	 public String[] groupsToAverage;

}
