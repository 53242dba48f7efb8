/*
 * Holds the shop layout read from config JSON: category order, button images, display
 * dictionaries, and the sections and subfilters of each category. initWithJson builds all of
 * these, using TapResortJsonParser to turn each display entry into a map, and getCategory looks
 * categories up afterwards. allShopItems joins this with BuildingManager and keeps the buildings
 * whose hideFromShop predicate is false; markImagesAsNeededOrWanted marks those buildings' images
 * as needed.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;

import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.ShopCategory;
import com.telvaria.tapresort.party.android.predicate.PredicateEvaluator;
import com.telvaria.tapresort.party.android.server.parser.TapResortJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopManager {
	
	private static ShopManager shopManager=null;
	/**
	 * Set from the first getInstance call, then passed to the parser, to each ShopCategory and to
	 * BuildingManager.
	 */
	private Context context				   = null;	

	public String[] categoryOrder 			= null;
	public HashMap<String, String> categoryButton = null;
	/**
	 * Null until initWithJson reaches the categories block.
	 */
	private HashMap<String, ShopCategory> categories	= null;
	
	public ArrayList<HashMap<String,Object>> categoryDisplay = null;
	
	public ArrayList<HashMap<String,Object>> itemDisplay = null;
	
	private ShopManager(Context ctx){
		context = ctx;
		categoryDisplay = new ArrayList<HashMap<String,Object>>();
		itemDisplay 	= new ArrayList<HashMap<String,Object>>();
	}

	public static ShopManager getInstance(Context context){
		if(shopManager==null){
			shopManager = new ShopManager(context);
		}
		return shopManager;
	}

	/**
	 * categoryOrder, categoryDisplay, itemDisplay and categories are required keys; a missing one
	 * throws, is caught below, and leaves the fields read so far in place.
	 */
	public void initWithJson(JSONObject shopJson){
		try {
			JSONArray cOrderAra = shopJson.getJSONArray("categoryOrder");
			
			categoryOrder = new String[cOrderAra.length()];
			
			for(int i=0; i<categoryOrder.length; i++){
				categoryOrder[i] = cOrderAra.getString(i);
			}

			categoryButton = new HashMap<String, String>();
			
			// categoryButton is optional; without it the map stays empty rather than null.
			if(shopJson.has("categoryButton")){
				JSONObject categoryButtonJson = shopJson.getJSONObject("categoryButton");
					Iterator<String> cButtonItr = categoryButtonJson.keys();
					String cat = null;
					while(cButtonItr.hasNext()){
						cat = cButtonItr.next();
						JSONObject categoryButtonitem = categoryButtonJson.getJSONObject(cat);
						categoryButton.put(cat, categoryButtonitem.getString("imageName"));
					}
			}
			
			TapResortJsonParser parser = new TapResortJsonParser(context);
			
			JSONArray array = shopJson.getJSONArray("categoryDisplay");
			int size = array.length();
			
			// The display lists are created once in the constructor and appended to here, so a
			// second call adds a second copy of each entry.
			for(int i=0; i<size; i++){
				categoryDisplay.add(parser.parseDictionary(array.getJSONObject(i)));
			}

			array = shopJson.getJSONArray("itemDisplay");
			size = array.length();
			
			for(int i=0; i<size; i++){
				itemDisplay.add(parser.parseDictionary(array.getJSONObject(i)));
			}
			
			categories = new HashMap<String, ShopCategory>();
			
			String cat = null;
			JSONObject cate = shopJson.getJSONObject("categories"); 
			Iterator<String> keys = cate.keys();
			while(keys.hasNext()){
				ShopCategory shopCategory = new ShopCategory(context);
				ArrayList<HashMap<String,Object>> sectns = new ArrayList<HashMap<String,Object>>();
				ArrayList<HashMap<String,Object>> subFilters = new ArrayList<HashMap<String,Object>>();
				
				
				cat = keys.next();
				JSONObject category = cate.getJSONObject(cat);
	
				// A category without sections or subfilters still gets empty lists.
				if(category.has("sections")){
					JSONArray sec = category.getJSONArray("sections");
					
					
					size = sec.length();
					for(int i=0; i<size; i++){
						HashMap<String,Object> section = parser.parseDictionary(sec.getJSONObject(i));
						sectns.add(section);
					}
				}
				if(category.has("subfilters")){
					JSONArray subFil = category.getJSONArray("subfilters");
					size = subFil.length();
					for(int i=0; i<size; i++){
						HashMap<String,Object> subfilter = parser.parseDictionary(subFil.getJSONObject(i));
						subFilters.add(subfilter);
					}
				}
				shopCategory.category = cat;
				shopCategory.setSections(sectns);
				shopCategory.setSubFilters(subFilters);
				
				categories.put(cat, shopCategory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	} 
	
	public static void onDestroy(){
		shopManager = null;
	}

	public HashMap<String, ShopCategory> getCategories() {
		return categories;
	}
	
	public ShopCategory getCategory(String category) {
		// Returns null for an unknown category, and throws if initWithJson has not built
		// categories yet.
		return categories.get(category);
	}

	public ArrayList<BuildingBean> allShopItems(){
		
		ArrayList<BuildingBean> allShopItems = new ArrayList<BuildingBean>();
		
		BuildingManager manager = BuildingManager.getInstance(context);
		
		PredicateEvaluator predicate = new PredicateEvaluator();
		
		int len = manager.buildings.size();
		
		for(int i=0;i<len;++i){
			// Each building is tested against the same predicate text, and only a true result puts
			// it in the shop list.
			if(predicate.evaluateDisplayPredicate(manager.buildings.get(i), "building.hideFromShop = FALSE", null) == true){
				allShopItems.add(manager.buildings.get(i));
			}
		}
		
		return allShopItems;
	}
	
	public void markImagesAsNeededOrWanted(){
		
		ArrayList<BuildingBean> allShopItems = allShopItems();
		
		int len = allShopItems.size();
		
		for(int i=0;i<len;++i){
			// Every building that passes the shop filter has its images marked as needed.
			allShopItems.get(i).markImagesAsNeeded();
		}
	}
}
