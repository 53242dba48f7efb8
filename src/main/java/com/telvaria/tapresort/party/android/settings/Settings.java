/*
 * Builds and drives the in-game settings dialog, its tutorial replay screens, a web view dialog
 * for the help and problem-report pages, and a reset confirmation. The constructor inflates the
 * settings layout and creates the two dialogs. show() greys out the activity's settings button,
 * loads the button drawables and opens the settings dialog, and hideDialog() reverses that.
 * Tutorial screens reuse the settings dialog by swapping its content view, and each tap on the
 * click zone follows the frame id in that zone until a frame id of "Exit" is reached. A shared
 * doubleTapFlag lets only one button action start until that action ends, and drawables loaded
 * under this class's name are recycled as a group when the settings dialog is dismissed.
 */
package com.telvaria.tapresort.party.android.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.TutorialManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.server.TapResortServerConstants;
import com.telvaria.tapresort.party.android.tutorial.Location;
import com.telvaria.tapresort.party.android.tutorial.Step;

import java.util.Iterator;

/**
 * Settings dialog UI: tutorial replay, help, problem report and game reset.
 */
public class Settings  {

	public Context context = null;
	private TutorialManager tutorialManager = null;
	private ResourceManager resourceManager = null;
	
	
	/**
	 * Holds whichever drawable was fetched last; it is only a scratch slot between a fetch and the
	 * setBackgroundDrawable call that follows it.
	 */
	private BitmapDrawable bitmapDrawable = null;
	/**
	 * Tap guard shared by every button and by the tutorial click zone. A handler runs only while
	 * it is true and clears it; it is set back to true when that action ends, for example when a
	 * dialog is cancelled, an alert button is pressed or a tutorial step is drawn.
	 */
	private boolean doubleTapFlag = true;
	/**
	 * Id of the tutorial frame the current click zone leads to; the value "Exit" ends the tutorial
	 * instead of drawing another frame.
	 */
	String frameName = null;
	private Dialog settingsDialog = null;
	
	/**
	 * Second dialog that hosts the help or report web page, so the settings dialog stays
	 * underneath it.
	 */
	Dialog webViewDialog = null;
	private AlertDialog.Builder alertbox = null;
	AlertDialog alertdialog = null;
	
	
	private Button replayTautorial = null;
	private Button helpSetting = null;

	private Button reportProblem = null;
	private Button resetGame = null;
	private RelativeLayout tutorialBackground = null;
	private RelativeLayout tutorialLayout = null;
	private RelativeLayout tutorialListener = null;
	private Button closeButton = null;

	/**
	 * Scratch results of updateRelativeLocationPoints, read straight after each call to build
	 * layout params; each call overwrites all four.
	 */
	private int marginLeft = 0;
	private int marginTop = 0;
	private int width = 0;
	private int height = 0;

	/**
	 * Starts as the settings layout, but initWebViewUI replaces it with the web view layout and
	 * hideDialog sets it to null.
	 */
	private View view = null;
	private View tautorialView = null;
	
	WebView helpWebView = null;
	
	TapResortConfig tapResortConfig= null;
	
	/**
	 * Set when a back key goes down in the settings, web view or first-run tutorial dialog. A back
	 * key up acts only while it is set, so an up whose down went to another window is ignored.
	 */
	private boolean keyDialogUpAfterDown = false;
	/**
	 * Same down-before-up tracking, kept separate for the reset alert so it does not mix with the
	 * other dialogs.
	 */
	private boolean alertDialogUpAfterDown = false;
	
	private TextView settingsTitle=null;
	
	private View.OnClickListener closeButtonListener = new View.OnClickListener() {

         public void onClick(View v) {
        	 
        	hideDialog();
        	
         }
	};
	
	private Activity activity;
	
	/**
	 * Cancelling the settings dialog in hideDialog also fires this, releasing every bitmap fetched
	 * under this class's name; setDrawables fetches them again on the next show.
	 */
	private DialogInterface.OnDismissListener onDismissListener=new DialogInterface.OnDismissListener() {
		
		public void onDismiss(DialogInterface dialog) {
			
			resourceManager.recycleClassLevelBitmapDrawables(Settings.class.getSimpleName());
		}
	};

	
	private LayoutInflater layoutInflater;

	
	/**
	 * Web view dialog keys: search and menu are consumed with no effect, and a full back press
	 * (down then up) closes only the web view dialog, leaving settings open. Returning false for
	 * other keys lets the dialog handle them normally.
	 */
	private DialogInterface.OnKeyListener backButtonHideWebViewListener= new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
			
			boolean  flag=true;
			if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
               
				flag	= true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
				keyDialogUpAfterDown=true;
				flag	= true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && keyDialogUpAfterDown){
				keyDialogUpAfterDown = false;
				cancelWebViewDialog();
				flag	= true;
			}else{
				flag	= false;
			}
			return flag;
		}
	};

	//keyListener for settings dialog: back button closes it
	private DialogInterface.OnKeyListener onKeyListener= new DialogInterface.OnKeyListener() {
		
		// Same scheme as the web view listener, but a completed back press runs hideDialog, which
		// also restores the settings button.
		public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
			
			boolean  flag=true;
			if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
               
				flag	= true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
				keyDialogUpAfterDown=true;
				flag	= true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && keyDialogUpAfterDown){
				keyDialogUpAfterDown = false;
				hideDialog();
				flag	= true;
			}else{
				flag	= false;
			}
			return flag;
		}
	};

	
	/**
	 * The context must be an Activity, since it is cast and then used for inflating and for
	 * findViewById. Both dialogs are built once here and reused; only their content views change
	 * later.
	 */
	public Settings(Context context) {
		
		this.context = context;
		tapResortConfig= TapResortConfig.getInstance(this.context);
		activity=(Activity)context;
		
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.settings,
				(ViewGroup) activity.findViewById(com.telvaria.tapresort.party.android.R.layout.tapresortgame));
		
		tutorialManager = TutorialManager.getInstance(this.context);
		resourceManager = ResourceManager.getInstance(this.context);
		
		settingsTitle=(TextView)view.findViewById(R.id.TitleText);
		
		replayTautorial = (Button)view.findViewById(R.id.ReplayTautorial);
		helpSetting = (Button)view.findViewById(R.id.HelpButton);
		
		reportProblem=(Button)view.findViewById(R.id.ReportProblem);
		resetGame=(Button)view.findViewById(R.id.ResetButton);

		closeButton = (Button)view.findViewById(R.id.CloseButton);
		
		settingsDialog = new Dialog(this.context, R.style.Transparent);
		settingsDialog.setContentView(view);
		// tutorialDisplay may later replace this key listener with the first-run one.
		settingsDialog.setOnKeyListener(onKeyListener);
		settingsDialog.setOnDismissListener(onDismissListener);
		
		webViewDialog = new Dialog(this.context, R.style.Transparent);
		webViewDialog.setOnKeyListener(backButtonHideWebViewListener);
					
	}
	
	/**
	 * Enabling setting buttons
	 */
	private void enableSettingButton(){
		
		// The fade lasts 50 ms, and setFillAfter keeps the button at the animation's final state
		// after it ends; clickability is restored alongside, so the button can open settings
		// again.
		Animation fade_In = AnimationUtils.loadAnimation(context,R.anim.fade_in);
		fade_In.setDuration(50);
		fade_In.setFillAfter(true);
		tapResortConfig.activity.settingButton.startAnimation(fade_In);
		tapResortConfig.activity.settingButton.setClickable(true);
	}
	
	
	/**
	 * Disabling setting buttons
	 */
	public void disableSettingButton(){
		
		// Called from show, so the activity's settings button cannot reopen the dialog while it is
		// showing.
		Animation fade_Out = AnimationUtils.loadAnimation(context,R.anim.fade_out);
		fade_Out.setDuration(50);
		fade_Out.setFillAfter(true);
		tapResortConfig.activity.settingButton.startAnimation(fade_Out);
		tapResortConfig.activity.settingButton.setClickable(false);
	}
	
	/**
	 * Walks every entry of the replay step map and calls tutorialDisplay for each. Every call
	 * inflates a fresh tutorial layout and sets it as the settings dialog content, so the screen
	 * left showing belongs to the step the iteration reaches last. tutorialDisplay sets
	 * doubleTapFlag back to true.
	 */
	private View.OnClickListener replayTutorialListener = new View.OnClickListener() {

        public void onClick(View v) {
             
        	if(doubleTapFlag){
        		
        		doubleTapFlag = false;
        		
        		final Iterator<String> itr = tutorialManager.getReplay().stepMap.keySet().iterator();
        		while(itr.hasNext()) {
        			final String key = itr.next();
        			
        			final Step step = tutorialManager.getReplay().stepMap.get(key); 
        				tutorialDisplay(step);
        		}
        		
        	}
         }
	};
	
	//keyListener for first-run tutorial: swallows the back button
	private DialogInterface.OnKeyListener keyListener= new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
			
			boolean  flag=true;
			
			if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
			                  flag	= true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
				keyDialogUpAfterDown=true;
				                  flag=true;
			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && keyDialogUpAfterDown){
					             keyDialogUpAfterDown = false;
				                 flag	= true;
			}else{
				                 flag	= false;
			}
			
			return flag;
		}
	};
	
	@SuppressWarnings("unchecked")
	private View.OnClickListener clickZoneListener = new View.OnClickListener() {

	        public void onClick(View v) {
	        	
	        	if(doubleTapFlag){
	        		
	        		doubleTapFlag = false;
		        	// Any frame id other than "Exit", null included, draws that frame in place.
		        	// "Exit" closes the dialog, then refreshes category levels and the scoreboard.
		        	if(!"Exit".equals(frameName)){
		        		
		        		drawTutorial();
		        	}else{
		        		
		        		//Checking shop tutorial if so then showing  store after tutorial.
		        		if(tapResortConfig.isStartingTutorialForShop&&tapResortConfig.shouldShowShopAfterTutorial){
		        			
		        			// The shop opens only when both config flags are set;
		        			// isStartingTutorialForShop is cleared so later tutorials do not
		        			// reopen it.
		        			tapResortConfig.activity.storeManager.showStoreDialog();
		        			tapResortConfig.isStartingTutorialForShop = false;
		        			tapResortConfig.isShopAfterTutorial = true;
		        		}
		        		
		        		hideDialog();
		        		tapResortConfig.currResort.computeCategoryLevels();
		        		tapResortConfig.activity.updateScoreBoard(false,false);
		        	}
		        	
		        	doubleTapFlag = true;
	        	}
	         }
	};
	

	/**
	 * Releasing the view,alertdialog for improving garbage collection
	 * and enabling the settings button 
	 */
	private void hideDialog(){
		
		// The dialog is cancelled before its views are released, and the views are then nulled;
		// the next tutorial or web view call inflates new ones.
		tapResortConfig.setDoubleTapFlagToTrue();
		enableSettingButton();
		settingsDialog.cancel();
		
		resourceManager.releaseCallBacksOfDrawables(view);
		resourceManager.releaseCallBacksOfDrawables(tautorialView);
		
		view=null;
		tautorialView=null;
		alertdialog=null;
		
	}
	/**
	 * Showing setting dialog
	 */
	public void show(){
		
		// The button is disabled before the drawables are bound and the dialog is shown;
		// hideDialog undoes both.
		disableSettingButton();
		setDrawables();
		settingsDialog.show();
	}
	
	/**
	 * setting title font, background drawables and click listeners
	 * on UI components 
	 */
	public void setDrawables(){
		
	    // Drawables are fetched again on every show because the dismiss listener recycles this
	    // class's group, and the listeners are rebound each time as well.
	    TapResortUtils utils=TapResortUtils.getInstance(context);
		utils.setFontStyle(settingsTitle,30, "maft.ttf", 0);
		                   
		                    bitmapDrawable = resourceManager
							.getBitmapDrawableCached("7_replay_tutorial_button",Settings.class.getSimpleName());
		                    replayTautorial.setBackgroundDrawable(bitmapDrawable);
		                    replayTautorial.setOnClickListener(replayTutorialListener);
				            
		                    bitmapDrawable = resourceManager
					        .getBitmapDrawableCached("7_help_button",Settings.class.getSimpleName());
		                    helpSetting.setBackgroundDrawable(bitmapDrawable);
	     		            helpSetting.setOnClickListener(helpListener);
	     		           
                            bitmapDrawable=resourceManager.getBitmapDrawableCached("7_report_problem_button", Settings.class.getSimpleName());
		                    reportProblem.setBackgroundDrawable(bitmapDrawable);
		                    reportProblem.setOnClickListener(reportListener);
		                      
		                    bitmapDrawable=resourceManager.getBitmapDrawableCached("7_reset_button", Settings.class.getSimpleName());
		                    resetGame.setBackgroundDrawable(bitmapDrawable);
		                    resetGame.setOnClickListener(resetGameListener);
				           
			                closeButton.setEnabled(true);
			                closeButton.setClickable(true);
		                    
		                    bitmapDrawable = resourceManager
					        .getBitmapDrawableCached("tr_7_modal_close_button",Settings.class.getSimpleName());
		                    closeButton.setBackgroundDrawable(bitmapDrawable);
				            closeButton.setOnClickListener(closeButtonListener);
	}
	
	/*alert dialog creation */
    private void createAlertDialog() {
		  
		  // A fresh alert with its own view is built on each reset tap, so no state carries over
		  // from an earlier confirmation.
		  View alertlayout = layoutInflater.inflate(R.layout.reset_dialog,(ViewGroup)activity.findViewById(R.layout.tapresortgame));
		  alertbox = new AlertDialog.Builder(context);
		  alertdialog=alertbox.create();
		  alertdialog.setView(alertlayout);
		  // Cancel only re-arms the tap guard; the alert closes as a standard button press.
		  alertdialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  
	    	    doubleTapFlag=true;
	    	    
	        }
	   });
		  // Continue hides the alert and closes settings through hideDialog, which nulls
		  // alertdialog, and only then asks SaveGameManager to reset the game.
		  alertdialog.setButton2("Continue", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
              
	    	  doubleTapFlag=true;
	    	  alertdialog.hide();
	    	  hideDialog();
	    	  SaveGameManager.getInstance(context).resetGame();

	        }
		    
	   });
		alertdialog.setOnKeyListener(alertKeyListener);
	}   
    
    
    //keyListener For Reset Dialog
  	private DialogInterface.OnKeyListener alertKeyListener= new DialogInterface.OnKeyListener() {
  		
  		// A completed back press cancels the reset alert and re-arms the tap guard, matching the
  		// Cancel button; settings stays open.
  		public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
  			
  			boolean  flag=true;
  			
  			if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU){
  			                 flag	= true;
  			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
  				          alertDialogUpAfterDown=true;
  				                 flag=true;
  			}else if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && alertDialogUpAfterDown){
  				         alertdialog.cancel();
  				         doubleTapFlag = true;
					     alertDialogUpAfterDown = false;
				                 flag	= true;
  			}else{
  				                 flag	= false;
  			}
  			return flag;
  		}
  	};
    
	  /*
	   *Tutorial display
	   */
	  
	  public void tutorialDisplay(final Step step){
		  
		  // Replays started from settings are not first-run, so the settings dialog keeps its
		  // back-to-close key listener.
		  tutorialDisplay(step,false);
	      
	  }
	  /**
	   * @param step 
	   * @param isFirstRunTutorial
	   * 
	   * 
	   * Displaying tutorial
	   */
	public void tutorialDisplay(final Step step,boolean isFirstRunTutorial) {

		
		// Each call inflates a new tutorial layout and makes it the settings dialog's content.
		// drawTutorial later reuses the three layouts looked up here, so this method must run
		// before any click-zone tap.
		tautorialView = layoutInflater.inflate(R.layout.replay_tutorial,
				(ViewGroup) activity.findViewById(com.telvaria.tapresort.party.android.R.layout.tapresortgame));
		tutorialBackground = (RelativeLayout) tautorialView
				.findViewById(R.id.BackgroundLayout);
		tutorialLayout = (RelativeLayout) tautorialView
				.findViewById(R.id.TutorialView);
		tutorialListener = (RelativeLayout) tautorialView
				.findViewById(R.id.TutorialListener);
		
		settingsDialog.setContentView(tautorialView);
		
		// The step needs at least two images and one click zone. Image 0 is the background and its
		// location is scaled to the screen; image 1 and the click zone use their raw coordinates.
		Location location = step.images.get(0).getLocation();
		updateRelativeLocationPoints(location,true);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(marginLeft, marginTop, 0, 0);
		tutorialBackground.setLayoutParams(lp);
		

		String drawable=step.images.get(0).imageName;
		bitmapDrawable=resourceManager.getBitmapDrawableCached(drawable,Settings.class.getSimpleName());
		tutorialBackground.setBackgroundDrawable(bitmapDrawable);
		
		location = step.images.get(1).getLocation();
		updateRelativeLocationPoints(location,false);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);
		lp1.setMargins(marginLeft, marginTop, 0, 0);
		tutorialLayout.setLayoutParams(lp1);

		
	   drawable = step.images.get(1).imageName;
	   bitmapDrawable = resourceManager.getBitmapDrawableCached(drawable,Settings.class.getSimpleName());		
	   tutorialLayout.setBackgroundDrawable(bitmapDrawable);

		location = step.clickZones.get(0).getLocation();
		updateRelativeLocationPoints(location,false);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);
		lp2.setMargins(marginLeft, marginTop, 0, 0);

		tutorialListener.setLayoutParams(lp2);
		
		// The click zone's newFrameId decides what the next tap does; see clickZoneListener.
		frameName = step.clickZones.get(0).newFrameId;
		settingsDialog.show();
		  
		  // For the first-run tutorial, the key listener is swapped for one that swallows back.
		  if(isFirstRunTutorial){
			settingsDialog.setOnKeyListener(keyListener);
		  }	
	      tutorialListener.setOnClickListener(clickZoneListener);
          // Re-arms the tap guard cleared by whichever button led here.
          doubleTapFlag = true;
	}
	
    private void drawTutorial(){
		
		// Looks up the frame named by the previous click zone and redraws into the same views that
		// tutorialDisplay inflated, without setting a new content view; the cast assumes the
		// frames map holds Step values.
		Step step = (Step) tutorialManager.getFrames().get(frameName);
		
		Location location = step.images.get(0).getLocation();
		
		updateRelativeLocationPoints(location,true);
		
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		lp.setMargins(marginLeft, marginTop, 0, 0);
		tutorialBackground.setLayoutParams(lp);
		
	   String drawable=step.images.get(0).imageName;
	   bitmapDrawable=resourceManager.getBitmapDrawableCached(drawable,Settings.class.getSimpleName());		   
	   tutorialBackground.setBackgroundDrawable(bitmapDrawable);

		location = step.images.get(1).getLocation();
       
		updateRelativeLocationPoints(location,false);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width,height);
		lp1.setMargins(marginLeft, marginTop, 0, 0);
		tutorialLayout.setLayoutParams(lp1);

	   drawable = step.images.get(1).imageName;
	   bitmapDrawable = resourceManager.getBitmapDrawableCached(drawable,Settings.class.getSimpleName());		
	   tutorialLayout.setBackgroundDrawable(bitmapDrawable);
		
		
		location = step.clickZones.get(0).getLocation();
		
		updateRelativeLocationPoints(location,false);
		
		RelativeLayout.LayoutParams lp2 =new RelativeLayout.LayoutParams(width,height);
		lp2.setMargins(marginLeft, marginTop, 0, 0);

		tutorialListener.setLayoutParams(lp2);
		
		// Advances the chain: the next tap follows this frame's click zone id, until one reads
		// "Exit".
		frameName = step.clickZones.get(0).newFrameId;
		tutorialListener.setOnClickListener(clickZoneListener);
		
	}
	
    
    
	/**
	 * @param location
	 * @param flag
	 * 
	 * Updating the marginLeft,marginTop,height,width of UI 
	 */
	private void updateRelativeLocationPoints(Location location,boolean flag) {

		
		// Example: with screenWidth 1920 and screenHeight 1200, a location at startX 640, startY
		// 400 with width 320 and height 200 gives margins of 960 and 600 and a size of 480 by 300.
		// The int cast truncates any fraction.
		if(flag){
         
			// scale from the 1280x800 reference layout to the screen size
			marginLeft 	= (int)((location.startX*tapResortConfig.screenWidth)/1280.0F);
			marginTop  	= (int)((location.startY*tapResortConfig.screenHeight)/800.0F);
			width 		= (int)((location.width*tapResortConfig.screenWidth)/1280.0F);
			height 		= (int)((location.height*tapResortConfig.screenHeight)/800.0F);
		}else{
			
			// With flag false, the location is used as given, in raw pixels with no screen
			// scaling.
			marginLeft 	= location.startX;
		    marginTop 	= location.startY;
		    width 		= location.width;
		    height 		= location.height; 
		}
	}
	
	/**
	 * Also used by the web view's back button and back key; it re-arms the tap guard that help or
	 * report cleared.
	 */
	private void cancelWebViewDialog(){
		
		webViewDialog.cancel();
		doubleTapFlag=true;
	}
	
    private View.OnClickListener helpListener = new View.OnClickListener() {
    	
        public void onClick(View v) {
        	
        	// Each tap inflates a fresh web view layout into the shared view field and starts
        	// loading the page, then makes that layout the web view dialog's content and shows it.
        	// The guard stays cleared until cancelWebViewDialog runs.
        	if(doubleTapFlag){
        		
        		doubleTapFlag = false;

    			initWebViewUI();
    			openHelpUrl();

    			webViewDialog.setContentView(view);
    			webViewDialog.show();

        	}
	    }
    };
	
    private View.OnClickListener reportListener = new View.OnClickListener() {
    	
	        public void onClick(View v) {
	        	
	        	// Same path as help, differing only in the URL loaded.
	        	if(doubleTapFlag){
	        		
	        		doubleTapFlag = false;

	    			initWebViewUI();
	    			openReportUrl();

	    			webViewDialog.setContentView(view);
	    			webViewDialog.show();

	        	}
   }
};
	
    private View.OnClickListener resetGameListener = new View.OnClickListener() {
    	  
        public void onClick(View v) {
        	
        	// The guard is re-armed by the alert's Cancel or Continue button or by its back key.
        	if(doubleTapFlag){
        		doubleTapFlag = false;
        		createAlertDialog();
      		    alertdialog.show();
        	}
	       }
     };
    
    /*closes the web view dialog*/
    private View.OnClickListener tapResortBackButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

			cancelWebViewDialog();
				
		}

	};
	
	private void initWebViewUI(){

		// Replaces the view field with the web view layout; helpListener and reportListener then
		// use it as the web view dialog's content.
		view = layoutInflater.inflate(R.layout.tapresort_web_view,
				(ViewGroup)activity.findViewById(com.telvaria.tapresort.party.android.R.layout.tapresortgame));
		
		RelativeLayout tapResortTitle = (RelativeLayout)view.findViewById(R.id.TapResortTitle);
		
	   	bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_tapjoy_bar", Settings.class.getSimpleName());
	   	tapResortTitle.setBackgroundDrawable(bitmapDrawable);
	  	  
	   bitmapDrawable=resourceManager.getBitmapDrawableCached("tr_tapjoy_back_button", Settings.class.getSimpleName());
	   view.findViewById(R.id.TapResortBackButton).setOnClickListener(tapResortBackButtonListener);
	   
	
	   helpWebView=(WebView)view.findViewById(R.id.tapResortWebView);
	   // Routes page loads through MyWebViewClient, which handles mailto and youtube links and
	   // shows the web view when loading ends or fails.
	   helpWebView.setWebViewClient(new MyWebViewClient());
	}
	
	private void openHelpUrl() {

		// JavaScript and plugins are switched on for the freshly inflated WebView before its page
		// loads.
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setPluginsEnabled(true);
		helpWebView.loadUrl(TapResortServerConstants.howToUrl);
	}
	
	private void openReportUrl(){
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setPluginsEnabled(true);
		helpWebView.loadUrl(TapResortServerConstants.reportUrl);
	}
	
	private class MyWebViewClient extends WebViewClient {
		   
		   @Override
		   public void onPageFinished(WebView view, String url) {
			    // The visibility calls act on the helpWebView field, not on the view passed in.
			    if(helpWebView != null){
				helpWebView.setVisibility(View.VISIBLE);
			    }
			super.onPageFinished(view, url);
		   }

		   // Keep the web view visible on page load error.
		  
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description,
		     String failingUrl) {
				if(helpWebView != null){
					helpWebView.setVisibility(View.VISIBLE);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
		   }
		   
		   // Open mailto links in an email app and youtube links in an external activity.
		   
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
				      if (url.startsWith("mailto:")) {						    	  
								// Every "%20" is removed, not turned into a space, before any
								// parsing, so the address, subject and body lose those spaces.
								String email = url.replaceAll("%20", "");
								String subject = null;
								String body = null;
								String emailaddress = null;
								Log.d("URL", email);

								// The address runs up to and including ".com", or else up to "?"
								// or the end.
								int comIndex = email.indexOf(".com");
								int queryIndex = email.indexOf("?");
								// Offset 7 skips the seven characters of "mailto:". For example,
								// if ".com" starts at index 15, the address is characters 7 to 18;
								// with no ".com", it stops at the first "?" or at the end.
								emailaddress = email.substring(7, comIndex >= 0 ? comIndex + 4
										: queryIndex >= 0 ? queryIndex : email.length());

								// The offsets 8 and 5 are the lengths of "subject=" and "body=";
								// the body is everything after "body=" to the end.
								int startIndex = email.indexOf("subject=");
								int endIndex = email.indexOf("body=");
								// Subject runs from after "subject=" to one char before a later
								// "body=", dropping the "&" between them, or else to the end; with
								// the example above it is "Hi". A missing subject or body stays null.
								if (startIndex >= 0)
									subject = email.substring(startIndex + 8,
											endIndex > startIndex ? endIndex - 1 : email.length());
								if (endIndex >= 0)
									body = email.substring(endIndex + 5);

								// A SEND intent is started with the parsed address, subject and
								// body.
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										new String[] { emailaddress });
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										subject);
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT, body);
								context.startActivity(emailIntent);

						    }else if(url.contains("youtube")){
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								context.startActivity(intent);
							}else{
							// Other links load in this same WebView; returning true means the
							// WebView does not load the URL a second time on its own.
							view.loadUrl(url);
						}
						return true;
		   }
	 }
}
