/*
 * Builds a history with the argument 2, adds two stores, undoes once back to "first", then adds
 * "third" on top of that undone state. Undo must still be possible and must land on "first" again,
 * so the new edit replaced "second" and not the state it was made on.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The undo history of the filter editor: an edit made after an undo keeps the state it was made
 * on, so undo returns to it.
 */
public class ProfilingFilterStoreHistoryImplTest {

	private static ProfilingFilterStoreImpl store(String name) {
		// Each store holds only a root entry with the given name, which the assertions read back
		// through getRoot.
		return new ProfilingFilterStoreImpl(new ProfilingFilterStoreEntryImpl(null, name, ""));
	}

	@Test
	public void undoAfterEditOnUndoneStateReturnsToThatState() {
		ProfilingFilterStoreHistoryImpl history = new ProfilingFilterStoreHistoryImpl(2);
		history.add(store("first"));
		history.add(store("second"));
		assertEquals("first", history.undo().getRoot().getName());
		history.add(store("third"));

		assertTrue(history.canUndo());
		assertEquals("first", history.undo().getRoot().getName());
	}
}
