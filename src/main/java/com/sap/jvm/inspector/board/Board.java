package com.sap.jvm.inspector.board;

import java.util.Iterator;

/** Represents a single monitor board. 
 * 
 */
public interface Board {
    /**
     * Returns the size of the board in bytes, including the header. 
     */
    public int getSize();

    /**
     * Returns the timestamp of the monitor board, that determines, 
     * when it has last been changed. 
     */
    public long getTimeStamp();

    /**
     * Returns the majorversion of the board format. 
     */
    public int getMajorVersion();

    /**
     * Returns the minorversion of the board format. 
     */
    public int getMinorVersion();

    /**
     * Returns the number of attributes on the board. 
     */
    public int getNumAttributes();

    /**
     * Returns the update interval of the monitor board. 
     * Zero indicates that the monitor board will never be updated. 
     */
    public int getUpdateTime();

    /**
     * Returns an iterator of all attributes of the monitor board.
     * The attributes are not cached, but parsed from the monitor board
     * when needed. 
     */
    public Iterator<Attribute> getAttributeIterator();

    /**
     * Updates this board object to reflect changes in the board with 
     * the same unique id. 
     * 
     * @throws MonitorBoardFormatException if the board data has no valid magic number
     * @return true if the data from the board was reread, otherwise false. 
     */
    public boolean update() throws MonitorBoardFormatException;

    /**
     * Returns an attribute by it's name.
     * If no such attribute exists, null is returned.
     */
    public Attribute get(String name);

    /**
     * Returns true if the vm that owns this board is still alive. 
     */
    public boolean isAlive();

    /** 
     * Returns the state of this board
     * Returns null, if the state of a memory-board is unknown.
     */
    public BoardState getState();

    /**
     * Returns true if the board belongs to a process of the current application. 
     */
    public boolean belongsToOwnProcess();

    /**
     * Returns the pid of the process to which this board belongs.
     * This method might fall back to attribute PID, if no unique id was determined. 
     * If no PID can be determined, this method also throws a NumberFormatException. 
     * @throws NumberFormatException If no PID can be determined
     */
    public int getPid();

    /**
     * Adds a {@link BoardUpdateListener} to this board.
     * Throws a {@link BoardObservationNotStartedException}, if it is called on a board 
     * that is not observed. 
     * 
     * @param listener The listener to add
     * @throws BoardObservationNotStartedException If the board is not observed
     */
    public void addBoardUpdateListener(BoardUpdateListener listener);

    /**
     * Removes a {@link BoardUpdateListener} from this board.
     * Throws a {@link BoardObservationNotStartedException}, if it is called on a board 
     * that is not observed. 
     * 
     * @param listener The listener to remove
     * @throws BoardObservationNotStartedException If the board is not observed
     */
    public void removeBoardUpdateListener(BoardUpdateListener listener);

    /**
     * Returns the timestamp at which the board has first been updated by the owning VM. 
     */
    public long getStartingTimeStamp();

    /**
     * Answer whether this board is a real monitor board (regardless of resident or shared memory),
     * or whether it is network board. 
     */
    public boolean isBoardBased();
}
