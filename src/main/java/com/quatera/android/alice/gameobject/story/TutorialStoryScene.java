/*
 * Plays a tutorial story in a message window, using the same entry-by-entry flow as the bake
 * story. nextStory pops one entry per tap until the list is empty, then closes. For tutorial 1,
 * initScene shows the first background at full alpha before any text. showStory lets callers
 * choose whether showScene queues. Closing hands finishAction to closeScene, and the back button
 * only logs, so it does not close the dialogue.
 */
package com.quatera.android.alice.gameobject.story;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageWindow;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.Tutorial;

import java.util.List;

public class TutorialStoryScene extends MessageWindow {

	private final int tutorialId;
	List<Tutorial> stories;
	private final Runnable finishAction;

	public TutorialStoryScene(RootStage rootStage, int tutorialId, Runnable finishAction) {
		super(rootStage);
		this.tutorialId = tutorialId;
		this.finishAction = finishAction;
		this.stories = rootStage.dataHolders.tutorialHolder.findByStoryId(tutorialId);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		super.initScene(assetManager);
		setBgAlpha(0.33F);
		// Tutorial 1 shows the first entry's background immediately, before nextStory runs.
		if (tutorialId == 1) {
			setBg(stories.get(0).background1_filename);
			setBgAlpha(1F);
		}
	}

	public void showStory() {
		// The default passes false to showScene, whereas BakeStoryScene always passes true.
		showStory(false);
	}

	public void showStory(boolean isUseQueue) {
		showScene(isUseQueue, 0.5F, new Runnable() {
			@Override
				public void run() {
					if (rootStage.gameData.questClearQueue.size() == 0) {
						nextStory();
					} else {
						Action action = Actions.delay(1F, Actions.run(new Runnable() {
							@Override
							public void run() {
								nextStory();
							}
						}));
						addAction(action);
					}
				}
		});
	}

	Runnable createSkipAction() {
		return new Runnable() {
			@Override
			public void run() {
				closeStory();
			}
		};
	}

	/**
	 * Public, so outside callers can advance the tutorial too; each call consumes one entry, and
	 * calling it on an empty list fails at get(0).
	 */
	public void nextStory() {
		Tutorial story = stories.get(0);
		stories.remove(0);
		StringBuilder text = new StringBuilder();
		if (story.left_character != 0) {
			Chara chara = rootStage.dataHolders.charaHolder.findById(story.left_character);
			text.append(chara.getName(rootStage));
			text.append("\\n ");
		} else if (story.right_character != 0) {
			Chara chara = rootStage.dataHolders.charaHolder.findById(story.right_character);
			text.append(chara.getName(rootStage));
			text.append("\\n ");
		}
		text.append(story.getSentence1(rootStage.gameData.lang));

		final int left = story.left_character, right = story.right_character;

		Runnable next = new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("button_tap1");
				if (stories.isEmpty()) {
					closeStory();
				} else {
					nextStory();
				}
			}
		};

		String bgName = story.background1_filename;
		// An empty filename clears the background and dims it to 0.33; null or a real name uses
		// full alpha.
		if(bgName != null && bgName.isEmpty()) {
			bgName = null;
			setBgAlpha(0.33F);
		} else {
			setBgAlpha(1F);
		}
		setBg(bgName);
		setText(text.toString(), left, right, next, createSkipAction());
	}

	private void closeStory() {
		// finishAction is passed to closeScene rather than run here, so MessageWindow decides when
		// it fires.
		closeScene(finishAction);
	}


	@Override
	public void onBack() {
		// Back is ignored apart from logging, so the tutorial must be finished or skipped to
		// close.
		Platform.log("back:" + this);
	}
}
