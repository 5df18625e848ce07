/*
 * Shows a character's friendship window and adds the pending friendship points to that character
 * one point per frame, updating the progress bar and the points-to-next-level text as it goes.
 * initScene must run before act, because act and skipCountDown use the bar, labels and nextLevel
 * group that it creates. When FriendShipManager reports a level-up, act grants any heart reward,
 * opens a LevelupScene and pauses until that scene's callback clears the level-up flags. Taps, the
 * close button and back skip ahead to the next level or to the end, and OK closes the scene once
 * counting has finished.
 */
package com.quatera.android.alice.gameobject.friendship;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.FriendShipBar;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendShipScene extends SceneObject {
    private final FriendShipManager manager;
    private final int charaId;

    private final List<TextObject> textObjects = new ArrayList<>();

    private TextureAtlas popupAtlas;
    private TextureAtlas commonAtlas;
    private final Runnable onclose;

    private final boolean isFirst;

    private boolean isLevelup;

    /**
     * Points still to be added. It starts at the constructor's addPoint and is lowered both by act
     * and by skipCountDown.
     */
    private int countDown;
    /**
     * Time since counting started or resumed. Counting ticks only once this reaches
     * COUNTDOWN_WATE_TIME, and the level-up callback resets it to 0 so that the wait repeats.
     */
    private float totalDelta;

    private TextObject toPointOfNextLevel;
    private TextObject toCharaMessage;

    private FriendShipBar progressBar;
    /**
     * Time since the last tick sound. It starts at SE_WAIT_TIME so that the first tick after the
     * wait already exceeds it and plays the sound.
     */
    private float seDeleta = SE_WAIT_TIME;

    private final Group contentsLayer = new Group();
    /**
     * True once no more points will be added. From then on act skips all counting work.
     */
    boolean isCountDownEnd;
    private CommonButton okButton;
    private Group nextLevel;

    /**
     * True while a LevelupScene is open. act stops counting until that scene's callback clears it.
     */
    private boolean isShowLvUpScene;

    private static final float COUNTDOWN_WATE_TIME = 1.5f;
    private static final float SE_WAIT_TIME = 0.5f;

    static final String[] ATLASES = {
            AtlasConstants.COMMON(),
            AtlasConstants.POPUP()};


    public FriendShipScene(RootStage rootStage, int charaId, int addPoint, Runnable onClose) {
        super(rootStage);
        this.charaId = charaId;
        this.countDown = addPoint;
        this.onclose = onClose;
        // Only an addPoint of exactly 50 sets the flag that is passed to every addFriendPoint
        // call.
        this.isFirst = addPoint == 50;
        this.manager = new FriendShipManager(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // The head atlas is loaded through rootStage.assetManager, not the passed manager, and
        // disposeScene does not unload it. finishLoading blocks until both loads complete.
        rootStage.assetManager.load(AtlasConstants.HEAD(), TextureAtlas.class);
        assetManager.finishLoading();
        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        // Tapping anywhere on the content layer skips counting, the same as the close button
        // before OK appears.
        contentsLayer.addListener(new ActorGestureListener(20, 0.2f, 1.0f, 0.15f) {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                skipCountDown();
            }
        });

        SpriteObject so = new SpriteObject(popupAtlas.findRegion("friendship_bg"));
        contentsLayer.addActor(so);
        PositionUtils.setCenter(so);

        Group group = makeInfomationWindow();
        contentsLayer.addActor(group);
        PositionUtils.setCenterRelativePosition(group, 0, 100);

        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(charaId);
        String text = rootStage.localizableUtil.getText("friendship_11", msd.getName(rootStage));
        TextObject to = makeTextObject(512, 128);
        contentsLayer.addActor(to);
        to.setColor(Color.BLACK);
        to.setText(text, 16f, TextObject.TextAlign.CENTER, -1);
        PositionUtils.setCenterRelativePosition(to, 0, -60);

        okButton = new CommonButton(assetManager, "OK") {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        // OK is shown at once only when the character is already at max level. Otherwise act
        // reveals it after the last point is added.
        okButton.setVisible(this.manager.isMaxLevel(charaId));
        contentsLayer.addActor(okButton);
        PositionUtils.setCenterRelativePosition(okButton, 0, -160);

        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                // The close button doubles as a skip control. It closes the scene only once OK is
                // visible; before that it calls skipCountDown.
                if (okButton.isVisible()) {
                    rootStage.seManager.play("button_tap2");
                    closeScene();
                } else {
                    skipCountDown();
                }
            }
        };
        contentsLayer.addActor(close);
        PositionUtils.setRight(close, 15);
        PositionUtils.setTop(close, 13);

        // At max level, counting never starts, so act does nothing beyond super.act.
        isCountDownEnd = this.manager.isMaxLevel(charaId);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (isCountDownEnd) return;
        totalDelta += delta;
        // Counting waits 1.5 seconds after opening or after each level-up. skipCountDown bypasses
        // this wait by setting totalDelta straight to the limit.
        if (totalDelta < COUNTDOWN_WATE_TIME) {
            return;
        }

        seDeleta += delta;

        // While the level-up scene is open, time keeps accumulating but no points are added and no
        // second level-up is triggered. Re-entry is blocked because isShowLvUpScene stays true
        // until the callback runs.
        if (isShowLvUpScene) {
            return;
        }

        // isLevelup is set by the previous frame's addFriendPoint or by skipCountDown. The heart
        // reward is granted here, before the LevelupScene is created, and that scene only displays
        // it.
        if (this.isLevelup) {
            FriendShipManager.Reward reward = this.manager.getReward(this.charaId);
            if (reward.heart > 0) {
                this.rootStage.userData.addHeart(reward.heart);
            }
            goToLevelUpScene();
            progressBar.updateProgress();
            boolean showNext = true;
            if (this.manager.isMaxLevel(charaId)) {
                showNext = false;
            }
            nextLevel.setVisible(showNext);
            this.rootStage.saveDataManager.requestSave();
            return;
        }

        // Reached once every point has been added. The save is requested and OK appears.
        if (this.countDown <= 0) {
            this.rootStage.saveDataManager.requestSave();
            isCountDownEnd = true;
            okButton.setVisible(true);
            return;
        }
        this.countDown--;
        // Exactly one point per frame is added. For example, an addPoint of 30 takes 30 frames
        // after the wait, unless a level-up pauses it midway.
        this.isLevelup = this.manager.addFriendPoint(charaId, 1, isFirst);
        // The sound is rate-limited: it plays only when more than 0.5 seconds have passed since
        // the last play, however many points tick in between.
        if (SE_WAIT_TIME < seDeleta) {
            rootStage.seManager.play("use_heart");
            seDeleta = 0;
        }
        if (toPointOfNextLevel != null) {
            toPointOfNextLevel.setText(this.getPointText(), 20, TextObject.TextAlign.RIGHT, -1, -1, 255);
        }
        this.progressBar.updateProgress();
    }

    private void skipCountDown() {
        // Skipping is ignored after counting ends and while a level-up is pending or on screen.
        // isLevelup stays true until the LevelupScene callback clears it.
        if (okButton.isVisible() || isLevelup) {
            return;
        }
        int pointNextLevel = manager.getPointToNextLevel(charaId);
        // Example with countDown 30 and 12 points needed: 12 are added, 18 remain, and the next
        // act opens the level-up scene. If 40 were needed instead, all 30 are added, countDown
        // becomes 0, and the next act ends counting.
        if (pointNextLevel <= countDown) {
            manager.addFriendPoint(charaId, pointNextLevel, isFirst);
            toPointOfNextLevel.setText(this.getPointText(), 20, TextObject.TextAlign.RIGHT, -1, -1, 255);
            nextLevel.setVisible(!manager.isMaxLevel(charaId));
            countDown -= pointNextLevel;
            isLevelup = true;
        } else {
            manager.addFriendPoint(charaId, countDown, isFirst);
            toPointOfNextLevel.setText(this.getPointText(), 20, TextObject.TextAlign.RIGHT, -1, -1, 255);
            countDown = 0;
        }
        progressBar.updateProgress();
        // Setting totalDelta to the limit lets the very next act handle the level-up or the end
        // without the 1.5 second wait.
        totalDelta = COUNTDOWN_WATE_TIME;
    }

    private void goToLevelUpScene() {
        isShowLvUpScene = true;
        // The callback runs when LevelupScene closes. It restarts the wait, refreshes the
        // character message for the new level, and stops counting with OK shown if max level was
        // reached.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                isShowLvUpScene = false;
                totalDelta = 0;
                isLevelup = false;
                toCharaMessage.setText(getCharaMessage(), 13, TextObject.TextAlign.LEFT, 290);
                okButton.setVisible(manager.isMaxLevel(charaId));
                isCountDownEnd = manager.isMaxLevel(charaId);
            }
        };
        LevelupScene lvupscene = new LevelupScene(rootStage, this.charaId, callback);
        lvupscene.showScene(false);
    }

    private String getPointText() {
        int point = manager.getPointToNextLevel(charaId);
        // A value of Integer.MAX_VALUE from the manager is shown as an empty label instead of a
        // number.
        return point == Integer.MAX_VALUE ? "" : String.valueOf(point);
    }

    @Override
    public void closeScene() {
        closeScene(this.onclose);
    }

    @Override
    public void onBack() {
        // Back behaves exactly like the close button: it closes once OK is visible and skips
        // otherwise.
        if (okButton.isVisible()) {
            rootStage.seManager.play("button_tap2");
            closeScene();
        } else {
            skipCountDown();
        }
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        // Every TextObject made through makeTextObject is in this list, so all of them are
        // disposed here.
        for (TextObject to : textObjects) {
            to.dispose();
        }
        progressBar.dispose();
    }

    /**
     * Builds the window group sized to the scaled window sprite. It assigns toCharaMessage,
     * progressBar, nextLevel and toPointOfNextLevel, which act and skipCountDown later update.
     */
    private Group makeInfomationWindow() {
        Group result = new Group();

        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(charaId);

        SpriteObject so = new SpriteObject(popupAtlas.findRegion("friendship_window"));
        result.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
        result.addActor(so);
        PositionUtils.setCenter(so);

        TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(getCharKey());
        SpriteObject head = new SpriteObject(ar);
        // The head sprite is drawn at half its existing scale.
        head.setScale(head.getScaleX() * 0.5f);
        result.addActor(head);
        PositionUtils.setLeft(head, 30);
        PositionUtils.setBottom(head, 15);

        toCharaMessage = makeTextObject(512, 64);
        toCharaMessage.setColor(Color.BLACK);
        toCharaMessage.setText(getCharaMessage(), 13, TextObject.TextAlign.LEFT, 290);
        result.addActor(toCharaMessage);
        PositionUtils.setCenterRelativePosition(toCharaMessage, 260, 70);

        TextObject to = makeTextObject(256, 64);
        to.setColor(Color.WHITE);
        to.setText(msd.getName(rootStage), 18f, TextObject.TextAlign.LEFT, -1, -1, 255);
        result.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 50, 10);

        progressBar = new FriendShipBar(rootStage, commonAtlas, popupAtlas, charaId);
        result.addActor(progressBar);
        PositionUtils.setCenterRelativePosition(progressBar, 0, -60);

        //次のレベルまで
        nextLevel = new Group();
        nextLevel.setSize(200, 100);
        // The next-level group starts hidden at max level. act and skipCountDown re-evaluate this
        // after each level-up.
        nextLevel.setVisible(!this.manager.isMaxLevel(charaId));
        result.addActor(nextLevel);
        PositionUtils.setCenterRelativePosition(nextLevel, 270, -40);

        to = makeTextObject(256, 32);
        // These labels override the 1.5 scale that makeTextObject applies.
        to.setScale(1.0f);
        to.setColor(Color.WHITE);
        String text = rootStage.localizableUtil.getText("friendship_3");
        to.setText(text, 18f, TextObject.TextAlign.LEFT, -1, -1, 255);
        nextLevel.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 30, 40);

        to = makeTextObject(256, 32);
        to.setScale(1.0f);
        to.setColor(Color.WHITE);
        text = rootStage.localizableUtil.getText("friendship_4");
        to.setText(text, 18f, TextObject.TextAlign.LEFT, -1, -1, 255);
        nextLevel.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 30, 15);

        toPointOfNextLevel = makeTextObject(128, 64);
        toPointOfNextLevel.setColor(Color.WHITE);
        toPointOfNextLevel.setText(getPointText(), 20f, TextObject.TextAlign.RIGHT, -1, -1, 255);
        nextLevel.addActor(toPointOfNextLevel);
        PositionUtils.setCenterRelativePosition(toPointOfNextLevel, -65, -15);

        return result;
    }

    private TextObject makeTextObject(int w, int h) {
        // Every text object gets a 1.5 scale and is registered for disposal in disposeScene.
        TextObject to = new TextObject(w, h);
        to.setScale(1.5f);
        textObjects.add(to);
        return to;
    }

    private String getCharKey() {
        String s;
        // A few ids map to fixed head images and id 0 maps to null. Any other id takes its chara
        // card sprite file name with "card_" replaced by "head_".
        switch (charaId) {
            case 0:
                s = null;
                break;
            case 512:
                s = "head_card.png";
                break;
            case 597:
                s = "head_whiterabbit2.png";
                break;
            case 598:
                s = "head_caterpillar.png";
                break;
            case 599:
                s = "head_dinah.png";
                break;
            default:
                s = rootStage.dataHolders.charaHolder.findById(charaId).card_sprite_file.replace("card_", "head_");
        }
        return s;
    }

    private String getCharaMessage() {
        // The message number comes from the friendship row for the current level. For example,
        // charaId 597 with message_no 3 gives the key "friendship_chara_597_3".
        int messageNo = rootStage.dataHolders.friendShipHolder.findById(this.manager.getFriendLevel(charaId)).message_no;
        String key = String.format("friendship_chara_%d_%d", charaId, messageNo);
        return rootStage.localizableUtil.getText(key);
    }

}
