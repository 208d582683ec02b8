/*
 * Stand-in for the cross-promotion library's more-games web page (com.hg.android.mg), which no
 * registry here serves: a plain local page with a button back to the game. The game's listener is
 * the class named by the string resource moregames_webview_activity_listener; the button goes to
 * it and, if it does not handle it, closes the page. Needs a manifest entry.
 */
package com.hg.android.mg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class MoreGamesWebActivity extends Activity {

	private MoreGamesActivityListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			listener = (MoreGamesActivityListener) Class.forName(getString(R.string.moregames_webview_activity_listener))
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}

		WebView web = new WebView(this);
		if (!listener.onCreate(web)) {
			web.loadData("<html><body><h2>More games</h2><p>No games to show here.</p></body></html>", "text/html", "UTF-8");
		}

		Button back = new Button(this);
		back.setText("Back to the game");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!listener.onWebviewButton(MoreGamesWebActivity.this)) {
					finish();
				}
			}
		});

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		page.addView(back);
		setContentView(page);
	}

	@Override
	protected void onDestroy() {
		listener.dispose();
		super.onDestroy();
	}
}
