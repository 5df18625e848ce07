/*
 * Shows a quest-complete banner that slides into view, waits, slides back out and then takes
 * itself down. The constructor refreshes the game's quest list, and open builds the banner:
 * background, title, quest name, quest icon, and a coin or xp reward row only when that reward is
 * above zero. A timed action sequence runs the slide and finally calls close. close returns the
 * banner through questClearQueue, disposes its text objects and removes it from the stage.
 */
package com.quatera.android.alice.gameobject.quest;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.PositionUtils;

public class QuestClear extends Group {

  private final RootStage rootStage;
  private final Quest quest;

  public QuestClear(RootStage rootStage, Quest quest) {
    this.rootStage = rootStage;
    this.quest = quest;
    rootStage.gameData.refreshQuestList();
  }

  public void open() {
    TextureAtlas common = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

    // Attached to the shared quest-clear layer before it is sized and placed. The 410 offset from
    // centre is the resting spot that the first move of the sequence slides down from.
    rootStage.gameData.questClearLayer.addActor(this);
    setSize(560, 180);
    PositionUtils.setCenterRelativePosition(this, 0, 410);

    TextureAtlas.AtlasRegion ar = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class).findRegion("quest_complete");
    SpriteObject bg = new SpriteObject(ar);
    this.addActor(bg);
    PositionUtils.setCenter(bg);


    title = new TextObject(128,16);
    String text = rootStage.localizableUtil.getText("q_text3", "");
    title.setText(text, 14, TextObject.TextAlign.CENTER, -1);
    title.setColor(0, 0, 0, 1);
    title.setScale(1.5f);
    this.addActor(title);
    PositionUtils.setCenterRelativePosition(title, 0, 50);

    name = new TextObject(256,16);
    text = quest.getName(rootStage);
    name.setText(text, 14, TextObject.TextAlign.LEFT, -1);
    name.setColor(0, 0, 0, 1);
    name.setScale(1.5f);
    this.addActor(name);
    PositionUtils.setCenterRelativePosition(name, 100, 0);

    QuestIcon icon = new QuestIcon(rootStage, quest);
    addActor(icon);
    PositionUtils.setCenterRelativePosition(icon, -150, 0);

    // The coin icon and text exist only for a positive coin reward, so coinText stays null
    // otherwise and close checks for that.
    if(quest.coin > 0) {
      ar = common.findRegion("coin_small");
      final SpriteObject so = new SpriteObject(ar);
      addActor(so);
      PositionUtils.setCenterRelativePosition(so, -70, -40);

      coinText = new TextObject(64, 16);
      text = Integer.toString(quest.coin);
      coinText.setText(text, 14, TextObject.TextAlign.LEFT, -1);
      coinText.setColor(0, 0, 0, 1);
      coinText.setScale(1.5f);
      this.addActor(coinText);
      PositionUtils.setCenterRelativePosition(coinText, 0, -40);
    }

    // Same pattern as the coin row: with an xp reward of zero, xpText stays null.
    if(quest.xp > 0) {
      ar = common.findRegion("xp_small");
      final SpriteObject so = new SpriteObject(ar);
      addActor(so);
      PositionUtils.setCenterRelativePosition(so, 80, -40);

      xpText = new TextObject(64, 16);
      text = Integer.toString(quest.xp);
      xpText.setText(text, 14, TextObject.TextAlign.LEFT, -1);
      xpText.setColor(0, 0, 0, 1);
      xpText.setScale(1.5f);
      this.addActor(xpText);
      PositionUtils.setCenterRelativePosition(xpText, 150, -40);
    }

    // Timeline: slide down 200 over 0.5 s, hold 2 s, slide back up 200 over 0.5 s, then close, so
    // the banner is gone about 3 s after open.
    Action action = Actions.sequence(Actions.moveBy(0, -200, 0.5f, Interpolation.sineOut), Actions.delay(2), Actions.moveBy(0, 200, 0.5f, Interpolation.sineIn),
        Actions.run(new Runnable() {
          @Override public void run() {
            close();
          }
        }));
    addAction(action);
    rootStage.seManager.play("quest_complete");
  }

  /**
   * Only the final step of open's action sequence calls this. title and name are created in open
   * without any condition, so they are non-null here, while the reward texts may be null.
   */
  private void close() {
    rootStage.gameData.questClearQueue.dispose(this);
    title.dispose();
    name.dispose();
    if(xpText != null) {
      xpText.dispose();
    }
    if(coinText != null) {
      coinText.dispose();
    }
    remove();
  }

  /**
   * Null when the matching reward is zero, because open only creates them for positive values.
   */
  private TextObject coinText;
  private TextObject xpText;
  TextObject title;
  TextObject name;
}
