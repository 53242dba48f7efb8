/*
 * Holds one animation's frame prefix, rate, frame count and retain value, and writes them as a
 * JSON object.
 */
package com.telvaria.tapresort.party.android.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class PatronAnimBehavior {
	public String prefix;
	public int fps;
	public int count;
	public int retain;
	public String id;
	
	/**
	 * id is left out; Patron.toJSON uses it as the key for this object instead. On a JSONException
	 * the partly filled object is returned.
	 */
	public JSONObject toJSON() {
	    JSONObject animBehavior = null;
	    
	    try {
            animBehavior = new JSONObject();
            if(this.prefix != null) {
                animBehavior.put("Prefix", this.prefix);
            }
            animBehavior.put("FPS", this.fps);
            animBehavior.put("Count", this.count);
            animBehavior.put("Retain", this.retain);
	    } catch (JSONException e) {
            e.printStackTrace();
        }
        
	    return animBehavior;
        
	}
}
