/*
 * Builds and runs a libGDX menu screen for choosing a time-trial length. The constructor lays out
 * a background, title, board-size button, four duration buttons each paired with a "solved" label,
 * and a back button on one scene2d Stage. Each time the screen is shown it reads the board size
 * and stored solved counts from the GAME preferences, writing a default size of 5 when none
 * exists. Picking a duration fills the static Context with board size, parsed level data, starting
 * level, time limit and best count, then asks the game to switch to the main screen. Context is
 * shared static state, and each lookup first writes Context fields and only then asks Context for
 * a key or file name.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.TextButtonActor;
import com.game.flow.model.Context;
import com.game.flow.model.LevelData;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Resource;

public class TimeTrialMenuScreen implements Screen {

    private Stage stage = null;
    private Image background = null;
    private Image titleImage = null;

    private FlowGame game = null;
    private Resource resource = null;

    private Label t1Char = null;
    private Label i1Char = null;
    private Label mChar = null;
    private Label eChar = null;
    private Label t2Char = null;
    private Label rChar = null;
    private Label i2Char = null;
    private Label aChar = null;
    private Label lChar = null;

    private TextButtonActor boardSizeButton = null;

    private TextButtonActor seconds30Button = null;
    private Label seconds30SolvedCnt = null;

    private TextButtonActor minute1Button = null;
    private Label minute1SolvedCnt = null;

    private TextButtonActor minute2Button = null;
    private Label minute2SolvedCnt = null;

    private TextButtonActor minute4Button = null;
    private Label minute4SolvedCnt = null;

    private ImageButtonActor backButton = null;

    /**
     * Board edge length read from preferences in updateBoardSizeInfo; it stays 0 until the screen
     * is first shown, so it is only meaningful after show.
     */
    private int boardSize = 0;

    public TimeTrialMenuScreen(Resource resource, float stageWidth, float stageHeight, FlowGame game) {
        // The third argument asks the Stage to keep the aspect ratio of the given virtual size;
        // the background is then stretched to cover that whole size.
        stage = new Stage(stageWidth, stageHeight, true);
        background = new Image(resource.backgroundImage);
        background.setWidth(stage.getWidth());
        background.setHeight(stage.getHeight());
        stage.addActor(background);

        this.game = game;
        this.resource = resource;

        // createMenu reads this.resource and its listeners read this.game, so it must run after
        // both fields are assigned.
        createMenu();
    }

    private void createMenu() {
        createTitle();
        createBoardSizeButton();
        createSeconds30Button();
        createMinute1Button();
        createMinute2Button();
        createMinute4Button();

        // The back button is a square 15% of the stage width on each side, e.g. 72 units on a
        // 480-wide stage.
        backButton = new ImageButtonActor(resource.roundButtonBgGreen, resource.roundButtonBgGreen, resource.roundButtonBgGreen, stage.getWidth() * 0.15f, stage.getWidth() * 0.15f, resource.backButtonIcon);
        // Centering at 0.6 of its own width leaves a left margin of a tenth of the button width,
        // e.g. a center x of 43.2 for a 72-wide button, near the top at 94.5% of the height.
        backButton.setCenterPosition(backButton.getWidth() * 0.6f, stage.getHeight() * 0.945f);
        backButton.setIconSize(backButton.getWidth() * 0.5f, backButton.getHeight() * 0.5f);
        stage.addActor(backButton);
        backButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "back button click");
                super.touchUp(event, x, y, pointer, button);
                // Uses the game field captured by this screen, not a constructor parameter, so the
                // field must already be set when the click happens.
                game.backToMainMenuScreen();
            }
        });
    }

    private void createTitle() {
        titleImage = new Image(resource.timeTiralTitle);
        titleImage.setWidth(stage.getWidth() * 0.8f);
        titleImage.setHeight(stage.getHeight() * 0.2f);
        // Centers the title horizontally: with a width of 0.8 of the stage, the x offset is (1 -
        // 0.8) * 0.5 = 0.1 of the stage width.
        titleImage.setX((stage.getWidth() - titleImage.getWidth()) * 0.5f);
        titleImage.setY(stage.getHeight() * 0.7f);
        stage.addActor(titleImage);
    }

    private void createBoardSizeButton() {
        boardSizeButton = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape, stage.getWidth() * 0.6f, stage.getHeight() * 0.1f, resource.levelTextfont, Color.WHITE);
        // Adding half the width to 1% of the stage width puts the button's left edge at 1% of the
        // width.
        boardSizeButton.setCenterPosition(stage.getWidth() * 0.01f + boardSizeButton.getWidth() / 2, stage.getHeight() * 0.578f);
        // Placeholder text; updateBoardSizeInfo replaces it with the stored size on every show.
        boardSizeButton.setText("board size: 5x5");
        boardSizeButton.setTextFontScale(1.0f);
        boardSizeButton.setTextAligement(Align.center);
        stage.addActor(boardSizeButton);
        boardSizeButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "boardSizeButton Click");
                super.touchUp(event, x, y, pointer, button);
                // Only navigates; the chosen size is read back from preferences when this screen
                // is shown again.
                game.gotoBoardSizeSetScreen();
            }
        });
    }

    private void createSeconds30Button() {
        seconds30Button = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape, stage.getWidth() * 0.5f, stage.getHeight() * 0.1f, resource.levelTextfont, Color.WHITE);
        // The four duration buttons sit 0.09 of the stage height apart, from 0.492 down to 0.222,
        // each with its label placed just below its center.
        seconds30Button.setCenterPosition(stage.getWidth() * 0.01f + seconds30Button.getWidth() / 2, stage.getHeight() * 0.492f);
        seconds30Button.setText("30 seconds");
        seconds30Button.setTextFontScale(1.0f);
        seconds30Button.setTextAligement(Align.center);
        stage.addActor(seconds30Button);
        seconds30Button.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "seconds30Button Click");
                super.touchUp(event, x, y, pointer, button);
                seconds30ButtonClick();
            }
        });

        // Only y is set here; x is computed in updateSolvedInfo once the real text is known, so
        // the label can be right-aligned.
        seconds30SolvedCnt = new Label("0 solved", new Label.LabelStyle(resource.levelTextfont, Color.LIGHT_GRAY));
        seconds30SolvedCnt.setY(stage.getHeight() * 0.47f);
        stage.addActor(seconds30SolvedCnt);
    }

    private void createMinute1Button() {
        minute1Button = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape, stage.getWidth() * 0.5f, stage.getHeight() * 0.1f, resource.levelTextfont, Color.WHITE);
        // Takes the width from seconds30Button, so createSeconds30Button has to run before this
        // method; the widths match, so the left edges line up.
        minute1Button.setCenterPosition(stage.getWidth() * 0.01f + seconds30Button.getWidth() / 2, stage.getHeight() * 0.402f);
        minute1Button.setText("1 minute");
        minute1Button.setTextFontScale(1.0f);
        minute1Button.setTextAligement(Align.center);
        stage.addActor(minute1Button);
        minute1Button.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "minute1Button Click");
                super.touchUp(event, x, y, pointer, button);
                minute1ButtonClick();
            }
        });

        minute1SolvedCnt = new Label("0 solved", new Label.LabelStyle(resource.levelTextfont, Color.LIGHT_GRAY));
        minute1SolvedCnt.setY(stage.getHeight() * 0.38f);
        stage.addActor(minute1SolvedCnt);
    }

    private void createMinute2Button() {
        minute2Button = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape, stage.getWidth() * 0.5f, stage.getHeight() * 0.1f, resource.levelTextfont, Color.WHITE);
        minute2Button.setCenterPosition(stage.getWidth() * 0.01f + seconds30Button.getWidth() / 2, stage.getHeight() * 0.312f);
        minute2Button.setText("2 minutes");
        minute2Button.setTextFontScale(1.0f);
        minute2Button.setTextAligement(Align.center);
        stage.addActor(minute2Button);
        minute2Button.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "minute2Button Click");
                super.touchUp(event, x, y, pointer, button);
                minute2ButtonClick();
            }
        });

        minute2SolvedCnt = new Label("0 solved", new Label.LabelStyle(resource.levelTextfont, Color.LIGHT_GRAY));
        minute2SolvedCnt.setY(stage.getHeight() * 0.29f);
        stage.addActor(minute2SolvedCnt);
    }

    private void createMinute4Button() {
        minute4Button = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape, stage.getWidth() * 0.5f, stage.getHeight() * 0.1f, resource.levelTextfont, Color.WHITE);
        minute4Button.setCenterPosition(stage.getWidth() * 0.01f + seconds30Button.getWidth() / 2, stage.getHeight() * 0.222f);
        minute4Button.setText("4 minutes");
        minute4Button.setTextFontScale(1.0f);
        minute4Button.setTextAligement(Align.center);
        stage.addActor(minute4Button);
        minute4Button.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button){
                Gdx.app.log("Flow", "minute4Button Click");
                super.touchUp(event, x, y, pointer, button);
                minute4ButtonClick();
            }
        });

        minute4SolvedCnt = new Label("0 solved", new Label.LabelStyle(resource.levelTextfont, Color.LIGHT_GRAY));
        minute4SolvedCnt.setY(stage.getHeight() * 0.20f);
        stage.addActor(minute4SolvedCnt);
    }

    /**
     * Runs from show rather than the constructor so that a new board size or a new record made
     * elsewhere appears whenever the menu returns.
     */
    private void initial() {
        updateBoardSizeInfo();
        updateSolvedInfo();
    }

    private void updateBoardSizeInfo() {
        // The preference file is re-opened on each call; flush below is what writes the default to
        // storage.
        Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
        if (preference.contains(PreferenceKeys.BOARD_SIZE)) {
            boardSize = preference.getInteger(PreferenceKeys.BOARD_SIZE);
        } else {
            // First run: no stored size, so 5 is used and saved, matching the placeholder text.
            boardSize = 5;
            preference.putInteger(PreferenceKeys.BOARD_SIZE, 5);
            preference.flush();
        }
        boardSizeButton.setText(String.format("board size: %dx%d", boardSize, boardSize));
    }

    /**
     * Looks up one stored count per duration for the current board size and shows it only when it
     * is neither 0 nor -1.
     */
    private void updateSolvedInfo() {
        Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
        // Writes to the shared Context just to build the lookup key; afterwards
        // Context.remainSeconds is left at 240, and initialContext sets it again before a run
        // starts.
        Context.remainSeconds = 30;
        // boardSize must be loaded first, so this method depends on updateBoardSizeInfo having
        // run, as initial arranges.
        Context.boardSize = boardSize;
        String key = Context.getRecordKeys();
        if (preference.contains(key)) {
            int tmpSolvedValue = preference.getInteger(key);
            // A stored 0 or -1 is treated the same as no record and hides the label.
            if (tmpSolvedValue == 0 || tmpSolvedValue == -1) {
                seconds30SolvedCnt.setVisible(false);
            } else {
                seconds30SolvedCnt.setText(String.format("%d solved", tmpSolvedValue));
                // Right-aligns the label to 1% from the right edge: on a 480-wide stage with text
                // 100 wide, x = 475.2 - 100 = 375.2.
                seconds30SolvedCnt.setX(stage.getWidth() * 0.99f - seconds30SolvedCnt.getTextBounds().width);
                seconds30SolvedCnt.setVisible(true);
            }
        } else {
            seconds30SolvedCnt.setVisible(false);
        }

        Context.remainSeconds = 60;
        key = Context.getRecordKeys();
        if (preference.contains(key)) {
            int tmpSolvedValue = preference.getInteger(key);
            if (tmpSolvedValue == 0 || tmpSolvedValue == -1) {
                minute1SolvedCnt.setVisible(false);
            } else {
                minute1SolvedCnt.setText(String.format("%d solved", tmpSolvedValue));
                minute1SolvedCnt.setX(stage.getWidth() * 0.99f - minute1SolvedCnt.getTextBounds().width);
                minute1SolvedCnt.setVisible(true);
            }
        } else {
            minute1SolvedCnt.setVisible(false);
        }

        Context.remainSeconds = 120;
        key = Context.getRecordKeys();
        if (preference.contains(key)) {
            int tmpSolvedValue = preference.getInteger(key);
            if (tmpSolvedValue == 0 || tmpSolvedValue == -1) {
                minute2SolvedCnt.setVisible(false);
            } else {
                minute2SolvedCnt.setText(String.format("%d solved", tmpSolvedValue));
                minute2SolvedCnt.setX(stage.getWidth() * 0.99f - minute2SolvedCnt.getTextBounds().width);
                minute2SolvedCnt.setVisible(true);
            }
        } else {
            minute2SolvedCnt.setVisible(false);
        }

        Context.remainSeconds = 240;
        key = Context.getRecordKeys();
        if (preference.contains(key)) {
            int tmpSolvedValue = preference.getInteger(key);
            if (tmpSolvedValue == 0 || tmpSolvedValue == -1) {
                minute4SolvedCnt.setVisible(false);
            } else {
                minute4SolvedCnt.setText(String.format("%d solved", tmpSolvedValue));
                minute4SolvedCnt.setX(stage.getWidth() * 0.99f - minute4SolvedCnt.getTextBounds().width);
                minute4SolvedCnt.setVisible(true);
            }
        } else {
            minute4SolvedCnt.setVisible(false);
        }
    }

    private void seconds30ButtonClick() {
        // Each duration button differs only in the seconds passed; the game then switches to its
        // main screen, which is expected to read Context.
        initialContext(30);
        game.gotoMainScreen();
    }

    private void minute1ButtonClick() {
        initialContext(60);
        game.gotoMainScreen();
    }

    private void minute2ButtonClick() {
        initialContext(120);
        game.gotoMainScreen();
    }

    private void minute4ButtonClick() {
        initialContext(240);
        game.gotoMainScreen();
    }

    /**
     * Field order matters: boardSize is written before the level data file name is requested, and
     * remainSeconds before the record key is built.
     */
    private void initialContext(int timeSeconds) {
        Context.boardSize = boardSize;
        Context.levelData = loadLevelData(Context.getLevelDataFileName());
        // Every run starts at level 1 of the freshly loaded list.
        Context.level = 1;
        Context.remainSeconds = timeSeconds;
        Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
        String keys = Context.getRecordKeys();
        if (preference.contains(keys)) {
            int tmpBestSolvedCnt = preference.getInteger(keys);
            // A stored 0 and a missing key both become -1, so bestSolvedCnt is either -1 or a
            // stored nonzero count; a stored -1 passes through unchanged.
            if (tmpBestSolvedCnt == 0) {
                Context.bestSolvedCnt = -1;
            } else {
                Context.bestSolvedCnt = tmpBestSolvedCnt;
            }
        } else {
            Context.bestSolvedCnt = -1;
        }
    }

    private Array<LevelData> loadLevelData(String dataFileName) {
        // An internal file is read from the packaged assets; readString throws if the file cannot
        // be read.
        FileHandle dataFile = Gdx.files.internal(dataFileName);
        String content = dataFile.readString();
        Array<LevelData> levelData = new Array<LevelData>();
        // Lines are split only on "\r\n"; a file using bare "\n" comes back as one element, and
        // trailing empty pieces are dropped by String.split.
        String[] levelDataStr = content.split("\r\n");

        // Each line becomes one LevelData in file order, so index i holds the level on line i + 1;
        // an empty file still yields one element, parsed from "".
        for (int i = 0; i < levelDataStr.length; i++) {
            LevelData data = new LevelData();
            Gdx.app.log("Flow", "index = " + i);
            data.parseLevelData(levelDataStr[i]);
            levelData.add(data);
        }
        return levelData;
    }

    /**
     * Public hook that hands navigation straight to the game, the same as the back button.
     */
    public void backToMainMenuScreen() {
        game.backToMainMenuScreen();
    }

    @Override
    public void render(float delta) {
        // Clears the color buffer, advances actors by the frame time, then draws the stage each
        // frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // Routes touch input to this screen's stage so the button listeners fire; initial then
        // refreshes the labels from preferences.
        Gdx.input.setInputProcessor(stage);
        initial();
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
        // Frees the stage and its batch; the textures and fonts belong to resource and are not
        // disposed here.
        if (stage != null) {
            stage.dispose();
        }
    }
}
