/*
 * Builds a debug control panel scene in which initScene lays a white full-screen backdrop, a
 * title, a vertically scrolling column and a close button onto baseLayer, and createMainContents
 * fills that column with rows. Toggle rows write flags straight into the shared UserData. Counter
 * rows use levelButton, coinButton and jewelButton to change level, coin and heart and then redraw
 * their number label. The remaining buttons write or delete save files and then show a
 * MessageScene, or add food. TextObjects and buttons created here are collected in three lists so
 * disposeScene can dispose them, and closing through the close button saves immediately before the
 * scene closes.
 */
package com.quatera.android.alice.gameobject.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Food;
import com.quatera.android.alice.staticdata.XpLv;
import com.quatera.android.alice.utils.PositionUtils;
import com.quatera.android.alice.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DebugScene extends SceneObject {

	/**
	 * Storage path for the save copy whose uuid is blanked; it is written through StorageUtil.save
	 * and echoed in the completion message.
	 */
	private static final String NO_UUID_SAVE_FILE_PATH = "save/clearuuid-savedata.dat";
	private static final String INVITATION_DAT_PATH = "save/invitation.dat";
	/**
	 * Takes a 1-based index, so the delete loops probe DecoRoulette_1.dat, DecoRoulette_2.dat and
	 * so on.
	 */
	private static final String ROULETTE_DAT_PATH_FORMAT = "save/DecoRoulette_%d.dat";

	/**
	 * label and parameterlabel add their results here themselves, so the row code adds only the
	 * TextObjects it builds directly.
	 */
	private final List<TextObject> textObjects = new ArrayList<TextObject>();
	private final List<CommonButton> buttons = new ArrayList<CommonButton>();
	private final List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
	/**
	 * Field initializers run after super(rootStage) returns, so the inherited rootStage is already
	 * set when this is read; every callback mutates this same object, so edits show up at once in
	 * the live game data.
	 */
	private final UserData userData = rootStage.userData;
	private final Group baseLayer = new Group();

	public DebugScene(RootStage rootStage) {
		super(rootStage);

	}

	/**
	 * The white rect goes onto baseLayer before the title and scroll pane so it is drawn beneath
	 * them; the scroll pane is 40 narrower and 100 shorter than the game area, leaving a band at
	 * the top for the title.
	 */
	@Override
	public void initScene(AssetManager assetManager) {

		Platform.log("DebugScene initScene start");
		this.addActor(baseLayer);

		final float width = RootStage.GAME_WIDTH;
		final float height = RootStage.GAME_HEIGHT;
		baseLayer.setSize(width, height);
		PositionUtils.setCenter(baseLayer);

		final FillRectObject rect = new FillRectObject(Color.WHITE.toIntBits());
		baseLayer.addActor(rect);
		rect.setSize(width, height);
		PositionUtils.setCenter(rect);

		final TextObject title = new TextObject((int)width - 64, 64);
		textObjects.add(title);
		title.setColor(Color.BLACK);
		title.setText("Debug Control Panel", 32f, TextObject.TextAlign.CENTER, (int)width - 64);
		baseLayer.addActor(title);
		// An offset of height/2 - 32 from the centre puts the title's centre 32 units below the
		// top edge.
		PositionUtils.setCenterRelativePosition(title, 0f, height / 2f - 32f);

		final VerticalGroup mainContents = createMainContents(assetManager);
		final ScrollPane scrollPane = new ScrollPane(mainContents);
		scrollPane.setSize(width - 40f, height - 100f);
		// The first flag disables X scrolling and the second leaves Y scrolling on, so the column
		// only scrolls vertically.
		scrollPane.setScrollingDisabled(true, false);
		baseLayer.addActor(scrollPane);
		PositionUtils.setCenter(scrollPane);

		final CloseButton closeButton = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				// Persists everything changed in the panel before the scene closes.
				rootStage.saveDataManager.saveImmediate();
				rootStage.seManager.play("button_tap2");
				closeScene();
			}
		};
		baseLayer.addActor(closeButton);
		PositionUtils.setRight(closeButton, 10f);
		PositionUtils.setTop(closeButton, 10f);
	}

	/**
	 * Builds the column in display order: four flag toggles, the level, coin and jewel counters,
	 * three file tools, a combined delete and a food fill, with a grey border after every row
	 * except the jewel row and the food fill. Each block sits in its own braces so names like mode
	 * and button can be reused.
	 */
	private VerticalGroup createMainContents(AssetManager assetManager) {
		final int width = RootStage.GAME_WIDTH - 20;
		final VerticalGroup base = new VerticalGroup();
		base.setWidth(width);

		//Debugmode on/off
		{
			final HorizontalGroup mode = new HorizontalGroup();
			mode.setSize(width, 32f);
			TextObject tmp = label("Debug Mode");
			mode.addActor(tmp);
			final ToggleButton toggleButton;
			// The toggle starts from the current flag and its callbacks write the new value
			// straight back, so the toggle and UserData stay in step.
			toggleButton = new ToggleButton(assetManager, userData.debugMode) {
				@Override
				public void onClickOn() {
					userData.debugMode = true;
				}

				@Override
				public void onClickOff() {
					userData.debugMode = false;
				}
			};
			toggleButtons.add(toggleButton);
			mode.addActor(toggleButton);
			base.addActor(mode);

			//border
			base.addActor(border(width));
		}
		{
			//cropmode on/off
			final HorizontalGroup mode = new HorizontalGroup();
			mode.setSize(width, 32f);
			TextObject tmp = label("Crop Fill");
			mode.addActor(tmp);
			final ToggleButton toggleButton;
			toggleButton = new ToggleButton(assetManager, userData.debugCrop) {
				@Override
				public void onClickOn() {
					userData.debugCrop = true;
				}

				@Override
				public void onClickOff() {
					userData.debugCrop = false;
				}
			};
			toggleButtons.add(toggleButton);
			mode.addActor(toggleButton);
			base.addActor(mode);

			//border
			base.addActor(border(width));
		}
		{
			//Sell on/off
			final HorizontalGroup mode = new HorizontalGroup();
			mode.setSize(width, 32f);
			TextObject tmp = label("Sell Flag off");
			mode.addActor(tmp);
			final ToggleButton toggleButton;
			toggleButton = new ToggleButton(assetManager, rootStage.userData.debugSell) {
				@Override
				public void onClickOn() {
					rootStage.userData.debugSell = true;
				}

				@Override
				public void onClickOff() {
					rootStage.userData.debugSell = false;
				}
			};
			toggleButtons.add(toggleButton);
			mode.addActor(toggleButton);
			base.addActor(mode);

			//border
			base.addActor(border(width));
		}
		{
			//Unlimited on/off
			final HorizontalGroup mode = new HorizontalGroup();
			mode.setSize(width, 32f);
			TextObject tmp = label("Unlimited");
			mode.addActor(tmp);
			final ToggleButton toggleButton = new ToggleButton(assetManager, rootStage.userData.debugUnlimited) {
				@Override
				public void onClickOn() {
					rootStage.userData.debugUnlimited = true;
				}

				@Override
				public void onClickOff() {
					rootStage.userData.debugUnlimited = false;
				}
			};
			toggleButtons.add(toggleButton);
			mode.addActor(toggleButton);
			base.addActor(mode);

			//border
			base.addActor(border(width));
		}
		{
			//Level UP!!
			final HorizontalGroup levelUp = new HorizontalGroup();
			levelUp.setSize(width, 32f);
			final TextObject lvtext = parameterlabel("Level");
			levelUp.addActor(lvtext);
			final TextObject level = new TextObject(64, 32);
			textObjects.add(level);
			level.setColor(Color.BLACK);
			// Shows the level at build time; the level buttons rewrite this label after each tap.
			level.setText(String.valueOf(userData.lv), 32f, TextObject.TextAlign.RIGHT, -1);
			levelUp.addActor(level);

			// Buttons run -10, -1, +1, +10 from left to right.
			final CommonButton decrement10 = levelButton(10, false, assetManager, level);
			buttons.add(decrement10);
			levelUp.addActor(decrement10);

			final CommonButton decrement = levelButton(1, false, assetManager, level);
			buttons.add(decrement);
			levelUp.addActor(decrement);

			final CommonButton increment = levelButton(1, true, assetManager, level);
			buttons.add(increment);
			levelUp.addActor(increment);

			final CommonButton increment10 = levelButton(10, true, assetManager, level);
			buttons.add(increment10);
			levelUp.addActor(increment10);

			base.addActor(levelUp);

			base.addActor(border(width));

		}
		{
			//Coin!!
			final HorizontalGroup coinUp = new HorizontalGroup();
			coinUp.setSize(width, 32f);
			final TextObject coinText = parameterlabel("Coins");
			coinUp.addActor(coinText);
			final TextObject coin = new TextObject(96, 32);
			textObjects.add(coin);
			coin.setColor(Color.BLACK);
			// Shows the coin balance at build time; coinButton redraws it after each change.
			coin.setText(String.valueOf(userData.coin), 24f, TextObject.TextAlign.RIGHT, -1);
			coinUp.addActor(coin);

			// Decrease buttons ignore a step larger than the balance rather than clamping it: with
			// 5000 coins, -1万 (10000) does nothing while -1000 leaves 4000.
			final CommonButton decrement10k = coinButton("-1万", 10000, false, assetManager, coin);
			buttons.add(decrement10k);
			coinUp.addActor(decrement10k);
			final CommonButton decrement1k = coinButton("-1000", 1000, false, assetManager, coin);
			buttons.add(decrement1k);
			coinUp.addActor(decrement1k);
			final CommonButton decrement = coinButton("-100", 100, false, assetManager, coin);
			buttons.add(decrement);
			coinUp.addActor(decrement);

			final CommonButton increment = coinButton("+100", 100, true, assetManager, coin);
			buttons.add(increment);
			coinUp.addActor(increment);
			final CommonButton increment1k = coinButton("+1000", 1000, true, assetManager, coin);
			buttons.add(increment1k);
			coinUp.addActor(increment1k);
			final CommonButton increment10k = coinButton("+1万", 10000, true, assetManager, coin);
			buttons.add(increment10k);
			coinUp.addActor(increment10k);
			// Only the coin row offers a 100000 step.
			final CommonButton increment100k = coinButton("+10万", 100000, true, assetManager, coin);
			buttons.add(increment100k);
			coinUp.addActor(increment100k);

			base.addActor(coinUp);

			base.addActor(border(width));
		}
		{
			//Jewel!!
			final HorizontalGroup jewelUp = new HorizontalGroup();
			jewelUp.setSize(width, 32f);
			final TextObject jewelText = parameterlabel("Jewels");
			jewelUp.addActor(jewelText);

			final TextObject jewel = new TextObject(96, 32);
			textObjects.add(jewel);
			jewel.setColor(Color.BLACK);
			// The jewel count is userData.heart, changed through addHeart by jewelButton.
			jewel.setText(String.valueOf(userData.heart), 24f, TextObject.TextAlign.RIGHT, -1);
			jewelUp.addActor(jewel);

			final CommonButton decrement1k = jewelButton("-1000", 1000, false, assetManager, jewel);
			buttons.add(decrement1k);
			jewelUp.addActor(decrement1k);

			final CommonButton decrement100 = jewelButton("-100", 100, false, assetManager, jewel);
			buttons.add(decrement100);
			jewelUp.addActor(decrement100);

			final CommonButton decrement10 = jewelButton("-10", 10, false, assetManager, jewel);
			buttons.add(decrement10);
			jewelUp.addActor(decrement10);

			final CommonButton increment10 = jewelButton("+10", 10, true, assetManager, jewel);
			buttons.add(increment10);
			jewelUp.addActor(increment10);

			final CommonButton increment100 = jewelButton("+100", 100, true, assetManager, jewel);
			buttons.add(decrement100);
			jewelUp.addActor(increment100);

			final CommonButton increment1k = jewelButton("+1000", 1000, true, assetManager, jewel);
			buttons.add(decrement1k);
			jewelUp.addActor(increment1k);

			final CommonButton increment10k = jewelButton("+1万", 10000, true, assetManager, jewel);
			buttons.add(increment10k);
			jewelUp.addActor(increment10k);

			base.addActor(jewelUp);
		}
		{
			final SelectiveButton button = new SelectiveButton(assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
				@Override
				public void onTap() {
					// Serializes the save data twice, once as it is for the log and once with uuid
					// temporarily blanked; uuid is put back right after, so the live UserData
					// keeps its id while only the written copy lacks it.
					try {
						UserData user = rootStage.userData;
						String str = user.getSaveData();
						Platform.log("old json:\n" + str);

						String uuid = user.uuid;
						user.uuid = "";
						String processed = user.getSaveData();
						user.uuid = uuid;

						Platform.log("new json:\n" + processed);

						// The UTF-8 bytes go through SaveDataManager.encode before StorageUtil
						// writes them to NO_UUID_SAVE_FILE_PATH.
						byte[] bytes = processed.getBytes("UTF-8");
						bytes = SaveDataManager.encode(bytes);

						StorageUtil.save(rootStage, NO_UUID_SAVE_FILE_PATH, bytes);

						MessageScene ms = new MessageScene(rootStage, "完了", "作成完了\\n" + NO_UUID_SAVE_FILE_PATH);
						ms.showScene(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			base.addActor(button);
			final TextObject tmp = new TextObject(128, 32);
			button.addActor(tmp);
			tmp.setText("UUID除去データ作成", 14f, TextObject.TextAlign.CENTER, 100);
			tmp.setScale(1.5f);
			tmp.setColor(Color.BLACK);
			PositionUtils.setCenterRelativePosition(tmp, 0f, 5f);
			textObjects.add(tmp);
			base.addActor(border(width));
		}
		{
			// 招待キャンペーン管理データ用 dat 削除
			final SelectiveButton button = new SelectiveButton(assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
				@Override
				public void onTap() {
					try {
						// StorageUtil decides the location here, not getFileHandle as in the
						// buttons below.
						StorageUtil.delete(rootStage, INVITATION_DAT_PATH);

						Platform.logF("Delete dat file: %s", INVITATION_DAT_PATH);

						MessageScene ms = new MessageScene(rootStage, "完了", "削除完了\\n" + INVITATION_DAT_PATH);
						ms.showScene(false);

					} catch (Exception e) {
						// On failure the path is logged and no message is shown.
						Platform.logE(INVITATION_DAT_PATH + "削除失敗", e);
					}
				}
			};
			base.addActor(button);
			final TextObject tmp = new TextObject(128, 32);
			button.addActor(tmp);
			tmp.setText("招待キャンペーンdat削除", 14f, TextObject.TextAlign.CENTER, 100);
			tmp.setScale(1.5f);
			tmp.setColor(Color.BLACK);
			PositionUtils.setCenterRelativePosition(tmp, 0f, 5f);
			textObjects.add(tmp);
			base.addActor(border(width));
		}
		{
			// ルーレット用 dat 削除
			final SelectiveButton button = new SelectiveButton(assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
				@Override
				public void onTap() {
					StringBuilder deleted = new StringBuilder();
					try {
						// Walks from index 1 and stops at the first missing file: if _1 and _2
						// exist but _3 does not, two files are deleted and _4 is never checked; if
						// _1 is missing, nothing is deleted and the message lists no path.
						int i = 1;
						while (true) {
							String targetFilePath = String.format(ROULETTE_DAT_PATH_FORMAT, i);
							FileHandle fh = getFileHandle(targetFilePath);
							if (fh.exists()) {
								Platform.logF("Delete dat file: %s", targetFilePath);
								fh.delete();
								deleted.append(targetFilePath).append(" ");
								i++;
							} else {
								break;
							}
						}

						MessageScene ms = new MessageScene(rootStage, "完了", "削除完了\\n" + deleted.toString());
						ms.showScene(false);
					} catch (Exception e) {
						// The log prefix names the files already deleted before the failure.
						Platform.logE(deleted.toString() + "削除失敗", e);
					}
				}

				// Resolves the path in external storage on iOS and in local storage on every other
				// platform.
				private FileHandle getFileHandle(String path) {
					FileHandle rouletteFileHandle;
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						rouletteFileHandle = Gdx.files.external(path);
					} else {
						rouletteFileHandle = Gdx.files.local(path);
					}
					return rouletteFileHandle;
				}
			};
			base.addActor(button);
			final TextObject tmp = new TextObject(128, 32);
			button.addActor(tmp);
			tmp.setText("ルーレットdat削除", 14f, TextObject.TextAlign.CENTER, 100);
			tmp.setScale(1.5f);
			tmp.setColor(Color.BLACK);
			PositionUtils.setCenterRelativePosition(tmp, 0f, 5f);
			textObjects.add(tmp);
			base.addActor(border(width));
		}
		{
			// ルーレット招待キャンペ dat 一括削除
			final SelectiveButton button = new SelectiveButton(assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
				@Override
				public void onTap() {
					StringBuilder deleted = new StringBuilder();
					try {
						// Existence is checked through getFileHandle and the deletion goes through
						// StorageUtil.delete; the invitation file is listed in the message only
						// when it existed.
						FileHandle invitationFileHandle = getFileHandle(INVITATION_DAT_PATH);
						if (invitationFileHandle.exists()) {
							StorageUtil.delete(rootStage, INVITATION_DAT_PATH);

							Platform.logF("Delete dat file: %s", INVITATION_DAT_PATH);

							deleted.append(INVITATION_DAT_PATH).append(" ");
						}

						// The same index walk as the roulette-only button, stopping at the first
						// missing index.
						int i = 1;
						while (true) {
							String targetFilePath = String.format(ROULETTE_DAT_PATH_FORMAT, i);
							FileHandle fh = getFileHandle(targetFilePath);
							if (fh.exists()) {
								Platform.logF("Delete dat file: %s", targetFilePath);
								fh.delete();
								deleted.append(targetFilePath).append(" ");
								i++;
							} else {
								break;
							}
						}

						MessageScene ms = new MessageScene(rootStage, "完了", "削除完了\\n" + deleted.toString());
						ms.showScene(false);

					} catch (Exception e) {
						Platform.logE(deleted.toString() + "削除失敗", e);
					}
				}

				private FileHandle getFileHandle(String path) {
					FileHandle fileHandle;
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						fileHandle = Gdx.files.external(path);
					} else {
						fileHandle = Gdx.files.local(path);
					}
					return fileHandle;
				}
			};
			base.addActor(button);
			final TextObject tmp = new TextObject(128, 32);
			button.addActor(tmp);
			tmp.setText("ダウンロード済みdat全削除", 14f, TextObject.TextAlign.CENTER, 100);
			tmp.setScale(1.5f);
			tmp.setColor(Color.BLACK);
			PositionUtils.setCenterRelativePosition(tmp, 0f, 5f);
			textObjects.add(tmp);
			base.addActor(border(width));
		}
		{
			final SelectiveButton button = new SelectiveButton(assetManager, AtlasConstants.POPUP(), "button_yellow_x") {
				@Override
				public void onTap() {
					// Every food id returned by findAll gets addFood(key, 9999); nothing here caps
					// the total, saves or shows a message.
					final Map<Integer, Food> foodMap = rootStage.dataHolders.foodHolder.findAll();
					for (Map.Entry<Integer, Food> food : foodMap.entrySet()) {
						final int key = food.getKey();
						rootStage.userData.addFood(key, 9999);
					}
				}
			};
			base.addActor(button);
			final TextObject tmp = new TextObject(128, 32);
			button.addActor(tmp);
			tmp.setText("Foods MAX", 14f, TextObject.TextAlign.CENTER, 100);
			tmp.setScale(1.5f);
			tmp.setColor(Color.BLACK);
			PositionUtils.setCenterRelativePosition(tmp, 0f, 5f);
			textObjects.add(tmp);
		}
		return base;
	}

	/**
	 * The parameter named level is the jewel label. A decrease is ignored when heart is below val;
	 * otherwise addHeart gets +val or -val and the label is redrawn from the new heart. Example:
	 * heart 150 with -100 leaves 50, while -1000 leaves 150 unchanged. Unlike coinButton, this
	 * method adds the button to buttons itself.
	 */
	private CommonButton jewelButton(final String label, final int val, final boolean inc, final AssetManager assetManager,
			final TextObject level) {
		final CommonButton decrement100k = new CommonButton(assetManager, label) {
			@Override
			public void onTap() {
				if (!inc && userData.heart < val)
					return;
				userData.addHeart(inc ? val : -val);
				level.setText(String.valueOf(userData.heart), 24f, TextObject.TextAlign.RIGHT, -1);
			}
		};
		buttons.add(decrement100k);
		// The 0.4 scale is applied to both the normal and the selected state, and the width is set
		// explicitly to 66.
		decrement100k.setScale(0.4f);
		decrement100k.setSelectiveScale(0.4f, 0.4f);
		decrement100k.setWidth(66f);
		return decrement100k;
	}

	/**
	 * Same rules as jewelButton but on userData.coin through addCoin; the caller adds the result
	 * to buttons. Example: at 250 coins, -100 leaves 150 and the label shows 150.
	 */
	private CommonButton coinButton(final String str, final int val, final boolean inc, final AssetManager assetManager,
			final TextObject level) {
		final CommonButton decrement100k = new CommonButton(assetManager, str) {
			@Override
			public void onTap() {
				if (!inc && userData.coin < val)
					return;

				userData.addCoin(inc ? val : -val);
				level.setText(String.valueOf(userData.coin), 24f, TextObject.TextAlign.RIGHT, -1);

			}
		};
		decrement100k.setScale(0.4f);
		decrement100k.setSelectiveScale(0.4f, 0.4f);
		decrement100k.setWidth(66f);
		return decrement100k;
	}

	/**
	 * The caption is val with a sign, such as +10 or -1. On tap the level moves by val and is
	 * clamped to 1..maxLv: at level 3, -10 gives -7 and becomes 1; at maxLv - 5, +10 becomes
	 * maxLv. The label is then redrawn and calculateXP sets xp for the new level.
	 */
	private CommonButton levelButton(final int val, final boolean inc, final AssetManager assetManager, final TextObject level) {
		String str;
		if (inc) {
			str = "+" + val;
		} else {
			str = "-" + val;
		}
		// Read once when the button is built, so each button keeps this cap for the life of the
		// scene.
		final int maxLv = rootStage.dataHolders.xpLvHolder.getMaxLv();

		final CommonButton benpokuun = new CommonButton(assetManager, str) {
			@Override
			public void onTap() {
				userData.lv = inc ? userData.lv + val : userData.lv - val;
				if (userData.lv <= 0) {
					userData.lv = 1;
				}
				if (maxLv < userData.lv) {
					userData.lv = maxLv;
				}
				level.setText(String.valueOf(userData.lv), 32f, TextObject.TextAlign.RIGHT, -1);
				// Called after the clamp, so the level passed is always within 1..maxLv.
				calculateXP(userData.lv);
			}
		};
		benpokuun.setScale(0.6f);
		benpokuun.setSelectiveScale(0.6f, 0.6f);
		benpokuun.setWidth(96f);
		return benpokuun;
	}

	// Sets the XP to the amount required for the given level.
	private void calculateXP(int lv) {
		// The result is dereferenced directly, so lv needs an XpLv entry; levelButton's clamp
		// keeps lv within 1..maxLv.
		final XpLv xpLv = rootStage.dataHolders.xpLvHolder.findByLv(lv);
		rootStage.userData.xp = xpLv.required_xp;
	}

	/**
	 * A grey strip 2 units high and as wide as the column, used as a row separator.
	 */
	private FillRectObject border(int width) {
		final FillRectObject border = new FillRectObject(Color.GRAY.toIntBits());
		border.setSize(width, 2f);
		return border;
	}

	/**
	 * 256 wide and 48 high for the toggle rows, registered in textObjects for disposal.
	 */
	private TextObject label(String str) {
		final TextObject label = new TextObject(256, 48);
		textObjects.add(label);
		label.setColor(Color.BLACK);
		label.setText(str, 32f, TextObject.TextAlign.CENTER, -1);
		return label;
	}

	/**
	 * A narrower 128-wide variant for the counter rows, also registered for disposal.
	 */
	private TextObject parameterlabel(String str) {
		final TextObject label = new TextObject(128, 48);
		textObjects.add(label);
		label.setColor(Color.BLACK);
		label.setText(str, 32f, TextObject.TextAlign.CENTER, -1);
		return label;
	}

	@Override
	public void onBack() {
		// Plays the same tap sound as the close button before the default back handling; no save
		// is forced in this method.
		rootStage.seManager.play("button_tap2");
		super.onBack();
	}

	/**
	 * Only objects recorded in textObjects, buttons and toggleButtons are disposed here.
	 */
	@Override
	public void disposeScene(AssetManager assetManager) {
		Platform.log("disposeScene");
		for (TextObject to : textObjects) {
			to.dispose();
		}
		for (CommonButton button : buttons) {
			button.dispose();
		}
		for (ToggleButton button : toggleButtons) {
			button.dispose();
		}
	}
}
