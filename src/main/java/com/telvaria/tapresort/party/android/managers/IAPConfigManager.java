/*
 * Loads in-app purchase shell packs from the "IAPConfig" object into the shellList of a shared,
 * lazily created manager, sorted with ShellsComparator.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.comparators.ShellsComparator;
import com.telvaria.tapresort.party.android.store.Shells;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPConfigManager{
	
	private Context context ;
	private static IAPConfigManager iapConfigManager = null;
	public ArrayList<Shells> shellList = new ArrayList<Shells>();
	
	/**
	 * 
	 * @param context - {@link Context} 
	 */
	private IAPConfigManager(Context context){
		this.context = context;
	}

	public static IAPConfigManager getIAPConfigManagerInstance(Context context) {
		
		if(iapConfigManager == null) {
			
			iapConfigManager = new IAPConfigManager(context);
		}	
		return iapConfigManager;
	}
	

	/**
	 * To set IAPConfig Manager Data
	 * @param jsonResponse
	 */
	public  void setJsonData(JSONObject jsonResponse) {
		try {
			JSONObject jsonObj = jsonResponse.getJSONObject("IAPConfig");
			Iterator<String> itr = jsonObj.keys();
			Log.d("pars", "f");
			// Cleared before parsing, so each load replaces the previous list instead of appending
			// to it.
			iapConfigManager.shellList.clear();
			while(itr.hasNext()){

				String key = itr.next() ;
				// Each entry needs ProductIdentifier, Shells and Type. A missing one throws, and
				// the entries parsed so far stay in the list unsorted because the sort is skipped.
				JSONObject jsonn = jsonObj.getJSONObject(key);

				Shells sh = new Shells();
				sh.setProductId(jsonn.getString("ProductIdentifier"));
				sh.setNoOfShells(jsonn.getInt("Shells"));
				sh.setType(jsonn.getString("Type"));
				iapConfigManager.shellList.add(sh);
			}
			Collections.sort(iapConfigManager.shellList, new ShellsComparator());	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onDestroy(){
		iapConfigManager= null;
	}

}
