/*
 * Builds the food page of the gallery and swaps it for the other tab when the left key is tapped.
 * buildTab adds every actor: two tab keys, two bouncing scroll arrows, the title, the unlocked
 * count and a vertical scroll list of foods in rows. The left key's onTap removes this layer from
 * baseLayer, adds otherTab and lifts the scene's close button above it. act runs every frame and
 * shows each arrow only while the list can still scroll that way, so buildTab must have run first.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * The food tab of the gallery. Its keys mirror the character tab's: the character key on the left
 * switches back, and this tab's own key on the right is darkened.
 */
class FoodTabLayer extends TabLayer {

	FoodTabLayer(GalleryScene scene) {
		super(scene);
	}

	/**
	 * Null until buildTab runs; act checks it before touching the arrows, which are set in the
	 * same call.
	 */
	ScrollPane scroll;
	SpriteObject upArrow;
	SpriteObject downArrow;

	@Override
	public void buildTab(AssetManager assetManager, final Group baseLayer, final TabLayer otherTab) {
		final RootStage rootStage = scene.getRootStage();
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		// タブ切り替えキー
		final SelectiveButton selectedKey = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
			@Override
			public void onTap() {
				// addActor puts otherTab last among baseLayer's children, so it is drawn over
				// anything added earlier.
				baseLayer.removeActor(FoodTabLayer.this);
				baseLayer.addActor(otherTab);

				PositionUtils.setTop(otherTab, 0);
				// One above otherTab's index keeps the close button in front; without it the newly
				// added tab would cover it.
				scene.closeButton.setZIndex(otherTab.getZIndex() + 1);
			}
		};
		// Key of this tab: tapping it does nothing.
		final SelectiveButton disabledKey = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
			@Override
			public void onTap() {
			}
		};

		// スクロール矢印
		TextureAtlas arrowAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		TextureAtlas.AtlasRegion arrowTr = arrowAtlas.findRegion("arrow_next");
		upArrow = new SpriteObject(arrowTr);
		// Origin at the region's middle so the rotation turns the arrow in place; the two arrows
		// are turned 180 degrees apart.
		upArrow.setOrigin(arrowTr.getRegionWidth() / 2, arrowTr.getRegionHeight() / 2);
		upArrow.setRotation(-90);
		upArrow.setScale(0.9f);
		addActor(upArrow);
		PositionUtils.setCenterRelativePosition(upArrow, 75, 130);
		// Moves up 15 units and back, half a second each way, forever; the down arrow does the
		// same mirrored.
		Action action = Actions.forever(Actions.sequence(Actions
				.moveBy(0, 15, 0.5f, Interpolation.sine), Actions.moveBy(0, -15, 0.5f, Interpolation.sine)));
		upArrow.addAction(action);

		downArrow = new SpriteObject(arrowTr);
		downArrow.setOrigin(arrowTr.getRegionWidth() / 2, arrowTr.getRegionHeight() / 2);
		downArrow.setRotation(90);
		downArrow.setScale(0.9f);
		addActor(downArrow);
		PositionUtils.setCenterRelativePosition(downArrow, 75, -200);
		action = Actions.forever(Actions.sequence(Actions
				.moveBy(0, -15, 0.5f, Interpolation.sine), Actions.moveBy(0, 15, 0.5f, Interpolation.sine)));
		downArrow.addAction(action);

		// Touch area twice the key's height, centred on the key, so it is easier to hit.
		selectedKey.touchArea.setSize(selectedKey.getWidth(), selectedKey.getHeight() * 2);
		PositionUtils.setCenter(selectedKey.touchArea);
		disabledKey.touchArea.setSize(disabledKey.getWidth(), disabledKey.getHeight() * 2);
		PositionUtils.setCenter(disabledKey.touchArea);
		{
			// Multiplying by 1.0 keeps the current scale; giving the disabled key the same scale
			// for both states keeps its size unchanged when pressed.
			final float scale = selectedKey.getScaleX() * 1.0f;
			selectedKey.setScale(scale);
			disabledKey.setScale(scale);
			disabledKey.setSelectiveScale(scale, scale);
		}
		// The left key points left, as the character tab's own key does.
		selectedKey.setFlip(true);
		scene.setDarkColor(disabledKey);
		addActor(selectedKey);
		addActor(disabledKey);
		PositionUtils.setCenterRelativePosition(selectedKey, -260, 240);
		PositionUtils.setCenterRelativePosition(disabledKey, 260, 240);

		// タイトル
		final String text = rootStage.localizableUtil.getText("gal02", "");
		final TextObject menuText = scene.makeTextObject(256, 48);
		menuText.setColor(Color.BLACK);
		menuText.setText(text, 36f, TextObject.TextAlign.CENTER, -1);
		addActor(menuText);
		PositionUtils.setCenterRelativePosition(menuText, 0, 250);

		// 収集数 ・・・ X / Y 形式
		final String count = String.format("%d/%d", scene.getUnlockedFoodSize(), scene.getFoodItems().size);
		final TextObject countText = scene.makeTextObject(128, 24);
		countText.setColor(Color.BLACK);
		countText.setText(count, 22f, TextObject.TextAlign.CENTER, -1);
		addActor(countText);
		PositionUtils.setCenterRelativePosition(countText, 0, 200);

		// フード一覧の縦スクロール
		final VerticalGroup items = createFoodItems(assetManager);

		scroll = new ScrollPane(items);
		scroll.setSize(600, 420);
		// Horizontal scrolling is off, vertical scrolling stays on.
		scroll.setScrollingDisabled(true, false);
		addActor(scroll);
		PositionUtils.setCenterRelativePosition(scroll, -130, -40);

		adjustSelectLayer();
		selectedKey.addAction(getNavigationAction());
	}

	/**
	 * Rows of three, filled as CharaTabLayer fills its rows.
	 */
	VerticalGroup createFoodItems(AssetManager assetManager) {
		// When append refuses a food, the full row goes into the group and a new row starts with
		// that food. Seven foods give rows of 3, 3 and 1.
		final VerticalGroup vg = new VerticalGroup();
		TabRow row = null;
		int limit = 3;
		final Array<FoodItem> array = scene.getFoodItems();
		for (final FoodItem f : array) {
			if (row == null) {
				row = new TabRow(scene, limit);
			}
			if (!row.append(assetManager, f)) {
				vg.addActor(row);
				row = new TabRow(scene, limit);
				row.append(assetManager, f);
			}
		}
		// row stays null when there are no foods, leaving the group empty; the last partial row is
		// added only here.
		if (row != null && row.count > 0) {
			vg.addActor(row);
		}
		return vg;
	}

	// スクロール位置に応じて矢印の表示を切り替える
	@Override
	public void act(float delta) {
		super.act(delta);
		if (scroll != null) {
			// With a 0.5% margin at each end, the up arrow hides at the top and the down arrow at
			// the bottom; with content shorter than the pane, both follow the reported percent.
			upArrow.setVisible(scroll.getScrollPercentY() >= 0.005f);
			downArrow.setVisible(scroll.getScrollPercentY() <= 0.995f);
		}
	}
}
