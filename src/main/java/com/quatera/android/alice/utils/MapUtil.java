/*
 * Syncs the friend list and uploads farm data. refreshFriendListAndSave queries the friend-list
 * endpoint with profile and device parameters. On success it stores the raw body at
 * save/friend.dat, and on failure it deletes that file; in both cases it then calls the given
 * Runnable through Platform.runGameThread. getLocalFriendList parses that cached file as a plist
 * array of dictionaries, building one Friend each, and sendMapData uploads a copy of the save
 * data.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiFriendList;
import com.quatera.android.alice.model.api.ApiUploadFarm;
import com.quatera.android.alice.model.api.Friend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapUtil {
	private static final String FRIEND_LIST_PATH = "save/friend.dat";

	public static void refreshFriendListAndSave(final RootStage rootStage, final Runnable run) {
		final UserData user = rootStage.userData;
		ApiFriendList api = new ApiFriendList(Gdx.net) {
			@Override
			public void onSuccess(List<Friend> friends, final byte[] body) {
				Platform.log("ApiFriendList#onSuccess");
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						// A failed save is only logged; run is still called afterwards.
						try {
							StorageUtil.save(rootStage, FRIEND_LIST_PATH, body);
						} catch (Exception ex) {
							Platform.logE("refreshFriendListAndSave error", ex);
						}
						run.run();
					}
				});
			}

			@Override
			public void onFailure(int status, String body) {
				Platform.log("ApiFriendList#onFailure status=" + status + "\n" + body);
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Any delete error is ignored so that run still fires.
							StorageUtil.delete(rootStage, FRIEND_LIST_PATH);
						} catch (Exception ex) {
						}
						run.run();
					}
				});
			}
		};

		try {
			long now = System.currentTimeMillis();
			Locale current = Locale.getDefault();
			String country = current.getCountry();
			String language = current.getLanguage();
			// LinkedHashMap keeps insertion order, so the query string lists the parameters in the
			// order they are put.
			Map<String, String> params = new LinkedHashMap<>();
			params.put("code", user.getCode());
			params.put("name", user.name);
			params.put("lv", Integer.toString(user.lv));
			// vip is only sent when a purchase time has been recorded.
			if(user.lastPurchase > 0) {
				String vip = "vip";
				if(now - user.lastPurchase < -1702967296L) {
					vip = "ip";
				}
				params.put("vip", vip);
			}
			params.put("platform", HttpConstants.getOsName());
			params.put("model", rootStage.environment.getModelName());
			params.put("os", rootStage.environment.getOsVersion());
			params.put("lang", language);
			params.put("country", country);
			params.put("app_ver", "1.5");
			// The timestamp is sent in whole seconds.
			params.put("tstamp", Long.toString(now / 1000));
			String paramsString = HttpParametersUtils.convertHttpParameters(params);
			String url = HttpConstants.getFriendListBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
			api.connect(url);
		} catch (Exception ex) {
			// If building or starting the request throws here, the error is only logged and run is
			// not called from this method.
			Platform.logE("refreshFriendListAndSave#connect() error", ex);
		}
	}

	public static List<Friend> getLocalFriendList(RootStage rootStage) {
		List<Friend> result = new ArrayList<>();
		try {
			byte[] friendListData = StorageUtil.load(rootStage, FRIEND_LIST_PATH);
			NSArray root = (NSArray) PropertyListParser.parse(friendListData);
			for (NSObject row : root.getArray()) {
				NSDictionary dict = (NSDictionary) row;
				Friend friend = new Friend(dict);
				result.add(friend);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static void sendMapData(RootStage rootStage, UserData user, ApiUploadFarm mapDataHttp) {
		try {
			String code = user.getCode();
			if(code != null && !code.isEmpty()){
				// Uploads only for a non-empty code, and only once the stage user's tutorial value
				// reaches 100.
				if (rootStage.userData.tutorial >= 100) {
					String url = HttpConstants.getUploadFarmDataBaseUrl(user.isDebugMode());
					String json = user.getSaveData();
					// Rebuilds a separate UserData from the serialized save and blanks its uuid,
					// so the uploaded JSON carries an empty uuid while user keeps its own.
					UserData sendUser = new UserData(rootStage.dataHolders, json);
					sendUser.uuid = "";
					String sendJson = sendUser.getSaveData();
					mapDataHttp.connect(url, sendJson, code);
				}
			}
		} catch (Exception ex) {
			Platform.logE("send farm error", ex);
		}
	}
}
