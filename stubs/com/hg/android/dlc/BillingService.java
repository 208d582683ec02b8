/*
 * Stand-in for the in-app billing library's service (com.hg.android.dlc, Market billing v2 style),
 * which no registry here serves. There is no store: billing is reported as supported, so the shop
 * shows, and every purchase request ends unpaid with the user-cancelled answer. Answers reach the
 * observer registered with ResponseHandler later, on its handler.
 * Only a test can make purchases paid, through the package-private switch "paid"; a paid
 * purchase is recorded in PurchaseDatabase and reported PURCHASED.
 */
package com.hg.android.dlc;

import android.content.Context;

public class BillingService {

	/** Set only by test code in this package; nothing in the program sets it. */
	static boolean paid = false;

	/** A purchase request as handed back to the observer. */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A restore request as handed back to the observer. */
	public static class RestoreTransactions {
	}

	private Context context;

	public BillingService() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.billingSupported(true);
		return true;
	}

	/** Returns whether the request was sent; the answer comes later through ResponseHandler. */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (!paid) {
			ResponseHandler.requestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED);
			return true;
		}
		PurchaseDatabase db = new PurchaseDatabase(context);
		try {
			db.addPurchase(productId);
		} finally {
			db.close();
		}
		ResponseHandler.requestPurchaseResponse(request, Consts.ResponseCode.RESULT_OK);
		ResponseHandler.purchaseStateChanged(Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload);
		return true;
	}

	/** There is no store to restore from: the owned products are those in PurchaseDatabase. */
	public boolean restoreTransactions() {
		ResponseHandler.restoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		context = null;
	}
}
