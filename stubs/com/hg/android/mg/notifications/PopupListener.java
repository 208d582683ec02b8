/*
 * Stand-in for the cross-promotion library's popup listener (com.hg.android.mg), which no registry
 * here serves: told how the user answered a notification's popup.
 */
package com.hg.android.mg.notifications;

public interface PopupListener {

	void onAccept();

	void onReject();

	void onPostpone();
}
