package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.Board;

/**
 * Extention of the Board interface for internal use only.
 *
 */
public interface BoardInternal extends Board {
    /**
     * Mutates this board to reflect the invalidity of the board contents. 
     * 
     * This method is invoked if the process for which the board was valid 
     * died.
     */
    public void processOfBoardIsGone();
}
