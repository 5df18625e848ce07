/*
 * Builds a chapter selection screen. initScene loads three atlases synchronously and places a
 * background, title and fleuron on a full-size base layer. It then lays out twelve book tiles in
 * two rows of six inside a vertical group, each tile locked or unlocked from the user's level.
 * Tapping a locked tile plays a knock and shows a message popup; tapping an unlocked one opens a
 * BookScene for that chapter, hiding this scene through the showScene callback and showing it
 * again from the overridden closeScene. With Japanese selected, a credit button opens a
 * BookCreditScene, and disposeScene unloads the same atlases and disposes every collected label.
 */
package com.quatera.android.alice.gameobject.book;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.Constants;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChapterSelectScene extends SceneObject {
    /**
     * Atlas paths shared by initScene (load) and disposeScene (unload), so both loops stay in step
     * by iterating the same array.
     */
    static final String[] ATLASES = {
        AtlasConstants.SHOP_BACKGROUND(),
            AtlasConstants.POPUP(),
            AtlasConstants.COMMON()
    };

    /**
     * Collects every TextObject created here so disposeScene can dispose them; initScene replaces
     * it with a list sized to the book count and later appends the credit label.
     */
    private List<TextObject> textObjects = new ArrayList<>();
    /**
     * Parent of all visible content; sized to the game area and centred so child positioning is
     * relative to the whole screen.
     */
    private final Group baseLayer = new Group();
    private TextureAtlas commonAtras;
    private TextureAtlas popAtras;

    public ChapterSelectScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        Platform.log("ChapterSelect initScene start");
        UserData user = rootStage.userData;
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until the queued atlases are loaded; the assetManager.get calls below depend on
        // this having finished.
        assetManager.finishLoading();

        addActor(baseLayer);
        baseLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        TextureAtlas atlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
        SpriteObject background = new SpriteObject(atlas.findRegion("shop_background"));
        baseLayer.addActor(background);
        PositionUtils.setCenter(background);

        PositionUtils.setCenter(baseLayer);

        String title = rootStage.localizableUtil.getText("chapter_select");
        TextObject titleText = new TextObject(480, 64);
        titleText.setText(title, 56f, TextObject.TextAlign.CENTER, -1);
        baseLayer.addActor(titleText);
        PositionUtils.setCenter(titleText);
        PositionUtils.setTop(titleText, 50f);

        TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        SpriteObject fleuron = new SpriteObject(popupAtlas.findRegion("book_fleuron"));
        baseLayer.addActor(fleuron);
        // Fleuron height in scaled units, used both to place the fleuron under the title and to
        // compute topMargin.
        final float soHeight = fleuron.getHeight()*RootStage.TEXTURE_SCALE;
        PositionUtils.setCenter(fleuron);
        // Title sits 50 from the top, so an offset of 50 + height + 10 puts the fleuron just below
        // it with a 10-unit gap.
        PositionUtils.setTop(fleuron, 50f+soHeight+10f);

        float topMargin =  50f + soHeight;

        int bookCount = Constants.BOOK_NUMBER.length;
        popAtras = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtras = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final TextureAtlas.AtlasRegion bookAtras = popAtras.findRegion("book_page");
        final TextureAtlas.AtlasRegion lockAtras = commonAtras.findRegion("lock");
        textObjects = new ArrayList<>(bookCount);
        int i;
        // One black number label per BOOK_NUMBER entry; the loop is 1-based, hence index i-1.
        for(i=1; i<=bookCount; i++) {
            TextObject bookText = new TextObject(64, 28);
            bookText.setText(Constants.BOOK_NUMBER[i-1], 28f, TextObject.TextAlign.CENTER, -1);
            bookText.setColor(0f, 0f, 0f, 1f);
            textObjects.add(bookText);
        }

        final VerticalGroup chapterGroup = new VerticalGroup();
        chapterGroup.setSize(RootStage.GAME_WIDTH-20, 320);
        chapterGroup.space(20f);

        // With a fleuron height of 40, topMargin becomes 50+40+58 = 148, and the chapter group is
        // later placed 30 further down at 178.
        topMargin+=58;
        int level = user.lv;
        // Two rows of six: offsetIndex is 0 then 6, so chapterNumber runs 1 to 12 across both
        // rows.
        for(int j = 1; j<=2; j++) {
            int offsetIndex = (j-1)*6;
            HorizontalGroup bookGroup = new HorizontalGroup();
            bookGroup.setSize(RootStage.GAME_WIDTH-20, 160);
            bookGroup.space(10f);
            for(i = 1; i<=6; i++) {
                int chapterNumber = offsetIndex + i;
                // Integer division halves the unlock count: level 5 gives (5+1)/2 = 3, so chapters
                // 1-3 are open and 4-12 locked; level 0 gives 0, locking every chapter.
                boolean locked = chapterNumber>(level+1)/2?true:false;

                Group g = new Group();
                g.setSize(140, 160);
                SpriteObject book = new SpriteObject(bookAtras);
                g.addActor(book);
                PositionUtils.setCenterRelativePosition(book, 0f, 0f);

                if(locked) {
                    book.setColor(Color.GRAY);
                    // Lock overlay; the initializer rotates both the inner sprite and the actor by
                    // 18 degrees.
                    SpriteObject key = new SpriteObject(lockAtras) {
                        {
                            sprite.rotate(18f);
                            rotateBy(18f);
                        }
                    };
                    key.setScale(1.0714285f);
                    key.setPosition(25f, 0f);

                    g.addActor(key);
                }

                // Reuses the label made above; indices 0 to 11 are read, so BOOK_NUMBER needs at
                // least twelve entries or get throws.
                TextObject bookNumber = textObjects.get(i-1+offsetIndex);
                g.addActor(bookNumber);
                PositionUtils.setCenterRelativePosition(bookNumber, 0f, 50f);

                bookGroup.addActor(g);
        		// Final copy of locked so the anonymous listener can capture it.
        		final boolean lock = locked;
                g.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if(lock) {
                            rootStage.seManager.play("knock");
                            final String title = rootStage.localizableUtil.getText("n83title","");
                            final String content = rootStage.localizableUtil.getText("n83content","");
                            MessageScene msg = new MessageScene(rootStage, title, content);
                            msg.showScene(false);
                        } else {
                            rootStage.seManager.play("button_tap1");
                            // Anonymous subclass makes this scene visible again and plays a tap
                            // sound before the book scene's own close logic runs.
                            new BookScene(chapterNumber, rootStage) {
                                @Override
                                public void closeScene(Runnable onClose) {
                                	rootStage.seManager.play("button_tap2");
                                    ChapterSelectScene.this.setVisible(true);
                                    super.closeScene(onClose);
                                }
                            }.showScene(false, new Runnable() {
                                @Override
                                public void run() {
                                    ChapterSelectScene.this.setVisible(false);
                                }
                            });
                        }
                    }
                });
            }
            chapterGroup.addActor(bookGroup);
        }


        baseLayer.addActor(chapterGroup);
        PositionUtils.setCenter(chapterGroup);
        PositionUtils.setTop(chapterGroup, 30f+topMargin);

        
        // Close button plays a tap sound and closes this scene.
        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
            	ChapterSelectScene.this.rootStage.seManager.play("button_tap2");
                ChapterSelectScene.this.closeScene();
            }
        };
        baseLayer.addActor(close);
        PositionUtils.setRight(close, 10);
        PositionUtils.setTop(close, 10);

        // Credit button is added only when the game language is Japanese.
        if(rootStage.gameData.lang == GameData.Lang.JA) {
            SelectiveButton button = new SelectiveButton(rootStage.assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
                @Override
                public void onTap() {
                    Platform.log("Credit Button Tap!");
                    ChapterSelectScene.this.rootStage.seManager.play("button_tap1");
                    BookCreditScene scene = new BookCreditScene(ChapterSelectScene.this.rootStage) {
                        @Override
                        public void closeScene(Runnable onClose) {
                            rootStage.seManager.play("button_tap2");
                            super.closeScene(onClose);
                        }
                    };
                    scene.showScene(false, null);
                }
            };
            TextObject text = new TextObject(64, 16);
            text.setText("クレジット", 14f, TextObject.TextAlign.CENTER, -1);
            text.setColor(0f, 0f, 0f, 1f);
            text.setScale(1.5f);
            // Registered in textObjects so disposeScene disposes this label along with the book
            // numbers.
            this.textObjects.add(text);

            button.addActor(text);
            PositionUtils.setCenter(text);

            baseLayer.addActor(button);
            PositionUtils.setBottom(button, 10f);
            PositionUtils.setRight(button, 10f);
        }

    }

    @Override
    public void onBack() {
    	// Plays the close sound before the default back handling.
    	rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        Platform.log("disposeScene");
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        // Disposes every label created in initScene, including the credit label when it was added.
        for(TextObject to: textObjects) {
            to.dispose();
        }

    }
}
