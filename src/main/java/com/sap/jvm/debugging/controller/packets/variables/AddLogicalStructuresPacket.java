package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

/**
 * Packet signalling that a number of logical structures should be added.
 */
public interface AddLogicalStructuresPacket extends DebuggingPacket {

    /**
     * @return Number of logical structures
     */
    int getNumberOfLogicalStructures();


    /**
     * @param index Index of requested logical structure
     * @return Logical structure at requested index
     */
    LogicalStructureDefinition getStructure(int index);
}
