/*
 * Text node for CSV output that writes its text through the given quoter, so all escaping is left
 * to the quoter; the separator and exact flag are ignored.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class CSVTextNode extends TextNode implements CSVRendererNode {
	/** @param text The text to be rendered */
	public CSVTextNode(String text) { super(text); }

	@Override
	public String asCSVString(String fieldSeperator, Quoter quoter, boolean exact) {
		return quoter.quote(getText());
	}
}
