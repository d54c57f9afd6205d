package com.game.flow.model;

import com.badlogic.gdx.utils.Array;

/**
 * One level: the board size and, for each flow, its solution cells in path order from one node to
 * the other. A cell is the row-major index row * gridCnt + col.
 */
public class LevelData {
	public int gridCnt = 0;
	public Array<Array<Integer>> flowData = null;

	/**
	 * Reads one line of a level file: the board size, then one field per flow with its cells, the
	 * fields separated by ';' and the cells by ','. For example "5;0,1,2;...".
	 */
	public void parseLevelData(String data) {
		String[] fields = data.trim().split(";");
		gridCnt = Integer.parseInt(fields[0]);
		flowData = new Array<Array<Integer>>();
		for (int i = 1; i < fields.length; ++i) {
			Array<Integer> cells = new Array<Integer>();
			String[] cellStr = fields[i].split(",");
			for (int j = 0; j < cellStr.length; ++j) {
				cells.add(Integer.valueOf(cellStr[j]));
			}
			flowData.add(cells);
		}
	}
}
