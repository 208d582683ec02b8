/*
 * Stand-in for the in-app billing library's purchase database (see BillingService): the owned
 * products, one row each (_id = product id, quantity). It starts empty, and only a paid purchase
 * (which the stand-in service makes in tests alone) adds a row.
 */
package com.hg.android.dlc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** All owned products; the column "_id" holds the product id. */
	public Cursor queryAllPurchasedItems() {
		return helper.getReadableDatabase().rawQuery("SELECT _id, quantity FROM " + PURCHASED_ITEMS_TABLE, null);
	}

	/** Adds one to the quantity owned of the product. */
	void addPurchase(String productId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT OR IGNORE INTO " + PURCHASED_ITEMS_TABLE + " (_id, quantity) VALUES (?, 0)", new Object[] { productId });
		db.execSQL("UPDATE " + PURCHASED_ITEMS_TABLE + " SET quantity = quantity + 1 WHERE _id = ?", new Object[] { productId });
	}

	public void close() {
		helper.close();
	}
}
