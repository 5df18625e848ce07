package com.quatera.android.alice.gameobject.limitedshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.List;

/**
 * Helpers of the limited shops. The border, the scroll arrows, the file name and scale helpers and
 * the animation frames are the shop's own (inherited from shop.ShopUtil); the tiles, bands and the
 * remaining-time text are the limited shops' additions.
 */
public class ShopUtil extends com.quatera.android.alice.gameobject.shop.ShopUtil {

    private static final String TILE_REGION = "frame_back";
    private static final String ROULETTE_REGION = "roulette_wheel";

    /**
     * Floats the actor up and down by 8 units forever, one second each way.
     */
    public static void addHuwahuwaAction(Actor actor) {
        SequenceAction seq = new SequenceAction(Actions.moveBy(0, 8, 1.0f, Interpolation.sine),
                Actions.moveBy(0, -8, 1.0f, Interpolation.sine));
        actor.addAction(Actions.repeat(RepeatAction.FOREVER, seq));
    }

    /**
     * A shop tile on the POPUP "frame_back" panel: title at the top, optional image, optional
     * centre text and optional footer. A null onTap makes a tile that does nothing when tapped.
     * Every text made here is added to textObjects for the caller to dispose.
     */
    public static SelectiveButton makeButton(TextureAtlas atlas, String title, String center, String footer,
                                             Actor image, Runnable onTap, List<TextObject> textObjects) {
        return makeTile(atlas, null, title, center, footer, image, onTap, textObjects);
    }

    /**
     * The same tile as makeButton, with the roulette wheel drawn behind the image.
     */
    public static SelectiveButton makeButtonBackgroundRoulette(TextureAtlas atlas, String title, String center, String footer,
                                                               Actor image, Runnable onTap, List<TextObject> textObjects) {
        return makeTile(atlas, atlas.findRegion(ROULETTE_REGION), title, center, footer, image, onTap, textObjects);
    }

    private static SelectiveButton makeTile(TextureAtlas atlas, TextureAtlas.AtlasRegion background, String title,
                                            String center, String footer, Actor image, final Runnable onTap,
                                            List<TextObject> textObjects) {
        final SelectiveButton button = new SelectiveButton(atlas.findRegion(TILE_REGION)) {
            @Override
            public void onTap() {
                if (onTap != null) {
                    onTap.run();
                }
            }
        };
        button.setSelectiveScale(1.0f, 1.05f);

        // Everything drawn on the tile ignores touches, so the touch area below gets them.
        final Group layer = new Group();
        layer.setSize(button.getWidth(), button.getHeight());
        layer.setTouchable(Touchable.disabled);
        button.addActor(layer);

        if (background != null) {
            SpriteObject so = new SpriteObject(background);
            so.setScale(getScaleToFit(so.getWidth(), so.getHeight(), button.getWidth() * 0.8f));
            layer.addActor(so);
            PositionUtils.setCenter(so);
        }
        if (image != null) {
            layer.addActor(image);
            PositionUtils.setCenter(image);
        }
        if (title != null) {
            TextObject to = makeText(title, 16, Color.BLACK, textObjects);
            layer.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setTop(to, 20);
        }
        if (center != null) {
            TextObject to = makeText(center, 16, Color.RED, textObjects);
            layer.addActor(to);
            PositionUtils.setCenter(to);
        }
        if (footer != null) {
            TextObject to = makeText(footer, 14, Color.BLACK, textObjects);
            layer.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setBottom(to, 20);
        }
        return button;
    }

    private static TextObject makeText(String text, float size, Color color, List<TextObject> textObjects) {
        TextObject to = new TextObject(128, 32);
        to.setColor(color);
        to.setScale(1.5f);
        to.setText(text, size, TextObject.TextAlign.CENTER, 120);
        textObjects.add(to);
        return to;
    }

    /**
     * A closed shop's tile is darkened and no longer grows when pressed.
     */
    public static void decorateClosedShop(SelectiveButton button) {
        button.setColor(0.5f, 0.5f, 0.5f, 1f);
        button.setSelectiveScale(1.0f, 1.0f);
    }

    /**
     * The corner band of a tile ("roulette_band" of COMMON, as on the functional decos of the shop)
     * with the text written along it; it fades in and out forever.
     */
    public static void addBandAnimation(SelectiveButton button, TextureAtlas commonAtlas, String text, List<TextObject> textObjects) {
        Group band = new Group();
        band.setSize(225, 225);
        band.setTouchable(Touchable.disabled);
        button.addActor(band);
        PositionUtils.setRight(band, 0);
        PositionUtils.setTop(band, 0);

        SpriteObject so = new SpriteObject(commonAtlas.findRegion("roulette_band"));
        so.setTouchable(Touchable.disabled);
        so.setScale(1.1428572f);
        band.addActor(so);
        PositionUtils.setRight(so, 3);
        PositionUtils.setTop(so, -3);

        TextObject to = new TextObject(64, 32);
        to.setText(text, 11, TextObject.TextAlign.CENTER, 44);
        to.setScale(1.5f);
        to.setColor(Color.WHITE);
        // Turns about its middle so the text follows the band.
        to.setOrigin(to.getWidth() / 2, to.getHeight() / 2);
        to.rotateBy(-45);
        band.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 89, 0);
        PositionUtils.setTop(to, 0);
        textObjects.add(to);

        SequenceAction seq = new SequenceAction(Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f));
        band.addAction(Actions.repeat(RepeatAction.FOREVER, seq));
    }

    /**
     * The time left, in its two largest whole units through shop.ShopUtil.toTimeString: 90061000
     * ms gives "1 day 1 hr", 3661000 ms "1 hr 1 min", 59000 ms "59 sec". A time already passed
     * counts as 0.
     */
    public static String convertDateStringFromMillis(RootStage rootStage, long millis) {
        final int seconds = (int) Math.max(0L, millis / 1000L);
        final int unit;
        if (seconds >= 24 * 60 * 60) {
            unit = 24 * 60 * 60;
        } else if (seconds >= 60 * 60) {
            unit = 60 * 60;
        } else if (seconds >= 60) {
            unit = 60;
        } else {
            return toTimeString(seconds, rootStage.localizableUtil);
        }
        return toTimeString(seconds, rootStage.localizableUtil) + " "
                + toTimeString(seconds % unit, rootStage.localizableUtil);
    }
}
