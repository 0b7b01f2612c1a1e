/*
 * Two-valued SELF or TOTAL choice passed to the allocation controllers' selected-view methods.
 */
package com.sap.jvm.profiling.controller.model;

public enum IncludeType {
	SELF,
	TOTAL;
}
