/*
 * Holds building-category configuration in one lazily created shared instance. setJsonData reads
 * the "BuildingCategoryConfig" object into a map of BuildingCategory entries keyed by category id,
 * plus one threshold array and three ordering arrays. The two lookup methods read the penalty and
 * the tool-tip duration back out of that map, so setJsonData must run before they are called.
 * onDestroy drops the shared instance, and the next getBuildingCategoryManagerInstance call starts
 * with an empty map.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;

import com.telvaria.tapresort.party.android.building.BuildingCategory;
import com.telvaria.tapresort.party.android.common.TapResortParsingConstants;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingCategoryManager{

	private Context context;
	private static BuildingCategoryManager buildingCategoryManager =  null;

	/**
	 * Private, so instances come only through getBuildingCategoryManagerInstance.
	 */
	private BuildingCategoryManager(Context context){
		this.context = context;
	}

	/**
	 * Returning current instance of BuildingCategoryManager
	 * @param context - Context
	 * @return BuildingCategoryManager
	 */
	public static BuildingCategoryManager getBuildingCategoryManagerInstance(Context context) {
		
		// The context is captured only when the instance is first created; later calls with a
		// different context return the existing instance unchanged.
		if(buildingCategoryManager == null) {
			
			buildingCategoryManager = new BuildingCategoryManager(context);
		}	
		return buildingCategoryManager;
	}
	
	// Keyed by category id.
	public HashMap<String, BuildingCategory> categoryInformation = new HashMap<String, BuildingCategory>();
	
	/**
	 * Shortcuts to the entries whose ids are exactly "Trash" and "Closed". They stay null if the
	 * config has no such key, and a later load that omits the key keeps the earlier value.
	 */
	public BuildingCategory trashCategory = null;
	public BuildingCategory closedCategory = null;
	/**
	 * One row per element of the config's threshold array, each row sized on its own, so the array
	 * can be ragged.
	 */
	public int[][] categoryImbalanceThresholds = null;
	/**
	 * These three stay null when their key is absent or JSON null, so readers must check for null.
	 */
	public String[] categoryImbalancePriority = null;
	public String[] categoryDefaultDisplayPriority = null;
	public String[] islandStatusDisplayOrder = null;
	
	
	/**
	 * BuildingCategoryConfig --> categoryInformation
	 *                            categoryImbalanceThresholds
	 *                            categoryImbalancePriority
	 *                            categoryDefaultDisplayPriority
	 *                            islandStatusDisplayOrder
	 *                    
	 * @param jsonResponse
	 */
	public void setJsonData(JSONObject jsonResponse) {
		try {
			// A missing required key (this object, "categoryInformation" or
			// "categoryImbalanceThresholds") throws JSONException, which is only printed. Fields
			// set before the failure keep their new values and the rest keep their old ones.
			JSONObject bcObject = jsonResponse.getJSONObject("BuildingCategoryConfig") ;
			
			JSONObject buildingCategoryJsonObject = bcObject.getJSONObject("categoryInformation") ;			
			// The map is not cleared first, so a second load replaces entries with matching ids
			// and keeps ids that no longer appear.
			Iterator<String> itr = buildingCategoryJsonObject.keys(); 

			
			//building category information
			while(itr.hasNext()) {
				BuildingCategory buildObject = new BuildingCategory();
				
				String key = itr.next() ;				
				buildObject.id = key ;
				JSONObject object1 = buildingCategoryJsonObject.getJSONObject(key);
				
				// isNull is true both for an absent key and for an explicit JSON null, so each
				// optional field is assigned only when a value is present.
				if(!object1.isNull("Human")) {
					buildObject.human = object1.getString("Human") ;
				}
				
				if(!object1.isNull("Start")){
					buildObject.start = object1.getInt("Start") ;
				}
				
				if(!object1.isNull("Icon")){
					buildObject.icon = object1.getString("Icon") ;
				}	
				
				if(!object1.isNull("ToolTip")){
					buildObject.toolTip = object1.getString("ToolTip") ;
				}
				
				// Only the two durations fall back to configured defaults; the other optional
				// fields get no default here.
				if(!object1.isNull("ToolTipDuration")){
					buildObject.toolTipDuration = object1.getLong("ToolTipDuration") ;
				} else {
					buildObject.toolTipDuration = 
							TapResortParsingConstants.BuildingJsonLiterals.TOOL_TIP_DURATION_DEFAULT;
				}
				
				

				if(!object1.isNull("IconDuration")){
					buildObject.iconDuration = object1.getLong("IconDuration") ;
				} else {
					buildObject.iconDuration = 
							TapResortParsingConstants.BuildingJsonLiterals.ICON_DURATION_DEFAULT;
				}
				
				if(!object1.isNull("GroupsToAverage")) {
					JSONArray groupsToAverageJsonArray = object1.getJSONArray(
							"GroupsToAverage");
					int groupsToAverageArraySize = groupsToAverageJsonArray.length();
					// Sized from the JSON length, so an empty JSON array gives a zero-length
					// array, not null; Sound below works the same way.
					buildObject.groupsToAverage = new String[groupsToAverageArraySize];
					for (int i = 0 ; i < groupsToAverageArraySize ; i++) {
						buildObject.groupsToAverage[i] = groupsToAverageJsonArray.getString(i);
					}
				}
				
				if(!object1.isNull("HUDIcon")) {
					String category = object1.getString("HUDIcon");
					buildObject.hudIcon = category;
				}
				
				if(!object1.isNull("IslandStatusToolTip")) {
					String category = object1.getString(
							"IslandStatusToolTip");
					buildObject.islandStatusToolTip = category;
				}
		
				if(!object1.isNull("ShopTab")) {
					String category = object1.getString(
							"ShopTab");
					buildObject.shopTab = category;
				}
				
				if(!object1.isNull("MenuTab")) {
					String category = object1.getString(
							"MenuTab");
					buildObject.menuTab = category;
				}
				
				if(!object1.isNull("StatusBarIcon")) {
					String icon = object1.getString(
							"StatusBarIcon");
					buildObject.statusBarIcon = icon;
				}
				
				if(!object1.isNull("Emoticon")) {
					String emoticon = object1.getString(
							"Emoticon");
					buildObject.emoticon = emoticon;
				}
				
				if(!object1.isNull("Penalty")) {
					int penalty = object1.getInt(
							"Penalty");
					buildObject.penalty = penalty;
				}
				
				if(!object1.isNull("Sound")){
					JSONArray sound = object1.getJSONArray("Sound");
					int len = sound.length();
					buildObject.sound = new String[len];
					for(int i=0;i<len;i++){
						buildObject.sound[i] = sound.getString(i);
					}
				}
					
				
				buildingCategoryManager.categoryInformation.put(key, buildObject) ;				

				// Tested after the put, so the shortcut and the map entry are the same object.
				if ("Trash".equals(key)) {
					this.trashCategory = buildObject;
				}
				if ("Closed".equals(key)) {
					this.closedCategory = buildObject;
				}
			}
		
		
			//Imbalance thresholds.
			JSONArray imbalance1 = bcObject.getJSONArray("categoryImbalanceThresholds");
			int len1 = imbalance1.length();
			// Example: [[10,20],[5]] gives two rows, of lengths 2 and 1.
			buildingCategoryManager.categoryImbalanceThresholds = new int[len1][];
			
			for(int i=0; i<len1; i++){
				buildingCategoryManager.categoryImbalanceThresholds[i] = new int[imbalance1.getJSONArray(i).length()];
				JSONArray imb1 = imbalance1.getJSONArray(i);
				for(int j=0; j< imb1.length();j++){
					buildingCategoryManager.categoryImbalanceThresholds[i][j] = imb1.getInt(j);
				}
			}
				
			//Imbalance priority.
			if (!bcObject.isNull("categoryImbalancePriority")){
				JSONArray imbalance2 = bcObject.getJSONArray("categoryImbalancePriority");
				int len2 = imbalance2.length();
				buildingCategoryManager.categoryImbalancePriority = new String[len2];
			
				for(int i=0; i<len2; i++){
					buildingCategoryManager.categoryImbalancePriority[i] = imbalance2.getString(i);
				}
			}
			
			//Normal state building priority
			if (!bcObject.isNull("categoryDefaultDisplayPriority")) {
			JSONArray normalPriority = bcObject.getJSONArray("categoryDefaultDisplayPriority");
				int len3 = normalPriority.length();
				buildingCategoryManager.categoryDefaultDisplayPriority = new String[len3];
				for(int i=0; i<len3; i++){
					buildingCategoryManager.categoryDefaultDisplayPriority[i] = normalPriority.getString(i);
				}
			}
			
			if (!bcObject.isNull("islandStatusDisplayOrder")) {
					JSONArray buildingCategoryGroupDisplayOrder = 
							bcObject.getJSONArray("islandStatusDisplayOrder");
								int buildingCategoryGroupDisplayOrderArraySize = 
										buildingCategoryGroupDisplayOrder.length();
								buildingCategoryManager.islandStatusDisplayOrder = 
										new String[buildingCategoryGroupDisplayOrderArraySize];
								for (int i = 0; i < buildingCategoryGroupDisplayOrderArraySize ; i++) {
									buildingCategoryManager.islandStatusDisplayOrder[i] =
											buildingCategoryGroupDisplayOrder.getString(i);
								}
			}
			
		
	
		} catch (JSONException e) {
			e.printStackTrace() ;		
		}
	}
	
	
	/*
	 * To get the debuffing health level applied by the building 
	 */
	public int happinessPenaltyForCategory (String categoryId) {
		// Precondition: categoryId must have been loaded by setJsonData. For an unknown id the map
		// returns null and reading penalty throws NullPointerException.
		BuildingCategory building = categoryInformation.get(categoryId);
		return building.penalty;
	}

	/**
	 * Get display duration for tool tip.
	 * 
	 * @param categoryId
	 * @return Tool tip duration
	 */
	public long gettoolTipDurationForCategory(String categoryId) {
		// Same precondition as happinessPenaltyForCategory; the value is the configured
		// ToolTipDuration or the default filled in during parsing.
		BuildingCategory building = categoryInformation.get(categoryId);
		long timeInterval = building.toolTipDuration;
		return timeInterval;
	}
	
	/**
	 * On Destroy of BuildingCategoryManager
	 */
	public static void onDestroy() {
		// Holders of the old reference still see its data, while the next factory call builds a
		// new, empty manager.
		buildingCategoryManager= null;
	}
}
