/*
 * Checks DataFormatter's text forms: the time stamp formats that main prints, captured once for
 * the class, then the detailed time with milliseconds, byte counts scaled to units, and durations.
 * Main runs before every test and leaves the formatters on the US locale, so the later checks
 * expect US forms such as PM.
 */
package com.sap.jvm.profiling.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataFormatterTest {

	private static String mainOutput;

	/** Runs the program the way it is started; it leaves the formatters set to the US locale. */
	@BeforeClass
	public static void runMain() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is swapped only while main runs and restored in finally, and the
		// captured text is kept for the tests' assertion messages.
		System.setOut(new PrintStream(buffer, true));
		try {
			DataFormatter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		mainOutput = buffer.toString();
	}

	@Test
	public void mainPrintsTheTimeStampsOfBothLocales() {
		assertTrue(mainOutput, mainOutput.contains("Time stamp formats (german locale):"));
		assertTrue(mainOutput, mainOutput.contains("Time stamp formats (US locale):"));
		// the detailed time carries the milliseconds right behind the seconds
		assertTrue(mainOutput, mainOutput.matches("(?s).*getTimeStampTimeDetailed \\(including millis\\): +\\S*\\d\\d:\\d\\d\\.\\d\\d\\d.*"));
	}

	@Test
	public void millisAreInsertedBehindTheSeconds() {
		// 13 h 5 min 7 s 42 ms after midnight: (13 * 60 + 5) * 60 + 7 = 47107 s, times 1000 plus
		// 42 gives 47107042 ms.
		long ts = ((13 * 60 + 5) * 60 + 7) * 1000L + 42;
		// In UTC that is 13:05:07.042, which the US 12-hour form shows as 1:05:07.042 PM.
		String text = DataFormatter.getTimeStampTimeDetailed(ts, TimeZone.getTimeZone("UTC"));
		assertTrue(text, text.startsWith("1:05:07.042"));
		assertTrue(text, text.endsWith("PM"));
	}

	@Test
	public void bytesAreScaledWithPrecisionByMagnitude() {
		String sep = DataFormatter.UNIT_SEP;
		// 999 stays in bytes, and from 1000 on the count moves to KB divided by 1024 with three
		// significant digits. 1000/1024 = 0.977 gives 0.98, 50000/1024 = 48.83 gives 48.8,
		// 200000/1024 = 195.3 gives 195, and -5000 keeps its sign as -4.88.
		assertEquals("999" + sep + "B", DataFormatter.getNrOfBytesText(999));
		assertEquals("0.98" + sep + "KB", DataFormatter.getNrOfBytesText(1000));
		assertEquals("48.8" + sep + "KB", DataFormatter.getNrOfBytesText(50000));
		assertEquals("195" + sep + "KB", DataFormatter.getNrOfBytesText(200000));
		assertEquals("-4.88" + sep + "KB", DataFormatter.getNrOfBytesText(-5000));
	}

	@Test
	public void durationsSwitchToDaysAndDropTheSeconds() {
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s, each part shown with two digits.
		assertEquals("01:02:05", DataFormatter.getMillisDurationTextHMS(3725000L));
		assertEquals("-01:02:05", DataFormatter.getMillisDurationTextHMS(-3725000L));
		// from one day on: days, then hh:mm without seconds
		assertEquals(I18n.sanitize("1\u200ad\u200201:02"), DataFormatter.getMillisDurationTextHMS(86400000L + 3725000L));
	}
}
