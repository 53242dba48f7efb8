/*
 * Turns server JSON text into game state and plain Java values. parseConfigTree reads a JSON array
 * of names. parseAdhocConfigAndPrepareDownloadList walks the top-level keys of an ad hoc config
 * object and hands each recognised key's sub-object to a manager singleton fetched with the stored
 * Context; given the config-tree names, it also returns those that no key matched. parseValue and
 * the parse* helpers form a recursive descent that picks a type from the first character of each
 * value's text, so nested objects and arrays are re-read from their string form at each level.
 */
package com.telvaria.tapresort.party.android.server.parser;

import android.content.Context;

import com.telvaria.tapresort.party.android.beans.TrashBean;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.IAPConfigManager;
import com.telvaria.tapresort.party.android.managers.IotdManager;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.managers.TutorialManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapResortJsonParser {

	/**
	 * Passed to every manager lookup in the ad hoc dispatch.
	 */
	private Context context=null;
	
	public TapResortJsonParser(Context context){
		this.context = context;
	}
	/**
	 * Returns null when sJson is not a JSON array; if one element cannot be read, that slot and
	 * later ones stay null. For ["adhoc-Goals","adhocTrash"] the result holds those two Strings.
	 */
	public String[] parseConfigTree(String sJson) {
		String[] sArray	= null;
		try {
			
			JSONArray ara = new JSONArray(sJson);
	    	sArray	= new String[ara.length()];
	    
	    	int arraySize	= ara.length();
	    	for(int index=0; index<arraySize; index++) {
	    			sArray[index] = ara.getString(index);
	    	}
	    	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sArray;

	}

	
	public void parseAdhocConfig(String sAdhocConfig) {
		parseAdhocConfigAndPrepareDownloadList(sAdhocConfig, null);
	}
	/**
	 * Without a file list the method only dispatches and returns null. With one, every top-level
	 * key is recorded, recognised or not. The result then holds the listed names that exactly
	 * match no key: a list ["adhoc-Goals","adhocTrash"] with only the key "adhoc-Goals" gives
	 * ["adhocTrash"].
	 */
	public List<String> parseAdhocConfigAndPrepareDownloadList(String sAdhocConfig, String[] sFileNamesListInConfigTree) {
		List<String> lDownloadFileList	= null;
		List<String> lKeysAsIHavePlans	= null;
		Boolean bAdhocFileListPresent	= false;
		
		if(sFileNamesListInConfigTree!=null) {
			bAdhocFileListPresent = true;
			lDownloadFileList = new ArrayList<String>();
			lKeysAsIHavePlans = new ArrayList<String>();
		}
		try {
			JSONObject jo = new JSONObject(sAdhocConfig);
			Iterator<String> keyIterator = jo.keys();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				
				if(bAdhocFileListPresent) {
					lKeysAsIHavePlans.add(key);
				}
				
				// Keys match here without regard to case, but the download-list check is
				// case-sensitive. So a key "ADHOC-GOALS" is dispatched, yet it does not remove
				// "adhoc-Goals" from the list.
				if ("adhoc-BuildingCategory".equalsIgnoreCase(key)) {
					BuildingCategoryManager bcManager= BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
					bcManager.setJsonData(jo.getJSONObject(key));
				}else if ("adhoc-GameplayConfig".equalsIgnoreCase(key)) {
					GameplayManager gmManager= GameplayManager.getGameplayManager(context);
					gmManager.setGamePlayManager(jo.getJSONObject(key));
				}else if ("adhoc-Goals".equalsIgnoreCase(key)) {
					IslandManager.mergeAdHocConfig(jo.getJSONObject(key),context);
				} else if ("adhoc-happiness".equalsIgnoreCase(key)) {
					PatronManager patronManager= PatronManager.getPatronManager(context);
					patronManager.setHappinessLevels(jo.getJSONObject(key));
				} else if ("adhoc-inAppShellPurchases".equalsIgnoreCase(key)) {
					IAPConfigManager iapmgManager= IAPConfigManager.getIAPConfigManagerInstance(context);
					iapmgManager.setJsonData(jo.getJSONObject(key));
				}
				else if ("adhocIOTD".equalsIgnoreCase(key)) {
					IotdManager iotdmManager= IotdManager.getInstance(context);
					iotdmManager.initFromAdhoc(jo.getJSONObject(key));
				}
				else if ("adhocRemoveDefault".equalsIgnoreCase(key)) {
					// nothing to do for this key
				}
				else if ("adhoc-ROKO".equalsIgnoreCase(key)) {
					PatronManager pmManager= PatronManager.getPatronManager(context);
					pmManager.mergeAdhocRoko(jo.getJSONObject(key));
				}
				else if ("adhocShopOverride".equalsIgnoreCase(key)) {
					// Both "Shop" and "FileDownloadConfig" must be objects. If
					// "FileDownloadConfig" is absent, the shop is already set up when the
					// exception ends the whole loop.
					JSONObject joStore =jo.getJSONObject(key);
					ShopManager shopManager= ShopManager.getInstance(context);
					shopManager.initWithJson(joStore.getJSONObject("Shop"));
					FileDownloadQueue fdqManger= FileDownloadQueue.getInstance(context);
					fdqManger.initFromAdhocJson(joStore.getJSONObject("FileDownloadConfig"));
				}
				else if ("adhocTrash".equalsIgnoreCase(key)) {
					TrashBean.setJsonData(jo.getJSONObject(key));
				}
				else if ("adhoc-tutorial".equalsIgnoreCase(key)) {
					TutorialManager.getInstance(context).setJsonData(jo.getJSONObject(key));
				}
				// island configs can come under several keys sharing this prefix
				else if (key.startsWith("IslandConfig")) {
					IslandManager islandManager =  IslandManager.getIslandManager(context);
					islandManager.parseIslandJSON(jo, key);
				}		
			}
			
			
			// This runs only after every key was handled. An exception in the loop skips it, so a
			// caller that passed a list gets it back empty, and keys after the failing one are
			// never dispatched.
			if(bAdhocFileListPresent) {
				int iAdhocConfigFileListLen = sFileNamesListInConfigTree.length;
				for(int iFileName=0; iFileName<iAdhocConfigFileListLen; iFileName++) {
					String sCurrentFileName = sFileNamesListInConfigTree[iFileName];
					if(!lKeysAsIHavePlans.contains(sCurrentFileName)) {
						lDownloadFileList.add(sCurrentFileName);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lDownloadFileList;
	}
	
	
	/**Parse a JSON string and populate a Dictionary
	 */
	
	public HashMap<String, Object> parseDictionary(String jsonString) throws JSONException {
		// Each value is read back as text with getString, so string values lose their quotes and
		// are retyped from their content. For example, {"a":"12","b":true,"c":[1,"x"]} gives
		// a→Integer 12, b→Integer 1, c→Object[]{1,"x"}; any value whose text is "null" becomes
		// null.
		HashMap<String, Object> dict = new HashMap<String, Object>();
		JSONObject json = new JSONObject (jsonString);
		Iterator<String> keyIterator = json.keys();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			String value = json.getString(key);
			dict.put(key, parseValue(value));
		}
		
		return dict;
	}
	
	
	public HashMap<String, Object> parseDictionary(JSONObject json) throws JSONException {
		HashMap<String, Object> dict = new HashMap<String, Object>();
		Iterator<String> keyIterator = json.keys();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			String value = json.getString(key);
			dict.put(key, parseValue(value));
		}
		
		return dict;
	}
	
	/**Part of a recursive descent parser - Parse a JSON String and put the contents into an Array
	 */
	private Object[] parseArray(String jsonString) throws JSONException {
		
		// Elements are read as text and retyped through parseValue, so nested arrays and objects
		// recurse.
		JSONArray ara = new JSONArray(jsonString);
    	Object[] array = new Object[ara.length()];
    
    	for(int i=0; i< ara.length(); i++) {
    		array[i] = parseValue(ara.getString(i));
    	}
		return array;
	}
	
	/**Part of a recursive descent parser - returns the JSON String unchanged
	 */
	private String parseString(String jsonString) throws JSONException {
		return jsonString;
	}
	
	/**Part of a recursive descent parser - "true" becomes 1, "false" 0, anything else stays a String
	 */
	private Object parseBoolean(String jsonString) throws JSONException {
		
		// A case-insensitive "true" becomes the Integer 1 and "false" the Integer 0. Other t/f
		// words fall through and stay Strings.
		if("true".equalsIgnoreCase(jsonString) || "false".equalsIgnoreCase(jsonString)) {
			return ("true".equalsIgnoreCase(jsonString)) ? 1 : 0;
		}
		
		return parseString(jsonString);
	}
	
	/**Part of a recursive descent parser
	 */
	private String parseNull(String jsonString) throws JSONException {
		// Only the word "null", in any case, maps to null; "nope" stays a String.
		if(jsonString!=null){
			if("null".equalsIgnoreCase(jsonString)) {
				return null;
			} else {
				return parseString(jsonString);
			}
		}	
		return null;
		
	}
	
	/**Part of a recursive descent parser - Parse a JSON String 
	 */
	private Object parseNumber(String jsonString) throws JSONException {
		// The pattern allows several dots or a lone "-"; those stay Strings. Whole numbers beyond
		// int range become a Long. Exponent forms such as "1e5" do not match and stay Strings.
		if(jsonString.matches("(-)?[0-9\\.]+")) {
			try {
				if(jsonString.contains(".")) {
					// Float keeps about seven significant digits, so "123456789.5" becomes
					// 1.23456792E8.
					return parseFloat(jsonString);
				} else {
					return parseInt(jsonString);
				}
			} catch (NumberFormatException e) {
				try {
					// Reached when Integer or Float rejects the text. Text with a dot, such as
					// "1.2.3", fails here too and ends as a String.
					return Long.valueOf(jsonString);
				} catch (NumberFormatException e2) {
					return parseString(jsonString);
				}
			}
		}
		return parseString(jsonString);
	}

	private int parseInt(String string) throws JSONException {
		return Integer.valueOf(string);
	}

	private Float parseFloat(String string) throws JSONException {
		return Float.valueOf(string);
	}
	
	public Object parseValue(String value) throws JSONException {
		
		// Null or empty input gives null.
		Object ret = null;
    	
		if(value!=null){
			if(value.length()>0){
		    	// Only the first character picks the parser, so "-abc" goes to parseNumber and
		    	// "nothing" to parseNull, and both come back as Strings. A leading space or '+'
		    	// takes the default branch.
		    	switch(value.charAt(0)) {
		    	case '"': ret = parseString(value); break;
		    	case '{': ret = parseDictionary(value); break;
		    	case '[': ret = parseArray(value); break;
		    	case 't':
		    	case 'f': ret = parseBoolean(value); break;
		    	case 'n': ret = parseNull(value); break;
		    	case '0':
		    	case '1':
		    	case '2':
		    	case '3':
		    	case '4':
		    	case '5':
		    	case '6':
		    	case '7':
		    	case '8':
		    	case '9':
		    	case '-': ret = parseNumber(value); 
		    					if(ret instanceof Integer) {
		    						ret = (Integer) ret;
		    					}else if(ret instanceof Long) {
		    						ret = (Long) ret;
		    					}else if(ret instanceof Float) {
		    						ret = (Float) ret;
		    					}else {
		    						ret = String.valueOf(ret); 
		    					}
		    	break;
		    	default: ret = parseString(value); 
		    	}	
			}	
		}
    	return ret;
    }
	
	
}
