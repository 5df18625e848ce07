/*
 * Static helpers for the shop screens that share no state and work only on their arguments. They
 * lay out a four-piece popup frame on a Group, add two bobbing arrows whose visibility follows a
 * ScrollPane's horizontal scroll percent, trim file extensions, compute fit scales and format
 * durations with localized unit labels. They also gather numbered animation frames from a region
 * mapping and pick the reward atlas for the current language.
 */
package com.quatera.android.alice.gameobject.shop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.PositionUtils;

public class ShopUtil {

    public static void addBorder(Group base, TextureAtlas popupAtlas) {
        SpriteObject left = new SpriteObject(popupAtlas.findRegion("border_left"));
        base.addActor(left);
        PositionUtils.setCenter(left);
        PositionUtils.setLeft(left, 0);

        SpriteObject right = new SpriteObject(popupAtlas.findRegion("border_right"));
        base.addActor(right);
        PositionUtils.setCenter(right);
        PositionUtils.setRight(right, 0);

        // Target width for the top and bottom strips: game width minus each side piece's width
        // times 10/7, plus 2; with 70-wide side pieces each counts as 100, giving GAME_WIDTH -
        // 198.
        float newWidth = RootStage.GAME_WIDTH - left.getWidth() * (10f / 7f) - right.getWidth() * (10f / 7f)  + 2;

        SpriteObject top = new SpriteObject(popupAtlas.findRegion("border_top"));
        base.addActor(top);
        // setScale is uniform, so the strip's height grows or shrinks by the same factor newWidth
        // / unscaled width.
        top.setScale(newWidth / top.getWidth());
        PositionUtils.setCenter(top);
        PositionUtils.setTop(top, 0);

        SpriteObject bottom = new SpriteObject(popupAtlas.findRegion("border_bottom"));
        base.addActor(bottom);
        bottom.setScale(newWidth / bottom.getWidth());
        PositionUtils.setCenter(bottom);
        PositionUtils.setBottom(bottom, 0);

        // The side pieces were added before the strips, so they are raised again to draw over the
        // strips' ends.
        left.toFront();
        right.toFront();
    }

    /**
     * Left arrow starts hidden; each frame act hides it at scroll percent 0 or NaN and shows it
     * otherwise, so it appears only once the pane is scrolled away from its left edge.
     */
    public static void addLeftArrow(Group base, final ScrollPane scroll, final TextureAtlas commonAtlas) {
        SpriteObject arrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float percent = scroll.getScrollPercentX();
                if (percent == 0 || Float.isNaN(percent)) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
            }
        };
        arrow.setVisible(false);
        base.addActor(arrow);
        // Only the y of 240 survives; setLeft then replaces x with a 6-unit margin.
        arrow.setPosition(0, 240);
        PositionUtils.setLeft(arrow, 6);
        // Moves 8 right then 8 back, 0.5 s each, so the net offset per 1 s cycle is zero and the
        // arrow bobs around its placed spot forever.
        SequenceAction seq = new SequenceAction(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2));
        RepeatAction repeat = Actions.repeat(RepeatAction.FOREVER, seq);
        arrow.addAction(repeat);
    }

    /**
     * Mirror of the left arrow using the same region flipped: it starts visible and hides at
     * scroll percent 1 or NaN, the right end.
     */
    public static void addRightArrow(Group base, final ScrollPane scroll, final TextureAtlas commonAtlas) {
        SpriteObject arrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                float percent = scroll.getScrollPercentX();
                if (percent == 1 || Float.isNaN(percent)) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
            }
        };
        arrow.setFlip(true);
        arrow.setVisible(true);
        base.addActor(arrow);
        arrow.setPosition(0, 240);
        PositionUtils.setRight(arrow, 6);
        // Moves left first, toward the screen's interior, matching the left arrow's inward first
        // step.
        SequenceAction seq = new SequenceAction(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2));
        RepeatAction repeat = Actions.repeat(RepeatAction.FOREVER, seq);
        arrow.addAction(repeat);
    }

    /**
     * Cuts at the last dot only: "a.b.png" gives "a.b", a name with no dot is returned as is, and
     * ".png" gives "".
     */
    public static String stripFilenameExt(String filename) {
        int dotIdx = filename.lastIndexOf(".");
        return dotIdx >= 0
                ? filename.substring(0, dotIdx)
                : filename;
    }

    /**
     * Returns 1 when both sides already fit within size; otherwise divides size by the larger
     * side, e.g. w=200, h=100, size=150 gives 0.75.
     */
    public static float getScaleToFit(final float w, final float h, final float size) {
        return (size >= w && size >= h)
                ? 1
                : w > h ? size / w : size / h;
    }

    /**
     * Chooses the largest unit holding at least one whole count, truncating the rest: 90000 gives
     * "1" plus the "day" label, 7200 gives "2" plus "hr", 59 gives "59" plus "sec".
     */
    public static String toTimeString(Integer seconds, LocalizableUtil localizableUtil) {
        String format = "%d %s";
        String text;
        int days = seconds / 60 / 60 / 24;
        if (days >= 1) {
            text = String.format(format, days, localizableUtil.getText("day"));
        } else {
            int hours = seconds / 60 / 60;
            if (hours >= 1) {
                text = String.format(format, hours, localizableUtil.getText("hr"));
            } else {
                int mins = seconds / 60;
                text = mins >= 1
                        ? String.format(format, mins, localizableUtil.getText("min"))
                        : String.format(format, seconds, localizableUtil.getText("sec"));
            }
        }
        return text;
    }

    /**
     * Probes key_1, key_2, ... and stops at the first lookup returning null, so a gap ends the
     * list and a missing key_1 yields an empty array.
     */
    public static TextureAtlas.AtlasRegion[] createAnimationFrameSprites(final TextureRegionMapping textureRegionMapping, final String key) {
        Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>(TextureAtlas.AtlasRegion.class);
        int i = 1;
        TextureAtlas.AtlasRegion region = textureRegionMapping.findByKey(key + "_" + i);
        while (region != null) {
            regions.add(region);
            i++;
            region = textureRegionMapping.findByKey(key + "_" + i);
        }
        return regions.toArray();
    }

    public static TextureAtlas.AtlasRegion[] createBandersnatchFrameSprites(final TextureRegionMapping textureRegionMapping, final String key) {

        // Fixed ten-slot frame order in which repeated indexes hold a frame longer; unlike the
        // probing method, lookups are not checked, so each slot gets whatever findByKey returns.
        int[] indexes = {1, 1, 1, 4, 6, 6, 6, 6, 6, 10};
        Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>(TextureAtlas.AtlasRegion.class);
        for (int index : indexes) {
            TextureAtlas.AtlasRegion region = textureRegionMapping.findByKey(key + "_" + index);
            regions.add(region);
        }
        return regions.toArray();
    }

    /**
     * JA, ZH and KO have their own reward atlases; every other language uses the EN one.
     */
    public static String getRewardAtlasName(RootStage rootStage) {
        String s;
        switch (rootStage.gameData.lang) {
            case JA:
                s = AtlasConstants.REWARD_JA();
                break;
            case ZH:
                s = AtlasConstants.REWARD_ZH();
                break;
            case KO:
                s = AtlasConstants.REWARD_KO();
                break;
            default:
                s = AtlasConstants.REWARD_EN();
                break;
        }
        return s;
    }
}
