package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Abstract base class for entry renders which combine multiple entries. This class provides common
 * functionality for tooltips.
 */
public abstract class MultiEntryRendererBase extends EntryRendererBase {
	
	/**
	 * At most 10 names are kept from the head and 10 from the tail. A single "..." line stands for
	 * everything between them.
	 */
	private static final int MAX_START = 10;
	private static final int MAX_END = 10;

	protected MultiEntryRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
		super(viewer, theme);
	}
	
	protected abstract String getEntryName(ProviderEntry entry, EntryContext context);

	/**
	 * Cut the list of entry names. There should be at most MAX_START at the start of the list, and at most
	 * MAX_END at the end of the list. If necessary, cut something from the middle of the list.
	 * 
	 * @param entries all the entries
	 * @param indent indentation
	 * @param context context information for the rendering
	 * @return the combined list of entries cutted
	 */
	protected final String getEntryNames(ProviderEntry[] entries, String indent, EntryContext context) {
		// Each name is cut to 80 characters plus " ...". With 20 or fewer entries, every name is
		// listed. With 21 entries, the list is names 0-9, "...", then names 11-20. An empty array
		// gives "".
		StringBuilder result = new StringBuilder();
		int count = 0;
		for (int i = 0; i < entries.length; i++) {
			String name = getEntryName(entries[i], context);
			if (name.length() > 80) {
				name = name.substring(0, 80) + " ...";
			}

			String toAppend = null;
			if (i < MAX_START || entries.length - i <= MAX_END) {
				toAppend = name;
			} else {
				// Only the first skipped index emits the marker. Later skipped indices add
				// nothing.
				if (i == MAX_START) {
					toAppend = "...";
				}
			}

			if (toAppend != null) {
				// Line k gets k copies of indent, so the output steps inward line by line.
				for (int j = 0; j < count; j++) {
					result.append(indent);
				}

				result.append(toAppend);
				result.append('\n');
				count++;
			}
		}

		return result.toString();
	}
}
