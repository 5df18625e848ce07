package com.quatera.android.alice.model;

import com.badlogic.gdx.Gdx;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.api.ApiS3Invitation;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.CryptUtil;
import com.quatera.android.alice.utils.StorageUtil;

/**
 * The invite campaign: the campaign data is downloaded from the file host and kept as
 * save/invitation.dat (encrypted as received). While it runs, each accepted invite gives hearts by
 * tier, and reaching bonus_number invites gives the campaign's deco once.
 */
public class InviteCampaignManager {

    private static final String PATH = "save/invitation.dat";

    private final RootStage rootStage;

    public InviteCampaignManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Replaces the kept campaign with the one on the host. A failure keeps the old file.
     */
    public void downloadCampaign() {
        ApiS3Invitation api = new ApiS3Invitation(Gdx.net) {
            @Override
            public void onSuccess(final Invitation body, final byte[] rawdata) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Platform.logF("save: %s (id %d)", PATH, body.id);
                            StorageUtil.save(rootStage, PATH, rawdata);
                        } catch (Exception ex) {
                            Platform.logE("failure: save " + PATH, ex);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int response, byte[] body) {
                Platform.logF("Failed to get %s status: %d", PATH, response);
            }
        };
        api.connect(HttpConstants.getInvitationDatUrl(rootStage));
    }

    /**
     * The kept campaign, whether or not it is running; null when there is none or it can't be read.
     */
    public Invitation getCampaign() {
        try {
            return new Invitation(CryptUtil.decryptDat(StorageUtil.load(rootStage, PATH)));
        } catch (Exception e) {
            Platform.log("invitation.dat read error");
            return null;
        }
    }

    /**
     * True while a campaign runs: from start_time to start_time + hour hours.
     */
    public boolean isCampaignEnabled() {
        final Invitation campaign = getCampaign();
        if (campaign == null) {
            return false;
        }
        final long now = System.currentTimeMillis();
        return campaign.start_time <= now && now <= campaign.getEndTime();
    }

    /**
     * Grants what the invites counted since the last call earned in this campaign, and returns it;
     * null when there is nothing new. Invites beyond limit_max earn nothing. The count already
     * rewarded is kept per campaign id in UserData (inviteId, inviteCount).
     */
    public InviteBonus getBonus(Invitation invitation, int count) {
        final UserData userData = rootStage.userData;
        if (userData.inviteId != invitation.id) {
            userData.inviteId = invitation.id;
            userData.inviteCount = 0;
        }
        final int from = userData.inviteCount;
        final int to = Math.min(count, invitation.limit_max);
        if (to <= from) {
            return null;
        }

        int heart = 0;
        for (int n = from + 1; n <= to; n++) {
            heart += invitation.getHeart(n);
        }
        int decoId = 0;
        if (from < invitation.bonus_number && invitation.bonus_number <= to) {
            final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(invitation.deco_id);
            if (msd != null) {
                decoId = msd.id;
                userData.addWarehouse(msd.id, 1);
                userData.buyFlag.add(msd.id);
            }
        }
        userData.addHeart(heart);
        userData.inviteCount = to;
        rootStage.saveDataManager.requestSave();
        return new InviteBonus(heart, decoId);
    }

    /**
     * One campaign. The decrypted data is a plist array whose first dict holds the keys below, with
     * start_time as a date and the title and text per language (title_ja, text_ja, ...).
     */
    public static class Invitation {
        public final int id;
        /**
         * Epoch milliseconds.
         */
        public final long start_time;
        public final int hour;
        /**
         * The invite count that earns the deco.
         */
        public final int bonus_number;
        public final int deco_id;
        /**
         * Heart tiers: invites 1..limit1 earn heart1 each, limit1+1..limit2 heart2, limit2+1..limit_max
         * heart3.
         */
        public final int limit1;
        public final int limit2;
        public final int limit_max;
        public final int heart1;
        public final int heart2;
        public final int heart3;
        private final String title_ja;
        private final String title_en;
        private final String title_ko;
        private final String title_zh;
        private final String text_ja;
        private final String text_en;
        private final String text_ko;
        private final String text_zh;

        /**
         * Throws when the data is not such a plist or a key is missing or of another type.
         */
        public Invitation(byte[] plist) throws Exception {
            NSDictionary dict = (NSDictionary) ((NSArray) PropertyListParser.parse(plist)).objectAtIndex(0);
            this.id = getInt(dict, "id");
            this.start_time = ((NSDate) dict.objectForKey("start_time")).getDate().getTime();
            this.hour = getInt(dict, "hour");
            this.bonus_number = getInt(dict, "bonus_number");
            this.deco_id = getInt(dict, "deco_id");
            this.limit1 = getInt(dict, "limit1");
            this.limit2 = getInt(dict, "limit2");
            this.limit_max = getInt(dict, "limit_max");
            this.heart1 = getInt(dict, "heart1");
            this.heart2 = getInt(dict, "heart2");
            this.heart3 = getInt(dict, "heart3");
            this.title_ja = getString(dict, "title_ja");
            this.title_en = getString(dict, "title_en");
            this.title_ko = getString(dict, "title_ko");
            this.title_zh = getString(dict, "title_zh");
            this.text_ja = getString(dict, "text_ja");
            this.text_en = getString(dict, "text_en");
            this.text_ko = getString(dict, "text_ko");
            this.text_zh = getString(dict, "text_zh");
        }

        private static int getInt(NSDictionary dict, String key) {
            return ((NSNumber) dict.objectForKey(key)).intValue();
        }

        private static String getString(NSDictionary dict, String key) {
            return ((NSString) dict.objectForKey(key)).getContent();
        }

        long getEndTime() {
            return start_time + hour * 60L * 60L * 1000L;
        }

        /**
         * Hearts the n-th invite earns (1-based); 0 beyond limit_max.
         */
        int getHeart(int n) {
            if (n <= limit1) {
                return heart1;
            } else if (n <= limit2) {
                return heart2;
            } else if (n <= limit_max) {
                return heart3;
            }
            return 0;
        }

        public String getTitle(RootStage rootStage) {
            // Any language other than JA, KO or ZH uses English, as the roulette data does.
            switch (rootStage.gameData.lang) {
                case JA:
                    return title_ja;
                case KO:
                    return title_ko;
                case ZH:
                    return title_zh;
                default:
                    return title_en;
            }
        }

        /**
         * The text shared with friends; "%@" in it stands for the user's invite code.
         */
        public String getText(RootStage rootStage) {
            switch (rootStage.gameData.lang) {
                case JA:
                    return text_ja;
                case KO:
                    return text_ko;
                case ZH:
                    return text_zh;
                default:
                    return text_en;
            }
        }
    }

    /**
     * What one getBonus call granted: hearts, and the deco id (0 when no deco).
     */
    public static class InviteBonus {
        public final int heart;
        public final int deco_id;

        InviteBonus(int heart, int deco_id) {
            this.heart = heart;
            this.deco_id = deco_id;
        }
    }
}
