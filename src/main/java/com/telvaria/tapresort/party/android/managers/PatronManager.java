/*
 * Keeps the shared list of patrons and happiness levels built from config JSON, and hands out
 * random patrons and a saved JSON form. initWithJSON and mergeWithJSON run the same code. Each
 * patron key is matched ignoring case to an existing patron or creates a new one, and its
 * attributes overwrite fields one by one, so a merge changes only the keys it lists.
 * mergeAdhocRoko sets name lists on the same beans, and persistPatrons writes every patron back
 * keyed by id. The constructor is public, but getPatronManager hands out one shared instance until
 * onDestroy clears it.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.beans.HappinessLevels;
import com.telvaria.tapresort.party.android.beans.Patron;
import com.telvaria.tapresort.party.android.beans.PatronAnimBehavior;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatronManager{
	/*
	 * Beans required by this manager. All public
	 */
	public ArrayList<Patron>			 patrons 	 = null;
	
	/**
	 * Seeding with the current time makes random patron picks differ between runs.
	 */
	public PatronManager(Context ctx){
		context 	 = ctx;
		patrons 	 = new ArrayList<Patron>();
		patronRandom = new Random();
		patronRandom.setSeed(System.currentTimeMillis());
		happinessLevels = new ArrayList<HappinessLevels>();
	}
	private Context  		   context 		 = null;
	/**
	 * Entries for threshold, icon and image, in the order the config lists them.
	 */
	public ArrayList<HappinessLevels> happinessLevels = null;
	
	
	private Random   		   patronRandom  = null;
	private static PatronManager patronManager = null;
	
	/**
	 * Creates the shared instance on the first call; the ctx given on later calls is ignored until
	 * onDestroy.
	 */
	public static PatronManager getPatronManager(Context ctx){
		if(patronManager == null){
			Log.d("Manager", "PatronManager::Making New PatronManager!");
			patronManager = new PatronManager(ctx);
		}
		return patronManager;
	}
	/*
	 * All the patrons from the JSON file are loaded here.
	 */
	public void initWithJSON(JSONObject jsonObject){
		// A config without PatronConfig, or with it set to null, leaves the patrons unchanged.
		if(jsonObject.isNull("PatronConfig"))
			return;
		try {
	
			JSONObject patronConfigJSONObject = jsonObject.getJSONObject("PatronConfig");
			Iterator<String> patronItr = patronConfigJSONObject.keys();
			// Flags a newly built patron so it joins the list only after all its attributes have
			// been read.
			boolean add = false;
			while(patronItr.hasNext()){
				String patronKey = patronItr.next();
				JSONObject patronJSONObject = patronConfigJSONObject.getJSONObject(patronKey);
				
				Patron patron = getPatronBean(patronKey);
				if(patron == null){
					patron = new Patron();
					patron.id = patronKey;
					add = true;
				}
				Iterator<String> attributesItr = patronJSONObject.keys();
				int temp = 0;
				while(attributesItr.hasNext()){
					String animBehavior = attributesItr.next();	
					if("Name".equals(animBehavior)){
						patron.name = patronJSONObject.getString( "Name");
					}else if("AvailableAtNewGame".equals(animBehavior)){
						temp = patronJSONObject.getInt( "AvailableAtNewGame");
						// Only the value 1 counts as true; 0, 2 or any other number gives false.
						patron.availableAtNewGame = (temp == 1);
					}else if("AvailableForEveryone".equals(animBehavior)){
						temp = patronJSONObject.getInt( "AvailableForEveryone");
						patron.availableForEveryone = (temp == 1);
					}else if("CostToUnlockCurrencyIsRocks".equals(animBehavior)){
						patron.costToUnlockCurrencyIsRocks = patronJSONObject.getInt( "CostToUnlockCurrencyIsRocks");
					}else if("CostToUnlock".equals(animBehavior)){
						patron.costToUnlock = patronJSONObject.getInt("CostToUnlock");
					}else if("WalkingSpeed".equals(animBehavior)){
						patron.walkingSpeed = patronJSONObject.getInt("WalkingSpeed");
					}else if("ThumbnailImage".equals(animBehavior)){
						patron.thumbnailImage = patronJSONObject.getString("ThumbnailImage");
					}else{
						// Any key other than the named attributes above is read as an animation
						// behavior object, which must have Count, FPS, Prefix and Retain, or the
						// JSONException ends the load.
						PatronAnimBehavior patronAnimBehavior = new PatronAnimBehavior();
						JSONObject animBehaviorJSONObject = patronJSONObject.getJSONObject(animBehavior);
						patronAnimBehavior.id = animBehavior;
						patronAnimBehavior.count = animBehaviorJSONObject.getInt("Count");
						patronAnimBehavior.fps = animBehaviorJSONObject.getInt("FPS");
						patronAnimBehavior.prefix = animBehaviorJSONObject.getString("Prefix");
						patronAnimBehavior.retain = animBehaviorJSONObject.getInt("Retain");
						// A behavior with the same id replaces the earlier one in the map.
						patron.patronAnimBehavior.put(animBehavior, patronAnimBehavior);
					}
				}
				// Patrons that already existed were edited in place and are not added again.
				if(add == true){
					patrons.add(patron);
					add = false;
				}
			}
		} catch (JSONException e) {
			// A failure ends the load: a new patron still being built is dropped, while patrons
			// finished earlier stay loaded.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Same parsing as initWithJSON; a merge config needs only the keys it changes, because
	 * attributes it leaves out keep their current values.
	 */
	public void mergeWithJSON(JSONObject jsonObject){
		
		if(jsonObject.isNull("PatronConfig"))
			return;
		
		try {
	
			JSONObject patronConfigJSONObject = jsonObject.getJSONObject("PatronConfig");
			Iterator<String> patronItr = patronConfigJSONObject.keys();
			boolean add = false;
			while(patronItr.hasNext()){
				String patronKey = patronItr.next();
				JSONObject patronJSONObject = patronConfigJSONObject.getJSONObject(patronKey);
				
				Patron patron = getPatronBean(patronKey);
				if(patron == null){
					patron = new Patron();
					patron.id = patronKey;
					add = true;
				}
				Iterator<String> attributesItr = patronJSONObject.keys();
				int temp = 0;
				while(attributesItr.hasNext()){
					String animBehavior = attributesItr.next();	
					if("Name".equals(animBehavior)){
						patron.name = patronJSONObject.getString( "Name");
					}else if("AvailableAtNewGame".equals(animBehavior)){
						temp = patronJSONObject.getInt( "AvailableAtNewGame");
						patron.availableAtNewGame = (temp == 1);
					}else if("AvailableForEveryone".equals(animBehavior)){
						temp = patronJSONObject.getInt( "AvailableForEveryone");
						patron.availableForEveryone = (temp == 1);
					}else if("CostToUnlockCurrencyIsRocks".equals(animBehavior)){
						patron.costToUnlockCurrencyIsRocks = patronJSONObject.getInt( "CostToUnlockCurrencyIsRocks");
					}else if("CostToUnlock".equals(animBehavior)){
						patron.costToUnlock = patronJSONObject.getInt("CostToUnlock");
					}else if("WalkingSpeed".equals(animBehavior)){
						patron.walkingSpeed = patronJSONObject.getInt("WalkingSpeed");
					}else if("ThumbnailImage".equals(animBehavior)){
						patron.thumbnailImage = patronJSONObject.getString("ThumbnailImage");
					}else{
						PatronAnimBehavior patronAnimBehavior = new PatronAnimBehavior();
						JSONObject animBehaviorJSONObject = patronJSONObject.getJSONObject(animBehavior);
						patronAnimBehavior.id = animBehavior;
						patronAnimBehavior.count = animBehaviorJSONObject.getInt("Count");
						patronAnimBehavior.fps = animBehaviorJSONObject.getInt("FPS");
						patronAnimBehavior.prefix = animBehaviorJSONObject.getString("Prefix");
						patronAnimBehavior.retain = animBehaviorJSONObject.getInt("Retain");
						patron.patronAnimBehavior.put(animBehavior, patronAnimBehavior);
					}
				}
				if(add == true){
					patrons.add(patron);
					add = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	public void setHappinessLevels(JSONObject jsonObject) throws JSONException{
		
		
		// Levels are appended to the existing list, so calling this twice keeps both sets; JSON
		// errors go to the caller.
		JSONArray happLevels = jsonObject.getJSONArray("happinessLevels");
		
		int size = happLevels.length();
		
		for(int i=0;i<size;i++){
			
			HappinessLevels h = new HappinessLevels();
			
		    JSONObject happLevelsJSON = happLevels.getJSONObject(i);
		    
		    h.threshold = happLevelsJSON.getInt("threshold");
		    
		    h.icon      = happLevelsJSON.getString("icon");
		    
		    h.image     = happLevelsJSON.getString("image");
		    
		    happinessLevels.add(h);
		}
		
		
		
	}
	
	
	/**
	 * Unlike the two loaders above, this requires PatronConfig and passes any JSONException to the
	 * caller.
	 */
	public void mergeAdhocRoko(JSONObject jsonObject) throws JSONException{
		
		Log.d("Patron", "Merging Adhoc ROKO");
		
		JSONObject patronConfigJSONObject = jsonObject.getJSONObject("PatronConfig");
		Iterator<String> patronItr = patronConfigJSONObject.keys();
		boolean add = false;
		while(patronItr.hasNext()){
			String patronKey = patronItr.next();
			JSONObject patronJSONObject = patronConfigJSONObject.getJSONObject(patronKey);
			
			Patron patron = getPatronBean(patronKey);
			if(patron == null){
				patron = new Patron();
				add = true;
			}
			
			// Also set on patrons found by the case-insensitive lookup, so an existing "Surfer"
			// matched by the key "SURFER" gets the id "SURFER".
			patron.id = patronKey;
			
			JSONArray patronNames = patronJSONObject.getJSONArray("Names");
			int patronNameSize = patronNames.length();
			// The names array is replaced on each call, not extended.
			patron.names = new String[patronNameSize];
			for(int i=0;i<patronNameSize;i++){
				patron.names[i] = patronNames.getString(i);
			}
			
			if(add == true){
				add = false;
				patrons.add(patron);
			}
		}
		
	}
	
	private Patron getPatronBean(String key){
		int len = patrons.size();
		
		for(int i=0;i<len;++i){
			// Ids are compared ignoring case; the first match in list order wins, and null means
			// no patron has that id.
			if(patrons.get(i).id.equalsIgnoreCase(key)){
				return patrons.get(i);
			}
		}
		return null;
	}
	/*
	 * @return: A random patron from the patron list. Will
	 * 			never be null. Assumes some patrons are there
	 * 			in the list.
	 */
	public Patron getRandomPatron(){
		// nextInt throws IllegalArgumentException when the list is empty, so patrons must be
		// loaded first.
		return patrons.get(patronRandom.nextInt(patrons.size()));
	}
	/*
	 * Converts the bean into JSON and return it.
	 * Used for persisting the game.
	 */
	public JSONObject persistPatrons(){
		JSONObject patronJSONObject = new JSONObject();
		
		try {
			int len = patrons.size();
			for(int i=0;i<len;++i){
				// Each patron's toJSON result is stored under its id.
				patronJSONObject.put(patrons.get(i).id, patrons.get(i).toJSON());
			}
		} catch (JSONException e) {
			// If a put fails, the patrons written before the failure are still returned.
			e.printStackTrace();
		}
		
		return patronJSONObject;
	}
	
	public static void onDestroy(){
		// Drops the shared instance; its patrons and happiness levels are lost unless persisted
		// first.
		patronManager = null;
	}	
}
