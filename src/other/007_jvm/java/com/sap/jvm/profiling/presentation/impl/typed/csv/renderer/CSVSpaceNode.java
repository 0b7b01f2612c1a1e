/*
 * Space node, built with zero passed to its superclass, that adds an empty string to CSV output
 * whatever arguments are passed.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;

public class CSVSpaceNode extends SpaceNode implements CSVRendererNode {
	/** Default constructor */
	public CSVSpaceNode() { super(0); }

	@Override
	public String asCSVString(String fieldSeperator, Quoter quoter, boolean exact) { return ""; }
}
