/*
 * Draws a bitmap sprite whose position and size follow pinch-zoom, with optional dimming, a glow
 * outline and an animated horizontal flip. A zoom change comes in through setScale(prevscale,
 * scale), which rescales the relative offset by the ratio and stores a scale that is halved unless
 * scaleNotApplied is set or a translation action is running. onDraw either hands drawing to a
 * running translation action, or applies flip and scale to the canvas and draws the bitmap at its
 * absolute position. setHorizontalFlip arms the flip state that applyFlip advances once per draw,
 * so the flip animation's speed follows the frame rate.
 */
package com.telvaria.tapresort.party.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;

/**
 * ScaledObject2D is a object which is scaled based on pinch to zoom
 */

public class ScaledObject2D extends Object2D {

	
	protected boolean isDim = false;
	/**
	 * When true, scales are stored exactly as given instead of being halved.
	 */
	protected boolean scaleNotApplied=false;
	
	/**
	 * Null unless dimmed, so the bitmap is drawn with no paint.
	 */
	protected Paint paint = null;
	
    /**
     * Step per draw call; a flip from -1 to 1 takes about 20 frames.
     */
    protected final float FLIP_ANIMATION_CHANGE_FACTOR = 0.1f;        
    /**
     * Horizontal canvas scale used while a flip animates, clamped to the range -1 to 1.
     */
    protected float currentHorizontalFlipValue = 1;
    
    /** whether flip animation is active or not */
    protected boolean isShowingFlipAnimation = false;
    
    /** animation flip - true when flipping towards the right, false when flipping towards the left */
    protected boolean isRightFlipAnimation = false;

	
	
	public ScaledObject2D(Bitmap bitmap,float x,float y,float z,Context context)
	{
		super(context,x,y,z,bitmap);
		
		// Field initializers have run by now, so scaleNotApplied is false; unless a translation is
		// running, both scales end up as 0.5.
		setScale(1, 1);
	}

	public void setDim(boolean isDim) {
		
		this.isDim = isDim;
		
		if(isDim)
		{
			paint = new Paint();
			// Alpha 100 out of 255 draws the sprite semi-transparent.
			paint.setAlpha(100);
		}
		else
		{
			paint = null;
		}
	}
	
	public void setScaleNotApplied(boolean isScaleNotApplied)
	{
		scaleNotApplied=isScaleNotApplied;
	}
	
	/**
	 * prevscale must be non-zero, or the position becomes infinite or NaN.
	 */
	public  void setScale(float prevscale,float scale)
	{
		this.relativeX/=prevscale;
		// The position is scaled by the ratio: relativeX 40, prevscale 2, scale 3 gives 40 / 2 * 3
		// = 60.
		this.relativeY/=prevscale;
		
		this.relativeX*=scale;
		this.relativeY*=scale;
		
		if(translationAction != null)
		{
			translationAction.setScale(prevscale, scale);			
		}
		
		if(scaleNotApplied)
		{
			// Multiplies the current scales by the zoom ratio, so any uneven horizontal and
			// vertical scale is kept.
			setDifferentScale(scale/prevscale*horizontalScale, scale/prevscale*verticalScale);
			
		}
		else
		{
			if(translationAction != null && !translationAction.isActionFinished())
			{
				// Both paths end with scale/2 here: a running translation stores scale/2 as given,
				// otherwise setScale(scale) halves it.
				setScale(scale/2);
			}
			else
			{
				setScale(scale);
			}
		}
	}
	
	public void setScale(float scale)
	{
		// outside of a running translation the scale is halved unless scaling is not applied
		if(translationAction != null && !translationAction.isActionFinished())
		{
			this.horizontalScale = scale;
			this.verticalScale = scale;
     	}
		else if(scaleNotApplied){
			this.horizontalScale = scale;
			this.verticalScale = scale;
		}
		else
		{
			this.horizontalScale = scale/2;
			this.verticalScale = scale/2;
		}
	}
	
	
	/**
	 * Follows the same halving rule as setScale(float), but with separate horizontal and vertical
	 * factors.
	 */
	public void setDifferentScale(float hScaleFactor, float vScaleFactor) {

		if(translationAction != null && !translationAction.isActionFinished())
		{
			this.horizontalScale = hScaleFactor;
			this.verticalScale = vScaleFactor;
		}
		else if(scaleNotApplied){
			this.horizontalScale = hScaleFactor;
			this.verticalScale = vScaleFactor;
		}
  		else{
			this.horizontalScale = hScaleFactor/2;
			this.verticalScale = vScaleFactor/2;
  		}
	}

	@Override
	public void onDraw(Canvas canvas, boolean isIslandSharable) {
		
		if (isUpdated) {
            if (isVisible) {
                // If updated and visible then draw else not

                if (activeBmp != null) {
                    if (translationAction != null && !translationAction.isActionFinished()) {
                        // If in middle of translation action, then let the
                        // translation action draw
                        translationAction.onDraw(canvas, isIslandSharable);
                    } else {
                        // else draw normal
                    	canvas.save();
                    	applyFlip(canvas);
                        // Dividing the position by the scale undoes the canvas scale: absoluteX
                        // 100 at scale 0.5 is drawn at 200, which lands at 100 on screen.
                        canvas.scale(horizontalScale, verticalScale);
                        if (!activeBmp.isRecycled()) {
                            if (isBuildingGlowing && ResortItemInfoPopup.isShowingInfoPopup()) {
                                // A white outer blur of the bitmap's alpha mask is drawn under the
                                // sprite, rebuilt on every frame while the glow is shown.
                                blurFilter = new BlurMaskFilter(50, BlurMaskFilter.Blur.OUTER);
                                shadowPaint = new Paint();
                                shadowPaint.setMaskFilter(blurFilter);
                                shadowPaint.setColor(Color.WHITE);
                                shadowImage = activeBmp.extractAlpha();
                                canvas.drawBitmap(shadowImage, absoluteX / horizontalScale, absoluteY
                                                / verticalScale, shadowPaint);
                            }
                            canvas.drawBitmap(activeBmp, absoluteX / horizontalScale, absoluteY
                                            / verticalScale, paint);
                        }
                        canvas.restore();
                    }
                }
            }
        }
	}
	
	 private void applyFlip(Canvas canvas) {
         

         if(isShowingFlipAnimation)
         {
             if(isRightFlipAnimation)
             {
                 currentHorizontalFlipValue += FLIP_ANIMATION_CHANGE_FACTOR;
                 if(currentHorizontalFlipValue >=1)
                 {
                     currentHorizontalFlipValue = 1;
                     isShowingFlipAnimation = false;
                 }
             }
             else 
             {
                 currentHorizontalFlipValue -= FLIP_ANIMATION_CHANGE_FACTOR;
                 if(currentHorizontalFlipValue <=-1)
                 {
                     currentHorizontalFlipValue = -1;
                     isShowingFlipAnimation = false;
                 }
             }
             
             // Called before the canvas is scaled, so the pivot is the sprite's centre on screen;
             // the vertical sign keeps any vertical flip during the animation.
             canvas.scale(currentHorizontalFlipValue, (verticalFlip == 1 ? 1 : -1) ,absoluteX + ((float)activeBmp.getWidth() * horizontalScale / 2f),
                                                      absoluteY + ((float)activeBmp.getHeight()*verticalScale /2f));
         } else {
             // With no animation, any flip value other than 1 mirrors that axis.
             if (horizontalFlip != 1 || verticalFlip != 1) {
                 canvas.scale((horizontalFlip == 1 ? 1 : -1),
                              (verticalFlip == 1 ? 1 : -1),
                              absoluteX + ((float)activeBmp.getWidth() * horizontalScale / 2f), 
                              absoluteY + ((float)activeBmp.getHeight() * verticalScale / 2f));
             }
         }
     }
     
     public void setHorizontalFlip(int flip, boolean isFlipAnimationNeeded) {
         
         if(isVisible()) {
             // The animation starts from the opposite side: a flip to 1 starts at -1 and moves
             // right.
             if(flip >= 1) {
                 horizontalFlip = 1;
                 currentHorizontalFlipValue = -1;
                 isRightFlipAnimation = true;
             } else {
                 horizontalFlip = -1;
                 currentHorizontalFlipValue = 1;
                 isRightFlipAnimation = false;
             }
             isShowingFlipAnimation = isFlipAnimationNeeded;
         } else {
             // A hidden sprite stores the raw value and skips the animation.
             horizontalFlip = flip;
             isShowingFlipAnimation = false;
         }
      
     }
     
     public float getCurrentHorizontalFlipValue() {
         return currentHorizontalFlipValue;
     }
	

}
