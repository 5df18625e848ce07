/*
 * Plays the map's server jobs on one phone, while further players exist only as direct HTTP calls
 * to the game server. Each test starts a player past the tutorials at level 20 with a
 * six-character code. The helper player registers others, and get sends their friend requests,
 * approvals and list queries. The tests find on-screen targets by parsing readout lines of the
 * form kind "label" @x,y. shownFarmLv reads the level of a visited farm through reflection, and
 * the server's friend lists confirm each outcome.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiUploadFarm;
import com.quatera.android.alice.stub.server.GameServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.Phone;

import static org.junit.Assert.*;

/**
 * The server jobs on the map (SelectGardenScene), played on the phone stand-in against the server
 * stand-in. The other players are other phones: their requests reach the server as their game sends them.
 */
public class FriendServerJobsTest extends phone.PhoneTest {
	/**
	 * Used only by the invite test, for the server's state and the phone's storage; JUnit deletes
	 * it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theFarmIsUploadedOnPauseAndRecommendedRandomAndFriendsFarmsAreVisited() throws Exception {
		String me = play();
		UserData user = phone.rootStage().userData;
		// Pausing the game must upload this player's farm; the download check after resume
		// confirms that it reached the server.
		phone.step("pause");
		String bea = player("bea", 3);
		// The level is raised back to 20 after the copy is taken, so this player's own farm stays
		// at level 20. The upload callbacks do nothing.
		user.lv = 3; // Bea's farm: a copy of this one at level 3
		String beaFarm = user.getSaveData();
		user.lv = 20;
		new ApiUploadFarm(Gdx.net) {
			public void onSuccess(String body) {}
			public void onFailure(int status, String body) {}
		}.connect(HttpConstants.getUploadFarmDataBaseUrl(false), beaFarm, bea);
		get("/api/friend/request?code=" + bea + "&friend_code=" + me + "&add_type=invite_code");
		get("/api/friend/approve?code=" + me + "&friend_code=" + bea);
		// The second friend is only registered and befriended, so visiting that friend must not
		// show anyone else's farm.
		String cy = player("cy", 6); // a friend who has uploaded no farm
		get("/api/friend/request?code=" + cy + "&friend_code=" + me + "&add_type=invite_code");
		get("/api/friend/approve?code=" + me + "&friend_code=" + cy);
		phone.step("resume");
		assertTrue(get("/api/farm/download?code=" + me).length() > 0);

		openMap();
		tapNear(text("ma1text4")); // recommended: the highest level first, then the next garden
		assertEquals(20, shownFarmLv());
		phone.step("tap next_garden");
		assertEquals(3, shownFarmLv());
		phone.step("tap s_menu_map");
		tapNear(text("ma1text5"));
		// The random list offers add_friend buttons.
		assertTrue(phone.readout().contains("add_friend"));
		phone.step("tap s_menu_map");
		assertTrue(phone.waitFor("Bea", 10));
		tapNear("Bea");
		assertEquals(3, shownFarmLv());
		phone.step("tap s_menu_map");
		tapNear("Cy");
		// The friend without an uploaded farm shows a level-1 farm.
		assertEquals(1, shownFarmLv()); // an empty farm, not Bea's
	}

	@Test
	public void aFriendRequestByCodeAndItsErrorDialogs() throws Exception {
		String me = play();
		String bea = player("bea", 3);
		openMap();
		phone.step("tap " + text("map_text4"));
		// Picks a code that cannot be the other player's, to stand for an unknown player.
		String unknown = bea.equals("ZZZZZZ") ? "YYYYYY" : "ZZZZZZ";
		// Four requests by code in turn (an unknown code, one's own, the other player's, then the
		// same one again), each expecting its own dialog title.
		for (String[] c : new String[][]{{unknown, "n62title"}, {me, "n63title"}, {bea, "n61title"}, {bea, "n64title"}}) {
			phone.step("tap invite_code");
			phone.step("type " + c[0]);
			assertTrue(c[0], phone.waitFor(text(c[1]), 10));
			phone.step("tap " + text("button1_OK"));
		}
		// The request sent through the dialogs must be on the server: the other player's list
		// holds this player's code.
		assertTrue(get("/api/friend/list?code=" + bea).contains(me));
	}

	@Test
	public void requestsAreApprovedAndRejected() throws Exception {
		String me = play();
		String bea = player("bea", 3), cy = player("cy", 6);
		get("/api/friend/request?code=" + bea + "&friend_code=" + me + "&add_type=invite_code");
		get("/api/friend/request?code=" + cy + "&friend_code=" + me + "&add_type=invite_code");
		openMap();
		phone.step("tap " + text("map_text3"));
		assertTrue(phone.waitFor("Cy", 10));
		tapRowButton("Bea", text("friend_text1"));
		assertTrue(phone.waitFor(text("n105title"), 10));
		phone.step("tap " + text("button1_OK"));
		tapRowButton("Cy", text("friend_text2"));
		assertTrue(phone.waitFor(text("n106title"), 10));
		phone.step("tap " + text("button1_OK"));
		// Approval here and rejection just below each lead to their own dialog before the server
		// lists are checked.
		assertTrue(get("/api/friend/list?code=" + bea).contains("<string>0</string>")); // apply 0: friends
		// The rejected player's list holds no entry at all.
		assertFalse(get("/api/friend/list?code=" + cy).contains("<dict>"));
	}

	@Test
	public void aFriendIsRemoved() throws Exception {
		String me = play();
		String bea = player("bea", 3);
		get("/api/friend/request?code=" + bea + "&friend_code=" + me + "&add_type=invite_code");
		get("/api/friend/approve?code=" + me + "&friend_code=" + bea);
		openMap();
		phone.step("tap " + text("map_text2"));
		assertTrue(phone.waitFor("Bea", 10));
		// Removing a friend asks for confirmation, then the other player's list must be empty.
		tapRowButton("Bea", text("friend_text3"));
		phone.step("tap " + text("button21_YES"));
		assertTrue(phone.waitFor(text("n104title"), 10));
		assertFalse(get("/api/friend/list?code=" + bea).contains("<dict>"));
	}

	@Test
	public void theInviteCampaignCountsInvitesAndGivesItsHeartsAndBonus() throws Exception {
		// the campaign is on the file host before the game starts; its bonus is the game's first market item
		int deco = new JsonReader().parse(new FileHandle("src/main/assets/jsondata/MarketSdAlice.json")).get(0).getInt("id");
		// The server keeps its state under the temporary folder, and a new Phone gets its own
		// storage there, so this test starts from empty saves.
		GameServer.start(new File(tmp.getRoot(), "server-state"));
		phone = new Phone(new File(tmp.getRoot(), "player").getPath());
		// The invitation is published before the game starts so that it is loaded on start.
		GameServer.publishInvitation(System.currentTimeMillis(), 72, 3, deco, 1, 2, 5, 10, 20, 30, "Invite", "Play with me: %@");
		String me = play();
		// Three players send requests with this player's code. The campaign screen must then show
		// 3 invites, hearts must rise by 10 + 20 + 30, and the bonus decoration's count must rise
		// by one.
		for (String name : new String[]{"bea", "cy", "dee"}) {
			get("/api/friend/request?code=" + player(name, 1) + "&friend_code=" + me + "&add_type=invite_code");
		}
		UserData user = phone.rootStage().userData;
		int hearts = user.heart, decos = user.getDecoCount(deco);
		openMap();
		phone.step("tap " + text("map_text5"));
		assertTrue(phone.waitFor(text("n111title"), 10));
		assertTrue(phone.readout().contains(phone.rootStage().localizableUtil.getText("invite_text16", 3)));
		assertEquals(hearts + 10 + 20 + 30, user.heart);
		assertEquals(decos + 1, user.getDecoCount(deco));
	}

	/** A new player, past the tutorial and at level 20 (the map is open), taps Play and gets a code. */
	private String play() {
		// Waits for the menu button, then polls up to 20 times, 0.25 apart, until the server has
		// given the player a code; the code must be six characters long.
		phone.start();
		assertTrue(phone.waitFor("TitleScene", 20));
		UserData user = phone.rootStage().userData;
		user.tutorial = user.tutorial2 = user.tutorial3 = 100;
		user.lv = 20;
		phone.step("tap play");
		assertTrue(phone.waitFor("touch \"menu_icon\"", 20));
		for (int i = 0; i < 20 && phone.rootStage().userData.code.isEmpty(); i++) {
			phone.run(0.25);
		}
		assertEquals(6, phone.rootStage().userData.code.length());
		return phone.rootStage().userData.code;
	}

	/** Another player, on another phone: registered, with a name and level. */
	private static String player(String name, int lv) throws Exception {
		// The uuid call returns the new player's code. The list call then records the name, with
		// its first letter in upper case ("cy" becomes "Cy"), and the level.
		String code = get("/api/uuid?uuid=" + name);
		get("/api/friend/list?code=" + code + "&name=" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "&lv=" + lv);
		return code;
	}

	private void openMap() {
		// The menu1text5 item opens the map. The extra run lets its lists finish appearing before
		// the readout is parsed.
		phone.step("tap menu_icon");
		phone.step("tap " + text("menu1text5"));
		assertTrue(phone.waitFor("scenes: SelectGardenScene", 10));
		phone.run(1);
	}

	/** Taps the touchable nearest to the text shown. */
	private void tapNear(String shown) {
		// Finds the text's position, then the touchable target nearest to it by dist. If the
		// readout has no touch line, best stays null and the tap throws a NullPointerException.
		int[] at = spot("text", shown);
		int[] best = null;
		Matcher m = Pattern.compile("touch \".*\" @(\\d+),(\\d+)").matcher(phone.readout());
		while (m.find()) {
			int[] p = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
			if (best == null || dist(p, at) < dist(best, at)) {
				best = p;
			}
		}
		phone.step("tap " + best[0] + " " + best[1]);
		phone.run(2);
	}

	/** Taps the button with this label on the row of the list showing the name. */
	private void tapRowButton(String name, String button) {
		// Only buttons with this exact label are considered, and the one whose y is closest to the
		// name's y is taken as being on the same row. Pattern.quote keeps the label's characters
		// literal.
		int y = spot("text", name)[1];
		int[] best = null;
		Matcher m = Pattern.compile("touch \"" + Pattern.quote(button) + "\" @(\\d+),(\\d+)").matcher(phone.readout());
		while (m.find()) {
			int[] p = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
			if (best == null || Math.abs(p[1] - y) < Math.abs(best[1] - y)) {
				best = p;
			}
		}
		phone.step("tap " + best[0] + " " + best[1]);
	}

	private int[] spot(String kind, String label) {
		// Uses the first match only; an absent label fails the test with a message naming it.
		Matcher m = Pattern.compile(kind + " \"" + Pattern.quote(label) + "\" @(\\d+),(\\d+)").matcher(phone.readout());
		assertTrue(label + " not shown", m.find());
		return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
	}

	/**
	 * Manhattan distance: from (0, 0) to (3, 4) it is 7.
	 */
	private static int dist(int[] a, int[] b) {
		return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]);
	}

	/** The level of the farm the open ViewFarmScene shows, once downloaded. */
	private int shownFarmLv() throws Exception {
		// Waits for the download first. The top scene must be a ViewFarmScene, or the cast throws.
		// Its private viewFarmLayer, and that layer's private userData, are then read through
		// reflection.
		phone.run(2);
		ViewFarmScene view = (ViewFarmScene) phone.rootStage().sceneStack.getTopObject();
		Field layer = ViewFarmScene.class.getDeclaredField("viewFarmLayer");
		layer.setAccessible(true);
		Field user = ViewFarmLayer.class.getDeclaredField("userData");
		user.setAccessible(true);
		return ((UserData) user.get(layer.get(view))).lv;
	}

	private String text(String key) {
		// Looks up localized text by key, with an empty string as the second argument to getText.
		return phone.rootStage().localizableUtil.getText(key, "");
	}

	private static String get(String path) throws Exception {
		// Reads the whole response body as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = new URL(GameServer.url() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
