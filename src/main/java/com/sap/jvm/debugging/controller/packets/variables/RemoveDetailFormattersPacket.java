package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet containing the class names of the detail formatters to remove.
 */
public interface RemoveDetailFormattersPacket extends DebuggingPacket {

	/**
	 * @return The number of formatters to delete
	 */
	int getNumberOfFormatters();

	/**
	 * Returns the class name of the detail formatter to remove at a specific index in the {@link RemoveDetailFormattersPacket}
	 * 
	 * @param index The index of the detail formatter to remove
	 * @return The class name of the detail formatter to remove
	 */
	String getClassName(int index);
}
