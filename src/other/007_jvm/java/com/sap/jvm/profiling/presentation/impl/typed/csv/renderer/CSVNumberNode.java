/*
 * Renders a number as CSV text. In exact mode it writes the raw long, for example 1234567 becomes
 * "1234567"; otherwise it writes the formatted asString text. Either form is passed through the
 * quoter when one is given.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;

public final class CSVNumberNode extends NumberNode implements CSVRendererNode {

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		if(exact) {
			// A null quoter means the number text is returned unescaped.
			if(quoter != null) {
				return quoter.quote(Long.toString(getNumber()));
			} else {
				return Long.toString(getNumber());
			}
		} else {
			if(quoter != null) {
				return quoter.quote(this.asString());
			} else {
				return this.asString();
			}
		}
	}
}
