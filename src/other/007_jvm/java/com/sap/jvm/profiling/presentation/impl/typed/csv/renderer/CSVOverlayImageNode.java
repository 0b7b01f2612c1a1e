/*
 * Overlay image leaf created with three null arguments. Images have no CSV representation, so it
 * always contributes an empty string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;

public final class CSVOverlayImageNode extends OverlayImageNode implements CSVRendererNode {

	public CSVOverlayImageNode() {
		super(null, null, null);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return "";
	}
}
