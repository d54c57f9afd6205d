package com.tapjoy;

import java.util.Hashtable;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy offer-wall SDK, which can't be had here. It keeps the points balance on
 * this device, starting at 0: nothing is ever earned, since the offer wall opens nowhere (the
 * request is only logged under the tag "Tapjoy"). Only a test adds points, with awardTapPoints.
 */
public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY_NAME = "points";
	private static TapjoyConnect instance = null;

	private int points = 0;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
		Log.i(TAG, "requestTapjoyConnect " + appId);
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		Log.i(TAG, "showOffersWithCurrencyID " + currencyId);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("balance too low");
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, points);
	}

	public void sendShutDownEvent() {
		Log.i(TAG, "sendShutDownEvent");
	}

	/**
	 * For tests only: the app never calls it. Points earned are told to the earned-points notifier.
	 */
	public void awardTapPoints(int amount) {
		points += amount;
		if (earnedPointsNotifier != null)
			earnedPointsNotifier.earnedTapPoints(amount);
	}
}
