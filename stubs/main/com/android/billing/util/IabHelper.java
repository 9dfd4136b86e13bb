package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play in-app billing helper (no Play store here). Setup succeeds, the
 * inventory holds what was bought and not yet consumed, and a purchase answers unpaid (failed)
 * unless a test's own call to {@link #setPaidForTest} made it answer paid.
 */
public class IabHelper {
	private static boolean paidForTest = false;
	private final List<Purchase> owned = new ArrayList<Purchase>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public boolean subscriptionsSupported() {
		return false;
	}

	/**
	 * Calls back at once on the caller's thread, where the helper queries on a worker thread and
	 * posts the answer.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."),
				new Inventory(new ArrayList<Purchase>(owned)));
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!paidForTest) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Purchase not paid."), null);
			return;
		}
		Purchase purchase = new Purchase(itemType, sku);
		owned.add(purchase);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
	}

	/**
	 * Always false here. The helper's own version handles the result for its request code and
	 * returns true for it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean had = owned.remove(purchase);
		listener.onConsumeFinished(purchase, had ? new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(IabResult.ITEM_NOT_OWNED, "Item not owned"));
	}
}
