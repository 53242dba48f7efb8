/*
 * Keeps gameplay tuning from the "GameplayConfig" object in one lazily created shared instance and
 * applies cheers to a Resort. setGamePlayManager reads the Lei happiness bonus and builds a
 * GamePlayBean for each general cheer. getCheerIcon finds a cheer's bean through getGamePlayBean
 * and sets the resort's cheer icon, timing, happiness and sound. While resort switching is in
 * transition, it instead shows the current imbalance category's emoticon from
 * BuildingCategoryManager.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.beans.GamePlayBean;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.sound.SoundManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameplayManager {

	private static GameplayManager gamePlayManager = null ;
	/**
	 * Static, and set only when the first instance is made; later factory calls with another
	 * context do not change it.
	 */
	private static Context context = null ;
	private int happinessIncreaseOnLei = 0 ;
	public ArrayList<GamePlayBean> generalCheers = null ;



	/**
	 * 
	 * @param context - {@link Context}
	 */
	private GameplayManager (Context context) {
		generalCheers = new ArrayList<GamePlayBean>() ;
	}

	/**
	 * Getting Instance of GamePlayManager
	 * @param context - Context
	 * @return GameplayManager Instance
	 */
	public static GameplayManager getGameplayManager(Context context) {

		if (gamePlayManager == null){
			Log.d ( "Manager" , "GamePlayManager::Making New GamePlayManager!" ) ;
			GameplayManager.context = context ;
			gamePlayManager = new GameplayManager(context);

		}
		return gamePlayManager ;
	}

	/**
	 * Getting Happiness increased on Lei
	 * @return int Happiness increase on Lei
	 */
	public int getHappinessIncreaseOnLei() {
		return happinessIncreaseOnLei;
	}

	/**
	 * 
	 * @param cheer - Cheer name
	 * @param resort - Resort
	 * @param applyToResort - Need to apply to resort
	 * @param playSound - Need to play sound
	 */
	public void getCheerIcon(String cheer , Resort resort , boolean applyToResort , boolean playSound) {

		// Checked before the transition branch, so a null cheer also skips the imbalance emoticon.
		if(cheer == null){
			return;
		}

		// In this branch the cheer, applyToResort and playSound are ignored. currentImbalance must
		// be a category id loaded into BuildingCategoryManager, or the map lookup returns null and
		// reading emoticon throws.
		if(TapResortConfig.getInstance(context).isResortSwitchingInTransition()){
			if(!TapResortUtils.isStringEmptyOrNull(resort.currentImbalance)){
				resort.setCheerIcon(BuildingCategoryManager.getBuildingCategoryManagerInstance(context).categoryInformation.get(resort.currentImbalance).emoticon);
				resort.setCheerForAll(true);
				resort.setCheerStartTime(System.currentTimeMillis());
				resort.setCheerDuration(2);
			}
		}else{

			GamePlayBean bean = getGamePlayBean(cheer);
			if (bean != null){
				// The happiness bonus is applied only with a non-empty icon. Sound is decided
				// separately, so a cheer with only a sound plays it with no icon and no bonus.
				if(bean.icon != null && !"".equals(bean.icon)){
					resort.setCheerIcon(bean.icon);
					resort.setCheerForAll(applyToResort);
					resort.setCheerStartTime(System.currentTimeMillis());
					resort.setCheerDuration(bean.iconMaxDuration);
					resort.increaseHappiness(bean.happinessBonus);

				}
				if(playSound && bean.sound != null && !"".equals(bean.sound)){
					SoundManager.getInstance(context).playAnimationSound( TapResortUtils.getSoundRID(context, bean.sound));
				}
			}
		}


	}

	/**
	 * 
	 * @param cheer - Cheer
	 * @return {@link GamePlayBean}
	 */
	public GamePlayBean getGamePlayBean(String cheer){

		// Linear search that returns the first bean whose id matches, or null when none does.
		GamePlayBean bean = null;
		int size = generalCheers.size();
		for(int i=0;i<size;i++){
			if (cheer.equals(generalCheers.get(i).id)){
				bean =  generalCheers.get(i);
				break;
			}
		}
		return bean;
	}

	/**
	 * Setting Gameplay manager
	 * @param adhocGamePlayConfig - JSONObject
	 * @throws JSONException - JSONException
	 */
	public void setGamePlayManager(JSONObject adhocGamePlayConfig) throws JSONException  {

		// JSONException propagates to the caller, and beans added for earlier keys stay in the
		// list.
		JSONObject gamePlayConfig =  adhocGamePlayConfig.getJSONObject("GameplayConfig") ;

		this.happinessIncreaseOnLei =  gamePlayConfig.getInt("happinessIncreaseOnLei");	

		JSONObject gamePlaytJsonObj = gamePlayConfig.getJSONObject("generalCheers");
		Iterator<String> itr = gamePlaytJsonObj.keys();	

		while(itr.hasNext()){


			String key = itr.next();
			Log.d ("Manager" , key);
			// A key of this name inside generalCheers, compared case-insensitively, is skipped
			// rather than read as a cheer.
			if(key.equalsIgnoreCase("happinessIncreaseOnLei")){

			} else {
				GamePlayBean gamePlayBean = new GamePlayBean();
				gamePlayBean.id =  key;

				JSONObject gamePlay = gamePlaytJsonObj.getJSONObject(key) ;

				if(!gamePlay.isNull("icon")) {
					gamePlayBean.icon = gamePlay.getString("icon") ;
				}

				if(!gamePlay.isNull("sound")) {
					gamePlayBean.sound = gamePlay.getString("sound") ;
				}

				if(!gamePlay.isNull("iconMinDuration")) {
					gamePlayBean.iconMinDuration  = gamePlay.getInt("iconMinDuration") ;
				}

				if(!gamePlay.isNull("iconMaxDuration")) {
					gamePlayBean.iconMaxDuration  = gamePlay.getInt("iconMaxDuration") ;
				}

				if(!gamePlay.isNull("iconTouristPercentage")) {
					gamePlayBean.iconTouristPercentage  = gamePlay.getInt("iconTouristPercentage") ;
				}

				if(!gamePlay.isNull("happinessBonus")) {
					gamePlayBean.happinessBonus  = gamePlay.getInt("happinessBonus") ;
				}

				// generalCheers is never cleared, so loading twice appends a second bean per id,
				// and getGamePlayBean keeps returning the one from the first load.
				generalCheers.add(gamePlayBean);
			}

		}
	}

	/**
	 * To set the gamePlayManager instance to null.
	 */
	public static void onDestroy() {
		gamePlayManager = null;
	}
}
