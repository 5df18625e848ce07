/*
 * Root scene2d stage that owns the game's shared state and managers and drives scene changes. The
 * constructor chains a logging uncaught-exception handler and derives the logical screen width. It
 * then builds the audio, save and asset managers, stacks the drawing layers and shows the logo
 * scene. Scenes switch either through goToScene, which hides the swap behind a timed fade on
 * fadeLayer, or through goToSceneImmediate. act ticks the dialog, quest-clear and save queues each
 * frame, while pause and resume save, upload the farm and return to the title after a long
 * absence.
 */
package com.quatera.android.alice.gameobject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.quatera.android.alice.framework.DataHolders;
import com.quatera.android.alice.framework.Environment;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.framework.bgm.BgmManager;
import com.quatera.android.alice.framework.se.SeManager;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.debug.DebugText;
import com.quatera.android.alice.gameobject.title.LogoScene;
import com.quatera.android.alice.gameobject.title.TitleScene;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.NotificationManager;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.model.SceneStack;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.model.TutorialManager;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiUploadFarm;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.MapUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.HashMap;
import java.util.Map;

public class RootStage extends Stage {
	/**
	 * Both sizes are overwritten in the constructor: height is fixed at 640 and width is scaled by
	 * the same ratio to keep the screen's aspect.
	 */
	public static int GAME_WIDTH = 960;
	public static int GAME_HEIGHT = 640;
	public static final float TEXTURE_SCALE = 1.4285715f; // 1 / 0.7

	public UserData userData;
	private SceneObject currentBaseScene;

	// ポーズ移行の時間
	public long pauseTime = -1L;

	// Tutorial関連
	public final TutorialManager tutorialManager = new TutorialManager(this);
	
	// お知らせ
	public final NotificationManager notificationManager = new NotificationManager(this);

	// アイテム毎の料金
	public Map<String, String> itemPrice = new HashMap<>();

	public GameData gameData = new GameData(this);
	public boolean isShowTouchArea = false; //debug

	// 各種マネージャー
	public final SceneStack sceneStack;
	public final AssetManager assetManager;
	public final BgmManager bgmManager;
	public final SeManager seManager;
	public final SaveDataManager saveDataManager;

	public final Environment environment;
	public final LocalizableUtil localizableUtil;
	
	/*Mapping*/
	public final TextureRegionMapping textureRegionMapping;
	
	public final DataHolders dataHolders;

	public RootStage(Viewport viewport, GameData.Lang lang, Environment environment) {
		super(viewport);
		
		// 独自の例外ハンドリング処理
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Replaces the default handler for every thread and passes exceptions on to the previous
			// one. In release builds, uncaught exceptions are not logged here.
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if(Platform.isDebugMode()) {
					Platform.log("uncaughtException thread:" + t.toString());
					Platform.log(e.getMessage());
					String traceLog = "";
					StackTraceElement[] traces = e.getStackTrace();
					for(StackTraceElement trace : traces) {
						traceLog += trace.getClassName() + ":" + trace.getMethodName() + "(" + trace.getLineNumber() + ")" + "\n";
					}
					Platform.log(traceLog);
				}
				if(previousHandler != null) {
					previousHandler.uncaughtException(t, e);
				}
			}
		});
		
		long startTime = System.currentTimeMillis();
		FillRectObject.init();
		float w = this.getWidth();
		float h = this.getHeight();

		// Example: a 1280x720 stage gives a ratio of 640/720, so GAME_WIDTH becomes (int)(1280 *
		// 0.889) = 1137 and GAME_HEIGHT 640.
		float hiritu = 640.0f / h;
		GAME_WIDTH = (int) ((w * hiritu));
		GAME_HEIGHT = 640;

		this.sceneStack = new SceneStack();
		assetManager = new AssetManager();
		// Routes texture loading through the shared AssetManager so managed textures can be
		// reloaded after the GL context is lost.
		Texture.setAssetManager(assetManager);
		this.bgmManager = new BgmManager(this);
		this.seManager = new SeManager(this);
		this.saveDataManager = new SaveDataManager(this);
		this.environment = environment;

		// Platformの情報を出力
		String platFormLog = String.format("------------------------------\nplatform info:%s\nplatform Type:%s\napi:%d\nos ver:%s\n------------------------------\n",
				environment.getPlatformInfo(), Gdx.app.getType().toString(), Gdx.app.getVersion(), environment.getOsVersion());
		Platform.log(platFormLog);

		// 言語モード設定
		gameData.lang = lang;

		this.localizableUtil = new LocalizableUtil(this);
		this.textureRegionMapping = new TextureRegionMapping(this);
		this.dataHolders = new DataHolders(this);
		
		// レイヤー構築
		this.addActor(this.gameData.baseLayer);
		this.addActor(this.gameData.popupLayer);
		this.addActor(this.gameData.questClearLayer);
		this.addActor(this.gameData.waitLayer);
		this.addActor(this.gameData.touchBlockLayer);
		this.addActor(this.gameData.fadeLayer);
		this.addActor(this.gameData.debugLayer);

		// デバッグ用テキスト
		DebugText debug = new DebugText(this);
		this.gameData.debugLayer.addActor(debug);

		// フェードインアウト
		FillRectObject fillRect = new FillRectObject(-1);
		// This full-screen fill is what goToScene fades; it is sized to the derived logical size
		// and stays hidden until a transition starts.
		fillRect.setSize(GAME_WIDTH, GAME_HEIGHT);
		this.gameData.fadeLayer.addActor(fillRect);
		PositionUtils.setCenter(fillRect);
		this.gameData.fadeLayer.setVisible(false);

        // 起動直後のロゴ.
		LogoScene logo = new LogoScene(this);
		// Attaching the logo to baseLayer triggers SceneObject.setParent, which pushes it onto
		// sceneStack and runs its initScene.
		this.goToSceneImmediate(logo);
		long endTime = System.currentTimeMillis();
		Platform.logF("RootStage init time: %dms", endTime-startTime);
	}

	public final void goToScene(SceneObject scene) { 
        goToScene(scene, new Runnable() {
        	@Override
        	public void run() {
        		
        	}
        });
	}
	/**
	 * Blocks touches, then runs on fadeLayer: wait 0.3 s, fade to opaque over 1 s, hold 0.3 s,
	 * swap scenes, wait 0.4 s, fade out over 1 s, hide, unblock and run show, about 3 s in all.
	 * The swap happens while the screen is fully covered. Removing the old scene and clearing
	 * popupLayer detach them, which runs their disposeScene and pops sceneStack. Unlike
	 * goToSceneImmediate, dialogQueue is kept.
	 */
	public final void goToScene(final SceneObject scene,
			final Runnable show) {
		// 画面遷移中は同時に画面の表示はできないようにしておく
		gameData.touchBlockLayer.setVisible(true);
		// 画面フェードアウト＆インの処理と、実際の画面遷移を入れ替える事で、必ずフェードアウトエフェクトが実行されるようにする
		Action fadeAction = Actions.sequence(
        		Actions.alpha(0),
        		Actions.visible(true),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.fadeIn(1.0f, Interpolation.fade),
        		// フェードアウトと表示が重ならない為、1F分余裕を持たせておく
        		Actions.alpha(1),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.run(new Runnable() {
        			@Override
        			public void run() {
        				Action action = Actions.sequence(
        						);
        				if(currentBaseScene != null) {
    						// 現在表示しているシーンを閉じる
        					currentBaseScene.remove();
        				}
        				gameData.popupLayer.clear();

        				// 新しいシーンを表示してフェードアウトする
        				currentBaseScene = scene;
        				gameData.baseLayer.addActor(scene);
        				gameData.fadeLayer.addAction(action);
        			}
        		}),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.delay(0.1f),
        		Actions.fadeOut(1.0f, Interpolation.fade),
        		Actions.visible(false),
        		Actions.run(new Runnable() {
        			@Override
        			public void run() {
        				gameData.touchBlockLayer.setVisible(false);
        				if(show != null) {
        					show.run();
        				}
        			}
        		}) 
        		);
        (this.gameData.fadeLayer).addAction(fadeAction);
	}
	
	// アクションのフェードイン＆フェードアウトを挟まずにシーン遷移する.
	// 用途限定.(起動直後, Resume時)
	public final void goToSceneImmediate(SceneObject scene) {

		// 現在表示しているシーンを閉じる
		if(currentBaseScene != null) {
			// Detaching runs the old scene's disposeScene and pops it from sceneStack.
			currentBaseScene.remove();
		}
		gameData.popupLayer.clear();
		// Pending queued dialogs are discarded as well, so none appears over the new scene.
		gameData.dialogQueue.clear();

		//新しいシーンを表示する
		currentBaseScene = scene;
		gameData.baseLayer.addActor(scene);
	}
	
	/**
	 * Routes a back request to the top scene on sceneStack; with an empty stack nothing happens.
	 */
	public void onBack() {
		if (sceneStack.size() < 1) {
			return;
		}
		sceneStack.getTopObject().onBack();
	}
	
	@Override
	public void act(float delta) {
		// Actors and their actions update first, then the dialog and quest-clear queues and the
		// save manager each get their per-frame tick.
		super.act(delta);
		this.gameData.dialogQueue.act();
		this.gameData.questClearQueue.act();
		this.saveDataManager.act();
	}
	
	/**
	 * Forwards a pinch to whichever farm scenes exist; the result is always false.
	 */
	public boolean zoom(float initialDistance, float distance) {
		if(gameData.farmScene != null) {
			gameData.farmScene.zoom(initialDistance, distance);
		}
		if(gameData.viewFarmScene != null) {
			gameData.viewFarmScene.zoom(initialDistance, distance);
		}
		return false;
	}

	@Override
	public void dispose() {
		// Releases the static fill resources and every asset loaded through assetManager before
		// the stage itself.
		FillRectObject.dispose();
		assetManager.dispose();
		super.dispose();
	}
	
	public void pause() {
		// Only while a farm scene exists: save at once, then reset forceUpdateState and
		// deviceClockState to null.
		if(gameData.farmScene != null) {
			// ゲーム挙げ時に保存処理
			saveDataManager.saveImmediate();

			gameData.forceUpdateState = null;
			gameData.deviceClockState = null;
		}

		if(userData != null) {
			String code = userData.getCode();
			// With a non-empty user code the farm map is sent through MapUtil, and both outcomes
			// are only logged.
			if (code != null && !code.isEmpty()) {
				ApiUploadFarm callback = new ApiUploadFarm(Gdx.net) {
					@Override
					public void onSuccess(String result) {
						Platform.log("farm send success");
					}

					@Override
					public void onFailure(int httpStatusCode, String errorData) {
						Platform.log("farm send failure");
					}
				};

				MapUtil.sendMapData(this, this.userData, callback);
			}
			// pauseTime is recorded only once userData exists.
			pauseTime = System.currentTimeMillis();
		}
	}

	/**
	 * Goes back to the title when two hours (7,200,000 ms) or more have passed since pause; e.g. a
	 * three-hour absence gives 10,800,000 ms. If pause never recorded a time, pauseTime is -1 and
	 * the elapsed time always exceeds the limit.
	 */
	public void resume() {
		long currentTime = System.currentTimeMillis();

		long elapsedTime = currentTime - pauseTime;

		// 2時間
		long gotoResumeTime = 2 * 60 * 60 * 1000L;

		if(elapsedTime >= gotoResumeTime) {
			gotoTitle();
		}
	}

	/**
	 * Switches at once to a new TitleScene unless no scene exists yet or the logo or title is
	 * already showing.
	 */
	public void gotoTitle() {
		// ロゴ・タイトル表示中以外はタイトルに戻す
		if(currentBaseScene != null &&
				!(currentBaseScene instanceof LogoScene) &&
				!(currentBaseScene instanceof TitleScene)) {
			// タイトルシーン
			TitleScene title = new TitleScene(this, true);
			this.goToSceneImmediate(title);
		}
	}
}
