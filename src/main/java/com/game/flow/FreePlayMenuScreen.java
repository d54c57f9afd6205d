/*
 * Builds the free-play menu on a scene2d Stage: a full-screen background, a title image, six pack
 * buttons stacked down the middle and a round back button near the top-left corner. All actors are
 * created once, in the constructor through createMenu. show() then gives input to the stage and
 * rewrites each button's progress text from Context, so the counts reflect levels passed since the
 * screen was built. Each pack button's click calls game.gotoLevelChooseScreen with its title text
 * and a pack number from 1 to 6. The same number is what initial() passes to
 * Context.getPassedLevelCount for that button, so the two must be kept in step.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.game.flow.entity.ImageButtonActor;
import com.game.flow.entity.PackChooseButton;
import com.game.flow.model.Context;
import com.game.flow.model.Resource;

public class FreePlayMenuScreen implements Screen {

	private Stage stage = null;
	private Image background = null;
	private Image titleImage = null;
	private FlowGame game = null;
	
	private Resource resource = null;
	
	private PackChooseButton regularPackButton = null;
	private PackChooseButton bonusPackButton = null;
	private PackChooseButton mania7x7Button = null;
	private PackChooseButton mania8x8Button = null;
	private PackChooseButton mania9x9Button = null;
	private PackChooseButton jumboPackButton = null;
	private ImageButtonActor backButton = null;
	
	/**
	 * The Stage is made first because every size and position below is a fraction of its width and
	 * height. The background is added before createMenu so it is drawn first and sits beneath
	 * every other actor.
	 */
	public FreePlayMenuScreen(Resource resource, float width, float height, FlowGame game) {
		stage = new Stage(width, height, true);
		this.game = game;
		this.resource = resource;
		background = new Image(resource.backgroundImage);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		stage.addActor(background);
		createMenu();
	}
	
	/**
	 * Actors are added in call order, which is also their drawing order, so the title and buttons
	 * draw over the background. The back button takes stage width for both of its sides, so it
	 * stays square whatever the screen's aspect ratio.
	 */
	private void createMenu() {
		createTitle();
		createRegularPackMenu();
		createBonusPackMenu();
		createMania7x7Menu();
		createMania8x8Menu();
		createMania9x9Menu();
		createJumboPackMenu();
		backButton = new ImageButtonActor(resource.roundButtonBgGreen, 
														  resource.roundButtonBgGreen, 
														  resource.roundButtonBgGreen,
														  stage.getWidth()*0.15f,
														  stage.getWidth()*0.15f,
														  resource.backButtonIcon);
		// The centre x is 0.6 of the button's own width, which leaves a gap of 0.1 of its width at
		// the left edge. With a stage 480 wide, the button is 72 wide and centred at x 43.2, so
		// its left edge is at 7.2. At height 800 its centre y is 756.
		backButton.setCenterPosition(backButton.getWidth()*0.6f, stage.getHeight()*0.945f);
		backButton.setIconSize(backButton.getWidth()*0.5f, backButton.getHeight()*0.5f);
		stage.addActor(backButton);
		// super.touchUp lets ClickListener finish its own press tracking before the screen is
		// switched.
		backButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "back button click");
				super.touchUp(event, x, y, pointer, button);
				backToMainMenuScreen();
			}
		});
	}
	
	/**
	 * Centering works out as (w - 0.8w) * 0.5 = 0.1w, so at width 480 the title starts at x 48.
	 * Its bottom edge is at 85% of the stage height.
	 */
	private void createTitle() {
		titleImage = new Image(resource.levelTtitle);
		titleImage.setWidth(stage.getWidth()*0.8f);
		titleImage.setHeight(stage.getHeight()*0.2f);
		titleImage.setX((stage.getWidth()-titleImage.getWidth())*0.5f);
		titleImage.setY(stage.getHeight()*0.85f);
		stage.addActor(titleImage);
	}
	
	/**
	 * Every pack button is 60% of the stage wide and 9% tall. Their centres step down by 0.12 of
	 * the height, from 0.8 to 0.2, which leaves a 0.03 gap between neighbours. At height 800 the
	 * centres fall at 640, 544, 448, 352, 256 and 160, and each button is 72 tall.
	 */
	private void createRegularPackMenu() {
		regularPackButton = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
												stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
												resource.levelTextfont, Color.YELLOW);
		regularPackButton.setTitleText("Regular Pack");
		// The pass count set here is overwritten by initial() each time the screen is shown.
		regularPackButton.setPassCntText("150/150");
		regularPackButton.setInfoText("Free 5x5 to 9x9 boards");
		regularPackButton.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.8f);
		stage.addActor(regularPackButton);
		
		regularPackButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "RegularPack Click");
				super.touchUp(event, x, y, pointer, button);
				// Pack number 1 must match the index initial() uses for this button's count. The
				// title text is read back from the button at click time.
				game.gotoLevelChooseScreen(regularPackButton.getTitleText(), 1);
			}
		});
	}
	
	private void createBonusPackMenu() {
		bonusPackButton = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
												stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
												resource.levelTextfont, Color.BLUE);
		bonusPackButton.setTitleText("Bonus Pack");
		bonusPackButton.setPassCntText("150/150");
		bonusPackButton.setInfoText("Free 5x5 to 9x9 boards");
		bonusPackButton.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.68f);
		stage.addActor(bonusPackButton);
		
		bonusPackButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "bonusPack Click");
				super.touchUp(event, x, y, pointer, button);
				// Pack number 2 pairs this listener with the bonus count line in initial().
				game.gotoLevelChooseScreen(bonusPackButton.getTitleText(), 2);
			}
		});
	}

	private void createMania7x7Menu() {
		mania7x7Button = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
												stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
												resource.levelTextfont, Color.RED);
		mania7x7Button.setTitleText("7x7 Mania");
		mania7x7Button.setPassCntText("150/150");
		mania7x7Button.setInfoText("Free all 7x7, all the times!");
		mania7x7Button.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.56f);
		stage.addActor(mania7x7Button);
		
		mania7x7Button.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "mania7x7 Click");
				super.touchUp(event, x, y, pointer, button);
				// Pack numbers 3 to 5 go to the three mania buttons in the order they are built.
				game.gotoLevelChooseScreen(mania7x7Button.getTitleText(), 3);
			}
		});
	}
	
	private void createMania8x8Menu() {
		mania8x8Button = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
												stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
												resource.levelTextfont, Color.GREEN);
		mania8x8Button.setTitleText("8x8 Mania");
		mania8x8Button.setPassCntText("150/150");
		mania8x8Button.setInfoText("Free all 8x8, all the times!");
		mania8x8Button.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.44f);
		stage.addActor(mania8x8Button);
		
		mania8x8Button.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "mania8x8 Click");
				super.touchUp(event, x, y, pointer, button);
				game.gotoLevelChooseScreen(mania8x8Button.getTitleText(), 4);
			}
		});
	}
	
	private void createMania9x9Menu() {
		mania9x9Button = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
											  stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
											  resource.levelTextfont, Color.ORANGE);
		mania9x9Button.setTitleText("9x9 Mania");
		mania9x9Button.setPassCntText("150/150");
		mania9x9Button.setInfoText("Free all 9x9, all the times!");
		mania9x9Button.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.32f);
		stage.addActor(mania9x9Button);
		
		mania9x9Button.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "mania9x9 Click");
				super.touchUp(event, x, y, pointer, button);
				game.gotoLevelChooseScreen(mania9x9Button.getTitleText(), 5);
			}
		});
	}
	
	private void createJumboPackMenu() {
		jumboPackButton = new PackChooseButton(resource.packChooseBtnBackground, resource.packChooseBtnBackground, resource.packChooseBtnBackground,
												stage.getWidth()*0.6f, stage.getHeight()*0.09f, 
												resource.levelTextfont, Color.MAGENTA);
		// The title is read back on click, so the level choose screen receives "Super Pack" as its
		// name.
		jumboPackButton.setTitleText("Super Pack");
		jumboPackButton.setPassCntText("150/150");
		jumboPackButton.setInfoText("Free 10x10 to 14x14 boards");
		jumboPackButton.setCenterPosition(stage.getWidth()/2.0f, stage.getHeight()*0.2f);
		stage.addActor(jumboPackButton);
		
		jumboPackButton.addListener(new ClickListener() {
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				Gdx.app.log("Flow", "jumboPack Click");
				super.touchUp(event, x, y, pointer, button);
				// Pack number 6 matches the last line of initial().
				game.gotoLevelChooseScreen(jumboPackButton.getTitleText(), 6);
			}
		});
	}
	
	/**
	 * Each count is formatted against a fixed 150. For example, if Context.getPassedLevelCount(3)
	 * returns 42, the 7x7 button shows "42/150". The buttons must already exist, which the
	 * constructor ensures before show() can call this.
	 */
	private void initial() {
		regularPackButton.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(1)));
		bonusPackButton.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(2)));
		mania7x7Button.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(3)));
		mania8x8Button.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(4)));
		mania9x9Button.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(5)));
		jumboPackButton.setPassCntText(String.format("%d/150", Context.getPassedLevelCount(6)));
	}
	
	/**
	 * Navigation is left to the game object, which owns screen switching.
	 */
	public void backToMainMenuScreen() {
		game.backToMainMenuScreen();
	}
	
	@Override
	public void render(float delta) {
		// The colour buffer is cleared each frame, then actors are advanced by the graphics delta
		// instead of the delta argument, then drawn.
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Input is pointed at this stage on every show, because other screens install their own
		// processors while they are active.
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

	/**
	 * Only the stage is disposed here. The images use textures taken from Resource, which are not
	 * released by this screen.
	 */
	@Override
	public void dispose() {
		if ( stage != null ) {
			stage.dispose();
		}
	}

}
