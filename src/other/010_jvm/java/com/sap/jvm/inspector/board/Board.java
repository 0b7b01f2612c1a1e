package com.sap.jvm.inspector.board;

import java.util.Iterator;

/**
 * A board consists mainly of attributes ({@link Attribute}) and provides the following functions:
 * <li>{@link #update()} e.g. update the current data of all attributes</li>
 * <li>manage {@link BoardUpdateListener}s</li>
 */
public interface Board {
    /**
     * It is possible to compare 2 boards; two boards may describe the same process.
     */
    public boolean equals(Object obj);

    /**
     * Since two boards describing the same process may be equal, hashCode must return the same
     * value for them, as the Object contract requires, or hash-based collections will treat them
     * as different boards.
     */
    public int hashCode();

    /**
     * @return the size of this board in bytes
     */
    public int getSize();

    /**
     * @return time stamp of board access
     */
    public long getTimeStamp();

    /**
     * @return major version of the board
     */
    public int getMajorVersion();

    /**
     * @return minor version of the board
     */
    public int getMinorVersion();

    /**
     * @return the number of attributes of the board
     */
    public int getNumAttributes();

    /**
     * @return update time of the board
     */
    public int getUpdateTime();

    /**
     * @return Iterator for attributes
     */
    public Iterator<Attribute> getAttributeIterator();

    /**
     * update attributes
     * 
     * @exception com.sap.jvm.inspector.board.MonitorBoardFormatException
     *              invalid format of chunk was provided
     * 
     * @return true if attributes were successfully updated false if the board<br>
     *         is dead
     */
    public boolean update() throws MonitorBoardFormatException;

    /**
     * @param name
     *            Name of the attribute
     * @return correspondended attribute or null if there isn't a attribute with this name
     */
    public Attribute get(String name);

    /**
     * @return true if the board exists
     */
    public boolean isAlive();

    /**
     * @return state of the board
     */
    public BoardState getState();

    /**
     * Is the Board bound to a local JVM instance that is also the VM<br>
     * holding the JVM Inspector?
     * 
     * @return true, if the board is based on the VM's own process<br>
     *         false if the board is bound to another VM's process
     */
    public boolean belongsToOwnProcess();

    /**
     * @return the pid of the process the board is belonging to
     */
    public int getPid();
        

    /**
     * adds BoardUpdatelistener
     */
    public void addBoardUpdateListener(BoardUpdateListener listener);

    /**
     * removes BoardUpdatelistener
     */
    public void removeBoardUpdateListener(BoardUpdateListener listener);
    
    /**
     * @return the starting timestamp of the VM
     */
    public long getStartingTimeStamp();

    /**
     * AttributeImpl also uses the board instance as a lock during update, so implementations
     * should not hold their own monitor while waiting on an attribute's update.
     */
    public boolean isBoardBased();
}
