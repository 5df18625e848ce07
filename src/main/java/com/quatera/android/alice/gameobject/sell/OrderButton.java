/*
 * Shows a selectable card for one market order's character: its head icon, a friendship effect if
 * the character is placed on the farm, and either the coin and XP reward or a countdown to the
 * order's start time. A forever action calls refresh once a second, which switches between the
 * active and greyed-out layouts as the clock passes startTime. The selection lives in the shared
 * OrderController, and a selected card pulses its head icon until unselect removes that action.
 * Subclasses decide how all cards get unselected and what tutorial step a tap triggers.
 */
package com.quatera.android.alice.gameobject.sell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.FriendShipEffect;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.model.MarketOrder;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.utils.PositionUtils;

abstract class OrderButton extends SelectiveButton {

	private final SellScene.OrderController orderController;
	private final RootStage rootStage;
	private final MarketOrder.OrderChara oc;
	private final SpriteObject charaIcon;
	private final SpriteObject coinIcon;
	private final TextObject coinText;
	private final SpriteObject xpIcon;
	private final TextObject xpText;
	private final TextObject timeText;
	private final SpriteObject tick;
	private RepeatAction repeat;

	private final boolean isDeployed;

	private static final String TIME_FORMAT = "%02d:%02d";

	OrderButton(SellScene.OrderController orderController, RootStage rootStage, MarketOrder.OrderChara oc) {
		super(rootStage.assetManager, AtlasConstants.POPUP(), "food_select");
		this.orderController = orderController;
		this.rootStage = rootStage;
		this.oc = oc;
		setSelectiveScale(1, 1);
		// The frame is shrunk to 72%, and the group and its touch area are sized to the scaled
		// frame, so hits and layout match what is drawn.
		spriteObject.setScale((spriteObject.getScaleX() * 0.72f));
		setSize(spriteObject.getWidth() * spriteObject.getScaleX(), spriteObject.getHeight() * spriteObject.getScaleY());

		touchArea.setSize(getWidth(), getHeight());

		TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

		Chara chara = rootStage.dataHolders.charaHolder.findById(oc.charaId);

		String key = SellScene.stripPng(chara.icon_image);
		TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.HEAD(), TextureAtlas.class);
		charaIcon = new SpriteObject(atlas.findRegion(key));

		charaIcon.setScale(charaIcon.getScaleX() * 0.9f);
		addActor(charaIcon);
		PositionUtils.setCenterRelativePosition(charaIcon, 0, 38);

		// チェックマーク
		{
			tick = new SpriteObject(commonAtlas.findRegion("tick_green"));
			addActor(tick);
			tick.setScale(tick.getScaleX() * 0.75f);
			PositionUtils.setCenterRelativePosition(tick, 35, 30);
		}

		// コインアイコン
		coinIcon = new SpriteObject(commonAtlas.findRegion("coin_large"));
		addActor(coinIcon);
		coinIcon.setScale(coinIcon.getScaleX()*0.7f);
		PositionUtils.setCenterRelativePosition(coinIcon, -50, -36);

		// コインテキスト
		coinText = orderController.makeText(128, 32);
		coinText.setScale(1.5f);
		addActor(coinText);
		PositionUtils.setCenterRelativePosition(coinText, 20, -35);


		// xpアイコン
		xpIcon = new SpriteObject(commonAtlas.findRegion("xp_large"));
		addActor(xpIcon);
		xpIcon.setScale(xpIcon.getScaleX()*0.7f);
		PositionUtils.setCenterRelativePosition(xpIcon, -50, -76);

		// xpテキスト
		xpText = orderController.makeText(128, 32);
		xpText.setScale(1.5f);
		addActor(xpText);
		PositionUtils.setCenterRelativePosition(xpText, 20, -75);

		// 時間
		timeText = orderController.makeText(128, 32);
		timeText.setScale(1.5f);
		addActor(timeText);
		PositionUtils.setCenterRelativePosition(timeText, 0, -40);

		// キャラが配置済みかどうか
		isDeployed = rootStage.userData.getFarmDecoCountMap().containsKey(oc.charaId);
		// isDeployed is read only here, so it decides once whether the friendship effect is added;
		// together with the friend level, which is read on each refresh, it also decides the XP
		// text's edge colour.
		if (isDeployed) {
			final FriendShipEffect effcet = new FriendShipEffect(rootStage, commonAtlas, popupAtlas, oc.charaId);
			effcet.showLevel();
			effcet.setScale(effcet.getScaleX() * 0.7f);
			addActor(effcet);
			PositionUtils.setTop(effcet, -25);
			orderController.addEffect(effcet);

		}

		// Runs once right away so the card is correct on its first frame, then once a second
		// through the action below.
		refresh();

		addAction(Actions.forever(Actions.sequence(
				Actions.delay(1),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				})
		)));
	}

	@Override
	public void onTap() {
		// Taps on the already selected card do nothing. Otherwise every card is unselected first,
		// so at most one pulses. A card whose order has not started clears the selection and shows
		// a message instead, and tutorial runs in both cases.
		if (!isSelected()) {
			unselectAll();

			if (isStarted()) {
				select();
			} else {
				// 販売開始前であることを通知するメッセージを表示
				showNotActiveMessage();
			}
			tutorial();
		}

	}

	abstract void tutorial();

	private void showNotActiveMessage() {
		orderController.selectOrder(null);
		String title = "";
		Chara chara = rootStage.dataHolders.charaHolder.findById(oc.charaId);
		String content = rootStage.localizableUtil.getText("food_market3", chara.getName(rootStage));
		new MessageScene(rootStage, title, content).showScene(false);
	}


	private void select() {
		rootStage.seManager.play("toss");

		orderController.selectOrder(oc);
		// The action is kept in repeat so that unselect can remove this exact action; each cycle
		// fades out and back in over 0.45 seconds each way, 0.9 seconds in all.
		repeat = Actions.forever(null);
		ParallelAction sequence = Actions.sequence(
				Actions.fadeOut(0.45f, Interpolation.pow2),
				Actions.fadeIn(0.45f, Interpolation.pow2)
		);
		repeat.setAction(sequence);
		charaIcon.addAction(repeat);
	}

	protected abstract void unselectAll();

	protected final void unselect() {
		charaIcon.removeAction(repeat);
		repeat = null;
		// Removing the action can stop it mid-fade, so alpha is forced back to fully opaque.
		charaIcon.getColor().a = 1;
	}

	private boolean isSelected() {
		// Compares by reference with the controller's current order, so only this exact OrderChara
		// instance counts as selected.
		return orderController.getCurrentOrderChara() == oc;
	}

	private boolean isStarted() {
		return System.currentTimeMillis() >= oc.startTime;
	}

	final void refresh() {
		if (isStarted()) {
			activate();
		} else {
			deactivate();
		}
	}

	private void activate() {
		coinIcon.setVisible(true);
		coinText.setVisible(true);
		xpIcon.setVisible(true);
		xpText.setVisible(true);
		timeText.setVisible(false);

		String text = String.valueOf(oc.coin);

		coinText.setText(text, 19, TextObject.TextAlign.CENTER, -1, -1, 255);

		text = String.valueOf(oc.getXp(rootStage));

		final FriendShipManager manager = new FriendShipManager(rootStage);
		boolean isFriendEffect = (2 <= manager.getFriendLevel(oc.charaId)) ? true : false;


		// xpテキストの縁の色
		int egdeColor;
		// The XP edge value differs from the coin text's 255 only when the character is placed and
		// its friend level is 2 or more.
		if (isDeployed && isFriendEffect) { //フレンドレベルが2以上
			egdeColor = 0xff0000ff;
		} else {
			egdeColor = 0x000000ff;
		}

		xpText.setText(text, 19, TextObject.TextAlign.CENTER, -1, -1, egdeColor);

		// Resets the card and every child to white on each refresh, undoing the grey set by
		// deactivate; the tick then shows only if canClear holds for the user's data.
		setColor(Color.WHITE);
		for (Actor c : getChildren()) {
			c.setColor(Color.WHITE);
		}
		tick.setVisible(oc.canClear(rootStage.userData));
	}

	private void deactivate() {
		coinIcon.setVisible(false);
		coinText.setVisible(false);
		xpIcon.setVisible(false);
		xpText.setVisible(false);
		timeText.setVisible(true);


		// Reached only while startTime is still ahead, so timeLeft is positive. Integer division
		// truncates, so 125900 ms gives 2 minutes and 5 seconds, shown as 02:05. Minutes are not
		// capped at 59.
		long timeLeft = oc.startTime - System.currentTimeMillis();
		long minutes = (timeLeft / 1000 / 60);
		long seconds = ((timeLeft / 1000) % 60);

		String text = String.format(TIME_FORMAT, minutes, seconds);
		timeText.setText(text, 19, TextObject.TextAlign.CENTER, -1, -1, 255);

		setColor(Color.GRAY);
		for (Actor c : getChildren()) {
			c.setColor(Color.GRAY);
		}
		tick.setVisible(false);
	}
}
