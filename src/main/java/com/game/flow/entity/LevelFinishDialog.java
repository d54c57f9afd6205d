/*
 * A results panel drawn as one actor, made of a background image, three stacked buttons and two
 * labels. The constructor lays all of them out once, as fractions of the screen size passed in.
 * These parts are fields drawn by hand in draw, not children of this actor, so the Is...Hit
 * methods test a point against each button directly. The title, the info text and the top two
 * button captions can be changed afterwards.
 */
package com.game.flow.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.game.flow.model.Resource;

public class LevelFinishDialog extends Actor {
	private TextButtonActor nextLevelButton = null;
	private TextButtonActor playAgainButton = null;
	private TextButtonActor moreGameButton = null;
	
	private Label title = null;
	private Label info = null;
	
	private Image background = null;
	
	public LevelFinishDialog(Resource resource, float width, float height) {
		// The panel takes 90% by 54% of the screen and sits 5% from the left, so it is centred
		// horizontally; for 480 by 800 it is 432 by 432 at (24, 240).
		this.setWidth(width*0.9f);
		this.setHeight(height*0.54f);
		this.setX(width*0.05f);
		this.setY(height*0.3f);
		
		background = new Image(resource.dialogBg);
		background.setWidth(getWidth());
		background.setHeight(getHeight());
		background.setX(getX());
		background.setY(getY());
		
		// Each button is 60% of the panel wide and 15% high, centred horizontally at 51%, 38% and
		// 25% of the panel height, top to bottom.
		nextLevelButton = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape,
				getWidth()*0.6f, getHeight()*0.15f, resource.levelTextfont, Color.WHITE);
		nextLevelButton.setCenterPosition(getX()+getWidth()/2, getY()+getHeight()*0.51f);
		nextLevelButton.setText("next level");
		
		playAgainButton = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape,
				getWidth()*0.6f, getHeight()*0.15f, resource.levelTextfont, Color.WHITE);
		playAgainButton.setCenterPosition(getX()+getWidth()/2, getY()+getHeight()*0.38f);
		playAgainButton.setText("play again");
		
		moreGameButton = new TextButtonActor(resource.levelLandscape, resource.levelLandscape, resource.levelLandscape,
				getWidth()*0.6f, getHeight()*0.15f, resource.levelTextfont, Color.WHITE);
		moreGameButton.setCenterPosition(getX()+getWidth()/2, getY()+getHeight()*0.25f);
		moreGameButton.setText("more");
		
		title = new Label("Perfect!", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
		title.setX(getX() + getWidth()*0.1f);
		title.setY(getY() + getHeight()*0.74f);
		title.setWidth(getWidth()*0.8f);
		title.setAlignment(Align.center);
		
		// The info text wraps within 80% of the panel width at three quarters of the font size;
		// its text can be replaced through setInfo.
		info = new Label("You completed the level in 6 moves.", new Label.LabelStyle(resource.levelTextfont, Color.WHITE));
		info.setFontScale(0.75f);
		info.setX(getX() + getWidth()*0.1f);
		info.setY(getY() + getHeight()*0.52f);
		info.setWidth(getWidth()*0.8f);
		info.setHeight(getHeight()*0.3f);
		info.setAlignment(Align.center);
		info.setWrap(true);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Blending is turned on first so the transparency in the background texture shows.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		background.draw(batch, parentAlpha);
		
		nextLevelButton.draw(batch, parentAlpha);
		playAgainButton.draw(batch, parentAlpha);
		moreGameButton.draw(batch, parentAlpha);
		
		drawText(batch, parentAlpha);
	}
	
	private void drawText(SpriteBatch batch, float parentAlpha) {
		title.draw(batch, parentAlpha);
		info.draw(batch, parentAlpha);
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	public void setInfo(String info) {
		this.info.setText(info);
	}
	
	public boolean IsNextLevelButtonHit(float x, float y) {
		// The point, given in the same coordinates as the button's position, is shifted into the
		// button's local space by subtracting its origin; a non-null hit counts as a press.
		return nextLevelButton.hit(x-nextLevelButton.getX(), y-nextLevelButton.getY(), true) != null;
	}
	
	public boolean IsPlayAgainButtonHit(float x, float y) {
		return playAgainButton.hit(x-playAgainButton.getX(), y-playAgainButton.getY(), true) != null;
	}
	
	public boolean IsMoreGameButtonHit(float x, float y) {
		return moreGameButton.hit(x-moreGameButton.getX(), y-moreGameButton.getY(), true) != null;
	}
	/**===================================================================
	 * 						 getter and setter
	 *===================================================================
	 */
	public TextButtonActor getNextLevelButton() {
		return nextLevelButton;
	}

	public TextButtonActor getPlayAgainButton() {
		return playAgainButton;
	}
	
	public TextButtonActor getMoreGameButton() {
		return moreGameButton;
	}
	
	/**
	 * The top button is the next-level one and the bottom one is play-again; the third keeps its
	 * caption.
	 */
	public void setTopButtonText(String text) {
		nextLevelButton.setText(text);
	}
	
	public void setBottomButtonText(String text) {
		playAgainButton.setText(text);
	}
}
