/*
 * Names a class to disassemble by its name and its class object identifier.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 *
 */
public interface RequestDisassemblyByNamePacket extends DebuggingPacket {
    public String getClassName();

    public long getClassObjectId();
}
