/*
 * Read-only view of a thread group: its id, its name and its parent group.
 */
package com.sap.jvm.debugging.types;

public interface ThreadGroupHandle {

	long getId();

	String getName();

	ThreadGroupHandle getParent();
}
