/*
 * Holds the ordered list of menu items that MenuAdapter reads by position to build its grid.
 */
package com.telvaria.tapresort.party.android.menu;

import java.util.ArrayList;

public class Menu {
	private ArrayList<MenuItem> menuItemsList;
	
	public Menu() {
		
	}
	
	public ArrayList<MenuItem> getMenuItemsList() {
		return menuItemsList;
	}
	
	public MenuItem getMenuItem(int position) {
		return menuItemsList.get(position);
	}

}
