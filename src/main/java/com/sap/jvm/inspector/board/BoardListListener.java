package com.sap.jvm.inspector.board;

/**
 * Single notification listener for boards being added to or removed from the board list.
 */
public interface BoardListListener {

    /**
     * Called during refresh while the manager holds its board-map lock.
     */
    public void boardAdded(Board board);
    
    public void boardRemoved(Board board);
}
