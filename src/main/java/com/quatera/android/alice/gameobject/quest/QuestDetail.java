/*
 * A quest detail overlay that slides a status panel up from the bottom of the screen and closes on
 * a tap anywhere or on back. open stores the quest and attaches the overlay to its QuestScene.
 * initScene then builds a full-screen touch blocker and the StatusWindow, which reads the stored
 * quest, so open has to run before the scene is initialised. isShow becomes true once the slide-in
 * ends and gates tap-to-close. isClosed makes close run only once, and its last step disposes the
 * window's texts and removes the overlay.
 */
package com.quatera.android.alice.gameobject.quest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Quest;
import com.quatera.android.alice.utils.PositionUtils;

public class QuestDetail extends SceneObject {

  private final QuestScene parent;

  public QuestDetail(RootStage rootStage, QuestScene parent) {
    super(rootStage);
    this.parent = parent;
  }

  private Quest quest;

  /**
   * Only records the quest and attaches the overlay; the panel itself is built later in initScene
   * from this field.
   */
  public void open(Quest quest) {
    this.quest = quest;
    rootStage.seManager.play("button_tap1");
    parent.addActor(this);
  }

  private TextureAtlas common;

  /**
   * The isClosed guard lets a tap and a back press both call this without running the slide-out
   * twice. The panel slides down 182, its own height, in 0.25 s, and only then disposes the texts
   * and removes itself. While the tutorial value is below 100, closing the detail also closes the
   * parent quest scene.
   */
  public void close() {
    if(!this.isClosed) {
      rootStage.seManager.play("toss");
      isClosed = true;
      SequenceAction sa = Actions.sequence();
      sa.addAction(Actions.moveBy(0, -182, 0.25f, Interpolation.pow2Out));
      sa.addAction(Actions.run(new Runnable() {
        @Override
        public void run() {
          window.dispose();
          remove();
          if(rootStage.userData.tutorial < 100) {
            parent.closeScene();
          }
        }
      }));
      window.addAction(sa);
    }
  }

  @Override
  public void initScene(AssetManager assetManager) {
    this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    this.setPosition(-RootStage.GAME_WIDTH/2, -RootStage.GAME_HEIGHT/2);
    this.common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
    // A bare actor as large as the game area catches taps anywhere on the overlay, including
    // outside the panel, so they close the detail instead of reaching what lies behind it.
    Actor touchBlocker = new Actor();
    addActor(touchBlocker);
    touchBlocker.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    touchBlocker.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Taps are ignored until the slide-in has finished. Clearing isShow first means a second
        // tap during the slide-out does nothing.
        if(isShow) {
          isShow = false;
          close();
        }
      }
    });
    // The window is placed with its bottom at -195 and then moved up by 182, so it rises from
    // below the visible area.
    window = new StatusWindow();
    this.addActor(window);
    PositionUtils.setCenter(window);
    PositionUtils.setBottom(window, -195);
    window.setup(quest);

    // isShow is set only when the entry move has finished, so a tap during the 0.25 s slide-in
    // cannot start a close.
    SequenceAction sa = Actions.sequence();
    sa.addAction(Actions.moveBy(0, 182, 0.25f, Interpolation.pow2In));
    sa.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        isShow = true;
      }
    }));
    window.addAction(sa);
  }


  /**
   * Nothing to release here; the panel's text objects are disposed in the final step of close.
   */
  @Override
  public void disposeScene(AssetManager assetManager) {
  }

  /**
   * isShow is written by the slide-in action and by the tap handler; isClosed is written only by
   * close.
   */
  boolean isShow;
  private boolean isClosed;

  @Override
  public void onBack() {
    close();
  }

  StatusWindow window;
  /**
   * A 960 by 182 panel that shows the quest icon, its description, reward rows and, for multi-step
   * quests, progress. It is an inner class so that it can use the outer rootStage and the common
   * atlas loaded in initScene.
   */
  public class StatusWindow extends Group  {

    private TextObject note;
    private TextObject progress;
    private TextObject coinText;
    private TextObject xpText;

    public StatusWindow() {
      this.setSize(960, 182);
    }

    /**
     * Children are added back to front: tinted fill, panel background, icon, description, then the
     * optional rows, so each later actor draws over the earlier ones.
     */
    private void setup(Quest quest) {
      FillRectObject fill = new FillRectObject(0xFFFFFF80);
      fill.setSize(getWidth(), getHeight());
      addActor(fill);

      TextureAtlas.AtlasRegion region = rootStage.assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class).findRegion("crop_status");
      SpriteObject bg = new SpriteObject(region);
      addActor(bg);
      PositionUtils.setCenter(bg);
      PositionUtils.setBottom(bg, 0);

      QuestIcon icon = new QuestIcon(rootStage, quest);
      icon.setScale(1.5f);
      this.addActor(icon);
      PositionUtils.setCenterRelativePosition(icon, -340, 0);

      String text = quest.getDesc(rootStage);
      note = new TextObject(256,32);
      note.setText(text, 14, TextObject.TextAlign.CENTER, 240);
      note.setScale(1.5f);
      note.setColor(0, 0, 0, 1);
      addActor(note);
      PositionUtils.setCenterRelativePosition(note, 0, 40);

      // Each reward row is built only for a positive amount, leaving its text field null
      // otherwise.
      if(quest.coin > 0) {
        region = common.findRegion("coin_small");
        SpriteObject so = new SpriteObject(region);
        addActor(so);
        PositionUtils.setCenterRelativePosition(so, -130, -20);
        text = Integer.toString(quest.coin);
        coinText = new TextObject(64,16);
        coinText.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        coinText.setScale(1.25f);
        coinText.setColor(0, 0, 0, 1);
        addActor(coinText);
        PositionUtils.setCenterRelativePosition(coinText, -100, -20);
      }

      if(quest.xp > 0) {
        region = common.findRegion("xp_small");
        SpriteObject so = new SpriteObject(region);
        addActor(so);
        PositionUtils.setCenterRelativePosition(so, 70, -20);
        text = Integer.toString(quest.xp);
        xpText = new TextObject(64,16);
        xpText.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        xpText.setScale(1.25f);
        xpText.setColor(0, 0, 0, 1);
        addActor(xpText);
        PositionUtils.setCenterRelativePosition(xpText, 100, -20);
      }

      // Progress is shown only when the quest needs more than one step; for example, 3 done of 5
      // reads "3 / 5". Single-step quests get no progress text.
      if(quest.required_number > 1) {
        text = rootStage.userData.findQuestProgress(quest) + " / " + quest.required_number;
        progress = new TextObject(256,32);
        progress.setText(text, 14, TextObject.TextAlign.CENTER, 240);
        progress.setScale(1.75f);
        progress.setColor(0, 0, 0, 1);
        addActor(progress);
        PositionUtils.setCenterRelativePosition(progress, 320, 0);
      }
    }

    /**
     * note is always created by setup, while progress and the reward texts may be null, so only
     * those are checked.
     */
    public void dispose() {
      note.dispose();
      if(progress != null) {
        progress.dispose();
      }
      if(coinText != null) {
        coinText.dispose();
      }
      if(xpText != null) {
        xpText.dispose();
      }
    }

  }
}
