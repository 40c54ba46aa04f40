/*
 * Stand-in for the outside payment app: it answers the client's purchase
 * (ACTION_PICK with the payments MIME type) and takes no payment, so every
 * answer is "unpaid": result code 90 with status ERROR.
 */
package com.mironix.android.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String description = "Payment not completed: " + request.getStringExtra("productname");
		// transaction id, status, timestamp, description, quantity, amount, receipt, extra 1, extra 2
		String[] result = { "", "ERROR", String.valueOf(System.currentTimeMillis()), description, "0", "", "",
				request.getStringExtra("myid"), "" };
		Intent answer = new Intent();
		answer.putExtra("result", "status=ERROR");
		answer.putExtra("resultList", result);
		setResult(90, answer);
		finish();
	}
}
