package com.telvaria.tapresort.party.android.graphics;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;

import java.util.ArrayList;

/**
 * Holds a list of game objects.
 * 
 * This class implements a node. It maintains a set of game
 * objects which is a container structure. 
 */
public class Group implements INode, IGame
{	
	protected GroupData groupData;
	
	/**
	 * Constructs a group object and initializes all the members
	 */
	public Group()
	{
		// The list is created empty and both points at (0,0), so the clear and zero assignments
		// below only restate that state; scales start at 1 so the first setScale(1, s) divides by
		// 1.
		groupData = new GroupData(new ArrayList<IGame>(), 
				null, 
				null, 
				new PointF(), 
				new PointF(), 
				true, 
				null, 
				true, 
				1, 
				1
		);
		
		// clear the game objects list	
		groupData.getGameObjList().clear();
		
		// initialize the relative position to 0,0
		groupData.getRelativePosition().x = 0.0f;
		groupData.getRelativePosition().y = 0.0f;
		
		// initialize the absolute position to 0,0
		groupData.getAbsolutePosition().x = 0.0f;
		groupData.getAbsolutePosition().y = 0.0f;
	}
		
	/**
	 * Remove a game object from the current group
	 * 
	 * @param gameObj - IGame object to be removed
	 */
	@Override
	public boolean removeGameObject(IGame gameObj) 
	{
		boolean isObjRemoved = true;
		
		// The list is locked because draw, update and destroy iterate it under the same monitor;
		// the scale reset below runs outside the lock.
		synchronized (groupData.getGameObjList()) 
		{
			isObjRemoved = groupData.getGameObjList().remove(gameObj);
		}
		
		// set the scale back to its original size when getting it removed
		if(gameObj instanceof Object2D)
		{
			((Object2D) gameObj).setScale(1.0f);
		}
		else if(gameObj instanceof Group)
		{
			Group group = (Group) gameObj;
			// Passing the current horizontal scale as the previous one and 1 as the new one undoes
			// the scaling of the relative position, e.g. a relative x of 20 at scale 2 becomes 10.
			group.setScale(group.groupData.getHorizontalScale(), 1.0f);
		}
		
		// False when the object was not in the list, but its scale is still reset to 1.
		return isObjRemoved;
	}

	/**
	 * This function gets and returns the container node
	 * 
	 * @return groupData.getContainerNode - container node
	 */
	public INode getContainerNode()
	{
		return groupData.getContainerNode();
	}
	
	/**
	 * This function sets the container node
	 * 
	 * @param containerNode - container node to be set
	 */
	public void setContainerNode(INode containerNode)
	{
		groupData.setContainerNode(containerNode);
	}
	
	/**
	 * This function sets the relative position
	 * 
	 * @param relPos - relative to be set
	 */
	public void setRelativePosition(PointF relPos)
	{
		// The point is stored by reference, so later changes by the caller move this group.
		groupData.setRelativePosition(relPos);
		
		// Children are refreshed after the new point is stored, so their absolute positions come
		// from the new relative position.
		if(groupData.getContainerNode() != null){
			updateAllGameObjects();
		}
	}
	
	/**
	 * This function gets the relative position
	 * 
	 * @return groupData.getRelativePosition() - relative position to be returned
	 */
	public PointF getRelativePosition()
	{
		return groupData.getRelativePosition();
	}
	
	/**
	 * This function returns the list of game objects
	 * 
	 * @return groupData.getGameObjList() - Game object list to be returned
	 */
	public ArrayList<IGame> getGameObjectList()
	{
		// Callers that iterate or change this list should lock on it, as the methods here do.
		return groupData.getGameObjList();
	}
	
	/**
	 * This function gets the absolute position
	 * 
	 * @return groupData.getAbsolutePosition() - absolute position to be returned
	 */
	public PointF getAbsolutePosition()
	{
		return groupData.getAbsolutePosition();
	}
	
	/**
	 * This function updates all the game objects by setting the
	 * absolute position of the group
	 */
	public void updateAllGameObjects()
	{
		if(groupData.getContainerNode() instanceof Group)
		{
			Group group = (Group)groupData.getContainerNode();
			groupData.getAbsolutePosition().x = groupData.getRelativePosition().x + group.getAbsolutePosition().x;
			groupData.getAbsolutePosition().y = groupData.getRelativePosition().y + group.getAbsolutePosition().y;
		}
		else if(groupData.getContainerNode() instanceof Resort)
		{
			Resort resort = (Resort)groupData.getContainerNode();
			groupData.getAbsolutePosition().x = groupData.getRelativePosition().x + resort.getRelativePosition().x;
			groupData.getAbsolutePosition().y = groupData.getRelativePosition().y + resort.getRelativePosition().y;
		}
		
		// Only child groups are refreshed here; Object2D children pick up the new origin in their
		// own onUpdate.
		ArrayList<IGame> gameObjList = groupData.getGameObjList();
		
		synchronized (gameObjList) 
		{
			int listSize = gameObjList.size();
			for(int i = 0; i < listSize; i++)
			{
				IGame gameObj = gameObjList.get(i);
				if(gameObj instanceof Group)
				{
					((Group)gameObj).updateAllGameObjects();
				}
			}
		}
	}
	
	/**
	 * This function gets and returns the bounding rectangle
	 * 
	 * @return groupData.getBoundingrectangle - bounding rectangle to be returned
	 */
	public Rect getBoundingRectangle()
	{
		return groupData.getBoundingRectangle();
	}
	
	/**
	 * This function checks whether touch is enabled or not
	 * 
	 * @return result - boolean value indicating whether touch is enabled or not
	 */
	public boolean isTouchEnabled()
	{
		boolean result = true;
		
		if(groupData.getContainerNode() instanceof Group)
		{
			result = ((Group)groupData.getContainerNode()).isTouchEnabled();
		}
		else if(groupData.getContainerNode() instanceof Resort)
		{
			result = ((Resort)groupData.getContainerNode()).isTouchEnabled();
		}
		
		result = result && groupData.isTouchEnabled();
		return result;
	}
	
	/**
	 * Add a game object to the current group
	 * 
	 * @param gameObj - IGame object to be added
	 */
	@Override
	public boolean addGameObject(IGame gameObj) 
	{
		boolean isObjAdded = true;
		// A null object is rejected and nothing is added.
		if(null == gameObj)
		{
			isObjAdded = false;
		}
		else
		{
			if(gameObj instanceof Group)
			{				
				Group group = (Group)gameObj;
				// The container is set before scaling so the child's setScale computes its
				// absolute position against this group.
				group.setContainerNode(this);
				
				// in case vertical and horizontal scales are different, apply horizontal on horizontal, and apply 
				// vertical on vertical, else apply both
				if(groupData.getHorizontalScale() != groupData.getVerticalScale())
				{
					group.groupData.setHorizontalScale(groupData.getHorizontalScale());
					group.groupData.setVerticalScale(groupData.getVerticalScale());
				}
				else
				{
					// Passing 1 as the previous scale assumes the child's relative position is
					// still unscaled.
					group.setScale(1, groupData.getHorizontalScale());
				}
				
				// Refreshes the child's absolute position, and its subtree, against this group.
				group.updateAllGameObjects();
			}
			else if(gameObj instanceof Object2D)
			{
				Object2D obj2D = (Object2D)gameObj;
				obj2D.setContainerNode(this);
				// in case vertical and horizontal scales are different, apply horizontal on horizontal, and apply 
				// vertical on vertical, else apply both
				if(groupData.getHorizontalScale() != groupData.getVerticalScale())
				{
					obj2D.setHorizontalScale(groupData.getHorizontalScale());
					obj2D.setVerticalScale(groupData.getVerticalScale());
				}
				else
				{
					obj2D.setScale(groupData.getHorizontalScale());
				}
		
			}
			
			synchronized (groupData.getGameObjList()) 
			{
				// Duplicates are allowed, since ArrayList.add always returns true.
				isObjAdded = groupData.getGameObjList().add(gameObj);
			}
		}
		
		return isObjAdded;
	}

	/**
	 * This function is responsible for taking care of drawing all the 
	 * updated members onto a canvas
	 */
	@Override
	public void onDraw(Canvas canvas, boolean shouldDraw) 
	{
		// draw only in case visible
		if(groupData.isVisible())
		{
			synchronized (groupData.getGameObjList()) 
			{
				// The size is read once, so a child must not add to or remove from this list while
				// being drawn.
				int listSize = groupData.getGameObjList().size();
				for(int i = 0 ; i < listSize ; i++)
				{
					IGame game = groupData.getGameObjList().get(i);
					game.onDraw(canvas, shouldDraw);
				}
			}
		}		
	}

	/**
	 * This function is responsible for taking care of updating all the 
	 * members after a delta time
	 */
	@Override
	public void onUpdate(float deltaTime) 
	{
		synchronized (groupData.getGameObjList()) 
		{			
			// The size is re-read each pass, unlike onDraw, so the list may change during an
			// update.
			for(int i=0; i < groupData.getGameObjList().size() ; i++)
			{
				IGame game = groupData.getGameObjList().get(i);
				game.onUpdate(deltaTime);
			}
		}
	}

	/**
	 * This function checks whether the view is visible or not
	 * 
	 * @return groupData.isVisible() - boolean value to determine whether the view is visible or not
	 */
	public boolean isVisible()
	{
		return groupData.isVisible();
	}
	
	/**
	 * This function sets whether the view is visible or not
	 * 
	 * @param isVisible - boolean value to be set
	 */
	public void setVisible(boolean isVisible)
	{
		groupData.setVisible(isVisible);
	}
	
	/**
	 * This function sets the touch listener
	 * 
	 * @param touchListener - touch listener object
	 */
	public void setTouchListener(ITouchListener touchListener)
	{
		groupData.setTouchListener(touchListener);
	}

	/**
	 * This function is responsible for calling the onDestroy function of
	 * all the members of the group
	 */
	@Override
	public void onDestroy() 
	{
		synchronized (groupData.getGameObjList()) 
		{
			int listSize = groupData.getGameObjList().size();
			for(int i = 0 ; i < listSize ; i++)
			{
				IGame game = groupData.getGameObjList().get(i);
				game.onDestroy();
			}
		}		
	}
	
	/**
	 * This function updates the relative positions, when the scale is being changed
	 * 
	 * @param previousScale - last scale applied
	 * @param newScale - new scale value
	 */
	private void adjustScale(float previousScale, float newScale)
	{
		groupData.getRelativePosition().x /= previousScale;
		groupData.getRelativePosition().y /= previousScale;
		
		groupData.getRelativePosition().x *= newScale;
		groupData.getRelativePosition().y *= newScale;
	}
	
	/**
	 * This function sets and applies the new scale value on the group and its members
	 * 
	 * @param previousScale - last scale applied
	 * @param newScale - new scale value
	 */
	public void setScale(float previousScale, float newScale) 
	{
		// Both axes are set to the same value, discarding any different horizontal and vertical
		// scales.
		groupData.setHorizontalScale(newScale);
		groupData.setVerticalScale(newScale);
		// Must run before the absolute position below, which is built from the rescaled relative
		// position.
		adjustScale(previousScale, newScale);
		
		if(groupData.getContainerNode() instanceof Group)
		{
			// absolute position must now be set to be the relative + the absolute of the container node
			Group group = (Group)groupData.getContainerNode();
			groupData.getAbsolutePosition().x = group.getAbsolutePosition().x + groupData.getRelativePosition().x;
			groupData.getAbsolutePosition().y = group.getAbsolutePosition().y + groupData.getRelativePosition().y;
		}
		else if(groupData.getContainerNode() instanceof Resort)
		{
			// absolute position is the relative + the absolute of the resort
			Resort resort = (Resort)groupData.getContainerNode();
			groupData.getAbsolutePosition().x = resort.getAbsolutePosition().x + groupData.getRelativePosition().x;
			groupData.getAbsolutePosition().y = resort.getAbsolutePosition().y + groupData.getRelativePosition().y;
		}
		
		synchronized (groupData.getGameObjList()) 
		{
			int listSize = groupData.getGameObjList().size();
			for(int i = 0 ; i < listSize ; i++)
			{
				IGame game = groupData.getGameObjList().get(i);
				if(game instanceof Group)
				{
					Group group = (Group)game;
					// Children get the same previous and new scale, so their relative offsets
					// scale with this group.
					group.setScale(previousScale, newScale);
				}
				else if(game instanceof Object2D)
				{
					Object2D obj2D = (Object2D)game;
					obj2D.setScale(previousScale, newScale);
				}
			}
		}		
	}
	
	/**
	 * This function is responisble for the touch over a group. When touching, it checks
	 * whether a touch listener has been set and if so, it sets the group that has been touched.
	 * Afterwards, it calls the onTouch method in the listener and returns a boolean value
	 * 
	 * @param touchEvent - TouchBean object that has been triggered
	 */
	public boolean onTouchEvent(TouchBean touchEvent) 
	{
		boolean isTouched = false;
		
		// call the onTouch of the relevant touch listener if not null
		if(groupData.getTouchListener() != null)
		{
			// set the touched group
			touchEvent.setGroup(this);
			
			// call onTouch function of the listener
			isTouched = groupData.getTouchListener().onTouch(touchEvent);
		}
		
		return isTouched;
	}
}
