/*
 * Builds and caches frame sequences for decoration animations, keyed by market item id. Each
 * public getter looks the id up in a static map and, on a miss, creates the entry once through
 * createDecoAnime. That method loads the MarketSd row, derives the frame name list from the
 * texture atlas, and pairs it with the row's anime_speed. The cached DecoAnimation also holds the
 * playback position, so all callers of getCurrentFrameName for one id advance the same counter.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.DataHolders;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.HashMap;
import java.util.Map;

public class DecoAnimationManager {
    /**
     * Static, so every manager shares these entries, and an entry built with one manager's atlas
     * mapping is reused by all later managers for the same id.
     */
    private static final Map<Integer, DecoAnimation> cache = new HashMap<Integer, DecoAnimation>();
    private final TextureRegionMapping textureRegionMapping;
    private final DataHolders dataHolders;

    DecoAnimationManager(TextureRegionMapping textureRegionMapping) {
        this.textureRegionMapping = textureRegionMapping;
        this.dataHolders = new DataHolders(null);
        dataHolders.setupPlist(GameData.Lang.JA);//日本語でOKか。。
    }

    public DecoAnimationManager(RootStage rootStage) {
        this.textureRegionMapping = rootStage.textureRegionMapping;
        this.dataHolders = rootStage.dataHolders;
    }

    public int getAnimationFrameNumber(int marketSdId) {
        DecoAnimation anime = cache.get(marketSdId);
        if (anime != null) {
            return anime.getAnimationFrameNumber();
        }
        // On a miss the animation is built and stored once, and later calls for this id take the
        // branch above; each getter below repeats this pattern.
        cache.put(marketSdId, createDecoAnime(marketSdId));
        return cache.get(marketSdId).getAnimationFrameNumber();
    }

    public String getCurrentFrameName(int marketSdId, float delta) {
        DecoAnimation anime = cache.get(marketSdId);
        if (anime != null) {
            return anime.getCurrentFrameName(delta);
        }
        cache.put(marketSdId, createDecoAnime(marketSdId));
        return cache.get(marketSdId).getCurrentFrameName(delta);
    }

    public float getAnimationInterval(int marketSdId) {
        DecoAnimation anime = cache.get(marketSdId);
        if (anime != null) {
            return anime.getAnimationInterval();
        }
        cache.put(marketSdId, createDecoAnime(marketSdId));
        return cache.get(marketSdId).getAnimationInterval();
    }

    public Array<String> getAnimationFrameNames(int marketSdId) {
        DecoAnimation anime = cache.get(marketSdId);
        if (anime != null) {
            return anime.getFrameNames();
        }
        cache.put(marketSdId, createDecoAnime(marketSdId));
        return cache.get(marketSdId).getFrameNames();
    }

    public AnimationSetting getAnimationSetting(int marketSdId) {
        DecoAnimation anime = cache.get(marketSdId);
        if (anime != null) {
            return anime.getAnimationSetting();
        }
        cache.put(marketSdId, createDecoAnime(marketSdId));
        return cache.get(marketSdId).getAnimationSetting();
    }

    private DecoAnimation createDecoAnime(int marketSdId) {
        // The id must exist in marketSdHolder, because msd is used below without a check.
        MarketSd msd = dataHolders.marketSdHolder.findById(marketSdId);
        Array<String> frameNames = this.getFrameNames(msd);
        return DecoAnimation.createDecoAnimation(msd.anime_speed, frameNames);
    }

    private Array<String> getFrameNames(MarketSd msd) {
        //XXX マジックナンバー
        switch (msd.id) {
            case 6003://バンダスナッチ
                return getFrameNamesOfBandersnatch(msd);
            default:
                return getFrameNamesOfDefalut(msd);
        }
    }

    private Array<String> getFrameNamesOfBandersnatch(MarketSd msd) {
        Array<String> ret = new Array<String>();
        String key = stripFilenameExt(getImageFilename(msd));
        // Fixed ten-frame sequence in which frames repeat so they stay on screen longer: _1 plays
        // for three intervals, _4 for one, _6 for five and _10 for one.
        int[] indexes = new int[]{1, 1, 1, 4, 6, 6, 6, 6, 6, 10,};
        for (int index : indexes) {
            ret.add(key + "_" + index);
        }
        return ret;
    }

    private Array<String> getFrameNamesOfDefalut(MarketSd msd) {
        Array<String> ret = new Array<String>();
        String key = stripFilenameExt(getImageFilename(msd));
        // A key with no region of its own is treated as an animation whose frames are stored as
        // key_1, key_2 and so on.
        if (isAnimation(key)) {
            int index = 1;
            // Probes consecutive indices until the atlas has no region, so regions key_1 to key_3
            // give [key_1, key_2, key_3]; if key_1 is missing too, the list stays empty.
            while (true) {
                String keyWithIndex = key + "_" + index;
                TextureAtlas.AtlasRegion region = textureRegionMapping.findByKey(keyWithIndex);
                if (region == null) {
                    break;
                }
                ret.add(keyWithIndex);
                index++;
            }
        } else {
            textureRegionMapping.findByKey(key);
            ret.add(key);
        }
        return ret;
    }

    private boolean isAnimation(String key) {
        TextureAtlas.AtlasRegion region = textureRegionMapping.findByKey(key);
        return region == null;
    }

    private String getImageFilename(MarketSd msd) {
        //「マーケットの家具」である場合要判定
        final int FARM_SD_TYPE = 4;
        final int MARKET_SD_TYPE = 5;
        // Types 4 and 5 use the thumbnail image, and every other type uses anime3_file.
        return FARM_SD_TYPE == msd.sd_type || MARKET_SD_TYPE == msd.sd_type ? msd.thmb_file : msd.anime3_file;
    }

    private static String stripFilenameExt(String filename) {
        // Cuts at the last dot, so "a.b.png" becomes "a.b"; a name without a dot is returned
        // unchanged.
        int dotIdx = filename.lastIndexOf(".");
        if (dotIdx >= 0) {
            return filename.substring(0, dotIdx);
        }
        return filename;
    }

    private static class DecoAnimation {
        private final int frameInterval;
        private final Array<String> frameNames;
        private final int frameNumber;
        /**
         * Milliseconds gathered toward the next frame; -1 means no frame has been requested yet.
         */
        private int totalOfDelta;
        private int index;
        private long callLastTime = 0;

        private DecoAnimation(int frameInterval, Array<String> frameNames) {
            this.frameInterval = frameInterval;
            this.frameNames = frameNames;
            this.frameNumber = frameNames.size;
            this.totalOfDelta = -1;
            this.index = 0;
        }

        private static DecoAnimation createDecoAnimation(int frameInterval, Array<String> frameNames) {
            return new DecoAnimation(frameInterval, frameNames);
        }

        int getAnimationFrameNumber() {
            return frameNumber;
        }

        /**
         * A single-frame list always returns that frame. The first call returns frame 0 and starts
         * counting. Later calls add delta as whole milliseconds and advance at most one frame per
         * call once the total exceeds frameInterval, keeping the remainder. With an interval of
         * 100 and a delta of 0.25, the total becomes 250, the frame advances and 150 remains; a
         * following call with delta 0 still advances and leaves 50.
         */
        String getCurrentFrameName(float delta) {
            String frameName;
            if (1 == frameNumber) {
                frameName = frameNames.first();
            } else if(-1 == totalOfDelta) {
                callLastTime = System.currentTimeMillis();
                totalOfDelta = 0;
                frameName = frameNames.first();
            } else {
                totalOfDelta += (1000 * delta);
                if (frameInterval < totalOfDelta) {
                    totalOfDelta -= frameInterval;

                    index++;
                    // After the last frame, playback wraps to the first.
                    if (frameNumber - 1 < index) {
                        index = 0;
                    }
                }
                frameName = frameNames.get(index);
            }
            return frameName;
        }

        float getAnimationInterval() {
            // anime_speed is read as milliseconds, so 250 gives 0.25f seconds.
            return frameInterval / 1000f;
        }

        Array<String> getFrameNames() {
            // Returns a copy so callers cannot change the cached list.
            return new Array<String>(frameNames);
        }

        AnimationSetting getAnimationSetting() {
            return new AnimationSetting(frameNames, getAnimationInterval());
        }
    }

    /**
     * Snapshot of the frame names and the interval in seconds; its constructor copies the list
     * again.
     */
    public static class AnimationSetting {
        public final Array<String> frameNames;
        public final float frameInterval;

        private AnimationSetting(Array<String> frameNames, float frameInterval) {
            this.frameNames = new Array<String>(frameNames);
            this.frameInterval = frameInterval;
        }
    }
}
