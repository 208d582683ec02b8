/*
 * Stand-in for the in-app billing library's response handler (see BillingService): keeps the one
 * registered observer and hands it the service's answers on the observer's handler. Answers with
 * no observer registered are dropped.
 */
package com.hg.android.dlc;

public class ResponseHandler {

	private static volatile PurchaseObserver observer;

	public static void register(PurchaseObserver o) {
		observer = o;
	}

	public static void unregister(PurchaseObserver o) {
		if (observer == o) {
			observer = null;
		}
	}

	static void billingSupported(final boolean supported) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static void requestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRequestPurchaseResponse(request, code);
				}
			});
		}
	}

	static void purchaseStateChanged(final Consts.PurchaseState state, final String itemId,
			final long purchaseTime, final String developerPayload) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onPurchaseStateChange(state, itemId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}

	static void restoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRestoreTransactionsResponse(request, code);
				}
			});
		}
	}
}
