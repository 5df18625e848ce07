/*
 * Builds the heart and coin shop screen on the root stage. initScene loads the shop background
 * atlas and a reward atlas whose name ShopUtil picks, waiting until both are ready. It then adds
 * the background, scroll area, border, arrows, a HeartTabGroup opened on the requested tab, reward
 * buttons, mini status and a close button to base. disposeScene unloads the atlases initScene
 * loaded, using the reward atlas name kept in a field between the two calls. showScene does not
 * open the shop while rootStage.itemPrice is empty. Every reward button uses one tap rule: with no
 * connection it shows a message, otherwise it opens an offer.
 */
package com.quatera.android.alice.gameobject.shop.heart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TapjoyManager;
import com.quatera.android.alice.utils.PositionUtils;

public class HeartScene extends ShopSceneBase {

	/**
	 * Atlases this scene owns: loaded in initScene and unloaded in disposeScene, so anything added
	 * here is released with the scene.
	 */
	static final String[] ATLASES = { AtlasConstants.SHOP_BACKGROUND()};
	/**
	 * Set in initScene and read again by the reward buttons and disposeScene; it is kept because
	 * ShopUtil chooses the name at runtime and unload needs the same name.
	 */
	private String rewardAtlasName;

	/**
	 * One-based tab number handed to HeartTabGroup.changeTab: 1 opens the heart tab and 2 the coin
	 * tab.
	 */
	private final int defaultTab;

	public HeartScene(RootStage rootStage) {
		// Opens on tab 1, the heart tab.
		this(rootStage, 1);
	}

	public HeartScene(RootStage rootStage, int defaultTab) {
		super(rootStage);
		this.defaultTab = defaultTab;
	}

	@Override
	public void initScene(AssetManager assetManager) {
		for(String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		rewardAtlasName = ShopUtil.getRewardAtlasName(rootStage);
		assetManager.load(rewardAtlasName, TextureAtlas.class);
		// Blocks until every queued atlas, the reward atlas included, is loaded, because the get
		// calls below need them ready.
		assetManager.finishLoading();

		// POPUP and COMMON are fetched but not loaded here, so they must already be in
		// assetManager; AssetManager.get throws for an asset that is not loaded.
		TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		// Children of base draw in the order they are added, so the background sprite goes first
		// and the close button last, on top.
		addActor(base);
		base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		TextureAtlas atlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
		SpriteObject so = new SpriteObject(atlas.findRegion("shop_background"));
		base.addActor(so);
		PositionUtils.setCenter(base);

		base.addActor(scroll);
		PositionUtils.setCenterRelativePosition(scroll, 0, -55);

		ShopUtil.addBorder(base, popupAtlas);
		ShopUtil.addLeftArrow(base, scroll, commonAtlas);
		ShopUtil.addRightArrow(base, scroll, commonAtlas);

		HeartTabGroup tabGroup = new HeartTabGroup(this, rootStage);
		tabGroup.addTabs();
		// changeTab reads buttons[defaultTab - 1], and initTabs creates two buttons, so only 1 and
		// 2 are valid here.
		tabGroup.changeTab(defaultTab);
		base.addActor(tabGroup);
		PositionUtils.setCenterRelativePosition(tabGroup, 0, 155);


		// 広告収益化ボタン
		addRewardButton();

		addMiniStatus();

		CloseButton close = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap2");
				closeScene();
			}
		};
		base.addActor(close);
		PositionUtils.setRight(close, 13 + 2);
		PositionUtils.setTop(close, 13);
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// The base class is disposed first, then the atlases are unloaded; rewardAtlasName is the
		// name initScene stored.
		super.disposeScene(assetManager);
		for(String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
		assetManager.unload(rewardAtlasName);
	}

	@Override
	public void onBack() {
		// While the wait layer is visible the back key does nothing at all: no sound and no close.
		if(!rootStage.gameData.waitLayer.isVisible()) {
			rootStage.seManager.play("button_tap2");
			super.onBack();
		}
	}

	@Override
	public void showScene(boolean useQueue, Runnable onShow) {
		// With no prices in itemPrice, a query for all items starts and a message is shown instead
		// of the shop. onShow is not passed on in this case, so the caller's callback never runs.
		if(rootStage.itemPrice.isEmpty()) {
			rootStage.environment.queryAllItem();
			String title = rootStage.localizableUtil.getText("n7title");
			String content = rootStage.localizableUtil.getText("n7content");
			new MessageScene(rootStage, title, content).showScene(useQueue, null);
		} else {
			super.showScene(useQueue, onShow);
		}
	}

	private void addRewardButton() {
		// On iOS one centred button is added; every other application type gets a row of three.
		switch (Gdx.app.getType()) {
			case iOS:
				addIOSRewardButton();
				break;
			default:
				addAndroidRewardButton();
				break;
		}
	}

	/**
	 * Adds one reward button, centred horizontally and 20 from the bottom. Offline taps show the
	 * n7title/n7content message, and online taps play a sound and open the offer from the manager
	 * returned by rootStage.environment.
	 */
	private void addIOSRewardButton() {
		SelectiveButton sb = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "reward_ios") {
			@Override
			public void onTap() {
				if(!Platform.isConnected()) {
					String title = rootStage.localizableUtil.getText("n7title", "");
					String content = rootStage.localizableUtil.getText("n7content", "");
					new MessageScene(rootStage, title, content).showScene(false);
				} else {
					rootStage.seManager.play("button_tap1");
					TapjoyManager tapJoyManager = rootStage.environment.getTapJoyManager();
					tapJoyManager.offer(rootStage);
				}
			}
		};
		base.addActor(sb);
		// The touch area grows by 20 and sits 8 below centre, giving a hit target larger than the
		// image.
		sb.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(sb.touchArea, 0, -8);

		PositionUtils.setCenter(sb);
		PositionUtils.setBottom(sb, 20);

		// Hidden until userData.tutorial reaches 100; the button is still added to base, only
		// invisible.
		if(rootStage.userData.tutorial < 100) {
			sb.setVisible(false);
		}
	}

	/**
	 * Adds three reward buttons at x offsets -180, 0 and +180 from centre, each 20 from the
	 * bottom. Each has the same enlarged touch area as the iOS button and the same offline
	 * message.
	 */
	private void addAndroidRewardButton() {
		SelectiveButton tapjoy = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "tapjoy") {
			@Override
			public void onTap() {
				if(!Platform.isConnected()) {
					String title = rootStage.localizableUtil.getText("n7title", "");
					String content = rootStage.localizableUtil.getText("n7content", "");
					new MessageScene(rootStage, title, content).showScene(false);
				} else {
					rootStage.seManager.play("button_tap1");
					TapjoyManager tapJoyManager = rootStage.environment.getTapJoyManager();
					tapJoyManager.offer(rootStage);
				}
			}
		};
		base.addActor(tapjoy);
		tapjoy.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(tapjoy.touchArea, 0, -8);
		PositionUtils.setCenterRelativePosition(tapjoy, -180, 0);
		PositionUtils.setBottom(tapjoy, 20);

		SelectiveButton appDriver = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "appdriver") {
			@Override
			public void onTap() {
				if(!Platform.isConnected()) {
					String title = rootStage.localizableUtil.getText("n7title", "");
					String content = rootStage.localizableUtil.getText("n7content", "");
					new MessageScene(rootStage, title, content).showScene(false);
				} else {
					rootStage.seManager.play("button_tap1");
					rootStage.environment.getAppDriverManager().showOffer();
				}
			}
		};
		base.addActor(appDriver);
		appDriver.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(appDriver.touchArea, 0, -8);
		PositionUtils.setCenter(appDriver);
		PositionUtils.setBottom(appDriver, 20);

		SelectiveButton metaps = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "metaps") {
			@Override
			public void onTap() {
				if(!Platform.isConnected()) {
					String title = rootStage.localizableUtil.getText("n7title", "");
					String content = rootStage.localizableUtil.getText("n7content", "");
					new MessageScene(rootStage, title, content).showScene(false);
				} else {
					// Unlike the other two buttons, this one opens its offer before playing the
					// tap sound.
					rootStage.environment.getMetapsManager().offer(rootStage);
					rootStage.seManager.play("button_tap1");
				}
			}
		};
		base.addActor(metaps);
		metaps.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(metaps.touchArea, 0, -8);
		PositionUtils.setCenterRelativePosition(metaps, 180, 0);
		PositionUtils.setBottom(metaps, 20);

		// All three stay hidden until the tutorial counter reaches 100, like the iOS button.
		if(rootStage.userData.tutorial < 100) {
			tapjoy.setVisible(false);
			appDriver.setVisible(false);
			metaps.setVisible(false);
		}
	}
}
