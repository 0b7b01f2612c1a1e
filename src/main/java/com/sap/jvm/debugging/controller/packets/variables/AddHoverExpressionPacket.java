package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet signalling that an expression should be added to the list of
 * expressions which can be evaluated on mouse hover.
 */
public interface AddHoverExpressionPacket extends DebuggingPacket {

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
