/*
 * Holds the state shared by gallery items: a MarketSd, a lock state that stays MARKET_LOCK until
 * setLockState changes it, the owning scene, and cached card, selected-sprite and name-text slots.
 * Subclasses supply the id, name, sprites, decoration and unlock cost. dispose, onLockTap and
 * onDeployTap do nothing here and are meant for subclasses to override. goToHeartScene asks for
 * confirmation and, on yes, opens a HeartScene.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.staticdata.MarketSd;

abstract class TabItem {
	protected MarketSd marketSd;
	/**
	 * While the state stays MARKET_LOCK, showSelectedItem shows the question mark instead of this
	 * item's sprite and name.
	 */
	protected GalleryScene.LockState lockState = GalleryScene.LockState.MARKET_LOCK;
	protected GalleryScene scene;
	protected SelectiveButton cardSprite = null;
	protected SelectedItem selectedSprite = null;
	protected TextObject to = null;

	abstract Integer getId();

	abstract String getCardSpriteKey();

	abstract String getName();

	abstract TextObject getNameText();

	abstract SelectedItem getSelectedSprite();

	SelectiveButton getCardSprite() {
		return this.cardSprite;
	}

	abstract void createSprite(AssetManager assetManager, TextureRegionMapping mapping);

	abstract void decorate(AssetManager assetManager, TextureRegionMapping mapping, Group questLayer, int index);

	abstract Integer getUnlockHeart();

	public void setMarketSd(MarketSd marketSd) {
		this.marketSd = marketSd;
	}

	public MarketSd getMarketSd() {
		return this.marketSd;
	}

	public GalleryScene.LockState getLockState() {
		return lockState;
	}

	public void setLockState(GalleryScene.LockState state) {
		lockState = state;
	}

	void dispose() {
	}

	public void onLockTap() {
	}

	public void onDeployTap() {
	}

	/**
	 * Reads the scene field, so a subclass must set scene before calling this, or it throws
	 * NullPointerException. Plays the tap sound and shows a confirm dialog with localized title
	 * and content. Choosing no does nothing; choosing yes shows a HeartScene with an empty close
	 * callback.
	 */
	public final void goToHeartScene() {
		final RootStage rootStage = scene.getRootStage();
		rootStage.seManager.play("button_tap1");
		String title = rootStage.localizableUtil.getText("n81title");
		String content = rootStage.localizableUtil.getText("n81content");
		ConfirmScene cs = new ConfirmScene(rootStage, title, content) {
			@Override
			public void onYes() {
				final HeartScene heartScene = new HeartScene(rootStage, 1) {
					@Override
					public void closeScene(Runnable onClose) {
						super.closeScene(onClose);
					}
				};
				heartScene.showScene(false, new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onNo() {
			}
		};
		cs.showScene(false);
	}
}
