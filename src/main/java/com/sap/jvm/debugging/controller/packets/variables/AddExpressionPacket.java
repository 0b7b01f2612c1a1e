package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet signalling that an expression should be added to the user defined
 * expression list.
 */
public interface AddExpressionPacket extends DebuggingPacket {

    /**
     * @return Thread identifier
     */
    long getThreadId();


    /**
     * @return Stack frame identifier
     */
    int getFrameIndex();


    /**
     * @return Expression
     */
    String getExpression();
}
