/*
 * Places scene2d actors inside their parent's bounds and maps world coordinates to tile indices.
 * Each positioning method needs a parent; without one it logs an IllegalArgumentException and
 * leaves the actor untouched. Sizes are width and height times scale.
 */
package com.quatera.android.alice.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;

public class PositionUtils {
	public static void setCenter(Actor actor) {
		setCenterRelativePosition(actor, 0, 0);
	}

	public static void setCenterRelativePosition(Actor actor, float x, float y) {
		Group parent = actor.getParent();
		if (parent == null) {
			Platform.logE("Parent error", new IllegalArgumentException("parent is null"));
		} else {
			float s_w = parent.getWidth();
			float s_h = parent.getHeight();
			float a_w = actor.getWidth() * actor.getScaleX();
			float a_h = actor.getHeight() * actor.getScaleY();
			// For example, a parent of 800x480 and an actor of 100x50 at scale 2 give a 200x100
			// box placed at (300, 190) before the offset is added.
			actor.setPosition(s_w / 2 - a_w / 2 + x, s_h / 2 - a_h / 2 + y);
		}
	}

	public static void setLeft(Actor actor, float margin) {
		Group parent = actor.getParent();
		if (parent == null) {
			Platform.logE("Parent error", new IllegalArgumentException("parent is null"));
		} else {
			// Needs no parent size, but still refuses to move an actor that has no parent.
			actor.setX(0 + margin);
		}
	}

	public static void setRight(Actor actor, float margin) {
		Group parent = actor.getParent();
		if (parent == null) {
			Platform.logE("Parent error", new IllegalArgumentException("parent is null"));
		} else {
			float s_w = parent.getWidth();
			float a_w = actor.getWidth() * actor.getScaleX();
			actor.setX(s_w - a_w - margin);
		}
	}

	public static void setTop(Actor actor, float margin) {
		Group parent = actor.getParent();
		if (parent == null) {
			Platform.logE("Parent error", new IllegalArgumentException("parent is null"));
		} else {
			float s_h = parent.getHeight();
			float a_h = actor.getHeight() * actor.getScaleY();
			actor.setY(s_h - a_h - margin);
		}
	}

	public static void setBottom(Actor actor, float margin) {
		Group parent = actor.getParent();
		if (parent == null) {
			Platform.logE("Parent error", new IllegalArgumentException("parent is null"));
		} else {
			actor.setY(0 + margin);
		}
	}

	/**
	 * x y 座標からマス目の X,Y を返す
	 */
	public static int[] getTilePosition(float x, float y) {
		// Flips y against 4000 and uses 240x120 tiles: x=60 and y=4000 give tile (7, 36).
		float wy = 4000f - y;
		float grid_w = 240f;
		float grid_h = grid_w / 2;
		int tx = (int) ((wy * 2 + x - 60 + grid_w * 7) / grid_w);
		int ty = (int) ((wy * 2 - x - 120 + grid_h * 43 * 2) / 2 / grid_h) - 6;
		// The int casts truncate toward zero, so negative intermediate values round up rather than
		// down.
		return new int[]{tx, ty};
	}
}
