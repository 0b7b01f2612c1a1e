/*
 * Base contract for every command: each reports its CommandType and a numeric id.
 */
package com.sap.jvm.profiling.core.command;

public interface Command {
	public CommandType getType();

	public long getId();
}
