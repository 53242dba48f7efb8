/*
 * Holds the building catalogue as one shared instance. It parses a "BuildingConfig" JSON object
 * into BuildingBean entries, each with up to three BuildingLevel entries keyed "1" to "3".
 * mergeBuildings later updates matching entries in place, adds new ones and removes ones flagged
 * as deleted, and persistBuildings writes the list to a file. Keys the parsers do not read are
 * kept in per-building and per-level maps. parseBuildingsFromJSON passes JSONException to its
 * caller, while mergeBuildings, mergeBuildingLevels and persistBuildings catch it and set
 * TapResortSplash's parsing-error flag.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingManager {
	/**
	 * Static and set by the constructor, so it holds the context passed to the first getInstance
	 * call; setCategoryBonuses and persistBuildings read it.
	 */
	private static Context context = null;
	/**
	 * The list every parse, merge, lookup and persist works on; allBuildings hands out this same
	 * list.
	 */
	ArrayList<BuildingBean> buildings;

	private static BuildingManager buildingManager = null;
	
	/**
	 * Raised by one on each updateUnrecognizedBuildingsCount call and reset only when a new
	 * instance is made.
	 */
	private int unrecognizedBuidingsCount = 0;

	private BuildingManager(Context context) {
		BuildingManager.context = context;

		buildings = new ArrayList<BuildingBean>();
	}

	/**
	 * Lazily creates the single instance; ctx is used only when no instance exists, so later calls
	 * with another context get the first one back until onDestroy clears it.
	 */
	public static BuildingManager getInstance(Context ctx) {
		if (buildingManager == null) {
			buildingManager = new BuildingManager(ctx);
			Log.d("Manager", "BuildingManager::Making New BuildingManager!");
		}
		return buildingManager;
	}
	
	public void updateUnrecognizedBuildingsCount() {
		unrecognizedBuidingsCount++;
	}

	/**
	 * Appends one BuildingBean per usable entry of "BuildingConfig" to the list without clearing
	 * it. Entries are visited in the JSONObject's key iteration order, which matters because of
	 * the break below.
	 */
	public void parseBuildingsFromJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		JSONObject buildingConfig = json.getJSONObject("BuildingConfig");
		Iterator<String> keys = buildingConfig.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// An entry whose value is an empty string is skipped and never becomes a building.
			if ("".equals(buildingConfig.getString(key))) continue;
			JSONObject buildingJSON = buildingConfig.getJSONObject(key);

			BuildingBean building = new BuildingBean();

			// getString throws JSONException when "1" is absent, so each building entry must carry
			// a level "1"; an empty-string level "1" drops the whole building.
			if ("".equals(buildingJSON.getString("1"))) {
				continue;
			}
			
			
			//ExtraShopInfo - a building without it stops the parsing
			if (buildingJSON.isNull("extraShopInfo")) {
				// The key of the building that ends the parse is logged.
				Log.d("BoxImage", key);
				break;
			}

			JSONObject extraShopInfo = buildingJSON.getJSONObject("extraShopInfo");
			Iterator<String> keys2 = extraShopInfo.keys();
			while (keys2.hasNext()) {
				String key2 = (String)keys2.next();
				// Null-valued shop-info keys are not copied, so they stay absent from the
				// building's map.
				if (!extraShopInfo.isNull(key2)) {
					building.extraShopInfo.put(key2, extraShopInfo.opt(key2));

				}
			}


			building.id = key;

			// Dock and airport are recognised only by these exact keys, not by any flag in the
			// JSON.
			if ("Dock".equals(key)) {
				building.isDock = true;
			} else if ("Airport".equals(key)) {
				building.isAirport = true;
			}

			if (!buildingJSON.isNull("can_be_visited")) {
				// Only the value 1 counts as true; 0, 2 or any other number gives false.
				building.canBeVisited = buildingJSON.getInt("can_be_visited") == 1;
			}

			if (!buildingJSON.isNull("description")) {
				building.description = buildingJSON.getString("description");
			}

			if (!buildingJSON.isNull("footprint_height")) {
				building.footPrintHeight = buildingJSON.getInt("footprint_height");
			}

			if (!buildingJSON.isNull("footprint_width")) {
				building.footPrintWidth = buildingJSON.getInt("footprint_width");
			}

			if (!buildingJSON.isNull("hide_from_shop")) {
				building.hideFromShop = buildingJSON.getInt("hide_from_shop") == 1;
			}

			if (!buildingJSON.isNull("is_aquatic")) {
				building.isAquatic = buildingJSON.getInt("is_aquatic") == 1;
			}

			if (!buildingJSON.isNull("is_deleted")) {
				building.isDeleted = buildingJSON.getInt("is_deleted") == 1;
			}

			if (!buildingJSON.isNull("shop_thumbnail")) {
				building.setThumbnailOverride(buildingJSON.getString("shop_thumbnail"));
			}

			// The category array is copied into a new String array of the same length, replacing
			// any earlier one.
			if (!buildingJSON.isNull("buildingCategories")) {
				JSONArray temp = buildingJSON.getJSONArray("buildingCategories");
				int size = temp.length();
				building.promotedBuildingCategories = new String[size];
				for(int i = 0; i < size; i++) {
					building.promotedBuildingCategories[i] = temp.getString(i);
				}
			}

			// Levels are appended in the order 1, 2, 3, and each one gets a back reference to its
			// owning building at the list position it was added to.
			if (!buildingJSON.isNull("1") && !"".equals(buildingJSON.getString("1"))) {
				building.buildingLevels.add(parseBuildingLevel(buildingJSON.getJSONObject("1"), "1"));
				building.buildingLevels.get(0).building = building;
			}

			if (!buildingJSON.isNull("2") && !"".equals(buildingJSON.getString("2"))) {
				building.buildingLevels.add(parseBuildingLevel(buildingJSON.getJSONObject("2"), "2"));
				building.buildingLevels.get(1).building = building;
			}

			if (!buildingJSON.isNull("3") && !"".equals(buildingJSON.getString("3"))) {
				building.buildingLevels.add(parseBuildingLevel(buildingJSON.getJSONObject("3"), "3"));
				building.buildingLevels.get(2).building = building;
			}

			// Runs after the named fields so that every key not handled above (such as
			// "shop_thumbnail" or "buildingCategories", which it does not exclude) also ends up in
			// extraShopInfo.
			checkForExtras(buildingJSON, building);

			buildings.add(building);
		}
	}

	//Check for what might have been missed parsing the building JSON
	private void checkForExtras(JSONObject buildingJSON, BuildingBean building) {
		// Copies each key outside the fixed skip list into extraShopInfo with opt, overwriting any
		// entry already stored under that key, including ones copied from "extraShopInfo" itself.
		Iterator<String> keys = buildingJSON.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if ("can_be_visited".equals(key)) continue;
			if ("description".equals(key)) continue;
			if ("footprint_height".equals(key)) continue;
			if ("footprint_width".equals(key)) continue;
			if ("hide_from_shop".equals(key)) continue;
			if ("is_aquatic".equals(key)) continue;
			if ("is_deleted".equals(key)) continue;
			if ("1".equals(key)) continue;
			if ("2".equals(key)) continue;
			if ("3".equals(key)) continue;
			if ("extraShopInfo".equals(key)) continue;
			building.extraShopInfo.put(key, buildingJSON.opt(key));
		}
	}

	/**
	 * Builds a fresh level from its JSON, leaving fields whose keys are absent or null at the
	 * BuildingLevel defaults, except people_attracted and profit_per_visitor_v2, which always get
	 * a value.
	 */
	private BuildingLevel parseBuildingLevel(JSONObject buildingLevelJSON, String levelId) throws JSONException {
		BuildingLevel buildingLevel = new BuildingLevel();
		buildingLevel.id = levelId;

		if (!buildingLevelJSON.isNull("attraction")) {
			buildingLevel.attraction = (short) buildingLevelJSON.getInt("attraction");
		}

		if (!buildingLevelJSON.isNull("category_bonuses")) {

			JSONObject categoryBonusesJSON = buildingLevelJSON.getJSONObject("category_bonuses");
			// Bonus values are read as strings and parsed; an empty string is skipped, while a
			// non-numeric one makes Integer.parseInt throw NumberFormatException out of this
			// method.
			Iterator<String> keys = categoryBonusesJSON.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (!categoryBonusesJSON.isNull(key)) {
					String temp = categoryBonusesJSON.getString(key);
					if ("".equals(temp)) continue;

					buildingLevel.catagoryBonuses.put(key, Integer.parseInt(temp));
				}
			}	
		}

		if (!buildingLevelJSON.isNull("construction_duration")) {
			buildingLevel.constructionDuraion = buildingLevelJSON.getLong("construction_duration");
		}

		if (!buildingLevelJSON.isNull("is_cost_premium")) {
			int temp = buildingLevelJSON.getInt("is_cost_premium");
			buildingLevel.isCostPremium = temp == 1;
		}

		// is_cost_premium must be read before cost, because it picks the currency: with
		// is_cost_premium 1 and cost 50 the level gets 50 shells and 0 cash, otherwise 50 cash and
		// 0 shells.
		if (!buildingLevelJSON.isNull("cost")) {
			if (buildingLevel.isCostPremium) {
				buildingLevel.costInShells = buildingLevelJSON.getInt("cost");
				buildingLevel.costInCash = 0;
			} else {
				buildingLevel.costInCash = buildingLevelJSON.getInt("cost");
				buildingLevel.costInShells = 0;
			}
		}

		if (!buildingLevelJSON.isNull("description")) {
			buildingLevel.description = buildingLevelJSON.getString("description");
		}

		if (!buildingLevelJSON.isNull("door_location_x")) {
			buildingLevel.doorLocationX = buildingLevelJSON.getInt("door_location_x");
		}

		if (!buildingLevelJSON.isNull("door_location_y")) {
			buildingLevel.doorLocationY = buildingLevelJSON.getInt("door_location_y");
		}

		if (!buildingLevelJSON.isNull("is_fast_upgrade_cost_premium")) {
			int temp = buildingLevelJSON.getInt("is_fast_upgrade_cost_premium");
			buildingLevel.isFastUpgradeCostPremium = temp == 1;
		}

		// Same currency split as cost, driven by is_fast_upgrade_cost_premium read just above.
		if (!buildingLevelJSON.isNull("fast_upgrade_cost")) {
			if (buildingLevel.isFastUpgradeCostPremium) {
				buildingLevel.fastUpgradeCostInShells = buildingLevelJSON.getInt("fast_upgrade_cost");
				buildingLevel.fastUpgradeCostInCash = 0;
			} else {
				buildingLevel.fastUpgradeCostInCash = buildingLevelJSON.getInt("fast_upgrade_cost");
				buildingLevel.fastUpgradeCostInShells = 0;
			}
		}

		if (!buildingLevelJSON.isNull("footprint_origin_x")) {
			buildingLevel.footPrintOriginX = buildingLevelJSON.getInt("footprint_origin_x");
		}

		if (!buildingLevelJSON.isNull("footprint_origin_y")) {
			buildingLevel.footPrintOriginY = buildingLevelJSON.getInt("footprint_origin_y");
		}

		if (!buildingLevelJSON.isNull("image")) {
			buildingLevel.image = buildingLevelJSON.getString("image");
		}

		if (!buildingLevelJSON.isNull("image_height")) {
			buildingLevel.imageHeight = buildingLevelJSON.getInt("image_height");
		}

		if (!buildingLevelJSON.isNull("image_width")) {
			buildingLevel.imageWidth = buildingLevelJSON.getInt("image_width");
		}

		if (!buildingLevelJSON.isNull("in_use_duration")) {
			buildingLevel.inUseDuration = buildingLevelJSON.getInt("in_use_duration");
		}

		if (!buildingLevelJSON.isNull("is_deleted")) {
			int temp = buildingLevelJSON.getInt("is_deleted");
			buildingLevel.isDeleted = temp == 1;
		}

		if (!buildingLevelJSON.isNull("max_bank")) {
			buildingLevel.maxBank = buildingLevelJSON.getInt("max_bank");
		}


		// The flag tells a configured zero apart from a missing value, since both leave
		// peopleAttracted at 0.
		if (!buildingLevelJSON.isNull("people_attracted")) {
			// The int is narrowed to short, so values outside the short range wrap.
			buildingLevel.peopleAttracted = (short) buildingLevelJSON.getInt("people_attracted");
			buildingLevel.peopleAttractedIsSet = true;
		} else {
			buildingLevel.peopleAttracted = 0;
			buildingLevel.peopleAttractedIsSet = false;
		}

		if (!buildingLevelJSON.isNull("buildingCategories")) {
			JSONArray temp = buildingLevelJSON.getJSONArray("buildingCategories");
			int size = temp.length();
			buildingLevel.promotedBuildingCategories = new String[size];
			for(int i = 0; i < size; i++) {
				buildingLevel.promotedBuildingCategories[i] = temp.getString(i);
			}
		}

		if (buildingLevelJSON.isNull("profit_per_visitor")) {

		}

		// A negative or absent v2 value falls back to half the level number: level "3" gives 3 *
		// 0.5 = 1.5, level "1" gives 0.5.
		if (!buildingLevelJSON.isNull("profit_per_visitor_v2")) {
			float temp = (float) buildingLevelJSON.getDouble("profit_per_visitor_v2");
			if (temp < 0) {
				buildingLevel.profitPerVisitor = Integer.parseInt(buildingLevel.id) * 0.5f;
			} else {
				buildingLevel.profitPerVisitor = temp;
			}
		} else {
			buildingLevel.profitPerVisitor = Integer.parseInt(buildingLevel.id) * 0.5f;
		}

		if (!buildingLevelJSON.isNull("unlock_at_level")) {
			buildingLevel.unlockAtLevel = (short) buildingLevelJSON.getInt("unlock_at_level");
		}

		if (!buildingLevelJSON.isNull("xp_gained_from_purchase")) {
			buildingLevel.xpGained = buildingLevelJSON.getInt("xp_gained_from_purchase");
		}

		// Keys not read above, such as "buildingCategories", are kept in the level's extraInfo
		// map.
		checkForExtrasForLevel(buildingLevelJSON, buildingLevel);

		return buildingLevel;
	}

	/**
	 * Same idea as checkForExtras but for one level: every key outside the list of level fields is
	 * stored in extraInfo with its raw value.
	 */
	private void checkForExtrasForLevel(JSONObject buildingLevelJSON, BuildingLevel buildingLevel) {
		Iterator<String> keys = buildingLevelJSON.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if ("attraction".equals(key)) continue;
			if ("category_bonuses".equals(key)) continue;
			if ("construction_duration".equals(key)) continue;
			if ("is_cost_premium".equals(key)) continue;
			if ("cost".equals(key)) continue;
			if ("description".equals(key)) continue;
			if ("door_location_x".equals(key)) continue;
			if ("door_location_y".equals(key)) continue;
			if ("is_fast_upgrade_cost_premium".equals(key)) continue;
			if ("fast_upgrade_cost".equals(key)) continue;
			if ("footprint_origin_x".equals(key)) continue;
			if ("footprint_origin_y".equals(key)) continue;
			if ("image".equals(key)) continue;
			if ("image_height".equals(key)) continue;
			if ("image_width".equals(key)) continue;
			if ("in_use_duration".equals(key)) continue;
			if ("is_deleted".equals(key)) continue;
			if ("max_bank".equals(key)) continue;
			if ("people_attracted".equals(key)) continue;
			if ("profit_per_visitor".equals(key)) continue;
			if ("profit_per_visitor_v2".equals(key)) continue;
			if ("unlock_at_level".equals(key)) continue;
			if ("xp_gained_from_purchase".equals(key)) continue;

			buildingLevel.extraInfo.put(key, buildingLevelJSON.opt(key));
		}

	}

	/**
	 * Only touches buildings already in the list, so it has to run after they are parsed or merged
	 * to give every level a full bonus map.
	 */
	public void applyCategoryBonuses() {
		int size = buildings.size();
		ArrayList<BuildingLevel> temp;
		int size2;
		for (int i = 0; i < size; i++) {
			temp = buildings.get(i).buildingLevels;
			size2 = temp.size();
			for (int j = 0; j < size2; j++) {
				BuildingLevel buildingLevel = temp.get(j);
				setCategoryBonuses(buildingLevel);
			}
		}
	}

	/**
	 * When categories are known, every category gets an entry: with categories {A, B} and
	 * catagoryBonuses {A: 5} the result is {A: 5, B: 0}. Bonus keys that are not known categories
	 * are not copied, and put never removes entries from earlier calls.
	 */
	private void setCategoryBonuses(BuildingLevel buildingLevel) {
		BuildingCategoryManager categoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		if (categoryManager.categoryInformation.size() > 0) {
			Set<String> categoryNames = categoryManager.categoryInformation.keySet();
			for (String category : categoryNames) {
				if (buildingLevel.catagoryBonuses.containsKey(category) && (buildingLevel.catagoryBonuses.get(category) != null)) {
					buildingLevel.allCategoryBonuses.put(category, buildingLevel.catagoryBonuses.get(category));
				} else {
					buildingLevel.allCategoryBonuses.put(category, 0);
				}
			}
		} else {
			// With no category information loaded, a fixed set of four keys is filled with zero so
			// the map is never left empty.
			buildingLevel.allCategoryBonuses.put("F", 0);
			buildingLevel.allCategoryBonuses.put("E", 0);
			buildingLevel.allCategoryBonuses.put("_Lx", 0);
			buildingLevel.allCategoryBonuses.put("Lo", 0);
		}
	}

	/**
	 * Applies a partial config on top of the current list: matching buildings are updated field by
	 * field, unknown ids are added, and flagged ones are removed. A JSONException anywhere stops
	 * the merge, sets the splash parsing-error flag, and leaves earlier changes in place.
	 */
	public void mergeBuildings(String jsonString) {
		Log.d("Testing", "Merging Buildings");

		JSONObject buildingConfig;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			// A payload without "BuildingConfig" leaves the list untouched.
			if (json.isNull("BuildingConfig")) return;
			buildingConfig = json.getJSONObject("BuildingConfig");

			Iterator<String> keys = buildingConfig.keys();

			boolean add = false;
			boolean delete = false;

			while (keys.hasNext()) {

				String key = (String) keys.next();

				// Removal is triggered by any of: an empty-string entry, is_deleted set to 1, an
				// empty-string level "1", or level "1" with is_deleted set to 1.
				if ("".equals(buildingConfig.getString(key))) {
					delete = true;
					delete = removeBuildingWithIdentifier(key);
					break;
				}

				JSONObject buildingJSON = buildingConfig.getJSONObject(key);

				if ( !( buildingJSON.isNull("is_deleted")) && 1 == buildingJSON.getInt("is_deleted")) {
					delete = true;
					delete = removeBuildingWithIdentifier(key);
					break;
				}

				if (!buildingJSON.isNull("1")) {
					if ("".equals(buildingJSON.getString("1"))) {
						delete = true;
						delete = removeBuildingWithIdentifier(key);
						break;
					}

					JSONObject level1JSON = buildingJSON.getJSONObject("1");

					// getInt throws when level "1" has no "is_deleted", which lands in the catch
					// below and ends the merge.
					if (1 == level1JSON.getInt("is_deleted")) {
						delete = true;
						delete = removeBuildingWithIdentifier(key);
						break;
					}
				}

				if (buildingJSON == JSONObject.NULL) {
					delete = true;
					delete = removeBuildingWithIdentifier(key);
					break;
				}

				BuildingBean building = null;

				if (!delete) {
					// Existing buildings are changed in place, so any field whose key is absent or
					// null keeps its previous value.
					building = getBuildingWithIdentifier(key);
					if (building == null) {
						// A new building gets only its id here; it is appended after all fields
						// are filled in.
						add = true;
						building = new BuildingBean();
						building.id = key;
					}

					if (!buildingJSON.isNull("extraShopInfo")) {
						JSONObject extraShopInfo = buildingJSON.getJSONObject("extraShopInfo");
						Iterator<String> keys2 = extraShopInfo.keys();
						while (keys2.hasNext()) {
							String key2 = (String)keys2.next();
							if (!extraShopInfo.isNull(key2)) {
								// Shop-info entries are merged key by key: keys in the payload
								// overwrite, and keys not in the payload are kept.
								building.extraShopInfo.put(key2, extraShopInfo.get(key2));
							}
						}
					}

					if (!buildingJSON.isNull("can_be_visited")) {
						int temp = buildingJSON.getInt("can_be_visited");
						building.canBeVisited = temp == 1;
					}

					if (!buildingJSON.isNull("description")) {
						building.description = buildingJSON.getString("description");
					}

					if (!buildingJSON.isNull("footprint_height")) {
						building.footPrintHeight = buildingJSON.getInt("footprint_height");
					}

					if (!buildingJSON.isNull("footprint_width")) {
						building.footPrintWidth = buildingJSON.getInt("footprint_width");
					}

					if (!buildingJSON.isNull("hide_from_shop")) {
						int temp = buildingJSON.getInt("hide_from_shop");
						building.hideFromShop = temp == 1;
					}

					if (!buildingJSON.isNull("is_aquatic")) {
						int temp = buildingJSON.getInt("is_aquatic");
						building.isAquatic = temp == 1;
					}

					if (!buildingJSON.isNull("is_deleted")) {
						int temp = buildingJSON.getInt("is_deleted");
						building.isDeleted = temp == 1;
					}

					if (!buildingJSON.isNull("shop_thumbnail")) {
						building.setThumbnailOverride(buildingJSON.getString("shop_thumbnail"));
					}

					if (!buildingJSON.isNull("buildingCategories")) {
						JSONArray temp = buildingJSON.getJSONArray("buildingCategories");
						int size = temp.length();
						building.promotedBuildingCategories = new String[size];
						for(int i = 0; i < size; i++) {
							building.promotedBuildingCategories[i] = temp.getString(i);
						}
					}

					// Each present level is merged on its own, so a payload carrying only level
					// "2" leaves levels 1 and 3 as they were.
					if(!buildingJSON.isNull("1")) {
						mergeBuildingLevels(buildingJSON.getJSONObject("1"), "1", building);
					}

					if(!buildingJSON.isNull("2")) {
						mergeBuildingLevels(buildingJSON.getJSONObject("2"), "2", building);
					}

					if(!buildingJSON.isNull("3")) {
						mergeBuildingLevels(buildingJSON.getJSONObject("3"), "3", building);
					} else if(!buildingJSON.isNull(key)) {
						building.extraShopInfo.put(key, buildingJSON.get(key));
					}
				}

				checkForExtras(buildingJSON, building);

				// add is reset before the next key so that only buildings created in this
				// iteration are appended and marked as new this session.
				if (add) {
					add = false;
					building.newThisSession = true;
					buildings.add(building);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			TapResortSplash.setParsingErrorOccured(true);
		}
	}

	/**
	 * Updates or creates one level of a building. Its own JSONException catch means a bad level
	 * only sets the splash error flag and leaves the merge of other levels and buildings going.
	 */
	private void mergeBuildingLevels(JSONObject buildingLevelJSON, String levelId, BuildingBean building) {
		try {
			// getString throws when "is_deleted" is missing, so each merged level must carry it;
			// an empty string or 1 removes the level by id.
			if ("".equals(buildingLevelJSON.getString("is_deleted"))) {
				building.removeBuildingLevelWithIdentifier(levelId);
				return;
			}

			if (buildingLevelJSON.getInt("is_deleted") == 1) {
				building.removeBuildingLevelWithIdentifier(levelId);
				return;
			}

			boolean add = false;
			BuildingLevel buildingLevel = building.getBuildingLevelWithIdentifier(levelId);
			// A missing level is created with just its id and is appended only after all fields
			// are set.
			if (buildingLevel == null) {
				add = true;
				buildingLevel = new BuildingLevel();
				buildingLevel.id = levelId;
			}

			if (!buildingLevelJSON.isNull("attraction")) {
				buildingLevel.attraction = (short) buildingLevelJSON.getInt("attraction");
			}

			if (!buildingLevelJSON.isNull("category_bonuses")) {
				JSONObject categoryBonusesJSON = buildingLevelJSON.getJSONObject("category_bonuses");
				Iterator<String> keys = categoryBonusesJSON.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (!categoryBonusesJSON.isNull(key)) {
						String temp = categoryBonusesJSON.getString(key);
						if ( (temp == null) || ("".equals(temp)) ) continue;
						buildingLevel.catagoryBonuses.put(key, Integer.parseInt(temp));
					}
				}	
			}

			if (!buildingLevelJSON.isNull("construction_duration")) {
				buildingLevel.constructionDuraion = buildingLevelJSON.getLong("construction_duration");
			}

			if (!buildingLevelJSON.isNull("is_cost_premium")) {
				buildingLevel.isCostPremium = buildingLevelJSON.getInt("is_cost_premium") == 1;
			}

			if (!buildingLevelJSON.isNull("cost")) {
				if (buildingLevel.isCostPremium) {
					buildingLevel.costInShells = buildingLevelJSON.getInt("cost");
					buildingLevel.costInCash = 0;
				} else {
					buildingLevel.costInCash = buildingLevelJSON.getInt("cost");
					buildingLevel.costInShells = 0;
				}
			} else {
				// Without a new cost, the stored amount moves to the currency the premium flag now
				// names: a level with 100 cash whose payload sets is_cost_premium to 1 ends with
				// 100 shells and 0 cash.
				if (buildingLevel.isCostPremium) {
					if (buildingLevel.costInCash != 0) {
						buildingLevel.costInShells = buildingLevel.costInCash;
						buildingLevel.costInCash = 0;
					}
				} else {
					if (buildingLevel.costInShells != 0) {
						buildingLevel.costInCash = buildingLevel.costInShells;
						buildingLevel.costInShells = 0;
					}
				}
			}

			if (!buildingLevelJSON.isNull("description")) {
				buildingLevel.description = buildingLevelJSON.getString("description");
			}

			if (!buildingLevelJSON.isNull("door_location_x")) {
				buildingLevel.doorLocationX = buildingLevelJSON.getInt("door_location_x");
			}

			if (!buildingLevelJSON.isNull("door_location_y")) {
				buildingLevel.doorLocationY = buildingLevelJSON.getInt("door_location_y");
			}

			if (!buildingLevelJSON.isNull("is_fast_upgrade_cost_premium")) {
				buildingLevel.isFastUpgradeCostPremium = buildingLevelJSON.getInt("is_fast_upgrade_cost_premium") == 1;
			}

			if (!buildingLevelJSON.isNull("fast_upgrade_cost")) {
				if (buildingLevel.isFastUpgradeCostPremium) {
					buildingLevel.fastUpgradeCostInShells = buildingLevelJSON.getInt("fast_upgrade_cost");
					buildingLevel.fastUpgradeCostInCash = 0;
				} else {
					buildingLevel.fastUpgradeCostInCash = buildingLevelJSON.getInt("fast_upgrade_cost");
					buildingLevel.fastUpgradeCostInShells = 0;
				}
			} else {
				// Same currency move for the fast-upgrade cost when the payload changes only its
				// premium flag.
				if (buildingLevel.isFastUpgradeCostPremium) {
					if (buildingLevel.fastUpgradeCostInCash != 0) {
						buildingLevel.fastUpgradeCostInShells = buildingLevel.fastUpgradeCostInCash;
						buildingLevel.fastUpgradeCostInCash = 0;
					}
				} else {
					if (buildingLevel.fastUpgradeCostInShells != 0) {
						buildingLevel.fastUpgradeCostInCash = buildingLevel.fastUpgradeCostInShells;
						buildingLevel.fastUpgradeCostInShells = 0;
					}
				}

			}

			if (!buildingLevelJSON.isNull("footprint_origin_x")) {
				buildingLevel.footPrintOriginX = buildingLevelJSON.getInt("footprint_origin_x");
			}

			if (!buildingLevelJSON.isNull("footprint_origin_y")) {
				buildingLevel.footPrintOriginY = buildingLevelJSON.getInt("footprint_origin_y");
			}

			if (!buildingLevelJSON.isNull("image")) {
				buildingLevel.image = buildingLevelJSON.getString("image");
			}

			if (!buildingLevelJSON.isNull("image_height")) {
				buildingLevel.imageHeight = buildingLevelJSON.getInt("image_height");
			}

			if (!buildingLevelJSON.isNull("image_width")) {
				buildingLevel.imageWidth = buildingLevelJSON.getInt("image_width");
			}

			if (!buildingLevelJSON.isNull("in_use_duration")) {
				buildingLevel.inUseDuration = buildingLevelJSON.getInt("in_use_duration");
			}

			if (!buildingLevelJSON.isNull("is_deleted")) {
				buildingLevel.isDeleted = buildingLevelJSON.getInt("is_deleted") == 1;
			}

			if (!buildingLevelJSON.isNull("max_bank")) {
				buildingLevel.maxBank = buildingLevelJSON.getInt("max_bank");
			}


			// Unlike most fields, a missing people_attracted resets the stored value to 0 and
			// clears the flag rather than keeping the old value.
			if (!buildingLevelJSON.isNull("people_attracted")) {
				buildingLevel.peopleAttracted = (short) buildingLevelJSON.getInt("people_attracted");
				buildingLevel.peopleAttractedIsSet = true;
			} else {
				buildingLevel.peopleAttracted = 0;
				buildingLevel.peopleAttractedIsSet = false;
			}

			if (!buildingLevelJSON.isNull("buildingCategories")) {
				JSONArray temp = buildingLevelJSON.getJSONArray("buildingCategories");
				int size = temp.length();
				buildingLevel.promotedBuildingCategories = new String[size];
				for(int i = 0; i < size; i++) {
					buildingLevel.promotedBuildingCategories[i] = temp.getString(i);
				}
			}

			if (!buildingLevelJSON.isNull("profit_per_visitor")) {
				
			}

			// Also reset on every merge: a missing or negative v2 value gives half the level
			// number, so level "2" gets 1.0.
			if (!buildingLevelJSON.isNull("profit_per_visitor_v2")) {
				float temp = (float) buildingLevelJSON.getDouble("profit_per_visitor_v2");
				if (temp < 0) {
					buildingLevel.profitPerVisitor = Integer.parseInt(buildingLevel.id) * 0.5f;
				} else {
					buildingLevel.profitPerVisitor = temp;
				}
			} else {
				buildingLevel.profitPerVisitor = Integer.parseInt(buildingLevel.id) * 0.5f;
			}

			if (!buildingLevelJSON.isNull("unlock_at_level")) {
				buildingLevel.unlockAtLevel = (short) buildingLevelJSON.getInt("unlock_at_level");
			}

			if (!buildingLevelJSON.isNull("xp_gained_from_purchase")) {
				buildingLevel.xpGained = buildingLevelJSON.getInt("xp_gained_from_purchase");
			}

			checkForExtrasForLevel(buildingLevelJSON, buildingLevel);

			// The back reference is set at index levelId - 1, so level "2" is expected at list
			// position 1.
			if (add) {
				building.buildingLevels.add(buildingLevel);
				building.buildingLevels.get(Integer.parseInt(levelId) - 1).building = building;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			TapResortSplash.setParsingErrorOccured(true);
		}
	}

	/**
	 * Returns the internal list itself, so changes made by callers change the manager's data.
	 */
	public ArrayList<BuildingBean> allBuildings() {
		return buildings;
	}

	/**
	 * Linear search by exact id, returning the first match or null when none matches.
	 */
	public BuildingBean getBuildingWithIdentifier(String identifier) {
		BuildingBean tempBuilding;
		int size = buildings.size();
		for (int i = 0; i < size; i++) {
			tempBuilding = buildings.get(i);
			if (tempBuilding.id.equals(identifier)) {
				return tempBuilding;
			}
		}
		return null;
	}

	/**
	 * Removes only the first building whose id matches and reports whether one was removed; the
	 * boolean feeds the delete flag in mergeBuildings.
	 */
	private boolean removeBuildingWithIdentifier(String identifier) {
		int size = buildings.size();
		for(int i = 0; i < size; i++) {
			BuildingBean temp = buildings.get(i);
			if(temp.id.equals(identifier)) {
				buildings.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the list to BuildingConfig.xml in the app's files directory as ConfigQueue elements,
	 * each holding up to ten buildings. Returns true only when the last batch and the closing tag
	 * were written; an empty list writes just the opening fragment and returns false.
	 */
	public boolean persistBuildings() {
		boolean success = false;
		FileOutputStream outPut = null;
		JSONObject buildingJSON;
		JSONObject buildingConfigJSON;
		String urlEncodedString;
		int size;
		byte[] arr;
		try {
			
			buildingJSON = new JSONObject();
			buildingConfigJSON = new JSONObject();

			try {
				File file = new File(context.getFilesDir() + File.separator + "BuildingConfig.xml");
				
				// The stream opens in append mode, so each call adds to whatever the file already
				// holds.
				outPut = new FileOutputStream(file, true);
				arr = "<ConfigQueue value= \"".getBytes();
				
				outPut.write(arr);
				size = buildings.size();
				Log.d("BoxImage", "Size" + size);
				for(int i = 0; i < size; i++) {
					// Each building is stored as its toJSONString text, so inside the batch it is
					// a quoted string value rather than a nested object.
					buildingJSON.put(buildings.get(i).id, buildings.get(i).toJSONString());
					// write a batch every 10 buildings and after the last one
					if (((i + 1) % 10 == 0) || ((size - 1) == i)) {
						
						buildingConfigJSON.put("BuildingConfig", buildingJSON);
						
						// URL-encoding turns the JSON's quotes into percent escapes, so they
						// cannot end the value attribute early.
						urlEncodedString = URLEncoder.encode(buildingConfigJSON.toString(), "US-ASCII");
						outPut.write(urlEncodedString.getBytes());
						
						if (i != (size - 1)) {
							arr = "\"/><ConfigQueue value= \"".getBytes();
							Log.d("BoxImage", "<ConfigQueue" + i);
						} else {
							arr = "\"/></ConfigQueueBatch>".getBytes();
							success = true;
							Log.d("BoxImage", "</ConfigQueueBatch>");
						}
						outPut.write(arr);
						// Fresh objects make each batch hold only the buildings added since the
						// last flush.
						buildingConfigJSON = new JSONObject();
						buildingJSON = new JSONObject();
					}
					// The splash progress bar moves by 8 once, halfway through: with 23 buildings
					// at i = 11.
					if (i == size / 2) {
						TapResortSplash.incrementProgressBarCount(8);
					}
				}
			} finally {
				outPut.close();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			TapResortSplash.setParsingErrorOccured(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			TapResortSplash.setParsingErrorOccured(true);
		} catch (IOException e) {
			e.printStackTrace();
			TapResortSplash.setParsingErrorOccured(true);
		}
		
		return success;
	}

	/**
	 * Drops the shared instance, so the next getInstance builds a new one with an empty list and
	 * takes the context it is given.
	 */
	public static void onDestroy() {
		buildingManager = null;
	}

	/**
	 * Asks every building in the list to mark its own images as wanted.
	 */
	public void markImagesAsNeededOrWanted() {
		int size = buildings.size();
		for(int i = 0; i < size; i++) {
			buildings.get(i).markImagesAsWanted();
		}
	}

}
