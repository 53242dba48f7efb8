/*
 * Announces a newly reached level in a modal dialog, with one row of badge images for that level.
 * The constructor captures currentUser.level once, so later level changes are not reflected in
 * this instance. It also sizes the grid to one column per badge and attaches the adapter. show()
 * sets fonts, the scaled grid width and the close button, and the close listener cancels the
 * dialog and releases the drawable callbacks of the view.
 */
package com.telvaria.tapresort.party.android.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

public class NewLevel{

	private Context context=null;
	private TapResortConfig tapResortConfig=null;
	private GridView levelGrid=null;
	private ResourceManager resourceManager=null;
	private RelativeLayout gridContainer=null;
	private TextView levelTitle=null;
	private LayoutInflater layoutInflater;
	private View view=null;
	BitmapDrawable  bitmapDrawable=null;
	private Button closeButton=null;
	private UserLevel currentLevel=null;
	private Activity activity;
	Dialog levelDialog=null;
	private android.view.View.OnClickListener closeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			levelDialog.cancel();
			resourceManager.releaseCallBacksOfDrawables(view);
			
		}
	};
	
	
	// Swallows search and menu keys.
	private DialogInterface.OnKeyListener onKeyListener= new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_SEARCH ||
					keyCode == KeyEvent.KEYCODE_MENU)
			{
				return true;
			}
			
			
			// Back is not consumed, so the dialog's default handling cancels it.
			return false;
		}
	}; 
	public NewLevel(Context context){
		
		this.context=context;
		resourceManager = ResourceManager.getInstance(context);
		currentLevel = TapResortConfig.getInstance(context).currentUser.level;
		activity = (Activity)context;
		layoutInflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.new_level_badges,(ViewGroup) activity
				.findViewById(R.layout.tapresortgame));
		tapResortConfig= TapResortConfig.getInstance(context);
		closeButton = (Button)view.findViewById(R.id.CloseButton);
		gridContainer = (RelativeLayout)view.findViewById(R.id.GridContainer);
		levelTitle = (TextView)view.findViewById(R.id.TitleText);
		levelGrid = (GridView)view.findViewById(R.id.levelGrid);
		// One column per badge keeps every badge on a single row.
		levelGrid.setNumColumns(currentLevel.badges.length);
		levelGrid.setAdapter(new  LevelAdapter( context));
		levelTitle.setText("You have reached level "+currentLevel.id+"!");
		levelDialog = new Dialog(context,  R.style.Transparent);
		levelDialog.setContentView (view);
		levelDialog.setOnKeyListener(onKeyListener);
	}
	public void show(){
		TapResortUtils utils = TapResortUtils.getInstance(context);
		utils.setFontStyle(levelTitle, 24, "maft.ttf", Typeface.NORMAL);
		// Each badge column gets 75 units scaled by widthFactorRatio. With 3 badges and a ratio of
		// 1.5, the width is (int)337.5, which is 337.
		int scaledWidth = (int)(currentLevel.badges.length * (75) * tapResortConfig.widthFactorRatio);
		levelGrid.getLayoutParams().width = scaledWidth;
		// The container backdrop is loaded only when the level has badges.
		if(currentLevel.badges.length> 0){
			bitmapDrawable=resourceManager.getBitmapDrawableCached("now_available_bg","NewLevel");
			gridContainer.setBackgroundDrawable(bitmapDrawable);
		}
		closeButton.setEnabled(true);
		closeButton.setClickable(true);
		bitmapDrawable =resourceManager.getBitmapDrawableCached("tr_7_modal_close_button","NewLevel");
		closeButton.setBackgroundDrawable(bitmapDrawable);
		closeButton.setOnClickListener(closeButtonListener);
		
		levelDialog.show();
	}
	private class LevelAdapter extends BaseAdapter{
		private Context context=null;
		/**
		 * Holds the name of the last badge looked up.
		 */
		private String drawable=null;
		
		public LevelAdapter(Context context) {
			
			this.context=context;
		}

		@Override
		public int getCount() {
			int count = currentLevel.badges.length;
			if(count>=0)
			{
				return count;
			}
			else
			{
				return 0;
			}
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
			
			if(convertView == null){
				convertView=(RelativeLayout) View.inflate(context,
						context.getResources().getIdentifier("level_badge_item", "layout", "com.telvaria.tapresort.party.android"), null);
			}
			RelativeLayout parentLayout = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout02);
			ImageView bgImage = (ImageView)convertView.findViewById(R.id.ItemImage);
			// Each cell first gets the "tr_empty" backdrop, then its badge image by name from
			// badges[position].
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_empty","NewLevel");
			parentLayout.setBackgroundDrawable(bitmapDrawable);
			drawable = currentLevel.badges[position];
			bitmapDrawable = resourceManager.getBitmapDrawableCached(drawable,"NewLevel");
			if(bitmapDrawable!=null){
				bgImage.setBackgroundDrawable(bitmapDrawable);
			}
			else {
				// When a badge drawable is missing, the name is logged and the whole cell is
				// hidden instead of showing an empty frame.
				Log.d("levelBadge","not found "+drawable);
				convertView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
}
