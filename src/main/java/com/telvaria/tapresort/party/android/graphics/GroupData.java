/*
 * Holds the state of one Group: its child list, touch listener, container node, relative and
 * absolute positions, touch flag, bounding rectangle, visibility and the two scales. Group keeps
 * one instance and reads or changes its state only through these getters and setters. The getters
 * return the stored PointF and list objects themselves, so Group updates position x and y in place
 * rather than through a setter.
 */
package com.telvaria.tapresort.party.android.graphics;

import android.graphics.PointF;
import android.graphics.Rect;

import com.telvaria.tapresort.party.android.touch.ITouchListener;

import java.util.ArrayList;

public class GroupData {
		
		// Get Set
		// Absolute and relative coordinates calculation
		private PointF relativePosition;
		/**
		 * Group locks on this list object for every add, remove, draw, update and destroy pass, so
		 * the lock only works while this same instance is kept.
		 */
		private ArrayList<IGame> gameObjList;
		
		// Get Set
		private Rect boundingRectangle;
		
		// Get Set
		private float horizontalScale;
		/**
		 * When this differs from horizontalScale, Group.addGameObject gives a child each axis
		 * separately; when they are equal it passes one scale.
		 */
		private float verticalScale;
		
		// Get Set
		private INode containerNode;
			
		// Get Set
		private ITouchListener touchListener;
		
		/**
		 * Has no setter: Group writes its x and y in place as relative position plus the
		 * container's absolute position.
		 */
		private PointF absolutePosition;
	
		// Hiding/Showing the current group
		private boolean isVisible;
		
		// Get
		private boolean isTouchEnabled;
		
		// Constructor
		public GroupData(ArrayList<IGame> gameObjList, 
				ITouchListener touchListener, 
				INode containerNode,  
				PointF relativePosition, 
				PointF absolutePosition, 
				boolean isTouchEnabled, 
				Rect boundingRectangle, 
				boolean isVisible, 
				float horizontalScale, 
				float verticalScale)
		{
			// The stored objects are the caller's own instances, not copies, and the assignment
			// order here does not matter.
			this.relativePosition = relativePosition;
			this.boundingRectangle = boundingRectangle;
			this.isVisible = isVisible;
			this.horizontalScale = horizontalScale;
			this.absolutePosition = absolutePosition;
			this.verticalScale = verticalScale;
			this.containerNode = containerNode;
			this.touchListener = touchListener;
			this.gameObjList = gameObjList;
			this.isTouchEnabled = isTouchEnabled;
		}
		
		// Getters
		
		public PointF getRelativePosition()
		{
			return relativePosition;
		}
		
		public ArrayList<IGame> getGameObjList() 
		{
			return gameObjList;
		}
		
		public Rect getBoundingRectangle()
		{
			return boundingRectangle;
		}
		
		public float getHorizontalScale() 
		{
			return horizontalScale;
		}

		public float getVerticalScale() 
		{
			return verticalScale;
		}

		public INode getContainerNode() 
		{
			return containerNode;
		}
		
		public ITouchListener getTouchListener() 
		{
			return touchListener;
		}

		public boolean isTouchEnabled()
		{
			return isTouchEnabled;
		}
		
		public PointF getAbsolutePosition()
		{
			return absolutePosition;
		}
		
		public boolean isVisible()
		{
			return isVisible;
		}
		
		// Setters
		
		public void setRelativePosition(PointF relativePosition)
		{
			// Swaps the whole reference; Group.setRelativePosition then refreshes children only
			// when a container node is set.
			this.relativePosition = relativePosition;
		}
		
		public void setBoundingRectangle(Rect boundingRectangle)
		{
			this.boundingRectangle = boundingRectangle;
		}
		
		public void setVisible(boolean isVisible)
		{
			this.isVisible = isVisible;
		}
		
		public void setHorizontalScale(float horizontalScale) 
		{
			this.horizontalScale = horizontalScale;
		}

		public void setVerticalScale(float verticalScale) 
		{
			this.verticalScale = verticalScale;
		}

		public void setContainerNode(INode containerNode) 
		{
			this.containerNode = containerNode;
		}
		
		public void setTouchListener(ITouchListener touchListener)
		{
			this.touchListener = touchListener;
		}
}
