/*
 * Tests the options screen against a camera shadow with four picture sizes. Each test opens
 * OptionsActivity from the main screen and changes widgets. It then checks what
 * SeedCounterApplication.settings holds, or what a new SeedCounterSettings reads from the same
 * preferences, after the screen pauses, is destroyed or is recreated. Spinner listeners attach in
 * posted runnables and selections fire on layout, so idle follows every selection. @After resets
 * the system property, the seed lengths and the USER size, because these statics outlive a test.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.measure.SheetFormat;
import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Size;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The options screen, its two pages and the settings they store. */
@RunWith(OpenCvRobolectricRunner.class)
@Config(shadows = OptionsActivityTest.FourSizeCamera.class)
public class OptionsActivityTest {

	/** A camera with picture sizes in the 0.3, 1.3, 3 and 8 Mpx classes. */
	@Implements(Camera.class)
	public static class FourSizeCamera extends ShadowCamera {
		@Implementation
		protected Camera.Parameters getParameters() {
			// Replaces the supported size list. For example, 2048x1536 is about 3.1 million pixels
			// and appears as "3 Mpx"; the four sizes give the sheet spinner its four entries.
			Camera.Parameters p = super.getParameters();
			p.set("picture-size-values", "640x480,1280x960,2048x1536,3264x2448");
			return p;
		}
	}

	/** A selection fires its listener once, on layout, as on a device (not also at once). */
	@Before
	public void selectOnLayout() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Also puts back the statics a later test class in this sandbox would inherit. */
	@After
	public void restore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// 3.0 and 14.0 are the defaults, the same values the empty-field test expects. USER goes
		// back to 0 by 0.
		SeedCounterApplication.settings.setMinSeedLength(3.0f);
		SeedCounterApplication.settings.setMaxSeedLength(14.0f);
		SheetFormat.USER.setSize(new Size(0, 0));
	}

	@Test
	public void everyOptionIsStoredAndReadBackByNewSettings() throws Exception {
		// Registering a front camera as id 1 gives the camera spinner the second entry selected
		// below.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		MainActivity main = AppTests.startMain();
		ActivityController<OptionsActivity> c = open(main);
		OptionsActivity a = c.get();
		((Spinner) a.findViewById(R.id.spnUseCameraID)).setSelection(1);

		// camera page: flashlight off; a sheet resolution above the seeds one moves the seeds spinner
		a.findViewById(R.id.chckBxUseCameraFlashlight).performClick();
		Spinner sheet = a.findViewById(R.id.spnDefaultDetectSheetResolution);
		Spinner seeds = a.findViewById(R.id.spnDefaultDetectSeedsResolution);
		assertEquals(4, sheet.getCount());
		assertEquals("1.3 Mpx", seeds.getSelectedItem());
		// Index 2 is 3 Mpx, above the seeds' 1.3 Mpx. Once the posted selection runs, the seeds
		// spinner reads 3 Mpx as well.
		sheet.setSelection(2);
		idle();
		assertEquals("3 Mpx", seeds.getSelectedItem());

		// algorithm page
		int[] boxes = { R.id.chbxSaveResultImages, R.id.chckBxUseWatershed, R.id.chbxUseStatObjClassification,
				R.id.chbxUseCalibratedBinarizationForSheetDetection };
		for (int box : boxes)
			a.findViewById(box).performClick();
		// These fields and the bar are enabled only once the boxes above are ticked.
		for (int field : new int[] { R.id.etWatershedSensivity, R.id.rejectionObjPercentage, R.id.etTrashAreaFactor, R.id.etTouchingAreaFactor })
			assertTrue(a.findViewById(field).isEnabled());
		assertTrue(a.findViewById(R.id.sbWatershedSensivity).isEnabled());
		type(a, R.id.etWatershedSensivity, "42");
		type(a, R.id.minSeedLength, "2.5");
		type(a, R.id.maxSeedLength, "9.5");
		type(a, R.id.rejectionObjPercentage, "15");
		type(a, R.id.etTrashAreaFactor, "0.75");
		type(a, R.id.etTouchingAreaFactor, "2.5");
		// USER 150 by 100 is entered through the dialog, and the spinner row then shows "USER
		// 150.0 100.0".
		enterUserSize(a, "150", "100").findViewById(R.id.btnOk).performClick();
		idle();
		Spinner format = a.findViewById(R.id.spnUsingSheetFormat);
		assertEquals("USER 150.0 100.0", ((TextView) format.getSelectedView()).getText().toString());

		c.pause().stop().destroy();
		// Clearing USER here means the size asserted below can only have come from preferences.
		SheetFormat.USER.setSize(new Size(0, 0));
		SeedCounterSettings s = new SeedCounterSettings(main.getPreferences(Context.MODE_PRIVATE));
		assertFalse(s.isUseFlashlight());
		assertEquals("3 Mpx", s.getSheetResolution().toString());
		assertEquals(new Size(2048, 1536), s.getSeedsResolution().getSize());
		// The calibrated-binarization box reads back as isNewSheetSearch.
		assertTrue(s.isSaveResultImages() && s.isUseWatershed() && s.isUseStatObjClassification() && s.isNewSheetSearch());
		assertEquals(42, s.getWatershedSensitivity());
		assertEquals(2.5f, s.getMinSeedLength(), 0);
		assertEquals(9.5f, s.getMaxSeedLength(), 0);
		assertEquals(15, s.getRejectionPercentage());
		assertEquals(0.75f, s.getTrashAreaFactor(), 0);
		assertEquals(2.5f, s.getTouchingAreaFactor(), 0);
		assertSame(SheetFormat.USER, s.getSheetFormat());
		assertEquals(150, s.getSheetFormat().getLongSide(), 0);
		assertEquals(100, s.getSheetFormat().getShortSide(), 0);
		assertEquals(1, s.getCameraId());

		// a resolution stored as width x height is read back as that size
		main.getPreferences(Context.MODE_PRIVATE).edit().putString("defaultDetectSheetResolution", "1280x960")
				.putString("defaultDetectSeedsResolution", "2048x1536").commit();
		// A stored "1280x960" is parsed to exactly that size, not mapped to an Mpx class.
		s = new SeedCounterSettings(main.getPreferences(Context.MODE_PRIVATE));
		assertEquals(new Size(1280, 960), s.getSheetResolution().getSize());
		assertEquals(new Size(2048, 1536), s.getSeedsResolution().getSize());
	}

	@Test
	public void seedLengthsKeepMinUnderMaxAndEmptyRestoresDefaults() {
		ActivityController<OptionsActivity> c = open(AppTests.startMain());
		EditText min = c.get().findViewById(R.id.minSeedLength), max = c.get().findViewById(R.id.maxSeedLength);
		min.setText("9.5");
		max.setText("7.0");
		// Max 7.0 is below min 9.5, so min is pulled down to 7.0. The next step pushes max up to a
		// min of 12.0.
		max.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("7.0", min.getText().toString());
		min.setText("12.0");
		min.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("12.0", max.getText().toString());
		// leaving a field clamps as well
		max.requestFocus();
		max.setText("8.0");
		min.requestFocus();
		assertEquals("8.0", min.getText().toString());

		max.setText("");
		for (int field : new int[] { R.id.etWatershedSensivity, R.id.rejectionObjPercentage, R.id.etTouchingAreaFactor })
			type(c.get(), field, "");
		// A lone "." cannot be parsed as a number, so it is ignored like an empty field.
		type(c.get(), R.id.etTrashAreaFactor, ".");
		c.pause();
		assertEquals("3.0", min.getText().toString());
		assertEquals("14.0", max.getText().toString());
		assertEquals("Min/max seed lengths are not valid. Default values are set.", ShadowToast.getTextOfLatestToast());
		assertEquals(3.0f, SeedCounterApplication.settings.getMinSeedLength(), 0);
		assertEquals(14.0f, SeedCounterApplication.settings.getMaxSeedLength(), 0);
		// the other fields keep their stored values
		assertEquals(50, SeedCounterApplication.settings.getWatershedSensitivity());
		assertEquals(10, SeedCounterApplication.settings.getRejectionPercentage());
		assertEquals(0.5f, SeedCounterApplication.settings.getTrashAreaFactor(), 0);
		assertEquals(2.0f, SeedCounterApplication.settings.getTouchingAreaFactor(), 0);
	}

	@Test
	public void sensitivityFieldAndBarFollowEachOtherUpTo100() {
		OptionsActivity a = open(AppTests.startMain()).get();
		a.findViewById(R.id.chckBxUseWatershed).performClick();
		EditText field = a.findViewById(R.id.etWatershedSensivity);
		SeekBar bar = a.findViewById(R.id.sbWatershedSensivity);
		field.setText("42");
		assertEquals(42, bar.getProgress());
		// A key press moves the bar off 42, and the field must show the bar's new value.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(Integer.toString(bar.getProgress()), field.getText().toString());
		assertNotEquals(42, bar.getProgress());
		field.setText("250");
		assertEquals("100", field.getText().toString());
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void userSheetFormatCancelsOrFallsBackToA4() {
		ActivityController<OptionsActivity> c = open(AppTests.startMain());
		OptionsActivity a = c.get();
		Spinner format = a.findViewById(R.id.spnUsingSheetFormat);
		format.setSelection(SheetFormat.A5.ordinal());
		idle();
		assertSame(SheetFormat.A5, SeedCounterApplication.settings.getSheetFormat());
		enterUserSize(a, "150", "100").findViewById(R.id.btnCancel).performClick();
		idle();
		assertEquals(SheetFormat.A5.ordinal(), format.getSelectedItemPosition());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("dfEnterSheetFormat"));

		// the dialog outlives a recreated screen
		enterUserSize(a, "wide", "100");
		// "wide" cannot be parsed, so pressing OK after recreation takes the A4 fallback.
		c.recreate();
		idle();
		a = c.get();
		format = a.findViewById(R.id.spnUsingSheetFormat);
		assertEquals(SheetFormat.USER.ordinal(), format.getSelectedItemPosition());
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dfEnterSheetFormat")).getView().findViewById(R.id.btnOk).performClick();
		idle();
		assertSame(SheetFormat.A4, SeedCounterApplication.settings.getSheetFormat());
		assertEquals(SheetFormat.A4.ordinal(), format.getSelectedItemPosition());
		assertEquals("Error: values were not parsed.", ShadowToast.getTextOfLatestToast());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("dfEnterSheetFormat"));
	}

	@Test
	public void saveResultImagesAsksForStorageAndDenialUnchecksIt() {
		MainActivity main = AppTests.startMain();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<OptionsActivity> c = open(main);
		CheckBox save = c.get().findViewById(R.id.chbxSaveResultImages);
		save.performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, shadowOf(c.get()).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);

		c.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(save.isChecked());
		// Pausing is what writes the settings, so the stored value is checked after it.
		c.pause();
		assertFalse(SeedCounterApplication.settings.isSaveResultImages());

		// the same after the screen is recreated
		c.resume().recreate();
		idle();
		save = c.get().findViewById(R.id.chbxSaveResultImages);
		save.performClick();
		c.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[0]);
		assertFalse(save.isChecked());
	}

	/** Picks USER in the sheet format spinner and types a size into the dialog it opens. */
	private static View enterUserSize(OptionsActivity a, String width, String height) {
		((Spinner) a.findViewById(R.id.spnUsingSheetFormat)).setSelection(SheetFormat.USER.ordinal());
		idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dfEnterSheetFormat");
		// Fails here, not later, if picking USER did not show the dialog.
		assertTrue(d.getDialog().isShowing());
		((EditText) d.getView().findViewById(R.id.etSheetFormatWidth)).setText(width);
		((EditText) d.getView().findViewById(R.id.etSheetFormatHeight)).setText(height);
		return d.getView();
	}

	/**
	 * Consumes main's next started intent, so call it once per opened screen.
	 */
	private static ActivityController<OptionsActivity> open(MainActivity main) {
		((Button) main.findViewById(R.id.btnToOptions)).performClick();
		ActivityController<OptionsActivity> c = Robolectric.buildActivity(OptionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle(); // the spinners attach their listeners in posted runnables
		return c;
	}

	/**
	 * Only sets the text, with no Done and no focus change. The tests read these values after a
	 * pause or destroy, when the screen stores them.
	 */
	private static void type(OptionsActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
