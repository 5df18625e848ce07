/*
 * Builds local notification schedules while the user's notify option is on: up to three roulette
 * end reminders, an invite campaign reminder, a harvest completion notice and four inactivity
 * messages at 3, 7, 15 and 30 days. The list is sorted by time and logged before being returned.
 * Roulette and invite reminders store their id and scheduled time in user data and save
 * immediately, and those stored values later suppress scheduling again. The static create methods
 * hold the timing rules and return null when nothing should be scheduled.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.api.DecoRoulette;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationManager {

    private final RootStage rootStage;
    /**
     * Localization keys; each inactivity message draws one at random, so messages may repeat.
     */
    static private final Array<String> randomText = new Array<>(new String[] {
            "ln_text15", "ln_text2", "ln_text22", "ln_text29", "ln_text57", "ln_text7"});

    public NotificationManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Returns an empty list when the notify option is off.
     */
    public List<AliceNotifyData> getNotifyData() {
        ArrayList<AliceNotifyData> items = new ArrayList<>();
        if (this.rootStage.userData.optionNotify) {
            putRouletteNotify(items);
            putInviteCampaignNotify(items);
            putHarvestNotify(items);

            items.add(createNoPlayMessage(this.rootStage.localizableUtil, 3));
            items.add(createNoPlayMessage(this.rootStage.localizableUtil, 7));
            items.add(createNoPlayMessage(this.rootStage.localizableUtil, 15));
            items.add(createNoPlayMessage(this.rootStage.localizableUtil, 30));

            Collections.sort(items, new Comparator<AliceNotifyData>() {
                @Override
                public int compare(AliceNotifyData o1, AliceNotifyData o2) {
                    // Comparing by sign avoids casting the long difference to int, which could
                    // overflow for distant times.
                    long result = o1.time - o2.time;
                    return result == 0 ? 0 : result < 0 ? -1 : 1;
                }
            });

            StringBuilder sb = new StringBuilder();
            for (AliceNotifyData notifyData : items) {
                sb.append(String.format("%tF %<tT%<tz:%s%n", new Date(notifyData.time), notifyData.text));
            }
            Platform.log(" ---- notify\n" + sb);
        }
        return items;
    }

    private void putRouletteNotify(ArrayList<AliceNotifyData> items) {
        String text = this.rootStage.localizableUtil.getText("notification_deco", "");
        // Checks roulette slots 1 to 3. When a notification is made and a record exists, its
        // roulette id and time are stored on the record and saved at once.
        for (int i = 0; i < 3; i++) {
            String key = RouletteState.getDecoRouletteDatFileName(i + 1);
            DecoRoulette roulette = this.rootStage.userData.rouletteState.getRoulette(key);
            RouletteState.RouletteRecord record = this.rootStage.userData.rouletteState.findByFileName(key);
            AliceNotifyData row = createRouletteNotify(roulette, record, System.currentTimeMillis(), text);
            if (row != null) {
                items.add(row);
                if (record != null) {
                    record.notifyId = roulette.id;
                    record.notifyTime = row.time;

                    rootStage.saveDataManager.saveImmediate();
                }
            }
        }
    }

    /**
     * Returns null when a record already holds this roulette id and now is past its stored
     * notifyTime. Otherwise it schedules three hours before the end, jittered by -30 to +30
     * minutes. Example: start plus hour 24 gives end, and rand60 -10 gives end minus 190 minutes.
     * The end check reads the clock directly rather than now, and a roulette already over gives
     * null.
     */
    static AliceNotifyData createRouletteNotify(DecoRoulette roulette, RouletteState.RouletteRecord record, long now, String text) {
        AliceNotifyData data = null;
        if (roulette != null) {
            if (record == null || roulette.id != record.notifyId || now <= record.notifyTime) {
                long start = roulette.start_time.getTime();
                long end = start + roulette.hour * 60 * 60 * 1000L;
                int rand60 = RandomUtil.rangeRand(-30, 30);
                long t = end + ((rand60 - 180) * 60 * 1000L); // 3h x 60m x 60s x 1000
                if (System.currentTimeMillis() < end) { //開催中
                    data = new AliceNotifyData();
                    data.text = text;
                    data.time = t;
                }
            }
        }
        return data;
    }
    
    private void putInviteCampaignNotify(ArrayList<AliceNotifyData> items) {
        InviteCampaignManager m = new InviteCampaignManager(this.rootStage);
        final InviteCampaignManager.Invitation campaign = m.getCampaign();
        if (campaign != null) {
            long now = System.currentTimeMillis();
            // Skips when this campaign was already scheduled and that scheduled time has passed.
            if (campaign.id == this.rootStage.userData.inviteNotifyId && this.rootStage.userData.inviteNotifyTime < now) {
                //スキップ
                return;
            }
            
            final String text = this.rootStage.localizableUtil.getText("notification_invitation", "");
            final AliceNotifyData row = createInviteCampaignNotify(campaign, text);
            if (row != null) {
                items.add(row);
                this.rootStage.userData.inviteNotifyId = campaign.id;
                this.rootStage.userData.inviteNotifyTime = row.time;
                
                this.rootStage.saveDataManager.saveImmediate();
            }
        }
    }
    
    /**
     * Same scheme with a 27-hour lead: hour 48 and rand60 +20 give end minus 1600 minutes. Null
     * once the campaign has ended; if less than about 27 hours remain, the returned time already
     * lies in the past.
     */
    static AliceNotifyData createInviteCampaignNotify(final InviteCampaignManager.Invitation campaign, final String text) {
        long start = campaign.start_time;
        // Casting hour to long keeps the product from overflowing int.
        long end = start + (long) campaign.hour * 60 * 60 * 1000L;
        AliceNotifyData data = null;
        final int rand60 = RandomUtil.rangeRand(-30, 30);
        final long t = end + ((rand60 - (27 * 60)) * 60 * 1000L); // 27h x 60m x 60s x 1000
        if (System.currentTimeMillis() < end) { //開催中
            data = new AliceNotifyData();
            data.text = text;
            data.time = t;
        }
        return data;
    }

    private static AliceNotifyData createNoPlayMessage(LocalizableUtil localizableUtil, int day) {
        AliceNotifyData data = new AliceNotifyData();
        // The long literals make the whole product long, so 30 days does not overflow.
        data.time = System.currentTimeMillis() + day * 24l * 60l * 60l * 1000l;
        data.text = localizableUtil.getText(randomText.random(), "");
        return data;
    }

    private void putHarvestNotify(ArrayList<AliceNotifyData> items) {
        String text = this.rootStage.localizableUtil.getText("notification_sweets", "");
        AliceNotifyData data = createHarvestNotify(rootStage.userData.tileData, text);
        if (data != null) {
            items.add(data);
        }
    }

    /**
     * Considers only tiles with sdType 1, taking the latest baseTime plus msd seconds. Returns
     * null unless that time is more than 30 minutes away; a grid with no such tiles keeps 0 and
     * also gives null.
     */
    static AliceNotifyData createHarvestNotify(TileData[][] tileData, String text) {
        long maxGrowTime = 0;
        for (TileData[] array : tileData) {
            for (TileData td : array) {
                if (td.sdType == 1) {
                    long growTime = td.baseTime + td.msd.seconds * 1000;
                    if (growTime > maxGrowTime) {
                        maxGrowTime = growTime;
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        AliceNotifyData data = null;
        if (maxGrowTime > now + 30 * 60 * 1000L) { //成長完了時間が30分以上
            data = new AliceNotifyData();
            data.text = text;
            data.time = maxGrowTime;
        }
        return data;
    }

    public static class AliceNotifyData {
        public String text;
        public long time;
    }
}
