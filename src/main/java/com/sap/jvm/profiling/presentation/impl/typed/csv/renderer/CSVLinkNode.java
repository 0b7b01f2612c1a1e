/*
 * Writes its child's CSV output as is; both leading superclass arguments are null, so only the
 * child's content reaches the CSV.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;

public class CSVLinkNode extends LinkNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param child
	 *            the single child of this node
	 */
	public CSVLinkNode(final CSVRendererNode child) {
		super(null, null, child);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
		getChild().add(writer, exactValues);
	}

}
