/*
 * Wraps one Volley JSON GET, whose URL comes from the interface's onRequestStart. The reply's code
 * field decides whether its data value goes to onRequestFinish or its message goes to
 * onRequestFailed.
 */
package com.gs;

import android.app.Activity;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {

	private RequestQueue mQueue;
	private Activity mActivity;
	private GSRequestInterface mInterface;

	public VolleyRequest(Activity activity, GSRequestInterface gsinterface) {
		// Instantiate the RequestQueue.
		mActivity = activity;
		// Each instance builds its own request queue from the activity.
		mQueue = Volley.newRequestQueue(mActivity);
		mInterface = gsinterface;
	}

	public void requstJSON() {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				mInterface.onRequestStart(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						if (mInterface != null && response != null) {
							if (response.has("code")) {
								// Stays -1 when code is not an int, which sends the reply down the
								// failure path.
								int code = -1;
								try {
									code = response.getInt("code");
								} catch (org.json.JSONException e1) {

								}

								// For {"code":0,"data":{...}} the data value is passed on. A reply
								// without data is dropped silently because the JSONException is
								// swallowed.
								if (code == 0) {
									try {
										if (mInterface.getActivityRunnable())
											mInterface.onRequestFinish(response
													.get("data"));
									} catch (JSONException e) {

									}

								} else {
									if (mInterface.getActivityRunnable())
										try {
											mInterface
													.onRequestFailed(response
															.getString("message"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
								}
							} else {
								try {
									// A reply with no code field is also treated as a failure and
									// reported with its message.
									if (mInterface.getActivityRunnable())
										mInterface.onRequestFailed(response
												.getString("message"));
								} catch (JSONException e) {

								}
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						// Unlike the reply paths, transport errors reach onRequestFailed without
						// checking getActivityRunnable.
						mInterface.onRequestFailed(error.toString());
					}
				});

		// Add the request to the RequestQueue.
		mQueue.add(jsonObjectRequest);
	}
}
