/*
 * Builds the zoomable farm view: a grass background, a land layer and a decoration layer stacked
 * at a fixed 7120 by 3800 size. setup fills the sortedTiles array that the two tile layers share,
 * from a user's 80 by 80 tile grid, and then lets the layers rebuild. A pinch first calls
 * beginFarmScale, which records the scroll offsets and current scale. The four-argument
 * setFarmScale then scales relative to that baseline and keeps the viewport centre on the same
 * point. setScrollPane must be called before any zoom.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.farm.BgGrass;
import com.quatera.android.alice.gameobject.farm.DecoLayer;
import com.quatera.android.alice.gameobject.farm.LandLayer;
import com.quatera.android.alice.model.TextureConstants;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Comparator;

public class ViewFarmLayer extends Group {
    public static final float MAX_SCALE = 0.8f;
    public static final float MIN_SCALE = 0.18f;
    public float farmScale = MAX_SCALE;
    final RootStage rootStage;
    private LandLayer landLayer;
    private DecoLayer decoLayer;
    private UserData userData;
    /**
     * Passed by reference to both LandLayer and DecoLayer, so setup refills this same instance
     * rather than replacing it, which is how the layers see new tiles.
     */
    Array<TileData> sortedTiles = new Array<>();
    private float start_scale;
    private float start_x;
    private float start_y;
    private ScrollPane parent;

    public ViewFarmLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        this.setSize(7120, 3800);
        Texture bg = rootStage.assetManager.get(TextureConstants.OTHERS.GRASS(), Texture.class);
        bg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        BgGrass bgGrass = new BgGrass(bg);
        bgGrass.setSize(7120, 3800);
        addActor(bgGrass);

        landLayer = new LandLayer(rootStage, sortedTiles);
        landLayer.setSize(7120, 3800);
        addActor(landLayer);

        decoLayer = new DecoLayer(rootStage, sortedTiles, true);
        decoLayer.setSize(7120, 3800);
        addActor(decoLayer);
        setFarmScale(farmScale);

        PositionUtils.setCenter(decoLayer);
        PositionUtils.setCenter(landLayer);
        PositionUtils.setCenter(bgGrass);

        this.addListener(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A second pointer going down (pointer index 1) starts a pinch, so the current
                // scale and scroll are recorded as its baseline.
                if (pointer == 1) {
                    beginFarmScale();
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    void setScrollPane(ScrollPane scrollPane) {
        this.parent = scrollPane;
    }

    public void setup(UserData userData) {
        this.userData = userData;

        sortedTiles.clear();
        // Tiles with gid 19, 20 or 21 are left out; the loops assume tileData has at least 80 rows
        // of 80.
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                if (!isMushroom(userData.tileData[y][x])) {
                    sortedTiles.add(userData.tileData[y][x]);
                }
            }
        }
        // Ascending by sort, e.g. sort values 5, 2, 9 become 2, 5, 9.
        sortedTiles.sort(new Comparator<TileData>() {
            @Override
            public int compare(TileData o1, TileData o2) {
                return o1.sort - o2.sort;
            }
        });

        setFarmScale(farmScale);

        decoLayer.setup();
        landLayer.setup();
    }

    public void setFarmScale(float scale) {
        this.farmScale = scale;
        this.setScale(farmScale);
        // Resizing as well as scaling lets the ScrollPane, which measures the widget's size, see
        // the scaled extent; at scale 0.5 the widget reports 3560 by 1900.
        this.setSize(7120 * farmScale, 3800 * farmScale);
        if (parent != null) {
            parent.layout();
        }
    }

    public void zoom(float initialDistance, float distance) {
        // An initialDistance of -1 marks the start of a gesture, so only the baseline is recorded.
        if (initialDistance == -1) {
            beginFarmScale();
        } else {
            // E.g. fingers moving from 200 to 280 apart give 1.4; with start_scale 0.5 the target
            // becomes 0.7.
            float scale = distance / initialDistance;
            setFarmScale(scale, start_scale, start_x, start_y);
        }
    }

    public void beginFarmScale() {
        parent.updateVisualScroll();
        start_x = parent.getScrollX();
        start_y = parent.getScrollY();
        start_scale = farmScale;
    }

    public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
        float old_scale = farmScale;
        float new_scale = start_scale * scale;
        // Each bound clamps the target; if the scale already sits at that bound (within 0.001) the
        // method returns before touching the scroll.
        if (new_scale > MAX_SCALE) {
            new_scale = MAX_SCALE;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }
        if (new_scale < MIN_SCALE) {
            new_scale = MIN_SCALE;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }
        // The content point under the viewport centre is half width plus scroll; multiplying by
        // the ratio and subtracting the half width keeps it centred. E.g. half width 640, scrollX
        // 1000, scale 0.5 to 0.7: ratio 1.4, base 1640, new scrollX 2296 - 640 = 1656.
        float scrollScale = new_scale / old_scale;
        float view_w = parent.getWidth() / 2;
        float view_h = parent.getHeight() / 2;
        float base_x = view_w + parent.getScrollX();
        float base_y = view_h + parent.getScrollY();
        setFarmScale(new_scale);
        parent.setScrollX(base_x * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scrollScale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }

    private boolean isMushroom(TileData tile) {
        return tile.gid == 19 || tile.gid == 20 || tile.gid == 21;
    }

}
