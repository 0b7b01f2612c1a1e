package com.sap.jvm.profiling.ui.graph.accessibility;

/**
 * Framework widget-independent interface for controls that provide accessible
 * information about the control.
 */
public interface AccessibleControl {

	/**
	 * @return the control's accessible name for screen readers
	 */
	String getAccessibleControlName();

	/**
	 * @return the control's accessible state text for screen readers
	 */
	String getAccessibleStateText();

}
