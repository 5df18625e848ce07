/*
 * Renders one selectable crop tile for the watering-can screen. Its decoration effect is scaled
 * and offset by crop type, and an optional check mark appears once the crop's growth time has run
 * out. Every act() call re-evaluates that ripeness from the shared TileData, so the mark updates
 * itself as time passes. Owners can start or stop an endless fade flash and plug in a tap
 * callback.
 */
package com.quatera.android.alice.gameobject.wateringcan;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.farm.DecoEffect;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.utils.PositionUtils;

class CropObject extends SelectiveButton {
    private final TileData crop;
    private final boolean isFlashingAnimated;
    private final SpriteObject checkMark;
    /**
     * Holds the crop's decoration effect. Transform is on so the 0.7 scale set in the constructor
     * applies to its children, and touch is disabled so taps reach the button underneath.
     */
    private final Group effects = new Group() {{
        setTransform(true);
        setTouchable(Touchable.disabled);
    }};
    private RepeatAction flashingAction;
    /**
     * A no-op default, so a tap before setOnTapLisner is called does nothing instead of failing.
     */
    private Runnable onTap = new Runnable() {
        @Override
        public void run() {

        }
    };

    public CropObject(RootStage rootStage, TextureAtlas.AtlasRegion background, TextureAtlas.AtlasRegion arCheckMark, TileData crop, boolean isFlashingAnimated) {
        super(background);
        this.crop = crop;
        this.isFlashingAnimated = isFlashingAnimated;
        effects.setScale(0.7f);
        addActor(effects);
        {
            DecoEffect effect = new DecoEffect(rootStage, crop.id);
            effects.addActor(effect);
            int y = 0;
            // The vertical offset depends on crop_type: type 1 sits at y 360, type 2 at y 120, and
            // any other type at 0. The x offset is always 80.
            switch (crop.msd.crop_type) {
                case 1:
                    y += 360;
                    break;
                case 2:
                    y += 120;
                    break;
            }
            effect.setPosition(80, y);
        }
        // Without a check-mark region, checkMark stays null and the show and hide helpers do
        // nothing.
        if (arCheckMark != null) {
            checkMark = new SpriteObject(arCheckMark);
            // Doubles whatever scale the sprite already has, then hides it until update() finds
            // the crop ripe.
            checkMark.setScale(checkMark.getScaleX() * 2);
            checkMark.setVisible(false);
            addActor(checkMark);
            PositionUtils.setCenter(checkMark);
        } else {
            checkMark = null;
        }
    }

    void startFlashingAction() {
        if (isFlashingAnimated) {
            // One cycle fades alpha to 0 and back over 0.9 s in total, and it repeats until
            // stopFlashingAction removes it. Nothing happens when the object was built without
            // flashing.
            flashingAction = Actions.forever(null);
            SequenceAction sequence = Actions.sequence(Actions.fadeOut(0.45f, Interpolation.pow2),
                    Actions.fadeIn(0.45f, Interpolation.pow2));
            flashingAction.setAction(sequence);
            addAction(flashingAction);
        }
    }

    void stopFlashingAction() {
        if (isFlashingAnimated && flashingAction != null) {
            removeAction(flashingAction);
            // Removing the action mid-fade can leave a partial alpha, so it is reset to fully
            // opaque.
            getColor().a = 1;
            flashingAction = null;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update();
    }

    private void update() {
        long now = System.currentTimeMillis();
        // The crop counts as ripe when its remaining milliseconds reach zero. For example,
        // baseTime 10,000, seconds 5 and now 15,000 give 0, so the mark shows.
        if (crop.baseTime + crop.msd.seconds * 1000 - now <= 0) {
            visibleCheckMark();
        } else {
            hiddenCheckMark();
        }
    }

    void setOnTapLisner(Runnable onTap) {
        this.onTap = onTap;
    }

    private void hiddenCheckMark() {
        if (checkMark != null) {
            checkMark.setVisible(false);
        }
    }

    private void visibleCheckMark() {
        if (checkMark != null) {
            checkMark.setVisible(true);
        }
    }

    @Override
    public void onTap() {
        onTap.run();
    }

    TileData getTileData() {
        return crop;
    }

}
