/*
 * Shows a fixed help page: a background, a title image, a wrapped label of play instructions and a
 * back button that returns to the main menu. Every actor is built once in the constructor. show()
 * only points input at the stage, and since initial() has an empty body, the page does not change
 * between visits.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.model.Resource;

public class HelpScreen implements Screen {

	private Stage stage = null;
	private Image background = null;
	private Image titleImage = null;
	private FlowGame game = null;
	private Resource resource = null;
	private Label content = null;
	private ImageButtonActor backButton = null;
	
	/**
	 * The background uses the resource parameter directly. createMenu reads the resource field, so
	 * it has to run after that field is assigned.
	 */
	public HelpScreen(Resource resource, float width, float height, FlowGame game) {
		stage = new Stage(width, height, true);
		background = new Image(resource.backgroundImage);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		stage.addActor(background);
		this.game = game;
		this.resource = resource;
		createMenu();
	}
	
	private void createMenu() {
		createTitle();
		createContent();
		backButton = new ImageButtonActor(resource.roundButtonBgGreen, 
				  resource.roundButtonBgGreen, 
				  resource.roundButtonBgGreen,
				  stage.getWidth()*0.15f,
				  stage.getWidth()*0.15f,
				  resource.backButtonIcon);
		// The back button uses the same size and corner position as on the free-play menu, so it
		// appears in the same place on both screens.
		backButton.setCenterPosition(backButton.getWidth()*0.6f, stage.getHeight()*0.945f);
		backButton.setIconSize(backButton.getWidth()*0.5f, backButton.getHeight()*0.5f);
		stage.addActor(backButton);
		backButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "back button click");
				super.touchUp(event, x, y, pointer, button);
				backToMainMenuScreen();
			}
		});
	}
	
	private void createTitle() {
		titleImage = new Image(resource.helpTitle);
		titleImage.setWidth(stage.getWidth()*0.8f);
		titleImage.setHeight(stage.getHeight()*0.2f);
		titleImage.setX((stage.getWidth()-titleImage.getWidth())*0.5f);
		// The title's bottom edge is at 76% of the height, lower than on the free-play menu, to
		// leave room above the text block.
		titleImage.setY(stage.getHeight()*0.76f);
		stage.addActor(titleImage);
	}
	
	/**
	 * The empty and space-only lines in the string give gaps between paragraphs.
	 */
	private void createContent() {
		String helpContent = "Drag to connect matching colors with pipe, creating a flow.\n" + "\n" + 
		"Pair all colors, and cover the entire board with pipe to solve each puzzle.\n" + " \n" + 
		"But watch out, pipes will break if they cross or overlap!\n" + " \n" + 
		"Too easy? Try selecting a larger board or different level pack. Or see how fast you can solve in Challenge mode.";
		content = new Label(helpContent, new LabelStyle(resource.levelTextfont, Color.WHITE));
		// With wrapping on, the label breaks lines to fit its set width. That width is 98% of the
		// stage, starting at 1%, which leaves a 1% margin on each side. The y value places the
		// label's bottom edge at a quarter of the height.
		content.setWrap(true);
		content.setWidth(stage.getWidth()*0.98f);
		content.setX(stage.getWidth()*0.01f);
		content.setY(stage.getHeight()*0.25f);
		stage.addActor(content);
	}
	
	private void initial() {
	}
	
	public void backToMainMenuScreen() {
		// Navigation goes through the game object.
		game.backToMainMenuScreen();
	}

	@Override
	public void render(float delta) {
		// Clears the screen, advances actors by the graphics delta and draws the stage.
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Input is pointed at this stage each time the screen becomes visible.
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
		// Only the stage is disposed; the textures come from Resource.
		if ( stage != null ) {
			stage.dispose();
		}
	}

}
