/*
 * Stand-in for the in-app billing library's constants (com.hg.android.dlc, Market billing v2
 * style), which no registry here serves. See BillingService.
 */
package com.hg.android.dlc;

public class Consts {

	/** The state of a purchase as reported to PurchaseObserver.onPurchaseStateChange. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The answer to a billing request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
