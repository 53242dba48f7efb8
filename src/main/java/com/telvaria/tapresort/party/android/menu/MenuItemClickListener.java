/*
 * Callback that MenuAdapter invokes with the MenuItem whose button was clicked.
 */
package com.telvaria.tapresort.party.android.menu;

public interface MenuItemClickListener {
	public void onClick(MenuItem menuItem);
}
