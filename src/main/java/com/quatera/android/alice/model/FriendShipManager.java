/*
 * Tracks friendship points for each character and turns them into levels, progress and rewards
 * using the friendship table. Points live in userData.friendShipsByChara. Levels are never stored;
 * they are recounted from the table on each call, so every query reflects the current points.
 * addFriendPoint is the only writer, and it caps points at the requirement of the top level.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.FriendShip;
import com.quatera.android.alice.staticdata.FriendShipHolder;

import java.util.Map;

public final class FriendShipManager {
    private final FriendShipHolder holdar;
    private final UserData userData;
    private final RootStage rootStage;

    public FriendShipManager(RootStage rootStage) {
        this.rootStage = rootStage;
        this.holdar = rootStage.dataHolders.friendShipHolder;
        this.userData = rootStage.userData;
    }

    public FriendShipManager(FriendShipHolder holder, UserData userData) {
        this.rootStage = null;
        this.holdar = holder;
        this.userData = userData;
    }

    /**
     * 友好度を付与する
     *
     * @return レベルが上がった場合にtrue
     */
    public boolean addFriendPoint(int charaId, int addPoint, boolean isFirst) {
        // Points are added only when the amount is positive, the character is new or placed in the
        // garden, and the character is below the top level.
        if (0 < addPoint && (isFirst || isDeployedGarden(charaId)) && !isMaxLevel(charaId)) {
            int lvBefore = getFriendLevel(charaId);
            int point = getFriendPoint(charaId) + addPoint;
            //上限値を超えないことを保証する
            point = Math.min(point, getMaxRequiredPoint());
            // Capped at the top level's requirement, so points never go past the maximum level.
            userData.friendShipsByChara.put(charaId, point);
            return lvBefore < getFriendLevel(charaId);
        } else {
            return false;
        }
    }

    public boolean isMaxLevel(int charaId) {
        return getMaxFriendLevel() <= getFriendLevel(charaId);
    }

    private int getMaxRequiredPoint() {
        return holdar.findById(getMaxFriendLevel()).required_point;
    }

    /**
     * Plistが持っている友好度の件数と上限定数の小さい方を返す
     */
    private int getMaxFriendLevel() {
        return Math.min(getMaxLevelOfPlist(), Constants.MAX_LV_FRIEND);
    }

    private int getMaxLevelOfPlist() {
        int level = 0;
        for (Map.Entry<Integer, FriendShip> entry : holdar.findAll().entrySet()) {
            level++;
        }
        return level;
    }

    public int getFriendLevel(int charaId) {
        int level = 0;
        int point = getFriendPoint(charaId);
        // Counts entries in the table's iteration order until the first one whose required_point
        // exceeds the points; requirements of 0, 100 and 300 with 150 points give level 2.
        for (Map.Entry<Integer, FriendShip> e : holdar.findAll().entrySet()) {
            if (point < e.getValue().required_point) {
                break;
            }
            level++;
        }
        return level;
    }

    public int getPointToNextLevel(int charaId) {
        if (isMaxLevel(charaId)) {
            // Integer.MAX_VALUE stands for no next level.
            return Integer.MAX_VALUE;
        }
        int current = getFriendPoint(charaId);
        // Looks up the entry whose id is one above the current level, so table ids must match
        // levels.
        int next = holdar.findById(getFriendLevel(charaId) + 1).required_point;
        return next - current;
    }

    public int getRequirePointToNextLevel(int charaId) {
        if (isMaxLevel(charaId)) {
            return Integer.MAX_VALUE;
        }
        int before = holdar.findById(getFriendLevel(charaId)).required_point;
        int next = holdar.findById(getFriendLevel(charaId) + 1).required_point;
        return next - before;
    }

    public float getProgress(int charaId) {
        // With ids 1 to 3 requiring 0, 100 and 300, and 150 points, the character is 50 points
        // into level 2 over a 200-point span, giving 0.25; at the top level the result is 1.
        return !isMaxLevel(charaId) ? (1.0f * getPointInLevel(charaId) / getRequirePointToNextLevel(charaId)) : 1;
    }

    public int getPointInLevel(int charaId) {
        int lv = getFriendLevel(charaId);
        FriendShip current = holdar.findById(lv);
        return getFriendPoint(charaId) - current.required_point;
    }

    public int getFriendPoint(int charaId) {
        // A character with no entry has 0 points.
        return userData.friendShipsByChara.containsKey(charaId) ? userData.friendShipsByChara.get(charaId) : 0;
    }

    public Reward getReward(int charaId) {
        int level = getFriendLevel(charaId);
        FriendShip data = holdar.findById(level);
        // The reward is taken from the table entry for the current level.
        return new Reward(data.heart, data.deco_ticket);
    }

    public boolean isDeployedGarden(int charaId) {
        // A character counts as deployed when its id is a key of the farm decoration count map.
        return userData.getFarmDecoCountMap().containsKey(charaId);
    }

    public static final class Reward {
        public final int heart;
        public final int deco_ticket;

        public Reward(int heart, int deco_ticket) {
            this.heart = heart;
            this.deco_ticket = deco_ticket;
        }
    }
}
