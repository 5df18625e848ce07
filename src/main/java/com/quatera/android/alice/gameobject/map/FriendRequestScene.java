/*
 * Builds a screen where the player types another player's six-character code to send a friend
 * request. initScene loads the two atlases in ATLASES synchronously and lays out a background,
 * three localized labels, an invite-code button and a close button. Every label is kept in
 * textObjects so disposeScene can free them after unloading the atlases. Tapping the button opens
 * the platform text-input dialog, whose result goes through sendReqest to FriendUtil.sendRequest;
 * while that request shows the shared wait layer, onBack does nothing.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestScene extends SceneObject {
  /**
   * Both atlases are loaded in initScene and unloaded in disposeScene, so an atlas added here is
   * managed in both places.
   */
  static final String[] ATLASES = {AtlasConstants.SOCIAL(), AtlasConstants.FRIENDS_SEARCH_BG()};

  private TextureAtlas bg, social;
  private final Group contentsLayer = new Group();
  private final List<TextObject> textObjects = new ArrayList<>();

  public FriendRequestScene(final RootStage rootStage) {
    super(rootStage);
  }

  @Override
  public void initScene(final AssetManager assetManager) {
    for (final String atlas : ATLASES) {
      assetManager.load(atlas, TextureAtlas.class);
    }
    // Blocks until both atlases are ready, so the get calls below never hit an atlas that is still
    // loading.
    assetManager.finishLoading();
    bg = assetManager.get(AtlasConstants.FRIENDS_SEARCH_BG(), TextureAtlas.class);
    social = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);

    // The layer covers the full game area and is centered, so the child offsets below are measured
    // from the screen center.
    contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(contentsLayer);
    PositionUtils.setCenter(contentsLayer);

    final SpriteObject background = new SpriteObject(bg.findRegion("friends_search_BG"));
    contentsLayer.addActor(background);
    PositionUtils.setCenter(background);

    String text = rootStage.localizableUtil.getText("fi_text1");
    TextObject to = new TextObject(256, 64);
    to.setColor(Color.BLACK);
    to.setText(text, 30f, TextObject.TextAlign.CENTER, -1);
    to.setScale(1.5f);
    // Each label is recorded so disposeScene can dispose it; a TextObject left out of this list is
    // not disposed by disposeScene.
    textObjects.add(to);
    contentsLayer.addActor(to);
    PositionUtils.setCenterRelativePosition(to, 0, 245);

    text = rootStage.localizableUtil.getText("friend_text18");
    to = new TextObject(256, 64);
    to.setColor(Color.BLACK);
    to.setText(text, 24f, TextObject.TextAlign.CENTER, -1);
    to.setScale(1.5f);
    textObjects.add(to);
    contentsLayer.addActor(to);
    PositionUtils.setCenterRelativePosition(to, -50, 100);

    final SelectiveButton sb = new SelectiveButton(social.findRegion("invite_code")) {
      @Override
      public void onTap() {
        // The callbacks are created on each tap; input forwards whatever the player typed, and the
        // length check happens later in FriendUtil.sendRequest.
        final Input.TextInputListener listener = new Input.TextInputListener() {
          @Override
          public void input(final String text) {
            sendReqest(text);
          }

          @Override
          public void canceled() {
            Platform.log("code cancel");
          }
        };

        final String title = rootStage.localizableUtil.getText("ma1text2", "");
        // Opens a dialog titled with the localized ma1text2 string, with empty default text and
        // hint.
        Gdx.input.getTextInput(listener, title, "", "");
      }
    };
    addActor(sb);
    PositionUtils.setCenterRelativePosition(sb, 280, 110);

    text = rootStage.localizableUtil.getText("friend_text20");
    to = new TextObject(512, 256);
    to.setColor(Color.BLACK);
    to.setText(text, 16f, TextObject.TextAlign.LEFT, 400);
    to.setScale(1.5f);
    textObjects.add(to);
    contentsLayer.addActor(to);
    PositionUtils.setCenterRelativePosition(to, 150, -100);

    final CloseButton close = new CloseButton(assetManager) {
      @Override
      public void onTap() {
        // Plays the tap sound before the scene closes.
        rootStage.seManager.play("button_tap2");
        closeScene();
      }
    };
    contentsLayer.addActor(close);
    PositionUtils.setTop(close, 10);
    PositionUtils.setRight(close, 10);
  }

  @Override
  public void disposeScene(final AssetManager assetManager) {
    for (final String atlas : ATLASES) {
      assetManager.unload(atlas);
    }
    // Frees each label created in initScene.
    for (final TextObject to : textObjects) {
      to.dispose();
    }
  }

  private void sendReqest(final String text) {
    // Always sends INVITE_TYPE_CODE, because this scene reaches here only from a code the player
    // typed by hand.
    FriendUtil.sendRequest(rootStage, text, FriendUtil.INVITE_TYPE_CODE);
  }

  @Override
  public void onBack() {
    // FriendUtil.sendRequest keeps the wait layer visible until the server answers, so ignoring
    // back then keeps the scene open until the result dialog appears.
    if (rootStage.gameData.waitLayer.isVisible()) {
      return;
    }
    super.onBack();
  }
}
