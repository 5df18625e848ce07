/*
 * Gives the asset path of each texture atlas the game loads: TextureConstants.BASE followed by the
 * atlas file name. Each path is built anew by string concatenation on every call, so it always
 * reflects what BASE holds at that moment. The returned strings serve as keys for the
 * AssetManager, as FoodTabLayer does with COMMON().
 */
package com.quatera.android.alice.model;

/**
 * Holds no fields; every method is static and takes no arguments.
 */
public class AtlasConstants {

    public static String ALICE() {
        return TextureConstants.BASE + "alice.atlas";
    }

    public static String ANIMATION_DECO_LOW_1() {
        return TextureConstants.BASE + "animation_deco_low_1.atlas";
    }

    public static String ANIMATION_DECO_LOW_2() {
        return TextureConstants.BASE + "animation_deco_low_2.atlas";
    }

    public static String ANIMATION_UI() {
        return TextureConstants.BASE + "animation_ui.atlas";
    }

    public static String BACKGROUND() {
        return TextureConstants.BASE + "background.atlas";
    }

    public static String BACKGROUND01() {
        return TextureConstants.BASE + "background01.atlas";
    }

    public static String BACK_GLOW() {
        return TextureConstants.BASE + "back_glow.atlas";
    }

    public static String BG_STORY() {
        return TextureConstants.BASE + "bg_story.atlas";
    }

    public static String BUTT() {
        return TextureConstants.BASE + "butt.atlas";
    }

    public static String CAKE() {
        return TextureConstants.BASE + "cake.atlas";
    }

    public static String CHARACTERS() {
        return TextureConstants.BASE + "characters.atlas";
    }

    /**
     * FoodTabLayer passes this same path to SelectiveButton and to assetManager.get, so both look
     * up the atlas under one key; that key must match the one used when the atlas was loaded.
     */
    public static String COMMON() {
        return TextureConstants.BASE + "common.atlas";
    }

    public static String CREDITS() {
        return TextureConstants.BASE + "credits.atlas";
    }

    public static String CROSSPROMO_ALICE() {
        return TextureConstants.BASE + "crosspromo_alice.atlas";
    }

    /**
     * Numbered atlases have one method each; no method takes an index, so a caller picks between
     * them itself.
     */
    public static String DECOS_1() {
        return TextureConstants.BASE + "decos_1.atlas";
    }

    public static String DECOS_2() {
        return TextureConstants.BASE + "decos_2.atlas";
    }

    public static String FOGS() {
        return TextureConstants.BASE + "fogs.atlas";
    }

    public static String FRIENDS_SEARCH_BG() {
        return TextureConstants.BASE + "friends_search_bg.atlas";
    }

    public static String FRIEND_LIST_BACKGROUND() {
        return TextureConstants.BASE + "friend_list_background.atlas";
    }

    public static String HEAD() {
        return TextureConstants.BASE + "head.atlas";
    }

    public static String LEVELUP() {
        return TextureConstants.BASE + "levelup.atlas";
    }

    public static String LOADING() {
        return TextureConstants.BASE + "loading.atlas";
    }

    public static String LOADING_BG() {
        return TextureConstants.BASE + "loading_bg.atlas";
    }

    public static String MAP_BG() {
        return TextureConstants.BASE + "map_bg.atlas";
    }

    public static String MARKET_PLACE() {
        return TextureConstants.BASE + "market_place.atlas";
    }

    public static String MINIGAME() {
        return TextureConstants.BASE + "minigame.atlas";
    }

    public static String MINIGAME_HELP() {
        return TextureConstants.BASE + "minigame_help.atlas";
    }

    public static String OPENING_SCREEN() {
        return TextureConstants.BASE + "opening_screen.atlas";
    }

    public static String OPTIONS_MENU() {
        return TextureConstants.BASE + "options_menu.atlas";
    }

    public static String OTHERS() {
        return TextureConstants.BASE + "others.atlas";
    }

    /**
     * BASE and the file name are joined with no separator, so BASE must end where a file name can
     * follow.
     */
    public static String POPUP() {
        return TextureConstants.BASE + "popup.atlas";
    }

    public static String QUEST_MENU() {
        return TextureConstants.BASE + "quest_menu.atlas";
    }

    /**
     * Four parallel atlases differing only in their suffix; nothing here chooses among them by
     * locale, so the caller decides which one to load.
     */
    public static String REWARD_EN() {
        return TextureConstants.BASE + "reward_en.atlas";
    }

    public static String REWARD_JA() {
        return TextureConstants.BASE + "reward_ja.atlas";
    }

    public static String REWARD_KO() {
        return TextureConstants.BASE + "reward_ko.atlas";
    }

    public static String REWARD_ZH() {
        return TextureConstants.BASE + "reward_zh.atlas";
    }

    public static String ROADS_FENCES() {
        return TextureConstants.BASE + "roads_fences.atlas";
    }

    public static String SALE_BACKGROUND() {
        return TextureConstants.BASE + "sale_background.atlas";
    }

    public static String SHOP_BACKGROUND() {
        return TextureConstants.BASE + "shop_background.atlas";
    }

    public static String SNACKS() {
        return TextureConstants.BASE + "snacks.atlas";
    }

    public static String SOCIAL() {
        return TextureConstants.BASE + "social.atlas";
    }

    public static String SPARKLES() {
        return TextureConstants.BASE + "sparkles.atlas";
    }

    public static String SWEET_BEANS() {
        return TextureConstants.BASE + "sweet_beans.atlas";
    }

    public static String TABLE01() {
        return TextureConstants.BASE + "table01.atlas";
    }

    public static String TITLE() {
        return TextureConstants.BASE + "title.atlas";
    }

    /**
     * Each method returns a distinct file name; BACKGROUND and BACKGROUND01, for instance, name
     * two separate atlases.
     */
    public static String WEBFORMATION() {
        return TextureConstants.BASE + "webformation.atlas";
    }
}
