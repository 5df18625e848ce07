/*
 * Shows two crop trees 260 pixels either side of centre, with an arrows-and-mix button group
 * between them, and animates them merging. init must run before startOverlapAnimation, because it
 * stores the stage and evolution and builds the groups the animation moves. The centre group fades
 * out, and both trees slide to the middle over one second and fade. As the right tree starts to
 * fade, a harvest effect is added at the centre. A ResultScene for the evolution is then shown.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.HarvestEffect;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

abstract class HybridAnimation extends Group implements HybridScene.TextMaker {
    private RootStage rootStage;
    private Evolution evolution;

    private Group centerGroup;
    private Group leftTree;
    private Group rightTree;

    void init(final RootStage rootStage, Evolution evolution, Group arrowLayer) {
        this.rootStage = rootStage;
        this.evolution = evolution;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        centerGroup = new Group();
        SpriteObject arrowsSprite = new SpriteObject(popupAtlas.findRegion("button_arrows"));
        // The group takes the arrow sprite's scaled size, so the sprites centred inside it line up
        // on that area.
        centerGroup.setSize(arrowsSprite.getWidth() * arrowsSprite.getScaleX(),
                arrowsSprite.getHeight() * arrowsSprite.getScaleY());
        addActor(centerGroup);
        // Offsets the button group by (0, -60) from the centre of this group.
        PositionUtils.setCenterRelativePosition(centerGroup, 0, -60);
        centerGroup.addActor(arrowsSprite);
        PositionUtils.setCenter(arrowsSprite);

        SpriteObject mixSprite = new SpriteObject(popupAtlas.findRegion("mix_button"));
        centerGroup.addActor(mixSprite);
        PositionUtils.setCenter(mixSprite);

        // crop_id1 supplies the left tree and crop_id2 the right one.
        MarketSd marketSd = rootStage.dataHolders.marketSdHolder.findById(evolution.crop_id1);
        leftTree = new TreeGroup(rootStage, marketSd, 1f);
        addActor(leftTree);
        PositionUtils.setCenterRelativePosition(leftTree, -260, 0);

        marketSd = rootStage.dataHolders.marketSdHolder.findById(evolution.crop_id2);
        rightTree = new TreeGroup(rootStage, marketSd, 1f);
        addActor(rightTree);
        PositionUtils.setCenterRelativePosition(rightTree, 260, 0);
    }

    void startOverlapAnimation() {
        AlphaAction fadeOut = Actions.fadeOut(0.75f);
        centerGroup.addAction(fadeOut);
        // The left tree starts 260 left of centre, so moving +260 over one second brings it to the
        // centre, where it fades in 0.3 s.
        SequenceAction seq = Actions.sequence(
                Actions.moveBy(260, 0, 1),
                Actions.fadeOut(0.3f)
        );
        leftTree.addAction(seq);
        // The right tree mirrors the left tree; the effect spawn runs in parallel with its fade,
        // so the effect appears as the fade begins.
        seq = Actions.sequence(
                Actions.moveBy(-260, 0, 1),
                Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                HarvestEffect anim = new HarvestEffect(rootStage);
                                anim.setScale(RootStage.TEXTURE_SCALE);
                                // The size is set to the scaled size so that centring uses the
                                // size shown on screen.
                                anim.setSize(anim.getWidth() * anim.getScaleX(), anim.getHeight() * anim.getScaleY());
                                addActor(anim);
                                PositionUtils.setCenter(anim);
                            }
                        }),
                        Actions.fadeOut(0.3f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        new ResultScene(rootStage, evolution).showScene(false);
                    }
                })
        );
        rightTree.addAction(seq);
    }
}
