/*
 * Checks, without Android, how pixel counts map to ResolutionClass constants and back through
 * sizes and display strings. It also checks how SheetSizeSelector picks a camera size from a list,
 * and how SheetFormat strings parse, including USER's stored size.
 */
package org.dorlavo.seedcounter.mobile;

import static org.dorlavo.seedcounter.mobile.ResolutionClass.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import app.measure.SheetFormat;
import org.junit.Test;
import org.opencv.core.Size;

/** The rules under the options screen: resolution classes, the choice of a picture size, sheet format strings. */
public class SettingsRulesTest {

	@Test
	public void resolutionClassesSplitPixelCountsAndReadBackByName() throws Exception {
		// 960 × 720 = 691200 pixels still counts as 0.3 Mpx, and one pixel more gives 1.3 Mpx.
		assertSame(Mpx_0_3, forPixelCount(960, 720));
		// The same boundary checked as a pixel count, with height 1.
		assertSame(Mpx_1_3, forPixelCount(691201, 1));
		assertSame(Mpx_14, forPixelCount(16323768, 1));
		assertSame(Mpx_HDPI, forPixelCount(16323769, 1));
		ResolutionClass previous = null;
		// values() must be in ascending order. Each class must return from its own size and from
		// its display string.
		for (ResolutionClass rc : values()) {
			assertSame(rc, forSize(rc.getSize()));
			assertSame(rc, ResolutionClass.fromString(rc.toString()));
			if (previous != null)
				assertTrue(previous.isSmallerThan(rc) && rc.isLargerThan(previous));
			previous = rc;
		}
		assertEquals("0.3 Mpx", Mpx_0_3.toString());
		assertEquals("3 Mpx", Mpx_3.toString());
		assertEquals("HDPI Mpx", Mpx_HDPI.toString());
		try {
			// The enum constant name is rejected. Only display strings such as "3 Mpx" parse.
			ResolutionClass.fromString("Mpx_3");
			fail();
		} catch (ResolutionException expected) {
		}
		try {
			// A zero width must throw.
			forPixelCount(0, 480);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void selectorTakesTheClassSizeElseNearestFourToThreeElseTheNearestClass() {
		SheetSizeSelector selector = new SheetSizeSelector(Arrays.asList(new Size(640, 480), new Size(1280, 720),
				new Size(1280, 960), new Size(2304, 1296), new Size(2048, 1536), new Size(3264, 2448)));
		// Within a class, the 4:3 size is chosen.
		assertEquals(new Size(1280, 960), selector.resolveFormat(Mpx_1_3).getSize());
		// 2048 × 1536 is 4:3, so it wins over the 16:9 size 2304 × 1296.
		assertEquals(new Size(2048, 1536), selector.resolveFormat(Mpx_3).getSize());
		// With no 12 Mpx size in the list, the nearest class is used, and getInterval reports
		// Mpx_8.
		CalibratedSize missing = selector.resolveFormat(Mpx_12);
		assertSame(Mpx_8, missing.getInterval());
		assertEquals(new Size(3264, 2448), missing.getSize());
		assertEquals(new Size(1280, 720), selector.resolveSize(new Size(1280, 720)).getSize());
		// A size that is not listed resolves to the nearest one in the list.
		assertEquals(new Size(1280, 960), selector.resolveSize(new Size(1300, 950)).getSize());
	}

	@Test
	public void sheetFormatStringsReadBack() {
		for (SheetFormat f : SheetFormat.values())
			assertSame(f, SheetFormat.fromString(f.toString()));
		// USER's string holds its long side, then its short side.
		SheetFormat.USER.setSize(new Size(100, 150));
		assertEquals("USER 150.0 100.0", SheetFormat.USER.toString());
		// Clears the size so that the next fromString has to restore it from the string.
		SheetFormat.USER.setSize(new Size(0, 0));
		assertSame(SheetFormat.USER, SheetFormat.fromString("USER 150.0 100.0"));
		// Parsing a USER string sets the USER constant's size as a side effect, which other uses
		// of USER will see.
		assertEquals(new Size(100, 150), SheetFormat.USER.getSize());
		assertEquals("A4", SheetFormat.A4.toString());
		assertEquals(297, SheetFormat.A4.getLongSide(), 0);
		assertEquals(210, SheetFormat.A4.getShortSide(), 0);
		assertNull(SheetFormat.fromString(null));
		assertNull(SheetFormat.fromString(""));
		assertNull(SheetFormat.fromString("A0"));
		try {
			// Only USER's size can be set. A fixed format rejects it.
			SheetFormat.A4.setSize(new Size(1, 1));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
