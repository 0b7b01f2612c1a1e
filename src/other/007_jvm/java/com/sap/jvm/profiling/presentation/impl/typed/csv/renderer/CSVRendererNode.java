package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/** Implemented by renderer nodes that can write themselves as CSV strings. */
public interface CSVRendererNode extends RendererNode {
	/** Return a string representation of this node.
	 * 
	 * @param fieldSeparator The character separating the fields.
	 * @param quoter The quoter to use for escaping strings used in the CSV file
	 * @param exact Whether exact values are requested. */
	String asCSVString(String fieldSeparator, Quoter quoter, boolean exact);
}
