/*
 * Runs the puzzle board on which the player draws paths that join pairs of endpoints on a square
 * grid, in free play (numbered levels in panels of 30) or time trial (random boards against a
 * countdown). A single ClickListener on the stage gets every touch: touchDown either grabs a flow
 * on the board or hit-tests the hand-drawn buttons, drags grow or trim the grabbed flow's
 * polyline, and touchUp commits the stroke, counts moves and checks for a solved board. Each
 * Flow's polyline, its polylineBackup, flowMatrix (live owner of each cell) and finishFlowMatrix
 * (solution owner) are shared by all these steps. show() must run before render(), because it
 * builds the first gridActor. Level changes go through switchLevel, which shrinks the old board,
 * builds the new one and widens it back.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.game.flow.entity.GridActor;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.LevelFinishDialog;
import com.game.flow.entity.TextButtonActor;
import com.game.flow.model.Context;
import com.game.flow.model.Flow;
import com.game.flow.model.GridPoint;
import com.game.flow.model.LevelData;
import com.game.flow.model.LevelState;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Resource;
import com.game.flow.util.Route;

public class MainScreen implements Screen {
    /**
     * Action types for updateFlows: PRESS_DOWN picks the flow under the finger, and DRAG extends
     * or trims the flow picked by the last press.
     */
    private final int ACTION_TYPE_PRESS_DOWN = 0;
    private final int ACTION_TYPE_DRAG = 1;
    /**
     * Side length of the board in stage units. The board height is set to the same value, so cells
     * are square. Info-panel widths, font scales and the switch animation are all computed
     * relative to it.
     */
    private final int GRID_MATRIX_WIDTH = 460;

    private Image background = null;
    private Resource resource = null;
    private FlowGame game = null;

    private GridActor gridActor = null;
    /**
     * Holds the outgoing board during the shrink animation. playDisplayLevelAnimation starts the
     * new board at this actor's final x and width.
     */
    private GridActor switchTmpGridActor = null;
    private Stage stage = null;
    /**
     * Display width shared by the shrink and grow animations, so the new board starts growing from
     * the width at which the old one stopped.
     */
    private float tmpWidth = 0;
    private ShapeRenderer render = null;

    private Array<Flow> flows = null;
    /**
     * Live owner of each [row][col] cell, or null when the cell is empty. It is kept in step with
     * the polylines by addPolyLinePt and removePolyLinePt, and it is what checkFinish,
     * statGridFillCnt and Route.findRoute read.
     */
    private Flow[][] flowMatrix = null;
    /**
     * Solution owner of each cell, filled from the level data. isLinkRight compares against it,
     * and DRAG uses it to tell which flow an endpoint cell belongs to.
     */
    private Flow[][] finishFlowMatrix = null;
    private Color[] flowColor = null;

    private Array<LevelData> levelInfoArray = null;
    /**
     * Reused buffer that Route.findRoute fills when a drag jumps past adjacent cells. It is
     * cleared before each search.
     */
    Array<GridPoint> path = null;
    Route routeTools = null;

    /**
     * True from a press that grabbed a flow until the matching touch up. Drag and touch-up
     * handling do nothing while it is false.
     */
    private boolean bDrawLine = false;
    /**
     * False while a level switch is animating. nextLevel, prevLevel and replay ignore calls until
     * the grow animation sets it back.
     */
    private boolean levelChangeAnimationFinish = true;

    /**
     * curFlow is the flow being drawn in the current stroke. lastFlow is the flow of the previous
     * committed stroke. A stroke adds a move only when its flow differs from lastFlow, so several
     * strokes in a row on one flow count once.
     */
    private Flow curFlow = null;
    private Flow lastFlow = null;
    /**
     * Last touch position on the board. render draws the translucent circle of curFlow's colour
     * here.
     */
    private float pointerX = 0, pointerY = 0;

    /**
     * currentLevel is 1-based within a panel and currentPanel is 0-based. Their absolute
     * level-data index is currentPanel * 30 + currentLevel - 1.
     */
    private int currentLevel = 0;
    private int currentPanel = 0;
    /**
     * Makes the next time-trial createGridActor reload lastLevel instead of picking a random
     * board. It is cleared once used.
     */
    private boolean bReplay = false;
    /**
     * 1-based index of the last random time-trial board. The starting value of 0 is never drawn by
     * MathUtils.random(1, size), so the first pick is never rejected.
     */
    private int lastLevel = 0;
    private float gridActorWidth = 0, gridActorHeight = 0;

    private Label title = null;
    private Image levelPanel = null;
    private ImageButtonActor backButton = null;
    private ImageButtonActor prevLevelButton = null;
    private ImageButtonActor nextLevelButton = null;
    private ImageButtonActor refreshButton = null;

    private TextButtonActor helpButton = null;

    private final float infoTextScale = 0.75f;
    private int repeatTimes = 0;
    private Label flowsText = null;
    private Label movesText = null;
    private Label bestText = null;
    private Label pipeText = null;
    private Image stateImage = null;
    private Image infoBg = null;
    private Image controlPlanBg = null;
    private Image freePlayInfoPanel = null;
    private Image timeTrialInfoPanel = null;
    private LevelData levelData = null;

    private Timer timer = null;
    private Label timeLabel = null;

    private LevelFinishDialog finishDialog = null;

    private int linkedFlowCnt = 0;
    private int totalFlowCnt = 0;
    private int moveStepCnt = 0;
    private int bestStepCnt = 0;
    private int fillGridCnt = 0;
    private int totalGridCnt = 0;
    /**
     * Boards solved in the current time-trial run. It is shown in the moves column and compared
     * with Context.bestSolvedCnt.
     */
    private int solvedCnt = 0;

    private int remainSeconds = 0;
    private int hintCount = 0;

    /**
     * Set when the countdown runs out. It stops board touches and keeps levelFinish from counting
     * further solves.
     */
    private boolean bGameOver = false;

    /**
     * Full-screen blank image tinted black at 70% alpha. render draws it over everything while
     * bShowMask is set through showMask.
     */
    private Image mask = null;
    private boolean bShowMask = false;

    public MainScreen(Resource resource, float viewportWidth, float viewportHeight, FlowGame game) {
        this.resource = resource;
        this.game = game;
        // The ShapeRenderer below takes the stage camera's combined matrix, so shapes it draws (it
        // is handed to each GridActor) line up with stage coordinates. The matrix is set again in
        // createGridActor and in every render.
        stage = new Stage(viewportWidth, viewportHeight, true);
        render = new ShapeRenderer();
        stage.getCamera().update();
        render.setProjectionMatrix(stage.getCamera().combined);

        gridActorWidth = GRID_MATRIX_WIDTH;
        gridActorHeight = gridActorWidth;

        background = new Image(resource.backgroundImage);
        background.setWidth(stage.getWidth());
        background.setHeight(stage.getHeight());

        mask = new Image(resource.blank);
        mask.setWidth(stage.getWidth());
        mask.setHeight(stage.getHeight());
        mask.setColor(0, 0, 0, 0.7f);

        createFlowColor();
        createUi();

        // A private Timer instance, so clear() and stop() affect only this screen's countdown
        // task.
        timer = new Timer();
        path = new Array<GridPoint>();
        routeTools = new Route();
    }

    /**
     * Lays out the HUD relative to stage height and the board width; none of these actors is added
     * to the stage. infoOffsetY puts the info row 0.04 of the stage height above the board top,
     * since the board sits at 0.12 of the height and is gridActorWidth tall. For example, a height
     * of 800 gives 128 + 460 = 588.
     */
    private void createUi() {
        float infoOffsetY = stage.getHeight() * 0.16f + gridActorWidth;
        Gdx.app.log("Flow", "infoOffsetY = " + infoOffsetY + ", stage height = " + stage.getHeight());

        freePlayInfoPanel = new Image(resource.freeplayInfoPanel);
        // Both info panels are 5% wider than the board and centred. They are lowered by 24% of
        // their own height so the text row at infoOffsetY sits inside them. render draws only the
        // one for the current mode.
        freePlayInfoPanel.setWidth(gridActorWidth * 1.05f);
        freePlayInfoPanel.setHeight(stage.getHeight() * 0.11f);
        freePlayInfoPanel.setX((stage.getWidth() - freePlayInfoPanel.getWidth()) * 0.5f);
        freePlayInfoPanel.setY(infoOffsetY - freePlayInfoPanel.getHeight() * 0.24f);

        timeTrialInfoPanel = new Image(resource.timeTrialInfoPanel);
        timeTrialInfoPanel.setWidth(gridActorWidth * 1.05f);
        timeTrialInfoPanel.setHeight(stage.getHeight() * 0.11f);
        timeTrialInfoPanel.setX((stage.getWidth() - timeTrialInfoPanel.getWidth()) * 0.5f);
        timeTrialInfoPanel.setY(infoOffsetY - timeTrialInfoPanel.getHeight() * 0.24f);

        // Bottom control bar: 10% wider than the board, 9% of the stage tall, and 40% black. Every
        // button is sized from its height and vertically centred on it.
        controlPlanBg = new Image(resource.blank);
        controlPlanBg.setWidth(gridActorWidth * 1.1f);
        controlPlanBg.setHeight(stage.getHeight() * 0.09f);
        controlPlanBg.setX((stage.getWidth() - controlPlanBg.getWidth()) * 0.5f);
        controlPlanBg.setY(0);
        controlPlanBg.setColor(0, 0, 0, 0.4f);

        // The back button passes the green background for all three states, so it looks the same
        // whether or not it is pressed.
        backButton = new ImageButtonActor(resource.roundButtonBgGreen, resource.roundButtonBgGreen, resource.roundButtonBgGreen, controlPlanBg.getHeight() * 0.9f, controlPlanBg.getHeight() * 0.9f, resource.backButtonIcon);
        backButton.setCenterPosition(controlPlanBg.getX() + backButton.getWidth() * 0.6f, controlPlanBg.getY() + controlPlanBg.getHeight() * 0.5f);
        backButton.setIconSize(backButton.getWidth() * 0.5f, backButton.getHeight() * 0.5f);
        backButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The finish dialog is hidden before leaving, so it is not still showing when this
                // screen is shown again.
                finishDialog.setVisible(false);
                super.touchUp(event, x, y, pointer, button);

                // model 0: free play, otherwise time trial
                if (Context.model == 0) {
                    backToLevelChooseScreen();
                } else {
                    backToTimeTrialMenuScreen();
                }
            }
        });

        levelPanel = new Image(resource.levelLandscape);
        levelPanel.setWidth(stage.getWidth() * 0.55f);
        levelPanel.setHeight(stage.getHeight() * 0.1f);
        levelPanel.setX(controlPlanBg.getX() - 10);
        levelPanel.setY(stage.getHeight() * 0.8f);

        title = new Label("Level 1", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        title.setX(levelPanel.getX() + levelPanel.getWidth() * 0.15f);
        title.setY(stage.getHeight() * 0.83f);

        // The leading spaces shift the number to the right inside the label. updatePlayInfo keeps
        // the same padding when it rewrites these texts.
        flowsText = new Label("        0/0", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        flowsText.setFontScale(infoTextScale);
        flowsText.setX(freePlayInfoPanel.getX() + freePlayInfoPanel.getWidth() * 0.01f);
        flowsText.setY(infoOffsetY);

        movesText = new Label("        00", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        movesText.setFontScale(infoTextScale);
        movesText.setX(freePlayInfoPanel.getX() + freePlayInfoPanel.getWidth() * 0.28f);
        movesText.setY(infoOffsetY);

        bestText = new Label("       00", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        bestText.setFontScale(infoTextScale);
        bestText.setX(freePlayInfoPanel.getX() + freePlayInfoPanel.getWidth() * 0.55f);
        bestText.setY(infoOffsetY);

        pipeText = new Label("       100%", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        pipeText.setFontScale(infoTextScale);
        // Right-aligned to the panel's right edge using the width of the initial text. Later text
        // changes do not move it, except during the switch animations.
        pipeText.setX(freePlayInfoPanel.getX() + freePlayInfoPanel.getWidth() - pipeText.getTextBounds().width);
        pipeText.setY(infoOffsetY);

        // Countdown label placed near the top right. initial makes it visible only in time trial,
        // and render draws it only while it is visible.
        timeLabel = new Label("0:00", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
        timeLabel.setX(freePlayInfoPanel.getX() + freePlayInfoPanel.getWidth() - timeLabel.getTextBounds().width);
        timeLabel.setY(stage.getHeight() * 0.85f);

        // Previous and next get a separate disabled background as the third drawable.
        // updateLevelContextDisplayInfo switches them between the up and disabled states.
        prevLevelButton = new ImageButtonActor(resource.roundButtonBgBlue, resource.roundButtonBgBlue, resource.roundButtonBgDisable, controlPlanBg.getHeight() * 0.9f, controlPlanBg.getHeight() * 0.9f, resource.prev);
        prevLevelButton.setCenterPosition(controlPlanBg.getX() + controlPlanBg.getWidth() * 0.28f + prevLevelButton.getWidth() * 0.6f, controlPlanBg.getY() + controlPlanBg.getHeight() * 0.5f);
        prevLevelButton.setIconSize(prevLevelButton.getWidth() * 0.5f, prevLevelButton.getHeight() * 0.5f);
        prevLevelButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow", "prevLevel button click");
                prevLevel();

                super.touchUp(event, x, y, pointer, button);
            }
        });

        refreshButton = new ImageButtonActor(resource.roundButtonBgBlue, resource.roundButtonBgBlue, resource.roundButtonBgBlue, controlPlanBg.getHeight() * 0.9f, controlPlanBg.getHeight() * 0.9f, resource.retry);
        // Buttons are chained left to right. Each centre sits 0.6 of its own width past the
        // previous button's right edge, which leaves a gap of 0.1 of a width. For a width w and a
        // previous edge at R, the centre is at R + 0.6w and the left edge at R + 0.1w.
        refreshButton.setCenterPosition(prevLevelButton.getX() + prevLevelButton.getWidth() + refreshButton.getWidth() * 0.6f, controlPlanBg.getY() + controlPlanBg.getHeight() * 0.5f);
        refreshButton.setIconSize(refreshButton.getWidth() * 0.5f, refreshButton.getHeight() * 0.5f);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow", "refresh button click");
                replay();

                super.touchUp(event, x, y, pointer, button);
            }
        });

        nextLevelButton = new ImageButtonActor(resource.roundButtonBgBlue, resource.roundButtonBgBlue, resource.roundButtonBgDisable, controlPlanBg.getHeight() * 0.9f, controlPlanBg.getHeight() * 0.9f, resource.next);
        nextLevelButton.setCenterPosition(refreshButton.getX() + refreshButton.getWidth() + nextLevelButton.getWidth() * 0.6f, controlPlanBg.getY() + controlPlanBg.getHeight() * 0.5f);
        nextLevelButton.setIconSize(nextLevelButton.getWidth() * 0.5f, nextLevelButton.getHeight() * 0.5f);
        nextLevelButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow", "nextLevel button click");
                nextLevel();

                super.touchUp(event, x, y, pointer, button);
            }
        });

        helpButton = new TextButtonActor(resource.rectButtonBgBlue, resource.rectButtonBgBlue, resource.rectButtonBgBlue, controlPlanBg.getWidth() * 0.25f, controlPlanBg.getHeight() * 1.0f, resource.levelTextfont, Color.WHITE);
        helpButton.setCenterPosition(nextLevelButton.getX() + nextLevelButton.getWidth() + helpButton.getWidth() * 0.6f, controlPlanBg.getY() + controlPlanBg.getHeight() * 0.5f);
        helpButton.setText("Hint (3)");
        helpButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow", "help button click");
                super.touchUp(event, x, y, pointer, button);
                // A stored hint is spent and the new count persisted before getHint runs. With
                // none left, the request goes to the game object instead.
                if (hintCount > 0) {
                    hintCount--;
                    updateHintCountText(true);
                    getHint();
                } else {
                    getMoreHint();
                }
            }
        });

        // The state icon has no drawable yet. updateLevelContextDisplayInfo assigns the passed or
        // perfect icon in free play.
        stateImage = new Image();
        stateImage.setWidth(levelPanel.getHeight() * 0.9f);
        stateImage.setHeight(stateImage.getWidth());
        stateImage.setX(levelPanel.getWidth() * 0.6f);
        stateImage.setY(levelPanel.getY() + (levelPanel.getHeight() - stateImage.getHeight()) * 0.5f);

        finishDialog = new LevelFinishDialog(resource, stage.getWidth(), stage.getHeight());
        finishDialog.setVisible(false);

        finishDialog.getNextLevelButton().addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow", "next level button touch up");
                finishDialog.setVisible(false);
                super.touchUp(event, x, y, pointer, button);

                // In time trial this top button is labelled "play again" by gameOver. initial()
                // restarts the whole run, resetting the solved count and countdown, and
                // switchLevel then animates to a fresh random board.
                if (Context.model == 0)
                    nextLevel();
                else{
                    initial();
                    switchLevel();
                }
            }
        });

        finishDialog.getPlayAgainButton().addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                finishDialog.setVisible(false);
                super.touchUp(event, x, y, pointer, button);

                // In time trial the bottom button reads "quit", so it returns to the time-trial
                // menu instead of replaying.
                if (Context.model == 0)
                    replay();
                else
                    backToTimeTrialMenuScreen();
            }
        });

        finishDialog.getMoreGameButton().addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                Gdx.app.log("Flow", "more game button touch up");
                game.showMoreApp();
            }
        });
    }

    private void updatePlayInfo() {

        // Panel stages show the absolute level number. For example, panel 1 level 5 shows "Level
        // 35". Time trial shows the board counter instead.
        if (Context.model == 0) {
            // stages 3, 4 and 5 are split into panels of 30 levels
            if (Context.stage == 3 || Context.stage == 4 || Context.stage == 5 )
                title.setText(String.format("Level %d", currentPanel * 30 + currentLevel));
            else
                title.setText(String.format("Level %d", currentLevel));
        } else {
            title.setText(String.format("board %d", currentLevel));
        }

        flowsText.setText(String.format("         %d/%d", linkedFlowCnt, totalFlowCnt));

        // The middle column shows the move count in free play and the number of solved boards in
        // time trial.
        if (Context.model == 0)
            movesText.setText(String.format("           %d", moveStepCnt));
        else
            movesText.setText(String.format("           %d", solvedCnt));

        // Fill percentage truncated to an int. For example, 12 of 16 cells filled gives 0.75 * 100
        // = 75%.
        pipeText.setText(String.format("       %d%%", (int) ((float) fillGridCnt / totalGridCnt * 100)));
    }

    private void updateRemainTime() {
        // Formats as minutes:seconds, padding the seconds to two digits. For example, 125 gives
        // "2:05" and 130 gives "2:10".
        int minute = remainSeconds / 60;
        int seconds = remainSeconds % 60;
        String timeStr;
        if (seconds < 10)
            timeStr = String.format("%d:0%d", minute, seconds);
        else
            timeStr = String.format("%d:%d", minute, seconds);

        timeLabel.setText(timeStr);
    }

    /**
     * Free play shows the finish dialog and then persists progress through updateContext,
     * saveContext and addPassLevelCount. Time trial shows no dialog: it counts the solve and moves
     * straight on to another random board, unless time is already up.
     */
    private void levelFinish() {
        if (Context.model == 0) {
            // "Perfect" means each flow was drawn in a single counted move. For example, 5 flows
            // in 5 moves is perfect, and in 6 it is not.
            if (moveStepCnt == totalFlowCnt)
                finishDialog.setTitle("Perfect!");
            else
                finishDialog.setTitle("Level complete!");
            finishDialog.setInfo(String.format("You completed the level in %d moves.", moveStepCnt));
            finishDialog.setTopButtonText("next level");
            finishDialog.setBottomButtonText("play again");
            finishDialog.setVisible(true);

            updateContext();
            game.saveContext();
            game.addPassLevelCount();
        } else {
            if (!bGameOver) {
                solvedCnt++;
                nextLevel();
            }
        }
    }

    private void updateContext() {
        // Records the current position as the last one played, so the next show() resumes here.
        Context.level = currentLevel;
        Context.panelIndex = currentPanel;

        // Best-step lists are indexed by level - 1, and -1 marks a level with no recorded best.
        // The state is rewritten only when the best improves, so a slower replay does not change
        // it.
        int tmpBestStep = Context.levelBestSteps.get(currentPanel).get(currentLevel - 1);
        if (tmpBestStep == -1 || moveStepCnt < tmpBestStep) {
            Context.levelBestSteps.get(currentPanel).set(currentLevel - 1, moveStepCnt);

            // level states: 0 unfinished, 1 passed, 2 perfect, 3 locked
            if (moveStepCnt == totalFlowCnt) {
                Context.levelStateLists.get(currentPanel).set(currentLevel - 1, new LevelState(2));
            } else {
                Context.levelStateLists.get(currentPanel).set(currentLevel - 1, new LevelState(1));
            }
        }

        // Unlocking the following level happens only for panel stages; no other stage unlocks
        // anything here. The absolute-number test keeps the last level from unlocking past the
        // end. A locked state (3) is turned into unfinished (0), so an already passed level is
        // never downgraded.
        if (Context.stage == 3 || Context.stage == 4 || Context.stage == 5 ) {
            if (((currentPanel * 30 + currentLevel) < levelInfoArray.size)) {
                // A level below 30 unlocks index currentLevel in the same panel, which is the next
                // level because levels are 1-based. Level 30 unlocks index 0 of the next panel.
                if (currentLevel < 30) {
                    if (Context.levelStateLists.get(currentPanel).get(currentLevel).state == 3)
                        Context.levelStateLists.get(currentPanel).set(currentLevel, new LevelState(0));
                } else {
                    if (Context.levelStateLists.get(currentPanel + 1).get(0).state == 3)
                        Context.levelStateLists.get(currentPanel + 1).set(0, new LevelState(0));
                }
            }
        }
    }

    private void registerListener() {
        // The stage becomes the input processor, so all touches reach the listener added below.
        Gdx.input.setInputProcessor(stage);
        registerClickListener();
    }

    private void registerClickListener() {
        stage.addListener(new ClickListener() {

            // Only gridActor is a stage child, so stage hit-testing never finds the hand-drawn
            // buttons. This listener hit-tests them by coordinates and fires the event on them
            // directly. While the dialog is up, only the dialog buttons and back respond.
            // Otherwise the board is tried first, then the buttons. Returning true when the board
            // takes the touch keeps the stroke's drag and up events coming to this listener.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean result = false;
                if (finishDialog.isVisible()) {
                    if (finishDialog.IsNextLevelButtonHit(x, y)) {
                        Gdx.app.log("Flow", "finishDialog.IsNextLevelButtonHit");
                        finishDialog.getNextLevelButton().fire(event);
                    } else if (finishDialog.IsPlayAgainButtonHit(x, y)) {
                        finishDialog.getPlayAgainButton().fire(event);
                    } else if (finishDialog.IsMoreGameButtonHit(x, y)) {
                        finishDialog.getMoreGameButton().fire(event);
                    } else if (isHit(backButton, x, y)) {
                        backButton.fire(event);
                    } else {
                        result = super.touchDown(event, x, y, pointer, button);
                    }
                } else {
                    if (processTouchDown(x, y)) {
                        result = true;
                    } else if (isHit(backButton, x, y)) {
                        backButton.fire(event);
                    } else if (isHit(prevLevelButton, x, y)) {
                        // Firing directly skips scene2d's Touchable check, so the disabled state
                        // set by updateLevelContextDisplayInfo is tested here.
                        if (prevLevelButton.getTouchable() == Touchable.enabled) {
                            prevLevelButton.fire(event);
                        }
                    } else if (isHit(refreshButton, x, y)) {
                        refreshButton.fire(event);
                    } else if (isHit(nextLevelButton, x, y)) {
                        if (nextLevelButton.getTouchable() == Touchable.enabled) {
                            nextLevelButton.fire(event);
                        }
                    } else if (isHit(helpButton, x, y)) {
                        helpButton.fire(event);
                    } else {
                        result = super.touchDown(event, x, y, pointer, button);
                    }
                }
                return result;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                processTouchDragged(x, y);
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                processTouchUp(x, y);
                super.touchUp(event, x, y, pointer, button);
            }
        });

    }

    /**
     * Strict inequalities, so a point exactly on an edge misses. It uses the actor's unscaled x,
     * y, width and height in stage coordinates.
     */
    private boolean isHit(Actor actor, float x, float y) {
        return actor.getX() < x && x < actor.getX() + actor.getWidth() && actor.getY() < y && y < actor.getY() + actor.getHeight();
    }

    /**
     * Colours are taken by flow order in the level data. createGridActor pairs flowColor[i] with
     * resource.ballList.get(i).
     */
    private void createFlowColor() {
        flowColor = new Color[20];
        flowColor[0] = Color.valueOf("06A9FDFF");
        flowColor[1] = Color.valueOf("40F900FF");
        flowColor[2] = Color.valueOf("ECD101FF");
        flowColor[3] = Color.valueOf("FE6504FF");
        flowColor[4] = Color.valueOf("B30E32FF");
        flowColor[5] = Color.valueOf("570AA1FF");
        flowColor[6] = Color.valueOf("0C0CD8FF");
        flowColor[7] = Color.valueOf("0B66D9FF");
        flowColor[8] = Color.valueOf("FF9A00FF");
        flowColor[9] = Color.valueOf("02CE9DFF");
        flowColor[10] = Color.valueOf("FA5439FF");
        flowColor[11] = Color.valueOf("7A0000FF");
        flowColor[12] = Color.valueOf("EC708AFF");
        flowColor[13] = Color.valueOf("48CE55FF");
        flowColor[14] = Color.valueOf("4F821CFF");
        flowColor[15] = Color.valueOf("726FFEFF");
    }

    /**
     * Returns true for any touch inside the board, even on an empty cell, so such a touch never
     * falls through to the buttons.
     */
    private boolean processTouchDown(float x, float y) {
        boolean result = false;
        if (!bGameOver) {
            if (gridActor.getX() < x && x < gridActor.getX() + gridActor.getWidth() && gridActor.getY() < y && y < gridActor.getY() + gridActor.getHeight()) {
                // The cell is the offset divided by the cell width, and the row counts up from the
                // board's bottom because stage y grows upward. For example, if getGridWidth
                // returns 92 and the board is at (10, 96), a touch at (200, 300) gives col 190 /
                // 92 = 2 and row 204 / 92 = 2.
                int col = (int) ((x - gridActor.getX()) / gridActor.getGridWidth());
                int row = (int) ((y - gridActor.getY()) / gridActor.getGridWidth());
                updateFlows(row, col, ACTION_TYPE_PRESS_DOWN);

                pointerX = x;
                pointerY = y;
                result = true;
            }
        }
        return result;
    }

    /**
     * Commits a stroke only if the press grabbed a flow. Linked flows are counted before the move
     * count, play info and backups are updated, and the finish check comes last, so levelFinish
     * sees final counts. Clearing curFlow also stops render from drawing the finger circle.
     */
    private void processTouchUp(float x, float y) {
        if (!bGameOver) {
            if (bDrawLine) {
                statLinkedFlows();
                // For example, strokes on red, red, then blue add 2 moves.
                if (lastFlow == null || lastFlow != curFlow) {
                    moveStepCnt++;
                }

                updatePlayInfo();
                lastFlow = curFlow;
                // The committed lines become the backups that updateFlowPolyline restores other
                // flows from during the next stroke.
                backupFlowPolyline();
                if (checkFinish()) {
                    Gdx.app.log("Flow", "finish");
                    levelFinish();
                }
            }
            bDrawLine = false;
            curFlow = null;
        }
    }
    /**
     * Touches outside the board are ignored but still move the pointer circle. PRESS_DOWN always
     * leaves curFlow with at least one point, so reading the tail below is safe.
     */
    private void processTouchDragged(float x, float y) {
        if (!bGameOver) {
            if (bDrawLine) {
                if (gridActor.getX() < x && x < gridActor.getX() + gridActor.getWidth() && gridActor.getY() < y && y < gridActor.getY() + gridActor.getHeight()) {
                    int col = (int) ((x - gridActor.getX()) / gridActor.getGridWidth());
                    int row = (int) ((y - gridActor.getY()) / gridActor.getGridWidth());

                    int lastCol = curFlow.polyline.get(curFlow.polyline.size - 1).col;
                    int lastRow = curFlow.polyline.get(curFlow.polyline.size - 1).row;

                    // An adjacent cell is a single step, and a cell already on curFlow's line is a
                    // trim back to it. Any other cell is reached by routing from the tail and
                    // feeding each route cell through updateFlows, from the buffer's last entry to
                    // its first.
                    if (isNext(row, col, lastRow, lastCol)) {
                        updateFlows(row, col, ACTION_TYPE_DRAG);
                    } else {
                        if (getPolyLinePtIndex(row, col, curFlow.polyline) != -1) {
                            updateFlows(row, col, ACTION_TYPE_DRAG);
                        } else {
                            Gdx.app.log("Flow", "route srcRow = " + curFlow.polyline.get(curFlow.polyline.size - 1).row + ", srcCol = " + curFlow.polyline.get(curFlow.polyline.size - 1).col + ", dstRow = " + row + ", dstCol = " + col);
                            path.clear();
                            routeTools.findRoute(flowMatrix, flows, curFlow.polyline.get(curFlow.polyline.size - 1), new GridPoint(row, col), path);

                            if (path.size > 0) {
                                Gdx.app.log("Flow", "route " + path.size);
                                for (int i = path.size - 1; i >= 0; --i)
                                    updateFlows(path.get(i).row, path.get(i).col, ACTION_TYPE_DRAG);
                            }
                        }
                    }
                }

                pointerX = x;
                pointerY = y;
            }
        }
    }

    /**
     * Checks each flow's endpoints and then its polyline, returning the first matching flow in
     * list order, or null for an empty cell.
     */
    private Flow getFlow(int row, int col) {
        for (int i = 0; i < flows.size; ++i) {
            Flow flow = flows.get(i);
            if ((flow.nodeA.col == col && flow.nodeA.row == row) || (flow.nodeB.col == col && flow.nodeB.row == row))
                return flow;

            final Array<GridPoint> polyLine = flow.polyline;
            for (int k = 0; k < polyLine.size; ++k) {
                if (polyLine.get(k).col == col && polyLine.get(k).row == row)
                    return flow;
            }
        }

        return null;
    }

    /**
     * DRAG adds the given cell without checking that it is adjacent. Callers guarantee this by
     * passing only isNext cells or cells from a route.
     */
    private void updateFlows(int row, int col, int actionType) {
        if (actionType == ACTION_TYPE_PRESS_DOWN) {
            curFlow = getFlow(row, col);
            if (curFlow != null) {
                // curFlow's backup is cleared here. updateFlowPolyline never restores the current
                // flow, and backupFlowPolyline refills the backup at touch up.
                curFlow.polylineBackup.clear();
                // Grabbing an endpoint clears the whole line, freeing its cells in flowMatrix, and
                // restarts it from that endpoint. Grabbing an inner cell trims everything after
                // it, so drawing continues from there.
                if ((curFlow.nodeA.col == col && curFlow.nodeA.row == row) || (curFlow.nodeB.col == col && curFlow.nodeB.row == row)) {
                    removePolyLinePt(0, curFlow.polyline.size, curFlow.polyline);
                    addPolyLinePt(row, col, curFlow);
                } else {
                    int index = getPolyLinePtIndex(row, col, curFlow.polyline);
                    if (index == -1) {
                        removePolyLinePt(0, curFlow.polyline.size, curFlow.polyline);
                        addPolyLinePt(row, col, curFlow);
                    } else {
                        if (curFlow.polyline.size > index + 1)
                            removePolyLinePt(index + 1, curFlow.polyline.size, curFlow.polyline);
                    }
                }
                bDrawLine = true;

                fillGridCnt = statGridFillCnt();
                updatePlayInfo();
            }
        } else if (actionType == ACTION_TYPE_DRAG) {
            // Other flows are rebuilt from their backups and re-cut against curFlow's current line
            // on every step. A flow cut while the line crossed it therefore gets its cells back
            // when the line retreats within the same stroke.
            updateFlowPolyline(curFlow);

            int index = getPolyLinePtIndex(row, col, curFlow.polyline);
            if (index == -1) {
                // Endpoints are not in flowMatrix unless some line covers them, so for an endpoint
                // cell the solution owner tells whose endpoint it is.
                Flow flow = flowMatrix[row][col];
                if (isNode(row, col))
                    flow = finishFlowMatrix[row][col];
                if (flow != null) {
                    // Another flow's endpoint blocks the step. Any other cell of a different flow
                    // can be taken, but only while curFlow does not already join both of its own
                    // endpoints.
                    if (flow != curFlow) {
                        if ((flow.nodeA.col != col || flow.nodeA.row != row) &&
                            (flow.nodeB.col != col || flow.nodeB.row != row)) {

                            int tmpIndex = getPolyLinePtIndex(row, col, flow.polyline);
                            if (tmpIndex != -1) {
                                if (flow.polyline.size > tmpIndex) {
                                    if (!((isSamePt(curFlow.polyline.get(0), curFlow.nodeA) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeB)) ||
                                         (isSamePt(curFlow.polyline.get(0), curFlow.nodeB) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeA)))) {
                                        // The other flow loses the taken cell and everything after
                                        // it. Its backup is kept, so it can come back later in the
                                        // stroke.
                                        removePolyLinePt(tmpIndex, flow.polyline.size, flow.polyline);
                                        addPolyLinePt(row, col, curFlow);
                                    }
                                }
                            } else {
                                if (!((isSamePt(curFlow.polyline.get(0), curFlow.nodeA) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeB)) ||
                                      (isSamePt(curFlow.polyline.get(0), curFlow.nodeB) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeA)))) {
                                    addPolyLinePt(row, col, curFlow);
                                }
                            }
                        }
                    } else {
                        // The cell is curFlow's own endpoint that is not yet on its line, which is
                        // how a line reaches its second endpoint. After that, the completeness
                        // test stops further growth.
                        if (!((isSamePt(curFlow.polyline.get(0), curFlow.nodeA) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeB)) ||
                              (isSamePt(curFlow.polyline.get(0), curFlow.nodeB) && isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeA)))) {
                            addPolyLinePt(row, col, curFlow);
                        }
                    }
                } else {
                    // An empty cell is taken when the line is just its start cell, or when its
                    // tail is not an endpoint. A line that has reached an endpoint therefore stops
                    // growing.
                    if (curFlow.polyline.size <= 1 || (!(isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeA) || isSamePt(curFlow.polyline.get(curFlow.polyline.size - 1), curFlow.nodeB)))) {
                        addPolyLinePt(row, col, curFlow);
                    }
                }
            } else {
                // The cell is already on the line, so everything after it is removed and the line
                // retreats to that cell.
                if (curFlow.polyline.size > index + 1) {
                    removePolyLinePt(index + 1, curFlow.polyline.size, curFlow.polyline);
                }
            }

            fillGridCnt = statGridFillCnt();
            updatePlayInfo();
        }
    }

    private int getPolyLinePtIndex(int row, int col, Array<GridPoint> polyLine) {
        for (int i = 0; i < polyLine.size; ++i) {
            if (polyLine.get(i).col == col && polyLine.get(i).row == row)
                return i;
        }
        return -1;
    }

    /**
     * Removes the range [startIndex, endIndex) from the tail backwards, so removal never shifts an
     * index still to be visited. It nulls flowMatrix for every removed cell, even when it is
     * called on a backup list.
     */
    private void removePolyLinePt(int startIndex, int endIndex, Array<GridPoint> polyLine) {
        for (int i = endIndex - 1; i >= startIndex; --i) {
            GridPoint tmpPt = polyLine.get(i);
            flowMatrix[tmpPt.row][tmpPt.col] = null;
            polyLine.removeIndex(i);
        }
    }

    private void addPolyLinePt(int row, int col, Flow flow) {
        flow.polyline.add(new GridPoint(row, col));
        flowMatrix[row][col] = flow;
    }

    /**
     * Adds the same GridPoint object rather than a new one, so a restored polyline shares its
     * points with the backup.
     */
    private void addPolyLinePt(GridPoint pt, Flow flow) {
        flow.polyline.add(pt);
        flowMatrix[pt.row][pt.col] = flow;
    }

    private boolean isNode(int row, int col) {
        for (int i = 0; i < flows.size; ++i) {
            if ((flows.get(i).nodeA.col == col && flows.get(i).nodeA.row == row) || (flows.get(i).nodeB.col == col && flows.get(i).nodeB.row == row))
                return true;
        }
        return false;
    }

    private boolean isSamePt(GridPoint ptA, GridPoint ptB) {
        return ptA.row == ptB.row && ptA.col == ptB.col;
    }

    /**
     * Four-neighbour adjacency only. A diagonal or the same cell gives false.
     */
    private boolean isNext(int row1, int col1, int row2, int col2) {
        boolean result = false;
        if (row1 == row2) {
            if (Math.abs(col1 - col2) == 1)
                result = true;
        } else if (col1 == col2) {
            if (Math.abs(row1 - row2) == 1)
                result = true;
        }
        return result;
    }

    /**
     * Every other flow is reset to its state at the last touch up, then cut from the first cell it
     * shares with curFlow to its end. For example, a red backup [a, b, c, d] with blue now on c
     * becomes [a, b].
     */
    private void updateFlowPolyline(Flow curFlow) {
        for (int i = 0; i < flows.size; ++i) {
            if (flows.get(i) != curFlow) {
                flows.get(i).polyline.clear();
                for (int k = 0; k < flows.get(i).polylineBackup.size; k++) {
                    addPolyLinePt(flows.get(i).polylineBackup.get(k), flows.get(i));
                }
            }
        }

        for (int i = 0; i < curFlow.polyline.size; ++i) {
            for (int j = 0; j < flows.size; ++j) {
                if (flows.get(j) != curFlow) {
                    int index = getPolyLinePtIndex(curFlow.polyline.get(i).row, curFlow.polyline.get(i).col, flows.get(j).polyline);
                    if (index != -1)
                        removePolyLinePt(index, flows.get(j).polyline.size, flows.get(j).polyline);
                }
            }
        }

        // The cuts above null flowMatrix on cells the current flow holds, so it takes them back.
        for (int i = 0; i < curFlow.polyline.size; ++i)
            flowMatrix[curFlow.polyline.get(i).row][curFlow.polyline.get(i).col] = curFlow;
    }

    /**
     * Copies point references, not new points, so each flow's backup holds the same objects as its
     * committed line.
     */
    private void backupFlowPolyline() {
        for (int i = 0; i < flows.size; ++i) {
            flows.get(i).polylineBackup.clear();
            for (int j = 0; j < flows.get(i).polyline.size; ++j) {
                flows.get(i).polylineBackup.add(flows.get(i).polyline.get(j));
            }
        }
    }

    private void drawCircle(float x, float y, float radius, Color color, SpriteBatch batch) {
        // The batch colour is left at this tint after the draw.
        batch.setColor(color.r, color.g, color.b, 0.3f);
        batch.draw(resource.circle, x - radius, y - radius, 2 * radius, 2 * radius);
    }

    /**
     * True only when no cell is empty and every flow is linked. It returns false at the first
     * empty cell.
     */
    private boolean checkFinish() {
        boolean result = false;
        for (int i = 0; i < flowMatrix.length; ++i) {
            for (int j = 0; j < flowMatrix[0].length; ++j) {
                if (flowMatrix[i][j] == null) {
                    return result;
                }
            }
        }

        if (linkedFlowCnt == flows.size)
            result = true;
        return result;
    }

    private int statGridFillCnt() {
        int cnt = 0;
        for (int i = 0; i < flowMatrix.length; ++i) {
            for (int j = 0; j < flowMatrix[0].length; ++j) {
                if (flowMatrix[i][j]!=null)
                    cnt++;
            }
        }
        return cnt;
    }

    /**
     * A flow counts as linked when its line has three or more cells and runs from one endpoint to
     * the other, in either direction.
     */
    private void statLinkedFlows() {
        linkedFlowCnt = 0;
        for (int i = 0; i < flows.size; ++i) {
            Flow tmpFlow = flows.get(i);
            if (tmpFlow.polyline.size > 2) {
                if ((isSamePt(tmpFlow.nodeA, tmpFlow.polyline.get(0)) && isSamePt(tmpFlow.nodeB, tmpFlow.polyline.get(tmpFlow.polyline.size - 1)))
                        || (isSamePt(tmpFlow.nodeB, tmpFlow.polyline.get(0)) && isSamePt(tmpFlow.nodeA, tmpFlow.polyline.get(tmpFlow.polyline.size - 1)))) {
                    linkedFlowCnt++;
                }
            }
        }

        // The sound plays only when curFlow is itself linked. getHint calls this after touch up
        // has cleared curFlow, so a hint plays no sound.
        if (Context.soundEnabled)
            playFlowSound();
    }

    private void playFlowSound() {
        if (curFlow != null && curFlow.polyline.size > 2) {
            if ((isSamePt(curFlow.nodeA, curFlow.polyline.get(0)) && isSamePt(curFlow.nodeB, curFlow.polyline.get(curFlow.polyline.size - 1)))
                    || (isSamePt(curFlow.nodeB, curFlow.polyline.get(0)) && isSamePt(curFlow.nodeA, curFlow.polyline.get(curFlow.polyline.size - 1)))) {
                // Stopping first restarts the sound if it is already playing.
                resource.flowSound.stop();
                resource.flowSound.play();
            }
        }
    }

    public void showMask(boolean bShowMask) {
        this.bShowMask = bShowMask;
    }

    private void initial() {
        // Time trial resets the solved count, schedules the countdown paused, and loads the time
        // budget. The timer starts only at the end, after the board is built.
        if (Context.model == 1) {
            timeLabel.setVisible(true);
            solvedCnt = 0;
            registerTimer();
            remainSeconds = Context.remainSeconds;
        }

        bReplay = false;

        currentLevel = Context.level;
        // Free play restores the panel from Context. Time trial keeps currentPanel and uses
        // currentLevel only as the board counter.
        if (Context.model == 0) {
            timeLabel.setVisible(false);
            currentPanel = Context.panelIndex;
        }

        levelInfoArray = Context.levelData;
        initialLevel(currentLevel);
        // Hints are read from preferences and shown without writing them back.
        loadHintCount();
        updateHintCountText(false);
        if (Context.model == 1)
            timer.start();
        bGameOver = false;
    }

    private void initialLevel(int level) {
        createGridActor(level);
        updatePlayInfo();
        updateLevelContextDisplayInfo();

        if (Context.model == 1)
            updateRemainTime();
    }

    /**
     * The count defaults to 3 when nothing is stored yet.
     */
    private void loadHintCount() {
        Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
        if (preference.contains(PreferenceKeys.HINT_COUNT)) {
            hintCount = preference.getInteger(PreferenceKeys.HINT_COUNT);
        } else {
            hintCount = 3;
        }
    }

    /**
     * Writes to preferences only when bSaved, so a spend or an addHint persists but a load does
     * not.
     */
    private void updateHintCountText(boolean bSaved) {
        if (hintCount > 0)
            helpButton.setText(String.format("Hint (%d)", hintCount));
        else
            helpButton.setText(String.format("Get hint", hintCount));

        if (bSaved) {
            Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
            preference.putInteger(PreferenceKeys.HINT_COUNT, hintCount);
            preference.flush();
        }
    }

    /**
     * Fixes only the first flow, in list order, that does not hold all of its solution cells. The
     * hint counts as a move just like a stroke and then runs the same finish check.
     */
    private void getHint() {
        for (int i = 0; i < flows.size; ++i) {
            if (!isLinkRight(flows.get(i))) {
                autoLink(flows.get(i), i);

                statLinkedFlows();
                if (lastFlow == null || lastFlow != flows.get(i)) {
                    moveStepCnt++;
                }

                fillGridCnt = statGridFillCnt();
                updatePlayInfo();
                lastFlow = flows.get(i);

                if (checkFinish()) {
                    Gdx.app.log("Flow", "finish");
                    levelFinish();
                }

                break;
            }
        }
    }

    /**
     * index must match the flow's position in flows, which createGridActor builds in flowData
     * order. Cells are decoded as row = pos / gridCnt and col = pos % gridCnt. For example, with
     * gridCnt 5, pos 13 is row 2, col 3.
     */
    private void autoLink(Flow flow, int index) {
        Gdx.app.log("Flow", "autoLink index = " + index);

        removePolyLinePt(0, flow.polyline.size, flow.polyline);
        flow.polylineBackup.clear();
        Array<Integer> flowData = levelData.flowData.get(index);
        for (int i = 0; i < flowData.size; ++i) {
            int ptPos = flowData.get(i);
            int row = ptPos / levelData.gridCnt;
            int col = ptPos % levelData.gridCnt;
            flow.polyline.add(new GridPoint(row, col));
            flow.polylineBackup.add(new GridPoint(row, col));
        }

        for (int i = 0; i < flows.size; ++i) {
            if (flows.get(i) != flow) {
                for (int j = 0; j < flow.polyline.size; ++j) {
                    // Other flows are cut at the first shared cell in both the line and the
                    // backup, so the next stroke's restore does not bring them back. The index
                    // from the live line is reused on the backup, which relies on both lists
                    // holding the same cells in order, as they do after backupFlowPolyline.
                    int tmpIndex = getPolyLinePtIndex(flow.polyline.get(j).row, flow.polyline.get(j).col, flows.get(i).polyline);
                    if (tmpIndex != -1) {
                        removePolyLinePt(tmpIndex, flows.get(i).polyline.size, flows.get(i).polyline);
                        removePolyLinePt(tmpIndex, flows.get(i).polylineBackup.size, flows.get(i).polylineBackup);
                    }
                }
            }
        }

        // The line was filled without addPolyLinePt, and the backup cuts above also null
        // flowMatrix cells, so ownership is written only at the end.
        for (int i = 0; i < flowData.size; ++i) {
            int ptPos = flowData.get(i);
            int row = ptPos / levelData.gridCnt;
            int col = ptPos % levelData.gridCnt;
            flowMatrix[row][col] = flow;
        }
    }

    /**
     * True when every solution cell of the flow is held by it. Extra cells outside the solution
     * are ignored, but a flow joined along a different route counts as wrong and is replaced by a
     * hint.
     */
    private boolean isLinkRight(Flow flow) {
        for (int i = 0; i < flowMatrix.length; ++i) {
            for (int j = 0; j < flowMatrix[i].length; ++j) {
                if (finishFlowMatrix[i][j] == flow) {
                    if (flowMatrix[i][j] != flow)
                        return false;
                }
            }
        }
        return true;
    }

    private void gameOver() {
        bGameOver = true;
        Gdx.app.log("Flow", "Game over");
        finishDialog.setTitle("Time's up.");
        // Context.remainSeconds is the starting budget, so the message reports the full run
        // length.
        finishDialog.setInfo(String.format("You solved %d puzzles in %d seconds.", solvedCnt, Context.remainSeconds));
        finishDialog.setTopButtonText("play again");
        finishDialog.setBottomButtonText("quit");
        finishDialog.setVisible(true);

        saveBestSolved();
    }

    private void updateLevelContextDisplayInfo() {
        // Free play shows the level's best step count and time trial shows the best solved count.
        // Either way, -1 means nothing recorded and is shown as "--".
        if (Context.model == 0)
            bestStepCnt = Context.levelBestSteps.get(currentPanel).get(currentLevel - 1);
        else
            bestStepCnt = Context.bestSolvedCnt;

        if (bestStepCnt == -1)
            bestText.setText(String.format("        --"));
        else
            bestText.setText(String.format("        %d", bestStepCnt));

        if (Context.model == 0) {
            LevelState state = Context.levelStateLists.get(currentPanel).get(currentLevel - 1);
            if (state.state == 1) {
                stateImage.setDrawable(new TextureRegionDrawable(resource.iconLevelPassed));
                stateImage.setVisible(true);
            } else if (state.state == 2) {
                stateImage.setDrawable(new TextureRegionDrawable(resource.iconLevelPerfected));
                stateImage.setVisible(true);
            } else {
                stateImage.setVisible(false);
            }
        }

        if (Context.model == 0) {
            // Previous is disabled at level 1 of panel 0, and always in time trial.
            if (currentLevel <= 1 && currentPanel <= 0) {
                prevLevelButton.setTouchable(Touchable.disabled);
                prevLevelButton.setState(ImageButtonActor.BUTTON_DISABLED);
                prevLevelButton.setColor(Color.GRAY);
            } else {
                prevLevelButton.setTouchable(Touchable.enabled);
                prevLevelButton.setState(ImageButtonActor.BUTTON_UP);
                prevLevelButton.setColor(Color.WHITE);
            }
        } else {
            prevLevelButton.setTouchable(Touchable.disabled);
            prevLevelButton.setState(ImageButtonActor.BUTTON_DISABLED);
            prevLevelButton.setColor(Color.GRAY);
        }

        if (Context.model == 0) {
            // Next is enabled only when a following level exists and is not locked. For example,
            // level 30 of panel 0 checks index 0 of panel 1. In time trial it is always enabled,
            // which skips to another random board.
            if (currentPanel * 30 + currentLevel < levelInfoArray.size) {
                LevelState state;
                if (currentLevel < 30)
                    state = Context.levelStateLists.get(currentPanel).get(currentLevel);
                else
                    state = Context.levelStateLists.get(currentPanel + 1).get(0);

                if (state.state != 3) {
                    nextLevelButton.setTouchable(Touchable.enabled);
                    nextLevelButton.setState(ImageButtonActor.BUTTON_UP);
                    nextLevelButton.setColor(Color.WHITE);
                } else {
                    nextLevelButton.setTouchable(Touchable.disabled);
                    nextLevelButton.setState(ImageButtonActor.BUTTON_DISABLED);
                    nextLevelButton.setColor(Color.GRAY);
                }
            } else {
                nextLevelButton.setTouchable(Touchable.disabled);
                nextLevelButton.setState(ImageButtonActor.BUTTON_DISABLED);
                nextLevelButton.setColor(Color.GRAY);
            }
        } else {
            nextLevelButton.setTouchable(Touchable.enabled);
            nextLevelButton.setState(ImageButtonActor.BUTTON_UP);
            nextLevelButton.setColor(Color.WHITE);
        }
    }

    private void createGridActor(int level) {
        // Free play maps to the absolute index. For example, panel 2 level 7 is index 2 * 30 + 7 -
        // 1 = 66.
        if (Context.model == 0)
            levelData = levelInfoArray.get(currentPanel * 30 + level - 1);
        else {
            if (!bReplay) {
                // MathUtils.random with two ints is inclusive at both ends, so this picks a
                // 1-based board and redraws until it differs from the previous one.
                int tmpLevel = MathUtils.random(1, levelInfoArray.size);
                while (tmpLevel == lastLevel) {
                    tmpLevel = MathUtils.random(1, levelInfoArray.size);
                }
                lastLevel = tmpLevel;
                levelData = levelInfoArray.get(tmpLevel - 1);
            } else {
                levelData = levelInfoArray.get(lastLevel - 1);
                bReplay = false;
            }
        }

        stage.getCamera().update();
        render.setProjectionMatrix(stage.getCamera().combined);
        // Each level gets a new actor that shares this screen's ShapeRenderer. It is centred
        // horizontally with its bottom at 12% of the stage height.
        gridActor = new GridActor(resource, gridActorWidth, gridActorHeight, levelData.gridCnt, levelData.gridCnt, render);
        gridActor.setX((stage.getWidth() - gridActorWidth) / 2);
        gridActor.setY(stage.getHeight() * 0.12f);
        stage.addActor(gridActor);

        flowMatrix = new Flow[levelData.gridCnt][levelData.gridCnt];
        finishFlowMatrix = new Flow[levelData.gridCnt][levelData.gridCnt];
        resetFlowMatrix(levelData.gridCnt, levelData.gridCnt, flowMatrix);
        flows = new Array<Flow>();
        // A flow's endpoints are the first and last entries of its flowData list.
        for (int i = 0; i < levelData.flowData.size; ++i) {
            int startNodePos = levelData.flowData.get(i).get(0);
            int endNodePos = levelData.flowData.get(i).get(levelData.flowData.get(i).size - 1);
            flows.add(new Flow(new GridPoint(startNodePos / levelData.gridCnt, startNodePos % levelData.gridCnt), new GridPoint(endNodePos / levelData.gridCnt, endNodePos % levelData.gridCnt), flowColor[i], resource.ballList.get(i)));
        }
        for (int i = 0; i < levelData.flowData.size; ++i) {
            Flow tmpFlow = flows.get(i);
            for (int j = 0; j < levelData.flowData.get(i).size; ++j) {
                int ptPos = levelData.flowData.get(i).get(j);
                finishFlowMatrix[ptPos / levelData.gridCnt][ptPos % levelData.gridCnt] = tmpFlow;
            }
        }

        // The actor gets the same Array, so later polyline edits show in its drawing without being
        // passed again.
        gridActor.setFlows(flows);

        totalFlowCnt = flows.size;
        totalGridCnt = levelData.gridCnt * levelData.gridCnt;
        fillGridCnt = 0;
        moveStepCnt = 0;
        linkedFlowCnt = 0;
        // lastFlow is cleared so the first stroke of a level always counts as a move.
        lastFlow = null;
    }

    private void resetFlowMatrix(int rows, int cols, Flow[][] matrix) {
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                matrix[i][j] = null;
            }
        }
    }

    private void nextLevel() {
        if (Context.model == 0) {
            // In free play, level 30 rolls over to level 1 of the next panel. For example, panel 0
            // level 30 becomes panel 1 level 1. Time trial only increments the board counter,
            // because createGridActor picks the board at random.
            if (levelChangeAnimationFinish && currentPanel * 30 + currentLevel < levelInfoArray.size) {
                currentLevel++;
                if (currentLevel > 30) {
                    currentLevel = 1;
                    currentPanel++;
                }
                switchLevel();
                if (Context.soundEnabled)
                    resource.passLevelSound.play();
            }
        }
        else {
            if(levelChangeAnimationFinish) {
                currentLevel++;
                switchLevel();
                if (Context.soundEnabled)
                    resource.passLevelSound.play();
            }
        }
    }

    private void prevLevel() {
        // The inverse rollover: level 1 of panel 2 becomes level 30 of panel 1.
        if (levelChangeAnimationFinish && (currentLevel > 1 || currentPanel > 0)) {
            currentLevel--;
            if (currentLevel < 1) {
                currentPanel--;
                currentLevel = 30;
            }

            switchLevel();
            if (Context.soundEnabled)
                resource.passLevelSound.play();
        }
    }

    private void replay() {
        // bReplay matters only in time trial. Free play reloads currentLevel in any case.
        if (levelChangeAnimationFinish) {
            bReplay = true;
            switchLevel();
        }
    }

    private void switchLevel() {
        // Cleared before the animation, so level-change requests are ignored until the grow
        // animation sets it again.
        levelChangeAnimationFinish = false;
        playswitchLevelAnimation();
    }

    private void playswitchLevelAnimation() {
        switchTmpGridActor = gridActor;
        tmpWidth = gridActorWidth;
        repeatTimes = 0;
        final float centX = switchTmpGridActor.getX() + switchTmpGridActor.getWidth() / 2;
        // After 0.2 s, six repeated steps each multiply the width by (6 - k) / 6 * 0.75. Starting
        // from 460, this gives 287.5, 143.75, 53.9, 13.5, 1.7, then 0, clamped to 1. The board is
        // shifted right by half of each loss, so it stays centred.
        switchTmpGridActor.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.repeat(6,Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (tmpWidth > 1 && switchTmpGridActor.getX() < centX) {
                                    repeatTimes++;
                                    tmpWidth *= (((6 - repeatTimes) / 6f) * 0.75f);
                                    if (tmpWidth < 1)
                                        tmpWidth = 1;
                                    // Text width scales with the board. At full width this equals
                                    // infoTextScale (0.75).
                                    float fontScaleX = tmpWidth * 0.75f / gridActorWidth;
                                    switchTmpGridActor.setX(switchTmpGridActor.getX() + (switchTmpGridActor.getDisplayWidth() - tmpWidth) / 2);
                                    switchTmpGridActor.setDisplayWidth(tmpWidth);
                                    if (Context.model == 0) {
                                        freePlayInfoPanel.setWidth(tmpWidth * 1.05f);
                                        freePlayInfoPanel.setScaleX(tmpWidth / gridActorWidth);
                                        freePlayInfoPanel.setX((stage.getWidth() - freePlayInfoPanel.getWidth()) / 2.0f);
                                    } else {
                                        timeTrialInfoPanel.setWidth(tmpWidth * 1.05f);
                                        timeTrialInfoPanel.setScaleX(tmpWidth / gridActorWidth);
                                        timeTrialInfoPanel.setX((stage.getWidth() - timeTrialInfoPanel.getWidth()) / 2.0f);
                                    }
                                    flowsText.setFontScaleX(fontScaleX);
                                    flowsText.setX(gridActor.getX() + tmpWidth * 0.01f);
                                    movesText.setFontScaleX(fontScaleX);
                                    movesText.setX(gridActor.getX() + tmpWidth * 0.28f);
                                    bestText.setFontScaleX(fontScaleX);
                                    bestText.setX(gridActor.getX() + tmpWidth * 0.55f);
                                    pipeText.setFontScaleX(fontScaleX);
                                    pipeText.setX(gridActor.getX() + gridActor.getWidth() - pipeText.getTextBounds().width);
                                }
                                Gdx.app.log("Flow", "tmpWidth = " + tmpWidth);
                            }
                        })
                )),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The shrunk actor is removed, the new level is built and its HUD
                        // refreshed, and growth starts. Re-adding gridActor puts it last among the
                        // stage's actors.
                        stage.getActors().removeValue(switchTmpGridActor, false);

                        createGridActor(currentLevel);
                        updatePlayInfo();
                        updateLevelContextDisplayInfo();
                        playDisplayLevelAnimation();

                        stage.addActor(gridActor);
                    }
                })
        ));
    }

    /**
     * The new board starts at the shrunk board's x and width. Each step divides by the same
     * factors: from 1, this gives 1.6, 3.2, 8.5, 34.1, 273, then Infinity, clamped to 460. The
     * left shift of half the growth ends it back at leftX.
     */
    private void playDisplayLevelAnimation() {
        final float leftX = gridActor.getX();
        repeatTimes = 0;
        gridActor.setX(switchTmpGridActor.getX());
        gridActor.setDisplayWidth(tmpWidth);
        gridActor.addAction(Actions.sequence(
                Actions.repeat(6,Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (tmpWidth > 0 && gridActor.getX() > leftX) {
                                    repeatTimes++;
                                    tmpWidth /= (((6 - repeatTimes) / 6f) * 0.75f);
                                    if (tmpWidth > gridActorWidth) {
                                        tmpWidth = gridActorWidth;
                                    }
                                    float fontScaleX = tmpWidth * 0.75f / gridActorWidth;
                                    gridActor.setX(gridActor.getX() + (gridActor.getDisplayWidth() - tmpWidth) / 2);
                                    gridActor.setDisplayWidth(tmpWidth);
                                    if (Context.model == 0) {
                                        freePlayInfoPanel.setWidth(tmpWidth * 1.05f);
                                        freePlayInfoPanel.setScaleX(tmpWidth / gridActorWidth);
                                        freePlayInfoPanel.setX((stage.getWidth() - freePlayInfoPanel.getWidth()) / 2.0f);
                                    } else {
                                        timeTrialInfoPanel.setWidth(tmpWidth * 1.05f);
                                        timeTrialInfoPanel.setScaleX(tmpWidth / gridActorWidth);
                                        timeTrialInfoPanel.setX((stage.getWidth() - timeTrialInfoPanel.getWidth()) / 2.0f);
                                    }
                                    flowsText.setFontScaleX(fontScaleX);
                                    flowsText.setX(gridActor.getX() + tmpWidth * 0.01f);
                                    movesText.setFontScaleX(fontScaleX);
                                    movesText.setX(gridActor.getX() + tmpWidth * 0.3f);
                                    bestText.setFontScaleX(fontScaleX);
                                    bestText.setX(gridActor.getX() + tmpWidth * 0.55f);
                                    pipeText.setFontScaleX(fontScaleX);
                                    pipeText.setX(gridActor.getX() + tmpWidth * 0.8f);

                                    // Set on every growth step, so level changes are accepted
                                    // again from the first step onward.
                                    levelChangeAnimationFinish = true;
                                }
                            }
                        })
                ))
        ));
    }

    private void registerTimer() {
        // Runs immediately and then every second. The label shows the value before the decrement,
        // so a budget of 60 first shows 1:00. The game ends on the tick after 0:00 is shown.
        // clear() removes the task so it never fires again.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                updateRemainTime();
                remainSeconds--;
                if (remainSeconds < 0) {
                    timer.clear();
                    gameOver();
                }
            }
        }, 0, 1);
        // Scheduled paused. initial starts it once the board is ready.
        timer.stop();
    }

    public void backToTimeTrialMenuScreen() {
        // Cancels the countdown, then saves any new best before the game switches screens.
        timer.clear();
        finishDialog.setVisible(false);
        saveBestSolved();
        game.backToTimeTrialMenuScreen();
    }

    public void backToLevelChooseScreen() {
        finishDialog.setVisible(false);
        game.backToLevelChooseScreen();
    }

    private void saveBestSolved() {
        Gdx.app.log("Flow", "solvedCnt = " + solvedCnt);
        // Writes only on improvement, under the key from Context.getRecordKeys. It also updates
        // Context.bestSolvedCnt, so the best column shows it next time.
        if (solvedCnt > Context.bestSolvedCnt) {
            Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
            String key = Context.getRecordKeys();
            preference.putInteger(key, solvedCnt);
            preference.flush();

            Context.bestSolvedCnt = solvedCnt;
        }
    }

    private void getMoreHint() {
        game.getMoreHint();
    }

    public void addHint(int hint) {
        hintCount += hint;
        updateHintCountText(true);
    }

    public boolean isPopDialog() {
        return finishDialog.isVisible();
    }

    public void closeDialog() {
        finishDialog.setVisible(false);
    }

    /**
     * stage.draw is never called. stage.act still runs the switch animations, but every visible
     * piece is drawn here in a fixed order: background, board, HUD, dialog, finger circle, then
     * mask.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());

        stage.getCamera().update();
        render.setProjectionMatrix(stage.getCamera().combined);
        stage.getSpriteBatch().setProjectionMatrix(stage.getCamera().combined);

        stage.getSpriteBatch().begin();
        background.draw(stage.getSpriteBatch(), 1.0f);
        stage.getSpriteBatch().end();

        // The board is drawn between two batch sessions, not inside one. During the shrink
        // animation gridActor is still the outgoing actor.
        gridActor.draw(stage.getSpriteBatch(), 1.0f);

        stage.getSpriteBatch().begin();
        if (Context.model == 0)
            freePlayInfoPanel.draw(stage.getSpriteBatch(), 1.0f);
        else
            timeTrialInfoPanel.draw(stage.getSpriteBatch(), 1.0f);
        controlPlanBg.draw(stage.getSpriteBatch(), 1.0f);
        levelPanel.draw(stage.getSpriteBatch(), 1.0f);
        title.draw(stage.getSpriteBatch(), 1.0f);
        flowsText.draw(stage.getSpriteBatch(), 1.0f);
        movesText.draw(stage.getSpriteBatch(), 1.0f);
        bestText.draw(stage.getSpriteBatch(), 1.0f);
        pipeText.draw(stage.getSpriteBatch(), 1.0f);
        prevLevelButton.draw(stage.getSpriteBatch(), 1.0f);
        refreshButton.draw(stage.getSpriteBatch(), 1.0f);
        nextLevelButton.draw(stage.getSpriteBatch(), 1.0f);
        helpButton.draw(stage.getSpriteBatch(), 1.0f);
        backButton.draw(stage.getSpriteBatch(), 1.0f);
        if (timeLabel.isVisible())
            timeLabel.draw(stage.getSpriteBatch(), 1.0f);
        if (stateImage.isVisible())
            stateImage.draw(stage.getSpriteBatch(), 1.0f);
        if (finishDialog.isVisible())
            finishDialog.draw(stage.getSpriteBatch(), 1.0f);
        stage.getSpriteBatch().end();

        // The finger circle shows only during a stroke and is drawn over the HUD and dialog.
        if (curFlow != null) {
            stage.getSpriteBatch().begin();
            drawCircle(pointerX, pointerY, gridActor.getGridWidth() * 0.7f, curFlow.color, stage.getSpriteBatch());
            stage.getSpriteBatch().end();
        }

        if (bShowMask) {
            stage.getSpriteBatch().begin();
            mask.draw(stage.getSpriteBatch(), 1.0f);
            stage.getSpriteBatch().end();
        }
    }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void show() {
        // Input is registered before initial, which reloads the level and hint state from Context
        // on every show.
        registerListener();
        initial();
    }

    @Override
    public void hide() {
        // The countdown is paused while the screen is hidden or the app is paused. resume starts
        // it again and redraws the time label in time trial.
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void pause() {
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void resume() {
        if (timer != null) {
            timer.start();
            if (Context.model == 1)
                updateRemainTime();
        }
    }

    @Override
    public void dispose() {
        if (stage != null)
            stage.dispose();
        if (render != null)
            render.dispose();
        if (timer != null)
            timer.stop();
    }
}
