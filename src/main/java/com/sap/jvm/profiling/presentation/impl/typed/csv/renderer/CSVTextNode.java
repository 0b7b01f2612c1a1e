/*
 * Text leaf that passes its string to writer.add; exactValues plays no part, so the same text is
 * written either way.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class CSVTextNode extends TextNode implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param text the text to be rendered
	 */
	public CSVTextNode(final String text) {
		super(text);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		writer.add(getText());
	}

}
