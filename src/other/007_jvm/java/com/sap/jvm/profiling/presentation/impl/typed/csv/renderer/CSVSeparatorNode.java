/*
 * Separator node for CSV output whose string form is exactly the field separator passed in; the
 * quoter and exact flag are ignored.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;

public class CSVSeparatorNode extends SeparatorNode implements CSVRendererNode {
	@Override public String asCSVString(
		String fieldSeperator, Quoter quoter, boolean exact) { return fieldSeperator; }
}
