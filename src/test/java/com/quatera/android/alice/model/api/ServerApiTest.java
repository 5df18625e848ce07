package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.InviteCampaignManager;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.stub.server.GameServer;
import com.quatera.android.alice.utils.ZlibUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The server stand-in's rules, as the client's own request classes see them (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
	private static final String ENV = "&platform=android&model=m&os=15&lang=US&country=en&app_ver=1.5&tstamp=1";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
	private final Net net = net();
	private File state;

	@Before
	public void setUp() throws Exception {
		state = new File(tmp.getRoot(), "server.state");
		GameServer.start(state);
		MainActivity.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		Gdx.net = net;
		Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class},
				(p, m, a) -> m.getName().equals("postRunnable") ? run((Runnable) a[0]) : null);
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	@Test
	public void codesFriendRequestsApprovalsAndRemovals() throws Exception {
		String a = uuid("uuid-a"), b = uuid("uuid-b");
		assertTrue(a.matches("[0-9A-Z]{6}"));
		assertEquals(a, uuid("uuid-a"));
		assertEquals("no friend code error", request(a, b.equals("ZZZZZZ") ? "YYYYYY" : "ZZZZZZ"));
		assertEquals("self code error", request(a, a));
		assertEquals("SUCCESS", request(a, b));
		assertEquals("exist code error", request(b, a));

		Friend asked = list(b, "Bea", 7).get(0);
		assertEquals(Arrays.asList(a, "1", "receive"), Arrays.asList(asked.code, asked.apply, asked.action_type));
		assertEquals(1, invites(b));
		new ApiFriendApprove(net) {
			public void onSuccess() { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(body); }
		}.connect(HttpConstants.getFriendApproveBaseUrl(false) + "?code=" + b + "&friend_code=" + a + ENV);
		assertEquals("SUCCESS", next());
		Friend friend = list(a, "Al", 3).get(0);
		assertEquals(Arrays.asList(b, "Bea", 7, "0"), Arrays.asList(friend.code, friend.name, friend.lv, friend.apply));
		assertTrue(Math.abs(friend.login - System.currentTimeMillis()) < 60000);

		new ApiFriendRemove(net) {
			public void onSuccess() { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(body); }
		}.connect(HttpConstants.getFriendRemoveBaseUrl(false) + "?code=" + a + "&friend_code=" + b + ENV);
		assertEquals("SUCCESS", next());
		assertTrue(list(b, "Bea", 7).isEmpty());

		assertEquals("SUCCESS", request(b, a));
		new ApiFriendReject(net) {
			public void onSuccess() { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(body); }
		}.connect(HttpConstants.getFriendRejectBaseUrl(false) + "?code=" + a + "&friend_code=" + b + ENV);
		assertEquals("SUCCESS", next());
		assertTrue(list(a, "Al", 3).isEmpty());
		assertEquals(1, invites(a));
		assertEquals(1, invites(b));

		GameServer.stop();
		GameServer.start(state);
		assertEquals(b, uuid("uuid-b"));
	}

	@Test
	public void farmsAreKeptByteForByteAndListed() throws Exception {
		String code = uuid("uuid-f");
		list(code, "Flo", 4);
		String json = "{\"name\":\"Flo\",\"tileData\":[]}";
		new ApiUploadFarm(net) {
			public void onSuccess(String body) { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(status); }
		}.connect(HttpConstants.getUploadFarmDataBaseUrl(false), json, code);
		assertEquals("SUCCESS", next());

		for (String kind : new String[]{"osusume", "random"}) {
			new ApiFriendList(net) {
				public void onSuccess(List<Friend> friends, byte[] body) { got.add(friends.get(0).code + friends.get(0).name); }
				public void onFailure(int status, String body) { got.add(status); }
			}.connect((kind.equals("osusume") ? HttpConstants.getOsusumeListBaseUrl(false)
					: HttpConstants.getRandomListBaseUrl(false) + "?type=2") + ENV.replaceFirst("&", kind.equals("osusume") ? "?" : "&"));
			assertEquals(code + "Flo", next());
		}
		for (String owner : new String[]{code, "ZZZZZZ"}) {
			Net.HttpRequest req = new Net.HttpRequest("GET");
			req.setUrl(HttpConstants.getDownloadFarmDataBaseUrl(false) + "?code=" + owner + "&type=farmdata" + ENV);
			net.sendHttpRequest(req, new Net.HttpResponseListener() {
				public void handleHttpResponse(Net.HttpResponse r) { got.add(r.getStatus().getStatusCode() == 200 ? r.getResult() : r.getStatus().getStatusCode()); }
				public void failed(Throwable t) { got.add(t); }
				public void cancelled() { got.add("cancelled"); }
			});
			Object body = next();
			if (owner.equals(code)) {
				assertArrayEquals(SaveDataManager.encode(ZlibUtil.deflate(json.getBytes("UTF-8"))), (byte[]) body);
			} else {
				assertEquals(404, body);
			}
		}
	}

	@Test
	public void couponsAndOfferwallRewardsAreHandedOutOnce() throws Exception {
		String code = uuid("uuid-c");
		GameServer.addCoupon("uuid-c", 100, 5, 0);
		for (int round = 0; round < 2; round++) {
			new ApiCouponRequest(net) {
				public void onCouponNotFound() { got.add("none"); }
				public void onGetCoupon(Coupon c) { got.add(c.checkHash() + " " + c.coin + " " + c.vc); }
				public void onFailure(int status, String body) { got.add(status); }
			}.connect(HttpConstants.COUPON_REQUEST_URL + "?uuid=uuid-c&salt=AB12CD&app_id=8&coin=0&jewel=0&tstamp=1");
			assertEquals(round == 0 ? "true 100 5" : "none", next());
		}

		GameServer.addOfferwallReward(code, 30);
		for (int round = 0; round < 2; round++) {
			new ApiAppDriverGetReward(net) {
				public void onSuccess(String c, String m, String salt, List<GetRewardResponse> list) {
					got.add(list.isEmpty() ? "none" : list.size() + " " + list.get(0).vc);
				}
				public void onFailure(int status, byte[] body) { got.add(status); }
			}.connect(HttpConstants.getAppDriverGetReward(false) + "?code=" + code + "&app_id=8&coin=0&jewel=0&salt=XY98ZW" + ENV);
			assertEquals(round == 0 ? "1 30" : "none", next());
		}
	}

	@Test
	public void rouletteInvitationForceUpdateAndTime() throws Exception {
		long start = System.currentTimeMillis() / 1000 * 1000;
		int id = GameServer.publishRoulette(2, start, 48, "Tea set", "Cups", 100, 20, 501, 1, 502, 3);
		for (int slot = 1; slot <= 2; slot++) {
			new ApiDecoRoulette(net) {
				public void onGetDecoRoulette(byte[] body, DecoRoulette r) { got.add(r); }
				public void onFailure(int status, String body) { got.add(status); }
			}.conect(HttpConstants.getDecoRouletteUrl(null, slot));
		}
		Object first = next(), second = next();
		DecoRoulette roulette = (DecoRoulette) (first instanceof DecoRoulette ? first : second);
		assertEquals(404, first instanceof DecoRoulette ? second : first);
		assertEquals(Arrays.asList(id, start, 48, "Tea set", 502), Arrays.asList(roulette.id, roulette.start_time.getTime(),
				roulette.hour, roulette.series_title_en, roulette.deco_ids[1]));

		int campaign = GameServer.publishInvitation(start, 72, 3, 501, 2, 4, 6, 10, 20, 30, "Invite!", "Code %@");
		assertTrue(campaign > id);
		new ApiS3Invitation(net) {
			public void onSuccess(InviteCampaignManager.Invitation body, byte[] raw) { got.add(body); }
			public void onFailure(int response, byte[] body) { got.add(response); }
		}.connect(HttpConstants.getInvitationDatUrl(null));
		InviteCampaignManager.Invitation invitation = (InviteCampaignManager.Invitation) next();
		assertEquals(Arrays.asList(campaign, start, 72, 3, 6, 30), Arrays.asList(invitation.id, invitation.start_time,
				invitation.hour, invitation.bonus_number, invitation.limit_max, invitation.heart3));

		for (boolean force : new boolean[]{false, true}) {
			GameServer.setForceUpdate("1.6", force);
			new ApiForceUpdate(net) {
				public void onSuccess(ForceUpdate update) { got.add(update.isForceUpdate()); }
				public void onFailure(int status, String body) { got.add(status); }
			}.connect(HttpConstants.getForceUpdateBaseUrl(false) + "?tstamp=1&platform=android");
			assertEquals(force, next());
		}

		new ApiTimeCheat(net) { // TimeCheat's fixed URL, carried here by the http proxy setting
			public void onSuccess(long serverTime) { got.add(serverTime); }
			public void onFailure(int response, String body) { got.add("failed " + response); }
		}.connect("http://time-server.example/tm.dat");
		assertEquals(System.currentTimeMillis(), (Long) next(), 5000);
	}

	private String uuid(String uuid) throws Exception {
		new ApiUuid(net) {
			public void onSuccess(String code) { got.add(code); }
			public void onFailure(int status, String body) { got.add(status + " " + body); }
		}.connect(HttpConstants.getForceUpdateBaseUrl(false).replace("force_update", "uuid") + "?uuid=" + uuid);
		return (String) next();
	}

	private String request(String code, String friendCode) throws Exception {
		new ApiFriendRequest(net) {
			public void onSuccess() { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(body); }
		}.connect(HttpConstants.getFriendRequestBaseUrl(false) + "?code=" + code + "&friend_code=" + friendCode
				+ "&add_type=invite_code" + ENV);
		return (String) next();
	}

	@SuppressWarnings("unchecked")
	private List<Friend> list(String code, String name, int lv) throws Exception {
		new ApiFriendList(net) {
			public void onSuccess(List<Friend> friends, byte[] body) { got.add(friends); }
			public void onFailure(int status, String body) { got.add(status); }
		}.connect(HttpConstants.getFriendListBaseUrl(false) + "?code=" + code + "&name=" + name + "&lv=" + lv + ENV);
		return (List<Friend>) next();
	}

	private int invites(String code) {
		new ApiInvitationGetApply(net) {
			public void onSuccess(int count) { got.add(count); }
			public void onFailure(int response, byte[] body) { got.add(-response); }
		}.connect(HttpConstants.getInvitationGetApply(false) + "?code=" + code + "&type=code" + ENV);
		return (Integer) next();
	}

	private Object next() {
		try {
			Object o = got.poll(10, TimeUnit.SECONDS);
			assertNotNull("no answer", o);
			return o;
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Object run(Runnable r) {
		r.run();
		return null;
	}

	/** libGDX's own HTTP client, as the Android backend's Net hands requests to it. */
	private static Net net() {
		NetJavaImpl impl = new NetJavaImpl();
		return (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (p, m, a) -> {
			if (m.getName().equals("sendHttpRequest")) {
				impl.sendHttpRequest((Net.HttpRequest) a[0], (Net.HttpResponseListener) a[1]);
			}
			return m.getReturnType() == boolean.class ? false : null;
		});
	}
}
