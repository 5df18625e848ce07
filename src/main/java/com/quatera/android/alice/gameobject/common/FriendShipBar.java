/*
 * Group showing a character's friendship status: a heart icon with the current level number, and a
 * bar whose red fill follows the progress reported by FriendShipManager. A max-level caption
 * appears over the bar only at max level. The constructor reads the manager once, and
 * updateProgress reads it again and refreshes the fill, the level text and the caption. Text
 * objects are collected as they are created so dispose can release them.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendShipBar extends Group {
    private final SpriteRegionObject progressBar;
    private final TextObject toLevel;
    private final TextObject toMax;
    private final FriendShipManager manager;
    private final RootStage rootStage;
    private final int charaId;
    private int level = 1;

    /**
     * Holds every TextObject made through makeTextObject, so dispose frees both toLevel and toMax.
     */
    List<TextObject> textObjects = new ArrayList<>();

    public FriendShipBar(RootStage rootStage, TextureAtlas common, TextureAtlas popup, int charaId) {
        this.rootStage = rootStage;
        this.charaId = charaId;
        manager = new FriendShipManager(rootStage);

        setSize(290F, 70F);
        // バー背景
        SpriteObject so = new SpriteObject(popup.findRegion("friendship_bar_black"));
        addActor(so);
        // The background and the foreground group share the offset (40, -5), so the red fill lies
        // exactly over the black bar.
        PositionUtils.setCenterRelativePosition(so, 40F, -5F);
        // バー前景
        Group group = new Group();
        addActor(group);
        PositionUtils.setCenterRelativePosition(group, 40F, -5F);

        progressBar = new SpriteRegionObject(popup.findRegion("friendship_bar_red"));
        // The fill is sized by the manager's progress for this character, with the second size
        // factor fixed at 1.
        progressBar.setTextureRegionSize(manager.getProgress(charaId), 1F);
        group.addActor(progressBar);
        PositionUtils.setCenter(progressBar);

        toMax = makeTextObject(128, 64);
        toMax.setVisible(manager.isMaxLevel(charaId));
        String text = rootStage.localizableUtil.getText("friendship_2");
        toMax.setText(text, 46F, TextObject.TextAlign.CENTER, -1, -1, 0xff);
        group.addActor(toMax);
        PositionUtils.setCenterRelativePosition(toMax, 0F, 5F);

        Group group1 = new Group();
        addActor(group1);
        PositionUtils.setCenterRelativePosition(group1, -117f, 0f);
        // ♥
        SpriteObject heart = new SpriteObject(common.findRegion("sale_percent_icon"));
        // The combined factor 0.7 * 1.4 = 0.98 is applied to the icon's current scale.
        heart.setScale(heart.getScaleX() * 0.7F * 1.4F);
        group1.addActor(heart);
        PositionUtils.setCenter(heart);
        // 友愛レベル表記
        level = manager.getFriendLevel(charaId);
        toLevel = makeTextObject(64, 64);
        toLevel.setText(String.valueOf(level), 48F, TextObject.TextAlign.CENTER, -1, -1, 0xff);
        group1.addActor(toLevel);
        PositionUtils.setCenterRelativePosition(toLevel, -5F, 5f);
    }

    /**
     * Call this after friendship changes; the bar does not refresh on its own.
     */
    public void updateProgress() {
        float progress = manager.getProgress(charaId);
        progressBar.setTextureRegionSize(progress, 1F);
        level = manager.getFriendLevel(charaId);
        toLevel.setText(String.valueOf(level), 48F, TextObject.TextAlign.CENTER, -1, -1, 0xff);
        toMax.setVisible(manager.isMaxLevel(charaId));
    }

    private TextObject makeTextObject(int w, int h) {
        TextObject to = new TextObject(w, h);
        textObjects.add(to);
        return to;
    }

    public void dispose() {
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }
}
