/*
 * Delegates CSV output to its one child and drops colour: all seven colour arguments to the
 * superclass are zero, and add never reads them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;

public final class CSVColorNode extends ColorNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param child 
	 *            the child to decorate.
	 */
	public CSVColorNode(final CSVRendererNode child) {
		super(0, 0, 0, 0, 0, 0, 0, child);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		getChild().add(writer, exactValues);
	}

}
