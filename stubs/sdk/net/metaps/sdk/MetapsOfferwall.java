// Stand-in for the Metaps offerwall SDK, which can't be had: the game reaches it only through
// model.MetapsManager. Like the other offerwall stand-ins it shows nothing and holds no points:
// offer opens no wall, and getPoint reports the points the wall holds, none.
package net.metaps.sdk;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.MetapsManager;

public class MetapsOfferwall implements MetapsManager {
    private boolean started;

    @Override
    public void init() {
        started = true;
    }

    @Override
    public void offer(RootStage root) {
        // An offerwall with no offers: nothing to show.
    }

    @Override
    public void getPoint(RootStage root, MetapsRewardCallback callback) {
        if (!started) {
            callback.getUpdatePointsFailed("offerwall not started");
            return;
        }
        callback.getUpdatePoints(0);
    }
}
