/*
 * Lays out the mushroom shop the same way as the heart shop. It loads the shop background atlas
 * and waits for it. It then adds the background, scroll area, border, arrows, a MushroomTabGroup,
 * mini status and a close button to base in draw order. The requested tab index goes to addTabs.
 * disposeScene unloads the same atlases after the base class cleanup. The back key always plays a
 * sound and closes, with no wait-layer check.
 */
package com.quatera.android.alice.gameobject.shop.mushroom;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.gameobject.shop.TabGroup;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class MushroomScene extends ShopSceneBase {

	/**
	 * Loaded in initScene and unloaded in disposeScene; both loops read this array, so they stay
	 * in step.
	 */
	static final String[] ATLASES = { AtlasConstants.SHOP_BACKGROUND()};

	private final int selectedTabIndex;

	public MushroomScene(RootStage rootStage, int selectedTabIndex) {
		super(rootStage);
		this.selectedTabIndex = selectedTabIndex;
	}

	@Override
	public void initScene(AssetManager assetManager) {
		for(String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// Blocks until the background atlas is loaded; POPUP and COMMON are fetched but not loaded
		// here, so they must already be in assetManager.
		assetManager.finishLoading();

		TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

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

		TabGroup tabGroup = new MushroomTabGroup(this, rootStage);
		// The starting tab goes straight to addTabs here, not to a later changeTab call as in the
		// heart shop.
		tabGroup.addTabs(selectedTabIndex);
		base.addActor(tabGroup);
		PositionUtils.setCenterRelativePosition(tabGroup, 0, 155);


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
		super.disposeScene(assetManager);
		for(String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
	}

	@Override
	public void onBack() {
		// The back key is never ignored here: the sound plays and the base class handles the back
		// action.
		rootStage.seManager.play("button_tap2");
		super.onBack();
	}
}
