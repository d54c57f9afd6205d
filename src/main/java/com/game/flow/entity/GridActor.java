/*
 * Draws a board of gridRows by gridCols cells and the flows set on it, placing everything in
 * absolute coordinates from the actor's position, with col giving x and row giving y. Each draw
 * runs four stages in order: the cell background and frame, the flow polylines, the endpoint
 * balls, and then 30%-alpha colour fills over each cell of every flow's polylineBackup. Those
 * fills land on top of the other stages. Sprites go through the SpriteBatch, which drawGrid and
 * drawCircle begin and end themselves, while lines and fills use the shared ShapeRenderer.
 */
package com.game.flow.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.game.flow.model.Flow;
import com.game.flow.model.GridPoint;
import com.game.flow.model.Resource;

public class GridActor extends Actor {
	private ShapeRenderer render = null;
	private int gridRows = 0;
	private int gridCols = 0;
	private float gridWidth = 0;
	private float gridHeight = 0;
	private float displayWidth = 0;
	private Array<Flow> flows = null;
	
	private float polyLineWidth = 0;
	private float polyLineHeight = 0;
	
	private Resource resource = null;
	
	public GridActor(Resource r, float w, float h, int gridRows, int gridCols, ShapeRenderer render) {
		setWidth(w);
		setHeight(h);
		displayWidth = w;
		
		this.gridRows = gridRows;
		this.gridCols = gridCols;
		
		// For w=500 and gridCols=5, each cell is 100 wide and lines are 20 thick in both
		// directions.
		gridWidth = w/gridCols;
		gridHeight = h/gridRows;
		this.render = render;
		this.resource = r;
		
		polyLineWidth = gridWidth/5;
		polyLineHeight = polyLineWidth;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		drawGrid(batch, parentAlpha);// 画网格
		drawPolyLine(batch, parentAlpha);// 画连线
		drawPoints(batch, parentAlpha);// 画端点
		drawGridBg(batch, parentAlpha);
	}

	private void drawGrid(SpriteBatch batch, float parentAlpha) {
		batch.begin();
		TextureAtlas.AtlasRegion gridBgTexture = resource.gridBg;
		// The frame reaches 6% of the board width past each side and 6% of the height above and
		// below, so a 500 wide board at x=0 gets a frame starting at -30 that is 560 wide. Cells
		// are then drawn over it with the same texture.
		float x1 = getX() - gridWidth * gridCols * 0.06f;
		float y1 = getY() - getHeight() * 0.06f;
		batch.draw(gridBgTexture, x1, y1, gridWidth * gridCols + gridWidth * 2 * gridCols * 0.06f,
				getHeight() + getHeight() * 2 * 0.06f);
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				batch.draw(gridBgTexture, getX() + col * gridWidth, getY() + row * gridHeight, gridWidth,
						gridHeight);
			}
		}
		batch.end();
	}

	private void drawPoints(SpriteBatch batch, float parentAlpha) {
		if (flows != null) {
			for (int i = 0; i < flows.size; i++) {
				Flow f = flows.get(i);
				float x = getX() + f.nodeA.col * gridWidth + gridWidth / 2;
				float y = getY() + f.nodeA.row * gridHeight + gridHeight / 2;
				drawCircle(x, y, gridWidth / 1.5f, gridHeight / 1.5f, f.color, f.ballRes, batch);

				x = getX() + f.nodeB.col * gridWidth + gridWidth / 2;
				y = getY() + f.nodeB.row * gridHeight + gridHeight / 2;
				drawCircle(x, y, gridWidth / 1.5f, gridHeight / 1.5f, f.color, f.ballRes, batch);
			}
		}
	}
	
	private void drawPolyLine(SpriteBatch batch, float parentAlpha) {
		if(flows != null) {
			for (int i = 0; i < flows.size; i++) {
				Flow f = flows.get(i);
				Array<GridPoint> polyLine = f.polyline;
				
				// Fewer than two points make no segment, so nothing is drawn for this flow.
				if(polyLine.size <= 1)
					continue;
				float sx = polyLine.get(0).col * gridWidth + getX() + gridWidth/2;
				float sy = polyLine.get(0).row * gridHeight + getY() + gridHeight/2;
				float ex = sx;
				float ey = sy;
				// Points moving in one direction are merged into one rectangle: ex and ey follow
				// each point, and when point j turns, the run up to point j-1 is drawn and a new
				// run starts there with a round joint. For row,col points (0,0),(0,1),(1,1), j=2
				// turns, so one segment joins the first two centres and the next starts at (0,1).
				for(int j = 1; j < polyLine.size; j++) {
					if(isChangeDirection(polyLine, j)) {
						drawLine(sx, sy, ex, ey, polyLineWidth, polyLineHeight, f.color);
						sx = polyLine.get(j-1).col * gridWidth + getX() + gridWidth/2;
						sy = polyLine.get(j-1).row * gridHeight + getY() + gridHeight/2;
						drawCircle(sx, sy, polyLineWidth, polyLineHeight, f.color, null, batch);
					}
					ex = polyLine.get(j).col * gridWidth + getX() + gridWidth/2;
					ey = polyLine.get(j).row * gridHeight + getY() + gridHeight/2;
				}
				// The last run is drawn after the loop and capped with a dot at its end.
				drawLine(sx, sy, ex, ey, polyLineWidth, polyLineHeight, f.color);
				drawCircle(ex, ey, polyLineWidth, polyLineHeight, f.color, null, batch);
			}
		}
	}
	
	private void drawGridBg(SpriteBatch batch, float parentAlpha) {
		if(flows == null)
			return;
		for(int i = 0; i < flows.size; i++) {
			for(int j = 0; j < flows.get(i).polylineBackup.size; j++) {
				fillGrid(flows.get(i).polylineBackup.get(j).row, flows.get(i).polylineBackup.get(j).col, flows.get(i).color);
			}
		}
	}
	
	private void drawLine(float x1, float y1, float x2, float y2, float lineWidth, float lineHeight, Color color) {
		render.begin(ShapeRenderer.ShapeType.Filled);
		render.setColor(color);
		// Sorting the ends keeps the rectangle's size non-negative; the longer extent picks
		// horizontal or vertical, with the thickness centred on the line.
		float sx = x1>x2 ? x2 : x1;
		float sy = y1>y2 ? y2 : y1;
		float ex = x1>x2 ? x1 : x2;
		float ey = y1>y2 ? y1 : y2;
		float xLen = ex - sx;
		float yLen = ey - sy;
		if(xLen > yLen) {
			render.rect(sx, sy - lineHeight/2, xLen, lineHeight);
		} else {
			render.rect(sx - lineWidth/2, sy, lineWidth, yLen);
		}
		render.end();
	}
	
	private void drawCircle(float x, float y, float width, float height, Color color, TextureAtlas.AtlasRegion ballRes, SpriteBatch batch) {
		batch.begin();
		// The plain circle is tinted with the given colour, while a textured ball is drawn under
		// white so its own colours show. The batch keeps this colour for later draws.
		if(ballRes == null) {
			batch.setColor(color);
			batch.draw(resource.circle, x-width/2, y-height/2, width, height);
		} else {
			batch.setColor(Color.WHITE);
			batch.draw(ballRes, x-width/2, y-height/2, width, height);
		}
		
		batch.end();
	}
	
	private void fillGrid(int row, int col, Color color) {
		// Blending lets the 0.3 alpha show the cell and lines beneath.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		render.setColor(new Color(color.r, color.g, color.b, 0.3f));
		render.begin(ShapeRenderer.ShapeType.Filled);
		render.rect(getX() + col * gridWidth, getY() + row * gridHeight, gridWidth, gridHeight);
		render.end();
	}
	
	private boolean isChangeDirection(Array<GridPoint> polyLine, int curIndex) {
		if(curIndex < 2 || polyLine.size < 3)
			return false;
		// True when the three points ending at curIndex neither all share the row of point
		// curIndex-2 nor all share its column, meaning the path bends at curIndex-1:
		// (0,0),(0,1),(1,1) gives true and (0,0),(0,1),(0,2) gives false.
		return ((polyLine.get(curIndex-2).row != polyLine.get(curIndex-1).row ||
				 polyLine.get(curIndex-2).row != polyLine.get(curIndex).row) && 
				(polyLine.get(curIndex-2).col != polyLine.get(curIndex-1).col ||
				 polyLine.get(curIndex-2).col != polyLine.get(curIndex).col));
	}
	
	/*------------------
	 *		setter
	 *------------------
	 */
	public void setDisplayWidth(float displayWidth) {
		this.displayWidth = displayWidth;
		// Only the cell width and line thickness follow the new width; gridHeight and the actor's
		// own width stay as they were.
		gridWidth = displayWidth/gridCols;
		polyLineWidth = gridWidth/5;
		polyLineHeight = polyLineWidth;
	}
	
	/*------------------
	 * 	  getter
	 *------------------
	 */

	public float getDisplayWidth() {
		return displayWidth;
	}

	public float getGridWidth() {
		return gridWidth;
	}

	public void setFlows(Array<Flow> flows) {
		// Keeps the given array, not a copy, so later changes to it show on the next draw.
		this.flows = flows;
	}
}
