/*
 * Marker packet type with no data beyond the DebuggingPacket contract.
 */
package com.sap.jvm.debugging.controller.packets;

public interface RefreshPacket extends DebuggingPacket {

}
