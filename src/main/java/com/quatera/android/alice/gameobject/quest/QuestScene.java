/*
 * Builds the quest menu overlay. initScene loads its atlases and stacks the scene's parts into
 * contentLayer: a full-screen fill, the background, a shadowed title, a scrolling list of quest
 * rows, two bobbing arrows and a close button. It then hands the first row to the tutorial. Each
 * frame, act hides an arrow when the list is scrolled to that end. Tapping a row first advances
 * the first type-23 quest through checkQuest, then opens a detail popup. Tutorial values below 100
 * hide the close button, ignore back presses and restrict the list to type-23 quests.
 */
package com.quatera.android.alice.gameobject.quest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.GameObjectUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;

public class QuestScene extends SceneObject {
	private TextureAtlas questMenu;
	private TextureAtlas common;
	private TextureAtlas popup;
	SpriteObject upArrow;
	SpriteObject downArrow;
	Group contentLayer = new Group();
	TextObject title1;
	TextObject title2;
	private VerticalGroup items;
	ScrollPane scroll;
	/**
	 * Every row made by createItems is kept here so that disposeScene can release each row's title
	 * text; the array is unordered with an initial capacity of 100.
	 */
	Array<QuestRow> questRows = new Array<>(false, 100, QuestRow.class);

	public QuestScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		assetManager.load(AtlasConstants.QUEST_MENU(), TextureAtlas.class);
		assetManager.load(AtlasConstants.HEAD(), TextureAtlas.class);
		assetManager.load(AtlasConstants.SOCIAL(), TextureAtlas.class);
		// Blocks until every queued asset is loaded, so the get calls below can succeed; the
		// common and popup atlases are not queued here and must already be loaded when this runs.
		assetManager.finishLoading();

		questMenu = assetManager.get(AtlasConstants.QUEST_MENU(), TextureAtlas.class);
		common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		popup = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

		// 各要素を設置するグループ
		contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addActor(contentLayer);
		PositionUtils.setCenterRelativePosition(contentLayer, 0, 0); // 中央配置

		{// 幕
			FillRectObject fill = new FillRectObject(128);
			fill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			contentLayer.addActor(fill);
			PositionUtils.setCenter(fill);
		}

		// クエストメニュー背景
		{
			SpriteObject so = new SpriteObject(questMenu.findRegion("quest_menu"));
			contentLayer.addActor(so);
			PositionUtils.setCenterRelativePosition(so, 0.5f, 0.5f); // 中央配置

		}

		{// クエスト見出し
			String text = rootStage.localizableUtil.getText("q_text1", "");
			title1 = new TextObject(128, 32);
			title1.setText(text, 28, TextObject.TextAlign.CENTER, -1);
			title1.setScale(2);
			title1.setColor(0, 0, 0, 1);

			// title2 repeats title1's text in its default colour, offset by (-3, +3); title1 is
			// black and added first, so it is drawn underneath as a drop shadow.
			title2 = new TextObject(128, 32);
			title2.setText(text, 28, TextObject.TextAlign.CENTER, -1);
			title2.setScale(2);

			contentLayer.addActor(title1);
			contentLayer.addActor(title2);
			PositionUtils.setCenterRelativePosition(title1, 150, 200); // 中央配置
			PositionUtils.setCenterRelativePosition(title2, 147, 203); // 中央配置
		}

		{// クエストアイテム
			// The list must be built before the scroll pane, since the pane wraps the finished
			// group and shows a 400 by 400 window of it.
			items = createItems();
			scroll = new ScrollPane(items);
			scroll.setSize(400, 400);
			contentLayer.addActor(scroll);
			PositionUtils.setCenterRelativePosition(scroll, 190, -50); // 中央配置
		}

		{// 上矢印
			TextureAtlas.AtlasRegion ar = common.findRegion("arrow_next");
			upArrow = new SpriteObject(ar);
			// Centring the origin makes the -90 degree rotation turn the arrow in place instead of
			// swinging it around its corner.
			upArrow.setOrigin(ar.getRegionWidth() / 2, ar.getRegionHeight() / 2);
			upArrow.setRotation(-90);
			contentLayer.addActor(upArrow);
			PositionUtils.setCenterRelativePosition(upArrow, -40-10, 190+10); // 中央配置

			// Moves up 15 and back down, 0.5 seconds each way, so the arrow bobs once per second
			// and ends each cycle where it started; the down arrow below mirrors this.
			Action action = Actions.forever(
					Actions.sequence(
							Actions.moveBy(0, 15, 0.5f, Interpolation.sine),
							Actions.moveBy(0, -15, 0.5f, Interpolation.sine)
					)
			);
			upArrow.addAction(action);
		}

		{// 下矢印
			TextureAtlas.AtlasRegion ar = common.findRegion("arrow_next");
			downArrow = new SpriteObject(ar);
			downArrow.setOrigin(ar.getRegionWidth() / 2, ar.getRegionHeight() / 2);
			downArrow.setRotation(90);
			contentLayer.addActor(downArrow);
			PositionUtils.setCenterRelativePosition(downArrow, -40-10, -240-10); // 中央配置

			Action action = Actions.forever(
					Actions.sequence(
							Actions.moveBy(0, -15, 0.5f, Interpolation.sine),
							Actions.moveBy(0, 15, 0.5f, Interpolation.sine)
					)
			);
			downArrow.addAction(action);
		}


		{// 閉じるボタン
			CloseButton close = new CloseButton(assetManager) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					closeScene();
				}
			};
			contentLayer.addActor(close);
			PositionUtils.setRight(close, 10);
			PositionUtils.setTop(close, 10);
			// Along with onBack, this keeps the scene from being left until the tutorial value
			// reaches 100.
			if (rootStage.userData.tutorial < 100) {
				close.setVisible(false);
			}
		}

		// Takes the first row. During the tutorial only type-23 quests are kept, and if none is
		// current there is no row and this step is skipped.
		if (items.getChildren().size > 0) {
			rootStage.tutorialManager.tutorial1_10((Group) items.getChildren().get(0));
		}

	}

	/**
	 * Scroll percent runs from 0 at the top to 1 at the bottom, and the 0.005 margin decides when
	 * each end counts as reached; at 0.003, for example, the up arrow is hidden and the down arrow
	 * shows. The null check covers frames before initScene has built the pane.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(scroll != null) {
			if(scroll.getScrollPercentY() < 0.005f) {
				upArrow.setVisible(false);
			} else {
				upArrow.setVisible(true);
			}
			if(scroll.getScrollPercentY() > 0.995f) {
				downArrow.setVisible(false);
			} else {
				downArrow.setVisible(true);
			}

		}
	}

	@Override
	public void onBack() {
		if(rootStage.userData.tutorial >= 100) {
			super.onBack();
		}
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// Unloads only the three atlases that initScene queued; the common and popup atlases stay
		// loaded.
		assetManager.unload(AtlasConstants.QUEST_MENU());
		assetManager.unload(AtlasConstants.HEAD());
		assetManager.unload(AtlasConstants.SOCIAL());
		title1.dispose();
		title2.dispose();
		for (QuestRow row : questRows) {
			row.dispose();
		}
	}

	/**
	 * Walks the current quest list in order and makes a QuestRow for each quest it keeps, adding
	 * the row both to the returned group and to questRows.
	 */
	private VerticalGroup createItems() {
		VerticalGroup vg = new VerticalGroup();
		for (Quest q : rootStage.gameData.currentQuestList) {
			if(rootStage.userData.tutorial < 100) {
				// チュートリアル中はタイプ23のクエストだけ表示
				if(q.quest_type != 23) {
					continue;
				}
			}
			QuestRow row = new QuestRow(q);
			questRows.add(row);
			vg.addActor(row);
		}
		return vg;
	}

	/**
	 * タイプ23のクエストの進行と達成処理
	 */
	private void checkQuest() {
		// Runs on every row tap, whichever row was tapped, and acts only on the first type-23
		// quest. A progress of zero or more counts as still open. It steps the tutorial and adds
		// one progress. A negative result from addQuestProgress is taken as completion, which
		// awards the quest's XP and coins and posts a QuestClear.
		List<Quest> quests = rootStage.dataHolders.questHolder.findByType(23);
		if(!quests.isEmpty()) {
			Quest q = quests.get(0);
			if(rootStage.userData.findQuestProgress(q) >= 0) {
				rootStage.tutorialManager.tutorial1_10a();
				int newProgress = rootStage.userData.addQuestProgress(q, 1);
				if(newProgress < 0) {
					// クエストの達成
					GameObjectUtil.addXpAndLvUp(rootStage, q.xp);
					rootStage.userData.addCoin(q.coin);
					rootStage.saveDataManager.requestSave();
					QuestClear qc = new QuestClear(rootStage, q);
					rootStage.gameData.questClearQueue.post(qc);
				}
				rootStage.saveDataManager.requestSave();
			}
		}
	}

	/**
	 * A 300 by 100 row showing one quest's icon, name and bar. A tap runs checkQuest before it
	 * opens QuestDetail.
	 */
	class QuestRow extends Group {
		private final Quest quest;
		TextObject title;

		public QuestRow(Quest quest) {
			this.quest = quest;
			setSize(300, 100);
			try {
				Actor icon = new QuestIcon(rootStage, quest);
				addActor(icon);
				PositionUtils.setCenterRelativePosition(icon, -150, 15);

				String name = quest.getName(rootStage);
				// For quests needing more than one step, the current progress and the target are
				// appended; for example, progress 3 with required_number 5 gives "name 3/5".
				if(quest.required_number > 1) {
					name += (" " + rootStage.userData.findQuestProgress(quest) + "/" + quest.required_number);
				}
				title = new TextObject(256, 16);
				title.setText(name, 13, TextObject.TextAlign.LEFT, 220);
				title.setScale(1.5f);
				title.setColor(0, 0, 0, 1);
				addActor(title);
				title.setPosition(60, 50);

				TextureAtlas.AtlasRegion ar = popup.findRegion("bar");
				SpriteObject bar = new SpriteObject(ar);
				addActor(bar);
				PositionUtils.setCenterRelativePosition(bar, 0, -30);

				addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						checkQuest();
						QuestDetail qd = new QuestDetail(rootStage, QuestScene.this);
						qd.open(quest);
					}
				});
			} catch (Exception e) {
				// A failure while building is only logged. The partly built row is still added by
				// createItems, and dispose copes with title never having been set.
				Platform.log("quest :" + quest.name_ja + " --------------error");
			}
		}

		public void dispose() {
			if(title != null) {
				title.dispose();
			}
		}
	}
}
