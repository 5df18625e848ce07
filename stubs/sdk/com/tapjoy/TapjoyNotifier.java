// Stand-in for com.tapjoy.TapjoyNotifier of the Tapjoy SDK (legacy TapjoyConnect API): receives the
// user's point balance.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
