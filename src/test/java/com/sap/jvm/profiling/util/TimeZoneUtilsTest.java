/*
 * Maps a pair of native standard and daylight abbreviations to a zone ID and checks the zone's US
 * short names and its use of daylight time. Names that cannot be mapped, and a null array, give an
 * empty string.
 */
package com.sap.jvm.profiling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class TimeZoneUtilsTest {

	@Test
	public void nativeStandardAndDaylightNamesGiveAZoneWithBoth() {
		// getTimeZoneFromNative returns an ID string, which TimeZone.getTimeZone turns into a zone
		// to inspect; an ID it does not know would give GMT and fail the PST check.
		TimeZone zone = TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneFromNative(new String[] { "PST", "PDT" }));
		assertEquals("PST", zone.getDisplayName(false, TimeZone.SHORT, Locale.US));
		assertEquals("PDT", zone.getDisplayName(true, TimeZone.SHORT, Locale.US));
		assertTrue(zone.useDaylightTime());
	}

	@Test
	public void unknownOrMissingNamesGiveNoZone() {
		// An empty result lets the session fall back to its other time zone sources.
		assertEquals("", TimeZoneUtils.getTimeZoneFromNative(new String[] { "W. Europe Standard Time", "W. Europe Daylight Time" }));
		assertEquals("", TimeZoneUtils.getTimeZoneFromNative(null));
	}
}
