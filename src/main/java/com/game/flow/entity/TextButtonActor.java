/*
 * Image button with three looks (down, up and disabled) and a centered text label. Its position is
 * stored as a center point, so size changes keep it anchored. A click listener registered at
 * construction switches the state on press and release. On press the button and its text grow by a
 * factor of 1.1 around that center, and on release they return to normal.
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

public class TextButtonActor extends Actor {

	public static final int BUTTON_DOWN = 1;
	public static final int BUTTON_UP = 2;
	public static final int BUTTON_DISABLED = 3;

	private int state = BUTTON_UP;

	private TextureRegion down = null;
	private TextureRegion up = null;
	private TextureRegion disabled = null;
	private Label text = null;

	private float width = 0;
	private float height = 0;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Growth factor for the pressed look, so downScale is 1.1.
	 */
	private float rate = 1.1f;
	private float upScale = 1.0f;
	private float downScale = upScale * rate;

	/**
	 * When false, hit returns null, so the stage sends no input to this button.
	 */
	private boolean bTouchable = true;

	private float textFontScale = 0.6f;
	private int textAligement = Align.center;

	public TextButtonActor(TextureRegion down, TextureRegion up,
			TextureRegion disabled, float width, float height,
			BitmapFont font, Color fontColor) {
		this.down = down;
		this.up = up;
		this.disabled = disabled;

		this.width = width;
		this.height = height;

		// The center is still (0, 0) here, so the button starts at (-width / 2, -height / 2) until
		// a center setter is called.
		setX(centerX - this.width / 2);
		setY(centerY - this.height / 2);
		setWidth(width);
		setHeight(height);

		text = new Label("", new Label.LabelStyle(font, fontColor));
		text.setFontScale(textFontScale);

		updateTextLayout();

		registerEvent();
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		if (state == BUTTON_DOWN) {
			// Uses the center of the actor as the origin, so actor scale and rotation apply around
			// the middle of the button.
			batch.draw(down, getX(), getY(), getWidth() / 2, getHeight() / 2,
					getWidth(), getHeight(), getScaleX(), getScaleY(),
					getRotation());
		} else if (state == BUTTON_UP) {
			batch.draw(up, getX(), getY(), getWidth() / 2, getHeight() / 2,
					getWidth(), getHeight(), getScaleX(), getScaleY(),
					getRotation());
		} else {
			// Any state other than down or up draws the disabled texture.
			batch.draw(disabled, getX(), getY(), getWidth() / 2,
					getHeight() / 2, getWidth(), getHeight(), getScaleX(),
					getScaleY(), getRotation());
		}

		text.draw(batch, parentAlpha);
	}

	private void setState(int state) {
		this.state = state;
	}

	/**
	 * Keeps the label as wide as the button and starts it at half the button's height, with the
	 * chosen alignment. Every size or position change calls this again.
	 */
	private void updateTextLayout() {
		text.setWidth(getWidth());
		text.setX(getX());
		text.setY(getY() + getHeight() * 0.5f);
		text.setAlignment(textAligement);
	}

	/**
	 * Hit test in local coordinates over the full button rectangle, ignoring the touchable
	 * argument and using bTouchable instead.
	 */
	public Actor hit(float x, float y, boolean touchable) {
		if (bTouchable == false || !(x >= 0) || !(x <= getWidth()) || !(y >= 0)
				|| !(y <= getHeight()))
			return null;
		else
			return this;
	}

	/**
	 * Scales the original size and re-centers the button on the stored center. For example, a
	 * 200x80 button centered at (240, 400) becomes 220x88 at x = 130, y = 356.
	 */
	private void setButtonScale(float scale) {
		setWidth(width * scale);
		setHeight(height * scale);

		setX(centerX - getWidth() / 2);
		setY(centerY - getHeight() / 2);
		updateTextLayout();
	}

	public int getState() {
		return state;
	}

	public void setCenterX(float x) {
		centerX = x;
		setX(centerX - getWidth() / 2);
		updateTextLayout();
	}

	public void setCenterY(float y) {
		centerY = y;
		setY(centerY - getHeight() / 2);
		updateTextLayout();
	}

	public void setTextFontScale(float scale) {
		textFontScale = scale;
		text.setFontScale(textFontScale);
		updateTextLayout();
	}

	public void setTextAligement(int aligenment) {
		textAligement = aligenment;
		updateTextLayout();
	}

	// 设置按钮的中心
	public void setCenterPosition(float x, float y) {
		centerX = x;
		centerY = y;
		setX(centerX - getWidth() / 2);
		setY(centerY - getHeight() / 2);
		updateTextLayout();
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setText(String str) {
		text.setText(str);
	}

	public String getText() {
		return text.getText().toString();
	}

	/**
	 * The scale multiplies the base font scale, so the press size is relative to whatever
	 * setTextFontScale set.
	 */
	private void setTextScale(float scale) {
		text.setFontScale(textFontScale * scale);
		updateTextLayout();
	}

	private void registerEvent() {
		addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				setState(BUTTON_DOWN);
				setButtonScale(downScale);
				setTextScale(1.1f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				setState(BUTTON_UP);
				setButtonScale(upScale);
				setTextScale(1.0f);
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * This overloads Actor.setTouchable with a boolean and only toggles the flag that hit checks.
	 */
	public void setTouchable(boolean touchable) {
		bTouchable = touchable;
	}
}
