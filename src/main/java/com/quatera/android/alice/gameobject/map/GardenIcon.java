/*
 * Draws one tappable map icon: a name plate with an optional subtitle, a garden sprite and a
 * colored Alice sprite, stacked vertically. The constructor lays these parts out in a 200 by 500
 * box, adds a touch rectangle, then scales the whole group so that five icons and six 25-unit gaps
 * span the game width. Position shifts the stack and the touch rectangle up or down within the
 * box, and AliceColor picks the Alice sprite region. setTapListener attaches tap handling to the
 * touch rectangle, and dispose frees the text labels.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

final class GardenIcon extends Group {
    /**
     * This is the gap between icons; the width formula below assumes five icons separated and
     * bordered by six gaps.
     */
    private static final int SPACESIZE = 25;
    private final String text;
    private final AliceColor color;
    private final Position position;
    private final String subText;
    private final AssetManager assetManager;
    private TextureAtlas atlas;
    private SpriteObject titleBackground;
    private SpriteObject garden;
    private SpriteObject alice;
    /**
     * The hit area is set up in setTouchableArea, and tap listeners go on it rather than on the
     * whole group.
     */
    private final FillRectObject touchArea = new FillRectObject(0);
    private final List<TextObject> textObjects = new ArrayList<>();

    GardenIcon(final AssetManager assetManager, final String text, String subText, final AliceColor color, final Position position) {
        this.assetManager = assetManager;
        this.text = text;
        this.subText = subText;
        this.color = color;
        this.position = position;
        // initComponent must run first because it sets the 200 by 500 size that setTouchableArea
        // centers in and that the scale below divides by.
        initComponent();
        setTouchableArea();
        // With a game width of 1280, (1280 - 25 * 6) / 5 = 226, so the scale is 226 / 200 = 1.13.
        float size = (RootStage.GAME_WIDTH - SPACESIZE * 6) / 5;
        setScale(size / getWidth());
        // The group's width and height now match its scaled footprint; in the 1280 example that is
        // 226 by 565.
        setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
    }

    private void initComponent() {
        // Loads the social atlas synchronously so the findRegion calls below can run at once.
        assetManager.load(AtlasConstants.SOCIAL(), TextureAtlas.class);
        assetManager.finishLoading();
        atlas = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);

        // 名前タイトル
        final Group title = new Group();
        titleBackground = new SpriteObject(atlas.findRegion("map_icon_title"));
        // The plate group takes the texture size times TEXTURE_SCALE and a centered origin, so the
        // labels are positioned relative to the plate's middle.
        title.setSize(titleBackground.getWidth() * RootStage.TEXTURE_SCALE, titleBackground.getHeight() * RootStage.TEXTURE_SCALE);
        title.setOrigin(title.getWidth() / 2, title.getHeight() / 2);
        title.addActor(titleBackground);
        PositionUtils.setCenter(titleBackground);

        TextObject mainTo = new TextObject(256, 64);
        mainTo.setText(text, 20f, TextObject.TextAlign.CENTER, -1);
        mainTo.setColor(Color.BLACK);
        mainTo.setScale(1.2f);
        textObjects.add(mainTo);
        title.addActor(mainTo);
        PositionUtils.setCenterRelativePosition(mainTo, 0, 5);

        // The subtitle is optional; a null subText leaves only the main label, 5 units above
        // center.
        if (subText != null) {
            TextObject subTo = new TextObject(256, 32);
            subTo.setText(subText, 18f, TextObject.TextAlign.CENTER, -1);
            subTo.setColor(Color.BLACK);
            subTo.setScale(1.2f);
            textObjects.add(subTo);
            title.addActor(subTo);
            PositionUtils.setCenterRelativePosition(subTo, 0, -35);
        }

        // アリス
        alice = new SpriteObject(atlas.findRegion(color.getRegionName()));

        // ガーデン
        garden = new SpriteObject(atlas.findRegion("map_icon"));

        // 全体のサイズ
        setSize(200, 500);

        // These are offsets from the group center. TOP places every part 100 units higher than
        // BOTTOM, keeping the plate 250 above the garden and Alice 100 above it.
        int titleY, gardenY, aliceY;
        if (position == Position.TOP) {
            titleY = 160;
            gardenY = -90;
            aliceY = 10;
        } else {
            titleY = 60;
            gardenY = -190;
            aliceY = -90;
        }

        addActor(title);
        PositionUtils.setCenterRelativePosition(title, 0, titleY);

        addActor(garden);
        PositionUtils.setCenterRelativePosition(garden, 0, gardenY);

        addActor(alice);
        PositionUtils.setCenterRelativePosition(alice, 0, aliceY);

        assetManager.unload(AtlasConstants.SOCIAL());
    }

    public void setTapListener(final Runnable listener) {
        // The listener uses a half tap square of 20, a tap-count interval of 0.2 s, a long-press
        // time of 1 s and a fling delay of 0.15 s. Every tap runs the runnable, and each call adds
        // one more listener.
        touchArea.addListener(new ActorGestureListener(20, 0.2f, 1f, 0.15f) {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                listener.run();
            }
        });
    }

    public enum AliceColor {
        /**
         * Each color names the atlas region used for the Alice sprite.
         */
        GOLD("map_icon01"), BROWN("map_icon02"), RED("map_icon03");

        private final String regionName;

        private AliceColor(final String sybol) {
            this.regionName = sybol;
        }

        public String getRegionName() {
            return regionName;
        }
    }

    public enum Position {
        TOP,     // 部屋の上
        BOTTOM,  // 部屋の下
    }

    private void setTouchableArea() {
        // The 200 by 370 rectangle is shorter than the 500-high box. It is centered first, then
        // pinned to the top for TOP or 15 units above the bottom for BOTTOM, following where the
        // stack sits.
        touchArea.setSize(200, 370);
        addActor(touchArea);
        PositionUtils.setCenter(touchArea);
        if (Position.TOP == position) {
            PositionUtils.setTop(touchArea, 0);
        } else {
            PositionUtils.setBottom(touchArea, 15);
        }
    }

    public void dispose() {
        // Frees the one or two labels made in initComponent.
        for (final TextObject to : textObjects) {
            to.dispose();
        }
    }
}
