/*
 * A shop entry for farm decorations. On tap it decides whether to use a warehouse (souko) copy or
 * to pay, asks for confirmation when hearts would be spent, then closes the shop and hands the
 * item to the farm's placement tool. Coins, hearts or stock are deducted only in the callback that
 * runs once placement finishes. The class also picks and scales the item image by sd_type, caches
 * the looked-up region, overlays a blinking mark and a description on items with an effect code,
 * and advances type-4 quests whose sd_id matches the item.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.SpriteObjectBase;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.gameobject.shop.ShopUtil;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;
import java.util.Map;

abstract class DecoItem extends TopItemBase {
	/**
	 * Cached by findRegion after the first lookup; a null result is not kept, so a missing key is
	 * searched again on every call.
	 */
	private TextureAtlas.AtlasRegion region;

	public DecoItem(RootStage rootStage, ShopSceneBase shop,
			MarketSd plist, Map<Integer, Integer> farmDecoCount) {
		super(rootStage, shop, plist, farmDecoCount);
	}

	@Override
	public void onTap() {
		Platform.logF("DecoItem tapped %s", plist.name_ja);

		// sd_type 5 items stop here with only a log, so nothing is charged or placed for them.
		if (plist.sd_type == 5) {
			Platform.log("Flying deco is not implemented.");
			return;
		}

		// Computed once and captured by the callbacks, so the later charge follows the same
		// choice; when stock is used, the heart and coin checks are skipped.
		final boolean isUseSouko = isUseSouko();

		if (!isUseSouko) {
			// Hearts are checked before coins, so an item short on both sends the player to the
			// heart scene.
			if (rootStage.userData.heart < getCostHeart()) {
				goToHeartScene();
				return;
			}

			if (rootStage.userData.coin < getCostCoin()) {
				goToCoinScene();
				return;
			}
		}
		
		// Only paid items with a heart cost get a confirmation dialog; coin-only and warehouse
		// items go straight to placement.
		if (!isUseSouko && getCostHeart() > 0) {
			String tilte = rootStage.localizableUtil.getText("n82title");
			String content = rootStage.localizableUtil
					.getText("n82content", getCostHeart());

			ConfirmScene scene = new ConfirmScene(rootStage, tilte, content) {
				@Override
				public void onYes() {
					closeShopAndShowDeployTool(isUseSouko);
				}

				@Override
				public void onNo() {}
			};
			scene.showScene(false);
		} else {
			closeShopAndShowDeployTool(isUseSouko);
		}
	}

	/**
	 * The shop closes first, and placement starts only in the close callback; if there is no farm
	 * scene, nothing happens. Cancelling placement runs only the logging callback, so nothing is
	 * deducted.
	 */
	private void closeShopAndShowDeployTool(final boolean isUseSouko) {
		shop.closeScene(new Runnable() {
			@Override
			public void run() {
				final FarmScene farm = rootStage.gameData.farmScene;
				final MarketSd msd = plist;
				if (farm != null) {
					final UserData data = rootStage.userData;
					farm.startNewDeco(msd, isUseSouko, new Runnable() {
						@Override
						public void run() {
							if (isUseSouko) {
								data.addWarehouse(msd.id, -1);
							} else {
								// Costs are applied as negative additions, with cost_jewel taken
								// from hearts; quest progress counts only for purchases, not
								// warehouse placements.
								data.addCoin(-msd.cost_coin);
								data.addHeart(-msd.cost_jewel);
								checkQuest(msd.id);
							}
							// The id is marked as bought in both branches, and a save is requested
							// after all changes.
							data.buyFlag.add(plist.id);
							rootStage.saveDataManager.requestSave();
							if (newSprite != null) {
								newSprite.setVisible(false);
								hideNewIcon();
							}
							Platform.log("配置した");
						}
					}, new Runnable() {
						@Override
						public void run() {
							Platform.log("配置キャンセル");
						}
					});
				}
			}
		});
	}

	@Override
	protected void onLockTap() {
		final String title = rootStage.localizableUtil.getText("n3title");
		final String content = rootStage.localizableUtil.getText("n3content");

		MessageScene ms = new MessageScene(rootStage, title, content);
		ms.showScene(false);
	}

	@Override
	protected void onTickTap() {
		String title = rootStage.localizableUtil.getText("n46title");
		String content = rootStage.localizableUtil.getText("n46content", getItemName());

		MessageScene ms = new MessageScene(rootStage, title, content);
		ms.showScene(false);
		rootStage.seManager.play("ding");
	}

	/**
	 * Types 4 and 5 use the thumbnail file; every other type uses anime3_file.
	 */
	private String getImageFilename() {
		return 4 == plist.sd_type || 5 == plist.sd_type ? plist.thmb_file
				: plist.anime3_file;
	}

	/**
	 * The same TEXTURE_SCALE factor is applied to the region size before fitting to 180 and again to
	 * the resulting scale.
	 */
	private float getAdjustedScale(TextureAtlas.AtlasRegion region) {
		return ShopUtil.getScaleToFit(
				region.getRegionWidth() * RootStage.TEXTURE_SCALE,
				region.getRegionHeight() * RootStage.TEXTURE_SCALE,
				180f)
				* RootStage.TEXTURE_SCALE;
	}

	@Override
	public TextureAtlas.AtlasRegion findRegion() {
		if (this.region != null) {
			return this.region;
		}

		// Region keys are looked up without the file extension.
		final String key = ShopUtil.stripFilenameExt(getImageFilename());

		// Type 4 uses its first frame key with the _1 suffix; type 5 tries the bare key and falls
		// back to _1; other types use the bare key.
		if (4 == plist.sd_type) {
			this.region = rootStage.textureRegionMapping.findByKey(key + "_1");
		} else if (5 == plist.sd_type) {
			this.region = rootStage.textureRegionMapping.findByKey(key);
			if (this.region == null) {
				this.region = rootStage.textureRegionMapping.findByKey(key
						+ "_1");
			}
		} else {
			this.region = rootStage.textureRegionMapping.findByKey(key);
		}
		return this.region;
	}

	@Override
	protected Actor makeItemImage() {
		// Types 4 and 5 get frame animations; all other types get a static sprite.
		switch (plist.sd_type) {
		case 4: {
			final String key = ShopUtil.stripFilenameExt(getImageFilename());
			// anime_speed is in milliseconds, so 250 gives a 0.25 s duration, while 0 or a
			// negative value falls back to 0.3 s.
			final float duration = (plist.anime_speed > 0) ? plist.anime_speed / 1000f
					: 0.3f;
			TextureAtlas.AtlasRegion[] regions = null;
			switch (plist.id) {
			// Item 6003 builds its frames with a dedicated helper instead of the generic one.
			case 6003: {
				// バンダースナッチ
				regions = ShopUtil.createBandersnatchFrameSprites(
						rootStage.textureRegionMapping, key);
				break;
			}
			default:
				regions = ShopUtil.createAnimationFrameSprites(
						rootStage.textureRegionMapping, key);
				break;
			}

			// setScale is overridden, so any scale a caller passes is replaced by the fit-to-180
			// scale of findRegion's region.
			return new SpriteAnimationObject(regions, duration, null) {
				@Override
				public void setScale(float scaleXY) {
					super.setScale(getAdjustedScale(findRegion()));
				}
			};
		}
		case 5: { // flying deco
			final String key = ShopUtil.stripFilenameExt(getImageFilename());
			final float duration = (plist.anime_speed > 0) ? plist.anime_speed / 1000f
					: 0.3f;
			TextureAtlas.AtlasRegion[] regions = ShopUtil
					.createAnimationFrameSprites(rootStage.textureRegionMapping,
							key);

			// If no frames are found, type 5 falls back to a static sprite of findRegion's region.
			if (regions.length == 0) {
				return makeSpriteObject();
			}

			return new SpriteAnimationObject(regions, duration, null) {
				@Override
				public void setScale(float scaleXY) {
					super.setScale(getAdjustedScale(findRegion()));
				}
			};
		}
		default: {
			return makeSpriteObject();
		}
		}
	}

	private SpriteObject makeSpriteObject() {
		return new SpriteObject(findRegion()) {
			{
				// The size starts from the sprite's width and height; for any size_type other than
				// 1, the height is replaced by the region height.
				setSize(this.sprite.getWidth(), this.sprite.getHeight());
				if (1 != plist.size_type) {
					setSize(this.sprite.getWidth(), this.sprite.getRegionHeight());
				}
				setScale(getAdjustedScale(findRegion()));
				// Touch is disabled, so the image itself never receives hits.
				setTouchable(Touchable.disabled);
			}
		};
	}

	boolean isFuncDeco(){
		// Any nonzero effect_code counts as a functional decoration.
		return plist.effect_code != 0;
	}

	@Override
	protected void initContents() {
		super.initContents();
		if(isFuncDeco()){
			Group effectGroup = new Group();
			addActor(effectGroup);
			// This 225x225 group is pinned to the item's top-right corner, and the repeating
			// action fades the whole group, so the band and label blink together.
			effectGroup.setSize(225, 225);
			addActor(effectGroup);
			effectGroup.setTouchable(Touchable.disabled);
			effectGroup.addAction(makeFuncDecoMarkAction());

			PositionUtils.setRight(effectGroup, 0);
			PositionUtils.setTop(effectGroup, 0);

			TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
			SpriteObject so = new SpriteObject(atlas.findRegion("roulette_band"));
			so.setTouchable(Touchable.disabled);
			so.setScale(1.1428572f);
			effectGroup.addActor(so);
			PositionUtils.setRight(so, 3);
			PositionUtils.setTop(so, -3);

			TextObject to = shop.makeText(64, 32);
			to.setText(rootStage.localizableUtil.getText("function_deco"), 11, TextObject.TextAlign.CENTER, 44);
			to.setScale(1.5f);
			to.setColor(0.2f, 0.105882354f, 150f / 255f, 1);
			to.setOrigin(to.getWidth()/2, to.getHeight()/2);
			// The label is rotated by -45 degrees about its own center, which the preceding
			// setOrigin sets.
			to.rotateBy(-45);
			effectGroup.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 89, 0);
			PositionUtils.setTop(to, 0);

			to = shop.makeText(128, 64);
			String text = plist.getDesc(rootStage);
			to.setText(text, 10, TextObject.TextAlign.CENTER, TextObject.TextVAlign.BOTTOM, 110, 0);
			to.setScale(1.5f);
			to.setColor(Color.BLACK);
			// The description goes into layer, not the blinking group, so it stays steady,
			// centered and 20 units above the bottom.
			layer.addActor(to);
			PositionUtils.setCenter(to);
			PositionUtils.setBottom(to, 20);
		}
	}

	private RepeatAction makeFuncDecoMarkAction(){
		// Fade in 0.5 s, hold 0.5 s, fade out 0.5 s gives a 1.5 s cycle, and a count of -1 repeats
		// it forever.
		SequenceAction seq = new SequenceAction(Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f));
		return Actions.repeat(-1, seq);
	}

	/**
	 * Scans type-4 quests for sell_flag 1 and sd_id equal to the item id. The first match with
	 * non-negative progress is advanced by 1, and then the loop stops. A negative result from
	 * addQuestProgress grants xp and coins and queues a clear display.
	 */
	final void checkQuest(int msdId) {
		List<Quest> quests = rootStage.dataHolders.questHolder.findByType(4);
		for (Quest q : quests) {
            if (q.sell_flag != 1) continue;
            if (q.sd_id != msdId) continue;

            int progress = rootStage.userData.findQuestProgress(q);
            if (progress < 0) continue;
            int newProgress = rootStage.userData.addQuestProgress(q, 1);
            if (newProgress < 0) {
                GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
                rootStage.userData.addCoin(q.coin);
                QuestClear qc = new QuestClear(rootStage, q);
                rootStage.gameData.questClearQueue.post(qc);
            }
            // A save is requested whether or not the quest was cleared.
            rootStage.saveDataManager.requestSave();
            break;
		}
	}
}
