/*
 * Callbacks for the more-games web activity: creating it and disposing of it do nothing, and the
 * web view's button restores the game orientation and switches the group to the game activity.
 */
package com.hg.bulldozer;

import android.webkit.WebView;

import com.hg.android.mg.MoreGamesActivityListener;
import com.hg.android.mg.MoreGamesWebActivity;

public class MoreGamesListener implements MoreGamesActivityListener {

	@Override
	public boolean onCreate(WebView webview) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean onWebviewButton(MoreGamesWebActivity webviewActivity) {

		// set orientation of the game
		MainGroup.getInstance().setRequestedOrientation(MainGroup.gameOrientation);
		MainGroup.switchActivity(MainGroup.gameActivityClass);

		return true;
	}
}
