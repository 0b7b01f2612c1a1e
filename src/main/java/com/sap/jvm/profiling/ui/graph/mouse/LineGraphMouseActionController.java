/*
 * Adds to the shared press state the annotation object under the pointer, stored untyped as
 * whatever the caller sets.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

public class LineGraphMouseActionController extends AbstractMouseActionController {

	private Object	hoveredAnnotations;

	public void setHoveredAnnotation(Object annotations) {
		hoveredAnnotations = annotations;
	}

	public Object getHoveredAnnotation() {
		return hoveredAnnotations;
	}

}
