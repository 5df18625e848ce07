// Stand-in for com.tapjoy.TapjoyConnect of the Tapjoy SDK (legacy TapjoyConnect API): the offer wall and
// the user's Tapjoy point balance. This one shows no offer wall and holds no points, so the balance
// stays 0 and every spend fails for lack of points.
package com.tapjoy;

public class TapjoyConnect {
    private static final String CURRENCY = "points";
    private static TapjoyConnect instance;

    private int points;
    private TapjoyViewNotifier viewNotifier;

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount <= 0 || amount > points) {
            notifier.getSpendPointsResponseFailed("Balance too low to spend " + amount + " " + CURRENCY);
            return;
        }
        points -= amount;
        notifier.getSpendPointsResponse(CURRENCY, points);
    }

    /** The offer wall: there are no offers, so no view opens and the view notifier is not called. */
    public void showOffers() {
    }
}
