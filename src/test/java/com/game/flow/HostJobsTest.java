package com.game.flow;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android host's jobs (H1 to H7), through MainActivity as Android calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

	/** H1: the loading screen stays at least 5 s and until the assets are loaded, then the main menu. */
	@Test
	public void start() {
		final GameHarness harness = new GameHarness();
		assertTrue(harness.screen() instanceof LoadingScreen);
		long shown = System.currentTimeMillis();
		harness.pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return harness.screen() instanceof MainMenuScreen;
			}
		});
		assertTrue(System.currentTimeMillis() - shown >= 4900);
	}
}
