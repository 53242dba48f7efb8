/*
 * Finds, loads, downloads and releases bitmap images for the app, and reads and writes small
 * private text files. An image name is resolved against two lists built at construction: drawable
 * resource names read by reflection, and the files already in a private "Local_Images" directory.
 * imageExists and getImageNameOnDeviceIfExists check these lists. Missing images are fetched
 * either one at a time with downloadImage or in a pool by AsyncImageDownloader; each connection
 * reports to TapResortImageDownloadHandler, which saves the file and adds its name to
 * localImageNames. Decoded bitmaps and drawables are kept in maps keyed by the calling class name
 * and stay there until that class passes the same name to a recycleClassLevel* method.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnIntf;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnection;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance, reached through getInstance, owns every list and cache below; onDestroy
 * empties them and drops the instance.
 */
public class ResourceManager {

	/**
	 * Created lazily by getInstance and set back to null by onDestroy, so the next getInstance
	 * call builds a fresh instance and rescans both name lists.
	 */
	private static ResourceManager resourceManager = null;
	
	/**
	 * Used only when the "imageRoot" preference is absent. getUrlForImage appends the image name
	 * directly, so the root must carry its own trailing separator.
	 */
	private final String URL_STRING = "http://static.images.example/";

	private Context context = null;
	/**
	 * Private app directory that holds downloaded images. It is set in loadLocalFiles, written by
	 * the download handler and set to null by onDestroy.
	 */
	private File imagesDir = null;

	/**
	 * Field names of R.drawable, in the converted form produced by iphoneNameToAndroidName, for
	 * example "tr_wet_fish", with no extension.
	 */
	private ArrayList<String> drawableImageNames = null;
	/**
	 * File names in imagesDir, extension included. The download handler adds to it from other
	 * threads while holding this list's own lock.
	 */
	private ArrayList<String> localImageNames = null;
	/**
	 * The same 3 serves three purposes: the count passed to startConnectionSynchronously, the
	 * outer loop bound in downloadImage, and the cap on attempts in
	 * AsyncImageDownloader.nextRetry.
	 */
	private final int maxDownloadRetries = 3;

	/**
	 * The downloader most recently started by downloadWantedFilesInBackground. Handler callbacks
	 * report retries and completions to it only while it is non-null.
	 */
	private AsyncImageDownloader asyncImageDownloader = null;

	/**
	 * Only stored and returned through its getter and setter; downloadNeededFiles works on the
	 * list passed to it instead.
	 */
	private ArrayList<String> reallyNeeded = null;

	/**
	 * useBitmap and freeBitmap search this map by value, and onDestroy recycles every entry in it.
	 */
	private HashMap<String, Bitmap> localBitmapResource = null;
	/**
	 * Usage count per key of localBitmapResource, raised by one on each useBitmap call.
	 */
	private HashMap<String, Integer> localBitmapResourceUsage = null;
	/**
	 * Caller class name, then image name, then the object handed out. The add*ForRecycling methods
	 * fill these maps and the matching recycleClassLevel* methods empty one class at a time.
	 */
	private HashMap<String, HashMap<String, BitmapDrawable>> recycleClassLevelBitmapDrawables;
	private HashMap<String, HashMap<String, Bitmap>> recycleClassLevelBitmaps;
	private HashMap<String, HashMap<String, Drawable>> recycleClassLevelDrawables;

	/**
	 * Reused by every getBitmapDrawableCached call and reset to null at the start of each call, so
	 * it only ever holds the latest result.
	 */
	private BitmapDrawable bitmapDrawableObjRef;

	/**
	 * Bitmaps keyed by an Integer id. recycleBitmap recycles one matching entry and destroyBM
	 * recycles them all.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = null;

	/**
	 * Every collection is created before loadLocalFiles runs, because that method fills
	 * drawableImageNames and localImageNames.
	 */
	private ResourceManager(Context context) {

		super();

		this.context = context;

		drawableImageNames = new ArrayList<String>();
		localImageNames = new ArrayList<String>();

		localBitmapResource = new HashMap<String, Bitmap>();
		localBitmapResourceUsage = new HashMap<String, Integer>();
		
		recycleClassLevelBitmapDrawables = new HashMap<String, HashMap<String, BitmapDrawable>>();
		recycleClassLevelBitmaps = new HashMap<String, HashMap<String, Bitmap>>();
		recycleClassLevelDrawables = new HashMap<String, HashMap<String, Drawable>>();
		
		bitmapCache = new HashMap<Integer, Bitmap>();
		loadLocalFiles();
	}

	/**
	 * The context is used only on the first call, or the first call after onDestroy; later calls
	 * ignore the argument and return the existing instance.
	 */
	public static ResourceManager getInstance(Context context) {
		if (resourceManager == null)
			resourceManager = new ResourceManager(context);

		return resourceManager;
	}

	/**
	 * This will load the names of all drawable resources and of the locally stored images.
	 */
	private void loadLocalFiles() {

	    Field field;
	    // Each public static field of the generated R.drawable class is one drawable resource, so
	    // the field names make up the set of resource names.
	    for (Field f : R.drawable.class.getFields())  {
	         try {
	        	 field = f;
	        	 drawableImageNames.add(field.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		// getDir creates the directory if it is missing. Listing it picks up images downloaded in
		// earlier runs, which means nothing has to be downloaded twice.
		imagesDir = context.getDir("Local_Images", Context.MODE_PRIVATE);
		Collections.addAll(localImageNames, imagesDir.list());
	}

	/**
	 * This converts Tapresort's iPhone's resource name to Android's resource name:
	 * "tr_" prefixed, "-" replaced by "_", lower case and without ".png".
	 * 
	 * @param {String} iphoneFileName
	 * @return {String} converted name
	 */
	private String iphoneNameToAndroidName(String iphoneFileName) {

		String res = iphoneFileName;

		// The prefix test is case sensitive and runs before lowercasing, so "TR_pool" becomes
		// "tr_TR_pool" and then "tr_tr_pool".
		if (iphoneFileName.startsWith("tr_") == false) {
			res = "tr_" + iphoneFileName;
		}

		res = res.replaceAll("-", "_");
		res = res.toLowerCase();

		if (res.endsWith(".png")) {

			// The name is cut at the first ".png". For example, "Wet-Fish.png" becomes
			// "tr_Wet-Fish.png", then "tr_Wet_Fish.png", then "tr_wet_fish.png", and finally
			// "tr_wet_fish".
			int index = res.indexOf(".png");
			res = res.substring(0, index);
		}

		return res;
	}

	/**
	 * This is to convert Tapresort's iphone's resource name into local name.
	 * This is under an assumption that local name ends with .png or .jpg 
	 * 
	 * @param {String} downloadedFileName
	 * @return {String} converted name
	 */
	private String toLocalImageName(String downloadedFileName) {

		String res = downloadedFileName;

		// Case and hyphens are kept, unlike the drawable form. "wet-fish" becomes "wet-fish.png",
		// "map.jpg" is returned unchanged, and because endsWith is case sensitive "a.PNG" becomes
		// "a.PNG.png".
		if (res.endsWith(".jpg") == false) {
			if (res.endsWith(".png") == false) {
				res += ".png";
			}
		}

		return res;
	}

	/**
	 * This will check if a resource file exists either as Android's Drawable or cached file.
	 * 
	 * @param {String} imageName The image name on Tapresort's iPhone
	 * @return {boolean} true or false
	 */
	public boolean imageExists(String imageName) {
		
		// Drawables are checked before downloaded files, and each list needs an exact match of the
		// converted name.
		if (drawableImageNames.contains(iphoneNameToAndroidName(imageName)) == true) {
			return true;
		} 
		return localImageNames.contains(toLocalImageName(imageName)); 
	}

	/**
	 * This gets the full name of the image (file) on Device.
	 * The full name is neither iPhone's name nor Android's name, but 
	 * the combined logic of the two handlers.
	 * 
	 * @param {String} imageName The image name on Tapresort's iPhone
	 * @return {String} Android's drawable name or the local file name (ends with .png or .jpg) if it exists, else null
	 */
	public String getImageNameOnDeviceIfExists(String imageName) {

		// The result shows where the image was found. A drawable name has no extension, for
		// example "tr_wet_fish", while a local file name ends in .png or .jpg, for example
		// "wet-fish.png"; null means neither list has it.
		String imageNameOnDevice = iphoneNameToAndroidName(imageName);
		if (drawableImageNames.contains(imageNameOnDevice) == false) {

			imageNameOnDevice = toLocalImageName(imageName);
			if (localImageNames.contains(imageNameOnDevice) == false) {

				imageNameOnDevice = null;
			}
		}
		return imageNameOnDevice;
	}

	/**
	 * Tapresort stores some of its persistent data as files.
	 * This is to check if those files exist.
	 * 
	 * @param {String} fileName
	 * @return {boolean} true of false
	 */
	public boolean fileExists(String fileName) {

		// Looks only in the app's internal files directory, which is separate from imagesDir, and
		// needs an exact name match.
		List<String> fileNames = Arrays.asList(context.getFilesDir().list());
		return fileNames.contains(fileName);
	}

	/**
	 * Read and returns the content of a file which is stores Tapresort's persistent data.
	 * This is a synchronous access.
	 * 
	 * @param {String} fileName
	 * @return the content of the file. Null, if there is error accessing the file.
	 */
	public String readFile(String fileName) {

		FileInputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		StringBuilder readString = new StringBuilder(); 
		String strLine = null;

		try {
			fIn = context.openFileInput(fileName);
			isr = new InputStreamReader(fIn);
			br = new BufferedReader(isr);

			// readLine removes line terminators, so lines are joined with nothing between them: a
			// file holding "a", a newline and "b" reads back as "ab".
			while ((strLine = br.readLine()) != null) {
				readString.append(strLine);
			}
		} catch (FileNotFoundException fNFE) {
			fNFE.printStackTrace();
			// On any read failure the caller gets null, never the part of the file read so far.
			readString = null;
		} catch (IOException e) {
			e.printStackTrace();
			readString = null;
		} finally {

			try {
				if (br != null) br.close();
				if (isr != null) isr.close();
				if (fIn != null) fIn.close();

			} catch (FileNotFoundException fNFE) {
				fNFE.printStackTrace();
				// A failure while closing the streams also discards content that was read
				// successfully.
				if (readString != null) readString = null;

			} catch (IOException e) {
				e.printStackTrace();
				if (readString != null) readString = null;
			}
		}

		if (readString != null) {
			return readString.toString();
		} else {
			return null;
		}
	}

	/**
	 * This will write a text file.
	 * 
	 * @param {String} fileName
	 * @param {String} content
	 */
	public void writeFile(String fileName, String content) {

		FileOutputStream fs = null;
		OutputStreamWriter osw = null;

		try {
			// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
			fs = (FileOutputStream) context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fs);

			if (osw != null) {
				osw.write(content);
				osw.flush();
			}

		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		} finally {

			try {
				if (osw != null) osw.close();
				if (fs != null) fs.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getUrlForImage(String imageName) {

		// The "imageRoot" preference takes priority over URL_STRING. The name is appended as
		// given, with no extension added and no encoding, so the name "wet-fish" is requested as
		// the root followed by "wet-fish".
		StringBuilder imageURL = new StringBuilder(TapResortUtils.getInstance(context).getStringValuesFromPreference("imageRoot", URL_STRING));
		imageURL.append(imageName);

		return imageURL.toString();
	}

	/**
	 * This will check the resources in FileDownloadQueue to see which
	 * files are really needed to be downloaded.
	 *  
	 * @return {ArrayList<String>} res, the miss-matching resources
	 */
	public ArrayList<String> getReallyNeededFiles() {

		ArrayList<String> res = new ArrayList<String>();

		FileDownloadQueue fileDownloadQueue = FileDownloadQueue.getInstance(context);

		// Keeps the queue's order and drops every image that already exists as a drawable or a
		// downloaded file.
		for (String needed : fileDownloadQueue.getNeededImages()) {
			if (imageExists(needed) == false) {
				res.add(needed);
			}
		}
		return res;
	}

	public ArrayList<String> getReallyNeeded() {
		return reallyNeeded;
	}

	public void setReallyNeeded(ArrayList<String> reallyNeeded) {
		this.reallyNeeded = reallyNeeded;
	}

	/**
	 * This method will download the image files which is not available in local cached folder and resources.
	 * If the passed list is null or empty, the really needed files are looked up first.
	 * The list is cleared afterwards.
	 * 
	 * @param {ArrayList<String>} reallyNeeded
	 */
	public void downloadNeededFiles(ArrayList<String> reallyNeeded) {

		// A null or empty argument means the missing images are looked up from FileDownloadQueue
		// instead.
		if (reallyNeeded == null || reallyNeeded.size() == 0) {
			reallyNeeded = getReallyNeededFiles();
		}
		if (reallyNeeded.size() > 0) {
			for (String needed : reallyNeeded) {
				// Each downloadImage call blocks until its attempts finish, so the images are
				// fetched one after another.
				downloadImage(needed,null);
			}
		}
		// Empties whichever list was used, including a list the caller passed in.
		reallyNeeded.clear();
	}

	/**
	 * This will check the wanted resources in FileDownloadQueue to see which
	 * files are really needed to be downloaded before start downloading them.
	 * 
	 *  The missing resources are downloaded in the background by asyncImageDownloader.
	 */
	public void downloadWantedFilesInBackground() {

		ArrayList<String> reallyWanted = new ArrayList<String>();

		FileDownloadQueue fileDownloadQueue = FileDownloadQueue.getInstance(context);

		for (String wanted : fileDownloadQueue.getWantedImages()) {
			if (imageExists(wanted) == false) {
				reallyWanted.add(wanted);
			}
		}

		if (reallyWanted.size() > 0) {
			// Each call replaces the field, so handler callbacks report to the newest downloader
			// only.
			asyncImageDownloader = new AsyncImageDownloader(reallyWanted);
			asyncImageDownloader.execute();
		}
	}

	/**
	 * This will synchronously download an image asked.
	 * 
	 * @param {String} fileName
	 * @param {String} url_String the URL to download from, or null to use the default image URL
	 */
	public void downloadImage(String fileName,String url_String) {


		// An explicit URL is used as given; otherwise the URL is built from the image root and
		// fileName.
		String imageURLString = url_String == null ? getUrlForImage(fileName) : url_String; 

		// Used only to decide whether the download has landed; for a name already ending in .png
		// or .jpg it equals fileName.
		String localFileName = toLocalImageName(fileName);

		int tryCount = 0;

		TapResortHttpConnection con = TapResortHttpConnection.getRequestWithDelegate(new TapResortImageDownloadHandler(), imageURLString);
		// Runs at least once and at most maxDownloadRetries times, and each call passes
		// maxDownloadRetries on to the connection. It stops early as soon as the handler has added
		// the file name to localImageNames.
		do {
			con.startConnectionSynchronously(maxDownloadRetries);
			tryCount++;
		} while (tryCount < maxDownloadRetries && imageExists(localFileName) == false);
	}

	/**
	 * This starts downloading an image on a separate thread.
	 * 
	 * @param {String} fileName  
	 */
	private void downloadImageAsync(String fileName) {

		// Returns at once. The outcome arrives on the handler, which saves the file and tells
		// asyncImageDownloader to finish the image or retry it.
		TapResortHttpConnection con = TapResortHttpConnection.getRequestWithDelegate(new TapResortImageDownloadHandler(), getUrlForImage(fileName));
		con.startConnectionAsynchronouslyUsingThread();
	}


	public Bitmap getBitmapCached(String imageName,String  callingClassName,boolean isFromDrawable){

		// When isFromDrawable is false the assets folder is tried first; when it is true the
		// lookup goes straight to drawables and downloaded files.
		if(!isFromDrawable){
			return getBitmapFromAssets(imageName, callingClassName);
		}else{
			return getBitmapCached(imageName, callingClassName);
		}
	}
	public Bitmap getBitmapCached(String imageName,String  callingClassName) {

		
		Bitmap res = null;
		
		// A cached bitmap is reused only when this caller has already stored one under this exact
		// name.
		if(recycleClassLevelBitmaps.containsKey(callingClassName) && recycleClassLevelBitmaps.get(callingClassName).containsKey(imageName)) {

			res = recycleClassLevelBitmaps.get(callingClassName).get(imageName);
		}

		// load the image only if it isn't cached for this class or has been recycled
		if (res == null || res.isRecycled()) {

			InputStream in = null;
			String nameInAndroid = iphoneNameToAndroidName(imageName);
			
			// A drawable resource wins over a downloaded file with the same converted name.
			if (drawableImageNames.contains(nameInAndroid) == true) 
			{		
				
				res = getBitmapNonCached(nameInAndroid);
			} 
			else 
			{
				if (localImageNames.contains(toLocalImageName(imageName)) == true) 
				{
					imageName = toLocalImageName(imageName);
					try 
					{	 
						in = new FileInputStream(new File(imagesDir, imageName));
						if (in != null) 
						{
						    final BitmapFactory.Options opts = new BitmapFactory.Options();
						   
						    opts.inScaled          = false;    // this is needed because by default value is true (resizes the image to best fit to the screen)
						    opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // uses 4 bytes per pixel -default.
						    res = BitmapFactory.decodeStream(in,null,opts);
						}
					} 
					catch (FileNotFoundException e) {
						e.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					finally {
						try {
							if (in != null)
								in.close();
							}
						catch (FileNotFoundException e) {
							e.printStackTrace();
						} 
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Runs even when res is null. Because addBitmapForRecycling keeps the first entry
			// stored under a name, a later bitmap for that name is not recorded.
			addBitmapForRecycling(res, imageName, callingClassName);
		}
		
		// Extra debug logging is done for these two caller names only.
		if(callingClassName.equalsIgnoreCase("StoreManager")  || callingClassName.equalsIgnoreCase("ItemAdapter")) {
			Log.d("getTarget","get_B-getBitmapCached - resource : "+imageName+" - class :"+callingClassName+" - bitmap"+res);
		}
		
		return res;
	}
	
	private Bitmap getBitmapFromAssets(String imageName, String callingClassName){
		
		Bitmap res = null;
		boolean isImageNotFound = false;
		
		// With a null caller the cache is neither read nor written.
		if(callingClassName != null) {
			if(recycleClassLevelBitmaps.containsKey(callingClassName) && recycleClassLevelBitmaps.get(callingClassName).containsKey(imageName)) {
				
				res = recycleClassLevelBitmaps.get(callingClassName).get(imageName);

				if (res != null) {
					if (res.isRecycled() == false) {
						return res;
					}
				}
			}
		}

	
		String nameInAndroid = iphoneNameToAndroidName(imageName);
		
		// Asset files use the drawable form plus ".png"; for example "Wet-Fish" is opened as
		// "tr_wet_fish.png".
		nameInAndroid = new StringBuilder(nameInAndroid).append(".png").toString();
		Log.d("islandImage", "android"+nameInAndroid);
		
		
		InputStream inputStream = null;
		try {
		    inputStream = context.getAssets().open(nameInAndroid);
		    res = BitmapFactory.decodeStream(inputStream);
		    // A decode that returns null is not cached.
		    if(callingClassName != null && res != null) {
		    	addBitmapForRecycling(res, imageName, callingClassName);
		    }
		    // Returning from inside try still runs the finally block, which closes the asset
		    // stream.
		    return res;
		}
		catch (FileNotFoundException e) {
			// Only a missing asset leads to the fallback; any other IOException ends with a null
			// result.
			Log.e("islanImage", "Image was not found in Assests... will try to get from IMAGES_DIR");
			isImageNotFound = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if(isImageNotFound)
		{
			// Falls back to the drawable and downloaded-file lookup for the same caller, which
			// also caches the result there.
			res=getBitmapCached(imageName,callingClassName);
		}
		
		return res;
	}
	/**
	 * Same lookup order as the two-argument overload, but nothing is recorded for recycling, so no
	 * recycleClassLevel* call will release this bitmap. It also decodes with the default pixel
	 * config.
	 */
	public Bitmap getBitmapCached(String imageName) {

		Bitmap res = null;

		InputStream in = null;

		String nameInAndroid = iphoneNameToAndroidName(imageName);

		if (drawableImageNames.contains(nameInAndroid) == true) {

			res = getBitmapNonCached(nameInAndroid);
		} else {
			if (localImageNames.contains(toLocalImageName(imageName)) == true) {

				imageName = toLocalImageName(imageName);
				try {

					in = new FileInputStream(new File(imagesDir, imageName));
					if (in != null) {

						final BitmapFactory.Options opts = new BitmapFactory.Options();
						
						opts.inScaled = false;
						res = BitmapFactory.decodeStream(in, null,opts);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return res;
	}
	
	public BitmapDrawable getBitmapDrawableCached(String imageName,
			String callingClassName) {
		// Reset on every call so that an earlier caller's drawable is never returned by mistake.
		bitmapDrawableObjRef = null;
		if(context != null) {

			// A cached drawable is reused only while its bitmap is still present and not recycled.
			if(	recycleClassLevelBitmapDrawables.containsKey(callingClassName) &&
				recycleClassLevelBitmapDrawables.get(callingClassName).containsKey(imageName)){
				
				bitmapDrawableObjRef = recycleClassLevelBitmapDrawables
						.get(callingClassName).get(imageName);
			}

			// create a new drawable if none is cached or its bitmap is gone
			if(bitmapDrawableObjRef == null || 
					bitmapDrawableObjRef.getBitmap() == null || 
					bitmapDrawableObjRef.getBitmap().isRecycled())
			{
				// The bitmap comes from getBitmapCached with the same caller, so it is recorded in
				// recycleClassLevelBitmaps as well as here under this drawable.
				bitmapDrawableObjRef = new BitmapDrawable(getBitmapCached(imageName,callingClassName));
				addBitmapDrawableForRecycling(bitmapDrawableObjRef, imageName, callingClassName);
			}
		}

		if(callingClassName.equalsIgnoreCase("StoreManager") || callingClassName.equalsIgnoreCase("ItemAdapter")) {
			Log.d("getTarget","get_BD-getBitmapDrawableCached is called for resource : "+imageName+" and class :"+callingClassName+ " and bitmapDrawableObjRef:"+bitmapDrawableObjRef+" - bitmap"+bitmapDrawableObjRef.getBitmap());
		}
		
		// Dither and anti-alias are set on every drawable returned, new or cached.
		bitmapDrawableObjRef.setDither(true);
		bitmapDrawableObjRef.setAntiAlias(true);
		return bitmapDrawableObjRef;
	}
	/**
	 * Adds the BitmapDrawable to the BitmapDrawable cache, which will be
	 * later on removed by user manually by calling recycleClassLevelBitmapDrawables method
	 * for memory efficiency
	 * 
	 * @param bitmapDrawableRefForRecycle
	 * @param imageName
	 * @param className
	 */
	private void addBitmapDrawableForRecycling(BitmapDrawable bitmapDrawableRefForRecycle,String imageName,String className) {
		
		// Keeps the first drawable stored under a name; a later one for the same class and name is
		// not stored, even if the stored one is stale.
		if(recycleClassLevelBitmapDrawables.containsKey(className) == false) {
			
			recycleClassLevelBitmapDrawables.put(className, new HashMap<String, BitmapDrawable>());
			recycleClassLevelBitmapDrawables.get(className).put(imageName, bitmapDrawableRefForRecycle);

		} else if(recycleClassLevelBitmapDrawables.get(className).containsKey(imageName) == false) {
			
			recycleClassLevelBitmapDrawables.get(className).put(imageName, bitmapDrawableRefForRecycle);
		}
	}
	/**
	 * Adds the Bitmap to the Bitmap cache, which will be
	 * later on removed by user manually by calling recycleClassLevelBitmaps method
	 * for memory efficiency
	 * 
	 * @param bitmapRefForRecycle
	 * @param imageName
	 * @param className
	 */
	private void addBitmapForRecycling(Bitmap bitmapRefForRecycle,String imageName,String className) {
		
		// The same first-entry-wins rule applies: an existing entry, even a null one, is never
		// replaced.
		if(recycleClassLevelBitmaps.containsKey(className) == false) {
			
			recycleClassLevelBitmaps.put(className, new HashMap<String, Bitmap>());
			recycleClassLevelBitmaps.get(className).put(imageName, bitmapRefForRecycle);

		} else if(recycleClassLevelBitmaps.get(className).containsKey(imageName) == false) {
			
			recycleClassLevelBitmaps.get(className).put(imageName, bitmapRefForRecycle);
		}
	}
	
	/**
	 * Public so callers can register drawables they built themselves. recycleClassLevelDrawables
	 * later only drops these references and does not recycle them.
	 */
	public void addDrawableForRecycling(Drawable drawableRefForRecycle,String imageName,String className) {
		
		if(recycleClassLevelDrawables.containsKey(className) == false) {
			
			recycleClassLevelDrawables.put(className, new HashMap<String, Drawable>());
			recycleClassLevelDrawables.get(className).put(imageName, drawableRefForRecycle);
		} else if(recycleClassLevelDrawables.get(className).containsKey(imageName) == false) {
			
			recycleClassLevelDrawables.get(className).put(imageName, drawableRefForRecycle);
		}
	}
	public void recycleClassLevelBitmaps(String className) {

		// An unknown class name has nothing to release.
		if (recycleClassLevelBitmaps.get(className) == null) {
			return;
		}
		
		String key = null;
		Bitmap bitmap = null;
		HashMap<String, Bitmap> classRelatedHashMap = recycleClassLevelBitmaps.get(className);
		Iterator<String> iterator = classRelatedHashMap.keySet().iterator();
		
		while (iterator.hasNext()) {
			
			key = iterator.next();
			bitmap = classRelatedHashMap.get(key);
			
			if (bitmap != null){
				// Bitmaps that were already recycled, for example through a BitmapDrawable of the
				// same class, are skipped.
				if (bitmap.isRecycled() == false) {
					bitmap.recycle();
					if(className.equalsIgnoreCase("StoreManager")  || className.equalsIgnoreCase("ItemAdapter")) {
						Log.d("HitTarget","B-recycleClassLevelBitmaps RECYCLED - key : "+key+"and bitmap:"+bitmap);
					}

				}
			
			}
			// Replacing the value of an existing key is not a structural change, so the key
			// iterator stays valid.
			classRelatedHashMap.put(key, null);
		}

		// The whole map for this class is dropped, so the next getBitmapCached call from this
		// class decodes again.
		recycleClassLevelBitmaps.get(className).clear();
		recycleClassLevelBitmaps.put(className, null);
		recycleClassLevelBitmaps.remove(className);
	}
	public void recycleClassLevelDrawables(String className) {

		// Only references are released here: the drawables are not recycled and their callbacks
		// are left unchanged.
		if (recycleClassLevelDrawables.get(className) == null) {
			return;
		}
		
		String key = null;
		HashMap<String, Drawable> classRelatedHashMap = recycleClassLevelDrawables.get(className);
		Iterator<String> iterator = classRelatedHashMap.keySet().iterator();
		
		while (iterator.hasNext()) {
			
			key = iterator.next();
			if(className.equalsIgnoreCase("StoreManager") || className.equalsIgnoreCase("ItemAdapter")) {
				Log.d("HitTarget", "D-recycleClassLevelDrawables Going to recycle - key : "+key);
			}

			classRelatedHashMap.put(key, null);
		}

		recycleClassLevelDrawables.get(className).clear();
		recycleClassLevelDrawables.put(className, null);
		recycleClassLevelDrawables.remove(className);
	}
	
	/**
	 * This will remove the bitmapDrawable from recycleClassLevelBitmapDrawables cache which will eventually 
	 * set the bitmapDrawable object and the associated bitmaps eligible for Garbage Collection
	 * for memory efficency.
	 * 
	 * @param className The className of the view which will
	 *            be requesting getBitmapDrawableCached method for getting the
	 *            bitmapDrawable for the image asked.
	 *
	 */
	public void recycleClassLevelBitmapDrawables(String className) {

		// The class's plain bitmaps are recycled only through this branch, so a class with no
		// cached drawables keeps them here; recycleClassLevelBitmaps must be called on its own for
		// that case.
		if (recycleClassLevelBitmapDrawables.get(className) != null) {
			
			//Recycling bitmaps
			recycleClassLevelBitmaps(className);
						
			String key = null;
			BitmapDrawable bitmapDrawable = null;
			HashMap<String, BitmapDrawable> bitmapDrawableHashMap = recycleClassLevelBitmapDrawables
					.get(className);

			Iterator<String> iterator = bitmapDrawableHashMap.keySet()
					.iterator();

			while (iterator.hasNext()) {		
				
				key = iterator.next();
				bitmapDrawable = bitmapDrawableHashMap.get(key);
				
				if (className.equalsIgnoreCase("StoreManager") || className.equalsIgnoreCase("ItemAdapter")){
					Log.d("HitTarget",
							"BD-recycleClassLevelBitmapDrawables Going to recycle - key : "
									+ key+"and bitmapDrawable:" +bitmapDrawable);				
				}				
				
				// Recycles any drawable bitmap that was not recorded in the plain bitmap map.
				if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled() == false) {
					
					bitmapDrawable.getBitmap().recycle();
					if (className.equalsIgnoreCase("StoreManager") || className.equalsIgnoreCase("ItemAdapter")) {
						Log.d("HitTarget",
								"BD-recycleClassLevelBitmapDrawables RECYCLED - key : "
										+ key +" and bitmapDrawable:" +bitmapDrawable);
					}
				}				
				bitmapDrawableHashMap.put(key, null);
			}

			// clearing the HashMap 
			bitmapDrawableHashMap.clear();
			recycleClassLevelBitmapDrawables.get(className).clear();
			// After removal, the next getBitmapDrawableCached call from this class builds a new
			// drawable.
			recycleClassLevelBitmapDrawables.remove(className);			
			
			if (className.equalsIgnoreCase("StoreManager") || className.equalsIgnoreCase("ItemAdapter")) {
				Log.d("HitTarget",
						"BD-recycleClassLevelBitmapDrawables recycleClassLevelBitmapDrawables AFTER remove is : "
								+ recycleClassLevelBitmapDrawables.containsKey(className));
			}
		}
	}

	/**
	 * This will increase a usage count of local resource.
	 * 
	 * @param {Bitmap} b
	 */
	public void useBitmap(Bitmap b) {

		// Java checks assert only when assertions are enabled; otherwise a null b goes on to the
		// lookup.
		assert b != null;

		// Search by value, which is linear in the number of entries, and only the first matching
		// key's count is raised.
		if (localBitmapResource.containsValue(b)) {

			Iterator<String> iterator = localBitmapResource.keySet().iterator();
			String key = null;
			int count = 0;

			while (iterator.hasNext()) {

				key = (String)iterator.next();
				if (localBitmapResource.get(key).equals(b)) {

					count =  localBitmapResourceUsage.get(key);
					count++;
					localBitmapResourceUsage.put(key, count);
					break;
				}
			}
		}
	}

	/**
	 * This gets an ArrayList of Bitmaps for an animation sequence.
	 * 
	 * The animation sequence will be obtained from frames named [base_name]-[frame_number].png.
	 * For example, "wet_fis-1.png", "wet_fis-2.png", "wet_fis-3.png"
	 * 
	 * Animation frames will be generated until the resource file with larger frame number than
	 * the current requested resource file.
	 * For example, the last frame will be "wet_fis-3.png" if "wet_fis-4.png" doesn't exist.
	 * 
	 * @return the array list of bitmaps frames, or null if there are none
	 */
	public ArrayList<Bitmap> getBitmapFrames(String imageName,String callingClassName) {

		Bitmap res = null;

		ArrayList<Bitmap> resList = new ArrayList<Bitmap>();

		// The base name loses ".png" and gets "-1", "-2" and so on. Each frame name then passes
		// through the usual conversion, so "wet_fis-1" is looked up as drawable "tr_wet_fis_1" or
		// as file "wet_fis-1.png".
		if (imageName.endsWith(".png")) {
			imageName = imageName.substring(0, imageName.indexOf(".png"));
		}

		int i = 1;

		// Stops at the first missing index: if frames 1 to 3 exist and 4 is missing, the list has
		// 3 bitmaps and any frame 5 is never reached.
		while (true) {

			StringBuilder sb = new StringBuilder(imageName);
			sb.append("-");
			sb.append(i);

			// Every frame is cached under callingClassName, so recycling that class frees the
			// frames too.
			res = getBitmapCached(sb.toString(),callingClassName);

			if (res != null) {
				resList.add(res);

				i++;

			} else {
				break;
			}
		}
		// An empty result becomes null, so callers test for null rather than for size.
		if (resList.size() == 0) {
			return null;
		} else {
			return resList;
		}
	}

	/**
	 * This will get up to the given number of animation frames.
	 * 
	 * @param {String} imageName
	 * @param {String} callingClassName
	 * @param {int} frames
	 * @return the array list of bitmaps frames, or null if there are none
	 */
	public ArrayList<Bitmap> getBitmapFrames(String imageName,String callingClassName, int frames) {

		Bitmap res = null;

		ArrayList<Bitmap> resList = new ArrayList<Bitmap>();

		if (imageName.endsWith(".png")) {
			imageName = imageName.substring(0, imageName.indexOf(".png"));
		}

		// A frame count of zero or less yields null.
		if (frames > 0) {

			// Returns at most the requested number of frames and stops at the first gap: asking
			// for 5 when 1 to 3 exist gives 3.
			for (int i = 1; i <= frames; i++) {

				StringBuilder sb = new StringBuilder(imageName);
				sb.append("-");
				sb.append(i);

				res = getBitmapCached(sb.toString(),callingClassName);

				if (res != null) {
					resList.add(res);
				} else {
					break;
				}
			}
		}
		if (resList != null) {

			if (resList.size() == 0) 
				resList = null;
		}

		return resList;
	}

	/**
	 * This will use a list of bitmaps.
	 * 
	 * @param {ArrayList<Bitmap>} bitmaps
	 * 
	 */
	public void useBitmapFrames(ArrayList<Bitmap> bitmaps) {

		assert bitmaps != null;

		Bitmap res = null;
		int listSize = bitmaps.size();
		// Each frame gets one useBitmap call.
		for (int i = 0; i < listSize; i++) {

			res = bitmaps.get(i);
			useBitmap(res);
		}
	}

	/**
	 * This will free a list of bitmaps.
	 * 
	 * @param {ArrayList<Bitmap>} bitmaps
	 */
	public void freeBitmapFrames(ArrayList<Bitmap> bitmaps) {

		assert bitmaps != null;

		Bitmap res = null;
		int listSize = bitmaps.size();
		for (int i = 0; i < listSize; i++) {

			res = bitmaps.get(i);
			// Each frame goes through freeBitmap, so frames that are in neither
			// localBitmapResource nor bitmapCache are left as they are.
			freeBitmap(res);
		}
	}

	/**
	 * This will recycle a bitmap and remove it from the bitmap cache.
	 * 
	 * @param {Bitmap} b
	 */
	public void freeBitmap(Bitmap b) {

		if (b != null) {

			Iterator<String> iterator = null;
			String bitmapResourceID = null;

			// Bitmaps that are not in localBitmapResource go to recycleBitmap, which recycles a
			// bitmap only if it is found in bitmapCache.
			if (localBitmapResource.containsValue(b)) {

				iterator = localBitmapResource.keySet().iterator();

				while (iterator.hasNext()) {

					bitmapResourceID = iterator.next();
					if (b.equals(bitmapCache.get(localBitmapResource))) {

						b.recycle();
						bitmapCache.remove(bitmapResourceID);
						break;
					}
				}
			} else {
				recycleBitmap(b);
			}
		}
	}

	/**
	 * This will deallocate the local resource heavy weight bitmap and its pixel elments.
	 */
	public  void onDestroy() {

		Bitmap b = null;

		// bitmapCache is emptied before the local resources are recycled.
		destroyBM();

		Iterator<String> iterator = localBitmapResource.keySet().iterator();
		while (iterator.hasNext()) {

			b = localBitmapResource.get(iterator.next());
			b.recycle();
		}

		localBitmapResource.clear();
		localBitmapResourceUsage.clear();
		// The name lists are cleared, but the per-class recycle maps are left as they are.
		localImageNames.clear();
		drawableImageNames.clear();

		imagesDir = null;
		asyncImageDownloader = null;
		// The next getInstance call builds a new instance. Any caller still holding this one finds
		// both name lists empty.
		resourceManager = null;
	}

	public void testResourceManager() {
	}
	/**
	 * This decodes a drawable resource by name without caching it.
	 * 
	 * @return the decoded bitmap, or null if there is no such drawable
	 */
	public Bitmap getBitmapNonCached(String imageName) {

		Bitmap bitmap = null;
		// look up the drawable id by name in the app's package
		int id = context.getResources().getIdentifier(imageName, "drawable",context.getPackageName());

		// getIdentifier returns 0 when no drawable has that name.
		if (id == 0) {
			bitmap = null;
		} else {
			// decode without scaling to the screen density
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;

			bitmap = BitmapFactory
					.decodeResource(context.getResources(), id, opts);
		}
		return bitmap;
	}
	public void destroyBM(){
		Bitmap b = null;
		// Every cached bitmap is recycled before the map is cleared.
		Iterator<Integer> iterator = bitmapCache.keySet().iterator();

		while (iterator.hasNext()) {

			b = bitmapCache.get(iterator.next());
			b.recycle();
		}

		bitmapCache.clear();

	}
	/**
	 * This will free a list of bitmaps.
	 * 
	 * @param {ArrayList<Bitmap>} bitmaps
	 */
	public void freeBitmapFramesBM(ArrayList<Bitmap> bitmaps) {

		Bitmap res = null;
		int listSize = 0;

		// Unlike freeBitmapFrames, a null list is accepted and does nothing.
		if (bitmaps != null) {

			listSize = bitmaps.size();

			if (listSize > 0) {

				for (int i = 0; i < listSize; i++) {

					res = bitmaps.get(i);
					freeBitmap(res);
				}
			}
		}
	}

	/**
	 * This will release bitmaps.
	 *  
	 * @param {Bitmap} b
	 *
	 */
	private void recycleBitmap(Bitmap b) {

		if (b != null) {

			Iterator<Integer> iterator = null;
			Integer bitmapResourceID = null;

			iterator = bitmapCache.keySet().iterator();

			while (iterator.hasNext()) {

				bitmapResourceID = iterator.next();
				// Only the first entry holding this bitmap is recycled and removed.
				if(b.equals(bitmapCache.get(bitmapResourceID))) {

					b.recycle();
					// Removing from the map during keySet iteration works here only because the
					// loop breaks straight away and the iterator is not used again.
					bitmapCache.remove(bitmapResourceID);
					break;
				}
			}

		}
	}

	/**
	 * This will download Tapresort resources in the background, at most poolLimit at a time,
	 * and will retry a failed download up to maxDownloadRetries times.
	 */
	private class AsyncImageDownloader extends AsyncTask<Void, Void, Integer> {

		private ArrayList<String> reallyWanted = new ArrayList<String>();
		/**
		 * Image name mapped to its failed-attempt count. Its size is the number of downloads in
		 * flight, and every access is made while holding this map's lock.
		 */
		private HashMap<String, Integer> downloadPoolWithRetries = null;

		/**
		 * Index of the next image in reallyWanted to start.
		 */
		private int pointer = 0;
		private int poolLimit = 5;

		/**
		 * Constructors
		 * 
		 * @param {ArrayList<String>} res the images to download
		 */
		public AsyncImageDownloader(ArrayList<String> res) {

			reallyWanted = res;
			downloadPoolWithRetries = new HashMap<String, Integer>();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {

				int reallyWantedSize = reallyWanted.size();
				// Loops until every image has been started. A pass that finds the pool full starts
				// nothing, and the loop keeps checking until a callback frees a slot.
				while (pointer < reallyWantedSize) {

					synchronized (downloadPoolWithRetries) {
						if (downloadPoolWithRetries.size() < poolLimit) {

							// Registers the image with zero failures before starting it, so the
							// callbacks find its entry.
							downloadPoolWithRetries.put(reallyWanted.get(pointer), 0);
							downloadImageAsync(reallyWanted.get(pointer));
							pointer++;
						}
					}
				}
				// Waits until every entry has left the pool, either finished through
				// imageDownloaded or dropped by nextRetry after the last attempt.
				while (poolSize() != 0) {
					continue;
				}

			} catch (Exception e) {

				e.printStackTrace();

				// A result of 0 makes onPostExecute keep both collections as they are.
				return 0;

			}

			return 1;
		}

		private int poolSize() {

			// Takes the same lock as the callbacks, so the size read is consistent.
			synchronized (downloadPoolWithRetries) {
				return downloadPoolWithRetries.size();
			}
		}

		public void imageDownloaded(String downloadedImage) {

			synchronized (downloadPoolWithRetries) {

				// Frees a slot in the pool so the start loop or the wait loop can move on.
				downloadPoolWithRetries.remove(downloadedImage);
				return;
			}
		}

		public void nextRetry(String failedToDownload) {

			synchronized (downloadPoolWithRetries) {

				int tries;

				// Names not in the pool are ignored, such as images that were already finished or
				// dropped.
				if (failedToDownload != null && downloadPoolWithRetries.get(failedToDownload) != null) {

					tries = downloadPoolWithRetries.get(failedToDownload);
					tries++;

					downloadPoolWithRetries.put(failedToDownload, tries);

					// With 3 allowed attempts, the first failure sets tries to 1 and restarts, the
					// second sets it to 2 and restarts, and the third sets it to 3 and drops the
					// image.
					if (tries < maxDownloadRetries) {

						downloadImageAsync(failedToDownload);
					} else {

						downloadPoolWithRetries.remove(failedToDownload);
					}
				}
			}

		}

		@Override
		protected void onPostExecute(Integer x) {

			// onPostExecute runs on the UI thread. Both collections are cleared only after a
			// successful run.
			if (x != 0) {
				reallyWanted.clear();
				downloadPoolWithRetries.clear();
			}
			return;
			}
	}

	/**
	 * Callback for every image connection, synchronous or background. It saves successful
	 * responses into imagesDir and asks asyncImageDownloader to retry failures while one exists.
	 */
	private class TapResortImageDownloadHandler implements TapResortHttpConnIntf {


		public void onCancel(TapResortHttpConnection cancelledConnection) {

			if (cancelledConnection != null && cancelledConnection.con != null) {
				
				cancelledConnection.con.disconnect();
			}
			return;
		}

		public void onError(TapResortHttpConnection errorConnection, String errorMessage) {

			if (errorConnection != null && errorConnection.con != null) {
				
				errorConnection.con.disconnect();
			}
			// The saved name is the last segment of the URL path, so a path ending in "/wet-fish"
			// gives "wet-fish". This has to match the key in the downloader's pool.
			String errorFile = errorConnection.getUrl().getFile();
			if (errorFile.startsWith("/")) {
				errorFile= errorFile.substring(errorFile.lastIndexOf("/") + 1);
			}
			// Holds the same lock as onSuccess, so a retry is asked for only when the file has not
			// already been recorded.
			synchronized (localImageNames) {
				if (asyncImageDownloader != null) {
					if (localImageNames.contains(errorFile) == false) {
						asyncImageDownloader.nextRetry(errorFile);
					}
				}
			}
			return;
		}

		public void onSuccess(TapResortHttpConnection successConnection, InputStream input) {

			// The name is derived the same way as in onError: the URL's last path segment becomes
			// the file name in imagesDir.
			String savingFileName = successConnection.getUrl().getFile();
			if (savingFileName.startsWith("/")) {
				savingFileName = savingFileName.substring(savingFileName.lastIndexOf("/") + 1);
			}

			FileOutputStream fos = null;
			try {
				try {
					File savingFile = new File(imagesDir, savingFileName);
					fos = new FileOutputStream(savingFile);

					int bytesRead = 0;
					byte buf[] = new byte[1024];
					// Copies the response in 1024-byte chunks until read returns -1.
					do {
						bytesRead = input.read(buf);
						if (bytesRead != -1) {
							fos.write(buf, 0, bytesRead);
						} else {
							break;
						}
					} while (true);
					fos.flush();

					synchronized (localImageNames) {
						// The name is recorded only after the whole body has been written and
						// flushed, so imageExists never reports a partial file.
						localImageNames.add(savingFileName);
					}
				} finally {

					synchronized (localImageNames) {
						// If copying failed before the name was recorded, the partly written file
						// is deleted.
						if (localImageNames.contains(savingFileName) == false) {
							new File(imagesDir, savingFileName).delete();
						}
					}
					if (fos != null) fos.close();
					if (input != null) input.close();
					// When saving did not work, another attempt is asked for, as long as a
					// background downloader exists.
					synchronized (localImageNames) {
						if (asyncImageDownloader != null) {
							if (localImageNames.contains(savingFileName) == false) {
								asyncImageDownloader.nextRetry(savingFileName);
							}
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				if (successConnection != null && successConnection.con != null) {
					
					successConnection.con.disconnect();
				}
				synchronized (localImageNames) {
					if (asyncImageDownloader != null) {
						if (localImageNames.contains(savingFileName) == false) {
							asyncImageDownloader.nextRetry(savingFileName);
						}
					}
				}
			}
			// The name is removed from the pool after handling, whether or not the save worked.
			if (asyncImageDownloader != null) {
				asyncImageDownloader.imageDownloaded(savingFileName);
			}
			if (successConnection != null && successConnection.con != null) {
				
				successConnection.con.disconnect();
			}
			return;
		}


	}
	/**
	 * Releases the callbacks of the background drawables of a view and all its children,
	 * since a drawable whose callback is not released keeps its view in memory.
	 * 
	 * @param view
	 */
	public void releaseCallBacksOfDrawables(View view) {
		
		// Walks the view tree depth first and clears only background drawable callbacks; other
		// drawables a view holds are left alone.
		if(view != null) {
			
			if(view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup) {
				for(int i=0;i <((ViewGroup)view).getChildCount();i++) {
					releaseCallBacksOfDrawables(((ViewGroup)view).getChildAt(i));
				}
			}
		}
	}
}
