/*
 * Downloads a saved farm and rebuilds it as UserData: the GET carries the URL hash in X-CSUM, and
 * a 2xx reply is checked against its own X-CSUM if present, passed through SaveDataManager.decode,
 * zlib-inflated, read as UTF-8 JSON and given to the UserData constructor with the supplied
 * DataHolders. onFailure gets -9999 when offline, the status and body for non-2xx, 0 for a hash
 * mismatch or any later exception, -1 for transport failure and -2 for cancellation.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.quatera.android.alice.framework.DataHolders;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.SaveDataManager;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.HashUtil;
import com.quatera.android.alice.utils.ZlibUtil;

public abstract class ApiDownloadFarm {
	private final Net net;

	public ApiDownloadFarm(Net net) {
		this.net = net;
	}

	public void connect(String url, final DataHolders dataHolders) throws Exception {
		// The offline check returns before any request is built, so no Net callback follows a
		// -9999.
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
						ApiDownloadFarm.this.onFailure(status, httpResponse.getResultAsString());
					} else {
						byte[] bindata = httpResponse.getResult();
						String xcsum = httpResponse.getHeader("X-CSUM");
						if (xcsum != null) {
							// The checksum is computed over the body read as UTF-8 text, not over
							// the raw bytes.
							String hash = HashUtil.makeHash(new String(bindata, "UTF-8"));
							if (!xcsum.equalsIgnoreCase(hash)) {
								Platform.log("api:DownloadFarm / error hash");
								ApiDownloadFarm.this.onFailure(0, new String(bindata, "UTF-8"));
								return;
							}
						}

						Platform.log("api:DownloadFarm / size=" + bindata.length);
						// Inflate consumes the output of decode, so the two steps must stay in
						// this order.
						byte[] data = SaveDataManager.decode(bindata);

						byte[] jsonBin = ZlibUtil.inflate(data);
						String json = new String(jsonBin, "UTF-8");
						Platform.log("api:DownloadFarm / \n" + json);

						UserData user = new UserData(dataHolders, json);
						ApiDownloadFarm.this.onSuccess(user);
					}
				} catch (Exception ex) {
					Platform.logE("api:DownloadFarm / error", ex);
					ApiDownloadFarm.this.onFailure(0, httpResponse.getResultAsString());
				}
			}

			@Override
			public void failed(Throwable t) {
				Platform.log("api:DownloadFarm / response failed/" + t.getMessage());
				ApiDownloadFarm.this.onFailure(-1, "");
			}

			@Override
			public void cancelled() {
				Platform.log("api:DownloadFarm / response cancel");
				ApiDownloadFarm.this.onFailure(-2, "");
			}
		};

		Platform.log("api:DownloadFarm / url= " + req.getUrl());
		net.sendHttpRequest(req, res);
	}

	public abstract void onSuccess(UserData user);
	public abstract void onFailure(int status, String body);
}
