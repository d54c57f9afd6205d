/*
 * A pack selection button that draws a state texture and three labels: a title and a pass count
 * side by side near the top, and an info line below. The labels are fields placed in absolute
 * coordinates from the actor's position, so updateTextLayout reruns after every move or resize.
 * Pressing switches to the down texture and grows the button to 110% about its stored centre, with
 * the fonts scaled by 1.1; release restores both. State and scaling are private, so only the touch
 * listener changes them.
 */
package com.game.flow.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PackChooseButton extends Actor {
	public final static int BUTTON_DOWN = 1;
	public final static int BUTTON_UP = 2;
	public final static int BUTTON_DISABLED = 3;
	
	private int state = BUTTON_UP;
	
	private TextureRegion down = null;
	private TextureRegion up = null;
	private TextureRegion disabled = null;
	private Label title = null;
	private Label passCnt = null;
	private Label info = null;
	
	private float width = 0;
	private float height = 0;
	
	private float centerX = 0;
	private float centerY = 0;
	
	private float rate = 1.10f;
	private float upScale = 1;
	/**
	 * Fixed at field initialisation, so changing rate afterwards has no effect.
	 */
	private float downScale = upScale*rate;
	
	private boolean bTouchable = true;
	
	private float titleFontScale = 0.8f;
	private float passCntFontScale = 0.6f;
	private float infoFontScale = 0.6f;
	
	public PackChooseButton(TextureRegion down, TextureRegion up, TextureRegion disabled, float width, float height, BitmapFont font, Color fontColor) {
		this.down = down;
		this.up = up;
		this.disabled = disabled;
		this.width = width;
		this.height = height;
		// The centre is still zero here, so the button starts centred on the origin until a
		// setCenter call.
		setX(centerX-this.width/2);
		setY(centerY-this.height/2);
		setWidth(width);
		setHeight(height);
		
		title = new Label("", new Label.LabelStyle(font, fontColor));
		title.setFontScale(titleFontScale);
		passCnt = new Label("", new Label.LabelStyle(font, Color.LIGHT_GRAY));
		passCnt.setFontScale(passCntFontScale);
		info = new Label("", new Label.LabelStyle(font, Color.LIGHT_GRAY));
		info.setFontScale(infoFontScale);
		updateTextLayout();
		
		registerEvent();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Any state other than down or up draws the disabled texture; the labels are drawn over it
		// at their own positions.
		if(state == BUTTON_DOWN)
			batch.draw(down, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		else if(state == BUTTON_UP)
			batch.draw(up, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		else
			batch.draw(disabled, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		title.draw(batch, parentAlpha);
		passCnt.draw(batch, parentAlpha);
		info.draw(batch, parentAlpha);
	}
	
	/**
	 * state 1-down 2-up 3-disabled
	 * @param state
	 */
	private void setState(int state) {
		this.state = state;
	}
	
	private void updateTextLayout() {
		// The title takes the left 66% and the pass count the remaining 34% on the same line at
		// 70% height, while info spans the full width at 30%. For a 300 wide button, the pass
		// count starts 198 past x and is 102 wide.
		title.setWidth(getWidth()*0.66f);
		title.setX(getX());
		title.setY(getY()+getHeight()*0.7f);
		title.setAlignment(Align.center);
		
		passCnt.setWidth(getWidth()*0.34f);
		passCnt.setX(getX()+title.getWidth());
		passCnt.setY(getY()+getHeight()*0.7f);
		passCnt.setAlignment(Align.center);
		
		info.setWidth(getWidth());
		info.setX(getX());
		info.setY(getY()+getHeight()*0.3f);
		info.setAlignment(Align.center);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Local coordinates are used, and only the flag from setTouchable(boolean) decides, not
		// the touchable argument.
		if(!bTouchable)
			return null;
		return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight() ? this : null;
	}
	/*-----------------------------------
	 * 			setter
	 *-----------------------------------
	 */
	private void setButtonScale(float scale) {
		// Size is set before position so the button grows around its centre; a 200 wide button
		// centred at 150 pressed to 1.1 becomes 220 wide with x at 40.
		setWidth(width*scale);
		setHeight(height*scale);
		setX(centerX-getWidth()/2);
		setY(centerY-getHeight()/2);
		updateTextLayout();
	}
	
	/*-----------------------------------
	 * 			getter
	 *-----------------------------------
	 */
	public int getState() {
		return state;
	}
	/*----------------------------------
	 * 		calculate Position
	 *----------------------------------
	 */
	public void setCenterX(float x) {
		centerX = x;
		setX(centerX-getWidth()/2);
		updateTextLayout();
	}
	
	public void setCenterY(float y) {
		centerY = y;
		setY(centerY-getHeight()/2);
		updateTextLayout();
	}
	
	public void setCenterPosition(float x, float y) {
		centerX = x;
		centerY = y;
		setX(centerX-getWidth()/2);
		setY(centerY-getHeight()/2);
		updateTextLayout();
	}
	
	public float getCenterX() {
		return this.centerX;
	}
	
	public float getCenterY() {
		return this.centerY;
	}
	/*---------------------------
	 * 		setter
	 *---------------------------
	 */
	public void setTitleText(String text) {
		title.setText(text);
	
	}
	
	public String getTitleText() {
		// getText returns a StringBuilder, and toString gives a String of its current contents.
		return title.getText().toString();
	}
	
	public void setPassCntText(String text) {
		passCnt.setText(text);
	}
	
	public void setInfoText(String text) {
		info.setText(text);
	}
	
	private void setTextScale(float scale) {
		// Multiplies each label's base font scale, so 1.0 restores the constructor's sizes; label
		// widths come only from the actor size, not the font size.
		title.setFontScale(titleFontScale*scale);
		passCnt.setFontScale(passCntFontScale*scale);
		info.setFontScale(infoFontScale*scale);
		updateTextLayout();
	}
	/*----------------------------
	 * 		register event
	 *----------------------------
	 */
	private void registerEvent() {
		addListener(new ClickListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				setState(BUTTON_DOWN);
				setButtonScale(downScale);
				setTextScale(1.1f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setState(BUTTON_UP);
				setButtonScale(upScale);
				setTextScale(1.0f);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
	}
	
	public void setTouchable(boolean b) {
		this.bTouchable = b;
	}
}
