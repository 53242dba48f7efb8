/*
 * Touch handler contract: takes a TouchBean and returns whether it handled the event.
 */
package com.telvaria.tapresort.party.android.touch;

public interface ITouchListener {
	public boolean onTouch(TouchBean touchBean);
}
