/*
 * Overlay image node for CSV rendering; all three superclass arguments are null and add is empty,
 * so overlays produce no CSV output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;

public final class CSVOverlayImageNode extends OverlayImageNode implements CSVRendererNode {

	/**
	 * Constructor.
	 */
	public CSVOverlayImageNode() {
		super(null, null, null);
	}

	public void add(final CSVWriter writer, final boolean exactValues) {
	}

}
