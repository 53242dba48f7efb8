/*
 * Holds one shell pack as plain public fields (product id, shell count, type), filled one by one
 * through its setters.
 */
package com.telvaria.tapresort.party.android.store;

/**
 * One purchasable shell pack from the IAP config.
 */
public class Shells {
	public String productId;
	public int noOfShells;
	public String type;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setNoOfShells(int noOfShells) {
		this.noOfShells = noOfShells;
	}

	public void setType(String type) {
		this.type = type;
	}
}
