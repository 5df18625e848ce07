/*
 * Shows one friendship story as a sequence of message-window pages over a full-opacity background.
 * The constructor fetches the story's lines for the given character and story id. initScene loads
 * the background atlas, and showStory fades the window in and starts the first page. Each tap
 * removes the next line from the shared list and shows it. When the list runs out, or when skip or
 * back is pressed, closeStory runs the optional callback and closes the scene.
 */
package com.quatera.android.alice.gameobject.friendship;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageWindow;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.FriendStory;

import java.util.List;

/**
 * 好感度ストーリー 共通部分
 */

public class StoryScene extends MessageWindow {

	/**
	 * The list is consumed from the front: nextStory removes each entry as it is shown, so an
	 * empty list means the last page is already on screen.
	 */
	final private List<FriendStory> stories;

	// 読み込みアトラス
	static final String[] ATLASES = {
			AtlasConstants.BACKGROUND01(),
	};

	private final Group contentsLayer = new Group();

	private final int charaId;
	private final Runnable onFinish;

	public StoryScene(RootStage rootStage, int charaId, int storyId, Runnable onFinish) {
		super(rootStage);
		this.charaId = charaId;
		this.onFinish = onFinish;

		this.stories = rootStage.dataHolders.friendStoryHolder.findBy(charaId, storyId);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		super.initScene(assetManager);

		// テクスチャロード
		for (String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// finishLoading blocks until every queued atlas is loaded, so the assetManager.get call
		// below can find the background atlas.
		assetManager.finishLoading();

		setBgAlpha(1f);
		TextureAtlas.AtlasRegion tr = assetManager.get(AtlasConstants.BACKGROUND01(), TextureAtlas.class).findRegion("background01");
		setBg(tr);
	}

	/**
	 * ストーリーを表示する
	 */
	public void showStory() {
		showScene(false, 0.5f, new Runnable() {
			@Override
			public void run() {
				// The one-second delay runs as an action on this window, so the first page waits
				// while quest-clear results are still queued.
				if (rootStage.gameData.questClearQueue.size() == 0) {
					nextStory();
				} else {
					// クエストクリア表示中は少し待ってから開始する
					Action delay = Actions.delay(1, Actions.run(new Runnable() {
						@Override
						public void run() {
							nextStory();
						}
					}));
					addAction(delay);
				}
			}
		});
	}

	private void nextStory() {
		FriendStory story = stories.get(0);
		stories.remove(0);
		StringBuilder sb = new StringBuilder();
		// Picks the speaker name for the header line. The left character wins when it is set; the
		// right one is used only when left is 0; with both 0 only the sentence is shown.
		if(story.left_character != 0) {
			Chara chara = rootStage.dataHolders.charaHolder.findById(story.left_character);
			sb.append(chara.getName(rootStage));
			sb.append("\\n ");
		} else {
			if(story.right_character != 0) {
				Chara chara = rootStage.dataHolders.charaHolder.findById(story.right_character);
				sb.append(chara.getName(rootStage));
				sb.append("\\n ");
			}
		}
		sb.append(story.getSentence(rootStage.gameData.lang));

		int lt = story.left_character;
		int rt = story.right_character;
		// Each tap plays a sound, then shows the following line or closes. The current entry was
		// already removed, so after the last page the list is empty and the tap closes the story.
		final Runnable triggerAction = new Runnable() {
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
		setText(sb.toString(), lt, rt, triggerAction, createSkipAction());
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
	 * The callback may be null, and it runs before closeScene starts.
	 */
	private void closeStory() {
		if(onFinish != null) {
			onFinish.run();
		}
		closeScene();
	}

	@Override
	public void onBack() {
		closeStory();
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		for (String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
		super.disposeScene(assetManager);
	}
}
