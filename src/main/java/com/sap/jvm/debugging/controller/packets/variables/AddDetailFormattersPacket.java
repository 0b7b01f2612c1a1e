package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet signalling that a number of detail formatters should be added.
 */
public interface AddDetailFormattersPacket extends DebuggingPacket {

    /**
     * @return Number of formatters
     */
    int getNumberOfFormatters();


    /**
     * @param index Index of requested formatter
     * @return Class name
     */
    String getClassName(int index);


    /**
     * @param index Index of requested formatter
     * @return Detail code
     */
    String getExpression(int index);

}
