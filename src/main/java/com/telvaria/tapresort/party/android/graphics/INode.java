package com.telvaria.tapresort.party.android.graphics;

import android.graphics.PointF;

/**
 * This interface is implemented by a node in a tree graph
 */
public interface INode 
{
	/**
	 * add a game object
	 * @return true on success, and vice versa
	 */
	boolean addGameObject(IGame gameObj);
	
	/**
	 * remove a game object
	 * @return true on success, and vice versa
	 */
	boolean removeGameObject(IGame gameObj);
	
	/**
	 * returns the absolute position 
	 * @return - the absolute position as a pointF
	 */
	PointF getAbsolutePosition();
	
	/**
	 * updates all the game objects
	 */
	void updateAllGameObjects();
}
