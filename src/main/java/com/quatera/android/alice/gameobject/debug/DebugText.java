/*
 * Shows an overlay line while debug mode is on that refreshes about once a second with the frame
 * rate and the Java and native heap sizes in megabytes; it stays hidden while debug mode is off
 * and does nothing until userData exists.
 */
package com.quatera.android.alice.gameobject.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

public class DebugText extends Group {
	RootStage root;
	TextObject to;
	/**
	 * Seconds accumulated since the last refresh, reset to 0 after each update.
	 */
	float time;

	public DebugText(RootStage root) {
		this.root = root;
		to = new TextObject(256, 16);
		to.setText("----", 13, TextObject.TextAlign.RIGHT, -1);
		to.setScale(2);
		this.addActor(to);
		PositionUtils.setCenter(to);
		PositionUtils.setLeft(to, 0);
		// Starts hidden; act shows it once debug mode is on.
		this.setVisible(false);
	}

	@Override
	public void act(float delta) {
		if (root.userData == null)
			return;
		if (!root.userData.isDebugMode()) {
			this.setVisible(false);
		} else {
			this.setVisible(true);
			time += delta;
			// Bytes are divided by 1024 twice to get MB, so 52428800 bytes prints 50.0MB.
			if (time >= 1) {
				final int frames = Gdx.graphics.getFramesPerSecond();
				final long java_heap = Gdx.app.getJavaHeap();
				final long native_heap = Gdx.app.getNativeHeap();
				String text = String.format("%dfps/jh%3.1fMB/nh%3.1fMB",
						frames,
						java_heap / 1024.0f / 1024.0f,
						native_heap / 1024.0f / 1024.0f);
				to.setText(text, 13, TextObject.TextAlign.RIGHT, -1, -16776961, -1);
				time = 0;
				// Re-applies the left alignment after the text changes.
				PositionUtils.setLeft(to, 0);
			}

		}
	}
}
