/*
 * Collects gameplay and purchase events into an in-memory list and renders them as one
 * TrackingData XML block. Callers reach the shared instance through getInstance. The add methods
 * build an event object, fill its fields and append it to data, and most of them stamp it with the
 * current date via TapResortUtils.dateWithTimeIntervalSinceNow(0). trackingDataToXML walks data in
 * insertion order and sets the static TrackingEvents.counter before each toString, so elements
 * that write an Id get their list position. In-app purchases are also kept in inAppData, which is
 * used to skip repeats by date.
 */
package com.telvaria.tapresort.party.android.tracking;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TrackingData {

	/**
	 * Single shared instance created by getInstance; the constructor is also public, so other
	 * instances can exist.
	 */
	private static TrackingData trackingData = null;
	private Context context;
	/**
	 * Every tracked event in insertion order, held as Object and rendered through toString.
	 */
	private ArrayList<Object> data = null;
	/**
	 * Static count of in-app purchases accepted by addInAppShellPurchase; repeats skipped by date
	 * are not counted.
	 */
	private static int inAppCounter = 0;
	private final String TRACKING_TAG_START = "\t<TrackingData>\n";
	private final String TRACKING_TAG_END = "\t</TrackingData>\n";
	private ArrayList<InAppPurchaseForTrack> inAppData = null;

	private final String ISLAND_PICTURE_SENT = "IslandPictureSent";

	public TrackingData(Context context) {
		this.context = context;
		data = new ArrayList<Object>(3);
		inAppData = new ArrayList<InAppPurchaseForTrack>();
	}

	/**
	 * Creates the instance on the first call with the given context; later calls return that
	 * instance and ignore their context argument.
	 */
	public static TrackingData getInstance(Context context) {
		if (trackingData == null) {
			trackingData = new TrackingData(context);
		}

		return trackingData;
	}

	public static int getInAppCounter() {
		return inAppCounter;
	}

	public ArrayList<Object> getData() {
		return data;
	}

	public ArrayList<InAppPurchaseForTrack> getInAppData() {
		return inAppData;
	}

	public void addOpaqueTrackerTimeSlept(HashMap<String, ?> tracking,
			long timeSlept) {

	}

	public StringBuilder trackingDataToXML() {
		StringBuilder xmlStr = new StringBuilder();
		xmlStr.append(TRACKING_TAG_START);
		int size = data.size();
		// Example: with two events in data, counter is 0 for the first and 1 for the second, and
		// it stays at 1 afterwards.
		for (int i = 0; i < size; i++) {
			// toString() of each event reads this counter as its Id
			TrackingEvents.counter = i;
			xmlStr.append(data.get(i).toString());
		}
		xmlStr.append(TRACKING_TAG_END);

		return xmlStr;
	}

	public void addIslandPicureSent() {
		addTrackedEvent(ISLAND_PICTURE_SENT);
	}

	public void addTrackedEvent(String eventType) {
		Event event = new Event();
		event.eventType = eventType;
		event.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		data.add(event);
	}

	public void addPushNotificationOfferStatusAcceptedFromStoreCostInShellsSucceededUserLevel(
			boolean userAcceptedOffer, boolean fromStore, int shellPrice,
			boolean succeeded, int userLevel) {
		PushNotificationForTrack pushNotification = new PushNotificationForTrack();
		pushNotification.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		pushNotification.userLevel = userLevel;
		pushNotification.fromStore = fromStore;
		pushNotification.acceptedOffer = userAcceptedOffer;
		pushNotification.costInShells = shellPrice;
		pushNotification.succeeded = succeeded;

		data.add(pushNotification);
	}

	/**
	 * Records a telegram sale as a premium transaction with building level 0, no island (-1),
	 * speed 0 and no coins.
	 */
	public void addPremiumPushSaleCostInShells(int cost) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		premiumTrasanction.buildingType = "Resort Telegram";
		premiumTrasanction.buildingLevelType = 0 + "";
		premiumTrasanction.cost = cost;
		premiumTrasanction.speed = 0;
		premiumTrasanction.islandNumber = -1;
		premiumTrasanction.coins = 0;

		data.add(premiumTrasanction);
	}

	public void addPremiumTransactionIsland(Building building, int island) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		premiumTrasanction.buildingType = building.getBuildingBean().id;
		premiumTrasanction.buildingLevelType = building.getCurrentLevel().id;
		premiumTrasanction.cost = building.getCurrentLevel().costInShells;
		premiumTrasanction.speed = 0;
		premiumTrasanction.islandNumber = island;
		premiumTrasanction.coins = 0;

		data.add(premiumTrasanction);
	}

	/**
	 * URL-encodes the text as US-ASCII; if the encoding is unsupported, it prints the stack trace
	 * and returns null.
	 */
	private String encodData(String gCOID) {
		String encodeData = null;
		try {
			encodeData = URLEncoder.encode(gCOID, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeData;
	}

	public void addInAppShellPurchase(String GCOID, int numOfShells,
			String identifyer, long date) {
		// A purchase whose date equals one already in inAppData is logged and dropped, so the same
		// transaction is not tracked twice.
		for (int i = 0; i < inAppData.size(); i++) {
			if (inAppData.get(i).getDate() == date) {
				Log.d("status", "Transaction Already Tracked");
				return;
			}
		}

		InAppPurchaseForTrack trackingData = new InAppPurchaseForTrack();
		trackingData.setDate(date);
		trackingData.setShells(numOfShells);
		trackingData.setGCOResponseJSON(encodData(GCOID));
		trackingData.setIdentifier(identifyer);
		// Added to both lists: data for the XML output, inAppData for the duplicate check.
		data.add(trackingData);
		inAppData.add(trackingData);

		inAppCounter++;

		// Calls resetEarlistSaveDate on the SaveGameManager instance once a new purchase has been
		// recorded.
		SaveGameManager.getInstance(context).resetEarlistSaveDate();
	}

	public void addSlowUpgradePremiumTransactionIsland(Building building,
			int currentIsland) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		premiumTrasanction.buildingType = building.getBuildingBean().id;
		premiumTrasanction.buildingLevelType = building.getCurrentLevel().id;
		premiumTrasanction.cost = building.getCurrentLevel().costInShells;
		// Speed 1 with the level's costInShells; the fast upgrade uses speed 2 and
		// fastUpgradeCostInShells instead.
		premiumTrasanction.speed = 1;
		premiumTrasanction.islandNumber = currentIsland;
		premiumTrasanction.coins = 0;

		data.add(premiumTrasanction);
	}

	public void addFastUpgradePremiumTransactionIsland(Building building,
			int currentIsland) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		premiumTrasanction.buildingType = building.getBuildingBean().id;
		premiumTrasanction.buildingLevelType = building.getCurrentLevel().id;
		premiumTrasanction.cost = building.getCurrentLevel().fastUpgradeCostInShells;
		premiumTrasanction.speed = 2;
		premiumTrasanction.islandNumber = currentIsland;
		premiumTrasanction.coins = 0;

		data.add(premiumTrasanction);
	}

	public void addSalePremiumTransactionIslandPremiumProceeds(
			Building building, int currentIsland, int premiumProceeds) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		premiumTrasanction.buildingType = building.getBuildingBean().id;
		premiumTrasanction.buildingLevelType = building.getCurrentLevel().id;
		// Proceeds are stored as a negative cost: proceeds of 20 give a cost of -20, with speed
		// -1.
		premiumTrasanction.cost = (-1 * premiumProceeds);
		premiumTrasanction.speed = -1;
		premiumTrasanction.islandNumber = currentIsland;
		premiumTrasanction.coins = 0;

		data.add(premiumTrasanction);
	}

	public void addBoughtCoinsTransactionShellsCoins(int shells,
			int coins) {
		PremiumTransaction premiumTrasanction = new PremiumTransaction();
		premiumTrasanction.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		// No building is involved, so both building fields hold the string -1 and cost holds the
		// shells paid for the coins.
		premiumTrasanction.buildingType = -1 + "";
		premiumTrasanction.buildingLevelType = -1 + "";
		premiumTrasanction.cost = shells;
		premiumTrasanction.speed = -1;
		premiumTrasanction.islandNumber = -1;
		premiumTrasanction.coins = coins;

		data.add(premiumTrasanction);
	}

	public void addLevelUp(User user) {
		LevelUp levelUp = new LevelUp();
		levelUp.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		levelUp.islandPoints = user.getGameLevelXp();
		// Level is the level id minus one: a level id of 5 is written as Level 4.
		levelUp.level = user.level.id - 1;
		data.add(levelUp);
	}

	public void addIslandPurchase(int currentIsland) {
		IslandPurchase islandPurchase = new IslandPurchase();
		islandPurchase.date = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		islandPurchase.islandUnlocked = currentIsland;
		data.add(islandPurchase);
	}
}
