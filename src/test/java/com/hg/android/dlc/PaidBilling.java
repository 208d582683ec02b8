package com.hg.android.dlc;

/** Test code's switch for the billing stand-in: makes its purchases paid. */
public final class PaidBilling {

	private PaidBilling() {
	}

	public static void set(boolean paid) {
		BillingService.paid = paid;
	}
}
