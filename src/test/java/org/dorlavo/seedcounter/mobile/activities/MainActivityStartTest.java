/*
 * Checks the start screen with the plain Robolectric runner. With permission, the four buttons
 * start their screens with the expected PURPOSE extra, and the three menu items open screens that
 * inflate a layout. Without camera permission, an explanation dialog appears and the settings stay
 * null. Its positive button then requests CAMERA, and cancelling it closes the main screen.
 * assertStarts consumes one started intent per button.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen, its buttons and its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startsWithCameraPermissionAndOpensEveryScreen() {
		MainActivity main = AppTests.startMain();
		assertNotNull(SeedCounterApplication.settings);
		assertTrue(main.getApplication() instanceof SeedCounterApplication);
		System.out.println("MainActivity is running: " + !main.isFinishing());

		// Both capture buttons open FrameCaptureActivity and differ only in the PURPOSE extra. The
		// other buttons pass none, so the expected value is null.
		assertStarts(main, R.id.btnToCalibration, FrameCaptureActivity.class, "CALIBRATION");
		assertStarts(main, R.id.btnToDetection, FrameCaptureActivity.class, "SEED_DETECTION");
		assertStarts(main, R.id.btnToDisplayData, DisplayDataActivity.class, null);
		assertStarts(main, R.id.btnToOptions, OptionsActivity.class, null);

		Class<?>[] screens = { AboutSeedCounterActivity.class, HelpActivity.class, PrivacyPolicy.class };
		int[] items = { R.id.about_seedcounter, R.id.help, R.id.privacy_policy };
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Each click starts one screen, and its intent is consumed before the next item is
		// clicked.
		for (int i = 0; i < items.length; i++) {
			((RoboMenuItem) menu.findItem(items[i])).click();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// the screen itself inflates
			assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup().get().findViewById(android.R.id.content));
		}
	}

	@Test
	public void withoutPermissionAsksAndCreatesNoSettings() {
		SeedCounterApplication.settings = null;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(SeedCounterApplication.settings);

		// The positive button leads to a CAMERA permission request, which the idle lets through.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);

		// Cancelling the explanation finishes the main screen instead of continuing without the
		// camera.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
	}

	/**
	 * The intent is read right after the click. A button that started nothing would make started
	 * null and fail here.
	 */
	private static void assertStarts(MainActivity main, int button, Class<?> screen, String purpose) {
		((Button) main.findViewById(button)).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(purpose, started.getStringExtra("PURPOSE"));
	}
}
