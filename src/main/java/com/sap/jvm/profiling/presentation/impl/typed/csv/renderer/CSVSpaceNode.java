/*
 * Space node for CSV rendering; the superclass gets 0 and add writes nothing, so spacing never
 * adds blank text or cells.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;

public class CSVSpaceNode extends SpaceNode implements CSVRendererNode {

	/**
	 * Constructor.
	 */
	public CSVSpaceNode() {
		super(0);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
	}

}
