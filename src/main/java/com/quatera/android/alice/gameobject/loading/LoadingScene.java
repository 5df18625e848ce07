/*
 * Shows a loading screen while the farm scene's texture atlases are queued one at a time, and then
 * switches to the farm scene. initScene loads this screen's own atlases synchronously and builds a
 * layered picture: the background, dimmed back cakes, a static Alice frame, front cakes, a border
 * and animated dots. act polls the shared AssetManager on each frame. Each time nothing is
 * pending, it queues the next farm atlas. Once the list is empty and more than 3000 ms have passed
 * since initScene, it moves to FarmScene exactly once. disposeScene unloads only this screen's
 * atlases, disposes the text objects and stops the BGM.
 */
package com.quatera.android.alice.gameobject.loading;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingScene extends SceneObject {
	public LoadingScene(RootStage rootStage) {
		super(rootStage);
	}

	/**
	 * このシーンでのみロードするアトラスIDリスト<br/>
	 * ここで指定したら必ずdisposeSceneで開放してください
	 */
	static final String[] ATLASES = new String[] {
		AtlasConstants.LOADING(),
		AtlasConstants.LOADING_BG()
	};

	private static final float ALICE_FALL_SPEED = 7.0f;
	private static final float ALICE_IMAGE_ANIMATION = 0.16f;
	/**
	 * Frames of the dots animation, cycled in order from no dots up to three.
	 */
	private static final String[] loaddingText = new String[] {"", ".", "..", "..."};
	/**
	 * Static, so the index is not reset when a new LoadingScene is created; the dots resume from
	 * the previous position.
	 */
	private static int iCorrentLoaddingText = 0;
	/**
	 * Set on the first transition so act does not call goToScene again while frames keep arriving
	 * during the scene change.
	 */
	private boolean isFinished;
	/**
	 * Recorded at the end of initScene; act measures the minimum display time from here.
	 */
	private long showStartTime;
	private Array<TextureAtlas.AtlasRegion> aliceAnime = new Array<TextureAtlas.AtlasRegion>();
	private List<TextObject> textObjects = new ArrayList<TextObject>();
	/**
	 * Work queue consumed from the front by act, one atlas per idle frame; size 0 means every
	 * entry has been queued. It is an instance field, so each scene starts with the full list.
	 */
	final Array<String> FARM_ATLASES = new Array<String>(new String[] {
			AtlasConstants.POPUP(),
			AtlasConstants.ALICE(),
			AtlasConstants.CHARACTERS(),
			AtlasConstants.CAKE(),
			AtlasConstants.SWEET_BEANS(),
			AtlasConstants.DECOS_1(),
			AtlasConstants.DECOS_2(),
			AtlasConstants.ANIMATION_DECO_LOW_1(),
			AtlasConstants.ANIMATION_DECO_LOW_2(),
			AtlasConstants.ANIMATION_UI(),
			AtlasConstants.ROADS_FENCES(),
			AtlasConstants.SNACKS(),
			AtlasConstants.HEAD(),
			AtlasConstants.MARKET_PLACE(),
			AtlasConstants.FOGS(),
			AtlasConstants.SPARKLES(),
			AtlasConstants.SOCIAL()
	});

	/**
	 * Parent of every visual on this screen; it is sized to the game area and then centered.
	 */
	private final Group baseGroup = new Group();

	@Override
	public void initScene(AssetManager assetManager) {
		Platform.log("LoadingScene initScene start");

		/* ローディングシーンのアトラスをロードする */
		for (String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// Blocks until both atlases are loaded, because assetManager.get below needs them to be
		// ready.
		assetManager.finishLoading();

		addActor(baseGroup);
		baseGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		TextureAtlas loadingAtlas = assetManager.get(AtlasConstants.LOADING(), TextureAtlas.class);

		// Background
		TextureAtlas atlas = assetManager.get(AtlasConstants.LOADING_BG(), TextureAtlas.class);
		SpriteObject so = new SpriteObject(atlas.findRegion("loading_bg"));
		baseGroup.addActor(so);
		PositionUtils.setCenter(baseGroup);

		// backGroup is added before frontGroup, so its children draw behind everything placed in
		// frontGroup, including Alice, the border and the text.
		Group backGroup = new Group();
		backGroup.setSize(baseGroup.getWidth(), baseGroup.getHeight());
		baseGroup.addActor(backGroup);

		Group frontGroup = new Group();
		frontGroup.setSize(baseGroup.getWidth(), baseGroup.getHeight());
		baseGroup.addActor(frontGroup);

		// ケーキ・スイーツ
		setupCakes(backGroup, frontGroup, loadingAtlas);

		// アリス
		String name = String.format("alicefall%02d", Integer.valueOf(1));
		// Only the first fall frame is shown here, as a still sprite positioned relative to the
		// center with offsets (-100, 0).
		TextureAtlas.AtlasRegion ar = loadingAtlas.findRegion(name);
		SpriteObject so1 = new SpriteObject(ar);
		frontGroup.addActor(so1);
		PositionUtils.setCenterRelativePosition(so1, -100, 0);

		// ボーダー
		setupBorder(frontGroup, loadingAtlas);

		// ローディングテキスト
		setupLoadingText(frontGroup, loadingAtlas);

		showStartTime = System.currentTimeMillis();
	}
	
	private void setupBorder(Group group, TextureAtlas atlas) {
		// Left
		SpriteObject left = new SpriteObject(atlas.findRegion("edge_left"));
		group.addActor(left);
		PositionUtils.setLeft(left, 0);

		// Right
		SpriteObject right = new SpriteObject(atlas.findRegion("edge_right"));
		group.addActor(right);
		PositionUtils.setRight(right, 0);

		// Top and Bottom
		final float newWidth = (RootStage.GAME_WIDTH - left.getWidth() * RootStage.TEXTURE_SCALE - right.getWidth() * RootStage.TEXTURE_SCALE) * 1.0051f;
		SpriteObject top = new SpriteObject(atlas.findRegion("edge_top"));
		group.addActor(top);
		// Dividing by the region width turns the target width into a scale factor, so the
		// stretched strip covers newWidth.
		top.setScaleX(newWidth / top.getWidth());
		PositionUtils.setCenterRelativePosition(top, 3.5f, 0);
		PositionUtils.setTop(top, 0);

		SpriteObject bottom = new SpriteObject(atlas.findRegion("edge_bottom"));
		group.addActor(bottom);
		bottom.setScaleX(newWidth / bottom.getWidth());
		PositionUtils.setCenterRelativePosition(bottom, 3.5f, 0);
		PositionUtils.setBottom(bottom, 0);
	}

	private void setupLoadingText(Group group, TextureAtlas atlas) {
		SpriteObject so = new SpriteObject(atlas.findRegion("going_down"));
		group.addActor(so);
		PositionUtils.setRight(so, 100);
		PositionUtils.setBottom(so, 60);

		// Created through makeTextObject so the text object is recorded in textObjects and
		// disposed in disposeScene.
		final TextObject to = makeTextObject(64, 32);
		to.setScale(1.5f);
		to.setColor(0.98039215f, 0.96078431f, 0.83137254f, 1.0f);
		// Each loop sets the current dots, advances the index modulo 4 and then waits 0.5 s, so
		// one full cycle takes 2 s; for example, index 3 becomes 4 % 4 = 0, which shows the empty
		// string again.
		Action action = Actions.forever(Actions.sequence(
			Actions.run(new Runnable() {
				@Override
				public void run() {
					to.setText(loaddingText[iCorrentLoaddingText], 38f, TextObject.TextAlign.LEFT, -1);
					iCorrentLoaddingText++;
					iCorrentLoaddingText = iCorrentLoaddingText % loaddingText.length;
				}
			}),
			Actions.delay(0.5f)
		));
		to.addAction(action);
		group.addActor(to);
		PositionUtils.setRight(to, 50);
		PositionUtils.setBottom(to, 60);
	}

	private void setupFallingAlice(Group group, TextureAtlas atlas) {
		// Collects the regions alicefall01 through alicefall08 into the aliceAnime field; a second
		// call would append another eight.
		for (int i=0; i<8; i++) {
			String name = String.format("alicefall%02d", Integer.valueOf(i+1));
			TextureAtlas.AtlasRegion ar = atlas.findRegion(name);
			aliceAnime.add(ar);
		}

		TextureAtlas.AtlasRegion[] ars = aliceAnime.toArray(TextureAtlas.AtlasRegion.class);
		SpriteAnimationObject aliceImage = new SpriteAnimationObject(ars, ALICE_IMAGE_ANIMATION, null);
		group.addActor(aliceImage);
		// Starts at the top edge, then slides down linearly over ALICE_FALL_SPEED seconds to 20
		// units below its own height past the bottom. It jumps back to the top in zero time, and
		// the sequence repeats forever.
		aliceImage.setPosition(0, RootStage.GAME_HEIGHT * 1.0f);

		final float height = aliceImage.getHeight();
		SequenceAction sequenceAction = Actions.sequence();
		sequenceAction.addAction(Actions.moveTo(0, -(20 + height),
				ALICE_FALL_SPEED, Interpolation.linear));
		sequenceAction.addAction(Actions.moveTo(0, RootStage.GAME_HEIGHT, 0, Interpolation.linear));
		RepeatAction forever = Actions.forever(sequenceAction);
		aliceImage.addAction(forever);
	}

	private void setupCakes(Group backGroup, Group frontGroup, TextureAtlas atlas) {
		SpriteObject food1 = new SpriteObject(atlas.findRegion("cake_cheesecake"));
		SpriteObject food2 = new SpriteObject(atlas.findRegion("sweets_lollipop"));
		SpriteObject food3 = new SpriteObject(atlas.findRegion("cake_coffeecake"));
		SpriteObject food4 = new SpriteObject(atlas.findRegion("cake_rollcake"));
		SpriteObject food5 = new SpriteObject(atlas.findRegion("pastry_apricotscone"));
		SpriteObject food6 = new SpriteObject(atlas.findRegion("cake_tiramisu"));
		SpriteObject food7 = new SpriteObject(atlas.findRegion("sweets_candycane"));
		SpriteObject food8 = new SpriteObject(atlas.findRegion("pastry_cruller"));
		SpriteObject food9 = new SpriteObject(atlas.findRegion("pastry_pumpkinpie"));
		SpriteObject food10 = new SpriteObject(atlas.findRegion("pastry_cherrytart"));

		// The back layer holds cakes 1, 4, 5, 6 and 10; these same five are dimmed below, so the
		// darker sweets sit behind the full-color ones.
		backGroup.addActor(food1);
		backGroup.addActor(food4);
		backGroup.addActor(food5);
		backGroup.addActor(food6);
		backGroup.addActor(food10);
		
		frontGroup.addActor(food2);
		frontGroup.addActor(food3);
		frontGroup.addActor(food7);
		frontGroup.addActor(food8);
		frontGroup.addActor(food9);

		// Arguments are fractions of the game size. For example, 0.15 and 0.1 place the left edge
		// at 15% of GAME_WIDTH and the bottom edge at 10% of GAME_HEIGHT.
		setCakePosition(food4, 0.15f, 0.1f);
		setCakePosition(food7, 0.25f, 0.1f);
		setCakePosition(food2, 0.3f, 0.8f);
		setCakePosition(food9, 0.36f, 0.6f);
		setCakePosition(food6, 0.4f, 0.8f);
		setCakePosition(food1, 0.5f, 0.2f);
		setCakePosition(food10, 0.52f, 0.5f);
		setCakePosition(food3, 0.6f, 0.2f);
		setCakePosition(food8, 0.72f, 0.86f);
		setCakePosition(food5, 0.82f, 0.2f);

		food1.setRotation(336f);
		food2.setRotation(18f);
		food3.setRotation(18f);
		food4.setRotation(18f);
		food5.setRotation(318f);
		food6.setRotation(18f);
		food7.setRotation(274f);
		food8.setRotation(291f);
		food9.setRotation(318f);
		food10.setRotation(18f);

		// Multiplies the current scaleX so any scale already set by SpriteObject is kept; setScale
		// applies the result to both axes.
		food1.setScale(0.6f * food1.getScaleX());
		food2.setScale(0.9f * food2.getScaleX());
		food3.setScale(1.0f * food3.getScaleX());
		food4.setScale(0.5f * food4.getScaleX());
		food5.setScale(0.6f * food5.getScaleX());
		food6.setScale(0.5f * food6.getScaleX());
		food7.setScale(0.9f * food7.getScaleX());
		food8.setScale(1.0f * food8.getScaleX());
		food9.setScale(1.0f * food9.getScaleX());
		food10.setScale(0.5f * food10.getScaleX());
		setDarkColor(food1);
		setDarkColor(food4);
		setDarkColor(food5);
		setDarkColor(food6);
		setDarkColor(food10);
	}

	private void setDarkColor(SpriteObject so) {
		// A 0.705 tint multiplies each texture channel, darkening the sprite to about 70%
		// brightness while keeping it fully opaque.
		so.setColor(0.705f, 0.705f, 0.705f, 1.0f);
	}

	private void setCakePosition(SpriteObject so, float x, float y) {
		PositionUtils.setLeft(so, RootStage.GAME_WIDTH * x);
		PositionUtils.setBottom(so, RootStage.GAME_HEIGHT * y);
	}

	private void setCakeAction(SpriteObject so, float speed) {
		// Captured before any movement. After the first rise to above the top edge, each loop
		// restarts 200 units below this original y, not at it.
		final float initial = so.getY();

		// action
		SequenceAction sequenceAction = Actions.sequence();
		sequenceAction.addAction(Actions.moveTo(so.getX(), RootStage.GAME_HEIGHT + so.getHeight(),
				speed, Interpolation.linear));
		sequenceAction.addAction(Actions.moveTo(so.getX(), initial - 200, 0, Interpolation.linear));
		RepeatAction forever = Actions.forever(sequenceAction);
		so.addAction(forever);
	}

	private TextObject makeTextObject(int width, int height) {
		TextObject to = new TextObject(width, height);
		textObjects.add(to);
		return to;
	}

	@Override
	public void onBack() {
		// ロード中は戻らない
		Platform.log("onBack");
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		Platform.log("disposeScene");

		/* ローディングシーンのアトラスを開放 */
		for (String atlas : ATLASES) {
			// The farm atlases loaded in act are not unloaded here, so they remain available to
			// FarmScene.
			assetManager.unload(atlas);
		}
		for (TextObject to : textObjects) {
			to.dispose();
		}
		rootStage.bgmManager.stop();
	}

	@Override
	public void act(float delta) {
		// Runs the actor actions first, such as the dots and any falling animations, before the
		// loading check.
		super.act(delta);

		/*
		 * 全てのアセットの読み込みが完了していたら、ゲームシーンへ遷移
		 */
		if (rootStage.assetManager.update()) {
			if (FARM_ATLASES.size == 0) {
				long now = System.currentTimeMillis();
				// The screen stays up for more than 3000 ms even if loading finishes sooner.
				if (now - showStartTime > 3000 && !isFinished) {
					isFinished = true;
					Platform.log("loading time=" + (now - showStartTime) + "ms");
					FarmScene farmScene = new FarmScene(rootStage);
					// The Runnable is passed to goToScene and starts tutorial step 1_1b.
					rootStage.goToScene(farmScene, new Runnable() {
						@Override
						public void run() {
							rootStage.tutorialManager.tutorial1_1b();
						}
					});
				}
			} else {
				// Removing index 0 keeps the declared order, so POPUP is queued first and SOCIAL
				// last.
				String name = FARM_ATLASES.removeIndex(0);
				rootStage.assetManager.load(name, TextureAtlas.class);
			}
		}
	}
}
