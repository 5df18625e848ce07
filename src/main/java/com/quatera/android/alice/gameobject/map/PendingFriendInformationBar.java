/*
 * Shows one pending friend request as a row: the friend's name, level and minutes since last login
 * drawn over a bar sprite. A yellow button calls the parent scene's reject and a blue one calls
 * approve, each with this row's FriendData. The social atlas is fetched from the asset manager
 * without being loaded here, so it must already be loaded when a bar is built. Every label is kept
 * in textObjects so dispose can free it.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class PendingFriendInformationBar extends Group {
  List<TextObject> textObjects = new ArrayList<TextObject>();
  private final TextureAtlas social;
  private final FriendData friendData;
  private final FriendApprovalScene parent;

  public PendingFriendInformationBar(FriendApprovalScene parent, final RootStage rootStage, final FriendData friendData) {
    this.friendData = friendData;
    this.social = rootStage.assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
    // Narrower screens shrink the bar: 1024 by 768 gives a ratio of 1.33 and a scale of 0.9, while
    // 1920 by 1080 gives 1.78 and a scale of 1.0.
    float ratio = rootStage.getWidth() / rootStage.getHeight();
    if (ratio < 1.5f) {
      setScale(0.9f);
    } else {
      setScale(1.0f);
    }
    SpriteObject so = new SpriteObject(social.findRegion("friend_UI"));
    // The size is the texture size times TEXTURE_SCALE and times the bar's scale, so it matches
    // the bar as drawn.
    setSize(so.getWidth() * RootStage.TEXTURE_SCALE * getScaleX(), so.getHeight() * RootStage.TEXTURE_SCALE * getScaleY());
    addActor(so);
    PositionUtils.setCenter(so);

    {
      TextObject to = new TextObject(128, 64);
      to.setColor(Color.BLACK);
      to.setText(friendData.friend.name, 12f, TextObject.TextAlign.CENTER, -1);
      to.setScale(1.5f);
      textObjects.add(to);
      addActor(to);
      // The name is pinned 60 units from the left edge, while the other labels are placed from the
      // center.
      PositionUtils.setLeft(to, 60);
    }
    {
      TextObject to = new TextObject(64, 32);
      to.setColor(Color.BLACK);
      to.setText("Lv." + friendData.friend.lv, 20f, TextObject.TextAlign.CENTER, -1);
      to.setScale(1.5f);
      textObjects.add(to);
      addActor(to);
      PositionUtils.setCenterRelativePosition(to, -120, 3);
    }
    {
      TextObject to = new TextObject(128, 32);
      // The minute count is joined directly to the localized min suffix with nothing in between,
      // so 15 becomes "15" followed by that suffix.
      String text = (friendData.lastLoginInMinutes) + rootStage.localizableUtil.getText("min");
      to.setColor(Color.BLACK);
      to.setText(text, 20, TextObject.TextAlign.CENTER, -1);
      to.setScale(1.5f);
      textObjects.add(to);
      addActor(to);
      PositionUtils.setCenterRelativePosition(to, 20, 3);
    }
    {
      SelectiveButton button = new SelectiveButton(social.findRegion("icon_yellow")) {
        @Override
        public void onTap() {
          // The tap goes to the owning FriendApprovalScene together with this row's data.
          PendingFriendInformationBar.this.parent.reject(friendData);
        }
      };
      // The reject button gets smaller scale values than the approve button's 1.0 and 1.1.
      button.setSelectiveScale(0.697f, 0.697f, 0.797f, 0.797f);
      addActor(button);
      PositionUtils.setCenterRelativePosition(button, 170, -10);
      {
        TextObject to = new TextObject(64, 32);
        String text = rootStage.localizableUtil.getText("friend_text2");
        to.setColor(Color.BLACK);
        to.setText(text, 15, TextObject.TextAlign.CENTER, -1);
        // Dividing by the button's scale cancels it, so the label inside keeps the same 1.5 scale
        // relative to the bar as the other labels.
        to.setScale(1.5f / button.getScaleX());
        textObjects.add(to);
        button.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 0, 0);
      }
    }
    {
      SelectiveButton button = new SelectiveButton(social.findRegion("icon_blue")) {
        @Override
        public void onTap() {
          // The approve tap hands the same FriendData to the parent scene.
          PendingFriendInformationBar.this.parent.approve(friendData);
        }
      };
      button.setSelectiveScale(1.0f, 1.0f, 1.1f, 1.1f);
      addActor(button);
      PositionUtils.setCenterRelativePosition(button, 300, 3);
      {
        TextObject to = new TextObject(64, 32);
        String text = rootStage.localizableUtil.getText("friend_text1");
        to.setColor(Color.BLACK);
        to.setText(text, 15, TextObject.TextAlign.CENTER, -1);
        to.setScale(1.5f / button.getScaleX());
        textObjects.add(to);
        button.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 0, 0);
      }
    }

    this.parent = parent;
  }

  /**
   * Frees each of the labels made in the constructor, including the two attached to the buttons.
   */
  public void dispose() {
    for (final TextObject to : textObjects) {
      to.dispose();
    }
  }
}
