/*
 * Writes only the CSV renderer child picked by the selected index; the unselected alternatives add
 * nothing to the output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;

public final class CSVAlternateNode extends AlternateNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param selected the index of the alternative that should be selected
	 * @param children the alternative child nodes to choose from
	 */
	public CSVAlternateNode(final int selected, final CSVRendererNode[] children) {
		// The superclass takes the children before the index, the reverse of this constructor's
		// parameter order.
		super(children, selected);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		getSelected().add(writer, exactValues);
	}

}
