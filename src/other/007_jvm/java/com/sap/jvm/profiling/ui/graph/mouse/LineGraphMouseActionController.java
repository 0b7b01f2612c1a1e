/*
 * Adds one piece of state to the base mouse controller: the hovered line graph annotation, stored
 * and returned as given.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;

public class LineGraphMouseActionController extends AbstractMouseActionController {

	private LineGraphAnnotation hoveredAnnotation;
	
	public void setHoveredAnnotation(LineGraphAnnotation annotation){
		this.hoveredAnnotation = annotation;
	}
	
	public LineGraphAnnotation getHoveredAnnotation(){
		return hoveredAnnotation;
	}
}
