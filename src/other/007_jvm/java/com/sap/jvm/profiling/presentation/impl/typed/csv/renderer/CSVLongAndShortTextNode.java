package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;

public final class CSVLongAndShortTextNode extends LongAndShortTextNode implements CSVRendererNode {

	/**
	 * CSV always takes the long text and escapes it with the quoter.
	 */
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return quoter.quote(getLongText());
	}
}
