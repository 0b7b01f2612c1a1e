/*
 * getDurationAsString shows 1000000000 as one second, so it counts in nanoseconds, and
 * forceSanitize is applied before the prefix check.
 */
package com.sap.jvm.profiling.i18n;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DurationFormatterTest {

	@Test
	public void fullFormatShowsAUnitTheDurationExactlyReaches() {
		// one second, shown down to milliseconds
		String text = I18n.forceSanitize(
			new DurationFormatter(DurationFormat.FULL_TO_MILLIS).getDurationAsString(1000000000L));
		assertTrue(text, text.startsWith("1 s"));
	}
}
