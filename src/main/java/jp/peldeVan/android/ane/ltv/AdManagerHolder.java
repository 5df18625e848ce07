package jp.peldeVan.android.ane.ltv;

import jp.peldeVan.android.AdManager;

/**
 * Holds the one AdManager that the extension's bridges share. LtvBridge creates it on first use and
 * clears it on release.
 */
public final class AdManagerHolder {
    public static AdManager adManager;

    private AdManagerHolder() {
    }
}
