/*
 * Text node holding a long and a short form; CSV output always uses the long form, and exactValues
 * is ignored.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;

public final class CSVLongAndShortTextNode extends LongAndShortTextNode implements CSVRendererNode {

	public void add(final CSVWriter writer, final boolean exactValues) {
		writer.add(getLongText());
	}

}
