/*
 * Wraps one libGDX HTTP request for subclasses that supply onSuccess and onFailure. The
 * constructor builds and logs the request, and connect sends it through Gdx.net. Each outcome
 * reaches exactly one callback: 2xx responses go to onSuccess, and other statuses go to onFailure
 * with the response. No network, transport errors and cancellation go to onFailure with null.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;

public abstract class AbstractHttp {
	Net.HttpRequest req;
	public AbstractHttp(String url) {
		this(url, "GET");
	}
	public AbstractHttp(String url, String method) {
		req = new Net.HttpRequest(method);
		req.setUrl(url);
		Platform.log(url);
	}
	public Net.HttpRequest getRequest() {
		return req;
	}
	public void connect() {
		// The default timeout is 30000 ms.
		connect(30 * 1000);
	}
	public void connect(int timeout) {
		if(!Platform.isConnected()){
			Platform.log("network disabled");
			// This runs synchronously, before connect returns, so the subclass sees this failure
			// on the caller's thread.
			onFailure(null);
		} else {
			req.setTimeOut(timeout);
			Net.HttpResponseListener listener = new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int status = httpResponse.getStatus().getStatusCode();
					Platform.log("http success /status=" + status);
					// Integer division keeps only the status class: 204 gives 2 and succeeds,
					// while 304 gives 3 and fails.
					if(status / 100 != 2) {
						onFailure(httpResponse);
					} else {
						onSuccess(httpResponse);
					}
				}
	
				@Override
				public void failed(Throwable t) {
					Platform.log("http failure\n" + t.getMessage());
					onFailure(null);
				}
	
				@Override
				public void cancelled() {
					Platform.log("http cancel");
					onFailure(null);
				}
			};
			Gdx.net.sendHttpRequest(req, listener);
		}
	}
	public void cancel() {
		try {
			Gdx.net.cancelHttpRequest(req);
		} catch (Exception ex) {
			Platform.logE("http cancel : failure", ex);
		}
	}
	public abstract void onSuccess(Net.HttpResponse httpResponse);
	public abstract void onFailure(Net.HttpResponse httpResponse);
}
