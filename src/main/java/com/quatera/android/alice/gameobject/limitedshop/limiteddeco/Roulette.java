/*
 * Shows the roulette spin: a full-screen FillRectObject behind a wheel sprite from the popup atlas
 * that waits 0.5 s, then rotates ten full turns in 2.5 s with exp10 easing, which is slow at the
 * start and end. The back key does nothing while this scene is shown, and disposeScene unloads the
 * popup atlas that initScene loaded.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

class Roulette extends SceneObject {

    public Roulette(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        assetManager.load(AtlasConstants.POPUP(), TextureAtlas.class);
        assetManager.finishLoading();

        {
            FillRectObject fo = new FillRectObject(0x66);
            fo.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            addActor(fo);
            PositionUtils.setCenter(fo);
        }
        {
            final TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
            SpriteObject so = new SpriteObject(popupAtlas.findRegion("roulette_wheel"));
            // Putting the origin at the sprite center makes rotateBy spin the wheel in place
            // rather than around its corner.
            so.setOrigin(so.getWidth() / 2, so.getHeight() / 2);
            addActor(so);
            // The offset is half the origin, a quarter of the sprite size; e.g. a 400x400 wheel
            // has origin 200,200 and is shifted 100,100 from the center.
            PositionUtils.setCenterRelativePosition(so, so.getOriginX() / 2, so.getOriginY() / 2);

            // 3600 degrees is ten full turns, run after a 0.5 s pause.
            final Action action = Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.rotateBy(3600, 2.5f, Interpolation.exp10)
            );
            so.addAction(action);
        }

    }

    @Override
    public void onBack() {
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        assetManager.unload(AtlasConstants.POPUP());
    }

}
