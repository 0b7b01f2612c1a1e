package com.sap.jvm.inspector.board;

/**
 * The Board Manager. This Interface allows to retrieve detailed information
 * about the available system.
 * 
 */
public interface BoardManager extends Iterable<Board> {

    /**
     * Refresh the internal State of the MonitorBoardManager.
     * Areas like a snapshot or update cycle must be restarted.
     * If it is not possible to update the boards a RuntimeException is thrown.
     */
    public void refresh() throws MonitorBoardFormatException;

    /**
    * Update all accessible boards. After the call to updateBoards
    * the information of the managed boards is up to date.
    */
    public void updateBoards() throws MonitorBoardFormatException;

    /**
     * returns the number of boards 
     */
    public int size();

    /**
     * return true if board is in board manager
     */
    public boolean contains(Board board);

    /**
     * return true if the client is able to update the boards
     */
    public boolean canUpdateBoards();

    /**
     * return true if the client is able to search other boards i.e. not
     * belonging to the own JVM. If search is not possible all boards can be
     * accessed, but they are not allowed to be directly observed.
     */
    public boolean canSearchBoards();

    /**
     * add a listener to the list of listeners
     */
    public void addListener(BoardListListener listener);

    /**
     * remove a listener from the list of listeners
     */
    public void removeListener(BoardListListener listener);
}
