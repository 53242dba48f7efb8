package com.telvaria.tapresort.party.android.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;

/**
 * Main 2D Surface view on which game is drawn and scaling of the game world happens
 * Also handles onTouch events and performs corresponding actions on drawn mesh
 */
public class GameView extends SurfaceView implements ITouchListener, SurfaceHolder.Callback {
	
	/**
	 * Created in surfaceCreated and cleared in surfaceDestroyed, so it is null whenever no surface
	 * exists.
	 */
	private TapResortGameThread tapResortGameThread;	//The draw thread
    private boolean isShiftable, isScalable, isDraged; //Flags that drive scaling and moving view of mesh
    private boolean isScaleAdjustmentNeeded = false;
    private boolean isPinchAdjustmentNeeded = false;
    private boolean isPinchFinishStarted = false;
    public float targetScale = 1.0f;
    
    private final float MIN_LIMIT_FACTOR = 0.20f; //factor of the screen size limiting how far the mesh can be pulled down or right
    private final float MAX_LIMIT_FACTOR = 0.60f; //factor of the screen size limiting how far the mesh can be pulled up or left
    private float SCALE_ADJUSTMENT_FACTOR = 0.05f;
    private float PINCH_ADJUSTMENT_FACTOR = 0.032f;	//must always be less than SCALE_ADJUSTMENT_FACTOR
    public float MIN_SCALE_ORIGINAL = 1.0f;
    public float MIN_SCALE = 0.95f;
    public float MAX_SCALE = 2.0f;
    private float diffX = 0;
    private float diffY = 0;
    private int PINCH_SENSITIVITY_THRESHOLD = 10;
    /**
     * Initial values only; initScaleFactors recomputes both pinch limits from the display width in
     * the constructor.
     */
    private float PINCH_MAX_LIMIT = MAX_SCALE + 0.7f;	//should be greater than MAX_SCALE by 0.7f
    private float PINCH_MIN_LIMIT = MIN_SCALE - 0.4f;	//should be less than MIN_SCALE by 0.4f
    
    private PointF newPosition = new PointF();
    
    private TapResortConfig config =  null;
    private Context context = null;
    
    public GameView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		this.config = TapResortConfig.getInstance(context);
		this.context = context;
		//register our GameSurface as the Surface Callback handler
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // and make sure we can receive key events
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        initScaleFactors();
	}
    
    /**
     * Derives every scale bound from the display width relative to 800 pixels. For example, a 480
     * pixel wide display gives MIN_SCALE 0.6, MAX_SCALE 1.7, pinch limits 0.2 to 2.4, a double-tap
     * step of 0.03 and a pinch step of 0.02.
     */
    private void initScaleFactors() {
		// The cast requires the view to be inflated with an Activity context; any other Context
		// throws ClassCastException here.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		MIN_SCALE = MIN_SCALE_ORIGINAL = display.getWidth()/800f;
		// Wide displays are capped so that a 1280 pixel width (ratio 1.6) still starts at 1.2.
		// MIN_SCALE_ORIGINAL keeps the uncapped ratio.
		if (MIN_SCALE > 1.2f) {
			MIN_SCALE = 1.2f;
		}
		
		MAX_SCALE = MIN_SCALE + 1.1f;
		
		PINCH_MAX_LIMIT = MAX_SCALE + 0.7f;	//should be greater than MAX_SCALE by 0.7f
		PINCH_MIN_LIMIT = MIN_SCALE - 0.4f;	//should be less than MIN_SCALE by 0.4f

		// The per-frame step scales with the minimum scale, so the animation takes about the same
		// number of frames on every display.
		SCALE_ADJUSTMENT_FACTOR = MIN_SCALE/20.0f;
	    PINCH_ADJUSTMENT_FACTOR = SCALE_ADJUSTMENT_FACTOR/1.5f;	//must always be less than SCALE_ADJUSTMENT_FACTOR
	    
		Log.d("debug", "Min Screen Scale: " + MIN_SCALE);
		Log.d("debug", "Max Screen Scale: " + MAX_SCALE);
		Log.d("debug", "Pinch Min Scale: " + PINCH_MIN_LIMIT);
		Log.d("debug", "Pinch Max Scale: " + PINCH_MAX_LIMIT);
		Log.d("debug", "Scale Adjustment Factor: " + SCALE_ADJUSTMENT_FACTOR);
		Log.d("debug", "Pinch Adjustment Factor: " + PINCH_ADJUSTMENT_FACTOR);
	}
    
    /**
     * This method ensures that the zooming in and zooming out of the game world happens 
     * at the point of double tap with smooth increment up to certain factor of scaling
     */
    public void adjustScale() {
    	//Adjust Scale
		if(this.isScaleAdjustmentNeeded()){
			float prevScale = config.currResort.getScale();
			float newScale = config.currResort.getScale();
			if(config.currResort.getScale()<targetScale){
				newScale = prevScale + this.SCALE_ADJUSTMENT_FACTOR;
				// Half a step is the snap tolerance, so the scale stops on targetScale exactly
				// instead of overshooting it.
				if((newScale + SCALE_ADJUSTMENT_FACTOR/2.0f ) >= targetScale){
					// The final step is shorter than a full step, so the per-step offset is scaled
					// to match. For example, with a 0.05 step and 0.02 remaining, the offset
					// becomes 0.4 of a full step.
					diffX /= (float) (SCALE_ADJUSTMENT_FACTOR);
					diffX *= (targetScale-prevScale);
					diffY /= (float) (SCALE_ADJUSTMENT_FACTOR);
					diffY *= (targetScale-prevScale);
					newScale = targetScale;
					this.setScaleAdjustmentNeeded(false);
				}
			}
			else if(config.currResort.getScale()>targetScale){			
				newScale = prevScale - this.SCALE_ADJUSTMENT_FACTOR;
				if((newScale - SCALE_ADJUSTMENT_FACTOR/2.0f ) <= targetScale){
					diffX /= (float) (SCALE_ADJUSTMENT_FACTOR);
					diffX *= (prevScale-targetScale);
					diffY /= (float) (SCALE_ADJUSTMENT_FACTOR);
					diffY *= (prevScale-targetScale);
					newScale = targetScale;
					this.setScaleAdjustmentNeeded(false);
				}
			}
			else{
				this.setScaleAdjustmentNeeded(false);
			}
			// The position is read before setScale, so the clamp below uses the scale from before
			// this step.
			PointF temp = config.currResort.getRelativePosition();
			newPosition.x = temp.x + diffX;
			newPosition.y = temp.y + diffY;
			
			this.checkNewPositionWithResortViewLimits();
			this.setDraged(true);
			
			config.currResort.setScale(newScale);
		}
	}

	/**
	 * Clamps newPosition so the resort can be pulled down or right by at most 20% of the scaled
	 * screen. Its far edge must also stay at or beyond 60% of the scaled screen. The clamped
	 * values are truncated to whole pixels.
	 */
	private void checkNewPositionWithResortViewLimits() {
    	Object2D resort;
        Resort currentResort = config.currResort;
        resort = currentResort.resort;
        
        //now make sure the new position is within the limits: min_limit and max_limit
        float scale = currentResort.getScale();
        float resortX = resort.getRelativeX();
        float resortY = resort.getRelativeY();
    	float screenWidth = config.screenWidth;
    	float screenHeight = config.screenHeight;	
		
        if(newPosition.x >(MIN_LIMIT_FACTOR) * scale*screenWidth - resortX){
        	newPosition.x = (int)(MIN_LIMIT_FACTOR * scale*screenWidth - resortX);
        }
        
        if(newPosition.y > (MIN_LIMIT_FACTOR) *scale*screenHeight - resortY){
        	newPosition.y = (int)((MIN_LIMIT_FACTOR) *scale*screenHeight- resortY);
        }

        // Multiplying by scale and then dividing by scale leaves MAX_LIMIT_FACTOR*screenWidth -
        // (resortX + width).
        if(newPosition.x < ((MAX_LIMIT_FACTOR) * scale * screenWidth - scale*(resortX + resort.getWidth()))/scale){
        	newPosition.x = (int)(((MAX_LIMIT_FACTOR) * scale * screenWidth - scale*(resortX + resort.getWidth()))/scale);
        }
        if(newPosition.y < ((MAX_LIMIT_FACTOR) * scale * screenHeight - scale*(resortY + resort.getHeight()))/scale){
        	newPosition.y = (int)(((MAX_LIMIT_FACTOR) * scale * screenHeight - scale*(resortY + resort.getHeight()))/scale);
        }	
    }

	
	/**
	 * This method figures out the necessary translation to be applied depending on whether the deltaScale
	 * is positive or negative. This ensures that the zooming or the scaling is done taking the point of
	 * double tap as the focus.
	 * @param x the x-co-ordinate on the screen of the point where user requests double tap on touch events
	 * @param y the y-co-ordinate on the screen of the point where user requests double tap on touch events
	 * @param isZoomIn indicates whether the double tap is requested to zoom in at the point or zoom out from the point
	 */
	private void calcDifference(float x, float y, boolean isZoomIn) {
		float prevScale = config.currResort.getScale();
		float newScale = targetScale;
		
		PointF pos = config.currResort.getRelativePosition();
		float tX = x - pos.x;
		float tY = y - pos.y;
		PointF oldPos = new PointF(tX, tY);
		PointF newPos = new PointF(tX, tY);
		
		// This maps the tapped point from screen offset to unscaled world offset, then back to an
		// offset at the target scale.
		newPos.x = tX/prevScale;
		newPos.y = tY/prevScale;
		
		newPos.x = newPos.x * newScale;
		newPos.y = newPos.y * newScale;
		
		diffX = newPos.x  - oldPos.x;
		diffY = newPos.y  - oldPos.y;	
		// This is the number of animation steps. If the scale difference is under half a step, the
		// rounding gives 0 and the division produces infinity or NaN.
		diffX /= (float) (Math.round(Math.abs(newScale - prevScale)/SCALE_ADJUSTMENT_FACTOR));
		diffY /= (float) (Math.round(Math.abs(newScale - prevScale)/SCALE_ADJUSTMENT_FACTOR));
		// The offset is given a fixed sign whatever the side of pos. Zoom-in forces it to be
		// non-positive and zoom-out forces it to be non-negative, so the pos checks do not change
		// the result.
		if(isZoomIn){
			if(pos.x >= 0){
				if(diffX > 0){	
					diffX *= -1.0f;
				}
				else{
					diffX *= 1.0f;
				}
			}else if(pos.x < 0){
				if(diffX > 0){		
					diffX *= -1.0f;
				}
				else{
					diffX *= 1.0f;
				}
			}	
			if(pos.y >= 0){
				if(diffY > 0){	
					diffY *= -1.0f;
				}
				else{
					diffY *= 1.0f;
				}
			}else if(pos.y < 0){
				if(diffY > 0){		
					diffY *= -1.0f;
				}
				else{
					diffY *= 1.0f;
				}
			}	
		}
		
		else{
			if(pos.x >= 0){
				if(diffX > 0){	
					diffX *= 1.0f;
				}
				else{
					diffX *= -1.0f;
				}
			}else if(pos.x < 0){
				if(diffX > 0){		
					diffX *= 1.0f;
				}
				else{
					diffX *= -1.0f;
				}
			}	
			if(pos.y >= 0){
				if(diffY > 0){	
					diffY *= 1.0f;
				}
				else{
					diffY *= -1.0f;
				}
			}else if(pos.y < 0){
				if(diffY > 0){		
					diffY *= 1.0f;
				}
				else{
					diffY *= -1.0f;
				}
			}	
		}
		
		// newPosition is reset to the current position so a drag applied before the first
		// animation step does not jump.
		setScaleAdjustmentNeeded(true);
		newPosition.x = pos.x;
		newPosition.y = pos.y;
		this.setDraged(true);
	}
	
	/**
	 * Advances one frame of the pinch animation. Once a pinch has finished (isPinchFinishStarted),
	 * it springs the scale back inside MIN_SCALE to MAX_SCALE. During a pinch, it eases the scale
	 * toward targetScale.
	 */
	public void adjustPinchOutOfBound(){
		if(this.isPinchAdjustmentNeeded()){
			float prevScale = config.currResort.getScale();
			float newScale = config.currResort.getScale();
			if(isPinchFinishStarted()){
				if(prevScale > MAX_SCALE){
					newScale = config.currResort.getScale() - this.PINCH_ADJUSTMENT_FACTOR;	
					if(newScale <= MAX_SCALE){	
						// The offset is rescaled for the shorter final step, the same way as in
						// adjustScale.
						diffX = (float) (diffX/PINCH_ADJUSTMENT_FACTOR); 
						diffX *= (prevScale - MAX_SCALE);
						diffY = (float) (diffY/PINCH_ADJUSTMENT_FACTOR); 
						diffY *= (prevScale - MAX_SCALE);
						newScale = MAX_SCALE;
						this.setPinchAdjustmentNeeded(false);
						this.setPinchFinishStarted(false);
					}
				}
				else if(prevScale < MIN_SCALE){					
					newScale = config.currResort.getScale() + this.PINCH_ADJUSTMENT_FACTOR;	
					if(newScale >= MIN_SCALE){	
						diffX = (float) (diffX/PINCH_ADJUSTMENT_FACTOR); 
						diffX *= (MIN_SCALE - prevScale);
						diffY = (float) (diffY/PINCH_ADJUSTMENT_FACTOR); 
						diffY *= (MIN_SCALE - prevScale);
						newScale = MIN_SCALE;
						this.setPinchAdjustmentNeeded(false);
						this.setPinchFinishStarted(false);
					}
				}
				else{
					this.setPinchAdjustmentNeeded(false);
					this.setPinchFinishStarted(false);
				}
			}
			else{
				if(config.currResort.getScale()<targetScale){
					newScale = config.currResort.getScale() + this.PINCH_ADJUSTMENT_FACTOR;
					if((newScale + PINCH_ADJUSTMENT_FACTOR/2.0f ) >= targetScale){
						diffX /= (float) (PINCH_ADJUSTMENT_FACTOR);
						diffX *= (targetScale-prevScale);
						diffY /= (float) (PINCH_ADJUSTMENT_FACTOR);
						diffY *= (targetScale-prevScale);
						newScale = targetScale;
						this.setPinchAdjustmentNeeded(false);
					}
				}
				else if(config.currResort.getScale()>targetScale){			
					newScale = config.currResort.getScale() - this.PINCH_ADJUSTMENT_FACTOR;
					if((newScale - PINCH_ADJUSTMENT_FACTOR/2.0f ) <= targetScale){
						diffX /= (float) (PINCH_ADJUSTMENT_FACTOR);
						diffX *= (prevScale-targetScale);
						diffY /= (float) (PINCH_ADJUSTMENT_FACTOR);
						diffY *= (prevScale-targetScale);
						newScale = targetScale;
						this.setPinchAdjustmentNeeded(false);
					}
				}
				else{
					this.setPinchAdjustmentNeeded(false);
				}
			}
			PointF temp = config.currResort.getRelativePosition();
			newPosition.x =  temp.x+ diffX;
			newPosition.y = temp.y + diffY;
			
			this.checkNewPositionWithResortViewLimits();
			this.setDraged(true);
			
			config.currResort.setScale(newScale);
		}
	}
	
	/**
	 * This mirrors calcDifference for pinches, using PINCH_ADJUSTMENT_FACTOR as the step size.
	 */
	private void pinchZoom(float x, float y, boolean isZoomIn){
		float prevScale = config.currResort.getScale();
		float newScale = targetScale;
		
		PointF pos = config.currResort.getRelativePosition();
		float tX = x - pos.x;
		float tY = y - pos.y;
		PointF oldPos = new PointF(tX, tY);
		PointF newPos = new PointF(tX, tY);
		
		newPos.x = tX/prevScale;
		newPos.y = tY/prevScale;
		newPos.x *= newScale;
		newPos.y *= newScale;
		
		diffX = newPos.x  - oldPos.x;
		diffY = newPos.y  - oldPos.y;	
		// The step count is clamped to at least 1. Without that, a target under one step away
		// would make the offset larger than the full translation, or divide by zero.
		float t = Math.abs(targetScale-prevScale)/PINCH_ADJUSTMENT_FACTOR;
		if( t < 1){
			t = 1;
		}
		diffX /= (float) (t);
		diffY /= (float) (t);	
		if(isZoomIn){
			if(pos.x >= 0){
				if(diffX > 0){	
					diffX *= -1.0f;
				}
				else{
					diffX *= 1.0f;
				}
			}else if(pos.x < 0){
				if(diffX > 0){		
					diffX *= -1.0f;
				}
				else{
					diffX *= 1.0f;
				}
			}	
			if(pos.y >= 0){
				if(diffY > 0){	
					diffY *= -1.0f;
				}
				else{
					diffY *= 1.0f;
				}
			}else if(pos.y < 0){
				if(diffY > 0){		
					diffY *= -1.0f;
				}
				else{
					diffY *= 1.0f;
				}
			}	
		}
		
		else{
			if(pos.x >= 0){
				if(diffX > 0){	
					diffX *= 1.0f;
				}
				else{
					diffX *= -1.0f;
				}
			}else if(pos.x < 0){
				if(diffX > 0){		
					diffX *= 1.0f;
				}
				else{
					diffX *= -1.0f;
				}
			}	
			if(pos.y >= 0){
				if(diffY > 0){	
					diffY *= 1.0f;
				}
				else{
					diffY *= -1.0f;
				}
			}else if(pos.y < 0){
				if(diffY > 0){		
					diffY *= 1.0f;
				}
				else{
					diffY *= -1.0f;
				}
			}	
		}
		this.setPinchAdjustmentNeeded(true);
		newPosition.x = pos.x;
		newPosition.y = pos.y;
		this.setDraged(true);
	}
	
	/**
	 * Applies the position computed by the latest drag, zoom step or clamp. The isDraged flag
	 * signals that this is pending.
	 */
	public void actionOnDrag(){
		config.currResort.setRelativePosition(newPosition);
	}
	
	public void setShiftable(boolean isShiftable){
		this.isShiftable = isShiftable;
	}

	/**
	 * These flags are synchronized because the draw thread reads them while the UI thread writes
	 * them.
	 */
	public synchronized boolean isDraged() {
		return isDraged;
	}

	public synchronized void setDraged(boolean isDraged) {
		this.isDraged = isDraged;
	}

	public synchronized boolean isScaleAdjustmentNeeded() {
		return isScaleAdjustmentNeeded;
	}

	public synchronized void setScaleAdjustmentNeeded(
			boolean isScaleAdjustmentNeeded) {
		this.isScaleAdjustmentNeeded = isScaleAdjustmentNeeded;
	}

	public synchronized boolean isPinchAdjustmentNeeded() {
		return isPinchAdjustmentNeeded;
	}

	public synchronized void setPinchAdjustmentNeeded(
			boolean isPinchAdjustmentNeeded) {
		this.isPinchAdjustmentNeeded = isPinchAdjustmentNeeded;
	}

	public synchronized boolean isPinchFinishStarted() {
		return isPinchFinishStarted;
	}

	public synchronized void setPinchFinishStarted(boolean isPinchFinishStarted) {
		this.isPinchFinishStarted = isPinchFinishStarted;
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
		// The thread is stopped and joined before the surface goes away, so it cannot draw to a
		// released surface. An interrupt does not stop the wait; the join is retried.
		tapResortGameThread.setGameRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				tapResortGameThread.join();
				retry = false;
				tapResortGameThread = null;
			} catch (InterruptedException e) {
				// we will try it again and again...
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// create the Game Loop thread
        tapResortGameThread = new TapResortGameThread(this, getHolder(), context.getApplicationContext());
        tapResortGameThread.setGameRunning(true);
        tapResortGameThread.start();
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}
	
	public void setScaleable(boolean isScalable) {
		this.isScalable = isScalable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchBean touchEvent = new TouchBean();
		touchEvent.setMotionEvent(event);
		this.onTouch(touchEvent);
		// Every event is consumed, so the view keeps receiving the full gesture even when nothing
		// handled it.
		return true;
	}
	  
	@Override
	public boolean onTouch(TouchBean touchEvent){
		boolean isTouched = false;
		// While the view itself is being dragged, touches skip the resort items. When a new
		// gesture starts, the listener is armed for moving from the touch point.
		if(!TapResortConfig.getInstance(context).dragSelected){
			isTouched = config.currResort.onTouch(touchEvent);
			if(gameViewTouchListener != null){
				gameViewTouchListener.isMoveSelected = true;
				if(touchEvent.getMotionEvent().getAction() != MotionEvent.ACTION_DOWN){
					gameViewTouchListener.startTouchPoint.x = (int) touchEvent.getMotionEvent().getX();
					gameViewTouchListener.startTouchPoint.y = (int) touchEvent.getMotionEvent().getY();
				}
			}
		}
		// View scrolling and zooming run only when the resort did not take the touch and shifting
		// or scaling is enabled.
		if(!isTouched && gameViewTouchListener != null && (isScalable || isShiftable)){
			isTouched = gameViewTouchListener.onTouch(touchEvent);
		}
		return isTouched;
	}
	
	private GameViewTouchListener gameViewTouchListener = new GameViewTouchListener();
	public GameViewTouchListener getGameViewTouchListener() {
		return gameViewTouchListener;
	}

	public void setGameViewTouchListener(GameViewTouchListener gameViewTouchLisener) {
		this.gameViewTouchListener = gameViewTouchLisener;
	}



	/** 
	 * This listener is used to handle any View related event. These view related events include event actions on 
	 * the mesh like zoom in, zoom out, scrolling etc. These event actions on the GameView are handle by this class
	 * It contains methods corresponding the actions that are expected on the game view.
	 */
	public class GameViewTouchListener implements ITouchListener{	

	/**
	 * A one-finger move must exceed 15 pixels on some axis before the view shifts, so small jitter
	 * is ignored.
	 */
	private final int THRESHOLD_MOVE = 15;	
		
		private boolean isScaleSelected, isMoveSelected;
		private Point startTouchPoint = new Point(), endTouchPoint = new Point();
		private Point newStartingTouchPoint = new Point(), newEndTouchPoint = new Point();
		
	    /**
	     * This holds the time of the previous handled event and is used to detect a double tap on
	     * the next down.
	     */
	    private long lastMoveTime = System.currentTimeMillis();
		
		
		@Override
		public boolean onTouch(TouchBean touchEvent) {
			long currentTime = System.currentTimeMillis();
            long moveTimeDifference = currentTime - lastMoveTime;
            
            MotionEvent event = touchEvent.getMotionEvent();
            
			int actionNumber = event.getAction();
			int pointerCount = event.getPointerCount();
			if(ResortItemInfoPopup.isShowingInfoPopup()){
				ResortItemInfoPopup.getInstance(context, null);
			}
			// A finger lift while the pinch animation is still pending skips the position clamp
			// and popup handling.
			if(actionNumber == MotionEvent.ACTION_UP){
				if(!isPinchAdjustmentNeeded()){
					//we receive this event when we can up all our fingers
					 actionUp(event.getX(), event.getY());
				}
			} else if(MotionEvent.ACTION_POINTER_2_DOWN == actionNumber || MotionEvent.ACTION_DOWN == actionNumber){
				//we receive this event when we are pressing the first finger
		        actionDown(pointerCount, event, moveTimeDifference);
			    
			} else if(actionNumber == MotionEvent.ACTION_MOVE){
				boolean movePointComputed = actionMove(pointerCount, currentTime, event);
				// Moves under the threshold return early, so lastMoveTime is left unchanged.
				if(movePointComputed)return movePointComputed;
				
			} else if(actionNumber == MotionEvent.ACTION_POINTER_2_UP){
				// When the second finger lifts, the spring-back is anchored at the second finger's
				// last point; otherwise it uses the first finger's.
				actionPinchZoomComplete(endTouchPoint.x, endTouchPoint.y);
			} else if(actionNumber == MotionEvent.ACTION_POINTER_UP){
				actionPinchZoomComplete(startTouchPoint.x, startTouchPoint.y);
			}
			lastMoveTime = currentTime;
			return true;
		}
	
		public void actionPinchZoomComplete(float x, float y){
			adjustPinchOutOfView(x, y);
			isScaleSelected = false;
			isMoveSelected = false;
			TapResortConfig.getInstance(context).dragSelected = false;
		}	
	
		/**
		 * Whenever user presses multiple fingers or donot use all fingers to do a pinch this method is called
		 * to reset the flags.
		 * important to ensure a smooth change in scaling factor after user touched all the fingers on the screen
		 * @param x the x-co-ordinate of pinch motion
		 * @param y the y-co-ordinate of pinch motion
		 */
		private void adjustPinchOutOfView(float x, float y){
			// This cancels any in-progress pinch easing. The spring-back only starts if the scale
			// ended outside MIN_SCALE to MAX_SCALE.
			setPinchAdjustmentNeeded( false);
			float currScale = config.currResort.getScale();
			setPinchFinishStarted(true);
			if( currScale > MAX_SCALE){
				targetScale = MAX_SCALE;
				
				pinchZoom(x, y, false);
			}else if(currScale < MIN_SCALE){
				targetScale = MIN_SCALE;
				pinchZoom(x, y, true);
			}
		}
		
		/**
		 * Snaps the resort back inside the same limits that checkNewPositionWithResortViewLimits
		 * enforces. It edits the PointF returned by getRelativePosition in place, and marks the
		 * view dragged if anything changed.
		 */
		public void actionUp(float x, float y){
			PointF temp = config.currResort.getRelativePosition();
			float scale = config.currResort.getScale();
			Object2D resort;
			
	        Resort currentResort = config.currResort;
	        resort = currentResort.resort;
	        
	        //now make sure the new position is within the limits: min_limit and max_limit
	        float resortX = resort.getRelativeX();
	        float resortY = resort.getRelativeY();
        	float screenWidth = config.screenWidth;
        	float screenHeight = config.screenHeight;
	
            if(temp.x > (MIN_LIMIT_FACTOR) * scale*screenWidth - resortX){
            	temp.x = (int)(MIN_LIMIT_FACTOR * scale*screenWidth - resortX);
            	setDraged(true);
            }
            
            if(temp.y > (MIN_LIMIT_FACTOR) *scale*screenHeight - resortY){
            	temp.y = (int)((MIN_LIMIT_FACTOR) *scale*screenHeight- resortY);
            	setDraged(true);
            }

            if(temp.x < ((MAX_LIMIT_FACTOR) * scale * screenWidth - scale*(resortX + resort.getWidth()))/scale){
            	temp.x = (int)(((MAX_LIMIT_FACTOR) * scale * screenWidth - scale*(resortX + resort.getWidth()))/scale);
            	setDraged(true);
            }
            if(temp.y < ((MAX_LIMIT_FACTOR) * scale * screenHeight - scale*(resortY + resort.getHeight()))/scale){
            	temp.y = (int)(((MAX_LIMIT_FACTOR) * scale * screenHeight - scale*(resortY + resort.getHeight()))/scale);
            	setDraged(true);
            }
			
			
			isScaleSelected = false;
			isMoveSelected = false;
			TapResortConfig.getInstance(context).dragSelected = false;
			if(ResortItemMovePopup.isShowingMovePopup()){
				ResortItemMovePopup movePopup = ResortItemMovePopup.initResortItemMovePopup(context);
				movePopup.getBuilding().showOptions();
			}
		}
		
		/**
		 * This is triggered whenever user presses a finger on the screen.
		 * Depending on number of fingers touched for current action of swaying action is set. 
		 * freshly pressed finger or pinch is assumed in this method. After pressing fresh finger
		 * the whole mesh can be moved and after touching 2 finger on the screen, the mesh can be
		 * zoomed in and zoomed out. Also the processing of double tap is done in this method.
		 * @param pointerCount number of fingers the user is currently touching on screen
		 * @param event the motion event of the Android platform
		 * @param moveTimeDifference the time difference between the current touch events and previous touch event.
		 */
		public void actionDown(int pointerCount, MotionEvent event, long moveTimeDifference){
			TapResortConfig.getInstance(context).dragSelected = true;
			if(pointerCount == 1){
				if (config.touristInfo.showingInfoPopup) {
					config.touristInfo.hidePopUp();
				} 
				// A down within 100 milliseconds of the previous event counts as a possible double
				// tap.
				if(moveTimeDifference <= 100){
					onDoubleTap(event);
				}
				startTouchPoint.x = (int)event.getX(0);
				startTouchPoint.y = (int)event.getY(0);
				isMoveSelected = true;
				isScaleSelected = false;
			}	
			if(pointerCount == 2){
				startTouchPoint.x = (int)event.getX(0);
				startTouchPoint.y = (int)event.getY(0);
				endTouchPoint.x = (int)event.getX(1);
				endTouchPoint.y = (int)event.getY(1);
				isMoveSelected = false;
				isScaleSelected = true;
				// The target is reset to the current scale, so stale zoom targets do not carry
				// into the new pinch.
				targetScale = config.currResort.getScale();
			}
		}
		
		/**
		 * This is triggered whenever user moves finger touched on the screen. In this method the action
		 * to be performed is computed depending on the number of focused finger on the screen. 
		 * this method drives the scrolling operation of the mesh and zooming operation in a pinch context.
		 * @param pointerCount number of fingers the user is currently touching on screen
		 * @param currentTime current time when this event is handled
		 * @param event The Android Motion Event
		 */
		public boolean actionMove(int pointerCount, long currentTime, MotionEvent event){
			boolean movePointComputed = false;
			if(isShiftable && pointerCount == 1 && isMoveSelected){
				if(isMoveSelected){
					lastMoveTime = currentTime;
					
					Point diff = new Point();
					diff.x = (int)(event.getX(0) - startTouchPoint.x );
					diff.y = (int)(event.getY(0) - startTouchPoint.y );
					

					PointF temp = config.currResort.getRelativePosition();

					if (!(Math.abs(diff.x) < THRESHOLD_MOVE && Math.abs(diff.y) < THRESHOLD_MOVE)){
						newPosition.x = temp.x + diff.x;
						newPosition.y = temp.y + diff.y;
						
						setDraged(true);
						startTouchPoint.x = (int)event.getX(0);
						startTouchPoint.y = (int)event.getY(0);
						Log.d("Distance", "" +event.getX());
						Log.d("Distance", "" +event.getY());
					}
					else{
						movePointComputed = true;
					}
				
				}
			}
			else if(pointerCount == 2 && isScaleSelected){
				newStartingTouchPoint.x = (int)event.getX(0);
				newStartingTouchPoint.y = (int)event.getY(0);
				newEndTouchPoint.x = (int)event.getX(1);
				newEndTouchPoint.y = (int)event.getY(1);
				float prevX = Math.abs(endTouchPoint.x  - startTouchPoint.x);
				float prevY = Math.abs(endTouchPoint.y  - startTouchPoint.y);
				float newX = Math.abs(newStartingTouchPoint.x - newEndTouchPoint.x);
				float newY = Math.abs(newStartingTouchPoint.y - newEndTouchPoint.y);
				
				// These finger distances are truncated to whole pixels. If the first two touches
				// share a point, preDiff is 0 and the ratio below is infinite, which then fails
				// the limit check.
				float preDiff = (int) Math.sqrt(prevX*prevX + prevY*prevY);
				float currDiff = (int) Math.sqrt(newX*newX + newY*newY);
				
				// Distance changes under 10 pixels are ignored and the reference points are kept,
				// so slow pinches accumulate until they pass the threshold.
				if(Math.abs(currDiff-preDiff) < PINCH_SENSITIVITY_THRESHOLD){
					movePointComputed = true;
				}
				else{
					//pinch/de-pinch
					float newScale = FloatMath.sqrt(currDiff/preDiff);
					newScale *= config.currResort.getScale();
					// Within the pinch limits the scale may go past MIN_SCALE or MAX_SCALE; the
					// spring-back runs when the pinch ends. A scale outside these limits is
					// ignored, but the reference points still update.
					if(newScale <= PINCH_MAX_LIMIT && newScale >= PINCH_MIN_LIMIT){
						setPinchAdjustmentNeeded( false);
						setPinchFinishStarted(false);
						targetScale = newScale;
						
						if(config.currResort.getScale() < newScale){
							// The zoom is anchored at the finger that moved less horizontally, so
							// that finger's point stays fixed.
							if(Math.abs(startTouchPoint.x - newStartingTouchPoint.x) < Math.abs(endTouchPoint.x - newEndTouchPoint.x)){
								pinchZoom(startTouchPoint.x, startTouchPoint.y, true);
							}else{
								pinchZoom(endTouchPoint.x, endTouchPoint.y, true);
							}
						}						
						else{
							if(Math.abs(startTouchPoint.x - newStartingTouchPoint.x) < Math.abs(endTouchPoint.x - newEndTouchPoint.x)){
								pinchZoom(startTouchPoint.x, startTouchPoint.y, false);
							}else{
								pinchZoom(endTouchPoint.x, endTouchPoint.y, false);
							}			
						}
						
					}
					startTouchPoint.x = newStartingTouchPoint.x;
					startTouchPoint.y = newStartingTouchPoint.y;
					endTouchPoint.x = newEndTouchPoint.x;
					endTouchPoint.y = newEndTouchPoint.y;
						
				}	
			}
			return movePointComputed;
		}
		
		public void onDoubleTap(MotionEvent event){	
			// The tap counts as a double tap only if it lands within 2 pixels of the previous down
			// point and no double-tap zoom is already running.
			if(	Math.abs(event.getX()-startTouchPoint.x) < 2 &&
				Math.abs(event.getY()-startTouchPoint.y) < 2&&
				!isScaleAdjustmentNeeded()
				 ){
				// A scale at or above the midpoint of MIN_SCALE and MAX_SCALE zooms out to
				// MIN_SCALE; anything below it zooms in to MAX_SCALE.
				if(config.currResort.getScale()>=(MAX_SCALE + MIN_SCALE)/2){

					targetScale = MIN_SCALE;
					calcDifference(event.getX(), event.getY(), false);					
				}
				else{
					targetScale = MAX_SCALE;
					calcDifference(event.getX(), event.getY(), true);
				}
			}
		}
		
	}
}
