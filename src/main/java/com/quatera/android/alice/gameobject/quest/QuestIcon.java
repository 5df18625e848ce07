/*
 * Builds a 100 by 100 icon group for a quest, choosing artwork by quest_type. createIcon maps each
 * supported type to an atlas region, taken from the common, popup, fogs, snacks or social atlases
 * or looked up through textureRegionMapping, and scales it with a fixed factor for that type. For
 * unknown types, or when the linked market item, character or region cannot be found, createIcon
 * returns null and the group stays empty. Type 9 artwork is nudged up 15 after centring.
 */
package com.quatera.android.alice.gameobject.quest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.PositionUtils;

public class QuestIcon extends Group {

  /**
   * With a null icon nothing is added and setSize is skipped, so the group keeps its default size.
   */
  public QuestIcon(RootStage rootStage, Quest quest) {
    SpriteObject icon = createIcon(rootStage, quest);
    if(icon != null) {
      addActor(icon);
      this.setSize(100, 100);
      if(quest.quest_type == 9) {
        PositionUtils.setCenterRelativePosition(icon, 0, 15);
      } else {
        PositionUtils.setCenterRelativePosition(icon, 0, 0);
      }
    }
  }

  /**
   * Each case multiplies the sprite's existing scale instead of setting it outright. msd and icon
   * are declared in case 1 but, since the whole switch shares one scope, later cases reuse them
   * after assigning them.
   */
  private SpriteObject createIcon(RootStage rootStage, Quest quest) {
    AssetManager assetManager = rootStage.assetManager;
    switch(quest.quest_type) {
    // Market items use their thumbnail file, found through textureRegionMapping, at a third of the
    // current scale.
    case 1:
      MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(quest.sd_id);
      final TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(msd.thmb_file);
      SpriteObject icon = new SpriteObject(ar);
      icon.setScale(icon.getScaleX() * 0.33f);
      return icon;
    case 4:
    case 11:
      // Types 4 and 11 use the item's default image and return null when sd_id matches no market
      // item.
      msd = rootStage.dataHolders.marketSdHolder.findById(quest.sd_id);
      if(msd != null) {
        final TextureAtlas.AtlasRegion ar2 = rootStage.textureRegionMapping.findByMarketSdName(msd.getDefaultImageKey());
        icon = new SpriteObject(ar2);
        icon.setScale(icon.getScaleX() * 0.25f);
        // Width and height are taken after scaling, and actualWidth ends up holding the larger of
        // the two sides.
        float actualWidth = icon.getWidth() * icon.getScaleX();
        float actualHeight = icon.getHeight() * icon.getScaleY();
        if (actualHeight > actualWidth) {
          actualWidth = actualHeight;
        }
        // keep the larger side within 80
        if (actualWidth > 80) {
          // Example: a 480 by 400 region at scale 0.25 is 120 by 100, so scale becomes 80/120 and
          // the result is 80 by about 66.7; sides already at 80 or less are left alone.
          float scale = 80f / actualWidth;
          icon.setScale(icon.getScaleX() * scale);
        }
        return icon;
      }
      return null;
    case 5 : { // キャラの移動
      final TextureAtlas common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar2 = common.findRegion("move_icon");
      icon = new SpriteObject(ar2);
      icon.setScale(icon.getScaleX() * 0.75f);
      return icon;
    }
    case 7: case 20: { //スナックの販売
      final TextureAtlas popup = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar2 = popup.findRegion("sale_sell_button_sign");
      icon = new SpriteObject(ar2);
      icon.setScale(icon.getScaleX() * 0.33f);
      return icon;
    }
    case 8:
      final TextureAtlas common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar2 = common.findRegion("exp_thumb");
      icon = new SpriteObject(ar2);
      icon.setScale(icon.getScaleX() * 0.5f);
      return icon;
    case 9:
      // The factor is 0.175 times 0.5, that is 0.0875. The constructor also lifts this type by 15.
      final TextureAtlas fog = assetManager.get(AtlasConstants.FOGS(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar4 = fog.findRegion("marketAndFog");
      icon = new SpriteObject(ar4);
      icon.setScale(icon.getScaleX() * 0.175f * 0.5f);
      return icon;
    case 13: //キノコの収穫
      // A fixed mapping key is used instead of sd_id, and multiplying by 1 leaves the scale
      // unchanged.
      final TextureAtlas.AtlasRegion ar5 = rootStage.textureRegionMapping.findByMarketSdName("mushroom1_04.png");
      icon = new SpriteObject(ar5);
      icon.setScale(icon.getScaleX() * 1);
      return icon;
    case 14: //キノコの使用
      final TextureAtlas common2 = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar6 = common2.findRegion("use_mushrooms_button");
      icon = new SpriteObject(ar6);
      icon.setScale(icon.getScaleX() * 0.5f);
      return icon;
    case 16:
      // sd_id selects a food. The last four characters of its sprite file name are cut off to get
      // the snacks atlas region name; for example, "cake.png" becomes "cake".
      Food food = rootStage.dataHolders.foodHolder.findById(quest.sd_id);
      final TextureAtlas snacks = assetManager.get(AtlasConstants.SNACKS(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar7 = snacks.findRegion(food.sprite_file.substring(0, food.sprite_file.length() - 4));
      icon = new SpriteObject(ar7);
      icon.setScale(icon.getScaleX() * 0.33f);
      return icon;
    case 17: //IDの登録
      final TextureAtlas common17 = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar17 = common17.findRegion("s_menu_name");
      icon = new SpriteObject(ar17);
      icon.setScale(icon.getScaleX() * 0.5f);
      return icon;
    case 22: // ミニゲーム
      final TextureAtlas common22 = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar22 = common22.findRegion("mini_game");
      icon = new SpriteObject(ar22);
      icon.setScale(icon.getScaleX() * 0.5f);
      return icon;
    case 23: // タスク応援
      final TextureAtlas common23 = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar23 = common23.findRegion("tutorial_arrow");
      icon = new SpriteObject(ar23);
      icon.setScale(icon.getScaleX() * 0.33f);
      return icon;
    case 24: // カード入手
      // The card region key is the card sprite file name minus its last four characters. A missing
      // character or region yields null and so an empty icon.
      Chara chara = rootStage.dataHolders.charaHolder.findById(quest.sd_id);
      if(chara != null) {
        final String key = chara.card_sprite_file.substring(0, chara.card_sprite_file.length() - 4);
        final TextureAtlas.AtlasRegion tr = rootStage.textureRegionMapping.findByKey(key);
        if(tr != null) {
          icon = new SpriteObject(tr);
          icon.setScale(icon.getScaleX() * 0.25f);
          return icon;
        } else {
          return null;
        }
      } else {
        return null;
      }
    case 27:
      final TextureAtlas social27 = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
      final TextureAtlas.AtlasRegion ar27 = social27.findRegion("map_icon01");
      icon = new SpriteObject(ar27);
      icon.setScale(icon.getScaleX() * 0.33f);
      return icon;
    case 28: // ランクの宝箱を開けた
      final TextureAtlas common28 = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
      // The two-argument findRegion looks up the "satchel" region whose atlas index equals sd_id,
      // so the quest data picks which satchel is shown.
      final TextureAtlas.AtlasRegion ar28 = common28.findRegion("satchel", quest.sd_id);
      icon = new SpriteObject(ar28);
      icon.setScale(icon.getScaleX() * 0.5f);
      return icon;
    // Any quest_type not listed gets no artwork; the constructor then leaves the group empty.
    default :
      return null;
    }
  }

}
