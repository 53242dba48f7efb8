/*
 * Keeps the singleton list of user levels, parsed from the "UserLevelConfig" object, whose keys
 * are numeric level ids. initWithJSON appends every level, while mergeWithJSON updates levels by
 * id, adds unknown ones and removes those sent as null. Both then sort the list with
 * UserLevelIdComparator and rebuild the nextLevel chain. Lookups work either by list index or by
 * id, persistUserLevel writes the list back keyed by id, and onDestroy drops the instance.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.comparators.UserLevelIdComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLevelsManager {

	private Context context = null;
	/**
	 * Shared instance; onDestroy clears it so the next getter call builds an empty one.
	 */
	private static UserLevelsManager userLevelManager = null;
	/**
	 * Sorted and chained through nextLevel after each init or merge; the index-based lookups
	 * depend on that order.
	 */
	public ArrayList<UserLevel> userLevels = null;
	
	private UserLevelsManager(Context applicationContext)
	{
		this.context = applicationContext;		
		userLevels = new ArrayList<UserLevel>();
	}
	
	
	/**
	 * Only the first caller's context is stored; later arguments are ignored.
	 */
	public static UserLevelsManager getUserLevelManager(Context applicationContext)
	{
		if (userLevelManager == null)
		{
			userLevelManager = new UserLevelsManager(applicationContext);
			Log.d("Manager", "UserLevelManager::Making New UserLevelManager!");
		}
		
		return userLevelManager;
	}
	
	/**
	 * Appends without clearing the list, so calling this twice duplicates every id. A missing
	 * required key throws a JSONException, which is caught below. Levels parsed before that stay
	 * in the list, unsorted and unlinked.
	 */
	public void initWithJSON(JSONObject aTapResortObject)
	{
			
		try {
			JSONObject levelsConfigs = null;
			int length;
			levelsConfigs = aTapResortObject.getJSONObject("UserLevelConfig");
			Iterator<String> keys = levelsConfigs.keys();
			String id = null;
			while (keys.hasNext())
			{
				id = keys.next();
				UserLevel userLevel = new UserLevel();
				JSONObject jsonLevelConfig = levelsConfigs.getJSONObject(id);
				
				// Each key must be a decimal integer; otherwise parseInt throws
				// NumberFormatException, which this method does not catch.
				userLevel.id = Integer.parseInt(id);
				userLevel.xpNeeded = jsonLevelConfig.getInt("XPNeeded");
				userLevel.maxAttraction = jsonLevelConfig.getInt("MaxAttractions");
				userLevel.coinBonus = jsonLevelConfig.getInt("CoinBonus");
				userLevel.shellBonus = jsonLevelConfig.getInt("ShellBonus");
				
				// Fetch Island Data
				JSONArray islandArray = jsonLevelConfig.getJSONArray("IslandLevels");
				length = islandArray.length();
				userLevel.islandLevels = new int[length];
				for (int i = 0; i < length; i++)
				{
					userLevel.islandLevels[i] = islandArray.getInt(i);
				}
				userLevel.islandCount = userLevel.islandLevels.length;
				
				//	Fetch Badges
				JSONArray badgeJSONArray = jsonLevelConfig.getJSONArray("Badges");
				length = badgeJSONArray.length();
				userLevel.badges = new String[length];
				for (int i = 0; i < length; i ++)
				{
					userLevel.badges[i] = badgeJSONArray.getString(i);
				}
				
				// Fetch Coin Offer
				JSONArray coinJSONArray = jsonLevelConfig.getJSONArray("CoinOffers");
				length = coinJSONArray.length();
				// Jagged array: each offer row keeps its own length from the JSON.
				userLevel.coinOffers = new int[length][];
				JSONArray tempArray = null;
				for (int i = 0; i < length; i++)
				{
					tempArray = coinJSONArray.getJSONArray(i);
					int length1 = tempArray.length();
					userLevel.coinOffers[i] = new int[length1];
					for (int j = 0; j < length1; j++)
					{
						userLevel.coinOffers[i][j] = tempArray.getInt(j);
					}
				}
				
				// Insert into the List.
				userLevels.add(userLevel);				
			}

			// Sort the List By IDs
			Collections.sort(userLevels, new UserLevelIdComparator());
			// Set the nextLevel pointer.   
			length = userLevels.size();
			// Links each level to the one after it in sorted order; e.g. ids parsed as 3,1,2 end
			// up 1→2→3. The last level's nextLevel is not assigned here.
			if (length > 1)
			{
				
				for (int i = 0; i < length - 1; i++)
				{
					userLevels.get(i).nextLevel = userLevels.get(i + 1);
				}				
			}
			
		} catch (JSONException e) {			
			// The error is only printed; the caller gets no signal that parsing stopped early.
			e.printStackTrace();
		}

	}
	
	/**
	 * This will merge the user stuff from old user with all the new user stuff.
	 * It will keep looking for ids, if found it for that id it will change the xpNeeded and other stuff.
	 * If it cannot find the xp id, then it will add it to it's main arraylist.
	 * @param aInputData object holding the "UserLevelConfig" entries to merge
	 */
	public void mergeWithJSON(JSONObject aInputData)
	{
		// Any exception ends the whole merge, and keys already applied stay applied without the
		// final sort and relink.
		try {
			JSONObject levelsConfigs = null;
			// Set when the current key had no existing level, so the new object gets appended
			// after its fields are filled.
			boolean newLevel = false;
			// With the key absent or null, nothing changes and the list is not re-sorted.
			if (!aInputData.isNull("UserLevelConfig"))
			{
			int length;
			levelsConfigs = aInputData.getJSONObject("UserLevelConfig");
			Iterator<String> keys = levelsConfigs.keys();
			String id = null;
			JSONObject jsonLevelConfig = null;
			while (keys.hasNext())
			{
				id = keys.next();
				
				int levelId = Integer.parseInt(id);
				//If Server Returns null, remove it.
				if (levelsConfigs.isNull(id))
				{
					// A null entry removes every level with that id.
					this.removeUserLevelById(levelId);
				}
				else
				{
					// Existing levels are updated in place, so any nextLevel references to them
					// stay valid.
					UserLevel currentUserLevel = getLevelByNumber(levelId);	
					if (currentUserLevel == null)
					{
						currentUserLevel = new UserLevel();
						
						newLevel = true;
					}				
					
					jsonLevelConfig = levelsConfigs.getJSONObject(id);				
					
					currentUserLevel.id = Integer.parseInt(id);
					
					// Each field is overwritten only when present and non-null; otherwise the old
					// value, or the new object's default, is kept.
					if (!jsonLevelConfig.isNull("XPNeeded"))
					{
						currentUserLevel.xpNeeded = jsonLevelConfig.getInt("XPNeeded");
					}
					
					if (!jsonLevelConfig.isNull("MaxAttractions"))
					{
						currentUserLevel.maxAttraction = jsonLevelConfig.getInt("MaxAttractions");
					}
					
					if (!jsonLevelConfig.isNull("CoinBonus"))
					{
						currentUserLevel.coinBonus = jsonLevelConfig.getInt("CoinBonus");
					}
					
					if (!jsonLevelConfig.isNull("ShellBonus"))
					{
						currentUserLevel.shellBonus = jsonLevelConfig.getInt("ShellBonus");
					}
					// Fetch Island Data
					
					if (!jsonLevelConfig.isNull("IslandLevels"))
					{
						JSONArray islandArray = jsonLevelConfig.getJSONArray("IslandLevels");
						// An empty array clears the level's islands; islandCount follows the
						// array length.
						currentUserLevel.islandCount = islandArray.length();
						if (islandArray.length() == 0)
						{
							currentUserLevel.islandLevels = new int[0];							
						}
						else
						{
							
									length = islandArray.length();
									currentUserLevel.islandLevels = new int[length];
									for (int i = 0; i < length; i++)
									{
										currentUserLevel.islandLevels[i] = islandArray.getInt(i);
									}
									
									 
								
							

						}
					}
					
					//	Fetch Badges
					
					if (!jsonLevelConfig.isNull("Badges"))
					{
						JSONArray badgeJSONArray = jsonLevelConfig.getJSONArray("Badges");
						length = badgeJSONArray.length();
						
						// An empty array clears the badges.
						if (length == 0)
						{
							currentUserLevel.badges = new String[0];
						}
						else
						{
							currentUserLevel.badges = new String[length];
							for (int i = 0; i < length; i ++)
							{
								currentUserLevel.badges[i] = badgeJSONArray.getString(i);
							}
						}						
					}	
					
					// Fetch Coin Offer
							if (!jsonLevelConfig.isNull("CoinOffers"))
							{
								JSONArray coinJSONArray = jsonLevelConfig.getJSONArray("CoinOffers");
								length = coinJSONArray.length();
								
								
								if (length == 0)
								{
									// An empty array clears the offers.
									currentUserLevel.coinOffers = new int[0][0];
								}
								else
								{
									currentUserLevel.coinOffers = new int[length][];
									JSONArray tempArray = null;								
									
									for (int i = 0; i < length; i++)
									{
										tempArray = coinJSONArray.getJSONArray(i);
										int length1 = tempArray.length();
										currentUserLevel.coinOffers[i] = new int[length1];
										for (int j = 0; j < length1; j++)
										{
											currentUserLevel.coinOffers[i][j] = tempArray.getInt(j);
										}
									}
								}					
							}
					
					
					// Insert into the List.
					if (newLevel)
					{
						userLevels.add(currentUserLevel);					
						// Reset so the next key is only appended if it also turns out to be new.
						newLevel = false;
					}
				}
								
			}
			
			// Sort the List By IDs
			Collections.sort(userLevels, new UserLevelIdComparator());
			// Set the nextLevel pointer.   
			length = userLevels.size();
			// Relinks after removals and additions, the same way initWithJSON does.
			if (length > 1)
			{
				
				for (int i = 0; i < length - 1; i++)
				{
					userLevels.get(i).nextLevel = userLevels.get(i + 1);
				}				
			}
		}
			
		} 
		catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 *	Return the index of the first level that unlocks more than the given number of islands, or -1.
	 */
	public int getLevelNumberToUnlockIsland(int aIslandNumber)
	{	
		// Returns a list index, not a level id. E.g. islandCounts [1,2,4] with aIslandNumber 2
		// returns 2, and aIslandNumber 4 returns -1.
		int returnValue = -1;
		int size = userLevels.size();
		for (int i =0 ; i < size; i++)
		{
			if (userLevels.get(i).islandCount > aIslandNumber)
			{
				returnValue = i;
				break;
			}
		}
		
		return returnValue;
	}
	
	
	/**
	 * Linear scan returning the first level whose id matches, or null.
	 */
	public UserLevel getLevelByNumber(int levelNumber)
	{
		UserLevel returnValue = null;
		int size = userLevels.size();
		for (int i = 0; i < size; i++)
		{
			int temp = userLevels.get(i).id;
			if (levelNumber == temp)
			{
				returnValue = userLevels.get(i);
				break;
			}			
		}
		
		return returnValue;
	}
	
	// Returns the last level whose xpNeeded is reached by the given xp,
	// or the first level if none is reached; null when there are no levels.
	public UserLevel getCurrentUserLevel(int aCurrentXP)
	{
		// Assumes xpNeeded rises along the list. With [0,100,300]: xp 150 breaks at index 2 and
		// returns index 1; xp 500 ends at 3 and returns index 2; xp -5 stops at 0 and returns the
		// first level.
		int indexValue = 0;
		int userLevelSize = userLevels.size();
		for (indexValue = 0; indexValue < userLevels.size(); indexValue++)
		{
			if (aCurrentXP < userLevels.get(indexValue).xpNeeded)
			{
				break;
			}			
		}
		
		UserLevel temp = null;
		if (userLevelSize != 0)
		{
			if (indexValue == 0)
			{
				temp = userLevels.get(indexValue);				
			}
			else
			{
				temp = userLevels.get(indexValue - 1);	
			}
		}
		
		
		return temp;
	}
	
	/**
	 * Stepping i and size back after a removal checks the shifted element too, so adjacent
	 * duplicates all go. nextLevel links are not updated here.
	 */
	public void removeUserLevelById(int aUserLevelId)
	{
		int size = userLevels.size();
		int id = 0;
		for (int i =0; i < size; i++)
		{
			id = userLevels.get(i).id;
			if (aUserLevelId == id)
			{
				userLevels.remove(i);
				i--;
				size--;
			}
		}
	}
	
	/**
	 * Each value is the string from toJSONString, not a nested object, stored under the id's
	 * decimal string; a duplicate id overwrites the earlier entry.
	 */
	public JSONObject persistUserLevel()
	{
		JSONObject returnJSONObject = new JSONObject();
		UserLevel tempLevel = null;
		
		try 
		{
			// Store in the returnObject.
			int size = userLevels.size();
			int id = 0;
			for (int i = 0; i < size; i++)
			{
				id = userLevels.get(i).id;
				tempLevel = userLevels.get(i);
				
				returnJSONObject.put(String.valueOf(id), tempLevel.toJSONString());
			}
		} 
		catch (JSONException e) {

			e.printStackTrace();
		}
		
		return returnJSONObject;
	}
	
	/**
	 * The current list is not cleared; only the static reference is dropped.
	 */
	public static void onDestroy()
	{
		userLevelManager = null;
	}
	

	/**
	 * Delegates to each level's markBadgeImagesAsNeeded.
	 */
	public void markImagesAsNeededOrWanted()
	{
		int size = userLevels.size();
		UserLevel tempUserLevel = null;
		for (int i = 0; i < size; i++)
		{
			tempUserLevel = userLevels.get(i);
			
			tempUserLevel.markBadgeImagesAsNeeded();
		}
		
	}
	
}
