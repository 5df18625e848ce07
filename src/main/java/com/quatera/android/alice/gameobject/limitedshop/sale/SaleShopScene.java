/*
 * Builds and runs the full-screen sale popup for one SaleInfo. initScene loads three atlases
 * synchronously and then lays out the background, headers, item panels, a purchase button,
 * end-date and countdown texts, and a close button. act refreshes the countdown every frame, which
 * relies on initScene having created toEventEnd first. Every TextObject the scene creates,
 * including those inside panels and the button, goes into textObjects so that disposeScene can
 * dispose them. disposeScene also unloads the atlases.
 */
package com.quatera.android.alice.gameobject.limitedshop.sale;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.common.TextObject.TextAlign;
import com.quatera.android.alice.gameobject.limitedshop.ItemImageMaker;
import com.quatera.android.alice.gameobject.limitedshop.ShopUtil;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.gameobject.shop.top.ShopScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Heart;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaleShopScene extends SceneObject {

	/**
	 * The same list drives loading in initScene and unloading in disposeScene, so every load is
	 * matched by an unload.
	 */
	private static final String[] ATLASES = {
			AtlasConstants.SALE_BACKGROUND(),
			AtlasConstants.COMMON(),
			AtlasConstants.POPUP()
	};

	private final Group contentsLayer = new Group();
	/**
	 * Filled by initScene and the panel and button builders; disposeScene disposes every entry.
	 */
	private final List<TextObject> textObjects = new ArrayList<>();
	private final SaleInfo info;
	private TextureAtlas bgAtlas;
	private TextureAtlas commonAtlas;
	private TextureAtlas popupAtlas;
	/**
	 * Kept as a field because updateToEventEnd rewrites its text on each frame.
	 */
	private TextObject toEventEnd;

	public SaleShopScene(RootStage rootStage, final SaleInfo saleInfo) {
		super(rootStage);
		info = saleInfo;
	}

	@Override
	public void initScene(AssetManager assetManager) {
		for (String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// Blocks until all three atlases are loaded. The get calls below need loaded assets.
		assetManager.finishLoading();
		bgAtlas = assetManager.get(AtlasConstants.SALE_BACKGROUND(), TextureAtlas.class);
		popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		// All children are positioned relative to this game-sized, centered layer.
		contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		this.addActor(contentsLayer);
		PositionUtils.setCenter(contentsLayer);

		// add background
		{
			SpriteObject so = new SpriteObject(bgAtlas.findRegion("sale_background"));
			contentsLayer.addActor(so);
			PositionUtils.setCenter(so);
		}
		// top header
		{
			String text = "Sale";
			TextObject to = new TextObject(128, 64);
			to.setColor(Color.WHITE);
			to.setScale(1.5f);
			to.setText(text, 20, TextAlign.CENTER, -1);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, -215, 210);
			textObjects.add(to);
		}
		// bottom header if it's heart sale
		if (!info.isDecoSale()) {
			String text = rootStage.localizableUtil.getText("sale_caution");
			TextObject to = new TextObject(512, 64);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 10, TextAlign.CENTER, -1);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 0, -285);
			textObjects.add(to);
		}
		// add contents
		{
			// Panels are built only when there are exactly three items. With any other count the
			// rest of the popup still appears, but with no item panels.
			if (info.items.size() == 3) {
				Group left, center, right;
				// The sale kind picks the getter, because SaleItem leaves the other field null.
				if (info.isDecoSale()) {
					left = makeDecoSale(info.items.get(0).getDeco());
					center = makeDecoSale(info.items.get(1).getDeco());
					right = makeDecoSale(info.items.get(2).getDeco());
				} else {
					left = makeHeartSale(info.items.get(0).getHeart());
					center = makeHeartSale(info.items.get(1).getHeart());
					right = makeHeartSale(info.items.get(2).getHeart());
				}
				contentsLayer.addActor(left);
				// Panels are spaced 250 apart horizontally, at x = −250, 0 and 250, all 20 below
				// center.
				PositionUtils.setCenterRelativePosition(left, -250, -20);

				contentsLayer.addActor(center);
				PositionUtils.setCenterRelativePosition(center, 0, -20);

				contentsLayer.addActor(right);
				PositionUtils.setCenterRelativePosition(right, 250, -20);
			}
		}
		// add button
		{
			SelectiveButton button = makePurchaseButton();
			contentsLayer.addActor(button);
			PositionUtils.setCenterRelativePosition(button, 280, 185);
		}
		// left bottom text
		{
			String text = info.getHeaderEventEndDate(rootStage);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 16, TextAlign.CENTER, -1);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, -130, -220);
			textObjects.add(to);
		}
		// left bottom text date
		{
			// The end date is formatted as year/month/day in the platform's time zone rather than
			// the device default, so it matches the zone that Platform reports.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(Platform.getTimeZone());
			String text = sdf.format(info.getEventEndDDateInMillis());
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 14, TextAlign.CENTER, -1);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, -130, -260);
			textObjects.add(to);
		}
		// right bottom text
		{
			String text = info.getHeaderToEventEndDate(rootStage);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.RED);
			to.setScale(1.5f);
			to.setText(text, 16, TextAlign.CENTER, -1);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 130, -220);
			textObjects.add(to);
		}
		// right bottom text date
		{
			// Initial countdown text. act then replaces it every frame through updateToEventEnd.
			String text = getTimetoEventEndFromCurrent();
			toEventEnd = new TextObject(256, 32);
			toEventEnd.setColor(Color.RED);
			toEventEnd.setScale(1.5f);
			toEventEnd.setText(text, 14, TextAlign.CENTER, -1);
			contentsLayer.addActor(toEventEnd);
			PositionUtils.setCenterRelativePosition(toEventEnd, 130, -260);
			textObjects.add(toEventEnd);
		}
		// close button
		{
			// Tapping plays the tap sound and then closes this sale scene.
			CloseButton close = new CloseButton(assetManager) {

				@Override
				public void onTap() {
					SaleShopScene.this.rootStage.seManager.play("button_tap2");
					SaleShopScene.this.closeScene();
				}
			};
			contentsLayer.addActor(close);
			// Anchored 15 in from the right edge and 13 down from the top.
			PositionUtils.setRight(close, 15);
			PositionUtils.setTop(close, 13);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Recomputes the remaining time on every frame, so the countdown text is rebuilt each
		// call.
		updateToEventEnd();
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// Releases the atlases loaded in initScene, using the same list.
		for (String atlas : ATLASES) {
			assetManager.unload(atlas);
		}

		for (TextObject to : textObjects) {
			to.dispose();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// private functions
	///////////////////////////////////////////////////////////////////////////
	private SelectiveButton makePurchaseButton() {
		// The shop to open is fixed once, when the button is built, from the sale kind.
		final Runnable runnable = info.isDecoSale() ? gotoDecoShop() : gotoHeartShop();
		SelectiveButton button = new SelectiveButton(commonAtlas.findRegion("sale_percent_icon")) {
			@Override
			public void onTap() {
				runnable.run();
			}
		};
		button.setScale(1.1f);

		String text = buildPurchaseText();
		TextObject to = new TextObject(128, 64);
		to.setColor(Color.WHITE);
		to.setScale(1.5f);
		to.setText(text, 14, TextAlign.CENTER, -1);
		button.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -5, 0);
		// The button's label is recorded too, so it is disposed with the scene.
		textObjects.add(to);
		return button;
	}

	private String buildPurchaseText() {
		// The escaped backslash puts a literal backslash followed by n between the two texts, not
		// a newline character.
		return rootStage.localizableUtil.getText("sa_text3") + "\\n" + rootStage.localizableUtil.getText("sa_text4");
	}

	/**
	 * Remaining time is the end millis minus the current millis. For example, an end 3,600,000 ms
	 * ahead yields a diff of 3,600,000. After the end the diff is negative, and that value is
	 * passed to ShopUtil unchanged.
	 */
	private String getTimetoEventEndFromCurrent() {
		Calendar cal = Calendar.getInstance();
		long diff = info.getEventEndDDateInMillis() - cal.getTimeInMillis();
		String ret = ShopUtil.convertDateStringFromMillis(rootStage, diff);
		return ret;
	}

	/**
	 * Does the same computation as getTimetoEventEndFromCurrent but writes the result into
	 * toEventEnd, so initScene must have run first.
	 */
	private void updateToEventEnd() {
		Calendar cal = Calendar.getInstance();
		long diff = info.getEventEndDDateInMillis() - cal.getTimeInMillis();

		String text = ShopUtil.convertDateStringFromMillis(rootStage, diff);
		toEventEnd.setText(text, 14, TextAlign.CENTER, -1);
	}

	/**
	 * Opens the deco shop on top of this popup. Closing that shop also closes this sale scene. The
	 * callback passed to showScene hides this popup.
	 */
	private Runnable gotoDecoShop() {
		return new Runnable() {

			@Override
			public void run() {
				Platform.log("click Go Shop Button!");
				rootStage.seManager.play("button_tap1");
				ShopScene deco = new ShopScene(rootStage) {
					@Override
					public void closeScene(final Runnable onClose) {
						rootStage.seManager.play("button_tap2");
						// This sale scene is closed before the shop runs its own close, so the
						// user does not land back on the sale popup.
						SaleShopScene.this.closeScene();
						super.closeScene(onClose);
					}
				};
				deco.showScene(false, new Runnable() {
					@Override
					public void run() {
						// Hides the popup rather than closing it. It is closed later, when the
						// shop closes.
						SaleShopScene.this.setVisible(false);
					}
				});
			}
		};
	}

	/**
	 * Follows the same flow as gotoDecoShop, but opens the heart shop.
	 */
	private Runnable gotoHeartShop() {
		return new Runnable() {

			@Override
			public void run() {
				Platform.log("click Go HeartShop Button!");
				rootStage.seManager.play("button_tap1");
				HeartScene deco = new HeartScene(rootStage) {
					@Override
					public void closeScene(final Runnable onClose) {
						rootStage.seManager.play("button_tap2");
						SaleShopScene.this.closeScene();
						super.closeScene(onClose);
					}
				};
				deco.showScene(false, new Runnable() {
					@Override
					public void run() {
						SaleShopScene.this.setVisible(false);
					}
				});
			}
		};
	}

	/**
	 * Builds a 235×320 panel for one market deco. It has the name at the top, the item image in
	 * the center, a price label, the discounted price with a coin or heart icon, and a floating
	 * discount badge.
	 */
	private Group makeDecoSale(MarketSd msd) {
		Group ret = new Group();
		ret.setSize(235, 320);
		// name
		{
			String text = msd.getName(rootStage);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 14, TextAlign.CENTER, -1);
			ret.addActor(to);
			PositionUtils.setCenter(to);
			PositionUtils.setTop(to, 0);
			textObjects.add(to);
		}
		// deco
		{
			ItemImageMaker maker = new ItemImageMaker(rootStage, msd);
			Actor actor = maker.makeImage();
			ret.addActor(actor);
			PositionUtils.setCenter(actor);
		}
		// price label
		{
			String text = rootStage.localizableUtil.getText("sa_text6");
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 14, TextAlign.LEFT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 0, -90);
			textObjects.add(to);
		}
		// sale price, in hearts when the item has no coin cost
		{
			// salePercentage is the discount, so the normal price is scaled by what remains. With 30
			// and a coin cost of 500, the shown price is 0.7 × 500 = 350.
			float cost = (100f - info.salePercentage) / 100f;
			String iconName;
			// A coin cost of zero or less means the item has no coin price. In that case
			// cost_jewel is used and the heart icon is shown.
			if (msd.cost_coin <= 0) {
				cost = cost * msd.cost_jewel;
				iconName = "heart_large";
			} else {
				cost = cost * msd.cost_coin;
				iconName = "coin_large";
			}
			SpriteObject so = new SpriteObject(commonAtlas.findRegion(iconName));
			so.setScale(0.9f);	// micro adjust
			ret.addActor(so);
			PositionUtils.setCenterRelativePosition(so, -60, -125);

			// The cast truncates toward zero: 70% of 335 is 234.5 and shows as 234.
			String text = String.valueOf((int) cost);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 22, TextAlign.LEFT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 70, -120);
			textObjects.add(to);
		}
		// sale percentage
		{
			Group group = new Group();
			SpriteObject so = new SpriteObject(commonAtlas.findRegion("sale_percent_icon"));
			so.setScale(1.2f);
			group.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
			group.addActor(so);
			PositionUtils.setCenter(so);

			// The percentage is truncated to an int, so 30.0 gives "30%". As in buildPurchaseText,
			// the escaped backslash puts a literal backslash-n sequence before "off !".
			String text = String.format("%d%%\\noff !", (int) info.salePercentage);
			TextObject to = new TextObject(64, 64);
			to.setScale(1.5f);
			to.setText(text, 16, TextAlign.CENTER, -1, -1, 0xFF);
			group.addActor(to);
			PositionUtils.setCenter(to);

			ret.addActor(group);
			// The badge uses the same relative position, (70, −120), as the price text above.
			PositionUtils.setCenterRelativePosition(group, 70, -120);
			ShopUtil.addHuwahuwaAction(group);

			textObjects.add(to);
		}
		return ret;
	}

	/**
	 * Builds a 235×320 panel for one heart pack. It has the description at the top, a heart image
	 * at double scale, and two labeled price rows at y = −100 and y = −130.
	 */
	private Group makeHeartSale(Heart heart) {
		Group ret = new Group();
		ret.setSize(235, 320);
		// description
		{
			String text = heart.getDescription(rootStage);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 12, TextAlign.CENTER, -1);
			ret.addActor(to);
			PositionUtils.setCenter(to);
			PositionUtils.setTop(to, 0);
			textObjects.add(to);
		}
		// heart image
		{
			SpriteObject sp = new SpriteObject(commonAtlas.findRegion("heart_large"));
			sp.setScale(2.0f);
			ret.addActor(sp);
			PositionUtils.setCenter(sp);
		}
		// first price label
		{
			String text = rootStage.localizableUtil.getText("sa_text5");
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 10, TextAlign.RIGHT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, -130, -100);
			textObjects.add(to);
		}
		// first price
		{
			// The first row joins the pack's virtual_currency amount, a localized unit word and a
			// fixed price string. For example, 10 with unit text U gives "10 U 100円".
			int virtualCurrency = heart.virtual_currency;
			String pieces = rootStage.localizableUtil.getText("sa_text7");
			String cost = "100円";
			String text = String.format("%d %s %s", virtualCurrency, pieces, cost);
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 12, TextAlign.LEFT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 70, -100);
			textObjects.add(to);
		}
		// second price label
		{
			String text = rootStage.localizableUtil.getText("sa_text6");
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 10, TextAlign.RIGHT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, -130, -130);
			textObjects.add(to);
		}
		// second price
		{
			// The second row is a fixed string. Neither row uses salePercentage.
			String text = "100円";
			TextObject to = new TextObject(128, 32);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, 12, TextAlign.LEFT, -1);
			ret.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 70, -130);
			textObjects.add(to);
		}
		return ret;
	}
}
