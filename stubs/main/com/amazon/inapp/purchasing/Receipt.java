package com.amazon.inapp.purchasing;

/** Stand-in for the Amazon purchasing receipt: its SKU. */
public class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
