/*
 * Handles touches on a building. A press records the finger position. A drag moves a building that
 * is in moving mode by the finger's offset. A release either forwards a double tap to the game
 * view or acts on the building by its state: it plays the upgrade-complete animation, opens the
 * building, closes it, or shows, switches or hides the info and move popups. Double-tap timing is
 * kept in lastMoveTime across calls.
 */
package com.telvaria.tapresort.party.android.store.listener;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;

public class StoreItemListener implements ITouchListener {
	private Context context = null;
	/**
	 * Finger position from the previous press or drag step; each drag moves the building by the
	 * offset from this point and then stores the new point.
	 */
	private Point LastTouchPosition = new Point();
	private boolean doubleTapFlag = true;

	public StoreItemListener(Context context) {
		this.context = context;
	}

	/**
	 * Time of the last handled release. A drag step sets it to 0, so a release right after a drag
	 * never counts as a double tap.
	 */
	private long lastMoveTime = 0;

	@Override
	public boolean onTouch(TouchBean touchBean) {
		/**
		 * for detect if the event is double tap or not
		 */
		long currentTime = 0;
		
		Building building = (Building) touchBean.getGroup();
		
		if (touchBean.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			LastTouchPosition = new Point();
			LastTouchPosition.x = (int) touchBean.getMotionEvent().getX();
			LastTouchPosition.y = (int) touchBean.getMotionEvent().getY();
			// a press alone does not touch the double tap timing
			return true;
		} else if (touchBean.getMotionEvent().getAction() == MotionEvent.ACTION_MOVE) {
			// Drags on a building that is not in moving mode return false, which leaves the event
			// unhandled and lastMoveTime unchanged.
			if (building.isMoving()) {
				// Drag the building along with the finger
				Point toucPos = new Point();
				toucPos.x = (int) touchBean.getMotionEvent().getX();
				toucPos.y = (int) touchBean.getMotionEvent().getY();

				Point toucDiff = new Point();
				toucDiff.x = toucPos.x - LastTouchPosition.x;
				toucDiff.y = toucPos.y - LastTouchPosition.y;

				Point currPos = new Point();
				// The position is truncated to whole pixels before the offset is added. For
				// example, last touch (100,200), finger now at (110,195) and building at (50.7,60)
				// give an offset of (10,-5) and a new position of (60,55).
				currPos.x = (int) building.getRelativePosition().x;
				currPos.y = (int) building.getRelativePosition().y;

				LastTouchPosition.x = toucPos.x;
				LastTouchPosition.y = toucPos.y;

				PointF newPos = new PointF((float) (currPos.x + toucDiff.x),
						(float) (currPos.y + toucDiff.y));

				building.setRelativePosition(newPos);
				building.onUpdate(0);
				building.showOptions();

				building.getResort().commitOriginChange();
				
				/**
				 * This helps prevent the user placing an item on top of another
				 */
				building.checkOverlapping();
			} else {
				return false;
			}

		} else if (touchBean.getMotionEvent().getAction() == MotionEvent.ACTION_UP && doubleTapFlag == true) {
			doubleTapFlag = false;
			currentTime = System.currentTimeMillis();
			// A release within 200 ms of the previous one is a double tap. For example, releases
			// at 5000 and 5150 ms give 150, so this building's info popup is hidden and the game
			// view handles the event.
			if ((currentTime - lastMoveTime) <= 200) {
				ResortItemInfoPopup itemInfo = ResortItemInfoPopup.getInstance(context,building);
				if(itemInfo.getBuilding()==building) {
					itemInfo.hidePopup();
				}
				TapResortConfig.getInstance(context).gameView
						.getGameViewTouchListener().onDoubleTap(
								touchBean.getMotionEvent());
			} else {
				
				// States 3 and 4 are checked before the closed and moving checks, so such a
				// building never opens a popup on a single tap; a moving building does nothing
				// here.
				if (building.getBuildingState() == 3) {
					building.upgradationCompleteAnimation();
				} 
				else if (building.getBuildingState() == 4) {
					/**
					 * This is for opening a building
					 */
					int cash =  (int)(building.openBuilding()+0.5);
					TapResortConfig.getInstance(context).addUserCash(cash);
				} 
				else if(building.isClosed()) {
					building.closeBuilding();
				}else if (!building.isMoving()) {
					
					if(!ResortItemInfoPopup.isShowingInfoPopup() && !ResortItemMovePopup.isShowingMovePopup()) {
						/**
						 * Showing the pop up
						 */
						ResortItemInfoPopup info = ResortItemInfoPopup.getInstance(context,building);
						info.showPopup(building);
					}
					else if(ResortItemMovePopup.isShowingMovePopup() == false && ResortItemInfoPopup.isShowingInfoPopup() == true) {
						/**
						 * toggle the info pop up or move it to this building
						 */
						ResortItemInfoPopup info = ResortItemInfoPopup.getInstance(context,building);
						if(info.getBuilding()!=building) {
							info.showPopup(building);
						}
						else {
							info.hidePopup();
						}
						
					}
					
					else if(ResortItemMovePopup.isShowingMovePopup() == true && ResortItemInfoPopup.isShowingInfoPopup() == false) {
						// If the move popup is open for another building, it is closed and info is
						// shown for this one. A tap on the move popup's own building, or a tap
						// while both popups are open, does nothing.
						if(ResortItemMovePopup.initResortItemMovePopup(context).getBuilding()!=building) {
							ResortItemMovePopup.initResortItemMovePopup(context).hidePopup();
							ResortItemInfoPopup info = ResortItemInfoPopup.getInstance(context,building);
							info.showPopup(building);

						}
					}
	
				}
				
			}
			doubleTapFlag=true;
		}
		lastMoveTime = currentTime;
		
		return true;
	}



}
