/*
 * Looks up a coupon with a GET signed by the URL hash in X-CSUM and turns the reply into one of
 * three callbacks: onCouponNotFound for the fixed not-found body, onGetCoupon for any other
 * accepted body, or onFailure. Coupon holds the parsed amounts and answers whether it carries a
 * deco the user may still receive, whether it grants nothing, and whether its hash matches its
 * salt. Failure codes are the HTTP status for non-2xx, 0 for a reply hash mismatch or handler
 * exception, -1 for transport failure and -2 for cancellation.
 */
package com.quatera.android.alice.model.api;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.HashUtil;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

public abstract class ApiCouponRequest
{
    private final Net net;

    public ApiCouponRequest(final Net net)
    {
        this.net = net;
    }

    /**
     * Exceptions while building the request, such as hashing the URL, propagate to the caller
     * instead of reaching onFailure.
     */
    public void connect(String url) throws Exception
    {
        HttpRequest req = new HttpRequest("GET");
        req.setUrl(url);
        String hash = HashUtil.makeHash(url);
        req.getHeaders().put("X-CSUM", hash);

        HttpResponseListener res = new HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(final HttpResponse httpResponse)
            {
                try
                {
                    int status = httpResponse.getStatus().getStatusCode();
                    // Integer division accepts the whole 2xx range: 204 / 100 is 2, while 302 /
                    // 100 is 3.
                    if (status / 100 != 2)
                    {
                        ApiCouponRequest.this.onFailure(status, "");
                    }
                    else
                    {
                        String body = httpResponse.getResultAsString();
                        String xcsum = httpResponse.getHeader("X-CSUM");
                        // The reply checksum is optional; without an X-CSUM header the body is
                        // used unchecked.
                        if (xcsum != null)
                        {
                            String hash = HashUtil.makeHash(body);
                            if (!xcsum.equalsIgnoreCase(hash))
                            {
                                Platform.log("api:getCoupon / error hash");
                                ApiCouponRequest.this.onFailure(0, "");
                                return;
                            }
                        }

                        Platform.log("api:getCoupon / body=" + body);
                        // The match ignores case but not surrounding whitespace, so a body with a
                        // trailing newline goes to Coupon.create instead.
                        if (COUPON_NOT_FOUND_RESPONSE.equalsIgnoreCase(body))
                        {
                            ApiCouponRequest.this.onCouponNotFound();
                        }
                        else
                        {
                            // create returns null when parsing fails, so onGetCoupon may receive
                            // null.
                            Coupon coupon = Coupon.create(body);
                            ApiCouponRequest.this.onGetCoupon(coupon);
                        }
                    }
                }
                catch (Exception ex)
                {
                    Platform.logE("api:getCoupon / error ", ex);
                    ApiCouponRequest.this.onFailure(0, "");
                }
            }

            @Override
            public void failed(final Throwable t)
            {
                Platform.log("api:getCoupon / response failed/ " + t.getMessage());
                ApiCouponRequest.this.onFailure(-1, "");
            }

            @Override
            public void cancelled()
            {
                Platform.log("api:getCoupon / response cancel");
                ApiCouponRequest.this.onFailure(-2, "");
            }
        };

        Platform.log("api:getCoupon / url= " + req.getUrl());
        net.sendHttpRequest(req, res);
    }

    public abstract void onCouponNotFound();

    public abstract void onGetCoupon(Coupon coupon);

    public abstract void onFailure(int status, String body);

    public static class Coupon
    {
        public final String hash;
        public final String salt;
        public final int coin;
        public final int vc;
        public final int deco;
        /**
         * Cached answer of hasDeco: null until the first call, then kept for the life of this
         * Coupon even if the user's deco count changes later.
         */
        private Boolean hasDeco;

        private Coupon(JsonValue json)
        {
            this.hash = json.getString("hash");
            this.salt = json.getString("salt");
            this.coin = json.getInt("coin");
            this.vc = json.getInt("vc");
            this.deco = json.getInt("deco");
        }

        /**
         * Any parse or missing-field exception is swallowed and null returned.
         */
        static Coupon create(final String jsonString)
        {
            Coupon coupon = null;
            try
            {
                JsonValue json = new JsonReader().parse(jsonString);
                coupon = new Coupon(json);
            }
            catch (Exception e)
            {
                // nop
            }
            return coupon;
        }

        public boolean hasDeco(RootStage rootStage)
        {
            if (hasDeco != null)
                return hasDeco;

            MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(deco);
            if (msd == null)
            {
                hasDeco = false;
                return false;
            }

            // A market entry with id 0 also counts as no deco.
            if (msd.id == 0)
            {
                hasDeco = false;
                return false;
            }

            UserData usr = rootStage.userData;
            // A purchase_limit of 0 means unlimited; otherwise one more copy must fit: limit 3
            // with 2 owned gives 3 < 3, false, so the deco counts, while 3 owned gives 3 < 4 and
            // excludes it.
            if (msd.purchase_limit != 0 && msd.purchase_limit < usr.getDecoCount(msd.id) + 1)
            {
                hasDeco = false;
                return false;
            }
            else
            {
                hasDeco = true;
                return true;
            }
        }

        public boolean isEmpty(RootStage rootStage)
        {
            // Short-circuiting means hasDeco, and its cache, is only touched when coin and vc are
            // both 0.
            return coin == 0 && vc == 0 && !hasDeco(rootStage);
        }

        public boolean checkHash()
        {
            String localHash;
            try
            {
                // The hash input is the coupon's salt followed by COUPON_SALT; either checked
                // exception from HashUtil yields false.
                localHash = HashUtil.makePlainHash(salt + COUPON_SALT);
            }
            catch (MalformedURLException e)
            {
                return false;
            }
            catch (NoSuchAlgorithmException e)
            {
                return false;
            }
            // Unlike the reply checksum tests, this comparison is case-sensitive.
            return hash.equals(localHash);
        }
    }

    private static final String COUPON_NOT_FOUND_RESPONSE = "j0:c0";
    private static final String COUPON_SALT = "COUPON_SALT_PLACEHOLDER";
}
