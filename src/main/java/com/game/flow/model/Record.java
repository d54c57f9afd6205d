package com.game.flow.model;

import com.badlogic.gdx.utils.Array;

/**
 * A level's saved record. A panel's records are stored as one string, "state:bestStep" per level,
 * separated by ','. A bestStep of -1 means no best yet.
 */
public class Record {
	public LevelState state = null;
	public int bestStep = -1;

	public Record(LevelState state, int bestStep) {
		this.state = state;
		this.bestStep = bestStep;
	}

	/**
	 * Returns null when the string holds no record, as an unsaved key reads "".
	 */
	public static Array<Record> parseRecordList(String str) {
		if (str == null || str.length() == 0)
			return null;
		Array<Record> records = new Array<Record>();
		String[] items = str.split(",");
		for (int i = 0; i < items.length; ++i) {
			String[] values = items[i].split(":");
			records.add(new Record(new LevelState(Integer.parseInt(values[0])), Integer.parseInt(values[1])));
		}
		return records;
	}

	/**
	 * Writes a panel's states and best steps in the form parseRecordList reads.
	 */
	public static String getRecordListString(Array<LevelState> states, Array<Integer> bestSteps) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < states.size; ++i) {
			if (i > 0)
				builder.append(',');
			builder.append(states.get(i).state).append(':').append(bestSteps.get(i));
		}
		return builder.toString();
	}

	/**
	 * Fresh records are open, except in the mania packs (stages 3 to 5), where every record but the
	 * first is locked: finishing a level there unlocks the next.
	 */
	public static Array<Record> getDefaultRecordList(int cnt) {
		boolean mania = Context.stage == 3 || Context.stage == 4 || Context.stage == 5;
		Array<Record> records = new Array<Record>();
		for (int i = 0; i < cnt; ++i) {
			records.add(new Record(new LevelState(mania && i > 0 ? 3 : 0), -1));
		}
		return records;
	}
}
