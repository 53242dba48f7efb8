/*
 * Handles a store purchase by checking the player's attraction count against the limit of their
 * user level. When a visitable building would exceed that limit, it fills a fresh limit layout and
 * shows it in a dialog that is created once and reused. Otherwise it creates the building at a
 * point chosen by the current resort, adds it in moving state and opens the move popup on it. The
 * dialog's key listener is attached in the constructor, so it applies to each showing.
 */
package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.store.listener.StoreItemListener;

public class TapResortOnBuyListener implements OnBuyListener {

	private Context context = null;
	private TapResortConfig config = null;
	/**
	 * Built once in the constructor; each limit hit only swaps in a newly inflated content view
	 * before showing it.
	 */
	Dialog buildingLimitDialog = null;
	private Button closeButton = null;

	private ResourceManager resourceManager = null;

	private BitmapDrawable bitmapDrawable = null;

	private View limitView = null; 
	
	private LayoutInflater layoutInflater = null;
	private Activity activity = null;



	//**********************************************************************************************
	//  Function Name: 		TapResortOnBuyListener
	//  Notes:
	//**********************************************************************************************
	public TapResortOnBuyListener(Context context) 
	{
		this.context = context; 
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		config = TapResortConfig.getInstance(context);
		resourceManager = ResourceManager.getInstance(context);

		buildingLimitDialog = new Dialog(context, R.style.Transparent);

		buildingLimitDialog.setOnKeyListener(onKeyListener);
	}                   

	
	//**********************************************************************************************
	//  Function Name: 		onBuy
	//  Notes: shows the building limit screen if no more attractions can be placed; otherwise
	// places the new building and shows the move popup
	//**********************************************************************************************
	public void onBuy(BuildingBean buildingItem, String CategoryName) {
		int numberOfAttractions = config.totalNumberOfAttractions();
		
		// Only buildings with canBeVisited count against the limit, and the limit is reached when
		// the count equals or exceeds the level's maximum. With a maximum of 10 and 10 attractions
		// already placed, the limit screen is shown.
		if(buildingItem.canBeVisited && numberOfAttractions>= config.currentUser.level.maxAttractions() ){
			// show Limit Screen 
			Log.d("Building", "Can't Place building Limit Exceeded");
			
			
			// Find what level you are allowed to place this item
			int nextLevelIsAllowed = -1;
			// Walks up the level chain until a level allows more than the current count; if the
			// chain runs out, nextLevelIsAllowed keeps -1 and that value appears in both texts.
			// Example: 12 attractions, current max 10, next max 12, the one after max 15, so the
			// loop stops on the third level and its id is used.
			UserLevel nextLevel = config.currentUser.level;
			while(nextLevel!=null &&  numberOfAttractions >= nextLevel.maxAttractions()){
				nextLevel = nextLevel.nextLevel;
			}
			if(nextLevel!=null){
				nextLevelIsAllowed = nextLevel.id; 
			}
			
			// A new view is inflated on every limit hit, so the close button is looked up again
			// below and its listener is bound to the button of this view.
			limitView  = layoutInflater.inflate(R.layout.building_limit_ui, 
					(ViewGroup)activity.findViewById(R.layout.tapresortgame));
			
			// Set Text info
			TextView levelText =  (TextView) limitView.findViewById(R.id.LevelText);
			levelText.setText("more building slots at Level " + nextLevelIsAllowed +". Level up by");
			
			// Set Title info
			TextView titleText =  (TextView) limitView.findViewById(R.id.TitleText);
			titleText.setText("More Buildings at Level "+ nextLevelIsAllowed +"!");
			
			TextView textView01 =  (TextView) limitView.findViewById(R.id.TextView01);
			
			TextView upgradeText =  (TextView) limitView.findViewById(R.id.UpgradeText);
			
			TextView luxuryText =  (TextView) limitView.findViewById(R.id.LuxuryText);
			
			// Set Font Style
			TapResortUtils utils = TapResortUtils.getInstance(context);
			utils.setFontStyle(titleText, 26, "maft.ttf", Typeface.NORMAL);
			utils.setFontStyle(levelText, 16, "helvetica.ttf", Typeface.BOLD);
			utils.setFontStyle(textView01, 16, "helvetica.ttf", Typeface.BOLD);
			utils.setFontStyle(upgradeText, 16, "helvetica.ttf", Typeface.BOLD);
			utils.setFontStyle(luxuryText, 16, "helvetica.ttf", Typeface.BOLD);
			
			closeButton = (Button) limitView.findViewById(R.id.CloseButton);
			closeButton.setEnabled(true);
			closeButton.setClickable(true);
			
			// Set Close View button
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "TapResortOnBuyListener"); 
			closeButton.setBackgroundDrawable(bitmapDrawable);
			
			closeButton.setOnClickListener(closeButtonListener);	
			
			// add layer
			buildingLimitDialog.setContentView(limitView);	
			buildingLimitDialog.show();
			
		}else{	
			// The building starts with the first-time flag and in moving state, so the player
			// places it through the move popup rather than it being fixed at this point.
			Point point = config.currResort.getDisplayPointForNewBuilding();
			Building building = new Building(buildingItem, 
					point.x, point.y, config.currResort, context);
			building.setFirstTime(true);

			building.setTouchListener(new StoreItemListener(context));
			config.currResort.addChild(building);
			building.setMoving(true);

			ResortItemMovePopup movePopup = ResortItemMovePopup
					.initResortItemMovePopup(context);
			// Any popup still open for an earlier item is hidden first, so the popup then targets
			// only the new building.
			if (ResortItemMovePopup.isShowingMovePopup())
				movePopup.hidePopup();

			movePopup.showPopup(building);
			// Called after showPopup, once the popup has its building, to place the popup relative
			// to it.
			movePopup.updatePosition();
		}
	}

	/*
	 *	Close button for limit confirmation box 
	 */
	private OnClickListener closeButtonListener = new OnClickListener() {
		public void onClick(View arg0) {
			// Cancels rather than recreating the dialog, so the same instance is shown again on
			// the next limit hit.
			buildingLimitDialog.cancel();
		}
	};

	
	/*
	 *	Consumes the menu and search keys while the limit dialog is shown
	 */
	private OnKeyListener onKeyListener = new OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Returning true consumes these two keys; every other key returns false and keeps its
			// default dialog handling, such as back closing it.
			if (keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

			return false;

		}
	};
	
	
	
}
