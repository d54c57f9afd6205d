/*
 * A touch button that draws one of three textures chosen by state, plus an optional icon centred
 * on top, and keeps itself centred on a stored centre point. Pressing switches to the down texture
 * and grows the button to 120% about that centre; release restores the up texture and the normal
 * size. Size changes resize the actor instead of setting its scale factors, and every move or
 * resize recomputes the icon position.
 */
package com.game.flow.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ImageButtonActor extends Actor {
	public final static int BUTTON_DOWN = 1;
	public final static int BUTTON_UP = 2;
	public final static int BUTTON_DISABLED = 3;
	
	int state = BUTTON_UP;
	
	TextureRegion down = null;
	TextureRegion up = null;
	TextureRegion disabled = null;
	TextureRegion icon = null;
	
	float width = 0;
	float height = 0;
	float iconWidth = 0; 
	float iconHeight = 0;
	float iconX = 0;
	float iconY = 0;
	float iconOriginWidth = 0;
	float iconOriginHeight = 0;

	
	float centerX = 0;
	float centerY = 0;
	
	float rate = 1.20f;
	float upScale = 1;
	/**
	 * Fixed when the fields are initialised, so assigning rate later does not change it.
	 */
	float downScale = upScale*rate;
	
	boolean bTouchable = true;
	
	public ImageButtonActor(TextureRegion down, TextureRegion up, TextureRegion disabled, float width, float height) {
		this.down = down;
		this.up = up;
		this.disabled = disabled;
		this.width = width;
		this.height = height;
		// The centre is still zero here, so the button starts centred on the origin until a
		// setCenter call; a width of 100 puts x at -50.
		setX(centerX-this.width/2);
		setY(centerY-this.height/2);
		setWidth(width);
		setHeight(height);
		
		registerEvent();
	}
	
	public ImageButtonActor(TextureRegion down, TextureRegion up, TextureRegion disabled, float width, float height, TextureRegion icon) {
		this.down = down;
		this.up = up;
		this.disabled = disabled;
		this.width = width;
		this.height = height;
		// The icon starts at the full button size until setIconSize changes it.
		this.iconOriginWidth = this.iconWidth = width;
		this.iconOriginHeight = this.iconHeight = height;
		setX(centerX-this.width/2);
		setY(centerY-this.height/2);
		setWidth(width);
		setHeight(height);
		this.icon = icon;
		
		updateIconLayout();
		registerEvent();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Any state other than down or up draws the disabled texture. The icon uses its own stored
		// position and size, unaffected by the actor's scale or rotation.
		if(state == BUTTON_DOWN) 
			batch.draw(down, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		else if(state == BUTTON_UP)
			batch.draw(up, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		else
			batch.draw(disabled, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		if(icon != null)
			batch.draw(icon, iconX, iconY, iconWidth, iconHeight);
	}
	
	private void registerEvent() {
		addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				setState(BUTTON_DOWN);
				setScale(downScale);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setState(BUTTON_UP);
				setScale(upScale);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
	}

	public void setTouchable(boolean b) {
		this.bTouchable = b;
	}
	
	/**
	 * state 1-down 2-up 3-disabled
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// x and y are local to the actor; the touchable argument is ignored and only the flag from
		// setTouchable(boolean) decides.
		if(!bTouchable)
			return null;
		return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight() ? this : null;
	}

	public void updateIconLayout() {
		if(icon != null) {
			iconX = getX()+((getWidth()-iconWidth)*0.5f);
			iconY = getY()+((getHeight()-iconHeight)*0.5f);
		}
	}
		
	@Override
	public void setScale(float scale) {
		// This override resizes from the original width and height around the stored centre and
		// leaves the scale factors untouched. At 1.2, a 100 wide button centred at 200 becomes 120
		// wide with x at 140.
		setWidth(width*scale);
		setHeight(height*scale);
		setX(centerX-getWidth()/2);
		setY(centerY-getHeight()/2);
		
		if(icon != null) {
			iconWidth = iconOriginWidth*scale;
			iconHeight = iconOriginHeight*scale;
			updateIconLayout();
		}
	}
	
	/*---------------------------
	 * 		setter
	 *---------------------------
	 */
	public void setCenterX(float x) {
		centerX = x;
		setX(centerX-getWidth()/2);
		updateIconLayout();
	}

	public void setCenterY(float y) {
		this.centerY = y;
		setY(centerY-getHeight()/2);
		updateIconLayout();
	}

	public void setCenterPosition(float x, float y) {
		centerX = x;
		centerY = y;
		setX(centerX-getWidth()/2);
		setY(centerY-getHeight()/2);
		updateIconLayout();
	}

	public void setIconSize(float width, float height) {
		this.iconWidth = width;
		this.iconHeight = height;
		// Also resets the base size that later scaling multiplies.
		iconOriginWidth = width;
		iconOriginHeight = height;
		updateIconLayout();
	}
}
