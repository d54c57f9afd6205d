/*
 * Builds and runs the libGDX main menu as actors on a single Stage: a full-screen background, a
 * title, three stacked text buttons (Play, Challenge, More) and a row holding a help button and a
 * sound toggle. Button clicks log a line and forward to FlowGame, which switches screens or shows
 * more apps. The sound toggle flips the shared Context.soundEnabled flag, swaps which of two
 * overlapping buttons is visible and writes the flags to preferences. The layout is computed once
 * from the stage size in the constructor.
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.TextButtonActor;
import com.game.flow.model.Context;
import com.game.flow.model.PreferenceKeys;
import com.game.flow.model.Resource;

public class MainMenuScreen implements Screen{
	private Stage stage = null;
	private Image background = null;
	private FlowGame game = null;
	private Resource resource = null;
	private Image titleImage = null;
	private ImageButtonActor rateButton = null;
	private ImageButtonActor helpButton = null;
	private ImageButtonActor musicOpenButton = null;
	private ImageButtonActor musicCloseButton = null;
	private ImageButtonActor soundOpenButton = null;
	private ImageButtonActor soundCloseButton = null;
	private TextButtonActor freePlayButton = null;
	private TextButtonActor timeTrialButton = null;
	private TextButtonActor moreAppButton = null;
	
	/**
	 * The background is stretched to the full stage and added first, so it is drawn beneath every
	 * later actor.
	 */
	public MainMenuScreen(Resource resource, float width, float height, FlowGame game)
	{
		this.resource = resource;	
		this.game = game;
		stage = new Stage(width, height, true);

		background = new Image(resource.backgroundImage);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		stage.addActor(background);
		
		createMenu();
	}
	
	/**
	 * The order matters: the help button takes its size from freePlayButton's height, and the
	 * sound buttons take theirs from the help button's width.
	 */
	private void createMenu()
	{
		createTitle();
		createFreePlayMenu();
		createTimeTrialMenu();
		createMoreAppMenu();
		
		createHelpButton();
		
		createSoundButton();
	}
	
	/**
	 * On a 480x800 stage the title is 384x160, placed at x=48 with its bottom edge at y=560.
	 */
	private void createTitle()
	{
		titleImage = new Image(resource.flowTitle);
		titleImage.setWidth(stage.getWidth() * 0.8f);
		titleImage.setHeight(stage.getHeight() * 0.2f);
		titleImage.setX((stage.getWidth() - titleImage.getWidth()) * 0.5f);
		titleImage.setY(stage.getHeight() * 0.7f);
		stage.addActor(titleImage);
	}
	
	private void createFreePlayMenu()
	{
		// On a 480x800 stage each text button is 216x80. Play is centred at (240,440), Challenge
		// at 360 and More at 280; the step of 10% of the height equals the button height, so the
		// buttons touch edge to edge.
		freePlayButton = new TextButtonActor(resource.levelLandscape, 
				resource.levelLandscape, 
				resource.levelLandscape, 
				stage.getWidth() * 0.45f, 
				stage.getHeight() * 0.1f, 
				resource.levelTextfont, 
				Color.WHITE);
		freePlayButton.setCenterPosition(stage.getWidth() / 2.0f, stage.getHeight() * 0.55f);
		freePlayButton.setText("Play");
		freePlayButton.setTextFontScale(1.0f);
		freePlayButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","free play Click");
				// Calling super.touchUp keeps ClickListener's own pressed state updated before the
				// screen changes.
				super.touchUp(event, x, y, pointer, button);
				game.gotoFreePlayMenuScreen();
			}
		});
		stage.addActor(freePlayButton);
	}
	
	private void createTimeTrialMenu()
	{
		timeTrialButton = new TextButtonActor(resource.levelLandscape, 
				resource.levelLandscape, 
				resource.levelLandscape, 
				stage.getWidth() * 0.45f, 
				stage.getHeight() * 0.1f, 
				resource.levelTextfont, 
				Color.WHITE);
		timeTrialButton.setCenterPosition(stage.getWidth() / 2.0f, stage.getHeight() * 0.45f);
		timeTrialButton.setText("Challenge");
		timeTrialButton.setTextFontScale(1.0f);
		timeTrialButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","time trial Click");
				super.touchUp(event, x, y, pointer, button);
				game.gotoTimeTrialMenuScreen();
			}
		});
		stage.addActor(timeTrialButton);
	}
	
	private void createMoreAppMenu()
	{
		moreAppButton = new TextButtonActor(resource.levelLandscape, 
				resource.levelLandscape, 
				resource.levelLandscape, 
				stage.getWidth() * 0.45f, 
				stage.getHeight() * 0.1f, 
				resource.levelTextfont, 
				Color.WHITE);
		moreAppButton.setCenterPosition(stage.getWidth() / 2.0f, stage.getHeight() * 0.35f);
		moreAppButton.setText("More");
		moreAppButton.setTextFontScale(1.0f);
		moreAppButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","more AppButton Click");
				super.touchUp(event, x, y, pointer, button);
				getMoreApp();
			}
		});
		stage.addActor(moreAppButton);
	}
	
	private void createHelpButton()
	{
		// On a 480x800 stage the button is a 64x64 square centred at (176,200), one button height
		// left of centre.
		helpButton = new ImageButtonActor(resource.helpButton, 
				resource.helpButton,
				resource.helpButton,
				freePlayButton.getHeight() * 0.8f,
				freePlayButton.getHeight() * 0.8f);
		helpButton.setCenterPosition(stage.getWidth() * 0.5f - helpButton.getHeight() * 1.0f,
				stage.getHeight() * 0.25f);
		helpButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","helpButton Click");
				super.touchUp(event, x, y, pointer, button);
				
				// The click sound plays only while sound is enabled.
				if(Context.soundEnabled)
	    		{
	    			resource.forwardSound.play();
	    		}
				helpButtonClick();
			}
		});
		stage.addActor(helpButton);
	}
	
	private void createSoundButton()
	{
		// The open and close buttons share the same size and centre, and exactly one of them is
		// visible; tapping the visible one switches to the other.
		soundOpenButton = new ImageButtonActor(resource.soundOpenButton, 
				resource.soundOpenButton,
				resource.soundOpenButton,
				helpButton.getWidth(),
				helpButton.getWidth());
		soundOpenButton.setCenterPosition(stage.getWidth() * 0.5f + soundOpenButton.getHeight() * 1.0f,
				stage.getHeight() * 0.25f);
		soundOpenButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","soundOpenButton Click");
				super.touchUp(event, x, y, pointer, button);
				// The click plays before sound is turned off, so switching sound off is audible
				// and switching it on from the close button is silent.
				if(Context.soundEnabled)
	    		{
	    			resource.forwardSound.play();
	    		}
				// Because the flag is set to false just before the check, the else branch runs,
				// hiding the open button and showing the close button.
				Context.soundEnabled = false;
				if(Context.soundEnabled)
				{
					soundOpenButton.setVisible(true);
					soundCloseButton.setVisible(false);
				}
				else
				{
					soundOpenButton.setVisible(false);
					soundCloseButton.setVisible(true);
				}
				saveConfig();
			}
		});
		stage.addActor(soundOpenButton);
		
		soundCloseButton = new ImageButtonActor(resource.soundCloseButton, 
				resource.soundCloseButton,
				resource.soundCloseButton,
				helpButton.getWidth(),
				helpButton.getWidth());
		soundCloseButton.setCenterPosition(stage.getWidth() * 0.5f + soundCloseButton.getHeight() * 1.0f,
				stage.getHeight() * 0.25f);
		soundCloseButton.addListener(new ClickListener(){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log("Flow","soundCloseButton Click");
				super.touchUp(event, x, y, pointer, button);
				if(Context.soundEnabled)
	    		{
	    			resource.forwardSound.play();
	    		}
				// Mirrors the open button: the flag is now true, so the first branch runs and the
				// open button is shown again.
				Context.soundEnabled = true;
				if(Context.soundEnabled)
				{
					soundOpenButton.setVisible(true);
					soundCloseButton.setVisible(false);
				}
				else
				{
					soundOpenButton.setVisible(false);
					soundCloseButton.setVisible(true);
				}
				saveConfig();
			}
		});
		stage.addActor(soundCloseButton);

		// The initial visibility follows the flag's value at the time the screen is built.
		if(Context.soundEnabled)
		{
			soundOpenButton.setVisible(true);
			soundCloseButton.setVisible(false);
		}
		else
		{
			soundOpenButton.setVisible(false);
			soundCloseButton.setVisible(true);
		}
	}
	private void getMoreApp()
	{
		game.showMoreApp();
	}
	
	private void helpButtonClick()
	{
		game.gotoHelpScreen();
	}
	
	private void rateButtonClick()
	{
		game.showRate();
	}
	
	@Override
	public void render(float delta) {
		// The colour buffer is cleared, then the actors are advanced with the graphics frame
		// delta, then drawn, so actions take effect in the same frame.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		// The stage receives touches only after this screen is shown; once another screen sets its
		// own input processor, the menu stops getting input.
		Gdx.input.setInputProcessor(stage);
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
		if(stage != null)
			stage.dispose();
	}
	
	/**
	 * Both flags are written under PreferenceKeys.GAME on every toggle; the music flag is stored
	 * with its current value unchanged.
	 */
	private void saveConfig()
	{
		// flush() is what writes the values out.
		Preferences preference = Gdx.app.getPreferences(PreferenceKeys.GAME);
		preference.putBoolean(PreferenceKeys.SOUND_ENABLED, Context.soundEnabled);
		preference.putBoolean(PreferenceKeys.MUSIC_ENABLED, Context.musicEnabled);
		preference.flush();
	}

}
