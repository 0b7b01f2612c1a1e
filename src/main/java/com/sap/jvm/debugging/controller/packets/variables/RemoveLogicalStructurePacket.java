package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet containing information to remove the logical structure definitions for certain types. This packet is used by the debugger frontend to remove structure definitions.
 * 
 * @see LogicalStructuresListPacket
 */
public interface RemoveLogicalStructurePacket extends DebuggingPacket {

	/**
	 * @return The number of logical structure definitions to delete
	 */
	int getNumberOfLogicalStructures();

	/**
	 * Returns the class name of the logical structure definition to remove at a specific index in the RemoveLogicalStructurePacket
	 * 
	 * @param index The index of the logical structure object to remove
	 * @return The name of the logical structure object to delete
	 */
	String getClassName(int index);

}
