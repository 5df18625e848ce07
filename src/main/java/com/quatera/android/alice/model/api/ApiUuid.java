/*
 * Requests a six-character identifier with a GET that carries an X-CSUM hash of the URL. Success
 * requires a 2xx status, a body of exactly six characters, and a matching checksum whenever the
 * response supplies one. Every other outcome goes to onFailure, and for non-2xx or wrong-length
 * bodies the body text is passed along so the caller can inspect it.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

public abstract class ApiUuid {
	public static final String EXISIT_CODE = "already_exist_uuid";
	private final Net net;

	public ApiUuid(Net net) {
		this.net = net;
	}

	public void connect(String url) throws Exception {
		if (!Platform.isConnected()) {
			Platform.log("network offline");
			onFailure(-9999, "");
		} else {
			Net.HttpRequest req = new Net.HttpRequest("GET");
			req.setUrl(url);

			String hash = HashUtil.makeHash(url);
			// The header is added through the headers map rather than setHeader.
			req.getHeaders().put("X-CSUM", hash);

			Net.HttpResponseListener res = new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					try {
						// The body is read before the status so error responses can forward their
						// text to onFailure.
						String responseText = httpResponse.getResultAsString();
						Platform.log("api:uuid / response body\n" + responseText);

						int status = httpResponse.getStatus().getStatusCode();
						if (status / 100 != 2) {
							onFailure(status, responseText);
						} else {
							int len = responseText.length();
							Platform.log("api:uuid / response text length = " + len);

							// The length test runs before the checksum test, so a seven-character
							// body fails with code 0 even if its hash would match.
							if (len != 6) {
								Platform.log("api:uuid / error response text length != 6");
								onFailure(0, responseText);
							} else {
								String xcsum = httpResponse.getHeader("X-CSUM");
								if (xcsum != null) {
									String hash = HashUtil.makeHash(responseText);
									if (!xcsum.equalsIgnoreCase(hash)) {
										Platform.log("api:uuid / error hash");
										onFailure(0, responseText);
										return;
									}
								}

								onSuccess(responseText);
							}
						}
					} catch (Exception ex) {
						Platform.logE("api:uuid / error", ex);
						onFailure(0, "");
					}
				}

				@Override
				public void failed(Throwable t) {
					Platform.log("api:uuid / response failed/" + t.getMessage());
					onFailure(-1, "");
				}

				@Override
				public void cancelled() {
					Platform.log("api:uuid / response cancel");
					onFailure(-2, "");
				}
			};

			Platform.log("api:uuid / url= " + req.getUrl());
			net.sendHttpRequest(req, res);
		}
	}

	public abstract void onSuccess(String responseText);

	public abstract void onFailure(int statusCode, String errorMessage);
}
