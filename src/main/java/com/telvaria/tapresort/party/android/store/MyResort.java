/*
 * Shows a modal dialog with a grid of six island slots for the current user, which the inner
 * adapter draws as locked, owned, next to buy, or blocked until earlier islands are bought. The
 * constructor inflates the layout once, loads drawables cached under the "MyResort" tag and wires
 * the key, dismiss and close listeners. show() then attaches a fresh adapter and sets
 * isShowingMyResort on the shared TapResortConfig. Slot taps either switch the current resort or
 * open an AvailableIslands purchase dialog. The close button, back key, back slot and resort
 * switch all end in hideDialog(), which nulls the grid and view that show() relies on, so each
 * display needs a new instance.
 */
package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;

public class MyResort {
	private Context context=null;
	TapResortConfig tapResortConfig=null;
	private GridView resortGrid=null;
	ImageView resortGridBackground=null;
	ResourceManager resourceManager=null;
	private BitmapDrawable  bitmapDrawable  = null;
	private UserLevelsManager userLevelsManager=null;
	private LayoutInflater    layoutInflater;
	private View view;
	private boolean keyDialogUpAfterDown=false;
	private Button closeButton=null;
	Dialog myResortDialog;
	private Activity activity;
	/**
	 * Purchase dialog opened from the next-available slot, kept so hideDialog() can close it along
	 * with this one.
	 */
	public AvailableIslands islands= null;
	
	
	// Swallows search and menu keys; closes the dialog on a full back press.
	private DialogInterface.OnKeyListener onKeyListener= new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			
			if(keyCode == KeyEvent.KEYCODE_SEARCH ||
					keyCode == KeyEvent.KEYCODE_MENU)
			{
				return true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				
				// Recording the down means that a back-key up with no down seen by this dialog,
				// such as one from a press begun before the dialog opened, does not close it.
				keyDialogUpAfterDown=true;
				return true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyDialogUpAfterDown){
				hideDialog();
				return true;
			}
			
			// Any other key falls through to the dialog's normal handling.
			return false;
		}
	}; 
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
    {
        // Also triggered when the dialog is cancelled.
        public void onDismiss(DialogInterface dialog)
        {
        	// Detaches the background first, then asks ResourceManager to recycle the drawables
        	// cached under the "MyResort" tag, including the slot images the adapter loaded under
        	// that tag.
        	bitmapDrawable = null;
        	if(resortGridBackground!=null)
        	resortGridBackground.setBackgroundDrawable(null);
        	resortGridBackground = null;
        	resourceManager.recycleClassLevelBitmapDrawables("MyResort");
        }
    };
    private OnClickListener closeButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			hideDialog();
			
		}
	};
    public MyResort(Context context) {
    	super();
    	this.context=context;
    	tapResortConfig= TapResortConfig.getInstance(context);
    	resourceManager = ResourceManager.getInstance(context);
    	userLevelsManager = UserLevelsManager.getUserLevelManager(context);
    	// The context must be an Activity, because it is cast here and used for inflation.
    	activity = (Activity)context;
        layoutInflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.myresort,(ViewGroup) activity
				.findViewById(R.layout.tapresortgame));
        resortGrid = (GridView)view.findViewById(R.id.resortGrid);
        resortGridBackground = (ImageView)view.findViewById(R.id.resortBackGround);
        // bitmapDrawable is scratch space: each later load overwrites it, so it holds only the
        // last drawable fetched.
        bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_islands_div","MyResort");
		resortGridBackground.setBackgroundDrawable(bitmapDrawable);
		closeButton =(Button)view.findViewById(R.id.CloseButton);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button","MyResort");
		closeButton.setBackgroundDrawable(bitmapDrawable);
		closeButton.setOnClickListener(closeButtonClickListener);
        myResortDialog = new Dialog(context,  R.style.Transparent);
        myResortDialog.setContentView (view);
        // Because the listener consumes the back key, back closes the dialog through hideDialog()
        // rather than through the dialog's own cancel.
        myResortDialog.setOnKeyListener(onKeyListener);
        myResortDialog.setOnDismissListener(onDismissListener);
	}
	public void show(){
		// A new adapter on each show makes the slots reflect the user's current level and owned
		// resorts.
		resortGrid.setAdapter(new MyResortAdapter(context));
		resortGrid.setVisibility(View.VISIBLE);
		myResortDialog.show();
		tapResortConfig.isShowingMyResort=true;
	}
	public void hideDialog(){
		
		// cancel() fires the dismiss listener, which recycles the bitmaps. Any purchase dialog
		// still open is closed next, and only then are the drawable callbacks of the view
		// released.
		if(myResortDialog!=null)
		myResortDialog.cancel();
		if(islands !=null && islands.buyIslandDialog!=null && islands.buyIslandDialog.isShowing()){
			islands.hide();
			islands = null;
		}
		resourceManager.releaseCallBacksOfDrawables(view);
		view=null;
		// Setting both double-tap flags back to true re-arms the slot listeners, which clear the
		// MyResort flag on their first accepted tap.
		tapResortConfig.setDoubleTapFlagToTrue();
		tapResortConfig.setMyResortDoubleTapFlagToTrue();
		view=null;
		resortGrid = null;
		
		tapResortConfig.isShowingMyResort=false;
		
	}
	/**
	 * Level ids index userLevels from 1. For example, a level id of 3 reads userLevels[2]; with an
	 * islandCount of 4 and one owned resort, the result is 3. The result is zero or negative once
	 * owned resorts reach the island count.
	 */
	public int getAvailableResorts(){
		int currentLevelId = tapResortConfig.currentUser.level.id;
		int unlockedResorts = userLevelsManager.userLevels.get(currentLevelId-1).islandCount;
		int availableResorts = unlockedResorts - tapResortConfig.currentUser.getResortsIOwned().size();
		return availableResorts;
	}
	private class MyResortAdapter extends BaseAdapter{
		
    	
    	TapResortUtils utils=null;
    	Context context	;
    	
    	public MyResortAdapter(Context context) {
    		this.context=context;
    		utils = TapResortUtils.getInstance(context);
    		
		}

		@Override
		public int getCount() {
			// Always six slots. Slots at or beyond the level's island count render as locked.
			int count=0;
			count = 6;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled slot views have their visibility, listeners and tag reset on each call.
			if(convertView ==null){
				convertView=(RelativeLayout) View.inflate(context,
						context.getResources().getIdentifier("resortslot", "layout", "com.telvaria.tapresort.party.android"), null);
			}
			
			// The position is stored as the tag so that clickListener can parse it back.
			convertView.setTag(position);
			ImageView resortImage = (ImageView)convertView.findViewById(R.id.ResortImage);
			ImageView availableImage = (ImageView)convertView.findViewById(R.id.AvailableImage);
			ImageView lockImage = (ImageView)convertView.findViewById(R.id.LockImage);
			TextView unlockLevel = (TextView)convertView.findViewById(R.id.unlockLevel);
			ImageView backImage = (ImageView)convertView.findViewById(R.id.BackImage);
			resortImage.setVisibility(View.INVISIBLE);
			availableImage.setVisibility(View.INVISIBLE);
			lockImage.setVisibility(View.INVISIBLE);
			unlockLevel.setVisibility(View.INVISIBLE);
			backImage.setVisibility(View.INVISIBLE);
			backImage.setOnClickListener(null);
			convertView.setOnClickListener(null);
			utils.setFontStyle(unlockLevel, 11, "maft.ttf",Typeface.NORMAL);
			int currentLevelId = tapResortConfig.currentUser.level.id;
        	boolean  thisIslandLocked;
        	// The first islandCount slots are unlocked. With an islandCount of 3, positions 3, 4
        	// and 5 are locked.
        	if(userLevelsManager.userLevels.get(currentLevelId-1).islandCount<=position)
        		thisIslandLocked=true;
        	else
        		thisIslandLocked=false;
			boolean userOwnedResorts = position<tapResortConfig.currentUser.getResortsIOwned().size();
			int ownedResortsSize =  tapResortConfig.currentUser.getResortsIOwned().size();
			// The lock test comes before ownership, so an owned resort at a locked position still
			// shows the lock. Owned resorts fill the leading slots in list order.
			if(thisIslandLocked){
				// A result of -1 shows plain LOCKED. Any other n is shown as n+1, so 4 reads
				// "UNLOCK AT LEVEL 5".
				int unlockLevelNumber = userLevelsManager.getLevelNumberToUnlockIsland(position);
				bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_island_locked_icon","MyResort");
				lockImage.setBackgroundDrawable(bitmapDrawable);
				String text=null;
				
				if(unlockLevelNumber == -1){
					text="LOCKED";
				}
				else {
					text="UNLOCK AT LEVEL "+(unlockLevelNumber+1);
				}
				unlockLevel.setText(text);
				lockImage.setVisibility(View.VISIBLE);
				unlockLevel.setVisibility(View.VISIBLE);
				
			}
			else if(userOwnedResorts){
				final Resort ownedResort = tapResortConfig.currentUser.getResortsIOwned().get(position);
				bitmapDrawable = resourceManager.getBitmapDrawableCached(ownedResort.getIslandBean().thumbName,"MyResort");
				resortImage.setBackgroundDrawable(bitmapDrawable);
				resortImage.setVisibility(View.VISIBLE);
				// The slot of the resort already in play only offers a way back. Every other owned
				// slot switches resorts when tapped.
				if(tapResortConfig.currResort.equals(ownedResort)){
					bitmapDrawable =resourceManager.getBitmapDrawableCached("tr_back_to_island","MyResort");
					backImage.setBackgroundDrawable(bitmapDrawable);
					backImage.setOnClickListener(backListener);
					backImage.setVisibility(View.VISIBLE);
				}
				else{
					convertView.setOnClickListener(clickListener);
				}
			}
			else if(ownedResortsSize == position){
				
				
				bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_available_island","MyResort");
				availableImage.setBackgroundDrawable(bitmapDrawable);
				convertView.setOnClickListener(clickListener);
				availableImage.setVisibility(View.VISIBLE);
			}
			else{
				bitmapDrawable =resourceManager.getBitmapDrawableCached("tr_island_locked_icon","MyResort");
				lockImage.setBackgroundDrawable(bitmapDrawable);
				unlockLevel.setText("Buy Previous Islands First");
				unlockLevel.setVisibility(View.VISIBLE);
				lockImage.setVisibility(View.VISIBLE);
			}
				
			return convertView;
		}
		/**
		 * The double-tap flag lets through only the first tap; hideDialog() sets it back to true.
		 */
		private OnClickListener backListener= new OnClickListener() {
			public void onClick(View v) {
				if(tapResortConfig.getMyResortDoubleTapFlag()){
					tapResortConfig.setMyResortDoubleTapFlagToFalse();
					tapResortConfig.setResortSwitchingInTransition(true);
					tapResortConfig.activity.updateScoreBoard(true,false);
					hideDialog();
					tapResortConfig.setResortSwitchingInTransition(false);
				}
			}
		};
		private OnClickListener clickListener= new OnClickListener() {
			public void onClick(View v) {
				// The flag is cleared before anything else. On the purchase path it stays false,
				// so further slot taps are ignored until hideDialog() runs.
				if(tapResortConfig.getMyResortDoubleTapFlag()){
					tapResortConfig.setMyResortDoubleTapFlagToFalse();
					int position= Integer.parseInt(v.getTag().toString());
					int currentLevelId = tapResortConfig.currentUser.level.id;
		        	boolean  thisIslandLocked;
		        	if(userLevelsManager.userLevels.get(currentLevelId-1).islandCount<=position)
		        		thisIslandLocked=true;
		        	else
		        		thisIslandLocked=false;
					if(position < tapResortConfig.currentUser.getResortsIOwned().size()){
						tapResortConfig.setResortSwitchingInTransition(true);
						Resort resortClicked= tapResortConfig.currentUser.getResortsIOwned().get(position);
						Resort tempResort = 	tapResortConfig.currResort;
						// currResort already points at the clicked resort when the previous one
						// unloads, and the dialog is cancelled before the new resort loads.
						tapResortConfig.currResort = 	resortClicked;
						tempResort.unLoadResort();
						myResortDialog.cancel();
						tapResortConfig.currResort.loadResort();
						if(tapResortConfig.currResort.showNewGoalTag){
							tapResortConfig.activity.newGoalImage.setVisibility(View.VISIBLE);
						}
						else{
							tapResortConfig.activity.newGoalImage.setVisibility(View.GONE);
						}
						tapResortConfig.resortSwitch=true;
						tapResortConfig.currResort.computeCategoryLevels();
						tapResortConfig.activity.updateScoreBoard(true,false);
						tapResortConfig.currResort.activityFirstGoalUpdate=false;
						hideDialog();
						tapResortConfig.setResortSwitchingInTransition(false);
					}
					else if(position == tapResortConfig.currentUser.getResortsIOwned().size() && !thisIslandLocked){
						
						// Stored in islands so that hideDialog() can close the purchase dialog.
						islands = new AvailableIslands(context);
						islands.show(position-1);
						
					}
				}
			}
		};
    }
}
