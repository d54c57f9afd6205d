package com.game.flow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.game.flow.entity.GridActor;
import com.game.flow.entity.LevelFinishDialog;
import com.game.flow.entity.TextButtonActor;
import com.game.flow.model.Context;
import com.game.flow.model.Flow;
import com.game.flow.model.LevelData;

/**
 * Runs MainActivity under Robolectric and drives its libGDX surface as the device would: the
 * backend's renderer callbacks get a stand-in GL, and each frame also runs the main looper. Screen
 * changes are printed. Touches and drags take stage coordinates (480x800, y up).
 */
final class GameHarness {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/** The device's GL: glGetString names it, glGen* and glGetIntegerv fill their out-params. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, new InvocationHandler() {
				private int nextName = 0;

				@Override
				public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
					String name = method.getName();
					if (method.getDeclaringClass() == Object.class)
						return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? 0 : "stand-in GL";
					if (name.equals("glGetString"))
						return "stand-in GL";
					if (name.startsWith("glGen") || name.equals("glGetIntegerv")) {
						int value = name.startsWith("glGen") ? ++nextName : 4096;
						if (args[1] instanceof int[])
							((int[]) args[1])[(Integer) args[2]] = value;
						else
							((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), value);
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : type == boolean.class ? (Object) false : null;
				}
			});

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final FlowGame game;
	private final AndroidGraphics graphics;
	private Screen shownScreen = null;

	/** Starts the activity and brings up its surface: the loading screen shows. */
	GameHarness() {
		// The shadows in robolectric.properties stand in for libGDX's native library.
		GdxNativesLoader.disableNativesLoading = true;
		// Static state starts as in a fresh process.
		Context.panelIndex = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = (FlowGame) activity.getApplicationListener();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
		frame();
	}

	/** A started game past its loading screen, without waiting out its 5 seconds. */
	static GameHarness loaded() {
		return new GameHarness().skipLoading();
	}

	GameHarness skipLoading() {
		pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return game.isLoadingFinish();
			}
		});
		game.loadingComplete();
		frame();
		return this;
	}

	void frame() {
		graphics.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
		if (game.getScreen() != shownScreen) {
			shownScreen = game.getScreen();
			System.out.println("screen: " + shownScreen.getClass().getSimpleName());
		}
	}

	void pumpUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			frame();
			sleep(5);
		}
	}

	/** Waits out the level screen's switch to its next board, until the board has grown whole. */
	void awaitBoard() {
		pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				GridActor grid = field(screen(), "gridActor");
				return GameHarness.<Boolean> field(screen(), "levelChangeAnimationFinish") && grid.getDisplayWidth() == grid.getWidth();
			}
		});
	}

	void pumpFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			frame();
			sleep(5);
		}
	}

	Screen screen() {
		return game.getScreen();
	}

	void tap(float x, float y) {
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) x, (int) (HEIGHT - y), 0, 0);
		input.touchUp((int) x, (int) (HEIGHT - y), 0, 0);
		frame();
	}

	/** Presses at the first point, drags through the others and lifts at the last. */
	void drag(float[]... points) {
		InputProcessor input = Gdx.input.getInputProcessor();
		int last = points.length - 1;
		input.touchDown((int) points[0][0], (int) (HEIGHT - points[0][1]), 0, 0);
		for (int i = 1; i <= last; ++i)
			input.touchDragged((int) points[i][0], (int) (HEIGHT - points[i][1]), 0);
		input.touchUp((int) points[last][0], (int) (HEIGHT - points[last][1]), 0, 0);
		frame();
	}

	/** From the main menu: Play, the pack at that height, then the level of the shown panel. */
	void openLevel(float packY, int level) {
		tap(240, 440);
		tap(240, packY);
		tapLevel(level);
	}

	LevelFinishDialog dialog() {
		return field(screen(), "finishDialog");
	}

	void tap(Actor actor) {
		tap(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
	}

	/** Taps a level button of the level-choose screen's shown panel; 0 is the top left one. */
	void tapLevel(int index) {
		tap(110 + 65 * (index % 5), 550 - 65 * (index / 5));
	}

	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/** The text of a Label or TextButtonActor field. */
	String text(Object owner, String name) {
		Object widget = field(owner, name);
		return widget instanceof Label ? ((Label) widget).getText().toString() : ((TextButtonActor) widget).getText();
	}

	Preferences prefs() {
		return Gdx.app.getPreferences("Flow");
	}

	/** Saves a preference of the game, as a past session would have. */
	void save(String key, Object value) {
		Preferences prefs = prefs();
		if (value instanceof Integer)
			prefs.putInteger(key, (Integer) value);
		else
			prefs.putString(key, (String) value);
		prefs.flush();
	}

	LevelData level() {
		return field(screen(), "levelData");
	}

	/** The level screen's flow of that index. */
	Flow flow(int index) {
		Array<Flow> flows = field(screen(), "flows");
		return flows.get(index);
	}

	/** The stage point at the centre of a board cell, given as its row-major index. */
	float[] cell(int index) {
		GridActor grid = field(screen(), "gridActor");
		int size = level().gridCnt;
		float width = grid.getGridWidth();
		return new float[] { grid.getX() + (index % size + 0.5f) * width, grid.getY() + (index / size + 0.5f) * width };
	}

	/** Drags through the centres of the given cells. */
	void drawCells(Array<Integer> cells) {
		float[][] points = new float[cells.size][];
		for (int i = 0; i < cells.size; ++i)
			points[i] = cell(cells.get(i));
		drag(points);
	}

	/** Draws every flow of the level screen's board along its solution, one stroke each. */
	void solve() {
		Array<Array<Integer>> flows = level().flowData;
		for (int i = 0; i < flows.size; ++i)
			drawCells(flows.get(i));
	}

	void back() {
		activity.onBackPressed();
		frame();
	}

	/** Finishes the activity as the player leaving it would: the game and its timers are disposed. */
	void finish() {
		if (activity.isDestroyed())
			return;
		activity.finish();
		whileDrawing(new Runnable() {
			public void run() {
				controller.pause().stop().destroy();
			}
		});
	}

	/**
	 * Runs a lifecycle step that waits for a frame (the backend's pause and destroy do), drawing
	 * frames from a helper thread meanwhile.
	 */
	void whileDrawing(Runnable step) {
		final AtomicBoolean done = new AtomicBoolean(false);
		Thread drawer = new Thread(new Runnable() {
			public void run() {
				while (!done.get()) {
					graphics.onDrawFrame(GL);
					sleep(5);
				}
			}
		});
		drawer.start();
		try {
			step.run();
		} finally {
			done.set(true);
			try {
				drawer.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
