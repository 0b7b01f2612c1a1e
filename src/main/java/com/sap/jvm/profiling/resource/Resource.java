/*
 * A stored item with an id, its name, a modifiable flag and dependent names.
 */
package com.sap.jvm.profiling.resource;

public interface Resource {
	int getId();
	ResourceName getResourceName();
	boolean isModifiable();
	ResourceName[] getDependents();
}
