/*
 * Stand-in for the cross-promotion library's remove-ads popup (com.hg.android.mg), which no
 * registry here serves: accepting asks the billing stand-in for the "remove_ads" product, which
 * answers unpaid.
 */
package com.hg.android.mg.notifications;

import android.app.Activity;

import com.hg.android.dlc.BillingService;

public class RemoveAdsNotification extends Notification {

	@Override
	protected String message() {
		return "Remove the ads from the game?";
	}

	@Override
	protected String acceptLabel() {
		return "Buy";
	}

	@Override
	protected void accepted(Activity activity) {
		BillingService billing = new BillingService();
		billing.setContext(activity.getApplicationContext());
		billing.requestPurchase("remove_ads", null);
	}
}
