/*
 * A glob with a leading star must fully match when its suffix occurs both inside the string and at
 * its end, as in ImplFactoryImpl. It must reject a string in which the suffix occurs only inside.
 */
package com.sap.jvm.profiling.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobTest {

	@Test
	public void leadingStarFullMatchUsesLastOccurrence() {
		Glob glob = new Glob("*Impl");
		assertTrue(glob.isFullMatch("ImplFactoryImpl"));
		assertFalse(glob.isFullMatch("ImplFactory"));
	}
}
