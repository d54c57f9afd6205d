/*
 * Shows a board-size picker with a full-stage background, a title image, five stacked buttons
 * labelled 5x5 to 9x9 and a round back button. The constructor builds the whole scene once through
 * createMenu, and every position and size is a fraction of the stage's width or height. A size
 * button stores its number in preferences, flushes it, then calls gotoTimeTrialMenuScreen on the
 * game; the back button calls backToTimeTrialMenuScreen without saving. show routes input to the
 * stage, render clears and redraws it each frame, and dispose releases it.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.TextButtonActor;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Resource;

public class BoardSizeSetScreen implements Screen{
	private Stage stage = null;
	private Image background = null;
	private Image titleImage = null;
	private FlowGame game = null;
    private Resource resource = null;

    private Label bChar = null;
    private Label oChar = null;
    private Label aChar = null;
    private Label rChar = null;
    private Label dChar = null;
    private Label sChar = null;
    private Label iChar = null;
    private Label zChar = null;
    private Label eChar = null;

    private TextButtonActor size5x5Button = null;
    private TextButtonActor size6x6Button = null;
    private TextButtonActor size7x7Button = null;
    private TextButtonActor size8x8Button = null;
    private TextButtonActor size9x9Button = null;

    private ImageButtonActor backButton = null;

	public BoardSizeSetScreen(Resource resource,float width,float height,FlowGame game){
		// All later layout is taken from this stage's width and height, so the same proportions
		// hold for any size the caller passes.
		stage = new Stage(width,height,true);
		background = new Image(resource.backgroundImage);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		// Added first so it is drawn beneath every actor added later.
		stage.addActor(background);
		this.game = game;
        // Must be assigned before createMenu runs, because every create method reads resource;
        // moving createMenu above this line would throw NullPointerException.
        this.resource = resource;

        createMenu();
	}

    private void createMenu(){

        createTitle();
        createSize5x5Button();
        createSize6x6Button();
        createSize7x7Button();
        createSize8x8Button();
        createSize9x9Button();

        // Both size arguments are 15% of the stage width, and the same texture is passed for all
        // three backgrounds.
        backButton = new ImageButtonActor(resource.roundButtonBgGreen,resource.roundButtonBgGreen,
                resource.roundButtonBgGreen,stage.getWidth()*0.15f,stage.getWidth()*0.15f,resource.backButtonIcon);
        // Centre x is 0.6 of the button's own width, leaving a gap of 0.1 width at the left edge;
        // a 72-wide button (15% of a 480 stage) has its centre at 43.2 and its left edge at 7.2.
        // The y value places it near the top.
        backButton.setCenterPosition(backButton.getWidth()*0.6f,stage.getHeight()*0.945f);
        backButton.setIconSize(backButton.getWidth()*0.5f,backButton.getHeight()*0.5f);
        stage.addActor(backButton);
        backButton.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","back button click");
                // The superclass runs first so ClickListener finishes its own handling of the
                // release before the screen changes.
                super.touchUp(event, x, y, pointer, button);
                backToTimeTrialMenuScreen();
            }
        });
    }

    /**
     * Every size button is 45% of stage width and 10% of stage height, centred horizontally; their
     * vertical centres step down by 9% of height, from 0.55 here to 0.19 for 9x9. On an 800-tall
     * stage the centres are 440, 368, 296, 224 and 152.
     */
    private void createSize5x5Button(){
        size5x5Button = new TextButtonActor(resource.levelLandscape,resource.levelLandscape,
                resource.levelLandscape,stage.getWidth()*0.45f,stage.getHeight()*0.1f,resource.levelTextfont, Color.WHITE);
        size5x5Button.setCenterPosition(stage.getWidth()*0.5f,stage.getHeight()*0.55f);
        size5x5Button.setText("5x5");
        size5x5Button.setTextFontScale(1.0f);
        stage.addActor(size5x5Button);

        size5x5Button.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","size5x5Button Click");
                super.touchUp(event, x, y, pointer, button);
                // The size is saved before navigating, so anything reading the preference
                // afterwards sees the new value.
                saveBoardSize(5);
                game.gotoTimeTrialMenuScreen();
            }
        });
    }

    /**
     * Matches the 5x5 button, but centred at 46% of height and saving 6.
     */
    private void createSize6x6Button(){
        size6x6Button = new TextButtonActor(resource.levelLandscape,resource.levelLandscape,
                resource.levelLandscape,stage.getWidth()*0.45f,stage.getHeight()*0.1f,resource.levelTextfont, Color.WHITE);
        size6x6Button.setCenterPosition(stage.getWidth()*0.5f,stage.getHeight()*0.46f);
        size6x6Button.setText("6x6");
        size6x6Button.setTextFontScale(1.0f);
        stage.addActor(size6x6Button);

        size6x6Button.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","size6x6Button Click");
                super.touchUp(event, x, y, pointer, button);
                saveBoardSize(6);
                game.gotoTimeTrialMenuScreen();
            }
        });
    }

    /**
     * Centred at 37% of height and saving 7.
     */
    private void createSize7x7Button(){
        size7x7Button = new TextButtonActor(resource.levelLandscape,resource.levelLandscape,
                resource.levelLandscape,stage.getWidth()*0.45f,stage.getHeight()*0.1f,resource.levelTextfont, Color.WHITE);
        size7x7Button.setCenterPosition(stage.getWidth()*0.5f,stage.getHeight()*0.37f);
        size7x7Button.setText("7x7");
        size7x7Button.setTextFontScale(1.0f);
        stage.addActor(size7x7Button);

        size7x7Button.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","size7x7Button Click");
                super.touchUp(event, x, y, pointer, button);
                saveBoardSize(7);
                game.gotoTimeTrialMenuScreen();
            }
        });
    }

    /**
     * Centred at 28% of height and saving 8.
     */
    private void createSize8x8Button(){
        size8x8Button = new TextButtonActor(resource.levelLandscape,resource.levelLandscape,
                resource.levelLandscape,stage.getWidth()*0.45f,stage.getHeight()*0.1f,resource.levelTextfont, Color.WHITE);
        size8x8Button.setCenterPosition(stage.getWidth()*0.5f,stage.getHeight()*0.28f);
        size8x8Button.setText("8x8");
        size8x8Button.setTextFontScale(1.0f);
        stage.addActor(size8x8Button);

        size8x8Button.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","size8x8Button Click");
                super.touchUp(event, x, y, pointer, button);
                saveBoardSize(8);
                game.gotoTimeTrialMenuScreen();
            }
        });
    }

    /**
     * Lowest button, centred at 19% of height and saving 9.
     */
    private void createSize9x9Button(){
        size9x9Button = new TextButtonActor(resource.levelLandscape,resource.levelLandscape,
                resource.levelLandscape,stage.getWidth()*0.45f,stage.getHeight()*0.1f,resource.levelTextfont, Color.WHITE);
        size9x9Button.setCenterPosition(stage.getWidth()*0.5f,stage.getHeight()*0.19f);
        size9x9Button.setText("9x9");
        size9x9Button.setTextFontScale(1.0f);
        stage.addActor(size9x9Button);

        size9x9Button.addListener(new ClickListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Flow","size9x9Button Click");
                super.touchUp(event, x, y, pointer, button);
                saveBoardSize(9);
                game.gotoTimeTrialMenuScreen();
            }
        });
    }

    private void createTitle(){
        titleImage = new Image(resource.boardSizeTitle);
        titleImage.setWidth(stage.getWidth()*0.8f);
        titleImage.setHeight(stage.getHeight()*0.2f);
        // Centres the title: x = (w - 0.8w) / 2 = 0.1w, so 48 on a 480-wide stage.
        titleImage.setX((stage.getWidth()-titleImage.getWidth())*0.5f);
        // The bottom edge sits at 70% of height and the top at 90%, above the 5x5 button's top
        // edge at 60%.
        titleImage.setY(stage.getHeight()*0.7f);
        stage.addActor(titleImage);
    }

	/**
	 * Called from show each time the screen appears; it currently changes nothing.
	 */
	private void initial(){

	}

    private void saveBoardSize(int boardSize){
        // Any screen reading the size must use the same preferences and key.
        Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
        preference.putInteger(PreferenceKeys.BOARD_SIZE, boardSize);
        // Preferences writes are not persisted until flush, so without it the chosen size could be
        // lost when the app closes.
        preference.flush();
    }

	/**
	 * Public entry point that the back button's listener calls; it hands control back to the game.
	 */
	public void backToTimeTrialMenuScreen(){
		game.backToTimeTrialMenuScreen();
	}
	
	@Override
	public void render(float delta) {
		// Clears only the colour buffer, using whatever clear colour is currently set in GL.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Actors update before drawing, so each frame shows their latest state.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		// Without this the stage, and therefore its buttons, receives no touch events.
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
        // Releases the stage and its actors; the screen must not be rendered after this.
        if(stage!=null){
            stage.dispose();
        }
	}

}
