/*
 * Path constants for texture images under the atlas folder. OTHERS builds paths to standalone
 * images, and BG_BASE is the prefix for background images.
 */
package com.quatera.android.alice.model;

public class TextureConstants {

    public final static String BASE = "image/atlas/";

    public static class OTHERS {
        public static String LOGO() {
            return BASE + "others/Default.png";
        }

        public static String GRASS() {
            return BASE + "others/under_grass1.png";
        }
    }

    public final static String BG_BASE = BASE + "bg/";

}
