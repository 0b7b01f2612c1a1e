package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;

import java.util.List;

/**
 * Receives all annotations of one selection together in one list.
 */
public interface LineGraphAnnotationSelectionListener {
	
	/**
	 * Informs about selected annotations
	 * @param annotations selected annotations
	 */
	public void annotationSelected(List<LineGraphAnnotation> annotations);
	
}
