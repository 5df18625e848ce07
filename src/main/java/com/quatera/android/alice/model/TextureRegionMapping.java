/*
 * Indexes atlas regions by name so images can be found either by key or by a market file name.
 * setup must run before any lookup, and a later atlas overwrites an earlier region that has the
 * same key.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;

import java.util.HashMap;

public class TextureRegionMapping {

    protected HashMap<String, AtlasRegion> map = new HashMap<String, AtlasRegion>();
    private final RootStage rootStage;

    public TextureRegionMapping(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void setup(TextureAtlas... textureAtlasList) {
        for (TextureAtlas atlas : textureAtlasList) {
            // Logs the file handle of the atlas's first texture, so an atlas without textures
            // throws here.
            Platform.log("AtlasMapping登録：" + ((FileTextureData) atlas.getTextures().iterator().next().getTextureData()).getFileHandle());
            mapping(atlas);
        }
    }

    public AtlasRegion findByKey(String key) {
        return map.get(key);
    }

    /**
     * Strips a ".png" or ".jpg" extension and returns null for any other name. A two-digit numeric
     * suffix becomes the indexed key that mapping builds: "tree_10.png" stays "tree_10", and
     * "tree_00.png" becomes "tree_0", which mapping never produces. A non-numeric suffix such as
     * "_ab" leaves the name unchanged.
     */
    public AtlasRegion findByMarketSdName(String key) {
        int pngIndex = key.lastIndexOf(".png");
        if (pngIndex < 0) {
            pngIndex = key.lastIndexOf(".jpg");
            if (pngIndex < 0) {
                return null;
            }
        }
        String name = key.substring(0, pngIndex);
        // a two-digit suffix such as "_01" is mapped to the atlas form "_1"
        if (name.length() > 4 && name.charAt(name.length() - 3) == '_') {
            try {
                String indexText = name.substring(name.length() - 2);
                String baseName = name.substring(0, name.length() - 2);
                baseName += Integer.parseInt(indexText);
                name = baseName;
            } catch (NumberFormatException e) {
            }
        }
        return map.get(name);
    }

    /**
     * Regions with an index above 0 get "_" plus the index appended, so frames 1 and 2 of "tree"
     * become "tree_1" and "tree_2". Index 0 or below keeps the bare name.
     */
    private void mapping(TextureAtlas atlas) {
        for (AtlasRegion region : atlas.getRegions()) {
            String key = region.name;
            if (region.index > 0) {
                key += "_" + region.index;
            }
            map.put(key, region);
        }
    }
}
