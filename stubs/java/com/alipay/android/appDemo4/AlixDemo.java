/*
 * Stand-in for the payment screen: it takes no payment and credits nothing
 * (unpaid).
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AlixDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Payment is not available: nothing was paid.");
		setContentView(text);
	}
}
