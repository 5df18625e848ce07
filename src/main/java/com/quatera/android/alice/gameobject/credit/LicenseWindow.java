/*
 * Loads the common and popup atlases and waits for them. It then builds a veil, a window group
 * sized to the popup frame, a title, a vertical scroll list with one block per licence, and a
 * close button. The window's size must be set from the frame before any child is placed, since
 * each placement is relative to it. Every text made through makeText is recorded, so disposeScene
 * can dispose them as well as unload both atlases.
 */
package com.quatera.android.alice.gameobject.credit;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Window of the credits that lists the licences of the libraries the app ships, one scrolling
 * block of text per library. Opened from the "source" label of CreditScene.
 */
public class LicenseWindow extends SceneObject {

	/**
	 * One block per library. "\\n" is the line break of TextObject.
	 */
	static final String[] LICENSES = {
		"libGDX\\n"
			+ "Copyright 2011 See AUTHORS file.\\n"
			+ "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in "
			+ "compliance with the License. You may obtain a copy of the License at\\n"
			+ "http://www.apache.org/licenses/LICENSE-2.0\\n"
			+ "Unless required by applicable law or agreed to in writing, software distributed under the License is "
			+ "distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or "
			+ "implied. See the License for the specific language governing permissions and limitations under the "
			+ "License.",
		"dd-plist\\n"
			+ "Copyright (c) Daniel Dreibrodt\\n"
			+ "The MIT License\\n"
			+ "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and "
			+ "associated documentation files (the \"Software\"), to deal in the Software without restriction, "
			+ "including without limitation the rights to use, copy, modify, merge, publish, distribute, sublicense, "
			+ "and/or sell copies of the Software, and to permit persons to whom the Software is furnished to do so, "
			+ "subject to the following conditions:\\n"
			+ "The above copyright notice and this permission notice shall be included in all copies or substantial "
			+ "portions of the Software.\\n"
			+ "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT "
			+ "NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND "
			+ "NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES "
			+ "OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN "
			+ "CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.",
		"Android\\n"
			+ "Copyright (C) The Android Open Source Project\\n"
			+ "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in "
			+ "compliance with the License. You may obtain a copy of the License at\\n"
			+ "http://www.apache.org/licenses/LICENSE-2.0\\n"
			+ "Unless required by applicable law or agreed to in writing, software distributed under the License is "
			+ "distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or "
			+ "implied. See the License for the specific language governing permissions and limitations under the "
			+ "License.",
	};

	/**
	 * Every text is drawn at this scale, and each layout cell multiplies its size by the same
	 * value to match.
	 */
	private static final float TEXT_SCALE = 1.5f;

	/**
	 * Holds the frame and everything placed on it, so the PositionUtils calls below place children
	 * relative to the frame's bounds.
	 */
	private final Group window = new Group();
	/**
	 * Filled by makeText and read in disposeScene, so every text made here is disposed.
	 */
	private final List<TextObject> textObjects = new ArrayList<>();

	public LicenseWindow(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		assetManager.load(AtlasConstants.COMMON(), TextureAtlas.class);
		assetManager.load(AtlasConstants.POPUP(), TextureAtlas.class);
		// Blocks until both are loaded, so the get calls below find them.
		assetManager.finishLoading();

		{
			// The same veil as MessageScene: black at alpha about 0.4 over twice the game area.
			FillRectObject rect = new FillRectObject(0x00000066);
			// Twice the game size and centred, so the veil reaches past the game area in every
			// direction.
			rect.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
			addActor(rect);
			PositionUtils.setCenter(rect);
		}

		addActor(window);
		final SpriteObject frame = new SpriteObject(assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class).findRegion("notification_menu"));
		// The window takes the frame's drawn size, scale included, before it is centred, so the
		// children placed later line up with the frame.
		window.setSize(frame.getWidth() * frame.getScaleX(), frame.getHeight() * frame.getScaleY());
		PositionUtils.setCenter(window);
		window.addActor(frame);
		PositionUtils.setCenter(frame);

		{
			// A 256x32 box drawn at scale 1.5 takes 384x48 on screen.
			TextObject title = makeText(256, 32);
			title.setText("License", 20, TextObject.TextAlign.CENTER, -1);
			window.addActor(title);
			PositionUtils.setCenter(title);
			PositionUtils.setTop(title, 25);
		}

		{
			// The texts are scaled, so each sits in a group of its drawn size for the layout.
			final VerticalGroup texts = new VerticalGroup();
			texts.space(10);
			for (String license : LICENSES) {
				// A 340x288 box drawn at scale 1.5 takes 510x432.
				TextObject to = makeText(340, 288);
				to.setText(license, 10, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 336, 0);
				final Group cell = new Group();
				// Without this the vertical group would lay the texts out at their unscaled
				// 340x288 and they would overlap: each cell takes 340 * 1.5 = 510 wide.
				cell.setSize(to.getWidth() * TEXT_SCALE, to.getHeight() * TEXT_SCALE);
				cell.addActor(to);
				texts.addActor(cell);
			}
			final ScrollPane scroll = new ScrollPane(texts);
			// Only vertical scrolling is allowed, so the list scrolls up and down and never
			// sideways.
			scroll.setScrollingDisabled(true, false);
			// The pane is 60 narrower and 110 shorter than the window, and is moved 20 down, so it
			// stays inside the frame and below the title.
			scroll.setSize(window.getWidth() - 60, window.getHeight() - 110);
			window.addActor(scroll);
			PositionUtils.setCenterRelativePosition(scroll, 0, -20);
		}

		{
			final CloseButton close = new CloseButton(assetManager) {
				@Override
				public void onTap() {
					rootStage.seManager.play("button_tap2");
					closeScene();
				}
			};
			window.addActor(close);
			// Placed on the window's right and top edges, so the button sits in the frame's
			// top-right corner.
			PositionUtils.setRight(close, 0);
			PositionUtils.setTop(close, 0);
		}
	}

	private TextObject makeText(int width, int height) {
		final TextObject to = new TextObject(width, height);
		to.setColor(Color.BLACK);
		to.setScale(TEXT_SCALE);
		textObjects.add(to);
		return to;
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// Unloads exactly the two atlases initScene loaded.
		assetManager.unload(AtlasConstants.COMMON());
		assetManager.unload(AtlasConstants.POPUP());
		// Each text made by makeText is disposed here through the list.
		for (TextObject to : textObjects) {
			to.dispose();
		}
	}
}
