package com.game.flow.model;

/**
 * A cell of the board. Row 0 is the bottom row and column 0 the left column, as GridActor draws
 * them.
 */
public class GridPoint {
	public int row = 0;
	public int col = 0;

	public GridPoint(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
