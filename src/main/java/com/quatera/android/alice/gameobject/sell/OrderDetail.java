/*
 * Shows one column for each food in the order currently selected in the OrderController. Each
 * column has the food's image, a tick when the user owns enough, and the required and owned
 * counts, with the required count red when short. The constructor builds the frame and heading
 * once. showCurrentOrder rebuilds the contents group from scratch, or hides the panel when no
 * order is selected. Each per-food text is made through makeDetailText so that disposeTextObjects
 * can release them all before the next rebuild.
 */
package com.quatera.android.alice.gameobject.sell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.MarketOrder;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Map;

/**
 * 注文された品物が足りるかどうかを示すコンポーネント
 * 現在注文を取っているキャラクタと連動して、その注文の詳細を表示する
 */
class OrderDetail extends Group {
	private final  Group contents = new Group();
	private final SellScene.OrderController orderController;
	private final RootStage rootStage;
	final Array<TextObject> detailTextObjects = new Array<>(false, 16, TextObject.class);

	public OrderDetail(SellScene.OrderController orderController, RootStage rootStage) {
		this.orderController = orderController;
		this.rootStage = rootStage;
		TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

		// 枠
		SpriteObject so = new SpriteObject(popupAtlas.findRegion("market_window"));
		so.setScaleX(so.getScaleX()*0.75f);
		so.setScaleY(so.getScaleY()*0.8f);
		setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
		addActor(so);

		{// 注文内容
			String text = rootStage.localizableUtil.getText("food_market1", "");
			TextObject to = orderController.makeText(256, 32);
			to.setText(text, 18, TextObject.TextAlign.CENTER, -1);
			to.setScale(1.5f);
			to.setColor(Color.BLACK);
			addActor(to);
			PositionUtils.setCenter(to);
			PositionUtils.setTop(to, 12);
		}

		// The panel and its children ignore touch input, so the panel only displays.
		setTouchable(Touchable.disabled);
	}

	void showCurrentOrder() {
		// Clears the previous order's actors and disposes its texts first, so repeated calls
		// neither pile up columns nor keep old text objects alive.
		contents.clear();
		contents.setWidth(0);
		disposeTextObjects();

		MarketOrder.OrderChara oc = orderController.getCurrentOrderChara();
		if (oc == null) {
			setVisible(false);
		} else {
			setVisible(true);

			// Each food takes a 110-unit column; three foods, for example, give a 330 by 110
			// group, which is centred in the panel once it is filled.
			contents.setSize(oc.foods.size() * 110, 110);

			int index = 0;
			for (Map.Entry<Integer, Integer> entry : oc.foods.entrySet()) {
				int foodId = entry.getKey();
				int foodAmount = entry.getValue();
				Platform.logF("food %d amount %d", foodId, foodAmount);

				int possession = rootStage.userData.getFoodCount(foodId);
				boolean hasEnoughFood = possession >= foodAmount;

				Food food = rootStage.dataHolders.foodHolder.findById(foodId);
				// FOOD画像
				String key = SellScene.stripPng(food.sprite_file);
				TextureAtlas snackAtlas = rootStage.assetManager.get(AtlasConstants.SNACKS(), TextureAtlas.class);
				SpriteObject so = new SpriteObject(snackAtlas.findRegion(key));
				so.setOriginY(-30);
				so.setScale(so.getScaleX() * 0.5f);
				contents.addActor(so);
				// Within a column, offsets from index * 110 place the image at 0, the tick at +20,
				// the required count at -155, the slash at +38 and the owned count at +48; for
				// index 2 these come to 220, 240, 65, 258 and 268.
				so.setX(index * 110);
				PositionUtils.setTop(so, 0);

				if (hasEnoughFood) {
					// 数が十分あればチェック表示
					TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
					so = new SpriteObject(commonAtlas.findRegion("tick_green"));
					so.setScale(so.getScaleX() * 0.5f);
					contents.addActor(so);
					so.setX(index * 110 + 20);
					PositionUtils.setTop(so, 30);
				}

				TextObject to;

				// 必要な数
				to = makeDetailText(128, 16);
				Color color = hasEnoughFood ? Color.BLACK : Color.RED;
				to.setText(String.valueOf(foodAmount), 14, TextObject.TextAlign.RIGHT, -1);
				to.setScale(1.5f);
				to.setColor(color);
				contents.addActor(to);
				to.setX(index * 110 - 155);

				to = makeDetailText(16, 16);
				to.setText("/", 14, TextObject.TextAlign.LEFT, -1);
				to.setScale(1.5f);
				to.setColor(Color.BLACK);
				contents.addActor(to);
				to.setX(index * 110 + 38);

				// 所有数
				to = makeDetailText(128, 16);
				to.setText(String.valueOf(possession), 14, TextObject.TextAlign.LEFT, -1);
				to.setScale(1.5f);
				to.setColor(Color.BLACK);
				contents.addActor(to);
				to.setX(index * 110 + 48);

				index++;
			}

			addActor(contents);
			PositionUtils.setCenterRelativePosition(contents, 0, 0);
		}
	}

	private TextObject makeDetailText(int width, int height) {
		final TextObject to = new TextObject(width, height);
		// Registering each text here is what lets disposeTextObjects find it; the heading made in
		// the constructor is not in this list.
		detailTextObjects.add(to);
		return to;
	}

	void disposeTextObjects() {
		// Disposes every tracked text and then empties the list, so a second call in a row does
		// nothing.
		for (TextObject to : detailTextObjects) {
			to.dispose();
		}
		detailTextObjects.clear();
	}

}
