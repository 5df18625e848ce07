/*
 * Asks the server for a count over a signed GET and delivers it as an int. connect adds an X-CSUM
 * header made from the URL. The listener accepts only an exact 200 status and parses the whole
 * body as a decimal integer. Failures pass the raw body bytes, or null for -9999 offline, -1
 * transport failure and -2 cancel.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.utils.HashUtil;

public abstract class ApiInvitationGetApply {
    private Net net;

    public ApiInvitationGetApply(final Net net) {
        this.net = net;
    }

    /**
     * Exceptions raised while building or sending the request are only logged, so in that case
     * neither callback runs.
     */
    public void connect(final String url) {
        try {
            if (!Platform.isConnected()) {
                onFailure(-9999, null);
            } else {
                final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
                req.setUrl(url);
                final String hash = HashUtil.makeHash(url);
                req.getHeaders().put("X-CSUM", hash);
                final Net.HttpResponseListener res = new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int status = httpResponse.getStatus().getStatusCode();
                        byte[] body = httpResponse.getResult();
                        // Only exactly 200 counts as success here, so 204 or any other 2xx code
                        // fails with its status.
                        if (status != HttpStatus.SC_OK) {
                            onFailure(status, body);
                        } else {
                            int count;
                            try {
                                // parseInt does not trim, so a body of "12" gives 12, but "12\n"
                                // or an empty or null body fails with status 200 and the raw
                                // bytes.
                                count = Integer.parseInt(new String(body, "UTF-8"));
                            } catch (Exception e) {
                                onFailure(status, body);
                                return;
                            }
                            onSuccess(count);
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
                net.sendHttpRequest(req, res);
            }
        } catch (Exception ex) {
            Platform.logE("api invitation get_apply", ex);
        }
    }

    public abstract void onSuccess(int count);
    public abstract void onFailure(int response, byte[] body);

}
