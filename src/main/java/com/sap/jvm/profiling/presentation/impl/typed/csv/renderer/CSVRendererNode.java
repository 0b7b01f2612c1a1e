package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Interface for all nodes in the typed CSV node tree.
 */
public interface CSVRendererNode extends RendererNode {
	
	/**
	 * adds this to the CSVWriter (using {@link CSVWriter#add(Number)}, {@link CSVWriter#add(String)} and {@link CSVWriter#newCell()}.
	 * 
	 * @param writer the CSVWriter to write to
	 * @param toBeExpanded flag passed on to the child nodes
	 */
	public void add(CSVWriter writer, boolean toBeExpanded);
}
