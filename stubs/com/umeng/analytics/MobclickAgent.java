package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had here: it only logs each call under the
 * tag "MobclickAgent".
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}
}
