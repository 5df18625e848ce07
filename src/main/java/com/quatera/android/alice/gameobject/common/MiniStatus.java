/*
 * Shows a status bar with the player's coins, hearts and mushroom count against the current
 * satchel's limit. The constructor lays out the bar background, three icons and three text fields
 * at fixed left offsets, then update refreshes the texts from rootStage.userData. act calls update
 * every frame and does not call Group.act, so actions on this group or its children do not
 * advance.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Satchel;
import com.quatera.android.alice.utils.PositionUtils;

public class MiniStatus extends Group {
    /**
     * Shows mushrooms as "count/limit"; for example, 12 mushrooms with a limit of 30 shows
     * "12/30".
     */
    private static final String MUSHROOM_FORMAT = "%d/%d";

    private final RootStage rootStage;
    private final TextObject coinText;
    private final TextObject heartText;
    private final TextObject mushroomText;

    /**
     * Cached satchel record, looked up again only when the user's basket id changes.
     */
    private Satchel satchel;

    public MiniStatus(RootStage rootStage) {
        this.rootStage = rootStage;

        AssetManager assetManager = rootStage.assetManager;
        TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        SpriteObject nextBg;

        nextBg = new SpriteObject(popupAtlas.findRegion("description_bar"));
        addActor(nextBg);
        // The group takes the bar's size scaled by TEXTURE_SCALE, and the icons and texts are
        // centred vertically within it.
        setSize(nextBg.getWidth() * RootStage.TEXTURE_SCALE, nextBg.getHeight() * RootStage.TEXTURE_SCALE);

        nextBg = new SpriteObject(commonAtlas.findRegion("coin_large"));
        addActor(nextBg);
        nextBg.setScale(1.2142857f);
        PositionUtils.setCenter(nextBg);
        PositionUtils.setLeft(nextBg, 15);

        coinText = new TextObject(64, 32);
        coinText.setScale(1.6f);
        coinText.setColor(0, 0, 0, 1);
        addActor(coinText);
        PositionUtils.setCenter(coinText);
        PositionUtils.setLeft(coinText, 70);

        nextBg = new SpriteObject(commonAtlas.findRegion("heart_large"));
        addActor(nextBg);
        nextBg.setScale(1.1428572f);
        PositionUtils.setCenter(nextBg);
        PositionUtils.setLeft(nextBg, 170);

        heartText = new TextObject(64, 16);
        heartText.setScale(1.6f);
        heartText.setColor(0, 0, 0, 1);
        addActor(heartText);
        PositionUtils.setCenter(heartText);
        PositionUtils.setLeft(heartText, 235);

        // mushroom icon
        nextBg = new SpriteObject(commonAtlas.findRegion("mushroom_icon"));
        nextBg.setScale(1.1428572f);
        addActor(nextBg);
        PositionUtils.setCenter(nextBg);
        PositionUtils.setLeft(nextBg, 310);

        mushroomText = new TextObject(64, 16);
        mushroomText.setScale(1.6f);
        mushroomText.setColor(0, 0, 0, 1);
        addActor(mushroomText);
        PositionUtils.setCenter(mushroomText);
        PositionUtils.setLeft(mushroomText, 370);

        update();
    }

    private void update() {
        UserData userData = rootStage.userData;
        coinText.setText(String.valueOf(userData.coin), 14, TextObject.TextAlign.LEFT, -1);
        heartText.setText(String.valueOf(userData.heart), 14, TextObject.TextAlign.LEFT, -1);

        int charaCount = userData.mushroom;
        // Looks up the satchel on the first update and whenever userData.basket no longer matches
        // the cached id, so each frame avoids a lookup.
        if (satchel == null || userData.basket != satchel.id) {
            satchel = rootStage.dataHolders.satchelHolder.findById(userData.basket);
        }
        String charaCountText = String.format(MUSHROOM_FORMAT, charaCount, satchel.shroom_limit);
        mushroomText.setText(charaCountText, 14, TextObject.TextAlign.LEFT, -1);
    }

    /**
     * Releases the three text objects; the caller must call this because nothing in the group does
     * it automatically.
     */
    public void dispose() {
        coinText.dispose();
        heartText.dispose();
        mushroomText.dispose();
    }

    @Override
    public void act(float delta) {
        update();
    }
}
