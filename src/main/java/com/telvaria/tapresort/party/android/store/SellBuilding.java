package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

/**
 * Modal that sells a placed building for half of its accumulated cost, converted to cash, and
 * removes it from the resort.
 */
public class SellBuilding {
	
	Context context = null;
	
	private static int titleDefaultTextSize = 26;
	private static int sellItemDefaultTextSize = 18;
	
	private Dialog sellDialog = null;  // store dialog box pop up window
	private View view = null;
	private TextView titleText = null;  // store dialog box top title
	private TextView sellItem = null;   // sell item text
	private ImageView currencyImage = null; // image of cash or shell
	private TextView sellPrice = null;  // price in cash or shell
	
	private ImageView itemImage = null; // type of sell building type
	private LinearLayout categoryBonusContainer = null;

	
	private RelativeLayout sellItemBackground = null;
	
	private Button sellConfirmButton = null; // sell button (Green)
	private Button sellDialogCloseButton = null;  // close sell dialog window(red X)
	
	private int cashCost = 0;	  // cost of buliding in cash
	private int shellsCost = 0;	  // cost of buliding in shell
	
	private TapResortConfig tapResortConfig = null;  // singleton
	
	private Building building = null;
	private BuildingLevel currentLevel = null;
	
	private int titleWidth = 300;
	private String sellItemString = new String();
	private String titleString = new String();
	
	private boolean doubleTapFlag = true;
	
	
	private ResourceManager resourceManager = null;
	private Activity activity;
	private LayoutInflater layoutInflater;
	
	//**********************************************************************************************
	//  Function Name: 		getDoubleTapFlag
	//  Notes: returns true while the sell button has not yet been tapped for the open dialog
	//**********************************************************************************************
	public boolean getDoubleTapFlag(){
		return doubleTapFlag;
	
	}
	//**********************************************************************************************
	//  Function Name: 		setDoubleTapTrue
	//  Notes: 
	//**********************************************************************************************
	public void setDoubleTapTrue(){
		
		doubleTapFlag = true;	
	}
	
	//**********************************************************************************************
	//  Function Name: 		setDoubleTapFalse
	//  Notes: 
	//**********************************************************************************************
	public void setDoubleTapFalse(){
		doubleTapFlag = false;
	
	}
	
	/**
	 * The context must be an Activity, because it is cast to Activity to get the inflater. All
	 * views are inflated once here and reused on every show.
	 */
	public SellBuilding(Context context) {
		
		this.context = context;
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view  = layoutInflater.inflate(R.layout.sell_item, 
				(ViewGroup)activity.findViewById(R.layout.tapresortgame));
		
		sellItemBackground =(RelativeLayout) view.findViewById(R.id.RelativeLayout02);
		
		// Set building Title text info
		titleText = (TextView) view.findViewById(R.id.SellItemTitle);

		// Set building image info 
		itemImage = (ImageView) view.findViewById(R.id.ItemImage);
		
		// Set building item text info
		sellItem = (TextView) view.findViewById(R.id.SellText);
		
		// Set currency image info
		currencyImage = (ImageView) view.findViewById(R.id.CurrencyImage);

		// Set building price info
		sellPrice = (TextView) view.findViewById(R.id.SellPrice);
		
		// Confirm button tap on 
		sellConfirmButton   = (Button) view.findViewById(R.id.SellConfirmButton);
		
		categoryBonusContainer = (LinearLayout) view.findViewById(R.id.catagoryBonusContainer);
		
		// Close button
		sellDialogCloseButton = (Button) view.findViewById(R.id.CloseButton);
		
		tapResortConfig = TapResortConfig.getInstance(context);
		
		resourceManager = ResourceManager.getInstance(context);
		
		sellDialog = new Dialog(context ,R.style.Transparent);
		sellDialog.setContentView(view);
		
	}
	
	//**********************************************************************************************
	//  Function Name: 		show 
	//  Notes:
	//**********************************************************************************************
	public void show(Building building) {
		this.building = building;
		// State 2 shows the level being upgraded to rather than the current one, so the title,
		// image and bonuses match the price computed by calculateSellPrice().
		if(building.getBuildingState()==2)
			currentLevel = building.getCurrentLevel().nextUpgrade;
		else 
			currentLevel = building.getCurrentLevel();
		// Must run before showSellDialog(), which displays cashCost.
		calculateSellPrice();
		showSellDialog();
	}
	
	//**********************************************************************************************
	//  Function Name: 		calculateSellPrice 
	//  Notes: calculates total price of selling buliding taking into account
	// and upgrading leves
	//**********************************************************************************************
	private void calculateSellPrice() {
		
		
		BuildingLevel level = building.getBuildingBean().getBaseLevel();
		
		BuildingLevel compareLevel = null;
		// State 2 stops one level later so that the upgrade already paid for is included in the
		// total, matching the level chosen in show().
		if(building.getBuildingState() == 2)
			compareLevel = building.getCurrentLevel().nextUpgrade.nextUpgrade;
		else
			compareLevel = building.getCurrentLevel().nextUpgrade;
		
		cashCost = 0;
		shellsCost = 0;
		// Sums every level from the base up to, but not including, compareLevel. For example, with
		// a base costing 100 and one upgrade costing 50, a building at that upgrade totals 150.
		// The loop body always runs at least once, so the base level is always counted.
		do{
			cashCost += level.costInCash;
			shellsCost += level.costInShells;
			level = level.nextUpgrade;
		}
		while(compareLevel!=level);
			
		// Shell spending is converted to cash at the configured rate, so the sale is priced in
		// cash only. For example, 4 shells at 25 coins each add 100 to cashCost.
		float shellRate = tapResortConfig.getCoinsPerShell();
		cashCost += (int) (shellsCost*shellRate);
		Log.d("sell",""+cashCost);
		// Cleared after conversion because the shell amount now lives inside cashCost. The sell
		// listener's shell refund and premium tracking read this value.
		shellsCost = 0;
	
		
	}
	
	//**********************************************************************************************
	//  Function Name: 		showSellDialog 
	//  Notes: sets style of pop up windows and adds listener if sell button or close button is tapped on
	//**********************************************************************************************
	private void showSellDialog() {
	
		// Update Text with Items Title
		titleString = "Sell " +currentLevel.description + "?";
		titleText.setText(titleString);
		
		
		// Set Font Style
		TapResortUtils utils = TapResortUtils.getInstance(context);
		// Shrinks the title so it fits in titleWidth pixels. Text that already fits keeps the
		// default size.
		int textSize = (int) adjustTextSize(titleString, titleWidth, titleDefaultTextSize);
		utils.setFontStyle(titleText, textSize, "maft.ttf", Typeface.NORMAL);
		
		// Update Text with Items
		sellItemString = "Sell " +currentLevel.description + " for";
		sellItem.setText(sellItemString);
		textSize = (int) adjustTextSize(sellItemString, titleWidth, sellItemDefaultTextSize);
		utils.setFontStyle(sellItem, textSize, "helvetica.ttf", Typeface.BOLD);
		
		
		// Set Sell Price
		sellPrice.setText(cashCost/2 + "?");
		
		BuildingCategoryManager buildingCategoryManager
		= BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		
		// Adds one tile per promoted category that has a bonus entry. Null entries and categories
		// without a bonus are skipped.
		int size = currentLevel.promotedBuildingCategories().length;
		
		// Tile size is scaled from a 41 by 23 base by the screen ratio factors.
		int containerWidth = (int) (41*tapResortConfig.widthFactorRatio );
		int containerHeight = (int) (23*tapResortConfig.heightFactorRatio );
		for(int i =0; i<size; i++){
			if(currentLevel.promotedBuildingCategories()[i] != null){
				String promotedBuildingCategory = currentLevel.promotedBuildingCategories()[i];
			if(currentLevel.catagoryBonuses.containsKey(promotedBuildingCategory)){
				int bonus = currentLevel.catagoryBonuses.get(promotedBuildingCategory);
				String imgFile = buildingCategoryManager.categoryInformation
						.get(promotedBuildingCategory).menuTab;
				BitmapDrawable bd = resourceManager.getBitmapDrawableCached(imgFile,"SellBuilding");
				TextView catBonus = new TextView(context.getApplicationContext());
				catBonus.setText(bonus+"");
				catBonus.setBackgroundDrawable(bd);
				catBonus.setGravity(Gravity.RIGHT);
				catBonus.setTextColor(Color.WHITE);
				catBonus.setWidth(containerWidth);
				catBonus.setHeight(containerHeight);
				categoryBonusContainer.addView(catBonus);
			}
			}
		}
		
		BitmapDrawable bitmapDrawable = null; 
		
		// Set background drawable		
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_sell_modal_in", "SellBuilding"); 
		sellItemBackground.setBackgroundDrawable(bitmapDrawable);	
			
		// Set Cash Image
		bitmapDrawable = resourceManager.getBitmapDrawableCached("coin_turn_1", "SellBuilding"); 
		currencyImage.setBackgroundDrawable(bitmapDrawable);

		// Set Drawable for Image of Items
		bitmapDrawable = resourceManager.getBitmapDrawableCached(currentLevel.image, "SellBuilding"); 
		itemImage.setBackgroundDrawable(bitmapDrawable);

		// Set Button Confirm
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_confirm_sell", "SellBuilding"); 
		sellConfirmButton.setBackgroundDrawable(bitmapDrawable);
		// Listeners are set on every show, replacing any earlier ones.
		sellConfirmButton.setOnClickListener(sellBuildingListener); // adds click event listener
		
		// Set Close Button
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "SellBuilding"); 
		sellDialogCloseButton.setBackgroundDrawable(bitmapDrawable);
		sellDialogCloseButton.setOnClickListener(sellDialogCloseButtonListener); // add click event listener

		
		sellDialog.show();		
		
	}
	
	//**********************************************************************************************
	//  Function Name: 		adjustTextSize
	//  Notes: shrinks the text size until the text fits into maxWidth
	//**********************************************************************************************
	public  float adjustTextSize(String s, int maxWidth, int defaultSize) {  
		// Each step lowers the size by one and re-measures. The loop stops at the first size whose
		// text width is within maxWidth.
		int currentTextSize = defaultSize; 
		TextView te = new TextView(context);
		te.setText(s);
		te.setTextSize(defaultSize);
		float textWidth = (int)te.getPaint().measureText(s);   
		

		while ((int) textWidth > maxWidth) {  
			currentTextSize--; 
			te.setTextSize(currentTextSize);
			textWidth = te.getPaint().measureText(s);  
		}
		
		// getTextSize() reports the size in pixels after scaling, so it is compared with the
		// default before being returned.
		if(te.getTextSize()<defaultSize)
			return te.getTextSize();
		else 
			return defaultSize;
	}
	
	
	//**********************************************************************************************
	//  Function Name: 		sellBuildingListener
	//  Notes: sells the building once, refunding half of its cost and removing it from the resort
	//**********************************************************************************************
	private OnClickListener sellBuildingListener = new OnClickListener() {
		
		public void onClick(View v) {
			// Ignores repeated taps so one sale cannot pay out twice. The flag is reset only in
			// hide().
			if (!getDoubleTapFlag()) {
				return;
			}
			setDoubleTapFalse();
			// Add cash
			tapResortConfig.addUserCash(cashCost/2);
			
			// Add Shells
			tapResortConfig.currentUser.subSpentShells(shellsCost/2);
			
			// Premium tracking records only sales that refunded shells, at half the shell amount.
			if (shellsCost > 0) {
				// calculating the island Number for selling the one premium building
				int playerIslandNumber = tapResortConfig.currentUser.getIslandNumberByIdentifier(tapResortConfig.currResort.islandTypeID);
				tapResortConfig.trackingData.addSalePremiumTransactionIslandPremiumProceeds(building, playerIslandNumber, (shellsCost/2));
			}
			
			// Remove 
			tapResortConfig.currResort.removeGameObj(building);

			// Recycle
			building.recycle();

			// Category levels and the score board are recomputed after the building is removed, so
			// its bonuses stop counting.
			tapResortConfig.currResort.computeCategoryLevels();
			tapResortConfig.activity.updateScoreBoard(false,false);
			
			// Marks the game as changed so the sale is persisted.
			SaveGameManager.getInstance(context).setSaveNeeded(true);
			
			hide();
		}
	};
	
	
  
	/**
	 *	Cancels the sell dialog.
	 */
	private void hide() {
		// Re-arms the sell button for the next time the dialog opens.
		setDoubleTapTrue();
		sellDialog.cancel();

		// Drawable callbacks are released after the dialog is cancelled, so the view is no longer
		// shown when they are detached.
		resourceManager.releaseCallBacksOfDrawables(view);

		view=null;
	}

	private OnClickListener sellDialogCloseButtonListener = new OnClickListener() {


		public void onClick(View arg0) {
			
			hide();
			
		}
	
	};
}
