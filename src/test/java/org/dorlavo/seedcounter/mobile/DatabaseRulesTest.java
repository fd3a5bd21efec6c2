/*
 * Runs SeedDatabase, ValueBuckets and the legacy XML import on Robolectric's application context.
 * The tests build data through particle() and measurement(), save and read it back, and compare
 * particles value by value with fields() and assertSameParticles(). particleRows and columns open
 * the SQLite file behind SeedDatabase to count seeddata rows and to list every table's columns.
 * The upgrade test writes older schemas by hand, then opens them through SeedDatabase and compares
 * the result with a new database.
 */
package org.dorlavo.seedcounter.mobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.dorlavo.seedcounter.OpenCvRobolectricRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.measure.Measurement;
import app.measure.Particle;
import app.measure.ShapeStats;
import app.measure.SheetFormat;
import app.measure.XmlDocumentLoader;
import app.page.detect.ValueBuckets;
import storage.xml.tree.node.XmlElement;

/** Rules under the data screens: database columns, upgrade, replace/delete, value buckets, legacy XML. */
@RunWith(OpenCvRobolectricRunner.class)
public class DatabaseRulesTest {
	/**
	 * Every SeedDatabase and file in these tests is created under this context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A particle whose every stored value differs from the others. */
	public static Particle particle(double l, int type) {
		// With l = 2, the constructor gets 2, 1 and 0.5, the area is 4, and the other fields run
		// from 2.1 to 3.2. A value read back into the wrong column then fails the exact
		// comparison.
		Particle p = new Particle(l, l / 2, l / 4);
		p.setArea(l * l);
		p.setCircularityIndex(l + 0.1);
		p.setRoundness(l + 0.2);
		p.setSolidity(l + 0.3);
		p.setRugosity(l + 0.4);
		p.setInscribedRatio(l + 0.5);
		p.setEquivalentRatio(l + 0.6);
		p.setAxisIntersection(new double[] { l + 0.7, l + 0.8 });
		p.setMassCenter(new double[] { l + 0.9, l + 1.1 });
		p.setDistance(l + 1.2);
		p.setObjType(type);
		return p;
	}

	/** A measurement element as the legacy data.xml holds it. */
	public static String xml(Measurement m) {
		// The date format stores whole seconds only, so the test times have zero milliseconds to
		// survive the round trip.
		String s = "<measurement name=\"" + m.getName() + "\" date=\""
				+ new SimpleDateFormat("MMMM d, yyyy HH:mm:ss", Locale.ENGLISH).format(m.getDate()) + "\">";
		// Doubles are written with Java's default text form, which parses back to the same value.
		// Radius and objType are not written, so the legacy test compares particles without them.
		for (Particle p : m.getParticles())
			s += "<seedData length=\"" + p.getLength() + "\" width=\"" + p.getWidth() + "\" area=\"" + p.getArea()
					+ "\" dfmctwlip=\"" + p.getDistance() + "\" circularityIndex=\"" + p.getCircularityIndex()
					+ "\" roundness=\"" + p.getRoundness() + "\" solidity=\"" + p.getSolidity() + "\" rugosity=\""
					+ p.getRugosity() + "\" mimccdr=\"" + p.getInscribedRatio() + "\" micteacr=\"" + p.getEquivalentRatio()
					+ "\"><lengthWidthIntersectPoint x=\"" + p.getAxisIntersection()[0] + "\" y=\"" + p.getAxisIntersection()[1]
					+ "\"/><massCenter x=\"" + p.getMassCenter()[0] + "\" y=\"" + p.getMassCenter()[1] + "\"/></seedData>";
		return s + "</measurement>";
	}

	/**
	 * The fourteen stored values in one array, so that one exact comparison covers them all.
	 */
	private static double[] fields(ShapeStats p) {
		return new double[] { p.getLength(), p.getWidth(), p.getArea(), p.getCircularityIndex(), p.getRoundness(),
				p.getSolidity(), p.getRugosity(), p.getInscribedRatio(), p.getEquivalentRatio(), p.getAxisIntersection()[0],
				p.getAxisIntersection()[1], p.getMassCenter()[0], p.getMassCenter()[1], p.getDistance() };
	}

	private static void assertSameParticles(List<Particle> expected, List<Particle> actual, boolean radiusAndType) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			// A delta of 0 requires every value to come back bit for bit.
			assertArrayEquals(fields(expected.get(i)), fields(actual.get(i)), 0);
			if (radiusAndType) {
				assertEquals(expected.get(i).getRadius(), actual.get(i).getRadius(), 0);
				assertEquals(expected.get(i).getObjType(), actual.get(i).getObjType());
			}
		}
	}

	private static Measurement measurement(String name, long time, Particle... particles) {
		// Copies into a LinkedList so the measurement gets a growable list rather than the
		// fixed-size view from asList.
		Measurement m = new Measurement(new Date(time), new LinkedList<>(asList(particles)));
		m.setName(name);
		return m;
	}

	@Test
	public void roundTripKeepsEveryStoredColumn() {
		SeedDatabase db = new SeedDatabase(context);
		// full sets every column: file, sheet format B5, status DELAYED, five different counts,
		// and two particles of different types.
		Measurement full = new Measurement("Wheat", new Date(1600000000000L), new File("/sd/img.png"), SheetFormat.B5,
				Measurement.CalcStatus.DELAYED);
		full.setParticles(asList(particle(2, 2), particle(3, 1)));
		full.setNumberOfTrash(1);
		full.setNumberOfSeeds(2);
		full.setNumberOfStuckTogether(3);
		full.setTotalNumberOfStuckTogetherEst(4);
		full.setTotalNumberOfSeedsEst(5);
		db.saveMeasurement(full);
		// The second measurement has no file, format, status or particles, to show how unset
		// values read back.
		db.saveMeasurement(measurement("", 1600000001000L));

		// Here the read order follows the save order.
		List<Measurement> read = db.getMeasurements();
		assertEquals(2, read.size());
		Measurement m = read.get(0);
		assertEquals("Wheat", m.getName());
		assertEquals(full.getDate(), m.getDate());
		assertEquals(new File("/sd/img.png"), m.getFile());
		assertSame(SheetFormat.B5, m.getPaperSize());
		assertEquals(Measurement.CalcStatus.DELAYED, m.getStatus());
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 },
				new int[] { m.getNumberOfTrash(), m.getNumberOfSeeds(), m.getNumberOfStuckTogether(), m.getTotalNumberOfStuckTogetherEst(), m.getTotalNumberOfSeedsEst() });
		assertTrue(m.isCustomized());
		// Radius and objType are compared too, because the database stores them.
		assertSameParticles(full.getParticles(), m.getParticles(), true);

		Measurement bare = read.get(1);
		assertEquals("", bare.getName());
		assertNull(bare.getFile());
		assertNull(bare.getPaperSize());
		// An unset file and sheet format come back as null, and an unset status comes back as
		// CalcStatus.NONE.
		assertEquals(Measurement.CalcStatus.NONE, bare.getStatus());
		assertFalse(bare.isCustomized());
		assertTrue(bare.getParticles().isEmpty());
	}

	@Test
	public void replaceAndDeleteTakeTheOneRowOfNameAndDate() throws Exception {
		SeedDatabase db = new SeedDatabase(context);
		Measurement a = measurement("A", 1600000000000L, particle(2, 0));
		Measurement b = measurement("B", 1600000060000L, particle(3, 1));
		db.saveMeasurement(a);
		db.saveMeasurement(b);

		// renamed has a's date but a new name and two particles.
		Measurement renamed = measurement("A2", 1600000000000L, particle(5, 2), particle(6, 1));
		// The row is found by a's name and date.
		db.replaceMeasurement(a, renamed);
		List<Measurement> read = db.getMeasurements();
		// The replacement is listed after B, so replacing does not keep the old row's place.
		assertEquals(asList("B", "A2"), asList(read.get(0).getName(), read.get(1).getName()));
		assertSameParticles(renamed.getParticles(), read.get(1).getParticles(), true);
		// B's one particle plus renamed's two make 3. a's particle row was removed with it.
		assertEquals(3, particleRows(db));

		db.deleteMeasurement(b);
		assertEquals(1, db.getMeasurements().size());
		// Deleting b also removes its one particle row, which leaves 2.
		assertEquals(2, particleRows(db));

		db.saveMeasurement(renamed); // now two rows share name and date
		// a now matches no row, and renamed matches two. Both delete and replace must throw in
		// either case and change nothing.
		for (Measurement unmatched : new Measurement[] { a, renamed }) {
			try {
				db.deleteMeasurement(unmatched);
				fail("deleted " + unmatched.getName());
			} catch (ResolutionException expected) {
			}
			try {
				db.replaceMeasurement(unmatched, b);
				fail("replaced " + unmatched.getName());
			} catch (ResolutionException expected) {
			}
		}
		// Still 2 measurements, and 2 + 2 particle rows.
		assertEquals(2, db.getMeasurements().size());
		assertEquals(4, particleRows(db));
	}

	private static long particleRows(SeedDatabase db) {
		// Counts rows straight from the seeddata table, then closes the helper. Later SeedDatabase
		// calls reopen it.
		long n = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "seeddata");
		db.close();
		return n;
	}

	@Test
	public void upgradeFromVersions1To3EndsInTheColumnsOfANewDatabase() {
		SeedDatabase created = new SeedDatabase(context);
		// The reference schema comes from a new database, so the test does not have to list the
		// expected columns.
		TreeSet<String> fresh = columns(created);
		created.close();
		String[] v3 = { "circularityIndex", "roundness", "solidity", "rugosity", "MIMCCDR", "MICTEACR" };
		for (int version = 1; version <= 3; version++) {
			// Each version starts from an empty file.
			context.deleteDatabase("DATABASE_NAME");
			SQLiteDatabase old = context.openOrCreateDatabase("DATABASE_NAME", Context.MODE_PRIVATE, null);
			// Every version has urls with one row, which must survive the upgrade.
			old.execSQL("create table urls (id integer primary key autoincrement, name text, value text)");
			old.execSQL("insert into urls (name, value) values ('server', 'http://example.org')");
			if (version >= 2) {
				old.execSQL("create table measurements (id integer primary key autoincrement, name text, date text,"
						+ " fromSavedImageFile text, sheetFormat text, status text)");
				old.execSQL("create table seeddata (id integer primary key autoincrement, length real, width real, height real,"
						+ " area real, lengthWidthIntersectPointX real, lengthWidthIntersectPointY real, massCenterX real,"
						+ " massCenterY real, DFMCTWLIP real, measurementId integer)");
				// One version-2 measurement with sheet format A5 and one particle of length 4 and
				// area 8, which the upgrade must keep readable.
				old.execSQL("insert into measurements (name, date, sheetFormat, status) values ('Old', '2017/07/14 02:40:00', 'A5', 'CALCULATED')");
				old.execSQL("insert into seeddata (length, width, height, area, measurementId) values (4, 2, 1, 8, 1)");
			}
			// Only version 3 has these six seeddata columns.
			for (int i = 0; version == 3 && i < v3.length; i++)
				old.execSQL("alter table seeddata add column " + v3[i] + " real");
			// The stored schema version tells SeedDatabase which schema it is opening.
			old.setVersion(version);
			old.close();

			SeedDatabase db = new SeedDatabase(context);
			List<Measurement> read = db.getMeasurements();
			// Column names and lowercased types must equal those of a new database.
			assertEquals("version " + version, fresh, columns(db));
			assertEquals(asList("server: http://example.org"), db.getUrls());
			assertEquals(version >= 2 ? 1 : 0, read.size());
			if (version >= 2) {
				Measurement m = read.get(0);
				assertEquals("Old", m.getName());
				assertSame(SheetFormat.A5, m.getPaperSize());
				assertFalse(m.isCustomized());
				assertEquals(4, m.getParticles().get(0).getLength(), 0);
				assertEquals(8, m.getParticles().get(0).getArea(), 0);
			}
			// A new save checks that the upgraded tables take every column, including the seed
			// estimate of 7. It reads back after the old rows, at index read.size().
			Measurement now = measurement("New", 1600000000000L, particle(2, 2));
			now.setTotalNumberOfSeedsEst(7);
			db.saveMeasurement(now);
			Measurement back = db.getMeasurements().get(read.size());
			assertEquals(7, back.getTotalNumberOfSeedsEst());
			assertSameParticles(now.getParticles(), back.getParticles(), true);
			db.close();
		}
	}

	/** "table.column type" of every table, in no order. */
	private static TreeSet<String> columns(SeedDatabase helper) {
		TreeSet<String> columns = new TreeSet<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		for (String table : new String[] { "urls", "measurements", "seeddata" }) {
			Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
			while (c.moveToNext())
				columns.add(table + "." + c.getString(1) + " " + c.getString(2).toLowerCase(Locale.ROOT));
			c.close();
		}
		return columns;
	}

	@Test
	public void valueBucketsSplitByTrimmedMean() {
		// sorted: 350, 150, 100 x6, 50, 10; sample 10 % trims one from each end: mean (150+600+50)/8 = 100
		List<Particle> stats = areas(10, 100, 350, 100, 50, 100, 100, 150, 100, 100);
		// The constructor sorts the list it gets by area, largest first, and writes band 0, 1 or 2
		// into each particle's objType.
		ValueBuckets buckets = new ValueBuckets(stats, 10, 0.5f, 1.5f);
		assertEquals(350, stats.get(0).getArea(), 0);
		List<Integer> bands = new ArrayList<>();
		for (Particle p : stats)
			bands.add(p.getObjType());
		// bounds 50 and 150: 50 is mid, 150 is high
		assertEquals(asList(2, 2, 1, 1, 1, 1, 1, 1, 1, 0), bands);
		// Low holds the 10. Mid holds the six 100s and the 50. High holds the 350 and the 150.
		assertEquals(1, buckets.getLowCount());
		assertEquals(7, buckets.getMidCount());
		assertEquals(2, buckets.getHighCount());
		assertEquals(4 + 2, buckets.getWeightTotal()); // round(3.5) + round(1.5)
		assertEquals(6 + 7, buckets.getAdjustedWeight());

		// untrimmed mean 100; a high stat whose area/mean rounds to 0 still weighs 1
		buckets = new ValueBuckets(areas(30, 110, 110, 150), 0, 0.1f, 0.25f);
		// The bounds are 0.1 × 100 = 10 and 0.25 × 100 = 25, so all four areas are above the high
		// bound.
		assertEquals(4, buckets.getHighCount());
		// Areas over the mean: 0.3 rounds to 0 and is raised to 1, each 1.1 gives 1, and 1.5 gives
		// 2.
		assertEquals(1 + 1 + 1 + 2, buckets.getWeightTotal());
	}

	private static List<Particle> areas(double... areas) {
		List<Particle> list = new ArrayList<>();
		for (double a : areas) {
			Particle p = new Particle();
			p.setArea(a);
			// Starting at -1 shows whether ValueBuckets wrote a band into every particle.
			p.setObjType(-1);
			list.add(p);
		}
		return list;
	}

	@Test
	public void legacyXmlReadsEveryAttributeIntoItsField() throws Exception {
		Measurement source = measurement("Oats", 1500000000000L, particle(2, 0), particle(7, 0));
		// The legacy file is written under the app's files directory.
		File file = new File(context.getFilesDir(), "data.xml");
		FileWriter out = new FileWriter(file);
		// One measurement inside a data root element, which load returns and getChildren searches.
		out.write("<?xml version=\"1.0\"?><data>" + xml(source) + "</data>");
		out.close();

		XmlElement root = new XmlDocumentLoader().load(file);
		List<XmlElement> elements = root.getChildren("measurement");
		assertEquals(1, elements.size());
		// Starts from time 0 and no particles, so name, date and particles can only come from the
		// XML.
		Measurement read = new Measurement(new Date(0), new LinkedList<Particle>());
		read.new MeasurementImporter().read(elements.get(0));
		read.new MeasurementImporter().read(elements.get(0)); // a second read replaces, not appends
		assertEquals("Oats", read.getName());
		assertEquals(source.getDate(), read.getDate());
		// false because xml() writes neither radius nor objType.
		assertSameParticles(source.getParticles(), read.getParticles(), false);
		assertEquals(source, read);
	}
}
