/*
 * Builds a board manager over a provider that finds boards either on this machine or through a
 * remote host and port.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.BoardManagerProvider;

public class BoardManagerProviderImpl implements BoardManagerProvider {

    public BoardManager createBoardManager(boolean includeControlAreaSearch) {
        BoardProvider localBoardProvider = new BoardProviderLocalImpl(includeControlAreaSearch);

        return new BoardManagerImpl(localBoardProvider);
    }

    public BoardManager createBoardManager(String hostname, int port, boolean includeControlAreaSearch) {
        BoardManagerImpl boardManager = null;
        // Any Throwable from building the remote provider or manager is only traced, so this
        // method returns null rather than throwing and callers must check for null.
        try {
            BoardProvider remoteBoardProvider = new BoardProviderRemoteImpl(hostname, port, includeControlAreaSearch);
            boardManager = new BoardManagerImpl(remoteBoardProvider);
        } catch (Throwable e) {
            BoardTracing.trace.tr("Unable to create BoardManager: " + e.getMessage());
        }
        return boardManager;
    }

}
