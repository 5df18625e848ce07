/*
 * Loads each listed sound effect from se/<name>.wav into a map once, at construction, and logs how
 * long that took; play then looks effects up by bare name while the sound-effect option is on.
 */
package com.quatera.android.alice.framework.se;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;

import java.util.HashMap;

public class SeManager {
	private HashMap<String, Sound> seMap = new HashMap<>();
	private String EXT = "wav";

	private RootStage root;

	public SeManager(RootStage root) {
		this.root = root;
		long startTime = System.currentTimeMillis();

		preload("bean_plant");
		preload("button_tap1");
		preload("button_tap2");
		preload("collect_food");
		preload("ding");
		preload("do");
		preload("level_up");
		preload("toss");
		preload("sell_object");
		preload("pick_up");
		preload("item_unlocked");
		preload("knock");
		preload("game_start");
		preload("great_job");
		preload("use_heart");
		preload("quest_complete");
		preload("too_bad");
		preload("shroom_pluck");
		preload("shroom_pop");
		preload("nomnom2");
		
		long endTime = System.currentTimeMillis();
		Platform.logF("se preload time:%dms", endTime-startTime);
	}

	/**
	 * Stopping before playing restarts an effect instead of layering copies of it. Names that were
	 * never preloaded are silently ignored. Sounds play at full volume, normal pitch and centred
	 * pan.
	 */
	public void play(String name) {
		if(root.userData.optionSe) {
			Sound sound = seMap.get(name);
			if(sound != null) {
				sound.stop();
				sound.play(1.0f, 1.0f, 0.0f);
			}
		}
	}

	private void preload(String fileName) {
		Sound s = Gdx.audio.newSound(Gdx.files.internal("se/" + fileName + "."
				+ EXT));
		seMap.put(fileName, s);
	}
}
