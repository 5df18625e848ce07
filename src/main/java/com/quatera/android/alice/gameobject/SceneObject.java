/*
 * Base for scenes and popups whose lifecycle follows attachment to the stage. Gaining a parent
 * pushes the scene onto rootStage.sceneStack and calls initScene. Losing it calls disposeScene,
 * pops the stack, purges the scene from dialogQueue if it was queued and runs the close callback.
 * showScene and closeScene animate popups in and out while blocking touches.
 */
package com.quatera.android.alice.gameobject;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.framework.Platform;

// 各種シーンを実装するクラスが継承するクラス.
// initScene, disposeSceneの抽象メソッドを定義する.
public abstract class SceneObject extends Group {
	public final RootStage rootStage;
	protected boolean isClosing;
	/**
	 * Set only by a queued showScene, so that removal knows to purge the scene from dialogQueue.
	 */
	public boolean isQueusMode;
	
	public SceneObject(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	public void onBack() {
		this.closeScene();
	}

	public abstract void initScene(AssetManager assetManager);
	public abstract void disposeScene(AssetManager assetManager);

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		if(parent == null) {
			Platform.log("disposeScene:" + this);
			disposeScene(this.rootStage.assetManager);
			// Pops the top entry rather than this instance, so scenes must be detached in the
			// reverse order of their attachment for the stack to stay matched.
			SceneObject obj = this.rootStage.sceneStack.pop();
			Platform.log("pop:" + obj);
			Platform.log("stack:size=" + this.rootStage.sceneStack.size());

			if(isQueusMode) {
				// Queueに残っている場合は削除するようにする
				rootStage.gameData.dialogQueue.dispose(this);
			}
			if(onClose != null) {
				onClose.run();
			}
		} else {
			Platform.log("initScene:" + this);
			this.rootStage.sceneStack.push(SceneObject.this);
			initScene(this.rootStage.assetManager);
			Platform.log("stack:size=" + this.rootStage.sceneStack.size());
		}
	}

	public void showScene(boolean isQueue) {
		this.showScene(isQueue, null);
	}
	public void showScene(boolean isQueue, final Runnable show) {
		this.showScene(isQueue, 0.016f, show);
	}

	/**
	 * The scene starts hidden. The action blocks touches and shrinks the scene to half size at
	 * alpha 0, then waits two short frames plus delay. It then grows the scene to full size and
	 * fades it in over 0.5 s before unblocking and running show. Actions advance only after the
	 * scene is attached.
	 */
	public void showScene(boolean isQueue, float delay, final Runnable show) {
		this.setVisible(false);

		//表示をする処理
		Action openAction = Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.touchBlockLayer.setVisible(true);
					}
				}),
				Actions.scaleTo(0.5f, 0.5f),
				Actions.delay(0.016f),
				Actions.delay(0.016f),
				Actions.alpha(0),
				Actions.delay(delay),
				Actions.show(),
				Actions.parallel(
						Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut),
						Actions.fadeIn(0.5f, Interpolation.pow2Out)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.touchBlockLayer.setVisible(false);
						if(show != null) {
							show.run();
						}
					}
				}));
		this.addAction(openAction);

		if(isQueue) {
			this.isQueusMode = isQueue;
			rootStage.gameData.dialogQueue.post(this);
		} else {
			rootStage.gameData.popupLayer.addActor(this);
		}
	}

	private Runnable onClose;
	public void closeScene(final Runnable close) {
		// isClosing is never reset, so only the first close call takes effect, and its callback is
		// the one that runs.
		if(!isClosing) {
			isClosing = true;
			this.onClose = close;
			// 画面遷移中はタッチイベントが発生しないように制限する
			rootStage.gameData.touchBlockLayer.setVisible(true);
			// モーダルのクローズアクション
			SequenceAction action = Actions.sequence(
					Actions.parallel(
							Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.pow2Out),
							Actions.fadeOut(0.3f, Interpolation.pow2Out)),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							// タッチ制限を解除する
							rootStage.gameData.touchBlockLayer.setVisible(false);
						}
					}),
							Actions.removeActor());
			// The closing removeActor detaches the scene, which through setParent runs
			// disposeScene and then onClose.
			this.addAction(action);
		}
	}
	public void closeScene() {
		this.closeScene(null);
	}
	
	/**
	 * Detaches at once without animation or touch blocking; it stores no callback, and after any
	 * earlier close it does nothing.
	 */
	public void closeSceneImmediate() {
		if (!isClosing) {
			isClosing = true;
			remove();
		}
	}
}
