/*
 * Takes a view of the range 0 to 1 from a set whose only stamp is at 5, then adds a stamp at 6 to
 * the original set. The view must still report itself empty, neither failing nor picking up the
 * new stamp.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A set view of a range without annotations stays usable after the set it was taken from changes.
 */
public class LineGraphAnnotationSetTest {

	@Test
	public void emptyViewStaysEmptyAfterTheSetChanges() {
		LineGraphAnnotationSet set = new LineGraphAnnotationSet();
		set.addInfoStamp(5, "first", null);
		LineGraphAnnotationSet view = set.getSetView(0, 1);

		set.addInfoStamp(6, "second", null);

		assertTrue(view.isEmpty());
	}
}
