/*
 * Shows a row of level pages side by side, with page dots, and lets the player drag between them.
 * Dragging works through GestureDetector callbacks. The pan callback moves the shared offset pos
 * by the finger's x delta, kept between 0 and the last page. While nothing is touched, each draw
 * eases pos toward the nearest page, stored as targetPos. Taps and presses are converted to world
 * coordinates through the camera, then sent to the panel at targetPos. A confirmed tap is reported
 * to the owning screen.
 */
package com.game.flow.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.game.flow.LevelChooseScreen;
import com.game.flow.model.Context;
import com.game.flow.model.LevelState;
import com.game.flow.model.Resource;

// 左右滑动的窗口
public class SliderPanel extends Actor implements GestureDetector.GestureListener {

	private Array<Panel> panelList = null;
	/**
	 * Width of one page. The pitch between pages is panelWidth + marginWidth.
	 */
	private int panelWidth = 0;// 表示一个窗口的宽度
	@SuppressWarnings("unused")
	private int height = 0;
	/**
	 * Horizontal scroll offset. It is 0 on the first page and becomes more negative for later
	 * pages.
	 */
	private float pos = 0;
	/**
	 * Scroll offset of the page that pos is easing toward. It also selects which panel gets input
	 * and which dot is lit.
	 */
	private float targetPos = 0;

	/**
	 * preX and curPreX hold the last two x positions of the drag. touchDown seeds curPreX so that
	 * the first pan delta is measured from the touch point.
	 */
	private float preX = 0;
	private float curPreX = 0;
	private float marginWidth = 0;

	private Resource resource = null;
	private LevelChooseScreen parent = null;
	private Image circleBg[] = null;
	private Image circle[] = null;

	private Camera camera = null;

	// 每个Panel的颜色
	private Color buttonColor[] = null;

	// 创建方式， 创建一个窗口列表，然后添加窗口
	// 需要表格大小
	public SliderPanel(float width, float height, int panels,
			Resource resource, Array<Array<LevelState>> levelStateList,
			LevelChooseScreen parent, Camera camera) {

		// The order of these steps matters. The colors must exist before the panels are built, and
		// the panels must exist before their width and the margin can be read. The arrays hold
		// five entries, so at most five panels fit.
		this.resource = resource;
		this.camera = camera;

		setWidth(width);
		setHeight(height * 0.8f);

		setX(0);
		setY(0.1f * height);

		createColor();

		panelList = new Array<Panel>();
		createPanel(panels, 0.7f * width, height * 0.8f, levelStateList);
		panelWidth = (int) panelList.get(0).getWidth();
		// With width 480, the panel width is 336 and the margin is 36. Page i is then drawn at x =
		// 72 + pos + i * 372, which centers page 0.
		marginWidth = (width - panelWidth) / 4f;

		createCircle();

		this.parent = parent;
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		for (int i = 0; i < panelList.size; ++i) {
			panelList.get(i).setX(
					marginWidth * 2 + pos + i * (panelWidth + marginWidth));
			panelList.get(i).draw(batch, parentAlpha);
		}

		// 使界面向左右移动
		if (Gdx.input.isTouched() == false) {
			// Rounds to the nearest page by shifting pos half a pitch and truncating toward zero.
			// With pitch 372, pos = -200 snaps to -372, while pos = -100 snaps to 0.
			targetPos = ((int) ((pos - 0.5f * (panelWidth + marginWidth)) / (panelWidth + marginWidth)))
					* (panelWidth + marginWidth);

			if (targetPos < pos) {
				// Moves panelWidth * 20 / width pixels per frame (14 with the numbers above), and
				// lands exactly on the target once within one step.
				if (pos - panelWidth * 20 / getWidth() < targetPos) {
					pos = targetPos;
				} else
					pos = pos - panelWidth * 20 / getWidth();
			}

			if (targetPos > pos) {
				if (pos + panelWidth * 20 / getWidth() > targetPos) {
					pos = targetPos;
				} else
					pos = pos + panelWidth * 20 / getWidth();
			}

		}

		// 绘制圆
		drawCircle(batch, parentAlpha);
	}

	private void drawCircle(SpriteBatch batch, float parentAlpha) {
		for (int i = 0; i < circleBg.length; ++i) {
			circleBg[i].draw(batch, parentAlpha * 0.4f);
		}

		// The lit dot is the page index of targetPos, so it changes as soon as the snap target
		// changes.
		int index = Math.abs((int) (targetPos / (panelWidth + marginWidth)));
		circle[index].draw(batch, parentAlpha);
	}

	/**
	 * Five 16-pixel dots with a one-dot gap between them, at x = offsetX + 2 * i * 16. Nine dot
	 * widths (five dots and four gaps) are centered. Each inner white dot is 80% of the size of
	 * its background dot and centered on it.
	 */
	private void createCircle() {
		float circleBgWidth = 16;
		float offsetX = (getWidth() - 9 * circleBgWidth) / 2f;
		float offsetY = getHeight() * 0.2f;

		circleBg = new Image[5];
		circle = new Image[5];

		for (int i = 0; i < 5; ++i) {
			circleBg[i] = new Image(resource.circle);
			circleBg[i].setWidth(circleBgWidth);
			circleBg[i].setHeight(circleBgWidth);
			circleBg[i].setY(offsetY);
			float x = offsetX + i * circleBgWidth;
			if (i > 0)
				x += (i) * circleBgWidth;
			circleBg[i].setX(x);
			circleBg[i].setColor(Color.BLACK);

			circle[i] = new Image(resource.circle);
			circle[i].setWidth(circleBgWidth * 0.8f);
			circle[i].setHeight(circleBgWidth * 0.8f);

			circle[i].setX(circleBg[i].getX()
					+ (circleBg[i].getWidth() - circle[i].getWidth()) / 2f);
			circle[i].setY(circleBg[i].getY()
					+ (circleBg[i].getHeight() - circle[i].getHeight()) / 2f);

			circle[i].setColor(Color.WHITE);
		}
	}

	/**
	 * Jumps straight to a page without animating. targetPos follows on the next draw where the
	 * screen is not touched.
	 */
	public void setDisplayIndex(int index) {
		pos = -1 * (panelWidth + marginWidth) * index;
	}

	private void createColor() {
		buttonColor = new Color[5];
		buttonColor[0] = Color.RED;
		buttonColor[1] = Color.YELLOW;
		buttonColor[2] = Color.BLUE;
		buttonColor[3] = Color.GREEN;
		buttonColor[4] = Color.ORANGE;
	}

	private void createPanel(int panels, float width, float height,
			Array<Array<LevelState>> levelStateList) {
		for (int i = 0; i < panels; ++i) {
			// Each page takes its tint from buttonColor and its title from Context.getDesStr(),
			// both indexed by the page number.
			Panel panel = new Panel(width, height, buttonColor[i], resource, i);
			panel.setY(getY());
			panel.setLevelState(levelStateList.get(i));
			panel.setTitle(Context.getDesStr()[i]);
			this.panelList.add(panel);
		}

		// 获取需要显示的下一按钮的位置
		for (int i = 0; i < levelStateList.size; ++i) {
			int buttonIndex = -1;
			Array<LevelState> levelState = levelStateList.get(i);
			for (int j = 0; j < levelState.size; ++j) {
				if (levelState.get(j).state == 0) {
					buttonIndex = j;
					break;
				}
			}
			// 如果存在这个按钮，则处理之
			if (buttonIndex != -1) {
				// 当找到了第一个有效的panel
				for (int k = i + 1; k < panelList.size; ++k) {
					panelList.get(k).setNextLevelButtonIndex(-1);
				}
				panelList.get(i).setNextLevelButtonIndex(buttonIndex);
				return;
			}
			// 如果当前的列表按钮都没有
			else {
				panelList.get(i).setNextLevelButtonIndex(-1);
			}
		}

	}

	private void processButtonClick(int panelIndex, float x, float y) {
		if (panelIndex < 0 || panelIndex >= panelList.size) {
			return;
		}
		Panel panel = panelList.get(panelIndex);
		int buttonIndex = panel.getClickButtonIndex(x, y);

		// Logs the hit result (a button index, or -1 for a miss).
		Gdx.app.log("Flow", "buttonIndex = " + buttonIndex);

		if (buttonIndex != -1) {
			parent.levelChooseButtonClick(panelIndex, buttonIndex);
		}
	}

	private void processButtonPressDown(int index, float x, float y) {
		if (index < 0 || index >= panelList.size) {
			return;
		}
		Panel panel = panelList.get(index);
		panel.buttonPressDown(x, y);
	}

	private void buttonUp() {
		for (int i = 0; i < panelList.size; ++i) {
			Panel panel = panelList.get(i);
			panel.buttonUp();
		}
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	/**
	 * Dragging cancels any pressed highlight. The move is ignored while pos is already out of
	 * range. A step that would overshoot either end pins pos to that end instead. Returning false
	 * leaves the event unconsumed by this listener.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		buttonUp();
		if (pos < -1f * (panelList.size - 1) * (panelWidth + marginWidth)
				|| pos > 0)
			return false;

		preX = curPreX;
		curPreX = x;

		if (pos + curPreX - preX < -1 * (panelList.size - 1)
				* (panelWidth + marginWidth) || pos + curPreX - preX > 0) {
			if (pos + curPreX - preX > 0)
				pos = 0;
			if (pos + curPreX - preX < -1 * (panelList.size - 1)
					* (panelWidth + marginWidth))
				pos = -1 * (panelList.size - 1) * (panelWidth + marginWidth);
			return false;
		}

		pos = pos + (curPreX - preX);

		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 pointer1, Vector2 pointer2, Vector2 pointer3,
			Vector2 pointer4) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {

		// Picks the panel from targetPos rather than pos, so a tap during the snap animation goes
		// to the page being settled on.
		int index = Math.abs((int) (targetPos / (panelWidth + marginWidth)));
		Vector3 vec = new Vector3(x, y, 0);
		// Converts the screen point, whose y grows downward, into world coordinates. The slider's
		// own position is then subtracted.
		camera.unproject(vec);
		float xOffset = vec.x - getX();
		float yOffset = vec.y - getY();
		buttonUp();
		processButtonClick(index, xOffset, yOffset);
		Gdx.app.log("Flow", "tap x = " + x + ", y = " + y + ", targetPos = "
				+ index);
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {

		// Starts the drag baseline for pan.
		curPreX = x;
		int index = Math.abs((int) (targetPos / (panelWidth + marginWidth)));
		Vector3 vec = new Vector3(x, y, 0);
		camera.unproject(vec);
		float xOffset = vec.x - getX();
		float yOffset = vec.y - getY();
		Gdx.app.log("Flow", "touchDown x = " + x + ", y = " + y
				+ ", targetPos = " + index);
		processButtonPressDown(index, xOffset, yOffset);

		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

}
