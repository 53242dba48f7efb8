/*
 * Runs the island shop: a dialog that steps through the islands in `islandManager.shopOrder` and
 * buys the selected one, plus a second dialog shown when the player lacks the shells or coins for
 * it. The constructor inflates both layouts and creates both dialogs. `show(position)` stores the
 * cost index, then fonts, backgrounds, listeners and the per-island view are set before the dialog
 * appears. Next and previous wrap the `selected` index and redraw through
 * `islandSpecificDrawables`. A purchase charges the player through `TapResortConfig`, builds a new
 * `Resort`, swaps it in as the current resort and closes everything through `hide()`, which also
 * drops the references to both inflated views.
 */
package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.adapters.CoinsTradeView;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.beans.IslandBean;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

/**
 * Each island lookup finds the `IslandBean` whose id equals `shopOrder[selected]`, and then reads
 * its cost and XP at index `position`.
 */
public class AvailableIslands {
	private Context context = null;
	private LayoutInflater layoutInflater;
	private View view;
	private LinearLayout dotsContainer = null;
	private TextView islandName = null, buyIslandHeading = null, buyPrice = null;
	public TextView neededCoins = null, currencyTitle = null;	
	private ImageView islandImage = null, currencyImage = null;
	private Button nextIslandButton = null, prevIslandButton = null,
			buyIslandButton = null, getMoreCoinsButton = null,getMoreShellsButton = null,islandBackButton = null, closeButton = null,
			enoughCurrencyCloseButton = null;
	private IslandManager islandManager = null;	
	private BitmapDrawable bitmapDrawable = null;	
	private ResourceManager resourceManager = null;	
	public 	Dialog buyIslandDialog;
	private TapResortConfig tapResortConfig = null;
	/**
	 * Index into `islandManager.shopOrder`, kept in 0 to length-1 by the navigation listeners.
	 */
	private int selected = 0;
	/**
	 * Index into the selected bean's `cost` and `xpGained` arrays, set by `show` and used for
	 * whichever island is on screen.
	 */
	private int position = 0;
	Dialog enoughCurrencyDialog;
	/**
	 * Cleared while a buy or get-more handler runs and set again when it ends; handlers do nothing
	 * while it is false.
	 */
	private boolean availableIslanddoubleTapFlag = true;
	private Activity activity;
	/**
	 * Set when a back press goes down in the shop dialog, so that the release of that key is what
	 * closes it.
	 */
	private boolean keyDialogUpAfterDown = false;
	View enoughCurrencyView;
	CoinsTradeView coinsTradeView = null;
	ShellsGalleryView shellsGalleryView = null;
	/**
	 * Swallows menu and search, and consumes both halves of a back press; only the release, after
	 * a press was seen, calls `hide()`.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new  DialogInterface.OnKeyListener() {
		public boolean onKey(android.content.DialogInterface dialog,
				int keyCode, android.view.KeyEvent event) {

			// Returning true marks the key as handled, so the dialog does not react to menu or
			// search.
			if ((keyCode == android.view.KeyEvent.KEYCODE_MENU) || (keyCode == android.view.KeyEvent.KEYCODE_SEARCH)) {
				return true; // Pretend we processed it
			} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				keyDialogUpAfterDown = true;
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
					&& (keyDialogUpAfterDown)) {
				hide();
				return true;
			}

			return false; // Any other keys are still processed as normal
		};
	};
	/**
	 * For keys other than menu and search, the buy button is re-enabled and false is returned, so
	 * the dialog's default handling (back cancels it) still runs.
	 */
	private DialogInterface.OnKeyListener enoughOnKeyListener = new  DialogInterface.OnKeyListener() {
		public boolean onKey(android.content.DialogInterface dialog,
				int keyCode, android.view.KeyEvent event) {
			if ((keyCode == android.view.KeyEvent.KEYCODE_MENU) || (keyCode == android.view.KeyEvent.KEYCODE_SEARCH)) {
				return true; // Pretend we processed it
			}else {
				enableBuyIslandButton();
				return false;
			}
		};
	};
	/**
	 * Navigation is disabled during the redraw, and the old dot backgrounds are released before
	 * new ones are added.
	 */
	private View.OnClickListener nextIslandListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			disableNavigationButtons();
			releaseDotContainerResources();
			// Wraps past the end; with 3 islands, 2 becomes 3 and then 0.
			selected++;
			if (selected == islandManager.shopOrder.length) {
				selected = 0;
			}
			islandSpecificDrawables();
			enableNavigationButtons();
		}
	};
	/**
	 * Mirror of the next listener, stepping backwards with wraparound.
	 */
	private View.OnClickListener prevIslandListener = new View.OnClickListener() {
		public void onClick(View v) {
			disableNavigationButtons();
			releaseDotContainerResources();
			selected--;
			// With 3 islands, 0 becomes -1 and then 2.
			if (selected == -1) {
				selected = islandManager.shopOrder.length - 1;
			}
			islandSpecificDrawables();
			enableNavigationButtons();
		}
	};
	/**
	 * The button is disabled at once so repeat taps do nothing; it is enabled again only when the
	 * shortage dialog is filled in anew by the buy listener.
	 */
	private View.OnClickListener getMoreCoinsListener = new View.OnClickListener() {
		public void onClick(View v) {
			getMoreCoinsButton.setClickable(false);
			getMoreCoinsButton.setEnabled(false);
			if(getDoubleTapFlag()){
				setDoubleTapFlagFalse();
				// The reference is kept so that `hide()` can close any dialogs this trade view
				// opened.
				coinsTradeView = new CoinsTradeView(context);
				coinsTradeView.showCoinsTrade();
				// The shortage dialog is cancelled so the trade view is not stacked on top of it.
				enoughCurrencyDialog.cancel();
				enableBuyIslandButton();
				setDoubleTapFlagTrue();
			}
		}
	};
	/**
	 * Same sequence as the coins listener, but it opens the shells gallery, which `hide()` also
	 * closes when it is still showing.
	 */
	private View.OnClickListener getMoreShellsListener = new View.OnClickListener() {
		public void onClick(View v) {
			getMoreShellsButton.setClickable(false);
			getMoreShellsButton.setEnabled(false);
			if(getDoubleTapFlag()){
				setDoubleTapFlagFalse();
				shellsGalleryView = new ShellsGalleryView(context);
				shellsGalleryView.showListOfAvailableShells();
				enoughCurrencyDialog.cancel();
				setDoubleTapFlagTrue();
				enableBuyIslandButton();
				
				
			}
			
		}
	};
	
	private View.OnClickListener islandBackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			hide();
		}
	};
	/**
	 * Unlike the back button, closing also sets `isShowingMyResort`.
	 */
	private View.OnClickListener closeButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			hide();
			tapResortConfig.isShowingMyResort = true;
		}
	};
	/**
	 * Closing the shortage dialog returns the shop to a state where buying can be tried again.
	 */
	private View.OnClickListener enoughCurrencyCloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			enoughCurrencyDialog.cancel();
			enableBuyIslandButton();
		}
	};
	/**
	 * Buys the island at `shopOrder[selected]` for `cost[position]`, paying in shells when the
	 * bean is premium and in coins otherwise. If the player cannot pay, it opens the shortage
	 * dialog instead.
	 */
	private View.OnClickListener buyIslandListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The buy button stays disabled until a success path, `hide()` or the shortage
			// dialog's close, get-more or key handling enables it again.
			disableBuyIslandButton();
			if(getDoubleTapFlag())
			{
				setDoubleTapFlagFalse();
				TapResortConfig tapResortConfig = TapResortConfig.getInstance(context);
				 // Clears the resort screen's own double-tap guard before the switch.
				 tapResortConfig.setMyResortDoubleTapFlagToTrue();
				 int size = islandManager.islandBean.size();
					String name = islandManager.shopOrder[selected];
					IslandBean islandBean = null;
					// Linear search by id; every id in `shopOrder` must match a bean, because the
					// result is used without a null check.
					for (int i = 0; i < size; i++) {
						if (islandManager.islandBean.get(i).id.equals(name)) {
							islandBean = islandManager.islandBean.get(i);
							break;
						}
					}
					
					// Premium islands compare the cost with the player's shells.
					if (islandBean.isCostPremium) {
						int shellCount = tapResortConfig.currentUser.getGameShells();
						if (islandBean.cost[position] <= shellCount) {
							                // The transition flag is raised for the whole resort
							                // swap and lowered after the dialogs are closed.
							                tapResortConfig.setResortSwitchingInTransition(true);
											tapResortConfig.subGameShells(islandBean.cost[position]);
											tapResortConfig.updateGameLevelXp(islandBean.xpGained[position]);
											Resort res = new Resort(context);

											// The new resort is registered as owned and given its
											// island and dock before it becomes current.
											tapResortConfig.currentUser.addResortsIOwned(res);
											res.setIslandBean(islandBean);
											res.addDock();
											// The new resort is loaded before the old one is
											// unloaded, so `currResort` never refers to an
											// unloaded resort while the swap runs.
											Resort tempResort = tapResortConfig.currResort;
											tapResortConfig.currResort = res;											
											tapResortConfig.currResort.loadResort();
											
											tempResort.unLoadResort();
											tapResortConfig.currResort.setNoOfNewTourists(1);
											tapResortConfig.currResort.startShipAnimation();
											tapResortConfig.activity.newGoalImage.setVisibility(View.GONE);
											// After the switch, the available-resort list, the
											// category levels and the score board are refreshed
											// for the new resort.
											tapResortConfig.updateAvailableResorts();
											tapResortConfig.resortSwitch = true;
											tapResortConfig.currResort.activityFirstGoalUpdate =false;
											tapResortConfig.currResort.computeCategoryLevels();
											tapResortConfig.activity.updateScoreBoard(false,false);
											hide();
											tapResortConfig.activity.resort.hideDialog();
											tapResortConfig.setResortSwitchingInTransition(false);
											enableBuyIslandButton();
						}
						else // if shell count is insufficient
						{
							
							// The dialog is rebuilt with the same key listener if it is absent.
							if(enoughCurrencyDialog == null)
							{
								enoughCurrencyDialog = new Dialog(context, R.style.Transparent);
								enoughCurrencyDialog.setOnKeyListener(enoughOnKeyListener);
							}
							
							currencyTitle.setText("Not Enough Shells!");
							bitmapDrawable=resourceManager.getBitmapDrawableCached("7_get_more_shells_button_big","AvailableIslands");
							getMoreShellsButton.setBackgroundDrawable(bitmapDrawable);
							getMoreShellsButton.setVisibility(View.VISIBLE);
							
							// The button is scaled from the image's own size; an intrinsic width
							// of 200 with `widthFactorRatio` 1.5 gives 300.
							int width=(int)(tapResortConfig.widthFactorRatio*bitmapDrawable.getIntrinsicWidth());
							int height=(int)(tapResortConfig.heightFactorRatio*bitmapDrawable.getIntrinsicHeight()) ;
							getMoreShellsButton.setWidth(width);
							getMoreShellsButton.setHeight(height);
							// The shortfall shown to the player; a cost of 50 with 30 shells gives
							// 20.
							int neededShells = islandBean.cost[position] - shellCount;
							
							neededCoins.setText( "You need " + neededShells + " more shells to buy that." );
							// The shortage layout is set as content on each use, then shown.
							enoughCurrencyDialog.setContentView(enoughCurrencyView);
							enoughCurrencyDialog.show();
							// The get-more-shells listener disabled this button on its last tap,
							// so it is enabled again here.
							getMoreShellsButton.setClickable(true);
							getMoreShellsButton.setEnabled(true);
						}
						

					} else {
						// Non-premium islands compare the cost with the player's cash.
						if (islandBean.cost[position] <= tapResortConfig.currentUser.getUserCash()) {
							                    tapResortConfig.setResortSwitchingInTransition(true);
												tapResortConfig.subUserCash(islandBean.cost[position]);
												tapResortConfig.updateGameLevelXp(islandBean.xpGained[position]);
												Resort res = new Resort(context);

												tapResortConfig.currentUser.addResortsIOwned(res);
												res.setIslandBean(islandBean);
												res.addDock();
												Resort tempResort = tapResortConfig.currResort;
												tapResortConfig.currResort = res;												
												tapResortConfig.currResort.loadResort();
												tempResort.unLoadResort();												
												tapResortConfig.currResort.setNoOfNewTourists(1);
												tapResortConfig.currResort.startShipAnimation();
												tapResortConfig.activity.newGoalImage.setVisibility(View.GONE);
												tapResortConfig.updateAvailableResorts();
												tapResortConfig.resortSwitch = true;											
												tapResortConfig.currResort.computeCategoryLevels();
												tapResortConfig.activity.updateScoreBoard(false,false);
												// This path does not call `enableBuyIslandButton`
												// itself; `hide()` below does.
												tapResortConfig.currResort.activityFirstGoalUpdate =false;
												hide();	
												
												tapResortConfig.activity.resort.hideDialog();
												tapResortConfig.setResortSwitchingInTransition(false);
						}
						else
						{
			
							if(enoughCurrencyDialog == null)
							{
								enoughCurrencyDialog = new Dialog(context, R.style.Transparent);
								enoughCurrencyDialog.setOnKeyListener(enoughOnKeyListener);
							}
							
							currencyTitle.setText("Not Enough Coins!");
							bitmapDrawable=resourceManager.getBitmapDrawableCached("7_more_coing_modal_button","AvailableIslands");
							getMoreCoinsButton.setBackgroundDrawable(bitmapDrawable);
							getMoreCoinsButton.setVisibility(View.VISIBLE);
							
							int width=(int)(tapResortConfig.widthFactorRatio*bitmapDrawable.getIntrinsicWidth());
							int height=(int)(tapResortConfig.heightFactorRatio*bitmapDrawable.getIntrinsicHeight()) ;
							getMoreCoinsButton.setWidth(width);
							getMoreCoinsButton.setHeight(height);
							// A cost of 1000 with cash 750 gives 250; cash is cast to int before
							// the subtraction.
							int neededCoins = islandBean.cost[position] - (int)tapResortConfig.currentUser.getUserCash();
							
							// The local `neededCoins` hides the field, so the text view is reached
							// through `AvailableIslands.this`.
							AvailableIslands.this.neededCoins.setText("You need " + neededCoins + " more coins to buy that.");
							enoughCurrencyDialog.setContentView(enoughCurrencyView);
							enoughCurrencyDialog.show();
							getMoreCoinsButton.setClickable(true);
							getMoreCoinsButton.setEnabled(true);
						}
					}
					// The guard is restored after either branch, whether the purchase went through
					// or the shortage dialog opened.
					setDoubleTapFlagTrue();
			}
			
		}
	};

	/**
	 * The context is cast to `Activity`, so it must be one. Both layouts are inflated here, and
	 * their views are looked up once. Both dialogs are created with their key listeners before
	 * `show` can be called.
	 */
	public AvailableIslands(Context context) {
		
		super();
		this.context = context;
		activity = (Activity)context;
		layoutInflater = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		view = layoutInflater
		.inflate(R.layout.buy_island,
				(ViewGroup) activity
						.findViewById(R.layout.tapresortgame));
		enoughCurrencyView = layoutInflater.inflate(R.layout.island_enough_coins,
				(ViewGroup) activity
						.findViewById(R.layout.tapresortgame));
		dotsContainer = (LinearLayout) view
		.findViewById(R.id.smallDotsContainer);
		buyIslandHeading = (TextView) view.findViewById(R.id.SubTitleText);
		buyPrice = (TextView) view.findViewById(R.id.BuyPrice);
		islandName = (TextView) view.findViewById(R.id.IslandName);
		islandImage = (ImageView) view.findViewById(R.id.IslandImage);
		currencyImage = (ImageView) view.findViewById(R.id.CurrencyImage);
		nextIslandButton = (Button) view.findViewById(R.id.NextIslandButton);
		prevIslandButton = (Button) view
		.findViewById(R.id.PreviousIslandButton);
		buyIslandButton = (Button) view.findViewById(R.id.BuyIslandButton);
		
		// The get-more buttons and the shortage text views live in the shortage layout, not in the
		// shop layout.
		getMoreShellsButton = (Button) enoughCurrencyView.findViewById(R.id.GetMoreShells);
		islandBackButton = (Button) view.findViewById(R.id.IslandBackButton);
		getMoreShellsButton.setOnClickListener(getMoreShellsListener);
		
		getMoreCoinsButton = (Button) enoughCurrencyView.findViewById(R.id.GetMoreCoins);
		getMoreCoinsButton.setOnClickListener(getMoreCoinsListener);
		
		closeButton = (Button) view.findViewById(R.id.CloseButton);
		
		enoughCurrencyCloseButton = (Button) enoughCurrencyView.findViewById(R.id.CloseButton);
		neededCoins = (TextView) enoughCurrencyView.findViewById(R.id.NeededCoins);
		currencyTitle = (TextView) enoughCurrencyView.findViewById(R.id.TitleText);
		islandManager = IslandManager.getIslandManager(context);
		resourceManager = ResourceManager.getInstance(context);
		
		
		tapResortConfig = TapResortConfig.getInstance(context);
		
		buyIslandDialog = new Dialog(context, R.style.Transparent);
		buyIslandDialog.setContentView(view);
		buyIslandDialog.setOnKeyListener(onKeyListener);
		enoughCurrencyDialog = new Dialog(context, R.style.Transparent);
		enoughCurrencyDialog.setOnKeyListener(enoughOnKeyListener);
		
	}

	/**
	 * Closes the shop and every dialog opened from it. Any trade or gallery dialogs still showing
	 * are closed first, then both of this class's dialogs are cancelled. Drawable callbacks are
	 * released and both views are dropped.
	 */
	public void hide() {
		
		TapResortConfig tapResortConfig = TapResortConfig.getInstance(context);
		 tapResortConfig.setMyResortDoubleTapFlagToTrue();
		 // Each child dialog is closed only if it is currently showing; showing shell views are
		 // also dropped so they are not closed twice.
		 if(coinsTradeView!=null){
				if (coinsTradeView!=null && coinsTradeView.enoughShellsDialog != null){
					if (coinsTradeView.enoughShellsDialog.isShowing()) {
						coinsTradeView.enoughShellsDialog.cancel();
						coinsTradeView.enoughShellsDialog = null;
					}
					
				}
				if (coinsTradeView!=null && coinsTradeView.shellsBuyView != null){
					if (coinsTradeView.shellsBuyView.shellsDialog.isShowing()) {
						coinsTradeView.shellsBuyView.hideShellDialog();
						coinsTradeView.shellsBuyView = null;

					}
				}
				if (coinsTradeView!=null && coinsTradeView.coinsDialog != null){
					if (coinsTradeView.coinsDialog.isShowing()) {
						coinsTradeView.hideCoinDialog();
					}
				} 
				
			}	
			if(shellsGalleryView!=null && shellsGalleryView.shellsDialog!=null){
			if (shellsGalleryView.shellsDialog.isShowing()) {
				shellsGalleryView.hideShellDialog();
				shellsGalleryView=null;
			}
		}
		// Cancelling a dialog that is not showing does nothing, so both are cancelled
		// unconditionally.
		buyIslandDialog.cancel();
		enoughCurrencyDialog.cancel();
		resourceManager.releaseCallBacksOfDrawables(view);
		resourceManager.releaseCallBacksOfDrawables(enoughCurrencyView);
		view = null;
		enoughCurrencyView = null;
		enableBuyIslandButton();
		coinsTradeView =  null;
		
	}

	/**
	 * `position` must be a valid index into the cost array of every island, since navigation keeps
	 * it while the island changes.
	 */
	public void show(int position) {
		this.position = position;
		setDrawables();
		buyIslandDialog.show();
	}

	/**
	 * Applies fonts to the five text views, sets button backgrounds and listeners, and then draws
	 * the current island.
	 */
	private void setDrawables() {
		TapResortUtils tapResortUtils = TapResortUtils.getInstance(context);
		tapResortUtils.setFontStyle(currencyTitle, 26, "maft.ttf", 0);
		tapResortUtils.setFontStyle(neededCoins, 15, "helvetica.ttf", 1);
		tapResortUtils.setFontStyle(buyIslandHeading, 14, "helvetica_neue.ttf", 1);		
		tapResortUtils.setFontStyle(islandName, 17, "helvetica.ttf", 1);
		tapResortUtils.setFontStyle(buyPrice, 17, "helvetica.ttf", 1);		

		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_select_island_arrow","AvailableIslands");
		nextIslandButton.setBackgroundDrawable(bitmapDrawable);
		nextIslandButton.setOnClickListener(nextIslandListener);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_select_island_arrow_left","AvailableIslands");
		prevIslandButton.setBackgroundDrawable(bitmapDrawable);
		prevIslandButton.setOnClickListener(prevIslandListener);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_select_island_buy_button","AvailableIslands");
		buyIslandButton.setBackgroundDrawable(bitmapDrawable);
		buyIslandButton.setOnClickListener(buyIslandListener);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_shop_back_button","AvailableIslands");
		islandBackButton.setBackgroundDrawable(bitmapDrawable);
		islandBackButton.setOnClickListener(islandBackButtonListener);
		// The same close drawable is used for both dialogs' close buttons.
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button","AvailableIslands");
		closeButton.setOnClickListener(closeButtonListener);
		closeButton.setBackgroundDrawable(bitmapDrawable);
		enoughCurrencyCloseButton.setBackgroundDrawable(bitmapDrawable);
		enoughCurrencyCloseButton.setOnClickListener(enoughCurrencyCloseListener);
		islandSpecificDrawables();
		
	}

	/**
	 * Redraws the island-dependent parts: name, page dots, currency icon, price and thumbnail.
	 */
	private void islandSpecificDrawables() {
		int size = islandManager.islandBean.size();
		String name = islandManager.shopOrder[selected];
		IslandBean islandBean = null;
		int height, width;
		for (int i = 0; i < size; i++) {
			if (islandManager.islandBean.get(i).id.equals(name)) {
				islandBean = islandManager.islandBean.get(i);
				break;
			}
		}
		
		islandName.setText(islandBean.name+"");
		size = islandManager.shopOrder.length;
		// The dot row is rebuilt from scratch on every redraw.
		dotsContainer.removeAllViews();
		// Adds one dot image and one 5-pixel spacer per shop entry, with the filled dot at
		// `selected`; 4 islands with `selected` 1 give 8 children, and the second image is filled.
		for (int i = 0; i < size; i++) {
			TextView dummy = new TextView(context.getApplicationContext());
			dummy.setWidth(5);
			ImageView tempImageView = new ImageView(
					context.getApplicationContext());

			if (i == selected) {
				bitmapDrawable = resourceManager.getBitmapDrawableCached(
						"tr_select_arrow_nav_fill","AvailableIslands");
			} else {
				bitmapDrawable = resourceManager.getBitmapDrawableCached(
						"tr_select_arrow_nav","AvailableIslands");
			}
			
			tempImageView.setBackgroundDrawable(bitmapDrawable);
			dotsContainer.addView(tempImageView);
			dotsContainer.addView(dummy);
		}

		// The icon's base size is 19 by 20 for shells and 14 by 14 for coins, each scaled by the
		// screen ratios.
		if(islandBean.isCostPremium){
			bitmapDrawable = resourceManager.getBitmapDrawableCached("buy_shells_icon","AvailableIslands");
			 width=(int)(tapResortConfig.widthFactorRatio*19);
			 height=(int)(tapResortConfig.heightFactorRatio*20);

			
		}else{
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_small_coin_icon","AvailableIslands");
			width=(int)(tapResortConfig.widthFactorRatio*14);
			height=(int)(tapResortConfig.heightFactorRatio*14);
		}
		currencyImage.setBackgroundDrawable(bitmapDrawable);
		currencyImage.setMinimumWidth(width);
		currencyImage.setMinimumHeight(height);

		// The price uses the same `position` index as the purchase, so the displayed cost matches
		// the cost charged.
		buyPrice.setText(islandBean.cost[position] + "");
		Log.d("islandImage",islandBean.imageName);
		bitmapDrawable = resourceManager.getBitmapDrawableCached(islandBean.thumbName,"AvailableIslands");
		islandImage.setBackgroundDrawable(bitmapDrawable);

	}

	
	/**
	 * Detaches the background callbacks of the dot views and clears those backgrounds, so the old
	 * drawables are released before the row is rebuilt.
	 */
	private void releaseDotContainerResources() {
		if (dotsContainer != null) {
			
			for(int index=0;index<dotsContainer.getChildCount();index++){
				if(dotsContainer.getChildAt(index).getBackground()!=null){
			dotsContainer.getChildAt(index).getBackground().setCallback(null);
			dotsContainer.getChildAt(index).setBackgroundDrawable(null);
				}
		}
	} 
}
	/**
	 * The guard accessors wrap the single boolean shared by the buy and get-more listeners.
	 */
	private void setDoubleTapFlagTrue() {
		availableIslanddoubleTapFlag = true;
	}
	private void setDoubleTapFlagFalse(){
		availableIslanddoubleTapFlag = false;
	}
	private boolean getDoubleTapFlag(){
		return availableIslanddoubleTapFlag;
	}
	/**
	 * Navigation buttons are turned off during a redraw and turned back on once it ends.
	 */
	private void enableNavigationButtons(){
		nextIslandButton.setClickable(true);
		nextIslandButton.setEnabled(true);
		prevIslandButton.setClickable(true);
		prevIslandButton.setEnabled(true);
	}
	private void disableNavigationButtons(){
		prevIslandButton.setClickable(false);
		prevIslandButton.setEnabled(false);
		nextIslandButton.setClickable(false);
		nextIslandButton.setEnabled(false);
	}
	/**
	 * Both enabled and clickable are set, so the button neither looks active nor takes taps while
	 * disabled.
	 */
	private void enableBuyIslandButton(){
		buyIslandButton.setEnabled(true);
		buyIslandButton.setClickable(true);
	}
	private void disableBuyIslandButton(){
		buyIslandButton.setEnabled(false);
		buyIslandButton.setClickable(false);
	}
	
}
