/*
 * Starts a request through VolleyRequest and hands it an Activity: the given context when it is
 * one, otherwise the SDK's current activity.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;

import com.ixnonex.tvpay.IxnoNexCommon;

public class GSRequestTool {

	public static void startRequest(Context context, GSRequestInterface gsinterface) {
		Activity activity = context instanceof Activity ? (Activity) context
				: IxnoNexCommon.getInstance().getCurrentActivity();
		new VolleyRequest(activity, gsinterface).requstJSON();
	}

	/**
	 * Uses whatever activity the SDK currently reports as the context.
	 */
	public static void startRequest(GSRequestInterface gsinterface) {
		startRequest(IxnoNexCommon.getInstance().getCurrentActivity(), gsinterface);
	}
}
