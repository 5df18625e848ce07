/*
 * Actor that draws a solid, alpha-blended rectangle in its own color and bounds, using one
 * ShapeRenderer shared by every instance. init must run before any draw, and dispose releases the
 * renderer. Drawing pauses the stage's batch and restores its blend state afterwards.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.android.alice.gameobject.RootStage;

public class FillRectObject extends Actor {
    private static ShapeRenderer SHAPE_RENDERER;

    public static void init() {
        SHAPE_RENDERER = new ShapeRenderer();
    }

    public static void dispose() {
        SHAPE_RENDERER.dispose();
    }

    public FillRectObject(int rgba) {
        setColor(new Color(rgba));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nearly transparent rectangles return early and skip the batch flush below.
        if (getColor().a <= 0.001F) {
            return;
        }

        RootStage rootStage = (RootStage) getStage();

        // The batch has to end before ShapeRenderer can draw. Its blend state is saved here so it
        // can be restored before begin is called again.
        batch.end();

        boolean blend = batch.isBlendingEnabled();
        int src = batch.getBlendSrcFunc();
        int dest = batch.getBlendDstFunc();

        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        SHAPE_RENDERER.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        SHAPE_RENDERER.setProjectionMatrix(batch.getProjectionMatrix());
        // Using the batch's matrices puts the rect in the same coordinates as the actors around
        // it.
        SHAPE_RENDERER.setTransformMatrix(batch.getTransformMatrix());
        SHAPE_RENDERER.begin(ShapeRenderer.ShapeType.Filled);
        SHAPE_RENDERER.rect(getX(), getY(), getWidth(), getHeight());
        SHAPE_RENDERER.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        if (blend) {
            batch.enableBlending();
            batch.setBlendFunction(src, dest);
        } else {
            batch.disableBlending();
        }

        batch.begin();
    }
}
