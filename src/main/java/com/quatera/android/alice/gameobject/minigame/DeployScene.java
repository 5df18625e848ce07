/*
 * Shows a popup with a character's card image and a localized line naming it. Tapping anywhere
 * closes the popup and, once it is closed, records the character as bought, saves, and starts
 * placing it on the farm. Its two atlases are loaded synchronously in initScene, then unloaded in
 * disposeScene along with every text object it made.
 */
package com.quatera.android.alice.gameobject.minigame;

import static com.quatera.android.alice.gameobject.RootStage.GAME_HEIGHT;
import static com.quatera.android.alice.gameobject.RootStage.GAME_WIDTH;
import static com.quatera.android.alice.utils.PositionUtils.setCenter;
import static com.quatera.android.alice.utils.PositionUtils.setCenterRelativePosition;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.ArrayList;
import java.util.List;

class DeployScene extends SceneObject {
	/**
	 * The same list drives loading and unloading, so any atlas added here is released too.
	 */
	private static final String[] ATLASES = {
		AtlasConstants.POPUP(), AtlasConstants.HEAD()
	};

	private TextureAtlas popupAtlas;
	private TextureAtlas head;

	private final int charaId;
	Group contentsLayer = new Group();
	/**
	 * Every TextObject created is added here so disposeScene can dispose it.
	 */
	List<TextObject> textObjects = new ArrayList<>();

	public DeployScene(RootStage rootStage, int charaId) {
		super(rootStage);
		this.charaId = charaId;
	}

	@Override
	public void initScene(final AssetManager assetManager) {
		for(String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// finishLoading blocks until both atlases are ready, which the get calls below rely on.
		assetManager.finishLoading();
		popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
		head = assetManager.get(AtlasConstants.HEAD(), TextureAtlas.class);

		// The listener sits on the full-screen content layer, so a tap anywhere on the popup
		// triggers it. The invitation runs only as closeScene's callback.
		contentsLayer.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				closeScene(new Runnable() {
					@Override
					public void run() {
						inviteNewCharacterToFarm();
					}
				});
			}
		});
		contentsLayer.setSize(GAME_WIDTH, GAME_HEIGHT);
		addActor(contentsLayer);
		setCenter(contentsLayer);

		{
			SpriteObject so = new SpriteObject(popupAtlas.findRegion("bean_popup"));
			contentsLayer.addActor(so);
			setCenterRelativePosition(so, 0, 0);
		}
		final Chara chara = rootStage.dataHolders.charaHolder.findById(charaId);
		{
			SpriteObject charImage = getCardImage(chara);
			contentsLayer.addActor(charImage);
			setCenterRelativePosition(charImage, 0, 30);
		}
		{
			TextObject to = new TextObject(256, 64);
			textObjects.add(to);
			final String text = rootStage.localizableUtil.getText("new_mini_text14", chara.getName(rootStage));
			to.setColor(Color.BLACK);
			to.setText(text, 16, TextObject.TextAlign.CENTER, 250);
			to.setScale(1.5f);
			contentsLayer.addActor(to);
			setCenterRelativePosition(to, 0, -120);
		}
	}

	/**
	 * Does nothing when no farm scene exists. Otherwise charaId is also used as the market data
	 * id. It is added to buyFlag and saved before placement begins, so the purchase stays recorded
	 * even if the player cancels placement, which is only logged.
	 */
	private void inviteNewCharacterToFarm() {
		if(rootStage.gameData.farmScene != null) {
			final UserData usr = rootStage.userData;
			MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(charaId);
			usr.buyFlag.add(charaId);
			rootStage.saveDataManager.requestSave();
			rootStage.gameData.farmScene.startNewDeco(msd, false, new Runnable() {
				@Override
				public void run() {
					Platform.log("配置した");
					// After a successful placement the farm's setup is run again.
					rootStage.gameData.farmScene.farm.setup();
				}
			}, new Runnable() {
				@Override
				public void run() {
					Platform.log("配置キャンセル");
				}
			});
		}
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		for(String atlas : ATLASES) {
			assetManager.unload(atlas);
		}

		for(TextObject to : textObjects) {
			to.dispose();
		}
	}


	private SpriteObject getCardImage(Chara chara) {
		// The region name is the card sprite file name without its extension. It is looked up in
		// the head atlas and scaled by 90/70, about 1.29.
		final String cardImageName = StageSelectionScene.stripFilenameExt(chara.card_sprite_file);
		final AtlasRegion ar = head.findRegion(cardImageName);
		final SpriteObject result = new SpriteObject(ar);
		result.setScale(90f / 70f);
		return result;
	}

}
