// Stand-in for com.tapjoy.TapjoyViewNotifier of the Tapjoy SDK (legacy TapjoyConnect API): told when a
// Tapjoy view (e.g. the offer wall) opens and closes.
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidOpen(int viewType);

    void viewDidClose(int viewType);
}
