package com.telvaria.tapresort.party.android.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.telvaria.tapresort.party.android.common.TapResortConfig;

/**
 * This class is responsible for running the Game.
 * It creates an Independent Thread for running the whole game.
 * It calls general functionalities from game view for drawing and updating the game status.
 */
public class TapResortGameThread extends Thread {

	/** Main Surface Holder object */
	private SurfaceHolder surfaceHolder;

	// time of the last frame
	private long currentGameTime;

	/** These tells whether the thread is running or not. */
	private volatile boolean isGameRunning;

	/** reference to game view. */
	private GameView gameView;

	/** Canvas object */
	private Canvas gameCanvas;
	
	private Context context = null;
	
	private TapResortConfig config = null;

	/**
	 * Constructor. Initialize the thread with surfaceholder and game view
	 * reference.
	 */
	public TapResortGameThread(GameView gamesv_, SurfaceHolder surfaceHolder_ ,Context context) {
		gameView = gamesv_;
		surfaceHolder = surfaceHolder_;
		this.context = context;
		config = TapResortConfig.getInstance(context);
	}

	
	
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	
	
	public TapResortConfig getConfig() {
		return config;
	}




	public void setConfig(TapResortConfig config) {
		this.config = config;
	}




	public long getCurrentGameTime() {
		return currentGameTime;
	}

	public void setCurrentGameTime(long currentGameTime) {
		this.currentGameTime = currentGameTime;
	}

	public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView gameView) {
		this.gameView = gameView;
	}

	public Canvas getGameCanvas() {
		return gameCanvas;
	}

	public void setGameCanvas(Canvas gameCanvas) {
		this.gameCanvas = gameCanvas;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/** This is the main game loop stuff. That run on the back thread */
	@Override
	public void run() {
		// The loop runs only while isGameRunning is true, which is set through setGameRunning; it
		// keeps spinning without drawing while the island is drawn for sharing or the resort is
		// switching.
		while (isGameRunning) {
			
			// do not do anything if the island is being drawn for Sharing Purpose
			if (!config.isIslandBeingDrawnForSharing()) {
				if (!config.isResortSwitchingInTransition()) {
					try {
						long curr = System.currentTimeMillis();
						//get frame time
						long deltaTime = curr - currentGameTime;
						currentGameTime = curr;

						gameCanvas = surfaceHolder.lockCanvas(null);

						// Drag, scale, patron and cheer state is changed while holding the surface
						// holder's lock; the update and draw steps run outside it.
						synchronized (surfaceHolder) {
							// When drag action occurs make the ongoing touch
							// action to onDrag
							if (gameView.isDraged()) {
								gameView.setDraged(false);
								config.originShifted = true;
								gameView.actionOnDrag();
							}
							gameView.adjustScale();
							gameView.adjustPinchOutOfBound();

							// This check runs only after config has already been read earlier in
							// the loop, so it can only help later frames.
							if(config == null)
							{
								config = TapResortConfig.getInstance(context);
							}
							if (config.currResort != null) {
								if (config.currResort.isAddPatron()) {
									config.currResort.setAddPatron(false);
									config.currResort.requestPeople(config.currResort
											.getNoOfNewTourists());
								}
								
								// hide the ship once it has been waiting for longer than 4.5 seconds
								if(config.currResort.isShipWaiting() && ((curr - config.currResort.getShipWaitingTime())>4500)){
									config.currResort.setBoatVisibility(false);
								}
								
								// remove the cheering for all once the cheer duration is over
								if(config.currResort.isCheerForAll()){
									if ((System.currentTimeMillis() - config.currResort.getCheerStartTime()) >= config.currResort.getCheerDuration()) {
										config.currResort.setCheerIcon(null);
										config.currResort.setCheerForAll(false);
										config.currResort.setCheerStartTime(0);
										config.currResort.setCheerDuration(0);
									}
								}
								
								// try and de-port patrons
								config.currResort.deportPatrons();
								
							}
						}
						if (config.currResort != null) {
							config.currResort.onUpdate(deltaTime);

						}

						if (config.currResort != null) {

							config.currResort.onDraw(gameCanvas,false);

						}
					} finally {
						// lockCanvas can return null when the surface is not ready, so the canvas
						// is posted only when one was obtained; otherwise the finally block would
						// fail.
						if (gameCanvas != null) {
							surfaceHolder.unlockCanvasAndPost(gameCanvas);
						}
					}
				}
			}
		}
	}

	public void setGameRunning(boolean isGameRunning) {
		this.isGameRunning = isGameRunning;
		// Resets the frame clock so the first delta after a start or restart is small.
		currentGameTime = System.currentTimeMillis();
	}
}
