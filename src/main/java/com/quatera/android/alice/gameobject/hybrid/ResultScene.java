/*
 * A popup that announces a finished hybrid: a dimming fill, a window with a background sprite, a
 * TreeGroup of the crop, a title, and a message built from the crop's name. A tap on the central
 * area or a back press closes the scene and passes the crop's MarketSd to the topmost popup if
 * that popup is a HybridScene. Each text object made through makeText is recorded so disposeScene
 * can dispose it.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

class ResultScene extends SceneObject {
    /**
     * Unordered array with initial capacity 2; it holds each TextObject created by makeText so
     * disposeScene can release all of them.
     */
    final Array<TextObject> textObjects = new Array<TextObject>(false, 2, TextObject.class);
    private final Evolution evolution;
    private final Group window = new Group();

    public ResultScene(final RootStage rootStage, final Evolution evolution) {
        super(rootStage);
        this.evolution = evolution;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        final TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        FillRectObject rect = new FillRectObject(102);
        // Twice the game size and centered, so the fill covers the whole screen around the window.
        rect.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
        addActor(rect);
        PositionUtils.setCenter(rect);

        addActor(window);

        SpriteObject so = new SpriteObject(popupAtlas.findRegion("bean_popup"));
        // The window takes the scaled size of the background sprite before being centered, so
        // centering uses the popup's real size.
        window.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
        PositionUtils.setCenter(window);
        window.addActor(so);
        PositionUtils.setCenter(so);

        final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(evolution.id);
        // Drawn at 0.6 scale and shifted 15 up from the window's center.
        TreeGroup tree = new TreeGroup(rootStage, msd, 0.6f);
        window.addActor(tree);
        PositionUtils.setCenterRelativePosition(tree, 0f, 15f);

        TextObject to = makeText(256, 64);
        String text = rootStage.localizableUtil.getText("new_hybrid17");
        to.setText(text, 30f, TextObject.TextAlign.CENTER, -1, -1, 255);
        to.setScale(1.6f);
        window.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 45f);

        to = makeText(256, 64);
        String name = msd.getName(rootStage);
        text = rootStage.localizableUtil.getText("new_hybrid20", name);
        to.setText(text, 15f, TextObject.TextAlign.CENTER, 250, -1, 255);
        to.setScale(1.5f);
        window.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setBottom(to, 65f);

        Actor area = new Actor();
        // A GAME_WIDTH by GAME_WIDTH square, centered and added after the window, so scene2d
        // hit-tests it first and it catches taps over the window.
        area.setSize(RootStage.GAME_WIDTH, RootStage.GAME_WIDTH);
        addActor(area);
        PositionUtils.setCenter(area);
        area.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                goToFarm(msd);
            }
        });

        rootStage.seManager.play("level_up");
    }

    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

    private void goToFarm(MarketSd msd) {
        // The scene closes first, and then the last child of popupLayer is read; goToFarm is
        // forwarded only when that child is a HybridScene, otherwise the tap does nothing more.
        closeSceneImmediate();
        SnapshotArray<Actor> scenes = rootStage.gameData.popupLayer.getChildren();
        Actor scene = scenes.get(scenes.size-1);
        if (scene instanceof HybridScene) {
            ((HybridScene)scene).goToFarm(msd);
        }
    }

    @Override
    public void onBack() {
        // Back press looks up the same MarketSd by evolution id and takes the same path as a tap.
        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(evolution.id);
        goToFarm(msd);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Releases every text object made through makeText.
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }
}
