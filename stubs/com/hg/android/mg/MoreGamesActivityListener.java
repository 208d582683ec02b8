/*
 * Stand-in for the cross-promotion library's web-page listener (com.hg.android.mg), which no
 * registry here serves: the game's hooks into MoreGamesWebActivity.
 */
package com.hg.android.mg;

import android.webkit.WebView;

public interface MoreGamesActivityListener {

	/** Returns true when it has filled the web view itself. */
	boolean onCreate(WebView webview);

	void dispose();

	/** The page's button was pressed; returns true when it has handled it. */
	boolean onWebviewButton(MoreGamesWebActivity webviewActivity);
}
