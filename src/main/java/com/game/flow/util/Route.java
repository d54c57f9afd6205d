package com.game.flow.util;

import com.badlogic.gdx.utils.Array;
import com.game.flow.model.Flow;
import com.game.flow.model.GridPoint;

/**
 * Finds the way for a drag that jumps over cells.
 */
public class Route {

	/**
	 * Fills path with the shortest 4-neighbour way from the drag head from (excluded) to to
	 * (included), across cells that are empty and are no flow's node; to may also be a node of the
	 * dragged flow, the one that holds from. The path starts with to and ends with the cell next to
	 * from. With no way, path stays empty.
	 */
	public void findRoute(Flow[][] flowMatrix, Array<Flow> flows, GridPoint from, GridPoint to, Array<GridPoint> path) {
		int rows = flowMatrix.length;
		int cols = flowMatrix[0].length;
		Flow dragged = flowMatrix[from.row][from.col];
		GridPoint[][] previous = new GridPoint[rows][cols];
		Array<GridPoint> queue = new Array<GridPoint>();
		queue.add(from);
		previous[from.row][from.col] = from;
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int head = 0; head < queue.size; ++head) {
			GridPoint pt = queue.get(head);
			if (pt.row == to.row && pt.col == to.col) {
				for (GridPoint p = pt; p != from; p = previous[p.row][p.col])
					path.add(p);
				return;
			}
			for (int i = 0; i < steps.length; ++i) {
				int row = pt.row + steps[i][0];
				int col = pt.col + steps[i][1];
				if (row < 0 || row >= rows || col < 0 || col >= cols || previous[row][col] != null)
					continue;
				boolean isTo = row == to.row && col == to.col;
				Flow owner = nodeOwner(flows, row, col);
				boolean free = owner == null ? flowMatrix[row][col] == null : isTo && owner == dragged;
				if (free) {
					previous[row][col] = pt;
					queue.add(new GridPoint(row, col));
				}
			}
		}
	}

	private Flow nodeOwner(Array<Flow> flows, int row, int col) {
		for (int i = 0; i < flows.size; ++i) {
			Flow flow = flows.get(i);
			if ((flow.nodeA.row == row && flow.nodeA.col == col) || (flow.nodeB.row == row && flow.nodeB.col == col))
				return flow;
		}
		return null;
	}
}
