/*
 * Downloads an encrypted invitation with a plain GET, decrypts it, and returns both the decoded
 * Invitation and the raw bytes. No X-CSUM header is added, and the request goes out through
 * Gdx.net. Only status 200 goes on to CryptUtil.decryptDat and the Invitation constructor. An
 * exception from either is logged and reported as onFailure with status 200 and the raw body.
 * Offline, transport failure and cancel map to -9999, -1 and -2, each with a null body.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.InviteCampaignManager;
import com.quatera.android.alice.utils.CryptUtil;

public abstract class ApiS3Invitation {
    private Net net;

    public ApiS3Invitation(final Net net) {
        this.net = net;
    }

    public void connect(final String url) {
        if(!Platform.isConnected()) {
            onFailure(-9999, null);
        } else {
            final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
            req.setUrl(url);
            final Net.HttpResponseListener res = new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = httpResponse.getStatus().getStatusCode();
                    byte[] body = httpResponse.getResult();
                    if(status != HttpStatus.SC_OK) {
                        onFailure(status, body);
                    } else {
                        try {
                            // Decryption runs before construction, so a body that fails to decrypt
                            // never reaches Invitation; onSuccess runs only after both succeed.
                            InviteCampaignManager.Invitation decoded = new InviteCampaignManager.Invitation(CryptUtil.decryptDat(body));
                            onSuccess(decoded, body);
                        } catch (Exception ex) {
                            Platform.logE("invitation error", ex);
                            onFailure(status, body);
                        }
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
            Gdx.net.sendHttpRequest(req, res);
        }
    }

    public abstract void onSuccess(InviteCampaignManager.Invitation body, byte[] rawdata);
    public abstract void onFailure(int response, byte[] body);

}
