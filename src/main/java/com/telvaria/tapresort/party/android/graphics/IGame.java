package com.telvaria.tapresort.party.android.graphics;

import android.graphics.Canvas;

/**
 * Defines the functions to be invoked for a general game component
 * such as building, an item, etc.
 */
public interface IGame 
{	
	/**
	 * Must take care of the game object drawing.
	 * 
	 * @param g - Canvas to draw on
	 */
	void onDraw(Canvas g, boolean shouldDraw);
	
	/**
	 * Must update the object data members
	 */
	void onUpdate(float deltaT);
	
	/**
	 * This function is invoked in order to release the resources held by the object
	 */
	void onDestroy();
}
