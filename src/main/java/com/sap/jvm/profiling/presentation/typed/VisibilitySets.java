/*
 * Holds a default visibility string together with a group of VisibilitySet values. The varargs
 * array is stored as passed, not copied, so later writes to it show through both the public field
 * and getSets.
 */
package com.sap.jvm.profiling.presentation.typed;

public final class VisibilitySets {
	public final String defaultVisibility;

	public final VisibilitySet[] sets;

	public VisibilitySets(String defaultVisibility, VisibilitySet... sets) {
		this.defaultVisibility = defaultVisibility;
		this.sets = sets;
	}

	public String getDefaultVisibility() {
		return this.defaultVisibility;
	}

	public VisibilitySet[] getSets() {
		return this.sets;
	}
}
