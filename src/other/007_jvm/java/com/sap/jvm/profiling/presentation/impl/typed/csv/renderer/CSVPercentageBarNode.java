/*
 * Percentage bar leaf that draws nothing in CSV. Its CSV form is always the empty string, whatever
 * arguments it is given.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

public final class CSVPercentageBarNode extends PercentageBarNode implements CSVRendererNode {

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return "";
	}
}
