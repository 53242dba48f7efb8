/*
 * Keeps one shared list of island beans, filled from game config JSON and looked up by island id.
 * parseIslandJSON reads the full definitions: shop order, starting islands, geometry, costs, spots
 * and xp. mergeAdHocConfig adds goals to the same list and creates islands it has not seen. Both
 * paths look for an existing island by id before creating one, so they fill one bean per id
 * whichever runs first. markImagesAsNeededOrWanted depends on parseIslandJSON having set
 * shopOrder, and onDestroy drops the instance so the next getter call starts with an empty list.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.telvaria.tapresort.party.android.beans.Goal;
import com.telvaria.tapresort.party.android.beans.IslandBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Holds the islands loaded from JSON and used all over the game.
 */
public class IslandManager{
	
	/* Manager Bean and instance getter */
	private static IslandManager islandManager = null;
	/**
	 * Set from the first getIslandManager call; the context passed on later calls is ignored while
	 * the instance exists.
	 */
	private Context context = null;
	private IslandManager(Context ctx){
		context = ctx;
		islandBean = new ArrayList<IslandBean>();
	}
	
	public static IslandManager getIslandManager(Context ctx){
		if(islandManager == null){
			Log.d("Manager", "IslandManager::Making New IslandManager!");
			islandManager = new IslandManager(ctx);
		}
		return islandManager;
	}
		public ArrayList<IslandBean> islandBean = null;
	
	
	/**
	 * Linear scan that compares ids ignoring case, so "beach" finds an island stored as "Beach";
	 * returns null when nothing matches.
	 */
	public IslandBean getIsland(String id){
		
		int len = islandBean.size();
		for(int i=0;i<len;i++){
			if(islandBean.get(i).id.equalsIgnoreCase(id)){
				return islandBean.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Static so it can run before anything else has built the manager; it creates the instance
	 * with ctx if needed and then edits that shared list.
	 */
	public static void mergeAdHocConfig(JSONObject jsonObject,Context ctx){
	
		try {
			
	
	
	    if(islandManager == null){
	    	getIslandManager(ctx);
	    }
	  
		
		JSONObject islandConfig = jsonObject.getJSONObject("IslandConfig");
		
		JSONObject islandDefsJSONObject = islandConfig.getJSONObject("IslandDefinitions");
		
		Iterator<?> islandKeys = islandDefsJSONObject.keys();
		
	
		while(islandKeys.hasNext()){
			
			String islandId = (String)islandKeys.next();
			
			// Ids mapped to JSON null are skipped without creating an island.
			if(islandDefsJSONObject.isNull(islandId)){
				continue;
			}
			
			JSONObject island = islandDefsJSONObject.getJSONObject(islandId);
			
			// Find the island, creating it if it is not known yet
			IslandBean islandBeanObj = IslandManager.islandManager.getIslandAgainstKey(islandId); 
			// The lookup above compares ids case-sensitively, unlike getIsland, so "Beach" and
			// "beach" in this config give two separate beans.
			if(islandBeanObj == null){
				islandBeanObj = new IslandBean();
				islandBeanObj.id = islandId;
				islandManager.islandBean.add(islandBeanObj);
			
			}
			
			// Goal Parsing ... 
			if(islandBeanObj !=null){
				JSONArray goalArray = island.getJSONArray("goals");
				int goalSize = goalArray.length();
				for(int k=0;k<goalSize;k++){
					JSONObject goalJSON = goalArray.getJSONObject(k);
					Goal g = new Goal();
					// Each value is read as a string and then parsed, so both "500" and 500 work;
					// a non-numeric value throws NumberFormatException, which the JSONException
					// handler below does not catch.
					g.pointsNeeded = Integer.parseInt(goalJSON.getString("PointsNeeded"));
					g.rewardShells = Integer.parseInt(goalJSON.getString("RewardShells"));
					g.name = goalJSON.getString("Name");
					g.number = Integer.parseInt(goalJSON.getString("Number"));
				
					
					// Goals are appended and never replaced, so merging the same config twice
					// lists each goal twice.
					islandBeanObj.goals.add(g);
				}
			}
		   

		}
		} catch (JSONException e) {
			// A missing key or wrong type ends the merge here; islands and goals added before the
			// failure stay in place.
			e.printStackTrace();
		}
	
	} 
	
	
	private IslandBean getIslandAgainstKey(String islandKey){
		
		int len = islandBean.size();
		
		for(int i = 0; i < len; i++){
			if(islandBean.get(i).id.equals(islandKey)){
				return islandBean.get(i);
			} 
		}
		
		return null;
	}
	public static void onDestroy(){
		// The next getIslandManager call then builds a fresh instance with an empty island list.
		islandManager = null;
	}
	
	/*
	 * JSON is parsed here and defined properties are extracted.
	 */
	public void parseIslandJSON(JSONObject jsonObject,String key){
		
		JSONObject islandConfig;
		try {
			// The value under key is itself a JSON string, so it is parsed a second time into an
			// object.
			islandConfig = new JSONObject(jsonObject.getString(key));
		
		islandConfig.remove("\\n");
		
		
		islandConfig.remove("\\t");
		
		
		islandConfig.remove("\\");
		islandConfig = islandConfig.getJSONObject("IslandConfig");
		
		JSONArray jarray = islandConfig.getJSONArray("ShopOrder");
		int length = jarray.length();
		// shopOrder is replaced before any island is read, so a later parse failure still leaves
		// the new order set.
		shopOrder = new String[length];
		
		for(int i=0;i<length;++i){
			shopOrder[i] = jarray.getString(i);
		}
		
		newUsersIsland = islandConfig.getString("NewUsersIsland");
		
		upgradeUsersIsland = islandConfig.getString("UpgradeUsersIsland");
		
		JSONObject islandDefsJSONObject = islandConfig.getJSONObject("IslandDefinitions");
		
		if(islandDefsJSONObject != null){
			
			Iterator<?> islandKeys = islandDefsJSONObject.keys();
			while(islandKeys.hasNext()){
				String islandId = (String)islandKeys.next();
				JSONObject islandJSONObject = islandDefsJSONObject.getJSONObject(islandId);
				
				// Reuses an island already created, for example by mergeAdHocConfig, so its goals
				// survive while each list below is rebuilt from scratch.
				IslandBean meruDetail = getIsland(islandId);
				if(meruDetail == null){
					meruDetail = new IslandBean();
					meruDetail.id = islandId;
					islandBean.add(meruDetail);
				}
				
				JSONArray tempJSONArray = islandJSONObject.getJSONArray("borderCoordinates");
				int len = tempJSONArray.length();
				meruDetail.borderCoordinates = new ArrayList<Point>();
				Point tPoint = null;
				// Coordinates come as a flat x,y list: [10,20,30,40] gives points (10,20) and
				// (30,40); an odd length makes getInt(i+1) throw and ends the whole parse.
				for(int i=0;i<len;i+=2){
					tPoint = new Point();
					tPoint.x = tempJSONArray.getInt(i);
					tPoint.y = tempJSONArray.getInt(i+1);
					meruDetail.borderCoordinates.add(tPoint);
				}
				
				tempJSONArray = islandJSONObject.getJSONArray("cost");
				int costLen = tempJSONArray.length();
				meruDetail.cost = new int[costLen];
				for(int i=0;i<costLen;++i)
					meruDetail.cost[i] = tempJSONArray.getInt(i);
				
				tempJSONArray = islandJSONObject.getJSONArray("dockFootprintLocation");
				meruDetail.dockFootprintLocation = new Point();
				// Only the first two entries are read, as x and y; any further entries are
				// ignored.
				meruDetail.dockFootprintLocation.x = tempJSONArray.getInt(0);
				meruDetail.dockFootprintLocation.y = tempJSONArray.getInt(1);
				
				meruDetail.imageName = islandJSONObject.getString("imageName");
				
				meruDetail.isCostPremium = islandJSONObject.getBoolean("isCostPremium");
				
				meruDetail.islandTypeID = islandJSONObject.getString("islandTypeID");
				
				tempJSONArray = islandJSONObject.getJSONArray("loungeSpots");
				len = tempJSONArray.length();
				meruDetail.loungeSpots = new ArrayList<Point>();
				tPoint = null;
				for(int i=0;i<len;i+=2){
					tPoint = new Point();
					tPoint.x = tempJSONArray.getInt(i);
					tPoint.y = tempJSONArray.getInt(i+1);
					meruDetail.loungeSpots.add(tPoint);
				}
				
				meruDetail.name = islandJSONObject.getString("name");
				
				tempJSONArray = islandJSONObject.getJSONArray("size");
				int sizeLen = tempJSONArray.length();
				meruDetail.size = new int[sizeLen];
				for(int i=0;i<sizeLen;++i)
					meruDetail.size[i] = tempJSONArray.getInt(i);
				
				meruDetail.thumbName = islandJSONObject.getString("thumbName");
				
				tempJSONArray = islandJSONObject.getJSONArray("trashSpots");
				len = tempJSONArray.length();
				meruDetail.trashSpots = new ArrayList<Point>();
				tPoint = null;
				for(int i=0;i<len;i+=2){
					tPoint = new Point();
					tPoint.x = tempJSONArray.getInt(i);
					tPoint.y = tempJSONArray.getInt(i+1);
					meruDetail.trashSpots.add(tPoint);
				}
				
				tempJSONArray = islandJSONObject.getJSONArray("xpGained");
				sizeLen = tempJSONArray.length();
				meruDetail.xpGained = new int[sizeLen];
				for(int i=0;i<sizeLen;++i)
					meruDetail.xpGained[i] = tempJSONArray.getInt(i);
			}
			
		}
		} catch (JSONException e) {
			// Fields set before the failing key keep their new values, and islands after it are
			// not read.
			e.printStackTrace();
		}
	}
	/*
	 * Marks the images of the islands in the shop order as needed,
	 * then marks the images of all islands as wanted.
	 */
	public void markImagesAsNeededOrWanted(){
		// Needs parseIslandJSON to have run, since shopOrder is null until then, and every shop
		// order id must match a loaded island, since getIsland returns null otherwise.
		int len = shopOrder.length;
		for(int i=0;i<len;++i){
			getIsland(shopOrder[i]).markImagesAsNeeded();
		}
		len = islandBean.size();
		IslandBean island = null;
		// Every island is then marked as wanted, including those already marked as needed above.
		for(int i=0;i<len;++i){
			island = islandBean.get(i);
			island.markImagesAsWanted();
		}
	}	
	public String[] shopOrder 		   = null;
	public String  	newUsersIsland;
	public String  	upgradeUsersIsland;
}
