/*
 * Requests a coupon from a remote service for the current user, grants its coins, hearts and
 * decoration to UserData, and reports the outcome in message dialogs. requestCoupon builds a
 * timestamped, salted query and sends it through ApiCouponRequest. The callback is routed to
 * receiveCoupon and showResult, or to the not-found or failure dialogs. User-data changes and
 * dialogs are posted to the game thread through Platform.runGameThread. Subclasses supply
 * setHelpWebViewVisible, which each dialog calls with true when it closes.
 */
package com.quatera.android.alice.gameobject.help;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiCouponRequest;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.RandomUtil;

import java.util.HashMap;
import java.util.Map;

abstract class CouponManager {
    private final String platform;
    private static final String APP_ID = "8";

    /**
     * Any platform type other than iOS, including desktop or web, is reported as android.
     */
    public CouponManager(Application.ApplicationType platformType) {
        switch (platformType) {
            case iOS:
                platform = "ios";
                break;
            default:
                platform = "android";
                break;
        }
    }

    void requestCoupon(final RootStage rootStage) {
        final UserData usr = rootStage.userData;
        final String param = buildRequestCouponParameters(usr.uuid, usr.coin, usr.heart);

        // An empty query string is treated as a build failure and answered with the not-found
        // dialog instead of a request.
        if (param.isEmpty()) {
            Platform.logF("Fail to build query string: %s %s %s %s", platform, usr.uuid,
                    usr.coin, usr.heart);
            showNotFoundDialog(rootStage);
        } else {
            final String url = HttpConstants.COUPON_REQUEST_URL + "?" + param;
            Platform.logF("coupon request URL: %s", url);

            final ApiCouponRequest api = new ApiCouponRequest(Gdx.net) {
                @Override
                public void onGetCoupon(ApiCouponRequest.Coupon coupon) {
                    // A null or empty coupon counts as not found. A coupon is granted only after
                    // checkHash succeeds, and a mismatch goes to onFailure with status -1000, so
                    // the user sees the failure dialog.
                    if (coupon == null || coupon.isEmpty(rootStage)) {
                        onCouponNotFound();
                    } else {
                        if (coupon.checkHash()) {
                            Platform.logF("coupon data: coin %d, vc %d, deco %d", coupon.coin, coupon.vc, coupon.deco);
                            receiveCoupon(rootStage, coupon);
                            // hasDeco is evaluated here, on the callback's thread, to decide
                            // whether the result text mentions the decoration.
                            showResult(rootStage, coupon, coupon.hasDeco(rootStage));
                        } else {
                            Platform.log("hash error");
                            onFailure(-1000, "");
                        }
                    }
                }

                @Override
                public void onFailure(int status, String responseBody) {
                    Platform.log("http error(requestCoupon) : status " + status);
                    Platform.log("http error(requestCoupon) : body " + responseBody);
                    showFailureDialog(rootStage);
                }

                @Override
                public void onCouponNotFound() {
                    showNotFoundDialog(rootStage);
                }
            };
            // An exception thrown by connect itself goes through the same onFailure path, with
            // status -1001.
            try {
                api.connect(url);
            } catch (Exception ex) {
                Platform.logE("coupon request error.", ex);
                api.onFailure(-1001, "");
            }
        }
    }

    private void receiveCoupon(final RootStage rootStage, final ApiCouponRequest.Coupon coupon) {
        final UserData usr = rootStage.userData;
        // Granting runs on the game thread and ends by requesting a save through saveDataManager.
        Platform.runGameThread(new Runnable() {
            @Override
            public void run() {
                // Zero or negative amounts are skipped rather than passed to addCoin or addHeart.
                if (coupon.coin > 0) {
                    usr.addCoin(coupon.coin);
                }
                if (coupon.vc > 0) {
                    usr.addHeart(coupon.vc);
                }
                MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(coupon.deco);
                // The decoration is added to the warehouse as one unit only when hasDeco allows
                // it; otherwise its market data, or the fact that none was found, is logged.
                if (coupon.hasDeco(rootStage)) {
                    usr.addWarehouse(coupon.deco, 1);
                } else {
                    if (msd != null) {
                        Platform.log("can not add deco.");
                        Platform.logF("msd.id: %d", msd.id);
                        Platform.logF("msd.group_code: %b, ", msd.group_code);
                        Platform.logF("msd.purchase_limit: %d", msd.purchase_limit);
                    } else {
                        Platform.logF("msd is null. id %d", coupon.deco);
                    }
                }
                rootStage.saveDataManager.requestSave();
            }
        });
    }

    /**
     * Builds one entry per granted reward from n91content and, when isDecoAdd is set, an entry
     * from n157content with the decoration name. The vc and deco entries are each preceded by a
     * separator. With coin 0, vc 0 and no decoration the content stays empty, and the not-found
     * dialog is shown instead.
     */
    private void showResult(RootStage rootStage, ApiCouponRequest.Coupon coupon, boolean isDecoAdd) {
        final LocalizableUtil lu = rootStage.localizableUtil;
        final String title = lu.getText("n91title");
        StringBuilder contentSb = new StringBuilder();
        if (coupon.coin > 0) {
            contentSb.append(lu.getText("n91content", getCoinText(rootStage.gameData.lang), String.valueOf(coupon.coin)));
        }
        if (coupon.vc > 0) {
            contentSb.append("\\n");
            contentSb.append(lu.getText("n91content", getHeartText(rootStage.gameData.lang), String.valueOf(coupon.vc)));
        }
        if (isDecoAdd) {
            contentSb.append("\\n");
            MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(coupon.deco);
            contentSb.append(lu.getText("n157content", msd.getName(rootStage)));
        }
        final String content = contentSb.toString();

        if (content.isEmpty()) {
            showNotFoundDialog(rootStage);
        } else {
            showMessageDialog(rootStage, title, content);
        }
    }

    /**
     * Returns the Japanese label when lang is JA and the English word for every other language.
     */
    private String getCoinText(GameData.Lang lang) {
        if (lang == GameData.Lang.JA) {
            return "コイン";
        } else {
            return "coin";
        }
    }

    private String getHeartText(GameData.Lang lang) {
        if (lang == GameData.Lang.JA) {
            return "ハート";
        } else {
            return "heart";
        }
    }

    /**
     * Produces a query string with tstamp in whole seconds since the epoch, the platform name,
     * app_ver, uuid and APP_ID. It adds the coin count, the heart count under the key jewel, and a
     * salt from RandomUtil.makeRandomText(6). HashMap gives no fixed parameter order, and the
     * timestamp and salt vary between calls.
     */
    String buildRequestCouponParameters(final String uuid, final int coin, final int heart) {
        if (platform.isEmpty()) {
            return "";
        } else {
            Map<String, String> params = new HashMap<String, String>();
            long timestamp = System.currentTimeMillis() / 1000;
            params.put("tstamp", String.valueOf(timestamp));
            params.put("platform", platform);
            params.put("app_ver", "1.5");
            params.put("uuid", uuid);
            params.put("app_id", APP_ID);
            params.put("coin", String.valueOf(coin));
            params.put("jewel", String.valueOf(heart));
            String salt = RandomUtil.makeRandomText(6);
            params.put("salt", salt);

            return HttpParametersUtils.convertHttpParameters(params);
        }
    }

    private void showNotFoundDialog(final RootStage rootStage) {
        Platform.log("coupon is not found");
        final String title = rootStage.localizableUtil.getText("n92title");
        final String content = rootStage.localizableUtil.getText("n92content");
        showMessageDialog(rootStage, title, content);
    }

    private void showFailureDialog(final RootStage rootStage) {
        Platform.log("coupon failure");
        final String title = rootStage.localizableUtil.getText("n65title");
        final String content = rootStage.localizableUtil.getText("n65content");
        showMessageDialog(rootStage, title, content);
    }

    /**
     * Dialogs are created on the game thread. The subclassed MessageScene hides the wait layer
     * when shown. On close it runs the caller's onClose, if given, and then calls
     * setHelpWebViewVisible(true).
     */
    private void showMessageDialog(final RootStage rootStage, final String title, final String content) {
        Platform.runGameThread(new Runnable() {
            @Override
            public void run() {
                new MessageScene(rootStage, title, content) {
                    @Override
                    public void closeScene(final Runnable onClose) {
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                if (onClose != null) {
                                    onClose.run();
                                }
                                setHelpWebViewVisible(true);
                            }
                        };
                        super.closeScene(run);
                    }

                    @Override
                    public void showScene(boolean skipAnimation, Runnable onShow) {
                        rootStage.gameData.waitLayer.setVisible(false);
                        super.showScene(skipAnimation, onShow);
                    }
                }.showScene(false);
            }
        });
    }

    /**
     * Builds the same parameters as buildRequestCouponParameters, except that no salt is added.
     */
    String buildSendResultParameters(final String uuid, final int coin, final int heart) {
        if (platform.isEmpty()) {
            return "";
        } else {
            Map<String, String> params = new HashMap<String, String>();
            final long timestamp = System.currentTimeMillis() / 1000;
            params.put("tstamp", String.valueOf(timestamp));
            params.put("platform", platform);
            params.put("app_ver", "1.5");
            params.put("uuid", uuid);
            params.put("app_id", APP_ID);
            params.put("coin", String.valueOf(coin));
            params.put("jewel", String.valueOf(heart));
            return HttpParametersUtils.convertHttpParameters(params);
        }
    }

    abstract void setHelpWebViewVisible(boolean visible);
}
