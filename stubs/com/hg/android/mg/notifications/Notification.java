/*
 * Stand-in for the cross-promotion library's notification popup (com.hg.android.mg), which no
 * registry here serves. A notification is asked at most once per launch until the user accepts
 * or rejects it, which closes it for good; the state is kept in shared preferences.
 */
package com.hg.android.mg.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.hg.android.mg.MoreGames;

public abstract class Notification {

	private boolean closed;
	/** The launch from which the notification may be asked again. */
	private int askAt;
	private PopupListener popupListener;

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}

	public void setPopupListener(PopupListener listener) {
		popupListener = listener;
	}

	public void writeConfig(SharedPreferences preferences) {
		String key = getClass().getSimpleName();
		preferences.edit().putBoolean(key + ".closed", closed).putInt(key + ".askAt", askAt).commit();
	}

	public void readConfig(SharedPreferences preferences) {
		String key = getClass().getSimpleName();
		closed = preferences.getBoolean(key + ".closed", false);
		askAt = preferences.getInt(key + ".askAt", 0);
	}

	public boolean isDue() {
		return !closed && MoreGames.getLaunches() >= askAt;
	}

	/** Not again in this launch. */
	public void asked(SharedPreferences preferences) {
		askAt = MoreGames.getLaunches() + 1;
		writeConfig(preferences);
	}

	/** The popup's text and its accept button. */
	protected abstract String message();

	protected abstract String acceptLabel();

	/** What accepting does, besides closing the notification. */
	protected abstract void accepted(Activity activity);

	public void show(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(message())
				.setPositiveButton(acceptLabel(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						answer();
						accepted(activity);
						if (popupListener != null) {
							popupListener.onAccept();
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (popupListener != null) {
							popupListener.onPostpone();
						}
					}
				})
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						answer();
						if (popupListener != null) {
							popupListener.onReject();
						}
					}
				})
				.show();
	}

	private void answer() {
		close();
		writeConfig(MoreGames.getSharedPreferences());
	}
}
