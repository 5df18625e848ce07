/*
 * Asks the server whether this app must update: the GET carries the URL hash in X-CSUM, and a 2xx
 * reply, trimmed and checked against the reply's X-CSUM when present, is parsed into ForceUpdate
 * and handed to onSuccess. onFailure gets -4 when the request hash cannot be made, the status for
 * non-2xx, 0 for a hash mismatch or handler exception, -1 for transport failure and -2 for
 * cancellation.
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
import com.quatera.android.alice.utils.NumberUtil;

public abstract class ApiForceUpdate {
	private final Net net;

	public ApiForceUpdate(Net net) {
		this.net = net;
	}

	public void connect(String url) {
		HttpRequest req = new HttpRequest("GET");
		req.setUrl(url);
		// Hashing errors are caught here, so they end in onFailure(-4) and no request is sent.
		try {
			String hash = HashUtil.makeHash(url);
			req.getHeaders().put("X-CSUM", hash);
		} catch(Exception ex) {
			Platform.logE("api:ForceUpdate / error", ex);
			onFailure(-4, "");
			return;
		}

		HttpResponseListener res = new HttpResponseListener(){
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				try {
					int status = httpResponse.getStatus().getStatusCode();
					if (status / 100 != 2) {
						ApiForceUpdate.this.onFailure(status, "");
					} else {
						// Trimming comes before the hash check, so the checksum is compared
						// against the trimmed text.
						String body = httpResponse.getResultAsString().trim();
						String xcsum = httpResponse.getHeader("X-CSUM");
						if (xcsum != null) {
							String hash = HashUtil.makeHash(body);
							if (!xcsum.equalsIgnoreCase(hash)) {
								Platform.log("api:ForceUpdate / error hash");
								ApiForceUpdate.this.onFailure(0, "");
								return;
							}
						}

						Platform.log("api:ForceUpdate / body=" + body);

						// create yields null on unparsable JSON or a missing field, and that null
						// still goes to onSuccess.
						ForceUpdate forceUpdate = ForceUpdate.create(body);
						ApiForceUpdate.this.onSuccess(forceUpdate);
					}
				} catch (Exception ex) {
					Platform.logE("api:ForceUpdate / error", ex);
					ApiForceUpdate.this.onFailure(0, "");
				}
			}

			@Override
			public void failed(Throwable t) {
				Platform.log("api:ForceUpdate / response failed/ " + t.getMessage());
				ApiForceUpdate.this.onFailure(-1, "");
			}

			@Override
			public void cancelled() {
				Platform.log("api:ForceUpdate / response cancel");
				ApiForceUpdate.this.onFailure(-2, "");
			}
		};

		Platform.log("api:ForceUpdate / url= " + req.getUrl());
		net.sendHttpRequest(req, res);
	}

	public static class ForceUpdate {
		public final String version;
		public final int force;

		private ForceUpdate(JsonValue json) {
			this.version = json.getString("version");
			this.force = json.getInt("force");
		}

		static ForceUpdate create(String jsonString) {
			ForceUpdate update = null;
			try{
				JsonValue json  = new JsonReader().parse(jsonString);
				update = new ForceUpdate(json);
			} catch (Exception e) {
				// nop
			}
			return update;
		}

		/**
		 * Only force equal to 1 can demand an update, and only when NumberUtil.floatCompare
		 * returns a negative result for the local version against the remote one.
		 */
		public boolean isForceUpdate() {
			if(force == CHECK_VERSION) {
				// Versions are parsed as decimals, so a remote 1.10 reads as 1.1, numerically
				// below the local 1.5; a non-numeric version throws NumberFormatException to the
				// caller.
				float remoteVersion = Float.parseFloat(version);
				// version of this app
				float localVersion = Float.parseFloat("1.5");
				int result = NumberUtil.floatCompare(localVersion, remoteVersion);
				if(result < 0) return true;
			}
			return false;
		}

		private static final int CHECK_VERSION = 1;
	}

	public abstract void onSuccess(ForceUpdate forceUpdate);
	public abstract void onFailure(int status, String body);
}
