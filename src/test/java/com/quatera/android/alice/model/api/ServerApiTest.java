package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.model.HttpConstants;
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
	public void farmsAreKeptByteForByte() throws Exception {
		String code = uuid("uuid-f");
		String json = "{\"name\":\"Flo\",\"tileData\":[]}";
		new ApiUploadFarm(net) {
			public void onSuccess(String body) { got.add("SUCCESS"); }
			public void onFailure(int status, String body) { got.add(status); }
		}.connect(HttpConstants.getUploadFarmDataBaseUrl(false), json, code);
		assertEquals("SUCCESS", next());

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
	public void offerwallRewardsAreHandedOutOnce() throws Exception {
		String code = uuid("uuid-c");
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
	public void codesAreKeptPerDeviceAcrossRestarts() throws Exception {
		String a = uuid("uuid-a");
		assertTrue(a.matches("[0-9A-Z]{6}"));
		assertNotEquals(a, uuid("uuid-b"));
		GameServer.stop();
		GameServer.start(state);
		assertEquals(a, uuid("uuid-a"));
	}

	private String uuid(String uuid) throws Exception {
		new ApiUuid(net) {
			public void onSuccess(String code) { got.add(code); }
			public void onFailure(int status, String body) { got.add(status + " " + body); }
		}.connect(HttpConstants.getUuidBaseUrl(false) + "?uuid=" + uuid);
		return (String) next();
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
