package com.telvaria.tapresort.party.android.managers;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks image names still to be fetched, split into "needed" (must have) and "wanted" (optional);
 * names are normalized lazily on read.
 */
public class FileDownloadQueue {

	private static FileDownloadQueue fileDownloadQueue = null;
	private Context context = null;

	private HashSet<String> neededImages = null;
	private HashSet<String> wantedImages = null;

	/**
	 * Set by any mutation and cleared by clean(), so normalization runs only after a change.
	 */
	private boolean dirty = false;

	/**
	 * 
	 * @param context - Context
	 */
	private FileDownloadQueue(Context context) {
		this.context = context;
		neededImages = new HashSet<String>();
		wantedImages = new HashSet<String>();
	}

	/**
	 * 
	 * @param context - Context
	 * @return FileDownloadQueue
	 */
	public static FileDownloadQueue getInstance (Context context) {

		if (fileDownloadQueue == null) {
			fileDownloadQueue = new FileDownloadQueue(context);
		}

		return fileDownloadQueue;
	}

	/**
	 * "Needed" and "Wanted" are objects whose values are arrays of image names.

	 The "Needed" images are those we don't have and want for the IOTD.  If any of
	 these images are missing there will be a broken image.

	 The "Wanted" images are those we don't have and would like for free advertising,
	 but if they are missing the worst thing that will happen is a blank square.

	 This method will add the images to the appropriate list.
	 *
	 * @param jsonResponse  - JSONObject
	 */
	public void initFromAdhocJson (JSONObject jsonResponse) {

		assert (jsonResponse != null);

		try {
			final String NEEDED_STR = "Needed";
			final String WANTED_STR = "Wanted";

			JSONObject neededJson =  jsonResponse.getJSONObject(NEEDED_STR);
			// optJSONObject returns null when "Wanted" is absent, which a response may do.
			JSONObject wantedJson =  jsonResponse.optJSONObject(WANTED_STR);

			if (neededJson != null) {
				Iterator<String> itr = neededJson.keys();
				while(itr.hasNext()) {
					String key = itr.next();
					if (!neededJson.isNull(key)) {
						// optJSONArray returns null for a value that is not an array, which then
						// reaches the add loop; asserts are normally disabled on Android.
						putImagesInNeeded(neededJson.optJSONArray(key));
					}
				}
			}

			// There may be no "Wanted" images.

			if (wantedJson != null) {
				Iterator<String> itr = wantedJson.keys();
				while(itr.hasNext()) {
					String key = itr.next();
					if (!wantedJson.isNull(key)) {
						putImagesInWanted(wantedJson.optJSONArray(key));
					}
				}
			}

			// Skipped when an exception is thrown, so images added before the failure are not
			// normalized until some other change sets dirty.
			dirty = true;

		} catch (JSONException e) {
			e.printStackTrace() ;
		}
	}

	/**
	 * Put images in needed JSON Array
	 * 
	 * @param {@link JSONArray}
	 * @throws JSONException
	 */
	private void putImagesInNeeded(JSONArray needJson) throws JSONException{

		assert (needJson != null);

		final int len = needJson.length();
		for (int i = 0 ; i < len; i++) {
			this.neededImages.add(needJson.getString(i));
		}
	}

	/**
	 * Put images in wanted JSON Array
	 * @param {@link JSONArray}
	 * @throws JSONException
	 */
	private void putImagesInWanted(JSONArray wantJson) throws JSONException {

		assert (wantJson != null);

		final int len = wantJson.length();
		for (int i = 0; i< len; i++) {
			this.wantedImages.add(wantJson.getString(i));
		}
	}

	/**
	 * 
	 * @return HashSet<String> List of image names
	 */
	public HashSet<String> getNeededImages() {

		// Returns the live set, not a copy; changes the caller makes bypass the dirty flag.
		clean();	// Convert filename from 512x512 to 512x512-1.png
		return neededImages;
	}

	/**
	 * 
	 * @return List of image names
	 */
	public HashSet<String> getWantedImages() {

		clean(); // Convert filename from 512x512 to 512x512-1.png

		return wantedImages;
	}

	/**
	 * 
	 * @param image - Image path
	 */
	public void markImageAsNeeded(String image) {

		// The marked image is also viable to be in the "wanted" list.
		// If it is present make sure it is scrubbed.

		if (!neededImages.contains(image)) {
			// The contains check is on the raw name, so "a" and "a-1.png" can both be added;
			// clean() merges them into one entry.
			neededImages.add(image);	    // clean() will scrub it from the "wanted" list.
			dirty = true;
		}
	}

	/**
	 * If the image is currently not marked then put in "wanted".
	 *
	 * @param image - String
	 */
	public void markImageAsWanted(String image) {

		if (!wantedImages.contains(image)) {
			wantedImages.add(image);
			dirty = true;
		}
	}

	/**
	 * Add '-1.png' to the image file names that have no .png extension.
	 * 
	 * Also if the image is in both groups put it in only the "needed"
	 * group.
	 */
	private void clean() {

		// Rebuilds both sets so a bare name gains the suffix, e.g. "512x512" becomes
		// "512x512-1.png", while "x.png" stays as it is.
		if (dirty) {

			HashSet<String> neededCopy = new HashSet<String>();

			for(String img : neededImages) {
				// Null entries in needed are dropped; the wanted loop has no such guard and would
				// throw on a null.
				if (img == null) {
					continue;
				}
				if (!img.endsWith(".png")) {
					neededCopy.add(img.concat("-1.png"));
				} else {
					neededCopy.add(img);	// the extension is already present for the fileName.
				}
			}

			HashSet<String> wantedCopy = new HashSet<String>();

			for (String img : wantedImages) {
				if (!img.endsWith(".png")) {
					wantedCopy.add(img.concat("-1.png"));
				} else {
					wantedCopy.add(img);	// the extension is already present for the fileName.
				}
			}

			neededImages.clear();
			wantedImages.clear();

			neededImages.addAll(neededCopy);
			wantedImages.addAll(wantedCopy);

			// If the image is both wanted and needed then
			// it is needed and shouldn't be added to the "wanted" list.

			Iterator<String> outerIt = wantedImages.iterator();

				// Removal goes through outerIt so wantedImages is not changed behind the iterator;
				// an entry present in both sets ends up only in needed.
				while (outerIt.hasNext()) {
					String wnt = outerIt.next();
					Iterator<String> innerIt = neededImages.iterator();
					while(innerIt.hasNext()) {
						String needed = innerIt.next();
						if (wnt.equals(needed)) {
							outerIt.remove();
							break;
						}
					}
				}

			dirty = false;
		}
	}

	/**
	 * To set the fileDownloadQueue instance to null.
	 */
	public static void onDestroy() {
		fileDownloadQueue = null;
	}
}
