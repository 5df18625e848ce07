/*
 * Builds the on-screen actor for a mini-game card by switching on its type. It picks the atlas
 * (common, snacks, mini-game, or the stage's texture region mapping for guest cards) and scales
 * the sprite. For value cards it wraps the sprite in a 130x130 group with the bonus number
 * underneath. A companion method gives a per-type pixel offset for placing that image, and a small
 * interface lets the caller decide how text objects are made.
 */
package com.quatera.android.alice.gameobject.minigame;

import static com.quatera.android.alice.gameobject.common.TextObject.TextAlign.CENTER;
import static com.quatera.android.alice.utils.PositionUtils.setBottom;
import static com.quatera.android.alice.utils.PositionUtils.setCenter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;

public class CardImageUtil {
    /**
     * Atlases are fetched with AssetManager.get, which throws if they are not already loaded. So
     * the common atlas, plus the snacks or mini-game atlas for those card types, must be loaded
     * before calling. Returns null for any type without a case.
     */
    static Actor createCardImage(RootStage rootStage, final Card card, TextObjectCreator textObjectCreator) {
        final TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(),
                TextureAtlas.class);
        final Actor ret;
        switch (card.type) {
            case CHANCE: {
                final AtlasRegion ar = commonAtlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                // Scales the sprite from 70 to 117 pixels, about 1.67 times.
                so.setScale(117f / 70f); //@TODO 定数
                ret = so;
                break;
            }
            case SHUFFLE: {
                final AtlasRegion ar = commonAtlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                // 85 over 70 gives about 1.21 times.
                so.setScale(85f / 70f); //@TODO 定数
                ret = so;
                break;
            }
            case GUEST:
            case SUBGUEST1:
            case SUBGUEST2: {
                // Guest cards are looked up by key in the stage's region mapping rather than in an
                // atlas, and are drawn unscaled.
                final AtlasRegion ar = rootStage.textureRegionMapping.findByKey(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                ret = so;
                break;
            }
            case XP: {
                Group group = new Group();
                // The fixed 130x130 group gives setCenter and setBottom a frame, so the icon sits
                // centered and the number is pinned near the bottom edge.
                group.setSize(130, 130);
                final AtlasRegion ar = commonAtlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                group.addActor(so);
                setCenter(so);
                TextObject value = textObjectCreator.create(128, 32);
                // XP always shows its bonus, even 0 or 1, and sits flush with the group bottom
                // (offset 0), while coin, heart and food use 10.
                value.setText(String.valueOf(card.getBonus()), 18, CENTER, -1, -1, 255);
                value.setScale(1.5f);
                group.addActor(value);
                setCenter(value);
                setBottom(value, 0);
                ret = group;
                break;
            }
            case COIN:
            {
                Group group = new Group();
                group.setSize(130, 130);
                final AtlasRegion ar = commonAtlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                group.addActor(so);
                setCenter(so);
                TextObject value = textObjectCreator.create(128, 32);
                value.setText(String.valueOf(card.getBonus()), 18, CENTER, -1, -1, 255);
                value.setScale(1.5f);
                group.addActor(value);
                setCenter(value);
                setBottom(value, 10);
                ret = group;
                break;
            }
            case HEART:
            {
                Group group = new Group();
                group.setSize(130, 130);
                final AtlasRegion ar = commonAtlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                group.addActor(so);
                setCenter(so);
                // Heart shows a number only when the bonus exceeds 1; a bonus of 1 shows the bare
                // icon.
                int amount = card.getBonus();
                if (amount > 1) {
                    TextObject value = textObjectCreator.create(128, 32);
                    value.setText(String.valueOf(amount), 18, CENTER, -1, -1, 255);
                    value.setScale(1.5f);
                    group.addActor(value);
                    setCenter(value);
                    setBottom(value, 10);
                }
                ret = group;
                break;
            }
            case FOOD1:
            case FOOD2:
            case FOOD3:
            {
                Group group = new Group();
                group.setSize(130, 130);
                final TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.SNACKS(),
                        TextureAtlas.class);
                final AtlasRegion ar = atlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                // 1.2 / 1.4 shrinks snack sprites to about 0.86 of their size.
                so.setScale(1.2f / 1.4f);
                group.addActor(so);
                setCenter(so);
                int amount = card.getBonus();
                // Same rule as hearts: a food bonus of 1 shows no number.
                if (amount > 1) {
                    TextObject value = textObjectCreator.create(128, 32);
                    value.setText(String.valueOf(amount), 18, CENTER, -1, -1, 255);
                    value.setScale(1.5f);
                    group.addActor(value);
                    setCenter(value);
                    setBottom(value, 10);
                }
                ret = group;
                break;
            }

            case CUP1:
            {
                final TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.MINIGAME(),
                        TextureAtlas.class);
                final AtlasRegion ar = atlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                // 80 over 140 shrinks the cup to about 0.57 of its size.
                so.setScale(80f / 140f); //@TODO 定数
                ret = so;
                break;
            }
            case CUP2:
            {
                final TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.MINIGAME(),
                        TextureAtlas.class);
                final AtlasRegion ar = atlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                so.setScale(80f / 140f); //@TODO 定数
                // In this method the only difference from CUP1 is the orange tint; the region
                // still comes from getImageName.
                so.setColor(Color.ORANGE);
                ret = so;
                break;
            }
            case PLATE1:
            case PLATE2:
            case PLATE3:
            {
                final TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.MINIGAME(),
                        TextureAtlas.class);
                final AtlasRegion ar = atlas.findRegion(card.getImageName());
                SpriteObject so = new SpriteObject(ar);
                // 90 over 70 is about 1.29 times.
                so.setScale(90f / 70f); //@TODO 定数
                ret = so;
                break;
            }

            default:
                ret = null;
                break;
        }
        return ret;
    }

    /**
     * Offsets are small per-type pixel nudges, for example (-3, 10) for XP. Types with no case,
     * including guests, coins, hearts and cups, get zero.
     */
    static Vector2 getCardImageRelativePosition(Card card) {
        Vector2 ret;
        switch (card.type) {
            case CHANCE:
                ret = new Vector2(-2.5f, 5);
                break;
            case SHUFFLE:
                ret = new Vector2(0, 3);
                break;
            case XP:
                ret = new Vector2(-3, 10);
                break;
            case FOOD1:
            case FOOD2:
            case FOOD3:
                ret = new Vector2(-3, 3);
                break;
            case PLATE1:
            case PLATE2:
            case PLATE3:
            	ret = new Vector2(-2, 0);
            	break;
            default:
                // Returns the library's shared Vector2.Zero constant rather than a new vector.
                ret = Vector2.Zero;
                break;
        }
        return ret;
    }

    /**
     * Passed in by the caller and given the width and height each text needs (128x32 for bonus
     * labels), so this utility never constructs a TextObject itself.
     */
    interface TextObjectCreator {
        TextObject create(int width, int height);
    }
}
