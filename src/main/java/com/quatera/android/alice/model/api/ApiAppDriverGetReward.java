/*
 * Requests pending rewards with a GET whose URL hash goes in the X-CSUM header, then parses the
 * JSON reply and compares each row's hash with one rebuilt from the row, the reply's salt and
 * HASH_KEY. Outcomes reach the subclass through onSuccess or onFailure: the HTTP status for any
 * non-200 reply, -1 on transport failure, -2 on cancel, -3 on any exception while reading the
 * body, and -4 when message is not success.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiAppDriverGetReward {
	private final Net net;

	public ApiAppDriverGetReward(Net net) {
		this.net = net;
	}

	public void connect(String url) {
		HttpRequest req = new HttpRequest("GET");
		HttpResponseListener listener = new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse res) {
				int status = res.getStatus().getStatusCode();
				byte[] body = res.getResult();
				if (status != 200) {
					onFailure(status, body);
					return;
				}
				try {
					String jsonText = new String(body, "UTF-8");
					Platform.log(jsonText);

					JsonReader reader = new JsonReader();
					JsonValue root = reader.parse(jsonText);
					// getString without a default throws when code or message is absent, which
					// lands in the catch as -3; salt instead falls back to null.
					String code = root.getString("code");
					JsonValue rewards = root.get("reward");
					String salt = root.getString("salt", null);
					String message = root.getString("message");
					if(!"success".equalsIgnoreCase(message)) {
						onFailure(-4, body);
					} else {
						ArrayList<GetRewardResponse> rewardList = new ArrayList<GetRewardResponse>();
						for(JsonValue row : rewards.iterator()) {
							GetRewardResponse reward = new GetRewardResponse(row);
							// rewards whose hash doesn't match are skipped
							String baseText = reward.vc + reward.achieve_id + salt + HASH_KEY;
							// vc is an int, so the input is built as text: vc 50, achieve_id a1
							// and salt s give 50a1s followed by HASH_KEY, and a null salt adds the
							// four characters null.
							String makeHash = HashUtil.makePlainHash(baseText);
							if(reward.hash.equalsIgnoreCase(makeHash)) {
								rewardList.add(reward);
							} else {
								Platform.log("api appdriver hash error:id=" + reward.achieve_id);
							}
						}
						// A reply whose rows all fail the check still succeeds, with an empty
						// list.
						onSuccess(code, message, salt, rewardList);
					}
				} catch (Exception ex) {
					Platform.logE("api appdriver getreward error", ex);
					onFailure(-3, body);
				}
			}

			@Override
			public void failed(Throwable t) {
				onFailure(-1, null);
			}

			@Override
			public void cancelled() {
				onFailure(-2, null);
			}
		};

		try{
			req.setUrl(url);
			String hash = HashUtil.makeHash(url);
			req.getHeaders().put("X-CSUM", hash);
			net.sendHttpRequest(req, listener);
		} catch(Exception ex) {
			// A failure while hashing the URL or sending is only logged, so no callback reaches
			// the subclass in that case.
			Platform.logE("", ex);
		}
	}

	public abstract void onSuccess(String code, String meesage, String salt, List<GetRewardResponse> list);
	public abstract void onFailure(int httpStatus, byte[] body);

	static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";

	public static class GetRewardResponse {
		public String achieve_id;
		public int vc;
		public String hash;

		public GetRewardResponse() {}
		/**
		 * Fields are read without defaults, so a missing one throws and aborts the whole response
		 * as -3 rather than skipping the row.
		 */
		private GetRewardResponse(JsonValue row) {
			this.achieve_id = row.getString("achieve_id");
			this.vc = row.getInt("vc");
			this.hash = row.getString("hash");
			Platform.logF("%s : count=%d / hash=%s", achieve_id, vc, hash);
		}
	}
}
