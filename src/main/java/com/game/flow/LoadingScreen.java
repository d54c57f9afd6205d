/*
 * Shows a splash image and a loading graphic until two things are true: the game reports that
 * loading has finished, and at least minDelaySecond seconds have passed since show(). A Timer task
 * counts elapsed seconds and sets bPassMinTime. render checks both conditions every frame, and the
 * first time both hold it stops the timer and calls game.loadingComplete. The bLoading flag makes
 * that happen only once per show. This screen loads its own two textures and disposes them along
 * with the timer and stage.
 */
package com.game.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;

public class LoadingScreen implements Screen {
	
	private FlowGame game = null;
	private Stage stage = null;
	private Image background = null;
	private Image loading = null;
	private boolean bLoading = true;
	private Texture bgTexture = null;
	private Texture loadingTexture = null;
	private Timer timer = null;
	private boolean bPassMinTime = false;
	private int second = 0;
	private int minDelaySecond = 5;
	
	/**
	 * The background uses a 480 by 800 region of image.png whose top-left corner is at x 0, y 224,
	 * stretched to fill the stage.
	 */
	public LoadingScreen(FlowGame game, float width, float height) {
		this.game = game;
		stage = new Stage(width, height, true);
		bgTexture = new Texture(Gdx.files.internal("image.png"));
		TextureRegion bgTextureRgn = new TextureRegion(bgTexture, 0, 224, 480, 800);
		background = new Image(bgTextureRgn);
		background.setWidth(stage.getWidth());
		background.setHeight(stage.getHeight());
		stage.addActor(background);
		loadingTexture = new Texture(Gdx.files.internal("loading.png"));
		// The loading graphic is the 256 by 48 region at the texture's top-left corner. It is
		// shown at 30% of the stage width, centred horizontally, with its bottom edge at
		// mid-height.
		TextureRegion loadingTextureRgn = new TextureRegion(loadingTexture, 256, 48);
		loading = new Image(loadingTextureRgn);
		loading.setWidth(stage.getWidth()*0.3f);
		loading.setHeight(stage.getHeight()*0.04f);
		loading.setX((stage.getWidth()-loading.getWidth())/2.0f);
		loading.setY(stage.getHeight()*0.5f);
		stage.addActor(loading);
		registerTimer();
		createTitle();
	}
	
	private void createTitle() {
		
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		// Clearing bLoading stops later frames from calling loadingComplete again while render
		// keeps running.
		if ( bLoading && game.isLoadingFinish() && bPassMinTime ) {
			bLoading = false;
			timer.stop();
			game.loadingComplete();
		}
	}
	
	// Counts elapsed seconds so the loading screen stays up for at least minDelaySecond
	private void registerTimer() {
		timer = new Timer();
		// Fires after one second, then every second, so second counts whole seconds shown.
		timer.scheduleTask( new Task() {

			@Override
			public void run() {
				++second;
				if ( second >= minDelaySecond ) {
					bPassMinTime = true;
				}
			}
			
		}, 1, 1);
		// Stopping the timer right after scheduling means no seconds are counted until show()
		// starts it. Once started, the task runs at 1, 2, 3, 4 and 5 seconds, and bPassMinTime
		// becomes true on the fifth run.
		timer.stop();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Resetting the flags and counter makes a repeated show wait the full minimum again.
		bPassMinTime = false;
		bLoading = true;
		second = 0;
		timer.start();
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
		if ( stage != null ) {
			stage.dispose();
		}
		if ( timer != null ) {
			// clear() removes the scheduled task so it cannot fire after disposal.
			timer.clear();
		}
		if ( bgTexture != null ) {
			bgTexture.dispose();
		}
		if ( loadingTexture != null ) {
			loadingTexture.dispose();
		}
	}

}
