package com.android.billing.util;

import java.util.List;

/** Stand-in for the billing helper's inventory: the purchases not yet consumed. */
public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
