/*
 * A confirmation dialog whose yes action equips the given satchel: it unlocks the entry, records
 * its id in unlockedBasket, ticks it, sets it as the basket, crosses out earlier entries, saves,
 * shows a message and advances the quest. Unlike SatchelItem.okToUpgrade, it deducts no coins.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;

class SatchelItemConfirmScene extends ConfirmScene {

  final SatchelItem satchelItem;

  SatchelItemConfirmScene(SatchelItem satchelItem, RootStage rootStage, String title, String content) {
    super(rootStage, title, content);
    this.satchelItem = satchelItem;
  }

  @Override public void onYes() {
    rootStage.seManager.play("sell_object");
    satchelItem.unlock();
    rootStage.userData.unlockedBasket.add(satchelItem.plist.id);
    satchelItem.addTick(false);
    rootStage.userData.basket = satchelItem.plist.id; // unlocks and "equips" bag
    // Same walk as the upgrade: stops at the chosen entry, so only satchels sorted before it are
    // crossed out.
    for (SatchelItem item : satchelItem.items) {
      Platform.logF("%s locked: %b", item.getName(), item.isLocked);
      if (item == satchelItem) {
        break;
      }

      if (item.isLocked) {
        item.unlock(false);
      }
      item.addRedX();
    }

    rootStage.saveDataManager.requestSave();

    String title = rootStage.localizableUtil.getText("shroom14");
    String content = rootStage.localizableUtil.getText("shroom15");
    MessageScene ms = new MessageScene(rootStage, title, content);
    ms.showScene(false);

    satchelItem.checkQuest();
  }

  @Override public void onNo() {
  }
}
