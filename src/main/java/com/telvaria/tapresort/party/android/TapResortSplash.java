/*
 * Shows the game's landscape loading screen and runs startup as a chain of 100 ms timer ticks.
 * Each tick that isn't waiting on the background loader advances a shared static progress count
 * and the step number time. Some step numbers check the network, start DataLoadingThread, fetch
 * needed resource files or give a user who owns no resort a starting one. Other code can also
 * advance the count through incrementProgressBarCount with phase codes, and the last such code
 * picks the error dialog's text. At step 76 the activity hands off to TapResortActivity; on
 * failure or when the player quits, an error or quit dialog is shown and onDestroy ends the whole
 * process.
 */
package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;

public class TapResortSplash extends Activity {
	
	Context context = null;
	private View view = null;
	private Dialog connectionDialog = null;
	/**
	 * Step number of the startup sequence; it rises by one per tick only while no loader thread
	 * exists or after it has finished, and the switch in SplashCounter.onFinish acts on it.
	 */
	int time = 0;
	private ImageView progressBar = null;
	private ImageView progressBar2 = null;
	private ImageView animationProgress=null;
	private SoundManager soundManager = null;
	private ImageView loading = null;
	private TextView loadingPhaseMessage = null;
	private BitmapDrawable bitmapdrawable = null;
	private boolean isNetworkConnected = false;
	private boolean isServerAvailable = true;
	/**
	 * Tick count that ends the splash; 76 steps at 5 px each give 380 px, the same unscaled width
	 * as the empty bar frame set in setDrawables, so the fill reaches the frame's edge at the end.
	 */
	private final int COUNTER_MAX_SIZE = 76; 
	private RelativeLayout parentLayout ;
	/**
	 * Set in onCreate from the onPauseDataLost preference; while true the reloading layout is
	 * used, the splash views below stay null, and every step that touches them is skipped.
	 */
	private boolean isRestartedDueToDataLoss = false; 
	/**
	 * Set when the player quits or an end-of-splash error is shown; it stops further tick handling
	 * and makes onDestroy end the process.
	 */
	private boolean backKeyPressed = false; 
	private final boolean isDisplayPhaseNotificaiton = false;
	/**
	 * True from onPause until the end of the next resume(); a tick that reaches the last step
	 * while paused neither leaves nor shows an error, leaving that to resume().
	 */
	boolean inPaused = false;
	DataLoadingThread dataLoadingThread = null;
	private boolean dataLoadingCompletes;
	private final int PROGRESS_DIALOG = 0;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private ProgressDialog progressDialog = null;
	private boolean quit = false;
	/**
	 * These statics outlive this activity instance and are shared with code outside it;
	 * resetStaticVariables clears them just before the hand-off.
	 */
	private static boolean parsingErrorOccured = false;
	private AlertDialog.Builder quitAlertBox = null;
	AlertDialog quitAlertDialog = null;
	/**
	 * -1 means no loader phase code has been recorded; any value outside 1 to 10 makes
	 * showNetworkConnectionDialog use the generic message.
	 */
	private static int inProgressCounter = -1;
	private static int progressBarCount = 0;
	private static String progressMessage = "Splash";
	private boolean isAlreadyRunning = false;
	private int width = 0;
	private AnimationDrawable splashAnimation;
	
	/**
	 * Screen size with width forced to the longer side, and its ratios to a 533 x 320 base; set by
	 * displayConfiguration and used to scale every splash view.
	 */
	float screenWidth = 0;
	float widthFactorRatio = 0;
	float heightFactorRatio = 0;
	float smallestScaleFactor = 0;
	float screenHeight = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Log strict mode violations on Android 3.0+
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.penaltyLog()
				.build();
			StrictMode.setThreadPolicy(policy);
		}
		
		this.context = this;
		// When checkInstance reports false no layout is set here; onResume sees isAlreadyRunning
		// and forwards straight to TapResortActivity.
		if(!TapResortConfig.checkInstance()){
			Log.d("status", "Already Running");
			isAlreadyRunning = true;
		}
		else {
			 //Registration of Tapjoy 
			Log.d("splash", "in onCreate() Splash");
			String regId =  TapjoyC2DMessaging.getRegistrationId(context);
			// An empty or null stored id triggers a new registration with the sender account; the
			// id read here is only logged.
			if("".equals(regId) || regId == null)
			{
				Log.d("onCreate", " Getting C2DM Reg-Id in TapResortSplash's onCreate");
				TapjoyC2DMessaging.register(context, "c2dm-sender@studio.example");
			}
			Log.d("onCreate", "Reg Id" + regId);
			// A nonzero stored flag is cleared right away, so only this one launch shows the
			// reloading layout.
			isRestartedDueToDataLoss = TapResortUtils.getInstance(context).getIntegerValuesFromPreference("onPauseDataLost", 0) != 0;
			if(isRestartedDueToDataLoss) {
				// set to 0 again
				TapResortUtils.getInstance(context).setIntegerValuesToPreference("onPauseDataLost", 0);
				setContentView(R.layout.reloading_resources);
			}
			else {
				setContentView(R.layout.splash);
				Log.d("splash", "context created");
				parentLayout=(RelativeLayout)findViewById(R.id.RelativeLayout01);
				progressBar = (ImageView)findViewById(R.id.progressbar);
				progressBar2 = (ImageView)findViewById(R.id.progressbar2);
				loading = (ImageView)findViewById(R.id.loading);
				loadingPhaseMessage = (TextView)findViewById(R.id.loadingPhaseMessage);
				// Its frames are set as the background so resume() can fetch the AnimationDrawable
				// with getBackground() and start it.
				animationProgress= (ImageView)findViewById(R.id.animationprogress);
				animationProgress.setBackgroundResource(R.anim.animation);
				animationProgress.setAlpha(0);
				bitmapdrawable  = ResourceManager.getInstance(context).getBitmapDrawableCached("defaultupright", "TapResortSplash");
				parentLayout.setBackgroundDrawable(bitmapdrawable);
				// displayConfiguration must run before setDrawables, whose sizes all multiply by
				// the ratios it sets.
				displayConfiguration();
				setDrawables();
			}
			
		}
	}
	
	/**
	 * Treats the longer side as width whatever the current orientation, then scales against 533 x
	 * 320; for example 800 x 480 gives ratios of about 1.501 and 1.5, so smallestScaleFactor is
	 * 1.5 and uniform sizes keep the art's proportions.
	 */
	private void displayConfiguration(){
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		if(screenWidth < screenHeight){		
			float exchange = screenWidth;
			screenWidth = screenHeight;
			screenHeight = exchange;
		}
		widthFactorRatio = screenWidth / 533;
		heightFactorRatio = screenHeight / 320;
		smallestScaleFactor = Math.min(widthFactorRatio, heightFactorRatio);

	}
	/**
	 * One 100 ms countdown per step; onTick is empty and all work happens in onFinish, which
	 * restarts the same timer for the next tick, so returning without calling start() stops the
	 * sequence.
	 */
	private class SplashCounter extends CountDownTimer {
		public SplashCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// After a quit or a final error nothing more is done and the timer is not restarted.
			if(backKeyPressed) {
				Log.d("status", "Game Closed on Splash");
			}
			else if(isParsingErrorOccured()) {
				Log.d("status", "Game Closed on Splash due to PARSING error..");
				showNetworkConnectionDialog();
			}	
			else{
				// While DataLoadingThread runs, neither the count nor time moves here, so time
				// stays at 4 and the sequence waits; the bar can still grow through
				// incrementProgressBarCount calls made elsewhere.
				if(dataLoadingThread == null || isDataLoadingCompletes()){
					incrementProgressBarCount(0);
					time++;
				}
							
				updateProgessBarStatus();
				switch (time){
					// checkConnection has already shown the error dialog; returning skips
					// counter.start(), so ticking stops.
					case 3:
						checkConnection();
						if(!isNetworkConnected){
							return;
						}
						break;
					// time first reaches 4 on a tick where the thread is still null, so one loader
					// thread is created; later ticks at 4 only wait for it to finish.
					case 4:
						if(isNetworkConnected){
							if(dataLoadingThread == null){
								dataLoadingThread = new DataLoadingThread();
								dataLoadingThread.start();
								time = 4;
							}
						}
						break;
					// Runs only with a working server: a user with no owned resorts gets a first
					// resort on the new-user island at 75 happiness, plus the level 1 coin and
					// shell bonus, or 4500 coins and 15 shells when level 1 is not found.
					case 25:
						if(!isNetworkConnected || !isServerAvailable){
							break;
						}
						User user = User.getInstance();
						if(user.getResortsIOwned().size() == 0){
							Log.d("status", "New User.... :)");
							Resort population = new Resort(context);
							user.addResortsIOwned(population);
							
							population.islandLevel = 0;
							
							population.islandTypeID = IslandManager.getIslandManager(context).newUsersIsland;
							
							// A failed island lookup or a missing dock sets the parsing flag and
							// breaks; the next tick then shows the error and stops.
							try {
								population.setIslandBean(IslandManager.getIslandManager(context).getIsland(population.islandTypeID));
							} catch (Exception e) {
								e.printStackTrace();
								setParsingErrorOccured(true);
								break;
							}
							population.previousGameHappiness = 75;
							population.getIslandBean().markImagesAsNeeded();
							if(!population.addDock()){
								Log.d("status", "Game Closed on Splash because Dock not found...");
								setParsingErrorOccured(true);
								break;
							}
							population.passTime(null);
							user.setCurrentXP(0);
							UserLevel firstLevel = UserLevelsManager.getUserLevelManager(context).getLevelByNumber(1);
							if(firstLevel != null){
								user.cashOnHand = firstLevel.coinBonus;
								user.setShellsEarned(firstLevel.shellBonus);
							}
							else{
								user.cashOnHand = 4500;
								user.setShellsEarned(15);
							}
							
						}
						break;
					// Reached only after the loader has finished. An unavailable server ends the
					// chain with an error; otherwise time jumps to the bar count, which gained one
					// per tick plus one per outside increment call. For example 5 ticks plus 10
					// calls gives 15, so time continues from 15 and stays equal to the count
					// afterwards; a step number passed over by the jump does not run.
					case 5:
					case 6:
					case 7:
						
						if(!isServerAvailable){
							showNetworkConnectionDialog();
							return;
						}
						if(isDataLoadingCompletes()){
							time = getProgressBarCount();
						}
						break;
					// Asks ResourceManager for the files still needed and stores that list; when
					// it is non-empty the label switches to the downloading image, except on the
					// reloading layout where the label view does not exist.
					case 18:
						if(isNetworkConnected && isServerAvailable){
							ResourceManager resourceManager = ResourceManager.getInstance(context);
							resourceManager.setReallyNeeded(resourceManager.getReallyNeededFiles()); 
							if(resourceManager.getReallyNeeded() != null && resourceManager.getReallyNeeded().size() > 0){
								if(!isRestartedDueToDataLoss) {
									isLoadingNewItems(true);
								}
							}
						}
						break;
					// Downloads the list stored at step 18, if it holds any files.
					case 19:
						ResourceManager resourceManager = ResourceManager.getInstance(context);
						if(resourceManager.getReallyNeeded() != null && resourceManager.getReallyNeeded().size() > 0){
							resourceManager.downloadNeededFiles(resourceManager.getReallyNeeded());
						}
						break;
					// Puts the normal loading label back after the download step.
					case 22:
						if(!isRestartedDueToDataLoss) {
							isLoadingNewItems(false);
						}
						break;
					case 23:
						if(isNetworkConnected && isServerAvailable){
							ResourceManager.getInstance(context).downloadWantedFilesInBackground();
						}
						break;
					default:
						break;
				}
				// Schedules the next tick; from step 76 on, the chain continues only while the
				// quit dialog is open.
				if(time < COUNTER_MAX_SIZE){
					counter.start();
				}
				// At the last step the network is checked once more. With everything working,
				// static progress state is cleared for the next launch, and the hand-off waits by
				// ticking again while the quit dialog shows. While paused nothing happens here and
				// resume() takes over.
				if(time >= COUNTER_MAX_SIZE) {
					time = COUNTER_MAX_SIZE;
					isNetworkConnected = TapResortUtils.getInstance(context).isNetworkAvailable();
					if(isNetworkConnected && isServerAvailable && !backKeyPressed && !inPaused){
						resetStaticVariables();
						Log.d("Sleep", "Splash In OnFinish : "+inPaused);

						if(quitAlertDialog!= null && quitAlertDialog.isShowing()){
							counter.start();
						}else {
							Intent intent = new Intent(TapResortSplash.this, TapResortActivity.class);
							startActivity(intent);
							finish();
						}
					}
					else if(!inPaused){

						// Marking backKeyPressed stops further tick handling and lets closing this
						// dialog end the process through onDestroy.
						showErrorDialog( new StringBuilder("Some problem occured. If this problem persists,"+
								"email support@studio.example"));
						backKeyPressed = true;
					}
					
				}
			}
			
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			//Not used
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the title music started by resume(); soundManager is null when music is off.
		inPaused = true;
		Log.d("Sleep", "Splash In Pause : "+inPaused);
		if(soundManager != null) {
			soundManager.stopBackgroundMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The connected flag is set first because onDestroy kills the process whenever
		// isNetworkConnected is false, and finish() leads to onDestroy.
		if(isAlreadyRunning){
			isAlreadyRunning = false;
			setNetworkConnected(true);
			Intent intent = new Intent(this,TapResortActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Log.d("status", "Called after Restoring activity");
			finish();
		}
		else{
			Log.d("Sleep", "Splash In OnResume: "+inPaused);
			resume();
		}
	}
	
	public void setNetworkConnected(boolean isNetworkConnected) {
		this.isNetworkConnected = isNetworkConnected;
	}
	/**
	 * Called from onResume on every return. On the first call, when inPaused is false, it starts
	 * the animation and a fresh tick chain from step 0; after a pause the running chain keeps
	 * going, and only a sequence that reached step 76 while paused is finished here.
	 */
	private void resume(){
		//Start loading music
		int i = TapResortUtils.getInstance(context).getIntegerValuesFromPreference("isMute", 1);
		String soundtrack = "title_tune.mp3";
		float volume = 5.0f;

		// A stored 0 leaves music off; any other value, including the default 1 when nothing is
		// stored, is saved back as 1 and starts the title tune.
		if(i == 0){
			TapResortUtils.getInstance(context).setIntegerValuesToPreference("isMute", 0);
		}
		
		if(i != 0){
			TapResortUtils.getInstance(context).setIntegerValuesToPreference("isMute", 1);
			soundManager = SoundManager.getInstance(context);
			soundManager.playBackgroundMusicNow(TapResortUtils.getSoundRID(context, soundtrack), volume);
		}

		
		if(!inPaused)
		{
			
			// The reloading layout has no animation view, so the animation is only fetched and
			// started on the full splash.
			if(!isRestartedDueToDataLoss) {
				splashAnimation  = (AnimationDrawable)animationProgress.getBackground();
				splashAnimation.start();
			}
			time = 0;
			// Duration and interval are both 100 ms, so each timer run is exactly one step.
			counter = new SplashCounter(100, 100);
			counter.start();
			Log.d("splash", "counter started");
		}
		
		// A sequence that ended while paused did nothing in onFinish and is completed here; if the
		// quit dialog is still open, its dismiss listener does the hand-off instead.
		if(inPaused && time >= COUNTER_MAX_SIZE){
			isNetworkConnected = TapResortUtils.getInstance(context).isNetworkAvailable();
			if(!isNetworkConnected) {
				showErrorDialog(new StringBuilder("Some problem occured. If this problem persists,"+
				"email support@studio.example"));
				return;
			}
			else {
				Log.d("Sleep", "Splash In Resume : "+inPaused);

				if(quitAlertDialog == null || !quitAlertDialog.isShowing()){
					Intent intent = new Intent(TapResortSplash.this, TapResortActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		// Cleared last so the checks above can still see that this resume follows a pause.
		inPaused = false;
		backKeyPressed = false;
		
	}
	
	/**
	 * Timer for the current tick; created by resume() on a fresh start and restarted by onFinish.
	 */
	SplashCounter counter; 
	/**
	 * Public and static, so other classes can set it; SplashCounter reads it every tick and
	 * onDestroy kills the process while it is set.
	 */
	public static boolean isParsingErrorOccured() {
		return parsingErrorOccured;
	}

	public static void setParsingErrorOccured(boolean parsingErrorOccured) {	
		TapResortSplash.parsingErrorOccured = parsingErrorOccured;
	}

	/**
	 * Stores the current network state; with no network it shows the error dialog chosen by the
	 * last recorded phase code.
	 */
	private void checkConnection(){
			isNetworkConnected = TapResortUtils.getInstance(context).isNetworkAvailable();
			if(!isNetworkConnected) {
				showNetworkConnectionDialog();
			}
		}
	/**
	 * Codes 1 to 10 each map to a restart message, some sharing text; -1, 0 or any other value
	 * gets the generic support message.
	 */
	public void showNetworkConnectionDialog(){
		StringBuilder errorMsgBuilder;
		switch(inProgressCounter){
			case 1:
				errorMsgBuilder = new StringBuilder( "Error While parsing Local File. Please Restart Game.");
				break;
			case 2:
				errorMsgBuilder = new StringBuilder( "Error while parsing building data. Please Restart Game.");
				break;
			case 3:
				errorMsgBuilder = new StringBuilder( "Error While parsing Local File. Please Restart Game.");
				break;
			case 4:
				errorMsgBuilder = new StringBuilder( "Error in Server Response. Please Restart Game.");
				break;
			case 5:
				errorMsgBuilder = new StringBuilder( "Error while parsing building data. Please Restart Game.");
				break;
			case 6:
				errorMsgBuilder = new StringBuilder( "Data parsing Error. Please Restart Game.");
				break;
			case 7:
				errorMsgBuilder = new StringBuilder( "Error in Loading Game State. Please Restart Game.");
				break;
			case 8:
				errorMsgBuilder = new StringBuilder( "Data Persistence Error. Please Restart Game.");
				break;
			case 9:
				errorMsgBuilder = new StringBuilder( "Data Persistence Error. Please Restart Game.");
				break;
			case 10:
				errorMsgBuilder = new StringBuilder( "Server Communication Error. Please Restart Game. ");
				break;
			default :
				errorMsgBuilder = new StringBuilder( "Some problem occured. If this problem persists,"+
															"email support@studio.example");
		}
		showErrorDialog(errorMsgBuilder);
	}
	
	/**
	 * Hides the splash and shows a modal dialog from the server_connection layout with the given
	 * text; its key listener closes it with the back key, which then runs onDestroy.
	 */
	public void showErrorDialog(StringBuilder messageBuilder){
		if(SaveGameManager.getInstance(context).getRunNumber() == 1) {
			// First run: reset run_number back to 0.
			TapResortUtils.getInstance(context).setIntegerValuesToPreference("run_number", 0);
		}
		
		// parentLayout is not set when the reloading layout is shown
		if(parentLayout != null) {
			parentLayout.setVisibility(View.GONE);
		}
		 activity = (Activity)context;
		 layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		view = layoutInflater.inflate(R.layout.server_connection, (ViewGroup) activity.findViewById(R.layout.tapresortgame));
		TextView errorMsgText = (TextView)view.findViewById(R.id.SellItemBody);
		errorMsgText.setText(messageBuilder.toString());
		TextView errorTitle = (TextView)view.findViewById(R.id.SellItemTitle);
		TapResortUtils utils = TapResortUtils.getInstance(context);
		utils.setFontStyle(errorTitle, 22, "maft.ttf", 0);
		utils.setFontStyle(errorMsgText, 17, "helvetica.ttf", 1);
		connectionDialog = new Dialog(context, R.style.Transparent);
		connectionDialog.setContentView(view);
		connectionDialog.setOnKeyListener(onKeyListener);
		connectionDialog.show();
	}
	/**
	 * Swallows menu and search while the error shows; back on key down closes the dialog through
	 * hide(), and the key-up event is left unhandled.
	 */
	private DialogInterface.OnKeyListener onKeyListener  = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				switch(keyCode){
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
	            	case KeyEvent.KEYCODE_BACK:
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							hide();
							result = true;
						}
						break;
	            }
				return result;
			}
		};
	
	/**
	 * Calls onDestroy directly instead of finishing; each place that shows the error dialog has
	 * set a failure flag or backKeyPressed, so this call ends the process.
	 */
	private void hide() {
		
		connectionDialog.cancel();
		onDestroy();
	}
	
	
    /**
     * Sizes the label, bar frame and fill from the scale factors. With smallestScaleFactor 1.5 the
     * frame is 570 x 34 px and the fill 570 x 31 px, left-aligned with the frame, 1 dp in and 11.5
     * instead of 10 base units up, so it sits inside the frame.
     */
    private void setDrawables(){
		bitmapdrawable = ResourceManager.getInstance(context).getBitmapDrawableCached("loading", "TapResortSplash");
		loading.setBackgroundDrawable(bitmapdrawable);
		
		bitmapdrawable = ResourceManager.getInstance(context).getBitmapDrawableCached("loading_progress_bar_empty", "TapResortSplash");
		progressBar.setBackgroundDrawable(bitmapdrawable);
		int progressBarWidth = (int)(380 * smallestScaleFactor); 
		int progressBarHeight = (int)(23 * smallestScaleFactor);
		int paddingFromBottom = (int)(10 * heightFactorRatio);
		
		RelativeLayout.LayoutParams progressBar1Params = new RelativeLayout.LayoutParams(progressBarWidth, progressBarHeight);
		progressBar1Params.setMargins(0, 0, 0, paddingFromBottom);
		progressBar1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressBar.setLayoutParams(progressBar1Params);
		
		// The animation shares the frame's LayoutParams object, so it gets the same size and
		// position.
		animationProgress.setLayoutParams(progressBar1Params);
		progressBarWidth = (int)(380 * smallestScaleFactor); 
		progressBarHeight = (int)(21 * smallestScaleFactor);
		paddingFromBottom = (int) (11.5 * heightFactorRatio);
		float scale = this.getResources().getDisplayMetrics().density;
		int paddingFromLeft = (int)(1* scale);
		
		// This full-width starting fill is replaced by updateProgessBarStatus once the count
		// passes 3.
		progressBar1Params = new RelativeLayout.LayoutParams(progressBarWidth, progressBarHeight);
		progressBar1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar1Params.addRule(RelativeLayout.ALIGN_LEFT, R.id.progressbar);
		progressBar1Params.setMargins(paddingFromLeft, 0, 0, paddingFromBottom);
		progressBar2.setLayoutParams(progressBar1Params);
		
		// The label is drawn at 1.5 times its image size, placed above the fill bar with a left
		// margin of 135 base units.
		int loadingImageWidth = (int)((loading.getBackground().getIntrinsicWidth() )*1.5);
		int loadingImageHeight = (int)((loading.getBackground().getIntrinsicHeight() )*1.5);
		int paddingFromBottom2 = (int)(9 * heightFactorRatio);
		int paddingFromStart = (int)(135* widthFactorRatio);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(loadingImageWidth, loadingImageHeight);
		loadingParams.setMargins(paddingFromStart, 0, 0, paddingFromBottom2);
		loadingParams.addRule(RelativeLayout.ABOVE, R.id.progressbar2);
		loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loading.setLayoutParams(loadingParams);
		
	}

	
	
	/**
	 * Also called directly by hide() and quitGame(). After normal teardown it kills the whole
	 * process when the network or server was unavailable, a parsing error occurred or the player
	 * quit; after a successful hand-off none of these hold, so only this activity ends.
	 */
	protected void onDestroy() {
		Log.d("splash", "super.Destroy is on");
		super.onDestroy();
		Log.d("splash", "super.Destroy Done");
		if(!isNetworkConnected || !isServerAvailable || isParsingErrorOccured() || backKeyPressed) {
			Log.d("splash", "Process Killed...on Splash");
			android.os.Process.killProcess(android.os.Process.myPid());
		}	 
		 
	}

	/**
	 * Any configuration that is not landscape requests landscape again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

	/**
	 * Back opens the quitting progress dialog and a new quit dialog on top of it; menu is
	 * swallowed; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		handled = true;
		else
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				Log.d("debug", "Back Key Press is detected....!");
				// showDialog builds this dialog through onCreateDialog only the first time for the
				// id and reshows the same one afterwards.
				showDialog(PROGRESS_DIALOG);
				createQuitDialog();
				quitAlertDialog.show();
				handled = true;
				
			}
		return handled;
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
			    switch(id){
			    	case PROGRESS_DIALOG:
			    		this.progressDialog = ProgressDialog.show(this, "","Quitting Game...",true);
			    		progressDialog.setOnKeyListener(alertKeyListener);
			    		dialog =progressDialog;
			    		break;
			    }
		
		return dialog;
	}
	

	
	/**
	 * Built fresh on each back press; either button cancels the dialog and clears the field, and
	 * the dismiss listener then decides between quitting and carrying on.
	 */
	private void createQuitDialog(){
		LayoutInflater li = (LayoutInflater)getSystemService("layout_inflater");
		View v = li.inflate(R.layout.quit_game, (ViewGroup)findViewById(R.layout.tapresortgame));
		 this.quitAlertBox = new AlertDialog.Builder(context);
		 this.quitAlertDialog  = quitAlertBox.create();
		 quitAlertDialog.setView(v);
		 quitAlertDialog.setOnDismissListener(quitDismissListener);
		 quitAlertDialog.setButton("Quit", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Must be set before cancel(), because cancelling fires the dismiss listener that
				// reads it.
				quit = true;
				quitAlertDialog.cancel();
				quitAlertDialog = null;
			}
		});
		 quitAlertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				quitAlertDialog.cancel();
				quitAlertDialog = null;			
			}
		});
		 quitAlertDialog.setOnKeyListener(alertKeyListener);
	}

	private DialogInterface.OnDismissListener quitDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// On quit, backKeyPressed stops further tick handling and makes onDestroy kill the
			// process; the loop spins until SaveGameManager reports no save in progress, so the
			// kill does not happen during a save.
			if(quit)
			{
				backKeyPressed = true;
				while(SaveGameManager.isPersistingData()){}
				Log.d("splash", "Calling quitGame()");
				quitGame();
			}
			else{
				// Carrying on also closes the progress dialog; if the sequence already reached its
				// last step while the dialog was open, the hand-off or error happens here.
				progressDialog.cancel();
				
				if(time >= COUNTER_MAX_SIZE){
					isNetworkConnected = TapResortUtils.getInstance(context).isNetworkAvailable();
					if(isNetworkConnected) {
						// enter on main screen
						Log.d("Sleep", "Splash In Resume : "+inPaused);
						Intent intent = new Intent(TapResortSplash.this, TapResortActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						showErrorDialog( new StringBuilder("Some problem occured. If this problem persists,"+
																		"email support@studio.example"));
					
					}
				}
			}
			
			
		}
	};
	/**
	 * Runs the pause steps, which stop the music, and then onDestroy, which kills the process
	 * because backKeyPressed is set.
	 */
	private void quitGame(){
		Log.d("splash", "in Quit Game --> onPause");
		onPause();
		Log.d("splash", "in Quit Game --> onDestroy");
		onDestroy();
		
	}
	
	/**
	 * Shared by the progress and quit dialogs: back on key down cancels whichever is showing, and
	 * cancelling the quit dialog continues the splash through the dismiss listener; menu and
	 * search are swallowed.
	 */
	private DialogInterface.OnKeyListener alertKeyListener = new DialogInterface.OnKeyListener()
	{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;
			
			if(keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_SEARCH)
			handled = true;
			else
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN)
				{
					if(quitAlertDialog != null && quitAlertDialog.isShowing()) {
						quitAlertDialog.cancel();
					}
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					
					handled = true;
				}

		return handled;
		}
	 };
	/**
	 * Static and synchronized on the class because incrementProgressBarCount is public, so the
	 * tick handler and loaders on other threads share this count.
	 */
	public static synchronized int getProgressBarCount() {
		return progressBarCount;
	}
	
	/**
	 * Each call adds one step whatever the code; the code only sets the phase text and, when
	 * nonzero, the phase used for error messages.
	 */
	public static synchronized void incrementProgressBarCount(int messageCode) {
		progressBarCount++;
		setProgressMessage(getMessageAgainstCode(messageCode));
	}
	
	
	/**
	 * Returns the phase text for a code; 0 and unknown codes give the default text.
	 */
	private static String getMessageAgainstCode(int code){
		String phase = "SplashCounter";
		// A loader's code is remembered so showNetworkConnectionDialog can pick a matching error;
		// the splash's own 0 keeps the phase that was running.
		if(code != 0)
			inProgressCounter = code;
		switch(code){
			case 1:
				phase = "Local File Found and parsing starts";
				break;
			case 2:
				phase = "Almost half of building data is parsed from local file";
				break;
			case 3:
				phase = "Local Data parsing Completes";
				break;
			case 4:
				phase = "Server Response received and saved in file, its Parsing Starts";
				break;
			case 5:
				phase = "Almost half of building data is parsed/merged from server";
				break;
			case 6:
				phase = "Data is parsed/merged in memory";
				break;
			case 7:
				phase = "User Game State Loading completes";
				break;
			case 8:
				phase = "Half of data is Persisted";
				break;
			case 9:
				phase = "Data persistence completes";
				break;
			case 10:
				phase = "Server Communication completes";
				break;
		}
		return phase;
	}
	
	public static synchronized String getProgressMessage() {
		return progressMessage;
	}
	
	public static synchronized void setProgressMessage(String progressMessage) {
		TapResortSplash.progressMessage = progressMessage;
	}
	
	/**
	 * Called just before leaving for the main activity, so a later splash in the same process
	 * starts with an empty bar and no recorded error.
	 */
	public static void resetStaticVariables() {
		progressBarCount = 0;
		progressMessage = "";
		inProgressCounter = -1;
		parsingErrorOccured = false;
	
	}
	/**
	 * Runs the server load off the UI thread and keeps its result in isServerAvailable; the offer
	 * response is saved only on success. Completion is flagged even on failure, so ticking resumes
	 * and step 5 shows the error.
	 */
	private class DataLoadingThread extends Thread{
		@Override
		public void run() 
		{
			isServerAvailable = SaveGameManager.getInstance(context).loadSavedGameFromServer();
			Log.d("parsingResponse",""+isServerAvailable);
			if(isServerAvailable){
				Log.d("parsingResponse", "parsing starts in splash");
				SaveGameManager.getInstance(context).gameOfferResponseSave();
				Log.d("parsingResponse", "parsing ends in splash");
			}
			setDataLoadingCompletes(true); // Marking complete to increase ProgressBar count over time.
		}
	}
	/**
	 * Synchronized with the setter because the loader thread writes the flag and the UI thread
	 * reads it each tick.
	 */
	private synchronized boolean isDataLoadingCompletes(){
		return dataLoadingCompletes;
	}
	private synchronized void setDataLoadingCompletes(boolean dataLoadingCompletes){
		this.dataLoadingCompletes = dataLoadingCompletes;
	}

	/**
	 * Sets the fill width to 5 px per step times smallestScaleFactor, so 40 steps at 1.5 give 300
	 * of the frame's 570 px; below a count of 4 the fill keeps its starting size. Skipped on the
	 * reloading layout, where these views are null.
	 */
	private synchronized void updateProgessBarStatus() {
		if(!isRestartedDueToDataLoss) {
			width = (int) (getProgressBarCount() * 5*smallestScaleFactor);
			Log.d("splash", "Time: " + time + " / ProgressBarCount: " + getProgressBarCount()  + " - " +getProgressMessage());
			if(getProgressBarCount() > 3){
				animationProgress.setVisibility(View.GONE);
				int progressBarHeight = (int)(21 * smallestScaleFactor);
				int paddingFromBottom = (int) (11.5 * heightFactorRatio);
				float scale = this.getResources().getDisplayMetrics().density;
				int paddingFromLeft = (int)(1* scale);
				
				RelativeLayout.LayoutParams progressBar1Params = new RelativeLayout.LayoutParams(width, progressBarHeight);
				progressBar1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				progressBar1Params.addRule(RelativeLayout.ALIGN_LEFT, R.id.progressbar);
				progressBar1Params.setMargins(paddingFromLeft, 0, 0, paddingFromBottom);
				progressBar2.setLayoutParams(progressBar1Params);
			}
		}
	}
	// This function is used to tell which animation is going.. downloading new files or loading existing items.
	private synchronized void isLoadingNewItems(boolean bool) {
		if(bool) {
			bitmapdrawable = ResourceManager.getInstance(context).getBitmapDrawableCached("downloading_config", "TapResortSplash");
		}
		else {
			bitmapdrawable = ResourceManager.getInstance(context).getBitmapDrawableCached("loading", "TapResortSplash");
		}
		// The label is resized in place to 1.5 times the new image, since the two images can
		// differ in size.
		loading.getLayoutParams().width = (int)((bitmapdrawable.getIntrinsicWidth() )*1.5);
		loading.getLayoutParams().height = (int)((bitmapdrawable.getIntrinsicHeight() )*1.5);
		
		loading.setBackgroundDrawable(bitmapdrawable);
	}
}
