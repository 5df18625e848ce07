/*
 * Shows the end screen of a mini-game: a dimmed backdrop, a title and comment chosen from the
 * result status, and the played character's card with a tick. For NEW_CHARACTER the tick slides
 * into place, then a harvest effect and a level-up sound follow, and taps are blocked until then.
 * A full-screen invisible actor or the back key then hides the window and opens ResultScene with
 * the same model and status.
 */
package com.quatera.android.alice.gameobject.minigame;

import static com.quatera.android.alice.gameobject.RootStage.GAME_HEIGHT;
import static com.quatera.android.alice.gameobject.RootStage.GAME_WIDTH;
import static com.quatera.android.alice.utils.PositionUtils.setBottom;
import static com.quatera.android.alice.utils.PositionUtils.setCenter;
import static com.quatera.android.alice.utils.PositionUtils.setCenterRelativePosition;
import static com.quatera.android.alice.utils.PositionUtils.setTop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.HarvestEffect;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.minigame.MiniGameConstants.ResultStatus;
import com.quatera.android.alice.model.AtlasConstants;

class FinishScene extends SceneObject {
    /**
     * Only these atlases are loaded and unloaded here. The common atlas is read with get and must
     * already be loaded elsewhere.
     */
    private static final String[] ATLASES = {
            AtlasConstants.HEAD(),
            AtlasConstants.SPARKLES(),
    };
    private final Group base = new Group();
    private final Group window = new Group();
    /**
     * Unordered array with initial capacity 2, filled by makeText so every text object is disposed
     * with the scene.
     */
    private final Array<TextObject> textObjects = new Array<>(false, 2);
    private final MiniGameModel model;
    private final ResultStatus status;
    /**
     * Plain actor that draws nothing and serves only as a full-screen tap catcher. Its touchable
     * state gates the move to the result screen.
     */
    private final Actor touchActor;

    public FinishScene(RootStage rootStage, MiniGameModel model, ResultStatus status) {
        super(rootStage);
        this.model = model;
        this.status = status;
        touchActor = new Actor();
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();
        final TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(),
                TextureAtlas.class);

        addActor(base);
        base.setSize(GAME_WIDTH, GAME_HEIGHT);
        setCenter(base);
        {
            final FillRectObject rect = new FillRectObject(102);
            // Twice the game size and centered, so the fill covers the screen past the base
            // group's edges.
            rect.setSize(GAME_WIDTH * 2, GAME_HEIGHT * 2);
            base.addActor(rect);
            setCenter(rect);
        }
        {
            base.addActor(window);
            window.setSize(GAME_WIDTH, GAME_HEIGHT);
            setCenter(window);
        }
        {
            // タイトル
            TextObject to = makeText(512, 64);
            to.setText(getTitleText(), 30, TextObject.TextAlign.CENTER, -1, -1, 255);
            to.setScale(1.5f);
            window.addActor(to);
            setCenter(to);
            setTop(to, 10);
        }
        {
            Group group = new Group();
            {
                // The card image key is the character's sprite file name minus its extension,
                // found through the stage's region mapping.
                final String imageName = StageSelectionScene.stripFilenameExt(
                        rootStage.dataHolders.charaHolder.findById(model.cardGame.id).card_sprite_file
                );
                final AtlasRegion ar = rootStage.textureRegionMapping.findByKey(imageName);
                SpriteObject so = new SpriteObject(ar);
                // The group takes the card's size times TEXTURE_SCALE, so the relative positions
                // below are measured from the card.
                group.setSize(so.getWidth() * RootStage.TEXTURE_SCALE, so.getHeight() * RootStage.TEXTURE_SCALE);
                window.addActor(group);
                setCenterRelativePosition(group, 0, 0);
                group.addActor(so);
                setCenter(so);
            }

            if (status == ResultStatus.NEW_CHARACTER) {
                // new
                touchActor.setTouchable(Touchable.disabled);
                final SpriteObject so = new SpriteObject(commonAtlas.findRegion("tick_green"));
                group.addActor(so);
                // Worked example: the tick starts at height/2 - 30 above center. After a 0.5 s
                // delay it moves down by height/2 - 50 over 0.4 s, ending 20 above center, the
                // same spot addTickMark uses.
                setCenterRelativePosition(so, 0, group.getHeight() / 2f - 30);
                SequenceAction seq = Actions.sequence(
                        Actions.delay(0.5f),
                        Actions.moveBy(0, -(group.getHeight() / 2f - 50), 0.4f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The effect is added to the card group and scaled by
                                // TEXTURE_SCALE like the card.
                                final HarvestEffect effect = new HarvestEffect(rootStage);
                                group.addActor(effect);
                                effect.setSize(effect.getWidth() * RootStage.TEXTURE_SCALE, effect.getHeight() * RootStage.TEXTURE_SCALE);
                                setCenter(effect);
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The sound plays and touch reopens only after the effect has been
                                // added.
                                rootStage.seManager.play("level_up");
                                touchActor.setTouchable(Touchable.enabled);
                            }
                        })
                );
                so.addAction(seq);
            } else {
                // For other statuses the tick is drawn at once, but only if the character is
                // already among the user's living characters.
                if (rootStage.userData.livingChara.contains(model.cardGame.id)) {
                    addTickMark(group);
                }
            }
        }
        {
            // メッセージ
            TextObject to2 = makeText(512, 64);
            to2.setText(getCommentText(), 24, TextObject.TextAlign.CENTER, -1, -1, 255);
            to2.setScale(1.5f);
            window.addActor(to2);
            setCenter(to2);
            setBottom(to2, 50);
        }
        // Added after all other children so it is topmost and receives taps over the whole window.
        touchActor.setSize(GAME_WIDTH, GAME_HEIGHT);
        window.addActor(touchActor);
        setCenter(touchActor);
        touchActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                rootStage.seManager.play("button_tap1");
                showResultScene();
            }
        });
    }

    /**
     * Every ResultStatus value has a case. The three clear statuses share one title and the two
     * weak results share another.
     */
    private String getTitleText() {
        String text;
        switch (status) {
            case NEW_CHARACTER:
            case CLEAR_WITHOUT_NEW_CHARACTER:
            case CLEAR:
                text = rootStage.localizableUtil.getText("mini_text5");
                break;
            case MISERABLE:
            case NOT_BAD:
                text = rootStage.localizableUtil.getText("mini_text8");
                break;
            case CANCELED:
                text = rootStage.localizableUtil.getText("mini_text14");
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    private String getCommentText() {
        String text;
        switch (status) {
            // Unlike the title, NEW_CHARACTER gets its own comment, separate from the other clear
            // statuses.
            case NEW_CHARACTER:
                text = rootStage.localizableUtil.getText("mini_text6");
                break;
            case CLEAR_WITHOUT_NEW_CHARACTER:
            case CLEAR:
                text = rootStage.localizableUtil.getText("mini_text7");
                break;
            case MISERABLE:
            case NOT_BAD:
                text = rootStage.localizableUtil.getText("mini_text9");
                break;
            case CANCELED:
                text = rootStage.localizableUtil.getText("mini_text15");
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    private void addTickMark(Group group) {
        TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(),
                TextureAtlas.class);
        SpriteObject so = new SpriteObject(commonAtlas.findRegion("tick_green"));
        group.addActor(so);
        setCenterRelativePosition(so, 0, 20);
    }

    /**
     * Back behaves like a tap but plays a different sound, and it is not blocked during the
     * new-character animation.
     */
    @Override
    public void onBack() {
        rootStage.seManager.play("button_tap2");
        showResultScene();
    }

    private void showResultScene() {
        // Only the window is hidden; the dim backdrop in base stays visible.
        window.setVisible(false);
        new ResultScene(rootStage, model, status)
                .showScene(false);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }

        for (TextObject to : textObjects) {
            to.dispose();
        }
    }

    /**
     * Every text is created through here so disposeScene can release it.
     */
    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }
}
