/*
 * Separator node that draws nothing and instead calls newCell on the writer, so content written
 * after it goes into the next cell.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;

/**
 * Renderer node that starts a new CSV cell.
 */
public class CSVSeparatorNode extends SeparatorNode implements CSVRendererNode {

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
		writer.newCell();
	}

}
