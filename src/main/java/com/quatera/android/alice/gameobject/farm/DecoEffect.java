package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;

/**
 * Watered mark of a crop kind: a bobbing water drop, shown while the player's harvest rate for
 * that crop id is above 0. The rate is read every frame, so the mark appears as soon as a
 * watering is written and goes when the harvest clears it.
 */
public class DecoEffect extends Group {
    private final RootStage rootStage;
    private final int marketSdId;

    public DecoEffect(RootStage rootStage, int marketSdId) {
        this.rootStage = rootStage;
        this.marketSdId = marketSdId;
        setTouchable(Touchable.disabled);
        TextureAtlas common = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        SpriteObject drop = new SpriteObject(common.findRegion("water_icon"));
        addActor(drop);
        setSize(drop.getWidth() * drop.getScaleX(), drop.getHeight() * drop.getScaleY());
        drop.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 20, 0.6f, Interpolation.sine),
                Actions.moveBy(0, -20, 0.6f, Interpolation.sine))));
        update();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update();
    }

    private void update() {
        setVisible(rootStage.userData.getRateOfHarvestAmount(marketSdId) > 0);
    }
}
