/*
 * Stand-in for DangBei's billing screen (a billing service, not rebuilt). It shows what it was
 * asked to bill and always answers unpaid: RESULT_OK with back=2 and the merchant's order number.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		System.out.println("[dangbei] PID=" + request.getStringExtra("PID") + " Pname="
				+ request.getStringExtra("Pname") + " Pprice=" + request.getStringExtra("Pprice")
				+ " order=" + request.getStringExtra("order"));
		Intent result = new Intent();
		result.putExtra("back", 2);
		result.putExtra("Out_trade_no", request.getStringExtra("order"));
		setResult(RESULT_OK, result);
		finish();
	}
}
