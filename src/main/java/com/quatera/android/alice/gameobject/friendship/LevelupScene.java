/*
 * Pop-up shown after a friendship level-up. It plays a sound and shows the new level, the
 * friendship XP increase with an effect, the heart reward when there is one, and OK and close
 * buttons. Closing by any route goes through closeScene. If the friend-story data has entries for
 * the character's current level, that method opens a StoryScene after this scene closes and hands
 * it the onClose callback. Otherwise it runs onClose directly. disposeScene releases the atlases,
 * every text object created here, and the effect.
 */
package com.quatera.android.alice.gameobject.friendship;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.FriendShipEffect;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.staticdata.FriendShip;
import com.quatera.android.alice.staticdata.FriendStory;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelupScene extends SceneObject {
    /**
     * Id of the character whose level-up is shown. It is used to look up the level, the reward,
     * the name and the story.
     */
    private final int charaId;
    private final FriendShipManager manager;

    private final List<TextObject> textObjects = new ArrayList<>();

    private TextureAtlas popupAtlas;
    private TextureAtlas commonAtlas;
    /**
     * Run once this pop-up, or the story that follows it, is done. FriendShipScene uses it to
     * resume counting.
     */
    private final Runnable onClose;

    /**
     * Created in makeXpRewardInfo. The null check in disposeScene covers disposal before initScene
     * has built it.
     */
    private FriendShipEffect effect;

    private final Group contentsLayer = new Group();
    static final String[] ATLASES = {
            AtlasConstants.COMMON(),
            AtlasConstants.POPUP()};

    public LevelupScene(RootStage rootStage, int charaId, Runnable onClose) {
        super(rootStage);
        this.charaId = charaId;
        this.onClose = onClose;
        this.manager = new FriendShipManager(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        // The level-up sound plays as soon as the scene starts building, before the atlases finish
        // loading.
        rootStage.seManager.play("level_up");

        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        assetManager.finishLoading();
        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        SpriteObject so = new SpriteObject(popupAtlas.findRegion("friendship_levelup_bg"));
        contentsLayer.addActor(so);
        PositionUtils.setCenter(so);

        Group group = makeTitle();
        contentsLayer.addActor(group);
        PositionUtils.setCenterRelativePosition(group, 0, 190);

        group = makeXpRewardInfo();
        contentsLayer.addActor(group);
        PositionUtils.setCenterRelativePosition(group, 0, 70);

        // The heart row is added only for a reward of at least one heart, matching the
        // reward.heart > 0 check before FriendShipScene grants it.
        if (1 <= manager.getReward(charaId).heart) {
            group = makeHeartRewardInfo();
            contentsLayer.addActor(group);
            PositionUtils.setCenterRelativePosition(group, 0, -50);
        }

        CommonButton okButton = new CommonButton(assetManager, "OK") {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        contentsLayer.addActor(okButton);
        PositionUtils.setCenterRelativePosition(okButton, 0, -190);

        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        contentsLayer.addActor(close);
        PositionUtils.setRight(close, 15);
        PositionUtils.setTop(close, 13);
    }

    /**
     * Back closes the same way as both buttons, so the story check still applies.
     */
    @Override
    public void onBack() {
        closeScene();
    }

    @Override
    public void closeScene() {
        // The story check and the row lookup both use the level as it is at close time. The
        // looked-up row is captured so that its friend_story_id can be passed to StoryScene after
        // this scene closes.
        if (existStory()) {
            FriendShip data = rootStage.dataHolders.friendShipHolder.findById(this.manager.getFriendLevel(charaId));
            closeScene(new Runnable() {
                @Override
                public void run() {
                    StoryScene storyScene = new StoryScene(rootStage, charaId, data.friend_story_id, onClose);
                    storyScene.showStory();
                }
            });
        } else {
            closeScene(onClose);
        }
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
        if (effect != null) {
            effect.dispose();
        }
    }

    /**
     * Returns false when there is no friendship row for the current level or no story entries for
     * that character and story id, and true otherwise.
     */
    private boolean existStory() {
        boolean exists = false;
        FriendShip data = rootStage.dataHolders.friendShipHolder.findById(this.manager.getFriendLevel(charaId));
        if (data != null) {
            List<FriendStory> story = rootStage.dataHolders.friendStoryHolder.findBy(charaId, data.friend_story_id);
            if (!story.isEmpty()) {
                exists = true;
            }
        }
        return exists;
    }

    private Group makeTitle() {
        Group result = new Group();
        result.setSize(600, 80);
        String text = rootStage.localizableUtil.getText("friendship_5");
        TextObject to = makeTextObject(256, 64);
        to.setText(text, 26f, TextObject.TextAlign.CENTER, -1, 0xff53b8ff, 255);
        result.addActor(to);
        PositionUtils.setCenterRelativePosition(to, -30, 0);

        Group group = new Group();
        // The icon and level number share a group scaled to 0.95, so they shrink together.
        group.setScale(0.95f);
        result.addActor(group);
        PositionUtils.setCenterRelativePosition(group, 200, 0);

        SpriteObject heart = new SpriteObject(commonAtlas.findRegion("sale_percent_icon"));
        heart.setScale(heart.getScaleX() * 0.7f);
        // Sizing the sprite to its scaled dimensions makes setCenter place it by the size that is
        // actually drawn.
        heart.setSize(heart.getWidth() * heart.getScaleX(), heart.getHeight() * heart.getScaleY());
        group.addActor(heart);
        PositionUtils.setCenter(heart);

        // The level read here is the level after the level-up.
        int level = this.manager.getFriendLevel(charaId);
        to = makeTextObject(32, 32);
        to.setText(String.valueOf(level), 24f, TextObject.TextAlign.CENTER, -1, -1, 255);
        group.addActor(to);
        PositionUtils.setCenterRelativePosition(to, -5, 5);

        return result;
    }

    private Group makeXpRewardInfo() {
        Group result = new Group();

        result.setSize(600, 80);

        effect = new FriendShipEffect(rootStage, commonAtlas, popupAtlas, charaId);
        result.addActor(effect);
        PositionUtils.setCenterRelativePosition(effect, -150, 0);

        // The XP gain is the difference in xp_add between this level's row and the previous
        // level's row. For example, 25 now and 10 before shows 15. A row for the level below the
        // current one must exist.
        FriendShip before = rootStage.dataHolders.friendShipHolder.findById(this.manager.getFriendLevel(charaId)-1);
        FriendShip now = rootStage.dataHolders.friendShipHolder.findById(this.manager.getFriendLevel(charaId));

        String text = rootStage.localizableUtil.getText("friendship_10", now.xp_add - before.xp_add);

        TextObject to = makeTextObject(256, 64);
        to.setColor(Color.BLACK);
        to.setText(text, 16f, TextObject.TextAlign.CENTER, -1);
        result.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 170, 5);

        return result;
    }

    private Group makeHeartRewardInfo() {
        Group result = new Group();

        result.setSize(600, 80);

        SpriteObject so = new SpriteObject(commonAtlas.findRegion("heart_large"));
        result.addActor(so);
        PositionUtils.setCenterRelativePosition(so, -150, 0);

        // The text takes the character's name and the heart count from the same getReward call
        // that decided, in initScene, to show this row.
        String text = rootStage.localizableUtil.getText("friendship_7", this.getCharaName(), this.manager.getReward(this.charaId).heart);

        TextObject to = makeTextObject(256, 64);
        to.setColor(Color.BLACK);
        to.setText(text, 16f, TextObject.TextAlign.CENTER, -1);
        result.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 170, 5);

        return result;
    }

    private TextObject makeTextObject(int w, int h) {
        // Each text object is scaled to 1.5 and tracked so that disposeScene can dispose it.
        TextObject to = new TextObject(w, h);
        to.setScale(1.5f);
        textObjects.add(to);
        return to;
    }

    private String getCharaName() {
        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(charaId);
        return msd.getName(rootStage);
    }
}
