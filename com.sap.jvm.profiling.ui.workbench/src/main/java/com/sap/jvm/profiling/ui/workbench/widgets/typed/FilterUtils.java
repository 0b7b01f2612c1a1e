/*
 * Turns filter store entries picked in a FilterSelector dialog into ClassFilter or MethodFilter
 * objects. The dialog methods take the session from the widget's resource name and the dialog's
 * parent shell from the widget's composite, then hand the selected entries to the array
 * converters. An array converter returns null when it gets no entries or when any entry fails to
 * parse, so callers get either every filter or none. A directory entry is converted recursively
 * into one wide filter built from its children.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.filter.FilterSelector;

public class FilterUtils {

	/**
	 * Requests filter selection from user.
	 */
	public static MethodFilter[] getMethodFilters(final ResourceControllerViewWidget parent, final String title, final String description, final ProfilingRuntime.ProfilingFilterStoreType type) {
		ProfilingSession session = parent.getResourceName().getSession();
		// A null selection from the dialog passes through unchanged, so this method returns null.
		return getMethodFilters(session, FilterSelector.getMethodFilters(parent.getComposite().getShell(), title, description, session, type));
	}

	/**
	 * Requests filter selection from user.
	 * If exactly one filter directory is selected, its children are used.
	 */
	public static MethodFilter[] getMethodFiltersForGrouping(final ResourceControllerViewWidget parent, final String title, final String description, final ProfilingRuntime.ProfilingFilterStoreType type) {
		ProfilingSession session = parent.getResourceName().getSession();
	    ProfilingFilterStoreEntry[] entries = FilterSelector.getMethodFilters(parent.getComposite().getShell(), title, description, session, type);
	    // A single selected directory is opened up, so each child becomes its own filter. For
	    // example, a directory holding three filters yields a three-element array instead of one
	    // wide filter.
	    if (entries != null && entries.length == 1 && entries[0].isDirectory()) {
	    	entries = entries[0].getChildren(ProfilingFilterStoreEntry.EntryType.ALL);
	    }
		return getMethodFilters(session, entries);
	}

	/**
	 * Requests filter selection from user.
	 */
	public static ClassFilter[] getClassFilters(final ResourceControllerViewWidget parent, final String title, final String description, final ProfilingRuntime.ProfilingFilterStoreType type) {
		ProfilingSession session = parent.getResourceName().getSession();
		return getClassFilters(session, FilterSelector.getClassFilters(parent.getComposite().getShell(), title, description, session, type));
	}

	public static ClassFilter[] getClassFilters(ProfilingSession session, final ProfilingFilterStoreEntry[] entries) {
		if (entries == null) {
			return null;
		}

		// The result has the same length and order as the entries.
		ClassFilter[] filters = new ClassFilter[entries.length];
		try {
			for (int i = 0; i < entries.length; i++) {
				filters[i] = getClassFilter(session, entries[i]);
			}
			return filters;
		} catch (final FilterParseException e) {
			return null;
		}
	}

	public static ClassFilter getClassFilter(ProfilingSession session, final ProfilingFilterStoreEntry entry) throws FilterParseException {
		// Method filter entries are not valid here. This is checked only when assertions are
		// enabled.
		assert !entry.isMethodFilter();
		ClassFilter result;

		if (entry.isClassFilter()) {
			result = new ClassFilter(session, entry.getName(), entry.getFilterPattern());
		} else {
			// Any entry that is not a class filter is treated as a directory. Nested directories
			// become nested wide filters through the recursive call.
			assert entry.isDirectory();
			final ProfilingFilterStoreEntry[] entries = entry.getChildren(ProfilingFilterStoreEntry.EntryType.ALL);
			final ClassFilter[] filters = new ClassFilter[entries.length];
			for (int i = 0; i < entries.length; i++) {
				filters[i] = getClassFilter(session, entries[i]);
			}
			result = ClassFilter.createWide(entry.getName(), filters, false);
		}
		return result;
	}

	/**
	 * Converts the given filter store entries into method filters.
	 * Returns <code>null</code> if no entries are given or an entry can't be parsed.
	 */
	public static MethodFilter[] getMethodFilters(final ProfilingSession session, final ProfilingFilterStoreEntry[] entries) {
		if (entries == null) {
			return null;
		}

		MethodFilter[] filters = new MethodFilter[entries.length];
		try {
			for (int i = 0; i < entries.length; i++) {
				filters[i] = getMethodFilter(session, entries[i]);
			}
			return filters;
		} catch (final FilterParseException e) {
			return null;
		}
	}

	public static MethodFilter getMethodFilter(final ProfilingSession session, final ProfilingFilterStoreEntry entry) throws FilterParseException {
		MethodFilter result;

		// A class filter entry is wrapped into a method filter under the entry's name. This lets
		// method filter callers also use class filters.
		if (entry.isClassFilter()) {
			result = new MethodFilter(new ClassFilter(session, entry.getName(), entry.getFilterPattern()), entry.getName());
		} else if (entry.isMethodFilter()) {
			result = new MethodFilter(session, entry.getName(), entry.getFilterPattern());
		} else {
			// Same directory handling as in getClassFilter. Here the children may mix class
			// filters, method filters and subdirectories.
			assert entry.isDirectory();
			final ProfilingFilterStoreEntry[] entries = entry.getChildren(ProfilingFilterStoreEntry.EntryType.ALL);
			final MethodFilter[] filters = new MethodFilter[entries.length];
			for (int i = 0; i < entries.length; i++) {
				filters[i] = getMethodFilter(session, entries[i]);
			}
			result = MethodFilter.createWide(entry.getName(), filters, false);
		}
		return result;
	}
}
