/*
 * Plays the bake story for one market id in a message window. The constructor loads the story
 * entries. showStory opens the scene and starts nextStory, which consumes entries front to back.
 * Each entry's tap callback advances to the next entry until the list is empty. closeStory runs
 * finishAction and then closes the scene, and the skip action and back press both lead there.
 */
package com.quatera.android.alice.gameobject.story;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageWindow;
import com.quatera.android.alice.staticdata.BakeStory;
import com.quatera.android.alice.staticdata.Chara;

import java.util.List;

public class BakeStoryScene extends MessageWindow {

	private final int marketId;
	List<BakeStory> stories;
	private final Runnable finishAction;

	public BakeStoryScene(RootStage rootStage, int marketId, Runnable finishAction) {
		super(rootStage);
		this.marketId = marketId;
		this.finishAction = finishAction;
		// nextStory removes entries from this list as it shows them, so it must hold at least one
		// entry when showStory is called.
		this.stories = rootStage.dataHolders.bakeStoryHolder.findByMarketId(marketId);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		super.initScene(assetManager);
		setBgAlpha(0.33F);
	}

	public void showStory() {
		showScene(true, 0.5F, new Runnable() {
			@Override
				public void run() {
					// If quest-clear notices are queued, the first line waits 1 second before
					// appearing.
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

	private void nextStory() {
		BakeStory story = stories.get(0);
		stories.remove(0);
		StringBuilder text = new StringBuilder();
		// Only one speaker name is shown, and the left character wins when both are set; "\\n"
		// appends a backslash and n, not a newline character.
		if (story.left_character != 0) {
			Chara chara = rootStage.dataHolders.charaHolder.findById(story.left_character);
			text.append(chara.getName(rootStage));
			text.append("\\n ");
		} else if (story.right_character != 0) {
			Chara chara = rootStage.dataHolders.charaHolder.findById(story.right_character);
			text.append(chara.getName(rootStage));
			text.append("\\n ");
		}
		text.append(story.getSentence(rootStage.gameData.lang));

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
		// An empty filename means no background and a dim 0.33 alpha; null or a real name sets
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
		// finishAction is optional and runs before the scene starts closing.
		if(finishAction != null) {
			finishAction.run();
		}
		closeScene();
	}

	@Override
	public void onBack() {
		closeStory();
	}
}
