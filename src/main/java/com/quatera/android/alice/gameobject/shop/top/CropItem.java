/*
 * A shop tile for a crop. On tap it checks the player's hearts and coins, unless warehouse stock
 * is used, and asks for confirmation when hearts are spent. It then closes the shop and hands the
 * item to the farm scene for placement. Costs are deducted, the purchase recorded and quests
 * advanced only inside the success callback given to startNewDeco; the cancel callback only logs.
 * The tile image stacks a dark silhouette over the real sprite, shown by lock state, with a label
 * for the growth time.
 */
package com.quatera.android.alice.gameobject.shop.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SpriteObject;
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

abstract class CropItem extends TopItemBase {
	TextObject timeText;
	SpriteObject darkBean;
	SpriteObject actualBean;
	private TextureAtlas.AtlasRegion region;

	/**
	 * Shared by both bean sprites so the silhouette renders at exactly the size of the real sprite
	 * it covers.
	 */
	private final float scale = 1.0285715f;

	public CropItem(final RootStage rootStage, final ShopSceneBase shopSceneBase,
			final MarketSd plist, final Map<Integer, Integer> decoCount) {
		super(rootStage, shopSceneBase, plist, decoCount);

		// While the tutorial value is below 100, the single shared tutorial arrow is moved onto
		// this tile at a fixed offset; in libGDX, adding an actor to a group detaches it from its
		// previous parent.
		if (rootStage.userData.tutorial < 100) {
			this.addActor(rootStage.tutorialManager.arrow);
			rootStage.tutorialManager.arrow.setPosition(150f, 70f);
		}
	}

	@Override
	public void onTap() {
		Platform.logF("CropItem tapped %s", plist.name_ja);
		// The tutorial hook runs on every tap, before any balance check.
		this.rootStage.tutorialManager.tutorial1_6();
		boolean isUseSouko = this.isUseSouko();
		// Warehouse stock skips both checks. Hearts are checked before coins, so a player short of
		// both is sent to the heart scene.
		if (!isUseSouko) {
			if (this.rootStage.userData.heart < this.getCostHeart()) {
				this.goToHeartScene();
				return;
			} else if (this.rootStage.userData.coin < this.getCostCoin()) {
				this.goToCoinScene();
				return;
			}
		}


		// Only a nonzero heart cost asks for confirmation; coin-only and warehouse placements go
		// straight to placement.
		if (!isUseSouko && this.getCostHeart() > 0) {
			// タイトル
			String tilte = rootStage.localizableUtil.getText("n82title");

			// コンテンツ
			String content = rootStage.localizableUtil.getText("n82content", this.getCostHeart());

			ConfirmScene confirmScene = new ConfirmScene(rootStage, tilte, content) {
				@Override
				public void onYes() {
					// Yes continues with placement; No closes the dialog without placing or
					// charging.
					closeShopAndShowDeployTool(isUseSouko);
				}

				@Override
				public void onNo() {
				}
			};
			confirmScene.showScene(false);
		}
		else {
			closeShopAndShowDeployTool(isUseSouko);
		}
	}

	private void closeShopAndShowDeployTool(boolean isUseSouko) {
		// The farm is looked up only after the shop has closed; if farmScene is null, nothing is
		// placed or charged.
		this.shop.closeScene(new Runnable() {
			@Override
			public void run() {
				final FarmScene farm = rootStage.gameData.farmScene;
				final MarketSd msd = plist;
				if (farm != null) {
					final UserData data = rootStage.userData;
					farm.startNewDeco(msd, isUseSouko, new Runnable() {
						@Override
						public void run() {
							// Warehouse placement consumes one stored unit instead of currency. A
							// purchase deducts the raw market costs, e.g. cost_coin 50 leads to
							// addCoin(-50).
							if (isUseSouko) {
								data.addWarehouse(msd.id, -1);
							}
							else {
								rootStage.userData.addCoin(-msd.cost_coin);
								rootStage.userData.addHeart(-msd.cost_jewel);
							}
							// Quest progress is updated before the save request so the purchase
							// and any quest reward are saved together.
							data.buyFlag.add(plist.id);
							checkQuest(msd.id);
							rootStage.saveDataManager.requestSave();
							// A placed item is no longer new, so its badge is hidden.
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
		// タイトル
		String title = rootStage.localizableUtil.getText("n3title");

		// コンテンツ
		String content = rootStage.localizableUtil.getText("n3content");

		MessageScene messageScene = new MessageScene(rootStage, title, content);
		messageScene.showScene(false);
	}

	@Override
	protected void onTickTap() {
		// タイトル
		String title = rootStage.localizableUtil.getText("n46title");

		// コンテンツ
		String content = rootStage.localizableUtil.getText("n46content", getItemName());

		MessageScene messageScene = new MessageScene(rootStage, title, content);
		messageScene.showScene(false);
		rootStage.seManager.play("ding");
	}

	@Override
	public TextureAtlas.AtlasRegion findRegion() {
		// The region is resolved from the thumbnail name on the first call and cached for later
		// calls.
		return region != null?region:
			(region = rootStage.textureRegionMapping.findByMarketSdName(plist.thmb_file));
	}

	@Override
	protected Actor makeItemImage() {
		final TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.SWEET_BEANS(), TextureAtlas.class);
		// Double-brace initialisers size each actor to its sprite before the shared scale is
		// applied.
		this.darkBean = new SpriteObject(atlas.findRegion("dark_bean")) {{
			setSize(this.sprite.getWidth(), this.sprite.getHeight());
			setScale(scale);
		}};
		this.actualBean = new SpriteObject(findRegion()) {{
			setSize(this.sprite.getWidth(), this.sprite.getHeight());
			setScale(scale);
		}};

		// The image group ignores touches so taps reach the tile itself. The dark bean is added
		// last so it draws on top, and the two visibilities are always opposite.
		Group group = new Group();
		group.setTouchable(Touchable.disabled);
		group.addActor(this.actualBean);
		PositionUtils.setCenter(this.actualBean);
		this.actualBean.setVisible(!isLocked);
		group.addActor(this.darkBean);
		PositionUtils.setCenter(this.darkBean);
		this.darkBean.setVisible(isLocked);

		return group;
	}

	@Override
	protected void initContents() {
		super.initContents();
		this.timeText = shop.makeText(64, 32);
		this.layer.addActor(this.timeText);
		// The growth duration is formatted from plist.seconds.
		this.timeText.setText(ShopUtil.toTimeString(plist.seconds, rootStage.localizableUtil), 14, TextObject.TextAlign.CENTER, -1);
		this.timeText.setColor(Color.BLACK);
		this.timeText.setScale(1.5f);
		this.timeText.setVisible(!isLocked);
		PositionUtils.setCenter(this.timeText);
		PositionUtils.setBottom(this.timeText, 20);
	}

	/**
	 * Only type-1 quests with sell_flag 1 and sd_id equal to id count, and the loop stops at the
	 * first match. A negative value from findQuestProgress skips the quest. A negative value from
	 * addQuestProgress means the quest was just completed, so XP and coins are granted and a clear
	 * notice is queued.
	 */
	final void checkQuest(int id) {
		List<Quest> quests = rootStage.dataHolders.questHolder.findByType(1);
		for (Quest q : quests) {
			if (q.sell_flag != 1) continue;
			if (q.sd_id == id) {
				int progress = rootStage.userData.findQuestProgress(q);
				if(progress >= 0) {
					progress = rootStage.userData.addQuestProgress(q, 1);
					if(progress < 0) {
						//クエスト達成時処理
						GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
						rootStage.userData.addCoin(q.coin);
						rootStage.saveDataManager.requestSave();

						QuestClear qc = new QuestClear(rootStage, q);
						rootStage.gameData.questClearQueue.post(qc);
					}
					// A save is requested whether or not the quest completed.
					rootStage.saveDataManager.requestSave();
				}
				break;
			}
		}
	}

}
