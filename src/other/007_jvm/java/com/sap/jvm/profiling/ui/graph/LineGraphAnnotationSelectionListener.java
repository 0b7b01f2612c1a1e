/*
 * Callback receiving the line graph annotation a user selected.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;

public interface LineGraphAnnotationSelectionListener {
	
	public void annotationSelected(LineGraphAnnotation annotation);
	
}
