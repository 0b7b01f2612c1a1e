/*
 * Lists the view kinds as plain enum constants, with no fields or methods beyond those every enum
 * has.
 */
package com.sap.jvm.profiling.ui.workbench.views;

public enum ViewType {

	CLASS_STATISTIC,
	SELF_AND_TOTAL_CLASS_STATISTIC,
	METHOD_STATISTIC,
	
	METHOD_TREE,
	
	FILTER_STATISTIC,
	FILTER_TREE,
	
	METHOD_STATISTIC_BY_CLASS,
	METHOD_STATISTIC_BY_CLASS_LOADER,
	METHOD_STATISTIC_BY_PACKAGE,

	METHOD_STATISTIC_BY_PACKAGE_TREE,
}
