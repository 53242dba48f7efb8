/*
 * Single-method callback taking the bought building and its category name.
 */
package com.telvaria.tapresort.party.android.store;

import com.telvaria.tapresort.party.android.beans.BuildingBean;

public interface OnBuyListener {
	void onBuy(BuildingBean building, String category);
}
