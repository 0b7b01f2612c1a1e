/*
 * Marker command type for extension payloads; CommandFactory builds it from a byte array.
 */
package com.sap.jvm.profiling.core.command;

public interface ExtensionCommand extends Command {
	
}
