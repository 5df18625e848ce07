/*
 * Sends a GET request for a friend remove action and succeeds only when the server's reply text is
 * SUCCESS. The URL is hashed into an X-CSUM request header. On a 2xx reply the listener checks any
 * X-CSUM response header against a hash of the body, then trims and compares the body. Outcomes
 * arrive through onSuccess or onFailure, using -9999 offline, -1 transport failure, -2 cancel, 0
 * for checksum, content or handler errors, and the HTTP status for non-2xx replies.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

public abstract class ApiFriendRemove {
    private final Net net;
    public static final String SUCCESS_RESPONSE = "SUCCESS";

    public ApiFriendRemove(final Net net) {
        this.net = net;
    }

    /**
     * Errors raised before the request is handed to net propagate to the caller rather than
     * reaching onFailure.
     */
    public void connect(final String url) throws Exception {
        if(!Platform.isConnected()) {
            Platform.log("network offline");
            onFailure(-9999, "");
        } else {
            final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
            req.setUrl(url);
            final String hash = HashUtil.makeHash(url);
            req.getHeaders().put("X-CSUM", hash);
            final Net.HttpResponseListener res = new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        int status = httpResponse.getStatus().getStatusCode();
                        // A 3xx, 4xx or 5xx status, for example 404 / 100 giving 4, fails with
                        // that status and an empty body.
                        if (status / 100 != 2) {//200番台以外はエラー
                            onFailure(status, "");
                        } else {//200番台はエラーじゃない
                            //CSUM CHECK
                            String xcsum = httpResponse.getHeader("X-CSUM");
                            String body = httpResponse.getResultAsString();
                            // Verification runs only when the header exists, and is computed on
                            // the body before trim.
                            if (xcsum != null) {
                                String hash = HashUtil.makeHash(body);
                                if (!xcsum.equalsIgnoreCase(hash)) {
                                    Platform.log("api:FriendRemove / error hash");
                                    onFailure(0, "");
                                    return;
                                }
                            }
                            body = body.trim();
                            Platform.log("api:FriendRemove / body=" + body);

                            // The trimmed body is compared ignoring case, so "Success " passes
                            // while "FAILED" goes to onFailure(0, "FAILED").
                            if (!body.equalsIgnoreCase(SUCCESS_RESPONSE)) {
                                onFailure(0, body);
                            } else {
                                onSuccess();
                            }
                        }
                    } catch (Exception ex) {
                        Platform.logE("api:FriendRemove / error", ex);
                        onFailure(0, "");
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Platform.log("api:FriendRemove / response failed/"+t.getMessage());
                    onFailure(-1, "");
                }

                @Override
                public void cancelled() {
                    Platform.log("api:FriendRemove / response cancel");
                    onFailure(-2, "");
                }
            };
            Platform.log("api:FriendRemove / url= " + req.getUrl());
            net.sendHttpRequest(req, res);
        }
    }

    public abstract void onSuccess();
    public abstract void onFailure(int response, String body);

}
