/*
 * Holds public string constants, grouped as a game name, sound and music toggles, level pack
 * names, time trial lengths and basic progress fields; it computes nothing and keeps no state.
 */
package com.game.flow.model;

public class PreferenceKeys {
	public static final String GAME = "Flow";
	/**
	 * Any lookup matches on the literal text rather than the constant name, so editing a literal
	 * here points at a different stored entry.
	 */
	public static final String SOUND_ENABLED = "SoundEabled";
	public static final String MUSIC_ENABLED = "MusicEabled";

	// levels
	public static final String REGULAR_PACK = "RegularPack";
	public static final String BONUS_PACK = "BonusPack";
	public static final String JUMBO_PACK = "JumboPack";
	// mania pack
	public static final String MANIA_7X7 = "Mania7x7Pack";
	public static final String MANIA_8X8 = "Mania8x8Pack";
	public static final String MANIA_9X9 = "Mania9x9Pack";
	// time trial pack
	public static final String TIME_TRIAL_SECONDS_30 = "TimeTrial30Seconds";
	public static final String TIME_TRIAL_MINUTE_1 = "TimeTrial1Minue";
	public static final String TIME_TRIAL_MINUTE_2 = "TimeTrial2Minute";
	public static final String TIME_TRIAL_MINUTE_4 = "TimeTrial4Minute";
	
	// basic info
	public static final String HINT_COUNT = "HintCount";
	public static final String RESET = "Reset";
	public static final String DATE = "Date";
	public static final String BOARD_SIZE = "BoardSize";
	public static final String PASS_LEVEL_COUNT = "PassLevelCount";
	public static final String HAVE_RATED = "HaveRated";
}
