/*
 * Builds a display actor for a shop item from its MarketSd row, choosing by sd_type: 4 gives an
 * animation from numbered frames, 5 gives an animation or a still sprite, and anything else gives
 * a still sprite. Construction loads a fixed set of atlases synchronously and registers them with
 * the stage's region mapping, so findRegion can resolve keys. msd must be set, by constructor or
 * setMarketSd, before makeImage, or reading sd_type throws NullPointerException.
 */
package com.quatera.android.alice.gameobject.limitedshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;

public class ItemImageMaker {
    private final RootStage rootStage;
    private MarketSd msd;
    private final String ATLASES[] = {
            AtlasConstants.DECOS_1(),
            AtlasConstants.DECOS_2(),
            AtlasConstants.ANIMATION_DECO_LOW_1(),
            AtlasConstants.ANIMATION_DECO_LOW_2(),
            AtlasConstants.ANIMATION_UI()
    };

    public ItemImageMaker(RootStage rootStage) {
        this(rootStage, null);
    }

    public ItemImageMaker(RootStage rootStage, MarketSd msd) {
        this.rootStage = rootStage;
        this.msd = msd;
        setup(rootStage);
    }

    private void setup(RootStage rootStage) {
        for (String name : ATLASES) {
            rootStage.assetManager.load(name, TextureAtlas.class);
        }
        // Blocks until all five atlases are loaded, so the get calls below cannot fail for being
        // unfinished.
        rootStage.assetManager.finishLoading();

        TextureAtlas[] atlas = new TextureAtlas[ATLASES.length];
        int i = 0;
        for (String name : ATLASES) {
            atlas[i] = rootStage.assetManager.get(name, TextureAtlas.class);
            i++;
        }
        // Atlases are handed over in ATLASES order.
        rootStage.textureRegionMapping.setup(atlas);
    }

    /**
     * Returns this so one maker can be reused for several items in a chain.
     */
    public ItemImageMaker setMarketSd(MarketSd msd) {
        this.msd = msd;
        return this;
    }

    //商品のタイプ別にイメージを作成する。
    public Actor makeImage() {
        Actor actor;
        switch (msd.sd_type) {
            case 4:
                actor = makeItemImageDecoStop();
                break;
            case 5:
                actor = makeItemImageDecoMove();
                break;
            default:
                actor = makeItemImageDefalut();
                break;
        }
        return actor;
    }


    //set can move.
    private Actor makeItemImageDecoMove() {
        final String key = ShopUtil.stripFilenameExt(getImageFilename());
        float duration;
        // anime_speed is read as milliseconds: 250 becomes 0.25; zero or a negative value falls
        // back to 0.3.
        if (msd.anime_speed > 0) {
            duration = msd.anime_speed / 1000.0f;
        } else {
            duration = 0.3f;
        }
        final TextureAtlas.AtlasRegion[] regions = ShopUtil.createAnimationFrameSprites(rootStage.textureRegionMapping, key);
        // If no animation frames exist for the key, a still sprite found by findRegion is returned
        // instead.
        return regions.length == 0 ? makeSpriteObject() : new SpriteAnimationObject(regions, duration, null) {
            @Override
            public void setScale(float scaleXY) {
                // Any requested scale is ignored and replaced by the fit scale of the first
                // region, so callers cannot rescale this actor.
                super.setScale(getAdjustedScale(findRegion()));
            }
        };
    }

    private Actor makeItemImageDecoStop() {
        final String key = ShopUtil.stripFilenameExt(getImageFilename());
        float duration;
        if (msd.anime_speed > 0) {
            duration = msd.anime_speed / 1000.0f;
        } else {
            duration = 0.3f;
        }

        final TextureAtlas.AtlasRegion[] regions;
        // Item id 6003 builds its frames with a separate ShopUtil helper; all other ids use the
        // generic frame builder.
        switch (msd.id) {
            case 6003://PROOFESSOR BANDERSNATCH
                regions = ShopUtil.createBandersnatchFrameSprites(rootStage.textureRegionMapping, key);
                break;
            default:
                regions = ShopUtil.createAnimationFrameSprites(rootStage.textureRegionMapping, key);
                break;
        }
        return new SpriteAnimationObject(regions, duration, null) {
            @Override
            public void setScale(float scaleXY) {
                super.setScale(getAdjustedScale(findRegion()));
            }
        };
    }

    //set Default.
    private Actor makeItemImageDefalut() {
        return makeSpriteObject();
    }

    private Actor makeSpriteObject() {
        return new SpriteObject(findRegion()) {
            {
                // Runs in the anonymous instance initializer, after SpriteObject's constructor has
                // set up sprite.
                setSize(sprite.getWidth(), sprite.getHeight());
                if (1 != msd.size_type) {//size_type が1以外は高さを領域の高さにする。
                    setSize(sprite.getWidth(), sprite.getRegionHeight());
                }

                setScale(getAdjustedScale(findRegion()));
                setTouchable(Touchable.disabled);

            }
        };
    }

    private float getAdjustedScale(TextureAtlas.AtlasRegion region) {
        // Both dimensions are enlarged by 10/7 before fitting into 180, and the result is
        // multiplied by 10/7 again; a 140x70 region is passed as 200x100.
        return ShopUtil.getScaleToFit(region.getRegionWidth() * (10f / 7f), region.getRegionHeight() * (10f / 7f), 180) * (10f / 7f);
    }

    private TextureAtlas.AtlasRegion findRegion() {
        final String key = ShopUtil.stripFilenameExt(getImageFilename());
        TextureAtlas.AtlasRegion region;
        if (4 == msd.sd_type) {
            // Type 4 always uses the "_1" frame as its still image.
            region = rootStage.textureRegionMapping.findByKey(key + "_1");
        } else if (5 == msd.sd_type) {
            region = rootStage.textureRegionMapping.findByKey(key);
            // Type 5 prefers the plain key and falls back to the first frame; the result may still
            // be null if neither exists.
            if (region == null) {
                region = rootStage.textureRegionMapping.findByKey(key + "_1");
            }
        } else {
            region = rootStage.textureRegionMapping.findByKey(key);
        }
        return region;
    }

    private String getImageFilename() {
        // Types 4 and 5 take their key from thmb_file; all other types use anime3_file.
        return (4 != msd.sd_type && 5 != msd.sd_type) ? msd.anime3_file : msd.thmb_file;
    }
}
