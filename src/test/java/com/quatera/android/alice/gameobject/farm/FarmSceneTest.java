/*
 * Drives the farm scene through the phone harness and checks the results in the user model and in
 * the phone readout. Each test reaches the farm in one of two ways: enterFarm starts fresh from
 * the title, and playing gives a player past the tutorials with every popup cleared. The tests
 * then edit UserData directly, re-lay the farm with put, and tap tiles by turning a tile's centre
 * into screen coordinates. The helpers share the stage, farm and user fields, which only enterFarm
 * sets, so enterFarm or playing must run before any other helper.
 */
package com.quatera.android.alice.gameobject.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;

import org.junit.Test;

import phone.PhoneTest;

/**
 * The farm jobs, played on the phone stand-in from the title screen on.
 */
public class FarmSceneTest extends PhoneTest {
    /**
     * Set by enterFarm and read by every other helper; they stay null until enterFarm has run.
     */
    private RootStage stage;
    private FarmScene farm;
    private UserData user;

    /** Title, play, loading: the farm as a new player first sees it. */
    private void enterFarm() {
        phone.start();
        assertTrue(phone.waitFor("TitleScene", 60));
        phone.step("tap play");
        assertTrue(phone.waitFor("FarmScene", 90));
        // Runs the game on a little so the farm has drawn its first frames before its objects are
        // read.
        phone.run(3);
        stage = phone.rootStage();
        // The farm is read from gameData, and initSceneRegistersTheFarm checks that it is the same
        // object that is registered there.
        farm = stage.gameData.farmScene;
        user = stage.userData;
    }

    /** The farm of a player past the tutorials, no popup open. */
    private void playing() {
        enterFarm();
        // Marks all three tutorial tracks as passed and the mini-game help as seen, so no tutorial
        // step or help popup takes the later taps.
        user.tutorial = 100;
        user.tutorial2 = 100;
        user.tutorial3 = 101;
        user.miniGameHelpShown = true;
        // Loops over a copy of the children, so the loop still works if a close removes the popup
        // from the layer.
        for (Actor popup : stage.gameData.popupLayer.getChildren().toArray()) {
            ((SceneObject) popup).closeSceneImmediate();
        }
        // Clears the queued dialogs so none opens after the popups close, then hides the touch
        // block and the tutorial arrow so taps reach the farm.
        stage.gameData.dialogQueue.clear();
        stage.gameData.touchBlockLayer.setVisible(false);
        stage.tutorialManager.removeArrow();
        phone.run(0.5);
    }

    /**
     * Places market item id at column x, row y as if it had been started age milliseconds ago;
     * with age 60_000, baseTime is one minute before now. sdType and gid come from the item's
     * market data, and setup re-lays the farm from the user model. The tile returned is read back
     * from tileData, which is indexed [y][x], row first.
     */
    private TileData put(int id, int x, int y, long age) {
        MarketSd msd = stage.dataHolders.marketSdHolder.findById(id);
        TileData td = new TileData();
        td.id = id;
        td.x = x;
        td.y = y;
        td.sdType = msd.sd_type;
        td.gid = FarmScene.gidOf(msd);
        td.baseTime = System.currentTimeMillis() - age;
        td.initTime = td.baseTime;
        user.putTileData(td);
        farm.farm.setup();
        return user.tileData[y][x];
    }

    /** A finger on tile (x, y), scrolled into view first. */
    private void tapTile(int x, int y) {
        farm.farm.scrollToTile(x, y);
        // Applies the new scroll position now, so the coordinates computed below match what is on
        // screen.
        farm.farmScrollLayer.updateVisualScroll();
        phone.run(0.2);
        // Takes the tile's centre (its left edge plus half TILE_W, its bottom plus half TILE_H),
        // shifts it by the effect layer's offset, and converts it from farm coordinates to stage
        // coordinates and then to screen coordinates, rounded for the tap.
        Vector2 at = farm.farm.localToStageCoordinates(new Vector2(
                LandLayer.tileLeft(x, y) + LandLayer.TILE_W / 2f + farm.farm.effectLayer.getX(),
                LandLayer.tileBottom(x, y) + LandLayer.TILE_H / 2f + farm.farm.effectLayer.getY()));
        stage.stageToScreenCoordinates(at);
        phone.tap(Math.round(at.x), Math.round(at.y));
    }

    /**
     * The first readout line lists the open scenes, for example "scenes: FarmScene" when only the
     * farm is showing.
     */
    private String scenes() {
        return phone.readout().split("\n")[0];
    }

    /**
     * Lets the story appear, taps skip, confirms with Yes, then waits for the story to close.
     */
    private void skipStory() {
        phone.run(1);
        phone.step("tap skip_button");
        phone.step("tap Yes");
        phone.run(1);
    }

    @Test
    public void initSceneRegistersTheFarm() {
        enterFarm();
        assertSame(farm, stage.gameData.farmScene);
        // Crop 101's anime5 texture must already be mapped when the farm opens.
        MarketSd crop = stage.dataHolders.marketSdHolder.findById(101);
        assertNotNull(stage.textureRegionMapping.findByMarketSdName(crop.anime5_file));
        assertTrue(stage.gameData.currentQuestList.size > 0);
        assertTrue(scenes().contains("TutorialStoryScene"));
        assertEquals(1, user.tutorial);
        // A new player starts on tutorial step 1 in a story scene, with a DecoObject on tile (41,
        // 41).
        assertTrue(user.tileData[41][41].actor instanceof DecoObject);
    }

    @Test
    public void tutorialLeadsFromTheFirstHarvestToTheShop() {
        enterFarm();
        // Each completed tutorial action raises user.tutorial by one, from 3 up to 6, and the last
        // step ends in the shop.
        assertFalse(farm.shopButton.isVisible());
        skipStory();
        skipStory();
        assertEquals(3, user.tutorial);
        tapTile(41, 41);
        assertTrue(user.getFoodCount(101) > 0);
        skipStory();
        assertEquals(4, user.tutorial);
        tapTile(40, 40);
        skipStory();
        assertEquals(5, user.tutorial);
        phone.step("tap shop_icon");
        phone.run(1);
        assertEquals(6, user.tutorial);
        assertTrue(scenes().contains("ShopScene"));
    }

    @Test
    public void zoomAndScroll() {
        playing();
        // The farm opens at scale 0.6; after the two zoom calls it is at 0.3, and a two-finger
        // pinch brings it back to 0.6.
        assertEquals(0.6f, farm.farm.farmScale, 0.001f);
        stage.zoom(-1, 0);
        stage.zoom(100, 50);
        assertEquals(0.3f, farm.farm.farmScale, 0.001f);
        phone.step("pinch 2");
        assertEquals(0.6f, farm.farm.farmScale, 0.001f);
        // The pinch may only zoom; the scene list must still hold the farm alone.
        assertEquals("two fingers only zoom", "scenes: FarmScene", scenes());
        float before = farm.farmScrollLayer.getScrollX();
        // Scrolling to column 60 from the starting view must raise scrollX.
        farm.farm.scrollToTile(60, 40);
        phone.run(1);
        assertTrue(farm.farmScrollLayer.getScrollX() > before);
    }

    @Test
    public void harvestRipeCrop() {
        playing();
        // Crop 102, planted one minute ago, must be ripe for harvest. Its harvest rate is set to
        // 500 beforehand so the test can see it go back to 0.
        TileData crop = put(102, 39, 39, 60_000);
        user.setRateOfHarvestAmount(102, 500);
        int xp = user.xp;
        tapTile(39, 39);
        assertTrue(user.getFoodCount(102) > 0);
        assertEquals(0, user.getRateOfHarvestAmount(102));
        assertTrue(user.xp > xp);
        // After the harvest the same tile object carries gid 15.
        assertEquals(15, crop.gid);
    }

    @Test
    public void placeNewItemConfirmOrCancel() {
        playing();
        // done[0] counts confirmations and done[1] counts cancellations; an array is used so the
        // lambdas can change the counts.
        final int[] done = new int[2];
        MarketSd deco = stage.dataHolders.marketSdHolder.findById(2001);
        Runnable onDone = () -> done[0]++;
        Runnable onCancel = () -> done[1]++;
        farm.startNewDeco(deco, false, onDone, onCancel);
        phone.step("tap move_tool_confirm");
        assertEquals(1, done[0]);
        assertEquals(Integer.valueOf(1), user.getFarmDecoCountMap().get(2001));
        farm.startNewDeco(deco, false, onDone, onCancel);
        // Cancelling a second placement calls only onCancel and leaves the farm's count of deco
        // 2001 at 1.
        phone.step("tap move_tool_cancel");
        assertEquals(1, done[0]);
        assertEquals(1, done[1]);
        assertEquals(Integer.valueOf(1), user.getFarmDecoCountMap().get(2001));
    }

    @Test
    public void moveFlipAndStore() {
        playing();
        // Decoration 2001 is flipped on (39, 39), then moved to column 38, row 40, which is read
        // back as tileData[40][38]. The flip moves with it, and the old tile's gid drops to 0.
        put(2001, 39, 39, 0);
        tapTile(39, 39);
        phone.step("tap flip_icon");
        assertTrue(user.tileData[39][39].isFlip);
        phone.step("tap move_icon");
        tapTile(38, 40);
        phone.step("tap move_tool_confirm");
        assertEquals(2001, user.tileData[40][38].id);
        assertTrue(user.tileData[40][38].isFlip);
        assertEquals(0, user.tileData[39][39].gid);
        tapTile(38, 40);
        // The box button stores the decoration: the warehouse count of 2001 becomes 1 and the
        // tile's gid goes back to 0.
        phone.step("tap box_icon");
        assertEquals(Integer.valueOf(1), user.warehouse.get(2001));
        assertEquals(0, user.tileData[40][38].gid);
    }

    @Test
    public void expandLandAndOpenMarket() {
        playing();
        // Tapping locked land at (34, 40) and confirming sets mapArea[6][5] to 50 and counts one
        // land unlock paid in coins.
        tapTile(34, 40);
        phone.step("tap Yes");
        assertEquals(50, user.mapArea[6][5]);
        assertEquals(1, user.unlockAreaCoinCount);
        // With area (6, 3) unlocked directly, a tap at (39, 15) sets mapArea[2][6] to 1 and counts
        // one market unlock.
        user.unLockArea(6, 3);
        tapTile(39, 15);
        assertEquals(1, user.mapArea[2][6]);
        assertEquals(1, user.unlockMarketCount);
    }

    @Test
    public void tapMarketOpensSellScene() {
        playing();
        // The market area is unlocked in the model, so setup must run before the farm shows it.
        user.unlockMarketArea(6, 2, 1);
        farm.farm.setup();
        tapTile(39, 15);
        assertTrue(scenes().contains("SellScene"));
        int effects = farm.farm.effectLayer.getChildren().size;
        // showCompleteOrder adds exactly one actor to the effect layer.
        farm.showCompleteOrder(user.tileData[13][37], 10, 5);
        assertEquals(effects + 1, farm.farm.effectLayer.getChildren().size);
    }

    @Test
    public void wateringCanOnCrop() {
        playing();
        TileData crop = put(105, 39, 39, 0);
        long baseTime = crop.baseTime;
        // Watering can 2902 stands next to crop 105. Using it must raise the crop's harvest rate
        // and move its baseTime earlier.
        put(2902, 40, 38, 0);
        tapTile(40, 38);
        phone.step("tap move_tool_confirm");
        assertTrue(scenes().contains("WateringCanScene"));
        phone.step("tap Water");
        phone.run(2);
        assertTrue(user.getRateOfHarvestAmount(105) > 0);
        assertTrue(crop.baseTime < baseTime);
    }

    @Test
    public void hybridMachine() {
        playing();
        // Confirming on hybrid machine 2901 opens the hybrid scene.
        put(2901, 39, 39, 0);
        tapTile(39, 39);
        phone.step("tap move_tool_confirm");
        assertTrue(scenes().contains("HybridScene"));
    }

    @Test
    public void mushroomsComeUpArePickedAndLevelATree() {
        playing();
        // shroomsTime is set 31 seconds in the past, so mushrooms come up within the next 1.5 of
        // run time.
        user.shroomsTime = System.currentTimeMillis() - 31_000;
        phone.run(1.5);
        TileData mushroom = null;
        // Looks for mushroom tiles, which have gid 19 to 21. The loop keeps the last match in row
        // order.
        for (TileData[] row : user.tileData) {
            for (TileData td : row) {
                if (td.gid >= 19 && td.gid <= 21) {
                    mushroom = td;
                }
            }
        }
        assertNotNull(mushroom);
        // Picking the mushroom adds to user.mushroom and clears the tile's gid.
        tapTile(mushroom.x, mushroom.y);
        assertTrue(user.mushroom > 0);
        assertEquals(0, mushroom.gid);

        user.mushroom = 10;
        // The cost is read while tree 105 is still at level 1. Spending mushrooms raises the tree
        // to level 2, takes exactly that cost from 10, and opens a story scene.
        int cost = user.getLvUpCost(105);
        TileData crop = put(105, 39, 39, 0);
        tapTile(crop.x, crop.y);
        phone.step("tap use_mushrooms_button");
        assertEquals(2, user.getTreeLv(105));
        assertEquals(10 - cost, user.mushroom);
        assertTrue(scenes().contains("TutorialStoryScene"));
    }

    @Test
    public void hudButtonsOpenTheirScenes() {
        playing();
        String[][] buttons = {{"shop_icon", "ShopScene"}, {"quest_icon", "QuestScene"},
                {"mini_game", "MiniGameTitleScene"}, {"limited_shop_icon", "LimitedShopScene"}};
        // Each button must open its scene, and back must return to a visible farm; the failure
        // message includes the readout.
        for (String[] button : buttons) {
            phone.step("tap " + button[0]);
            assertTrue(button[0], scenes().contains(button[1]));
            phone.step("back");
            phone.run(1);
            assertTrue(button[0] + phone.readout(), farm.isVisible());
        }
        // The Title item of the main menu leads back to the title scene.
        phone.step("tap menu_icon");
        assertTrue(scenes().contains("MainMenu"));
        phone.step("tap Title");
        assertTrue(phone.waitFor("TitleScene", 10));
    }
}
