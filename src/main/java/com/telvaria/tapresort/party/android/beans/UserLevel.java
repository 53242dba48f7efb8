/*
 * Holds one game level's XP threshold, attraction cap, coin and shell bonuses, per-island levels,
 * coin offers and badge names as public fields. Levels can be chained through nextLevel.
 * getOfferCoins and getOfferShells read one coin-offer row, markBadgeImagesAsNeeded passes every
 * badge name to the shared download queue, and toJSONString turns the fields into a JSONObject.
 */
package com.telvaria.tapresort.party.android.beans;

import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import org.json.JSONArray;
import org.json.JSONObject;

//This holds the information for a given Level in the game. 
public class UserLevel{
	public int id;
	public int xpNeeded;
	public int maxAttraction;
	public int coinBonus;
	public int shellBonus;
	public int[] islandLevels = null;
	/**
	 * Each row is read as a pair: index 0 holds coins and index 1 holds shells, as used by
	 * getOfferCoins and getOfferShells.
	 */
	public int[][] coinOffers = null;
	public String[] badges = null;

	public int islandCount = 0;
	public UserLevel nextLevel = null;

	public int maxAttractions(){
		return maxAttraction;
	}

	public int getOfferCoins(int index){
		// An index at or past the row count gives 0 instead of an exception; with two offers,
		// getOfferCoins(2) returns 0.
		return (index < coinOffers.length)?coinOffers[index][0]:0;
	}
	public int getOfferShells(int index){
		return (index < coinOffers.length)?coinOffers[index][1]:0;
	}

	//mark the badge images of this level as needed for download
	public void markBadgeImagesAsNeeded(){
		for(int k = 0, size = badges.length; k < size;k++){
			FileDownloadQueue.getInstance(null).markImageAsNeeded(badges[k]);

		}
	}

	/**
	 * id, islandCount and nextLevel are not written. Any exception is printed, and the partly
	 * filled object is still returned.
	 */
	public JSONObject toJSONString(){
		JSONObject jsonBuildingLevel = new JSONObject();
		try{

			jsonBuildingLevel.put("XPNeeded", xpNeeded);
			jsonBuildingLevel.put("MaxAttractions", maxAttraction);
			jsonBuildingLevel.put("CoinBonus", coinBonus);
			jsonBuildingLevel.put("ShellBonus", shellBonus);
			int size = islandLevels.length;
			JSONArray islandJSONArray = new JSONArray();
			if(size!=0){
				for(int i=0;i<size;i++){
					islandJSONArray.put(islandLevels[i]);
				}
			}
			jsonBuildingLevel.put("IslandLevels", islandJSONArray);
			size = badges.length;
			JSONArray badgesJSONArray = new JSONArray();
			if(size!=0){
				for(int i=0;i<size;i++){
					badgesJSONArray.put(badges[i]);
				}
			}
			jsonBuildingLevel.put("Badges", badgesJSONArray);
			size = coinOffers.length;
			JSONArray coinOffersJSON = new JSONArray();
			if(size!=0){
				for(int i=0;i<size;i++){
					// Each offer row becomes its own nested JSONArray, so a row {500, 5} is
					// written as [500,5].
					int size2= coinOffers[i].length;
					JSONArray temp = new JSONArray();
					for(int j=0;j<size2;j++){
						temp.put(coinOffers[i][j]);
					}
					coinOffersJSON.put(temp);
				}
			}
			jsonBuildingLevel.put("CoinOffers", coinOffersJSON);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonBuildingLevel;
	}
}
