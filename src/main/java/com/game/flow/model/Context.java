package com.game.flow.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

/**
 * State shared by the screens. model is 0 for free play and 1 for time trial; stage is the pack,
 * 1 to 6 in the order of the free-play menu; level is 1-based within panel panelIndex.
 */
public class Context {
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;

	public static int model = 0;
	public static int stage = 1;
	public static int level = 1;
	public static int panelIndex = 0;

	public static Array<LevelData> levelData = null;
	public static Array<Array<LevelState>> levelStateLists = null;
	public static Array<Array<Integer>> levelBestSteps = null;

	// time trial
	public static int remainSeconds = 0;
	public static int boardSize = 5;
	public static int bestSolvedCnt = -1;

	private static final int PANEL_COUNT = 5;

	private static final String[] PACK_KEYS = { PreferenceKeys.REGULAR_PACK, PreferenceKeys.BONUS_PACK,
			PreferenceKeys.MANIA_7X7, PreferenceKeys.MANIA_8X8, PreferenceKeys.MANIA_9X9, PreferenceKeys.JUMBO_PACK };

	private static final String[] PACK_FILES = { "levels/regular.txt", "levels/bonus.txt", "levels/mania7x7.txt",
			"levels/mania8x8.txt", "levels/mania9x9.txt", "levels/super.txt" };

	/**
	 * Free play: the current pack's key, to which the 1-based panel number is appended. Time trial:
	 * the current time limit's key joined with the board size.
	 */
	public static String getRecordKeys() {
		if (model == 0)
			return PACK_KEYS[stage - 1];

		String key;
		if (remainSeconds == 30)
			key = PreferenceKeys.TIME_TRIAL_SECONDS_30;
		else if (remainSeconds == 60)
			key = PreferenceKeys.TIME_TRIAL_MINUTE_1;
		else if (remainSeconds == 120)
			key = PreferenceKeys.TIME_TRIAL_MINUTE_2;
		else
			key = PreferenceKeys.TIME_TRIAL_MINUTE_4;
		return key + boardSize;
	}

	public static String getLevelDataFileName() {
		if (model == 0)
			return PACK_FILES[stage - 1];
		return String.format("levels/timetrial%dx%d.txt", boardSize, boardSize);
	}

	/**
	 * Counts the pack's passed and perfect levels in the saved records of all its panels.
	 */
	public static int getPassedLevelCount(int stage) {
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		int cnt = 0;
		for (int i = 1; i <= PANEL_COUNT; ++i) {
			Array<Record> records = Record.parseRecordList(preference.getString(PACK_KEYS[stage - 1] + i));
			if (records == null)
				continue;
			for (int j = 0; j < records.size; ++j) {
				if (records.get(j).state.state == 1 || records.get(j).state.state == 2)
					cnt++;
			}
		}
		return cnt;
	}

	/**
	 * The current pack's panel titles, by board size.
	 */
	public static String[] getDesStr() {
		if (stage == 3 || stage == 4 || stage == 5) {
			String size = String.format("%dx%d", stage + 4, stage + 4);
			return new String[] { size, size, size, size, size };
		}
		int first = stage == 6 ? 10 : 5;
		String[] titles = new String[PANEL_COUNT];
		for (int i = 0; i < PANEL_COUNT; ++i) {
			titles[i] = String.format("%dx%d", first + i, first + i);
		}
		return titles;
	}
}
