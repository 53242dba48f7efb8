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
		// 1: billing not supported, 2: cannot connect to the billing service
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(id == 1 ? R.string.billing_not_supported_title : R.string.cannot_connect_title);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(id == 1 ? R.string.billing_not_supported_message : R.string.cannot_connect_message);
		builder.setCancelable(false);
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
		builder.setMessage(c + " Shells credited.\nShells Bought: " + a + " -> " + (a + c)
				+ "\nGame Shells: " + b + " -> " + (b + c));
		builder.setNeutralButton(android.R.string.ok, null);
		builder.show();
	}

	public void quitGameForcefully() {
	}

	public static void setQuitGame(boolean quit) {
		quitGame = quit;
	}
}
