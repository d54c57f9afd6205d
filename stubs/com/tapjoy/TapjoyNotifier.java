package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's balance callback (see TapjoyConnect).
 */
public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
