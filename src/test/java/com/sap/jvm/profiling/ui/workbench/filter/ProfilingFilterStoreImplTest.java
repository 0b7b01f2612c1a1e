/*
 * Builds an XML memento with a CLASS_FILTERS root and one ClassFilter child holding name, pattern
 * and description, and no version attribute. It imports the memento into a fresh store, under that
 * store's own root, with entry type ALL. Exactly one entry must be returned, and it must be
 * reachable by the name JDK with the pattern java.*.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.Test;

/**
 * Filters saved before the version attribute existed keep their entries directly under the root.
 */
public class ProfilingFilterStoreImplTest {

	@Test
	public void importsFiltersSavedWithoutVersion() {
		XMLMemento saved = XMLMemento.createWriteRoot("CLASS_FILTERS");
		IMemento filter = saved.createChild("ClassFilter");
		filter.putString("name", "JDK");
		filter.putString("pattern", "java.*");
		filter.putString("description", "");
		ProfilingFilterStoreImpl store = new ProfilingFilterStoreImpl(new ProfilingFilterStoreEntryImpl(null, "root", ""));

		// Importing under the store's own root puts the entry where getRoot().getEntry looks it up
		// by name.
		ProfilingFilterStoreEntry[] imported = store.importEntries(saved, store.getRoot(), ProfilingFilterStoreEntry.EntryType.ALL);

		assertEquals(1, imported.length);
		assertEquals("java.*", store.getRoot().getEntry("JDK").getFilterPattern());
	}
}
