package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.game.flow.entity.LevelFinishDialog;
import com.game.flow.entity.PackChooseButton;
import com.game.flow.entity.Panel;
import com.game.flow.model.Context;
import com.game.flow.model.Flow;
import com.game.flow.model.GridPoint;

/**
 * The game's jobs (G1 to G10), started from MainActivity and driven with touches.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private GameHarness harness;

	@After
	public void finish() {
		harness.finish();
	}

	private LevelFinishDialog dialog() {
		return harness.dialog();
	}

	/** G1: Play and Challenge open their menus; the sound choice is saved and restored. */
	@Test
	public void mainMenu() {
		harness = GameHarness.loaded();
		harness.tap(304, 200);
		assertFalse(harness.prefs().getBoolean("SoundEabled"));
		harness.tap(240, 440);
		assertTrue(harness.screen() instanceof FreePlayMenuScreen);
		harness.back();
		harness.tap(240, 360);
		assertTrue(harness.screen() instanceof TimeTrialMenuScreen);

		harness.finish();
		Context.soundEnabled = true;
		harness = GameHarness.loaded();
		assertFalse(Context.soundEnabled);
		Actor soundOff = GameHarness.field(harness.screen(), "soundCloseButton");
		assertTrue(soundOff.isVisible());
	}

	/** G2 */
	@Test
	public void helpScreen() {
		harness = GameHarness.loaded();
		harness.tap(176, 200);
		assertTrue(harness.text(harness.screen(), "content").startsWith("Drag to connect"));
		harness.tap(43, 756);
		assertTrue(harness.screen() instanceof MainMenuScreen);
	}

	/** G3: each pack shows its passed and perfect levels from the saved records of all panels. */
	@Test
	public void freePlayMenuShowsPassedCounts() {
		harness = GameHarness.loaded();
		harness.save("BonusPack1", "1:7,2:5,3:-1,0:-1");
		harness.save("BonusPack3", "2:9,0:-1");
		harness.tap(240, 440);
		PackChooseButton bonus = GameHarness.field(harness.screen(), "bonusPackButton");
		PackChooseButton regular = GameHarness.field(harness.screen(), "regularPackButton");
		assertEquals("3/150", harness.text(bonus, "passCnt"));
		assertEquals("0/150", harness.text(regular, "passCnt"));
	}

	/** G4: the pack's title, a swipe to the next panel, a tap that opens a level, a locked one. */
	@Test
	public void levelChoose() {
		harness = GameHarness.loaded();
		harness.tap(240, 440);
		harness.tap(240, 640);
		assertEquals("Regular Pack", harness.text(harness.screen(), "title"));
		harness.drag(new float[] { 400, 400 }, new float[] { 350, 400 }, new float[] { 100, 400 });
		harness.pumpFor(500);
		harness.tapLevel(0);
		assertTrue(harness.screen() instanceof MainScreen);
		assertEquals(1, Context.panelIndex);
		assertEquals(6, harness.level().gridCnt);

		harness.back();
		harness.back();
		harness.tap(240, 448);
		harness.tapLevel(1);
		assertTrue(harness.screen() instanceof LevelChooseScreen);
		// The grey of the locked cells stays off what is drawn after the panel.
		Array<Panel> panels = GameHarness.field(GameHarness.field(harness.screen(), "sliderPanel"), "panelList");
		SpriteBatch batch = GameHarness.<Stage> field(harness.screen(), "stage").getSpriteBatch();
		batch.begin();
		panels.get(0).draw(batch, 1);
		batch.end();
		assertEquals(Color.WHITE.toFloatBits(), batch.getColor().toFloatBits(), 0);
	}

	/** G5: a board drawn to the end in one stroke a flow is perfect; its best and state are saved. */
	@Test
	public void playLevel() {
		harness = GameHarness.loaded();
		harness.openLevel(640, 0);
		int flows = harness.level().flowData.size;
		harness.solve();
		assertTrue(dialog().isVisible());
		assertEquals("Perfect!", harness.text(dialog(), "title"));
		assertEquals("You completed the level in " + flows + " moves.", harness.text(dialog(), "info"));
		assertEquals("100%", harness.text(harness.screen(), "pipeText").trim());
		assertTrue(harness.prefs().getString("RegularPack1").startsWith("2:" + flows + ",0:-1"));

		harness.tap(dialog().getNextLevelButton());
		harness.awaitBoard();
		assertEquals("Level 2", harness.text(harness.screen(), "title"));
		harness.tap(GameHarness.<Actor> field(harness.screen(), "prevLevelButton"));
		harness.awaitBoard();
		assertEquals("Level 1", harness.text(harness.screen(), "title"));
		harness.drawCells(harness.level().flowData.get(0));
		harness.tap(GameHarness.<Actor> field(harness.screen(), "refreshButton"));
		harness.awaitBoard();
		assertEquals("0%", harness.text(harness.screen(), "pipeText").trim());
	}

	/** G5: in a mania pack, finishing level 149 unlocks level 150, and the unlock is saved. */
	@Test
	public void maniaUnlocksNextLevel() {
		harness = GameHarness.loaded();
		StringBuilder records = new StringBuilder("0:-1");
		for (int i = 1; i < 30; ++i)
			records.append(i == 28 ? ",0:-1" : ",3:-1");
		harness.save("Mania7x7Pack5", records.toString());
		Context.panelIndex = 4;
		harness.openLevel(448, 28);
		assertEquals("Level 149", harness.text(harness.screen(), "title"));
		harness.solve();
		assertTrue(harness.prefs().getString("Mania7x7Pack5").endsWith(",0:-1"));
	}

	/** G6: a hint lays one wrong flow's solution and frees its wrong cells; the count drops and is saved. */
	@Test
	public void hint() {
		harness = GameHarness.loaded();
		harness.openLevel(640, 0);
		// Level 1's first flow starts at cell 8; cell 13 is off its solution.
		harness.drag(harness.cell(8), harness.cell(13));
		harness.tap(GameHarness.<Actor> field(harness.screen(), "helpButton"));
		assertEquals("Hint (2)", harness.text(harness.screen(), "helpButton"));
		assertEquals(2, harness.prefs().getInteger("HintCount"));
		assertEquals(harness.level().flowData.get(0).size, harness.flow(0).polyline.size);
		assertEquals("16%", harness.text(harness.screen(), "pipeText").trim());
	}

	/** G7 and G8: board size and best per time limit shown; the size choice is saved and shown. */
	@Test
	public void timeTrialMenuAndBoardSize() {
		harness = GameHarness.loaded();
		harness.save("TimeTrial1Minue5", 3);
		harness.tap(240, 360);
		TimeTrialMenuScreen menu = (TimeTrialMenuScreen) harness.screen();
		assertEquals("board size: 5x5", harness.text(menu, "boardSizeButton"));
		assertEquals("3 solved", harness.text(menu, "minute1SolvedCnt"));
		assertFalse(GameHarness.<Actor> field(menu, "seconds30SolvedCnt").isVisible());

		harness.tap(148, 462);
		assertTrue(harness.screen() instanceof BoardSizeSetScreen);
		harness.tap(240, 296);
		assertEquals(7, harness.prefs().getInteger("BoardSize"));
		assertEquals("board size: 7x7", harness.text(menu, "boardSizeButton"));
		harness.tap(124, 393);
		assertEquals(7, harness.level().gridCnt);
	}

	/** G9: each solved board scores; at 0 the time is up and the best is saved for that limit and size. */
	@Test
	public void timeTrialRun() {
		harness = GameHarness.loaded();
		harness.tap(240, 360);
		harness.tap(124, 393);
		assertEquals("0:30", harness.text(harness.screen(), "timeLabel"));
		harness.solve();
		harness.awaitBoard();
		assertEquals("1", harness.text(harness.screen(), "movesText").trim());

		ReflectionHelpers.setField(harness.screen(), "remainSeconds", 1);
		harness.pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return dialog().isVisible();
			}
		});
		assertEquals("Time's up.", harness.text(dialog(), "title"));
		assertEquals(1, harness.prefs().getInteger("TimeTrial30Seconds5"));

		harness.tap(dialog().getNextLevelButton());
		assertFalse(dialog().isVisible());
		assertEquals("0", harness.text(harness.screen(), "movesText").trim());
		ReflectionHelpers.setField(harness.screen(), "remainSeconds", 0);
		harness.pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return dialog().isVisible();
			}
		});
		harness.tap(dialog().getPlayAgainButton());
		assertTrue(harness.screen() instanceof TimeTrialMenuScreen);
		assertEquals("1 solved", harness.text(harness.screen(), "seconds30SolvedCnt"));
	}

	/** G10: back on every screen; the level screen closes its finish dialog first. */
	@Test
	public void backKey() {
		harness = new GameHarness();
		harness.back();
		assertTrue(harness.screen() instanceof LoadingScreen);
		harness.skipLoading();

		harness.tap(176, 200);
		harness.back();
		assertTrue(harness.screen() instanceof MainMenuScreen);
		harness.tap(240, 360);
		harness.tap(148, 462);
		harness.back();
		assertTrue(harness.screen() instanceof TimeTrialMenuScreen);
		harness.tap(124, 393);
		harness.back();
		assertTrue(harness.screen() instanceof TimeTrialMenuScreen);
		harness.back();
		assertTrue(harness.screen() instanceof MainMenuScreen);

		harness.openLevel(640, 0);
		harness.solve();
		harness.back();
		assertTrue(harness.screen() instanceof MainScreen);
		assertFalse(dialog().isVisible());
		harness.back();
		assertTrue(harness.screen() instanceof LevelChooseScreen);
		harness.back();
		assertTrue(harness.screen() instanceof FreePlayMenuScreen);
		harness.back();
		assertTrue(harness.screen() instanceof MainMenuScreen);
	}

	/** Entering a cell of another pipe cuts that pipe there. */
	@Test
	public void dragCutsAnotherPipe() {
		harness = GameHarness.loaded();
		harness.openLevel(640, 0);
		Array<Array<Integer>> solution = harness.level().flowData;
		int size = harness.level().gridCnt;
		for (int i = 0; i < solution.size; ++i) {
			for (int j = 0; j < solution.size; ++j) {
				int node = solution.get(j).get(0);
				for (int k = 1; i != j && k < solution.get(i).size - 1; ++k) {
					int cell = solution.get(i).get(k);
					if (Math.abs(cell / size - node / size) + Math.abs(cell % size - node % size) == 1) {
						harness.drawCells(solution.get(i));
						// The finger moves on inside the cut cell before it lifts.
						harness.drag(harness.cell(node), harness.cell(cell), harness.cell(cell));
						assertEquals(k, harness.flow(i).polyline.size);
						assertEquals(2, harness.flow(j).polyline.size);
						assertEquals((int) ((float) (k + 2) / (size * size) * 100) + "%", harness.text(harness.screen(), "pipeText").trim());
						return;
					}
				}
			}
		}
		throw new AssertionError("no pipe next to another flow's node");
	}

	/** Dragging back along a pipe takes it back to that cell. */
	@Test
	public void dragStepsBack() {
		harness = GameHarness.loaded();
		harness.openLevel(640, 0);
		Array<Integer> cells = harness.level().flowData.get(0);
		harness.drag(harness.cell(cells.get(0)), harness.cell(cells.get(1)), harness.cell(cells.get(2)), harness.cell(cells.get(1)));
		assertEquals(2, harness.flow(0).polyline.size);
	}

	/** A drag that jumps over cells is routed through free cells, one step at a time. */
	@Test
	public void fastDragIsRouted() {
		harness = GameHarness.loaded();
		harness.openLevel(640, 0);
		Array<Integer> cells = harness.level().flowData.get(0);
		harness.drag(harness.cell(cells.get(0)), harness.cell(cells.get(2)));
		Array<GridPoint> line = harness.flow(0).polyline;
		assertEquals(3, line.size);
		for (int i = 1; i < line.size; ++i)
			assertEquals(1, Math.abs(line.get(i).row - line.get(i - 1).row) + Math.abs(line.get(i).col - line.get(i - 1).col));
		int size = harness.level().gridCnt;
		assertEquals(cells.get(2) / size, line.get(2).row);
		assertEquals(cells.get(2) % size, line.get(2).col);
	}
}
