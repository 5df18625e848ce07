/*
 * Offers three choices after a mini-game result, stacked 120 apart: return to the stage detail,
 * spend hearts to play again, or go back to the farm; the back key does the last. Each choice
 * walks the popup layer's children from the top down, closing the scenes above its target. When
 * the stage detail scene is reached, it is refreshed with update, and for a retry it is also asked
 * to start play. The retry compares the user's hearts with the card game's retry cost: when short,
 * a confirm leads to HeartScene; otherwise the cost is deducted after confirmation.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * リトライ画面のシーン
 */
public class RetryScene extends SceneObject {

    /**
     * Loaded in initScene and unloaded in disposeScene; the common atlas the buttons use is not
     * among them.
     */
    private static final String[] ATLASES = new String[]{
            AtlasConstants.MINIGAME(),
            AtlasConstants.SNACKS(),
    };

    private final Group base = new Group();

    private final MiniGameModel model;

    /**
     * Labels made through makeText, kept unordered with initial room for 8.
     */
    final Array<TextObject> textObjects = new Array<>(false, 8);

    public RetryScene(final RootStage rootStage, final MiniGameModel model) {
        super(rootStage);
        this.model = model;
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        // finishLoading blocks until the atlases are ready, before the buttons are built.
        for (final String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();

        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        PositionUtils.setCenter(base);

        {
            //ステージ詳細に戻る
            final SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap1");
                    // Closes scenes from the top of the popup layer down to the first
                    // StageDetailScene, which is refreshed and left open; MiniGamePlayScene closes
                    // with closeScene, other scenes immediately. With no stage detail scene, every
                    // popup scene is closed, this one included.
                    final SnapshotArray<Actor> scenes = rootStage.gameData.popupLayer.getChildren();
                    for (int i = scenes.size - 1; i >= 0; i--) {
                        final Actor actor = scenes.get(i);
                        if (actor instanceof StageDetailScene) {
                            final StageDetailScene stageDetailScene = (StageDetailScene) actor;
                            stageDetailScene.update();
                            break;
                        }
                        if (actor instanceof SceneObject) {
                            final SceneObject scene = (SceneObject) actor;
                            if (actor instanceof MiniGamePlayScene) {
                                scene.closeScene();
                            } else {
                                scene.closeSceneImmediate();
                            }
                        }
                    }
                }
            };
            base.addActor(sb);
            // Top button, 120 above centre; the retry button sits at centre.
            PositionUtils.setCenterRelativePosition(sb, 0, 120);
            TextObject to = makeText(256, 32);
            String text = rootStage.localizableUtil.getText("mini_text58");
            to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
            to.setScale(1.5f);
            to.setColor(Color.BLACK);
            sb.addActor(to);
            PositionUtils.setCenter(to);
        }

        {
            //ハートを消費してリトライ
            final SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap1");
                    // The retry is allowed when hearts equal the cost: with cost 5, a balance of 5
                    // reaches the confirm and 4 goes to the shop offer.
                    if (rootStage.userData.heart < model.cardGame.retry_cost_heart) {
                        goToHeartScene();
                    } else {
                        final String title = rootStage.localizableUtil.getText("new_mini_text12");
                        final String content = rootStage.localizableUtil.getText("new_mini_text13", model.cardGame.retry_cost_heart);
                        final ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
                            @Override
                            public void onYes() {
                                rootStage.seManager.play("use_heart");
                                // Hearts are taken only after Yes; No does nothing and leaves this
                                // scene open.
                                rootStage.userData.addHeart(-model.cardGame.retry_cost_heart);
                                goToPlayScene();
                            }

                            @Override
                            public void onNo() {
                            }
                        };
                        cs.showScene(false);
                    }
                }
            };
            base.addActor(sb);
            PositionUtils.setCenter(sb);
            TextObject to = makeText(256, 32);
            String text = rootStage.localizableUtil.getText("new_mini_text12");
            to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
            to.setScale(1.5f);
            to.setColor(Color.BLACK);
            sb.addActor(to);
            PositionUtils.setCenter(to);
            sb.setVisible(true);
        }

        {
            //農場に戻る
            final SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "help_butt") {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap1");
                    goBackFarm();
                }
            };
            base.addActor(sb);
            // Bottom button, 120 below centre.
            PositionUtils.setCenterRelativePosition(sb, 0, -120);
            TextObject to = makeText(256, 32);
            String text = rootStage.localizableUtil.getText("mini_text4");
            to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
            to.setScale(1.5f);
            to.setColor(Color.BLACK);
            sb.addActor(to);
            PositionUtils.setCenter(to);
        }

    }

    /**
     * ミニゲームプレイシーンへ移動する
     */
    private void goToPlayScene() {
        // Every scene above the StageDetailScene is closed immediately, MiniGamePlayScene
        // included; the stage detail is then refreshed and starts a new play. The loop stops
        // there, leaving it and lower scenes open, and if none is found no play starts.
        final SnapshotArray<Actor> scenes = rootStage.gameData.popupLayer.getChildren();
        for (int i = scenes.size - 1; i >= 0; i--) {
            final Actor actor = scenes.get(i);
            if (actor instanceof StageDetailScene) {
                final StageDetailScene stageDetailScene = (StageDetailScene) actor;
                stageDetailScene.update();
                stageDetailScene.goToPlayScene();
                break;
            }
            if (actor instanceof SceneObject) {
                final SceneObject scene = (SceneObject) actor;
                scene.closeSceneImmediate();
            }
        }
    }

    /**
     * 農場に戻る
     */
    private void goBackFarm() {
        // Same top-down walk as the stage detail button but without stopping, so every popup scene
        // closes, this one included.
        final SnapshotArray<Actor> scenes = rootStage.gameData.popupLayer.getChildren();
        for (int i = scenes.size - 1; i >= 0; i--) {
            final Actor actor = scenes.get(i);

            if (actor instanceof SceneObject) {
                final SceneObject scene = (SceneObject) actor;
                if (actor instanceof MiniGamePlayScene) {
                    scene.closeScene();
                } else {
                    scene.closeSceneImmediate();
                }
            }
        }
    }

    /**
     * ショップに移動する
     */
    private void goToHeartScene() {
        // On Yes a HeartScene opens with 1. The Runnable given to showScene hides this scene, and
        // the closeScene override shows it again before the shop closes, so the retry buttons
        // return when the player leaves the shop.
        final String title = rootStage.localizableUtil.getText("n81title");
        final String content = rootStage.localizableUtil.getText("n81content");
        final ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
            @Override
            public void onYes() {
                HeartScene heartScene = new HeartScene(rootStage, 1) {
                    @Override
                    public void closeScene(final Runnable onClose) {
                        RetryScene.this.setVisible(true);
                        super.closeScene(onClose);
                    }
                };

                heartScene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        RetryScene.this.setVisible(false);
                    }
                });
            }

            @Override
            public void onNo() {
            }
        };
        cs.showScene(false);
    }

    /**
     * The back key acts as the farm button, with the back sound.
     */
    @Override
    public void onBack() {
        rootStage.seManager.play("button_tap2");
        goBackFarm();
    }

    /**
     * Unloads only the atlases this scene loaded.
     */
    @Override
    public void disposeScene(final AssetManager assetManager) {
        for (final String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
    }

    /**
     * Creates a label and records it in textObjects.
     */
    private TextObject makeText(final int width, final int height) {
        final TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

}
