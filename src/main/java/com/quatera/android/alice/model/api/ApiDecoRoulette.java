/*
 * Fetches deco roulette data with a plain GET, sending no X-CSUM header and checking none on the
 * reply. A 2xx body is given to onGetDecoRoulette both as raw bytes and as the DecoRoulette built
 * from it; other statuses, transport failure (-1), cancellation (-2) and exceptions (0) go to
 * onFailure.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.quatera.android.alice.framework.Platform;

public abstract class ApiDecoRoulette
{
    private final Net net;

    public ApiDecoRoulette(final Net net)
    {
        this.net = net;
    }

    /**
     * Nothing here catches errors from setting up or sending the request, so they reach the
     * caller.
     */
    public void conect(String url)
    {
        HttpRequest req = new HttpRequest("GET");
        req.setUrl(url);

        HttpResponseListener res = new HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(final HttpResponse httpResponse)
            {
                try
                {
                    int status = httpResponse.getStatus().getStatusCode();
                    // Any 2xx status is accepted, since the division drops the last two digits.
                    if (status / 100 != 2)
                    {
                        ApiDecoRoulette.this.onFailure(status, "");
                    }
                    else
                    {
                        byte[] bytes = httpResponse.getResult();
                        Platform.logF("api:decoRoulette / length: %d", bytes.length);
                        // An exception here or inside onGetDecoRoulette reports status 0, with
                        // getResultAsString as the body.
                        DecoRoulette decoRoulette = DecoRoulette.create(bytes);
                        ApiDecoRoulette.this.onGetDecoRoulette(bytes, decoRoulette);
                    }
                }
                catch (Exception ex)
                {
                    Platform.logE("api:decoRoulette / error ", ex);
                    ApiDecoRoulette.this.onFailure(0, httpResponse.getResultAsString());
                }
            }

            @Override
            public void failed(final Throwable t)
            {
                Platform.log("api:decoRoulette / response failed/ " + t.getMessage());
                ApiDecoRoulette.this.onFailure(-1, "");
            }

            @Override
            public void cancelled()
            {
                Platform.log("api:decoRoulette / response cancel");
                ApiDecoRoulette.this.onFailure(-2, "");
            }
        };

        Platform.log("api:decoRoulette / url= " + req.getUrl());
        net.sendHttpRequest(req, res);
    }

    public abstract void onGetDecoRoulette(byte[] body, DecoRoulette decoRoulette);

    public abstract void onFailure(int status, String body);
}
