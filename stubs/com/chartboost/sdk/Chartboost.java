package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK, which can't be had here. It shows nothing: none of its
 * screens is ever up, so onBackPressed answers false, and every request is only logged under the
 * tag "Chartboost".
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost instance = null;

	public static synchronized Chartboost sharedChartboost() {
		if (instance == null)
			instance = new Chartboost();
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "onCreate " + appId);
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void showInterstitial() {
		Log.i(TAG, "showInterstitial");
	}

	public void cacheMoreApps() {
		Log.i(TAG, "cacheMoreApps");
	}

	public void showMoreApps() {
		Log.i(TAG, "showMoreApps");
	}

	public boolean onBackPressed() {
		return false;
	}
}
