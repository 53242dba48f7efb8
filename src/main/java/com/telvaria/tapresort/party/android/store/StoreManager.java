package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.adapters.CoinsTradeView;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.beans.ShopCategory;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.IotdManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.predicate.PredicateEvaluator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is management class for all StoreItem in tapresort game.
 * 
 * @class StoreManager
 * @superclass java.lang.Object
 */
public class StoreManager {
	 /**
     * initialize the display grid to blank
     */
	private GridView shopGridView = null;
	/**
     * initialize the shop manager object for manageing the shop module
     */
	private ShopManager shopManager = null;
	/**
     * initialize the StoreTitle Text
     */	
	private TextView storeTitle = null;
	   /**
     * initialize the shopTitle Text
     */
	private TextView  shopTitle = null; 
	   /**
     * initialize shopStoreTitle Text
     */
	private TextView shopStoreTitle = null; 
	   /**
     * initialize the BitmapDrawable
     */
	private BitmapDrawable bitmapDrawable = null; 
	   /**
     * initialize the drawable to null
     */
	String drawable = null;

	 /**
     * initialize the predicateEvaluator to  null
     */
	private PredicateEvaluator predicateEvaluator = null;
    /**
     * initialize the counter
     */
	private SplashCounter counter = null;
	   /**
     * initialize the Context to null
     */
	private Context context = null;
	  /**
     * initialize the View
     */
	private View view =null;
	/**
     * initialize the list type
     */
	public String listType = null;
	  /**
     * initialize the background to null
     */
	private RelativeLayout background;
	  /**
     * initialize the bestBadge
     */
	private ImageView bestBadge;
	 /**
     * initialize the first catagory bonus text
     */
	private TextView firstCatagoryBonus;
	  /**
     * initialize the second catagory bonus text
     */
	private TextView secondCatagoryBonus;
   /**
     * initialize the earnImage
     */
	private ImageView earnImage;
	  /**
     * initialize the todayItem
     */
	private ImageView todayItem;
	 /**
     * initialize the itemImage
     */
	private ImageView itemImage;
	 /**
     * initialize the currencyImage
     */
	private ImageView currencyImage;
	/**
     * initialize the ItemName
     */
	private TextView itemName;
	  /**
     * initialize the buyPrice
     */
	private TextView buyPrice;
	/**
     * initialize the earnText
     */
	private TextView earnText;
	/**
     * initialize the unlockText
     */
	private TextView unlockText;
	/**
     * initialize the earn
     */
	private TextView earn;
	/**
     * initialize the buyButton
     */
	private ImageView buyButton;
	/**
     * initialize the shellsText
     */
	private TextView shellsText;
	/**
     * initialize the showing of dialog ShellsButton
     */
	private Button shellsButton;
	/**
     * initialize the CoinButton
     */
	private Button coinsButton;
	/**
     * initialize the waitBar
     */
	private ProgressBar waitBar;
	/**
     * initialize the itemWaitBar
     */
	private ProgressBar itemWaitBar;
	/**
     * initialize the state to 0
     */
	int myState = 0;
	/**
     * initialize the storeContainer
     */
	private RelativeLayout storeContainer = null;
	/**
     * initialize the ctaagoryContainer
     */
	LinearLayout  catagoryContainer = null;
	/**
     * initialize the previousButton
     */
	private Button previousButton = null;
	/**
     * initialize the nextButton
     */
	private Button nextButton = null;
	/**
     * initialize the three visible item containers
     */
	private LinearLayout visibleItemOne = null;
	/**
	 * The three slots show items firstItemIndex, firstItemIndex + 1 and lastItemIndex of the
	 * current sub-filter list; the paging and tab handlers keep lastItemIndex at firstItemIndex +
	 * 2.
	 */
	private LinearLayout visibleItemTwo = null;
	private LinearLayout visibleItemThree = null;
	/**
     * initialize the tapResortConfig
     */
	private  TapResortConfig tapResortConfig = null;
	/**
     * initialize the resourceManager to null
     */
	private ResourceManager resourceManager = null;
	/**
     * initialize the onBuyListener to null
     */
	private OnBuyListener onBuyListener = null;
	/**
     * initialize the firstItemIndex to 0
     */
	private int firstItemIndex = 0;
	/**
     * initialize the lastItemIndex to 0
     */
	private int lastItemIndex = 0;
	/**
     * initialize the shopSubCategoryIndex to 0
     */
	private int shopSubCategoryIndex = 0;
	/**
     * initialize the shopCategoryIndex to 0
     */
	private int shopCategoryIndex = 0;
 	/**
     * initialize the catagoryButton
     */
	private ArrayList<Button> catagoryButton = new ArrayList<Button>();
	/**
     * initialize the shopCategory
     */
	ShopCategory shopCategory = null; 
	 /**
     * initialize the isBuyShellsIconEnabled
     */
	private boolean isBuyShellsIconEnabled = true;
	/**
     * initialize the category
     */
	private ArrayList<Integer> category = null;
	/**
     * initialize the keyDialogUpAfterDown to false
     */
	private boolean keyDialogUpAfterDown = false;
	/**
     * initialize the closeButton
     */
	private Button closeButton = null;
	
	 /**
     * This function returns the OnBuyListener Object
     * @return  onBuyListener the OnBuyListener value
     */
    public OnBuyListener getOnBuyListener() {
        return onBuyListener;
    }    
    /**
     * This function sets the OnBuyListener Object 
     * @param  onBuyListener the OnBuyListener value
     */
    public void setOnBuyListener(OnBuyListener onBuyListener) {
		// The listener receives the bought building and the category name; while it is null,
		// clicking an affordable unlocked item completes no purchase and the dialog is not hidden.
		this.onBuyListener = onBuyListener;
	}
    /**
     * initialize the showing of dialog from xml layout.
     */
	private  Dialog storeDialog;
	/**
     * initialize the layoutInflater
     */
	private LayoutInflater layoutInflater; 
	/**
     * initialize the activity to the context
     */
	private Activity activity;
	
	/**
     * explicit constructor for initializing members of a class
     * @param Context object of context
     * @class StoreManager
     */
		public StoreManager(Context context){
		    // The singletons are looked up once and kept, so the shop reads and writes the same
		    // TapResortConfig state (caches, flags, current user) as the rest of the game.
		    this.context = context;
			resourceManager = ResourceManager.getInstance(context);
			tapResortConfig = TapResortConfig.getInstance(context);
			shopManager = ShopManager.getInstance(context);
			predicateEvaluator = new PredicateEvaluator();
			// The context is cast to Activity for the inflater, the parent lookup and the Dialog,
			// so constructing with any other Context throws ClassCastException here.
			activity = (Activity)context;
			
			layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The shop layout is inflated once here and all view fields below are looked up in it;
			// hide() later drops only the view reference, not these fields.
			view = layoutInflater.inflate(R.layout.shop, (ViewGroup)activity.findViewById(R.layout.tapresortgame));
			shopTitle = (TextView) view.findViewById(R.id.TitleText);
			storeTitle = (TextView) view.findViewById(R.id.SubTitleText);
			shopStoreTitle = (TextView) view.findViewById(R.id.StoreTitleText);
			storeContainer = (RelativeLayout) view.findViewById(R.id.storeContainer);
			waitBar = (ProgressBar) view.findViewById(R.id.progressbar_default);
			itemWaitBar = (ProgressBar) view.findViewById(R.id.item_progressbar);
			// The gallery container starts hidden because the dialog opens on the category grid.
			storeContainer.setVisibility(View.GONE);
			 catagoryContainer =  (LinearLayout) view.findViewById(R.id.catagoryContainer);
			 shopGridView = (GridView) view.findViewById(R.id.shopGrid);
			 shopGridView.setColumnWidth(-1);
			 shellsText = (TextView) view.findViewById(R.id.ShellsText);
			 shellsButton = (Button) view.findViewById(R.id.ShellsButton);
			 coinsButton = (Button) view.findViewById(R.id.CoinsButton);
			 visibleItemOne = (LinearLayout) view.findViewById(R.id.visibleItemOne);
			 visibleItemTwo = (LinearLayout) view.findViewById(R.id.visibleItemTwo);
			 visibleItemThree = (LinearLayout) view.findViewById(R.id.visibleItemThree);
			 previousButton = (Button) view.findViewById(R.id.previous_btn);
			 nextButton = (Button) view.findViewById(R.id.next_btn);
			 // The paging listeners are attached here and again in initializeView, which re-finds
			 // the same buttons before a category is opened.
			 previousButton.setOnClickListener(previousBtnListener);
			 nextButton.setOnClickListener(nextBtnListener);
			 closeButton = (Button) view.findViewById(R.id.CloseButton);
		     closeButton.setOnClickListener(closeButtonListenr);
		      // The dialog uses the Transparent style; the key listener handles back, menu and
		      // search, and the dismiss listener recycles tagged drawables whenever the dialog
		      // goes away by cancel or dismiss.
		      storeDialog = new Dialog(context,R.style.Transparent);
			  storeDialog.setContentView(view);
			  storeDialog.setOnKeyListener(onKeyListener);
			  storeDialog.setOnDismissListener(onDismissListener);
		}	
		/**
		 * This function call every time when to show store.
		 */
	public void show() {
			// Puts the dialog into the grid state (myState 1). It hides the currency buttons, the
			// shortfall text and the gallery titles, and shows the wait spinner until the adapter
			// builds its last cell. SplashCounter makes the grid visible after 500 ms.
			TapResortUtils utils = TapResortUtils.getInstance(context);
			utils.setFontStyle(storeTitle, 14, "helvetica_neue.ttf", Typeface.BOLD);
			myState = 1;
			coinsButton.setVisibility(View.GONE);
		    shellsButton.setVisibility(View.GONE);
		    shellsText.setVisibility(View.GONE);
		    storeTitle.setVisibility(View.GONE);
			shopStoreTitle.setVisibility(View.GONE);
			shopTitle.setText("SHOP");
			waitBar.setVisibility(View.VISIBLE);
			shopTitle.setVisibility(View.VISIBLE);
			storeContainer.setVisibility(View.GONE);
			// The close button image is fetched under the "StoreManager" tag, so the dismiss
			// listener recycles it; it is fetched again here and in openStoreItemGallery.
			bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "StoreManager");
			closeButton.setBackgroundDrawable(bitmapDrawable);
			storeDialog.show();
			// When resetShopOrder is true, the cached sub-filter and page positions are wiped for
			// a fresh shop. When it is false (set just before a purchase hides the shop), the
			// caches survive this one opening and the flag is set back, so the next opening clears
			// them. Example: buy from page two of a category and reopen the shop, and that
			// category opens on page two; close and reopen again and it starts on page one.
			if (tapResortConfig.resetShopOrder) {
				clearCacheItemsAndSubCategory();
			} else {
					tapResortConfig.resetShopOrder = true;
			}
	/**
	 * This call when storeDialog is showing.	
	 */
			if (storeDialog.isShowing()) {
				// The adapter is replaced only while the dialog is showing. The timer's onTick is
				// empty, so its one effect is onFinish after 500 ms.
				shopGridView.setAdapter(new StoreAdapter(activity));
				counter = new SplashCounter(500,1000);
				counter.start();
			}
		}
		/**
		 * This function call every time when hide store.
		 */
	public void hide() {
			// cancel() leads to the dismiss listener, which recycles the tagged drawables; then
			// the callbacks on the layout are released and the view reference is dropped. After
			// this, view is null, so initializeView skips its lookups.
			tapResortConfig.setDoubleTapFlagToTrue();
			storeDialog.cancel();
			resourceManager.releaseCallBacksOfDrawables(view);
			
			view = null;
			tapResortConfig.isShowingShop = false;
		}
	/**
	 * This function performs the close action of storeDialog depending on myState
	 */	
		private void visibilityOfDialog() {
			// myState decides what "close" means: 1 (grid) hides the dialog, 2 (gallery or
			// currency store) returns to the grid, and 3 (shortfall message) returns to the store
			// view through visibleTwo. Any other value, including the initial 0, hides the dialog.
			// Example: back on the "Not Enough Coins!" screen leaves state 3 and shows the store
			// container in state 2, and a second back returns to the grid.
			switch (myState) 
			{
				case 1:
					hide();
					break;
				case 2:
					visibleOne();
					break;
				case 3:
					visibleTwo();
					break;
				
				default:
					hide();
					break;
			}
		}
		/**
		 * This function perform action at when screen is destroyed
		 */
		public static void onDestroy() {
		
		}
    /**
     * This Listener works when user will press back button then show visibleOne function
     */
    private View.OnClickListener backButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns to the category grid, the same step the close path takes from state 2.
			visibleOne();
		}
	};
	
	/**
     * This Listener works when dialog is disappear;
     * @param dialog
     */
	private DialogInterface.OnDismissListener onDismissListener = new  DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Recycles every bitmap and drawable fetched under the two tags each time the dialog
			// closes; show(), getView and setGalleryItems fetch them again when they are next
			// needed.
			resourceManager.recycleClassLevelBitmapDrawables("StoreManager");
			resourceManager.recycleClassLevelBitmapDrawables("ItemAdapter");
			
			resourceManager.recycleClassLevelDrawables("StoreManager");
			resourceManager.recycleClassLevelDrawables("ItemAdapter");
		}
	};
    /**
     * This Listener works when user will press previous button To decrease item index value by three then show previous three items
     */
	private View.OnClickListener previousBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			// Steps back one page of three and clamps at zero. Example: first 3 gives 0 (items 0
			// to 2); first 1 gives -2, which is clamped to 0, so a short step realigns to the
			// first page.
			firstItemIndex -= 3 ;
			if(firstItemIndex<0)
				firstItemIndex = 0;
			
			lastItemIndex = firstItemIndex+2;
			setItems(firstItemIndex,lastItemIndex,shopSubCategoryIndex);
			category =new ArrayList<Integer>(2);
			category = new ArrayList<Integer>(2);
			category.add(shopCategoryIndex);
			category.add(shopSubCategoryIndex);
			// The new page start is remembered under the key [category, sub-filter], so reopening
			// this sub-filter returns to the same page.
			cacheItems(category,firstItemIndex);
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		}
	};
    /** 
     * This Listener works when user will press NExt button to increase item index value and then show next three items
     */
	private View.OnClickListener nextBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			
			// Advances one page: with lastItemIndex 2 the new page covers items 3 to 5. The page
			// is drawn and cached only when its first item exists. Example: with 5 buildings,
			// first 3 < 5, so the slots show items 3 and 4 and setItems hides the third slot.
			firstItemIndex = lastItemIndex+1;	
			lastItemIndex = firstItemIndex + 2;
		
			int totalSubFilterBuildings = shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size();
			if( firstItemIndex < totalSubFilterBuildings){
				setItems(firstItemIndex,lastItemIndex,shopSubCategoryIndex);
				
				category =new ArrayList<Integer>(2);
				category.add(shopCategoryIndex);
				category.add(shopSubCategoryIndex);
				cacheItems(category,firstItemIndex);
				
			}
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		
		}
	};
	  /**
     * This Listener works when user will press an item of the gallery; buys it or shows the not enough coins or shells dialog
     */
	
	private View.OnClickListener buyBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The slot's tag holds the item's index in the current sub-filter list, written by
			// setGalleryItems. The building is resolved from shopCategory and shopSubCategoryIndex
			// as they stand at click time.
			int position = Integer.parseInt(v.getTag().toString());
			 BuildingBean buildingItem = shopCategory.getSubFilterBuildings(shopSubCategoryIndex).get(position);
			 BuildingLevel buildingItemLevel = buildingItem.getBaseLevel();
		     User currentUser  = tapResortConfig.currentUser;
		     TapResortUtils utils = TapResortUtils.getInstance(context);
		     utils.setFontStyle(shopTitle, 26, "maft.ttf", Typeface.NORMAL);
		     utils.setFontStyle(shellsText, 15, "helvetica.ttf", Typeface.BOLD);
			// A locked item (unlock level above the player's level id) falls through, and the
			// click does nothing. An unlocked item leaves the gallery views and enters state 3
			// before the price check.
			if(buildingItemLevel.unlockAtLevel <= currentUser.level.id ){
				shopGridView.setVisibility(View.GONE);
	 		    storeContainer.setVisibility(View.GONE);
				shopStoreTitle.setVisibility(View.GONE);
				storeTitle.setVisibility(View.GONE);
				myState = 3;
				// A positive coin price makes the item a coin purchase, and the shell price is
				// checked only when the coin price is not positive, so an item with both prices is
				// judged on coins alone.
				if(buildingItemLevel.costInCash>0){
					if(buildingItemLevel.costInCash> currentUser.getUserCash()){
					      listType = "coins";
					      // The shortfall is the cost minus the current coins, cast to int.
					      // Example: a cost of 500 with 320 coins shows "You need 180 more coins
					      // to buy that".
					      int coins = (int) (buildingItemLevel.costInCash - currentUser.getUserCash());
					      shopTitle.setText("Not Enough Coins!");
					      shellsText.setText("You need "+coins+" more coins to buy that");
							bitmapDrawable=resourceManager.getBitmapDrawableCached("7_more_coing_modal_button", "StoreManager");
			 				coinsButton.setBackgroundDrawable(bitmapDrawable);
			 				coinsButton.setOnClickListener(buyCoinsListener);
			 				shellsText.setVisibility(View.VISIBLE);
			 			    // The shells button is INVISIBLE rather than GONE, so it keeps its
			 			    // layout space while the coins button shows.
			 			    shellsButton.setVisibility(View.INVISIBLE);
			 			    coinsButton.setVisibility(View.VISIBLE);
			 			    shopTitle.setVisibility(View.VISIBLE);
					}
					else{
						if(onBuyListener != null){
							 Log.d("BuyCostLog", "Cost Of Building In Coins "+buildingItemLevel.costInCash);
							 Log.d("BuyCostLog", "Coins of User" + currentUser.getUserCash());
							 // Setting resetShopOrder to false keeps the cached page and tab
							 // positions for the next show(). hide() runs before onBuy, so the
							 // listener is called with the shop already cancelled.
							 tapResortConfig.resetShopOrder = false;
							 hide();
							 onBuyListener. onBuy(buildingItem, shopCategory.category);					
						}
					}
				}
				else{
					if(buildingItemLevel.costInShells>currentUser.getGameShells()){
						   listType = "shells";
						   // Example: an item costing 12 shells with 5 held shows "You need 7 more
						   // shells to buy that".
						   int shells = buildingItemLevel.costInShells - currentUser.getGameShells();
						   shopTitle.setText("Not Enough Shells!");
						   shellsText.setText("You need "+shells+" more shells to buy that");
						   bitmapDrawable=resourceManager.getBitmapDrawableCached("7_get_more_shells_button_big", "StoreManager");
	 				 	   shellsButton.setBackgroundDrawable(bitmapDrawable);
	 					   shellsText.setVisibility(View.VISIBLE);
	 					   shellsButton.setVisibility(View.VISIBLE);
						   coinsButton.setVisibility(View.INVISIBLE);
						   shellsButton.setOnClickListener(buyShellsListener);
						   shopTitle.setVisibility(View.VISIBLE);
					}
					else{
						if(onBuyListener != null){
							Log.d("BuyCostLog", "Cost Of Building In Shells "+buildingItemLevel.costInShells);
							Log.d("BuyCostLog", "Shells of User" + currentUser.getGameShells());
							tapResortConfig.resetShopOrder = false;
							hide();
							onBuyListener.onBuy(buildingItem, shopCategory.category);					
						}
					}
				}
			}
			
		}
	};
	/**
     * This Listener works when player has not enough shells for an item and hits the shells button to show the shells gallery, then visibleTwo function called
     */
	 View.OnClickListener buyShellsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the shell purchase view, then switches this dialog to the store state (myState
			// 2), so the next back key returns to the grid and the close button hides the dialog.
			ShellsGalleryView shellsGalleryView = new ShellsGalleryView(context);
			shellsGalleryView.showListOfAvailableShells();
			visibleTwo();
		}
	};
    /**
     * This Listener works when user come to store and  has not  enough coins to but any item, first show a dialog containing a gallery of available coins then allow user to purchase more can click coins show up ,then call visibleTwo function
     */
	 View.OnClickListener buyCoinsListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the coin trade view, then moves to state 2 in the same way as the shells
				// path.
				CoinsTradeView coinsTradeView = new CoinsTradeView(context);
				coinsTradeView.showCoinsTrade();
				visibleTwo();
			}
		};
	/**
    * This Listener works when player cilcks on close button of store then call visibilityOfDialog function
    */
	private View.OnClickListener closeButtonListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// States 1 and 2 both become 1, so the close button hides the dialog from the grid or
			// the gallery; only state 3, the shortfall message, is routed back to the store view.
			if(myState <= 2){
				myState = 1;
			}
			visibilityOfDialog();
		}
	};
	/**
    * this listner is defined for action on press buttons
    */
	
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Search and menu presses are consumed with no action. Back acts only on key-up, and
			// only after this dialog saw the matching key-down, so a release without a press seen
			// here is ignored. Other keys are not consumed.
			boolean handled = false;
			if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)) 
				handled = true;
			
			else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
				keyDialogUpAfterDown = true;
				handled = true;
			}
			else if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_UP) && keyDialogUpAfterDown) {
					visibilityOfDialog();
				keyDialogUpAfterDown = false;
				handled = true;
			} 
			return handled;
		}
	};
  /**
    * This Listener works when player clicks on a sub filter button of the category, marks the pressed button and call setItems method to show respective three items from the cached position
    */
	private View.OnClickListener catagoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity against the clicked view. catagoryButton holds them
			// in sub-filter order (built in showStoreItem), so match i selects sub-filter i and
			// its "ButtonOn" image, and every other button gets "ButtonOff". If no button matches,
			// index stays 0.
			int index = 0;
			int categoryButtonSize = catagoryButton.size();
			for (int i = 0; i < categoryButtonSize; i++) {
				if (catagoryButton.get(i)==v ) {
					drawable = (String) ((HashMap) shopCategory.getSubFilters().get(i)).get("ButtonOn");
					index=i;
				} else {
					drawable = (String) ((HashMap) shopCategory.getSubFilters().get(i)).get("ButtonOff");
				}
				bitmapDrawable = resourceManager.getBitmapDrawableCached(drawable, "StoreManager");
				catagoryButton.get(i).setBackgroundDrawable(bitmapDrawable);
			}
			itemWaitBar.setVisibility(View.VISIBLE);
			shopSubCategoryIndex= index;
			category =new ArrayList<Integer>(2);
			category.add(shopCategoryIndex);
			category.add(shopSubCategoryIndex);
			// The page start for the chosen sub-filter comes from the cache (0 when never
			// visited), and the selection is cached for this category before the page is drawn.
			// Example: after paging to item 6 in sub-filter 1, switching to 0 and back to 1
			// reopens at items 6 to 8.
			firstItemIndex = getCachedItems(category);
			lastItemIndex = firstItemIndex + 2;
			cacheSubcategory(shopCategoryIndex,shopSubCategoryIndex);
			setItems(firstItemIndex,lastItemIndex,shopSubCategoryIndex);
		}

	};
	   /**
     * This function shows the main shop grid
     */
	private void visibleOne() {
		// Returns to the category grid (state 1). The adapter is rebuilt only when
		// isShopAfterTutorial is set; otherwise the existing grid cells are kept.
		myState = 1;
		if(tapResortConfig.isShopAfterTutorial){
			shopGridView.setAdapter(new StoreAdapter(activity));
		}

		shopTitle.setText("SHOP");
		storeContainer.setVisibility(View.GONE);
		storeTitle.setVisibility(View.GONE);
		shopStoreTitle.setVisibility(View.GONE);
		shopTitle.setVisibility(View.VISIBLE);
		shopGridView.setVisibility(View.VISIBLE);
		tapResortConfig.isShowingShop = true;
	}
	/**
     * This function shows when dialog open for coins or shells store
     */
		private void visibleTwo() {
			// Shows the gallery container with its titles, hides the grid and the shortfall views,
			// and shows the dialog again in state 2.
			Log.d("two", "yes");
			myState = 2;
			storeContainer.setVisibility(View.VISIBLE);
			storeTitle.setVisibility(View.VISIBLE);
			shopStoreTitle.setVisibility(View.VISIBLE);
			shopTitle.setVisibility(View.GONE);
			shopGridView.setVisibility(View.GONE);
			shellsText.setVisibility(View.GONE);
			shellsButton.setVisibility(View.GONE);
			coinsButton.setVisibility(View.GONE);
			storeDialog.show();
		}
	
		 /**
     * these are helper method for prepare the ui and recycle the memory whenever required
     */
	private void clearView(View view) 
	{
		   // Works on the slot child views last looked up by extractViewsFromXml, not on the
		   // parameter. Each of these views has its drawable callback detached and its background
		   // or text cleared, but text views are cleared only when they have a background. Null
		   // fields are skipped, so a call before any slot has been extracted changes nothing
		   // here.
		   if (background != null && background.getBackground() != null) {	
				background.getBackground().setCallback(null);
				background.setBackgroundDrawable(null);
	        }
		   if(earnImage != null && earnImage.getBackground()!=null){
			   earnImage.getBackground().setCallback(null);
			   earnImage.setBackgroundDrawable(null);
		   }
		   
		   if(todayItem != null && todayItem.getBackground()!=null){
			   todayItem.getBackground().setCallback(null);
			   todayItem.setBackgroundDrawable(null);
		   }
		   if(itemImage != null && itemImage.getBackground()!=null){
			   itemImage.getBackground().setCallback(null);
			   itemImage.setBackgroundDrawable(null);
		   }
		  
		   if(currencyImage != null && currencyImage.getBackground()!=null){
			   currencyImage.getBackground().setCallback(null);
			   currencyImage.setBackgroundDrawable(null);
		   }
		  
		   if(earnText != null && earnText.getBackground()!=null){
			   earnText.getBackground().setCallback(null);
			   earnText.setText(null);
		   }
		   if(earn != null && earn.getBackground()!=null){
			   earn.getBackground().setCallback(null);
			   earn.setText(null);
		   }
		   if(itemName != null && itemName.getBackground()!=null){
			   itemName.getBackground().setCallback(null);
			   itemName.setText(null);
		   }
		   if(buyPrice != null && buyPrice.getBackground()!=null){
			   buyPrice.getBackground().setCallback(null);
			   buyPrice.setText(null);
		   }
		   if(unlockText != null && unlockText.getBackground()!=null){
			   unlockText.getBackground().setCallback(null);
			   unlockText.setText(null);
		   }
		   
		   if(firstCatagoryBonus != null && firstCatagoryBonus.getBackground()!=null){
			   firstCatagoryBonus.getBackground().setCallback(null);
			   firstCatagoryBonus.setBackgroundDrawable(null);
			   firstCatagoryBonus.setText(null);
		   }
		   
		   if(secondCatagoryBonus != null && secondCatagoryBonus.getBackground()!=null){
			   secondCatagoryBonus.getBackground().setCallback(null);
			   secondCatagoryBonus.setBackgroundDrawable(null);
			   secondCatagoryBonus.setText(null);
		   }
		   
		   if(bestBadge != null && bestBadge.getBackground()!=null){
			   bestBadge.getBackground().setCallback(null);
			   bestBadge.setBackgroundDrawable(null);
		   }
		    
		   // Removing the slot's tag and click listener means a slot then drawn as locked keeps no
		   // buy action from a previous item; setGalleryItems restores both for unlocked items.
		   if (view != null) {
			   view.setTag(null);
		       view.setOnClickListener(null);
			}    
	}

	private void initializeView() {
		// Resets paging to the start. When the layout view is still held, it re-finds the three
		// slots and the paging buttons and reapplies fonts. Passing null clears only the shared
		// slot fields.
		clearView(null);
		firstItemIndex = 0;
		lastItemIndex=0;
		if (view != null) {
			visibleItemOne = (LinearLayout) view.findViewById(R.id.visibleItemOne);
			visibleItemTwo = (LinearLayout) view.findViewById(R.id.visibleItemTwo);
			visibleItemThree = (LinearLayout) view.findViewById(R.id.visibleItemThree);
			setFontStyle(visibleItemOne);
			setFontStyle(visibleItemTwo);
			setFontStyle(visibleItemThree);
			previousButton = (Button) view.findViewById(R.id.previous_btn);
			nextButton = (Button) view.findViewById(R.id.next_btn);
			previousButton.setOnClickListener(previousBtnListener);
			nextButton.setOnClickListener(nextBtnListener);
			// On a 480-pixel-wide screen the paging buttons get an explicit scaled size and bottom
			// margin. Example: widthFactorRatio 1.5 gives a width of 37 px (25 × 1.5 = 37.5,
			// truncated) and a bottom margin of 45 px; the height uses heightFactorRatio.
			if(tapResortConfig.screenWidth == 480.0f){
				int buttonWidth = (int) (25.0f * tapResortConfig.widthFactorRatio);
				int buttonHeight = (int) (25.0f * tapResortConfig.heightFactorRatio);
				int marginBottom = (int) (30.0f * tapResortConfig.widthFactorRatio);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				params.setMargins(0, 0, 0, marginBottom);
				previousButton.setLayoutParams(params);
				nextButton.setLayoutParams(params);
			}
		}
	} 
    /**
     * this setItems() function is define to managing the three visible items of the selected sub category
     * @param firstItemIndex the firstItemIndex value index
     * @param lastItemIndex the lastItemIndex value index
     * @param shopSubCategoryIndex the shopSubCategoryIndex value index
     */
	private void setItems(int firstItemIndex, int lastItemIndex, int shopSubCategoryIndex) {
		try {
			// An empty sub-filter hides the slots, the paging buttons and the item spinner, and
			// nothing is drawn.
			int totalSubFilterBuildings = shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size();
			if(totalSubFilterBuildings == 0)
			{	
				previousButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				itemWaitBar.setVisibility(View.GONE);
				visibleItemOne.setVisibility(View.GONE);
				visibleItemTwo.setVisibility(View.GONE);
				visibleItemThree.setVisibility(View.GONE);
			}
			else{
				// All three slots are made visible first; slots past the end of the list are set
				// INVISIBLE below, so the row keeps its layout.
				if(firstItemIndex < totalSubFilterBuildings) {
				 visibleItemOne.setVisibility(View.VISIBLE);
				 visibleItemTwo.setVisibility(View.VISIBLE);
				 visibleItemThree.setVisibility(View.VISIBLE);
				}
		
			// The button images and enabled state are reset to the active look first; the range
			// checks below then disable one end where needed.
			Drawable myImage = context.getResources().getDrawable(R.drawable.tr_img_previous_btn);
			previousButton.setBackgroundDrawable(myImage);
			myImage = context.getResources().getDrawable(R.drawable.tr_img_next_btn);
			nextButton.setBackgroundDrawable(myImage);
			
			previousButton.setEnabled(true);
			previousButton.setClickable(true);
			nextButton.setEnabled(true);
			nextButton.setClickable(true);
			if (shopCategory != null && firstItemIndex >= 0 && firstItemIndex < totalSubFilterBuildings) {
		
						// Fills the slots in order, each call repointing the shared slot fields.
						// Slot one gets firstItemIndex, slot two gets firstItemIndex + 1 when it
						// exists, and slot three gets lastItemIndex when it exists. Example: 5
						// buildings starting at index 3 fill slots one and two with items 3 and 4,
						// and slot three is hidden. The item spinner is hidden once slot one is
						// drawn.
						setGalleryItems(shopCategory.getSubFilterBuildings(shopSubCategoryIndex), shopCategory.category, firstItemIndex, visibleItemOne,shopSubCategoryIndex);
						itemWaitBar.setVisibility(View.GONE);
					if(firstItemIndex+1 < shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size()){
						setGalleryItems(shopCategory.getSubFilterBuildings(shopSubCategoryIndex), shopCategory.category, firstItemIndex + 1, visibleItemTwo,shopSubCategoryIndex);
						if(lastItemIndex < shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size()){
							setGalleryItems(shopCategory.getSubFilterBuildings(shopSubCategoryIndex), shopCategory.category, lastItemIndex, visibleItemThree,shopSubCategoryIndex);
						} else {
							visibleItemThree.setVisibility(View.INVISIBLE);
						}
					} else {
						visibleItemTwo.setVisibility(View.INVISIBLE);
						visibleItemThree.setVisibility(View.INVISIBLE);
					}
			}
			// Paging buttons appear only with more than three buildings. Previous is disabled on
			// the first page; both buttons are active when first, first + 1 and last all lie
			// before the final index; otherwise next is disabled. Example with 7 buildings: first
			// 3, last 5 keeps both active because 5 < 6, while first 6, last 8 disables next. With
			// 4 buildings, first 0 disables previous, and paging on to first 3 disables next.
			if (totalSubFilterBuildings > 3 && firstItemIndex >= 0) {
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				if (firstItemIndex == 0) {
					previousButton.setEnabled(false);
					previousButton.setClickable(false);
					bitmapDrawable=resourceManager.getBitmapDrawableCached("cir_bk_disable", "StoreManager");
					previousButton.setBackgroundDrawable(bitmapDrawable);
				} else if (firstItemIndex < shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size() - 1
						&& firstItemIndex + 1 < shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size() - 1
						&& lastItemIndex < shopCategory.getSubFilterBuildings(shopSubCategoryIndex).size() - 1) {
					previousButton.setEnabled(true);
					previousButton.setClickable(true);
					myImage = context.getResources().getDrawable(R.drawable.tr_img_previous_btn);
					previousButton.setBackgroundDrawable(myImage);
					nextButton.setEnabled(true);
					nextButton.setClickable(true);
					myImage = context.getResources().getDrawable(R.drawable.tr_img_next_btn);
					nextButton.setBackgroundDrawable(myImage);
				} else {
					nextButton.setEnabled(false);
					nextButton.setClickable(false);
					bitmapDrawable=resourceManager.getBitmapDrawableCached("cir_fwd_disable", "StoreManager");
					nextButton.setBackgroundDrawable(bitmapDrawable);
				}
			} else {
				previousButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			  }
			}
		} catch (Exception e) {
			// Any exception while drawing the page is printed and not rethrown.
			e.printStackTrace();
		}
	}
		/**
		 * 1 - set the font style of view 
		 * 
		 * @param viewItem
		 */
		private void setFontStyle(View viewItem) {
			// Applies the item fonts to one slot's four text views. This also leaves the shared
			// itemName, buyPrice, earn and earnText fields pointing at this slot until the next
			// extractViewsFromXml.
			TapResortUtils utils = TapResortUtils.getInstance(context);
			itemName = (TextView) viewItem.findViewById(R.id.ItemText01);
			buyPrice = (TextView) viewItem.findViewById(R.id.ItemText06);
			earn = (TextView) viewItem.findViewById(R.id.ItemText02);
			earnText = (TextView) viewItem.findViewById(R.id.ItemText03);

			utils.setFontStyle(itemName, 12, "helvetica_neue.ttf", Typeface.BOLD);
			utils.setFontStyle(buyPrice, 14, "helvetica_neue.ttf", Typeface.BOLD);
			utils.setFontStyle(earn, 10, "helvetica_neue.ttf", Typeface.BOLD);
			utils.setFontStyle(earnText, 10, "helvetica_neue.ttf", Typeface.BOLD);
		}
		/**
		 * 2 - initial the view's variables 
		 * 
		 * @param viewItem
		 */
		private void extractViewsFromXml(View viewItem) {
		
			// Repoints every shared slot field at the children of one slot; setGalleryItems and
			// clearView then act on that slot, so each slot must be finished before the next is
			// extracted.
			background = (RelativeLayout) viewItem.findViewById(R.id.RelativeLayout02);
			bestBadge = (ImageView) viewItem.findViewById(R.id.best_Badge);
			earnImage = (ImageView) viewItem.findViewById(R.id.ItemImage01);
			todayItem = (ImageView) viewItem.findViewById(R.id.todayItem);
			itemImage = (ImageView) viewItem.findViewById(R.id.ItemImage02);
			currencyImage = (ImageView) viewItem.findViewById(R.id.PriceType);
			itemName = (TextView) viewItem.findViewById(R.id.ItemText01);
			firstCatagoryBonus = (TextView) viewItem.findViewById(R.id.FirstCatagoryBonusContainer);
			secondCatagoryBonus = (TextView) viewItem.findViewById(R.id.SecondCatagoryBonusContainer);
			buyPrice = (TextView) viewItem.findViewById(R.id.ItemText06);
			earnText = (TextView) viewItem.findViewById(R.id.ItemText03);
			unlockText = (TextView) viewItem.findViewById(R.id.UnlockText);
			earn = (TextView) viewItem.findViewById(R.id.ItemText02);
			buyButton = (ImageView) viewItem.findViewById(R.id.BuyButton);
			
		}
		/**
		 * 3 - release memory of views 
		 * 
		 * @param viewItem
		 */
		private void releaseMemoryOfView(View viewItem) {
		
			// The lookup must come before the clear, because clearView acts on the fields this
			// sets.
			extractViewsFromXml(viewItem);
			clearView(viewItem);
		}
		/**
		 * Renders the building at arrayIndex into slot v; a building marked hideFromShop is
		 * skipped and the slot is left as it was. Otherwise the slot is cleared and given a
		 * shortened name. An unlocked item gets a tile background, badges, earnings, category
		 * bonuses, a thumbnail, a price with a currency icon, the buy listener and an index tag. A
		 * locked item gets the locked cell and its unlock level.
		 */
		private void setGalleryItems(ArrayList<BuildingBean> filterBuildings, String categoryName, int arrayIndex, View v,int subFilterIndex) {
			HashMap<String, Object> config = new HashMap<String, Object>();
			HashMap<String, Object> categoryDisplayEntry = new HashMap<String, Object>();
			ArrayList<String> drawableArrayList = new ArrayList<String>();
			ArrayList<String> tilesArrayList = new ArrayList<String>();
			ArrayList<BuildingBean> subFilterBuildings = filterBuildings;
			BuildingBean buildingItem = subFilterBuildings.get(arrayIndex);
			BuildingLevel buildingItemLevel = buildingItem.getBaseLevel();
			Drawable[] layers = null;
			String item_description = null;
		if(buildingItem.hideFromShop == false){
			releaseMemoryOfView(v);
			item_description = buildingItemLevel.description;
			// Names longer than 15 characters are cut to 13 plus "...", 16 characters in all.
			// Example: "Beach Volleyball Court" (22 characters) becomes "Beach Volleyb...".
			if(item_description.length()>15)
				item_description = item_description.substring(0, 13) + "...";
			itemName.setText(item_description);
			
			int size = shopManager.itemDisplay.size();
			// The base tile is chosen in priority order: the item-of-the-day cell when the
			// description matches the current IotdManager building, else the premium cell when
			// there is a shell price, else the regular cell.
			if(buildingItemLevel.unlockAtLevel <= tapResortConfig.currentUser.level.id){
				unlockItemsVisibilityControl();
				if(IotdManager.getInstance(context).iotdBuilding != null && buildingItemLevel.description.equals(IotdManager.getInstance(context).iotdBuilding.description)){
					tilesArrayList.add("7_shop_iotd_cell");
				}
				else if(buildingItemLevel.costInShells > 0){
					tilesArrayList.add("7_shop_premium_cell");
				}
				else{
					tilesArrayList.add("7_new_regular_cell");
				}
				// Only the first itemDisplay entry whose filter predicate matches adds its badges
				// (without duplicates) and its optional "tile91" overlay; the break ends the
				// search after that entry.
				for (int i = 0; i < size; i++) {
					
					categoryDisplayEntry = shopManager.itemDisplay.get(i);
					String filter = (String) categoryDisplayEntry.get("filter");
					boolean evaluation = predicateEvaluator.evaluateDisplayPredicate(buildingItem, filter, categoryName);
					if(evaluation){
						config = (HashMap<String, Object>) categoryDisplayEntry.get("config");
						Object[] badge = (Object[]) config.get("badges");
						for (int j = 0; j < badge.length; j++) {
							String badgeName = (String) badge[j];
							if (!drawableArrayList.contains(badgeName)) {
								drawableArrayList.add(badgeName);
							}
						}
							if (config.get("tile91") != null) {
								String badgeName = (String) config.get("tile91");
								if (!tilesArrayList.contains(badgeName)) {
									tilesArrayList.add(badgeName);
								}
							}
						break;
					}
				}
		
			int tilesArrayListSize = 0;
			// The best-value badge is taken out of the badge list and drawn on its own view,
			// brought to the front, so it is not merged into the layered badge image below.
			if (drawableArrayList.contains("best_value_badge.png")) {
				String badgeName = "best_value_badge.png";
				drawableArrayList.remove("best_value_badge.png");
				bitmapDrawable = resourceManager.getBitmapDrawableCached(badgeName,"StoreManager");
				bestBadge.setBackgroundDrawable(bitmapDrawable);
				bestBadge.bringToFront();
			} 
			if (tilesArrayList != null) {
				tilesArrayListSize = tilesArrayList.size();
			}
			// Tiles are stacked in list order, with the base cell at the bottom and any overlay
			// tile above it.
			layers = new Drawable[tilesArrayListSize];
			for (int i = 0; i < tilesArrayListSize; i++) {
				String badgeName = tilesArrayList.get(i);
				Drawable drawable = resourceManager.getBitmapDrawableCached(badgeName,"StoreManager");
				if (drawable != null) {
				 layers[i] = drawable;
				}
			}
			
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			background.setBackgroundDrawable(layerDrawable);
			
			layers = null;
			layers = new Drawable[0];
			
			int size2 = drawableArrayList.size();
			
			// All badges share one LayerDrawable on todayItem; with no badges the background is
			// set to null, so a previous item's badges do not remain.
			if (size2 > 0) {
				layers = new Drawable[size2];
			}
			for (int i = 0; i < size2; i++) {
				String badgeName = (String) drawableArrayList.get(i);
				
				Drawable drawable =  resourceManager.getBitmapDrawableCached(badgeName,"StoreManager");
				if (drawable != null) {
					layers[i] = drawable;
				}
			}
			if (layers != null && layers.length > 0) {
				 LayerDrawable layerDrawable1 = new LayerDrawable(layers);
				todayItem.setBackgroundDrawable(layerDrawable1);
			} else {
				todayItem.setBackgroundDrawable(null);
			}
			
			// A visitable building shows its profit per visit with a coin icon. Otherwise the earn
			// label is hidden, and unlockItemsVisibilityControl makes it visible again for the
			// next unlocked item.
			if(buildingItem.canBeVisited == true)
			{
				bitmapDrawable=resourceManager.getBitmapDrawableCached("coin_turn_1","StoreManager");
				earnImage.setBackgroundDrawable(bitmapDrawable);
				earnText.setText(TapResortUtils.printHalfStringForFloat(buildingItemLevel.profitPerVisitor)+" per visit");
				earn.setText("Earns");
			}
			else
			{
				bitmapDrawable = null;
				earnImage.setBackgroundDrawable(null);
				earn.setVisibility(View.INVISIBLE);
				earnText.setText("");
			}
			
			BuildingCategoryManager buildingCategoryManager = null;
			// Walks the promoted categories in order. The first one with a bonus entry fills the
			// first bonus box, and any later ones write into the second, so with three bonuses the
			// second box shows the last. The tab image comes from BuildingCategoryManager's entry
			// for that key.
			int tabSize = buildingItemLevel.promotedBuildingCategories().length;
			boolean isShow = false;
			buildingCategoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
			for(int k=0;k<tabSize;k++)
			{
				if(buildingItemLevel.promotedBuildingCategories()[k] !=null)
				{
					String key = buildingItemLevel.promotedBuildingCategories()[k];
					if(buildingItemLevel.catagoryBonuses.containsKey(key))
					{
						int bonus = buildingItemLevel.catagoryBonuses.get(key);
						String imageName = buildingCategoryManager.categoryInformation.get(key).menuTab;
						
						bitmapDrawable=resourceManager.getBitmapDrawableCached(imageName,"StoreManager");
						if(!isShow)
						{
							firstCatagoryBonus.setText(bonus+"");
							firstCatagoryBonus.setBackgroundDrawable(bitmapDrawable);
							firstCatagoryBonus.setVisibility(View.VISIBLE);
							isShow = true;
						}
						else
						{
							secondCatagoryBonus.setText(bonus+"");
							secondCatagoryBonus.setBackgroundDrawable(bitmapDrawable);
							secondCatagoryBonus.setVisibility(View.VISIBLE);
						}
						
					}
					
				}	
			}
	
				// Only unlocked slots get the buy listener here; clearView removed any earlier
				// listener from the slot.
				v.setOnClickListener(buyBtnListener);
				bitmapDrawable = null;
				// A non-empty thumbnail override is tried first, and the level image is used when
				// the override is absent or yields no drawable. Both are tagged "ItemAdapter",
				// which the grid's click listener recycles before opening a category.
				if(buildingItem.getThumbnailOverride() != null && !"".equals(buildingItem.getThumbnailOverride()))
				{
					bitmapDrawable =resourceManager.getBitmapDrawableCached(buildingItem.getThumbnailOverride(),"ItemAdapter");
				}
				
				if(bitmapDrawable == null)
				{
					bitmapDrawable = resourceManager.getBitmapDrawableCached(buildingItemLevel.image, "ItemAdapter");
				}
				
				itemImage.setBackgroundDrawable(bitmapDrawable);
				int width,height;
				// The price is shown in shells when the shell cost is positive, otherwise in
				// coins. The icon sizes are scaled; example with both ratios 1.5: the shell icon
				// is 30 × 28 (19 × 1.5 = 28.5, truncated) and the coin icon 33 × 31.
				if(buildingItemLevel.costInShells > 0)
				{
					bitmapDrawable=resourceManager.getBitmapDrawableCached("buy_shells_icon","StoreManager");
					currencyImage.setBackgroundDrawable(bitmapDrawable);
					width = (int) ((float)20 * tapResortConfig.widthFactorRatio);
					height = (int) ((float)19 * tapResortConfig.heightFactorRatio);
					
					buyPrice.setText(""+buildingItemLevel.costInShells);
				}
				else
				{
					bitmapDrawable=resourceManager.getBitmapDrawableCached("coin_turn_1","StoreManager");
					currencyImage.setBackgroundDrawable(bitmapDrawable);
					width = (int) ((float)22 * tapResortConfig.widthFactorRatio);
					height = (int) ((float)21 * tapResortConfig.heightFactorRatio);

					buyPrice.setText(""+buildingItemLevel.costInCash);
				}
			
				currencyImage.setMinimumWidth(width);
				currencyImage.setMinimumHeight(height);
				// The tag is the item's index in the sub-filter list; buyBtnListener reads it back
				// as a string and parses it.
				v.setTag(arrayIndex);

		}
		else{
			// A locked item shows the locked cell and "unlocks at level N", with the level cast to
			// int. No buy listener is attached, so the slot does not react to clicks.
			lockedItemsVisibilityControl();
			bitmapDrawable = resourceManager.getBitmapDrawableCached("7_shop_locked_cell", "StoreManager");
			background.setBackgroundDrawable(bitmapDrawable);
			unlockText.setText("unlocks at level "+(int) buildingItemLevel.unlockAtLevel);
		    }
	    }
	}

	/**
	 * Gives a slot the unlocked look: every item view is visible and the unlock text is hidden. It
	 * runs before the fields are filled, so the per-item code can hide what it does not use.
	 */
	private void unlockItemsVisibilityControl()
	{
		background.setVisibility(View.VISIBLE);
		bestBadge.setVisibility(View.VISIBLE);
		earnImage.setVisibility(View.VISIBLE);
		todayItem.setVisibility(View.VISIBLE);
		itemImage.setVisibility(View.VISIBLE);
		currencyImage.setVisibility(View.VISIBLE);
		firstCatagoryBonus.setVisibility(View.VISIBLE);
		secondCatagoryBonus.setVisibility(View.VISIBLE);
		buyPrice.setVisibility(View.VISIBLE);
		earnText.setVisibility(View.VISIBLE);
		unlockText.setVisibility(View.INVISIBLE);
		earn.setVisibility(View.VISIBLE);
		buyButton.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The locked counterpart of unlockItemsVisibilityControl: only the background and the unlock
	 * text stay visible.
	 */
	private void lockedItemsVisibilityControl()
	{
		background.setVisibility(View.VISIBLE);
		bestBadge.setVisibility(View.INVISIBLE);
		earnImage.setVisibility(View.INVISIBLE);
		todayItem.setVisibility(View.INVISIBLE);
		itemImage.setVisibility(View.INVISIBLE);
		currencyImage.setVisibility(View.INVISIBLE);
		firstCatagoryBonus.setVisibility(View.INVISIBLE);
		secondCatagoryBonus.setVisibility(View.INVISIBLE);
		buyPrice.setVisibility(View.INVISIBLE);
		earnText.setVisibility(View.INVISIBLE);
		unlockText.setVisibility(View.VISIBLE);
		earn.setVisibility(View.INVISIBLE);
		buyButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Records the selected sub-filter for a category position, writing only when no entry exists
	 * or the stored value differs.
	 */
	public void cacheSubcategory(int category,int subcategory) {
		if (!tapResortConfig.cachedSelectedSubcategoryHashMap.isEmpty()	&& tapResortConfig.cachedSelectedSubcategoryHashMap
				.containsKey(category)) {
			int value = (int) tapResortConfig.cachedSelectedSubcategoryHashMap.get(category);
			if (value != subcategory) {
				tapResortConfig.cachedSelectedSubcategoryHashMap.remove(category);
				tapResortConfig.cachedSelectedSubcategoryHashMap.put(category,subcategory);
			}
		} else {
			tapResortConfig.cachedSelectedSubcategoryHashMap.put(category,subcategory);
		}
	}

	/**
	 * Returns the cached sub-filter for a category position, or 0 (the first sub-filter) when none
	 * is stored, for example after show() cleared the caches.
	 */
	public int getCachedSubcategory(int category) {
		int value = 0;
		if (!tapResortConfig.cachedSelectedSubcategoryHashMap.isEmpty()	&& tapResortConfig.cachedSelectedSubcategoryHashMap
				.containsKey(category)) {
			value = (int) tapResortConfig.cachedSelectedSubcategoryHashMap.get(category);
		}
		return value;
	}
	/**
	 * The key is a two-element list [category position, sub-filter index]. ArrayList equality and
	 * hash codes depend on content, so a newly built list with the same two numbers finds this
	 * entry in a hash map. Callers build a fresh list each time, and a stored key list is not
	 * changed afterwards.
	 */
	public void cacheItems(ArrayList<Integer> category ,int firstItemIndex) {
		if (!tapResortConfig.cachedSelectedItemsHashMap.isEmpty() && tapResortConfig.cachedSelectedItemsHashMap
				.containsKey(category)) {
			int value = (int) tapResortConfig.cachedSelectedItemsHashMap.get(category);
			if (value != firstItemIndex) {
				tapResortConfig.cachedSelectedItemsHashMap.remove(category);
				tapResortConfig.cachedSelectedItemsHashMap.put(category, firstItemIndex);
			}
		} else {
			tapResortConfig.cachedSelectedItemsHashMap.put(category, firstItemIndex);
		}
	}

	/**
	 * Returns the cached first visible item for a [category, sub-filter] key, or 0 when none is
	 * stored, so a pair not seen before opens at its first page.
	 */
	public int getCachedItems(ArrayList category) {
		int value=0;
		if (!tapResortConfig.cachedSelectedItemsHashMap.isEmpty()	&& tapResortConfig.cachedSelectedItemsHashMap.containsKey(category)) {
			value = (int) tapResortConfig.cachedSelectedItemsHashMap.get(category);
		}
		return value;
	}
	/**
	 * Empties both position caches; show() calls this when resetShopOrder is set.
	 */
	private void clearCacheItemsAndSubCategory() {
		tapResortConfig.cachedSelectedItemsHashMap.clear();
		tapResortConfig.cachedSelectedSubcategoryHashMap.clear();
	}
	
	
	/**
	 * A one-shot 500 ms delay: ticks do nothing, and onFinish makes the grid visible and marks the
	 * shop as showing in TapResortConfig.
	 */
	private class SplashCounter extends CountDownTimer{

	    public SplashCounter(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onFinish() {
	    	shopGridView.setVisibility(View.VISIBLE);
	    	tapResortConfig.isShowingShop = true;
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	    }
	}
	

/**
 * Shows the existing dialog again without resetting its state or rebuilding the grid, unlike
 * show().
 */
public void showStoreDialog() {
		storeDialog.show();
	}
	
  /**
   * Opens the grid cell at position, mapped through shopManager.categoryOrder. "iotd" opens
   * nothing here, and "buy_shells" opens the shell purchase view when that cell is enabled. Any
   * other category resets the slots and paging, records its index and shows its gallery.
   * shopCategory is replaced in every case, and the close button image is fetched again because
   * dismiss recycles tagged drawables.
   */
  public void openStoreItemGallery(int position) {
		String[] storeCategoryOrder = shopManager.categoryOrder;
		shopCategory = (ShopCategory) shopManager.getCategories().get(storeCategoryOrder[position]);
		if(!storeCategoryOrder[position].equalsIgnoreCase("iotd")){
			if(storeCategoryOrder[position].equalsIgnoreCase("buy_shells"))
			{
				if(isBuyShellsIconEnabled)
				{
					tapResortConfig.isShowingShop = false;
					ShellsGalleryView shellsGalleryInShop = new ShellsGalleryView(context);
					shellsGalleryInShop.showListOfAvailableShells();
				}
			}
			else
			{
				initializeView();
				shopCategoryIndex = position;
				showStoreItem(position);
				tapResortConfig.isShowingShop = false;
			}
		}
		bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "StoreManager");
		closeButton.setBackgroundDrawable(bitmapDrawable);
   }
  
		/**
		 * Switches to the gallery state for the current shopCategory and restores its last
		 * sub-filter and page from the caches.
		 */
		private void showStoreItem(int position) {
		int filterSize = shopCategory.getSubFilters().size();
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_shop_back_button", "StoreManager");
		shopGridView.setVisibility(View.GONE);
		storeContainer.setVisibility(View.VISIBLE);
		storeTitle.setText(""+shopCategory.category.toUpperCase()+"");
		storeTitle.setVisibility(View.VISIBLE);
		shopStoreTitle.setVisibility(View.VISIBLE);
		shopTitle.setVisibility(View.GONE);
		myState = 2;
		shopSubCategoryIndex = getCachedSubcategory(position);
		// Tabs are built only when there are at least two sub-filters. The old buttons have their
		// drawable callbacks released and are removed first, so index i in catagoryButton matches
		// sub-filter i, which catagoryListener depends on.
		if(filterSize > 1){
			resourceManager.releaseCallBacksOfDrawables(catagoryContainer);
			catagoryContainer.removeAllViews();
			catagoryButton.clear();
			for(int i=0; i < filterSize; i++){
				Button subFilterButton = new Button(context.getApplicationContext());
				if(i == shopSubCategoryIndex){
					drawable = (String) ((HashMap) shopCategory.getSubFilters().get(i)).get("ButtonOn");
				}else{
					drawable = (String) ((HashMap) shopCategory.getSubFilters().get(i)).get("ButtonOff");
				}
				
				bitmapDrawable=resourceManager.getBitmapDrawableCached(drawable, "StoreManager");
				// Each tab is sized from its image's intrinsic size, scaled by the screen ratios.
				// Example: a 60 × 30 image with both ratios 1.5 gives a 90 × 45 button.
				int width = (int) (bitmapDrawable.getIntrinsicWidth() * tapResortConfig.widthFactorRatio);
				int height = (int) (bitmapDrawable.getIntrinsicHeight() * tapResortConfig.heightFactorRatio);
				
				subFilterButton.setBackgroundDrawable(bitmapDrawable);
				subFilterButton.setHeight(height);
				subFilterButton.setWidth(width);
				subFilterButton.setOnClickListener(catagoryListener);
				catagoryButton.add( i, subFilterButton);
				catagoryContainer.addView(subFilterButton);
				
			}
			catagoryContainer.setVisibility(View.VISIBLE);
		} else {
			// With a single sub-filter the tab row is hidden, and the cached sub-filter index (or
			// 0) is used.
			catagoryContainer.setVisibility(View.GONE);
		}
		itemWaitBar.setVisibility(View.VISIBLE);
		// The page key uses the grid position as the category. openStoreItemGallery sets
		// shopCategoryIndex to the same position just before this call, so the paging handlers
		// read and write the same cache entries.
		category = new ArrayList<Integer>(2);
		category.add(position);
		category.add(shopSubCategoryIndex);
		firstItemIndex = getCachedItems(category);
		lastItemIndex = firstItemIndex + 2;
		setItems(firstItemIndex,lastItemIndex,shopSubCategoryIndex);
	}

	/**
	 * Grid adapter with one cell per shop category: it picks each cell's icon and an optional
	 * badge, hides the main spinner when the last cell is built, and opens the category when a
	 * cell is clicked.
	 */
	private class StoreAdapter extends BaseAdapter {
		private ArrayList<BuildingBean> categoryAllBuildings = new ArrayList<BuildingBean> ();
		private HashMap<String, Object> categoryDisplayEntry = new HashMap<String, Object>();
		private HashMap<String, Object> config = new HashMap<String, Object>();
		private Context context ; 
		private Object[] badge = null;
		
		public StoreAdapter(Context con) {
			context = con;
		}	
		/**
		 * Drops the references to the cached lists and maps when the adapter is finalized, then
		 * chains to the superclass finalize.
		 */
		@Override
		public void finalize() {
			categoryAllBuildings = null;
			categoryDisplayEntry = null;
			config = null;
			try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		/**
		 * The cell count equals the number of category button entries in ShopManager; getView
		 * indexes categoryOrder with the same positions.
		 */
		public int getCount() {
			int size=  shopManager.categoryButton.size();
			Log.d("size",""+size);
			return size > 0 ? size : 0;
		}
		@Override
		public Object getItem(int position) {
			
			return position;
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The cell layout is looked up by name at runtime, and a recycled cell skips
				// inflation.
				convertView = (RelativeLayout) View.inflate(context, context.getResources().getIdentifier("gridelement", "layout","com.telvaria.tapresort.party.android"), null);
			}
			// the click listener reads the category position from the tag, also for recycled views
			convertView.setTag(position);
			ImageView categoryImage = (ImageView) convertView.findViewById(R.id.ImageView01);
			ImageView badgeImage = (ImageView) convertView.findViewById(R.id.BadgeImage);
			String order = shopManager.categoryOrder[position];
			String categoryImageName = null;
			
			// buy_shells shows its icon only while isBuyShellsIconEnabled, iotd gets no icon here,
			// and every other category uses its button image from ShopManager. The badge view is
			// hidden for the two special cells.
			if ("buy_shells".equals(order)) {
				if(isBuyShellsIconEnabled)
				{
					categoryImageName = "b_buy_shells";
				}
				else
				{
					categoryImageName = null;
				}
				badgeImage.setVisibility(View.GONE);
			} 
			else if("iotd".equals(order)){
				badgeImage.setVisibility(View.GONE);	
				
			}
			else {
				categoryImageName = shopManager.categoryButton.get(order);
			}
			if (categoryImageName != null) {
				Log.d("Image",""+categoryImageName);
				bitmapDrawable=resourceManager.getBitmapDrawableCached(categoryImageName, "StoreManager");
				categoryImage.setImageDrawable(bitmapDrawable);
			}

			// The badge comes from the first building in list order that matches any
			// categoryDisplay filter. Only the first badge of that entry is used, and both loops
			// stop once it is found; with no match, no badge is set.
			String badgeImageName = null;
			if(shopManager.getCategory(order)!=null){
				categoryAllBuildings = shopManager.getCategory(order).getCategoryAllBuildings();
			}
			boolean loop = false;
			
			for (int i = 0; i < categoryAllBuildings.size(); i++) {
				int size = shopManager.categoryDisplay.size();
				for (int j = 0; j < size; j++) {
					categoryDisplayEntry = shopManager.categoryDisplay.get(j);
					String filter = (String) categoryDisplayEntry.get("filter");
					
					boolean evaluation = predicateEvaluator.evaluateDisplayPredicate(categoryAllBuildings.get(i),filter, order);
					if (evaluation) {
						
						config = (HashMap<String, Object>) categoryDisplayEntry.get("config");
						badge = (Object[]) config.get("badges");
						badgeImageName = (String) badge[0];
						loop = true;
						break;
					}
				}
				if (loop) {
					break;
				}
			}
			
			if(badgeImageName!=null){
				bitmapDrawable=resourceManager.getBitmapDrawableCached(badgeImageName, "StoreManager");
				badgeImage.setBackgroundDrawable(bitmapDrawable);
				}
			// The wait spinner shown by show() is hidden when the last cell's view is built.
			if (position == shopManager.categoryButton.size() - 1) {
			
				waitBar.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				if(v!=null ){
					// Thumbnails fetched under "ItemAdapter" for the previous category are
					// recycled before the new category opens; the position comes from the tag set
					// in getView.
					resourceManager.recycleClassLevelBitmapDrawables("ItemAdapter");
					resourceManager.recycleClassLevelDrawables("ItemAdapter");
					int position = Integer.parseInt(v.getTag().toString());
					openStoreItemGallery(position);
				}
				
			}
		};
		
	}
	

}
