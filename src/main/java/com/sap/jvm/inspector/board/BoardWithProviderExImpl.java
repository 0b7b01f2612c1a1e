/*
 * Extends the provider-backed board with a connectability value that is fixed at construction from
 * the RemoteBoardInfo. The process id goes to the superclass, and the status is taken only from a
 * RemoteBoardInfoEx; any other info yields TYPE_UNKNOWN.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;

/**
 * Board of a remote VM whose content comes from a provider, with the attach status the remote
 * side reported when the board was created.
 */
public class BoardWithProviderExImpl extends BoardWithProviderImpl implements BoardEx {

    private final Connectability attachStatus;

    public BoardWithProviderExImpl(BoardContentProvider contentProvider, RemoteBoardInfo boardInfo)
            throws MonitorBoardFormatException {
        // Runs first and may throw MonitorBoardFormatException, in which case the status is never
        // read.
        super(contentProvider, boardInfo.pid);
        if (boardInfo instanceof RemoteBoardInfoEx) {
            this.attachStatus = ((RemoteBoardInfoEx) boardInfo).connectabilityState;
        } else {
            // a plain RemoteBoardInfo carries no connectability
            this.attachStatus = Connectability.TYPE_UNKNOWN;
        }
    }

    public Connectability getAttachStatus() {
        return attachStatus;
    }
}
