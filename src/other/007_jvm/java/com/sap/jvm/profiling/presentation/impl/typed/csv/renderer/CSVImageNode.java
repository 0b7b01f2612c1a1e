/*
 * Image leaf created with null image arguments. Pictures cannot appear in CSV, so its CSV form is
 * always the empty string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;

public final class CSVImageNode extends ImageNode implements CSVRendererNode {

	public CSVImageNode() {
		super(null, null);
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return "";
	}
}
