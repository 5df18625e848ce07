/*
 * Shows a confirmation popup for breeding a hybrid from two trees. The constructor checks the
 * player's two tree levels and coins against the Evolution's requirements and packs any shortfalls
 * into a bit mask. initScene reads that mask to colour the levels, add warning labels, pick the
 * message and grey out the yes button. Tapping yes charges the cost, grants the item, starts the
 * wait timer, calls the subclass hook updateTileBaseTime, advances quests and saves;
 * showHybridAnimation then runs in the callback passed to closeScene. Every TextObject made
 * through makeText is recorded so that disposeScene can free it along with both buttons, which
 * exist only after initScene.
 */
package com.quatera.android.alice.gameobject.hybrid;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Evolution;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

abstract class HybridConfirmScene extends SceneObject {
    /**
     * Only these atlases are loaded here and unloaded in disposeScene. POPUP and COMMON are read
     * with get but never loaded, so they must already be loaded when initScene runs.
     */
    private static final String[] ATLASES = {
            AtlasConstants.ANIMATION_UI(),
    };
    /**
     * Each shortfall flag is a separate bit so they can be OR-ed together: short on tree 2 and on
     * coins gives 2 | 4 = 6, and ENOUGH (0) means nothing is short.
     */
    private static final int ENOUGH = 0;
    private static final int SHORT_LV1 = 1;
    private static final int SHORT_LV2 = 2;
    private static final int SHORT_COIN = 4;

    /**
     * Formats a tree level for display, so level 3 shows as "Lv 3".
     */
    static final String LV_FORMAT = "Lv %d";

    protected final Evolution evolution;
    private final Group window = new Group();
    final List<TextObject> textObjects = new ArrayList<>();
    /**
     * Computed once in the constructor and never refreshed, so the layout reflects the player's
     * data at construction time.
     */
    private final int state;
    private CommonButton yesButton;
    private CommonButton noButton;

    public HybridConfirmScene(RootStage rootStage, Evolution evolution) {
        super(rootStage);
        this.evolution = evolution;

        // Each failed check ORs in its bit. For example, tree 1 too low and too few coins gives 1
        // | 4 = 5, which later disables the yes button and selects the combined warning text.
        int state = ENOUGH;
        if(!hasEnoughLv1()) {
            state |= SHORT_LV1;
        }
        if(!hasEnoughLv2()) {
            state |= SHORT_LV2;
        }
        if(!hasEnoughCoin()) {
            state |= SHORT_COIN;
        }
        this.state = state;
    }

    private boolean hasEnoughLv1() {
        // A level equal to the required level counts as enough. The same comparison for tree 2 and
        // the coin check below follow this rule.
        return rootStage.userData.getTreeLv(evolution.crop_id1) >= evolution.crop_lv1;
    }
    private boolean hasEnoughLv2() {
        return rootStage.userData.getTreeLv(evolution.crop_id2) >= evolution.crop_lv2;
    }
    private boolean hasEnoughCoin() {
        return rootStage.userData.coin >= evolution.evo_cost;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until every queued asset is loaded, so the get calls below do not run before the
        // atlases are ready.
        assetManager.finishLoading();

        TextureAtlas popupAtlas;
        TextureAtlas commonAtlas;
        {
            popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
            commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        }

        final float scale = 1.6f;
        {
            FillRectObject back = new FillRectObject(0x66);
            // Twice the game size, centred, so the dimming rectangle covers the whole screen
            // behind the popup.
            back.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
            addActor(back);
            PositionUtils.setCenter(back);
        }
        {
            this.addActor(window);

            final SpriteObject base = new SpriteObject(popupAtlas.findRegion("notification_menu"));
            final float baseScale = RootStage.TEXTURE_SCALE;
            base.setScale(scale * baseScale);
            // The window size comes from the sprite's unscaled size times both scale factors, so
            // that centring children inside the window lines them up with the visible popup frame.
            window.setSize(base.getWidth() * scale * baseScale, base.getHeight() * scale * baseScale);
            PositionUtils.setCenterRelativePosition(window, 0, -20);
            window.addActor(base);
            PositionUtils.setCenter(base);
        }
        {
            final String text = rootStage.localizableUtil.getText("new_hybrid10");
            noButton = new CommonButton(assetManager, text) {
                @Override
                public void onTap() {
                    // Closing through this button leaves user data untouched.
                    closeScene();
                    rootStage.seManager.play("button_tap2");
                }
            };
            window.addActor(noButton);
            PositionUtils.setCenterRelativePosition(noButton, -110f, 0);
            PositionUtils.setBottom(noButton, 40);
        }

        {
            final String text = rootStage.localizableUtil.getText("new_hybrid9");
            yesButton = new CommonButton(assetManager, text) {
                @Override
                public void onTap() {
                    // User data is updated and saved before the scene closes. The animation is
                    // deferred to the closeScene callback, so it starts only after the popup is
                    // dismissed.
                    updateUserData();
                    closeScene(new Runnable() {
                        @Override
                        public void run() {
                            showHybridAnimation();
                        }
                    });
                    rootStage.seManager.play("great_job");
                }
            };
            // Any set bit blocks confirmation. Because the button stops receiving taps,
            // updateUserData performs no sufficiency check of its own.
            if (state != ENOUGH) {
                yesButton.spriteObject.setColor(Color.GRAY);
                yesButton.setTouchable(Touchable.disabled);
            }
            window.addActor(yesButton);
            PositionUtils.setCenter(yesButton);
            PositionUtils.setCenterRelativePosition(yesButton, 110, 0);
            PositionUtils.setBottom(yesButton, 40);
        }

        {
            {
                // The shortfall bit decides whether makeTreeGroup shows the current level in red
                // and adds the required-level label.
                boolean shortLv1 = (state & SHORT_LV1) != 0;
                final TreeGroup tree = makeTreeGroup(evolution.crop_id1, evolution.crop_lv1, shortLv1);
                window.addActor(tree);
                PositionUtils.setCenterRelativePosition(tree, -220f, 100f);
            }
            {
                boolean shortLv2 = (state & SHORT_LV2) != 0;
                final TreeGroup tree = makeTreeGroup(evolution.crop_id2, evolution.crop_lv2, shortLv2);
                window.addActor(tree);
                PositionUtils.setCenterRelativePosition(tree, 220f, 100f);
            }
            {
                // The result tree is looked up with the Evolution's own id and drawn at scale 0.9,
                // larger than the 0.6 used for the two parent trees.
                final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(evolution.id);
                final TreeGroup tree = new TreeGroup(rootStage, msd, 0.9f);
                window.addActor(tree);
                PositionUtils.setCenterRelativePosition(tree, 0f, 120f);

                // The red warning under the result tree appears only when the coin bit is set,
                // independent of any level shortfall.
                if ((state & SHORT_COIN) != 0) {
                    final TextObject text = makeText(128, 32);
                    final String str = rootStage.localizableUtil.getText("new_hybrid19");
                    text.setText(str, 16f, TextObject.TextAlign.CENTER, -1, 0xFF0000FF, -1);
                    text.setScale(1.5f);
                    tree.addActor(text);
                    PositionUtils.setCenterRelativePosition(text, 0f, -100f);
                }

                final Group coinGroup = new Group();
                {
                    SpriteObject icon = new SpriteObject(commonAtlas.findRegion("coin_large"));
                    coinGroup.addActor(icon);
                    icon.setScale(1.142857142f);

                    // The extra 128 leaves room for the cost text, whose TextObject is 128 wide
                    // and is placed 55 from the group's left edge.
                    coinGroup.setSize(icon.getWidth() * icon.getScaleX() + 128, icon.getHeight() * icon.getScaleY());
                    PositionUtils.setCenter(icon);
                    PositionUtils.setLeft(icon, 0);
                }
                {
                    final TextObject cost = makeText(128, 32);
                    cost.setText(String.valueOf(evolution.evo_cost), 22f, TextObject.TextAlign.LEFT, -1, -1, 255);
                    cost.setScale(1.5f);
                    // This recomputes the coin check instead of reading state, so the colour
                    // reflects the player's coins when initScene runs.
                    cost.setColor(hasEnoughCoin() ? Color.WHITE : Color.RED);
                    coinGroup.addActor(cost);
                    PositionUtils.setCenter(cost);
                    PositionUtils.setLeft(cost, 55);
                }
                tree.addActor(coinGroup);
                PositionUtils.setCenter(coinGroup);
                PositionUtils.setBottom(coinGroup, 0);
            }
            {
                final SpriteObject leftArrow = makeArrow(true);
                window.addActor(leftArrow);
                PositionUtils.setCenterRelativePosition(leftArrow, -110f, 70f);
                final SpriteObject rightArrow = makeArrow(false);
                window.addActor(rightArrow);
                PositionUtils.setCenterRelativePosition(rightArrow, 110f, 70f);
            }

            // コメント
            {
                final TextObject text = makeText(256, 32);
                String str = rootStage.localizableUtil.getText("new_hybrid11");
                // The message is chosen by which bits are set: coins and a level short gives
                // new_hybrid12, only coins gives new_hybrid13, only a level gives new_hybrid14,
                // and nothing short keeps new_hybrid11. For example, state 2 shows new_hybrid14.
                if((state & SHORT_COIN) != 0 && (state & (SHORT_LV1 | SHORT_LV2)) != 0) {
                    str = rootStage.localizableUtil.getText("new_hybrid12");
                } else if((state & SHORT_COIN) != 0) {
                    str = rootStage.localizableUtil.getText("new_hybrid13");
                } else if((state & (SHORT_LV1 | SHORT_LV2)) != 0) {
                    str = rootStage.localizableUtil.getText("new_hybrid14");

                }
                text.setText(str, 14f, TextObject.TextAlign.CENTER, -1);
                text.setScale(1.6f);
                text.setColor(Color.BLACK);
                window.addActor(text);
                PositionUtils.setCenterRelativePosition(text, 0, -80);
            }

            // 完成までの時間表示
            if(state == ENOUGH) {
                final TextObject text = makeText(256, 32);
                // Integer division truncates, so 150 seconds shows as 2 minutes and anything under
                // 60 seconds shows as 0.
                final int min =  evolution.evo_sec / 60;
                final String str = rootStage.localizableUtil.getText("new_hybrid15", min);
                text.setText(str, 14f, TextObject.TextAlign.CENTER, -1);
                text.setScale(1.6f);
                text.setColor(Color.BLACK);
                window.addActor(text);
                PositionUtils.setCenterRelativePosition(text, 0, -130);
            }
            {
                final Group foodGroup = new Group();
                final TextureAtlas atlas = assetManager.get(AtlasConstants.ANIMATION_UI(), TextureAtlas.class);
                {
                    final SpriteObject bg = new SpriteObject(atlas.findRegion("sale_adjust_window"));
                    bg.setScale(0.71428573f);
                    foodGroup.addActor(bg);
                    foodGroup.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
                    PositionUtils.setCenter(bg);
                }
                {
                    // The food entry shares the Evolution's id, and its sprite_file name is
                    // resolved to a texture region through textureRegionMapping.
                    final Food food = rootStage.dataHolders.foodHolder.findById(evolution.id);
                    final TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByMarketSdName(food.sprite_file);
                    final SpriteObject foodSprite = new SpriteObject(region);
                    foodSprite.setScale(1.0f);
                    foodGroup.addActor(foodSprite);
                    PositionUtils.setCenterRelativePosition(foodSprite, 0, 20);
                }
                {
                    final TextObject text = makeText(128, 16);
                    final String str = rootStage.localizableUtil.getText("new_hybrid16");
                    text.setText(str, 14f, TextObject.TextAlign.CENTER, -1);
                    text.setScale(1.5f);
                    text.setColor(Color.BLACK);
                    foodGroup.addActor(text);
                    PositionUtils.setCenterRelativePosition(text, 0, -40);
                }
                window.addActor(foodGroup);
                // This sets the lower-left corner directly in window coordinates instead of using
                // the centring helpers used elsewhere.
                foodGroup.setPosition(-20, -10);
            }
        }
    }

    abstract void showHybridAnimation();

    abstract void updateTileBaseTime();

    /**
     * Builds one parent-tree column with the name at the top and the player's current level at the
     * bottom. displayRequiredLv turns the level red and adds the required level in the middle.
     */
    private TreeGroup makeTreeGroup(int cropId, int cropLv, boolean displayRequiredLv) {
        final MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(cropId);
        final TreeGroup tree = new TreeGroup(rootStage, msd, 0.6f);
        {
            final TextObject name = makeText(128, 32);
            String text = msd.getName(rootStage);
            name.setText(text, 14f, TextObject.TextAlign.CENTER, 124);
            name.setScale(1.5f);
            name.setColor(Color.BLACK);
            tree.addActor(name);
            PositionUtils.setCenter(name);
            PositionUtils.setTop(name, 0);
        }
        {
            // This is the player's current level, not the required one. The required value cropLv
            // appears only in the extra label when the tree is short.
            final int lv = rootStage.userData.getTreeLv(cropId);
            final TextObject level = makeLvTextObject(lv);
            if (displayRequiredLv) {
                level.setColor(Color.RED);
                final TextObject requiredLv = makeRequiredLvTextObject(cropLv);
                tree.addActor(requiredLv);
                PositionUtils.setCenterRelativePosition(requiredLv, 0, 0);
            }
            tree.addActor(level);
            PositionUtils.setCenter(level);
            PositionUtils.setBottom(level, 3);
        }
        return tree;
    }

    private TextObject makeLvTextObject(int level) {
        final TextObject to = makeText(128, 32);
        String text = String.format(LV_FORMAT, level);
        to.setText(text, 22f, TextObject.TextAlign.CENTER, -1, -1, 255);
        to.setScale(1.5f);
        to.setColor(1f, 1f, 1f, 1f);
        return to;
    }
    private TextObject makeRequiredLvTextObject(int level) {
        final TextObject to = makeText(128, 64);
        final String text = rootStage.localizableUtil.getText("new_hybrid21", level);
        to.setText(text, 16f, TextObject.TextAlign.CENTER, 118, 0xFF0000FF, -1);
        to.setScale(1.5f);
        return to;
    }

    /**
     * Both arrows use the same region and are mirrored when turnLeft is true. The atlas comes from
     * rootStage's asset manager, not the one passed to initScene.
     */
    private SpriteObject makeArrow(boolean turnLeft) {
        final TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        final SpriteObject so = new SpriteObject(commonAtlas.findRegion("wind_left"));
        so.setFlip(turnLeft);
        return so;

    }

    /**
     * Applies a confirmed hybrid: the cost is subtracted, the id is unlocked and one unit is added
     * to the warehouse. Then the wait timer is set and updateTileBaseTime lets the subclass react.
     * The tutorial step, quest progress and a save request follow.
     */
    private void updateUserData() {
        final UserData usr = rootStage.userData;
        // コインを減らす
        usr.addCoin(-evolution.evo_cost);
        // 倉庫に配置可能フラグを入れる
        usr.unlockedDeco.add(evolution.id);
        // 倉庫に入れる
        usr.addWarehouse(evolution.id, 1);
        // 時間経過タイマーの登録
        usr.hybridWaitSec = evolution.evo_sec;
        updateTileBaseTime();

        rootStage.tutorialManager.tutorial3_4();
        checkQuest(evolution.id);
        rootStage.saveDataManager.requestSave();
    }

    /**
     * Every text created through here is tracked in textObjects and disposed in disposeScene.
     */
    private TextObject makeText(int width, int height) {
        final TextObject to = new TextObject(width, height);
        this.textObjects.add(to);
        return to;
    }

    @Override
    public void onBack() {
        rootStage.seManager.play("button_tap2");
        super.onBack();
    }

    /**
     * Assumes initScene has run, because yesButton and noButton are created there.
     */
    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
        yesButton.dispose();
        noButton.dispose();
    }

    /**
     * Looks through quests of type 25 with sell_flag 1. Only the first one the player already has
     * progress on (index 0 or more) gains 1. A negative count from addQuestProgress is treated as
     * completion: it awards the quest's xp and coins and queues a QuestClear. The method returns
     * after that first match, so at most one quest advances per call. Every path ends with a save
     * request.
     */
    private void checkQuest(int buyId) {
        final List<Quest> quests = rootStage.dataHolders.questHolder.findByType(25);
        for (Quest q : quests) {
            if (q.sell_flag != 1) {
                continue;
            }
            int index = rootStage.userData.findQuestProgress(q);
            if (index < 0) {
                continue;
            }

            int count = rootStage.userData.addQuestProgress(q, 1);

            if (count < 0) {
                GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
                rootStage.userData.addCoin(q.coin);
                rootStage.saveDataManager.requestSave();
                final QuestClear qc = new QuestClear(rootStage, q);
                rootStage.gameData.questClearQueue.post(qc);
            }
            rootStage.saveDataManager.requestSave();
            return;
        }
        rootStage.saveDataManager.requestSave();
    }
}
