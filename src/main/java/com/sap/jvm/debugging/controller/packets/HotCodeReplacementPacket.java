/*
 * Indexed view of name and byte-array pairs, counted by getNumberOfReplacements.
 */
package com.sap.jvm.debugging.controller.packets;

public interface HotCodeReplacementPacket extends DebuggingPacket {

	int getNumberOfReplacements();

	String getName(int index);

	byte[] getBytes(int index);

}
