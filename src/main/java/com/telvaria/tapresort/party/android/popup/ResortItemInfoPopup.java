/*
 * Shows one info popup beside a tapped building sprite. Decoration items get a short panel with
 * move and sell buttons, while visitable buildings also get stars, category bonuses, upgrade and
 * collect buttons, and a closing countdown. getInstance keeps one shared instance in a static
 * field, and showPopup chooses the layout, sizes the background, places the window and turns the
 * sprite glow on. hidePopup undoes all of that: it cancels both timers, clears the glow, dismisses
 * the window and resets the static flags. The content view is static and shared by every instance
 * until onDestroy clears it, and each button listener is gated by one double-tap flag.
 */
package com.telvaria.tapresort.party.android.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;
import com.telvaria.tapresort.party.android.store.SellBuilding;

public class ResortItemInfoPopup {

	/**
	 * Held between calls to getInstance; hidePopup and onDestroy set it back to null, so null here
	 * means no popup is held.
	 */
	public static ResortItemInfoPopup resortItemInfoPopup = null;
	
	/**
	 * Static, so it is inflated only once per activity and the same view is reused by every new
	 * PopupWindow this class creates until onDestroy clears it.
	 */
	private static View contentView = null;
	/**
	 * Must be an Activity, because both the constructor and showPopup cast it to one.
	 */
	private Context context = null;
	private Building firstBuilding = null;
	/**
	 * A new window is built per instance around the shared content view; hidePopup dismisses it
	 * and sets this to null.
	 */
	public PopupWindow popupWindow = null;
	public ResortItemUpgradeDialog resortItemUpgradeDialog = null;

	/**
	 * Counts down to the building's closing time; collecting replaces it with a fresh counter and
	 * hidePopup cancels it.
	 */
	private InfoPopupCounter infoPopupCounter = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * While true, the next StarAnimationCounter finish fades the pulsing star out; while false, it
	 * fades it back in.
	 */
	private boolean animationTurn = true; //starts off by fading in
	private RelativeLayout bg = null;
	private LinearLayout spacing = null;
	private LinearLayout starsBar = null;
	private ImageView infoStar2 = null;
	private ImageView infoStar3 = null;
	private TextView infoItemName = null;
	private LinearLayout infoCategoryPoints = null;
	private TextView infoCatPoints1Text = null;
	private TextView infoCatPoints2Text = null;
	private Button infoUpgradeBtn = null;
	private Button instantUpgradeBtn = null;
	private LinearLayout infoClosingIn = null;
	private TextView infoClosingInCountDown = null;
	private TextView infoClosingInUntilClosing = null;
	private LinearLayout infoCollectBtn = null;
	private TextView infoCollectAmount = null;

	private Button infoMoveBtn = null;
	private Button infoSellBtn = null;

	Animation myFadeInAnimation = null;
	Animation myFadeOutAnimation = null;
	private BitmapDrawable bitmapDrawable = null;
	private ResourceManager resourceManager = null;
	/**
	 * Static so isShowingInfoPopup can be read without an instance; showPopup sets it and
	 * hidePopup clears it.
	 */
	private static boolean showingInfoPopup = false;
	private StarAnimationCounter animationCounter = null; //for the star animations
	/**
	 * While false, every button listener ignores taps; hidePopup and the upgrade and collect
	 * listeners set it back to true.
	 */
	private boolean doubleTapFlag = true;
	private TapResortConfig tapResortConfig = null;

	/**
	 * Inflates the layout only while the static view is null, so layoutInflater stays null for
	 * every later instance. Because the view is shared, each new instance rebinds the same buttons
	 * to its own listeners, replacing those of the previous instance.
	 */
	public ResortItemInfoPopup(Context context) {
		this.context = context;

		if (contentView == null) {
			Activity activity = (Activity) context;
			layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// With a null root the attach flag has no effect, and the inflated root view itself is
			// returned.
			contentView = layoutInflater.inflate(R.layout.info_popup, null, true);
		}
		
		resourceManager = ResourceManager.getInstance(context);

		popupWindow = new PopupWindow(context, null, R.style.Transparent);
		popupWindow.setContentView(contentView);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		
		bg = (RelativeLayout)contentView.findViewById(R.id.infoPopupRl);
		starsBar = (LinearLayout)contentView.findViewById(R.id.infoStarsBar);
		infoStar2 = (ImageView)contentView.findViewById(R.id.infoStar2);
		infoStar3 = (ImageView)contentView.findViewById(R.id.infoStar3);
		spacing = (LinearLayout)contentView.findViewById(R.id.space);
		infoItemName = (TextView) contentView.findViewById(R.id.infoItemName);
		infoCategoryPoints = (LinearLayout) contentView.findViewById(R.id.infoCategoriesPoints);
		infoCatPoints1Text = (TextView) contentView.findViewById(R.id.infoCatPoints1);
		infoCatPoints2Text = (TextView) contentView.findViewById(R.id.infoCatPoints2);
		infoUpgradeBtn = (Button) contentView.findViewById(R.id.infoUpgradeBtn);
		instantUpgradeBtn = (Button) contentView.findViewById(R.id.InstantUpgradeButton);
		// Both upgrade buttons share one listener; initPopupState decides which of the two is
		// visible from the construction state.
		infoUpgradeBtn.setOnClickListener(upgradeListener);
		instantUpgradeBtn.setOnClickListener(upgradeListener);
		infoClosingIn = (LinearLayout) contentView.findViewById(R.id.infoClosingIn);
		infoClosingInCountDown = (TextView) contentView.findViewById(R.id.infoClosingInCountDown);
		infoClosingInUntilClosing = (TextView) contentView.findViewById(R.id.infoClosingInUntillClosing);
		infoCollectBtn = (LinearLayout) contentView.findViewById(R.id.infoCollectLayout);
		infoCollectBtn.setOnClickListener(collectListener);
		infoCollectAmount = (TextView) contentView.findViewById(R.id.infoCollectAmount);
		infoMoveBtn = (Button) contentView.findViewById(R.id.infoMoveBtn);
		infoMoveBtn.setOnClickListener(infoMoveListener);
		infoSellBtn = (Button) contentView.findViewById(R.id.infoSellBtn);
		infoSellBtn.setOnClickListener(infoSellListener);

		tapResortConfig = TapResortConfig.getInstance(context);
	}

	/**
	 * Buildings are compared by reference, so a distinct but equal Building object still counts as
	 * a different one. A null building hides the popup and returns null. The same building returns
	 * the live instance unchanged, without reshowing it.
	 */
	public static ResortItemInfoPopup getInstance(Context context, Building building) {
		if (resortItemInfoPopup != null) {
			if (building == null) {
				resortItemInfoPopup.hidePopup();
				resortItemInfoPopup = null;
			} else if (resortItemInfoPopup.getBuilding() == building) {
				//Its the same, let it go
			} else {
				//Completely different building, destroy it and replace it
				resortItemInfoPopup.hidePopup();
				// hidePopup has already set the static field to null, and it is then replaced by
				// an instance for the new building.
				resortItemInfoPopup = new ResortItemInfoPopup(context);
			}
		} else {
			resortItemInfoPopup = new ResortItemInfoPopup(context);
		}

		return resortItemInfoPopup;
	}
	
	public boolean getDoubleTapFlag() {
		return doubleTapFlag;
	}
	
	public void setDoubleTapTrue() {
		doubleTapFlag = true;
	}
	public void setDoubleTapFalse() {
		doubleTapFlag = false;
	}

	/**
	 * The building must be non-null and have a sprite. Its reference is stored before
	 * initPopupState runs, because that method and every listener read firstBuilding.
	 */
	public void showPopup(Building building) {
		firstBuilding = building;

		// Reloaded on each show because hidePopup sets both fields to null.
		myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		myFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		//Need to clean up any other popups from tourists
		if (TapResortConfig.getInstance(context).touristInfo.showingInfoPopup) {
			TapResortConfig.getInstance(context).touristInfo.hidePopUp();
		}		
		
		int popUpWidth=0;
		int popUpHeight=0;

		if (!building.getBuildingBean().canBeVisited) {
			//this is an item not a building, its a decoration style item with a button to move or sell
			//Update the BG IMAGE
			String item_description = building.getBuildingBean().getBaseLevel().description;
			// Names longer than 15 characters keep their first 13 characters plus "...", so a
			// 20-character name becomes 16 characters long; names of 15 or fewer are kept whole.
			if (item_description.length() > 15) {
				//Truncate long names
				item_description = item_description.substring(0, 13) + "...";
			}
			infoItemName.setText(item_description);

			spacing.setVisibility(View.VISIBLE);
			starsBar.setVisibility(View.GONE);
			infoCategoryPoints.setVisibility(View.GONE);
			infoUpgradeBtn.setVisibility(View.GONE);
			// INVISIBLE keeps the button's space in the layout, while the other widgets here are
			// GONE and take none.
			instantUpgradeBtn.setVisibility(View.INVISIBLE);
			infoClosingIn.setVisibility(View.GONE);
			infoCollectBtn.setVisibility(View.GONE);

			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_decoration_menu", "ResortItemInfoPopup");
			bg.setBackgroundDrawable(bitmapDrawable);
			
			// Base sizes are scaled by the config ratios; with both ratios at 1.5 the panel is at
			// least 189 by 105 pixels.
			popUpWidth = (int)((tapResortConfig.widthFactorRatio * 126));
			popUpHeight = (int)((tapResortConfig.heightFactorRatio * 70));

			bg.setMinimumWidth(popUpWidth);
			bg.setMinimumHeight(popUpHeight);

		} else {
			starsBar.setVisibility(View.VISIBLE);
			spacing.setVisibility(View.GONE);
			infoCategoryPoints.setVisibility(View.VISIBLE);
			infoUpgradeBtn.setVisibility(View.VISIBLE);
			infoClosingIn.setVisibility(View.VISIBLE);
			infoCollectBtn.setVisibility(View.VISIBLE);

			//State 2: under construction
			if (building.getBuildingState() == 2) {
				//Updating background image to small popup
				bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_building_menu_small", "ResortItemInfoPopup");
				bg.setBackgroundDrawable(bitmapDrawable);
				
				popUpWidth = (int)((tapResortConfig.widthFactorRatio * 126));
				popUpHeight = (int)((tapResortConfig.heightFactorRatio * 175));
			} else {
				//Updating background image to big popup
				bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_building_menu_big", "ResortItemInfoPopup");
				bg.setBackgroundDrawable(bitmapDrawable);
				
				popUpWidth = (int)((tapResortConfig.widthFactorRatio * 126));
				popUpHeight = (int)((tapResortConfig.heightFactorRatio * 232));
			}
			bg.setMinimumWidth(popUpWidth);
			bg.setMinimumHeight(popUpHeight);

			//Setup the initial state
			initPopupState();
		}

		//Set Popup to render based on which side of the screen the building is on
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The popup goes right of the sprite when it fits with a 20 pixel margin. For example,
		// with an 800 wide display, a sprite at x 500 that is 100 wide at scale 1 and a 150 wide
		// view, 780 > 750 holds, so the popup is placed at x 620. With the sprite at x 560 the
		// test fails, and the popup goes left of it instead. Both placements align the popup's top
		// with the sprite's absolute Y.
		if (display.getWidth() - 20 > building.getSprite().getAbsoluteX() + 
				(building.getSprite().getWidth() * building.getSprite().getHorizontalScale())
				+ contentView.getMeasuredWidth()) {
			popupWindow.showAtLocation(TapResortConfig.getInstance(context).gameView, Gravity.NO_GRAVITY, 
					(int)(building.getSprite().getAbsoluteX() + (building.getSprite().getWidth() 
							* building.getSprite().getHorizontalScale())+20),
							(int)building.getSprite().getAbsoluteY());
		} else {
			popupWindow.showAtLocation(TapResortConfig.getInstance(context).gameView, Gravity.NO_GRAVITY, 
					(int)(building.getSprite().getAbsoluteX() 
							- contentView.getWidth() - 20), (int)building.getSprite().getAbsoluteY());
		}

		//Turn the buildings glow on
		showingInfoPopup = true;
		building.getSprite().setBuildingGlowing(true);
		if (building.getAnimationSprite()!=null) {
			building.getAnimationSprite().setBuildingGlowing(true);
		}
	}

	/**
	 * Can be called more than once and from either timer's onFinish, because each step checks for
	 * null before acting.
	 */
	public void hidePopup() {
		if (infoPopupCounter != null) {
			infoPopupCounter.cancel();
			infoPopupCounter = null;
		}
		if (animationCounter != null) {
			animationCounter.cancel();
			animationCounter = null;
		}
		myFadeInAnimation = null;
		myFadeOutAnimation = null;
		if (firstBuilding != null) {
			firstBuilding.getSprite().setBuildingGlowing(false);
			if (firstBuilding.getAnimationSprite()!=null) {
				firstBuilding.getAnimationSprite().setBuildingGlowing(false);
			}
			firstBuilding = null;
		}
		// The window is dismissed only while the shared instance is still set. A repeat call after
		// it is cleared skips this step, which also avoids touching popupWindow once it is null.
		if (resortItemInfoPopup != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		resortItemInfoPopup = null;
		showingInfoPopup = false;
		
		//This makes sure the next item can be tapped always - same with double tap always
		setDoubleTapTrue();
	}

	/**
	 * Needs firstBuilding set. For a building under construction (state 2) at upgrade level 0,
	 * star 2 shows full and pulses while star 3 is empty; at level 1 star 3 pulses. Other upgrade
	 * levels in that state set no star images and start no pulse.
	 */
	private void initPopupState() {
		String buildingNameText = firstBuilding.getCurrentLevel().description;
		if (buildingNameText.length() > 15) {
			buildingNameText = buildingNameText.substring(0, 13) + "...";
		}
		infoItemName.setText(buildingNameText);

		if (firstBuilding.getBuildingState() == 2) {
			SoundManager.getInstance(context).playAnimationSound(TapResortUtils.getSoundRID(context, "push_construction.mp3"));
			infoClosingInUntilClosing.setText("until complete");
			infoCategoryPoints.setVisibility(View.GONE);
			infoCollectBtn.setVisibility(View.INVISIBLE);
			infoUpgradeBtn.setVisibility(View.GONE);
			instantUpgradeBtn.setBackgroundDrawable(ResourceManager.getInstance(context).getBitmapDrawableCached("7_instant_upgrade_button", "ResortItemInfoPopup"));
			instantUpgradeBtn.setVisibility(View.VISIBLE);
			
			// Created for every building under construction but started only for levels 0 and 1;
			// hidePopup cancels it either way.
			animationCounter = new StarAnimationCounter(3000, 1000);
			
			if (firstBuilding.getUpgradeLevel() == 0) {
				infoStar2.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
				infoStar2.setAnimation(myFadeInAnimation);
				animationCounter.start();
				
				infoStar3.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_empty", "ResortItemInfoPopup"));
			} else if (firstBuilding.getUpgradeLevel() == 1) {
				infoStar3.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
				infoStar3.setAnimation(myFadeInAnimation);
				animationCounter.start();
				
				infoStar2.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
			}
		} else {
			instantUpgradeBtn.setVisibility(View.INVISIBLE);
			infoUpgradeBtn.setVisibility(View.VISIBLE);
			
			infoClosingInUntilClosing.setText("until closing");
			updateCategoryPointsWidgets();
			
			if (firstBuilding.getUpgradeLevel() == 2) {
				infoStar2.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
				infoStar3.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
				infoUpgradeBtn.setBackgroundDrawable(ResourceManager.getInstance(context).getBitmapDrawableCached("7_fully_upgraded_button", "ResortItemInfoPopup"));
			} else if (firstBuilding.getUpgradeLevel() == 1) {
				infoStar2.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_full", "ResortItemInfoPopup"));
				infoStar3.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_empty", "ResortItemInfoPopup"));
				infoUpgradeBtn.setBackgroundDrawable(ResourceManager.getInstance(context).getBitmapDrawableCached("7_upgrade_button_building", "ResortItemInfoPopup"));
			} else {
				infoStar2.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_empty", "ResortItemInfoPopup"));
				infoStar3.setImageBitmap(ResourceManager.getInstance(context).getBitmapCached("7_star_empty", "ResortItemInfoPopup"));
				infoUpgradeBtn.setBackgroundDrawable(ResourceManager.getInstance(context).getBitmapDrawableCached("7_upgrade_button_building", "ResortItemInfoPopup"));
			}
		}

		// Anything under one second, zero or negative included, becomes 1000 ms. For example, 400
		// ms shows "0h 0m 1s", and onFinish then fires after about a second.
		long duration = firstBuilding.timeUntilClose();
		if (duration < 1000) {
			duration = 1000;
		}
		infoPopupCounter = new InfoPopupCounter(duration, 1000);
		infoPopupCounter.start();
	}

	/**
	 * Skips null categories and categories without a bonus. The first match fills text view 1, and
	 * every later match overwrites text view 2. With three bonused categories A, B and C, view 1
	 * shows A and view 2 shows C.
	 */
	private void updateCategoryPointsWidgets() {
		BuildingLevel buildingLevel = firstBuilding.getCurrentLevel();
		int numberOfPromotedCategories = buildingLevel.promotedBuildingCategories().length;
		int textViewsUsed = 0;
		infoCatPoints1Text.setVisibility(View.GONE);
		infoCatPoints2Text.setVisibility(View.GONE);
		BuildingCategoryManager buildingCategoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		for (int i=0; i<numberOfPromotedCategories; i++) {
			if (buildingLevel.promotedBuildingCategories()[i] == null) {
				continue;
			}

			//Find and place the category point bonus
			String categoryTitle = firstBuilding.getCurrentLevel().promotedBuildingCategories()[i];
			int categoryBonus = 0;
			if (buildingLevel.catagoryBonuses.containsKey(categoryTitle)) {
				categoryBonus = buildingLevel.catagoryBonuses.get(categoryTitle).intValue();
			} else {
				//If we do not have a bonus then don't even bother with it
				continue;
			}
			// Assumes every category that has a bonus also has an entry in categoryInformation.
			String catergoryImageName = buildingCategoryManager.categoryInformation.get(categoryTitle).menuTab;

			//Image category - increased points
			bitmapDrawable = resourceManager.getBitmapDrawableCached(catergoryImageName, "ResortItemInfoPopup");

			//Only two text views are available
			if (textViewsUsed == 0) {
				infoCatPoints1Text.setText("" + categoryBonus);
				infoCatPoints1Text.setBackgroundDrawable(bitmapDrawable);
				infoCatPoints1Text.setVisibility(View.VISIBLE);
				infoCatPoints2Text.setVisibility(View.GONE);
				textViewsUsed = 1;
			} else {
				infoCatPoints2Text.setText("" + categoryBonus);
				infoCatPoints2Text.setBackgroundDrawable(bitmapDrawable);
				infoCatPoints2Text.setVisibility(View.VISIBLE);
			}
		}
	}

	public Building getBuilding() {
		return firstBuilding;
	}

	/**
	 * Also clears the shared view, so the next constructor inflates a fresh layout with the new
	 * activity's context.
	 */
	public static void onDestroy() {
		if (resortItemInfoPopup != null) {
			resortItemInfoPopup.hidePopup();
		}
		resortItemInfoPopup = null;
		contentView = null;
	}

	public static boolean isShowingInfoPopup() {
		return showingInfoPopup;
	}

	//InfoPopupCounter Class
	private class InfoPopupCounter extends CountDownTimer {
		private short days = 0;
		private short hours = 0;
		private short minutes = 0;
		private short sec = 0;

		public InfoPopupCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			initTimer(millisInFuture);

			infoCollectAmount.setText("" + TapResortUtils.printHalfStringForFloat((float)(firstBuilding.getCashOnHand())));
			updateCountDownText();
		}

		@Override
		public void onFinish() {
			// Only an open building (state 1) is closed when time runs out; in any other state the
			// popup just hides.
			if (firstBuilding.getBuildingState() == 1) {
				firstBuilding.closeBuilding();
			}
			hidePopup();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDown();
			updateCountDownText();

			infoCollectAmount.setText("" + TapResortUtils.printHalfStringForFloat((float)(firstBuilding.getCashOnHand())));
		}

		/**
		 * For example, 90,061,000 ms splits into 1 day, leaving 3,661,000 ms, then 1 hour, leaving
		 * 61,000 ms, then 1 minute, leaving 1,000 ms, then 1 second. Negative input leaves every
		 * unit at 0.
		 */
		private void initTimer(long millisUntilFinished) {
			//Split the milliseconds into days, hours, minutes and seconds
			long remainder = millisUntilFinished;
			days = (short)(remainder / (1000 * 60 * 60 * 24));
			days = (days > 0 ? days : 0);
			remainder = remainder % (1000 * 60 * 60 * 24);
			hours = (short)(remainder / (1000 * 60 * 60));
			hours = (hours > 0 ? hours : 0);
			remainder = remainder % (1000 * 60 * 60);
			minutes = (short)(remainder / (1000 * 60));
			minutes = (minutes > 0 ? minutes : 0);
			remainder = remainder % (1000 * 60);
			sec = (short)(remainder / (1000));
			sec = (sec > 0 ? sec : 0);
		}

		/**
		 * Takes one second off each tick, borrowing from the next larger unit once the smaller one
		 * has gone below 0. The seconds value never shows below 0.
		 */
		private void countDown() {
			sec--;
			// Below 0 seconds with time left, the clock rolls over to 59 seconds and one minute
			// less.
			if (sec < 0 && (minutes != 0 || hours != 0 || days != 0)) {
				sec = 59;
				minutes--;
			}
			// For example, 1h 0m 0s first rolls to 59 seconds with minutes at -1, then here to 59
			// minutes with one hour less, giving 0h 59m 59s.
			if (minutes < 0) {
				minutes = 59;
				hours--;
			}
			if (hours < 0) {
				hours = 23;
				days--;
				days = (days > 0 ? days : 0);
			}
			if (sec < 0) {
				sec = 0;
			}
		}

		/**
		 * Days are omitted when zero, and the other units are never zero-padded, giving text such
		 * as "2h 5m 9s".
		 */
		private void updateCountDownText() {
			StringBuilder text = new StringBuilder();
			if (days != 0) {
				text.append(days);
				text.append("d ");
			}
			text.append(hours);
			text.append("h ");
			text.append(minutes);
			text.append("m ");
			text.append(sec);
			text.append("s");
			infoClosingInCountDown.setText(text.toString());
		}
	}
	
	
	
	//MOVING Implementation
	private  OnClickListener infoMoveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDoubleTapFlag()) {
				//Disable Double Tap
				setDoubleTapFalse();

				if (firstBuilding != null) {
					firstBuilding.setMoving(true);

					//create object to manage the moving
					ResortItemMovePopup popup = ResortItemMovePopup.
							initResortItemMovePopup(context);
					popup.showPopup(firstBuilding);

					popup.updatePosition();
				}

				//close the popup
				hidePopup();
				showingInfoPopup = false;
			}
		}
	};

	//Sell the item
	private  OnClickListener infoSellListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDoubleTapFlag()) {
				//Disable Double Tap
				setDoubleTapFalse();
				if (firstBuilding != null) {
					SellBuilding sellBuilding = new SellBuilding(context);
					sellBuilding.show(firstBuilding);
				}

				//close the popup
				hidePopup();
			}
		}
	};

	//Upgrading the selected item
	private OnClickListener upgradeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDoubleTapFlag()) {
				//Disable Double Tap
				setDoubleTapFalse();
				
				//Only buildings in state 1 or 2 can be upgraded
				if ((firstBuilding != null) && ((firstBuilding.getBuildingState() == 1) 
						|| (firstBuilding.getBuildingState() == 2))) {
					//Open a dialog about about the upgrade system - based on the version of the item
					if (firstBuilding.getUpgradeLevel()==0) {
						//Show building upgrade window 1 to 2.
						resortItemUpgradeDialog = new ResortItemUpgradeDialog(context);
						resortItemUpgradeDialog.show(firstBuilding);
					
						//Hide the info window
						hidePopup();
					} else if (firstBuilding.getUpgradeLevel()==1) {
						//Show building upgrade window 2 to 3
						resortItemUpgradeDialog = new ResortItemUpgradeDialog(context);
						resortItemUpgradeDialog.show(firstBuilding);
						
						//Hide the info window
						hidePopup();
					}
				}
				
				//Set it so you can double tap again
				setDoubleTapTrue();
			} //end of double tap check
		}
	};
	
	//Collect the amount of money shown
	private OnClickListener collectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getDoubleTapFlag()) {
				//Disable Double Tap
				setDoubleTapFalse();
				
				//Collecting the coins in the building
				if ((infoPopupCounter != null) && (firstBuilding != null)) {
					infoPopupCounter.cancel();
					infoPopupCounter = null;
					
					//Going to round up here too
					int profitAmount = (int)(firstBuilding.collectCoins() + 0.5);
					TapResortConfig.getInstance(context).addUserCash(profitAmount);
					
					//Restart the counter for the collect bar
					infoPopupCounter = new InfoPopupCounter(firstBuilding.timeUntilClose(), 1000);
					infoPopupCounter.start();
				}
				
				//Set it so you can double tap again
				setDoubleTapTrue();
			}
		}
	};

	//Used for changing and starting animation
	private class StarAnimationCounter extends CountDownTimer {
		public StarAnimationCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The field is replaced before the new counter starts, so hidePopup always cancels the
			// live cycle, and the pulse repeats until that happens.
			animationCounter = new StarAnimationCounter(3000, 1000);
			
			if (animationTurn) {
				myFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

				if ((firstBuilding.getUpgradeLevel()+1) == 1) {
					//Need animation for Star2
					infoStar2.setAnimation(myFadeOutAnimation);
				} else {
					//Need animation for Star3
					infoStar3.setAnimation(myFadeOutAnimation);
				}
				
				animationTurn = false;
			} else {
				myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				
				if ((firstBuilding.getUpgradeLevel()+1) == 1) {
					//Need animation for Star2
					infoStar2.setAnimation(myFadeInAnimation);
				} else {
					//Need animation for Star3
					infoStar3.setAnimation(myFadeInAnimation);
				}
				
				animationTurn = true;
			}
			//this will run forever if left uninterrupted
			animationCounter.start();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
