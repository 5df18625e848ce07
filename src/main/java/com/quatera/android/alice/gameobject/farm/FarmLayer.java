package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.hybrid.HybridScene;
import com.quatera.android.alice.model.TextureConstants;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Comparator;

/**
 * The player's farm inside FarmScene's ScrollPane: grass, land, objects, then the placement,
 * effect and tutorial-arrow layers, all 7120x3800 and zoomed together like the friend's farm
 * (map/ViewFarmLayer). A tap is turned into a tile with PositionUtils.getTilePosition and handed
 * to the scene.
 */
public class FarmLayer extends Group {
    public static final float MAX_SCALE = 0.8f;
    public static final float MIN_SCALE = 0.18f;
    public float farmScale = MAX_SCALE;
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final LandLayer landLayer;
    private final DecoLayer decoLayer;
    /**
     * The tutorial arrow's layer (tile-layer coordinates); setup leaves it alone.
     */
    public final Group arrowLayer = new Group();
    /**
     * The item being placed.
     */
    final Group moveLayer = new Group();
    /**
     * Harvest sparkles and order rewards.
     */
    final Group effectLayer = new Group();
    private final Array<TileData> sortedTiles = new Array<>();
    private float start_scale;
    private float start_x;
    private float start_y;
    private ScrollPane parent;
    private ClickListener tapListener;

    public FarmLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        Texture bg = rootStage.assetManager.get(TextureConstants.OTHERS.GRASS(), Texture.class);
        bg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        BgGrass bgGrass = new BgGrass(bg);
        landLayer = new LandLayer(rootStage, sortedTiles);
        decoLayer = new DecoLayer(rootStage, sortedTiles, false);
        Actor[] layers = {bgGrass, landLayer, decoLayer, moveLayer, effectLayer, arrowLayer};
        setSize(7120, 3800);
        setFarmScale(farmScale);
        for (Actor layer : layers) {
            layer.setSize(7120, 3800);
            addActor(layer);
            // As on the friend's farm, the layers are centred while the group is at 0.8, i.e. at
            // (-712, -380); getTilePosition and the tutorial arrows assume this.
            PositionUtils.setCenter(layer);
            layer.setTouchable(Touchable.disabled);
        }

        addListener(new DragListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // the second finger starts a pinch, which is no tap
                if (pointer == 1) {
                    tapListener.cancel();
                    beginFarmScale();
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        // The ScrollPane cancels this when the finger drags, so only taps reach it.
        addListener(tapListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int[] tile = PositionUtils.getTilePosition(x, y);
                if (tile[0] >= 0 && tile[1] >= 0 && tile[0] < 80 && tile[1] < 80) {
                    FarmLayer.this.farmScene.onTileTap(tile[0], tile[1]);
                }
            }
        });
    }

    /**
     * The layers take no touches, so the farm itself answers for the whole 7120x3800 area.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        if (hit == null && x >= 0 && y >= 0 && x < 7120 && y < 3800 && isTouchable()) {
            return this;
        }
        return hit;
    }

    void setScrollPane(ScrollPane scrollPane) {
        this.parent = scrollPane;
    }

    /**
     * Re-reads every tile of rootStage.userData (mushrooms too) in painter's order. Safe to call
     * any number of times.
     */
    public void setup() {
        sortedTiles.clear();
        for (TileData[] row : rootStage.userData.tileData) {
            sortedTiles.addAll(row);
        }
        sortedTiles.sort(new Comparator<TileData>() {
            @Override
            public int compare(TileData o1, TileData o2) {
                return o1.sort - o2.sort;
            }
        });
        decoLayer.setup();
        landLayer.setup();
    }

    /**
     * Opens the hybrid machine standing on td. When the hybrid is done the machine's tile is
     * stamped, which starts its wait (userData.hybridWaitSec).
     */
    public void showHybrid(final TileData td) {
        new HybridScene(rootStage) {
            @Override
            public void updateTileBaseTime() {
                td.baseTime = System.currentTimeMillis();
            }
        }.showScene(false);
    }

    /**
     * Scrolls so tile (x, y) is in the middle of the screen.
     */
    public void scrollToTile(int x, int y) {
        float cx = (LandLayer.tileLeft(x, y) + LandLayer.TILE_W / 2f + landLayer.getX()) * farmScale;
        float cy = (LandLayer.tileBottom(x, y) + LandLayer.TILE_H / 2f + landLayer.getY()) * farmScale;
        parent.scrollTo(cx - parent.getWidth() / 2, cy - parent.getHeight() / 2, parent.getWidth(), parent.getHeight());
    }

    /**
     * The ScrollPane measures the widget by its size, so the size follows the scale.
     */
    public void setFarmScale(float scale) {
        this.farmScale = scale;
        setScale(farmScale);
        setSize(7120 * farmScale, 3800 * farmScale);
        if (parent != null) {
            parent.layout();
        }
    }

    /**
     * initialDistance -1 starts a pinch; later calls scale from the scale it started at.
     */
    public void zoom(float initialDistance, float distance) {
        if (initialDistance == -1) {
            beginFarmScale();
        } else {
            setFarmScale(distance / initialDistance, start_scale, start_x, start_y);
        }
    }

    public void beginFarmScale() {
        parent.updateVisualScroll();
        start_x = parent.getScrollX();
        start_y = parent.getScrollY();
        start_scale = farmScale;
    }

    /**
     * Scales to start_scale * scale within [MIN_SCALE, MAX_SCALE], keeping the point in the middle
     * of the screen where it is.
     */
    public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
        float old_scale = farmScale;
        float new_scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, start_scale * scale));
        if (Math.abs(old_scale - new_scale) < 0.001f) {
            return;
        }
        float scrollScale = new_scale / old_scale;
        float base_x = parent.getWidth() / 2 + parent.getScrollX();
        float base_y = parent.getHeight() / 2 + parent.getScrollY();
        setFarmScale(new_scale);
        parent.setScrollX(base_x * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scrollScale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }
}
