/*
 * Announces a reached goal in a modal dialog that shows a resort grade and a shell reward. The
 * constructor inflates the layout once and installs a key listener. Each call to show(grade,
 * count) reapplies fonts, texts, the close button's drawable (tagged "NewGoal") and its listener,
 * so one instance can be shown repeatedly. For example, show("Gold", 20) displays "Gold!" and "You
 * earned 20 Shells as a Reward!".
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

public class NewGoal{
	private Context context=null;
	private Button closeButton=null;
	Dialog goalDialog = null;
	private View view=null;
	private ResourceManager resourceManager = null;
	private BitmapDrawable bitmapDrawable = null;
	private LayoutInflater layoutInflater;
	private TextView resortClassText=null;
	private TextView rewardedShells=null;
	private TextView title=null;
	private TextView goalBody =null;
	private Activity activity;
	
	private android.view.View.OnClickListener closeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Only cancels the dialog. The drawables stay cached under the "NewGoal" tag.
			goalDialog.cancel();
			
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
	public NewGoal(Context context) {
		
		this.context=context;
		// The context must be an Activity, because it is cast here.
		activity = (Activity)context;
		resourceManager = ResourceManager.getInstance(context);
		layoutInflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.new_goal,(ViewGroup) activity
				.findViewById(R.layout.tapresortgame));
		goalBody = (TextView)view.findViewById(R.id.TextView01);
		closeButton =(Button)view.findViewById(R.id.CloseButton);
		resortClassText = (TextView)view.findViewById(R.id.ResortClass);
		rewardedShells = (TextView)view.findViewById(R.id.EarnedShells);
		title = (TextView)view.findViewById(R.id.TitleText);
		goalDialog = new Dialog(context,  R.style.Transparent);
		goalDialog.setContentView (view);
		goalDialog.setOnKeyListener(onKeyListener);
		
	}
	public void show(String resortGrade, int rewardedShellCount){
		TapResortUtils utils = TapResortUtils.getInstance(context);
		utils.setFontStyle(title, 26, "maft.ttf", Typeface.NORMAL);
		utils.setFontStyle(goalBody, 16, "helvetica.ttf", Typeface.BOLD);
		utils.setFontStyle(resortClassText, 16, "helvetica.ttf", Typeface.BOLD);
		utils.setFontStyle(rewardedShells, 16, "helvetica.ttf", Typeface.BOLD);
		resortClassText.setText(resortGrade+"!");
		rewardedShells.setText("You earned "+rewardedShellCount+" Shells as a Reward!");
		closeButton.setEnabled(true);
		closeButton.setClickable(true);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button","NewGoal");
		closeButton.setBackgroundDrawable(bitmapDrawable);
		closeButton.setOnClickListener(closeButtonListener);
		goalDialog.show();
		
	}
	
	
}
