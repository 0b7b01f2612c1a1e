package com.sap.jvm.profiling.ui.breadcrumbs;

/**
 * Implementors of this interface can initialize a bread crumbs editor 
 * in a custom way.
 * 
 */
public interface BreadCrumbEditorInitializer {
	/**
	 * Lets an initializer adapt to the given bread crumb editor.
	 * 
	 * @param editor The editor instance
	 */
	void initialize(BreadCrumbEditor editor);
}
