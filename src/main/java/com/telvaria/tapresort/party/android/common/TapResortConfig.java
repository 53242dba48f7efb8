/*
 * Holds app-wide game state as a lazily created singleton: the current user, the resort in view,
 * managers for saving, tracking and sound, screen metrics and UI flags. The constructor fills
 * these from other singletons and makes the user's first owned resort current, so the user must
 * own at least one resort before getInstance is first called. The currency and XP methods update
 * the User and then refresh top-bar views on activity, so activity must be set before they run.
 * getGameXML and getPushXML build the save and push payloads, and onDestroy drops the singleton so
 * the next getInstance builds a fresh one.
 */
package com.telvaria.tapresort.party.android.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapjoyC2DMessaging;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.graphics.GameView;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;
import com.telvaria.tapresort.party.android.store.MyResort;
import com.telvaria.tapresort.party.android.store.NewLevel;
import com.telvaria.tapresort.party.android.store.listener.StoreItemListener;
import com.telvaria.tapresort.party.android.tourist.TouristPopUp;
import com.telvaria.tapresort.party.android.tracking.TrackingData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Represents the configuration of the game systems. This special class is 
 * created once at startup and persists throughout the life of the app.
 */
public class TapResortConfig{

	//For In-App Billing the flag isBillingSupported should be true.
	public boolean isBillingSupported = false; 

	// Game Config Data Members
	private static TapResortConfig config = null;
	
	//Game Context and Views
	public Context context = null;
	public GameView gameView = null;
	/**
	 * Not assigned in this class; addUserCash, subUserCash, both shell methods, updateGameLevelXp
	 * and updateAvailableResorts write to its views, so it must be set first.
	 */
	public TapResortActivity activity = null;
	
	//A Popup for Patrons
	public TouristPopUp touristInfo = null;
	
	//The current game resort
	public Resort currResort = null;
	
	public boolean originShifted = true;
	public boolean dragSelected = false;
	//The current logged in user
	public User currentUser = null;
	
	//The manager that performs the sending of the save game data as well as
	//resolution thereof.
	public SaveGameManager saveGameManager = null;
	public TrackingData trackingData = null;
	
	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private boolean resortSwitchingInTransition = false;
	
	//Sound Manager
	public SoundManager soundManager = null;
	
	//For certain Animations
	public float screenWidth = 800;
	/**
	 * Defaults to 800 by 480 until changed; updateGameLevelXp treats any width of 480 or less as
	 * narrow.
	 */
	public float screenHeight = 480;
	public float widthFactorRatio = 1.0f;
	public float heightFactorRatio = 1.0f;	
	
	//Randomizes the patron animations.
	public Random patronAnimRandom = null;
	/**
	 * Stays true until the first updateGameLevelXp call finishes; while it is true, a level change
	 * shows the pop-up but adds no shell or coin bonus.
	 */
	public  boolean firstUpdate = true;
	public  boolean onPauseTimeTickAdd = false;
	public  long onPauseTimeInSecs = 0L;
	
	public boolean resortSwitch = false;
	public Date itemOfTheDayTime = null;
	public  boolean doubleTapFlag = true;
	private boolean myResortdoubleTapFlag = true;
	public  boolean shellGalleryDoubleTapFlag = true;
	private boolean isInAppTransactionInProcess= false;
	
	/**
	 * Keys are lists, so lookups use the list's equals and hashCode over its elements; a key list
	 * changed after it is put in can no longer be found.
	 */
	public  HashMap<ArrayList, Integer> cachedSelectedItemsHashMap = new HashMap<ArrayList, Integer>();
	public  HashMap<Integer, Integer> cachedSelectedSubcategoryHashMap = new HashMap<Integer, Integer>();
	public  boolean resetShopOrder = true;
	private boolean isIslandBeingDrawnForSharing = false;
	
	public float centerOfResortX = 0.0f;
	public float centerOfResortY = 0.0f;

	public float centeralScale = 0.0f;
	
	public boolean isShowingMyResort = false;
	public boolean isShowingShop = false;
	public boolean isStartingTutorialForShop = false;
	public boolean isShopAfterTutorial = false;
	
	//whether the shop will be shown after the tutorial is complete or not.
	public boolean shouldShowShopAfterTutorial = true; 
	

	
	// The constructor.     
	
	private TapResortConfig(Context context){

		this.context = context;
		Log.d("debug", "Config Created.......");
		patronAnimRandom = new Random();
        // Seeding from the clock gives a different patron animation sequence on each launch.
        patronAnimRandom.setSeed(System.currentTimeMillis());
        touristInfo = TouristPopUp.getInstance(context);

        currentUser =  User.getInstance();//Get the single instance of the user.
        
        // Taken before the loop so the loop below covers the resorts owned at construction.
        int ownedResortsSize  = currentUser.getResortsIOwned().size();    
    
        currResort = currentUser.getResortsIOwned().get(0); //Setting the first owned island as current
        
        saveGameManager = SaveGameManager.getInstance(context);
        trackingData = TrackingData.getInstance(context);
        
        //Loading Sound Manager
       	soundManager = SoundManager.getInstance(context);
       	
       	for(int i=0; i<ownedResortsSize; i++){
       		currentUser.getResortsIOwned().get(i).activityFirstGoalUpdate = true;
       	}
	}
	
	//Using for In-App Billing to avoid transaction conflicts
	public synchronized boolean isInAppTransactionInProcess() {
		return isInAppTransactionInProcess;
	}

	public synchronized void setIsInAppTransactionInProcess(
			boolean isProcessing) {
		this.isInAppTransactionInProcess = isProcessing;
	}
	
	
	// This function returns an instance of the single external configuration
	// object. It is a singleton object that has no public constructor.
	public static TapResortConfig getInstance(Context context){
		// The context is used only when the instance is first created; later calls ignore it and
		// return the existing object, and setContext is what replaces it.
		if(config == null){
			Log.d("status", "Creating Config First Time");
			config = new TapResortConfig(context);
		}
		return config;
	}
        
    public void setContext(Context ctxt){
   	  context = ctxt;
    }
    
    /**
     * Returns true when no instance exists, either because none was created yet or because
     * onDestroy cleared it.
     */
    public static boolean checkInstance(){
    	Log.d("status", "Checking Config Instanse");
    	return config == null;
    }
    
   public synchronized boolean isResortSwitchingInTransition (){
	   return resortSwitchingInTransition;
   }
	
   public synchronized void setResortSwitchingInTransition(boolean transition){
		  resortSwitchingInTransition = transition;
   }
	
	//load the current resort, then unload non active resorts.
	public void loadCurrResort(){
		// The current resort is loaded first and then passed to unloadInActiveResorts as the one
		// to keep.
		this.currResort.loadResort();
		
		//Unload the rest of the resorts.
		this.currentUser.unloadInActiveResorts(this.currResort);	
	}
	
	//Directly Add this amount of Coins to overall count
	public void addUserCash(int coins){
		currentUser.addUserCash(coins);
		// Adding 0.5 before the int cast rounds a non-negative total to the nearest whole number,
		// e.g. 12.6 shows as 13; subUserCash below truncates instead.
		activity.gameCoins.setText(""+(int)(currentUser.getUserCash() + 0.5));	
	}
	
	//Directly Subtract Coins from the User Count
	public void subUserCash(int coins){
		currentUser.subUserCash(coins);
		activity.gameCoins.setText(""+(int)currentUser.getUserCash());	
	}
	
	//Directly Add this amount of Shells to Overall Count
	public void addGameShells(int coins){
		// Added shells are recorded as earned, and getGameShells gives the new total shown.
		currentUser.addEarnedShells(coins);
		activity.gameShells.setText(""+currentUser.getGameShells());	
	}
	
	//Directly subtract this amount of Shells from the User Count
	public void subGameShells(int coins){
		// Taking shells away is recorded as spent shells rather than by lowering the earned count.
		currentUser.addSpentShells(coins);
		activity.gameShells.setText(""+currentUser.getGameShells());	
	}
	
	//Sets the XP, updates the top bar and shows the level up pop-up when the level changed.
	public void updateGameLevelXp(int xp){
		Log.d("lastLevel", "activity update");
		// A true result from setGameLevelXp triggers level-up tracking only; the pop-up below is
		// driven separately by isLevelUpdated.
		if(this.currentUser.setGameLevelXp(xp))
		{
			Log.d("lastLevel", "In");
			
			trackLevelUp(currentUser);
		}

			this.activity.topBarGameXp.
						setText(this.currentUser.getCurrentXP() + "/" 
								+ this.currentUser.getCurrentXPNeeded());
			this.activity.gameLevel.setText("" + this.currentUser.level.id);
			

			
			//On narrow screens the XP bar width is scaled relative to 533.
			
			float screenFactor = widthFactorRatio;
			
			if (screenWidth <= 480) {
				// Example: a 480-wide screen with ratio 1.0 gives 480/533, about 0.90, so the full
				// bar becomes (int)(117 * 0.90) = 105 pixels.
				screenFactor = widthFactorRatio * (screenWidth / 533);
			}
			
			  // Full-bar width in pixels: 117 scaled by the screen factor.
			  int seventeenxFactorRatio = (int)((117)* screenFactor);
			
			int currXPPixWidth;

			
			// A zero XP requirement draws a full bar and keeps the division below from dividing by
			// zero.
			if(this.currentUser.getCurrentXPNeeded() == 0) currXPPixWidth = seventeenxFactorRatio;
			else{

				// Multiplying before dividing keeps integer math from truncating the fraction to
				// 0; a 117-pixel bar with 250 of 1000 XP gives 29250 / 1000 = 29 pixels.
				currXPPixWidth = 
					((seventeenxFactorRatio * this.currentUser.getCurrentXP()) / 
							this.currentUser.getCurrentXPNeeded());
			}

			ViewGroup.LayoutParams params = this.activity.topBarGameFillXp.getLayoutParams();
			params.width = currXPPixWidth;
			this.activity.topBarGameFillXp.setLayoutParams(params);
	
			Log.d("lastLevel", "UI"+this.currentUser.isLevelUpdated);
			if(this.currentUser.isLevelUpdated){
				//bring up the level up pop-up
				NewLevel levelUpPopUp = new NewLevel(this.context);
				levelUpPopUp.show();
				
				int bonusShells = this.currentUser.level.shellBonus;
				int bonusCoins = this.currentUser.level.coinBonus;
				// On the first call after creation, the pop-up still shows and a save is still
				// requested, but no bonus is added.
				if(!firstUpdate){
					addGameShells(bonusShells);
					addUserCash(bonusCoins);
					
					Log.d("Bonus", "Bonus Shells "+ bonusShells);
					Log.d("Bonus", "Bonus Coins "+ bonusCoins);
				}
				// The save is requested whether or not bonuses were added.
				SaveGameManager.getInstance(context).setSaveNeeded(true);
			}
		
		updateAvailableResorts();
		
		// Cleared only after the whole update, so the bonus check above sees the first-call state.
		if(firstUpdate) firstUpdate = false;
	}
	
	//update the count of available resorts
	public void updateAvailableResorts(){

		// A MyResort is built only to ask how many resorts are available; a count of 0 or less
		// hides the badge.
		MyResort myIslands = new MyResort(context);
		int resortsAvailable = myIslands.getAvailableResorts();
		
		if(resortsAvailable > 0 ){
			this.activity.availableResorts.setText(resortsAvailable+"");
			this.activity.availableResorts.setVisibility(View.VISIBLE);
		}
		else {
			this.activity.availableResorts.setVisibility(View.GONE);
		}
	
	}


	public void trackLevelUp(User currentUser2) {
		trackingData.addLevelUp(currentUser2);
	}

	public void tradeShellsForCoins(int shells, int coins){
		//This adds a coin purchase to the tracking
		//statistics;
		trackingData.addBoughtCoinsTransactionShellsCoins(shells, coins);
	}

	public void upgradeBuildingInstanceSlow(Building forBuilding, int islandNumber){
		trackingData.addSlowUpgradePremiumTransactionIsland(forBuilding, islandNumber);
	}

	/**
	 * Instant and fast upgrades are both recorded as the same fast premium transaction.
	 */
	public void upgradeBuildingInstanceInstant(Building forBuilding, int islandNumber){
		trackingData.addFastUpgradePremiumTransactionIsland(forBuilding, islandNumber);
	}

	public void upgradeBuildingInstanceFast(Building forBuilding, int islandNumber){
		trackingData.addFastUpgradePremiumTransactionIsland(forBuilding, islandNumber);
	}

	public void boughtBuildingforIsland(Building forBuilding){
		//Only purchases that cost shells are tracked as premium transactions.
		if(forBuilding.getBuildingBean().getBaseLevel().costInShells > 0){
			// The island number comes from the current resort, not from the building.
			int islandNumber = this.currentUser.getIslandNumberByIdentifier(this.currResort.islandTypeID);
			trackingData.addPremiumTransactionIsland(forBuilding, islandNumber);
		}
		
		// Category levels are recomputed after every purchase, whether it was tracked as premium
		// or not.
		this.currResort.computeCategoryLevels();
	}
	
	/**
	 * Uses the level's first coin offer as the rate, and 100 when there is no level or the offer
	 * has no coins (an empty offer list gives 0 coins); e.g. 1000 coins for 8 shells gives 125.
	 */
	public float getCoinsPerShell(){
		UserLevel ulevel = currentUser.level;
                float retval = 100.0f;
		if (ulevel != null) {
			int offerCoins = ulevel.getOfferCoins(0);
			int offerShells = ulevel.getOfferShells(0);
			if (offerCoins > 0) {
				retval = ((float)offerCoins/(float)offerShells);
			}
		}

		return retval;
	}
		
	
	

	///////////////////////// XML Creation of Config Objects /////////////////////////	

	public StringBuilder getGameXML() {

		// Milliseconds since the epoch, written as the CurrentDate attribute.
		long rightNow = System.currentTimeMillis();
		String tokenStr= "";

		// The result has the shape of a Game element with XMLVersion and CurrentDate attributes,
		// then the user's XML, then each owned resort's XML in list order, then the closing tag.
		StringBuilder xmlStr = new StringBuilder();
		
		xmlStr.append("<Game XMLVersion=\"");
		xmlStr.append(TapResortUtils.getInstance(context).getSaveGameVersionNumber());
		xmlStr.append("\" CurrentDate=\"");
		xmlStr.append(rightNow);
		xmlStr.append("\" ");
		xmlStr.append(tokenStr);
		xmlStr.append(">\n");

		xmlStr.append(currentUser.userToXML().toString());
	
		ArrayList<Resort> tempArr = currentUser.getResortsIOwned();
		int size = currentUser.getResortsIOwned().size();
		for(int i = 0; i < size;i++){
		    Resort resort = tempArr.get(i);
			xmlStr.append(resort.resortToXML());
		}

		xmlStr.append("</Game>\n");
		
		return xmlStr;
	}

	public StringBuilder getTrackingXML(){
		return trackingData.trackingDataToXML();
	}

	public StringBuilder getPushXML(){
		StringBuilder xmlStr = new StringBuilder("");
		// Returns an empty builder when no owned resort holds a Building in its object list.
		if(hasPushXML()){
			// Two hours in milliseconds: 2*60*60*1000 = 7,200,000, sent as the wait and also added
			// to the current time for VerifiedDate.
			final long timePeriod = 2 * 60 * 60 * 1000;
			String apnsInstance = "devo";
			String tokenStr = TapjoyC2DMessaging.getRegistrationId(context);
			// A missing registration id is sent as an empty attribute instead of the text null.
			if(tokenStr == null) tokenStr = "";
			
			xmlStr.append("<PushData TimeUntilNextPush=\"");
			xmlStr.append(timePeriod);
			xmlStr.append("\" ");
			xmlStr.append("RegistrationId=\"");
			xmlStr.append(tokenStr);
			xmlStr.append("\" ");
			xmlStr.append("VerifiedDate=\"");
			xmlStr.append(System.currentTimeMillis() + timePeriod);
			xmlStr.append("\" ");
			xmlStr.append("APNS=\"");
			xmlStr.append(apnsInstance);
			xmlStr.append("\"/>");
		}
		return xmlStr;
	}

	private boolean hasPushXML(){
		if (hasCollectableBuildings()) return true;

		return false;
	}


	//True as soon as any loaded resort contains a building.
	private boolean hasCollectableBuildings(){

		Iterator<Resort> itRes = currentUser.getResortsIOwned().iterator();

		while (itRes.hasNext()) {
			Resort r = itRes.next();
			// Resorts whose parent is null are skipped, so their buildings are not counted.
			if(r.parent == null)
				continue;

			Iterator<IGame> objIt = r.parent.getGameObjectList().iterator();
			while (objIt.hasNext()){
				IGame nextObj = objIt.next();

				// Returns on the first Building found; other game objects are passed over.
				if(nextObj instanceof Building){
					return true;
				}
			}
		}
		
		return false;
	}

	//Counts the total number of all attractions that belong to all of the islands.
	public int totalNumberOfAttractions(){
		int retval = 0;
		
		ArrayList<Resort> resorts = this.currentUser.getResortsIOwned();
		
		for(int index = 0, size = resorts.size();  index < size; index++){
			retval = retval + resorts.get(index).numberOfAttractions();
		}
		return retval;
	}
	
	/**
	 * Always sets cash to 4500, but adds the six tutorial objects only when the current resort
	 * reports exactly one purchased building.
	 */
	public void addTutorialItems(){
		currentUser.cashOnHand = 4500;
		Log.d("status", "Resort Existing Building Count: " + currResort.getPurchasedBuildingOfResort().size());
		if(currResort.getPurchasedBuildingOfResort().size() ==1){
			
			Log.d("status", "Adding Building for user first time");
			String buildingId = "Willow";
			Log.d("Context", context+"");
			Building newTutorialWillow1 = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 18.0f,24.0f, currResort, context);
			newTutorialWillow1.setTouchListener(new StoreItemListener(context));

			currResort.addChild(newTutorialWillow1);
			   
			buildingId = "Crab Shack";

			Building newTutorialWillow3 = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 19.0f, 17.0f, currResort, context);
			newTutorialWillow3.setTouchListener(new StoreItemListener(context));
			// Times are offsets from now in milliseconds: -8*60*60*1000 is eight hours ago and
			// -6*60*60*1000 is six hours ago.
			newTutorialWillow3.setUpgradeFinishedDate(TapResortUtils.dateWithTimeIntervalSinceNow(-8*60*60*1000));
			newTutorialWillow3.setLastCollectionTime(TapResortUtils.dateWithTimeIntervalSinceNow(-6*60*60*1000 ));
			newTutorialWillow3.fakeABunchOfVisitors(720);
			currResort.addChild(newTutorialWillow3);
		

			buildingId = "Beach House";
			Building newTutorialWillow4 = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 45.0f, 19.0f,currResort, context);
			newTutorialWillow4.setTouchListener(new StoreItemListener(context)); 
			newTutorialWillow4.setUpgradeFinishedDate(TapResortUtils.dateWithTimeIntervalSinceNow(-8*60*60*1000 ));
			newTutorialWillow4.setFlipped(true);
			// -21000000 ms is 5 hours 50 minutes ago.
			newTutorialWillow4.setLastCollectionTime(TapResortUtils.dateWithTimeIntervalSinceNow(-21000000L));
			newTutorialWillow4.fakeABunchOfVisitors(700);
			currResort.addChild(newTutorialWillow4); 

			buildingId = "Small Boulder";
			Building smalllBoulder = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 51.0f, 28.0f ,currResort, context);
			smalllBoulder.setTouchListener(new StoreItemListener(context));
			currResort.addChild(smalllBoulder);
			
			buildingId = "Willow";
			Building newTutorialWillow2 = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 42.0f, 18.0f, currResort, context);
			newTutorialWillow2.setTouchListener(new StoreItemListener(context));

			currResort.addChild(newTutorialWillow2);

			buildingId = "Beach Theatre";
			Building theatre = new Building(BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingId), 31.0f, 18.0f ,currResort, context);
			theatre.setTouchListener(new StoreItemListener(context));
			theatre.setUpgradeLevel(0);
			theatre.setBuildingState((short)3);
			currResort.addChild(theatre);
		}
                                                  
	}

	public void setDoubleTapFlagToTrue(){
		doubleTapFlag = true;
	}

	public void setDoubleTapFlagToFalse(){
		doubleTapFlag = false;
	}

	public boolean getDoubleTapFlag(){
		return doubleTapFlag;
	}

	/**
	 * myResortdoubleTapFlag is private, so these two setters and the getter below are its only
	 * access; the other two double-tap flags are also public fields.
	 */
	public void setMyResortDoubleTapFlagToTrue(){
		myResortdoubleTapFlag = true;
	}

	public void setMyResortDoubleTapFlagToFalse(){
		myResortdoubleTapFlag = false;
	}

	public boolean getMyResortDoubleTapFlag(){
		return myResortdoubleTapFlag;
	}

	public boolean getShellGalleryDoubleTapFlag(){
		return shellGalleryDoubleTapFlag;
	}

	public void setShellGalleryDoubleTapFlagTrue(){
		shellGalleryDoubleTapFlag = true;
	}

	public void setShellGalleryDoubleTapFlagToFalse(){
		shellGalleryDoubleTapFlag = false;
	}
	
	/**
	 * Clears the static reference first, so a later getInstance builds a new config. The current
	 * resort is destroyed, and then the user's resort list is emptied before the user itself is
	 * destroyed.
	 */
	public void onDestroy(){
		config = null;
		
		if(currResort != null){
			currResort.onDestroy();
		}
		currResort = null;
		if (currentUser != null && currentUser.getResortsIOwned() != null) {
			currentUser.getResortsIOwned().clear();
			currentUser.onDestroy();
		}
	

	}

	/**
	 * Read and written only through synchronized methods, like the billing and resort-switching
	 * flags.
	 */
	public synchronized boolean isIslandBeingDrawnForSharing() {
		return isIslandBeingDrawnForSharing;
	}

	public synchronized void setIslandBeingDrawnForSharing(
			boolean isIslandBeingDrawnForImage) {
		this.isIslandBeingDrawnForSharing = isIslandBeingDrawnForImage;
	}

	
}
