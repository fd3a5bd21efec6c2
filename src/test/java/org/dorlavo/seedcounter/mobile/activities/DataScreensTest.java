/*
 * Drives the data screen end to end under Robolectric. Before each test the main screen is started
 * and two measurements are saved into the shared SeedCounterApplication database. Each test then
 * clicks through to DisplayDataActivity and checks its pages, dialogs, written files and database
 * rows. The helpers chain together: openData clicks the main button and builds the activity that
 * was started, page switches the pager and finds the fragment by its tag, and menu and press click
 * menu items and dialog buttons. Each helper drains the main looper afterwards, so posted work and
 * fragment commits have run before any assertion. Exports and the legacy XML live in the settings'
 * storage directory.
 */
package org.dorlavo.seedcounter.mobile.activities;

import static java.util.Arrays.asList;
import static org.dorlavo.seedcounter.mobile.DatabaseRulesTest.particle;
import static org.dorlavo.seedcounter.mobile.DatabaseRulesTest.xml;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.measure.Measurement;
import app.measure.SheetFormat;

/** The data screen's pages, export, delete, legacy import and saved URLs. */
@RunWith(OpenCvRobolectricRunner.class)
public class DataScreensTest {
	/**
	 * Two fixed, distinct timestamps, one per seeded measurement. The display and export texts
	 * embed each Date's toString, so the expectations build strings from these same objects rather
	 * than from literal text.
	 */
	private static final Date DATE_A = new Date(1600000000000L), DATE_B = new Date(1600000100000L);
	private MainActivity main;
	private SeedDatabase db;
	private File dir;

	/**
	 * A named, calculated measurement with one particle of each type and every counter set.
	 * Display row 1 shows that particle(2, 0) appears as length 2, width 1, area 4, type Trash. A
	 * new instance is built on each call, so expected exports can be made without touching the
	 * stored one.
	 */
	private static Measurement wheat() {
		Measurement m = new Measurement("Wheat", DATE_A, null, SheetFormat.A4, Measurement.CalcStatus.CALCULATED);
		m.setParticles(asList(particle(2, 0), particle(4, 1), particle(6, 2)));
		m.setNumberOfTrash(1);
		m.setNumberOfSeeds(1);
		m.setNumberOfStuckTogether(1);
		m.setTotalNumberOfStuckTogetherEst(2);
		m.setTotalNumberOfSeedsEst(3);
		return m;
	}

	/**
	 * Uses the constructor without a name or status. Its page therefore has no Name line, and its
	 * particle rows carry no object type, as rows(data, 1) shows.
	 */
	private static Measurement unnamed() {
		return new Measurement(DATE_B, new ArrayList<>(asList(particle(3, 0), particle(5, 0))));
	}

	/**
	 * Runs before every test. The two saves are made in this order, and page 0 is wheat and page 1
	 * is the unnamed measurement because of it.
	 */
	@Before
	public void seed() {
		main = AppTests.startMain();
		db = SeedCounterApplication.controller;
		db.saveMeasurement(wheat());
		db.saveMeasurement(unnamed());
		dir = SeedCounterApplication.settings.getStorageDir();
	}

	/**
	 * Runs every task queued on the paused main looper. Without it, posted clicks, dialogs and
	 * pager fragments would not exist yet when the asserts run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity from the intent MainActivity actually started, so it gets the same
	 * extras a real start would carry. Each call consumes one started intent.
	 */
	private DisplayDataActivity openData() {
		((Button) main.findViewById(R.id.btnToDisplayData)).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * setup() runs create, start, resume and makes the activity visible. The idle afterwards lets
	 * the pager create its fragments.
	 */
	private static DisplayDataActivity open(Intent intent) {
		DisplayDataActivity data = Robolectric.buildActivity(DisplayDataActivity.class, intent).setup().get();
		idle();
		return data;
	}

	/**
	 * Switching without smooth scroll is immediate. After idle, the fragment is registered under
	 * the FragmentPagerAdapter tag, which is "android:switcher:" plus the pager id and the
	 * position; for example, page 1 is found under "android:switcher:<pager id>:1".
	 */
	private static DisplayDataActivity.DataSectionFragment page(DisplayDataActivity data, int index) {
		data.pager.setCurrentItem(index, false);
		idle();
		return (DisplayDataActivity.DataSectionFragment) data.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	/**
	 * Collects the page list's adapter items in order. For a measurement page this is the header
	 * string first, then one string per particle.
	 */
	private static List<Object> rows(DisplayDataActivity data, int index) {
		ListView list = page(data, index).getView().findViewById(R.id.lvDataStorage);
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(list.getItemAtPosition(i));
		return rows;
	}

	/**
	 * Inflates the activity's options menu into a fresh RoboMenu each time and clicks the item as
	 * a tap would. The idle lets the resulting dialog or activity start.
	 */
	private static void menu(Activity activity, int item) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(item)).click();
		idle();
	}

	/**
	 * Returns null when no dialog is shown under that tag, which the permission test relies on.
	 */
	private static DialogFragment dialog(DisplayDataActivity data, String tag) {
		return (DialogFragment) data.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Clicks a button inside the dialog's own view. The idle is needed so the action has run
	 * before the caller checks files, toasts or the database.
	 */
	private static void press(DisplayDataActivity data, String dialogTag, int button) {
		dialog(data, dialogTag).getView().findViewById(button).performClick();
		idle();
	}

	/**
	 * Reads the whole file as UTF-8 so it can be compared with concatenated exporter output.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * The expected TSV for one measurement, from its inner MeasurementExporter. The file checks
	 * compare against this, so they pin which measurements are written and in what order, while
	 * the two spot checks below pin the format.
	 */
	private static String exported(Measurement m) {
		return m.new MeasurementExporter().export();
	}

	/**
	 * One pager page per stored measurement. The header lists wheat's counters. Widths display as
	 * half the length, for example length 3 gives width 1.5, and areas display as the length
	 * squared, for example 5 gives 25.
	 */
	@Test
	public void displayShowsOnePagePerMeasurement() {
		DisplayDataActivity data = openData();
		assertEquals(2, data.pagerAdapter.getCount());
		assertEquals(asList("Name: Wheat\nDate: " + DATE_A + "\nCount: 3\nNumber of trash: 1\nNumber of target objects: 1"
				+ "\nNumber of contiguous objects: 1\nEstimation of contiguous objects\ntotal number: 2"
				+ "\nEstimation of target objects\ntotal number: 3",
				"\u2116: 1     Area: 4\nLength: 2   Width: 1   Obj type: Trash",
				"\u2116: 2     Area: 16\nLength: 4   Width: 2   Obj type: Seed",
				"\u2116: 3     Area: 36\nLength: 6   Width: 3   Obj type: Touching seeds"), rows(data, 0));
		assertEquals(asList("Date: " + DATE_B + "\nCount: 2", "\u2116: 1     Area: 9\nLength: 3   Width: 1.5",
				"\u2116: 2     Area: 25\nLength: 5   Width: 2.5"), rows(data, 1));
		// Opened without selection mode, the page keeps its selection checkbox hidden.
		assertEquals(View.INVISIBLE, page(data, 1).selectionCheckBox.getVisibility());
	}

	@Test
	public void exportWritesAllThenNextFileThenOnlySelected() throws Exception {
		DisplayDataActivity data = openData();
		// The all-data export is the per-measurement exports joined in storage order. Each
		// measurement starts with a row of its name and date, then a column row, and lines end in
		// CRLF.
		String all = exported(wheat()) + exported(unnamed());
		assertTrue(all.startsWith("Measurement\tWheat\t" + DATE_A + "\r\nLength\tWidth\tArea\tCircularity Index\t"));
		// Pins wheat's first particle row, which starts 2.0, 1.0, 4.0 as on the display page,
		// followed by the row ending and the next particle's length.
		assertTrue(all.contains("\n2.0\t1.0\t4.0\t2.1\t2.2\t2.3\t2.4\t2.5\t2.6\t2.7\t2.8\t2.9\t3.1\t3.2\r\n4.0\t"));
		for (String name : new String[] { "export.tsv", "export1.tsv" }) {
			menu(data, R.id.action_export_data);
			press(data, "ExportDataToFormatDialog", R.id.btnAll);
			assertEquals(all, read(new File(dir, name)));
			assertEquals("Data successfully exported to TSV file.", ShadowToast.getTextOfLatestToast());
		}

		// btnSelect writes nothing itself. It starts another DisplayDataActivity in selection
		// mode, which the test builds from the started intent.
		menu(data, R.id.action_export_data);
		press(data, "ExportDataToFormatDialog", R.id.btnSelect);
		DisplayDataActivity selecting = open(shadowOf(data).getNextStartedActivity());
		DisplayDataActivity.DataSectionFragment second = page(selecting, 1);
		// In export selection mode, the checkbox and the export button show and the delete button
		// stays hidden.
		assertEquals(View.VISIBLE, second.selectionCheckBox.getVisibility());
		assertEquals(View.VISIBLE, second.exportSelectionButton.getVisibility());
		assertEquals(View.INVISIBLE, second.deleteSelectionButton.getVisibility());
		File next = new File(dir, "export2.tsv");
		// With nothing checked, exporting only shows a toast. No file is written and the screen
		// stays open for a selection.
		second.exportSelectionButton.performClick();
		assertEquals("Nothing selected.", ShadowToast.getTextOfLatestToast());
		assertFalse(next.exists());
		assertFalse(selecting.isFinishing());

		// Checking page 1 selects the unnamed measurement. Exporting then writes just that one to
		// the next free name and finishes with RESULT_OK.
		second.selectionCheckBox.performClick();
		second.exportSelectionButton.performClick();
		assertEquals(exported(unnamed()), read(next));
		assertTrue(selecting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selecting).getResultCode());
	}

	@Test
	public void dialogsRestoredInANewProcessUseItsStore() throws Exception {
		((Button) main.findViewById(R.id.btnToDisplayData)).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		for (int item : new int[] { R.id.action_export_data, R.id.action_delete_data }) {
			ActivityController<DisplayDataActivity> c = Robolectric.buildActivity(DisplayDataActivity.class, intent).setup();
			menu(c.get(), item);
			Bundle state = new Bundle();
			// The bundle saved before destroy holds the shown DialogFragment, which setup(state)
			// re-adds to the new activity.
			c.saveInstanceState(state).pause().stop().destroy();
			DisplayDataActivity.dataStore = null; // a new process
			DisplayDataActivity data = Robolectric.buildActivity(DisplayDataActivity.class, intent).setup(state).get();
			idle();
			if (item == R.id.action_export_data)
				press(data, "ExportDataToFormatDialog", R.id.btnAll);
			else
				press(data, "DeleteDataDialog", R.id.btnDeleteAll);
		}
		assertEquals(exported(wheat()) + exported(unnamed()), read(new File(dir, "export.tsv")));
		assertTrue(db.getMeasurements().isEmpty());
	}

	@Test
	public void exportWithoutStoragePermissionAsksFirst() {
		shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DisplayDataActivity data = openData();
		menu(data, R.id.action_export_data);
		assertNull(dialog(data, "ExportDataToFormatDialog"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String[] asked = shadowOf(data).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked);

		// Robolectric never answers permission requests, so results are delivered by hand. A
		// denial must not open the format dialog; only the later grant does.
		data.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertNull(dialog(data, "ExportDataToFormatDialog"));
		data.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertNotNull(dialog(data, "ExportDataToFormatDialog"));
	}

	@Test
	public void deleteSelectedRemovesCheckedThenDeleteAllEmpties() {
		DisplayDataActivity data = openData();
		menu(data, R.id.action_delete_data);
		press(data, "DeleteDataDialog", R.id.btnDeleteSelected);
		Intent select = shadowOf(data).getNextStartedActivityForResult().intent;
		DisplayDataActivity selecting = open(select);
		DisplayDataActivity.DataSectionFragment first = page(selecting, 0);
		assertEquals(View.VISIBLE, first.deleteSelectionButton.getVisibility());
		assertEquals(View.INVISIBLE, first.exportSelectionButton.getVisibility());
		first.selectionCheckBox.performClick();
		first.deleteSelectionButton.performClick();
		assertEquals("The data has been deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(selecting.isFinishing());
		List<Measurement> left = db.getMeasurements();
		assertEquals(1, left.size());
		assertEquals(DATE_B, left.get(0).getDate());
		// Even a RESULT_CANCELED from the selecting screen finishes the first data screen.
		shadowOf(data).receiveResult(select, Activity.RESULT_CANCELED, null);
		assertTrue(data.isFinishing());

		// A newly opened screen rereads the database and shows one page. Delete all then empties
		// it and closes the screen.
		data = openData();
		assertEquals(1, data.pagerAdapter.getCount());
		menu(data, R.id.action_delete_data);
		press(data, "DeleteDataDialog", R.id.btnDeleteAll);
		assertTrue(db.getMeasurements().isEmpty());
		assertTrue(data.isFinishing());
	}

	@Test
	public void legacyDataXmlIsMergedStoredAndRenamed() throws Exception {
		Measurement oats = new Measurement(new Date(1500000000000L), new ArrayList<>(asList(particle(7, 0))));
		oats.setName("Oats");
		File legacy = new File(dir, "data.xml");
		// FileWriter needs the parent directory to exist, so it is created before writing.
		dir.mkdirs();
		FileWriter out = new FileWriter(legacy);
		out.write("<?xml version=\"1.0\"?><data>" + xml(wheat()) + xml(oats) + "</data>"); // wheat is already stored
		out.close();

		DisplayDataActivity data = openData();
		assertEquals(3, data.pagerAdapter.getCount());
		assertEquals(asList("Name: Oats\nDate: " + oats.getDate() + "\nCount: 1", "\u2116: 1     Area: 49\nLength: 7   Width: 3.5"),
				rows(data, 2));
		List<Measurement> stored = db.getMeasurements();
		assertEquals(3, stored.size());
		// Oats is appended after the two seeded rows and equals the object written to XML, so the
		// round trip preserves everything equals compares.
		assertEquals(oats, stored.get(2));
		assertFalse(legacy.exists());
		assertTrue(new File(dir, "oldData.xml").exists());

		// The new file is cut off mid-attribute. Opening the screen must survive the parse failure
		// and add nothing, leaving three measurements.
		out = new FileWriter(legacy);
		out.write("<data><measurement name=\"Broken\" date=");
		out.close();
		data = openData();
		assertEquals(3, data.pagerAdapter.getCount());
		assertEquals(3, db.getMeasurements().size());
	}

	@Test
	public void savedUrlsAreListedOpenedAndCleaned() {
		for (String url : new String[] { "http://example.org/post", "https://example.net/cgi" }) {
			ContentValues row = new ContentValues();
			row.put("name", "server");
			row.put("value", url);
			db.getWritableDatabase().insert("urls", null, row);
		}
		db.close();
		DisplayDataActivity data = openData();
		menu(data, R.id.saved_server_url);
		UrlListActivity urls = Robolectric.buildActivity(UrlListActivity.class, shadowOf(data).getNextStartedActivity()).setup().get();
		idle();
		ListView list = urls.findViewById(R.id.lvURL);
		assertEquals(2, list.getCount());
		assertEquals("server: http://example.org/post", list.getItemAtPosition(0));
		// Item 1 is the second row inserted, so the view intent carries its URL.
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(urls).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.net/cgi"), view.getData());

		menu(urls, R.id.action_url_list_clean);
		assertTrue(db.getUrls().isEmpty());
		assertTrue(urls.isFinishing());
	}
}
