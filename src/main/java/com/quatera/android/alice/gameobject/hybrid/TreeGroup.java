/*
 * A group that draws the crop_base sprite with the crop's own sprite standing on it, both scaled
 * from one factor. For example, a scale of 0.6 gives the base 0.857, a height of 240, and the crop
 * 0.514 with its bottom 33 above the group's bottom.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

public class TreeGroup extends Group {

    public TreeGroup(RootStage rootStage, MarketSd msd, float scale) {
        final TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        final SpriteObject so = new SpriteObject(popupAtlas.findRegion("crop_base"));
        so.setScale(scale * 10f / 7f);
        // Setting the scale leaves the sprite's width unchanged, so the width is multiplied here
        // by hand; the height is fixed at 400 times scale, whatever the sprite's size.
        setSize(so.getWidth() * scale * 10f / 7f, 400 * scale);
        addActor(so);

        TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByMarketSdName(msd.anime5_file);
        // With no region found, the group returns holding only the base sprite.
        if (region == null) {
            Platform.logF("Region is not found: %s", msd.anime5_file);
            return;
        }
        SpriteObject so1 = new SpriteObject(region);
        addActor(so1);
        so1.setScale(0.6f * scale * 10f / 7f);
        PositionUtils.setCenter(so1);
        PositionUtils.setBottom(so1, 55 * scale);
    }
}
