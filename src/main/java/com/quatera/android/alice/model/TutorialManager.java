/*
 * Runs the game's guided tutorials (three numbered sequences plus a level-based one) and the
 * level-up story messages. Progress is kept in the counters rootStage.userData.tutorial, tutorial2
 * and tutorial3, and each public step method does its work only when its counter is at the
 * expected value. A typical step removes the current pointer, shows a TutorialStoryScene, and in
 * that scene's completion Runnable advances the counter and places a new animated arrow sprite.
 * Every step shares the single arrow field, so removeArrow must run before a new arrow is created
 * or the old sprite stays attached to its parent.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.farm.DecoStatus;
import com.quatera.android.alice.gameobject.hybrid.HybridTarget;
import com.quatera.android.alice.gameobject.sell.SellScene;
import com.quatera.android.alice.gameobject.shop.ShopConstants;
import com.quatera.android.alice.gameobject.story.TutorialStoryScene;
import com.quatera.android.alice.model.api.ApiUploadFarm;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.XpLv;
import com.quatera.android.alice.utils.MapUtil;

import java.util.Map;

public class TutorialManager {
    private final RootStage rootStage;
    /**
     * Kept only so tutorial1_1b can advance the opening story; it is null until tutorial1_1 has
     * run.
     */
    TutorialStoryScene initialStory;
    /**
     * The one pointer sprite for every step; createArrow replaces it with a fresh, unattached
     * sprite each time.
     */
    public SpriteObject arrow;

    public TutorialManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void tutorial1_1() {
        // Runs only from counter 0. The counter is set to 1 at once, so repeated calls while the
        // story is open do nothing; the completion callback sets 2 and chains straight into
        // tutorial1_2.
        if (rootStage.userData.tutorial == 0) {
            rootStage.userData.tutorial = 1;
            // Dropping the reference makes removeArrow a no-op until a new arrow is made.
            arrow = null;
            initialStory = new TutorialStoryScene(rootStage, 1, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 2;
                    tutorial1_2();
                }
            });
            initialStory.setVisible(true);
            // Unlike later steps, this story is added to the popup layer directly instead of
            // through showStory.
            rootStage.gameData.popupLayer.addActor(initialStory);
            return;
        }
    }

    public void tutorial1_1b() {
        // Does nothing before tutorial1_1 has created the opening story.
        if (initialStory != null) {
            initialStory.nextStory();
        }
    }

    public void tutorial1_2() {
        if (rootStage.userData.tutorial == 2) {
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 2, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 3;
                    // Tile (41, 41) gives arrow position x = 0*120 + 4040 = 4040 and y = 6850 -
                    // 82*60 + 40 = 1970 on the farm's arrow layer.
                    setupArrowRight(41, 41);
                    setArrowSwingAction();
                }
            });
            tss.showStory();
        }
    }

    public void tutorial1_3() {
        if (rootStage.userData.tutorial == 3) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 3, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 4;
                    // Tile (42, 38) gives x = 4*120 + 4040 = 4520 and y = 6850 - 80*60 + 40 =
                    // 2090; the arrow is then tilted and bobs diagonally instead of swinging
                    // sideways.
                    setupArrowRight(42, 38);
                    arrow.setRotation(-45f);
                    Action action = Actions.forever(Actions.sequence(Actions.moveBy(-100, 100, 0.5f, Interpolation.sine), Actions.moveBy(100, -100, 0.5f, Interpolation.sine)));
                    arrow.addAction(action);
                }
            });
            tss.showStory();
        }
    }

    public void tutorial1_4() {
        if (rootStage.userData.tutorial == 4) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 4, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 5;
                    createArrow();
                    setArrowSwingAction();
                    // The shop button is shown before the arrow is made its child, so the arrow's
                    // position below is relative to the button.
                    rootStage.gameData.farmScene.shopButton.setVisible(true);
                    rootStage.gameData.farmScene.shopButton.addActor(arrow);
                    arrow.setPosition(-200f, 0f);
                    // Progress up to counter 5 is queued for saving here.
                    rootStage.saveDataManager.requestSave();
                }
            });
            tss.showStory();
        }
    }

    public void tutorial1_5() {
        if (rootStage.userData.tutorial == 5) {
            removeArrow();
            // The shop button is hidden again once this step is reached.
            rootStage.gameData.farmScene.shopButton.setVisible(false);
            rootStage.userData.tutorial = 6;
            createArrow();
            arrow.setFlip(true);
            Action action = Actions.forever(Actions.sequence(Actions.moveBy(100, 0f, 0.5f, Interpolation.sine), Actions.moveBy(-100, 0f, 0.5f, Interpolation.sine)));
            arrow.addAction(action);
        }
    }

    public void tutorial1_6() {
        // Only clears the arrow and advances the counter; no story is shown.
        if (rootStage.userData.tutorial == 6) {
            removeArrow();
            rootStage.userData.tutorial = 7;
        }
    }

    public void tutorial1_7() {
        if (rootStage.userData.tutorial == 7) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 5, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 8;
                    // Both stay 0 when no tile holds the tutorial item, which the check below uses
                    // to skip the arrow.
                    int x = 0;
                    int y = 0;
                    // find the first tile with id 301
                    search:
                    for (TileData[] row : rootStage.userData.tileData) {
                        for (TileData td : row) {
                            if (td.id == ShopConstants.TUTORIAL_SWEET_ID) {
                                x = td.x;
                                y = td.y;
                                break search;
                            }
                        }
                    }
                    // A found tile at (0, 0) also fails this test, so no arrow is shown for it
                    // either.
                    if (x + y > 0) {
                        createArrow();
                        setupArrowRight(x, y);
                        setArrowSwingAction();
                    }
                }
            });
            tss.showStory();
        }
    }

    public void tutorial1_8() {
        if (rootStage.userData.tutorial == 8) {
            removeArrow();
            rootStage.userData.tutorial = 9;
            createArrow();
            // The arrow is rotated and bobs vertically.
            arrow.setRotation(-90);
            arrow.setPosition(-20, 330);
            Action action = Actions.forever(Actions.sequence(Actions.moveBy(0f, 100, 0.5f, Interpolation.sine), Actions.moveBy(0f, -100, 0.5f, Interpolation.sine)));
            arrow.addAction(action);
        }
    }

    public void tutorial1_9() {
        if (rootStage.userData.tutorial == 9) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 6, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 10;
                    rootStage.gameData.farmScene.questButton.setVisible(true);
                    createArrow();
                    // The quest button is made visible first; the arrow is its child, so (30, 0)
                    // is relative to the button.
                    rootStage.gameData.farmScene.questButton.addActor(arrow);
                    arrow.setPosition(30f, 0f);
                    arrow.setFlip(true);
                    Action action = Actions.forever(Actions.sequence(Actions.moveBy(100, 0f, 0.5f, Interpolation.sine), Actions.moveBy(-100, 0f, 0.5f, Interpolation.sine)));
                    arrow.addAction(action);
                }
            });
            tss.showStory();
        }
    }

    /**
     * The caller passes the row Group the arrow should point into; the arrow is attached to it
     * only after the story closes.
     */
    public void tutorial1_10(final Group row) {
        if (rootStage.userData.tutorial == 10) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 7, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial = 11;
                    createArrow();
                    // Offset (200, -200) is in the row's own coordinates.
                    arrow.setX(200f);
                    arrow.setY(-200f);
                    arrow.setRotation(90f);
                    Action action = Actions.forever(Actions.sequence(Actions.moveBy(0f, -100, 0.5f, Interpolation.sine), Actions.moveBy(0f, 100, 0.5f, Interpolation.sine)));
                    arrow.addAction(action);
                    row.addActor(arrow);
                }
            });
            tss.showStory();
        }
    }

    public void tutorial1_10a() {
        // Clears the arrow but leaves the counter at 11, so tutorial1_11 can still run afterwards.
        if (rootStage.userData.tutorial == 11) {
            removeArrow();
        }
    }

    public void tutorial1_11() {
        if (rootStage.userData.tutorial == 11) {
            removeArrow();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 8, new Runnable() {
                @Override
                public void run() {
                    tutorial1_End();
                }
            });
            tss.showStory();
        }
    }

    private void tutorial1_End() {
        removeArrow();

        // 100 marks tutorial 1 as finished; it is saved immediately, before the upload starts.
        rootStage.userData.tutorial = 100;
        rootStage.saveDataManager.saveImmediate();
        rootStage.gameData.farmScene.refershIcons();
        Platform.log("end tutorial 1");

        // The upload callbacks only log, so a failed upload does not undo the finished state.
        MapUtil.sendMapData(rootStage, rootStage.userData, new ApiUploadFarm(Gdx.net) {
            @Override
            public void onSuccess(String responseBody) {
                Platform.log("send farm succes");
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                Platform.log("send farm failure");
            }
        });
    }

    // ------------------------------

    public void tutorial2_1(final int tx, final int ty) {
        // The <= test lets this step restart from 0 or 1. The counter is set to 1 before the story
        // appears.
        if (rootStage.userData.tutorial2 <= 1) {
            rootStage.userData.tutorial2 = 1;
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 9, new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the story closes, because the counter may have moved past 2
                    // in the meantime.
                    if (rootStage.userData.tutorial2 <= 2) {
                        rootStage.userData.tutorial2 = 2;
                        setupArrowRight(tx, ty);
                        // The arrow is moved 180 right and 40 up from the tile position, then
                        // rotated and bobbed vertically.
                        arrow.setX(arrow.getX() + 180);
                        arrow.setY(arrow.getY() + 40);
                        arrow.setRotation(-90f);
                        Action action = Actions.forever(Actions.sequence(Actions.moveBy(0f, 100, 0.5f, Interpolation.sine), Actions.moveBy(0f, -100, 0.5f, Interpolation.sine)));
                        arrow.addAction(action);
                        // Saved immediately rather than queued.
                        rootStage.saveDataManager.saveImmediate();
                    }
                }
            });
            tss.showStory(true);
        }
    }

    public void tutorial2_2(Group orderGroup) {
        // Any value up to 4 is accepted, so this step can repeat; the counter is set to 3 each
        // time.
        if (rootStage.userData.tutorial2 <= 4) {
            removeArrow();
            rootStage.userData.tutorial2 = 3;

            createArrow();
            arrow.setPosition(-150f, 100f);
            setArrowSwingAction();
            orderGroup.addActor(arrow);
        }
    }

    public void tutorial2_3(Group execButton, final SellScene.OrderController oc) {
        // Sets the counter to 4, the value tutorial2_4 requires.
        if (rootStage.userData.tutorial2 <= 4) {
            removeArrow();
            rootStage.userData.tutorial2 = 4;

            createArrow();
            arrow.setPosition(-200f, 20f);
            setArrowSwingAction();
            execButton.addActor(arrow);

            // make sure the player holds enough of each food the current order needs
            MarketOrder.OrderChara redy = oc.getCurrentOrderChara();
            // For each food id and amount the current order needs, a shortfall is topped up by
            // adding the full amount, not the difference. For example, needing 5 while holding 2
            // adds 5, leaving 7. The same order is then selected again after each top-up.
            for (Map.Entry<Integer, Integer> entry : redy.foods.entrySet()) {
                Platform.log("Add cost foods forcely");
                Integer foodId = entry.getKey();
                int cost = entry.getValue();
                if (cost > rootStage.userData.getFoodCount(foodId)) {
                    rootStage.userData.addFood(foodId, cost);
                    oc.selectOrder(redy);
                }
            }
        }
    }

    public void tutorial2_4() {
        // Requires exactly 4. The counter is set to 100 and saved before the closing story, so
        // leaving during the story still counts as finished.
        if (rootStage.userData.tutorial2 == 4) {
            removeArrow();
            rootStage.userData.tutorial2 = 100;
            rootStage.saveDataManager.saveImmediate();
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 10, new Runnable() {
                @Override
                public void run() {
                    tutorial2_End();
                }
            });
            tss.showStory(true);
        }
    }

    private void tutorial2_End() {
        removeArrow();

        rootStage.userData.tutorial2 = 100;
        rootStage.saveDataManager.saveImmediate();
        // Finishing tutorial 2 reveals the mini-game button with a blink.
        rootStage.gameData.farmScene.miniGameButton.setVisible(true);
        rootStage.gameData.farmScene.miniGameButton.setBlink(true);
        Platform.log("end tutorial 2");
    }
    // ------------------------------

    public void tutorial3_1(final int storyId) {
        // The story id comes from the caller (tutorial_story passes 11). On completion the counter
        // becomes 2 and placement of the first market item with effect code 33 begins. Only a
        // successful placement records the purchase and chains tutorial3_2; the second Runnable is
        // empty.
        if (rootStage.userData.tutorial3 <= 1) {
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, storyId, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial3 = 2;
                    // get(0) throws if no market entry has effect code 33.
                    final MarketSd synthesis = rootStage.dataHolders.marketSdHolder.findByEffectCode(33).get(0);
                    rootStage.saveDataManager.requestSave();
                    rootStage.gameData.farmScene.startNewDeco(synthesis, true, new Runnable() {
                        @Override
                        public void run() {
                            rootStage.userData.buyFlag.add(synthesis.id);
                            tutorial3_2();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            tss.showStory(true);
        }
    }

    public void tutorial3_2() {
        if (rootStage.userData.tutorial3 <= 2) {
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 12, new Runnable() {
                @Override
                public void run() {
                    rootStage.userData.tutorial3 = 3;
                    rootStage.saveDataManager.requestSave();
                    // Opens the hybrid view on the first tile whose item has effect code 33; the
                    // return exits both loops after that first match.
                    for (TileData[] row : rootStage.userData.tileData) {
                        for (TileData td : row) {
                            if (td.msd != null && td.msd.effect_code == 33) {
                                rootStage.gameData.farmScene.farm.showHybrid(td);
                                return;
                            }
                        }
                    }
                }
            });
            tss.showStory(true);
        }
    }

    public void tutorial3_3(HybridTarget target) {
        // The arrow is attached to the hybrid target, so (140, 130) is in the target's
        // coordinates; the counter then becomes 4 and a save is queued.
        if (rootStage.userData.tutorial3 <= 3) {
            removeArrow();
            createArrow();
            arrow.setPosition(140f, 130f);
            arrow.setFlip(true);
            Action action = Actions.forever(Actions.sequence(Actions.moveBy(100, 0f, 0.5f, Interpolation.sine), Actions.moveBy(-100, 0f, 0.5f, Interpolation.sine)));
            arrow.addAction(action);
            target.addActor(arrow);
            rootStage.userData.tutorial3 = 4;
            rootStage.saveDataManager.requestSave();
        }
    }

    public void tutorial3_4() {
        if (rootStage.userData.tutorial3 <= 4) {
            removeArrow();
            // 100 marks the hybrid steps done but still lets tutorial3_100 show its closing story.
            rootStage.userData.tutorial3 = 100;
            rootStage.saveDataManager.requestSave();
        }
    }

    public void tutorial3_100() {
        // Accepts 100 and below. tutorial3_End sets 101, so once the closing story has completed
        // this step no longer runs.
        if (rootStage.userData.tutorial3 <= 100) {
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 13, new Runnable() {
                @Override
                public void run() {
                    tutorial3_End();
                }
            });
            tss.showStory(true);
        }
    }

    private void tutorial3_End() {
        removeArrow();
        rootStage.userData.tutorial3 = 101;
        rootStage.saveDataManager.saveImmediate();
        Platform.log("end tutorial 3");
    }

    // -----------------

    public void messageOnly(int storyId) {
        // Any exception while building or showing the story is only logged with its id.
        try {
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, storyId, new Runnable() {
                @Override
                public void run() {
                }
            });
            tss.showStory(true);
        } catch (Exception e) {
            Platform.logE("tutorial story error /Id=" + storyId, e);
        }
    }

    public void tutorial_story() {
        // Looks up the story tied to the player's current level. Id 11 starts tutorial 3, any
        // other positive id is a plain message, and 0 or less shows nothing.
        XpLv xplv = rootStage.dataHolders.xpLvHolder.findByLv(rootStage.userData.lv);
        if (xplv.story_id > 0) {
            switch (xplv.story_id) {
                case 11: {
                    tutorial3_1(xplv.story_id);
                    break;
                }
                default:
                    messageOnly(xplv.story_id);
                    break;
            }
        }
    }

    // ------------------
    // Tutorial4

    public void tutorial4_1(int lvUpCost, SelectiveButton lvupButton) {
        // Tutorial 4 has no counter. It is offered while no food tree is above level 1 and the
        // player holds at least lvUpCost mushrooms.
        if (canStartTutorial4(lvUpCost)) {
            removeArrow();

            createArrow();
            arrow.setRotation(-90);
            arrow.setPosition(-20, 330);
            Action action = Actions.forever(Actions.sequence(Actions.moveBy(0f, 100, 0.5f, Interpolation.sine), Actions.moveBy(0f, -100, 0.5f, Interpolation.sine)));
            arrow.addAction(action);
            lvupButton.addActor(arrow);
        }
    }

    public void tutorial4_2(int lvUpCost, DecoStatus decoStatus) {
        if (canStartTutorial4(lvUpCost)) {
            // クリック(タップ)しない限り何もできない状態にするため、操作レイヤを操作ロックにする
            rootStage.gameData.touchBlockLayer.setVisible(true);
            removeArrow();
            // The story is created with no completion Runnable, and the deco status is closed
            // before the story shows.
            TutorialStoryScene tss = new TutorialStoryScene(rootStage, 26, null);
            decoStatus.close();
            tss.showStory(true);
        }
    }

    private boolean canStartTutorial4(int lvUpCost) {
        return beforeTutorial4() && rootStage.userData.mushroom >= lvUpCost;
    }

    private boolean beforeTutorial4() {

        // Starts true, so an empty food table counts as before tutorial 4; a single tree above
        // level 1 makes it false.
        boolean begin = true;
        for (Integer id : rootStage.dataHolders.foodHolder.findAll().keySet()) {
            if (rootStage.userData.getTreeLv(id) > 1) {
                begin = false;
                break;
            }
        }
        return begin;
    }

    public void removeArrow() {
        // Detaches the sprite from its parent but keeps the reference, so calling this again is
        // harmless.
        if (arrow != null) {
            arrow.remove();
        }
    }

    private void setupArrowRight(int tx, int ty) {
        createArrow();
        rootStage.gameData.farmScene.farm.arrowLayer.addActor(arrow);
        // Converts isometric tile coordinates to arrow-layer pixels. Each +1 in tx moves 120 right
        // and 60 down; each +1 in ty moves 120 left and 60 down. Tile (0, 0) maps to (4040, 6890).
        arrow.setPosition((tx - ty) * 120 + 4300 - 60 - 200, 6850 - (tx + ty) * 60 + 40);
    }

    private void setArrowSwingAction() {
        // Moves 100 left and back over one second in total, repeated forever.
        Action action = Actions.forever(Actions.sequence(Actions.moveBy(-100, 0f, 0.5f, Interpolation.sine), Actions.moveBy(100, 0f, 0.5f, Interpolation.sine)));
        arrow.addAction(action);
    }

    private void createArrow() {
        // Each call builds a new sprite from the "arrow" region of the common atlas at double its
        // scale; the caller must add it to a group before it is shown.
        TextureAtlas ta = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        arrow = new SpriteObject(ta.findRegion("arrow"));
        arrow.setScale(arrow.getScaleX() * 2);
    }
}
