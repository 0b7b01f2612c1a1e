package com.sap.jvm.profiling.ui.widgets.dialogs;

/**
 * Interface for filters, which identify disabled elements or references
 * to elements which should not be chosen.
 */
public interface ViewFilter {
	/**
	 * A node for which either method returns true cannot be chosen in ViewSelectionDialog.
	 */
	boolean isDisabled(Object node);
	boolean isReference(Object node);
}
