/*
 * Extends the provider-backed board with a connectability value fixed at construction. The value
 * is taken from the extended remote info when the info is of that type, and is TYPE_UNKNOWN
 * otherwise. The superclass constructor loads the first content from the provider before this
 * status is set.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;

/**
 * Remote Board implementation, with Connectability.
 *
 */
public class BoardWithProviderExImpl extends BoardWithProviderImpl implements BoardEx {
  
    private final Connectability attachStatus;
    
    public BoardWithProviderExImpl(BoardContentProvider contentProvider, RemoteBoardInfo boardInfo)
      throws MonitorBoardFormatException {
        super(contentProvider, boardInfo.pid);
        
        if (boardInfo instanceof RemoteBoardInfoEx) {
            this.attachStatus  = ((RemoteBoardInfoEx)boardInfo).connectabilityState;
        }
        else {
            this.attachStatus = Connectability.TYPE_UNKNOWN;
        }
    }

    /**
     *  {@inheritDoc}
     */
    public Connectability getAttachStatus() {
        return attachStatus;
    }
}
