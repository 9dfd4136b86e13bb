package com.amazon.inapp.purchasing;

/** Stand-in for the Amazon purchasing item: its SKU. */
public class Item {
	private final String sku;

	public Item(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
