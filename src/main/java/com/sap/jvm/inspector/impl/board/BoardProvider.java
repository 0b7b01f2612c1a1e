package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.Connectability;

/**
 * Provides functionality for determining which boards are currently available.
 * Every BoardProvider instance shall only be used by one BoardManager. Any usage
 * on instances of this interface is not thread safe.
 */
public interface BoardProvider {

    /**
     * Returns a set of all available {@link Board} objects. This list is not expected to be sorted.
     * 
     * @return an array containing all available {@link Board} objects
     */
    public Board[] get();

    /**
     * @return true, if the Boards obtained via the get method can be updated.
     */
    public boolean canUpdateBoards();
    
    /**
     * @return true, if automatic search for boards is available
     */
    public boolean canSearchBoards();
    
    /**
     * Checks whether the specified board can be successfully attached.
     * @param board the board to be checked
     * @return a <code>Connectability</code> object specifying whether the board is connectable; if and only if it is not connectable a reason is given
     */
    public Connectability getConnectability(Board board);
    /**
     * Checks whether the specified board can be successfully attached.
     * @param pid the id of the process to be checked
     * @return a <code>Connectability</code> object specifying whether the board is connectable; if and only if it is not connectable a reason is given
     */
    public Connectability getConnectability(int pid);
    
    /**
     * @return <code>true</code>, if and only if this board provider 
     * provides boards on the local system.
     */
    public boolean isLocal();
}
