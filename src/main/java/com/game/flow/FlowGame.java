/*
 * Starts the game and routes it between its screens. create reads the sound and music flags into
 * the shared Context, queues the atlas, font and three sounds on an AssetManager, and shows the
 * loading screen. isLoadingFinish advances loading on each call, and loadingComplete must come
 * only after it returns true, because it fills the Resource from those assets and builds the menu
 * screens that the goto and back methods switch to. All persistent values live in one Preferences
 * file under PreferenceKeys.GAME: the sound flags, per-panel records, pass count, rated flag and
 * hint count. disableInput and enableInput share the processor parked in disabledInput.
 */
package com.game.flow;

import java.lang.reflect.Field;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.game.flow.model.Context;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Record;
import com.game.flow.model.Resource;

/**
 * Loads the assets, builds the screens and moves between them. The host calls the methods near the
 * end from its own thread; screen work is posted to the game thread.
 */
public class FlowGame extends Game {
	/**
	 * Every screen is built with this 480 by 800 stage size.
	 */
	private static final float STAGE_WIDTH = 480;
	private static final float STAGE_HEIGHT = 800;
	private static final String ATLAS = "flow.atlas";
	private static final String FONT = "font.fnt";
	/**
	 * ballList gets indexes 0 to BALL_COUNT - 1; findRegion gives null for any index the atlas
	 * lacks.
	 */
	private static final int BALL_COUNT = 16;

	private AppAdapter adapter = null;
	private AssetManager assetManager = null;
	private Resource resource = null;
	/**
	 * Filled by disableInput and read back by enableInput.
	 */
	private InputProcessor disabledInput = null;

	private LoadingScreen loadingScreen = null;
	private MainMenuScreen mainMenuScreen = null;
	private HelpScreen helpScreen = null;
	private FreePlayMenuScreen freePlayMenuScreen = null;
	private LevelChooseScreen levelChooseScreen = null;
	private TimeTrialMenuScreen timeTrialMenuScreen = null;
	private BoardSizeSetScreen boardSizeSetScreen = null;
	private MainScreen mainScreen = null;

	public FlowGame(AppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void create() {
		// Both flags read true when they were never saved.
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		Context.soundEnabled = preference.getBoolean(PreferenceKeys.SOUND_ENABLED, true);
		Context.musicEnabled = preference.getBoolean(PreferenceKeys.MUSIC_ENABLED, true);

		assetManager = new AssetManager();
		assetManager.load(ATLAS, TextureAtlas.class);
		assetManager.load(FONT, BitmapFont.class);
		assetManager.load("sound/forward.wav", Sound.class);
		assetManager.load("sound/flow.wav", Sound.class);
		assetManager.load("sound/pass.wav", Sound.class);

		loadingScreen = new LoadingScreen(this, STAGE_WIDTH, STAGE_HEIGHT);
		setScreen(loadingScreen);
	}

	public boolean isLoadingFinish() {
		// AssetManager.update loads a step and returns true once every queued asset is loaded.
		return assetManager.update();
	}

	/**
	 * Each AtlasRegion field of Resource takes the atlas region of the same name; the balls are
	 * regions "ball" with indexes 0 to 15.
	 */
	public void loadingComplete() {
		resource = new Resource();
		TextureAtlas atlas = assetManager.get(ATLAS, TextureAtlas.class);
		try {
			// getFields lists public fields only, and a name the atlas lacks leaves its field
			// null.
			for (Field field : Resource.class.getFields()) {
				if (field.getType() == AtlasRegion.class)
					field.set(resource, atlas.findRegion(field.getName()));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Set by hand because its type is Array, which the AtlasRegion test above skips.
		resource.ballList = new Array<AtlasRegion>();
		for (int i = 0; i < BALL_COUNT; ++i) {
			resource.ballList.add(atlas.findRegion("ball", i));
		}
		resource.levelTextfont = assetManager.get(FONT, BitmapFont.class);
		resource.forwardSound = assetManager.get("sound/forward.wav", Sound.class);
		resource.flowSound = assetManager.get("sound/flow.wav", Sound.class);
		resource.passLevelSound = assetManager.get("sound/pass.wav", Sound.class);

		// These screens are built once and reused, so each keeps its state between visits.
		mainMenuScreen = new MainMenuScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		helpScreen = new HelpScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		freePlayMenuScreen = new FreePlayMenuScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		levelChooseScreen = new LevelChooseScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		timeTrialMenuScreen = new TimeTrialMenuScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		boardSizeSetScreen = new BoardSizeSetScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		setScreen(mainMenuScreen);
	}

	public void gotoFreePlayMenuScreen() {
		// Context.getRecordKeys, getLevelDataFileName and processBackPressed branch on this value.
		Context.model = 0;
		setScreen(freePlayMenuScreen);
	}

	public void gotoTimeTrialMenuScreen() {
		Context.model = 1;
		setScreen(timeTrialMenuScreen);
	}

	public void gotoLevelChooseScreen(String title, int stage) {
		// Set before setScreen, since Game.setScreen calls show on the new screen at once.
		levelChooseScreen.setTitleName(title);
		levelChooseScreen.setStageContext(stage);
		setScreen(levelChooseScreen);
	}

	/**
	 * MainScreen adds its stage listener on every show, so each visit gets a fresh one.
	 */
	public void gotoMainScreen() {
		// The old level screen is disposed before it is replaced, so its resources are released.
		if (mainScreen != null)
			mainScreen.dispose();
		mainScreen = new MainScreen(resource, STAGE_WIDTH, STAGE_HEIGHT, this);
		setScreen(mainScreen);
	}

	public void gotoHelpScreen() {
		setScreen(helpScreen);
	}

	public void gotoBoardSizeSetScreen() {
		setScreen(boardSizeSetScreen);
	}

	public void backToMainMenuScreen() {
		setScreen(mainMenuScreen);
	}

	public void backToFreePlayMenuScreen() {
		setScreen(freePlayMenuScreen);
	}

	public void backToLevelChooseScreen() {
		setScreen(levelChooseScreen);
	}

	public void backToTimeTrialMenuScreen() {
		setScreen(timeTrialMenuScreen);
	}

	public void showMoreApp() {
		adapter.showMoreApp();
	}

	public void showRate() {
		adapter.showRate();
	}

	public void getMoreHint() {
		adapter.getMoreHint();
	}

	/**
	 * Saves every panel of the current pack, since finishing a panel's last level unlocks the next
	 * panel's first.
	 */
	public void saveContext() {
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		// One key per panel: the pack key plus the 1-based panel number, so five panels write keys
		// ending 1 to 5.
		for (int i = 0; i < Context.levelStateLists.size; ++i) {
			preference.putString(Context.getRecordKeys() + (i + 1),
					Record.getRecordListString(Context.levelStateLists.get(i), Context.levelBestSteps.get(i)));
		}
		preference.flush();
	}

	/**
	 * Every fifth passed level asks for a rating, until the player has rated.
	 */
	public void addPassLevelCount() {
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		// Saved before the check, e.g. a stored 4 becomes 5, and 5 % 5 == 0 shows the dialog
		// unless HAVE_RATED is true.
		int cnt = preference.getInteger(PreferenceKeys.PASS_LEVEL_COUNT, 0) + 1;
		preference.putInteger(PreferenceKeys.PASS_LEVEL_COUNT, cnt);
		preference.flush();
		if (cnt % 5 == 0 && !preference.getBoolean(PreferenceKeys.HAVE_RATED, false))
			adapter.showRateDialog();
	}

	public void setRated() {
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		preference.putBoolean(PreferenceKeys.HAVE_RATED, true);
		preference.flush();
	}

	public void addHint(final int hint) {
		// Zero would change nothing, so no task is posted.
		if (hint == 0)
			return;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// On the level screen the hint goes to that screen; elsewhere it is added to the
				// saved count, which starts at 3, so an unsaved count plus 2 stores 5.
				if (getScreen() == mainScreen) {
					mainScreen.addHint(hint);
				} else {
					Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
					preference.putInteger(PreferenceKeys.HINT_COUNT, preference.getInteger(PreferenceKeys.HINT_COUNT, 3) + hint);
					preference.flush();
				}
			}
		});
	}

	public void disableInput() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				disabledInput = Gdx.input.getInputProcessor();
				Gdx.input.setInputProcessor(null);
				// mainScreen stays null until the first level is opened, so before that only the
				// input is removed.
				if (mainScreen != null)
					mainScreen.showMask(true);
			}
		});
	}

	/**
	 * A screen shown meanwhile has set its own input, which is kept.
	 */
	public void enableInput() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (Gdx.input.getInputProcessor() == null)
					Gdx.input.setInputProcessor(disabledInput);
				if (mainScreen != null)
					mainScreen.showMask(false);
			}
		});
	}

	/**
	 * Back on each screen does what its back button does; the level screen closes its finish dialog
	 * first. On the main menu the host's quit dialog opens; during loading nothing happens.
	 */
	public void processBackPressed() {
		// Read on the caller's thread, so the posted task acts on the screen shown at the press
		// even if it changes before the task runs.
		final Screen screen = getScreen();
		if (screen != null && screen == mainMenuScreen) {
			// Runs at once on the caller's thread with nothing posted.
			adapter.gameExit();
			return;
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The comparisons are by identity, so the loading screen, or null before create,
				// matches no branch and nothing happens.
				if (screen == helpScreen || screen == freePlayMenuScreen || screen == timeTrialMenuScreen)
					backToMainMenuScreen();
				else if (screen == levelChooseScreen)
					backToFreePlayMenuScreen();
				else if (screen == boardSizeSetScreen)
					backToTimeTrialMenuScreen();
				else if (screen == mainScreen && mainScreen.isPopDialog())
					mainScreen.closeDialog();
				else if (screen == mainScreen && Context.model == 0)
					mainScreen.backToLevelChooseScreen();
				else if (screen == mainScreen)
					mainScreen.backToTimeTrialMenuScreen();
			}
		});
	}
}
