/*
 * Sends a friend request as a signed GET and reports success only when the server answers SUCCESS.
 * connect hashes the URL into an X-CSUM header. The listener rejects non-2xx statuses, verifies
 * any X-CSUM response header against a hash of the body, then trims the body and compares it. Any
 * other trimmed text is passed to onFailure with code 0, so callers can inspect the server's error
 * message. Other codes are -9999 offline, -1 transport failure, -2 cancel, and the HTTP status for
 * non-2xx replies.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

public abstract class ApiFriendRequest {
    private final Net net;
    public static final String SUCCESS_RESPONSE = "SUCCESS";
    /**
     * None of these error strings is read in this class; a non-SUCCESS body reaches onFailure
     * trimmed, so callers can compare it against them.
     */
    public static final String SELF_CODE_ERROR = "self code error";
    public static final String EXIST_CODE_ERROR = "exist code error";
    public static final String NO_CODE_ERROR = "no code error";
    public static final String NO_FRIEND_CODE_ERROR = "no friend code error";//該当ユーザーなし
    /**
     * These two end in an underscore and are prefixes, not whole bodies; this class does not match
     * them.
     */
    public static final String FRIEND_MAX_STARTWITH = "friend_number_over_";
    public static final String RECEIVE_MAX_STARTWITH = "receive_number_over_";

    public ApiFriendRequest(final Net net) {
        this.net = net;
    }

    /**
     * Exceptions thrown while preparing or sending the request reach the caller instead of
     * onFailure.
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
                        if (status / 100 != 2) {//200番台以外はエラー
                            onFailure(status, "");
                        } else {//200番台はエラーじゃない
                            String body = httpResponse.getResultAsString();
                            //CSUM CHECK
                            String xcsum = httpResponse.getHeader("X-CSUM");
                            // Without an X-CSUM response header no verification happens; a
                            // mismatch fails with code 0 and an empty body.
                            if (xcsum != null) {
                                String hash = HashUtil.makeHash(body);
                                if (!xcsum.equalsIgnoreCase(hash)) {
                                    Platform.log("api:friendRequest / error hash");
                                    onFailure(0, "");
                                    return;
                                }
                            }
                            body = body.trim();
                            Platform.log("api:friendRequest / body=" + body);

                            // Because of trim and the case-insensitive match, " success\n"
                            // succeeds, while text such as "self code error" goes to onFailure(0,
                            // body).
                            if (!body.equalsIgnoreCase(SUCCESS_RESPONSE)) {
                                onFailure(0, body);
                            } else {
                                onSuccess();
                            }
                        }
                    } catch (Exception ex) {
                        Platform.logE("api:friendRequest / error", ex);
                        onFailure(0, "");
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Platform.log("api:friendRequest / response failed/"+t.getMessage());
                    onFailure(-1, "");
                }

                @Override
                public void cancelled() {
                    Platform.log("api:friendRequest / response cancel");
                    onFailure(-2, "");
                }
            };
            Platform.log("api:friendRequest / url= " + req.getUrl());
            net.sendHttpRequest(req, res);
        }
    }

    public abstract void onSuccess();
    public abstract void onFailure(int response, String body);

}
