/*
 * Shows the item-of-the-day dialog for the building held by IotdManager, with its name, earnings
 * per visit, price with a coin or shell icon, category bonus badges, and a countdown to the end of
 * the offer. The constructor inflates the layout once and builds two dialogs; show() fills the
 * views through setDrawables and then displays the main one. The countdown lives in the
 * days/hours/minutes/sec fields. initTimer seeds them, and a chain of one-second IotdCounter
 * timers steps them down while remainingTime lasts. A buy either purchases and closes, or opens
 * the second dialog with the shortfall and a way to get more coins or shells.
 */
package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.adapters.CoinsTradeView;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.IotdManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.offer.GameOfferDialog;

import java.util.Date;

public class Iotd {

	/**
	 * The context is cast to Activity, so it must be one. The item view is inflated once and
	 * reused on every show, while enoughDialog gets no content until showEnoughMoneyDialog sets
	 * it.
	 */
	public Iotd(Context context) {

		this.context = context;

		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.item_of_the_day_dialog,
				(ViewGroup) activity.findViewById(R.layout.tapresortgame));

		resourceManager = ResourceManager.getInstance(context);

		iotdManager = IotdManager.getInstance(context);

		tapResortConfig = TapResortConfig.getInstance(context);

		background = (RelativeLayout) view.findViewById(R.id.iotdContainer);
		foreground = (ImageView) view.findViewById(R.id.StarImage);
		itemImage = (ImageView) view.findViewById(R.id.ItemImage);
		currencyImage = (ImageView) view.findViewById(R.id.CurrencyImage);
		itemBuyImage = (ImageView) view.findViewById(R.id.BuyButton);
		closeButton = (Button) view.findViewById(R.id.CloseButton);

		buyPrice = (TextView) view.findViewById(R.id.BuyPrice);
		itemName = (TextView) view.findViewById(R.id.ItemName);
		earnText = (TextView) view.findViewById(R.id.EarnText);
		expiryText = (TextView) view.findViewById(R.id.ItemTitle);

		categoryBonusContainer = (LinearLayout) view
				.findViewById(R.id.CatBonusLayout);

		// Dismissing this dialog triggers onDismissListener, which recycles every bitmap cached
		// under CLASSNAME.
		iotdDialog = new Dialog(context, R.style.Transparent);
		iotdDialog.setContentView(view);
		iotdDialog.setOnKeyListener(onKeyListener);
		iotdDialog.setOnDismissListener(onDismissListener);

		enoughDialog = new Dialog(context, R.style.Transparent);
		enoughDialog.setOnKeyListener(enoughOnKeyListener);
	}

	/**
	 * Used by the close button, by a completed back press and by a successful buy. Cancelling the
	 * main dialog leads to its dismiss listener, so the class-level bitmaps are recycled after the
	 * drawable callbacks are released here.
	 */
	private void hideDialog() {
		iotdDialog.cancel();
		enoughDialog.cancel();
		resourceManager.releaseCallBacksOfDrawables(view);
		resourceManager.releaseCallBacksOfDrawables(enoughView);
		tapResortConfig.setDoubleTapFlagToTrue();

		// The flag comes from the latest show() call, so the offer dialog follows only a dialog
		// opened at game start.
		if (startOftheGame) {
			GameOfferDialog gameOfferDialog = new GameOfferDialog(context);
			gameOfferDialog.showAppOfferDialog();
		}
	}

	/**
	 * The flag is stored before setDrawables runs so that hideDialog can read it later.
	 */
	public void show(boolean startOfTheGame) {
		startOftheGame = startOfTheGame;
		setDrawables();
		iotdDialog.show();
	}

	/**
	 * Sets the fonts and the close button on every call. All item-specific content, the countdown
	 * and the buy listener are set only when iotdManager.iotdBuilding is non-null.
	 */
	private void setDrawables() {

		TapResortUtils utils = TapResortUtils.getInstance(context);

		utils.setFontStyle(itemName, 15, "maft.ttf", 0);

		utils.setFontStyle(earnText, 11, "maft.ttf", 1);

		utils.setFontStyle(buyPrice, 16, "maft.ttf", 0);

		utils.setFontStyle(expiryText, 15, "helvetica_neue.ttf", 1);

		closeButton.setEnabled(true);
		closeButton.setClickable(true);

		bitmapDrawable = resourceManager.getBitmapDrawableCached(
				"tr_7_modal_close_button", CLASSNAME);

		closeButton.setBackgroundDrawable(bitmapDrawable);

		closeButton.setOnClickListener(closeButtonListener);

		if (iotdManager.iotdBuilding != null) {

			itemName.setText(iotdManager.iotdBuilding.id);

			if (iotdManager.iotdBuilding.canBeVisited) {
				earnText.setText("Earns "
						+ TapResortUtils
								.printHalfStringForFloat(iotdManager.iotdBuilding
										.getBaseLevel().profitPerVisitor)
						+ " per visit");
			} else {
				earnText.setVisibility(View.INVISIBLE);
			}

			drawableName = iotdManager.iotdBuilding.getBaseLevel().image;

			bitmapDrawable = resourceManager
					.getBitmapDrawableCached(drawableName,
							CLASSNAME);

			itemImage.setBackgroundDrawable(bitmapDrawable);

			int imageWidth;
			int imageHeight;

			// A positive cash cost selects the coin icon at 29x28, and any other case shows the
			// shell cost at 19x20, both scaled by the screen ratios. For example, a
			// widthFactorRatio of 1.5 gives a coin width of (int) 43.5 = 43. The buy listener
			// picks the currency from isCostPremium instead.
			if (iotdManager.iotdBuilding.getBaseLevel().costInCash > 0) {

				buyPrice.setText(""
						+ iotdManager.iotdBuilding.getBaseLevel().costInCash);

				bitmapDrawable = resourceManager.getBitmapDrawableCached(
						"coin_icon", CLASSNAME);

				imageWidth = (int) (29 * tapResortConfig.widthFactorRatio);

				imageHeight = (int) (28 * tapResortConfig.heightFactorRatio);

			} else {
				buyPrice.setText(""
						+ iotdManager.iotdBuilding.getBaseLevel().costInShells);

				bitmapDrawable = resourceManager.getBitmapDrawableCached(
						"buy_shells_icon", CLASSNAME);

				imageWidth = (int) (19 * tapResortConfig.widthFactorRatio);

				imageHeight = (int) (20 * tapResortConfig.heightFactorRatio);
			}

			currencyImage.setBackgroundDrawable(bitmapDrawable);

			currencyImage.setMinimumWidth(imageWidth);

			currencyImage.setMinimumHeight(imageHeight);

			BuildingLevel itemBaseLevel = iotdManager.iotdBuilding
					.getBaseLevel();

			BuildingCategoryManager buildingCategoryManager = BuildingCategoryManager
					.getBuildingCategoryManagerInstance(context);
			
			drawableName = iotdManager.itemOfTheDay.get("ForegroundImage");
			
			bitmapDrawable = resourceManager.getBitmapDrawableCached(drawableName,
					CLASSNAME);
			
			foreground.setBackgroundDrawable(bitmapDrawable);
			
			// Fixed 41x23 badge size, scaled the same way as the currency icon.
			int width = (int) (41 * tapResortConfig.widthFactorRatio);
			int height = (int) (23 * tapResortConfig.heightFactorRatio);

			// Walks the promoted categories and skips null entries and categories with no entry in
			// catagoryBonuses. Each remaining category gets a white, right-aligned badge that
			// shows its bonus over that category's menuTab image.
			int catagoryCount = itemBaseLevel.promotedBuildingCategories().length;

			for (int i = 0; i < catagoryCount; i++) {

				if (itemBaseLevel.promotedBuildingCategories()[i] != null) {
					String keyCategory = itemBaseLevel
							.promotedBuildingCategories()[i];

					if (itemBaseLevel.catagoryBonuses
							.containsKey(keyCategory)) {

						int bonus = itemBaseLevel.catagoryBonuses
								.get(keyCategory);
						String imageName = buildingCategoryManager.categoryInformation
								.get(keyCategory).menuTab;

						bitmapDrawable = resourceManager
								.getBitmapDrawableCached(imageName, CLASSNAME);

						TextView catBonus = new TextView(
								context.getApplicationContext());
						catBonus.setText("" + bonus);
						catBonus.setBackgroundDrawable(bitmapDrawable);
						catBonus.setGravity(Gravity.RIGHT);
						catBonus.setTextColor(Color.WHITE);
						catBonus.setWidth(width);
						catBonus.setHeight(height);

						categoryBonusContainer.addView(catBonus);
					}
				}

			}

			// Remaining time is expiry, in seconds, converted to milliseconds minus the time
			// elapsed since itemOfTheDayTime. For example, an expiry of 86400 with 3,600,000 ms
			// elapsed leaves 82,800,000 ms, which is 23:0:0.
			Date currentTime = new Date();
			long timeDifference = currentTime.getTime()
					- tapResortConfig.itemOfTheDayTime.getTime();

			remainingTime = (iotdManager.expiry * 1000L) - timeDifference;

			// Less than a full second counts as expired. The expired images are shown, no timer
			// starts and no buy listener is attached in this branch.
			if (remainingTime < 1000) {
				expiredBackgrounds();

			} else {

				initTimer(remainingTime);
				updateCountDownText();
				// The first counter covers the displayed second, so one second is taken off before
				// it starts. Each counter of (1000, 1000) reaches onFinish after about one second.
				remainingTime = remainingTime - 1000;
				expiryCounter = new IotdCounter(1000, 1000);
				
				drawableName = iotdManager.itemOfTheDay.get("BackgroundImageReal");
				
				bitmapDrawable = resourceManager.getBitmapDrawableCached(drawableName,
						CLASSNAME);
				
				background.setBackgroundDrawable(bitmapDrawable);

				itemBuyImage.setOnClickListener(itemOfTheDayBuyListener);
				
				expiryCounter.start();
			}
		}
	}

	/**
	 * Splits milliseconds into units by successive division and remainder, clamping negative
	 * results to 0. For example, 90,061,000 gives 1 day, leaving 3,661,000 for 1 hour, then 61,000
	 * for 1 minute, then 1,000 for 1 second.
	 */
	private void initTimer(long milliSec) {

		days = (short) (milliSec / 86400000);

		days = days > 0 ? days : 0;

		milliSec = milliSec % 86400000;

		hours = (short) (milliSec / 3600000);

		hours = hours > 0 ? hours : 0;

		milliSec = milliSec % 3600000;

		minutes = (short) (milliSec / 60000);

		minutes = minutes > 0 ? minutes : 0;

		milliSec = milliSec % 60000;

		sec = (short) (milliSec / 1000);

		sec = sec > 0 ? sec : 0;
	}

	/**
	 * Removes one second and borrows from the next larger unit once a field goes below 0. For example,
	 * 1:0:0:0 becomes 0:23:59:59 over the successive borrows.
	 */
	private void countDown() {
		sec--;
		// Seconds borrow only while a larger unit is non-zero. At 0:0:0:0, sec drops to -1 and no
		// borrow happens.
		if (sec < 0 && (minutes != 0 || hours != 0 || days != 0)) {
			sec = 59;
			minutes = (short) (minutes - 1);

		}

		if (minutes < 0) {
			minutes = 59;
			hours = (short) (hours - 1);

		}

		// Days are clamped at 0, so a borrow with no days left cannot make them negative.
		if (hours < 0) {
			hours = 23;
			days = (short) (days - 1);

			days = days > 0 ? days : 0;

		}

		Log.d("seconds", "sec" + sec);

		if (sec == 0) {
			sec = 0;
		}
	}

	/**
	 * Days appear only when non-zero, and no unit is zero-padded, so 0 days, 5 h, 3 m and 7 s
	 * reads "GONE IN 5:3:7". When hours, minutes and seconds are all zero, the text is left as it
	 * was, even if days is non-zero.
	 */
	private void updateCountDownText() {

		StringBuilder text = new StringBuilder();

		if (days != 0) {
			text.append(days);
			text.append(":");

		}

		text.append(hours);
		text.append(":");
		text.append(minutes);
		text.append(":");
		text.append(sec);

		if (hours > 0 || minutes > 0 || sec > 0) {
			expiryText.setText("GONE IN " + text.toString());
		}

	}

	/**
	 * Swaps the foreground and the background to the expired images named in the itemOfTheDay map.
	 */
	private void expiredBackgrounds() {
		
		drawableName = iotdManager.itemOfTheDay.get("ExpiredForegroundImageReal");
		
		bitmapDrawable = resourceManager.getBitmapDrawableCached(drawableName,
				CLASSNAME);
		
		foreground.setBackgroundDrawable(bitmapDrawable);
		
		drawableName = iotdManager.itemOfTheDay.get("ExpiredBackgroundImageReal");
		
		bitmapDrawable = resourceManager.getBitmapDrawableCached(drawableName,
				CLASSNAME);
		
		background.setBackgroundDrawable(bitmapDrawable);
	}

	/**
	 * Each instance times a single second and does its work in onFinish, with onTick left empty.
	 * Continuing the countdown means creating and starting a new instance.
	 */
	private class IotdCounter extends CountDownTimer {

		public IotdCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			countDown();
			updateCountDownText();

			// For example, 2,500 ms remaining becomes 1,500 after setDrawables. The first finish
			// sees 1,500, subtracts to 500 and chains again. The second finish sees 500, sets
			// expired, which blocks buying, and ends the chain.
			if (remainingTime < 1000) {

				expired = true;
				expiredBackgrounds();

			} else {
				remainingTime = remainingTime - 1000;
				expiryCounter = new IotdCounter(1000, 1000);
				expiryCounter.start();

			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Search and menu are swallowed. Back closes the dialog only on a key-up once a back key-down
	 * has been recorded in keyDialogUpAfterDown, and any other key is left unhandled.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyProcessed = false;
			if (keyCode == KeyEvent.KEYCODE_SEARCH
					|| keyCode == KeyEvent.KEYCODE_MENU) {
				keyProcessed = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				keyProcessed = true;
				keyDialogUpAfterDown = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {

				if (keyDialogUpAfterDown) {
					hideDialog();
					keyProcessed = true;
				}
			}

			return keyProcessed;

		}
	};

	/**
	 * Only search and menu are consumed, so back is left to the shortage dialog's default
	 * handling.
	 */
	private DialogInterface.OnKeyListener enoughOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			boolean keyProcessed = false;
			if (keyCode == KeyEvent.KEYCODE_SEARCH
					|| keyCode == KeyEvent.KEYCODE_MENU) {
				keyProcessed = true;
			}

			return keyProcessed;

		}
	};

	/**
	 * Only bitmaps cached under CLASSNAME are recycled here. The shortage dialog caches its images
	 * under the key "iotd".
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			resourceManager.recycleClassLevelBitmapDrawables(CLASSNAME);
		}
	};

	private View.OnClickListener closeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideDialog();
		}
	};

	/**
	 * This listener hides the shortage dialog, while the coin and shell listeners cancel it.
	 */
	private View.OnClickListener enoughDialogCloseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			enoughDialog.hide();
		}
	};

	/**
	 * Opens the coin trade screen first and then cancels the shortage dialog.
	 */
	private View.OnClickListener coinListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CoinsTradeView coinsTradeView = new CoinsTradeView(context);
			coinsTradeView.showCoinsTrade();
			enoughDialog.cancel();
		}
	};

	/**
	 * Opens the shell gallery first and then cancels the shortage dialog.
	 */
	private View.OnClickListener shellListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ShellsGalleryView shellsGalleryView = new ShellsGalleryView(context);
			shellsGalleryView.showListOfAvailableShells();
			enoughDialog.cancel();
		}
	};
	
	/**
	 * Checks run in this order: the item image is present, the offer is not expired, then the
	 * balance in the currency chosen by isCostPremium. An affordable item is bought with the
	 * source "iotd" and the dialog is closed. Otherwise the shortfall is shown; for example, a
	 * cost of 30 shells with 12 owned asks for 18 more.
	 */
	private View.OnClickListener itemOfTheDayBuyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An intrinsic width of -1 means the item image has not been downloaded yet
			boolean drawable = itemImage.getBackground().getIntrinsicWidth() != -1;

			if (drawable) {

				if (!expired) {

					BuildingLevel itemBaseLevel = iotdManager.iotdBuilding
							.getBaseLevel();
					User currentUser = tapResortConfig.currentUser;

					// A new buy listener is created for each purchase attempt.
					onBuyListener = new TapResortOnBuyListener(context);

					if (itemBaseLevel.isCostPremium) {

						if (itemBaseLevel.costInShells <= currentUser
								.getGameShells()) {
							onBuyListener
									.onBuy(iotdManager.iotdBuilding, "iotd");

							hideDialog();
						}

						else {
							int neededShells = itemBaseLevel.costInShells
									- currentUser.getGameShells();
							showEnoughMoneyDialog(neededShells, "Shells");
						}

					} else {

						if (itemBaseLevel.costInCash <= currentUser
								.getUserCash()) {
							onBuyListener
									.onBuy(iotdManager.iotdBuilding, "iotd");

							hideDialog();
						}

						else {
							// The user's cash is cast to int before the subtraction, which
							// truncates any fraction. For example, a cost of 100 with 40.7 cash
							// gives 60.
							int differenceAmount = itemBaseLevel.costInCash
									- (int) currentUser.getUserCash();
							showEnoughMoneyDialog(differenceAmount, "Coins");
						}
					}
				}
			} else
				showImageDownloadDialog();
		}
	};
	
	/**
	 * Inflates a fresh view on each call and stores it in enoughView, which hideDialog releases.
	 * The currency string decides which of the two buttons is set up and made visible. Any value
	 * other than "Coins" is treated as shells.
	 */
	private void showEnoughMoneyDialog(int number, String currency) {

		enoughView = layoutInflater.inflate(R.layout.island_enough_coins,
				(ViewGroup) activity.findViewById(R.layout.tapresortgame));

		TextView title = (TextView) enoughView.findViewById(R.id.TitleText);

		TextView neededMoney = (TextView) enoughView
				.findViewById(R.id.NeededCoins);

		Button getMoreCoins = (Button) enoughView
				.findViewById(R.id.GetMoreCoins);
		Button getMoreShells = (Button) enoughView
				.findViewById(R.id.GetMoreShells);

		Button enoughDialogCloseButton = (Button) enoughView
				.findViewById(R.id.CloseButton);

		TapResortUtils utils = TapResortUtils.getInstance(context);

		utils.setFontStyle(title, 26, "maft.ttf", 0);

		utils.setFontStyle(neededMoney, 15, "helvetica.ttf", 1);

		BitmapDrawable bitmapDrawable;

		if ("Coins".equals(currency)) {

			title.setText("Not Enough Coins!");

			neededMoney.setText("You need " + number + " more coins to buy that");

			bitmapDrawable = resourceManager.getBitmapDrawableCached(
					"7_more_coing_modal_button", "iotd");

			getMoreCoins.setBackgroundDrawable(bitmapDrawable);

			getMoreCoins.setVisibility(View.VISIBLE);

			// Button size is the drawable's intrinsic size times the screen ratios. For example, a
			// 200x60 image with ratios 1.5 and 1.25 gives 300x75.
			int buttonWidth = (int) (bitmapDrawable.getIntrinsicWidth() * tapResortConfig.widthFactorRatio);
			int buttonHeight = (int) (bitmapDrawable.getIntrinsicHeight() * tapResortConfig.heightFactorRatio);

			getMoreCoins.setWidth(buttonWidth);
			getMoreCoins.setHeight(buttonHeight);

			getMoreCoins.setOnClickListener(coinListener);

		} else {
			
			title.setText("Not Enough Shells!");

			neededMoney.setText("You need " + number
					+ " more shells to buy that");

			bitmapDrawable = resourceManager.getBitmapDrawableCached(
					"7_get_more_shells_button_big", "iotd");

			getMoreShells.setBackgroundDrawable(bitmapDrawable);

			getMoreShells.setVisibility(View.VISIBLE);

			int buttonWidth = (int) (bitmapDrawable.getIntrinsicWidth() * tapResortConfig.widthFactorRatio);
			int buttonHeight = (int) (bitmapDrawable.getIntrinsicHeight() * tapResortConfig.heightFactorRatio);

			getMoreShells.setWidth(buttonWidth);
			getMoreShells.setHeight(buttonHeight);

			getMoreShells.setOnClickListener(shellListener);

		}

		bitmapDrawable = resourceManager.getBitmapDrawableCached(
				"tr_7_modal_close_button", "iotd");
		enoughDialogCloseButton.setBackgroundDrawable(bitmapDrawable);

		enoughDialogCloseButton.setOnClickListener(enoughDialogCloseButtonListener);

		enoughDialog.setContentView(enoughView);
		enoughDialog.show();
	}
	
	/**
	 * The dialog is kept in a field so that the OK handler can cancel it.
	 */
	private void showImageDownloadDialog() {

		AlertDialog.Builder imageDownloadBox = new AlertDialog.Builder(context);

		imageDownloadDialog = imageDownloadBox.create();

		StringBuilder message = new StringBuilder();

		message.append("       Item Image is not downloaded");
		message.append("\n");
		message.append("       from server yet. So item ");
		message.append("\n");
		message.append("       can not be bought. Please try later.");

		imageDownloadDialog.setMessage(message);
		imageDownloadDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						imageDownloadDialog.cancel();
					}
				});

		imageDownloadDialog.show();
	}

	/**
	 * Singleton manager that caches drawables per class key and releases or recycles them.
	 */
	ResourceManager resourceManager;
	Context context = null;
	private LayoutInflater layoutInflater = null;
	TapResortConfig tapResortConfig = null;

	private View view = null;
	private View enoughView = null;

	private Activity activity = null;

	private RelativeLayout background = null;
	private LinearLayout categoryBonusContainer = null;

	private ImageView foreground = null;
	private ImageView itemImage = null;
	private ImageView currencyImage = null;
	private ImageView itemBuyImage = null;

	private TextView buyPrice = null;
	private TextView itemName = null;
	private TextView earnText = null;
	private TextView expiryText = null;
	
	IotdManager iotdManager = null;

	private Dialog iotdDialog;
	Dialog enoughDialog;
	private Button closeButton = null;
	
	/**
	 * Holds the latest link of the one-second timer chain.
	 */
	private IotdCounter expiryCounter = null;

	private OnBuyListener onBuyListener = null;

	/**
	 * Set by a back key-down and read on key-up to decide whether back closes the dialog.
	 */
	private boolean keyDialogUpAfterDown = false;
	private boolean startOftheGame = false;

	/**
	 * Scratch drawable and name reused for each image lookup.
	 */
	private BitmapDrawable bitmapDrawable = null;

	private String drawableName = null;

	/**
	 * Set only when the countdown chain runs out, and checked before every buy.
	 */
	private boolean expired = false;

	/**
	 * Cache key for this dialog's bitmaps, recycled together on dismiss.
	 */
	final static String CLASSNAME = "Iotd";
	
	/**
	 * Milliseconds still left after the second being timed now.
	 */
	long remainingTime = 0;
	
	AlertDialog imageDownloadDialog = null;

	/**
	 * Countdown units shown in expiryText, seeded by initTimer and decremented by countDown.
	 */
	private short days = 0;
	private short hours = 0;
	private short minutes = 0;
	private short sec = 0;

}
