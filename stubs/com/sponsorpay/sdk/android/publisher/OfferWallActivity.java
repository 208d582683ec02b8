/*
 * Stand-in for the SponsorPay SDK's offer wall activity (see SponsorPayPublisher): a plain page
 * saying that no offers are available, whose button returns to the caller with RESULT_OK and no
 * reward. Needs a manifest entry.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfferWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String item = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_UNLOCK_ITEM_NAME);
		TextView text = new TextView(this);
		text.setText(item == null ? "No offers are available." : "No offers are available to unlock " + item + ".");

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(text);
		page.addView(close);
		setContentView(page);
	}
}
