/*
 * Builds the top shop screen and remembers its scroll position between visits. initScene queues
 * any needed atlases not yet loaded, blocks until they finish loading, then adds the background,
 * scroll pane, border, arrows, tab group and corner buttons to base. The mushroom, flying-deco and
 * heart buttons each open a sub-scene; the Runnable given to showScene hides this scene, and the
 * sub-scene's closeScene override shows it again. The scroll offset lives in
 * rootStage.gameData.selectedShopScrollX: closeScene writes it, and a repeating action in
 * initScene reads it back. While userData.tutorial is below 100, most buttons are hidden and
 * onBack does nothing.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.FlyingDecoInventoryScene;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.gameobject.shop.TabGroup;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.gameobject.shop.mushroom.MushroomScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TapjoyManager;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Map;

public class ShopScene extends ShopSceneBase {
	/**
	 * Set once in the constructor from userData; final, so this reference is never replaced
	 * afterwards.
	 */
	final Map<Integer, Integer> farmDecoCount;

	/**
	 * The AtlasConstants calls run once, when the class is initialised; initScene queues each name
	 * through loadOnce.
	 */
	static final String[] ATLASES = {
		AtlasConstants.SHOP_BACKGROUND(),
		AtlasConstants.SWEET_BEANS(),
		AtlasConstants.DECOS_1(),
		AtlasConstants.DECOS_2(),
		AtlasConstants.ANIMATION_DECO_LOW_1(),
		AtlasConstants.ANIMATION_DECO_LOW_2(),
		AtlasConstants.ROADS_FENCES(),
		AtlasConstants.SPARKLES(),
	};

	/**
	 * Chosen in initScene before addRewardButton runs, because every reward button looks up its
	 * region in this atlas.
	 */
	private String rewardAtlasName;

	public ShopScene(RootStage rootStage) {
		super(rootStage);

		farmDecoCount = rootStage.userData.getFarmDecoCountMap();
	}

	@Override
	public void initScene(final AssetManager assetManager) {
		for (String atlas: ATLASES) {
			// Only queues the atlas; nothing is actually loaded until finishLoading below.
			loadOnce(assetManager, atlas);
		}

		rewardAtlasName = ShopUtil.getRewardAtlasName(rootStage);
		loadOnce(assetManager, rewardAtlasName);

		// Blocks until every queued atlas is loaded so the get calls below succeed; POPUP and
		// COMMON are not queued here, so they must already be loaded before initScene.
		assetManager.finishLoading();

		TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		addActor(base);
		base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		final TextureAtlas atlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
		SpriteObject backgroundObject = new SpriteObject(atlas.findRegion("shop_background"));
		base.addActor(backgroundObject);
		PositionUtils.setCenter(base);

		base.addActor(scroll);
		// The scroll pane sits 55 units below the centre of base, and the tab group 155 above it.
		PositionUtils.setCenterRelativePosition(scroll, 0, -55);

		ShopUtil.addBorder(base, popupAtlas);
		ShopUtil.addLeftArrow(base, scroll, commonAtlas);
		ShopUtil.addRightArrow(base, scroll, commonAtlas);

		final TabGroup tabGroup = new TopTabGroup(this, rootStage);
		// Passing the remembered tab makes a reopened shop show the same tab as last time.
		tabGroup.addTabs(rootStage.gameData.selectedShopTab);
		base.addActor(tabGroup);
		PositionUtils.setCenterRelativePosition(tabGroup, 0, 155);

		final SelectiveButton mushroomButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "mushroom_icon") {
			@Override
			public void onTap() {
				Platform.log("Mushroom icon clicked");
				rootStage.seManager.play("button_tap1");
				// Overrides closeScene so this scene becomes visible again before the sub-scene's
				// own close logic runs; the flying-deco and heart buttons below repeat the same
				// pattern.
				MushroomScene scene = new MushroomScene(rootStage, 0) {
					@Override
					public void closeScene(Runnable onClose) {
						ShopScene.this.setVisible(true);
						super.closeScene(onClose);
					}
				};
				scene.showScene(false, new Runnable() {
					@Override
					public void run() {
						ShopScene.this.setVisible(false);
					}
				});
			}
		};
		base.addActor(mushroomButton);
		mushroomButton.setSelectiveScale(1.2f, 1.32f);
		mushroomButton.touchArea.sizeBy(30);
		// The touch area is 30 larger than before, then moved 6 left and 10 down from its centred
		// position.
		PositionUtils.setCenterRelativePosition(mushroomButton.touchArea, -6, -10);
		PositionUtils.setLeft(mushroomButton, 35);
		PositionUtils.setBottom(mushroomButton, 32);
		// Threshold check used throughout: at tutorial 99 the button is hidden, at 100 or above it
		// stays visible.
		if (rootStage.userData.tutorial < 100) {
			mushroomButton.setVisible(false);
		}


		final SelectiveButton flyButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "fly_icon") {
			@Override
			public void onTap() {
				Platform.log("Flying deco icon clicked");
				rootStage.seManager.play("button_tap1");
				FlyingDecoInventoryScene scene = new FlyingDecoInventoryScene(rootStage) {
					@Override
					public void closeScene(Runnable onClose) {
						ShopScene.this.setVisible(true);
						super.closeScene(onClose);
					}
				};
				scene.showScene(false, new Runnable() {
					@Override
					public void run() {
						ShopScene.this.setVisible(false);
					}
				});
			}
		};
		base.addActor(flyButton);
		flyButton.touchArea.sizeBy(30);
		PositionUtils.setCenterRelativePosition(flyButton.touchArea, 6, -9);
		PositionUtils.setLeft(flyButton, 140);
		PositionUtils.setBottom(flyButton, 25);
		flyButton.setVisible(false);
		if (rootStage.userData.tutorial < 100) {
			flyButton.setVisible(false);
		}

		// Must run after rewardAtlasName is set at the top of initScene.
		addRewardButton();

		final SelectiveButton heartButton = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "heart_icon") {
			@Override
			public void onTap() {
				Platform.log("heart icon clicked");
				rootStage.seManager.play("button_tap1");
				HeartScene scene = new HeartScene(rootStage) {
					@Override
					public void closeScene(Runnable onClose) {
						ShopScene.this.setVisible(true);
						super.closeScene(onClose);
					}
				};
				scene.showScene(false, new Runnable() {
					@Override
					public void run() {
						ShopScene.this.setVisible(false);
					}
				});
			}
		};
		base.addActor(heartButton);
		heartButton.touchArea.sizeBy(40);
		PositionUtils.setCenterRelativePosition(heartButton.touchArea, 8, -7);
		PositionUtils.setRight(heartButton, 30);
		PositionUtils.setBottom(heartButton, 25);
		if (rootStage.userData.tutorial < 100) {
			heartButton.setVisible(false);
		}

		addMiniStatus();


		CloseButton close = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap2");
				closeScene();
			}
		};
		base.addActor(close);
		PositionUtils.setRight(close, 15);
		PositionUtils.setTop(close, 13);
		if (rootStage.userData.tutorial < 100) {
			close.setVisible(false);
		}

		// Created with a null body first so the Runnable below can refer to this final variable
		// and remove the action from inside itself.
		final RepeatAction restoreScrollXAction = Actions.forever(null);
		restoreScrollXAction.setAction(Actions.run(new Runnable() {
			// ScrollPaneがVisibleになった後数フレームrunActionしてscrollXを設定する
			private int visibleCount = 0;

			@Override
			public void run() {
				// Ticks are counted only while the scene is visible, so time spent hidden behind a
				// sub-scene does not count.
				if (isVisible()) {
					visibleCount = visibleCount + 1;
					// Worked example: first visible tick sets visibleCount to 1 and does nothing;
					// the second sets it to 2 and restores.
					if (visibleCount > 1) {
						float scrollX = rootStage.gameData.selectedShopScrollX;
						Platform.logF("restore scrollX %f", scrollX);
						scroll.setScrollX(scrollX);
						// updateVisualScroll makes the displayed position jump straight to scrollX
						// instead of animating towards it.
						scroll.updateVisualScroll();
						// Stops the forever loop, so the position is restored once per initScene
						// call.
						removeAction(restoreScrollXAction);
					}
				}
			}
		}));
		addAction(restoreScrollXAction);
	}

	private void loadOnce(final AssetManager assetManager, String atlas) {
		if (!assetManager.isLoaded(atlas, TextureAtlas.class)) {
			assetManager.load(atlas, TextureAtlas.class);
		}
	}

	private void addRewardButton() {
		// iOS gets one centred button; Android, Desktop and any other application type get three
		// buttons.
		switch (Gdx.app.getType()) {
			case iOS:
				addIOSRewardButton();
				break;
			case Android:
			case Desktop:
			default:
				addAndroidRewardButton();
				break;
		}
	}

	private void addIOSRewardButton() {
		final SelectiveButton iosButton = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "reward_ios") {
			@Override
			public void onTap() {
				// When offline, a message built from the localized n7title and n7content texts is
				// shown instead of the offer, and no tap sound plays.
				if (!Platform.isConnected()) {
					final String title = rootStage.localizableUtil.getText("n7title", "");
					final String content = rootStage.localizableUtil.getText("n7content", "");
					MessageScene scene = new MessageScene(rootStage, title, content);
					scene.showScene(false);
				} else {
					rootStage.seManager.play("button_tap1");
					TapjoyManager tapjoy = rootStage.environment.getTapJoyManager();
					tapjoy.offer(rootStage);
						}
			}
		};
		base.addActor(iosButton);
		iosButton.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(iosButton.touchArea, 0, -8);
		PositionUtils.setCenter(iosButton);
		// A single button, centred horizontally and 20 units above the bottom of base.
		PositionUtils.setBottom(iosButton, 20);

		if (rootStage.userData.tutorial < 100) {
			iosButton.setVisible(false);
		}
	}

	private void addAndroidRewardButton() {
		final SelectiveButton tapjoy = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "tapjoy") {
			@Override
			public void onTap() {
				if (!Platform.isConnected()) {
					final String title = rootStage.localizableUtil.getText("n7title", "");
					final String content = rootStage.localizableUtil.getText("n7content", "");
					MessageScene scene = new MessageScene(rootStage, title, content);
					scene.showScene(false);
				} else {
					rootStage.seManager.play("button_tap1");
					TapjoyManager tapjoy = rootStage.environment.getTapJoyManager();
					tapjoy.offer(rootStage);
						}
			}
		};
		base.addActor(tapjoy);
		tapjoy.touchArea.sizeBy(20);
		PositionUtils.setCenterRelativePosition(tapjoy.touchArea, 0, -8);
		// The three Android buttons sit at -180, 0 and +180 horizontally from centre, each 20
		// units above the bottom.
		PositionUtils.setCenterRelativePosition(tapjoy, -180, 0);
		PositionUtils.setBottom(tapjoy, 20);

		final SelectiveButton appDriver = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "appdriver") {
			@Override
			public void onTap() {
				if (!Platform.isConnected()) {
					final String title = rootStage.localizableUtil.getText("n7title", "");
					final String content = rootStage.localizableUtil.getText("n7content", "");
					MessageScene scene = new MessageScene(rootStage, title, content);
					scene.showScene(false);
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

		final SelectiveButton metaps = new SelectiveButton(rootStage.assetManager, rewardAtlasName, "metaps") {
			@Override
			public void onTap() {
				if (!Platform.isConnected()) {
					final String title = rootStage.localizableUtil.getText("n7title", "");
					final String content = rootStage.localizableUtil.getText("n7content", "");
					MessageScene scene = new MessageScene(rootStage, title, content);
					scene.showScene(false);
				} else {
					// Unlike the other two buttons, this one opens the offer before playing the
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

		// During the tutorial all three reward buttons are hidden together.
		if (rootStage.userData.tutorial < 100) {
			tapjoy.setVisible(false);
			appDriver.setVisible(false);
			metaps.setVisible(false);
		}
		
		// Independent of the tutorial check, the middle button is also hidden when the user's code
		// is null or empty.
		if (rootStage.userData.getCode() == null || rootStage.userData.getCode().isEmpty()) {
			appDriver.setVisible(false);
		}
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		super.disposeScene(assetManager);
	}

	@Override
	public void onBack() {
		// During the tutorial a back press is ignored completely, with no sound and no close.
		if (rootStage.userData.tutorial < 100) {
			return;
		}
		rootStage.seManager.play("button_tap2");
		super.onBack();
	}

	@Override
	public void closeScene(Runnable onClose) {
		// Saved before the base close so a later ShopScene's restore action can read it from
		// gameData.
		float scrollX = scroll.getScrollX();
		Platform.logF("store scrollX %f", scrollX);
		rootStage.gameData.selectedShopScrollX = scrollX;

		super.closeScene(onClose);
	}
}
