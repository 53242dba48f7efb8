package com.telvaria.tapresort.party.android.managers;

import android.content.Context;

import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.server.parser.TapResortJsonParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the item-of-the-day settings and its splash text taken from the adhoc response.
 */
public class IotdManager {

	private static IotdManager iotdManager = null;
	private Context context = null;

	// Used to define the parts in the IOTD dialog fragment:
	public HashMap<String , String> itemOfTheDay = null;	// Note keys are as defined in the configuration.

	public boolean shouldShplash = false;
	// Expiration of the IOTD.
	public long expiry = 0;
	//Iotd building 
	public BuildingBean iotdBuilding = null ;
	//IOTD building string
	public String iotdBuidingIdentifier = null ;	
	private HashMap<String, Object> buildingConfig = null;
	public HashMap<String, Object> offers = null;
	
	public boolean shareViaEmail = false;
	
	private IotdManager(Context context) {
		this.context = context;
		this.itemOfTheDay = new HashMap<String, String>();
	}

	/**
	 * 
	 * @param context - {@link Context}
	 * @return {@link IotdManager}
	 */
	public static IotdManager getInstance (Context context) {

		if (iotdManager == null) {
			iotdManager = new IotdManager(context);
		}

		return iotdManager;
	}

	/**
	 * Initialize IOTD splash screen object.  
	 * The keys and values are kept for the UI to display.
	 * 
	 * @param jsonResponse  - JSONObject
	 */
	public void initFromAdhoc (JSONObject jsonResponse) {

		try {

			final String ITEM_OF_THE_DAY_STR = "ItemOfTheDay";
			JSONObject itemOfTheDayJson = jsonResponse.getJSONObject(ITEM_OF_THE_DAY_STR);

			Iterator<String> it = itemOfTheDayJson.keys();

			while (it.hasNext()) {

				String key = it.next();

				// These three keys configure behaviour and are read separately below, so they are
				// kept out of the display map.
				if ("Expiry".equals(key) ||
						"ShouldSplash".equals(key) || 
						"BuildingIdentifier".equals(key)) {
					continue;
				}

				// The map is never cleared, so keys from earlier loads that are absent now remain.
				itemOfTheDay.put(key, itemOfTheDayJson.optString(key)); // The values in the JSON are simple text
			}

			if (itemOfTheDayJson.has("Expiry")) {
				expiry = itemOfTheDayJson.getLong("Expiry");
			}

			if (itemOfTheDayJson.has("ShouldSplash")) {
				shouldShplash = itemOfTheDayJson.getBoolean("ShouldSplash");
			}
			String buildingItentifier = null;
			if (itemOfTheDayJson.has("BuildingIdentifier")) {
				buildingItentifier = itemOfTheDayJson.getString(
						"BuildingIdentifier");
			}

			// An empty identifier leaves the earlier value in place rather than clearing it.
			if ( buildingItentifier != null && ! "".equals(buildingItentifier) ) {
				iotdBuidingIdentifier = buildingItentifier;
			}

			TapResortJsonParser parser = new TapResortJsonParser(context);

			// BuildingConfig, Offers and ShareIslandViaEmail are required; a missing one throws,
			// and the fields set before it stay updated.
			buildingConfig = parser.parseDictionary(jsonResponse.getString(
					"BuildingConfig"));
			offers = parser.parseDictionary(jsonResponse.getString(
					"Offers"));

			JSONObject shareViaEmailJson = jsonResponse.getJSONObject("ShareIslandViaEmail");
			shareViaEmail = shareViaEmailJson.getBoolean("Enabled");

		} catch (JSONException e) {
			e.printStackTrace() ;
		}
	}

	/**
	 * To set the IotdManager instance to null.
	 */
	public static void onDestroy() {
		iotdManager = null;
	}

}
