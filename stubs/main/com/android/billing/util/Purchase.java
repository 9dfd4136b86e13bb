package com.android.billing.util;

/** Stand-in for the billing helper's purchase record. */
public class Purchase {
	private final String itemType;
	private final String sku;

	Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Prints SKU; helper prints purchase JSON.
	 */
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "): " + sku;
	}
}
