/*
 * Approves a friend with a GET carrying the URL hash in X-CSUM, and succeeds only when the reply,
 * after an optional checksum test, trims to SUCCESS in any letter case. onFailure gets -9999 when
 * offline, the status for non-2xx, 0 with the trimmed body for any other reply, 0 with an empty
 * body for a hash mismatch or exception, -1 for transport failure and -2 for cancellation.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

public abstract class ApiFriendApprove {
	private final Net net;

	public ApiFriendApprove(Net net) {
		this.net = net;
	}

	/**
	 * Errors from hashing the URL propagate to the caller, while the offline case returns before
	 * any request is made.
	 */
	public void connect(String url) throws Exception {
		if (!Platform.isConnected()) {
			Platform.log("network offline");
			onFailure(-9999, "");
			return;
		}

		HttpRequest req = new HttpRequest("GET");
		req.setUrl(url);
		String hash = HashUtil.makeHash(url);
		req.getHeaders().put("X-CSUM", hash);

		HttpResponseListener res = new HttpResponseListener(){
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				try {
					int status = httpResponse.getStatus().getStatusCode();
					if (status / 100 != 2) {
						ApiFriendApprove.this.onFailure(status, "");
					} else {
						String result = httpResponse.getResultAsString();
						String xcsum = httpResponse.getHeader("X-CSUM");
						if (xcsum != null) {
							// The checksum covers the untrimmed reply, while the success test
							// below uses the trimmed one.
							String hash = HashUtil.makeHash(result);
							if (!xcsum.equalsIgnoreCase(hash)) {
								Platform.log("api:FriendApprove / error hash");
								ApiFriendApprove.this.onFailure(0, "");
								return;
							}
						}

						String body = result.trim();
						Platform.log("api:FriendApprove / body=" + body);

						// Comparing ignoring case also accepts success or Success.
						if (!SUCCESS_RESPONSE.equalsIgnoreCase(body)) {
							ApiFriendApprove.this.onFailure(0, body);
						} else {
							ApiFriendApprove.this.onSuccess();
						}
					}
				} catch (Exception ex) {
					Platform.logE("api:FriendApprove / error", ex);
					ApiFriendApprove.this.onFailure(0, "");
				}
			}

			@Override
			public void failed(Throwable t) {
				Platform.log("api:FriendApprove / response failed/" + t.getMessage());
				ApiFriendApprove.this.onFailure(-1, "");
			}

			@Override
			public void cancelled() {
				Platform.log("api:FriendApprove / response cancel");
				ApiFriendApprove.this.onFailure(-2, "");
			}
		};

		Platform.log("api:FriendApprove / url= " + req.getUrl());
		net.sendHttpRequest(req, res);
	}

	public abstract void onSuccess();

	public abstract void onFailure(int status, String body);

	public static final String SUCCESS_RESPONSE = "SUCCESS";
}
