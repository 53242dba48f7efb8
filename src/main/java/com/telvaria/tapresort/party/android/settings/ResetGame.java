/*
 * Shows a transparent dialog during a game reset and controls which keys it lets through.
 * showDialog sets status to 0 and shows the dialog that the constructor built with "Resetting
 * Game...". showResetSuccessDialog and showResetFailedDialog rewrite the texts of that same view
 * without calling show, so they take effect only on a dialog already on screen. The key listener
 * reads the shared static status to decide whether Back closes the Activity.
 */
package com.telvaria.tapresort.party.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

/**
 * Holds a single reset-progress dialog built from the most recent Activity given; the first Context
 * given must be an Activity.
 */
public class ResetGame {
	private static Context context=null;
	/**
	 * -1 until showDialog sets it to 0; Back closes the Activity only at 1 or 2, and this class
	 * never sets those itself.
	 */
	public static int status=-1;
	public static boolean gameReset=false;
	public static ResetGame resetGame = null;
	private Dialog reSettingProgressDialog = null;
	private LayoutInflater layoutInflater=null;
	private View view = null;
	Activity activity=null;
	private TextView bodyTextTitle=null;
	private TextView bodyText1 =null;
	private TextView bodyText2=null;
	private TextView bodyText3=null;
	private TapResortUtils utils=null;
	
	private ResetGame(Context cont){
		context=cont;
		// A Context that is not an Activity throws ClassCastException here.
		activity=(Activity) context;
		utils=TapResortUtils.getInstance(context);
		layoutInflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.resetgame,(ViewGroup)activity.findViewById(R.layout.settings));
		 TextView TitleText  =(TextView) view.findViewById(R.id.TitleText);
		 utils.setFontStyle(TitleText,  35, "maft.ttf", 0);
		 
		 bodyText1 = (TextView) view.findViewById(R.id.bodyTitle);
		 utils.setFontStyle(bodyText1,  26, "maft.ttf", 0);
		 bodyText1.setText("Resetting Game...");
		 bodyText1.setVisibility(View.VISIBLE);
		 
		
		 // The dialog is built once per instance; later calls change only the text and visibility
		 // inside view.
		 reSettingProgressDialog = new Dialog(context, R.style.Transparent);		
		 reSettingProgressDialog.setContentView(view);
		 reSettingProgressDialog.setOnKeyListener(resetListener);
	}
	
	/**
	 * Not synchronized; a later call with a different Activity rebuilds the instance for that
	 * Activity, while a non-Activity context keeps the current one.
	 */
	public static ResetGame getInstance(Context context) {
		if (resetGame == null || (context instanceof Activity && context != resetGame.activity)) {
			resetGame = new ResetGame(context);
		}
	return resetGame;	
	}
	
	private DialogInterface.OnKeyListener resetListener=new  DialogInterface.OnKeyListener() {
    	
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			boolean flag=false;
			// Returning true consumes the key, so Menu and Search never reach the dialog or the
			// Activity.
			if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_SEARCH){
			   		flag=true;
			}
			// At status 0 Back is swallowed so the dialog stays up. At 1 or 2 it finishes the
			// Activity. At any other status it falls through to the Dialog's default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK){
					if(status==0){
						flag=true;
					}else if(status==1||status==2){
						activity.finish();
						flag=true;
					}
			}

			return flag;
			}
	};
	
	public void showDialog(){
		status=0;
		reSettingProgressDialog.show();
		
	}
	public void showResetSuccessDialog(){
		// Only the success path clears the save-needed flag; the failure path leaves it unchanged.
		SaveGameManager.getInstance(context).setSaveNeeded(false);
		Log.d("reset", "Save Neede False");
		// bodyTitle is the view the constructor filled with "Resetting Game..."; it now becomes
		// the size-35 title, while bodyText1 is rebound to Text1.
		bodyTextTitle= (TextView) view.findViewById(R.id.bodyTitle);
		utils.setFontStyle(bodyTextTitle,  35, "maft.ttf", 0);
		bodyTextTitle.setText("Reset Complete");
		
		 bodyText1 = (TextView) view.findViewById(R.id.Text1);
		 utils.setFontStyle(bodyText1,  26, "maft.ttf", 0);
		 bodyText1.setText("Your game has successfully been reset!");
		 
		  bodyText2 = (TextView) view.findViewById(R.id.Text2);
		 utils.setFontStyle(bodyText2,  26, "maft.ttf", 0);
		 bodyText2.setText("Please restart Tap Resort to start");
		 
		  bodyText3 = (TextView) view.findViewById(R.id.Text3);
		 utils.setFontStyle(bodyText3, 26 , "maft.ttf", 0);
		 bodyText3.setText("playing again.");
		 
		 bodyText1.setVisibility(View.VISIBLE);
		 bodyText2.setVisibility(View.VISIBLE);
		 bodyText3.setVisibility(View.VISIBLE);
	}
	
	public void showResetFailedDialog(){
		// Same view changes as the success path, with failure text and no change to the save flag.
		bodyTextTitle= (TextView) view.findViewById(R.id.bodyTitle);
		utils.setFontStyle(bodyTextTitle,  35, "maft.ttf", 0);
		
		bodyTextTitle.setText("Reset Failed");
		
		 bodyText1 = (TextView) view.findViewById(R.id.Text1);
		 utils.setFontStyle(bodyText1,  26, "maft.ttf", 0);
		 bodyText1.setText("We're sorry, but there was a problem");
		 
		  bodyText2= (TextView) view.findViewById(R.id.Text2);
		 utils.setFontStyle(bodyText2,  26, "maft.ttf", 0);
		 bodyText2.setText("resetting your game. please restart");
		 
		  bodyText3= (TextView) view.findViewById(R.id.Text3);
		 utils.setFontStyle(bodyText3,  26, "maft.ttf", 0);
		 bodyText3.setText("Tap Resort and try again.");
		 
		 bodyText1.setVisibility(View.VISIBLE);
		 bodyText2.setVisibility(View.VISIBLE);
		 bodyText3.setVisibility(View.VISIBLE);
	}
}
