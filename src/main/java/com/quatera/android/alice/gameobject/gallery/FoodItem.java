package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * Gallery entry of a food: its snack is the card, and the selected view shows its tree and bean.
 */
class FoodItem extends TabItem {

	protected float scale = 0.7f;

	final Food item;

	/**
	 * A food is UNLOCK once its crop is unlocked in the shop (by level, by default, or already
	 * unlocked there), and MARKET_LOCK before. GalleryScene counts the UNLOCK foods that are in
	 * buyFlag as collected.
	 */
	FoodItem(GalleryScene scene, Food item) {
		this.scene = scene;
		this.item = item;
		setMarketSd(scene.getRootStage().dataHolders.marketSdHolder.findById(item.id));

		final UserData userData = scene.getUserData();
		final MarketSd msd = getMarketSd();
		final boolean unlocked = userData.unlockedDeco.contains(item.id) || userData.buyFlag.contains(item.id)
				|| (msd != null && (msd.default_flag != 0 || userData.lv >= msd.required_lv));
		setLockState(unlocked ? GalleryScene.LockState.UNLOCK : GalleryScene.LockState.MARKET_LOCK);
	}

	boolean isCollected() {
		return getLockState() == GalleryScene.LockState.UNLOCK && scene.getUserData().buyFlag.contains(item.id);
	}

	@Override
	public Integer getUnlockHeart() {
		return getMarketSd() == null ? 0 : getMarketSd().unlock_jewel;
	}

	@Override
	public Integer getId() {
		return item.id;
	}

	@Override
	public String getName() {
		return getMarketSd() == null ? "" : getMarketSd().getName(scene.getRootStage());
	}

	@Override
	public TextObject getNameText() {
		if (to == null) {
			to = scene.makeTextObject(256, 48);
			to.setColor(Color.BLACK);
			to.setText(getName(), 24f, TextObject.TextAlign.CENTER, -1);
		}
		return to;
	}

	/**
	 * The snack's region name: Food.sprite_file without ".png".
	 */
	@Override
	public String getCardSpriteKey() {
		String key = item.sprite_file;
		if (key.endsWith(".png")) {
			key = key.substring(0, key.length() - 4);
		}
		return key;
	}

	/**
	 * スプライト生成
	 */
	@Override
	public void createSprite(AssetManager assetManager, TextureRegionMapping mapping) {
		TextureAtlas.AtlasRegion region = mapping.findByKey(getCardSpriteKey());
		final SelectiveButton card = new SelectiveButton(region) {
			@Override
			public void onTap() {
				scene.showSelectedItem(scene.foodTab, FoodItem.this);
			}
		};

		float scale = card.getScaleX() * this.scale;
		card.setScale(scale);
		card.setSelectiveScale(scale, scale);

		cardSprite = card;
		selectedSprite = new SelectedItem(scene, this);
	}

	@Override
	public void decorate(AssetManager assetManager, TextureRegionMapping mapping, Group base, int idx) {
		final TextureAtlas atlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		if (getLockState() == GalleryScene.LockState.MARKET_LOCK) {
			// Not in the shop yet: darkened, with the lock on top
			scene.setDarkColor(getCardSprite());
			SpriteObject so = new SpriteObject(atlas.findRegion("lock"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
		} else if (isCollected()) {
			// Bought at least once
			SpriteObject so = new SpriteObject(atlas.findRegion("tick_green"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
		}

		// Same layout as the character cards: 150 units apart by index.
		PositionUtils.setLeft(base, 150f * idx);
		PositionUtils.setTop(base, 40);
	}

	@Override
	public SelectedItem getSelectedSprite() {
		return selectedSprite;
	}
}
