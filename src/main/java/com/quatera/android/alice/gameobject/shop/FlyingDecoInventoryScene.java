/*
 * Builds a read-only scene that lists every market entry whose sd_type is 5. Each entry is a
 * tinted row showing its name in the player's language, placed in a vertical scroll pane under a
 * title and a header strip. initScene loads the scene's atlases synchronously, then lays out the
 * background, title, header, rows, border and close button on one full-screen group. makeRows and
 * each RowObject read atlases from the shared asset manager, so they rely on that loading having
 * finished. Every TextObject goes through makeText, so disposeScene can dispose it while unloading
 * the atlases.
 */
package com.quatera.android.alice.gameobject.shop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Collection;

public class FlyingDecoInventoryScene extends SceneObject {
    /**
     * Atlases this scene loads in initScene and unloads in disposeScene; the popup atlas is read
     * here but neither loaded nor unloaded.
     */
    static final String[] ATLASES = {
        AtlasConstants.SHOP_BACKGROUND(), AtlasConstants.SOCIAL()
    };

    /**
     * Full-screen container for every visible actor of the scene, attached to the scene itself in
     * initScene.
     */
    private final Group base = new Group();
    /**
     * Every TextObject created through makeText, kept so disposeScene can dispose them; an
     * unordered array with initial capacity 64.
     */
    private final Array<TextObject> textObjects = new Array<>(false, 64, TextObject.class);
    private ScrollPane scroll;

    public FlyingDecoInventoryScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for(String atlas: ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until the queued atlases are loaded, so the get calls below can find them.
        assetManager.finishLoading();

        // AssetManager.get throws if this atlas is not already loaded, so it has to be in the
        // manager before this scene starts.
        TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // 背景
        {
            TextureAtlas atlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
            SpriteObject so = new SpriteObject(atlas.findRegion("shop_background"));
            base.addActor(so);
            PositionUtils.setCenter(base);
        }

        // タイトル文字
        {
            TextObject to = makeText(256, 32);
            to.setText(rootStage.localizableUtil.getText("n143title"), 28f, TextObject.TextAlign.LEFT, -1);
            to.setScale(1.6f);
            base.addActor(to);
            PositionUtils.setLeft(to, 50);
            PositionUtils.setTop(to, 28);
        }

        TextureAtlas atlas = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region = atlas.findRegion("friend_UI");
        SpriteObject so = new SpriteObject(region) {{
            // Stretches the strip to 70% of the game width, since dividing by 100/70 is the same
            // as multiplying by 0.7; the height stays the region's own.
            sprite.setSize(RootStage.GAME_WIDTH / (100f/70f), sprite.getHeight());
        }};
        so.setColor(130f / 255f, 100f / 255f, 50f / 255f, 1f);
        base.addActor(so);
        PositionUtils.setLeft(so, 0);
        PositionUtils.setTop(so, 100);

        {
            TextObject to = makeText(64, 64);
            to.setText(rootStage.localizableUtil.getText("friend_text14"), 30f, TextObject.TextAlign.LEFT, -1);
            to.setScale(1.5f);
            base.addActor(to);
            PositionUtils.setLeft(to, 50);
            PositionUtils.setTop(to, 90);
        }

        {
            VerticalGroup vg = new VerticalGroup();
            vg.align(Align.center);
            // Empty 10px actor that leaves a gap above the first row.
            Actor dummy = new Actor();
            dummy.setHeight(10f);
            vg.addActor(dummy);

            // The negative spacing makes consecutive rows overlap by 5px.
            int space = -5;
            vg.space(space);
            for(RowObject row: makeRows()) {
                vg.addActor(row);
                // The group's height is summed by hand as each row's height minus 5, leaving out
                // the top spacer; three rows of 100 give 285.
                vg.sizeBy(0f, row.getHeight() + space);
            }

            scroll = new ScrollPane(vg);
            // Overscroll distance 120, with a spring-back speed between 200 and 300.
            scroll.setupOverscroll(120, 200, 300);
            int scrollHeight = 430;
            scroll.setSize(RootStage.GAME_WIDTH, scrollHeight);

            // 行が少ないときは余白で埋める
            if(vg.getHeight() < scrollHeight) {
                Actor d = new Actor();
                // With a group height of 285 the spacer is 430 - 285 - 4 = 141, which brings the
                // content to 426, 4px short of the viewport.
                float plus = scrollHeight - vg.getHeight() - 4f;
                d.setHeight(plus);
                vg.addActor(d);
                vg.sizeBy(0f, plus);
            }

            base.addActor(scroll);
            PositionUtils.setCenter(scroll);
            // Centering fixes the horizontal position first; setTop then moves only the vertical
            // one.
            PositionUtils.setTop(scroll, 200);
        }

        // 枠
        ShopUtil.addBorder(base, popupAtlas);

        // 閉じる
        {
            CloseButton close = new CloseButton(assetManager) {
                @Override
                public void onTap() {
                    // Plays the same tap sound as onBack before closing.
                    rootStage.seManager.play("button_tap2");
                    closeScene();
                }
            };
            base.addActor(close);
            PositionUtils.setRight(close, 15f);
            PositionUtils.setTop(close, 13f);
        }
    }

    /**
     * Collects rows in the iteration order of the market holder's map values. Entries of any other
     * sd_type are skipped, so the result may hold fewer rows than its initial capacity. It reads
     * the social atlas from rootStage's asset manager, so it only works after initScene has loaded
     * it.
     */
    private Array<RowObject> makeRows() {
        TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
        TextureAtlas.AtlasRegion bgregion = atlas.findRegion("friend_UI");

        Collection<MarketSd> msds = rootStage.dataHolders.marketSdHolder.findAll().values();
        Array<RowObject> result = new Array<RowObject>(true, msds.size(), RowObject.class);
        for(MarketSd msd: msds) {
            // デコのみ
            if(msd.sd_type == 5) {
                result.add(new RowObject(bgregion, msd));
            }
        }
        return result;
    }

    /**
     * One list row: a stretched, semi-transparent background strip with the entry's localized name
     * drawn on it in black. As an inner class it uses the scene's rootStage and makeText.
     */
    private class RowObject extends Group {
        private SpriteObject spriteObject;

        public RowObject(TextureAtlas.AtlasRegion atlasRegion, MarketSd marketSd) {
            spriteObject = new SpriteObject(atlasRegion);
            addActor(spriteObject);
            // GAME_WIDTH minus 400/7, which is about 57.1px, leaving a margin around each row
            // inside the scroll pane.
            float newWidth = RootStage.GAME_WIDTH - 400f / 7f;
            spriteObject.setScaleX(newWidth / spriteObject.getWidth());
            spriteObject.setSize(newWidth, spriteObject.getHeight());
            spriteObject.setColor(235f / 255f, 215f / 255f, 181f / 255f, 200f / 255f);
            // The row is 100/70 times as tall as the strip, so the strip fills 70% of its height.
            setSize(newWidth, spriteObject.getHeight() * (100f/70f));

            String name;
            // Japanese, Korean and Chinese use their own name fields; every other language falls
            // back to the English name.
            switch(rootStage.gameData.lang) {
                case JA:
                    name = marketSd.name_ja;
                    break;
                case KO:
                    name = marketSd.name_ko;
                    break;
                case ZH:
                    name = marketSd.name_zh;
                    break;
                default:
                    name = marketSd.name_en;
                    break;
            }

            {
                TextObject to = makeText(256, 32);
                to.setText(name, 22f, TextObject.TextAlign.LEFT, -1);
                to.setScale(1.5f);
                to.setColor(Color.BLACK);
                addActor(to);
                // Centering and then calling setLeft keeps the vertical center and puts the left
                // edge 40px in.
                PositionUtils.setCenter(to);
                PositionUtils.setLeft(to, 40);
            }
        }
    }

    /**
     * Creates a text object and records it for disposal; text made any other way would not be
     * released in disposeScene.
     */
    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for(String atlas: ATLASES) {
            assetManager.unload(atlas);
        }
        for(TextObject to: textObjects) {
            to.dispose();
        }
    }

    @Override
    public void onBack() {
        // Plays the tap sound, then lets the base class handle the back action.
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }
}
