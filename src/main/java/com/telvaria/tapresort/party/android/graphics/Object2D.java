package com.telvaria.tapresort.party.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.action.TranslateAction;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;

/**
 * This class draws, updates and manages bitmaps through its members
 * 
 * This class implements graphical objects and exposes member functions that
 * allow dealing with the game objects on a canvas
 */
public class Object2D implements IGame, ITouchListener
{	
	/**
	 * This is undefined for origin related position. Use setPosition.
	 * 
	 * Represents the absolute X value of the graphical object
	 */
	protected float absoluteX;
	
	/**
	 * This is undefined for origin related position. Use setPosition.
	 * 
	 * Represents the absolute Y value of the graphical object
	 */
	protected float absoluteY;
	
	/**
	 * Represents the shadow image
	 */
	protected Bitmap shadowImage = null;
	
	/**
	 * This field is reserved for creating a translation action to an object2D
	 */
	protected TranslateAction translationAction = null;
	
	/**
	 * Represents the horizontal flip value
	 */
	protected int horizontalFlip = 1;
	
	/**
	 * Represents the boolean flag which indicated whether the object is updated
	 */
	protected boolean isUpdated = false;
	
	/**
	 * Represents the context
	 */
	protected Context context = null;
	
	/**
	 * Represents the vertical scale
	 */
	protected float verticalScale = 1;
	
	/**
	 * Represents the horizontal scale
	 */
	protected float horizontalScale = 1;
	
	/**
	 * Holds a touch listener (a tool to notify when something is touched)
	 */
	private ITouchListener touchListener = null;
	
	/**
	 * Represents the container node (used to find out about the current group)
	 */
	private INode containerNode = null;
			
	/**
	 * Represents the shadow paint
	 */
	protected Paint shadowPaint = null;
	
	/**
	 * Represents the boolean flag which indicated whether the object is visible
	 */
	protected boolean isVisible = true;

	/**
	 * Blur paint to blur an image
	 * It is being used in case building is glowing
	 */
	protected BlurMaskFilter blurFilter = null;
	
	/**
	 * Represents the vertical flag
	 */
	protected int verticalFlip = 1;
	
	/**
	 * Represents the acceleration
	 */
	protected float acceleration = 1;
	
	/**
	 * The bitmap currently drawn. Reset to bitmap on each update while no action is running.
	 */
	protected Bitmap activeBmp = null;
	
	/**
	 * represents a paint
	 */
	Paint paint = null;
	
	/**
	 * Represents the relative X value of the graphical object
	 * When it is changed, an update of the position
	 * must be done at the next and after each update call.
	 */
	protected float relativeX;
	
	/**
	 * Represents the relative Y value of the graphical object
	 * When it is changed, an update of the position
	 * must be done at the next and after each update call.
	 */
	protected float relativeY;
	
	/**
	 * Represents the z-order
	 */
	private float zOrder;
	
	/**
	 * this boolean  member  is  flag   that  depicts  whether  the  building  is 
	 * glowing or   not. If it  is  glowing,  canvas  resources  are  used  which 
	 * includes the  blur filter  and  shadow  paint to  create a  glowing effect
	 */
	protected boolean isBuildingGlowing;	
	
	/**
	 * Holds a bitmap.
	 */
	private Bitmap bitmap;
	
	/**
	 * Constructor for Object2D
	 * Get the initial x, y and z order as per level design.
	 * Holds a bitmap in order to draw from it
	 * 
	 * @param context = context to create the object on
	 * @param x = relative x location
	 * @param y = relative y location
	 * @param zOrder = z order of the object
	 * @param bitmap = bitmap to be drawn
	 */
	public Object2D(Context context,
			float x,
			float y,
			float zOrder,
			Bitmap bitmap)
	{
		// Initialize members
		this.context = context;
		// The relative position is taken as given; absoluteX and absoluteY stay 0 until
		// setPosition or onUpdate runs.
		this.relativeX = x;
		this.relativeY = y;
		this.zOrder = zOrder;

		this.bitmap = bitmap;
		
		if(bitmap != null)
		{
			// Registers this bitmap with the ResourceManager; onDestroy or setBitmap must later
			// free it to balance the count.
			ResourceManager.getInstance(context).useBitmap(bitmap);
			this.activeBmp = bitmap;
		}
	}
	
	/**
	 * This function gets and returns the acceleration
	 * 
	 * @return acceleration - returns a float value which is the acceleration
	 */
	public float getAcceleration()
	{
		return acceleration;
	}
	
	/**
	 * This function is reponsible for getting and returning the bounding rectangle
	 * of the object
	 * 
	 * @return boundingRectangle - returns a rect object which represents the bounding rect
	 */
	public Rect getBoundingRect()
	{
		Rect boundingRectangle;
		
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			boundingRectangle = translationAction.getBoundingRectangle();			
		}
		else // Use absolute
		{
			// Uses activeBmp, so this throws when no bitmap was given or after onDestroy once
			// onUpdate has reset activeBmp to null.
			boundingRectangle = new Rect(
					(int) absoluteX, 
					(int) absoluteY, 
					(int) (absoluteX + activeBmp.getWidth() * horizontalScale), 
					(int) (absoluteY + activeBmp.getHeight() * verticalScale)
					);
		}
		
		return boundingRectangle;
	}
	
	/**
	 * This function gets and returns the horizontal flip value
	 * 
	 * @return horizontalFlip - int value which represents the horizontal flip
	 */
	public int getHorizontalFlip() 
	{
		return horizontalFlip;
	}

	/**
	 * This function sets a horizontal flip value
	 * 
	 * @param horizontalFlip - int value to be set
	 */
	public void setHorizontalFlip(int horizontalFlip) 
	{
		this.horizontalFlip = horizontalFlip;
	}
	
	/**
	 * This function gets and returns the vertical flip value
	 * 
	 * @return verticalFlip - int value which represents the vertical flip
	 */
	public int getVerticalFlip() 
	{
		return verticalFlip;
	}

	/**
	 * This function gets and returns the container node
	 * 
	 * @return containerNode - container node
	 */
	public INode getContainerNode()
	{
		return containerNode;
	}
	
	/**
	 * This function sets the container node
	 * 
	 * @param containerNode: INode instance
	 */
	public void setContainerNode(INode containerNode)
	{
		this.containerNode = containerNode;
	}

	/**
	 * This function gets and returns the vertical scale
	 * 
	 * @return verticalScale - float value that represents the vertical scale
	 */
	public float getVerticalScale() 
	{
		return verticalScale;
	}
	
	/**
	 * This function sets the vertical scale
	 * 
	 * @param scale -  float value to be set
	 */
	public void setVerticalScale(float scale) 
	{
		this.verticalScale = scale;
	}
	
	/**
	 * This function sets the touch listener
	 * 
	 * @param touchListener - listener to be notified on touch
	 */
	public void setTouchListener(ITouchListener touchListener)
	{
		this.touchListener = touchListener;
	}
	
	/**
	 * This function returns the translation action
	 *
	 * @return translationAction - translation action to be returned
	 */
	public TranslateAction getTranslationAction()
	{
		return this.translationAction;
	}
	
	/**
	 * This function sets the translation action
	 * 
	 * @param translationAction - translation action to be set
	 */
	public void setTranslationAction(TranslateAction translationAction)
	{
		this.translationAction = translationAction;
	}

	/**
	 * This function gets and returns the horizontal scale
	 * 
	 * @return horizontalScale - float value which represents the horizontal scale of the object
	 */
	public float getHorizontalScale() 
	{
		return horizontalScale;
	}

	/**
	 * This function sets the horizontal scale
	 * 
	 * @param scale -  float value to be set
	 */
	public void setHorizontalScale(float scale) 
	{
		this.horizontalScale = scale;
	}

	/**
	 * This function sets the boolean flag which allows to create 
	 * a glow effect while the info popup is showing
	 * 
	 * @param isBuildingGlowing - boolean flag to set
	 */
	public void setBuildingGlowing(boolean isBuildingGlowing)
	{
		this.isBuildingGlowing = isBuildingGlowing;
	}
	
	/**
	 * This function sets a scale for both vertical and horizontal scales
	 * 
	 * @param scale - float value to be set
	 */
	public void setScale(float scale)
	{
		this.horizontalScale = scale;
		this.verticalScale = scale;
	}
	
	/**
	 * Set scale
	 * @param newScale - new scale ratio.
	 */
	public void setScale(float previousScale, float newScale)
	{
		// adjust the translation action (in case exists)
		if(translationAction != null)
		{
			// The running action is rescaled first so its path matches the new relative position
			// set below.
			translationAction.setScale(previousScale, newScale);
		}
		// set scale on current
		this.horizontalScale = newScale;
		this.verticalScale = newScale;
		
		// Because the relative position is dependent to the scale. (alter calculation)
		adjustRelativeScales(previousScale, newScale);
	}
	
	/**
	 * Calculate the relative position as per the scale
	 * @param previousScale = previous scale value
	 * @param newScale = new scale value
	 */
	private void adjustRelativeScales(float previousScale, float newScale)
	{
		relativeX /= previousScale;
		relativeY /= previousScale;
		
		relativeX *= newScale;
		relativeY *= newScale;
	}
	
	/**
	 * This function gets and returns the object's width
	 * 
	 * @return bitmap.getWidth() * horizontal scale
	 */
	public float getWidth() {
		// Uses bitmap rather than activeBmp, so the size may differ from what is drawn while an
		// action swaps images.
		return this.bitmap.getWidth() * horizontalScale;
	}

	/**
	 * This function gets and returns the object's height
	 * 
	 * @return bitmap.getHeight() * getVerticalScale
	 */
	public float getHeight() {
		return this.bitmap.getHeight() * verticalScale;
	}
	
	/**
	 * This function gets and returns the object's relative y position
	 * 
	 * @return relativeY - float which represents the relative Y of the object
	 */
	public float getRelativeY()
	{
		return relativeY;
	}
	
	/**
	 * This function sets the object's relative Y position
	 * 
	 * @param relativeY relative y to be set
	 */
	public void setRelativeY(float relativeY)
	{
		this.relativeY = relativeY;
	}
	
	/**
	 * This function sets a position to be drawn
	 * 
	 * @param relativeX x to be set
	 * @param relativeY y to be set
	 */
	public void setPosition(float relativeX, float relativeY)
	{
		// Unlike setRelativeX and setRelativeY, this also recomputes the absolute position at
		// once.
		this.relativeX = relativeX;
		this.relativeY = relativeY;
		
		updateWorldPosition();
	}
	
	/**
	 * This function returns a boolean flag that indicates whether
	 * the object is visible or not
	 * 
	 * @return isVisible - boolean flag that indicates visibility
	 */
	public boolean isVisible()
	{
		return this.isVisible;
	}
	
	/**
	 * This function sets a boolean value that indicates whether an object is visible or
	 * not
	 * 
	 * @param visible - boolean value which indicates whether an object is visible or not
	 */
	public void setVisible(boolean visible)
	{
		this.isVisible = visible;
	}
	
	/**
	 * This function gets and returns the bitmap
	 * 
	 * @return bitmap - returned bitmap object
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	/**
	 * This function sets a bitmap
	 * 
	 * @param bitmap - actual bitmap to be set
	 */
	public void setBitmap(Bitmap bitmap)
	{
		// The new bitmap is registered before the old one is freed, so setting the same bitmap
		// again does not free it in between.
		if(bitmap != null)
		{
			ResourceManager.getInstance(context).useBitmap(bitmap);
		}
		activeBmp = bitmap;
		if(this.bitmap != null)
		{
			ResourceManager.getInstance(context).freeBitmap(this.bitmap);
		}
		this.bitmap = bitmap;
	}

	/**
	 * This function gets the object's current relative X position
	 * 
	 * @return relativeX: float value to be returned
	 */
	public float getCurrentX()
	{
		float returnX;
		
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			returnX = translationAction.getRelativeX();			
		}
		else // Use relative
		{
			returnX = relativeX;
		}
				
		return returnX;
	}
	
	/**
	 * This function gets the object's current relative Y position
	 * 
	 * @return relativeY: float value to be returned
	 */
	public float getCurrentY()
	{
		float returnY;
		
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			returnY = translationAction.getRelativeY();			
		}
		else // Use relative Y
		{
			returnY = relativeY;
		}
				
		return returnY;
	}
		
	/**
	 * This function gets the object's relative x value
	 * 
	 * @return relativeX: float value to be returned
	 */
	public float getRelativeX()
	{
		return relativeX;
	}
	
	/**
	 * This function sets the relative X position
	 * 
	 * @param relativeX: float value to be set
	 */
	public void setRelativeX(float relativeX)
	{
		this.relativeX = relativeX;
	}
	
	/**
	 * This function returns the absolute X position
	 * 
	 * @return absoluteX: float value to be returned
	 */
	public float getAbsoluteX()
	{
		float returnX;
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			returnX = translationAction.getAbsoluteX();			
		}
		else // Use absolute
		{
			returnX = absoluteX;
		}
				
		return returnX;
	}
	
	/**
	 * This function returns the absolute Y position
	 * 
	 * @return absoluteY: float value to be returned
	 */
	public float getAbsoluteY()
	{
		float returnY;
		
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			returnY = translationAction.getAbsoluteY();			
		}
		else // Use absolute
		{
			returnY = absoluteY;
		}
				
		return returnY;
	}
	
	/**
	 * This function reutrns the z order
	 * 
	 * @return zOrder: float value to be returned
	 */
	public float getZOrder()
	{
		return zOrder;
	}
	
	/**
	 * This function checks whether the scales are equal or not
	 * 
	 * @return Result: which is horizontal scale if they are equal or
	 * 				   0 if not equal
	 */
	public float getScale()
	{
		// Returns 0 when the two scales differ, which callers must not use as a divisor.
		float Result = 0;
		if(horizontalScale == verticalScale)
		{
			Result = horizontalScale;
		}
		return Result;
	}
		
	/**
	 * This function takes care of freeing the bitmap and 
	 * setting it to null after being used
	 */
	public void onDestroy()
	{		
		// Clean the bitmap
		if(null != bitmap)
		{
			ResourceManager.getInstance(context).freeBitmap(bitmap);
			// activeBmp still refers to the freed bitmap until the next onUpdate.
			bitmap = null;
		}
		
		// Clean the translationAction
		if(null != translationAction)
		{
			translationAction.onDestroy();
			translationAction = null;
		}
	}
	
	/**
	 * This function takes care of drawing all the members and updated members on the canvas
	 */
	@Override
	public void onDraw(Canvas g, boolean shouldDraw)
	{
		/*
		 * Only if the visible flag is on
		 * and onUpdate has been called before
		 * will onDraw be available to draw
		 * 
		 * Also, if the activeBmp is not null (means it's valid to be drawn)
		 */
		if(null != this.activeBmp && this.isVisible && isUpdated)
		{
			// Case an action is running
			if(null != translationAction &&
				!translationAction.isActionFinished())
			{
				// While an action is running, it draws in place of this object.
				translationAction.onDraw(g,shouldDraw);
			}
			else
			{
				g.save();
			
				// Check case we want to flip the image
				if(horizontalFlip != 1 || verticalFlip != 1)
				{
					// The pivot uses half the scaled width for both x and y, so a flip about y is
					// centred only for square bitmaps.
					float addedLocalValue;
					
					addedLocalValue = (activeBmp.getWidth() * this.horizontalScale ) / 2;
				
					if(horizontalFlip != 1 || verticalFlip != 1)
					{
						g.scale(
								horizontalFlip == 1 ? 1 : -1,
								verticalFlip == 1 ? 1 : -1,
								absoluteX + addedLocalValue,
								absoluteY + addedLocalValue
								);
					}
				}
			
				// We may want to scale the canvas to zoom in/out
				g.scale(horizontalScale, verticalScale);
				
				if(!activeBmp.isRecycled()) {	
					// if building is selected then make it glow
					if(isBuildingGlowing && ResortItemInfoPopup.isShowingInfoPopup())
					{
						// A new filter, paint and alpha bitmap are made on every frame while the
						// glow is showing.
						blurFilter = new BlurMaskFilter (50, BlurMaskFilter.Blur.OUTER);
						shadowPaint = new Paint();
						shadowPaint.setMaskFilter(blurFilter);
						shadowPaint.setColor(Color.WHITE);
						
						shadowImage = activeBmp.extractAlpha();
						g.drawBitmap(shadowImage, absoluteX/horizontalScale,absoluteY/verticalScale,shadowPaint);
					}			
					// The paint is null until setPaint is called, in which case the default
					// drawing is used.
					g.drawBitmap(activeBmp, absoluteX/horizontalScale,absoluteY/verticalScale,paint);
				}
					
				// Pairs with save above to drop the flip and scale before other objects draw.
				g.restore();
			}
		}
	}

	public void setPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	
	/**
	 * This function is responsible for the touch over an object2D. When touching, it checks
	 * whether a touch listener has been set and if so, it sets the object that has been touched.
	 * Afterwards, it calls the onTouch method in the listener and returns a boolean value
	 * 
	 * @param touchEvent - TouchBean object that has been triggered
	 */
	@Override
	public boolean onTouch(TouchBean touchEvent) 
	{
		boolean isTouched = false;
		
		// call the onTouch of the relevant touch listener
		if(this.touchListener != null)
		{
			// set the touched object2D
			touchEvent.setObject2D(this);
			
			// call onTouch function of the listener
			isTouched = this.touchListener.onTouch(touchEvent);
		}
		
		// return whether the touch was successful
		return isTouched;
	}
	
	/**
	 * This function is responsible for updating both the relative and absolute positions
	 * of the members
	 */
	@Override
	public void onUpdate(float deltaTime)
	{
		/*
		 * Set a flag that onUpdate already called.
		 * This is to prevent calling onDraw prior to onUpdate
		 */
		isUpdated = true;
		
		// Case an action is running
		if(translationAction != null &&
				!translationAction.isActionFinished())
		{
			translationAction.onUpdate(deltaTime);
		}
		else
		{
			// Once an action ends, the drawn bitmap returns to the base bitmap and the position
			// follows the container again.
			activeBmp = bitmap;
			updateWorldPosition();
		}
	}
	
	/**
	 * This function is responsible for adding the offset according to the resort or group
	 * in order to get an actual position for each and every object2D
	 */
	private void updateWorldPosition()
	{
		// With no Resort or Group container the origin is (0,0), so absolute equals relative.
		PointF originWorldPosition = new PointF();
		if(containerNode instanceof Resort)
		{
			originWorldPosition = ((Resort)containerNode).getAbsolutePosition();
		}
		else if(containerNode instanceof Group)
		{
			originWorldPosition = ((Group)containerNode).getAbsolutePosition();
		}
		
		absoluteX = relativeX + originWorldPosition.x;
		absoluteY = relativeY + originWorldPosition.y;
	}
	
	/**
	 * This function starts a translation action
	 * 
	 * @param translateAction - actual action that should be set
	 */
	public void startAction(TranslateAction translateAction)
	{
		// Only checked when assertions are enabled; otherwise a null action fails on the next
		// line.
		assert(translateAction != null);
		
		this.translationAction = translateAction;
		this.translationAction.setObject2D(this);
	}
	
	/**
	 * This function stops the current action by calling onExit
	 */
	public void stopAction()
	{
		if(null != this.translationAction)
		{
			// The action is not cleared here; it stays set until onDestroy or replacement.
			this.translationAction.onExit();
		}
	}
}
