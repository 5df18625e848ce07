/*
 * Plays background music as an intro track followed by a looping track, both loaded from ogg
 * assets under bgm/. play first frees any current players through pause, then prepares two
 * MediaPlayers, chains the intro to the loop and starts the intro. currentBgm remembers the track
 * so resume can rebuild the players that pause released, while stop clears it so resume does
 * nothing.
 */
package com.quatera.android.alice.framework.bgm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;

import java.io.IOException;

public class BgmManager {
	private static final String EXT = "ogg";
	RootStage root;
	Context context;
	MediaPlayer introMp;
	MediaPlayer loopMp;

	public BgmManager(RootStage root) {
		this.root = root;
		context = MainActivity.mainActivity;
	}

	String currentBgm;

	/**
	 * Returns early when the BGM option is off or the same name is already current; for example
	 * play("farm") loads bgm/farm_intro.ogg and bgm/farm_loop.ogg. Load errors are swallowed and
	 * printed only in debug mode.
	 */
	public void play(String bgmName) {
		if (!root.userData.optionBgm)
			return;

		if (bgmName.equals(currentBgm)) {
			// 同じファイルは再生しない
			return;
		}
		currentBgm = bgmName;
		pause();

		try {
			String introFile = "bgm/" + currentBgm + "_intro." + EXT;
			String loopFile = "bgm/" + currentBgm + "_loop." + EXT;

			introMp = createMp(introFile);
			loopMp = createMp(loopFile);
			loopMp.setLooping(true);

			// On API 16 and above the platform hands playback from the intro to the loop itself;
			// older versions start the loop from the intro's completion callback.
			if (Gdx.app.getVersion() >= 16) {
				join41();
			} else {
				join();
			}

			introMp.start();
			Platform.log("intro:start");
		} catch (Exception e) {
			if (Platform.isDebugMode()) {
				e.printStackTrace();
			}
		}
	}


	private void join() {
		introMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Platform.log("intro:complete");

				loopMp.start();
				Platform.log("loop:start");
			}
		});
	}

	@TargetApi(16)
	private void join41() {
		introMp.setNextMediaPlayer(loopMp);
	}

	private MediaPlayer createMp(String file) throws IOException {
		AssetFileDescriptor afd = context.getAssets().openFd(file);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
				afd.getLength());
		mp.setLooping(false);
		mp.prepare();
		mp.setVolume(0.7f, 0.7f);
		afd.close();
		return mp;
	}

	public void stop() {
		currentBgm = null;
		pause();
	}

	public void pause() {
		if (introMp != null) {
			introMp.stop();
			introMp.reset();
			introMp.release();
			 introMp = null;
		}
		if (loopMp != null) {
			loopMp.stop();
			loopMp.reset();
			loopMp.release();
			loopMp = null;
		}
	}

	public void resume() {
		if (currentBgm != null) {
			String playBgm = currentBgm;
			currentBgm = null;
			play(playBgm);
		}
	}
}
