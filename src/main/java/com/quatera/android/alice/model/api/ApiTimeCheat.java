/*
 * Reads the server clock from the HTTP Date response header and reports it in epoch milliseconds.
 * connect makes no connectivity check and sends no X-CSUM header. Any 2xx reply is accepted, its
 * body is only logged, and the header is parsed by parseDateString. Non-2xx statuses fail with
 * that status, transport failure with -1, cancel with -2, and a missing or unparseable header with
 * 0.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.quatera.android.alice.framework.Platform;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ApiTimeCheat {
    private final Net net;

    public ApiTimeCheat(final Net net) {
        this.net = net;
    }

    public void connect(final String url) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
        req.setUrl(url);
        final Net.HttpResponseListener res = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    int status = httpResponse.getStatus().getStatusCode();
                    if(status / 100 != 2 ) {//200番台以外はエラー
                        onFailure(status, "");
                    } else {//200番台はエラーじゃない
                        //CSUMは無視
                        String body = httpResponse.getResultAsString();
                        Platform.log("api:TimeCheat / body=" + body);

                        //ヘッダのDate
                        String dateStr = httpResponse.getHeader("Date");
                        Platform.log("api:TimeCheat / date=" + dateStr);

                        // A null header, or one not in the expected format, throws here and is
                        // reported as onFailure(0, "").
                        Date date = parseDateString(dateStr);
                        onSuccess(date.getTime());
                    }
                } catch(Exception ex) {
                    Platform.logE("api:TimeCheat / error", ex);
                    onFailure(0, "");
                }
            }

            @Override
            public void failed(Throwable t) {
                Platform.log("api:TimeCheat / response failed/ " + t.getMessage());
                onFailure(-1, "");
            }

            @Override
            public void cancelled() {
                Platform.log("api:TimeCheat / response cancel");
                onFailure(-2, "");
            }
        };
        Platform.log("api:TimeCheat / url= " + req.getUrl());
        net.sendHttpRequest(req, res);
    }

    static Date parseDateString(String dateStr) throws ParseException {
        // The English locale makes the day and month abbreviations match whatever the device
        // locale is. A new formatter is made on each call so no instance is shared between
        // threads, as SimpleDateFormat is not thread-safe; z accepts zone names such as GMT.
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        return df.parse(dateStr);
    }

    public abstract void onSuccess(long serverTime);
    public abstract void onFailure(int response, String body);

}
