/*
 * Builds the game's view and root stage once in create, then hands each frame, resize, pause and
 * resume to that stage. Input is offered to a pinch detector first, then to a back-key handler,
 * and only then to the stage. On pause, once user data exists, the notification data is computed
 * and the repeating service started; resume stops that service before the stage carries on.
 */
package com.quatera.android.alice;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.quatera.android.alice.framework.NotificationServiceManager;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.GameData;

import java.util.Locale;

/**
 * The game's ApplicationListener: builds RootStage (640 units high, width by the screen's aspect,
 * origin at the screen centre) and passes input, frames, pause and resume to it.
 */
public class AliceGame implements ApplicationListener {
	private final MainActivity activity;
	private Viewport viewport;
	private RootStage rootStage;

	public AliceGame(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create() {
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		// The world is always 640 high and as wide as the screen's aspect allows: a 1920x1080
		// screen gives 640 * 1920 / 1080, about 1137.8 units wide.
		viewport = new StretchViewport(640f * w / h, 640f);
		rootStage = new RootStage(viewport, getLang(), activity);
		// Stage centres the camera on its world; the scenes place themselves around the origin.
		viewport.getCamera().position.set(0, 0, 0);
		viewport.getCamera().update();
		// The activity builds its stage-dependent managers in setRootStage, so this must come
		// before any platform call that needs them.
		activity.setRootStage(rootStage);

		// Without catching BACK, Android would handle the key itself; caught, it reaches the back
		// handler below, which calls onBack.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		GestureDetector pinch = new GestureDetector(new GestureDetector.GestureAdapter() {
			@Override
			public boolean zoom(float initialDistance, float distance) {
				return rootStage.zoom(initialDistance, distance);
			}
		});
		InputAdapter back = new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode == Input.Keys.BACK) {
					rootStage.onBack();
					return true;
				}
				return false;
			}
		};
		// The multiplexer stops at the first processor that returns true, so a pinch or BACK
		// consumed here never reaches the stage.
		Gdx.input.setInputProcessor(new InputMultiplexer(pinch, back, rootStage));
	}

	/**
	 * Only the language part of the default locale is checked, so every Chinese variant maps to ZH
	 * and every language other than ja, ko or zh falls back to EN.
	 */
	private static GameData.Lang getLang() {
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("ja")) {
			return GameData.Lang.JA;
		} else if (lang.equals("ko")) {
			return GameData.Lang.KO;
		} else if (lang.equals("zh")) {
			return GameData.Lang.ZH;
		}
		return GameData.Lang.EN;
	}

	@Override
	public void resize(int width, int height) {
		// The world size stays as set in create; a later screen size only changes how that world
		// is stretched to fill it.
		viewport.update(width, height);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		rootStage.act(Gdx.graphics.getDeltaTime());
		rootStage.draw();
	}

	@Override
	public void pause() {
		rootStage.pause();
		rootStage.bgmManager.pause();
		// userData is null until the player's data is loaded; notifications are scheduled only
		// after that.
		if (rootStage.userData != null) {
			NotificationServiceManager.computeNotifyData(activity, rootStage);
			NotificationServiceManager.startRepeatService(activity);
		}
	}

	@Override
	public void resume() {
		// The game is in the foreground again, so the background repeat service is stopped before
		// the stage resumes.
		NotificationServiceManager.stopRepeatService(activity);
		rootStage.resume();
		rootStage.bgmManager.resume();
	}

	@Override
	public void dispose() {
		rootStage.dispose();
	}
}
