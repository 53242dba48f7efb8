/*
 * Handles presses on a tourist. A press within 200 ms of the previous press forwards a double tap
 * to the game view; otherwise the tourist info popup opens for the touched tourist. Other actions
 * are left unhandled.
 */
package com.telvaria.tapresort.party.android.tourist;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;

public class TouristListener implements ITouchListener {
	public TouristListener(Context cont) {
		context = cont;
		config = TapResortConfig.getInstance(context);
	}

	private TapResortConfig config = null;
	private Context context = null;
	private long lastMoveTime = 0;
	
	@Override
	public boolean onTouch(TouchBean touchBean) {
		/**
		 * for detect if the event is double tap or not
		 */
		long currentTime = System.currentTimeMillis();
		

		long moveTimeDifference = currentTime - lastMoveTime;
		
		Tourist tour = (Tourist)touchBean.getObject2D();

		MotionEvent event = touchBean.getMotionEvent();
		
		

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// If the popup already shows this tourist it is hidden first; on a single tap it is
			// then shown again below.
			if(config.touristInfo.showingInfoPopup == true && config.touristInfo.tourist.equals(tour)) {
				config.touristInfo.hidePopUp();
			}
			
			Log.d("testing", ""+moveTimeDifference);
			
			// For example, presses at 1000 and 1150 ms give 150, which counts as a double tap;
			// lastMoveTime is updated only on presses.
			if(moveTimeDifference<=200) {
				config.gameView.getGameViewTouchListener().onDoubleTap(event);
			}
			else {
				
				if(ResortItemInfoPopup.isShowingInfoPopup() == true) {
					ResortItemInfoPopup.getInstance(context, null);
				}
				
				config.touristInfo.showPopUp(tour);
			}
			
			lastMoveTime = currentTime;
			
		return true;
		}
		return false;
		
	}
}
