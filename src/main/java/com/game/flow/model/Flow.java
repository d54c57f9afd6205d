package com.game.flow.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

/**
 * One colour of a level: its two end nodes, the path the player has drawn and the snapshot of that
 * path taken when the last drag was released.
 */
public class Flow {
	public GridPoint nodeA = null;
	public GridPoint nodeB = null;
	public Color color = null;
	public AtlasRegion ballRes = null;
	public Array<GridPoint> polyline = new Array<GridPoint>();
	public Array<GridPoint> polylineBackup = new Array<GridPoint>();

	public Flow(GridPoint nodeA, GridPoint nodeB, Color color, AtlasRegion ballRes) {
		this.nodeA = nodeA;
		this.nodeB = nodeB;
		this.color = color;
		this.ballRes = ballRes;
	}
}
