/*
 * Fetches a friend list over HTTP GET and hands the caller either parsed Friend objects or a
 * numeric failure code. connect puts a hash of the URL in an X-CSUM request header. The listener
 * checks the status, verifies the response checksum when the server sends one, then parses the
 * body as a property-list array of dictionaries. Subclasses get the outcome through onSuccess or
 * onFailure, which may run later from the HTTP listener rather than during connect. Failure codes
 * are -9999 offline, -1 transport failure, -2 cancelled, 0 for a local check or parse failure, and
 * otherwise the HTTP status.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiFriendList {
    private final Net net;

    public ApiFriendList(final Net net) {
        this.net = net;
    }

    /**
     * Exceptions raised while building or sending the request reach the caller; only errors inside
     * the response listener become onFailure calls.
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
                        // Integer division groups statuses by hundreds: 204 / 100 is 2 and passes,
                        // while 304 or 404 give 3 or 4 and fail.
                        if (status / 100 != 2) {//200番台以外はエラー
                            String errorText = "";
                            try {
                                byte[] bodyBytes = httpResponse.getResult();
                                if(bodyBytes != null) {
                                    Platform.log("error / body length=" + bodyBytes.length);
                                    // The error body is decoded for the caller; if reading it
                                    // throws, errorText stays empty and onFailure still runs with
                                    // the status.
                                    errorText = new String(bodyBytes, "UTF-8");
                                } else {
                                    Platform.log("error / body is empty");
                                }
                            } catch (Exception ex) {
                                Platform.logE("error", ex);
                            }
                            onFailure(status, errorText);
                        } else {//200番台はエラーじゃない
                            //CSUM CHECK
                            String xcsum = httpResponse.getHeader("X-CSUM");
                            byte[] bindata = httpResponse.getResult();
                            // A missing X-CSUM header skips verification; when present it must
                            // match the hash of the body text, ignoring case, or the raw text goes
                            // to onFailure with code 0.
                            if (xcsum != null) {
                                String hash = HashUtil.makeHash(new String(bindata, "UTF-8"));
                                if (!xcsum.equalsIgnoreCase(hash)) {
                                    Platform.log("api:friendlist / error hash");
                                    onFailure(0, new String(bindata, "UTF-8"));
                                    return;
                                }
                            }
                            byte[] decodeData = null;
                            List<Friend> friends = new ArrayList<>();
                            try {
                                Platform.log("body:\n" + new String(bindata, "UTF-8"));
                                decodeData = bindata;
                                // The root must be an NSArray whose elements are all NSDictionary;
                                // any other shape makes a cast throw and ends in onFailure(0, "")
                                // with no partial list delivered.
                                NSArray array = (NSArray)PropertyListParser.parse(decodeData);
                                for(NSObject nso : array.getArray()) {
                                    NSDictionary row = (NSDictionary)nso;
                                    Friend f = new Friend(row);
                                    friends.add(f);
                                }
                            } catch (Exception e) {
                                onFailure(0, "");
                                return;
                            }
                            // The unmodified response bytes are passed along with the parsed list.
                            onSuccess(friends, decodeData);
                        }
                    } catch (Exception ex) {
                        Platform.logE("api:friendlist / error", ex);
                        onFailure(0, "");
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Platform.log("api:friendlist / response failed/"+t.getMessage());
                    onFailure(-1, "");
                }

                @Override
                public void cancelled() {
                    Platform.log("api:friendlist / response cancel");
                    onFailure(-2, "");
                }
            };
            Platform.log("api:friendlist / url= " + req.getUrl());
            net.sendHttpRequest(req, res);
        }
    }

    public abstract void onSuccess(List<Friend> friends, byte[] body);
    public abstract void onFailure(int response, String body);

}
