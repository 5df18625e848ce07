package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;

/**
 * Addresses of the game's server, its static files and the store pages.
 * The server's address is a setting: the system property "alice.server" (default this machine,
 * http://127.0.0.1:8765); the debug server is "alice.server.debug" (default the same). Both are read
 * once, when this class is first used. Callers append "?" and their parameters to the base URLs.
 */
public class HttpConstants {
    private static final String SERVER = System.getProperty("alice.server", "http://127.0.0.1:8765");
    private static final String DEBUG_SERVER = System.getProperty("alice.server.debug", SERVER);

    public static final String COUPON_REQUEST_URL = SERVER + "/api/coupon";

    /** Links under these prefixes stay in the in-app web view; the others open in the browser. */
    public static final String[] WEBVIEW_START = { SERVER + "/" };

    public static String getOsName() {
        return "android";
    }

    private static String api(boolean debug, String name) {
        return (debug ? DEBUG_SERVER : SERVER) + "/api/" + name;
    }

    /** A static file in the given language (ja, en, ko or zh). */
    private static String page(RootStage rootStage, String name, String ext) {
        return SERVER + "/static/" + name + "_" + rootStage.gameData.lang.name().toLowerCase() + "." + ext;
    }

    public static String getReviewUrl(RootStage rootStage) {
        return "https://play.google.com/store/apps/details?id=" + rootStage.environment.getPackageName();
    }

    public static String getSupportUrl(RootStage rootStage) {
        return page(rootStage, "support", "html");
    }

    public static String getInfoUrl(RootStage rootStage) {
        return page(rootStage, "info", "html");
    }

    public static String getHelpUrl(RootStage rootStage) {
        return page(rootStage, "help", "html");
    }

    public static String getLineInfoUrl(RootStage rootStage) {
        return page(rootStage, "lineinfo", "txt");
    }

    public static String getPoppinStoreUrl(RootStage rootStage) {
        return page(rootStage, "store", "html");
    }

    /** The deco roulette of slot index (1 to 3). */
    public static String getDecoRouletteUrl(RootStage rootStage, int index) {
        return SERVER + "/static/DecoRoulette_" + index + ".dat";
    }

    public static String getInvitationDatUrl(RootStage rootStage) {
        return SERVER + "/static/invitation.dat";
    }

    public static String getFriendListBaseUrl(boolean debug) {
        return api(debug, "friend/list");
    }

    public static String getOsusumeListBaseUrl(boolean debug) {
        return api(debug, "friend/osusume");
    }

    public static String getRandomListBaseUrl(boolean debug) {
        return api(debug, "friend/random");
    }

    public static String getFriendRequestBaseUrl(boolean debug) {
        return api(debug, "friend/request");
    }

    public static String getFriendApproveBaseUrl(boolean debug) {
        return api(debug, "friend/approve");
    }

    public static String getFriendRejectBaseUrl(boolean debug) {
        return api(debug, "friend/reject");
    }

    public static String getFriendRemoveBaseUrl(boolean debug) {
        return api(debug, "friend/remove");
    }

    /** The whole URL of the farm upload (a POST; nothing is appended). */
    public static String getUploadFarmDataBaseUrl(boolean debug) {
        return api(debug, "farm/upload");
    }

    public static String getDownloadFarmDataBaseUrl(boolean debug) {
        return api(debug, "farm/download");
    }

    public static String getInvitationGetApply(boolean debug) {
        return api(debug, "invitation/get_apply");
    }

    public static String getAppDriverGetReward(boolean debug) {
        return api(debug, "appdriver/get_reward");
    }

    public static String getForceUpdateBaseUrl(boolean debug) {
        return api(debug, "force_update");
    }

    /** The new player's code (6 characters) for the device's uuid. */
    public static String getUuidBaseUrl(boolean debug) {
        return api(debug, "uuid");
    }

    /** Used by AndroidConstants.GCM. */
    static String getDeviceTokenBaseUrl(boolean debug) {
        return api(debug, "device_token");
    }
}
