package com.hg.bulldozer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.hg.android.dlc.BillingService;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;
import com.hg.android.dlc.PurchaseObserver;
import com.hg.android.dlc.ResponseHandler;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps the billing service. Owned items are loaded from the purchase database and added to on
 * each PURCHASED callback.
 */
public class IapHelper {
	//
	// in-app billing
	//
	private IapObserver mObserver;
	private boolean mIapAllowed = true;
	Main mActivity;
	

	/**
	 * Used for storing the log text.
	 */
	public static final String IAP_TAG = "IAP";

	/**
	 * The name of the required in-app billing feature.
	 */
	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

	/**
	 * A handler to communicate between the main (UI) thread and any background
	 * (worker) threads.
	 */
	Handler mHandler;

	/**
	 * Used for billing service interaction.
	 */
	BillingService mBillingService;

	/**
	 * Used for pre multisessions database store.
	 */
	PurchaseDatabase mDatabase;

	/**
	 * Set to true if in-app billing is supported.
	 */
	boolean mBillingSupported = false;

	/**
	 * Contains the SKUs whose purchase requests were successfully sent to Android
	 * Market but are not yet confirmed.
	 */
	HashSet<String> mSuccessQueue = new HashSet<String>();
	
	/**
	 * Contains an array with all owned Items for this user.
	 */
	HashSet<String> mOwnedItems = new HashSet<String>();
	
	public IapHelper(Main activity) {
		mActivity = activity;
		mIapAllowed = true;
	}
	
	/**
	 * The database is opened on a timer thread 50 ms later and the rest runs on the UI thread.
	 * Until then the service, handler and database are null and billing reads as unsupported.
	 * Exceptions from opening the database are swallowed, and createPastDatabase then never runs.
	 */
	public void onCreate() {
		// start asynchronously
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				try {
					mDatabase = new PurchaseDatabase(mActivity.getApplicationContext());
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							createPastDatabase();
						}
					});
			
			
				} catch (Exception ex) {
				}
			}
		};
		
		Timer t = new Timer();
		t.schedule(task, 50);

		
	}

	void createPastDatabase() {
		// Create the service connection.
		mBillingService = new BillingService();
		mBillingService.setContext(mActivity.getApplicationContext());
		
		
		// Create the Handler that will be used to communicate
		// with the UI thread.
		mHandler = new Handler();

		mObserver = new IapObserver(mActivity, mHandler);
		
		// A ResponseHandler listens for purchase information from the Market
		// Service. After calling the various methods on
		// mBillingService, wait for the BILLING_RESPONSE_INAPP_NOTIFY intent.
		ResponseHandler.register(mObserver);
		
		// Only the unsupported case is handled here. mBillingSupported becomes true only through
		// onBillingSupported(true). A NullPointerException from the check is treated as
		// unsupported.
		try {
			if (!mIapAllowed || !mBillingService.checkBillingSupported()) {
				mObserver.onBillingSupported(false);
				Main.isNoBilling = true;
				Main.hasInap = false;
			}
		} catch (NullPointerException ex) {
			//no Dialog wanted
			// instead use inside gui methods
			mObserver.onBillingSupported(false);
			Main.isNoBilling = true;
			Main.hasInap = false;
		}

		// Runs whether or not billing is supported, so earlier purchases are still known offline.
		initializeOwnedItems();
		
	}
	
	//
	// IN-APP-BILLING
	//

	private void handleBuySuccess(String item) {
		// here we receive a call only if in-app-billing worked fine
		Main.instance.handlePurchasedItems(item);
	}
	
	public void triggerBuyUpdate(String productId) {
		// here we receive a call in any case. Even if in-app billing did not succeed. 
		// E.g. we can use this call to set the "buy" button appear if the user canceled an established buy process     e.
	}
	
	/**
	 * If the database has not been initialized, we send a
	 * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased
	 * items since the last time the application was installed.
	 */
	void restoreDatabase() {
		// Restores only until one restore has succeeded. The flag is set in
		// onRestoreTransactionsResponse on RESULT_OK, so a failed restore is tried again the next
		// time support is reported.
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		boolean initialized = prefs.getBoolean("db_initialized", false);
		if (!initialized) {
			mBillingService.restoreTransactions();
			if (Main.debugVersion) {
				Toast.makeText(mActivity, "Restoring transactions", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void onStart() {
	}

	@SuppressWarnings("deprecation")
	public void onStop() {
	}

	public void purge() {
		// mIapAllowed is never set to false in this class, so this always runs and needs onCreate
		// to have finished.
		if (mIapAllowed) {
			ResponseHandler.unregister(mObserver);
			mDatabase.close();
			mBillingService.unbind();
		}
	}

	/**
	 * The Observer will take the request response in a listener and send out observed updates events.
	 */
	private class IapObserver extends PurchaseObserver {

		private long mTimeOfLastResponseOk = 0;
		
		public IapObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			
			mBillingSupported = supported;
			if (Main.debugVersion) {
				Log.i("BD", "onBillingSupported(" + supported + ")");
			}
			
			if (supported) {
				restoreDatabase();
			}
			
		}
	
		/**
		 * Called when an in-app purchase has finished (either successfully or in error).
		 */
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (Main.debugVersion) {
				Log.i("BD", "onPurchaseStateChange(" + purchaseState + ", " + itemId + ", " + quantity + ", " + developerPayload + ")");
			}
			
			// mSuccessQueue is in this form: SKU, SKU, SKU, ...
			mSuccessQueue.remove(itemId);
			
			switch (purchaseState) {
			
			case PURCHASED:
				mOwnedItems.add(itemId);
				
		        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.T_INAPP_THANKS), Toast.LENGTH_LONG).show();
		        handleBuySuccess(itemId);									
				break;
				
			case REFUNDED:
				triggerBuyUpdate(itemId);
				break;


			case CANCELED:
				triggerBuyUpdate(itemId);
				break;

			}
			
		}
	
		/**
		 * Called when a requested purchase is submitted.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if (Main.debugVersion) {
				Log.i("BD", "onRequestPurchaseResponse(" + request.mProductId + " [" + request.mDeveloperPayload + "], " + responseCode + ")");
			}
			
			// On RESULT_OK the SKU stays queued until onPurchaseStateChange. The listed failures
			// free it for an immediate retry. Any other code leaves it queued.
			switch (responseCode) {
			case RESULT_OK:
				mTimeOfLastResponseOk = System.currentTimeMillis();
				break;
				
			case RESULT_USER_CANCELED:
				// if the user canceled the purchase sometimes manually we empty our "successQueue" to allow the user to retry immediately
				mSuccessQueue.remove(request.mProductId);
				break;
				
			case RESULT_DEVELOPER_ERROR:
				mSuccessQueue.remove(request.mProductId);
				break;
				
			case RESULT_ERROR:
				mSuccessQueue.remove(request.mProductId);
				break;
				
			case RESULT_ITEM_UNAVAILABLE:
				mSuccessQueue.remove(request.mProductId);
				break;
				
			case RESULT_BILLING_UNAVAILABLE:
				mSuccessQueue.remove(request.mProductId);
				break;
				
			case RESULT_SERVICE_UNAVAILABLE:
				mSuccessQueue.remove(request.mProductId);
				break;
				
			default:
				break;
				
			}
		}
	
		/**
		 * Called when a purchase restore request is submitted.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (Main.debugVersion) {
				Log.i("BD", "onRestoreTransactionResponse(" + responseCode + ")");
			}
			
			switch (responseCode) {
			case RESULT_OK:
				// remember we already initialized the database
				SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("db_initialized", true);
				edit.commit();
				break;
			}
		}
	}
	
	public boolean isItemPurchased(String productId) {
		
		return mOwnedItems.contains(productId);
		
	}
	
	public boolean isItemQueued(String productId) {
		
		// if mBillingSupported is false we never initialized a buy process so we can say the item was never queued
		if (!mBillingSupported) {	return false; }
		
		// mSuccessQueue is in this form: SKU, SKU, SKU, ...
		return mSuccessQueue.contains(productId);
		
	}

	public boolean requestPurchase(String productIdient, String payload) {
		
		// if the billing was not supported we show a message to the user
		if (!mBillingSupported) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "Not Supported!", Toast.LENGTH_SHORT).show();
				}
			});
			
			return false;
		}
		
		// mSuccessQueue is in this form: SKU, SKU, SKU, ...
		if (!mSuccessQueue.contains(productIdient)) {
			mSuccessQueue.add(productIdient);
			return mBillingService.requestPurchase(productIdient, payload);
		} else {
			return false;
		}
		
	}
	
	public boolean isBillingSupported() {
		return mBillingSupported;
	}
	
	/**
	 * Initializes all known items owned by the user from the android database
	 */
	void initializeOwnedItems() {
		// The cursor is read off the UI thread and its results are merged through mHandler. A null
		// cursor leaves mOwnedItems unchanged.
		Thread initthread = new Thread() {
			public void run() {
				Cursor cursor = mDatabase.queryAllPurchasedItems();
				if (cursor == null) {
					return;
				}

				final HashSet<String> ownedItems = new HashSet<String>();
				try {
					// Throws if the column is missing. The finally block still closes the cursor,
					// and nothing is merged.
					int productIdCol = cursor.getColumnIndexOrThrow("_id");
					while (cursor.moveToNext()) {
						String productId = cursor.getString(productIdCol);
						if (Main.debugVersion) {
							Log.e("BD", "Adding previously bought item: " + productId);	
						}
						
						ownedItems.add(productId);
					}
				} finally {
					cursor.close();
				}

				mHandler.post(new Runnable() {
					public void run() {
						mOwnedItems.addAll(ownedItems);
					}
				});

			}
		};
		initthread.start();
	}	
	
}
