package com.sap.jvm.inspector.impl.board.remote;

import com.sap.jvm.inspector.board.Connectability;

import java.io.Serializable;

/**
 * This class holds information of the RemoteBoardProvider required by the implementation.
 * Required for backward compatibility of the RemoteBoardProvider.
 */
public class RemoteBoardInfoEx extends RemoteBoardInfo implements Serializable {
    /**
     * Version 1 marks this extended layout, which carries connectability and additionalInfo.
     */
    public short version = 1;
    public Connectability connectabilityState;
    public byte [] additionalInfo;
}
