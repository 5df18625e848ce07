/*
 * Adds experience to the stage's user and, when UserData.addXp returns true, shows a LvupScene for
 * the user's new level.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.lvup.LvupScene;
import com.quatera.android.alice.model.UserData;

public class GameObjectUtil {
	public static void addXpAndLvUp(RootStage rootStage, int addXp) {
		// Queues the level-up scene by default.
		addXpAndLvUp(rootStage, addXp, true);
	}
	public static void addXpAndLvUp(RootStage rootStage, int addXp, boolean useQueue) {
		UserData user = rootStage.userData;
		boolean isLvup = user.addXp(addXp);
		if(isLvup) {
			Gdx.app.debug("mamono2", "LVUP " + user.lv);
			new LvupScene(rootStage, user.lv).showScene(useQueue);
		}
	}
}
