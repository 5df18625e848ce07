/*
 * Group showing a character's friendship bonus. At level 1 it shows only a heart icon at the left
 * edge. At higher levels it shows a background panel and the localized friendship_1 text filled
 * with a value taken from that level's data. A level number is also laid out but stays hidden
 * until showLevel is called.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.staticdata.FriendShip;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * 友愛効果表示
 */
public class FriendShipEffect extends Group {
    private final RootStage rootStage;
    private final int charaId;
    private TextObject toLevel;
    private TextObject toEffect;

    public FriendShipEffect(RootStage rootStage, TextureAtlas common, TextureAtlas popup, int charaId) {
        this.rootStage = rootStage;
        this.charaId = charaId;
        FriendShipManager manager = new FriendShipManager(rootStage);

        setSize(306F, 90F);

        toLevel = new TextObject(64, 64);
        int friendLevel = manager.getFriendLevel(charaId);
        // Level 1 builds no effect text, so toEffect stays null and dispose checks for that.
        if (friendLevel == 1) {
            SpriteObject so = new SpriteObject(common.findRegion("sale_percent_icon"));
            so.setScale(so.getScaleX() * 0.9F);
            addActor(so);
            PositionUtils.setLeft(so, 0F);
        } else {
            // 背景
            SpriteObject so = new SpriteObject(popup.findRegion("friendship_effects"));
            addActor(so);
            PositionUtils.setCenter(so);
            // 効果値
            FriendShip data = rootStage.dataHolders.friendShipHolder.findById(friendLevel);
            // The value passed to the text is xp_add minus 100; for example, xp_add 120 gives 20.
            int effect = data.xp_add - 100;
            String text = rootStage.localizableUtil.getText("friendship_1", effect);
            toEffect = new TextObject(256, 64);
            toEffect.setText(text, 27F, TextObject.TextAlign.LEFT, -1, -1, 0x400000FF);
            addActor(toEffect);
            PositionUtils.setCenterRelativePosition(toEffect, 70F, 5F);
        }
        //　友愛レベル
        String text = String.valueOf(friendLevel);
        toLevel.setText(text, 48F, TextObject.TextAlign.CENTER, -1, -1, 0xff);
        addActor(toLevel);
        PositionUtils.setCenterRelativePosition(toLevel, -110F, 5F);
        // The level text is created for every level but starts hidden; showLevel reveals it.
        toLevel.setVisible(false);
    }

    public void showLevel() {
        if (toLevel != null) {
            toLevel.setVisible(true);
        }
    }

    public void dispose() {
        if (toEffect != null) {
            toEffect.dispose();
        }
        if (toLevel != null) {
            toLevel.dispose();
        }
    }
}
