/*
 * Builds the horizontally scrolling row of HybridTarget tiles, one for each Evolution with at
 * least one crop id set, sorted by orders, plus two bouncing arrows on a separate layer that show
 * whether more tiles lie to the left or right. A subclass provides makeText and
 * showHybridConfirmScene, and each tile forwards to them, passing its own Evolution on confirm.
 * init has to run before the arrows act, since they read the scroll pane it creates.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Collection;
import java.util.Comparator;

abstract class TargetSelectionGroup extends Group implements HybridScene.TextMaker {
    /**
     * Set in init and read each frame by both arrows to decide their visibility.
     */
    private ScrollPane scroll;

    void init(final RootStage rootStage, Group arrowLayer) {
        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        final TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        HorizontalGroup hg = new HorizontalGroup();
        hg.setHeight(400);
        hg.space(5);
        scroll = new ScrollPane(hg);
        scroll.setSize(RootStage.GAME_WIDTH, hg.getHeight());
        // libGDX overscroll settings: 300 of maximum overscroll distance, with spring-back speeds
        // between 300 and 500.
        scroll.setupOverscroll(300, 300, 500);
        addActor(scroll);
        PositionUtils.setCenterRelativePosition(scroll, 0, -40f);
        PositionUtils.setBottom(scroll, 25);

        Collection<Evolution> collection = rootStage.dataHolders.evolutionHolder.findAll().values();
        Array<Evolution> evolutions = new Array<Evolution>(collection.toArray(new Evolution[collection.size()]));
        // Ascending by orders; for example, orders 3 and 7 compare as -4, so the first one is
        // placed first.
        evolutions.sort(new Comparator<Evolution>() {
            @Override
            public int compare(Evolution o1, Evolution o2) {
                return o1.orders - o2.orders;
            }
        });

        for (final Evolution evolution : evolutions) {
            MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(evolution.id);
            // Entries with both crop ids at 0 are skipped; an entry with only one of them set
            // still gets a tile.
            if (evolution.crop_id1 == 0 && evolution.crop_id2 == 0) {
                continue;
            }
            // The anonymous subclass captures the final loop variable, so each tile confirms its
            // own evolution and builds text through this group.
            HybridTarget ht = new HybridTarget(rootStage, evolution) {
                @Override
                public TextObject makeText(int width, int height) {
                    return TargetSelectionGroup.this.makeText(width, height);
                }

                @Override
                void showHybridConfirmScene() {
                    TargetSelectionGroup.this.showHybridConfirmScene(evolution);
                }
            };

            TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByMarketSdName(msd.anime5_file);
            // A tile whose region is missing is built but never initialized or added, so it does
            // not appear.
            if (region == null) {
                Platform.logF("Region is not found: %s", msd.anime5_file);
                continue;
            }
            ht.init(region);
            hg.addActor(ht);

            // While tutorial3 is at most 4, the first usable tile is handed to the tutorial and
            // the loop stops, so the row holds only that one tile.
            if (rootStage.userData.tutorial3 <= 4) {
                rootStage.tutorialManager.tutorial3_3(ht);
                break;
            }
        }

        SpriteObject leftArrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // The arrows live on arrowLayer outside this group and do not inherit its
                // visibility, so they hide themselves whenever this group is hidden.
                if (!TargetSelectionGroup.this.isVisible()) {
                    setVisible(false);
                    return;
                }

                float percent = scroll.getScrollPercentX();
                // The left arrow hides at the leftmost position (0); a NaN percent also hides it.
                if(percent == 0f || Float.isNaN(percent)) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
            }
        };
        // The left arrow starts hidden and the right arrow starts visible; act corrects both on
        // the first frame.
        leftArrow.setVisible(false);
        arrowLayer.addActor(leftArrow);
        leftArrow.setPosition(0, 265f);
        PositionUtils.setLeft(leftArrow, 6);

        // The arrow nudges 8 right and back over 1 second in total; repeat count -1 makes it loop
        // forever.
        SequenceAction seq = new SequenceAction(
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2));
        RepeatAction repeat = Actions.repeat(-1, seq);
        leftArrow.addAction(repeat);

        SpriteObject rightArrow = new SpriteObject(commonAtlas.findRegion("arrow_next")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (!TargetSelectionGroup.this.isVisible()) {
                    setVisible(false);
                    return;
                }

                float percent = scroll.getScrollPercentX();
                // The right arrow hides at the rightmost position (1) or on NaN.
                if(percent == 1f || Float.isNaN(percent)) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
            }
        };
        // The same arrow sprite, flipped, so it points the other way.
        rightArrow.setFlip(true);
        rightArrow.setVisible(true);
        arrowLayer.addActor(rightArrow);
        rightArrow.setPosition(0, 265f);
        PositionUtils.setRight(rightArrow, 0);

        // This bounce mirrors the left arrow's, moving 8 left and then back.
        SequenceAction seq1 = new SequenceAction(
                Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2),
                Actions.moveBy(8, 0, 0.5f, Interpolation.pow2));
        repeat = Actions.repeat(-1, seq1);
        rightArrow.addAction(repeat);

    }

    abstract void showHybridConfirmScene(final Evolution evolution);

}
