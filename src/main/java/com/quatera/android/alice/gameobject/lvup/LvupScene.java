/*
 * Shows a level-up popup over the current screen: a dimmed backdrop, a level-up banner, a
 * horizontally scrollable row of rewards for the new level, an animated "new" cloud, scroll arrows
 * and a close button. initScene loads the level-up atlas and builds everything, but expects the
 * popup and common atlases to be loaded already. disposeScene unloads the level-up atlas and
 * disposes any reward text objects. createItems builds the reward row from the level table and
 * market data for newLv. Closing by tap or back runs closeScene with a callback that plays a
 * sound, advances tutorial steps and, at levels 10 and 15, offers a review prompt.
 */
package com.quatera.android.alice.gameobject.lvup;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.staticdata.XpLv;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class LvupScene extends SceneObject {
	TextureAtlas popup;
	TextureAtlas levelup;
	TextureAtlas common;
	Group contentLayer = new Group();
	/**
	 * Rewards are looked up by this level, while the quest blink and review checks read
	 * rootStage.userData.lv instead.
	 */
	private final int newLv;

	/**
	 * The scroll pane's act override toggles these arrows. They are assigned later in initScene
	 * than the pane is created, but act runs only after initScene returns.
	 */
	SpriteObject left;
	SpriteObject right;

	/**
	 * These stay null unless createItems built the matching reward, so disposeScene checks them
	 * before disposing.
	 */
	TextObject heartText;
	TextObject bookText;

	public LvupScene(RootStage rootStage, int newLv) {
		super(rootStage);
		this.newLv = newLv;
		rootStage.gameData.refreshQuestList();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returning the scene instead of null keeps a touch on empty space inside the popup from
		// reaching actors behind it.
		Actor result = super.hit(x, y, touchable);
		// touches that hit nothing are taken by the scene itself
		return result == null ? this : result;
	}

	@Override
	public void onBack() {
		close();
	}

	@Override
	public void initScene(AssetManager assetManager) {
		{
			assetManager.load(AtlasConstants.LEVELUP(), TextureAtlas.class);
			// finishLoading blocks until every queued asset is loaded, so the get calls below
			// succeed. POPUP and COMMON are not queued here, and get throws if they are not
			// already loaded.
			assetManager.finishLoading();
			popup = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
			levelup = assetManager.get(AtlasConstants.LEVELUP(), TextureAtlas.class);
			common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		}

		//contentLayer
		{
			contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			addActor(contentLayer);
			PositionUtils.setCenterRelativePosition(contentLayer, 0, 0);
		}

		//背景
		{
			FillRectObject fill = new FillRectObject(0x80);
			fill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			contentLayer.addActor(fill);
			PositionUtils.setCenter(fill);
		}

		//レベルアップ
		{
			SpriteObject so = new SpriteObject(levelup.findRegion("levelup"));
			contentLayer.addActor(so);
			PositionUtils.setCenterRelativePosition(so, 0.5f, 0.5f);
		}

		//アイテム
		{
			final Actor items = createItems();
			ScrollPane scroll = new ScrollPane(items) {
				@Override
				public void act(float delta) {
					super.act(delta);

					// When the row fits in the pane, both arrows are hidden. Otherwise left shows
					// once scrolled away from the start, and right shows until the end. For
					// example, with a row 600 wide in the 430 pane, right stays visible until
					// scrollX reaches 170.
					if (items.getWidth() <= this.getScrollWidth()) {
						left.setVisible(false);
						right.setVisible(false);
					} else {
						left.setVisible(this.getScrollX() > 0);
						right.setVisible(this.getScrollX() >= items.getWidth() - this.getScrollWidth() ? false : true);
					}
				}
			};
			scroll.setSize(430, 110);
			contentLayer.addActor(scroll);
			PositionUtils.setCenterRelativePosition(scroll, 115, -171);
		}

		//new
		{
			Group newCloud = new Group();
			{
				SpriteObject cloud = new SpriteObject(popup.findRegion("cloud"));
				newCloud.addActor(cloud);
				PositionUtils.setCenter(cloud);

				SpriteObject newIcon = new SpriteObject(common.findRegion("new_icon_v1"));
				newCloud.addActor(newIcon);
				PositionUtils.setCenter(newIcon);
			}
			contentLayer.addActor(newCloud);
			PositionUtils.setCenterRelativePosition(newCloud, 360, -90.5f);


			// Pulses the cloud endlessly: one second growing to 1.1, then one second shrinking to
			// 0.9.
			Action action = sequence(scaleTo(1.1f, 1.1f, 1, Interpolation.sine), scaleTo(0.9f, 0.9f, 1, Interpolation.sine));
			newCloud.addAction(forever(action));
		}

		//矢印
		{
			left = new SpriteObject(common.findRegion("arrow_next"));
			contentLayer.addActor(left);
			PositionUtils.setCenterRelativePosition(left, -180, -165);
			// Each arrow sways 20 units outward and back, one second per leg. The right arrow is
			// flipped and moves the opposite way.
			SequenceAction action = sequence(Actions.moveBy(-20, 0, 1, Interpolation.sine), Actions.moveBy(20, 0, 1, Interpolation.sine));
			left.addAction(forever(action));

			right = new SpriteObject(common.findRegion("arrow_next"));
			right.setFlip(true);

			contentLayer.addActor(right);
			PositionUtils.setCenterRelativePosition(right, 360, -165);
			action = sequence(Actions.moveBy(20, 0, 1, Interpolation.sine), Actions.moveBy(-20, 0, 1, Interpolation.sine));
			right.addAction(forever(action));
		}
		
		//閉じるボタン
		{
			CloseButton close = new CloseButton(assetManager) {
				@Override
				public void onTap() {
					LvupScene.this.close();
				}
			};
			contentLayer.addActor(close);
			PositionUtils.setRight(close, 10);
			PositionUtils.setTop(close, 10);
		}

		rootStage.seManager.play("level_up");
		//クエストの更新
		{
			int lv = rootStage.userData.lv;
			// Makes the quest button blink if any quest that is for sale (sell_flag above 0)
			// requires exactly the player's current level. The loop stops at the first match.
			SortedMap<Integer, Quest> questMap = rootStage.dataHolders.questHolder.findAll();
			for (Map.Entry<Integer, Quest> e : questMap.entrySet()) {
				if (e.getValue().sell_flag > 0 && e.getValue().required_lv == lv) {
					rootStage.gameData.farmScene.questButton.setBlink(true);
					break;
				}
			}
		}
	}


	@Override
	public void disposeScene(AssetManager assetManager) {
		// Only the level-up atlas is unloaded, since it is the only one loaded by initScene.
		assetManager.unload(AtlasConstants.LEVELUP());
		if (heartText != null) {
			heartText.dispose();
		}
		if (bookText != null) {
			bookText.dispose();
		}
	}

	/**
	 * Book numbers 1 to 12 shown as Roman numerals, indexed by bookNo - 1.
	 */
	String[] bookNoText = new String[]{"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};

	private Actor createItems() {
		HorizontalGroup group = new HorizontalGroup();
		group.space(20);
		XpLv xplv = rootStage.dataHolders.xpLvHolder.findByLv(newLv);

		//本
		if (newLv % 2 == 1 && newLv <= 23) {
			int bookNo = (newLv + 1) / 2;

			Group bookGroup = new Group();
			bookGroup.setSize(100, 100);
			{
				TextureAtlas.AtlasRegion ar = popup.findRegion("book_page");
				final SpriteObject item = new SpriteObject(ar);
				item.setScale(item.getScaleX() * 0.75f);
				bookGroup.addActor(item);
				PositionUtils.setCenterRelativePosition(item, 0, 0);
			}
			{
				bookText = new TextObject(64, 32);
				bookText.setText(bookNoText[bookNo - 1], 28, TextObject.TextAlign.CENTER, -1);
				bookText.setColor(0f, 0f, 0f, 1.0f);
				bookGroup.addActor(bookText);
				PositionUtils.setCenterRelativePosition(bookText, 0, 30);
			}
			group.addActor(bookGroup);
		}

		//ジュエル
		int heart = xplv.jewel;
		if (heart > 0) {
			Group heartGroup = new Group();
			heartGroup.setSize(100, 100);
			{
				TextureAtlas.AtlasRegion ar = common.findRegion("heart_large");
				final SpriteObject item = new SpriteObject(ar);
				heartGroup.addActor(item);
				item.setScale(item.getScaleX() * 1.5f);
				PositionUtils.setCenterRelativePosition(item, 0, 0);
			}
			{
				heartText = new TextObject(128, 32);
				heartText.setText("+" + heart, 28, TextObject.TextAlign.CENTER, -1, -1, 0xff);
				heartGroup.addActor(heartText);
				PositionUtils.setCenterRelativePosition(heartText, 0, 0);
			}
			group.addActor(heartGroup);
		}

		//アイテム
		List<MarketSd> newDeco = rootStage.dataHolders.marketSdHolder.findByLv(newLv);
		for (MarketSd msd : newDeco) {
			// Thumbnails are looked up by market name first, then by the key with "_1" appended.
			// Items found by neither are left out of the row.
			TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByMarketSdName(msd.thmb_file);
			if (ar == null) {
				ar = rootStage.textureRegionMapping.findByKey(msd.thmb_file + "_1");
			}

			if (ar != null) {
				final SpriteObject item = new SpriteObject(ar);
				// Items taller than 63 are resized to a height of 90. For example, a height of 120
				// gives size 0.75: the scale is multiplied by 0.75 / TEXTURE_SCALE and the bounds
				// by 0.75. Shorter items keep their natural size.
				if (item.getHeight() > 63f) {
					float size = 90f / item.getHeight();
					item.setScale(item.getScaleX() * size / RootStage.TEXTURE_SCALE);
					item.setSize(item.getWidth() * size, item.getHeight() * size);
				}
				group.addActor(item);
			}
		}

		return group;
	}

	private void close(){
		// The callback runs when closeScene finishes. It plays the tap sound, runs the two
		// tutorial checks, and then may show the review prompt.
		closeScene(new Runnable() {
					   @Override
					   public void run() {
						   rootStage.seManager.play("button_tap2");
						   rootStage.tutorialManager.tutorial1_11();
						   rootStage.tutorialManager.tutorial_story();
						   review();
					   }
				   }
		);
	}
	
	private void review(){
		// The prompt is shown only when the player's current level is exactly 10 or 15. Its texts
		// come from localized keys, with an empty string as the fallback.
		if(rootStage.userData.lv == 10 || rootStage.userData.lv == 15){
			String title = rootStage.localizableUtil.getText("n40title", "");
			String content = rootStage.localizableUtil.getText("n40content", "");
			String yesText = rootStage.localizableUtil.getText("n40leftb", "");
			String noText = rootStage.localizableUtil.getText("n40rightb", "");
			ConfirmScene msg = new ConfirmScene(rootStage, title, content, yesText, noText) {
				@Override
				public void onYes() {
					String url = HttpConstants.getReviewUrl(rootStage);
					// Yes opens the review page from HttpConstants in the platform's browser,
					// while onNo does nothing.
					Gdx.net.openURI(url);
				}

				@Override
				public void onNo() {

				}
			};
			msg.showScene(true);
		}
	}
}
