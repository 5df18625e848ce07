/*
 * Builds a credits screen in a centred content layer. initScene loads two texture atlases
 * synchronously, then lays out a stretched background, black caption texts and tappable logos in
 * two mirrored columns and a centred footer. Taps open web pages, show a license window or close
 * the scene. Every TextObject is recorded in textObjects so that disposeScene can dispose them
 * after unloading the atlases.
 */
package com.quatera.android.alice.gameobject.credit;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class CreditScene extends SceneObject {

	private TextureAtlas credits;
	private TextureAtlas common;

	/**
	 * Parent of every visible element; it is sized to the full game area and centred, so each
	 * child is positioned relative to the screen centre.
	 */
	Group contentLayer = new Group();

	/**
	 * Left-column items use the negative value and right-column items the positive one; with a
	 * game width of 800 they would sit 200 units either side of centre.
	 */
	final float offsetXfromCenter = RootStage.GAME_WIDTH / 4;
	/**
	 * Vertical offsets by row, top to bottom: title, role headings, logos, music headings, names,
	 * "Powered by", engine logos.
	 */
	final int[] offsetYsFromCenter = new int[] { 240, 170, 70, -50, -110, -160, -220 };

	/**
	 * Only text objects are tracked here; sprites are not disposed by this class.
	 */
	private final List<TextObject> textObjects = new ArrayList<>();

	public CreditScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		assetManager.load(AtlasConstants.CREDITS(), TextureAtlas.class);
		assetManager.load(AtlasConstants.COMMON(), TextureAtlas.class);
		// Blocks until both atlases are ready, so the get calls below can return them.
		assetManager.finishLoading();

		credits = assetManager.get(AtlasConstants.CREDITS(), TextureAtlas.class);
		common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		contentLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addActor(contentLayer);
		PositionUtils.setCenterRelativePosition(contentLayer, 0, 0);
		final SpriteObject so = new SpriteObject(credits.findRegion("credits"));
		// Scales only horizontally so the background spans exactly GAME_WIDTH; its height keeps
		// its own scale.
		so.setScaleX(RootStage.GAME_WIDTH / so.getWidth());
		contentLayer.addActor(so);
		PositionUtils.setCenter(so);

		TextObject to;

		// タイトル
		to = new TextObject(256, 32);
		to.setText("Credits", 28, TextObject.TextAlign.CENTER, -1);
		to.setScale(1.5f);
		to.setColor(Color.BLACK);
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, 0, offsetYsFromCenter[0]);
		textObjects.add(to);
		to = createTextObject("Publisher");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -offsetXfromCenter, offsetYsFromCenter[1]);
		to = createTextObject("Developer");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, offsetXfromCenter, offsetYsFromCenter[1]);
		// ロゴ
		final SpriteObject so1 = new SpriteObject(common.findRegion("poppin_logo"));
		so1.setScale(2.142857f);
		contentLayer.addActor(so1);
		PositionUtils.setCenterRelativePosition(so1, -offsetXfromCenter, offsetYsFromCenter[2]);
		// Without enabling touch the ClickListener would never receive taps on the sprite.
		so1.setTouchable(Touchable.enabled);
		so1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("http://publisher.example");
			}
		});

		final SpriteObject so2 = new SpriteObject(common.findRegion("abby_logo"));
		contentLayer.addActor(so2);

		PositionUtils.setCenterRelativePosition(so2, offsetXfromCenter, offsetYsFromCenter[2]);
		so2.setTouchable(Touchable.enabled);
		so2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("http://developer.example");
			}
		});

		// 音楽
		to = createTextObject("Music");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -offsetXfromCenter, offsetYsFromCenter[3]);
		to = createTextObject("Sound Effects");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, offsetXfromCenter, offsetYsFromCenter[3]);

		// BGM
		to = createTextObject("Robin Example");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -offsetXfromCenter, offsetYsFromCenter[4]);
		// SE
		to = createTextObject("Casey Example");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, offsetXfromCenter, offsetYsFromCenter[4]);

		// Powered by
		to = createTextObject("Powered by");
		contentLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, 0, offsetYsFromCenter[5]);

		// the RoboVM logo is only shown on iOS, with the libGDX logo shifted left beside it
		int offset = 0;
		// Off iOS the offset stays 0, so the libGDX logo is centred alone; on iOS it moves 120
		// left while the second logo sits 130 right.
		boolean is_iOS = false;
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			offset = -120;
			is_iOS = true;
		}
		final SpriteObject so3 = new SpriteObject(common.findRegion("libgdx_logo"));
		so3.setScale(1.1428572f);
		contentLayer.addActor(so3);
		PositionUtils.setCenterRelativePosition(so3, offset, offsetYsFromCenter[6]);
		so3.setTouchable(Touchable.enabled);
		so3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI("http://libgdx.badlogicgames.com");
			}
		});

		if (is_iOS) {
			final SpriteObject so4 = new SpriteObject(common.findRegion("robovm_logo"));
			so4.setScale(1.1428572f);
			contentLayer.addActor(so4);
			PositionUtils.setCenterRelativePosition(so4, 130, offsetYsFromCenter[6]);
			so4.setTouchable(Touchable.enabled);
			so4.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Gdx.net.openURI("http://www.robovm.org");
				}
			});
		}

		// license
		TextObject to1 = new TextObject(128, 32);
		to1.setColor(Color.BLACK);
		to1.setScale(1.5f);
		// Right-aligned and smaller (size 16), placed 30 from the bottom and 80 from the right
		// edge of the content layer.
		to1.setText("source", 16, TextObject.TextAlign.RIGHT, -1);
		contentLayer.addActor(to1);
		PositionUtils.setBottom(to1, 30);
		PositionUtils.setRight(to1, 80);
		to1.setTouchable(Touchable.enabled);
		to1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens a new LicenseWindow on each tap, passing false to showScene.
				new LicenseWindow(rootStage).showScene(false);
			}
		});
		textObjects.add(to1);

		final CloseButton close = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				// The tap sound is started before closeScene runs.
				rootStage.seManager.play("button_tap1");
				closeScene();
			}
		};
		contentLayer.addActor(close);
		// Pins the close button 10 units from the top-right corner of the content layer.
		PositionUtils.setRight(close, 10);
		PositionUtils.setTop(close, 10);

	}

	/**
	 * Creates a size-20, centred, black caption at 1.5 scale and registers it for disposal; the
	 * caller must still add it to a parent and position it.
	 */
	private TextObject createTextObject(String text) {
		final TextObject to = new TextObject(256, 32);
		to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
		to.setScale(1.5f);
		to.setColor(Color.BLACK);
		textObjects.add(to);
		return to;
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		// Releases the atlases loaded in initScene, then disposes each tracked text object.
		assetManager.unload(AtlasConstants.CREDITS());
		assetManager.unload(AtlasConstants.COMMON());

		for (TextObject to : textObjects) {
			to.dispose();
		}
	}
}
