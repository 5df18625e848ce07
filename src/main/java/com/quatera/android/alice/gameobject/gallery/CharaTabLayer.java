/*
 * Builds the character tab of the gallery. buildTab adds a tab-switch key with a darkened, flipped
 * counterpart, two bobbing scroll arrows, a title, an unlocked/total count and a vertical scroll
 * list. createCharaItems packs the scene's character cards into rows of three and stacks them.
 * Each frame, act hides the up arrow at the top of the list and the down arrow at the bottom.
 * Tapping the active key swaps this layer for the other tab inside the shared base layer.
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

class CharaTabLayer extends TabLayer {

	CharaTabLayer(GalleryScene scene) {
		super(scene);
	}

	/**
	 * Stays null until buildTab runs; act checks it so that frames before the build do not touch
	 * the arrows.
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
				// Swaps this layer for the other tab in the same parent, then puts the close
				// button one z-index above the new tab so it stays tappable.
				baseLayer.removeActor(CharaTabLayer.this);
				baseLayer.addActor(otherTab);

				PositionUtils.setTop(otherTab, 0);
				scene.closeButton.setZIndex(otherTab.getZIndex() + 1);
			};
		};
		// Its tap does nothing; it is shown flipped and darkened on the opposite side as the
		// inactive key.
		final SelectiveButton disabledKey = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
			@Override
			public void onTap() {
			};
		};
		

		// スクロール矢印
		TextureAtlas arrowAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		TextureAtlas.AtlasRegion arrowTr = arrowAtlas.findRegion("arrow_next");
		upArrow = new SpriteObject(arrowTr);
		// Both arrows reuse the "next" arrow, rotated about its center: -90 degrees for up and 90
		// for down.
		upArrow.setOrigin(arrowTr.getRegionWidth() / 2, arrowTr.getRegionHeight() / 2);
		upArrow.setRotation(-90);
		upArrow.setScale(0.9f);
		addActor(upArrow);
		PositionUtils.setCenterRelativePosition(upArrow, 75, 130);
		// Repeats forever, 15 units up then back down, 0.5 seconds each way; the down arrow moves
		// in the opposite direction.
		Action action = Actions.forever(Actions.sequence(Actions
				.moveBy(0, 15, 0.5f, Interpolation.sine), Actions.moveBy(0, -15, 0.5f, Interpolation.sine)));
		upArrow.addAction(action);

		arrowTr = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class).findRegion("arrow_next");
		downArrow = new SpriteObject(arrowTr);
		downArrow.setOrigin(arrowTr.getRegionWidth() / 2, arrowTr.getRegionHeight() / 2);
		downArrow.setRotation(90);
		downArrow.setScale(0.9f);
		addActor(downArrow);
		PositionUtils.setCenterRelativePosition(downArrow, 75, -200);
		action = Actions.forever(Actions.sequence(Actions
				.moveBy(0, -15, 0.5f, Interpolation.sine), Actions.moveBy(0, 15, 0.5f, Interpolation.sine)));
		downArrow.addAction(action);
		
		// The touch area is twice the key's height and recentred, so taps slightly above or below
		// the key still register.
		selectedKey.touchArea.setSize(selectedKey.getWidth(), selectedKey.getHeight() * 2);
		PositionUtils.setCenter(selectedKey.touchArea);
		disabledKey.touchArea.setSize(disabledKey.getWidth(), disabledKey.getHeight() * 2);
		PositionUtils.setCenter(disabledKey.touchArea);
		{
			final float scale = selectedKey.getScaleX() * 1.0f;
			selectedKey.setScale(scale);
			disabledKey.setScale(scale);
			disabledKey.setSelectiveScale(scale, scale);
		}
		disabledKey.setFlip(true);
		scene.setDarkColor(disabledKey);
		addActor(selectedKey);
		addActor(disabledKey);
		PositionUtils.setCenterRelativePosition(selectedKey, 260, 240);
		PositionUtils.setCenterRelativePosition(disabledKey, -260, 240);

		// タイトル
		final String text = rootStage.localizableUtil.getText("gal01", "");
		final TextObject menuText = scene.makeTextObject(256, 48);
		menuText.setColor(Color.BLACK);
		menuText.setText(text, 36f, TextObject.TextAlign.CENTER, -1);
		addActor(menuText);
		PositionUtils.setCenterRelativePosition(menuText, 0, 250);

		// アンロック数 ・・・ X / Y 形式
		final String count = String.format("%d/%d", scene.getUnlockedCharacterSize(), scene.getCharItems().size);
		final TextObject countText = scene.makeTextObject(128, 24);
		countText.setColor(Color.BLACK);
		countText.setText(count, 22f, TextObject.TextAlign.CENTER, -1);
		addActor(countText);
		PositionUtils.setCenterRelativePosition(countText, 0, 200);

		// キャラ一覧の縦スクロール
		final VerticalGroup items = createCharaItems(assetManager);

		scroll = new ScrollPane(items);
		scroll.setSize(600, 420);
		// Horizontal scrolling is off and vertical scrolling stays on.
		scroll.setScrollingDisabled(true, false);
		addActor(scroll);
		PositionUtils.setCenterRelativePosition(scroll, -130, -40);

		adjustSelectLayer();
		selectedKey.addAction(getNavigationAction());
	}

	VerticalGroup createCharaItems(AssetManager assetManager) {
		final VerticalGroup vg = new VerticalGroup();
		TabRow row = null;
		int limit = 3;
		final Array<CharaItem> array = scene.getCharItems();
		for (final CharaItem c : array) {
			// When append refuses a card because the row is full, the full row is stacked and the
			// card starts a new row. For example, 7 cards with a limit of 3 give rows of 3, 3 and
			// 1.
			if (row == null) {
				row = new TabRow(scene, limit);
			}
			if (!row.append(assetManager, c)) {
				vg.addActor(row);
				row = new TabRow(scene, limit);
				row.append(assetManager, c);
			}
		}
		// The last partly filled row is added here; an empty item list leaves row null and returns
		// an empty group.
		if (row != null && row.count > 0) {
			vg.addActor(row);
		}
		return vg;
	}

	// スクロール位置に応じて矢印の表示を切り替える
	@Override
	public void act(float delta) {
		super.act(delta);
		if(scroll != null) {
			// The 0.005 and 0.995 thresholds hide each arrow once the list is within half a
			// percent of that end.
			if(scroll.getScrollPercentY() < 0.005f) {
				upArrow.setVisible(false);
			} else {
				upArrow.setVisible(true);
				}
			if(scroll.getScrollPercentY() > 0.995f) {
				downArrow.setVisible(false);
			} else {
				downArrow.setVisible(true);
			}
		}
	}
}
