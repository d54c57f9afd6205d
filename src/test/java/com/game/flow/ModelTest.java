/*
 * Checks the game's model code and the level files in assets with plain JUnit, without the Android
 * runtime. Each test sets the static Context fields (model, stage, boardSize, remainSeconds) that
 * the code under test reads. The tests share these fields and never reset them, so every test sets
 * each field it depends on before calling in.
 */
package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.game.flow.model.Context;
import com.game.flow.model.Flow;
import com.game.flow.model.GridPoint;
import com.game.flow.model.LevelData;
import com.game.flow.model.LevelState;
import com.game.flow.model.Record;
import com.game.flow.util.Route;

/**
 * The level rules, records, keys and routing that the jobs rest on, and the shipped level files.
 */
public class ModelTest {

	@Test
	public void parsesLevelLine() {
		LevelData data = new LevelData();
		// A level line is the board size, then one group per flow of cell indices joined by
		// commas, with groups split by semicolons. Here that is two flows on a 5x5 board, and the
		// second flow holds cells 7, 12 and 13.
		data.parseLevelData("5;0,1,2;7,12,13");
		assertEquals(5, data.gridCnt);
		assertEquals(2, data.flowData.size);
		assertEquals(Integer.valueOf(13), data.flowData.get(1).get(2));
	}

	@Test
	public void recordLists() {
		Array<LevelState> states = new Array<LevelState>(new LevelState[] { new LevelState(2), new LevelState(3) });
		Array<Integer> bestSteps = new Array<Integer>(new Integer[] { 6, -1 });
		// Writes two levels' states and best steps into one string and parses it back; the -1 of
		// the second level survives the round trip.
		Array<Record> records = Record.parseRecordList(Record.getRecordListString(states, bestSteps));
		assertEquals(2, records.get(0).state.state);
		assertEquals(6, records.get(0).bestStep);
		assertEquals(3, records.get(1).state.state);
		assertEquals(-1, records.get(1).bestStep);
		assertNull(Record.parseRecordList(""));

		// Expected count of levels in state 3, out of 30, for stages 1 to 6; in every stage the
		// first level starts in state 0.
		int[] lockedPerPack = { 0, 0, 29, 29, 29, 0 };
		for (int stage = 1; stage <= 6; ++stage) {
			Context.stage = stage;
			Array<Record> fresh = Record.getDefaultRecordList(30);
			int locked = 0;
			for (int i = 0; i < fresh.size; ++i)
				locked += fresh.get(i).state.state == 3 ? 1 : 0;
			assertEquals(0, fresh.get(0).state.state);
			assertEquals(lockedPerPack[stage - 1], locked);
		}
	}

	@Test
	public void recordKeys() {
		// Model 0 keys depend on stage alone, while model 1 keys combine remainSeconds and
		// boardSize; each key is compared exactly as spelled.
		Context.model = 0;
		Context.stage = 3;
		assertEquals("Mania7x7Pack", Context.getRecordKeys());
		Context.stage = 6;
		assertEquals("JumboPack", Context.getRecordKeys());
		Context.model = 1;
		Context.boardSize = 7;
		Context.remainSeconds = 60;
		assertEquals("TimeTrial1Minue7", Context.getRecordKeys());
		Context.remainSeconds = 240;
		assertEquals("TimeTrial4Minute7", Context.getRecordKeys());
	}

	@Test
	public void routes() {
		Flow dragged = new Flow(new GridPoint(0, 0), new GridPoint(2, 2), null, null);
		Flow other = new Flow(new GridPoint(2, 0), new GridPoint(2, 1), null, null);
		Array<Flow> flows = new Array<Flow>(new Flow[] { dragged, other });
		Flow[][] matrix = new Flow[3][3];
		matrix[0][0] = dragged;
		Route route = new Route();
		Array<GridPoint> path = new Array<GridPoint>();

		route.findRoute(matrix, flows, dragged.nodeA, new GridPoint(0, 2), path);
		// A path is listed from the target back toward the start, leaving the start cell out:
		// (0,2), then (0,1).
		assertPath(path, 0, 2, 0, 1);

		// Filling (0,1) forces a detour through row 1, from (0,0) to (1,0), (1,1), (1,2) and
		// (0,2), listed in reverse.
		matrix[0][1] = other;
		path.clear();
		route.findRoute(matrix, flows, dragged.nodeA, new GridPoint(0, 2), path);
		assertPath(path, 0, 2, 1, 2, 1, 1, 1, 0);

		path.clear();
		route.findRoute(matrix, flows, dragged.nodeA, dragged.nodeB, path);
		assertPath(path, 2, 2, 1, 2, 1, 1, 1, 0);

		path.clear();
		// Aiming at the other flow's end cell (2,1) is expected to give an empty path.
		route.findRoute(matrix, flows, dragged.nodeA, other.nodeB, path);
		assertEquals(0, path.size);
	}

	private static void assertPath(Array<GridPoint> path, int... rowCols) {
		// rowCols holds one row and column pair per expected cell, so its length is twice the path
		// size.
		assertEquals(rowCols.length / 2, path.size);
		for (int i = 0; i < path.size; ++i) {
			assertEquals(rowCols[2 * i], path.get(i).row);
			assertEquals(rowCols[2 * i + 1], path.get(i).col);
		}
	}

	/**
	 * Every shipped level is playable: each cell in one flow, flows of adjacent cells, at least 3
	 * cells each, at most 16 flows, no two levels of a file alike. Packs hold 150 levels whose
	 * panels match their titles; time-trial files hold 30 boards of their size.
	 */
	@Test
	public void shippedLevelFiles() throws Exception {
		Context.model = 0;
		for (Context.stage = 1; Context.stage <= 6; ++Context.stage) {
			String[] sizes = Context.getDesStr();
			String[] lines = readLevels();
			assertEquals(150, lines.length);
			for (int i = 0; i < lines.length; ++i) {
				int size = checkLevel(lines[i]);
				assertEquals(sizes[i / 30], size + "x" + size);
			}
		}
		Context.model = 1;
		for (Context.boardSize = 5; Context.boardSize <= 9; ++Context.boardSize) {
			String[] lines = readLevels();
			assertEquals(30, lines.length);
			for (int i = 0; i < lines.length; ++i)
				assertEquals(Context.boardSize, checkLevel(lines[i]));
		}
	}

	private static String[] readLevels() throws Exception {
		String content = new String(Files.readAllBytes(Paths.get("assets", Context.getLevelDataFileName())), StandardCharsets.UTF_8);
		// split drops trailing empty strings, so a final CRLF adds no line. A repeated line fails
		// with that line as the message.
		String[] lines = content.split("\r\n");
		Set<String> distinct = new HashSet<String>();
		for (String line : lines)
			assertTrue(line, distinct.add(line));
		return lines;
	}

	/** Returns the level's board size after checking its rules. */
	private static int checkLevel(String line) {
		LevelData data = new LevelData();
		data.parseLevelData(line);
		int size = data.gridCnt;
		// One flag per cell; cell index n sits at row n / size and column n % size.
		boolean[] covered = new boolean[size * size];
		assertTrue(line, data.flowData.size <= 16);
		for (Array<Integer> cells : data.flowData) {
			assertTrue(line, cells.size >= 3);
			for (int i = 0; i < cells.size; ++i) {
				assertTrue(line, !covered[cells.get(i)]);
				covered[cells.get(i)] = true;
				if (i > 0) {
					int from = cells.get(i - 1), to = cells.get(i);
					// Consecutive cells must be one step apart: on a size-5 board, 12 to 13 gives
					// 0 + 1. Cells 4 and 5 give 1 + 4 = 5, so a path wrapping across a row end
					// fails.
					assertEquals(line, 1, Math.abs(from / size - to / size) + Math.abs(from % size - to % size));
				}
			}
		}
		for (boolean cell : covered)
			assertTrue(line, cell);
		return size;
	}
}
