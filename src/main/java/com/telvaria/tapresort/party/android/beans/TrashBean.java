/*
 * Process-wide holder for trash settings: image names, drop intervals and the dirty and clean
 * thresholds. setJsonData fills the single lazily created instance from the TrashConfig object of
 * a JSON document, and markTrashImagesAsNeeded then queues each image name in the
 * FileDownloadQueue singleton. The thresholds start at 5 and 3 and keep those values when the
 * config leaves them out.
 */
package com.telvaria.tapresort.party.android.beans;

import android.util.Log;

import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashBean {

	public String[] trashImages = null;

	public int[] trashDropIntervals = null;

	public int trashDirtyThreshold = 5;

	public int trashCleanThreshold = 3;

	private static TrashBean trashManager = null;

	private TrashBean() {

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TrashBean getTrashInstance() {
		if (trashManager == null) {
			trashManager = new TrashBean();
			Log.d("Manager", "TrashManagerAdhoc::initialized first time!");
		}
		return trashManager;
	}
	
	public static void setJsonData(JSONObject jsonObject) {
		try {

			TrashBean trashManagerLocal = getTrashInstance();

			// Without a TrashConfig entry nothing changes.
			if (!jsonObject.isNull("TrashConfig")) {
				JSONObject trashConfigJsObj = jsonObject
						.getJSONObject("TrashConfig");
				JSONArray trashDropIntervalsJsArr = null;

				if (!trashConfigJsObj.isNull("TrashImages")) {
					JSONArray trashImagesJsArr = trashConfigJsObj
							.getJSONArray("TrashImages");
					int imagesJsArrSize = trashImagesJsArr.length();

					trashManagerLocal.trashImages = new String[imagesJsArrSize];

					for (int i = 0; i < imagesJsArrSize; i++) {
						trashManagerLocal.trashImages[i] = trashImagesJsArr
								.getString(i);
					}
				}

				if (!trashConfigJsObj.isNull("TrashDropIntervals")) {
					// optJSONArray gives null when the value is not an array, which leads to the
					// default list below.
					trashDropIntervalsJsArr = trashConfigJsObj.optJSONArray("TrashDropIntervals");

				}
				if (!trashConfigJsObj.isNull("TrashDirtyThreshold")) {
					trashManagerLocal.trashDirtyThreshold = trashConfigJsObj
							.getInt("TrashDirtyThreshold");
				}
				if (!trashConfigJsObj.isNull("TrashCleanThreshold")) {
					trashManagerLocal.trashCleanThreshold = trashConfigJsObj
							.getInt("TrashCleanThreshold");
				}
				
				// Size used when no intervals are given; it matches the length of the ten-entry
				// default assigned below.
				int dropIntervalsJsArrSize=10;
				
				if(trashDropIntervalsJsArr!=null) {
					dropIntervalsJsArrSize = trashDropIntervalsJsArr.length();
				}
				trashManagerLocal.trashDropIntervals = new int[dropIntervalsJsArrSize];

				if(trashDropIntervalsJsArr!=null) {
					for (int i = 0; i < dropIntervalsJsArrSize; i++) {
						trashManagerLocal.trashDropIntervals[i] = trashDropIntervalsJsArr
								.getInt(i);
					}
				} else {
					trashManagerLocal.trashDropIntervals = new int[]{60,60,180,60*115,60*60*6,60*60*4,60*60*12,60*60*12,60*60*12,60*60*24};
				}
			}
		} catch (JSONException e) {
		    // Any JSONException, such as a non-numeric interval, flags a parsing error and stops
		    // parsing; fields assigned before the failure keep their new values.
		    TapResortSplash.setParsingErrorOccured(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * trashImages is null until a config with TrashImages has been applied, so setJsonData must
	 * run first.
	 */
	public void markTrashImagesAsNeeded() {
	    int size = this.trashImages.length;
	    FileDownloadQueue fileDwldQ = FileDownloadQueue.getInstance(null);
	    for (int i = 0; i < size; i++) {
            fileDwldQ.markImageAsNeeded(this.trashImages[i]);
        }
	    
	}

	
}
