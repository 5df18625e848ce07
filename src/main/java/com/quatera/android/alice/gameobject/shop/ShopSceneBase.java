/*
 * Shared base for shop scenes. It builds a horizontal scroll row of fixed-height item tiles and
 * keeps a registry of every TextObject made through makeText, which Item uses for its labels. When
 * the scene is disposed, it disposes those texts and the mini status panel; the mini status must
 * first be added through addMiniStatus.
 */
package com.quatera.android.alice.gameobject.shop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.MiniStatus;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

public abstract class ShopSceneBase extends SceneObject {

    public static final int ITEM_HEIGHT = 266;

    final Array<TextObject> textObjects = new Array<TextObject>(false, 1024, TextObject.class);
    protected final Group base = new Group();

    final HorizontalGroup itemsGroup;
    public final ScrollPane scroll;

    private MiniStatus miniStatus;

    public ShopSceneBase(RootStage rootStage) {
        super(rootStage);

        itemsGroup = new HorizontalGroup();
        itemsGroup.space(10f);
        itemsGroup.setHeight(ITEM_HEIGHT);
        scroll = new ScrollPane(itemsGroup);
        scroll.setSize(RootStage.GAME_WIDTH, itemsGroup.getHeight());
        scroll.setupOverscroll(300f, 300f, 500f);

        // Scrolling is locked in both directions while the tutorial counter is below 100; this is
        // checked only here, so later progress does not unlock scrolling for this instance.
        if (rootStage.userData.tutorial < 100) {
            scroll.setScrollingDisabled(true, true);
        }
    }

    /**
     * Tiles call this so their texts are released along with the scene rather than with each tile.
     */
    public final TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        Platform.logF("text object count: %d", textObjects.size);
        for (TextObject to : textObjects) {
            to.dispose();
        }
        // Clearing the list means a second dispose call does not dispose the same texts again.
        textObjects.clear();
        // Requires addMiniStatus to have run; otherwise miniStatus is null and this call throws.
        miniStatus.dispose();
    }

    protected final void addMiniStatus() {
        miniStatus = new MiniStatus(rootStage);
        base.addActor(miniStatus);
        PositionUtils.setLeft(miniStatus, 16);
        PositionUtils.setTop(miniStatus, 0);
    }
}
