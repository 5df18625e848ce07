/*
 * A busy overlay that draws a translucent fill rectangle and eight small circles spaced evenly
 * around a ring. It cycles their alpha so a bright spot travels around the ring. The circles are
 * positioned once, and draw only recolours them. hit returns this for any point, so touches that
 * reach it go no further.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;

import java.util.ArrayList;
import java.util.List;

public class WaitIndicator extends Actor {
    private final int nCircle = 8;
    private final int radius = 21;
    private final FillRectObject backGround;
    private final TextureAtlas common;
    private final TextureAtlas.AtlasRegion region;
    private final Sprite[] circlesSetDrawingPosition;
    private int baseColorIndex = 0;
    /**
     * Alpha falls by 0x20 per step, from 0xff to 0x1f, with one colour for each circle.
     */
    Color[] colors = new Color[]{new Color(0xffffffff), new Color(0xffffffdf), new Color(0xffffffbf), new Color(0xffffff9f), new Color(0xffffff7f), new Color(0xffffff5f), new Color(0xffffff3f), new Color(0xffffff1f)};
    private int nDraw = 0;

    public WaitIndicator(AssetManager assetManager) {
        backGround = new FillRectObject(0x66);
        // The common atlas is fetched without being queued here, so the caller must already have
        // it loaded or queued; finishLoading blocks until queued assets are ready.
        assetManager.finishLoading();
        common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        region = common.findRegion("wait_circle");

        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        circlesSetDrawingPosition = getCirclesDrawingPosition();

        backGround.setSize(getWidth(), getHeight());
        // Centres the background on (0,0), the same point the circles surround.
        backGround.setPosition(-(backGround.getWidth() / 2), -backGround.getHeight() / 2);
    }

    private Sprite[] getCirclesDrawingPosition() {
        List<Sprite> ret = new ArrayList<Sprite>();
        for (Point p : getPointsOnCircle()) {
            Sprite circle = new Sprite(region);
            circle.setScale(0.3f);
            // A Sprite scales about its origin, which starts at its centre, so subtracting half
            // the unscaled size centres the scaled circle on the point.
            float offsetX = circle.getWidth() / 2;
            float offsetY = circle.getHeight() / 2;
            circle.setPosition(p.x - offsetX, p.y - offsetY);
            ret.add(circle);
        }
        return ret.toArray(new Sprite[ret.size()]);
    }

    private List<Point> getPointsOnCircle() {
        List<Point> ret = new ArrayList<Point>();
        for (int i = 0; i < nCircle; i++) {
            // Steps of 45 degrees; the int cast truncates, so i = 1 gives 21·cos45° ≈ 14.85,
            // stored as (14, 14).
            double rad = 45 * i * Math.PI / 180;
            double x = radius * Math.cos(rad);
            double y = radius * Math.sin(rad);
            ret.add(new Point((int) x, (int) y));
        }
        return ret;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        backGround.draw(batch, 1f);

        for (int i = 0; i < nCircle; i++) {
            // Example: after 6 draws baseColorIndex is 1, so circle 7 gets the opaque colour and
            // circle 0 gets the 0xdf one; the bright spot moves one place every six frames.
            int index = (baseColorIndex + i) % colors.length;

            Sprite circle = circlesSetDrawingPosition[i];
            Color c = colors[index];
            circle.setColor(c);

            circle.draw(batch);
        }
        nDraw++;
        if (nDraw % 6 == 0) {
            baseColorIndex++;
        }
    }

    private static class Point {
        private final int x;
        private final int y;

        public Point(int x, int y) {
            super();
            this.x = x;
            this.y = y;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return this;
    }
}
