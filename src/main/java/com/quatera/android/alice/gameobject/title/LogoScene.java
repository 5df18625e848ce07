/*
 * Shows a logo on a white full-screen background while assets for later scenes load, then runs the
 * start-up steps and opens the title scene. initScene loads the logo synchronously and queues the
 * remaining atlases and textures. act() calls assetManager.update() on every frame and, once
 * loading is done, adds a single action sequence that loads master data, loads save data, sets up
 * billing, builds the wait indicator, starts the server checks and switches to TitleScene. The
 * short delays between steps spread this work over several frames.
 */
package com.quatera.android.alice.gameobject.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.WaitIndicator;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TextureConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * ロゴシーン
 * 各種必要データのロード処理やAPIの接続処理などもここで行う
 */
public class LogoScene extends SceneObject {
	/**
	 * Loaded in initScene and unloaded in disposeScene.
	 */
	Texture logoTexture;
	float time;

	private long startTime;
	/**
	 * update() keeps returning true on every frame after loading ends, so this flag makes sure the
	 * start-up sequence is added only once.
	 */
	private boolean isFinished;

	public LogoScene(RootStage rootStage) {
		super(rootStage);
	}

    @Override
    public void initScene(AssetManager assetManager) {
    	// Read again in goToAction to log the total time from scene start to the title switch.
    	startTime = System.currentTimeMillis();
    	
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        // RGBA4444 stores the logo at 16 bits per pixel.
        param.format = Pixmap.Format.RGBA4444;
        assetManager.load(TextureConstants.OTHERS.LOGO(), Texture.class, param);

        // finishLoading blocks until the queue is empty, so get() below has the logo. The atlases
        // and textures are queued after this call, so they load step by step through update() in
        // act().
        assetManager.finishLoading();
        logoTexture = assetManager.get(TextureConstants.OTHERS.LOGO());

        PositionUtils.setCenter(this);

        int w = RootStage.GAME_WIDTH;
        int h = RootStage.GAME_HEIGHT;

        FillRectObject bg = new FillRectObject(0xFFFFFFFF);
        bg.setSize(w, h);
        addActor(bg);
        PositionUtils.setCenter(bg);

        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image image = new Image(logoTexture);
        image.setScale(RootStage.TEXTURE_SCALE);
        addActor(image);
        PositionUtils.setCenter(image);

        assetManager.load(AtlasConstants.POPUP(), TextureAtlas.class);
        assetManager.load(AtlasConstants.COMMON(), TextureAtlas.class);
        assetManager.load(AtlasConstants.OTHERS(), TextureAtlas.class);
        assetManager.load(AtlasConstants.WEBFORMATION(), TextureAtlas.class);

        assetManager.load(AtlasConstants.LOADING_BG(), TextureAtlas.class);
        assetManager.load(TextureConstants.OTHERS.GRASS(), Texture.class);
    }

	@Override
	public void act(float delta) {
		super.act(delta);

        // update() does some loading on each call and returns true only when nothing queued is
        // left.
        if (rootStage.assetManager.update()) {
            if (isFinished)
                return;
            isFinished = true;

			// Order matters: save data comes before checkCondition because ForceUpdate and
			// TimeCheat read userData.isDebugMode(), and the wait indicator is built only after
			// the atlases have loaded. goToAction does not wait for the server checks, so
			// TitleScene can open while their states are still CONNECTING.
			SequenceAction action = Actions.sequence(
					Actions.delay(0.1f),
					loadPlistAction(rootStage.assetManager),
					Actions.delay(0.01f),
					loadSaveData(),
					Actions.delay(0.01f),
					initBillingAction(),
					Actions.delay(0.01f),
                    initWaitLayerAction(),
					Actions.delay(0.01f),
					checkCondition(),
					Actions.delay(0.01f),
					Actions.delay(0.1f),
					goToAction()
			);

			addAction(action);
		} 
	}

    private Action loadPlistAction(final AssetManager assetManager) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                //plistロード
                long s = System.currentTimeMillis();
                // The plist setup depends on gameData.lang and must finish before the holders
                // below call findAll().
                rootStage.dataHolders.setupPlist(rootStage.gameData.lang);
                long ee = System.currentTimeMillis();
                Platform.logF("setup plist init time : %d ms", (ee - s));

                //マスターデータ系を読み込み
                rootStage.dataHolders.xpLvHolder.findAll();
                rootStage.dataHolders.tutorialHolder.findAll();
                rootStage.dataHolders.bakeStoryHolder.findAll();
                rootStage.dataHolders.marketSdHolder.findAll();
                rootStage.dataHolders.questHolder.findAll();
            }
        });
    }


    private Action initBillingAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.environment.initInAppPurchase();
                rootStage.environment.queryAllItem();
            }
        });
    }

    private Action initWaitLayerAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.waitLayer.addActor(new WaitIndicator(rootStage.assetManager));
                rootStage.gameData.waitLayer.setVisible(false);
            }
        });
    }

	private Action loadSaveData() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				try {
					// userData is replaced with a fresh object before load(), and again if load()
					// throws, so after this step userData is never null and a failed load leaves
					// default data.
					rootStage.userData = new UserData(rootStage);
					rootStage.saveDataManager.load();
				} catch (Exception e) {
					rootStage.userData = new UserData(rootStage);
				}
				// These run after loading so that they receive the loaded or default userData.
				rootStage.environment.getAppDriverManager().init(rootStage);
				rootStage.environment.getDeviceTokenRegister().register(rootStage, false);
			}
		});
	}

	private Action checkCondition() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				// Each check sets its state to CONNECTING at once and reaches its final state
				// later through callbacks; nothing here waits for them.
				new ForceUpdate(rootStage).check();
				new TimeCheat(rootStage).check();
			}
		});
	}

	Action goToAction() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				long endTime = System.currentTimeMillis();
				Platform.logF("logo loading time:%d ms", (endTime - startTime));

				//タイトル画面へ遷移
				rootStage.goToSceneImmediate(new TitleScene(rootStage, true));
			}
		});
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
        // Only the logo is unloaded; the atlases and textures queued in initScene stay in the
        // asset manager for later scenes.
        assetManager.unload(TextureConstants.OTHERS.LOGO());
	}

	@Override
	public void onBack() {
		// Back closes the scene first and then exits the application in the close callback.
		closeScene(new Runnable() {
			@Override
			public void run() {
				Platform.log("exit");
				Gdx.app.exit();
			}
		});
	}
}
