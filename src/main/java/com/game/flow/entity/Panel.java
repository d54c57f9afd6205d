/*
 * Draws one page of thirty level buttons in a 6-row by 5-column grid, and maps touch points back
 * to a button index. The cell rectangles are built once in the constructor, relative to the
 * panel's own origin, and every draw or hit test adds the panel's current position to them. The
 * list passed to setLevelState drives the icon on each cell and whether a cell can be pressed.
 * Buttons are indexed as row * 5 + column, counting from the top-left cell.
 */
package com.game.flow.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.game.flow.model.Context;
import com.game.flow.model.LevelState;
import com.game.flow.model.Resource;

//每个Panel会显示三十个按钮
public class Panel extends Actor {

	/**
	 * Tint for the passed and perfect icons on this page.
	 */
	private Color bgColor = null;// 背景颜色
	private Resource resource = null;
	/**
	 * Cell rectangles in panel-local coordinates. Row 0 is the top row, because
	 * createRectButtonMatrix fills the rows in reverse.
	 */
	private Rectangle[][] rectMatrix = null;
	/**
	 * Must hold at least 30 entries and must be set before the first draw or press, since both
	 * index it directly by the button number.
	 */
	private Array<LevelState> levelStateList = null;

	private Label title = null;

	private final int BUTTON_ROWS = 6;// 表示6行
	private final int BUTTON_COLS = 5;// 表示5列
	private final int GRID_WIDTH = 65;

	/**
	 * Page number, used to continue the level numbering across pages in some stages.
	 */
	private int panelIndex = 0;

	private Rectangle pressDownButton = null;
	private Rectangle nextLevelButton = null;

	/**
	 * @param width
	 *            控件的宽度
	 * @param height
	 *            控件的高度
	 * @param bgColor
	 *            按钮的背景颜色
	 * @param resource
	 *            资源类
	 */
	public Panel(float width, float height, Color bgColor, Resource resource,
			int index) {

		this.resource = resource;

		setWidth(width);
		setHeight(height);

		this.bgColor = bgColor;

		createRectButtonMatrix(width, height);

		// The label starts with the text "8x8" until setTitle replaces it. Its x is set on every
		// draw so that it follows the panel as the panel slides.
		title = new Label("8x8", new Label.LabelStyle(this.resource.levelTextfont,
				Color.WHITE));
		title.setY(getHeight() * 0.925f);
		title.setWidth(width);
		title.setAlignment(Align.center);

		this.panelIndex = index;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Standard alpha blending, so the translucent parts of the icons show the background
		// behind them.
		Gdx.gl.glEnable(GL10.GL_BLEND);
		Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		drawButtonMatrix(batch, 1f);
		drawLevelState(batch, parentAlpha);

		// Lines the title up with the left edge of the first grid cell.
		title.setX(getX() + rectMatrix[0][0].x);
		title.draw(batch, parentAlpha);

	}

	private void drawButtonMatrix(SpriteBatch batch, float parentAlpha) {

		for (int r = 0; r < BUTTON_ROWS; ++r) {
			for (int c = 0; c < BUTTON_COLS; ++c) {

				TextureAtlas.AtlasRegion bg = resource.levelBg;
				float x = getX();
				float y = getY();
				x += rectMatrix[r][c].getX();
				y += rectMatrix[r][c].getY();
				batch.draw(bg, x, y, rectMatrix[r][c].getWidth(),
						rectMatrix[r][c].getHeight());
			}
		}

	}

	/**
	 * For each cell, draws the icon for its state, then draws the level number. The shared font is
	 * changed during drawing and restored afterwards, because other code uses it too.
	 */
	private void drawLevelState(SpriteBatch batch, float parentAlpha) {
		for (int r = 0; r < BUTTON_ROWS; ++r) {
			for (int c = 0; c < BUTTON_COLS; ++c) {

				float scale = 1.0f;
				float width = 0;
				float height = 0;
				float x = 0;
				float y = 0;

				int i = r * BUTTON_COLS + c;
				// 绘制图标
				switch (levelStateList.get(i).state) {
				case 1: // passed
					width = rectMatrix[r][c].width * scale;
					height = rectMatrix[r][c].height * scale;
					x = getX() + rectMatrix[r][c].x
							+ (rectMatrix[r][c].width - width) / 2f;
					y = getY() + rectMatrix[r][c].y
							+ (rectMatrix[r][c].height - height) / 2f;
					batch.setColor(bgColor);
					batch.draw(resource.iconLevelPassed, x, y, width, height);
					break;
				case 2: // perfect
					width = rectMatrix[r][c].width * scale;
					height = rectMatrix[r][c].height * scale;
					x = getX() + rectMatrix[r][c].x
							+ (rectMatrix[r][c].width - width) / 2f;
					y = getY() + rectMatrix[r][c].y
							+ (rectMatrix[r][c].height - height) / 2f;
					batch.setColor(bgColor);
					batch.draw(resource.iconLevelPerfected, x, y, width, height);
					break;
				case 3: // locked
					width = rectMatrix[r][c].width * scale;
					height = rectMatrix[r][c].height * scale;
					x = getX() + rectMatrix[r][c].x
							+ (rectMatrix[r][c].width - width) / 2f;
					y = getY() + rectMatrix[r][c].y
							+ (rectMatrix[r][c].height - height) / 2f;

					batch.setColor(Color.GRAY);
					batch.draw(resource.iconLevelLocked, x, y, width, height);
					// Greys out the number of the locked cell. The font color is reset to white
					// after the number is drawn, so the grey does not carry over to the next cell.
					resource.levelTextfont.setColor(Color.LIGHT_GRAY);
					break;
				}
				// Resets the batch tint so the icon color does not affect later draws.
				batch.setColor(Color.WHITE);

				// 绘制数字
				String text = String.valueOf(i + 1);
				if (Context.stage == 3
						|| Context.stage == 4
						|| Context.stage == 5) {
					// In stages 3 to 5, numbering continues across pages. For example, panel 2,
					// cell 4 shows 4 + 1 + 2 * 30 = 65.
					text = String.valueOf(i + 1 + panelIndex * 30);
				}

				resource.levelTextfont.setScale(0.8F);
				BitmapFont.TextBounds textBound = resource.levelTextfont.getBounds(text);
				width = textBound.width;
				height = textBound.height;
				x = getX() + rectMatrix[r][c].x
						+ (rectMatrix[r][c].width - width) / 2f;
				// Places the text 2.2 text-heights above the bottom edge of the cell, centered
				// horizontally.
				y = getY() + rectMatrix[r][c].y + 2.2f * height;

				resource.levelTextfont.draw(batch, text, x, y);
				resource.levelTextfont.setColor(Color.WHITE);

				resource.levelTextfont.setScale(1.0f);

			}
		}
	}

	/**
	 * Centers a grid of 65-pixel cells horizontally. Vertically, 45% of the spare height goes
	 * below the grid. For example, with width 336 the horizontal offset is (336 - 5 * 65) / 2 =
	 * 5.5.
	 */
	private void createRectButtonMatrix(float width, float height) {
		rectMatrix = new Rectangle[BUTTON_ROWS][BUTTON_COLS];

		float margin = 0;

		int gridWidth = GRID_WIDTH;

		float offsetX = (width - gridWidth * BUTTON_COLS - margin
				* (BUTTON_COLS + 1)) / 2;
		float offsetY = (height - gridWidth * BUTTON_ROWS - margin
				* (BUTTON_ROWS + 1)) * (0.45f);

		for (int i = 0; i < BUTTON_ROWS; ++i) {
			for (int j = 0; j < BUTTON_COLS; ++j) {
				// Loop row i = 0 is the bottom row (smallest y), so it is stored at index
				// BUTTON_ROWS - 1. This puts index 0 at the top.
				rectMatrix[BUTTON_ROWS - i - 1][j] = new Rectangle(j
						* gridWidth + offsetX + margin, i * gridWidth
						+ offsetY + margin, gridWidth - margin, gridWidth
						- margin);
			}
		}
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setLevelState(Array<LevelState> statelist) {
		levelStateList = statelist;
	}

	/**
	 * Returns row * 5 + column for the cell under the point, or -1 if no cell is hit. Only x is
	 * shifted into panel-local space; y is tested against the cells as given.
	 */
	public int getClickButtonIndex(float x, float y) {

		if (x <= getX() || x >= (getX() + getWidth()) || y <= getY()
				|| y >= (getY() + getHeight()))
			return -1;

		x = x - getX();

		for (int i = 0; i < BUTTON_ROWS; ++i) {
			for (int j = 0; j < BUTTON_COLS; ++j) {
				if (rectMatrix[i][j].contains(x, y) == true) {
					return i * BUTTON_COLS + j;
				}
			}
		}
		return -1;
	}

	/**
	 * Records the touched cell as pressed, unless its level state is 3. The scan stops at the
	 * first cell that contains the point.
	 */
	public void buttonPressDown(float x, float y) {
		if (x <= getX() || x >= (getX() + getWidth()) || y <= getY()
				|| y >= (getY() + getHeight()))
			return;

		x = x - getX();

		for (int i = 0; i < BUTTON_ROWS; ++i) {
			for (int j = 0; j < BUTTON_COLS; ++j) {
				if (rectMatrix[i][j].contains(x, y) == true) {
					int index = i * BUTTON_COLS + j;
					LevelState state = levelStateList.get(index);
					// locked levels cannot be pressed
					if (state.state != 3) {
						pressDownButton = rectMatrix[i][j];
					}
					return;
				}
			}
		}
	}

	public void buttonUp() {
		pressDownButton = null;
	}

	/**
	 * Turns a flat index back into a cell, for example 12 becomes row 2, column 2. An index of -1
	 * clears the marker.
	 */
	public void setNextLevelButtonIndex(int index) {
		if (index != -1) {
			int i = index / BUTTON_COLS;
			int j = index % BUTTON_COLS;
			nextLevelButton = rectMatrix[i][j];
		} else
			nextLevelButton = null;
	}
}
