/*
 * Passes CSV output through to its single child unchanged, since CSV cells carry no font style.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;

public final class CSVChangeBoldNode extends ChangeBoldNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param child the child whose styles should be changed to bold
	 */
	public CSVChangeBoldNode(final CSVRendererNode child) {
		// The flag handed to the superclass is fixed at false here, and it plays no part in add.
		super(false, child);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		getChild().add(writer, exactValues);
	}

}
