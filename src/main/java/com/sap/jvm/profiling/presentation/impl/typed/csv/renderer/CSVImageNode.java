/*
 * Image node for the CSV tree: both superclass arguments are null and add writes nothing, so
 * images leave no trace in the CSV output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;

public final class CSVImageNode extends ImageNode implements CSVRendererNode {

	/**
	 * Constructor.
	 */
	public CSVImageNode() {
		super(null, null);
	}

	public void add(final CSVWriter writer, final boolean exactValues) {
	}

}
