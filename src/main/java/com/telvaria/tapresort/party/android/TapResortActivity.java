/*
 * Runs the game once the splash has loaded it. onCreate binds the game view and HUD into the
 * shared config and moves the singletons over to this activity. It then loads the current resort
 * and starts either the tutorial or the item-of-the-day screen. HUD taps go through one listener,
 * gated by the config's double-tap flag. onPause stamps the time and onResume turns the gap into
 * game time for every owned resort. Back opens a quit prompt whose Quit path saves on a worker
 * thread, then runs onPause and onDestroy by hand and ends the process.
 */
package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.building.BuildingCategory;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.graphics.GameView;
import com.telvaria.tapresort.party.android.inappbilling.BillingService;
import com.telvaria.tapresort.party.android.inappbilling.BillingService.RequestPurchase;
import com.telvaria.tapresort.party.android.inappbilling.BillingService.RestoreTransactions;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.PurchaseState;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.ResponseCode;
import com.telvaria.tapresort.party.android.inappbilling.PurchaseObserver;
import com.telvaria.tapresort.party.android.inappbilling.ResponseHandler;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.IAPConfigManager;
import com.telvaria.tapresort.party.android.managers.IotdManager;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.managers.TutorialManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.settings.Settings;
import com.telvaria.tapresort.party.android.sound.TapResortSoundConstants;
import com.telvaria.tapresort.party.android.stat.Stats;
import com.telvaria.tapresort.party.android.store.Iotd;
import com.telvaria.tapresort.party.android.store.MyResort;
import com.telvaria.tapresort.party.android.store.Shells;
import com.telvaria.tapresort.party.android.store.StoreManager;
import com.telvaria.tapresort.party.android.store.TapResortOnBuyListener;
import com.telvaria.tapresort.party.android.tourist.Tourist;

import java.util.Date;

/**
 * The game screen: joins the game the splash loaded to its view and HUD, opens the screens behind
 * the HUD controls, credits the time spent paused and saves before quitting.
 */
public class TapResortActivity extends Activity {
	/**
	 * Bound in onCreate after the splash check, so they stay null on an instance that went back to
	 * the splash.
	 */
	public TextView gameCoins, gameShells, topBarGameXp, gameLevel, availableResorts;
	public View topBarGameFillXp, coinsBackground, shellsBackground, settingButton, newGoalImage;
	public StoreManager storeManager;
	/**
	 * Replaced by a new MyResort on every My Resorts tap, so it holds the last one opened.
	 */
	public MyResort resort;
	public Shells boughtShells;
	public boolean isInAppTestingMode = false;
	public String mPayloadContents;
	public BillingService mBillingService;
	// Whether the last save reached the server; set by the save thread.
	private static boolean quitGame = false;

	/**
	 * Stays null when onCreate goes back to the splash, and is nulled again at the end of
	 * onDestroy. onPause, onResume and onDestroy test for this before touching the game.
	 */
	private TapResortConfig config = null;
	private TapResortUtils utils = null;
	private ResourceManager resourceManager = null;
	private TextView touristNumber, happinessNumber;
	private View soundButton, happyImage, shortageImage, shortageToolTip;
	private PurchaseObserver purchaseObserver = null;
	/**
	 * Zero until the first onPause, so the first onResume credits no time away.
	 */
	long pauseTime = 0;
	/**
	 * Set only by the quit prompt's Quit button. The prompt's dismiss listener and onDestroy read
	 * it.
	 */
	private boolean quit = false;
	private AlertDialog quitAlertDialog = null;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = TapResortUtils.getInstance(this);
		// A process restarted without its game (the system dropped it while in the background)
		// goes back to the splash, which shows the reloading layout and loads the game again.
		if(User.getInstance().getResortsIOwned().size() == 0) {
			utils.setIntegerValuesToPreference("onPauseDataLost", 1);
			startActivity(new Intent(this, TapResortSplash.class));
			// finish plus return keeps the rest of onCreate from running against views and a
			// config that were never set up.
			finish();
			return;
		}
		// GameView's constructor creates the config with this activity as its context.
		setContentView(R.layout.tapresortgame);
		config = TapResortConfig.getInstance(this);
		// onDestroy compares against this field, so the newest game screen to reach this line owns
		// the teardown.
		config.activity = this;
		config.setContext(this);
		config.gameView = (GameView) findViewById(R.id.gameView);
		config.gameView.setShiftable(true);
		config.gameView.setScaleable(true);
		// Needs config, so it runs after getInstance.
		displayConfiguration();
		// The singletons made during the splash still hold the splash as their context.
		SaveGameManager.getInstance(this).setContext(this);
		config.currentUser.changeAllResortsContext(this);
		resourceManager = ResourceManager.getInstance(this);

		gameCoins = (TextView) findViewById(R.id.txtCoins);
		gameShells = (TextView) findViewById(R.id.textShells);
		topBarGameXp = (TextView) findViewById(R.id.xpText);
		gameLevel = (TextView) findViewById(R.id.textLevel);
		availableResorts = (TextView) findViewById(R.id.infoAvailabeResort);
		topBarGameFillXp = findViewById(R.id.textLevelFill);
		coinsBackground = findViewById(R.id.textCoinsImage);
		shellsBackground = findViewById(R.id.textShellsImage);
		settingButton = findViewById(R.id.btnSettings);
		newGoalImage = findViewById(R.id.NewGoalImage);
		soundButton = findViewById(R.id.btnSound);
		touristNumber = (TextView) findViewById(R.id.TouristNumber);
		happinessNumber = (TextView) findViewById(R.id.HappinessNumber);
		happyImage = findViewById(R.id.HappyImage);
		shortageImage = findViewById(R.id.Shortage_statImage);
		shortageToolTip = findViewById(R.id.shortageToolTip);
		// btnSound shares the listener, but the listener handles it before the double-tap gate.
		int[] controls = {R.id.btnShop, R.id.btnSettings, R.id.btnSound, R.id.IslandWindow, R.id.NewGoalImage,
				R.id.btnMyResorts, R.id.btnItemOfTheDay};
		for(int id : controls) {
			findViewById(id).setOnClickListener(hudListener);
		}
		// Created before the resort loads and before the tutorial check, which may show the shop
		// at once.
		storeManager = new StoreManager(this);
		storeManager.setOnBuyListener(new TapResortOnBuyListener(this));

		// Loading creates the tourists, which update the HUD bound above, and starts the boat
		// timer that also saves the game when needed.
		config.loadCurrResort();

		config.updateGameLevelXp(0);
		gameCoins.setText("" + (int) config.currentUser.getUserCash());
		gameShells.setText("" + config.currentUser.getGameShells());
		config.currResort.computeCategoryLevels();
		// Bonuses counted as changed; no tool tip on the first draw.
		updateScoreBoard(true, false);
		config.currResort.activityFirstGoalUpdate = false;

		// "isMute" 1 (the default) means sound on; the music itself starts in onResume.
		config.soundManager.setShouldMuteAllSounds(isMuted());
		soundButton.setBackgroundResource(isMuted() ? R.drawable.tr_7_top_sounds_icon_off : R.drawable.tr_7_top_sounds_icon);

		// The manager keeps only the item's identifier; the dialog needs the building itself.
		IotdManager iotdManager = IotdManager.getInstance(this);
		iotdManager.iotdBuilding = BuildingManager.getInstance(this).getBuildingWithIdentifier(iotdManager.iotdBuidingIdentifier);
		config.itemOfTheDayTime = new Date();
		// A new user's resort holds only the dock: the tutorial places its items and ends in the
		// shop, which is set up under the tutorial frames.
		if(SaveGameManager.getInstance(this).getRunNumber() == 1 && config.currResort.getPurchasedBuildingOfResort().size() == 1) {
			// Its buildings are placed on the unscaled island at its origin, as the splash places
			// the saved ones, and then take the island's view with the rest.
			float scale = config.currResort.getScale();
			PointF origin = config.currResort.getRelativePosition();
			config.currResort.setScale(1);
			config.currResort.setRelativePosition(new PointF(0, 0));
			config.addTutorialItems();
			config.currResort.setRelativePosition(origin);
			config.currResort.setScale(scale);
			config.isStartingTutorialForShop = true;
			storeManager.show();
			TutorialManager tutorialManager = TutorialManager.getInstance(this);
			new Settings(this).tutorialDisplay(tutorialManager.getFrames().get(tutorialManager.startFrameId), true);
		}
		else if(iotdManager.shouldShplash) {
			new Iotd(this).show(true);
		}

		new ResponseHandler(this);
		purchaseObserver = new TapResortPurchaseObserver();
		ResponseHandler.register(purchaseObserver);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// The answer reaches TapResortPurchaseObserver.onBillingSupported through ResponseHandler.
		// It comes at once if the service is already bound, otherwise after the bind connects.
		mBillingService.checkBillingSupported();

		// Written true while a game screen runs; the owning screen's onDestroy writes false.
		getSharedPreferences(TapjoyNotificationsList.PREFS_NAME, 0).edit().putBoolean("isRunning", true).commit();
	}

	/**
	 * Same ratios as the splash: the longer side is the width, based on 533x320.
	 */
	private void displayConfiguration() {
		// Example: a 480x800 portrait screen is swapped to width 800 and height 480. That gives
		// ratios 800/533 ≈ 1.50 and 480/320 = 1.5.
		float screenHeight = getResources().getDisplayMetrics().heightPixels;
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		if(screenWidth < screenHeight) {
			float exchange = screenWidth;
			screenWidth = screenHeight;
			screenHeight = exchange;
		}
		config.screenWidth = screenWidth;
		config.screenHeight = screenHeight;
		config.widthFactorRatio = screenWidth / 533;
		config.heightFactorRatio = screenHeight / 320;
	}

	private boolean isMuted() {
		// A missing preference reads as 1, so sound is on by default.
		return utils.getIntegerValuesFromPreference("isMute", 1) == 0;
	}

	/**
	 * Every dialog sets the double tap flag back to true when it closes, so a control opens its
	 * screen only while no other is shown.
	 */
	private View.OnClickListener hudListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sound toggles even while another screen holds the double-tap flag.
			if(v.getId() == R.id.btnSound) {
				boolean mute = !isMuted();
				config.soundManager.muteAllSounds(mute);
				soundButton.setBackgroundResource(mute ? R.drawable.tr_7_top_sounds_icon_off : R.drawable.tr_7_top_sounds_icon);
				return;
			}
			if(!config.getDoubleTapFlag()) {
				return;
			}
			// Cleared before the screen opens, so a second quick tap on any control is dropped
			// until that screen closes.
			config.setDoubleTapFlagToFalse();
			switch(v.getId()) {
				case R.id.btnShop:
					storeManager.show();
					break;
				case R.id.btnSettings:
					new Settings(TapResortActivity.this).show();
					break;
				case R.id.IslandWindow:
				case R.id.NewGoalImage:
					new Stats(TapResortActivity.this).show();
					break;
				case R.id.btnMyResorts:
					// A hidden MyResort cannot be shown again.
					resort = new MyResort(TapResortActivity.this);
					resort.show();
					break;
				case R.id.btnItemOfTheDay:
					new Iotd(TapResortActivity.this).show(false);
					break;
			}
		}
	};

	/**
	 * Refreshes the island status: tourists, happiness and the icon of the current shortage. The
	 * first flag (category bonuses changed) needs nothing beyond that refresh; the second also shows
	 * the shortage's tool tip.
	 */
	public void updateScoreBoard(boolean bonusChanged, boolean showToolTip) {
		// Tourist and happiness counts refresh even when there is no shortage.
		updateTouristsAndHappinessUI();
		String imbalance = config.currResort.currentImbalance;
		// No shortage hides both the icon and the tool tip, including a tip still waiting for its
		// hide timer.
		if(TapResortUtils.isStringEmptyOrNull(imbalance)) {
			shortageImage.setVisibility(View.GONE);
			shortageToolTip.setVisibility(View.GONE);
			return;
		}
		// The imbalance string must be a key of categoryInformation; the category found gives the
		// HUD icon.
		BuildingCategory category = BuildingCategoryManager.getBuildingCategoryManagerInstance(this).categoryInformation.get(imbalance);
		shortageImage.setBackgroundDrawable(resourceManager.getBitmapDrawableCached(category.hudIcon, "TapResortActivity"));
		shortageImage.setVisibility(View.VISIBLE);
		// Without the flag, a tip that is already showing is left as it is.
		if(showToolTip) {
			showToolTipAgain();
		}
	}

	/**
	 * Forwards both flags unchanged.
	 */
	public void updateBonusChangeOnScoreBoard(boolean bonusChanged, boolean showToolTip) {
		updateScoreBoard(bonusChanged, showToolTip);
	}

	public void updateTouristsAndHappinessUI() {
		// Happiness is read once so the percentage and the face icon always agree.
		int happiness = config.currResort.averageHappiness();
		touristNumber.setText("" + config.currResort.numberOfTourists());
		happinessNumber.setText(happiness + "%");
		happyImage.setBackgroundDrawable(resourceManager.getBitmapDrawableCached(Tourist.getIconFromHappiness(happiness), "TapResortActivity"));
	}

	/**
	 * Shows the current shortage's tool tip for its category's duration (seconds).
	 */
	public void showToolTipAgain() {
		// Returns without hiding anything; hiding on no shortage is done by updateScoreBoard.
		String imbalance = config.currResort.currentImbalance;
		if(TapResortUtils.isStringEmptyOrNull(imbalance)) {
			return;
		}
		BuildingCategoryManager categoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(this);
		shortageToolTip.setBackgroundDrawable(resourceManager.getBitmapDrawableCached(categoryManager.categoryInformation.get(imbalance).toolTip, "TapResortActivity"));
		shortageToolTip.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the timer. For a 5 s tip shown again 2 s in, it
		// hides 5 s after the second call, not 3.
		shortageToolTip.removeCallbacks(hideToolTip);
		// The category duration is in seconds; postDelayed takes milliseconds.
		shortageToolTip.postDelayed(hideToolTip, categoryManager.gettoolTipDurationForCategory(imbalance) * 1000);
	}

	private Runnable hideToolTip = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread through the view's message queue.
			shortageToolTip.setVisibility(View.GONE);
		}
	};

	public void createBillingDialog(int id) {
		// 1: billing not supported, 2: cannot connect to the billing service
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(id == 1 ? R.string.billing_not_supported_title : R.string.cannot_connect_title);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(id == 1 ? R.string.billing_not_supported_message : R.string.cannot_connect_message);
		builder.setCancelable(false);
		// A null listener means OK only closes the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(R.string.learn_more, new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
						android.net.Uri.parse(getString(R.string.help_url))));
			}
		});
		builder.show();
	}

	public void showPurchaseDialog(int a, int b, int c) {
		// Testing mode: the shells bought and the game shells before the credit, and the credit
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("Testing Mode");
		builder.setIcon(R.drawable.icon);
		// Example: a=10, b=25, c=5 shows "5 Shells credited", Shells Bought 10 -> 15 and Game
		// Shells 25 -> 30.
		builder.setMessage(c + " Shells credited.\nShells Bought: " + a + " -> " + (a + c)
				+ "\nGame Shells: " + b + " -> " + (b + c));
		builder.setNeutralButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * The game cannot go on without its dock: the process ends here.
	 */
	public void quitGameForcefully() {
		Log.d("status", "Game closed: the dock is missing");
		// Killing the process skips onPause and onDestroy, so nothing is saved on this path.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void setQuitGame(boolean quit) {
		// onDestroy only logs this value.
		quitGame = quit;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(config == null) {
			return;
		}
		// The current resort pauses first. Then every owned resort, itself included, records its
		// pause.
		config.currResort.onPause();
		for(Resort ownedResort : config.currentUser.getResortsIOwned()) {
			ownedResort.calculateTimeOnPause();
		}
		// Taken after the resorts' bookkeeping; onResume measures the time away from this stamp.
		pauseTime = System.currentTimeMillis();
		config.soundManager.stopBackgroundMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(config == null) {
			return;
		}
		// The time away counts as game time: buildings earn, trash piles up, the boat comes back.
		if(pauseTime != 0) {
			for(Resort ownedResort : config.currentUser.getResortsIOwned()) {
				ownedResort.calculateTimeOnResume(System.currentTimeMillis() - pauseTime);
			}
			// The current resort is given the pause timestamp itself, not the difference.
			config.currResort.pretendTimeHasPassedForPause(pauseTime);
			config.currentUser.checkAndUpdateBuildingsOnInActiveResortsOnPause(config.currResort);
		}
		// Music starts only when not muted, while onPause always stops it.
		if(!isMuted()) {
			config.soundManager.playBackgroundMusic(TapResortUtils.getSoundRID(this, TapResortSoundConstants.BACKGROUND_MUSIC_FILE_NAME),
					TapResortSoundConstants.NORMAL_BACKGROUND_VOLUME);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer game screen may have taken over the game; only the current one tears it down.
		if(config != null && config.activity == this) {
			config.onDestroy();
			GameplayManager.onDestroy();
			ShopManager.onDestroy();
			BuildingCategoryManager.onDestroy();
			FileDownloadQueue.onDestroy();
			IotdManager.onDestroy();
			IslandManager.onDestroy();
			BuildingManager.onDestroy();
			UserLevelsManager.onDestroy();
			PatronManager.onDestroy();
			IAPConfigManager.onDestroy();
			ResortItemInfoPopup.onDestroy();
			StoreManager.onDestroy();
			resourceManager.onDestroy();
			config.soundManager.stopAll();
			mBillingService.unbind();
			ResponseHandler.unregister(purchaseObserver);
			getSharedPreferences(TapjoyNotificationsList.PREFS_NAME, 0).edit().putBoolean("isRunning", false).commit();
		}
		// Cleared even on a non-owner, so any later onPause or onDestroy on this instance does
		// nothing.
		config = null;
		// quit is true only after the Quit button, so a destroy started by the system leaves the
		// process running.
		if(quit) {
			Log.d("status", "Process Killed... last save succeeded: " + quitGame);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the system never finishes the activity on its own.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The progress dialog sits behind the quit prompt and is cancelled if the user stays.
			progressDialog = ProgressDialog.show(this, "", "Quitting Game...", true);
			createQuitDialog();
			// A new prompt is built on every Back press.
			quitAlertDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void createQuitDialog() {
		quitAlertDialog = new AlertDialog.Builder(this).create();
		quitAlertDialog.setView(getLayoutInflater().inflate(R.layout.quit_game, null));
		quitAlertDialog.setOnDismissListener(quitDismissListener);
		// Quit only sets the flag. The saving happens in the dismiss listener, which runs after
		// the button closes the prompt.
		quitAlertDialog.setButton("Quit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				quit = true;
			}
		});
		// Cancel, or dismissing the prompt any other way, leaves quit false, so the listener
		// cancels the progress dialog.
		quitAlertDialog.setButton2("Cancel", (DialogInterface.OnClickListener) null);
	}

	private DialogInterface.OnDismissListener quitDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(!quit) {
				progressDialog.cancel();
				return;
			}
			// The save goes out off the UI thread; the game ends once it and any data being
			// written are done.
			new Thread() {
				@Override
				public void run() {
					SaveGameManager.getInstance(TapResortActivity.this).saveNeededNow();
					while(SaveGameManager.isPersistingData()){}
					// The lifecycle calls touch views, dialogs and the sound manager, so they go
					// back to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// onPause runs first so the resorts record their pause. onDestroy then
							// tears down the game and, seeing quit true, kills the process.
							onPause();
							onDestroy();
						}
					});
				}
			}.start();
		}
	};

	/**
	 * Hands the billing answers to the game: whether billing works, the buy page, and a purchase
	 * request that ended without a purchase. Shells are credited by ResponseHandler.
	 */
	private class TapResortPurchaseObserver extends PurchaseObserver {
		@Override
		public void onBillingSupported(boolean supported) {
			config.isBillingSupported = supported;
		}

		@Override
		public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
			try {
				// Opens the store's buy page. The zero masks leave the pending intent's flags as
				// they are.
				startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void postPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity,
				long purchaseTime, String developerPayload) {
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
			// On RESULT_OK the flag stays set, because the purchase outcome arrives later through
			// the store's broadcasts.
			if(responseCode != ResponseCode.RESULT_OK) {
				config.setIsInAppTransactionInProcess(false);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
		}
	}
}
