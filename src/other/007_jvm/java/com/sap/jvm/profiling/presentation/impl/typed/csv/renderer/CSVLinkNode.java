/*
 * Link wrapper created with null for both link arguments. CSV keeps only the visible content, so
 * the output is the child's CSV string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;

public class CSVLinkNode extends LinkNode<CSVRendererNode> implements CSVRendererNode {

	public CSVLinkNode(CSVRendererNode child) {
		super(null, null, child);
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {		
		return getChild().asCSVString(comma, quoter, exact);
	}
}
