/*
 * Hosts the two-page book reader for one chapter: it loads the atlases, creates the shared
 * BookObject resources, and adds the book, a close button and forward/back arrows. Each arrow
 * turns the book and then re-reads the book's first/last flags to grey out and disable the arrows.
 * disposeScene unloads the atlases and releases the book's static renderer and text objects.
 */
package com.quatera.android.alice.gameobject.book;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookScene extends SceneObject {
    static final String[] ATLASES = {
            AtlasConstants.POPUP(),
            AtlasConstants.COMMON()};

    private int pageId;
    private List<TextObject> textObjects = new ArrayList<>();
    private final Group baseLayer = new Group();
    private BookObject book;

    private TextureAtlas popAtras;
    private TextureAtlas commonAtras;

    private SelectiveButton prevKey;
    private SelectiveButton nextKey;

    public BookScene(int pageId, RootStage rootStage) {
        super(rootStage);
        this.pageId = pageId;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        Platform.log("Book initScene start");

        final UserData userData = rootStage.userData;

        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // finishLoading blocks, so the close button and arrows can build from the atlases right
        // away.
        assetManager.finishLoading();

        addActor(baseLayer);
        baseLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(baseLayer);

        // Must run before the book is first drawn, because BookObject draws its spine with the
        // static renderer created here; disposeScene releases it.
        BookObject.init();
        book = new BookObject(pageId, rootStage);
        baseLayer.addActor(book);
        // BookObject.draw uses this height for the spine line, so the size must cover the full
        // stage.
        book.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(book);

        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        baseLayer.addActor(close);
        PositionUtils.setRight(close, 10);
        PositionUtils.setTop(close, 10);

        // After each page turn, buttonSetting syncs both arrows with the book's new position.
        nextKey = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
            @Override
            public void onTap() {
                book.next();
                buttonSetting();
            }
        };

        baseLayer.addActor(nextKey);
        PositionUtils.setRight(nextKey, 10);
        PositionUtils.setBottom(nextKey, 10);

        prevKey = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
            @Override
            public void onTap() {
                book.back();
                buttonSetting();
            }
        };
        // The back arrow uses the same image, flipped.
        prevKey.setFlip(true);

        baseLayer.addActor(prevKey);
        PositionUtils.setLeft(prevKey, 10);
        PositionUtils.setBottom(prevKey, 10);
        // A new book starts on the title spread, so the back arrow starts disabled.
        prevEnabled(!book.isMinimumPage());
    }

    private void buttonSetting() {
        nextEnabled(!book.isMaximunPage());
        prevEnabled(!book.isMinimumPage());
    }

    /**
     * A disabled arrow is drawn gray; an enabled one gets white, which leaves the image untinted.
     */
    private void nextEnabled(final boolean enabled) {
        final Color color = enabled ? Color.WHITE : Color.GRAY;
        nextKey.setColor(color);
        nextKey.setEnabled(enabled);
    }

    private void prevEnabled(final boolean enabled) {
        final Color color = enabled ? Color.WHITE : Color.GRAY;
        prevKey.setColor(color);
        prevKey.setEnabled(enabled);
    }

    @Override
    public void onBack() {
        // Plays the tap sound before the default back handling.
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        Platform.log("disposeScene");
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
        // Releases the renderer and the four text objects shared by BookObject instances.
        BookObject.dispose();
    }
}
