package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.ui.breadcrumbs.BreadCrumbEditor;

/**
 * Implemented by components that expose a bread crumb editor.
 */
public interface SWTBreadCrumbsProvider {
	
	/**
	 * Provides the bread crumb editor.
	 */
	BreadCrumbEditor getBreadCrumbEditor();

}
