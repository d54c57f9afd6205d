package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tapjoy.TapjoyConnect;

/**
 * The Android host's jobs (H1 to H7), through MainActivity as Android calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
	private GameHarness harness;

	@After
	public void finish() {
		harness.finish();
	}

	private void touch(int id) {
		harness.activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		harness.frame();
	}

	/** The visibility of the overlay that holds the view of that id. */
	private int overlay(int id) {
		return ((View) harness.activity.findViewById(id).getParent()).getVisibility();
	}

	private static int logged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			count += item.msg.startsWith(message) ? 1 : 0;
		return count;
	}

	/** H1: the loading screen stays at least 5 s and until the assets are loaded, then the main menu. */
	@Test
	public void start() {
		harness = new GameHarness();
		assertTrue(harness.screen() instanceof LoadingScreen);
		long shown = System.currentTimeMillis();
		harness.pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return harness.screen() instanceof MainMenuScreen;
			}
		});
		assertTrue(System.currentTimeMillis() - shown >= 4900);
	}

	/** H2: back on the main menu opens the quit dialog; back leaves it up; No hides it; Yes quits. */
	@Test
	public void backKeyAndQuitDialog() {
		harness = GameHarness.loaded();
		harness.back();
		assertEquals(View.VISIBLE, overlay(R.id.btn_quit_no));
		harness.back();
		assertEquals(View.VISIBLE, overlay(R.id.btn_quit_no));
		touch(R.id.btn_quit_no);
		assertEquals(View.GONE, overlay(R.id.btn_quit_no));
		harness.back();
		touch(R.id.btn_quit_yes);
		assertTrue(harness.activity.isFinishing());
	}

	/**
	 * H3: every fifth passed level pops the rate dialog, which masks the level screen and takes its
	 * touches; Later gives them back; Rate opens the market page and pops it no more.
	 */
	@Test
	public void rateDialog() {
		harness = GameHarness.loaded();
		harness.save("PassLevelCount", 3);
		harness.openLevel(640, 0);
		harness.solve();
		harness.frame();
		assertNull(harness.activity.findViewById(R.id.btn_rate));
		harness.tap(harness.dialog().getNextLevelButton());
		harness.awaitBoard();
		harness.solve();
		harness.frame();
		assertEquals(View.VISIBLE, overlay(R.id.btn_rate));
		assertNull(Gdx.input.getInputProcessor());
		assertTrue((Boolean) GameHarness.field(harness.screen(), "bShowMask"));
		touch(R.id.btn_later);
		assertEquals(View.GONE, overlay(R.id.btn_rate));
		assertNotNull(Gdx.input.getInputProcessor());
		assertFalse((Boolean) GameHarness.field(harness.screen(), "bShowMask"));

		harness.save("PassLevelCount", 9);
		harness.tap(harness.dialog().getNextLevelButton());
		harness.awaitBoard();
		harness.solve();
		harness.frame();
		touch(R.id.btn_rate);
		assertEquals(View.GONE, overlay(R.id.btn_rate));
		assertNotNull(Gdx.input.getInputProcessor());
		assertEquals("market://details?id=com.game.flow", shadowOf(harness.activity).getNextStartedActivity().getDataString());
		assertTrue(harness.prefs().getBoolean("HaveRated"));

		harness.save("PassLevelCount", 14);
		harness.tap(harness.dialog().getNextLevelButton());
		harness.awaitBoard();
		harness.solve();
		harness.frame();
		assertEquals(View.GONE, overlay(R.id.btn_rate));

		shadowOf(harness.activity.getApplication()).checkActivities(true);
		harness.game.showRate();
		harness.frame();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	/** H4: the adapter shows and hides the top (0) and bottom ad slots. */
	@Test
	public void adSlots() {
		harness = GameHarness.loaded();
		AppAdapter adapter = GameHarness.field(harness.game, "adapter");
		View top = GameHarness.field(harness.activity, "admobLayoutB");
		View bottom = GameHarness.field(harness.activity, "admobLayoutA");
		adapter.addAdmob(0);
		harness.frame();
		assertEquals(View.VISIBLE, top.getVisibility());
		adapter.removeAdmob(0);
		adapter.removeAdmob(1);
		harness.frame();
		assertEquals(View.INVISIBLE, top.getVisibility());
		assertEquals(View.INVISIBLE, bottom.getVisibility());
		adapter.addAdmob(1);
		harness.frame();
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	/** H5: the main menu's More, the quit dialog's More games and the finish dialog's more. */
	@Test
	public void moreApps() {
		harness = GameHarness.loaded();
		harness.tap(240, 280);
		assertEquals(1, logged("Chartboost", "showMoreApps"));
		harness.back();
		touch(R.id.btn_quit_moregame);
		assertEquals(2, logged("Chartboost", "showMoreApps"));
		touch(R.id.btn_quit_no);
		harness.openLevel(640, 0);
		harness.solve();
		harness.tap(harness.dialog().getMoreGameButton());
		assertEquals(3, logged("Chartboost", "showMoreApps"));
	}

	/** H6: with no hint left Hint asks for the offer wall; on resume the points become hints. */
	@Test
	public void hintsFromOffers() {
		harness = GameHarness.loaded();
		harness.save("HintCount", 0);
		harness.openLevel(640, 0);
		assertEquals("Get hint", harness.text(harness.screen(), "helpButton"));
		harness.tap(GameHarness.<Actor> field(harness.screen(), "helpButton"));
		assertEquals(1, logged("Tapjoy", "showOffersWithCurrencyID"));

		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(4);
		pauseAndResume();
		assertEquals("Hint (4)", harness.text(harness.screen(), "helpButton"));
		assertEquals(4, harness.prefs().getInteger("HintCount"));
		pauseAndResume();
		assertEquals(4, harness.prefs().getInteger("HintCount"));

		harness.back();
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(2);
		pauseAndResume();
		assertEquals(6, harness.prefs().getInteger("HintCount"));
	}

	private void pauseAndResume() {
		harness.whileDrawing(new Runnable() {
			public void run() {
				harness.controller.pause();
			}
		});
		harness.controller.resume();
		harness.frame();
	}

	/** H7: the lifecycle reaches analytics, Chartboost and Tapjoy; getDate gives today. */
	@Test
	public void lifecycle() {
		harness = new GameHarness();
		assertEquals(1, logged("MobclickAgent", "onResume"));
		assertEquals(1, logged("Chartboost", "onStart"));
		AppAdapter adapter = GameHarness.field(harness.game, "adapter");
		assertEquals(LocalDate.now().toString(), adapter.getDate());
		harness.finish();
		assertEquals(1, logged("MobclickAgent", "onPause"));
		assertEquals(1, logged("Chartboost", "onStop"));
		assertEquals(1, logged("Chartboost", "onDestroy"));
		assertEquals(1, logged("Tapjoy", "sendShutDownEvent"));
	}
}
