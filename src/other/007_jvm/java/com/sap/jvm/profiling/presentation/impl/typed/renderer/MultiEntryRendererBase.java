/*
 * Base for renderers that list several entries by name as multi-line text, where each line is
 * indented by one more stepText than the line before.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public abstract class MultiEntryRendererBase extends EntryRendererBase {
	private static final int MAX_START = 10;
	private static final int MAX_END = 10;

	protected MultiEntryRendererBase(TypedModelListener typedModelListener) {
		super(typedModelListener);
	}

	protected abstract String getEntryName(ProviderEntry entry, EntryContext entryContext);

	protected final String getEntryNames(ProviderEntry[] children, String stepText, EntryContext context) {
		StringBuilder result = new StringBuilder();
		
		int count = 0;
		for (int i = 0; i < children.length; i++) {
			String name = getEntryName(children[i], context);
			// Names over 80 characters are cut to 80 and marked with " ...".
			if (name.length() > 80) {
				name = name.substring(0, 80) + " ...";
			}
			String toAppend = null;
			
			// Keeps the first 10 and last 10 names with one "..." line between: for 25 children,
			// indexes 0 to 9 and 15 to 24 are shown and index 10 becomes "...". With 20 or fewer
			// children every name is shown.
			if ((i < MAX_START) || (children.length - i <= MAX_END)) {
				toAppend = name;
			} else if (i == MAX_START) {
				toAppend = "...";
			}
			
			if (toAppend != null) {
				// count is the number of lines already written, so line n gets n copies of
				// stepText.
				for (int j = 0; j < count; j++) {
					result.append(stepText);
				}
				result.append(toAppend);
				result.append('\n');
				count++;
			}
		}
		return result.toString();
	}

}
