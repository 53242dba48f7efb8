/*
 * Keeps the player's game in step with a remote server and with files on the device. It loads the
 * saved game and config files at startup, throttles and sends periodic saves, and sends reset
 * requests. Each request is a form table carrying device identity, install and run counters and an
 * MD5 checksum over its payload. It is posted through TapResortHttpConnection with a handler
 * object that receives the cancel, error or success callback. Loading writes server responses to
 * private files, parses them, and persists merged building, level and patron data tagged with a
 * cursor so later runs can reuse it. Saving is gated by saveNeeded, savePending and
 * earliestSaveDate, which the send paths and the failure handler update together, and one shared
 * instance comes from getInstance.
 */
package com.telvaria.tapresort.party.android.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.TapResortConstants;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnIntf;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnection;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;
import com.telvaria.tapresort.party.android.offer.TapResortOfferResponseHandler;
import com.telvaria.tapresort.party.android.server.parser.TapResortJsonParser;
import com.telvaria.tapresort.party.android.settings.ResetGame;
import com.telvaria.tapresort.party.android.tracking.TrackingData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGameManager implements TapResortConstants {

	private Context context = null;
	private TelephonyManager telephonyManager = null;
	private String response = null;

	// Save rate (in millisec)
	private long maxSaveRate = 60 * 1000;
	/**
	 * Delay before retrying after a failed save, in milliseconds; setSaveFailed uses it to pull
	 * earliestSaveDate forward instead of waiting a full maxSaveRate.
	 */
	private long disconnectRetryRate = 5 * 1000;

	// Whether a save is needed, and the earliest time when the next save is
	// scheduled
	private boolean saveNeeded = false;
	private boolean savePending = false; // Is an asynch save currently in
											// progress?
	private Date earliestSaveDate = null;

	/**
	 * Config queue position sent to the server when loading. It is written to the "Cursor"
	 * preference only after the merged data has been fully persisted.
	 */
	private int cursor = 0;
	/**
	 * Starts at -1, so it differs from any cursor read from preferences; onSuccess compares the
	 * two to decide whether merged data must be persisted again.
	 */
	private int prevCursor = -1;

	/**
	 * Static, and read and written only through the synchronized accessors below, so other threads
	 * can see whether persistMergedData is running.
	 */
	private static boolean persistingData = false;

	/**
	 * Static results shared with the parsers. A save counts as successful only when saveReponse
	 * equals "Success". fromServer is true from the start of a load request until game-data.xml
	 * has been parsed.
	 */
	public static String saveReponse = "";
	public static boolean fromServer = false;

	private String appId = null;
	private int runNumber = 0;
	/**
	 * Random non-zero value generated on the first run and reused afterwards; a stored zero means
	 * it has not been generated yet.
	 */
	private int installId;
	private int runNumberThisVersion;

	/**
	 * Single shared instance created lazily by getInstance.
	 */
	private static SaveGameManager saveGameManager = null;

	/**
	 * Outcome codes for TapResortSaveResponseHandler; CANCEL is also its starting value, so run()
	 * treats a handler that was never told otherwise as cancelled.
	 */
	private final int CANCEL = 0;
	private final int ERROR = 1;
	private final int SUCCESS = 2;

	private final String webRootDev = "https://api.game.example/api";

	/**
	 * Replaced in the constructor by the "webRoot" preference when one is stored; every endpoint
	 * path below is appended to it.
	 */
	private String webRoot = webRootDev;
	private final String urlGetSaveGame = "/get_saved_game_rob.php";
	private final String urlSaveGave = "/save_game.php";
	private final String urlResetGame = "/reset_game.php";
	private final String urlMigrateGame = "/migerate_game.php";
	private final String urlGetConfigFiles = "/get_config_files.php";

	private TapResortUtils utils = null;

	BuildingManager buildingManager = null;
	private boolean isServerStreamDisrupted = false;

	private final String TAG_DEVICE_ID = "deviceId";
	private final String CONSTANT_DEVICE_ID = "1234567890abcdefghijklmnopqrstuvw";

	/**
	 * Counters are loaded once per instance, so run_number grows by one for each process that
	 * creates the singleton. earliestSaveDate is set to now and saveNeeded to true, so the first
	 * saveIfNeeded call sends at once.
	 */
	private SaveGameManager(Context context) {
		this.context = context;
		utils = TapResortUtils.getInstance(this.context);
		webRoot = utils.getStringValuesFromPreference("webRoot", webRootDev);
		buildingManager = BuildingManager.getInstance(this.context);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		loadRunNumbers();
		earliestSaveDate = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		saveNeeded = true;
	}

	/**
	 * Not synchronized. The first caller's context is kept, and later contexts are ignored unless
	 * setContext is called.
	 */
	public static SaveGameManager getInstance(Context context) {
		if (saveGameManager == null) {
			saveGameManager = new SaveGameManager(context);
		}
		return saveGameManager;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public int getPrevCursor() {
		return prevCursor;
	}

	public void setPrevCursor(int prevCursor) {
		this.prevCursor = prevCursor;
	}

	/**
	 * Falls back in order: telephony device id, then Build.SERIAL, then an emulator id stored in
	 * preferences, then a newly generated one. Every save, reset and load request calls this to
	 * fill device_id and the checksum.
	 */
	public String getDeviceId() {
		String deviceId = telephonyManager.getDeviceId();

		if (deviceId == null || "".equals(deviceId)) {
			/* applying a custom id on an emulator */
			try {

				// The serial is used as-is when it is non-empty; only an empty serial leads to a
				// generated id.
				deviceId = Build.SERIAL;
				if (TapResortUtils.isStringEmptyOrNull(deviceId)) {
					StringBuilder randID = new StringBuilder();
					int ch;
					randID.append("EMULATOR");
					
					/* check in pref if the id already exist */
					SharedPreferences settings = context.getSharedPreferences(
							"tjcPrefrences", 0);
					// The generated id lives in the "tjcPrefrences" file, so the same value comes
					// back on every later call and run.
					String tempDeviceID = settings.getString("emulatorDeviceId",
							null);

					if (TapResortUtils.isStringEmptyOrNull(tempDeviceID)) {

						/* create an id */
						for (int i = 0; i < 32; i++) {
							// Math.random()*100 gives 0..99 and % 30 folds it to 0..29. For
							// example 73 becomes 13, so only the first 30 characters of the string
							// can be picked.
							ch = (int) (Math.random() * 100);
							ch = (ch % 30);
							randID.append("1234567890abcdefghijklmnopqrstuvw"
									.charAt(ch));
						}
						
						// Lowercasing the whole builder also lowercases the prefix, so a new id is
						// "emulator" followed by 32 picked characters, 40 characters in all.
						String customDeviceID = randID.toString().toLowerCase();

						/* store the id in the pref */
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("emulatorDeviceId", customDeviceID);
						editor.commit();						
						deviceId = customDeviceID;
						Log.d(TAG_DEVICE_ID, "Custom ID : " + deviceId);
						return deviceId;				
					}

					/* reuse the stored id */
					deviceId = tempDeviceID;
					Log.d(TAG_DEVICE_ID, "Custom ID : " + deviceId);
					return deviceId;
				}
			} catch (Exception e) {
				// On any exception the method falls through and returns whatever deviceId held at
				// that point.
				e.printStackTrace();
			}
			Log.d(TAG_DEVICE_ID, "Serial : " + deviceId);
		} else {
			Log.d(TAG_DEVICE_ID, "DeviceID : " + deviceId);
		}

		return deviceId;

	}

	/**
	 * Builds a string of decimal character codes and skips colons; for example "A1:" gives "65" +
	 * "49" = "6549".
	 */
	private StringBuilder getAscci(String macAdd) {
		int size = macAdd.length();
		int index = 0;
		StringBuilder builder = new StringBuilder();
		while (index < size) {
			if (macAdd.charAt(index) != ':') {
				Log.d("Testing",
						"Mac Character : " + (macAdd.charAt(index)));
				builder.append((int) macAdd.charAt(index));
			}
			index++;
		}
		Log.d("Testing", "Mac Address ASCCI : " + builder.toString());
		return builder;
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public String getAppId() {
		return appId;
	}

	public int getRunNumber() {
		return runNumber;
	}

	public void setRunNumber(int runNum) {
		runNumber = runNum;
	}

	public int getRunNumberThisVersion() {
		return runNumberThisVersion;
	}

	public int getInstallId() {
		return installId;
	}

	/**
	 * Sent as software_version in every request built here.
	 */
	public float getSoftwareVersionNumber() {
		return 2.9f;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOsType() {
		return "android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getLocale() {
		// Display name of the default locale. It is URL-encoded before sending because it can
		// contain spaces and parentheses.
		return Locale.getDefault().getDisplayName();
	}

	public static synchronized boolean isPersistingData() {
		return persistingData;
	}

	public static synchronized void setPersistingData(boolean persistingData) {
		SaveGameManager.persistingData = persistingData;
	}

	/**
	 * Reads, increments and writes back the counters, so each call advances them. The appid
	 * preference is written back even when it was only the default.
	 */
	private void loadRunNumbers() {
		appId = utils.getStringValuesFromPreference("appid",
				"com.telvaria.tapresort.party.android");
		utils.setStringValuesToPreferences("appid", appId);

		Log.d("run", "load" + runNumber);
		// A stored run_number of 4 gives runNumber 5, which is stored again immediately; on a
		// first install the default 0 gives 1.
		runNumber = utils.getIntegerValuesFromPreference("run_number", 0) + 1;
		utils.setIntegerValuesToPreference("run_number", runNumber);
		installId = utils.getIntegerValuesFromPreference("install_id", 0);

		if (installId == 0) {
			// Retries until non-zero, because zero is the "not generated" marker tested above.
			do {
				Random random = new Random();
				installId = random.nextInt();

			} while (installId == 0);
			utils.setIntegerValuesToPreference("install_id", installId);
		}

		// Incremented the same way as run_number and sent separately as run_number_this_version on
		// load.
		runNumberThisVersion = utils.getIntegerValuesFromPreference(
				"run_number_this_version", 0) + 1;
		utils.setIntegerValuesToPreference("run_number_this_version",
				runNumberThisVersion);

	}

	/**
	 * Takes seconds; for example 30 becomes 30000 ms, which is used the next time a save sets
	 * earliestSaveDate.
	 */
	public void setSaveInterval(long saveIntervalInSec) {
		maxSaveRate = saveIntervalInSec * 1000;
	}

	public void setDisconnectRetryRate(long disconnectRetryRateInSec) {
		disconnectRetryRate = disconnectRetryRateInSec * 1000;
	}

	/**
	 * Sends at once on the calling thread through the synchronous connection, ignoring saveNeeded
	 * and earliestSaveDate.
	 */
	public void saveNeededNow() {
		saveGameToServerSynchronous();
	}

	public synchronized void setSaveNeeded(boolean saveNeeded) {
		this.saveNeeded = saveNeeded;
	}

	public synchronized void setSavePending(boolean savePending) {
		this.savePending = savePending;
	}

	/**
	 * Starts a background save only when a save is needed and earliestSaveDate is now or earlier.
	 * Calling it often is cheap because nothing happens until both conditions hold.
	 */
	public void saveIfNeeded() {
		if (saveNeeded) {
			if ((earliestSaveDate != null)
					&& (earliestSaveDate.compareTo(TapResortUtils
							.dateWithTimeIntervalSinceNow(0)) <= 0)) // Earliest
																		// save
																		// date
																		// has
																		// passed
				saveGameToServerAsynchronous();
		}
	}

	/**
	 * Forces the next saveIfNeeded call to send, and clears savePending even if an earlier save
	 * has not reported back yet.
	 */
	public void resetEarlistSaveDate() {
		saveNeeded = true;
		savePending = false;
		earliestSaveDate = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		Log.d("save", "Earlist save date Reset to: "
				+ earliestSaveDate.toString());
	}

	/**
	 * Builds the payload and posts it on the calling thread; the outcome arrives through
	 * TapResortSaveResponseHandler.
	 */
	public void saveGameToServerSynchronous() {
		try {

			String urlStr = webRoot + urlSaveGave;

			TapResortSaveResponseHandler saveResHndlr = new TapResortSaveResponseHandler();

			TapResortHttpConnection conn = TapResortHttpConnection
					.postRequestWithDelegate(saveResHndlr, urlStr,
							saveGameRequestData());

			// The flags are updated before the request runs, so a failure reported to the handler
			// can set saveNeeded back and move earliestSaveDate earlier.
			saveNeeded = false;
			earliestSaveDate = TapResortUtils.dateWithTimeIntervalSinceNow(maxSaveRate);

			Log.d("save",
					"Synch saved game started.. nextSave after "
							+ (TapResortUtils
									.timeIntervalSinceNow(earliestSaveDate) / 1000)
							+ " sec");

			/** Starting the saveGame Connection on synchronously */
			conn.startConnectionSynchronously(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * At most one CreateSaveGameRequestDataThread runs at a time; savePending is cleared when the
	 * handler finishes or when building the request throws.
	 */
	public void saveGameToServerAsynchronous() {
		/* Avoiding creating a thread if one is already running. */
		if (!savePending) {
			CreateSaveGameRequestDataThread thread = new CreateSaveGameRequestDataThread();
			// Marked pending before start(), so a second call that arrives before the thread runs
			// is refused.
			setSavePending(true);
			thread.start();
		} else
			Log.d("save", "Asynch tried, but save already pendng");

	}

	/**
	 * Builds the save form: game, tracking and push XML URL-encoded, plus identity fields and a
	 * checksum. If encoding throws, the table is returned with only the entries added before the
	 * failure.
	 */
	private Hashtable<String, String> saveGameRequestData() {

		Log.d("save", "Start Creating Save Data");
		TapResortConfig config = TapResortConfig
				.getInstance(context);
		
		String gameXML = config.getGameXML().toString();
		String trackingXML = config.getTrackingXML().toString();
		String pushXML = config.getPushXML().toString();
		// The checksum is the MD5 of device id, tracking XML, game XML and push XML, in that
		// order, with fixed letters around and between them; reordering any part changes the
		// value.
		StringBuilder salted = new StringBuilder();
		salted.append("se");
		Hashtable<String, String> postData = new Hashtable<String, String>();

		try {
			salted.append(getDeviceId());
			salted.append("c");
			salted.append(trackingXML);
			salted.append("r");
			salted.append(gameXML);
			salted.append("r");
			salted.append(pushXML);
			salted.append("t");

			String chksum = TapResortUtils.getInstance(context).md5sum(
					salted.toString());
			// Always zero in this method, so unrecognized_buildings is always sent as "0".
			int unrecognizedBuidingsCount = 0;
			postData.put("device_id", URLEncoder.encode(getDeviceId(), "US-ASCII")
					.toString());
			postData.put("game", URLEncoder.encode(gameXML, "US-ASCII")
					.toString());
			postData.put("tracking", URLEncoder.encode(trackingXML, "US-ASCII")
					.toString());
			postData.put("pushxml", URLEncoder.encode(pushXML, "US-ASCII")
					.toString());
			postData.put("cksum", chksum);
			postData.put("install_id", String.valueOf(getInstallId()));
			postData.put("run_number", String.valueOf(getRunNumber()));
			postData.put("appid", getAppId());
			postData.put("software_version",
					String.valueOf(getSoftwareVersionNumber()));
			postData.put("unrecognized_buildings",
					String.valueOf(unrecognizedBuidingsCount));

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("save", "Save Data is Created and Ready to Send on Sever.");
		return postData;
	};

	/**
	 * Shows the reset dialog and raises ResetGame.gameReset before posting, so both happen even if
	 * the request later fails; the response goes to TapResortResetResponseHandler.
	 */
	public void resetGame() {

		try {
			ResetGame.getInstance(context).showDialog();
			ResetGame.gameReset = true;
			String urlStr = webRoot + urlResetGame;

			TapResortResetResponseHandler resetResHndlr = new TapResortResetResponseHandler(
					context);

			TapResortHttpConnection conn = TapResortHttpConnection
					.postRequestWithDelegate(resetResHndlr, urlStr,
							buildResetReq());
			Log.d("reset",
					"Game Reset Request");
			/** Starting the Reset Game Connection on synchronously */
			conn.startConnectionSynchronously(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Issues a GET to TapResortServerConstants.promotedOfferURL only when it is non-empty; the
	 * response goes to TapResortOfferResponseHandler.
	 */
	public void gameOfferResponseSave() {
		try {
			String urlStr = TapResortServerConstants.promotedOfferURL;
			
			Log.d("parsingResponse",
			"url" + TapResortServerConstants.promotedOfferURL);
			
			if (!TapResortUtils.isStringEmptyOrNull(urlStr)) {
				TapResortOfferResponseHandler gameOfferResponseSaveHandlerObj = new TapResortOfferResponseHandler();

				TapResortHttpConnection connObj = TapResortHttpConnection
						.getRequestWithDelegate(gameOfferResponseSaveHandlerObj,
								urlStr);

				connObj.startConnectionSynchronously(2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the reset form. Its checksum covers run number, device id, install id and the smaller
	 * of shells bought and shells spent, joined with fixed letters.
	 */
	public Hashtable<String, String> buildResetReq() {
		TapResortConfig config = TapResortConfig.getInstance(context);
		int boughtShellsSpent;

		// Takes the minimum: bought 10 and spent 25 gives 10; bought 30 and spent 25 gives 25.
		if (config.currentUser.getShellsBought() < config.currentUser
				.getShellsSpent()) {
			boughtShellsSpent = config.currentUser.getShellsBought();
		} else {
			boughtShellsSpent = config.currentUser.getShellsSpent();
		}
		StringBuilder salted = new StringBuilder();
		salted.append("se");
		Hashtable<String, String> postData = new Hashtable<String, String>();
		try {

			salted.append(getRunNumber());
			salted.append("c");
			salted.append(getDeviceId());
			salted.append("r");
			salted.append(getInstallId());
			salted.append("e");
			salted.append(boughtShellsSpent);
			salted.append("t");

			String chksum = TapResortUtils.getInstance(context).md5sum(
					salted.toString());
			postData.put("device_id", URLEncoder.encode(getDeviceId(), "US-ASCII")
					.toString());
			postData.put("cksum", chksum);
			postData.put("install_id", String.valueOf(getInstallId()));
			postData.put("run_number", String.valueOf(getRunNumber()));
			postData.put("appid", getAppId());
			postData.put("software_version",
					String.valueOf(getSoftwareVersionNumber()));
			postData.put("boughtShellsSpent",
					String.valueOf(boughtShellsSpent));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return postData;
	}

	/*
	 * To get the saved game data from server to Island
	 */
	public boolean loadSavedGameFromServer() {
		// Sends the device, install and run details with the current cursor to fetch the saved
		// game. It returns true only when the connection succeeded and no handler flagged a
		// disrupted stream. An IOException leaves the result false.
		Hashtable<String, String> postData = new Hashtable<String, String>();
		FileInputStream fileInputStream = null;
		boolean isSuccessfull = false;
		try {

			// Reading the Persisted values
			cursor = utils.getIntegerValuesFromPreference("Cursor", 0);

			// A positive cursor means merged data was persisted in an earlier run, so that local
			// file is parsed first and the server is asked only for queue entries after the
			// cursor.
			if (cursor > 0) {
				// Passing FileInputStream to the TapResortXmlParser2 Class.
				File file = new File(context.getFilesDir().getAbsolutePath()
						+ File.separator + "BuildingConfig.xml");
				if (file.exists()) {
					TapResortSplash.incrementProgressBarCount(1);
					fileInputStream = new FileInputStream(file);

					try {
						if (fileInputStream != null) {
							new TapResortXmlParser2(fileInputStream, context);
						}
			
						TapResortSplash.incrementProgressBarCount(3);
					} finally {
						fileInputStream.close();
					}

				} else {
					// Without the persisted file the cursor cannot be trusted, so it is reported
					// as 0 and the run number as 1.
					cursor = 0;
					runNumber = 1;
				}
			}

			// Set before the request so the parsers triggered in onSuccess can tell that the data
			// comes from the server; onSuccess clears it after parsing.
			fromServer = true;
			postData.put("device_id", getDeviceId());
			postData.put("device_model",
					URLEncoder.encode(getDeviceModel(), "US-ASCII"));
			postData.put("os_type", URLEncoder.encode(getOsType(), "US-ASCII"));
			postData.put("os_version",
					URLEncoder.encode(getOsVersion(), "US-ASCII"));
			postData.put("locale", URLEncoder.encode(getLocale(), "US-ASCII"));
			postData.put("software_version",
					String.valueOf(getSoftwareVersionNumber()));
			postData.put("install_id", String.valueOf(getInstallId()));
			postData.put("run_number", String.valueOf(getRunNumber()));
			postData.put("run_number_this_version",
					String.valueOf(getRunNumberThisVersion()));
			postData.put("appid", getAppId());
			// Together with supports_split_config_queue, this tells the server which config queue
			// entries the device already holds.
			postData.put("config_queue_cursor", String.valueOf(cursor));
			postData.put("supports_split_config_queue", "true");

			String urlStr = webRoot + urlGetSaveGame;

			TapResortConnectionResponseHandler resHndlr = new TapResortConnectionResponseHandler();

			TapResortHttpConnection conn = TapResortHttpConnection
					.postRequestWithDelegate(resHndlr, urlStr, postData);

			/** Starting the Sending SavedGame Connection on synchronously */
			isSuccessfull =  conn.startConnectionSynchronously(2);
			// The handler's onError or a failed file write can set isServerStreamDisrupted even
			// when the connection call itself reported success, so both are checked.
			if (isServerStreamDisrupted || !isSuccessfull) {
				
				isSuccessfull = false;
			}else{
				
				isSuccessfull = true;
			}
			TapResortSplash.incrementProgressBarCount(10);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccessfull;
	}

	public boolean isServerStreamDisrupted() {
		return isServerStreamDisrupted;
	}

	public void setServerStreamDisrupted(boolean isServerStreamDisrupted) {
		this.isServerStreamDisrupted = isServerStreamDisrupted;
	}

	/**
	 * Uses an existing local copy of fileName when ResourceManager reports one; otherwise
	 * downloads it through the get-config endpoint, and the handler writes it under the same name.
	 * The file is then read and passed to parseAdhocConfig.
	 */
	public boolean getConfigFileAndParse(String fileName,
			TapResortJsonParser jsonParser) {
		Hashtable<String, String> postData = new Hashtable<String, String>();
		boolean isSuccessfull = false;
		try {
			ResourceManager resourceManager = ResourceManager
					.getInstance(context);
			// A local file counts as success without any network call; only the disruption flag
			// can still turn the result false.
			if (resourceManager.fileExists(fileName)) {
				isSuccessfull = true;
				Log.d("Island", "Read from local file");
			} else {
				Log.d("Island", "Downloading....");
				postData.put("files", fileName);

				String urlStr = webRoot + urlGetConfigFiles;

				TapResortConnectionResponseHandler resHndlr = new TapResortConnectionResponseHandler();

				TapResortHttpConnection conn = TapResortHttpConnection
						.postRequestWithDelegate(resHndlr, urlStr, postData);

				/** Downloading the config file synchronously */
				isSuccessfull = conn.startConnectionSynchronously(1);
			}

			// isServerStreamDisrupted is cleared only through its setter, so once it is set, every
			// later call here returns false.
			if (isServerStreamDisrupted || !isSuccessfull) {

				isSuccessfull = false;
			} else {

				isSuccessfull = true;
			}

			if (isSuccessfull) {
				String data = TapResortUtils.getInstance(context).readFile(
						fileName);
				jsonParser.parseAdhocConfig(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or parsing also marks the stream disrupted, which fails
			// later loads and config fetches too.
			setServerStreamDisrupted(true);
		}

		return isSuccessfull;
	}

	/**
	 * Handles load and config-download responses. It writes each body to a private file and, for
	 * the saved game, parses it and persists merged data.
	 */
	private class TapResortConnectionResponseHandler implements
			TapResortHttpConnIntf {
		


		@Override
		public void onCancel(TapResortHttpConnection currentConnection) {
			// Drops the connection and any held response; unlike onError, a cancel does not mark
			// the stream disrupted.
			if (currentConnection != null && currentConnection.con != null) {
				currentConnection.con.disconnect();
			}

			response = null;
		}

		@Override
		public void onError(TapResortHttpConnection currentConnection,
				String errorDesc) {

			if (currentConnection != null && currentConnection.con != null) {
				currentConnection.con.disconnect();
			}

			response = null;
			// Marking the stream disrupted is what makes loadSavedGameFromServer and
			// getConfigFileAndParse return false after an error.
			setServerStreamDisrupted(true);
		}

		/**
		 * Copies the body into a private file of the given name, overwriting any earlier copy.
		 * Each line is written without its line terminator, so the stored file has no line breaks.
		 */
		public void readResponseFromServer(InputStream inputStream,
				String fileName) throws IOException {
			FileOutputStream fileOutputStream = null;
			BufferedReader bufferedReader = null;
			try {
				File file = new File(context.getFilesDir().getAbsolutePath()
						+ File.separator + fileName);
				fileOutputStream = new FileOutputStream(file);
				String line;
				if (inputStream != null) {
					// Decoded as US-ASCII but written back with getBytes() in the platform default
					// charset.
					bufferedReader = new BufferedReader(new InputStreamReader(
							inputStream, "US-ASCII"));
					while ((line = bufferedReader.readLine()) != null) {
						fileOutputStream.write(line.getBytes());
					}
				}

			} catch (Exception e) {
				setServerStreamDisrupted(true);
				e.printStackTrace();
			} finally {

				fileOutputStream.flush();
				fileOutputStream.close();
				bufferedReader.close();
			}
		}

		/**
		 * Chooses what to do by checking which endpoint path the request URL contains. The
		 * response body is closed in every case, and the connection is disconnected at the end
		 * whether or not processing threw.
		 */
		@Override
		public void onSuccess(TapResortHttpConnection currentConnection,
				InputStream responseBody) {
			FileInputStream fileInputStream = null;
			try {
				try {

					String fileName;
					// A config download is stored under the name sent in its "files" parameter, so
					// getConfigFileAndParse can read it back by that same name.
					if (currentConnection.getUrl().toString()
							.contains(urlGetConfigFiles)) {
						fileName = currentConnection.getParamValue("files");
						readResponseFromServer(responseBody, fileName);
					} else if (currentConnection.getUrl().toString()
							.contains(urlGetSaveGame)) {
						fileName = "game-data.xml";
						readResponseFromServer(responseBody, fileName);
					}

				} finally {
					if (responseBody != null) {
						responseBody.close();
					}
				}

				// Parsing happens only after the body is fully written and closed, because
				// TapResortXmlParser2 reads game-data.xml back from storage.
				if (currentConnection.getUrl().toString()
						.contains(urlGetSaveGame)) {

					TapResortSplash.incrementProgressBarCount(4);
					// Passing FileInputStream to the TapResortXmlParser2
					// Class.
					try {
						fileInputStream = context .openFileInput("game-data.xml");
						if (fileInputStream != null) {
							new TapResortXmlParser2(fileInputStream, context);
						}
						// To parse all the resources to be loaded.
						TapResortSplash.incrementProgressBarCount(7);
					} finally {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
						fromServer = false;
					}

					Log.d("debug", "PrevCursor = " + prevCursor
							+ "NewCursor = " + cursor);
					// Merged data is rewritten only when the cursor moved, so a load that brought
					// no new queue entries skips the file writes.
					if (prevCursor != cursor) {
						// persisted buildings and users levels.
						Log.d("debug", "Data Persistance Started");
						persistMergedData();
						TapResortSplash.incrementProgressBarCount(9);
					}
					// Category bonuses are applied after every saved-game load, whether or not
					// data was persisted.
					buildingManager.applyCategoryBonuses();
				} else if (currentConnection.getUrl().toString()
						.contains(urlResetGame)) {

				}
				response = null;

			} catch (Exception e) {
				e.printStackTrace();
				if (currentConnection != null && currentConnection.con != null) {
					currentConnection.con.disconnect();
				}
			}

			if (currentConnection != null && currentConnection.con != null) {
				currentConnection.con.disconnect();
			}

		}

	}

	/**
	 * Writes level and patron JSON into BuildingConfig.xml, then persists buildings. It returns
	 * true only when BuildingManager reports success.
	 */
	private boolean persistMergedData() {

		setPersistingData(true);
		// The success flag and the cursor are zeroed before writing, so an interrupted write
		// leaves cursor 0 and the next load skips the partial file.
		utils.setIntegerValuesToPreference("file_persisted_sucessfully", 0);
		utils.setIntegerValuesToPreference("Cursor", 0);
		boolean fileSaved = false;
		FileOutputStream fos = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserLevelConfig", UserLevelsManager
					.getUserLevelManager(context).persistUserLevel());
			jsonObject.put("PatronConfig", PatronManager
					.getPatronManager(context).persistPatrons());

			try {

				// Writting BuildingConfig xml String to file.
				File file = new File(context.getFilesDir() + File.separator
						+ "BuildingConfig.xml");
				fos = new FileOutputStream(file);
				// The file holds one ConfigQueue element whose value attribute carries the JSON,
				// which TapResortXmlParser2 reads back on a later load.
				String startTag = "<ConfigQueueBatch>";
				fos.write(startTag.getBytes());
				Log.d("BoxImage", "<ConfigQueueBatch>");
				String configQueue = "<ConfigQueue value= \"";
				fos.write(configQueue.getBytes());
				Log.d("BoxImage", "<ConfigQueue 1");

				// URL-encoding turns the JSON quotes into %22, so they cannot end the value
				// attribute early.
				String buildingConfig = URLEncoder.encode(jsonObject.toString(),
						"US-ASCII");
				fos.write(buildingConfig.getBytes());

				String endTag = "\"/>";
				fos.write(endTag.getBytes());
				fos.flush();

			} finally {
				if (fos != null) {
					fos.close();
				}
			}

			// The cursor is stored only after buildings persist. Together with the zeroing above,
			// this keeps a non-zero Cursor tied to a complete file.
			if (buildingManager.persistBuildings()) {
				utils.setIntegerValuesToPreference("file_persisted_sucessfully",
						1);
				// saves the current curosr when the data is Persisted
				utils.setIntegerValuesToPreference("Cursor", getCursor());
				Log.d("BoxImage", "Cursor" + getCursor() + "is saved");
				fileSaved = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setPersistingData(false);
		return fileSaved;
	}

	/**
	 * Builds the save payload and starts the upload off the calling thread, at minimum priority so
	 * building large XML strings competes less with other threads.
	 */
	private class CreateSaveGameRequestDataThread extends Thread {

		public CreateSaveGameRequestDataThread() {
			setPriority(Thread.MIN_PRIORITY); // Set thread priority low while
												// creating data for save
		}

		public void run() {
			try {

				Log.d("save", "Start Creating Save Data");
				TapResortConfig config = TapResortConfig
						.getInstance(context);

				String gameXML = config.getGameXML().toString();
				String trackingXML = config.getTrackingXML().toString();

				// Saving tracking xml in device memory
				utils.saveToFile(trackingXML, "TrackingData.xml");

				String pushXML = config.getPushXML().toString();
				StringBuilder salted = new StringBuilder();
				salted.append("se");
				Hashtable<String, String> postData = new Hashtable<String, String>();

				try {
					salted.append(getDeviceId());
					salted.append("c");
					salted.append(trackingXML);
					salted.append("r");
					salted.append(gameXML);
					salted.append("r");
					salted.append(pushXML);
					salted.append("t");

					String chksum = TapResortUtils.getInstance(context).md5sum(
							salted.toString());
					int unrecognizedBuidingsCount = 0;

					postData.put("device_id", URLEncoder.encode(getDeviceId(),
							"US-ASCII").toString());
					postData.put("game", URLEncoder.encode(gameXML, "US-ASCII")
							.toString());
					postData.put("tracking",
							URLEncoder.encode(trackingXML, "US-ASCII")
									.toString());
					postData.put("pushxml", URLEncoder.encode(pushXML,
							"US-ASCII").toString());
					postData.put("cksum", chksum);
					postData.put("install_id", String.valueOf(getInstallId()));
					postData.put("run_number", String.valueOf(getRunNumber()));
					postData.put("appid", getAppId());
					postData.put("software_version",
							String.valueOf(getSoftwareVersionNumber()));
					postData.put("unrecognized_buildings",
							String.valueOf(unrecognizedBuidingsCount));

				} catch (Exception e) {
					e.printStackTrace();
				}

				String urlStr = webRoot + urlSaveGave;

				TapResortSaveResponseHandler saveResHndlr = new TapResortSaveResponseHandler();

				TapResortHttpConnection conn = TapResortHttpConnection
						.postRequestWithDelegate(saveResHndlr, urlStr, postData);

				// Same bookkeeping as the synchronous path; savePending stays true until the
				// response handler or the catch below clears it.
				saveNeeded = false;
				earliestSaveDate = TapResortUtils
						.dateWithTimeIntervalSinceNow(maxSaveRate);
				savePending = true;

				Log.d("save",
						"Asynch saved game started.. nextSave after "
								+ (TapResortUtils
										.timeIntervalSinceNow(earliestSaveDate) / 1000)
								+ " sec");

				// Returns before the response arrives; TapResortSaveResponseHandler later clears
				// savePending and, on failure, schedules a retry.
				conn.startConnectionAsynchronouslyUsingThread(); // Start save in
																	// a thread

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure before the upload starts clears the pending flag, so a later
				// saveIfNeeded call can try again; saveNeeded is left as it was.
				setSavePending(false);
			}

		}
	}

	/**
	 * Receives save results. Each callback records the status and calls run() directly, so the
	 * handling runs on the thread that delivered the callback, not a new one.
	 */
	private class TapResortSaveResponseHandler extends Thread implements
			TapResortHttpConnIntf {

		private int responseStatusCode = CANCEL;
		private TapResortHttpConnection currentConnection = null;
		private InputStream inputstream = null;

		public void run() {

			// Cancel and error both schedule a retry and tell TapResortActivity the game must not
			// quit yet.
			if (responseStatusCode == CANCEL) {
				setSaveFailed();
				Log.d("debug", "saved game got Cancel");
				TapResortActivity.setQuitGame(false);
			} else if (responseStatusCode == ERROR) {
				setSaveFailed();
				Log.d("save", "saved game got Error");
				TapResortActivity.setQuitGame(false);
			} else if (responseStatusCode == SUCCESS && inputstream != null) {
				try {
					BufferedReader bufferedReader = null;
					StringBuffer result = new StringBuffer();
					FileInputStream fileIS = null;
					try {
						String str;
						if (inputstream != null) {
							bufferedReader = new BufferedReader(
									new InputStreamReader(inputstream,
											"US-ASCII"));

							while ((str = bufferedReader.readLine()) != null) {
								result.append(new String(str));
							}
						}

						// Writing the response into a file
						utils.saveToFile(result.toString(), "SavedGameResult");
						Log.d("saveresult", result.toString());

						// Passing FileInputStream to the SaveGameXMLParser
						// Class.

						fileIS = context
								.openFileInput("SavedGameResult");
						new SaveGameXMLParser(fileIS, context);
					} finally {
						if (inputstream != null) {
							inputstream.close();
						}
						if (fileIS != null) {
							fileIS.close();
						}
						if (bufferedReader != null) {
							bufferedReader.close();
						}

					}
					Thread.sleep(1000);
					// SaveGameXMLParser reads the stored "SavedGameResult" file first; saveReponse
					// is cleared afterwards so a later save cannot reuse a stale "Success".
					if ("Success".equals(saveReponse)) {
						Log.d("save",
								"saved successfully");
						saveReponse = "";
						TapResortActivity.setQuitGame(true);
						// On success the in-app counter is recorded and saveForInApp is reset to
						// 0.
						utils.setIntegerValuesToPreference("inAppCounter",
								TrackingData.getInAppCounter());
						utils.setIntegerValuesToPreference("saveForInApp", 0);
					} else {
						setSaveFailed();
						Log.d("save", "saved failed..");
						TapResortActivity.setQuitGame(false);
					}

				} catch (Exception e) {

					e.printStackTrace();

					if (currentConnection != null
							&& currentConnection.con != null) {
						currentConnection.con.disconnect();
					}
					setSaveFailed();
					Log.d("save", "saved game un-successfull..");
					TapResortActivity.setQuitGame(false);
				}
			}

			// Runs for every outcome, so savePending is always released and the next save can
			// start.
			setSavePending(false);
			if (currentConnection != null && currentConnection.con != null) {
				currentConnection.con.disconnect();
			}

			super.run();

		}

		/**
		 * The offset is applied to the date set when the save began, now plus maxSaveRate. With
		 * the defaults, 5000 - 60000 = -55000 ms, so the retry is due about 5 s after the save
		 * started instead of 60 s.
		 */
		private void setSaveFailed() {
			earliestSaveDate = TapResortUtils.initWithTimeIntervalSinceDate(
					disconnectRetryRate - maxSaveRate, earliestSaveDate);
			setSaveNeeded(true);
			setSavePending(false);
		}

		/**
		 * The connection is stored before run() so that run() can disconnect it.
		 */
		@Override
		public void onCancel(TapResortHttpConnection currentConnection) {

			this.currentConnection = currentConnection;
			responseStatusCode = CANCEL;
			this.run();

		}

		@Override
		public void onError(TapResortHttpConnection currentConnection,
				String errorDesc) {

			this.currentConnection = currentConnection;
			responseStatusCode = ERROR;
			this.run();

		}

		@Override
		public void onSuccess(TapResortHttpConnection currentConnection,
				InputStream responseBody) {

			this.currentConnection = currentConnection;
			this.inputstream = responseBody;
			responseStatusCode = SUCCESS;
			this.run();

		}
	}

}
