/*
 * Builds a gallery screen with a character tab and a food tab, each listing item cards and one
 * enlarged selected item. initScene loads every atlas in ATLASES synchronously, builds the shared
 * overlay groups for locked and undeployed items, builds both tabs and shows the first sorted item
 * of each. disposeScene unloads the same atlases and disposes every TextObject and FriendShipBar
 * registered through makeTextObject and makeFriendShipBar. The item lists are built lazily once
 * but re-sorted by market order on every access, with Alice placed ahead of other characters.
 * showSelectedItem ties a tab's display to an item's lock state, showing a question mark for
 * market-locked items.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FriendShipBar;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.staticdata.MarketSdHolder;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GalleryScene extends SceneObject {

	/**
	 * initScene loads and disposeScene unloads exactly this list, so an atlas added here is
	 * covered by both.
	 */
	static final String[] ATLASES = {
		AtlasConstants.CREDITS(),
		AtlasConstants.HEAD(),
		AtlasConstants.ALICE(),
		AtlasConstants.CHARACTERS(),
		AtlasConstants.SNACKS(),
		AtlasConstants.SWEET_BEANS(),
		AtlasConstants.COMMON(),
		AtlasConstants.POPUP(),
	};

	Actor closeButton;

	private final List<TextObject> textObjects = new ArrayList<>();
	private final List<FriendShipBar> bars = new ArrayList<>();

	private final Group baseLayer = new Group();

	/**
	 * Both lists stay null until the first getCharItems or getFoodItems call fills them.
	 */
	private Array<CharaItem> charaItems = null;
	private Array<FoodItem> foodItems = null;
	private Actor selectedItem = null;
	/**
	 * One overlay group each, built once and then moved between whichever selected sprites need
	 * it.
	 */
	private Actor purchaceSprite = null;
	private Actor deploySprite = null;

	final TabLayer charaTab = new CharaTabLayer(this);
	final TabLayer foodTab = new FoodTabLayer(this);

	public GalleryScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		for (String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// finishLoading blocks until every queued atlas is ready; the get calls below and the tab
		// builders read the atlases right away.
		assetManager.finishLoading();

		addActor(baseLayer);
		baseLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		PositionUtils.setCenter(baseLayer);

		{
			TextureAtlas atlas = assetManager.get(AtlasConstants.CREDITS(), TextureAtlas.class);
			SpriteObject background = new SpriteObject(atlas.findRegion("credits"));
			baseLayer.addActor(background);
			// Stretches the background horizontally only, to the full game width.
			background.setScaleX(RootStage.GAME_WIDTH / background.getWidth());
			PositionUtils.setCenter(background);
		}

		// These first calls must receive the real AssetManager; later calls from showSelectedItem
		// pass null and depend on the cached group, since a null manager would throw
		// NullPointerException.
		getPurchaceSprite(assetManager);
		getDeploySprite(assetManager);

		charaTab.buildTab(assetManager, baseLayer, foodTab);
		foodTab.buildTab(assetManager, baseLayer, charaTab);

		{
			// Only charaTab is attached to baseLayer here; foodTab is built but not added at this
			// point.
			baseLayer.addActor(charaTab);
			PositionUtils.setTop(charaTab, 0);

			// first() on an empty libGDX Array throws IllegalStateException, so each sorted list
			// must hold at least one item.
			showSelectedItem(charaTab, getCharItems().first());
			showSelectedItem(foodTab, getFoodItems().first());
		}

		{
			closeButton = new CloseButton(assetManager) {
				@Override
				public void onTap() {
					GalleryScene.this.rootStage.seManager.play("button_tap2");
					GalleryScene.this.closeScene();
				}
			};
			baseLayer.addActor(closeButton);
			PositionUtils.setRight(closeButton, 10);
			PositionUtils.setTop(closeButton, 10);
		}
	}

	RootStage getRootStage() {
		return rootStage;
	}

	TextureRegionMapping getTextureRegionMapping() {
		return rootStage.textureRegionMapping;
	}

	GameData getGameData() {
		return rootStage.gameData;
	}

	UserData getUserData() {
		return rootStage.userData;
	}

	/**
	 * Replaces the tab's selected display: drops the old name text, clears the selection, then
	 * shows the item's sprite and name unless it is market-locked. For LOCK and UNDEPLOY it also
	 * lays the matching shared overlay over the sprite, and it finally passes the chosen actor to
	 * the tab.
	 */
	void showSelectedItem(TabLayer layer, TabItem item) {
		Group selectLayer = layer.getSelectLayer();
		if (layer.selectedName != null) {
			selectLayer.removeActor(layer.selectedName);
			layer.selectedName = null;
		}

		LockState lockState = item.getLockState();
		Actor selectedItem;
		// Cleared first so that a market-locked item leaves the tab with no selected item.
		layer.setSelectedItem(null);

		if (!lockState.equals(LockState.MARKET_LOCK)) {

			SelectedItem sItem = item.getSelectedSprite();
			layer.setSelectedItem(sItem.tabItem);

			TextObject to = item.getNameText();
			selectLayer.addActor(to);
			// The name is offset (0, 130) from the center of the select layer.
			PositionUtils.setCenterRelativePosition(to, 0, 130);

			layer.selectedName = to;

			// An item may hand back the same name text on later selections; the check keeps it
			// from being listed, and so disposed, twice.
			if (!textObjects.contains(to)) {
				textObjects.add(to);
			}

			if (lockState == LockState.LOCK) {
				Actor p = getPurchaceSprite(null);
				// Removing before adding puts the shared overlay last among the sprite's children
				// so it draws on top; addActor also detaches it from the sprite it was on before.
				sItem.removeActor(p);
				sItem.addActor(p);
				p.setSize(sItem.getWidth(), sItem.getHeight());
				PositionUtils.setCenterRelativePosition(p, 45, 190);
			} else if (lockState == LockState.UNDEPLOY) {
				Actor p = getDeploySprite(null);
				sItem.removeActor(p);
				sItem.addActor(p);
				p.setSize(sItem.getWidth(), sItem.getHeight());
				PositionUtils.setCenterRelativePosition(p, 45, 190);
			}

			selectedItem = sItem;
		} else {
			layer.selectedName = null;
			selectedItem = getQuestionMark();
		}

		if (layer.switchItem(selectedItem)) {
		}

	}

	/**
	 * Builds a fresh, uncached 160x320 group with the question-mark region offset (0, -20) from
	 * its center.
	 */
	private Actor getQuestionMark() {
		Group group = new Group();

		TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey("questionmark");
		SpriteObject decoSprite = new SpriteObject(region);
		group.setSize(160, 320);
		group.addActor(decoSprite);
		float scale = decoSprite.getScaleX();
		decoSprite.setScale(scale);
		PositionUtils.setCenterRelativePosition(decoSprite, 0, -20);

		return group;
	}

	/**
	 * Built on the first call only, so assetManager is read only then; later calls return the
	 * cached group.
	 */
	private Actor getPurchaceSprite(AssetManager assetManager) {
		if (purchaceSprite == null) {
			TextureAtlas atlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

			{
				Group group = new Group();

				group.setSize(240, 320);

				{
					String text = rootStage.localizableUtil.getText("gal03", "");
					TextObject to = makeTextObject(256, 50);
					to.setColor(Color.BLACK);
					to.setText(text, 36, TextObject.TextAlign.LEFT, -1);
					group.addActor(to);
					PositionUtils.setCenterRelativePosition(to, -50, -170);

					// The label fades to red over 1.5 s and back to black over 1.5 s, a 3 s cycle
					// that repeats for as long as the actor lives.
					SequenceAction sa = Actions.sequence();
					sa.addAction(Actions.color(Color.RED, 1.5f));
					sa.addAction(Actions.color(Color.BLACK, 1.5f));
					RepeatAction forever = Actions.forever(sa);
					to.addAction(forever);
				}
				{
					SpriteObject mark = new SpriteObject(atlas.findRegion("sale_percent_icon"));
					group.addActor(mark);
					PositionUtils.setCenterRelativePosition(mark, 80, -160);
				}

				purchaceSprite = group;
				// Disabled, so neither the overlay nor its children take touch events.
				purchaceSprite.setTouchable(Touchable.disabled);
			}
		}

		return purchaceSprite;
	}

	/**
	 * Same construction as getPurchaceSprite, but with the "gal04" text and the label shifted to x
	 * -60.
	 */
	private Actor getDeploySprite(AssetManager assetManager) {
		if (deploySprite == null) {
			TextureAtlas atlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

			{
				Group group = new Group();

				group.setSize(240, 320);

				{
					String text = rootStage.localizableUtil.getText("gal04", "");
					TextObject to = makeTextObject(256, 50);
					to.setColor(Color.BLACK);
					to.setText(text, 36, TextObject.TextAlign.LEFT, -1);
					group.addActor(to);
					PositionUtils.setCenterRelativePosition(to, -60, -170);

					SequenceAction sa = Actions.sequence();
					sa.addAction(Actions.color(Color.RED, 1.5f));
					sa.addAction(Actions.color(Color.BLACK, 1.5f));
					RepeatAction forever = Actions.forever(sa);
					to.addAction(forever);
				}
				{
					SpriteObject mark = new SpriteObject(atlas.findRegion("sale_percent_icon"));
					group.addActor(mark);
					PositionUtils.setCenterRelativePosition(mark, 80, -160);
				}

				deploySprite = group;
				deploySprite.setTouchable(Touchable.disabled);
			}
		}

		return deploySprite;
	}

	void setDarkColor(Actor actor) {
		// A color of 0.705 in each channel tints the actor to about 70% brightness at full
		// opacity.
		actor.setColor(0.705f, 0.705f, 0.705f, 1f);
	}

	/**
	 * Each TextObject made here is recorded so that disposeScene disposes it; any text created in
	 * the gallery should come from here.
	 */
	TextObject makeTextObject(int width, int height) {
		TextObject to = new TextObject(width, height);
		textObjects.add(to);
		return to;
	}

	FriendShipBar makeFriendShipBar(int charaId) {
		// Reads atlases through rootStage.assetManager, so this is usable only after initScene has
		// loaded POPUP and COMMON.
		TextureAtlas popupAtlas = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		FriendShipBar bar = new FriendShipBar(rootStage, commonAtlas, popupAtlas, charaId);
		bars.add(bar);
		return bar;
	}

	/**
	 * On the first call, keeps only characters with a non-zero sell_flag and marks each as live
	 * when its id is in livingChara. The sort runs on every call.
	 */
	Array<CharaItem> getCharItems() {
		if (charaItems == null) {
			HashSet<Integer> livings = getLivingCharacters();

			charaItems = new Array<CharaItem>(false, 100, CharaItem.class);
			Array<Chara> array = getAllCharacters();

			for (Chara chara : array) {
				boolean live = livings.contains(Integer.valueOf(chara.id));
				if (chara.sell_flag != 0) {
					charaItems.add(new CharaItem(this, chara, live));
				}
			}
		}

		// Alice sorts ahead of everyone else; other pairs compare by ascending MarketSd.orders, so
		// orders 3 against 7 gives -4 and the first item comes first.
		charaItems.sort(new Comparator<CharaItem>() {
			@Override
			public int compare(CharaItem o1, CharaItem o2) {

				int i;
				if (o1.isAlice()) {
					i = -1;
				} else if (o2.isAlice()) {
					i = 1;
				} else {

					MarketSdHolder msdHolder = rootStage.dataHolders.marketSdHolder;
					MarketSd msd1 = msdHolder.findById(o1.item.id);
					MarketSd msd2 = msdHolder.findById(o2.item.id);
					i = msd1.orders - msd2.orders;
				}

				return i;
			}
		});


		return charaItems;
	}

	/**
	 * Builds one FoodItem per Food row on the first call, without filtering, then sorts on every
	 * call by ascending MarketSd.orders, the same rule as characters.
	 */
	Array<FoodItem> getFoodItems() {
		if (foodItems == null) {
			foodItems = new Array<FoodItem>(false, 100, FoodItem.class);
			for (Map.Entry<Integer, Food> row : rootStage.dataHolders.foodHolder.findAll().entrySet()) {
				foodItems.add(new FoodItem(this, row.getValue()));
			}
		}

		foodItems.sort(new Comparator<FoodItem>() {
			@Override
			public int compare(FoodItem o1, FoodItem o2) {
				MarketSdHolder msdHolder = rootStage.dataHolders.marketSdHolder;
				MarketSd msd1 = msdHolder.findById(o1.item.id);
				MarketSd msd2 = msdHolder.findById(o2.item.id);
				return msd1.orders - msd2.orders;
			}
		});

		return foodItems;
	}


	Array<Chara> getAllCharacters() {
		return rootStage.userData.getAllCharacters();
	}

	HashSet<Integer> getLivingCharacters() {
		return rootStage.userData.livingChara;
	}

	/*
	 * Counts the characters that are unlocked or not yet deployed.
	 */
	int getUnlockedCharacterSize() {
		int size = 0;
		for (CharaItem item : getCharItems()) {
			LockState lockState = item.getLockState();
			if (lockState == LockState.UNLOCK || lockState == LockState.UNDEPLOY) {
				size++;
			}
		}

		return size;
	}

	/**
	 * Counts foods whose lock state is UNLOCK and whose id is also in the user's buyFlag set; both
	 * conditions are needed.
	 */
	int getUnlockedFoodSize() {
		int size = 0;
		for (FoodItem item : getFoodItems()) {
			LockState lockState = item.getLockState();

			if (lockState == LockState.UNLOCK) {
				if (getUserData().buyFlag.contains(item.getId())) {
					size++;
				}
			}
		}

		return size;
	}

	@Override
	public void onBack() {
		// Plays the tap sound before the base class handles the back action.
		rootStage.seManager.play("button_tap2");
		super.onBack();
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// Unloads the same atlas list that initScene loaded, then disposes all the texts and bars
		// recorded by the factory methods.
		for (String atlas : ATLASES) {
			assetManager.unload(atlas);
		}

		for (TextObject to : textObjects) {
			to.dispose();
		}

		for (FriendShipBar bar : bars) {
			bar.dispose();
		}
	}

	enum LockState {
		UNDEPLOY, /* character not placed yet */
		UNLOCK, /* unlocked */
		LOCK, /* available but locked */
		MARKET_LOCK /* not available yet */
	}

}
