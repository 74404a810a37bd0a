package com.ixnonex.tvpay;

import android.app.Activity;

/**
 * Base of the SDK's login screens launcher; each entry opens nothing unless a subclass does.
 */
public class IxnoNexLogin {

	public Activity getCurrentActivity() {
		return IxnoNexCommon.getInstance().getCurrentActivity();
	}

	public void changePassword() {
	}

	public void bindPhone() {
	}

	public void onlybindPhone() {
	}

	public void openLoging() {
	}

	public void wxBinding(String type) {
	}
}
