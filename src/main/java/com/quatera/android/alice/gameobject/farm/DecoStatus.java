/*
 * Builds the status panel for one tapped farm tile and keeps it current until it closes. The
 * constructor lays out the name, a time line and a row of buttons. After that, act refreshes the
 * time text and the use button's dimming every frame. Each button either calls back into FarmScene
 * (use, startMove, store) or changes the tile or user data directly (flip, level up) and then
 * requests a save. close tells FarmScene the panel is gone, fades it out, and then removes it and
 * disposes of the texts made by makeText.
 */
package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * Panel at the bottom of the farm for a tapped item: its name, the time left (growing crop,
 * watering can or hybrid machine refilling) and the buttons use, level up (crops, paid in
 * mushrooms), move, flip, store and close.
 */
public class DecoStatus extends Group {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TileData td;
    private final Array<TextObject> texts = new Array<>();
    private final TextObject infoText;
    final CloseButton closeButton;
    SelectiveButton useButton;
    SelectiveButton lvupButton;
    /**
     * Set once by close. It stops a second close from running and stops act from updating the
     * panel while it fades out.
     */
    private boolean closed;

    DecoStatus(final FarmScene farmScene, final TileData td) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
        this.td = td;
        // With childrenOnly the group itself takes no touches, but the background and buttons
        // still do.
        setTouchable(Touchable.childrenOnly);
        TextureAtlas popup = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        SpriteObject bg = new SpriteObject(popup.findRegion("crop_status"));
        // taps on the panel stay off the farm below
        bg.setTouchable(Touchable.enabled);
        addActor(bg);
        // The size comes from the scaled background, so the right and top placement of the close
        // button and FarmScene's centring of the panel both follow the drawn panel.
        setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());

        TextObject name = makeText();
        name.setText(td.msd.getName(rootStage), 16, TextObject.TextAlign.LEFT, -1);
        addActor(name);
        name.setPosition(20, getHeight() - 50);
        infoText = makeText();
        addActor(infoText);
        infoText.setPosition(20, getHeight() - 90);

        // Only watering cans (items FarmScene finds in growingHolder) and items with effect_code
        // 33 get a use button. For other items useButton stays null, and update checks for that.
        if (farmScene.isWateringCan(td) || td.msd.effect_code == 33) {
            useButton = button("move_tool_confirm", new Runnable() {
                @Override
                public void run() {
                    // While time remains, a tap does nothing. close runs before use so that
                    // FarmScene's status is already cleared when the can or machine scene opens.
                    if (getTimeLeft() <= 0) {
                        close();
                        farmScene.use(td);
                    }
                }
            });
        }
        if (td.sdType == 1) {
            // The cost is read once, when the panel is built. Every tap on this panel passes that
            // same value to the tutorial and to levelUp.
            final int lvUpCost = rootStage.userData.getLvUpCost(td.id);
            lvupButton = button("use_mushrooms_button", new Runnable() {
                @Override
                public void run() {
                    rootStage.tutorialManager.tutorial4_2(lvUpCost, DecoStatus.this);
                    levelUp(lvUpCost);
                }
            });
            rootStage.tutorialManager.tutorial4_1(lvUpCost, lvupButton);
        }
        button("move_icon", new Runnable() {
            @Override
            public void run() {
                close();
                farmScene.startMove(td);
            }
        });
        button("flip_icon", new Runnable() {
            @Override
            public void run() {
                td.isFlip = !td.isFlip;
                farmScene.farm.setup();
                rootStage.saveDataManager.requestSave();
            }
        });
        button("box_icon", new Runnable() {
            @Override
            public void run() {
                close();
                farmScene.store(td);
            }
        });
        closeButton = new CloseButton(rootStage.assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                rootStage.tutorialManager.tutorial1_9();
                close();
            }
        };
        addActor(closeButton);
        PositionUtils.setRight(closeButton, 10);
        PositionUtils.setTop(closeButton, 10);
        update();
    }

    /**
     * Buttons appear from left to right in the order of the calls. x is 20 plus, for each other
     * button already added, its width plus 10. After two 100-wide buttons, the third starts at 20
     * + 110 + 110 = 240.
     */
    private SelectiveButton button(String region, final Runnable onTap) {
        SelectiveButton button = new SelectiveButton(rootStage.assetManager, AtlasConstants.COMMON(), region) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap1");
                onTap.run();
            }
        };
        addActor(button);
        // in a row along the bottom of the panel
        float x = 20;
        for (Actor a : getChildren()) {
            if (a instanceof SelectiveButton && a != button && !(a instanceof CloseButton)) {
                x += a.getWidth() + 10;
            }
        }
        button.setPosition(x, 15);
        return button;
    }

    private TextObject makeText() {
        TextObject to = new TextObject(256, 32);
        to.setColor(Color.BLACK);
        to.setScale(1.4f);
        texts.add(to);
        return to;
    }

    /**
     * Milliseconds until the crop is ripe or the can / machine can be used again.
     */
    long getTimeLeft() {
        // The item is ready at baseTime plus its seconds. With baseTime 1,000,000 and seconds 60,
        // it is ready at 1,060,000, so at 1,030,000 there are 30,000 ms left. The 1000L keeps the
        // product in long arithmetic, and the result turns negative once the item is ready.
        long ready = td.baseTime + td.msd.seconds * 1000L;
        if (td.msd.effect_code == 33) {
            // For effect_code 33 the wait comes from userData.hybridWaitSec, not from the item's
            // own seconds.
            ready = td.baseTime + rootStage.userData.hybridWaitSec * 1000L;
        }
        return ready - System.currentTimeMillis();
    }

    /**
     * One tree level up for getLvUpCost mushrooms, up to the last CropEvo level.
     */
    private void levelUp(int lvUpCost) {
        UserData u = rootStage.userData;
        int lv = u.getTreeLv(td.id);
        // At the last level, or with too few mushrooms, the only result is the failure sound.
        if (lv >= rootStage.dataHolders.cropEvoHolder.getMaxLv() || u.mushroom < lvUpCost) {
            rootStage.seManager.play("too_bad");
            return;
        }
        u.addMushroom(-lvUpCost);
        u.setTreeLv(td.id, lv + 1);
        rootStage.seManager.play("nomnom2");
        // Quest type 14 goes forward by the mushrooms spent.
        farmScene.checkQuest(14, td.id, lvUpCost);
        rootStage.saveDataManager.requestSave();
        update();
    }

    private void update() {
        long left = getTimeLeft();
        // Rounds up to whole seconds: 1 ms and 1000 ms both show 1 s, and 1001 ms shows 2 s. The
        // text is empty once the item is ready.
        String info = left > 0 ? ShopUtil.toTimeString((int) ((left + 999) / 1000), rootStage.localizableUtil) : "";
        if (td.sdType == 1) {
            info = "Lv." + rootStage.userData.getTreeLv(td.id) + "  " + info;
        }
        infoText.setText(info, 14, TextObject.TextAlign.LEFT, -1);
        if (useButton != null) {
            // The use button is drawn at 40% alpha while waiting. Its tap handler also checks
            // getTimeLeft.
            useButton.setColor(1, 1, 1, left > 0 ? 0.4f : 1);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!closed) {
            update();
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // FarmScene clears its status at once, and touches are disabled, so taps during the 0.2 s
        // fade neither reach this panel nor find it still open.
        farmScene.statusClosed(this);
        setTouchable(Touchable.disabled);
        addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The panel leaves the stage first, and only then are its texts disposed.
                remove();
                dispose();
            }
        })));
    }

    void dispose() {
        for (TextObject to : texts) {
            to.dispose();
        }
    }
}
