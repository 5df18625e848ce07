package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.SpriteObjectBase;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.DecoAnimationManager;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.House;

/**
 * The picture of one farm tile: a crop in its growth stage, a decoration, a character, a market,
 * a mushroom, an expansion sign or a cloud. It stands at the lower vertex of its footprint, so the
 * deco layer only has to add these in the tiles' sort order. The tile keeps it in TileData.actor.
 */
public class DecoObject extends Group {
    static final int NONE = 0;
    static final int CROP = 1;
    static final int DECO = 2;
    static final int CHARA = 3;
    static final int MARKET = 4;
    static final int MUSHROOM = 5;
    static final int EXPAND = 6;
    static final int CLOUD = 7;

    private final RootStage rootStage;
    final TileData td;
    final int id;
    final int kind;
    /**
     * A friend's farm or the placement ghost: draws only, never writes to the tile.
     */
    private final boolean viewOnly;
    private SpriteObjectBase sprite;
    private String imageKey;
    private DecoEffect effect;

    DecoObject(RootStage rootStage, TileData td, boolean viewOnly) {
        this.rootStage = rootStage;
        this.td = td;
        this.id = td.id;
        this.kind = kindOf(td);
        this.viewOnly = viewOnly;
        setTouchable(Touchable.disabled);
        refresh();
    }

    /**
     * Which picture a tile gets. Filler cells (gid 1-3, 1001-1003, 1005), unexpandable blocks and
     * empty ground get none.
     */
    static int kindOf(TileData td) {
        switch (td.gid) {
            case 19:
            case 20:
            case 21:
                return MUSHROOM;
            case 23:
                return EXPAND;
            case 24:
                return MARKET;
            case 1004:
                return CLOUD;
            case 0:
            case 1:
            case 2:
            case 3:
                return NONE;
            default:
                if (td.gid >= 1000 || td.msd == null) {
                    return NONE;
                }
                if (td.id / 100 == 5) {
                    return CHARA;
                }
                return td.msd.sd_type == 1 ? CROP : DECO;
        }
    }

    boolean isFor(TileData tile) {
        return tile == td && tile.id == id && kindOf(tile) == kind;
    }

    /**
     * Re-reads the tile: position, flip and picture.
     */
    void refresh() {
        float x = LandLayer.tileLeft(td.x, td.y) + LandLayer.TILE_W / 2f;
        float y = LandLayer.tileBottom(td.x, td.y);
        switch (kind) {
            case MARKET:
                // the 4x4 market stands on the block's lowest inner tile
                y = LandLayer.tileBottom(td.x + 3, td.y + 3);
                break;
            case EXPAND:
            case CLOUD:
                // centred on the 6x6 block
                y = LandLayer.tileBottom(td.x + 5, td.y + 5) + 6 * LandLayer.TILE_H / 2f;
                break;
        }
        setPosition(x, y);
        if (kind == CHARA) {
            if (sprite == null) {
                setSprite(createCharaSprite(), null);
            }
        } else if (kind == CROP) {
            updateCrop();
        } else if (kind == DECO) {
            if (sprite == null) {
                DecoAnimationManager dam = new DecoAnimationManager(rootStage);
                if (dam.getAnimationFrameNumber(id) > 0) {
                    setFrame(dam.getAnimationFrameNames(id).first());
                } else {
                    // no frames: the thumbnail stands in, as in the collaboration scene
                    setSprite(rootStage.textureRegionMapping.findByMarketSdName(td.msd.thmb_file), null);
                }
            }
        } else if (sprite == null) {
            setSprite(staticImage(), null);
        }
        if (sprite != null) {
            sprite.setFlip(td.isFlip);
        }
        if (kind == CROP && !viewOnly && effect == null) {
            effect = new DecoEffect(rootStage, id);
            addActor(effect);
        }
        if (effect != null) {
            effect.setPosition(-effect.getWidth() / 2, sprite != null ? sprite.getHeight() * sprite.getScaleY() : 0);
        }
    }

    private TextureAtlas.AtlasRegion staticImage() {
        TextureRegionMapping mapping = rootStage.textureRegionMapping;
        switch (kind) {
            case MARKET: {
                House house = rootStage.dataHolders.houseHolder.findById(td.id);
                return house != null ? mapping.findByMarketSdName(house.house_image) : null;
            }
            case MUSHROOM:
                return mapping.findByMarketSdName("mushroom1_04.png");
            case EXPAND:
                return rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class).findRegion("exp_thumb");
            case CLOUD:
                // a cloud whose corner holds a market id hides a market
                return rootStage.assetManager.get(AtlasConstants.FOGS(), TextureAtlas.class).findRegion(td.id > 0 ? "marketAndFog" : "fog");
            default:
                return null;
        }
    }

    private SpriteObjectBase createCharaSprite() {
        Array<TextureAtlas.AtlasRegion> regions = new Array<>(TextureAtlas.AtlasRegion.class);
        TextureRegionMapping mapping = rootStage.textureRegionMapping;
        Chara chara = rootStage.dataHolders.charaHolder.findById(id);
        // Alice (500) plays idle05..idle14, the others chara_sprite_file01, 02, ... (as the gallery)
        for (int i = id == 500 ? 5 : 1; id != 500 || i <= 14; i++) {
            String key = id == 500 ? String.format("idle%02d", i)
                    : String.format("%s%02d", chara != null ? chara.chara_sprite_file : "", i);
            TextureAtlas.AtlasRegion region = mapping.findByKey(key);
            if (region == null) {
                break;
            }
            regions.add(region);
        }
        if (regions.size == 0) {
            return null;
        }
        return regions.size == 1 ? new SpriteObject(regions.first()) : new SpriteAnimationObject(regions.toArray(), 0.1f, null);
    }

    /**
     * Crops show anime1..anime4 while growing and anime5 once ripe. The ripe state is kept in the
     * tile's gid (17 ripe, 15 growing), which the watering can reads.
     */
    private void updateCrop() {
        long total = td.msd.seconds * 1000L;
        long elapsed = System.currentTimeMillis() - td.baseTime;
        boolean ripe = elapsed >= total;
        if (!viewOnly) {
            td.gid = ripe ? 17 : 15;
        }
        int stage = ripe ? 5 : 1 + (int) Math.max(0, Math.min(3, elapsed * 4 / Math.max(1, total)));
        String file;
        switch (stage) {
            case 1:
                file = td.msd.anime1_file;
                break;
            case 2:
                file = td.msd.anime2_file;
                break;
            case 3:
                file = td.msd.anime3_file;
                break;
            case 4:
                file = td.msd.anime4_file;
                break;
            default:
                file = td.msd.anime5_file;
                break;
        }
        if (!file.equals(imageKey)) {
            TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByMarketSdName(file);
            if (region == null) {
                region = rootStage.textureRegionMapping.findByMarketSdName(td.msd.thmb_file);
            }
            setSprite(region, file);
        }
    }

    /**
     * Shows the named frame of an animated (or still) decoration; the deco layer calls this once
     * per frame with the frame shared by every decoration of this id.
     */
    void setFrame(String frameName) {
        if (frameName != null && !frameName.equals(imageKey)) {
            setSprite(rootStage.textureRegionMapping.findByKey(frameName), frameName);
        }
    }

    private void setSprite(TextureAtlas.AtlasRegion region, String key) {
        setSprite(region != null ? new SpriteObject(region) : null, key);
    }

    private void setSprite(SpriteObjectBase newSprite, String key) {
        imageKey = key;
        if (sprite != null) {
            sprite.remove();
        }
        sprite = newSprite;
        if (sprite == null) {
            return;
        }
        if (kind == MUSHROOM) {
            // gid 19, 20, 21: small, middle, large
            sprite.setScale(sprite.getScaleX() * (0.8f + 0.2f * (td.gid - 19)));
        }
        if (kind == CLOUD) {
            // a cloud covers its whole 6x6 block
            sprite.setScale(6 * LandLayer.TILE_W / sprite.getWidth());
        }
        float w = sprite.getWidth() * sprite.getScaleX();
        float h = sprite.getHeight() * sprite.getScaleY();
        boolean centred = kind == EXPAND || kind == CLOUD;
        sprite.setPosition(-w / 2, centred ? -h / 2 : 0);
        sprite.setFlip(td.isFlip);
        addActorAt(0, sprite);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (kind == CROP) {
            updateCrop();
        }
    }

    /**
     * The watering can tips over the crop and three drops fall; then onEnd runs, once.
     */
    public void WateringAnimation(TextureAtlas.AtlasRegion wateringIcon, TextureAtlas.AtlasRegion waterDropIcon, final Runnable onEnd) {
        final Group anim = new Group();
        anim.setTouchable(Touchable.disabled);
        addActor(anim);
        anim.setPosition(0, sprite != null ? sprite.getHeight() * sprite.getScaleY() : 100);
        if (wateringIcon != null) {
            SpriteObject can = new SpriteObject(wateringIcon);
            can.setPosition(20, 40);
            can.addAction(Actions.rotateBy(30, 0.3f));
            anim.addActor(can);
        }
        for (int i = 0; i < 3; i++) {
            SpriteObject drop = new SpriteObject(waterDropIcon);
            drop.setPosition(-40 + 30 * i, 20);
            drop.getColor().a = 0;
            drop.addAction(Actions.sequence(Actions.delay(0.3f + 0.15f * i), Actions.alpha(1),
                    Actions.parallel(Actions.moveBy(0, -120, 0.5f), Actions.fadeOut(0.5f))));
            anim.addActor(drop);
        }
        anim.addAction(Actions.sequence(Actions.delay(1.3f), Actions.run(onEnd), Actions.removeActor()));
    }
}
