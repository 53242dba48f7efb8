package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.inappbilling.BillingService;
import com.telvaria.tapresort.party.android.store.MyResort;
import com.telvaria.tapresort.party.android.store.Shells;
import com.telvaria.tapresort.party.android.store.StoreManager;

/**
 * The game screen (to be completed with the game screen issue).
 */
public class TapResortActivity extends Activity {
	public TextView gameCoins, gameShells, topBarGameXp, gameLevel, availableResorts;
	public View topBarGameFillXp, coinsBackground, shellsBackground, settingButton, newGoalImage;
	public StoreManager storeManager;
	public MyResort resort;
	public Shells boughtShells;
	public boolean isInAppTestingMode = false;
	public String mPayloadContents;
	public BillingService mBillingService;
	private static boolean quitGame = false;

	public void updateScoreBoard(boolean a, boolean b) {
	}

	public void updateBonusChangeOnScoreBoard(boolean a, boolean b) {
	}

	public void updateTouristsAndHappinessUI() {
	}

	public void showToolTipAgain() {
	}

	public void createBillingDialog(int id) {
	}

	public void showPurchaseDialog(int a, int b, int c) {
	}

	public void quitGameForcefully() {
	}

	public static void setQuitGame(boolean quit) {
		quitGame = quit;
	}
}
