package com.quatera.android.alice.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.stub.server.GameServer;

import org.junit.Test;

import phone.PhoneTest;

/**
 * The campaign the title screen downloads, and the hearts its tiers give: 1 invite 10 each, 2-3
 * invites 20 each, 4-5 invites 30 each, the deco at 3 invites.
 */
public class InviteCampaignManagerTest extends PhoneTest {

    @Test
    public void downloadsCampaignAndGivesHeartsByTier() throws Exception {
        GameServer.start(null);
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        RootStage rs = phone.rootStage();
        int decoId = anyDeco(rs);
        int id = GameServer.publishInvitation(System.currentTimeMillis() - 3600_000L, 48, 3, decoId,
                1, 3, 5, 10, 20, 30, "Invite!", "My code is %@");

        InviteCampaignManager manager = new InviteCampaignManager(rs);
        manager.downloadCampaign();
        for (int i = 0; i < 40 && !manager.isCampaignEnabled(); i++) {
            phone.run(0.25);
        }
        assertTrue(manager.isCampaignEnabled());
        InviteCampaignManager.Invitation campaign = manager.getCampaign();
        assertEquals(id, campaign.id);
        assertEquals("My code is %@", campaign.getText(rs));

        int hearts = rs.userData.heart;
        InviteCampaignManager.InviteBonus bonus = manager.getBonus(campaign, 1);
        assertEquals(10, bonus.heart);
        assertEquals(0, bonus.deco_id);
        // the same count again brings nothing new
        assertNull(manager.getBonus(campaign, 1));
        // invites 2, 3 and 4: two of tier 2, one of tier 3, and the deco at the third
        bonus = manager.getBonus(campaign, 4);
        assertEquals(20 + 20 + 30, bonus.heart);
        assertEquals(decoId, bonus.deco_id);
        // only the fifth invite counts beyond that: limit_max is 5
        assertEquals(30, manager.getBonus(campaign, 9).heart);
        assertNull(manager.getBonus(campaign, 12));
        assertEquals(hearts + 10 + 70 + 30, rs.userData.heart);
        assertEquals(Integer.valueOf(1), rs.userData.warehouse.get(decoId));
    }

    private static int anyDeco(RootStage rs) {
        for (MarketSd msd : rs.dataHolders.marketSdHolder.findAll().values()) {
            if (msd.sd_type == 4 || msd.sd_type == 5) {
                return msd.id;
            }
        }
        throw new AssertionError("no deco in the market data");
    }
}
