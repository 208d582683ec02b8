/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay.sdk.android.publisher), which no
 * registry here serves. The offer walls are intents for OfferWallActivity, a local page that
 * offers nothing and returns with no reward; currency and unlock requests report nothing earned;
 * no interstitial is ever available. Answers arrive later on the UI thread, as the SDK's do.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

public final class SponsorPayPublisher {

	public static final int DEFAULT_OFFERWALL_REQUEST_CODE = 0xFF;
	public static final int DEFAULT_UNLOCK_OFFERWALL_REQUEST_CODE = 0xFE;

	public static final String EXTRA_UNLOCK_ITEM_NAME = "EXTRA_UNLOCK_ITEM_NAME";

	/** Told the coins earned since the last request. */
	public interface SPCurrencyServerListener {
		void onSPCurrencyDeltaReceived(double deltaOfCoins);
	}

	/** Told the unlock state of every item the user has unlocked (item id to true). */
	public interface SPUnlockResponseListener {
		void onSPUnlockItemsStatusResponseReceived(Map<String, Boolean> unlockedItems);
	}

	public interface InterstitialLoadingStatusListener {
		void onNoInterstitialAvailable();
	}

	private SponsorPayPublisher() {
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId) {
		return new Intent(context, OfferWallActivity.class);
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId,
			String unlockItemId, String unlockItemName) {
		Intent intent = getIntentForOfferWallActivity(context, userId);
		intent.putExtra(EXTRA_UNLOCK_ITEM_NAME, unlockItemName);
		return intent;
	}

	/** Nothing is shown; a given listener hears that no interstitial is available. */
	public static void loadShowInterstitial(Activity activity, String userId,
			final InterstitialLoadingStatusListener listener, Boolean shouldStayOpen) {
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onNoInterstitialAvailable();
				}
			});
		}
	}

	public static void requestNewCoins(Context context, String userId,
			final SPCurrencyServerListener listener, String transactionId, String securityToken) {
		post(new Runnable() {
			public void run() {
				listener.onSPCurrencyDeltaReceived(0);
			}
		});
	}

	public static void requestUnlockItemsStatus(Context context, String userId,
			final SPUnlockResponseListener listener, String securityToken) {
		post(new Runnable() {
			public void run() {
				listener.onSPUnlockItemsStatusResponseReceived(Collections.<String, Boolean> emptyMap());
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
