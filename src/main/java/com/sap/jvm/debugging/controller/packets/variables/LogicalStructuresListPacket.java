package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

/**
 * Packet containing information how certain structures are displayed in the debugger. Instances of this packet list the currently active logical structure definitions.
 * 
 * @see RemoveLogicalStructurePacket
 * @see LogicalStructureDefinition
 */
public interface LogicalStructuresListPacket extends DebuggingPacket {

	/**
	 * @return The number of logical structures registered
	 */
	int getNumberOfLogicalStructures();

	/**
	 * Returns the logical structure object at a specific index in the structure array
	 * 
	 * @param index The index of the logical structure to get
	 * @return A reference to the logical structure definition
	 */
	LogicalStructureDefinition getStructure(int index);

}
