/*
 * Shows a full-screen watering-can popup: a scrollable row of crop tiles, a preview board
 * comparing each crop's current harvest time and amount with what watering would give, and a
 * button that applies the watering. initScene loads the atlases and builds every actor; tapping a
 * crop goes through select/selectNoSe, which fill the board, and act then calls updatePreviewBoard
 * on every frame so the countdown and button stay current. The selected crop is held in
 * selectCropObject, which the board, the watering button and the post-animation callback all read.
 * disposeScene releases the atlases plus every text object and button the scene created.
 */
package com.quatera.android.alice.gameobject.wateringcan;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.DecoObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.DecoAnimationManager;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class WateringCanScene extends SceneObject {

	private final WateringCan wateringCan;
	private TextureAtlas bg, popupAtlas, commonAtlas, beans, snaks;
	private CropObject selectCropObject;
	/**
	 * Crops listed in the scroller, in the order given; one CropObject is built per entry, and an
	 * empty list skips the initial selection.
	 */
	private final List<TileData> sortedCrops;
	private Group contentsLayer;
	private Group wateringButton;
	private WateringButton possibleWatering;
	private WateringButton impossibleWatering;
	private TextObject toCropName;
	private TextObject toHarvestTime;
	private TextObject toHarvestAmount;
	private TextObject toHarvestAmountRate;
	private TextObject toPreviewHarvestTime;
	private TextObject toPreviewHarvestTimeRate;
	private TextObject toPreviewHarvestAmount;
	private TextObject toPreviewHarvestAmountRate;
	/**
	 * Every TextObject made through makeText, plus the bottom help text, is collected here so
	 * disposeScene can dispose them together.
	 */
	private final List<TextObject> textObjects = new ArrayList<>();
	private Group selectCropImage;
	private Group selectSnak;
	private List<CropObject> cropObjects;
	private ScrollPane sp;

	private static final int FONTSIZE_L = 20;
	private static final int FONTSIZE_M = 14;
	private static final int FONTSIZE_S = 12;

	/**
	 * Widest a crop tile may appear in the scroller; wider crops are scaled down to fit (see
	 * getFitScale).
	 */
	private static final float CROP_WITDH = 105;
	private static final float SCROLLPANE_HEIGHT = 200;
	private static final float SCROLLPANE_WITDH = 720;
	private static final float SPACE_SIZE = 39;

	public WateringCanScene(RootStage rs, WateringCan wateringCan, List<TileData> sortedCrops) {
		super(rs);
		this.wateringCan = wateringCan;
		this.sortedCrops = sortedCrops;
		setName("watering");
	}

	/**
	 * Atlases loaded together in initScene and unloaded together in disposeScene, so both loops
	 * stay in step.
	 */
	static final String[] ATLASES = {
			AtlasConstants.SHOP_BACKGROUND(),
			AtlasConstants.SWEET_BEANS(),
			AtlasConstants.SNACKS(),
			AtlasConstants.COMMON(),
			AtlasConstants.POPUP(),
	};

	@Override
	public void initScene(AssetManager am) {
		for (String atlas : ATLASES) {
			am.load(atlas, TextureAtlas.class);
		}
		// Blocks until every atlas is ready, because the am.get calls below and all the builders
		// need the regions immediately.
		am.finishLoading();

		bg = am.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
		popupAtlas = am.get(AtlasConstants.POPUP(), TextureAtlas.class);
		commonAtlas = am.get(AtlasConstants.COMMON(), TextureAtlas.class);
		beans = am.get(AtlasConstants.SWEET_BEANS(), TextureAtlas.class);

		contentsLayer = new Group();
		{
			contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			addActor(contentsLayer);
			PositionUtils.setCenter(contentsLayer);
		}
		{
			// Full-screen rect placed under the rest of the content and drawn with the value 102.
			FillRectObject rect = new FillRectObject(102);
			rect.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			contentsLayer.addActor(rect);
			PositionUtils.setCenter(rect);
		}
		{
			Group group = makePreviewBoard();
			contentsLayer.addActor(group);
			PositionUtils.setCenterRelativePosition(group, 0, 70);
		}
		{
			Group group = createWateringCanDescription();
			contentsLayer.addActor(group);
			PositionUtils.setCenterRelativePosition(group, -230, 220);
		}
		{
			Group group = new Group();
			group.setSize(SCROLLPANE_WITDH, SCROLLPANE_HEIGHT);
			contentsLayer.addActor(group);
			PositionUtils.setCenter(group);
			PositionUtils.setBottom(group, 30);
			{
				SpriteObject so = new SpriteObject(popupAtlas.findRegion("icon_slider"));
				group.addActor(so);
				PositionUtils.setCenter(so);
			}
			// Crop objects must exist before createCrops runs, since it lays out the cropObjects
			// list.
			cropObjects = createCropObjects();
			{
				sp = new ScrollPane(createCrops());
				sp.setSize(SCROLLPANE_WITDH, SCROLLPANE_HEIGHT);
				group.addActor(sp);
				PositionUtils.setCenterRelativePosition(sp, 0, 20);
				// Laying out now gives the crop row its positions, which the scrollTo at the end
				// of initScene reads through co.getX().
				sp.layout();
			}
			WateringCanUtil.addLeftArrow(group, sp, commonAtlas);
			WateringCanUtil.addRightArrow(group, sp, commonAtlas);
		}

		{
			SpriteObject so = new SpriteObject(popupAtlas.findRegion("water_help"));
			contentsLayer.addActor(so);
			PositionUtils.setCenter(so);
			PositionUtils.setBottom(so, 0);
		}
		{
			String text = rootStage.localizableUtil.getText("sweets_growth8");
			TextObject to = new TextObject(512, 64);
			to.setColor(Color.BLACK);
			to.setScale(1.5f);
			to.setText(text, FONTSIZE_S, TextObject.TextAlign.CENTER, TextObject.TextVAlign.CENTER, -1, 0);
			contentsLayer.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 0, -305);
			textObjects.add(to);
		}
		{
			CloseButton close = new CloseButton(am) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					closeScene();
				}
			};
			contentsLayer.addActor(close);
			PositionUtils.setRight(close, 15);
			PositionUtils.setTop(close, 13);
		}

		// Only with at least one crop is there something to preselect;
		// getCropOfPossibleFirstWatering would fail on an empty list.
		if (!sortedCrops.isEmpty() == true) {
			CropObject co = getCropOfPossibleFirstWatering();
			// Scrolls so the preselected crop starts at the left edge, then selects it without a
			// sound.
			sp.scrollTo(co.getX(), 0, SCROLLPANE_WITDH, SCROLLPANE_HEIGHT);
			selectNoSe(co);
		}

	}

	@Override
	public void disposeScene(AssetManager am) {
		for (String atlas : ATLASES) {
			am.unload(atlas);
		}
		for (TextObject to : textObjects) {
			to.dispose();
		}
		// Both buttons are disposed whether or not they are currently attached to the
		// wateringButton holder.
		possibleWatering.dispose();
		impossibleWatering.dispose();
	}

	/**
	 * Builds the central board; the left column shows the crop's current values in black and the
	 * right column shows the watered preview in red, while the text fields are stored as fields so
	 * updatePreviewBoard can rewrite them each frame.
	 */
	private Group makePreviewBoard() {
		Group result = new Group();
		{
			SpriteObject so = new SpriteObject(popupAtlas.findRegion("water_bg"));
			// The group takes the scaled size of its background so the centre-relative offsets
			// below are measured against the visible board.
			result.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
			result.addActor(so);
			PositionUtils.setCenter(so);
		}
		{
			toCropName = makeText(Color.BLACK);
			result.addActor(toCropName);
			PositionUtils.setCenterRelativePosition(toCropName, 130, 130);
		}
		{
			selectSnak = new Group();
			selectSnak.setSize(65, 65);
			result.addActor(selectSnak);
			PositionUtils.setTop(selectSnak, 10);
			PositionUtils.setRight(selectSnak, 20);
		}
		{
			selectCropImage = new Group();
			selectCropImage.setSize(151, 230);
			result.addActor(selectCropImage);
			PositionUtils.setCenterRelativePosition(selectCropImage, -190, -20);
		}

		// X offsets of the two value columns: columnL for current values, columnR for the preview
		// values.
		final int columnL = 250;
		final int columnR = 350;
		{
			int row1Y = 50;
			int row2Y = 20;
			int headerX = -150;
			{
				String text = rootStage.localizableUtil.getText("sweets_growth1");
				TextObject to = makeText(Color.BLACK);
				to.setScale(1.5f);
				to.setText(text, FONTSIZE_M, TextObject.TextAlign.RIGHT, -1);
				result.addActor(to);
				PositionUtils.setCenterRelativePosition(to, headerX, row1Y);
			}
			{
				toHarvestTime = makeText(Color.BLACK);
				result.addActor(toHarvestTime);
				PositionUtils.setCenterRelativePosition(toHarvestTime, columnL, row1Y);
			}
			{
				toPreviewHarvestTime = makeText(Color.RED);
				result.addActor(toPreviewHarvestTime);
				PositionUtils.setCenterRelativePosition(toPreviewHarvestTime, columnR, row1Y);
			}
			{
				toPreviewHarvestTimeRate = makeText(Color.RED);
				result.addActor(toPreviewHarvestTimeRate);
				PositionUtils.setCenterRelativePosition(toPreviewHarvestTimeRate, columnR, row2Y);
			}
			// Second block of rows (harvest amount) reuses the same column positions lower on the
			// board.
			row1Y = -20;
			row2Y = -50;
			{
				String text = rootStage.localizableUtil.getText("sweets_growth4");
				TextObject to = makeText(Color.BLACK);
				to.setScale(1.5f);
				to.setText(text, FONTSIZE_M, TextObject.TextAlign.RIGHT, -1);
				result.addActor(to);
				PositionUtils.setCenterRelativePosition(to, headerX, row1Y);
			}
			{
				toHarvestAmount = makeText(Color.BLACK);
				result.addActor(toHarvestAmount);
				PositionUtils.setCenterRelativePosition(toHarvestAmount, columnL, row1Y);
			}
			{
				toHarvestAmountRate = makeText(Color.BLACK);
				result.addActor(toHarvestAmountRate);
				PositionUtils.setCenterRelativePosition(toHarvestAmountRate, columnL, row2Y);
			}
			{
				toPreviewHarvestAmount = makeText(Color.RED);
				result.addActor(toPreviewHarvestAmount);
				PositionUtils.setCenterRelativePosition(toPreviewHarvestAmount, columnR, row1Y);
			}
			{
				toPreviewHarvestAmountRate = makeText(Color.RED);
				result.addActor(toPreviewHarvestAmountRate);
				PositionUtils.setCenterRelativePosition(toPreviewHarvestAmountRate, columnR, row2Y);
			}
		}

		{
			// Empty holder that shows either possibleWatering or impossibleWatering;
			// setPossibleButton and setImpossibleButton swap the child.
			wateringButton = new Group();
			wateringButton.setSize(280, 80);
			wateringButton.setOrigin(wateringButton.getWidth() / 2, wateringButton.getHeight() / 2);
			result.addActor(wateringButton);
			PositionUtils.setBottom(wateringButton, 15);
			PositionUtils.setRight(wateringButton, 100);
		}
		{
			possibleWatering = new WateringButton(rootStage, popupAtlas.findRegion("water_button"), commonAtlas.findRegion("water_icon")) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					// Ignored while nothing is selected.
					if (selectCropObject != null) {
						goToCrop();
						// The watering result is computed now, but nothing is written to the tile
						// or can until the animation ends.
						final WateringCan.Result result = wateringCan.watering(selectCropObject.getTileData());
						// The scene closes first; the runnable then plays the watering animation
						// on the farm decoration backing the tile.
						closeScene(new Runnable() {

							@Override
							public void run() {
								DecoAnimationManager dam = new DecoAnimationManager(rootStage);
								DecoAnimationManager.AnimationSetting setting = dam.getAnimationSetting(wateringCan.getId());
								// The tile's actor is cast to DecoObject here.
								DecoObject deco = (DecoObject) selectCropObject.getTileData().actor;
								TextureAtlas.AtlasRegion wateringIcon = rootStage.textureRegionMapping.findByKey(setting.frameNames.first());
								TextureAtlas.AtlasRegion waterDropIcon = commonAtlas.findRegion("water_icon");
								deco.WateringAnimation(wateringIcon, waterDropIcon, new Runnable() {

									@Override
									public void run() {
										// Runs after the animation: restarts the can's timer at
										// the current time, moves the tile's base time to the
										// watered value, stores the new harvest rate for the
										// tile's id and asks for a save.
										wateringCan.setBaseTime(System.currentTimeMillis());
										selectCropObject.getTileData().baseTime = result.baseTime;
										WateringCanUtil.setRateOfHarvestAmount(rootStage, selectCropObject.getTileData().id, result.rateOfHarvest);
										rootStage.saveDataManager.requestSave();
									}
								});

							}
						});
					}
				}
			};
			// Shown once the crop's harvest time has passed; tapping it only opens a message scene
			// and waters nothing.
			impossibleWatering = new WateringButton(rootStage, popupAtlas.findRegion("water_button"), commonAtlas.findRegion("water_icon")) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					String title = rootStage.localizableUtil.getText("sweets_growth9");
					String msg = rootStage.localizableUtil.getText("sweets_growth10");
					MessageScene ms = new MessageScene(rootStage, title, msg);
					ms.showScene(false);
				}
			};
			impossibleWatering.setColor(Color.DARK_GRAY);
		}
		return result;
	}

	/**
	 * Makes one tappable CropObject per sorted tile, sharing one green tick region, and wires each
	 * tap to select so it plays a sound.
	 */
	private List<CropObject> createCropObjects() {
		List<CropObject> result = new ArrayList<>();
		TextureAtlas.AtlasRegion checkMark = commonAtlas.findRegion("tick_green");
		for (final TileData td : sortedCrops) {
			TextureAtlas.AtlasRegion background = rootStage.textureRegionMapping.findByMarketSdName(td.msd.anime5_file);
			final CropObject co = new CropObject(rootStage, background, checkMark, td, true);
			co.setOnTapLisner(new Runnable() {

				@Override
				public void run() {
					select(co);
				}
			});
			result.add(co);
		}
		return result;
	}

	/**
	 * Lines the crops up bottom-aligned with 39 units between them and half of that (19.5) as
	 * padding at each end, scaling each crop to fit.
	 */
	private HorizontalGroup createCrops() {
		HorizontalGroup result = new HorizontalGroup();
		result.pad(0, SPACE_SIZE / 2, 0, SPACE_SIZE / 2);
		result.space(SPACE_SIZE);
		result.bottom();
		for (CropObject co : cropObjects) {
			final float scale = getFitScale(co);
			co.setSelectiveScale(scale, scale, scale, scale);
			co.setSize(co.getWidth() * scale, co.getHeight() * scale);
			// A bottom-left origin makes the scaled drawing line up with the size set just above,
			// which is what the row lays out.
			co.setOriginX(0);
			co.setOriginY(0);
			co.touchArea.setHeight(480);
			result.addActor(co);
		}
		return result;
	}

	/**
	 * Returns a shrink factor only for wide targets: a 210-wide crop gives 105 / 210 = 0.5, while
	 * an 80-wide crop keeps its current scaleX.
	 */
	private float getFitScale(SelectiveButton target) {
		return target.getWidth() > CROP_WITDH ? CROP_WITDH / target.getWidth() : target.getScaleX();
	}

	/**
	 * Refreshing every frame keeps the countdown and the button choice in line with the clock
	 * while the scene is open.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (selectCropObject != null) {
			updatePreviewBoard();
		}
	}

	/**
	 * Selects a crop without a sound: moves the flashing highlight, then rebuilds the name, the
	 * large crop image and the snack icon before refreshing the board.
	 */
	private void selectNoSe(CropObject target) {
		if (selectCropObject != null) {
			// Stops the previous crop flashing so only one crop flashes at a time.
			selectCropObject.stopFlashingAction();
		}
		selectCropObject = target;
		selectCropObject.startFlashingAction();
		toCropName.setText(selectCropObject.getTileData().msd.getName(rootStage), FONTSIZE_L, TextObject.TextAlign.CENTER, -1);
		{
			selectCropImage.clearChildren();
			TextureAtlas.AtlasRegion background = rootStage.textureRegionMapping.findByMarketSdName(selectCropObject.getTileData().msd.anime5_file);
			// A separate, non-selectable copy at 0.47 scale is used for the board image so the
			// scroller's object is not reparented.
			CropObject co = new CropObject(rootStage, background, null, selectCropObject.getTileData(), false);
			co.setSelectiveScale(0.47f, 0.47f);
			co.setOrigin(0, 0);
			selectCropImage.addActor(co);
			PositionUtils.setCenter(co);
		}

		{
			selectSnak.clearChildren();
			// The snack shown is the Food found under the tile's id; its sprite is drawn at 1/2.5
			// of its scale.
			Food currentEatroData = rootStage.dataHolders.foodHolder.findById(selectCropObject.getTileData().id);
			SpriteObject so = new SpriteObject(rootStage.textureRegionMapping.findByMarketSdName(currentEatroData.sprite_file));
			so.setScale(so.getScaleX() / 2.5f);
			selectSnak.addActor(so);
			PositionUtils.setCenter(so);
		}

		updatePreviewBoard();
	}

	/**
	 * Tap handler used by the crop row; initScene calls selectNoSe instead so the first selection
	 * is silent.
	 */
	private void select(CropObject target) {
		rootStage.seManager.play("toss");
		selectNoSe(target);
	}

	/**
	 * Time left is base time plus the crop's duration minus now: baseTime 1,000,000 ms, 60 s and
	 * now 1,030,000 give 30,000 ms. A negative value clears the preview and shows the impossible
	 * button; while the dialog queue holds "watering" the button is removed and the preview left
	 * as is; otherwise the preview is recomputed and watering offered.
	 */
	private void updatePreviewBoard() {
		long now = System.currentTimeMillis();
		final long timeToHarvest = (selectCropObject.getTileData().baseTime + (selectCropObject.getTileData().msd.seconds * 1000)) - now;
		if (timeToHarvest < 0) {
			clearPreviewState();
			setImpossibleButton();
		} else {
			if (rootStage.gameData.dialogQueue.isContains("watering")) {
				wateringButton.clearChildren();
			} else {
				updatePreviewState(now);
				setPossibleButton();
			}
		}
		// Current values are refreshed in every case, including a negative time.
		updateCurrentState(timeToHarvest);
	}

	private void goToCrop() {
		rootStage.gameData.farmScene.farm.scrollToTile(selectCropObject.getTileData().x, selectCropObject.getTileData().y);
	}

	/**
	 * Current harvest range comes from the stored rate for the tile's id, fed into both the min
	 * and max lookups.
	 */
	private String getCurrentHervestAmount() {
		final int rate = WateringCanUtil.getRateOfHarvestAmount(rootStage, selectCropObject.getTileData().id);
		final int min = WateringCanUtil.getMinHarvest(rootStage, selectCropObject.getTileData().id, rate);
		final int max = WateringCanUtil.getMaxHarvest(rootStage, selectCropObject.getTileData().id, rate);
		return rootStage.localizableUtil.getText("sweets_growth5", min, max);
	}

	private void clearPreviewState() {
		toPreviewHarvestTime.setText("", FONTSIZE_M, TextObject.TextAlign.LEFT, -1);
		toPreviewHarvestTimeRate.setText("", FONTSIZE_S, TextObject.TextAlign.LEFT, -1);
		toPreviewHarvestAmount.setText("", FONTSIZE_M, TextObject.TextAlign.LEFT, -1);
		toPreviewHarvestAmountRate.setText("", FONTSIZE_S, TextObject.TextAlign.LEFT, -1);
	}

	/**
	 * Fills only the preview rows for effects this can has, so a can without a time effect leaves
	 * those rows unchanged.
	 */
	private void updatePreviewState(long now) {
		final WateringCan.Result result = wateringCan.previewWatering(selectCropObject.getTileData());
		if (wateringCan.isEffectTime()) {
			final long timeToHarvest = (result.baseTime + (selectCropObject.getTileData().msd.seconds * 1000)) - now;
			String text = WateringCanUtil.getToHarvestTime(rootStage, timeToHarvest, true);
			toPreviewHarvestTime.setText(text, FONTSIZE_M, TextObject.TextAlign.LEFT, -1);

			// Rates are divided by 10 before display, so a rateOfTimetoHarvest of 250 shows as 25.
			final int rate = result.rateOfTimetoHarvest / 10;
			text = "   " + rootStage.localizableUtil.getText("sweets_growth12", rate);
			toPreviewHarvestTimeRate.setText(text, FONTSIZE_S, TextObject.TextAlign.LEFT, -1);
		}
		if (wateringCan.isEffectHarvest()) {
			final int min = result.minHarvest;
			final int max = result.maxHarvest;
			String text = rootStage.localizableUtil.getText("sweets_growth6", min, max);
			toPreviewHarvestAmount.setText(text, FONTSIZE_M, TextObject.TextAlign.LEFT, -1);

			final int rate = result.rateOfHarvest / 10;
			text = "   " + rootStage.localizableUtil.getText("sweets_growth13", rate);
			toPreviewHarvestAmountRate.setText(text, FONTSIZE_S, TextObject.TextAlign.LEFT, -1);
		}
	}

	/**
	 * The amount-rate row stays blank unless the stored rate divided by 10 is above zero; a stored
	 * 5 gives 0 and shows nothing.
	 */
	private void updateCurrentState(long timeToHarvest) {
		String text = WateringCanUtil.getToHarvestTime(rootStage, timeToHarvest, false);
		toHarvestTime.setText(text, FONTSIZE_M, TextObject.TextAlign.LEFT, -1);
		text = getCurrentHervestAmount();
		toHarvestAmount.setText(text, FONTSIZE_M, TextObject.TextAlign.LEFT, -1);
		final int rate = WateringCanUtil.getRateOfHarvestAmount(rootStage, selectCropObject.getTileData().id) / 10;
		text = "";
		if (rate > 0) {
			text = rootStage.localizableUtil.getText("sweets_growth13", rate);
		}
		toHarvestAmountRate.setText(text, FONTSIZE_S, TextObject.TextAlign.LEFT, -1);
	}

	private void setImpossibleButton() {
		wateringButton.clearChildren();
		wateringButton.addActor(impossibleWatering);
	}

	private void setPossibleButton() {
		wateringButton.clearChildren();
		wateringButton.addActor(possibleWatering);
	}

	/**
	 * Top banner with the can's first animation frame, its name and one sentence per effect it
	 * has, each followed by a space.
	 */
	private Group createWateringCanDescription() {
		Group result = new Group();
		{
			SpriteObject so = new SpriteObject(popupAtlas.findRegion("water_top"));
			result.setSize(so.getWidth(), so.getHeight());
			result.addActor(so);
			PositionUtils.setCenter(so);
		}
		{
			final DecoAnimationManager dam = new DecoAnimationManager(rootStage);
			final DecoAnimationManager.AnimationSetting setting = dam.getAnimationSetting(wateringCan.getId());
			TextureAtlas.AtlasRegion ar = rootStage.textureRegionMapping.findByKey(setting.frameNames.first());
			SpriteObject so = new SpriteObject(ar);
			result.addActor(so);
			PositionUtils.setCenterRelativePosition(so, -130, 10);
		}
		{
			TextObject to = makeText(Color.WHITE);
			to.setText(wateringCan.getName(), FONTSIZE_M, TextObject.TextAlign.LEFT, -1, -1, 255);
			result.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 115, 20);
		}
		{
			StringBuilder sb = new StringBuilder();
			LocalizableUtil lu = rootStage.localizableUtil;
			if (wateringCan.isEffectHarvest()) {
				sb.append(lu.getText("sweets_growth15", wateringCan.getRateOfHarvest() / 10));
				sb.append(" ");
			}
			if (wateringCan.isEffectTime()) {
				sb.append(lu.getText("sweets_growth16", wateringCan.getRateOfTimeToHarvest() / 10));
				sb.append(" ");
			}
			TextObject to = makeText(Color.WHITE);
			to.setText(sb.toString(), FONTSIZE_S, TextObject.TextAlign.LEFT, -1, -1, 255);
			result.addActor(to);
			PositionUtils.setCenterRelativePosition(to, 115, -23);
		}
		return result;
	}

	/**
	 * Every text made here is registered in textObjects, so callers need not track it for
	 * disposal.
	 */
	private TextObject makeText(Color color) {
		TextObject to = new TextObject(256, 64);
		to.setScale(1.5f);
		to.setColor(color);
		textObjects.add(to);
		return to;
	}

	/**
	 * Picks the crop to preselect: the first whose tile gid is not 17, otherwise the first crop in
	 * the list.
	 */
	private CropObject getCropOfPossibleFirstWatering() {
		for (CropObject crop : cropObjects) {
			if (crop.getTileData().gid != 17) {
				return crop;
			}
		}
		return cropObjects.get(0);
	}

}
