/*
 * Shows a paged dialog of coin offers for the current user level, where tapping an offer spends
 * shells and adds coins. Paging shows four offers at a time, driven by firstItemIndex. If the user
 * is short of shells, a second dialog gives the shortfall and a route to the shell gallery. A
 * shared double-tap flag in TapResortConfig acts as a guard: each handler runs only while it is
 * true, sets it false while working, and most restore it afterwards. Opening the dialog fades the
 * activity's coin and shell backgrounds out; closing it fades them back in and frees the
 * drawables.
 */
package com.telvaria.tapresort.party.android.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;

public class CoinsTradeView {
	private View shellView = null;
	private BitmapDrawable bitmapDrawable=null;
	private ResourceManager resourceManager=null;
	private TextView shellCenterTitle = null;
	private TextView shellUpperTitle = null;
	private TextView shellLowerTitle = null;
	LinearLayout shellGallery = null;
	private RelativeLayout shellGalleryLayout = null;
	private Context context = null;
	/* Buttons */
	private Button earnShellButton = null;
	private Button getMoreShellsButton = null;
	/* Button ends */
	private TapResortConfig tapResortConfig = null;
	/* Dialog along with a flag indicating whether is the hide dialog is appropriate */
	public Dialog coinsDialog = null;
	/**
	 * Built once in the constructor and reused; its content view is replaced each time the
	 * shortfall is shown.
	 */
	public Dialog enoughShellsDialog = null;
	/**
	 * True after the coin gallery is built and false after the shortfall dialog is built, so the
	 * get-more-shells button closes the coin dialog only when pressed from the gallery itself.
	 */
	public boolean hideCoinDialogFlag = false;
	/* Set once the back key went down, so the dialog closes on the matching key up */
	private boolean keyDialogUpAfterDown = false;
	/* Close button */
	private Button closeButton = null;
	/* Layout items */
	int firstItemIndex = 0;
	/**
	 * Four display slots; the page size of 4 used by the paging listeners and setCoinGalleryItems
	 * must match this length.
	 */
	private LinearLayout[] visibleItems = new LinearLayout[4];
	private Button nextItemButton = null;
	private Button prevItemButton = null;
	/* Layout items ends */
	/* Shell View */
	public ShellsGalleryView shellsBuyView = null;
	/* Coin/Shell trade view param begins */
	RelativeLayout background = null;
	RelativeLayout getCoinsLayout = null;
	ImageView coinsImage = null;
	ImageView shellImage = null;
	TextView coins = null;
	TextView shells = null;
	TextView coinsText = null;
	/* Coin/Shell trade view param ends */
	
	private OnClickListener nextButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves one page forward; setCoinGalleryItems pulls the index back if it passes the
			// last offer.
			firstItemIndex = firstItemIndex + 4;
			setCoinGalleryItems();
		}
	};

	private OnClickListener prevButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			firstItemIndex = firstItemIndex - 4;
			setCoinGalleryItems();
		}
	};
	/**
	 * Reads the offer position from the clicked slot's tag, set by setItem; column 0 of coinOffers
	 * is the coins gained and column 1 the shells spent.
	 */
	private OnClickListener coinClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (tapResortConfig.getShellGalleryDoubleTapFlag()) {
			
			int levelNumber =tapResortConfig.currentUser.level.id;
			tapResortConfig.setShellGalleryDoubleTapFlagToFalse();
			int coinShellPositon = Integer.parseInt(view.getTag().toString());
			// Example: for an offer of {100, 5}, a user with 7 shells gains 100 cash and keeps 2
			// shells, then the dialog closes.
			if(tapResortConfig.currentUser.getGameShells() >= UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber).coinOffers[coinShellPositon][1]){
				int coins=UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber).coinOffers[coinShellPositon][0];
				int shells=UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber).coinOffers[coinShellPositon][1];
				tapResortConfig.addUserCash(coins);
				tapResortConfig.subGameShells(shells);
				tapResortConfig.tradeShellsForCoins(shells, coins);
			
				hideCoinDialog();
			}else{
				// Example: the same offer with 3 shells gives 5 - 3 = 2, so the dialog reads "You
				// need 2 more shells to buy that."
				int shellsReq=UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber).coinOffers[coinShellPositon][1]-tapResortConfig.currentUser.getGameShells();
				showNotEnoughShellsDialog(shellsReq) ;
			}
			// Restores the guard so the next tap is accepted; the whole purchase runs while it is
			// false.
			tapResortConfig.setShellGalleryDoubleTapFlagTrue();
			}
		}
	};

	/**
	 * Cancelling the coin dialog also fires this, which recycles every bitmap cached under the
	 * "CoinsTradeView" key, including those used by the shortfall dialog.
	 */
	private OnDismissListener onDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0) {
			/* recycle the bitmaps used in this class */
			resourceManager.recycleClassLevelBitmapDrawables("CoinsTradeView");
		}
	};
	private OnClickListener coinToShellListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancels the shortfall dialog first, so coming from it leaves only the coin dialog
			// behind the shell gallery.
			if (tapResortConfig.getShellGalleryDoubleTapFlag()) {
				tapResortConfig.setShellGalleryDoubleTapFlagToFalse();
				if (enoughShellsDialog != null) {
					enoughShellsDialog.cancel();
				}
				shellsBuyView = new ShellsGalleryView(context);
				shellsBuyView.showListOfAvailableShells();
				// Only true when pressed from the coin gallery; from the shortfall dialog the coin
				// dialog stays open.
				if (hideCoinDialogFlag) {
					hideCoinDialog();
				}
			}
		}
	};

	private OnKeyListener onKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;
			// Search and menu are consumed so they do nothing while the dialog is up.
			if ((keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_MENU)) {
				/* Ignore search and menu key. */
				handled = true;
			} else if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				/*
				 * Mark that we have got down. We don't exit and wait for an up
				 * to arrive.
				 */
				keyDialogUpAfterDown = true;
				// Closing waits for the matching key up, so a back press that began before the
				// dialog appeared does not close it.
				handled = true;
			} else if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_UP)
					&& (keyDialogUpAfterDown == true)) {
				// Close the dialog.
				hideCoinDialog();
				handled = true;
			}
			// Returning false for any other key leaves it to the dialog's default handling.
			return handled;
		}
	};
	
	private OnKeyListener enoughKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;
			if ((keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_MENU)) {
				/* Ignore search and menu key. */
				handled = true;
			} 
			// Back is not consumed here, so the dialog's default handling closes the shortfall
			// dialog.
			return handled;
		}
	};
	
	private OnClickListener closeButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideCoinDialog();
		}
	};

	private LayoutInflater layoutInflater;
	private Activity activity;

	
	private OnClickListener enoughDialogCloseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			enoughShellsDialog.cancel();
		}
	};

	public CoinsTradeView(Context _context) {
		context = _context;
		// Needs an Activity context; any other Context fails this cast.
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceManager = ResourceManager.getInstance(context);
		tapResortConfig = TapResortConfig.getInstance(context);
		// Initialize dialog
		coinsDialog = new Dialog(context, R.style.Transparent);
		// The key and dismiss listeners are attached once, so they stay in force across every
		// later show of these dialogs.
		coinsDialog.setOnKeyListener(onKeyListener);
		coinsDialog.setOnDismissListener(onDismissListener);
		
		enoughShellsDialog = new Dialog(context, R.style.Transparent);
		enoughShellsDialog.setOnKeyListener(enoughKeyListener);		
	}

	/**
	 * Inflates a fresh layout each time the gallery opens and reloads its cached drawables, since
	 * closing the dialog recycles them and nulls shellView.
	 */
	private void galleryCommonView() {
		shellView = (View) layoutInflater.inflate(R.layout.shells,
				(ViewGroup) activity.findViewById(R.layout.tapresortgame));
		shellGallery = (LinearLayout) shellView
				.findViewById(R.id.shellGallery);
		// The shell gallery strip is hidden because this layout is used only for coin offers.
		shellGallery.setVisibility(View.GONE);
		shellGalleryLayout = (RelativeLayout) shellView
				.findViewById(R.id.shellGalleryContainer);
		earnShellButton = (Button) shellView
				.findViewById(R.id.EarnShellButton);
		getMoreShellsButton = (Button) shellView
				.findViewById(R.id.GetMoreShellButton);
		shellCenterTitle = (TextView) shellView
				.findViewById(R.id.TitleText);
		shellUpperTitle = (TextView) shellView
				.findViewById(R.id.shopShell);
		shellLowerTitle = (TextView) shellView
				.findViewById(R.id.shellTitle);
		/* close button assignment */
		closeButton = (Button) shellView.findViewById(R.id.CloseButton);
		closeButton.setOnClickListener(closeButtonListener);
		TapResortUtils tapResortUtilityObject = TapResortUtils.getInstance(context);		
		tapResortUtilityObject.setFontStyle(shellCenterTitle,21,"maft.ttf",Typeface.NORMAL);
		/* Close button background */
		bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "CoinsTradeView");
		closeButton.setBackgroundDrawable(bitmapDrawable);
		// assigning the background image for the default of the shop page
		bitmapDrawable=resourceManager.getBitmapDrawableCached("new_shop_buy_iotd_v1", "CoinsTradeView");
		shellGalleryLayout.setBackgroundDrawable(bitmapDrawable);
		/* get more shells button */
		bitmapDrawable=resourceManager.getBitmapDrawableCached("7_get_more_shells_button_big", "CoinsTradeView");
		getMoreShellsButton.setBackgroundDrawable(bitmapDrawable);
		getMoreShellsButton.setOnClickListener(coinToShellListener);
		// Scales the base size by the config ratios and truncates; for example a width ratio of
		// 0.5 gives 181 pixels.
		int buttonWidth=(int)(362.0f*tapResortConfig.widthFactorRatio);
		int buttonHeight=(int)(46.0f*tapResortConfig.heightFactorRatio);
		getMoreShellsButton.setWidth(buttonWidth);
		getMoreShellsButton.setHeight(buttonHeight);
		hideCoinDialogFlag = true;
		/* Layout items */
		visibleItems[0] = (LinearLayout) shellView.findViewById(R.id.coinVisibleItemOne);
		visibleItems[1] = (LinearLayout) shellView.findViewById(R.id.coinVisibleItemTwo);
		visibleItems[2] = (LinearLayout) shellView.findViewById(R.id.coinVisibleItemThree);
		visibleItems[3] = (LinearLayout) shellView.findViewById(R.id.coinVisibleItemFour);
		nextItemButton = (Button) shellView.findViewById(R.id.coin_next_btn);
		prevItemButton = (Button) shellView.findViewById(R.id.coin_previous_btn);
		/* Layout items ends */
		/* Next and previous button */
		nextItemButton.setOnClickListener(nextButtonClickListener);
		// The two paging buttons share firstItemIndex with the coin click handler through
		// setCoinGalleryItems.
		prevItemButton.setOnClickListener(prevButtonClickListener);
		/* Next and previous button ends */
	}

	/**
	 * Must run after galleryCommonView, which assigns every view it touches.
	 */
	private void setCoinGallery() {
		shellCenterTitle.setVisibility(View.VISIBLE);
		shellUpperTitle.setVisibility(View.GONE);
		shellLowerTitle.setVisibility(View.GONE);
		earnShellButton.setVisibility(View.GONE);
		getMoreShellsButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				shellGalleryLayout.getLayoutParams().width,
				shellGalleryLayout.getLayoutParams().height);
		// Pushes the offer container down 50 pixels while keeping its current width and height.
		layoutParams.setMargins(0, 50, 0, 0);
		shellGalleryLayout.setLayoutParams(layoutParams);
		setCoinGalleryItems();
	}

	/**
	 * Fills the four slots from firstItemIndex and sets the paging buttons. Example with 10 offers
	 * and firstItemIndex 8: 2 remain, slots 0 to 1 get offers 8 and 9, slots 2 to 3 go invisible,
	 * next is disabled because 8 + 2 >= 10, and previous is enabled because 8 >= 4.
	 */
	private void setCoinGalleryItems() {

		int levelNumber= tapResortConfig.currentUser.level.id;
		int totalItemsInCoinsList = UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber).coinOffers.length;
		// Clears only the views that setItem filled last, since it reuses the same fields for each
		// slot.
		clearView();
		int cashCoinItemIndex = 0;
		int numItemsDisplayed = 0;
		// An index at or past the end is moved back one page, and this call leaves the slots as
		// they were.
		if (firstItemIndex >= totalItemsInCoinsList) {
			/* User has clicked next button so updating firstItemIndex */
			firstItemIndex = firstItemIndex - 4;
		} else if (firstItemIndex >= 0) {
			int numItemsRemaining = totalItemsInCoinsList - firstItemIndex;
			/* set visibility of items for the first list */
			int index = 0;
			if (numItemsRemaining > 4) {
				numItemsDisplayed = 4;
			} else {
				numItemsDisplayed = numItemsRemaining;
			}
			for (index = 0; index < numItemsDisplayed; index++) {
				cashCoinItemIndex = firstItemIndex + index;
				setItem(cashCoinItemIndex, visibleItems[index]);
				visibleItems[index].setVisibility(View.VISIBLE);
			}
			/* make other items invisible */
			for (int i = index; i < 4; i++) {
				// Hidden with INVISIBLE instead of GONE, so the filled slots keep their positions.
				visibleItems[i].setVisibility(View.INVISIBLE);
			}
		} else {
			/* User has clicked previous button */
			firstItemIndex = 0;
		}
		Drawable myImage;
		// With four or fewer offers everything fits on one page, so both paging buttons are
		// removed.
		if (totalItemsInCoinsList <= 4) {
			/* hide both next and back button */
			nextItemButton.setVisibility(View.GONE);
			prevItemButton.setVisibility(View.GONE);
		} else {
			/* display the next and previous buttons disabled or enabled */
			if ((firstItemIndex + numItemsDisplayed) >= totalItemsInCoinsList) {
				/* make it disable */
				bitmapDrawable=resourceManager.getBitmapDrawableCached("cir_fwd_disable", "CoinsTradeView");
				// Next is shown disabled and made unclickable when the current page reaches the
				// last offer.
				nextItemButton.setBackgroundDrawable(bitmapDrawable);
				nextItemButton.setClickable(false);
			} else {
				myImage = context.getResources().getDrawable(
						R.drawable.tr_img_next_btn);
				nextItemButton.setBackgroundDrawable(myImage);
				nextItemButton.setClickable(true);
			}
			// The first page is the only one with an index below 4, so previous is disabled there.
			if (firstItemIndex < 4) {
				/* make it disable */
				bitmapDrawable=resourceManager.getBitmapDrawableCached("cir_bk_disable", "CoinsTradeView");
				prevItemButton.setBackgroundDrawable(bitmapDrawable);
				prevItemButton.setClickable(false);
			} else {
				myImage = context.getResources().getDrawable(
						R.drawable.tr_img_previous_btn);
				prevItemButton.setBackgroundDrawable(myImage);
				prevItemButton.setClickable(true);
			}
		}
	}

	private void clearView() {
		if (background != null) {
			background.setBackgroundDrawable(null);
		}
		if (coinsImage != null) {
			coinsImage.setBackgroundDrawable(null);
		}
		if (shellImage != null) {
			shellImage.setBackgroundDrawable(null);
		}
		if (shells != null) {
			shells.setText(null);
		}
		if (coins != null) {
			coins.setText(null);
		}
	}

	/**
	 * Points the shared view fields at this slot's children, so after a page is filled they refer
	 * to the last slot set.
	 */
	private void setItem(int index, View visibleItemView) {
		/* retrieve image views of the layout */
		background = (RelativeLayout) visibleItemView
				.findViewById(R.id.RelativeLayout02);
		getCoinsLayout = (RelativeLayout) visibleItemView
				.findViewById(R.id.getCoinsLayout);
		coinsImage = (ImageView) visibleItemView.findViewById(R.id.CoinImage);
		shellImage = (ImageView) visibleItemView.findViewById(R.id.ShellImage);
		coins = (TextView) visibleItemView.findViewById(R.id.CoinsValue);
		shells = (TextView) visibleItemView.findViewById(R.id.ShellTrade);
		coinsText = (TextView) visibleItemView.findViewById(R.id.CoinsText);
		TapResortUtils tapResortUtilityObject = TapResortUtils.getInstance(context);		
		tapResortUtilityObject.setFontStyle(coins,18,"maft.ttf",Typeface.NORMAL);
		tapResortUtilityObject.setFontStyle(shells,12,"maft.ttf",Typeface.NORMAL);
		tapResortUtilityObject.setFontStyle(coinsText,9,"lucida_grande.ttf",Typeface.NORMAL);
		BitmapDrawable bitmapDrawable;
		int levelNumber=tapResortConfig.currentUser.level.id;
		/* Assign background and image to views */
		bitmapDrawable=resourceManager.getBitmapDrawableCached("modal_currency_trade_box", "CoinsTradeView");
		background.setBackgroundDrawable(bitmapDrawable);
		bitmapDrawable=resourceManager.getBitmapDrawableCached("coin_turn_1", "CoinsTradeView");
		coinsImage.setBackgroundDrawable(bitmapDrawable);
		/* Shell image */		
		bitmapDrawable=resourceManager.getBitmapDrawableCached("buy_shells_icon", "CoinsTradeView");		
		shellImage.setBackgroundDrawable(bitmapDrawable);
		/* User level */
		UserLevel userLevel=UserLevelsManager.getUserLevelManager(context).getLevelByNumber(levelNumber);
		// Reads coins from column 0 and the shell price from column 1 of the same offer row used
		// by coinClickListener.
		int currentCoinValue = userLevel.coinOffers[index][0];
		coins.setText("" + currentCoinValue);
		int currentShellValue = userLevel.coinOffers[index][1];
		shells.setText("" + currentShellValue);
		/* The tag carries the offer position for the click listener */
		visibleItemView.setOnClickListener(coinClickListener);
		// The boxed index becomes the tag text that coinClickListener parses back into an int.
		visibleItemView.setTag(Integer.valueOf(index));
	}

	private void disableCoinShellView() {
		Animation fade_Out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		fade_Out.setDuration(50);
		// A 50 ms fade with fill-after keeps the two backgrounds faded until enableCoinShellView
		// reverses it.
		fade_Out.setFillAfter(true);
		
		tapResortConfig.activity.coinsBackground.startAnimation(fade_Out);
		tapResortConfig.activity.shellsBackground.startAnimation(fade_Out);
	}
	/**
	 * Builds a new view on every call, but firstItemIndex is not reset, so a reopened gallery
	 * starts on the page last shown.
	 */
	public void showCoinsTrade() {
		if (tapResortConfig.getShellGalleryDoubleTapFlag()) {
			tapResortConfig.setShellGalleryDoubleTapFlagToFalse();
			disableCoinShellView();
			galleryCommonView();
			setCoinGallery();
			// The view must be fully set up before it becomes the content, because showing the
			// dialog displays it as it is.
			coinsDialog.setContentView(shellView);
			coinsDialog.show();
			tapResortConfig.setShellGalleryDoubleTapFlagTrue();
		}
	}
	
	public void enableCoinShellView(){
		Animation fade_In = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fade_In.setDuration(50);
		fade_In.setFillAfter(true);
		
		tapResortConfig.activity.coinsBackground.startAnimation(fade_In);
		tapResortConfig.activity.shellsBackground.startAnimation(fade_In);
	}
	public void hideCoinDialog() {
		// This sets a different flag from the shell gallery guard used by the listeners.
		tapResortConfig.setDoubleTapFlagToTrue();
		enableCoinShellView();
		// Cancelling fires onDismissListener, which recycles this class's cached bitmaps.
		coinsDialog.cancel();
		// Releases drawable callbacks on whatever view shellView holds, then drops it so the next
		// show inflates afresh.
		resourceManager.releaseCallBacksOfDrawables(shellView);
		shellView = null;
	}

	private void showNotEnoughShellsDialog(int shells) {
		
		// Reuses the shellView field for the shortfall layout, replacing the gallery view it held.
		shellView = layoutInflater.inflate(R.layout.island_enough_coins,  
				(ViewGroup) activity.findViewById(R.layout.tapresortgame));
		final TextView title = (TextView) shellView.findViewById(R.id.TitleText);
		final TextView neededShells = (TextView) shellView
				.findViewById(R.id.NeededCoins);
		final TextView moreShellsButton = (TextView) shellView
				.findViewById(R.id.GetMoreShells);
		Button closeButton = (Button) shellView.findViewById(R.id.CloseButton);
		closeButton.setOnClickListener(enoughDialogCloseListener);
		title.setText("Not Enough Shells!");
		
		TapResortUtils tapResortUtilityObject = TapResortUtils.getInstance(context);		
		tapResortUtilityObject.setFontStyle(title,26,"maft.ttf",Typeface.NORMAL);
		tapResortUtilityObject.setFontStyle(neededShells,15,"helvetica.ttf",Typeface.BOLD);
		// The count comes from coinClickListener as the offer price minus the shells the user has.
		neededShells.setText("You need " + shells + " more shells to buy that.");
		/* Close button background */
		bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "CoinsTradeView");
		closeButton.setBackgroundDrawable(bitmapDrawable);		
		/* Get more shells button background */
		bitmapDrawable=resourceManager.getBitmapDrawableCached("7_get_more_shells_button_big", "CoinsTradeView");
		moreShellsButton.setBackgroundDrawable(bitmapDrawable);
		// Shares the gallery's get-more-shells handler; the flag set just below makes it leave the
		// coin dialog open.
		moreShellsButton.setOnClickListener(coinToShellListener);
		moreShellsButton.setVisibility(View.VISIBLE);
		hideCoinDialogFlag = false;
		// The content is replaced on each call, so the dialog always shows the latest shortfall.
		enoughShellsDialog.setContentView(shellView);
		enoughShellsDialog.show();
	}
}
