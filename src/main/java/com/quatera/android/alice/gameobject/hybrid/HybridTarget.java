/*
 * A selectable tile for one Evolution entry in the hybrid picker. The constructor fixes a state
 * once from user data: COMPLETE if the evolution id is already in unlockedDeco, otherwise LOCKED
 * if either crop lacks a buy flag, otherwise ACTIVE. init lays out a content layer with the crop
 * sprite, its name and the cost, plus a gray overlay for COMPLETE or LOCKED tiles. onTap switches
 * on the same state, either to the confirm scene a subclass supplies or to a message dialog, and
 * then plays a sound.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

public abstract class HybridTarget extends SelectiveButton implements HybridScene.TextMaker {
    private final RootStage rootStage;
    private final Evolution evolution;
    /**
     * Computed once in the constructor and never refreshed, so a tile keeps showing the user data
     * as it stood when it was built; a purchase made afterwards only shows on a newly built tile.
     */
    private final STATE state;
    private final Group contentLayer = new Group();
    /**
     * Added after contentLayer so it draws on top; it stays hidden unless init finds a COMPLETE or
     * LOCKED state.
     */
    private final Group grayLayer = new Group();

    public HybridTarget(RootStage rootStage, Evolution evolution) {
        super(rootStage.assetManager, AtlasConstants.POPUP(), "food_select"); //ハイブリッド選択
        this.rootStage = rootStage;
        this.evolution = evolution;

        // Completion is checked first, so an already unlocked evolution counts as COMPLETE even
        // when a crop buy flag is missing.
        if (checkComplete()) {
            state = STATE.COMPLETE;
        } else if (checkLock()) {
            state = STATE.LOCKED;
        } else {
            state = STATE.ACTIVE;
        }

        addActor(contentLayer);
        addActor(grayLayer);

        contentLayer.setSize(getWidth(), getHeight());
        grayLayer.setSize(getWidth(), getHeight());
        grayLayer.setVisible(false);

        // Both layers ignore touches, so hits fall through to the button's own touch area rather
        // than stopping on the sprites and texts laid over it.
        contentLayer.setTouchable(Touchable.disabled);
        grayLayer.setTouchable(Touchable.disabled);
    }

    private boolean checkComplete() {
        return rootStage.userData.unlockedDeco.contains(evolution.id);
    }

    private boolean checkLock() {
        Platform.logF("id: %d, crop_id1: %d, buyFlg: %b, crop_id2: %d, buyFlg: %b",
                evolution.id, evolution.crop_id1, rootStage.userData.buyFlag.contains(evolution.crop_id1),
                evolution.crop_id2, rootStage.userData.buyFlag.contains(evolution.crop_id2));
        // True as soon as either crop is missing from buyFlag; for example, crop_id1 bought and
        // crop_id2 not bought gives LOCKED.
        return !rootStage.userData.buyFlag.contains(evolution.crop_id1) || !rootStage.userData.buyFlag.contains(evolution.crop_id2);
    }

    //This method must be called once after constructor
    void init(final TextureAtlas.AtlasRegion region) {
        // The touch area is 30 taller than the button and then centered, so it reaches 15 beyond
        // the top and bottom edges.
        touchArea.setSize(getWidth(), getHeight() + 30);
        PositionUtils.setTop(spriteObject, 0);
        PositionUtils.setCenter(touchArea);
        setSelectiveScale(1.0F, 1.0F);

        // msd is only read for the name on tiles that are not LOCKED.
        final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(evolution.id);
        final TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        SpriteObject so = new SpriteObject(region);
        so.setScale(10F / 14F);
        if (state == STATE.LOCKED) {
            // A black tint turns the crop into a silhouette, so a locked crop is not revealed.
            so.setColor(Color.BLACK);
        }
        contentLayer.addActor(so);
        PositionUtils.setCenter(so);

        TextObject to = makeText(128, 64);
        String text;
        // Locked tiles show a fixed localized text in place of the crop name.
        if (state == STATE.LOCKED) {
            text = rootStage.localizableUtil.getText("new_hybrid4");
        } else {
            text = msd.getName(rootStage);
        }
        to.setText(text, 18, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 128, 0);
        to.setScale(15F / 10F);
        to.setColor(Color.BLACK);
        contentLayer.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 25f);

        // The coin icon and evo_cost appear on ACTIVE and COMPLETE tiles, never on LOCKED ones.
        if (state != STATE.LOCKED) {
            so = new SpriteObject(commonAtlas.findRegion("coin_large"));
            contentLayer.addActor(so);
            so.setScale(80f / 70f);
            PositionUtils.setLeft(so, 50f);
            PositionUtils.setBottom(so, 20f);

            to = makeText(128, 32);
            text = String.valueOf(evolution.evo_cost);
            to.setText(text, 20, TextObject.TextAlign.LEFT, -1);
            to.setScale(15f / 10f);
            to.setColor(Color.BLACK);
            contentLayer.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 60f, 0f);
            PositionUtils.setBottom(to, 27f);
        }

        if (state == STATE.COMPLETE || state == STATE.LOCKED) {
            grayLayer.setVisible(true);
            // The fill covers the whole tile to gray out its content.
            FillRectObject fill = new FillRectObject(102);
            fill.setSize(getWidth(), getHeight());
            grayLayer.addActor(fill);

            // Only reached for COMPLETE or LOCKED: COMPLETE adds a green tick and LOCKED adds a
            // question mark, each centered over the fill.
            switch (state) {
                case COMPLETE:
                    so = new SpriteObject(commonAtlas.findRegion("tick_green"));
                    grayLayer.addActor(so);
                    PositionUtils.setCenter(so);
                    break;
                case LOCKED:
                    so = new SpriteObject(popupAtlas.findRegion("questionmark"));
                    grayLayer.addActor(so);
                    PositionUtils.setCenter(so);
                    break;
            }
        }
    }

    @Override
    public void onTap() {
        switch (state) {
            case ACTIVE:
                Platform.log("ACTIVE");
                showHybridConfirmScene();
                break;
            case COMPLETE:
                Platform.log("COMPLETE");
                showAlreadyCompletedDialog();
                break;
            case LOCKED:
                Platform.log("LOCKED");
                showLockedDialog();
                break;
        }
        // The sound plays after the dispatch in every state, the dialog cases included.
        rootStage.seManager.play("use_heart");
    }

    private void showAlreadyCompletedDialog() {
        String title = rootStage.localizableUtil.getText("new_hybrid5");
        String content = rootStage.localizableUtil.getText("new_hybrid6");

        new MessageScene(rootStage, title, content).showScene(false);
    }

    private void showLockedDialog() {
        String title = rootStage.localizableUtil.getText("new_hybrid7");
        String content = rootStage.localizableUtil.getText("new_hybrid8");

        new MessageScene(rootStage, title, content).showScene(false);
    }

    /**
     * Called on tap while ACTIVE; the subclass decides which confirm scene opens.
     */
    abstract void showHybridConfirmScene();

    enum STATE {
        ACTIVE,
        COMPLETE,
        LOCKED,
    }
}
