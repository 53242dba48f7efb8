/*
 * Holds one menu entry's normal and pressed bitmaps and its optional click listener. All three
 * start null and have getters only.
 */
package com.telvaria.tapresort.party.android.menu;

import android.graphics.Bitmap;

public class MenuItem {
	private Bitmap iconNormal = null;
	private Bitmap iconPressed = null;
	private MenuItemClickListener menuItemClickListener = null;
	
	public MenuItem() {
		
	}
	
	public Bitmap getPressedIcon() {
		return iconPressed;
	}

	public MenuItemClickListener getMenuItemClickListener() {
		return menuItemClickListener;
	}

	public Bitmap getIconNormal() {
		return iconNormal;
	}

	

}
