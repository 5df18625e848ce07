/*
 * Runs the title's server-backed jobs end to end against GameServer: the player code given on
 * first play and kept across restarts, forced updates, the clock check, the news ticker, the
 * roulette download, coupon redemption and push-token registration. Most tests begin either with
 * play, which reaches the farm and waits for a six-character code, or with server, which starts
 * GameServer on a state file, sends it one admin step and builds a new Phone on a player folder.
 * The tmp rule gives each test fresh folders.
 */
package com.quatera.android.alice.gameobject.title;

import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.RouletteState;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.stub.server.GameServer;
import com.quatera.android.alice.utils.StorageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import phone.Phone;

import static org.junit.Assert.*;

/** The server jobs that start at the title, played on the phone stand-in against the server stand-in. */
public class TitleServerJobsTest extends phone.PhoneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playPassesTheTimeAndUpdateChecksAndGivesANewPlayerACode() throws Exception {
		play();
		RootStage root = phone.rootStage();
		// The server's uuid lookup must return the code the game holds, which ties that code to
		// the server.
		assertEquals(root.userData.code, get("/api/uuid?uuid=" + root.userData.uuid));
		// The save file is read back through SaveDataManager.decode to show the code was also
		// written to storage.
		String save = new String(SaveDataManager.decode(StorageUtil.load(root, "save/savedata.dat")), StandardCharsets.UTF_8);
		assertTrue(save.contains(root.userData.code));
	}

	@Test
	public void theCodeStaysWhenTheGameAndServerStartAgain() throws Exception {
		String player = new File(tmp.getRoot(), "player").getPath();
		// Both runs use the same player folder, so the second Phone starts from the first one's
		// app data.
		phone = new Phone(player);
		play();
		String code = phone.rootStage().userData.code;
		phone.stop();
		phone = new Phone(player); // the next run: the game with its app data, the server from its state file
		play();
		assertEquals(code, phone.rootStage().userData.code);
		assertEquals(code, get("/api/uuid?uuid=" + phone.rootStage().userData.uuid));
	}

	@Test
	public void aForcedUpdateBlocksPlay() throws Exception {
		// The admin step is sent before the game starts, so the title's first check already sees
		// it.
		server("force-update 1.6 1");
		phone.start();
		assertTrue(phone.waitFor("TitleScene", 20));
		phone.step("tap play");
		assertTrue(phone.waitFor(text("force_update_title"), 10));
		phone.run(2);
		// Two seconds later the readout must still show no farm: the update dialog holds play
		// back.
		assertFalse(phone.readout().contains("FarmScene"));
	}

	@Test
	public void aClockTooFarFromTheServersBlocksPlayUntilItIsRight() throws Exception {
		// With the server clock set off by 10, play is refused; setting it back to 0 through a
		// phone step lets the same tap reach the farm.
		server("clock 10");
		phone.start();
		assertTrue(phone.waitFor("TitleScene", 20));
		phone.step("tap play");
		assertTrue(phone.waitFor(text("n47title"), 10));
		phone.step("tap " + text("button1_OK"));
		phone.step("server clock 0");
		phone.step("tap play");
		assertTrue(phone.waitFor("FarmScene", 20));
	}

	@Test
	public void theNewsTickerShowsAndOpensItsInfoPage() throws Exception {
		server("news Harvest festival this weekend");
		phone.start();
		assertTrue(phone.waitFor("Harvest festival this weekend", 20));
		// The readout's web view line must name the info URL built from the running root stage.
		assertTrue(phone.readout().contains("web view " + HttpConstants.getInfoUrl(phone.rootStage())));
	}

	@Test
	public void aRouletteEventIsDownloadedAtTheTitle() throws Exception {
		play();
		RootStage root = phone.rootStage();
		// lastKey picks the highest market id to serve as the roulette's deco.
		int deco = root.dataHolders.marketSdHolder.findAll().lastKey();
		int id = GameServer.publishRoulette(1, System.currentTimeMillis(), 48, "Tea party", "Cups", 100, 20, deco, 2);
		backToTitle();
		String file = RouletteState.getDecoRouletteDatFileName(1);
		// The download happens after the return to the title, so the loop polls up to 20 × 0.25 s
		// = 5 s before the asserts.
		for (int i = 0; i < 20 && root.userData.rouletteState.getRoulette(file) == null; i++) {
			phone.run(0.25);
		}
		assertEquals(id, root.userData.rouletteState.getRoulette(file).id);
		assertEquals(deco, root.userData.rouletteState.getRoulette(file).deco_ids[0]);
	}

	@Test
	public void aCouponGiftIsRedeemedOnce() throws Exception {
		phone.start();
		assertTrue(phone.waitFor("TitleScene", 20));
		RootStage root = phone.rootStage();
		int coin = root.userData.coin;
		GameServer.addCoupon(root.userData.uuid, 100, 0, 0);
		phone.step("tap help");
		// The same redeem runs twice, expecting n91title and then n92title; coin must be up by
		// exactly 100 after both, so the second redeem adds nothing.
		for (String result : new String[]{"n91title", "n92title"}) {
			phone.step("tap " + text("redeem"));
			phone.step("tap " + text("button21_YES"));
			assertTrue(phone.waitFor(text(result), 10));
			phone.step("tap " + text("button1_OK"));
			assertEquals(coin + 100, root.userData.coin);
		}
	}

	@Test
	public void thePushTokenIsRegisteredOnceThePlayerHasACode() throws Exception {
		play();
		backToTitle();
		RootStage root = phone.rootStage();
		// After play and a return to the title, no registration id exists yet.
		assertNull(root.userData.registrationId);
		assertTrue(phone.waitFor("touch \"options\"", 5));
		phone.step("tap options");
		// The tap uses whichever label the notify switch shows, so it flips the switch from either
		// state; the loop then polls up to 5 s for the id.
		phone.step("tap " + (root.userData.optionNotify ? "ON" : "OFF"));
		for (int i = 0; i < 20 && root.userData.registrationId == null; i++) {
			phone.run(0.25);
		}
		assertNotNull(root.userData.registrationId);
	}

	/** The server's state before the game starts, and a player whose app data the phone keeps. */
	private void server(String adminStep) throws Exception {
		GameServer.start(new File(tmp.getRoot(), "server-state"));
		GameServer.admin(adminStep);
		// server must run before phone.start, since it replaces phone with a new Phone on the
		// player folder.
		phone = new Phone(new File(tmp.getRoot(), "player").getPath());
	}

	/** A new player, past the tutorial, taps Play and gets to the farm with a code. */
	private void play() {
		phone.start();
		assertTrue(phone.waitFor("TitleScene", 20));
		phone.rootStage().userData.tutorial = phone.rootStage().userData.tutorial2 = phone.rootStage().userData.tutorial3 = 100;
		phone.step("tap play");
		assertTrue(phone.waitFor("touch \"menu_icon\"", 20));
		// code starts empty and is filled once the server answers; the loop waits at most 20 ×
		// 0.25 s = 5 s, and the length check fails if the code never comes.
		for (int i = 0; i < 20 && phone.rootStage().userData.code.isEmpty(); i++) {
			phone.run(0.25);
		}
		assertEquals(6, phone.rootStage().userData.code.length());
	}

	private void backToTitle() {
		phone.step("tap menu_icon");
		// The menu entry is looked up by key, so the tap follows the label in the game's current
		// language.
		phone.step("tap " + text("menu1text3"));
		assertTrue(phone.waitFor("TitleScene", 20));
	}

	private String text(String key) {
		// Texts come from the running game's localizableUtil, so this works only after
		// phone.start.
		return phone.rootStage().localizableUtil.getText(key, "");
	}

	private static String get(String path) throws Exception {
		// Opens the path on GameServer's base URL and reads the whole body as UTF-8;
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(GameServer.url() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
