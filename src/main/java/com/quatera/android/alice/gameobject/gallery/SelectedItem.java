/*
 * Enlarged, non-touchable view of the currently selected gallery item, built in the constructor
 * from a CharaItem or, for any other TabItem, a FoodItem. Food shows a tree image and a thumbnail
 * named in the item's MarketSd. A character shows a static sprite or a 0.1 s-per-frame animation
 * made from numbered atlas regions. An unlocked character other than Alice also gets a friendship
 * bar and, below max level, the points to the next level. Texts and bars come from the scene's
 * factory methods, so GalleryScene disposes them.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.FriendShipBar;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.SpriteObjectBase;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

class SelectedItem extends Group {

	TabItem tabItem;
	GalleryScene scene;

	SelectedItem(GalleryScene scene, TabItem item) {
		this.scene = scene;
		this.tabItem = item;
		TextureRegionMapping mapping = scene.getTextureRegionMapping();

		// Any TabItem that is not a CharaItem is cast to FoodItem, and the cast throws
		// ClassCastException for other subclasses.
		if (item instanceof CharaItem) {
			CharaItem charaItem = (CharaItem) item;
			createCharaSprite(mapping, charaItem);
		} else {
			FoodItem foodItem = (FoodItem) item;
			createFoodSprite(mapping, foodItem);
		}

		// Disabling touch here keeps both this group and all its children from receiving touch
		// events.
		setTouchable(Touchable.disabled);
	}

	/**
	 * clearChildren first, so a repeated call rebuilds the view instead of stacking sprites. With
	 * a null MarketSd the group stays empty, but it is still tagged "food".
	 */
	public void createFoodSprite(TextureRegionMapping mapping, FoodItem foodItem) {
		clearChildren();
		SpriteObjectBase decoSprite;

		MarketSd msd = foodItem.getMarketSd();
		if (msd != null) {
			String name = msd.anime5_file;
			String beanName = msd.thmb_file;

			Platform.log("food selected:" + name);

			// The tree is scaled to 60% of its current scale and offset (0, -60) from the center
			// of a 260x430 area. The thumbnail gets the same scale and is pinned to the
			// bottom-right corner. A missing region skips only its own sprite.
			setSize(260, 430);
			TextureAtlas.AtlasRegion treeRegion = mapping.findByMarketSdName(name);
			TextureAtlas.AtlasRegion beanRegion = mapping.findByMarketSdName(beanName);
			if (treeRegion != null) {
				decoSprite = new SpriteObject(treeRegion);
				addActor(decoSprite);
				float scale = decoSprite.getScaleX() * 0.6f;
				decoSprite.setScale(scale);
				PositionUtils.setCenterRelativePosition(decoSprite, 0, -60);
			}
			if (beanRegion != null) {
				decoSprite = new SpriteObject(beanRegion);
				addActor(decoSprite);
				float scale = decoSprite.getScaleX() * 0.6f;
				decoSprite.setScale(scale);
				PositionUtils.setRight(decoSprite, 0);
				PositionUtils.setBottom(decoSprite, 0);
			}
		}

		this.setUserObject("food");
	}

	public void createCharaSprite(TextureRegionMapping mapping, CharaItem charaItem) {
		clearChildren();
		SpriteObjectBase decoSprite;
		Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>(TextureAtlas.AtlasRegion.class);

		Chara chara = charaItem.item;
		if (chara != null) {
			if (charaItem.isAlice()) {
				// Alice uses the frames idle05 through idle14 and stops early at the first missing
				// key; for example, i = 5 formats to "idle05".
				for (int i = 5; i <= 14; i++) {
					String name = String.format("idle%02d", Integer.valueOf(i));
					TextureAtlas.AtlasRegion region = mapping.findByKey(name);
					if (region == null)
						break;
					regions.add(region);
				}
			} else {
				// Other characters append a two-digit counter starting at 01 to chara_sprite_file
				// and stop at the first key that has no region.
				for (int i = 1;; i++) {
					String key = String.format("%s%02d", chara.chara_sprite_file, Integer.valueOf(i));
					TextureAtlas.AtlasRegion region = mapping.findByKey(key);
					if (region == null)
						break;
					regions.add(region);
				}
			}
		}

		setSize(260, 580);

		// Exactly one region gives a static sprite; any other count goes to SpriteAnimationObject
		// at 0.1 s per frame.
		if (regions.size == 1) {
			decoSprite = new SpriteObject(regions.first());
		} else {
			TextureAtlas.AtlasRegion[] toArray = regions.toArray();
			decoSprite = new SpriteAnimationObject(toArray, 0.1f, null);
		}

		this.setUserObject("chara");

		// Enlarges the sprite to 105% of its current scale before placing it.
		float scale = decoSprite.getScaleX() * 1.05f;
		decoSprite.setScale(scale);
		addActor(decoSprite);
		if (charaItem.isAlice()) {
			PositionUtils.setCenter(decoSprite);
			PositionUtils.setTop(decoSprite, 80);
		} else {
			PositionUtils.setCenterRelativePosition(decoSprite, 0, 120);
		}

		if (!charaItem.isAlice()) {

			// Only UNLOCK gets the bar; UNDEPLOY, LOCK and MARKET_LOCK characters show just the
			// sprite.
			if (GalleryScene.LockState.UNLOCK == charaItem.getLockState()) {
				RootStage rootStage = scene.getRootStage();
				FriendShipBar bar = scene.makeFriendShipBar(chara.id);
				addActor(bar);
				PositionUtils.setCenterRelativePosition(bar, 0, -110);

				FriendShipManager manager = new FriendShipManager(rootStage);
				// At max level the label and the points text are skipped, and only the bar
				// remains.
				if (manager.isMaxLevel(chara.id) == false) {
					String text = rootStage.localizableUtil.getText("friendship_3");
					TextObject to = scene.makeTextObject(128, 32);
					to.setColor(Color.BLACK);
					to.setScale(1.5f);
					to.setText(text, 18, TextObject.TextAlign.RIGHT, -1);
					addActor(to);
					PositionUtils.setCenterRelativePosition(to, 0, -200);

					text = String.valueOf(manager.getPointToNextLevel(chara.id));
					to = scene.makeTextObject(128, 32);
					to.setColor(Color.BLACK);
					to.setScale(1.5f);
					to.setText(text, 18, TextObject.TextAlign.RIGHT, -1);
					addActor(to);
					PositionUtils.setCenterRelativePosition(to, 0, -240);
				}
			}

		}

	}
}
