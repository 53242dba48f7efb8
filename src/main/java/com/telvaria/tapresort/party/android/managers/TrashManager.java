/*
 * Tracks how much trash has built up over time, using the shared TrashBean for drop intervals and
 * thresholds. getNewTrashCount measures the time elapsed since lastTrashAdded against the bean's
 * intervals, starting at index trashCount, and reports how many new drops are due. isTrashed and
 * isCleaned compare trashCount with the bean's two thresholds.
 */
package com.telvaria.tapresort.party.android.managers;

import com.telvaria.tapresort.party.android.beans.TrashBean;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

public class TrashManager {	
	public int trashCount;
	public TrashBean trashBean = null;
	public long lastTrashAdded;


	public TrashManager()
	{		
		trashBean = TrashBean.getTrashInstance();
		lastTrashAdded = TapResortUtils.dateWithTimeIntervalSinceNow(-6000L).getTime();
	}	

	public int getInitialTrashPoints()
	{		
		return trashCount;
	}

	/**
	 * Determine the amount of new trash since the last time we looked and advance lastTrashAdded accordingly.
	 */
	public int getNewTrashCount()
	{
		int newTrashCount = 0;
		int maxTrash = trashBean.trashDropIntervals.length;
		
		long secondsSinceLastTrashAdded = TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0L), new Date(lastTrashAdded));
		if (trashCount < 0)
		{			
			trashCount = 0;
		}
		// Each pass uses up the next interval (scaled by 1000) from the elapsed value. For
		// example, intervals {10,20}, trashCount 0 and an elapsed value of 25000 take one pass
		// (10000), leave about 15000, then stop before 20000 and return 1.
		while (trashCount + newTrashCount < maxTrash && secondsSinceLastTrashAdded > (trashBean.trashDropIntervals[trashCount + newTrashCount] * 1000L))
		{			
			lastTrashAdded = lastTrashAdded + (trashBean.trashDropIntervals[trashCount + newTrashCount] * 1000L);
			secondsSinceLastTrashAdded = TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0L), new Date(lastTrashAdded));
			newTrashCount++;			
		}		
		// Once every interval is used, lastTrashAdded jumps to now, so time spent full does not
		// count toward later drops.
		if (trashCount + newTrashCount == maxTrash)
		{			
			lastTrashAdded = TapResortUtils.dateWithTimeIntervalSinceNow(0L).getTime();			
		}
		// trashCount itself is not increased here; callers must add the result.
		return newTrashCount;
	}	
	
	public void markImagesAsNeededOrWanted()
	{
		trashBean.markTrashImagesAsNeeded();
	}
	
	public boolean isTrashed()
	{	
		return trashCount >= trashBean.trashDirtyThreshold;
	}
	
	public boolean isCleaned()
	{		
		return trashCount <= trashBean.trashCleanThreshold;
	}
}
