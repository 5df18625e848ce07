/*
 * Builds the mushroom shop's tab group with two tabs: one listing every satchel that has an image,
 * sorted by its orders value, and one listing mushroom entries derived from the player's equipped
 * satchel. Each tab's initItems fills the inherited items collection and calls initContents on
 * each entry right after adding it. The banner is the "top_banner2" region from the popup atlas.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.TabGroup;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Satchel;

import java.util.Collection;
import java.util.Comparator;

public class MushroomTabGroup extends TabGroup {

  public MushroomTabGroup(ShopSceneBase shop, RootStage rootStage) {
    super(shop, rootStage);
    // Assigned after super() so it replaces whatever spacing the base constructor set.
    space = 90;
  }

  @Override
  protected void initTabs() {
    buttons = new TabButton[]{
        new SatchelButton(),
        new MushroomButton(),
    };
  }

  @Override
  protected SpriteObject makeBanner() {
    TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
    return new SpriteObject(atlas.findRegion("top_banner2"));
  }

  private class MushroomButton extends TabButton<Satchel> {
    public MushroomButton() {
      super(AtlasConstants.COMMON(), "mushroom_icon",
          MushroomTabGroup.this.rootStage.localizableUtil.getText("shop_text7"));
    }

    @Override
    protected void initItems() {
      // The equipped satchel is found by the id stored in userData.basket, so the mushroom entries
      // depend on which satchel is currently equipped.
      Satchel satchel = MushroomTabGroup.this.rootStage.dataHolders.satchelHolder.findById(MushroomTabGroup.this.rootStage.userData.basket);
      Array<MushroomItem.MushroomInfo> infoArray = MushroomItem.generateShroomInfo(satchel);
      for (MushroomItem.MushroomInfo info : infoArray) {
        MushroomItem item = new MushroomItem(MushroomTabGroup.this.rootStage, MushroomTabGroup.this.shop, info);
        items.add(item);
        item.initContents();
      }
    }

    @Override
    public void onTap() {
      // Empties the list before the base tap handling so that, if initItems runs again, the
      // entries reflect the current basket instead of piling up next to earlier ones.
      items.clear();
      super.onTap();
    }
  }

  private class SatchelButton extends TabButton<Satchel> {

    public SatchelButton() {
      super(AtlasConstants.COMMON(), "satchel_icon",
          MushroomTabGroup.this.rootStage.localizableUtil.getText("shop_text6"));
    }

    @Override
    protected void initItems() {
      Collection<Satchel> satchels = MushroomTabGroup.this.rootStage.dataHolders.satchelHolder.findAll().values();
      Array<Satchel> satchelArray = new Array<Satchel>(satchels.toArray(new Satchel[satchels.size()]));
      // Ascending by orders: orders 3 and 1 give 3 - 1 = 2, a positive result, so the satchel with
      // orders 1 comes first.
      satchelArray.sort(new Comparator<Satchel>() {
        @Override public int compare(Satchel ms1, Satchel ms2) {
          return ms1.orders - ms2.orders;
        }
      });

      // Shared with every SatchelItem and filled only with entries that have an image, in sorted
      // order; an upgrade walks this list to cross out the satchels before the bought one.
      Array<SatchelItem> satchelItems = new Array<SatchelItem>(true, satchelArray.size, SatchelItem.class);
      for (Satchel satchel : satchelArray) {
        SatchelItem item = new SatchelItem(MushroomTabGroup.this.rootStage, MushroomTabGroup.this.shop, satchelItems, satchel);
        // Entries whose image can't be resolved are logged and left out of both lists.
        if (item.findRegion() == null) {
          Platform.logF("Image not found id: %d name_ja: %s satchel_file: %s", satchel.id, satchel.name_ja, satchel.satchel_file);
          continue;
        }
        satchelItems.add(item);

        items.add(item);
        item.initContents();
      }
    }
  }
}
