package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.TileData;

/**
 * Flat ground under the farm objects: one 240x120 diamond per tile inside the farm's border.
 * Locked blocks (expandable ground) are drawn darker, clouds are left to the deco layer. Only the
 * tiles are read, never rootStage.userData, so a friend's farm is drawn the same way.
 */
public class LandLayer extends Actor {
    public static final int TILE_W = 240;
    public static final int TILE_H = 120;

    private final Array<TileData> sortedTiles;
    private final TextureAtlas.AtlasRegion land;
    /**
     * x, y and a tint flag (1 = locked) per drawn tile, rebuilt by setup.
     */
    private final FloatArray cells = new FloatArray();

    /**
     * The list is kept, not copied: its owner refills the same Array before calling setup.
     */
    public LandLayer(RootStage rootStage, Array<TileData> sortedTiles) {
        this.sortedTiles = sortedTiles;
        TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.ROADS_FENCES(), TextureAtlas.class);
        this.land = atlas.findRegion("land");
        setTouchable(Touchable.disabled);
    }

    /**
     * Left edge of tile (tx, ty)'s diamond in layer coordinates. Each tx step goes (+120, -60) and
     * each ty step (-120, -60); tile (41, 41) sits at (4180, 1930).
     */
    public static float tileLeft(int tx, int ty) {
        return 4180 + 120 * (tx - ty);
    }

    /**
     * Bottom edge (lower vertex) of tile (tx, ty)'s diamond in layer coordinates.
     */
    public static float tileBottom(int tx, int ty) {
        return 6850 - 60 * (tx + ty);
    }

    /**
     * True when the tile's 6x6 block lies inside the farm's border, i.e. its area (ax, ay) has
     * 8 <= ax + ay <= 16 and |ax - ay| <= 4. The border (unexpandable blocks) and everything
     * outside it are false.
     */
    public static boolean isInside(int tx, int ty) {
        if (tx < 1 || ty < 1) {
            return false;
        }
        int ax = (tx - 1) / 6;
        int ay = (ty - 1) / 6;
        return ax + ay >= 8 && ax + ay <= 16 && Math.abs(ax - ay) <= 4;
    }

    public void setup() {
        cells.clear();
        for (TileData td : sortedTiles) {
            if (!isInside(td.x, td.y) || td.gid == 1004 || td.gid == 1005) {
                continue;
            }
            boolean locked = td.gid == 23 || td.gid == 1003;
            cells.add(tileLeft(td.x, td.y), tileBottom(td.x, td.y), locked ? 1 : 0);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float[] items = cells.items;
        for (int i = 0; i < cells.size; i += 3) {
            float shade = items[i + 2] > 0 ? 0.6f : 1f;
            batch.setColor(color.r * shade, color.g * shade, color.b * shade, color.a * parentAlpha);
            batch.draw(land, getX() + items[i], getY() + items[i + 1], TILE_W, TILE_H);
        }
        batch.setColor(Color.WHITE);
    }
}
