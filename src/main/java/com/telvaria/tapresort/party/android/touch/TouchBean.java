/*
 * Carries a motion event together with the touched game element to a listener.
 */
package com.telvaria.tapresort.party.android.touch;

import android.view.MotionEvent;

import com.telvaria.tapresort.party.android.graphics.Group;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.graphics.Object2D;

public class TouchBean {
	/**
	 * The Object2D and Group setters share this one field, so the last call wins and the getter
	 * must match its kind, or the cast throws ClassCastException.
	 */
	private IGame game = null;
	private MotionEvent motionEvent = null;

	public void setObject2D(Object2D objectt2d) {
		this.game = objectt2d;
	}

	public Object2D getObject2D() {
		return (Object2D) this.game;
	}

	public void setGroup(Group group) {
		this.game = group;
	}

	public Group getGroup() {
		return (Group) this.game;
	}

	public MotionEvent getMotionEvent() {
		return motionEvent;
	}

	public void setMotionEvent(MotionEvent motionEvent) {
		this.motionEvent = motionEvent;
	}
}
