/*
 * Shows a market's pending food orders as a row of buttons and lets the player select an order,
 * fulfil it or reject it. initScene loads the atlases and picks the orders, from the tutorial set
 * or by market id and player level. It then builds an OrderController, which makes one OrderButton
 * per order and holds the current selection. The OrderDetail panel and the fulfil and reject
 * buttons all read that selection, and the two buttons re-check it every frame to enable
 * themselves. Fulfilling an order runs OrderController.clear and then, after an optional
 * friendship scene, closes this scene and shows the completion on the market's farm tile.
 * initScene must run before the scene acts, because the buttons' act methods read orderController.
 */
package com.quatera.android.alice.gameobject.sell;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.FriendShipEffect;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.friendship.FriendShipScene;
import com.quatera.android.alice.gameobject.quest.QuestClear;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.MarketOrder;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.House;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SellScene extends SceneObject {
	static final String[] ATLASES = {AtlasConstants.MARKET_PLACE(), AtlasConstants.HEAD(), AtlasConstants.SNACKS()};
	/**
	 * Each TextObject made through makeText, including those made by the order detail via
	 * OrderController.makeText, is recorded here so disposeScene can dispose them; the array is
	 * unordered with an initial capacity of 16.
	 */
	final Array<TextObject> textObjects = new Array<TextObject>(false, 16, TextObject.class);

	final House market;
	private final Group base = new Group();
	private List<MarketOrder.OrderChara> orderCharas;
	private OrderController orderController;
	private TextObject coinText;
	private final SelectiveButton execButton;
	/**
	 * Effects registered by OrderController.addEffect; disposeScene disposes each of them.
	 */
	private List<FriendShipEffect> effects = new ArrayList<FriendShipEffect>();

	public SellScene(final RootStage rootStage, final House market) {
		super(rootStage);
		this.market = market;

		execButton = new SelectiveButton(
				rootStage.assetManager, AtlasConstants.COMMON(), "market_icon_present") {
			{
				// Grows the tap area by 10 and re-centres it so the larger area stays around the
				// icon.
				this.touchArea.sizeBy(10);
				PositionUtils.setCenter(this.touchArea);
			}

			@Override
			public void onTap() {
				rootStage.seManager.play("ding");
				// Coin and xp are read before clear(), which credits the same two values and then
				// calls recalc on the order, so the amounts passed on for display match what was
				// credited.
				final int earnedCoin;
				final int earnedXp;
				final MarketOrder.OrderChara oc = orderController.getCurrentOrderChara();

				earnedCoin = oc.coin;
				earnedXp = oc.getXp(rootStage);
				Platform.logF("market / earnd coin %d xp %d", earnedCoin, earnedXp);
				orderController.clear();
				// A character counts as deployed when its id is a key in the farm decoration count
				// map; only then is the friendship scene shown first, and its callback continues
				// with the close and the completion display.
				final boolean isDeployed = rootStage.userData.getFarmDecoCountMap().containsKey(oc.charaId);
				if(isDeployed) {
					final FriendShipScene scene = new FriendShipScene(rootStage, oc.charaId, 10, new Runnable() {
						@Override
						public void run() {
							closeSellSceneAndShowCompleteOrder(earnedCoin, earnedXp);
						}
					});
					scene.showScene(false);
				} else {
					closeSellSceneAndShowCompleteOrder(earnedCoin, earnedXp);
				}
			}

			@Override
			public void act(final float delta) {
				super.act(delta);
				// Enabled only when an order is selected and that order's canClear passes for the
				// current user data.
				if(orderController.canClear()) {
					this.setTouchable(Touchable.enabled);
					this.setColor(Color.WHITE);
				} else {
					this.setTouchable(Touchable.disabled);
					this.setColor(Color.GRAY);
				}
			}
		};
	}

	/**
	 * The completion display is chained into closeScene's callback, so it runs only after this
	 * scene has finished closing.
	 */
	private void closeSellSceneAndShowCompleteOrder(final int earnedCoin, final int earnedXp) {
		closeScene(new Runnable() {
			@Override
			public void run() {
				showCompleteOrder(earnedCoin, earnedXp);
			}
		});
	}

	@Override
	public void initScene(final AssetManager assetManager) {
		for(final String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// While tutorial2 is below 100, the fixed tutorial orders are used instead of the market's
		// level-based orders.
		if(rootStage.userData.tutorial2 < 100) {
			this.orderCharas = rootStage.userData.marketOrder.findByTutorial();
		} else {
			this.orderCharas = rootStage.userData.marketOrder.findByMarketId(market.id, rootStage.userData.lv);
		}

		// The controller's constructor iterates orderCharas, so it must be created after the list
		// is assigned.
		this.orderController = new OrderController();

		// Blocks until the queued atlases are loaded, so the get calls below and the button
		// constructors can find their regions.
		assetManager.finishLoading();

		final TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		final TextureAtlas commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		// タッチ抑制
		this.addActor(this.base);
		this.base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		PositionUtils.setCenter(this.base);

		final FillRectObject rect = new FillRectObject(0x28282878);
		this.base.addActor(rect);
		rect.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		PositionUtils.setCenter(rect);

		// 上部バナー（マーケット名と所持コイン） ---
		{
			final Group group = new Group();
			this.base.addActor(group);

			final SpriteObject so = new SpriteObject(popupAtlas.findRegion("sale_top_banner"));
			group.addActor(so);

			group.setSize(so.getWidth() * RootStage.TEXTURE_SCALE, so.getHeight() * RootStage.TEXTURE_SCALE);
			PositionUtils.setLeft(group, 0);
			PositionUtils.setTop(group, 10);

			final TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByMarketSdName(market.house_image);
			if(region != null) {
				final SpriteObject so1 = new SpriteObject(region);
				group.addActor(so1);
				so1.setSize(so1.getWidth() * RootStage.TEXTURE_SCALE, so1.getHeight() * RootStage.TEXTURE_SCALE);
				// Scales the portrait so its drawn height is 200 units; for example, a height of
				// 100 gives a scale of 2.
				so1.setScale(200 / so1.getHeight());
				so1.setPosition(15f, 20f);
			}

			final String text = market.getName(rootStage);
			final TextObject to = this.makeText(256, 32);
			to.setText(text, 15, TextObject.TextAlign.CENTER, -1, -1, 255);
			to.setScale(1.5f);
			group.addActor(to);
			to.setPosition(105, 93);
			to.setColor(Color.WHITE);

			// コインの枠 --
			final SpriteObject so1 = new SpriteObject(commonAtlas.findRegion("coin_small"));
			group.addActor(so1);
			so1.setPosition(162, 35);

			this.coinText = this.makeText(128, 32);
			this.coinText.setScale(1.5f);
			group.addActor(this.coinText);
			this.coinText.setPosition(190, 27);
			// Sets the first value; act refreshes it every frame afterwards.
			this.updateCoinText();
		}

		// ベース画像
		{
			final SpriteObject so = new SpriteObject(popupAtlas.findRegion("top_banner"));
			this.base.addActor(so);

			PositionUtils.setCenterRelativePosition(so, 0, -10);
		}

		// 背景タップで注文の選択を解除 ---
		{
			// This full-size actor is added before orderController.init adds the buttons and the
			// detail panel, so those sit above it and get taps first; only taps that miss them
			// reach this actor and clear the selection.
			final Actor actor = new Actor();
			actor.setSize(this.base.getWidth(), this.base.getHeight());
			actor.addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					orderController.unselectOrders();
				}
			});
			this.base.addActor(actor);
		}

		this.orderController.init();

		// 受注拒否 ---
		{
			final SelectiveButton sb = new SelectiveButton(
					rootStage.assetManager, AtlasConstants.COMMON(), "market_icon_reject") {
				{
					this.touchArea.sizeBy(30);
					PositionUtils.setCenter(this.touchArea);
				}

				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					final MarketOrder.OrderChara oc = orderController.getCurrentOrderChara();
					final Chara chara = rootStage.dataHolders.charaHolder.findById(oc.charaId);
					final String title = "";
					final String content = rootStage.localizableUtil.getText(
							"food_market2", chara.getName(rootStage));
					final MessageScene scene = new MessageScene(rootStage, title, content) {
						@Override
						public void onOk() {
							// cancel() ends with selectOrder(null), so the button to unselect is
							// found through the oc captured when the dialog was opened.
							orderController.cancel();
							orderController.orderButtons.get(oc.charaId).unselect();
						}
					};
					scene.showScene(false);
				}

				@Override
				public void act(final float delta) {
					super.act(delta);
					// Rejecting is blocked during the tutorial and whenever no order is selected.
					if(rootStage.userData.tutorial2 >= 100 && orderController.getCurrentOrderChara() != null) {
						this.setTouchable(Touchable.enabled);
						this.setColor(Color.WHITE);
					} else {
						this.setTouchable(Touchable.disabled);
						this.setColor(Color.GRAY);
					}
				}
			};
			sb.setSelectiveScale(0.8f, 0.88000005f);
			this.base.addActor(sb);
		}

		{
			this.base.addActor(this.execButton);
			PositionUtils.setRight(this.execButton, 10);
		}

		// 閉じるボタン --
		{
			final CloseButton close = new CloseButton(assetManager) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					closeScene();
				}
			};
			this.base.addActor(close);

			PositionUtils.setRight(close, 15);
			PositionUtils.setTop(close, 13);

			// During the tutorial the close button is hidden, and onBack also ignores the back
			// key, so the player cannot leave early.
			if(this.rootStage.userData.tutorial2 < 100) {
				close.setVisible(false);
			}
		}

		// Hands the first button in the IntMap's iteration order to the tutorial; that order
		// follows the map's hashing, not the order of orderCharas.
		this.rootStage.tutorialManager.tutorial2_2(this.orderController.orderButtons.values().next());
	}

	@Override
	public void disposeScene(final AssetManager assetManager) {
		for(final TextObject to : this.textObjects) {
			to.dispose();
		}
		// The detail panel's own text objects are released separately from those in textObjects.
		this.orderController.orderDetail.disposeTextObjects();
		for(final String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
		for(final FriendShipEffect e : effects) {
			e.dispose();
		}
	}

	@Override
	public void onBack() {
		if(this.rootStage.userData.tutorial2 >= 100) {
			this.rootStage.seManager.play("button_tap2");
			super.onBack();
		}
	}

	@Override
	public void act(final float delta) {
		super.act(delta);
		// Refreshing every frame lets coin changes from clear() and quest rewards appear without
		// an explicit update call.
		this.updateCoinText();
	}

	TextObject makeText(final int width, final int height) {
		final TextObject to = new TextObject(width, height);
		this.textObjects.add(to);
		return to;
	}

	public class OrderController {
		/**
		 * Keyed by charaId; if two orders share a charaId, the later button replaces the earlier
		 * one.
		 */
		private final IntMap<OrderButton> orderButtons = new IntMap<OrderButton>(4);
		private final RootStage rootStage;
		private MarketOrder.OrderChara currentOrderChara;
		private final OrderDetail orderDetail;

		OrderController() {
			this.rootStage = SellScene.this.rootStage;
			this.orderDetail = new OrderDetail(this, rootStage);
			for(final MarketOrder.OrderChara oc : orderCharas) {
				// The anonymous subclass routes the button's tutorial step and its unselect-all
				// request back to this controller.
				orderButtons.put(oc.charaId, new OrderButton(this, rootStage, oc){
					@Override
					void tutorial() {
						SellScene.this.rootStage.tutorialManager.tutorial2_3(SellScene.this.execButton, OrderController.this);
					}

					@Override
					protected void unselectAll() {
						unselectOrders();
					}
				});
			}
		}

		private void unselectOrders() {
			for(final OrderButton ob : this.orderButtons.values()) {
				ob.unselect();
			}
			// Clearing the selection also makes the detail panel redraw for an empty selection.
			this.selectOrder(null);
		}

		TextObject makeText(final int width, final int height) {
			return SellScene.this.makeText(width, height);
		}

		static final int ITEM_SIZE = 209;

		void addEffect(final FriendShipEffect effect) {
			SellScene.this.effects.add(effect);
		}

		/**
		 * Does nothing when no order is selected.
		 */
		private void refreshButton() {
			if(this.currentOrderChara != null) {
				this.orderButtons.get(this.currentOrderChara.charaId).refresh();
			}
		}

		public void selectOrder(final MarketOrder.OrderChara oc) {
			this.currentOrderChara = oc;
			this.orderDetail.showCurrentOrder();
		}

		public MarketOrder.OrderChara getCurrentOrderChara() {
			return this.currentOrderChara;
		}

		private boolean canClear() {
			return this.currentOrderChara != null &&
					this.currentOrderChara.canClear(this.rootStage.userData);
		}

		/**
		 * Assumes an order is selected; the fulfil button is only enabled when canClear() holds,
		 * which requires that.
		 */
		private void clear() {
			this.rootStage.userData.addCoin(currentOrderChara.coin);
			GameObjectUtil.addXpAndLvUp(rootStage, currentOrderChara.getXp(rootStage));
			// 食材の消費
			for (final Map.Entry<Integer, Integer> entry : currentOrderChara.foods.entrySet()) {
				final Integer foodId = entry.getKey();
				// Foods are consumed by adding the negated amount; a requirement of 3 becomes
				// addFood(id, -3).
				final int amount = entry.getValue() * -1;
				this.rootStage.userData.addFood(foodId, amount);
			}
			this.currentOrderChara.recalc(this.rootStage.userData);

			SellScene.this.checkQuest();

			rootStage.tutorialManager.tutorial2_4();

			this.rootStage.saveDataManager.requestSave();
		}

		/**
		 * The save and the button refresh happen while currentOrderChara is still set, because
		 * refreshButton looks up the button by that order; selectOrder(null) must come last.
		 */
		private void cancel() {
			this.currentOrderChara.cancel(this.rootStage.userData);
			this.rootStage.saveDataManager.requestSave();
			this.refreshButton();
			this.selectOrder(null);
		}

		private void init() {
			final int size = orderCharas.size();

			// Centres the row on zero; with 3 buttons the offset is 2 * -209 / 2 = -209, so the
			// buttons sit at -209, 0 and 209.
			final float offset = (this.orderButtons.size - 1) * (-1 * OrderController.ITEM_SIZE) / 2f;
			for(int i = 0; i < size; i++) {
				final MarketOrder.OrderChara oc = orderCharas.get(i);
				final OrderButton ob = this.orderButtons.get(oc.charaId);

				base.addActor(ob);
				PositionUtils.setCenterRelativePosition(ob, i * OrderController.ITEM_SIZE + offset, 0);
			}

			// Added last so the detail panel draws above the buttons; it stays hidden until an
			// order is selected.
			base.addActor(this.orderDetail);
			PositionUtils.setCenter(this.orderDetail);
			this.orderDetail.setY(-20);
			this.orderDetail.setVisible(false);
		}
	}

	/**
	 * True only when the food's boost_market equals this market's id.
	 */
	boolean isBoostMarket(final Food food) {
		if(this.market.id == food.boost_market) {
			return true;
		}
		return false;
	}

	/**
	 * Cuts at the last ".png"; "a.png" gives "a", "a.png.png" gives "a.png", and a name without
	 * ".png" gives null.
	 */
	static String stripPng(final String filename) {
		final int pngIndex = filename.lastIndexOf(".png");
		if(pngIndex < 0) return null;
		return filename.substring(0, pngIndex);
	}

	private void updateCoinText() {
		if(this.coinText != null) {
			final UserData userData = this.rootStage.userData;
			this.coinText.setText(String.valueOf(userData.coin), 16, TextObject.TextAlign.LEFT, -1);
		}
	}

	/**
	 * Scans the map for the first tile whose id is this market's id and whose gid is 24, then
	 * shows the completion on the top-left tile of its 6x6 area; tiles are indexed [y][x]. For
	 * example, x = 14 gives areaX = 13 / 6 = 2 and baseX = 13. If no tile matches, only the sound
	 * plays.
	 */
	private void showCompleteOrder(final int coin, final int xp) {
		rootStage.seManager.play("sell_object");
		for(final TileData[] tds : rootStage.userData.tileData) {
			for(final TileData td : tds) {
				if(td.id == this.market.id && td.gid == 24) {
					final int areaX = (td.x - 1) / 6;
					final int areaY = (td.y - 1) / 6;
					final int baseX = areaX * 6 + 1;
					final int baseY = areaY * 6 + 1;
					final TileData baseTile = rootStage.userData.tileData[baseY][baseX];
					rootStage.gameData.farmScene.showCompleteOrder(baseTile, coin, xp);
					return;
				}
			}
		}
	}

	/**
	 * Only the first quest of type 7 is advanced. A progress of 0 or more counts as active. A
	 * negative result from addQuestProgress is treated as completion, which grants the quest's xp
	 * and coin and queues a QuestClear.
	 */
	private void checkQuest() {
		final List<Quest> quests = rootStage.dataHolders.questHolder.findByType(7);
		if(!quests.isEmpty()) {
			final Quest q = quests.get(0);
			if(this.rootStage.userData.findQuestProgress(q) >= 0) {
				final int newProgress = this.rootStage.userData.addQuestProgress(q, 1);
				if(newProgress < 0) {
					GameObjectUtil.addXpAndLvUp(this.rootStage, q.xp);
					rootStage.userData.addCoin(q.coin);
					rootStage.saveDataManager.requestSave();
					final QuestClear qc = new QuestClear(rootStage, q);
					this.rootStage.gameData.questClearQueue.post(qc);
				}
				this.rootStage.saveDataManager.requestSave();
			}
		}
	}
}
