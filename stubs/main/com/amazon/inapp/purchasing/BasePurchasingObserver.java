package com.amazon.inapp.purchasing;

import android.content.Context;

/** Stand-in for the Amazon purchasing observer base: callbacks that do nothing by default. */
public class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
