/*
 * Starts the game server with no saved state and publishes a roulette into slot 2 that opened an
 * hour ago. After the player loads it, the test polls up to 40 times, 0.25 apart, until one open
 * event appears. It then checks the event's fields, a closed event in the unused slot 3, the hub's
 * tile for the event, and one first spin.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.limitedshop.LimitedShopScene;
import com.quatera.android.alice.gameobject.limitedshop.LimitedShopUtil;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.stub.server.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import phone.PhoneTest;

/**
 * A roulette published on the file host, downloaded into its slot's .dat file, is an open limited
 * deco event: its prizes and prices, the hub's tile for it, and its first spin.
 */
public class LimitedDecoInfoTest extends PhoneTest {

    @Test
    public void rouletteDatFileGivesOpenEvent() throws Exception {
        GameServer.start(null);
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        List<Integer> decos = decos(rs);
        // The prizes are given as pairs: each deco id is followed by its lottery probability, so
        // the first prize has probability 5. Its costs are 30 per spin and 10 for the first spin.
        GameServer.publishRoulette(2, System.currentTimeMillis() - 3600_000L, 48, "Tea party", "Hats", 30, 10,
                decos.get(0), 5, decos.get(1), 1);
        rs.userData.rouletteState.loadS3();
        List<LimitedDecoInfo> open = LimitedShopUtil.getOpenedLimitedDecoInfos(rs);
        for (int i = 0; i < 40 && open.isEmpty(); i++) {
            phone.run(0.25);
            open = LimitedShopUtil.getOpenedLimitedDecoInfos(rs);
        }

        assertEquals(1, open.size());
        LimitedDecoInfo info = open.get(0);
        assertEquals(2, info.getDatIndex());
        assertEquals("Hats", info.getCategory());
        assertEquals(30, info.getRouletteCostOfOne());
        assertEquals(10, info.getRouletteCostOfOneFirst());
        // 66 fits a first spin at 10 against a normal 30: 20 off 30 is two thirds, cut to a whole
        // percent.
        assertEquals(66, info.getDiscountRate());
        assertEquals(2, info.getItems().size());
        assertEquals(decos.get(0).intValue(), info.getItems().get(0).getMarketSd().id);
        assertEquals(5, info.getItems().get(0).getLotteryProbability());
        assertFalse(info.isPurchasedEvent(rs));
        // Nothing was published into slot 3, so its event is closed.
        assertTrue(LimitedDecoInfo.create(rs, 3).isClosed());

        new LimitedShopScene(rs).showScene(false);
        String screen = phone.step("wait 1");
        assertTrue(screen, screen.contains("\"Hats\""));
        // The hub's tile shows the category and 0 of the 2 prizes owned.
        assertTrue(screen, screen.contains("\"0/2\""));

        rs.userData.heart = 100;
        // The first spin costs 10, so hearts go from 100 to 90. Afterwards the event counts as
        // purchased, with one prize owned.
        new RouletteLogic(rs, 2).selectOneForDecoRoulette(info.getItems(), 10);
        assertEquals(90, rs.userData.heart);
        LimitedDecoInfo again = LimitedDecoInfo.create(rs, 2);
        assertTrue(again.isPurchasedEvent(rs));
        assertEquals(1, again.getNumberAlreadyHave());
    }

    /**
     * Collects the ids of market items with sd_type 2, 4 or 5 that the player has not bought. The
     * test uses the first two, so at least two must exist.
     */
    private static List<Integer> decos(RootStage rs) {
        List<Integer> ids = new ArrayList<>();
        for (MarketSd msd : rs.dataHolders.marketSdHolder.findAll().values()) {
            if ((msd.sd_type == 2 || msd.sd_type == 4 || msd.sd_type == 5) && !rs.userData.buyFlag.contains(msd.id)) {
                ids.add(msd.id);
            }
        }
        return ids;
    }
}
