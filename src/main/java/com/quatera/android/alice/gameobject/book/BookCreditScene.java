/*
 * Builds a static credits screen for the picture book: it loads two atlases, stretches a
 * background across the stage and lays out a title, two header/value text columns, a link button
 * with a text label and a close button on a centered content layer. initScene must run before
 * disposeScene, because disposeScene unloads the same atlas list and disposes the text objects
 * that initScene recorded. The link button opens an external web page through the platform's net
 * module.
 */
package com.quatera.android.alice.gameobject.book;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookCreditScene extends SceneObject {
    /**
     * The same array drives both loading in initScene and unloading in disposeScene, so the two
     * stay paired.
     */
    static final String[] ATLASES = {
            AtlasConstants.COMMON(),
            AtlasConstants.CREDITS()
    };

    /**
     * Fixed strings for the title at the top and the two header/value pairs placed in the left and
     * right columns.
     */
    private static final String TITLE = "絵本のクレジット";
    private static final String HEADER_TRANSLATOR = "翻訳者";
    private static final String TRANSLATOR = "山形浩生";
    private static final String HEADER_BOOKNAME = "本の名前";
    private static final String BOOKNAME = "不思議の国のアリス";
    private static final String PROJECT = "プロジェクト杉田玄白";

    private TextureAtlas credits;
    private TextureAtlas common;

    /**
     * Horizontal offset of the two columns from the center: a quarter of the stage width places
     * them at one quarter and three quarters across.
     */
    final float offsetXfromCenter = RootStage.GAME_WIDTH / 4;

    Group contentLayer = new Group();

    /**
     * Every text object built here is recorded so that disposeScene can release it.
     */
    private final List<TextObject> textObjects = new ArrayList<>();

    public BookCreditScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // finishLoading blocks until both atlases are loaded, so the get calls below can return
        // them.
        assetManager.finishLoading();

        credits = assetManager.get(AtlasConstants.CREDITS(), TextureAtlas.class);
        common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentLayer);
        // The layer covers the whole stage and is centered, so the offsets below are measured from
        // the stage center.
        PositionUtils.setCenterRelativePosition(contentLayer, 0, 0);

        {
            final SpriteObject so = new SpriteObject(credits.findRegion("credits"));
            // Only the X scale is changed, so the art fills the stage width while keeping its own
            // height; for example, a region half the stage width gets a scale of 2.
            so.setScaleX(RootStage.GAME_WIDTH / so.getWidth());
            contentLayer.addActor(so);
            PositionUtils.setCenter(so);
        }
        {
            TextObject to = new TextObject(256, 32);
            to.setColor(Color.BLACK);
            to.setText(TITLE, 28f, TextObject.TextAlign.CENTER, -1);
            // The title is built by hand rather than through createTextObject (it uses a larger
            // font), so it is recorded here for disposal.
            textObjects.add(to);
            to.setScale(1.5f);
            contentLayer.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 0, 240f);
        }
        {
            TextObject header = createTextObject(HEADER_TRANSLATOR);
            contentLayer.addActor(header);
            PositionUtils.setCenterRelativePosition(header, -offsetXfromCenter, 70f);

            TextObject to = createTextObject(TRANSLATOR);
            contentLayer.addActor(to);
            PositionUtils.setCenterRelativePosition(to, -offsetXfromCenter, 10f);
        }
        {
            TextObject header = createTextObject(HEADER_BOOKNAME);
            contentLayer.addActor(header);
            PositionUtils.setCenterRelativePosition(header, offsetXfromCenter, 70f);

            TextObject to = createTextObject(BOOKNAME);
            contentLayer.addActor(to);
            PositionUtils.setCenterRelativePosition(to, offsetXfromCenter, 10f);
        }
        {
            // Tapping this button opens a web page in the system browser through Gdx.net.openURI.
            final SelectiveButton button = new SelectiveButton(common.findRegion("help_butt")) {

                @Override
                public void onTap() {
                    Gdx.net.openURI("http://www.genpaku.org/alice01/alice01j.html");
                }
            };
            button.setSelectiveScale(1.5f, 1f, 1.5f, 1f);
            // With the origin at the bottom-left corner, the selective scaling grows the button up
            // and to the right from that corner.
            button.setOrigin(0f, 0f);
            contentLayer.addActor(button);
            PositionUtils.setCenter(button);
            PositionUtils.setBottom(button, 60);
            {
                TextObject to = createTextObject(PROJECT);
                to.setColor(Color.BLUE);
                // The label is a child of the button, so its drawn scale is the button's scale
                // times its own; dividing by the button's scale at this point keeps the combined
                // scale at the label's 1.5, e.g. a button at 1.5 gives the label 1.0.
                to.setScaleX(to.getScaleX() / button.getScaleX());
                to.setScaleY(to.getScaleY() / button.getScaleY());
                button.addActor(to);
                PositionUtils.setCenter(to);
            }

        }

        // Plays the tap sound before closing the scene.
        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        contentLayer.addActor(close);
        PositionUtils.setRight(close, 10);
        PositionUtils.setTop(close, 10);
    }

    /**
     * Builds a 22-point, centered, black label at scale 1.5 and records it in textObjects so that
     * disposeScene releases it.
     */
    private TextObject createTextObject(String text) {
        TextObject to = new TextObject(256, 32);
        to.setText(text, 22f, TextObject.TextAlign.CENTER, -1);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        textObjects.add(to);
        return to;
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Unloads the atlases this scene loaded; the sprite and buttons drawn from them must not
        // be drawn afterwards.
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }
}
