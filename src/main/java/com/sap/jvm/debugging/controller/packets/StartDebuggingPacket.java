package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 */
public interface StartDebuggingPacket extends DebuggingPacket {
}
