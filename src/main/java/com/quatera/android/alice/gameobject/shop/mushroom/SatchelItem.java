/*
 * A shop entry for one satchel, unlocked on construction when its id is already in unlockedBasket,
 * the player's level reaches required_lv, or its orders is at most the equipped satchel's orders.
 * A tap with enough coin opens a confirmation; on yes, okToUpgrade equips the satchel, deducts its
 * coin cost, crosses out every entry placed before it in the shared list, saves, and advances the
 * first type-28 quest. initContents adds a mushroom icon with the shroom_limit number, then a red
 * X or a tick depending on how orders compares with the equipped satchel.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.gameobject.shop.Item;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.staticdata.Satchel;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;

class SatchelItem extends Item<Satchel> {
  /**
   * Shared list built by the tab in ascending orders; entries before this one count as lower
   * satchels.
   */
  final Array<SatchelItem> items;
  /**
   * Filled by findRegion on the first lookup that returns a region.
   */
  private TextureAtlas.AtlasRegion region;

  SatchelItem(RootStage rootStage, ShopSceneBase shop, Array<SatchelItem> items, Satchel satchel) {
    super(rootStage, shop, satchel);
    this.items = items;

    // Example: level 5, required_lv 10, orders 2 and equipped orders 3 unlocks the entry, because
    // 2 <= 3 even though the level is short.
    if(rootStage.userData.unlockedBasket.contains(satchel.id) ||
        (rootStage.userData.lv >= plist.required_lv || plist.orders <= this.getCurrentSatchelOrder())) {
      rootStage.userData.unlockedBasket.add(satchel.id);
      isLocked = false;
    }
  }

  @Override
  public void onTap() {
    rootStage.seManager.play("button_tap1");
    // Coin equal to the cost is enough: 100 coin against a cost of 100 goes on to the
    // confirmation.
    if(rootStage.userData.coin < getCostCoin()) {
      goToCoinScene();
    } else {
      final String title = rootStage.localizableUtil.getText("shroom08");
      final String content = rootStage.localizableUtil.getText("shroom09", this.getItemName(), getCostCoin());
      ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
        @Override public void onYes() {
          SatchelItem.this.okToUpgrade();
        }

        @Override public void onNo() {
        }
      };

      cs.showScene(false);
    }
  }

  /**
   * Reached only through the confirmation's yes; coin is not checked again here.
   */
  private void okToUpgrade() {
    this.addTick(false);
    rootStage.seManager.play("sell_object");
    rootStage.userData.basket = this.plist.id; // unlocks and "equips" bag
    rootStage.userData.addCoin(-getCostCoin());
    // The walk stops at this entry, so only entries sorted before it are unlocked if needed and
    // crossed out; for orders 1, 2, 3, buying 2 marks only 1.
    for (SatchelItem item : items) {
      Platform.logF("%s locked: %b", item.getName(), item.isLocked);
      if (item == this) {
        break;
      }

      if (item.isLocked) {
        item.unlock(false);
      }
      item.addRedX();
    }

    // Requested after the basket, coin and lock changes so all of them are saved together.
    rootStage.saveDataManager.requestSave();

    String title = rootStage.localizableUtil.getText("shroom14");
    String content = rootStage.localizableUtil.getText("shroom15");
    MessageScene ms = new MessageScene(rootStage, title, content);
    ms.showScene(false);

    checkQuest();
  }

  final void addRedX() {
    // Existing listeners are dropped so a tap on a crossed-out entry goes to onTickTap instead of
    // the buy flow.
    layer.clearListeners();
    layer.setTouchable(Touchable.enabled);
    layer.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        onTickTap();
      }
    });
    setLockColor(true);
    TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
    final SpriteObject so = new SpriteObject(atlas.findRegion("red_x"));
    layer.addActor(so);
    PositionUtils.setCenter(so);
  }

  @Override
  protected void onLockTap() {
    final String title = rootStage.localizableUtil.getText("n3title");
    final String content = rootStage.localizableUtil.getText("n3content");

    new MessageScene(rootStage, title, content).showScene(false);
  }

  @Override
  protected void onTickTap() {
    rootStage.seManager.play("button_tap1");

    // When orders is above the equipped satchel's, neither branch runs and the message is shown
    // with these empty strings.
    String title = "";
    String content = "";

    int currentSatchelOrder = getCurrentSatchelOrder();
    if (plist.orders < currentSatchelOrder) {
      title = rootStage.localizableUtil.getText("shroom12");
      content = rootStage.localizableUtil.getText("shroom13");
    } else if (plist.orders == currentSatchelOrder) {
      title = rootStage.localizableUtil.getText("shroom16");
      content = rootStage.localizableUtil.getText("shroom17");
    }

    MessageScene ms = new MessageScene(rootStage, title, content);
    ms.showScene(false);
  }

  /**
   * The image comes from the file name with its extension stripped, split at the last underscore
   * into an atlas key and a numeric index, e.g. "bag_3" gives key "bag" and index 3.
   */
  @Override public TextureAtlas.AtlasRegion findRegion() {
    if (region != null) {
      return region;
    } else {
      String satchelFile = ShopUtil.stripFilenameExt(this.plist.satchel_file);
      String key = satchelFile.substring(0, satchelFile.lastIndexOf("_"));

      String indexStr = satchelFile.substring(satchelFile.lastIndexOf("_") + 1);
      int index;
      try {
        index = Integer.valueOf(indexStr);
      } catch (NumberFormatException e) {
        Platform.logE("Invalid index "+indexStr, e);
        // A null result makes the tab skip this satchel.
        return null;
      }

      TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      region = atlas.findRegion(key, index);
      return region;
    }
  }

  @Override
  protected SpriteObject makeItemImage() {
    return new SpriteObject(findRegion()) {
      {
        setSize(sprite.getWidth(), sprite.getHeight());
        setScale(1.0285714285714285f);
        // Touches go to the item layer and its listeners, not to the image.
        setTouchable(Touchable.disabled);
      }
    };
  }

  private String getItemName() {
    return this.plist.getName(rootStage);
  }

  @Override
  protected final TextObject makeItemName() {
    String name = getItemName();
    TextObject to = null;

    // With a null or empty name no text object is made and null is returned.
    if (name != null && !name.isEmpty()) {
      to = shop.makeText(128, 32);
      to.setText(name, 12, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 110, 0);
      to.setColor(Color.BLACK);
      to.setScale(1.6f);
    }

    return to;
  }

  @Override protected Integer getCostCoin() {
    return plist.cost_coin;
  }

  @Override protected Integer getCostHeart() {
    return 0;
  }

  @Override protected Integer getRequiredLv() {
    return plist.required_lv;
  }

  @Override protected Integer getUnlockHeart() {
    return this.plist.cost_heart;
  }

  @Override
  protected void initContents() {
    super.initContents();
    TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

    SpriteObject so = new SpriteObject(atlas.findRegion("mushroom_small"));
    layer.addActor(so);
    PositionUtils.setCenterRelativePosition(so, -20, 0);
    PositionUtils.setBottom(so, 32);

    TextObject to = shop.makeText(64, 32);
    // Shows the satchel's shroom_limit beside the mushroom icon.
    to.setText(String.valueOf(plist.shroom_limit), 15, TextObject.TextAlign.LEFT, -1);
    to.setColor(Color.BLACK);
    to.setScale(1.5f);
    layer.addActor(to);
    PositionUtils.setCenterRelativePosition(to, 52, 0);
    PositionUtils.setBottom(to, 20);

    // Lower orders than the equipped satchel get a red X, equal gets a tick, higher gets no
    // marker.
    int currentSatchelOrder = getCurrentSatchelOrder();
    if (plist.orders < currentSatchelOrder) {
      addRedX();
    } else if (plist.orders == currentSatchelOrder) {
      addTick(false);
    }
  }

  /**
   * userData.basket must name a satchel known to satchelHolder, because its orders is read without
   * a null check.
   */
  private int getCurrentSatchelOrder() {
    Satchel currentBasket = rootStage.dataHolders.satchelHolder.findById(rootStage.userData.basket);
    return currentBasket.orders;
  }

  /**
   * Only the first quest of type 28 counts, and only when its progress is not negative; a negative
   * value from addQuestProgress is treated as completion and awards the quest's xp and coin and
   * queues a QuestClear.
   */
  final void checkQuest() {
    List<Quest> quests = rootStage.dataHolders.questHolder.findByType(28);
    if (!quests.isEmpty()) {
      Quest q = quests.get(0);
      if (rootStage.userData.findQuestProgress(q) >= 0) {
        int newProgress = rootStage.userData.addQuestProgress(q, 1);
        if (newProgress < 0) {
          GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
          rootStage.userData.addCoin(q.coin);
          QuestClear qc = new QuestClear(rootStage, q);
          rootStage.gameData.questClearQueue.post(qc);
        }
        rootStage.saveDataManager.requestSave();
      }
    }
  }
}
