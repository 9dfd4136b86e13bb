package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing client (no Amazon store here). It answers the
 * registered observer at once; a purchase answers FAILED (unpaid) unless a test's own call to
 * {@link #setPaidForTest} made it answer paid.
 */
public class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static boolean paidForTest = false;
	private static int requests = 0;

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static void registerObserver(BasePurchasingObserver ob) {
		observer = ob;
		ob.onSdkAvailable(true);
	}

	public static String initiateGetUserIdRequest() {
		return String.valueOf(++requests);
	}

	/**
	 * Answers at once on the caller's thread, before the id is returned, where Amazon's client
	 * answers later through the observer.
	 */
	public static String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(++requests);
		if (observer != null) {
			observer.onPurchaseResponse(new PurchaseResponse(requestId,
					paidForTest ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED,
					paidForTest ? new Receipt(sku) : null));
		}
		return requestId;
	}
}
