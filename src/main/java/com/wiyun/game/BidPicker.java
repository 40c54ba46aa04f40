/*
 * Asks the user for a bid and hands it back to the calling activity. onCreate reads the min, max
 * and init extras and fills the prompt and input. onClick either checks and returns the typed bid,
 * returns 0, or closes with no result, always through the "value" extra with RESULT_OK when a
 * value is returned.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BidPicker extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_button")) {
			String value = bidInput.getText().toString().trim();
			// Checks run in order: below minBid, above maxBid only when maxBid is positive (0
			// means unlimited, as the label shows), then above the user's honor. With min 10, max
			// 0 and honor 50, 5 fails the first check, 60 passes the max check but fails honor,
			// and 30 is returned.
			int bid = ImageHelper.parseDecimal(value);
			if (bid < minBid) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_bid_is_less_than_min"), Toast.LENGTH_SHORT).show();
				return;
			}

			if (maxBid > 0 && bid > maxBid) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_bid_is_larger_than_max"), Toast.LENGTH_SHORT).show();
				return;
			}

			if (bid > WiGame.getCurrentUser().getHonor()) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_bid_is_larger_than_your_points"), Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("value", bid);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == ResourceLookup.findViewId("wy_button2")) {
			// Returns an explicit 0 with RESULT_OK, unlike wy_button3, which finishes without
			// setResult and leaves the Activity default cancelled result.
			Intent intent = new Intent();
			intent.putExtra("value", 0);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == ResourceLookup.findViewId("wy_button3")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_bid_picker"));

		Intent intent = getIntent();
		minBid = intent.getIntExtra("min", 0);
		maxBid = intent.getIntExtra("max", 0);
		initBid = intent.getIntExtra("init", 0);
		// An init of 0 falls back to minBid, so the input starts at the smallest acceptable bid.
		if (initBid == 0) initBid = minBid;

		infoText = (TextView) findViewById(ResourceLookup.findViewId("wy_text"));
		bidInput = (EditText) findViewById(ResourceLookup.findViewId("wy_edit"));

		infoText.setText(String.format(ResourceLookup.getString("wy_label_about_make_a_bet"),
				String.valueOf(minBid),
				maxBid == 0 ? ResourceLookup.getString("wy_label_unlimited") : String.valueOf(maxBid),
				WiGame.getCurrentUser().getHonor()));
		bidInput.setText(String.valueOf(initBid));
		((Button) findViewById(ResourceLookup.findViewId("wy_button"))).setOnClickListener(this);
		((Button) findViewById(ResourceLookup.findViewId("wy_button2"))).setOnClickListener(this);
		((Button) findViewById(ResourceLookup.findViewId("wy_button3"))).setOnClickListener(this);
	}

	private TextView infoText;
	private EditText bidInput;
	private int minBid;
	private int maxBid;
	private int initBid;
}
