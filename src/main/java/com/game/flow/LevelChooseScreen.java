/*
 * Lets the player choose a level within one pack. Callers set the title with setTitleName and the
 * pack with setStageContext before the screen is shown. setStageContext stores the pack number in
 * Context, reads that pack's level file and loads the saved per-level records from preferences
 * into Context. show() then rebuilds the stage from scratch: a SliderPanel of level pages (30
 * levels each), the back button and the title label. Input goes to a gesture detector for the
 * panel ahead of the stage. This screen is handed to the panel, and levelChooseButtonClick records
 * the chosen level in Context before asking the game for the main screen.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.SliderPanel;
import com.game.flow.model.Context;
import com.game.flow.model.LevelData;
import com.game.flow.model.LevelState;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Record;
import com.game.flow.model.Resource;

public class LevelChooseScreen implements Screen {

	private String titleString;
	
	private Stage stage = null;
	private SliderPanel sliderPanel = null;
	private Array<LevelData> levelData = null;
	private Resource resource = null;
	private FlowGame game = null;
	private Label title = null;
	private ImageButtonActor backButton = null;
	private Image background = null;
	private Image titleBg = null;
	
	/**
	 * The background and title backdrop are made once here but are added to the stage in
	 * initial(), because initial() removes all actors each time the screen is shown. The backdrop
	 * spans 62% of the width from x at 20%, drawn at 80% opacity.
	 */
	public LevelChooseScreen(Resource resource, float width, float height, FlowGame game) {
		this.resource = resource;
		stage = new Stage(width, height, true);
		this.game = game;
		background = new Image(resource.backgroundImage);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		titleBg = new Image(resource.packChooseBtnBackground);
		titleBg.setWidth(stage.getWidth()*0.62f);
		titleBg.setHeight(stage.getHeight()*0.06f);
		titleBg.setX(stage.getWidth()*0.2f);
		titleBg.setY(stage.getHeight()*0.81f);
		titleBg.setColor(1.0f, 1.0f, 1.0f, 0.8f);
	}
	
	/**
	 * The parameter shadows the stage field; it is a pack number, stored in Context.stage. It is
	 * set first, then the level data is loaded. Records are loaded last because loadLevelRecords
	 * sizes its loop from levelData.
	 */
	public void setStageContext(int stage) {
		Context.stage = stage;
		loadLevelData(Context.getLevelDataFileName());
		loadLevelRecords();
	}
	
	private void initial() {
		// Clearing drops the previous visit's panel and buttons, so they are not stacked under the
		// new ones.
		stage.getActors().clear();
		stage.addActor(background);
		stage.addActor(titleBg);
		// 30 levels per panel
		sliderPanel = new SliderPanel(stage.getWidth(), stage.getHeight(), 
				levelData.size/30, resource, Context.levelStateLists, this, stage.getCamera());
		// The panel reopens on Context.panelIndex, which levelChooseButtonClick sets, so coming
		// back from a level shows the same page.
		sliderPanel.setDisplayIndex(Context.panelIndex);
		stage.addActor(sliderPanel);
		backButton = new ImageButtonActor(resource.roundButtonBgGreen, 
				  						  resource.roundButtonBgGreen, 
				  						  resource.roundButtonBgGreen,
				  						  stage.getWidth()*0.15f,
				  						  stage.getWidth()*0.15f,
				  						  resource.backButtonIcon);
		backButton.setCenterPosition(backButton.getWidth()*0.6f, stage.getHeight()*0.945f);
		backButton.setIconSize(backButton.getWidth()*0.5f, backButton.getHeight()*0.5f);
		stage.addActor(backButton);
		backButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "back button click");
				super.touchUp(event, x, y, pointer, button);
				backToFreePlayMenuScreen();
			}
		});
		// The label shares the backdrop's x and width and is centred within that width. Its y is
		// lifted slightly, to 1.01 of the backdrop's y. The text is whatever setTitleName last
		// stored.
		title = new Label(titleString, new LabelStyle(resource.levelTextfont, Color.YELLOW));
		title.setWidth(titleBg.getWidth());
		title.setX(titleBg.getX());
		title.setY(titleBg.getY()*1.01f);
		title.setAlignment(Align.center);
		stage.addActor(title);
	}
	
	public void setTitleName(String title) {
		titleString = title;
	}
	
	/**
	 * Reads one preference string per panel, using the key Context.getRecordKeys() plus the panel
	 * number counted from 1. The panel count uses integer division, so 150 level lines give 5
	 * panels and 149 give 4. When parsing returns null, a default list of 30 records is used. Each
	 * record is split into parallel state and best-step arrays, indexed [panel][level], which
	 * replace the previous Context arrays entirely.
	 */
	private void loadLevelRecords() {
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		int cnt = levelData.size/30;
		Context.levelStateLists = new Array<Array<LevelState>>();
		Context.levelBestSteps = new Array<Array<Integer>>();
		for ( int i = 0; i < cnt; ++i ) {
			String key = Context.getRecordKeys() + String.valueOf(i+1);
			String recordStr = preference.getString(key);
			Array<LevelState> states = new Array<LevelState>();
			Array<Integer> bestSteps = new Array<Integer>();
			Array<Record> records = Record.parseRecordList(recordStr);
			if ( records == null ) {
				records = Record.getDefaultRecordList(30);
			}
			for ( int j = 0; j < records.size; ++j ) {
				states.add(records.get(j).state);
				bestSteps.add(records.get(j).bestStep);
			}
			Context.levelStateLists.add(states);
			Context.levelBestSteps.add(bestSteps);
		}
	}
	
	/**
	 * Each CRLF-separated line becomes one LevelData, kept in file order. A trailing CRLF adds no
	 * empty entry, because String.split drops trailing empty strings.
	 */
	private void loadLevelData(String dataFileName) {
		FileHandle dataFile = Gdx.files.internal(dataFileName);
		String content = dataFile.readString();
		levelData = new Array<LevelData>();
		String[] levelDataStr = content.split("\r\n");
		for (int i = 0; i < levelDataStr.length; ++i) {
			LevelData data = new LevelData();
			data.parseLevelData(levelDataStr[i]);
			levelData.add(data);
		}
	}
	
	/**
	 * The multiplexer offers each event to the gesture detector first and passes it to the stage
	 * only if the detector does not handle it. This must run after initial(), which creates
	 * sliderPanel.
	 */
	private void registerEvent() {
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(new GestureDetector(sliderPanel));
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
	}
	
	/**
	 * A click is ignored when the recorded state for that button equals 3. Otherwise the level
	 * list, the level number within the panel (button index + 1, so button 4 gives level 5) and
	 * the panel index are stored in Context before the main screen is requested.
	 */
	public void levelChooseButtonClick(int panelIndex,int buttonIndex) {
		if (Context.levelStateLists.get(panelIndex).get(buttonIndex).state != 3) {
			Context.levelData = this.levelData;
			Context.level = buttonIndex+1;
			Context.panelIndex = panelIndex;
			game.gotoMainScreen();
		}
	}
	
	public void backToFreePlayMenuScreen() {
		// Navigation goes through the game object.
		game.backToFreePlayMenuScreen();
	}
	@Override
	public void render(float delta) {
		// Clears, advances actors by the graphics delta and draws the stage.
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// initial() must come before registerEvent(), because the gesture detector wraps the panel
		// that initial() creates.
		initial();
		registerEvent();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Only the stage is disposed; the level button textures come from Resource.
		if ( stage != null ) {
			stage.dispose();
		}
	}

}
