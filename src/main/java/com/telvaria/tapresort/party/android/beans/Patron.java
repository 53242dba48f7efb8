/*
 * Describes a patron type with its unlock cost, walking speed, display names and animation
 * behaviors, and serializes itself to a JSON object that nests each behavior's own JSON under that
 * behavior's id.
 */
package com.telvaria.tapresort.party.android.beans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Patron {
	public String id;
	public int costToUnlock;
	public int costToUnlockCurrencyIsRocks;
	public String name;
	public String thumbnailImage;
	public Boolean availableAtNewGame;
	public Boolean availableForEveryone;
	public int walkingSpeed;

	public String[] names = null;
	public HashMap<String, PatronAnimBehavior> patronAnimBehavior = null;

	public Patron() {
		this.patronAnimBehavior = new HashMap<String, PatronAnimBehavior>();
	}

	/**
	 * names must hold at least one entry, since Random.nextInt throws on a zero bound. A new
	 * generator seeded with the current time is made on each call, so calls within the same
	 * millisecond return the same name.
	 */
	public String getPatronNameRandomly() {
		String selectedName;

		Random random = new Random();
		random.setSeed(System.currentTimeMillis());
		int getRandomNameIndex = random.nextInt(this.names.length);
		selectedName=this.names[getRandomNameIndex];

		return selectedName;
	}
	
	public JSONObject toJSON() {
	    JSONObject	patronJSON = null;
		try {
		    patronJSON = new JSONObject();
		    if(this.name != null) {
		        patronJSON.put("Name", this.name);    
		    }
		    // Both availability flags are unboxed here, so they must be set before toJSON runs;
		    // each is written as 1 or 0.
		    patronJSON.put("AvailableAtNewGame", this.availableAtNewGame ? 1 : 0);
		    patronJSON.put("AvailableForEveryone", this.availableForEveryone ? 1 : 0);
		    patronJSON.put("CostToUnlockCurrencyIsRocks",this.costToUnlockCurrencyIsRocks);
		    patronJSON.put("CostToUnlock", this.costToUnlock);
		    patronJSON.put("WalkingSpeed", this.walkingSpeed);
		    if(this.thumbnailImage != null) {
		        patronJSON.put("ThumbnailImage", this.thumbnailImage);
		    }
		    // Each behavior is nested under its own id field, not under the map key it is stored
		    // with.
		    Iterator<String> itr = this.patronAnimBehavior.keySet().iterator();
		    while (itr.hasNext()) {
                String key = itr.next();
                patronJSON.put(this.patronAnimBehavior.get(key).id, this.patronAnimBehavior.get(key).toJSON());
            }
            
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    return patronJSON;
	}
}
