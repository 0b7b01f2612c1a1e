/*
 * Read-only view of a request that names a class by name and object id and carries two include
 * flags.
 */
package com.sap.jvm.debugging.controller.packets;

public interface RequestDisassemblyByNamePacket extends DebuggingPacket {

	String getClassName();

	long getClassObjectId();

	boolean includeDisassembly();

	boolean includeDecompiledCode();
}
