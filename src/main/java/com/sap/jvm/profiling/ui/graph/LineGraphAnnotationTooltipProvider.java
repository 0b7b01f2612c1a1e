package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;

import java.util.List;

/**
 * Provides Tooltips for graph annotations.
 * 
 *
 */
public interface LineGraphAnnotationTooltipProvider {
	
	/**
	 * Provides a tool tip text for line graph annotations
	 * @param annotations The annotations for which a tooltip should be provided.
	 * The set could be empty, what means no tooltip.
	 * @return Returns the constructed tooltip text.
	 */
	public String provideTooltip(List<LineGraphAnnotation> annotations);
	
}
