package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.Connectability;

/**
 * A board that also reports whether it can be attached to.
 */
public interface BoardEx extends Board {

    /**
     * Returns the Attach Status of the board
     * @return the Attach Status
     */
    Connectability getAttachStatus();
    
}
