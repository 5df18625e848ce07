package com.quatera.android.alice.gameobject.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.DecoAnimationManager;
import com.quatera.android.alice.model.TileData;

/**
 * The objects standing on the farm, one DecoObject per drawn tile, added in the list's sort order
 * so nearer objects cover farther ones.
 */
public class DecoLayer extends Group {
    private final RootStage rootStage;
    private final Array<TileData> sortedTiles;
    /**
     * True on a friend's farm: pictures only, nothing is written to the tiles.
     */
    private final boolean viewOnly;
    private final DecoAnimationManager animationManager;
    private final IntMap<String> frames = new IntMap<>();

    /**
     * The list is kept, not copied: its owner refills the same Array before calling setup.
     */
    public DecoLayer(RootStage rootStage, Array<TileData> sortedTiles, boolean viewOnly) {
        this.rootStage = rootStage;
        this.sortedTiles = sortedTiles;
        this.viewOnly = viewOnly;
        this.animationManager = new DecoAnimationManager(rootStage);
        setTouchable(Touchable.disabled);
    }

    /**
     * Rebuilds the objects from the list. A tile that still holds the same thing keeps its object,
     * so animations running on it (watering) carry on.
     */
    public void setup() {
        clearChildren();
        for (TileData td : sortedTiles) {
            if (DecoObject.kindOf(td) == DecoObject.NONE) {
                continue;
            }
            DecoObject deco;
            if (td.actor instanceof DecoObject && ((DecoObject) td.actor).isFor(td)) {
                deco = (DecoObject) td.actor;
                deco.refresh();
            } else {
                deco = new DecoObject(rootStage, td, viewOnly);
                td.actor = deco;
            }
            addActor(deco);
        }
    }

    /**
     * Advances each animated decoration once per frame, whatever the number of its copies: the
     * animation manager's state is shared per id.
     */
    @Override
    public void act(float delta) {
        frames.clear();
        for (Actor child : getChildren()) {
            DecoObject deco = (DecoObject) child;
            if (deco.kind != DecoObject.DECO) {
                continue;
            }
            if (!frames.containsKey(deco.id)) {
                frames.put(deco.id, animationManager.getAnimationFrameNumber(deco.id) > 0
                        ? animationManager.getCurrentFrameName(deco.id, delta) : null);
            }
            deco.setFrame(frames.get(deco.id));
        }
        super.act(delta);
    }
}
