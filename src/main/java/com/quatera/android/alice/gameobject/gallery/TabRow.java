/*
 * Holds up to limit gallery cards in a 580 by 220 row. It wraps each card sprite in a 150 by 260
 * group and lets the TabItem decorate that group with its slot index.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.PositionUtils;

class TabRow extends Group {
    final int limit;
    int count = 0;
    int margin = 2;

    GalleryScene scene;

    public TabRow(GalleryScene scene, int limit) {
        this.scene = scene;
        this.limit = limit;
        setSize(580, 220);
    }

    /**
     * Returns false only when the row is full, so callers can start another row. Items without a
     * sprite key or sprite are logged and reported as appended without taking a slot. With limit
     * 3, the fourth successful append returns false.
     */
    boolean append(AssetManager assetManager, TabItem item) {
        if(count >= limit) {
            return false;
        }

        String key = item.getCardSpriteKey();
        if(key == null || key.trim().length() == 0) {
            Platform.log("missing image. " + item.getId().toString());
            return true;
        }

        item.createSprite(assetManager, scene.getTextureRegionMapping());
        Actor sp = item.getCardSprite();

        if(sp == null) {
            Platform.log("missing image. " + item.getId().toString() + ":key:" + key);
            return true;
        }

        Group itemGroup = new Group();
        this.addActor(itemGroup);
        itemGroup.setSize(150, 260);
        itemGroup.addActor(sp);


        //横向きセンタリング
        if(sp.getWidth() >= itemGroup.getWidth()) {
            // A sprite at least as wide as the 150-wide group is pinned to its left edge; narrower
            // sprites are centered.
            PositionUtils.setLeft(sp, 0);
        } else {
            PositionUtils.setCenter(sp);
        }

        //縦向き、上寄せ
        if(sp.getHeight() >= itemGroup.getHeight()) {
            // Only sprites at least 260 tall are moved to the top; shorter ones keep their
            // vertical position.
            PositionUtils.setTop(sp, 0);
        }

        //アイテム装飾
        decorate(assetManager, itemGroup, item, count);
        // decorate received count before this increment, so it gets the zero-based slot index.
        count++;
        return true;
    }

    private void decorate(AssetManager assetManager, Group group, TabItem item, int count) {
        item.decorate(assetManager, scene.getTextureRegionMapping(), group, count);
    }
}
