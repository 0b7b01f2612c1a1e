/*
 * Forwards CSV output to its one child; the value passed to the superclass is zero and plays no
 * part in add, since CSV text has no font size.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;

public final class CSVFontSizeChangeNode extends FontSizeChangeNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param child the single child of this node
	 */
	public CSVFontSizeChangeNode(final CSVRendererNode child) {
		super(0, child);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		getChild().add(writer, exactValues);
	}

}
