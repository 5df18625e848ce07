// Stand-in for com.tapjoy.TapjoySpendPointsNotifier of the Tapjoy SDK (legacy TapjoyConnect API):
// receives the outcome of spending points.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
